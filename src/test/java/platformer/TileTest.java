/*
 * Tests for tile collision and sprite picking. A one-time setup prepares the phone device and the
 * tile table, and a helper makes a tile by id at a position. The tests check box overlap at edges,
 * which hit box a tile reports, the order in which a sprite list picks, and tiles dropped while
 * rendering.
 */
package platformer;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TileTest {
    @BeforeClass
    public static void tiles() {
        Phone.device();
        Tile.initTiles();
    }

    static Tile tile(int id, int x, int y) {
        Tile tile = Tile.create(id);
        tile.setPosition(x, y);
        return tile;
    }

    @Test
    public void boxesThatOnlyTouchDoNotOverlap() {
        // Boxes that only share the edge at 10 must not overlap, but an overlap of one unit at 9
        // must.
        assertFalse(Tile.overlaps(0, 0, 10, 10, 10, 0, 5, 5));
        assertFalse(Tile.overlaps(0, 0, 10, 10, 0, 10, 5, 5));
        assertTrue(Tile.overlaps(0, 0, 10, 10, 9, 9, 5, 5));
    }

    @Test
    public void hitTestPicksTheLaterBoxAndKeepsItsIndex() {
        // Tile 104: box 1 spans x 34-39, y 1-31; box 2 spans x 39-43, y 9-43.
        Tile tile = tile(104, 100, 100);
        // Offset (39,10) lies in both boxes, and the later box's index is expected.
        assertTrue(tile.hitTest(139, 110, 1, 1));
        assertEquals(10, tile.hitIndex);
        assertTrue(tile.hitTest(135, 102, 1, 1));
        assertEquals(5, tile.hitIndex);
        // A miss must leave hitIndex at the last hit's value.
        assertFalse(tile.hitTest(0, 0, 1, 1));
        assertEquals(5, tile.hitIndex);
    }

    @Test
    public void pickSpriteFollowsAnchorOrderAndSkipsTheBall() {
        SpriteList list = new SpriteList();
        Tile ground = tile(111, 0, 100);
        Tile post = tile(128, 0, 90);
        list.addSprite(ground);
        list.addSprite(post);
        Jumper ball = new Jumper("/res/bal.ani", list);
        ball.anchor = 0;
        list.addSprite(ball);
        // The ball is still in the list, so the null after both removals shows it is skipped.
        assertSame(post, list.pickSprite(2, 95, 10, 10));
        list.removeSprite(post);
        assertSame(ground, list.pickSprite(2, 95, 10, 10));
        list.removeSprite(ground);
        assertNull(list.pickSprite(2, 95, 10, 10));
    }

    @Test
    public void tilesFarLeftOfTheCameraAreDroppedWhenDrawn() {
        SpriteList list = new SpriteList();
        Tile.loadImage(111);
        Tile near = tile(111, 1000, 100);
        Tile far = tile(111, 0, 100);
        list.addSprite(near);
        list.addSprite(far);
        // The camera is shifted to x 1000, so the tile at x 0 must leave the list while the one at
        // 1000 stays.
        list.render(Image.createImage(176, 110).getGraphics(), -1000, -100);
        assertNull(list.pickSprite(10, 100, 10, 10));
        assertSame(near, list.pickSprite(1010, 100, 10, 10));
    }
}
