/*
 * Selects level records for the enumeration in GameLoader.getLevelList by reading two fixed
 * positions of each record's text: character 0 as the completed flag and character 2 as the skill
 * digit.
 */
import javax.microedition.rms.RecordFilter;

public class LevelFilter implements RecordFilter{
    
    private String content;
    private char skill;
    private boolean any_skill = false;
    private boolean include_completed;

    public LevelFilter(int skill, boolean show_completed) {
        include_completed = show_completed;
        
        if (skill == GameLoader.SKILL_ALL) {
            any_skill = true;
        }

        if (skill == GameLoader.SKILL_CUSTOM) {
            skill = 4;
        }

        // Only the first character is kept, so skill 1 becomes '1' and matches records that begin
        // "0:1:".
        this.skill = Integer.toString(skill).charAt(0);
    }

    /**
        Check if a record matches the criteria.
     */
    public boolean matches(byte[] candidate) {
        boolean result = true;
        content = new String(candidate);

        // Does it match criteria?
        if (!include_completed && (content.charAt(0) == '1')) {
            result = false;
        }
        else if (!any_skill && (skill != content.charAt(2))) {
            result = false;
        }

        return result;
    }
}
