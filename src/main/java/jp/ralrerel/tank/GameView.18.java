package jp.ralrerel.tank;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable{
	public static Renderer graphics;
	private Sprite introImage;
	private String statusText;
	private int errorCode;
	private boolean centerTimer;
	private float scale;
	private boolean busy;
	private boolean busy2;
	private int menuOption;
	private float alphaLevel;
	private boolean clamped;
	private int tileSize;
	private boolean hostMode;
	private boolean dirtyFlag;
	private boolean showLabel;
	private boolean isLoaded;
	private boolean adFlagTop;
	private int cooldown;
	private boolean adFlagBottom;
	private boolean isLoading;
	private boolean confirmed;
	private int phaseIndex;
	private boolean extendedMode;
	private boolean acceptInput;
	private boolean needSave;
	private NoEmojiEditText nameEdit;
	private boolean hasRetry;
	private boolean netAllowed;
	private boolean leftHeld;
	private int frameCounter;
	private long lastDrawTime;
	private int xPos;
	private boolean dragging;
	private int yPos;
	private boolean dragging2;
	private String currentText;
	private int choiceIndex;
	private String hintText;
	private boolean blinkPhase;
	private boolean netAvailable;
	private Sprite buttonImage;
	private int comboCount;
	private int sessionId;
	private boolean confirmFlag;
	private Sprite backPanel;
	private int adCount;
	private int dialogTimer;
	private long deadlineMs;
	private int idleTicks;
	private int activeTimerMask;
	private int clicks;
	private Sprite tankImage;
	private Sprite cursorSprite;
	private boolean blinkPhase2;
	private boolean animating;
	private String currentLabel;
	private boolean adjusting;
	private boolean confirming;
	private boolean isCleared;
	private long lastInputTime;
	private float animProgress;
	public int orientation;
	private String errorText;
	private Renderer renderer;
	public int flags2;
	private Tank game;
	private String label;
	final String[] menuLabels;
	SoundPlayer mainStage;
	SoundPlayer bottomAd;
	private Sprite[] buttonSprites;
	private Sprite[] bitmaps;
	private final String[] commandNames;
	private boolean[] buttonDown;
	private boolean[] gateLocked;
	private boolean[] buttonDown2;
	private boolean[] buttonPressed;
	private long[] buttonTime;
	private int[] cellCol;
	private int[] blockWidth;
	private int[] drawW;
	private int[] drawH;
	private int[] itemSpeed;
	private boolean[] itemVisible;
	private boolean[] boardSolved;
	private int[] itemTimer;
	private String[] btnTips;
	private String[] subLabels;
	private int[] menuActions;
	private int[] achievements;
	final int[] colorPalette;
	final int[] levelTable;
	private int gameState;

	public void pressKey(int key) {
		int index = mapStageIndex(key);
		this.lastInputTime = 0L;
		if (index == -1) {
			return;
		}
		// One bit per button index; releaseKey clears the same bit.
		this.activeTimerMask |= 1 << index;
		this.buttonDown2[index] = true;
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
		this.buttonTime[index] = System.currentTimeMillis() + 100L;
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
		if (landscape && (this.flags2 & 512) != 0) {
			flag = true;
		} else {
			flag = false;
		}

		this.isLoaded = flag;
		if (!this.isLoaded && landscape && (this.flags2 & 256) != 0) {
			flag = true;
		} else {
			flag = false;
		}

		this.adFlagTop = flag;

        this.hostMode =
			landscape && !this.adFlagTop && (this.flags2 & 128) != 0;

		// adFlagBottom is not set here, so its earlier value is used. extendedMode is never set
		// while isLoaded.
		this.extendedMode =
				(!this.isLoaded
				&& (orient == 1 || this.adFlagTop
				|| landscape && !this.adFlagTop && !this.adFlagBottom
				&& (this.flags2 & 1024) == 0));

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
			this.renderer.beginFrame();
			this.drawColoredBar(0, 0, 240, 240, Color.rgb(0, 0, 0));
			this.renderer.endFrame();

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
				// The extra label appears only when comboCount is exactly 15.
				updateText(1, this.comboCount == 15 ? "ｱｸｾｽ" : "");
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
				switch (dialogTimer) {
					case 0: // Net record query
						msg = "ネット記録を\n参照/登録しますか？";
						drawConfirmDialog(msg, confirmFlag);
						break;
					// Both 1 and 2 show the overwrite prompt.
					case 1: // Save data overwrite confirm
					case 2:
						msg = "現在のセーブデータが消えますが、\n良いですか？";
						drawConfirmDialog(msg, this.confirmFlag);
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
        Sprite tank = tankImage;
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
						this.flags2 |= 512;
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
		if ((this.flags2 & 512) != 0 && !this.centerTimer) {
			this.flags2 &= -513;
		}

		if ((this.flags2 & 256) != 0) {
			this.flags2 &= -513;
		}

		this.onIdle2();
		if (firstRun) {
			this.onIdle();
		}

		// 4064 is 0xFE0, which copies bits 5 to 11 of flags2; the orientation goes in bit 16 and
		// up.
		this.achievements[0] |= this.flags2 & 4064;
		this.achievements[0] |= this.orientation << 16;
		Log.i(
				"MyTrace",
				"andConfigSts = "
						+ this.flags2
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
}
