package jp.ralrerel.tank;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.DataOutputStream;
import java.util.Random;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static Renderer graphics;
    private String label;
    private Sprite backdropImage;
    private volatile boolean running;
    private byte keyState;
    private int stageIndex;
    private int menuIndex;
    private boolean dialogVisible;
    private int flushPendingDraws;
    private int enemyCount;
    private int scrollX;
    private int scrollY;
    private int selectedItem;
    private int menuCursor;
    private int frameCounter;
    private int bonusCount;
    private int messageTimer;
    private int bombCount;
    private int bulletSpeed;
    private int colorStage;
    private boolean bossFlag;
    private int currentLevel;
    private boolean busy;
    private int ammoBonus;
    private int jumpTimer;
    private int bulletCount;
    private int bombCount2;
    private int killCount;
    private int dialogResult;
    private boolean countDown;
    private int mapHeight;
    private boolean autoFire2;
    private int mapWidth;
    private boolean movedBack;
    private int maxPower;
    private boolean holding;
    private int pageIndex;
    private boolean paused;
    private int dirX;
    private int countdown;
    private int playerX;
    private int cursorRow;
    private boolean isCleared;
    private boolean confirming;
    private int frameSize;
    private int playerY;
    private int cursor;
    private int pageGroup;
    private boolean exiting;
    private int drawX;
    private int currentLevel2;
    private int frame;
    private int drawY2;
    private int extraLives;
    private int cooldownFrames;
    private int chainCount;
    private int latestVersion;
    private int coinCount2;
    private int cellSize;
    private int ammoCount;
    private boolean slot5Pending;
    private boolean slot6Pending;
    private int level;
    private boolean label1;
    private boolean hasTouch;
    private int aimAngle;
    private int ammoCount2;
    private boolean alive;
    private long startTime2;
    private int bossSpeed;
    private int barIndex;
    private boolean boosted;
    private int cameraX2;
    private int cameraY;
    private boolean clicked;
    private int enemyCount2;
    private int dialogIndex;
    private boolean drawn;
    private Sprite bulletImage;
    private int flags;
    private Sprite backgroundBitmap;
    private int index;
    private int bonusTimer;
    private String statusText;
    private long startTime3;
    private boolean animating3;
    private Sprite fontImage;
    private boolean drawing;
    private Sprite iconImage;
    private int idleTicks;
    private int cleared;
    private boolean dialogOpen;
    private int level2;
    private int bgmIndex2;
    private boolean confirmFlag;
    private int blinkTick;
    private boolean outOfBounds;
    private boolean hasMessage;
    private int comboTimer;
    private int animStep;
    private int bgmIndex;
    private boolean dialogOpen2;
    private Sprite backBuffer;
    private int cooldown2;
    private int soundIndex;
    private boolean hasTarget;
    private Sprite titleImage;
    private String titleText;
    private boolean soundEnabled;
    private Renderer renderer;
    private Sprite backBuffer2;
    public int selectedOption;
    private Tank game;
    public int bestScore;
    private int bestLevel;
    private String errorText;
    private boolean[] enemyAlive = new boolean[210];
    private boolean[] enemyVisible = new boolean[210];
    private byte[] cellFlags2 = new byte[210];
    private byte[] unitType = new byte[210];
    private byte[] enemyPosY = new byte[210];
    private byte[] saveBuffer = new byte[210];
    private int[] unitX = new int[210];
    private int[] unitY = new int[210];
    private int[] enemyShots = new int[210];
    private int[] enemyScore = new int[210];
    private int[] bulletX = new int[20];
    private int[] bulletY = new int[20];
    private int[] bulletDx = new int[20];
    private int[] itemTimer2 = new int[20];
    private int[] bulletLife = new int[20];
    private int[] enemyX = new int[30];
    private int[] bulletY2 = new int[30];
    private int[] bulletDx2 = new int[30];
    private int[] bulletDy = new int[30];
    private byte[] enemyType = new byte[30];
    private byte[] blockDir = new byte[30];
    private byte[] blockPhase = new byte[30];
    private byte[] ammoKinds = new byte[30];
    private byte[] blockFrame = new byte[30];
    private byte[] blockLevel = new byte[30];
    private int[] enemyX2 = new int[30];
    private int[] enemyY = new int[30];
    private int[] blockTargetX = new int[30];
    private int[] blockTargetY = new int[30];
    private int[] blockPrevX = new int[30];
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
    private int[] armorValues;
    private int[] eventY;
    private int[] eventKind;
    private int[] applyRecoil;
    private int[] statValues;
    private int[] currentValues;
    private boolean[] unlocked;
    private final int[][] damageTable;
    private boolean[] achieved;
    private boolean[] cellBlocked;
    private int[][] mapCells;
    private int[] bestTimes;
    private int[] chainTimes;
    private byte[] chainKinds;
    private byte[] clearStates;
    private String[] messageLines;
    private Thread gameThread;
    private boolean[] buttonDown;
    private StringBuffer nameBuffer;
    private StringBuffer helpText;
    private int[] btnTextHeight;
    private int[] drawX2;
    private boolean[] boardSolved;
    private int[] applyDamage;
    private String[] menuLabels2;
    final int[][] hitTable;
    final int[] levelThresholds;
    final int[] scoreTable;
    private int gameState;
    private String[] messages;

    /**
     * Writes the whole game state in one fixed binary layout. A reader must take the same fields
     * in the same order and width, so adding, removing or reordering any write shifts every later
     * field.
     */
    private void writeSave() {
        DataOutputStream os = null;
        try {
            os = AssetStore.openWriter("0", 0);
            os.writeByte(0x06);
            os.writeByte(0x02);
            os.writeByte(0x02);
            os.writeByte(0x02);

            // The repeated writes of movedBack and flushPendingDraws still take up their places in
            // the layout; dropping one moves all following data.
            os.writeBoolean(movedBack);
            os.writeBoolean(movedBack);
            os.writeBoolean(hasMessage);

            os.writeByte(keyState);
            // Each of the 60 entries takes 10 bytes, 600 in all; bestTimes, chainTimes, chainKinds
            // and clearStates need at least 60 elements.
            for (int i = 0; i < 60; i++) {
                os.writeInt(bestTimes[i]);
                os.writeInt(chainTimes[i]);
                os.writeByte(chainKinds[i]);
                os.writeByte(clearStates[i]);
            }
            os.writeBoolean(bossFlag);
            os.writeBoolean(movedBack);
            os.writeBoolean(movedBack);
            os.writeBoolean(movedBack);
            os.writeInt(frameCounter);
            os.writeInt(bombCount);
            os.writeInt(colorStage);
            os.writeInt(dialogIndex);
            os.writeInt(frame);
            os.writeInt(pageGroup);
            os.writeInt(level);
            os.writeInt(ammoCount2);
            os.writeInt(barIndex);
            os.writeInt(cameraY);
            os.writeInt(mapWidth);
            os.writeInt(mapHeight);
            os.writeInt(jumpTimer);
            os.writeInt(killCount);
            os.writeInt(cleared);
            os.writeInt(level2);
            os.writeInt(blinkTick);
            os.writeInt(pageIndex);
            os.writeInt(dirX);
            os.writeInt(playerX);
            os.writeInt(playerY);
            os.writeInt(currentLevel2);
            os.writeInt(cooldownFrames);
            os.writeInt(coinCount2);
            os.writeInt(ammoCount);
            os.writeInt(aimAngle);
            os.writeInt(bossSpeed);
            os.writeInt(enemyCount2);
            // Each of the 30 entries takes 77 bytes (9 bytes, 15 ints and 8 booleans), so this
            // block is 2310 bytes.
            for (int i = 0; i < 30; i++) {
                os.writeByte(enemyType[i]);
                os.writeByte(blockDir[i]);
                os.writeByte(blockPhase[i]);
                os.writeByte(ammoKinds[i]);
                os.writeByte(blockFrame[i]);
                os.writeByte(blockLevel[i]);
                os.writeByte(flushPendingDraws);
                os.writeByte(flushPendingDraws);
                os.writeByte(flushPendingDraws);
                os.writeInt(enemyX2[i]);
                os.writeInt(enemyY[i]);
                os.writeInt(enemyHealth[i]);
                os.writeInt(blockTargetX[i]);
                os.writeInt(blockTargetY[i]);
                os.writeInt(blockPrevX[i]);
                os.writeInt(blockPrevY[i]);
                os.writeInt(blockStartX[i]);
                os.writeInt(blockStartY[i]);
                os.writeInt(blockSpeedX[i]);
                os.writeInt(blockSpeedY[i]);
                os.writeInt(flushPendingDraws);
                os.writeInt(flushPendingDraws);
                os.writeInt(flushPendingDraws);
                os.writeInt(flushPendingDraws);
                os.writeBoolean(blockActive[i]);
                os.writeBoolean(blockSolid[i]);
                os.writeBoolean(blockMoving[i]);
                os.writeBoolean(blockVisible[i]);
                os.writeBoolean(movedBack);
                os.writeBoolean(movedBack);
                os.writeBoolean(movedBack);
                os.writeBoolean(movedBack);
            }
            // Each of the 210 entries takes 24 bytes (4 bytes, 4 ints, a boolean, a byte and two
            // booleans), 5040 bytes in all.
            for (int i = 0; i < 210; i++) {
                os.writeByte(unitType[i]);
                os.writeByte(enemyPosY[i]);
                os.writeByte(saveBuffer[i]);
                os.writeByte(flushPendingDraws);
                os.writeInt(unitX[i]);
                os.writeInt(unitY[i]);
                os.writeInt(enemyShots[i]);
                os.writeInt(enemyScore[i]);
                os.writeBoolean(enemyAlive[i]);
                os.writeByte(cellFlags2[i]);
                os.writeBoolean(enemyVisible[i]);
                os.writeBoolean(movedBack);
            }
            os.writeInt(bulletCount);
            // Only the first 20 of the 30 slots in these arrays are stored.
            for (int i = 0; i < 20; i++) {
                os.writeInt(enemyX[i]);
                os.writeInt(bulletY2[i]);
                os.writeInt(bulletDx2[i]);
                os.writeInt(bulletDy[i]);
            }
            os.writeInt(enemyCount);
            for (int i = 0; i < 20; i++) {
                os.writeInt(bulletX[i]);
                os.writeInt(bulletY[i]);
                os.writeInt(bulletDx[i]);
                os.writeInt(itemTimer2[i]);
                os.writeInt(bulletLife[i]);
            }
            os.writeInt(bonusCount);
            os.writeInt(bulletSpeed);
            for (int i = 0; i < 4; i++) {
                os.writeInt(armorValues[i]);
                os.writeInt(eventY[i]);
                os.writeInt(eventKind[i]);
                os.writeInt(applyRecoil[i]);
            }
            os.writeInt(currentLevel);
            os.writeInt(ammoBonus);
            os.writeInt(bombCount2);
            os.writeInt(cursorRow);
            os.writeInt(cursor);
            os.writeInt(maxPower);
            for (int i = 0; i < 7; i++) {
                os.writeInt(statValues[i]);
                os.writeInt(currentValues[i]);
            }
            for (int i = 0; i < 7; i++) {
                os.writeBoolean(unlocked[i]);
            }
            for (int i = 0; i < 8; i++) {
                os.writeBoolean(achieved[i]);
                os.writeBoolean(cellBlocked[i]);
            }

            os.writeBoolean(dialogOpen2);
            os.writeBoolean(autoFire2);
            os.writeBoolean(hasTarget);
            os.writeBoolean(countDown);
            os.writeBoolean(movedBack);
            os.writeBoolean(movedBack);
            os.writeBoolean(movedBack);
            os.writeBoolean(movedBack);

            os.writeInt(animStep);
            os.writeInt(flags);
            os.writeInt(index);
            os.writeInt(comboTimer);
            os.writeInt(cameraX2);
            os.writeInt(flushPendingDraws);

            // The grid is written row by row as 625 ints, so mapCells must be at least 25 by 25.
            for (int i = 0; i < 25; i++) {
                for (int j = 0; j < 25; j++) {
                    os.writeInt(mapCells[i][j]);
                }
            }
            os.writeInt(bgmIndex2);
            os.writeInt(extraLives);
            os.writeInt(latestVersion);
            // writeUTF throws on a null entry, so all 20 messages must be non-null for the save to
            // reach its end.
            for (int i = 0; i < 20; i++) {
                os.writeUTF(messages[i]);
            }
            os.close();
            AssetStore.release();
        } catch (Exception e) {
            // Any failure, including one part way through, ends up here; the stream is closed and
            // the store released, and nothing is done about the bytes already written.
            try {
                os.close();
                AssetStore.release();
            } catch (Exception e2) {/* 失敗しても何もしない */
            }
        }
    }

    /**
     * Sends pending slot changes 7 to 12 to the renderer, then clears their flags. Returns at once
     * when none is pending.
     */
    private void flushPending() {
        if (label1 || hasTouch || alive || boosted || clicked || drawn) {

        } else {
            return;
        }
        drawing = true;
        boolean deferDraw = false;
        // Holding the lock stops the renderer state from changing between the checks and the
        // drawing.
        synchronized (LockHolder.lock) {
            if (graphics.isReady()) {
                if (label1) {
                    toggleSlot(7);
                }
                if (hasTouch) {
                    toggleSlot(8);
                }
                if (alive) {
                    toggleSlot(9);
                }
                if (boosted) {
                    toggleSlot(10);
                }
                if (clicked) {
                    toggleSlot(11);
                }
                if (drawn) {
                    toggleSlot(12);
                }
            } else if (graphics.isBusy()) {
                // While the renderer is busy, only the game thread draws. Another thread sets
                // holding and leaves all six flags set, so a later call can still draw them.
                if (!(Thread.currentThread().getId() == gameThread.getId())) {
                    holding = true;
                    deferDraw = true;
                }
                if (!deferDraw) {
                    if (!graphics.isLocked()) {
                        graphics.lockSurface();
                    }
                    if (label1) {
                        toggleSlot(7);
                    }
                    if (hasTouch) {
                        toggleSlot(8);
                    }
                    if (alive) {
                        toggleSlot(9);
                    }
                    if (boosted) {
                        toggleSlot(10);
                    }
                    if (clicked) {
                        toggleSlot(11);
                    }
                    if (drawn) {
                        toggleSlot(12);
                    }
                    if (!graphics.isLocked()) {
                        graphics.unlockSurface();
                    }
                }
            } else {
                graphics.beginBatch();
                if (label1) {
                    toggleSlot(7);
                }
                if (hasTouch) {
                    toggleSlot(8);
                }
                if (alive) {
                    toggleSlot(9);
                }
                if (boosted) {
                    toggleSlot(10);
                }
                if (clicked) {
                    toggleSlot(11);
                }
                if (drawn) {
                    toggleSlot(12);
                }
                graphics.endBatch();
            }
            // A deferred call returns before the flags are cleared, so no pending change is lost.
            if (deferDraw) {
                return;
            }
            label1 = false;
            hasTouch = false;
            alive = false;
            boosted = false;
            clicked = false;
            drawn = false;
        }
        drawing = false;
    }

    /**
     * Fills the first aList entries of boardSolved with true, then replaces the first three with
     * bList, cList and dList where they fit. With aList = 2, dList is ignored; with aList = 0,
     * nothing changes. boardSolved must hold at least aList elements.
     */
    private void setupOptions(int p, int q, int r, int _1, int aList,
                              boolean bList, boolean cList, boolean dList) {
        // The previous gameState is saved in countdown before the other fields change.
        countdown = gameState;
        drawX = p;
        drawY2 = q;
        chainCount = r;
        cellSize = _1;
        frameSize = aList;
        for (int i = 0; i < aList; i++) {
            boardSolved[i] = true;
        }
        int n;
        n = 0;
        if (n < aList) {
            boardSolved[n] = bList;
        }
        n++;
        if (n < aList) {
            boardSolved[n] = cList;
        }
        n++;
        if (n < aList) {
            boardSolved[n] = dList;
        }
        releaseResources();
    }

    /**
     * Bit 2 of the input selects the normal shot, using the current level's stageTable row.
     * Otherwise a shot needs an enemy in line and uses row 0 in mode 3.
     */
    private void fireBullet() {
        int x = currentLevel2;
        int p2 = 0;
        if ((tickPowerTimer() & 2) != 0) {
            if (isAvailable(x)) {
                // Runs before the coin and cooldown checks, so it happens even when no shot is
                // fired.
                clearFinishedCells();
            } else {
                x = 0;
            }
            p2 = 0;
        } else {
            if (!hasEnemyInLine()) {
                return;
            }
            x = 0;
            p2 = 1;
        }
        if (coinCount2 <= 0) {
            return;
        }
        if (cooldownFrames > 0) {
            return;
        }
        spawnEnemy(dirX, playerX, playerY, x, -1, p2 != 0 ? 3 : 1);
        // Column 6 is the ammo cost and column 2 the cooldown. Ammo is floored at 0: with 5 left
        // and a cost of 8 it becomes 0, not -3.
        ammoCount -= stageTable[x][6];
        ammoCount = ammoCount > 0 ? ammoCount : 0;
        cooldownFrames = stageTable[x][2];
    }

    /**
     * Shows the modal quit dialog and blocks until the player decides. In exiting mode it only
     * toggles the low bit of bestScore and always returns false. Otherwise it returns confirmFlag,
     * which starts true.
     */
    private boolean runChoiceDialog() {
        if (Tank.enabled) {
            game.setPaused(true);
        }
        busy = true;
        confirmFlag = true;
        running = false;
        updateSlotHighlights();
        errorText = new String(nameBuffer);
        label = new String(helpText);
        if (exiting) {
            updateText(1, "OK");
        } else {
            updateText(1, "");
        }
        updateText(2, "");
        flushSlotUpdates();
        // Keeps a copy of the current screen so it can be put back after the dialog.
        backdropImage = Sprite.create(this.getWidth(), this.getHeight());
        Renderer fg = new Renderer(backdropImage);
        fg.draw(backBuffer2, 0, 0);
        flushSlotUpdates();
        graphics.setState(12);
        drawQuitDialog();
        // Waits until every key is released, so the press that opened the dialog is not read as a
        // choice.
        while (tickPowerTimer() != 0) {
            sleepLong(15);
        }
        if (exiting) {
            while (!running && (tickPowerTimer() & 0x40) == 0) {
                if ((tickPowerTimer() & 0x80000) != 0) {
                    bestScore ^= 1;
                    menuLabels2[2] = getControlLabel();
                    drawQuitDialog();
                    while (tickPowerTimer() != 0) {
                        sleepLong(15);
                    }
                }
            }
            while ((tickPowerTimer() & 0x40) != 0) {
                sleepLong(15);
            }
        } else {
            while ((tickPowerTimer() & 2) == 0) {
                // Either of these bits flips the choice. The release wait after each flip makes
                // one press count once.
                if ((tickPowerTimer() & 0x10) != 0 || (tickPowerTimer() & 0x20) != 0) {
                    confirmFlag = !confirmFlag;
                    drawQuitDialog();
                    while (tickPowerTimer() != 0) {
                        sleepLong(15);
                    }
                } else {
                    sleepLong(15);
                }
            }

        }
        resetState();
        resetFlags();
        cooldown2 = 3;
        // The screen and both text slots are restored only if running stayed false during the
        // dialog.
        if (!running) {
            fg = new Renderer(backBuffer2);
            fg.draw(backdropImage, 0, 0);
            graphics.setLayer(3);
            updateText(1, errorText);
            updateText(2, label);
            flushSlotUpdates();
        }
        busy = false;
        saveConfig();
        if (exiting) {
            game.setPaused(false);
            saveConfig();
            if (running) {
                pauseGame2();
            }
            return false;
        } else {
            // The game stays paused only when the player confirmed.
            if (!confirmFlag) {
                game.setPaused(false);
            }
            saveConfig();
            return confirmFlag;
        }
    }

    private void showPowerHelp() {
        updateText(1, "");
        updateText(2, "戻る");
        flushSlotUpdates();
        showBigDialog("能力アップヘルプ",
                "以下のキーが使用できます。\n\n" +
                        "　#   全経験値を振分け\n" +
                        "　*   能力を1に変更\n" +
                        "　1,3 能力を10ずつ変更\n" +
                        "　4,6 能力を100ずつ変更\n", 30, 50);
    }

    // Builds an encoded string from the text, the code for the given index and random offsets
    private String buildSessionCode(int codeIndex, String text, int seed) {
        new Random();
        // Key characters are read at pos % 10, so key must be at least ten characters long. Only
        // digit characters give offsets 0 to 9.
        String key = padLeftZeros(seed, 3) + "8403769";
        String code = generateCode(codeIndex);
        // shift is 0 to 9 and offset is 10 to 99, so the result always starts with exactly two
        // digits and ends with exactly one.
        int shift = randomBelow(10);
        int offset = randomBelow(90) + 10;
        int pos = 0;
        String mapped = "";
        for (int i = 0; i < code.length(); i++) {
            int ch = code.charAt(i);
            // 'D', 'Y', 'X' and 'U' are skipped
            if (ch != 68 && ch != 89 && ch != 88 && ch != 85) {
                // Every other code character must be a digit, or the index falls outside the
                // ten-character table. Example: '7' with shift 5 gives 12, which wraps to 2.
                ch -= 48;
                int digit = ch + shift;
                if (digit >= 10) {
                    digit -= 10;
                }
                mapped = mapped + "garl2d53c6".charAt(digit);
            }
        }
        String hex = "";
        for (; pos < text.length(); pos++) {
            // Each text character becomes two hex digits from the low byte of value. Example: 'A'
            // (65) with offset 10 gives 75, xor 1 gives 74, and key digit 3 makes 77, written
            // "4d". Any value over 255 loses its high bits.
            int value = ((text.charAt(pos) + offset) ^ 1) + (key.charAt(pos % 10) - 48);
            String partial = hex + "0123456789abcdef".charAt((value & 0xf0) >> 4);
            hex = partial + "0123456789abcdef".charAt(value & 0xf);
        }
        // Result layout: offset, "ax", mapped code, "bx", hex text, shift.
        return offset + "ax" + mapped + "bx" + hex + shift;
    }

    /**
     * Scales the base from column 3 of damageTable by kind, percentage reduction and ammoKinds,
     * truncating at each step. Example: base 200 with kind 3 gives 240, reduction 25 gives 180,
     * and ammoKinds 1 gives 180 * 3 / 2 = 270.
     */
    private int scaledEnemyValue(int slot) {
        int value = damageTable[enemyType[slot]][3];
        byte kind = blockDir[slot];
        // Kinds 2, 3 and 4 scale by 90, 120 and 125 percent; any other kind keeps the base.
        if (kind == 2) {
            value = value * 90 / 100;
        } else if (kind == 3) {
            value = value * 120 / 100;
        } else if (kind == 4) {
            value = value * 125 / 100;
        }
        // A reduction of 100 or more gives zero or a negative value. The factor (ammoKinds + 2) /
        // 2 keeps the value at 0, gives 1.5 times at 1, and doubles it at 2.
        byte reduction = blockFrame[slot];
        return (reduction > 0 ? value * (100 - reduction) / 100 : value) * (ammoKinds[slot] + 2) / 2;
    }

    /**
     * The menu handler sees the key first; a true result consumes it.
     */
    private void dispatchKey(int key, int repeat) {
        if (handleMenuKey(key, repeat)) {
            return;
        }
        onKeyEvent(key, repeat);
    }

    /**
     * Same scheme as flushPending, for slots 5 and 6; slot 6 is always drawn before slot 5.
     */
    private void flushSlotUpdates() {
        if (!slot5Pending && !slot6Pending) {
            return;
        }
        synchronized (LockHolder.lock) {
            if (graphics.isReady()) {
                if (slot6Pending) {
                    toggleSlot(6);
                }
                if (slot5Pending) {
                    toggleSlot(5);
                }
            } else if (graphics.isBusy()) {
                // A caller off the game thread leaves both flags set for a later call.
                if (Thread.currentThread().getId() != gameThread.getId()) {
                    holding = true;
                    return;
                }
                if (!graphics.isLocked()) {
                    graphics.lockSurface();
                }
                if (slot6Pending) {
                    toggleSlot(6);
                }
                if (slot5Pending) {
                    toggleSlot(5);
                }
                if (!graphics.isLocked()) {
                    graphics.unlockSurface();
                }
            } else {
                graphics.beginBatch();
                if (slot6Pending) {
                    toggleSlot(6);
                }
                if (slot5Pending) {
                    toggleSlot(5);
                }
                graphics.endBatch();
            }
            slot5Pending = false;
            slot6Pending = false;
        }
    }

    /**
     * @return 長い方の幅
     */
    private int maxWidth(String[] arr) {
        // An empty array gives 0.
        int width = 0;
        for (int i = 0; i < arr.length; i++) {
            if (width <= renderer.measureWidth(arr[i])) {
                width = renderer.measureWidth(arr[i]);
            }
        }
        return width;
    }

    /**
     * Moves the player by bonusTimer units per held direction. Does nothing while coinCount2 is 0
     * or less.
     */
    private void moveBlocks() {
        if (coinCount2 <= 0) {
            return;
        }
        int n = this.bonusTimer;
        // the terrain kind in bits 8-15 of the cell slows movement
        int c = (mapCells[(playerY + 1000) / 2000][(playerX + 1000) / 2000] & 0xff00) >> 8;
        // Kind 4 halves the step and kind 6 cuts it to three quarters, so a step of 40 becomes 20
        // or 30.
        switch (c) {
            case 4:
                n /= 2;
                break;
            case 6:
                n = n * 3 / 4;
                break;
        }
        outOfBounds = false;

        setSize(playerX, playerY);
        final boolean moved = hasFlag16() || hasFlag32();
        // comboTimer keeps the last direction, using the same codes as dirX (0 right, 1 left, 2
        // up, 3 down). Movement continues without a key only while dialogOpen2 is set; -1 means no
        // direction.
        if (!dialogOpen2) {
            comboTimer = -1;
        }
        boolean moved2 = false;
        if (hasFlagBit4() || comboTimer == 2) {
            playerY -= n;
            dirX = 2;
            if (!autoFire2) {
                // While autoFire2 is set, the direction is not latched.
                comboTimer = 2;
            }
            // A vertical move with no horizontal key held skips the horizontal block below. With
            // both held, both axes move.
            moved2 = !moved;
            if (advanceScroll()) {
                return;
            }
            // When the first check fails, the step is tried up to twice more, adding another n
            // each time. The method ends at the first helper that returns true.
            if (!moveCursor(0)) {
                playerY -= n;
                if (findFreeCell(1)) {
                    return;
                }
                playerY -= n;
                if (nudgeOutOfWall(1)) {
                    return;
                }
            } else {
                steerCursor(2);
            }
        }

        if (hasFlag8() || comboTimer == 3) {
            playerY += n;
            dirX = 3;
            if (!autoFire2) {
                comboTimer = 3;
            }
            if (!moved) {
                moved2 = true;
            }
            if (moveUntilBlocked()) {
                return;
            }
            if (!clampCameraToMap(0)) {
                playerY += n;
                if (findFreeCell(1)) {
                    return;
                }
                playerY += n;
                if (nudgeOutOfWall(1)) {
                    return;
                }
            } else {
                steerCursor(3);
            }
        }

        if (!moved2) {
            if (hasFlag16() || comboTimer == 1) {
                playerX -= n;
                dirX = 1;
                if (!autoFire2) {
                    comboTimer = 1;
                }
                if (hasFlag2()) {
                    return;
                }
                if (!findFreeCell(0)) {
                    playerX -= n;
                    if (moveCursor(1)) {
                        return;
                    }
                    playerX -= n;
                    if (clampCameraToMap(1)) {
                        return;
                    }
                } else {
                    steerCursor(1);
                }
            }
            if (hasFlag32() || comboTimer == 0) {
                playerX += n;
                dirX = 0;
                if (!autoFire2) {
                    comboTimer = 0;
                }
                if (slideBack()) {
                    return;
                }
                if (!nudgeOutOfWall(0)) {
                    playerX += n;
                    if (moveCursor(1)) {
                        return;
                    }
                    playerX += n;
                    if (clampCameraToMap(1)) {
                        return;
                    }
                } else {
                    steerCursor(0);
                }
            }
        }
    }

    /**
     * Draws 11 frames as _m goes 20, 18, ... 0, with a 15 ms sleep after each. Every frame redraws
     * the stage and covers it with 24 black bars spaced 10 rows apart.
     */
    private void playFadeOut() {
        clearSlot(1);
        for (int _m = 20; _m >= 0; _m -= 2) {
            beginSave();
            drawStatusBar();
            drawStage();
            int color;
            int cnt = 0;
            for (int y1 = 0; y1 < 240; y1 += 10) {
                // The bar size is _m - cnt / 3, capped at 10, so bars further down shrink first.
                // At _m = 10, bar 6 gets 8; at _m = 0, no bar is drawn.
                if (_m - cnt / 3 > 0) {
                    color = Color.rgb(0, 0, 0);
                    drawColoredBar(0, y1, 240,
                            _m - cnt / 3 > 10 ? 10 : _m - cnt / 3,
                            color);
                }
                cnt++;
            }

            commitSave();
            sleepMillis(15);
        }
        clearSlot(1);
        markSlot(1);

        resetStage2();
    }
}
