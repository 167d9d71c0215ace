/*
 * Runs the game's front-end screens on one canvas: a timed logo splash, the main menu, high
 * scores, settings, help pages, an about page and name entry after a qualifying score. A single
 * state field decides both how keyPressed routes keys to the move, select and soft-key handlers
 * and which paint method draws the frame. setState is the one place that switches it, saving dirty
 * settings or scores on the way out and loading them on the way in. A background thread started by
 * the constructor holds the logo for about three seconds, moves to the menu and then keeps
 * requesting repaints while the canvas is visible. Settings and high scores persist as
 * single-record RMS stores written with data streams.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Extends FullCanvas so drawing covers the whole screen, and implements Runnable so the
 * constructor can hand itself to the repaint thread.
 */
public class WormCanvas extends FullCanvas implements Runnable {
    // colors
    public static final int COLOR_WHITE = 0x00ffffff;
    /**
     * Text color for the cursor row in settings and for the newly entered row in the high-score
     * table.
     */
    public static final int COLOR_LIGHT_YELLOW = 0x00ffff80;
    public static final int COLOR_DARK_GRAY = 0x00404040;

    /**
     * Lazily created shared canvas. The first getInstance call constructs it, which also loads
     * settings, starts the repaint thread and enters the logo state.
     */
    private static WormCanvas instance = null;

    public static WormCanvas getInstance() {
        if (instance == null) {
            instance = new WormCanvas();
        }
        return instance;
    }

    /** Logo state of the game.*/
    public static final int STATE_LOGO = -1;
    /** Menu state of the game.*/
    public static final int STATE_MENU = 0;
    /** Name entry state of the game.*/
    public static final int STATE_NAME_ENTRY = 1;
    /** High-scores state of the game.*/
    public static final int STATE_HIGH_SCORES = 2;
    /** Settings state of the game.*/
    public static final int STATE_SETTINGS = 3;
    /** Help state of the game.*/
    public static final int STATE_HELP = 4;
    /** About state of the game.*/
    public static final int STATE_ABOUT = 5;

    /** Current state of the game.*/
    private int state = STATE_LOGO;

    /**
     * True until the menu is first entered. The logo state has already called RESOURCES.play(), so
     * the first menu entry skips that call and later entries make it.
     */
    private boolean firstMenuShow = true;

    /** Is this canvas hidden?*/
    private boolean hidden = true;

    /**
     * When true, the next paint draws the whole screen for the current state. When false, the
     * paint methods redraw only the parts that change, such as the name field, the keyboard cursor
     * or the menu rows.
     */
    private boolean needsRedraw = true;

    // menu

    /** ITEM_NONE menu item.*/
    public static final int ITEM_NONE       = -1;
    /** Continue menu item.*/
    public static final int ITEM_CONTINUE   = 0;
    /** New game menu item.*/
    public static final int ITEM_NEW_GAME   = 1;
    /** High-scores menu item.*/
    public static final int ITEM_HIGH_SCORES = 2;
    /** Settings menu item.*/
    public static final int ITEM_SETTINGS   = 3;
    /** Help menu item.*/
    public static final int ITEM_HELP       = 4;
    /** About menu item.*/
    public static final int ITEM_ABOUT      = 5;
    /** Exit menu item.*/
    public static final int ITEM_EXIT       = 6;

    /** Labels of main menu items.*/
    private static String[] menuLabels = new String[] {"Continue", "New Game", "High Scores", "Settings", "Help", "About", "Exit"};

    /** Menu offset for current menu.*/
    private int menuOffset = 0;
    /** Number of menu items in current menu.*/
    private int menuItemCount = 0;
    /** Last selected menu index.*/
    public int lastMenuIndex = 0;
    /** Currently selected menu item.*/
    public int menuIndex = 0;

    // high scores

    public static final String HIGHSCORES_STORE_NAME = "HIGHSCORES";

    /** Has high-scores record store been loaded?*/
    private boolean highScoresLoaded = false;
    /** Have high-scores changed?*/
    private boolean highScoresDirty = false;

    /** Number of high-score entries.*/
    public static final int HIGH_SCORE_COUNT = 5;

    /** High-scores.*/
    private static String[] scoreNames = new String[HIGH_SCORE_COUNT];
    private static int[]    scoreValues = new int[HIGH_SCORE_COUNT];

    /** New score index (in high-scores array).*/
    private int newScoreIndex = -1;

    /** Score waiting to be entered into the high-scores.*/
    private int score = 0;

    // settings

    private static String SETTINGS_STORE_NAME = "SETTINGS";    
    /** Has settings record store been loaded?*/
    private boolean settingsLoaded = false;
    /** Have settings changed?*/
    private boolean settingsDirty = false;
    
    /**
     * Chosen difficulty, 0 to 2, matching the first three settingsLabels entries; saveSettings
     * writes it, loadSettings reads it back and getDifficulty exposes it.
     */
    private int difficulty = 0;

    /**
     * Settings row under the cursor, 0 to settingsCount - 1; rows 0 to 2 pick a difficulty and row
     * 3 toggles sound.
     */
    private int settingsCursor = 0;
    private static String[] settingsLabels = new String[] { "Easy", "Medium", "Hard", "Sound" };
    /**
     * Derived from the label array, giving 4, so the cursor wrap arithmetic and the paint loop
     * follow the number of labels.
     */
    private int settingsCount = settingsLabels.length;    

    // help

    private static Rect helpPanel = new Rect(5, 20, 126, 115);

    /**
     * Help pages are numbered 0 to HELP_PAGE_COUNT - 1; moveUp and moveDown clamp helpPage into
     * that range, and paintHelp has one case per page.
     */
    private static int HELP_PAGE_COUNT = 4;

    /** Current help page.*/
    private int helpPage = 0;

    /** Game over message.*/
    private String gameOverMessage = "";

    // name entry

