/*
 * Loads a sprite group's cells and animations from a text resource at construction, and its image
 * lazily on the first draw. load reads the whole stream into bytes, decodes them as UTF-8, splits
 * lines and tokenises them on whitespace. It appends cells (6 shorts each) and animations (3
 * shorts per frame) to growing buffers, then trims them. The draw overloads resolve animation and
 * frame to a cell, then the cell to a drawRegion call shifted by the cell's offset. A playback
 * cursor of position, animation and frame moves with nextFrame, which stops at the last frame, and
 * is drawn by paint; release drops only the image.
 */
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 精灵组：一组动画，数据在 /sprite/&lt;id&gt;.txt，图片在 /sprite/&lt;id&gt;.png。
 * 文本格式（一行一条，# 开头为注释）：
 *   c x y w h ox oy      图块：在 png 中的位置与大小，ox/oy 为相对绘制点的偏移
 *   a 帧 帧 ...           动画：按出现顺序编号 0,1,2...；帧写作 图块[:时长[:打击]]（时长默认1，打击非0为打击帧）
 * 自带一个播放光标（位置、当前动画、当前帧），战斗界面与特效用它；AnimationPlayer 只读动画数据。
 */
public final class Sprite
{
	// 精灵组编号（即资源文件名）
	private int id;

	private Image image;

	// 每个图块6个值：x, y, w, h, ox, oy
	private short[] cells;

	// [动画][帧*3 + 0图块 / 1时长 / 2打击]
	private short[][] anims;

	private int posX;

	private int posY;

	private int animation;

	private int frame;

	public Sprite(int id)
	{
		this.id = id;
		load();
	}

	private void load()
	{
		String text = null;
		try
		{
			InputStream in = Sprite.class.getResourceAsStream("/sprite/" + id + ".txt");
			byte[] buf = new byte[1024];
			byte[] all = new byte[0];
			int n;
			// The byte array grows by copying once per chunk read. A missing resource makes in
			// null, and the exception this causes is caught below. That leaves empty tables, so
			// every count returns 0 and every draw paints nothing.
			while ((n = in.read(buf)) > 0)
			{
				byte[] t = new byte[all.length + n];
				System.arraycopy(all, 0, t, 0, all.length);
				System.arraycopy(buf, 0, t, all.length, n);
				all = t;
			}
			in.close();
			text = new String(all, "UTF-8");
		}
		catch (Exception e)
		{
			System.out.println("DEBUG >> 精灵组" + id + "数据读取失败：" + e);
			cells = new short[0];
			anims = new short[0][];
			return;
		}

		short[] cellBuf = new short[60];
		int cellCount = 0;
		short[][] animBuf = new short[16][];
		int animCount = 0;
		int start = 0;
		while (start < text.length())
		{
			// A last line without a newline ends at text.length(). A '\r' before '\n' is at most
			// whitespace, which tokens drops because it is <= ' '.
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			String[] tok = tokens(text.substring(start, end));
			start = end + 1;
			if (tok.length == 0 || tok[0].startsWith("#"))
				continue;
			// Cell lines with fewer than 7 tokens are skipped. A non-numeric value throws
			// NumberFormatException out of the constructor, since parsing happens outside the try.
			if (tok[0].equals("c") && tok.length >= 7)
			{
				// The buffer doubles when the next cell's 6 values would not fit: 60 shorts hold
				// 10 cells, and the 11th grows it to 120.
				if ((cellCount + 1) * 6 > cellBuf.length)
				{
					short[] t = new short[cellBuf.length * 2];
					System.arraycopy(cellBuf, 0, t, 0, cellBuf.length);
					cellBuf = t;
				}
				for (int i = 0; i < 6; i++)
					cellBuf[cellCount * 6 + i] = (short) Integer.parseInt(tok[i + 1]);
				cellCount++;
			}
			else if (tok[0].equals("a"))
			{
				short[] a = new short[(tok.length - 1) * 3];
				for (int i = 1; i < tok.length; i++)
				{
					String f = tok[i];
					int colon1 = f.indexOf(':');
					int colon2 = colon1 < 0 ? -1 : f.indexOf(':', colon1 + 1);
					int k = (i - 1) * 3;
					// Frame token parsing: "3" gives cell 3, ticks 1, hit 0; "3:5" gives ticks 5;
					// "3:5:1" also marks a hit frame.
					a[k] = (short) Integer.parseInt(colon1 < 0 ? f : f.substring(0, colon1));
					a[k + 1] = (short) (colon1 < 0 ? 1 : Integer.parseInt(colon2 < 0 ? f.substring(colon1 + 1) : f.substring(colon1 + 1, colon2)));
					a[k + 2] = (short) (colon2 < 0 ? 0 : Integer.parseInt(f.substring(colon2 + 1)));
				}
				if (animCount == animBuf.length)
				{
					short[][] t = new short[animBuf.length * 2][];
					System.arraycopy(animBuf, 0, t, 0, animBuf.length);
					animBuf = t;
				}
				animBuf[animCount++] = a;
			}
		}
		cells = new short[cellCount * 6];
		System.arraycopy(cellBuf, 0, cells, 0, cells.length);
		anims = new short[animCount][];
		System.arraycopy(animBuf, 0, anims, 0, animCount);
		System.out.println("DEBUG >> 精灵组" + id + "载入：" + cellCount + "个图块，" + animCount + "个动画");
	}

