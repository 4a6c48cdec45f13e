/*
 * Runs a bowling game as a MIDP MIDlet. A game thread ticks a numbered state machine about every
 * 30 ms, and each tick updates the shared static game data and then repaints the canvas
 * synchronously. The states carry play from the splash and image loading through the main menu,
 * ball placement, the power, aim and spin meters, the 3D flight view, the top-down pin view and
 * the scorecard, with pause, help, confirm and demo-end screens alongside. Key presses and soft
 * commands arrive on the UI thread and mostly set flags, the key action or the state numbers that
 * the next tick reads. The best game and best series persist in a record store, which is read at
 * construction and written when a best is beaten or reset.
 */
package com.lanredex.bowling.client.midp;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import unnamed.Ball;
import unnamed.BowlingPhysics;
import unnamed.FixedMath;
import unnamed.IntPoint;
import unnamed.MersenneRandom;
import unnamed.Messages;
import unnamed.Pin;
import unnamed.Point;
import unnamed.ProgressBar;
import unnamed.ShotTask;
import unnamed.SpriteList;
import unnamed.Sprite;
import unnamed.Vec3;

/**
 * Most game state sits in static fields, which the inner canvas reads and writes on the game
 * thread; instance fields hold the UI objects, flags and loaded images.
 */
public class Bowling extends MIDlet implements CommandListener {
	/**
	 * Draw list for the current view. Its count is set back to 0 or cut down whenever a view is
	 * rebuilt, and slot order matters, because placePins and placeAllPins lay sprites out in a
	 * fixed order that later code indexes directly.
	 */
	public static SpriteList sprites;
	/**
	 * State that currentState takes at the end of each tick; handlers write it to move on, so a
	 * transition takes effect on the next tick.
	 */
	public static int nextState; 
	/**
	 * State whose handler runs in updateScene and whose text paint draws.
	 */
	public static int currentState; 
	/**
	 * State to come back to from the pause menu or the demo notice, saved when those screens are
	 * entered.
	 */
	public static int returnState;
	/**
	 * Tick counter for timed screens: 40 ticks on the splash and 120 on the three-strike screen.
	 */
	public static int countdown; 
	/**
	 * Pin positions on the rack diagram in grid units: rows of 4, 3, 2 and 1 pins, each row
	 * shifted one unit right. placePins maps slot (x, y) to pixel (57 + 2x, 15 + 3y).
	 */
	public static Point[] pinSlots; 
	/**
	 * Holds 32 (x, y) pairs that the constructor fills in.
	 */
	public static short[][] arcTable; 
	public static Pin[] pins; 
	public static Ball ball; 
	public static MersenneRandom random;
	/**
	 * Read by placePins to set the power marker's height, 96 minus its pixel value.
	 */
	public static short swingOffset;
	/**
	 * Bouncing meter value that moveSwing advances; it places the spin marker, becomes the spin on
	 * OK in state 10, and animateIdle also reads it.
	 */
	public static short swingPhase;
	/**
	 * +1 while swingPhase rises and -1 while it falls.
	 */
	public static int swingDirection;
	/**
	 * When speedScaled is set, moveSwing multiplies each step by speedFactor / 50, so a factor of
	 * 50 leaves steps unchanged; states 8 to 10 clear the flag in their setup.
	 */
	public static boolean speedScaled; 
	public static int speedFactor;
	/**
	 * Best single game and best three-game series, stored as records 1 and 2.
	 */
	public static int bestSingle;
	public static int bestSeries;
	/**
	 * -1 for a single game, or 0 to 2 for the game being played in a series.
	 */
	public static int gameIndex;
	/**
	 * Pins knocked down per roll, in roll order across the whole game. The 21 slots cover the
	 * longest game: nine two-roll frames plus three rolls in the tenth.
	 */
	public static int[] rollScores = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	/**
	 * Number of rollScores entries in use.
	 */
	public static int rollCount;
	/**
	 * Pins still standing before the next roll of this frame; 0 means the next roll starts from a
	 * full rack.
	 */
	public static int leftoverPins;
	/**
	 * Rolls already taken in the current frame: 0 or 1, or up to 2 in the tenth.
	 */
	public static int rollInFrame;
	/**
	 * Frames finished, 0 to 10. State 13 sets it back to 0 after the tenth so that the final total
	 * can be shown.
	 */
	public static int frameNumber;
	/**
	 * Game score so far, copied from the total that showScore computes.
	 */
	public static int runningTotal;
	/**
	 * Total of each game in a series, written by showScore.
	 */
	public static int[] gameScores = { 0, 0, 0 };
	/**
	 * Crop rectangles (offsetX, offsetY, width, height) for the tpf and tpw pin images, indexed by
	 * the frame that placePin derives from a pin's heading. With 8 rows, that frame must be 0 to
	 * 7.
	 */
	public static int[][] spriteFrames;
	public static int[][] spriteFramesAlt;
	/**
	 * Loaded images in fixed slots: 0 to 7 are the ball images from the 7 px one to the 21 px one,
	 * 8 is the 3D pin, 19 is the rack-diagram pin, and the others are the meters, markers and
	 * top-down sprites. loadImages fills them.
	 */
	public static Sprite[] spriteTemplates;
	/**
	 * Frame width and height of the template in the same slot, used to centre a sprite on a
	 * projected point.
	 */
	public static IntPoint[] spriteSizes;
	public Sprite demoUnavailableSprite; 
	public Sprite extraBgSprite; 
	public Sprite mmbgSprite; 
	public Sprite mmbgDemoSprite; 
	public Sprite mmcrSprite; 
	public Sprite crStripSprite; 
	public Sprite threeDBgSprite; 
	public Sprite b21Sprite; 
	public Sprite b19Sprite; 
	public Sprite b17Sprite; 
	public Sprite b15Sprite; 
	public Sprite b13Sprite; 
	public Sprite b11Sprite; 
	public Sprite b09Sprite; 
	public Sprite b07Sprite; 
	public Sprite threeDPinSprite; 
	public Sprite amrkSprite; 
	public Sprite pmrkSprite; 
	public Sprite pmtrSprite; 
	public Sprite sfntSprite; 
	public Sprite smrkSprite; 
	public Sprite smtrSprite; 
	public Sprite tbSprite; 
	public Sprite tpSprite; 
	public Sprite tpfSprite; 
	public Sprite tpwSprite; 
	public Sprite scbgSprite; 
	public Sprite tbgSprite; 
	public Sprite turkSprite; 
	public Sprite srbgSprite; 
	public Sprite qpSprite; 
	public Sprite helpSprite; 
	private Thread gameThread; 
	private Display display; 
	private GameCanvas gameCanvas;
	private Timer timer; 
	private TimerTask timerTask; 
	/**
	 * Background image drawn first by each full repaint. savedSprite keeps the one in use when the
	 * pause menu opens, so that Continue can put it back.
	 */
	private Sprite activeSprite;
	private Sprite savedSprite;
	private ProgressBar progressMeter; 
	private Form infoForm; 
	/**
	 * Soft commands are added and removed as screens change. menuAdded and okAdded record whether
	 * MENU and OK are on the canvas, so that they are never added twice.
	 */
	private Command doneCommand = new Command("DONE", Command.OK, 1); 
	private Command menuCommand = new Command("MENU", Command.SCREEN, 1); 
	private Command okCommand = new Command("OK", Command.OK, 1); 
	private Command buyCommand = new Command("BUY", Command.SCREEN, 1); 
	private Command quitCommand = new Command("QUIT", Command.EXIT, 1); 
	/**
	 * Set by pauseApp, so that the next startApp resumes the existing canvas and state instead of
	 * starting over.
	 */
	private boolean gamePaused; 
	/**
	 * Requests a full repaint: paint then clears the screen and redraws the background, the text
	 * and all visible sprites, and clears the flag. Without it, paint only updates sprites.
	 */
	private boolean drawReady; 
	/**
	 * stopRequested ends the game loop; destroyRequested makes the loop also tear down and exit
	 * the MIDlet once it ends.
	 */
	private boolean stopRequested; 
	private boolean destroyRequested; 
	/**
	 * Tells the current state's handler to run its one-time setup on the next tick.
	 */
	private boolean stateChanged; 
	/**
	 * Set by FIRE or by the OK command; play states take it as a confirm and clear it.
	 */
	private boolean okPressed;
	/**
	 * Whether records 1 and 2 exist in the store, which decides between setRecord and addRecord.
	 */
	private boolean recordsExist;
	/**
	 * Highlighted entry on the current menu screen.
	 */
	private int cursor;
	private boolean menuAdded;
	private boolean okAdded;
	/**
	 * State that DONE on the help form returns to: the main menu (3) or the pause menu (17).
	 */
	private int startState;
	private boolean soundOn = true;
	private boolean vibrateOn = true;
	/**
	 * Canvas size, read once when the canvas is created.
	 */
	private int canvasWidth;
	private int canvasHeight;
	/**
	 * Set from the Demo application property; it limits the menu choices and ends play early.
	 */
	private boolean demoMode;
	
