import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Canvas for entering a custom 9x9 board digit by digit and saving it as a level.
 */
public class Editor extends GameCanvas implements Runnable {
    private final String game_title = "Editor"; //$NON-NLS-1$
    /**
     * 1000 / 33 is 30 ms in integer division, about 33 frames a second.
     */
    public final int frameDelay = 1000 / 33;

    public final int board_size = 9;

    /**
     * Message lifetime counts frames, so 50 frames at 30 ms shows a message for about 1.5 seconds;
     * -1 keeps it until replaced.
     */
    public final int msg_default_ttl = 50;
    public final int msg_ttl_forever = -1;

    public final int gridsize = 14;

    private int key_delay = 0;
    private int update_delay = 0;
    private long gameDuration;
    private long startTime;
    private int level_id;

    private int loc_x;
    private int loc_y;

    private int screen_x;
    private int screen_y;

    private int cursor_x;
    private int cursor_y;

    private int length;

    private int x, y;

    public boolean game_won;

    private boolean selection_mode;

    private int[][] game_board;
    private int[] game_board_constraint_x;
    private int[] game_board_constraint_y;

    private Image[] numbers_bold_pics = new Image[10];
    private Image symbol;

    private TiledLayer bg;
    private Sprite cursor;
    private final Graphics graphics;

    private volatile Thread animationThread = null;

    private boolean setting_control_mouse;
    private boolean setting_background;

    private int msg_ttl;
    private String msg_msg;

