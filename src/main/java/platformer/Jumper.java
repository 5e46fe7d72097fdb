/*
 * Simulates one launched ball as a sprite. launch picks a flight mode from the current ball type.
 * update runs once per frame: it advances the position, resolves contacts with tiles picked from
 * the shared sprite list or with the ground line, and its return value reports when the ball
 * rests, is sent back, or reaches a steering target. All motion state is static, so every instance
 * shares one ball. The constructor must run before setBallType, reset or launch, because they use
 * the image it loads. Positions and speeds are in 1/256-pixel units and become pixels only for
 * drawing, picking and getX/getY.
 */
package platformer;

import app.animation.BaseSprite;
import app.animation.ImageFrames;
import app.ranking.RandomUtils;
import javax.microedition.lcdui.Graphics;

public class Jumper extends BaseSprite {
	
    /**
     * The same small numbers serve as update states, ball types and surface types. As states, 0 is
     * at rest (update does nothing), 1 free flight with gravity, 2 moving only horizontally along
     * a surface, 3 steering toward savedX/savedY, 4 ball 2's wandering flight and 5 ball 3's
     * rising start.
     */
    protected static final int mode0 = 0;
    protected static final int mode1 = 1;
    protected static final int mode2 = 2;
    protected static final int mode3 = 3;
    protected static final int mode4 = 4;
    protected static final int mode5 = 5;	
	
    /**
     * Added to velocityY on each mode 5 update; 80 units is 80/256, about 0.31 pixel per update.
     */
    private static final int gravity = 80;
    
    /**
     * Only the width (index 2) and height (index 3), 10 by 10 pixels, are read; they size every
     * collision box.
     */
    protected static final int bodySize[] = {
        0, 0, 10, 10
    };    
   
    /**
     * Lowest allowed top edge of the body, in fixed point; reset derives it from the ground line
     * minus the body height.
     */
    protected static int groundY;
    
    /**
     * Shared sprite list that update queries with pickSprite for a tile under a box given in
     * pixels.
     */
    protected static SpriteList level;

    
	/**
	 * Index into charges, so it must stay below 5.
	 */
	public static int ballType;
    public static int charges[] = new int[5];	
	
    // positions and velocities are fixed point with 8 fractional bits
    private static int velocityX;
    private static int velocityY;
    private static int savedX;//reference to launch point
    private static int savedY;
    
    /**
     * Current mode of update, one of mode0 to mode5; reset sets 0, launch sets 1, 4 or 5.
     */
    private static int state;


    /**
     * Set by launch: in mode 4 it ends the flight, for ball 3 it times the speed boost.
     */
    private static int counter;
    
    
    /**
     * Pixels by which mode 4 widens its collision boxes; launch clears it and update raises it to
     * 5.
     */
    private static int margin;    
    /**
     * Shared by all instances, so constructing another Jumper replaces the image every instance
     * draws.
     */
    public static ImageFrames image;
	
    /**
     * Stores the loaded image and the sprite list in static fields, which the static methods then
     * use.
     */
    public Jumper(String imageFile, SpriteList spriteLayer)
    {
        image = ImageFrames.load(imageFile);
        level = spriteLayer;
    }
    

   // consume a charge, signals false if you have none
    public static boolean consumeCharge()
    {
        // Ball 0 never uses up a charge.
        if(ballType == 0)
        {
            return true;
        }
        if(charges[ballType] <= 0)
        {
            return false;
        } else
        {
            charges[ballType]--;
            return true;
        }
    }

    public static void setBallType(int ballType)
    {
        Jumper.ballType = ballType;
        image.setFrame(frameFor(Jumper.ballType));
    }
    
    protected void paint(Graphics graphics, int x, int y)
    {
        // The offsets are screen pixels; the fixed-point position is shifted with sign, so
        // negative positions round down.
        image.draw(graphics, x + (super.x >> 8), y + (super.y >> 8));
    }    

