package app.sprite;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import platformer.Phone;

public class SpriteTest {
    @Test
    public void spriteMovesForItsPeriodThenFollowsItsOffsets() {
        Phone.device();
        Image image = Image.createImage(8, 8);
        Graphics g = Image.createImage(176, 208).getGraphics();
        // A name slice of the splash: four frames to the left, then a bob up and down.
        Sprite slice = new Sprite(image, 100, 50);
        slice.setMotion(-4, 0, 10, 0, new int[] {-1, 1});
        for (int i = 0; i < 4; i++) {
            slice.draw(g);
        }
        assertEquals(60, slice.x);
        assertEquals(50, slice.y);
        int[] bob = new int[4];
        for (int i = 0; i < 4; i++) {
            slice.draw(g);
            bob[i] = slice.y;
        }
        assertArrayEquals(new int[] {49, 50, 49, 50}, bob);
        assertEquals(60, slice.x);
        // The logo falls for three frames and then stays.
        Sprite logo = new Sprite(image, 10, -20);
        logo.setMotion(0, 3, 0, 21, null);
        for (int i = 0; i < 5; i++) {
            logo.draw(g);
        }
        assertEquals(43, logo.y);
        assertEquals(10, logo.x);
    }
}
