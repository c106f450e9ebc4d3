package mediagames;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet that the phone loads: it shows the GameCanvas and starts and stops its game loop.
 */
public final class SexMain extends MIDlet {
	private GameCanvas canvas; /**< The game screen, made on the first start. */

	/**
	 * Creates the canvas once, makes it current and starts the game loop.
	 */
	public final void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			canvas.startGame();
		}
	}

	/**
	 * Nothing to do on pause.
	 */
	public final void pauseApp() {
	}

	/**
	 * Stops the game loop.
	 */
	public final void destroyApp(boolean unconditional) {
		canvas.stopGame();
	}
}
