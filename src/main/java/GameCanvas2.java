/*
 * Runs a vertically scrolling worm game as one shared scene and draws it. Each onPaint first
 * advances the game unless gameState is paused, then draws the floor, every sprite layer and the
 * HUD. updateState dispatches on gameState.mode (0 start, 1 load, 2 get ready, 3 game, 4 hit, 5
 * pass, 6 over, 7 win). In the playing modes it calls updateGame (culling, enemy chase, animation,
 * eye blinking, spawning), then processHits (moves the body along the leader's path), then
 * checkCollisions; setMode runs the leave and enter actions of each mode. All mutable data lives
 * in gameState, whose numbered slots are sprite layers, and time comes from the pausable clock in
 * now(). The game is saved as one record in the "Game" record store and read back from it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Draws the entire game screen and runs the game logic: a stateful model
 * with timed transitions between states, sprite spawning, movement,
 * collision checks and saving of the game.
 */
class GameCanvas2 extends EventAdapter
{
    //-------------------------------------------------------------------------
    public static final String GAME_RECORD = "Game";

    /**
     * The one shared instance. The constructor is private, so every screen and menu reaches the
     * game through this field.
     */
    public static final GameCanvas2 INSTANCE = new GameCanvas2();

    /**
     * Cooldown in game milliseconds between two shots, passed to setDeadline. paintHud also uses
     * it to scale the timer bar.
     */
    public final static int TIME_LIMIT = 1500;

    /**
     * Length in game milliseconds of the freeze started by power-up kind 3. It is also the upper
     * limit for showing the freeze countdown.
     */
    public final static int FREEZE_MAX = 5000;

    /** The horizontal offset in pixels of the playing field edges. */
    private int viewOffset = -64;

    /**
     * The four pad fields each hold -1, 0 or +1 for one key direction. sendPadState adds the
     * negative and positive fields, so holding two opposite keys gives 0.
     */
    int padXNeg = 0;

    int padXPos = 0;

    int padYNeg = 0;

    int padYPos = 0;

    /**
     * Drawn once for each remaining try by drawOverlay, and animated every update by onTimer in
     * updateState.
     */
    final SpriteBase background =
        new ImageSprite(GameConstants.WATER);

    /**
     * Holds everything that is saved and loaded: modes, timers, layers, the leader, the camera and
     * the path.
     */
    private final GameState2 gameState =
        new GameState2();

    /**
     * Flipped by the '*' key in onKeyPressed.
     */
    public static boolean showDebug = false;
    
    //-------------------------------------------------------------------------
    //<editor-fold defaultstate="collapsed" desc="Initialization">

    private GameCanvas2()
    {
        // Load the level background.
        gameState.camera.frontEffect =
            new Tiler(new ImageSprite(GameConstants.FLOOR));
        
        // Initialize positions of objects in game.
        updateAvatarFrame();
        // These read gameState's slots, the sprite tables and camera, so they run only after
        // the floor effect is set.
        layoutSlots();
        updateBounds();
    }

    /**
     * Updates the bounds within which the player may move.
     */
    public void updateBounds()
    {
        // Lower limits: x may not go left of viewOffset (-64), y has no lower limit, and z may not
        // go below 0.
        gameState.root.lowerBound.set(viewOffset, Integer.MIN_VALUE, 0);
        // Upper x is 127 - viewOffset = 191, so the field spans 256 pixels. Upper y is the world y
        // of the screen row 118, which is 10 pixels above the bottom of the 128-pixel view. For
        // example, camera y 500 gives -382. Because followCamera only moves the camera up, this
        // limit keeps the worm from dropping off the bottom.
        gameState.root.upperBound.set(
          127 - viewOffset,
          -gameState.camera.pos.y + 128 - 10,
          Integer.MAX_VALUE
          );
    }

    /**
     * Sets up the player to reflect a new sprite frame. The Sprite frame table
     * is defined in GameConstants.
     */
    protected void updateAvatarFrame()
    {
        // Avoid reentrancy caused during loading.
        if (gameState.halted)
        {
            // While halted the leader keeps its current sprite. processHits calls this method on
            // every update, so this guard is what keeps the sprite fixed during a halt.
            return;
        }
        
        // Column 0 of SPRITE_PAIRS is the head sprite for the current skin and column 1 is the
        // body sprite used by layoutSlots. The leader's frontEffect must already be an Animator
        // for the cast below.
        final short spriteId = GameConstants.SPRITE_PAIRS[gameState.skin][0];

        gameState.leader.tracking = false;

        // Create a new sprite for animation.
        if (((Animator)gameState.leader.frontEffect).tableIndex != spriteId)
        {
            // A new Animator is built only when the skin's head sprite differs from the current
            // one. Otherwise the existing animator is kept and only gets offset3.x, the value that
            // create and onCommand take as an angle, so it keeps its other state.
            gameState.leader.frontEffect =
                Animator.create(spriteId, gameState.root.offset3.x);
        }
        else
        {
            // Because processHits runs this every update, a sprite set by the debug '0' key is
            // replaced again on the next update unless the worm is halted.
            gameState.leader.frontEffect.onCommand(
                gameState.root.offset3.x);
        }

        // The first body part shares the leader's sprite.
        final Vector wormParts = gameState.getSlot(gameState.wormParts).items;
        if (wormParts.size() > 0)
        {
            final Sprite head = (Sprite)wormParts.elementAt(0);
            // The head part and the leader hold the same SpriteBase object, so a change to the
            // leader's effect shows on the head too.
            head.frontEffect = gameState.leader.frontEffect;
            head.tracking = false;
        }
    }

    /**
     * Rearranges the worm to reflect the current rotation style. The Sprite
     * frame table is defined in GameConstants. The phase defines where
     * in the rotation each sprite starts so that the rotation is uniformly
     * spread out along the worm's body.
     */
    protected void layoutSlots()
    {
        // Avoid reentrancy caused during loading.
        if (gameState.halted)
        {
            return;
        }

        final Vector wormParts = gameState.getSlot(gameState.wormParts).items;
        // The head at index 0 is skipped. With one part the loop does not run, so count - 1 is
        // never 0 as a divisor.
        final int count = wormParts.size();
        final short spriteId = GameConstants.SPRITE_PAIRS[gameState.skin][1];
        // Each body part's starting frame comes from this frame count, spread evenly over the
        // parts.
        final int frames = ImageSprite.getFrameStep(spriteId);
        // Skip head 
        for (int i = 1; i < count; i++)
        {
            // Worked example with count 10 and frames 8: part 1 gets r 0, part 5 gets 32 / 9 = 3
            // and part 9 gets 64 / 9 = 7. r stays below frames, so the last part never repeats the
            // first part's frame.
            final Sprite item = (Sprite)wormParts.elementAt(i);

            // divide by size - 1 (to avoid next to first overlap)
            final int r = ((i - 1) * frames) / (count - 1);
            // Every body part gets a new ImageSprite on each call. That is why every method that
            // changes the number of parts calls layoutSlots afterwards.
            item.frontEffect = new ImageSprite(spriteId, r);
        }
    }
    
    /**
     * Adds a slot to the worm's tail.
     */
    protected void addSlot()
    {
        final Vector wormParts = gameState.getSlot(gameState.wormParts).items;

        // Add sprite to existing tail or start a new one.
        Sprite sprite;
        if (wormParts.size() > 0)
        {
            // The new tail is a copy of the current last part, or of the leader when the worm is
            // empty, so it starts at that sprite's position.
            sprite = new Sprite((Sprite)wormParts.lastElement());
        }
        else
        {
            sprite = new Sprite(gameState.leader);
        }
        // The copied sprite gets no behavior of its own. processHits places body parts along the
        // path instead.
        sprite.behavior = null;
        wormParts.addElement(sprite);

        // The body phases depend on the part count, so they are recomputed after every addition.
        layoutSlots();
    }

    /**
     * Removes the last slot of the worm's tail.
     */
    protected void removeSlot()
    {
        final Vector wormParts = gameState.getSlot(gameState.wormParts).items;

        final int count = wormParts.size();

        // Delete the trailing sprite, if any.
        if (count > 0)
        {
            // Only the last part is removed. An empty worm is left as it is and no re-layout
            // happens.
            wormParts.removeElementAt(count - 1);
            layoutSlots();
        }
    }

   //</editor-fold>

    //-------------------------------------------------------------------------
    //<editor-fold defaultstate="collapsed" desc="Main Update Loop">

    /**
     * Sends the key states to the player controller by setting the desired
     * scale vector.
     */
    protected void sendPadState()
    {
        // For example, left held (-1) and right held (+1) give x = 0, so the worm does not steer
        // either way.
        int x = padXNeg + padXPos;
        int y = padYNeg + padYPos;

        // The root controller reads this scale. pollSelection copies it to lastDirection when it
        // is non-zero.
        gameState.root.setScale(x, y);
    }

    /**
     * Copies the player controller output to the game state when it is
     * non-zero.
     */
    private void pollSelection()
    {
        Vector3 output = gameState.root.scale;

        if (output.x != 0 || output.y != 0)
        {
            // Input of (0, 0) is never copied, so lastDirection keeps the most recent steering
            // after all keys are released.
            gameState.lastDirection.copyFrom(output);
        }
    }

    public void onLeftSoftKeyPressed() throws Exception
    {
    }

    public void onRightSoftKeyPressed() throws Exception
    {
        // Modes 6 and 7 (over, win) have already deleted the save in setMode(), so only a game
        // still in progress is saved.
        if (gameState.mode < 6)
        {
            // Save the game before leaving it.
            saveGame();
        }
        // Returns to the WormCanvas screen in state 0. The game is not paused here except by the
        // clock pause inside saveGame.
        WormCanvas instance = WormCanvas.getInstance();
        instance.setState(0);
        Midlet.display.setCurrent(instance);
    }

    public void onStart() throws Exception
    {
    }

    /**
     * The press handlers ignore input while halted. The release handlers have no such guard, so a
     * key let go during a halt still clears its pad value and cannot stay stuck.
     */
    public void onLeftPressed() throws Exception
    {
        if (gameState.halted)
        {
            return;
        }

        padXNeg = -1;
        sendPadState();
    }

    public void onDownPressed() throws Exception
    {
        if (gameState.halted)
        {
            return;
        }

        padYPos = 1;
        sendPadState();
    }

