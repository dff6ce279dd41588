public class GameData {

    public int skill_level;
    public int completed = 0;
    public int time_spent = -1;
    public int level_data[][];

    public GameData(int skill_level, int level_data[][]) {
        this.skill_level = skill_level;
        this.level_data = level_data;
    }

    public GameData(String data) {
        // Parse data from a string and set data
        int cur_offset = data.indexOf(':');
        this.completed = Integer.parseInt(data.substring(0, cur_offset));
        data = data.substring(cur_offset + 1);
        // Skill level
        cur_offset = data.indexOf(':');
        this.skill_level = Integer.parseInt(data.substring(0, cur_offset));
        data = data.substring(cur_offset + 1);
        // time spent
        cur_offset = data.indexOf(':');
        this.time_spent = Integer.parseInt(data.substring(0, cur_offset));
        data = data.substring(cur_offset + 1);
        // level data
        this.level_data = new int[9][9];
        
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                // Digits are read with the outer index as the row of level_data, which matches
                // toString(), so a round trip keeps the same layout. The string must hold at least
                // 81 single digits.
                this.level_data[j][i] = Integer.parseInt(data.substring(j * 9 + i, j * 9 + i + 1));
            }
        }
    }

    public String toString() {
        // This writes the 81 digits in row-major order with no separators. Every value must be a
        // single digit so the parser can read it back.
        String levelStr = "";
        
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                levelStr += Integer.toString(this.level_data[i][j]);
            }
        }
        return this.completed + ":" + this.skill_level + ":" + this.time_spent + ":" + levelStr;
    }
}
