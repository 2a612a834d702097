/**
 * 技能/物品特效精灵（Catalog.sprites[1]）与位运算。
 */
public final class BitUtil
{
	/** 特效精灵 */
	public static Sprite skillEffect = null;

	/** 当前特效动画编号（技能行[13]，物品行[9]） */
	public static int effectAnimId = 0;

	/** 清除标志位 */
	public static int clearFlag(int value, int bit)
	{
		// Clears each bit set in the mask: value 0x1E with bit 0x06 gives 0x18.
		return value & ~bit;
	}
}