    public void onUpPressed() throws Exception
    {
        if (gameState.halted)
        {
            return;
        }

        padYNeg = -1;
        sendPadState();
    }

    public void onRightPressed() throws Exception
    {
        if (gameState.halted)
        {
            return;
        }

        padXPos = 1;
        sendPadState();
    }

    /**
     * Clearing one side only and then resending keeps the other key's value. Releasing left while
     * right is still held leaves x at +1.
     */
    public void onLeftReleased() throws Exception
    {
        padXNeg = 0;
        sendPadState();
    }

    public void onDownReleased() throws Exception
    {
        padYPos = 0;
        sendPadState();
    }

    public void onUpReleased() throws Exception
    {
        padYNeg = 0;
        sendPadState();
    }

    public void onRightReleased() throws Exception
    {
        padXPos = 0;
        sendPadState();
    }

    /**
     * Firing needs four things in order: the worm is not halted, no freeze is running, the mode is
     * 3, and the shot cooldown has run out.
     */
    public void onFirePressed() throws Exception
    {
        if (gameState.halted)
        {
            return;
        }

        // isTimedOut is true while the freeze timeout from power-up kind 3 runs; paintHud shows
        // the FREEZE countdown in that case.
        if (gameState.isTimedOut(now()))
        {
            return;
        }

        if (gameState.mode != 3)
        {
            // Not in game mode.
            return;
        }

        // The deadline is the end of the cooldown set at the last shot. Until it passes, pressing
        // fire does nothing.
        if (gameState.isDeadlineReached(now()))
        {
            final Vector shots = gameState.getSlot(gameState.shots).items;
            final Vector wormParts = gameState.getSlot(gameState.wormParts).items;

            // With no body parts there is nowhere to drop the shot. No shot is made and the
            // cooldown is not restarted.
            final int count = wormParts.size();
            if (count > 0)
            {
                // Drop a shot at the tail of the worm.
                Sprite sprite = new Sprite();
                // The shot copies the position of the last part, the tail end. checkCollisions
                // tests it against every enemy.
                sprite.pos.copyFrom(((Sprite)wormParts.lastElement()).pos);
                sprite.frontEffect = new ImageSprite(GameConstants.FOOD_BIG);
                sprite.lastTickTime = now();
                shots.addElement(sprite);
                Resources.SOUND_DIE.play();
                // Restarts the cooldown, so the next shot is allowed TIME_LIMIT (1500) game
                // milliseconds later.
                gameState.setDeadline(now(), TIME_LIMIT);
            }
        }
    }

    //</editor-fold>

    //-------------------------------------------------------------------------
    //<editor-fold defaultstate="collapsed" desc="Debug Screen">

    public void onKeyPressed(int key) throws Exception
    {
        // Debug keys: '*' toggles showDebug, '#' rebuilds the root controller, and '0' steps the
        // leader through the sprite table.
        switch (key)
        {
            case '*':
                showDebug = !showDebug;
                break;

            case '#':
                // The argument is the negation of gameState.isFinished().
                gameState.rebuildRoot(!gameState.isFinished());
                break;
                
            case '0':
                // Moves to the next entry of SPRITE_TABLE and wraps to 0 after the last one, with
                // angle 270. updateAvatarFrame restores the skin's sprite on the next update
                // unless the worm is halted.
                gameState.leader.frontEffect =
                    Animator.create((
                    ((Animator)gameState.leader.frontEffect).
                        tableIndex + 1) % GameConstants.SPRITE_TABLE.length,
                        270);
                break;

            default:
                break;
        }
    }

    //</editor-fold>

    //-------------------------------------------------------------------------
    //<editor-fold defaultstate="collapsed" desc="Drawing Code">

    protected void drawOverlay(Graphics g)
    {
        if (gameState.mode >= 2 && gameState.mode <= 4)
        {
            // One background icon for each try left, shown in modes 2 to 4.
            for (int i = 0; i < gameState.tries; i++)
            {
                // Icons are placed left to right from the top-left corner, one icon width apart.
                // For example, 3 tries draw icons at x 0, w and 2w.
                background.drawAligned(g, i * background.getWidth(), 0, 0);
            }
        }
    }

    protected void drawWorld(Graphics g)
    {
        final Sprite level = gameState.camera;
        // The camera sprite's frontEffect is the floor Tiler set in the constructor. It is drawn
        // at the negated camera position.
        level.frontEffect.drawAligned(g, -level.pos.x, -level.pos.y, 0);

        GameUtil.clipToView(g);

        g.setColor(0x000000);
        // Screen x of the left field edge. Sprites are drawn at camera plus world position, so
        // world x viewOffset (-64) appears at camera.x - 64.
        int x = level.pos.x + viewOffset;
        g.drawLine(x, 0, x, 128);
        // Screen x of the right edge, world x 192. For example, camera.x 94 (leader at x -30) puts
        // the left line at 30 and the right line at 286, which is off the screen.
        x = level.pos.x + 128 - viewOffset;
        g.drawLine(x, 0, x, 128);
    }

    protected boolean drawGroup(Graphics g,
                                             int x, int y, int z,
                                             boolean notHindSprite,
                                             Vector items,
                                             boolean drawSubs,
                                             boolean keepStack)
    {
        // Every layer is drawn shifted by the camera position, the same mapping that drawWorld
        // uses for the edge lines.
        return Sprite.paintAll(g,
                               gameState.camera.pos.x + x,
                               gameState.camera.pos.y + y,
                               z,
                               notHindSprite, items, drawSubs, keepStack);
    }

    protected void drawLayer(Graphics g,
                                          GameState layer,
                                          boolean notHindSprite, boolean drawSubs)
    {
        // Layers whose visible flag is false are not drawn at all.
        if (layer.visible)
        {
            // Passes z 5 and false as notHindSprite. This method's own notHindSprite and drawSubs
            // flags go on as drawGroup's drawSubs and keepStack.
            drawGroup(g, 0, 0, 5, false, layer.items, notHindSprite, drawSubs);
        }
    }

    protected void drawAllLayers(Graphics g)
    {
        int i;

        // Three passes are made. Slots below nextSlotIndex are drawn with flags (true, false),
        // then all slots with (false, true), then the rest with (true, false). For example, with
        // nextSlotIndex 3 and slotCount 8 the passes cover 0-2, 0-7 and 3-7, so each layer is
        // drawn twice.
        for (i = 0; i < gameState.nextSlotIndex; i++)
        {
            drawLayer(g, gameState.getSlot(i), true, false);
        }
        // The middle pass covers every slot. Whatever it draws lies over the first pass and under
        // the third.
        for (i = 0; i < gameState.slotCount; i++)
        {
            drawLayer(g, gameState.getSlot(i), false, true);
        }
        // Starts where the first pass stopped, so this pass and the first one together cover each
        // slot exactly once.
        for (i = gameState.nextSlotIndex; i < gameState.slotCount; i++)
        {
            drawLayer(g, gameState.getSlot(i), true, false);
        }
    }

    protected void paintHud(Graphics g)
    {
        drawWorld(g);
        drawAllLayers(g);

        GameUtil.clipToView(g);

        // Show the timer bar.
        final long gray = gameState.remainingUntilDeadline(now());
        // gray is the cooldown time left before the next shot, and points works out to 32 + gray *
        // 64 / 1500. The cast applies to gray before the multiply. For example, 1500 ms left gives
        // 96, 750 gives 64 and 0 gives 32.
        final int points = 96 - (64 - (int)gray * 64 / TIME_LIMIT);
        g.setColor(0x000000);
        // The black part runs from y 32 down to points, so it is tallest just after a shot.
        g.fillRect(1, 32, 2, points - 32);
        g.setColor(0xff8080);
        // The pink part runs from points to y 96. It fills the whole 64-pixel bar when gray is 0,
        // that is, when firing is allowed again.
        g.fillRect(1, points, 2, 96 - points);

        g.setFont(GameConstants.SMALL_FONT);
        GameUtil.drawShadowedText("MENU", g, 127, 129, 10, 0xd0d0a0);

        // Draw score.
        GameUtil.drawShadowedText("" + gameState.score, g, 64, 1, 1, 0xe0e0b0);

        switch (gameState.mode)
        {
            case 1: // load
                GameUtil.clipToView(g);
                g.setFont(GameConstants.LARGE_FONT);
                GameUtil.drawShadowedText("LEVEL" + (gameState.levelIndex + 1),
                    g, 64, 32, 5, 0xd0d090);
                break;

            case 2: // get ready
                GameUtil.clipToView(g);
                g.setFont(GameConstants.BOLD_FONT);
                GameUtil.drawShadowedText("GET READY", g, 64, 32, 5, 0x90d090);
                // Blink the worm.
                gameState.getSlot(gameState.wormParts).visible = !gameState.getSlot(gameState.wormParts).visible;
                if (gameState.paused)
                {
                    GameUtil.clipToView(g);
                    g.setFont(GameConstants.LARGE_FONT);
                }
                break;

            case 3: // game
                GameUtil.clipToView(g);
                g.setFont(GameConstants.BOLD_FONT);

                GameUtil.clipToView(g);
                g.setFont(GameConstants.LARGE_FONT);

                // Get ready toggles the worm layer's visibility on every paint. Setting it back to
                // true here keeps the worm from staying hidden if get ready ended on a hidden
                // frame.
                gameState.getSlot(gameState.wormParts).visible = true;

                // Show countdown time. Seconds with one decimal of precision.
                if (gameState.isTimedOut(now()))
                {
                    final long time = gameState.timeoutRemaining(now());
                    if (time >= 0 && time <= FREEZE_MAX)
                    {
                        GameUtil.drawShadowedText("FREEZE:", g, 64, 22, 5, 0xa0d0d0);
                        // Whole seconds plus the tenths digit. For example, 3456 ms shows "3.4
                        // seconds", because 3456 / 1000 is 3 and 3456 / 100 % 10 is 4.
                        GameUtil.drawShadowedText("" + time / 1000 + "." + (time / 100) % 10 + " seconds", g, 64, 42, 5, 0xa0d0d0);
                    }
                }
    
                if (gameState.paused)
                {
                }
                break;

            case 4: // hit
                GameUtil.clipToView(g);
                g.setFont(GameConstants.BOLD_FONT);

                GameUtil.clipToView(g);
                g.setFont(GameConstants.LARGE_FONT);

                GameUtil.drawShadowedText("OUCH!!!", g, 64, 32, 5, 0xd09090);
    
                if (gameState.paused)
                {
                }
                break;

            case 5: // pass
                GameUtil.clipToView(g);
                g.setFont(GameConstants.LARGE_FONT);
                GameUtil.drawShadowedText("LEVEL" + (gameState.levelIndex + 1) + " COMPLETED", g, 64, 32, 5, 0xd0d090);
                break;

            case 6:
                GameUtil.clipToView(g);
                g.setFont(GameConstants.LARGE_FONT);
                GameUtil.drawShadowedText("GAME OVER", g, 64, 32, 5, 0xffffff);
                break;

            case 7:
                GameUtil.clipToView(g);
                g.setFont(GameConstants.LARGE_FONT);
                GameUtil.drawShadowedText("YOU WIN", g, 64, 32, 5, 0xffffff);
                break;

            default:
                break;
        }
    }

