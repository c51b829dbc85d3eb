package jp.ralrerel.tank;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

// Game view: stage drawing, menu and dialog handling, and the state changes they trigger.
/**
 * ゲーム画面ビュー
 * Game view for the tank game. Screen layout uses a 240×240 logical area, and map coordinates use
 * 2000 units per tile.
 * Game surface that turns key, gamepad, touch and trackball input into pressKey and releaseKey
 * calls and touch actions.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	private GameImage cursorSprite;
	private byte stateCode;
	private boolean gameOver;
	private boolean animating;
	private int bonusCount;
	private boolean soundEnabled;
	private int bulletSpeed;
	private int hitCount;
	private boolean vibrationEnabled;
	private boolean busy;
	private int jumpTimer;
	private int killCount;
	private boolean autoSaveEnabled;
	private int mapHeight;
	private boolean clamped;
	private int mapWidth;
	private boolean landscapeMode;
	private boolean sliderMode;
	private boolean dragging;
	private boolean dirty;
	private boolean animating3;
	private int dirX;
	private int selectedIndex;
	private int playerX;
	private boolean hardMode;
	private int scrollOffset;
	private int playerY;
	private int pageGroup;
	private int coinCount2;
	private int ammoCount;
	private int touchedIndex;
	private int level;
	private int scrollOffset2;
	private int restartLevel;
	private boolean stageClearFlag;
	private boolean gamePaused;
	private long lastFrameTime;
	private int selectedIndex2;
	private int aimAngle;
	private int scoreValue;
	private boolean menuOpen;
	private long startTime;
	private int bossSpeed;
	private boolean restartRequested;
	private boolean soundLoaded;
	private int frameCount;
	private int enemyCount2;
	private GameImage tileSprite;
	private int flags;
	private int viewWidth;
	private int viewHeight;
	private String messageText;
	private long lastTouchTime;
	private boolean touchDown;
	private GameImage iconSprite;
	private boolean menuVisible;
	private int menuCursor;
	private int heldIndex;
	private boolean scrolling;
	private int keyRepeat;
	private int stageIndex;
	private int lifeCount;
	private boolean active;
	private int blinkTick;
	private boolean outOfBounds;
	private int adCount;
	private int animStep;
	private boolean doubleDrawing;
	private int activeTimerMask;
	private boolean quitRequested;
	private GameImage panelSprite;
	private long idleSince;
	private GameImage buttonSprite;
	private Renderer renderer;
	private String nameText;
	// TANKS
	private byte[] unitType = new byte[210];
	private int[] unitX = new int[210], unitY = new int[210];
	private int[] enemyScore = new int[210];
	private int[] itemX = new int[20], itemY = new int[20];
	private int[] enemyKind = new int[30];
	private byte[] blockFrame = new byte[30];
	private int[] enemyX2 = new int[30], enemyY = new int[30], enemyHealth = new int[30];
	private boolean[] blockVisible = new boolean[30];
	private int[][] costMap;
	private int[] blockLeft, eventY, eventKind, eventTimers;
	private final int[][] enemyTankStats;
	private boolean[] enemyHit;
	private int[][] tileMap;
	private boolean[] keyStates;
	private boolean[] padPressed, needsRedraw, itemActive, engaged;
	private int[] pendingTarget;
	private int[] buttonX2, buttonY2;
	private int[] itemIds, startY;
	int[] bulletCounts;
	private int[] comboTimes;
	private StringBuffer[] boardLabels;
	private int[] optionX, optionY, optionValue;
	final int[] redShades;
	final int[] greenShades;
	final int[] orangeShades;
	final int[] grayShades;
    private int defaultX;
    private boolean countDown;
    private boolean test;
    private boolean clicked;
    private boolean gameOver3;
    private boolean drawn;
    private int centerX;
    private boolean leftHeld;
    private boolean alertWindow;
    private long expireAtY;
    private long expireAtX;
    private int entryCount;
    private int drawX;
    private int comboCount;
    private long startTime2;
    private int barIndex;
    private int bulletCount2;
    private int lockStateB;
    private int dialogIndex;
    private int cameraY;
    private GameImage backgroundBitmap;
    private int ammoPercent;
    private int drawY2;
    private boolean confirming;
    private GameImage actionButton;
    private int cameraX2;
    private int index;
    private long startTime3;
    private boolean hasButtons;
    private GameImage backgroundImage3;
    private int jumpFrames;
    private boolean inverted;
    private int bonusTimer;
    private int colorIndex;
    private int defaultY;
    private int curMode;
    private GameImage background;
    private GameImage concreteTile;
    private GameImage backgroundImage2;
    private byte[] saveBuffer = new byte[210];
    private final int[][] levelModifiers;
    private boolean[] cellBlocked;
    private int[] bestTimes;
    SoundPlayer mainStage;
    private GameImage[] buttonsA;
    private int[] buttonPresses;
    private boolean[] buttonPressed;
    private int[] blockX;
    private int[] blockY;
    private int[] blockWidth;
    private int[] blockHeight;
    private int[] blockTargets;
    private int[] btnTextHeight;
    private String[] menuLabels2;
    private String[] buttonTips;
    private int gameState;
    /**
     * The GSL_ values are the states stored in gameState. GSL_OVS is entered only after the exit
     * sequence, and the settings loaders ignore every call once it is set.
     */
    private static final int GSL_BOOT = -10340;
    private static final int GSL_INFO = -10397;
    private static final int GSL_OVS = -4;
    private static final int GSL_PLY = 0;
    private static final int GSL_SCR = -1;
    private static final int GSL_STG = 1;

    public static Renderer graphics;
    private byte titleMode;
    private int dropTimer;
    private boolean paused;
    private int pauseTimer;
    private int menuIndex;
    private int waveIndex;
    private int seVolume;
    private int bgmVolume;
    private boolean focused;
    private boolean bossFlag;
    private boolean busy2;
    private float scale;
    private boolean soundOn;
    private boolean adFlagTop;
    private boolean adFlagBottom;
    private boolean extendedMode;
    private boolean surfaceReady;
    private int countdown;
    private boolean canRetreat;
    private int frameSize;
    private int scoreShown;
    private boolean exiting;
    private String statusText;
    private int stageTime;
    private int messageIndex;
    private boolean debug;
    private boolean doubleTap;
    private boolean flagX;
    private boolean autoFire;
    private boolean label1;
    private boolean hasTouch;
    private long expireAtZ;
    private boolean alive;
    private boolean boosted;
    private boolean retryShown;
    private int level2;
    private boolean bonusShown;
    private GameImage bgSprite;
    private String hintText;
    private int kickTimer;
    private String subText;
    private int gameWidth;
    private GameImage explosionSprite;
    private int frameCounter;
    private String currentText;
    private String titleText;
    private boolean helpShown;
    private GameImage backgroundSprite;
    private int animFrame;
    private int animTick;
    private String fileName;
    private long waitSince;
    private boolean waiting;
    private GameImage btnSprite;
    private boolean confirmed;
    private int lives2;
    private int cursor;
    private int gameHeight;
    private int alphaLevelInt;
    private boolean dragging3;
    private GameImage pSprite;
    private GameImage rSprite;
    private boolean blinkPhase2;
    private volatile boolean running2;
    private String noticeText;
    private GameImage tankImage;
    public int configFlags;
    /**
     * Enemy slots share one index across enemyAlive, unitType, unitX and unitY, which all
     * have 210 entries.
     */
    private boolean[] enemyAlive = new boolean[210];
    private int[] bulletData = new int[20];
    private int[] bulletX = new int[30];
    private int[] bulletY = new int[30];
    private byte[] bulletKind = new byte[30];
    private byte[] bulletDir = new byte[30];
    private byte[] bulletFrame = new byte[30];
    private byte[] bulletTimer = new byte[30];
    private byte[] bulletOwner = new byte[30];
    private boolean[] bIn;
    final String[] emptyLabels;
    private int[] noteDates;
    private GameImage[] sprites;
    private int[] digitHeight;
    private final String[] titleMenuLabels;
    private final String[] stageNumbers;
    private Thread gameThread;
    private boolean[] stageCleared;
    private boolean[] boolFlags;
    private StringBuffer nameBuffer;
    private StringBuffer helpText;
    private boolean[] itemOwned;
    private int[] ammoTable;
    private long[] cellTimes;
    final int[] redShadesFine;
    final int[] greenShadesFine;
    final int[] orangeShadesFine;
    final int[] grayShadesFine;
    private String[] messages;
	private GameImage cursorImage;
	private int recordStage;
	private boolean bgmPlaying;
	private int recordGroup;
	private int recordIndex;
	private int lives;
	private int colorStage;
	private boolean hasSuspendedGame;
	private boolean resetPending;
	private int panelX;
	private int panelY;
	private SoundPool soundPool;
	private int cooldown;
	private int selectedSlot;
	private int panelWidth;
	private int panelHeight;
	private boolean dataLoaded;
	private boolean acceptInput;
	private boolean cursorDirty;
	private boolean drawing;
	private int selectGroup;
	private int selectStage;
	private int linkIndex;
	private boolean blinkPhase;
	private int selectedStage;
	private int homeX;
	private int score;
	private int screenWidth;
	private int homeY;
	private int screenHeight;
	private int offsetX;
	private GameImage backBuffer;
	private boolean stageClear;
	private int offsetY;
	private GameImage backgroundImage;
	private int itemCount;
	private int optionRow;
	private int bombCount;
	private GameImage iconImage;
	/**
	 * Used by showHelp as the help page number; the header shows it against a fixed total of 15.
	 */
	private int helpPage;
	private int secretTimer;
	private boolean bgmEnabled;
	private boolean dialogYes;
	private int itemCooldown;
	private int dialogType;
	private GameImage buttonImage;
	private int recordStatus;
	private GameImage highlightImage;
	private int netRecord;
	private volatile boolean running;
	private boolean loading;
	private String netRecordText;
	private GameImage tileImage;
	private String myRecordText;
	private GameImage fontImage;
	private String netAverageText;
	private Tank game;
	/**
	 * Shared as a one-element array so the value can be changed in place.
	 */
	private boolean[] reverseOrder = {false};
	private final String[] pendingText = {""};
	/**
	 * The enemy arrays are parallel: one slot index describes one enemy across all of them, 210
	 * slots in all.
	 */
	private byte[] shotFlags = new byte[210];
	private byte[] shotDir = new byte[210];
	private int[] shotDrift = new int[210];
	private int[] shotAge = new int[210];
	/**
	 * The effect arrays are parallel in the same way, with 30 slots.
	 */
	private int[] effectX = new int[30];
	private int[] effectY = new int[30];
	private byte[] effectType = new byte[30];
	private int[] effectTimer = new int[30];
	private boolean[] effectActive = new boolean[30];
	private boolean[] achieved;
	private int[] secondRecords;
	private int spriteCount;
	private boolean[] clearFlags;
	private int[] scoreTable;
	private int[] soundIds;
	private String[] linkUrls;
	private int selectedStageInWorld;
	private int selectedWorld;
	private int pauseCursor;
	private int tankImageIndex;
	private float scaleX;
	private float scaleY;
	private boolean autoFire2;
	private boolean musicOn;
	private boolean centerTimer;
	private boolean saveLocked;
	private int cursorIndex;
	private boolean effectsOn;
	private boolean gridVisible;
	private int earnedExp;
	private boolean rankingShown;
	private boolean restored;
	Random random;
	private int selectedType;
	private int tick;
	private int extraY;
	private boolean vibrationOn;
	private boolean classicSprites;
	private boolean hoverValid;
	private boolean keyHeld;
	private int ammoCount2;
	private boolean bonusActive;
	private boolean dead;
	private GameImage exSprite0;
	private boolean enabled;
	private GameImage exSprite1;
	private int fadeStep;
	private boolean firstRun;
	private GameImage exSprite2;
	private GameImage exSprite3;
	private GameImage exSprite5;
	private int tickCount;
	private int waitCounter;
	private boolean initialized;
	private GameImage exSprite5Shielded;
	private boolean loaded;
	private int lineCount;
	private GameImage flashSprite;
	private GameImage exSprite4;
	private int comboTimer;
	private int noticeCount;
	private GameImage baseSprite0;
	private long pauseTime;
	private boolean suspended;
	private GameImage baseSprite1;
	private long resumeTime;
	private int rankingPage;
	private GameImage titleSprite;
	private int scoreTotal;
	private GameImage baseSprite2;
	private boolean netBusy;
	private boolean autoMode;
	private GameImage logoSprite;
	private int menuLevel;
	private boolean hintShown;
	private GameImage baseSprite3;
	private int dropPoints;
	private boolean hasTarget;
	private GameImage baseSprite5;
	private GameImage sprite13;
	private GameImage sprite15;
	private GameImage exSprite24;
	private float zoom;
	private int touchX;
	private int lastPhase;
	private GameImage frameSprite;
	private int touchY;
	private int[] enemyTypeInt = new int[30];
	private int[] enemyDir = new int[30];
	private int[] enemyDx = new int[30];
	private int[] enemyDy = new int[30];
	private int[] enemyHp = new int[30];
	private boolean[] enemyActive = new boolean[30];
	private int[] statValues;
	private int[] currentValues;
	final String[] menuLabels;
	private GameImage[] buttonImages;
	private byte[] chainKinds;
	private byte[] clearStates;
	private int[] timeTable;
	private String[] messageLines;
	private int soundCount;
	private int[] keyCodes;
	private boolean networkReady;
	private String serverMessage;
	private int serverStatus;
	private boolean[] clearedFlags;
	private boolean[] bonusFlags;
	private int[] touchIds;
	private int[] spriteCellWidths;
	private int[] spriteCellHalfHeights;
	private int[] spriteWidths;
	private int[] spriteHalfHeights;
	final int[] textColors;
	private SurfaceHolder surfaceHolder;
	private GameImage introImage;
	private int errorCode;
	private int menuOption;
	private float alphaLevel;
	private int tileSize;
	private boolean hostMode;
	private boolean dirtyFlag;
	private boolean showLabel;
	private boolean isLoaded;
	private boolean isLoading;
	private int phaseIndex;
	private boolean needSave;
	private NoEmojiEditText nameEdit;
	private boolean hasRetry;
	private boolean netAllowed;
	private long lastDrawTime;
	private int xPos;
	private int yPos;
	private boolean dragging2;
	private int choiceIndex;
	private boolean netAvailable;
	private int sessionId;
	private GameImage backPanel;
	private long deadlineMs;
	private int idleTicks;
	private int clicks;
	private String currentLabel;
	private boolean adjusting;
	private boolean isCleared;
	private float animProgress;
	public int orientation;
	private String errorText;
	private String label;
	SoundPlayer bottomAd;
	private GameImage[] buttonSprites;
	private GameImage[] bitmaps;
	private boolean[] buttonDown;
	private boolean[] gateLocked;
	private boolean[] keyPressed;
	private long[] expireTimes;
	private int[] cellCol;
	private int[] itemSpeed;
	private boolean[] itemVisible;
	private boolean[] boardSolved;
	private String[] subLabels;
	private int[] menuActions;
	private int[] achievements;

    public int bonusScore;
    private GameImage titleImage;
    private byte soundMode;
    private int highScore;
    private int rightWidth;
    private int stageNumber;
    private int adLeft;
    private int menuTop;
    private int adBottom;
    private int autoFireCooldown;
    private int ammoBonus;
    private int effectTimerValue;
    private int keyStateInt;
    private boolean messageShown;
    private boolean dialogShown;
    private boolean adVisible;
    private boolean adLoading;
    private int selectedTank;
    private boolean resumeFlag;
    private boolean resumeRequested;
    private int flashTimer;
    private GameImage mapImage;
    private boolean menuShown;
    private int pressedKey;
    private int heading2;
    private int cleared;
    private int defeatTicks;
    private int speedPercent;
    private int reviveTimer;
    private int repeatCounter;
    private int controlMode;
    private long blinkStartTime;
    private boolean blinkOn;
    private GameImage enemyImage;
    private long messageStartTime;
    private boolean buttonHeld;
    private boolean animating4;
    private String urlText;
    private boolean keyLocked;
    public int bestTanks;
    private GameImage effectImage;
    private int messageTimer;
    private int slotCount;
    private int[] pointX20 = new int[20];
    private int[] pointY20 = new int[20];
    private int[] pointType = new int[20];
    private byte[] blockDir = new byte[30];
    private byte[] blockDirs = new byte[30];
    private int[] enemyCooldowns = new int[30];
    private int[] enemyDelays = new int[30];
    private boolean[] diagonalBullet = new boolean[30];
    private boolean[] enemyRevivePending = new boolean[30];
    private int[][] stageData;
    private int[] weaponLevels;
    private int[] weaponAmmo;
    private int[] itemCounts;
    private int[] itemPrices;
    private boolean[] unlocked;
    GameModule module;
    private boolean[] keyDown;
    private boolean saveNeeded;
    private int lastMinute;
    private int[] slotX;
    private int[] slotY;
    private int[] slotWidth;
    private int[] slotHeight;
    private int[] slotColors;
    private int[] slotIds;
    private int[] touchPointsX;
    private int[] touchPointsY;
    private byte sceneId;
    private int configSpeed;
    private int scrollX;
    private int scrollY;
    private boolean touching;
    private boolean alarmFired;
    private boolean forcedUpdate;
    private int shotStock;
    private long alarmTime;
    private boolean vibrateEnabled;
    private GameImage backImage;
    private int subState;
    private String message;
    private long lastTime;
    private GameImage levelImage;
    private int stageNo;
    private boolean redraw;
    private GameImage workImage;
    public int configToggle;
    /**
     * Each shot is one slot index shared across all the shot arrays, 210 slots in all.
     */
    private boolean[] shotHit = new boolean[210];
    private int[] bulletLife = new int[20];
    /**
     * Enemy arrays hold 30 slots, and only the first enemyCount2 are processed.
     */
    private byte[] enemyType = new byte[30];
    private int[] enemyWait = new int[30];
    private int[] enemyTargetX = new int[30];
    private int[] enemyTargetY = new int[30];
    private int[] enemyMoveCount = new int[30];
    private boolean[] enemyMoving = new boolean[30];
    private boolean[] stageUnlocked;
    private int[] configOffsetX;
    private int[] configOffsetY;
    private StringBuffer textBuffer;
    private int textLength;
    private boolean[] hitEnabled;
    private boolean[] soundLoadedFlags;
    private long[] savedTimes;
    private int timer;
    private GameImage tankSprite;
    private GameImage enemyTank;
    private final String[] buffer = {""};
    private int keyCode;

   static Context appContext;
   private int marginX;
   private int marginY;
   private float scale2;
   private int lastKeyCode;
   private int cursorX;
   private int cursorY;
   private boolean isEnabled;
   private boolean backHeld;
   private boolean isBlocked;
   private int touchState;
   private int subIndex;
   private int fadeLevel;
   private boolean backKeyDown;
   private boolean hasBackKey;
   private boolean isBlinking;
   private boolean tOn;
   private float fadeAlpha;
   private boolean formatRank;
   private int[][] gridFlags;
   final String[][] statLabels;
   private final String[][] enemyTankInfo;
   private final String[][] bonusTexts;
   private final int[][] bonusValues;
   private int[] stageResults;
   ImageResource primaryImage;
   ImageResource secondaryImage;
   private GameImage[] lifeImages;
   private GameImage[] effectImages;
   private GameImage[] iconImages;
   private int[] textX;
   private int[] textY;
   private String[] texts;
   private int frameIndex;
   private int[] gateX;
   private int[] gateY;
   private String inputText;
   private int[] padKey;
   private int[] messageX;
   private int[] messageY;
   private boolean[] messageVisible;
   private boolean[] buttonEnabled;
   private int[] characterBonuses;
   private int[] cellValues;
   private int[] cellStates;
   final int[][] cellPositions;
   private PointerTracker input;
	public static boolean paused2;
	private byte keyState;
	private int buildSessionCode;
	private int baseY;
	private int boxY;
	private boolean hasHelpPanel;
	private boolean holding;
	private boolean restartPending;
	private boolean frameClearFlag;
	private boolean hasBomb;
	private boolean hasShield;
	private boolean debugMode;
	private boolean helpVisible;
	private int indicatorY;
	private int dialogResult;
	private String hintText2;
	private int selection;
	private long launchTime;
	private boolean textMode;
	private int cooldown2;
	private int[] bulletY20 = new int[20];
	private int[] slotValues;
	private boolean[] slotEnabled;


	/**
	 * If frame is not -1, that frame is drawn first with doubleDrawing set, then i is drawn over
	 * it. The renderer field is switched to g so the helpers draw into it, then restored.
	 */
	private void drawLayered(Renderer g, int off_x, int off_y, int x, int y, int i, int frame) {
		if (frame != -1) {
			doubleDrawing = true;
			drawLayered(g, off_x, off_y, x, y, frame, -1);
			doubleDrawing = false;
		}
		Renderer g_saved = renderer;
		renderer = g;
		int art = i & 0xff;

		if (art == 4 || art == 5) {
			drawBorderFrame(off_x, off_y, x, y, art);
		} else if (i == 11 || art == 3 || art == 2 || art == 6 || i == 2 || i == 7 || i == 6 || i == 8
				|| i == 9 || i == 10) {
			drawTankFrame(off_x, off_y, x, y, art);
		} else {

			if ((art >= 112 && art <= 253) || art == 4 || art == 5 || i >= 256) {

				drawTileAt(x, y, art);

			}
			else
				drawTileAt(x, y, i);

		}
		renderer = g_saved;
	}

	private void drawGradient() {
		for (int j = 0; j < 20; j++) {
			// The grey level falls from 88 at row 0 to 4 at row 19.
			int k = (((20 - j) * 80) / 18);
			drawColoredBar(0, j, 240, 1, Color.rgb(k, k, k));
		}
	}

	/**
	 * The first call with a non-zero mask, while not paused, records the time. A call 3000 ms or
	 * more after that clears the mask.
	 */
	private int tickPowerTimer() {
		expireTimer(System.currentTimeMillis());
		if (!engaged[0]&&activeTimerMask != 0) {
			if (idleSince == 0) {
				idleSince = System.currentTimeMillis();
			} else
			if (System.currentTimeMillis() - idleSince >= 3000) {
				idleSince = 0;
				activeTimerMask = 0;
			}
		}
		return activeTimerMask;
	}

	/**
	 * Coordinates use 2000 units per map cell. An enemy box spans 2000 across and from 200 above
	 * its y to 2000 below. Returns true if at least one live enemy was hit; damage[0..1] then
	 * holds the impact point.
	 */
	private boolean tryHitTarget(int idx, int damage[]) {
		boolean done = false;

		int x = unitX[idx], y = unitY[idx];
		int i = unitType[idx];
		int k = enemyScore[idx];
		for (int j = 0; j < enemyCount2; j++) {
			if (enemyHealth[j] > 0
					&& enemyX2[j] <= x && x <= enemyX2[j] + 2000
					&& enemyY[j] - 200 <= y && y <= enemyY[j] + 2000) {
				// The impact point is the midpoint between the enemy centre and the unit. For an
				// enemy at (4000,6000) and a unit at (5200,6400), that gives (5100,6700).
				damage[0] = enemyX2[j] + 1000;
				damage[1] = enemyY[j] + 1000;
				damage[0] = (damage[0] + x) / 2;
				damage[1] = (damage[1] + y) / 2;
				enemyHealth[j] -= computeDamage(j, i, k, false);
				if (enemyHealth[j] <= 0) {
					clearEnemySlot(j);
					bulletSpeed += bonusCount == 0 ? 500 : 300;
					addEffect(damage[0], damage[1], 2);
				} else {
					addEffect(damage[0], damage[1], getTerrainKind(i));
				}
				done = true;
				// Column 3 of the table decides piercing. When it is zero, only the first matching
				// enemy in slot order takes the hit.
				if (stageTable[i][3] == 0) { // 後ろの敵まで貫通しないなら
					break;
				}
			}
		}
		if (done == true) {
			if (stageTable[i][5] != 0) {// AOE
				for (int j = 0; j < enemyCount2; j++) {
					if (enemyHealth[j] > 0) {
						int cx = enemyX2[j] + 1000;
						int cy = enemyY[j] + 1000;
						// The squares are taken in long so that far-apart points cannot overflow
						// int. 16000000 is 4000 squared, a radius of two cells.
						long dx = (long) cx - damage[0];
						long dy = (long) cy - damage[1];
						if (dx * dx + dy * dy < 16000000L) {
							// Splash damage is two thirds of a direct hit. The enemy hit directly
							// is inside the radius too, so it also takes splash.
							enemyHealth[j] -= computeDamage(j, i, k, false) * 2 / 3;
							if (enemyHealth[j] <= 0) {
								clearEnemySlot(j);
								addEffect(cx, cy, 2);
							} else {
								addEffect(cx, cy, getTerrainKind(i));
							}
						}
					}
				}
				for (int jj = 0; jj < mapHeight; jj++) {
					for (int kk = 0; kk < mapWidth; kk++) {
						int cx = kk * 2000 + 1000;
						int cy = jj * 2000 + 1000;
						long dx = (long) cx - damage[0];
						long dy = (long) cy - damage[1];
						if (dx * dx + dy * dy < 16000000L) {
							// The high byte of a cell holds its kind. Only these kinds drop an
							// item when caught in the blast.
							switch ((tileMap[jj][kk] & 0xFF00) >> 8) {
							case 113:
							case 114:
							case 115:
							case 129:
							case 130:
							case 131:
								addItem(cx, cy, i);
								break;
							}
						}
					}
				}
			}

		}
		return done;
	}

	private void setPointerPosition(int x, int y, int i) {
		x = filterTouchInput(x);
		y = filterTouchInput2(y);
		boolean e = clamped;
		if (e) {
			// When clamped, x is kept within 0 to 239.
			if (x >= 239) {
				x = 239;
			}
			if (x <= 0) {
				x = 0;
			}
		}
		buttonX2[i] = x;
		buttonY2[i] = y;
		// Moving more than 12 pixels from the start point on either axis marks the slot as a drag.
		// The flag is never cleared here.
		if ((itemIds[i]-buttonX2[i])>12||((itemIds[i]-buttonX2[i])<-12)) {
			itemActive[i] = true;
		} else if (startY[i]-buttonY2[i]>12||startY[i]-buttonY2[i]<-12){
			itemActive[i] = true;
		}
		if (i == 0) {
			updateSpeed();
		}
		if (dragging
				|| animating3
				|| busy
				|| i != 0
				|| !isTouchBlocked(buttonX2[i], buttonY2[i], gameOver)
				|| pendingTarget[i] != -1) {
			// 画面の状態を変える必要あり
			needsRedraw[i] = true;
			updateSlot(buttonX2[i], buttonY2[i], i);

		}
	}

	/** 直前と違う種類を選び、プレイヤーや既存の出現地点から離れた空きマスに出現地点を追加する */
	private void chooseTargetCell() {
		// After the kind loop, k is never the previous kind, and there are never more than four
		// points.
		if ((flags & 1) != 0) {
			return;
		}
		int k;
		boolean retry;
		do {
			k = randomBelow(6);
			retry = k == hitCount;
			switch (k) {
			case 0:
				// Kind 0 is refused once its count passes three quarters of its limit. A limit of
				// 20 refuses it above 15.
				retry |= ammoCount > bossSpeed * 3 / 4;
				break;
			case 1:
				retry |= coinCount2 > aimAngle * 3 / 4;
				retry |= (flags & 4) != 0;
				break;
			case 4:
				retry |= (flags & 4) != 0;
				break;
			}
		} while (retry);
		hitCount = k;
		for (int trialB = 0;;) {
			// Row 0 is never chosen.
			int kind = randomBelow(mapWidth), jj = randomBelow(mapHeight
					- 1) + 1;
			int trial;
			// A cell is refused if isOccupied is false, if it is within Manhattan distance 2 of
			// the player's cell, or if it holds 999. During the first 10 trials it is also refused
			// within distance 4 of (jumpTimer, killCount).
			if (isOccupied(kind, jj)) {
				trial = (Math.abs(playerX / 2000 - kind) + Math.abs(playerY / 2000
						- jj)) < 3 ? 1 : 0;
				if (trialB < 10
						&& (Math.abs(jumpTimer - kind)
								+ Math.abs(killCount - jj) < 5)) {
					trial = 1;
				}
				if (costMap[jj][kind] == 999) {
					trial = 1;
				}
			} else {
				trial = 1;
			}
			for (int ii = 0; ii < bonusCount; ii++) {
				int distance = Math.abs(kind - blockLeft[ii]) + Math.abs(jj - eventY[ii]);
				// A point at distance 1 or less from an existing point is always refused. During
				// the first 10 trials, anything closer than 8 is refused.
				if (distance <= 1 || (trialB < 10 && distance < 8)) {
					trial = 1;
					break;
				}
			}
			// After 1000 trials the last cell is taken even if it was refused.
			if (++trialB >= 1000 || trial == 0) {
				if (bonusCount >= 4) {
					return;
				}
				blockLeft[bonusCount] = kind;

				eventY[bonusCount] = jj;
				eventKind[bonusCount] = k;
				eventTimers[bonusCount] = 350;
				bonusCount++;
				bulletSpeed = 0;
				return;
			}
		}
	}

	private void triggerWave(int wave) {
		// Nothing starts while a blink is still running.
		if (blinkTick != 0)
			return;
		// A wave of -1 scans frames 1 to 9 in order and marks only the first frame that has
		// cleared enemies. Slots with x of -9999 are skipped.
		if (wave == -1) {
			for (int j = 1; j <= 9; j++) {
				for (int i = 0; i < enemyCount2; i++)
					if (enemyX2[i] != -9999 
					&& enemyHealth[i] <= 0
						&& blockFrame[i] == j) {
						blockVisible[i] = true;
						blinkTick = 60;
					}
				if (blinkTick != 0)
					return;
			}
			return;
		}
		int i = 9;
		switch (wave) {
		case 20:
			i = 1;
			break;
		case 40:
			i = 2;
			break;
		case 60:
			i = 3;
			break;
		case 90:
			i = 4;
			break;
		case 120:
			i = 5;
			break;
		case 150:
			i = 6;
			break;
		case 180:
			i = 7;
			break;
		case 240:
			i = 8;
			break;
		case 300:
			i = 9;
			break;
		// Only the listed wave values start a blink. Any other value is ignored.
		default:
			return;
		}
		for (int j = 0; j < enemyCount2; j++)
			if (enemyX2[j] != -9999 && enemyHealth[j] <= 0
					&& blockFrame[j] == i) {
				blockVisible[j] = true;
				blinkTick = 60;
			}
	}

	private void layoutMenu(String mm[], int a, int b, int c, boolean[] f) {
		int length = mm.length, w = 0;
		for (int i = 0; i < length; i++) {
			if (w <= renderer.stringWidth(mm[i])) {
				w = renderer.stringWidth(mm[i]);
			}
		}
		// The width allows 36 pixels beyond the widest string.
		drawList(mm, a, b, c, w + 3 * 12, f);
	}

	private String getCaption() {
		return "ボタン\n 反転";
	}

	/** 向いている方向の同じ列・行に、遮るもののない敵がいるか */
	private boolean hasEnemyInLine() {
		// Adding 1000 before dividing rounds to the nearest cell, so 4999 gives 2 and 5000 gives
		// 3.
		int j = (playerX + 1000) / 2000;
		int k = (playerY + 1000) / 2000;
		boolean f = false;
		for (int i = 0; i < enemyCount2; i++) {
			if (enemyHealth[i] > 0) {
				int x = enemyX2[i], y = enemyY[i];
				x = (x + 1000) / 2000;
				y = (y + 1000) / 2000;
				switch (dirX) {
				case 2: // y が減る向き
					if (Math.abs(playerX - enemyX2[i]) < 1000) {
						for (int ii = k; ii >= y; ii--) {
							// The first aligned enemy with a blocked path ends the whole search
							// with false, even if another enemy is in clear line.
							if (!isWalkable(j, ii)) {
								return false;
							}
							f = true;
						}
						if (f == true) {
							return f;
						}
					}
					break;
				case 3: // y が増える向き
					if (Math.abs(playerX - enemyX2[i]) < 1000) {
						for (int ii = k; ii <= y; ii++) {
							if (!isWalkable(j, ii)) {
								return false;
							}
							f = true;
						}
						if (f == true) {
							return f;
						}
					}
					break;
				case 1: // x が減る向き
					if (Math.abs(playerY - enemyY[i]) < 1000) {
						for (int ii = j; ii >= x; ii--) {
							if (!isWalkable(ii, k)) {
								return false;
							}
							f = true;
						}
						if (f == true) {
							return f;
						}
					}
					break;
				case 0: // x が増える向き
					if (Math.abs(playerY - enemyY[i]) < 1000) {
						for (int ii = j; ii <= x; ii++) {
							if (!isWalkable(ii, k)) {
								return false;
							}
							f = true;
						}
						if (f == true) {
							return f;
						}
					}
					break;
				}
			}
		}
		return false;
	}

	private void setPointerTarget(int x, int y, int i) {
		x = filterTouchInput(x);
		y = filterTouchInput2(y);
		boolean e = clamped;
		if (e) {
			if (x >= 239) {
				x = 239;
			}
			if (x <= 0) {
				x = 0;
			}
		}
		buttonX2[i] = x;
		buttonY2[i] = y;
		engaged[i] = false;
		active = false;
		if (i == 0) {
			updateSpeed();
		}
		if (dragging
				|| animating3

				|| animating
				|| busy
				|| i != 0 || !isBlocked2(buttonX2[i], buttonY2[i], gameOver)
				|| pendingTarget[i] != -1) {
			handleMenuAction(buttonX2[i], buttonY2[i], i);
			needsRedraw[i] = false;
			padPressed[i] = false;
			dirty = false;
		} else {
			padPressed[i] = false;
		}
	}

	private void setLabel(int id, String label) {
		int slot = findSlot(id);
		if (slot >= 0) {
			boardLabels[slot] = new StringBuffer(label);
		}
	}

	private void scheduleInterstitialAd() {
		adCount = 2;
	}

	private boolean pushEnemyUp(int i) {
		boolean b = false;
		// The enemy is moved up 10 units at a time. It stops once it is more than 1000 above
		// homeY. Returns whether it moved at all.
		while (isNearCamera(enemyX2[i], enemyY[i])) {
			enemyY[i] -= 10;
			b = true;
			if (homeY - 1000 > enemyY[i]) {
				break;
			}
		}
		return b;
	}

	private void drawCursor(int x, int y) {
		renderer.drawRegion(cursorSprite, x, y, 0, 0, 6, 11);
	}

	private void showRestartMenu() {
		setNames("", "戻る");
		beginSave();
		drawCenteredText("最初からやり直します。");
		commitSave();
		int ii = waitForInput();
		if (ii == 2) {
			restartLevel = level;
			pageGroup = animStep;
			resetStage();
		} else {
			enterSwitchMenu();
		}
	}

	private int keyToAction(int k) {
		switch (k) {
		// Volume keys return -1 so the system keeps handling them.
		case 24: // 音量キー
		case 25:
			return -1;
		}
		// A mapping found by findItem takes priority over every fixed mapping below.
		int ki = findItem(k);
		if (ki != -1) {
			return ki;
		}
		
		// When a Start button exists, Back acts as action 1.
		if (KeyCharacterMap.deviceHasKey(108) && k == 4) {
			return 1;
		}
		switch (k) {
		// Gamepad A, B, X and Y take their actions from bulletCounts, so they can be remapped.
		case 96:
			ki = bulletCounts[0];
			break;
		case 97:
			ki = bulletCounts[1];
			break;
		case 99:
			ki = bulletCounts[2];
			break;
		case 100:
			ki = bulletCounts[3];
			break;
		}
		switch (k) {
		case 96:
		case 97:
		case 99:
		case 100:
			return ki;
		case 23:
		case 54:
		case 65:
			return 1;
		case 19:
		case 37:
			return 2;
		case 20:
		case 41:
		case 66:
			return 3;
		case 21:
		case 38:
		case 44:
			return 4;
		case 22:
		case 30:
		case 39:
		case 40:
			return 5;
		case 1:
		case 45:
		case 62:
		case 94:
		case 131:
		case 133:
			return 6;
		case 2:
		case 4:
		case 27:
		case 95:
		case 132:
		case 134:
			return 7;
		case 7: // 数字キー・*・#
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
			// The digit keys, * and # give actions 8 to 19.
			return k + 1;
		case 29:
		case 82:
		case 108:
			return 19;
		case 47:
		case 109:
			return 18;
		case 32:
		case 102:
			return 20;
		case 34:
		case 103:
			return 21;
		case 52:
		case 98:
		case 104:
			return 22;
		case 50:
		case 101:
		case 105:
			return 23;
		case 106:
			return 24;
		case 107:
			return 25;
		}
		return -1;
	}

	private boolean isInsideRect(int left, int right, int top, int bottom, int x, int y) {
		return (left <= x && x <= right) && (top <= y && y <= bottom);
	}

	private void pauseBriefly() {
		playEffect(100);
	}

	/**
	 * When a move is blocked, this slides the player onto the next free row or column, 399 units
	 * inside the cell edge. With nextY of 3, playerY becomes 5601.
	 */
	private void steerCursor(int i) {
		if (!outOfBounds) {
			return;
		}
		int x = playerX, y = playerY;

		int cellX = toCellIndex(x + 400);
		int cellY = toCellIndex(playerY + 400);
		int step = -1;
		switch (i) {
		case 0:
		case 1: {
			if (i != 1) {
				step = 1;
			}
			int nextY = cellY + 1;
			if (isOccupied(cellX + step, nextY)
					&& toCellIndex(playerY + 1300) != cellY) {
				playerY = nextY * 2000 - 399;
				return;
			}
			int nx = toCellIndex(playerX + 400);
			int ny = toCellIndex(playerY - 400);
			if (isOccupied(nx + step, ny)
					&& toCellIndex(playerY - 1300) + 1 != ny + 1) {
				playerY = ny * 2000 + 399;
				return;
			}
			break;
		}
		case 2:
		case 3: {
			if (i != 2) {
				step = 1;
			}
			int nextX = cellX + 1;
			if (isOccupied(nextX, cellY + step)
					&& toCellIndex(playerX + 1300) != cellX) {
				playerX = nextX * 2000 - 399;
				return;
			}
			int nx = toCellIndex(playerX - 400);
			if (isOccupied(nx, toCellIndex(playerY + 400) + step)
					&& toCellIndex(playerX - 1300) + 1 != nx + 1) {
				playerX = nx * 2000 + 399;
				return;
			}
			break;
		}
		}
		playerX = x;
		playerY = y;
	}

	private void resetState() {
		scrollOffset = 0;
		selectedIndex = -1;
		scrollOffset2 = 0;
		selectedIndex2 = -1;
		touchedIndex = -1;
		heldIndex = -1;
		scrolling = false;
	}

    // Pushes the player up in steps of 10 until both probe cells are occupied (at most 35 steps).
    private boolean clampCameraToMap(int flag) {
        int column = toCellIndex(playerX + 400);
        int row = toCellIndex(playerY - 400) + 1;
        boolean progress = true;
        if (!isOccupied(column, row)) {
            // outOfBounds is set from the starting position, before any lift, so it stays set even if the
            // lift then reaches an occupied cell.
            outOfBounds = true;
        }
        int count = 0;
        while (!isOccupied(column, row) && count < 35) {
            playerY -= 10;
            row = toCellIndex(playerY - 400) + 1;
            count++;
        }
        int leftColumn = toCellIndex(playerX - 400) + 1;
        int leftRow = toCellIndex(playerY - 400) + 1;
        if (!isOccupied(leftColumn, leftRow)) {
            outOfBounds = true;
        }
        // count carries over from the first loop, so both lifts share one budget of 35 steps of
        // 10, at most 350 in total.
        while (!isOccupied(leftColumn, leftRow) && count < 35) {
            playerY -= 10;
            leftRow = toCellIndex(playerY - 400) + 1;
            count++;
        }
        // With flag 1, a player that never moved, or needed more than 30 steps, is put back at
        // homeX, homeY.
        if (flag == 1 && (count == 0 || count > 30)) {
            playerX = homeX;
            playerY = homeY;
        }
        // Ending at that spot returns false, also when the player was already there without a
        // reset. Every other case returns true.
        return playerX == homeX && playerY == homeY ? false : progress;
    }

    private void drawCenteredMenu(String[] paramArrayOfString, int paramInt1, int paramInt2) {
        int count = paramArrayOfString.length;
        int max = 0;
        for (int index = 0; index < count; index++) {
            if (max <= renderer.stringWidth(paramArrayOfString[index])) {
                max = renderer.stringWidth(paramArrayOfString[index]);
            }
        }
        // Width is the widest label plus 36, centred in 240. A widest label of 100 gives width 136
        // at x 52, and an empty array gives width 36.
        int leftRight = max + 36;
        drawList(paramArrayOfString, (240 - leftRight) / 2, paramInt1, paramInt2, leftRight, null);
    }

    private void drawTankFrame(int i, int j, int k, int l, int i1) {
        boolean[] araz = getNeighborFlags(i, j, i1, true);
        // In doubleDrawing mode, a cell with none of its eight neighbour flags set draws nothing.
        if (doubleDrawing && !araz[0] && !araz[1] && !araz[2] && !araz[3]
                && !araz[4] && !araz[5] && !araz[6] && !araz[7]) {
            return;
        }
        // r is the first sprite of the set: 22 or 23 for types 2 and 3, 24 for 6, 26 for 8, and 26
        // for 7, 9 and 10 next to a type-1 cell (else 28). Type 11 gets 25 or 27, and any other
        // type 0. Types 7 to 11 draw their plain tile underneath first.
        int r;
        if (i1 == 2) {
            r = 22;
        } else if (i1 == 3) {
            r = 23;
        } else {
            r = 28;
            switch (i1) {
                case 6:
                    r = 24;
                    break;
                case 7:
                    if (hasAdjacentCell(i, j, 1)) {
                        r = 26;
                    }
                    drawTileAt(k, l, i1);
                    break;
                case 8:
                    drawTileAt(k, l, i1);
                    r = 26;
                    break;
                case 9:
                case 10:
                    if (hasAdjacentCell(i, j, 1)) {
                        r = 26;
                    }
                    drawTileAt(k, l, i1);
                    break;
                case 11:
                    r = !hasAdjacentCell(i, j, 8) && !hasAdjacentCell(i, j, 9)
                            && !hasAdjacentCell(i, j, 10) && !hasAdjacentCell(i, j, 7) ? 25 : 27;
                    drawTileAt(k, l, i1);
                    break;
                default:
                    r = 0;
                    break;
            }
        }
        int full = i1 & 0xff;

        // Each part: bit 0x01 and bit 0x10 come from two neighbours, 0x11 uses a third one.
        int metric = (araz[0] ? 1 : 0) | (araz[2] ? 0x10 : 0);
        switch (metric) {
            case 0:
                drawSprite2(k, l, r, 4);
                break;
            case 1:
                drawSprite2(k, l, r + 32, 4);
                break;
            case 16:
                drawSprite2(k, l, r + 16, 4);
                break;
            case 17:
                // Each part adds an offset to r: 0 for neither neighbour, 16 for only the 0x10
                // one, 32 for only the 0x01 one. With both, the diagonal flag picks the type's low
                // byte instead of r+48. For example, r=28 with only araz[0] set draws sprite 60.
                drawSprite2(k, l, araz[4] ? full : r + 48, 4);
                break;
        }

        metric = (araz[1] ? 1 : 0) | (araz[2] ? 0x10 : 0);
        switch (metric) {
            case 0:
                drawSprite2(k, l, r, 5);
                break;
            case 1:
                drawSprite2(k, l, r + 32, 5);
                break;
            case 16:
                drawSprite2(k, l, r + 16, 5);
                break;
            case 17:
                drawSprite2(k, l, araz[5] ? full : r + 48, 5);
                break;
        }

        metric = (araz[0] ? 1 : 0) | (araz[3] ? 0x10 : 0);
        switch (metric) {
            case 0:
                drawSprite2(k, l, r, 6);
                break;
            case 1:
                drawSprite2(k, l, r + 32, 6);
                break;
            case 16:
                drawSprite2(k, l, r + 16, 6);
                break;
            case 17:
                drawSprite2(k, l, araz[6] ? full : r + 48, 6);
                break;
        }

        metric = (araz[1] ? 1 : 0) | (araz[3] ? 0x10 : 0);
        switch (metric) {
            case 0:
                drawSprite2(k, l, r, 7);
                break;
            case 1:
                drawSprite2(k, l, r + 32, 7);
                break;
            case 16:
                drawSprite2(k, l, r + 16, 7);
                break;
            case 17:
                drawSprite2(k, l, araz[7] ? full : r + 48, 7);
                break;
        }
    }

    private void returnToStageSelect() {
        setNames("", "戻る");
        beginSave();
        drawCenteredText("ステージ選択に戻ります。");
        commitSave();
        int i = waitForInput();
        // Input 2 returns to stage select with a wipe. Any other input opens the switch menu.
        if (i == 2) {
            playWipeTransition();
            gameState = 2;
        } else {
            enterSwitchMenu();
        }
    }

    private int getCellType(int i, int j) {
        // tileMap is indexed [row][column]. The type is bits 8..23, so 0x012345 gives 0x123.
        return (tileMap[j][i] & 0xffff00) >> 8;
    }

    // True when one of the four orthogonal neighbours holds the given cell type.
    private boolean hasAdjacentCell(int i, int j, int k) {
        int[][] array = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
        // A column or row of -1 gives false without checking any neighbour. Neighbours off the map
        // are skipped.
        for (int i1 = 0; i1 < 4 && i != -1 && j != -1; i1++) {
            int[] b = array[i1];
            int j1 = b[0] + i;
            int k1 = b[1] + j;
            if (j1 >= 0 && mapWidth - 1 >= j1 && k1 >= 0 && mapHeight - 1 >= k1) {
                int l2 = getCellType(j1, k1);
                int k3 = getCellType(j1, k1);
                // Types of 256 or more are compared by their upper byte only, so type 0x107
                // matches k = 1. Smaller types are compared whole.
                if (l2 >= 256) {
                    k3 = (k3 & 0xff00) >> 8;
                }
                if (k == k3) {
                    return true;
                }
            }
        }
        return false;
    }

    private void playBgm(boolean flag) {
        int i = bgmVolume;
        if (i > 0 && flag) {
            // Volume is bgmVolume times 20, so 3 gives 60. A bgmVolume of zero or less stops
            // the music even when flag is set.
            mainStage.setVolume(i * 20);
            mainStage.play();
        } else {
            mainStage.stop();
        }
    }

    // Moves to the next (or previous) enabled slot, wrapping between 0 and 7.
    private void cycleSlot(boolean paramBoolean) {
        if (paramBoolean) {
            do {
                int i = this.curMode;
                if (i >= 7) {
                    i = 0;
                } else {
                    i++;
                }
                this.curMode = i;
            } while (!this.cellBlocked[this.curMode]);
        } else {
            do {
                int n = this.curMode;
                if (n <= 0) {
                    n = 7;
                } else {
                    n--;
                }
                this.curMode = n;
            } while (!this.cellBlocked[this.curMode]);
        }
    }

    private void addLabeledItem(int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean) {
        // Large items with x over 120 shift 8 left, matching the extra 8 of width added below.
        if (paramBoolean && paramInt1 > 120) {
            paramInt1 -= 8;
        }
        String dir;
        if (paramInt3 == 3) {
            dir = "←";
        } else if (paramInt3 == 4) {
            dir = "→";
        } else if (paramInt3 == 5) {
            dir = "↑";
        } else if (paramInt3 == 6) {
            dir = "↓";
        } else {
            dir = "";
        }

        this.blockX[entryCount] = paramInt1;
        this.blockY[entryCount] = paramInt2;
        this.menuLabels2[entryCount] = dir;
        this.buttonTips[entryCount] = null;
        int k = graphics.stringWidth(dir);

        // Width is the label width plus 8, and height is the font height plus 4. The large form
        // adds 8 and 4 more, so a 12-wide arrow gives 20 or 28.
        int p = k + 8;
        if (paramBoolean) {
            p += 8;
        }
        this.blockWidth[entryCount] = p;

        this.btnTextHeight[entryCount] = graphics.getFontHeight();

        p = btnTextHeight[entryCount] + 4;
        if (paramBoolean) {
            p += 4;
        }
        this.blockHeight[entryCount] = p;

        this.blockTargets[entryCount] = paramInt3;

        // Left and right arrows record the current gameState in jumpFrames and set inverted.
        if (paramInt3 == 3 || paramInt3 == 4) {
            this.jumpFrames = gameState;
            this.inverted = true;
        }

        entryCount++;
        boolean flag = false;
        // flag is true when findBlockAt at the first pointer position returns this entry's target.
        // The entry has already been counted by then.
        if (findBlockAt(buttonX2[0], buttonY2[0], false) == paramInt3) {
            flag = true;
        }
        startEntry(paramInt3, flag);
    }

    private boolean moveUntilBlocked() {
        boolean cont = false;
        while (isNearCell(playerX, playerY)) {
            playerY -= 10;
            cont = true;
            // This stops once playerY is more than 100 above homeY, keeping the step that
            // crossed it. The result is true if any step was taken.
            if (homeY - 100 > playerY) {
                break;
            }
        }
        return cont;
    }

    private void drawMessageBox(String paramString, int paramInt) {
        int off = (240 - paramInt) / 2;
        int h = paramInt - 24;
        String str = wrapText(paramString, h);
        int count = countChar(str, '\n');
        // Height is 16 per newline plus 12, so two newlines give 44, placed at y 98. Text is
        // wrapped to the box width minus 24 and starts 8 below the top.
        int h3 = count * 16 + 12;
        int off2 = (240 - h3) / 2;
        drawPanel(off, off2, paramInt, h3);
        drawCenteredLine(wrapText(paramString, h), off2 + 8);
    }

    // Draws the four parts (4..7) of a bordered tile; 0x100, 0x10 and 0x01 mark which neighbours are set.
    private void drawBorderFrame(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5) {
        boolean[] bb = getNeighborFlags(paramInt1, paramInt2, paramInt5, false);
        int base;
        if (paramInt5 == 4) {
            base = 33;
        } else if (paramInt5 == 5) {
            base = 36;
        } else {
            base = 0;
        }
        // All eight neighbours set draw one tile at base (33 for type 4, 36 for type 5, else 0).
        // No edge neighbour at all draws the plain tile of the type.
        if (bb[0] && bb[1] && bb[2] && bb[3] && bb[4] && bb[5] && bb[6] && bb[7]) {
            drawTileAt(paramInt3, paramInt4, base);
            return;
        }
        if (!bb[0] && !bb[1] && !bb[2] && !bb[3]) {
            drawTileAt(paramInt3, paramInt4, paramInt5);
            return;
        }

        int own = (bb[0] ? 1 : 0) | (bb[2] ? 0x100 : 0) | (bb[4] ? 0x10 : 0);
        int cross = (bb[1] ? 1 : 0) | (bb[3] ? 0x100 : 0) | (bb[7] ? 0x10 : 0);
        // The diagonal bit only matters when both edges are set. 257 (both edges, no diagonal)
        // draws base. Only 273 consults the opposite edges in cross. Part sprites are base plus or
        // minus 1, 15, 16 or 17.
        switch (own) {
            case 0:
            case 16:
                drawSprite2(paramInt3, paramInt4, base - 17, 4);
                break;
            case 1:
            case 17:
                drawSprite2(paramInt3, paramInt4, bb[1] ? base - 16 : base - 15, 4);
                break;
            case 256:
            case 272:
                drawSprite2(paramInt3, paramInt4, bb[3] ? base - 1 : base + 15, 4);
                break;
            case 257:
                drawSprite2(paramInt3, paramInt4, base, 4);
                break;
            case 273:
                switch (cross) {
                    case 0:
                    case 16:
                        drawSprite2(paramInt3, paramInt4, base + 17, 4);
                        break;
                    case 1:
                    case 17:
                        drawSprite2(paramInt3, paramInt4, base + 16, 4);
                        break;
                    case 256:
                    case 272:
                        drawSprite2(paramInt3, paramInt4, base + 1, 4);
                        break;
                    case 257:
                    case 273:
                        drawSprite2(paramInt3, paramInt4, base, 4);
                        break;
                }
                break;
        }

        own = (bb[1] ? 1 : 0) | (bb[2] ? 0x100 : 0) | (bb[5] ? 0x10 : 0);
        cross = (bb[0] ? 1 : 0) | (bb[3] ? 0x100 : 0) | (bb[6] ? 0x10 : 0);
        switch (own) {
            case 0:
            case 16:
                drawSprite2(paramInt3, paramInt4, base - 15, 5);
                break;
            case 1:
            case 17:
                drawSprite2(paramInt3, paramInt4, bb[0] ? base - 16 : base - 17, 5);
                break;
            case 256:
            case 272:
                drawSprite2(paramInt3, paramInt4, bb[3] ? base + 1 : base + 17, 5);
                break;
            case 257:
                drawSprite2(paramInt3, paramInt4, base, 5);
                break;
            case 273:
                switch (cross) {
                    case 0:
                    case 16:
                        drawSprite2(paramInt3, paramInt4, base + 15, 5);
                        break;
                    case 1:
                    case 17:
                        drawSprite2(paramInt3, paramInt4, base + 16, 5);
                        break;
                    case 256:
                    case 272:
                        drawSprite2(paramInt3, paramInt4, base - 1, 5);
                        break;
                    case 257:
                    case 273:
                        drawSprite2(paramInt3, paramInt4, base, 5);
                        break;
                }
                break;
        }

        own = (bb[0] ? 1 : 0) | (bb[3] ? 0x100 : 0) | (bb[6] ? 0x10 : 0);
        cross = (bb[1] ? 1 : 0) | (bb[2] ? 0x100 : 0) | (bb[5] ? 0x10 : 0);
        switch (own) {
            case 0:
            case 16:
                drawSprite2(paramInt3, paramInt4, base + 15, 6);
                break;
            case 1:
            case 17:
                drawSprite2(paramInt3, paramInt4, bb[1] ? base + 16 : base + 17, 6);
                break;
            case 256:
            case 272:
                drawSprite2(paramInt3, paramInt4, bb[2] ? base - 1 : base - 17, 6);
                break;
            case 257:
                drawSprite2(paramInt3, paramInt4, base, 6);
                break;
            case 273:
                switch (cross) {
                    case 0:
                    case 16:
                        drawSprite2(paramInt3, paramInt4, base - 15, 6);
                        break;
                    case 1:
                    case 17:
                        drawSprite2(paramInt3, paramInt4, base - 16, 6);
                        break;
                    case 256:
                    case 272:
                        drawSprite2(paramInt3, paramInt4, base + 1, 6);
                        break;
                    case 257:
                    case 273:
                        drawSprite2(paramInt3, paramInt4, base, 6);
                        break;
                }
                break;
        }

        own = (bb[1] ? 1 : 0) | (bb[3] ? 0x100 : 0) | (bb[7] ? 0x10 : 0);
        cross = (bb[0] ? 1 : 0) | (bb[2] ? 0x100 : 0) | (bb[4] ? 0x10 : 0);
        switch (own) {
            case 0:
            case 16:
                drawSprite2(paramInt3, paramInt4, base + 17, 7);
                break;
            case 1:
            case 17:
                drawSprite2(paramInt3, paramInt4, bb[0] ? base + 16 : base + 15, 7);
                break;
            case 256:
            case 272:
                drawSprite2(paramInt3, paramInt4, bb[2] ? base + 1 : base - 15, 7);
                break;
            case 257:
                drawSprite2(paramInt3, paramInt4, base, 7);
                break;
            case 273:
                switch (cross) {
                    case 0:
                    case 16:
                        drawSprite2(paramInt3, paramInt4, base - 17, 7);
                        break;
                    case 1:
                    case 17:
                        drawSprite2(paramInt3, paramInt4, base - 16, 7);
                        break;
                    case 256:
                    case 272:
                        drawSprite2(paramInt3, paramInt4, base - 1, 7);
                        break;
                    case 257:
                    case 273:
                        drawSprite2(paramInt3, paramInt4, base, 7);
                        break;
                }
                break;
        }
    }

    private boolean applyTouchAction(int opcode, int arg1i, int arg2i, float[] argf, float[] argg) {
        synchronized (LockHolder.lock) {
            boolean mm = graphics.isBusy();
            // While graphics is busy, nothing is applied and false is returned.
            if (!mm) {
                if (opcode == 0) {
                    // Opcodes 0 and 1 use only pointer arg1i. Opcode 2 updates pointers
                    // 0..arg2i-1, so argf and argg need that many entries. Any other opcode
                    // changes nothing but still returns true.
                    setTarget((int) argf[arg1i], (int) argg[arg1i], arg1i);
                } else if (opcode == 1) {
                    setPointerTarget((int) argf[arg1i], (int) argg[arg1i], arg1i);
                } else if (opcode == 2) {
                    for (int idx = 0; idx < arg2i; idx++) {
                        setPointerPosition((int) argf[idx], (int) argg[idx], idx);
                    }
                }
                return true;
            }
        }
        return false;
    }

    // Pushes quick repeated touches near the left or right edge out past the screen edge.
    private int filterTouchInput(int arg) {
        if (!test && !Tank.touchFilterDisabled) {
            long now = System.currentTimeMillis();
            // For 1200 ms after a touch in the middle band 24..215, input passes through unchanged
            // and the edge states are not updated.
            if (now - startTime2 < 1200L) {
                return arg;
            }
            boolean edgeHeld = leftHeld || alertWindow;
            // edgeHeld is read before leftHeld and alertWindow are updated, so a held state on
            // either side lets the next quick touch on the other side be pushed out too.
            if (now - expireAtY < 600L) {
                // A touch at 0..19 within 600 ms of the previous one, while an edge is held,
                // becomes -8. leftHeld then stays set only for values -128..-1.
                if (edgeHeld && arg >= 0 && arg < 20) {
                    arg = -8;
                }
                leftHeld = -128 <= arg && arg < 0;
            } else {
                leftHeld = false;
            }
            expireAtY = now;
            if (now - expireAtX < 600L) {
                // The right edge works the same way: 220..239 becomes 248, and alertWindow holds
                // for 240..287.
                if (edgeHeld && 220 <= arg && arg < 240) {
                    arg = 248;
                }
                alertWindow = 240 <= arg && arg < 288;
            } else {
                alertWindow = false;
            }
            expireAtX = now;
            if (24 <= arg && arg < 216) {
                startTime2 = now;
            }
        }
        return arg;
    }

    private boolean areEnemiesDefeated() {
        for (int idx = 0; idx < enemyCount2; idx++) {
            // An enemy still counts while its health is above zero or its block is visible. With
            // enemyCount2 of 0, the result is true.
            if (enemyHealth[idx] > 0 || blockVisible[idx]) {
                return false;
            }
        }
        return true;
    }
    /**
     * Halving seVolume uses integer division, so seVolume 0 or 1 gives level 0 and playSoundAt
     * stays silent. For seVolume 10 and effect 3 the level is 5*10 = 50.
     */
    private void playEffect(int effect) {
        int volume = this.seVolume / 2;
        switch (effect) {
            case 100:
                playSoundAt(0, volume * 10);
                break;
            case 101:
                playSoundAt(8, volume * 20);
                break;
            case 1:
                playSoundAt(2, volume * 5);
                break;
            case 2:
                playSoundAt(3, volume * 5);
                break;
            case 3:
                playSoundAt(4, volume * 10);
                break;
            case 4:
                playSoundAt(5, volume * 20);
                break;
            case 5:
                playSoundAt(6, volume * 10);
                break;
            case 6:
                playSoundAt(7, volume * 10);
                break;
            default:
                playSoundAt(1, volume * 5);
                break;
        }
    }

    /**
     * Clearing only moves x far out of range; enemyY is left as it was.
     */
    private void clearEnemySlot(int i) {
        this.enemyX2[i] = -9999;
    }

    private void restartGame() {
        resetState(false);
    }

    /**
     * Pushes the enemy right in 10-unit steps while it is inside the player's camera window. It
     * stops once x passes homeX+1000, and returns true if it moved at all.
     */
    private boolean scrollUp(int i) {
        boolean z = false;
        while (isNearCamera(this.enemyX2[i], this.enemyY[i])) {
            int[] iArr = this.enemyX2;
            iArr[i] = iArr[i] + 10;
            if (this.homeX + 1000 < this.enemyX2[i]) {
                z = true;
                break;
            }
            z = true;
        }
        return z;
    }

    /**
     * The panel is 24 px wider than the text and sits centred on the 240 px screen. Height is 34
     * px plus 16 per wrapped line break, so text 96 px wide gives a 120 px panel at x 60.
     */
    private void drawCenteredLabel(String str, int y) {
        int measureText = measureText(str);
        int width = measureText + 24;
        int x = (240 - width) / 2;
        int height = (countChar(wrapText(str, measureText), '\n') * 16) + 34;
        drawLabeledPanel(x, y, width, height);
        drawCenteredLine(wrapText(str, measureText), y + 8);
    }

    private void drawFramedText(int x, int y, int width, int height, int color, int flags) {
        drawTile(x, y, width - 8, height, color, flags);
    }

    private void releaseButtons() {
        // Bit 0 of colorIndex opens help page 0 before all bits are cleared.
        if ((1 & this.colorIndex) != 0) {
            showHelp(0);
        }
        this.colorIndex = 0;
    }

    /**
     * Within 1200 ms of the last accepted key in 24..215, input passes through without updating
     * the repeat state. Otherwise, a second key within 600 ms after one in 240..263 turns 220..239
     * into 248.
     */
    private int filterTouchInput2(int key) {
        if (this.clamped && !Tank.touchFilterOff) {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - this.startTime2 < 1200) {
                return key;
            }
            boolean repeat = false;
            if (currentTimeMillis - this.expireAtZ < 600) {
                if (this.doubleTap && 220 <= key && key < 240) {
                    key = 248;
                }
                // The range test runs after the remap, so a remapped 248 keeps the repeat chain
                // going.
                if (240 <= key && key <= 263) {
                    repeat = true;
                }
            }
            this.doubleTap = repeat;
            this.expireAtZ = currentTimeMillis;
            if (24 <= key && key < 216) {
                this.startTime2 = currentTimeMillis;
            }
        }
        return key;
    }

    /**
     * Out-of-map positions count as not solid. The tile id sits in bits 8..15 of the cell, so x
     * 5000 falls in column 2. A hit also calls addItem.
     */
    private boolean hitsSolidTile(int x, int y, int vx) {
        int col = x / 2000;
        int row = y / 2000;
        if (col < 0 || row < 0 || this.mapWidth - 1 < col || this.mapHeight - 1 < row) {
            return false;
        }
        switch ((this.tileMap[row][col] & 0xff00) >> 8) {
            case 113:
            case 114:
            case 115:
            case 129:
            case 130:
            case 131:
                addItem(x, y, vx);
                return true;
            default:
                return false;
        }
    }

    /**
     * A sound is skipped if it played less than 50 ms ago. Volume is level²/100 as a percentage,
     * so level 50 gives 25, i.e. 0.25.
     */
    private void playSoundAt(int sound, int level) {
        if (level == 0) {
            return;
        }
        int volume = (level * level) / 100;
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - this.cellTimes[sound] < 50) {
            return;
        }
        // soundIds holds the SoundPool sound id for each sound index, and cellTimes holds the
        // last play time.
        this.soundPool.play(this.soundIds[sound], ((float) volume) / 100.0f, ((float) volume) / 100.0f, 0, 0, 1.0f);
        this.cellTimes[sound] = currentTimeMillis;
    }

    private void onIdle2() {
    }

    private void resetState(boolean confirmed) {
        this.frameSize = 0;
        this.countdown = -1;
        this.entryCount = 0;
        // Records the state that was active when the reset happened.
        this.lockStateB = this.gameState;
        this.confirmed = confirmed;
        this.jumpFrames = -1;
        this.inverted = false;
    }

    /**
     * Pushes the player right in 10-unit steps until both probe cells are occupied. The two probes
     * share one budget of 35 steps, so the shift is at most 350 units.
     */
    private boolean findFreeCell(int mode) {
        int cellX = toCellIndex(this.playerX + 400);
        int cellY = toCellIndex(this.playerY + 400);
        boolean isOccupied = isOccupied(cellX, cellY);
        boolean z = true;
        // Set when a probe starts on an unoccupied cell, and never cleared here.
        if (!isOccupied) {
            this.outOfBounds = true;
        }
        int steps = 0;
        while (!isOccupied(cellX, cellY) && steps < 35) {
            this.playerX += 10;
            cellX = toCellIndex(this.playerX + 400);
            steps++;
        }
        int cellX2 = toCellIndex(this.playerX + 400);
        int cellY2 = toCellIndex(this.playerY - 400) + 1;
        if (!isOccupied(cellX2, cellY2)) {
            this.outOfBounds = true;
        }
        while (!isOccupied(cellX2, cellY2) && steps < 35) {
            this.playerX += 10;
            cellX2 = toCellIndex(this.playerX + 400);
            steps++;
        }
        // In mode 1, no movement or more than 30 steps sends the player back to (homeX,
        // homeY). Ending exactly there returns false.
        if (mode == 1 && (steps == 0 || steps > 30)) {
            this.playerX = this.homeX;
            this.playerY = this.homeY;
        }
        if (this.playerX == this.homeX && this.playerY == this.homeY) {
            z = false;
        }
        return z;
    }

    private void drawCenteredText(String str) {
        drawCenteredAt(str, measureText(str) + 24);
    }

    /**
     * The fill is always five 2 px stripes, 10 px tall whatever the height. Style 0 is green and
     * any other style is yellow. Only style 2 gets the red frame.
     */
    private void drawGauge(int x, int y, int width, int height, int fill, int style) {
        drawColoredBar(x, y, width, height, Color.rgb(0, 0, 0));
        if (fill > 0) {
            if (style != 0) {
                drawColoredBar(x, y, fill, 2, Color.rgb(255, 255, 68));
                drawColoredBar(x, y + 2, fill, 2, Color.rgb(255, 255, 34));
                drawColoredBar(x, y + 4, fill, 2, Color.rgb(255, 255, 0));
                drawColoredBar(x, y + 6, fill, 2, Color.rgb(238, 221, 0));
                drawColoredBar(x, y + 8, fill, 2, Color.rgb(221, 187, 0));
            } else {
                drawColoredBar(x, y, fill, 2, Color.rgb(68, 255, 68));
                drawColoredBar(x, y + 2, fill, 2, Color.rgb(34, 255, 34));
                drawColoredBar(x, y + 4, fill, 2, Color.rgb(0, 255, 0));
                drawColoredBar(x, y + 6, fill, 2, Color.rgb(0, 221, 0));
                drawColoredBar(x, y + 8, fill, 2, Color.rgb(0, 187, 0));
            }
        }
        queueDraw(x, y, width, height, style != 2 ? Color.rgb(255, 255, 255) : Color.rgb(255, 0, 0));
    }

    private void exitGame() {
        this.dialogYes = false;
        this.exiting = false;
        int i = this.gameState;
        // Only the three play states ask confirmExit; every other state exits at once.
        boolean z = i == GSL_PLY || i == GSL_STG || i == GSL_SCR;
        if (z && !this.soundOn) {
            this.exiting = true;
        }
        if (!z || confirmExit()) {
            if (this.mainStage != null) {
                this.mainStage.release();
            }
            beginSave();
            drawColoredBar(0, 0, 240, 240, Color.rgb(0, 0, 0));
            drawCenteredColored("終了処理中...", 80, Color.rgb(255, 255, 255));
            commitSave();
            try {
                // An interrupt during this pause is ignored.
                Thread.sleep(100);
            } catch (Exception unused) {
            }
            reloadAssets();
            beginSave();
            // This picks an even message index from 0 to 18 (dropTimer 7 gives 4). It needs at
            // least 19 messages, and dropTimer must be at least -5 to keep the index non-negative.
            this.messageIndex = ((this.dropTimer + 5) % 10) * 2;
            updateText(1, "\uff71\uff78\uff7e\uff7d");
            updateText(2, "");
            saveProgress();
            drawColoredBar(0, 0, 240, 240, Color.rgb(0, 0, 0));
            drawCenteredColored("アプリを終了しました", 80, Color.rgb(255, 255, 255));
            drawCenteredColored("ミニお知らせ", 120, Color.rgb(255, 255, 255));
            showMessage(this.messages[this.messageIndex], 150, Color.rgb(255, 255, 255));
            commitSave();
            this.gameState = GSL_OVS;
            drawSidePanels();
        }
    }

    // Swaps characters of the user code one by one to build the key.
    private String buildLookupKey() {
        String key = Tank.userCode;
        if (key == null) {
            // Without a user code, a fixed code is used.
            key = "62bw245v46";
        }
        // No replacement produces a character that a later step replaces, so the order of these
        // steps does not change the result.
        key = this.replaceAll2(key, "1", "4");
        key = this.replaceAll2(key, "3", "0");
        key = this.replaceAll2(key, "5", "2");
        key = this.replaceAll2(key, "7", "8");
        key = this.replaceAll2(key, "9", "6");
        key = this.replaceAll2(key, "a", "z");
        key = this.replaceAll2(key, "c", "u");
        key = this.replaceAll2(key, "e", "f");
        key = this.replaceAll2(key, "g", "k");
        key = this.replaceAll2(key, "j", "b");
        key = this.replaceAll2(key, "l", "d");
        key = this.replaceAll2(key, "o", "r");
        key = this.replaceAll2(key, "q", "h");
        key = this.replaceAll2(key, "t", "i");
        key = this.replaceAll2(key, "v", "m");
        return this.replaceAll2(key, "w", "n");
    }

    /**
     * The window is strict: |dx| < 1600 and |dy| < 2000.
     */
    private boolean isNearCamera(int x, int y) {
        int dx = x - this.playerX;
        if ((x - this.playerX <= 0 ? -dx : dx) < 1600) {
            int dy = y - this.playerY;
            if ((y - this.playerY <= 0 ? -dy : dy) < 2000) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only in GSL_BOOT, for key 0 (which forwards value to updateSensors) and key 3.
     * Both redraw the setup screen between beginDraw and endDraw.
     */
    private boolean handleMenuKey(int key, int value) {
        boolean z = true;
        boolean z2 = false;
        if (key != 0) {
            if (key == 3 && this.gameState == GSL_BOOT) {
                this.renderer.beginDraw();
                drawSetupScreen();
                this.renderer.endDraw();
                return true;
            }
            z = false;
        } else {
            if (this.gameState == GSL_BOOT) {
                updateSensors(value);
                z2 = true;
            }
            if (this.gameState == GSL_BOOT) {
                this.renderer.beginDraw();
                drawSetupScreen();
                this.renderer.endDraw();
            } else {
                z = z2;
            }
        }
        return z;
    }

    private void loadSettings(String str, String str2, String str3, String str4) {
        if (this.dragging3 && (this.adFlagTop || this.adFlagBottom)) {
            return;
        }
        int state = this.gameState;
        if (state == GSL_OVS) {
            return;
        }
        // Beyond the checks in loadAllSettings, this also skips most states, letting through only
        // GSL_INFO, 3, GSL_PLY and GSL_STG.
        if (!this.adFlagTop && this.clamped && (this.configFlags & 2) != 0 && state != GSL_INFO && state != 3 && state != GSL_PLY && state != GSL_STG) {
            return;
        }
        this.label1 = setItemText(7, str);
        this.hasTouch = setItemText(8, str2);
        this.alive = setItemText(9, str3);
        this.boosted = setItemText(10, str4);
        flushSounds();
    }

    private void restartRound() {
        resetState(false);
    }

    /**
     * Stops 100 units past homeX so the loop cannot run forever.
     */
    private boolean scrollRight() {
        boolean z = false;
        while (isNearCell(this.playerX, this.playerY)) {
            this.playerX += 10;
            if (this.homeX + 100 < this.playerX) {
                z = true;
                break;
            }
            z = true;
        }
        return z;
    }

    private void drawCenteredAt(String str, int width) {
        drawCenteredLabel(str, (240 - ((countChar(wrapText(str, width - 24), '\n') * 16) + 34)) / 2);
    }

    // Draws a small arrow head; direction 0 points left, 1 points right.
    private void drawBar(int x, int y, int color, int direction) {
        int step;
        switch (direction) {
            case 0:
                step = -2;
                break;
            case 1:
                step = 2;
                break;
            default:
                step = 0;
                break;
        }
        drawColoredBar(x, y - 5, 2, 10, color);
        int x2 = x + step;
        drawColoredBar(x2, y - 4, 2, 8, color);
        int x3 = x2 + step;
        drawColoredBar(x3, y - 3, 2, 6, color);
        int x4 = x3 + step;
        drawColoredBar(x4, y - 2, 2, 4, color);
        drawColoredBar(x4 + step, y - 1, 2, 2, color);
    }

    private void refreshScreen() {
        stopGame();
    }

    /**
     * 4 and 6 are always skipped, so the result alternates between 1 and 2: 1 gives 2, 2 gives 1.
     * A value not in the table starts at index -1 and returns 1.
     */
    private int nextCyclic(int value) {
        int[] iArr = {1, 2, 4, 6};
        int index = -1;
        int length = iArr.length;
        for (int i = 0; i < length; i++) {
            if (iArr[i] == value) {
                index = i;
                break;
            }
        }
        int next;
        do {
            index++;
            if (index >= length) {
                index = 0;
            }
            next = iArr[index];
        } while (next == 4 || next == 6);
        return next;
    }

    /**
     * Each check calls tickPowerTimer again.
     */
    private boolean hasFlag8() {
        return (tickPowerTimer() & 8) != 0;
    }

    private void loadAllSettings(String str, String str2, String str3, String str4, String str5, String str6) {
        if (this.dragging3 && (this.adFlagTop || this.adFlagBottom) || !this.adFlagTop && this.clamped && (this.configFlags & 2) != 0) {
            return;
        }
        if (this.gameState == GSL_OVS) {
            return;
        }
        // Outside extended mode the first two strings are dropped, and the last four fill slots
        // 7..10 under loadSettings' stricter state filter.
        if (!this.extendedMode) {
            loadSettings(str3, str4, str5, str6);
            return;
        }
        this.label1 = setItemText(7, str);
        this.hasTouch = setItemText(8, str2);
        this.alive = setItemText(9, str3);
        this.boosted = setItemText(10, str4);
        this.clicked = setItemText(11, str5);
        this.drawn = setItemText(12, str6);
        flushPending();
    }

    /**
     * There is no bounds check, so entryCount must stay below the block array sizes; resetState
     * sets it back to 0. The entry starts active when the first touch point is already inside it.
     */
    private void addEntry(int x, int y, int width, int height, int target, String str, String str2) {
        int slot = target + 7;
        this.blockX[this.entryCount] = x;
        this.blockY[this.entryCount] = y;
        this.menuLabels2[this.entryCount] = str;
        this.buttonTips[this.entryCount] = str2;
        this.blockWidth[this.entryCount] = width;
        this.btnTextHeight[this.entryCount] = graphics.getFontHeight();
        this.blockHeight[this.entryCount] = height;
        this.blockTargets[this.entryCount] = slot;
        this.entryCount = this.entryCount + 1;
        startEntry(slot, findBlockAt(this.buttonX2[0], this.buttonY2[0], false) == slot);
    }

    private void setSize(int x, int y) {
        this.homeX = x;
        this.homeY = y;
    }

    /**
     * Rows are 16 px plus 12 px of padding, centred vertically; 3 rows give y 90.
     */
    private void drawMenu(String[] strArr, int selected) {
        drawCenteredMenu(strArr, (240 - ((strArr.length * 16) + 12)) / 2, selected);
    }

    private void drawTitleScreen() {
        this.renderer.drawImage(this.pSprite, 0, 0);
        if (this.blinkPhase2) {
            drawOutlinedCentered("TAP SCREEN!", 132, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        }
        drawOutlinedCentered("(C)Example Studio Ver.1.5", 224, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawMessageBox(4, 4);
    }

    /**
     * Appending 22 separators makes the result hold n+22 entries for n separators in str. The
     * first n+1 are the real fields and the rest are empty, e.g. "a,b" gives "a", "b" and 21 empty
     * strings.
     */
    private String[] splitByChar(char c, String str) {
        String str2 = str;
        for (int i = 0; i < 22; i++) {
            str2 = str2 + c;
        }
        int indexOf = str2.indexOf(c);
        int count = 0;
        while (indexOf >= 0) {
            count++;
            indexOf = str2.indexOf(c, indexOf + 1);
        }
        String[] strArr = new String[count];
        int indexOf2 = str2.indexOf(c);
        int start = 0;
        int index = 0;
        while (indexOf2 >= 0) {
            strArr[index] = str2.substring(start, indexOf2);
            start = indexOf2 + 1;
            indexOf2 = str2.indexOf(c, start);
            index++;
        }
        return strArr;
    }

    /**
     * When all 210 slots are in use, this returns slot 0.
     */
    private int findFreeIndex() {
        for (int i = 0; i < 210; i++) {
            if (!this.enemyAlive[i]) {
                return i;
            }
        }
        return 0;
    }

    private boolean hasFlag16() {
        return (tickPowerTimer() & 0x10) != 0;
    }

    /**
     * Kind 1 drives slot 5 and kind 2 drives slot 6; other kinds and a null label do nothing. The
     * buffer and dirty flag change even when the slot is missing.
     */
    private void updateText(int kind, String str) {
        String localizeLabel = localizeLabel(kind, echo(kind, str));
        if (localizeLabel == null) {
            return;
        }
        int slot;
        if (kind == 1) {
            if (this.nameBuffer.toString().equals(localizeLabel)) {
                return;
            }
            this.nameBuffer = new StringBuffer(localizeLabel);
            this.debug = true;
            slot = 5;
            if (findSlot(5) < 0) {
                return;
            }
        } else {
            if (kind != 2 || this.helpText.toString().equals(localizeLabel)) {
                return;
            }
            this.helpText = new StringBuffer(localizeLabel);
            this.flagX = true;
            slot = 6;
            if (findSlot(6) < 0) {
                return;
            }
        }
        // An empty label turns the slot off instead of showing blank text.
        if (!localizeLabel.equals("")) {
            setSlotState(slot, true);
            setLabel(slot, localizeLabel);
            return;
        }
        setSlotState(slot, false);
    }

    private void drawItemLabel(int i) {
        int measureText = graphics.stringWidth("了解") + 8;
        addChoice(i, measureText + getStatusCode(36));
    }

    private boolean scrollLeft(int i) {
        boolean z = false;
        while (isNearCamera(this.enemyX2[i], this.enemyY[i])) {
            int[] iArr = this.enemyX2;
            iArr[i] = iArr[i] - 10;
            if (this.homeX - 1000 > this.enemyX2[i]) {
                z = true;
                break;
            }
            z = true;
        }
        return z;
    }

    /**
     * A null zArr enables every row; otherwise zArr must be at least as long as strArr, and false
     * rows are greyed. The pending row is redrawn black on yellow over its normal text.
     */
    private void drawItemList(String[] strArr, int x, int y, int mark, boolean[] zArr) {
        int length = strArr.length;
        int textX = x + 22;
        int textY = y + 8;
        drawListFrame(textX, textY, maxTextWidth(strArr), 16, length, true, this.gameState != GSL_STG || this.bossFlag, true);
        for (int i = 0; i < length; i++) {
            if (zArr != null && !zArr[i]) {
                drawShadowedText(strArr[i], textX, textY, Color.rgb(170, 170, 170), Color.rgb(0, 0, 0));
            } else {
                drawLabel2(strArr[i], textX, textY);
            }
            if (i == mark) {
                drawCursor(x + 12, textY);
            }
            if (getPendingSelection() == i) {
                drawColoredBar(x + 20, textY - 1, maxTextWidth(strArr) + 4, this.renderer.getFontHeight() + 2, Color.rgb(255, 255, 0));
                drawTextColor(strArr[i], textX, textY, Color.rgb(0, 0, 0));
            }
            textY += 16;
        }
    }

    private void drawHelp() {
        this.renderer.drawImage(this.pSprite, 0, 0);
        drawCenteredMenu(this.titleMenuLabels, 72, this.lives2);
        if (this.busy2) {
            drawCenteredColored("経験値 1.2倍モードON", 204, Color.rgb(255, 255, 255));
        }
        drawOutlinedCentered("(C)Example Studio Ver.1.5", 224, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    // Each .bin file holds ten stages of 1000 bytes.
    private byte[] loadStageBytes(int stage) {
        String str = this.stageNumbers[stage / 10] + ".bin";
        int block = stage % 10;
        byte[] bArr = new byte[1000];
        byte[] fileBytes = new byte[10000];
        try {
            DataInputStream stream = AssetStore.openStream(str);
            // A failed open, or a read that fills only part of the buffer, leaves the unread bytes
            // as zero.
            stream.read(fileBytes);
            stream.close();
        } catch (Exception unused) {
        }
        int count = 0;
        for (int i = 0; i < 10000; i++) {
            int start = block * 1000;
            if (start <= i) {
                if (i < start + 1000) {
                    bArr[count] = fileBytes[i];
                    count++;
                }
            }
        }
        return bArr;
    }

    private int getFlagBits() {
        return tickPowerTimer();
    }

    private boolean hasFlag32() {
        return (tickPowerTimer() & 0x20) != 0;
    }

	private void handleKeyInput(int keyCode) {
		// While the cooldown runs, keys are dropped and acceptInput is cleared.
		if (cooldown > 0) {
			acceptInput = false;
			return;
		}

		if (gameState == -4) {
			if (keyCode == 1) {
				closeNotice();
				return;
			}
			if (keyCode != 6)
				return;
			openUrl((new String[] { linkUrls[linkIndex + 1] })[0]);
			return;
		}

		if (gameState == -3) {
			onDialogKey();
			return;
		}

		// record screen
		if (gameState == 3) {
			switch (keyCode) {
			case 1:
			case 7:
				// Records are saved only when recordStatus is 1 or more.
				if (recordStatus >= 1) {
					saveRecords();
					refreshRecords();
				}
				gameState = 1;
				break;
			case 2:
				recordStage = (recordStage > 0) ? recordStage - 1 : 9;
				// -1 marks the shown records as stale after the stage or group changes.
				recordStatus = -1;
				break;
			case 3:
				recordStage = (recordStage < 9) ? recordStage + 1 : 0;
				recordStatus = -1;
				break;
			case 4:
				recordGroup = ((recordGroup <= 0) ? getGroupCount() : recordGroup) - 1;
				recordStatus = -1;
				break;
			case 5:
				recordGroup = (recordGroup < getGroupCount() - 1) ? recordGroup + 1 : 0;
				recordStatus = -1;
				break;
			case 6:
				// Submitting is offered only when a best record exists, with Yes preselected.
				if (bestTimes[recordIndex] > 0) {
					dialogYes = true;
					gameState = 9;
					dialogType = 0;
				}
				break;
			default:
				break;
			}
			// Recomputed after every key, so recordIndex always equals group * 10 + stage; group
			// 2, stage 3 gives 23.
			recordIndex = recordGroup * 10 + recordStage;
			return;
		}

		// help pages
		if (gameState == 7) {
			switch (keyCode) {
			case 1:
			case 5:
				helpPage = (helpPage < 15) ? helpPage + 1 : 1;
				return;
			case 3:
				if ((getFlagBits() & 0x0004) == 0 && (getFlagBits() & 0x0400) == 0
						|| helpPage != 11)
					return;
				secretTimer = 60;
				return;
			case 4:
				helpPage = (helpPage > 1) ? helpPage - 1 : 15;
				return;
			case 6:
				if (helpPage != 15)
					return;
				openUrl((new String[] { "http://studio.example/app/wars.phtml" })[0]);
				return;
			case 7:
				gameState = 1;
				return;
			default:
				return;
			}
		}

		// options
		if (gameState == 8) {
			switch (keyCode) {
			case 2:
				optionRow = (optionRow > 0) ? optionRow - 1 : 2;
				return;
			case 3:
				optionRow = (optionRow < 2) ? optionRow + 1 : 0;
				return;
			case 4:
			case 5:
				switch (optionRow) {
				case 0:
					if (keyCode == 4) {
						bgmVolume = (bgmVolume > 0) ? bgmVolume - 1 : 5;
					} else {
						bgmVolume = (bgmVolume < 5) ? bgmVolume + 1 : 0;
					}
					// The new BGM volume is applied at once; the effect volume has no immediate
					// call here.
					playBgm(true);
					return;
				case 1:
					if (keyCode == 4) {
						seVolume = (seVolume > 0) ? seVolume - 1 : 5;
					} else {
						seVolume = (seVolume < 5) ? seVolume + 1 : 0;
					}
					return;
				case 2:
					countDown = !countDown;
					return;
				default:
					return;
				}
			case 7:
				saveData();
				gameState = 1;
				return;
			default:
				return;
			}
		}

		if (gameState != 9) {
			handleMenuKey(keyCode);
			return;
		}

		// confirmation dialog
		if (keyCode != 1) {
			if (keyCode != 7) {
				if (keyCode != 4 && keyCode != 5)
					return;
				dialogYes = !dialogYes;
				return;
			}
			switch (dialogType) {
			case 0:
				break;
			case 1:
				gameState = 2;
				return;
			case 2:
				gameState = 4;
				return;
			default:
				return;
			}
		} else {
			switch (dialogType) {
			case 0:
				if (dialogYes) {
					// The message is drawn before the blocking submit so it stays on screen while
					// the request runs; whatever the result, the flow ends on the record screen.
					beginDraw();
					showMessage("通信中…");
					endDraw();
					boolean success = submitScore(bestTimes[recordIndex],
							stageNumbers[recordGroup], recordStage, recordIndex);
					beginDraw();
					String msg;
					if (success) {
						StringBuilder sb;
						if (netRecord == -1) {
							sb = new StringBuilder();
							sb.append("ネット記録は、ありませんでした！\n");
							sb.append(myRecordText);
							sb.append("の記録を登録しました！");
						} else {
							String tail;
							// reverseOrder flips which stored record the net record is compared
							// with; when this holds, the message leaves out the registration line.
							if (netRecord <= secondRecords[recordIndex] && !reverseOrder[0]
									|| netRecord >= bestTimes[recordIndex] && reverseOrder[0]) {
								sb = new StringBuilder();
								sb.append("ネット記録は、");
								sb.append(netRecordText);
								tail = "でした！\nネット記録平均は、";
							} else {
								sb = new StringBuilder();
								sb.append("ネット記録は、");
								sb.append(netRecordText);
								sb.append("でした！\n");
								sb.append(myRecordText);
								tail = "の記録を登録しました！\nネット記録平均は、";
							}
							sb.append(tail);
							sb.append(netAverageText);
							sb.append("です。");
						}
						msg = sb.toString();
					} else {
						msg = "通信に失敗しました。\n時間をおいてから、試してください。\nバージョンアップが必要な\n可能性もあります。";
					}
					showMessage(msg);
					endDraw();
					refreshScreen();
				}
				break;
			case 1:
				if (dialogYes) {
					startStage();
					return;
				}
				gameState = 2;
				return;
			case 2:
				if (dialogYes) {
					// Answering yes discards the suspended game and saves at once.
					resetPending = true;
					hasSuspendedGame = false;
					saveData();
					gameState = 5;
					return;
				}
				gameState = 4;
				return;
			default:
				return;
			}
		}
		gameState = 3;
	}

	private void loadSound(int id, int resId) {
		soundIds[id] = soundPool.load(game.getApplicationContext(), resId, 1);
	}

	private void addChoice(int y, int width) {
		blockY[entryCount] = y - 4;
		menuLabels2[entryCount] = "了解";
		buttonTips[entryCount] = null;
		blockWidth[entryCount] = width;
		btnTextHeight[entryCount] = graphics.getFontHeight();
		blockHeight[entryCount] = btnTextHeight[entryCount] + 4 + scaleSize(4);
		// The entry is centred on a 240-wide screen: width 100 gives x 70.
		blockX[entryCount] = (240 - blockWidth[entryCount]) / 2;
		blockTargets[entryCount] = 2;
		entryCount++;
		// The entry starts highlighted when the first touch point is already over it.
		updateEntryState(2, findEntryAt(buttonX2[0], buttonY2[0], false) == 2);
	}

	private boolean nudgeOutOfWall(int step) {
		int px = toCellIndex(playerX - 400) + 1;
		int py = toCellIndex(playerY + 400);
		int attempts = 0;

		if (!isOccupied(px, py))
			outOfBounds = true;

		// Both loops share one budget of 35 nudges of 10 units each, so the player moves at most
		// 350 units left in total.
		while (!isOccupied(px, py) && attempts < 35) {
			playerX -= 10;
			px = toCellIndex(playerX - 400) + 1;
			attempts++;
		}

		px = toCellIndex(playerX - 400) + 1;
		py = toCellIndex(playerY - 400) + 1;
		if (!isOccupied(px, py))
			outOfBounds = true;

		while (!isOccupied(px, py) && attempts < 35) {
			playerX -= 10;
			px = toCellIndex(playerX - 400) + 1;
			attempts++;
		}

		// On the first step, a player who needed no nudge, or needed more than 30 nudges, is put
		// back at home; the caller learns of it because the method then returns false.
		if (step == 1 && (attempts == 0 || attempts > 30)) {
			playerX = homeX;
			playerY = homeY;
		}

		return !(playerX == homeX && playerY == homeY);
	}

	private void drawPanel(int x, int y, int width, int height) {
		drawFrame(x, y, width, height, Color.rgb(0, 0, 0));
		drawFrame(x + 1, y + 1, width - 2, height - 2, Color.rgb(255, 255, 255));
		drawFrame(x + 2, y + 2, width - 4, height - 4, Color.rgb(136, 136, 136));

		int innerW = width - 6;
		int innerH = height - 8;
		// Bands are at least one pixel tall and number about 40 at most. For height 100, innerH 92
		// gives stepH 3 and 30 steps, leaving 10; 10 - 7 > 1, so a 2-pixel filler band is drawn
		// before the bottom line.
		int stepH = innerH / 40 + 1;
		int steps = innerH / stepH;
		int innerX = x + 4;

		// gradient start and end colours for each colour scheme
		int[][] fromColors = { { 0, 0, 80 }, { 64, 64, 64 }, { 0, 80, 0 } };
		int[][] toColors = { { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 } };

		int drawY = y + 3;
		for (int step = 0; step < steps; step++) {
			// colorStage must be 0, 1 or 2; every scheme fades to black.
			int[] from = fromColors[colorStage];
			int[] to = toColors[colorStage];
			int r = from[0] + (to[0] - from[0]) * step / steps;
			int g = from[1] + (to[1] - from[1]) * step / steps;
			int color = Color.rgb(r, g, from[2] + (to[2] - from[2]) * step / steps);

			// The first and last lines are inset one pixel more than the bands, which rounds the
			// inner corners.
			if (step == 0) {
				drawColoredBar(x + 5, drawY, width - 8, 1, color);
				drawY++;
			}

			drawColoredBar(innerX, drawY, innerW, stepH, color);
			drawY += stepH;

			if (step == steps - 1) {
				int leftover = height - steps * stepH;
				if (leftover - 7 > 1) {
					int restH = leftover - 8;
					drawColoredBar(innerX, drawY, innerW, restH, color);
					drawY += restH;
				}
				drawColoredBar(x + 5, drawY, width - 8, 1, color);
			}
		}

		// The cursor image is drawn once, then the flag is cleared.
		if (cursorDirty) {
			cursorDirty = false;
			renderer.drawRegion(cursorImage, x + width - 28, y, 0, 0, 22, 5);
		}
		panelX = x;
		panelY = y;
		panelWidth = width;
		panelHeight = height;
	}

	private void showOptionsMenu() {
		clearScreen();
		drawCenteredText("オプション", 12);
		drawOptionRow("BGM音量", padLeftSpaces(bgmVolume, 4),
				"BGMの音量の設定です。0にするとBGMは鳴りません。左右キーで設定を変更してください。", 0);
		drawOptionRow("効果音音量", padLeftSpaces(seVolume, 4),
				"効果音(爆発音)の音量の設定です。0にするとBGMは鳴りません。"
						+ "機種によっては、効果音は鳴らないことがあります。", 1);
		drawOptionRow("時間表示", getTimeLabel(), "時間表示の方法です。", 2);
	}

	private void drawColoredRect(int x, int y, int width, int height, int color) {
		// Draws through the shared static graphics, unlike drawColoredBar, which uses this view's
		// renderer.
		graphics.setColor(color);
		graphics.fillRect(x, y, width, height);
	}

	private String padLeftSpaces(int value, int width) {
		String s = "" + value;
		// A value already as long as the width is left unchanged; 3 with width 4 gives "   3", and
		// a minus sign counts toward the width.
		for (int i = width - s.length(); i > 0; i--)
			s = " " + s;

		return s;
	}

	private boolean hasFlagBit4() {
		return (getFlagBits() & 0x0004) != 0;
	}

	private void handleMenuKey(int keyCode) {
		// In state 0 every key falls through to the main menu.
		if (gameState != 0) {
			// main menu
			if (gameState == 1) {
				switch (keyCode) {
				case 1:
					int targetState;
					switch (menuIndex) {
					case 0:
						gameState = 2;
						return;
					case 1:
						loadSuspendedGame();
						resumeGame();
						return;
					case 2:
						scrollOffset = 0;
						targetState = 4;
						break;
					case 3:
						recordStatus = -99;
						gameState = 3;
						return;
					case 4:
						gameState = 7;
						helpPage = 1;
						return;
					case 5:
						openUrl((new String[] { "http://studio.example/app/wars.phtml" })[0]);
					case 6:
						targetState = 8;
						break;
					default:
						return;
					}
					gameState = targetState;
					return;
				case 2: {
					// the continue item is skipped while there is no suspended game
					int nextIndex;
					do {
						nextIndex = menuIndex;
						// Index 1 is skipped while no suspended game exists; titleMenuLabels needs more
						// than one entry to leave this loop.
						nextIndex = (nextIndex <= 0) ? titleMenuLabels.length - 1 : nextIndex - 1;
						menuIndex = nextIndex;
					} while (!hasSuspendedGame && nextIndex == 1);
					return;
				}
				case 3: {
					int nextIndex;
					do {
						nextIndex = menuIndex;
						nextIndex = (nextIndex >= titleMenuLabels.length - 1) ? 0 : nextIndex + 1;
						menuIndex = nextIndex;
					} while (!hasSuspendedGame && nextIndex == 1);
					return;
				}
				case 5:
					if ((getFlagBits() & 0x0010) == 0 && (getFlagBits() & 0x1000) == 0
							|| helpPage != 11)
						return;
					secretTimer = 60;
					return;
				case 6:
					openUrl((new String[] { "http://studio.example/" })[0]);
					return;
				case 7:
					exitGame();
					return;
				default:
					return;
				}
			}

			if (gameState != 2) {
				handleGameKey(keyCode);
				return;
			}

			// stage select
			switch (keyCode) {
			case 1: {
				boolean[] unlocked = levelFlags(selectGroup);
				int stage = selectStage;
				if (!unlocked[stage])
					return;
				// Stage ids follow the same group * 10 + stage scheme as records.
				selectedStage = stage + selectGroup * 10;
				// With a game suspended, starting a stage first asks, with No preselected.
				if (hasSuspendedGame) {
					dialogYes = false;
					gameState = 9;
					dialogType = 1;
					return;
				}
				startStage();
				return;
			}
			case 2:
				selectStage = (selectStage > 0) ? selectStage - 1 : 9;
				return;
			case 3:
				selectStage = (selectStage < 9) ? selectStage + 1 : 0;
				return;
			case 4:
				selectGroup = ((selectGroup <= 0) ? getGroupCount() : selectGroup) - 1;
				return;
			case 5:
				selectGroup = (selectGroup < getGroupCount() - 1) ? selectGroup + 1 : 0;
				return;
			case 6: {
				int slot;
				// Slots cycle 0 to 7 and skip unavailable ones; at least one must be available, or
				// this never ends.
				do {
					slot = selectedSlot;
					slot = (slot >= 7) ? 0 : slot + 1;
					selectedSlot = slot;
				} while (!achieved[slot]);
				return;
			}
			// Key 7 breaks out so the final line returns to the main menu.
			case 7:
				break;
			default:
				acceptInput = false;
				return;
			}
		}
		gameState = 1;
	}

	private void spawnEnemy(int side, int x, int y, int type, int kind, int power) {
		// Type 3 fills five slots whose phases are 0 to 4; any other type fills one. The sound
		// plays once per call.
		int count = (type == 3) ? 5 : 1;

		for (int i = 0; i < count; i++) {
			int index = findFreeIndex();

			enemyAlive[index] = true;
			// power, type, kind and side are stored as bytes, so they must fit in -128 to 127.
			shotFlags[index] = (byte) power;

			// Each side puts the spawn point at a fixed offset from x, y; side 0 with x 0, y 0
			// gives 2500, 1000.
			switch (side) {
			case 0:
				unitX[index] = x + 2500;
				unitY[index] = y + 1000;
				break;
			case 1:
				unitX[index] = x - 500;
				unitY[index] = y + 1000;
				break;
			case 2:
				unitX[index] = x + 1000;
				unitY[index] = y - 500;
				break;
			case 3:
				unitX[index] = x + 1000;
				unitY[index] = y + 2500;
				break;
			default:
				break;
			}

			unitType[index] = (byte) type;
			shotDir[index] = (byte) side;
			shotAge[index] = 0;
			saveBuffer[index] = (byte) kind;
			shotDrift[index] = (type == 3) ? i : 0;
		}

		playEffect(type);
	}

	private void addMenuItem(int x, int y, int width, int height, int index, String label) {
		// Menu entry ids start at 7, clear of the OK entry's id 2.
		final int targetId = index + 7;
		blockX[entryCount] = x;
		blockY[entryCount] = y;
		menuLabels2[entryCount] = label;
		buttonTips[entryCount] = null;
		blockWidth[entryCount] = width;
		btnTextHeight[entryCount] = graphics.getFontHeight();
		blockHeight[entryCount] = height;
		blockTargets[entryCount] = targetId;
		entryCount++;
		updateEntryState(targetId, findEntryAt(buttonX2[0], buttonY2[0], false) == targetId);
	}

	private boolean slideBack() {
		boolean changed = false;

		while (isBlocked(playerX, playerY)) {
			playerX -= 10;
			changed = true;
			// Sliding stops once the player is more than 100 units left of homeX, even if still
			// blocked.
			if (homeX - 100 > playerX)
				break;
		}

		return changed;
	}

	private void drawLabeledPanel(int x, int y, int w, int h) {
		drawPanel(x, y, w, h);
		// The OK label sits 20 pixels above the panel's bottom edge, and its button is registered
		// after drawing.
		final int y2 = y + h - 20;
		drawCenteredTextAt("了解", y2, Color.rgb(0, 0, 0), Color.rgb(255, 255, 0));
		restartGame();
		drawItemLabel(y2);
	}

	private void drawOptionRow(String label, String value, String tip, int index) {
		// Rows are 20 pixels apart from y 32; the cursor sits 7 pixels lower.
		final int rowOffset = index * 20;
		final int y = rowOffset + 32;

		drawShadowedText(label, 32, y, Color.rgb(255, 255, 255),
				Color.rgb(0, 0, 0));

		drawTextRight(value, 224, y, Color.rgb(255, 255, 255),
				Color.rgb(0, 0, 0));
		// Entries are reset when row 0 is drawn, so row 0 must be drawn before the others.
		if (index == 0)
			restartRound();
		addEntry(20, y, 212, 18, index, label, value);
		if (optionRow == index) {
			drawBar(8, rowOffset + 39, Color.rgb(255, 255, 0), 1);
			// Only the selected row shows its tip, at y 174.
			drawWrappedText(tip, 174, Color.rgb(255, 255, 255), 212);
		}
	}

	private void drawColoredBar(int x, int y, int width, int height, int color) {
		renderer.setColor(color);
		renderer.fillRect(x, y, width, height);
	}

	private String padLeftZeros(int value, int width) {
		String s = "" + value;

		// 7 with width 3 gives "007".
		for (int i = width - s.length(); i > 0; i--) {
			s = "0" + s;
		}

		return s;
	}

	private boolean isInMenuState(int keyCode) {
		return gameState == 1 || gameState == 2 || gameState == 5 || gameState == 12;
	}

	private void drawStage() {
		// Drawing is clipped below the 20-pixel status bar.
		renderer.setClip(0, 20, 240, 220);
		renderer.drawImage(this.buttonImages[this.tankImageIndex], 0, 20);
		drawItem();
		// draw player and enemies row by row so lower objects overlap upper ones
		for (int j = -20; j < 240; j++) {
			for (int i = 0; i < this.enemyCount2; i++) {
				if (playerY / 100 == j) {
					drawMapItem();
				}
				if (enemyY[i] / 100 == j) {
					drawEnemy(i);
				}
			}
		}
		drawEnemyTank();
		drawEnemyItem();
		renderer.resetClip();
	}

	/**
	 * Treats the byte as unsigned 0..255, scales it by percent, caps it at 255 and folds it back
	 * to signed, e.g. -56 (200) at 50% gives 100, and at 150% gives 300, capped to 255 and stored
	 * as -1.
	 */
	private byte scaleByte(final int value, final int percent) {
		int v = value;
		if (v < 0) {
			v += 256;
		}
		v = v * percent / 100;
		if (v >= 255) {
			v = 255;
		}
		if (v > 127) {
			v -= 256;
		}
		return (byte) (v);
	}

	private int getExpLevel() {
		// level band 1-6 derived from the unlocked stage count
		for (int i = 59; i >= 0; i--) {
			// The first i below level2 picks the band, e.g. level2 25 hits i = 24 and returns 3;
			// level2 60 or more returns 6, and 0 or less falls through to 1.
			if (this.level2 > i) {
				return (i / 10) + 1;
			}
		}
		return 1;
	}

	private boolean hasPairSelected() {
		// True when at least two of the first eight cells are blocked.
		for (int i = 0; i < 8; i++) {
			if (this.cellBlocked[i]) {
				for (int j = i + 1; j < 8; j++) {
					if (this.cellBlocked[j]) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void onResultKey(final int key) {
		switch (key) {
		case 1:
			break;
		case 6:
			setNames("", "");
			beginSave();
			showMessage(this.earnedExp + "pt の経験値を獲得！");
			commitSave();
			pauseAndRedraw();
			this.cursor += this.earnedExp;
			int stage = this.level;
			this.dropPoints = stage % 10;
			int stageInWorld = this.selectedStageInWorld = stage % 10;
			// For a non-negative level this rebuilds the same number, e.g. level 23 gives world 2,
			// stage 3, frameCount 23.
			this.frameCount = (this.selectedWorld = stage / 10) * 10 + stageInWorld;
			this.autoFire = false;
			copyDefaults();
			this.gameState = 5;
			// level2 is raised to at least two past the cleared stage and capped at 60, but a
			// level2 of exactly 50 is left as is.
			if (this.dead && this.level2 != 50) {
				if (this.level2 <= this.level + 2) {
					this.level2 = this.level + 2;
				}
				this.level2 = this.level2 < 60 ? this.level2 : 60;
			}
			if (!this.enabled) {
				// A best time of 0 means no record, so any first time is kept; afterwards only a
				// lower ammoCount2 replaces it, and the rank is recalculated only with it.
				if (this.bestTimes[this.level] == 0
						|| this.bestTimes[this.level] > this.ammoCount2) {
					this.clearStates[this.level] = calcRank(this.level);
					this.bestTimes[this.level] = this.ammoCount2;
				}
			}
			this.focused = false;
			this.lives2 = 0;
			restoreView();
			break;
		default:
			this.acceptInput = false;
			break;
		}

	}

	private void sleepMillis(int ms) {
		try {
			// An interrupt only ends the wait early; it is not passed on.
			Thread.sleep(ms);
		} catch (Exception e) {
		}
	}

	private void showChoiceButton(final int x, final int y, final int width,
			final int height, final int value) {
		String caption;
		if (value == 0) {
			caption = "はい";
		} else {
			caption = "いいえ";
		}
		// The hit box is inset 2 pixels on each side of the drawn frame.
		this.blockX[this.entryCount] = x + 2;
		this.blockY[this.entryCount] = y + 2;
		this.menuLabels2[this.entryCount] = caption;
		this.buttonTips[this.entryCount] = null;
		this.blockWidth[this.entryCount] = width - 4;
		this.btnTextHeight[this.entryCount] = graphics.getFontHeight();
		this.blockHeight[this.entryCount] = height - 4;
		this.blockTargets[this.entryCount] = value;
		// The yes button is highlighted when dialogYes is set, the no button otherwise.
		if ((this.dialogYes && value == 0) || (!this.dialogYes && value == 1)) {
			queueDraw(x + 1, y + 1, this.blockWidth[this.entryCount] + 1,
					this.blockHeight[this.entryCount] + 1,
					Color.rgb(255, 255, 0));
			queueDraw(x, y, this.blockWidth[this.entryCount] + 3,
					this.blockHeight[this.entryCount] + 3,
					Color.rgb(255, 255, 0));
		}
		this.entryCount += 1;
		// entryCount is advanced first, and the first touch point decides whether this button
		// starts pressed.
		startEntry(value, findBlockAt(this.buttonX2[0], this.buttonY2[0], false) == value);
	}

	private boolean moveTarget(final int index) {
		int gridX = toCellIndex(this.enemyX2[index] + 400);
		int gridY = toCellIndex(this.enemyY[index] + 400);
		while (!this.isOccupied(gridX, gridY)) {
			final int oldY = this.enemyY[index];
			this.enemyY[index] = oldY + 10;
			// oldY + 410 is the new enemyY + 400, so the probe follows the enemy down in 10-unit
			// steps; positions are in hundredths of a pixel, as drawStage divides them by 100.
			gridY = toCellIndex(oldY + 410);
			if (gridX < 0 || gridY < 0 || gridX > this.mapWidth - 1
					|| gridY > this.mapHeight - 1) {
				// Once the probe leaves the map, the enemy is clamped to x -200..22200 and y
				// -200..20200, and false reports that it found no footing.
				int x = this.enemyX2[index];
				if (x <= -200) {
					x = -200;
				}
				this.enemyX2[index] = x;
				this.enemyX2[index] = x < 22200 ? x : 22200;
				int y = this.enemyY[index];
				if (y <= -200) {
					y = -200;
				}
				this.enemyY[index] = y;
				this.enemyY[index] = y < 20200 ? y : 20200;
				return false;
			}
		}
		// The second probe checks the cell under the left edge; the first checked under the right
		// edge, and both must land on an occupied cell.
		gridX = toCellIndex(this.enemyX2[index] - 400) + 1;
		gridY = toCellIndex(this.enemyY[index] + 400);
		while (!this.isOccupied(gridX, gridY)) {
			final int oldY = this.enemyY[index];
			this.enemyY[index] = oldY + 10;
			gridY = toCellIndex(oldY + 410);
			if (gridX < 0 || gridY < 0 || gridX > this.mapWidth - 1
					|| gridY > this.mapHeight - 1) {
				int x = this.enemyX2[index];
				if (x <= -200) {
					x = -200;
				}
				this.enemyX2[index] = x;
				this.enemyX2[index] = x < 22200 ? x : 22200;
				int y = this.enemyY[index];
				if (y <= -200) {
					y = -200;
				}
				this.enemyY[index] = y;
				this.enemyY[index] = y < 20200 ? y : 20200;
				return false;
			}
		}
		// Returns true only when the resting position differs from the default spawn point.
		return this.enemyX2[index] != this.homeX
				|| this.enemyY[index] != this.homeY;
	}

	private void showMessageDialog(final String title, final String msg,
			final int pad, final int top) {
		// The dialog is centered by equal margins, e.g. pad 20 gives a width of 200.
		final int rw = 240 - pad * 2;
		final int rh = 240 - top * 2;
		drawPanel(pad, top, rw, rh);
		drawCenteredText(title, top + 8);
		final String t = wrapText(msg, rw - 24);
		drawTextBlock(t, top + 28, Color.rgb(255, 255, 255));
	}

	private void drawBackMenu() {
		setNames("", "戻る");
		drawStatusBar();
		drawMenu(this.menuLabels, this.extraY);
	}

	private GameImage getSprite(final int kind) {
		boolean extended = this.clamped;
		GameImage sprite = null;
		if (extended) {
			switch (kind) {
			case 0:
				sprite = this.exSprite0;
				break;
			case 1:
				sprite = this.exSprite1;
				break;
			case 2:
				sprite = this.exSprite2;
				break;
			case 3:
				sprite = this.exSprite3;
				break;
			case 4:
				sprite = this.exSprite4;
				break;
			case 5:
			case 6:
				// adFlagBottom takes priority over adFlagTop for kinds 5 and 6.
				sprite = this.adFlagTop ? this.exSprite5Shielded : this.exSprite5;
				if (this.adFlagBottom) {
					sprite = this.flashSprite;
				}
				break;
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				sprite = this.flashSprite;
				break;
			case 13:
			case 14:
				sprite = this.sprite13;
				break;
			case 15:
				sprite = this.sprite15;
				break;
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
				sprite = this.exSprite24;
				break;
			default:
				break;
			}
		} else {
			switch (kind) {
			case 0:
				sprite = this.baseSprite0;
				break;
			case 1:
				sprite = this.baseSprite1;
				break;
			case 2:
				sprite = this.baseSprite2;
				break;
			case 3:
				sprite = this.baseSprite3;
				break;
			case 4:
			case 13:
			case 14:
				sprite = this.sprite13;
				break;
			case 5:
			case 6:
				sprite = this.baseSprite5;
				break;
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				sprite = this.flashSprite;
				break;
			case 15:
				sprite = this.sprite15;
				break;
			default:
				break;
			}
		}
		// classicSprites overrides kinds 0 to 4 after either set was chosen.
		if (this.classicSprites) {
			switch (kind) {
			case 0:
				sprite = this.baseSprite0;
				break;
			case 1:
				sprite = this.baseSprite1;
				break;
			case 2:
				sprite = this.baseSprite2;
				break;
			case 3:
				sprite = this.baseSprite3;
				break;
			case 4:
				sprite = this.sprite13;
				break;
			default:
				break;
			}
		}
		if (sprite != null) {
			GameImage custom = customizeSprite(kind, sprite);
			// A customized sprite for any kind other than 0 to 3 also refreshes the cached width,
			// half height and cell sizes of its slot.
			if (custom != null && (kind < 0 || kind > 3)) {
				int slot = findSlot(kind);
				if (slot >= 0) {
					this.spriteWidths[slot] = custom.getWidth();
					this.spriteHalfHeights[slot] = custom.getHeight() / 2;
					this.spriteCellWidths[slot] = toCellSize(this.spriteWidths[slot]);
					this.spriteCellHalfHeights[slot] = toCellSize(this.spriteHalfHeights[slot]);
				}
				sprite = custom;
			}
		}
		// Kinds not listed return null.
		return sprite;
	}

	private int randomBelow(final int range) {
		if (range == 0) {
			return 0;
		}
		// Dividing by 100 before taking the absolute value keeps Integer.MIN_VALUE from staying
		// negative when negated, so the result is always 0 to range - 1 for a positive range; a
		// range of 0 returns 0 rather than dividing by zero.
		int value = this.random.nextInt() / 100;
		return (value < 0 ? value * -1 : value) % range;
	}

	private boolean isWalkable(final int x, final int y) {
		// The cell type sits in bits 8 to 15 of the map value, and the map is indexed row first.
		int type = (this.tileMap[y][x] & 0xff00) >> 8;
		switch (type) {
		case 12:
		case 113:
		case 114:
		case 115:
		case 129:
		case 130:
		case 131:
			return false;
		default:
			return (type >= 256 ? 0 : type) != 11;
		}
	}

	private void onMenuKey(final int key) {
		switch (key) {
		case 1: {
			int nextState;
			switch (this.extraY) {
			case 0:
				startGame();
				return;
			case 1:
				continueGame();
				return;
			case 2:
				nextState = 14;
				break;
			case 3:
				this.helpPage = 0;
				nextState = 15;
				break;
			case 4:
				this.rankingPage = -1;
				loadRanking(true);
				nextState = 11;
				break;
			case 5:
				beginSave();
				showMessage("保存中…");
				commitSave();
				this.focused = true;
				// Saving returns to state 0 instead of staying in the menu.
				restoreView();
				this.lives2 = 1;
				this.gameState = 0;
				return;
			case 6:
				this.focused = true;
				quitGame();
				return;
			default:
				return;
			}
			this.gameState = nextState;
			break;
		}
		case 2: {
			int current = this.extraY;
			// The menu cursor wraps both ways over menuLabels.
			this.extraY = (current <= 0 ? this.menuLabels.length : current) - 1;
			break;
		}
		case 3: {
			int current = this.extraY;
			this.extraY = current < this.menuLabels.length - 1 ? current + 1 : 0;
			break;
		}
		case 6:
			changeSetting(key);
			break;
		case 7:
			handleBack();
			break;
		default:
			break;
		}
	}

	private void drawTank(final int x, final int y, final int size,
			final int direction) {
		drawSprite(x, y, size, direction, 0, 0);
	}

	private boolean slideDown(final int slot) {
		boolean moved = false;
		while (this.isNearCamera(this.enemyX2[slot], this.enemyY[slot])) {
			this.enemyY[slot] += 10;
			moved = true;
			// Stops once the enemy is more than 1000 units below homeY, even if still near
			// the camera.
			if (this.homeY + 1000 < this.enemyY[slot]) {
				moved = true;
				break;
			}
		}
		// True whenever at least one step was taken.
		return moved;
	}

	private void redrawScreen2() {
		drawStatusBar();
		drawStage();
	}

	private byte[] fetchUrl(final String address) {
		String url = replaceAll2(address, "http://android.games.example/",
				"https://games.example/sp/android/");
		url = replaceAll2(url, "http://games.example/", "https://games.example/");
		// android=on is added only to URLs that already carry a query, and nvl is added once
		// unless the caller supplied it.
		if (url.indexOf("?") >= 0) {
			url += "&android=on";
		}
		if (url.indexOf("?") >= 0 && url.indexOf("nvl=") < 0) {
			url = url + "&nvl=" + buildLookupKey();
		}
		try {
			final HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setRequestMethod("GET");
			conn.connect();
			final InputStream in = conn.getInputStream();
			final byte[] body = readAll(in);
			in.close();
			conn.disconnect();
			return body;
		} catch (Exception e) {
			return null;
		}
	}

	private boolean chance(final int percent) {
		return this.randomBelow(100) < percent;
	}

	private boolean allCleared() {
		for (int i = 0; i < 30; i++) {
			// Every one of the 30 stages must have clear state 8.
			if (this.clearStates[i] != 8) {
				return false;
			}
		}
		return true;
	}

	private void changeSetting(final int kind) {
		switch (kind) {
		case 2:
			// The combo direction is set only when both toggles are on; choosing the same
			// direction again clears it to -1.
			if (this.autoFire2 && this.autoMode) {
				this.comboTimer = this.comboTimer != 2 ? 2 : -1;
			}
			break;
		case 12:
			break;
		case 16:
			this.autoFire2 = !this.autoFire2;
			break;
		case 15:
			this.autoMode = !this.autoMode;
			break;
		case 13:
			break;
		case 3:
			if (this.autoFire2 && this.autoMode) {
				this.comboTimer = this.comboTimer != 3 ? 3 : -1;
			}
			break;
		case 4:
			if (this.autoFire2 && this.autoMode) {
				this.comboTimer = this.comboTimer != 1 ? 1 : -1;
			}
			break;
		case 5:
			if (this.autoFire2 && this.autoMode) {
				this.comboTimer = this.comboTimer != 0 ? 0 : -1;
			}
			break;
		case 17:
			this.comboTimer = -1;
			break;
		case 7:
			this.gameState = 12;
			this.extraY = 0;
			break;
		case 9:
			// Reuses the main menu dispatch by setting its cursor first, so this leads to state
			// 14; kind 11 does the same for the ranking entry.
			this.extraY = 2;
			onMenuKey(1);
			break;
		case 14:
			break;
		case 11:
			this.extraY = 4;
			onMenuKey(1);
			break;
		case 10:
			this.gameState = 15;
			break;
		case 6:
			if (this.clamped) {
				do {
					this.selectedType = this.selectedType >= 6 ? 1 : this.selectedType + 1;
				} while (!this.isUnlocked(this.selectedType));
				clearFinishedCells();
			} else {
				this.hasTarget = !this.hasTarget;
			}
			break;
		default:
			this.acceptInput = false;
			break;
		}

	}

	private void sleepLong(final long ms) {
		try {
			Thread.sleep(ms);
		} catch (Exception e) {
		}
	}

	private void drawSprite(final int x, final int y, final int size,
			final int direction, final int offsetX, final int offsetY) {
		// Tanks are dimmed while any overlay flag is set or in states -10397, 3 and 7.
		boolean dimmed = this.hoverValid || this.adFlagTop || this.adFlagBottom;
		if (this.gameState == -10397 || this.gameState == 3
				|| this.gameState == 7) {
			dimmed = true;
		}
		// Only directions 0 and 1 draw; direction 0 is shifted 20 pixels left.
		switch (direction) {
		case 0:
			drawTankImage(x - 20 + offsetX, y + offsetY - 7, 3, dimmed);
			break;
		case 1:
			drawTankImage(x + offsetX, y + offsetY - 7, 4, dimmed);
			break;
		}
	}

	private boolean moveCursor(final int mode) {
		int gridX = toCellIndex(this.playerX + 400);
		int gridY = toCellIndex(this.playerY + 400);
		if (!this.isOccupied(gridX, gridY)) {
			// outOfBounds is only ever set here, never cleared.
			this.outOfBounds = true;
		}
		int count = 0;
		// count is not reset between the two probes, so the player falls at most 35 steps of 10 in
		// total.
		while (!this.isOccupied(gridX, gridY) && count < 35) {
			final int oldY = this.playerY;
			this.playerY = oldY + 10;
			gridY = toCellIndex(oldY + 410);
			count++;
		}
		gridX = toCellIndex(this.playerX - 400) + 1;
		gridY = toCellIndex(this.playerY + 400);
		if (!this.isOccupied(gridX, gridY)) {
			this.outOfBounds = true;
		}
		while (!this.isOccupied(gridX, gridY) && count < 35) {
			final int oldY = this.playerY;
			this.playerY = oldY + 10;
			gridY = toCellIndex(oldY + 410);
			count++;
		}
		if (mode == 1) {
			// In mode 1, landing without falling or falling more than 30 steps snaps the player
			// back to the default position.
			if (count == 0 || count > 30) {
				this.playerX = this.homeX;
				this.playerY = this.homeY;
			}
		}
		return this.playerX != this.homeX
				|| this.playerY != this.homeY;
	}

	private void showBigDialog(final String title, final String msg,
			final int pad, final int top) {
		final int rw = 240 - pad * 2;
		final int rh = 240 - top * 2;
		drawLabeledPanel(pad, top, rw, rh);
		drawCenteredText(title, top + 8);
		final String t = wrapText(msg, rw - 24);
		drawTextBlock(t, top + 28, Color.rgb(255, 255, 255));
	}

	private void showStatus() {
		drawPanel(24, 56, 192, 148);
		drawCenteredText("状況確認", 66);
		final int best = this.bestTimes[this.level];
		final String none = "--";
		String bestTime;
		String bestRank;
		// A best time of 0 means the stage has no record yet, so time and rank both show "--".
		if (best == 0) {
			bestTime = "--";
			bestRank = "--";
		} else {
			bestTime = formatTime3(best);
			bestRank = getRankLetter(this.clearStates[this.level]);
		}
		final int y = 86;
		final int step = 16;
		int i = 0;
		// Stages are shown 1-based within their world.
		drawLabelPair("ステージ", "" + (this.level % 10 + 1), y + step * i++);
		String area;
		if (this.countDown) {
			area = "残時間";
		} else {
			area = "経過時間";
		}
		drawLabelPair(area, formatSignedTime(this.ammoCount2 / 100), y + step * i++);
		drawLabelPair("制限時間", formatTime4(this.barIndex), y + step * i++);
		drawLabelPair("過去挑戦回数",
				this.chainKinds[this.level] != 0 ? ((int) this.chainKinds[this.level]) + "回"
						: none, y + step * i++);
		drawLabelPair("過去ベスト", bestTime, y + step * i++);
		drawLabelPair("過去ランク", bestRank, y + step * i++);
		drawLabelPair("残敵タンク数", "" + countLivingEnemies(), y + step * i++);
	}

	private int getRowCount() {
		// Integer division drops any partial row, e.g. 20 enemies give 2 rows.
		return this.totalEnemyCount() / 7;
	}

	private boolean chanceRare(final int n) {
		// n is out of 10000, so 50 is a 0.5% chance.
		return this.randomBelow(10000) < n;
	}

	private boolean[] levelFlags(final int group) {
		final boolean[] arr = new boolean[10];
		for (int b = 0; b < 10; ++b) {
			arr[b] = false;
		}
		final int first = group * 10 + 1;
		for (int c = 0; c < 10; ++c) {
			// Entry c is set when level2 reaches group * 10 + c + 1, e.g. group 2 with level2 25
			// sets entries 0 to 4.
			if (this.level2 >= c + first) {
				arr[c] = true;
			} else {
				arr[c] = false;
			}
		}
		return arr;
	}

	private void adjustCursor(final int key) {
		switch (key) {
		case 5:
		case 11:
		case 14:
		case 12:
		case 9:
		case 4: {
			final boolean b = key == 5 || key == 11 || key == 14;
			final boolean b2 = key == 9 || key == 11;
			final boolean b3 = key == 12 || key == 14;
			final int[] ar = this.statValues;
			final int idx = this.cursorIndex;
			ar[idx] += this.adjustPower(ar[idx], this.currentValues[idx], b, b2, b3);
			break;
		}
		case 19:
		case 18: {
			final boolean positive = key == 19;
			int delta;
			// Keeps applying adjustPower until it returns 0, so it relies on adjustPower reaching
			// 0 at some limit.
			do {
				final int[] ar2 = this.statValues;
				final int idx2 = this.cursorIndex;
				final int value = ar2[idx2];
				delta = this.adjustPower(value, this.currentValues[idx2], positive, false, false);
				ar2[idx2] = value + delta;
			} while (delta != 0);
			break;
		}
		case 7: {
			updateState();
			break;
		}
		case 3: {
			// The cursor wraps over seven entries, 0 to 6.
			this.cursorIndex = this.cursorIndex >= 6 ? 0
					: this.cursorIndex + 1;
			break;
		}
		case 2: {
			this.cursorIndex = this.cursorIndex > 0 ? this.cursorIndex - 1
					: 6;
			break;
		}
		case 8: {
			this.gameState = 6;
			break;
		}
		}
		// cursor is held within 0..10000 after every key, whatever branch ran.
		this.cursor = ((this.cursor > 10000) ? 10000
				: this.cursor);
		this.cursor = ((this.cursor < 0) ? 0 : this.cursor);
	}

	private void pauseGame() {
		this.game.setActive(false);
		this.pauseCursor = 0;
		// The current state is kept in lastPhase so the pause screen can return to it.
		this.lastPhase = this.gameState;
		this.paused = false;
		this.gameState = -10340;
		this.centerTimer = true;
	}

	public void pressKey(int key) {
		int index = mapStageIndex(key);
		this.idleSince = 0L;
		if (index == -1) {
			return;
		}
		// One bit per button index; releaseKey clears the same bit.
		this.activeTimerMask |= 1 << index;
		this.keyPressed[index] = true;
	}

	public void releaseKey(int key) {
		int index = mapStageIndex(key);
		if (index == -1) {
			return;
		}
		this.activeTimerMask &= ~(1 << index);
		this.buttonPressed[index] = true;
	}

	public void pressKeyTimed(int key) {
		this.pressKey(key);
		this.stampKeyTime(key);
	}

	public void stampKeyTime(int key) {
		int index = this.mapStageIndex(key);
		// Stamps a time 100 ms in the future.
		this.expireTimes[index] = System.currentTimeMillis() + 100L;
	}

	public void setGame(Tank game) {
		this.game = game;
	}

	public void updateLayout(int orient, int width, int height) {
		Log.i("MyTrace", "orient = " + orient + " width = " + width + " height = " + height);
		// Any orient other than 1 counts as landscape. isLoaded takes priority over adFlagTop, and
		// adFlagTop excludes hostMode.
		boolean landscape = orient != 1;
		this.clamped = landscape;
		boolean flag;
		if (landscape && (this.configFlags & 512) != 0) {
			flag = true;
		} else {
			flag = false;
		}

		this.isLoaded = flag;
		if (!this.isLoaded && landscape && (this.configFlags & 256) != 0) {
			flag = true;
		} else {
			flag = false;
		}

		this.adFlagTop = flag;

        this.hostMode =
			landscape && !this.adFlagTop && (this.configFlags & 128) != 0;

		// adFlagBottom is not set here, so its earlier value is used. extendedMode is never set
		// while isLoaded.
		this.extendedMode =
				(!this.isLoaded
				&& (orient == 1 || this.adFlagTop
				|| landscape && !this.adFlagTop && !this.adFlagBottom
				&& (this.configFlags & 1024) == 0));

		this.scale = (float)width;
		this.alphaLevel = (float)height;
	}

	public void resetInput() {
		// In state -4 this returns after only setting the graphics state, so the timer mask, sound
		// pool and isLoading stay as they were.
		if (this.gateLocked[1]) {
			GameView.graphics.setState(3);
			if (this.gameState == -4) {
				return;
			}

			this.clearFlags();
		}

		this.initSoundPool();
		this.activeTimerMask = 0;
		this.isLoading = this.gameState == -4 ? false : this.dragging2;
	}

	public void releaseResources2() {
		if (this.mainStage != null) {
			this.mainStage.release();
		}

		if (this.bottomAd != null) {
			this.bottomAd.release();
		}

		this.releaseSound();
	}

	void showInterstitialAd() {
		boolean show = false;
		// For counts from 0 up, this fires at 2, 8, 14 and every 6 after; both tests match at 2.
		if (this.adCount + 1 == 3 || (this.adCount - 2) % 6 == 0) {
			Log.i("MyTrace", "System.currentTimeMillis() - andInterTimePrev = " + (System.currentTimeMillis() - this.deadlineMs));
			// At most once every 10 minutes; the counter is kept until then
			if (System.currentTimeMillis() - this.deadlineMs < 600000L) {
				return;
			}

			this.deadlineMs = System.currentTimeMillis();
			show = true;
		}

		// Clears the screen to black, then blocks this thread, polling every 30 ms, until the ad
		// is no longer showing.
		if (show) {
			this.game.prepareInterstitial();
			this.renderer.beginDraw();
			this.drawColoredBar(0, 0, 240, 240, Color.rgb(0, 0, 0));
			this.renderer.endDraw();

			while(Tank.adShowing) {
				this.sleepLong(30L);
			}
		}
		this.adCount++;
		Log.i("MyTrace", "adInterCnt = " + this.adCount + " todisp = " + show);
	}

	void drawTileAt(int col, int row, int tile) {
		drawSprite2(col, row, tile, -1);
    }

	public void updateScreen() {
		beginSave();

		renderer.setFontSize(12);

		switch (gameState) {
			case -2:
				drawColoredBar(0, 0, 240, 240, Color.rgb(0, 0, 0));
				// Failing the check while network is allowed moves to -3 with the message;
				// otherwise init runs and the state becomes 0.
				boolean update = this.checkUpdate(true);
				if (!update && netAllowed) {
					drawColoredBar(0, 0, 240, 240, Color.rgb(0, 0, 0));
					drawCenteredText(
							"通信に失敗しました。\n"
									+ "更新情報取得の為、通信を許可して\n"
									+ "下さい。この通信は数ヶ月に1回のみ\n"
									+ "発生します。", 76, Color.rgb(255, 255, 255));
					this.gameState = -3;
				} else {
					drawColoredBar(0, 0, 240, 240, Color.rgb(0, 0, 0));
					init();
					this.phaseIndex = 0;
					// Commits the init results and opens a new save pass for the title screen
					// drawn next.
					commitSave();
					beginSave();
					this.gameState = 0;
					setNames("", "");
					drawTitleScreen();
				}
				break;
			case 0:
				setNames("", "");
				drawTitleScreen();
				break;
			case 7:
				// The extra label appears only when helpPage is exactly 15.
				updateText(1, this.helpPage == 15 ? "ｱｸｾｽ" : "");
				updateText(2, "戻る");
				resetFrames();
				showHelp();
				break;
			case 8:
				updateText(1, "");
				updateText(2, "戻る");
				resetFrames();
				showOptionsMenu();
				break;
			case 9:
				updateText(1, "");
				updateText(2, "戻る");
				resetFrames();
				String msg;
				switch (dialogType) {
					case 0: // Net record query
						msg = "ネット記録を\n参照/登録しますか？";
						drawConfirmDialog(msg, dialogYes);
						break;
					// Both 1 and 2 show the overwrite prompt.
					case 1: // Save data overwrite confirm
					case 2:
						msg = "現在のセーブデータが消えますが、\n良いですか？";
						drawConfirmDialog(msg, this.dialogYes);
						break;
					default:
				}
				break;
			default:
				dispatchState();
				break;
			}

		commitSave();
	}

    /**
     * The sheet holds 12 tiles per row at 20 px each, so tile 25 is column 1, row 2, read from
     * (20, 40). Modes 4 to 7 draw only the top-left, top-right, bottom-left or bottom-right 10 px
     * quarter, at the matching offset.
     */
    void drawSprite2(int x, int y, int tile, int mode) {
        GameImage tank = tankImage;
        int col = tile % 12;
        int row = tile / 12;
        switch (mode) {
            case 4:
                renderer.drawRegion(tank, x, y, col * 20, row * 20, 10, 10);
                break;
            case 5:
                renderer.drawRegion(tank, x + 10, y, col * 20 + 10, row * 20, 10, 10);
                break;
            case 6:
                renderer.drawRegion(tank, x, y + 10, col * 20, row * 20 + 10, 10, 10);
                break;
            case 7:
                renderer.drawRegion(tank, x + 10, y + 10, col * 20 + 10, row * 20 + 10, 10, 10);
                break;
            default:
                renderer.drawRegion(tank, x, y, col * 20, row * 20, 20, 20);
                break;
        }
    }

	public void onKeyEvent(int event, int key) {
		// Handlers may set acceptInput to ask for a redraw, so it is cleared first and each event
		// starts without one.
		this.acceptInput = false;
		switch (event) {
			case 0:
				this.acceptInput = true;
				// A new key-down restarts the auto-repeat count used in handleKeyRepeat.
				this.clicks = 0;
				if (this.isInMenuState(key)) {
					this.idleTicks = key;
				}
				this.handleKeyInput(key);
				break;
			case 1:
				if (this.isCleared) {
					this.isCleared = false;
					this.showMessage("", 0);
				}
				break;
			case 2:
				this.handleKeyRepeat(key);
				break;
			// Event 3 only forces a redraw.
			case 3:
				this.acceptInput = true;
		}

		if (this.acceptInput) {
			this.updateScreen();
			this.dirtyFlag = false;
		}
	}

	public void onTextInput(int event, String data) {
		if (event == 2 || event == 1) {
			this.currentLabel = data;
			this.updateScreen();
		}
	}

	public boolean canAcceptInput() {
		// State -4 always accepts; otherwise input is accepted only when not busy and in state 0
		// or 1.
		if (this.gameState != -4) {
			if (this.busy) {
				return false;
			}

			if (this.gameState != 0 && this.gameState != 1) {
				return false;
			}
		}

		return true;
	}

	public void waitForExit() {
		int timeout = 0;

		while (Tank.suspended) {
			// 172800 polls of 500 ms make 24 hours, after which the game is stopped.
			if (timeout++ < 172800) {
				try {
					Thread.sleep(500L);
				} catch (Exception e) {}
			} else {
				this.stopGame();
				break;
			}
		}
	}

	public boolean isWideScreen() {
		return Tank.isEmulator && !this.clamped;
	}

	public void handleKeyRepeat(int key) {
		// Key 1 acts as the periodic tick; any other key goes to handleTimeout.
		if (key != 1) {
			this.handleTimeout(key);
			return;
		}

		if (this.cooldown > 0) {
			--this.cooldown;
		}

		if (this.isInMenuState(this.idleTicks)) {
			switch (this.idleTicks) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
					// While the key from the last key-down is still held, it repeats on the 3rd
					// tick and on every tick from the 5th. Holding key 4 for 50 ticks sets busy2;
					// holding key 5 for 50 ticks clears it.
					if ((this.getFlagBits() & 1 << this.idleTicks) != 0) {
						++this.clicks;
						if (this.clicks == 3 || this.clicks >= 5) {
							this.handleKeyInput(this.idleTicks);
							this.acceptInput = true;
						}

						if (this.clicks == 50 && this.idleTicks == 4) {
							this.busy2 = true;
						}

						if (this.clicks == 50 && this.idleTicks == 5) {
							this.busy2 = false;
						}
					} else {
						this.clicks = 0;
					}
					break;
				// Keys 6 and 7 never auto-repeat.
				case 6:
				case 7:
			}
		}

		// The post-increment toggles the blink on ticks 0, 5, 10 and so on; a redraw is requested
		// only in states 0 and 3.
		if ((this.phaseIndex++ % 5) == 0) {
			this.blinkPhase2 = !this.blinkPhase2;
			if (this.gameState == 0 || this.gameState == 3) {
				this.acceptInput = true;
			}
		}
	}

	public int resolveOrientation() {
		this.loadConfig();
		Configuration config = this.getResources().getConfiguration();
		// An orientation of 0 means not yet chosen; each branch below sets it only while it is
		// still 0.
		boolean firstRun = this.orientation == 0;
		if (this.orientation == 0 && Tank.isEmulator && !Tank.portraitLocked) {
			Log.i("MyTrace", "Orient: ORIENT_YOKO (Emulator)");
			this.orientation = 1;
		}

		// keyboard 2 is KEYBOARD_QWERTY, 3 is KEYBOARD_12KEY, navigation 2 is NAVIGATION_DPAD, and
		// key code 108 is KEYCODE_BUTTON_START.
		if ((config.keyboard != 2 || Tank.portraitLocked) && !KeyCharacterMap.deviceHasKey(108)) {
			if (config.keyboard == 3) {
				this.centerTimer = true;
				if (this.orientation == 0) {
					this.orientation = 1;
					if (config.navigation == 2) {
						this.configFlags |= 512;
						this.orientation = 2;
					}

					Log.i("MyTrace", "Orient: ANDROID_SCREEN_MUKI (10-Key)");
				}
			} else if (this.orientation == 0) {
				this.orientation = 1;
				Log.i("MyTrace", "Orient: ANDROID_SCREEN_MUKI (Default)");
			}
		} else if (this.orientation == 0) {
			Log.i("MyTrace", "Orient: ORIENT_YOKO (Key)");
			this.orientation = 1;
		}

		// -513 is ~512. Bit 512 survives only on a 12-key device, and bit 256 always clears it.
		if ((this.configFlags & 512) != 0 && !this.centerTimer) {
			this.configFlags &= -513;
		}

		if ((this.configFlags & 256) != 0) {
			this.configFlags &= -513;
		}

		this.onIdle2();
		if (firstRun) {
			this.onIdle();
		}

		// 4064 is 0xFE0, which copies bits 5 to 11 of configFlags; the orientation goes in bit 16 and
		// up.
		this.achievements[0] |= this.configFlags & 4064;
		this.achievements[0] |= this.orientation << 16;
		Log.i(
				"MyTrace",
				"andConfigSts = "
						+ this.configFlags
						+ " andConfigOrient = "
						+ this.orientation
						+ " conteConfigOrient[0] = "
						+ this.achievements[0]);
		this.updateDailyCounter();
		return this.orientation;
	}

	public void clearFlags() {
		this.clearSlot(1);
		this.markSlot(1);
		this.clearSlot(0);
		this.markSlot(0);
		this.playBgm(true);
	}

    private void drawTankMenu(boolean isNarrow) {

        setNames("切替", "戻る");

        if (isNarrow) {
            showBigDialog("タンク情報", "", 0, 0);
        } else {
            showMessageDialog("タンク情報", "", 0, 0);
        }
        {
            drawColoredBar(20, 32, 200, 142, Color.rgb(0x66, 0x66, 0x66));
            // The bar's y is 64 + 16 * cursorIndex.
            drawBar(28, 80 + this.cursorIndex * 16 - 16, Color.rgb(0xff, 0xff, 0x00), 1);
            int xBase = 36;
            int yi = 60;
            switch (this.controlMode) {
                case 0:
                    drawCenteredText("現在のタンク能力", 40, Color.rgb(0xaa, 0xff, 0xaa), Color.rgb(0x00, 0x00, 0x00));
                    drawRanking(48, 60, false);

                    drawTextColor("●影響する動作", xBase, 182, Color.rgb(0xff, 0xff ,0xff));

                    drawTextColor(this.statLabels[this.cursorIndex][1], 48, 198, Color.rgb(0xff, 0xff ,0xff));
                    if(!isNarrow){
                        drawCenteredText("決定キーで能力変更可能", 220, Color.rgb(0xff, 0xaa, 0xaa));
                    }
                    break;

                case 1:
                    drawCenteredText("使用可能スペシャル砲", 40, Color.rgb(0xaa, 0xff, 0xaa), Color.rgb(0x00, 0x00, 0x00));
                    // Only unlocked entries are listed, stacked 16 px apart from y=60.
                    for (int i = 0; i < 7; i++) {
                        if (this.unlocked[i]) {
                            drawTextColor(this.textTable2[i][0], 48, yi, Color.rgb(0xff, 0xff, 0xff));
                            yi += 16;
                        }
                    }
                    drawTextColor(this.textTable2[this.cursorIndex][1], xBase, 182, Color.rgb(0xff, 0xff, 0xff));
                    break;

                case 2:
                    drawCenteredText("使用可能タンク", 40, Color.rgb(0xaa, 0xff, 0xaa), Color.rgb(0x00, 0x00, 0x00));
                    int colo=Color.rgb(0, 0, 0);
                    drawColoredBar(172 - 6, 60, 40, 40, colo);
                    drawTile(this.cursorIndex, 182 -6, 64, 0, 0 ,0);
                    // Only achieved entries are listed, stacked 16 px apart from y=60.
                    for (int i = 0; i < 8; i++) {
                        if (this.achieved[i] ) {
                            drawTextColor(this.enemyTankInfo[i][0], 48, yi, Color.rgb(0xff, 0xff ,0xff));
                            yi += 16;
                        }
                    }
                    drawTextColor(this.bonusTexts[this.cursorIndex][0], 36, 182, Color.rgb(0xff, 0xff ,0xff));
                    drawTextColor(this.bonusTexts[this.cursorIndex][1], 36 + 108, 182, Color.rgb(0xff, 0xff ,0xff));
                    drawTextColor(this.bonusTexts[this.cursorIndex][2], 36, 182 + 16, Color.rgb(0xff, 0xff ,0xff));
                    drawTextColor(this.bonusTexts[this.cursorIndex][3], 36 + 108, 182 + 16, Color.rgb(0xff, 0xff ,0xff));
                    break;
            }
        }
    }

    private int getTerrainKind(int terrainType) {
        // Types 0 and 1 give kind 0, and types 4 and 6 give kind 2. Every other type, negatives
        // included, gives kind 1.
        if (terrainType == 0 || terrainType == 1) {
            return 0;
        }
        if (terrainType == 4 || terrainType == 6) {
            return 2;
        }
        return 1;
    }

    private int computeStrikeLevel(int dropRate) {
        // Column 5 of the damage table is used for diagonal bullets, and column 4 otherwise.
        int[] po = this.enemyTankStats[this.enemyType[dropRate]];
        int value = po[(this.diagonalBullet[dropRate] ? 5 : 4)];
        // 9 means a random level from 1 to 5
        if (value == 9) {
            // For p from 0 to 9, the odds are 1 at 10%, 2 at 10%, 3 at 30%, 4 at 20% and 5 at 30%.
            int p = this.randomBelow(10);
            switch (p) {
                case 0:
                    return 1;
                case 1:
                    return 2;
                case 2:
                case 3:
                case 4:
                    return 3;
                case 5:
                case 6:
                    return 4;
                case 7:
                case 8:
                case 9:
                    return 5;
            }
        }
        return value;
    }

    private void drawSidePanels() {
        if (!this.clamped || !Tank.enabled) {
            this.game.setPaused(true);

            this.updateText(1, "");
            this.updateText(2, "");

            refreshHud();
            // clamped selects the layout: the strip above the 240-wide area is blacked out,
            // otherwise the strips to its left and right.
            if (this.clamped) {
                if (!this.adVisible && !this.adLoading) {
                    // Returning before save() keeps save and restore paired.
                    return;
                }
                renderer.save();
                drawColoredBar(0, -this.adBottom, 240, this.adBottom, Color.rgb(0x00, 0x00, 0x00));
            } else {
                renderer.save();
                drawColoredBar(-this.adLeft, 0, this.adLeft, 240, Color.rgb(0x00, 0x00, 0x00));
                drawColoredBar(240, 0, this.rightWidth, 240, Color.rgb(0x00, 0x00, 0x00));
            }
            renderer.restore();
        }
    }

    private void restartStage() {
                sleepLong(150L);

                onOrientationChanged(this.orientation);
                this.bestTanks = this.orientation;
                // resumeRequested is set only when neither flag is on yet.
                if (!this.resumeFlag && !this.resumeRequested) {
                    this.resumeRequested = true;
                }
                saveConfig();
                this.lastMinute=0;
                this.dirtyFlag = true;
    }

    private void buildOptionLabels() {
        String minus10, plus10, minus100, plus100, more, less;
        minus10 = plus10 = minus100 = plus100 = more = less = "";
        switch (this.gameState) {
            case 5:
                more = "最小";
                less = "最大";
                minus10 = "-10";
                plus10 = "+10";
                minus100 = "-100";
                plus100 = "+100";
                break;
            case 10:
                // Weapon labels appear only when hasTarget is set and clamped is not. Each button
                // stays empty unless hasWeapon reports that weapon.
                if (this.hasTarget && this.clamped == false) {
                    if (this.hasWeapon(1)) {
                        minus10 = "マシン\nガン砲";
                    }
                    if (this.hasWeapon(2)) {
                        plus10 = "\uff9a\uff70\uff7b\uff9e\uff70\n\u3000\u7832";
                    }
                    if (this.hasWeapon(3)) {
                        minus100 = "\uff9c\uff72\uff84\uff9e\u7832";
                    }
                    if (this.hasWeapon(4)) {
                        plus100 = "\uff8a\uff9e\uff7d\uff9e\uff70\uff76\n\u3000\u7832";
                    }
                    if (this.hasWeapon(5)) {
                        more = "\uff8e\uff70\uff90\uff9d\uff78\uff9e\n\u3000\u7832";
                    }
                    if (this.hasWeapon(6)) {
                        less = "\uff90\uff7b\uff72\uff99\u7832";
                    }
                } else {
                    plus100 = (this.autoMode ? "オート\n 解除" : "オート\n 移動");
                    more = getToggleLabel();
                    // The stop label is shown only in auto mode with comboTimer not -1.
                    less = (this.autoMode && this.comboTimer != -1 ? "移動\n停止" : "");
                    minus10 = "戦況\n確認";
                    plus10 = "タンク\n 状態";
                    minus100 = "\u6575\uff80\uff9d\uff78\n\u60c5\u5831";
                }
                break;
            case 11:
                minus100 = "戻る";
                break;
            case 14:
                minus10 = "戻る";
                break;
            case 15:
                plus10 = "戻る";
                break;
        }

        // The six labels are passed in this fixed order, and any not set above stay empty.
        loadAllSettings(minus10, plus10, minus100, plus100, more, less);
    }

    private void updateBattle() {

        if (this.gameState == 10) {

            this.isCleared = true;

            this.ammoCount2 += 5;

            timeProcess();

            this.heading2++;

            // The wave clock gains 5 per battle tick, so with no holds a wave fires every 20
            // ticks. The wave number is the clock divided by 100.
            if (this.ammoCount2 % 100 == 0)
                triggerWave(this.ammoCount2 / 100);

            // cleared counts consecutive ticks with all enemies down. Subtracting the 5 again
            // holds the wave clock still, and 30 such ticks in a row end the battle with
            // showResult(false).
            if (this.areEnemiesDefeated()) {
                this.cleared++;
                triggerWave(-1);
                if (this.cleared >= 1)
                    this.ammoCount2 -= 5;
                if (this.cleared >= 30) {
                    showResult(false);
                }
            } else this.cleared = 0;

            // defeatTicks counts consecutive ticks with coinCount2 at zero or below. The 5th adds an
            // effect at the player's cell, the 10th sets dirX to 4, and the 30th ends the battle
            // with showResult(true). Any tick with coins left resets the count.
            if (this.coinCount2 <= 0) {
                this.ammoCount2 -= 5;
                switch (this.defeatTicks) {
                    case 5:
                        this.addEffect(this.playerX + 1000, this.playerY + 1000, 2);
                        tickThrottled();
                        break;
                    case 10:
                        dirX = 4;
                        break;
                }
                this.defeatTicks++;
                if (this.defeatTicks >= 30) {
                    showResult(true);
                }
            } else this.defeatTicks = 0;
        }
    }

    private void playWipeTransition() {
        clearSlot(1);

        // This runs nine frames, w = 0, 2, ..., 16, about 15 ms apart.
        for (int w = 0; w < 18; w += 2) {
            beginSave();
            int n = 0, h = 10;
            for (int y = 0; y < 240; y += h, n++) {
                // Rows are 10 px tall and grouped in threes. A group's band is w - group + 1 px
                // high and is drawn only while that lies in 1..12, so the wipe moves down the
                // screen. At w=4, group 0 gets 5 px, group 4 gets 1 px, and groups 5 and on get
                // nothing.
                int dy = w - n / 3 + 1;
                if (0 < dy && dy <= 12) {
                    drawColoredBar(0, y, 240, dy, Color.rgb(0x00, 0x00, 0x00));
                }
            }
            commitSave();
            sleepMillis(15);
        }
        clearSlot(1);
        markSlot(1);
    }

    private void drawMultilineText(String draw, int x, int y) {
        // Each line after the first is 16 px below the one before, whatever the font. Text after
        // the last newline is drawn too, even when empty.
        y += renderer.getAscent() - renderer.getFontDescent();
        for (int index = 0; true;) {
            int p = draw.indexOf('\n', index);
            if (p == -1) {
                renderer.drawString(draw.substring(index), x, y);
                return;
            }
            renderer.drawString(draw.substring(index, p), x, y);
            index = p + 1;
            y += 16;
        }
    }

    /**
     * This reads at most 65535 bytes. Once the buffer is full, the requested length is 0, read
     * returns 0 and the loop stops, so longer input ends there. The result is trimmed to the bytes
     * read, and an empty stream gives an empty array.
     */
    private byte[] readAll(InputStream s) throws IOException {
        byte[] data, buf;
        data = new byte[65535];
        int read = 0;
        int l = 0;
        buf = data;
        do {
            l = s.read(buf, read, data.length - read);
            if (l <= 0) {
                break;
            }
            read += l;
        } while (true);
        data = new byte[read];
        System.arraycopy(buf, 0, data, 0, read);
        return data;
    }

    private int computeDamage(int stage, int type, int level, boolean critical) {
        int[] data = stageTable[type];
        // Integer math runs left to right, so each division truncates before the next step.
        // Example: data[0]=100, level=10 and data[7]=50 give 105; times 1000 over an enemy value
        // of 1000 gives 105; with armor 20 it becomes 105*80/100=84.
        int damage = (data[0] + level * data[7] / 100) * 1000 / this.enemyTankStats[this.enemyType[stage]][2]
                * (100 - this.levelModifiers[this.blockDir[stage]][2]) / 100;

        // While ammoBonus lasts, a normal hit is raised by 5/3, so 84 becomes 140. Critical hits
        // skip this and are quartered below.
        if (this.ammoBonus > 0) {
            if (!critical) {
                damage = damage * 5 / 3;
            }
        }
        if (critical) {
            damage = damage / 4;
        } else {
            switch (type) {
                case 0:
                    // An ammoPercent of 200 leaves the damage unchanged, and 100 halves it.
                    damage = damage * this.ammoPercent / 200;
                    // Each type-0 hit adds at least 50 to cameraX2. Every 200 collected yields one
                    // ammo, capped at bossSpeed, and the remainder carries over.
                    this.cameraX2 += this.statValues[3] / 10 + 50;
                    if (this.cameraX2 >= 200) {
                        this.ammoCount++;
                        if (this.ammoCount >= bossSpeed) {
                            this.ammoCount = bossSpeed;
                        }
                        this.cameraX2 = this.cameraX2 - 200;
                    }
                    break;
                default:
                    damage = damage * this.animFrame / 200;
            }
        }
        // blockDirs values 1 to 3 scale damage to 60, 36 and 22 percent. Any other value leaves it
        // as is.
        switch (this.blockDirs[stage]) {
            case 1:
                damage = damage * 60 / 100;
                break;
            case 2:
                damage = damage * 36 / 100;
                break;
            case 3:
                damage = damage * 22 / 100;
                break;
        }
        // The floor of 1 means every hit does some damage, even when the steps above truncate to
        // zero or below.
        if (damage <= 1) {
            damage = 1;
        }
        return damage;
    }

    private void expireTimer(long cur) {
        // Slot 0 is never checked. Only the first expired timer fires per call, and others fire on
        // later calls. A time of 0 means no timer.
        for (int i = 1; i < 28; i++) {
            if (this.expireTimes[i] != 0) {
                if (this.expireTimes[i] <= cur) {
                    this.buttonPressed[i] = true;
                    this.expireTimes[i] = 0;
                    this.activeTimerMask &= ~(1 << i);
                    break;
                }
            }
        }
    }

    private void updateBlinkState() {
        if (findSlot(15) != -1 && this.gameState !=-4) {
            if (this.blinkStartTime == 0) {
                this.blinkStartTime = System.currentTimeMillis();
            }
            // The flag flips once every 60000 ms while slot 15 exists and the state is not -4.
            if (System.currentTimeMillis() - this.blinkStartTime >= 60000) {
                this.blinkOn ^= true;
                this.blinkStartTime = System.currentTimeMillis();
                setLabel(15, " Acme\nゲーム");
            }
        }

        // buildHeld turns on only after the game stays in an active state for 1000 ms. Leaving the
        // state or padPressed[0] resets it, and when Tank.enabled is set, the game pause follows
        // buttonHeld.
        if (this.gameState !=-4 && !this.focused && this.bonusScore>=3) {
            if (isActiveState(this.gameState)==true) {
                if (this.animating4==false) {
                    this.animating4 = true;
                    this.messageStartTime = System.currentTimeMillis();
                }
            } else {
                this.animating4 = false;
                this.buttonHeld=false;
            }

            if (padPressed[0]) {
                this.animating4 = false;
                this.buttonHeld=false;
            }
            if (this.animating4 && System.currentTimeMillis() - this.messageStartTime >= 1000) {
                this.buttonHeld = true;
            } else {
                this.buttonHeld = false;
            }
            if (Tank.enabled) {
                this.game.setPaused(this.buttonHeld);
            }
        }
    }

    private void pauseAndRedraw() {
        this.dragging = true;
        waitUntilClear(-1);
        resetState();
        this.dragging = false;
    }

    private boolean isBlockedAt(int x, int y, boolean flag) {
        return false;
    }

    private void timeProcess() {
        // Positions use 2000 units per cell, and adding 1000 rounds to the nearest cell, so 2999
        // maps to cell 1 and 3000 to cell 2.
        visitCell((this.playerX + 1000) / 2000, (this.playerY + 1000) / 2000);
        updateMovement();
        updateTerrain();

        // keep the player inside the field
        if (this.playerX <= -200) {
            // These limits keep the cell indices used below within 0..11 for x and 0..10 for y;
            // for example, (22200+1000)/2000=11. The clamp has to run before any of them.
            this.playerX = -200;
        }
        if (this.playerX >= 22200) {
            this.playerX = 22200;
        }
        if (this.playerY <= -200) {
            this.playerY = -200;
        }
        if (this.playerY >= 20200) {
            this.playerY = 20200;
        }

        updateShots();
        if (this.autoFireCooldown == 0) {
            updateAutoFire();
        }
        updateEffects();
        updateItems();
        updateEnemies();
        updateEnemyShots();
        updateExplosions();

        for (int i = 0; i < this.enemyCount2; i++) {
            if (this.enemyCooldowns[i] > 0) {
                this.enemyCooldowns[i]--;
            }
            if (this.enemyDelays[i] > 0) {
                this.enemyDelays[i]--;
            }
        }
        if (this.flashTimer > 0) {
            this.flashTimer--;
        }
        if (this.autoFireCooldown > 0) {
            this.autoFireCooldown--;
        }
        if (this.ammoBonus > 0) {
            this.ammoBonus--;
        }
        if (this.effectTimerValue > 0) {
            this.effectTimerValue--;
        }
        // when the timer runs out, the waiting enemies come back with full health
        if (this.reviveTimer > 0 && --this.reviveTimer == 0) {
            for (int i = 0; i < this.enemyCount2; i++) {
                if (this.enemyRevivePending[i]) {
                    this.enemyRevivePending[i] = false;
                    this.enemyHealth[i] = 1000;
                }
            }
        }
        // a cell whose high byte is 112 refills faster
        if ((this.tileMap[(this.playerY + 1000) / 2000][(this.playerX + 1000) / 2000] & 0xff00) >> 8 == 112) {
            if (this.coinCount2 > 0) {
                if (this.heading2 % 2 == 0) {
                    this.coinCount2++;
                }
                if (this.heading2 % 4 == 0) {
                    this.ammoCount++;
                }
            }
        }
        // At the regular rate, one coin comes every 8 ticks (when heading2 % 8 is 6) and one ammo
        // every 3 ticks.
        if (this.coinCount2 > 0 && this.heading2 % 8 == 6) {
            this.coinCount2++;
        }
        if (this.heading2 % 3 == 0) {
            this.ammoCount++;
        }
        // Flag bit 4 caps coinCount2 at 1.
        if ((this.flags & 4) != 0) {
            this.coinCount2 = this.coinCount2 < 1 ? this.coinCount2 : 1;
        }
        // The caps go last so the refills above never leave a count above aimAngle or bossSpeed.
        if (this.coinCount2 >= this.aimAngle) {
            this.coinCount2 = this.aimAngle;
        }
        if (this.ammoCount >= this.bossSpeed) {
            this.ammoCount = this.bossSpeed;
        }
    }

    private void drawOutlinedText(String text, int x, int y, int color, int outlineColor) {
        // The four one-pixel offsets form the outline. The text itself is drawn last so it sits on
        // top.
        drawTextColor(text, x, y + 1, outlineColor);
        drawTextColor(text, x + 1, y, outlineColor);
        drawTextColor(text, x, y - 1, outlineColor);
        drawTextColor(text, x - 1, y, outlineColor);
        drawTextColor(text, x, y, color);
    }

    private void drawTextColor(String text, int x, int y, int color) {
        renderer.setColor(color);
        drawMultilineText(text, x, y);
    }

    private int findSlot(int id) {
        // This returns the first matching index in the slot arrays, or -1.
        for (int i = 0; i < this.slotCount; i++) {
            if (this.slotIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    private int countLivingEnemies() {
        int count = 0;
        for (int i = 0; i < this.enemyCount2; i++) {
            if (this.enemyHealth[i] > 0) {
                count++;
            }
        }
        return count;
    }

    private void openUrl(String url) {
        // An empty url does nothing.
        if (url.length() <= 0) {
            return;
        }
        String target = replaceText(url, "//pt.vendor.example/", "//android.vendor.example/app/");
        // the bare portal address goes to the main page
        Uri uri = Uri.parse(target.equals("http://android.vendor.example/") || target.equals("https://android.vendor.example/")
                ? "https://vendor.example/" : target);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        this.game.startActivity(intent);
    }

    private void updateSlotHighlights() {

        for(int slot = -1; slot < 33; slot++) {
            // Only slots 16 to 22 are handled, and the rest of the range is skipped.
            if(!(16<=slot && slot<=22)) continue;
            int pos = findSlot(slot);

            if(pos >= 0) {
                // Items are shown only in states 0 and 1 while not busy, and only when the name or
                // help text is non-empty. A slot is redrawn only when its visibility flips, under
                // LockHolder.lock.
                if (this.gameState != 0 && this.gameState != 1 || this.busy) {
                    if (this.itemVisible[pos] == true) {
                        this.itemVisible[pos] = false;
                        synchronized (LockHolder.lock) {
                            graphics.save();
                            drawItem(slot, false);
                            graphics.restore();
                        }
                    }
                } else if (this.itemVisible[pos] == false && (this.nameBuffer.toString().equals("") == false || this.helpText.toString().equals("") == false)) {
                    this.itemVisible[pos] = true;
                    synchronized (LockHolder.lock) {
                        graphics.save();
                        drawItem(slot, false);
                        graphics.restore();
                    }
                }
            }
        }
    }

    private void waitUntilClear(int waitIndex) {
        this.dragging = true;
        // The second loop polls every 15 ms, so waitIndex acts as a limit in milliseconds; 300
        // allows 20 polls. A value of -1 waits until a flag bit appears, with no limit.
        int i = waitIndex / 15;
        clearSlot(1);

        // First wait for any pending bits to clear, so the wait below sees a new bit rather than
        // an old one.
        while (getFlagBits() != 0)
            sleepMillis(15);
        while (getFlagBits() == 0) {
            sleepMillis(15);
            if (waitIndex == -1)
                continue;
            if (--i == 0)
                break;
        }

        clearTransient();
        clearSlot(1);
        markSlot(1);
        resetState();
        this.dragging = false;
    }

    private boolean isOccupiedAt(int x, int y, boolean flag) {
        return false;
    }

    // Moves every active shot in five sub-steps and removes it on a hit, a wall or when it leaves the field.
    private void updateShots() {
        // Hit flags are cleared at the start of every call, so each shot can hit again on the next
        // frame.
        for (int i = 0; i < 210; i++) {
            shotHit[i] = false;
        }
        for (int i = 0; i < 210; i++) {
            if (enemyAlive[i]) {
                int[] hitPos = new int[2];
                int step = 0;
                while (true) {
                    int cap = 5;
                    removeShot: {
                        // Each frame runs five sub-steps of spec[1] units each. A speed of 400
                        // covers 2000 units, one map cell, per frame.
                        if (step < 5) {
                            // Direction codes: 0 adds to x, 1 subtracts from x, 2 subtracts from
                            // y, 3 adds to y.
                            byte dir = shotDir[i];
                            if (dir != 0) {
                                if (dir != 1) {
                                    if (dir != 2) {
                                        if (dir == 3) {
                                            unitY[i] += this.shotSpecs[unitType[i]][1];
                                        }
                                    } else {
                                        unitY[i] -= this.shotSpecs[unitType[i]][1];
                                    }
                                } else {
                                    unitX[i] -= this.shotSpecs[unitType[i]][1];
                                }
                            } else {
                                unitX[i] += this.shotSpecs[unitType[i]][1];
                            }
                            byte type = unitType[i];
                            if (type != 3) {
                                // homing shots steer towards their target
                                if (type == 5 || type == 6) {
                                    // Bit 0 of the flags marks a player shot. Player shots home on
                                    // the enemy found by findTargetEnemy, and when none is found
                                    // they fly straight. Enemy shots home on the player.
                                    int fromPlayer = shotFlags[i] & 1;
                                    int upper = 10;
                                    int lower = -10;
                                    if (fromPlayer != 0) {
                                        int[] target = new int[2];
                                        if (findTargetEnemy(i, target)) {
                                            int targetX = target[0];
                                            int targetY = target[1];
                                            byte curDir = shotDir[i];
                                            // Steering works across the travel axis: shots moving
                                            // along x (directions 0 and 1) correct their y, and
                                            // shots moving along y (2 and 3) correct their x.
                                            if (curDir != 0 && curDir != 1) {
                                                if (curDir == 2 || curDir == 3) {
                                                    int[] pos = unitX;
                                                    if (pos[i] < targetX) {
                                                        int[] drift = shotDrift;
                                                        int cur = drift[i];
                                                        if (cur > -10) {
                                                            lower = cur;
                                                        }
                                                        drift[i] = lower;
                                                        // Player shots steer by one unit of drift per
                                                        // sub-step toward the target's coordinate on the
                                                        // axis across their travel. The drift acts as a
                                                        // sideways velocity, so two sub-steps with drift 3
                                                        // then 4 shift the shot 7 units.
                                                        drift[i] = lower + 1;
                                                    } else {
                                                        int[] drift = shotDrift;
                                                        int cur = drift[i];
                                                        if (cur < 10) {
                                                            upper = cur;
                                                        }
                                                        drift[i] = upper;
                                                        drift[i] = upper - 1;
                                                    }
                                                    pos[i] += shotDrift[i];
                                                }
                                            } else {
                                                int[] pos = unitY;
                                                if (pos[i] < targetY) {
                                                    int[] drift = shotDrift;
                                                    int cur = drift[i];
                                                    if (cur > -10) {
                                                        lower = cur;
                                                    }
                                                    drift[i] = lower;
                                                    drift[i] = lower + 1;
                                                } else {
                                                    int[] drift = shotDrift;
                                                    int cur = drift[i];
                                                    if (cur < 10) {
                                                        upper = cur;
                                                    }
                                                    drift[i] = upper;
                                                    drift[i] = upper - 1;
                                                }
                                                pos[i] += shotDrift[i];
                                            }
                                        }
                                    } else if (dir != 0 && dir != 1) {
                                        if (dir == 2 || dir == 3) {
                                            int[] pos = unitX;
                                            if (pos[i] < playerX) {
                                                int[] drift = shotDrift;
                                                int cur = drift[i];
                                                if (cur > -10) {
                                                    lower = cur;
                                                }
                                                // Enemy shots clamp the drift on both sides after
                                                // stepping. It stays in -9..10 while moving up
                                                // toward the player and in -10..9 while moving down.
                                                drift[i] = lower;
                                                int next = lower + 1;
                                                drift[i] = next;
                                                if (next < 10) {
                                                    upper = next;
                                                }
                                                drift[i] = upper;
                                            } else {
                                                int[] drift = shotDrift;
                                                int cur = drift[i];
                                                if (cur < 10) {
                                                    upper = cur;
                                                }
                                                drift[i] = upper;
                                                int next = upper - 1;
                                                drift[i] = next;
                                                if (next > -10) {
                                                    lower = next;
                                                }
                                                drift[i] = lower;
                                            }
                                            pos[i] += shotDrift[i];
                                        }
                                    } else {
                                        int[] pos = unitY;
                                        if (pos[i] < playerY) {
                                            int[] drift = shotDrift;
                                            int cur = drift[i];
                                            if (cur > -10) {
                                                lower = cur;
                                            }
                                            drift[i] = lower;
                                            int next = lower + 1;
                                            drift[i] = next;
                                            if (next < 10) {
                                                upper = next;
                                            }
                                            drift[i] = upper;
                                        } else {
                                            int[] drift = shotDrift;
                                            int cur = drift[i];
                                            if (cur < 10) {
                                                upper = cur;
                                            }
                                            drift[i] = upper;
                                            int next = upper - 1;
                                            drift[i] = next;
                                            if (next > -10) {
                                                lower = next;
                                            }
                                            drift[i] = lower;
                                        }
                                        pos[i] += shotDrift[i];
                                    }
                                }
                            } else if (dir != 0 && dir != 1) {
                                // spread shot: the drift slot selects a sideways offset
                                if (dir == 2 || dir == 3) {
                                    // Slots 0 to 4 shift the shot by -60, -30, 0, +30 and +60 per
                                    // sub-step. Over five sub-steps slot 0 drifts 300 units to one
                                    // side. Any other slot value flies straight.
                                    int slot = shotDrift[i];
                                    if (slot != 0) {
                                        if (slot != 1) {
                                            if (slot != 2) {
                                                if (slot != 3) {
                                                    if (slot == 4) {
                                                        unitX[i] += 60;
                                                    }
                                                } else {
                                                    unitX[i] += 30;
                                                }
                                            } else {
                                                int[] pos = unitX;
                                                pos[i] = pos[i];
                                            }
                                        } else {
                                            unitX[i] -= 30;
                                        }
                                    } else {
                                        unitX[i] -= 60;
                                    }
                                }
                            } else {
                                int slot = shotDrift[i];
                                if (slot != 0) {
                                    if (slot != 1) {
                                        if (slot != 2) {
                                            if (slot != 3) {
                                                if (slot == 4) {
                                                    unitY[i] += 60;
                                                }
                                            } else {
                                                unitY[i] += 30;
                                            }
                                        } else {
                                            int[] pos = unitY;
                                            pos[i] = pos[i];
                                        }
                                    } else {
                                        unitY[i] -= 30;
                                    }
                                } else {
                                    unitY[i] -= 60;
                                }
                            }
                            // Once a shot has hit during this call, it skips further hit tests. A
                            // piercing shot therefore scores at most one hit per frame even though
                            // it keeps moving for the remaining sub-steps.
                            if (!shotHit[i]) {
                                if ((shotFlags[i] & 1) != 0) {
                                    // Player shots are tested against enemies and enemy shots
                                    // against the player. onShotHit runs for every hit, piercing
                                    // or not.
                                    if (tryHitTarget(i, hitPos)) {
                                        shotHit[i] = true;
                                        onShotHit();
                                        // non-piercing shots stop at the hit position
                                        if ((this.shotSpecs[unitType[i]][3] & 2) == 0) {
                                            unitX[i] = hitPos[0];
                                            unitY[i] = hitPos[1];
                                            // The shot is removed at the hit position without
                                            // finishing its sub-steps.
                                            break removeShot;
                                        }
                                    }
                                } else if (hitsPlayer(i, hitPos)) {
                                    shotHit[i] = true;
                                    onShotHit();
                                    if ((this.shotSpecs[unitType[i]][3] & 2) == 0) {
                                        unitX[i] = hitPos[0];
                                        unitY[i] = hitPos[1];
                                        break removeShot;
                                    }
                                }
                            }
                            int[][] specs = this.shotSpecs;
                            byte curType = unitType[i];
                            // A nonzero spec[3] skips the wall test entirely. Otherwise the first
                            // wall contact ends the shot. Age grows once per sub-step, so by 5 per
                            // frame.
                            if (specs[curType][3] != 0 || !hitsSolidTile(unitX[i], unitY[i], curType)) {
                                shotAge[i]++;
                                step++;
                                continue;
                            }
                            onShotHit();
                        } else {
                            // Bounds are checked only after the fifth sub-step. A shot outside
                            // -2000..26000 on either axis falls through to removal, and one inside
                            // stays active.
                            int x = unitX[i];
                            if (x >= -2000 && 26000 >= x) {
                                int y = unitY[i];
                                if (y >= -2000 && 26000 >= y) {
                                    break;
                                }
                            }
                        }
                    }
                    // Removing a player shot clamps shotStock to at most 5 rather than adding to
                    // it: 7 becomes 5, 3 stays 3.
                    if (isPlayerShot(i)) {
                        int stock = shotStock;
                        if (stock < 5) {
                            cap = stock;
                        }
                        shotStock = cap;
                    }
                    enemyAlive[i] = false;
                    break;
                }
            }
        }
    }

    private void drawCenteredText(String text, int y, int color, int shadowColor) {
        // Centres on a 240-wide area with integer division: width 100 gives x 70, width 101 gives
        // x 69.
        drawStyledText(text, (240 - textWidth(text)) / 2, y, color, shadowColor);
    }

    private int hitTestIfEnabled(int x, int y, int layer) {
        // A disabled layer reports -1 without calling hitTest.
        if (!hitEnabled[layer]) {
            return -1;
        }
        return hitTest(x, y, layer);
    }

    private int getBonus(int index) {
        return 0;
    }

    /**
     * The binary layout must match the writer exactly: six ints, three x/y offset pairs, a UTF
     * string, 15 longs and 50 ints. Any exception is swallowed. Fields read before the failure
     * keep their new values, later ones keep their old values, and the normalisation below still
     * runs.
     */
    private void loadConfig() {
        try {
            DataInputStream stream = AssetStore.openStream("config", 0);
            this.orientation = stream.readInt();
            configFlags = stream.readInt();
            this.configToggle = stream.readInt();
            bonusScore = stream.readInt();
            configSpeed = stream.readInt();
            dropTimer = stream.readInt();
            for (int i = 0; i < 3; i++) {
                this.configOffsetX[i] = stream.readInt();
                configOffsetY[i] = stream.readInt();
            }
            String kishu = stream.readUTF();
            for (int i = 0; i < 15; i++) {
                savedTimes[i] = stream.readLong();
            }
            for (int i = 0; i < 50; i++) {
                achievements[i] = stream.readInt();
            }
            stream.close();
            Log.i("MyTrace", "andConfigOrient = " + this.orientation + " kishu = " + kishu + " getConfigKishu() = " + getConfigKishu());
            // settings saved on another device model are reset
            if (Build.VERSION.SDK_INT >= 23 && !kishu.equals("") && !kishu.equals(getConfigKishu())) {
                Log.i("MyTrace", "Init Config!");
                this.orientation = 0;
                for (int i2 = 0; i2 < 3; i2++) {
                    this.configOffsetX[i2] = 0;
                    configOffsetY[i2] = 0;
                }
            }
        } catch (Exception e) {}
        // older orientation values are mapped to flags
        int orient = this.orientation;
        int flags;
        // 3 becomes flag 0x80 with orientation 2, 4 becomes 0x200 with 2, 5 becomes 0x100 with 2,
        // and 7 becomes 0x80 with 6. Other values pass through unchanged.
        if (orient != 3) {
            if (orient != 4) {
                if (orient != 5) {
                    if (orient == 7) {
                        configFlags |= 0x80;
                        this.orientation = 6;
                    }
                } else {
                    flags = configFlags | 0x100;
                    configFlags = flags;
                    this.orientation = 2;
                }
            } else {
                flags = configFlags | 0x200;
                configFlags = flags;
                this.orientation = 2;
            }
        } else {
            flags = configFlags | 0x80;
            configFlags = flags;
            this.orientation = 2;
        }
        // Runs after the mapping, so mapped values are also held to 0..8: 12 becomes 8 and -1
        // becomes 0.
        int clampedOrient = this.orientation;
        if (clampedOrient >= 8) {
            clampedOrient = 8;
        }
        this.orientation = clampedOrient;
        this.orientation = clampedOrient <= 0 ? 0 : clampedOrient;
        // The toggle is forced to 0 or 1: 5 becomes 1 and -3 becomes 0.
        int toggle = this.configToggle;
        if (toggle >= 1) {
            toggle = 1;
        }
        this.configToggle = toggle;
        this.configToggle = toggle <= 0 ? 0 : toggle;
        // Offsets with magnitude over 16 are reset to 0: -17 becomes 0, while -16 and 16 are kept.
        for (int i1 = 0; i1 < 3; i1++) {
            int[] offsetX = this.configOffsetX;
            int dx = offsetX[i1];
            if (dx <= 0) {
                dx = -dx;
            }
            if (dx > 16) {
                offsetX[i1] = 0;
            }
            int[] offsetY = configOffsetY;
            int dy = offsetY[i1];
            if (dy <= 0) {
                dy = -dy;
            }
            if (dy > 16) {
                offsetY[i1] = 0;
            }
        }
    }

    private void checkAlarm() {
        long currentTimeMillis = System.currentTimeMillis();
        long time = alarmTime;
        // An alarmTime of 0 means no alarm. Clearing it makes the alarm fire only once per arming.
        // alarmFired is not cleared here.
        if (currentTimeMillis >= time && time != 0L) {
            alarmTime = 0L;
            alarmFired = true;
        }
    }

    private void forceRefresh() {
        // forcedUpdate is set only around this single update and draw, so later frames see it
        // false.
        forcedUpdate = true;
        updateFrame(-1);
        drawFrame();
        forcedUpdate = false;
    }

    // Picks a new destination for idle enemies and moves the ones that have one.
    private void updateEnemies() {
        // The mark grid is fixed at 25 by 25, so mapHeight and mapWidth must not exceed 25.
        int[] dims = new int[2];
        dims[1] = 25;
        dims[0] = 25;
        // Cells get their visit order 0, 1, 2... so a random number can select one reachable cell.
        int[][] marks = (int[][]) Array.newInstance(int.class, dims);
        for (int i = 0; i < enemyCount2; i++) {
            if (enemyHealth[i] > 0) {
                int[] waits = this.enemyWait;
                int wait = waits[i];
                if (wait > 0) {
                    wait--;
                    waits[i] = wait;
                } else if (!enemyMoving[i]) {
                    // When this roll succeeds, the enemy stays idle for a new wait of 10 to 35
                    // instead of choosing a target.
                    if (!chance(20)) {
                        // Adding half a cell before dividing rounds to the nearest 2000-unit cell:
                        // x 2999 gives column 1, 3000 gives column 2.
                        int col = (enemyX2[i] + 1000) / 2000;
                        int row = (enemyY[i] + 1000) / 2000;
                        boolean wander = chance(enemyTankStats[enemyType[i]][3]);
                        if (wander) {
                            // Unvisited cells hold 999, which never equals a pick below marked.
                            // Without wandering the marks are written but never read.
                            for (int r = 0; r < mapHeight; r++) {
                                for (int c = 0; c < mapWidth; c++) {
                                    marks[r][c] = 999;
                                }
                            }
                        }
                        // scan the four straight lines from the enemy's cell up to the next wall
                        int x = col;
                        int marked = 0;
                        int best = 999;
                        int bestCol = -1;
                        int bestRow = -1;
                        // The enemy's own cell is visited by all four scans, so it gets four visit
                        // numbers and keeps only the last. A wandering pick that lands on one of
                        // the overwritten numbers matches no cell and falls back to the cheapest
                        // cell. If the enemy stands on a 999 cell, nothing is visited at all and
                        // marked stays 0.
                        while (x >= 0) {
                            int[] costRow = costMap[row];
                            if (costRow[x] == 999) {
                                break;
                            }
                            int[] markRow = marks[row];
                            int next = marked + 1;
                            markRow[x] = marked;
                            int cost = costRow[x];
                            if (best > cost) {
                                best = cost;
                                bestRow = row;
                                bestCol = x;
                            }
                            x--;
                            marked = next;
                        }
                        int up = row;
                        while (up >= 0) {
                            int[] costRow = costMap[up];
                            if (costRow[col] == 999) {
                                break;
                            }
                            int[] markRow = marks[up];
                            int next = marked + 1;
                            markRow[col] = marked;
                            int cost = costRow[col];
                            if (best > cost) {
                                bestCol = col;
                                bestRow = up;
                                best = cost;
                            }
                            up--;
                            marked = next;
                        }
                        int down = row;
                        while (down < mapHeight) {
                            int[] costRow = costMap[down];
                            if (costRow[col] == 999) {
                                break;
                            }
                            int[] markRow = marks[down];
                            int next = marked + 1;
                            markRow[col] = marked;
                            int cost = costRow[col];
                            if (best > cost) {
                                bestCol = col;
                                bestRow = down;
                                best = cost;
                            }
                            down++;
                            marked = next;
                        }
                        // This scan advances col itself. col no longer names the enemy's column
                        // afterwards and is not read again.
                        while (col < mapWidth) {
                            int[] costRow = costMap[row];
                            if (costRow[col] == 999) {
                                break;
                            }
                            int[] markRow = marks[row];
                            int next = marked + 1;
                            markRow[col] = marked;
                            int cost = costRow[col];
                            if (best > cost) {
                                bestCol = col;
                                best = cost;
                                bestRow = row;
                            }
                            col++;
                            marked = next;
                        }
                        int targetRow;
                        pickTarget: {
                            // a wandering enemy takes a random reachable cell instead of the cheapest one
                            if (wander) {
                                int pick = randomBelow(marked);
                                for (targetRow = 0; targetRow < mapHeight; targetRow++) {
                                    for (int c = 0; c < mapWidth; c++) {
                                        if (marks[targetRow][c] == pick) {
                                            bestCol = c;
                                            // best = -1 keeps the found cell from failing the 999
                                            // test below.
                                            best = -1;
                                            break pickTarget;
                                        }
                                    }
                                }
                            }
                            // Reached without wandering, or when no cell holds the pick. It uses
                            // the cheapest cell seen on the scans.
                            targetRow = bestRow;
                        }
                        // best is still 999 only when no cell was visited. The enemy then waits 10
                        // to 35 instead.
                        if (best != 999) {
                            int[] targetX = this.enemyTargetX;
                            // Cells map back to their origin without the half-cell offset: column
                            // 3 becomes 6000.
                            targetX[i] = bestCol * 2000;
                            int[] targetY = this.enemyTargetY;
                            targetY[i] = targetRow * 2000;
                            enemyMoving[i] = true;
                            this.enemyMoveCount[i] = 0;
                            if (!wander) {
                                int ex = enemyX2[i];
                                int px = playerX;
                                int ey = enemyY[i];
                                int py = playerY;
                                // head straight for a nearby player
                                if (((long) ex - px) * ((long) ex - px) + ((long) ey - py) * ((long) ey - py)
                                        < 10240000L) {
                                    targetX[i] = px;
                                    targetY[i] = py;
                                }
                            }
                            // Skips the wait reset that idle enemies get below.
                            continue;
                        }
                        this.enemyWait[i] = randomRange(10, 35);
                        continue;
                    }
                    this.enemyWait[i] = randomRange(10, 35);
                }
            }
        }
        // Moving happens in a second pass, after every enemy has chosen its target. Enemies still
        // waiting or without a target stay put.
        for (int i = 0; i < enemyCount2; i++) {
            if (enemyHealth[i] > 0 && this.enemyWait[i] <= 0 && enemyMoving[i]) {
                moveEnemy(i);
                int[] moveCounts = this.enemyMoveCount;
                int count = moveCounts[i];
                // after 50 moves the enemy gives up its target with growing likelihood
                if ((moveCounts[i] = count + 1) > 50) {
                    count -= 49;
                    if (chance(count / 10)) {
                        enemyMoving[i] = false;
                    }
                }
            }
        }
    }

    /**
     * 遊び方の説明画面を表示する
     */
    private void showHelp() {
        // Clear first so the previous help page does not remain under the new one.
        clearScreen();
        restartRound();
        drawImage(40, 20, Color.rgb(255, 255, 0), 0);
        drawImage(200, 20, Color.rgb(255, 255, 0), 1);
        // The page total is fixed at 15 and must match the last case below.
        drawCenteredText("遊び方 " + helpPage + "/" + 15, 12);
        String string = "";
        // A value outside 1 to 15 matches no case, leaving the text empty, so only the header and
        // the two images are drawn.
        switch (helpPage) {
            case 1:
                string += "■タンク大作戦について\n";
                string += "タンク大作戦は成金大作戦シリーズで登場するタンクユニットが活躍するタンクアクションゲームです。\n\n";
                string += "■基本的な情報\n";
                string += "自分は青色のタンクを操作し、それ以外の色のタンクを全て撃破するとミッションクリアです。\n\n";
                string += "ただし、次のステージに進めるのは制限時間内にクリアしたときのみです。\n\n";
                break;
            case 2:
                string += "■使用武器について\n";
                string += "自分の使用可能な武器は、最初はノーマル砲とスペシャル砲の一つであるマシンガン砲のみですが、スペシャル砲はステージクリアを重ねるとより強いものが使用可能となります。\n\n";
                string += "■武器発射について\n";
                string += "ノーマル砲はいつでも使用可能で、敵に当たる場合には自動で発射されます。スペシャル砲はそのとき選んでいるものが、操作により発射されます。\n\n";
                break;
            case 3:
                string += "■HPについて\n";
                string += "敵の攻撃を受けるとHPが減ります。全てなくなるとミッション失敗となりゲーム終了です。\n\n";
                string += "■MPについて\n";
                string += "ノーマル砲以外の使用にはMPが必要となります。HP及びMPは時間経過で徐々に回復します。MPはノーマル砲の攻撃によっても少し回復します。\n\n";
                break;
            case 4:
                string += "■武器一覧\n";
                for (int i = 0; i < 3; i++) {
                    // Entries are spaced 58 apart starting at 64, giving 64, 122 and 180.
                    drawMenuEntry(i, i * 58 + 64);
                }
                break;
            case 5:
                for (int i = 3; i < 6; i++) {
                    // Entries 3 to 5 start higher, at 40, 98 and 156, because this page has no
                    // heading text.
                    drawMenuEntry(i, (i - 3) * 58 + 40);
                }
                break;
            case 6:
                drawMenuEntry(6, 40);
                // The leading blank lines push the text below the weapon entry drawn at 40.
                string += "\n\n\n\n武器の特性は、敵のタンクでも同じです。\n\n";
                string += "■壁について\n";
                string += "壁にはバズーカー砲やミサイル砲で破壊可能なものと、不可能なものがあります。\n\n";
                break;
            case 7:
                string += "■敵タンク色について\n";
                string += "青色以外のタンクは全て敵のタンクとなります。";
                string += "タンクの色により若干特性が異なります。\n\n";

                drawTitleBar(1, "普通の動き、普通の強さ。", 120);
                drawTitleBar(2, "気まぐれに動き、若干強い。", 144);
                drawTitleBar(3, "強くないが、プレイヤータンクを\n目指す。", 168);
                // Placed 40 below the previous bar instead of 24, because the entry above wraps
                // onto two lines.
                drawTitleBar(4, "速度は遅いが、それ以外は最も強い。", 208);
                break;
            case 8:
                string += "■敵タンクの種類とLVについて\n";
                string += "敵タンクには多くの種類が存在し、ステージが進むごとにより強力な敵タンクが登場します。\n\n";
                string += "敵タンクの情報は、メニューの「敵タンク情報を見る」より確認できます。\n\n";
                // The spaces before "が" leave a gap for the tank sprite drawn at 180, 172 below.
                string += "また敵タンクにはLVが存在し、  が\n";
                string += "付いているとよりLVが高く強いことになります（数が多いほどよりLVが高い）。";
                renderer.drawImage(enemyTank, 180, 172);
                break;
            case 9:
                string += "■アイテムについて\n";
                string += "マップには時々アイテムが出現します。アイテムの効果は以下のとおりです。";
                // Captions are spaced 22 apart, from 102 to 212.
                drawCaption(1, "HPを大きく回復する。", 102);
                drawCaption(0, "MPを大きく回復する。", 124);
                drawCaption(2, "一定時間敵の動きが止まる。", 146);
                drawCaption(3, "一定時間火力が上がる。", 168);
                drawCaption(4, "一定時間無敵となる。", 190);
                drawCaption(5, "敵全体にダメージを与える。", 212);
                break;
            case 10:
                string += "■首都について\n";
                string += "自分のステージ開始地点（首都）にいると、HPとMPの回復量が多くなります。\n\n";
                string += "■能力と経験値について\n";
                string += "このゲームではステージクリアすると経験値が得られます。経験値はタンクの能力上昇に使うことが可能です。\n\n";
                string += "能力の意味は、能力上昇設定画面での説明を参照してください。\n\n";
                break;
            case 11:
                string += "■特別ステージについて\n";
                string += "ステージによっては「アイテムが出現しない」「初めからMPが満タン」「サドンデス（一撃でも食らうとミッション失敗）」などの特別な設定があります。\n\n";
                string += "■使用タンクについて\n";
                string += "自分の使用するタンクは、最初は軽戦車ですがステージクリアを重ねると、より強いタンクが使用可能となります。\n\n";
                break;
            case 12:
                string += "■操作方法\n";
                string += "  十字キー       移動\n";
                string += "  決定キー       スペシャル攻撃\n";
                string += "  操作切替       サブキーの操作切替\n";
                string += "  オートキー     自動移動切替\n";
                string += "  トグルキー     トグル設定\n";
                string += "  停止キー       自動移動時停止\n\n";
                string += "自動移動は、そのキーを押し続けなくても移動するかの設定です。トグル設定は、自動移動有効時時にその方向キーを押すと、動きが止まるかどうかの設定です。\n\n";
                break;
            case 13:
                string += "●サブキーについて\n";
                string += "サブキー（十字キー上側の6個のキー）は、操作切替を押すごとに、スペシャル砲を直接選択するモードと、そうでないモードが切り替わります。\n\n";
                string += "使用可能なスペシャル砲が2つ以上に増えたときには、スペシャル砲を直接選択するモードに基本してください。\n\n";
                break;
            case 14:
                string += "●縦画面時の操作について\n";
                string += "縦画面時は、操作切替キーの代わりに切替キーがあり、そちらによりスペシャル武器を切り替えます。\n\n";
                string += "十字キーの周りのオートキーなどは、操作に邪魔となるのと感じる場合には、タイトル画面の端末設定より非表示にできます。\n\n";
                break;
            case 15:
                string += "■成金大作戦シリーズについて\n";
                string += "Exampleゲームでは、今回登場した戦車ユニットを初め陸海空軍が入り乱れて戦う戦争シミュレーションゲームを公開中です。\n\n";
                string += "その他にも、同ユニットを用いた防衛ゲームや巨大生物と戦うゲームなど多くの派生ゲームを公開中です。\n\n";
                string += "興味のある方はｱｸｾｽボタンまたは、タイトルの大作戦シリーズよりホームページにアクセスしてください。\n\n";
                break;
        }
        // Every page draws its text in white starting at 40, and an empty string leaves only the
        // graphics.
        drawCenteredText2(string, 40, Color.rgb(255, 255, 255), 216);
    }

   public GameView(Context context) {
      super(context);
      costMap = new int[25][25];
      gridFlags = new int[25][25];
      blockLeft = new int[4];
      eventY = new int[4];
      eventKind = new int[4];
      eventTimers = new int[4];
      statLabels = new String[][]{{"\u30b9\u30d4\u30fc\u30c9", "\u30bf\u30f3\u30af\u306e\u52d5\u304f\u901f\u5ea6"},
            {"\u6700\u5927HP", "\u30bf\u30f3\u30af\u306e\u6700\u5927HP"},
            {"\u6700\u5927MP", "\u30bf\u30f3\u30af\u306e\u6700\u5927MP"},
            {"\uff89\uff70\uff8f\uff99\u7832",
            "\u30ce\u30fc\u30de\u30eb\u7832\u306e\u653b\u6483\u529b&MP\u56de\u5fa9\u91cf"},
            {"\uff7d\uff8d\uff9f\uff7c\uff6c\uff99\u7832",
            "\u30b9\u30da\u30b7\u30e3\u30eb\u7832\u306e\u653b\u6483\u529b"},
            {"\u9632\u5fa1\u529b", "\u30bf\u30f3\u30af\u306e\u9632\u5fa1\u529b"},
            {"\u30a2\u30a4\u30c6\u30e0",
            "\u30a2\u30a4\u30c6\u30e0\u53d6\u5f97\u6642\u306e\u52b9\u679c\u306e\u5927\u304d\u3055"}};
      statValues = new int[7];
      currentValues = new int[7];
      unlocked = new boolean[7];
      menuLabels = new String[]{"\u6700\u521d\u304b\u3089\u3084\u308a\u76f4\u3059",
            "\u30b9\u30c6\u30fc\u30b8\u9078\u629e\u3078\u623b\u308b", "\u6226\u6cc1\u3092\u898b\u308b",
            "\u30bf\u30f3\u30af\u72b6\u614b\u3092\u898b\u308b",
            "\u6575\u30bf\u30f3\u30af\u60c5\u5831\u3092\u898b\u308b",
            "\u4fdd\u5b58\u3057\u3066\u30bf\u30a4\u30c8\u30eb", "\u4fdd\u5b58\u3057\u3066\u7d42\u4e86"};
      enemyTankInfo = new String[][]{{"\u8efd\u6226\u8eca",
            "\u6700\u4f4e\u9650\u306e\u653b\u6483\u529b\u3092\u6301\u3064\u6226\u8eca\u3002",
            "\u30ce\u30fc\u30de\u30eb\u7832", "---"},
            {"\u6226\u8eca", "\u901a\u5e38\u306e\u653b\u6483\u529b\u3092\u6301\u3064\u6226\u8eca\u3002",
            "\u30ce\u30fc\u30de\u30eb\u7832", "\u30de\u30b7\u30f3\u30ac\u30f3\u7832"},
            {"\u30ec\u30fc\u30b6\u30fc\u6226\u8eca",
            "\u30ec\u30fc\u30b6\u30fc\u7832\u3092\u6483\u3063\u3066\n\u6765\u308b\u6226\u8eca\u3002",
            "\u30ce\u30fc\u30de\u30eb\u7832", "\u30ec\u30fc\u30b6\u30fc\u7832"},
            {"\u30db\u30fc\u30df\u30f3\u30b0\u6226\u8eca",
            "\u30db\u30fc\u30df\u30f3\u30b0\u7832\u3092\u6483\u3063\u3066\n\u6765\u308b\u6226\u8eca\u3002",
            "\u30ce\u30fc\u30de\u30eb\u7832", "\u30db\u30fc\u30df\u30f3\u30b0\u7832"},
            {"\u91cd\u6226\u8eca",
            "\u91cd\u539a\u3067\u30d0\u30ba\u30fc\u30ab\u3092\u6483\u3063\u3066\n\u6765\u308b\u6226\u8eca\u3002",
            "\u30ce\u30fc\u30de\u30eb\u7832", "\u30d0\u30ba\u30fc\u30ab\u7832"},
            {"\u4e3b\u529b\u6226\u8eca",
            "\u30ef\u30a4\u30c9\u7832\u3092\u6483\u3063\u3066\u6765\u308b\n\u5f37\u529b\u306a\u6226\u8eca\u3002",
            "\u30ce\u30fc\u30de\u30eb\u7832", "\u30ef\u30a4\u30c9\u7832"},
            {"\u30ec\u30aa\u30d1\u30eb\u30c9",
            "\u5f37\u529b\u306a\u30df\u30b5\u30a4\u30eb\u7832\u3092\u6301\u3064\n\u6700\u5f37\u6226\u8eca\u3002",
            "\u30ec\u30fc\u30b6\u30fc\u7832", "\u30df\u30b5\u30a4\u30eb\u7832"},
            {"\u30bf\u30f3\u30af\u30c7\u30fc\u30e2\u30f3",
            "\u6226\u8eca\u306e\u60aa\u306e\u5316\u8eab\u3002\n\u7570\u6b21\u5143\u306e\u5f37\u3055\u3092\u8a87\u308b\u5f37\u6575\u3002",
            "\u5168\u3066", "\u5168\u3066"}};
      // One row per enemy, in the same order as enemyTankInfo. The eight rows match the sizes of
      // achieved and cellBlocked.
      enemyTankStats = new int[][]{{148, 108, 46, 55, 0, 8}, {120, 85, 125, 120, 0, 1}, {108, 82, 140, 135, 0, 2},
            {88, 88, 185, 165, 0, 5}, {65, 118, 450, 210, 0, 4}, {144, 158, 328, 180, 0, 3},
            {160, 95, 680, 360, 2, 6}, {210, 385, 3580, 1440, 9, 6}};
      bonusTexts = new String[][]{{"\u901f\u5ea6      +2%", "", "", ""},
            {"\uff89\uff70\uff8f\uff99\u7832    +2%", "\u9632\u5fa1      +2%", "", ""},
            {"\u901f\u5ea6      +1%", "\uff89\uff70\uff8f\uff99\u7832    +2%",
            "\uff7d\uff8d\uff9f\uff7c\uff6c\uff99\u7832  +3%", ""},
            {"\uff89\uff70\uff8f\uff99\u7832    +3%", "\uff7d\uff8d\uff9f\uff7c\uff6c\uff99\u7832  +3%",
            "\u9632\u5fa1      +3%", ""},
            {"\uff89\uff70\uff8f\uff99\u7832    +5%", "\uff7d\uff8d\uff9f\uff7c\uff6c\uff99\u7832  +3%",
            "\u9632\u5fa1      +7%", ""},
            {"\u901f\u5ea6      +5%", "\uff89\uff70\uff8f\uff99\u7832    +7%",
            "\uff7d\uff8d\uff9f\uff7c\uff6c\uff99\u7832  +5%", "\u9632\u5fa1      +3%"},
            {"\u901f\u5ea6      +7%", "\uff89\uff70\uff8f\uff99\u7832    +5%",
            "\uff7d\uff8d\uff9f\uff7c\uff6c\uff99\u7832  +7%", "\u9632\u5fa1      +5%"}};
      // Seven rows in step with bonusTexts, four columns each.
      bonusValues = new int[][]{{2, 0, 0, 0}, {0, 2, 0, 2}, {1, 2, 3, 0}, {0, 3, 3, 3}, {0, 5, 3, 7}, {5, 7, 5, 3},
            {7, 5, 7, 5}};
      levelModifiers = new int[][]{{0, 0, 0, 0}, {0, 0, 0, 40}, {25, 25, -5, 100}, {5, -10, -15, 10}, {-25, 50, 25, 65}};
      achieved = new boolean[8];
      cellBlocked = new boolean[8];
      emptyLabels = new String[]{"--"};
      stageResults = new int[6];
      primaryImage = null;
      secondaryImage = null;
      lifeImages = new GameImage[5];
      effectImages = new GameImage[5];
      iconImages = new GameImage[3];
      buttonImages = new GameImage[2];
      tileMap = new int[25][25];
      bestTimes = new int[60];
      secondRecords = new int[60];
      chainKinds = new byte[60];
      clearStates = new byte[60];
      titleMenuLabels = new String[]{"\u521d\u3081\u304b\u3089", "\u7d9a\u304d\u304b\u3089", "\u30bf\u30f3\u30af\u72b6\u614b",
            "\u6210\u7e3e\u78ba\u8a8d", "\u904a\u3073\u65b9", "\u5927\u4f5c\u6226\u30b7\u30ea\u30fc\u30ba",
            "\u30aa\u30d7\u30b7\u30e7\u30f3"};
      // One label per entry of stageResults; both hold six stages.
      stageNumbers = new String[]{"001", "002", "003", "004", "005", "006"};
      textX = new int[200];
      textY = new int[200];
      texts = new String[200];
      // frameIndex holds the platform API level, not a frame count. The touch code uses it to
      // choose between single-pointer and multi-pointer handling.
      frameIndex = Build.VERSION.SDK_INT;
      gameThread = null;
      buttonDown = new boolean[7];
      gateLocked = new boolean[7];
      gateX = new int[7];
      gateY = new int[7];
      bulletCount2 = 0;
      keyPressed = new boolean[28];
      buttonPressed = new boolean[28];
      expireTimes = new long[28];
      configOffsetX = new int[3];
      configOffsetY = new int[3];
      initialized = false;
      nameBuffer = new StringBuffer("");
      helpText = new StringBuffer("");
      inputText = "";
      lastMinute = 0;
      padPressed = new boolean[4];
      needsRedraw = new boolean[4];
      itemActive = new boolean[4];
      engaged = new boolean[4];
      pendingTarget = new int[4];
      buttonX2 = new int[4];
      buttonY2 = new int[4];
      itemIds = new int[4];
      startY = new int[4];
      padKey = new int[4];
      bulletCounts = new int[]{7, 1, 6, 20};
      messageX = new int[33];
      messageY = new int[33];
      spriteCellWidths = new int[33];
      spriteCellHalfHeights = new int[33];
      cellCol = new int[33];
      itemSpeed = new int[33];
      spriteWidths = new int[33];
      spriteHalfHeights = new int[33];
      slotIds = new int[33];
      itemVisible = new boolean[33];
      messageVisible = new boolean[33];
      boardLabels = new StringBuffer[33];
      buttonEnabled = new boolean[16];
      blockX = new int[16];
      blockY = new int[16];
      blockWidth = new int[16];
      blockHeight = new int[16];
      blockTargets = new int[16];
      btnTextHeight = new int[16];
      menuLabels2 = new String[16];
      buttonTips = new String[16];
      characterBonuses = new int[7];
      cellValues = new int[9];
      cellStates = new int[9];
      // A 3 by 3 layout with entries 80 apart. Entry i sits at column i % 3 and row i / 3, so
      // entry 5 is at (200, 120). cellValues and cellStates hold one slot per entry.
      cellPositions = new int[][]{{40, 40}, {120, 40}, {200, 40}, {40, 120}, {120, 120}, {200, 120}, {40, 200}, {120, 200},
            {200, 200}};
      soundIds = new int[25];
      cellTimes = new long[25];
      achievements = new int[50];
      savedTimes = new long[15];
      redShades = new int[]{6684672, 10027008, 16711731, 16751001, 16764108};
      greenShades = new int[]{18176, 26112, 428038, 3582518, 7864183};
      orangeShades = new int[]{8929024, 12599296, 16746515, 16764259, 16777099};
      grayShades = new int[]{3355443, 4473924, 6710886, 8947848, 15658734};
      // The Fine tables have six entries each, where the tables above have five.
      redShadesFine = new int[]{6684672, 10027008, 13369368, 16711731, 16751001, 16764108};
      greenShadesFine = new int[]{18176, 26112, 226819, 428038, 3582518, 7864183};
      orangeShadesFine = new int[]{8929024, 12599296, 14705664, 16746515, 16764259, 16777099};
      grayShadesFine = new int[]{2236962, 3355443, 4473924, 5592405, 8947848, 15658734};
      textColors = new int[]{1118481, 6710886, 16777215, 13421772, 16777215, 16777215};
      gameState = -10341;
      messages = new String[20];
      appContext = context;
      surfaceHolder = getHolder();
      surfaceHolder.addCallback(this);
      setFocusable(true);
      setFocusableInTouchMode(true);
      // マルチタッチ対応はAPIレベル5以上のみ。
      if (frameIndex >= 5) {
         // input stays null below API level 5. onTouchEvent checks frameIndex the same way before
         // it uses input.
         input = new PointerTracker();
      }
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back, menu and the volume keys set their held flags here in every game state; onKeyUp
      // clears them.
      if (keyCode == KeyEvent.KEYCODE_BACK) {  // 4
         backKeyDown = true;
      }
      if (keyCode == KeyEvent.KEYCODE_MENU) {  // 82
         hasBackKey = true;
      }
      if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
         isBlinking = true;
      }
      if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
         tOn = true;
      }
      if (gameState == 0 || gameState == 1) {
         // soundOn is set only by a back press from a non-gamepad device, while not busy, in state
         // 0 or 1.
         if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD
               && (event.getSource() & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK) {
            if (keyCode == KeyEvent.KEYCODE_BACK && !busy) {
               soundOn = true;
            }
         }
      }
      // Holding a key makes Android repeat onKeyDown with the same code. fadeLevel keeps the last
      // code passed on, so those repeats are dropped until onKeyUp sets it to -1. Once soundOn is
      // set, no key reaches pressKey here.
      if ((!soundOn && fadeLevel != keyCode)) {
         if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
            || (event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
            Log.i("MyTrace","onKeyDown by Joystick key="+keyCode+",isPrevFire="+isEnabled);
            if(keyCode == KeyEvent.KEYCODE_BACK) backHeld = true;
            // A gamepad back press is consumed at once and flagged until its key-up, so it never
            // reaches the B mapping below; only the gamepad centre key does.
            if(backHeld && keyCode == KeyEvent.KEYCODE_BACK) return true;
            // isEnabled is true only when the previous gamepad key passed on was B (97), so a
            // gamepad centre press is dropped unless it follows a B press.
            if(isEnabled!=true && keyCode == KeyEvent.KEYCODE_DPAD_CENTER && (event.getSource() & InputDevice.SOURCE_GAMEPAD)==InputDevice.SOURCE_GAMEPAD) {
               return true;
            }
            // 戻るボタンとゲームパッドの決定ボタンはBボタンとして扱う。
            if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_CENTER && (event.getSource() & InputDevice.SOURCE_GAMEPAD)==InputDevice.SOURCE_GAMEPAD) {
               keyCode = KeyEvent.KEYCODE_BUTTON_B;
            }
            switch(keyCode){
            case KeyEvent.KEYCODE_BUTTON_A:  //96:  // A ボタン
            case KeyEvent.KEYCODE_BUTTON_B:  //97:  // B ボタン
            case KeyEvent.KEYCODE_BUTTON_X:  //99:  // X ボタン
            case KeyEvent.KEYCODE_BUTTON_Y:  //100:  // Y ボタン
               confirming = true;
               break;
            }
            isEnabled = (keyCode==97) ? true : false;
            // After any face button (A 96, B 97, X 99, Y 100) has set confirming, only those, the
            // D-pad codes and the shoulder and thumb buttons 102 to 107 pass on; every other key
            // is swallowed.
            if (confirming&& keyCode != 96 && keyCode != 97&& keyCode != 99 && keyCode != 100) {
               // 方向キーとL/R系ボタン以外は無視する。
               switch (keyCode) {
               case 19: // 上
               case 20: // 下
               case 21: // 左
               case 22: // 右
                  break;
               case 102:
               case 103:
               case 104:
               case 105:
               case 106:
               case 107:
                  break;
               default:
                  return true;
               }
            }
         }
         fadeLevel = keyCode;
         pressKey(keyToAction(keyCode));
      }
      // Back and menu are always reported as handled, so the system does not act on them; other
      // keys fall through to the default handling.
      if (keyCode == KeyEvent.KEYCODE_BACK||keyCode == KeyEvent.KEYCODE_MENU) {
         return true;
      } else {
         return super.onKeyDown(keyCode,event);
      }
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         backKeyDown = false;
      }
      if (keyCode == KeyEvent.KEYCODE_MENU) {
         hasBackKey = false;
      }
      if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
         isBlinking = false;
      }
      if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
         tOn = false;
      }
      // Re-arms the repeat filter in onKeyDown for whatever key comes next.
      fadeLevel = -1;
      if((event.getSource() & InputDevice.SOURCE_GAMEPAD)==InputDevice.SOURCE_GAMEPAD
            || (event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
         Log.i("MyTrace","onKeyUp by Joystick key="+keyCode);
         if(keyCode == KeyEvent.KEYCODE_BACK) backHeld = false;
         // Same remapping as onKeyDown, so a press and its release reach the same action. Only
         // gamepad and joystick keys get a releaseKey call here.
         if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_CENTER && (event.getSource() & InputDevice.SOURCE_GAMEPAD)==InputDevice.SOURCE_GAMEPAD) {
            keyCode = KeyEvent.KEYCODE_BUTTON_B;
         }
         releaseKey(keyToAction(keyCode));
      }
      lastKeyCode = -1;
      errorCode = -1;
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         // Releasing back also clears activeTimerMask.
         activeTimerMask = 0;
      }
      if (keyCode == KeyEvent.KEYCODE_BACK||keyCode == KeyEvent.KEYCODE_MENU) {
         return true;
      } else {
         return super.onKeyUp(keyCode,event);
      }
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // Touches that arrive before the graphics exist are consumed and ignored.
      if(graphics==null) return true;
      // The idle clock is only refreshed once it has been started; a zero value stays zero.
      if (startTime != 0) {
         startTime = System.currentTimeMillis();
      }
      // Room for four pointers. The tracker's count must not exceed this, or the loop below
      // indexes past the arrays.
      float[] xp = new float[4];
      float[] yp = new float[4];
      int nStroke;
      int touchPoint;
      int action = event.getAction();
      xp[0] = event.getX();
      yp[0] = event.getY();
      // マルチタッチ対応。
      if (frameIndex >= 5) {
         action = input.update(event);
         if (action == 3) {
            return true; // 何の処理もしない。
         }
         nStroke = input.getPointerCount();
         touchPoint = input.getSlotIndex();
         input.fillCoordinates(xp,yp);
      } else {
         nStroke = 1;
         touchPoint = 0;
      }
      // 正規化
      for (int i = 0; i < nStroke; i++) {
         // Maps screen pixels to game coordinates. With offsetX 0, marginX 10 and scale2 2, a
         // touch at x 100 becomes (100 - 0 - 20) / 2 = 40. y is also shifted up by 2.
         xp[i] = (xp[i] - offsetX - marginX * scale2) / scale2;
         yp[i] = (yp[i] - offsetY - marginY * scale2) / scale2 - 2.0F;
         // In gameState -10340 the normalized values are kept; every other state passes them
         // through computeOffset and easedOffset.
         if (gameState != -10340) {
            xp[i] = computeOffset((int) xp[i]);
            yp[i] = easedOffset((int) yp[i]);
         }
      }
      // 描画側のロックが解けるまで待ち、長引く場合は強制解除する。
      int keycount=0;
      // Each pass sleeps 5 ms. Once more than 180 passes (about 0.9 s) have gone by, forceUnlock
      // is called on every further pass until the lock clears.
      while(graphics.isLocked()) {
         sleepLong(5);
         if(keycount>180){
            Log.i("MyTrace","Force unlock!!!");
            graphics.forceUnlock();
         }
         keycount++;
      }
      keycount = 0;
      // 受け付けられなければ数回まで再試行する。
      while (!applyTouchAction(action,touchPoint,nStroke,xp,yp)) {
         sleepLong(25);
         if(keycount>2) break;
         keycount++;
      }
      return true;
   }

   @Override
   public boolean onTrackballEvent(MotionEvent event) {
      // Trackball X and Y are relative movement, kept here for the move branch below.
      animProgress = event.getX();
      fadeAlpha = event.getY();
      int action = event.getAction();
      switch (action) {
      case MotionEvent.ACTION_DOWN:
         formatRank = true;
         // A trackball press and release act as action 1.
         pressKey(1);
         break;
      case MotionEvent.ACTION_UP:
         formatRank = false;
         releaseKey(1);
         break;
      case MotionEvent.ACTION_MOVE:
         // 移動量の大きい軸から方向を決める。
         int direction = 0;
         // These are the absolute values of the trackball deltas. On a tie the vertical axis wins,
         // and with no movement the direction stays 0.
         float frx = animProgress > 0 ? animProgress : -0 - animProgress;
         float fr0 = fadeAlpha > 0 ? fadeAlpha : -0 - fadeAlpha;
         if (frx > fr0) {
            if (animProgress > 0 ) {
               // 5 is right, 4 is left, 3 is down (positive y) and 2 is up.
               direction = 5;
            } else if (animProgress < -0) {
               direction = 4;
            }
         } else {
            if (fadeAlpha > 0) {
               direction = 3;
            } else if (fadeAlpha < -0) {
               direction = 2;
            }
         }
         long nowTime = System.currentTimeMillis();
         int diff = 1000;
         // Only a repeat in the same direction measures the elapsed time. A change of direction
         // counts as 1000 ms, which gives a step of 1.
         if (direction == bulletCount2) {
            diff = (int)(nowTime - lastFrameTime);
         }
         if (diff <= 25) diff = 25;
         // 同じ方向への連続入力が速いほど移動量を増やす。
         int forward = 100 / diff + 1;
         if (handleTouchDown(direction, animProgress,fadeAlpha, forward)) {
            bulletCount2 = direction;
            lastFrameTime = nowTime;
         } else {
            lastFrameTime = nowTime;
            // When handleTouchDown declines, this falls back to a key press, at most one per 100
            // ms.
            if(nowTime - startTime3 > 100){
               pressKeyTimed(direction);
               bulletCount2 = direction;
               startTime3=nowTime;
            }
         }
         break;
      }
      return true;
   }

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

		if ((this.configFlags & 0x10) != 0) {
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
				this.keyPressed[indexOfPress] = false;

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

			this.frameClearFlag = false;
			if (restartPending) {
				restartPending = false;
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