	private static String[] tokens(String line)
	{
		// A line of length L holds at most L/2+1 tokens, because tokens are separated by at least
		// one character. For example, "a b" has length 3 and 2 tokens, so buf cannot overflow.
		String[] buf = new String[line.length() / 2 + 1];
		int n = 0;
		int i = 0;
		while (i < line.length())
		{
			while (i < line.length() && line.charAt(i) <= ' ')
				i++;
			int s = i;
			while (i < line.length() && line.charAt(i) > ' ')
				i++;
			if (i > s)
				buf[n++] = line.substring(s, i);
		}
		String[] ret = new String[n];
		System.arraycopy(buf, 0, ret, 0, n);
		return ret;
	}

	/** 动画的帧数，没有这个动画时为0 */
	public int getFrameCount(int anim)
	{
		if (anim < 0 || anim >= anims.length)
			return 0;
		return anims[anim].length / 3;
	}

	/** 帧时长（时钟数），0表示停在这一帧 */
	public int getFrameTicks(int anim, int frame)
	{
		if (frame < 0 || frame >= getFrameCount(anim))
			return 0;
		return anims[anim][frame * 3 + 1];
	}

	/** 这一帧是否打击帧（非0为打击帧） */
	public int hitAt(int anim, int frame)
	{
		if (frame < 0 || frame >= getFrameCount(anim))
			return 0;
		return anims[anim][frame * 3 + 2];
	}

	/** 画动画 anim 的第 frame 帧，trans 为翻转方式（Sprite.TRANS_*，0不翻转） */
	public void draw(Graphics g, int anim, int frame, int x, int y, int trans, int unused1, int unused2)
	{
		if (frame < 0 || frame >= getFrameCount(anim))
			return;
		draw(g, anims[anim][frame * 3], x, y, trans, unused1, unused2);
	}

	/** 画动画 anim 的第一帧 */
	public void draw(Graphics g, int anim, int x, int y, int trans)
	{
		draw(g, anim, 0, x, y, trans, 0, 0);
	}

	/** 直接画图块 cell */
	public void draw(Graphics g, int cell, int x, int y, int trans, int unused1, int unused2)
	{
		// Out-of-range cells and cells of zero size draw nothing. If the image fails to load, each
		// later draw tries the load again.
		if (cell < 0 || cell * 6 >= cells.length)
			return;
		if (image == null)
		{
			image = VisualEffects.loadImage("sprite/" + id);
			if (image == null)
				return;
		}
		int k = cell * 6;
		int w = cells[k + 2];
		int h = cells[k + 3];
		if (w <= 0 || h <= 0)
			return;
		g.drawRegion(image, cells[k], cells[k + 1], w, h, trans, x + cells[k + 4], y + cells[k + 5], Graphics.TOP | Graphics.LEFT);
	}

	public void setPosition(int x, int y)
	{
		posX = x;
		posY = y;
	}

	/** 换动画时帧回到0，同一动画不变 */
	public void setAnimation(int anim)
	{
		if (anim == animation)
			return;
		animation = anim;
		frame = 0;
	}

	/** -1 表示还没开始（下一次 nextFrame 到第0帧） */
	public void setFrame(int f)
	{
		frame = f;
	}

	/** 在 setPosition 的位置画当前动画的当前帧（超出最后一帧时画最后一帧） */
	public void paint(Graphics g)
	{
		int count = getFrameCount(animation);
		if (count == 0 || frame < 0)
			return;
		// A frame past the end draws the last frame, while frame -1 (not started) draws nothing.
		draw(g, animation, frame < count ? frame : count - 1, posX, posY, 0, 0, 0);
	}

	/** 前进一帧，到最后一帧后停住 */
	public void nextFrame()
	{
		if (frame < getFrameCount(animation) - 1)
			frame++;
	}

	public boolean isFinished()
	{
		// Also true for an animation with no frames, since count - 1 is then -1.
		return frame >= getFrameCount(animation) - 1;
	}

	public int currentFrame()
	{
		return frame;
	}

	/** 释放图片；动画数据保留，下次绘制时重新载入图片 */
	public void release()
	{
		image = null;
	}
}
