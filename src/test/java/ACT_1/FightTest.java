/*
 * Checks the combat rules: the cost of each move, the combo window, lane and box hit tests, the
 * screen lock, losing a life, and hazards. Some tests drive the player with keys and frames, or
 * with fightStep, after toLevel. Others call GameCanvas.hitPlayerAtX, hitPlayerOnLane,
 * hitPlayerAtTarget and attackWith directly with body boxes and lanes. All of them read health,
 * energy, state and the GameCanvas statics afterwards.
 */
package ACT_1;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

/**
 * The rules play rests on: attack costs, the combo window, lane and box hit tests, the
 * screen lock, life loss and hazards.
 */
public class FightTest extends GameHarness {

	Player player = GameCanvas.player;

	@After
	public void noCaughtErrors() {
		// JUnit runs a subclass's @After before its superclass's, so the log is still captured
		// here when GameHarness.stopGame runs.
		assertNoCaughtErrors();
	}

	private boolean itemOut(int kind) {
		for (Popup item : GameCanvas.items) {
			// Counts only live items (state not -1) of the given kind.
			if (item.state != -1 && item.kind == kind) {
				return true;
			}
		}
		return false;
	}

	/** Moves on 1 and 0 cost 20 energy, or 15 health when energy is short; the skill costs 40 or 30. */
	@Test
	public void movesCostEnergyOrHealth() throws Exception {
		toLevel(2);
		// Key 1 with no energy falls back to health: 200 becomes 185.
		press(49);
		Assert.assertEquals(12, player.state);
		Assert.assertEquals("paid with health", 185, player.health);
		until("the thrown wave (kind 22)", 10, () -> itemOut(22));
		until("idle", 20, () -> player.state == 0);
		player.energy = 30;
		// With 30 energy, the same cost is paid from energy: 30 becomes 10.
		press(48);
		Assert.assertEquals(13, player.state);
		Assert.assertEquals("paid with energy", 10, player.energy);
		Assert.assertEquals(185, player.health);
		until("the blast (kind 27)", 10, () -> itemOut(27));
		until("idle", 20, () -> player.state == 0);
		player.health = 20;
		// At 20 health and 10 energy, neither pool pays, and the player stays idle.
		press(49);
		Assert.assertEquals("refused at 20 health and under 20 energy", 0, player.state);
		Assert.assertEquals(20, player.health);
		Assert.assertEquals(10, player.energy);
		press(51);
		Assert.assertEquals("no skill on 10 energy and 20 health", 0, GameCanvas.subState);
		player.energy = 45;
		// With 45 energy the skill starts (subState 7) and leaves 5.
		press(51);
		Assert.assertEquals(7, GameCanvas.subState);
		until("the end of the skill", 200, () -> GameCanvas.subState == 0);
		Assert.assertEquals("the skill costs 40 energy", 5, player.energy);
		Assert.assertEquals(20, player.health);
		player.health = 50;
		// At 5 energy, the skill takes 30 of 50 health.
		press(51);
		until("the end of the skill", 200, () -> GameCanvas.subState == 0);
		Assert.assertEquals("or 30 health", 20, player.health);
	}

	/** A punch that lands opens a 7-tick window for the next combo step; a miss or a wait restarts at 8. */
	@Test
	public void comboNeedsAHitAndItsWindow() throws Exception {
		toLevel(2);
		// A punch into empty air leaves phase 0.
		press(53);
		until("idle", 10, () -> player.state == 0);
		Assert.assertEquals("a miss leaves the chain at its start", 0, player.phase);
		press(53);
		Assert.assertEquals(8, player.state);
		until("idle", 10, () -> player.state == 0);
		fightUntil("an enemy in reach", 600, () -> player.state == 0 && player.phase == 0 && reachable() != null);
		Enemy2 enemy = reachable();
		int health = enemy.health;
		press(53);
		Assert.assertEquals(8, player.state);
		until("idle", 10, () -> player.state == 0);
		// A landed punch moves phase to 1 and sets cooldown, which marks the window.
		Assert.assertTrue("the punch landed", enemy.health < health);
		Assert.assertEquals(1, player.phase);
		Assert.assertTrue(player.cooldown > 0);
		press(53);
		Assert.assertEquals("inside the window: the next step", 9, player.state);
		until("idle", 10, () -> player.state == 0);
		// Eight more frames outlast the window, so the next punch starts again at state 8.
		frames(8);
		Assert.assertEquals("the window closed", 0, player.phase);
		press(53);
		Assert.assertEquals(8, player.state);
	}