	/**
	 * Sets up everything that does not depend on images: the stored records, the sprite list and
	 * tables, the ball and the ten pins, and the help form. Messages.initTables runs before the
	 * form is built, because the form reads Messages strings.
	 */
	public Bowling() {
		gamePaused = false;
		startState = 0;
		loadRecords();
		sprites = new SpriteList(55);
		spriteTemplates = new Sprite[21];
		spriteSizes = new IntPoint[21];
		int i;
		ball = new Ball();
		pins = new Pin[10];
		for (i = 0; i < 10; i++) {
			pins[i] = new Pin();
		}
		pinSlots = new Point[10];
		pinSlots[0] = new Point((short) 0, (short) 0);
		pinSlots[1] = new Point((short) 2, (short) 0);
		pinSlots[2] = new Point((short) 4, (short) 0);
		pinSlots[3] = new Point((short) 6, (short) 0);
		pinSlots[4] = new Point((short) 1, (short) 1);
		pinSlots[5] = new Point((short) 3, (short) 1);
		pinSlots[6] = new Point((short) 5, (short) 1);
		pinSlots[7] = new Point((short) 2, (short) 2);
		pinSlots[8] = new Point((short) 4, (short) 2);
		pinSlots[9] = new Point((short) 3, (short) 3);
		// The 32 points lie on a circle of radius about 64 around (0, 0). They start at (0, -64)
		// and pass (64, 0), (0, 64) and (-64, 0) in order. BowlingPhysics.scaleArcTable is run on
		// the table after the other tables are set up.
		arcTable = new short[32][2];
		arcTable[0][0] = (short) 0;
		arcTable[0][1] = (short) -64;
		arcTable[1][0] = (short) 12;
		arcTable[1][1] = (short) -62;
		arcTable[2][0] = (short) 24;
		arcTable[2][1] = (short) -59;
		arcTable[3][0] = (short) 35;
		arcTable[3][1] = (short) -53;
		arcTable[4][0] = (short) 45;
		arcTable[4][1] = (short) -45;
		arcTable[5][0] = (short) 53;
		arcTable[5][1] = (short) -35;
		arcTable[6][0] = (short) 59;
		arcTable[6][1] = (short) -24;
		arcTable[7][0] = (short) 62;
		arcTable[7][1] = (short) -12;
		arcTable[8][0] = (short) 64;
		arcTable[8][1] = (short) 0;
		arcTable[9][0] = (short) 62;
		arcTable[9][1] = (short) 12;
		arcTable[10][0] = (short) 59;
		arcTable[10][1] = (short) 24;
		arcTable[11][0] = (short) 53;
		arcTable[11][1] = (short) 35;
		arcTable[12][0] = (short) 45;
		arcTable[12][1] = (short) 45;
		arcTable[13][0] = (short) 35;
		arcTable[13][1] = (short) 53;
		arcTable[14][0] = (short) 24;
		arcTable[14][1] = (short) 59;
		arcTable[15][0] = (short) 12;
		arcTable[15][1] = (short) 62;
		arcTable[16][0] = (short) 0;
		arcTable[16][1] = (short) 64;
		arcTable[17][0] = (short) -12;
		arcTable[17][1] = (short) 62;
		arcTable[18][0] = (short) -24;
		arcTable[18][1] = (short) 59;
		arcTable[19][0] = (short) -35;
		arcTable[19][1] = (short) 53;
		arcTable[20][0] = (short) -45;
		arcTable[20][1] = (short) 45;
		arcTable[21][0] = (short) -53;
		arcTable[21][1] = (short) 35;
		arcTable[22][0] = (short) -59;
		arcTable[22][1] = (short) 24;
		arcTable[23][0] = (short) -62;
		arcTable[23][1] = (short) 12;
		arcTable[24][0] = (short) -64;
		arcTable[24][1] = (short) 0;
		arcTable[25][0] = (short) -62;
		arcTable[25][1] = (short) -12;
		arcTable[26][0] = (short) -59;
		arcTable[26][1] = (short) -24;
		arcTable[27][0] = (short) -53;
		arcTable[27][1] = (short) -35;
		arcTable[28][0] = (short) -45;
		arcTable[28][1] = (short) -45;
		arcTable[29][0] = (short) -35;
		arcTable[29][1] = (short) -53;
		arcTable[30][0] = (short) -24;
		arcTable[30][1] = (short) -59;
		arcTable[31][0] = (short) -12;
		arcTable[31][1] = (short) -62;
		// Crop tables read by placePin; each row is offsetX, offsetY, width and height.
		spriteFrames = new int[8][4];
		spriteFramesAlt = new int[8][4];
		Messages.initTables();
		// Seeded from the clock, so the remark picked after a frame differs between runs.
		random = new MersenneRandom(System.currentTimeMillis());
		BowlingPhysics.scaleArcTable();
		// Help and about text, shown in state 4; its DONE command returns to startState.
		infoForm = new Form(Messages.helpTitle);
		infoForm.append(Messages.helpControls + Messages.helpPower +
		Messages.helpAim + Messages.helpSpin + Messages.aboutVersion +
		getAppProperty("MIDlet-Version") + Messages.aboutCredits);
		infoForm.addCommand(doneCommand);
		infoForm.setCommandListener(this);
	}

	/**
	 * Called at launch and after each resume. The first start creates and shows the canvas, enters
	 * state 0 and starts the game thread. A resume in states 8 to 10 restarts the ShotTask that
	 * pauseApp cancelled instead of setting stateChanged, because setup in states 8 and 10 would
	 * reset the meter values; other states rerun their setup. Either way a new game thread is
	 * started, since pauseApp joined the old one.
	 */
	public void startApp() throws MIDletStateChangeException {
		// The Demo property is read on every start, and demoMode keeps its value when the property
		// is absent.
		String demoProp = getAppProperty("Demo");
		if (demoProp != null) {
			demoMode = demoProp.equals("true");
		}

		stopRequested = false;
		destroyRequested = false;
		drawReady = true;
		if (!gamePaused) {
			gameCanvas = new GameCanvas();
			gameCanvas.setCommandListener(this);
			display = Display.getDisplay(this);
			display.setCurrent(gameCanvas);
			canvasWidth = gameCanvas.getWidth();
			canvasHeight = gameCanvas.getHeight();
			nextState = 0;
			currentState = 0;
			stateChanged = true;
			gameThread = new Thread(gameCanvas);
			gameThread.start();
		} else {
			if (currentState >= 8 && currentState <= 10) {
				scheduleTask(new ShotTask(), 30L, true);
			} else {
				stateChanged = true;
			}

			gameCanvas.repaint();
			gameThread = new Thread(gameCanvas);
			gameThread.start();
		}
	}

	/**
	 * Stops the game loop and the shot timer, then waits for the game thread to leave run before
	 * returning. gamePaused makes the next startApp resume rather than restart, and startApp
	 * clears stopRequested again.
	 */
	public void pauseApp() {
		stopRequested = true;
		gamePaused = true;
		drawReady = true;
		scheduleTask(null, 0L, false);
		if (gameThread != null) {
			try {
				gameThread.join();
			} catch (InterruptedException ignored) {
			}

			gameThread = null;
		}
	}

	/**
	 * Stops the timer and the loop and waits for the game thread to end. The loop itself calls
	 * this method after setting gameThread to null, so the join is skipped there; a thread that
	 * joins itself would wait forever.
	 */
	public void destroyApp(boolean unconditional) {
		stopRequested = true;
		scheduleTask(null, 0L, false);
		progressMeter = null;
		activeSprite = null;
		if (gameThread != null) {
			try {
				gameThread.join();
			} catch (InterruptedException ignored) {
			}

			gameThread = null;
		}

		display = null;
		gameCanvas = null;
	}

	public void commandAction(Command cmd, Displayable disp) {
		if (cmd == doneCommand) {
			// DONE on the help form. Both currentState and nextState are set because the loop
			// copies nextState into currentState at the end of each tick, so setting only
			// currentState would be undone.
			nextState = startState;
			currentState = startState;
			stateChanged = true;
			cursor = 0;
			drawReady = true;
			display.setCurrent(gameCanvas);
		} else if (cmd == okCommand) {
			// The soft OK acts like the fire key: it sets keyAction to FIRE and okPressed.
			setKeyAction(gameCanvas, Canvas.FIRE);
			okPressed = true;
		} else if (cmd == menuCommand) {
			// MENU opens the pause menu only from play states 6 to 16. The shot timer is stopped
			// and the state and background are saved for Continue.
			if (currentState >= 6 && currentState < 17) {
				scheduleTask(null, 0L, false);
				returnState = currentState;
				savedSprite = activeSprite;
				nextState = 17;
				currentState = 17;
				stateChanged = true;
			}
		} else if (cmd == buyCommand) {
			// BUY goes straight to exit state 101, which acts on every tick, so it needs no
			// stateChanged.
			currentState = 101;
			nextState = 101;
			gameCanvas.removeCommand(buyCommand);
			gameCanvas.removeCommand(quitCommand);
		} else if (cmd == quitCommand) {
			// QUIT goes to state 100, whose setup shows a closing image and arms a 5 s timer.
			currentState = 100;
			nextState = 100;
			stateChanged = true;
			gameCanvas.removeCommand(buyCommand);
			gameCanvas.removeCommand(quitCommand);
		}
	}

	/**
	 * Replaces any running timer: the old Timer is cancelled and a new one is created, because a
	 * cancelled Timer cannot schedule again. A null task only cancels. With repeat the task runs
	 * after 1 ms and then every delay ms; otherwise it runs once after delay ms.
	 */
	public void scheduleTask(TimerTask task, long delay, boolean repeat) {
		if (timer != null) {
			timer.cancel();
			timer = null;
			timerTask = null;
		}

		if (task != null) {
			timer = new Timer();
			timerTask = task;
			if (repeat) {
				timer.schedule(timerTask, 1L, delay);
			} else {
				timer.schedule(timerTask, delay);
			}
		}
	}

