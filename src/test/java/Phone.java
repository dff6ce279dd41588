import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the Sudoku MIDlet in MicroEmulator's Headless host, in this JVM, and drives it as a player
 * does: list selections, commands and keys of the default device.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    /** A new phone: empty record stores, and SettingsStore's cache as empty as in a new VM. */
    static void start() throws Exception {
        if (MIDletBridge.getMIDletAccess() != null) {
            MIDletBridge.getMIDletAccess().destroyApp(true); // the last phone's game is saved there
        }
        Field loaded = SettingsStore.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.setBoolean(null, false);
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Sudoku"});
        await("Terms of use");
    }

    /** A new phone whose license was accepted: returns on the main menu. */
    static void startPastLicense() throws Exception {
        start();
        command(Command.OK, 0);
        skipSplash();
    }

    /** A key press once the splash is up leads on to the main menu. */
    static void skipSplash() throws InterruptedException {
        await(Splash.class);
        Thread.sleep(300); // the splash is shown
        press(FIRE);
        await("Sudoku");
    }

    /** Starts the MIDlet again on the same phone, as a later start. */
    static void restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Waits up to ten seconds for a screen with this title. */
    static Displayable await(String title) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Displayable d = MIDletBridge.getMIDletAccess() == null ? null : current();
            if (d != null && title.equals(d.getTitle())) {
                return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no screen \"" + title + "\", current is " + current());
    }

    /** Waits up to ten seconds for a screen of this class. */
    static Displayable await(Class type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (type.isInstance(current())) {
                return current();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getName() + ", current is " + current());
    }

    /** Picks an entry of the current list. */
    static void select(int index) throws InterruptedException {
        List list = (List) current();
        list.setSelectedIndex(index, true);
        display().commandAction(List.SELECT_COMMAND, list);
        Thread.sleep(100); // a new screen becomes current on the host's event thread
    }

    /** Picks the entry of the current list with this text. */
    static void select(String entry) throws InterruptedException {
        select(java.util.Arrays.asList(entries()).indexOf(entry));
    }

    static void command(int type, int priority) throws InterruptedException {
        display().commandAction(new Command("", type, priority), current());
        Thread.sleep(100);
    }

    /** A short press, then time for a few frames of the game loop. */
    static void press(int key) throws InterruptedException {
        display().keyPressed(key);
        display().keyReleased(key);
        Thread.sleep(250);
    }

    /** Whether the host's event thread runs a new event within a second, that is, is not held up. */
    static boolean eventsRun() throws InterruptedException {
        final CountDownLatch ran = new CountDownLatch(1);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                ran.countDown();
            }
        });
        return ran.await(1, TimeUnit.SECONDS);
    }

    /** Fire on the cell under the cursor, after the canvas' repeat cool-down, then a digit key. */
    static void enter(int digit) throws InterruptedException {
        Thread.sleep(900);
        press(FIRE);
        press('0' + digit);
    }

    /** How a level list shows a level's id. */
    static String label(int id) {
        return Integer.toString(10000 + id).substring(1);
    }

    static String[] entries() {
        List list = (List) current();
        String[] s = new String[list.size()];
        for (int i = 0; i < s.length; i++) {
            s[i] = list.getString(i);
        }
        return s;
    }

    /** The records of a record store, by id. */
    static Hashtable records(String store) throws Exception {
        Hashtable records = new Hashtable();
        RecordStore rs = RecordStore.openRecordStore(store, true);
        for (RecordEnumeration e = rs.enumerateRecords(null, null, false); e.hasNextElement();) {
            int id = e.nextRecordId();
            records.put(Integer.valueOf(id), new String(rs.getRecord(id)));
        }
        rs.closeRecordStore();
        return records;
    }

    /** Stores a level as a download would, and returns its id. */
    static int addLevel(String level) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("sudoku_levels", true);
        int id = rs.addRecord(level.getBytes(), 0, level.length());
        rs.closeRecordStore();
        return id;
    }

    /** A setting as stored in the record store, or null. */
    static String setting(String key) throws Exception {
        for (Object record : records("sudoku_settings").values()) {
            if (((String) record).startsWith(key + ":")) {
                return ((String) record).substring(key.length() + 1);
            }
        }
        return null;
    }

    /** The status of a download or upload screen once its connection has ended. */
    static Object status(Object screen) throws Exception {
        for (int i = 0; i < 200 && ((String) field(screen, "status")).endsWith(" ..."); i++) {
            Thread.sleep(50);
        }
        return field(screen, "status");
    }

    /** What a screen holds that no public member shows, such as the message on a canvas. */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
