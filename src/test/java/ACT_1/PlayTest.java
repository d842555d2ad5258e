package ACT_1;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

/**
 * A level played from the main menu's new game with the
 * phone's keys, on the shipped level data.
 */
public class PlayTest extends GameHarness {

	Player player = GameCanvas.player;

	@After
	public void noCaughtErrors() {
		assertNoCaughtErrors();
	}

	/** New game shows the loading screen with its bar and a tip, then level 1 with starting stats. */
	@Test
	public void newGameLoadsLevelOne() throws Exception {
		runToMenu(11);
		takeOverLoop();
		Assert.assertEquals(0, GameCanvas.menuIndex);
		press(-5);
		until("the loading screen", 5, () -> GameCanvas.sceneState == 5);
		frame();
		Assert.assertNotEquals("loading bar", 0, rgb(150, 62));
		boolean tip = false;
		for (int x = 1; x < 200 && !tip; x++) {
			for (int y = 299; y < 316 && !tip; y++) {
				tip = rgb(x, y) == 0xffde00;
			}
		}
		Assert.assertTrue("tip text", tip);
		until("play", 100, () -> GameCanvas.sceneState == 6);
		Assert.assertEquals(1, GameCanvas.currentLevel);
		Assert.assertEquals(3, player.lives);
		Assert.assertEquals(200, player.health);
		Assert.assertEquals(100L, player.score2);
		Assert.assertEquals("scripted level 1 starts with experience 41", 41, player.progress);
		Assert.assertEquals(0, player.energy);
		until("the opening wipe", 100, () -> !GameCanvas.transitioning);
		Assert.assertEquals("player drawn at its position", 0x285adc, rgb(player.posX - GameCanvas.cameraX + 19,
				player.posZ + GameData.groundOffset + 32));
	}

	/** Level 1 plays its recorded script without keys; '#' skips to level 2. */
	@Test
	public void scriptedLevelFollowsItsScriptAndHashSkips() throws Exception {
		toLevel(1);
		int startX = player.posX;
		until("the scripted skill", 400, () -> GameCanvas.subState == 7);
		Assert.assertEquals(14, player.state);
		Assert.assertTrue("walked by script", player.posX > startX + 100);
		Assert.assertEquals(14, GameData.playerScripts[1][GameCanvas.scriptStep - 1]);
		until("play again", 100, () -> GameCanvas.subState == 0);
		press(35);
		Assert.assertEquals(8, GameCanvas.subState);
		Assert.assertEquals(2, GameCanvas.nextLevel);
		until("level 2", 200, () -> GameCanvas.sceneState == 6 && GameCanvas.currentLevel == 2 && GameCanvas.subState == 0);
		Assert.assertEquals(25, player.posX);
		Assert.assertEquals(0, player.progress);
		int x = player.posX;
		until("the wipe", 100, () -> !GameCanvas.transitioning);
		frames(20);
		Assert.assertEquals("level 2 is not scripted: no keys, no walking", x, player.posX);
	}

	/** The arrows walk the player a few pixels a frame inside the level; the camera follows. */
	@Test
	public void walkingMovesPlayerAndCamera() throws Exception {
		toLevel(2);
		int x = player.posX;
		press(54);
		Assert.assertEquals(1, player.state);
		Assert.assertEquals(1, player.facing);
		Assert.assertEquals("one step", x + 5, player.posX);
		hold(54, "x 80", 100, () -> player.posX >= 80);
		frames(10);
		Assert.assertEquals("camera leads a right-facing player by 30", player.posX - 30, GameCanvas.cameraX);
		hold(52, "the left edge", 100, () -> player.posX == 0);
		frames(3);
		Assert.assertEquals(0, player.posX);
		Assert.assertEquals(0, player.facing);
		Assert.assertEquals(0, GameCanvas.cameraX);
		walkTheLanes(2);
	}

	/** Holds 8 down to the level's deepest lane and 2 up to lane 0; the player stops at each. */
	private void walkTheLanes(int level) {
		hold(56, "the deepest lane", 40, () -> player.posZ == GameData.levelHeights[level]);
		game.keyPressed(56);
		frames(3);
		Assert.assertEquals(GameData.levelHeights[level], player.posZ);
		hold(50, "lane 0", 40, () -> player.posZ == 0);
		game.keyPressed(50);
		frames(3);
		game.keyReleased(50);
		Assert.assertEquals(0, player.posZ);
	}

