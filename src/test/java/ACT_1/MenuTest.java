/*
 * Tests of the sound prompt, main menu pages, exit confirmation and interruption, checked through
 * the static scene fields of GameCanvas and the music player's state. Most tests call takeOverLoop
 * after reaching the menu, then drive the game with press and frame. The exit test instead sends
 * keys through keyPressed and polls with waitFor. The choose, pixels and lit helpers move the
 * cursor and sample the last painted 240 by 320 frame.
 */
package ACT_1;

import org.junit.Assert;
import org.junit.Test;

/** The sound prompt, the main menu and its pages, exit and interruption. */
public class MenuTest extends GameHarness {

	/**
	 * Key codes 50, 56 and 53 are the MIDP codes for number keys 2, 8 and 5, which equal their
	 * ASCII digits. The values -6 and -7 are the soft-key codes.
	 */
	static final int UP = 50, DOWN = 56, FIRE = 53, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	boolean musicPlaying() {
		// Only Player.STARTED counts, so a player that exists but is stopped or prefetched reads
		// as silent.
		return GameData.music.getState() == javax.microedition.media.Player.STARTED;
	}

	/** Opens main-menu item index from the top of the menu. */
	void choose(int index) {
		// Moves only downward and relies on the wrap from item 4 back to 0. For example, reaching
		// item 3 from item 0 takes three DOWN presses. If the cursor never lands on index, this
		// loop does not end.
		while (GameCanvas.menuIndex != index) {
			press(DOWN);
		}
		press(FIRE);
		// pendingScene is read only after one more frame, the same order the cursor test uses
		// after the left soft key.
		frame();
		Assert.assertEquals(index, GameCanvas.pendingScene);
	}

	/** The last painted frame. */
	int[] pixels() {
		int[] rgb = new int[240 * 320];
		// A scan length of 240 equals the row width, so rows are packed back to back in rgb.
		screen.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		return rgb;
	}

