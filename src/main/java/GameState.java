/*
 * Holds a list of saveable items and seven boolean flags, and copies, reads and writes them as one
 * unit. The serialized form is the items vector first and then the flags in one fixed order, which
 * read must consume exactly as write emits it. createInstance builds its copy through copyFrom,
 * which fills the items through each element's createInstance.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class GameState implements SaveableState {

  /**
   * Final, so clearItems, copyFrom and read refill this same Vector in place and outside
   * references to it stay valid.
   */
  public final Vector items = new Vector();

  public boolean cullInteractive = false;
  public boolean cullBelowScreen = true;
  public boolean cullExpired = true;
  public boolean cullOffscreen = false;
  public boolean paused = false;
  public boolean visible = true;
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
    // Throws ClassCastException unless source is a GameState.
    GameState state = (GameState) source;
    GameUtil.copyVector(items, state.items);
    cullInteractive = state.cullInteractive;
    cullBelowScreen = state.cullBelowScreen;
    cullExpired = state.cullExpired;
    cullOffscreen = state.cullOffscreen;
    paused = state.paused;
    visible = state.visible;
    fullscreen = state.fullscreen;
  }

  public void read(DataInputStream input) throws Exception {
    GameUtil.readVector(items, input);
    cullInteractive = input.readBoolean();
    cullBelowScreen = input.readBoolean();
    cullExpired = input.readBoolean();
    cullOffscreen = input.readBoolean();
    paused = input.readBoolean();
    visible = input.readBoolean();
    fullscreen = input.readBoolean();
  }

  public void write(DataOutputStream output) throws Exception {
    GameUtil.writeVector(items, output);
    output.writeBoolean(cullInteractive);
    output.writeBoolean(cullBelowScreen);
    output.writeBoolean(cullExpired);
    output.writeBoolean(cullOffscreen);
    output.writeBoolean(paused);
    output.writeBoolean(visible);
    output.writeBoolean(fullscreen);
  }

}