	// Records 1 and 2 hold the best game and the best series as big-endian ints.
	private void loadRecords() {
		RecordStore rs = null;

		try {
			// Opening without create fails when the store has never been written. Any exception
			// clears recordsExist; bests read before the failure keep their values and the others
			// stay 0.
			rs = RecordStore.openRecordStore("LANREDEXBowling", false);
			byte[] data = new byte[4];

			for (int i = 0; i < 2; ++i) {
				data = rs.getRecord(i + 1);
				// Example: bytes 0, 0, 1, 44 give 256 + 44 = 300. Masking with 255 stops negative
				// bytes from sign-extending.
				int score = (data[0] & 255) << 24 | (data[1] & 255) << 16 | (data[2] & 255) << 8 | (data[3] & 255) << 0;
				if (i == 0) {
					bestSingle = score;
				} else {
					bestSeries = score;
				}
			}

			recordsExist = true;
		} catch (Exception e) {
			recordsExist = false;
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Exception ignored) {
			}

		}

	}

	/**
	 * Writes both bests as 4-byte big-endian records, so 300 becomes bytes 0, 0, 1, 44. Exceptions
	 * are caught and dropped.
	 */
	private void saveRecords() {
		RecordStore rs = null;

		try {
			// Creates the store if it does not exist yet.
			rs = RecordStore.openRecordStore("LANREDEXBowling", true);
			byte[] data = new byte[4];

			for (int i = 0; i < 2; ++i) {
				int score;
				if (i == 0) {
					score = bestSingle;
				} else {
					score = bestSeries;
				}

				data[0] = (byte)(score >>> 24 & 255);
				data[1] = (byte)(score >>> 16 & 255);
				data[2] = (byte)(score >>> 8 & 255);
				data[3] = (byte)(score >>> 0 & 255);
				// setRecord needs records 1 and 2 to exist. On a new store, addRecord hands out ids 1
				// and 2 in this loop order, and from then on recordsExist says that they exist.
				if (recordsExist) {
					rs.setRecord(i + 1, data, 0, 4);
				} else {
					rs.addRecord(data, 0, 4);
				}
			}

			recordsExist = true;
		} catch (Exception e) {
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Exception ignored) {
			}

		}

	}
	
	/**
	 * Advances swingPhase by amount and bounces it between 0 and limit, reflecting any overshoot
	 * and flipping swingDirection at each end. With limit 100, rising from 96 by 8 gives 104,
	 * which reflects to 200 - 104 = 96 and now falls; falling from 3 by 8 gives -5, which reflects
	 * to 5 and now rises. With speedScaled set and speedFactor 100, an amount of 4 becomes 4 × 100
	 * / 50 = 8.
	 */
	public static void moveSwing(short amount, short lowerBound, short limit) {
		if (speedScaled)
			amount = (short) (amount * (short) speedFactor / 50);
		if (swingDirection == 1) {
			swingPhase += amount;
			if (swingPhase >= limit) {
				swingPhase = (short) (2 * limit - swingPhase);
				swingDirection = -1;
			}
		} else {
		swingPhase -= amount;
			if (swingPhase <= (short) 0) {
				swingPhase = (short) - swingPhase;
				swingDirection = 1;
			}
		}
	}

	/**
	 * Draws with the given anchor after moving y down by half the current font height; with a TOP
	 * anchor and a 12 px font, y 84 becomes 90.
	 */
	private static void drawCentered(Graphics g, String str, int x, int y, int anchor) {
		g.drawString(str, x, y + g.getFont().getHeight() / 2, anchor);
	}

	/**
	 * Canvas and game loop in one: run ticks updateScene, paint draws the current view, and
	 * keyPressed turns keys into keyAction or into immediate actions. Its fields keep text and the
	 * focused sprite between ticks.
	 */
	class GameCanvas extends Canvas implements Runnable {
		/**
		 * Remark and score shown on the scorecard screen, both set by showScore.
		 */
		private String titleText; 
		private String scoreText; 
		/**
		 * Last game action from keyPressed. Menu handlers clear it at the end of every tick, and
		 * play states clear it when they take OK.
		 */
		private int keyAction;
		/**
		 * Sprite that the current handler moves, such as the menu highlight.
		 */
		private Sprite focusSprite; 

		/**
		 * Waits until the canvas is shown, then ticks about every 30 ms plus the tick's own work
		 * until stopRequested is set. After the loop, if destruction was requested, it tears down
		 * and tells the system; after a plain pause the thread just ends.
		 */
		public void run() {
			while (!isShown() && !isStopRequested(Bowling.this)) {
				try {
					Thread.sleep(30L);
				} catch (InterruptedException e) {
				}
			}

			while (!isStopRequested(Bowling.this)) {
				updateScene();
				Thread.yield();

				try {
					Thread.sleep(30L);
				} catch (InterruptedException e) {
				}
			}

			if (isDestroyRequested(Bowling.this)) {
				// gameThread is cleared first so that destroyApp does not join this very thread.
				gameThread = setGameThread(Bowling.this, null);
				destroyApp(true);
				notifyDestroyed();
			}

		}

		/**
		 * One tick: runs the handler for currentState, then adopts nextState and repaints
		 * synchronously. Most handlers do their setup only when stateChanged is set, then poll
		 * keyAction or okPressed.
		 */
		private void updateScene() {
			switch (currentState) {
				case 0:
					if (isStateChanged(Bowling.this)) {
						setStateChanged(Bowling.this, false);
						setDrawReady(Bowling.this, true);
						// Splash lasts 40 ticks, about 1.2 s plus work time.
						countdown = 40;
						setActiveSprite(Bowling.this, null);
						setActiveSprite(Bowling.this, new Sprite("jdbg", 130, 114, true));
					}

					--countdown;
					if (countdown == 0) {
						nextState = 2;
						setStateChanged(Bowling.this, true);
					}
					break;
				// loadImages does the whole load in this one tick and sets nextState to 3.
				case 2:
					loadImages();
					break;
				// Main menu. Setup shows the normal or demo background and the highlight at the
				// remembered cursor; each tick reads keyAction and clears it at the end.
				case 3:
					if (isStateChanged(Bowling.this)) {
						setStateChanged(Bowling.this, false);
						setDrawReady(Bowling.this, true);
						setActiveSprite(Bowling.this, null);
						if (!isDemoMode(Bowling.this)) {
							setActiveSprite(Bowling.this, mmbgSprite);
						} else {
							setActiveSprite(Bowling.this, mmbgDemoSprite);
						}

						sprites.count = 0;
						sprites.add(tpfSprite, 26, 35 + cursor * 10, 2, true);
						focusSprite = sprites.get(0);
						// MENU belongs only to play, and OK is needed as the confirm key on menus.
						if (isMenuAdded(Bowling.this)) {
							getCanvas(Bowling.this).removeCommand(getMenuCommand(Bowling.this));
							setMenuAdded(Bowling.this, false);
						}

						if (!isOkAdded(Bowling.this)) {
							getCanvas(Bowling.this).addCommand(getOkCommand(Bowling.this));
							setOkAdded(Bowling.this, true);
						}
					}

					if (keyAction == Canvas.DOWN) {
						if (incrementCursor(Bowling.this) > 4) {
							setCursor(Bowling.this, 0);
						}

						// The menu cursor's five entries wrap between 0
						// and 4, 10 px apart, so entry 3 sits at y 65.
						focusSprite.y = 35 + getCursor(Bowling.this) * 10;
					} else if (keyAction == Canvas.UP) {
						if (decrementCursor(Bowling.this) < 0) {
							setCursor(Bowling.this, 4);
						}

						focusSprite.y = 35 + getCursor(Bowling.this) * 10;
					} else if (keyAction == Canvas.FIRE) {
						// OK is taken off before leaving, and the next menu adds it back.
						getCanvas(Bowling.this).removeCommand(getOkCommand(Bowling.this));
						setOkAdded(Bowling.this, false);
						switch (getCursor(Bowling.this)) {
							// Entry 0 starts a single game (gameIndex -1) by way of the help
							// screen, state 16.
							case 0:
								gameIndex = -1;
								nextState = 16;
								setStateChanged(Bowling.this, true);
								break;
							// Entry 1 starts a three-game series at gameIndex 0. In demo mode it
							// shows the demo notice instead, which then returns here.
							case 1:
								if (isDemoMode(Bowling.this)) {
									returnState = currentState;
									nextState = 20;
									setStateChanged(Bowling.this, true);
									setDrawReady(Bowling.this, true);
								} else {
									gameIndex = 0;
									nextState = 16;
									setStateChanged(Bowling.this, true);
								}
								break;
							// Entry 2 opens the help form, with DONE set to return here.
							case 2:
								returnState = currentState;
								setStartState(Bowling.this, returnState);
								setStateChanged(Bowling.this, true);
								nextState = 4;
								break;
							// Entry 3 asks whether to reset the records; in demo mode it shows the
							// notice instead.
							case 3:
								if (isDemoMode(Bowling.this)) {
									returnState = currentState;
									nextState = 20;
									setStateChanged(Bowling.this, true);
									setDrawReady(Bowling.this, true);
								} else {
									nextState = 5;
									setStateChanged(Bowling.this, true);
								}
								break;
							// Entry 4 ends the loop and the MIDlet.
							case 4:
								setStopRequested(Bowling.this, true);
								setDestroyRequested(Bowling.this, true);
						}
					}

					keyAction = 0;
					break;
				case 4:
					if (isStateChanged(Bowling.this)) {
						// Switches the display to the form once. The loop keeps ticking but skips
						// repaints in state 4 until DONE brings the canvas back.
						getDisplay(Bowling.this).setCurrent(getInfoForm(Bowling.this));
						setStateChanged(Bowling.this, false);
					}
					break;
				// Reset-records confirm with two entries. Cursor 0 puts the highlight at y 60 and
				// cursor 1 at y 70, and UP or DOWN toggles between them.
				case 5:
					if (isStateChanged(Bowling.this)) {
						setStateChanged(Bowling.this, false);
						setDrawReady(Bowling.this, true);
						setCursor(Bowling.this, 0);
						setActiveSprite(Bowling.this, extraBgSprite);
						sprites.count = 0;
						sprites.add(tpfSprite, 15, 40 + (2 + getCursor(Bowling.this)) * 10, 2, true);
						focusSprite = sprites.get(0);
						if (!isOkAdded(Bowling.this)) {
							getCanvas(Bowling.this).addCommand(getOkCommand(Bowling.this));
							setOkAdded(Bowling.this, true);
						}
					}

					if (keyAction == Canvas.DOWN || keyAction == Canvas.UP) {
						setCursor(Bowling.this, getCursor(Bowling.this) == 1 ? 0 : 1);
						focusSprite.y = 40 + (2 + getCursor(Bowling.this)) * 10;
					} else if (keyAction == Canvas.FIRE) {
						getCanvas(Bowling.this).removeCommand(getOkCommand(Bowling.this));
						setOkAdded(Bowling.this, false);
						switch (getCursor(Bowling.this)) {
							// Yes zeroes and saves both bests and then falls through into No,
							// which returns to the main menu.
							case 0:
								bestSingle = 0;
								bestSeries = 0;
								saveRecordsOf(Bowling.this);
							case 1:
								setCursor(Bowling.this, 0);
								nextState = 3;
								setStateChanged(Bowling.this, true);
								setDrawReady(Bowling.this, true);
						}
					}

					keyAction = 0;
					break;
				// Ball placement: LEFT and RIGHT are handled in keyPressed, and OK moves on to the
				// power meter.
				case 7:
					if (isStateChanged(Bowling.this)) {
						setStateChanged(Bowling.this, false);
						setDrawReady(Bowling.this, true);
						placePins();
						if (!isMenuAdded(Bowling.this)) {
							getCanvas(Bowling.this).addCommand(getMenuCommand(Bowling.this));
							setMenuAdded(Bowling.this, true);
						}
					}

					if (isOkPressed(Bowling.this)) {
						setOkPressed(Bowling.this, false);
						keyAction = 0;
						nextState = 8;
						setStateChanged(Bowling.this, true);
					}
					break;
				// Power meter. Setup resets the meter values, rebuilds the scene and runs ShotTask
				// every 30 ms; slots 21 and 22 are the power bar and its marker. FIRE in
				// keyPressed has already cancelled the task by the time this tick sees okPressed.
				case 8:
					if (isStateChanged(Bowling.this)) {
						setStateChanged(Bowling.this, false);
						setDrawReady(Bowling.this, true);
						speedScaled = false;
						swingPhase = 0;
						swingOffset = 0;
						swingDirection = 1;
						placePins();
						scheduleTask(new ShotTask(), 30L, true);
						focusSprite = sprites.get(21);
						focusSprite.visible = true;
						focusSprite = sprites.get(22);
						focusSprite.visible = true;
						if (!isMenuAdded(Bowling.this)) {
							getCanvas(Bowling.this).addCommand(getMenuCommand(Bowling.this));
							setMenuAdded(Bowling.this, true);
						}
					}

					if (isOkPressed(Bowling.this)) {
						setOkPressed(Bowling.this, false);
						keyAction = 0;
						nextState = 9;
						setStateChanged(Bowling.this, true);
					}
					break;
				// Aim: the aim marker in slot 23 joins the power sprites, and on OK the ball is
				// aimed with aimBallAtTarget. swingPhase is not reset here.
				case 9:
					if (isStateChanged(Bowling.this)) {
						setStateChanged(Bowling.this, false);
						setDrawReady(Bowling.this, true);
						speedScaled = false;
						placePins();
						scheduleTask(new ShotTask(), 30L, true);
						focusSprite = sprites.get(21);
						focusSprite.visible = true;
						focusSprite = sprites.get(22);
						focusSprite.visible = true;
						focusSprite = sprites.get(23);
						focusSprite.visible = true;
						if (!isMenuAdded(Bowling.this)) {
							getCanvas(Bowling.this).addCommand(getMenuCommand(Bowling.this));
							setMenuAdded(Bowling.this, true);
						}
					}

					if (isOkPressed(Bowling.this)) {
						setOkPressed(Bowling.this, false);
						keyAction = 0;
						BowlingPhysics.aimBallAtTarget();
						nextState = 10;
						setStateChanged(Bowling.this, true);
					}
					break;
				// Spin: slots 24 and 25 join the other meter sprites, and on OK the current
				// swingPhase becomes the spin.
				case 10:
					if (isStateChanged(Bowling.this)) {
						setStateChanged(Bowling.this, false);
						setDrawReady(Bowling.this, true);
						speedScaled = false;
						swingPhase = 0;
						swingDirection = 1;
						placePins();
						scheduleTask(new ShotTask(), 30L, true);
						focusSprite = sprites.get(21);
						focusSprite.visible = true;
						focusSprite = sprites.get(22);
						focusSprite.visible = true;
						focusSprite = sprites.get(23);
						focusSprite.visible = true;
						focusSprite = sprites.get(24);
						focusSprite.visible = true;
						focusSprite = sprites.get(25);
						focusSprite.visible = true;
						if (!isMenuAdded(Bowling.this)) {
							getCanvas(Bowling.this).addCommand(getMenuCommand(Bowling.this));
							setMenuAdded(Bowling.this, true);
						}
					}

					if (isOkPressed(Bowling.this)) {
						setOkPressed(Bowling.this, false);
						keyAction = 0;
						BowlingPhysics.setSpin(swingPhase);
						swingPhase = 0;
						nextState = 11;
						// Drops the meter sprites in slots 21 to 25. stateChanged stays clear, so
						// the first tick of state 11 takes its else branch and keeps only slots 0
						// to 10, while this tick's full repaint still includes the rack diagram in
						// slots 11 to 20.
						sprites.count = 21;
						setDrawReady(Bowling.this, true);
					}
					break;
				// 3D flight view. Each tick steps the physics once and redraws the ball in slot
				// 10, with an image sized by depth, until stepFrame returns 1; OK skips ahead by
				// stepping until it does. The stateChanged branch runs only after a resume or
				// Continue and rebuilds the scene.
				case 11:
					Vec3 pixelPos;
					if (isStateChanged(Bowling.this)) {
						setStateChanged(Bowling.this, false);
						setDrawReady(Bowling.this, true);
						placePins();
						sprites.count = 21;
						if (!isMenuAdded(Bowling.this)) {
							getCanvas(Bowling.this).addCommand(getMenuCommand(Bowling.this));
							setMenuAdded(Bowling.this, true);
						}
					} else {
						sprites.count = 11;
					}

					if (isOkPressed(Bowling.this)) {
						setOkPressed(Bowling.this, false);
						keyAction = 0;

						while (BowlingPhysics.stepFrame() != 1) {
						}

						startScoring();
					} else if (BowlingPhysics.stepFrame() == 1) {
						startScoring();
					} else {
						// The ball's animation frame cycles 0, 1, 2.
						ball.frame = (short) ((ball.frame + 1) % 3);
						pixelPos = BowlingPhysics.projectPoint(ball.position);
						// sizeForDepth must return 3 to 10 here, so that the index stays within
						// templates 0 to 7, the ball images from b07 to b21.
						int frameIndex = BowlingPhysics.sizeForDepth(pixelPos.z) - 3;
						// Centres the chosen image on the projected point; a 21 px frame moves it
						// 10 px left and 10 px up.
						pixelPos.x -= spriteSizes[0 + frameIndex].pointX / 2;
						pixelPos.y -= spriteSizes[0 + frameIndex].pointY / 2;
						sprites.resetAt(spriteTemplates[0 + frameIndex], pixelPos.x, pixelPos.y, ball.frame, 10, true);
					}
					break;
				// Top-down view. Each tick updates the ball and pin sprites in their slots until
				// stepFrame returns 2, which ends the roll; OK skips ahead. The setup branch
				// rebuilds the list only after a resume or Continue, because startScoring normally
				// builds it.
				case 12:
					if (isStateChanged(Bowling.this)) {
						setStateChanged(Bowling.this, false);
						setDrawReady(Bowling.this, true);
						sprites.count = 0;
						placeAllPins(false);
						if (!isMenuAdded(Bowling.this)) {
							getCanvas(Bowling.this).addCommand(getMenuCommand(Bowling.this));
							setMenuAdded(Bowling.this, true);
						}
					}

					if (isOkPressed(Bowling.this)) {
						setOkPressed(Bowling.this, false);
						keyAction = 0;

						while (BowlingPhysics.stepFrame() != 2) {
						}

						finishRoll();
					} else if (BowlingPhysics.stepFrame() == 2) {
						finishRoll();
					} else {
						ball.frame = (short) ((ball.frame + 1) % 3);
						placeAllPins(true);
					}
					break;
				// Scorecard after a frame. On OK after the tenth frame (frameNumber 10), it sets
				// frameNumber to 0 and redraws the card with the final-total remark. With
				// frameNumber 0 the game is over, leading to the main menu for a single game or to
				// the series screen. Otherwise the next roll starts, which also covers a
				// tenth-frame bonus roll while frameNumber is still 9.
				case 13:
					if (isStateChanged(Bowling.this)) {
						setStateChanged(Bowling.this, false);
						setDrawReady(Bowling.this, true);
						showScore(0);
						if (!isMenuAdded(Bowling.this)) {
							getCanvas(Bowling.this).addCommand(getMenuCommand(Bowling.this));
							setMenuAdded(Bowling.this, true);
						}
					}

					if (isOkPressed(Bowling.this)) {
						setOkPressed(Bowling.this, false);
						keyAction = 0;
						if (frameNumber > 9) {
							frameNumber = 0;
							nextFrame();
						} else if (frameNumber == 0) {
							if (gameIndex == -1) {
								nextState = 3;
								setStateChanged(Bowling.this, true);
								setDrawReady(Bowling.this, true);
							} else {
								nextState = 15;
								setOkPressed(Bowling.this, false);
								keyAction = 0;
								showFrameSprite(0);
							}
						} else {
							startRoll();
						}
					}
					break;
				case 14:
					if (!isMenuAdded(Bowling.this)) {
						getCanvas(Bowling.this).addCommand(getMenuCommand(Bowling.this));
						setMenuAdded(Bowling.this, true);
					}

					// countdown is decremented only while okPressed is false, because || stops at
					// the first true operand; after 120 ticks the screen moves on by itself.
					if (isOkPressed(Bowling.this) || --countdown == 0) {
						setOkPressed(Bowling.this, false);
						keyAction = 0;
						nextFrame();
					}
					break;
				// Series summary: OK starts the next game, or returns to the main menu after the
				// third.
				case 15:
					if (!isMenuAdded(Bowling.this)) {
						getCanvas(Bowling.this).addCommand(getMenuCommand(Bowling.this));
						setMenuAdded(Bowling.this, true);
					}

					if (isOkPressed(Bowling.this)) {
						setOkPressed(Bowling.this, false);
						keyAction = 0;
						++gameIndex;
						if (gameIndex < 3) {
							resetGame();
						} else {
							nextState = 3;
							setStateChanged(Bowling.this, true);
							setDrawReady(Bowling.this, true);
						}
					}
					break;
				// Help image shown before a game.
				case 16:
					if (isStateChanged(Bowling.this)) {
						setStateChanged(Bowling.this, false);
						setOkPressed(Bowling.this, false);
						setDrawReady(Bowling.this, true);
						setActiveSprite(Bowling.this, null);
						setActiveSprite(Bowling.this, helpSprite);
						sprites.count = 0;
						if (!isMenuAdded(Bowling.this)) {
							getCanvas(Bowling.this).addCommand(getMenuCommand(Bowling.this));
							setMenuAdded(Bowling.this, true);
						}
					}

					if (isOkPressed(Bowling.this)) {
						setOkPressed(Bowling.this, false);
						keyAction = 0;
						// The 6 written here is replaced by 7 when resetGame calls startRoll.
						nextState = 6;
						resetGame();
					}
					break;
				// Pause menu with four entries 10 px apart from y 40. Continue restores the saved
				// state and background and sets stateChanged so that the state rebuilds its scene;
				// New Game goes to the main menu; Help opens the form with DONE returning here;
				// Quit asks for confirmation.
				case 17:
					if (isStateChanged(Bowling.this)) {
						setStateChanged(Bowling.this, false);
						setDrawReady(Bowling.this, true);
						setCursor(Bowling.this, 0);
						setActiveSprite(Bowling.this, extraBgSprite);
						sprites.count = 0;
						sprites.add(tpfSprite, 15, 40 + getCursor(Bowling.this) * 10, 2, true);
						focusSprite = sprites.get(0);
						if (isMenuAdded(Bowling.this)) {
							getCanvas(Bowling.this).removeCommand(getMenuCommand(Bowling.this));
							setMenuAdded(Bowling.this, false);
						}

						if (!isOkAdded(Bowling.this)) {
							getCanvas(Bowling.this).addCommand(getOkCommand(Bowling.this));
							setOkAdded(Bowling.this, true);
						}
					}

					if (keyAction == Canvas.DOWN) {
						if (incrementCursor(Bowling.this) > 3) {
							setCursor(Bowling.this, 0);
						}

						focusSprite.y = 40 + getCursor(Bowling.this) * 10;
					} else if (keyAction == Canvas.UP) {
						if (decrementCursor(Bowling.this) < 0) {
							setCursor(Bowling.this, 3);
						}

						focusSprite.y = 40 + getCursor(Bowling.this) * 10;
					} else if (keyAction == Canvas.FIRE) {
						getCanvas(Bowling.this).removeCommand(getOkCommand(Bowling.this));
						setOkAdded(Bowling.this, false);
						switch (getCursor(Bowling.this)) {
							case 0:
								nextState = returnState;
								setActiveSprite(Bowling.this, getSavedSprite(Bowling.this));
								sprites.count = 0;
								setOkPressed(Bowling.this, false);
								setStateChanged(Bowling.this, true);
								break;
							case 1:
								setCursor(Bowling.this, 0);
								nextState = 3;
								setStateChanged(Bowling.this, true);
								setDrawReady(Bowling.this, true);
								break;
							case 2:
								setStartState(Bowling.this, 17);
								setStateChanged(Bowling.this, true);
								nextState = 4;
								break;
							case 3:
								nextState = 18;
								setStateChanged(Bowling.this, true);
						}
					}

					keyAction = 0;
					break;
				// Quit confirm, starting on entry 1, the lower one. Entry 0 leaves for the main
				// menu and entry 1 goes back to the pause menu.
				case 18:
					if (isStateChanged(Bowling.this)) {
						setStateChanged(Bowling.this, false);
						setDrawReady(Bowling.this, true);
						setCursor(Bowling.this, 1);
						setActiveSprite(Bowling.this, extraBgSprite);
						sprites.count = 0;
						sprites.add(tpfSprite, 15, 40 + (2 + getCursor(Bowling.this)) * 10, 2, true);
						focusSprite = sprites.get(0);
						if (!isOkAdded(Bowling.this)) {
							getCanvas(Bowling.this).addCommand(getOkCommand(Bowling.this));
							setOkAdded(Bowling.this, true);
						}
					}

					if (keyAction == Canvas.DOWN || keyAction == Canvas.UP) {
						setCursor(Bowling.this, getCursor(Bowling.this) == 1 ? 0 : 1);
						focusSprite.y = 40 + (2 + getCursor(Bowling.this)) * 10;
					} else if (keyAction == Canvas.FIRE) {
						getCanvas(Bowling.this).removeCommand(getOkCommand(Bowling.this));
						setOkAdded(Bowling.this, false);
						switch (getCursor(Bowling.this)) {
							case 0:
								nextState = 3;
								setStateChanged(Bowling.this, true);
								break;
							case 1:
								nextState = 17;
								setStateChanged(Bowling.this, true);
						}
					}

					keyAction = 0;
					break;
				// Demo notice; OK returns to the main menu.
				case 20:
					if (isStateChanged(Bowling.this)) {
						setStateChanged(Bowling.this, false);
						setOkPressed(Bowling.this, false);
						setDrawReady(Bowling.this, true);
						setActiveSprite(Bowling.this, null);
						setActiveSprite(Bowling.this, demoUnavailableSprite);
						sprites.count = 0;
					}

					if (isOkPressed(Bowling.this)) {
						setOkPressed(Bowling.this, false);
						keyAction = 0;
						nextState = 3;
						setStateChanged(Bowling.this, true);
						setDrawReady(Bowling.this, true);
					}
					break;
				// End of demo play: shows the closing image and swaps MENU for QUIT and BUY, which
				// commandAction handles. The state then waits here with no work per tick.
				case 99:
					if (isStateChanged(Bowling.this)) {
						setStateChanged(Bowling.this, false);
						setDrawReady(Bowling.this, true);
						sprites.count = 0;
						setOkPressed(Bowling.this, false);
						keyAction = 0;
						setActiveSprite(Bowling.this, new Sprite("demo", getCanvasWidth(Bowling.this), getCanvasHeight(Bowling.this), true));
						if (isMenuAdded(Bowling.this)) {
							getCanvas(Bowling.this).removeCommand(getMenuCommand(Bowling.this));
							setMenuAdded(Bowling.this, false);
						}

						getCanvas(Bowling.this).addCommand(getQuitCommand(Bowling.this));
						getCanvas(Bowling.this).addCommand(getBuyCommand(Bowling.this));
					}
					break;
				// Shows a closing image once. A one-shot timer then sets nextState to 101 after 5
				// s, and until then each tick keeps the state at 100.
				case 100:
					if (isStateChanged(Bowling.this)) {
						setStateChanged(Bowling.this, false);
						setDrawReady(Bowling.this, true);
						setActiveSprite(Bowling.this, new Sprite("jam", getCanvasWidth(Bowling.this), getCanvasHeight(Bowling.this), true));
						scheduleTask(new TimerTask() {

							public void run() {
								nextState = 101;
							}
						}, 5000L, false);
					}
					break;
				// Stops the loop with destroy set, so run tears down after this tick.
				case 101:
					setActiveSprite(Bowling.this, null);
					setStopRequested(Bowling.this, true);
					setDestroyRequested(Bowling.this, true);
					break;
				default:
					break;
			}

			// The state change and repaint come after the handler, so a handler sees its new state
			// only on the next tick. State 4 is not repainted because the help form is on screen.
			currentState = nextState;
			if (currentState != 4) {
				repaintNow();
			}
		}

		/**
		 * With drawReady set, it does a full repaint: a white clear, the background sprite, the
		 * state's text and the visible sprites, and then it clears drawReady. Otherwise it only
		 * passes the sprite list and background to sprites.paint.
		 */
		public void paint(Graphics g) {
			if (isDrawReady(Bowling.this)) {
				setDrawReady(Bowling.this, false);
				// The white clear is clipped to 130 x 114, then the clip is widened to the whole
				// canvas.
				g.setClip(0, 0, 130, 114);
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, 130, 114);
				g.setClip(0, 0, getCanvasWidth(Bowling.this), getCanvasHeight(Bowling.this));
				if (getActiveSprite(Bowling.this) != null) {
					getActiveSprite(Bowling.this).drawFrame(g);
				}
				switch (currentState) {
					case 2:
						g.setColor(0, 0, 0);
						g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
						drawText(g, Messages.loading, getCanvasWidth(Bowling.this) / 2, 84, Graphics.HCENTER | Graphics.TOP);
						break;
					case 3:
						g.setColor(0, 0, 0);
						g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
						if (!isDemoMode(Bowling.this)) {
							drawText(g, String.valueOf(bestSingle), getCanvasWidth(Bowling.this) / 2 + 35, 15, Graphics.HCENTER | Graphics.TOP);
							drawText(g, String.valueOf(bestSeries), getCanvasWidth(Bowling.this) / 2 + 35, 28, Graphics.HCENTER | Graphics.TOP);
						}
						break;
					case 5:
						g.setColor(0, 0, 0);
						g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
						drawText(g, Messages.resetConfirmLine1, getCanvasWidth(Bowling.this) / 2, 12, Graphics.HCENTER | Graphics.TOP);
						drawText(g, Messages.resetConfirmLine2, getCanvasWidth(Bowling.this) / 2, 23, Graphics.HCENTER | Graphics.TOP);
						drawText(g, Messages.resetConfirmLine3, getCanvasWidth(Bowling.this) / 2, 34, Graphics.HCENTER | Graphics.TOP);
						drawText(g, Messages.yesLabel, 55, 64, Graphics.TOP | Graphics.LEFT);
						drawText(g, Messages.noLabel, 55, 74, Graphics.TOP | Graphics.LEFT);
						break;
					case 13:
						g.setColor(255, 255, 255);
						// The scorecard and series screens also whiten everything from y 114 down.
						g.fillRect(0, 114, getCanvasWidth(Bowling.this), getCanvasHeight(Bowling.this));
						g.setColor(0, 0, 0);
						if (titleText != null) {
							g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
							drawText(g, titleText, 64, 86, Graphics.HCENTER | Graphics.TOP);
						}

						if (scoreText != null) {
							// Bold marks the final total, shown once frameNumber is back at 0.
							if (frameNumber == 0) {
								g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
							} else {
								g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE));
							}

							drawText(g, scoreText, 99, 54, Graphics.HCENTER | Graphics.TOP);
						}
						break;
					case 15:
						g.setColor(255, 255, 255);
						g.fillRect(0, 114, getCanvasWidth(Bowling.this), getCanvasHeight(Bowling.this));
						g.setColor(0, 0, 0);
						g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
						drawText(g, Messages.seriesTitle, getCanvasWidth(Bowling.this) / 2, 4, Graphics.HCENTER | Graphics.TOP);
						drawFrameLabel(g, 0);
						drawFrameLabel(g, 1);
						drawFrameLabel(g, 2);
						drawText(g, Messages.totalLabel, 25, 90, Graphics.TOP | Graphics.LEFT);
						// A local sum of the games played so far; it hides the static
						// runningTotal.
						int runningTotal = 0;

						for (int i = 0; i <= gameIndex; ++i) {
							runningTotal += gameScores[i];
						}

						drawText(g, String.valueOf(runningTotal), getCanvasWidth(Bowling.this) - 12, 90, Graphics.TOP | Graphics.RIGHT);
						break;
					case 17:
						g.setColor(0, 0, 0);
						g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL));
						drawText(g, Messages.pausedLabel, getCanvasWidth(Bowling.this) / 2, 17, Graphics.HCENTER | Graphics.TOP);
						g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
						drawText(g, Messages.continueLabel, 45, 44, Graphics.TOP | Graphics.LEFT);
						drawText(g, Messages.newGameLabel, 45, 54, Graphics.TOP | Graphics.LEFT);
						drawText(g, Messages.helpLabel, 45, 64, Graphics.TOP | Graphics.LEFT);
						drawText(g, Messages.quitLabel, 45, 74, Graphics.TOP | Graphics.LEFT);
						break;
					case 18:
						g.setColor(0, 0, 0);
						g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
						drawText(g, Messages.quitConfirmLine1, getCanvasWidth(Bowling.this) / 2, 12, Graphics.HCENTER | Graphics.TOP);
						drawText(g, Messages.quitConfirmLine2, getCanvasWidth(Bowling.this) / 2, 23, Graphics.HCENTER | Graphics.TOP);
						drawText(g, Messages.quitConfirmLine3, getCanvasWidth(Bowling.this) / 2, 34, Graphics.HCENTER | Graphics.TOP);
						drawText(g, Messages.yesLabel, 55, 64, Graphics.TOP | Graphics.LEFT);
						drawText(g, Messages.noLabel, 55, 74, Graphics.TOP | Graphics.LEFT);
						break;
					default:
						break;
				}

				if (sprites.count > 0) {
					sprites.paintVisible(g);
				}
			} else if (sprites.count > 0) {
				sprites.paint(g, getActiveSprite(Bowling.this));
			}

			// The progress bar is drawn over every frame while loading sets it.
			if (getProgressMeter(Bowling.this) != null) {
				getProgressMeter(Bowling.this).draw(g);
			}

		}

		/**
		 * Maps a key to keyAction in two passes: first the device's game action, then a few raw
		 * key codes that override it, so keypad 4, 5 and 6 act as LEFT, FIRE and RIGHT. The third
		 * switch acts at once on this thread: LEFT and RIGHT move the ball in state 7, and FIRE
		 * sets okPressed and, in states 8 to 10, stops the shot timer before the next tick.
		 */
		public void keyPressed(int keyCode) {
			switch (getGameAction(keyCode)) {
				case Canvas.UP:
					keyAction = Canvas.UP;
					break;
				case Canvas.LEFT:
					keyAction = Canvas.LEFT;
					break;
				case Canvas.RIGHT:
					keyAction = Canvas.RIGHT;
					break;
				case Canvas.DOWN:
					keyAction = Canvas.DOWN;
					break;
				case Canvas.FIRE:
					keyAction = Canvas.FIRE;
					break;
				default:
					break;
			}

			switch (keyCode) {
				case -23:
					keyAction = Canvas.FIRE;
					break;
				case Canvas.KEY_NUM4:
					keyAction = Canvas.LEFT;
					break;
				case Canvas.KEY_NUM5:
					keyAction = Canvas.FIRE;
					break;
				case Canvas.KEY_NUM6:
					keyAction = Canvas.RIGHT;
			}

			switch (keyAction) {
				case Canvas.LEFT:
					if (currentState == 7) {
						// Only the x of the ball sprite in slot 10 follows. Subtracting half of
						// slot 7's frame width matches how placePins centres the ball.
						BowlingPhysics.adjustCursorX(ball, -1);
						Vec3 pos = BowlingPhysics.projectPoint(ball.position);
						pos.x -= spriteSizes[7].pointX / 2;
						sprites.get(10).x = pos.x;
					}
					break;
				case Canvas.RIGHT:
					if (currentState == 7) {
						BowlingPhysics.adjustCursorX(ball, 1);
						Vec3 pos = BowlingPhysics.projectPoint(ball.position);
						pos.x -= spriteSizes[7].pointX / 2;
						sprites.get(10).x = pos.x;
					}
					break;
				case Canvas.FIRE:
					setOkPressed(Bowling.this, true);
					if (currentState == 8 || currentState == 9 || currentState == 10) {
						scheduleTask(null, 0L, false);
					}
			}

		}

		/**
		 * serviceRepaints blocks until paint has run, so the tick's changes are on screen before
		 * the loop sleeps.
		 */
		public void repaintNow() {
			repaint();
			serviceRepaints();
		}

		/**
		 * Loads every image in one blocking pass behind a progress bar: after each image the bar
		 * gains 2 and the screen repaints, 32 steps in all, then fill is called and the bar is
		 * removed. The ball images go into template slots 7 down to 0 as their size falls from 21
		 * to 7, and each template's frame size is stored beside it for centring.
		 */
		private void loadImages() {
			setActiveSprite(Bowling.this, null);
			setActiveSprite(Bowling.this, new Sprite("logo", getCanvasWidth(Bowling.this), getCanvasHeight(Bowling.this), true));
			setProgressMeter(Bowling.this, new ProgressBar(15, 74, 100, 8, 0));
			// This full repaint shows the logo with the bar before the first image loads.
			setDrawReady(Bowling.this, true);
			repaintNow();
			demoUnavailableSprite = new Sprite("demo-unavailable", getCanvasWidth(Bowling.this), getCanvasHeight(Bowling.this), false);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			mmbgSprite = new Sprite("mmbg", getCanvasWidth(Bowling.this), getCanvasHeight(Bowling.this), false);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			mmbgDemoSprite = new Sprite("mmbg-demo", getCanvasWidth(Bowling.this), getCanvasHeight(Bowling.this), false);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			extraBgSprite = new Sprite("extra-bg", getCanvasWidth(Bowling.this), getCanvasHeight(Bowling.this), false);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			mmcrSprite = new Sprite("mmcr", 9, 9, false);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			crStripSprite = new Sprite("cr-strip", 9, 56, false);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			threeDBgSprite = new Sprite("3dbg", getCanvasWidth(Bowling.this), getCanvasHeight(Bowling.this), false);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			tbgSprite = new Sprite("tbg", getCanvasWidth(Bowling.this), getCanvasHeight(Bowling.this), false);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			scbgSprite = new Sprite("scbg", getCanvasWidth(Bowling.this), getCanvasHeight(Bowling.this), false);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			srbgSprite = new Sprite("srbg", getCanvasWidth(Bowling.this), getCanvasHeight(Bowling.this), false);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			turkSprite = new Sprite("turk", getCanvasWidth(Bowling.this), getCanvasHeight(Bowling.this), false);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			b21Sprite = new Sprite("b21", 21, 21, false);
			spriteTemplates[7] = b21Sprite;
			spriteSizes[7] = new IntPoint(b21Sprite.frameWidth, b21Sprite.frameHeight);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			b19Sprite = new Sprite("b19", 19, 19, false);
			spriteTemplates[6] = b19Sprite;
			spriteSizes[6] = new IntPoint(b19Sprite.frameWidth, b19Sprite.frameHeight);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			b17Sprite = new Sprite("b17", 17, 17, false);
			spriteTemplates[5] = b17Sprite;
			spriteSizes[5] = new IntPoint(b17Sprite.frameWidth, b17Sprite.frameHeight);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			b15Sprite = new Sprite("b15", 15, 15, false);
			spriteTemplates[4] = b15Sprite;
			spriteSizes[4] = new IntPoint(b15Sprite.frameWidth, b15Sprite.frameHeight);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			b13Sprite = new Sprite("b13", 13, 13, false);
			spriteTemplates[3] = b13Sprite;
			spriteSizes[3] = new IntPoint(b13Sprite.frameWidth, b13Sprite.frameHeight);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			b11Sprite = new Sprite("b11", 11, 11, false);
			spriteTemplates[2] = b11Sprite;
			spriteSizes[2] = new IntPoint(b11Sprite.frameWidth, b11Sprite.frameHeight);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			b09Sprite = new Sprite("b09", 9, 9, false);
			spriteTemplates[1] = b09Sprite;
			spriteSizes[1] = new IntPoint(b09Sprite.frameWidth, b09Sprite.frameHeight);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			b07Sprite = new Sprite("b07", 7, 7, false);
			spriteTemplates[0] = b07Sprite;
			spriteSizes[0] = new IntPoint(b07Sprite.frameWidth, b07Sprite.frameHeight);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			threeDPinSprite = new Sprite("3dpin", 5, 10, false);
			spriteTemplates[8] = threeDPinSprite;
			spriteSizes[8] = new IntPoint(threeDPinSprite.frameWidth, threeDPinSprite.frameHeight);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			amrkSprite = new Sprite("amrk", 11, 7, false);
			spriteTemplates[9] = amrkSprite;
			spriteSizes[9] = new IntPoint(amrkSprite.frameWidth, amrkSprite.frameHeight);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			pmrkSprite = new Sprite("pmrk", 13, 7, false);
			spriteTemplates[10] = pmrkSprite;
			spriteSizes[10] = new IntPoint(pmrkSprite.frameWidth, pmrkSprite.frameHeight);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			pmtrSprite = new Sprite("pmtr", 10, 83, false);
			spriteTemplates[11] = pmtrSprite;
			spriteSizes[11] = new IntPoint(pmtrSprite.frameWidth, pmtrSprite.frameHeight);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			sfntSprite = new Sprite("sfnt", 11, 11, false);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			smrkSprite = new Sprite("smrk", 7, 13, false);
			spriteTemplates[13] = smrkSprite;
			spriteSizes[13] = new IntPoint(smrkSprite.frameWidth, smrkSprite.frameHeight);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			smtrSprite = new Sprite("smtr", 83, 11, false);
			spriteTemplates[14] = smtrSprite;
			spriteSizes[14] = new IntPoint(smtrSprite.frameWidth, smtrSprite.frameHeight);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			tbSprite = new Sprite("tb", 13, 13, false);
			spriteTemplates[15] = tbSprite;
			spriteSizes[15] = new IntPoint(tbSprite.frameWidth, tbSprite.frameHeight);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			tpSprite = new Sprite("tp", 11, 11, false);
			spriteTemplates[16] = tpSprite;
			spriteSizes[16] = new IntPoint(tpSprite.frameWidth, tpSprite.frameHeight);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			tpfSprite = new Sprite("tpf", 27, 27, false);
			spriteTemplates[17] = tpfSprite;
			spriteSizes[17] = new IntPoint(tpfSprite.frameWidth, tpfSprite.frameHeight);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			tpwSprite = new Sprite("tpw", 15, 15, false);
			spriteTemplates[18] = tpwSprite;
			spriteSizes[18] = new IntPoint(tpwSprite.frameWidth, tpwSprite.frameHeight);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			qpSprite = new Sprite("qp", 2, 2, false);
			spriteTemplates[19] = qpSprite;
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			helpSprite = new Sprite("help", getCanvasWidth(Bowling.this), getCanvasHeight(Bowling.this), false);
			getProgressMeter(Bowling.this).addProgress(2);
			repaintNow();
			getProgressMeter(Bowling.this).fill();
			repaintNow();
			setProgressMeter(Bowling.this, null);
			// Continues to the main menu with a full repaint.
			nextState = 3;
			setStateChanged(Bowling.this, true);
			setDrawReady(Bowling.this, true);
		}

		/**
		 * Clears the per-game counters and starts the first roll. rollScores keeps its old
		 * contents, but only the first rollCount entries are read.
		 */
		private void resetGame() {
			runningTotal = 0;
			rollCount = 0;
			leftoverPins = 0;
			frameNumber = 0;
			rollInFrame = 0;
			startRoll();
		}

		/**
		 * Sets up the next roll. resetPins gets true only when leftoverPins is 0, that is, for a
		 * new frame or for a tenth-frame roll after every pin fell. Then the ball is reset and the
		 * 3D scene is built in state 7 with OK and the key cleared.
		 */
		private void startRoll() {
			setActiveSprite(Bowling.this, null);
			if (leftoverPins != 0) {
				BowlingPhysics.resetPins(false);
			} else {
				BowlingPhysics.resetPins(true);
			}

			BowlingPhysics.resetBall();
			ball.frame = (short)0;
			nextState = 7;
			setOkPressed(Bowling.this, false);
			keyAction = 0;
			placePins();
			setDrawReady(Bowling.this, true);
		}

		/**
		 * Rebuilds the 3D scene on the lane background in fixed slots: 0 to 9 are the pins, 10 the
		 * ball, 11 to 20 the rack diagram, 21 the power bar, 22 its marker, 23 the aim marker, 24
		 * the spin bar and 25 its marker. Pins and diagram entries are visible only for pins in
		 * state 0. The five meter sprites start hidden until states 8 to 10 show them, and sprites
		 * centred on a projected point move left and up by half their frame size.
		 */
		public void placePins() {
			Sprite pin = null;
			setActiveSprite(Bowling.this, null);
			setActiveSprite(Bowling.this, threeDBgSprite);
			sprites.count = 0;

			int i;
			boolean visible;
			Vec3 v3;
			for (i = 0; i < 10; ++i) {
				visible = false;
				v3 = BowlingPhysics.projectPoint(pins[i].position);
				v3.x -= spriteSizes[8].pointX / 2;
				v3.y -= spriteSizes[8].pointY / 2;
				if (pins[i].state == 0) {
					visible = true;
				}

				// Drawn 4 px above the centred position.
				sprites.add(spriteTemplates[8], v3.x, v3.y - 4, 0, visible);
				pin = sprites.get(sprites.count - 1);
				pin.disabled = true;
				// needsRedraw and pending are set on the pin and diagram sprites in states up to
				// 10, on the ball only in states 8 to 10, and on each meter sprite except in the
				// state that moves it.
				if (currentState <= 10) {
					pin.needsRedraw = true;
					pin.pending = true;
				}
			}

			v3 = BowlingPhysics.projectPoint(ball.position);
			v3.x -= spriteSizes[7].pointX / 2;
			v3.y -= spriteSizes[7].pointY / 2;
			sprites.add(spriteTemplates[7], v3.x, v3.y + 10, 0, true);
			if (currentState >= 8 && currentState <= 10) {
				pin = sprites.get(sprites.count - 1);
				pin.needsRedraw = true;
				pin.pending = true;
			}

			for (i = 0; i < 10; ++i) {
				visible = false;
				if (pins[i].state == 0) {
					visible = true;
				}

				// For example, slot 9 at grid (3, 3) lands at (63, 24).
				sprites.add(spriteTemplates[19], 57 + pinSlots[i].x * 2, 15 + pinSlots[i].y * 3, 0, visible);
				pin = sprites.get(sprites.count - 1);
				pin.disabled = true;
				if (currentState <= 10) {
					pin.needsRedraw = true;
					pin.pending = true;
				}
			}

			sprites.add(spriteTemplates[11], 112, 19, 0, false);
			pin = sprites.get(sprites.count - 1);
			pin.disabled = true;
			if (currentState != 8) {
				pin.needsRedraw = true;
				pin.pending = true;
			}

			// The power marker rises from y 96 as swingOffset grows.
			sprites.add(spriteTemplates[10], 111, 96 - FixedMath.toPixels(swingOffset), 0, false);
			pin = sprites.get(sprites.count - 1);
			if (currentState != 8) {
				pin.needsRedraw = true;
				pin.pending = true;
			}

			v3 = BowlingPhysics.getAimScreen();
			sprites.add(spriteTemplates[9], v3.x - spriteSizes[9].pointX / 2, v3.y, 0, false);
			pin = sprites.get(sprites.count - 1);
			if (currentState != 9) {
				pin.needsRedraw = true;
				pin.pending = true;
			}

			sprites.add(spriteTemplates[14], 24, 16, 0, false);
			pin = sprites.get(sprites.count - 1);
			pin.disabled = true;
			if (currentState != 10) {
				pin.needsRedraw = true;
				pin.pending = true;
			}

			// The spin marker moves right from x 23 as swingPhase grows.
			sprites.add(spriteTemplates[13], 23 + FixedMath.toPixels(swingPhase), 15, 0, false);
			pin = sprites.get(sprites.count - 1);
			if (currentState != 10) {
				pin.needsRedraw = true;
				pin.pending = true;
			}

		}

		/**
		 * Leaves the flight view for the top-down view: a new background, the list rebuilt with
		 * the ball and then the pins, a full repaint, and state 12.
		 */
		public void startScoring() {
			setOkPressed(Bowling.this, false);
			keyAction = 0;
			nextState = 12;
			setActiveSprite(Bowling.this, null);
			setActiveSprite(Bowling.this, tbgSprite);
			sprites.count = 0;
			placeAllPins(false);
			setDrawReady(Bowling.this, true);
		}

		/**
		 * With reuseExisting false it appends the ball and then the ten pins, so on a cleared list
		 * the ball takes slot 0, which placeBall later updates directly. With true it updates
		 * those slots in place.
		 */
		public void placeAllPins(boolean reuseExisting) {
			placeBall(ball, reuseExisting);

			for (int i = 0; i < 10; ++i) {
				placePin(pins[i], reuseExisting);
			}

		}

		/**
		 * Places one pin's top-down sprite according to its pose. Pose 0 uses tp centred on the
		 * pin, pose 1 uses tpw shifted 7 px left and up, and pose 2 uses tpf centred; poses 1 and
		 * 2 take an image frame from the pin's heading and the crop rectangle from that frame's
		 * table row. Returns the pin's pose.
		 */
		public int placePin(Pin pin, boolean reuseExisting) {
			Sprite existing = null;
			// Pins in state 5 or more are hidden once, and spriteIndex -1 records that this was
			// done.
			if (pin.state < 5) {
				Point pos = BowlingPhysics.toScreenPosition(pin.position.x, pin.position.y);
				int frame;
				switch (pin.pose) {
					case 0:
						pos.x -= spriteSizes[16].pointX / 2;
						pos.y -= spriteSizes[16].pointY / 2;
						if (reuseExisting) {
							sprites.resetAt(tpSprite, pos.x, pos.y, 0, pin.spriteIndex, true);
						} else {
							// spriteIndex records the list slot, so that later frames update the
							// same sprite in place.
							pin.spriteIndex = sprites.count;
							sprites.add(tpSprite, pos.x, pos.y, 0, true);
						}
						break;
					case 1:
						frame = FixedMath.toPixels(pin.heading);
						pos.x -= 7;
						pos.y -= 7;
						if (reuseExisting) {
							sprites.resetAt(tpwSprite, pos.x, pos.y, frame, pin.spriteIndex, true);
						} else {
							pin.spriteIndex = sprites.count;
							sprites.add(tpwSprite, pos.x, pos.y, frame, true);
						}

						// existing is the pin's own slot, whether it was just added or reset.
						existing = sprites.get(pin.spriteIndex);
						existing.offsetX = spriteFramesAlt[frame][0];
						existing.offsetY = spriteFramesAlt[frame][1];
						existing.drawWidth = spriteFramesAlt[frame][2];
						existing.drawHeight = spriteFramesAlt[frame][3];
						break;
					case 2:
						frame = FixedMath.toPixels(pin.heading);
						pos.x -= spriteSizes[17].pointX / 2;
						pos.y -= spriteSizes[17].pointY / 2;
						if (reuseExisting) {
							sprites.resetAt(tpfSprite, pos.x, pos.y, frame, pin.spriteIndex, true);
						} else {
							pin.spriteIndex = sprites.count;
							sprites.add(tpfSprite, pos.x, pos.y, frame, true);
						}

						existing = sprites.get(pin.spriteIndex);
						existing.offsetX = spriteFrames[frame][0];
						existing.offsetY = spriteFrames[frame][1];
						existing.drawWidth = spriteFrames[frame][2];
						existing.drawHeight = spriteFrames[frame][3];
				}
			} else if (pin.spriteIndex != -1) {
				sprites.get(pin.spriteIndex).visible = false;
				pin.spriteIndex = -1;
			}

			return pin.pose;
		}

		/**
		 * Centres the top-down ball image on the ball's screen position. In reuse mode only slot
		 * 0's position changes, so its frame stays as add set it.
		 */
		public void placeBall(Ball ball, boolean reuseExisting) {
			Point pos = BowlingPhysics.toScreenPosition(ball.position.x, ball.position.y);
			pos.x -= spriteSizes[15].pointX / 2;
			pos.y -= spriteSizes[15].pointY / 2;
			if (reuseExisting) {
				Sprite existing = sprites.get(0);
				existing.x = pos.x;
				existing.y = pos.y;
			} else {
				sprites.add(tbSprite, pos.x, pos.y, Bowling.ball.frame, true);
			}

		}

		/**
		 * Scores the roll that just ended and chooses what comes next. Example: a first roll
		 * leaving 3 scores 10 - 3 = 7 and keeps the frame open with leftoverPins 3; a second roll
		 * leaving 1 then scores 3 - 1 = 2 and closes the frame.
		 */
		public void finishRoll() {
			int remaining = 0;

			int frameScore;
			int moreRolls;
			for (int i = 0; i < 10; ++i) {
				// A pin in state 0 or 1 still counts as standing here. Only these are subtracted
				// from the pins that were up before the roll.
				if (pins[i].state == 0 || pins[i].state == 1) {
					++remaining;
				}
			}

			if (leftoverPins != 0) {
				frameScore = leftoverPins - remaining;
			} else {
				frameScore = 10 - remaining;
			}

			rollScores[rollCount] = frameScore;
			++rollCount;
			// In the tenth frame (frameNumber 9), another roll is allowed while fewer than two
			// extra rolls have been taken and the last two rolls add up to 10 or more, for example
			// when the last roll was a strike.
			if (frameNumber == 9 && rollInFrame < 2 && rollScores[rollCount - 1] + rollScores[rollCount - 2] >= 10) {
				moreRolls = 1;
			} else if (remaining > 0 && rollInFrame < 1) {
				moreRolls = 1;
			} else {
				moreRolls = 0;
			}

			// After a tenth-frame strike remaining is 0, so leftoverPins becomes 0 and the next
			// roll gets a full rack.
			if (moreRolls != 0) {
				++rollInFrame;
				leftoverPins = remaining;
			} else {
				++frameNumber;
				rollInFrame = 0;
				leftoverPins = 0;
			}

			// Three strikes in a row
			if (rollCount >= 3 && rollScores[rollCount - 3] == 10 && rollScores[rollCount - 2] == 10 && rollScores[rollCount - 1] == 10) {
				// swingPhase is set to 0 for animateIdle, which then shows the three-strike image
				// for state 14.
				swingPhase = 0;
				nextState = 14;
				countdown = 120;
				setOkPressed(Bowling.this, false);
				keyAction = 0;
				animateIdle(0);
			} else if (leftoverPins != 0) {
				startRoll();
			} else {
				nextFrame();
			}

			// Demo play ends after the first frame and the first roll of the second, or at once if
			// the second frame is already over; this replaces the state chosen above.
			if (isDemoMode(Bowling.this) && (frameNumber > 1 || frameNumber == 1 && rollInFrame == 1)) {
				nextState = 99;
				setStateChanged(Bowling.this, true);
				setDrawReady(Bowling.this, true);
			}

		}

		/**
		 * Goes to the scorecard, state 13, and builds it.
		 */
		public void nextFrame() {
			nextState = 13;
			setDrawReady(Bowling.this, true);
			setOkPressed(Bowling.this, false);
			keyAction = 0;
			showScore(0);
		}

		/**
		 * Rebuilds the scorecard from rollScores: one glyph per roll, four frames per row 30 px
		 * apart with rows 26 px apart, and a running total under each frame once its bonus rolls
		 * exist. It sets scoreText to the total and titleText to a remark, stores the game total,
		 * and after the tenth frame saves any new best. frameIndex 0 also sets the card
		 * background.
		 */
		public void showScore(int frameIndex) {
			Sprite scoreSprite = null;
			int scoreTotal = 0;
			int frameColumn = 0;
			int rollIndex = 0;
			int frameScore = 0;
			// openFrame is true at the start of a frame and after the frame closes, and false
			// between a frame's first and second rolls.
			boolean openFrame = true;
			int labelScore = 0;
			if (frameIndex == 0) {
				setActiveSprite(Bowling.this, scbgSprite);
			}

			sprites.count = 0;

			for (int i = 0; i < rollCount; ++i) {
				int numSymbols = 0;
				// Glyph frames 0 to 9 show pin counts; 10 is used for a spare, 11 for a strike and
				// 12 for a second roll of 0.
				char symbol = (char)rollScores[i];
				frameScore += rollScores[i];
				if (openFrame) {
					// A strike is drawn in the second box, except in the tenth column, and scored
					// with the next two rolls. labelScore 12 marks a strike right after a strike,
					// and 11 any other strike.
					if (frameScore == 10) {
						symbol = 11;
						if (frameColumn != 9) {
							++rollIndex;
						}

						if (i > 0 && rollScores[i - 1] == 10) {
							titleText = Messages.game1Label;
							labelScore = 12;
						} else {
							titleText = Messages.seriesTitle;
							labelScore = 11;
						}

						openFrame = true;
						numSymbols = 2;
					} else {
						openFrame = false;
					}
				} else {
					// On the second roll, a spare adds one bonus roll, and labelScore becomes the
					// frame's pin count.
					if (frameScore == 10) {
						symbol = 10;
						numSymbols = 1;
					} else if (symbol == 0) {
						symbol = 12;
					}

					labelScore = frameScore;
					openFrame = true;
				}

				int columnX = frameColumn % 4 * 30;
				int rowY = frameColumn / 4 * 26;
				if (symbol < 13) {
					sprites.add(sfntSprite, columnX + 7 + rollIndex * 14, 2 + rowY, symbol, true);
					scoreSprite = sprites.get(sprites.count - 1);
					scoreSprite.disabled = true;
				}

				// A frame total is drawn only after its bonus rolls have been bowled, and only for
				// the first two boxes of a column. For rolls 10, 7, 2, the strike frame totals 10
				// + 7 + 2 = 19 at x 7, then the open frame totals 19 + 9 = 28 at x 37.
				if (openFrame && i + numSymbols < rollCount && rollIndex < 2) {
					scoreTotal += frameScore;

					for (int k = 1; k <= numSymbols; ++k) {
						scoreTotal += rollScores[i + k];
					}

					if (frameColumn == 9) {
						columnX += 5;
					}

					drawNumber(scoreTotal, 7 + columnX, 15 + rowY);
				}

				if (openFrame) {
					frameScore = 0;
				}

				// Frames 1 to 9 move on to the next column. The tenth column stays, and its
				// further rolls fill boxes 1 and 2.
				if (openFrame && frameColumn < 9) {
					++frameColumn;
					rollIndex = 0;
				} else {
					++rollIndex;
				}
			}

			scoreText = String.valueOf(scoreTotal);
			// frameNumber 0 means the final total is on show, so the remark is picked by the
			// total; otherwise it is picked by the last frame's labelScore.
			if (frameNumber == 0) {
				titleText = pickTotalLabel(scoreTotal);
			} else {
				titleText = pickFrameLabel(labelScore);
			}

			if (gameIndex != -1) {
				gameScores[gameIndex] = scoreTotal;
			}

			runningTotal = scoreTotal;
			// After the tenth frame the bests are checked and saved; the series best is checked
			// only in the third game of a series.
			if (frameNumber > 9) {
				if (scoreTotal > bestSingle) {
					bestSingle = scoreTotal;
					saveRecordsOf(Bowling.this);
				}

				if (gameIndex == 2) {
					int finalSeries = gameScores[0] + gameScores[1] + gameScores[2];
					if (finalSeries > bestSeries) {
						bestSeries = finalSeries;
						saveRecordsOf(Bowling.this);
					}
				}
			}

		}

		/**
		 * Draws the number with one sfnt glyph per digit, right to left, starting at x + 7 ×
		 * (digits + 1) / 2. For 28 at x 7 there are 2 digits, so the 8 goes at 7 + 10 = 17 and the
		 * 2 at 7 - 9 + 10 + 2 = 10, 7 px to its left.
		 */
		public void drawNumber(int number, int x, int y) {
			Sprite sprite = null;
			byte digits;
			if (number > 99) {
				digits = 3;
			} else if (number > 9) {
				digits = 2;
			} else {
				digits = 1;
			}

			int halfWidth = 7 * (digits + 1) / 2;
			int gap = 0;

			for (int digit = 0; digit < digits; ++digit) {
				if (digit > 0) {
					gap = 2;
				}

				sprites.add(sfntSprite, x - digit * 9 + halfWidth + gap, y, number % 10, true);
				sprite = sprites.get(sprites.count - 1);
				sprite.disabled = true;
				number /= 10;
			}
		}

		/**
		 * Picks a remark for a frame's score (0 to 10 pins, 11 for a strike, 12 for a strike after
		 * a strike) by comparing a random 8-bit value with the thresholds for that score. For 10,
		 * values 185 to 255, which is 71 of 256, give the spare remark. A score outside 0 to 12
		 * returns the initial string.
		 */
		public String pickFrameLabel(int score) {
			// Thresholds are on a 0..255 scale
			int randval = random.next(8);
			String result = "e";
			switch (score) {
				case 1:
				case 2:
				case 3:
					if (randval < 86) {
						result = Messages.ouch;
					} else if (randval < 171) {
						result = Messages.poor;
					} else {
						result = Messages.notGood;
					}
					break;
				case 4:
					if (randval < 128) {
						result = Messages.mereOk;
					} else {
						result = Messages.notYourBest;
					}
					break;
				case 5:
				case 6:
					if (randval < 86) {
						result = Messages.mereOk;
					} else if (randval < 171) {
						result = Messages.niceTry;
					} else {
						result = Messages.notYourBest;
					}
					break;
				case 7:
					if (randval < 128) {
						result = Messages.niceTry;
					} else {
						result = Messages.notBadRating;
					}
					break;
				case 8:
				case 9:
					if (randval < 50) {
						result = Messages.niceTry;
					} else if (randval < 105) {
						result = Messages.good;
					} else if (randval < 206) {
						result = Messages.almost;
					} else {
						result = Messages.notBadRating;
					}
					break;
				case 10:
					if (randval < 35) {
						result = Messages.great;
					} else if (randval < 58) {
						result = Messages.good;
					} else if (randval < 93) {
						result = Messages.veryNice;
					} else if (randval < 139) {
						result = Messages.wellDone;
					} else if (randval < 185) {
						result = Messages.nicePickup;
					} else {
						result = Messages.spare;
					}
					break;
				case 11:
					if (randval < 46) {
						result = Messages.great;
					} else if (randval < 92) {
						result = Messages.veryNice;
					} else if (randval < 138) {
						result = Messages.wow;
					} else {
						result = Messages.strike;
					}
					break;
				case 12:
					if (randval < 20) {
						result = Messages.great;
					} else if (randval < 40) {
						result = Messages.veryNice;
					} else if (randval < 100) {
						result = Messages.impressive;
					} else if (randval < 160) {
						result = Messages.wow;
					} else {
						result = Messages.strike;
					}
					break;
				case 0:
					if (randval < 128) {
						result = Messages.gutterball;
					} else if (randval < 171) {
						result = Messages.ouch;
					} else if (randval < 223) {
						result = Messages.poor;
					} else {
						result = Messages.notGood;
					}
					break;
				default:
					break;
			}

			return result;
		}

		/**
		 * Grades a game total by fixed bands; 150 falls in the 131 to 170 band, and only 300 or
		 * more gets the top label.
		 */
		public String pickTotalLabel(int total) {
			String label;
			if (total < 100) {
				label = Messages.notSoGood;
			} else if (total < 131) {
				label = Messages.notBad;
			} else if (total < 171) {
				label = Messages.niceEffort;
			} else if (total < 211) {
				label = Messages.excellent;
			} else if (total < 300) {
				label = Messages.exceptional;
			} else {
				label = Messages.perfect;
			}

			return label;
		}

		/**
		 * For 0, switches to the series summary background with a full repaint; in every case it
		 * empties the sprite list.
		 */
		public void showFrameSprite(int spriteId) {
			if (spriteId == 0) {
				setActiveSprite(Bowling.this, srbgSprite);
				setDrawReady(Bowling.this, true);
			}

			sprites.count = 0;
		}

		/**
		 * Draws one game's label at y 27, 48 or 69. For games already reached (index up to
		 * gameIndex) it also draws the score right-aligned 12 px from the right edge.
		 */
		public void drawFrameLabel(Graphics g, int index) {
			String label = "";
			int yOffset = index * 21;
			switch (index) {
				case 0:
					label = Messages.game1Label;
					break;
				case 1:
					label = Messages.game2Label;
					break;
				case 2:
					label = Messages.game3Label;
			}

			drawText(g, label, 25, 27 + yOffset, Graphics.TOP | Graphics.LEFT);
			if (index <= gameIndex) {
				drawText(g, String.valueOf(gameScores[index]), getCanvasWidth(Bowling.this) - 12, 27 + yOffset, Graphics.TOP | Graphics.RIGHT);
			}

		}

		/**
		 * In mode 0 it shows the scorecard when swingPhase % 20 is 10 to 19 and the three-strike
		 * image when it is 0 to 9, so finishRoll, which sets swingPhase to 0, gets the image.
		 * Other modes call nextFrame at phase 50 and switch views at phases 10 and 0 of each cycle
		 * of 20.
		 */
		public void animateIdle(int mode) {
			if (mode == 0) {
				if (swingPhase % 20 >= 10) {
					showScore(0);
				} else if (mode == 0) {
					setActiveSprite(Bowling.this, turkSprite);
					sprites.count = 0;
					setDrawReady(Bowling.this, true);
				}
			} else {
				if (swingPhase == 50) {
					nextFrame();
				}

				if (swingPhase % 20 == 10) {
					showScore(0);
				}

				if (swingPhase % 20 == 0) {
					animateIdle(0);
				}
			}

		}
	}
	
	/**
	 * Lets the outer class set the canvas's private keyAction; returns the value set.
	 */
	public static int setKeyAction(GameCanvas canvas, int action) {
		canvas.keyAction = action;
		return action;
	}

	/**
	 * The static methods from here on each read or write one private field of the given instance
	 * for the inner canvas, and each setter returns the value it stored.
	 */
	public static boolean isStopRequested(Bowling game) {
		return game.stopRequested;
	}

	public static boolean isDestroyRequested(Bowling game) {
		return game.destroyRequested;
	}

	public static Thread setGameThread(Bowling game, Thread thread) {
		game.gameThread = thread;
		return thread;
	}

	public static boolean isStateChanged(Bowling game) {
		return game.stateChanged;
	}

	public static boolean setStateChanged(Bowling game, boolean value) {
		game.stateChanged = value;
		return value;
	}

	public static boolean setDrawReady(Bowling game, boolean value) {
		game.drawReady = value;
		return value;
	}

	public static Sprite setActiveSprite(Bowling game, Sprite sprite) {
		game.activeSprite = sprite;
		return sprite;
	}

	public static ProgressBar setProgressMeter(Bowling game, ProgressBar meter) {
		game.progressMeter = meter;
		return meter;
	}

	public static boolean isDemoMode(Bowling game) {
		return game.demoMode;
	}

	public static int getCursor(Bowling game) {
		return game.cursor;
	}

	public static boolean isMenuAdded(Bowling game) {
		return game.menuAdded;
	}

	public static Command getMenuCommand(Bowling game) {
		return game.menuCommand;
	}

	public static GameCanvas getCanvas(Bowling game) {
		return game.gameCanvas;
	}

	public static boolean setMenuAdded(Bowling game, boolean value) {
		game.menuAdded = value;
		return value;
	}

	public static boolean isOkAdded(Bowling game) {
		return game.okAdded;
	}

	public static Command getOkCommand(Bowling game) {
		return game.okCommand;
	}

	public static boolean setOkAdded(Bowling game, boolean value) {
		game.okAdded = value;
		return value;
	}

	public static int incrementCursor(Bowling game) {
		return ++game.cursor;
	}

	public static int setCursor(Bowling game, int value) {
		game.cursor = value;
		return value;
	}

	public static int decrementCursor(Bowling game) {
		return --game.cursor;
	}

	public static int setStartState(Bowling game, int value) {
		game.startState = value;
		return value;
	}

	public static boolean setStopRequested(Bowling game, boolean value) {
		game.stopRequested = value;
		return value;
	}

	public static boolean setDestroyRequested(Bowling game, boolean value) {
		game.destroyRequested = value;
		return value;
	}

	public static Form getInfoForm(Bowling game) {
		return game.infoForm;
	}

	public static Display getDisplay(Bowling game) {
		return game.display;
	}

	/**
	 * Runs saveRecords on the given instance.
	 */
	public static void saveRecordsOf(Bowling game) {
		game.saveRecords();
	}

	public static boolean isOkPressed(Bowling game) {
		return game.okPressed;
	}

	public static boolean setOkPressed(Bowling game, boolean value) {
		game.okPressed = value;
		return value;
	}

	public static Sprite getSavedSprite(Bowling game) {
		return game.savedSprite;
	}

	public static int getCanvasWidth(Bowling game) {
		return game.canvasWidth;
	}

	public static int getCanvasHeight(Bowling game) {
		return game.canvasHeight;
	}

	public static Command getQuitCommand(Bowling game) {
		return game.quitCommand;
	}

	public static Command getBuyCommand(Bowling game) {
		return game.buyCommand;
	}

	public static boolean isDrawReady(Bowling game) {
		return game.drawReady;
	}

	public static Sprite getActiveSprite(Bowling game) {
		return game.activeSprite;
	}

	/**
	 * Passes through to drawCentered, so every text line is moved down by half the font height.
	 */
	public static void drawText(Graphics g, String str, int x, int y, int anchor) {
		drawCentered(g, str, x, y, anchor);
	}

	public static ProgressBar getProgressMeter(Bowling game) {
		return game.progressMeter;
	}
	
}