    public void reset(int groundY, int charges[], int posX)
    {
        // Subtraction binds tighter than the shift, so this is (groundY - 10) << 8, the body's top
        // when it sits on the ground; ground 200 gives 190 << 8 = 48640.
        Jumper.groundY = groundY - bodySize[3] << 8;
        // The start height uses the image frame height rather than bodySize, so the sprite's
        // bottom edge sits on the ground line.
        setPosition(posX, groundY - image.getFrameHeight());
        // Copies exactly as many entries as Jumper.charges holds (5), from the end down, so the
        // given array needs at least that many.
        for(int i = Jumper.charges.length; i > 0;)
        {
            i--;
            Jumper.charges[i] = charges[i];
        }

        // Every reset leaves the ball at rest as ball 0 showing frame 0.
        state = 0;
        ballType = 0;
        image.frameIndex = 0;
        velocityY = 0;
        velocityX = 0;
    }

    public void setPosition(int posX, int posY)
    {
        // Pixels in, fixed point stored: 12 becomes 3072.
        super.x = posX << 8;
        super.y = posY << 8;
    }

    /**
     * Aims the body's horizontal center at the pixel point; bodySize[2] << 7 is half the width in
     * fixed point. The velocity covers a quarter of the offset per update, so mode 3 needs about
     * four updates; a target 40 pixels below gives 10 pixels per update. savedX and savedY are
     * overwritten, so a later type 4 contact returns the body here, not to the launch point.
     */
    private void steerTo(int targetX, int targetY)
    {
        savedX = (targetX << 8) - (bodySize[2] << 7);
        savedY = targetY << 8;
        velocityX = savedX - super.x >> 2;
        velocityY = savedY - super.y >> 2;
        state = mode3;
    }    
    
