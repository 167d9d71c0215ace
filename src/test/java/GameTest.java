/*
 * Drives the game through the menu and keypad with the Phone helpers, then checks what GameState2
 * holds. Most tests start from the main menu through Phone.play or Phone.open, read the state's
 * fields directly, and make their own changes inside Phone.run so those changes land on the event
 * queue between frames rather than during one. All tests share the one MIDlet that Phone.boot
 * starts, so each leaves the game in whatever mode it reached, and Phone.menu brings it back to
 * the menu. Two tests also round-trip objects through GameUtil.writeObject and readObject.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.Test;

/** Jobs 3, 4, 5, 10 and 18: the game as the menu starts it and the keys drive it. */
public class GameTest {
    @Test
    public void newGameGoesThroughLevelAndGetReadyToPlayWithTheDifficultysLives() throws Exception {
        // In Settings, DOWN then FIRE changes the difficulty, and MENU leaves; the difficulty of 1
        // checked at the end of the test comes from this.
        Phone.open(WormCanvas.ITEM_SETTINGS);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.MENU);
        Phone.open(WormCanvas.ITEM_NEW_GAME);
        GameState2 game = Phone.game();
        // Mode 1 is when the HUD shows the level caption; the wait also needs the game canvas to
        // be the current screen.
        Phone.waitUntil(2000, () -> game.mode == 1 && Midlet.display.getCurrent() == GameCanvas.instance);
        assertTrue(Phone.texts(g -> GameCanvas2.INSTANCE.paintHud(g)).contains("LEVEL1"));

        Phone.waitUntil(2000, () -> game.mode == 2);
        // Once mode 2 is reached the worm has its full 11 parts; the count is read on the event
        // queue so no frame changes the vector mid-read.
        Phone.run(() -> assertEquals(11, game.getSlot(game.wormParts).items.size()));
        // Each paintHud call in mode 2 flips the visible flag of the wormParts slot, so the
        // painter checks that flip as well as the GET READY caption.
        assertTrue(Phone.texts(g -> {
            boolean shown = game.getSlot(game.wormParts).visible;
            GameCanvas2.INSTANCE.paintHud(g);
            assertEquals(!shown, game.getSlot(game.wormParts).visible);
        }).contains("GET READY"));

