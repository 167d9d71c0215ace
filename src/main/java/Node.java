import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A node holding an offset, optionally chained to a child node whose
 * offset is applied after its own.
 */
public abstract class Node implements SaveableState {

  public final Vector3 offset = new Vector3();

  protected boolean relative;

  private final Vector3 cached = new Vector3();

  private Node child;

  public Node() {
    this(false);
  }

  protected Node(boolean relative) {
    this.relative = relative;
  }

  /**
   * Applies the offset of this node, and then that of its child chain,
   * to the given vector. A relative node adds its offset directly; any
   * other node applies it against the offset cached at the previous call.
   *
   * @param calculator the vector to update.
   */
  public final void accumulate(Vector3 calculator) {
    // A non-relative node applies only the change in offset since the last call. With cached 5 and
    // offset 7, the calculator moves by 2. After clearCache, the whole offset is applied.
    if (relative) {
      calculator.add(offset);
    } else {
      cached.subtract(offset);
      calculator.subtract(cached);
      cached.copyFrom(offset);
    }
    // Recurses down the chain, so the chain must not loop back on itself.
    if (child != null) child.accumulate(calculator);
  }

  public abstract void update();

  public void clearCache() {
    cached.reset();
  }

  public void copyFrom(SaveableState source) {
    Node node = (Node) source;
    offset.copyFrom(node.offset);
    relative = node.relative;
    // The cache is copied, so the copy continues from the same point. The child chain is
    // duplicated.
    cached.copyFrom(node.cached);
    child = (Node) GameUtil.copyObject(node.child);
  }

  public void read(DataInputStream input) throws Exception {
    offset.read(input);
    relative = input.readBoolean();
    // cached is stored only for non-relative nodes, matching write.
    if (!relative) {
      cached.read(input);
    }
    child = (Node) GameUtil.readObject(input);
  }

  public void write(DataOutputStream output) throws Exception {
    offset.write(output);
    output.writeBoolean(relative);
    if (!relative) {
      cached.write(output);
    }
    GameUtil.writeObject(child, output);
  }

  public abstract SaveableState createInstance();

}
