/*
 * An invisible object on a grid cell that pays its money and shows its lines once, when the hero
 * overlaps it.
 */
import javax.microedition.lcdui.Graphics;

/** 看不见的实体(不画出来): 主角走到上面时发现埋藏的钱, 只有一次。 */
public class HiddenEntity extends Catalog {
	public int money;
	public String[] lines;
	public boolean found = false;

	public HiddenEntity(int id, int col, int row) {
		state[0] = 13;
		state[1] = (short) id;
		state[8] = (short) (col * 16);
		state[9] = (short) (row * 16);
	}

	public void draw(Graphics g, int x, int y, int mode) {
	}

	public void onHit(short[] bounds) {
	}

	public void onRelease() {
	}

	public boolean checkActivation() {
		// After the first find, it reports false on every later check.
		if (found)
			return false;
		if (VisualEffects.intersects(GameWorld.hero.getBounds(), getBounds())) {
			// Set before paying, so the money is added only once.
			found = true;
			Hero.money += money;
			System.out.println("DEBUG >> HiddenEntity: 发现金钱 " + money);
			Game.world.talk(lines);
		}
		return true;
	}
}
