import javax.microedition.rms.RecordFilter;

public final class SlotRecordFilter implements RecordFilter {
    private char digitChar;
    private boolean matchAnyLevel = false;
    private boolean includeDeleted;

    public SlotRecordFilter(int levelNumber, boolean includeDeleted) {
        this.includeDeleted = includeDeleted;
        if (levelNumber == -2) matchAnyLevel = true;
        if (levelNumber == -1) levelNumber = 4;
        digitChar = Integer.toString(levelNumber).charAt(0);
    }

    public final boolean matches(byte[] candidate) {
        if (!includeDeleted && (char)candidate[0] == '1') return false;
        if (!matchAnyLevel && digitChar != (char)candidate[2]) return false;
        return true;
    }
}