	/** Key 5 chains the combo (states 8..11); hits cost enemies health and pay 1 exp, 2 energy, 5 money. */
	@Test
	public void fightingChainsTheComboAndOpensTheSkill() throws Exception {
		toLevel(2);
		final boolean[] seen = new boolean[12];
		fightUntil("the combo finisher", 800, () -> {
			seen[player.state] = true;
			return player.state == 11;
		});
		Assert.assertTrue("states 8, 9 and 10 before 11", seen[8] && seen[9] && seen[10]);
		Assert.assertTrue("hits landed", player.progress > 0);
		Assert.assertEquals(100 + 5 * player.progress, player.score2);
		Assert.assertEquals(Math.min(2 * player.progress, player.getMaxEnergy()), player.energy);
		until("an enemy to hit", 300, () -> (player.state == 0 || player.state == 1) && onScreenTargets() > 0);
		int progress = player.progress;
		long money = player.score2;
		press(51);
		Assert.assertEquals("skill opens the special attack", 7, GameCanvas.subState);
		Assert.assertEquals(14, player.state);
		until("the end of the skill", 200, () -> GameCanvas.subState == 0);
		Assert.assertTrue("the skill hit", player.progress > progress);
		Assert.assertEquals("n hits give 2n exp and 15n money", (player.progress - progress) * 15,
				(player.score2 - money) * 2);
	}

	private static int onScreenTargets() {
		int count = 0;
		for (Enemy2 enemy : GameCanvas.enemies) {
			int screenX = enemy.posX - GameCanvas.cameraX;
			count += enemy.state != -1 && enemy.isVulnerable() && screenX > -30 && screenX < 240 ? 1 : 0;
		}
		return count;
	}

	/** An enemy standing fully on screen, away from the player and from hit sparks. */
	private Enemy2 clearEnemy() {
		for (Enemy2 enemy : GameCanvas.enemies) {
			int screenX = enemy.posX - GameCanvas.cameraX;
			if ((enemy.state == 0 || enemy.state == 1) && enemy.enabled && enemy.frame == -1 && enemy.posY == 0
					&& screenX >= 0 && screenX <= 200 && Math.abs(enemy.posX - player.posX) > 45) {
				return enemy;
			}
		}
		return null;
	}

	/** Enemies spawn, come close, hit the player, knock him down; he flashes; shooters shoot. */
	@Test
	public void enemiesSpawnApproachAttackAndShoot() throws Exception {
		toLevel(2);
		hold(54, "wave 1", 100, () -> enemiesLeft());
		Enemy2 enemy = GameCanvas.enemies[0];
		Assert.assertEquals("kind from the enemy table", GameData.enemyTable[0], enemy.kind);
		int distance = Math.abs(enemy.posX - player.posX);
		until("an enemy in the clear", 300, () -> clearEnemy() != null);
		Enemy2 shown = clearEnemy();
		Assert.assertEquals("enemy drawn at its position", 0xc83232,
				rgb(shown.posX - GameCanvas.cameraX + 19, shown.posZ + GameData.groundOffset + 8));
		final boolean[] seen = new boolean[4];
		int health = player.health;
		until("a knock-down and the flashing after it", 600, () -> {
			seen[0] |= enemy.state == 8 || enemy.state == 9;
			seen[1] |= player.state == 5;
			seen[2] |= player.flashing && player.flashTimer > 0 && !player.enabled;
			seen[3] |= Math.abs(enemy.posX - player.posX) < distance - 60;
			return seen[1] && seen[2];
		});
		Assert.assertTrue("approached", seen[3]);
		Assert.assertTrue("attacked", seen[0]);
		Assert.assertTrue("hurt", player.health < health);
		fightUntil("wave 1 beaten", 1500, () -> !enemiesLeft());
		hold(54, "wave 2", 300, () -> enemiesLeft());
		until("a shot", 600, () -> {
			for (Bullet shot : GameCanvas.effectsB) {
				if (shot.state != -1 && shot.kind == 10) {
					return true;
				}
			}
			return false;
		});
	}

	private Enemy pickup(int kind) {
		return pickup(kind, -1);
	}
	/** A live pickup of this kind, at x unless x is -1. */
	private Enemy pickup(int kind, int x) {
		for (Enemy item : GameCanvas.pickups) {
			if (item.state != -1 && item.kind == kind && (x == -1 || item.posX == x)) {
				return item;
			}
		}
		return null;
	}