    /**
     * Returns 0 while moving, 1 on coming to rest, 2 after a type 4 surface restored the launch
     * point, and -1 when mode 3 reaches savedY. pixelX and pixelY hold the next position in
     * pixels.
     * Only modes 1 and 5 reach the shared collision code below.
     */
    public int update()
    {
        // Records a tile or ground contact in the shared collision code for the ball 3 check near
        // the end.
        boolean collideFlag = false;
        // Candidate position after one step at the current velocity; each mode decides whether to
        // accept it.
        int posX = x + velocityX;
        int posY = y + velocityY;
        int pixelX = posX >> 8;
        int pixelY = posY >> 8;
        Tile tile = null;
        switch(state)
        {
        // Flight goes straight to the shared collision code.
        case mode1:
        	break;
        case mode2:
        {
        	int surface;
            // Checks the body box at the candidate position; when nothing is hit, surface stays 1,
            // which is also the ground's friction.
            tile = level.pickSprite(pixelX, pixelY, bodySize[2], bodySize[3]);
            surface = 1;
            if(tile != null)
            {
                // Tile ids start at 100, so layer minus 100 indexes tileData, and hitIndex points
                // at the five-value box last matched; offset 4 is its surface type.
                int objData[] = Tile.tileData[tile.layer - 100];
                surface  = objData[tile.hitIndex + 4];
                switch(surface)
                {
                // Surface 4 puts the ball back at savedX/savedY as ball 0 and reports 2.
                case mode4:
                    x = savedX;
                    y = savedY;
                    ballType = mode0;
                    image.frameIndex = mode0;
                    return 2;
                case mode5:
                    // Surface 5 here steers to the middle of the box's bottom edge (x + width/2, y
                    // + height), while the shared code below aims at its top edge.
                    steerTo(objData[tile.hitIndex] + tile.getX() + (objData[tile.hitIndex + 2] >> 1), objData[tile.hitIndex + 1] + tile.getY() + objData[tile.hitIndex + 3]);
                    return 0;    
                default:
                    // Any other surface reverses the horizontal speed before friction is applied.
                    velocityX = -velocityX;
                    break;
                }
                applyFriction(objData[tile.hitIndex + 4]);
                
            } 
            else if(posY < groundY)
            {
                // Above the ground and touching no tile, the code probes under the leading part of
                // the body. Moving right, the probe is 4 pixels wide, starting 4 pixels in. Moving
                // left, it is 6 pixels wide, starting at the left edge.
                int offsetX = (bodySize[2] >> 1) - 1;
                int pushBack = 102;
                int push;
                int collideX;
                if(velocityX > 0)
                {
                    collideX = pixelX + offsetX;
                    push = pushBack;
                } else
                {
                    collideX = pixelX;
                    offsetX = bodySize[2] - offsetX;
                    push = -pushBack;
                }
                // push and pushBack now hold 102 with opposite signs.
                pushBack = -push;
                // The probe starts one pixel lower, so it finds what the body stands on.
                tile = level.pickSprite(collideX, pixelY + 1, offsetX, bodySize[3]);
                if(tile == null)
                {
                    // In both directions this XOR is true only for -102 <= velocityX < 102. A slow
                    // ball gets a 102 nudge toward its travel direction (left when velocityX is 0)
                    // as it drops off an edge into mode 1.
                    if(velocityX < push ^ velocityX < pushBack)
                    {
                        velocityX += push;
                    }
                    state = mode1;
                    return 0;
                }
                int objData[] = Tile.tileData[tile.layer - 100];
                surface  = objData[tile.hitIndex + 4];
            }
            // Motion continues while velocityX exceeds 50 in magnitude (about 0.2 pixel per
            // update); otherwise the ball stops, reverts to ball 0, and update returns 1.
            if(velocityX > 50 || velocityX < -50)
            {
                switch(surface)
                {
                default:
                    break;

                case mode1:
                    // Per update, surface 1 keeps 15/16 of the speed, surface 2 keeps 31/32 and
                    // surface 3 keeps 3/4; 320 becomes 300, 310 or 240.
                    velocityX = (velocityX * 15) >> 4;
                    break;

                case mode2:
                    velocityX = velocityX * 31 / 32;
                    break;

                case mode3:
                    velocityX = (velocityX * 3) >> 2;
                    break;

                // Reached only through the support probe, since a direct hit on surface 4 has
                // already returned.
                case mode4:
                    x = savedX;
                    y = savedY;
                    return 2;
                }
                // y does not change in this mode.
                x += velocityX;
            } else
            {
                state = mode0;
                ballType = mode0;
                image.frameIndex = mode0;
                return 1;
            }
            return 0;
        }
            
        case mode3:
            x += velocityX;
            y += velocityY;
            // Steering does no collision checks; -1 tells the caller the target height has been
            // reached.
            return (y >= savedY ? -1 : 0);


        case mode4:
        {
        	// Mode 1 resumes on the update where the decrement reaches exactly zero; the rest of
        	// this update still runs the mode 4 code.
        	if(--counter == 0)
            {
                state = mode1;
                image.frameIndex = frameFor(mode0);
            }
            boolean collide = false;//true on collision
            // With margin still 0, only real overlap counts, so tiles near the launch point are
            // not hits until the ball has cleared them by 5 pixels.
            int area = margin;
            int testX = pixelX - area;
            int testY = pixelY - area;
            // The widened box at the candidate position is hit; the next tests split the move into
            // its x and y parts to find which one collides.
            if(level.pickSprite(testX, testY, bodySize[2] + area + area, bodySize[3] + area + area) != null)
            {
                collide = true;
                // Next x with the current y still hits, so x is held. A vertical speed under 110
                // in magnitude is multiplied by 8, e.g. 100 becomes 800.
                if(level.pickSprite(testX, (y >> 8) - area, bodySize[2] + area + area, bodySize[3] + area + area) != null)
                {
                    if(velocityY > -110 && velocityY < 110)
                    {
                        velocityY <<= 3;
                    }
                    int testX2 = (x >> 8) - area;
                    posX = x;
                    // Current x with next y also hits, so vertical speed reverses and the move is
                    // retested. If still blocked, velocityX is halved, 340 is added downward, and
                    // the body does not move this update.
                    if(level.pickSprite(testX2, testY, bodySize[2] + area + area, bodySize[3] + area + area) != null)
                    {
                        velocityY = -velocityY;
                        posY = y + velocityY;
                        testY = (posY >> 8) - area;
                        if(level.pickSprite(testX2, testY, bodySize[2] + area + area, bodySize[3] + area + area) != null)
                        {
                            velocityX -= velocityX >> 1;
                            velocityY += 340;
                            return 0;
                        }
                    }
                } else
                {
                	// Only the y step collides, so y is held while x moves.
                	posY = y;
                }
            } else
            if(margin == 0)
            {
                // After a hit-free test with margin 0, margin becomes 5 once a box 5 pixels larger
                // on every side is also clear; it stays 5 until the next launch.
                if(level.pickSprite(testX - 5, testY - 5, bodySize[2] + 10, bodySize[3] + 10) == null)
                {
                    margin = 5;
                }
            }
            if(!collide)//not collided
            {
                // Without a hit the speeds wander: nextInt may be negative and % keeps the sign,
                // so each step adds -59 to 59.
                velocityY += RandomUtils.random.nextInt() % 60;
                velocityX += RandomUtils.random.nextInt() % 60;
                // A ball slowed below 50, or moving left, is set to 400 to the right.
                if(velocityX < 50)
                {
                    velocityX = 400;
                }
                // With the box top above -20 pixels and still rising faster than 60, the climb
                // turns into a fall at half speed, e.g. -200 becomes 100.
                if(testY < -20 && velocityY < -60)
                {
                    velocityY = -velocityY >> 1;
                }
            }
            // Below the ground line the vertical speed flips and y is not advanced.
            if(posY > groundY)
            {
            	velocityY = -velocityY;
            } else
            {
                y = posY;
            }
            x = posX;
            return 0;
        }

        case mode5:
            // Ball 3 starts strongly upward and gravity slows it; while it still rises faster than
            // 100, the body only moves and checks for a tile.
            velocityY += gravity;
            if(velocityY < -100)
            {
                tile = level.pickSprite(pixelX, pixelY, bodySize[2], bodySize[3]);                
                if(tile != null)
                {
                    // A tile hit during the rise ends the special flight: the ball becomes ball 0
                    // with almost no upward speed, and the shared code resolves the contact.
                    state = mode1;
                    image.frameIndex = mode0;
                    velocityY = -1;
                    ballType = mode0;
                } else
                {  
                    x = posX;
                    y = posY;
                    return 0;
                }
            } else
            {
                // Once the rise slows, the ball switches to flight with a rightward push of 800
                // (about 3 pixels per update) and the next image frame.
                state = mode1;
                velocityX += 800;
                image.frameIndex++;
            }
            break;

        default:
            return 0;
        }
        
        // Shared contact handling. testOffsetX/Y are the step from the candidate back to the
        // current position in pixels, the negated direction of travel used to choose which face of
        // the box was met.
        int collideX = pixelX;
        int collideY = pixelY;
        int testOffsetX = (x >> 8) - collideX;
        int testOffsetY = (y >> 8) - collideY;
        tile = level.pickSprite(collideX, collideY, bodySize[2], bodySize[3]);
        

        if(tile != null)
        {
            collideFlag = true;
            int objData[] = Tile.tileData[tile.layer - 100];
            int surface = objData[tile.hitIndex + 4];
            switch(surface)
            {
            case 4:
                x = savedX;
                y = savedY;
                ballType = 0;
                image.frameIndex = 0;
                return 2;

            case 5:
                // Here surface 5 aims at the top center of the box: a box at offset 6,16 and width
                // 8 on a tile at 100,50 gives the point 110,66.
                steerTo(objData[tile.hitIndex] + tile.getX() + (objData[tile.hitIndex + 2] >> 1), objData[tile.hitIndex + 1] + tile.getY());
                return 0;
            }
            // Hit box edges in world pixels; leftX1 is the x where the body's right side meets the
            // box's left side.
            int hitX1 = objData[tile.hitIndex] + tile.getX();
            int hitX2 = hitX1 + objData[tile.hitIndex + 2];
            int hitY1 = objData[tile.hitIndex + 1] + tile.getY();
            int hitY2 = hitY1 + objData[tile.hitIndex + 3];
            int leftX1 = hitX1 - bodySize[2];
            int rightX2 = hitX2;
            int hitX;
            int hitY;
            // 0x7fffffff (Integer.MAX_VALUE) marks the axis with no contact. Without vertical
            // motion only a side contact is possible, on the face the ball moves toward.
            if(velocityY == 0)
            {
                hitY = 0x7fffffff;
                hitX = velocityX > 0 ? hitX1 - bodySize[2] : hitX2;
            } else
            {
                // Candidate resting y on the face met vertically. The products compare slopes by
                // cross-multiplying, weighing the vertical distance by the horizontal step against
                // each side distance weighed by the vertical step, so no division is needed.
                hitY = velocityY > 0 ? hitY1 - bodySize[3] : hitY2;
                int nearY = (hitY - collideY) * testOffsetX;
                int nearLeft = (leftX1 - collideX) * testOffsetY;
                int nearRight = (rightX2 - collideX) * testOffsetY;
                if(!(nearY > nearLeft ^ nearY > nearRight) && nearY != nearLeft && nearY != nearRight)
                {
                    // the vertical contact misses the tile's span, try a side contact
                    hitY = hitY1 - bodySize[3];
                    int bottomY = hitY2;
                    if(velocityX == 0)
                    {
                        hitX = 0x7fffffff;
                        hitY = velocityY > 0 ? hitY1 - bodySize[3] : hitY2;
                    } else
                    {
                        hitX = velocityX > 0 ? hitX1 - bodySize[2] : hitX2;
                        int nearX = (hitX - collideX) * testOffsetY;
                        int nearUp = (hitY - collideY) * testOffsetX;
                        int nearDown = (bottomY - collideY) * testOffsetX;
                        // If the side path falls within the box's vertical span, the side contact
                        // wins; otherwise the body is placed on the top face.
                        if(nearX > nearUp ^ nearX > nearDown || nearX == nearUp || nearX == nearDown)
                        {
                            hitY = 0x7fffffff;
                        }
                    }
                } else
                {
                    // The vertical contact lies within the box's span, so there is no side
                    // contact.
                    hitX = 0x7fffffff;
                }
            }
            if(hitY == 0x7fffffff)
            {
                // Side contact: the body is mirrored about the contact x and its horizontal speed
                // reversed; contact 50 with candidate 53 gives 47.
                x = (2 * hitX - collideX << 8);
                velocityX = -velocityX;
            } else
            {
                // Vertical contact snaps the body to the face.
                y = hitY << 8;
                // Half the body width plus one, 6 pixels, so the two halves tested below share 2
                // pixels.
                int testWidthHit = (bodySize[2] >> 1) + 1;
                // If the left part misses the box, only the right part rests on it, so the ball
                // rolls off to the left with a small hop; velocityX 200 becomes -100.
                if(!Tile.overlaps(collideX, collideY, testWidthHit, bodySize[3], hitX1, hitY1, objData[tile.hitIndex + 2], objData[tile.hitIndex + 3]))
                {
                    if(velocityX > 0)
                    {
                        velocityX = -(velocityX >> 2) - 50;
                    } else
                    {
                        velocityX -= 50;
                    }
                    velocityY -= 156;
                } else
                if(!Tile.overlaps((collideX + bodySize[2]) - testWidthHit, collideY, testWidthHit, bodySize[3], hitX1, hitY1, objData[tile.hitIndex + 2], objData[tile.hitIndex + 3]))
                {
                    if(velocityX < 0)
                    {
                        velocityX = -(velocityX >> 2) + 50;
                    } else
                    {
                        velocityX += 50;
                    }
                    velocityY -= 156;
                } else
                if(ballType == mode1 && velocityY > 0)
                {
                    state = mode2;
                    velocityY = 0;
                    velocityX >>= 4;
                    return 0;
                }
                // After reversal, an upward bounce loses 80, and one weaker than 400 ends bouncing
                // in mode 2. Falling at 300 gives -220 and stops; 600 gives -520 and keeps
                // bouncing.
                velocityY = -velocityY;
                if(velocityY <= 0)
                {
                    velocityY += 80;
                    if(velocityY > -400)
                    {
                        velocityY = 0;
                        state = 2;
                    }
                }
            }
            // Scales both speeds by the friction of the box's surface type.
            applyFriction(objData[tile.hitIndex + 4]);
        } else
        if(posY > groundY)
        {
            collideFlag = true;
            // Ball 1 stops dead on the ground and update returns 1.
            if(ballType == mode1)
            {
                state = mode0;
                ballType = mode0;
                image.frameIndex = mode0;
                y = groundY;
                return 1;
            }
            posY = groundY;
            velocityY = -velocityY;
            if(velocityY <= 0)
            {
                velocityY += 80;
                if(velocityY > -400)
                {
                    velocityY = 0;
                    state = 2;
                }
            }
            applyFriction(mode1);
            x = posX;
            y = posY;
        } else
        {
            x = posX;
            y = posY;
        }
        if(state == mode1)
        {
            // Ball 3 flies without gravity while counter is non-negative; reaching zero advances
            // the frame and doubles velocityX, and any contact returns to ball 0.
            if(ballType != mode3)
            {
                // Gravity applies only while velocityY is below 1536 (6 pixels per update), which
                // caps falling speed near that value.
                if(velocityY < 1536)
                {
                    velocityY += 80;
                }
            } else
            if(collideFlag)
            {
                ballType = mode0;
                image.frameIndex = mode0;
            } else
            if(counter >= 0)
            {
                counter--;
                if(counter == 0)
                {
                    image.frameIndex++;
                    velocityX <<= 1;
                }
            } else
            {
                velocityY += 80;
            }
        }
        // Each update reaching this point loses 1/64 of each speed; 640 becomes 630.
        velocityX = velocityX * 63 >> 6;
        velocityY = velocityY * 63 >> 6;
        return 0;
    }    
    
