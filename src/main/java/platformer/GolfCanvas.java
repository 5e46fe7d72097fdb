package platformer;

import app.animation.Animation;
import app.animation.BaseSprite;
import app.sprite.SplashCanvas;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen and loop for the golf holes. Most fields are static, and the game thread and the
 * LCDUI thread both read and write them.
 */
public class GolfCanvas extends FullCanvas implements Runnable {
    /** 
     * Constants
     */
    private static final int MAX_CHARGE = 20;

    // States of the Golf game
    public static final int STATE_MENU = 0;
    /**
     * Shot flow: CLUB_SELECT, then FIRE to AIMING (aim sweeps), a key to POWER (power bars), a
     * key to launch into SWING, then BALL_HIT, then BALL_FLYING until the ball stops. A negative
     * state marks a hidden canvas.
     */
    protected static final int STATE_PLAYING = 1;
    protected static final int STATE_CLUB_SELECT = 4;
    protected static final int STATE_AIMING = 5;
    protected static final int STATE_POWER = 6;
    protected static final int STATE_BALL_FLYING = 7;
    protected static final int STATE_SWING = 8;
    protected static final int STATE_BALL_HIT = 9;
    protected static final int STATE_SCROLLING = 10;
    protected static final int STATE_MESSAGE = 12;
    protected static final int STATE_MESSAGE_END = 13;
    protected static final int STATE_HOLE_DONE = 14;
    protected static final int STATE_RESUME = 15;

    protected static final int ANIM_STEP = 5;
    
    protected static final int MESSAGE_STEP = 6;
    
    protected static final int BALL_STEP = 7;
    protected static final int LANDING_STEP = 9;
    
    // Index of the last ball
    protected static final int LAST_BALL = 3;
    
    // Horizontal distance between the camera and the ball
    protected static final int CAMERA_OFFSET_X = 25;
    /**
     * Height of the playing area in pixels. The HUD is drawn below it, from y 110, for hudHeight
     * pixels.
     */
    protected static final int GAME_HEIGHT = 110;

    /**
     * Static Data 
     */
    
    // Data of the current hole
    protected static int[] levelData; 

    /**
     * Game state fields
     */
    protected static int screenWidth;
    protected static int hudHeight;
    
    /**
     * Camera position in level coordinates. Sprites are rendered at minus these values.
     */
    protected static int scrollX, scrollY;
    /**
     * Camera y that puts the ground line at the bottom of the playing area. The camera only rises
     * above it to follow a high ball.
     */
    protected static int baseScrollY;
    
    // Off-screen buffer for the playing area
    protected static Image backBuffer;
    protected static Graphics backGraphics;
    
    // Resources / game objects
    protected static Image coverImage = null; // 封面
    protected static Image bgImage;
    protected static Jumper ball;
    protected static Animation swingAnim;

    protected static SpriteList sprites = new SpriteList();

    // Ends the game thread
    protected static boolean quitRequested = false;
    
    /**
     * While set, the loop sleeps 102 ms even during flight.
     */
    protected static boolean inputLocked;
    
    // When set, the game loop does no updates
    protected static boolean suspended;
    /**
     * Value of suspended kept from hideNotify for showNotify.
     */
    protected static boolean savedSuspended;
    
    // Game loop thread
    protected static Thread gameThread;

    // State	
    public static int state = 0, savedState;
    /**
     * State applied once the current message has been shown. 0 means none.
     */
    protected static int pendingState;
    
    /**
     * Text for drawMessage. It must end with (char) 0, and '\n' splits lines.
     */
    protected static char[] messageBuffer = new char[40];
    /**
     * strokes holds the number of the next shot and starts at 1, so shots taken on a hole are
     * strokes - 1.
     */
    protected static int strokes, totalStrokes = 0, holeIndex = 0;
    protected static int spriteIndex;
    
    // Total par for the whole game
    protected static final int TOTAL_PAR;
    
    static {
        // Calculate the par score
        int par = 0;
        // Column 6 of each hole's data is its par. Tile.levelData must be filled when this class
        // is initialised.
        for (int i = 0; i < Tile.levelData.length; i ++) {
            par += Tile.levelData[i][6];
        }
        TOTAL_PAR = par;
    }
    
