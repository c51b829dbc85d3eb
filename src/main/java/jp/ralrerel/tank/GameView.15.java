package jp.ralrerel.tank;
import android.graphics.Color;
import android.media.SoundPool;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.DataInputStream;

/**
 * Game view for the tank game. Screen layout uses a 240×240 logical area, and map coordinates use
 * 2000 units per tile.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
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

    public static Renderer sharedRenderer;
    private byte titleMode;
    private int dropTimer;
    private boolean paused;
    private int pauseTimer;
    private int stageIndex;
    private int menuIndex;
    private int waveIndex;
    private int seVolume;
    private int bgmVolume;
    private boolean focused;
    private boolean bossFlag;
    private boolean busy2;
    private float scale;
    private boolean soundOn;
    private int menuCursor;
    private int mapHeight;
    private boolean clamped;
    private int mapWidth;
    private boolean adFlagTop;
    private SoundPool sp;
    private boolean adFlagBottom;
    private boolean extendedMode;
    private boolean surfaceReady;
    private int countdown;
    private int playerX;
    private int scoreValue;
    private boolean canRetreat;
    private int frameSize;
    private int playerY;
    private int scoreShown;
    private boolean exiting;
    private String statusText;
    private boolean gameOver;
    private int stageTime;
    private int messageIndex;
    private boolean debug;
    private boolean doubleTap;
    private boolean dirty;
    private boolean flagX;
    private boolean autoFire;
    private boolean label1;
    private int entryCount;
    private boolean hasTouch;
    private long expireAtZ;
    private int lockStateB;
    private boolean alive;
    private long startTime2;
    private boolean boosted;
    private int colorIndex;
    private boolean clicked;
    private boolean drawn;
    private boolean retryShown;
    private int level2;
    private boolean bonusShown;
    private Sprite bgSprite;
    private String hintText;
    private int kickTimer;
    private boolean soundLoaded;
    private Sprite actionButton;
    private int defaultX2;
    private String subText;
    private int gameWidth;
    private boolean menuOpen;
    private Sprite explosionSprite;
    private int frameCounter;
    private int bottomLimit;
    private String currentText;
    private String titleText;
    private boolean helpShown;
    private Sprite backgroundSprite;
    private int animFrame;
    private int animTick;
    private String fileName;
    private long waitSince;
    private boolean waiting;
    private Sprite btnSprite;
    private boolean confirmed;
    private int lives2;
    private int cursor;
    private int jumpFrames;
    private int gameHeight;
    private boolean inverted;
    private int alphaLevel;
    private boolean dragging3;
    private boolean confirmFlag;
    private boolean outOfBounds;
    private Sprite pSprite;
    private Sprite rSprite;
    private boolean blinkPhase2;
    private volatile boolean running2;
    private String noticeText;
    private Renderer renderer;
    private Sprite tankImage;
    public int flags2;
    private int drawX;
    private int drawY2;
    private boolean[] pendingFlag = {false};
    private final String[] pendingText = {""};
    /**
     * Enemy slots share one index across enemyAlive, enemyType, enemyPosX and enemyPosY, which all
     * have 210 entries.
     */
    private boolean[] enemyAlive = new boolean[210];
    private byte[] enemyType = new byte[210];
    private int[] enemyPosX = new int[210];
    private int[] enemyPosY = new int[210];
    private int[] bulletData = new int[20];
    private int[] bulletX = new int[30];
    private int[] bulletY = new int[30];
    private byte[] bulletKind = new byte[30];
    private byte[] bulletDir = new byte[30];
    private byte[] bulletFrame = new byte[30];
    private byte[] bulletTimer = new byte[30];
    private byte[] bulletOwner = new byte[30];
    private int[] enemyX2 = new int[30];
    private int[] enemyY = new int[30];
    private boolean[] bIn;
    final String[] labels3;
    private int[] noteDates;
    SoundPlayer mainStage;
    private Sprite[] sprites;
    private int[][] mapCells;
    private int[] digitHeight;
    private final String[] commandNames;
    private final String[] binFiles;
    private Thread gameThread;
    private boolean[] stageCleared;
    private boolean[] boolFlags;
    private StringBuffer nameBuffer;
    private StringBuffer helpText;
    private boolean[] itemOwned;
    private int[] buttonX2;
    private int[] buttonY2;
    private int[] blockX;
    private int[] blockY;
    private int[] blockWidth;
    private int[] blockHeight;
    private int[] blockTargets;
    private int[] btnTextHeight;
    private String[] menuLabels2;
    private String[] btnTips;
    private int[] ammoTable;
    private int[] cellFlags;
    private long[] cellTimes;
    private int[] costTable2;
    final int[] damageTable;
    final int[] colorPalette;
    final int[] buttonLeft;
    final int[] buttonX3;
    final int[] buttonY3;
    final int[] digitWidth;
    private int gameState;
    private String[] messages;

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
     * stops once x passes defaultX2+1000, and returns true if it moved at all.
     */
    private boolean scrollUp(int i) {
        boolean z = false;
        while (isNearCamera(this.enemyX2[i], this.enemyY[i])) {
            int[] iArr = this.enemyX2;
            iArr[i] = iArr[i] + 10;
            if (this.defaultX2 + 1000 < this.enemyX2[i]) {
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
        switch ((this.mapCells[row][col] & 0xff00) >> 8) {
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
        // cellFlags holds the SoundPool sound id for each sound index, and cellTimes holds the
        // last play time.
        this.sp.play(this.cellFlags[sound], ((float) volume) / 100.0f, ((float) volume) / 100.0f, 0, 0, 1.0f);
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
        // In mode 1, no movement or more than 30 steps sends the player back to (defaultX2,
        // bottomLimit). Ending exactly there returns false.
        if (mode == 1 && (steps == 0 || steps > 30)) {
            this.playerX = this.defaultX2;
            this.playerY = this.bottomLimit;
        }
        if (this.playerX == this.defaultX2 && this.playerY == this.bottomLimit) {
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
        this.confirmFlag = false;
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
        if (!this.adFlagTop && this.clamped && (this.flags2 & 2) != 0 && state != GSL_INFO && state != 3 && state != GSL_PLY && state != GSL_STG) {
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
     * Stops 100 units past defaultX2 so the loop cannot run forever.
     */
    private boolean scrollRight() {
        boolean z = false;
        while (isNearCell(this.playerX, this.playerY)) {
            this.playerX += 10;
            if (this.defaultX2 + 100 < this.playerX) {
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
        if (this.dragging3 && (this.adFlagTop || this.adFlagBottom) || !this.adFlagTop && this.clamped && (this.flags2 & 2) != 0) {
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
        this.btnTips[this.entryCount] = str2;
        this.blockWidth[this.entryCount] = width;
        this.btnTextHeight[this.entryCount] = sharedRenderer.getFontHeight();
        this.blockHeight[this.entryCount] = height;
        this.blockTargets[this.entryCount] = slot;
        this.entryCount = this.entryCount + 1;
        startEntry(slot, findBlockAt(this.buttonX2[0], this.buttonY2[0], false) == slot);
    }

    private void setSize(int x, int y) {
        this.defaultX2 = x;
        this.bottomLimit = y;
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
        int measureText = sharedRenderer.stringWidth("了解") + 8;
        addChoice(i, measureText + getStatusCode(36));
    }

    private boolean scrollLeft(int i) {
        boolean z = false;
        while (isNearCamera(this.enemyX2[i], this.enemyY[i])) {
            int[] iArr = this.enemyX2;
            iArr[i] = iArr[i] - 10;
            if (this.defaultX2 - 1000 > this.enemyX2[i]) {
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
        drawCenteredMenu(this.commandNames, 72, this.lives2);
        if (this.busy2) {
            drawCenteredColored("経験値 1.2倍モードON", 204, Color.rgb(255, 255, 255));
        }
        drawOutlinedCentered("(C)Example Studio Ver.1.5", 224, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    // Each .bin file holds ten stages of 1000 bytes.
    private byte[] loadStageBytes(int stage) {
        String str = this.binFiles[stage / 10] + ".bin";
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
}
