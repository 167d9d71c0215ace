/*
 * Holds the saveable state of one game run: counters, times kept as Long.MIN_VALUE when unset, a
 * camera, a leader sprite driven by a PlayerSprite root body, a path, and a Vector of GameState
 * slots whose items are the level's objects. The constructor builds the root and the slots, sets
 * each slot's cull flags, then calls reset, which runs resetAll and ends with resetGame. copyFrom,
 * read and write move the same state, and afterwards rebuildRoot relinks the leader to a fresh
 * root. read must take fields in exactly the order write emits them.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class GameState2 implements SaveableState {
    public int difficulty;
    public int score;
    public int levelIndex;
    public int tries;
    public int mode;
    public int phase;
    public long startTime;
    public long lastTime;
    public long modeStartTime;
    public long lastBiteTime;
    public boolean paused;
    public long deadline;
    public boolean halted;
    public boolean timedOut;
    public long timeoutAt;

    /**
     * Between runs only camera.pos is reset, while copy and stream carry the whole sprite.
     */
    public final Sprite camera = new Sprite();

    public int skin;

    public final Vector3 lastDirection = new Vector3();

    /**
     * After rebuildRoot, leader.behavior points at root, and root is built on leader.pos.
     */
    public final Sprite leader = new Sprite();

    public boolean active;
    public int pathLength;

    public final Worm path = new Worm();

    public int stepFactor;

    // Slot indices, numbered in declaration order
    private int nextSlot = 0;
    /**
     * Field initializers run in textual order, so slotA is 0 through flyingOff at 17, and nextSlot
     * must stay above them. Inserting a slot in the middle renumbers every later slot.
     */
    public final int slotA = nextSlot++;
    public final int creatures = nextSlot++;
    public final int eyes = nextSlot++;
    public final int walls = nextSlot++;
    public final int rocks = nextSlot++;
    public final int landedItems = nextSlot++;
    public final int spinningItems = nextSlot++;
    public final int food = nextSlot++;
    public final int powerUps = nextSlot++;
    public final int wormParts = nextSlot++;
    public final int shots = nextSlot++;
    public final int slotL = nextSlot++;
    public final int enemies = nextSlot++;
    public final int drones = nextSlot++;
    public final int bats = nextSlot++;
    public final int flyers = nextSlot++;
    public final int fallingItems = nextSlot++;
    public final int flyingOff = nextSlot++;

    /**
     * With 18 slots declared, this is 18.
     */
    public final int slotCount = nextSlot;

    /**
     * The capacity is slotCount, but the Vector starts empty. The constructor's loop adds one
     * GameState per slot, and getSlot fails for any index before that.
     */
    private final Vector slots = new Vector(slotCount);

    public int nextSpawnY;
    public int nextEnemyY;
    public int nextPowerUpY;
    /**
     * In this class only reset sets it, to the index just after landedItems.
     */
    public int nextSlotIndex;

    public Body root;

    public static final int MAX_DEPTH = 6;

    public GameState2() {
        // Long.MIN_VALUE marks these times as unset, and isDeadlineReached, remainingUntilDeadline
        // and isTimedOut test for it.
        lastBiteTime = Long.MIN_VALUE;
        deadline = Long.MIN_VALUE;
        halted = false;
        timedOut = false;
        timeoutAt = Long.MIN_VALUE;
        skin = 0;
        active = true;
        pathLength = 0;
        stepFactor = 3;

        // A first root must exist before rebuildRoot, because rebuildRoot copies offset and
        // offset3 from the current root.
        root = new PlayerSprite(leader.pos);

        rebuildRoot(false);

        // The slots are filled here, after rebuildRoot and before any getSlot call below.
        for (int i = 0; i < slotCount; i++) {
            slots.addElement(new GameState());
        }

        // These flags are set only here. The reset paths call slot.clearItems() instead.
        getSlot(shots).cullOffscreen = true;
        getSlot(slotL).cullOffscreen = true;
        getSlot(slotA).cullOffscreen = true;
        getSlot(wormParts).cullBelowScreen = false;
        getSlot(food).cullOffscreen = true;
        getSlot(landedItems).cullExpired = false;
        getSlot(spinningItems).cullExpired = false;
        getSlot(fallingItems).cullExpired = false;
        getSlot(eyes).cullExpired = false;

        // Runs last, once every slot exists, because it clears each one.
        reset();
    }

    /**
     * Starts a new run. difficulty is left unchanged.
     */
    public void reset() {
        score = 0;
        levelIndex = 0;
        tries = 3;
        mode = 0;
        phase = 0;
        // This is 6 with the current slot order, so allocation starts after landedItems.
        nextSlotIndex = landedItems + 1;
        resetAll();
    }

    public void resetAll() {
        // Clears every slot's items, then the camera, the spawn counters and the leader position,
        // and ends with the per-round reset.
        for (int i = 0; i < slotCount; i++) {
            resetSlot(i);
        }
        camera.pos.reset();
        resetSlots();
        nextSpawnY = 0;
        nextEnemyY = 0;
        nextPowerUpY = 0;
        leader.pos.reset();
        resetGame();
    }

    /**
     * Per-round reset. It leaves wormParts holding exactly one sprite, at (64, 96).
     */
    public void resetGame() {
        halted = false;
        clearTimeout();
        clearDeadline();
        skin = 0;
        lastDirection.reset();
        active = true;
        pathLength = 0;

        leader.visible = true;
        // Each round gives the leader a fresh front effect made from DIR_UP and 270.
        leader.frontEffect = Animator.create(GameConstants.DIR_UP, 270);
        pathLength = 0;

        // The worm slot is emptied first, so the single starting sprite is never added on top of
        // old parts.
        resetSlot(wormParts);
        GameState slot = getSlot(wormParts);
        Sprite sprite = new Sprite();
        sprite.pos.x = 64;
        sprite.pos.y = 96;
        slot.items.addElement(sprite);

        path.reset();
        stepFactor = 3;

        // Drops the root's cached state and sets offset3.x to -90. rebuildRoot later carries both
        // offset vectors into each new root.
        root.clearCache();
        root.offset3.x = -90;
    }

    public SaveableState createInstance() {
        // The new object runs the whole constructor and reset before copyFrom overwrites every
        // copied field.
        GameState2 copy = new GameState2();
        copy.copyFrom(this);
        return copy;
    }

    public void copyFrom(SaveableState other) {
        // Throws ClassCastException when other is not a GameState2.
        GameState2 source = (GameState2) other;

        difficulty = source.difficulty;
        score = source.score;
        levelIndex = source.levelIndex;
        tries = source.tries;
        mode = source.mode;
        phase = source.phase;
        startTime = source.startTime;
        lastTime = source.lastTime;
        modeStartTime = source.modeStartTime;
        lastBiteTime = source.lastBiteTime;
        paused = source.paused;
        deadline = source.deadline;
        halted = source.halted;
        timedOut = source.timedOut;
        timeoutAt = source.timeoutAt;

        camera.copyFrom(source.camera);

        skin = source.skin;

        lastDirection.copyFrom(source.lastDirection);

        leader.copyFrom(source.leader);

        active = source.active;
        pathLength = source.pathLength;

        path.copyFrom(source.path);

        stepFactor = source.stepFactor;

        // Slot contents go through GameUtil.copyVector into this object's own slot Vector.
        GameUtil.copyVector(slots, source.slots);

        nextSpawnY = source.nextSpawnY;
        nextEnemyY = source.nextEnemyY;
        nextPowerUpY = source.nextPowerUpY;
        nextSlotIndex = source.nextSlotIndex;

        // Must follow leader.copyFrom, which replaces behavior with a copy. rebuildRoot
        // relinks behavior to a new root. That root takes its offsets from this object's current
        // root, not from the source's root.
        rebuildRoot(source.isFinished());
    }

    public void read(DataInputStream stream) throws Exception {
        // The field order must match write exactly. lastTime and deadline are not in the stream,
        // so they keep whatever values this object held before read.
        difficulty = stream.readInt();
        score = stream.readInt();
        levelIndex = stream.readInt();
        tries = stream.readInt();
        mode = stream.readInt();
        phase = stream.readInt();
        startTime = stream.readLong();
        modeStartTime = stream.readLong();
        lastBiteTime = stream.readLong();
        paused = stream.readBoolean();
        halted = stream.readBoolean();
        timedOut = stream.readBoolean();
        timeoutAt = stream.readLong();

        camera.read(stream);

        skin = stream.readInt();

        lastDirection.read(stream);

        leader.read(stream);

        active = stream.readBoolean();
        pathLength = stream.readInt();

        path.read(stream);

        stepFactor = stream.readInt();

        // The slots are read into the existing Vector by GameUtil.readVector.
        GameUtil.readVector(slots, stream);

        nextSpawnY = stream.readInt();
        nextEnemyY = stream.readInt();
        nextPowerUpY = stream.readInt();
        nextSlotIndex = stream.readInt();

        // This boolean is the last value write emits, taken from isFinished.
        rebuildRoot(stream.readBoolean());

        root.parent = leader.pos;
    }

    public void write(DataOutputStream stream) throws Exception {
        stream.writeInt(difficulty);
        stream.writeInt(score);
        stream.writeInt(levelIndex);
        stream.writeInt(tries);
        stream.writeInt(mode);
        stream.writeInt(phase);
        stream.writeLong(startTime);
        stream.writeLong(modeStartTime);
        stream.writeLong(lastBiteTime);
        stream.writeBoolean(paused);
        stream.writeBoolean(halted);
        stream.writeBoolean(timedOut);
        stream.writeLong(timeoutAt);

        camera.write(stream);

        stream.writeInt(skin);

        lastDirection.write(stream);

        leader.write(stream);

        stream.writeBoolean(active);
        stream.writeInt(pathLength);

        path.write(stream);

        stream.writeInt(stepFactor);

        GameUtil.writeVector(slots, stream);

        stream.writeInt(nextSpawnY);
        stream.writeInt(nextEnemyY);
        stream.writeInt(nextPowerUpY);
        stream.writeInt(nextSlotIndex);

        // Written last, so read can pass it to rebuildRoot after everything else is restored.
        stream.writeBoolean(isFinished());
    }

    public final void setDeadline(long base, long delay) {
        // For example, base 1000 and delay 250 give a deadline of 1250.
        deadline = base + delay;
    }

    public final void clearDeadline() {
        deadline = Long.MIN_VALUE;
    }

    public final boolean isDeadlineReached(long now) {
        // An unset deadline counts as already reached, so after clearDeadline any wait on it ends
        // at once.
        if (deadline == Long.MIN_VALUE) {
            return true;
        }
        return deadline <= now;
    }

    public final long remainingUntilDeadline(long now) {
        if (deadline == Long.MIN_VALUE) {
            return 0L;
        }
        // With a deadline of 1250, now 1000 gives 250 and now 1400 gives 0, so the result is never
        // negative.
        return Math.max(0L, deadline - now);
    }

    public final void setTimeout(long now, long duration) {
        // For example, setTimeout(1000, 500) sets timeoutAt to 1500 and marks the timeout as
        // running.
        timedOut = true;
        timeoutAt = now + duration;
    }

    public final void clearTimeout() {
        timedOut = false;
        timeoutAt = Long.MIN_VALUE;
    }

    public final long timeoutRemaining(long now) {
        return timeoutAt - now;
    }

    public final boolean isTimedOut(long now) {
        // An unset time on either side gives false.
        if (now == Long.MIN_VALUE || timeoutAt == Long.MIN_VALUE) {
            return false;
        }
        // True only while now is still before timeoutAt. With timeoutAt 1500, now 1200 gives 1200
        // - 1500 = -300, so the result is true; from now 1500 on it is false.
        return timedOut && (now - timeoutAt) < 0;
    }

    public final boolean isFinished() {
        // With the PlayerSprite root that rebuildRoot installs, isActive returns false.
        return root.isActive();
    }

    // Replaces the root body, carrying over the previous root's offsets
    public final void rebuildRoot(boolean reset) {
        // The new root follows leader.pos, steps its offset at factor 2 and bounds each component
        // to the range -6 to 6.
        PlayerSprite newRoot = new PlayerSprite(leader.pos);
        newRoot.factor.setAll(2);
        newRoot.lowerScale.setAll(-6);
        newRoot.upperScale.setAll(6);
        // The offsets carry over, so the leader's placement survives a root swap.
        if (root != null) {
            newRoot.offset.copyFrom(root.offset);
            newRoot.offset3.copyFrom(root.offset3);
        }
        root = newRoot;
        // Linking the root here lets Sprite.update on the leader drive it.
        leader.behavior = root;
    }

    public GameState getSlot(int index) {
        // The index must run from 0 to slotCount - 1, and Vector.elementAt throws for any other
        // value.
        return (GameState) slots.elementAt(index);
    }

    public void resetSlots() {
        for (int i = 0; i < slotCount; i++) {
            resetSlot(i);
        }
    }

    private void resetSlot(int index) {
        GameState slot = getSlot(index);
        slot.clearItems();
    }
}
