/*
 * Tests Animation and ImageFrames against .ani streams built in memory by stream(). Each test
 * reads such a stream, drives seek, seekFrame, advance, reset, setFrame or draw, and checks the
 * frame index, elapsed time or pixels it expects. Elapsed time counts from the start of the whole
 * animation, not from the current frame.
 */
package app.animation;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import platformer.Phone;

public class AnimationTest {
    /**
     * Version written into each readable stream; VERSION + 1 is the case that read rejects.
     */
    static final int VERSION = 0x1000001;

    @BeforeClass
    public static void phone() {
        // Sets up the emulated device once, before any image is made from a stream or created for
        // drawing.
        Phone.device();
    }

    /** An .ani stream: frames of one 8 by 8 image with offset (3, 5), then a duration each. */
    static DataInputStream stream(int version, int... durations) throws IOException {
        // The same PNG serves every frame, so each frame is 8 pixels wide.
        InputStream in = AnimationTest.class.getResourceAsStream("/res/zmb.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0;) {
            png.write(b);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Header: the version, then the frame count, taken from the number of durations.
        out.writeInt(version);
        out.writeInt(durations.length);
        // All offsets come before any image; every frame gets (3, 5), which the draw test relies
        // on.
        for (int i = 0; i < durations.length; i++) {
            out.writeInt(3);
            out.writeInt(5);
        }
        for (int i = 0; i < durations.length; i++) {
            // Each image is prefixed by its byte count.
            out.writeInt(png.size());
            out.write(png.toByteArray());
        }
        for (int d : durations) {
            out.writeInt(d);
        }
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void seekLandsInTheFrameHoldingThatTime() throws IOException {
        // With durations 100, 50 and 150, frame 1 covers times 100 to 149, so seek(120) lands
        // there. seek(320) wraps modulo the total of 300 to 20, in frame 0.
        Animation a = Animation.read(stream(VERSION, 100, 50, 150));
        assertEquals(300, a.getTotalDuration());
        a.seek(120);
        assertEquals(1, a.getFrameIndex());
        assertEquals(120, a.getElapsed());
        a.seek(320);
        assertEquals(0, a.getFrameIndex());
        assertEquals(20, a.getElapsed());
    }

    @Test
    public void advanceStepsToTheEndThenWrapsWhenLooping() throws IOException {
        // looping keeps its default here. Five steps of 1 reach time 5, the last unit of frame 2,
        // where isFinished holds; the sixth step wraps, returns -1 and starts frame 0 again.
        Animation a = Animation.read(stream(VERSION, 2, 2, 2));
        int steps = 0;
        while (!a.isFinished()) {
            assertTrue(a.advance(1) >= 0);
            steps++;
        }
        assertEquals(5, steps);
        assertEquals(2, a.getFrameIndex());
        assertEquals(-1, a.advance(1));
        assertEquals(0, a.getFrameIndex());
        assertFalse(a.isFinished());
    }

    @Test
    public void advanceKeepsTheElapsedTimeAcrossAWrapAndBackwards() throws IOException {
        // From 280, adding 40 gives 320, which wraps to 20 and returns -1. A backward step inside
        // frame 0 does not wrap: it gives 10 here and leaves elapsed at 5. From 10, stepping back
        // 20 gives -10, which wraps to 290, inside frame 2 (150 to 299).
        Animation a = Animation.read(stream(VERSION, 100, 50, 150));
        a.seek(280);
        assertEquals(-1, a.advance(40));
        assertEquals(0, a.getFrameIndex());
        assertEquals(20, a.getElapsed());
        a.seek(10);
        assertEquals(10, a.advance(-5));
        assertEquals(5, a.getElapsed());
        a.advance(90);
        assertEquals(0, a.getFrameIndex());
        a.seek(10);
        a.advance(-20);
        assertEquals(2, a.getFrameIndex());
        assertEquals(290, a.getElapsed());
    }

    @Test
    public void framesReadFromAStreamThatGivesOneByteAtATime() throws IOException {
        // The wrapper hands out at most one byte per bulk read, so the frames only come out whole
        // if read keeps reading until each image's byte count is filled.
        DataInputStream trickle = new DataInputStream(new FilterInputStream(stream(VERSION, 100, 50)) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        });
        Animation a = Animation.read(trickle);
        assertEquals(150, a.getTotalDuration());
        assertEquals(8, a.getFrameWidth());
    }

    @Test
    public void advanceStopsOnTheLastFrameWhenNotLooping() throws IOException {
        Animation a = Animation.read(stream(VERSION, 2, 2, 2));
        // looping is a plain field. With it off, stepping past the end returns -1 but stays on
        // frame 2.
        a.looping = false;
        a.advance(5);
        assertEquals(-1, a.advance(1));
        assertEquals(2, a.getFrameIndex());
        assertTrue(a.isFinished());
    }

    @Test
    public void seekFrameStartsThatFrameWithItsOwnDuration() throws IOException {
        Animation a = Animation.read(stream(VERSION, 100, 50, 150));
        // The time is set to the start of frame 1, which is 100. After 49 more it is 149, still
        // frame 1; one more reaches 150, the start of frame 2.
        a.seekFrame(1);
        assertEquals(100, a.getElapsed());
        a.advance(49);
        assertEquals(1, a.getFrameIndex());
        a.advance(1);
        assertEquals(2, a.getFrameIndex());
        assertEquals(150, a.getElapsed());
    }

    @Test
    public void resetStartsOverFromTheFirstFrame() throws IOException {
        Animation a = Animation.read(stream(VERSION, 2, 2, 2));
        // reset brings both index and elapsed to 0. The later advance(2) lands on frame 1, so
        // frame 0's duration counts again from the start.
        a.seekFrame(2);
        a.reset();
        assertEquals(0, a.getFrameIndex());
        assertEquals(0, a.getElapsed());
        a.advance(2);
        assertEquals(1, a.getFrameIndex());
    }

    @Test
    public void streamsOfAnotherVersionOrMissingResourcesGiveNothing() throws Exception {
        // The two readers fail differently: Animation.read gives null, ImageFrames.read throws.
        // load and fromImage give null for resources that don't exist.
        assertNull(Animation.read(stream(VERSION + 1, 2)));
        try {
            ImageFrames.read(stream(VERSION + 1, 2));
            fail();
        } catch (Exception expected) {
        }
        assertNull(ImageFrames.load("/res/none.ani"));
        assertNull(ImageFrames.fromImage("/res/none.png", 0, 0));
    }

    @Test
    public void drawPutsTheFrameOffsetBeforeThePoint() throws Exception {
        // Drawing at (20, 20) with offset (3, 5) puts the image's top-left at (17, 15). The pixel
        // there is expected to be 0x808080, while (16, 15) keeps the white of a new mutable image.
        // The mask drops alpha.
        ImageFrames frames = ImageFrames.read(stream(VERSION, 1, 1));
        Image screen = Image.createImage(40, 40);
        frames.draw(screen.getGraphics(), 20, 20);
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 17, 15, 1, 1);
        assertEquals(0x808080, pixel[0] & 0xffffff);
        screen.getRGB(pixel, 0, 1, 16, 15, 1, 1);
        assertEquals(0xffffff, pixel[0] & 0xffffff);
    }

    @Test
    public void setFrameClampsPastTheLastFrame() throws Exception {
        ImageFrames frames = ImageFrames.read(stream(VERSION, 1, 1, 1));
        // setFrame clamps 7 to the last frame, 2. Each call returns the index held before it: 0
        // first, then 2.
        assertEquals(0, frames.setFrame(7));
        assertEquals(2, frames.frameIndex);
        assertEquals(2, frames.setFrame(1));
    }
}
