/*
 * Describes placed obstacles whose layer holds an id from 100 to 128. Static tables indexed by id
 * - 100 hold each id's hit boxes, cached image and frame counts. initTiles must run before hit
 * tests or painting, since both read those tables. hitTest checks a box against a tile's hit boxes
 * and leaves hitIndex on the match, which Jumper reads for the surface type. Images are loaded on
 * demand by loadImage and dropped by clearCache, and paint and tileWidth need the image loaded
 * first.
 */
package platformer;

import app.animation.BaseSprite;
import app.animation.ImageFrames;
import javax.microedition.lcdui.Graphics;

public class Tile extends BaseSprite {
	
	/**
	 * 29 slots cover ids 100 to 128.
	 */
	private static final int tileCount = 29;
	public static final int tileId100a = 100;
	public static final int tileId100b = 100;
	public static final int tileId101 = 101;
	public static final int tileId102 = 102;
	public static final int tileId103 = 103;
	public static final int tileId104 = 104;
	public static final int tileId105 = 105;
	public static final int tileId106 = 106;
	public static final int tileId107 = 107;
	public static final int tileId108 = 108;
	public static final int tileId109 = 109;
	public static final int tileId110 = 110;
	public static final int tileId111 = 111;
	public static final int tileId112 = 112;
	public static final int tileId113 = 113;
	public static final int tileId114 = 114;
	public static final int tileId115 = 115;
	public static final int tileId116 = 116;
	public static final int tileId117 = 117;
	public static final int tileId118 = 118;
	public static final int tileId119 = 119;
	public static final int tileId120 = 120;
	public static final int tileId121 = 121;
	public static final int tileId122 = 122;
	public static final int tileId123 = 123;
	public static final int tileId124 = 124;
	public static final int tileId125 = 125;
	public static final int tileId126 = 126;
	public static final int tileId127 = 127;
	public static final int tileId128 = 128;
	
	/**
	 * Images per id - 100, filled lazily by loadImage and emptied by clearCache.
	 */
	private static ImageFrames[] tileImages;
	
	/**
	 * For each id, how many times each image frame is drawn side by side; registerTile always
	 * stores a single frame drawn once.
	 */
	private static int[][] tileFrameCounts;
	
	/**
	 * Start of the five-value group matched by the last successful hitTest; Jumper reads tileData
	 * at this index plus 0 to 4.
	 */
	public int hitIndex;
	
	// per tile id: groups of five values (x, y, width, height, surface type)
	public static int[][] tileData;
	
	static {
		tileImages = new ImageFrames[tileCount];
		tileFrameCounts = new int[tileCount][];
		tileData = new int[tileCount][];
	}
	
	protected static final int[][] levelData = { { 1, 1, 1, 1, 1, 146, 4, 8, 1, 50, 98, 120, 130, 60, 112, 130, 109, 107, 230, 100, 112, 240, 85, 100, 290, 10, 112, 300, 82, 101, 460, 100, 112, 466, 69, 110, 550, 126, 105, 560, 112, 105, 660, 123, 108 }, { 1, 1, 1, 1, 1, 146, 4, 16, 16, 50, 40, 111, 50, 100, 111, 75, 31, 102, 90, 21, 102, 90, 81, 102, 90, 91, 102, 105, 31, 102, 201, 109, 107, 270, 70, 111, 281, 39, 110, 321, 61, 102, 380, 70, 104, 490, 40, 111, 490, 100, 111, 506, 85, 100, 527, 10, 107, 631, 123, 108 }, { 1, 2, 1, 1, 1, 146, 5, 8, 1, 50, 102, 116, 60, 74, 128, 94, 96, 123, 106, 102, 116, 150, 30, 112, 170, 22, 117, 230, 94, 121, 250, 56, 119, 440, 128, 123, 440, 134, 123, 470, 20, 112, 550, 102, 116, 555, 92, 118, 640, 90, 125, 689, 52, 119, 740, 100, 112, 746, 73, 128, 830, 123, 108 }, { 1, 1, 1, 2, 1, 146, 6, 11, 8, 50, 84, 124, 110, 109, 107, 170, 100, 111, 184, 56, 122, 290, 126, 105, 280, 112, 105, 360, 63, 115, 470, 98, 120, 550, 60, 111, 550, 110, 111, 556, 45, 100, 591, 10, 112, 610, 83, 106, 690, 109, 107, 750, 63, 115, 860, 98, 120, 862, 66, 110, 925, 70, 111, 945, 123, 108 }, { 1, 1, 2, 1, 1, 146, 7, 26, 4, 50, 90, 111, 60, 63, 128, 66, 126, 114, 83, 126, 114, 100, 78, 113, 100, 126, 114, 176, 89, 127, 180, 131, 109, 256, 89, 127, 260, 131, 109, 261, 84, 103, 350, 80, 125, 360, 42, 119, 470, 50, 111, 470, 90, 112, 480, 82, 117, 520, 38, 113, 540, 84, 124, 610, 21, 126, 620, 131, 109, 680, 112, 128, 730, 100, 111, 735, 59, 127, 830, 50, 111, 871, 100, 112, 880, 75, 113, 880, 88, 113, 883, 126, 114, 885, 38, 113, 916, 112, 128, 1000, 21, 126, 1000, 131, 109, 1050, 123, 108 } };
	
