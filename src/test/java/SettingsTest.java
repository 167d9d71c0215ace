/*
 * Sets difficulty and sound on the Settings screen, checks the SETTINGS record written on leaving,
 * and checks that a new WormCanvas reads the record back; ExitTest also uses stored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 13: the settings are chosen, kept in the record store and read at start. */
public class SettingsTest {
    static DataInputStream stored() throws Exception {
        RecordStore store = RecordStore.openRecordStore("SETTINGS", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(record));
    }

    @Test
    public void difficultyAndSoundAreSavedOnLeavingAndReadAtStart() throws Exception {
        WormCanvas canvas = Phone.menu();
        assertTrue(SoundPlayer.isSoundEnabled());
        Phone.open(WormCanvas.ITEM_SETTINGS);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(2, canvas.getDifficulty());
        assertFalse(SoundPlayer.isSoundEnabled());
        Phone.press(Phone.MENU);
        DataInputStream settings = stored();
        // The record holds the sound flag first, then the difficulty.
        assertFalse(settings.readBoolean());
        assertEquals(2, settings.readInt());

        // Sound is turned on in memory first, so seeing it off after the new WormCanvas shows the
        // constructor loaded the stored settings.
        SoundPlayer.setSoundEnabled(true);
        assertEquals(2, new WormCanvas().getDifficulty());
        assertFalse(SoundPlayer.isSoundEnabled());
    }
}
