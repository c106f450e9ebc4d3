package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import mediagames.SexMain;

/**
 * Plays the game through MicroEmulator's headless host: the real MIDlet, keys sent as the host
 * sends them, and paints called by the game loop's own repaints.
 */
public class GameCanvasTest {
	private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	private MIDlet midlet;
	private GameState game;

	/**
	 * Starts SexMain as the host does and returns once its GameCanvas is current.
	 */
	private void start() throws Exception {
		MIDlet before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "mediagames.SexMain"});
		long end = System.currentTimeMillis() + 5000;
		while (!(MIDletBridge.getCurrentMIDlet() instanceof SexMain) || MIDletBridge.getCurrentMIDlet() == before
				|| !(Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas)) {
			assertTrue("SexMain is not current", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
		midlet = MIDletBridge.getCurrentMIDlet();
		game = ((GameCanvas) Display.getDisplay(midlet).getCurrent()).state;
	}

	/**
	 * Starts the game and waits for the warning screen.
	 */
	private void startToWarning() throws Exception {
		start();
		waitState(11, 10000);
	}

	/**
	 * Starts the game, says yes on the warning and opens the race from the main menu.
	 */
	private void startRace() throws Exception {
		startToWarning();
		press(FIRE);
		press(FIRE);
		waitFor(() -> game.state == 2 && game.inRace, 2000);
	}

	/**
	 * Presses a key as the host does.
	 */
	private void press(int keyCode) {
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
	}

	/**
	 * Runs the task on the host's event queue, where keys and paints are handled, and waits for it.
	 */
	private void onQueue(Runnable task) throws Exception {
		final boolean[] done = new boolean[1];
		Display.getDisplay(midlet).callSerially(() -> {
			task.run();
			done[0] = true;
		});
		waitFor(() -> done[0], 5000);
	}

	/**
	 * Waits until every key pressed before has been handled.
	 */
	private void settle() throws Exception {
		onQueue(() -> {
		});
	}

	/**
	 * Waits up to the given time for the condition, and fails without it.
	 */
	private void waitFor(BooleanSupplier condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out, state " + game.state, System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	/**
	 * Waits for the given screen.
	 */
	private void waitState(int state, long millis) throws Exception {
		waitFor(() -> game.state == state, millis);
	}

	/**
	 * Waits until the MIDlet has quit: the loop stopped and the host runs SexMain no more.
	 */
	private void assertQuits() throws Exception {
		waitFor(() -> !game.running && MIDletBridge.getCurrentMIDlet() != midlet, 3000);
	}

	/**
	 * Stops a MIDlet that its test left running.
	 */
	@After
	public void stop() {
		if (game != null && MIDletBridge.getCurrentMIDlet() == midlet) {
			game.running = false;
			midlet.notifyDestroyed();
		}
	}

	/**
	 * The logo shows about 5 s and the splash about 3 s, then the warning takes keys; keys before
	 * it change nothing.
	 */
	@Test
	public void startShowsLogoSplashThenWarning() throws Exception {
		long begin = System.currentTimeMillis();
		start();
		assertEquals(-2, game.state);
		press(LEFT);
		press(FIRE);
		waitState(-1, 7000);
		long logo = System.currentTimeMillis() - begin;
		assertTrue("logo " + logo, logo >= 4500 && logo < 6500);
		press(LEFT);
		waitState(11, 4000);
		long splash = System.currentTimeMillis() - begin - logo;
		assertTrue("splash " + splash, splash >= 2700 && splash < 4000);
		assertTrue(game.inputEnabled);
		assertTrue(game.confirmYes);
	}

	/**
	 * LEFT and RIGHT toggle yes and no; FIRE on yes opens the main menu.
	 */
	@Test
	public void warningTogglesAndYesOpensMenu() throws Exception {
		startToWarning();
		press(LEFT);
		settle();
		assertFalse(game.confirmYes);
		press(RIGHT);
		settle();
		assertTrue(game.confirmYes);
		press(FIRE);
		waitState(1, 1000);
	}

	/**
	 * UP and DOWN stay within items 1 to 3; -7 opens the controls on item 2 and quits on item 3.
	 * FIRE on item 1 opens the race in every race test.
	 */
	@Test
	public void mainMenuMovesAndOpensItems() throws Exception {
		startToWarning();
		press(FIRE);
		press(UP);
		settle();
		assertEquals(1, game.state);
		assertEquals(1, game.menuIndex);
		press(DOWN);
		press(DOWN);
		press(DOWN);
		settle();
		assertEquals(3, game.menuIndex);
		press(UP);
		press(SOFT2);
		waitState(22, 1000);
		press(FIRE);
		waitState(1, 1000);
		press(DOWN);
		press(SOFT2);
		assertQuits();
	}

	/**
	 * The controls screen returns to the main menu, or to the in-race menu during a race.
	 */
	@Test
	public void controlsReturnToTheMenuThatOpenedThem() throws Exception {
		startToWarning();
		press(FIRE);
		press(DOWN);
		press(FIRE);
		waitState(22, 1000);
		press(SOFT2);
		waitState(1, 1000);
		press(UP);
		press(FIRE);
		waitFor(() -> game.inRace, 2000);
		press(SOFT2);
		press(DOWN);
		press(FIRE);
		waitState(22, 1000);
		press(FIRE);
		waitState(3, 1000);
	}

	/**
	 * Each switch between LEFT and RIGHT adds 2 power, the same side twice adds nothing; power
	 * decays, time counts down once a second, and at zero the game returns to the menu at level 1.
	 */
	@Test
	public void raceFillsPowerAgainstTime() throws Exception {
		startRace();
		onQueue(() -> {
			game.power = 0;
			game.lastTickMillis = (int) System.currentTimeMillis();
		});
		press(LEFT);
		press(RIGHT);
		press(RIGHT);
		settle();
		assertEquals(4, game.power);

		int timeLeft = game.timeLeft;
		onQueue(() -> game.lastTickMillis = (int) System.currentTimeMillis() - 500);
		waitFor(() -> game.power < 4, 1000);
		assertEquals(timeLeft, game.timeLeft);
		waitFor(() -> game.timeLeft == timeLeft - 1, 1500);

		onQueue(() -> {
			game.level = 3;
			game.timeLeft = 1;
			game.lastTickMillis = (int) System.currentTimeMillis() - 1000;
		});
		waitState(1, 1000);
		settle();
		assertEquals(1, game.level);
		assertEquals(50, game.timeLeft);
	}

	/**
	 * Full power starts the next level with its button place and shorter time; after level 5 the
	 * finish and ending screens show and the game returns to the menu at level 1.
	 */
	@Test
	public void levelsLeadToFinishAndBackToMenu() throws Exception {
		int[][] places = {{67, 113}, {83, 144}, {81, 124}, {59, 147}, {61, 147}};
		startRace();
		for (int level = 1; level <= 5; level++) {
			assertEquals(level, game.level);
			assertEquals(places[level - 1][0], game.buttonX);
			assertEquals(places[level - 1][1], game.buttonY);
			assertEquals(50 - 6 * (level - 1), game.maxTime);
			onQueue(() -> game.power = 161);
			int next = level + 1;
			waitFor(() -> game.level == next, 1000);
			settle();
			assertEquals(0, game.power);
		}
		waitState(55, 2000);
		waitState(555, 2000);
		waitState(1, 2000);
		settle();
		assertEquals(1, game.level);
		assertEquals(67, game.buttonX);
	}

	/**
	 * -7 opens the in-race menu on resume; UP and DOWN stay within 1 to 4; resume keeps the race,
	 * item 1 restarts it at level 1 and item 4 quits.
	 */
	@Test
	public void inRaceMenuResumesRestartsAndQuits() throws Exception {
		startRace();
		onQueue(() -> {
			game.level = 2;
			game.power = 100;
			game.lastTickMillis = (int) System.currentTimeMillis();
		});
		press(SOFT2);
		waitState(3, 1000);
		assertEquals(2, game.menuIndex);
		press(FIRE);
		settle();
		assertEquals(2, game.state);
		assertEquals(2, game.level);
		assertTrue(game.power > 90);

		press(SOFT2);
		press(UP);
		press(UP);
		press(SOFT2);
		settle();
		assertEquals(2, game.state);
		assertEquals(1, game.level);
		assertEquals(0, game.power);

		press(SOFT2);
		press(DOWN);
		press(DOWN);
		press(DOWN);
		settle();
		assertEquals(4, game.menuIndex);
		press(FIRE);
		assertQuits();
	}

	/**
	 * -6 in a race quits, and so does no on the warning.
	 */
	@Test
	public void softKeyInRaceAndNoOnWarningQuit() throws Exception {
		startRace();
		press(SOFT1);
		assertQuits();
		startToWarning();
		press(RIGHT);
		press(FIRE);
		assertQuits();
	}
}
