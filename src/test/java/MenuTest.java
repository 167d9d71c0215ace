/*
 * Checks the main menu and the screens it opens by pressing keys and reading WormCanvas fields
 * through Phone, and checks screen text by capturing what a paint method draws with Phone.texts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 2, 14, 15 and 17: the menu, Help, About and the sound key. */
public class MenuTest {
    @Test
    public void highlightWrapsAndFireOpensEachScreenThatMenuLeaves() throws Exception {
        WormCanvas canvas = Phone.menu();
        assertEquals(0, canvas.menuIndex);
        Phone.press(Phone.UP);
        // UP on the first item wraps to index 5, the last, and DOWN wraps back to 0.
        assertEquals(5, canvas.menuIndex);
        Phone.press(Phone.DOWN);
        assertEquals(0, canvas.menuIndex);

        int[] items = {WormCanvas.ITEM_HIGH_SCORES, WormCanvas.ITEM_SETTINGS, WormCanvas.ITEM_HELP, WormCanvas.ITEM_ABOUT};
        int[] states = {WormCanvas.STATE_HIGH_SCORES, WormCanvas.STATE_SETTINGS, WormCanvas.STATE_HELP, WormCanvas.STATE_ABOUT};
        // Each item opens its own state, and MENU returns to the menu state.
        for (int i = 0; i < items.length; i++) {
            Phone.open(items[i]);
            assertEquals(states[i], Phone.state(canvas));
            Phone.press(Phone.MENU);
            assertEquals(WormCanvas.STATE_MENU, Phone.state(canvas));
        }
        // The loop leaves the highlight on About, so key -5 reaching the About state shows it
        // opens the highlighted item.
        Phone.press(-5);
        assertEquals(WormCanvas.STATE_ABOUT, Phone.state(canvas));
    }

    private static String page(WormCanvas canvas) throws Exception {
        return Phone.texts(g -> {
            Phone.set(canvas, "needsRedraw", true);
            canvas.paintHelp(g);
        });
    }

    @Test
    public void helpPagesTurnAndStopAtTheFirstAndTheLast() throws Exception {
        WormCanvas canvas = Phone.menu();
        Phone.open(WormCanvas.ITEM_HELP);
        assertTrue(page(canvas).contains("CONTROLS"));
        Phone.press(Phone.UP);
        // UP on the first page stays on the CONTROLS page.
        assertTrue(page(canvas).contains("CONTROLS"));
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.DOWN);
        }
        String last = page(canvas);
        // Five DOWNs reach the last page, which offers a previous page but not a next one.
        assertTrue(last.contains("prev page"));
        assertFalse(last.contains("next page"));
        assertTrue(last.contains("scores"));
        Phone.press(Phone.UP);
        assertTrue(page(canvas).contains("worm armour"));
    }

    @Test
    public void aboutShowsTheLongerCreditsOnlyWithAPublisher() throws Exception {
        WormCanvas canvas = Phone.menu();
        Phone.open(WormCanvas.ITEM_ABOUT);
        // Without a publisher, About shows the shorter credits.
        assertFalse(Midlet.hasPublisher);
        String credits = Phone.texts(g -> canvas.paintAbout(g));
        assertTrue(credits.contains("(c) by Lumenwork (TM)"));
        assertFalse(credits.contains("(c) Publisher:"));

        // fullVersion is set by reflection and then cleared again, so the tests that follow see
        // the default screen.
        Phone.set(canvas, "fullVersion", true);
        credits = Phone.texts(g -> canvas.paintAbout(g));
        Phone.set(canvas, "fullVersion", false);
        assertTrue(credits.contains("(c) Developer:"));
        assertTrue(credits.contains("(c) Publisher:"));
    }

    @Test
    public void starTogglesSoundInTheMenuAndInTheGame() throws Exception {
        Phone.menu();
        boolean sound = SoundPlayer.isSoundEnabled();
        Phone.press('*');
        assertEquals(!sound, SoundPlayer.isSoundEnabled());
        Phone.play();
        // Pressing star during play flips sound back, so the setting ends where it started.
        Phone.press('*');
        assertEquals(sound, SoundPlayer.isSoundEnabled());
    }
}
