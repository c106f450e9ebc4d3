/*
 * Runs the game screens on a MIDP canvas, steered by a numeric screen code in a shared GameState.
 * A background thread calls repaint about every 100 ms and moves past the two startup images.
 * paint draws whatever the current code selects and advances some codes itself. keyPressed changes
 * the code, the menu highlight and the race values. In the race, alternating left and right raises
 * power while GameState.tick drains it and counts down; reaching targetPower loads the next level,
 * and after the fifth level the finish screens lead back to the main menu.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import mediagames.SexMain;

public final class GameCanvas extends Canvas implements Runnable {

	/**
	 * Holds every screen, menu and race value; the constructor, run, paint and keyPressed all read
	 * and write this one object.
	 */
	public GameState state = new GameState();
	private Thread thread; /**< Main game thread. */

	/**
	 * Constructor: initializes GameState, enables full-screen mode and records the screen size.
	 */
	public GameCanvas(SexMain main) {
		state.init(main);
		// Starts on the first startup image; run moves on to -1 after five seconds.
		state.state = -2;
		try {
			// Any exception here is swallowed, and construction continues in whatever screen mode
			// the device keeps.
			setFullScreenMode(true);
		} catch (Exception e) {
		}
		// The size is read after the full-screen request so it matches the mode that took effect;
		// drawIntro later overwrites it with the clip size.
		state.viewWidth = getWidth();
		state.viewHeight = getHeight();
	}

	/**
	 * Start the game loop.
	 */
	public final void startGame() {
		// restart sets running to true, which run checks, so it must come before the thread
		// starts; it also resets level, timers and kart images.
		state.restart();
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Stop the game loop.
	 */
	public final void stopGame() {
		// run checks running only once per pass, so the loop ends after its current sleeps, up to
		// about 5.1 s in the first startup state.
		state.running = false;
		Thread.yield();
	}

	/**
	 * Game loop: repaints and advances the startup screens until stopped.
	 */
	public final void run() {
		while (state.running) {
			repaint();
			// repaint is requested before the sleep, so each startup image stays on screen for its
			// wait: 5 s for -2, 3 s for -1, then the confirmation screen 11.
			if (state.state == -2) {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
				}
				state.state = -1;
			} else if (state.state == -1) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
				// keyPressed ignores every key until this is set, so the startup images cannot be
				// skipped.
				state.inputEnabled = true;
				state.state = 11;
			}
			try {
				// Race timing comes from tick's clock checks, not from this rate; the rate only
				// sets how often tick runs.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Paints the current game state to the canvas (menu or game screen).
	 */
	public final void paint(Graphics g) {
		// Some cases change the code while painting: 0 goes to 10, 5 to 55, 55 to 555 and 555 back
		// to the main menu 1, each finish step holding the paint for a second.
		switch (state.state) {
		case -2:
			g.setColor(0xffffff);
			g.fillRect(0, 0, getWidth(), getHeight());
			try {
				// Anchor 20 is Graphics.TOP | Graphics.LEFT. The image is loaded from the jar on
				// every repaint of this state, and a failed load leaves just the white screen.
				g.drawImage(javax.microedition.lcdui.Image.createImage("/mediagames/logo.png"), 0, 0, 20);
			} catch (IOException e) {
			}
			System.gc();
			break;
		case -1:
			g.setColor(0xffffff);
			g.fillRect(0, 0, getWidth(), getHeight());
			try {
				g.drawImage(javax.microedition.lcdui.Image.createImage("/mediagames/zast.png"), 0, 0, 20);
			} catch (IOException e) {
			}
			System.gc();
			break;
		case 0:
			drawIntro(g);
			state.state = 10;
			break;
		case 1:
			drawMenu(g);
			break;
		case 2:
			drawRace(g);
			break;
		case 3:
			drawRaceMenu(g);
			break;
		case 4:
			quit();
			break;
		case 5:
			drawFinish(g);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			break;
		case 11:
			drawWarning(g);
			break;
		case 22:
			drawControls(g);
			break;
		case 55:
			drawEnding(g);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			break;
		case 555:
			// Returns to the main menu with a fresh level 1 game, with power and time reset too.
			state.state = 1;
			state.restart();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			break;
		}
	}

	/**
	 * Handles key press events for menu navigation and game input.
	 */
	public final void keyPressed(int keyCode) {
		if (state.inputEnabled) {
			// Key code -7 chooses the highlighted entry on the menu screens; in the race it opens
			// the race menu with entry 2 highlighted, which resumes the race.
			if (keyCode == -7) {
				switch (state.state) {
				case 2:
					state.menuIndex = 2;
					state.state = 3;
					break;
				case 3:
					// Race menu entries: 1 restarts from level 1, 2 resumes, 3 shows controls and
					// 4 quits.
					if (state.menuIndex == 1) {
						state.restart();
						state.state = 2;
					}
					if (state.menuIndex == 2) {
						state.state = 2;
					}
					if (state.menuIndex == 3) {
						state.state = 22;
					}
					if (state.menuIndex == 4) {
						state.state = 4;
					}
					break;
				case 22:
					// The controls screen returns to whichever menu opened it; drawRace sets
					// inRace and drawMenu clears it.
					if (state.inRace) {
						state.state = 3;
					} else {
						state.state = 1;
					}
					break;
				case 1:
					if (state.menuIndex == 1) {
						// The timestamp is reset so that tick does not count menu time as race
						// time.
						state.lastTickMillis = (int) System.currentTimeMillis();
						state.state = 2;
					}
					if (state.menuIndex == 2) {
						state.state = 22;
					}
					if (state.menuIndex == 3) {
						state.state = 4;
					}
					break;
				}
			}
			if (keyCode == -6 && state.state == 2) {
				state.state = 4;
			}

			// This runs after the key-code checks above, so it sees any state they just set.
			int gameAction = getGameAction(keyCode);
			switch (gameAction) {
			case DOWN:
				// DOWN stops at 3 on the main menu and at 4 on the race menu; UP stops at 1 on
				// both.
				if (state.state == 1 && state.menuIndex <= 2) {
					state.menuIndex++;
				}
				if (state.state == 3 && state.menuIndex <= 3) {
					state.menuIndex++;
				}
				break;
			case UP:
				if (state.state == 1 && state.menuIndex >= 2) {
					state.menuIndex--;
				}
				if (state.state == 3 && state.menuIndex >= 2) {
					state.menuIndex--;
				}
				break;
			case FIRE:
				// On the confirmation screen, yes opens the main menu and no quits.
				if (state.state == 11 && state.inputEnabled) {
					System.out.println("I pressed");
					if (state.confirmYes) {
						state.state = 1;
					} else {
						state.state = 4;
					}
				} else {
					if (state.state == 10) {
						state.state = 10;
					} else if (state.state == 1 && state.menuIndex == 1) {
						state.lastTickMillis = (int) System.currentTimeMillis();
						state.state = 2;
					} else if (state.state == 1 && state.menuIndex == 2) {
						state.state = 22;
					} else if (state.state == 1 && state.menuIndex == 3) {
						state.state = 4;
					} else if (state.state == 22) {
						if (state.inRace) {
							state.state = 3;
						} else {
							state.state = 1;
						}
					} else if (state.state == 3 && state.menuIndex == 1) {
						state.restart();
						state.state = 2;
					} else if (state.state == 3 && state.menuIndex == 2) {
						state.state = 2;
					} else if (state.state == 3 && state.menuIndex == 3) {
						state.state = 22;
					} else if (state.state == 3 && state.menuIndex == 4) {
						state.state = 4;
					}
				}
				break;
			case RIGHT:
				if (state.state == 11) {
					// Left and right both just toggle the yes/no choice.
					state.confirmYes = !state.confirmYes;
				}
				break;
			case LEFT:
				if (state.state == 11) {
					state.confirmYes = !state.confirmYes;
				}
				break;
			}

			// Power rises by 2 only when the direction flips; repeating the same side adds
			// nothing. From side 1, the presses right, left, right add 0, 2 and 2, for 4.
			if (gameAction == RIGHT && state.state == 2) {
					if (state.side == 2) {
						state.power+= 2;
					}
					state.side = 1;
				}

			if (gameAction == LEFT && state.state == 2) {
					if (state.side == 1) {
						state.power+= 2;
					}
					state.side = 2;
			}
		}
	}

	/**
	 * Draws the controls screen onto the canvas screen.
	 */
	private void drawControls(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, state.viewWidth, state.viewHeight);
		g.drawImage(state.controlImage, 0, 0, 20);
	}

	/**
	 * Draws the in-race menu onto the canvas screen.
	 */
	private void drawRaceMenu(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, state.viewWidth, state.viewHeight);
		g.drawImage(state.raceMenuImage, 0, 0, 20);
		
		// Two button images flank the highlighted entry at fixed pixel spots that match the menu
		// image drawn at the origin.
		switch (state.menuIndex) {
		case 1:
			g.drawImage(state.buttonImage, 52, 60, 20);
			g.drawImage(state.buttonImage, 106, 60, 20);
			break;
		case 2:
			g.drawImage(state.buttonImage, 23, 84, 20);
			g.drawImage(state.buttonImage, 138, 84, 20);
			break;
		case 3:
			g.drawImage(state.buttonImage, 25, 108, 20);
			g.drawImage(state.buttonImage, 134, 108, 20);
			break;
		case 4:
			g.drawImage(state.buttonImage, 43, 131, 20);
			g.drawImage(state.buttonImage, 115, 131, 20);
			break;
		}
	}

	/**
	 * Quits the game
	 */
	private void quit() {
		// The loop is stopped before the MIDlet reports itself destroyed.
		stopGame();
		state.gameMain.notifyDestroyed();
	}

	/**
	 * Draws splash screen upon startup.
	 */
	private void drawIntro(Graphics g) {
		// Takes the clip size as the view size and loads the level 1 kart images; splashImage
		// comes from GameState.init.
		state.viewWidth = g.getClipWidth();
		state.viewHeight = g.getClipHeight();
		g.setColor(0xffffff);
		g.fillRect(0, 0, state.viewWidth, state.viewHeight);
		try {
			state.kartImage = javax.microedition.lcdui.Image.createImage("/mediagames/kart1.png");
			state.kartSideImage = javax.microedition.lcdui.Image.createImage("/mediagames/kart1_1.png");
			g.drawImage(state.splashImage, 0, 0, 20);
		} catch (IOException e) {
		}
	}

	/**
	 * Draws warning screen onto the canvas screen
	 */
	private void drawWarning(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, state.viewWidth, state.viewHeight);
		g.drawImage(state.warningImage, 0, 0, 20);
		if(state.confirmYes){
			g.drawImage(state.yesImage, 66, 174, 20);
		}else{
			g.drawImage(state.noImage, 66, 174, 20);
		}
	}

	/**
	 * Draws main menu onto the canvas screen.
	 */
	private void drawMenu(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, state.viewWidth, state.viewHeight);
		// Clearing inRace here makes the controls screen return to the main menu.
		state.inRace = false;
		g.drawImage(state.menuImage, 0, 0, 20);
		
		switch (state.menuIndex) {
		case 1:
			g.drawImage(state.buttonImage, 50, 70, 20);
			g.drawImage(state.buttonImage, 109, 70, 20);
			break;
		case 2:
			g.drawImage(state.buttonImage, 27, 95, 20);
			g.drawImage(state.buttonImage, 136, 95, 20);
			break;
		case 3:
			g.drawImage(state.buttonImage, 43, 119, 20);
			g.drawImage(state.buttonImage, 117, 119, 20);
			break;
		}
	}	

	/**
	 * Draws game screen onto the canvas screen.
	 */
	private void drawRace(Graphics g) {
		// tick runs on each race paint, so power drain and the countdown happen here; on timeout
		// it switches to the main menu and restarts.
		state.tick();
		state.inRace = true;
		g.setColor(0xffffff);
		g.fillRect(0, 0, state.viewWidth, state.viewHeight);
		drawKart(g);
		drawGauges(g);
		// loadKartImages resets power and time for the new level, and at level 6 it switches to
		// the finish state 5.
		if(state.power >= state.targetPower){
			state.level++;
			state.loadKartImages();
		}
	}

	/**
	 * Draws finish screen onto the canvas screen.
	 */
	private void drawFinish(Graphics g) {
		try {
			state.finishImage = javax.microedition.lcdui.Image.createImage("/mediagames/finish.png");
			g.drawImage(state.finishImage, 0, 0, 20);
		} catch (IOException e) {
		}
		// The next paint shows the ending image, which in turn sets 555.
		state.state = 55;	
	}

	/**
	 * Draws ending screen on canvas screen.
	 */
	private void drawEnding(Graphics g) {
		try {
			state.finishImage = javax.microedition.lcdui.Image.createImage("/mediagames/finish_1.png");
			g.drawImage(state.finishImage, 0, 0, 20);
		} catch (IOException e) {
		}
		state.state = 555;	
	}
	
	/**
	 * Draws the gauges onto the canvas screen.
	 */
	private void drawGauges(Graphics g) {
		// Two 6×150 bars run from y=37 down to 187: the left one shows time left and the right one
		// shows power.
		g.setColor(246, 236, 236);
		g.fillRect(155, 37, 6, 150);
		g.fillRect(15, 37, 6, 150);

		g.setColor(251, 192, 58);

		// Each level's factor makes maxTime seconds fill 150 px: 50×3, 44×341/100, 38×398/100,
		// 32×469/100 and 26×577/100 all give about 150. At level 1 with timeLeft 40, the bar
		// starts at y=67 and is 120 px tall.
		if (state.level == 1) {
			g.fillRect(15, 37 + (state.maxTime - state.timeLeft) * 3, 6, 150 - (state.maxTime - state.timeLeft) * 3);
		}
		if (state.level == 2) {
			g.fillRect(15, 37 + (state.maxTime - state.timeLeft) * 341 / 100, 6, 150 - (state.maxTime - state.timeLeft) * 341 / 100);
		}

		if (state.level == 3) {
			g.fillRect(15, 37 + (state.maxTime - state.timeLeft) * 398 / 100, 6, 150 - (state.maxTime - state.timeLeft) * 398 / 100);
		}

		if (state.level == 4) {
			g.fillRect(15, 37 + (state.maxTime - state.timeLeft) * 469 / 100, 6, 150 - (state.maxTime - state.timeLeft) * 469 / 100);
		}

		if (state.level == 5) {
			g.fillRect(15, 37 + (state.maxTime - state.timeLeft) * 577 / 100, 6, 150 - (state.maxTime - state.timeLeft) * 577 / 100);
		}

		g.setColor(246, 96, 96);
		g.fillRect(155, 187, 6, 1);
		// The bar grows up from y=187 by power×100/106 px. At power 53 it is 50 px, and at
		// targetPower 160 it is the full 150 px.
		g.fillRect(155, 187 - (state.power * 100 / 106), 6, (state.power * 100 / 106));
	}

	/**
	 * Draws kart onto the canvas screen.
	 */
	private void drawKart(Graphics g) {
		// side chooses the kart image facing the last direction pressed.
		switch (state.side){
		case 1:
			g.drawImage(state.kartImage, 0, 0, 20);
			break;
		case 2:
			g.drawImage(state.kartSideImage, 0, 0, 20);
			break;
		}
		
		// Levels 1, 2 and 5 overlay the small button and levels 3 and 4 the big one, at the
		// position loadKartImages set.
		switch (state.level){
		case 1:
			g.drawImage(state.smallButtonImage, state.buttonX, state.buttonY, 20);
			break;
		case 2:
			g.drawImage(state.smallButtonImage, state.buttonX, state.buttonY, 20);
			break;
		case 3:
			g.drawImage(state.bigButtonImage, state.buttonX, state.buttonY, 20);
			break;
		case 4:
			g.drawImage(state.bigButtonImage, state.buttonX, state.buttonY, 20);
			break;
		case 5:
			g.drawImage(state.smallButtonImage, state.buttonX, state.buttonY, 20);
			break;
		}
	}
}
