import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void logoThenMenuWithoutContinue() throws Exception {
        long start = System.currentTimeMillis();
        Phone.start();
        WormCanvas canvas = WormCanvas.getInstance();
        assertSame(canvas, Midlet.display.getCurrent());
        assertEquals(WormCanvas.STATE_LOGO, Phone.get(canvas, "state"));
        Phone.waitUntil(6000, () -> Phone.get(canvas, "state").equals(WormCanvas.STATE_MENU));
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertEquals(WormCanvas.ITEM_NEW_GAME, Phone.get(canvas, "menuOffset"));
        assertEquals(6, Phone.get(canvas, "menuItemCount"));
    }
}