	/** Walks to a pickup on its lane, faces it from the right and punches it. */
	private void punch(final Enemy item) {
		for (int i = 0; item.state == 0; i++) {
			Assert.assertTrue("pickup not reached", i < 300);
			int key = 53;
			if (Math.abs(item.posZ - player.posZ) > 2) {
				key = item.posZ > player.posZ ? 56 : 50;
			} else if (player.posX > item.posX + 45 || player.facing != 0 && player.posX >= item.posX + 30) {
				key = 52;
			} else if (player.facing != 0 || player.posX < item.posX + 20) {
				key = 54;
			}
			press(key);
		}
	}

	/** Crates and drops give food, money and weapons; the pistol shoots kind 9 until empty, the bat swings. */
	@Test
	public void cratesGiveWeaponsAndFood() throws Exception {
		toLevel(2);
		clearWave();
		Enemy food = pickup(15);
		Assert.assertNotNull("the beaten enemy dropped its soda", food);
		int health = player.health;
		punch(food);
		until("the soda taken", 5, () -> food.state == -1);
		Assert.assertEquals(Math.min(player.getMaxHealth(), health + 100), player.health);
		Enemy crate = pickup(17);
		Assert.assertEquals(180, crate.posX);
		punch(crate);
		Assert.assertEquals("a crate opens", 1, crate.state);
		until("the pistol", 20, () -> pickup(12) != null);
		Enemy pistol = pickup(12);
		punch(pistol);
		frame();
		Assert.assertTrue(player.active);
		Assert.assertEquals(12, player.mode);
		Assert.assertEquals(GameData.pickupInfo[2][2], player.ammo);
		while (player.ammo > 0) {
			int ammo = player.ammo;
			until("idle", 20, () -> player.state == 0);
			press(53);
			Assert.assertEquals("pistol shot", 2, player.state);
			until("the shot", 10, () -> player.ammo < ammo);
			boolean shot = false;
			for (Bullet bullet : GameCanvas.effectsA) {
				shot |= bullet.state != -1 && bullet.kind == 9;
			}
			Assert.assertTrue("kind 9 flies", shot);
		}
		frame();
		Assert.assertFalse("an empty weapon is dropped", player.active);
		clearWave();
		Enemy cash = pickup(16);
		long money = player.score2;
		punch(cash);
		until("the cash taken", 5, () -> cash.state == -1);
		Assert.assertEquals(money + GameData.pickupInfo[6][1] * 100, player.score2);
		hold(54, "the bat crate", 200, () -> pickup(17, 620) != null);
		punch(pickup(17, 620));
		until("the bat", 20, () -> pickup(11) != null);
		punch(pickup(11));
		frame();
		Assert.assertEquals(11, player.mode);
		Assert.assertEquals(GameData.pickupInfo[1][2], player.ammo);
		until("idle", 20, () -> player.state == 0);
		press(53);
		Assert.assertEquals("bat swing", 3, player.state);
	}

	/**
	 * A pickup or enemy record that comes into view while its pool is full waits
	 * for a free slot, and a pickup in the pool's last slot is drawn.
	 */
	@Test(timeout = 60000)
	public void fullPoolsMakeSpawnsWait() throws Exception {
		toLevel(2);
		int[][] rows = (int[][]) privateField("spawnSlots");
		for (int[] row : rows) {
			// busy rows of the periodic mode, whose next spawn is 500 frames away
			row[0] = 0;
			row[1] = 2;
			row[2] = 1;
			row[4] = GameCanvas.enemies.length - 1;
		}
		Enemy[] pool = GameCanvas.pickups;
		for (int slot = 1; slot < pool.length; slot++) {
			pool[slot].setup(slot, 40 + 10 * slot, 0, 5 * slot, 17, 0);
			pool[slot].configure(1, -1, 0, 0, 0, 0);
		}
		hold(54, "the second crate and the first wave in view", 100, () -> GameCanvas.cameraX >= 100);
		frames(3);
		Assert.assertNull("no slot for the crate at 330", pickup(17, 330));
		Assert.assertEquals("the wave waits for a row", 0, ((Number) privateField("waveCursor")).intValue());
		Assert.assertFalse(enemiesLeft());
		pool[3].state = -1;
		rows[0][0] = -1;
		frame();
		Assert.assertNotNull("the crate takes the freed slot", pickup(17, 330));
		Assert.assertTrue("the wave takes the freed row", enemiesLeft());
	}

