/**
 * 主角：地图上的队伍成员，也是战斗中的我方单位（CharacterData.heroes 按角色ID保存，战斗之间保留经验和等级）。
 */
public final class Hero extends Catalog
{
	/** 队伍金钱 */
	public static int money = 0;

	/** 剧情/测试战斗：1号主角属性加强，不能逃跑和使用商店、焚灭，增益不消失 */
	public static boolean testMode = false;

	public String name;

	/** 累计经验 */
	public int experience = 0;

	/** 行动槽，到100行动 */
	public int turnOrder = 0;

	/** 手中拿着的道具（0为没有） */
	public int heldItem = 0;

	/** 加上一件装备的加成；装备码 = 属性下标 << 12 | 加成值，0 或 -1 为空 */
	public void refreshBonus(short code)
	{
		// A code of zero or below means an empty slot and adds nothing.
		if (code <= 0)
			return;
		// The top bits pick the stat and the low 12 bits are added to it, so 0x3005 adds 5 to
		// stats[3]; an index past the array is ignored.
		int index = code >> 12;
		if (index < stats.length)
			stats[index] += code & 0xfff;
	}

	public void onHit(short[] bounds)
	{
	}

	public void onRelease()
	{
	}

	public boolean checkActivation()
	{
		return true;
	}
}
