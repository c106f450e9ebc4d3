/*
 * Holds every value the canvas reads and writes, and loads its images. init loads the shared
 * screen images once, and restart returns to level 1. loadKartImages swaps in the current level's
 * kart images and button position, resets the race counters, and moves to the finish state after
 * level 5. tick uses the wall clock to drain power and count the seconds left.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import mediagames.SexMain;

public final class GameState {
	public int viewWidth;
	public int viewHeight;
	public boolean running;
	public int state = -2; /**< Current game state (splash, menu, game, or quit). */
	public boolean inputEnabled = false;
	public int level = 1;
	public boolean confirmYes = true;
	public boolean inRace = false;
	/**
	 * A 1-based highlighted entry, shared by both menus.
	 */
	public int menuIndex = 1;
	public short buttonX;
	public short buttonY;
	public SexMain gameMain;
	/**
	 * Current time in milliseconds, truncated to int; tick measures elapsed time from it.
	 */
	public int lastTickMillis;
	/**
	 * 1 or 2, set by the last right or left press in the race.
	 */
	public int side = 1;
	public int timeLeft;
	public int maxTime;
	public int power;
	public int targetPower;
	public Image kartImage;
	public Image kartSideImage;
	public Image finishImage;
	public Image splashImage;
	public Image warningImage;
	public Image menuImage;
	public Image raceMenuImage;
	public Image controlImage;
	public Image yesImage;
	public Image noImage;
	public Image buttonImage;
	public Image bigButtonImage;
	public Image smallButtonImage;

	/**
	 * Initializes game state and loads the shared screen images.
	 */
	public final void init(SexMain gameMain) {
		running = true;
		maxTime = 50;
		timeLeft = 50;
		targetPower = 160;
		power = 0;
		buttonX = 0;
		buttonY = 0;
		kartImage = null;
		kartSideImage = null;
		finishImage = null;

		// Loads happen in a single try, so if one fails, the images after it in the list stay
		// unloaded.
		try {
			controlImage = Image.createImage("/mediagames/upravlenie.png");
			splashImage = Image.createImage("/mediagames/zast.png");
			raceMenuImage = Image.createImage("/mediagames/menu2.png");
			menuImage = Image.createImage("/mediagames/menu.png");
			warningImage = Image.createImage("/mediagames/warning.png");
			buttonImage = Image.createImage("/mediagames/button1.png");
			noImage = Image.createImage("/mediagames/no.png");
			yesImage = Image.createImage("/mediagames/yes.png");
			bigButtonImage = Image.createImage("/mediagames/bbig.png");
			smallButtonImage = Image.createImage("/mediagames/blittle.png");
		} catch (IOException e) {
		}
		this.gameMain = gameMain;
		System.gc();
	}

	/**
	 * Reset game state.
	 */
	public final void restart() {
		running = true;
		level = 1;
		// With level 1 this gives 50 seconds.
		maxTime = 50 - (6 * (level - 1));
		timeLeft = 50 - (6 * (level - 1));
		targetPower = 160;
		power = 0;
		lastTickMillis = (int) System.currentTimeMillis();
		loadKartImages();
	}

	/**
	 * Load kart images on each new level.
	 */
	public final void loadKartImages() {
		try {
			// buttonX and buttonY place the button image that drawKart draws over the kart.
			if (level == 1) {
				kartImage = Image.createImage("/mediagames/kart1.png");
				buttonX = 67;
				buttonY = 113;
			}
			if (level == 2) {
				kartImage = Image.createImage("/mediagames/kart2.png");
				buttonX = 83;
				buttonY = 144;
			}
			if (level == 3) {
				kartImage = Image.createImage("/mediagames/kart3.png");
				buttonX = 81;
				buttonY = 124;
			}
			if (level == 4) {
				kartImage = Image.createImage("/mediagames/kart4.png");
				buttonX = 59;
				buttonY = 147;
			}
			if (level == 5) {
				kartImage = Image.createImage("/mediagames/kart5.png");
				buttonX = 61;
				buttonY = 147;
			}
		} catch (IOException e) {
		}

		try {
			if (level == 1) {
				kartSideImage = Image.createImage("/mediagames/kart1_1.png");
			}
			if (level == 2) {
				kartSideImage = Image.createImage("/mediagames/kart2_1.png");
			}
			if (level == 3) {
				kartSideImage = Image.createImage("/mediagames/kart3_1.png");
			}
			if (level == 4) {
				kartSideImage = Image.createImage("/mediagames/kart4_1.png");
			}
			if (level == 5) {
				kartSideImage = Image.createImage("/mediagames/kart5_1.png");
			}
		} catch (IOException e) {
		}

		// Seconds allowed per level: 50, 44, 38, 32 and 26 for levels 1 to 5.
		maxTime = 50 - (6 * (level - 1));
		timeLeft = 50 - (6 * (level - 1));
		targetPower = 160;
		power = 0;
		
		// Level 6 has no images, so the level 5 karts remain; state 5 starts the finish sequence.
		if (level == 6) {
			state = 5;
		}
		System.gc();
	}

	/**
	 * Game tick to update gauge.
	 */
	public final void tick() {
		// Both checks measure from the last one-second mark. Power therefore drops by 1 on every
		// tick after the first 100 ms of each second, not once per 100 ms. Math.abs uses the
		// distance either way between the truncated timestamps.
		if (Math.abs(lastTickMillis - (int) System.currentTimeMillis()) >= 100) {
			if (power > 0) {
				power--;
			}
		}
		if (Math.abs(lastTickMillis - (int) System.currentTimeMillis()) >= 1000) {
			lastTickMillis = (int) System.currentTimeMillis();
			timeLeft--;
			// Running out of time sends the player to the main menu with the game reset to level
			// 1.
			if (timeLeft <= 0) {
				state = 1;
				restart();
			}
		}
	}
}