    /**
     * swingAngle runs 0 to 90 in steps of 10. shotPower is the bar count during a shot and the
     * scroll speed, in pixels per tick, during STATE_SCROLLING.
     */
    protected static int swingAngle, shotPower, messageDelay;
    protected static long timeStamp;
    
    // X position where the course ends
    protected static int goalX;

    public void initGame() {
        
        screenWidth = getWidth();
        hudHeight = 26;
        
        try {
            // Off-screen buffer for the playing area
            backBuffer = Image.createImage(screenWidth, GAME_HEIGHT);
            backGraphics = backBuffer.getGraphics();
            Tile.initTiles();

            bgImage = Image.createImage("/res/zmb.png");

        } catch (IOException e) {
            e.printStackTrace();
        }
        swingAnim = Animation.load("/res/at0.ani");
        
        ball = new Jumper("/res/bal.ani", sprites);
        ball.setVisible(true);
        ball.anchor = 5;
        sprites.addSprite(ball);
        
        // The canvas starts behind the menu, with the loop idle and input locked until a hole
        // starts.
        MGolfMIDlet.showMenu(MGolfMIDlet.MENU_CONTINUE);
        inputLocked = true;
        suspended = true;
        
        // Start the game thread once
        if (gameThread == null) {
            // The thread is static and started only once, so calling initGame again does not start
            // a second loop.
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    protected void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);

        // The menu (0) and hidden (negative) states take no keys.
        if (state <= 0) {
            return;
        }
        // 选杆时按 "*" 号键返回 menu
        if (state == STATE_CLUB_SELECT && keyCode == KEY_STAR) {
            // It leaves club selection for the menu without resetting the hole.
            suspended = true; 
            MGolfMIDlet.showMenu(MGolfMIDlet.MENU_CONTINUE);
            inputLocked = true;
            return;
        }
        
        switch (state) {
            case STATE_CLUB_SELECT:
                switch (gameAction) {
                    case LEFT:
                    case UP:
                        // Switch to the previous ball
                        int ballType = Jumper.ballType;
                        if (ballType == 0) {
                            ballType = LAST_BALL;
                        } else {
                            ballType--;
                        }
                        Jumper.setBallType(ballType);
                        break;
                    case RIGHT:
                    case DOWN:
                        // Switch to the next ball
                        ballType = Jumper.ballType;
                        ballType++;
                        // Wraps after LAST_BALL, since the balls are 0 to 3.
                        if (ballType >= 4) {
                            ballType = 0;
                        }
                        Jumper.setBallType(ballType);
                        break;
                    // FIRE starts the swing only if Jumper.consumeCharge accepts. Otherwise club
                    // selection stays.
                    case FIRE:
                        // Take the shot if the club can be used
                        if (Jumper.consumeCharge()) {
                            state = STATE_AIMING;
                            suspended = false;
                            savedSuspended = false;
                        }
                        break;
                }

                // Redraw the scene
                sprites.render(backGraphics, -scrollX, -scrollY);
                repaint();
                break;
            case STATE_AIMING:
                // The angle reached by the sweep in paint is kept, and the power bars restart from
                // zero.
                state = STATE_POWER;
                shotPower = 0;
                break;
            case STATE_POWER:
                // Launch the ball; the angle picks the direction, the bars the strength
                int[] speeds = {11, 67, 133, 194, 249, 297, 336, 365, 382, 388};
                // swingAngle is 0..90, so step is 0..9 and both indexes stay in range. The
                // multiplier shotPower + 1 is 1 to 7. Example: angle 30 and power 3 give x speed
                // 4*336 = 1344 and y speed -4*194 = -776.
                int step = swingAngle / 10;
                ball.launch((shotPower + 1) * speeds[speeds.length - 1 - step], -(shotPower + 1) * speeds[step]);
                swingAnim.reset();
                state = STATE_SWING;
                break;
            // Hole overview scroll. LEFT slows it, never below 0, and RIGHT speeds it up by 2.
            case STATE_SCROLLING:
                // Slow down
                if (gameAction == LEFT && shotPower > 0) {
                    shotPower--;
                    break;
                }
                // Speed up
                if (gameAction == RIGHT) {
                    shotPower += 2;
                    break;
                }
                // Any other key ends the overview and goes to the first shot.
                retryHole();

                // The level needs to be redrawn too
                drawScene();
                repaint();
                break;
            // On the last hole nextHole returns false and the intro is shown. A holeIndex already
            // past the end goes to the menu.
            case STATE_HOLE_DONE:
                // Handle next hole
                if (holeIndex >= Tile.levelData.length) {
                    // 通关
                    suspended = true;
                    MGolfMIDlet.showMenu(MGolfMIDlet.MENU_CONTINUE);
                    inputLocked = true;
                } else if (!nextHole()) {
                    // No hole left
                    suspended = true;
                    inputLocked = true;

                    MGolfMIDlet.showIntro();
                }
                break;
        }
    }
    
