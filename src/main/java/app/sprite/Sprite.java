/*
 * Moves a clipped region of an image along a straight path for a set number of draws, then bobs it
 * vertically through an offset table. Each draw both moves and paints, so motion follows the count
 * of draws, not time.
 */
package app.sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    private Image image;

    private int deltaX;

    private int deltaY;

    private int[] offsets;

    private int frame;

    private int period;

    private int offsetCount;

    public int x;

    public int y;

    private int clipWidth;

    private int clipHeight;

    private int anchorX;

    private int anchorY;

    public Sprite(Image image, int x, int y) {
        this.image = image;

        this.frame = 0;
        this.period = 0;
        this.offsetCount = 0;

        this.x = x;
        this.y = y;
    }

    /**
     * Signs of deltaX and deltaY pick direction and their sizes the period; vDeltaX and vDeltaY
     * are pixel steps. Period comes from deltaX, else deltaY; with both 0 it keeps its old value.
     * Example: (-4, 0, 10, 7) steps x by -10 over 4 draws.
     */
    public void setMotion(int deltaX, int deltaY, int vDeltaX, int vDeltaY, int[] offsets) {

        this.deltaX = vDeltaX;
        if (deltaX == 0) {
            this.deltaX = 0;
        } else if (deltaX < 0) {
            deltaX = -deltaX;
            this.deltaX = -this.deltaX;
        }

        this.deltaY = vDeltaY;
        if (deltaY == 0) {
            this.deltaY = 0;
        } else if (deltaY < 0) {
            deltaY = -deltaY;
            this.deltaY = -this.deltaY;
        }

        this.offsets = offsets;

        if (deltaX != 0) {
            this.period = deltaX;
        } else if (deltaY != 0) {
            this.period = deltaY;
        }

        if (this.offsets != null) {
            this.offsetCount = this.offsets.length;
        }
    }

    public void setAnchor(int anchorX, int anchorY, int width, int height) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.clipWidth = width;
        this.clipHeight = height;
    }

    public void draw(Graphics g) {
        // Update position.
        if (this.frame < this.period) {
            this.x += this.deltaX;
            this.y += this.deltaY;
        } else {
            // After the period, offsets is indexed by draws since arrival; past its end the index
            // wraps to 0 and frame rewinds to period. With no offsets the count is 0, so the
            // sprite stays still.
            int offset = (this.frame - this.period);
            if (offset >= this.offsetCount) {
                offset = 0;
                this.frame = this.period;
            }
            if (this.offsets != null) {
                this.y += this.offsets[offset];
            }
        }

        // Draw.
        g.setClip(this.x, this.y, this.clipWidth, this.clipHeight);
        g.drawImage(this.image, this.x - this.anchorX, this.y - this.anchorY,
                       Graphics.LEFT | Graphics.TOP);
        ++this.frame;
    }
}
