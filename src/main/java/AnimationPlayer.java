/*
 * Plays one sprite animation at a fixed-point position. setAnimation picks an animation and
 * restarts it. Each advance call bumps a tick counter and steps to the next frame once the
 * sprite's tick count for the frame is reached, wrapping to the first frame. draw renders the
 * current frame at the position converted to pixels, and isFinished reports when the last frame
 * has reached its final tick.
 */
import javax.microedition.lcdui.Graphics;

public final class AnimationPlayer
{

	public int x;

	public int y;

	public Sprite sprite;

	private int animation;

	private int frame;

	private int tick;

	/**
	 * Passing the current id again changes nothing, so calling this every update keeps the
	 * animation running instead of restarting it.
	 */
	public final void setAnimation(final int id)
	{
		if (id == animation)
		{
			return;
		}

		animation = id;
		frame = 0;
		tick = 0;
	}

	public final int getAnimation()
	{
		return animation;
	}

	public final boolean isFinished()
	{
		if (frame != sprite.getFrameCount(animation) - 1)
		{
			return false;
		}

		// 帧时长为0时只要到达最后一帧即视为播放完毕
		final int frameTicks;
		// With frameTicks 3, the tick goes 0, 1, 2 before advance leaves the frame, so the last
		// frame counts as finished at tick 2.
		if ((frameTicks = sprite.getFrameTicks(animation, frame)) != 0 && tick != frameTicks - 1)
		{
			return false;
		}
		return true;
	}

	/** 以指定帧绘制当前动画 */
	public final void drawFrame(final Graphics g, final int frame)
	{
		if (sprite == null)
		{
			return;
		}
		final int x1 = toPixelX(x);
		final int y1 = toPixelY(y);

		if (tick >= 0)
		{
			sprite.draw(g, animation, frame, x1, y1, 0, 0, 0);
		}
		else if (animation >= 0)
		{
			sprite.draw(g, animation, x1, y1, 0);
		}
		else if (frame >= 0)
		{
			sprite.draw(g, frame, x1, y1, 0, 0, 0);
		}
	}

	public final void draw(final Graphics g)
	{
		if (sprite == null)
		{
			return;
		}
		final int x1 = toPixelX(x);
		final int y1 = toPixelY(y);

		if (tick >= 0)
		{
			sprite.draw(g, animation, frame, x1, y1, 0, 0, 0);
		}
		else if (animation >= 0)
		{
			sprite.draw(g, animation, x1, y1, 0);
		}
		else if (frame >= 0)
		{
			sprite.draw(g, frame, x1, y1, 0, 0, 0);
		}
	}

	/** 推进一个时钟周期, 必要时切换到下一帧 */
	public final void advance()
	{
		if (sprite == null)
		{
			return;
		}

		if (tick < 0)
		{
			return;
		}

		int frameTicks;

		if ((frameTicks = sprite.getFrameTicks(animation, frame)) == 0)
		{
			return;
		}

		tick++;

		// Tick stays below frameTicks: with 2 ticks, the second call brings tick to 2, which
		// resets it and moves on one frame.
		if (frameTicks > tick)
		{
			return;
		}

		tick = 0;
		frame++;

		if (frame >= sprite.getFrameCount(animation))
		{
			frame = 0;
		}
	}

	public final void setFrame(final int frame)
	{
		this.frame = frame;
	}

	public final int getFrame()
	{
		return this.frame;
	}

	private static int toPixelX(final int fixedX)
	{
		// An arithmetic shift rounds down, so -1 becomes -1, not 0 as integer division would give.
		return fixedX >> 8;/* >>8实际是右移八位, 相当于除以256 */
	}

	private static int toPixelY(final int fixedY)
	{
		return fixedY >> 8;/* >>8实际是右移八位, 相当于除以256 */
	}
}
