package ACT_1;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;

/**
 * Starts ACT_1.Start in an in-process, headless MicroEmulator, as the host does, and drives
 * Start.game through its own key handler and loop methods.
 */
public abstract class GameHarness {

	static final PrintStream realOut = System.out;
	ByteArrayOutputStream log;
	GameCanvas game;
	Image screen;

	@Before
	public void startGame() throws Exception {
		log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		Start.game = null;
		Start.instance = null;
		// A phone starts each launch with fresh statics; in one JVM the intro's wipe would go on
		// from where the last test left it.
		GameCanvas.wipeX = 240;
		GameCanvas.wipeOffset = 0;
		org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
				"--resizableDevice", "240", "320", "ACT_1.Start"});
		game = Start.game;
		Assert.assertNotNull("MIDlet did not start", game);
		screen = Image.createImage(240, 320);
	}

	@After
	public void stopGame() throws Exception {
		GameCanvas.sceneState = -1;
		Thread.sleep(300);
		GameData.stopMusic(GameData.music);
		System.setOut(realOut);
		org.microemu.app.Common.dispose();
	}

	/** Waits, while the game's own thread runs, until the condition holds. */
	void waitFor(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			Assert.assertTrue("timed out waiting for " + what + "\n" + log, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	interface Condition {
		boolean holds();
	}

	/** Runs the game's own loop to the main menu, answering the sound prompt with key. */
	void runToMenu(int soundKey) throws Exception {
		waitFor("sound prompt", new Condition() {
			public boolean holds() { return GameCanvas.sceneState == 2; }
		});
		game.keyPressed(soundKey == 10 ? -6 : -7);
		waitFor("main menu", new Condition() {
			public boolean holds() { return GameCanvas.sceneState == 4 && GameCanvas.pendingScene == -1; }
		});
		game.keyReleased(0);
	}

	/**
	 * Stops the game's own thread so a test can step the loop itself. The loop then destroys the
	 * MIDlet, whose canvas gets hideNotify on the way (scene 9, parking scene -1); the scene is
	 * restored after.
	 */
	void takeOverLoop() throws Exception {
		int scene = GameCanvas.sceneState;
		GameCanvas.sceneState = -1;
		waitFor("the loop to end", new Condition() {
			public boolean holds() { return org.microemu.MIDletBridge.getMIDletContext(Start.instance) == null; }
		});
		GameCanvas.sceneState = scene;
	}

	/** One frame as run() does it: input, tick, paint. */
	void frame() {
		game.updateScene();
		game.tickScene();
		game.paint(screen.getGraphics());
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	/** Presses a key code for one frame, then releases it. */
	void press(int keyCode) {
		game.keyPressed(keyCode);
		frame();
		game.keyReleased(keyCode);
	}

	void assertNoLoopErrors() {
		Assert.assertFalse("the game loop printed an error:\n" + log, log.toString().indexOf("run debug") >= 0);
	}

	/** Steps frames until the condition holds, failing after limit frames. */
	void until(String what, int limit, Condition condition) {
		for (int i = 0; !condition.holds(); i++) {
			Assert.assertTrue("no " + what + " within " + limit + " frames", i < limit);
			frame();
		}
	}

	/** Holds a key code, frame by frame, until the condition holds. */
	void hold(int keyCode, String what, int limit, Condition condition) {
		for (int i = 0; !condition.holds(); i++) {
			Assert.assertTrue("no " + what + " within " + limit + " frames", i < limit);
			game.keyPressed(keyCode);
			frame();
		}
		game.keyReleased(keyCode);
	}

	/** Fixes the game's random numbers (enemy choices) so a run repeats exactly. */
	static void seedRandom() throws Exception {
		java.lang.reflect.Field field = GameData.class.getDeclaredField("rnd");
		field.setAccessible(true);
		((java.util.Random) field.get(null)).setSeed(1);
	}

	/**
	 * New game from the main menu, then, for another level, the loading path the shop and exits
	 * take (nextLevel, fadeTarget 6, setScene(5, 3, -1)); returns once play has begun.
	 */
	void toLevel(final int level) throws Exception {
		runToMenu(11);
		takeOverLoop();
		seedRandom();
		while (GameCanvas.menuIndex != 0) {
			press(56);
		}
		press(-5);
		until("level 1", 200, () -> GameCanvas.sceneState == 6);
		if (level != 1) {
			GameCanvas.nextLevel = level;
			GameCanvas.fadeTarget = 6;
			GameCanvas.setScene(5, 3, -1);
			until("level " + level, 200, () -> GameCanvas.sceneState == 6 && GameCanvas.currentLevel == level);
		}
		until("the opening wipe", 100, () -> !GameCanvas.transitioning);
	}

	static boolean enemiesLeft() {
		for (Enemy2 enemy : GameCanvas.enemies) {
			if (enemy.state != -1) {
				return true;
			}
		}
		return false;
	}

	/** One frame of a player who lines up with the nearest enemy and punches it, else walks right. */
	void fightStep() {
		Player player = GameCanvas.player;
		Enemy2 target = null;
		for (Enemy2 enemy : GameCanvas.enemies) {
			if (enemy.state != -1 && enemy.health > 0
					&& (target == null || Math.abs(enemy.posX - player.posX) < Math.abs(target.posX - player.posX))) {
				target = enemy;
			}
		}
		int key = 54;
		if (target != null) {
			int dx = target.posX - player.posX;
			int dz = target.posZ - player.posZ;
			if (Math.abs(dz) > 3) {
				key = dz > 0 ? 56 : 50;
			} else if (Math.abs(dx) > 30 || dx > 0 != (player.facing == 1)) {
				key = dx > 0 ? 54 : 52;
			} else {
				key = 53;
			}
		}
		press(key);
	}

	void fightUntil(String what, int limit, Condition condition) {
		for (int i = 0; !condition.holds(); i++) {
			Assert.assertTrue("no " + what + " within " + limit + " frames", i < limit);
			fightStep();
		}
	}

	/** Fights until a wave has come and gone and the screen lock has opened. */
	void clearWave() {
		fightUntil("a wave", 400, () -> enemiesLeft());
		fightUntil("the wave beaten", 1500, () -> !enemiesLeft() && GameCanvas.viewMaxX == GameCanvas.levelWidth);
	}

	int rgb(int x, int y) {
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, x, y, 1, 1);
		return pixel[0] & 0xFFFFFF;
	}

	/** Fails on the messages the loop and the sprites print when they catch an exception. */
	void assertNoCaughtErrors() {
		String text = log.toString();
		for (String mark : new String[] {"run debug", "enemy update", "enemy paint", "Bullet update", "buklet paint"}) {
			Assert.assertFalse("caught error: " + mark + "\n" + text, text.indexOf(mark) >= 0);
		}
	}
}
