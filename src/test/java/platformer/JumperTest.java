package platformer;

import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.animation.ImageFrames;

/** The ball's flight against the ground (body resting at y 131) and the tiles of a level. */
public class JumperTest {
    SpriteList level = new SpriteList();
    Jumper ball;

    @BeforeClass
    public static void tiles() {
        Phone.device();
        Tile.initTiles();
    }

    @Before
    public void ball() throws Exception {
        ball = new Jumper("/res/bal.ani", level);
        // On the test's class path the game's String.class lookup finds nothing, so the frames
        // are read here.
        Jumper.image = ImageFrames.read(new DataInputStream(JumperTest.class.getResourceAsStream("/res/bal.ani")));
        ball.reset(141, new int[] {1, 2, 1, 1, 1}, 12);
    }

    /** Updates until the flight ends and returns how it ended. */
    int fly() {
        for (int i = 0; i < 5000; i++) {
            int result = ball.update();
            if (result != 0) {
                return result;
            }
        }
        throw new AssertionError("the ball never stopped");
    }

    @Test
    public void ballZeroIsFreeAndTheOthersSpendTheirCharges() {
        assertTrue(Jumper.consumeCharge());
        assertEquals(1, Jumper.charges[0]);
        Jumper.setBallType(1);
        assertEquals(1, Jumper.image.frameIndex);
        assertTrue(Jumper.consumeCharge());
        assertTrue(Jumper.consumeCharge());
        assertFalse(Jumper.consumeCharge());
        assertEquals(0, Jumper.charges[1]);
        assertEquals(6, Jumper.frameFor(4));
    }

    @Test
    public void rollingBallComesToRestOnTheGround() {
        ball.launch(1000, 0);
        assertEquals(1, fly());
        assertTrue(ball.getX() > 12);
        assertEquals(131, ball.getY());
    }

    @Test
    public void ballOneStopsWhereItFirstLandsWhileBallZeroRollsOn() {
        ball.launch(1000, -500);
        fly();
        int rolled = ball.getX();
        ball.reset(141, new int[] {1, 1, 1, 1, 1}, 12);
        Jumper.setBallType(1);
        ball.launch(1000, -500);
        assertEquals(1, fly());
        assertTrue(ball.getX() < rolled);
        assertEquals(0, Jumper.ballType);
    }

    @Test
    public void typeFourSurfacePutsTheBallBackAtItsLaunchPoint() {
        // Tile 107's type 4 box spans x 42-61 and y 128-140 here, across the ball's path.
        Tile water = Tile.create(107);
        water.setPosition(40, 125);
        level.addSprite(water);
        ball.launch(1000, 0);
        assertEquals(2, fly());
        assertEquals(12, ball.getX());
        assertEquals(131, ball.getY());
    }

    @Test
    public void floatingBallRisesUntilItsTimeRunsOutThenLands() {
        Jumper.setBallType(2);
        ball.launch(900, -300);
        for (int i = 0; i < 10; i++) {
            assertEquals(0, ball.update());
        }
        // Without gravity it is still above the ground, where a ball 0 shot would have landed.
        assertTrue(ball.getY() < 131);
        assertEquals(1, fly());
    }

    @Test
    public void boostBallClimbsThenSpeedsUp() {
        Jumper.setBallType(3);
        ball.launch(1000, 0);
        int x = ball.getX();
        for (int i = 0; i < 8; i++) {
            ball.update();
        }
        int climb = ball.getX() - x;
        assertEquals(3, Jumper.image.frameIndex);
        ball.update();
        assertEquals(4, Jumper.image.frameIndex);
        x = ball.getX();
        for (int i = 0; i < 8; i++) {
            ball.update();
        }
        assertTrue(ball.getX() - x > climb);
    }
}
