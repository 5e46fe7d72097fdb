package platformer;

import app.animation.BaseSprite;

import javax.microedition.lcdui.Graphics;

/**
 * Model of an ordered linked-list of Sprite objects
 */
public class SpriteList extends BaseSprite {
    // Header node of the linked list
    SpriteNode head;
    
    // Viewport coordinates passed in during draw calls
    int cameraX, cameraY;

    /**
     * Default constructor
     */
    public SpriteList() {
        super();
        
        setVisible(true);
    }

    /**
     * Draw all the sprites on the list
     * 
     * @param graphics
     * @param offsetX
     * @param offsetY
     */
    protected void paint(Graphics graphics, int offsetX, int offsetY) {
        // The offset passed in is the negated camera position, so cameraX holds the camera x that
        // drawChain uses to drop tiles.
        this.cameraX = -offsetX;
        if (head != null) {
            head.drawChain(graphics, offsetX, offsetY);
        }
    }

    /**
     * Add a sprite, ordered by its anchor
     * 
     * @param sprite
     */
    public void addSprite(BaseSprite sprite) {
        // The list stays sorted by ascending anchor. A new sprite goes before existing ones with
        // an equal anchor.
        SpriteNode node = new SpriteNode(sprite);
        if (head == null) {
            head = node;
        } else {
            // Locate the correct spot
            SpriteNode cur, prev = cur = head;
            
            // 插在最后一个 anchor 值较小的节点之后
            for (; cur != null && cur.sprite.anchor < sprite.anchor; ) {
                prev = cur;
                cur = cur.next;
            }
            
            // The loop did not advance, so the new anchor is not above the head's and the sprite
            // becomes the head.
            if (prev == cur) {
                node.next = head;
                head = node;
            } else {
                node.next = prev.next;
                prev.next = node;
            }
        }
    }

    /**
     * Remove a sprite from the list
     * 
     * @param sprite
     */
    public void removeSprite(BaseSprite sprite) {
        SpriteNode cur, prev = cur = head;
        
        // 只移走第一个匹配的
        for (; cur != null && cur.sprite != sprite;) {
            prev = cur;
            cur = cur.next;
        }
        
        // prev is null only for an empty list. A sprite not in the list changes nothing.
        if (prev != null) {
            if (prev == cur) {
                head = head.next;
            } else if (cur != null) {
                prev.next = cur.next;
            }
        }
    }
    
    /**
     * Release all the data for Java's garbage collector
     */
    public void clear() {
        // Callers re-add any sprite they still need, such as the ball.
        head = null;
        
        // Collect de junk
        System.gc();
    }
    
    /**
     * Return the first tile that passes the hit test, or null
     * 
     * @param x
     * @param y
     * @param width
     * @param height
     * @return
     */
    public Tile pickSprite(int x, int y, int width, int height) {
        for (SpriteNode node = head; node != null; node = node.next) {
            BaseSprite sprite = node.sprite;
            
            // Only tiles sit on layer 100 and above
            if (sprite.layer >= 100) {
                // Any sprite on layer 100 or above must be a Tile, or this cast fails.
                Tile tile = (Tile) sprite;
                if (tile.hitTest(x, y, width, height)) {
                    return tile;
                }
            }
        }

        return null;
    }
    
    class SpriteNode {
        // Next node on the linked list
        public SpriteNode next;
        
        // Sprite held by this node
        public BaseSprite sprite;
        
        public SpriteNode(BaseSprite sprite) {
            this.sprite = sprite;
            // None available
            next = null;
        }
        
        /**
         * Draw the chain of sprites starting with this one
         * 
         * @param g
         * @param offsetX
         * @param offsetY
         */
        public void drawChain(Graphics g, int offsetX, int offsetY) {
            // The rest of the chain is drawn first, so the head is drawn last and on top. Lower
            // anchors cover higher ones, and the recursion depth equals the list length.
            if (next != null) {
                next.drawChain(g, offsetX, offsetY);
            }

            if (sprite != null) {
                sprite.render(g, offsetX, offsetY);
                
                // Remove off-screen tiles
                if (sprite.layer >= 100 && sprite.getX() + ((Tile) sprite).tileWidth() + 800 < cameraX) {
                    // The successors are already drawn, so unlinking this node skips nothing. A
                    // tile goes once its right edge is more than 800 pixels left of the camera.
                    removeSprite(sprite);
                }
            }
        }
        
        /**
         * Set the next node
         * 
         * @param next
         */
        public void setNext(SpriteNode next) {
            this.next = next;
        }
    }
}
