/*
 * Plays each job of the golf MIDlet end to end in the emulator through Phone. Helpers start games,
 * skip a hole's overview, play a shot, move or sink the ball, and read or write the progress
 * record. Tests check the game's statics by reflection while waiting for GolfCanvas states. Each
 * test starts from Phone.device(), which sets up a new empty record store, so progress and ranking
 * are never carried between tests.
 */
package platformer;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import app.ranking.RankingForm;

/** One test a job of the MIDlet, played through the emulator's screens and keys. */
public class GameJobsTest {
    /**
     * Game classes are reached by name, since they load through the emulator's MIDlet class
     * loader.
     */
    static final String GOLF = "platformer.GolfCanvas";
    static final String BALL = "platformer.Jumper";
    static final String MIDLET = "platformer.MGolfMIDlet";
    /**
     * Values of GolfCanvas.state that waitForState polls for.
     */
    static final int CLUB_SELECT = 4, AIM = 5, POWER = 6, SCROLLING = 10, MESSAGE = 12, HOLE_DONE = 14;
    /**
     * Key pressed wherever the game moves on at any other key.
     */
    static final int OTHER_KEY = Canvas.KEY_NUM0;

    static String message() {
        String text = new String((char[]) Phone.get(GOLF, "messageBuffer"));
        // messageBuffer holds the message followed by a 0 char; only the text before the first 0
        // is the message.
        return text.substring(0, text.indexOf(0));
    }

    /** From the hole's overview, any other key goes on to the first shot. */
    static void skipOverview() {
        Phone.waitForState(SCROLLING);
        Phone.key(OTHER_KEY);
        Phone.waitForState(CLUB_SELECT);
    }

    /** A new game from the menu, through hole 1's overview to its first shot. */
    static Phone toFirstShot() {
        Phone phone = Phone.device().toMenu();
        // Menu item 0 starts a new game at hole 1.
        Phone.menu(0);
        skipOverview();
        return phone;
    }

    static void shoot() {
        // FIRE enters AIM, the next key leads to POWER, and the last key plays the shot.
        Phone.action(Canvas.FIRE);
        Phone.waitForState(AIM);
        Phone.key(OTHER_KEY);
        Phone.waitForState(POWER);
        Phone.key(OTHER_KEY);
    }

    /**
     * Puts the ball beside the cup, the hole's last object (tile 108, whose cup box starts 6 and 16
     * pixels into it), brings the camera and the objects there, and plays the shot that drops it
     * in: every angle and power meets the box on the first update.
     */
    static void sinkBall() {
        int[] level = (int[]) Phone.get(GOLF, "levelData");
        // The last object's x and y are the third and second last entries of levelData. The ball
        // keeps that x and goes 18 pixels below its y.
        placeBall(level[level.length - 3], level[level.length - 2] + 18);
        shoot();
        Phone.waitForState(HOLE_DONE);
    }

    /** Moves the ball in club selection, with the camera and the hole's objects around it. */
    static void placeBall(int x, int y) {
        Phone.call(BALL, Phone.get(GOLF, "ball"), "setPosition", new Class<?>[] {int.class, int.class}, x, y);
        // The camera is put 25 pixels left of the ball, and loadObjects runs statically to bring
        // in the objects around the new view.
        Phone.set(GOLF, "scrollX", x - 25);
        Phone.call(GOLF, null, "loadObjects", new Class<?>[0]);
    }

    /** Record 1 holds the hole index, then the total strokes, as little-endian ints. */
    static int[] progress(Phone phone) throws Exception {
        // Store "Golf" is created by the first start, so it must come after toMenu.
        byte[] record = phone.store.openRecordStore("Golf", false).getRecord(1);
        return new int[] {RankingForm.readInt(record, 0), RankingForm.readInt(record, 4)};
    }

    static void saveProgress(Phone phone, int hole, int strokes) throws Exception {
        byte[] record = new byte[8];
        RankingForm.writeInt(hole, record, 0);
        RankingForm.writeInt(strokes, record, 4);
        // setRecord replaces the progress record that Continue reads, which the MIDlet only sees
        // after a new start.
        phone.store.openRecordStore("Golf", false).setRecord(1, record, 0, 8);
    }

