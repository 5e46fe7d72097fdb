package platformer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Scrolls the credits up, then quits the game. running is 1 while scrolling, -1 once the last
 * line passes stopY, and 0 after a key or at the end.
 */
public class CreditsCanvas extends Canvas implements Runnable {
    public static final String[] credits = {
            "程序: ", "张三",
            " 设计: ", "李四",
            " 美工: ", "赵六",
            " 技术支持: ", "钱七",
            " 技术文档: ", "张三",
            " 测试: ", "周八",
            " 计划: ", "吴九",
            " 制作人: ", "李四",
            "       © Demo Games, 2003       ", 
            "版权所有"};

    static int running = 1, holdTime;
    static int canvasWidth, canvasHeight, centerX, stopY, scrollY;
    
    public CreditsCanvas() {
        // Initialise some constants
        canvasWidth = getWidth();
        // Example: a height of 208 gives canvasHeight 238 and stopY 91.
        canvasHeight = getHeight() + 30;
        centerX = canvasWidth / 2;
        stopY = (canvasHeight / 2 - 28);
        
        scrollY = 50;
        
        new Thread(this).start();
    }
    
    protected void paint(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
        
        int y = scrollY;
        graphics.setColor(0x000000);

        for (int i = 0, length = credits.length; i < length; i++) {
            // Draw the text
            y += 16;
            // 左空格增加行距
            for (int j = 0; credits[i].charAt(j) == ' '; j++) {
                // Each leading space adds 7 pixels of gap. A line needs a non-space char to end
                // this loop.
                y += 7;
            }
            if (y > -16 & y < canvasHeight) {
                graphics.drawString(credits[i], centerX, y, Graphics.TOP | Graphics.HCENTER);
            }

            // Finish scrolling when the last line reaches the middle of the screen
            if (i == length - 1 && y < stopY) {
                // Stop scrolling and hold the last frame a while
                running = -1;
                // Holds the final frame for 2 seconds.
                holdTime = 2000;
            }
        }
    }
    
    protected void keyPressed(int keyCode) {
        // Any key stops the scrolling
        running = 0;
    }
    
    public void run() {
        // A key press before the end leaves holdTime at 0, so the game quits at once.
        holdTime = 0;

        // Scroll the lines upwards
        while (running > 0) {
            // Scrolls 3 pixels every 100 ms.
            scrollY -= 3;
            
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(100);
            } catch (Exception ignore) {}
        }
        
        if (holdTime > 0) {
            try {
                Thread.sleep(holdTime);
            } catch (Exception ignore) {}
        }
        
        running = 0;
        MGolfMIDlet.quitGame();
    }
}