    public Editor(int choosenLevel) {
        super(false);

        level_id = choosenLevel;
        graphics = getGraphics();

        screen_x = getWidth();
        screen_y = getHeight();

        // Nine cells of 14 pixels plus 8 one-pixel separators: 14 * 9 + 8 = 134 pixels.
        length = gridsize * 9 + 8;
        // -1 opens an empty board instead of loading a stored level.
        if (level_id != -1)
            game_board = GameLoader.getLevel(choosenLevel);
        else
            game_board = new int[board_size][board_size];

        game_board_constraint_x = new int[board_size + 2];
        game_board_constraint_y = new int[board_size + 2];

        // Computed while loc_x and loc_y are still 0, so these bounds are relative to the board
        // corner and the drawing code adds loc_x and loc_y itself.
        game_board_constraint_x[0] = loc_x + 1;
        game_board_constraint_y[0] = loc_y + 1;

        for (int i = 1; i < game_board_constraint_x.length; i++) {
            // Cell i starts after i cells and i separators, e.g. i = 2 gives 14 * 2 + 2 + 1 = 31;
            // the array has 11 entries so a cell's far edge can be read for the last cell.
            game_board_constraint_x[i] = loc_x + gridsize * i + i + 1;
            game_board_constraint_y[i] = loc_y + gridsize * i + i + 1;
        }

        // When the board does not fit, keys scroll the board unless cursor control is forced in
        // settings; when it fits, keys always move a cursor.
        if (screen_x < length || screen_y < 176) {
            if (Integer
                    .parseInt(Settings.getSetting("setting_forcemouse", "0")) == 1) //$NON-NLS-1$//$NON-NLS-2$
                setting_control_mouse = true;
            else
                setting_control_mouse = false;
        } else
            setting_control_mouse = true;

        setting_background =
                Integer.parseInt(Settings.getSetting("setting_background", "1")) == 1; //$NON-NLS-1$//$NON-NLS-2$

        try {
            cursor = new Sprite(Image.createImage("/cursor.png"), 11, 19); //$NON-NLS-1$
            cursor_x = screen_x / 2;
            cursor_y = screen_y / 2;
            cursor.setPosition(cursor_x, cursor_y);

            symbol = Image.createImage("/symbol.png"); //$NON-NLS-1$

            bg =
                    new TiledLayer(screen_x / 48 + 1, screen_y / 48 + 1, Image
                            .createImage("/bg.png"), 48, 48); //$NON-NLS-1$
            bg.fillCells(0, 0, screen_x / 48 + 1, screen_y / 48 + 1, 1);

            for (int i = 0; i < 10; i++)
                numbers_bold_pics[i] = Image.createImage("/b_" + i + ".png"); //$NON-NLS-1$//$NON-NLS-2$
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if (screen_x > length)
            loc_x = (screen_x - length) / 2;
        else
            loc_x = 0;

        loc_y = 17 + 4;

        msg_ttl = 0;
        game_won = false;
        selection_mode = false;
    }

    public synchronized void start() {
        animationThread = new Thread(this);
        animationThread.start();
        // Backdating the start by the time already played makes stop and start pause the clock
        // instead of resetting it.
        startTime = System.currentTimeMillis() - gameDuration;
    }

    public synchronized void stop() {
        gameDuration = System.currentTimeMillis() - startTime;
        animationThread = null;
    }

    @Override
    public void run() {
        long beforeTime, timeDiff, sleepTime;
        Thread currentThread = Thread.currentThread();

        try {
            // Clearing animationThread in stop ends this loop at its next check.
            while (currentThread == animationThread) {
                beforeTime = System.currentTimeMillis();

                if (this.isShown()) {
                    // While a message is live, game input and board drawing pause and only the
                    // message screen is drawn.
                    if (msg_ttl <= 0 && msg_ttl != msg_ttl_forever) {
                        update_game();
                        draw();
                    } else {
                        if (msg_ttl != msg_ttl_forever)
                            msg_ttl--;
                        drawMessage();
                    }
                }

                timeDiff = System.currentTimeMillis() - beforeTime;
                sleepTime = frameDelay - timeDiff;

                if (sleepTime > 0)
                    synchronized (this) {
                        // Waiting on this object rather than sleeping lets the wait be woken by a
                        // notify on the canvas.
                        this.wait(frameDelay - timeDiff);
                    }
                else
                    Thread.yield();
            }
        } catch (InterruptedException ex) {
        }
    }

    private void update_game() {
        int keyStates = 0;

        if (key_delay > 0) {
            key_delay--;
        }

        keyStates = this.getKeyStates();

        // After a digit is entered, movement and clicks are ignored for 10 frames; a key release
        // clears the pause early.
        if (update_delay > 0) {
            update_delay--;
            return;
        }

        if (selection_mode)
            return;

        if (setting_control_mouse) {
            if ((keyStates & GameCanvas.FIRE_PRESSED) != 0) {
                clickPoint();
            }
            if ((keyStates & GameCanvas.LEFT_PRESSED) != 0) {
                cursor_x -= 2;
            }
            if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0) {
                cursor_x += 2;
            }
            if ((keyStates & GameCanvas.UP_PRESSED) != 0) {
                cursor_y -= 2;
            }
            if ((keyStates & GameCanvas.DOWN_PRESSED) != 0) {
                cursor_y += 2;
            }

            // The cursor is kept within the board's square, from the corner to the corner plus 134
            // pixels.
            if (cursor_x > loc_x + length)
                cursor_x = loc_x + length;
            if (cursor_x < loc_x)
                cursor_x = loc_x;

            if (cursor_y < loc_y)
                cursor_y = loc_y;
            if (cursor_y > loc_y + length)
                cursor_y = loc_y + length;

            cursor.setPosition(cursor_x, cursor_y);
        } else {
            if ((keyStates & GameCanvas.FIRE_PRESSED) != 0) {
                clickPoint();
            }
            if ((keyStates & GameCanvas.LEFT_PRESSED) != 0) {
                // Without a cursor, arrow keys move the board the opposite way, so the view
                // scrolls in the direction pressed.
                loc_x += 2;
            }
            if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0) {
                loc_x -= 2;
            }
            if ((keyStates & GameCanvas.UP_PRESSED) != 0) {
                loc_y += 2;
            }
            if ((keyStates & GameCanvas.DOWN_PRESSED) != 0) {
                loc_y -= 2;
            }

            // The board may scroll until only its edge reaches the screen centre, so every cell
            // can be brought under the fixed cursor.
            if (loc_x > screen_x / 2)
                loc_x = screen_x / 2;
            if (loc_x < (-length + screen_x / 2))
                loc_x = -length + screen_x / 2;

            if (loc_y > screen_y / 2)
                loc_y = screen_y / 2;
            if (loc_y < (-length + screen_y / 2))
                loc_y = -length + screen_y / 2;
        }
    }

    @Override
    protected void keyPressed(int keyCode) {
        if (selection_mode) {
            int valid_number = -1;

            // Key codes 48 to 57 are the characters '0' to '9'; 0 clears the cell, since zero
            // cells are not drawn.
            if (keyCode == 48)
                valid_number = 0;
            if (keyCode == 49)
                valid_number = 1;
            if (keyCode == 50)
                valid_number = 2;
            if (keyCode == 51)
                valid_number = 3;
            if (keyCode == 52)
                valid_number = 4;
            if (keyCode == 53)
                valid_number = 5;
            if (keyCode == 54)
                valid_number = 6;
            if (keyCode == 55)
                valid_number = 7;
            if (keyCode == 56)
                valid_number = 8;
            if (keyCode == 57)
                valid_number = 9;

            if (valid_number != -1) {
                game_board[x][y] = valid_number;
                selection_mode = false;

                update_delay = 10;
                key_delay = 15;
            }
        }
    }

    protected void keyReleased(int keyCode) {
        if (update_delay > 0)
            update_delay = 0;
    }

    /**
     * Event 1 saves the board; the returned id is kept so later saves reuse it.
     */
    protected void handleEvent(int eventTyp) {
        if (eventTyp == 1) {
            level_id = GameLoader.saveCustomLevel(level_id, game_board);
            msg_ttl = msg_default_ttl;
            msg_msg = "Saved " + level_id; //$NON-NLS-1$
        }
    }

    private void clickPoint() {
        if (game_won)
            return;

        // Cursor offset from the board corner; cells are matched against the corner-relative
        // bounds built in the constructor.
        int current_x = Math.abs(loc_x - cursor_x);
        int current_y = Math.abs(loc_y - cursor_y);

        x = -1;
        y = -1;

        for (int i = 1; i < game_board_constraint_x.length - 1; i++) {
            // The last two pixels of each span are the separator, so clicks on grid lines select
            // no cell.
            if (game_board_constraint_x[i - 1] <= current_x
                    && game_board_constraint_x[i] - 2 >= current_x)
                x = i - 1;

            if (game_board_constraint_y[i - 1] <= current_y
                    && game_board_constraint_y[i] - 2 >= current_y)
                y = i - 1;
        }

        // key_delay blocks a second selection for 15 frames so one held fire press does not reopen
        // the prompt.
        if (x != -1 && y != -1 && key_delay == 0) {
            key_delay = 15;
            selection_mode = true;
            return;
        }
    }

    private void drawMessage() {
        if (setting_background)
            bg.paint(graphics);
        else {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, screen_x, screen_y);
        }

        graphics.setColor(64, 64, 64);
        graphics.fillRoundRect(10, 15, screen_x - 20, screen_y - 30, 15, 15);

        graphics.setColor(255, 0, 0);
        graphics.drawRoundRect(10, 15, screen_x - 20, screen_y - 30, 15, 15);

        graphics.drawImage(symbol, screen_x / 2, screen_y / 2, Graphics.HCENTER
                | Graphics.VCENTER);

        graphics.drawString(msg_msg, screen_x / 2, screen_y / 2 - Font.getDefaultFont().getHeight() / 2, Graphics.HCENTER
                | Graphics.TOP);

        flushGraphics();
    }

    private void draw() {
        if (setting_background)
            bg.paint(graphics);
        else {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, screen_x, screen_y);
        }

        // Outer boarder
        graphics.setColor(0, 0, 0);
        // Two nested rectangles draw a border two pixels thick around the board.
        graphics.drawRect(loc_x, loc_y, length + 1, length + 1);
        graphics.drawRect(loc_x - 1, loc_y - 1, length + 3, length + 3);

        // Inner board
        graphics.setColor(255, 255, 255);
        graphics.fillRect(loc_x + 1, loc_y + 1, length, length);

        // Print grid
        graphics.setColor(64, 64, 64);
        for (int i = 1; i < board_size; i++) {
            // Every third line gets an extra line on each side, making the 3x3 box borders three
            // pixels wide.
            if (i % 3 == 0) {
                graphics.drawLine(loc_x, loc_y + gridsize * i + i - 1, loc_x
                        + length, loc_y + gridsize * i + i - 1);
                graphics.drawLine(loc_x, loc_y + gridsize * i + i + 1, loc_x
                        + length, loc_y + gridsize * i + i + 1);

                graphics.drawLine(loc_x + gridsize * i + i - 1, loc_y, loc_x
                        + gridsize * i + i - 1, loc_y + length);
                graphics.drawLine(loc_x + gridsize * i + i + 1, loc_y, loc_x
                        + gridsize * i + i + 1, loc_y + length);
            }

            graphics.drawLine(loc_x + gridsize * i + i, loc_y, loc_x + gridsize
                    * i + i, loc_y + length);
            graphics.drawLine(loc_x, loc_y + gridsize * i + i, loc_x + length,
                    loc_y + gridsize * i + i);
        }

        // Print all icons on the grid
        for (int dx = 0; dx < board_size; dx++)
            for (int dy = 0; dy < board_size; dy++) {
                if (game_board[dx][dy] == 0)
                    continue;

                // Digit images are placed 2 pixels inside each cell's top left corner.
                graphics.drawImage(numbers_bold_pics[game_board[dx][dy]], loc_x
                        + game_board_constraint_x[dx] + 2, loc_y
                        + game_board_constraint_y[dy] + 2, Graphics.TOP
                        | Graphics.LEFT);
            }

        if (selection_mode && x != -1 && y != -1) {
            graphics.setColor(255, 0, 0);
            graphics.drawRect(loc_x + game_board_constraint_x[x], loc_y
                    + game_board_constraint_y[y], gridsize - 1, gridsize - 1);
        }

        if (!setting_control_mouse) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screen_x, 17);

            graphics.setColor(192, 192, 192);
            graphics.drawLine(0, 17, screen_x, 17);
        } else {
            graphics.setColor(0, 0, 0);
            graphics.drawLine(9, 15, screen_x - 9, 15);
            graphics.drawLine(5, 17, screen_x - 5, 17);
        }

        graphics.drawString(game_title, screen_x / 2, 0, Graphics.HCENTER
                | Graphics.TOP);

        if (selection_mode) {
            if (!setting_control_mouse) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, screen_y - 17, screen_x, screen_y);

                graphics.setColor(192, 192, 192);
                graphics.drawLine(0, screen_y - 17, screen_x, screen_y - 17);
            } else {
                graphics.setColor(0, 0, 0);
                graphics.drawLine(0, screen_y - 17, screen_x, screen_y - 17);
            }

            graphics.drawString("Enter a digit...", 2, screen_y, Graphics.LEFT //$NON-NLS-1$
                    | Graphics.BOTTOM);
        }

        cursor.paint(graphics);

        flushGraphics();
    }
}
