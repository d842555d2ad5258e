/*
 * Plays the game outside the fighting itself: the idle demo, level-up upgrades, the shop, the
 * in-game menu, tutorial text, game over and the ending. Each test enters through GameHarness, via
 * toLevel or runToMenu plus takeOverLoop, so the test steps every frame itself. It then presses
 * key codes and reads GameCanvas statics such as sceneState, subState, subStateAction and
 * menuIndex, along with the player's fields. levelUp, buy, beatDocks and choose build on each
 * other for the upgrade and shop tests. The pixel helpers read the off-screen image that every
 * frame paints.
 */
package ACT_1;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

/**
 * Around the levels: idle demo, level-up, shop, in-game menu, tutorial and ending text and
 * game over, played through GameCanvas's keys and loop on
 * the shipped levels. GameHarness.toLevel starts a new game and loads the level the way the shop
 * and exits do.
 */
public class AroundTest extends GameHarness {

	/**
	 * The digit keys are the MIDP Canvas codes KEY_NUM8, KEY_NUM6, KEY_NUM5 and KEY_NUM3. The
	 * negative codes are soft keys, and runToMenu shows -6 standing for the game's key 10.
	 */
	static final int DOWN = 56, RIGHT = 54, FIRE = 53, SKILL = 51, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	/**
	 * Scene 6 is play, as toLevel waits for it. Subsequent 0 with no transition means control is
	 * back with the player on the given level.
	 */
	static Condition playing(final int level) {
		return () -> GameCanvas.sceneState == 6 && GameCanvas.subState == 0 && !GameCanvas.transitioning
				&& GameCanvas.currentLevel == level;
	}

	/**
	 * This is the same settled-menu test runToMenu waits for: scene 4 with no scene change
	 * pending.
	 */
	static Condition mainMenu() {
		return () -> GameCanvas.sceneState == 4 && GameCanvas.pendingScene == -1;
	}

	/** Experience reaches the threshold (as hits would bring it) and the upgrade list opens. */
	void levelUp() {
		Player player = GameCanvas.player;
		// Waits for the idle state before filling experience. Setting progress exactly to the
		// threshold leaves no surplus to carry over.
		until("idle player", 60, () -> player.state == 0);
		player.progress = player.getExpToLevel();
		// Action 1 of subState 9 is the list; action 0, the level-up screen, comes first.
		until("upgrade list", 20, () -> GameCanvas.subState == 9 && GameCanvas.subStateAction == 1);
	}

	/** Moves the upgrade cursor down, wrapping, to the stat and presses fire. */
	void buy(int stat) {
		// Four stats (0 to 3) and a wrapping cursor mean at most four presses reach any stat. The
		// assertion catches a cursor that did not get there.
		for (int i = 0; i < 4 && GameCanvas.selectedStat != stat; i++) {
			press(DOWN);
		}
		Assert.assertEquals(stat, GameCanvas.selectedStat);
		// The outcome shows in subStateAction: 2 when bought, 3 when refused at the cap.
		press(FIRE);
	}

	/**
	 * Plays the docks (level 3): walks right and, while enemies are on screen, uses the skill
	 * attack with energy filled as hits would fill it, until the boss falls and the tally opens
	 * the shop.
	 */
	void beatDocks() throws Exception {
		// Statics outlive a test; a started MIDlet has bought no weapon in this visit.
		GameCanvas.purchaseCountA = GameCanvas.purchaseCountB = 0;
		// The docks end with the shop, scene 7, which is what the loop waits for.
		toLevel(3);
		Player player = GameCanvas.player;
		int wait = 0;
		for (int i = 0; GameCanvas.sceneState != 7; i++) {
			Assert.assertTrue("shop not reached: subState " + GameCanvas.subState + "\n" + log, i < 3000);
			// Releasing every frame keeps each key down for one frame only.
			game.keyReleased(0);
			// A level-up during the run is answered by taking whatever entry the cursor is on.
			if (GameCanvas.subState == 9 && GameCanvas.subStateAction == 1) {
				game.keyPressed(FIRE);
			} else if (GameCanvas.subState == 0 && !GameCanvas.transitioning) {
				if (!enemyOnScreen()) {
					game.keyPressed(RIGHT);
				} else if (++wait > 6 && player.state <= 1) {
					player.energy = player.getMaxEnergy();
					game.keyPressed(SKILL);
					wait = 0;
				}
			}
			frame();
		}
		game.keyReleased(0);
	}

