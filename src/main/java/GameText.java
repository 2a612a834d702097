public final class GameText {
	// VisualEffects.drawPrompt: one line every two line heights, centred
	public static String[] promptLines = {
		"是否开启音乐？",
		"左软键或5键：开启",
		"右软键：关闭"
	};

	// VisualEffects.drawHelp: lines 1 and 16 are drawn in red (headings)
	public static String[] helpLines = {
		"上下键滚动，软键返回",
		"【地图操作】",
		"方向键或2/4/6/8：",
		"  控制主角行走",
		"走到人物面前：对话",
		"5键或左软键：",
		"  继续对话、确定",
		"右软键：返回、取消",
		"走进商店可以购买",
		"  装备和药品",
		"买东西要花金钱，",
		"  金钱在战斗中获得",
		"在野外碰到怪物时",
		"  自动进入战斗",
		"注意生命（HP）和",
		"  法力（MP）的多少",
		"【战斗操作】",
		"5键或左软键：攻击",
		"左键：法术",
		"上键：物品",
		"下键：逃跑",
		"右键：焚灭",
		"#键：战斗商店",
		"右软键：取消、返回",
		"打倒所有敌人获胜，",
		"  得到经验、金钱和",
		"  物品，等级会提升",
		"全员倒下则战斗失败",
		"  左软键回主菜单"
	};
}
