/**
 * One setting, stored as text "identifier:value".
 */
public class SettingData {
    /**
        Setting variables.
     */
    public int record_id;
    public String identifier;
    public String value;

    /**
        Construct new setting data.
     */
    public SettingData(String identifier, String value) {
        // record_id stays 0 until the caller assigns the id returned by addRecord.
        this.identifier = identifier;
        this.value = value;
    }

    /**
        Construct setting based on a database record.
     */
    public SettingData(int record_id, String data) {
        // Splits at the first colon, so a value may contain colons but an identifier may not. Data
        // without a colon makes substring throw.
        int data_seperator = data.indexOf(':');
        this.identifier = data.substring(0,data_seperator);
        this.value = data.substring(data_seperator+1);
        this.record_id = record_id;
    }

    /**
        Get to aid debugging.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        // Save data
        buffer.append(identifier);
        buffer.append(':');
        buffer.append(value);
        return buffer.toString();
    }
}
