package jp.ralrerel.tank;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    public static Renderer graphics;
    public int bonusScore;
    private int dropTimer;
    private boolean paused;
    private int blastCount;
    private int calibrationStep;
    private int frame;
    private int blinkPhase;
    private int frameCounter;
    private int idleTicks;
    private boolean enabled;
    private int boxX;
    private boolean bonusActive;
    private boolean soundOn;
    private int boxY;
    private int bulletCount;
    private int boxWidth;
    private int mapHeight;
    private int boxHeight;
    private int mapWidth;
    private boolean gameOver3;
    private boolean musicStarted;
    private int maxPower;
    private boolean exiting;
    private boolean isBusy;
    private int colorStage;
    private boolean cursorDirty;
    private boolean doubleDrawing;
    private long startTime;
    private int gridState;
    private int cursorRow;
    private boolean dirty2;
    private boolean confirming;
    private boolean isEnabled;
    private boolean hasShield;
    private int frameSize;
    private int cursor;
    private int countdown;
    private boolean hasBomb;
    private boolean outOfBounds;
    private boolean dataLoaded;
    private int gridLeft;
    private String message;
    private int boardLeft;
    private boolean clicked;
    private boolean focused;
    private int gridTop;
    private int messageId;
    private int gridWidth;
    private int cellSize;
    private int messageIndex;
    private int level;
    private int entryCount;
    private int boardContentTop;
    private int lockStateB;
    private int ammoCount2;
    private int barIndex;
    private int cameraY;
    private boolean blinking;
    private int enemyCount2;
    private boolean dead;
    private boolean extendedMode;
    private int flags;
    private int boardContentBottom;
    private int topOffset;
    private String statusText;
    private long specialReadyTime;
    private boolean pending;
    private Sprite sprite;
    private boolean confirmed;
    private int chainCount;
    private int lives;
    private int level2;
    private int blinkTick;
    private boolean selectionChanged;
    private int lives2;
    private int curMode;
    private boolean hasButtons;
    private int selectedEnemy;
    private long messageStartTime;
    private boolean hasRetry;
    private Sprite highlightImage;
    private boolean noticeShown;
    private boolean noticeDismissed;
    private Renderer renderer;
    private Tank game;
    private Sprite background;
    /**
     * Fixed pool of 210 units. The parallel arrays share one index.
     */
    private boolean[] enemyAlive = new boolean[210];
    private byte[] unitType = new byte[210];
    private byte[] enemyPosY = new byte[210];
    private int[] unitX = new int[210];
    private int[] unitY = new int[210];
    private int[] blastType = new int[20];
    private int[] blastX = new int[20];
    private int[] blastY = new int[20];
    private int[] blastFrame = new int[20];
    private int[] bulletType = new int[30];
    private int[] bulletX = new int[30];
    private int[] bulletY = new int[30];
    private int[] bulletFrame = new int[30];
    /**
     * Enemy slots are filled in loadMap record order, and enemyCount2 holds how many are in use.
     */
    private byte[] enemyType = new byte[30];
    private byte[] blockDir = new byte[30];
    private byte[] enemyFacing = new byte[30];
    private byte[] blockPhase = new byte[30];
    private byte[] blockFrame = new byte[30];
    private byte[] blockLevel = new byte[30];
    private int[] enemyX2 = new int[30];
    private int[] blockTargetX = new int[30];
    private int[] enemyArmor = new int[30];
    private int[] blockPrevY = new int[30];
    private int[] blockStartX = new int[30];
    private int[] blockStartY = new int[30];
    private int[] blockSpeedX = new int[30];
    private int[] blockSpeedY = new int[30];
    private int[] enemyHealth = new int[30];
    private boolean[] blockActive = new boolean[30];
    private boolean[] blockSolid = new boolean[30];
    private boolean[] blockMoving = new boolean[30];
    private boolean[] blockVisible = new boolean[30];
    private int[] statValues;
    private int[] currentValues;
    final String[] menuLabels;
    private final String[][] textTable;
    private final int[][] damageTable;
    private boolean[] cellBlocked;
    private int[] activeTimers;
    private Sprite[] tankImages;
    private Sprite[] effectImages;
    private Sprite[] mapImages;
    private int[][] mapCells;
    private int[] diffTable;
    private String[] recordNames;
    private Thread gameThread;
    private boolean[] buttonDown;
    private boolean[] buttonDown2;
    private boolean[] enabled2;
    private int[] enemyTypesArr;
    private boolean[] itemVisible;
    private boolean[] boardHit;
    private boolean[] boardSolved;
    private int[] blockX;
    private int[] blockYArr;
    private int[] blockWidthArr;
    private int[] blockHeightArr;
    private int[] blockTargetsArr;
    final int[][] buttonPositions;
    private long[] cellTimes;
    final int[] ammoTable;
    private int gameState;
    private String[] messages;

    private void drawAllUnits() {
        for (int i = 0; i < 210; i++) {
            if (this.enemyAlive[i]) {
                // Positions are stored in hundredths of a pixel. The +20 shifts drawing below the
                // top bar.
                drawIcon(this.unitType[i], this.unitX[i] / 100, (this.unitY[i] / 100) + 20, this.enemyPosY[i]);
            }
        }
    }

    private int findBlockAt(int tx, int ty, boolean mode) {
        // Hits are only reported in the lock state with the first enable flag set. Otherwise -1.
        if (this.gameState != this.lockStateB || !this.enabled2[0]) {
            return -1;
        }
        for (int i = 0; i < this.entryCount; i++) {
            // First match wins, so entry order decides between overlapping targets. The margin is
            // 4 px at the sides and 2 px below, with none above.
            if (this.blockX[i] - 4 <= tx && tx <= this.blockX[i] + this.blockWidthArr[i] + 4 && this.blockYArr[i] <= ty && ty <= this.blockYArr[i] + this.blockHeightArr[i] + 2) {
                return this.blockTargetsArr[i];
            }
        }
        // second pass with a wider touch margin
        if (mode) {
            for (int i2 = 0; i2 < this.entryCount; i2++) {
                if (this.blockX[i2] - 12 <= tx && tx <= this.blockX[i2] + this.blockWidthArr[i2] + 12 && this.blockYArr[i2] - 4 <= ty && ty <= this.blockYArr[i2] + this.blockHeightArr[i2] + 6) {
                    return this.blockTargetsArr[i2];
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
        beginSave();
        drawSprite2();
        redrawScreen2();
        commitSave();

        String[] str = {"敵タンク全滅成功！", "ミッション成功しました！"};
        String[] str2 = {"タンクを撃破されました…", "ミッション失敗です…"};

        // Two lines are shown, 1500 ms each, so the screen holds for about 3 s before gameState
        // moves to 16.
        for (int i = 0; i < 2; i++) {
            String message = failed ? str2[i] : str[i];
            beginSave();
            redrawScreen2();
            showMessage(message);
            commitSave();
            sleepMillis(1500);
        }

        beginSave();
        redrawScreen2();
        commitSave();
        pauseAndRedraw();

        this.extendedMode = failed;
        // dead is set only on success with ammoCount2 at or below barIndex * 100, and that case
        // gets a one-third boost below.
        if (!failed && this.ammoCount2 <= this.barIndex * 100) {
            z = true;
        }
        this.dead = z;
        this.gameState = 16;

        // Base reward from the two level values. With level 5 and level2 1 it is (40 * 9) / 4 =
        // 90. level2 must not be -3, since it is divided by (level2 + 3).
        this.cursorRow = (level + 35) * (level + 4) / (level2 + 3);
        if (failed) {
            int i2 = this.cursorRow;
            int i3 = this.ammoCount2;
            int i4 = this.barIndex;
            // On failure the base is scaled by ammo, capped at barIndex * 100, then by 165%. With
            // a base of 90, barIndex 2 and ammoCount2 150: 90 * 150 / 300 = 45, then 45 * 165 /
            // 100 = 74. barIndex must be nonzero here and in the success branch.
            this.cursorRow = ((i2 * (i3 >= i4 * 100 ? i4 * 100 : i3)) / (i4 * 150)) * 165 / 100;
        } else {
            if (this.dead) {
                int i5 = this.cursorRow;
                this.cursorRow = i5 + (i5 / 3);
            }
            int i6 = this.cursorRow;
            int i7 = this.ammoCount2;
            int i8 = this.barIndex;
            // On success, ammo capped at barIndex * 125 reduces the base before an 85% scale. With
            // a base of 120, barIndex 2 and ammoCount2 150: 120 - 18000 / 800 = 98, then 98 * 85 /
            // 100 = 83.
            this.cursorRow = (i6 - (((i7 >= i8 * 125 ? i8 * 125 : i7) * i6) / (i8 * 400))) * 85 / 100;
        }
        // Halve and add 2. For example 83 becomes 43, or 51 with the 20% bonus below.
        int i9 = ((this.cursorRow * 50) / 100) + 2;
        this.cursorRow = i9;
        if (this.bonusActive) {
            this.cursorRow = (i9 * 120) / 100;
        }
        // The result is capped at maxPower * 7 minus (totalEnemyCount() + cursor). The cap is
        // applied last, so bonuses never push past it.
        this.cursorRow = this.cursorRow < (this.maxPower * 7) - (totalEnemyCount() + this.cursor)
                ? this.cursorRow
                : (this.maxPower * 7) - (totalEnemyCount() + this.cursor);
    }

    private void drawMapTiles() {
        // 12 columns by 11 rows of 20 px tiles. mapCells is indexed [row][col].
        Renderer tileRenderer = new Renderer(this.mapImages[this.blinkPhase]);
        for (int i = 0; i < 11; i++) {
            for (int i2 = 0; i2 < 12; i2++) {
                drawLayered(tileRenderer, i2, i, i2 * 20, i * 20, getCellType(i2, i), (this.mapCells[i][i2] & 0xff0000) >> 16);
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

        resetLayout();

        drawColoredBar(0, 0, 240, 240, Color.rgb(64, 64, 64));
        drawCenteredText2("9つの□の中心を左上から順にタップ。", 12, C);

        int resetColor;
        // The reset notice takes precedence over the completion hint.
        if (this.paused) {
            resetColor = Color.rgb(0, 0, 0);
            drawColoredBar(40, 152, 160, 28, resetColor);
            drawCenteredText2("初期化しました。", 160, C);
        } else if (this.calibrationStep >= 9) {
            resetColor = Color.rgb(0, 0, 0);
            drawColoredBar(10, 144, 220, 44, resetColor);
            drawCenteredText2("完全な調整をしたい場合、画面の向き\nを変えた際には再実行してください。", 152, C);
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

    private void toggleSlot(int slot) {
        int found = findSlot(slot);
        // A negative findSlot result means no such slot, and nothing happens.
        if (found >= 0) {
            drawItem(slot, this.boardHit[found]);
        }
    }

    private void drawSprites() {
        // Only the first bulletCount and blastCount entries are live. The counts must stay within
        // 30 and 20.
        for (int i = 0; i < this.bulletCount; i++) {
            drawSprite(this.bulletType[i], this.bulletX[i] / 100, this.bulletY[i] / 100, this.bulletFrame[i]);
        }
        for (int i2 = 0; i2 < this.blastCount; i2++) {
            drawSprite(this.blastType[i2], this.blastX[i2] / 100, this.blastY[i2] / 100, this.blastFrame[i2]);
        }
    }

    private int findGridCell(int sx, int sy) {
        if (this.gameState != this.gridState || !this.enabled2[0]) {
            return -1;
        }
        int gridX = this.gridLeft;
        // The x range includes both edges. The y range includes the top and excludes the bottom.
        if (gridX > sx || sx > this.gridWidth + gridX || sy < this.gridTop || sy >= (this.frameSize * this.cellSize) + this.gridTop) {
            return -1;
        }
        // Rows are cellSize tall. With gridTop 40, cellSize 20 and sy 75, the row is 1. Only
        // solved rows are returned.
        int grid_index = (sy - this.gridTop) / this.cellSize;
        if (this.boardSolved[grid_index]) {
            return grid_index;
        }
        return -1;
    }

    /**
     * Flushes only when musicStarted is set, and clears it. A second call without a new beginSave
     * does nothing and returns false.
     */
    private boolean commitSave() {
        if (this.musicStarted) {
            this.musicStarted = false;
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
                    this.mapCells[i4][i5] = 0;
                    // Cell layout: code in bits 8 to 15 and group in bits 16 to 23. drawMapTiles
                    // reads the group back with 0xff0000 >> 16.
                    this.mapCells[i4][i5] = rdData << 8;
                    int s1 = this.mapCells[i4][i5];
                    if (((s1 & 0xff00) >> 8) == 112) {
                        // Keeps the column of the last code-112 cell in scan order, or -1 if there
                        // is none. enemyFacing compares against it.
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
                // also indexes cellBlocked) and type / 11 gives the direction. The call number is
                // split the same way into ones and tens.
                this.enemyType[shipCount] = (byte) (dmType % 11);
                this.blockPhase[shipCount] = (byte) (dmCallNo % 10);
                this.blockFrame[shipCount] = (byte) (dmCallNo / 10);
                this.blockLevel[shipCount] = 0;
                this.blockDir[shipCount] = (byte) (dmType / 11);
                // Map units become hundredths of a pixel on a 20 px grid. dmX 3 gives 6000, drawn
                // at 60 px.
                this.enemyX2[shipCount] = dmX * 2000;
                this.blockTargetX[shipCount] = dmY * 2000;
                this.enemyFacing[shipCount] = (byte) (enemyGunGroup < dmX ? 1 : 0);
                this.enemyHealth[shipCount] = 1000;
                this.enemyArmor[shipCount] = 3;
                this.blockPrevY[shipCount] = 0;
                this.blockStartX[shipCount] = 0;
                this.blockStartY[shipCount] = 0;
                this.blockSpeedX[shipCount] = 0;
                this.blockSpeedY[shipCount] = 0;
                this.blockMoving[shipCount] = false;
                this.blockVisible[shipCount] = false;
                this.blockActive[shipCount] = false;
                this.blockSolid[shipCount] = false;
                this.cellBlocked[this.enemyType[shipCount]] = true;
                // cameraY is added to, never reset here, so it builds on its value from before the
                // load.
                this.cameraY = this.cameraY + computeShipDamage(shipCount);
                // Records with a nonzero tens digit start with zero health. Only the others add
                // the growing 0, 5, 10, ... step.
                if (this.blockFrame[shipCount] > 0) {
                    this.enemyHealth[shipCount] = 0;
                } else {
                    this.cameraY = this.cameraY + gunLevel * 5;
                    gunLevel++;
                }
                shipCount++;
            }
            this.enemyCount2 = shipCount;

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
        if (this.soundOn) {
            return;
        }
        // The message is picked only once. Later frames redraw the same notice.
        if (!this.hasRetry) {
            this.hasRetry = true;

            int mod10_6 = dropTimer % 10;
            int abs10 = dropTimer % 10;
            // This works out to |dropTimer % 10|, so messageIndex is an even number from 0 to 18.
            // For example, dropTimer -7 gives 14. messages needs at least 19 entries.
            int next2 = mod10_6 <= 0 ? -abs10 : abs10;
            messageIndex = next2 * 2;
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
        int bannerWidth_5 = measureText(msgNow);
        int bannerWidth = bannerWidth_5 + 24;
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
                    int tmp50 = h - 2;
                    // Gray gradient from 11900 / 50 = 238 at the top down to about 183 at the
                    // bottom. h must be at least 3, or h - 2 is zero.
                    int rawPercent = (i2 * 15) / tmp50;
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

    private void drawSprite(int PL, int x, int y, int resNo) {
        int PW = 32;
        switch (PL) {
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
        switch (resNo) {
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
        this.renderer.drawImage(this.effectImages[PL], x - (PW / 2), (y - (PW / 2)) + 20, i3 * PW, 0, PW, PW);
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

    private void showMessage(String text, final int index2) {
        this.graphics.reset();
        this.graphics.setFontSize(12);

        this.message = text;
        this.messageId = index2;

        // Runs on the handler's thread later and reads the message field at that point. Another
        // call before it runs changes the text shown.
        game.handler.post(new Runnable() {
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
            itemVisible[found] = on;
        }
    }

    private void doNothing() {}

    private void drawDialog(String leftText, String rightText, int x, int y, int w, int textSize, int lineHeight, boolean isEditing) {
        int prevSize = this.graphics.getFontSize();
        // lineHeight sets the font size, and textSize is the panel height. The previous font size
        // is restored at the end.
        this.graphics.setFontSize(lineHeight);
        int textWidth = measureMaxLineWidth(leftText);

        drawPanel(x, y, w, textSize, isEditing);

        if (rightText == null) {
            // No right text means a single centered label. Otherwise the two labels are placed 8
            // px in from each side.
            int textX = x + (w - textWidth) / 2;
            int textY = y + (textSize - lineHeight) / 2;
            if (isEditing) {
                drawTextColor(leftText, textX, textY, Color.rgb(0, 0, 0));
            } else {
                drawOutlinedText2(leftText, textX, textY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            }
        } else {
            int rightWidth = measureMaxLineWidth(rightText);
            if (isEditing) {
                int textY = y + (textSize - lineHeight) / 2;

                drawTextColor(leftText, x + 8, textY, Color.rgb(0, 0, 0));
                drawTextColor(rightText, (x + w) - rightWidth - 8, textY, Color.rgb(0, 0, 0));
            } else {
                int textY = y + (textSize - lineHeight) / 2;
                drawOutlinedText2(leftText, x + 8, textY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));

                drawOutlinedText2(rightText, (x + w) - rightWidth - 8, textY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            }
        }
        this.graphics.setFontSize(prevSize);
    }

    private void drawTile(int tileNo, int i, int j, int idx, int frameOffset, int typeNo) {
        // Type 2 always draws from highlightImage and ignores idx. Frames are 20 by 28 px.
        if (typeNo == 2) {
            this.renderer.drawImage(this.highlightImage, i, j, tileNo * 20, frameOffset * 28, 20, 28);
        } else {
            this.renderer.drawImage(this.tankImages[idx], i, j, tileNo * 20, frameOffset * 28, 20, 28);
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
}