    @Test
    public void launchShowsSplashThenMenuWithContinueSelected() throws Exception {
        Phone phone = Phone.device().toMenu();
        List menu = (List) Phone.current();
        assertEquals(1, menu.getSelectedIndex());
        assertEquals("继续游戏", menu.getString(1));
        // The first start writes the progress record and the six ranking records.
        assertEquals(7, phone.store.openRecordStore("Golf", false).getNumRecords());
    }

    @Test
    public void startGameShowsHoleOneThenOverviewThenFirstShot() {
        Phone.device().toMenu();
        Phone.menu(0);
        // Once a game runs, menu item 1 becomes the return entry.
        assertEquals("返回游戏", ((List) Phone.get(MIDLET, "menuList")).getString(1));
        assertEquals(0, Phone.getInt(GOLF, "holeIndex"));
        assertEquals("第1洞\n标准杆4", message());
        Phone.waitForState(SCROLLING);
        // During the overview, LEFT and RIGHT change shotPower, read back as 6 and then 8.
        Phone.action(Canvas.LEFT);
        assertEquals(6, Phone.getInt(GOLF, "shotPower"));
        Phone.action(Canvas.RIGHT);
        assertEquals(8, Phone.getInt(GOLF, "shotPower"));
        Phone.key(OTHER_KEY);
        assertEquals("第1杆", message());
        Phone.waitForState(CLUB_SELECT);
        assertEquals(1, Phone.getInt(GOLF, "strokes"));
    }

    @Test
    public void shotFliesAndComesToRestForTheNextStroke() {
        toFirstShot();
        // RIGHT takes ballType from 0 to 1. Two LEFTs go to 0 and then wrap to 3, and DOWN brings
        // it back to 0.
        Phone.action(Canvas.RIGHT);
        assertEquals(1, Phone.getInt(BALL, "ballType"));
        Phone.action(Canvas.LEFT);
        Phone.action(Canvas.LEFT);
        assertEquals(3, Phone.getInt(BALL, "ballType"));
        Phone.action(Canvas.DOWN);
        assertEquals(0, Phone.getInt(BALL, "ballType"));
        shoot();
        // A shot that stops on the course shows a message, then returns to club selection for
        // stroke 2.
        Phone.waitForState(MESSAGE);
        Phone.waitForState(CLUB_SELECT);
        assertEquals(2, Phone.getInt(GOLF, "strokes"));
        assertEquals("第2杆", message());
    }

    @Test
    public void ballInTheCupEndsTheHoleAndSavesProgress() throws Exception {
        Phone phone = toFirstShot();
        // Sinking on the first shot leaves totalStrokes at 1. The next key opens hole 2's
        // overview, by which time record 1 holds {1, 1}.
        sinkBall();
        assertEquals("过关", message());
        assertEquals(1, Phone.getInt(GOLF, "totalStrokes"));
        Phone.key(OTHER_KEY);
        Phone.waitForState(SCROLLING);
        assertEquals(1, Phone.getInt(GOLF, "holeIndex"));
        assertArrayEquals(new int[] {1, 1}, progress(phone));
    }

    /**
     * Continues a game saved at the last hole with these strokes, sinks the ball, and presses a
     * key once the ending screen has played.
     */
    static void finishCourse(int strokes) throws Exception {
        Phone phone = Phone.device().toMenu();
        // Hole index 4 is the last hole. The progress is saved to the store, and toMenu starts the
        // MIDlet again so it reads the record before Continue (item 1).
        saveProgress(phone, 4, strokes);
        phone.toMenu();
        Phone.menu(1);
        skipOverview();
        sinkBall();
        Phone.key(OTHER_KEY);
        Phone.waitFor(() -> Phone.current().getClass().getName().endsWith("IntroCanvas"));
        // Gives the ending time to play before the key that leaves it.
        Phone.pause(3000);
        Phone.key(OTHER_KEY);
    }

    @Test
    public void lastHoleLeadsToEndingAndNameIntoRanking() throws Exception {
        // 20 saved strokes plus the one that sinks the ball make a total of 21, which is expected
        // to rank third.
        finishCourse(20);
        Phone.waitFor(() -> "输入你的名字".equals(Phone.current().getTitle()));
        Phone.pause(500);
        Form nameForm = (Form) Phone.current();
        assertEquals("输入你的名字", nameForm.getTitle());
        ((TextField) nameForm.get(1)).setString("Tom");
        Phone.softKey("保存");
        Phone.waitFor(() -> "排行榜".equals(Phone.current().getTitle()));
        String ranking = Phone.text((Form) Phone.current());
        assertTrue(ranking, ranking.contains("3. 21         Tom") && ranking.contains("玩家:3. 21   Tom"));
    }

