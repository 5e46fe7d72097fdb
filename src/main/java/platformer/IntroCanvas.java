/*
 * Animates an intro where 28 tiles fly from random points to fixed places in 18 steps, then shows
 * a press-any-key line. The constructor builds every Sprite and starts run on its own thread; run
 * repaints every 120 ms, and each paint moves all sprites one step. paint sets finished once frame
 * passes 18, which stops run and enables keys.
 */
package platformer;

import app.ranking.RandomUtils;
import app.sprite.SplashCanvas;
import app.sprite.Sprite;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IntroCanvas extends FullCanvas implements Runnable {
    static final int TILE_SIZE = 18;

    private int frame = 0;

    private int screenWidth;

    private int screenHeight;

    private boolean finished = false;

    /**
     * The counts 11, 3, 1, 3 and 10 sum to 28, one per x,y pair in positions, so the constructor's
     * loop ends exactly at the array's end.
     */
    public final int[] tileIndices = {2, 11, 3, 3, 4, 1, 5, 3, 1, 10};

    public final int[] positions = {
            9, 20,
            9, 30,
            9, 40,
            9, 50,
            9, 60,
            19, 20,
            19, 40,
            19, 60,
            29, 20,
            29, 40,
            29, 60,
            49, 40,
            49, 50,
            49, 60,
            59, 40,
            69, 40,
            69, 50,
            69, 60,
            89, 40,
            89, 50,
            89, 60,
            99, 40,
            99, 60,
            109, 20,
            109, 30,
            109, 40,
            109, 50,
            109, 60
    };

    private Sprite[] sprites = new Sprite[this.positions.length / 2];

    public IntroCanvas() {
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();

        int arrayOffset = 0;
        int tileIndex = 0;
        // tileIndices holds pairs of (image frame, number of tiles using it).
        do {
            Image tileImage = Jumper.image.frames[tileIndices[tileIndex++]];
            for (int count = tileIndices[tileIndex++]; count > 0; count--) {
                int randSourceX = RandomUtils.nextInRange(-100, 200);
                int randSourceY = RandomUtils.nextInRange(-100, 200);
                int rangeX = positions[arrayOffset] - randSourceX;
                int rangeY = positions[arrayOffset + 1] - randSourceY;
                // range % TILE_SIZE plus TILE_SIZE steps of range / TILE_SIZE equals range,
                // negative ranges included under Java's truncating division. Example: target 9
                // from -100 gives range 109, start -99, step 6, and -99 + 18*6 = 9.
                int startX = randSourceX + rangeX % TILE_SIZE;
                int startY = randSourceY + rangeY % TILE_SIZE;
                int stepX = rangeX / TILE_SIZE;
                int stepY = rangeY / TILE_SIZE;
                this.sprites[arrayOffset >> 1] = new Sprite(tileImage, startX, startY);
                this.sprites[arrayOffset >> 1]
                        .setAnchor(0, 0, Jumper.bodySize[2], Jumper.bodySize[3]);
                // Positive TILE_SIZE in both slots sets an 18-draw period with steps stepX and
                // stepY; with no offsets the tile then stays.
                this.sprites[arrayOffset >> 1].setMotion(TILE_SIZE, TILE_SIZE, stepX, stepY, null);
                arrayOffset += 2;
            }
        } while (arrayOffset < this.positions.length);

        new Thread(this).start();
    }

    protected void keyPressed(int i) {
        // Keys are ignored until the text shows. checkRanking opens the name input or the menu;
        // setCurrent is not synchronous, so getCurrent cannot tell which.
        if (this.finished) {
            MGolfMIDlet.checkRanking();
        }
    }

    protected void pointerPressed(int x, int y) {
        this.keyPressed(0);
    }

    public void paint(Graphics g) {
        g.setColor(0x6600FF);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);

        // The sprites make their 18th draw at frame 17, so the text appears after they stop.
        if (this.frame > 18) {
            this.finished = true;
            g.setColor(0xffffff);
            g.drawString(MGolfMIDlet.strings[MGolfMIDlet.MENU_PRESS_ANY_KEY], this.screenWidth / 2, 99, Graphics.HCENTER | Graphics.TOP);
        }

        for (int i = 0; i < this.sprites.length; i++) {
            this.sprites[i].draw(g);
        }
    }

    public void run() {
        while (!this.finished) {
            this.repaint();
            this.serviceRepaints();
            SplashCanvas.sleep(120);
            this.frame++;
        }
    }
}
