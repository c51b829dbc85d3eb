package jp.ralrerel.tank;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Calendar;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static Renderer graphics;
    private int baseY;
    private boolean gameOver;
    private volatile boolean running;
    private boolean animating;
    private int bonusCount;
    private int rightPanelWidth;
    private boolean canSwap;
    private boolean canRetreat;
    private float scale;
    private boolean busy;
    private boolean blink;
    private float alphaLevel;
    private int bombCount2;
    private float zoom;
    private boolean hasCursor;
    private int kickTimer;
    private int mapHeight;
    private boolean clamped;
    private int hintLineCount;
    private int mapWidth;
    private boolean hostMode;
    private boolean boost;
    private int mapOffsetX;
    private int highlightValue;
    private int blinkTick;
    private int elapsedTime;
    private boolean highlightActive;
    private boolean boosted;
    private boolean dragging;
    private boolean bgPainted;
    private boolean animating3;
    private long lastTime;
    private boolean acceptInput;
    private int playerX;
    private boolean helpActive;
    private NoEmojiEditText nameInput;
    private int playerY;
    private String message;
    private int menuActive;
    private int playerHp;
    private boolean isLayoutActive;
    private boolean needRedraw;
    private boolean layer1Clear;
    private boolean quitPending;
    private boolean layer2Clear;
    private boolean layer3Clear;
    private long startTime;
    private int clockRefreshTick;
    private boolean swapSecondPairOption;
    private boolean layer4Clear;
    private long pauseTime;
    private int level2;
    private long lastFrameTime;
    private boolean swapFirstPair;
    private boolean layer5Clear;
    private boolean swapSecondPair;
    private boolean swapThirdPair;
    private boolean dirtyFlag;
    private int dialogIndex;
    private int curMode;
    private int coinCount;
    private String nameText;
    private long lastTouchTime;
    private boolean swapFourthPair;
    private Sprite mapImage;
    private boolean useSprite;
    private int cursorType;
    private int trapCount;
    private int moveX;
    private int bombCount3;
    private Sprite unitImage;
    private Sprite backPanel;
    private int activeTimerMask;
    private int moveY;
    private Sprite fontImage;
    private Sprite effectImage;
    private Sprite itemImage;
    private Sprite buttonImage;
    private volatile boolean running2;
    public int orientation;
    private Renderer renderer;
    public int flags2;
    private Tank game;
    private int gridOffsetY;
    private int speedBoost;
    private Sprite background;
    private byte mode;
    private byte[] unitType = new byte[210];
    private byte[] saveBuffer = new byte[210];
    private int[] unitX = new int[210];
    private int[] unitY = new int[210];
    private int[] enemyScore = new int[210];
    private int[] bulletDx = new int[20];
    private int[] bulletY2 = new int[30];
    private byte[] enemyType = new byte[30];
    private byte[] blockDir = new byte[30];
    private byte[] blockPhase = new byte[30];
    private byte[] ammoKinds = new byte[30];
    private byte[] blockLevel = new byte[30];
    private int[] enemyX2 = new int[30];
    private int[] enemyY = new int[30];
    private int[][] grid;
    private int[] armorValues;
    private int[] eventY;
    private int[] eventKind;
    private int[] applyRecoil;
    private int[] seedTable;
    private final int[][] damageTable;
    private final String[][] labels2;
    private final int[][] characterBonuses;
    private final int[][] armorTable;
    final String[] labels3;
    private int[] activeTimers;
    private int[][] mapCells;
    private byte[] unitType2;
    private byte[] unitState;
    private boolean[] buttonDown2;
    private boolean[] buttonPressed;
    private StringBuffer nameBuffer;
    private StringBuffer helpText;
    private int lastMinute;
    private boolean[] enabled2;
    private boolean[] dropped;
    private boolean[] itemActive;
    private boolean[] engaged;
    private int[] buttonX2;
    private int[] buttonY2;
    private int[] itemIds;
    private int[] startY;
    private int[] drawX2;
    private int[] drawY;
    private int[] drawW;
    private int[] drawH;
    private int[] cellCol;
    private int[] itemSpeed;
    private int[] itemTimer;
    private int[] deathCounts;
    private int[] itemKind;
    private boolean[] itemVisible;
    private boolean[] boardHit;
    private StringBuffer[] boardLabels;
    private int[] achievements;
    private long[] pathStamps;
    final int[] damageTable2;
    private int gameState;

    /**
     * Returns whether the enemy in enemySlot hit the player, writing the impact point into
     * pos[0..1]. pos must hold at least two ints. A player at 0 HP or less is never hit.
     */
    private boolean hitTarget(int enemySlot, int[] pos) {
        if (playerHp <= 0) return false;
        int enemyX = unitX[enemySlot];
        int enemyY = unitY[enemySlot];
        int difficulty = unitType[enemySlot];
        int enemyIdx = saveBuffer[enemySlot];
        int enemyScore = this.enemyScore[enemySlot];
        int enemyKind = enemyType[enemyIdx];

        boolean hit = false;

        // 当たり判定
        if (playerX <= enemyX && enemyX <= playerX + 2000
                && playerY - 200 <= enemyY && enemyY <= playerY + 2000) {
            pos[0] = (playerX + 1000 + enemyX) / 2;
            pos[1] = (playerY + 1000 + enemyY) / 2;

            int weaponType = ammoKinds[enemyIdx];

            // Multiplying by 5000 before dividing by bombCount3 keeps integer precision, and
            // bombCount3 must be nonzero. For example, base 10, score 0, bombCount3 100 and a
            // table factor of 100 give 10*5000/100*100/100 = 500.
            int damage = (stageTable[difficulty][0]
                    + (enemyScore * stageTable[difficulty][7]
                    / 100)) * 5000
                    / bombCount3
                    * damageTable[enemyKind][1] / 100;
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
            damage = damage * (armorTable[blockDir[enemyIdx]][1] + 100) / 100 / 10;

            // ダメージなし防止用（最低１）
            if (damage <= 1) damage = 1;

            // bombCount2 が正の間はダメージ０
            if (bombCount2 > 0) {
                damage = 0;
            }
            int work = playerHp - damage;
            playerHp = work;
            // マイナス値は下限を見ておく
            playerHp = (work <= -25 ? -25 : work);

            if (damage > 0) {
                addEffect(pos[0], pos[1], getTerrainKind(difficulty));
            }
            hit = true;
        }

        // 着弾点の周囲にある特定のマップチップへの処理
        if (hit && stageTable[difficulty][5] != 0) {
            for (int i = 0; i < mapHeight; i++) {
                for (int j = 0; j < mapWidth; j++) {
                    int itemX = 1000 + j * 2000;
                    int itemY = 1000 + i * 2000;
                    // Cell centres sit at 1000 + index*2000. A squared distance under 16,000,000
                    // means within 4000 units, about two cells, of the impact point. The long
                    // casts keep the squares from overflowing int.
                    if (((long) itemX - pos[0]) * ((long) itemX - pos[0]) +
                            ((long) itemY - pos[1]) * ((long) itemY - pos[1]) <
                            16000000L) {
                        // The chip kind is taken from bits 8 to 15 of the cell value.
                        int kind = (mapCells[i][j] & 0xff00) >> 8;
                        switch (kind) {
                            case 0x71:
                            case 0x72:
                            case 0x73:
                            case 0x81:
                            case 0x82:
                            case 0x83:
                                addItem(itemX, itemY, difficulty);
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
            if (!itemVisible[index] || !text.equals(boardLabels[index].toString())) {
                shouldRedraw = true;
            }
            setSlotState(kind, true);
            setLabel(kind, text);
        } else {
            shouldRedraw = itemVisible[index];
            setSlotState(kind, false);
        }
        return shouldRedraw;
    }

    /**
     * Fills grid with 4-neighbour step counts from (ox, oy). 999 marks cells not reached. The
     * passes repeat until nothing shrinks, so each pass costs the whole map, and the number of
     * passes grows with the longest path.
     */
    private void computeDistances(int ox, int oy) {
        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapWidth; x++) {
                grid[y][x] = 999;
            }
        }

        grid[oy][ox] = 0;

        boolean changed;
        do {
            changed = false;
            for (int y = 0; y < mapHeight; y++) {
                for (int x = 0; x < mapWidth; x++) {
                    if (grid[y][x] == 999) continue;

                    // Neighbour indices are only used after isOccupied succeeds, so isOccupied
                    // must return false outside the map or these reads go out of bounds.
                    if (isOccupied(x + 1, y) && (grid[y][x + 1] == 999 || grid[y][x + 1] > grid[y][x] + 1)) {
                        grid[y][x + 1] = grid[y][x] + 1;
                        changed = true;
                    }
                    if (isOccupied(x - 1, y) && (grid[y][x - 1] == 999 || grid[y][x - 1] > grid[y][x] + 1)) {
                        grid[y][x - 1] = grid[y][x] + 1;
                        changed = true;
                    }
                    if (isOccupied(x, y + 1) && (grid[y + 1][x] == 999 || grid[y + 1][x] > grid[y][x] + 1)) {
                        grid[y + 1][x] = grid[y][x] + 1;
                        changed = true;
                    }
                    if (isOccupied(x, y - 1) && (grid[y - 1][x] == 999 || grid[y - 1][x] > grid[y][x] + 1)) {
                        grid[y - 1][x] = grid[y][x] + 1;
                        changed = true;
                    }
                }
            }
        } while (changed);
    }


    private void updateClock() {
        boolean showClock = ((flags2 & 1) != 0) || this.hasCursor;
        // This redraws only when the clock is visible and the view is not clamped, or when nothing
        // has been drawn yet. It never redraws in gameState -4.
        if ((!this.clamped && showClock || this.lastMinute == 0)
                && this.gameState != -4) {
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
        for (int i = 0; i < this.bonusCount; i++) {
            int timer = applyRecoil[i];
            // Steady between 30 and 319. Otherwise the icon shows only on ticks 5 to 9 of every
            // 10, which makes it blink.
            if ((timer >= 30 && timer < 320) || timer % 10 >= 5) {
                drawIcon(this.eventKind[i], this.armorValues[i] * 20, this.eventY[i] * 20 + 20);
            }
        }
    }

    private void drawCenteredText(String text, int y) {
        // Centres the text within the 240-wide area.
        drawLabel(text, (240 - measureText(text)) / 2, y);
    }

    private int findFirstFlag() {
        // Slot 0 is skipped. Returns -1 when no flag is set.
        for (int i = 1; i < 28; i++) {
            if (buttonDown2[i]) {
                return i;
            }
        }
        return -1;
    }

    private boolean hasClearPath(int enemyIndex) {
        // Adding 1000 before dividing by 2000 rounds to the nearest cell. For example, 2999 gives
        // cell 1 and 3000 gives cell 2.
        int enemyCellX = (enemyX2[enemyIndex] + 1000) / 2000;
        int enemyCellY = (enemyY[enemyIndex] + 1000) / 2000;
        int playerCellX = (playerX + 1000) / 2000;
        int playerCellY = (playerY + 1000) / 2000;

        // Phase 0 looks toward +x, 1 toward -x, 2 toward -y and 3 toward +y. The other axis must
        // be within 500 units. Every cell from enemy to player, both ends included, must be
        // walkable. If the player is behind the facing, the loop never runs and the result is
        // true.
        switch (blockPhase[enemyIndex]) {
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
                if (Math.abs(enemyX2[enemyIndex] - playerX) < 500) {
                    for (int y = enemyCellY; y >= playerCellY; y--) {
                        if (!isWalkable(enemyCellX, y)) return false;
                    }
                    return true;
                }
                break;
            case 3:
                if (Math.abs(enemyX2[enemyIndex] - playerX) < 500) {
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

        // When clamped in host mode and not overlapping, the sprite is mirrored horizontally.
        // Paired types swap with each other, and the numbered types also get the digit of their
        // mirrored position.
        if (this.clamped && this.hostMode && !isOverlapPtr[0]) {
            // 幅補正
            Sprite sprite = getSprite(type);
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
                    if (swapSecondPair || !swapSecondPairOption || (flags2 & 4) != 0) {
                        actualType = 10;
                    }
                    break;
                case 10:
                    if (swapSecondPair || !swapSecondPairOption || (flags2 & 4) != 0) {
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
            Sprite sprite2 = getSprite(actualType);
            w2 = sprite2.getWidth();
            // With no explicit size, half the sprite's height is used.
            h2 = sprite2.getHeight() / 2;
        }
        boolean shouldGenerate = false;
        // A type already in the table reuses its slot. Otherwise the sprite goes in the next free
        // slot, gridOffsetY, which advances only after the slot is filled.
        if (slot == -1) {
            slot = gridOffsetY;
            shouldGenerate = true;
        }

        // 対象Spriteをストックする
        cellCol[slot] = x;
        itemSpeed[slot] = jy;
        itemTimer[slot] = w2;
        deathCounts[slot] = h2;

        // ワイド表示時は X 座標を補正する
        if (!this.clamped && isWideScreen()) {
            // Left of 200, x is scaled from the left edge. Otherwise it is scaled relative to
            // baseY, which keeps right-side items anchored to the right.
            if (x < 200) {
                x = x * frameDelay() / 100;
            } else {
                x = baseY - (baseY - (x - (400 - baseY))) * frameDelay() / 100;
            }
        }

        int x2 = isWideScreen() && 23 <= actualType && actualType <= 32 ? x + 2 : x;

        int y = (jy - 132) * frameDelay() / 100 + 132;
        int scaledW = scaleByRate(w2);
        int scaledH = scaleByRate(h2);
        // リソース記録
        drawX2[slot] = x2;
        drawY[slot] = y;
        drawW[slot] = scaledW;
        drawH[slot] = scaledH;
        itemKind[slot] = actualType;
        itemVisible[slot] = flag;
        // 表示 StringBufferを作成
        boardLabels[slot] = new StringBuffer(actualText);
        if (shouldGenerate) {
            // 格納場所を更新
            gridOffsetY++;
        }
    }

    private void onOrientationChanged(int i) {
        Log.i("MyTrace", "orient = " + i + " andConfigOrient = " + this.orientation);

        Configuration configuration = getResources().getConfiguration();

        this.orientation = i;

        // Clearing running2 comes first. The code waits until it is true again before resetting
        // state.
        this.running2 = false;
        if (!this.quitPending) {
            sleepLong(0xfaL);
        }
        int l = 0;
        // This polls at most 50 times before continuing.
        while (tickPowerTimer() != 0) {
            if (l >= 50) {
                break;
            }
            sleepLong(0x32L);
            l++;
        }
        sleepLong(0x32L);

        // Proceeds with the layout when the requested orientation (1 or -1 versus the others)
        // agrees with whether Configuration reports landscape (2). Otherwise it asks the activity
        // to rotate: 0 is landscape and 1 is portrait.
        if (((this.orientation != 1 && this.orientation != -1) || configuration.orientation == 2) && ((this.orientation == 1 || this.orientation == -1) || configuration.orientation != 2)) {

            int i2 = this.orientation;
            updateLayout(i2, (int) this.scale, (int) this.alphaLevel);
            if (this.quitPending) {

                // The UI-thread task must clear orientationPending, or this thread waits forever.
                Tank.orientationPending = true;
                this.game.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        GameView.this.game.applyOrientation(GameView.this.orientation);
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
                this.game.setRequestedOrientation(0);
            } else {
                this.game.setRequestedOrientation(1);
            }
            updateLayout(this.orientation, (int) this.scale, (int) this.alphaLevel);
        }

        while (!this.running2) {
            sleepLong(0x32L);
        }

        this.acceptInput = true;
        this.nameBuffer = null;
        this.helpText = null;
        this.nameBuffer = new StringBuffer("");
        this.helpText = new StringBuffer("");

        // 各種変数初期化
        gridOffsetY = 0;
        activeTimerMask = 0;
        this.engaged[0] = false;
        this.quitPending = false;
        buildMenuOrder();
        for (int i1 = 0; i1 < 33; i1++) {
            this.itemKind[i1] = 0;
            this.itemVisible[i1] = false;
            this.boardHit[i1] = false;
        }

        drawScreen();
    }

    private void drawClock(boolean showClock) {
        if (this.clamped) {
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
            graphics.drawRegion(backPanel, 240, 0, 0, 0, rightPanelWidth, 14);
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
            renderer.drawRegion(this.background, x, 3, kind * 14, 0, 14, 14);
        }
    }

    /**
     * チュートリアル表示（表示済みのものは出さない）
     *
     * @param helpIndex 表示する項目番号
     */
    private void showHelp(int helpIndex) {
        // Each help index owns one bit of dialogIndex, so a tutorial shows only once. The index
        // must be below 32, because Java shifts wrap at 32.
        int mask = 1 << helpIndex;
        if ((this.dialogIndex & mask) != 0) {
            return;
        }

        backupMessage("", "");

        beginSave();

        // 216 wide leaves a 12-pixel margin on each side of the 240-wide panel.
        String body = wrapText(this.labels3[helpIndex], 216);
        // 16 pixels per extra line plus 56 for the title and button. For example, two line breaks
        // give 88, centred at top 76.
        int height = countChar(body, '\n') * 16 + 56;
        int top = (240 - height) / 2;

        // ウインドウ表示
        drawPanel(0, top, 240, height);

        drawCenteredText("チュートリアル", top + 10);
        drawLabel2(body, 12, top + 30);
        int lastY = top + height - 20;
        drawCenteredTextAt("了解", lastY,
                Color.rgb(0, 0, 0), Color.rgb(255, 255, 0));
        restartGame();
        drawItemLabel(lastY);
        commitSave();

        redrawScreen();

        submitCurrent();

        // 既読フラグを設定する
        this.dialogIndex = this.dialogIndex | mask;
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
        int difficulty2 = blockLevel[enemyIndex];
        if (difficulty2 == 8) {
            return false;
        }
        // Level 8 never approaches. Other levels need bit 0 of stageTable column 3, except level
        // 4.
        if ((stageTable[difficulty2][3] & 1) == 0 && difficulty2 != 4) {
            return false;
        }
        // Direction 0 means the enemy is left of the player, 1 right, 2 below (larger y) and 3
        // above, each within 500 units on the other axis.
        switch (dirIndex) {
            case 0:
                if (Math.abs(enemyY[enemyIndex] - this.playerY) < 500 &&
                        enemyX2[enemyIndex] < this.playerX) {
                    return true;
                }
                break;
            case 1:
                if (Math.abs(enemyY[enemyIndex] - this.playerY) < 500 &&
                        enemyX2[enemyIndex] > this.playerX) {
                    return true;
                }
                break;
            case 2:
                if (Math.abs(enemyX2[enemyIndex] - this.playerX) < 500 &&
                        enemyY[enemyIndex] > this.playerY) {
                    return true;
                }
                break;
            case 3:
                if (Math.abs(enemyX2[enemyIndex] - this.playerX) < 500 &&
                        enemyY[enemyIndex] < this.playerY) {
                    return true;
                }
                break;
        }
        return false;
    }

    private void setTarget(int x, int y, int slot) {
        x = filterTouchInput(x);
        y = filterTouchInput2(y);

        if (this.clamped) {
            // When clamped, x is kept within 0..239.
            if (x >= 239) {
                x = 239;
            }
            if (x <= 0) {
                x = 0;
            }
        }
        this.buttonX2[slot] = x;
        this.buttonY2[slot] = y;

        boolean insideArea = false;
        if ((x >= 0) && (x <= 240)) {
            if (this.clamped) {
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
        this.itemIds[slot] = this.buttonX2[slot];
        this.startY[slot] = this.buttonY2[slot];
        this.itemActive[slot] = false;
        this.gameOver = false;
        this.animating = false;
        // Slot 0 also records the drag origin and start time. gameOver reflects whether the touch
        // began inside the area.
        if (slot == 0) {
            this.kickTimer = this.buttonX2[slot];
            this.hintLineCount = this.buttonY2[slot];
            this.lastTime = System.currentTimeMillis();
            this.mapOffsetX = 0;
            this.elapsedTime = 0;
            this.gameOver = insideArea;
        }

        // onTouch gets first refusal. The isBlocked check applies only to slot 0 while idle.
        if (onTouch(this.buttonX2[slot], this.buttonY2[slot], insideArea)) {
            return;
        }

        if (!this.dragging && !this.animating3 && !this.busy && (slot == 0)) {
            if (isBlocked(this.buttonX2[slot], this.buttonY2[slot], insideArea)) {
                return;
            }
        }

        if (canPlaceAt(x, y) && insideArea) {
            pressKeyTimed(1);
            this.animating = true;
        } else if (this.gameState != -4 || this.clamped || (x >= 0 && 240 > x)) {
            this.dropped[slot] = false;
            this.enabled2[slot] = true;
            placeItem(this.buttonX2[slot], this.buttonY2[slot], slot);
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
}