	/** Lit (non-black) pixels in a rectangle of the last painted frame. */
	int lit(int x, int y, int w, int h) {
		int[] rgb = new int[w * h];
		screen.getRGB(rgb, 0, w, x, y, w, h);
		int count = 0;
		for (int i = 0; i < rgb.length; i++) {
			// The alpha byte is masked off, so an opaque black pixel 0xFF000000 counts as unlit.
			if ((rgb[i] & 0xFFFFFF) != 0) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void soundPromptYesStartsMusicThenIntroOpensMenu() throws Exception {
		waitFor("sound prompt", () -> GameCanvas.sceneState == 2);
		takeOverLoop();
		press(LEFT_SOFT);
		Assert.assertEquals("the intro", 3, GameCanvas.sceneState);
		until("the main menu after the intro", 55, () -> GameCanvas.sceneState == 4 && GameCanvas.pendingScene == -1);
		Assert.assertTrue("music flag", GameCanvas.musicOn);
		Assert.assertTrue("music plays", musicPlaying());
		assertNoLoopErrors();
	}

	@Test
	public void mainMenuCursorWrapsAndOpensTheChosenPage() throws Exception {
		runToMenu(11);
		takeOverLoop();
		Assert.assertEquals(0, GameCanvas.menuIndex);
		press(UP);
		// The menu has items 0 to 4, so UP from 0 lands on 4.
		Assert.assertEquals("up from the first item wraps to the last", 4, GameCanvas.menuIndex);
		press(DOWN);
		Assert.assertEquals("down from the last item wraps to the first", 0, GameCanvas.menuIndex);
		press(DOWN);
		press(DOWN);
		Assert.assertEquals(2, GameCanvas.menuIndex);
		press(LEFT_SOFT);
		frame();
		Assert.assertEquals("left soft key chooses like fire", 2, GameCanvas.pendingScene);
	}

	@Test
	public void soundPageTogglesMusicAndGoesBack() throws Exception {
		runToMenu(11);
		takeOverLoop();
		choose(1);
		press(FIRE);
		Assert.assertTrue(GameCanvas.musicOn);
		Assert.assertTrue(musicPlaying());
		press(LEFT_SOFT);
		Assert.assertFalse(GameCanvas.musicOn);
		Assert.assertFalse(musicPlaying());
		press(RIGHT_SOFT);
		Assert.assertEquals(-1, GameCanvas.pendingScene);
		Assert.assertEquals("cursor stays on the item", 1, GameCanvas.menuIndex);
	}

	@Test
	public void helpPagesShowTwoPagesOfTextAndClose() throws Exception {
		runToMenu(11);
		takeOverLoop();
		choose(2);
		int[] first = pixels();
		Assert.assertTrue("page 1 text painted", lit(0, 0, 240, 60) > 50);
		press(LEFT_SOFT);
		Assert.assertTrue("page 2 text painted", lit(0, 0, 240, 60) > 50);
		// Whole-frame comparison, so turning back to page 1 must repaint it pixel for pixel.
		Assert.assertFalse("10 turns the page", java.util.Arrays.equals(first, pixels()));
		press(LEFT_SOFT);
		Assert.assertTrue("10 turns back", java.util.Arrays.equals(first, pixels()));
		press(RIGHT_SOFT);
		Assert.assertEquals(-1, GameCanvas.pendingScene);
	}

	@Test
	public void scrollingTextScrollsAndClosesOnKeyOrByItself() throws Exception {
		runToMenu(11);
		takeOverLoop();
		choose(3);
		int[] start = pixels();
		frames(60);
		Assert.assertTrue("text painted", lit(0, 0, 240, 280) > 50);
		Assert.assertFalse("the text scrolls", java.util.Arrays.equals(start, pixels()));
		press(RIGHT_SOFT);
		Assert.assertEquals(-1, GameCanvas.pendingScene);
		choose(3);
		// The 1000-frame cap stops the loop if the page never closes; the assertion below then
		// fails.
		int limit = 1000;
		while (GameCanvas.pendingScene == 3 && limit-- > 0) {
			frame();
		}
		Assert.assertEquals("the page closes by itself", -1, GameCanvas.pendingScene);
	}

	@Test
	public void exitAsksThenEndsTheMidlet() throws Exception {
		runToMenu(11);
		game.keyPressed(UP);
		waitFor("cursor on exit", new Condition() {
			public boolean holds() { return GameCanvas.menuIndex == 4; }
		});
		game.keyPressed(FIRE);
		waitFor("confirmation", new Condition() {
			public boolean holds() { return GameCanvas.sceneState == 0; }
		});
		game.keyPressed(RIGHT_SOFT);
		waitFor("back to the menu", new Condition() {
			public boolean holds() { return GameCanvas.sceneState == 4 && GameCanvas.pendingScene == -1; }
		});
		game.keyPressed(UP);
		waitFor("cursor on exit again", new Condition() {
			public boolean holds() { return GameCanvas.menuIndex == 4; }
		});
		game.keyPressed(FIRE);
		waitFor("confirmation again", new Condition() {
			public boolean holds() { return GameCanvas.sceneState == 0; }
		});
		// The MIDlet context is present while the MIDlet runs and becomes null once it is
		// destroyed.
		Assert.assertNotNull(org.microemu.MIDletBridge.getMIDletContext(Start.instance));
		game.keyPressed(FIRE);
		waitFor("the MIDlet destroyed", new Condition() {
			public boolean holds() { return org.microemu.MIDletBridge.getMIDletContext(Start.instance) == null; }
		});
		assertNoLoopErrors();
	}

	@Test
	public void interruptionParksTheSceneAndRestartsMusic() throws Exception {
		// Argument 10 here leaves music on, as the final assertion expects; the test below uses 11
		// for the music-off case.
		runToMenu(10);
		takeOverLoop();
		choose(1);
		game.hideNotify();
		// The second hideNotify must not replace the parked scene with state 9 itself. Otherwise
		// FIRE would not return to scene 4 with page 1 pending.
		game.hideNotify();
		Assert.assertEquals(9, GameCanvas.sceneState);
		frame();
		Assert.assertFalse("music stops while covered", musicPlaying());
		press(FIRE);
		Assert.assertEquals("a second hide did not overwrite the parked scene", 4, GameCanvas.sceneState);
		Assert.assertEquals(1, GameCanvas.pendingScene);
		Assert.assertTrue("music that was on plays again", musicPlaying());
	}

	@Test
	public void interruptionLeavesMusicOffWhenItWasOff() throws Exception {
		runToMenu(11);
		takeOverLoop();
		game.hideNotify();
		frame();
		press(FIRE);
		Assert.assertEquals(4, GameCanvas.sceneState);
		Assert.assertFalse(GameCanvas.musicOn);
		Assert.assertFalse(musicPlaying());
	}
}
