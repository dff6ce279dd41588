/*
 * Shows a themed status screen while a background thread posts form fields to a URL, then returns
 * to the previous screen. The constructor loads the theme images, makes the canvas current and
 * starts the upload thread. That thread reports progress through setStatus and saves any id the
 * server sends back as a setting. When the thread ends, it schedules a ReturnTask five seconds
 * later; a key press or tap returns sooner through closeUpload, which waits for the upload thread
 * before it switches screens.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class UploadCanvas extends Canvas {
    private Display display;
    private Displayable previous;
    private int width;
    private int height;
    private Timer timer = new Timer();
    private TiledLayer background;
    private Image symbolImage;
    private Image topImage;
    private Thread uploadThread;
    private String status;
    private int[] palette;
    private String uploadingMessage = "Uploading data ...";
    private String transferredMessage = "Data transferred...";
    private int themeIndex;
    private boolean hasBackground = true;
    /**
     * Filled by the upload thread with the raw response body, and assigned only when the server
     * answers 200.
     */
    public StringBuffer response;

    public UploadCanvas(Display display, Displayable previous, String url, String[][] fields) {
        this.display = display;
        this.previous = previous;

        width = getWidth();
        height = getHeight();

        // The stored theme index picks the row in every Themes array; with no setting, theme 1 is
        // used.
        themeIndex = Integer.parseInt(SettingsStore.getSetting("setting_selected_theme", "1"));

        // Colors of the selected theme
        palette = Themes.themePalettes[themeIndex];
        try {
            if (Themes.symbolImages[themeIndex] != null) {
                symbolImage = Image.createImage(Themes.symbolImages[themeIndex]);
            }
            if (Themes.titleImages[themeIndex] != null) {
                topImage = Image.createImage(Themes.titleImages[themeIndex]);
            }
            if (Themes.backgroundImages[themeIndex] != null) {
                // Covers the screen with 48-pixel tiles plus one spare, so a 240×320 screen gets 6
                // columns and 7 rows; tile index 1 is the image's first tile, because TiledLayer
                // counts from 1 and uses 0 for empty.
                background = new TiledLayer((width / 48) + 1, (height / 48) + 1, Image.createImage(Themes.backgroundImages[themeIndex]), 48, 48);
                background.fillCells(0, 0, (width / 48) + 1, (height / 48) + 1, 1);
            } else {
                hasBackground = false;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        status = "Connecting ...";
        display.setCurrent(this);
        
        // An anonymous thread whose fields are copied from the constructor's url and fields by its
        // instance initializer below.
        uploadThread = new Thread() {
            private String uploadUrl;
            private String[][] data;

            public final void run() {
                HttpConnection connection = null;
                InputStream inputStream = null;
                OutputStream outputStream = null;

                try {
                    connection = (HttpConnection) Connector.open(uploadUrl, Connector.READ_WRITE);
                    connection.setRequestMethod(HttpConnection.POST);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    outputStream = connection.openDataOutputStream();
                    // Under HttpConnection, opening the input stream or reading the response code
                    // connects the request, so the headers and body must be complete before those
                    // calls.
                    outputStream.write(buildBody(data));
                    outputStream.flush();
                    inputStream = connection.openInputStream();

                    int responseCode = connection.getResponseCode();

                    // Any code other than 200 is shown with its number, and the body is not read.
                    if (responseCode != HttpConnection.HTTP_OK) {
                        setStatus("Server error... " + responseCode);
                    } else {
                        int character;
                        setStatus(uploadingMessage);
                        response = new StringBuffer();

                        // Each byte is taken as one char, so the body is read as single-byte text
                        // without charset decoding.
                        while ((character = inputStream.read()) != -1) {
                            response.append((char) character);
                        }

                        parseResponse(response.toString());
                        setStatus(transferredMessage);
                    }
                } catch (SecurityException securityException) {
                    // Thrown when the platform refuses network access; it is caught apart from
                    // IOException so that the screen says access was denied.
                    setStatus("Access denied...");
                    securityException.printStackTrace();
                } catch (IOException ex) {
                    setStatus("Connection failed... " + ex.getMessage());
                } finally {
                    try {
                        if (connection != null) {
                            connection.close();
                        }
                    } catch (IOException ex) {
                    }
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException ex) {
                    }
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException ex) {
                    }
                }
             
                // Scheduled after the try for every caught outcome, so the screen returns five
                // seconds after success, a server error or a refusal alike.
                timer.schedule(new ReturnTask(UploadCanvas.this), 5000L);
            }

            // Joins name=value pairs with '&' and percent-encodes only the values, so {{"a","x
            // y"},{"b","1"}} gives "a=x%20y&b=1".
            private static byte[] buildBody(String[][] data) {
                StringBuffer bodyBuffer = new StringBuffer();
                int i = 0;
                while (i < data.length) {
                    if (i != 0) {
                        bodyBuffer.append("&");
                    }
                    bodyBuffer.append(data[i][0]);
                    bodyBuffer.append("=");
                    bodyBuffer.append(encode(data[i][1]));
                    i++;
                }
                return bodyBuffer.toString().getBytes();
            }

            // Percent-encodes a form value so that '&' and '=' in user input stay part of the value
            private static String encode(String value) {
                String hexDigits = "0123456789ABCDEF";
                StringBuffer encoded = new StringBuffer();
                // String.valueOf turns a null value into the text "null"; the bytes use the
                // platform default encoding.
                byte[] bytes = String.valueOf(value).getBytes();
                for (int i = 0; i < bytes.length; i++) {
                    // The mask makes the byte 0..255, so b >> 4 and b & 0x0F each fall in 0..15
                    // and index hexDigits; '&' (0x26) becomes "%26", and only ASCII letters and
                    // digits pass through unescaped.
                    int b = bytes[i] & 0xFF;
                    if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')) {
                        encoded.append((char) b);
                    } else {
                        encoded.append('%').append(hexDigits.charAt(b >> 4)).append(hexDigits.charAt(b & 0x0F));
                    }
                }
                return encoded.toString();
            }

            private static void parseResponse(String responseString) {
                int colonIndex;
                // Only the text before the first colon is taken as the key, and a response without
                // a colon is ignored.
                if ((colonIndex = responseString.indexOf(':')) != -1) {
                    String key = responseString.substring(0, colonIndex);
                    
                    // Save the ID the server sent back
                    if (key.equals("your_id_is")) {
                        // Everything after the first colon is stored, so "your_id_is:42" saves
                        // "42"; this write runs on the upload thread.
                        SettingsStore.putSetting("your_id_is", responseString.substring(colonIndex + 1));
                    }
                }
            }

            {
                this.uploadUrl = url;
                this.data = fields;
            }
        };
        uploadThread.start();
    }

    protected final void keyPressed(int keyCode) { closeUpload(); }

    /**
     * Called from the upload thread; repaint only requests a later paint.
     */
    protected final void setStatus(String string) {
        status = string;
        repaint();
    }

    protected final void showNotify() {    }

    /**
     * Returns once the upload thread has finished. The wait runs on a thread of its own, so the
     * caller, such as the event thread, is not blocked. The timer is cancelled after the wait, so
     * the return that the upload thread scheduled cannot fire again.
     */
    void closeUpload() {
        new Thread() {
            public final void run() {
                // Locking on the canvas makes a key press and the timed ReturnTask close one at a
                // time: the later one finds uploadThread null and skips the join, and a second
                // cancel has no effect.
                synchronized (UploadCanvas.this) {
                    if (uploadThread != null) {
                        try {
                            uploadThread.join();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        uploadThread = null;
                    }
                    timer.cancel();
                    display.setCurrent(previous);
                }
            }
        }.start();
    }

    protected final void pointerPressed(int x, int y) { closeUpload(); }

    /**
     * Palette positions 0, 13, 14 and 15 supply the plain background, the panel fill, the panel
     * border and the status text.
     */
    protected final void paint(Graphics graphics) {
        if (hasBackground) { background.paint(graphics); }
        else {
            graphics.setColor(palette[0]);
            graphics.fillRect(0, 0, width, height);
        }
        graphics.setColor(palette[13]);
        // The panel is inset 10 pixels left and right and 15 pixels top and bottom, so on a
        // 240-wide screen it is 220 wide.
        graphics.fillRoundRect(10, 15, width - 20, height - 30, 15, 15);
        graphics.setColor(palette[14]);
        graphics.drawRoundRect(10, 15, width - 20, height - 30, 15, 15);
        if (symbolImage != null) { graphics.drawImage(symbolImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER); }
        if (topImage != null) { graphics.drawImage(topImage, width / 2, 20, Graphics.HCENTER | Graphics.TOP); }
        graphics.setColor(palette[15]);
        // The status text is anchored at its bottom, 15 pixels above the screen's bottom edge,
        // which is the panel's lower border line.
        graphics.drawString(status, width / 2, height - 15, Graphics.HCENTER | Graphics.BOTTOM);
    }
}