	/**
	 * Registers hit boxes for every id from 100 to 128. Jumper reads the fifth value of each group
	 * as the surface type: 4 sends the ball back to its saved point, 5 steers it to the box, and 1
	 * to 3 choose friction.
	 */
	public static void initTiles()
    {
        registerTile(tileId100a, new int[] {
            1, 1, 26, 14, 1
        });
        registerTile(tileId101, new int[] {
            1, 21, 138, 36, 3
        });
        registerTile(tileId102, new int[] {
            1, 1, 28, 8, 1
        });
        registerTile(tileId103, new int[] {
            1, 1, 37, 6, 1
        });
        registerTile(tileId104, new int[] {
            2, 35, 34, 34, 3, 34, 1, 6, 31, 3,
            39, 9, 5, 35, 1
        });
        registerTile(tileId105, new int[] {
            1, 1, 40, 13, 3
        });
        registerTile(tileId106, new int[] {
            0, 2, 6, 25, 4, 11, 3, 10, 25, 1
        });
        registerTile(tileId107, new int[] {
            2, 3, 20, 13, 4, 2, 17, 20, 14, 1
        });
        registerTile(tileId108, new int[] {
            6, 16, 8, 7, 5, 70, -390, 5, 420, 2
        });
        registerTile(tileId109, new int[] {
            8, 3, 27, 6, 4, 1, 1, 6, 8, 1,
            36, 1, 6, 8, 1
        });
        registerTile(tileId110, new int[] {
            1, 1, 33, 15, 1, 14, 17, 7, 11, 1,
            4, 28, 27, 5, 1
        });
        registerTile(tileId111, new int[] {
            2, 1, 86, 8, 1
        });
        registerTile(tileId112, new int[] {
            2, 1, 45, 8, 1
        });
        registerTile(tileId113, new int[] {
            1, 0, 3+26, 13, 2
        });
        registerTile(tileId114, new int[] {
            1, 1, 145-130, 13, 1
        });
        registerTile(tileId115, new int[] {
            1, 24, 16, 52, 3 , 17, 38, 50, 37, 3, 67, 24, 16, 52, 3
        });
        registerTile(tileId116, new int[] {
            1, 1, 261-208, 37, 2
        });
        
        registerTile(tileId117, new int[] {
            1, 1, 324-302, 7, 2
        });
        
        registerTile(tileId118, new int[] {
            0, 0, 15, 7, 3, 0, 7, 45, 6, 1
        });
        registerTile(tileId119, new int[] {
            10, 7, 8, 3, 2, 8, 10, 12, 11, 2,
            9, 21, 10, 17, 4
        });
        registerTile(tileId120, new int[] {
            17, 6, 6, 31, 1, 15, 38, 10, 5, 1,
            0, 0, 40, 6, 2
        });
        registerTile(tileId121, new int[] {
            1, 0, 195, 9, 2, 12, 9, 172, 18, 2,
            14, 27, 168, 19, 2
        });
        registerTile(tileId122, new int[] {
            1, 1, 316-262, 43, 1
        });
        registerTile(tileId123, new int[] {
            0, 0, 56, 6, 3
        });
        registerTile(tileId124, new int[] {
            1, 1, 27, 55, 1
        });
        registerTile(tileId125, new int[] {
            4, 5, 76, 26, 1, 0, 0, 84, 5, 2
        });
        registerTile(tileId126, new int[] {
            1, 33, 68, 16, 2
        });
        registerTile(tileId127, new int[] {
             0, 0, 12, 6, 1,
             37, 0, 15, 6, 1,
             6, 6, 6, 35, 1,
             37, 6, 6, 35, 1,
             20, 6, 7, 9, 4
        });
        registerTile(tileId128, new int[] {
             0, 0, 5, 28, 1,
             18, 0, 5, 28, 1,
             15, 10, 3, 9, 4
        }); 
    }
	
