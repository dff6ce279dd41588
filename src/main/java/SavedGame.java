/**
 * Holds one saved level (skill, completion flag, elapsed seconds and a 9×9 digit grid) and
 * converts it to and from a colon-separated string. toString writes exactly the form that the
 * string constructor parses.
 */
public final class SavedGame {
    public int skill;
    public int completed;
    public int seconds;
    public int[][] cells;

    /**
     * A new level starts not completed, with seconds -1.
     */
    public SavedGame(int skill, int[][] cells) {
        this.completed = 0;
        this.seconds = -1;
        this.skill = skill;
        this.cells = cells;
    }
    /**
     * Format is "completed:skill:seconds:cells", where cells is 81 single digits, row by row.
     */
    public SavedGame(String serialized) {
        // Each field ends at the next colon and is parsed as an int, so a missing colon or a
        // non-numeric part throws.
        int index = serialized.indexOf(':');
        String part = serialized.substring(0, index);
        this.completed = Integer.parseInt(part);
        String rest = serialized.substring(index + 1);

        int index2 = rest.indexOf(':');
        part = rest.substring(0, index2);
        this.skill = Integer.parseInt(part);

        rest = rest.substring(index2 + 1);
        int index3 = rest.indexOf(':');
        part = rest.substring(0, index3);
        this.seconds = Integer.parseInt(part);

        String cellString = rest.substring(index3 + 1);
        this.cells = new int[9][9];

        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                // Character y*9+x becomes cells[y][x], which keeps the row-by-row order of
                // toString; character 10, for example, is row 1, column 1.
                part = cellString.substring(y * 9 + x, y * 9 + x + 1);
                this.cells[y][x] = Integer.parseInt(part);
            }
        }
    }

    public final String toString() {
        String cellString = "";
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                cellString = cellString + this.cells[y][x];
            }
        }

        return this.completed + ":" + this.skill + ":" + this.seconds + ":" + cellString;
    }
}
