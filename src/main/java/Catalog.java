/*
 * Base class for map and battle entities: it holds the shared state and params arrays, flag bits,
 * battle stats and status timers, plus a small animation player. draw (in mode 1) and update both
 * drive one action/frame/tick clock through advance. Each first compares state[7] with the cached
 * action, so code that writes state[7] directly takes effect at the next draw or update. Sprite
 * sets are loaded lazily into the shared static array. The defeated counters are static and only
 * grow over the whole run.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 地图与战斗中所有实体的基类（主角、敌人、NPC、隐藏实体、动画实体、摄像头区域）。
 * state: [0]类型 [1]角色ID [4]见TileMap [6]精灵组 [7]动作 [8]/[9]世界坐标x/y（碰撞框左上角，默认一格16x16）
 * params: [17]-[20]区域两角x0,y0,x1,y1（世界像素，摄像头区域用） [21]/[22]碰撞框宽/高（0为16） [23]移动步长（像素）
 * flags: 8 实体（参与碰撞） 16 显示 256 摄像头已接管
 */
public abstract class Catalog
{
	/** 精灵组，按编号（见 CharacterData 的编号表） */
	public static Sprite[] sprites = new Sprite[20];

	/** 各怪物被打倒的次数，按怪物ID */
	private static short[] defeated = new short[32];

	public short[] state = new short[10];

	public short[] params = new short[24];

	/** 标量状态，-1 为停用 */
	public int status = 0;

	public int flags = 0;

	// 当前动画、帧、帧内时钟
	private short action = -1;

	private int frame = 0;

	private int tick = 0;

	// ---------------- 战斗单位共用 ----------------

	/** 属性（下标含义见 CharacterData） */
	public short[] stats;

	/** 异常状态：0x02中毒 0x08沉默 0x10混乱 0x20灼烧 0x40冰冻 0x80昏睡；敌人 0x100攻降 0x200防降 0x400速降 */
	public int statusFlags = 0;

	/** 增益：0x40攻升 0x80防升 0x100速升 */
	public int buffFlags = 0;

	public int attackBuffTimer = 0;

	public int defenseBuffTimer = 0;

	public int speedBuffTimer = 0;

	/** 沉默回合计数 */
	public int silenceTimer = 0;

	public int burnTimer = 0;

	public int freezeTimer = 0;

	public int sleepTimer = 0;

	/** 0 为阵亡/失效 */
	public int alive = 1;

	/** 战斗中屏幕位置（同地图的绘制点） */
	public int posX = 0;

	public int posY = 0;

	/** 战斗中是否绘制 */
	public boolean visible = true;

	/** 敌人当前帧（由战斗逐帧推进） */
	public int actionFrame = 0;

	/** 敌人当前动作的帧数 */
	public int frameCount = 0;

	public boolean hasFlag(int f)
	{
		return (flags & f) != 0;
	}

	public void setFlag(int f)
	{
		flags |= f;
	}

	/** 设置动作（动画），写入 state[7]；换动作时帧回到0 */
	public void setAction(short a)
	{
		state[7] = a;
		// Setting the action already playing keeps frame and tick, so callers can set STAND or
		// WALK every tick without restarting the animation.
		if (a == action)
			return;
		action = a;
		frame = 0;
		tick = 0;
	}

	public void setFrame(int f)
	{
		frame = f;
		// Zeroing tick makes isHitFrame report the chosen frame until the next advance.
		tick = 0;
	}

	protected Sprite sprite()
	{
		return sprite(state[6]);
	}

	/** 精灵组 set，还没载入时载入 */
	public static Sprite sprite(int set)
	{
		// Negative or too-large ids, such as a missing monster's -1, give null, and draw and
		// update then do nothing.
		if (set < 0 || set >= sprites.length)
			return null;
		if (sprites[set] == null)
			sprites[set] = new Sprite(set);
		return sprites[set];
	}