	/** The boss shows its bar; its defeat slows the frames, floors the rest, then the tally. */
	@Test
	public void bossDefeatLeadsToTheTally() throws Exception {
		toLevel(3);
		fightUntil("the boss", 1500, () -> {
			for (Enemy2 enemy : GameCanvas.enemies) {
				if (enemy.state == 0 && enemy.isBoss) {
					return true;
				}
			}
			return false;
		});
		Assert.assertEquals("boss health bar", 0xf8d820, rgb(48, 311));
		fightUntil("the boss beaten", 3000, () -> GameCanvas.subState == 4);
		Assert.assertEquals("slow frames", 200, privateField("bossDelay"));
		for (Enemy2 enemy : GameCanvas.enemies) {
			Assert.assertTrue(enemy.state == -1 || enemy.health == 0);
		}
		int[] before = {player.level, player.offsetX, player.speed, player.energy};
		int[] totals = (int[]) privateField("statTotals");
		int rank = totals[3] < GameData.rankTable[3] ? 3 : totals[1] > GameData.rankTable[1] ? 1
				: totals[2] > GameData.rankTable[2] ? 2 : totals[0] > GameData.rankTable[0] ? 0 : -1;
		until("the tally", 300, () -> GameCanvas.subState == 5);
		Assert.assertEquals(70, privateField("bossDelay"));
		int[] after = {player.level, player.offsetX, player.speed, player.energy};
		for (int stat = 0; stat < 4; stat++) {
			int reward = stat != rank ? 0 : stat < 3 ? GameData.rankTable[4 + stat]
					: Math.min(player.getMaxEnergy() - before[3], GameData.rankTable[7]);
			Assert.assertEquals("rank " + rank + " reward on stat " + stat, before[stat] + reward, after[stat]);
		}
		until("the shop", 300, () -> GameCanvas.sceneState == 7);
	}

	static Object privateField(String name) throws Exception {
		java.lang.reflect.Field field = GameCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/**
	 * Once level 2 is clear its exit appears, when the exit pool has a free slot; standing
	 * in it asks, and yes leads to level 3.
	 */
	@Test(timeout = 60000)
	public void exitTakesThePlayerToTheNextLevel() throws Exception {
		toLevel(2);
		Enemy[] exits = GameCanvas.exits;
		for (int slot = 0; slot < exits.length; slot++) {
			// exits out of the player's reach fill the pool
			exits[slot].setup(slot, GameData.exitTable[0][1], 0, 1000, 21, 0);
			exits[slot].configure(0, 0, GameData.exitTable[0][0], -1, 0, 0);
		}
		fightUntil("the exit's x in view, the level clear", 4000,
				() -> GameCanvas.cameraX + 240 >= GameData.exitTable[0][1] && !enemiesLeft());
		frames(3);
		Assert.assertEquals("the exit waits for a slot", 0, ((Number) privateField("effectCursor")).intValue());
		exits[0].state = -1;
		fightUntil("the exit question", 400, () -> GameCanvas.subState == 2);
		Assert.assertFalse(enemiesLeft());
		int health = player.health;
		press(53);
		Assert.assertEquals(8, GameCanvas.subState);
		Assert.assertEquals(3, GameCanvas.nextLevel);
		until("level 3", 200, () -> GameCanvas.sceneState == 6 && GameCanvas.currentLevel == 3);
		Assert.assertEquals("spawn x from the exit record", GameData.exitTable[0][6], player.posX);
		Assert.assertEquals("health is kept", health, player.health);
	}

	/**
	 * Level 4 runs the player in state 16 while the camera moves 12 px a frame to the end;
	 * the arrows steer him across and in depth, inside the level's lanes.
	 */
	@Test
	public void autoScrollLevelRunsToItsEnd() throws Exception {
		toLevel(4);
		Assert.assertEquals(16, player.state);
		int camera = GameCanvas.cameraX;
		int x = player.posX;
		frame();
		Assert.assertEquals(camera + 12, GameCanvas.cameraX);
		Assert.assertEquals(x + 12, player.posX);
		x = player.posX;
		press(54);
		Assert.assertEquals("6 runs ahead of the scroll", x + 12 + 10 + player.speed, player.posX);
		walkTheLanes(4);
		until("the end of the level", 200, () -> GameCanvas.subState == 5);
		Assert.assertTrue(player.posX >= GameCanvas.levelWidth + 30);
		Assert.assertEquals(GameCanvas.levelWidth - 240, GameCanvas.cameraX);
		until("the ending text", 300, () -> GameCanvas.subState == 10);
	}
}
