/*
 * Opens the menu, flips sound with the star key so the settings differ from the stored ones, then
 * wraps the highlight up to Exit and fires it.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 16: Exit saves changed settings and ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitSavesChangedSettingsAndEndsTheMidlet() throws Exception {
        WormCanvas canvas = Phone.menu();
        boolean sound = SoundPlayer.isSoundEnabled();
        Phone.press('*');
        Phone.press(Phone.UP);
        assertEquals(WormCanvas.ITEM_EXIT, (Integer) Phone.get(canvas, "menuOffset") + canvas.menuIndex);
        Phone.send(Phone.FIRE);
        Phone.waitUntil(2000, () -> GameConstants.debugMode);
        // The SETTINGS record begins with the sound flag, so reading it back shows Exit wrote the
        // flipped value.
        assertEquals(!sound, SettingsTest.stored().readBoolean());
    }
}
