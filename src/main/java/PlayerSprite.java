/**
 * A Body that follows a parent position: each update clamps to the parent, steps offset within
 * fixed bounds, then stores its length in offset3.y and its angle in offset3.x. It never reports
 * itself active.
 */
public class PlayerSprite extends Body {
    public PlayerSprite() {
        this(null);
    }

    public PlayerSprite(Vector3 parent) {
        super(parent);
    }

    public boolean isActive() {
        return false;
    }

    public void update() {
        clampToParent();
        offset.advanceClamped(scale, factor, lowerScale, upperScale);
        offset3.y = MathUtil.hypot(offset.x, offset.y);
        if (offset3.y != 0) {
            offset3.x = MathUtil.atan2Degrees(offset.x, offset.y);
        }
        offset3.z = offset.z;
    }

    public SaveableState createInstance() {
        Body copy = new PlayerSprite(parent);
        copy.copyFrom(this);
        return copy;
    }
}
