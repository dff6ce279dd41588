/**
 * Pairs a setting's key and value with its record id and converts it to and from "key:value" text.
 */
public final class Setting {
    public int recordId;
    public String key;
    public String value;

    public Setting(String key, String value) {
        this.key = key;
        this.value = value;
    }
    public Setting(int recordId, String serialized) {
        // Splits at the first colon only, so a value may itself contain colons.
        int colonIndex = serialized.indexOf(':');
        this.key = serialized.substring(0, colonIndex);
        this.value = serialized.substring(colonIndex + 1);
        this.recordId = recordId;
    }

    public final String toString() {
        return this.key + ":" + this.value;
    }
}
