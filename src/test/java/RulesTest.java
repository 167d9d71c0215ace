/*
 * Checks the game's rules by placing sprites straight into GameState2 slots on the event queue, on
 * a chosen worm part, and waiting for the mode the rule leads to. The HUD text checks tie the
 * modes together: 2 is GET READY, 3 is play, 4 shows OUCH!!!, 5 is level completed, 6 is GAME OVER
 * and 7 is YOU WIN. Phone.play clears the other spawns, so only the placed sprite acts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Jobs 6 to 9 and GAME OVER, with the sprites put where a rule needs them. */
public class RulesTest {
    private static Sprite enemy(Vector3 at) {
        Sprite enemy = new Sprite();
        // Builds an enemy from the first ANIM_SEQUENCE spec, placed at the given position.
        enemy.frontEffect = SpriteBase.createFromSpec(GameConstants.ANIM_SEQUENCE[0][0]);
        enemy.pos.copyFrom(at);
        return enemy;
    }

    private static String hud() throws Exception {
        return Phone.texts(g -> GameCanvas2.INSTANCE.paintHud(g));
    }

    /** Puts a sprite of image on the worm's part in slot, and waits for the game to reach mode. */
    private static Sprite put(GameState2 game, int slot, int image, int part, int mode) throws Exception {
        // A one-element array lets the lambda hand the new sprite back out of Phone.run.
        Sprite[] put = {null};
        Phone.run(() -> game.getSlot(slot).items.addElement(put[0] = Phone.sprite(image, Phone.part(game, part).pos)));
        Phone.waitUntil(3000, () -> game.mode == mode);
        return put[0];
    }

    @Test
    public void enemyBesideTheTailEatsOnePartAfterItsDelayAndShotsDestroyEnemies() throws Exception {
        GameState2 game = Phone.play();
        Vector parts = game.getSlot(game.wormParts).items;
        Vector enemies = game.getSlot(game.enemies).items;
        Sprite eater = enemy(Phone.part(game, 10).pos);
        Phone.run(() -> enemies.addElement(eater));
        long placed = System.currentTimeMillis();
        // The enemy beside the tail takes one part, going from 11 to 10, no sooner than 500 ms
        // after it was placed.
        Phone.waitUntil(3000, () -> parts.size() == 10);
        assertTrue(System.currentTimeMillis() - placed >= 500);
        Phone.run(() -> {
            // The eating enemy leaves the enemies slot and flies off with an Orbit behaviour at z
            // 2.
            assertFalse(enemies.contains(eater));
            assertTrue(eater.behavior instanceof Orbit);
            assertEquals(2, eater.pos.z);
        });

        Vector shots = game.getSlot(game.shots).items;
        Sprite target = enemy(Phone.part(game, 9).pos);
        Phone.run(() -> {
            // Two shots and two enemies share one spot; the second enemy is the target, so its
            // behaviour can be checked afterwards.
            game.levelIndex = 2;
            for (int i = 0; i < 2; i++) {
                shots.addElement(Phone.sprite(GameConstants.FOOD_BIG, target.pos));
                enemies.addElement(i == 0 ? enemy(target.pos) : target);
            }
            // checkCollisions runs directly inside Phone.run, so its effects are checked before
            // the next frame.
            GameCanvas2.INSTANCE.checkCollisions(true);
            assertTrue(enemies.isEmpty());
            assertTrue(shots.isEmpty());
            assertTrue(target.behavior instanceof Orbit);
            // With levelIndex 2, destroying both enemies brings the score to 220, and the worm
            // keeps its 10 parts.
            assertEquals(220, game.score);
            assertEquals(10, parts.size());
        });

        Orbit flight = new Orbit();
        flight.phase.set(90, 0, 0);
        flight.speed.set(1000, 0, 0);
        // With phase 90 and a speed of 1000 in x, one update puts the x offset at 1000, within 1.
        flight.update();
        assertEquals(1000, flight.offset.x, 1);
    }

    private static void take(GameState2 game, int powerUp) throws Exception {
        Vector powerUps = game.getSlot(game.powerUps).items;
        Phone.run(() -> {
            Sprite item = new Sprite();
            item.frame = (short) powerUp;
            // The power-up kind goes in frame and chooses its front and back effects from the
            // HUD_LAYOUT pair at 2*kind and 2*kind+1.
            item.frontEffect = SpriteBase.createFromSpec(GameConstants.HUD_LAYOUT[powerUp * 2]);
            item.backEffect = SpriteBase.createFromSpec(GameConstants.HUD_LAYOUT[powerUp * 2 + 1]);
            item.pos.copyFrom(game.leader.pos);
            powerUps.addElement(item);
        });
        // Waits until the head has picked up the item; the empty run then lets the frame that took
        // it finish.
        Phone.waitUntil(1000, () -> powerUps.isEmpty());
        Phone.run(() -> { });
    }

    private static int skin(GameState2 game) throws Exception {
        return ((ImageSprite) Phone.part(game, 1).frontEffect).imageIndex;
    }

