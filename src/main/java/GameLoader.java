import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Static access to the "sudoku_levels" record store. Each record is one level stored as text
 * "completed:skill:time:cells", with the cells as the field after the last colon.
 */
public class GameLoader {
    /**
        Skill constants.
     */

    public final static int SKILL_ALL = -2;
    public final static int SKILL_CUSTOM = -1;
    public final static int SKILL_EASY = 0;
    public final static int SKILL_MEDIUM = 1;
    public final static int SKILL_HARD = 2;
    private final static String db_name = "sudoku_levels";
    /**
     * The bundled level strings are 88 bytes (7 header characters plus 81 cells), so they fit this
     * buffer without growing it.
     */
    private final static int buffersize = 90;

    /**
        Check if the level database exists.
     */
    public static boolean getDatabaseExists() {
        boolean exists = false;
        // listRecordStores returns null rather than an empty array when this suite owns no stores.
        String[] rs = RecordStore.listRecordStores();

        // Are there any existing record stores?
        if (rs == null) {
            return exists;
        }

        // Is the one we're looking for there?
        for (int i = 0; i < rs.length; i++) {
            if (rs[i].equals(db_name)) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
        Create recordstore, called by the "splash" screen if there was
        no database of levels to be found - each record in the database
        is a level.
     */
    public static void createDatabase() {
        RecordStore level_info = null;

        try
        {
            // Passing true creates the store if it is absent. Every method here opens with true,
            // so none fails for a missing store.
            level_info = RecordStore.openRecordStore(db_name, true);
            createLevels(level_info);
            level_info.closeRecordStore();
        }
        catch(RecordStoreException rse)
        {
            rse.printStackTrace();
        }
    }

    /**
        Load in information from record named "level_id" - where this
        value is the entry number in the database.
     */
    public static int[][] getLevel(int level_id) {
        RecordStore level_info = null;
        byte[] buffer = new byte[buffersize];
        int[][] level = null;

        try {
            level_info = RecordStore.openRecordStore(db_name, true);

            // Should we recreate?
            if (level_info.getNumRecords() == 0) {
                createLevels(level_info);
            }
            
            // Get level
            if (level_info.getRecordSize(level_id) > buffer.length) {
                // Default buffer to small, recreate it
                System.out.println("Default buffer too small, data was "+
                    level_info.getRecordSize(level_id)+" bytes.");
                buffer = null;
                buffer = new byte[level_info.getRecordSize(level_id)];
            }

            // getRecord returns the count of bytes copied, so no leftover tail of a larger buffer
            // is decoded. The method returns null if the store threw.
            level = new GameData(new String(buffer, 0,
                level_info.getRecord(level_id, buffer, 0))).level_data;
        } catch(RecordStoreException rse) {
            rse.printStackTrace();
        } finally {
            LevelStore.close(level_info);
        }

        return level;
    }

    /**
        List available levels of a certain difficulty, optional to also
        show levels marked as completed.
     */
    public static Vector getLevelList(int skill, boolean show_completed) {
        Vector list = new Vector();
        RecordStore level_info = null;
        RecordEnumeration re = null;
        LevelFilter levelfilter = new LevelFilter(skill, show_completed);

        try {
            level_info = RecordStore.openRecordStore(db_name, true);

            // Should we recreate?
            if (level_info.getNumRecords() == 0) {
                createLevels(level_info);
            }


            // Get list of level descriptions
            re = level_info.enumerateRecords(levelfilter, null, false);

            while (re.hasNextElement()) {
                int level_id = re.nextRecordId();
                String data = new String(level_info.getRecord(level_id));
                // Cuts at the last colon and keeps "completed:skill:time" for LevelDescription,
                // e.g. "0:1:-1".
                String description = data.substring(0, data.lastIndexOf(':'));
                list.insertElementAt(new LevelDescription(level_id, description),0);
            }
            re.destroy();
        } catch(RecordStoreException rse) {
            rse.printStackTrace();
        } finally {
            LevelStore.close(level_info);
        }

        return list;
    }

    /**
        Save a custom level.
     */
    public static int saveCustomLevel(int level_id, int[][] level_data) {
        RecordStore level_info = null;
        GameData level = new GameData(4, level_data);

        try {
            level_info = RecordStore.openRecordStore(db_name, true);

            // Convert some variables to string
            byte[] data = level.toString().getBytes();

            // Save data
            if (level_id == SKILL_CUSTOM) {
                level_id = level_info.addRecord(data, 0, data.length);
            }
            else {
                level_info.setRecord(level_id, data, 0, data.length);
            }

            level_info.closeRecordStore();
        } catch(RecordStoreException rse) {
            rse.printStackTrace();
        }

        return level_id;
    }

    /**
        Set level specifed by "level_id" as completed, and save
        the given time spent on the level.
     */
    public static void setLevelComplete(int level_id, int time_spent) {
        RecordStore level_info = null;

        try {
            level_info = RecordStore.openRecordStore(db_name, true);

            // Fetch level data
            GameData level = new GameData(new String(level_info.getRecord(level_id)));

            // Set data
            level.completed = 1;
            level.time_spent = time_spent;

            // Convert some variables to string
            byte[] data = level.toString().getBytes();

            // Save data
            level_info.setRecord(level_id, data, 0, data.length);
        } catch(RecordStoreException rse) {
            rse.printStackTrace();
        } finally {
            LevelStore.close(level_info);
        }
    }

    /**
        Remove a level.
     */
    public static void deleteLevel(int level_id) {
        RecordStore level_info = null;

        try {
            level_info = RecordStore.openRecordStore(db_name, true);
            level_info.deleteRecord(level_id);
            level_info.closeRecordStore();
        } catch(RecordStoreException rse) {
            rse.printStackTrace();
        }
    }

    /**
        Create a new level.
     */
    public static void createLevel(String level) {
        RecordStore level_info = null;

        try {
            level_info = RecordStore.openRecordStore(db_name, true);

            // Convert some variables to string
            byte[] data = level.getBytes();

            // Save data
            level_info.addRecord(data, 0, data.length);
            data = null;

            level_info.closeRecordStore();
        } catch(RecordStoreException rse) {
            rse.printStackTrace();
        }
    }

    /**
        Create some initial levels for the empty level store.
     */
    private static void createLevels(RecordStore level_info) {
        // Header "0:skill:-1" means not completed, skill 0 to 2, and time -1 until solved.
        String[] data = new String[] {
            "0:0:-1:300952000067010000200000341012600007000304000500001890486000003000030570000149002",
            "0:0:-1:094200680050400007003791400010300005075000940200007060008156700600003010031004820",
            "0:0:-1:070000010506080407000903000035000180009306500017000620000807000703060208020000090",
            "0:0:-1:007309200009201400610705038796000524000000000254000813970403062001802700005607300",
            "0:0:-1:000900700000610005030004108008309000904000503000501200109400030700098000005002000",
            "0:1:-1:035800000000000482800410000080600000270050014000003060000092001152000000000004270",
            "0:1:-1:030000090000345000007000800000000000003501400000876000049010720500903006062407980",
            "0:1:-1:072000850000030000005607300019702480050000070048309260001406900000020000086000520",
            "0:1:-1:082001060001060004000240800005700020300000008070002900009017000600020500030400690",
            "0:1:-1:090500200070100094600084000005000079008020600160000500000650007350009040001008060",
            "0:1:-1:012000000090307150540610802281900040003250960060478013004000071109036080700005020",
            "0:2:-1:001000000090003120002850307900706005000000000600302004709024600048600010000000400",
            "0:2:-1:000035001000100207300000000006040020003709400080050600000000004109004000700890000",
            "0:2:-1:490000580370000061080513000008092100006050700009480300000639050860000034053000012"
        };

        // Insert data  
        for (int i = 0; i < data.length; i++) {
            // Each insert has its own try, so one failing record does not stop the rest.
            try {
                byte[] sql_data = data[i].getBytes();
                level_info.addRecord(sql_data, 0, sql_data.length);
                sql_data = null;
            } catch(RecordStoreException rse) {
                rse.printStackTrace();
            }
        }
    }
}
