package jp.ralrerel.tank;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	static Context appContext;
	public static Renderer renderer;
	public static boolean started;
	private Sprite backgroundSprite;
	private int scrollX;
	private String playerName;
	private byte keyState;
	private Sprite foregroundSprite;
	private int scrollY;
	public int highScore;
	private Sprite dialogSprite;
	private byte keyPrevious;
	private int cameraX;
	private int stageNumber;
	private boolean paused;
	/**
	 * This flag is volatile so that a change made on one thread is seen by the game loop thread.
	 */
	private volatile boolean threadRunning;
	private byte keyRepeat;
	private int screenWidth;
	private int cameraY;
	private int stageCount;
	private boolean gameOver;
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
	private int elapsedTime;
	private int playerDirection;
	private int viewWidth;
	private int turretAngle;
	private boolean threeStepOption;
	private boolean loading;
	private int playerSpeed;
	private float scaleX;
	private boolean stageSelectMode;
	private int dialogResult;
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
	private float scale;
	private boolean playerDead;
	private int touchX;
	private int dialogCursor;
	private boolean dataLoaded;
	private int mapRows;
	private boolean scrollLock;
	private boolean invincible;
	private int touchY;
	private int selection;
	private int messageTimer;
	private boolean newRecord;
	private int mapColumns;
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
	private Sprite cursorSprite;
	private int rankingPosition;
	private int itemCount;
	private int playerMaxMp;
	private int startY;
	private boolean redrawMessage;
	private boolean settingsChanged;
	private long pressTime;
	private int cursorX;
	private boolean rankingLoaded;
	private int itemTimer;
	private int playerWeapon;
	private boolean mapLoaded;
	private boolean redrawScore;
	private boolean allCleared;
	private boolean doubleTap;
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
	private int pageIndex;
	private boolean inputActive;
	private int rankingPage;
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
	private int killCount;
	private int shakeTimer;
	private int fadeLevel;
	private boolean seEnabled;
	private Sprite titleSprite;
	private int bossPattern;
	private int shotCount;
	private boolean shaking;
	private int fadeSpeed;
	private boolean bgmEnabled;
	private Sprite logoSprite;
	private boolean vibrate;
	private int clearBonus;
	private boolean vibrationEnabled;
	private Sprite tankSprite;
	private String messageText;
	private int timeBonus;
	private boolean autoFire;
	private Sprite enemySprite;
	private int hitCount;
	private String titleText;
	private int hpBonus;
	private boolean autoAim;
	private Sprite bulletSprite;
	private int gameState;
	private int missCount;
	private String subtitleText;
	private String recordText;
	private boolean showGrid;
	private Sprite itemSprite;
	private int previousState;
	private int continueCount;
	private String noticeText;
	private long recordTime;
	private boolean showMap;
	private Sprite wallSprite;
	private boolean dialogOpen;
	private int bgmVolume;
	private int nextState;
	private int rank;
	private long bestTime;
	private boolean showHelp;
	private Sprite blockSprite;
	private int dialogWidth;
	private int seVolume;
	private int stateTimer;
	private int bonusScore;
	private boolean helpShown;
	private Sprite explosionSprite;
	private boolean dialogClosing;
	private int bgmId;
	private int waitTimer;
	private int totalScore;
	private int messageLine;
	private boolean menuOpen;
	private Sprite effectSprite;
	private boolean confirmYes;
	private boolean resumeGame;
	private int blinkTimer;
	private boolean scoreChanged;
	private boolean messageScrolling;
	private boolean buttonHeld;
	private Sprite buttonSprite;
	private int dialogHeight;
	private int seId;
	private int animationFrame;
	private int messageScroll;
	private Sprite buttonPressedSprite;
	private long dialogOpenTime;
	private int weaponLevel;
	private int animationTimer;
	private boolean messageFinished;
	private int pressedCount;
	private Sprite iconSprite;
	private long dialogCloseTime;
	private int weaponExp;
	private int mapIndex;
	private Sprite numberSprite;
	private int holdTime;
	private Sprite frameSprite;
	private boolean dialogAnimating;
	private boolean mapChanged;
	private Sprite letterSprite;
	private int pressedButton;
	private boolean holding;
	private Sprite panelSprite;
	private long vibrationUntil;
	private int unlockedWeapons;
	private boolean mapScrolled;
	private Sprite gaugeSprite;
	private boolean repeatFire;
	private Sprite arrowSprite;
	private boolean vibrating;
	private boolean weaponChanged;
	private boolean controlLeft;
	private Sprite starSprite;
	private boolean bgmPaused;
	private String versionText;
	private boolean controlRight;
	private Sprite medalSprite;
	private boolean sePaused;
	private boolean clearFlag;
	private Sprite hpGaugeSprite;
	private long saveTime;
	private float stickX;
	private Sprite lockSprite;
	private boolean soundReady;
	private int weaponCursor;
	/**
	 * This flag is volatile for the same reason: it is read across threads.
	 */
	private volatile boolean loopRunning;
	public int displaySetting;
	private float stickY;
	private Sprite shadowSprite;
	private boolean soundMuted;
	private String deviceText;
	private Sprite mpGaugeSprite;
	private Renderer offscreenRenderer;
	public int playCount;
	private boolean stickActive;
	private Sprite smokeSprite;
	private String rankingText;
	private Sprite fontSprite;
	private Sprite offscreenSprite;
	public int optionFlags;
	private Sprite fireSprite;
	private int dialogX;
	private String scoreText;
	private Sprite mapSprite;
	private Tank activity;
	public int stageProgress;
	private int menuTop;
	private int dialogY;
	private byte keyLatched;
	private Sprite miniMapSprite;
	private int viewX;
	private String dialogText;
	private byte keyQueued;
	private boolean[] pauseFlag = {false};
	private final String[] textHolder = {""};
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
	final String[][] stageNames;
	private int[] stageScores;
	private int[] stageTimes;
	private boolean[] stageCleared;
	final String[] menuLabels;
	private final String[][] helpTexts;
	private final int[][] helpImages;
	private final String[][] optionTexts;
	private final int[][] optionValues;
	private final int[][] buttonRects;
	private boolean[] weaponUnlocked;
	private boolean[] itemOwned;
	final String[] itemNames;
	private int[] itemCounts;
	Track bgmTrack;
	Track jingleTrack;
	private Sprite[] tileSprites;
	private Sprite[] tankSprites;
	private Sprite[] enemySprites;
	private Sprite[] digitSprites;
	private int[][] tileMap;
	private int[] routeX;
	private int[] routeY;
	private byte[] routeDirections;
	private byte[] routeFlags;
	private final String[] messageLines;
	private final String[] helpLines;
	private int[] scoreTable;
	private int[] timeTable;
	private String[] nameTable;
	private int nameCount;
	private Thread gameThread;
	private boolean[] buttonEnabled;
	private boolean[] buttonVisible;
	private int[] buttonX;
	private int[] buttonY;
	private int buttonCount;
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
	private boolean[] touchActive;
	private boolean[] touchStarted;
	private boolean[] touchHeld;
	private boolean[] touchEnded;
	private int[] touchButton;
	private int[] touchScene;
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
	private int[] colorTable;
	private int[] shadeTable;
	final int[][] palette;
	private int[] soundStreams;
	private long[] soundTimes;
	private int[] vibratePattern;
	private long[] timerStarts;
	final int[] weaponCosts;
	final int[] weaponDamages;
	final int[] weaponIntervals;
	final int[] weaponSpeeds;
	final int[] weaponRanges;
	final int[] armorValues;
	final int[] armorWeights;
	final int[] levelExp;
	final int[] levelHp;
	private int gameMode;
	private String[] creditLines;
	private SurfaceHolder surfaceHolder;
	private TouchTracker touchTracker;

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
		showMessage(text, (240 - ((countChar(text, '\n') + 1) * 14 + 24)) / 2, textWidth(text), modal);
	}

	private void drawGrayLines(int x, int y, int width, int height) {
		// The area is drawn as one-pixel rows. A height of 0 or below draws nothing.
		for (int line = 0; line < height; line++) {
			fillRect(x, y + line, width, 1, Color.rgb(48, 48, 48));
		}
	}

	private String optionFlagLabel() {
		// Bit 0 of optionFlags picks which of the two labels is shown.
		return (optionFlags & 1) != 0 ? "\u6709\u308a" : "\u7121\u3057";
	}

	private String formatTime(int seconds) {
		// Example: 125 gives "2", the first suffix, "05", then the second suffix. The seconds are
		// always padded to two digits.
		return seconds / 60 + "\u5206" + padNumber(seconds % 60, 2) + "\u79d2";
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
		loadSounds();
	}

	private void touchUp(int x, int y, int pointer) {
		if (!touchActive[pointer]) {
			return;
		}
		int button = touchButton[pointer];
		int nextScene = 0;
		if (button != -1) {
			releaseButton(button, pointer, false);
			renderer.begin();
			drawButton(touchButton[pointer], false);
			renderer.end();
			handleButton(touchButton[pointer]);
			// The button id is read again after handleButton rather than taken from the local
			// button value.
			if (touchButton[pointer] == 15) {
				openUrl("https://developer.example/");
			}
			int pressed = touchButton[pointer];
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
					// With neither 0x100 nor 0x200 set, 0x200 is set. With 0x200 set, both bits
					// are cleared. With only 0x100 set, it is cleared.
					flags = (current & 0x200) != 0 ? current & ~0x300 : (current & 0x100) != 0 ? current & ~0x100 : current | 0x200;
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
			if (touchButton[pointer] == 22) {
				settingsChanged = true;
				displaySetting = nextDisplaySetting(displaySetting);
				showValueNotice = true;
				noticeUntil = System.currentTimeMillis() + 4000L;
			}
			// Clearing the button here means a later release on this pointer skips the button
			// handling above.
			touchButton[pointer] = -1;
			if (!isScene(touchScene[pointer])) {
				restoreScene(touchScene[pointer]);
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
			int scene = sceneForSelection(selected);
			if (scene != 0) {
				selection = -1;
				selectionCursor = -1;
				changeScene(scene);
			}
		}
		int choice = menuChoice;
		if (choice != -1) {
			if (stageSelectMode) {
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
						selectStage(choice);
						break;
					default:
						break;
				}
			}
			renderer.begin();
			drawMenuItem(menuChoice, false);
			renderer.end();
			switch (menuChoice) {
				case 0:
					resumeGame = true;
					nextScene = 1;
					break;
				case 1:
					resumeGame = false;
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
					if (stageSelectMode) {
						break;
					}
					// In game mode 8 a stage entry leads to scene 5 instead of the next stage
					// scene.
					if (gameMode == 8) {
						nextScene = 5;
						break;
					}
					nextScene = nextStageScene();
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
				changeScene(nextScene);
			}
		}
	}

	private int currentSelection() {
		if (touchActive[0]) {
			return selection;
		}
		// This returns -1 whenever the first pointer is not down, whatever selection holds.
		return -1;
	}

	// Counts down the blast timers; finished blasts of type 4 and 6 change the map tile under them.
	// The tile code is kept in bits 8-15 of each map cell.
	private void updateBlasts() {
		boolean tilesChanged = false;
		for (int index = 0; index < blastCount; index++) {
			int[] timers = blastTimer;
			int timer = timers[index];
			if (timer > 0) {
				timer--;
				timers[index] = timer;
				if (timer == 0) {
					int type = blastType[index];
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
			for (int row = 0; row < mapRows; row++) {
				for (int column = 0; column < mapColumns; column++) {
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
			// tiles 113-115 without one of them below turn into 129-131
			for (int row = 0; row < mapRows; row++) {
				for (int column = 0; column < mapColumns; column++) {
					int[][] map = tileMap;
					int below = map[row + 1][column];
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
			rebuildMap();
		}
	}
}
