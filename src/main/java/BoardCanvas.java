import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Preview of the mouse settings: shows a board with a cursor that moves to
 * random squares, and lets the user adjust the acceleration and the update
 * delay. The animation thread is started with start() and stopped with stop().
 */
public final class BoardCanvas extends GameCanvas implements Runnable {

	private int skip_frames = 0; //If set to a non-zero value, this is the amount of frames to wait before reading keys
	private int update_delay, update_sensitivity; //Delay between frames in milliseconds, and cursor step in pixels per frame
	private boolean waiting_for_key = false; //If set to true, `input reading' is inactive while waiting for all keys to be released
	private int offsetX, offsetY; //Top left corner of the board
	private int cursor_coord_x, cursor_coord_y; //Centre of the first square, used as base for the cursor target
	private int window_width, window_height, half_width, half_height, board_size, sq_size;
	private int bar_x; //X position of the setting bars, right of their labels
	private int cursor_col = 0, cursor_row = 0; //Current target square (col, row)
	private int[][] level_data; //Level shown on the board
	private boolean[][] filled; //Squares holding a number
	private int[] col_off, row_off; //Optimization to avoid repeated calculations
	private TiledLayer backdrop; //The backdrop or background of the screen
	private Font text_font, game_font; //Text font and digit font
	private int header_height; //Height of the header
	private int digit_offset; //Vertical offset of the digits within a square
	private int[] palette;
	private int control_mode = 0; //Control mode: 0- Acceleration, 1- Update delay
	private Sprite cursor_sprite;
	private Random randomizer;
	private final Graphics back_buffer;
	private volatile Thread animate;
	private int theme_index;
	private boolean color_finals;
	private boolean show_backdrop; //Do we show the backdrop image?

	public BoardCanvas() {
		// Key events are not suppressed, so keyReleased still fires. That callback clears
		// waiting_for_key.
		super(false);

		// This is the canvas's off-screen buffer. Nothing drawn here appears until flushGraphics.
		back_buffer = getGraphics();
		window_width = getWidth();
		window_height = getHeight();
		randomizer = new Random();
		text_font = back_buffer.getFont();
		header_height = text_font.getHeight() + 2; //Header height with some spacing
		color_finals = Integer.parseInt(SettingsStore.getSetting("setting_color_finals", "1")) == 1;
		show_backdrop = Integer.parseInt(SettingsStore.getSetting("setting_background", "1")) == 1;
		theme_index = Integer.parseInt(SettingsStore.getSetting("setting_selected_theme", "1"));
		palette = Themes.themePalettes[theme_index];
		update_delay = Integer.parseInt(SettingsStore.getSetting("setting_framedelay", "30"));
		update_sensitivity = Integer.parseInt(SettingsStore.getSetting("setting_frameresolution", "2"));
		bar_x = text_font.stringWidth("Update delay") + 10;
		// Example: on 176x208 with a font height of 14, the header is 16. Then 208 - 16 - 35 =
		// 157, and min(176, 157) = 157. Next 157 - 16 = 141 and 141 / 9 = 15, so board_size = 9*15
		// + 8 = 143.
		board_size = window_height - header_height; //Height left below the header
		board_size -= ((text_font.getHeight() * 2) + 3 + 4); //Leave some room to draw control
		sq_size = window_width > board_size ? board_size : window_width; //Pick whatever fits into the given window
		sq_size -= 16; //Margin
		sq_size /= 9; //Divide into 9 squares
		board_size = (9 * sq_size) + 8; //9 squares plus 8 grid lines
		col_off = new int[11];
		row_off = new int[11];
		// offsetX and offsetY are still 0 here, so these tables hold positions relative to the
		// board. Users add the offset again, for example via cursor_coord_x. With sq_size 15,
		// col_off[2] = 30 + 2 + 1 = 33.
		col_off[0] = offsetX + 1;
		row_off[0] = offsetY + 1;
		for(int k = 1; k < col_off.length; k++) {
			col_off[k] = offsetX + (k * sq_size) + k + 1;
			row_off[k] = offsetY + (k * sq_size) + k + 1;
		}
		offsetX = (window_width - board_size) / 2 - 1;
		offsetY = header_height + 4;
		cursor_coord_x = offsetX + (sq_size / 2);
		cursor_coord_y = offsetY + (sq_size / 2);

		try {
			cursor_sprite = new Sprite(Image.createImage(Themes.cursorImages[theme_index]), 11, 19);
			half_width = window_width / 2;
			half_height = window_height / 2;
			cursor_sprite.setPosition(half_width, half_height);
			// A theme without a background image turns the backdrop off whatever the setting says.
			if (Themes.backgroundImages[theme_index] == null) {
				show_backdrop = false;
			} else {
				// The +1 covers a partly visible last tile, so a width of 176 gives 176/48 + 1 = 4
				// columns.
				backdrop = new TiledLayer((window_width / 48) + 1, (window_height / 48) + 1, Image.createImage(Themes.backgroundImages[theme_index]), 48, 48);
				backdrop.fillCells(0, 0, (window_width / 48) + 1, (window_height / 48) + 1, 1);
			}
		} catch (IOException imageLoadError) {
			imageLoadError.printStackTrace();
		}

		loadFonts();
		level_data = LevelStore.loadFirstLevel();
		filled = new boolean[9][9];
		for(int i = 0; i < 9; i++) for(int m = 0; m < 9; m++) {
			// Only squares holding a number are marked, and render draws digits only for marked
			// squares.
			if(level_data[i][m] != 0) filled[i][m] = true;
		}
		randomizeCursor();
	}

