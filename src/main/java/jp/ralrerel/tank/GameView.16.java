package jp.ralrerel.tank;
import android.graphics.Color;
import android.media.SoundPool;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	public static Renderer graphics;
	private Sprite cursorImage;
	private int recordStage;
	private boolean bgmPlaying;
	private int recordGroup;
	private int bgmVolume;
	private int recordIndex;
	private int seVolume;
	private int lives;
	private int colorStage;
	private boolean hasSuspendedGame;
	private boolean resetPending;
	private float scale;
	private boolean countDown;
	private boolean soundEnabled;
	private int panelX;
	private int panelY;
	private SoundPool soundPool;
	private int cooldown;
	private int selectedSlot;
	private int panelWidth;
	private boolean paused;
	private int panelHeight;
	private boolean dataLoaded;
	private boolean acceptInput;
	private int playerX;
	private boolean cursorDirty;
	private boolean drawing;
	private int playerY;
	private int selectGroup;
	private int selectStage;
	private int linkIndex;
	private boolean blinkPhase;
	private int entryCount;
	private int selectedStage;
	private boolean bossFlag;
	private int frameCount;
	private int homeX;
	private String titleText;
	private int score;
	private int screenWidth;
	private int homeY;
	private boolean gameOver;
	private int screenHeight;
	private int offsetX;
	private String messageText;
	private long startTime;
	private boolean confirming;
	private Sprite backBuffer;
	private boolean stageClear;
	private int menuIndex;
	private int offsetY;
	private int animFrame;
	private long lastFrameTime;
	private boolean autoFire;
	private Sprite backgroundImage;
	private int itemCount;
	private int optionRow;
	private int bombCount;
	private int comboCount;
	private boolean hasTouch;
	private Sprite iconImage;
	private int helpPage;
	private int secretTimer;
	private boolean bgmEnabled;
	private boolean dialogYes;
	private boolean outOfBounds;
	private int itemCooldown;
	private int dialogType;
	private int scrollOffset;
	private Sprite buttonImage;
	private int recordStatus;
	private boolean dirty;
	private Sprite highlightImage;
	private Sprite actionButton;
	private int netRecord;
	private volatile boolean running;
	private boolean loading;
	private String netRecordText;
	private Renderer renderer;
	private Sprite tileImage;
	private String myRecordText;
	private Sprite fontImage;
	private String netAverageText;
	private Tank game;
	/**
	 * Shared as a one-element array so the value can be changed in place.
	 */
	private boolean[] reverseOrder = {false};
	private final String[] inputText = {""};
	/**
	 * The enemy arrays are parallel: one slot index describes one enemy across all of them, 210
	 * slots in all.
	 */
	private boolean[] enemyActive = new boolean[210];
	private byte[] enemyPower = new byte[210];
	private byte[] enemyType = new byte[210];
	private byte[] enemySide = new byte[210];
	private byte[] enemyKind = new byte[210];
	private int[] enemyX = new int[210];
	private int[] enemyY = new int[210];
	private int[] enemyPhase = new int[210];
	private int[] enemyTimer = new int[210];
	/**
	 * The effect arrays are parallel in the same way, with 30 slots.
	 */
	private int[] effectX = new int[30];
	private int[] effectY = new int[30];
	private byte[] effectType = new byte[30];
	private int[] effectTimer = new int[30];
	private boolean[] effectActive = new boolean[30];
	private boolean[] slotAvailable;
	private Sprite[] sprites;
	private int[] bestRecords;
	private int[] secondRecords;
	private final String[] menuItems;
	private final String[] groupNames;
	private int spriteCount;
	private boolean[] clearFlags;
	private String statusText;
	private int[] touchX;
	private int[] touchY;
	private int[] scoreTable;
	private int[] entryX;
	private int[] entryY;
	private int[] entryWidth;
	private int[] entryHeight;
	private int[] entryId;
	private int[] entryTextHeight;
	private String[] entryLabel;
	private String[] entrySubLabel;
	private int[] soundIds;
	private int state;
	private String[] linkUrls;

	private void handleKeyInput(int keyCode) {
		// While the cooldown runs, keys are dropped and acceptInput is cleared.
		if (cooldown > 0) {
			acceptInput = false;
			return;
		}

		if (state == -4) {
			if (keyCode == 1) {
				closeNotice();
				return;
			}
			if (keyCode != 6)
				return;
			openUrl((new String[] { linkUrls[linkIndex + 1] })[0]);
			return;
		}

		if (state == -3) {
			onDialogKey();
			return;
		}

		// record screen
		if (state == 3) {
			switch (keyCode) {
			case 1:
			case 7:
				// Records are saved only when recordStatus is 1 or more.
				if (recordStatus >= 1) {
					saveRecords();
					refreshRecords();
				}
				state = 1;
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
				if (bestRecords[recordIndex] > 0) {
					dialogYes = true;
					state = 9;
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
		if (state == 7) {
			switch (keyCode) {
			case 1:
			case 5:
				helpPage = (helpPage < 15) ? helpPage + 1 : 1;
				return;
			case 3:
				if ((getPressedKeys() & 0x0004) == 0 && (getPressedKeys() & 0x0400) == 0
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
				state = 1;
				return;
			default:
				return;
			}
		}

		// options
		if (state == 8) {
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
					updateBgm(true);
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
				state = 1;
				return;
			default:
				return;
			}
		}

		if (state != 9) {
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
				state = 2;
				return;
			case 2:
				state = 4;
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
					boolean success = submitScore(bestRecords[recordIndex],
							groupNames[recordGroup], recordStage, recordIndex);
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
									|| netRecord >= bestRecords[recordIndex] && reverseOrder[0]) {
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
				state = 2;
				return;
			case 2:
				if (dialogYes) {
					// Answering yes discards the suspended game and saves at once.
					resetPending = true;
					hasSuspendedGame = false;
					saveData();
					state = 5;
					return;
				}
				state = 4;
				return;
			default:
				return;
			}
		}
		state = 3;
	}

	private void loadSound(int id, int resId) {
		soundIds[id] = soundPool.load(game.getApplicationContext(), resId, 1);
	}

	private void addChoice(int y, int width) {
		entryY[entryCount] = y - 4;
		entryLabel[entryCount] = "了解";
		entrySubLabel[entryCount] = null;
		entryWidth[entryCount] = width;
		entryTextHeight[entryCount] = graphics.getFontHeight();
		entryHeight[entryCount] = entryTextHeight[entryCount] + 4 + scaleSize(4);
		// The entry is centred on a 240-wide screen: width 100 gives x 70.
		entryX[entryCount] = (240 - entryWidth[entryCount]) / 2;
		entryId[entryCount] = 2;
		entryCount++;
		// The entry starts highlighted when the first touch point is already over it.
		updateEntryState(2, findEntryAt(touchX[0], touchY[0], false) == 2);
	}

	private boolean nudgeOutOfWall(int step) {
		int px = toCellIndex(playerX - 400) + 1;
		int py = toCellIndex(playerY + 400);
		int attempts = 0;

		if (!isWalkable(px, py))
			outOfBounds = true;

		// Both loops share one budget of 35 nudges of 10 units each, so the player moves at most
		// 350 units left in total.
		while (!isWalkable(px, py) && attempts < 35) {
			playerX -= 10;
			px = toCellIndex(playerX - 400) + 1;
			attempts++;
		}

		px = toCellIndex(playerX - 400) + 1;
		py = toCellIndex(playerY - 400) + 1;
		if (!isWalkable(px, py))
			outOfBounds = true;

		while (!isWalkable(px, py) && attempts < 35) {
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
		return (getKeyState() & 0x0004) != 0;
	}

	private void handleMenuKey(int keyCode) {
		// In state 0 every key falls through to the main menu.
		if (state != 0) {
			// main menu
			if (state == 1) {
				switch (keyCode) {
				case 1:
					int targetState;
					switch (menuIndex) {
					case 0:
						state = 2;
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
						state = 3;
						return;
					case 4:
						state = 7;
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
					state = targetState;
					return;
				case 2: {
					// the continue item is skipped while there is no suspended game
					int nextIndex;
					do {
						nextIndex = menuIndex;
						// Index 1 is skipped while no suspended game exists; menuItems needs more
						// than one entry to leave this loop.
						nextIndex = (nextIndex <= 0) ? menuItems.length - 1 : nextIndex - 1;
						menuIndex = nextIndex;
					} while (!hasSuspendedGame && nextIndex == 1);
					return;
				}
				case 3: {
					int nextIndex;
					do {
						nextIndex = menuIndex;
						nextIndex = (nextIndex >= menuItems.length - 1) ? 0 : nextIndex + 1;
						menuIndex = nextIndex;
					} while (!hasSuspendedGame && nextIndex == 1);
					return;
				}
				case 5:
					if ((getPressedKeys() & 0x0010) == 0 && (getPressedKeys() & 0x1000) == 0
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

			if (state != 2) {
				handleGameKey(keyCode);
				return;
			}

			// stage select
			switch (keyCode) {
			case 1: {
				boolean[] unlocked = getStageUnlocked(selectGroup);
				int stage = selectStage;
				if (!unlocked[stage])
					return;
				// Stage ids follow the same group * 10 + stage scheme as records.
				selectedStage = stage + selectGroup * 10;
				// With a game suspended, starting a stage first asks, with No preselected.
				if (hasSuspendedGame) {
					dialogYes = false;
					state = 9;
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
				} while (!slotAvailable[slot]);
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
		state = 1;
	}

	private void spawnEnemy(int side, int x, int y, int type, int kind, int power) {
		// Type 3 fills five slots whose phases are 0 to 4; any other type fills one. The sound
		// plays once per call.
		int count = (type == 3) ? 5 : 1;

		for (int i = 0; i < count; i++) {
			int index = findFreeIndex();

			enemyActive[index] = true;
			// power, type, kind and side are stored as bytes, so they must fit in -128 to 127.
			enemyPower[index] = (byte) power;

			// Each side puts the spawn point at a fixed offset from x, y; side 0 with x 0, y 0
			// gives 2500, 1000.
			switch (side) {
			case 0:
				enemyX[index] = x + 2500;
				enemyY[index] = y + 1000;
				break;
			case 1:
				enemyX[index] = x - 500;
				enemyY[index] = y + 1000;
				break;
			case 2:
				enemyX[index] = x + 1000;
				enemyY[index] = y - 500;
				break;
			case 3:
				enemyX[index] = x + 1000;
				enemyY[index] = y + 2500;
				break;
			default:
				break;
			}

			enemyType[index] = (byte) type;
			enemySide[index] = (byte) side;
			enemyTimer[index] = 0;
			enemyKind[index] = (byte) kind;
			enemyPhase[index] = (type == 3) ? i : 0;
		}

		playSoundEffect(type);
	}

	private void addMenuItem(int x, int y, int width, int height, int index, String label) {
		// Menu entry ids start at 7, clear of the OK entry's id 2.
		final int targetId = index + 7;
		entryX[entryCount] = x;
		entryY[entryCount] = y;
		entryLabel[entryCount] = label;
		entrySubLabel[entryCount] = null;
		entryWidth[entryCount] = width;
		entryTextHeight[entryCount] = graphics.getFontHeight();
		entryHeight[entryCount] = height;
		entryId[entryCount] = targetId;
		entryCount++;
		updateEntryState(targetId, findEntryAt(touchX[0], touchY[0], false) == targetId);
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
		prepareButtons();
		registerOkButton(y2);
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
			prepareEntries();
		addOptionEntry(20, y, 212, 18, index, label, value);
		if (optionRow == index) {
			drawCursor(8, rowOffset + 39, Color.rgb(255, 255, 0), 1);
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
		return state == 1 || state == 2 || state == 5 || state == 12;
	}
}