	/** 在屏幕 x,y（碰撞框左上角）画动作 state[7] 的当前帧；mode 0 帧由调用者设置（setFrame），mode 1 自己推进并循环播放 */
	public void draw(Graphics g, int x, int y, int mode)
	{
		Sprite s = sprite();
		if (s == null)
			return;
		if (action != state[7])
			setAction(state[7]);
		s.draw(g, action, frame, x, y, 0, 0, 0);
		if (mode == 1)
			advance(s, true);
	}

	// 推进一个时钟；loop 为真时播完回到第0帧，否则停在最后一帧（时钟照走，打击帧只算一次）
	private void advance(Sprite s, boolean loop)
	{
		int count = s.getFrameCount(action);
		if (count == 0)
			return;
		// ticks is how long the frame lasts: with 3, tick reaches 1 and 2 and returns, and on 3
		// the frame moves on. A value of 0 holds the frame forever.
		int ticks = s.getFrameTicks(action, frame);
		tick++;
		if (ticks == 0 || tick < ticks)
			return;
		// At the last frame without loop, tick is not reset and keeps counting, so tick == 0 never
		// comes back and the hit frame fires once.
		if (frame < count - 1)
		{
			frame++;
			tick = 0;
		}
		else if (loop)
		{
			frame = 0;
			tick = 0;
		}
	}

	/** 战斗中每个时钟推进主角动作：动作 0-10 循环（站立、行走、待机、施法、虚弱），11 起（倒下、受伤、攻击、前进、返回、暴击）停在最后一帧 */
	public void update()
	{
		if (action != state[7])
			setAction(state[7]);
		Sprite s = sprite();
		if (s != null)
			advance(s, action <= 10);
	}

	/** 当前动作播到最后一帧 */
	public boolean isActionDone()
	{
		Sprite s = sprite();
		// Actions of zero or one frame, and a missing sprite, count as done at once.
		return s == null || frame >= s.getFrameCount(action) - 1;
	}

	/** 当前帧是打击帧（刚进入这一帧时为真，一帧只算一次） */
	public boolean isHitFrame()
	{
		Sprite s = sprite();
		// tick is 0 only on the step a frame is entered (setAction, setFrame or advance), so a hit
		// is reported once per entry.
		return s != null && tick == 0 && s.hitAt(action, frame) != 0;
	}

	/** 碰撞框 {x, y, w, h}（世界像素；w/h 为含两端的跨度，即宽高减1，相邻格子的实体不算相碰） */
	public short[] getBounds()
	{
		int w = params[21] > 0 ? params[21] : 16;
		int h = params[22] > 0 ? params[22] : 16;
		// A default box at x=32 has span 15 and covers pixels 32..47, so a neighbour at x=48 does
		// not touch it.
		return new short[] {state[8], state[9], (short) (w - 1), (short) (h - 1)};
	}

	/** 地形碰撞框 {x, y, w, h}，同碰撞框 */
	public short[] getTerrainBounds()
	{
		return getBounds();
	}

	/** 区域的两个角 {x0, y0, x1, y1}：params[17]-[20] 有值时为设定的区域（如摄像头区域），否则为自己的碰撞框 */
	public short[] getRect()
	{
		if (params[17] != 0 || params[18] != 0 || params[19] != 0 || params[20] != 0)
			return new short[] {params[17], params[18], params[19], params[20]};
		short[] b = getBounds();
		// A box at x=144 with span 15 gives x1=159.
		return new short[] {b[0], b[1], (short) (b[0] + b[2]), (short) (b[1] + b[3])};
	}

	/** 已停用（status 为 -1） */
	public boolean isDisabled()
	{
		return status < 0;
	}

	public abstract void onHit(short[] bounds);

	public abstract void onRelease();

	public abstract boolean checkActivation();

	/** 记下打倒的怪物 */
	public static void markDefeated(int monsterId)
	{
		if (monsterId < 0 || monsterId >= defeated.length)
			return;
		defeated[monsterId]++;
		System.out.println("DEBUG >> 怪物" + monsterId + "被打倒，共" + defeated[monsterId] + "次");
	}

	/** 怪物被打倒的次数（地图用它判断怪物群是否被消灭） */
	public static int timesDefeated(int monsterId)
	{
		if (monsterId < 0 || monsterId >= defeated.length)
			return 0;
		return defeated[monsterId];
	}
}
