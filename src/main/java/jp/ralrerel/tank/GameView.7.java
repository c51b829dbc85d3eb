package jp.ralrerel.tank;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	private GameImage menuArrowImage;
	private GameImage rightArrowImage;
	private int touchRightEdge;
	public int sharedValue;
	private int padRightEdge;
	private int touchOffsetX;
	private int touchOffsetY;
	private int directionLock;
	private float scaleFactor;
	private int adX;
	private float scaleFactorX;
	private boolean menuLabelHidden;
	private int adY;
	private boolean optionEnabled;
	private int frameCount;
	private int stageNumber;
	private int scoreValue;
	private float scaleFactorY;
	private boolean scrolling;
	private int cursorIndex;
	private int adWidth;
	private boolean optionChanged;
	private boolean isImpossible;
	private boolean playing;
	private int adHeight;
	private boolean optionSaved;
	private boolean needsRedraw;
	private boolean adVisible;
	private boolean keyInput;
	private boolean m_animationRunning;
	private boolean sideTouchActive;
	private boolean touchInput;
	private int titlePosition;
	private boolean padVisible;
	private int adIndex;
	private long startTime;
	private boolean narrowSideButtons;
	private long elapsedTime;
	private boolean padLoaded;
	private boolean padDirty;
	private boolean padHighlighted;
	private int menuPadX;
	private GameImage padBaseImage;
	private int enemyCount;
	private int menuPadY;
	private GameImage padUpImage;
	private GameImage padDownImage;
	private GameImage padLeftImage;
	private GameImage padRightImage;
	private GameImage padLabel2Image;
	private int tick;
	private int subTick;
	private String message;
	private long lastTime;
	private boolean initialized;
	private GameImage padLabel3Image;
	private boolean bgmEnabled;
	private int selection;
	private GameImage padLabel4Image;
	private int menuCursor;
	private boolean menuPadVisible;
	private GameImage padEnterImage;
	private GameImage yPadBase1Image;
	private GameImage yPadBase2Image;
	private GameImage yPadUpImage;
	private int currentLevel;
	private GameImage yPadDownImage;
	private GameImage titleImage;
	private int totalScore;
	private GameImage yPadLeftImage;
	private GameImage numberImage;
	private GameImage yPadRightImage;
	private long adShownTime;
	private GameImage mapChipImage;
	private boolean resultShown;
	private GameImage yPadLabel2Image;
	private GameImage yPadEnterImage;
	private String statusText;
	private GameImage miniGamesImage;
	private boolean demoMode;
	private GameImage tankIconImage;
	private GameImage yPadMiniImage;
	private boolean adShowing;
	private GameImage padType21Image;
	private boolean adClosed;
	private GameImage levelImage;
	private GameImage padType22Image;
	private GameImage bulletImage;
	private GameImage padType23Image;
	private GameImage itemImage;
	private int buttonCount;
	private GameImage itemUpImage;
	private byte[] stageData = new byte[210];
	/**
	 * Parallel arrays indexed by enemy slot; enemyCount must not exceed their 30 entries.
	 */
	private int[] enemyDestX = new int[30];
	private int[] enemyDestY = new int[30];
	private byte[] enemyType = new byte[30];
	private byte[] enemyDirection = new byte[30];
	private byte[] enemyShotType = new byte[30];
	private int[] enemyX = new int[30];
	private int[] enemyY = new int[30];
	private int[] enemyAttackTimer = new int[30];
	private int[] enemyMoveTime = new int[30];
	private int[] enemyStopTime = new int[30];
	private int[] enemyShotCooldown = new int[30];
	private int[] enemySpecialCooldown = new int[30];
	private int[] enemyLife = new int[30];
	private boolean[] enemyAttacking = new boolean[30];
	private boolean[] enemySpecialShot = new boolean[30];
	private boolean[] enemyMoving = new boolean[30];
	private final int[][] enemySpecs;
	private boolean[] stageCleared;
	SoundPlayer bgmPlayer;
	SoundPlayer hitSoundPlayer;
	private GameImage[] tankImages;
	private GameImage[] fireImages;
	private GameImage[] screenBuffers;
	private boolean[] touchStarted;
	private boolean[] touchHolding;
	private int[] touchButton;
	private int[] touchStartX;
	private int[] touchX;
	private int[] touchY;
	private int[] touchStartY;
	int[] keyState;
	private int[] buttonX;
	private int[] buttonY;
	private int[] buttonWidth;
	private int[] buttonHeight;
	private int[] buttonId;
	private boolean[] buttonEnabled;
	private boolean[] buttonPressed;
	private StringBuffer[] buttonLabels;
	private int[] records;
	private int scene;
	private String[] adTargets;

	private void drawCenteredText(String str, int y, int color) {
		// Centers on the 240-wide screen; text wider than 240 gets a negative x.
		int x = (240 - textWidth(str)) / 2;
		drawString(str, x, y, color);
	}

	// returns the id of the button at the touched point, or -1
	private int hitTestButton(int x, int y, int pointer) {
		if (adVisible) {
			int left = adX;
			int right = left + adWidth;
			int top = adY;
			if (inRect(left, right, top, top + adHeight, x, y)) {
				return 7;
			}
		}
		// The ad rectangle is tested in raw touch coordinates; every other area uses coordinates
		// shifted by touchOffsetX and touchOffsetY.
		int px = x + touchOffsetX;
		int py = y + touchOffsetY;
		if (menuPadVisible) {
			int left = this.menuPadX;
			int right = left + scaleSize(47);
			int top = menuPadY - scaleSize(20);
			// The menu pad is split into halves: the first 47 scaled units return 2, the next 49
			// return 3, both spanning from 20 above menuPadY to 114 below it.
			int bottomBase = menuPadY - scaleSize(20);
			if (inRect(left, right, top, scaleSize(134) + bottomBase, px, py) && buttonEnabled[2]) {
				return 2;
			}
			int padX = this.menuPadX;
			int left2 = scaleSize(47) + padX;
			int padX2 = this.menuPadX;
			int right2 = scaleSize(96) + padX2;
			int top2 = menuPadY - scaleSize(20);
			int bottomBase2 = menuPadY - scaleSize(20);
			if (inRect(left2, right2, top2, scaleSize(134) + bottomBase2, px, py) && buttonEnabled[3]) {
				return 3;
			}
		}
		// Once a side button has claimed a touch, ordinary buttons are no longer tested and only
		// side and pad areas can answer.
		if (!sideTouchActive) {
			for (int n = 0; n < buttonCount; n++) {
				int id = buttonId[n];
				int topPad = -2;
				// Padding is in unscaled units: id 0 loses 2 at the bottom and others gain 8; id 1
				// gains 2 at the top; ids 23 to 32 gain only 2 below unless isImpossible.
				int bottomPad = id == 0 ? -2 : 8;
				if (id != 1) {
					topPad = 0;
				}
				boolean impossible = isImpossible;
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
				int left = buttonX[n];
				int right = buttonWidth[n] + left;
				if (inRect(left, scaleSize(rightPad) + right, buttonY[n] + scaleSize(topPad), buttonY[n] + buttonHeight[n] + scaleSize(bottomPad), px, py) && buttonEnabled[n]) {
					return buttonId[n];
				}
			}
		}
		// side buttons with an enlarged touch area
		for (int n = 0; n < buttonCount; n++) {
			int id = buttonId[n];
			boolean sideButton;
			switch (id) {
				case 4:
					sideButton = !isImpossible;
					break;
				case 7:
				case 8:
				case 9:
				case 10:
					if (!isImpossible && buttonY[n] >= getButtonTop(id) + 88) {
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
			if (sideButton && (!touchHolding[pointer] || touchStarted[pointer] && id == touchButton[pointer])) {
				int left = buttonX[n];
				int right = buttonWidth[n] + left;
				int top = buttonY[n];
				int bottom = buttonHeight[n] + top;
				int areaRight;
				// Without isImpossible, a side button left of x 200 owns the whole strip from just
				// off-screen up to touchOffsetX, and one on the right owns everything from the
				// right edge of the 240-wide play area to touchRightEdge plus margin.
				if (isImpossible) {
					left -= 32;
					areaRight = right + 32;
					top -= 32;
					bottom += 32;
				} else if (left < 200) {
					left = -scaleSize(32);
					areaRight = touchOffsetX;
					top -= scaleSize(16);
					bottom += scaleSize(32);
				} else {
					top -= scaleSize(16);
					bottom += scaleSize(32);
					left = touchOffsetX + 240;
					areaRight = touchRightEdge + scaleSize(32);
				}
				if (inRect(left, areaRight, top, bottom, px, py) && buttonEnabled[n]) {
					// This flag switches off ordinary button tests for later calls.
					sideTouchActive = true;
					return buttonId[n];
				}
			}
		}
		if (padVisible) {
			scaleSize(32);
			int reach = scaleSize(26);
			// Non-compact pads stretch left from the screen edge to 20 past the left arrow and
			// right to padRightEdge; compact pads keep 24-wide strips on the arrows' outer edges.
			if (!isImpossible && !Tank.compactPad) {
				int leftRight = buttonX[2] + 20;
				int leftTop = buttonY[2];
				if (inRect(-8, leftRight, leftTop - 8, leftTop + buttonHeight[2] + 8, px, py) && buttonEnabled[2]) {
					return 2;
				}
				int rightLeft = buttonX[3] + buttonWidth[3] - 20;
				int rightRight = padRightEdge;
				int rightTop = buttonY[3];
				if (inRect(rightLeft, rightRight, rightTop - 8, rightTop + buttonHeight[3] + 8, px, py) && buttonEnabled[3]) {
					return 3;
				}
			} else {
				int leftX = buttonX[2];
				int leftTop = buttonY[2];
				if (inRect(leftX - 4, leftX + 20, leftTop - 8, leftTop + buttonHeight[2] + 8, px, py) && buttonEnabled[2]) {
					return 2;
				}
				int rightX = buttonX[3];
				int rightWidth = buttonWidth[3];
				int rightTop = buttonY[3];
				if (inRect(rightX + rightWidth - 20, rightX + rightWidth + 4, rightTop - 8, rightTop + buttonHeight[3] + 8, px, py) && buttonEnabled[3]) {
					return 3;
				}
			}
			// Up and down are first tested on 20-unit strips at their outer edges, then on wider
			// areas with 24 units of side margin reaching 26 scaled units inward.
			int upX = buttonX[0];
			int upRight = upX + buttonWidth[0] + 8;
			int upTop = buttonY[0];
			if (inRect(upX - 8, upRight, upTop, upTop + 20, px, py) && buttonEnabled[0]) {
				return 0;
			}
			int downX = buttonX[1];
			int downRight = downX + buttonWidth[1] + 8;
			int downTop = buttonY[1];
			int downHeight = buttonHeight[1];
			if (inRect(downX - 8, downRight, downTop + downHeight - 20, downTop + downHeight, px, py) && buttonEnabled[1]) {
				return 1;
			}
			// With isImpossible the up area always starts at y 240.
			int upAreaTop = isImpossible ? 240 : buttonY[0] - scaleSize(26);
			int upAreaX = buttonX[0];
			if (inRect(upAreaX - 24, upAreaX + buttonWidth[0] + 24, upAreaTop, buttonY[0] + reach, px, py) && buttonEnabled[0]) {
				return 0;
			}
			int downAreaX = buttonX[1];
			int downAreaRight = downAreaX + buttonWidth[1] + 24;
			int downAreaTop = buttonY[1];
			int downAreaHeight = buttonHeight[1];
			if (inRect(downAreaX - 24, downAreaRight, downAreaTop + downAreaHeight - reach, downAreaTop + downAreaHeight + 32, px, py) && buttonEnabled[1]) {
				return 1;
			}
			int padX = this.menuPadX;
			int menuLeft = scaleSize(40) + padX;
			int padX2 = this.menuPadX;
			int menuRight = scaleSize(96) + padX2;
			int menuTop = menuPadY - scaleSize(20);
			int menuBottomBase = menuPadY - scaleSize(20);
			if (inRect(menuLeft, menuRight, menuTop, scaleSize(134) + menuBottomBase, px, py) && buttonEnabled[3]) {
				return 3;
			}
		}
		// Returns -1 when no enabled area contains the point.
		return -1;
	}

	// formats hundredths of a second as h:mm:ss.cc
	private String formatTime(int centis) {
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
		return withSeconds + "." + padNumber(centis % 100, 2);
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
				tankImages[i] = createTankImage("Tank.gif", i, 100);
			}
			tankIconImage = createTankImage("Tank.gif", 0, 135);
			screenBuffers[0] = GameImage.create(240, 220, true);
			screenBuffers[1] = GameImage.create(240, 220, true);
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
		selectBuffer(1);
		clearBuffer(1);
		selectBuffer(0);
		clearBuffer(0);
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
			needsRedraw = true;
		}
		int scene = this.scene;
		// Outside scenes 0 and 1 the ad is closed without asking for a redraw.
		if (scene != 0 && scene != 1) {
			if (adShowing) {
				adShowing = false;
				adClosed = true;
			}
		} else {
			if (touchStarted[0] && adShowing) {
				int tx = touchX[0];
				int ty = touchY[0];
				int left = adX;
				int right = left + adWidth;
				int top = adY;
				if (inRect(left, right, top, top + adHeight, tx, ty)) {
					// Targets are indexed one past adIndex.
					openAdLink((new String[]{adTargets[adIndex + 1]})[0]);
				}
			}
			// In scene 1 or during play, any key or touch input, or titlePosition at 82 or less,
			// closes the ad.
			if ((this.scene == 1 || playing) && (keyInput || touchInput || titlePosition <= 82)) {
				adShowing = false;
				adClosed = true;
				needsRedraw = true;
			}
		}
	}

	private void runTransition(int transState) {
		m_animationRunning = true;
		int m_countAnimationTicks = transState / 15;
		selectBuffer(1);
		// First waits for flag bit 2 to clear, then for it to be set again, so a bit already set
		// does not end the transition at once.
		while ((getFlagBits() & 2) != 0) {
			threadSleep(15);
		}
		while ((getFlagBits() & 2) == 0) {
			threadSleep(15);
			// Each tick is a 15 ms sleep, so 300 gives 20 ticks of about 300 ms. Any value below
			// 15 gives a count that never reaches zero and waits like -1 for the flag.
			if (transState != -1 && --m_countAnimationTicks == 0) {
				break;
			}
		}
		resetKeys();
		selectBuffer(1);
		clearBuffer(1);
		update_Paused();
		m_animationRunning = false;
	}

	private boolean handleTouchDown(int pad_enter, float x, float y, int padDecide) {
		return false;
	}

	private void updateEnemies() {
		for (int n = 0; n < enemyCount; n++) {
			if (enemyLife[n] > 0) {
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
							enemySpecialShot[n] = enemySpecialCooldown[n] == 0 && chance(20) && enemySpecs[enemyType[n]][5] != 8;
						}
					}
					// The shot type is re-chosen on every idle frame, so it stays fixed for the
					// length of an attack.
					enemyShotType[n] = (byte) selectShotType(n);
				}
				if (!enemyAttacking[n] && this.enemyStopTime[n] > 10) {
					if (isPlayerInSight(n)) {
						enemyAttacking[n] = true;
					}
					if (!enemyAttacking[n]) {
						if (directionLock <= 0) {
							// Directions are scanned in order 0 to 3, a normal shot is tried
							// before a special one, and the first match wins.
							for (int dir = 0; dir < 4; dir++) {
								if (canHitInDirection(n, dir, false)) {
									enemyDirection[n] = (byte) dir;
									enemyAttackTimer[n] = randomRange(45, 70);
									enemyMoving[n] = false;
									enemyAttacking[n] = true;
									enemySpecialShot[n] = false;
									break;
								}
								if (enemySpecialCooldown[n] == 0 && canHitInDirection(n, dir, true)) {
									enemyDirection[n] = (byte) dir;
									enemyAttackTimer[n] = randomRange(45, 70);
									enemyMoving[n] = false;
									enemyAttacking[n] = true;
									enemySpecialShot[n] = true;
									break;
								}
							}
						} else if (canHitInDirection(n, enemyDirection[n], false)) {
							enemyAttackTimer[n] = randomRange(45, 70);
							enemyMoving[n] = false;
							enemyAttacking[n] = true;
							enemySpecialShot[n] = false;
						} else if (enemySpecialCooldown[n] == 0 && canHitInDirection(n, enemyDirection[n], true)) {
							enemyAttackTimer[n] = randomRange(45, 70);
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
					fireShot(enemyDirection[n], enemyX[n], enemyY[n], shotType, n, 0);
					// The reload time comes from column 2 of the shot's shotSpecs row.
					enemyShotCooldown[n] = shotSpecs[shotType][2];
				}
			}
		}
	}

	private void drawMenuEntry(int color, int getLength) {
		// The lstBox row gives a title drawn at x 32 and body text at x 48, 18 below it, with the
		// icon 6 below the given y.
		drawIcon(color, 20, getLength + 6, 0);
		drawString(lstBox[color][0], 32, getLength, Color.rgb(255, 255, 255));
		drawMultilineText(lstBox[color][1], 48, getLength + 18);
	}

	private void drawCenteredTextAt(String text, int y, int color, int borderColor) {
		drawStringWithBorder(text, (240 - textWidth(text)) / 2, y, color, borderColor);
	}

	private int[] getCollisionPadding(int kind, int n, int y) {
		int[] collision = { 0, 0 };
		if (kind == -1) {
			return collision;
		}
		// Only kinds 7 to 12 with n of 0x4 or 0x34 get a second entry of 6, and only with
		// extendedHitArea and without isImpossible; a new array is returned on every call.
		if (Tank.extendedHitArea && !isImpossible) {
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
		String empty = "";
		if (s == null) {
			return "";
		}
		int scene = this.scene;
		// Only in scenes 0, 1 and -1 is the one fixed label swapped, for the other fixed label or,
		// when menuLabelHidden is set, an empty string.
		if (scene != 0 && scene != 1 && scene != -1 || !s.equals("\u7d42\u4e86")) {
			return s;
		}
		return !menuLabelHidden ? "\u30e1\u30cb\u30e5\u30fc" : empty;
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
		// m_animationRunning stays set for as long as the wait lasts.
		m_animationRunning = true;
		int waitForInput = 0;
		waitForInput = waitForPress(-1);
		update_Paused();
		m_animationRunning = false;
		int waitForInput2 = 0;
		waitForInput2 = waitForInput;
		return waitForInput2;
	}

	private int getStatusCode(int type) {
		return 0;
	}
}