    //</editor-fold>

    //-------------------------------------------------------------------------
    //<editor-fold defaultstate="collapsed" desc="Culling Code">

    /**
     * Checks if a sprite is far outside the visible bounds.
     */
    protected boolean isFarOffscreen(Sprite a)
    {
        int sx = gameState.camera.pos.x;
        int sy = gameState.camera.pos.y;

        // These are screen coordinates: camera offset plus world position, the same mapping
        // drawGroup uses.
        int x = sx + a.pos.x;
        int y = sy + a.pos.y;

        SpriteBase frontEffect = a.frontEffect;
        // frontEffect must not be null here, unlike in isOnScreen, which tests it first.
        final int hw = frontEffect.getWidth() / 2;
        final int hh = frontEffect.getHeight() / 2;

        // Check if sprite is far offscreen.
        return !GameConstants.BOUNDS.containsWithMargin(x, y, hw, hh);
    }
    
    /**
     * Checks if an object is below the screen.
     */
    protected boolean isBelowScreen(Sprite a)
    {
        int sy = gameState.camera.pos.y;
        int y = sy + a.pos.y;

        SpriteBase frontEffect = a.frontEffect;
        final int hh = frontEffect.getHeight() / 2;

        // True once the sprite's top edge is 64 or more pixels below the 128-pixel view. For
        // example, half height 8 and screen y 200 give top 192, so the sprite is dropped.
        return y - hh >= 192;
    }
    
    /**
     * Checks if an object is not far above the screen.
     */
    protected boolean isOnScreen(Sprite a)
    {
        int sy = gameState.camera.pos.y;
        int y = sy + a.pos.y;

        SpriteBase frontEffect = a.frontEffect;
        // A sprite with no front effect counts as off screen, so updateLayer neither animates nor
        // updates it.
        if (frontEffect == null)
        {
            return false;
        }

        final int hh = frontEffect.getHeight() / 2;

        // True unless the bottom edge is more than 64 pixels above the view. Content spawned far
        // ahead stays frozen until it comes within that margin.
        return y + hh >= -64;
    }

    /**
     * Selectively removes offscreen and expired sprites from a layer.
     */
    protected void cullLayer(GameState layer)
    {
        Vector items = layer.items;
        int count = items.size();

        // The loop runs from the end of the list, so removeElementAt(j) only shifts items that
        // have already been checked.
        for (int j = count - 1; j >= 0; j--)
        {
            Sprite item = (Sprite)items.elementAt(j);
            boolean drop = false;

            // Remove expired sprites.
            if (!drop && layer.cullExpired && item.hasReachedTime(now()))
            {
                drop = true;
            }
            // The tests run in a fixed order and the first one that matches decides. Each test
            // runs only when its flag is set on the layer.
            if (!drop && layer.cullOffscreen)
            {
                drop = isFarOffscreen(item);
            }
            // Sprites whose front effect reports itself interactive are removed from layers with
            // cullInteractive set.
            if (!drop && layer.cullInteractive && item.frontEffect != null && item.frontEffect.isInteractive())
            {
                drop = true;
            }

            if (!drop && layer.cullBelowScreen)
            {
                // Remove sprites that fall below the screen.
                drop = isBelowScreen(item);
            }
            if (drop)
            {
                items.removeElementAt(j);
            }
        }
    }

   /**
    * Culls the game layers.
    */
    protected void cullAll()
    {
        for (int i = 0; i < gameState.slotCount; i++)
        {
            cullLayer(gameState.getSlot(i));
        }
    }

    //</editor-fold>

    //-------------------------------------------------------------------------
    //<editor-fold defaultstate="collapsed" desc="Shared Update Codes">

    protected void updateLayer(GameState layer)
    {
        Vector items = layer.items;
        int size = items.size();

        // size is read once before the loop, so update() on a sprite must not add to or remove
        // from this layer's list.
        for (int i = 0; i < size; i++)
        {
            Sprite a = (Sprite)items.elementAt(i);

            // Only process visible sprites.
            if (!isOnScreen(a))
            {
                continue;
            }

            if (a.frontEffect != null)
            {
                // Front and back effects advance on game time before the sprite's own update, so a
                // paused clock freezes the animations too.
                a.frontEffect.onTimer(now());
            }
            if (a.backEffect != null)
            {
                a.backEffect.onTimer(now());
            }
            a.update();
        }
    }

    protected void updateGame()
    {
        // Culling runs first, so removed sprites are neither updated nor spawned around later in
        // this call.
        cullAll();

        final Vector landedItems = gameState.getSlot(gameState.landedItems).items;
        final Vector spinningItems = gameState.getSlot(gameState.spinningItems).items;

        // Move finished rotation sprites back.
        for (int j = spinningItems.size() - 1; j >= 0; j--)
        {
            Sprite a = (Sprite)spinningItems.elementAt(j);
            // Every sprite in spinningItems must have an Animator as its front effect.
            // checkCollisions sets this up when it moves an item here.
            final Animator ia = (Animator)a.frontEffect;
            // A loopLimit of 0 means the spin has finished. The sprite goes back to the landed
            // items as a flat, unspun item.
            if (ia.loopLimit == 0)
            {
                spinningItems.removeElementAt(j);
                landedItems.addElement(a);
                ia.loopLimit = 0;
                // Drops the back half that checkCollisions created when the spin started.
                a.backEffect = null;
                // Spinning items sit at z 1. Going back to 0 returns them to the level of the
                // landed layer.
                a.pos.z = 0;
            }
        }

        // Enemies chase the worm's tail and eat parts of it.
        final Vector wormParts = gameState.getSlot(gameState.wormParts).items;
        // Enemies chase and eat only during mode 3 and only while the worm has parts.
        if (gameState.mode == 3 && wormParts.size() > 0)
        {
            // In spite of its name, head is the position of the last part, the tail end of the
            // worm.
            final Vector3 head =
                ((Sprite)wormParts.lastElement()).pos;

            final GameState enemies = gameState.getSlot(gameState.enemies);
            final GameState flyingOff = gameState.getSlot(gameState.flyingOff);

            for (int j = enemies.items.size() - 1; j >= 0; j--)
            {
                if (wormParts.size() == 0)
                {
                    // All devoured.
                    break;
                }

                Sprite a = (Sprite)enemies.items.elementAt(j);
                // The distance is measured before the move. Each update the enemy moves
                // min(distance, 3 + difficulty + random + levelIndex / 2) pixels toward the tail,
                // so it never overshoots. For example, difficulty 1, levelIndex 4 and a random 0
                // give 6.
                final int oldDistance = Vector3.distance(a.pos, head);

                if (oldDistance <= 15)
                {
                    // The eating delay grows with lower difficulty and on earlier levels. For
                    // example, difficulty 1 and levelIndex 0 give 300 - 100 + 200 = 400 ms. Skin 2
                    // multiplies it by ten; skin 1 makes it zero.
                    int ms = 300 - gameState.difficulty * 100 + (10 - gameState.levelIndex) * 20;

                    if (gameState.skin == 2)
                    {
                        ms = ms * 10;
                    }
                    else if (gameState.skin == 1)
                    {
                        ms = 0;
                    }

                    // Wait before eating.
                    if (a.frame == 0)
                    {
                        // frame works as an eating state: 0 means not yet close, 1 means the wait
                        // has started. New enemies from checkCollisions start at frame 0.
                        a.lastTickTime = now();
                        a.frame = 1;
                    }
                    else if (now() - a.lastTickTime >= ms)
                    {
                        // Long.MIN_VALUE means no bite has happened yet. Setting it to now makes
                        // the first bite also wait a full ms, unless ms is 0, and keeps now -
                        // lastBiteTime from overflowing.
                        if (gameState.lastBiteTime == Long.MIN_VALUE)
                        {
                            gameState.lastBiteTime = now();
                        }

                        // Eat no more than one part per delay.
                        if (now() - gameState.lastBiteTime >= ms)
                        {
                            gameState.lastBiteTime = now();
                            // Removing index j is safe because the loop runs backwards and breaks
                            // right after the bite.
                            enemies.items.removeElementAt(j);

                            // The eaten part and the enemy fly away together.
                            Sprite b = new Sprite((Sprite)wormParts.lastElement());

                            // The enemy and the bitten part each get their own random orbit so
                            // that they fly off.
                            Orbit age = new Orbit(true);
                            age.phase.set(MathUtil.randomUpTo(360),
                                MathUtil.randomUpTo(360), 0);
                            age.period.set(2 + MathUtil.randomUpTo(2),
                                2 + MathUtil.randomUpTo(2), 0);
                            age.speed.set(2 + MathUtil.randomUpTo(2),
                                2 + MathUtil.randomUpTo(2), 0);
                            // The copy gives the part its own Orbit, so the two sprites do not
                            // share one behavior.
                            b.behavior = (Node)GameUtil.copyObject(age);
                            a.behavior = age;

                            // Both are raised to z 2 and moved to the flyingOff layer. From there
                            // they can no longer collide with the worm.
                            a.pos.z = 2;
                            b.pos.z = 2;

                            flyingOff.items.addElement(b);
                            flyingOff.items.addElement(a);

                            // The copy b is taken before this call, because removeSlot deletes
                            // that same last part.
                            removeSlot();

                            if (wormParts.size() == 0)
                            {
                                Resources.ICON_LIFE.play();
                                setMode(4);
                                break;
                            }
                            Resources.SOUND_EAT.play();
                            // Only one part is eaten per update, even when several enemies are in
                            // range.
                            break;
                        }
                    }
                }
                else
                {
                    // Leaving the 15-pixel range restarts the wait, so an enemy must stay close
                    // for ms in one stretch before it can bite.
                    a.lastTickTime = now();
                }

                // Speed increases with difficulty and level.
                final int steps =
                    Math.min(oldDistance,
                      (6 + gameState.difficulty - 3) +
                      MathUtil.randomUpTo(1) +
                      gameState.levelIndex / 2
                      );

                // Move towards head.
                a.pos.interpolate(a.pos, head, steps, oldDistance);
            }
        }

        // Animate visible items.
        for (int i = 0; i < gameState.slotCount; i++)
        {
            // Every layer is animated after the enemies have moved, so each update draws their new
            // positions.
            updateLayer(gameState.getSlot(i));
        }

        // Move landed sprites back.
        final GameState landedLayer = gameState.getSlot(gameState.landedItems);
        final GameState fallingItems = gameState.getSlot(gameState.fallingItems);
        for (int j = fallingItems.items.size() - 1; j >= 0; j--)
        {
            Sprite a = (Sprite)fallingItems.items.elementAt(j);
            // A flying item that has come down below z 1 lands: its spin stops and it returns to
            // landedItems.
            if (a.pos.z < 1)
            {
                // Landing clamps z at 1 and removes the back half and the orbit behavior, so the
                // item rests where it came down.
                a.pos.z = 1;
                a.backEffect = null;
                fallingItems.items.removeElementAt(j);

                a.behavior = null;
                // The front effect must be an Animator. Its spin is stopped so the landed item no
                // longer turns.
                final Animator ia = (Animator)a.frontEffect;
                ia.angleStep = 0;
                ia.loopLimit = 0;
                landedLayer.items.addElement(a);
            }
        }

        // The leader, not the last body part, is the target the eyes look at.
        final Vector3 lead = gameState.leader.pos;

        // Blink the eyes and point them at the leader.
        final GameState eyes = gameState.getSlot(gameState.eyes);
        for (int j = eyes.items.size() - 1; j >= 0; j--)
        {
            Sprite a = (Sprite)eyes.items.elementAt(j);
            // Eyes off screen neither blink nor turn.
            if (!isOnScreen(a))
            {
                continue;
            }
            if (a.lastTickTime <= now())
            {
                // Every due tick flips visible. An open eye closes either for 50–100 ms, giving a
                // blink, or, about one time in several, for t..2t ms, during which it is disabled.
                // With difficulty 2, t is 4000. A closed eye reopens for 400–800 ms and is enabled
                // again.
                if (a.visible)
                {
                    if (MathUtil.randomUpTo(5) == 0)
                    {
                        int t = 5000 - gameState.difficulty * 500;
                        a.lastTickTime = now() + t +
                            MathUtil.randomUpTo(t);
                        a.enabled = false;
                    }
                    else
                    {
                        a.lastTickTime = now() + 50 +
                            MathUtil.randomUpTo(50);
                    }
                }
                else
                {
                    a.lastTickTime = now() + 400 +
                        MathUtil.randomUpTo(400);
                    a.enabled = true;
                }
                a.visible = !a.visible;
            }

            // The angle points from the eye toward the leader and is set on every update, whether
            // or not the eye is visible.
            final int angle = MathUtil.atan2Degrees(lead.x - a.pos.x, lead.y - a.pos.y);
            ((Animator)a.frontEffect).onCommand(angle);
        }

        // Spawning runs last, after all movement and collisions of this update.
        spawnRandomEnemies();
    }

