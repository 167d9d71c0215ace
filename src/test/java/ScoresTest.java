/*
 * Writes a known high-score table into the record store, ends a game with a score that ranks
 * third, and drives the name entry by keypad. It then checks the table in memory, on screen and in
 * the record store. The record is a run of UTF name and int score pairs, which store writes and
 * stored reads back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Jobs 11 and 12: GAME OVER with a high score opens the name entry; the table in the record store. */
public class ScoresTest {
    private static final String[] NAMES = {"E", "D", "C", "B", "A"};

    private static void store(String[] names, int[] scores) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < names.length; i++) {
            out.writeUTF(names[i]);
            out.writeInt(scores[i]);
        }
        RecordStore store = RecordStore.openRecordStore(WormCanvas.HIGHSCORES_STORE_NAME, true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
    }

    private static String stored() throws Exception {
        RecordStore store = RecordStore.openRecordStore(WormCanvas.HIGHSCORES_STORE_NAME, false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        StringBuffer table = new StringBuffer();
        for (int i = 0; i < WormCanvas.HIGH_SCORE_COUNT; i++) {
            table.append(in.readUTF()).append(' ').append(in.readInt()).append(',');
        }
        return table.toString();
    }

    private static String name(WormCanvas canvas) throws Exception {
        return Phone.get(canvas, "playerName").toString();
    }

    @Test
    public void nameEntryPutsTheNewScoreInItsRowAndTheTableIsStored() throws Exception {
        WormCanvas canvas = Phone.menu();
        store(NAMES, new int[] {500, 400, 300, 200, 100});
        GameState2 game = Phone.play();
        Phone.run(() -> {
            // 350 falls between 400 and 300; with no tries left, the trap on the head ends the
            // game and opens the name entry.
            game.score = 350;
            game.tries = 0;
            game.getSlot(game.drones).items.addElement(Phone.sprite(GameConstants.TRAP, Phone.part(game, 0).pos));
        });
        Phone.waitUntil(5000, () -> Midlet.display.getCurrent() == canvas && Phone.state(canvas) == WormCanvas.STATE_NAME_ENTRY);
        assertEquals("your score is 350", Phone.get(canvas, "gameOverMessage"));

        // Three '5' presses add nothing; '2' gives L, and after a 600 ms pause an A is added with
        // no key pressed.
        Phone.press('5');
        Phone.press('5');
        Phone.press('5');
        assertEquals("", name(canvas));
        Phone.press('2');
        assertEquals("L", name(canvas));
        Thread.sleep(600);
        assertEquals("LA", name(canvas));

        // Key -4 then SELECT adds B, and '#' deletes the last letter.
        Phone.press(-4);
        Phone.press(Phone.SELECT);
        assertEquals("LAB", name(canvas));
        Phone.press('#');
        assertEquals("LA", name(canvas));
        Phone.press(-3);
        Phone.press(-3);
        Phone.press(-1);
        Phone.press(Phone.SELECT);
        assertEquals("L", name(canvas));
        // Ten SELECT presses add only seven G, which caps the name at 8 characters.
        Phone.press(-2);
        for (int i = 0; i < 10; i++) {
            Phone.press(Phone.SELECT);
        }
        assertEquals("LGGGGGGG", name(canvas));
        // '#' drops the last G and '2' adds an A, giving LGGGGGGA.
        Phone.press('#');
        Phone.press('2');

        Phone.press(Phone.MENU);
        assertEquals(WormCanvas.STATE_HIGH_SCORES, Phone.state(canvas));
        // The new score takes row 2, the third; 300 and 200 move down and 100 drops off.
        assertEquals(2, Phone.get(canvas, "newScoreIndex"));
        assertArrayEquals(new int[] {500, 400, 350, 300, 200}, (int[]) Phone.get(WormCanvas.class, "scoreValues"));
        assertTrue(Phone.texts(g -> canvas.paintHighScores(g)).contains("LGGGGGGA"));
        Phone.press(Phone.MENU);
        // Leaving the table writes it to the store in rank order.
        assertEquals("E 500,D 400,LGGGGGGA 350,C 300,B 200,", stored());

        // Clearing scoreValues and highScoresLoaded makes opening High Scores reload the table
        // from the store, and newScoreIndex of -1 means no row is new.
        Phone.set(WormCanvas.class, "scoreValues", new int[WormCanvas.HIGH_SCORE_COUNT]);
        Phone.set(canvas, "highScoresLoaded", false);
        Phone.open(WormCanvas.ITEM_HIGH_SCORES);
        assertArrayEquals(new int[] {500, 400, 350, 300, 200}, (int[]) Phone.get(WormCanvas.class, "scoreValues"));
        assertEquals(-1, Phone.get(canvas, "newScoreIndex"));
    }
}