    private void lockInput() {
        suspended = true;
        inputLocked = true;
    }
    
    private void drawHud(Graphics graphics) {
        // 画状态区
        int y = GAME_HEIGHT;
        graphics.setColor(0xCCFFCC);
        graphics.fillRect(0, y, screenWidth, hudHeight);
        // Club bar at the bottom of the screen
        graphics.setColor(0x000000);
        drawStatusBar(graphics, y); // y = 110
        // 杆数区
        int mid = screenWidth >> 1;
        graphics.drawLine(mid - 11, y, mid - 11, y + hudHeight);
        graphics.drawString("杆数" + strokes, mid + (mid >> 1) - 3, y, Graphics.TOP | Graphics.HCENTER);
    }

    // 显示消息
    private int drawMessage(Graphics graphics, int boxX, int textX, int y) {
        int index = 0;
        int mode = 2;
        
        int pad = 7;
        // With mode 2 the box is 7 + 7 + 110*2/9 = 38 pixels high.
        int boxHeight = pad + pad + ( GAME_HEIGHT * mode / 9 );
        
        y++;
        int boxTop = y - pad;

        graphics.fillRect(boxX, boxTop, screenWidth - boxX - boxX, boxHeight);
        graphics.setColor(0x000000);
        graphics.drawRect(boxX, boxTop, screenWidth - boxX - boxX - 1, boxHeight);
                        
        // Returned so callers can draw below the box.
        int boxBottom = boxHeight + (boxTop + 1);
        int count;
        if (mode == 1) {
            count = messageBuffer.length - 1;
        } else {
            count = messageBuffer[++index];
        }
        int offset = textX - count * 5;

        int lineStart = 0;
        // Drawing stops at the first 0. Without one, the loop runs to the end of the 40-char
        // buffer.
        for (int j = 0; j < messageBuffer.length; j++) {
            // A line ends at a line break or at the terminator
            if (messageBuffer[j] == 0 || messageBuffer[j] == '\n') {
                if (messageBuffer[j] == '\n') {
                    // A line ended by '\n' is drawn 4 pixels higher, so such lines sit 13 pixels
                    // apart.
                    y -= 4; // Shift up a little before a line break
                }
                
                graphics.drawChars(messageBuffer, lineStart, j - lineStart, textX, y, Graphics.TOP | Graphics.HCENTER );
                y += 17;

                // Stop at the terminator
                if (messageBuffer[j] == 0) {
                    return boxBottom;
                }
                lineStart = j + 1;
            }
        }

        return boxBottom;
    }