    @Test
    public void starLeavesForMenuAndReturnResumesTheHole() {
        toFirstShot();
        // The star key leaves for the menu with the return entry selected. Choosing it brings back
        // the same canvas object on the same hole, and strokes keep counting.
        Phone.key(Canvas.KEY_STAR);
        Phone.waitFor(() -> Phone.current() instanceof List);
        assertEquals(1, ((List) Phone.current()).getSelectedIndex());
        Phone.menu(1);
        Phone.waitForState(CLUB_SELECT);
        assertSame(Phone.get(MIDLET, "gameCanvas"), Phone.current());
        assertEquals(0, Phone.getInt(GOLF, "holeIndex"));
        shoot();
        Phone.waitForState(CLUB_SELECT);
        assertEquals(2, Phone.getInt(GOLF, "strokes"));
    }

    @Test
    public void continueResumesTheSavedHoleWithItsStrokes() throws Exception {
        Phone phone = Phone.device().toMenu();
        // Hole index 2 is shown as the third hole, and the saved strokes come back as
        // totalStrokes.
        saveProgress(phone, 2, 9);
        phone.toMenu();
        Phone.menu(1);
        assertEquals(2, Phone.getInt(GOLF, "holeIndex"));
        assertEquals(9, Phone.getInt(GOLF, "totalStrokes"));
        assertEquals("第3洞\n标准杆5", message());
    }

    @Test
    public void rankingShowsBestTotalsAndReturnsToMenu() {
        Phone.device().toMenu();
        // Menu item 2 opens the ranking; its back soft key returns to the list.
        Phone.menu(2);
        Form ranking = (Form) Phone.current();
        assertEquals("排行榜", ranking.getTitle());
        assertTrue(Phone.text(ranking).startsWith("1. 0"));
        assertTrue(Phone.text(ranking).contains("玩家:5. 500   AAA"));
        Phone.softKey("返回");
        assertTrue(Phone.current() instanceof List);
    }

    @Test
    public void helpAndAboutReturnToTheMenuAtTheirItem() {
        Phone.device().toMenu();
        // Items 3 and 4 open screens titled after their menu entry, and their OK key returns with
        // that entry still selected.
        for (int item = 3; item <= 4; item++) {
            Phone.menu(item);
            assertEquals(((List) Phone.get(MIDLET, "menuList")).getString(item), Phone.current().getTitle());
            Phone.softKey("确定");
            assertEquals(item, ((List) Phone.current()).getSelectedIndex());
        }
    }

    @Test
    public void exitSavesRankingAndDestroysTheMidlet() throws Exception {
        Phone phone = Phone.device().toMenu();
        Object ranking = Phone.get(MIDLET, "rankingForm");
        ((int[]) ranking.getClass().getField("scores").get(ranking))[0] = 3;
        Phone.menu(5);
        Phone.key(OTHER_KEY);
        // The MIDlet is gone once the running MIDlet's class is no longer MGolfMIDlet.
        Phone.waitFor(() -> !Phone.access().midlet.getClass().getName().equals(MIDLET));
        // Byte 0 is the low byte of the first little-endian score.
        assertEquals(3, phone.store.openRecordStore("Golf", false).getRecord(2)[0]);
    }

    @Test
    public void pauseByThePhoneShowsMenuOnReturnAndPlayResumes() {
        toFirstShot();
        Displayable game = Phone.current();
        // While paused, the game's state reads as the negated club-selection state.
        Phone.access().pauseApp();
        Phone.display().setCurrent(new Form("来电"));
        Phone.waitFor(() -> Phone.state() == -CLUB_SELECT);
        try {
            Phone.access().startApp();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Showing the canvas again after startApp leads to the menu, with the return entry
        // selected; from there play goes on.
        Phone.display().setCurrent(game);
        Phone.waitFor(() -> Phone.current() instanceof List);
        assertEquals(1, ((List) Phone.current()).getSelectedIndex());
        Phone.menu(1);
        Phone.waitForState(CLUB_SELECT);
        shoot();
        Phone.waitForState(MESSAGE);
    }
}
