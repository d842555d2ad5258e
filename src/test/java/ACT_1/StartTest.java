package ACT_1;

import org.junit.Assert;
import org.junit.Test;

/** The MIDlet starts, shows the splash, loads, and its own loop reaches the main menu. */
public class StartTest extends GameHarness {

	@Test
	public void startReachesMainMenu() throws Exception {
		Assert.assertTrue(GameCanvas.sceneState == 1 || GameCanvas.sceneState == 2);
		Assert.assertNotNull("splash image", GameData.images[3]);
		runToMenu(11);
		Assert.assertEquals(4, GameCanvas.sceneState);
		Assert.assertEquals(-1, GameCanvas.pendingScene);
		Thread.sleep(300);
		assertNoLoopErrors();
	}
}
