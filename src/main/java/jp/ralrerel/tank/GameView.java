package jp.ralrerel.tank;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioAttributes;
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
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Random;

/**
 * ゲーム画面ビュー
 * Game view for the tank game: a surface view that also serves as its own Runnable, and turns key,
 * gamepad, touch and trackball input into pressKey and releaseKey calls and touch actions. Screen
 * layout uses a 240×240 logical area, and map coordinates use 2000 units per tile. Its fields are
 * shared by the game thread and the surface callbacks, and running is volatile so a stop request
 * is seen across threads.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	static Context appContext;
	public static Renderer graphics;
	public static boolean started;
	private GameImage backgroundSprite;
	private int scrollX;
	private String playerName;
	private byte keyState;
	private GameImage foregroundSprite;
	private int scrollY;
	public int highScore;
	private GameImage dialogSprite;
	private byte keyPrevious;
	private int marginX;
	private int stageNumber;
	private boolean calibrationResetShown;
	/**
	 * This flag is volatile so that a change made on one thread is seen by the game loop thread.
	 */
	private volatile boolean threadRunning;
	private byte keyRepeat;
	private int screenWidth;
	private int loadedTimeLimit;
	private int stageCount;
	private boolean pointerStartedInside;
	private boolean surfaceReady;
	private int frameCount;
	private int blastCount;
	private int screenHeight;
	private int targetX;
	private int score;
	private int inputLength;
	private int frameDelay;
	private int playerX;
	private int offsetX;
	private int targetY;
	private boolean stageClear;
	private int fps;
	private int playerY;
	private int offsetY;
	private int targetAngle;
	private int flingVelocityY;
	private int playerDirection;
	private int viewWidth;
	private int turretAngle;
	private boolean threeStepOption;
	private boolean loading;
	private int playerSpeed;
	private float scaleX;
	private boolean stageSelectMode;
	private volatile int dialogResult;
	private boolean loaded;
	private int playerHp;
	private int viewHeight;
	private float scaleY;
	private boolean bossStage;
	private int dialogType;
	private boolean dataSaved;
	private int effectCount;
	private int playerMaxHp;
	private int tileSize;
	private float surfaceWidth;
	private boolean playerDead;
	private int touchX;
	private int dialogCursor;
	private boolean dataLoaded;
	private boolean scrollLock;
	private boolean invincible;
	private int touchY;
	private int selection;
	private int messageTimer;
	private boolean newRecord;
	private boolean redrawMap;
	private boolean bossDefeated;
	private int dragX;
	private int selectionCount;
	private boolean messageVisible;
	private boolean recordUpdated;
	private int mapWidth;
	private boolean redrawStatus;
	private boolean warning;
	private int dragY;
	private boolean selectionLocked;
	private boolean messageWaiting;
	private boolean rankingShown;
	private int playerMp;
	private int mapHeight;
	private boolean redrawAll;
	private boolean timeUp;
	private boolean dragging;
	private boolean selectionChanged;
	private SoundPool soundPool;
	private int bestRecord;
	private int enemyCount;
	private int startX;
	private boolean redrawButtons;
	private boolean continued;
	private boolean longPress;
	private GameImage menuArrowImage;
	private int rankingPosition;
	private int itemCount;
	private int playerMaxMp;
	private int startYValue;
	private boolean redrawMessage;
	private boolean settingsChanged;
	private long pressTime;
	private int cursorX;
	private boolean rankingLoaded;
	private int itemTimerValue;
	private int playerWeapon;
	private boolean mapLoaded;
	private boolean redrawScore;
	private boolean allCleared;
	private boolean bottomHeld;
	private int selectionCursor;
	private NoEmojiEditText nameEditText;
	Random random;
	private int wallCount;
	private int playerLevel;
	private int goalX;
	private boolean redrawHp;
	private boolean hardMode;
	private boolean swipe;
	private int cursorY;
	private String enteredName;
	private boolean rankingSent;
	private int bossHp;
	private int goalY;
	private boolean showValueNotice;
	private boolean easyMode;
	private boolean flick;
	private int cursorTarget;
	private int stageSelection;
	private int rankingCount;
	private int bossMaxHp;
	private int experience;
	private long noticeUntil;
	private boolean touchSlid;
	private int selectedSlot;
	private boolean inputActive;
	private int enemyInfoType;
	private int bossX;
	private boolean redrawMp;
	private boolean touchReleased;
	private int pageCount;
	private int rankingScroll;
	private int bossY;
	private boolean redrawLevel;
	private boolean demoMode;
	private boolean touchCancelled;
	private boolean inputDone;
	private boolean redrawTime;
	private boolean replayMode;
	private long lastTouchTime;
	private int menuChoice;
	private int spawnX;
	private boolean redrawWeapon;
	private boolean practiceMode;
	private long lastFrameTime;
	private int menuCursor;
	private long inputStartTime;
	private int spawnY;
	private boolean redrawItems;
	private boolean tutorialMode;
	private long startTime;
	private int menuCount;
	private int bossDirection;
	private int shakeX;
	private boolean flashScreen;
	private boolean soundLoaded;
	private long playTime;
	private int bossState;
	private int shakeY;
	private boolean fadeIn;
	private boolean bgmPlaying;
	private int bossTimer;
	private int capitalRow;
	private int shakeTimer;
	private int lastDownKeyCode;
	private boolean seEnabled;
	private GameImage titleSprite;
	private int bossPattern;
	private int shotCount;
	private boolean shaking;
	private int fadeSpeed;
	private boolean bgmEnabled;
	private GameImage logoSprite;
	private boolean vibrate;
	private int clearBonus;
	private boolean vibrationEnabled;
	private GameImage tankSprite;
	private String messageText;
	private int timeBonus;
	private boolean autoFire;
	private GameImage enemySprite;
	private int lastItemKind;
	private String keptSoftKey1Name;
	private int hpBonus;
	private boolean autoAim;
	private GameImage bulletSprite;
	private int gameState;
	private int missCount;
	private String subtitleText;
	private String recordText;
	private boolean showGrid;
	private GameImage itemSprite;
	private int previousState;
	private int continueCount;
	private String noticeText;
	private long recordTime;
	private boolean showMap;
	private GameImage wallSprite;
	private boolean dialogOpen;
	private int bgmVolume;
	private int nextState;
	private int rank;
	private long bestTime;
	private boolean showHelp;
	private GameImage blockSprite;
	private int dialogWidth;
	private int seVolume;
	private int stateTimer;
	private boolean helpShown;
	private GameImage explosionSprite;
	private boolean dialogClosing;
	private int bgmId;
	private int waitTimer;
	private int totalScore;
	private int messageLine;
	private boolean menuOpen;
	private GameImage effectSprite;
	private boolean confirmYes;
	private boolean resumeGame;
	private int blinkTimer;
	private boolean scoreChanged;
	private boolean messageScrolling;
	private boolean buttonHeld;
	private GameImage buttonSprite;
	private int dialogHeight;
	private int seId;
	private int animationFrame;
	private int messageScroll;
	private GameImage buttonPressedSprite;
	private long dialogOpenTime;
	private int weaponLevel;
	private int animationTimer;
	private boolean messageFinished;
	private int pressedCount;
	private GameImage iconSprite;
	private long dialogCloseTime;
	private int weaponExp;
	private int mapIndex;
	private GameImage numberSprite;
	private int holdTime;
	private GameImage frameSprite;
	private boolean dialogAnimating;
	private boolean mapChanged;
	private GameImage letterSprite;
	private int pressedButton;
	private boolean holding;
	private GameImage panelSprite;
	private long vibrationUntil;
	private int unlockedWeapons;
	private boolean mapScrolled;
	private GameImage gaugeSprite;
	private boolean repeatFire;
	private GameImage arrowSprite;
	private boolean vibrating;
	private boolean weaponChanged;
	private boolean controlLeft;
	private GameImage starSprite;
	private boolean bgmPaused;
	private String versionText;
	private boolean controlRight;
	private GameImage medalSprite;
	private boolean sePaused;
	private boolean clearFlag;
	private GameImage hpGaugeSprite;
	private long saveTime;
	private float stickX;
	private GameImage lockSprite;
	private boolean soundReady;
	private int weaponCursor;
	/**
	 * This flag is volatile for the same reason: it is read across threads.
	 */
	private volatile boolean loopRunning;
	public int orientation;
	private float stickY;
	private GameImage shadowSprite;
	private boolean soundMuted;
	private String deviceText;
	private GameImage mpGaugeSprite;
	private Renderer offscreenRenderer;
	public int playCount;
	private boolean stickActive;
	private GameImage smokeSprite;
	private String rankingText;
	private GameImage fontSprite;
	private GameImage offscreenSprite;
	public int optionFlags;
	private GameImage fireSprite;
	private int dialogX;
	private String scoreText;
	private GameImage mapSprite;
	private Tank activity;
	public int stageProgress;
	private int menuTop;
	private int dialogY;
	private byte keyLatched;
	private GameImage miniMapSprite;
	private int viewX;
	private String dialogText;
	private byte keyQueued;
	/**
	 * Shared as a one-element array so the value can be changed in place.
	 */
	private boolean[] reverseOrder = {false};
	private final String[] pendingText = {""};
	/**
	 * There are seven rows of eight values each, one row per weapon. Row i lines up with entry i
	 * of weaponTexts, which also has seven entries.
	 */
	final int[][] weaponStats = {{10, 180, 25, 0, 0, 0, 0, 0}, {6, 300, 2, 0, 0, 0, 2, 0}, {12, 400, 7, 3, 0, 0, 7, -10},
			{9, 250, 14, 0, 0, 0, 8, 50}, {56, 72, 25, 0, 0, 0, 18, -3}, {46, 124, 11, 1, 1, 0, 15, 10},
			{152, 90, 30, 1, 1, 1, 100, 25}};
	private final String[][] weaponTexts = {{"\u30ce\u30fc\u30de\u30eb\u7832",
			"\u5a01\u529b\u304c\u5f31\u304f\u767a\u5c04\u9593\u9694\u3082\u9577\u3044\u304c\u3001\nMP\u306e\u6d88\u8cbb\u7121\u3057\u3067\u6483\u3066\u308b\u3002"},
			{"\u30de\u30b7\u30f3\u30ac\u30f3\u7832",
			"\u5a01\u529b\u306f\u5f31\u3044\u304c\u77ed\u3044\u9593\u9694\u3067\n\u767a\u5c04\u53ef\u80fd\u3002"},
			{"\u30ec\u30fc\u30b6\u30fc\u7832",
			"\u3042\u308b\u7a0b\u5ea6\u306e\u5a01\u529b\u3067\u6575\u3084\u58c1\u3092\n\u8cab\u901a\u3057\u3064\u3064\u6483\u3066\u308b\u3002\n"},
			{"\u30ef\u30a4\u30c9\u7832",
			"\u5e83\u89d2\u306b\u5f3e\u3092\u6483\u3066\u3001\u9060\u8ddd\u96e2\u306e\n\u6575\u306b\u5bfe\u3057\u3066\u5a01\u529b\u304c\u5f37\u3044\u3002"},
			{"\u30d0\u30ba\u30fc\u30ab\u7832",
			"\u5f3e\u901f\u5ea6\u306f\u9045\u304f\u767a\u5c04\u9593\u9694\u3082\u9577\u3044\u304c\u3001\n\u5a01\u529b\u304c\u5f37\u529b\u3067\u58c1\u306e\u7834\u58ca\u3082\u53ef\u80fd\u3002"},
			{"\u30db\u30fc\u30df\u30f3\u30b0\u7832",
			"\u58c1\u3092\u4e57\u308a\u8d8a\u3048\u6575\u3092\u8ffd\u5c3e\u3059\u308b\u3002\n\u5a01\u529b\u3082\u304b\u306a\u308a\u5f37\u529b\u3002"},
			{"\u30df\u30b5\u30a4\u30eb\u7832",
			"\u6700\u5f37\u306e\u5a01\u529b\u3092\u8a87\u308b\u6b66\u5668\u3002\n\u58c1\u3092\u4e57\u308a\u8d8a\u3048\u6575\u8ffd\u5c3e\u3082\u53ef\u80fd\u3002"}};
	/**
	 * Unit slots are parallel arrays sharing one index, with room for 210 units.
	 */
	private boolean[] unitActive = new boolean[210];
	private boolean[] unitVisible = new boolean[210];
	private byte[] unitType = new byte[210];
	private byte[] unitDirection = new byte[210];
	private byte[] unitState = new byte[210];
	private byte[] unitTeam = new byte[210];
	private int[] unitX = new int[210];
	private int[] unitY = new int[210];
	private int[] unitHp = new int[210];
	private int[] unitTimer = new int[210];
	/**
	 * Blasts use parallel arrays for up to 20 entries. Only the first blastCount entries are live.
	 */
	private int[] blastPower = new int[20];
	private int[] blastX = new int[20];
	private int[] blastY = new int[20];
	private int[] blastTimer = new int[20];
	private int[] blastType = new int[20];
	/**
	 * Effects use parallel arrays for up to 30 entries. Only the first effectCount entries are
	 * live.
	 */
	private int[] effectX = new int[30];
	private int[] effectY = new int[30];
	private int[] effectType = new int[30];
	private int[] effectTimer = new int[30];
	/**
	 * Shots use parallel arrays sharing one index, with room for 30 shots.
	 */
	private byte[] shotType = new byte[30];
	private byte[] shotOwner = new byte[30];
	private byte[] shotDirection = new byte[30];
	private byte[] shotState = new byte[30];
	private byte[] shotLevel = new byte[30];
	private byte[] shotHits = new byte[30];
	private int[] shotX = new int[30];
	private int[] shotY = new int[30];
	private int[] shotDx = new int[30];
	private int[] shotDy = new int[30];
	private int[] shotSpeed = new int[30];
	private int[] shotAngle = new int[30];
	private int[] shotPower = new int[30];
	private int[] shotRange = new int[30];
	private int[] shotTarget = new int[30];
	private int[] shotTimer = new int[30];
	private int[] shotLife = new int[30];
	private boolean[] shotActive = new boolean[30];
	private boolean[] shotPiercing = new boolean[30];
	private boolean[] shotHoming = new boolean[30];
	private boolean[] shotVisible = new boolean[30];
	private int[][] enemyPaths;
	private int[][] enemySpawns;
	private int[] enemyKinds;
	private int[] enemyLevels;
	private int[] enemyHpTable;
	private int[] enemyScoreTable;
	final String[][] statLabels;
	private int[] stageScores;
	private int[] stageTimes;
	private boolean[] stageCleared;
	final String[] menuLabels;
	private final String[][] enemyTankInfo;
	private final int[][] enemyTankStats;
	private final String[][] bonusTexts;
	private final int[][] bonusValues;
	private final int[][] levelModifiers;
	private boolean[] weaponUnlocked;
	private boolean[] itemOwned;
	final String[] tutorialTexts;
	private int[] itemCounts;
	SoundPlayer bgmTrack;
	SoundPlayer jingleTrack;
	private GameImage[] tileSprites;
	private GameImage[] tankSprites;
	private GameImage[] enemySprites;
	private GameImage[] digitSprites;
	private int[][] tileMap;
	private int[] routeX;
	private int[] routeY;
	private byte[] routeDirections;
	private byte[] routeFlags;
	private final String[] titleMenuLabels;
	private final String[] stageNumbers;
	private int[] scoreTable;
	private int[] timeTable;
	private String[] nameTable;
	private int nameCount;
	private Thread gameThread;
	private boolean[] buttonEnabled;
	private boolean[] buttonVisible;
	private int[] drawX;
	private int[] drawY;
	private int[] calibrationOffsetX;
	private int[] calibrationOffsetY;
	private int slotCount;
	private boolean[] keyDown;
	private boolean[] keyPressed;
	private long[] keyTime;
	private int[] soundIds;
	private int[] streamIds;
	private boolean inputLocked;
	private StringBuffer textBuffer;
	private StringBuffer lineBuffer;
	private String currentText;
	private int textIndex;
	private boolean[] padPressed;
	private boolean[] engaged;
	private boolean[] touchHeld;
	private boolean[] touchEnded;
	private int[] pendingTarget;
	private int[] padKey;
	private int[] touchStartX;
	private int[] touchStartY;
	private int[] touchCurrentX;
	private int[] touchCurrentY;
	int[] stageRecords;
	private int[] menuX;
	private int[] menuY;
	private int[] menuWidth;
	private int[] menuHeight;
	private int[] menuIcon;
	private int[] menuColor;
	private int[] menuScene;
	private int[] menuKey;
	private int[] menuTimer;
	private boolean[] menuEnabled;
	private boolean[] menuSelected;
	private StringBuffer[] menuTexts;
	private boolean[] pageVisited;
	private int[] pageX;
	private int[] pageY;
	private int[] pageWidth;
	private int[] pageHeight;
	private int[] pageImage;
	private int[] pageColor;
	private String[] pageTitles;
	private String[] pageTexts;
	private int[] dialogButtons;
	private int[] shadeTable;
	final int[][] buttonPositions;
	private int[] soundStreams;
	private long[] soundTimes;
	private int[] vibratePattern;
	private long[] timerStarts;
	final int[] redShades;
	final int[] greenShades;
	final int[] orangeShades;
	final int[] grayShades;
	final int[] redShadesFine;
	final int[] greenShadesFine;
	final int[] orangeShadesFine;
	final int[] grayShadesFine;
	final int[] textColors;
	private int gameMode;
	private String[] creditLines;
	private SurfaceHolder surfaceHolder;
	private PointerTracker touchTracker;
    private GameImage mapChipImage;
    private int dropPoints;
    public int bonusScore;
    private GameImage introImage;
    private int buttonBaseY;
    private int lastLaunchDay;
    private boolean animating;
    private volatile boolean running;
    private byte bossFlagVersion;
    private int apiLevel;
    private int bottomBarHeight;
    private int dropTimer;
    private boolean achievedFlag;
    private int keyPollTimer;
    private int eventCount;
    private int itemDropCounter;
    private int menuIndex;
    private int ammoBonus;
    private int invincibleTime;
    private float surfaceHeight;
    private int applyRecoil2;
    private float viewScale;
    private boolean countDown;
    private boolean portraitLayout;
    private boolean hoverValid;
    private boolean tenKeyLayout;
    private int menuAction;
    private boolean autoMode;
    private GameImage splashImage;
    private int cursorIndex;
    private boolean cursorDirty;
    private int unspentExp;
    private int unlockedStages;
    private boolean settingsMenuMode;
    private int stageLevel;
    private boolean label1x;
    private int selectedUnitType;
    private int ammoCount;
    private boolean achieved2;
    private boolean slot7Changed;
    private long lastDrawTime;
    private boolean slot8Changed;
    private boolean slot9Changed;
    private boolean slot10Changed;
    private GameImage padBaseImage;
    private String softKey1Name;
    private String softKey2Name;
    private int index;
    private int ticker;
    private String keptSoftKey2Name;
    private long trackballKeyTime;
    private GameImage backgroundBitmap;
    private boolean hasButtons;
    private int blinkTick;
    private boolean drawing;
    private int currentLevel;
    private GameImage yPadBase1Image;
    private GameImage yPadBase2Image;
    private int ranking;
    private boolean boosted1st;
    private GameImage rightArrowImage;
    private GameImage backdropImage;
    private GameImage bombImage;
    public int bestTanks;
    private boolean adFlagTop2;
    private GameImage cursorSprite3;
    private int menuItemCount;
    public int configToggle;
    private byte[] enemyPos = new byte[210];
    private int[] signXTable = new int[210];
    private int[] signYTable = new int[210];
    private int[] bombCounts = new int[30];
    private int[] eventX;
    private int[] eventY;
    private int[] eventKind;
    private int[] eventTimers;
    private int[] statValues;
    private int[] currentValues;
    private boolean[] timerRunning;
    private boolean[] achieved;
    SoundPlayer soundPlayer;
    private GameImage[] tankImages;
    private int[] bestTimes;
    private byte[] clearStates;
    private boolean[] keyFlags;
    private int[] buttonsA;
    private int[] configOffsetX;
    private int[] configOffsetY;
    private String clearRankText;
    private boolean[] stageFlags;
    private boolean[] keyHeld;
    private int[] backTimeTable;
    private int[] colorTable2;
    private int[] enemyDirs;
    private int[] enemyTimers;
    private int[] settingsRowActions;
    private int[] achievements;
    private long[] savedTimes;
    private PointerTracker input;
    private String savedSoftKey2Label;
    private int stageIndex;
    private boolean dialogVisible;
    private int unusedSaveInt;
    private int selectedItem;
    private int colorStage;
    private boolean hasSuspendedGame;
    private boolean busy;
    private int capitalCol;
    private boolean toggleEnabled;
    private boolean unusedSaveFlag;
    private int maxPower;
    private int playerFacing;
    private int gridState;
    private int earnedExp;
    private boolean isCleared;
    private boolean confirming;
    private int optionRowCount;
    private int pageGroup;
    private int gridLeft;
    private int selectedWeapon;
    private int gridTop;
    private int extraLives;
    private int cooldownFrames;
    private int gridWidth;
    private int latestVersion;
    private int cellSize;
    private boolean slot5Pending;
    private boolean slot6Pending;
    private int level;
    private int maxHp;
    private int stageClock;
    private long middleInputTime;
    private int maxMp;
    private int timeLimit;
    private int ammoCharge;
    private boolean slot11Changed;
    private int enemySlotCount;
    private int seenTutorialMask;
    private boolean slot12Changed;
    private int flags;
    private int playerStep;
    private boolean animating3;
    private GameImage iconImage;
    private int repeatKey;
    private int cleared;
    private int bgmIndex2;
    private boolean dialogYes;
    private boolean moveBlocked;
    private boolean hasMessage;
    private int autoMoveDirection;
    private int animStep;
    private GameImage backBuffer;
    private int postDialogCooldown;
    private int soundIndex;
    private boolean directWeaponKeys;
    private boolean soundEnabled;
    private Renderer renderer;
    private GameImage screenImage;
    public int selectedOption;
    private int bestLevel;
    private String savedSoftKey1Label;
    /**
     * Fixed pool of 210 units. The parallel arrays share one index.
     */
    private boolean[] shotInUse = new boolean[210];
    private boolean[] shotHit = new boolean[210];
    private byte[] shotFlags = new byte[210];
    private byte[] shotDir = new byte[210];
    private byte[] shotShooter = new byte[210];
    private int[] shotDrift = new int[210];
    private int[] enemyScore = new int[210];
    /**
     * Enemy slots are filled in loadMap record order, and enemySlotCount holds how many are in use.
     */
    private byte[] enemyType = new byte[30];
    private byte[] blockDir = new byte[30];
    private byte[] enemyDirection = new byte[30];
    private byte[] enemyLevel = new byte[30];
    private byte[] enemyWave = new byte[30];
    private byte[] enemyWeapon = new byte[30];
    private int[] enemyX = new int[30];
    private int[] enemyY = new int[30];
    private int[] enemyWait = new int[30];
    private int[] enemyTargetX = new int[30];
    private int[] enemyTargetY = new int[30];
    private int[] blockPrevY = new int[30];
    private int[] blockStartX = new int[30];
    private int[] blockStartY = new int[30];
    private int[] blockSpeedX = new int[30];
    private int[] blockSpeedY = new int[30];
    private int[] enemyHealth = new int[30];
    private boolean[] blockActive = new boolean[30];
    private boolean[] blockSolid = new boolean[30];
    private boolean[] enemyMoving = new boolean[30];
    private boolean[] enemyArriving = new boolean[30];
    private boolean[] unlocked;
    private boolean[] enemyTypeInStage;
    private int[] secondRecords;
    private byte[] tryCounts;
    private StringBuffer softKey1Label;
    private StringBuffer softKey2Label;
    private int[] entryFontHeight;
    private boolean[] optionRowEnabled;
    private int[] applyDamage;
    private String[] entryLabels;
    private String[] messages;

    private int calibrationStep;
    private int tankImageIndex;
    private boolean stageFailed;
    private int boxX;
    private boolean bonusActive;
    private boolean exitRequested;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private boolean gameOver3;
    private boolean screenHeld;
    private boolean isBusy;
    private boolean doubleDrawing;
    private boolean dirty2;
    private boolean prevGamepadKeyWasB;
    private boolean hasShield;
    private boolean hasBomb;
    private String message;
    private int boardLeft;
    private int messageId;
    private int messageIndex;
    private int entryCount;
    private int boardContentTop;
    private int entryState;
    private boolean blinking;
    private boolean clearedInTime;
    private boolean extendedMode;
    private int boardContentBottom;
    private int topOffset;
    private long specialReadyTime;
    private boolean pending;
    private GameImage sprite;
    private boolean confirmed;
    private int selectedEnemy;
    private long messageStartTime;
    private boolean noticePicked;
    private GameImage tankIconImage;
    private boolean noticeShown;
    private boolean noticeDismissed;
    private GameImage itemUpImage;
    private int[] enemyArmor = new int[30];
    private int[] activeTimers;
    private GameImage[] fireImages;
    private GameImage[] mapImages;
    private int[] diffTable;
    private String[] recordNames;
    private int[] enemyTypesArr;
    private boolean[] slotVisible;
    private boolean[] slotPressed;
    private int[] entryX;
    private int[] entryY;
    private int[] entryWidth;
    private int[] entryHeight;
    private int[] entryIds;
    private long[] soundPlayedAt;
	private GameImage spriteImage;
	private boolean dailyReward;
	private int status;
	private int lastPointerX;
	private int lastPointerY;
	private int flingVelocityX;
	private boolean hasHelpPanel;
	private long lastPointerTime;
	private boolean active;
	private int battleMenuIndex;
	private boolean isLayoutActive;
	private boolean isLoading;
	private boolean rightHeld;
	private int dirY2;
	private boolean debug;
	private int frame2;
	private int lastPowerUpTime;
	private String title;
	private GameImage panelImage;
	private int animTick;
	private int dirY;
	private boolean backHeld;
	private boolean leftHeld;
	private boolean cheatedOrEligible;
	private int repeatTicks;
	private GameImage frameImage;
	private GameImage numberImage;
	private int rowCount;
	private volatile boolean surfaceLaidOut;
	private GameImage levelImage;
	private GameImage itemImage;
	private byte saveFormatVersion;
	private byte recordTableVersion;

	private int enemyCount3;
	private boolean timerRepeats[];
	private int timerInterval[];
	private long[] buttonTime;
	private int[] gatesX;
	private int lastMinute;
	private int[] pointerX;
	private int[] pointerY;
	private int[] gatesY;
	private int[] slotIds;
	private String entryRightTexts[];
	private int[] slotBaseY;
    private int baseY;
    private int rightPanelWidth;
    private boolean canSwap;
    private boolean canRetreat;
    private boolean blink;
    private float zoom;
    private boolean hasCursor;
    private boolean flippedLayout;
    private boolean boost;
    private int highlightValue;
    private boolean highlightActive;
    private boolean bgPainted;
    private boolean redrawRequested;
    private boolean helpActive;
    private NoEmojiEditText nameInput;
    private int menuActive;
    private boolean needRedraw;
    private boolean layer1Clear;
    private boolean quitPending;
    private boolean layer2Clear;
    private boolean layer3Clear;
    private int clockRefreshTick;
    private boolean secondPairSwapNeedsOption;
    private boolean layer4Clear;
    private long pauseTime;
    private boolean swapFirstPair;
    private boolean layer5Clear;
    private boolean swapSecondPair;
    private boolean swapThirdPair;
    private boolean dirtyFlag;
    private String nameText;
    private boolean swapFourthPair;
    private GameImage mapImage;
    private boolean useSprite;
    private int cursorType;
    private int trapCount;
    private int moveX;
    private int defense;
    private GameImage unitImage;
    private int heldKeyMask;
    private int moveY;
    private GameImage effectImage;
    private GameImage buttonImage;
    private int speedBoost;
    private byte mode;
    private int[][] costMap;
    private int[] seedTable;
    private byte[] unitType2;
    private boolean[] buttonPressed;
    private boolean[] needsRedraw;
    private boolean[] itemActive;
    private int[] pointerDownX;
    private int[] pointerDownY;
    private int[] spriteCellWidths;
    private int[] spriteCellHalfHeights;
    private int[] slotBaseX;
    private int[] spriteWidths;
    private int[] spriteHalfHeights;
    private StringBuffer[] slotLabels;

	private int touchRightEdge;
	public int sharedValue;
	private int padRightEdge;
	private int marginY;
	private int directionLock;
	private float scaleFactor;
	private int adX;
	private float scaleFactorX;
	private boolean menuLabelHidden;
	private int adY;
	private boolean optionEnabled;
	private int scoreValue;
	private float scaleFactorY;
	private boolean scrolling;
	private int adWidth;
	private boolean optionChanged;
	private boolean tightTouchAreas;
	private boolean playing;
	private int adHeight;
	private boolean optionSaved;
	private boolean needsRedrawFlag;
	private boolean adVisible;
	private boolean keyInput;
	private boolean waitingForKey;
	private boolean sideTouchActive;
	private boolean touchInput;
	private int titlePosition;
	private boolean padVisible;
	private int adIndex;
	private boolean narrowSideButtons;
	private long elapsedMillis;
	private boolean padLoaded;
	private boolean padDirty;
	private boolean padHighlighted;
	private int menuPadX;
	private int menuPadY;
	private GameImage padUpImage;
	private GameImage padDownImage;
	private GameImage padLeftImage;
	private GameImage padRightImage;
	private GameImage padLabel2Image;
	private int tick;
	private int subTick;
	private boolean initialized;
	private GameImage padLabel3Image;
	private GameImage padLabel4Image;
	private boolean menuPadVisible;
	private GameImage padEnterImage;
	private GameImage yPadUpImage;
	private GameImage yPadDownImage;
	private GameImage titleImage;
	private GameImage yPadLeftImage;
	private GameImage yPadRightImage;
	private long adShownTime;
	private boolean resultShown;
	private GameImage yPadLabel2Image;
	private GameImage yPadEnterImage;
	private GameImage miniGamesImage;
	private GameImage yPadMiniImage;
	private boolean adShowing;
	private GameImage padType21Image;
	private boolean adClosed;
	private GameImage padType22Image;
	private GameImage bulletImage;
	private GameImage padType23Image;
	private byte[] stageData = new byte[210];
	/**
	 * Parallel arrays indexed by enemy slot; enemySlotCount must not exceed their 30 entries.
	 */
	private int[] enemyDestX = new int[30];
	private int[] enemyDestY = new int[30];
	private byte[] enemyShotType = new byte[30];
	private int[] enemyAttackTimer = new int[30];
	private int[] enemyMoveTime = new int[30];
	private int[] enemyStopTime = new int[30];
	private int[] enemyShotCooldown = new int[30];
	private int[] enemySpecialCooldown = new int[30];
	private boolean[] enemyAttacking = new boolean[30];
	private boolean[] enemySpecialShot = new boolean[30];
	SoundPlayer bgmPlayer;
	SoundPlayer hitSoundPlayer;
	int[] keyStateArray;
	private int[] records;
	private int scene;
	private String[] adTargets;
    private byte phase;
    private boolean centerTimer;
    private boolean gameOver2;
    private int lastKeyCode;
    private boolean autoFire2Unused;
    private boolean keyLayout;
    private boolean adFlagBottom;
    private int drawY2;
    private boolean isBoss;
    private long lastTickTime;
    private boolean hasBackKey;
    private String currentLabel;
    private int leftPanelWidth;
    private boolean bossActive;
    private boolean dragging2;
    private boolean mirrored;
    private int hitTimer;
    private boolean dragging3;
    private boolean hasItemC;
    private boolean animating2;
    private int lastY;
    private int lastHeight;
    private boolean hasPendingAction;
    private int centerX;
    private int bulletCount2;
    private int cursorMinX;
    private boolean centerButtonEnabled;
    private int cursorMinY;
    private boolean numberButtonsEnabled;
    private boolean sideButtonsEnabled;
    private boolean sideButtonsAltEnabled;
    private boolean boss2;
    private GameImage backgroundImage4;
    private int lastPlayedSound;
    private int normalGunPercent;
    private boolean gridButtonsEnabled;
    private int jumpFrames;
    private int specialGunPercent;
    private boolean touchDragging;
    private boolean touchHoldingFlag;
    private boolean inverted;
    private int action;
    private int menuPage;
    private int[] unlockedValues;
    private boolean[] unlockedFlags;
    private GameImage[] buttonImages;
    private int cost2;
    private int[] cellFlags;
    private int cost3;
    private int[] pathStampValues;
    private long[] eventTimes;


	private String localizedText(int index, String text) {
		// The index is not used here. The text comes back unchanged.
		return text;
	}

	// Counts down the effect timers and removes finished effects by shifting the rest down.
	private void updateEffects() {
		for (int index = 0; index < effectCount; index++) {
			int[] timers = effectTimer;
			int timer = timers[index];
			// Entries whose timer is already 0 or below are neither counted down nor removed.
			if (timer > 0) {
				timer--;
				timers[index] = timer;
				if (timer == 0) {
					int slot = index;
					int count;
					while (true) {
						int next = slot + 1;
						count = effectCount;
						if (next >= count) {
							break;
						}
						effectX[slot] = effectX[next];
						effectY[slot] = effectY[next];
						effectType[slot] = effectType[next];
						effectTimer[slot] = effectTimer[next];
						slot = next;
					}
					count--;
					effectCount = count;
					// Stepping back rechecks the entry just shifted into this slot. That entry has
					// not been counted down yet in this call. This way every live entry is counted
					// down exactly once per call, and the order of the rest is kept.
					index--;
				}
			}
		}
	}

	// Shows the message vertically centred on a 240 pixel high area.
	private void showCenteredMessage(String text, boolean modal) {
		// Each line takes 14 pixels, plus 24 for the frame. Two lines give (240 - 52) / 2 = 94 as
		// the top position.
		showMessage(text, (240 - ((countChar(text, '\n') + 1) * 14 + 24)) / 2, measureMaxLineWidth(text), modal);
	}

	private void drawGrayLines(int x, int y, int width, int height) {
		// The area is drawn as one-pixel rows. A height of 0 or below draws nothing.
		for (int line = 0; line < height; line++) {
			fillRectWithColor(x, y + line, width, 1, Color.rgb(48, 48, 48));
		}
	}

	private String optionFlagLabel() {
		// Bit 0 of optionFlags picks which of the two labels is shown.
		return (optionFlags & 1) != 0 ? "\u6709\u308a" : "\u7121\u3057";
	}

	private String formatTime(int seconds) {
		// Example: 125 gives "2", the first suffix, "05", then the second suffix. The seconds are
		// always padded to two digits.
		return seconds / 60 + "\u5206" + padLeftZeros(seconds % 60, 2) + "\u79d2";
	}

	private void updateBestRecord(int value) {
		// Only a value at least as large as the stored one replaces it, so the field keeps the
		// maximum seen.
		if (bestRecord > value) {
			return;
		}
		bestRecord = value;
	}

	private void initSoundPool() {
		AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
		// At most 25 sounds can play at the same time. The sounds are loaded only after the pool
		// exists.
		soundPool = new SoundPool.Builder().setAudioAttributes(attributes).setMaxStreams(25).build();
		loadSoundEffects();
	}

	private void touchUp(int x, int y, int pointer) {
		if (!padPressed[pointer]) {
			return;
		}
		int button = pendingTarget[pointer];
		int nextScene = 0;
		if (button != -1) {
			releaseButton(button, pointer, false);
			graphics.beginDraw();
			setButtonSelected(pendingTarget[pointer], false);
			graphics.endDraw();
			handleButton(pendingTarget[pointer]);
			// The button id is read again after handleButton rather than taken from the local
			// button value.
			if (pendingTarget[pointer] == 15) {
				openUrl("https://developer.example/");
			}
			int pressed = pendingTarget[pointer];
			if (pressed == 16) {
				settingsChanged = true;
				// Buttons 16, 17, 18 and 21 each flip one option bit: 0x20, 0x40, 0x80 and 0x400
				// respectively.
				this.optionFlags ^= 0x20;
			}
			if (pressed == 17) {
				settingsChanged = true;
				this.optionFlags ^= 0x40;
			}
			if (pressed == 18) {
				settingsChanged = true;
				this.optionFlags ^= 0x80;
			}
			if (pressed == 21) {
				settingsChanged = true;
				this.optionFlags ^= 0x400;
			}
			if (pressed == 20) {
				settingsChanged = true;
				int flags;
				if (threeStepOption) {
					int current = this.optionFlags;
					// With neither 0x100 nor 0x200 set, 0x200 is set. With 0x200 set, 0x100 takes
					// its place. With only 0x100 set, it is cleared.
					flags = (current & 0x200) != 0 ? current & ~0x300 | 0x100 : (current & 0x100) != 0 ? current & ~0x100 : current | 0x200;
				} else {
					// Without the three-step option this toggles bit 0x100 only.
					flags = this.optionFlags ^ 0x100;
				}
				this.optionFlags = flags;
				// Changing this setting shows its notice for 2.5 seconds. The display setting
				// below shows its notice for 4 seconds with showValueNotice set.
				showValueNotice = false;
				noticeUntil = System.currentTimeMillis() + 2500L;
			}
			if (pendingTarget[pointer] == 22) {
				settingsChanged = true;
				orientation = nextCyclic(orientation);
				showValueNotice = true;
				noticeUntil = System.currentTimeMillis() + 4000L;
			}
			// Clearing the button here means a later release on this pointer skips the button
			// handling above.
			pendingTarget[pointer] = -1;
			if (!isKeyHeldByOtherPointer(padKey[pointer])) {
				releaseKey(padKey[pointer]);
			}
			// The held state ends only once no button is still pressed.
			if (pressedCount == 0) {
				buttonHeld = false;
			}
		}
		// Only the first pointer drives the selection and menu choice below. Other pointers only
		// release their own button.
		if (pointer != 0) {
			return;
		}
		int selected = selection;
		if (selected != -1) {
			int scene = keyForListRow(selected);
			if (scene != 0) {
				selection = -1;
				selectionCursor = -1;
				pressKeyTimed(scene);
			}
		}
		int choice = menuChoice;
		if (choice != -1) {
			if (busy && settingsMenuMode) {
				switch (choice) {
					case 7:
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
						// Menu choices 7-15 map to stage indexes 0-8. For example, choice 9
						// selects stage 2.
						choice -= 7;
						handleMenuAction(choice);
						break;
					default:
						break;
				}
			}
			graphics.beginDraw();
			drawEntry(menuChoice, false);
			graphics.endDraw();
			switch (menuChoice) {
				case 0:
					dialogYes = true;
					nextScene = 1;
					break;
				case 1:
					dialogYes = false;
					nextScene = 1;
					break;
				case 3:
					nextScene = 4;
					break;
				case 4:
					nextScene = 5;
					break;
				case 5:
					nextScene = 2;
					break;
				case 6:
					nextScene = 3;
					break;
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
					// The choice was already handled above as a stage selection, so no scene
					// change follows.
					if (busy && settingsMenuMode) {
						break;
					}
					// In game mode 8 a stage entry leads to scene 5 instead of the next stage
					// scene.
					if (gameMode == 8) {
						nextScene = 5;
						break;
					}
					nextScene = keyForTappedEntry();
					break;
				// Any choice without its own case, including 2, goes to scene 1.
				default:
					nextScene = 1;
					break;
			}
			// The choice is cleared before the scene changes, so it is handled only once per
			// release.
			menuChoice = -1;
			if (nextScene != 0) {
				pressKeyTimed(nextScene);
			}
		}
	}

	private int currentSelection() {
		if (padPressed[0]) {
			return selection;
		}
		// This returns -1 whenever the first pointer is not down, whatever selection holds.
		return -1;
	}

	// Counts down the blast timers; finished blasts of weapons 4 and 6 (blastPower) change the map
	// tile under them. The tile code is kept in bits 8-15 of each map cell.
	private void updateBlasts() {
		boolean tilesChanged = false;
		for (int index = 0; index < blastCount; index++) {
			int[] timers = blastTimer;
			int timer = timers[index];
			if (timer > 0) {
				timer--;
				timers[index] = timer;
				if (timer == 0) {
					int type = blastPower[index];
					if (type == 4 || type == 6) {
						// A map cell is 2000 position units wide and high. For example, x = 5300
						// gives column 2.
						int column = blastX[index] / 2000;
						int row = blastY[index] / 2000;
						int[] line = tileMap[row];
						int cell = line[column];
						int tile = (0xff00 & cell) >> 8;
						if (tile == 113) {
							// 0x7300 puts tile 115 in place of tile 113.
							line[column] = cell & ~0xff00 | 0x7300;
							tilesChanged = true;
						} else if (tile == 115 || tile == 131) {
							// the tile stored in bits 16-23 takes the place of the current one
							line[column] = ((0xff0000 & cell) >> 16 << 8 | cell & ~0xff00) & ~0xff0000;
							tilesChanged = true;
						} else if (tile == 129) {
							// 0x8300 puts tile 131 in place of tile 129.
							line[column] = cell & ~0xff00 | 0x8300;
							tilesChanged = true;
						}
					}
					int slot = index;
					int count;
					while (true) {
						int next = slot + 1;
						count = blastCount;
						if (next >= count) {
							break;
						}
						blastPower[slot] = blastPower[next];
						blastX[slot] = blastX[next];
						blastY[slot] = blastY[next];
						blastTimer[slot] = blastTimer[next];
						blastType[slot] = blastType[next];
						slot = next;
					}
					count--;
					blastCount = count;
					// Stepping back means the shifted-in blast is still counted down once in this
					// call.
					index--;
				}
			}
		}
		if (tilesChanged) {
			// tiles 129-131 go back to 113-115 before their variants are worked out again
			for (int row = 0; row < mapHeight; row++) {
				for (int column = 0; column < mapWidth; column++) {
					int[] line = tileMap[row];
					int cell = line[column];
					if ((cell & 0xff00) >> 8 == 129) {
						line[column] = cell & ~0xff00 | 0x7100;
					}
					cell = line[column];
					if ((cell & 0xff00) >> 8 == 130) {
						line[column] = cell & ~0xff00 | 0x7200;
					}
					cell = line[column];
					if ((cell & 0xff00) >> 8 == 131) {
						line[column] = cell & ~0xff00 | 0x7300;
					}
				}
			}
			// tiles 113-115 without one of them below turn into 129-131; the last row has none below
			for (int row = 0; row < mapHeight; row++) {
				for (int column = 0; column < mapWidth; column++) {
					int[][] map = tileMap;
					int below = row + 1 < mapHeight ? map[row + 1][column] : 0;
					if ((below & 0xff00) >> 8 != 113 && (below & 0xff00) >> 8 != 114 && (below & 0xff00) >> 8 != 115) {
						int[] line = map[row];
						int cell = line[column];
						if ((cell & 0xff00) >> 8 == 113) {
							line[column] = cell & ~0xff00 | 0x8100;
						}
						cell = line[column];
						if ((cell & 0xff00) >> 8 == 114) {
							line[column] = cell & ~0xff00 | 0x8200;
						}
						cell = line[column];
						if ((cell & 0xff00) >> 8 == 115) {
							line[column] = cell & ~0xff00 | 0x8300;
						}
					}
				}
			}
			// The map is rebuilt at most once per call, after every finished blast has been
			// applied.
			drawMapTiles();
		}
	}

    private void drawMenuRow(int slot, int rowY) {
        int type = settingsRowActions[slot];
        String label;
        String value;
        switch (type) {
            case 0:
                value = optionFlagLabel();
                label = "\u6642\u8a08\u8868\u793a";
                break;
            case 1:
                value = getAdLabel();
                label = "\u30b5\u30d6\u30ad\u30fc\u4f7f\u7528";
                break;
            case 2:
                value = getSideLabel();
                label = "\u30b5\u30d6\u30ad\u30fc\u4f4d\u7f6e";
                break;
            case 3:
                label = "\u753b\u9762\u30b9\u30ea\u30fc\u30d7" + (tenKeyLayout ? "(#)" : "");
                value = getControlLabel();
                break;
            case 4:
                value = getHideLabel();
                label = "\uff85\uff8b\uff9e\uff79\uff9e\uff70\uff7c\uff6e\uff9d\uff8a\uff9e\uff70";
                break;
            case 5:
                label = "\u30bf\u30c3\u30c1\u4f4d\u7f6e";
                value = "\u8abf\u6574\u3059\u308b";
                break;
            case 6:
                label = "\uff8c\uff9f\uff97\uff72\uff8a\uff9e\uff7c\uff70\uff8e\uff9f\uff98\uff7c\uff70";
                value = "\u78ba\u8a8d\u3059\u308b";
                break;
            // An unknown action type still adds a menu item, with an empty label and value.
            default:
                label = "";
                value = "";
                break;
        }
        drawOutlinedText2(label, 28, rowY + 6, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        addMenuItem(128, rowY, 80, 22, slot, value);
    }
    private void drawSplash() {
        BitmapBuilder builder = ImageLoader.loadImage("AndSplash.png");
        builder.prepare();
        splashImage = builder.build();
        graphics.beginDraw();
        float scaleB = viewScale;
        // Centres a 200x33 image in the scaled view. For example, a width of 480 and viewScale 2 give x =
        // (240-200)/2 = 20 before the offsets are applied.
        int scaledHeight = (int)(surfaceHeight / scaleB);
        int shiftX = (int)(offsetX / scaleB);
        int shiftY = (int)(offsetY / scaleB);
        graphics.drawImage(splashImage,
                ((int)(surfaceWidth / scaleB) - 200) / 2 - shiftX - marginX,
                (scaledHeight - 33) / 2 - shiftY - marginY);
        graphics.endDraw();
        // The splash sprite is released right after drawing and is not kept.
        splashImage.release();
        splashImage = null;
        sleepLong(250L);
    }

    private GameImage loadTintedImage(String s, int palette, int ptPercent) throws IOException {
        InputStream is = AssetStore.open("" + s);
        byte[] bytes = new byte[20000];
        is.read(bytes);
        is.close();
        // palette size from the header's packed field; colour entries start at byte 13
        int colors;
        switch (bytes[10] & 0x07) {
            case 0:
            case 1:
            default:
                colors = -1;
                break;
            case 2:
                colors = 8;
                break;
            case 3:
                colors = 16;
                break;
            case 4:
                colors = 32;
                break;
            case 5:
                colors = 64;
                break;
            case 6:
                colors = 128;
                break;
            case 7:
                colors = 256;
                break;
        }
        // Colour i occupies bytes 13+3i to 15+3i, for example entry 2 at bytes 19..21. With 0 or 1
        // in the field, colors is -1 and no entry is touched.
        for(int i = 0; i < colors; i++){
            int rBase = 13 + i * 3;
            int indexInRow = i;
            // Only entries 1..5 are recoloured, from the table that palette 1..4 selects. Entry 0,
            // entries above 5 and any other palette value keep the file's colours.
            if(1 <= indexInRow && indexInRow <= 5 ){
                if(palette == 1)
                {
                    int shade = redShades[indexInRow -1];
                    // Splits a 0xRRGGBB table value into its three colour bytes.
                    bytes[rBase] = (byte) (((shade & 0xFF0000) >> 16));
                    bytes[rBase + 1] = (byte) (((shade & 0x00FF00) >> 8));
                    bytes[rBase + 2] = (byte) ((shade & 0x0000FF));
                    rBase = 13 + i * 3;
                }
                else if(palette == 2)
                {
                    int shade = greenShades[indexInRow -1];
                    bytes[rBase] = (byte) (((shade & 0xFF0000) >> 16));
                    bytes[rBase + 1] = (byte) (((shade & 0x00FF00) >> 8));
                    bytes[rBase + 2] = (byte) ((shade & 0x0000FF));
                    rBase = 13 + i * 3;
                }
                else if(palette == 3)
                {
                    int shade = orangeShades[indexInRow -1];
                    bytes[rBase] = (byte) (((shade & 0xFF0000) >> 16));
                    bytes[rBase + 1] = (byte) (((shade & 0x00FF00) >> 8));
                    bytes[rBase + 2] = (byte) ((shade & 0x0000FF));
                    rBase = 13 + i * 3;
                }
                else if(palette == 4)
                {
                    int shade = grayShades[indexInRow -1];
                    bytes[rBase] = (byte) (((shade & 0xFF0000) >> 16));
                    bytes[rBase + 1] = (byte) (((shade & 0x00FF00) >> 8));
                    bytes[rBase + 2] = (byte) ((shade & 0x0000FF));
                    rBase = 13 + i * 3;
                }
            }
            // Below 100 darkens every entry, above 100 brightens it, and exactly 100 leaves the
            // colours as they are.
            if(ptPercent < 100){
                bytes[rBase] = scaleByte(bytes[rBase], ptPercent);
                rBase++;
                bytes[rBase] = scaleByte(bytes[rBase], ptPercent);
                rBase++;
                bytes[rBase] = scaleByte(bytes[rBase], ptPercent);
            } else if(100 < ptPercent){
                bytes[rBase] = brightenByte(bytes[rBase], ptPercent);
                rBase++;
                bytes[rBase] = brightenByte(bytes[rBase], ptPercent);
                rBase++;
                bytes[rBase] = brightenByte(bytes[rBase], ptPercent);
            }
        }

        BitmapBuilder builder = ImageLoader.decodeGif(bytes);
        builder.prepare();
        return builder.build();
    }

    /**
     * Formats as h:mm:ss with unpadded hours, for example 3725 gives "1:02:05". In countdown mode
     * the value shown is timeLimit minus seconds. Once that runs past zero it keeps counting with
     * a leading "-", for example timeLimit 60 and seconds 75 give "-0:00:15".
     */
    private String formatSignedTime(int seconds){
        boolean negative;
        int elapsed;
        if(countDown) elapsed = timeLimit - seconds;
        else elapsed = seconds;
        if (elapsed < 0) { negative = true; elapsed *= -1; }
        else negative = false;
        String text = elapsed / 3600 + ":";
        elapsed %= 3600;
        if ( elapsed / 60 % 60 < 10) text += "0";
        text += elapsed / 60 % 60 + ":";
        if (elapsed % 60 < 10) text += "0";
        text += elapsed % 60;

        return negative ? "-" + text : text;
    }
    private int remapKeyIndex(int idx) {
        // The stage index is remapped only in GSL_OVS, where 7 becomes 1 and 20 becomes 6. Every
        // other case goes through passThrough.
        if (this.gameState != GSL_OVS) return passThrough(idx);
        if (idx == 7) return 1;
        if (idx == 20) return 6;
        return passThrough(idx);
    }

    /**
     * Writes a fixed-order record: six ints, three configOffsetX/configOffsetY pairs, a UTF string, 15
     * longs and 50 ints. Changing the order or the counts changes the file layout.
     */
    private void saveConfig() {
        try {

            DataOutputStream out = AssetStore.openOutput("config", 0);
            out.writeInt(bestTanks == orientation ? orientation : bestTanks);//0
            out.writeInt(optionFlags);//1
            out.writeInt(configToggle);//2
            out.writeInt(bonusScore);//3
            out.writeInt(lastLaunchDay);//4

            out.writeInt(dropTimer);//5

            for (int i = 0; i < 3; i++) {
                out.writeInt(configOffsetX[i]);
                out.writeInt(configOffsetY[i]);
            }

            out.writeUTF(getConfigKishu());
            for (int i = 0; i < 15; i++) {
                out.writeLong(savedTimes[i]);
            }
            for (int i = 0; i < 50; i++) {
                out.writeInt(achievements[i]);
            }
            out.close();
            AssetStore.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Calls playHitSound at most once per 200 ms of wall-clock time.
     */
    private void tickThrottled() {
        long now = System.currentTimeMillis();
        if (now - this.lastDrawTime > 200L) {
            this.lastDrawTime = now;
            playHitSound();
        }
    }

    private int alwaysOne(int unused) {
        return 1;
    }
    private void updateItems() {
        // Only timers still above zero are decremented, so each item is removed exactly once, when
        // its timer reaches 0.
        for (int i = 0; i < this.eventCount; i++) {
            if (this.eventTimers[i] > 0) {
                int n = (--this.eventTimers[i]);
                if (n == 0)
                    removeItem(this.eventX[i], this.eventY[i]);
            }
        }
        // itemDropCounter grows on every call, so the value passed to chanceRare rises by 1 every 10
        // calls. Each success picks two target cells.
        if (chanceRare(++this.itemDropCounter / 10)) {
            chooseTargetCell();
            chooseTargetCell();
        }
    }

    /**
     * When portraitLayout, the split is at row 240. At or below it the region is drawn only while
     * bottomBarHeight is positive, and above it only while buttonBaseY is positive. Otherwise the
     * split is at column 240, between yPadBase2Image and yPadBase1Image.
     */
    private void drawLayer(int x, int y, int w, int h) {
        if(portraitLayout)
        {
            if(y>=240)
            {
                if(bottomBarHeight > 0)
                {
                    graphics.drawRegion(padBaseImage, x, y - marginY, x, y - marginY - 240, w, h);
                }
            }else
            {
                if(buttonBaseY > 0)
                {
                    graphics.drawRegion(padBaseImage, x, y - marginY, x, y, w, h);
                }
            }
        }else
        {
            if(x>=240)
            {
                graphics.drawRegion(yPadBase2Image, x - marginX, y, x - marginX - 240, y, w, h);
            }else
            {
                graphics.drawRegion(yPadBase1Image, x - marginX, y, x, y, w, h);
            }
        }
    }

    private void drawStageSelectScreen() {

        // Each selectGroup page holds ten stages. For example, selectGroup 1 and selectStage 3 give stage index
        // 13, and the list labels on that page run 11..20.
        final int stageNum = selectStage + selectGroup * 10;
        updateText(1, achieved[1] ? "\uff80\uff9d\uff78\n\u5207\u66ff" : "");
        updateText(2, "\u623b\u308b");
        resetEntries();
        drawColoredBar(0,0,240,240, Color.rgb(0, 0, 0));
        String[]stageLabels = {
            "\u30b9\u30c6\u30fc\u30b8"+padLeftSpaces( (selectGroup * 10)+1,3),
            "\u30b9\u30c6\u30fc\u30b8"+padLeftSpaces( (selectGroup * 10)+2,3),
            "\u30b9\u30c6\u30fc\u30b8"+padLeftSpaces( (selectGroup * 10)+3,3),
            "\u30b9\u30c6\u30fc\u30b8"+padLeftSpaces( (selectGroup * 10)+4,3),
            "\u30b9\u30c6\u30fc\u30b8"+padLeftSpaces( (selectGroup * 10)+5,3),
            "\u30b9\u30c6\u30fc\u30b8"+padLeftSpaces( (selectGroup * 10)+6,3),
            "\u30b9\u30c6\u30fc\u30b8"+padLeftSpaces( (selectGroup * 10)+7,3),
            "\u30b9\u30c6\u30fc\u30b8"+padLeftSpaces( (selectGroup * 10)+8,3),
            "\u30b9\u30c6\u30fc\u30b8"+padLeftSpaces( (selectGroup * 10)+9,3),
            "\u30b9\u30c6\u30fc\u30b8"+padLeftSpaces( (selectGroup * 10)+10,3)
        };

        if(getExpLevel() >= 2)
        {
            cursorDirty = true;
        }
        layoutMenu(stageLabels, 4, 4, selectStage, levelFlags(selectGroup));

        drawPanel(4, 176, 232, 62);

        // Text is full white for a stage flagged in levelFlags and grey (170) otherwise.
        int c = levelFlags(selectGroup)[selectStage]?255:170;
        int rgb =  Color.rgb(c, c, c);
        drawTextColor("\u904e\u53bb\u6311\u6226  \uff1a"+(getTryCount(stageNum + 1)==0 ? "--" : getTryCount(stageNum + 1)+"\u56de"), 16, 184, rgb);
        final int labelX = 16, topY = 200, deltaY = 16;
        int bestTime = bestTimes[stageNum];
        drawTextColor("\u904e\u53bb\u30d9\u30b9\u30c8\uff1a"+(bestTime==0 ? "--" : formatTimeCentis(bestTime)), labelX, topY, rgb);
        // The rank is shown only once a best time has been recorded for the stage.
        drawTextColor("\u904e\u53bb\u30e9\u30f3\u30af\uff1a"+(bestTimes[stageNum]!=0 ? getRankLetter(clearStates[stageNum]) : "--"), labelX, topY + deltaY, rgb);

        drawPanel(106, 4, 130, 172);
        drawLabel("\u4f7f\u7528\u30bf\u30f3\u30af",140, 14);

        drawTile(selectedSlot, 140 + 22, 32 + 2, 0,0, 0);
        String text = enemyTankInfo[selectedSlot][0];
        drawWhiteLabel(text, 106 + ((130-measureMaxLineWidth(text)) / 2), 72);
        int py = 98;
        for (int i = 0; i < 4; i++) {
            drawWhiteLabel(bonusTexts[selectedSlot][i], 106 + 26, py);
            py += deltaY;
        }
    }



    /**
     * Reads the byte as unsigned 0..255, scales it by ptPercent and stores it back as a signed
     * byte. For example, -56 is read as 200, and at 50% gives 100. 200 at 80% gives 160, stored as
     * -96 (0xA0). The result only fits in a byte when ptPercent is at most 100, which is the only
     * case this method is called for here.
     */
    private byte scaleByte(int value, int ptPercent) {
        int unsigned = (value < 0) ? value + 256 : value;
        int scaled = unsigned * ptPercent / 100;
        return (byte) (scaled > 127 ? scaled - 256 : scaled);
    }
    // Format elapsed/time‑left (in seconds) as m:ss (or mm:ss) String.
    private String formatTime2(int seconds) {
        boolean negative;
        int s;
        int elapsed;
        if(countDown) elapsed = timeLimit - seconds;
        else elapsed = seconds;
        if (elapsed < 0) { negative = true; elapsed *= -1; }
        else negative = false;
        s = elapsed % 60;
        String minutes = "";
        // Minutes wrap at 60 and hours are dropped, so 3725 seconds shows "2:05".
        minutes += elapsed / 60 % 60;
        minutes += ":";
        if (s < 10) minutes += "0";
        minutes += s;

        return negative ? "-" + minutes : minutes;
    }

    private void keepSoftKeyNames(String saved, String msg) {
        this.keptSoftKey1Name = this.softKey1Name;
        this.keptSoftKey2Name = this.softKey2Name;
        setNames(saved, msg);
    }
    /**
     * Pending toggles for slots 7..10 are applied under LockHolder.lock, in whichever way the
     * renderer's current state allows, and the flags are cleared afterwards.
     */
    private void flushSlots7To10() {
        if ((this.slot7Changed || this.slot8Changed || this.slot9Changed || this.slot10Changed)) {
            this.drawing = true;
            synchronized (LockHolder.lock) {
                Renderer g = graphics;
                if (g.isDrawing()) {
                     if (this.slot7Changed)  redrawSlot(7); if (this.slot8Changed)  redrawSlot(8); if (this.slot9Changed)  redrawSlot(9); if (this.slot10Changed)  redrawSlot(10);
                } else if (g.isBusy()) {
                    // If the surface is ready but this is not the game thread, holding is set and
                    // the method returns. The flags stay set, so the toggles remain pending.
                    if (Thread.currentThread().getId() != this.gameThread.getId()){
                        this.holding = true;
                        this.drawing = false;
                        return;
                    }
                    if (!g.isLocked())
                        g.lockSurface();
                    if (this.slot7Changed)  redrawSlot(7); if (this.slot8Changed)  redrawSlot(8); if (this.slot9Changed)  redrawSlot(9); if (this.slot10Changed)  redrawSlot(10);
                    if (!g.isLocked())
                        g.unlockSurface();
                } else {
                    g.beginDraw();
                    if (this.slot7Changed)  redrawSlot(7); if (this.slot8Changed)  redrawSlot(8); if (this.slot9Changed)  redrawSlot(9); if (this.slot10Changed)  redrawSlot(10);
                    g.endDraw();
                }
                this.slot7Changed = false;
                this.slot8Changed = false;
                this.slot9Changed = false;
                this.slot10Changed = false;
            }
            this.drawing = false;
        }
    }

    /**
     * Only states 1, 2, 5 and 12 store the value. In any other state it is ignored.
     */
    private void setScreenValue(int value) {
        switch (this.gameState) {
            case 1:
                this.selectedUnitType = value;
                break;
            case 2:
                this.stageLevel = value;
                break;
            case 5:
                this.cursorIndex = value;
                break;
            case 12:
                this.menuAction = value;
                break;
        }

    }

    private void checkEventHits() {
        for(int i=0;i<eventCount;i++)
        {
            // Positions are in units where one cell is 2000. Adding 1000 rounds to the nearest
            // cell, so playerX 4999 maps to cell 2 and 5000 maps to cell 3.
            if( ((this.playerX+1000)/2000==this.eventX[i]) &&
                    ((this.playerY+1000)/2000==this.eventY[i]))
            {
                int k = this.eventKind[i];
                if(k==0)
                {
                    this.ammoCount += 160+(statValues[6]/13);
                }
                else if(k==1)
                {
                    this.playerHp += 250+(statValues[6]/8);
                }
                else if(k==2)
                {
                    this.ammoBonus += 200+(statValues[6]/16);
                }
                else if(k==3)
                {
                    this.invincibleTime += 200+(statValues[6]/16);
                }
                else if(k==4)
                {
                    this.applyRecoil2 += 160+(statValues[6]/24);
                }
                else if(k==5)
                {
                    damageAllEnemies();
                }
                // Every pickup, whatever its kind, plays sound 101 and removes its item.
                playEffect(101);
                removeItem(this.eventX[i], this.eventY[i]);
            }
        }
    }

    private void drawQuitDialog() {
        if (this.settingsMenuMode) {
            // The panel grows 26 per row plus 44 and is centred in 240. For example, 3 items give
            // height 122 and top 59.
            final int BAR_W = 220, BAR_H = menuItemCount * 26 + 44, BAR_X = 10, BAR_Y = (240 - BAR_H) / 2;
            graphics.beginDraw();
            drawGradientBar(BAR_X, BAR_Y, BAR_W, BAR_H);
            resetEntries();
            int py = BAR_Y + 14;
            for (int i = 0; i < menuItemCount; i++) {
                drawMenuRow(i, py);
                py += 26;
            }
            py += 8;
            drawCenteredTextAt("\u203b\uff7d\uff98\uff70\uff8c\uff9f/\uff85\uff8b\uff9e\uff8a\uff9e\uff70\u306f\u518d\u8d77\u52d5\u5f8c\u6709\u52b9", py, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        } else {
            graphics.beginDraw();
            drawGradientBar(10, 80, 220, 80);
            drawCenteredTextAt("\u672c\u5f53\u306b\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u307e\u3059\u304b\uff1f", 90, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            resetEntries();
            showChoiceButton(44 - 4, 120, 70, 26, 0);
            showChoiceButton(174 - 44, 120, 70, 26, 1);
        }
        graphics.endDraw();
    }

    private void drawExperienceScreen() {
        setNames("", "\u78ba\u5b9a");
        String title = "\u80fd\u529b\u30a2\u30c3\u30d7";
        showMessageDialog(title, "", 0, 0);

        drawAbilityList(30, 32, true);

        String expText = "    \u7d4c\u9a13\u5024" + this.unspentExp + "pt";
        int color = Color.rgb(255, 170, 170);
        drawRightAlignedText(expText, 224, 152, color);
    }
    /**
     * Builds the code as: sum%10, "DY", digits, "XU", sum/10. The digits are c, a, salt and b
     * joined, then d. a is 1..9, b is 10..99 and c and d are 0..9, and the Random is unseeded, so
     * the same seed gives a different code on each call. For example, seed 5 with a=2, b=10, c=3
     * and d=4 gives salt (10+10)*2=40 and digits "3240104". Their digit sum is 14, so the code is
     * "4DY3240104XU1".
     */
    private String generateCode(int seed) {
        String hash = "";
        Random rng = new Random();
        int a = rng.nextInt() / 10 % 9;
        int b = rng.nextInt() / 10 % 90;
        int c = rng.nextInt() / 10 % 10;
        int d = rng.nextInt() / 10 % 10;
        // The remainders can be negative because nextInt may be negative, so they are folded back
        // to their absolute value.
        if (a < 0) a *= -1;
        if (b < 0) b *= -1;
        if (c < 0) c *= -1;
        if (d < 0) d *= -1;
        a++;
        b += 10;
        int salt = ((seed * 2) + b) * a;
        hash +=c;
        hash += a;
        hash += salt;
        hash += b;
        hash +=d;
        int len = hash.length();
        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum += hash.charAt(i) - 48;
        }
        String code = "";
        code += sum % 10;
        code += "DY";
        code += hash;
        code += "XU";
        code += sum / 10;

        return code;
    }
    private int layoutScalePercent() {
        return isWideScreen() ? 83 : 100;
    }

    /**
     * Writes the whole game state in one fixed binary layout. A reader must take the same fields
     * in the same order and width, so adding, removing or reordering any write shifts every later
     * field.
     */
    private void writeSave() {
        DataOutputStream os = null;
        try {
            os = AssetStore.openOutput("0", 0);
            os.writeByte(0x06);
            os.writeByte(0x02);
            os.writeByte(0x02);
            os.writeByte(0x02);

            // The repeated writes of unusedSaveFlag and unusedSaveInt still take up their places in
            // the layout; dropping one moves all following data.
            os.writeBoolean(unusedSaveFlag);
            os.writeBoolean(unusedSaveFlag);
            os.writeBoolean(hasMessage);

            os.writeByte(keyState);
            // Each of the 60 entries takes 10 bytes, 600 in all; bestTimes, secondRecords, tryCounts
            // and clearStates need at least 60 elements.
            for (int i = 0; i < 60; i++) {
                os.writeInt(bestTimes[i]);
                os.writeInt(secondRecords[i]);
                os.writeByte(tryCounts[i]);
                os.writeByte(clearStates[i]);
            }
            os.writeBoolean(hasSuspendedGame);
            os.writeBoolean(unusedSaveFlag);
            os.writeBoolean(unusedSaveFlag);
            os.writeBoolean(unusedSaveFlag);
            os.writeInt(bgmVolume);
            os.writeInt(seVolume);
            os.writeInt(colorStage);
            os.writeInt(seenTutorialMask);
            os.writeInt(stageLevel);
            os.writeInt(pageGroup);
            os.writeInt(level);
            os.writeInt(stageClock);
            os.writeInt(timeLimit);
            os.writeInt(loadedTimeLimit);
            os.writeInt(mapWidth);
            os.writeInt(mapHeight);
            os.writeInt(capitalCol);
            os.writeInt(capitalRow);
            os.writeInt(cleared);
            os.writeInt(unlockedStages);
            os.writeInt(blinkTick);
            os.writeInt(selectedSlot);
            os.writeInt(playerFacing);
            os.writeInt(playerX);
            os.writeInt(playerY);
            os.writeInt(selectedWeapon);
            os.writeInt(cooldownFrames);
            os.writeInt(playerHp);
            os.writeInt(ammoCount);
            os.writeInt(maxHp);
            os.writeInt(maxMp);
            os.writeInt(enemySlotCount);
            // Each of the 30 entries takes 77 bytes (9 bytes, 15 ints and 8 booleans), so this
            // block is 2310 bytes.
            for (int i = 0; i < 30; i++) {
                os.writeByte(enemyType[i]);
                os.writeByte(blockDir[i]);
                os.writeByte(enemyDirection[i]);
                os.writeByte(enemyLevel[i]);
                os.writeByte(enemyWave[i]);
                os.writeByte(enemyWeapon[i]);
                os.writeByte(unusedSaveInt);
                os.writeByte(unusedSaveInt);
                os.writeByte(unusedSaveInt);
                os.writeInt(enemyX[i]);
                os.writeInt(enemyY[i]);
                os.writeInt(enemyHealth[i]);
                os.writeInt(enemyWait[i]);
                os.writeInt(enemyTargetX[i]);
                os.writeInt(enemyTargetY[i]);
                os.writeInt(blockPrevY[i]);
                os.writeInt(blockStartX[i]);
                os.writeInt(blockStartY[i]);
                os.writeInt(blockSpeedX[i]);
                os.writeInt(blockSpeedY[i]);
                os.writeInt(unusedSaveInt);
                os.writeInt(unusedSaveInt);
                os.writeInt(unusedSaveInt);
                os.writeInt(unusedSaveInt);
                os.writeBoolean(blockActive[i]);
                os.writeBoolean(blockSolid[i]);
                os.writeBoolean(enemyMoving[i]);
                os.writeBoolean(enemyArriving[i]);
                os.writeBoolean(unusedSaveFlag);
                os.writeBoolean(unusedSaveFlag);
                os.writeBoolean(unusedSaveFlag);
                os.writeBoolean(unusedSaveFlag);
            }
            // Each of the 210 entries takes 24 bytes (4 bytes, 4 ints, a boolean, a byte and two
            // booleans), 5040 bytes in all.
            for (int i = 0; i < 210; i++) {
                os.writeByte(unitType[i]);
                os.writeByte(shotDir[i]);
                os.writeByte(shotShooter[i]);
                os.writeByte(unusedSaveInt);
                os.writeInt(unitX[i]);
                os.writeInt(unitY[i]);
                os.writeInt(shotDrift[i]);
                os.writeInt(enemyScore[i]);
                os.writeBoolean(shotInUse[i]);
                os.writeByte(shotFlags[i]);
                os.writeBoolean(shotHit[i]);
                os.writeBoolean(unusedSaveFlag);
            }
            os.writeInt(effectCount);
            // Only the first 20 of the 30 slots in these arrays are stored.
            for (int i = 0; i < 20; i++) {
                os.writeInt(effectType[i]);
                os.writeInt(effectX[i]);
                os.writeInt(effectY[i]);
                os.writeInt(effectTimer[i]);
            }
            os.writeInt(blastCount);
            for (int i = 0; i < 20; i++) {
                os.writeInt(blastX[i]);
                os.writeInt(blastY[i]);
                os.writeInt(blastPower[i]);
                os.writeInt(blastType[i]);
                os.writeInt(blastTimer[i]);
            }
            os.writeInt(eventCount);
            os.writeInt(itemDropCounter);
            for (int i = 0; i < 4; i++) {
                os.writeInt(eventX[i]);
                os.writeInt(eventY[i]);
                os.writeInt(eventKind[i]);
                os.writeInt(eventTimers[i]);
            }
            os.writeInt(currentLevel);
            os.writeInt(ammoBonus);
            os.writeInt(invincibleTime);
            os.writeInt(earnedExp);
            os.writeInt(unspentExp);
            os.writeInt(maxPower);
            for (int i = 0; i < 7; i++) {
                os.writeInt(statValues[i]);
                os.writeInt(currentValues[i]);
            }
            for (int i = 0; i < 7; i++) {
                os.writeBoolean(unlocked[i]);
            }
            for (int i = 0; i < 8; i++) {
                os.writeBoolean(achieved[i]);
                os.writeBoolean(enemyTypeInStage[i]);
            }

            os.writeBoolean(autoMode);
            os.writeBoolean(toggleEnabled);
            os.writeBoolean(directWeaponKeys);
            os.writeBoolean(countDown);
            os.writeBoolean(unusedSaveFlag);
            os.writeBoolean(unusedSaveFlag);
            os.writeBoolean(unusedSaveFlag);
            os.writeBoolean(unusedSaveFlag);

            os.writeInt(animStep);
            os.writeInt(flags);
            os.writeInt(index);
            os.writeInt(autoMoveDirection);
            os.writeInt(ammoCharge);
            os.writeInt(unusedSaveInt);

            // The grid is written row by row as 625 ints, so tileMap must be at least 25 by 25.
            for (int i = 0; i < 25; i++) {
                for (int j = 0; j < 25; j++) {
                    os.writeInt(tileMap[i][j]);
                }
            }
            os.writeInt(bgmIndex2);
            os.writeInt(extraLives);
            os.writeInt(latestVersion);
            // writeUTF throws on a null entry, so all 20 messages must be non-null for the save to
            // reach its end.
            for (int i = 0; i < 20; i++) {
                os.writeUTF(messages[i]);
            }
            os.close();
            AssetStore.release();
        } catch (Exception e) {
            // Any failure, including one part way through, ends up here; the stream is closed and
            // the store released, and nothing is done about the bytes already written.
            try {
                os.close();
                AssetStore.release();
            } catch (Exception e2) {/* 失敗しても何もしない */
            }
        }
    }

    /**
     * Sends pending slot changes 7 to 12 to the renderer, then clears their flags. Returns at once
     * when none is pending.
     */
    private void flushPending() {
        if (slot7Changed || slot8Changed || slot9Changed || slot10Changed || slot11Changed || slot12Changed) {

        } else {
            return;
        }
        drawing = true;
        boolean deferDraw = false;
        // Holding the lock stops the renderer state from changing between the checks and the
        // drawing.
        synchronized (LockHolder.lock) {
            if (graphics.isDrawing()) {
                if (slot7Changed) {
                    redrawSlot(7);
                }
                if (slot8Changed) {
                    redrawSlot(8);
                }
                if (slot9Changed) {
                    redrawSlot(9);
                }
                if (slot10Changed) {
                    redrawSlot(10);
                }
                if (slot11Changed) {
                    redrawSlot(11);
                }
                if (slot12Changed) {
                    redrawSlot(12);
                }
            } else if (graphics.isBusy()) {
                // While the renderer is busy, only the game thread draws. Another thread sets
                // holding and leaves all six flags set, so a later call can still draw them.
                if (!(Thread.currentThread().getId() == gameThread.getId())) {
                    holding = true;
                    deferDraw = true;
                }
                if (!deferDraw) {
                    if (!graphics.isLocked()) {
                        graphics.lockSurface();
                    }
                    if (slot7Changed) {
                        redrawSlot(7);
                    }
                    if (slot8Changed) {
                        redrawSlot(8);
                    }
                    if (slot9Changed) {
                        redrawSlot(9);
                    }
                    if (slot10Changed) {
                        redrawSlot(10);
                    }
                    if (slot11Changed) {
                        redrawSlot(11);
                    }
                    if (slot12Changed) {
                        redrawSlot(12);
                    }
                    if (!graphics.isLocked()) {
                        graphics.unlockSurface();
                    }
                }
            } else {
                graphics.beginDraw();
                if (slot7Changed) {
                    redrawSlot(7);
                }
                if (slot8Changed) {
                    redrawSlot(8);
                }
                if (slot9Changed) {
                    redrawSlot(9);
                }
                if (slot10Changed) {
                    redrawSlot(10);
                }
                if (slot11Changed) {
                    redrawSlot(11);
                }
                if (slot12Changed) {
                    redrawSlot(12);
                }
                graphics.endDraw();
            }
            // A deferred call returns before the flags are cleared, so no pending change is lost.
            if (deferDraw) {
                return;
            }
            slot7Changed = false;
            slot8Changed = false;
            slot9Changed = false;
            slot10Changed = false;
            slot11Changed = false;
            slot12Changed = false;
        }
        drawing = false;
    }

    /**
     * Fills the first optionRows entries of optionRowEnabled with true, then replaces the first three with
     * firstRowEnabled, secondRowEnabled and thirdRowEnabled where they fit. With optionRows = 2, thirdRowEnabled is ignored; with optionRows = 0,
     * nothing changes. optionRowEnabled must hold at least optionRows elements.
     */
    private void setupOptions(int optionLeft, int optionTop, int optionWidth, int optionRowHeight, int optionRows,
                              boolean firstRowEnabled, boolean secondRowEnabled, boolean thirdRowEnabled) {
        // The previous gameState is saved in gridState before the other fields change.
        gridState = gameState;
        gridLeft = optionLeft;
        gridTop = optionTop;
        gridWidth = optionWidth;
        cellSize = optionRowHeight;
        optionRowCount = optionRows;
        for (int i = 0; i < optionRows; i++) {
            optionRowEnabled[i] = true;
        }
        int n;
        n = 0;
        if (n < optionRows) {
            optionRowEnabled[n] = firstRowEnabled;
        }
        n++;
        if (n < optionRows) {
            optionRowEnabled[n] = secondRowEnabled;
        }
        n++;
        if (n < optionRows) {
            optionRowEnabled[n] = thirdRowEnabled;
        }
        resetState();
    }

    /**
     * Bit 2 of the input selects the normal shot, using the current level's weaponStats row.
     * Otherwise a shot needs an enemy in line and uses row 0 in mode 3.
     */
    private void fireBullet() {
        int weaponRow = selectedWeapon;
        int p2 = 0;
        if ((pollHeldKeys() & 2) != 0) {
            if (isAvailable(weaponRow)) {
                // Runs before the HP and cooldown checks, so it happens even when no shot is
                // fired.
                resetFireCooldown();
            } else {
                weaponRow = 0;
            }
            p2 = 0;
        } else {
            if (!hasEnemyInLine()) {
                return;
            }
            weaponRow = 0;
            p2 = 1;
        }
        if (playerHp <= 0) {
            return;
        }
        if (cooldownFrames > 0) {
            return;
        }
        spawnShot(playerFacing, playerX, playerY, weaponRow, -1, p2 != 0 ? 3 : 1);
        // Column 6 is the ammo cost and column 2 the cooldown. Ammo is floored at 0: with 5 left
        // and a cost of 8 it becomes 0, not -3.
        ammoCount -= weaponStats[weaponRow][6];
        ammoCount = ammoCount > 0 ? ammoCount : 0;
        cooldownFrames = weaponStats[weaponRow][2];
    }

    /**
     * Shows the modal quit dialog and blocks until the player decides. In settingsMenuMode it only
     * toggles the low bit of configToggle and always returns false. Otherwise it returns dialogYes,
     * which starts true.
     */
    private boolean runChoiceDialog() {
        if (Tank.bannerAdsEnabled) {
            activity.setPaused(true);
        }
        busy = true;
        dialogYes = true;
        running = false;
        updateSlotHighlights();
        savedSoftKey1Label = new String(softKey1Label);
        savedSoftKey2Label = new String(softKey2Label);
        if (settingsMenuMode) {
            updateText(1, "OK");
        } else {
            updateText(1, "");
        }
        updateText(2, "");
        flushSlotUpdates();
        // Keeps a copy of the current screen so it can be put back after the dialog.
        backdropImage = GameImage.create(this.getWidth(), this.getHeight());
        Renderer fg = new Renderer(backdropImage);
        fg.drawImage(screenImage, 0, 0);
        flushSlotUpdates();
        graphics.setState(12);
        drawQuitDialog();
        // Waits until every key is released, so the press that opened the dialog is not read as a
        // choice.
        while (pollHeldKeys() != 0) {
            sleepLong(15);
        }
        if (settingsMenuMode) {
            while (!running && (pollHeldKeys() & 0x40) == 0) {
                if ((pollHeldKeys() & 0x80000) != 0) {
                    configToggle ^= 1;
                    entryLabels[2] = getControlLabel();
                    drawQuitDialog();
                    while (pollHeldKeys() != 0) {
                        sleepLong(15);
                    }
                }
            }
            while ((pollHeldKeys() & 0x40) != 0) {
                sleepLong(15);
            }
        } else {
            while ((pollHeldKeys() & 2) == 0) {
                // Either of these bits flips the choice. The release wait after each flip makes
                // one press count once.
                if ((pollHeldKeys() & 0x10) != 0 || (pollHeldKeys() & 0x20) != 0) {
                    dialogYes = !dialogYes;
                    drawQuitDialog();
                    while (pollHeldKeys() != 0) {
                        sleepLong(15);
                    }
                } else {
                    sleepLong(15);
                }
            }

        }
        resetState();
        resetState(false);
        postDialogCooldown = 3;
        // The screen and both text slots are restored only if running stayed false during the
        // dialog.
        if (!running) {
            fg = new Renderer(screenImage);
            fg.drawImage(backdropImage, 0, 0);
            graphics.setState(3);
            updateText(1, savedSoftKey1Label);
            updateText(2, savedSoftKey2Label);
            flushSlotUpdates();
        }
        busy = false;
        saveConfig();
        if (settingsMenuMode) {
            activity.setPaused(false);
            saveConfig();
            if (running) {
                pauseGame();
            }
            return false;
        } else {
            // The game stays paused only when the player confirmed.
            if (!dialogYes) {
                activity.setPaused(false);
            }
            saveConfig();
            return dialogYes;
        }
    }

    private void showPowerHelp() {
        updateText(1, "");
        updateText(2, "戻る");
        flushSlotUpdates();
        showBigDialog("能力アップヘルプ",
                "以下のキーが使用できます。\n\n" +
                        "　#   全経験値を振分け\n" +
                        "　*   能力を1に変更\n" +
                        "　1,3 能力を10ずつ変更\n" +
                        "　4,6 能力を100ずつ変更\n", 30, 50);
    }

    // Builds an encoded string from the text, the code for the given index and random offsets
    private String buildSessionCode(int codeIndex, String text, int seed) {
        new Random();
        // Key characters are read at pos % 10, so key must be at least ten characters long. Only
        // digit characters give offsets 0 to 9.
        String key = padLeftZeros(seed, 3) + "8403769";
        String code = generateCode(codeIndex);
        // shift is 0 to 9 and offset is 10 to 99, so the result always starts with exactly two
        // digits and ends with exactly one.
        int shift = randomBelow(10);
        int offset = randomBelow(90) + 10;
        int pos = 0;
        String mapped = "";
        for (int i = 0; i < code.length(); i++) {
            int ch = code.charAt(i);
            // 'D', 'Y', 'X' and 'U' are skipped
            if (ch != 68 && ch != 89 && ch != 88 && ch != 85) {
                // Every other code character must be a digit, or the index falls outside the
                // ten-character table. Example: '7' with shift 5 gives 12, which wraps to 2.
                ch -= 48;
                int digit = ch + shift;
                if (digit >= 10) {
                    digit -= 10;
                }
                mapped = mapped + "garl2d53c6".charAt(digit);
            }
        }
        String hex = "";
        for (; pos < text.length(); pos++) {
            // Each text character becomes two hex digits from the low byte of value. Example: 'A'
            // (65) with offset 10 gives 75, xor 1 gives 74, and key digit 3 makes 77, written
            // "4d". Any value over 255 loses its high bits.
            int value = ((text.charAt(pos) + offset) ^ 1) + (key.charAt(pos % 10) - 48);
            String partial = hex + "0123456789abcdef".charAt((value & 0xf0) >> 4);
            hex = partial + "0123456789abcdef".charAt(value & 0xf);
        }
        // Result layout: offset, "ax", mapped code, "bx", hex text, shift.
        return offset + "ax" + mapped + "bx" + hex + shift;
    }

    /**
     * Scales the base from column 3 of enemyTankStats by kind, percentage reduction and enemyLevel,
     * truncating at each step. Example: base 200 with kind 3 gives 240, reduction 25 gives 180,
     * and enemyLevel 1 gives 180 * 3 / 2 = 270.
     */
    private int scaledEnemyValue(int slot) {
        int value = enemyTankStats[enemyType[slot]][3];
        byte kind = blockDir[slot];
        // Kinds 2, 3 and 4 scale by 90, 120 and 125 percent; any other kind keeps the base.
        if (kind == 2) {
            value = value * 90 / 100;
        } else if (kind == 3) {
            value = value * 120 / 100;
        } else if (kind == 4) {
            value = value * 125 / 100;
        }
        // A reduction of 100 or more gives zero or a negative value. The factor (enemyLevel + 2) /
        // 2 keeps the value at 0, gives 1.5 times at 1, and doubles it at 2.
        byte reduction = enemyWave[slot];
        return (reduction > 0 ? value * (100 - reduction) / 100 : value) * (enemyLevel[slot] + 2) / 2;
    }

    /**
     * The menu handler sees the key first; a true result consumes it.
     */
    private void dispatchKey(int key, int repeat) {
        if (handleMenuKey(key, repeat)) {
            return;
        }
        onKeyEvent(key, repeat);
    }

    /**
     * Same scheme as flushPending, for slots 5 and 6; slot 6 is always drawn before slot 5.
     */
    private void flushSlotUpdates() {
        if (!slot5Pending && !slot6Pending) {
            return;
        }
        synchronized (LockHolder.lock) {
            if (graphics.isDrawing()) {
                if (slot6Pending) {
                    redrawSlot(6);
                }
                if (slot5Pending) {
                    redrawSlot(5);
                }
            } else if (graphics.isBusy()) {
                // A caller off the game thread leaves both flags set for a later call.
                if (Thread.currentThread().getId() != gameThread.getId()) {
                    holding = true;
                    return;
                }
                if (!graphics.isLocked()) {
                    graphics.lockSurface();
                }
                if (slot6Pending) {
                    redrawSlot(6);
                }
                if (slot5Pending) {
                    redrawSlot(5);
                }
                if (!graphics.isLocked()) {
                    graphics.unlockSurface();
                }
            } else {
                graphics.beginDraw();
                if (slot6Pending) {
                    redrawSlot(6);
                }
                if (slot5Pending) {
                    redrawSlot(5);
                }
                graphics.endDraw();
            }
            slot5Pending = false;
            slot6Pending = false;
        }
    }

    /**
     * @return 長い方の幅
     */
    private int maxWidth(String[] arr) {
        // An empty array gives 0.
        int width = 0;
        for (int i = 0; i < arr.length; i++) {
            if (width <= renderer.stringWidth(arr[i])) {
                width = renderer.stringWidth(arr[i]);
            }
        }
        return width;
    }

    /**
     * Moves the player by playerStep units per held direction. Does nothing while playerHp is 0
     * or less.
     */
    private void movePlayer() {
        if (playerHp <= 0) {
            return;
        }
        int n = this.playerStep;
        // the terrain kind in bits 8-15 of the cell slows movement
        int c = (tileMap[(playerY + 1000) / 2000][(playerX + 1000) / 2000] & 0xff00) >> 8;
        // Kind 4 halves the step and kind 6 cuts it to three quarters, so a step of 40 becomes 20
        // or 30.
        switch (c) {
            case 4:
                n /= 2;
                break;
            case 6:
                n = n * 3 / 4;
                break;
        }
        moveBlocked = false;

        setHome(playerX, playerY);
        final boolean horizontalHeld = isLeftKeyHeld() || isRightKeyHeld();
        // autoMoveDirection keeps the last direction, using the same codes as playerFacing (0 right, 1 left, 2
        // up, 3 down). Movement continues without a key only while autoMode is set; -1 means no
        // direction.
        if (!autoMode) {
            autoMoveDirection = -1;
        }
        boolean moved2 = false;
        if (isUpKeyHeld() || autoMoveDirection == 2) {
            playerY -= n;
            playerFacing = 2;
            if (!toggleEnabled) {
                // While toggleEnabled is set, the direction is not latched.
                autoMoveDirection = 2;
            }
            // A vertical move with no horizontal key held skips the horizontal block below. With
            // both held, both axes move.
            moved2 = !horizontalHeld;
            if (pushPlayerDown()) {
                return;
            }
            // When the first check fails, the step is tried up to twice more, adding another n
            // each time. The method ends at the first helper that returns true.
            if (!shiftPlayerDownToPassable(0)) {
                playerY -= n;
                if (findFreeCell(1)) {
                    return;
                }
                playerY -= n;
                if (nudgeOutOfWall(1)) {
                    return;
                }
            } else {
                slideAroundCorner(2);
            }
        }

        if (isDownKeyHeld() || autoMoveDirection == 3) {
            playerY += n;
            playerFacing = 3;
            if (!toggleEnabled) {
                autoMoveDirection = 3;
            }
            if (!horizontalHeld) {
                moved2 = true;
            }
            if (pushPlayerUp()) {
                return;
            }
            if (!shiftPlayerUpToPassable(0)) {
                playerY += n;
                if (findFreeCell(1)) {
                    return;
                }
                playerY += n;
                if (nudgeOutOfWall(1)) {
                    return;
                }
            } else {
                slideAroundCorner(3);
            }
        }

        if (!moved2) {
            if (isLeftKeyHeld() || autoMoveDirection == 1) {
                playerX -= n;
                playerFacing = 1;
                if (!toggleEnabled) {
                    autoMoveDirection = 1;
                }
                if (pushPlayerRight()) {
                    return;
                }
                if (!findFreeCell(0)) {
                    playerX -= n;
                    if (shiftPlayerDownToPassable(1)) {
                        return;
                    }
                    playerX -= n;
                    if (shiftPlayerUpToPassable(1)) {
                        return;
                    }
                } else {
                    slideAroundCorner(1);
                }
            }
            if (isRightKeyHeld() || autoMoveDirection == 0) {
                playerX += n;
                playerFacing = 0;
                if (!toggleEnabled) {
                    autoMoveDirection = 0;
                }
                if (slideBack()) {
                    return;
                }
                if (!nudgeOutOfWall(0)) {
                    playerX += n;
                    if (shiftPlayerDownToPassable(1)) {
                        return;
                    }
                    playerX += n;
                    if (shiftPlayerUpToPassable(1)) {
                        return;
                    }
                } else {
                    slideAroundCorner(0);
                }
            }
        }
    }

    /**
     * Draws 11 frames as barSize goes 20, 18, ... 0, with a 15 ms sleep after each. Every frame redraws
     * the stage and covers it with 24 black bars spaced 10 rows apart.
     */
    private void playFadeOut() {
        stopTimer(1);
        for (int barSize = 20; barSize >= 0; barSize -= 2) {
            holdScreen();
            drawStatusBar();
            drawStage();
            int cnt = 0;
            for (int y1 = 0; y1 < 240; y1 += 10) {
                // The bar size is barSize - cnt / 3, capped at 10, so bars further down shrink first.
                // At barSize = 10, bar 6 gets 8; at barSize = 0, no bar is drawn.
                if (barSize - cnt / 3 > 0) {
                    drawColoredBar(0, y1, 240,
                            barSize - cnt / 3 > 10 ? 10 : barSize - cnt / 3,
                            Color.rgb(0, 0, 0));
                }
                cnt++;
            }

            showHeldScreen();
            sleepMillis(15);
        }
        stopTimer(1);
        startTimer(1);

        resetKeys();
    }

    private void drawAllUnits() {
        for (int i = 0; i < 210; i++) {
            if (this.shotInUse[i]) {
                // Positions are stored in hundredths of a pixel. The +20 shifts drawing below the
                // top bar.
                drawIcon(this.unitType[i], this.unitX[i] / 100, (this.unitY[i] / 100) + 20, this.shotDir[i]);
            }
        }
    }

    private int findEntryAt(int tx, int ty, boolean widerMargin) {
        // Hits are only reported in the lock state with the first enable flag set. Otherwise -1.
        if (this.gameState != this.entryState || !this.padPressed[0]) {
            return -1;
        }
        for (int i = 0; i < this.entryCount; i++) {
            // First match wins, so entry order decides between overlapping targets. The margin is
            // 4 px at the sides and 2 px below, with none above.
            if (this.entryX[i] - 4 <= tx && tx <= this.entryX[i] + this.entryWidth[i] + 4 && this.entryY[i] <= ty && ty <= this.entryY[i] + this.entryHeight[i] + 2) {
                return this.entryIds[i];
            }
        }
        // second pass with a wider touch margin
        if (widerMargin) {
            for (int i2 = 0; i2 < this.entryCount; i2++) {
                if (this.entryX[i2] - 12 <= tx && tx <= this.entryX[i2] + this.entryWidth[i2] + 12 && this.entryY[i2] - 4 <= ty && ty <= this.entryY[i2] + this.entryHeight[i2] + 6) {
                    return this.entryIds[i2];
                }
            }
            return -1;
        }
        return -1;
    }

    private void showResult(boolean failed) {
        boolean z = false;

        this.blinkTick = 0;
        setNames("", "");
        holdScreen();
        drawMapTiles();
        drawBattleScreen();
        showHeldScreen();

        String[] str = {"敵タンク全滅成功！", "ミッション成功しました！"};
        String[] str2 = {"タンクを撃破されました…", "ミッション失敗です…"};

        // Two lines are shown, 1500 ms each, so the screen holds for about 3 s before gameState
        // moves to 16.
        for (int i = 0; i < 2; i++) {
            String message = failed ? str2[i] : str[i];
            holdScreen();
            drawBattleScreen();
            showMessage(message);
            showHeldScreen();
            sleepMillis(1500);
        }

        holdScreen();
        drawBattleScreen();
        showHeldScreen();
        pauseAndRedraw();

        this.stageFailed = failed;
        // clearedInTime is set only on success with stageClock at or below timeLimit * 100, and that case
        // gets a one-third boost below.
        if (!failed && this.stageClock <= this.timeLimit * 100) {
            z = true;
        }
        this.clearedInTime = z;
        this.gameState = 16;

        // Base reward from the two level values. With level 5 and unlockedStages 1 it is (40 * 9) / 4 =
        // 90. unlockedStages must not be -3, since it is divided by (unlockedStages + 3).
        this.earnedExp = (level + 35) * (level + 4) / (unlockedStages + 3);
        if (failed) {
            int base = this.earnedExp;
            int clock = this.stageClock;
            int limit = this.timeLimit;
            // On failure the base is scaled by the clock, capped at timeLimit * 100, then by 165%. With
            // a base of 90, timeLimit 2 and stageClock 150: 90 * 150 / 300 = 45, then 45 * 165 /
            // 100 = 74. timeLimit must be nonzero here and in the success branch.
            this.earnedExp = ((base * (clock >= limit * 100 ? limit * 100 : clock)) / (limit * 150)) * 165 / 100;
        } else {
            if (this.clearedInTime) {
                this.earnedExp += this.earnedExp / 3;
            }
            int base = this.earnedExp;
            int clock = this.stageClock;
            int limit = this.timeLimit;
            // On success, the clock capped at timeLimit * 125 reduces the base before an 85% scale. With
            // a base of 120, timeLimit 2 and stageClock 150: 120 - 18000 / 800 = 98, then 98 * 85 /
            // 100 = 83.
            this.earnedExp = (base - (((clock >= limit * 125 ? limit * 125 : clock) * base) / (limit * 400))) * 85 / 100;
        }
        // Halve and add 2. For example 83 becomes 43, or 51 with the 20% bonus below.
        int halved = ((this.earnedExp * 50) / 100) + 2;
        this.earnedExp = halved;
        if (this.bonusActive) {
            this.earnedExp = (halved * 120) / 100;
        }
        // The result is capped at maxPower * 7 minus (totalStatPoints() + unspentExp). The cap is
        // applied last, so bonuses never push past it.
        this.earnedExp = this.earnedExp < (this.maxPower * 7) - (totalStatPoints() + this.unspentExp)
                ? this.earnedExp
                : (this.maxPower * 7) - (totalStatPoints() + this.unspentExp);
    }

    private void drawMapTiles() {
        // 12 columns by 11 rows of 20 px tiles. tileMap is indexed [row][col].
        Renderer tileRenderer = new Renderer(this.mapImages[this.tankImageIndex]);
        for (int i = 0; i < 11; i++) {
            for (int i2 = 0; i2 < 12; i2++) {
                drawLayered(tileRenderer, i2, i, i2 * 20, i * 20, getCellType(i2, i), (this.tileMap[i][i2] & 0xff0000) >> 16);
            }
        }
    }

    private void copyDefaults() {
        for (int i = 0; i < 7; i++) {
            this.currentValues[i] = this.statValues[i];
        }
    }

    private void drawSetupScreen() {
        int C = Color.rgb(255, 255, 255);
        this.renderer.setFontSize(12);

        int y = this.calibrationStep;
        String str4 = "";
        // Label 1 reads "設定" once all nine points are tapped, "初期化" before any tap, and is empty
        // in between.
        if (y >= 9) {
            str4 = "設定";
        } else if (y == 0) {
            str4 = "初期化";
        }
        updateText(1, str4);
        updateText(2, "戻る");

        resetEntries();

        drawColoredBar(0, 0, 240, 240, Color.rgb(64, 64, 64));
        drawCenteredLines("9つの□の中心を左上から順にタップ。", 12, C);

        // The reset notice takes precedence over the completion hint.
        if (this.calibrationResetShown) {
            drawColoredBar(40, 152, 160, 28, Color.rgb(0, 0, 0));
            drawCenteredLines("初期化しました。", 160, C);
        } else if (this.calibrationStep >= 9) {
            drawColoredBar(10, 144, 220, 44, Color.rgb(0, 0, 0));
            drawCenteredLines("完全な調整をしたい場合、画面の向き\nを変えた際には再実行してください。", 152, C);
        }

        // points already tapped are filled, the rest are outlined
        for (int i = 0; i < 9; i++) {
            int ax = this.buttonPositions[i][0];
            int ay = this.buttonPositions[i][1];
            if (i >= this.calibrationStep) {
                drawRectOutline(ax - 5, ay - 5, 10, 10, Color.rgb(255, 255, 255));
            } else {
                drawColoredBar(ax - 5, ay - 5, 10, 10, Color.rgb(255, 255, 0));
            }
            drawTextAt("" + (i + 1), ax - 3, ay + 8, Color.rgb(255, 255, 255));
        }
    }

    private void redrawSlot(int slot) {
        int found = findSlot(slot);
        // A negative findSlot result means no such slot, and nothing happens.
        if (found >= 0) {
            drawSlot(slot, this.slotPressed[found]);
        }
    }

    private void drawSprites() {
        // Only the first effectCount and blastCount entries are live. The counts must stay within
        // 30 and 20.
        for (int i = 0; i < this.effectCount; i++) {
            drawSprite(this.effectType[i], this.effectX[i] / 100, this.effectY[i] / 100, this.effectTimer[i]);
        }
        for (int i2 = 0; i2 < this.blastCount; i2++) {
            drawSprite(this.blastType[i2], this.blastX[i2] / 100, this.blastY[i2] / 100, this.blastTimer[i2]);
        }
    }

    private int findGridCell(int sx, int sy) {
        if (this.gameState != this.gridState || !this.padPressed[0]) {
            return -1;
        }
        int gridX = this.gridLeft;
        // The x range includes both edges. The y range includes the top and excludes the bottom.
        if (gridX > sx || sx > this.gridWidth + gridX || sy < this.gridTop || sy >= (this.optionRowCount * this.cellSize) + this.gridTop) {
            return -1;
        }
        // Rows are cellSize tall. With gridTop 40, cellSize 20 and sy 75, the row is 1. Only
        // solved rows are returned.
        int gridRow = (sy - this.gridTop) / this.cellSize;
        if (this.optionRowEnabled[gridRow]) {
            return gridRow;
        }
        return -1;
    }

    /**
     * Flushes only when screenHeld is set, and clears it. A second call without a new holdScreen
     * does nothing and returns false.
     */
    private boolean showHeldScreen() {
        if (this.screenHeld) {
            this.screenHeld = false;
            this.renderer.flush();
            return true;
        }
        return false;
    }

    private void loadMap(int stageNum) {
        int readByte;
        try {
            byte[] mapData = loadStageBytes(stageNum);

            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(mapData));
            // Header of six unsigned bytes: an unused byte, width, height, gun record count, dm
            // record count, flags.
            toUnsigned(dis.readByte());
            this.mapWidth = toUnsigned(dis.readByte());
            this.mapHeight = toUnsigned(dis.readByte());
            int n_gun = toUnsigned(dis.readByte());
            int n_dm = toUnsigned(dis.readByte());
            this.flags = toUnsigned(dis.readByte());

            int enemyGunGroup = -1;
            int lastGroup_high = 0;
            for (int i4 = 0; i4 < this.mapHeight; i4++) {
                for (int i5 = 0; i5 < this.mapWidth; i5++) {
                    readByte = toUnsigned(dis.readByte());
                    // 0xfd marks a new group: the next byte is the group, the one after it the cell
                    if (readByte == 0xfd) {
                        readByte = toUnsigned(dis.readByte());
                        lastGroup_high = readByte;
                        readByte = toUnsigned(dis.readByte());
                    }
                    int rdData = readByte;
                    int readByte2 = rdData & 0xff;
                    // Only codes 2 to 6 and 112 to 253 carry the group. Other codes keep a zero
                    // high byte.
                    if ((112 <= readByte2 && readByte2 <= 253) || readByte2 == 4 || readByte2 == 5 || readByte2 == 3 || readByte2 == 2 || readByte2 == 6) {
                        rdData |= lastGroup_high << 8;
                    }
                    this.tileMap[i4][i5] = 0;
                    // Cell layout: code in bits 8 to 15 and group in bits 16 to 23. drawMapTiles
                    // reads the group back with 0xff0000 >> 16.
                    this.tileMap[i4][i5] = rdData << 8;
                    if (((this.tileMap[i4][i5] & 0xff00) >> 8) == 112) {
                        // Keeps the column of the last code-112 cell in scan order, or -1 if there
                        // is none. enemyDirection compares against it.
                        enemyGunGroup = i5;
                    }
                }
            }

            // records of 8 bytes; a first byte of 99 ends the list
            for (int i6 = 0; i6 < n_gun; i6++) {
                int gunDir = toUnsigned(dis.readByte());
                toUnsigned(dis.readByte());
                toUnsigned(dis.readByte());
                toUnsigned(dis.readByte());
                toUnsigned(dis.readByte());
                toUnsigned(dis.readByte());
                toUnsigned(dis.readByte());
                toUnsigned(dis.readByte());

                if (gunDir == 99) {
                    break;
                }
            }
            int shipCount = 0;
            int gunLevel = 0;
            for (int i8 = 0; i8 < n_dm; i8++) {

                int dmType = toUnsigned(dis.readByte());
                int dmX = toUnsigned(dis.readByte());
                int dmY = toUnsigned(dis.readByte());
                int dmCallNo = toUnsigned(dis.readByte());

                // Each dm record is four bytes. type % 11 gives the enemy type (0 to 10, which
                // also indexes enemyTypeInStage) and type / 11 gives the direction. The call number is
                // split the same way into ones and tens.
                this.enemyType[shipCount] = (byte) (dmType % 11);
                this.enemyLevel[shipCount] = (byte) (dmCallNo % 10);
                this.enemyWave[shipCount] = (byte) (dmCallNo / 10);
                this.enemyWeapon[shipCount] = 0;
                this.blockDir[shipCount] = (byte) (dmType / 11);
                // Map units become hundredths of a pixel on a 20 px grid. dmX 3 gives 6000, drawn
                // at 60 px.
                this.enemyX[shipCount] = dmX * 2000;
                this.enemyY[shipCount] = dmY * 2000;
                this.enemyDirection[shipCount] = (byte) (enemyGunGroup < dmX ? 1 : 0);
                this.enemyHealth[shipCount] = 1000;
                this.enemyArmor[shipCount] = 3;
                this.blockPrevY[shipCount] = 0;
                this.blockStartX[shipCount] = 0;
                this.blockStartY[shipCount] = 0;
                this.blockSpeedX[shipCount] = 0;
                this.blockSpeedY[shipCount] = 0;
                this.enemyMoving[shipCount] = false;
                this.enemyArriving[shipCount] = false;
                this.blockActive[shipCount] = false;
                this.blockSolid[shipCount] = false;
                this.enemyTypeInStage[this.enemyType[shipCount]] = true;
                // loadedTimeLimit is added to, never reset here, so it builds on its value from before the
                // load.
                this.loadedTimeLimit = this.loadedTimeLimit + scaledEnemyValue(shipCount);
                // Records with a nonzero tens digit start with zero health. Only the others add
                // the growing 0, 5, 10, ... step.
                if (this.enemyWave[shipCount] > 0) {
                    this.enemyHealth[shipCount] = 0;
                } else {
                    this.loadedTimeLimit = this.loadedTimeLimit + gunLevel * 5;
                    gunLevel++;
                }
                shipCount++;
            }
            this.enemySlotCount = shipCount;

            dis.close();
        } catch (Exception ignored) {
        }
    }

    private void drawMessageBox(int x, int y) {
        drawBanner();
        // The banner is always drawn. The notice box needs bonusScore of 3 or more, must not be
        // dismissed, and sound must be off.
        if (this.noticeDismissed || this.bonusScore < 3) {
            return;
        }
        if (this.exitRequested) {
            return;
        }
        // The message is picked only once. Later frames redraw the same notice.
        if (!this.noticePicked) {
            this.noticePicked = true;

            // messageIndex is an even number from 0 to 18. For example, dropTimer -7 gives 14.
            // messages needs at least 19 entries.
            messageIndex = Math.abs(dropTimer % 10) * 2;
            messageStartTime = System.currentTimeMillis();
        }
        int prevSize = this.graphics.getFontSize();
        this.graphics.setFontSize(12);
        String msgNow = messages[messageIndex];
        int lineCount = 0;
        for (int p1 = 0; p1 < msgNow.length(); p1++) {
            if (msgNow.charAt(p1) == '\n') {
                lineCount++;
            }
        }
        int bannerWidth = measureMaxLineWidth(msgNow) + 24;
        // One 16 px line per newline plus one, and 32 px of header and padding. Text with one
        // newline gives 64 px.
        int bannerHeight = ((lineCount + 1) * 16) + 32;
        drawColoredBar(x, y, bannerWidth, bannerHeight, Color.argb(176, 0, 0, 0));
        this.boxX = x;
        this.boxY = y;
        this.boxWidth = bannerWidth;
        this.boxHeight = bannerHeight;
        drawTextAt("ミニお知らせ", x + 8, y + 6, Color.rgb(255, 255, 0));
        drawTextAt(messages[messageIndex], x + 12, y + 24, Color.rgb(255, 255, 255));
        this.graphics.setFontSize(prevSize);
        this.noticeShown = true;
    }

    private void drawPanel(int x, int y, int w, int h, boolean forceBase) {

        if (this.confirmed) {
            if (!forceBase) {
                int barColor = Color.rgb(0, 0, 0);
                drawColoredBar(x, y, w, h, barColor);

                int maxX = w - 1;
                int maxY = h - 1;
                for (int i2 = 0; i2 < maxY; i2++) {
                    // Gray gradient from 11900 / 50 = 238 at the top down to about 183 at the
                    // bottom. h must be at least 3, or h - 2 is zero.
                    int rawPercent = (i2 * 15) / (h - 2);
                    int dotsBrightPercent = rawPercent + 50;
                    int c1 = 11900 / dotsBrightPercent;

                    int dotsColor = Color.rgb(c1, c1, c1);
                    // Stripes cover w - 1 by h - 1, leaving the last column and row black from the
                    // fill above.
                    drawColoredBar(x, y + i2, maxX, 1, dotsColor);
                }
                return;
            }
        }

        if (!forceBase) {

            int barColor = Color.rgb(0, 0, 0);
            drawColoredBar(x, y, w, h, barColor);

            int maxX = w - 1;
            int maxY = h - 1;
            for (int i2 = 0; i2 < maxY; i2++) {
                int percent = (i2 * 35) / (h - 2);
                int loadingBrightPercent = percent + 50;

                // Blue gradient. The divisor runs from 50 to 85, so blue falls from 255 to 150,
                // with red and green at a third and two thirds of it.
                int r = 4000 / loadingBrightPercent;
                int g = 8000 / loadingBrightPercent;
                int b = 12750 / loadingBrightPercent;

                int dotsColor = Color.rgb(r, g, b);
                drawColoredBar(x, y + i2, maxX, 1, dotsColor);
            }

            return;
        }

        // forceBase always gives a plain yellow panel, whatever confirmed is.
        int barColor = Color.rgb(255, 255, 0);
        drawColoredBar(x, y, w, h, barColor);
    }

    private void drawSprite(int spriteKind, int x, int y, int timeLeft) {
        int PW = 32;
        switch (spriteKind) {
            case 0:
                PW = 16;
                break;
            case 2:
                PW = 48;
                break;
            default:
                break;
        }

        // animation column chosen from the frame counter
        int i3;
        switch (timeLeft) {
            case 0:
            case 1:
            case 2:
            case 3:
                // Higher frame values pick lower columns: 0 to 3 use column 2, 4 to 6 use column
                // 1, and anything else uses column 0.
                i3 = 2;
                break;
            case 4:
            case 5:
            case 6:
                i3 = 1;
                break;
            default:
                i3 = 0;
                break;
        }
        // Centered on (x, y) with the same 20 px vertical offset as drawAllUnits.
        this.renderer.drawRegion(this.fireImages[spriteKind], x - (PW / 2), (y - (PW / 2)) + 20, i3 * PW, 0, PW, PW);
    }

    private int findReadyUnit(int index) {
        int findMinCooldownIndex = findMinCooldownIndex();
        int count = 0;
        for (int i2 = 0; i2 < 6; i2++) {
            // Skips the slot with the smallest cooldown. If findMinCooldownIndex returns -1, no
            // slot is skipped.
            if (i2 != findMinCooldownIndex && this.activeTimers[i2] > 0) {
                if (index == count) {
                    return i2;
                }
                count++;
            }
        }

        // 0 is returned both for "not found" and for slot 0 itself.
        return 0;
    }

    private void postTextInputDialog(String text, final int index2) {
        this.graphics.reset();
        this.graphics.setFontSize(12);

        this.message = text;
        this.messageId = index2;

        // Runs on the handler's thread later and reads the message field at that point. Another
        // call before it runs changes the text shown.
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                showTextInputDialog(GameView.this.message);
            }
        });
    }

    private boolean[] getNeighborFlags(int x, int y, int type, boolean canFly) {

        boolean[] results = new boolean[8];
        // Order: left, right, up, down, then up-left, up-right, down-left, down-right. Callers
        // index results by this order.
        int[][] neighborOffsets = new int[][]{{-1, 0}, {1, 0}, {0, -1}, {0, 1}, {-1, -1}, {1, -1}, {-1, 1}, {1, 1}};
        for (int i = 0; i < 8; i++) {
            int neighborX = neighborOffsets[i][0] + x;
            int neighborY = neighborOffsets[i][1] + y;
            results[i] = this.hasButtons;
            // Off-map neighbors, or a -1 origin, always count as connected.
            if (x == -1 || y == -1 || neighborX < 0 || this.mapWidth - 1 < neighborX || neighborY < 0 || this.mapHeight - 1 < neighborY) {
                results[i] = true;

            } else {

                if (canFly) {
                    // canFly also matches against the group byte when the cell value is 256 or
                    // more.
                    results[i] = results[i] | ((getCellType(neighborX, neighborY) & 0xff) == (type & 0xff) || (getCellType(neighborX, neighborY) >= 256 ? (getCellType(neighborX, neighborY) & 0xff00) >> 8 : getCellType(neighborX, neighborY)) == (type & 0xff));
                } else {
                    results[i] = results[i] | ((getCellType(neighborX, neighborY) & 0xff) == (type & 0xff));
                }

                switch (type) {
                    case 8:
                        results[i] = results[i] | (
                                ((getCellType(neighborX, neighborY) & 0xff) == 0x71 || (getCellType(neighborX, neighborY) & 0xff) == 0x81) ||
                                        ((getCellType(neighborX, neighborY) & 0xff) == 0x72 || (getCellType(neighborX, neighborY) & 0xff) == 0x82) ||
                                        ((getCellType(neighborX, neighborY) & 0xff) == 0x73 || (getCellType(neighborX, neighborY) & 0xff) == 0x83) ||

                                        (getCellType(neighborX, neighborY) & 0xff) == 9 || (getCellType(neighborX, neighborY) & 0xff) == 10 ||
                                        (getCellType(neighborX, neighborY) >= 256 ? (getCellType(neighborX, neighborY) & 0xff00) >> 8 : getCellType(neighborX, neighborY)) == 11 ||
                                        getCellType(neighborX, neighborY) == 0x40 || getCellType(neighborX, neighborY) == 0x41 || getCellType(neighborX, neighborY) == 0x42 || getCellType(neighborX, neighborY) == 0x43 ||
                                        getCellType(neighborX, neighborY) == 12 ||
                                        (getCellType(neighborX, neighborY) >= 256 ? (0xff00 & getCellType(neighborX, neighborY)) >> 8 : getCellType(neighborX, neighborY)) == 7
                        );
                        break;
                    // Case 9 falls through to 10, and case 1 falls through to 2, so each pair
                    // shares one rule.
                    case 9:

                    case 10:
                        results[i] = results[i] | (
                                (getCellType(neighborX, neighborY) & 0xff) == 0x71 || (getCellType(neighborX, neighborY) & 0xff) == 0x81 ||
                                        (getCellType(neighborX, neighborY) & 0xff) == 0x72 || (getCellType(neighborX, neighborY) & 0xff) == 0x82 ||
                                        (getCellType(neighborX, neighborY) & 0xff) == 0x73 || (getCellType(neighborX, neighborY) & 0xff) == 0x83 ||
                                        (getCellType(neighborX, neighborY) & 0xff) == 9 || (getCellType(neighborX, neighborY) & 0xff) == 10
                        );
                        break;
                    case 11:
                        results[i] = results[i] | (
                                (getCellType(neighborX, neighborY) >= 256 ? (0xff00 & getCellType(neighborX, neighborY)) >> 8 : getCellType(neighborX, neighborY)) == 11 ||
                                        getCellType(neighborX, neighborY) == 0x40 || getCellType(neighborX, neighborY) == 0x41 || getCellType(neighborX, neighborY) == 0x42 || getCellType(neighborX, neighborY) == 0x43 ||
                                        getCellType(neighborX, neighborY) == 12);
                        break;
                    case 1:

                    case 2:
                        results[i] = results[i] | (
                                (getCellType(neighborX, neighborY) & 0xff) == 0x71 || (getCellType(neighborX, neighborY) & 0xff) == 0x81 ||

                                        (getCellType(neighborX, neighborY) & 0xff) == 0x72 || (getCellType(neighborX, neighborY) & 0xff) == 0x82 ||

                                        (getCellType(neighborX, neighborY) & 0xff) == 0x73 || (getCellType(neighborX, neighborY) & 0xff) == 0x83 ||

                                        (getCellType(neighborX, neighborY) & 0xff) == 9 || (getCellType(neighborX, neighborY) & 0xff) == 10
                        );
                        break;
                }
            }
        }
        return results;
    }

    private void setSlotState(int slot, boolean on) {
        int found = findSlot(slot);
        if (found >= 0) {
            slotVisible[found] = on;
        }
    }

    private void doNothing() {}

    private void drawDialog(String leftText, String rightText, int x, int y, int w, int panelHeight, int labelFontSize, boolean highlighted) {
        int prevSize = this.graphics.getFontSize();
        // labelFontSize sets the font size, and panelHeight is the panel height. The previous font size
        // is restored at the end.
        this.graphics.setFontSize(labelFontSize);
        int textWidth = measureMaxLineWidth(leftText);

        drawPanel(x, y, w, panelHeight, highlighted);

        if (rightText == null) {
            // No right text means a single centered label. Otherwise the two labels are placed 8
            // px in from each side.
            int textX = x + (w - textWidth) / 2;
            int textY = y + (panelHeight - labelFontSize) / 2;
            if (highlighted) {
                drawTextColor(leftText, textX, textY, Color.rgb(0, 0, 0));
            } else {
                drawOutlinedText2(leftText, textX, textY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            }
        } else {
            int rightWidth = measureMaxLineWidth(rightText);
            if (highlighted) {
                int textY = y + (panelHeight - labelFontSize) / 2;

                drawTextColor(leftText, x + 8, textY, Color.rgb(0, 0, 0));
                drawTextColor(rightText, (x + w) - rightWidth - 8, textY, Color.rgb(0, 0, 0));
            } else {
                int textY = y + (panelHeight - labelFontSize) / 2;
                drawOutlinedText2(leftText, x + 8, textY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));

                drawOutlinedText2(rightText, (x + w) - rightWidth - 8, textY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            }
        }
        this.graphics.setFontSize(prevSize);
    }

    private void drawTile(int tileNo, int x, int y, int idx, int frameOffset, int typeNo) {
        // Type 2 always draws from tankIconImage and ignores idx. Frames are 20 by 28 px.
        if (typeNo == 2) {
            this.renderer.drawRegion(this.tankIconImage, x, y, tileNo * 20, frameOffset * 28, 20, 28);
        } else {
            this.renderer.drawRegion(this.tankImages[idx], x, y, tileNo * 20, frameOffset * 28, 20, 28);
        }
    }

    private int findMinCooldownIndex() {
        int index0 = 9999;
        int minIndex = -1;
        for (int i = 0; i < 6; i++) {
            int cooldown = this.activeTimers[i];
            // Ties go to the lowest index. Returns -1 when all six are zero, and timers of 9999 or
            // more are never picked.
            if (cooldown != 0 && index0 > cooldown) {
                index0 = cooldown;
                minIndex = i;
            }
        }
        return minIndex;
    }


	private void initGame() { 
		random = new Random();
		loadSaveData();
		if (saveFormatVersion != 6) {
			// keyState survives the reset: it is copied before initData and the second
			// loadSaveData, then written back.
			byte saveKeyState = keyState;
			initData(0, 18500, 0);
			loadSaveData();
			keyState = saveKeyState;
			bgmVolume = 3;
			seVolume = 3;
			maxPower = 1000;
			unlockedStages = 1;
			unlocked[0] = true;
			unlocked[1] = true;
			achieved[0] = true;
			dialogOpen = true;
			toggleEnabled = true;
			for (int i = 0; i < 7; i++)
				statValues[i] = 1;

			writeSave();
			// Setting recordTableVersion to -1 here makes the next block run too, so a fresh reset also clears
			// the time tables.
			recordTableVersion = -1;
		}
		if (recordTableVersion != 2) { 
			// Clears the first 60 entries of all three tables, so each must hold at least 60.
			for (int i = 0; i < 0x3c; i++) {
				bestTimes[i] = secondRecords[i] = tryCounts[i] = 0;
			}

			writeSave();
		}
		if (bossFlagVersion != 2) { 
			hasSuspendedGame = false;
			writeSave();
		}
		if (hasSuspendedGame) {
			menuIndex = 1;
		}
		setSlotLimit(0, 0x32, true);
		setSlotLimit(1, 100, true);
		// The power cap is never below 1000; larger saved values are kept.
		if (maxPower > 1000)
			maxPower = maxPower;
		else
			maxPower = 1000;
		gameState = -2;
	}

	// Breaks the text into lines that fit the given width; <M>, <Y> and </> tags take no width.
	private String wrapText(String s, int width) {
		int pos = 0;
		int start = 0; 
		int y = 0;
		String result = "";

		while (pos < s.length()) {
			// y is -1 only after a width break. The next line then drops one leading ASCII or
			// ideographic space; newline breaks keep theirs.
			if (y == -1 && (s.charAt(start) == ' ' || s.charAt(start) == '\u3000')) {
				start++;
				pos++;
			}

			y = s.indexOf('\n', start);
			int z = 0;

			String current = "";

			// stringWidth measures tag text, so 18 px of slack is added per kind of tag present on
			// the line, not per occurrence.
			if (y != -1) {
				if (s.substring(start, y).indexOf("<M>") >= 0
						|| s.substring(start, y).indexOf("<Y>") >= 0) {
					z += 18;
				}
				if (s.substring(start, y).indexOf("</>") >= 0) {
					z += 18;
				}
			}

			if (y == -1 || renderer.stringWidth(s.substring(start, y)) > z + width) {
				int y3 = 0;

				// Grows the line one character at a time; a tag is jumped over in three characters
				// and adds 18 to the allowance.
				for (; pos < s.length()
						&& renderer.stringWidth(s.substring(start, pos + 1)) <= width + y3; pos++) {
					if (pos < s.length() - 3) {
						if (s.substring(pos, pos + 3).equals("<M>")
								|| s.substring(pos, pos + 3).equals("<Y>")) {
							y3 += 18;
							pos += 3;
						}
						if (pos + 3 <= s.length() && s.substring(pos, pos + 3).equals("</>")) {
							y3 += 18;
							pos += 3;
						}
					}
				}
				y = -1;

			} else {
				pos = y;
			}

			if (pos < s.length()) {
				char ch = s.charAt(pos);
				// These punctuation marks are pulled onto the current line so that a new line
				// never starts with them.
				switch (ch) {

				case '\u2026':
				case '\u3001':
				case '\u3002':
				case '\uff01':
				case '\uff1f':
				case '\uff9e':
				case '\uff9f':
					pos++;
					break;

				default:
					if (Character.isDigit(ch)) {
						// keep up to five preceding digits together with this one
						for (int i = 5; ; i--) {
							char prev = s.charAt(pos - 1);
							if (i == 0 || !Character.isDigit(prev))
								break;
							pos--;
						}
					}
					break;
				}
			}

			current = s.substring(start, pos);

			// On a newline break, steps over the '\n' itself.
			if (y != -1) {
				pos++;
			}

			result = result + current;
			start = pos;

			if (y == -1) {
				result = result + "\n";

				// On a width break, a '\n' sitting exactly at the break is consumed so that no
				// empty line follows.
				if (pos < s.length()) {
					char ch = s.charAt(pos);
					if (ch == '\n') {
						start++;
						pos++;
					}
				}
			} else {
				result = result + "\n";
			}
		}

		return result;
	}

	private void handleMenuAction(int i) {
		switch (settingsRowActions[i]) {
		case 5: // '\005'
			running = true;
			break;

		case 4: // '\004'
			optionFlags ^= 0x1000;
			entryLabels[i] = getHideLabel();
			break;

		case 0: case 2: case 3: case 1: 
			switch (settingsRowActions[i]) {
			case 0:
				optionFlags ^= 1;
				lastMinute = 0;
				entryLabels[i] = optionFlagLabel();
				drawClock((optionFlags & 1) != 0);
				break;

			case 1: // '\001'
				optionFlags ^= 2;
				entryLabels[i] = getAdLabel();
				break;

			case 2: // '\002'
				optionFlags ^= 4; 
				entryLabels[i] = getSideLabel();
				break;

			case 3: // '\003'
				// Toggles bit 0 of configToggle, not optionFlags.
				configToggle ^= 1;
				entryLabels[i] = getControlLabel();
				break;
			}
			break;

		case 6: // '\006'
			openUrl("https://maker.example/privacy.phtml?app=Tank");
			break;
		}
	}

	private void drawLines(String s, int x, int baseY) {
		// The first baseline is baseY plus the ascent, so baseY is the top of the text. Later
		// lines step a fixed 16 px whatever the font height.
		int i = baseY + (graphics.getFontHeight() - graphics.getFontDescent());
		int lineStart = 0;

		do {
			// 10 is '\n'.
			int lineEnd = s.indexOf(10, lineStart);
			if (lineEnd == -1) {
				graphics.drawString(s.substring(lineStart), x, i);
				return;
			}
			graphics.drawString(s.substring(lineStart, lineEnd), x, i);

			i += 16;
			lineStart = lineEnd + 1;
		} while (true);
	}

	private void drawEntry(int id, boolean highlighted) {
		// An unknown id only logs and draws nothing.
		int y = indexOfHitId(id); 

		if (y == -1) {
			Log.i("MyTrace", "id = " + id + " idiagEntry = " + entryCount);
			return;
		}
		drawDialog(entryLabels[y],
				entryRightTexts[y], entryX[y], entryY[y], entryWidth[y], entryHeight[y],
				entryFontHeight[y], highlighted);
	}

	private void drawPlayer() { 
		// playerFacing 4 means the player is not drawn.
		if (playerFacing == 4)
			return;

		// Positions are stored in hundredths of a pixel, so playerX 12345 draws at x 123.
		int x = playerX / 100;
		int y = (playerY / 100) + 20;

		// While any of the six timers runs, the last argument alternates every 3 ticks: ticks 0-2
		// give 2 and ticks 3-5 give 0.
		drawFramedText(this.selectedSlot, x, y, 0, playerFacing, countActiveTimers() > 0 && (this.animTick % 6 < 3) ? 2 : 0);
	}

	private int countActiveTimers() {
		return (activeTimers[0] > 0 ? 1 : 0) + (activeTimers[1] > 0 ? 1 : 0)
				+ (activeTimers[2] > 0 ? 1 : 0) + (activeTimers[3] > 0 ? 1 : 0)
				+ (activeTimers[4] > 0 ? 1 : 0) + (activeTimers[5] > 0 ? 1 : 0);
	}

	private void updateDailyCounter() {
		bestTanks = orientation; 
		// Whole days since the epoch.
		int dayNumber = (int) ((System.currentTimeMillis()) / 86400000L);
		bonusScore++;
		if (bonusScore > 3) { 
			dropTimer++;
			// After three calls, a reward is flagged only when at least 5 days have passed since
			// the stored day.
			if (dayNumber - lastLaunchDay >= 5) {
				dropTimer = 0;
				dailyReward = true;
			}
		} else {
			// For the first three calls, dropTimer becomes -2, -1 and then 0.
			dropTimer = bonusScore - 3;
		}
		// A stored day of 0 means none has been recorded yet, so the first call always grants the
		// reward.
		if (lastLaunchDay == 0)
			dailyReward = true;
		lastLaunchDay = dayNumber;
		saveConfig();
	}

	private void setSlotLimit(int i, int j, boolean flag) {
		timerInterval[i] = j;
		timerRepeats[i] = flag;
	}

	/**
	 * Moves score up (spend) or down by 1, 10 or 100 steps; each step up takes one point from
	 * unspentExp, each step down gives one back. Returns the net steps, negative when lowering, and
	 * keeps score within 1..maxPower. For example, score 995, maxPower 1000, 10-step mode and
	 * unspentExp 20 gives 5, leaving unspentExp at 15.
	 */
	private int adjustPower(int score, int slot, boolean spend, boolean tenStepMode,
			boolean hundredStepMode) { 
		int cursorStart = unspentExp;
		if (unspentExp == 0 && spend) // check no more points left, do not spend more
			return 0;

		int limit = maxPower;

		// Uses 100 steps when hundredStepMode is set or after 50 repeatTicks, 10 steps when tenStepMode is set or
		// after 20 repeatTicks, and otherwise one step.
		if (((hundredStepMode == false && repeatTicks >= 50) || (hundredStepMode == true))) {
			int count = 0;
			for (int i = 0; i < 100; i++) {
				if (unspentExp == 0 && spend) // check no more points left, do not spend more
					return count;

				if (spend) {
					if (score < limit) {
						unspentExp--;
						count++;
						score++;
					}
				} else if (1 < score) {
					unspentExp++;
					count--;
					score--;
				}
			}
			return count;
		} else if (((tenStepMode == false && repeatTicks >= 20) || (tenStepMode == true))) {
			int count = 0;
			for (int i = 0; i < 10; i++) {
				if (unspentExp == 0 && spend) // check no more points left, do not spend more
					return count;

				if (spend) {
					if (score < limit) {
						unspentExp--;
						count++;
						score++;
					}
				} else if (1 < score) {
					unspentExp++;
					count--;
					score--;
				}
			}
			return count;
		} else {
			if (spend) {
				if (score < limit) {
					unspentExp = cursorStart - 1;
					return 1;
				}
			} else if (1 < score) {
				unspentExp = cursorStart + 1;
				return -1;
			}
		}

		return 0;
	}

	private boolean onTouch(int x, int y, boolean pressed) {
		if (!pressed)
			return false;
		int i;
		switch (gameState) {
		// Calibration step: the touch must land within 32 px on both axes of target calibrationStep.
		// The offset is stored and the next target follows, for 9 targets in all.
		case GSL_BOOT:
			calibrationResetShown = false;

			i = calibrationStep;
			if (i >= 9)
				return false;

			int offsetDx = x - buttonPositions[i][0]; 
			int offsetDy = y - buttonPositions[i][1];

			Log.i("MyTrace", "andSetTPosTimes = " + calibrationStep + " xzure = " + offsetDx
					+ " yzure = " + offsetDy);

			if ((offsetDx > 0 ? offsetDx : -offsetDx) > 32) {
				return false;
			}
			if ((offsetDy > 0 ? offsetDy : -offsetDy) > 32) {
				return false;
			}

			calibrationOffsetX[i] = offsetDx;
			calibrationOffsetY[i] = offsetDy;
			calibrationStep = i + 1;
			hasHelpPanel = true;
			return true;
		default:
			return false;

		case 3: 
		case GSL_INFO:
			break;
		}

		i = findHitArea(x, y);
		// A touch that misses every hit area sends key 1, unless gameState equals gridState.
		if (i == -1 && gameState != gridState) {
			pressKeyTimed(1);
			return true;
		} else {
			return false;
		}
	}

	private void drawTextAt(String s, int x, int y, int color) {
		graphics.setColor(color);
		drawLines(s, x, y);
	}

	/**
	 * Draws up to three digits from the font strip, each an 8x10 cell at row digit*10. For
	 * example, 472 draws 4, 7 and 2 at x-2, x+4 and x+10.
	 */
	private void drawNumber(int x, int y, int n) {
		if (n >= 100) {
			renderer.drawRegion(numberImage, x - 2, y, 0, n / 100 * 10,
					8, 10);
		}
		if (n >= 10) {
			renderer.drawRegion(numberImage, x + 4, y, 0,
					(n / 10 % 10) * 10, 8, 10);
		}
		renderer.drawRegion(numberImage, x + 10, y, 0, n % 10 * 10,
				8, 10);
	}

	private void drawEnemy(int i) {
		// A dead entry is not drawn, except an enemyArriving one, which shows on 5 of every 10
		// ticks.
		if (enemyHealth[i] <= 0
				&& (!enemyArriving[i] || blinkTick % 0xa < 5)) {
			return;
		}

		int x = enemyX[i] / 100;
		int y = enemyY[i] / 100;

		drawFramedText(enemyType[i], x, y + 20, blockDir[i],
				enemyDirection[i] , 0);

		int shownHealth = enemyHealth[i];
		if (shownHealth < 1000 && !enemyArriving[i]) {
			// Health is in hundredths, so 150 shows 2 and 100 shows 1.
			shownHealth += 99; // round up for display
			drawNumber(x, y + 31, shownHealth / 100);
		}
		// Draws one small icon per enemy level, stepping 5 px to the left.
		for (int j = 0; j < enemyLevel[i]; j++)
			renderer.drawImage(levelImage, (x + 16) - (j * 5), y + 16);
	}

	private boolean findNearestTarget(int i, int[] targetOut) {
		int j = -1;
		int k = -1;
		// The aim point moves along one axis by shots*3 and is fixed on the other, depending on
		// direction.
		switch (shotDir[i]) {
		case 0:
			k = unitY[i] + (shotDrift[i] * 3);
			j = 22000;
			break;

		case 1: // '\001'
			k = unitY[i] + (shotDrift[i] * 3);
			j = 2000;
			break;

		case 2: // '\002'
			j = unitX[i] + (shotDrift[i] * 3);
			k = 2000;
			break;

		case 3: // '\003'
			k = 20000;
			j = unitX[i] + (shotDrift[i] * 3);
			break;
		}
		int closestIdx = -1;
		long bestDist = 1390075408L;
		for (int m = 0; m < enemySlotCount; m++) {
			if (enemyHealth[m] <= 0)
				continue;
			long distX = (enemyX[m] + 1000) - (long) j;
			long distY = (enemyY[m] + 1000) - (long) k;
			// The squares are computed in long so that large offsets don't overflow int.
			long l1 = (distX * distX) + (distY * distY);
			// extra weight on the offset across the firing direction
			switch (shotDir[i]) {
			case 0:
			case 1:
				l1 += (((long) ((k - enemyY[m]) > 0 ? 
						(k - enemyY[m]) : -(k - enemyY[m]))) * 
						((k - enemyY[m]) > 0 ? 
						(k - enemyY[m]) : -(k - enemyY[m]))) * 5;
				break;

			case 2: // '\002'
			case 3: // '\003'
				l1 += (((long) ((j - enemyX[m]) > 0 ? 
						(j - enemyX[m]) : -(j - enemyX[m]))) * 
						((j - enemyX[m]) > 0 ? (j - enemyX[m]) : -(j - enemyX[m])) * 5);
				break;
			}
			if (bestDist > l1) {
				bestDist = l1;
				closestIdx = m;
			}
		}

		if (closestIdx == -1) {
			return false;
		} else {
			// targetOut needs at least two entries and is left untouched when no target is alive.
			targetOut[0] = enemyX[closestIdx] + 1000;
			targetOut[1] = enemyY[closestIdx] + 1000;
			return true;
		}
	}

	private boolean isActiveState(int state) {
		if (state == GSL_INFO || state == 3 || state == 0 || state == 1)
			return true;
		else
			return false;
	}

	private void updateState() {
		if (autoFire)
			gameState = 4;
		else { 
			if (this.clearedInTime) {
				// level is zero-based, so each threshold is checked against level + 1.
				if ((this.level + 1) >= 4 && !unlocked[2])
					unlockItem(2, true);

				if ((this.level + 1) >= 7 && !unlocked[3])
					unlockItem(3, true);

				if ((this.level + 1) >= 9 && !unlocked[4])
					unlockItem(4, true);

				if ((this.level + 1) >= 11 && !unlocked[5])
					unlockItem(5, true);

				if ((this.level + 1) >= 13 && !unlocked[6])
					unlockItem(6, true);

				if ((this.level + 1) >= 5 && !achieved[1])
					unlockItem(1, false);

				if ((this.level + 1) >= 10 && !achieved[2])
					unlockItem(2, false);

				if ((this.level + 1) >= 15 && !achieved[3])
					unlockItem(3, false);

				if ((this.level + 1) >= 20 && !achieved[4])
					unlockItem(4, false);

				if ((this.level + 1) >= 25 && !achieved[5])
					unlockItem(5, false);

				if ((this.level + 1) >= 30 && !achieved[6])
					unlockItem(6, false);

				if ((this.level + 1) >= 50) {
					if (this.unlockedStages == 50) {

						boolean all_cleared = hasAllSsRanks();
						holdScreen();

						if (all_cleared) {
							showMessage("おまけステージが\nプレー可能になりました！");
							showHeldScreen();
							this.pauseAndRedraw();

							this.unlockedStages = 60;
						} else {
							showMessage("ステージ30までで、\nランクSSを達成せよ！");
							showHeldScreen();
							this.pauseAndRedraw();
						}
					}

					if (averageStat() >= 1100 && maxPower == 1100) {
						holdScreen();
						showMessage("能力の上限が増えました！");
						showHeldScreen();
						this.pauseAndRedraw();
						maxPower = 1200;
					}
				}

				// Because the 1100-to-1200 raise is tested before the 1000-to-1100 raise, one call
				// lifts the cap by at most one step.
				if ((this.level + 1) >= 40 && averageStat() >= 1000
						&& maxPower == 1000) {
					holdScreen();
					showMessage("能力の上限が増えました！");
					showHeldScreen();
					this.pauseAndRedraw();
					maxPower = 1100;
				}
			}

			gameState = 3; 
			playWipeTransition();
		}
		writeSave();
	}

	private void addBlast(int x, int y, int typeIdx) {
		// Items fill slots 0..19 in order; further items are dropped.
		if (this.blastCount >= 20) // table full
			return;
		this.blastType[this.blastCount] = getTerrainKind(typeIdx);
		this.blastX[this.blastCount] = x;
		this.blastY[this.blastCount] = y;
		// Must run after blastType is set for this slot, since the life is derived from it.
		this.blastTimer[this.blastCount] = getEffectLifetime(blastType[this.blastCount]);
		this.blastPower[this.blastCount] = typeIdx;
		this.blastCount++;
	}

	private void updateFlingVelocity() {
		long elapsedMs = System.currentTimeMillis() - lastPointerTime;
		if (elapsedMs < 1L)
			elapsedMs = 1L;
		else
			elapsedMs = System.currentTimeMillis() - lastPointerTime;
		// Within 100 ms of the last sample and with more than 2 px of movement, velocity is delta
		// * (100 - elapsed). For example, a delta of 6 after 40 ms gives 360. After 100 ms it
		// resets to 0.
		if (elapsedMs < 100) {
			int i = (this.pointerX[0] - this.lastPointerX);
			if (i < 0)
				i = -i;
			int j = (this.pointerY[0] - this.lastPointerY);
			if (j < 0)
				j = -j;

			if (i > 2 || j > 2) {
				int k = 100 - (int) elapsedMs;
				this.flingVelocityX = (pointerX[0] - lastPointerX) * k;
				this.flingVelocityY = (pointerY[0] - lastPointerY) * k;
			}
		} else {
			this.flingVelocityX = 0;
			this.flingVelocityY = 0;
		}

		this.lastPointerX = this.pointerX[0];
		this.lastPointerY = this.pointerY[0];
		this.lastPointerTime = System.currentTimeMillis();
	}

	private void drawCenteredLines(String s, int y, int color) {
		graphics.setColor(color);
		// Centres on a 240 px width using the widest line.
		int x = (240 - measureMaxLineWidth(s)) / 2;
		drawLines(s, x, y);
	}

	private void drawIcon(int itemId, int x, int y) {
		// Icons are 20x24 cells side by side, drawn 4 px above y.
		renderer.drawRegion(this.itemImage, x, y - 4, itemId * 20, 0,
				20, 24);
	}

	private void drawLabel(String text, int x, int y) {
		drawShadowedText(text, x, y, Color.rgb(204, 255, 255),
				Color.rgb(0, 0, 0));
	}

	/**
	 * Inputs not listed, such as 15-22, values above 32 and negatives, give -1.
	 */
	private int buttonToKey(int ikg) {
		switch (ikg) {
		default:
			return -1;
		case 0:
			return 2;
		case 1:
			return 3;
		case 2:
			return 4;
		case 3:
			return 5;
		case 4:
			return 1;
		case 5:
			return 6;
		case 6:
			return 7;
		case 7:
			return 20;
		case 8:
			return 21;
		case 9:
			return 22;
		case 10:
			return 23;
		case 11:
			return 24;
		case 12:
			return 25;
		case 13:
			return 26;
		case 14:
			return 27;
		case 23:
			return 8;
		case 24:
			return 9;
		case 25:
			return 10;
		case 26:
			return 11;
		case 27:
			return 12;
		case 28:
			return 13;
		case 29:
			return 14;
		case 30:
			return 15;
		case 31:
			return 16;
		case 32:
			return 17;
		}
	}



    /**
     * Returns whether the enemy in enemySlot hit the player, writing the impact point into
     * pos[0..1]. pos must hold at least two ints. A player at 0 HP or less is never hit.
     */
    private boolean hitTarget(int enemySlot, int[] pos) {
        if (playerHp <= 0) return false;
        int enemyX = unitX[enemySlot];
        int enemyY = unitY[enemySlot];
        int shotWeapon = unitType[enemySlot];
        int enemyIdx = shotShooter[enemySlot];
        int enemyScore = this.enemyScore[enemySlot];
        int enemyKind = enemyType[enemyIdx];

        boolean hit = false;

        // 当たり判定
        if (playerX <= enemyX && enemyX <= playerX + 2000
                && playerY - 200 <= enemyY && enemyY <= playerY + 2000) {
            pos[0] = (playerX + 1000 + enemyX) / 2;
            pos[1] = (playerY + 1000 + enemyY) / 2;

            int weaponType = enemyLevel[enemyIdx];

            // Multiplying by 5000 before dividing by defense keeps integer precision, and
            // defense must be nonzero. For example, base 10, score 0, defense 100 and a
            // table factor of 100 give 10*5000/100*100/100 = 500.
            int damage = (weaponStats[shotWeapon][0]
                    + (enemyScore * weaponStats[shotWeapon][7]
                    / 100)) * 5000
                    / defense
                    * enemyTankStats[enemyKind][1] / 100;
            // 武器補正
            switch (weaponType) {
                case 1:
                    damage = damage * 180 / 100;
                    break;
                case 2:
                    damage = damage * 324 / 100;
                    break;
                case 3:
                    damage = damage * 580 / 100;
                    break;
            }
            // 防具補正
            damage = damage * (levelModifiers[blockDir[enemyIdx]][1] + 100) / 100 / 10;

            // ダメージなし防止用（最低１）
            if (damage <= 1) damage = 1;

            // invincibleTime が正の間はダメージ０
            if (invincibleTime > 0) {
                damage = 0;
            }
            int work = playerHp - damage;
            playerHp = work;
            // マイナス値は下限を見ておく
            playerHp = (work <= -25 ? -25 : work);

            if (damage > 0) {
                addEffect(pos[0], pos[1], getTerrainKind(shotWeapon));
            }
            hit = true;
        }

        // 着弾点の周囲にある特定のマップチップへの処理
        if (hit && weaponStats[shotWeapon][5] != 0) {
            for (int i = 0; i < mapHeight; i++) {
                for (int j = 0; j < mapWidth; j++) {
                    int cellCenterX = 1000 + j * 2000;
                    int cellCenterY = 1000 + i * 2000;
                    // Cell centres sit at 1000 + index*2000. A squared distance under 16,000,000
                    // means within 4000 units, about two cells, of the impact point. The long
                    // casts keep the squares from overflowing int.
                    if (((long) cellCenterX - pos[0]) * ((long) cellCenterX - pos[0]) +
                            ((long) cellCenterY - pos[1]) * ((long) cellCenterY - pos[1]) <
                            16000000L) {
                        // The chip kind is taken from bits 8 to 15 of the cell value.
                        int kind = (tileMap[i][j] & 0xff00) >> 8;
                        switch (kind) {
                            case 0x71:
                            case 0x72:
                            case 0x73:
                            case 0x81:
                            case 0x82:
                            case 0x83:
                                addBlast(cellCenterX, cellCenterY, shotWeapon);
                        }
                    }
                }
            }
        }
        return hit;
    }

    private boolean setItemText(int kind, String text) {
        if (text == null) {
            return false;
        }
        int index = findSlot(kind);
        if (index < 0) {
            return false;
        }
        boolean shouldRedraw = false;
        if (!"".equals(text)) {
            // This checks visibility and text before setLabel changes them. Returns true only if
            // the slot must be redrawn.
            if (!slotVisible[index] || !text.equals(slotLabels[index].toString())) {
                shouldRedraw = true;
            }
            setSlotState(kind, true);
            setLabel(kind, text);
        } else {
            shouldRedraw = slotVisible[index];
            setSlotState(kind, false);
        }
        return shouldRedraw;
    }

    /**
     * Fills costMap with 4-neighbour step counts from (ox, oy). 999 marks cells not reached. The
     * passes repeat until nothing shrinks, so each pass costs the whole map, and the number of
     * passes grows with the longest path.
     */
    private void computeDistances(int ox, int oy) {
        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapWidth; x++) {
                costMap[y][x] = 999;
            }
        }

        costMap[oy][ox] = 0;

        boolean changed;
        do {
            changed = false;
            for (int y = 0; y < mapHeight; y++) {
                for (int x = 0; x < mapWidth; x++) {
                    if (costMap[y][x] == 999) continue;

                    // Neighbour indices are only used after isPassable succeeds, so isPassable
                    // must return false outside the map or these reads go out of bounds.
                    if (isPassable(x + 1, y) && (costMap[y][x + 1] == 999 || costMap[y][x + 1] > costMap[y][x] + 1)) {
                        costMap[y][x + 1] = costMap[y][x] + 1;
                        changed = true;
                    }
                    if (isPassable(x - 1, y) && (costMap[y][x - 1] == 999 || costMap[y][x - 1] > costMap[y][x] + 1)) {
                        costMap[y][x - 1] = costMap[y][x] + 1;
                        changed = true;
                    }
                    if (isPassable(x, y + 1) && (costMap[y + 1][x] == 999 || costMap[y + 1][x] > costMap[y][x] + 1)) {
                        costMap[y + 1][x] = costMap[y][x] + 1;
                        changed = true;
                    }
                    if (isPassable(x, y - 1) && (costMap[y - 1][x] == 999 || costMap[y - 1][x] > costMap[y][x] + 1)) {
                        costMap[y - 1][x] = costMap[y][x] + 1;
                        changed = true;
                    }
                }
            }
        } while (changed);
    }


    private void updateClock() {
        boolean showClock = ((optionFlags & 1) != 0) || this.hasCursor;
        // This redraws only when the clock is visible and the layout is not portrait, or when nothing
        // has been drawn yet. It never redraws in GSL_OVS.
        if ((!this.portraitLayout && showClock || this.lastMinute == 0)
                && this.gameState != GSL_OVS) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // Minutes since midnight; for example 13:05 gives 785.
            int nowMinute = (hour * 60) + minute;
            // 前回の時刻をワークに退避
            int lastMinute2 = this.lastMinute;
            // lastMinute 0 means no time has been drawn yet. At 00:00 nowMinute is also 0, so
            // during that minute the clock is redrawn on every call.
            if (lastMinute2 != nowMinute || lastMinute2 == 0) {
                // 1分経過してなくても、初期起動中（時刻を保持してない）の時は、描画する。
                this.lastMinute = nowMinute;
                drawClock(showClock); // 時刻を描画
            }
        }
    }

    private void drawItems() {
        for (int i = 0; i < this.eventCount; i++) {
            int timer = eventTimers[i];
            // Steady between 30 and 319. Otherwise the icon shows only on ticks 5 to 9 of every
            // 10, which makes it blink.
            if ((timer >= 30 && timer < 320) || timer % 10 >= 5) {
                drawIcon(this.eventKind[i], this.eventX[i] * 20, this.eventY[i] * 20 + 20);
            }
        }
    }

    private void drawCenteredText(String text, int y) {
        // Centres the text within the 240-wide area.
        drawLabel(text, (240 - measureMaxLineWidth(text)) / 2, y);
    }

    private int findFirstFlag() {
        // Slot 0 is skipped. Returns -1 when no flag is set.
        for (int i = 1; i < 28; i++) {
            if (keyPressed[i]) {
                return i;
            }
        }
        return -1;
    }

    private boolean hasClearPath(int enemyIndex) {
        // Adding 1000 before dividing by 2000 rounds to the nearest cell. For example, 2999 gives
        // cell 1 and 3000 gives cell 2.
        int enemyCellX = (enemyX[enemyIndex] + 1000) / 2000;
        int enemyCellY = (enemyY[enemyIndex] + 1000) / 2000;
        int playerCellX = (playerX + 1000) / 2000;
        int playerCellY = (playerY + 1000) / 2000;

        // Phase 0 looks toward +x, 1 toward -x, 2 toward -y and 3 toward +y. The other axis must
        // be within 500 units. Every cell from enemy to player, both ends included, must be
        // walkable. If the player is behind the facing, the loop never runs and the result is
        // true.
        switch (enemyDirection[enemyIndex]) {
            case 0:
                if (Math.abs(enemyY[enemyIndex] - playerY) < 500) {
                    for (int x = enemyCellX; x <= playerCellX; x++) {
                        if (!isWalkable(x, enemyCellY)) return false;
                    }
                    return true;
                }
                break;
            case 1:
                if (Math.abs(enemyY[enemyIndex] - playerY) < 500) {
                    for (int x = enemyCellX; x >= playerCellX; x--) {
                        if (!isWalkable(x, enemyCellY)) return false;
                    }
                    return true;
                }
                break;
            case 2:
                if (Math.abs(enemyX[enemyIndex] - playerX) < 500) {
                    for (int y = enemyCellY; y >= playerCellY; y--) {
                        if (!isWalkable(enemyCellX, y)) return false;
                    }
                    return true;
                }
                break;
            case 3:
                if (Math.abs(enemyX[enemyIndex] - playerX) < 500) {
                    for (int y = enemyCellY; y <= playerCellY; y++) {
                        if (!isWalkable(enemyCellX, y)) return false;
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void addSprite(int type, int ix, int iy, int dx, int dy, boolean flag, String text) {
        if (text == null) return;

        int[] offset = getCollisionPadding(type, ix, iy);
        boolean[] isOverlapPtr = new boolean[1];
        int jx = ix + offset[0];
        int jy = iy + offset[1];
        int x = adjustSpriteX(type, jx, jy, isOverlapPtr);
        // 値補正
        String actualText = text;
        int actualType = type;

        // When portraitLayout with flippedLayout and not overlapping, the sprite is mirrored horizontally.
        // Paired types swap with each other, and the numbered types also get the digit of their
        // mirrored position.
        if (this.portraitLayout && this.flippedLayout && !isOverlapPtr[0]) {
            // 幅補正
            GameImage sprite = getSprite(type);
            int w = sprite == null && dx != -1 && dy != -1 ? dx : sprite.getWidth();

            boolean lflag = this.isLayoutActive;

            // 変換テーブル
            switch (type) {
                case 2:
                    actualType = 3;
                    break;
                case 3:
                    actualType = 2;
                    break;
                case 24:
                    actualType = 26;
                    actualText = "3";
                    break;
                case 32:
                    actualType = 30;
                    actualText = "7";
                    break;
                case 26:
                    actualType = 24;
                    actualText = "1";
                    break;
                case 27:
                    actualType = 29;
                    actualText = "6";
                    break;
                case 29:
                    actualType = 27;
                    actualText = "4";
                    break;
                case 30:
                    actualType = 32;
                    actualText = "9";
                    break;
                case 7:
                    if (swapFirstPair) {
                        actualType = 8;
                    }
                    break;
                case 8:
                    if (swapFirstPair) {
                        actualType = 7;
                    }
                    break;
                case 9:
                    if (swapSecondPair || !secondPairSwapNeedsOption || (optionFlags & 4) != 0) {
                        actualType = 10;
                    }
                    break;
                case 10:
                    if (swapSecondPair || !secondPairSwapNeedsOption || (optionFlags & 4) != 0) {
                        actualType = 9;
                    }
                    break;
                case 11:
                    if (swapThirdPair) {
                        actualType = 12;
                    }
                    break;
                case 12:
                    if (swapThirdPair) {
                        actualType = 11;
                    }
                    break;
                case 13:
                    if (swapFourthPair) {
                        actualType = 14;
                    }
                    break;
                case 14:
                    if (swapFourthPair) {
                        actualType = 13;
                    }
                    break;
                default:
                    break;
            }
            int right = x + w;
            // Mirrors within the 240-wide area using the right edge. For example, x 10 with w 30
            // gives 200. Types 0 and 1 use 252 while the layout is active.
            x = 240 - right;

            if (lflag && (actualType == 0 || actualType == 1)) {
                x = 252 - right;
            }
        }
        // 値補正ここまで

        int slot = findSlot(actualType);
        int w2 = dx;
        int h2 = dy;
        if (dx == -1 || dy == -1) {
            GameImage sprite2 = getSprite(actualType);
            w2 = sprite2.getWidth();
            // With no explicit size, half the sprite's height is used.
            h2 = sprite2.getHeight() / 2;
        }
        boolean shouldGenerate = false;
        // A type already in the table reuses its slot. Otherwise the sprite goes in the next free
        // slot, slotCount, which advances only after the slot is filled.
        if (slot == -1) {
            slot = slotCount;
            shouldGenerate = true;
        }

        // 対象Spriteをストックする
        slotBaseX[slot] = x;
        slotBaseY[slot] = jy;
        spriteWidths[slot] = w2;
        spriteHalfHeights[slot] = h2;

        // ワイド表示時は X 座標を補正する
        if (!this.portraitLayout && isWideScreen()) {
            // Left of 200, x is scaled from the left edge. Otherwise it is scaled relative to
            // baseY, which keeps right-side items anchored to the right.
            if (x < 200) {
                x = x * layoutScalePercent() / 100;
            } else {
                x = baseY - (baseY - (x - (400 - baseY))) * layoutScalePercent() / 100;
            }
        }

        int x2 = isWideScreen() && 23 <= actualType && actualType <= 32 ? x + 2 : x;

        int y = (jy - 132) * layoutScalePercent() / 100 + 132;
        int scaledW = scaleByRate(w2);
        int scaledH = scaleByRate(h2);
        // リソース記録
        drawX[slot] = x2;
        drawY[slot] = y;
        spriteCellWidths[slot] = scaledW;
        spriteCellHalfHeights[slot] = scaledH;
        slotIds[slot] = actualType;
        slotVisible[slot] = flag;
        // 表示 StringBufferを作成
        slotLabels[slot] = new StringBuffer(actualText);
        if (shouldGenerate) {
            // 格納場所を更新
            slotCount++;
        }
    }

    private void onOrientationChanged(int i) {
        Log.i("MyTrace", "orient = " + i + " andConfigOrient = " + this.orientation);

        Configuration configuration = getResources().getConfiguration();

        this.orientation = i;

        // Clearing surfaceLaidOut comes first. The code waits until it is true again before resetting
        // state.
        this.surfaceLaidOut = false;
        if (!this.quitPending) {
            sleepLong(0xfaL);
        }
        int l = 0;
        // This polls at most 50 times before continuing.
        while (pollHeldKeys() != 0) {
            if (l >= 50) {
                break;
            }
            sleepLong(0x32L);
            l++;
        }
        sleepLong(0x32L);

        // Proceeds with the layout when the requested orientation (1 or -1 versus the others)
        // agrees with whether Configuration reports landscape. Otherwise it asks the activity
        // to rotate: 0 is landscape and 1 is portrait.
        if (((this.orientation != 1 && this.orientation != -1) || configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) && ((this.orientation == 1 || this.orientation == -1) || configuration.orientation != Configuration.ORIENTATION_LANDSCAPE)) {

            updateLayout(this.orientation, (int) this.surfaceWidth, (int) this.surfaceHeight);
            if (this.quitPending) {

                // The UI-thread task must clear orientationPending, or this thread waits forever.
                Tank.orientationPending = true;
                this.activity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        GameView.this.activity.applyOrientation(GameView.this.orientation);
                    }
                });

                while (Tank.orientationPending) {
                    sleepLong(0x32L);
                }

            }
            setupSurface(getWidth(), getHeight());

        } else {
            this.orientation = i;
            if (this.orientation == -1 || this.orientation == 1) {
                this.activity.setRequestedOrientation(0);
            } else {
                this.activity.setRequestedOrientation(1);
            }
            updateLayout(this.orientation, (int) this.surfaceWidth, (int) this.surfaceHeight);
        }

        while (!this.surfaceLaidOut) {
            sleepLong(0x32L);
        }

        this.redrawRequested = true;
        this.softKey1Label = null;
        this.softKey2Label = null;
        this.softKey1Label = new StringBuffer("");
        this.softKey2Label = new StringBuffer("");

        // 各種変数初期化
        slotCount = 0;
        heldKeyMask = 0;
        this.engaged[0] = false;
        this.quitPending = false;
        buildMenuOrder();
        for (int i1 = 0; i1 < 33; i1++) {
            this.slotIds[i1] = 0;
            this.slotVisible[i1] = false;
            this.slotPressed[i1] = false;
        }

        drawScreen();
    }

    private void drawClock(boolean showClock) {
        if (this.portraitLayout) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        StringBuilder clockText = new StringBuilder();
        clockText.append((hour < 10 ? " " : "")).append(hour);
        // The hour is space-padded and the minute zero-padded, so the text is always five
        // characters, for example " 9:05".
        clockText.append(":").append((minute < 10 ? "0" : "")).append(minute);
        // Drawing is done under LockHolder.lock between beginDraw and endDraw. The strip right of
        // x 240 is cleared before the text.
        synchronized (LockHolder.lock) {
            graphics.beginDraw();
            graphics.drawRegion(yPadBase2Image, 240, 0, 0, 0, rightPanelWidth, 14);
            if (showClock) {
                String clockFace;
                if (hasCursor) {
                    clockFace = "*LMW*";
                } else {
                    clockFace = clockText.toString();
                }
                drawOutlinedText2(clockFace, ((240 + (((this.rightPanelWidth - 30) / 2)))), 1, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            }
            graphics.endDraw();
        }
    }

    /**
     * アイテム画像表示
     *
     * @param kind 画像№
     * @param x    X座標
     */
    private void drawTimerIcon(int kind, int x) {
        int timer = activeTimers[kind];
        // Steady from 30 up. Below that it blinks on ticks 5 to 9 of every 10.
        if ((timer >= 0x1e) || (timer % 10 >= 5)) {
            renderer.drawRegion(this.itemUpImage, x, 3, kind * 14, 0, 14, 14);
        }
    }

    /**
     * チュートリアル表示（表示済みのものは出さない）
     *
     * @param helpIndex 表示する項目番号
     */
    private void showHelp(int helpIndex) {
        // Each help index owns one bit of seenTutorialMask, so a tutorial shows only once. The index
        // must be below 32, because Java shifts wrap at 32.
        int mask = 1 << helpIndex;
        if ((this.seenTutorialMask & mask) != 0) {
            return;
        }

        keepSoftKeyNames("", "");

        holdScreen();

        // 216 wide leaves a 12-pixel margin on each side of the 240-wide panel.
        String body = wrapText(this.tutorialTexts[helpIndex], 216);
        // 16 pixels per extra line plus 56 for the title and button. For example, two line breaks
        // give 88, centred at top 76.
        int height = countChar(body, '\n') * 16 + 56;
        int top = (240 - height) / 2;

        // ウインドウ表示
        drawPanel(0, top, 240, height);

        drawCenteredText("チュートリアル", top + 10);
        drawWhiteLabel(body, 12, top + 30);
        int lastY = top + height - 20;
        drawCenteredTextAt("了解", lastY,
                Color.rgb(0, 0, 0), Color.rgb(255, 255, 0));
        resetEntries();
        addOkEntry(lastY);
        showHeldScreen();

        redrawScreen();

        submitCurrent();

        // 既読フラグを設定する
        this.seenTutorialMask = this.seenTutorialMask | mask;
    }

    private int findFirstPending() {
        // Slot 0 is skipped. Returns -1 when nothing is pending.
        for (int i = 1; i < 28; i++) {
            if (this.buttonPressed[i]) {
                return i;
            }
        }
        return -1;
    }

    private boolean isApproaching(int enemyIndex, int dirIndex, boolean skipEnabledCheck) {
        int difficulty2 = enemyWeapon[enemyIndex];
        if (difficulty2 == 8) {
            return false;
        }
        // Level 8 never approaches. Other levels need bit 0 of weaponStats column 3, except level
        // 4.
        if ((weaponStats[difficulty2][3] & 1) == 0 && difficulty2 != 4) {
            return false;
        }
        // Direction 0 means the enemy is left of the player, 1 right, 2 below (larger y) and 3
        // above, each within 500 units on the other axis.
        switch (dirIndex) {
            case 0:
                if (Math.abs(enemyY[enemyIndex] - this.playerY) < 500 &&
                        enemyX[enemyIndex] < this.playerX) {
                    return true;
                }
                break;
            case 1:
                if (Math.abs(enemyY[enemyIndex] - this.playerY) < 500 &&
                        enemyX[enemyIndex] > this.playerX) {
                    return true;
                }
                break;
            case 2:
                if (Math.abs(enemyX[enemyIndex] - this.playerX) < 500 &&
                        enemyY[enemyIndex] > this.playerY) {
                    return true;
                }
                break;
            case 3:
                if (Math.abs(enemyX[enemyIndex] - this.playerX) < 500 &&
                        enemyY[enemyIndex] < this.playerY) {
                    return true;
                }
                break;
        }
        return false;
    }

    private void setTarget(int x, int y, int slot) {
        x = filterTouchX(x);
        y = filterTouchY(y);

        if (this.portraitLayout) {
            // When portraitLayout, x is kept within 0..239.
            if (x >= 239) {
                x = 239;
            }
            if (x <= 0) {
                x = 0;
            }
        }
        this.pointerX[slot] = x;
        this.pointerY[slot] = y;

        boolean insideArea = false;
        if ((x >= 0) && (x <= 240)) {
            if (this.portraitLayout) {
                if ((y >= 0) && (y <= 240)) {
                    insideArea = true;
                }
            } else {
                insideArea = true;
            }
        }
        // Only the first call for a slot records the start point and resets flags. Later calls
        // just update the current position.
        if (this.engaged[slot]) {
            return;
        }
        this.engaged[slot] = true;
        this.pointerDownX[slot] = this.pointerX[slot];
        this.pointerDownY[slot] = this.pointerY[slot];
        this.itemActive[slot] = false;
        this.pointerStartedInside = false;
        this.animating = false;
        // Slot 0 also records the drag origin and start time. pointerStartedInside reflects whether the touch
        // began inside the area.
        if (slot == 0) {
            this.lastPointerX = this.pointerX[slot];
            this.lastPointerY = this.pointerY[slot];
            this.lastPointerTime = System.currentTimeMillis();
            this.flingVelocityX = 0;
            this.flingVelocityY = 0;
            this.pointerStartedInside = insideArea;
        }

        // onTouch gets first refusal. The isBlocked check applies only to slot 0 while idle.
        if (onTouch(this.pointerX[slot], this.pointerY[slot], insideArea)) {
            return;
        }

        if (!this.dragging && !this.animating3 && !this.busy && (slot == 0)) {
            if (isBlockedAt(this.pointerX[slot], this.pointerY[slot], insideArea)) {
                return;
            }
        }

        if (canPlaceAt(x, y) && insideArea) {
            pressKeyTimed(1);
            this.animating = true;
        } else if (this.gameState != GSL_OVS || this.portraitLayout || (x >= 0 && 240 > x)) {
            this.needsRedraw[slot] = false;
            this.padPressed[slot] = true;
            updateSlot(this.pointerX[slot], this.pointerY[slot], slot);
        }
    }

    private void onIdle() {}

    private void updateHighlight(int kind, int value, boolean on) {
        // Only kinds 0 to 3 and 33 to 36 turn the highlight on. Turning it off works for any kind.
        if (on) {
            switch (kind) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 33:
                case 34:
                case 35:
                case 36:
                    break;
                default:
                    return;
            }
            highlightActive = true;
            highlightValue = value;
        } else {
            highlightActive = false;
        }
    }

    private void drawListPanel(String[] items, int x, int y, int colWidth, int width, boolean[] flags) {
        // 16 pixels per item plus 12. For example, three items give 60.
        drawPanel(x, y, width, items.length * 16 + 12);
        drawItemList(items, x, y, colWidth, flags);
    }

	private void drawCenteredText(String str, int y, int color) {
		// Centers on the 240-wide screen; text wider than 240 gets a negative x.
		int x = (240 - measureMaxLineWidth(str)) / 2;
		drawTextColor(str, x, y, color);
	}

	// returns the id of the button at the touched point, or -1
	private int hitTestButton(int x, int y, int pointer) {
		if (adVisible) {
			int left = adX;
			int right = left + adWidth;
			int top = adY;
			if (isInsideRect(left, right, top, top + adHeight, x, y)) {
				return 7;
			}
		}
		// The ad rectangle is tested in raw touch coordinates; every other area uses coordinates
		// shifted by marginX and marginY.
		int px = x + marginX;
		int py = y + marginY;
		if (menuPadVisible) {
			int left = this.menuPadX;
			int right = left + scaleByRate(47);
			int top = menuPadY - scaleByRate(20);
			// The menu pad is split into halves: the first 47 scaled units return 2, the next 49
			// return 3, both spanning from 20 above menuPadY to 114 below it.
			int bottomBase = menuPadY - scaleByRate(20);
			if (isInsideRect(left, right, top, scaleByRate(134) + bottomBase, px, py) && buttonEnabled[2]) {
				return 2;
			}
			int left2 = scaleByRate(47) + this.menuPadX;
			int right2 = scaleByRate(96) + this.menuPadX;
			int top2 = menuPadY - scaleByRate(20);
			int bottomBase2 = menuPadY - scaleByRate(20);
			if (isInsideRect(left2, right2, top2, scaleByRate(134) + bottomBase2, px, py) && buttonEnabled[3]) {
				return 3;
			}
		}
		// Once a side button has claimed a touch, ordinary buttons are no longer tested and only
		// side and pad areas can answer.
		if (!sideTouchActive) {
			for (int n = 0; n < slotCount; n++) {
				int id = slotIds[n];
				int topPad = -2;
				// Padding is in unscaled units: id 0 loses 2 at the bottom and others gain 8; id 1
				// gains 2 at the top; ids 23 to 32 gain only 2 below unless tightTouchAreas.
				int bottomPad = id == 0 ? -2 : 8;
				if (id != 1) {
					topPad = 0;
				}
				boolean impossible = tightTouchAreas;
				if (!impossible && 23 <= id && id <= 32) {
					bottomPad = 2;
				}
				int rightPad;
				if (!impossible) {
					rightPad = id == 13 ? 8 : 0;
					// This tests the touch point, not the button, so touches right of x 200 get a
					// 24-unit right margin, or 6 for ids 5 and 6 when narrowSideButtons is set.
					if (200 < px) {
						rightPad = narrowSideButtons && (id == 5 || id == 6) ? 6 : 24;
					}
				} else {
					rightPad = 0;
				}
				int left = drawX[n];
				int right = spriteCellWidths[n] + left;
				if (isInsideRect(left, scaleByRate(rightPad) + right, drawY[n] + scaleByRate(topPad), drawY[n] + spriteCellHalfHeights[n] + scaleByRate(bottomPad), px, py) && buttonEnabled[n]) {
					return slotIds[n];
				}
			}
		}
		// side buttons with an enlarged touch area
		for (int n = 0; n < slotCount; n++) {
			int id = slotIds[n];
			boolean sideButton;
			switch (id) {
				case 4:
					sideButton = !tightTouchAreas;
					break;
				case 7:
				case 8:
				case 9:
				case 10:
					if (!tightTouchAreas && drawY[n] >= getButtonTop(id) + 88) {
						sideButton = true;
						break;
					}
					sideButton = false;
					break;
				case 13:
				case 14:
					sideButton = true;
					break;
				default:
					sideButton = false;
					break;
			}
			// A holding pointer may only re-hit the side button it started on, so sliding a held
			// touch across the screen never switches to another side button.
			if (sideButton && (!needsRedraw[pointer] || engaged[pointer] && id == pendingTarget[pointer])) {
				int left = drawX[n];
				int right = spriteCellWidths[n] + left;
				int top = drawY[n];
				int bottom = spriteCellHalfHeights[n] + top;
				int areaRight;
				// Without tightTouchAreas, a side button left of x 200 owns the whole strip from just
				// off-screen up to marginX, and one on the right owns everything from the
				// right edge of the 240-wide play area to touchRightEdge plus margin.
				if (tightTouchAreas) {
					left -= 32;
					areaRight = right + 32;
					top -= 32;
					bottom += 32;
				} else if (left < 200) {
					left = -scaleByRate(32);
					areaRight = marginX;
					top -= scaleByRate(16);
					bottom += scaleByRate(32);
				} else {
					top -= scaleByRate(16);
					bottom += scaleByRate(32);
					left = marginX + 240;
					areaRight = touchRightEdge + scaleByRate(32);
				}
				if (isInsideRect(left, areaRight, top, bottom, px, py) && buttonEnabled[n]) {
					// This flag switches off ordinary button tests for later calls.
					sideTouchActive = true;
					return slotIds[n];
				}
			}
		}
		if (padVisible) {
			scaleByRate(32);
			int reach = scaleByRate(26);
			// Non-compact pads stretch left from the screen edge to 20 past the left arrow and
			// right to padRightEdge; compact pads keep 24-wide strips on the arrows' outer edges.
			if (!tightTouchAreas && !Tank.compactPad) {
				int leftRight = drawX[2] + 20;
				int leftTop = drawY[2];
				if (isInsideRect(-8, leftRight, leftTop - 8, leftTop + spriteCellHalfHeights[2] + 8, px, py) && buttonEnabled[2]) {
					return 2;
				}
				int rightLeft = drawX[3] + spriteCellWidths[3] - 20;
				int rightRight = padRightEdge;
				int rightTop = drawY[3];
				if (isInsideRect(rightLeft, rightRight, rightTop - 8, rightTop + spriteCellHalfHeights[3] + 8, px, py) && buttonEnabled[3]) {
					return 3;
				}
			} else {
				int leftX = drawX[2];
				int leftTop = drawY[2];
				if (isInsideRect(leftX - 4, leftX + 20, leftTop - 8, leftTop + spriteCellHalfHeights[2] + 8, px, py) && buttonEnabled[2]) {
					return 2;
				}
				int rightX = drawX[3];
				int rightWidth = spriteCellWidths[3];
				int rightTop = drawY[3];
				if (isInsideRect(rightX + rightWidth - 20, rightX + rightWidth + 4, rightTop - 8, rightTop + spriteCellHalfHeights[3] + 8, px, py) && buttonEnabled[3]) {
					return 3;
				}
			}
			// Up and down are first tested on 20-unit strips at their outer edges, then on wider
			// areas with 24 units of side margin reaching 26 scaled units inward.
			int upX = drawX[0];
			int upRight = upX + spriteCellWidths[0] + 8;
			int upTop = drawY[0];
			if (isInsideRect(upX - 8, upRight, upTop, upTop + 20, px, py) && buttonEnabled[0]) {
				return 0;
			}
			int downX = drawX[1];
			int downRight = downX + spriteCellWidths[1] + 8;
			int downTop = drawY[1];
			int downHeight = spriteCellHalfHeights[1];
			if (isInsideRect(downX - 8, downRight, downTop + downHeight - 20, downTop + downHeight, px, py) && buttonEnabled[1]) {
				return 1;
			}
			// With tightTouchAreas the up area always starts at y 240.
			int upAreaTop = tightTouchAreas ? 240 : drawY[0] - scaleByRate(26);
			int upAreaX = drawX[0];
			if (isInsideRect(upAreaX - 24, upAreaX + spriteCellWidths[0] + 24, upAreaTop, drawY[0] + reach, px, py) && buttonEnabled[0]) {
				return 0;
			}
			int downAreaX = drawX[1];
			int downAreaRight = downAreaX + spriteCellWidths[1] + 24;
			int downAreaTop = drawY[1];
			int downAreaHeight = spriteCellHalfHeights[1];
			if (isInsideRect(downAreaX - 24, downAreaRight, downAreaTop + downAreaHeight - reach, downAreaTop + downAreaHeight + 32, px, py) && buttonEnabled[1]) {
				return 1;
			}
			int menuLeft = scaleByRate(40) + this.menuPadX;
			int menuRight = scaleByRate(96) + this.menuPadX;
			int menuTop = menuPadY - scaleByRate(20);
			int menuBottomBase = menuPadY - scaleByRate(20);
			if (isInsideRect(menuLeft, menuRight, menuTop, scaleByRate(134) + menuBottomBase, px, py) && buttonEnabled[3]) {
				return 3;
			}
		}
		// Returns -1 when no enabled area contains the point.
		return -1;
	}

	// formats hundredths of a second as h:mm:ss.cc
	private String formatTimeCentis(int centis) {
		int seconds = centis / 100;
		// Example: 372345 gives 3723 seconds, shown as 1:02:03.45; hours are neither padded nor
		// wrapped.
		int minutes = seconds / 60 % 60;
		String hours = "" + seconds / 3600;
		String text = hours + ":";
		String withMinutes = (minutes < 10 ? text + "0" : text) + minutes;
		String text2 = withMinutes + ":";
		int secs = seconds % 60;
		String withSeconds = (secs < 10 ? text2 + "0" : text2) + secs;
		return withSeconds + "." + padLeftZeros(centis % 100, 2);
	}

	private void loadResources() {
		// Any failure skips every remaining load, including the sounds and setSoundReady, without
		// reporting it.
		try {
			ImageResource res = ResourceLoader.openImage("Title.gif");
			res.load();
			titleImage = res.getImage();
			ImageResource res1 = ResourceLoader.openImage("MapChip.gif");
			res1.load();
			mapChipImage = res1.getImage();
			ImageResource res3 = ResourceLoader.openImage("Lvnow.gif");
			res3.load();
			levelImage = res3.getImage();
			ImageResource res4 = ResourceLoader.openImage("Tama.gif");
			res4.load();
			bulletImage = res4.getImage();
			ImageResource res5 = ResourceLoader.openImage("Item.gif");
			res5.load();
			itemImage = res5.getImage();
			ImageResource res6 = ResourceLoader.openImage("ItemUp.gif");
			res6.load();
			itemUpImage = res6.getImage();
			ImageResource res7 = ResourceLoader.openImage("Number.gif");
			res7.load();
			numberImage = res7.getImage();
			ImageResource res8 = ResourceLoader.openImage("MenuArrow.gif");
			res8.load();
			menuArrowImage = res8.getImage();
			ImageResource res9 = ResourceLoader.openImage("RightArrow.gif");
			res9.load();
			rightArrowImage = res9.getImage();
			for (int i = 1; i <= 3; i++) {
				ImageResource fire = ResourceLoader.openImage("Fire_" + i + ".gif");
				fire.load();
				// Files Fire_1 to Fire_3 fill slots 0 to 2.
				fireImages[i - 1] = fire.getImage();
			}
			for (int i = 0; i < 5; i++) {
				tankImages[i] = loadTintedImage("Tank.gif", i, 100);
			}
			tankIconImage = loadTintedImage("Tank.gif", 0, 135);
			mapImages[0] = GameImage.create(240, 220, true);
			mapImages[1] = GameImage.create(240, 220, true);
			SoundResource mainSound = ResourceLoader.openSound("Main.mld");
			mainSound.load();
			(bgmPlayer = SoundPlayer.getInstance(0)).setSound(mainSound);
			bgmPlayer.setLoop(true);
			SoundResource hitSound = ResourceLoader.openSound("Hit.mld");
			hitSound.load();
			(hitSoundPlayer = SoundPlayer.getInstance(1)).setSound(hitSound);
			setSoundReady(true);
		} catch (Exception e) {}
		// The buffers are cleared even after a failed load; buffer 0 is selected last so drawing
		// starts there.
		stopTimer(1);
		startTimer(1);
		stopTimer(0);
		startTimer(0);
	}

	private void updateAd() {
		checkAdStatus();
		if (adClosed) {
			return;
		}
		// The ad closes itself 8000 ms after it was shown; once adClosed is set this method
		// returns early from then on.
		if (adShowing && System.currentTimeMillis() - adShownTime >= 8000L) {
			adShowing = false;
			adClosed = true;
			needsRedrawFlag = true;
		}
		int scene = this.scene;
		// Outside scenes 0 and 1 the ad is closed without asking for a redraw.
		if (scene != 0 && scene != 1) {
			if (adShowing) {
				adShowing = false;
				adClosed = true;
			}
		} else {
			if (engaged[0] && adShowing) {
				int tx = pointerX[0];
				int ty = pointerY[0];
				int left = adX;
				int right = left + adWidth;
				int top = adY;
				if (isInsideRect(left, right, top, top + adHeight, tx, ty)) {
					// Targets are indexed one past adIndex.
					openUrl(adTargets[adIndex + 1]);
				}
			}
			// In scene 1 or during play, any key or touch input, or titlePosition at 82 or less,
			// closes the ad.
			if ((this.scene == 1 || playing) && (keyInput || touchInput || titlePosition <= 82)) {
				adShowing = false;
				adClosed = true;
				needsRedrawFlag = true;
			}
		}
	}

	private void runTransition(int transState) {
		waitingForKey = true;
		int m_countAnimationTicks = transState / 15;
		stopTimer(1);
		// First waits for flag bit 2 to clear, then for it to be set again, so a bit already set
		// does not end the transition at once.
		while ((getHeldKeys() & 2) != 0) {
			sleepMillis(15);
		}
		while ((getHeldKeys() & 2) == 0) {
			sleepMillis(15);
			// Each tick is a 15 ms sleep, so 300 gives 20 ticks of about 300 ms. Any value below
			// 15 gives a count that never reaches zero and waits like -1 for the flag.
			if (transState != -1 && --m_countAnimationTicks == 0) {
				break;
			}
		}
		resetKeys();
		stopTimer(1);
		startTimer(1);
		resetState();
		waitingForKey = false;
	}

	private boolean handleTouchDown(int pad_enter, float x, float y, int padDecide) {
		return false;
	}

	private void updateEnemyShots() {
		for (int n = 0; n < enemySlotCount; n++) {
			if (enemyHealth[n] > 0) {
				if (enemyAttacking[n]) {
					int[] moveTime = this.enemyMoveTime;
					moveTime[n]++;
					this.enemyStopTime[n] = 0;
					int time = moveTime[n];
					// Past 30 attack frames the chance argument grows by one every 5 frames: at 41
					// frames it is 2.
					if (time > 30) {
						time -= 30;
						if (chance(time / 5)) {
							enemyAttacking[n] = false;
						}
					}
				} else {
					this.enemyMoveTime[n] = 0;
					int[] stopTime = this.enemyStopTime;
					int time = stopTime[n];
					if ((stopTime[n] = time + 1) > 30) {
						// Here time is the count before the increment, so it becomes the new count
						// minus 30, matching the attacking branch.
						time -= 29;
						if (chance(time / 5)) {
							enemyAttacking[n] = true;
							enemySpecialShot[n] = enemySpecialCooldown[n] == 0 && chance(20) && enemyTankStats[enemyType[n]][5] != 8;
						}
					}
					// The shot type is re-chosen on every idle frame, so it stays fixed for the
					// length of an attack.
					enemyShotType[n] = (byte) computeStrikeLevel(n);
				}
				if (!enemyAttacking[n] && this.enemyStopTime[n] > 10) {
					if (hasClearPath(n)) {
						enemyAttacking[n] = true;
					}
					if (!enemyAttacking[n]) {
						if (directionLock <= 0) {
							// Directions are scanned in order 0 to 3, a normal shot is tried
							// before a special one, and the first match wins.
							for (int dir = 0; dir < 4; dir++) {
								if (isApproaching(n, dir, false)) {
									enemyDirection[n] = (byte) dir;
									enemyAttackTimer[n] = randomBetween(45, 70);
									enemyMoving[n] = false;
									enemyAttacking[n] = true;
									enemySpecialShot[n] = false;
									break;
								}
								if (enemySpecialCooldown[n] == 0 && isApproaching(n, dir, true)) {
									enemyDirection[n] = (byte) dir;
									enemyAttackTimer[n] = randomBetween(45, 70);
									enemyMoving[n] = false;
									enemyAttacking[n] = true;
									enemySpecialShot[n] = true;
									break;
								}
							}
						} else if (isApproaching(n, enemyDirection[n], false)) {
							enemyAttackTimer[n] = randomBetween(45, 70);
							enemyMoving[n] = false;
							enemyAttacking[n] = true;
							enemySpecialShot[n] = false;
						} else if (enemySpecialCooldown[n] == 0 && isApproaching(n, enemyDirection[n], true)) {
							enemyAttackTimer[n] = randomBetween(45, 70);
							enemyMoving[n] = false;
							enemyAttacking[n] = true;
							enemySpecialShot[n] = true;
						}
					}
				}
				if (enemyAttacking[n] && enemyShotCooldown[n] <= 0) {
					byte shotType = enemyShotType[n];
					if (enemySpecialShot[n]) {
						// A special shot blocks further special shots until enemySpecialCooldown
						// returns to 0.
						enemySpecialCooldown[n] = 180;
					}
					spawnShot(enemyDirection[n], enemyX[n], enemyY[n], shotType, n, 0);
					// The reload time comes from column 2 of the shot's weaponStats row.
					enemyShotCooldown[n] = weaponStats[shotType][2];
				}
			}
		}
	}

	private void drawMenuEntry(int weaponRow, int entryTop) {
		// The weaponTexts row gives a title drawn at x 32 and body text at x 48, 18 below it, with the
		// icon 6 below the given y.
		drawIcon(weaponRow, 20, entryTop + 6, 0);
		drawTextColor(weaponTexts[weaponRow][0], 32, entryTop, Color.rgb(255, 255, 255));
		drawMultilineText(weaponTexts[weaponRow][1], 48, entryTop + 18);
	}

	private int[] getCollisionPadding(int kind, int n, int y) {
		int[] collision = { 0, 0 };
		if (kind == -1) {
			return collision;
		}
		// Only kinds 7 to 12 with n of 0x4 or 0x34 get a second entry of 6, and only with
		// extendedHitArea and without tightTouchAreas; a new array is returned on every call.
		if (Tank.extendedHitArea && !tightTouchAreas) {
			switch (kind) {
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				if (n == 0x4 || n == 0x34) {
					collision[1] = 4 + 2;
				}
			}
		}
		return collision;
	}

	private String getMenuLabel(int index, String s) {
		if (s == null) {
			return "";
		}
		int scene = this.scene;
		// Only in scenes 0, 1 and -1 is the one fixed label swapped, for the other fixed label or,
		// when menuLabelHidden is set, an empty string.
		if (scene != 0 && scene != 1 && scene != -1 || !s.equals("\u7d42\u4e86")) {
			return s;
		}
		return !menuLabelHidden ? "\u30e1\u30cb\u30e5\u30fc" : "";
	}

	/**
	 * Loading is not guarded, so an exception leaves padLoaded false; the flags are set only after
	 * every image has loaded.
	 */
	private void loadPadImages() {
		ImageResource res = ResourceLoader.openImage("AndBase.png");
		res.load();
		padBaseImage = res.getImage();
		ImageResource res1 = ResourceLoader.openImage("AndUp.png");
		res1.load();
		padUpImage = res1.getImage();
		ImageResource res3 = ResourceLoader.openImage("AndDown.png");
		res3.load();
		padDownImage = res3.getImage();
		ImageResource res4 = ResourceLoader.openImage("AndLeft.png");
		res4.load();
		padLeftImage = res4.getImage();
		ImageResource res5 = ResourceLoader.openImage("AndRight.png");
		res5.load();
		padRightImage = res5.getImage();
		ImageResource res6 = ResourceLoader.openImage("AndType21.png");
		res6.load();
		padType21Image = res6.getImage();
		ImageResource res7 = ResourceLoader.openImage("AndType22.png");
		res7.load();
		padType22Image = res7.getImage();
		ImageResource res8 = ResourceLoader.openImage("AndType23.png");
		res8.load();
		padType23Image = res8.getImage();
		ImageResource res9 = ResourceLoader.openImage("AndLabel2.png");
		res9.load();
		padLabel2Image = res9.getImage();
		ImageResource res10 = ResourceLoader.openImage("AndLabel3.png");
		res10.load();
		padLabel3Image = res10.getImage();
		ImageResource res11 = ResourceLoader.openImage("AndLabel4.png");
		res11.load();
		padLabel4Image = res11.getImage();
		ImageResource res12 = ResourceLoader.openImage("AndEnter.png");
		res12.load();
		padEnterImage = res12.getImage();
		ImageResource res13 = ResourceLoader.openImage("AndYBase1.png");
		res13.load();
		yPadBase1Image = res13.getImage();
		ImageResource res14 = ResourceLoader.openImage("AndYBase2.png");
		res14.load();
		yPadBase2Image = res14.getImage();
		ImageResource res15 = ResourceLoader.openImage("AndYUp.png");
		res15.load();
		yPadUpImage = res15.getImage();
		ImageResource res16 = ResourceLoader.openImage("AndYDown.png");
		res16.load();
		yPadDownImage = res16.getImage();
		ImageResource res17 = ResourceLoader.openImage("AndYLeft.png");
		res17.load();
		yPadLeftImage = res17.getImage();
		ImageResource res18 = ResourceLoader.openImage("AndYRight.png");
		res18.load();
		yPadRightImage = res18.getImage();
		ImageResource res19 = ResourceLoader.openImage("AndYEnter.png");
		res19.load();
		yPadEnterImage = res19.getImage();
		ImageResource res20 = ResourceLoader.openImage("AndYLabel2.png");
		res20.load();
		yPadLabel2Image = res20.getImage();
		ImageResource res21 = ResourceLoader.openImage("AndMGames.png");
		res21.load();
		miniGamesImage = res21.getImage();
		ImageResource res22 = ResourceLoader.openImage("AndYMini.png");
		res22.load();
		yPadMiniImage = res22.getImage();
		padLoaded = true;
		padDirty = true;
		padHighlighted = false;
	}

	private void refreshPad() {}

	private int waitForInput() {
		// waitingForKey stays set for as long as the wait lasts.
		waitingForKey = true;
		int pressed = waitForPress(-1);
		resetState();
		waitingForKey = false;
		return pressed;
	}

	private int getStatusCode(int type) {
		return 0;
	}

    // Steps enemy i toward its target, one axis at a time; the step is slowed by the terrain under it.
    private void moveEnemy(int i) {
        setHome(this.enemyX[i], this.enemyY[i]);
        // Base step is the type's speed scaled by armor as a percentage bonus;
        // enemyTankStats[type][0] = 40 with levelModifiers[dir][0] = 25 gives 40 * 125 / 100 = 50.
        int moveStep = this.enemyTankStats[this.enemyType[i]][0] * (this.levelModifiers[this.blockDir[i]][0] + 100) / 100;
        // Cells are 2000 units wide; adding 1000 picks the cell whose centre is nearest, and
        // tileMap is indexed [y][x]. The high byte of the cell value selects the terrain: 4
        // halves the step and 6 cuts it to three quarters (50 becomes 25 or 37).
        switch ((this.tileMap[(this.enemyY[i] + 1000) / 2000][(this.enemyX[i] + 1000) / 2000] & 0xFF00) >> 8) {
            case 4:
                moveStep /= 2;
                break;
            case 6:
                moveStep = (moveStep * 3) / 4;
                break;
            default:
                break;
        }
        // Half the time the X axis is tried first, otherwise Y first, so enemies don't always move
        // in an L of the same shape. Only one axis moves per call.
        if (chance(50)) {
            // enemyTargetX is the X goal and enemyTargetY the Y goal. A gap of 20 or less counts
            // as arrived, so the enemy doesn't jitter around the goal.
            if (this.enemyTargetX[i] < this.enemyX[i] - 20) {
                // The step is clamped to the remaining distance so the enemy lands on the goal
                // instead of passing it; with a gap of 30 and a step of 50 it moves 30.
                if (moveStep >= (this.enemyX[i] - this.enemyTargetX[i] > 0 ? this.enemyX[i] - this.enemyTargetX[i] : -(this.enemyX[i] - this.enemyTargetX[i]))) {
                    moveStep = this.enemyX[i] - this.enemyTargetX[i] > 0 ? this.enemyX[i] - this.enemyTargetX[i] : -(this.enemyX[i] - this.enemyTargetX[i]);
                }
                this.enemyX[i] = this.enemyX[i] - moveStep;
                // enemyDirection records the heading: 0 is +X, 1 is -X, 2 is -Y and 3 is +Y. This
                // matches the four branches below.
                this.enemyDirection[i] = 1;
                // The move is applied before the check. A true result ends the movement, and the
                // position is not rolled back here.
                if (pushEnemyRight(i)) {
                    this.enemyMoving[i] = false;
                } else {
                    shiftEnemyRightToPassable(i);
                }
            } else if (this.enemyTargetX[i] > this.enemyX[i] + 20) {
                if (moveStep >= (this.enemyX[i] - this.enemyTargetX[i] > 0 ? this.enemyX[i] - this.enemyTargetX[i] : -(this.enemyX[i] - this.enemyTargetX[i]))) {
                    moveStep = this.enemyX[i] - this.enemyTargetX[i] > 0 ? this.enemyX[i] - this.enemyTargetX[i] : -(this.enemyX[i] - this.enemyTargetX[i]);
                }
                this.enemyX[i] = this.enemyX[i] + moveStep;
                this.enemyDirection[i] = 0;
                if (pushEnemyLeft(i)) {
                    this.enemyMoving[i] = false;
                } else {
                    tryMoveLeft(i);
                }
            } else if (this.enemyTargetY[i] < this.enemyY[i] - 20) {
                if (moveStep >= (this.enemyY[i] - this.enemyTargetY[i] > 0 ? this.enemyY[i] - this.enemyTargetY[i] : -(this.enemyY[i] - this.enemyTargetY[i]))) {
                    moveStep = this.enemyY[i] - this.enemyTargetY[i] > 0 ? this.enemyY[i] - this.enemyTargetY[i] : -(this.enemyY[i] - this.enemyTargetY[i]);
                }
                this.enemyY[i] = this.enemyY[i] - moveStep;
                this.enemyDirection[i] = 2;
                if (slideDown(i)) {
                    this.enemyMoving[i] = false;
                } else {
                    shiftEnemyDownToPassable(i);
                }
            } else if (this.enemyTargetY[i] > this.enemyY[i] + 20) {
                if (moveStep >= (this.enemyY[i] - this.enemyTargetY[i] > 0 ? this.enemyY[i] - this.enemyTargetY[i] : -(this.enemyY[i] - this.enemyTargetY[i]))) {
                    moveStep = this.enemyY[i] - this.enemyTargetY[i] > 0 ? this.enemyY[i] - this.enemyTargetY[i] : -(this.enemyY[i] - this.enemyTargetY[i]);
                }
                this.enemyY[i] = this.enemyY[i] + moveStep;
                this.enemyDirection[i] = 3;
                if (pushEnemyUp(i)) {
                    this.enemyMoving[i] = false;
                } else {
                    tryMoveUp(i);
                }
            } else {
                // Both axes are within 20 of the goal, so movement stops and enemyWait is
                // given a fresh random value from 0 to 10.
                this.enemyMoving[i] = false;
                this.enemyWait[i] = randomBetween(0, 10);
            }
        } else if (this.enemyTargetY[i] < this.enemyY[i] - 20) {
            if (moveStep >= (this.enemyY[i] - this.enemyTargetY[i] > 0 ? this.enemyY[i] - this.enemyTargetY[i] : -(this.enemyY[i] - this.enemyTargetY[i]))) {
                moveStep = this.enemyY[i] - this.enemyTargetY[i] > 0 ? this.enemyY[i] - this.enemyTargetY[i] : -(this.enemyY[i] - this.enemyTargetY[i]);
            }
            this.enemyY[i] = this.enemyY[i] - moveStep;
            this.enemyDirection[i] = 2;
            if (slideDown(i)) {
                this.enemyMoving[i] = false;
            } else {
                shiftEnemyDownToPassable(i);
            }
        } else if (this.enemyTargetY[i] > this.enemyY[i] + 20) {
            if (moveStep >= (this.enemyY[i] - this.enemyTargetY[i] > 0 ? this.enemyY[i] - this.enemyTargetY[i] : -(this.enemyY[i] - this.enemyTargetY[i]))) {
                moveStep = this.enemyY[i] - this.enemyTargetY[i] > 0 ? this.enemyY[i] - this.enemyTargetY[i] : -(this.enemyY[i] - this.enemyTargetY[i]);
            }
            this.enemyY[i] = this.enemyY[i] + moveStep;
            this.enemyDirection[i] = 3;
            if (pushEnemyUp(i)) {
                this.enemyMoving[i] = false;
            } else {
                tryMoveUp(i);
            }
        } else {
            if (this.enemyTargetX[i] < this.enemyX[i] - 20) {
                if (moveStep >= (this.enemyX[i] - this.enemyTargetX[i] > 0 ? this.enemyX[i] - this.enemyTargetX[i] : -(this.enemyX[i] - this.enemyTargetX[i]))) {
                    moveStep = this.enemyX[i] - this.enemyTargetX[i] > 0 ? this.enemyX[i] - this.enemyTargetX[i] : -(this.enemyX[i] - this.enemyTargetX[i]);
                }
                this.enemyX[i] = this.enemyX[i] - moveStep;
                this.enemyDirection[i] = 1;
                if (pushEnemyRight(i)) {
                    this.enemyMoving[i] = false;
                } else {
                    shiftEnemyRightToPassable(i);
                }
            } else if (this.enemyTargetX[i] > this.enemyX[i] + 20) {
                if (moveStep >= (this.enemyX[i] - this.enemyTargetX[i] > 0 ? this.enemyX[i] - this.enemyTargetX[i] : -(this.enemyX[i] - this.enemyTargetX[i]))) {
                    moveStep = this.enemyX[i] - this.enemyTargetX[i] > 0 ? this.enemyX[i] - this.enemyTargetX[i] : -(this.enemyX[i] - this.enemyTargetX[i]);
                }
                this.enemyX[i] = this.enemyX[i] + moveStep;
                this.enemyDirection[i] = 0;
                if (pushEnemyLeft(i)) {
                    this.enemyMoving[i] = false;
                } else {
                    tryMoveLeft(i);
                }
            } else {
                // Same arrival handling as the X-first branch, reached only when both axes are
                // within 20.
                this.enemyMoving[i] = false;
                this.enemyWait[i] = randomBetween(0, 10);
            }
        }
    }

    private void drawCaption(int y, String text, int chars) {
        drawIcon(y, 16, chars);
        drawTextColor(text, 42, chars, Color.rgb(255, 255, 255));
    }

    private void drawCenteredWrappedText(String text, int y, int color, int chars) {
        // Centres a span of the given width on the 240-wide screen; a width of 100 starts at x 70.
        drawColoredText(text, (240 - chars) / 2, y, color, chars);
    }

    private int getRowParam(int i) {
        int j = findSlot(i);
        // Uses the slot that findSlot maps i to, and returns only element 1 of the padding array.
        return getCollisionPadding(i, this.drawX[j], this.drawY[j])[1];
    }

    private String getToggleLabel() {
        // With autoMode false the label is a placeholder. Otherwise it names the action a press
        // would take, so an enabled toggle shows the disable label.
        if (!this.autoMode) {
            return "----";
        }
        return this.toggleEnabled ? "トグル\n無効化" : "トグル\n有効化";
    }

    private void loadSoundEffects() {
        // The slot numbers 0 to 8 are fixed, and the resource order is deliberately not
        // sequential; changing a pairing changes which sound each slot plays.
        loadSound(0, RawIds.soundEffect2);
        loadSound(1, RawIds.soundEffect8);
        loadSound(2, RawIds.soundEffect6);
        loadSound(3, RawIds.soundEffect5);
        loadSound(4, RawIds.soundEffect9);
        loadSound(5, RawIds.soundEffect1);
        loadSound(6, RawIds.soundEffect3);
        loadSound(7, RawIds.soundEffect7);
        loadSound(8, RawIds.soundEffect4);
    }

    // Waits for both keys to be released, then for a press; returns 3 for bit 0x80, else 2 (also on timeout; -1 waits forever).
    private int waitForPress(int timeoutMillis) {
        this.dragging = true;
        // Polls are 15 ms apart, so 3000 ms allows 200 polls.
        int ticks = timeoutMillis / 15;
        stopTimer(1);
        // This release wait has no timeout. Even with a finite timeout the method blocks until
        // bits 2 and 128 are both clear.
        while (true) {
            int keys = pollHeldKeys();
            int result = 2;
            // Each pollHeldKeys call takes a new reading, so the two bits come from separate
            // polls.
            if ((keys & 2) == 0 && (pollHeldKeys() & 128) == 0) {
                do {
                    // Bit 128 is checked before bit 2, so if both are set in the same poll the
                    // result is 3.
                    if ((pollHeldKeys() & 128) != 0) {
                        result = 3;
                        break;
                    }
                    if ((pollHeldKeys() & 2) != 0) {
                        break;
                    }
                    sleepMillis(15);
                } while (timeoutMillis == -1 || --ticks != 0);
                // This cleanup runs on every exit from the press wait, including timeout, and
                // dragging stays true until it is done.
                resetKeys();
                stopTimer(1);
                startTimer(1);
                resetState();
                this.dragging = false;
                return result;
            }
            sleepMillis(15);
        }
    }

    private int scaleByRate(int value) {
        // Treats the value as a percentage of layoutScalePercent(). Multiplying before dividing keeps
        // precision: a delay of 50 and a value of 300 give 150.
        return (layoutScalePercent() * value) / 100;
    }

    private void drawBanner() {
        // Nothing is drawn while startTime is 0.
        if (this.startTime != 0) {
            int savedState = graphics.getState();
            // The renderer state is switched for the banner and restored afterwards, so callers
            // keep their own state.
            graphics.setState(12);
            String s = getOrientationLabel(this.showValueNotice);
            // Adds 18 px of padding on each side, and the box is centred on the 240-wide screen. A
            // text 84 wide gives w 120 at x 60, with the text starting at 78.
            int w = measureMaxLineWidth(s) + 36;
            int x = (240 - w) / 2;
            drawColoredRect(x, 108, w, 24, Color.rgb(51, 51, 51));
            fillRectWithColor(x, 108, w, 24, Color.rgb(255, 255, 0));
            drawTextAt(s, x + 18, 114, Color.rgb(255, 255, 255));
            graphics.setState(savedState);
        }
    }

    private void drawTitleBar(int tile, String text, int y) {
        // The tile is drawn 8 px above the text baseline y, at x 10, and the text starts at x 36.
        drawTile(0, 10, y - 8, tile, 0, 0);
        drawTextColor(text, 36, y, Color.rgb(255, 255, 255));
    }

    private void drawTranslatedText(String text, int x, int y, int width) {
        drawMultilineText(wrapText(text, width), x, y);
    }

    private int adjustSpriteX(int kind, int x, int y, boolean[] adjusted) {
        // Compact layout needs portraitLayout set, neither ad flag set, bit 1024 of optionFlags clear and
        // hasKeypadRoom() true. When it applies, it returns before any of the rules below.
        boolean compact = this.portraitLayout && !this.keyLayout && !this.adFlagBottom && (this.optionFlags & 1024) == 0 && hasKeypadRoom();
        // adjusted[0] is only ever set to true, never cleared, so the caller must reset it before
        // the call.
        if (compact) {
            switch (kind) {
                case 5:
                case 6:
                    // Kinds in this layout are flagged as adjusted even when bit 128 is clear and
                    // x comes back unchanged.
                    adjusted[0] = true;
                    return (this.optionFlags & 128) != 0 ? x - 168 : x;
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    adjusted[0] = true;
                    return (this.optionFlags & 128) != 0 ? x + 72 : x;
                default:
                    // Kind 22 is shifted by 102 here. Kinds 18 to 22 other than 20 share that
                    // shift.
                    switch (kind) {
                        case 18:
                        case 19:
                        case 21:
                        case 22:
                            adjusted[0] = true;
                            return (this.optionFlags & 128) != 0 ? x + 102 : x;
                        default:
                            return x;
                    }
            }
        }
        // Applies only to sprites at or above buttonBaseY while bit 32 of optionFlags is clear and
        // adFlagBottom is not set; buttonBaseY 0 or less turns it off.
        boolean aboveButtons = this.buttonBaseY > 0 && y <= this.buttonBaseY && (this.optionFlags & 32) == 0 && !this.adFlagBottom;
        if (aboveButtons) {
            switch (kind) {
                case 5:
                case 6:
                    x = 4;
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    x = layoutX(kind, x);
                    break;
                case 15:
                    x = 8;
                    break;
                case 16:
                case 20:
                    x = 186;
                    break;
                case 22:
                    x = 132;
                    break;
                default:
                    // Kinds 23 to 32 shift right by 64. Other unlisted kinds keep x but are still
                    // flagged as adjusted below.
                    if (23 <= kind && kind <= 32) {
                        x += 64;
                    }
                    break;
            }
            adjusted[0] = true;
        }
        // When keyLayout and bit 64 are set and isBoss is false, kinds 5 and 6 get fixed positions
        // that override the above-buttons placement.
        if (this.isBoss || !(this.keyLayout && (this.optionFlags & 64) != 0)) {
            return x;
        }
        switch (kind) {
            case 5:
                adjusted[0] = true;
                return 186;
            case 6:
                adjusted[0] = true;
                return 8;
            default:
                return x;
        }
    }

    private int computeOffset(int x) {
        // Subtracts an offset interpolated linearly over x. It is configOffsetX[0] below 40, configOffsetX[1] at
        // 120 and configOffsetX[2] from 200 up, and both ramps span 80. With configOffsetX {10, 30, ...} and x =
        // 80 the offset is (30*40 + 10*40) / 80 = 20, giving 60. configOffsetX needs at least 3 entries.
        return x - (x < 40 ? this.configOffsetX[0] : x < 120 ? ((this.configOffsetX[1] * (x - 40)) + (this.configOffsetX[0] * (120 - x))) / 80 : x >= 200 ? this.configOffsetX[2] : ((this.configOffsetX[1] * (200 - x)) + (this.configOffsetX[2] * (x - 120))) / 80);
    }

    /**
     * Reads one fixed sequential layout, and the read order is the format. Every read must stay,
     * even when its value is overwritten right away, or all later fields shift.
     */
    private void loadSaveData() {
        DataInputStream dataInputStream = null;
        try {
            int messageIndex = 0;
            // On any exception, such as a missing stream or a short file, reading stops. Fields
            // read before the failure keep their new values and the rest keep their old ones.
            dataInputStream = AssetStore.openStream("0", 0);
            // The header is 4 bytes, 3 booleans and 1 byte, so 8 bytes in all.
            this.saveFormatVersion = dataInputStream.readByte();
            this.recordTableVersion = dataInputStream.readByte();
            this.phase = dataInputStream.readByte();
            this.bossFlagVersion = dataInputStream.readByte();
            this.unusedSaveFlag = dataInputStream.readBoolean();
            this.unusedSaveFlag = dataInputStream.readBoolean();
            this.hasMessage = dataInputStream.readBoolean();
            this.keyState = dataInputStream.readByte();
            // Each of the 60 records is 2 ints and 2 bytes, so 10 bytes.
            for (int i = 0; i < 60; i++) {
                this.bestTimes[i] = dataInputStream.readInt();
                this.secondRecords[i] = dataInputStream.readInt();
                this.tryCounts[i] = dataInputStream.readByte();
                this.clearStates[i] = dataInputStream.readByte();
            }
            this.hasSuspendedGame = dataInputStream.readBoolean();
            this.unusedSaveFlag = dataInputStream.readBoolean();
            this.unusedSaveFlag = dataInputStream.readBoolean();
            this.unusedSaveFlag = dataInputStream.readBoolean();
            this.bgmVolume = dataInputStream.readInt();
            this.seVolume = dataInputStream.readInt();
            this.colorStage = dataInputStream.readInt();
            this.seenTutorialMask = dataInputStream.readInt();
            this.stageLevel = dataInputStream.readInt();
            this.pageGroup = dataInputStream.readInt();
            this.level = dataInputStream.readInt();
            this.stageClock = dataInputStream.readInt();
            this.timeLimit = dataInputStream.readInt();
            this.loadedTimeLimit = dataInputStream.readInt();
            this.mapWidth = dataInputStream.readInt();
            this.mapHeight = dataInputStream.readInt();
            this.capitalCol = dataInputStream.readInt();
            this.capitalRow = dataInputStream.readInt();
            this.cleared = dataInputStream.readInt();
            this.unlockedStages = dataInputStream.readInt();
            this.blinkTick = dataInputStream.readInt();
            this.selectedSlot = dataInputStream.readInt();
            this.playerFacing = dataInputStream.readInt();
            this.playerX = dataInputStream.readInt();
            this.playerY = dataInputStream.readInt();
            this.selectedWeapon = dataInputStream.readInt();
            this.cooldownFrames = dataInputStream.readInt();
            this.playerHp = dataInputStream.readInt();
            this.ammoCount = dataInputStream.readInt();
            this.maxHp = dataInputStream.readInt();
            this.maxMp = dataInputStream.readInt();
            this.enemySlotCount = dataInputStream.readInt();
            // Each of the 30 records is 9 bytes, 15 ints and 8 booleans, so 77 bytes.
            for (int i2 = 0; i2 < 30; i2++) {
                this.enemyType[i2] = dataInputStream.readByte();
                this.blockDir[i2] = dataInputStream.readByte();
                this.enemyDirection[i2] = dataInputStream.readByte();
                this.enemyLevel[i2] = dataInputStream.readByte();
                this.enemyWave[i2] = dataInputStream.readByte();
                this.enemyWeapon[i2] = dataInputStream.readByte();
                // These three bytes, and the four ints and four booleans further down, only keep
                // later fields aligned.
                this.unusedSaveInt = dataInputStream.readByte();
                this.unusedSaveInt = dataInputStream.readByte();
                this.unusedSaveInt = dataInputStream.readByte();
                this.enemyX[i2] = dataInputStream.readInt();
                this.enemyY[i2] = dataInputStream.readInt();
                this.enemyHealth[i2] = dataInputStream.readInt();
                this.enemyWait[i2] = dataInputStream.readInt();
                this.enemyTargetX[i2] = dataInputStream.readInt();
                this.enemyTargetY[i2] = dataInputStream.readInt();
                this.blockPrevY[i2] = dataInputStream.readInt();
                this.blockStartX[i2] = dataInputStream.readInt();
                this.blockStartY[i2] = dataInputStream.readInt();
                this.blockSpeedX[i2] = dataInputStream.readInt();
                this.blockSpeedY[i2] = dataInputStream.readInt();
                this.unusedSaveInt = dataInputStream.readInt();
                this.unusedSaveInt = dataInputStream.readInt();
                this.unusedSaveInt = dataInputStream.readInt();
                this.unusedSaveInt = dataInputStream.readInt();
                this.blockActive[i2] = dataInputStream.readBoolean();
                this.blockSolid[i2] = dataInputStream.readBoolean();
                this.enemyMoving[i2] = dataInputStream.readBoolean();
                this.enemyArriving[i2] = dataInputStream.readBoolean();
                this.unusedSaveFlag = dataInputStream.readBoolean();
                this.unusedSaveFlag = dataInputStream.readBoolean();
                this.unusedSaveFlag = dataInputStream.readBoolean();
                this.unusedSaveFlag = dataInputStream.readBoolean();
            }
            // Each of the 210 records is 4 bytes, 4 ints, then a boolean, a byte and two booleans,
            // so 24 bytes.
            for (int i3 = 0; i3 < 210; i3++) {
                this.unitType[i3] = dataInputStream.readByte();
                this.shotDir[i3] = dataInputStream.readByte();
                this.shotShooter[i3] = dataInputStream.readByte();
                this.unusedSaveInt = dataInputStream.readByte();
                this.unitX[i3] = dataInputStream.readInt();
                this.unitY[i3] = dataInputStream.readInt();
                this.shotDrift[i3] = dataInputStream.readInt();
                this.enemyScore[i3] = dataInputStream.readInt();
                this.shotInUse[i3] = dataInputStream.readBoolean();
                this.shotFlags[i3] = dataInputStream.readByte();
                this.shotHit[i3] = dataInputStream.readBoolean();
                this.unusedSaveFlag = dataInputStream.readBoolean();
            }
            this.effectCount = dataInputStream.readInt();
            // Only 20 of the 30 entries are read; entries 20 to 29 of these arrays keep their
            // previous values.
            for (int i4 = 0; i4 < 20; i4++) {
                this.effectType[i4] = dataInputStream.readInt();
                this.effectX[i4] = dataInputStream.readInt();
                this.effectY[i4] = dataInputStream.readInt();
                this.effectTimer[i4] = dataInputStream.readInt();
            }
            this.blastCount = dataInputStream.readInt();
            for (int i5 = 0; i5 < 20; i5++) {
                this.blastX[i5] = dataInputStream.readInt();
                this.blastY[i5] = dataInputStream.readInt();
                this.blastPower[i5] = dataInputStream.readInt();
                this.blastType[i5] = dataInputStream.readInt();
                this.blastTimer[i5] = dataInputStream.readInt();
            }
            this.eventCount = dataInputStream.readInt();
            this.itemDropCounter = dataInputStream.readInt();
            // eventX, eventY, eventKind and eventTimers each need at least 4 entries.
            for (int i6 = 0; i6 < 4; i6++) {
                this.eventX[i6] = dataInputStream.readInt();
                this.eventY[i6] = dataInputStream.readInt();
                this.eventKind[i6] = dataInputStream.readInt();
                this.eventTimers[i6] = dataInputStream.readInt();
            }
            this.currentLevel = dataInputStream.readInt();
            this.ammoBonus = dataInputStream.readInt();
            this.invincibleTime = dataInputStream.readInt();
            this.earnedExp = dataInputStream.readInt();
            this.unspentExp = dataInputStream.readInt();
            this.maxPower = dataInputStream.readInt();
            for (int i7 = 0; i7 < 7; i7++) {
                this.statValues[i7] = dataInputStream.readInt();
                this.currentValues[i7] = dataInputStream.readInt();
            }
            for (int i9 = 0; i9 < 7; i9++) {
                this.unlocked[i9] = dataInputStream.readBoolean();
            }
            for (int i10 = 0; i10 < 8; i10++) {
                this.achieved[i10] = dataInputStream.readBoolean();
                this.enemyTypeInStage[i10] = dataInputStream.readBoolean();
            }
            this.autoMode = dataInputStream.readBoolean();
            this.toggleEnabled = dataInputStream.readBoolean();
            this.directWeaponKeys = dataInputStream.readBoolean();
            this.countDown = dataInputStream.readBoolean();
            this.unusedSaveFlag = dataInputStream.readBoolean();
            this.unusedSaveFlag = dataInputStream.readBoolean();
            this.unusedSaveFlag = dataInputStream.readBoolean();
            this.unusedSaveFlag = dataInputStream.readBoolean();
            this.animStep = dataInputStream.readInt();
            this.flags = dataInputStream.readInt();
            this.index = dataInputStream.readInt();
            this.autoMoveDirection = dataInputStream.readInt();
            this.ammoCharge = dataInputStream.readInt();
            this.unusedSaveInt = dataInputStream.readInt();
            // The 25 by 25 grid is read row by row into tileMap[row][column], the [y][x] order
            // that moveEnemy indexes.
            for (int i11 = 0; i11 < 25; i11++) {
                for (int i12 = 0; i12 < 25; i12++) {
                    this.tileMap[i11][i12] = dataInputStream.readInt();
                }
            }
            this.bgmIndex2 = dataInputStream.readInt();
            this.extraLives = dataInputStream.readInt();
            this.latestVersion = dataInputStream.readInt();
            // The 20 strings use DataInputStream's length-prefixed modified UTF-8, and messages
            // needs at least 20 slots.
            for (; messageIndex < 20; messageIndex++) {
                this.messages[messageIndex] = dataInputStream.readUTF();
            }
            dataInputStream.close();
        } catch (Exception ex) {
            try {
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            } catch (Exception unused) {
            }
        }
    }

    private void setNames(String name1, String name2) {
        this.softKey1Name = name1;
        this.softKey2Name = name2;
        // The fields are assigned before updateText and saveSettings run, so both see the new
        // names.
        updateText(1, this.softKey1Name);
        updateText(2, this.softKey2Name);
        flushSlotUpdates();
    }

    private int toCellIndex(int pixel) {
        int idx = pixel / 2000;
        // Java division truncates toward zero, so a negative pixel needs one subtracted to land in
        // the cell to its left; -500 gives 0 - 1 = -1.
        if (pixel < 0 && pixel % 2000 != 0) {
            return idx - 1;
        }
        return idx;
    }

    private void drawOutlinedText2(String text, int x, int y, int color, int outlineColor) {
        // The four 1-px offset copies form the outline. The main colour is drawn last so it sits
        // on top.
        drawTextAt(text, x, y + 1, outlineColor);
        drawTextAt(text, x + 1, y, outlineColor);
        drawTextAt(text, x, y - 1, outlineColor);
        drawTextAt(text, x - 1, y, outlineColor);
        drawTextAt(text, x, y, color);
    }

    private void drawScreen() {
    	graphics.beginDraw();
    	// Only layoutCursor, in the landscape branch, turns cursor layout back on for this frame.
    	isLayoutActive = false;
    	boss2 = true;
    	if (tenKeyLayout) {
			addSprite(5, 8, 248, -1, -1, false, "");
			addSprite(6, 168, 248, -1, -1, false, "");
		    if (!Tank.keyButtonsHidden && getRotationLabel(orientation) != null) {
				addSprite(22, 8, 292, 46, 29, false, getRotationLabel(orientation));
				addSprite(20, 186, 292, 46, 29, false, " キー\n操作へ");
			}
			addSprite(7, 74, 251, -1, -1, false, "");
			addSprite(8, 120, 251, -1, -1, false, "");
			addSprite(9, 74, 292, -1, -1, false, "");
			addSprite(10, 120, 292, -1, -1, false, "");
    		graphics.drawRegion(padBaseImage, 0, 240, 0, 0, 240, 128);
    	} else if (keyLayout) {
			addSprite(7, 4, 6, -1, -1, false, "");
			addSprite(8, 54, 6, -1, -1, false, "");
			addSprite(9, 4, 44, -1, -1, false, "");
			addSprite(10, 54, 44, -1, -1, false, "");
			addSprite(11, 104, 6, -1, -1, false, "");
			addSprite(12, 104, 44, -1, -1, false, "");
        	addSprite(16, 8, 46, 46, 29, false, getFlipButtonLabel());
        	addSprite(22, 62, 46, 46, 29, false, getRotationLabel(orientation));
	    	if (flippedLayout) {
	        	addSprite(5, 190, 6, -1, -1, false, "");
				addSprite(6, 190, 44, -1, -1, false, "");
	    	} else {
	        	addSprite(17, 64, buttonBaseY + 248, 46, 29, false, getFlipButtonLabel());
	        	addSprite(15, 186, 42, -1, -1, true, " Moco\nゲーム");
	        	addSprite(5, 8, buttonBaseY + 246, -1, -1, false, "");
				addSprite(6, 186, buttonBaseY + 246, -1, -1, false, "");
	    	}
			if (buttonBaseY > 0) {
				graphics.drawRegion(padBaseImage, 0, -marginY, 0, 0, 240, buttonBaseY);
    		}
    		if (bottomBarHeight > 0) {
				graphics.drawRegion(padBaseImage, 0, 240, 0, 0, 240, bottomBarHeight);
    		}
    	} else if (adFlagBottom) {
	        addSprite(5, 2, buttonBaseY - 44, -1, -1, false, "");
	        addSprite(8, 50, buttonBaseY - 44, -1, -1, false, "");
	        addSprite(9, 98, buttonBaseY - 44, -1, -1, false, "");
	        addSprite(10, 146, buttonBaseY - 44, -1, -1, false, "");
	        addSprite(6, 194, buttonBaseY - 44, -1, -1, false, "");
			if (buttonBaseY > 0) {
				graphics.drawRegion(padBaseImage, 0, -marginY, 0, 0, 240, buttonBaseY);
    		}
    		if (bottomBarHeight > 0) {
				graphics.drawRegion(padBaseImage, 0, 240, 0, 0, 240, bottomBarHeight);
    		}
	    } else if (portraitLayout == false) {
	        layoutCursor(4, 140);
	        addSprite(22, 27, 82, 46, 29, false, getRotationLabel(orientation));
	        addSprite(7, 4, 4, -1, -1, false, "");
	        addSprite(8, 52, 4, -1, -1, false, "");
	        addSprite(9, 4, 42, -1, -1, false, "");
	        addSprite(10, 52, 42, -1, -1, false, "");
	        addSprite(11, 4, 80, -1, -1, false, "");
	        addSprite(12, 52, 80, -1, -1, false, "");
	        if (canRetreat) {
	       		addSprite(5, 348, 104, -1, -1, false, "");
	       		addSprite(6, 398, 104, -1, -1, false, "");
	       		addSprite(4, 372, 164, -1, -1, true, "");
		        addSprite(15, 370, 18, -1, -1, true, " Moco\nゲーム");
	        } else {
	       		addSprite(5, 348, 54, -1, -1, false, "");
	       		addSprite(6, 348, 104, -1, -1, false, "");
	       		addSprite(4, 348, 164, -1, -1, true, "");
	        }
	        addSprite(13, 9, 164, -1, -1, false, "");
	        addSprite(14, canRetreat ? 398 : 348, 164, -1, -1, false, "");
			graphics.drawRegion(yPadBase1Image, -marginX, 0, 0, 0, leftPanelWidth, 240);
			graphics.drawRegion(yPadBase2Image, 240, 0, 0, 0, rightPanelWidth, 240);
	    } else {
	        addSprite(0, 56, buttonBaseY + 248, -1, -1, true, "");
	        addSprite(1, 56, buttonBaseY + 328, -1, -1, true, "");
	        addSprite(2, 4, buttonBaseY + 288, -1, -1, true, "");
	        addSprite(3, 108, buttonBaseY + 288, -1, -1, true, "");
	        addSprite(4, 56, buttonBaseY + 288, -1, -1, true, "");
	        addSprite(22, 5, buttonBaseY + 328, 46, 29, false, getRotationLabel(orientation));
	        addSprite(18, 109, buttonBaseY + 328, 46, 29, false, getFlipButtonLabel());
			if (hasKeypadRoom()) {
			    addSprite(21, 109, buttonBaseY + 248, 46, 29, false, "ボタン\n 配置");
			}
			if (centerTimer) {
			    addSprite(20, 109, buttonBaseY + 248, 46, 29, false, "10キー\n操作へ");
			}
	    	if (canRetreat && (optionFlags & 4) == 0) {
		        addSprite(7, 4, 6, -1, -1, false, "");
		        addSprite(8, 54, 6, -1, -1, false, "");
		        addSprite(9, 4, 44, -1, -1, false, "");
		        addSprite(10, 54, 44, -1, -1, false, "");
		        addSprite(11, 104, 6, -1, -1, false, "");
		        addSprite(12, 104, 44, -1, -1, false, "");
		    	addSprite(16, 8, 8, 46, 29, false, getFlipButtonLabel());
			    addSprite(15, 186, 42, -1, -1, true, " Moco\nゲーム");
 	   		} else {
		        addSprite(7, 4, buttonBaseY + 248, -1, -1, false, "");
		        addSprite(8, 108, buttonBaseY + 248, -1, -1, false, "");
		        addSprite(9, 4, buttonBaseY + 328, -1, -1, false, "");
		        addSprite(10, 108, buttonBaseY + 328, -1, -1, false, "");
	        	if (canRetreat) {
			        addSprite(15, 186, 42, -1, -1, true, " Moco\nゲーム");
        		}
	    	}
        	addSprite(13, 26, buttonBaseY + 284, -1, -1, false, "");
     		addSprite(14, 108, buttonBaseY + 284, -1, -1, false, "");
			addSprite(5, 172, buttonBaseY + 258, -1, -1, false, "");
			addSprite(6, 172, buttonBaseY + 316, -1, -1, false, "");
    	    if ((optionFlags & 0x400) == 0) {
    	    	drawMenuButtons();
    	    }
			if (buttonBaseY > 0) {
				graphics.drawRegion(padBaseImage, 0, -marginY, 0, 0, 240, buttonBaseY);
    		}
    		if (bottomBarHeight > 0) {
				graphics.drawRegion(padBaseImage, 0, 240, 0, 0, 240, bottomBarHeight);
    		}
		}
		drawButtons();
		// These flags are set before the release calls below, because drawSlot reads them to
		// decide which hidden slots it repaints.
		centerButtonEnabled = true;
		numberButtonsEnabled = false;
		sideButtonsEnabled = false;
		sideButtonsAltEnabled = false;
		gridButtonsEnabled = false;

    	jumpFrames = -1;
    	touchHoldingFlag = false;
    	touchDragging = false;

     	setButtonSelected(0, false);
     	setButtonSelected(1, false);
     	setButtonSelected(2, false);
     	setButtonSelected(3, false);
     	setButtonSelected(4, false);
     	// findSlot is checked first because a -1 result would index slotVisible out of bounds.
     	if (findSlot(15) != -1 && slotVisible[findSlot(15)]) {
     		setButtonSelected(15, false);
        }
     	findTouchedButton(-1, -1, 0);

    	graphics.redraw(3);
		graphics.endDraw();
    }
    
    private void drawColoredText(String text, int x, int y, int color, int wrapWidth) {
    	renderer.setColor(color);
    	drawTranslatedText(text, x, y, wrapWidth);
    }

    private int layoutX(int index, int base) {
    	int x;
    	switch(getSubKeyArrangement(index)) {
    	case -1:
    	{
    		switch(index) {
    		case 7: case 8: case 9: case 10:
    			x = base + 136;
    			break;
    		default:
    			x = base - 14;
    			break;
    		}
    		break;
		}
		case -2:
			x = base + 86;
			break;
		case -3:
			// getSubKeyArrangement returns -1, -2 and -3 as layout codes, and any other value as a plain
			// offset. Worked example with base 20: ids 7-10 give 156, other ids give 6, -2 gives
			// 106 and -3 gives 170.
			x = 190 - base;
			break;
		default:
			x = base + getSubKeyArrangement(index);
			break;
		}
		return(x);
	}

    // Subtracts an offset blended between the three configOffsetY values across 40..200.
    private int easedOffset(int y) {
		int shrink;
		if (y < 40) {
			shrink = configOffsetY[0];
		} else if (y < 120) {
		    shrink = (configOffsetY[1] * (y - 40) + configOffsetY[0] * (120 - y)) / 80;
		} else if (y < 200) {
		    shrink = (configOffsetY[1] * (200 - y) + configOffsetY[2] * (y - 120)) / 80;
		} else {
			shrink = configOffsetY[2];
		}
		return(y - shrink);
    }
	
    private void reset() {}

    private void addEffect(int x, int y, int kind) {
    	// There is a fixed capacity of 30. Effects beyond it are dropped without notice.
    	if (effectCount >= 30) {
    		return;
    	}
    	// The parallel arrays hold kind, x, y and the delay from getEffectLifetime, all at the same
    	// index.
    	this.effectType[effectCount] = kind;
    	this.effectX[effectCount] = x;
    	this.effectY[effectCount] = y;
    	this.effectTimer[effectCount] = getEffectLifetime(kind);
    	effectCount++;
    }

    private void drawCenteredTextAt(String text, int y, int c0, int c1) {
    	// Centred on the 240-pixel width: text 100 wide starts at x 70.
    	drawOutlinedText2(text, (240 - measureMaxLineWidth(text)) / 2, y, c0, c1);
    }
    
    private void drawButton(int id, String text, int x, int y, int width, int height, boolean pressed) {
    	if (text == null) {
    		return;
    	}
    	if (isWideScreen()) {
    		graphics.setFontSize(10);
    	}
    	measureMaxLineWidth(text);
		graphics.getFontSize();
		GameImage sprite = getSprite(id);
		int top;
		if (isLayoutActive) {
			// The four cursor buttons follow the cursor pad position.
			switch (id) {
				case 0:
					x = centerX + scaleByRate(14);
					top = bulletCount2 + scaleByRate(4);
					x -= marginX;
					top -= marginY;
					break;
				case 1:
					x = centerX + scaleByRate(14);
					top = bulletCount2 + scaleByRate(51);
					x -= marginX;
					top -= marginY;
					break;
				case 2:
					x = centerX + scaleByRate(4);
					top = bulletCount2 + scaleByRate(13);
					x -= marginX;
					top -= marginY;
					break;
				case 3:
					x = centerX + scaleByRate(51);
					top = bulletCount2 + scaleByRate(13);
					x -= marginX;
					top -= marginY;
					break;
				default:
					top = y;
					break;
			}
		} else {
			top = y;
		}
		if (sprite != null) {
			// The sprite sheet stacks two states: the top half is released and the bottom half is
			// pressed.
			graphics.drawRegion(sprite, x, top, 0, pressed ? sprite.getHeight() / 2 : 0, sprite.getWidth(), sprite.getHeight() / 2, layoutScalePercent());
		} else {
			drawColoredRect(x, top, width, height, pressed ? Color.rgb(51, 51, 51) : Color.rgb(0, 0, 0));
		}
    	// Outlined labels sit one pixel above centre when released and one below when pressed, so
    	// the text appears to sink by 2 pixels.
    	int newy = top - 1;
		if (pressed) {
			newy = top + 1;
		}
		// Ids 16-22 are caption buttons. They get a font 2 points smaller and gray text without an
		// outline, and they stay centred on y even when pressed.
		if (16 <= id && id <= 22) {
			graphics.setFontSize(graphics.getFontSize() - 2);
			measureMaxLineWidth(text);
			graphics.getFontSize();
		}
		graphics.setFontSize(graphics.getFontSize() * getScale(id) / 100);
		int textWidth = measureMaxLineWidth(text);
		int lineHeight = graphics.getFontSize();
		int paddedWidth = textWidth + 2;
		if (paddedWidth > width) {
			// Worked example: a font of 12 with width 40 and padded text of 60 shrinks to 12*40/60
			// = 8, so the label fits inside the button.
			graphics.setFontSize(graphics.getFontSize() * width / paddedWidth);
			textWidth = measureMaxLineWidth(text);
			lineHeight = graphics.getFontSize();
		}
		// Only the first newline splits the text. Any later newline stays inside line2.
		if (text.indexOf("\n") >= 0) {
		    int i = text.indexOf("\n");
		    int totalHeight = lineHeight + (graphics.getFontSize() + 1);
		    String line1 = text.substring(0, i);
		    String line2 = text.substring(i + 1);
		    if (16 <= id && id <= 22) {
		        int t = x + (width - textWidth) / 2;
		        int s = y + (height - totalHeight) / 2;
		        drawTextAt(line1, t, s, Color.rgb(170, 170, 170));
		        drawTextAt(line2, t, s + graphics.getFontSize(), Color.rgb(170, 170, 170));
		    } else {
		        int t = x + (width - textWidth) / 2;
		        int s = newy + (height - totalHeight) / 2;
		        drawOutlinedText2(line1, t, s - 1, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		        drawOutlinedText2(line2, t, s + graphics.getFontSize(), Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		    }
		} else if (16 <= id && id <= 22) {
		    drawTextAt(text, x + (width - textWidth) / 2, y + (height - lineHeight) / 2 - 1, Color.rgb(170, 170, 170));
		} else {
		    drawOutlinedText2(text, x + (width - textWidth) / 2, newy + (height - lineHeight) / 2 - 2, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		}
    	// The font is always left at 12 afterwards, including the 10 set for wide screens. A null
    	// text returns early and leaves the font untouched.
    	graphics.setFontSize(12);
    }
    
    private void drawRightAlignedText(String text, int x, int y, int c) {
    	// Here x is the right edge of the text.
    	drawTextColor(text, x - renderer.stringWidth(text), y, c);
    }
    
    private int findHitArea(int x, int y) {
    	int i;
    	for (i = 0; i < entryCount; i++) {
    		// Each block accepts touches up to 12 pixels outside its edges. Where the padded areas
    		// overlap, the earliest block wins.
    		if (entryX[i] - 12 <= x && x <= entryX[i] + entryWidth[i] + 12
    				&& entryY[i] - 12 <= y && y <= entryY[i] + entryHeight[i] + 12) {
    			return(entryIds[i]);
    		}
    	}
    	return(-1);
    }
    
    private String fetchText(String url) {
    	// The flag is appended only when a query string already exists. A URL without "?" is
    	// fetched as is.
    	byte src[] = fetchUrl(url.indexOf("?") >= 0 ? url + "&android=on" : url);
		try {
			// The body is decoded as Shift_JIS and carriage returns are stripped. Any failure,
			// including a null result from fetchUrl, yields "".
			return(replaceAll(new String(src, 0, src.length, "SJIS"), "\r", ""));
		} catch(Exception e) {
			return("");
		}
    }

    private void buildMenuOrder() {
    	menuItemCount = 0;
    	// Action 0 appears only when not portraitLayout, and 1 and 2 need opposite canRetreat values. So
    	// the list always ends with 3-6 and holds at most 5 entries.
    	if (portraitLayout == false)
    		settingsRowActions[menuItemCount++] = 0;
    	
    	if (portraitLayout) {
    		if (canRetreat == false && keyLayout == false && adFlagBottom == false
    			&& (optionFlags & 0x400) != 0) {
    			settingsRowActions[menuItemCount++] = 1;
    		}
    		if (canRetreat && (optionFlags & 0x400) != 0) {
    			settingsRowActions[menuItemCount++] = 2;
    		}
		}
    	settingsRowActions[menuItemCount++] = 3;
    	settingsRowActions[menuItemCount++] = 4;
    	settingsRowActions[menuItemCount++] = 5;
    	settingsRowActions[menuItemCount++] = 6;
    }
    
    private void damageAllEnemies() {
    	int i,newx,newy,damage,rate = 4;
   		
		// The rate times the active slot count stays near 24 (22, 24, 24, 24, 25), so total damage
		// per tick is roughly even however many slots fire. Six or more slots keep the initial
		// rate of 4.
		switch(countLivingEnemies()) {
   		case 0:
   			return;
   		case 1:
   			rate = 22;
   			break;
   		case 2:
   			rate = 12;
   			break;
   		case 3:
   			rate = 8;
   			break;
   		case 4:
   			rate = 6;
   			break;
   		case 5:
   			rate = 5;
   			break;
   		}
   		for (i = 0;i < enemySlotCount;i++) {
   			if (enemyHealth[i] <= 0) {
   				continue;
   			}
   			newx = enemyX[i] + 1000;
   			newy = enemyY[i] + 1000;
   			damage = computeDamage(i, 0, 0, true);
   			// With statValues[6] at 10 the factor is 900/900, so the damage is base*rate + 50. The
   			// +50 gives at least 50 per tick whenever the base is not negative.
   			damage = damage * rate * (statValues[6] + 890) / 900 + 50;
   			enemyHealth[i] -= damage;
   			if (enemyHealth[i] <= 0) {
   				// The slot is cleared before the kill effect (kind 2) is queued. Survivors get the
   				// hit effect (kind 1).
   				clearEnemySlot(i);
   				addEffect(newx, newy, 2);
   			} else {
   				addEffect(newx, newy, 1);
   			}
   		}
   		tickThrottled();
    }
    
    private void drawGradientBar(int x, int y, int width, int height) {
    	int c;
    	int i;
    	drawColoredRect(x, y, width, height, Color.rgb(0, 0, 0));
    	// The last row and the rightmost column are never overdrawn, so the black fill shows
    	// through as a one-pixel edge.
    	for (i = 0;i < height - 1;i++) {
    		// Brightness runs from 3200/50 = 64 on the first row down to 3200/85 = 37 on row
    		// height-2. Heights of 2 or less make the divisor zero or negative, so callers pass
    		// taller bars.
    		c = 3200 / (50 + 35 * i / (height - 2));
    		drawColoredRect(x, y + i, width - 1, 1, Color.rgb(c, c, c));
    	}
	}
    
    private void setButtonSelected(int index, boolean pressed) {
    	// Ids 33-36 press two pads at once. Using the pad layout from layoutCursor (0 up, 1 down,
    	// 2 left, 3 right), 33 is up+left, 34 up+right, 35 down+left and 36 down+right.
    	switch(index) {
    	case 33:
    		drawSlot(0, pressed);
    		drawSlot(2, pressed);
    		break;
    	case 34:
    		drawSlot(0, pressed);
    		drawSlot(3, pressed);
    		break;
    	case 35:
    		drawSlot(1, pressed);
    		drawSlot(2, pressed);
    		break;
    	case 36:
    		drawSlot(1, pressed);
    		drawSlot(3, pressed);
    		break;
		default:
			drawSlot(index, pressed);
			break;
		}
    }
    
    private void drawIcon(int kind, int x, int y, int selected) {
    	// States 0 and 1 use the first frame, any other state the second.
    	int frame = 1;
    	if (selected == 1 || selected == 0) {
    		frame = 0;
    	}
    	switch(kind) {
    	case 1:
    		renderer.drawRegion(bulletImage, x - 10, y - 10, 20, 0, 20, 20);
    		break;
    	case 2:
    		renderer.drawRegion(bulletImage, x - 10, y - 10, frame * 20, 20, 20, 20);
    		break;
    	case 3:
    		renderer.drawRegion(bulletImage, x - 10, y - 10, 40, 0, 20, 20);
    		break;
    	case 4:
    		renderer.drawRegion(bulletImage, x - 10, y - 10, 60, 0, 20, 20);
    		break;
    	case 5:
    		renderer.drawRegion(bulletImage, x - 10, y - 10, frame * 20, 40, 20, 20);
    		break;
    	case 6:
    		// Kind 6 uses the raw selected value as its column, not the two-frame choice.
    		renderer.drawRegion(bulletImage, x - 10, y - 10, selected * 20, 60, 20, 20);
    		break;
    	default:
    		renderer.drawRegion(bulletImage, x - 10, y - 10, 0, 0, 20, 20);
    		break;
		}
    }
    
    private int indexOfHitId(int targetID) {
    	int i;
    	for (i = 0;i < entryCount;i++) {
    		if (entryIds[i] == targetID) {
    			return(i);
    		}
    	}
    	return(-1);
    }
    
    private boolean holdScreen() {
    	// The renderer is started on the first call only. Later calls return false.
    	if (screenHeld == false) {
    		screenHeld = true;
    		renderer.start();
    		return(true);
    	}
    	return(false);
    }

    private void layoutCursor(int x, int y) {
    	int[] c;
    	c = getCollisionPadding(-1, x, y);
    	isLayoutActive = true;
    	centerX = x + c[0];
    	bulletCount2 = y + 4 + c[1];
    	// The pad's hit extent is 88 by 88, scaled by scaleByRate.
    	cursorMinX = scaleByRate(88);
    	cursorMinY = scaleByRate(88);
    	if (portraitLayout && mirrored) {
    		// The pad is mirrored across the 240-wide screen using its 94-pixel width: a centreX
    		// of 10 becomes 136. Only centreX moves, not the sprite entries added below.
    		centerX = 240 - (centerX + 94);
    	}
    	addSprite(0, x + 34, y + 4, 20, 38, true, "");
		addSprite(1, x + 34, y + 54, 20, 38, true, "");
		addSprite(2, x, y + 38, 38, 26, true, "");
		addSprite(3, x + 50, y + 38, 38, 26, true, "");
    }

    private void computeStats() {
    	int aim, speed, courage, power;
    	int ab[] = statValues;
    	maxHp = ab[1] / 5 + 400;
    	maxMp = ab[2] / 5 + 400;
    	// Worked example: ab[0] = 800 gives 150 + 100 = 250. A character bonus of 20 then makes
    	// playerStep 250*120/100 = 300.
    	power    = 150 + ab[0] / 8;
    	// A stat of 100 gives 50 + 52 = 102. courage gives 240 plus 2.5 per point, so 40 points
    	// give 340.
    	aim = 50 + (ab[3] * 52 / 100);
    	speed = 50 + (ab[4] * 52 / 100);
    	courage  = 240 + (ab[5] * 5 / 2);
    	// The bonuses are percentages taken from the row for the current selectedSlot.
    	int cb[] = bonusValues[selectedSlot];
    	playerStep = power * (100 + cb[0]) / 100;
    	normalGunPercent    = aim * (100 + cb[1]) / 100;
    	specialGunPercent    = speed * (100 + cb[2]) / 100;
    	defense   = courage * (100 + cb[3]) / 100;
    }
    
    private void fillRectWithColor(int x, int y, int width, int height, int color) {
    	graphics.setColor(color);
    	graphics.fillRect(x, y, width, height);
    }
    
    private void drawSlot(int index, boolean pressed) {
    	int i = findSlot(index);
    	if (i < 0) {
    		return;
    	} else if (slotVisible[i]) {
    		drawButton(index, new String(slotLabels[i]), drawX[i] - marginX, drawY[i] - marginY, spriteCellWidths[i], spriteCellHalfHeights[i], pressed);
    		slotPressed[i] = pressed;
    		return;
    	}
    	if (isBusy) {
    		return;
    	}
    	// Hidden slots are repainted only while their button group is enabled. drawScreen enables
    	// just the centre button before releasing 0-4.
    	if (index == 4 && centerButtonEnabled == false) {
    		return;
    	} else if (23 <= index && index <= 32 && numberButtonsEnabled == false) {
    		return;
    	} else if (13 <= index && index <= 14 && sideButtonsAltEnabled == false && sideButtonsEnabled == false) {
    		return;
    	} else if (index == 14 && sideButtonsEnabled == false && sideButtonsAltEnabled == false) {
    		return;
    	} else if (7 <= index && index <= 12 && gridButtonsEnabled == false) {
    		return;
    	}
    	// The portrait layout without the key layouts, and only for non-caption buttons, clears the exact
    	// rect. Every other case clears one extra pixel on each side.
    	if (portraitLayout && keyLayout == false && adFlagBottom == false
    		&& (optionFlags & 0x400) == 0 && !(16 <= index && index <= 22)) {
    		drawLayer(drawX[i], drawY[i], spriteCellWidths[i], spriteCellHalfHeights[i]);
    	} else {
    		drawLayer(drawX[i] - 1, drawY[i] - 1, spriteCellWidths[i] + 2, spriteCellHalfHeights[i] + 2);
    	}
    	slotPressed[i] = false;
    }

	private byte stateCode;
	private boolean autoSaveEnabled;
	private boolean landscapeMode;
	private boolean sliderMode;
	private boolean dirty;
	private int selectedIndex;
	private int scrollOffset;
	private int touchedIndex;
	private int scrollOffset2;
	private int restartLevel;
	private boolean stageClearFlag;
	private boolean gamePaused;
	private int selectedIndex2;
	private boolean restartRequested;
	private GameImage tileSprite;
	private boolean touchDown;
	private boolean menuVisible;
	private int heldIndex;
	private int keyRepeatInt;
	private int lifeCount;
	private int adCount;
	private boolean quitRequested;
	private long idleSince;
	private int[] itemX = new int[20], itemY = new int[20];
	private int[] enemyKind = new int[30];
	private boolean[] enemyHit;
	private boolean[] keyStates;
	int[] gamepadActions;
	private int[] comboTimes;
	private int[] optionX, optionY, optionValue;
    private int defaultX;
    private boolean touchXFilterDisabled;
    private long lastXTouchTimeLeft;
    private long lastXTouchTimeRight;
    private int comboCount;
    private GameImage actionButton;
    private GameImage backgroundImage3;
    private int colorIndex;
    private int defaultY;
    private GameImage concreteTile;
    private GameImage[] buttonsAImages;
    private int[] buttonPresses;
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

    private byte titleMode;
    private int pauseTimer;
    private int waveIndex;
    private boolean expBonusMode;
    private int scoreShown;
    private int stageTime;
    private boolean flagX;
    private long lastYTouchTime;
    private boolean retryShown;
    private boolean bonusShown;
    private GameImage bgSprite;
    private String subText;
    private int gameWidth;
    private long waitSince;
    private boolean waiting;
    private GameImage btnSprite;
    private int gameHeight;
    private int alphaLevelInt;
    private GameImage rSprite;
    private boolean tapPromptVisible;
    private int[] bulletData = new int[20];
    private int[] bulletX = new int[30];
    private int[] bulletY = new int[30];
    private byte[] bulletKind = new byte[30];
    private byte[] bulletDir = new byte[30];
    private byte[] bulletFrame = new byte[30];
    private byte[] bulletTimer = new byte[30];
    private byte[] bulletOwner = new byte[30];
    private boolean[] bIn;
    private int[] noteDates;
    private GameImage[] sprites;
    private int[] digitHeight;
    private boolean[] boolFlags;
	private int recordStage;
	private int recordGroup;
	private int recordIndex;
	private boolean resetPending;
	private int panelX;
	private int panelY;
	private int cooldown;
	private int panelWidth;
	private int panelHeight;
	private int selectGroup;
	private int selectStage;
	private boolean blinkPhase;
	private int selectedStage;
	private int homeX;
	private int homeY;
	private GameImage backgroundImage;
	private int optionRow;
	/**
	 * Used by showHelp as the help page number; the header shows it against a fixed total of 15.
	 */
	private int helpPage;
	private int secretTimer;
	private int itemCooldown;
	private int recordStatus;
	private int netRecord;
	private String netRecordText;
	private GameImage tileImage;
	private String myRecordText;
	private String netAverageText;
	/**
	 * The enemy arrays are parallel: one slot index describes one enemy across all of them, 210
	 * slots in all.
	 */
	private int[] shotAge = new int[210];
	/**
	 * The effect arrays are parallel in the same way, with 30 slots.
	 */
	private boolean[] effectActive = new boolean[30];
	private int spriteCount;
	private boolean[] clearFlags;
	private int selectedStageInWorld;
	private int selectedWorld;
	private int pauseCursor;
	private boolean musicOn;
	private boolean saveLocked;
	private boolean effectsOn;
	private boolean gridVisible;
	private boolean restored;
	private boolean vibrationOn;
	private boolean classicSprites;
	private boolean keyHeldFlag;
	private int fadeStep;
	private boolean firstRun;
	private int tickCount;
	private int waitCounter;
	private int lineCount;
	private int noticeCount;
	private boolean suspended;
	private long resumeTime;
	private int scoreTotal;
	private boolean netBusy;
	private int menuLevel;
	private boolean hintShown;
	private int lastPhase;
	private int[] enemyTypeInt = new int[30];
	private int[] enemyDir = new int[30];
	private int[] enemyDx = new int[30];
	private int[] enemyDy = new int[30];
	private int[] enemyHp = new int[30];
	private boolean[] enemyActive = new boolean[30];
	private int soundCount;
	private int[] keyCodes;
	private boolean networkReady;
	private String serverMessage;
	private int serverStatus;
	private boolean[] clearedFlags;
	private boolean[] bonusFlags;
	private int[] touchIds;
	private int errorCode;
	private int menuOption;
	private boolean showLabel;
	private int phaseIndex;
	private boolean needSave;
	private NoEmojiEditText nameEdit;
	private boolean netAllowed;
	private int xPos;
	private int yPos;
	private int choiceIndex;
	private boolean netAvailable;
	private int sessionId;
	private long deadlineMs;
	private boolean adjusting;
	private float trackballDx;
	private GameImage[] buttonSprites;
	private GameImage[] bitmaps;
	private long[] expireTimes;
	private String[] subLabels;

    private byte soundMode;
    private int rightWidth;
    private int adLeft;
    private int adBottom;
    private int effectTimerValue;
    private int keyStateInt;
    private boolean messageShown;
    private boolean dialogShown;
    private boolean adLoading;
    private int selectedTank;
    private boolean resumeFlag;
    private boolean resumeRequested;
    private int flashTimer;
    private boolean menuShown;
    private int pressedKey;
    private int battleTick;
    private int defeatTicks;
    private int speedPercent;
    private int reviveTimer;
    private int repeatCounter;
    private int controlMode;
    private long blinkStartTime;
    private boolean blinkOn;
    private GameImage enemyImage;
    private boolean activeTimerRunning;
    private String urlText;
    private boolean keyLocked;
    private int[] pointX20 = new int[20];
    private int[] pointY20 = new int[20];
    private int[] pointType = new int[20];
    private boolean[] enemyRevivePending = new boolean[30];
    private int[][] stageDataGrid;
    private int[] weaponLevels;
    private int[] weaponAmmo;
    private int[] itemPrices;
    private boolean saveNeeded;
    private int[] slotX;
    private int[] slotY;
    private int[] slotWidth;
    private int[] slotHeight;
    private int[] slotColors;
    private int[] touchPointsX;
    private int[] touchPointsY;
    private byte sceneId;
    private boolean touching;
    private boolean alarmFired;
    private boolean forcedUpdate;
    private int shotStock;
    private long alarmTime;
    private boolean vibrateEnabled;
    private GameImage backImage;
    private int subState;
    private int stageNo;
    private boolean redraw;
    private GameImage workImage;
    private int[] bulletLife = new int[20];
    /**
     * Enemy arrays hold 30 slots, and only the first enemySlotCount are processed.
     */
    private int[] enemyMoveCount = new int[30];
    private boolean[] stageUnlocked;
    private int textLength;
    private boolean[] soundLoadedFlags;
    private int timer;
    private final String[] buffer = {""};
    private int keyCode;

   private boolean isBlocked;
   private int touchState;
   private int subIndex;
   private boolean backKeyDown;
   private boolean isBlinking;
   private boolean tOn;
   private float trackballDy;
   private boolean formatRank;
   private int[][] gridFlags;
   private int[] stageResults;
   ImageResource primaryImage;
   ImageResource secondaryImage;
   private int[] textX;
   private int[] textY;
   private String[] texts;
   private int[] timerRemaining;
   private String inputText;
   private boolean[] entryEnabled;
	public static boolean surfaceLost;
	private int lastSeenState;
	private boolean layoutRebuildPending;
	private boolean frameClearFlag;
	private boolean debugMode;
	private boolean helpVisible;
	private int indicatorY;
	private String typedName;
	private long launchTime;
	private boolean textMode;
	private int[] bulletY20 = new int[20];
	private int[] slotValues;
	private boolean[] slotEnabled;


	/**
	 * If frame is not -1, that frame is drawn first with doubleDrawing set, then cellType is drawn over
	 * it. The renderer field is switched to g so the helpers draw into it, then restored.
	 */
	private void drawLayered(Renderer g, int column, int row, int x, int y, int cellType, int frame) {
		if (frame != -1) {
			doubleDrawing = true;
			drawLayered(g, column, row, x, y, frame, -1);
			doubleDrawing = false;
		}
		Renderer g_saved = renderer;
		renderer = g;
		int art = cellType & 0xff;

		if (art == 4 || art == 5) {
			drawBorderFrame(column, row, x, y, art);
		} else if (cellType == 11 || art == 3 || art == 2 || art == 6 || cellType == 2 || cellType == 7 || cellType == 6 || cellType == 8
				|| cellType == 9 || cellType == 10) {
			drawAutoTile(column, row, x, y, art);
		} else {

			if ((art >= 112 && art <= 253) || art == 4 || art == 5 || cellType >= 256) {

				drawTileAt(x, y, art);

			}
			else
				drawTileAt(x, y, cellType);

		}
		renderer = g_saved;
	}

	private void drawGradient() {
		for (int j = 0; j < 20; j++) {
			// The grey level falls from 88 at row 0 to 4 at row 19.
			int gray = (((20 - j) * 80) / 18);
			drawColoredBar(0, j, 240, 1, Color.rgb(gray, gray, gray));
		}
	}

	/**
	 * The first call with a non-zero mask, while not paused, records the time. A call 3000 ms or
	 * more after that clears the mask.
	 */
	private int pollHeldKeys() {
		expireTimer(System.currentTimeMillis());
		if (!engaged[0]&&heldKeyMask != 0) {
			if (idleSince == 0) {
				idleSince = System.currentTimeMillis();
			} else
			if (System.currentTimeMillis() - idleSince >= 3000) {
				idleSince = 0;
				heldKeyMask = 0;
			}
		}
		return heldKeyMask;
	}

	/**
	 * Coordinates use 2000 units per map cell. An enemy box spans 2000 across and from 200 above
	 * its y to 2000 below. Returns true if at least one live enemy was hit; impactPoint[0..1] then
	 * holds the impact point.
	 */
	private boolean tryHitTarget(int idx, int impactPoint[]) {
		boolean done = false;

		int x = unitX[idx], y = unitY[idx];
		int i = unitType[idx];
		int k = enemyScore[idx];
		for (int j = 0; j < enemySlotCount; j++) {
			if (enemyHealth[j] > 0
					&& enemyX[j] <= x && x <= enemyX[j] + 2000
					&& enemyY[j] - 200 <= y && y <= enemyY[j] + 2000) {
				// The impact point is the midpoint between the enemy centre and the unit. For an
				// enemy at (4000,6000) and a unit at (5200,6400), that gives (5100,6700).
				impactPoint[0] = enemyX[j] + 1000;
				impactPoint[1] = enemyY[j] + 1000;
				impactPoint[0] = (impactPoint[0] + x) / 2;
				impactPoint[1] = (impactPoint[1] + y) / 2;
				enemyHealth[j] -= computeDamage(j, i, k, false);
				if (enemyHealth[j] <= 0) {
					clearEnemySlot(j);
					itemDropCounter += eventCount == 0 ? 500 : 300;
					addEffect(impactPoint[0], impactPoint[1], 2);
				} else {
					addEffect(impactPoint[0], impactPoint[1], getTerrainKind(i));
				}
				done = true;
				// Column 3 of the table decides piercing. When it is zero, only the first matching
				// enemy in slot order takes the hit.
				if (weaponStats[i][3] == 0) { // 後ろの敵まで貫通しないなら
					break;
				}
			}
		}
		if (done == true) {
			if (weaponStats[i][5] != 0) {// AOE
				for (int j = 0; j < enemySlotCount; j++) {
					if (enemyHealth[j] > 0) {
						int cx = enemyX[j] + 1000;
						int cy = enemyY[j] + 1000;
						// The squares are taken in long so that far-apart points cannot overflow
						// int. 16000000 is 4000 squared, a radius of two cells.
						long dx = (long) cx - impactPoint[0];
						long dy = (long) cy - impactPoint[1];
						if (dx * dx + dy * dy < 16000000L) {
							// Splash impactPoint is two thirds of a direct hit. The enemy hit directly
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
						long dx = (long) cx - impactPoint[0];
						long dy = (long) cy - impactPoint[1];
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
								addBlast(cx, cy, i);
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
		x = filterTouchX(x);
		y = filterTouchY(y);
		if (portraitLayout) {
			// When portraitLayout, x is kept within 0 to 239.
			if (x >= 239) {
				x = 239;
			}
			if (x <= 0) {
				x = 0;
			}
		}
		pointerX[i] = x;
		pointerY[i] = y;
		// Moving more than 12 pixels from the start point on either axis marks the slot as a drag.
		// The flag is never cleared here.
		if ((pointerDownX[i]-pointerX[i])>12||((pointerDownX[i]-pointerX[i])<-12)) {
			itemActive[i] = true;
		} else if (pointerDownY[i]-pointerY[i]>12||pointerDownY[i]-pointerY[i]<-12){
			itemActive[i] = true;
		}
		if (i == 0) {
			updateFlingVelocity();
		}
		if (dragging
				|| animating3
				|| busy
				|| i != 0
				|| !isOccupiedAt(pointerX[i], pointerY[i], pointerStartedInside)
				|| pendingTarget[i] != -1) {
			// 画面の状態を変える必要あり
			needsRedraw[i] = true;
			updateSlot(pointerX[i], pointerY[i], i);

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
			retry = k == lastItemKind;
			switch (k) {
			case 0:
				// Kind 0 is refused once its count passes three quarters of its limit. A limit of
				// 20 refuses it above 15.
				retry |= ammoCount > maxMp * 3 / 4;
				break;
			case 1:
				retry |= playerHp > maxHp * 3 / 4;
				retry |= (flags & 4) != 0;
				break;
			case 4:
				retry |= (flags & 4) != 0;
				break;
			}
		} while (retry);
		lastItemKind = k;
		for (int trialB = 0;;) {
			// Row 0 is never chosen.
			int kind = randomBelow(mapWidth), jj = randomBelow(mapHeight
					- 1) + 1;
			int trial;
			// A cell is refused if isPassable is false, if it is within Manhattan distance 2 of
			// the player's cell, or if it holds 999. During the first 10 trials it is also refused
			// within distance 4 of (capitalCol, capitalRow).
			if (isPassable(kind, jj)) {
				trial = (Math.abs(playerX / 2000 - kind) + Math.abs(playerY / 2000
						- jj)) < 3 ? 1 : 0;
				if (trialB < 10
						&& (Math.abs(capitalCol - kind)
								+ Math.abs(capitalRow - jj) < 5)) {
					trial = 1;
				}
				if (costMap[jj][kind] == 999) {
					trial = 1;
				}
			} else {
				trial = 1;
			}
			for (int ii = 0; ii < eventCount; ii++) {
				int distance = Math.abs(kind - eventX[ii]) + Math.abs(jj - eventY[ii]);
				// A point at distance 1 or less from an existing point is always refused. During
				// the first 10 trials, anything closer than 8 is refused.
				if (distance <= 1 || (trialB < 10 && distance < 8)) {
					trial = 1;
					break;
				}
			}
			// After 1000 trials the last cell is taken even if it was refused.
			if (++trialB >= 1000 || trial == 0) {
				if (eventCount >= 4) {
					return;
				}
				eventX[eventCount] = kind;

				eventY[eventCount] = jj;
				eventKind[eventCount] = k;
				eventTimers[eventCount] = 350;
				eventCount++;
				itemDropCounter = 0;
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
				for (int i = 0; i < enemySlotCount; i++)
					if (enemyX[i] != -9999 
					&& enemyHealth[i] <= 0
						&& enemyWave[i] == j) {
						enemyArriving[i] = true;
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
		for (int j = 0; j < enemySlotCount; j++)
			if (enemyX[j] != -9999 && enemyHealth[j] <= 0
					&& enemyWave[j] == i) {
				enemyArriving[j] = true;
				blinkTick = 60;
			}
	}

	private void layoutMenu(String labels[], int a, int b, int c, boolean[] enabled) {
		int length = labels.length, w = 0;
		for (int i = 0; i < length; i++) {
			if (w <= renderer.stringWidth(labels[i])) {
				w = renderer.stringWidth(labels[i]);
			}
		}
		// The width allows 36 pixels beyond the widest string.
		drawListPanel(labels, a, b, c, w + 3 * 12, enabled);
	}

	private String getFlipButtonLabel() {
		return "ボタン\n 反転";
	}

	/** 向いている方向の同じ列・行に、遮るもののない敵がいるか */
	private boolean hasEnemyInLine() {
		// Adding 1000 before dividing rounds to the nearest cell, so 4999 gives 2 and 5000 gives
		// 3.
		int j = (playerX + 1000) / 2000;
		int k = (playerY + 1000) / 2000;
		boolean f = false;
		for (int i = 0; i < enemySlotCount; i++) {
			if (enemyHealth[i] > 0) {
				int x = enemyX[i], y = enemyY[i];
				x = (x + 1000) / 2000;
				y = (y + 1000) / 2000;
				switch (playerFacing) {
				case 2: // y が減る向き
					if (Math.abs(playerX - enemyX[i]) < 1000) {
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
					if (Math.abs(playerX - enemyX[i]) < 1000) {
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

	private void onPointerUp(int x, int y, int i) {
		x = filterTouchX(x);
		y = filterTouchY(y);
		if (portraitLayout) {
			if (x >= 239) {
				x = 239;
			}
			if (x <= 0) {
				x = 0;
			}
		}
		pointerX[i] = x;
		pointerY[i] = y;
		engaged[i] = false;
		active = false;
		if (i == 0) {
			updateFlingVelocity();
		}
		if (dragging
				|| animating3

				|| animating
				|| busy
				|| i != 0 || !isBlockedAt(pointerX[i], pointerY[i], pointerStartedInside)
				|| pendingTarget[i] != -1) {
			touchUp(pointerX[i], pointerY[i], i);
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
			slotLabels[slot] = new StringBuffer(label);
		}
	}

	private void scheduleInterstitialAd() {
		adCount = 2;
	}

	private boolean pushEnemyUp(int i) {
		boolean b = false;
		// The enemy is moved up 10 units at a time. It stops once it is more than 1000 above
		// homeY. Returns whether it moved at all.
		while (overlapsPlayer(enemyX[i], enemyY[i])) {
			enemyY[i] -= 10;
			b = true;
			if (homeY - 1000 > enemyY[i]) {
				break;
			}
		}
		return b;
	}

	private void drawCursor(int x, int y) {
		renderer.drawRegion(menuArrowImage, x, y, 0, 0, 6, 11);
	}

	private void showRestartMenu() {
		setNames("", "戻る");
		holdScreen();
		drawCenteredText("最初からやり直します。");
		showHeldScreen();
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
		// A mapping found by swappedSoftKeyAction takes priority over every fixed mapping below.
		int ki = swappedSoftKeyAction(k);
		if (ki != -1) {
			return ki;
		}
		
		// When a Start button exists, Back acts as action 1.
		if (KeyCharacterMap.deviceHasKey(108) && k == 4) {
			return 1;
		}
		switch (k) {
		// Gamepad A, B, X and Y take their actions from gamepadActions, so they can be remapped.
		case 96:
			ki = gamepadActions[0];
			break;
		case 97:
			ki = gamepadActions[1];
			break;
		case 99:
			ki = gamepadActions[2];
			break;
		case 100:
			ki = gamepadActions[3];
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
	private void slideAroundCorner(int i) {
		if (!moveBlocked) {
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
			if (isPassable(cellX + step, nextY)
					&& toCellIndex(playerY + 1300) != cellY) {
				playerY = nextY * 2000 - 399;
				return;
			}
			int nx = toCellIndex(playerX + 400);
			int ny = toCellIndex(playerY - 400);
			if (isPassable(nx + step, ny)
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
			if (isPassable(nextX, cellY + step)
					&& toCellIndex(playerX + 1300) != cellX) {
				playerX = nextX * 2000 - 399;
				return;
			}
			int nx = toCellIndex(playerX - 400);
			if (isPassable(nx, toCellIndex(playerY + 400) + step)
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
    private boolean shiftPlayerUpToPassable(int flag) {
        int column = toCellIndex(playerX + 400);
        int row = toCellIndex(playerY - 400) + 1;
        boolean progress = true;
        if (!isPassable(column, row)) {
            // moveBlocked is set from the starting position, before any lift, so it stays set even if the
            // lift then reaches an occupied cell.
            moveBlocked = true;
        }
        int count = 0;
        while (!isPassable(column, row) && count < 35) {
            playerY -= 10;
            row = toCellIndex(playerY - 400) + 1;
            count++;
        }
        int leftColumn = toCellIndex(playerX - 400) + 1;
        int leftRow = toCellIndex(playerY - 400) + 1;
        if (!isPassable(leftColumn, leftRow)) {
            moveBlocked = true;
        }
        // count carries over from the first loop, so both lifts share one budget of 35 steps of
        // 10, at most 350 in total.
        while (!isPassable(leftColumn, leftRow) && count < 35) {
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

    private void drawCenteredMenu(String[] labels, int y, int selected) {
        int count = labels.length;
        int max = 0;
        for (int index = 0; index < count; index++) {
            if (max <= renderer.stringWidth(labels[index])) {
                max = renderer.stringWidth(labels[index]);
            }
        }
        // Width is the widest label plus 36, centred in 240. A widest label of 100 gives width 136
        // at x 52, and an empty array gives width 36.
        int leftRight = max + 36;
        drawListPanel(labels, (240 - leftRight) / 2, y, selected, leftRight, null);
    }

    private void drawAutoTile(int i, int j, int k, int l, int i1) {
        boolean[] neighbourFlags = getNeighborFlags(i, j, i1, true);
        // In doubleDrawing mode, a cell with none of its eight neighbour flags set draws nothing.
        if (doubleDrawing && !neighbourFlags[0] && !neighbourFlags[1] && !neighbourFlags[2] && !neighbourFlags[3]
                && !neighbourFlags[4] && !neighbourFlags[5] && !neighbourFlags[6] && !neighbourFlags[7]) {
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
        int metric = (neighbourFlags[0] ? 1 : 0) | (neighbourFlags[2] ? 0x10 : 0);
        switch (metric) {
            case 0:
                drawMapChip(k, l, r, 4);
                break;
            case 1:
                drawMapChip(k, l, r + 32, 4);
                break;
            case 16:
                drawMapChip(k, l, r + 16, 4);
                break;
            case 17:
                // Each part adds an offset to r: 0 for neither neighbour, 16 for only the 0x10
                // one, 32 for only the 0x01 one. With both, the diagonal flag picks the type's low
                // byte instead of r+48. For example, r=28 with only neighbourFlags[0] set draws sprite 60.
                drawMapChip(k, l, neighbourFlags[4] ? full : r + 48, 4);
                break;
        }

        metric = (neighbourFlags[1] ? 1 : 0) | (neighbourFlags[2] ? 0x10 : 0);
        switch (metric) {
            case 0:
                drawMapChip(k, l, r, 5);
                break;
            case 1:
                drawMapChip(k, l, r + 32, 5);
                break;
            case 16:
                drawMapChip(k, l, r + 16, 5);
                break;
            case 17:
                drawMapChip(k, l, neighbourFlags[5] ? full : r + 48, 5);
                break;
        }

        metric = (neighbourFlags[0] ? 1 : 0) | (neighbourFlags[3] ? 0x10 : 0);
        switch (metric) {
            case 0:
                drawMapChip(k, l, r, 6);
                break;
            case 1:
                drawMapChip(k, l, r + 32, 6);
                break;
            case 16:
                drawMapChip(k, l, r + 16, 6);
                break;
            case 17:
                drawMapChip(k, l, neighbourFlags[6] ? full : r + 48, 6);
                break;
        }

        metric = (neighbourFlags[1] ? 1 : 0) | (neighbourFlags[3] ? 0x10 : 0);
        switch (metric) {
            case 0:
                drawMapChip(k, l, r, 7);
                break;
            case 1:
                drawMapChip(k, l, r + 32, 7);
                break;
            case 16:
                drawMapChip(k, l, r + 16, 7);
                break;
            case 17:
                drawMapChip(k, l, neighbourFlags[7] ? full : r + 48, 7);
                break;
        }
    }

    private void returnToStageSelect() {
        setNames("", "戻る");
        holdScreen();
        drawCenteredText("ステージ選択に戻ります。");
        showHeldScreen();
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
            bgmPlayer.setVolume(i * 20);
            bgmPlayer.play();
        } else {
            bgmPlayer.stop();
        }
    }

    // Moves to the next (or previous) enabled slot, wrapping between 0 and 7.
    private void cycleEnemyInfoType(boolean forward) {
        if (forward) {
            do {
                int i = this.enemyInfoType;
                if (i >= 7) {
                    i = 0;
                } else {
                    i++;
                }
                this.enemyInfoType = i;
            } while (!this.enemyTypeInStage[this.enemyInfoType]);
        } else {
            do {
                int n = this.enemyInfoType;
                if (n <= 0) {
                    n = 7;
                } else {
                    n--;
                }
                this.enemyInfoType = n;
            } while (!this.enemyTypeInStage[this.enemyInfoType]);
        }
    }

    private void addArrowEntry(int x, int y, int arrowId, boolean large) {
        // Large items with x over 120 shift 8 left, matching the extra 8 of width added below.
        if (large && x > 120) {
            x -= 8;
        }
        String dir;
        if (arrowId == 3) {
            dir = "←";
        } else if (arrowId == 4) {
            dir = "→";
        } else if (arrowId == 5) {
            dir = "↑";
        } else if (arrowId == 6) {
            dir = "↓";
        } else {
            dir = "";
        }

        this.entryX[entryCount] = x;
        this.entryY[entryCount] = y;
        this.entryLabels[entryCount] = dir;
        this.entryRightTexts[entryCount] = null;
        int k = graphics.stringWidth(dir);

        // Width is the label width plus 8, and height is the font height plus 4. The large form
        // adds 8 and 4 more, so a 12-wide arrow gives 20 or 28.
        int p = k + 8;
        if (large) {
            p += 8;
        }
        this.entryWidth[entryCount] = p;

        this.entryFontHeight[entryCount] = graphics.getFontHeight();

        p = entryFontHeight[entryCount] + 4;
        if (large) {
            p += 4;
        }
        this.entryHeight[entryCount] = p;

        this.entryIds[entryCount] = arrowId;

        // Left and right arrows record the current gameState in jumpFrames and set inverted.
        if (arrowId == 3 || arrowId == 4) {
            this.jumpFrames = gameState;
            this.inverted = true;
        }

        entryCount++;
        boolean flag = false;
        // flag is true when findEntryAt at the first pointer position returns this entry's target.
        // The entry has already been counted by then.
        if (findEntryAt(pointerX[0], pointerY[0], false) == arrowId) {
            flag = true;
        }
        drawEntry(arrowId, flag);
    }

    private boolean pushPlayerUp() {
        boolean cont = false;
        while (overlapsEnemy(playerX, playerY)) {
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

    private void drawMessageBox(String text, int boxWidth) {
        int off = (240 - boxWidth) / 2;
        int h = boxWidth - 24;
        String str = wrapText(text, h);
        int count = countChar(str, '\n');
        // Height is 16 per newline plus 12, so two newlines give 44, placed at y 98. Text is
        // wrapped to the box width minus 24 and starts 8 below the top.
        int h3 = count * 16 + 12;
        int off2 = (240 - h3) / 2;
        drawPanel(off, off2, boxWidth, h3);
        drawCenteredLine(wrapText(text, h), off2 + 8);
    }

    // Draws the four parts (4..7) of a bordered tile; 0x100, 0x10 and 0x01 mark which neighbours are set.
    private void drawBorderFrame(int col, int row, int x, int y, int tileType) {
        boolean[] bb = getNeighborFlags(col, row, tileType, false);
        int base;
        if (tileType == 4) {
            base = 33;
        } else if (tileType == 5) {
            base = 36;
        } else {
            base = 0;
        }
        // All eight neighbours set draw one tile at base (33 for type 4, 36 for type 5, else 0).
        // No edge neighbour at all draws the plain tile of the type.
        if (bb[0] && bb[1] && bb[2] && bb[3] && bb[4] && bb[5] && bb[6] && bb[7]) {
            drawTileAt(x, y, base);
            return;
        }
        if (!bb[0] && !bb[1] && !bb[2] && !bb[3]) {
            drawTileAt(x, y, tileType);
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
                drawMapChip(x, y, base - 17, 4);
                break;
            case 1:
            case 17:
                drawMapChip(x, y, bb[1] ? base - 16 : base - 15, 4);
                break;
            case 256:
            case 272:
                drawMapChip(x, y, bb[3] ? base - 1 : base + 15, 4);
                break;
            case 257:
                drawMapChip(x, y, base, 4);
                break;
            case 273:
                switch (cross) {
                    case 0:
                    case 16:
                        drawMapChip(x, y, base + 17, 4);
                        break;
                    case 1:
                    case 17:
                        drawMapChip(x, y, base + 16, 4);
                        break;
                    case 256:
                    case 272:
                        drawMapChip(x, y, base + 1, 4);
                        break;
                    case 257:
                    case 273:
                        drawMapChip(x, y, base, 4);
                        break;
                }
                break;
        }

        own = (bb[1] ? 1 : 0) | (bb[2] ? 0x100 : 0) | (bb[5] ? 0x10 : 0);
        cross = (bb[0] ? 1 : 0) | (bb[3] ? 0x100 : 0) | (bb[6] ? 0x10 : 0);
        switch (own) {
            case 0:
            case 16:
                drawMapChip(x, y, base - 15, 5);
                break;
            case 1:
            case 17:
                drawMapChip(x, y, bb[0] ? base - 16 : base - 17, 5);
                break;
            case 256:
            case 272:
                drawMapChip(x, y, bb[3] ? base + 1 : base + 17, 5);
                break;
            case 257:
                drawMapChip(x, y, base, 5);
                break;
            case 273:
                switch (cross) {
                    case 0:
                    case 16:
                        drawMapChip(x, y, base + 15, 5);
                        break;
                    case 1:
                    case 17:
                        drawMapChip(x, y, base + 16, 5);
                        break;
                    case 256:
                    case 272:
                        drawMapChip(x, y, base - 1, 5);
                        break;
                    case 257:
                    case 273:
                        drawMapChip(x, y, base, 5);
                        break;
                }
                break;
        }

        own = (bb[0] ? 1 : 0) | (bb[3] ? 0x100 : 0) | (bb[6] ? 0x10 : 0);
        cross = (bb[1] ? 1 : 0) | (bb[2] ? 0x100 : 0) | (bb[5] ? 0x10 : 0);
        switch (own) {
            case 0:
            case 16:
                drawMapChip(x, y, base + 15, 6);
                break;
            case 1:
            case 17:
                drawMapChip(x, y, bb[1] ? base + 16 : base + 17, 6);
                break;
            case 256:
            case 272:
                drawMapChip(x, y, bb[2] ? base - 1 : base - 17, 6);
                break;
            case 257:
                drawMapChip(x, y, base, 6);
                break;
            case 273:
                switch (cross) {
                    case 0:
                    case 16:
                        drawMapChip(x, y, base - 15, 6);
                        break;
                    case 1:
                    case 17:
                        drawMapChip(x, y, base - 16, 6);
                        break;
                    case 256:
                    case 272:
                        drawMapChip(x, y, base + 1, 6);
                        break;
                    case 257:
                    case 273:
                        drawMapChip(x, y, base, 6);
                        break;
                }
                break;
        }

        own = (bb[1] ? 1 : 0) | (bb[3] ? 0x100 : 0) | (bb[7] ? 0x10 : 0);
        cross = (bb[0] ? 1 : 0) | (bb[2] ? 0x100 : 0) | (bb[4] ? 0x10 : 0);
        switch (own) {
            case 0:
            case 16:
                drawMapChip(x, y, base + 17, 7);
                break;
            case 1:
            case 17:
                drawMapChip(x, y, bb[0] ? base + 16 : base + 15, 7);
                break;
            case 256:
            case 272:
                drawMapChip(x, y, bb[2] ? base + 1 : base - 15, 7);
                break;
            case 257:
                drawMapChip(x, y, base, 7);
                break;
            case 273:
                switch (cross) {
                    case 0:
                    case 16:
                        drawMapChip(x, y, base - 17, 7);
                        break;
                    case 1:
                    case 17:
                        drawMapChip(x, y, base - 16, 7);
                        break;
                    case 256:
                    case 272:
                        drawMapChip(x, y, base - 1, 7);
                        break;
                    case 257:
                    case 273:
                        drawMapChip(x, y, base, 7);
                        break;
                }
                break;
        }
    }

    private boolean applyTouchAction(int opcode, int pointer, int pointerCount, float[] xs, float[] ys) {
        synchronized (LockHolder.lock) {
            // While graphics is busy, nothing is applied and false is returned.
            if (!graphics.isBusy()) {
                if (opcode == 0) {
                    // Opcodes 0 and 1 use only the given pointer. Opcode 2 updates pointers
                    // 0..pointerCount-1, so xs and ys need that many entries. Any other opcode
                    // changes nothing but still returns true.
                    setTarget((int) xs[pointer], (int) ys[pointer], pointer);
                } else if (opcode == 1) {
                    onPointerUp((int) xs[pointer], (int) ys[pointer], pointer);
                } else if (opcode == 2) {
                    for (int idx = 0; idx < pointerCount; idx++) {
                        setPointerPosition((int) xs[idx], (int) ys[idx], idx);
                    }
                }
                return true;
            }
        }
        return false;
    }

    // Pushes quick repeated touches near the left or right edge out past the screen edge.
    private int filterTouchX(int x) {
        if (!touchXFilterDisabled && !Tank.touchFilterDisabled) {
            long now = System.currentTimeMillis();
            // For 1200 ms after a touch in the middle band 24..215, input passes through unchanged
            // and the edge states are not updated.
            if (now - middleInputTime < 1200L) {
                return x;
            }
            boolean edgeHeld = leftHeld || rightHeld;
            // edgeHeld is read before leftHeld and rightHeld are updated, so a held state on
            // either side lets the next quick touch on the other side be pushed out too.
            if (now - lastXTouchTimeLeft < 600L) {
                // A touch at 0..19 within 600 ms of the previous one, while an edge is held,
                // becomes -8. leftHeld then stays set only for values -128..-1.
                if (edgeHeld && x >= 0 && x < 20) {
                    x = -8;
                }
                leftHeld = -128 <= x && x < 0;
            } else {
                leftHeld = false;
            }
            lastXTouchTimeLeft = now;
            if (now - lastXTouchTimeRight < 600L) {
                // The right edge works the same way: 220..239 becomes 248, and rightHeld holds
                // for 240..287.
                if (edgeHeld && 220 <= x && x < 240) {
                    x = 248;
                }
                rightHeld = 240 <= x && x < 288;
            } else {
                rightHeld = false;
            }
            lastXTouchTimeRight = now;
            if (24 <= x && x < 216) {
                middleInputTime = now;
            }
        }
        return x;
    }

    private boolean areEnemiesDefeated() {
        for (int idx = 0; idx < enemySlotCount; idx++) {
            // An enemy still counts while its health is above zero or its block is visible. With
            // enemySlotCount of 0, the result is true.
            if (enemyHealth[idx] > 0 || enemyArriving[idx]) {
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
        this.enemyX[i] = -9999;
    }

    private void resetEntries() {
        resetState(false);
    }

    /**
     * Pushes the enemy right in 10-unit steps while it overlaps the player. It
     * stops once x passes homeX+1000, and returns true if it moved at all.
     */
    private boolean pushEnemyRight(int i) {
        boolean z = false;
        while (overlapsPlayer(this.enemyX[i], this.enemyY[i])) {
            this.enemyX[i] += 10;
            if (this.homeX + 1000 < this.enemyX[i]) {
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
        int textWidth = measureMaxLineWidth(str);
        int width = textWidth + 24;
        int x = (240 - width) / 2;
        int height = (countChar(wrapText(str, textWidth), '\n') * 16) + 34;
        drawLabeledPanel(x, y, width, height);
        drawCenteredLine(wrapText(str, textWidth), y + 8);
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
     * Within 1200 ms of the last accepted y in 24..215, input passes through without updating
     * the repeat state. Otherwise, as at filterTouchX's right edge, a y in 240..263 that came
     * within 600 ms of the y before it turns a next y in 220..239 within 600 ms into 248.
     */
    private int filterTouchY(int y) {
        if (this.portraitLayout && !Tank.touchFilterDisabled) {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - this.middleInputTime < 1200) {
                return y;
            }
            boolean repeat = false;
            if (currentTimeMillis - this.lastYTouchTime < 600) {
                if (this.bottomHeld && 220 <= y && y < 240) {
                    y = 248;
                }
                // The range test runs after the remap, so a remapped 248 keeps the repeat chain
                // going.
                if (240 <= y && y <= 263) {
                    repeat = true;
                }
            }
            this.bottomHeld = repeat;
            this.lastYTouchTime = currentTimeMillis;
            if (24 <= y && y < 216) {
                this.middleInputTime = currentTimeMillis;
            }
        }
        return y;
    }

    /**
     * Out-of-map positions count as not solid. The tile id sits in bits 8..15 of the cell, so x
     * 5000 falls in column 2. A hit also calls addBlast.
     */
    private boolean hitsSolidTile(int x, int y, int weaponType) {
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
                addBlast(x, y, weaponType);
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
        if (currentTimeMillis - this.soundPlayedAt[sound] < 50) {
            return;
        }
        // soundIds holds the SoundPool sound id for each sound index, and soundPlayedAt holds the
        // last play time.
        this.soundPool.play(this.soundIds[sound], volume / 100.0f, volume / 100.0f, 0, 0, 1.0f);
        this.soundPlayedAt[sound] = currentTimeMillis;
    }

    private void onIdle2() {
    }

    private void resetState(boolean confirmed) {
        this.optionRowCount = 0;
        this.gridState = -1;
        this.entryCount = 0;
        // Records the state that was active when the reset happened.
        this.entryState = this.gameState;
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
        boolean z = true;
        // Set when a probe starts on an impassable cell, and never cleared here.
        if (!isPassable(cellX, cellY)) {
            this.moveBlocked = true;
        }
        int steps = 0;
        while (!isPassable(cellX, cellY) && steps < 35) {
            this.playerX += 10;
            cellX = toCellIndex(this.playerX + 400);
            steps++;
        }
        int cellX2 = toCellIndex(this.playerX + 400);
        int cellY2 = toCellIndex(this.playerY - 400) + 1;
        if (!isPassable(cellX2, cellY2)) {
            this.moveBlocked = true;
        }
        while (!isPassable(cellX2, cellY2) && steps < 35) {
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
        drawCenteredAt(str, measureMaxLineWidth(str) + 24);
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
        drawRectOutline(x, y, width, height, style != 2 ? Color.rgb(255, 255, 255) : Color.rgb(255, 0, 0));
    }

    private void exitGame() {
        this.dialogYes = false;
        this.settingsMenuMode = false;
        int i = this.gameState;
        // Only the three play states ask confirmExit; every other state exits at once.
        boolean z = i == GSL_PLY || i == GSL_STG || i == GSL_SCR;
        if (z && !this.exitRequested) {
            this.settingsMenuMode = true;
        }
        if (!z || runChoiceDialog()) {
            if (this.bgmPlayer != null) {
                this.bgmPlayer.release();
            }
            holdScreen();
            drawColoredBar(0, 0, 240, 240, Color.rgb(0, 0, 0));
            drawCenteredText("終了処理中...", 80, Color.rgb(255, 255, 255));
            showHeldScreen();
            try {
                // An interrupt during this pause is ignored.
                Thread.sleep(100);
            } catch (Exception unused) {
            }
            releaseResources2();
            holdScreen();
            // This picks an even message index from 0 to 18 (dropTimer 7 gives 4). It needs at
            // least 19 messages, and dropTimer must be at least -5 to keep the index non-negative.
            this.messageIndex = ((this.dropTimer + 5) % 10) * 2;
            updateText(1, "\uff71\uff78\uff7e\uff7d");
            updateText(2, "");
            flushSlotUpdates();
            drawColoredBar(0, 0, 240, 240, Color.rgb(0, 0, 0));
            drawCenteredText("アプリを終了しました", 80, Color.rgb(255, 255, 255));
            drawCenteredText("ミニお知らせ", 120, Color.rgb(255, 255, 255));
            drawCenteredLines(this.messages[this.messageIndex], 150, Color.rgb(255, 255, 255));
            showHeldScreen();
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
        key = this.replaceAll(key, "1", "4");
        key = this.replaceAll(key, "3", "0");
        key = this.replaceAll(key, "5", "2");
        key = this.replaceAll(key, "7", "8");
        key = this.replaceAll(key, "9", "6");
        key = this.replaceAll(key, "a", "z");
        key = this.replaceAll(key, "c", "u");
        key = this.replaceAll(key, "e", "f");
        key = this.replaceAll(key, "g", "k");
        key = this.replaceAll(key, "j", "b");
        key = this.replaceAll(key, "l", "d");
        key = this.replaceAll(key, "o", "r");
        key = this.replaceAll(key, "q", "h");
        key = this.replaceAll(key, "t", "i");
        key = this.replaceAll(key, "v", "m");
        return this.replaceAll(key, "w", "n");
    }

    /**
     * The window is strict: |dx| < 1600 and |dy| < 2000.
     */
    private boolean overlapsPlayer(int x, int y) {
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
     * Returns true only in GSL_BOOT, for key 0 (which forwards value to handleCalibrationKey) and key 3.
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
                handleCalibrationKey(value);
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
        if (this.dragging3 && (this.keyLayout || this.adFlagBottom)) {
            return;
        }
        int state = this.gameState;
        if (state == GSL_OVS) {
            return;
        }
        // Beyond the checks in loadAllSettings, this also skips most states, letting through only
        // GSL_INFO, 3, GSL_PLY and GSL_STG.
        if (!this.keyLayout && this.portraitLayout && (this.optionFlags & 2) != 0 && state != GSL_INFO && state != 3 && state != GSL_PLY && state != GSL_STG) {
            return;
        }
        this.slot7Changed = setItemText(7, str);
        this.slot8Changed = setItemText(8, str2);
        this.slot9Changed = setItemText(9, str3);
        this.slot10Changed = setItemText(10, str4);
        flushSlots7To10();
    }

    private void clearEntries() {
        resetState(false);
    }

    /**
     * Stops 100 units past homeX so the loop cannot run forever.
     */
    private boolean pushPlayerRight() {
        boolean z = false;
        while (overlapsEnemy(this.playerX, this.playerY)) {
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
    private void drawArrowHead(int x, int y, int color, int direction) {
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
        pauseAndRedraw();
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
     * Each check calls pollHeldKeys again.
     */
    private boolean isDownKeyHeld() {
        return (pollHeldKeys() & 8) != 0;
    }

    private void loadAllSettings(String str, String str2, String str3, String str4, String str5, String str6) {
        if (this.dragging3 && (this.keyLayout || this.adFlagBottom) || !this.keyLayout && this.portraitLayout && (this.optionFlags & 2) != 0) {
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
        this.slot7Changed = setItemText(7, str);
        this.slot8Changed = setItemText(8, str2);
        this.slot9Changed = setItemText(9, str3);
        this.slot10Changed = setItemText(10, str4);
        this.slot11Changed = setItemText(11, str5);
        this.slot12Changed = setItemText(12, str6);
        flushPending();
    }

    /**
     * There is no bounds check, so entryCount must stay below the block array sizes; resetState
     * sets it back to 0. The entry starts active when the first touch point is already inside it.
     */
    private void addEntry(int x, int y, int width, int height, int target, String str, String str2) {
        int slot = target + 7;
        this.entryX[this.entryCount] = x;
        this.entryY[this.entryCount] = y;
        this.entryLabels[this.entryCount] = str;
        this.entryRightTexts[this.entryCount] = str2;
        this.entryWidth[this.entryCount] = width;
        this.entryFontHeight[this.entryCount] = graphics.getFontHeight();
        this.entryHeight[this.entryCount] = height;
        this.entryIds[this.entryCount] = slot;
        this.entryCount = this.entryCount + 1;
        drawEntry(slot, findEntryAt(this.pointerX[0], this.pointerY[0], false) == slot);
    }

    private void setHome(int x, int y) {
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
        this.renderer.drawImage(this.titleImage, 0, 0);
        if (this.tapPromptVisible) {
            drawCenteredTextAt("TAP SCREEN!", 132, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        }
        drawCenteredTextAt("(C)Example Studio Ver.1.5", 224, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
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
    private int findFreeShotSlot() {
        for (int i = 0; i < 210; i++) {
            if (!this.shotInUse[i]) {
                return i;
            }
        }
        return 0;
    }

    private boolean isLeftKeyHeld() {
        return (pollHeldKeys() & 0x10) != 0;
    }

    /**
     * Kind 1 drives slot 5 and kind 2 drives slot 6; other kinds and a null label do nothing. The
     * buffer and dirty flag change even when the slot is missing.
     */
    private void updateText(int kind, String str) {
        String localizeLabel = localizedText(kind, echo(kind, str));
        if (localizeLabel == null) {
            return;
        }
        int slot;
        if (kind == 1) {
            if (this.softKey1Label.toString().equals(localizeLabel)) {
                return;
            }
            this.softKey1Label = new StringBuffer(localizeLabel);
            this.slot5Pending = true;
            slot = 5;
            if (findSlot(5) < 0) {
                return;
            }
        } else {
            if (kind != 2 || this.softKey2Label.toString().equals(localizeLabel)) {
                return;
            }
            this.softKey2Label = new StringBuffer(localizeLabel);
            this.slot6Pending = true;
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

    private void addOkEntry(int y) {
        addChoice(y, graphics.stringWidth("了解") + 8 + getStatusCode(36));
    }

    private boolean pushEnemyLeft(int i) {
        boolean z = false;
        while (overlapsPlayer(this.enemyX[i], this.enemyY[i])) {
            this.enemyX[i] -= 10;
            if (this.homeX - 1000 > this.enemyX[i]) {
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
        setupOptions(textX, textY, maxWidth(strArr), 16, length, true, this.gameState != GSL_STG || this.hasSuspendedGame, true);
        for (int i = 0; i < length; i++) {
            if (zArr != null && !zArr[i]) {
                drawShadowedText(strArr[i], textX, textY, Color.rgb(170, 170, 170), Color.rgb(0, 0, 0));
            } else {
                drawWhiteLabel(strArr[i], textX, textY);
            }
            if (i == mark) {
                drawCursor(x + 12, textY);
            }
            if (getPendingSelection() == i) {
                drawColoredBar(x + 20, textY - 1, maxWidth(strArr) + 4, this.renderer.getFontHeight() + 2, Color.rgb(255, 255, 0));
                drawTextColor(strArr[i], textX, textY, Color.rgb(0, 0, 0));
            }
            textY += 16;
        }
    }

    private void drawTitleMenu() {
        this.renderer.drawImage(this.titleImage, 0, 0);
        drawCenteredMenu(this.titleMenuLabels, 72, this.menuIndex);
        if (this.expBonusMode) {
            drawCenteredText("経験値 1.2倍モードON", 204, Color.rgb(255, 255, 255));
        }
        drawCenteredTextAt("(C)Example Studio Ver.1.5", 224, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    // Each .bin file holds ten stages of 1000 bytes.
    private byte[] loadStageBytes(int stage) {
        String str = this.stageNumbers[stage / 10] + ".bin";
        int block = stage % 10;
        byte[] bArr = new byte[1000];
        byte[] fileBytes = new byte[10000];
        try {
            DataInputStream stream = AssetStore.openStream(str);
            // A failed open, or a file shorter than ten stages, leaves the unread bytes as zero.
            stream.readFully(fileBytes);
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

    private int getHeldKeys() {
        return pollHeldKeys();
    }

    private boolean isRightKeyHeld() {
        return (pollHeldKeys() & 0x20) != 0;
    }

	private void handleKeyInput(int keyCode) {
		// While the cooldown runs, keys are dropped and redrawRequested is cleared.
		if (cooldown > 0) {
			redrawRequested = false;
			return;
		}

		if (gameState == GSL_OVS) {
			if (keyCode == 1) {
				closeNotice();
				return;
			}
			if (keyCode != 6)
				return;
			openUrl(messages[messageIndex + 1]);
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
					writeSave();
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
				recordGroup = ((recordGroup <= 0) ? getExpLevel() : recordGroup) - 1;
				recordStatus = -1;
				break;
			case 5:
				recordGroup = (recordGroup < getExpLevel() - 1) ? recordGroup + 1 : 0;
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
				if ((getHeldKeys() & 0x0004) == 0 && (getHeldKeys() & 0x0400) == 0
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
				openUrl("http://studio.example/app/wars.phtml");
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
				writeSave();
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
					holdScreen();
					showMessage("通信中…");
					showHeldScreen();
					boolean success = submitScore(bestTimes[recordIndex],
							stageNumbers[recordGroup], recordStage, recordIndex);
					holdScreen();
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
					showHeldScreen();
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
					writeSave();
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
		soundIds[id] = soundPool.load(activity.getApplicationContext(), resId, 1);
	}

	private void addChoice(int y, int width) {
		entryY[entryCount] = y - 4;
		entryLabels[entryCount] = "了解";
		entryRightTexts[entryCount] = null;
		entryWidth[entryCount] = width;
		entryFontHeight[entryCount] = graphics.getFontHeight();
		entryHeight[entryCount] = entryFontHeight[entryCount] + 4 + scaleByRate(4);
		// The entry is centred on a 240-wide screen: width 100 gives x 70.
		entryX[entryCount] = (240 - entryWidth[entryCount]) / 2;
		entryIds[entryCount] = 2;
		entryCount++;
		// The entry starts highlighted when the first touch point is already over it.
		drawEntry(2, findEntryAt(pointerX[0], pointerY[0], false) == 2);
	}

	private boolean nudgeOutOfWall(int step) {
		int px = toCellIndex(playerX - 400) + 1;
		int py = toCellIndex(playerY + 400);
		int attempts = 0;

		if (!isPassable(px, py))
			moveBlocked = true;

		// Both loops share one budget of 35 nudges of 10 units each, so the player moves at most
		// 350 units left in total.
		while (!isPassable(px, py) && attempts < 35) {
			playerX -= 10;
			px = toCellIndex(playerX - 400) + 1;
			attempts++;
		}

		px = toCellIndex(playerX - 400) + 1;
		py = toCellIndex(playerY - 400) + 1;
		if (!isPassable(px, py))
			moveBlocked = true;

		while (!isPassable(px, py) && attempts < 35) {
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
		drawRectOutline(x, y, width, height, Color.rgb(0, 0, 0));
		drawRectOutline(x + 1, y + 1, width - 2, height - 2, Color.rgb(255, 255, 255));
		drawRectOutline(x + 2, y + 2, width - 4, height - 4, Color.rgb(136, 136, 136));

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
			renderer.drawRegion(rightArrowImage, x + width - 28, y, 0, 0, 22, 5);
		}
		panelX = x;
		panelY = y;
		panelWidth = width;
		panelHeight = height;
	}

	private void showOptionsMenu() {
		drawColoredBar(0, 0, 240, 240, Color.rgb(0, 0, 0));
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

	private boolean isUpKeyHeld() {
		return (getHeldKeys() & 0x0004) != 0;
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
						controlMode = 0;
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
						openUrl("http://studio.example/app/wars.phtml");
						return;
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
						// Index 1 is skipped while no suspended game exists; titleMenuLabels needs more
						// than one entry to leave this loop.
						nextIndex = (menuIndex <= 0) ? titleMenuLabels.length - 1 : menuIndex - 1;
						menuIndex = nextIndex;
					} while (!hasSuspendedGame && nextIndex == 1);
					return;
				}
				case 3: {
					int nextIndex;
					do {
						nextIndex = (menuIndex >= titleMenuLabels.length - 1) ? 0 : menuIndex + 1;
						menuIndex = nextIndex;
					} while (!hasSuspendedGame && nextIndex == 1);
					return;
				}
				case 5:
					if ((getHeldKeys() & 0x0010) == 0 && (getHeldKeys() & 0x1000) == 0
							|| helpPage != 11)
						return;
					secretTimer = 60;
					return;
				case 6:
					openUrl("http://studio.example/");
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
				selectGroup = ((selectGroup <= 0) ? getExpLevel() : selectGroup) - 1;
				return;
			case 5:
				selectGroup = (selectGroup < getExpLevel() - 1) ? selectGroup + 1 : 0;
				return;
			case 6: {
				int slot;
				// Slots cycle 0 to 7 and skip unavailable ones; at least one must be available, or
				// this never ends.
				do {
					slot = (selectedSlot >= 7) ? 0 : selectedSlot + 1;
					selectedSlot = slot;
				} while (!achieved[slot]);
				return;
			}
			// Key 7 breaks out so the final line returns to the main menu.
			case 7:
				break;
			default:
				redrawRequested = false;
				return;
			}
		}
		gameState = 1;
	}

	private void spawnShot(int side, int x, int y, int type, int shooter, int flagBits) {
		// Type 3 fills five slots whose phases are 0 to 4; any other type fills one. The sound
		// plays once per call.
		int count = (type == 3) ? 5 : 1;

		for (int i = 0; i < count; i++) {
			int index = findFreeShotSlot();

			shotInUse[index] = true;
			// flagBits, type, shooter and side are stored as bytes, so they must fit in -128 to 127.
			shotFlags[index] = (byte) flagBits;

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
			shotShooter[index] = (byte) shooter;
			shotDrift[index] = (type == 3) ? i : 0;
		}

		playEffect(type);
	}

	private void addMenuItem(int x, int y, int width, int height, int index, String label) {
		// Menu entry ids start at 7, clear of the OK entry's id 2.
		final int targetId = index + 7;
		entryX[entryCount] = x;
		entryY[entryCount] = y;
		entryLabels[entryCount] = label;
		entryRightTexts[entryCount] = null;
		entryWidth[entryCount] = width;
		entryFontHeight[entryCount] = graphics.getFontHeight();
		entryHeight[entryCount] = height;
		entryIds[entryCount] = targetId;
		entryCount++;
		drawEntry(targetId, findEntryAt(pointerX[0], pointerY[0], false) == targetId);
	}

	private boolean slideBack() {
		boolean changed = false;

		while (overlapsEnemy(playerX, playerY)) {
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
		resetEntries();
		addOkEntry(y2);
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
			clearEntries();
		addEntry(20, y, 212, 18, index, label, value);
		if (optionRow == index) {
			drawArrowHead(8, rowOffset + 39, Color.rgb(255, 255, 0), 1);
			// Only the selected row shows its tip, at y 174.
			drawCenteredWrappedText(tip, 174, Color.rgb(255, 255, 255), 212);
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
		renderer.drawImage(this.mapImages[this.tankImageIndex], 0, 20);
		drawItems();
		// draw player and enemies row by row so lower objects overlap upper ones
		for (int j = -20; j < 240; j++) {
			if (playerY / 100 == j) {
				drawPlayer();
			}
			for (int i = 0; i < this.enemySlotCount; i++) {
				if (enemyY[i] / 100 == j) {
					drawEnemy(i);
				}
			}
		}
		drawAllUnits();
		drawSprites();
		renderer.resetClip();
	}

	/**
	 * Treats the byte as unsigned 0..255, scales it by percent, caps it at 255 and folds it back
	 * to signed, e.g. -56 (200) at 50% gives 100, and at 150% gives 300, capped to 255 and stored
	 * as -1.
	 */
	private byte brightenByte(final int value, final int percent) {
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
			// The first i below unlockedStages picks the band, e.g. unlockedStages 25 hits i = 24 and returns 3;
			// unlockedStages 60 or more returns 6, and 0 or less falls through to 1.
			if (this.unlockedStages > i) {
				return (i / 10) + 1;
			}
		}
		return 1;
	}

	private boolean hasPairSelected() {
		// True when at least two of the first eight cells are blocked.
		for (int i = 0; i < 8; i++) {
			if (this.enemyTypeInStage[i]) {
				for (int j = i + 1; j < 8; j++) {
					if (this.enemyTypeInStage[j]) {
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
			holdScreen();
			showMessage(this.earnedExp + "pt の経験値を獲得！");
			showHeldScreen();
			pauseAndRedraw();
			this.unspentExp += this.earnedExp;
			int stage = this.level;
			this.dropPoints = stage % 10;
			int stageInWorld = this.selectedStageInWorld = stage % 10;
			// For a non-negative level this rebuilds the same number, e.g. level 23 gives world 2,
			// stage 3, frameCount 23.
			this.frameCount = (this.selectedWorld = stage / 10) * 10 + stageInWorld;
			this.autoFire = false;
			copyDefaults();
			this.gameState = 5;
			// unlockedStages is raised to at least two past the cleared stage and capped at 60, but a
			// unlockedStages of exactly 50 is left as is.
			if (this.clearedInTime && this.unlockedStages != 50) {
				if (this.unlockedStages <= this.level + 2) {
					this.unlockedStages = this.level + 2;
				}
				this.unlockedStages = this.unlockedStages < 60 ? this.unlockedStages : 60;
			}
			if (!this.stageFailed) {
				// A best time of 0 means no record, so any first time is kept; afterwards only a
				// lower stageClock replaces it, and the rank is recalculated only with it.
				if (this.bestTimes[this.level] == 0
						|| this.bestTimes[this.level] > this.stageClock) {
					this.clearStates[this.level] = calcRank(this.level);
					this.bestTimes[this.level] = this.stageClock;
				}
			}
			this.hasSuspendedGame = false;
			this.menuIndex = 0;
			writeSave();
			break;
		default:
			this.redrawRequested = false;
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
		this.entryX[this.entryCount] = x + 2;
		this.entryY[this.entryCount] = y + 2;
		this.entryLabels[this.entryCount] = caption;
		this.entryRightTexts[this.entryCount] = null;
		this.entryWidth[this.entryCount] = width - 4;
		this.entryFontHeight[this.entryCount] = graphics.getFontHeight();
		this.entryHeight[this.entryCount] = height - 4;
		this.entryIds[this.entryCount] = value;
		// The yes button is highlighted when dialogYes is set, the no button otherwise.
		if ((this.dialogYes && value == 0) || (!this.dialogYes && value == 1)) {
			drawRectOutline(x + 1, y + 1, this.entryWidth[this.entryCount] + 1,
					this.entryHeight[this.entryCount] + 1,
					Color.rgb(255, 255, 0));
			drawRectOutline(x, y, this.entryWidth[this.entryCount] + 3,
					this.entryHeight[this.entryCount] + 3,
					Color.rgb(255, 255, 0));
		}
		this.entryCount += 1;
		// entryCount is advanced first, and the first touch point decides whether this button
		// starts pressed.
		drawEntry(value, findEntryAt(this.pointerX[0], this.pointerY[0], false) == value);
	}

	private boolean shiftEnemyDownToPassable(final int index) {
		int gridX = toCellIndex(this.enemyX[index] + 400);
		int gridY = toCellIndex(this.enemyY[index] + 400);
		while (!this.isPassable(gridX, gridY)) {
			final int oldY = this.enemyY[index];
			this.enemyY[index] = oldY + 10;
			// oldY + 410 is the new enemyY + 400, so the probe follows the enemy down in 10-unit
			// steps; positions are in hundredths of a pixel, as drawStage divides them by 100.
			gridY = toCellIndex(oldY + 410);
			if (gridX < 0 || gridY < 0 || gridX > this.mapWidth - 1
					|| gridY > this.mapHeight - 1) {
				// Once the probe leaves the map, the enemy is clamped to x -200..22200 and y
				// -200..20200, and false reports that it found no footing.
				int x = this.enemyX[index];
				if (x <= -200) {
					x = -200;
				}
				this.enemyX[index] = x;
				this.enemyX[index] = x < 22200 ? x : 22200;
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
		gridX = toCellIndex(this.enemyX[index] - 400) + 1;
		gridY = toCellIndex(this.enemyY[index] + 400);
		while (!this.isPassable(gridX, gridY)) {
			final int oldY = this.enemyY[index];
			this.enemyY[index] = oldY + 10;
			gridY = toCellIndex(oldY + 410);
			if (gridX < 0 || gridY < 0 || gridX > this.mapWidth - 1
					|| gridY > this.mapHeight - 1) {
				int x = this.enemyX[index];
				if (x <= -200) {
					x = -200;
				}
				this.enemyX[index] = x;
				this.enemyX[index] = x < 22200 ? x : 22200;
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
		return this.enemyX[index] != this.homeX
				|| this.enemyY[index] != this.homeY;
	}

	private void showMessageDialog(final String title, final String msg,
			final int pad, final int top) {
		// The dialog is centered by equal margins, e.g. pad 20 gives a width of 200.
		final int rw = 240 - pad * 2;
		final int rh = 240 - top * 2;
		drawPanel(pad, top, rw, rh);
		drawCenteredText(title, top + 8);
		drawTextColor(wrapText(msg, rw - 24), pad + 12, top + 28, Color.rgb(255, 255, 255));
	}

	private void drawBackMenu() {
		setNames("", "戻る");
		drawStatusBar();
		drawMenu(this.menuLabels, this.battleMenuIndex);
	}

	private GameImage getSprite(final int kind) {
		GameImage sprite = null;
		if (this.portraitLayout) {
			switch (kind) {
			case 0:
				sprite = this.padUpImage;
				break;
			case 1:
				sprite = this.padDownImage;
				break;
			case 2:
				sprite = this.padLeftImage;
				break;
			case 3:
				sprite = this.padRightImage;
				break;
			case 4:
				sprite = this.padEnterImage;
				break;
			case 5:
			case 6:
				// adFlagBottom takes priority over keyLayout for kinds 5 and 6.
				sprite = this.keyLayout ? this.padLabel3Image : this.padLabel2Image;
				if (this.adFlagBottom) {
					sprite = this.padLabel4Image;
				}
				break;
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				sprite = this.padLabel4Image;
				break;
			case 13:
			case 14:
				sprite = this.yPadEnterImage;
				break;
			case 15:
				sprite = this.miniGamesImage;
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
				sprite = this.yPadMiniImage;
				break;
			default:
				break;
			}
		} else {
			switch (kind) {
			case 0:
				sprite = this.yPadUpImage;
				break;
			case 1:
				sprite = this.yPadDownImage;
				break;
			case 2:
				sprite = this.yPadLeftImage;
				break;
			case 3:
				sprite = this.yPadRightImage;
				break;
			case 4:
			case 13:
			case 14:
				sprite = this.yPadEnterImage;
				break;
			case 5:
			case 6:
				sprite = this.yPadLabel2Image;
				break;
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				sprite = this.padLabel4Image;
				break;
			case 15:
				sprite = this.miniGamesImage;
				break;
			default:
				break;
			}
		}
		// classicSprites overrides kinds 0 to 4 after either set was chosen.
		if (this.classicSprites) {
			switch (kind) {
			case 0:
				sprite = this.yPadUpImage;
				break;
			case 1:
				sprite = this.yPadDownImage;
				break;
			case 2:
				sprite = this.yPadLeftImage;
				break;
			case 3:
				sprite = this.yPadRightImage;
				break;
			case 4:
				sprite = this.yPadEnterImage;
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
					this.spriteCellWidths[slot] = scaleByRate(this.spriteWidths[slot]);
					this.spriteCellHalfHeights[slot] = scaleByRate(this.spriteHalfHeights[slot]);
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
			switch (this.battleMenuIndex) {
			case 0:
				showRestartMenu();
				return;
			case 1:
				returnToStageSelect();
				return;
			case 2:
				nextState = 14;
				break;
			case 3:
				this.controlMode = 0;
				nextState = 15;
				break;
			case 4:
				this.enemyInfoType = -1;
				cycleEnemyInfoType(true);
				nextState = 11;
				break;
			case 5:
				holdScreen();
				showMessage("保存中…");
				showHeldScreen();
				this.hasSuspendedGame = true;
				// Saving returns to state 0 instead of staying in the menu.
				writeSave();
				this.menuIndex = 1;
				this.gameState = 0;
				return;
			case 6:
				this.hasSuspendedGame = true;
				quitGame();
				return;
			default:
				return;
			}
			this.gameState = nextState;
			break;
		}
		case 2: {
			int current = this.battleMenuIndex;
			// The menu cursor wraps both ways over menuLabels.
			this.battleMenuIndex = (current <= 0 ? this.menuLabels.length : current) - 1;
			break;
		}
		case 3: {
			int current = this.battleMenuIndex;
			this.battleMenuIndex = current < this.menuLabels.length - 1 ? current + 1 : 0;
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
		while (this.overlapsPlayer(this.enemyX[slot], this.enemyY[slot])) {
			this.enemyY[slot] += 10;
			moved = true;
			// Stops once the enemy is more than 1000 units below homeY, even if still near
			// the player.
			if (this.homeY + 1000 < this.enemyY[slot]) {
				moved = true;
				break;
			}
		}
		// True whenever at least one step was taken.
		return moved;
	}

	private void drawBattleScreen() {
		drawStatusBar();
		drawStage();
	}

	private byte[] fetchUrl(final String address) {
		String url = replaceAll(address, "http://android.games.example/",
				"https://games.example/sp/android/");
		url = replaceAll(url, "http://games.example/", "https://games.example/");
		// The setting tank.server (scheme, host and port) sends the requests to another server.
		String server = System.getProperty("tank.server");
		if (server != null) {
			url = server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
		}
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

	private boolean hasAllSsRanks() {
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
			if (this.toggleEnabled && this.autoMode) {
				this.autoMoveDirection = this.autoMoveDirection != 2 ? 2 : -1;
			}
			break;
		case 12:
			break;
		case 16:
			this.toggleEnabled = !this.toggleEnabled;
			break;
		case 15:
			this.autoMode = !this.autoMode;
			break;
		case 13:
			break;
		case 3:
			if (this.toggleEnabled && this.autoMode) {
				this.autoMoveDirection = this.autoMoveDirection != 3 ? 3 : -1;
			}
			break;
		case 4:
			if (this.toggleEnabled && this.autoMode) {
				this.autoMoveDirection = this.autoMoveDirection != 1 ? 1 : -1;
			}
			break;
		case 5:
			if (this.toggleEnabled && this.autoMode) {
				this.autoMoveDirection = this.autoMoveDirection != 0 ? 0 : -1;
			}
			break;
		case 17:
			this.autoMoveDirection = -1;
			break;
		case 7:
			this.gameState = 12;
			this.battleMenuIndex = 0;
			break;
		case 9:
			// Reuses the main menu dispatch by setting its cursor first, so this leads to state
			// 14; kind 11 does the same for the ranking entry.
			this.battleMenuIndex = 2;
			onMenuKey(1);
			break;
		case 14:
			break;
		case 11:
			this.battleMenuIndex = 4;
			onMenuKey(1);
			break;
		case 10:
			this.gameState = 15;
			break;
		case 6:
			if (this.portraitLayout) {
				do {
					this.selectedWeapon = this.selectedWeapon >= 6 ? 1 : this.selectedWeapon + 1;
				} while (!this.hasWeapon(this.selectedWeapon));
				resetFireCooldown();
			} else {
				this.directWeaponKeys = !this.directWeaponKeys;
			}
			break;
		default:
			this.redrawRequested = false;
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
		// Tanks are dimmed while any overlay flag is set or in states GSL_INFO, 3 and 7.
		boolean dimmed = this.hoverValid || this.keyLayout || this.adFlagBottom;
		if (this.gameState == GSL_INFO || this.gameState == 3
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

	private boolean shiftPlayerDownToPassable(final int mode) {
		int gridX = toCellIndex(this.playerX + 400);
		int gridY = toCellIndex(this.playerY + 400);
		if (!this.isPassable(gridX, gridY)) {
			// moveBlocked is only ever set here, never cleared.
			this.moveBlocked = true;
		}
		int count = 0;
		// count is not reset between the two probes, so the player falls at most 35 steps of 10 in
		// total.
		while (!this.isPassable(gridX, gridY) && count < 35) {
			final int oldY = this.playerY;
			this.playerY = oldY + 10;
			gridY = toCellIndex(oldY + 410);
			count++;
		}
		gridX = toCellIndex(this.playerX - 400) + 1;
		gridY = toCellIndex(this.playerY + 400);
		if (!this.isPassable(gridX, gridY)) {
			this.moveBlocked = true;
		}
		while (!this.isPassable(gridX, gridY) && count < 35) {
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
		drawTextColor(wrapText(msg, rw - 24), pad + 12, top + 28, Color.rgb(255, 255, 255));
	}

	private void showStatus() {
		drawPanel(24, 56, 192, 148);
		drawCenteredText("状況確認", 66);
		final int best = this.bestTimes[this.level];
		String bestTime;
		String bestRank;
		// A best time of 0 means the stage has no record yet, so time and rank both show "--".
		if (best == 0) {
			bestTime = "--";
			bestRank = "--";
		} else {
			bestTime = formatTimeCentis(best);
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
		drawLabelPair(area, formatSignedTime(this.stageClock / 100), y + step * i++);
		drawLabelPair("制限時間", formatTime(this.timeLimit), y + step * i++);
		drawLabelPair("過去挑戦回数",
				this.tryCounts[this.level] != 0 ? this.tryCounts[this.level] + "回"
						: "--", y + step * i++);
		drawLabelPair("過去ベスト", bestTime, y + step * i++);
		drawLabelPair("過去ランク", bestRank, y + step * i++);
		drawLabelPair("残敵タンク数", "" + countLivingEnemies(), y + step * i++);
	}

	private int averageStat() {
		// Integer division drops any partial row, e.g. 20 enemies give 2 rows.
		return this.totalStatPoints() / 7;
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
			// Entry c is set when unlockedStages reaches group * 10 + c + 1, e.g. group 2 with unlockedStages 25
			// sets entries 0 to 4.
			if (this.unlockedStages >= c + first) {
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
			this.statValues[this.cursorIndex] += this.adjustPower(this.statValues[this.cursorIndex],
					this.currentValues[this.cursorIndex], b, b2, b3);
			break;
		}
		case 19:
		case 18: {
			final boolean positive = key == 19;
			int delta;
			// Keeps applying adjustPower until it returns 0, so it relies on adjustPower reaching
			// 0 at some limit.
			do {
				delta = this.adjustPower(this.statValues[this.cursorIndex],
						this.currentValues[this.cursorIndex], positive, false, false);
				this.statValues[this.cursorIndex] += delta;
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
		// unspentExp is held within 0..10000 after every key, whatever branch ran.
		this.unspentExp = ((this.unspentExp > 10000) ? 10000
				: this.unspentExp);
		this.unspentExp = ((this.unspentExp < 0) ? 0 : this.unspentExp);
	}

	private void pauseGame() {
		this.activity.setActive(false);
		this.pauseCursor = 0;
		// The current state is kept in lastPhase so the pause screen can return to it.
		this.lastPhase = this.gameState;
		this.calibrationResetShown = false;
		this.gameState = GSL_BOOT;
		this.centerTimer = true;
	}

	public void pressKey(int key) {
		int index = remapKeyIndex(key);
		this.idleSince = 0L;
		if (index == -1) {
			return;
		}
		// One bit per button index; releaseKey clears the same bit.
		this.heldKeyMask |= 1 << index;
		this.keyPressed[index] = true;
	}

	public void releaseKey(int key) {
		int index = remapKeyIndex(key);
		if (index == -1) {
			return;
		}
		this.heldKeyMask &= ~(1 << index);
		this.buttonPressed[index] = true;
	}

	public void pressKeyTimed(int key) {
		this.pressKey(key);
		this.stampKeyTime(key);
	}

	public void stampKeyTime(int key) {
		int index = this.remapKeyIndex(key);
		if (index == -1) {
			return;
		}
		// Stamps a time 100 ms in the future.
		this.expireTimes[index] = System.currentTimeMillis() + 100L;
	}

	public void setGame(Tank game) {
		this.activity = game;
		// The update check's failure is told only while the device may use the network.
		android.net.NetworkInfo network = ((android.net.ConnectivityManager) game
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		this.netAllowed = network != null && network.isConnected();
	}

	public void updateLayout(int orient, int width, int height) {
		Log.i("MyTrace", "orient = " + orient + " width = " + width + " height = " + height);
		// Any orient other than 1 counts as portrait. tenKeyLayout takes priority over keyLayout, and
		// keyLayout excludes flippedLayout.
		boolean portrait = orient != 1;
		this.portraitLayout = portrait;
		this.tenKeyLayout = portrait && (this.optionFlags & 512) != 0;
		this.keyLayout = !this.tenKeyLayout && portrait && (this.optionFlags & 256) != 0;

        this.flippedLayout =
			portrait && !this.keyLayout && (this.optionFlags & 128) != 0;

		// adFlagBottom is not set here, so its earlier value is used. extendedMode is never set
		// while tenKeyLayout.
		this.extendedMode =
				(!this.tenKeyLayout
				&& (orient == 1 || this.keyLayout
				|| portrait && !this.keyLayout && !this.adFlagBottom
				&& (this.optionFlags & 1024) == 0));

		this.surfaceWidth = width;
		this.surfaceHeight = height;
	}

	public void resetInput() {
		// In GSL_OVS this returns after only setting the graphics state, so the timer mask, sound
		// pool and isLoading stay as they were.
		if (this.timerRepeats[1]) {
			GameView.graphics.setState(3);
			if (this.gameState == GSL_OVS) {
				return;
			}

			this.clearBuffersAndPlayBgm();
		}

		this.initSoundPool();
		this.heldKeyMask = 0;
		this.isLoading = this.gameState != GSL_OVS && this.dragging2;
	}

	public void releaseResources2() {
		if (this.bgmPlayer != null) {
			this.bgmPlayer.release();
		}

		if (this.hitSoundPlayer != null) {
			this.hitSoundPlayer.release();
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
			this.activity.prepareInterstitial();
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

	void drawTileAt(int x, int y, int tile) {
		drawMapChip(x, y, tile, -1);
    }

	public void updateScreen() {
		holdScreen();

		renderer.setFontSize(12);

		switch (gameState) {
			case -2:
				drawColoredBar(0, 0, 240, 240, Color.rgb(0, 0, 0));
				// Failing the check while network is allowed moves to -3 with the message;
				// otherwise init runs and the state becomes 0.
				if (!this.checkUpdate(true) && netAllowed) {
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
					showHeldScreen();
					holdScreen();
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
				flushSlotUpdates();
				showHelp();
				break;
			case 8:
				updateText(1, "");
				updateText(2, "戻る");
				flushSlotUpdates();
				showOptionsMenu();
				break;
			case 9:
				updateText(1, "");
				updateText(2, "戻る");
				flushSlotUpdates();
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

		showHeldScreen();
	}

    /**
     * The sheet holds 12 tiles per row at 20 px each, so tile 25 is column 1, row 2, read from
     * (20, 40). Modes 4 to 7 draw only the top-left, top-right, bottom-left or bottom-right 10 px
     * quarter, at the matching offset.
     */
    void drawMapChip(int x, int y, int tile, int mode) {
        int col = tile % 12;
        int row = tile / 12;
        switch (mode) {
            case 4:
                renderer.drawRegion(mapChipImage, x, y, col * 20, row * 20, 10, 10);
                break;
            case 5:
                renderer.drawRegion(mapChipImage, x + 10, y, col * 20 + 10, row * 20, 10, 10);
                break;
            case 6:
                renderer.drawRegion(mapChipImage, x, y + 10, col * 20, row * 20 + 10, 10, 10);
                break;
            case 7:
                renderer.drawRegion(mapChipImage, x + 10, y + 10, col * 20 + 10, row * 20 + 10, 10, 10);
                break;
            default:
                renderer.drawRegion(mapChipImage, x, y, col * 20, row * 20, 20, 20);
                break;
        }
    }

	public void onKeyEvent(int event, int key) {
		// Handlers may set redrawRequested to ask for a redraw, so it is cleared first and each event
		// starts without one.
		this.redrawRequested = false;
		switch (event) {
			case 0:
				this.redrawRequested = true;
				// A new key-down restarts the auto-repeat count used in handleKeyRepeat.
				this.repeatTicks = 0;
				if (this.isInMenuState(key)) {
					this.repeatKey = key;
				}
				this.handleKeyInput(key);
				break;
			case 1:
				if (this.isCleared) {
					this.isCleared = false;
					this.postTextInputDialog("", 0);
				}
				break;
			case 2:
				this.handleKeyRepeat(key);
				break;
			// Event 3 only forces a redraw.
			case 3:
				this.redrawRequested = true;
		}

		if (this.redrawRequested) {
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
		// GSL_OVS always accepts; otherwise input is accepted only when not busy and in state 0
		// or 1.
		if (this.gameState != GSL_OVS) {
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
				this.closeNotice();
				break;
			}
		}
	}

	public boolean isWideScreen() {
		return Tank.isEmulator && !this.portraitLayout;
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

		if (this.isInMenuState(this.repeatKey)) {
			switch (this.repeatKey) {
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
					// tick and on every tick from the 5th. Holding key 4 for 50 ticks sets expBonusMode;
					// holding key 5 for 50 ticks clears it.
					if ((this.getHeldKeys() & 1 << this.repeatKey) != 0) {
						++this.repeatTicks;
						if (this.repeatTicks == 3 || this.repeatTicks >= 5) {
							this.handleKeyInput(this.repeatKey);
							this.redrawRequested = true;
						}

						if (this.repeatTicks == 50 && this.repeatKey == 4) {
							this.expBonusMode = true;
						}

						if (this.repeatTicks == 50 && this.repeatKey == 5) {
							this.expBonusMode = false;
						}
					} else {
						this.repeatTicks = 0;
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
			this.tapPromptVisible = !this.tapPromptVisible;
			if (this.gameState == 0 || this.gameState == 3) {
				this.redrawRequested = true;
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

		if ((config.keyboard != Configuration.KEYBOARD_QWERTY || Tank.portraitLocked)
				&& !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BUTTON_START)) {
			if (config.keyboard == Configuration.KEYBOARD_12KEY) {
				this.centerTimer = true;
				if (this.orientation == 0) {
					this.orientation = 1;
					if (config.navigation == Configuration.NAVIGATION_DPAD) {
						this.optionFlags |= 512;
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
		if ((this.optionFlags & 512) != 0 && !this.centerTimer) {
			this.optionFlags &= -513;
		}

		if ((this.optionFlags & 256) != 0) {
			this.optionFlags &= -513;
		}

		this.onIdle2();
		if (firstRun) {
			this.onIdle();
		}

		// 4064 is 0xFE0, which copies bits 5 to 11 of optionFlags; the orientation goes in bit 16 and
		// up.
		this.achievements[0] |= this.optionFlags & 4064;
		this.achievements[0] |= this.orientation << 16;
		Log.i(
				"MyTrace",
				"andConfigSts = "
						+ this.optionFlags
						+ " andConfigOrient = "
						+ this.orientation
						+ " conteConfigOrient[0] = "
						+ this.achievements[0]);
		this.updateDailyCounter();
		return this.orientation;
	}

	public void clearBuffersAndPlayBgm() {
		this.stopTimer(1);
		this.startTimer(1);
		this.stopTimer(0);
		this.startTimer(0);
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
            drawArrowHead(28, 80 + this.cursorIndex * 16 - 16, Color.rgb(0xff, 0xff, 0x00), 1);
            int xBase = 36;
            int yi = 60;
            switch (this.controlMode) {
                case 0:
                    drawCenteredText("現在のタンク能力", 40, Color.rgb(0xaa, 0xff, 0xaa), Color.rgb(0x00, 0x00, 0x00));
                    drawAbilityList(48, 60, false);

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
                            drawTextColor(this.weaponTexts[i][0], 48, yi, Color.rgb(0xff, 0xff, 0xff));
                            yi += 16;
                        }
                    }
                    drawTextColor(this.weaponTexts[this.cursorIndex][1], xBase, 182, Color.rgb(0xff, 0xff, 0xff));
                    break;

                case 2:
                    drawCenteredText("使用可能タンク", 40, Color.rgb(0xaa, 0xff, 0xaa), Color.rgb(0x00, 0x00, 0x00));
                    drawColoredBar(172 - 6, 60, 40, 40, Color.rgb(0, 0, 0));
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

    private int computeStrikeLevel(int enemy) {
        // Column 5 of the damage table is used for diagonal bullets, and column 4 otherwise.
        int value = this.enemyTankStats[this.enemyType[enemy]][this.enemySpecialShot[enemy] ? 5 : 4];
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
        if (!this.portraitLayout || !Tank.bannerAdsEnabled) {
            this.activity.setPaused(true);

            this.updateText(1, "");
            this.updateText(2, "");

            flushSlotUpdates();
            // portraitLayout selects the layout: the strip above the 240-wide area is blacked out,
            // otherwise the strips to its left and right.
            if (this.portraitLayout) {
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

    private void rebuildLayout() {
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
                // Weapon labels appear only when directWeaponKeys is set and portraitLayout is not. Each button
                // stays empty unless hasWeapon reports that weapon.
                if (this.directWeaponKeys && this.portraitLayout == false) {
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
                    // The stop label is shown only in auto mode with autoMoveDirection not -1.
                    less = (this.autoMode && this.autoMoveDirection != -1 ? "移動\n停止" : "");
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

            this.stageClock += 5;

            timeProcess();

            this.battleTick++;

            // The wave clock gains 5 per battle tick, so with no holds a wave fires every 20
            // ticks. The wave number is the clock divided by 100.
            if (this.stageClock % 100 == 0)
                triggerWave(this.stageClock / 100);

            // cleared counts consecutive ticks with all enemies down. Subtracting the 5 again
            // holds the wave clock still, and 30 such ticks in a row end the battle with
            // showResult(false).
            if (this.areEnemiesDefeated()) {
                this.cleared++;
                triggerWave(-1);
                if (this.cleared >= 1)
                    this.stageClock -= 5;
                if (this.cleared >= 30) {
                    showResult(false);
                }
            } else this.cleared = 0;

            // defeatTicks counts consecutive ticks with playerHp at zero or below. The 5th adds an
            // effect at the player's cell, the 10th sets playerFacing to 4, and the 30th ends the battle
            // with showResult(true). Any tick with HP left resets the count.
            if (this.playerHp <= 0) {
                this.stageClock -= 5;
                switch (this.defeatTicks) {
                    case 5:
                        this.addEffect(this.playerX + 1000, this.playerY + 1000, 2);
                        tickThrottled();
                        break;
                    case 10:
                        playerFacing = 4;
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
        stopTimer(1);

        // This runs nine frames, w = 0, 2, ..., 16, about 15 ms apart.
        for (int w = 0; w < 18; w += 2) {
            holdScreen();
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
            showHeldScreen();
            sleepMillis(15);
        }
        stopTimer(1);
        startTimer(1);
    }

    private void drawMultilineText(String text, int x, int y) {
        // Each line after the first is 16 px below the one before, whatever the font. Text after
        // the last newline is drawn too, even when empty.
        y += renderer.getAscent() - renderer.getFontDescent();
        for (int index = 0; true;) {
            int p = text.indexOf('\n', index);
            if (p == -1) {
                renderer.drawString(text.substring(index), x, y);
                return;
            }
            renderer.drawString(text.substring(index, p), x, y);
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

    private int computeDamage(int enemySlot, int type, int level, boolean critical) {
        int[] data = weaponStats[type];
        // Integer math runs left to right, so each division truncates before the next step.
        // Example: data[0]=100, level=10 and data[7]=50 give 105; times 1000 over an enemy value
        // of 1000 gives 105; with armor 20 it becomes 105*80/100=84.
        int damage = (data[0] + level * data[7] / 100) * 1000 / this.enemyTankStats[this.enemyType[enemySlot]][2]
                * (100 - this.levelModifiers[this.blockDir[enemySlot]][2]) / 100;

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
                    // A normalGunPercent of 200 leaves the damage unchanged, and 100 halves it.
                    damage = damage * this.normalGunPercent / 200;
                    // Each type-0 hit adds at least 50 to ammoCharge. Every 200 collected yields one
                    // ammo, capped at maxMp, and the remainder carries over.
                    this.ammoCharge += this.statValues[3] / 10 + 50;
                    if (this.ammoCharge >= 200) {
                        this.ammoCount++;
                        if (this.ammoCount >= maxMp) {
                            this.ammoCount = maxMp;
                        }
                        this.ammoCharge = this.ammoCharge - 200;
                    }
                    break;
                default:
                    damage = damage * this.specialGunPercent / 200;
            }
        }
        // enemyLevel values 1 to 3 scale damage to 60, 36 and 22 percent. Any other value leaves it
        // as is.
        switch (this.enemyLevel[enemySlot]) {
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
                    this.heldKeyMask &= ~(1 << i);
                    break;
                }
            }
        }
    }

    private void updateBlinkState() {
        if (findSlot(15) != -1 && this.gameState != GSL_OVS) {
            if (this.blinkStartTime == 0) {
                this.blinkStartTime = System.currentTimeMillis();
            }
            // The flag flips once every 60000 ms while slot 15 exists and the state is not GSL_OVS.
            if (System.currentTimeMillis() - this.blinkStartTime >= 60000) {
                this.blinkOn ^= true;
                this.blinkStartTime = System.currentTimeMillis();
                setLabel(15, " Acme\nゲーム");
            }
        }

        // buttonHeld turns on only after the game stays in an active state for 1000 ms. Leaving the
        // state or padPressed[0] resets it, and when Tank.bannerAdsEnabled is set, the game pause follows
        // buttonHeld.
        if (this.gameState != GSL_OVS && !this.hasSuspendedGame && this.bonusScore>=3) {
            if (isActiveState(this.gameState)==true) {
                if (this.activeTimerRunning==false) {
                    this.activeTimerRunning = true;
                    this.messageStartTime = System.currentTimeMillis();
                }
            } else {
                this.activeTimerRunning = false;
                this.buttonHeld=false;
            }

            if (padPressed[0]) {
                this.activeTimerRunning = false;
                this.buttonHeld=false;
            }
            if (this.activeTimerRunning && System.currentTimeMillis() - this.messageStartTime >= 1000) {
                this.buttonHeld = true;
            } else {
                this.buttonHeld = false;
            }
            if (Tank.bannerAdsEnabled) {
                this.activity.setPaused(this.buttonHeld);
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
        computeDistances((this.playerX + 1000) / 2000, (this.playerY + 1000) / 2000);
        movePlayer();
        checkEventHits();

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
        if (this.cooldownFrames == 0) {
            fireBullet();
        }
        updateEffects();
        updateItems();
        updateEnemies();
        updateEnemyShots();
        updateBlasts();

        for (int i = 0; i < this.enemySlotCount; i++) {
            if (this.enemyShotCooldown[i] > 0) {
                this.enemyShotCooldown[i]--;
            }
            if (this.enemySpecialCooldown[i] > 0) {
                this.enemySpecialCooldown[i]--;
            }
        }
        if (this.flashTimer > 0) {
            this.flashTimer--;
        }
        if (this.cooldownFrames > 0) {
            this.cooldownFrames--;
        }
        if (this.ammoBonus > 0) {
            this.ammoBonus--;
        }
        if (this.effectTimerValue > 0) {
            this.effectTimerValue--;
        }
        // when the timer runs out, the waiting enemies come back with full health
        if (this.reviveTimer > 0 && --this.reviveTimer == 0) {
            for (int i = 0; i < this.enemySlotCount; i++) {
                if (this.enemyRevivePending[i]) {
                    this.enemyRevivePending[i] = false;
                    this.enemyHealth[i] = 1000;
                }
            }
        }
        // a cell whose high byte is 112 refills faster
        if ((this.tileMap[(this.playerY + 1000) / 2000][(this.playerX + 1000) / 2000] & 0xff00) >> 8 == 112) {
            if (this.playerHp > 0) {
                if (this.battleTick % 2 == 0) {
                    this.playerHp++;
                }
                if (this.battleTick % 4 == 0) {
                    this.ammoCount++;
                }
            }
        }
        // At the regular rate, one HP comes every 8 ticks (when battleTick % 8 is 6) and one ammo
        // every 3 ticks.
        if (this.playerHp > 0 && this.battleTick % 8 == 6) {
            this.playerHp++;
        }
        if (this.battleTick % 3 == 0) {
            this.ammoCount++;
        }
        // Flag bit 4 caps playerHp at 1.
        if ((this.flags & 4) != 0) {
            this.playerHp = this.playerHp < 1 ? this.playerHp : 1;
        }
        // The caps go last so the refills above never leave a count above maxHp or maxMp.
        if (this.playerHp >= this.maxHp) {
            this.playerHp = this.maxHp;
        }
        if (this.ammoCount >= this.maxMp) {
            this.ammoCount = this.maxMp;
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
        for (int i = 0; i < this.enemySlotCount; i++) {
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
        String target = replaceAll(url, "//pt.vendor.example/", "//android.vendor.example/app/");
        // the bare portal address goes to the main page
        Uri uri = Uri.parse(target.equals("http://android.vendor.example/") || target.equals("https://android.vendor.example/")
                ? "https://vendor.example/" : target);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        this.activity.startActivity(intent);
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
                    if (this.slotVisible[pos] == true) {
                        this.slotVisible[pos] = false;
                        synchronized (LockHolder.lock) {
                            graphics.save();
                            drawSlot(slot, false);
                            graphics.restore();
                        }
                    }
                } else if (this.slotVisible[pos] == false && (this.softKey1Label.toString().equals("") == false || this.softKey2Label.toString().equals("") == false)) {
                    this.slotVisible[pos] = true;
                    synchronized (LockHolder.lock) {
                        graphics.save();
                        drawSlot(slot, false);
                        graphics.restore();
                    }
                }
            }
        }
    }

    private void waitUntilClear(int timeoutMs) {
        this.dragging = true;
        // The second loop polls every 15 ms, so timeoutMs acts as a limit in milliseconds; 300
        // allows 20 polls. A value of -1 waits until a flag bit appears, with no limit.
        int i = timeoutMs / 15;
        stopTimer(1);

        // First wait for any pending bits to clear, so the wait below sees a new bit rather than
        // an old one.
        while (getHeldKeys() != 0)
            sleepMillis(15);
        while (getHeldKeys() == 0) {
            sleepMillis(15);
            if (timeoutMs == -1)
                continue;
            if (--i == 0)
                break;
        }

        resetKeys();
        stopTimer(1);
        startTimer(1);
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
            if (shotInUse[i]) {
                int[] hitPos = new int[2];
                int step = 0;
                while (true) {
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
                                            unitY[i] += this.weaponStats[unitType[i]][1];
                                        }
                                    } else {
                                        unitY[i] -= this.weaponStats[unitType[i]][1];
                                    }
                                } else {
                                    unitX[i] -= this.weaponStats[unitType[i]][1];
                                }
                            } else {
                                unitX[i] += this.weaponStats[unitType[i]][1];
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
                                        if (findNearestTarget(i, target)) {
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
                                                // slot 2 flies straight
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
                                            // slot 2 flies straight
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
                                        tickThrottled();
                                        // non-piercing shots stop at the hit position
                                        if ((this.weaponStats[unitType[i]][3] & 2) == 0) {
                                            unitX[i] = hitPos[0];
                                            unitY[i] = hitPos[1];
                                            // The shot is removed at the hit position without
                                            // finishing its sub-steps.
                                            break removeShot;
                                        }
                                    }
                                } else if (hitTarget(i, hitPos)) {
                                    shotHit[i] = true;
                                    tickThrottled();
                                    if ((this.weaponStats[unitType[i]][3] & 2) == 0) {
                                        unitX[i] = hitPos[0];
                                        unitY[i] = hitPos[1];
                                        break removeShot;
                                    }
                                }
                            }
                            byte curType = unitType[i];
                            // A nonzero spec[3] skips the wall test entirely. Otherwise the first
                            // wall contact ends the shot. Age grows once per sub-step, so by 5 per
                            // frame.
                            if (this.weaponStats[curType][3] != 0 || !hitsSolidTile(unitX[i], unitY[i], curType)) {
                                shotAge[i]++;
                                step++;
                                continue;
                            }
                            tickThrottled();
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
                        if (shotStock > 5) {
                            shotStock = 5;
                        }
                    }
                    shotInUse[i] = false;
                    break;
                }
            }
        }
    }

    private void drawCenteredText(String text, int y, int color, int shadowColor) {
        // Centres on a 240-wide area with integer division: width 100 gives x 70, width 101 gives
        // x 69.
        drawShadowedText(text, (240 - measureMaxLineWidth(text)) / 2, y, color, shadowColor);
    }

    private int hitTestIfEnabled(int x, int y, int layer) {
        // A disabled layer reports -1 without calling hitTest.
        if (!padPressed[layer]) {
            return -1;
        }
        return hitTestButton(x, y, layer);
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
            optionFlags = stream.readInt();
            this.configToggle = stream.readInt();
            bonusScore = stream.readInt();
            lastLaunchDay = stream.readInt();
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
                        optionFlags |= 0x80;
                        this.orientation = 6;
                    }
                } else {
                    flags = optionFlags | 0x100;
                    optionFlags = flags;
                    this.orientation = 2;
                }
            } else {
                flags = optionFlags | 0x200;
                optionFlags = flags;
                this.orientation = 2;
            }
        } else {
            flags = optionFlags | 0x80;
            optionFlags = flags;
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
        dispatchKey(3, 0);
        forcedUpdate = false;
    }

    // Picks a new destination for idle enemies and moves the ones that have one.
    private void updateEnemies() {
        // The mark grid is fixed at 25 by 25, so mapHeight and mapWidth must not exceed 25.
        // Cells get their visit order 0, 1, 2... so a random number can select one reachable cell.
        int[][] marks = new int[25][25];
        for (int i = 0; i < enemySlotCount; i++) {
            if (enemyHealth[i] > 0) {
                if (this.enemyWait[i] > 0) {
                    this.enemyWait[i]--;
                } else if (!enemyMoving[i]) {
                    // When this roll succeeds, the enemy stays idle for a new wait of 10 to 35
                    // instead of choosing a target.
                    if (!chance(20)) {
                        // Adding half a cell before dividing rounds to the nearest 2000-unit cell:
                        // x 2999 gives column 1, 3000 gives column 2.
                        int col = (enemyX[i] + 1000) / 2000;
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
                                int ex = enemyX[i];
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
                        this.enemyWait[i] = randomBetween(10, 35);
                        continue;
                    }
                    this.enemyWait[i] = randomBetween(10, 35);
                }
            }
        }
        // Moving happens in a second pass, after every enemy has chosen its target. Enemies still
        // waiting or without a target stay put.
        for (int i = 0; i < enemySlotCount; i++) {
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
        drawColoredBar(0, 0, 240, 240, Color.rgb(0, 0, 0));
        clearEntries();
        drawArrowHead(40, 20, Color.rgb(255, 255, 0), 0);
        drawArrowHead(200, 20, Color.rgb(255, 255, 0), 1);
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
                renderer.drawImage(levelImage, 180, 172);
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
        drawCenteredWrappedText(string, 40, Color.rgb(255, 255, 255), 216);
    }

   public GameView(Context context) {
      super(context);
      costMap = new int[25][25];
      gridFlags = new int[25][25];
      eventX = new int[4];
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
      // achieved and enemyTypeInStage.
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
      enemyTypeInStage = new boolean[8];
      tutorialTexts = new String[]{"--"};
      stageResults = new int[6];
      primaryImage = null;
      secondaryImage = null;
      tankImages = new GameImage[5];
      fireImages = new GameImage[3];
      mapImages = new GameImage[2];
      tileMap = new int[25][25];
      bestTimes = new int[60];
      secondRecords = new int[60];
      tryCounts = new byte[60];
      clearStates = new byte[60];
      titleMenuLabels = new String[]{"\u521d\u3081\u304b\u3089", "\u7d9a\u304d\u304b\u3089", "\u30bf\u30f3\u30af\u72b6\u614b",
            "\u6210\u7e3e\u78ba\u8a8d", "\u904a\u3073\u65b9", "\u5927\u4f5c\u6226\u30b7\u30ea\u30fc\u30ba",
            "\u30aa\u30d7\u30b7\u30e7\u30f3"};
      // One label per entry of stageResults; both hold six stages.
      stageNumbers = new String[]{"001", "002", "003", "004", "005", "006"};
      textX = new int[200];
      textY = new int[200];
      texts = new String[200];
      // The touch code uses the platform API level to
      // choose between single-pointer and multi-pointer handling.
      apiLevel = Build.VERSION.SDK_INT;
      gameThread = null;
      timerRunning = new boolean[7];
      timerRepeats = new boolean[7];
      timerInterval = new int[7];
      timerRemaining = new int[7];
      bulletCount2 = 0;
      keyPressed = new boolean[28];
      buttonPressed = new boolean[28];
      expireTimes = new long[28];
      configOffsetX = new int[3];
      configOffsetY = new int[3];
      initialized = false;
      softKey1Label = new StringBuffer("");
      softKey2Label = new StringBuffer("");
      inputText = "";
      lastMinute = 0;
      padPressed = new boolean[4];
      needsRedraw = new boolean[4];
      itemActive = new boolean[4];
      engaged = new boolean[4];
      pendingTarget = new int[]{-1, -1, -1, -1};
      pointerX = new int[4];
      pointerY = new int[4];
      pointerDownX = new int[4];
      pointerDownY = new int[4];
      padKey = new int[4];
      gamepadActions = new int[]{7, 1, 6, 20};
      drawX = new int[33];
      drawY = new int[33];
      spriteCellWidths = new int[33];
      spriteCellHalfHeights = new int[33];
      slotBaseX = new int[33];
      slotBaseY = new int[33];
      spriteWidths = new int[33];
      spriteHalfHeights = new int[33];
      slotIds = new int[33];
      slotVisible = new boolean[33];
      slotPressed = new boolean[33];
      buttonEnabled = new boolean[33];
      optionRowEnabled = new boolean[10];
      activeTimers = new int[6];
      slotLabels = new StringBuffer[33];
      entryEnabled = new boolean[16];
      entryX = new int[16];
      entryY = new int[16];
      entryWidth = new int[16];
      entryHeight = new int[16];
      entryIds = new int[16];
      entryFontHeight = new int[16];
      entryLabels = new String[16];
      entryRightTexts = new String[16];
      settingsRowActions = new int[7];
      calibrationOffsetX = new int[9];
      calibrationOffsetY = new int[9];
      // A 3 by 3 layout with entries 80 apart. Entry i sits at column i % 3 and row i / 3, so
      // entry 5 is at (200, 120). calibrationOffsetX and calibrationOffsetY hold one slot per entry.
      buttonPositions = new int[][]{{40, 40}, {120, 40}, {200, 40}, {40, 120}, {120, 120}, {200, 120}, {40, 200}, {120, 200},
            {200, 200}};
      soundIds = new int[25];
      soundPlayedAt = new long[25];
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
      if (apiLevel >= 5) {
         // input stays null below API level 5. onTouchEvent checks apiLevel the same way before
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
         // exitRequested is set only by a back press from a non-gamepad device, while not busy, in state
         // 0 or 1.
         if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD
               && (event.getSource() & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK) {
            if (keyCode == KeyEvent.KEYCODE_BACK && !busy) {
               exitRequested = true;
            }
         }
      }
      // Holding a key makes Android repeat onKeyDown with the same code. lastDownKeyCode keeps the last
      // code passed on, so those repeats are dropped until onKeyUp sets it to -1. Once exitRequested is
      // set, no key reaches pressKey here.
      if ((!exitRequested && lastDownKeyCode != keyCode)) {
         if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
            || (event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
            Log.i("MyTrace","onKeyDown by Joystick key="+keyCode+",isPrevFire="+prevGamepadKeyWasB);
            if(keyCode == KeyEvent.KEYCODE_BACK) backHeld = true;
            // A gamepad back press is consumed at once and flagged until its key-up, so it never
            // reaches the B mapping below; only the gamepad centre key does.
            if(backHeld && keyCode == KeyEvent.KEYCODE_BACK) return true;
            // prevGamepadKeyWasB is true only when the previous gamepad key passed on was B (97), so a
            // gamepad centre press is dropped unless it follows a B press.
            if(prevGamepadKeyWasB!=true && keyCode == KeyEvent.KEYCODE_DPAD_CENTER && (event.getSource() & InputDevice.SOURCE_GAMEPAD)==InputDevice.SOURCE_GAMEPAD) {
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
            prevGamepadKeyWasB = keyCode == KeyEvent.KEYCODE_BUTTON_B;
            // After any face button (A 96, B 97, X 99, Y 100) has set confirming, only those, the
            // D-pad codes and the shoulder and thumb buttons 102 to 107 pass on; every other key
            // is swallowed.
            if (confirming && keyCode != KeyEvent.KEYCODE_BUTTON_A && keyCode != KeyEvent.KEYCODE_BUTTON_B
                  && keyCode != KeyEvent.KEYCODE_BUTTON_X && keyCode != KeyEvent.KEYCODE_BUTTON_Y) {
               // 方向キーとL/R系ボタン以外は無視する。
               switch (keyCode) {
               case KeyEvent.KEYCODE_DPAD_UP: // 上
               case KeyEvent.KEYCODE_DPAD_DOWN: // 下
               case KeyEvent.KEYCODE_DPAD_LEFT: // 左
               case KeyEvent.KEYCODE_DPAD_RIGHT: // 右
                  break;
               case KeyEvent.KEYCODE_BUTTON_L1:
               case KeyEvent.KEYCODE_BUTTON_R1:
               case KeyEvent.KEYCODE_BUTTON_L2:
               case KeyEvent.KEYCODE_BUTTON_R2:
               case KeyEvent.KEYCODE_BUTTON_THUMBL:
               case KeyEvent.KEYCODE_BUTTON_THUMBR:
                  break;
               default:
                  return true;
               }
            }
         }
         lastDownKeyCode = keyCode;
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
      lastDownKeyCode = -1;
      if((event.getSource() & InputDevice.SOURCE_GAMEPAD)==InputDevice.SOURCE_GAMEPAD
            || (event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
         Log.i("MyTrace","onKeyUp by Joystick key="+keyCode);
         if(keyCode == KeyEvent.KEYCODE_BACK) backHeld = false;
         // Same remapping as onKeyDown, so a press and its release reach the same action.
         if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_CENTER && (event.getSource() & InputDevice.SOURCE_GAMEPAD)==InputDevice.SOURCE_GAMEPAD) {
            keyCode = KeyEvent.KEYCODE_BUTTON_B;
         }
      }
      releaseKey(keyToAction(keyCode));
      lastKeyCode = -1;
      errorCode = -1;
      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
         // Releasing back also clears heldKeyMask.
         heldKeyMask = 0;
      }
      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK||keyCode == KeyEvent.KEYCODE_MENU) {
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
      if (apiLevel >= 5) {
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
         // Maps screen pixels to game coordinates. With offsetX 0, marginX 10 and viewScale 2, a
         // touch at x 100 becomes (100 - 0 - 20) / 2 = 40. y is also shifted up by 2.
         xp[i] = (xp[i] - offsetX - marginX * viewScale) / viewScale;
         yp[i] = (yp[i] - offsetY - marginY * viewScale) / viewScale - 2.0F;
         // In GSL_BOOT the normalized values are kept; every other state passes them
         // through computeOffset and easedOffset.
         if (gameState != GSL_BOOT) {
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
      trackballDx = event.getX();
      trackballDy = event.getY();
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
         float frx = trackballDx > 0 ? trackballDx : -0 - trackballDx;
         float fr0 = trackballDy > 0 ? trackballDy : -0 - trackballDy;
         if (frx > fr0) {
            if (trackballDx > 0 ) {
               // 5 is right, 4 is left, 3 is down (positive y) and 2 is up.
               direction = 5;
            } else if (trackballDx < -0) {
               direction = 4;
            }
         } else {
            if (trackballDy > 0) {
               direction = 3;
            } else if (trackballDy < -0) {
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
         if (handleTouchDown(direction, trackballDx,trackballDy, forward)) {
            bulletCount2 = direction;
            lastFrameTime = nowTime;
         } else {
            lastFrameTime = nowTime;
            // When handleTouchDown declines, this falls back to a key press, at most one per 100
            // ms.
            if(nowTime - trackballKeyTime > 100){
               pressKeyTimed(direction);
               bulletCount2 = direction;
               trackballKeyTime=nowTime;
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

		if ((this.optionFlags & 0x10) != 0) {
			this.activity.setOptionEnabled(true);
		}
		loadPadImages();
		loadResources();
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
			if (this.lastSeenState != this.gameState) {
				this.lastSeenState = this.gameState;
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
			if (this.postDialogCooldown > 0)
				this.postDialogCooldown -= 1;
			if (this.dialogResult != 0) {
				graphics.redraw(3);
				onTextInput(this.dialogResult, typedName);
				this.dialogResult = 0;
			}

			int indexOfPress = this.findFirstFlag();
			if (indexOfPress != -1) {
				// The press is cleared before dispatch, so a press arriving during the cooldown is
				// dropped rather than queued.
				this.keyPressed[indexOfPress] = false;

				int boardState = this.mapKey(indexOfPress);
				if (boardState != -1 && this.postDialogCooldown == 0)
				{
					// hasBomb is true only while this drawSprite call runs.
					this.hasBomb = true;
					this.dispatchKey(0, boardState);
					this.hasBomb = false;
				}
			}
			if ( (indexOfPress = findFirstPending()) != -1)
			{
				this.buttonPressed[indexOfPress] = false;
				this.hasBomb = true;
				this.dispatchKey(1, indexOfPress);
				this.hasBomb = false;
			}
			if (this.exitRequested) {
				dispatchKey(3, 0);
				exitGame();
				this.exitRequested = false;
				this.dirtyFlag = true;
			}

			if (this.dirtyFlag || this.hasHelpPanel) {
				this.dirtyFlag = false;
				this.hasHelpPanel = false;
				dispatchKey(3, 0);
			}

			if (holding) {
				holding = false;
				flushSlotUpdates();
				flushSlots7To10();
			}

			this.frameClearFlag = false;
			if (layoutRebuildPending) {
				layoutRebuildPending = false;
				rebuildLayout();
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
				if (this.timerRunning[index]) {
					this.timerRemaining[index] = (int) (this.timerRemaining[index] - startTime1);
					if (this.timerRemaining[index] < 15) {
						if (timerRepeats[index]) {
							if (this.timerRemaining[index] < -100)
								this.timerRemaining[index] = -100;
							this.timerRemaining[index] += this.timerInterval[index];
						} else {
							this.timerRunning[index] = false;
						}

						this.hasShield = true;

						this.dispatchKey(2, index);

						this.hasShield = false;

					}

					if (minGateY > this.timerRemaining[index]) {
						minGateY = this.timerRemaining[index];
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
				if (this.timerRunning[index]) {
					this.timerRemaining[index] = (int) (this.timerRemaining[index] - diffMillis);
				}
			}

			finishFrame(startTime3);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

		Log.i("MyTrace", "surfaceChanged is called!");

		// The surface is set up only while surfaceLaidOut is false.
		if (surfaceLaidOut == false)
			setupSurface(width, height);

	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {

		Log.i("MyTrace", "surfaceCreated is called!");
		surfaceLost = false;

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

		surfaceLost = true;
	}
    /**
     * Counts how often c occurs in text; with '\n' this is the number of line breaks.
     */
    private int countChar(String text, char c) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == c) {
                count++;
            }
        }
        return count;
    }

    /**
     * Width of the widest line in the current graphics font; text without '\n' is one line.
     */
    private int measureMaxLineWidth(String text) {
        int width = 0;
        for (String line : text.split("\n")) {
            width = Math.max(width, graphics.stringWidth(line));
        }
        return width;
    }

    /**
     * Draws the text in color over a copy in shadow 1 px right and 1 px down. Lines are 16 px
     * apart, as in drawMultilineText.
     */
    private void drawShadowedText(String text, int x, int y, int color, int shadow) {
        drawTextColor(text, x + 1, y + 1, shadow);
        drawTextColor(text, x, y, color);
    }

    // Labels in the default colour: white with a black shadow (disabled rows use grey 170).
    private void drawWhiteLabel(String text, int x, int y) {
        drawShadowedText(text, x, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    // Here right is the right edge of the widest line.
    private void drawTextRight(String text, int right, int y, int color, int shadow) {
        drawShadowedText(text, right - measureMaxLineWidth(text), y, color, shadow);
    }

    /**
     * Draws each line of an already wrapped text centred on the 240-wide screen, 16 px apart
     * from y, as the body of a message panel.
     */
    private void drawCenteredLine(String text, int y) {
        for (String line : text.split("\n")) {
            drawWhiteLabel(line, (240 - measureMaxLineWidth(line)) / 2, y);
            y += 16;
        }
    }

    /**
     * One row of the status panel (24..215): the label at x 40 and the value right-aligned at
     * x 200.
     */
    private void drawLabelPair(String label, String value, int y) {
        drawLabel(label, 40, y);
        drawTextRight(value, 200, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    /**
     * Outlines a rectangle like Graphics.drawRect: the one-pixel lines run through x, x + width,
     * y and y + height, so the outline covers width + 1 by height + 1 pixels.
     */
    private void drawRectOutline(int x, int y, int width, int height, int color) {
        drawColoredBar(x, y, width, 1, color);
        drawColoredBar(x, y + height, width + 1, 1, color);
        drawColoredBar(x, y, 1, height, color);
        drawColoredBar(x + width, y, 1, height, color);
    }

    /**
     * Draws a message box sized to the text (24 px wider than its widest line) in the middle of
     * the screen. Callers wrap it in holdScreen/showHeldScreen.
     */
    private void showMessage(String text) {
        drawMessageBox(text, measureMaxLineWidth(text) + 24);
    }

    /**
     * Draws a panel at top y for text lines up to width wide, centred on the screen: 14 px per
     * line and 12 px of margin on each side. A modal message is shown at once and waits for a
     * key.
     */
    private void showMessage(String text, int y, int width, boolean modal) {
        drawPanel((240 - width - 24) / 2, y, width + 24, (countChar(text, '\n') + 1) * 14 + 24);
        int lineY = y + 12;
        for (String line : text.split("\n")) {
            drawWhiteLabel(line, (240 - measureMaxLineWidth(line)) / 2, lineY);
            lineY += 14;
        }
        if (modal) {
            showHeldScreen();
            pauseAndRedraw();
        }
    }

    /**
     * Draws the yes/no dialog of state 9: the message centred in a panel with the はい/いいえ
     * buttons below it (placed as in drawQuitDialog). Keys 4/5 flip the choice and key 1 takes it.
     */
    private void drawConfirmDialog(String msg, boolean yes) {
        int height = (countChar(msg, '\n') + 1) * 16 + 58;
        int top = (240 - height) / 2;
        drawPanel(10, top, 220, height);
        drawCenteredLine(msg, top + 12);
        // The buttons are the only touch entries; showChoiceButton highlights from dialogYes.
        clearEntries();
        this.dialogYes = yes;
        showChoiceButton(40, top + height - 36, 70, 26, 0);
        showChoiceButton(130, top + height - 36, 70, 26, 1);
    }

    /**
     * Draws the 20-px status bar above the play field: HP (green) and MP (yellow) gauges and the
     * stage time as in showStatus.
     */
    private void drawStatusBar() {
        int white = Color.rgb(255, 255, 255);
        int black = Color.rgb(0, 0, 0);
        drawGradient();
        drawShadowedText("HP", 4, 4, white, black);
        drawGauge(22, 5, 60, 10, this.playerHp * 60 / this.maxHp, 0);
        drawShadowedText("MP", 90, 4, white, black);
        drawGauge(108, 5, 60, 10, this.ammoCount * 60 / this.maxMp, 1);
        drawTextRight(formatSignedTime(this.stageClock / 100), 236, 4, white, black);
    }

    /**
     * Draws the seven abilities (statLabels) with their values, 16 px apart from y; values end at
     * 240 - x. While editing (the ability-up screen) the cursor arrow marks cursorIndex and values
     * changed since copyDefaults are yellow.
     */
    private void drawAbilityList(int x, int y, boolean editing) {
        for (int i = 0; i < 7; i++) {
            boolean changed = editing && this.statValues[i] != this.currentValues[i];
            drawWhiteLabel(this.statLabels[i][0], x, y + i * 16);
            drawTextRight("" + this.statValues[i], 240 - x, y + i * 16,
                    changed ? Color.rgb(255, 255, 0) : Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        }
        if (editing) {
            // Same place as the arrow drawTankMenu draws beside drawAbilityList(48, 60, false).
            drawArrowHead(x - 20, y + 4 + this.cursorIndex * 16, Color.rgb(255, 255, 0), 1);
        }
    }

    /**
     * Gives every running loop timer its event once, as run() does when one falls due; timer
     * 0..6 limits it to that one, -1 runs them all.
     */
    private void updateFrame(int timer) {
        for (int i = 0; i < 7; i++) {
            if (this.timerRunning[i] && (timer == -1 || timer == i)) {
                dispatchKey(2, i);
            }
        }
    }

    /**
     * The loop's countdowns count the time up to the timer pass (start); the rest of the pass is
     * taken off them here, so the next pass does not miss it.
     */
    private void finishFrame(long start) {
        int spent = (int) (System.currentTimeMillis() - start);
        for (int i = 0; i < 7; i++) {
            if (this.timerRunning[i]) {
                this.timerRemaining[i] -= spent;
            }
        }
    }

    /**
     * Lifetime in ticks of an effect or blast of kind 0..2 (16, 32, 48 px). drawSprite shows the
     * first frame from 7 up, so each kind shows all three frames; bigger kinds hold the first
     * longer.
     */
    private int getEffectLifetime(int kind) {
        return 9 + kind * 2;
    }

    /**
     * Rank text for a stored rank 0..8; 8 is SS, the rank hasAllSsRanks asks for on stages 1-30.
     */
    private String getRankLetter(byte rank) {
        return new String[] {"G", "F", "E", "D", "C", "B", "A", "S", "SS"}[rank];
    }

    // Reads a byte as unsigned, 0..255.
    private int toUnsigned(byte b) {
        return b & 0xff;
    }

    // Random int from lo to hi, both included.
    private int randomBetween(int lo, int hi) {
        return lo + randomBelow(hi - lo + 1);
    }

    // Replaces every occurrence of from in text by to.
    private String replaceAll(String text, String from, String to) {
        return text.replace(from, to);
    }

    /**
     * Slot labels go through here before localizedText; they are used as they are.
     */
    private String echo(int kind, String text) {
        return text;
    }

    /**
     * Default key-index mapping of remapKeyIndex: the index stays as it is.
     */
    private int passThrough(int index) {
        return index;
    }

    /**
     * Bounds-safe "a tank may drive onto cell (col, row)": false off the map, otherwise the
     * cell-type test of isWalkable. computeDistances and the push loops rely on the false off the
     * map.
     */
    private boolean isPassable(int col, int row) {
        if (col < 0 || row < 0 || col > this.mapWidth - 1 || row > this.mapHeight - 1) {
            return false;
        }
        return isWalkable(col, row);
    }

    /**
     * True while a tank at (x, y) overlaps a living enemy. The window is the one overlapsPlayer uses
     * for an enemy against the player (|dx| < 1600, |dy| < 2000), so the two checks agree.
     */
    private boolean overlapsEnemy(int x, int y) {
        for (int i = 0; i < this.enemySlotCount; i++) {
            if (this.enemyHealth[i] > 0 && Math.abs(x - this.enemyX[i]) < 1600
                    && Math.abs(y - this.enemyY[i]) < 2000) {
                return true;
            }
        }
        return false;
    }

    /**
     * After an upward move: pushes the player back down in 10-unit steps while it overlaps an
     * enemy, stopping once it is more than 100 below homeY. True if it moved at all (the
     * counterpart of pushPlayerUp, pushPlayerRight and slideBack).
     */
    private boolean pushPlayerDown() {
        boolean moved = false;
        while (overlapsEnemy(this.playerX, this.playerY)) {
            this.playerY += 10;
            moved = true;
            if (this.homeY + 100 < this.playerY) {
                break;
            }
        }
        return moved;
    }

    /**
     * After a -X move: pushes enemy index right in 10-unit steps until the cells under its left
     * edge (top, then bottom probe) are passable, as shiftEnemyDownToPassable does for a -Y move. False when a
     * probe leaves the map; otherwise true if the enemy ended away from homeX/homeY.
     */
    private boolean shiftEnemyRightToPassable(int index) {
        int col = toCellIndex(this.enemyX[index] + 400);
        int row = toCellIndex(this.enemyY[index] + 400);
        while (!isPassable(col, row)) {
            this.enemyX[index] += 10;
            col = toCellIndex(this.enemyX[index] + 400);
            if (enemyLeftMap(index, col, row)) {
                return false;
            }
        }
        row = toCellIndex(this.enemyY[index] - 400) + 1;
        while (!isPassable(col, row)) {
            this.enemyX[index] += 10;
            col = toCellIndex(this.enemyX[index] + 400);
            if (enemyLeftMap(index, col, row)) {
                return false;
            }
        }
        return this.enemyX[index] != this.homeX || this.enemyY[index] != this.homeY;
    }

    /**
     * After a +X move: pushes enemy index left until the cells under its right edge (top, then
     * bottom probe) are passable. Results as shiftEnemyRightToPassable.
     */
    private boolean tryMoveLeft(int index) {
        int col = toCellIndex(this.enemyX[index] - 400) + 1;
        int row = toCellIndex(this.enemyY[index] + 400);
        while (!isPassable(col, row)) {
            this.enemyX[index] -= 10;
            col = toCellIndex(this.enemyX[index] - 400) + 1;
            if (enemyLeftMap(index, col, row)) {
                return false;
            }
        }
        row = toCellIndex(this.enemyY[index] - 400) + 1;
        while (!isPassable(col, row)) {
            this.enemyX[index] -= 10;
            col = toCellIndex(this.enemyX[index] - 400) + 1;
            if (enemyLeftMap(index, col, row)) {
                return false;
            }
        }
        return this.enemyX[index] != this.homeX || this.enemyY[index] != this.homeY;
    }

    /**
     * After a +Y move: pushes enemy index up until the cells under its bottom edge (left, then
     * right probe) are passable. Results as shiftEnemyRightToPassable.
     */
    private boolean tryMoveUp(int index) {
        int col = toCellIndex(this.enemyX[index] + 400);
        int row = toCellIndex(this.enemyY[index] - 400) + 1;
        while (!isPassable(col, row)) {
            this.enemyY[index] -= 10;
            row = toCellIndex(this.enemyY[index] - 400) + 1;
            if (enemyLeftMap(index, col, row)) {
                return false;
            }
        }
        col = toCellIndex(this.enemyX[index] - 400) + 1;
        while (!isPassable(col, row)) {
            this.enemyY[index] -= 10;
            row = toCellIndex(this.enemyY[index] - 400) + 1;
            if (enemyLeftMap(index, col, row)) {
                return false;
            }
        }
        return this.enemyX[index] != this.homeX || this.enemyY[index] != this.homeY;
    }

    /**
     * True when the probe cell (col, row) of a push lies off the map. The enemy is then clamped to
     * x -200..22200 and y -200..20200, the same limits shiftEnemyDownToPassable and timeProcess use.
     */
    private boolean enemyLeftMap(int index, int col, int row) {
        if (col >= 0 && row >= 0 && col <= this.mapWidth - 1 && row <= this.mapHeight - 1) {
            return false;
        }
        this.enemyX[index] = Math.min(Math.max(this.enemyX[index], -200), 22200);
        this.enemyY[index] = Math.min(Math.max(this.enemyY[index], -200), 20200);
        return true;
    }

    /**
     * Bit 0 of shotFlags marks a player shot (fireBullet spawns with 1 or 3, enemies with 0).
     */
    private boolean isPlayerShot(int slot) {
        return (this.shotFlags[slot] & 1) != 0;
    }

    /**
     * Removes the item on cell (col, row) from the event table and closes the gap, keeping the
     * order of the rest.
     */
    private void removeItem(int col, int row) {
        for (int i = 0; i < this.eventCount; i++) {
            if (this.eventX[i] == col && this.eventY[i] == row) {
                for (int j = i + 1; j < this.eventCount; j++) {
                    this.eventX[j - 1] = this.eventX[j];
                    this.eventY[j - 1] = this.eventY[j];
                    this.eventKind[j - 1] = this.eventKind[j];
                    this.eventTimers[j - 1] = this.eventTimers[j];
                }
                this.eventCount--;
                return;
            }
        }
    }

    /**
     * Sum of the seven ability values. showResult caps the new experience so that this sum plus
     * the unspent points (unspentExp) stays within maxPower * 7, and averageStat() (this / 7) is the
     * average that raises maxPower in updateState.
     */
    private int totalStatPoints() {
        int sum = 0;
        for (int i = 0; i < 7; i++) {
            sum += this.statValues[i];
        }
        return sum;
    }

    /**
     * True when the MP (ammoCount) covers the cost of the weapon (weaponStats column 6), so
     * fireBullet fires it instead of the normal gun.
     */
    private boolean isAvailable(int weapon) {
        return this.ammoCount >= this.weaponStats[weapon][6];
    }

    /**
     * Readies the special weapon at once: the fire cooldown is cleared when the weapon is switched
     * (changeSetting) and before a special shot (fireBullet, where timeProcess has already let it
     * run out).
     */
    private void resetFireCooldown() {
        this.cooldownFrames = 0;
    }

    /**
     * True when special weapon 1..6 has been unlocked (unlocked[0] is the normal gun).
     */
    private boolean hasWeapon(int weapon) {
        return this.unlocked[weapon];
    }

    /**
     * Unlocks special weapon n (weapon true, unlocked[]) or tank n (weapon false, achieved[]) and
     * announces it the way updateState announces its rewards.
     */
    private void unlockItem(int n, boolean weapon) {
        String name;
        if (weapon) {
            this.unlocked[n] = true;
            name = this.weaponTexts[n][0];
        } else {
            this.achieved[n] = true;
            name = this.enemyTankInfo[n][0];
        }
        holdScreen();
        showMessage(name + "が\n使用可能になりました！");
        showHeldScreen();
        pauseAndRedraw();
    }

    /**
     * Rank byte stored in clearStates for the stage just cleared, from the share of its time limit
     * (timeLimit seconds) that the clear took (stageClock, 1/100 s): up to 30% gives 8 (SS, which
     * hasAllSsRanks asks for), each further 10% one rank less, and 1 past 90%.
     */
    private byte calcRank(int stage) {
        int percentUsed = this.stageClock / this.timeLimit;
        int rank = 8 - (percentUsed - 21) / 10;
        return (byte) Math.max(1, Math.min(8, rank));
    }

    /**
     * Number of tries of stage number `stage` (1-based, as drawStageSelectScreen passes it); 0 means
     * none.
     */
    private int getTryCount(int stage) {
        return this.tryCounts[stage - 1];
    }

    /**
     * Starts the stage picked on the stage select screen (selectedStage) with the tank picked
     * there (selectedSlot).
     */
    private void startStage() {
        this.restartLevel = this.selectedStage;
        resetStage();
    }

    /**
     * (Re)starts stage restartLevel: counts the try, loads the map (its enemies add up the time
     * limit in loadedTimeLimit), puts the player on the capital (tile 112) with full HP, resets the clock,
     * items, shots, effects and enemy timers, draws the map image and enters the battle state 10.
     */
    private void resetStage() {
        this.level = this.restartLevel;
        if (this.tryCounts[this.level] < 99) {
            this.tryCounts[this.level]++;
        }
        this.loadedTimeLimit = 0;
        loadMap(this.level);
        this.timeLimit = this.loadedTimeLimit;
        // The capital: items keep away from it early (chooseTargetCell) and it refills faster.
        for (int row = 0; row < this.mapHeight; row++) {
            for (int col = 0; col < this.mapWidth; col++) {
                if ((this.tileMap[row][col] & 0xff00) >> 8 == 112) {
                    this.capitalCol = col;
                    this.capitalRow = row;
                }
            }
        }
        this.playerX = this.capitalCol * 2000;
        this.playerY = this.capitalRow * 2000;
        this.playerFacing = 0;
        this.autoMoveDirection = -1;
        // The machine gun is the first special weapon.
        if (this.selectedWeapon == 0) {
            this.selectedWeapon = 1;
        }
        computeStats();
        this.playerHp = this.maxHp;
        // Flag bit 2 marks a stage that starts with full MP.
        this.ammoCount = (this.flags & 2) != 0 ? this.maxMp : 0;
        this.stageClock = 0;
        this.cleared = 0;
        this.defeatTicks = 0;
        this.battleTick = 0;
        this.blinkTick = 0;
        this.cooldownFrames = 0;
        this.ammoCharge = 0;
        this.ammoBonus = 0;
        this.invincibleTime = 0;
        this.applyRecoil2 = 0;
        this.flashTimer = 0;
        this.effectTimerValue = 0;
        this.reviveTimer = 0;
        this.eventCount = 0;
        this.itemDropCounter = 0;
        this.lastItemKind = -1;
        this.effectCount = 0;
        this.blastCount = 0;
        for (int i = 0; i < 210; i++) {
            this.shotInUse[i] = false;
        }
        for (int i = 0; i < this.enemySlotCount; i++) {
            this.enemyWait[i] = 0;
            this.enemyMoveCount[i] = 0;
            this.enemyTargetX[i] = this.enemyX[i];
            this.enemyTargetY[i] = this.enemyY[i];
            this.enemyAttacking[i] = false;
            this.enemySpecialShot[i] = false;
            this.enemyShotCooldown[i] = 0;
            this.enemySpecialCooldown[i] = 0;
            this.enemyMoveTime[i] = 0;
            this.enemyStopTime[i] = 0;
            this.enemyRevivePending[i] = false;
        }
        drawMapTiles();
        this.gameState = 10;
    }

    /**
     * Clears the save file ("0"): length bytes of value from offset, then stores it. initGame
     * calls it with (0, 18500, 0), the size AssetStore.load reserves, before reading the defaults
     * back with loadSaveData.
     */
    private void initData(int offset, int length, int value) {
        try {
            DataOutputStream out = AssetStore.openOutput("0", offset);
            for (int i = 0; i < length; i++) {
                out.writeByte(value);
            }
            out.close();
            AssetStore.commit();
        } catch (IOException e) {
        }
    }

    /**
     * Stops timer n (the run loop counts down the timers whose timerRunning is set and dispatches
     * key event 2 with n; timer 1 is the game tick).
     */
    private void stopTimer(int n) {
        this.timerRunning[n] = false;
    }

    /**
     * Starts timer n: its first event comes timerInterval[n] ms (set by setSlotLimit) from now.
     */
    private void startTimer(int n) {
        this.timerRemaining[n] = this.timerInterval[n];
        this.timerRunning[n] = true;
    }

    /**
     * Drops the key presses and releases queued during a wait, so the key that ended the wait is
     * not handled again by the run loop. Held keys (heldKeyMask) stay as they are.
     */
    private void resetKeys() {
        for (int i = 0; i < 28; i++) {
            this.keyPressed[i] = false;
            this.buttonPressed[i] = false;
        }
    }

	/**
	 * Keys in the states that handleKeyInput and handleMenuKey leave to this method: the tank
	 * status (4 from the title, 15 in battle), ability up (5) and its help (6), the battle (10),
	 * the in-battle screens (11 enemy tanks, 12 menu, 14 battle status) and the stage result (16).
	 */
	private void handleGameKey(int key) {
		switch (gameState) {
		case 4:
		case 15:
			switch (key) {
			case 1:
				// Only from the title may the abilities be changed (決定キーで能力変更可能). That
				// discards a suspended game, so with one the overwrite dialog (type 2) asks first.
				if (gameState == 4 && controlMode == 0) {
					autoFire = true;
					copyDefaults();
					if (hasSuspendedGame) {
						dialogYes = false;
						dialogType = 2;
						gameState = 9;
					} else {
						gameState = 5;
					}
				}
				return;
			case 2:
				cursorIndex = cursorIndex > 0 ? cursorIndex - 1 : 6;
				return;
			case 3:
				cursorIndex = cursorIndex < 6 ? cursorIndex + 1 : 0;
				return;
			case 6:
				// 切替: abilities, special weapons, tanks.
				controlMode = controlMode < 2 ? controlMode + 1 : 0;
				return;
			case 7:
				gameState = gameState == 4 ? 1 : 10;
				return;
			case 10:
				// In battle the タンク状態 side button, labelled 戻る here, closes the screen too.
				if (gameState == 15) {
					gameState = 10;
				}
				return;
			default:
				redrawRequested = false;
				return;
			}
		case 5:
			adjustCursor(key);
			return;
		case 6:
			if (key == 1 || key == 7) {
				gameState = 5;
			}
			return;
		case 10:
			changeSetting(key);
			return;
		case 11:
			// The cursor steps over the enemy types of this stage; 7 or the 敵タンク情報 side
			// button goes back to the battle.
			if (key == 2 || key == 4) {
				cycleEnemyInfoType(false);
			} else if (key == 3 || key == 5) {
				cycleEnemyInfoType(true);
			} else if (key == 7 || key == 11) {
				gameState = 10;
			}
			return;
		case 12:
			onMenuKey(key);
			return;
		case 14:
			// 7 or the 戦況確認 side button goes back to the battle.
			if (key == 7 || key == 9) {
				gameState = 10;
			}
			return;
		case 16:
			onResultKey(key);
			return;
		default:
			redrawRequested = false;
			return;
		}
	}

	/**
	 * Timer events other than the 100 ms tick (key 1, handled in handleKeyRepeat): timer 0 runs
	 * the battle every 50 ms and asks for a redraw.
	 */
	private void handleTimeout(int key) {
		if (key == 0 && gameState == 10) {
			updateBattle();
			redrawRequested = true;
		}
	}

	/** Key 7 in the in-battle menu (state 12): back to the battle. */
	private void handleBack() {
		gameState = 10;
	}

	/** Any key on the failed update check message (state -3) runs the check again. */
	private void onDialogKey() {
		gameState = -2;
	}

	/** Key 1 on the exit notice (GSL_OVS): the app has ended, so the loop stops and the activity closes. */
	private void closeNotice() {
		gameThread = null;
		activity.finish();
	}

	/** Declining a confirmation of the in-battle menu (restart, back to stage select) returns to the menu. */
	private void enterSwitchMenu() {
		gameState = 12;
	}

	/**
	 * Key mapping set by the options, ahead of the fixed table in keyToAction: with the soft keys
	 * swapped on screen (optionFlags 0x40, ボタン反転) the hardware soft keys swap too. -1 when
	 * the fixed table applies.
	 */
	private int swappedSoftKeyAction(int key) {
		if ((optionFlags & 0x40) == 0) {
			return -1;
		}
		switch (key) {
		case KeyEvent.KEYCODE_SOFT_LEFT:
			return 7;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
			return 6;
		default:
			return -1;
		}
	}

	/** Draws the states that updateScreen has no case of its own for. */
	private void dispatchState() {
		switch (gameState) {
		case GSL_BOOT:
			drawSetupScreen();
			break;
		case 1:
			drawTitleMenu();
			break;
		case 2:
			drawStageSelectScreen();
			break;
		case 3:
			drawRecordScreen();
			break;
		case 4:
			drawTankMenu(false);
			break;
		case 5:
			drawExperienceScreen();
			break;
		case 6:
			showPowerHelp();
			break;
		case 10:
			drawBattleScreen();
			break;
		case 11:
			drawEnemyInfo();
			break;
		case 16:
			drawResultScreen();
			break;
		case 12:
			// drawBackMenu draws the status bar and the menu over the stage.
			drawStage();
			drawBackMenu();
			break;
		case 14:
			drawBattleScreen();
			showStatus();
			break;
		case 15:
			drawTankMenu(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Boot step after the update check: starts timer 0 (the 50 ms battle step) and timer 1 (the
	 * 100 ms tick) that initGame set up, and the music.
	 */
	private void init() {
		for (int i = 0; i < 2; i++) {
			timerRemaining[i] = timerInterval[i];
			timerRunning[i] = true;
		}
		playBgm(true);
	}

	/** In-battle menu 保存して終了: saves the suspended battle, then runs the exit sequence. */
	private void quitGame() {
		writeSave();
		exitGame();
	}

	/** Title menu 続きから: reads the suspended battle back and rebuilds its map image. */
	private void loadSuspendedGame() {
		loadSaveData();
		drawMapTiles();
	}

	/** Goes back into the battle that loadSuspendedGame read. */
	private void resumeGame() {
		playWipeTransition();
		gameState = 10;
	}

	/** The saved records are no longer pending (recordStatus 1 or more asks for a save). */
	private void refreshRecords() {
		recordStatus = 0;
	}

	/** Keeps the tutorial dialog up until a key is pressed, then has the loop redraw the screen under it. */
	private void redrawScreen() {
		pauseAndRedraw();
		dirtyFlag = true;
	}

	/** Puts back the soft key labels that keepSoftKeyNames kept before the tutorial dialog. */
	private void submitCurrent() {
		setNames(keptSoftKey1Name, keptSoftKey2Name);
	}

	/**
	 * Once a loop: an option button on the title screen (touchUp sets settingsChanged) has the
	 * layout rebuilt at the end of this loop (layoutRebuildPending, rebuildLayout) and shows the banner
	 * of the new value (drawBanner, while startTime is set) until noticeUntil.
	 */
	private void updateMenuState() {
		if (settingsChanged) {
			settingsChanged = false;
			layoutRebuildPending = true;
			startTime = System.currentTimeMillis();
		}
		if (startTime != 0 && System.currentTimeMillis() >= noticeUntil) {
			startTime = 0;
			dirtyFlag = true;
		}
	}

	/**
	 * Keys on the touch calibration screen (GSL_BOOT). Soft key 1 resets the offsets before any
	 * tap (初期化) or, once all nine points are tapped, stores them (設定) and leaves; soft key 2
	 * leaves (戻る). Leaving returns to the state pauseGame came from.
	 */
	private void handleCalibrationKey(int key) {
		if (key == 6 && calibrationStep == 0) {
			for (int i = 0; i < 3; i++) {
				configOffsetX[i] = 0;
				configOffsetY[i] = 0;
			}
			saveConfig();
			// Shows 初期化しました until the next tap.
			calibrationResetShown = true;
			return;
		}
		if (key == 6 && calibrationStep >= 9) {
			// Target i sits in column i % 3 and row i / 3: column c gives the x offset at x 40,
			// 120 or 200, row r the y offset at y 40, 120 or 200, each the mean of three taps.
			for (int i = 0; i < 3; i++) {
				configOffsetX[i] = (calibrationOffsetX[i] + calibrationOffsetX[i + 3] + calibrationOffsetX[i + 6]) / 3;
				configOffsetY[i] = (calibrationOffsetY[i * 3] + calibrationOffsetY[i * 3 + 1] + calibrationOffsetY[i * 3 + 2]) / 3;
			}
			saveConfig();
		} else if (key != 7) {
			return;
		}
		calibrationStep = 0;
		gameState = lastPhase;
		activity.setActive(true);
		// handleMenuKey consumes this key, so the loop redraws the restored state.
		dirtyFlag = true;
	}

	/** Releases the SoundPool of the sound effects. */
	private void releaseSound() {
		if (soundPool != null) {
			soundPool.release();
		}
	}

	/** loadResources marks the sounds loaded. */
	private void setSoundReady(boolean ready) {
		soundReady = ready;
	}

	/** The list row under the first pointer while it is down, -1 if none (findGridCell). */
	private int getPendingSelection() {
		return findGridCell(pointerX[0], pointerY[0]);
	}

	/** Value of サブキー使用: bit 2 of optionFlags leaves the sub keys without labels. */
	private String getAdLabel() {
		return (optionFlags & 2) != 0 ? "無し" : "有り";
	}

	/** Value of 画面スリープ: bit 0 of configToggle lets the screen sleep. */
	private String getControlLabel() {
		return (configToggle & 1) != 0 ? "有り" : "無し";
	}

	/** Value of ﾅﾋﾞｹﾞｰｼｮﾝﾊﾞｰ: bit 0x1000 of optionFlags hides it. */
	private String getHideLabel() {
		return (optionFlags & 0x1000) != 0 ? "無し" : "有り";
	}

	/** Value of サブキー位置: bit 4 of optionFlags puts the sub keys below the screen. */
	private String getSideLabel() {
		return (optionFlags & 4) != 0 ? "下" : "上";
	}

	/** Value of 時間表示: remaining time in countdown mode, else elapsed time (as showStatus). */
	private String getTimeLabel() {
		return countDown ? "残時間" : "経過時間";
	}

	/**
	 * Banner text after an option button: with showValue the screen orientation (button 22, 1 and
	 * -1 are landscape), otherwise the key mode of button 20 (bit 0x200 is the 10-key layout).
	 */
	private String getOrientationLabel(boolean showValue) {
		if (showValue) {
			return orientation == 1 || orientation == -1 ? "横画面" : "縦画面";
		}
		return (optionFlags & 0x200) != 0 ? "10キー操作" : "キー操作";
	}

	/** Device model (機種) stored in the config; settings saved on another model are reset. */
	private String getConfigKishu() {
		return Build.MODEL;
	}

	/**
	 * Shows the house ad on its first check; updateAd then closes it after 8 s, on input or
	 * outside scenes 0 and 1, and adClosed keeps it closed.
	 */
	private void checkAdStatus() {
		if (!adShowing && !adClosed) {
			adShowing = true;
			adShownTime = System.currentTimeMillis();
			needsRedrawFlag = true;
		}
	}

	/**
	 * Boot-time update check. Fetches the latest version number (line 1) and the 20 mini notices
	 * (lines 2-21, "\n" written as backslash-n) into latestVersion and messages, which the save
	 * keeps. With periodic set, it connects only when the last good check (savedTimes[0], ms, kept
	 * in config) is 90 days old or more, so the net is used once in a few months. False only when a
	 * due check fails; the caller then shows the "通信に失敗しました" message.
	 */
	private boolean checkUpdate(boolean periodic) {
		boolean ok = true;
		long now = System.currentTimeMillis();
		if (!periodic || now - savedTimes[0] >= 90L * 86400000L) {
			String[] lines = fetchText("http://android.games.example/tank/update.php?ver=" + latestVersion).split("\n");
			try {
				// A failed fetch gives "", which fails here like any reply without a number.
				latestVersion = Integer.parseInt(lines[0].trim());
				for (int i = 0; i < 20; i++) {
					messages[i] = i + 1 < lines.length ? lines[i + 1].replace("\\n", "\n") : "";
				}
				savedTimes[0] = now;
				saveConfig();
			} catch (NumberFormatException e) {
				ok = false;
			}
		}
		// Notices neither saved nor fetched become "": the notice banner and writeSave need non-null.
		for (int i = 0; i < 20; i++) {
			if (messages[i] == null) {
				messages[i] = "";
			}
		}
		return ok;
	}

	/**
	 * Sends the record of one stage to the net: asks for the player name, then requests the
	 * register URL and reads the reply, line 1 the net best time before this entry (-1 = none),
	 * line 2 the net average, both in hundredths like bestTimes, line 3 the net best's name. Fills
	 * netRecord and the texts the record screen shows, and keeps the sent time in
	 * secondRecords[index], which that screen compares with netRecord. Runs on the game thread and waits for the dialog; false on cancel
	 * or any net or reply failure.
	 */
	private boolean submitScore(int time, String group, int stage, int index) {
		// The game loop that would hand dialogResult/typedName to onTextInput is blocked in this
		// call, so the dialog result is read and consumed here.
		this.dialogResult = 0;
		final String previous = this.currentLabel == null ? "" : this.currentLabel;
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				showTextInputDialog(previous);
			}
		});
		while (this.dialogResult == 0) {
			sleepMillis(50);
		}
		int result = this.dialogResult;
		this.dialogResult = 0;
		if (result != 1) {
			return false;
		}
		this.currentLabel = typedName;
		try {
			String[] lines = fetchText("http://android.games.example/tank/regist.php?group=" + group
					+ "&stage=" + (stage + 1) + "&time=" + time
					+ "&name=" + java.net.URLEncoder.encode(typedName, "SJIS")).split("\n");
			int best = Integer.parseInt(lines[0].trim());
			int average = Integer.parseInt(lines[1].trim());
			netRecord = best;
			netRecordText = best < 0 ? "" : formatTimeCentis(best) + "\n（" + lines[2].trim() + "）";
			netAverageText = formatTimeCentis(average);
			myRecordText = formatTimeCentis(time);
			secondRecords[index] = time;
			return true;
		} catch (Exception e) {
			// A failed fetch ("" or a short reply) ends up here.
			return false;
		}
	}

	/**
	 * Opens the name dialog with text in a NoEmojiEditText. Must run on the UI thread (callers post
	 * it through activity.handler). OK reports 1 with the typed text in typedName; Cancel or Back
	 * reports 3. The game loop passes the pair to onTextInput, which takes events 1 and 2.
	 */
	private void showTextInputDialog(String text) {
		final NoEmojiEditText edit = new NoEmojiEditText(activity);
		edit.setSingleLine(true);
		edit.setText(text);
		new android.app.AlertDialog.Builder(activity)
				.setTitle("名前を入力してください")
				.setView(edit)
				.setPositiveButton("OK", (dialog, which) -> {
					typedName = edit.getText().toString();
					dialogResult = 1;
				})
				.setNegativeButton("キャンセル", (dialog, which) -> dialogResult = 3)
				.setOnCancelListener(dialog -> dialogResult = 3)
				.show();
	}

	/**
	 * Follows pointer slot to (x, y), on touch-down (setTarget, via placeItem) and on every move:
	 * re-evaluates the on-screen button under it and, for pointer 0, the dialog entry (menuChoice,
	 * drawn pressed) and list row (selection) that touchUp acts on when the pointer lifts.
	 */
	private void updateSlot(int x, int y, int slot) {
		findTouchedButton(x, y, slot);
		if (slot != 0) {
			return;
		}
		selection = findGridCell(x, y);
		int choice = findEntryAt(x, y, true);
		if (choice != menuChoice) {
			graphics.beginDraw();
			if (menuChoice != -1) {
				drawEntry(menuChoice, false);
			}
			if (choice != -1) {
				drawEntry(choice, true);
			}
			graphics.endDraw();
			// Sliding off an entry clears the choice, so lifting there chooses nothing.
			menuChoice = choice;
		}
	}

	/**
	 * Moves pointer's on-screen button (pendingTarget) to the one now under (x, y): the old one is
	 * let go as slid off, the new one is drawn pressed. The pad, centre and side buttons hold their
	 * key while pressed (padKey); the others act when released (handleButton, touchUp). drawScreen
	 * calls it with -1, -1 after a layout rebuild, which drops the button.
	 */
	private void findTouchedButton(int x, int y, int pointer) {
		// A labelled button is live only while its label shows; the pad, side and number keys
		// always are. This keeps hidden captions 16-22 from taking touches meant for keys 7-10.
		for (int n = 0; n < slotCount; n++) {
			int id = slotIds[n];
			buttonEnabled[n] = slotVisible[n] || id <= 4 || id == 13 || id == 14 || id >= 23;
		}
		int id = hitTestIfEnabled(x, y, pointer);
		int held = pendingTarget[pointer];
		if (id == held) {
			return;
		}
		graphics.beginDraw();
		if (held != -1) {
			pendingTarget[pointer] = -1;
			releaseButton(held, pointer, true);
		}
		if (id != -1) {
			pendingTarget[pointer] = id;
			pressedCount++;
			// Up, down, left and right press keys 2-5; the centre and the two side buttons key 1.
			int key = id <= 3 ? id + 2 : (id == 4 || id == 13 || id == 14) ? 1 : 0;
			padKey[pointer] = key;
			if (key != 0) {
				pressKey(key);
			}
			setButtonSelected(id, true);
		}
		graphics.endDraw();
	}

	/**
	 * Lets go of on-screen button id held by pointer: one pressed button less. When slidOff (the
	 * touch left the button instead of lifting), the button is redrawn released and its held key
	 * released here, since touchUp does both only for a lift.
	 */
	private void releaseButton(int id, int pointer, boolean slidOff) {
		if (pressedCount > 0) {
			pressedCount--;
		}
		// With no button pressed, ordinary buttons may be hit again (see hitTestButton).
		if (pressedCount == 0) {
			sideTouchActive = false;
		}
		if (slidOff) {
			setButtonSelected(id, false);
			if (!isKeyHeldByOtherPointer(padKey[pointer])) {
				releaseKey(padKey[pointer]);
			}
		}
	}

	/**
	 * Action of on-screen button id lifted on: the soft keys (5, 6 = keys 6, 7), the sub keys (7-12
	 * = keys 20-25, see mapKey) and the number keys (23-32 = keys 0-9, codes 8-17) act on release,
	 * as one key tap, so sliding off cancels them. Held and caption buttons do nothing here.
	 */
	private void handleButton(int id) {
		int key;
		if (id == 5 || id == 6) {
			key = id + 1;
		} else if (7 <= id && id <= 12) {
			key = id + 13;
		} else if (23 <= id && id <= 32) {
			key = id - 15;
		} else {
			return;
		}
		pressKeyTimed(key);
	}

	/**
	 * True when key needs no release as a button is lifted: no key (0), or the key is still held
	 * through another pointer's button. touchUp clears the lifting pointer's button first.
	 */
	private boolean isKeyHeldByOtherPointer(int key) {
		if (key == 0) {
			return true;
		}
		for (int p = 0; p < 4; p++) {
			if (pendingTarget[p] != -1 && padKey[p] == key) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Key for a list row tapped with pointer 0 (findGridCell), 0 for none: the row becomes the
	 * cursor of the list on screen (title menu, stage list, in-game menu) and the select key then
	 * takes it. Disabled rows never get here (findGridCell skips them).
	 */
	private int keyForListRow(int row) {
		switch (gameState) {
			case 1:
				menuIndex = row;
				break;
			case 2:
				selectStage = row;
				break;
			case 12:
				battleMenuIndex = row;
				break;
			default:
				return 0;
		}
		return 1;
	}

	/**
	 * Key for a tapped list entry (ids 7-15, entry = id - 7) outside the option dialog, 0 for none.
	 * In the options screen (state 8) the first tap picks the row and a tap on the picked row steps
	 * its value (right key); elsewhere the entry confirms (select key).
	 */
	private int keyForTappedEntry() {
		int row = menuChoice - 7;
		if (gameState != 8) {
			return 1;
		}
		if (row == optionRow) {
			return 5;
		}
		optionRow = row;
		// The run loop redraws the screen for dirtyFlag.
		dirtyFlag = true;
		return 0;
	}

	/**
	 * True when a touch-down at (x, y) falls on the bare play field: no dialog is waiting, no live
	 * entry (the findEntryAt rule) and no on-screen button lies there. The caller then sends it as
	 * the select key.
	 */
	private boolean canPlaceAt(int x, int y) {
		if (busy || entryCount > 0 && gameState == entryState) {
			return false;
		}
		// Button rects are in layout coordinates, the touch point shifted by the margins.
		for (int n = 0; n < slotCount; n++) {
			if (isInsideRect(drawX[n], drawX[n] + spriteCellWidths[n], drawY[n], drawY[n] + spriteCellHalfHeights[n],
					x + marginX, y + marginY)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Key index of a press to the key code dispatched for it, -1 for none. The six sub keys (20-25:
	 * on-screen buttons 7-12 and the pad's L1/R1/L2/R2/L3/R3) take the code their label in
	 * buildOptionLabels stands for in the current screen; every other key passes unchanged.
	 */
	private int mapKey(int keyIndex) {
		if (keyIndex < 20 || keyIndex > 25) {
			return keyIndex;
		}
		int sub = keyIndex - 20;
		switch (gameState) {
			case 5:
				// -10, +10, -100, +100, min, max (adjustCursor)
				return new int[]{9, 11, 12, 14, 18, 19}[sub];
			case 10:
				// Weapons 1-6 (digits), or status, tank, enemy info, auto move, latch, stop
				// (changeSetting).
				return directWeaponKeys && !portraitLayout ? 9 + sub : new int[]{9, 10, 11, 15, 16, 17}[sub];
			case 11:
				// The only label in these screens is "戻る" (back).
				return sub == 2 ? 7 : -1;
			case 14:
				return sub == 0 ? 7 : -1;
			case 15:
				return sub == 1 ? 7 : -1;
			default:
				return -1;
		}
	}

	/** Draws every visible button of the layout just built, released. */
	private void drawButtons() {
		for (int n = 0; n < slotCount; n++) {
			if (slotVisible[n]) {
				drawSlot(slotIds[n], false);
			}
		}
	}

	/**
	 * Adds the number keys 1-9 and 0 (sprites 24-32 and 23) as a phone keypad in the strip above
	 * the game, where adjustSpriteX centres them; only where that strip has room (hasKeypadRoom).
	 */
	private void drawMenuButtons() {
		if (!hasKeypadRoom()) {
			return;
		}
		int top = buttonBaseY - 114;
		for (int digit = 0; digit <= 9; digit++) {
			// 1-9 fill three rows left to right; 0 sits under 8.
			int cell = digit == 0 ? 10 : digit - 1;
			addSprite(23 + digit, 4 + cell % 3 * 38, top + cell / 3 * 28, 36, 26, true, "" + digit);
		}
	}

	/**
	 * True when the buttons can be rearranged: the strip above the game (buttonBaseY) holds the
	 * four keypad rows of drawMenuButtons (4 x 28 + 4).
	 */
	private boolean hasKeypadRoom() {
		return buttonBaseY >= 116;
	}

	/**
	 * Top y of sub key id's column (7 and 9 under key 7, 8 and 10 under key 8): a lower key far
	 * enough below it counts as a side button in hitTestButton. 0 when the column has no top key.
	 */
	private int getButtonTop(int id) {
		int slot = findSlot(id >= 9 ? id - 2 : id);
		return slot >= 0 ? drawY[slot] : 0;
	}

	/** Label font size of button id in percent: the number keys show one digit, drawn large. */
	private int getScale(int id) {
		return 23 <= id && id <= 32 ? 150 : 100;
	}

	/**
	 * Arrangement code of sub key index (7-12) in the strip above the game (layoutX): -3 mirrored
	 * when the layout is flipped (addSprite does not flip sprites placed here), -2 in their own
	 * order when the sub-key position option (bit 4) is set, -1 the default order.
	 */
	private int getSubKeyArrangement(int index) {
		if (flippedLayout) {
			return -3;
		}
		return (optionFlags & 4) != 0 ? -2 : -1;
	}

	/**
	 * Caption of the rotate button (22) for the current orientation (1 and -1 landscape, others
	 * portrait), null where the device cannot show landscape.
	 */
	private String getRotationLabel(int orientation) {
		if (Tank.portraitLocked) {
			return null;
		}
		return orientation == 1 || orientation == -1 ? " 画面\n縦向き" : " 画面\n横向き";
	}

	/**
	 * Replacement art for a button sprite, null to keep it: the link button (15) shows the
	 * mini-games picture, the portrait (AndMGames) or landscape (AndYMini) one.
	 */
	private GameImage customizeSprite(int kind, GameImage sprite) {
		if (kind != 15) {
			return null;
		}
		GameImage art = portraitLayout ? miniGamesImage : yPadMiniImage;
		return art != sprite ? art : null;
	}


	/**
	 * Fits the layout to a surface of width x height pixels: the 240-pixel screen with the
	 * 128-pixel pad below it (portraitLayout), or between two 108-pixel side panels, as large as fits and
	 * centred across. Makes the screen's Renderer, drawn into by graphics and renderer alike, and
	 * lets onOrientationChanged go on.
	 */
	private void setupSurface(int width, int height) {
		this.surfaceWidth = width;
		this.surfaceHeight = height;
		int layoutWidth = portraitLayout ? 240 : 456;
		int layoutHeight = portraitLayout ? 368 : 240;
		viewScale = Math.min((float) width / layoutWidth, (float) height / layoutHeight);
		marginX = portraitLayout ? 0 : 108;
		leftPanelWidth = marginX;
		rightPanelWidth = marginX;
		marginY = 0;
		buttonBaseY = 0;
		bottomBarHeight = portraitLayout ? 128 : 0;
		offsetX = (int) ((width - layoutWidth * viewScale) / 2);
		offsetY = 0;
		synchronized (LockHolder.lock) {
			graphics = new Renderer(getHolder(), width, height, viewScale,
					(int) (offsetX + marginX * viewScale), (int) (offsetY + marginY * viewScale));
			renderer = graphics;
			screenImage = new GameImage(graphics.getBitmap());
		}
		surfaceLaidOut = true;
	}

	/**
	 * The hit sound (Hit.mld), at the effect volume.
	 */
	private void playHitSound() {
		if (this.seVolume > 0 && this.hitSoundPlayer != null) {
			this.hitSoundPlayer.setVolume(this.seVolume * 20);
			this.hitSoundPlayer.play();
		}
	}

	/**
	 * Draws tank colour kind, facing right, darkened when dimmed.
	 */
	private void drawTankImage(int x, int y, int kind, boolean dimmed) {
		drawTile(0, x, y, kind, 0, 0);
		if (dimmed) {
			drawColoredBar(x, y, 20, 28, Color.argb(128, 0, 0, 0));
		}
	}

	/**
	 * State 16, the stage result over the stage: the stage, its time, the rank of a clear within
	 * the time limit, and the experience earned; soft key 1 goes on (onResultKey).
	 */
	private void drawResultScreen() {
		updateText(1, "次へ");
		updateText(2, "");
		drawBattleScreen();
		drawPanel(40, 60, 160, 96);
		int white = Color.rgb(255, 255, 255);
		drawTextColor("ステージ" + (level + 1) + (stageFailed ? "  失敗" : "  クリア"), 56, 72, white);
		drawTextColor("タイム：" + formatTimeCentis(stageClock), 56, 92, white);
		drawTextColor("ランク：" + (clearedInTime ? getRankLetter(calcRank(level)) : "--"), 56, 112, white);
		drawTextColor("経験値：" + earnedExp + "pt", 56, 132, white);
	}

	/**
	 * State 3, the records: the stages of recordGroup with the cursor on recordStage, and the
	 * tries, best time and rank of the stage under it; soft key 1 offers the best time to the net
	 * ranking, soft key 2 goes back.
	 */
	private void drawRecordScreen() {
		updateText(1, bestTimes[recordIndex] > 0 ? "登録" : "");
		updateText(2, "戻る");
		resetEntries();
		drawColoredBar(0, 0, 240, 240, Color.rgb(0, 0, 0));
		String[] names = new String[10];
		for (int i = 0; i < 10; i++) {
			names[i] = "ステージ" + padLeftSpaces(recordGroup * 10 + i + 1, 3);
		}
		layoutMenu(names, 4, 4, recordStage, levelFlags(recordGroup));
		drawPanel(4, 176, 232, 62);
		int white = Color.rgb(255, 255, 255);
		drawTextColor("過去挑戦  ：" + (getTryCount(recordIndex + 1) == 0 ? "--" : getTryCount(recordIndex + 1) + "回"), 16, 184, white);
		drawTextColor("過去ベスト：" + (bestTimes[recordIndex] == 0 ? "--" : formatTimeCentis(bestTimes[recordIndex])), 16, 200, white);
		drawTextColor("過去ランク：" + (bestTimes[recordIndex] != 0 ? getRankLetter(clearStates[recordIndex]) : "--"), 16, 216, white);
	}

	/**
	 * State 11, the enemy tank information of the in-battle menu: the type enemyInfoType (cycleEnemyInfoType
	 * steps through the types met), its picture, name, text and guns.
	 */
	private void drawEnemyInfo() {
		setNames("", "戻る");
		showMessageDialog("敵タンク情報", "", 0, 0);
		drawColoredBar(20, 32, 200, 142, Color.rgb(0x66, 0x66, 0x66));
		drawColoredBar(100, 40, 40, 40, Color.rgb(0, 0, 0));
		drawTile(enemyInfoType, 110, 44, 1, 0, 0);
		int white = Color.rgb(0xff, 0xff, 0xff);
		drawCenteredText(enemyTankInfo[enemyInfoType][0], 88, Color.rgb(0xaa, 0xff, 0xaa), Color.rgb(0x00, 0x00, 0x00));
		drawTextColor(enemyTankInfo[enemyInfoType][1], 36, 108, white);
		drawTextColor("主砲：" + enemyTankInfo[enemyInfoType][2], 36, 150, white);
		drawTextColor("副砲：" + enemyTankInfo[enemyInfoType][3], 36, 166, white);
	}
}
