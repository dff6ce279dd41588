/**
 * Parsed header "completed:skill:time" of one level record. The completed and skill fields must be
 * single digits at positions 0 and 2. Time is everything from position 4, so it may have several
 * digits or a sign.
 */
public class LevelDescription {
    /**
        Level variables
     */
    public int level_id = 0;
    public int skill;
    public int time;
    public boolean completed;

    /**
        Construct new level description.
     */
    public LevelDescription(int level_id, String description) {
        // Set variables
        this.level_id = level_id;
        this.completed = (Integer.parseInt(description.substring(0,1)) == 1);
        this.skill = Integer.parseInt(description.substring(2,3));
        this.time = Integer.parseInt(description.substring(4));
    }

    /**
        Get debug info.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        // Save data
        buffer.append("id=");
        buffer.append(level_id);
        buffer.append(", skill=");
        buffer.append(skill);
        buffer.append(", completed=");
        buffer.append(completed);
        return buffer.toString();
    }

    /**
        Get string based on level_id and completed status.
     */
    public String getName() {
        // Generate a nice name for this level
        String id = Integer.toString(level_id);
        if (completed) {
            // Pads the id to four digits, e.g. 7 gives "0007". Ids must have at most four digits,
            // because substring throws for longer ones.
            return "0000".substring(id.length())+id+" ("+time+"s)";
        }
        return "0000".substring(id.length())+id;
    }
}
