/*
 * Places an object on the 16-pixel grid and draws a coloured base shape at the given corner. When
 * a sprite is available, it then draws the AnimationPlayer's current frame on top.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 播放动画的地图物件, 通过 AnimationPlayer 绘制 Catalog.sprites[state[6]] 的动画。
 * TileMap 按 state[7] 推进帧并用 mode 0 绘制。
 */
public class AnimatedSprite extends Catalog {
	public AnimationPlayer player = new AnimationPlayer();
	public int color;

	public AnimatedSprite(int id, int col, int row, int color) {
		this.color = color;
		state[0] = 6;
		state[1] = (short) id;
		state[6] = 17;
		state[7] = 0;
		state[8] = (short) (col * 16);
		state[9] = (short) (row * 16);
		setFlag(16);
	}

	public void setAction(short action) {
		player.setAnimation(action);
	}

	public void setFrame(int frame) {
		Sprite s = sprite();
		if (s != null) {
			int n = s.getFrameCount(player.getAnimation());
			// Wraps the frame into range, so frame 7 with 5 frames becomes 2. With no sprite or no
			// frames, the frame is passed through unchanged.
			if (n > 0)
				frame %= n;
		}
		player.setFrame(frame);
	}

	public void draw(Graphics g, int x, int y, int mode) {
		// 雪人的底图, x,y 是左上角
		g.setColor(color);
		g.fillArc(x + 1, y + 5, 14, 11, 0, 360);
		g.fillArc(x + 4, y - 2, 8, 8, 0, 360);
		g.setColor(0x404040);
		g.drawArc(x + 1, y + 5, 14, 11, 0, 360);
		g.setColor(0xFF8000);
		g.fillRect(x + 8, y + 2, 3, 1);
		// The sprite is fetched on every draw; without one, only the base shape appears.
		player.sprite = sprite();
		if (player.sprite == null)
			return;
		// Player coordinates are scaled by 256, so an x of 10 becomes 2560.
		player.x = x << 8;
		player.y = y << 8;
		player.draw(g);
	}

	public void onHit(short[] bounds) {
	}

	public void onRelease() {
	}

	public boolean checkActivation() {
		return true;
	}
}