	//Picks the largest bold font that fits into a square
	private void loadFonts() {
		int[] fonts = {Font.SIZE_MEDIUM, Font.SIZE_LARGE};
		game_font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Sizes are tried in ascending order. A small plain font remains, with digit_offset 0, if no
		// bold size fits inside a square.
		for(int k = 0; k < fonts.length; k++) {
			Font test = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fonts[k]);
			if (test.getHeight() < sq_size) {
				game_font = test;
				digit_offset = (sq_size - game_font.getHeight()) / 2;
			} else {
				// Larger sizes would not fit either, so the search stops at the first miss.
				break; //We break here if we overshoot
			}
		}
	}

	//Start the animation
	public final synchronized void start() {
		animate = new Thread(this);
		animate.start();
	}

	//Stop the animation
	public final synchronized void stop() {
		// The loop notices this at its next check, within one frame, because wait always times
		// out.
		animate = null;
	}

	public final void run() {
		Thread test = Thread.currentThread();
		try {
			// A thread stops once animate no longer refers to it. This covers both stop() and a
			// newer start().
			while(test == animate) {
				long time = System.currentTimeMillis(); //Preserve current system time for delta
				if(isShown()) {
					update();
					render();
				}
				long delta = System.currentTimeMillis() - time; //Time spent on this frame
				// Example: with a 30 ms delay and a frame that took 12 ms, the loop waits 18 ms.
				if(delta < update_delay) {
					synchronized(this) {
						wait(update_delay - delta);
					}
				} else {
					Thread.yield();
				}
			}
		} catch (InterruptedException ie) {
			return; //Do nothing
		}
	}

	protected final void keyReleased(int keyCode) {
		// Any release unlocks key reading, so holding a key changes a setting only once.
		waiting_for_key = false;
	}

	//Moves the cursor towards its target square and reads the keys
	private void update() {
		//Check if destination reached
		if(distance(cursor_sprite.getX(), cursor_coord_x + col_off[cursor_col]) < update_sensitivity && distance(cursor_sprite.getY(), cursor_coord_y + row_off[cursor_row]) < update_sensitivity) {
			randomizeCursor();
		}

		//Move the cursor towards the target square
		if(cursor_sprite.getX() < cursor_coord_x + col_off[cursor_col]) cursor_sprite.move(update_sensitivity, 0); //Move to the right...
		if(cursor_sprite.getX() > cursor_coord_x + col_off[cursor_col]) cursor_sprite.move(-update_sensitivity, 0); //Move to the left...
		if(cursor_sprite.getY() < cursor_coord_y + row_off[cursor_row]) cursor_sprite.move(0, update_sensitivity); //Move down...
		if(cursor_sprite.getY() > cursor_coord_y + row_off[cursor_row]) cursor_sprite.move(0, -update_sensitivity); //Move up...

		// The cursor keeps moving while keys are locked; only input is skipped.
		if(waiting_for_key) return;
		int key_states = getKeyStates();

		if(skip_frames > 0) {
			skip_frames--; //Skip reading keys this frame
		} else {
			if((key_states & GameCanvas.LEFT_PRESSED) != 0) {
				waiting_for_key = true; //... initiate waiting for all keys to be released using keyReleased(int keyCode)
				if(control_mode == 0) {
					// Acceleration stays within 1..5 and the delay within 10..100 in steps of 10,
					// as long as it starts on a multiple of 10.
					if(update_sensitivity != 1) update_sensitivity--; //Keep at least 1
				} else {
					if(update_delay != 10) update_delay -= 10; //Keep at least 10
				}
			}
			if((key_states & GameCanvas.RIGHT_PRESSED) != 0) {
				waiting_for_key = true;
				if(control_mode == 0) {
					if(update_sensitivity != 5) update_sensitivity++;
				} else {
					if(update_delay != 100) update_delay += 10;
				}
			}
			//Select control mode
			if((key_states & GameCanvas.UP_PRESSED) != 0) {
				control_mode = 0;
				waiting_for_key = true;
			}
			if((key_states & GameCanvas.DOWN_PRESSED) != 0) {
				control_mode = 1;
				waiting_for_key = true;
			}
		}
	}

	//Gets the distance between two numbers
	private static int distance(int a, int b) {
		if(a > b) {
			return a - b;
		} else {
			return b - a;
		}
	}

	private void randomizeCursor() {
		int s;
		int d;
		do {
			// The remainder of a negative int is -8..0, so abs gives 0..8 either way.
			s = Math.abs(randomizer.nextInt() % 9);
			d = Math.abs(randomizer.nextInt() % 9);
		} while(cursor_col == s && cursor_row == d); //Pick a different square than the current one
		cursor_col = s;
		cursor_row = d;
	}

	private void render() {
		//Backdrop
		if(show_backdrop) {
			backdrop.paint(back_buffer);
		} else {
			back_buffer.setColor(palette[0]);
			back_buffer.fillRect(0, 0, window_width, window_height); //Just fill the screen with a color
		}

		back_buffer.setColor(palette[1]);
		back_buffer.drawRect(offsetX, offsetY, board_size + 1, board_size + 1);
		back_buffer.drawRect(offsetX - 1, offsetY - 1, board_size + 3, board_size + 3);
		back_buffer.setColor(palette[2]);
		back_buffer.fillRect(offsetX + 1, offsetY + 1, board_size, board_size);
		if(color_finals) {
			back_buffer.setColor(palette[16]);
			for (int k = 0; k < 9; k++) for(int m = 0; m < 9; m++) {
				// Rectangles follow level_data[column][row], the same order used for the digits
				// below.
				if(level_data[k][m] > 0) back_buffer.fillRect(offsetX + k * sq_size + k + 1, offsetY + m * sq_size + m + 1, sq_size, sq_size);
			}
		}
		back_buffer.setColor(palette[3]); //Draw the lines
		for(int x = 1; x < 9; x++) {
			// Box borders at 3 and 6 get a line on each side of the normal one, making them three
			// pixels wide.
			if((x % 3) == 0) {
				//Thicker lines between the 3x3 boxes
				back_buffer.drawLine(offsetX, offsetY + (x * sq_size) + x - 1, offsetX + board_size, offsetY + (x * sq_size) + x - 1);
				back_buffer.drawLine(offsetX, offsetY + (x * sq_size) + x + 1, offsetX + board_size, offsetY + (x * sq_size) + x + 1);
				back_buffer.drawLine(offsetX + (x * sq_size) + x - 1, offsetY, offsetX + (x * sq_size) + x - 1, offsetY + board_size);
				back_buffer.drawLine(offsetX + (x * sq_size) + x + 1, offsetY, offsetX + (x * sq_size) + x + 1, offsetY + board_size);
			}
			back_buffer.drawLine(offsetX + (x * sq_size) + x, offsetY, offsetX + (x * sq_size) + x, offsetY + board_size);
			back_buffer.drawLine(offsetX, offsetY + (x * sq_size) + x, offsetX + board_size, offsetY + (x * sq_size) + x);
		}
		for(int i = 0; i < 9; i++) for(int m = 0; m < 9; m++) {
			if(level_data[i][m] != 0) {
				if(filled[i][m]) {
					back_buffer.setFont(game_font);
					back_buffer.setColor(palette[4]);
					back_buffer.drawString(Integer.toString(level_data[i][m]), offsetX + col_off[i] + (sq_size / 2), offsetY + row_off[m] + digit_offset, Graphics.HCENTER | Graphics.TOP);
				}
			}
		}
		back_buffer.setFont(text_font);

		//Draw control
		back_buffer.setColor(palette[8]); //Shadow first
		back_buffer.drawLine(9, header_height - 2, window_width - 9, header_height - 2);
		back_buffer.drawLine(5, header_height, window_width - 5, header_height);
		back_buffer.setColor(palette[9]);
		back_buffer.drawString("Mouse settings", (window_width / 2), 0, Graphics.HCENTER | Graphics.TOP);
		back_buffer.setColor(palette[8]);
		back_buffer.drawLine(0, window_height - ((text_font.getHeight() * 2) + 7), window_width, window_height - ((text_font.getHeight() * 2) + 7));
		back_buffer.setColor(palette[9]);
		back_buffer.drawString("Acceleration", 5, window_height - text_font.getHeight() - 4, Graphics.BOTTOM | Graphics.LEFT);
		back_buffer.drawString("Update delay", 5, window_height - 2, Graphics.BOTTOM | Graphics.LEFT);
		back_buffer.setColor(palette[7]);
		//Highlight the appropiate mode
		if(control_mode == 0) {
			back_buffer.drawRect(2, window_height - ((text_font.getHeight() * 2) + 2) - 2, window_width - 5, text_font.getHeight());
		} else {
			back_buffer.drawRect(2, window_height - text_font.getHeight() - 2, window_width - 5, text_font.getHeight());
		}
		//Acceleration bar
		back_buffer.setColor(palette[7]);
		back_buffer.fillRect(bar_x, window_height - ((text_font.getHeight() * 2) + 2), (window_width - bar_x - 4), text_font.getHeight() - 3);
		back_buffer.setColor(palette[2]);
		back_buffer.fillRect(bar_x + 1, window_height - ((text_font.getHeight() * 2) + 1), (window_width - bar_x - 4) - 2, text_font.getHeight() - 5);
		back_buffer.setColor(palette[7]);
		// The fill is acceleration * 20 percent of the inner width: 1 gives 20% and 5 gives the
		// full bar.
		back_buffer.fillRect(bar_x + 1, window_height - ((text_font.getHeight() * 2) + 1), (((window_width - bar_x - 4) - 2) * (update_sensitivity * 20) / 100), text_font.getHeight() - 5);
		//Update delay bar
		back_buffer.setColor(palette[7]);
		back_buffer.fillRect(bar_x, window_height - text_font.getHeight(), (window_width - bar_x - 4), text_font.getHeight() - 3);
		back_buffer.setColor(palette[2]);
		back_buffer.fillRect(bar_x + 1, window_height - text_font.getHeight() + 1, (window_width - bar_x - 4) - 2, text_font.getHeight() - 5);
		back_buffer.setColor(palette[7]);
		// The fill is the delay as a percent: 30 ms fills 30% and 100 ms the full bar.
		back_buffer.fillRect(bar_x + 1, window_height - text_font.getHeight() + 1, (((window_width - bar_x - 4) - 2) * update_delay / 100), text_font.getHeight() - 5);

		cursor_sprite.paint(back_buffer);
		flushGraphics();
	}

	/**
	 * These return the values as adjusted with the keys, for the caller to store.
	 */
	public final int getFrameResolution() {
		return update_sensitivity;
	}

	public final int getFrameDelay() {
		return update_delay;
	}

}
