/*
 * Boots the game through Phone, checks the shown canvas starts in its logo state, then waits for
 * the menu and checks that three seconds passed and that it opens on new game with six items.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the logo for about three seconds, then the main menu. */
public class StartTest {
    @Test
    public void logoThenMenuWithoutContinue() throws Exception {
        // Taken before boot so the later elapsed check covers the whole logo time.
        long start = System.currentTimeMillis();
        Phone.boot();
        WormCanvas canvas = WormCanvas.getInstance();
        assertSame(canvas, Midlet.display.getCurrent());
        assertEquals(WormCanvas.STATE_LOGO, Phone.state(canvas));
        Phone.menu();
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertEquals(WormCanvas.ITEM_NEW_GAME, Phone.get(canvas, "menuOffset"));
        assertEquals(6, Phone.get(canvas, "menuItemCount"));
    }
}