    private static final String LETTER_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ <";
    /**
     * The on-screen keyboard is a 7-column by 4-row grid over LETTER_ALPHABET, whose 28 characters
     * fill it exactly. Cell (col, row) holds character col + row * 7, so the last cell (6, 3) is
     * '<', which selectItem treats as delete.
     */
    private int keyboardCol = 0;
    private int keyboardRow = 0;
    /**
     * Cursor cell before the last move, kept so the incremental repaint can erase the old cursor
     * frame without a full redraw.
     */
    private int previousKeyboardCol = 0;
    private int previousKeyboardRow = 0;
    /**
     * Top-left of the name text and of the keyboard grid in screen pixels; keyboard cells are 14
     * pixels apart in both directions.
     */
    private final int nameFieldX = 18;
    private final int nameFieldY = 45;
    private final int keyboardX = 20;
    private final int keyboardY = 67;

    /** Player's name.*/
    private final StringBuffer playerName = new StringBuffer("");
    /**
     * The keyboard path and the multi-tap path both stop appending once playerName holds this many
     * characters; deleting still works.
     */
    private final int MAX_NAME_LENGTH = 8;

    // T9 letter combinations for digits
    private static final String[] T9_LETTERS = new String[] { " ", "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ" };
    /**
     * Digit whose T9_LETTERS group holds a letter that is shown but not yet committed, or -1 when
     * none; pressedLetterIndex points into that group. Key 0 maps to a single space and key 1 to
     * an empty group.
     */
    private int pressedKey = -1;
    private int pressedLetterIndex = -1;
    /**
     * Time of the last digit press; paintNameEntry commits the pending letter once more than 500
     * ms have passed since it.
     */
    private long lastKeyTime = Long.MIN_VALUE;

    /** Buffer for drawing player's name.*/
    final StringBuffer nameDisplayBuffer = new StringBuffer();
    
    /** Number of sprites for clearing background after redraw.*/
    private int visibleSpriteCount = 0;
    /** Sprites for clearing background after redraw.*/
    private final Rect[] sprites = new Rect[100];

    // sprites

    private SpriteBase logoSprite = new ImageSprite("/logo.png");
    /**
     * Indexed by paintSettingsItem: 1 marks the chosen difficulty or sound on, 2 an unchosen
     * difficulty, and 0 sound off.
     */
    private SpriteBase[] toggleSprites = new SpriteBase[] {
        new ImageSprite(GameConstants.GOAL, 0), new ImageSprite(GameConstants.GOAL, 1), new ImageSprite(GameConstants.GOAL, 2),
    };
    /**
     * Help icons, paired by index with GameConstants.HUD_LABELS; help page 2 draws entries 0 to 3
     * and page 3 draws entries 4 to the end.
     */
    private SpriteBase[] bonusSprites = new SpriteBase[] {
        new ImageSprite(GameConstants.PLAYER, 5),
        new ImageSprite(GameConstants.WORM_BODY, 0),
        new ImageSprite(GameConstants.WORM_TAIL, 0),
        new ImageSprite(GameConstants.WORM_BONUS, 0),
        new ImageSprite(GameConstants.PLAYER, 0),
        new ImageSprite(GameConstants.PLAYER, 1),
        new ImageSprite(GameConstants.PLAYER, 2),
        new ImageSprite(GameConstants.PLAYER, 3),
        new ImageSprite(GameConstants.PLAYER, 4),
    };

    /**
     * Chooses between the two texts on the about page.
     */
    public final boolean fullVersion = Midlet.hasPublisher;

