package jp.ralrerel.tank;
import android.graphics.Color;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

class GameView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {
	public static Renderer graphics;
	public int bonusScore;
	private GameImage spriteImage;
	private byte bulletType;
	private int coinCount;
	private volatile boolean running;
	private byte keyState;
	private int dropTimer;
	private boolean paused;
	private int enemyCount;
	private int drawSprite;
	private int frameCounter;
	private boolean dailyReward;
	private int bombCount;
	private int status;
	private int index;
	private boolean bossFlag;
	private boolean autoFire;
	private int kickTimer;
	private int hintLineCount;
	private boolean autoFire2;
	private int mapOffsetX;
	private int frame;
	private boolean hasHelpPanel;
	private int elapsedTime;
	private int maxPower;
	private boolean animating3;
	private int pageIndex;
	private boolean holding;
	private boolean confirming;
	private int dirX;
	private long lastTime;
	private int countdown;
	private int playerX;
	private boolean active;
	Random random;
	private int playerY;
	private int cursor;
	private int cooldown2;
	private boolean confirmed;
	private int extraY;
	private int barIndex;
	private int frameIndex;
	private long startTime3;
	private boolean isLayoutActive;
	private int chainCount;
	private boolean isLoading;
	private int blinkPhase;
	private boolean enabled;
	private boolean alertWindow;
	private int dirY2;
	private int itemTimer;
	private boolean confirmFlag;
	private boolean debug;
	private int level;
	private int entryCount;
	private int frame2;
	private int enemyCount2;
	private boolean dead;
	private boolean outOfBounds;
	private int lastPowerUpTime;
	private int drawY2;
	private String title;
	private long startTime;
	private boolean gameOver3;
	private GameImage panelImage;
	private boolean hoverValid;
	private int lives;
	private int animTick;
	private int dirY;
	private int bgmIndex;
	private boolean backHeld;
	private boolean leftHeld;
	private int blinkTick;
	private boolean cheatedOrEligible;
	private int clicks;
	private GameImage frameImage;
	private boolean dialogOpen;
	private GameImage fontImage;
	private int rowCount;
	private volatile boolean running2;
	public int orientation;
	private GameImage enemyTank;
	private Renderer renderer;
	public int bestTanks;
	public int flags2;
	private GameImage buttonBitmap;
	public int bestScore;
	private byte flagA;
	private byte flagB;

	private byte[] enemyPosY = new byte[210];
	private int[] unitX = new int[210];
	private int[] unitY = new int[210];
	private int[] enemyShots = new int[210];

	private int[] itemTimer2 = new int[20];
	private int[] bulletX = new int[20];
	private int[] bulletY = new int[20];
	private int[] bulletLife = new int[20];
	private int[] bulletDx = new int[20];

	private byte enemyType[] = new byte[30];
	private byte blockDir[] = new byte[30];
	private byte blockPhase[] = new byte[30];
	private byte ammoKinds[] = new byte[30];
	private int enemyX2[] = new int[30];
	private int enemyY[] = new int[30];
	private int enemyHealth[] = new int[30];
	private boolean blockActive[] = new boolean[30];
	private boolean blockVisible[] = new boolean[30];

	private int[] statValues;
	private boolean unlocked[];
	private final String textTable[][];
	private final int damageTable[][];
	private final int characterBonuses[][];
	private boolean achieved[];
	private int[] activeTimers;
	private int[] bestTimes;
	private int[] chainTimes;
	private byte[] chainKinds;
	private int enemyCount3;
	private boolean gateLocked[];
	private int gateX[];
	private long[] buttonTime;
	private int[] achievements;
	private int[] gatesX;
	private StringBuffer nameBuffer;
	private StringBuffer helpText;
	private int lastMinute;
	private int[] buttonX2;
	private int[] buttonY2;
	private int[] gatesY;
	private int[] itemKind;
	private int blockX[];
	private int blockY[];
	private int blockWidth[];
	private int blockHeight[];
	private int btnTextHeight[];
	private String menuLabels2[];
	private String btnTips[];
	private int[] menuActions;
	private int[] buttonX;
	private int[] buttonY;
	final int buttonPositions[][];
	private int[] itemSpeed;
	private int gameState;