    //</editor-fold>

    //-------------------------------------------------------------------------
    //<editor-fold defaultstate="collapsed" desc="Random creation">

    private int spawnFlyers(int y, int limitY)
    {
        // The group grows with difficulty. For example, difficulty 1 gives 3 plus a random value
        // from randomUpTo(5).
        int count = 3 + MathUtil.randomUpTo(3 + gameState.difficulty * 2);

        final GameState flyers = gameState.getSlot(gameState.flyers);

        // hw = 64 - viewOffset = 128 is the x amplitude, so a flyer centred at x 64 sweeps out to
        // the field edges -64 and 192.
        final int hw = 64 - viewOffset;

        final int distance = 30 + gameState.difficulty * 10;

        Sprite a;

        // These are templates. Each sprite below gets its own copies through createInstance.
        final ImageSprite mudAnimation =
            new ImageSprite(GameConstants.MUD);
        final SaveableState sand = new ImageSprite(GameConstants.SAND);

        int h = mudAnimation.getHeight();
        // The same Orbit is changed for each flyer and then copied, so every flyer keeps its own
        // phase and period values.
        final Orbit b = new Orbit(false);
        b.speed.set(hw, distance, 30);
        b.speed.set(hw, distance, 30);
        // -y is the world y of the top of the view, so groups start at least 64 pixels above it
        // and never appear on screen. For example, camera y 1000 and limitY -900 give min(-900,
        // -1064) = -1064, minus half the height.
        int yPos = Math.min(limitY, -y - 64) - h / 2;

        for (int i = 0; i < count; i++)
        {
            a = new Sprite();
            
            // insertElementAt(a, 0) puts new sprites at the front of the layer's list rather than
            // the end.
            a.frontEffect = (SpriteBase)mudAnimation.createInstance();
            a.backEffect = (SpriteBase)sand.createInstance();

            // Each sprite flies with a random phase.
            b.phase.set(
                MathUtil.randomUpTo(360), MathUtil.randomUpTo(360), 0);
            
            int range = 1 + gameState.difficulty + gameState.levelIndex / 2;
            b.period.set(MathUtil.randomUpTo(range) * 2 - range,
                MathUtil.randomUpTo(range) * 2 - range,
                20 + MathUtil.randomUpTo(range * 10));
            // The period's z term is 20 + randomUpTo(range * 10), where range = 1 + difficulty +
            // levelIndex / 2. For example, difficulty 1 and levelIndex 0 give range 2.
            a.behavior = (Node)b.createInstance();

            // All flyers start at the same spot, x 64 and z 30. checkCollisions ignores flyers at
            // z 5 or above.
            a.pos.set(64, yPos, 30);
            flyers.items.insertElementAt(a, 0);
        }

        // The next spawn goes above this group, with room for its vertical swing of distance. For
        // example, difficulty 1 (distance 40) and height 16 give yPos - 88.
        return yPos - (distance * 2 + h / 2);
    }
            
    private int spawnBats(int y, int limitY)
    {
        // Only one sprite is spawned, but the loop leaves limitY pointing above each one it
        // places.
        final ImageSprite spikes = new ImageSprite(GameConstants.ICE);

        int count = 1;

        final GameState bats = gameState.getSlot(gameState.bats);

        int h = spikes.getHeight();

        Sprite a;
        // Same rule as the other spawners: never lower than 64 pixels above the view.
        limitY = Math.min(limitY, -y - 64);

        Orbit age;
        for (int i = 0; i < count; i++)
        {
            a = new Sprite();
            
            a.frontEffect = (SpriteBase)spikes.createInstance();

            int yPos = limitY - h / 2;
            int xRange = 64 - viewOffset;
            
            age = new Orbit(false);
            // x swings by 128, across the whole field, and y by 30 around the start point.
            age.speed.set(xRange, 30, 0);

            age.phase.set(
                MathUtil.randomUpTo(360), MathUtil.randomUpTo(360), 0);

            int range = 1 + gameState.difficulty + gameState.levelIndex / 2;
            age.period.set(MathUtil.randomUpTo(range) * 2 - range,
                MathUtil.randomUpTo(range) * 2 - range, 0);
            a.behavior = age;

            a.pos.x = 64;
            a.pos.y = yPos;

            // Leaves 60 pixels plus half a sprite height of space above this sprite for the next
            // spawn.
            limitY = yPos - (60 + h / 2);

            bats.items.insertElementAt(a, 0);
        }
        return limitY;
    }
    
    private int spawnBackdrop(int y, int limitY)
    {
        // The backdrop is spawned only once.
        int topY = limitY;

        final GameState walls = gameState.getSlot(gameState.walls);

        // No walls means the backdrop has not been built yet; once it has, this returns
        // limitY unchanged.
        if (walls.items.size() == 0)
        {
            // Walls and rocks are laid out in two columns at x 0 and x 128.
            final ImageSprite bg = new ImageSprite(GameConstants.WALL);
            final ImageSprite bg2 = new ImageSprite(GameConstants.ROCK);
        
            final GameState rocks = gameState.getSlot(gameState.rocks);

            final int h = bg.getHeight();
            final int h2 = bg2.getHeight();

            // The backdrop starts at least 64 pixels above the view, then a further 128 higher.
            int yNext = Math.min(limitY, -y - 64) - h / 2;

            Sprite a;
            int x = 0;
            // Extra room between the last regular content and the backdrop.
            yNext -= 128;

            for (int i = 0; i < 2; i++)
            {
                // Each column is raised by a random amount up to one wall height, so the two
                // columns are uneven.
                int y2 = yNext - MathUtil.randomUpTo(h);

                a = new Sprite();
                a.frontEffect = (SpriteBase)bg.createInstance();
                a.pos.setXY(x, y2);
                walls.items.insertElementAt(a, 0);

                a = new Sprite();
                a.frontEffect = (SpriteBase)bg2.createInstance();
                // Half of each height is added, so the rock's top edge meets the wall's bottom
                // edge.
                a.pos.setXY(x, y2 + h / 2 + h2 / 2);
                rocks.items.insertElementAt(a, 0);

                x += 128;
            }

            // Add the exit pair above the backdrop.
            int exitY = yNext - h - h / 2 - 20;

            final SaveableState exitBackground =
                new ImageSprite(GameConstants.EXIT);
            // The exit posts go into the drones' layer, so touching them costs parts the same way.
            final GameState drones = gameState.getSlot(gameState.drones);

            a = new Sprite();
            a.frontEffect = (SpriteBase)exitBackground.createInstance();
            // The two exit posts sit one pixel either side of the centre line at x 64, leaving a
            // gap between them.
            a.pos.setXY(64 - a.frontEffect.getWidth() / 2 - 1, exitY);
            drones.items.insertElementAt(a, 0);

            a = new Sprite();
            a.frontEffect = (SpriteBase)exitBackground.createInstance();
            a.pos.setXY(64 + a.frontEffect.getWidth() / 2 + 1, exitY);
            drones.items.insertElementAt(a, 0);

            // Pushes the next spawn point 256 pixels above the backdrop.
            topY = yNext - 256;
        }

        return topY;
    }
    
