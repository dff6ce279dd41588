import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 *  Stores the levels in the record store.
 *
 *
 */
public final class LevelStore {

    /**
     *  Checks if there is level store, i.e. a record store named
     * "sudoku_levels".
     *
     * @return true iff. the record store exists
     */
    public static boolean hasLevelStore() {
        // listRecordStores returns null when this suite has no record stores at all.
        String stores[] = RecordStore.listRecordStores();
        if (stores == null) {
            return false;
        }
        for (int i = 0; i < stores.length; i++) {
            if (stores[i].equals("sudoku_levels")) {
                return true;
            }
        }
        return false;
    }

    /**
     *  Creates the record store, and inserts some default levels.
     */
    public static void createStore() {
        RecordStore rs = null;
        try {
            // Opening with create set to true also opens a store that already exists. Calling this
            // method again therefore appends the default levels a second time.
            rs = RecordStore.openRecordStore("sudoku_levels", true);
            addDefaultLevels(rs);
            rs.closeRecordStore();
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
        }
    }



    /**
     *  Loads a level by retrieving it from the record store.
     * @param id the id of the record to load
     * @return the cells of the level, or null if it could not be loaded
     */
    public static int[][] loadLevel(final int id) {
        RecordStore rs = null;
        int[][] ret = null;
        try {
            rs = RecordStore.openRecordStore("sudoku_levels", true);
            // A 100-byte buffer is grown only when a record is larger. A default level, "0:0:-1:"
            // plus 81 digits, is 88 bytes and fits.
            byte[] b = new byte[100];

            if (rs.getRecordSize(id) > b.length) {
                System.out.println("Default buffer too small, data was " +
                        rs.getRecordSize(id) + " bytes.");
                b = new byte[rs.getRecordSize(id)];
            }
            // getRecord returns the number of bytes copied, so only those bytes are decoded and
            // the stale tail of the buffer is ignored.
            SavedGame sg = new SavedGame(new String(b, 0, rs.getRecord(id, b,
                    0)));
            ret = sg.cells;
        } catch (InvalidRecordIDException irie) {
            // An unknown id yields null and no exception.
            System.err.println("No such record #" + id);
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
        } finally {
            close(rs);
        }
        return ret;
    }

