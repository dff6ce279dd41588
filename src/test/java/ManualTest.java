/*
 * Opens each of the seven manual topics in turn. For each, it checks that the title matches the
 * list entry and that the form shows the text from ManualList.MANUAL_TOPICS at that index.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class ManualTest {
    @Test
    public void eachTopicOpensItsTextAndBackReturns() throws Exception {
        Phone.startPastLicense();
        Phone.select(2);
        Phone.await("Manual");
        String[] topics = Phone.entries();
        assertEquals(7, topics.length);
        for (int i = 0; i < topics.length; i++) {
            Phone.select(i);
            Form topic = (Form) Phone.await(topics[i]);
            assertEquals(ManualList.MANUAL_TOPICS[i][1], ((StringItem) topic.get(0)).getText());
            Phone.command(Command.BACK, 0);
            Phone.await("Manual");
        }
        // Entry 1 of the manual must be the terms of use.
        assertEquals("Terms of use", topics[1]);
        Phone.command(Command.BACK, 0);
        Phone.await("Sudoku");
    }
}
