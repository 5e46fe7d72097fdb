/*
 * Checks rule branches that the jobs rely on, using GameJobsTest's helpers. A ball type without
 * charges can't be fired, a shot into water is replayed from the same spot, and a course total
 * outside the ranking returns to the menu without asking for a name.
 */
package platformer;

import static org.junit.Assert.*;
import static platformer.GameJobsTest.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** The branches of play that the jobs rest on, through the emulator's screens and keys. */
public class GameRulesTest {
    @Test
    public void anEmptyBallCannotBeFired() {
        toFirstShot();
        // RIGHT picks ball 1, and one shot leaves its charge count at 0.
        Phone.action(Canvas.RIGHT);
        shoot();
        Phone.waitForState(MESSAGE);
        Phone.waitForState(CLUB_SELECT);
        assertEquals(0, ((int[]) Phone.get(BALL, "charges"))[1]);
        // Picking ball 1 again and pressing FIRE does nothing: after 500 ms the state is still
        // club selection.
        Phone.action(Canvas.RIGHT);
        Phone.action(Canvas.FIRE);
        Phone.pause(500);
        assertEquals(CLUB_SELECT, Phone.state());
    }

    @Test
    public void aShotIntoWaterIsPlayedAgainFromTheSamePlace() {
        toFirstShot();
        // Hole 1's tile 107 at (130, 109) holds water 132-151 by 112-124: every shot meets it.
        placeBall(135, 115);
        shoot();
        Phone.waitFor(() -> Phone.state() == MESSAGE && message().equals("重打"));
        Phone.waitFor(() -> message().equals("第2杆"));
        Phone.waitForState(CLUB_SELECT);
        Object ball = Phone.get(GOLF, "ball");
        assertEquals(135, Phone.call(BALL, ball, "getX", new Class<?>[0]));
        assertEquals(115, Phone.call(BALL, ball, "getY", new Class<?>[0]));
    }

    @Test
    public void aCourseTotalOutsideTheRankingGoesToTheMenu() throws Exception {
        // A total of 201 strokes is outside the ranking, so the game goes straight to the menu
        // with item 0 selected. The pause confirms that no name form follows.
        finishCourse(200);
        Phone.waitFor(() -> Phone.current() instanceof List);
        Phone.pause(500);
        assertTrue(Phone.current() instanceof List);
        assertEquals(0, ((List) Phone.current()).getSelectedIndex());
    }
}
