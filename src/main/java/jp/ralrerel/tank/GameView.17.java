package jp.ralrerel.tank;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

// Game view: stage drawing, menu and dialog handling, and the state changes they trigger.
class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	public static Renderer sharedRenderer;
	private int selectedStage;
	private boolean paused;
	private int selectedWorld;
	private int pauseCursor;
	private int frameCount;
	private int blinkPhase;
	private int scrollOffset;
	private boolean soundOn;
	private boolean focused;
	private float scaleX;
	private boolean autoFire;
	private float scaleY;
	private boolean countDown;
	private int mapHeight;
	private boolean clamped;
	private boolean autoFire2;
	private int mapWidth;
	private boolean musicOn;
	private boolean centerTimer;
	private boolean adFlagTop;
	private boolean adFlagBottom;
	private boolean saveLocked;
	private int cursorIndex;
	private boolean effectsOn;
	private boolean gridVisible;
	private boolean acceptInput;
	private int playerX;
	private int earnedExp;
	private boolean rankingShown;
	private boolean restored;
	Random random;
	private int playerY;
	private int cursor;
	private int selectedType;
	private int tick;
	private int extraY;
	private long lastFrameTime;
	private boolean vibrationOn;
	private boolean classicSprites;
	private int frameCounter;
	private boolean hoverValid;
	private boolean keyHeld;
	private int level;
	private int entryCount;
	private int ammoCount2;
	private int barIndex;
	private boolean bonusActive;
	private int comboCount;
	private int enemyCount2;
	private boolean dead;
	private Sprite exSprite0;
	private boolean enabled;
	private Sprite exSprite1;
	private int fadeStep;
	private boolean firstRun;
	private Sprite exSprite2;
	private int defaultX2;
	private Sprite exSprite3;
	private int bottomLimit;
	private Sprite exSprite5;
	private int tickCount;
	private int waitCounter;
	private String statusText;
	private long startTime;
	private boolean initialized;
	private Sprite exSprite5Shielded;
	private boolean loaded;
	private int lives2;
	private int lineCount;
	private Sprite flashSprite;
	private Sprite exSprite4;
	private int selectedIndex;
	private int level2;
	private boolean confirmFlag;
	private boolean hasTarget2;
	private int comboTimer;
	private int noticeCount;
	private Sprite baseSprite0;
	private long pauseTime;
	private int animFrame;
	private int helpPage;
	private boolean suspended;
	private int colorIndex;
	private Sprite baseSprite1;
	private long resumeTime;
	private int rankingPage;
	private Sprite titleSprite;
	private int scoreTotal;
	private Sprite baseSprite2;
	private boolean netBusy;
	private boolean dialogOpen2;
	private Sprite logoSprite;
	private int menuLevel;
	private boolean hintShown;
	private Sprite baseSprite3;
	private long lastTouchTime;
	private int dropPoints;
	private boolean hasTarget;
	private Sprite baseSprite5;
	private Sprite sprite13;
	private Sprite sprite15;
	private Sprite exSprite24;
	private float zoom;
	private Renderer render;
	private boolean touchDown;
	private Sprite cursorSprite;
	private int touchX;
	private Tank game;
	private int lastPhase;
	private Sprite frameSprite;
	private int touchY;
	private byte[] saveBuffer = new byte[210];
	private int[] enemyType = new int[30];
	private int[] enemyDir = new int[30];
	private int[] enemyX2 = new int[30];
	private int[] enemyY = new int[30];
	private int[] enemyDx = new int[30];
	private int[] enemyDy = new int[30];
	private int[] enemyHp = new int[30];
	private boolean[] enemyActive = new boolean[30];
	private int[] statValues;
	private int[] currentValues;
	final String[] menuLabels;
	private boolean[] cellBlocked;
	Asset primaryAsset;
	Asset secondaryAsset;
	private Sprite[] tankImages;
	private int[][] mapCells;
	private int[] bestTimes;
	private byte[] chainKinds;
	private byte[] clearStates;
	private int[] scoreTable;
	private int[] timeTable;
	private String[] messageLines;
	private Thread thread;
	private int[] soundIds;
	private int soundCount;
	private boolean[] keyStates;
	private int[] keyCodes;
	private boolean networkReady;
	private String serverMessage;
	private int serverStatus;
	private boolean[] clearedFlags;
	private boolean[] bonusFlags;
	private int[] touchXs;
	private int[] touchYs;
	private int[] touchIds;
	private int[] spriteCellWidths;
	private int[] spriteCellHalfHeights;
	private int[] spriteWidths;
	private int[] spriteHalfHeights;
	private int[] blockX;
	private int[] blockY;
	private int[] blockWidth;
	private int[] blockHeight;
	private int[] blockTargets;
	private int[] btnTextHeight;
	private String[] menuLabels2;
	private String[] btnTips;
	private long[] cellTimes;
	final int[] colors;
	private int gameState;
	private SurfaceHolder surfaceHolder;

	private void drawStage() {
		// Drawing is clipped below the 20-pixel status bar.
		render.setClip(0, 20, 240, 220);
		render.drawImage(this.tankImages[this.blinkPhase], 0, 20);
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
		render.resetClip();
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
			int stageInWorld = this.selectedStage = stage % 10;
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
		this.btnTips[this.entryCount] = null;
		this.blockWidth[this.entryCount] = width - 4;
		this.btnTextHeight[this.entryCount] = sharedRenderer.getFontHeight();
		this.blockHeight[this.entryCount] = height - 4;
		this.blockTargets[this.entryCount] = value;
		// The yes button is highlighted when confirmFlag is set, the no button otherwise.
		if ((this.confirmFlag && value == 0) || (!this.confirmFlag && value == 1)) {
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
		startEntry(value, findBlockAt(this.touchXs[0], this.touchYs[0], false) == value);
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
		return this.enemyX2[index] != this.defaultX2
				|| this.enemyY[index] != this.bottomLimit;
	}

	private void showMessageDialog(final String title, final String msg,
			final int pad, final int top) {
		// The dialog is centered by equal margins, e.g. pad 20 gives a width of 200.
		final int rw = 240 - pad * 2;
		final int rh = 240 - top * 2;
		drawFrame(pad, top, rw, rh);
		drawCenteredText(title, top + 8);
		final String t = wrapText(msg, rw - 24);
		drawTextBlock(t, top + 28, Color.rgb(255, 255, 255));
	}

	private void drawBackMenu() {
		setNames("", "戻る");
		drawStatusBar();
		drawMenu(this.menuLabels, this.extraY);
	}

	private Sprite getSprite(final int kind) {
		boolean extended = this.clamped;
		Sprite sprite = null;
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
			Sprite custom = customizeSprite(kind, sprite);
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
		int type = (this.mapCells[y][x] & 0xff00) >> 8;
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
			// Stops once the enemy is more than 1000 units below bottomLimit, even if still near
			// the camera.
			if (this.bottomLimit + 1000 < this.enemyY[slot]) {
				moved = true;
				break;
			}
		}
		// True whenever at least one step was taken.
		return moved;
	}

	private void showDialogPanel(final int sx, final int sy, final int sw,
			final int sh) {
		drawFrame(sx, sy, sw, sh);
		final int bh = 20;
		// The confirm bar takes the bottom 20 pixels of the panel.
		final int by = sy + sh - bh;
		drawCenteredTextAt("了解", by, Color.rgb(0, 0, 0),
				Color.rgb(255, 255, 0));
		restartGame();
		drawBannerLine(by);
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
			if (this.autoFire2 && this.dialogOpen2) {
				this.comboTimer = this.comboTimer != 2 ? 2 : -1;
			}
			break;
		case 12:
			break;
		case 16:
			this.autoFire2 = !this.autoFire2;
			break;
		case 15:
			this.dialogOpen2 = !this.dialogOpen2;
			break;
		case 13:
			break;
		case 3:
			if (this.autoFire2 && this.dialogOpen2) {
				this.comboTimer = this.comboTimer != 3 ? 3 : -1;
			}
			break;
		case 4:
			if (this.autoFire2 && this.dialogOpen2) {
				this.comboTimer = this.comboTimer != 1 ? 1 : -1;
			}
			break;
		case 5:
			if (this.autoFire2 && this.dialogOpen2) {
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
			// hasTarget2 is only ever set here, never cleared.
			this.hasTarget2 = true;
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
			this.hasTarget2 = true;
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
				this.playerX = this.defaultX2;
				this.playerY = this.bottomLimit;
			}
		}
		return this.playerX != this.defaultX2
				|| this.playerY != this.bottomLimit;
	}

	private void showBigDialog(final String title, final String msg,
			final int pad, final int top) {
		final int rw = 240 - pad * 2;
		final int rh = 240 - top * 2;
		showDialogPanel(pad, top, rw, rh);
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
		drawLabelPair("残敵タンク数", "" + countActiveSlots(), y + step * i++);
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
}
