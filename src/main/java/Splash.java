/*
 * Shows a splash canvas as soon as it is constructed, then hands the display to the next screen
 * after three seconds or on any key or pointer press. When first shown it starts a timer and, if
 * no level store exists yet, a background thread that builds one. dismiss waits for that thread,
 * so the next screen appears only after store creation has returned.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public class Splash extends Canvas {
    /**
     * Milliseconds before the timer task dismisses the screen.
     */
    private final int delay_ttl = 3000;
    private Display display;
    private Displayable next;
    private int screen_x, screen_y;

    private TiledLayer bg;
    private Image symbol;
    private Image title;
    private Timer timer = new Timer();
    private Creator creator;

    public Splash(Display display, Displayable next) {
        this.display = display;
        this.next = next;

        // Get screen size
        screen_x = this.getWidth();
        screen_y = this.getHeight();

        // Load graphics
        try {
            symbol = Image.createImage("/symbol.png");
            title = Image.createImage("/title.png");
            // One extra column and row cover a partial tile at the edge: a 176 by 208 screen gives
            // 176/48+1 = 4 columns and 208/48+1 = 5 rows of 48-pixel tiles.
            bg = new TiledLayer((screen_x / 48) + 1,
                (screen_y / 48) + 1,
                Image.createImage("/bg.png"),48,48);
            bg.fillCells(0, 0, (screen_x / 48) + 1, (screen_y / 48) + 1, 1);
        }
        catch(IOException ioe) {
            ioe.printStackTrace();
        }

        // Display initial screen
        this.display.setCurrent(this);
    }

    /*==========Various events==========*/
    /**
        Dismiss screen.
     */
    protected void keyPressed(int keyCode) {
        dismiss();
    }

    /**
        Start countdown mechanism.
     */
    protected void showNotify() {
        // Runs CountDown on the timer's thread, so dismiss can be reached from there as well as
        // from input events.
        timer.schedule(new CountDown(this), delay_ttl);

        // Displayed for the first time?
        if (!LevelStore.hasLevelStore()) {
            creator = new Creator(this);
            creator.start();
        }
    }

    /**
        Next screen.
     */
    private void dismiss() {
        timer.cancel();
        if (creator != null) {
            try {
                // Blocks until the store-creation thread ends; clearing the field afterwards keeps
                // a second dismiss from joining again.
                creator.join();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            creator=null;
        }
        display.setCurrent(next);
    }

    /**
        Dismiss screen.
     */
    protected void pointerPressed(int x, int y) {
        dismiss();
    }

    protected void paint(Graphics g) {
        // Background
        this.bg.paint(g);

        // Draw logo window
        g.setColor(64,64,64);
        // The panel is inset 10 pixels at each side and 15 at the top and bottom, with rounded
        // corners of 15.
        g.fillRoundRect(10,15,screen_x - 20,screen_y - 30,15,15);
        g.setColor(192,192,192);
        g.drawRoundRect(10,15,screen_x - 20,screen_y - 30,15,15);

        // Draw logo box
        g.drawImage(symbol, (screen_x / 2) , (screen_y / 2),
            Graphics.VCENTER | Graphics.HCENTER);

        // Draw title
        g.drawImage(title, (screen_x / 2) , 20,
            Graphics.TOP | Graphics.HCENTER);

        // Draw copyright
        g.drawString("JEX 2005", (screen_x / 2) , screen_y - 15 ,
            Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
        Timer task to count down lifetime of splash.
     */
    private static class CountDown extends TimerTask {
        private final Splash splash;

        private CountDown(Splash splash) {
            this.splash = splash;
        }

        public void run() {
            this.splash.dismiss();
        }
    }

    /**
        Creates database while we show the splash screen.
     */
    private static class Creator extends Thread {
        private final Splash splash;

        private Creator(Splash splash) {
            this.splash = splash;
        }

        public void run() {
            // Runs on its own thread so the splash keeps painting while the store is built.
            LevelStore.createStore();
        }
    }
}
