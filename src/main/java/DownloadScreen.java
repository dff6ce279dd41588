import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 *  A canvas that downloads new levels and shows the download status.
 * 
 */
public final class DownloadScreen extends Canvas {
     /**
      * The display and the screen that finish makes current again.
      */
     private Display display;
    private Displayable returnScreen;
    private int width;
    /** Screen height */
    private int height;
    /** Timer for returning to the previous screen */
    private Timer timer = new Timer();
    /** Tiled background */
    private TiledLayer layer;
    /** Center image */
    private Image centerImage;
    /** Top image */
    private Image topImage;
    /** The download thread */
    private Thread loader;
    /** Status message */
    private String status;
    /** Color palette for theme */
    private int[] palette;
    /** Currently selected theme, as indicated by the user */
    private int themeIndex;

    /** Whether this canvas uses the background tile */
    private boolean tiled = true;

    /**
     *  Constructor. Loads the theme images and starts the download.
     *
     * @param display The display
     * @param returnScreen The last screen that was displayed
     * @param skill The skill to download levels for
     */
    public DownloadScreen(final Display display, final Displayable returnScreen,
            final int skill) {
        this.display = display;
        this.returnScreen = returnScreen;

        // Screen dimensions
        width = getWidth();
        height = getHeight();

        // Load the selected theme
        themeIndex = Integer.parseInt(SettingsStore.getSetting(
                "setting_selected_theme", "1"));

        // The stored theme index selects the palette and all three image arrays, so it must be a
        // valid index into each of them.
        palette = Themes.themePalettes[themeIndex];
        try {
            if (Themes.symbolImages[themeIndex] != null) {
                centerImage = Image.createImage(Themes.symbolImages[
                        themeIndex]);
            }
            if (Themes.titleImages[themeIndex] != null) {
                topImage = Image.createImage(Themes.titleImages[themeIndex]);
            }
            if (Themes.backgroundImages[themeIndex] == null) {
                tiled = false;
            } else {
                // The grid has one extra 48-pixel tile in each direction, so a partial tile covers
                // the remainder. For example, a width of 176 gives 176 / 48 + 1 = 4 columns, or
                // 192 pixels.
                layer = new TiledLayer(width / 48 + 1,
                        height /
                        48 + 1, Image.createImage(
                                Themes.backgroundImages[themeIndex]), 48, 48);
                // TiledLayer numbers tiles from 1, and 0 means empty, so every cell shows the
                // first tile of the image.
                layer.fillCells(0, 0, width / 48 + 1, height / 48 + 1, 1);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        final String downloadUrl = SettingsStore.getSetting("download_url",
                "http://sudoku-levels.example/game_sudoku_levels.php");
        // The canvas is made current before the thread starts so that status changes are repainted
        // on screen.
        status = "Connecting ...";
        display.setCurrent(this);

        loader = new Thread() {
            private String url;
            private int nextId;
            private int levelSkill;

            {
                // The request continues from the stored per-skill counter, which is "0" before the
                // first download for that skill.
                String nextIdString = SettingsStore.getSetting(
                        "download_next_" + skill, "0");
                url = downloadUrl + "?skill=" + skill + "&nextid=" +
                            nextIdString;
                nextId = Integer.parseInt(nextIdString);
                levelSkill = skill;
            }

            public void run() {
                HttpConnection connection = null;
                InputStream stream = null;
                try {
                    connection = (HttpConnection) Connector.open(url,
                            Connector.READ);
                    stream = connection.openInputStream();
                    int responseCode;
                    if ((responseCode = connection.getResponseCode()) !=
                            HttpConnection.HTTP_OK) {
                        setStatus("Server error... " + responseCode);
                    } else {
                        setStatus("Downloading ...");
                        int ch;
                        StringBuffer buffer = new StringBuffer();
                        int numLevels = 0;
                        // Each line of the response is one level
                        while ((ch = stream.read()) != -1) {
                            // A newline ends one level; text after the last newline is never
                            // stored. Each byte is cast straight to a char, so only single-byte
                            // characters come through unchanged.
                            if (ch == '\n') {
                                numLevels++;
                                LevelStore.addLevel(buffer.toString().trim());
                                buffer = new StringBuffer();
                            } else {
                                buffer.append((char) ch);
                            }
                        }
                        // The per-skill counter moves on by the number of lines received. For
                        // example, a stored value of 40 plus 15 new lines stores 55, which becomes
                        // the next request's nextid.
                        nextId += numLevels;
                        SettingsStore.putSetting("download_next_" + levelSkill,
                                Integer.toString(nextId));
                        setStatus(numLevels + " levels added...");
                    }
                } catch (SecurityException se) {
                    setStatus("Access denied...");
                    se.printStackTrace();
                } catch (IOException ioe) {
                    setStatus("Connection failed... " + ioe.getMessage());
                } finally {
                    try {
                        if (stream != null) {
                            stream.close();
                        }
                        if (connection != null) {
                            connection.close();
                        }
                    } catch (IOException ioe) {
                    }
                }
                // Whatever the outcome, the screen returns by itself after five seconds unless a
                // key or pointer press calls finish first.
                timer.schedule(new FinishTask(DownloadScreen.this), 5000);
            }
        };
        loader.start();
    }

    /**
     * Any key press leaves the screen.
     */
    protected final void keyPressed(final int keyCode) {
        finish();
    }

    protected final void setStatus(final String status) {
        this.status = status;
        repaint();
    }

    protected final void showNotify() {
    }

    /**
     *  Finishes the canvas. Waits for the download thread and returns to
     * the previous screen.
     */
    void finish() {
        // Joining the loader makes sure every received level has been written before the previous
        // screen returns; the join runs on a thread of its own, so the event thread is not blocked.
        // Cancelling the timer after it keeps FinishTask from calling finish a second time.
        new Thread() {
            public void run() {
                synchronized (DownloadScreen.this) {
                    if (loader != null) {
                        try {
                            loader.join();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // With the loader cleared, a later call to finish skips the join and only
                        // resets the display.
                        loader = null;
                    }
                    timer.cancel();
                    display.setCurrent(returnScreen);
                }
            }
        }.start();
    }

    protected final void pointerPressed(final int x, final int y) {
        finish();
    }

    protected final void paint(final Graphics g) {

        // tiled is false only when the theme has no background image, and layer stays null in that
        // case.
        if (tiled) {
            layer.paint(g);
        } else {
            g.setColor(palette[0]);
            g.fillRect(0, 0, width, height);
        }
        g.setColor(palette[13]);
        // The panel leaves 10 pixels at each side and 15 at top and bottom, with corner arcs of
        // 15.
        g.fillRoundRect(10, 15, width - 20, height - 30, 15, 15);
        g.setColor(palette[14]);
        g.drawRoundRect(10, 15, width - 20, height - 30, 15, 15);
        if (centerImage != null) {
            g.drawImage(centerImage, width / 2, height / 2,
                    Graphics.VCENTER | Graphics.HCENTER);
        }
        if (topImage != null) {
            g.drawImage(topImage, width / 2, 20, Graphics.TOP |
                    Graphics.HCENTER);
        }

        g.setColor(palette[15]);
        // The status text is anchored at its bottom edge, 15 pixels above the screen edge, which
        // places it inside the panel.
        g.drawString(status, width / 2, height - 15, Graphics.BOTTOM |
                Graphics.HCENTER);

    }
}
