/*
 * Holds the game's Chinese text as static tables: mission briefings and names, combat banners,
 * warnings, pause and resume menus, yes/no prompts and four 0xRRGGBB colours. Everything is fixed
 * when the class loads except tutorialText, which stays null until initTutorial runs.
 */
package airborne;

public class GameText {

	public static String[] storyTexts = { "二战兄弟连的新兵们在回营的途中遇到了一队巡逻的德军。消灭他们,证明自己的时刻到了！ ", "作为101师的一个连队，您的任务是占领奥恩河口堤道。为后续部队扫清障碍。 ",
			"继续向前推进，去夺取下一个新目标——卡朗唐镇。卡朗唐镇是从“犹他”和“奥马哈”滩头登陆的我军部队的会合点，是此次登陆成功的关键。 ",
			"我们将参加有史以来规模最大和最为大胆的空降作战行动--“市场－花园作战行动”。1944年9月17日，第101空降师将从4个伞降场进入作战区，必须尽快攻占贝斯特镇。扫清了前进道路上的第一个障碍。祝愿您们出色地完成作战任务。 ",
			"向北驱车107英里，直扑巴斯托涅。巴斯托涅位于阿登东部公路网的中心，为扰乱德军的交通线，101师必须尽快占领那里。 ",
			"德军夺占了最后一条出入巴斯托涅镇的道路，把它孤立起来。强大的德军装甲与步兵部队试图从北面、南面和西面突破我军的防线。第101空降师将面对德军5个师的轮番进攻，您们要击退所有的来犯敌人。 ",
			"这只是一个演习，但您们做的非常出色，证明您们已经成为了一支训练有素的军队。现在有一个非常重要的任务交给您们，或许它可以改变战争的整个局势，历史如何书写，要看您们的了。 " };
	public static String[] missionNames = { "序章:遭遇", "任务1:奥恩河", "任务2:卡朗唐镇", "任务3:市场花园", "任务4:巴斯托涅", "任务5:最后战斗" };

	public static String victoryText = "全歼敌军";

	public static String[] combatMessages = { "我军攻击", "敌军攻击", "任务完成", "任务失败" };

	public static int[] colors = { 0xed2d3a, 0x1c5cff, 0xee9c0e, 0xbbbaba };

	public static String[] cannotControlEnemy = { "不能控制敌方部队" };

	public static String[] cannotAttackOwn = { "不能攻击己方部队" };

	public static String[] pauseMenu = { "存储", "退出", "返回", "声音" };

	/**
	 * Each prompt pairs a question with a second line that spaces the two choices apart, so both
	 * can be drawn as one string.
	 */
	public static String[] restartPrompt = { "是否重新开始", "是          否" };

	public static String[] recordPrompt = { "是否存储记录", "是          否" };

	public static String[] soundPrompt = { "请设置声音开关", "开          关" };

	/**
	 * Same as pauseMenu without its first entry.
	 */
	public static String[] resumeMenu = { "退出", "返回", "声音" };
	/**
	 * Eleven pages of pre-wrapped lines; page 0 asks whether to show the tutorial.
	 */
	public static String[][] tutorialText;

	/**
	 * Though an instance method, it fills the shared static table, so one call on any instance
	 * serves every reader.
	 */
	public void initTutorial() {
		tutorialText = new String[][] {
		{ "是否显示教学", "是          否"},
		{ "首先将选择框移动", "到我方将要控制的", "部队上，并点击触", "摸笔。" },
		{ "这时人物四周出现", "的方块为部队可以", "移动到的范围，在", "范围内的单元格上", "点击触摸笔，人物", "将移到指定位置。" },
		{ "现在尝试控制您的", "部队移动到敌人身", "边。" },
		{ "现在出现的为命令", "菜单您可以选择相", "应的命令使部队执", "行。" },
		{ "攻击：对攻击范围", "内的敌人进行打击", "休息：原地休息并", "适当恢复体力。" },
		{ "返回：撤消移动命", "令返回到行动前的", "位置。", "回合：结束本回合", "切换敌方执行。" },
		{ "现在请尝试选择", "“攻击”命令。" },
		{ "这时人物四周出现", "的方块为部队可以", "攻击到的范围，在", "有敌人的位置上点", "击触摸笔将引发攻", "击行为。" },
		{ "现在您可以尝试攻", "击范围内的敌人。" }, { "很好，现在您已经", "完全有能力对付可", "恶的敌人了，冲上", "去把他们消灭吧！" } };
	}
}