    @Test
    public void powerUpsGiveATryAPartArmourFreezeAndPoints() throws Exception {
        GameState2 game = Phone.play();
        Vector parts = game.getSlot(game.wormParts).items;
        // The first kind-0 pickup leaves 3 tries and 12 parts; with tries set to 2, a second
        // pickup adds a try and no part.
        take(game, 0);
        assertEquals(3, game.tries);
        assertEquals(12, parts.size());
        Phone.run(() -> game.tries = 2);
        take(game, 0);
        assertEquals(3, game.tries);
        assertEquals(12, parts.size());

        take(game, 1);
        assertEquals(13, parts.size());
        // Kind 2 sets skin 2 and the WORM_TAIL image without adding a part; kind 8 gives 50
        // points.
        take(game, 2);
        assertEquals(2, game.skin);
        assertEquals(GameConstants.WORM_TAIL, skin(game));
        assertEquals(13, parts.size());
        take(game, 8);
        assertEquals(50, game.score);

        // Kind 3 freezes the worm: RIGHT does not move the head, FIRE makes no shot, and skin
        // returns to 0 within FREEZE_MAX.
        take(game, 3);
        assertEquals(GameConstants.WORM_BONUS, skin(game));
        assertTrue(hud().contains("FREEZE:"));
        int x = game.leader.pos.x;
        Phone.hold(Phone.RIGHT, 300);
        Phone.press(Phone.FIRE);
        assertEquals(x, game.leader.pos.x);
        assertTrue(game.getSlot(game.shots).items.isEmpty());
        Phone.waitUntil(GameCanvas2.FREEZE_MAX + 1000, () -> game.skin == 0);
        Phone.run(() -> assertEquals(GameConstants.WORM_BODY, skin(game)));
    }

    @Test
    public void hazardsCutTheWormCreaturesSwallowItAndTheLastTryEndsTheGame() throws Exception {
        GameState2 game = Phone.play();
        Vector parts = game.getSlot(game.wormParts).items;
        Vector drones = game.getSlot(game.drones).items;
        // A trap on the tail cuts the worm, and the drone is then removed so it stops cutting.
        Sprite drone = put(game, game.drones, GameConstants.TRAP, 10, 3);
        Phone.waitUntil(1000, () -> parts.size() < 11);
        Phone.run(() -> {
            drones.removeElement(drone);
            Vector food = game.getSlot(game.food).items;
            assertTrue(parts.size() > 0);
            // Each lost part becomes a FOOD sprite, so the food count equals 11 minus the parts
            // left.
            assertEquals(11 - parts.size(), food.size());
            assertEquals(GameConstants.FOOD, ((ImageSprite) ((Sprite) food.elementAt(0)).frontEffect).imageIndex);
        });

        // A creature on the head leads to mode 4 and sits on the head; once it is cleared, the
        // game goes to mode 2 with one try fewer and the worm back at 11 parts.
        Sprite creature = put(game, game.creatures, GameConstants.GRASS, 0, 4);
        assertTrue(creature.pos.equalsXY(game.leader.pos));
        assertTrue(hud().contains("OUCH!!!"));
        Phone.run(() -> game.getSlot(game.creatures).clearItems());
        Phone.waitUntil(3000, () -> game.mode == 2);
        assertEquals(2, game.tries);
        Phone.run(() -> assertEquals(11, parts.size()));

        Phone.waitUntil(5000, () -> game.mode == 3);
        // With no tries left, a trap on the head ends the game in mode 6.
        Phone.run(() -> game.tries = 0);
        put(game, game.drones, GameConstants.TRAP, 0, 4);
        Phone.waitUntil(3000, () -> game.mode == 6);
        assertTrue(hud().contains("GAME OVER"));
    }

    @Test
    public void theHeadOnTheBackdropPassesTheLevelAndTheTenthWins() throws Exception {
        GameState2 game = Phone.play();
        // A WALL sprite on the head completes level 1 in mode 5, then mode 1 shows LEVEL2 with
        // levelIndex 1.
        put(game, game.walls, GameConstants.WALL, 0, 5);
        assertTrue(hud().contains("LEVEL1 COMPLETED"));
        Phone.waitUntil(2000, () -> game.mode == 1);
        assertEquals(1, game.levelIndex);
        assertTrue(hud().contains("LEVEL2"));

        Phone.waitUntil(6000, () -> game.mode == 3);
        Phone.run(() -> {
            Phone.quiet(game);
            // levelIndex 9 is the tenth level, so completing it leads to mode 7.
            game.levelIndex = 9;
        });
        put(game, game.walls, GameConstants.WALL, 0, 5);
        Phone.waitUntil(2000, () -> game.mode == 7);
        assertTrue(hud().contains("YOU WIN"));
    }

    @Test
    public void gameOverWithAScoreThatDoesNotQualifyWaitsForMenu() throws Exception {
        GameState2 game = Phone.play();
        Phone.run(() -> game.tries = 0);
        put(game, game.drones, GameConstants.TRAP, 0, 6);
        // Two seconds later the game is still in mode 6 on the game canvas, so a score that does
        // not qualify opens no name entry.
        Thread.sleep(2000);
        assertEquals(6, game.mode);
        assertSame(GameCanvas.instance, Midlet.display.getCurrent());
        Phone.press(Phone.MENU);
        // After game over the menu starts at New Game, not Continue.
        assertEquals(WormCanvas.ITEM_NEW_GAME, Phone.get(Phone.menu(), "menuOffset"));
    }
}
