package jp.ralrerel.tank;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	public static Renderer graphics;
	public static boolean paused2;

	private String statusText;
	private int lives;
	private byte keyState;
	private int buildSessionCode;
	private int level;
	private int bombCount;
	private int flags;
	private boolean soundOn;
	private int baseY;
	private boolean dirtyFlag;
	private int boxY;
	private boolean hasHelpPanel;
	private boolean adjusting;
	private boolean holding;
	private boolean confirmed;
	private int cursorY;
	private boolean isLoading;
	private boolean dirty2;
	private boolean clearFlag;
	private boolean hasBomb;
	private boolean hasShield;
	private boolean gameOver;
	private boolean backHeld;
	private boolean debugMode;
	private boolean helpVisible;
	private int indicatorY;
	private int dialogResult;
	private String hintText2;
	private int selection;
	private String label;
	private long launchTime;
	private boolean menuOpen;
	private Sprite backgroundBitmap;
	private boolean textMode;
	private int bonusTimer;
	private int cursorX;
	private int frameCounter;
	private int score;
	private int cooldown2;
	private volatile boolean running2;
	public int flags2;
	private Tank game;
	private byte[] saveBuffer = new byte[210];
	private int[] bulletY = new int[20];
	private int[][] grid;
	private final String[][] labels2;
	private Thread gameThread;
	private boolean[] buttonDown;
	private boolean[] gateLocked;
	private int[] gateX;
	private int[] gateY;
	private boolean[] buttonDown2;
	private boolean[] buttonPressed;
	private int[] slotValues;
	private boolean[] slotEnabled;
	private StringBuffer[] boardLabels;
	private String[] btnTips;
	private int[] slotIds;
	final int[][] buttonPositions;
	private int gameState;

	@Override
	public void run() {
		// The thread waits until gameThread is set. The main loop ends once it becomes null.
		while (gameThread == null) {
			sleepLong(50L);
		}

		drawSplash();
		AssetStore.load("0", 18500);
		initGame();

		buildMenuOrder();

		if ((this.flags2 & 0x10) != 0) {
			this.game.setOptionEnabled(true);
		}
		loadPadImages();
		loadImages();
		initSoundPool();

		reset();

		drawScreen();
		updateScreen();
		int sleepTime = 35;

		while (gameThread != null) {
			long startTime = System.currentTimeMillis();
			long startTime1;
			long endTime;
			long diffMillis;

			sleepLong(sleepTime);

			waitForExit();

			// 前フレームの画面状態を記録する
			if (this.buildSessionCode != this.gameState) {
				this.buildSessionCode = this.gameState;
				graphics.redraw(1);
			}

			updateClock();

			updateBlinkState();

			updateMenuState();

			// Outside states 0 and 1, highlights are updated before the option labels are built;
			// in those two states, after.
			if (this.gameState != 0 && gameState != 1) {

				updateSlotHighlights();
			}

			buildOptionLabels();

			if (this.gameState == 0 || gameState == 1) {

				updateSlotHighlights();
			}
			if (this.cooldown2 > 0)
				this.cooldown2 -= 1;
			if (this.dialogResult != 0) {
				graphics.redraw(3);
				onTextInput(this.dialogResult, hintText2);
				this.dialogResult = 0;
			}

			int indexOfPress = this.findFirstFlag();
			if (indexOfPress != -1) {
				// The press is cleared before dispatch, so a press arriving during the cooldown is
				// dropped rather than queued.
				this.buttonDown2[indexOfPress] = false;

				int boardState = this.mapKey(indexOfPress);
				if (boardState != -1 && this.cooldown2 == 0)
				{
					// hasBomb is true only while this drawSprite call runs.
					this.hasBomb = true;
					this.drawSprite(0, boardState);
					this.hasBomb = false;
				}
			}
			if ( (indexOfPress = findFirstPending()) != -1)
			{
				this.buttonPressed[indexOfPress] = false;
				this.hasBomb = true;
				this.drawSprite(1, indexOfPress);
				this.hasBomb = false;
			}
			if (this.soundOn) {
				drawSprite(3, 0);
				exitGame();
				this.soundOn = false;
				this.dirtyFlag = true;
			}

			if (this.dirtyFlag || this.hasHelpPanel) {
				this.dirtyFlag = false;
				this.hasHelpPanel = false;
				drawSprite(3, 0);
			}

			if (holding) {
				holding = false;
				advanceFrame();
				flushSounds();
			}

			this.clearFlag = false;
			if (dirty2) {
				dirty2 = false;
				restartStage();
			}
			if (isLoading) {
				isLoading = false;
				// Button changes are drawn under the shared lock, between beginDraw and endDraw.
				synchronized (LockHolder.lock) {
					graphics.beginDraw();
					setButtonSelected(4, false);
					setButtonSelected(5, false);
					setButtonSelected(6, false);
					graphics.endDraw();
				}
			}

			endTime = System.currentTimeMillis();
			startTime1 = endTime - startTime;
			int minGateY = 35;
			int index = 0;

			// タイマーの残り時間を減らし、期限切れのタイマーを処理する
			while (index < 7) {
				if (this.buttonDown[index]) {
					this.gateY[index] = (int) (this.gateY[index] - startTime1);
					if (this.gateY[index] < 15) {
						if (gateLocked[index]) {
							if (this.gateY[index] < -100)
								this.gateY[index] = -100;
							this.gateY[index] += this.gateX[index];
						} else {
							this.buttonDown[index] = false;
						}

						this.hasShield = true;

						this.drawSprite(2, index);

						this.hasShield = false;

					}

					if (minGateY > this.gateY[index]) {
						minGateY = this.gateY[index];
					}
				}
				++index;
			}

			// The next sleep runs until the nearest active countdown is due. It is at most 35 and
			// never below 15.
			if (minGateY < 15) {
				minGateY = 15;
			}

			sleepTime = minGateY;
			long startTime3 = System.currentTimeMillis();
			diffMillis = startTime3 - endTime;

			// タイマー処理にかかった時間も差し引く
			for (index = 0; index < 7; ++index) {
				if (this.buttonDown[index]) {
					this.gateY[index] = (int) (this.gateY[index] - diffMillis);
				}
			}

			finishFrame(startTime3);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

		Log.i("MyTrace", "surfaceChanged is called!");

		// The surface is set up only while running2 is false.
		if (running2 == false)
			setupSurface(width, height);

	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {

		Log.i("MyTrace", "surfaceCreated is called!");
		paused2 = false;

		// Only the first creation sets up the surface and starts the loop thread, with a
		// 1048576-byte stack. Later creations only resume drawing.
		if (this.gameThread == null) {
			setupSurface(getWidth(), getHeight());

			this.gameThread = new Thread(new ThreadGroup("main"), this,
					"name", 1048576L);
			this.gameThread.start();

		} else {
			graphics.resume();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

		Log.i("MyTrace", "surfaceDestroyed is called!");

		paused2 = true;
	}
}