    public static int frameFor(int ballType)
    {
        // Balls 0 to 3 map to themselves, 4 and above to frame 6.
        return ballType >= 4 ? 6 : ballType;
    }        

    /**
     * Records the launch point for type 4 surfaces, then sets velocity by ball type: ball 2 gets
     * the wandering flight of mode 4 for counter updates, ball 3 the rising start of mode 5, and
     * any other type flies with the given speeds. Ball 2 with speeds 900 and -300 gives counter
     * 30, velocityY -279 and velocityX 556.
     */
    public void launch(int speedX, int speedY)
    {
        savedX = x;
        savedY = y;
        state = mode1;
        image.setFrame(frameFor(ballType));
        switch(ballType)
        {
        case mode2:
            counter = (speedX * 2 - speedY * 3) / 90;
            if(ballType == mode2)
            {
                state = mode4;
                margin = 0;
                velocityY = -260 + (speedY >> 4);
                velocityX = 500 + (speedX >> 4);
            }
            break;

        case mode3:
            // Speeds 600 and -200 give counter 24, velocityY -900 and velocityX 300.
            counter = (speedX * 4 - speedY) / 105;
            velocityY = (speedY >> 1) - 800;
            velocityX = speedX >> 1;
            state = mode5;
            break;

        default:
            velocityX = speedX;
            velocityY = speedY;
            break;
        }
    }

    public int getX()
    {
        // Pixel position; the signed shift rounds negative values down.
        return x >> 8;
    }

    public int getY()
    {
        return y >> 8;
    }
    
    
    /**
     * Each four-entry row holds a multiplier and a shift for velocityX, then the same for
     * velocityY. Surface types 1 to 3 pick rows 0 to 2, and any other value falls back to row 0.
     * Type 1 keeps 11/16 of x and 21/32 of y, so 320 becomes 220 and 210.
     */
    private void applyFriction(int surface)
    {
        int table[] = {
            11, 4, 21, 5, 63, 6, 3, 4, 18, 5,
            27, 5
        };
        if(--surface < 0 || surface >= table.length / 4)
        {
            surface = 0;
        }
        // Small speeds are zeroed outright, because shifting with sign alone would leave a
        // negative speed stuck at -1.
        if(velocityX < 10 && velocityX > -10)
        {
            velocityX = 0;
        } else
        {
            velocityX = velocityX * table[surface * 4] >> table[surface * 4 + 1];
        }
        if(velocityY < 10 && velocityY > -10)
        {
            velocityY = 0;
        } else
        {
            velocityY = velocityY * table[surface * 4 + 2] >> table[surface * 4 + 3];
        }
    }    
    
	
}