	private void initGame() { 
		random = new Random();
		loadSaveData();
		if (flagA != 6) {
			// keyState survives the reset: it is copied before initData and the second
			// loadSaveData, then written back.
			byte saveKeyState = keyState;
			initData(0, 18500, 0);
			loadSaveData();
			keyState = saveKeyState;
			frameCounter = 3;
			bombCount = 3;
			maxPower = 1000;
			bgmIndex = 1;
			unlocked[0] = true;
			unlocked[1] = true;
			achieved[0] = true;
			dialogOpen = true;
			autoFire2 = true;
			for (int i = 0; i < 7; i++)
				statValues[i] = 1;

			updateFlags();
			// Setting flagB to -1 here makes the next block run too, so a fresh reset also clears
			// the time tables.
			flagB = -1;
		}
		if (flagB != 2) { 
			// Clears the first 60 entries of all three tables, so each must hold at least 60.
			for (int i = 0; i < 0x3c; i++) {
				bestTimes[i] = chainTimes[i] = chainKinds[i] = 0;
			}

			updateFlags();
		}
		if (bulletType != 2) { 
			bossFlag = false;
			updateFlags();
		}
		if (bossFlag) {
			lives = 1;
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
						if (s.substring(pos, pos + 3).equals("</>")) {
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
		switch (menuActions[i]) {
		case 5: // '\005'
			running = true;
			break;

		case 4: // '\004'
			flags2 ^= 0x1000;
			menuLabels2[i] = getHideLabel();
			break;

		case 0: case 2: case 3: case 1: 
			switch (menuActions[i]) {
			case 0:
				flags2 ^= 1;
				lastMinute = 0;
				menuLabels2[i] = getOnOffLabel();
				drawClock((flags2 & 1) != 0);
				break;

			case 1: // '\001'
				flags2 ^= 2;
				menuLabels2[i] = getAdLabel();
				break;

			case 2: // '\002'
				flags2 ^= 4; 
				menuLabels2[i] = getSideLabel();
				break;

			case 3: // '\003'
				// Toggles bit 0 of bestScore, not flags2.
				bestScore ^= 1;
				menuLabels2[i] = getControlLabel();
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
		int j = 0;

		do {
			// 10 is '\n'.
			int k = s.indexOf(10, j);
			if (k == -1) {
				graphics.drawString(s.substring(j), x, i);
				return;
			}
			graphics.drawString(s.substring(j, k), x, i);

			i += 16;
			j = k + 1;
		} while (true);
	}

	private void startEntry(int id, boolean flag) {
		// An unknown id only logs and draws nothing.
		int y = indexOfHitId(id); 

		if (y == -1) {
			Log.i("MyTrace", "id = " + id + " idiagEntry = " + entryCount);
			return;
		}
		drawDialog(menuLabels2[y],
				btnTips[y], blockX[y], blockY[y], blockWidth[y], blockHeight[y],
				btnTextHeight[y], flag);
	}

	private void drawPlayer() { 
		// dirX 4 means the player is not drawn.
		if (dirX == 4)
			return;

		// Positions are stored in hundredths of a pixel, so playerX 12345 draws at x 123.
		int x = playerX / 100;
		int y = (playerY / 100) + 20;

		// While any of the six timers runs, the last argument alternates every 3 ticks: ticks 0-2
		// give 2 and ticks 3-5 give 0.
		drawFramedText(this.pageIndex, x, y, 0, dirX, countActiveTimers() > 0 && (this.animTick % 6 < 3) ? 2 : 0);
	}

	private int countActiveTimers() {
		return (activeTimers[0] > 0 ? 1 : 0) + (activeTimers[1] > 0 ? 1 : 0)
				+ (activeTimers[2] > 0 ? 1 : 0) + (activeTimers[3] > 0 ? 1 : 0)
				+ (activeTimers[4] > 0 ? 1 : 0) + (activeTimers[5] > 0 ? 1 : 0);
	}

	private void updateDailyCounter() {
		bestTanks = orientation; 
		// Whole days since the epoch.
		int j = (int) ((System.currentTimeMillis()) / 86400000L);
		bonusScore++;
		if (bonusScore > 3) { 
			dropTimer++;
			// After three calls, a reward is flagged only when at least 5 days have passed since
			// the stored day.
			if (j - coinCount >= 5) {
				dropTimer = 0;
				dailyReward = true;
			}
		} else {
			// For the first three calls, dropTimer becomes -2, -1 and then 0.
			dropTimer = bonusScore - 3;
		}
		// A stored day of 0 means none has been recorded yet, so the first call always grants the
		// reward.
		if (coinCount == 0)
			dailyReward = true;
		coinCount = j;
		saveConfig();
	}

	private void setSlotLimit(int i, int j, boolean flag) {
		gateX[i] = j;
		gateLocked[i] = flag;
	}

	/**
	 * Moves score up (spend) or down by 1, 10 or 100 steps; each step up takes one point from
	 * cursor, each step down gives one back. Returns the net steps, negative when lowering, and
	 * keeps score within 1..maxPower. For example, score 995, maxPower 1000, 10-step mode and
	 * cursor 20 gives 5, leaving cursor at 15.
	 */
	private int adjustPower(int score, int slot, boolean spend, boolean autoMode,
			boolean fastMode) { 
		int cursorStart = cursor;
		if (cursor == 0 && spend) // check no more points left, do not spend more
			return 0;

		int limit = maxPower;

		// Uses 100 steps when fastMode is set or after 50 clicks, 10 steps when autoMode is set or
		// after 20 clicks, and otherwise one step.
		if (((fastMode == false && clicks >= 50) || (fastMode == true))) {
			int count = 0;
			for (int i = 0; i < 100; i++) {
				if (cursor == 0 && spend) // check no more points left, do not spend more
					return count;

				if (spend) {
					if (score < limit) {
						cursor--;
						count++;
						score++;
					}
				} else if (1 < score) {
					cursor++;
					count--;
					score--;
				}
			}
			return count;
		} else if (((autoMode == false && clicks >= 20) || (autoMode == true))) {
			int count = 0;
			for (int i = 0; i < 10; i++) {
				if (cursor == 0 && spend) // check no more points left, do not spend more
					return count;

				if (spend) {
					if (score < limit) {
						cursor--;
						count++;
						score++;
					}
				} else if (1 < score) {
					cursor++;
					count--;
					score--;
				}
			}
			return count;
		} else {
			if (spend) {
				if (score < limit) {
					cursor = cursorStart - 1;
					return 1;
				}
			} else if (1 < score) {
				cursor = cursorStart + 1;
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
		// Calibration step: the touch must land within 32 px on both axes of target drawSprite.
		// The offset is stored and the next target follows, for 9 targets in all.
		case -10340:
			paused = false;

			i = drawSprite;
			if (i >= 9)
				return false;

			int j = x - buttonPositions[i][0]; 
			int k = y - buttonPositions[i][1];

			Log.i("MyTrace", "andSetTPosTimes = " + drawSprite + " xzure = " + j
					+ " yzure = " + k);

			if ((j > 0 ? j : -j) > 32) {
				return false;
			}
			if ((k > 0 ? k : -k) > 32) {
				return false;
			}

			buttonX[i] = j;
			buttonY[i] = k;
			drawSprite = i + 1;
			hasHelpPanel = true;
			return true;
		default:
			return false;

		case 3: 
		case -10397:
			break;
		}

		i = findHitArea(x, y);
		// A touch that misses every hit area sends key 1, unless gameState equals countdown.
		if (i == -1 && gameState != countdown) {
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
			renderer.drawRegion(fontImage, x - 2, y, 0, n / 100 * 10,
					8, 10);
		}
		if (n >= 10) {
			renderer.drawRegion(fontImage, x + 4, y, 0,
					(n / 10 % 10) * 10, 8, 10);
		}
		renderer.drawRegion(fontImage, x + 10, y, 0, n % 10 * 10,
				8, 10);
	}

	private void drawItem(int i) {
		// A dead entry is not drawn, except a blockVisible one, which shows on 5 of every 10
		// ticks.
		if (enemyHealth[i] <= 0
				&& (!blockVisible[i] || blinkTick % 0xa < 5)) {
			return;
		}

		int x = enemyX2[i] / 100;
		int y = enemyY[i] / 100;

		drawFramedText(enemyType[i], x, y + 20, blockDir[i],
				blockPhase[i] , 0);

		int healthPercentage = enemyHealth[i];
		if (healthPercentage < 1000 && !blockVisible[i]) {
			// Health is in hundredths, so 150 shows 2 and 100 shows 1.
			healthPercentage += 99; // round up for display
			drawNumber(x, y + 31, healthPercentage / 100);
		}
		// Draws one small icon per ammo kind, stepping 5 px to the left.
		for (int j = 0; j < ammoKinds[i]; j++)
			renderer.drawImage(enemyTank, (x + 16) - (j * 5), y + 16);
	}

	private boolean findNearestTarget(int i, int[] obj1) {
		int j = -1;
		int k = -1;
		// The aim point moves along one axis by shots*3 and is fixed on the other, depending on
		// direction.
		switch (enemyPosY[i]) {
		case 0:
			k = unitY[i] + (enemyShots[i] * 3);
			j = 22000;
			break;

		case 1: // '\001'
			k = unitY[i] + (enemyShots[i] * 3);
			j = 2000;
			break;

		case 2: // '\002'
			j = unitX[i] + (enemyShots[i] * 3);
			k = 2000;
			break;

		case 3: // '\003'
			k = 20000;
			j = unitX[i] + (enemyShots[i] * 3);
			break;
		}
		int closestIdx = -1;
		long bestDist = 1390075408L;
		for (int m = 0; m < enemyCount2; m++) {
			if (enemyHealth[m] <= 0)
				continue;
			long distX = (enemyX2[m] + 1000) - (long) j;
			long distY = (enemyY[m] + 1000) - (long) k;
			// The squares are computed in long so that large offsets don't overflow int.
			long l1 = (distX * distX) + (distY * distY);
			// extra weight on the offset across the firing direction
			switch (enemyPosY[i]) {
			case 0:
			case 1:
				l1 += (((k - enemyY[m]) > 0 ? 
						(k - enemyY[m]) : -(k - enemyY[m])) * 
						((k - enemyY[m]) > 0 ? 
						(k - enemyY[m]) : -(k - enemyY[m]))) * 5;
				break;

			case 2: // '\002'
			case 3: // '\003'
				l1 += (((j - enemyX2[m]) > 0 ? 
						(j - enemyX2[m]) : -(j - enemyX2[m])) * 
						((j - enemyX2[m]) > 0 ? (j - enemyX2[m]) : -(j - enemyX2[m])) * 5);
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
			// obj1 needs at least two entries and is left untouched when no target is alive.
			obj1[0] = enemyX2[closestIdx] + 1000;
			obj1[1] = enemyY[closestIdx] + 1000;
			return true;
		}
	}

	private boolean isActiveState(int state) {
		if (state == -10397 || state == 3 || state == 0 || state == 1)
			return true;
		else
			return false;
	}

	private void updateState() {
		if (autoFire)
			gameState = 4;
		else { 
			if (this.dead) {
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
					if (this.bgmIndex == 50) {

						boolean all_cleared = allCleared();
						beginSave();

						if (all_cleared) {
							showMessage("おまけステージが\nプレー可能になりました！");
							commitSave();
							this.pauseAndRedraw();

							this.bgmIndex = 60;
						} else {
							showMessage("ステージ30までで、\nランクSSを達成せよ！");
							commitSave();
							this.pauseAndRedraw();
						}
					}

					if (getRowCount() >= 1100 && maxPower == 1100) {
						beginSave();
						showMessage("能力の上限が増えました！");
						commitSave();
						this.pauseAndRedraw();
						maxPower = 1200;
					}
				}

				// Because the 1100-to-1200 raise is tested before the 1000-to-1100 raise, one call
				// lifts the cap by at most one step.
				if ((this.level + 1) >= 40 && getRowCount() >= 1000
						&& maxPower == 1000) {
					beginSave();
					showMessage("能力の上限が増えました！");
					commitSave();
					this.pauseAndRedraw();
					maxPower = 1100;
				}
			}

			gameState = 3; 
			playWipeTransition();
		}
		updateFlags();
	}

	private void addItem(int x, int y, int typeIdx) {
		// Items fill slots 0..19 in order; further items are dropped.
		if (this.enemyCount >= 20) // table full
			return;
		this.itemTimer2[this.enemyCount] = getTerrainKind(typeIdx);
		this.bulletX[this.enemyCount] = x;
		this.bulletY[this.enemyCount] = y;
		// Must run after itemTimer2 is set for this slot, since the life is derived from it.
		this.bulletLife[this.enemyCount] = getSpeedDelay(itemTimer2[this.enemyCount]);
		this.bulletDx[this.enemyCount] = typeIdx;
		this.enemyCount++;
	}

	private void updateSpeed() {
		long l = System.currentTimeMillis() - lastTime;
		if (l < 1L)
			l = 1L;
		else
			l = System.currentTimeMillis() - lastTime;
		// Within 100 ms of the last sample and with more than 2 px of movement, velocity is delta
		// * (100 - elapsed). For example, a delta of 6 after 40 ms gives 360. After 100 ms it
		// resets to 0.
		if (l < 100) {
			int i = (this.buttonX2[0] - this.kickTimer);
			if (i < 0)
				i = -i;
			int j = (this.buttonY2[0] - this.hintLineCount);
			if (j < 0)
				j = -j;

			if (i > 2 || j > 2) {
				int k = 100 - (int) l;
				this.mapOffsetX = (buttonX2[0] - kickTimer) * k;
				this.elapsedTime = (buttonY2[0] - hintLineCount) * k;
			}
		} else {
			this.mapOffsetX = 0;
			this.elapsedTime = 0;
		}

		this.kickTimer = this.buttonX2[0];
		this.hintLineCount = this.buttonY2[0];
		this.lastTime = System.currentTimeMillis();
	}

	private void drawCenteredText2(String s, int y, int color) {
		graphics.setColor(color);
		// Centres on a 240 px width using the widest line.
		int x = (240 - measureMaxLineWidth(s)) / 2;
		drawLines(s, x, y);
	}

	private void drawIcon(int itemId, int x, int y) {
		// Icons are 20x24 cells side by side, drawn 4 px above y.
		renderer.drawRegion(this.buttonBitmap, x, y - 4, itemId * 20, 0,
				20, 24);
	}

	private void drawLabel(String text, int x, int y) {
		drawShadowedText(text, x, y, Color.rgb(204, 255, 255),
				Color.rgb(0, 0, 0));
	}

	/**
	 * Inputs not listed, such as 15-22, values above 32 and negatives, give -1.
	 */
	private int mapIndex(int ikg) {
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

}