    /**
     *  Returns a list of the records that match the slot requirements,
     * newest first.
     *
     * @param skill the skill to list: -2 for all levels, -1 for custom ones
     * @param includeCompleted whether completed levels are listed too
     * @return a vector of records
     */
    public static Vector listLevels(final int skill, final boolean includeCompleted) {
        Vector v = new Vector();

        SlotRecordFilter filter = new SlotRecordFilter(skill, includeCompleted);
        RecordEnumeration re = null;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("sudoku_levels", true);
            re = rs.enumerateRecords(filter, null, false);
            while (re.hasNextElement()) {
                int id = re.nextRecordId();
                // The title is everything before the last ':', so every record must contain one.
                // For example, "0:0:-1:3009..." gives the title "0:0:-1". A record with no ':'
                // makes substring throw StringIndexOutOfBoundsException, and that exception is not
                // caught here.
                String puzzle = new String(rs.getRecord(id));
                String title = puzzle.substring(0, puzzle.lastIndexOf(':'));
                // Each record is inserted at the front, so the vector holds the records in reverse
                // enumeration order.
                v.insertElementAt(new PuzzleRecord(id, title), 0);
            }
            rs.closeRecordStore();
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
        }
        return v;
    }

    /**
     *  Loads the first available level from the record store.
     * No check on the pre-existing result state is made. To find an "unbeaten"
     * level, one may use the list method.
     *
     * @return a level, or an empty board if none could be loaded
     */
    public static int[][] loadFirstLevel() {
        RecordStore rs = null;
        int[][] ret = null;
        try {
            rs = RecordStore.openRecordStore("sudoku_levels", true);
            // loadLevel opens and closes the same store itself. RMS keeps the store open until
            // every open has been matched by a close.
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                ret = loadLevel(re.nextRecordId());
                if (ret != null) {
                    break;
                }
            }
            rs.closeRecordStore();
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
        }
        if (ret == null) {
            // When no record loads, the caller gets an empty 9x9 board instead of null.
            ret = new int[9][9];
        }
        return ret;
    }

    /**
     *  Saves a level back to the store.
     *
     * @param id the id of the level to update. -1 adds a new level
     * @param board the current board
     * @return the updated id
     */
    public static int saveLevel(int id, final int[][] board) {
        SavedGame sg = new SavedGame(4, board);
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("sudoku_levels", true);
            byte[] b = sg.toString().getBytes();
            // An id of -1 appends a record and returns the new id; any other id is overwritten and
            // returned unchanged. If the store fails, the id passed in comes back as is.
            if (id == -1) {
                id = rs.addRecord(b, 0, b.length);
            } else {
                rs.setRecord(id, b, 0, b.length);
            }
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
        } finally {
            close(rs);
        }
        return id;
    }

    /**
     *  Sets the result of the level with the given id.
     *
     * @param id the id of the level to update
     * @param seconds the time the level was solved in
     */
    public static void setLevelResult(final int id, final int seconds) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("sudoku_levels", true);
            String gd = new String(rs.getRecord(id));
            SavedGame sg = new SavedGame(gd);
            // Only these two fields change; the rest of the record is written back from its parsed
            // form.
            sg.completed = 1;
            sg.seconds = seconds;
            byte[] b = sg.toString().getBytes();
            rs.setRecord(id, b, 0, b.length);
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
        } finally {
            close(rs);
        }
    }

    /**
     *  Deletes a level from storage.
     *
     * @param id the id of the record to delete
     */
    public static void deleteLevel(final int id) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("sudoku_levels", true);
            rs.deleteRecord(id);
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
        } finally {
            close(rs);
        }
    }

    /**
     *  Stores a new level.
     *
     * @param level a string representation of the level
     */
    public static void addLevel(final String level) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("sudoku_levels", true);
            byte[] b = level.getBytes();
            rs.addRecord(b, 0, b.length);
            rs.closeRecordStore();
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
        }
    }

    /**
     *  Closes a store that was opened, also when an exception left it open.
     */
    static void close(final RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
            }
        }
    }

    /**
     *  Add default levels to the level store.
     */
    private static void addDefaultLevels(final RecordStore rs) {
        // Each entry is a colon-separated prefix followed by 81 digits. The second field is 0 for
        // five entries and 1 or 2 for six each.
        String[] levels = new String[] {
                "0:0:-1:" +
                "300952000067010000200000341012600007000304000500001890486000003000030570000149002",
                "0:0:-1:" +
                "094200680050400007003791400010300005075000940200007060008156700600003010031004820",
                "0:0:-1:" +
                "070000010506080407000903000035000180009306500017000620000807000703060208020000090",
                "0:0:-1:" +
                "007309200009201400610705038796000524000000000254000813970403062001802700005607300",
                "0:0:-1:" +
                "000900700000610005030004108008309000904000503000501200109400030700098000005002000",
                "0:1:-1:" +
                "035800000000000482800410000080600000270050014000003060000092001152000000000004270",
                "0:1:-1:" +
                "030000090000345000007000800000000000003501400000876000049010720500903006062407980",
                "0:1:-1:" +
                "072000850000030000005607300019702480050000070048309260001406900000020000086000520",
                "0:1:-1:" +
                "082001060001060004000240800005700020300000008070002900009017000600020500030400690",
                "0:1:-1:" +
                "090500200070100094600084000005000079008020600160000500000650007350009040001008060",
                "0:1:-1:" +
                "012000000090307150540610802281900040003250960060478013004000071109036080700005020",
                "0:2:-1:" +
                "006020000890000000040600910002000009005040600100000200053008020000000081000050700",
                "0:2:-1:" +
                "000082750000000600079010080020078045000205000580490060060040820008000000097820000",
                "0:2:-1:" +
                "001002003000000000040051760700040390100000002095070004053610040000000000800700600",
                "0:2:-1:" +
                "001000000090003120002850307900706005000000000600302004709024600048600010000000400",
                "0:2:-1:" +
                "000035001000100207300000000006040020003709400080050600000000004109004000700890000",
                "0:2:-1:" +
                "490000580370000061080513000008092100006050700009480300000639050860000034053000012"
        };

        // Each add has its own try block, so one failed record does not stop the rest.
        for (int i = 0; i < levels.length; i++) {
            try {
                byte[] b = levels[i].getBytes();
                rs.addRecord(b, 0, b.length);
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
            }
        }
    }

}