	/**
	 * Ids of 127 and above get anchor 1; all others keep the constructor's 10.
	 */
	public static Tile create(int id) {
		
		
		Tile tile = new Tile();
		
		tile.layer = id;
		
		if(id >= tileId127)
		{
			tile.anchor = 1;
		}
		
		return tile;
	}
	
    /**
     * Private, so tiles are built only through create.
     */
    private Tile()
    {
        super.setVisible(true);
        anchor = 10;
    }
    /**
     * Rectangles are half-open, so touching edges do not overlap: a box at x 0 with width 10 does
     * not meet one at x 10. With positive sizes the two separation tests cannot both hold, so XOR
     * acts as OR here.
     */
    public static boolean overlaps(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2)
    {
        if(x1 + width1 <= x2 ^ x1 >= x2 + width2) //(x1 + width1 - 1) < x2 OR  x1 > (x2 + width2 - 1)
        {
            return false;
        }
        if(y1 + height1 <= y2 ^ y1 >= y2 + height2)
        {
            return false;
        } else
        {
            return true;
        }
    }    
    /**
     * Walks the groups from last to first, so when boxes overlap the later-listed one is reported;
     * box offsets are added to the tile's pixel position. A false result leaves hitIndex
     * unchanged.
     */
    public boolean hitTest(int dstX, int dstY, int dstWidth, int dstHeight)
    {
        int tileObjects[] = tileData[layer - 100];
        for(int i = tileObjects.length; i > 0;)
        {
            i -= 5;
            int obstX = x + tileObjects[i];
            int obstY = y + tileObjects[i + 1];
            int obstWidth = tileObjects[i + 2];
            int obstHeight = tileObjects[i + 3];
            if(overlaps(dstX, dstY, dstWidth, dstHeight, obstX, obstY, obstWidth, obstHeight))
            {
                hitIndex = i;
                return true;
            }
        }

        return false;
    }    
    
    /**
     * Ids outside 100 to 128 fall outside the 29 slots and throw; registering an id again replaces
     * its boxes.
     */
    public static void registerTile(int tileId, int tileData[])
    {
        tileId -= 100;
        Tile.tileData[tileId] = tileData;
        tileFrameCounts[tileId] = new int[1];
        tileFrameCounts[tileId][0] = 1;
    }

    /**
     * Drops every cached image and asks the VM to collect; drawing afterwards needs loadImage
     * again.
     */
    public static void clearCache()
    {
        for(int i = tileImages.length; i > 0;)
        {
            tileImages[--i] = null;
        }

        System.gc();
    }

    public static void loadImage(int tileId)
    {
        tileId -= 100;
        if(tileImages[tileId] == null)
        {
            // The file name uses id - 100, so id 105 loads /res/ob5.png; a filled slot is reused
            // rather than reloaded.
            tileImages[tileId] = ImageFrames.fromImage((new StringBuffer()).append("/res/ob").append(tileId).append(".png").toString(), 0, 0);
        }
    }
    
    
    /**
     * Draws frames from last to first at the tile's position plus the screen offset. A frame whose
     * count n is above one is drawn n times, each copy one frame width further right. With
     * registerTile's single count of 1, this is one draw of frame 0.
     */
    protected void paint(Graphics graphics, int scrX, int scrY)
    {
        int scrX2 = 0;
        int frames[] = tileFrameCounts[layer - 100];
        int frameCount = frames.length;
        ImageFrames frameImages = tileImages[layer - 100];
        int frameRepeat = 0;
        int fi = frameCount;
        while(fi > 0)
        {
            // a frame with a count above one is drawn again side by side
            if(frameRepeat > 1)
            {
                frameRepeat--;
                scrX2 += frameImages.getFrameWidth();
                frameImages.draw(graphics, scrX2 + x, scrY + y);
                continue;
            }
            fi--;
            frameImages.frameIndex = fi;
            int repeatCount = frames[fi];
            if(repeatCount > 1)
            {
                frameRepeat = repeatCount;
                scrX2 = scrX;
            }
            frameImages.draw(graphics, scrX + x, scrY + y);
        }

    }

    /**
     * Pixel span from the first frame's offset to the right end of the last frame; with one frame
     * it equals that frame's width.
     */
    public int tileWidth()
    {
        ImageFrames frames = tileImages[layer - 100];
        int frameCounts[] = tileFrameCounts[layer - 100];
        int nFrames = frameCounts.length;
        return frames.offsetX[nFrames - 1] + frames.frames[nFrames - 1].getWidth() - frames.offsetX[0];
    }	
}
