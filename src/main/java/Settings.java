/*
 * Keeps string settings as identifier:value records in their own record store and mirrors them in
 * a static Vector that is filled once per run. load_settings must run before the Vector is read,
 * so getSetting, list_settings and setSetting each call it first. setSetting then writes to the
 * store and updates the cached entry, keeping both in step.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Settings {
    private final static String db_name = "sudoku_settings";
    private final static int buffersize = 32;
    /**
     * Set even when loading hit an exception, so a failed load is not retried and the Vector keeps
     * only the records read before the failure.
     */
    private static boolean settings_loaded = false;
    private static Vector settings;

    /**
        Get settings value.
     */
    public static String getSetting(String identifier, String default_value) {
        if (!settings_loaded) {
            load_settings();
        }

        SettingData sd = null;

        // Find requested setting
        Enumeration e = settings.elements();
        sd = null;
        // The loop does not stop at a match, so when identifiers are duplicated the last one in
        // the Vector wins.
        while (e.hasMoreElements()) {
            SettingData loopSetting = (SettingData)e.nextElement();

            // Setting exists
            if (identifier.equals(loopSetting.identifier)) {
                sd = loopSetting;
            }
        }

        // Value has not been set yet
        if (sd == null) {
            return default_value;
        }

        return sd.value;
    }

    /**
        List vector.
     */
    public static void list_settings() {
        if (!settings_loaded) {
            load_settings();
        }

        // Tell interested parties of result
        System.out.println("Listing settings:");
        Enumeration e = settings.elements();
        SettingData sd = null;
        while (e.hasMoreElements()) {
            sd = (SettingData)e.nextElement();
            System.out.println("\t"+sd.identifier+"\t"+sd.value);
        }

    }
    
    /**
        Set settings value.
     */
    public static void setSetting(String identifier, String value) {
        if (!settings_loaded) {
            load_settings();
        }

        RecordStore setting_info = null;
        
        try {
            // Open record store
            setting_info = RecordStore.openRecordStore(db_name, true);

            // Find requested setting
            Enumeration e = settings.elements();
            SettingData sd = null;
            while (e.hasMoreElements()) {
                SettingData loopSetting = (SettingData)e.nextElement();

                // Setting exists
                if (identifier.equals(loopSetting.identifier)) {
                    sd = loopSetting;
                }
            }
            // Value has not been set yet
            if (sd == null) {
                // A new setting is appended as a record and its returned id is kept, so later
                // updates overwrite that same record; the Vector gains the entry only after
                // addRecord succeeds.
                sd = new SettingData(identifier, value);
                byte[] data = sd.toString().getBytes();
                sd.record_id = setting_info.addRecord(data, 0, data.length);
                settings.addElement(sd);
            }
            // Update value in existing setting
            else {
                // The cached value changes before setRecord, so if the write throws, memory holds
                // the new value while the store keeps the old one.
                sd.value = value;
                byte[] data = sd.toString().getBytes();
                setting_info.setRecord(sd.record_id, data, 0, data.length);
            }

        } catch(RecordStoreException rse) {
            rse.printStackTrace();
        } finally {
            // Close record store
            LevelStore.close(setting_info);
        }
    }

    /**
        Load settings vector.
     */
    public static void load_settings() {
        // This only needs to run once a session
        if (settings_loaded) {
            return;
        }

        // Create new vector
        settings = new Vector();

        // Load settings from persistent storage
        RecordStore setting_info = null;
        byte[] buffer = new byte[buffersize];
        int number_of_records = 0;

        try {
            setting_info = RecordStore.openRecordStore(db_name, true);

            // Fetch settings
            number_of_records = setting_info.getNumRecords();
            // Reads record ids 1 through the record count, in order.
            for (int i = 1; i <= number_of_records; i++) {
                // The buffer grows to fit a record larger than 32 bytes and is then reused at that
                // size for later records.
                if (setting_info.getRecordSize(i) > buffer.length) {
                    // Default buffer to small, recreate it
                    System.out.println("Default buffer too small, data was "+
                        setting_info.getRecordSize(i)+" bytes.");
                    buffer = null;
                    buffer = new byte[setting_info.getRecordSize(i)];
                }

                // Read record into buffer
                int loaded_data = setting_info.getRecord(i, buffer, 0);
                // getRecord returns the byte count, so only that prefix of the buffer becomes the
                // string; SettingData splits it at the first ':', so a value may itself contain
                // colons.
                settings.addElement(new SettingData(i,new String(buffer, 0, loaded_data)));
            }

            setting_info.closeRecordStore();
        } catch(RecordStoreException rse) {
            rse.printStackTrace();
        }
        
        settings_loaded = true;
    }
}