    protected void paint(Graphics graphics) {
        switch (state) {
            case STATE_MENU:
                // Load the cover image
                if (coverImage == null) {
                    if (screenWidth == 0) {
                        screenWidth = getWidth();
                    }
                    
                    try {
                        coverImage = Image.createImage("/res/cov.png");
                    } catch (Exception e) {}
                }
                // 显示 cover
                graphics.drawImage(coverImage, screenWidth / 2, (GAME_HEIGHT - coverImage.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER );
                graphics.setColor(0x000000);
                graphics.drawString(MGolfMIDlet.strings[MGolfMIDlet.MENU_LOADING], screenWidth, 98, Graphics.TOP | Graphics.RIGHT);
                coverImage = null;
                break;
            case STATE_CLUB_SELECT:
                drawScene();
                graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawHud(graphics);
                swingAnim.seekFrame(1);
                swingAnim.draw(graphics, CAMERA_OFFSET_X - 4, ball.getY() - scrollY);
                break;
            case STATE_AIMING:
                int y = ball.getY() - scrollY;
                // Each repaint turns the aim by 10 degrees and wraps from 90 to 0. A key press in
                // keyPressed freezes the value.
                swingAngle += 10;
                if (swingAngle > 90) {
                    swingAngle = 0;
                }
                graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0);
                graphics.fillArc(CAMERA_OFFSET_X - 4, y - 9, 25, 25, swingAngle - 5, 10);

                swingAnim.draw(graphics, CAMERA_OFFSET_X - 4, y);
                break;
            case STATE_SWING:
                // No break below. SWING steps the swing animation, then draws the same aim and
                // bars as POWER.
                if (swingAnim.getFrameIndex() == 2) {
                    state = STATE_BALL_HIT;
                }
                swingAnim.advance(1);
            case STATE_POWER:
                // Draw the backgound
                graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

                // Draw the arc showing the direction of the stroke
                graphics.setColor(0x000000);

                y = ball.getY() - scrollY;
                graphics.fillArc(CAMERA_OFFSET_X - 4, y - 9, 25, 25, swingAngle, 14);

                // Draw shot power as a series of bars increasing in height
                if (state == STATE_POWER) {
                    // Bars grow from 0 to 6 and wrap, one step per repaint, until a key launches
                    // the shot.
                    shotPower++;
                    if (shotPower > 6) {
                        shotPower = 0;
                    }
                }
                
                for (int j = shotPower; j > 0; j--) {
                    // Bar j is 2 pixels wide and j pixels tall, spaced 3 pixels apart with bottoms
                    // aligned at y.
                    graphics.fillRect(CAMERA_OFFSET_X + 20 + j * 3, y - j, 2, j);
                }

                swingAnim.draw(graphics, CAMERA_OFFSET_X - 4, y);
                break;
            case STATE_BALL_FLYING:
                graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case STATE_BALL_HIT:
                graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                swingAnim.draw(graphics, CAMERA_OFFSET_X - 4, ball.getY() - scrollY);
                
                // Flight drawing starts only after the swing animation ends.
                if (swingAnim.isFinished()) {
                    state = STATE_BALL_FLYING;
                } else {
                    swingAnim.advance(1);
                }
                break;
            case STATE_SCROLLING:
                graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case STATE_MESSAGE:
                graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

                graphics.setColor(0xFAF06C);
                drawMessage(graphics, 8, screenWidth / 2, 36);
                break;
            case STATE_MESSAGE_END:
                drawHud(graphics);
                // The message ends here. The pending state takes over and is cleared to 0.
                state = pendingState;
                pendingState = 0;
                break;
            case STATE_HOLE_DONE:
                if (holeIndex >= Tile.levelData.length) {
                    // 通关
                    graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    drawHud(graphics);
                } else {
                    graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

                    // Draw the result box
                    graphics.setColor(0x1080F0);
                    y = drawMessage(graphics, 0, screenWidth / 2, 8) + 1;

                    // Draw the background here
                    graphics.setClip(0, 0, screenWidth, getHeight());
                    graphics.setColor(0x6CF0FA);
                    graphics.fillRect(0, y, screenWidth, 130);
                    graphics.setColor(0x000000);

                    // 第 N 洞
                    graphics.drawString("第" + (holeIndex + 1) + "洞", 1, 45, Graphics.TOP | Graphics.LEFT);

                    StringBuffer buffer = new StringBuffer(MGolfMIDlet.strings[MGolfMIDlet.MENU_PAR]).append(Tile.levelData[holeIndex][6]);
                    graphics.drawString(buffer.toString(), screenWidth - 6, 45, Graphics.TOP | Graphics.RIGHT );

                    buffer.delete(0, buffer.length());
                    // strokes was already advanced when the ball stopped, so strokes - 1 is the
                    // shot count.
                    buffer.append(MGolfMIDlet.strings[MGolfMIDlet.MENU_STROKES]).append(strokes - 1);
                    graphics.drawString(buffer.toString(), screenWidth / 2, 66, Graphics.TOP | Graphics.HCENTER);

                    buffer.delete(0, buffer.length());
                    buffer.append(MGolfMIDlet.strings[MGolfMIDlet.MENU_TOTAL_SCORE]);

                    int sum = 0;
                    // Par is summed over the holes played so far, this one included. Example: pars
                    // 3 and 4 with 9 shots show "+2". Under par shows Integer's own minus sign.
                    for (int h = 0; h <= holeIndex; h++) {
                        sum += Tile.levelData[h][6];
                    }

                    int diff = totalStrokes - sum;
                    if (diff > 0) buffer.append("+");
                    buffer.append(diff);
                    graphics.drawString(buffer.toString(), screenWidth / 2, 83, Graphics.TOP | Graphics.HCENTER);

                    graphics.drawString(MGolfMIDlet.strings[MGolfMIDlet.MENU_PRESS_ANY_KEY], screenWidth / 2, getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
                }
                break;
            case STATE_RESUME:
                graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

                drawHud(graphics);

                // Returns to the state saved by showNotify after one frame with the HUD.
                state = savedState;
                repaint();
                serviceRepaints();
                break;
        }
    }
    
    /**
     * Adds objects from spriteIndex on while their x is left of the camera's right edge. The
     * objects are triples (x, y, type) from index 9 and must be sorted by x, because loading stops
     * at the first one too far right.
     */
    private static synchronized void loadObjects() {
        // Iterate through all objects in the level that can be added as sprites and add if X within bounds of the screen
        int end = scrollX + screenWidth;
        while (spriteIndex < levelData.length && levelData[spriteIndex] < end) {
            BaseSprite sprite = Tile.create(levelData[spriteIndex + 2]);
            sprite.setPosition(levelData[spriteIndex], levelData[spriteIndex + 1]);

            sprites.addSprite(sprite);
            spriteIndex += 3;
        }
    }
    
    public void restartGame() {
        // Start the game
        holeIndex = -1;
        totalStrokes = 0;
        
        // Start the first hole
        nextHole();
    }
    
    /**
     * Returns false once holeIndex passes the last hole, changing nothing else.
     */
    public static boolean nextHole() {
        // Advance the level
        if (++holeIndex >= Tile.levelData.length) {
            // Last level completed
            return false;
        }
        
        MGolfMIDlet.saveScore(1);
        
        Tile.clearCache();
        
        inputLocked = false;
        levelData = Tile.levelData[holeIndex];
        // The first pass preloads images from the type field of every triple (indexes 11, 14,
        // ...). Then spriteIndex goes back to the first triple at 9.
        spriteIndex = 11;
        sprites.clear();
        while (spriteIndex < levelData.length) {
            Tile.loadImage(levelData[spriteIndex]);
            spriteIndex += 3;
        }
        spriteIndex = 9;
        // clear dropped the ball, so it is added again.
        sprites.addSprite(ball);
        
        strokes = 1;

        scrollX = 0;
        // Index 5 is the ground y. This puts the ground at the bottom of the 110-pixel area.
        scrollY = levelData[5] - GAME_HEIGHT;
        baseScrollY = scrollY;

        // The goal marker sits 70 pixels past the last object.
        goalX = levelData[levelData.length - 3] + 70;
        loadObjects();

        ball.reset(levelData[5] - 5, levelData, 12);

        suspended = false;
        savedSuspended = false;
        
        swingAnim.seekFrame(1);
        swingAngle = 0;
        // Also the overview scroll speed, 7 pixels per tick.
        shotPower = 7;
        
        state = STATE_MESSAGE;
        timeStamp = System.currentTimeMillis();
        messageDelay = 1000;
        messageBuffer[0] = '第';
        // One char each, so the hole number and par show as digits only from 0 to 9.
        messageBuffer[1] = (char) ('0' + (holeIndex + 1));
        messageBuffer[2] = '洞';
        messageBuffer[3] = '\n';
        int length = "标准杆".length();
        "标准杆".getChars( 0, length, messageBuffer, 4);

        messageBuffer[length + 4] = (char) ('0' + levelData[6]); // 标准杆数
        messageBuffer[length + 5] = (char) 0;
        // 状态转换 STATE_MESSAGE -> pendingState
        pendingState = STATE_SCROLLING; 
        
        drawScene();

        return true;
    }
    
    protected void hideNotify() {
        if (state > 0 && MGolfMIDlet.display.getCurrent() != MGolfMIDlet.menuList) {
            savedSuspended = suspended;
            suspended = true;
            // A negative state marks a pause. keyPressed ignores it, and showNotify restores the
            // sign.
            state = -state;
        }
    }
    
    protected void showNotify() {
        if (state < 0) {
            // Coming back from a pause shows the menu and keeps suspended set, so the loop stays
            // idle.
            MGolfMIDlet.showMenu(MGolfMIDlet.MENU_CONTINUE);
            state = -state;
            return;
        }
        
        if (state != 0) {
            // Otherwise play resumes through STATE_RESUME, which paints once and then restores
            // savedState.
            suspended = savedSuspended;
            savedState = state;
            state = STATE_RESUME;
        }
    }

    /**
     * Run method
     */
    public void run() {
        try {
            while (!quitRequested) {
                if (!suspended) {
                    gameTick();
                }
                // Pause between game ticks
                if (inputLocked || state != STATE_BALL_FLYING) {
                    // The loop ticks every 102 ms, but every 1 ms while the ball flies with input
                    // open, so flight is paced by the repaints.
                    SplashCanvas.sleep(102);
                } else {
                    // Play continuous logic and repaint cycles while the ball is flying
                    SplashCanvas.sleep(1);
                }
            }
            // Reset so a later thread can run after a quit.
            quitRequested = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void gameTick() {
        int update;

        if (state == STATE_BALL_FLYING || state == STATE_BALL_HIT) {
            // A non-zero result from ball.update ends the flight. -1 ends the hole, 1 leads to the
            // next shot, and 2 leads to a retry message.
            if ((update = ball.update()) != 0) {
                // Show a message
                state = STATE_MESSAGE;

                // The count stops at 99.
                if (strokes < 99) strokes++;
                swingAnim.seekFrame(1);

                switch (update) {
                    case -1:
                        // 进洞，过关
                        state = STATE_HOLE_DONE;
                        // strokes was advanced above, so this adds the shots taken on the hole.
                        totalStrokes += strokes - 1;

                        "过关".getChars( 0, 2, messageBuffer, 0);
                        messageBuffer[2] = (char) 0;
                        break;
                    case 1:
                        pendingState = STATE_CLUB_SELECT;
                        String text = Integer.toString(strokes);
                        int length = text.length();

                        messageBuffer[0] = '第';
                        text.getChars(0, length, messageBuffer, 1);
                        messageBuffer[1 + length] = '杆';
                        messageBuffer[2 + length] = (char) 0;
                        break;
                    case 2:
                        // The retry message is shown first, then the stroke message for another
                        // second, then club selection.
                        pendingState = STATE_MESSAGE;
                        "重打".getChars(0, 2, messageBuffer, 0);
                        messageBuffer[2] = (char) 0;
                        break;
                }
                timeStamp = System.currentTimeMillis();
                messageDelay = 1000;
            }
            
            // Always position the display to keep the ball on screen with a small margin around the edges
            scrollX = ball.getX() - CAMERA_OFFSET_X;

            // 设置 camera y
            int ballY = ball.getY() - 20;
            // The camera follows the ball only while it is above baseScrollY, and otherwise snaps
            // back. Example: baseScrollY 100 and ball y 90 give scrollY 70.
            if ((scrollY < baseScrollY || scrollY > ballY) && baseScrollY > ballY) {
                scrollY = ballY;
            } else {
                scrollY = baseScrollY;
            }
            
            loadObjects();
            drawScene();
        } else if (state == STATE_SCROLLING) {
            scrollX += shotPower;
            
            // Bring new level objects onto the screen
            loadObjects();
            
            // The overview ends once the goal marker is on screen.
            if (scrollX > goalX - screenWidth) {
                retryHole();
            }

            // The level needs to be redrawn too
            drawScene();
            
        } else if (pendingState != 0 && System.currentTimeMillis() - timeStamp > messageDelay) {
            // timeStamp is not reset, so the extra 1000 keeps the second message until 2000 ms
            // after the first began.
            if (pendingState == STATE_MESSAGE) {
                pendingState = STATE_CLUB_SELECT;
                String text = Integer.toString(strokes);
                int length = text.length();
                
                messageBuffer[0] = '第';
                text.getChars(0, length, messageBuffer, 1);
                messageBuffer[1 + length] = '杆';
                messageBuffer[2 + length] = (char) 0;
                messageDelay += 1000;
            } else {
                state = STATE_MESSAGE_END;
            }
        }
        
        // Switch to the LCDUI thread and update the display
        repaint();
        // Blocks until paint has run, so state changes made in paint are seen by the next tick.
        serviceRepaints();
    }
    
    private static synchronized void retryHole() {
        // -13 is 12 minus CAMERA_OFFSET_X, 12 being the value passed to ball.reset in nextHole.
        scrollX = -13;

        // Pending state is set to select the next club
        pendingState = STATE_CLUB_SELECT;

        // 恢复到 '第N杆'
        String text = Integer.toString(strokes);
        int length = text.length();

        messageBuffer[0] = '第';
        text.getChars(0, length, messageBuffer, 1);
        messageBuffer[1 + length] = '杆';
        messageBuffer[2 + length] = (char) 0;

        // Wait before selecting the next club
        state = STATE_MESSAGE;
        timeStamp = System.currentTimeMillis();
        messageDelay = 1000;
        // Drops all objects and reloads them from the first triple for the rewound camera.
        sprites.clear();
        sprites.addSprite(ball);

        spriteIndex = 9;
        loadObjects();
    }
    
    /**
     * Redraws the backdrop and sprites into backBuffer. COLORS holds three colours per hole for
     * five holes, so holeIndex must be 0 to 4.
     */
    private static void drawScene() {
        // Backdrop colours, three per hole
        int[] COLORS = {
                0x2173F7, 0x08A5F7, 0xF7FFA0,
                0x2173F7, 0x08A5F7, 0xFFB588,
                0x176B4A, 0xB5946B, 0xCAFA98,
                0xFFC6B5, 0xFF9C84, 0xFFE066,
                0x73CEDF, 0x42ADDF, 0xBCC9E8,
        };

        // Fill from the top down to the ground line
        int fill = levelData[5] - scrollY - 5 - 1;

        // With the camera at baseScrollY, fill is 110 - 6 = 104. The ground line is at row 104,
        // with bands at 105-106 and 107-109.
        backGraphics.setColor(COLORS[holeIndex * 3 + 2]);
        backGraphics.fillRect(0, 0, screenWidth, fill);
        
        if (fill < GAME_HEIGHT) {
            // The ground line is on screen
            backGraphics.setColor(0x000000);
            backGraphics.drawLine(0, fill, screenWidth, fill);
            fill++;

            backGraphics.setColor(COLORS[holeIndex * 3]);
            backGraphics.fillRect(0, fill, screenWidth, 2);
            fill += 2;

            backGraphics.setColor(COLORS[holeIndex * 3 + 1]);
            backGraphics.fillRect(0, fill, screenWidth, 3);
        } else {
            backGraphics.setColor(COLORS[holeIndex * 3 + 1]);
        }
        
        // Paint the scene - get it in view of the camera
        sprites.render(backGraphics, -scrollX, -scrollY);
        
        // Mark the end of the course
        int goalScreenX = goalX - scrollX;
        if (goalScreenX < screenWidth) {
            backGraphics.fillRect(goalScreenX, 0, 4, GAME_HEIGHT);
        }
    }

    /**
     * Draw the club bar along the bottom edge of the screen
     * 
     * @param graphics
     * @param y - position of the bar
     */
    public static void drawStatusBar(Graphics graphics, int y) {
        // Club icons
        int ballType = Jumper.ballType;
        for (int i = 0; i < 4; i++) {
            // Icons are 11 pixels apart, and the frame at ballType * 11 marks the current ball.
            graphics.drawImage(Jumper.image.frames[Jumper.frameFor(i)], i * 11, y + 3, Graphics.TOP | Graphics.LEFT );
        }

        // Value of the current club
        graphics.drawString(Integer.toString(Jumper.charges[ballType]), 46, y, Graphics.TOP | Graphics.LEFT );
        // Frame around the current club
        graphics.drawRect(ballType * 11, y + 3, 10, 11);
    }
}
