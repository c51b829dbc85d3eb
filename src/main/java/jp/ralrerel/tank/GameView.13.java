package jp.ralrerel.tank;

import android.graphics.Color;
import android.view.KeyCharacterMap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	private Sprite cursorSprite;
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
	private int typeZeroCount;
	private int touchedIndex;
	private int level;
	private int scrollOffset2;
	private int backgroundImage;
	private boolean stageCleared;
	private boolean gamePaused;
	private long lastFrameTime;
	private int selectedIndex2;
	private int aimAngle;
	private int scoreValue;
	private boolean menuOpen;
	private long startTime;
	private int typeZeroLimit;
	private boolean restartRequested;
	private boolean soundLoaded;
	private int frameCount;
	private int enemyCount2;
	private boolean running;
	private Sprite tileSprite;
	private int flags;
	private int bottomLimit;
	private int viewWidth;
	private int viewHeight;
	private String messageText;
	private long lastTouchTime;
	private boolean touchDown;
	private Sprite iconSprite;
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
	private Sprite panelSprite;
	private long idleSince;
	private Sprite buttonSprite;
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
	private int[][] grid;
	private int[] armorValues, eventY, eventKind, eventTimers;
	private final int[][] spawnTable;
	private boolean[] enemyActive;
	private boolean[] enemyHit;
	private int[] enemyTimer;
	private int[][] mapCells;
	private boolean[] keyStates;
	private boolean[] enabled2, needsRedraw, itemActive, paused;
	private int[] pendingTarget;
	private int[] buttonX2, buttonY2;
	private int[] itemIds, startY;
	int[] bulletCounts;
	private int[] comboTimes;
	private StringBuffer[] boardLabels;
	private int[] optionX, optionY, optionValue;
	private int[] effectTimer;
	final int[] costTable;
	final int[] bonusTable;
	final int[] damageTable;
	final int[] colorTable;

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
		if (!paused[0]&&activeTimerMask != 0) {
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
							switch ((mapCells[jj][kk] & 0xFF00) >> 8) {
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
				retry |= typeZeroCount > typeZeroLimit * 3 / 4;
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
				if (grid[jj][kind] == 999) {
					trial = 1;
				}
			} else {
				trial = 1;
			}
			for (int ii = 0; ii < bonusCount; ii++) {
				int distance = Math.abs(kind - armorValues[ii]) + Math.abs(jj - eventY[ii]);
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
				armorValues[bonusCount] = kind;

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
		paused[i] = false;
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
			enabled2[i] = false;
			dirty = false;
		} else {
			enabled2[i] = false;
		}
	}

	private void setLabel(int id, String label) {
		int slot = findSlot(id);
		if (slot >= 0) {
			boardLabels[slot] = new StringBuffer(label);
		}
	}

	private void pauseGame() {
		adCount = 2;
	}

	private boolean pushEnemyUp(int i) {
		boolean b = false;
		// The enemy is moved up 10 units at a time. It stops once it is more than 1000 above
		// bottomLimit. Returns whether it moved at all.
		while (isNearCamera(enemyX2[i], enemyY[i])) {
			enemyY[i] -= 10;
			b = true;
			if (bottomLimit - 1000 > enemyY[i]) {
				break;
			}
		}
		return b;
	}

	private void drawCursor(int x, int y) {
		renderer.drawImage(cursorSprite, x, y, 0, 0, 6, 11);
	}

	private void showRestartMenu() {
		setNames("", "戻る");
		beginSave();
		drawCenteredText("最初からやり直します。");
		commitSave();
		int ii = waitForInput();
		if (ii == 2) {
			backgroundImage = level;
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
		playSoundEffect(100);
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
}