    private int spawnCreatures(int y, int limitY)
    {
        final ImageSprite creature =
            new ImageSprite(GameConstants.GRASS);

        final SaveableState rot90 =
            Animator.create(GameConstants.ROT_90, 90);

        // For example, difficulty 1 gives 3 plus a random value from randomUpTo(2).
        int count = 2 + MathUtil.randomUpTo(2) + gameState.difficulty;
        
        final GameState creatures = gameState.getSlot(gameState.creatures);
        final GameState eyes = gameState.getSlot(gameState.eyes);

        Sprite a;
        int w = creature.getWidth();
        int h = creature.getHeight();
        // x runs from viewOffset + w / 2 to 192 - w / 2, so the whole sprite stays inside the
        // field. For example, w 16 gives -56 to 184.
        int xStart = viewOffset + w / 2;
        int yNext = Math.min(limitY, -y - 64) - h / 2;
        for (int i = 0; i < count; i++)
        {
            int xNext = xStart + MathUtil.randomUpTo(
                        128 - viewOffset * 2 - w);
            // Each creature is raised at random by up to four heights, so the group is staggered.
            int yNext2 = yNext -
                (MathUtil.randomUpTo(h * 4));

            a = new Sprite();
            a.frontEffect = (SpriteBase)creature.createInstance();
            a.pos.setXY(xNext, yNext2);
            creatures.items.insertElementAt(a, 0);
            
            // Eyes of the creature.
            a = new Sprite();
            a.frontEffect = (SpriteBase)rot90.createInstance();
            a.pos.setXY(xNext, yNext2);
            // The eyes are a separate sprite in their own layer at the creature's position;
            // updateGame() blinks them and checkCollisions() lets them release enemies.
            eyes.items.insertElementAt(a, 0);
        }

        // Six heights of space above the group, more than its largest random spread of four.
        return yNext - h * 6;
    }
    
    private int spawnDrones(int y, int limitY)
    {
        final ImageSprite trap =
            new ImageSprite(GameConstants.TRAP);

        // For example, difficulty 1 gives 3 plus a random value from randomUpTo(2).
        final int count = 2 + MathUtil.randomUpTo(2) + gameState.difficulty;
        
        final GameState drones = gameState.getSlot(gameState.drones);

        Sprite a;
        int yNext = Math.min(limitY, -y - 64);
        final int w = trap.getWidth();
        final int h = trap.getHeight();
        for (int i = 0; i < count; i++)
        {
            a = new Sprite();
            a.frontEffect = (SpriteBase)trap.createInstance();

            int y2 = yNext - h / 2;
            // x amplitude of 128 - w / 8, so a drone swings across nearly the whole field around x
            // 64.
            int x2 = 64 - viewOffset - w / 8;
            
            final int range = 3 + gameState.levelIndex / 2;
            
            Orbit age = new Orbit(false);
            // range grows with level and sets the y swing. For example, levelIndex 4 gives 5.
            age.speed.set(x2, range, 2);

            age.phase.set(
                MathUtil.randomUpTo(360), MathUtil.randomUpTo(360), MathUtil.randomUpTo(360));

            int ageRange = 1 + gameState.difficulty + gameState.levelIndex / 2;
            age.period.set(ageRange + MathUtil.randomUpTo(ageRange / 2),
                20, 60);
            a.behavior = age;

            // Drones move at z 2. Unlike flyers, checkCollisions tests drones whatever their z.
            a.pos.set(64, y2, 2);

            // Drones are spaced further apart at lower difficulty and on later levels.
            yNext = y2 - (h * 2 + MathUtil.randomUpTo(h * 3) + range * 2 + (2 - gameState.difficulty) * 25);

            drones.items.insertElementAt(a, 0);
        }
        return yNext;
    }
    
    private int spawnEnemyPair(int y, int limitY)
    {
        final GameState fallingItems = gameState.getSlot(gameState.fallingItems);

        Sprite enemy = new Sprite();
        // These enemies start in fallingItems. updateGame moves them to landedItems once their z
        // drops below 1.
        fallingItems.items.insertElementAt(enemy, 0);

        // The table holds front and back specs in pairs, so pair r uses rows r * 2 and r * 2 + 1.
        // For example, 8 rows give randomUpTo(3).
        final short [][] table = GameConstants.ANIM_FRAMES[0];

        // Pick a random front and back pair.
        final int r = MathUtil.randomUpTo((table.length / 2) - 1);
        enemy.frontEffect = SpriteBase.createFromSpec(table[r * 2]);
        enemy.backEffect = SpriteBase.createFromSpec(table[r * 2 + 1]);
        
        // Both halves get the same angleStep so that they turn together. Specs that do not make an
        // Animator throw on the cast, and are left as they are.
        try
        {
            Animator frontEffect = (Animator)enemy.frontEffect;
            Animator backEffect = (Animator)enemy.backEffect;

            short speed = (short)(MathUtil.randomUpTo(3) + 1);
            frontEffect.angleStep = speed;
            backEffect.angleStep = speed;
        }
        catch (Exception e)
        {
        }

        int h = enemy.frontEffect.getHeight();

        // Same lowest start as the other spawners, then raised by one to three heights at random.
        int yPos = Math.min(limitY, -y - 64) - h / 2;

        yPos = yPos - (h + MathUtil.randomUpTo(h * 2));

        // Random x across the field from viewOffset to 192, starting high at z 200.
        enemy.pos.set(viewOffset + MathUtil.randomUpTo(128 - viewOffset * 2), yPos, 200);

        Orbit age = new Orbit(false);
        enemy.behavior = age;

        age.phase.set(0, 0, 270);
        age.period.set(
            1 + MathUtil.randomUpTo(5),
            1 + MathUtil.randomUpTo(5),
            0);

        age.speed.set(
            50 + MathUtil.randomUpTo(50),
            50 + MathUtil.randomUpTo(50),
            0
            );
        
        // offset2 and speedMin are set only for this falling item, with a random z term of 1 plus
        // randomUpTo(2).
        age.offset2.set(-1, -1, 1 + MathUtil.randomUpTo(2));
        age.speedMin.set(30, 30, 0);

        return yPos - h / 2;
    }
    
    private int spawnPowerUp(int y, int limitY)
    {
        final GameState powerUps = gameState.getSlot(gameState.powerUps);

        Sprite temp = new Sprite();
        powerUps.items.insertElementAt(temp, 0);
        
        // Get tuple of front and back effect.
        final short [][] table = GameConstants.HUD_LAYOUT;
        // For example, 18 rows in HUD_LAYOUT give randomUpTo(8), and applyPowerUp knows kinds 0 to
        // 8.
        final int r = MathUtil.randomUpTo((table.length / 2) - 1);
        // applyPowerUp() later uses this index to decide what the pickup does.
        temp.frame = (short)r;
        temp.frontEffect = SpriteBase.createFromSpec(table[r * 2]);
        temp.backEffect = SpriteBase.createFromSpec(table[r * 2 + 1]);
        
        int h = temp.frontEffect.getHeight();

        int temp2 = Math.min(limitY, -y - 64) - h / 2;

        // The height above the last power-up grows with difficulty (32 pixels each) and level. For
        // example, difficulty 1 and levelIndex 2 give 66 to 132 pixels.
        final int minTall = 32 + gameState.difficulty * 128 / 4 + gameState.levelIndex;

        final int maxTall = minTall + MathUtil.randomUpTo(minTall);
        temp2 = temp2 - maxTall;

        // Random x across the field at z 10, with the usual gap above the previous power-up taken
        // from minTall.
        temp.pos.set(viewOffset + MathUtil.randomUpTo(128 - viewOffset * 2), temp2, 10);

        Orbit age = new Orbit(false);
        temp.behavior = age;
        age.phase.set(MathUtil.randomUpTo(360), MathUtil.randomUpTo(360), MathUtil.randomUpTo(360));
        
        age.period.set(2 + MathUtil.randomUpTo(2), 2 + MathUtil.randomUpTo(2), 35 + MathUtil.randomUpTo(20));
        
        age.speed.set(32, 32, 10);

        // The next power-up goes at least half a height above this one.
        return temp2 - h / 2;
    }
    
    private void addScore(int increment)
    {
        gameState.score += increment;
    }

    /**
     * Spawns random enemies and items above the visible area, and the
     * backdrop with the exit near the end of the level.
     */
    protected void spawnRandomEnemies()
    {
        // Spawning is tried only on updates where randomUpTo(4) returns 4.
        if (MathUtil.randomUpTo(4) != 4)
        {
            return;
        }

        // Camera y grows as the worm climbs, because followCamera sets it to 64 - leader y and
        // never lowers it.
        int y = gameState.camera.pos.y;

        // Spawn the backdrop at the end of the level.
        if (y > 2560 + 640 * gameState.levelIndex)
        {
            // The backdrop appears once the camera has climbed past 2560 + 640 * levelIndex. For
            // example, levelIndex 2 gives 3840. From then on no new groups, enemies or power-ups
            // are spawned.
            gameState.nextSpawnY = spawnBackdrop(y, gameState.nextSpawnY);
        }
        else
        {
            // Content is prepared until nextSpawnY is 256 pixels above the top of the view (world y
            // -camera y). Spawn rounds that place nothing still advance nextSpawnY by the gap
            // below.
            while (gameState.nextSpawnY > -y - 256)
            {
                switch (MathUtil.randomUpTo(5))
                {
                    case 1:
                        gameState.nextSpawnY = spawnCreatures(y, gameState.nextSpawnY);
                        break;

                    case 2:
                        gameState.nextSpawnY = spawnBats(y, gameState.nextSpawnY);
                        break;

                    case 3:
                        gameState.nextSpawnY = spawnFlyers(y, gameState.nextSpawnY);
                        break;

                    case 4:
                        gameState.nextSpawnY = spawnDrones(y, gameState.nextSpawnY);
                        break;

                    default:
                        break;
                }

                // The gap between groups shrinks with higher difficulty and later levels. For
                // example, difficulty 1 and levelIndex 0 give 40 + 50 = 90 pixels; difficulty 2 and
                // levelIndex 9 give 5.
                gameState.nextSpawnY -= (2 - gameState.difficulty) * 40 + (10 - gameState.levelIndex) * 5;
            }

            // Enemies and power-ups keep their own spawn lines and spawn only while those lines
            // are below the group line, so they follow the groups up the level.
            if (gameState.nextEnemyY > gameState.nextSpawnY)
            {
                gameState.nextEnemyY = spawnEnemyPair(y, gameState.nextEnemyY);
            }

            // Create power up.
            if (gameState.nextPowerUpY > gameState.nextSpawnY)
            {
                // Whether a power-up is placed depends on randomUpTo(1). Any value other than 0
                // places nothing this time, and nextPowerUpY stays where it was.
                switch (MathUtil.randomUpTo(1))
                {
                    case 0:
                        gameState.nextPowerUpY = spawnPowerUp(y, gameState.nextPowerUpY);
                        break;

                    default:
                        break;
                }
            }
        }
    }
        
