/**
 * Parses a colon-separated puzzle entry into public fields and formats a zero-padded id label,
 * adding the solve time for completed puzzles.
 */
public final class PuzzleRecord {
    public int id;
    public int skill;
    public int seconds;
    public boolean completed;

    public PuzzleRecord(int id, String info) {
        this.id = id;
        // Reads fixed positions and skips the separators, so "1:3:125" gives completed true, skill
        // 3 and seconds 125.
        completed = Integer.parseInt(info.substring(0, 1)) == 1;
        skill = Integer.parseInt(info.substring(2, 3));
        seconds = Integer.parseInt(info.substring(4));
    }

    public final String toString() {
        return "id=" + id + ", skill=" + skill + ", completed=" + completed;
    }

    public final String label() {
        String idString = Integer.toString(id);
        // Pads the id to four digits, so id 7 becomes "0007".
        String paddedIdLabel = "0000".substring(idString.length()) + idString;
        if (completed) {
            paddedIdLabel = paddedIdLabel + " (" + seconds + "s)";
        }
        return paddedIdLabel;
    }
}
