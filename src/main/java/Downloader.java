import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Splash canvas that fetches puzzle levels on a background thread, shows progress text and returns
 * to the next screen on any key, any tap or five seconds after the download ends.
 */
public class Downloader extends Canvas {
    private Display display;
    private Displayable next;
    private Creator creator;

    private Image symbol;
    private Image title;
    private TiledLayer bg;

    private int screen_x;
    private int screen_y;

    private final int delay_ttl = 5000;

    private String message;
    private Timer timer = new Timer();

    public Downloader(final Display display, final Displayable next, int skill) {
        super();

        this.display = display;
        this.next = next;

        screen_x = getWidth();
        screen_y = getHeight();

        try {
            symbol = Image.createImage("/symbol.png");
            title = Image.createImage("/title.png");
            // One extra column and row of 48-pixel tiles so the background still covers the screen
            // when its size is not a multiple of 48, e.g. a 240 wide screen gets 6 columns.
            bg =
                    new TiledLayer(screen_x / 48 + 1, screen_y / 48 + 1, Image
                            .createImage("/bg.png"), 48, 48);
            bg.fillCells(0, 0, screen_x / 48 + 1, screen_y / 48 + 1, 1);

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        String url = Settings.getSetting("download_url",
                "http://levels.example/game_sudoku_levels.php");

        // The canvas is shown before the download thread starts, so the first progress messages
        // have a screen to repaint.
        display.setCurrent(this);
        message = "Connecting ...";
        creator = new Creator(this, url, skill);
        creator.start();
    }

    @Override
    protected void keyPressed(int keyCode) {
        dismiss();
    }

    /**
     * Called from the download thread; repaint only queues a redraw, so the text is painted later
     * on the UI thread.
     */
    protected void setMessage(String msg) {
        message = msg;
        repaint();
    }

    @Override
    protected void showNotify() {
    }

    /**
     * Stops the pending countdown, waits for the download to finish so no level is cut off
     * halfway, then leaves; a key pressed mid-download blocks here until the thread ends.
     */
    private void dismiss() {
        timer.cancel();
        if (creator != null) {
            try {
                creator.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
            creator = null;
        }

        display.setCurrent(next);
    }

    @Override
    protected void pointerPressed(int x, int y) {
        dismiss();
    }

    @Override
    protected void paint(Graphics g) {
        bg.paint(g);

        g.setColor(64, 64, 64);
        g.fillRoundRect(10, 15, screen_x - 20, screen_y - 30, 15, 15);

        g.setColor(192, 192, 192);
        g.drawRoundRect(10, 15, screen_x - 20, screen_y - 30, 15, 15);

        g.drawImage(symbol, screen_x / 2, screen_y / 2, Graphics.HCENTER
                | Graphics.VCENTER);

        g.drawImage(title, screen_x / 2, 20, Graphics.HCENTER | Graphics.TOP);

        g.drawString(message, screen_x / 2, screen_y - 15, Graphics.HCENTER
                | Graphics.BOTTOM);
    }

    /**
     * Timer task that closes the screen once the post-download delay has passed.
     */
    private static class CountDown extends TimerTask {
        private final Downloader downloader;

        private CountDown(Downloader downloader) {
            this.downloader = downloader;
        }

        @Override
        public void run() {
            downloader.dismiss();
        }

    }

    /**
     * Thread that downloads the level list for one skill and records how far the server has been
     * read.
     */
    private static class Creator extends Thread {
        private final Downloader downloader;

        private String url;
        private int skill;
        private int next_id;

        public Creator(final Downloader downloader, String url, int skill) {
            this.downloader = downloader;

            // The stored next id per skill makes each request continue after the levels already
            // fetched; the first request sends 0.
            String nidsetting = Settings.getSetting("download_next_" + skill, "0");
            this.url = url + "?skill=" + skill + "&nextid=" + nidsetting; //$NON-NLS-1$//$NON-NLS-2$

            next_id = Integer.parseInt(nidsetting);

            this.skill = skill;
        }

        @Override
        public void run() {
            HttpConnection c = null;
            InputStream is = null;

            try {
                c = (HttpConnection) Connector.open(this.url, Connector.READ);
                is = c.openInputStream();

                // The body stream is opened before the status is checked, so the request has
                // already been sent when the code is read.
                int rc = c.getResponseCode();
                if (rc != HttpConnection.HTTP_OK) {
                    downloader.setMessage("Server error... " + rc); //$NON-NLS-1$
                } else {
                    downloader.setMessage("Downloading ..."); //$NON-NLS-1$

                    int ch;
                    StringBuffer string = new StringBuffer();

                    int x = 0;
                    // Each line ending in a line feed becomes one level; a last line with no
                    // trailing line feed is dropped and not counted.
                    while ((ch = is.read()) != -1) {
                        if (ch == 0x0a) {
                            x++;
                            GameLoader.createLevel(string.toString().trim());
                            string = new StringBuffer();
                        } else
                            string.append((char) ch);
                    }

                    // save downloaded levels count
                    next_id = next_id + x;
                    // The next id moves on by the number of lines read, e.g. stored 20 plus 5
                    // lines saves 25.
                    Settings.setSetting("download_next_" + skill, Integer.toString(next_id));

                    downloader.setMessage(x + " levels added..."); //$NON-NLS-1$
                }
            } catch (SecurityException se) {
                downloader.setMessage("Access denied..."); //$NON-NLS-1$
                se.printStackTrace();
            } catch (IOException ioe) {
                downloader.setMessage("Connection failed... " + ioe.getMessage()); //$NON-NLS-1$
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }

                    if (c != null) {
                        c.close();
                    }
                } catch (IOException ioe) {
                }
            }

            // Scheduled on every outcome, success or failure, so the screen always closes by
            // itself.
            downloader.timer.schedule(new CountDown(downloader), downloader.delay_ttl);
        }
    }
}