    //</editor-fold>

    //-------------------------------------------------------------------------
    //<editor-fold defaultstate="collapsed" desc="Shared Update Codes">

   /**
    * Animates the level background.
    */
    protected void animateHero()
    {
        // The floor tiler is animated in every mode, including load and pass.
        gameState.camera.frontEffect.onTimer(now());
    }

    private void processHits()
    {
        try
        {
            // During a freeze the whole worm update is skipped, so the worm stands still and skin
            // 1 remains.
            if (gameState.isTimedOut(now()))
            {
                return;
            }

            // Return from the freeze skin to the original one.
            if (gameState.skin == 1)
            {
                // The first update after the freeze ends turns skin 1 back into skin 0 and
                // rebuilds the head and body sprites.
                gameState.skin = 0;
                updateAvatarFrame();
                layoutSlots();
            }

            if (gameState.halted)
            {
                // While halted the root's offset is cleared on every update, so the steps below do
                // not move the leader onward.
                gameState.root.offset.reset();
            }

            // Runs every update. This is also what undoes the debug sprite change from the '0'
            // key.
            updateAvatarFrame();

            // Update the path follower.
            gameState.pathLength = GameUtil.computeStep(
                0,
                gameState.leader.pos,
                gameState.root.offset,
                gameState.pathLength,
                gameState.getSlot(gameState.wormParts).items,
                gameState.stepFactor);
            
            // The path is a trail of the leader's positions. The newest point goes first, and
            // trimTo cuts it to the length computeStep returned.
            gameState.path.prepend(gameState.leader.pos, 1,
                1);
            gameState.path.trimTo(gameState.pathLength);
            // Places every body part along the trimmed path, from its start to pathLength.
            GameUtil.spreadAlongPath(gameState.path, 0, gameState.pathLength, gameState.getSlot(gameState.wormParts).items);
            // Bounds are recomputed after every move because the lower y limit follows the camera.
            updateBounds();

            // The leader moves after the body has been placed, so the body follows positions up to
            // the one before this move.
            gameState.leader.update();
            pollSelection();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //</editor-fold>

    //-------------------------------------------------------------------------
    //<editor-fold defaultstate="collapsed" desc="Camera">

    private void followCamera()
    {
        final Vector3 lead = gameState.leader.pos;

        // Scroll camera up with the worm's head, never down.
        int y = -lead.y + 64;
        
        // The target puts the leader at screen y 64. The camera moves only when the target is
        // higher, so backing down does not scroll the view back.
        if (y > gameState.camera.pos.y)
        {
            gameState.camera.pos.y = y;
        }

        // x follows the leader exactly and keeps it centred. For example, a leader at (10, -300)
        // gives camera x 54 and, if higher than before, camera y 364.
        gameState.camera.pos.x = 64 - lead.x;
    }

    //</editor-fold>

    //-------------------------------------------------------------------------
    //<editor-fold defaultstate="collapsed" desc="State Update">

    private void updateState()
    {
        try
        {
            // Add a little animation to the background.
            background.onTimer(now());

            // Camera and floor update in every mode, before the mode's own work.
            followCamera();
            animateHero();

            switch (gameState.mode)
            {
                // Start passes straight to load on the first update.
                case 0: // start
                    setMode(gameState.mode + 1);
                    break;

                case 1: // load
                    // The level title is shown for one second of game time.
                    if (elapsedTime() > 1000)
                    {
                        setMode(gameState.mode + 1);
                    }
                    break;

                case 2: // get ready
                    updateGame();
                    processHits();
                    // false means only shot and enemy hits are tested. The worm cannot be hurt or
                    // pick anything up during get ready.
                    checkCollisions(false);
                    if (elapsedTime() > 3500)
                    {
                        setMode(gameState.mode + 1);
                    }
                    break;

                case 3: // game
                    updateGame();
                    processHits();
                    // The full collision check, the only place it runs with true.
                    checkCollisions(true);
                    break;

                case 4: // hit
                    updateGame();
                    processHits();
                    checkCollisions(false);
                    if (elapsedTime() > 2000)
                    {
                        // At zero tries left the game is over;
                        // otherwise the worm is rebuilt in get ready.
                        if (gameState.tries > 0)
                        {
                            // setMode takes away the try when leaving mode 4, after this test has
                            // run.
                            setMode(2);
                        }
                        else
                        {
                            setMode(6);
                        }
                    }
                    break;

                case 5: // pass
                    if (elapsedTime() > 1000)
                    {
                        // levelIndex runs from 0 to 9, shown as LEVEL 1 to 10. Passing
                        // level index 9 wins the game.
                        if (gameState.levelIndex < 9)
                        {
                            // levelIndex is raised before load starts, so the LEVEL text and the
                            // next level's spawn values use the new level.
                            gameState.levelIndex++;
                            setMode(1);
                        }
                        else
                        {
                            setMode(7); // YOU WIN
                        }
                    }
                    break;

                case 6: // over
                    updateGame();
                    processHits();
                    checkCollisions(false);
                    if (elapsedTime() > 1000)
                    {
                        // The score is passed on each update once one second of game over has
                        // passed.
                        WormCanvas.getInstance().checkScore(gameState.score);
                    }
                    break;

                case 7: // win
                    updateGame();
                    processHits();
                    checkCollisions(false);
                    if (elapsedTime() > 1000)
                    {
                        WormCanvas.getInstance().checkScore(gameState.score);
                    }
                    break;

                default:
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //</editor-fold>
   
    //<editor-fold defaultstate="collapsed" desc="Model Code">

    /**
     * Removes the worm's parts from the given index to the end.
     */
    private void removeSlotsFrom(int sizeIndex,
            boolean vibe, int spread)
    {
        try
        {
            Vector wormParts = gameState.getSlot(gameState.wormParts).items;
            Vector food = gameState.getSlot(gameState.food).items;

            int size;
            // Removes every part from index sizeIndex to the end; 0 removes the whole worm. With
            // vibe set, each removed part is left in the food layer, scattered by up to ±spread
            // pixels.
            while ((size = wormParts.size()) > sizeIndex)
            {
                if (vibe)
                {
                    // Leave the removed part behind as food.
                    Sprite a = (Sprite)wormParts.elementAt(size - 1);
                    a.frontEffect = new ImageSprite(GameConstants.FOOD);
                    a.lastTickTime = now();
                    if (spread > 0)
                    {
                        a.pos.x += MathUtil.randomUpTo(spread * 2) - spread;
                        a.pos.y += MathUtil.randomUpTo(spread * 2) - spread;
                    }
                    food.addElement(a);
                }

                wormParts.removeElementAt(size - 1);
            }

            // Runs even when nothing was removed, because every call ends with a re-layout.
            layoutSlots();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void removeSlotAt(int index, boolean vibe)
    {
        try
        {
            Vector wormParts = gameState.getSlot(gameState.wormParts).items;
            Vector food = gameState.getSlot(gameState.food).items;

            int size = wormParts.size();
            // An index outside the list removes nothing, but layoutSlots still runs.
            if (index >= 0 && index < size)
            {
                if (vibe)
                {
                    Sprite a = (Sprite)wormParts.elementAt(index);

                    // Replace with food that flies off.
                    a.frontEffect = new ImageSprite(GameConstants.FOOD);
                    a.lastTickTime = now();
                    food.addElement(a);

                    Orbit age;

                    // Speed 0 with a random offset2 makes the food piece drift with its own orbit,
                    // unlike removeSlotsFrom, where pieces only get scattered.
                    age = new Orbit(false);
                    age.phase.set(MathUtil.randomUpTo(360),
                        MathUtil.randomUpTo(360), 0);
                    age.period.set(3 + MathUtil.randomUpTo(10),
                        3 + MathUtil.randomUpTo(10), 0);
                    age.speed.set(0,
                        0, 0);
                    age.offset2.set(1 + MathUtil.randomUpTo(10),
                        1 + MathUtil.randomUpTo(10), 0);
                    a.behavior = age;
                }

                wormParts.removeElementAt(index);
            }

            // The re-layout runs after every call, including calls with a bad index.
            layoutSlots();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    //</editor-fold>

    //-------------------------------------------------------------------------
    //<editor-fold defaultstate="collapsed" desc="Game Events">

    private void setMode(int newMode)
    {
        // Calling with the current mode does nothing, so no leave or setup action runs twice.
        if (gameState.mode == newMode)
        {
            return;
        }

        // Leave the current state.
        switch (gameState.mode)
        {
            case 1: // load
                GameConstants.RESOURCES.play();
                break;

            case 4: // hit
                // Leaving the hit state uses up one try. The hit branch in updateState() tests
                // tries before this runs. With tries 1 the worm gets another try and tries drops
                // to 0; the next hit then goes to game over.
                gameState.tries--;
                break;

            case 5: // pass
                GameConstants.RESOURCES.play();
                break;

            default:
                break;
        }

        if (gameState.mode != newMode)
        {
            // The goal state says whether to pause or not.
            if (GameConstants.FLAGS[newMode])
            {
                haltWorm();
            }
            else
            {
                gameState.halted = false;
            }
        }

        // The start time is set before the setup below, so elapsedTime() counts from the moment
        // the mode was entered.
        gameState.mode = newMode;
        gameState.modeStartTime = now();

        // Run setup.
        switch (gameState.mode)
        {
            // Entering load clears the level state through gameState.resetAll().
            case 1: // load
                gameState.resetAll();
                break;

            case 2: // get ready
                // The worm is rebuilt from nothing with 10 parts and a path 30 long.
                gameState.resetGame();

                // Create worm parts, placing them along the path.
                for (int i = 0; i < 10; i++)
                {
                    addSlot();
                    Vector3 temp = new Vector3(gameState.leader.pos);
                    // Path points run downward from the leader in steps of 3, because y grows
                    // downward. For example, i = 9 gives leader y + 27.
                    temp.y += i * 3;
                    gameState.path.append(temp, 1, 1);
                    gameState.pathLength += 3;
                }
                break;

            case 6: // over
                // Game over and win both delete the save, so hasSavedGame() is false after the
                // game has ended.
                GameUtil.deleteRecordStore(GAME_RECORD);
                break;

            case 7: // win
                GameUtil.deleteRecordStore(GAME_RECORD);
                break;

            default:
                break;
        }
    }

    /**
     * Checks if the specified sprites are near to each other. The ratios
     * scale the first sprite's width for each of the two radii.
     */
    private boolean collides(Sprite a, 
                                int aneg, int apos,
                                Sprite b,
                                int ap, int dp)
    {
        // The overlap test runs first, and the distance test below then narrows it.
        boolean area = GameUtil.actorsOverlap(a, b);
        
        if (area)
        {
            // Both radii come from a's width only, and b's size plays no part. For example, width
            // 16 with (1, 1, 3, 2) gives 8 + 12, so hits count up to a distance of 20. apos and dp
            // must not be zero.
            final int limit1 = a.frontEffect.getWidth() * aneg /
                apos / 2;
            final int limit2 = a.frontEffect.getWidth() * ap /
                dp / 2;
            int distance = Vector3.distance(
                a.pos, b.pos);

            area = (distance <= limit1 + limit2);
        }

        return area;
    }

    private final void haltWorm()
    {
        // Only this method sets halted to true in this class. setMode clears it when the new
        // mode's FLAGS entry is false.
        gameState.halted = true;
        gameState.root.offset.reset();
        // offset3.x is kept, because updateAvatarFrame uses it as the head's angle.
        gameState.root.offset3.y = 0;
        gameState.root.offset3.z = 0;
    }

    private void addLife()
    {
        // Tries are capped at 3, and extra lives beyond that are lost.
        if (gameState.tries < 3)
        {
            gameState.tries++;
        }
    }
    
    private void applyPowerUp(int kind)
    {
        // kind is the HUD_LAYOUT pair index that spawnPowerUp stored in the sprite's frame.
        switch (kind)
        {
            case 0:
                if (gameState.tries < 3)
                {
                    addLife();
                }
                else
                {
                    // With all 3 tries held, a life pickup grows the worm by one part instead.
                    addSlot();
                }
                Resources.FRAMES_BODY.play();
                break;

            case 1:
                gameState.skin = 0;
                addSlot();
                Resources.FRAMES_HEAD.play();
                updateAvatarFrame();
                layoutSlots();
                break;

            case 2:
                // Armour, or one more part if already armoured.
                if (gameState.skin != 2)
                {
                    // Skin 2 multiplies the enemy eating delay by ten in updateGame.
                    gameState.skin = 2;
                }
                else
                {
                    addSlot();
                }
                Resources.FRAMES_HEAD.play();
                updateAvatarFrame();
                layoutSlots();
                break;

            case 3:
                // Freeze.
                Resources.SOUND_HIT.play();

                // Skin 1 sets the enemy eating delay to 0 in updateGame. While the timeout runs,
                // processHits stops the worm and firing is blocked.
                gameState.skin = 1;
                updateAvatarFrame();
                layoutSlots();
                
                // Skin 1 is the freeze skin, cleared again by processHits() when this timeout
                // ends.
                gameState.setTimeout(now(), FREEZE_MAX);
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                Resources.FRAMES_TAIL.play();
                // Kinds 4 to 8 give 10 to 50 points. For example, kind 6 gives 30.
                addScore((kind - 3) * 10);
                break;

            default:
                break;
        }
    }

    /**
     * Checks the collisions between shots, enemies, items and the worm.
     */
    protected void checkCollisions(boolean fireEnabled)
    {
        int i, j, k;
        try
        {
            Vector flyingOff = gameState.getSlot(gameState.flyingOff).items;
            Vector shots = gameState.getSlot(gameState.shots).items;
            Vector enemies = gameState.getSlot(gameState.enemies).items;

            // Enemies hit by shots.
            for (i = enemies.size() - 1; i >= 0; i--)
            {
                Sprite d = (Sprite)enemies.elementAt(i);

                for (k = shots.size() - 1; k >= 0; k--)
                {
                    // Each enemy is tested against every shot, newest first. Only the first shot
                    // that hits counts.
                    if (!GameUtil.actorsOverlap(d, (Sprite)shots.elementAt(k)))
                    {
                        continue;
                    }
                    enemies.removeElementAt(i);
                    shots.removeElementAt(k);

                    // Make the hit enemy spin away.
                    Orbit age = new Orbit(false);
                    // The hit enemy gets a fixed orbit rather than a random one and goes to
                    // flyingOff, where it no longer eats.
                    age.phase.set(5, 90, 90);
                    age.period.set(5, 5, 0);
                    age.speed.set(0, 0, 0);
                    age.offset2.set(5, 5, 10);
                    d.behavior = age;
                    flyingOff.addElement(d);

                    // For example, levelIndex 3 gives 115 points.
                    addScore(gameState.levelIndex * 5 + 100);
                       
                    Resources.SOUND_START.play();
                    // Leaves the shot loop once enemy i is gone. The outer loop then goes on to i
                    // - 1, which removing i did not shift.
                    break;
                }
            }

            // Everything below runs only in mode 3. In the other modes only shots can hit enemies.
            if (fireEnabled)
            {
                final Vector wormParts = gameState.getSlot(gameState.wormParts).items;

                // Items picked up by the head.
                if (wormParts.size() > 0 && !gameState.halted &&
                    !gameState.isTimedOut(now()))
                {
                    // Power-ups are tested against the leader, not against the first body part,
                    // and at most one is picked up per update.
                    Vector powerUps = gameState.getSlot(gameState.powerUps).items;
                    for (k = powerUps.size() - 1; k >= 0; k--)
                    {
                        Sprite q = (Sprite)powerUps.elementAt(k);
                        if (collides(gameState.leader, 1, 1, q, 1, 1))
                        {
                            powerUps.removeElementAt(k);

                            // The sprite's frame holds the power-up kind.
                            applyPowerUp(q.frame);

                            break;
                        }
                    }
                }

                // Spin the items touched by the worm while turning.
                if (gameState.root.offset3.y != 0)
                {
                    // Landed items are turned only while the root's offset3.y is non-zero, which
                    // is what this code treats as the worm turning.
                    Vector landedItems = gameState.getSlot(gameState.landedItems).items;
                    Vector spinningItems = gameState.getSlot(gameState.spinningItems).items;
                    int count = landedItems.size();
                    for (k = count - 1; k >= 0; k--)
                    {
                        Sprite a = (Sprite)landedItems.elementAt(k);
                        int parts = wormParts.size();
                        for (j = 0; j < parts; j++)
                        {
                            Sprite b = (Sprite)wormParts.elementAt(j);
                            if (collides(b, 1, 1, a, 1, 1))
                            {
                                landedItems.removeElementAt(k);
                                spinningItems.addElement(a);

                                Animator ia = (Animator)a.frontEffect;
                                // The spin's size follows how hard the worm turns. For example,
                                // offset3.y -3 gives angleStep ±6 and loopLimit 6.
                                int k3 = Math.abs(gameState.root.offset3.y);

                                ia.angleStep = (short)(k3 * 2);
                                if (MathUtil.randomUpTo(1) == 1)
                                {
                                    ia.angleStep = (short)-ia.angleStep;
                                }
                                ia.loopCounter = 0;
                                // updateGame moves the item back to landedItems once loopLimit
                                // reaches 0.
                                ia.loopLimit = (short)(k3 * 2);

                                // The back half uses the next table entry at the front's current
                                // angle and copies its spin values, so both halves turn together.
                                a.backEffect = Animator.create(ia.tableIndex + 1, ia.getAngle());
                                Animator ia2 = (Animator)a.backEffect;
                                ia2.angleStep = ia.angleStep;
                                ia2.loopCounter = ia.loopCounter;
                                ia2.loopLimit = ia.loopLimit;

                                // Raised to z 1 while spinning. updateGame sets z back to 0 when
                                // the spin ends.
                                a.pos.z = 1;
                                break;
                            }
                        }
                    }
                }

                Vector drones = gameState.getSlot(gameState.drones).items;
                int countN = drones.size();
                // countN is read once, but the part count is read again for each drone, because a
                // hit shortens the worm.
                for (k = 0; k < countN; k++)
                {
                    Sprite b = (Sprite)drones.elementAt(k);
                    int parts = wormParts.size();
                    for (j = 0; j < parts; j++)
                    {
                        final Sprite a = (Sprite)wormParts.elementAt(j);

                        if (GameUtil.actorsOverlap(a, b))
                        {
                            // Cuts the worm at the first part touched, with everything behind it.
                            // The cut parts become food scattered up to 10 pixels.
                            removeSlotsFrom(j, true, 10);
                            if (wormParts.size() == 0)
                            {
                                Resources.ICON_LIFE.play();
                                setMode(4);
                                return;
                            }
                            Resources.ICON_ARMOUR.play();
                            // Each drone cuts at most once per update.
                            break;
                        }
                    }
                }

                Vector bats = gameState.getSlot(gameState.bats).items;
                int countO = bats.size();
                for (k = 0; k < countO; k++)
                {
                    Sprite b = (Sprite)bats.elementAt(k);
                    int parts = wormParts.size();
                    for (j = 0; j < parts; j++)
                    {
                        final Sprite a = (Sprite)wormParts.elementAt(j);

                        if (collides(a, 1, 1, b, 3, 2))
                        {
                            // Bats use the wider radius from (3, 2) and scatter the food less, up
                            // to 4 pixels.
                            removeSlotsFrom(j, true, 4);
                            if (wormParts.size() == 0)
                            {
                                Resources.ICON_LIFE.play();
                                setMode(4);
                                return;
                            }
                            Resources.ICON_ARMOUR.play();
                            break;
                        }
                    }
                }

                Vector flyers = gameState.getSlot(gameState.flyers).items;
                int countP = flyers.size();
                for (k = 0; k < countP; k++)
                {
                    // Flyers at z 5 or above are skipped before the distance test runs.
                    Sprite b = (Sprite)flyers.elementAt(k);
                    int parts = wormParts.size();
                    for (j = 0; j < parts; j++)
                    {
                        final Sprite a = (Sprite)wormParts.elementAt(j);

                        // Sprites far in the back do not hit.
                        if (b.pos.z >= 5 || !collides(a, 1, 1, b, 1, 1))
                        {
                            continue;
                        }

                        // Unlike drones and bats, a flyer takes only the single part it touches,
                        // which then drifts off as food.
                        removeSlotAt(j, true);
                        if (wormParts.size() == 0)
                        {
                            Resources.ICON_LIFE.play();
                            setMode(4);
                            return;
                        }
                        Resources.ICON_WORM.play();
                        // The part list has just shifted, so testing this flyer stops here.
                        break;
                    }
                }

                // The head reaching the backdrop ends the level.
                Vector walls = gameState.getSlot(gameState.walls).items;
                int countD = walls.size();
                for (k = 0; k < countD; k++)
                {
                    Sprite b = (Sprite)walls.elementAt(k);
                    if (wormParts.size() <= 0 ||
                        !collides((Sprite)wormParts.firstElement(),
                            1, 1, b, 1, 1))
                    {
                        continue;
                    }

                    // frozen is true only on the first contact frame, before haltWorm() sets
                    // halted, so the sound plays once.
                    boolean frozen = !gameState.halted;
                    // Reaching the wall halts the worm until the mode changes.
                    haltWorm();

                    gameState.stepFactor = 1000;
                    // The leader moves onto the wall's position, and one part is removed on each
                    // update of contact.
                    gameState.leader.pos.copyFrom(b.pos);

                    removeSlotAt(0, false);
                    if (wormParts.size() < 1)
                    {
                        // Once the last part is gone the level counts as passed.
                        setMode(5);
                        return;
                    }

                    if (frozen)
                    {
                        Resources.ICON_FREEZE.play();
                    }
                    
                    break;
                }
                
                // The head hitting a creature.
                Vector creatures = gameState.getSlot(gameState.creatures).items;
                int countB = creatures.size();
                for (k = 0; k < countB; k++)
                {
                    final Sprite b = (Sprite)creatures.elementAt(k);

                    if (wormParts.size() <= 0 ||
                        !collides((Sprite)wormParts.firstElement(), 1, 1, b, 1, 1))
                    {
                        continue;
                    }
                                        
                    boolean frozen = !gameState.halted;
                    haltWorm();

                    gameState.stepFactor = 1000;
                    gameState.leader.pos.copyFrom(b.pos);

                    // Same as the wall case, but with the last part gone this is a hit and costs a
                    // try.
                    removeSlotAt(0, false);
                    if (wormParts.size() < 1)
                    {
                        setMode(4);
                        return;
                    }

                    if (frozen)
                    {
                        Resources.ICON_FREEZE.play();
                    }

                    break;
                }

                // Eyes near the head release new enemies, up to a limit.
                enemies = gameState.getSlot(gameState.enemies).items;
                // Enemies are capped at 3 + difficulty. One random type is chosen per call, so
                // enemies released together all share it.
                if (enemies.size() < 3 + gameState.difficulty)
                {
                    // For example, difficulty 1 allows 4 enemies at once. One pair from
                    // ANIM_SEQUENCE is picked for this whole update.
                    short [][] table = GameConstants.ANIM_SEQUENCE[0];
                    int r = MathUtil.randomUpTo((table.length / 2) - 1);

                    Vector eyes = gameState.getSlot(gameState.eyes).items;
                    for (k = eyes.size() - 1; k >= 0; k--)
                    {
                        final Sprite a = (Sprite)eyes.elementAt(k);
                        // An eye releases an enemy only if it is enabled, on screen and within 60
                        // pixels of the leader, and only while the worm has parts.
                        if (a.enabled && isOnScreen(a) && wormParts.size() > 0 &&
                            Vector3.distance(gameState.leader.pos, a.pos) < 60)
                        {
                            a.enabled = false;
                            a.visible = true;
                            // The eye is turned off and shown open. updateGame's blink logic takes
                            // over 750 ms later.
                            a.lastTickTime = now() + 750;

                            Sprite b2 = new Sprite();

                            b2.frontEffect = SpriteBase.createFromSpec(table[r * 2]);
                            b2.backEffect = SpriteBase.createFromSpec(table[r * 2 + 1]);
                            // frame 0 starts the enemy's eating state as not close yet.
                            b2.frame = 0;

                            Orbit age = new Orbit(true);
                            age.phase.set(MathUtil.randomUpTo(360),
                                MathUtil.randomUpTo(360), 0);
                            age.period.set(4 + MathUtil.randomUpTo(4),
                                4 + MathUtil.randomUpTo(4), 0);
                            age.speed.set(4, 4, 0);
                            
                            b2.behavior = age;
                            b2.tracking = true;

                            b2.pos.set(a.pos.x,
                               a.pos.y, 3);

                            enemies.addElement(b2);
                                
                            // Stops as soon as the cap is reached, even if more eyes are near.
                            if (enemies.size() >= 3 + gameState.difficulty)
                            {
                                return;
                            }
                        }
                    }
                }
                return;
            }
            return;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    //</editor-fold>

    //-------------------------------------------------------------------------
    //<editor-fold defaultstate="collapsed" desc="Main Event Loop">

    public void onPaint(Graphics g, Rect targetRect) throws Exception
    {
        // While paused the screen is still drawn each paint, but the game does not advance.
        if (!gameState.paused)
        {
            updateState();
        }

        // The world is drawn first, then the try icons from drawOverlay on top.
        paintHud(g);

        drawOverlay(g);
    }

    //</editor-fold>

    //-------------------------------------------------------------------------
    //<editor-fold defaultstate="collapsed" desc="Timing Code">

    public long elapsedTime()
    {
        // Game milliseconds since the current mode began, and 0 when paused at the same instant.
        return now() - gameState.modeStartTime;
    }

    private final long now()
    {
        // While paused, game time is frozen at startTime.
        if (gameState.paused)
        {
            return gameState.startTime;
        }

        // Game time is startTime plus the real time since lastTime. For example, startTime 5000
        // with lastTime taken 250 ms ago gives 5250.
        return gameState.startTime +
            (System.currentTimeMillis() - gameState.lastTime);
    }

    private final void resetClock()
    {
        // A new game's clock starts at 0 and runs from now.
        gameState.startTime = 0;
        resumeClock();
    }

    private final void pauseClock()
    {
        // Keeps the elapsed game time in startTime before the live base is discarded.
        gameState.startTime = now();
        // Until resumeClock runs again, now() is only valid while paused. Otherwise the
        // subtraction would overflow.
        gameState.lastTime = Long.MIN_VALUE;
    }

    private final void resumeClock()
    {
        // Restarts counting from the current real time, so time spent away is not counted.
        gameState.lastTime = System.currentTimeMillis();
    }

    //</editor-fold>

    //-------------------------------------------------------------------------
    //<editor-fold defaultstate="collapsed" desc="Serialization Code">

    public final void startNewGame()
    {
        // The old save is dropped first, so a new game cannot later be continued from an older
        // state.
        GameUtil.deleteRecordStore(GAME_RECORD);

        // Initialize game.
        gameState.reset();

        // Reset the time to zero.
        resetClock();

        // Get the difficulty.
        gameState.difficulty = WormCanvas.getInstance().getDifficulty();
    }

    public final void startGame()
    {
        startNewGame();
        // The game is reset before it is shown, so the first onPaint starts in mode 0.
        GameCanvas.instance.setScene(this);
        Midlet.display.setCurrent(GameCanvas.instance);
    }

    public final void loadGame()
    {
        if (hasSavedGame())
        {
            RecordStore rs = null;
            try
            {
                // The whole game is one record, read as record 1. saveGame writes it into a newly
                // created store.
                rs = RecordStore.openRecordStore(GAME_RECORD, false);
                ByteArrayInputStream bis =
                    new ByteArrayInputStream(rs.getRecord(1));
                DataInputStream dis = new DataInputStream(bis);
                gameState.read(dis);
                rs.closeRecordStore();
            }
            catch (Exception e)
            {
                try
                {
                    if (rs != null)
                    {
                        rs.closeRecordStore();
                    }
                }
                catch (RecordStoreException e2)
                {
                }
                e.printStackTrace();
                // A save that can't be read gives way to a new game.
                startNewGame();
            }
        }
        else
        {
            // Initialize game.
            startNewGame();
        }

        // Runs whether the load worked or not, so the clock continues from the startTime now in
        // gameState.
        resumeClock();
    }

    public final void continueGame()
    {
        loadGame();
        GameCanvas.instance.setScene(this);
        Midlet.display.setCurrent(GameCanvas.instance);
    }

    public static final boolean hasSavedGame()
    {
        // True as long as the store exists. Both game over and win delete it.
        return GameUtil.recordStoreExists(GAME_RECORD);
    }

    public final void saveGame()
    {
        // Game time is stored in startTime before writing, so the saved clock holds the current
        // game time. It stays paused until resumeClock runs.
        pauseClock();

        if (GameUtil.recordStoreExists(GAME_RECORD))
        {
            // The old store is deleted so that the new one holds a single record, which gets ID 1,
            // the first ID a new record store gives out.
            GameUtil.deleteRecordStore(GAME_RECORD);
        }
        RecordStore rs = null;
        try
        {
            // Serialize data objects.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            // ByteArrayOutputStream grows past its starting 1000 bytes when the state needs more.
            DataOutputStream dos = new DataOutputStream(bos);

            gameState.write(dos);

            // true creates the store, which was deleted above.
            rs = RecordStore.openRecordStore(GAME_RECORD, true);
            byte [] array = bos.toByteArray();
            // addRecord stores the whole serialized gameState as one record.
            rs.addRecord(array, 0, array.length);
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            try
            {
                if (rs != null)
                {
                    rs.closeRecordStore();
                }
            }
            catch (RecordStoreException e2)
            {
            }
            e.printStackTrace();
        }
    }

    //</editor-fold>
}
