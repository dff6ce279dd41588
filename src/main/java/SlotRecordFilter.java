/*
 * Accepts only record-store records whose first byte is not '1' (unless completed records are
 * included) and whose third byte equals the chosen skill digit.
 */
import javax.microedition.rms.RecordFilter;

public final class SlotRecordFilter implements RecordFilter {
    private char skillChar;
    private boolean matchAnySkill = false;
    private boolean includeCompleted;

    public SlotRecordFilter(int skill, boolean includeCompleted) {
        this.includeCompleted = includeCompleted;
        if (skill == -2) matchAnySkill = true;
        // -2 turns off the skill check, and -1 is matched as skill 4; only the first digit of the
        // number is compared.
        if (skill == -1) skill = 4;
        skillChar = Integer.toString(skill).charAt(0);
    }

    public final boolean matches(byte[] candidate) {
        if (!includeCompleted && candidate[0] == '1') return false;
        if (!matchAnySkill && skillChar != candidate[2]) return false;
        return true;
    }
}
