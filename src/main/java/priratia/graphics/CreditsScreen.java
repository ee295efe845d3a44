/*
 * Scrolls centred credit lines upward on a background thread and restarts them from the bottom
 * once all have left the top. The constructor registers for commands and starts the thread at
 * once. Any key or command stops the loop and returns to the main menu.
 */
package priratia.graphics;

import priratia.PriraTia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public class CreditsScreen extends BaseCanvas  implements Runnable, GameCommandListener  {
    private PriraTia game;
    private Thread scrollThread = null;
    private boolean running;
    private String[] lines;
    private int totalHeight;
    private int scrollY;
    private long nextFrameTime;
    private int frameDelayMs = 65;

    public CreditsScreen(PriraTia game, String[] lines) {
        this.game = game;
        this.lines = lines;
        setEventListener(this);
        addCommand(PriraTia.menuCommand);
        // Each line takes the font height plus 3 pixels, so 10 lines of a 12-pixel font span 150
        // pixels.
        totalHeight = (smallFont.getHeight()+3)*lines.length;
        scrollY = getHeight();
        scrollThread = new Thread(this);
        running = true;
        scrollThread.start();
    }

    public void run() {
        while (running) {
            waitForNextFrame();
            scrollY -= 2;
            // scrollY is the top of the first line. Below -totalHeight every line is off screen,
            // so the text restarts at the bottom edge.
            if (scrollY < -totalHeight)
                scrollY = getHeight();
            repaint();
        }
    }

    public void waitForNextFrame() {
        try {
            // Sleeps until the deadline set on the previous call, and at least 1 ms, so the work
            // done between frames counts toward the 65 ms period. The first call sleeps 1 ms
            // because nextFrameTime starts at 0.
            Thread.sleep(Math.max(1, nextFrameTime-System.currentTimeMillis()));
        } catch (InterruptedException e) {
        }
        nextFrameTime = System.currentTimeMillis()+frameDelayMs;
    }

    public void paint(Graphics g) {
        Graphics og = g;
        if (bufferImage != null)
            g = bufferImage.getGraphics();
        g.setColor(0xFF, 0xFF, 0xFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        drawLines(g);
        if (g != og)
            og.drawImage(bufferImage, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
    }

    public void drawLines(Graphics g) {
        for (int i = 0; i < lines.length; i++) {
            g.setColor(0, 0, 0);
            g.setFont(smallFont);
            g.drawString(lines[i], (getWidth()-smallFont.stringWidth(lines[i]))/2, scrollY+i*(smallFont.getHeight()+3), Graphics.TOP | Graphics.LEFT);
        }
    }

    public synchronized void onKeyPressed(int keyCode) {
        running = false;
        game.showMainMenu();
    }

    public void onCommand(Command c, BaseCanvas canvas) {
        onKeyPressed(Canvas.KEY_NUM5);
    }
}
