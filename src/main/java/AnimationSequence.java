import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public abstract class AnimationSequence extends GameObject
{
	// Configuration attributes.
	public short typeId;
	protected short frameIndex;		// Frame index starts at 0 (first).
	protected long frameTime;
	protected boolean holding;		// TRUE if the final frame is being held.
	protected boolean looping;		// TRUE if animation should loop, FALSE if not.
	protected short anchorX;
	protected short anchorY;

	// Internal state.
	protected short frameCount;
	protected GameObject currentFrame;
	protected short drawX;
	protected short drawY;

	protected AnimationSequence()
	{
	}

	public AnimationSequence(int type, boolean looping, int anchorX, int anchorY)
	{
		this(type, looping, anchorX, anchorY, 0);
	}

	public AnimationSequence(int type, boolean looping, int anchorX, int anchorY, int layer)
	{
		super(layer);
		this.typeId = (short)type;
		this.frameIndex = 0;
		// Long.MIN_VALUE marks a sequence that has not been started.
		this.frameTime = Long.MIN_VALUE;
		this.holding = false;
		this.looping = looping;
		this.anchorX = (short)anchorX;
		this.anchorY = (short)anchorY;
		// The subclass hook runs during construction, before subclass field initialisers have run.
		onFrameChanged();
	}

	public void setLooping(boolean looping)
	{
		this.looping = looping;
	}

	public void setAnchor(int x, int y)
	{
		anchorX = (short)x;
		anchorY = (short)y;
	}

	protected abstract void onFrameChanged();
	protected abstract void onReset();
	protected abstract int lookupFrame(int index);
	protected abstract int nextIndex(int index);
	protected abstract int prevIndex(int index);
	protected abstract int clampIndex(int index);
	protected abstract int wrapIndex(int index);
	protected abstract boolean isTimeUp(long time);

// Automatic delegation.
	public final boolean atStart()
	{
		// holding is set only on the last frame and cleared by restart, so a held single frame is
		// at its end, not its start.
		return frameIndex == 0 && currentFrame.atStart() && !holding;
	}

	public final boolean atEnd()
	{
		// True only after the final frame has been held for one more delay.
		return frameIndex == frameCount - 1 && currentFrame.atEnd() && holding;
	}

	public final int getWidth()
	{
		return currentFrame.getWidth();
	}

	public final int getHeight()
	{
		return currentFrame.getHeight();
	}

// Simple forwarding.
	public final boolean restart(long time)
	{
		this.frameTime = time;
		holding = false;
		frameIndex = 0;
		onFrameChanged();
		currentFrame.restart(time);
		return true;
	}

	public final boolean restartFromEnd(long time)
	{
		this.frameTime = time;
		holding = false;
		frameIndex = (short)(frameCount - 1);
		onFrameChanged();
		currentFrame.restartFromEnd(time);
		return true;
	}

	public final boolean advance(long time)
	{
		boolean changed = false;

		// Has the current frame finished, so we can move on to the next one?
		if(currentFrame.atEnd())
		{
			// Time to move on?
			if(isTimeUp(time))
			{
				// On the last frame, the first time-up sets holding and the next restarts if
				// looping. Without looping the sequence stays held, so atEnd stays true.
				if(frameIndex < frameCount - 1)
				{
					// There are more frames to come.
					this.frameTime = time;
					frameIndex += 1;
					onFrameChanged();
					currentFrame.restart(time);
					changed = true;
				}
				else if(!holding)
				{
					// Hold the last frame for one more delay before restarting.
					holding = true;
				}
				else if(looping)
				{
					// Last frame held. Now restarting.
					this.frameTime = time;
					frameIndex = 0;
					onFrameChanged();
					currentFrame.restart(time);
					changed = true;
				}
			}
		}
		else if(currentFrame.advance(time))
		{
			// The current frame has changed, so report this one as changed too.
			this.frameTime = time;
			changed = true;
		}

		return changed;
	}

	public final boolean render(Graphics g, int worldX, int worldY, Rect visibleRect)
	{
		// The current frame draws itself. No further tricks.
		return currentFrame.render(g, worldX + drawX, worldY + drawY, visibleRect);
	}

// Persistence methods.
	public void assign(PersistentCopyable persistent)
	{
		// Ensure that the superclass stuff gets copied over first.
		super.assign(persistent);

		// Copy our own data.
		AnimationSequence animated = (AnimationSequence)persistent;
		this.typeId = animated.typeId;
		this.frameIndex = animated.frameIndex;
		this.frameTime = animated.frameTime;
		this.holding = animated.holding;
		this.looping = animated.looping;
		this.anchorX = animated.anchorX;
		this.anchorY = animated.anchorY;
		// Rebuilds the current frame from the copied index.
		onFrameChanged();
	}

	public final void read(DataInputStream in) throws Exception
	{
		// Ensure that the superclass stuff gets loaded first.
		super.read(in);

		// Load our own data.
		typeId = in.readShort();
		// Field order must match write().
		frameIndex = in.readShort();
		frameTime = in.readLong();
		holding = in.readBoolean();
		looping = in.readBoolean();
		anchorX = in.readShort();
		anchorY = in.readShort();
		onFrameChanged();
	}

	public final void write(DataOutputStream out) throws Exception
	{
		// Ensure that the superclass stuff gets saved first.
		super.write(out);

		// Save our own data.
		out.writeShort(typeId);
		out.writeShort(frameIndex);
		out.writeLong(frameTime);
		out.writeBoolean(holding);
		out.writeBoolean(looping);
		out.writeShort(anchorX);
		out.writeShort(anchorY);
	}
}
