/*
 * Keeps every setting in a static in-memory list that is loaded from the "sudoku_settings" record
 * store on first use. Lookups are answered from that list, and additions, changes and deletions
 * are written through to the store. Each public method loads the list first, so callers need no
 * setup call. A lookup returns the value of the first entry with a matching key, or the given
 * default when none matches.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsStore {
    /**
     * Set after the first load attempt, even a failed one, so loading is tried only once.
     */
    private static boolean loaded = false;
    private static Vector settings;

    public static String getSetting(String key, String _default) {
        if (!loaded) {
            loadSettings();
        }
        Enumeration elements = settings.elements();

        Setting result = null;
        while (elements.hasMoreElements()) {
            Setting element = (Setting) elements.nextElement();
            if (key.equals(element.key)) {
                result = element;
                break;
            }
        }
        if (result == null) {
            return _default;
        }
        return result.value;
    }

    /**
     * Adds a record for a new key, or rewrites the existing record in place, and keeps the record
     * id in the cached Setting.
     */
    public static void putSetting(String key, String value) {
        if (!loaded) {
            loadSettings();
        }
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("sudoku_settings", true);
            Setting result = null;
            Enumeration elements = settings.elements();

            // There is no break here, so with duplicate keys the last match is updated, while
            // getSetting reads the first.
            while (elements.hasMoreElements()) {
                Setting element = (Setting) elements.nextElement();

                if (key.equals(element.key)) {
                    result = element;
                }
            }
            
            if (result == null) {
                Setting setting = new Setting(key, value);
                byte[] serializedSetting = setting.toString().getBytes();
                // addRecord returns the new record id, which later updates and removeSetting
                // depend on.
                setting.recordId = recordStore.addRecord(serializedSetting, 0, serializedSetting.length);
                settings.addElement(setting);
            } else {
                // The cache is changed first, so if setRecord then throws, the new value stays in
                // memory but not in the store.
                result.value = value;
                byte[] serializedSetting = result.toString().getBytes();
                recordStore.setRecord(result.recordId, serializedSetting, 0, serializedSetting.length);
            }
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } finally {
            LevelStore.close(recordStore);
        }
    }

    public static void removeSetting(String key) {
        if (!loaded) { loadSettings(); }
        Enumeration elements = settings.elements();
        Setting result = null;

        while (elements.hasMoreElements()) {
            Setting setting = (Setting) elements.nextElement();

            if (key.equals(setting.key)) {
                result = setting;
                break;
            }
        }

        // Record ids start at 1, so 0 marks a setting that never received one, and such an entry
        // is left alone.
        if (result != null && result.recordId != 0) {
            try {
                RecordStore recordStore = RecordStore.openRecordStore("sudoku_settings", true);
                recordStore.deleteRecord(result.recordId);
                // The cached entry is dropped only after deleteRecord succeeds.
                settings.removeElement(result);
                recordStore.closeRecordStore();
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
        }
        
    }

    private static void loadSettings() {
        if (loaded) { return; }
        settings = new Vector();
        try {
            RecordStore recordStore = RecordStore.openRecordStore("sudoku_settings", true);
            // Starts at 110 bytes and is replaced by a larger buffer whenever a record exceeds it;
            // the larger size is kept for later records.
            byte[] dataBuffer = new byte[110];
            RecordEnumeration records = recordStore.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {
                int recordId = records.nextRecordId();
                if (recordStore.getRecordSize(recordId) > dataBuffer.length) {
                    System.out.println("Default buffer too small, data was " + recordStore.getRecordSize(recordId) + " bytes.");
                    dataBuffer = new byte[recordStore.getRecordSize(recordId)];
                }
                // getRecord returns the byte count, so only those bytes form the string, and stale
                // tail bytes from a longer earlier record are left out.
                int recordSize = recordStore.getRecord(recordId, dataBuffer, 0);
                settings.addElement(new Setting(recordId, new String(dataBuffer, 0, recordSize)));
            }
            recordStore.closeRecordStore();
        } catch (RecordStoreException ex) { ex.printStackTrace(); }
        loaded = true;
    }
     public static void printSettings() {
        if (!loaded) { loadSettings(); }
        System.out.println("Listing settings:");
        Enumeration elements = settings.elements();
        while (elements.hasMoreElements()) {
            Setting e = (Setting) elements.nextElement();
            System.out.println("\t" + e.key + "\t" + e.value);
        }
    }
}
