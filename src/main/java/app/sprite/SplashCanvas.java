/*
 * Animates a splash screen: a logo sprite drops in from above while four bands of one name image
 * slide in from the right, then a title image appears and, when a mode is given, a blinking cursor
 * image. run drives it by repainting, waiting for the paint, sleeping 100 ms and advancing frame.
 * paint reads frame to pick the phase, and each Sprite keeps its own per-draw counter. Negative
 * frame values are a waiting phase before any sprite moves. A key or pointer press skips that wait
 * or, after it, ends the animation; run then sets stopped for stopAndWait.
 */
package app.sprite;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements Runnable {
    private Image nameImage;

    private Image titleImage;

    private Image cursorImage;

    private Image logoImage;

    /**
     * Index 0 is the logo; indices 1 to 4 are the name bands, top band first.
     */
    private Sprite[] sprites = new Sprite[5];

    public int spacing;

    public int dropStep;

    /**
     * Only sign and size matter to Sprite.setMotion: the size is the number of frames a sprite
     * moves and the sign its direction, so the logo moves down for 3 frames and band k moves left
     * for 5-k frames.
     */
    private final int[] offsetsX = {0, -4, -3, -2, -1};

    private final int[] offsetsY = {3, 0, 0, 0, 0};

    /**
     * Per-frame y nudges a band repeats after it arrives; each row sums to zero, so the bobbing
     * returns to rest every 8 frames. The logo has none and stays put.
     */
    private final int[][] offsetsArray = {
            null,
            { -1, -1, 1, 1, 1, 1, -1, -1},
            { -1, -1, 1, 1, 1, 1, -1, -1},
            { -1, -1, 1, 1, 1, 1, -1, -1},
            { -1, -1, 1, 1, 1, 1, -1, -1}
    };

    /**
     * Value of frame at which each sprite is first drawn; a sprite's motion counter only advances
     * while it is drawn, so later bands start their slide later.
     */
    private final int[] startFrames = {0, 2, 5, 8, 11};

    private int frameDelay;

    private int frame;

    private int screenWidth;

    private int screenHeight;

    private boolean finished;

    public boolean stopped;

    private int mode;

    public SplashCanvas(int mode) {
        this.frameDelay = 50;
        // -2 marks the first paint, which shows the waiting image.
        this.frame = -2;
        this.finished = false;
        this.stopped = false;
        this.mode = 0;

        // Heights of the four name bands, top to bottom; band k starts at the sum of the heights
        // above it.
        int[] sliceHeights = {9, 12, 9, 9};

        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();

        try {
            this.logoImage = Image.createImage("/res/logo/m.png");
            this.nameImage = Image.createImage("/res/logo/agus.png");
            this.titleImage = Image.createImage("/res/logo/t0.png");
            if (mode != 0) {
                this.mode = mode;
                this.cursorImage = Image.createImage("/res/logo/t1.png");
            }
        } catch (Exception e) {

        }

        // Arrange logo.
        int logoHeight = this.logoImage.getHeight();
        int nameImageWidth = this.nameImage.getWidth();
        // Pixels the logo moves per frame over its 3 falling frames, ending about 3*dropStep below
        // its start of -logoHeight/2.
        this.dropStep = (this.screenHeight / 2 - logoHeight) / 3;
        // Horizontal pitch between bands: width plus an eighth plus 1, so a 40-pixel-wide name
        // image gives 1+40+5 = 46.
        int spacingX = 1 + nameImageWidth + nameImageWidth / 8;
        int nameTopY = (this.screenHeight - logoHeight) / 2 - this.nameImage.getHeight() / 4;
        int logoWidth = this.logoImage.getWidth();
        // Centres the logo plus four pitches across the screen.
        int startX = (this.screenWidth - (logoWidth + spacingX * 4)) / 2;
        this.sprites[0] = new Sprite(this.logoImage, startX, -logoHeight / 2);
        int currentX = startX + (logoWidth - nameImageWidth);
        this.spacing = currentX / 4;
        this.sprites[0].setAnchor(0, 0, logoWidth, logoHeight);
        this.sprites[0].setMotion(this.offsetsX[0], this.offsetsY[0], this.spacing, this.dropStep,
                this.offsetsArray[0]);

        // Arrange name.
        int height = 0;
        for (int i = 0; i < 4; i++) {
            currentX += spacingX;
            // Band i+1 starts (4-i)*spacing right of its rest x and slides left by spacing for 4-i
            // frames, so it lands exactly on currentX.
            this.sprites[i + 1] = new Sprite(this.nameImage, currentX + (5 - (i + 1)) * this.spacing, nameTopY);
            // The clip shows only rows height to height+sliceHeights[i] of the name image, so the
            // bands share nameTopY and each shows a different strip.
            this.sprites[i + 1].setAnchor(0, height, nameImageWidth, sliceHeights[i]);
            this.sprites[i + 1].setMotion(offsetsX[i + 1], offsetsY[i + 1], spacing, dropStep, offsetsArray[i + 1]);
            height += sliceHeights[i];
        }
    }

    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {

        }
    }

    /**
     * Asks run to stop and polls every 50 ms until its loop has exited; it returns at once if run
     * already finished on the calling thread.
     */
    public void stopAndWait() {
        this.finished = true;
        while (!this.stopped) {
            sleep(50);
        }
    }

    protected void keyPressed(int i) {
        this.hideNotify();
    }

    protected void pointerPressed(int x, int y) {
        this.hideNotify();
    }

    public void paint(Graphics g) {

        // Waiting phase: frame -2 draws the waiting image, or skips the wait if it cannot load.
        // From -1 each paint subtracts 3 and run adds 1, so frame runs -4, -6, ... until it passes
        // -28, about 14 paints, then restarts at 0.
        if (this.frame < 0) {
            if (this.frame == -2) {
                try {
                    Image waitingImage = Image.createImage("/pb.png");
                    g.drawImage(waitingImage, this.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
                } catch (Exception e) {
                    this.frame = 0;
                }
            } else {
                this.frame -= 3;
                if (this.frame < -28) {
                    this.frame = 0;
                }
            }
            return;
        }

        g.setColor(0xffffff);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);

        // From frame 11 the title shows and the cursor is on for four frames of every eight; from
        // frame 31 the animation ends.
        if (this.frame > 10) {

            g.setColor(0x000);
            g.drawImage(this.titleImage, this.screenWidth / 2, (this.screenHeight + this.titleImage.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);

            if (this.mode != 0 && this.frame % 8 < 4) {

                // RIGHT | BOTTOM pins the cursor to the lower right corner.
                g.drawImage(this.cursorImage, this.screenWidth, this.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            }

            if (this.frame > 30) {
                this.finished = true;
            }
        }

        for (int i = 0; i < 5; i++) {
            if (this.frame >= startFrames[i]) {
                this.sprites[i].draw(g);
            }
        }
    }

    public void run() {
        while (!this.finished) {
            // serviceRepaints blocks until paint has run, so paint sees each frame value before it
            // advances.
            this.repaint();
            this.serviceRepaints();
            sleep(100);
            this.frame++;
        }
        this.stopped = true;
    }

    /**
     * Before the animation starts this only cuts the wait short; after that it ends the animation.
     */
    protected void hideNotify() {
        if (this.frame < 0) {
            this.frame = 0;
        } else {
            this.finished = true;
        }
    }
}
