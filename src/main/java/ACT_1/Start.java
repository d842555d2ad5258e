/*
 * MIDlet entry point: it shows one GameCanvas and runs it on its own thread.
 */
package ACT_1;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Start extends MIDlet {

	public static Start instance = null;
	public static GameCanvas game = null;
	Display display = null;

	public Start() {
	}

	public void startApp() {
		// The null check keeps a resume after a pause from creating a second canvas and thread.
		if (game == null) {
			instance = this;
			game = new GameCanvas();
			display = Display.getDisplay(instance);
			display.setCurrent(game);
			(new Thread(game)).start();
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean badValue) {
		display.setCurrent(null);
		notifyDestroyed();
	}
}
