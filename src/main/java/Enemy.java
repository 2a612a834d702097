/**
 * 敌人（CharacterData.monsters 按怪物ID保存，每场战斗重新生成）。
 */
public final class Enemy extends Catalog
{
	/** 行动槽，到100行动 */
	public int actionOrder = 0;

	/** [0] 怪物ID */
	public short[] ids = new short[1];

	/** 技能行，列同 GameData.skillTable */
	public short[][] skills;

	// 当前技能行
	private int skill = 0;

	/** 当前技能行 */
	public short[] currentSkill()
	{
		return skills[skill];
	}

	/** 敌人AI：选出这回合的行动，1 普通攻击，2 使用技能（当前技能行随机选定） */
	public int chooseAction()
	{
		// The skill row is chosen on every call before the roll, so currentSkill() points at this
		// turn's row even when a plain attack is returned.
		skill = VisualEffects.randomInt(skills.length);
		// A randomInt(100) result under 30 picks the skill.
		if (VisualEffects.randomInt(100) < 30)
		{
			System.out.println("DEBUG >> 怪物" + ids[0] + "选择技能" + skills[skill][0]);
			return 2;
		}
		return 1;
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
