import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class GameState implements SaveableState {

  public final Vector items = new Vector();

  /**
   * These defaults apply to a state that has not been read from storage.
   */
  public boolean soundOn = false;
  public boolean vibrate = true;
  public boolean showHints = true;
  public boolean hardMode = false;
  public boolean paused = false;
  public boolean autoSave = true;
  public boolean fullscreen = true;

  public GameState() { }

  public final void clearItems() {
    items.removeAllElements();
  }

  public SaveableState createInstance() {
    GameState instance = new GameState();
    instance.copyFrom(this);
    return instance;
  }

  public void copyFrom(SaveableState source) {
    GameState state = (GameState) source;
    GameUtil.copyVector(items, state.items);
    soundOn = state.soundOn;
    vibrate = state.vibrate;
    showHints = state.showHints;
    hardMode = state.hardMode;
    paused = state.paused;
    autoSave = state.autoSave;
    fullscreen = state.fullscreen;
  }

  /**
   * Fields must be read in exactly the order write emits them. Reordering either method breaks
   * data already written.
   */
  public void read(DataInputStream input) throws Exception {
    GameUtil.readVector(items, input);
    soundOn = input.readBoolean();
    vibrate = input.readBoolean();
    showHints = input.readBoolean();
    hardMode = input.readBoolean();
    paused = input.readBoolean();
    autoSave = input.readBoolean();
    fullscreen = input.readBoolean();
  }

  public void write(DataOutputStream output) throws Exception {
    GameUtil.writeVector(items, output);
    output.writeBoolean(soundOn);
    output.writeBoolean(vibrate);
    output.writeBoolean(showHints);
    output.writeBoolean(hardMode);
    output.writeBoolean(paused);
    output.writeBoolean(autoSave);
    output.writeBoolean(fullscreen);
  }

}
