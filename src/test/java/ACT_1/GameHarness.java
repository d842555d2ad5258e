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

	/** Stops the game's own thread so a test can step the loop itself. */
	void takeOverLoop() throws Exception {
		int scene = GameCanvas.sceneState;
		GameCanvas.sceneState = -1;
		Thread.sleep(300);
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
}