	/** The nearest enemy standing on the player's lane within punching distance, facing it. */
	private Enemy2 reachable() {
		for (Enemy2 enemy : GameCanvas.enemies) {
			int dx = enemy.posX - player.posX;
			// Within 3 of the lane, within 30 px, and with the player facing the enemy's side.
			if ((enemy.state == 0 || enemy.state == 1) && Math.abs(enemy.posZ - player.posZ) <= 3
					&& Math.abs(dx) <= 30 && dx > 0 == (player.facing == 1)) {
				return enemy;
			}
		}
		return null;
	}

	/** Hit tests need an overlapping box and a lane within 5 (strictly under 5, or 20 for rollers). */
	@Test
	public void hitsNeedTheLaneAndTheBox() throws Exception {
		toLevel(2);
		hold(54, "wave 1", 100, () -> enemiesLeft());
		until("an enemy standing", 20, () -> GameCanvas.enemies[0].state == 0);
		Enemy2 enemy = GameCanvas.enemies[0];
		int z = player.posZ;
		int[] body = player.getBodyBox();
		int[] away = player.getBodyBox();
		// Index 0 is x. Moving it 100 px takes the box off the target.
		away[0] += 100;
		int[] mods = enemy.getHitboxData(0);
		// Four misses: a blast 5 lanes off, a roller 21 off, a roller on the lane with the box
		// away, and a punch 6 off. Health stays 200.
		Assert.assertFalse(GameCanvas.hitPlayerAtX(z + 5, body));
		Assert.assertFalse(GameCanvas.hitPlayerOnLane(body, z + 21));
		Assert.assertFalse(GameCanvas.hitPlayerOnLane(away, z));
		Assert.assertFalse(GameCanvas.hitPlayerAtTarget(body, z + 6, mods));
		Assert.assertEquals(200, player.health);
		Assert.assertTrue(GameCanvas.hitPlayerOnLane(body, z + 20));
		Assert.assertEquals("rollers knock 40", 160, player.health);
		// A blast 4 lanes off lands, so blasts need under 5. Punches land at exactly 5.
		Assert.assertTrue(GameCanvas.hitPlayerAtX(z - 4, body));
		Assert.assertEquals("blasts knock 60", 100, player.health);
		Assert.assertTrue(GameCanvas.hitPlayerAtTarget(body, z + 5, mods));
		Assert.assertEquals("a punch takes damage + bonus - defence", 100 - (mods[0] + mods[2] - player.offsetX),
				player.health);
		// The hits knock the player down. Once up and flashing, overlap is still reported, but no
		// test does damage.
		until("the flashing after the fall", 40, () -> player.flashing && player.state == 0);
		int health = player.health;
		Assert.assertTrue("overlap still found", GameCanvas.hitPlayerAtX(player.posZ, player.getBodyBox()));
		Assert.assertFalse(GameCanvas.hitPlayerOnLane(player.getBodyBox(), player.posZ));
		Assert.assertFalse(GameCanvas.hitPlayerAtTarget(player.getBodyBox(), player.posZ, mods));
		Assert.assertEquals("no damage while flashing", health, player.health);
		until("an enemy standing", 100, () -> enemy.state == 0);
		int enemyHealth = enemy.health;
		int[] punch = player.getHitboxData(0);
		// attackWith compares the player's lane with the enemy's: 6 apart misses and 5 apart
		// lands. Each landed hit adds 1 to progress.
		player.posZ = enemy.posZ + 6;
		Assert.assertFalse(GameCanvas.attackWith(enemy.getBodyBox(), punch));
		player.posZ = enemy.posZ - 5;
		int progress = player.progress;
		Assert.assertTrue(GameCanvas.attackWith(enemy.getBodyBox(), punch));
		Assert.assertEquals(enemyHealth - (punch[0] + punch[2] - enemy.offsetX), enemy.health);
		Assert.assertEquals(progress + 1, player.progress);
	}

	private boolean bannerShown() {
		// One pixel's colour is used as the banner's mark.
		return rgb(200, 90) == 0x283c6e;
	}