    /**
     * Constructs a new <code>WormCanvas</code>.
     */
    public WormCanvas() {
        int i = 0;
        try {          
            // Fills every slot with a Rect so paintLogo can clip to any of them without null
            // checks.
            for (; i < sprites.length; i++) {
                sprites[i] = new Rect();
            }
            // The score arrays are static, so each construction blanks them to empty names and
            // zero scores before loadHighScores may replace them.
            for (int j = 0; j < HIGH_SCORE_COUNT; j++) {
                scoreNames[j] = "";
                scoreValues[j] = 0;
            }
            // Settings are read before the thread starts, so the stored sound flag and difficulty
            // apply from the first frame.
            loadSettings();
            // The thread starts its logo delay here. The state already starts as STATE_LOGO, and
            // the setState call below also runs the logo entry action and marks a full redraw.
            new Thread(this).start();
            setState(STATE_LOGO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the exit action of the current state, then the entry action of newState, then switches
     * and requests a full redraw. Leaving high scores saves them if changed and drops the
     * new-entry highlight (-1); leaving settings saves them if changed. Entering high scores or
     * settings reads the store only until a load succeeds; after that the in-memory copy is
     * reused.
     */
    public void setState(int newState) {
        // store previous state
        switch (state) {
            case STATE_HIGH_SCORES:
                if (highScoresDirty) {
                    saveHighScores();
                }
                newScoreIndex = -1;
                break;                
            case STATE_SETTINGS:
                if (settingsDirty) {
                    saveSettings();
                }
                break;
        }
        // handle new state
        switch (newState) {
            case STATE_LOGO:
                GameConstants.RESOURCES.play();
                break;
            // Builds the visible menu as a window on menuLabels. With a saved game it starts at
            // ITEM_CONTINUE and shows all 7 labels. Otherwise it starts at ITEM_NEW_GAME and shows
            // 6, so menu row 0 maps to New Game.
            case STATE_MENU:
                if (GameCanvas2.hasSavedGame()) {
                    menuOffset = ITEM_CONTINUE;
                    menuItemCount = menuLabels.length;
                } else {
                    menuOffset = ITEM_NEW_GAME;
                    menuItemCount = menuLabels.length - 1;
                }
                if (!firstMenuShow) {
                    GameConstants.RESOURCES.play();
                } else {
                    firstMenuShow = false;
                }
                break;
            case STATE_HIGH_SCORES:
                if (!highScoresLoaded) {
                    loadHighScores();
                }
                break;
            case STATE_SETTINGS:
                if (!settingsLoaded) {
                    loadSettings();
                }
                break;
        }
        this.state = newState;
        needsRedraw = true;
    }

    /**
     * In name entry, keys are read as raw codes: -7 confirms, -6 selects the keyboard cell,
     * -4/-3/-2/-1 move right/left/down/up, # deletes the last character and * toggles sound; digit
     * keys then feed multi-tap entry. In every other state the key is first mapped to a game
     * action, and only keys that map to none fall back to -7 for the soft-key action and * for
     * sound.
     */
    protected void keyPressed(int keyCode) {
        if (state == STATE_NAME_ENTRY) {
            switch (keyCode) {
                case -7:
                    confirmSoftKey();
                    break;
                case -6:
                    selectItem();
                    break;
                case -4:
                    moveRight();
                    break;
                case -3:
                    moveLeft();
                    break;
                case -2:
                    moveDown();
                    break;
                case -1:
                    moveUp();
                    break;
                case Canvas.KEY_POUND:
                    int length = playerName.length();
                    if (length > 0) {
                        playerName.deleteCharAt(length - 1);
                    }
                    break;
                case Canvas.KEY_STAR:
                    toggleSound();
                    break;
            }
            // multi-tap letter entry on the digit keys
            if (playerName.length() < MAX_NAME_LENGTH && keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                // Another digit commits the pending letter of the previous one.
                if (pressedKey != keyCode - Canvas.KEY_NUM0) {
                    commitPendingLetter();
                }
                // After the commit above, pressedKey is -1 unless the same digit was pressed
                // again, so this branch starts a new letter and the else branch cycles the current
                // one. Trace for 2, 2, 3: the first 2 starts 'A', the second advances to 'B', and
                // 3 commits 'B' and starts 'D'.
                if (pressedKey == -1) {
                    int key = keyCode - Canvas.KEY_NUM0;
                    int letterCount = T9_LETTERS[key].length();
                    if (letterCount > 0) {
                        pressedKey = key;
                        pressedLetterIndex = 0;
                        // A one-letter group (key 0, a space) has nothing to cycle through, so it
                        // is appended at once.
                        if (letterCount == 1) {
                            commitPendingLetter();
                        }
                    } else {
                        // Key 1 has no letters; nothing is pending at this point, so the call does
                        // nothing.
                        commitPendingLetter();
                    }
                } else {
                    // Wraps past the last letter: on key 7 (PQRS) the fifth press goes from index
                    // 3 back to 'P'.
                    int letterCount = T9_LETTERS[keyCode - Canvas.KEY_NUM0].length();
                    if (letterCount > 0) {
                        if (pressedLetterIndex == letterCount - 1) {
                            pressedLetterIndex = 0;
                        } else {
                            pressedLetterIndex++;
                        }
                    }
                }
                // Restarts the 500 ms commit timeout that paintNameEntry checks.
                lastKeyTime = System.currentTimeMillis();
            }
        } else {
            boolean processed = true;
            // processed records whether GameUtil.keyToAction produced one of the five handled
            // actions.
            switch (GameUtil.keyToAction(keyCode, true)) {
                case Canvas.UP:
                    moveUp();
                    break;
                case Canvas.LEFT:
                    moveLeft();
                    break;
                case Canvas.RIGHT:
                    moveRight();
                    break;
                case Canvas.DOWN:
                    moveDown();
                    break;
                case Canvas.FIRE:
                    selectItem();
                    break;
                default:
                    processed = false;
            }
            if (!processed) {
                switch (keyCode) {
                    case -7:
                        confirmSoftKey();
                        break;
                    case Canvas.KEY_STAR:
                        toggleSound();
                        break;
                }
            }
        }
    }

    /**
     * Appends the pending multi-tap letter, if there is one, and clears the pending state. It is
     * called when another digit is pressed, when the timeout expires during paint, and on confirm.
     * If the name is already full, the letter is dropped but the pending state still clears.
     */
    private void commitPendingLetter() {
        if (pressedKey == -1) {
            return;
        }
        if (playerName.length() < MAX_NAME_LENGTH) {
            playerName.append(T9_LETTERS[pressedKey].charAt(pressedLetterIndex));
        }
        pressedKey = -1;
    }

    /**
     * A held key repeats its press, so holding a digit keeps cycling its letters and holding a
     * direction keeps moving.
     */
    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    /**
     * Only name entry reacts to left and right; other states ignore them. Columns wrap between 0
     * and 6.
     */
    private void moveLeft() {
        switch (state) {
            case STATE_NAME_ENTRY:
            previousKeyboardCol = keyboardCol;
            previousKeyboardRow = keyboardRow;
            if (keyboardCol <= 0) {
                keyboardCol = 6;
            } else {
                keyboardCol--;
            }
            break;
        }
    }

    private void moveRight() {
        switch (state) {
            case STATE_NAME_ENTRY:
            previousKeyboardCol = keyboardCol;
            previousKeyboardRow = keyboardRow;
            if (keyboardCol == 6) {
                keyboardCol = 0;
            } else {
                keyboardCol++;
            }
            break;
        }
    }

    /**
     * Menu rows wrap, so moving up from row 0 goes to menuItemCount - 1. Keyboard rows wrap
     * between 0 and 3. Help pages stop at the first page.
     */
    private void moveUp() {
        switch (state) {
            case STATE_MENU:
                lastMenuIndex = menuIndex;
                if (menuIndex > 0) {
                    menuIndex--;
                } else {
                    menuIndex = menuItemCount - 1;
                }
                break;
            case STATE_NAME_ENTRY:
            previousKeyboardCol = keyboardCol;
            previousKeyboardRow = keyboardRow;
            if (keyboardRow <= 0) {
                keyboardRow = 3;
            } else {
                keyboardRow--;
            }
            break;
            case STATE_HELP:
                needsRedraw = true;
                // needsRedraw is set because paintHelp draws nothing unless it is true.
                helpPage = Math.max(0, helpPage - 1);                
                break;
            case STATE_SETTINGS:
                // Adding settingsCount before subtracting keeps the value non-negative: from row 0
                // it gives (0 + 4 - 1) % 4 = 3.
                settingsCursor = (settingsCursor + settingsCount - 1) % settingsCount;
                break;
        }
    }

    private void moveDown() {
        switch (state) {
            case STATE_MENU:
                lastMenuIndex = menuIndex;
                if (menuIndex < menuItemCount - 1) {
                    menuIndex++;
                } else {
                    menuIndex = 0;
                }
                break;
            case STATE_NAME_ENTRY:
            previousKeyboardCol = keyboardCol;
            previousKeyboardRow = keyboardRow;
            if (keyboardRow == 3) {
                keyboardRow = 0;
            } else {
                keyboardRow++;
            }
            break;
            case STATE_HELP:
                needsRedraw = true;
                helpPage = Math.min(HELP_PAGE_COUNT - 1, helpPage + 1);
                break;
            case STATE_SETTINGS:
                // From the last row, (3 + 1) % 4 wraps back to 0.
                settingsCursor = (settingsCursor + 1) % settingsCount;
                break;
        }
    }

    /**
     * Acts on the current selection, which is a menu item, a keyboard cell or a settings row; each
     * of these branches calls Resources.SOUND_START.play().
     */
    private void selectItem() {
        switch (state) {
            case STATE_MENU:
                Resources.SOUND_START.play();
                // Adding menuOffset turns the visible row into an ITEM_ constant: without a saved
                // game, row 2 becomes 1 + 2 = ITEM_SETTINGS.
                switch (menuOffset + menuIndex) {
                    case ITEM_CONTINUE:
                        GameCanvas2.INSTANCE.continueGame();
                        break;
                    case ITEM_NEW_GAME:
                        GameCanvas2.INSTANCE.startGame();
                        break;
                    case ITEM_HIGH_SCORES:
                        setState(STATE_HIGH_SCORES);
                        break;
                    case ITEM_SETTINGS:
                        setState(STATE_SETTINGS);
                        break;
                    case ITEM_HELP:
                        setState(STATE_HELP);
                        break;
                    case ITEM_ABOUT:
                        setState(STATE_ABOUT);
                        break;
                    // Pending settings are written before destroyApp, since otherwise they are
                    // saved only when leaving the settings screen.
                    case ITEM_EXIT:
                        try {
                            if (settingsDirty) {
                                saveSettings();
                            }
                            Midlet.instance.destroyApp(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                break;
            case STATE_NAME_ENTRY:
                // Cell (6, 3) holds '<' and deletes; any other cell appends its character, e.g.
                // (5, 3) gives index 26, the space.
                if (keyboardCol == 6 && keyboardRow == 3) {
                    final int length = playerName.length();
                    if (length > 0) {
                        playerName.deleteCharAt(length - 1);
                    }
                } else {
                    if (playerName.length() < MAX_NAME_LENGTH) {
                        playerName.append(LETTER_ALPHABET.charAt(keyboardCol + keyboardRow * 7));
                    }
                }
                Resources.SOUND_START.play();
                break;
            case STATE_SETTINGS:
                // Rows 0 to 2 select that difficulty and mark settings dirty only when it changes;
                // row 3 flips sound. The dirty flag makes setState save when the screen is left.
                if (settingsCursor < 3) {
                    if (difficulty != settingsCursor) {
                        difficulty = settingsCursor;
                        settingsDirty = true;
                    }
                } else if (settingsCursor == 3) {
                    toggleSound();
                    settingsDirty = true;
                } else if (settingsCursor == 4) {
                    settingsDirty = true;
                }
                Resources.SOUND_START.play();
                break;
        }
    }

    /**
     * Flips the sound flag held by SoundPlayer and marks settings dirty so the new flag is
     * persisted; it also forces a full redraw, so the settings icon reflects the change.
     */
    public void toggleSound() {
        SoundPlayer.toggleSound();        
        settingsDirty = true;
        needsRedraw = true;
        repaint();
    }   

    public int getDifficulty() {
        return difficulty;
    }

    /**
     * Reads record 1 of the settings store: a boolean sound flag followed by an int difficulty,
     * the order saveSettings writes them. When the store does not exist nothing changes and
     * settingsLoaded stays false, so setState reads again on the next visit to settings. On an
     * error the store is closed if it was opened and the error is printed.
     */
    public void loadSettings() {        
        RecordStore recordStore = null;
        try {
            if (GameUtil.recordStoreExists(SETTINGS_STORE_NAME)) {
                recordStore = RecordStore.openRecordStore(SETTINGS_STORE_NAME, false);
                ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(1));
                DataInputStream dis = new DataInputStream(bais);
                SoundPlayer.setSoundEnabled(dis.readBoolean());
                difficulty = dis.readInt();
                recordStore.closeRecordStore();
                settingsLoaded = true;
            }
        } catch (Exception e) {            
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (RecordStoreException e2) {
            }
            e.printStackTrace();
        }
    }

    /**
     * Deletes the whole store and creates it anew, so the single record added below becomes record
     * 1, the one loadSettings reads. settingsDirty is cleared only after the record is written, so
     * a failed save is attempted again on the next exit from settings.
     */
    public void saveSettings() {
        RecordStore recordStore = null;
        try {
            try {
                if (GameUtil.recordStoreExists(SETTINGS_STORE_NAME)) {
                    RecordStore.deleteRecordStore(SETTINGS_STORE_NAME);
                }
            } catch (RecordStoreException re) {
                re.printStackTrace();
            }
            recordStore = RecordStore.openRecordStore(SETTINGS_STORE_NAME, true);
            // Initial buffer size only; the record is one boolean byte plus a 4-byte int, and the
            // stream grows if needed.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(20);
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeBoolean(SoundPlayer.isSoundEnabled());
            dos.writeInt(difficulty);
            recordStore.addRecord(baos.toByteArray(), 0, baos.size());
            recordStore.closeRecordStore();
            settingsDirty = false;
        } catch (Exception e) {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (RecordStoreException e2) {
            }
            e.printStackTrace();
        }        
    }

    /**
     * Goes back to the menu from the static screens. In name entry it first commits any pending
     * multi-tap letter so the last typed letter is kept, then records the score under the typed
     * name.
     */
    private void confirmSoftKey() {
        switch (state) {
            case STATE_SETTINGS:
            case STATE_HIGH_SCORES:
            case STATE_HELP:
            case STATE_ABOUT:
                setState(STATE_MENU);
                break;
            case STATE_NAME_ENTRY:
                Resources.SOUND_START.play();
                commitPendingLetter();
                addHighScore(playerName.toString());
                break;
        }
    }

    /**
     * Inserts the pending score at the first slot it strictly beats, shifting lower entries down
     * by one and dropping the last. Example: values [50, 40, 30, 20, 10] and score 35 give slot 2;
     * the loop moves 30 and 20 down, and the table becomes [50, 40, 35, 30, 20]. The slot stays in
     * newScoreIndex for the highlight in paintHighScores. It is reached from confirmSoftKey after
     * checkScore accepted the score, so a slot exists.
     */
    public void addHighScore(String name) {
        for (int i = 0; i < HIGH_SCORE_COUNT; i++) {
            if (score > scoreValues[i]) {
                newScoreIndex = i;
                break;
            }
        }
        for (int i = HIGH_SCORE_COUNT - 1; i > newScoreIndex; i--) {
            scoreNames[i] = scoreNames[i - 1];
            scoreValues[i] = scoreValues[i - 1];
        }
        scoreNames[newScoreIndex] = name;
        scoreValues[newScoreIndex] = score;
        highScoresDirty = true;
        setState(STATE_HIGH_SCORES);
    }

    /**
     * Loads the table first so the comparison uses stored scores. A score qualifies only when
     * strictly greater than the lowest entry. playerName is not cleared, so the previous name
     * stays in the field. The game hands the score over on every frame until this canvas is
     * shown; once the name entry is open, the display is not set again.
     */
    public boolean checkScore(int score) {
        boolean newHighScore = false;
        if (!highScoresLoaded) {
            loadHighScores();
        }
        // Clears a highlight left over from an earlier entry, whether or not this score qualifies.
        newScoreIndex = -1;
        // With the lowest stored value 20, a score of 20 returns false and 21 opens name entry;
        // the state check makes later calls return false while name entry is open.
        if (state != STATE_NAME_ENTRY && score > scoreValues[HIGH_SCORE_COUNT - 1]) {
            this.score = score;
            gameOverMessage = "your score is " + score;
            setState(STATE_NAME_ENTRY);
            // Makes this canvas the current display so the player sees name entry; showNotify then
            // clears hidden.
            Midlet.display.setCurrent(this);
            newHighScore = true;
        }
        return newHighScore;
    }

    /**
     * Marks the canvas visible and forces a full redraw, since another displayable may have
     * covered the screen.
     */
    protected void showNotify() {
        super.showNotify();
        hidden = false;
        needsRedraw = true;
    }

    /**
     * paint and the run loop stop drawing while this is set.
     */
    protected void hideNotify() {
        super.hideNotify();
        hidden = true;
    }

    /**
     * Reads five name/score pairs from record 1 in the order saveHighScores writes them. With no
     * store the arrays keep their blanks and highScoresLoaded stays false.
     */
    private void loadHighScores() {
        if (!GameUtil.recordStoreExists(HIGHSCORES_STORE_NAME)) {
            return;
        }
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(HIGHSCORES_STORE_NAME, false);
            ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream dis = new DataInputStream(bais);
            for (int i = 0; i < HIGH_SCORE_COUNT; i++) {
                scoreNames[i] = dis.readUTF();
                scoreValues[i] = dis.readInt();
            }
            recordStore.closeRecordStore();
            highScoresLoaded = true;
        } catch (Exception e) {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (RecordStoreException e2) {
            }
            e.printStackTrace();
        }
    }

    /**
     * Replaces the store with a new one holding a single record of HIGH_SCORE_COUNT names written
     * with writeUTF, each followed by its int score; highScoresDirty is cleared only after the
     * write.
     */
    private void saveHighScores() {
        // Deleting first makes the added record record 1 again, the one loadHighScores reads.
        GameUtil.deleteRecordStore(HIGHSCORES_STORE_NAME);
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(HIGHSCORES_STORE_NAME, true);
            // Initial buffer size only; the stream grows if five names and scores need more.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(200);
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < HIGH_SCORE_COUNT; i++) {
                dos.writeUTF(scoreNames[i]);
                dos.writeInt(scoreValues[i]);
            }
            recordStore.addRecord(baos.toByteArray(), 0, baos.size());
            recordStore.closeRecordStore();
            highScoresDirty = false;
        } catch (Exception e) {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (RecordStoreException e2) {
            }
            e.printStackTrace();
        }
    }    

    /**
     * Draws the splash image while it exists. A full redraw draws the whole image. Otherwise only
     * the first visibleSpriteCount rectangles in sprites are repainted from it, each clipped, and
     * the count is then reset. After run sets logoSprite to null, this paints the plain background
     * instead, which the menu uses as its backdrop.
     */
    private void paintLogo(Graphics g) {
        if (logoSprite == null) { // paint some background for this
            paintBackground(g);
        } else if (needsRedraw) {
            GameUtil.clipToView(g);
            logoSprite.drawAlignedIn(g, 0, 0, 0, GameConstants.BOUNDS);
        } else {
            // paint only to restore sprites
            GameUtil.clipToView(g);
            for (int i = 0; i < visibleSpriteCount; i++) {
                GameUtil.setClip(g, sprites[i]);
                logoSprite.drawAlignedIn(g, 0, 0, 0, GameConstants.BOUNDS);
            }
            visibleSpriteCount = 0;
        }
    }

    /**
     * The backdrop comes from paintLogo only on a full redraw, but the title and every menu row
     * are drawn on each frame, so the selection highlight moves without clearing the screen.
     */
    protected void paintMenu(Graphics g) {
        if (needsRedraw) {
            paintLogo(g);
        }
        g.setFont(GameConstants.BOLD_FONT);
        GameUtil.drawShadowedText("Hungry Worming", g, 64, 1, 1,
        COLOR_WHITE);

        g.setFont(GameConstants.SMALL_FONT);

        // paint each menu item
        int labelH = g.getFont().getHeight() + 3;
        // Rows start at y = 17 and step by the small font height plus 3; each is a rounded box 78
        // pixels wide at x = 25.
        int itemX = 25;
        int itemY = 17;
        int menuW = 78;
        int menuH = labelH;
        int circleRound = 10;
        int menuFrameW = 5;
        for (int i = 0; i < menuItemCount; i++) {
            int fillColor, textColor;
            if (i == menuIndex) {
                fillColor = 0x606020;
                textColor = 0xffff90;
            } else {
                fillColor = 0x303010;
                textColor = 0xdfdf60;
            }

            g.setColor(fillColor);
            g.fillRoundRect(itemX, itemY, menuW, menuH, circleRound, menuFrameW);
            // Labels come from menuLabels shifted by menuOffset, so Continue is skipped when there
            // is no saved game.
            GameUtil.drawShadowedText(menuLabels[menuOffset + i], g, 64, itemY + 1, 1, textColor);
            itemY += labelH + 0;
        }
    }

    /**
     * Title and label are drawn only on a full redraw; the five rows are drawn every frame at y =
     * 20 + i * (font height + 3).
     */
    protected void paintHighScores(Graphics g) {
        if (needsRedraw) {
            paintBackground(g);
            GameUtil.drawTitle("HIGH SCORES", g);
            GameUtil.drawLabel("MENU", g);
        }
        g.setFont(GameConstants.SMALL_FONT);
        int labelH = g.getFont().getHeight() + 3;
        final int offset = 20;
        for (int i = 0; i < HIGH_SCORE_COUNT; i++) {
            int nextY = offset + i * labelH;
            String score = "" + scoreValues[i];
            String name = scoreNames[i];
            int textColor;
            int color;
            if (i == newScoreIndex) {
                textColor = COLOR_LIGHT_YELLOW;
                color = -i * 10;
            } else {
                textColor = COLOR_WHITE;
                color = 50;
            }
            // Row gray level: normal rows use 50 + 15 * i and the new entry uses -10 * i + 15 * i
            // = 5 * i, so row 2 is 80 normally and 10 when highlighted.
            g.setColor(color + 15 * i, color + 15 * i, color + 15 * i);
            g.fillRoundRect(5, nextY - 1, 118, labelH - 1, 10, 10);
            GameUtil.drawShadowedText("" + (i + 1), g, 20, nextY,
            2, textColor);
            GameUtil.drawShadowedText(name, g, 25, nextY,
            0, textColor);
            GameUtil.drawShadowedText(score, g, 121, nextY,
            2, textColor);
            // A dotted leader runs from 4 pixels after the name to 4 pixels before the score width
            // measured back from x = 121, along the bottom of each row.
            int startX = 25;
            startX += GameConstants.BOLD_FONT.stringWidth(name) + 4;
            int endX = 121;
            endX -= GameConstants.BOLD_FONT.stringWidth(score) + 4;
            g.setStrokeStyle(Graphics.DOTTED);
            g.drawLine(startX, nextY + labelH - 4, endX, nextY + labelH - 4);
        }
    }

    /**
     * Draws one settings row: a rounded box, gray 128 when highlighted and black otherwise, a
     * toggle icon at x = 30 and the label 10 pixels past the icon. Difficulty rows show icon 1 for
     * the chosen level and 2 otherwise; the sound row shows 1 when on and 0 when off.
     */
    protected void paintSettingsItem(Graphics g, int item, int y, boolean highlight) {
        int itemH = g.getFont().getHeight() + 4;
        int h = itemH - 2;
        int val = highlight ? 128 : 0;
        g.setColor(val, val, val);
        g.fillRoundRect(20, y + 2, 88, h, 4, 4);
        int textColor = (item == settingsCursor) ? COLOR_LIGHT_YELLOW : COLOR_WHITE;
        int toggleIndex;
        if (item < 3) {
            toggleIndex = (item == difficulty) ? 1 : 2;            
        } else {
            toggleIndex = SoundPlayer.isSoundEnabled() ? 1 : 0;
        }
        toggleSprites[toggleIndex].drawAlignedIn(g, 30, y, 0, GameConstants.BOUNDS);
        GameUtil.clipToView(g);
        GameUtil.drawShadowedText(settingsLabels[item], g, 30 + toggleSprites[toggleIndex].getWidth() + 10, y + 3,
        0, textColor);
    }

    protected void paintSettings(Graphics g) {
        if (needsRedraw) {
            paintBackground(g);
            GameUtil.drawTitle("SETTINGS", g);
            GameUtil.drawLabel("MENU", g);            
        }
        g.setFont(GameConstants.SMALL_FONT);
        int labelH = g.getFont().getHeight() + 4;
        for (int i = 0; i < settingsCount; i++) {
            // The sound row sits 3 pixels below the regular spacing, apart from the difficulty
            // rows: i = 3 adds (3 - 2) * 3 = 3.
            int nextY = 22 + i * labelH + ((i < 3) ? 0 : (i - 2) * 3);
            paintSettingsItem(g, i, nextY, i == settingsCursor);
        }
    }

    /**
     * Draws the dark framed box used by help and about: a filled rounded rectangle, a black edge
     * offset by one pixel, and a gray edge drawn over it.
     */
    protected void paintPanel(Graphics g) {
        GameUtil.clipToView(g);
        g.setColor(0x404040);
        g.fillRoundRect(2, 22, 122, 87, 10, 10);
        g.setColor(0x000000);
        g.drawRoundRect(3, 23, 122, 87, 10, 10);
        g.setColor(0x808080);
        g.drawRoundRect(2, 22, 122, 87, 10, 10);
    }

    /**
     * The whole page is painted only when needsRedraw is set, that is on entry or after a page
     * change. Page hints appear only where another page exists; then the clip is narrowed to
     * helpPanel so page text stays inside it.
     */
    protected void paintHelp(Graphics g) {
        if (needsRedraw) {
            paintBackground(g);
            paintPanel(g);
            GameUtil.drawTitle("HELP", g);
            GameUtil.drawLabel("MENU", g);
            final int smallH = GameConstants.SMALL_FONT.getHeight();

            if (helpPage > 0) {
                GameUtil.clipToView(g);
                g.setFont(GameConstants.SMALL_FONT);
                GameUtil.drawShadowedText("prev page", g, 64, smallH + 2, 1, 0xffff00);
            }
            if (helpPage < HELP_PAGE_COUNT - 1) {
                GameUtil.clipToView(g);
                g.setFont(GameConstants.SMALL_FONT);
                GameUtil.drawShadowedText("next page", g, 64, 127 - smallH - 3,
                1, 0xffff00);
            }
            GameUtil.setClip(g, helpPanel);
            int x = helpPanel.left;
            int y = helpPanel.top + 5;
            switch (helpPage) {
                case 0:
                    g.setFont(GameConstants.SMALL_FONT);
                    GameUtil.drawShadowedText("CONTROLS", g, 64, y, 1, 0xffffff);
                    y += g.getFont().getHeight() + 0;
                    g.setFont(GameConstants.SMALL_FONT);
                    GameUtil.drawShadowedText("  LEFT - key left, 4", g, x, y, 0, 0xffffff);
                    y += g.getFont().getHeight() + 0;
                    GameUtil.drawShadowedText(" RIGHT - key right, 6", g, x, y, 0, 0xffffff);
                    y += g.getFont().getHeight() + 0;
                    GameUtil.drawShadowedText("    UP - key up, 2", g, x, y, 0, 0xffffff);
                    y += g.getFont().getHeight() + 0;
                    GameUtil.drawShadowedText("DOWN - key down, 8", g, x, y, 0, 0xffffff);
                    y += g.getFont().getHeight() + 0;
                    GameUtil.drawShadowedText("  FIRE - key fire, 5", g, x, y, 0, 0xffffff);
                    y += g.getFont().getHeight() + 0;
                    break;

                case 1:
                    g.setFont(GameConstants.SMALL_FONT);
                    GameUtil.drawShadowedText("ERASE SYMBOL - #", g, x, y, 0, 0xffffff);
                    y += g.getFont().getHeight() + 1;
                    g.setFont(GameConstants.SMALL_FONT);
                    GameUtil.drawShadowedText("HOT KEYS", g, 64, y, 1, 0xffffff);
                    y += g.getFont().getHeight() + 1;
                    g.setFont(GameConstants.SMALL_FONT);
                    GameUtil.drawShadowedText("SOUND ON/OFF - *", g, x, y, 0, 0xffffff);
                    y += g.getFont().getHeight() + 1;
                    break;
                case 2:
                    g.setFont(GameConstants.SMALL_FONT);
                    GameUtil.drawShadowedText("BONUSES", g, 64, y, 1, 0xffffff);
                    y += g.getFont().getHeight() + 0;
                    g.setFont(GameConstants.SMALL_FONT);
                    try {
                        // Each icon is followed by its HUD label 5 pixels to its right, one font
                        // line lower per entry; the clip is set back to helpPanel after each icon
                        // is drawn.
                        for (int i = 0; i < 4; i++) {
                            bonusSprites[i].drawAlignedIn(g, x, y, 0, helpPanel);
                            GameUtil.setClip(g, helpPanel);
                            int textX = x + bonusSprites[i].getWidth() + 5;
                            GameUtil.drawShadowedText(GameConstants.HUD_LABELS[i], g, textX, y, 0, 0xffffff);
                            y += g.getFont().getHeight() + 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    g.setFont(GameConstants.SMALL_FONT);
                    GameUtil.drawShadowedText("BONUSES", g, 64, y, 1, 0xffffff);
                    y += g.getFont().getHeight() + 0;
                    g.setFont(GameConstants.SMALL_FONT);
                    // Continues with entries 4 to the end of bonusSprites, reading HUD_LABELS at
                    // the same indices.
                    for (int i = 4; i < bonusSprites.length; i++) {
                        bonusSprites[i].drawAlignedIn(g, x, y, 0, helpPanel);
                        GameUtil.setClip(g, helpPanel);
                        int textX = x + bonusSprites[i].getWidth() + 5;
                        GameUtil.drawShadowedText(GameConstants.HUD_LABELS[i], g, textX, y, 0, 0xffffff);
                        y += g.getFont().getHeight() + 0;
                    }
                    break;
            }
        }
    }

    /**
     * Draws a two-edged frame and then horizontal bands whose color grows with their y position.
     */
    protected void paintBackground(Graphics g) {
        GameUtil.clipToView(g);
        g.setColor(0xffff00);
        g.drawRect(1, 1, 127, 127);
        g.setColor(0x000000);
        g.drawRect(0, 0, 127, 127);
        // paint background gradient lines
        for (int i = 1; i < 127; i += 2) {
            // Odd rows use (i, i, i / 2) and the even rows drawn next use i + 20, so i = 1 gives
            // (1, 1, 0) and i = 2 gives (22, 22, 11): a dark yellow tint that lightens down the
            // screen.
            g.setColor(i, i, i / 2);
            g.drawRect(0, i, 128, i);
        }
        for (int i = 2; i < 127; i += 2) {
            g.setColor(i + 20, i + 20, (i + 20) / 2);
            g.drawRect(0, i, 128, i);
        }
    }

    /**
     * The frame is drawn only on a full redraw, while the text is redrawn every frame; fullVersion
     * picks either a four-line credit or a single line.
     */
    protected void paintAbout(Graphics g) {
        if (needsRedraw) {
            paintBackground(g);
            paintPanel(g);
            GameUtil.drawTitle("ABOUT", g);
            GameUtil.drawLabel("MENU", g);
        }
        g.setFont(GameConstants.SMALL_FONT);
        if (fullVersion) {
            GameUtil.drawShadowedText("(c) Developer:", g, 64, 39, 5, COLOR_WHITE);
            GameUtil.drawShadowedText("lumenwork.example", g, 64, 54, 5, COLOR_WHITE);
            GameUtil.drawShadowedText("(c) Publisher:", g, 64, 72, 5, COLOR_WHITE);
            GameUtil.drawShadowedText("farpoint-games.example", g, 64, 87, 5, COLOR_WHITE);
        } else {
            GameUtil.drawShadowedText("(c) by Lumenwork (TM)", g, 64, 64, 5, COLOR_WHITE);
        }
    }

    /**
     * A full redraw paints the whole screen: message, name field, 28-cell keyboard, cursor and
     * soft-key labels. Otherwise it repaints only the name field and moves the cursor frame,
     * erasing the previous one. Both paths first commit a multi-tap letter whose 500 ms timeout
     * has passed. They then draw playerName with any still-pending letter appended, so the player
     * sees the letter being cycled.
     */
    protected void paintNameEntry(Graphics g) {
        try{
        if (needsRedraw) {            
            paintBackground(g);
            GameUtil.clipToView(g);
            GameUtil.drawTitle("GAME OVER", g);
            if (gameOverMessage != null) {
                g.setFont(GameConstants.SMALL_FONT);
                GameUtil.drawShadowedText(gameOverMessage, g, 64, 19,
                1, COLOR_WHITE);
            }
            final int fieldX = 5;
            final int fieldY = 57;
            g.setColor(0x404040);
            g.fillRect(fieldX, fieldY, 118, 60);
            g.setFont(GameConstants.BOLD_FONT);
            GameUtil.drawShadowedText("Player name", g, 64,
            fieldY - 26, 1, COLOR_WHITE);

            // clear name field, draw player name
            g.setColor(0);
            g.fillRect(nameFieldX - 3, nameFieldY - 3, 98, 14);
            g.setFont(GameConstants.BOLD_FONT);

            try {
                if (pressedKey != -1 && (System.currentTimeMillis() - lastKeyTime) > 500) {
                    commitPendingLetter();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Built in a separate buffer so the pending letter is shown without being stored in
            // playerName until it is committed.
            nameDisplayBuffer.setLength(0);
            nameDisplayBuffer.append(playerName);
            try {
                if (pressedKey != -1) {
                    nameDisplayBuffer.append(T9_LETTERS[pressedKey].charAt(pressedLetterIndex));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            GameUtil.drawShadowedText(nameDisplayBuffer.toString(),
            g, nameFieldX, nameFieldY, 0, 0xffffff);

            // paint keyboard
            int index = 0;
            // index walks LETTER_ALPHABET in row-major order, matching col + row * 7 in
            // selectItem.
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 7; col++) {
                    String letter = LETTER_ALPHABET.substring(index,
                    index + 1);
                    index++;
                    GameUtil.drawShadowedText(letter, g,
                    keyboardX + col * 14, keyboardY + row * 14, 5, COLOR_WHITE);
                }
            }
            GameUtil.drawShadowedText("-", g, 107, 109, 5,
            COLOR_WHITE);
            // The cursor frame is centered on the cell, with a black copy one pixel down and to
            // the right as its shadow.
            final int cursorX = keyboardX + (keyboardCol * 14);
            final int cursorY = keyboardY + (keyboardRow * 14) - 2;
            g.setColor(0);
            g.drawRoundRect(cursorX + 1 - 7, cursorY + 1 - 6, 13, 14, 4, 4);
            g.setColor(0xffffff);
            g.drawRoundRect(cursorX - 7, cursorY - 6, 13, 14, 4, 4);

            GameUtil.drawTitle("GAME OVER", g);
            GameUtil.drawCaption("SELECT", g);
            GameUtil.drawLabel("DONE", g);
        } else {
            // clear name field, draw player name
            g.setColor(0);
            g.fillRect(nameFieldX - 3, nameFieldY - 3, 98, 14);
            g.setFont(GameConstants.BOLD_FONT);
            try {
                if (pressedKey != -1 && (System.currentTimeMillis() - lastKeyTime) > 500) {
                    commitPendingLetter();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            nameDisplayBuffer.setLength(0);
            nameDisplayBuffer.append(playerName);
            try {
                if (pressedKey != -1) {
                    nameDisplayBuffer.append(T9_LETTERS[pressedKey].charAt(pressedLetterIndex));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            GameUtil.drawShadowedText(nameDisplayBuffer.toString(),
            g, nameFieldX, nameFieldY, 0, 0xffffff);

            // clear previous cursor position
            final int prevCursorX = keyboardX + (previousKeyboardCol * 14);
            final int prevCursorY = keyboardY + (previousKeyboardRow * 14) - 2;
            // The previous frame and its shadow are drawn over in the keyboard panel color
            // 0x404040, which hides them before the new cursor is drawn.
            g.setColor(0x404040);
            g.drawRoundRect(prevCursorX + 1 - 7, prevCursorY + 1 - 6, 13, 14, 4, 4);
            g.drawRoundRect(prevCursorX - 7, prevCursorY - 6, 13, 14, 4, 4);
            final int cursorX = keyboardX + (keyboardCol * 14);
            final int cursorY = keyboardY + (keyboardRow * 14) - 2;
            g.setColor(0);
            g.drawRoundRect(cursorX + 1 - 7, cursorY + 1 - 6, 13, 14, 4, 4);
            g.setColor(0xffffff);
            g.drawRoundRect(cursorX - 7, cursorY - 6, 13, 14, 4, 4);            
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches to the painter for the current state; nothing is drawn while the canvas is
     * hidden.
     */
    protected void paint(Graphics g) {
        if (hidden) {
            return;
        }
        try {
            switch (state) {
                case STATE_LOGO:
                    paintLogo(g);
                    break;
                case STATE_MENU:
                    paintMenu(g);
                    break;
                case STATE_SETTINGS:
                    paintSettings(g);
                    break;
                case STATE_NAME_ENTRY:
                    paintNameEntry(g);
                    break;
                case STATE_HELP:
                    paintHelp(g);
                    break;
                case STATE_HIGH_SCORES:
                    paintHighScores(g);
                    break;
                case STATE_ABOUT:
                    paintAbout(g);
                    break;
            }
            // Cleared only after the painter returns normally, so a frame that throws keeps the
            // full-redraw request for the next paint.
            needsRedraw = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    

    /** Runs this worm canvas as thread. */
    public void run() {
        try {
            // Requests the first logo frame, then waits. nowTime is taken right after startTime,
            // so it is near 0 and the wait is almost the full 3000 ms.
            repaint();
            Thread.yield();
            long startTime = System.currentTimeMillis();
            long nowTime = System.currentTimeMillis() - startTime;
            if (nowTime < 3000) {
                Thread.sleep(3000 - nowTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With logoSprite gone, paintLogo draws the plain background from now on, and
        // setState(STATE_MENU) requests the full menu redraw.
        logoSprite = null;
        setState(STATE_MENU);
        // Loops until GameConstants.debugMode is set. While visible it requests a repaint on each
        // pass, and while hidden it only yields. These continuous repaints drive the multi-tap
        // timeout and the per-frame menu, score and settings redraws.
        while (!GameConstants.debugMode) {
            if (hidden) {
                Thread.yield();
                continue;
            }
            if (!hidden) {
                repaint();
            }
            Thread.yield();
        }
    }
}