        Phone.waitUntil(5000, () -> game.mode == 3);
        assertEquals(1, game.difficulty);
    }

    @Test
    public void eachDirectionKeyMovesTheWormItsWayAndTheBodyFollows() throws Exception {
        // Phone.play clears the spawns around the worm, so only the keys move it here.
        GameState2 game = Phone.play();
        Vector3 lead = game.leader.pos;
        Vector3 start = new Vector3(lead);

        // RIGHT is held until the head is 150 to the right; still then waits for root.offset to
        // reach zero before anything is measured.
        Phone.hold(Phone.RIGHT, () -> lead.x >= start.x + 150);
        Phone.still(game);
        Phone.run(() -> {
            assertEquals(start.y, lead.y);
            // The camera follows the head: its x is 64 minus the head's x, so a head at 214 puts
            // the camera at -150.
            assertEquals(64 - lead.x, game.camera.pos.x);
            // Parts 1 to 10 trail the head on its row, each one further left than the part before
            // it.
            for (int i = 1; i < 11; i++) {
                assertEquals(lead.y, Phone.part(game, i).pos.y);
                assertTrue(Phone.part(game, i).pos.x < Phone.part(game, i - 1).pos.x);
            }
        });

        Phone.hold(Phone.UP, () -> lead.y <= start.y - 150);
        Phone.still(game);
        Phone.run(() -> {
            assertEquals(64 - lead.y, game.camera.pos.y);
            for (int i = 1; i < 11; i++) {
                assertEquals(lead.x, Phone.part(game, i).pos.x);
                // Going up makes y smaller, so each later part sits at a larger y than the one
                // ahead of it.
                assertTrue(Phone.part(game, i).pos.y > Phone.part(game, i - 1).pos.y);
            }
        });

        // The short LEFT and DOWN turns of 30 only check that the head keeps its row or column.
        Vector3 turn = new Vector3(lead);
        Phone.hold(Phone.LEFT, () -> lead.x <= turn.x - 30);
        Phone.still(game);
        assertEquals(turn.y, lead.y);
        Vector3 down = new Vector3(lead);
        Phone.hold(Phone.DOWN, () -> lead.y >= down.y + 30);
        assertEquals(down.x, lead.x);
    }

    @Test
    public void fireDropsOneShotAtTheTailEveryOneAndAHalfSeconds() throws Exception {
        GameState2 game = Phone.play();
        Vector shots = game.getSlot(game.shots).items;
        // FIRE drops one shot, and SELECT is pressed inside the cooldown, so there is still one
        // shot and the display stays on the game canvas.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SELECT);
        Phone.run(() -> {
            assertEquals(1, shots.size());
            // Part 10 is the last of the 11 parts, so the shot is dropped at the tail.
            assertTrue(((Sprite) shots.elementAt(0)).pos.equalsXY(Phone.part(game, 10).pos));
        });
        assertSame(GameCanvas.instance, Midlet.display.getCurrent());

        // After TIME_LIMIT has passed, SELECT fires too, which makes the second shot.
        Thread.sleep(GameCanvas2.TIME_LIMIT);
        Phone.press(Phone.SELECT);
        assertEquals(2, shots.size());
    }

    @Test
    public void menuKeySavesAndContinueRestoresTheGame() throws Exception {
        GameState2 game = Phone.play();
        // These values differ from a fresh game, so any of them surviving Continue shows it was
        // saved; setSize(7) cuts the worm to 7 parts.
        Phone.run(() -> {
            game.score = 120;
            game.levelIndex = 3;
            game.tries = 1;
            game.getSlot(game.wormParts).items.setSize(7);
        });
        Vector3 lead = new Vector3(game.leader.pos);
        Phone.run(() -> {
            // An animator with step 10 and loop limit 0 is placed on the head among the landed
            // items, so its fields can be checked after Continue.
            Animator spun = Animator.create(GameConstants.DIR_UP, 90);
            spun.angleStep = 10;
            spun.loopLimit = 0;
            Sprite item = new Sprite();
            item.frontEffect = spun;
            item.pos.copyFrom(lead);
            game.getSlot(game.landedItems).items.addElement(item);
        });
        Phone.press(Phone.MENU);
        WormCanvas canvas = Phone.menu();
        // After MENU the menu starts at Continue, because menuOffset plus menuIndex names the
        // highlighted item.
        assertEquals(WormCanvas.ITEM_CONTINUE, Phone.get(canvas, "menuOffset"));

        // reset wipes the live state, so everything checked after Continue must come from what was
        // saved.
        Phone.run(() -> game.reset());
        Phone.open(WormCanvas.ITEM_CONTINUE);
        Phone.waitUntil(2000, () -> Midlet.display.getCurrent() == GameCanvas.instance);
        assertEquals(3, game.mode);
        assertEquals(120, game.score);
        assertEquals(3, game.levelIndex);
        assertEquals(1, game.tries);
        assertEquals(7, game.getSlot(game.wormParts).items.size());
        assertTrue(lead.equalsXY(game.leader.pos));
        Phone.run(() -> {
            Animator spun = (Animator) ((Sprite) game.getSlot(game.landedItems).items.lastElement()).frontEffect;
            assertEquals(0, spun.loopLimit);
            assertEquals(90, spun.getAngle());
        });
    }

    private static byte[] bytes(SaveableState state) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GameUtil.writeObject(state, new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    private static SaveableState reread(SaveableState state) throws Exception {
        return GameUtil.readObject(new DataInputStream(new ByteArrayInputStream(bytes(state))));
    }

    @Test
    public void aCopyOfTheGameAndASavedSpriteKeepWhatTheyHold() throws Exception {
        GameState2 game = Phone.play();
        Phone.press(Phone.FIRE);
        Phone.run(() -> {
            // One update gives the Orbit a state from its speed and phase; putting it on a flyer
            // makes the copy carry a behavior.
            Orbit flight = new Orbit();
            flight.speed.set(20, 20, 0);
            flight.phase.set(90, 90, 0);
            flight.update();
            Sprite flyer = Phone.sprite(GameConstants.TRAP, game.leader.pos);
            flyer.behavior = flight;
            game.getSlot(game.flyers).items.addElement(flyer);

            GameState2 copy = (GameState2) game.createInstance();
            assertEquals(game.deadline, copy.deadline);
            // The flyers slot of the copy must serialize to the same bytes as the original's.
            assertArrayEquals(bytes(game.getSlot(game.flyers)), bytes(copy.getSlot(game.flyers)));
            assertEquals(game.camera.frontEffect.getWidth(), copy.camera.frontEffect.getWidth());
        });

        // An ImageSprite made from the resource still reports its width of 128 after a write and
        // read.
        assertEquals(128, ((ImageSprite) reread(new ImageSprite("/logo.png"))).getWidth());
        Mover mover = new Mover(false, 5, 1, 0, Mover.MODE_WRAP);
        mover.position = 9;
        // The createInstance copy and the write-read copy must agree after clearCache; neither
        // keeps the position of 9 set just before.
        Mover copy = (Mover) mover.createInstance();
        Mover read = (Mover) reread(mover);
        copy.clearCache();
        read.clearCache();
        assertEquals(5, copy.position);
        assertEquals(5, read.position);
    }

    @Test
    public void aTurnBackKeepsItsCornerInThePathAndTwoFlipsMakeAHalfTurn() {
        Worm path = new Worm();
        path.prepend(new Vector3(0, 0, 0), 1, 1);
        path.prepend(new Vector3(10, 10, 0), 1, 1);
        // The third point goes back along the line past (10,10), and the count of 3 shows the
        // corner at (10,10) is kept rather than merged.
        path.prepend(new Vector3(5, 5, 0), 1, 1);
        assertEquals(3, path.pointCount());

        // Adding with these flag bits set must give 270, which is 180 away from the 90 in the
        // first argument.
        assertEquals(270, GameUtil.addAngles(0x2000 | 90, 0x4000));
    }

    @Test
    public void debugKeysDrawPathsRebuildTheBodyAndCycleTheHeadsTable() throws Exception {
        Phone.open(WormCanvas.ITEM_NEW_GAME);
        GameState2 game = Phone.game();
        // Key '0' is pressed once the level caption is up and the canvas has started; it sets the
        // head's animator table to DIR_RIGHT.
        Phone.waitUntil(2000, () -> game.mode == 1 && (Boolean) Phone.get(GameCanvas.instance, "started"));
        Phone.press('0');
        Phone.run(() -> assertEquals(GameConstants.DIR_RIGHT, ((Animator) game.leader.frontEffect).tableIndex));

        Phone.waitUntil(5000, () -> game.mode == 3);
        boolean paths = GameCanvas2.showDebug;
        // During play '*' flips GameCanvas2.showDebug here.
        Phone.press('*');
        assertEquals(!paths, GameCanvas2.showDebug);

        Body root = game.root;
        // '#' builds a new root Body and sets it as the leader's behavior, and RIGHT must still
        // move the head afterwards.
        Phone.press('#');
        assertNotSame(root, game.root);
        assertSame(game.root, game.leader.behavior);
        Vector3 lead = game.leader.pos;
        int x = lead.x;
        Phone.hold(Phone.RIGHT, () -> lead.x >= x + 20);
    }
}