	/** Offset 17 at -1 pins the view while enemies remain; the view opens and the banner shows once clear. */
	@Test
	public void screenLocksWhileEnemiesRemain() throws Exception {
		toLevel(1);
		Assert.assertTrue(enemiesLeft());
		// An unlocked view has viewMaxX at the level's width.
		Assert.assertEquals("level 1 never locks", GameCanvas.levelWidth, GameCanvas.viewMaxX);
		// Key 35 moves play on to level 2.
		press(35);
		until("level 2", 200, () -> GameCanvas.currentLevel == 2 && GameCanvas.sceneState == 6 && !GameCanvas.transitioning);
		hold(54, "wave 1", 100, () -> enemiesLeft());
		// The lock is the view's right edge when the wave arrives.
		int lock = GameCanvas.cameraX + 240;
		Assert.assertEquals(lock, GameCanvas.viewMaxX);
		Assert.assertTrue(lock < GameCanvas.levelWidth);
		// Walks until the player's right side (posX plus sprite width) is within 5 px of the lock.
		// The next five frames of walking must not pass it.
		hold(54, "the locked edge", 200, () -> player.posX + GameData.sizes[0][0] > lock - 5);
		game.keyPressed(54);
		frames(5);
		game.keyReleased(54);
		Assert.assertTrue("walking stops at the lock", player.posX + GameData.sizes[0][0] <= lock);
		Assert.assertEquals(lock - 240, GameCanvas.cameraX);
		Assert.assertFalse("no banner while locked", bannerShown());
		clearWave();
		Assert.assertTrue("banner once clear", bannerShown());
		hold(54, "past the old lock", 100, () -> player.posX > lock);
	}

	/** A player out of health respawns dropping in with full health and 60 flashing frames. */
	@Test
	public void lostLifeRespawnsFlashing() throws Exception {
		toLevel(2);
		hold(54, "wave 1", 100, () -> enemiesLeft());
		player.health = 1;
		final int[] health = new int[GameCanvas.enemies.length];
		// Enemy health is saved on every frame before the loss, so it can be compared with the
		// frame after.
		until("a lost life", 600, () -> {
			if (player.lives == 2) {
				return true;
			}
			for (int i = 0; i < health.length; i++) {
				health[i] = GameCanvas.enemies[i].health;
			}
			return false;
		});
		Assert.assertEquals(7, player.state);
		Assert.assertTrue("drops in", player.posY < 0);
		Assert.assertEquals(player.getMaxHealth(), player.health);
		Assert.assertTrue(player.flashing);
		// The respawn flashes for 60 frames; a few may have run before this check.
		Assert.assertTrue(player.flashTimer > 55);
		Assert.assertFalse(player.active);
		int stunned = 0;
		for (int i = 0; i < health.length; i++) {
			Enemy2 enemy = GameCanvas.enemies[i];
			// Counts enemies knocked down (state 5) with exactly 10 less health than on the frame
			// before.
			stunned += enemy.state == 5 && enemy.health == health[i] - 10 ? 1 : 0;
		}
		Assert.assertTrue("enemies on screen take 10 and fall", stunned > 0);
		until("landed", 20, () -> player.state == 0);
	}

	private int hit(int limit) {
		int health = player.health;
		// Returns the size of the first drop in health within limit frames.
		until("a hit", limit, () -> player.health < health);
		return health - player.health;
	}

	private void walkTo(int x, int z) {
		// Lines up the lane first (keys 8 and 2, within 2), then x (keys 6 and 4, within 3).
		hold(z > player.posZ ? 56 : 50, "lane " + z, 60, () -> Math.abs(player.posZ - z) <= 2);
		hold(x > player.posX ? 54 : 52, "x " + x, 300, () -> Math.abs(player.posX - x) <= 3);
	}

	/** The falling trap (26) and the rolling barrel (24) knock 40; the bomb (18) bursts (19) and knocks 60. */
	@Test
	public void hazardsHurtThePlayer() throws Exception {
		toLevel(2);
		clearWave();
		walkTo(415, 40);
		Assert.assertEquals("the trap", 40, hit(40));
		clearWave();
		walkTo(400, 30);
		until("the barrel", 100, () -> GameCanvas.hazards[0].state != -1 && GameCanvas.hazards[0].kind == 24);
		Assert.assertEquals("the barrel", 40, hit(100));
		// Standing and no longer flashing, so the bomb's damage can register.
		until("standing", 100, () -> player.state == 0 && !player.flashing);
		walkTo(715, 20);
		Assert.assertEquals("the bomb's burst", 60, hit(40));
	}
}