	static boolean enemyOnScreen() {
		for (Enemy2 enemy : GameCanvas.enemies) {
			// An enemy counts when its 24-px span [posX, posX+24) overlaps the 240-px view. With
			// cameraX 100, posX 80 qualifies because 104 > 100 and 80 < 340.
			if (enemy.state != -1 && enemy.isVulnerable() && enemy.posX + 24 > GameCanvas.cameraX
					&& enemy.posX < GameCanvas.cameraX + 240) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Moves the shop cursor to the item, chooses it, and returns the message panels once they
	 * have slid in, after waiting for the shop again.
	 */
	int[] choose(int item) {
		// Six entries (0 to 5) with a wrapping cursor need at most six presses.
		for (int i = 0; i < 6 && GameCanvas.menuIndex != item; i++) {
			press(DOWN);
		}
		press(FIRE);
		// Scene 8, the message, follows a purchase and a refusal alike.
		Assert.assertEquals("message for item " + item, 8, GameCanvas.sceneState);
		frames(12);
		// After 12 frames the panels have slid in. The 240x20 strip at y 51 is what tells one
		// message from another.
		int[] message = pixels(0, 51, 240, 20);
		until("shop again", 30, () -> GameCanvas.sceneState == 7);
		return message;
	}

	int[] pixels(int x, int y, int w, int h) {
		int[] rgb = new int[w * h];
		// Scan length w fills the array row by row, so pixel (i, j) of the rectangle is rgb[j * w
		// + i].
		screen.getRGB(rgb, 0, w, x, y, w, h);
		return rgb;
	}

	/** Pixels other than black in the rectangle. */
	int litPixels(int x, int y, int w, int h) {
		int count = 0;
		for (int p : pixels(x, y, w, h)) {
			// Masking off alpha makes opaque black count as unlit.
			if ((p & 0xffffff) != 0) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void idleMenuPlaysScriptedDemoAndReturns() throws Exception {
		// Soft key -7 answers the sound prompt before the test takes over the loop.
		runToMenu(11);
		takeOverLoop();
		press(DOWN);
		frames(299);
		// A press partway through resets the count, so after a further 299 frames the menu is
		// still up.
		press(DOWN);
		frames(299);
		Assert.assertEquals("a key restarts the idle count", 4, GameCanvas.sceneState);
		frame();
		// The press's own frame plus 299 frames plus this one make 300 frames since the key, which
		// opens loading.
		Assert.assertEquals("300 idle frames open the loading screen", 5, GameCanvas.sceneState);
		until("demo level", 150, playing(1));
		int startX = GameCanvas.player.posX;
		final boolean[] upgradeReplayed = new boolean[1];
		until("back to the main menu", 1000, () -> {
			// Records whether any frame of the demo showed subState 9.
			upgradeReplayed[0] |= GameCanvas.subState == 9;
			return GameCanvas.sceneState == 4 && GameCanvas.pendingScene == -1;
		});
		Assert.assertTrue("the level-up screen is replayed from the recording", upgradeReplayed[0]);
		// Two script entries make one step, so a script of 40 entries ends with scriptStep at 20.
		Assert.assertEquals("the demo ended at the end of its script", GameData.playerScripts[1].length >> 1,
				GameCanvas.scriptStep);
		Assert.assertTrue("the player walked the script", GameCanvas.player.posX > startX + 300);
		assertNoLoopErrors();
	}

	@Test
	public void levelUpRaisesHealthAndBoughtSpeedLengthensTheStep() throws Exception {
		toLevel(2);
		Player player = GameCanvas.player;
		int x = player.posX;
		press(RIGHT);
		// Before any purchase, one frame of walking moves 5 px.
		Assert.assertEquals("walking step before", 5, player.posX - x);
		player.health = 100;
		// Health starts well under the maximum so the raise can be seen. Three points over the
		// threshold test the carry-over.
		player.progress = player.getExpToLevel() + 3;
		frame();
		Assert.assertEquals(9, GameCanvas.subState);
		Assert.assertEquals(0, GameCanvas.subStateAction);
		// With a maximum of 200, health 100 becomes 125.
		Assert.assertEquals("health + max/8", 100 + player.getMaxHealth() / 8, player.health);
		Assert.assertEquals("surplus experience carries over", 3, player.progress);
		until("upgrade list", 15, () -> GameCanvas.subStateAction == 1);
		// Stat 2 is speed. The step grows from 5 to 6 px after one purchase.
		buy(2);
		Assert.assertEquals("bought page", 2, GameCanvas.subStateAction);
		Assert.assertEquals(1, GameCanvas.purchased[2]);
		until("play again", 30, playing(2));
		frames(2);
		x = player.posX;
		press(RIGHT);
		Assert.assertEquals("walking step after buying speed", 6, player.posX - x);
		assertNoLoopErrors();
	}

	/** Damage of the attacker's first attack on the target, through Fighter.takeHit. */
	static int damage(Fighter attacker, Fighter target) {
		// Applies one takeHit and reads the drop in health. It changes the target's health, so
		// later calls start from what is left.
		int health = target.health;
		target.takeHit(attacker.getHitboxData(0));
		return health - target.health;
	}

	@Test
	public void upgradesStopAtTheirCapsAndChangeDamage() throws Exception {
		toLevel(2);
		Player player = GameCanvas.player;
		// The brawler is a loose Enemy2 used only as a target for damage. It is never placed in
		// the level.
		Enemy2 brawler = new Enemy2();
		brawler.kind = 1;
		brawler.health = 100;
		int dealt = damage(player, brawler);
		int taken = damage(brawler, player);
		// Caps by stat index. Stats 0 to 2 are read from offsetY, offsetX and speed; stat 3, the
		// skill, only from purchased.
		int[] caps = {5, 3, 2, 3};
		int[] before = {player.offsetY, player.offsetX, player.speed};
		// Skill first, so that each stat is refused at its cap before the next one is bought.
		int[] order = {3, 0, 1, 2};
		for (int i = 0; i < 4; i++) {
			int stat = order[i];
			for (int n = 0; n < caps[stat]; n++) {
				levelUp();
				// On the first level-up for each new stat, the stat before it is tried once more
				// and refused (action 3) before the new one is bought. That makes 5+3+2+3 = 13
				// level-ups in all.
				if (i > 0 && n == 0) {
					int capped = order[i - 1];
					buy(capped);
					Assert.assertEquals("refused at the cap, stat " + capped, 3, GameCanvas.subStateAction);
					Assert.assertEquals(caps[capped], GameCanvas.purchased[capped]);
					until("list again", 15, () -> GameCanvas.subStateAction == 1);
				}
				buy(stat);
				Assert.assertEquals("bought stat " + stat, 2, GameCanvas.subStateAction);
				until("play again", 30, playing(2));
			}
		}
		int[] after = {player.offsetY, player.offsetX, player.speed};
		for (int stat = 0; stat < 4; stat++) {
			Assert.assertEquals("purchases of stat " + stat, caps[stat], GameCanvas.purchased[stat]);
		}
		for (int stat = 0; stat < 3; stat++) {
			// Each purchase adds 1, so offsetY ends 5 above where it began.
			Assert.assertEquals("value of stat " + stat, before[stat] + caps[stat], after[stat]);
		}
		// With every stat at its cap a level-up still raises health but goes straight back to play.
		until("idle player", 60, () -> player.state == 0);
		player.health = 100;
		player.progress = player.getExpToLevel();
		// Health is set below the maximum and progress to the threshold, so this single frame
		// triggers the level-up.
		frame();
		Assert.assertEquals(9, GameCanvas.subState);
		until("play again", 10, playing(2));
		Assert.assertTrue(player.health > 100);
		// Five purchases of stat 0 add 5 to the brawler's loss. Three of stat 1 take 3 from the
		// player's.
		Assert.assertEquals("defense adds to the damage dealt", dealt + 5, damage(player, brawler));
		Assert.assertEquals("power takes from the damage taken", taken - 3, damage(brawler, player));
		assertNoLoopErrors();
	}

	/**
	 * Shop branches: bought (prices in hundreds, healing capped), a second weapon refused, too
	 * little money refused, and leaving for the next level with health and stats kept.
	 */
	@Test
	public void shopSellsOneWeaponAndLeavesKeepingHealthAndStats() throws Exception {
		beatDocks();
		Player player = GameCanvas.player;
		// 1200 in money covers pistol, soda, meal and training (300+100+200+500) and leaves 100.
		// Health 50 leaves room for healing.
		player.score2 = 1200;
		player.health = 50;
		int max = player.getMaxHealth();
		int[] bought = choose(0);
		Assert.assertEquals("pistol costs 300", 900, player.score2);
		Assert.assertTrue(player.active && player.mode == 12);
		int[] oneWeapon = choose(1);
		Assert.assertEquals("a second weapon is refused", 900, player.score2);
		Assert.assertEquals(12, player.mode);
		choose(2);
		Assert.assertEquals("soda costs 100 and heals 30%", 800, player.score2);
		// With a maximum of 200, the soda heals 60.
		Assert.assertEquals(50 + max * 3 / 10, player.health);
		choose(3);
		Assert.assertEquals("meal costs 200, healing up to the maximum", 600, player.score2);
		Assert.assertEquals(max, player.health);
		int level = player.level;
		choose(4);
		Assert.assertEquals("training costs 500", 100, player.score2);
		Assert.assertEquals(level + 1, player.level);
		int[] noMoney = choose(4);
		Assert.assertEquals("too little money", 100, player.score2);
		Assert.assertEquals(level + 1, player.level);
		// The three messages for a purchase, a second weapon and too little money must all differ.
		Assert.assertFalse(Arrays.equals(bought, oneWeapon) || Arrays.equals(bought, noMoney)
				|| Arrays.equals(oneWeapon, noMoney));
		int[] stats = {player.offsetY, player.offsetX, player.speed};
		int[] purchased = GameCanvas.purchased.clone();
		// Entry 5 leaves the shop.
		for (int i = 0; i < 6 && GameCanvas.menuIndex != 5; i++) {
			press(DOWN);
		}
		press(FIRE);
		// The docks are level 3, so leaving leads to level 4.
		until("next level", 200, playing(4));
		Assert.assertEquals(max, player.health);
		Assert.assertEquals(level + 1, player.level);
		Assert.assertArrayEquals(stats, new int[] {player.offsetY, player.offsetX, player.speed});
		Assert.assertArrayEquals(purchased, GameCanvas.purchased);
		assertNoLoopErrors();
	}

	@Test
	public void inGameMenuResumesTogglesSoundShowsHelpAndQuits() throws Exception {
		toLevel(2);
		press(SOFT_LEFT);
		Assert.assertEquals("key 10 opens the in-game menu", 1, GameCanvas.subState);
		// Each menu step here waits 10 frames before taking input.
		frames(10);
		// Fire on the first entry resumes play.
		press(FIRE);
		until("resume", 20, playing(2));
		press(SOFT_LEFT);
		frames(10);
		// One press down reaches the sound page.
		press(DOWN);
		press(FIRE);
		until("sound page", 20, () -> GameCanvas.subStateSelect == 1);
		boolean music = GameCanvas.musicOn;
		press(FIRE);
		Assert.assertEquals("sound toggled", !music, GameCanvas.musicOn);
		press(FIRE);
		Assert.assertEquals("sound toggled back", music, GameCanvas.musicOn);
		// SOFT_RIGHT backs out of a page to the menu list (subStateSelect -1).
		press(SOFT_RIGHT);
		Assert.assertEquals(-1, GameCanvas.subStateSelect);
		frames(10);
		press(DOWN);
		// The second entry after sound is help.
		press(FIRE);
		until("help pages", 20, () -> GameCanvas.subStateSelect == 2);
		frame();
		// The page is compared over 240x300 before and after the flip.
		int[] page1 = pixels(0, 0, 240, 300);
		press(SOFT_LEFT);
		Assert.assertFalse("key 10 flips the help page", Arrays.equals(page1, pixels(0, 0, 240, 300)));
		press(SOFT_RIGHT);
		Assert.assertEquals(1, GameCanvas.subState);
		Assert.assertEquals(-1, GameCanvas.subStateSelect);
		frames(10);
		// The next entry quits: loading, then the main menu.
		press(DOWN);
		press(FIRE);
		until("loading screen", 20, () -> GameCanvas.sceneState == 5);
		until("main menu", 150, mainMenu());
		assertNoLoopErrors();
	}

	@Test
	public void tutorialTriggerShowsTextThatAnyKeySkips() throws Exception {
		toLevel(2);
		// The key stays down across the frames until runs, so the player keeps walking to the
		// trigger.
		game.keyPressed(RIGHT);
		until("tutorial text", 10, () -> GameCanvas.subState == 3);
		game.keyReleased(RIGHT);
		Assert.assertTrue(GameCanvas.player.posX >= 40);
		frames(14);
		Assert.assertEquals("the text stays while no key is down", 3, GameCanvas.subState);
		int lit = litPixels(0, 40, 240, 76);
		// The cap is 240*76/5 = 3648 lit pixels, so at most a fifth of the box is lit: text on a
		// black box.
		Assert.assertTrue("black text box with its text: " + lit, lit > 0 && lit < 240 * 76 / 5);
		press(FIRE);
		until("skipped", 20, playing(2));
		assertNoLoopErrors();
	}

	@Test
	public void lastLifeLostShowsGameOverAndReturnsToMenu() throws Exception {
		toLevel(2);
		Player player = GameCanvas.player;
		// No lives left and 1 health, so the first hit while walking right ends the game.
		player.lives = 0;
		player.health = 1;
		game.keyPressed(RIGHT);
		until("game over", 2000, () -> GameCanvas.subState == 6);
		game.keyReleased(RIGHT);
		Assert.assertTrue("game over plays behind the wipe", GameCanvas.transitioning);
		until("wipe done", 30, () -> !GameCanvas.transitioning);
		frame();
		int lit = litPixels(0, 0, 240, 320);
		// Every lit pixel on screen lies in the band from y 100 to 130.
		Assert.assertTrue("game over text on black: " + lit, lit > 0 && lit == litPixels(0, 100, 240, 30));
		until("loading screen", 60, () -> GameCanvas.sceneState == 5);
		until("main menu", 100, mainMenu());
		assertNoLoopErrors();
	}

	@Test
	public void endingTextScrollsAfterTheLastLevel() throws Exception {
		// Level 4 comes last, so its tally leads to the ending text, subState 10.
		toLevel(4);
		until("result tally", 200, () -> GameCanvas.subState == 5);
		until("ending text", 300, () -> GameCanvas.subState == 10);
		frames(50);
		int row = firstLitRow(80, 160);
		Assert.assertTrue("text has entered from the bottom: " + row, row > 80);
		frames(10);
		// A first lit row of 150 should read 130 ten frames later.
		Assert.assertEquals("the text scrolls 2 px a frame", row - 20, firstLitRow(80, 160));
		until("main menu", 600, mainMenu());
		assertNoLoopErrors();
	}

	/**
	 * Scans rows top down and returns the first with any lit pixel, or -1 when the band is dark.
	 */
	int firstLitRow(int y, int h) {
		for (int row = y; row < y + h; row++) {
			if (litPixels(0, row, 240, 1) > 0) {
				return row;
			}
		}
		return -1;
	}
}
