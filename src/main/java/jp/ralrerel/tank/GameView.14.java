package jp.ralrerel.tank;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static Renderer graphics;
    private int frameCounter;
    private int defaultX;
    private boolean countDown;
    private int mapHeight;
    private boolean test;
    private int mapWidth;
    private boolean clicked;
    private boolean gameOver3;
    private boolean dirty2;
    private int playerX;
    private boolean drawn;
    private int playerY;
    private int centerX;
    private int blinkPhase;
    private boolean leftHeld;
    private boolean alertWindow;
    private long expireAtY;
    private long expireAtX;
    private int entryCount;
    private int drawX;
    private int comboCount;
    private long startTime2;
    private int barIndex;
    private int bulletCount2;
    private int lockStateB;
    private int dialogIndex;
    private int cameraY;
    private boolean outOfBounds;
    private Sprite backgroundBitmap;
    private int enemyCount2;
    private int ammoPercent;
    private boolean clamped;
    private int drawY2;
    private boolean confirming;
    private Sprite actionButton;
    private int defaultX2;
    private int bottomLimit;
    private int cameraX2;
    private int index;
    private long startTime3;
    private boolean hasButtons;
    private Sprite backgroundImage3;
    private int blinkTick;
    private int jumpFrames;
    private boolean inverted;
    private int bonusTimer;
    private int colorIndex;
    private int defaultY;
    private boolean dead;
    private boolean doubleDrawing;
    private int curMode;
    private Sprite background;
    private Renderer renderer;
    private Sprite concreteTile;
    private Sprite backgroundImage2;
    private byte[] saveBuffer = new byte[210];
    private int[] enemyX2 = new int[30];
    private int[] enemyHealth = new int[30];
    private boolean[] blockVisible = new boolean[30];
    private final int[][] armorTable;
    private boolean[] cellBlocked;
    private int[] bestTimes;
    SoundPlayer mainStage;
    private Sprite[] buttonsA;
    private int[][] mapCells;
    private int[] buttonPresses;
    private boolean[] buttonPressed;
    private int[] buttonX;
    private int[] buttonY;
    private int[] blockX;
    private int[] blockY;
    private int[] blockWidth;
    private int[] blockHeight;
    private int[] blockTargets;
    private int[] btnTextHeight;
    private String[] menuLabels2;
    private String[] btnTips;
    final int[] colorTable;
    private int gameState;

    // Pushes the player up in steps of 10 until both probe cells are occupied (at most 35 steps).
    private boolean clampCameraToMap(int flag) {
        int column = toCellIndex(playerX + 400);
        int row = toCellIndex(playerY - 400) + 1;
        boolean progress = true;
        if (!isOccupied(column, row)) {
            // dead is set from the starting position, before any lift, so it stays set even if the
            // lift then reaches an occupied cell.
            dead = true;
        }
        int count = 0;
        while (!isOccupied(column, row) && count < 35) {
            playerY -= 10;
            row = toCellIndex(playerY - 400) + 1;
            count++;
        }
        int leftColumn = toCellIndex(playerX - 400) + 1;
        int leftRow = toCellIndex(playerY - 400) + 1;
        if (!isOccupied(leftColumn, leftRow)) {
            dead = true;
        }
        // count carries over from the first loop, so both lifts share one budget of 35 steps of
        // 10, at most 350 in total.
        while (!isOccupied(leftColumn, leftRow) && count < 35) {
            playerY -= 10;
            leftRow = toCellIndex(playerY - 400) + 1;
            count++;
        }
        // With flag 1, a player that never moved, or needed more than 30 steps, is put back at
        // defaultX2, bottomLimit.
        if (flag == 1 && (count == 0 || count > 30)) {
            playerX = defaultX2;
            playerY = bottomLimit;
        }
        // Ending at that spot returns false, also when the player was already there without a
        // reset. Every other case returns true.
        return playerX == defaultX2 && playerY == bottomLimit ? false : progress;
    }

    private void drawCenteredMenu(String[] paramArrayOfString, int paramInt1, int paramInt2) {
        int count = paramArrayOfString.length;
        int max = 0;
        for (int index = 0; index < count; index++) {
            if (max <= renderer.stringWidth(paramArrayOfString[index])) {
                max = renderer.stringWidth(paramArrayOfString[index]);
            }
        }
        // Width is the widest label plus 36, centred in 240. A widest label of 100 gives width 136
        // at x 52, and an empty array gives width 36.
        int leftRight = max + 36;
        drawList(paramArrayOfString, (240 - leftRight) / 2, paramInt1, paramInt2, leftRight, null);
    }

    private void drawTankFrame(int i, int j, int k, int l, int i1) {
        boolean[] araz = getNeighborFlags(i, j, i1, true);
        // In doubleDrawing mode, a cell with none of its eight neighbour flags set draws nothing.
        if (doubleDrawing && !araz[0] && !araz[1] && !araz[2] && !araz[3]
                && !araz[4] && !araz[5] && !araz[6] && !araz[7]) {
            return;
        }
        // r is the first sprite of the set: 22 or 23 for types 2 and 3, 24 for 6, 26 for 8, and 26
        // for 7, 9 and 10 next to a type-1 cell (else 28). Type 11 gets 25 or 27, and any other
        // type 0. Types 7 to 11 draw their plain tile underneath first.
        int r;
        if (i1 == 2) {
            r = 22;
        } else if (i1 == 3) {
            r = 23;
        } else {
            r = 28;
            switch (i1) {
                case 6:
                    r = 24;
                    break;
                case 7:
                    if (hasAdjacentCell(i, j, 1)) {
                        r = 26;
                    }
                    drawTileAt(k, l, i1);
                    break;
                case 8:
                    drawTileAt(k, l, i1);
                    r = 26;
                    break;
                case 9:
                case 10:
                    if (hasAdjacentCell(i, j, 1)) {
                        r = 26;
                    }
                    drawTileAt(k, l, i1);
                    break;
                case 11:
                    r = !hasAdjacentCell(i, j, 8) && !hasAdjacentCell(i, j, 9)
                            && !hasAdjacentCell(i, j, 10) && !hasAdjacentCell(i, j, 7) ? 25 : 27;
                    drawTileAt(k, l, i1);
                    break;
                default:
                    r = 0;
                    break;
            }
        }
        int full = i1 & 0xff;

        // Each part: bit 0x01 and bit 0x10 come from two neighbours, 0x11 uses a third one.
        int metric = (araz[0] ? 1 : 0) | (araz[2] ? 0x10 : 0);
        switch (metric) {
            case 0:
                drawSprite2(k, l, r, 4);
                break;
            case 1:
                drawSprite2(k, l, r + 32, 4);
                break;
            case 16:
                drawSprite2(k, l, r + 16, 4);
                break;
            case 17:
                // Each part adds an offset to r: 0 for neither neighbour, 16 for only the 0x10
                // one, 32 for only the 0x01 one. With both, the diagonal flag picks the type's low
                // byte instead of r+48. For example, r=28 with only araz[0] set draws sprite 60.
                drawSprite2(k, l, araz[4] ? full : r + 48, 4);
                break;
        }

        metric = (araz[1] ? 1 : 0) | (araz[2] ? 0x10 : 0);
        switch (metric) {
            case 0:
                drawSprite2(k, l, r, 5);
                break;
            case 1:
                drawSprite2(k, l, r + 32, 5);
                break;
            case 16:
                drawSprite2(k, l, r + 16, 5);
                break;
            case 17:
                drawSprite2(k, l, araz[5] ? full : r + 48, 5);
                break;
        }

        metric = (araz[0] ? 1 : 0) | (araz[3] ? 0x10 : 0);
        switch (metric) {
            case 0:
                drawSprite2(k, l, r, 6);
                break;
            case 1:
                drawSprite2(k, l, r + 32, 6);
                break;
            case 16:
                drawSprite2(k, l, r + 16, 6);
                break;
            case 17:
                drawSprite2(k, l, araz[6] ? full : r + 48, 6);
                break;
        }

        metric = (araz[1] ? 1 : 0) | (araz[3] ? 0x10 : 0);
        switch (metric) {
            case 0:
                drawSprite2(k, l, r, 7);
                break;
            case 1:
                drawSprite2(k, l, r + 32, 7);
                break;
            case 16:
                drawSprite2(k, l, r + 16, 7);
                break;
            case 17:
                drawSprite2(k, l, araz[7] ? full : r + 48, 7);
                break;
        }
    }

    private void returnToStageSelect() {
        setNames("", "戻る");
        beginSave();
        drawCenteredText("ステージ選択に戻ります。");
        commitSave();
        int i = waitForInput();
        // Input 2 returns to stage select with a wipe. Any other input opens the switch menu.
        if (i == 2) {
            playWipeTransition();
            gameState = 2;
        } else {
            enterSwitchMenu();
        }
    }

    private int getCellType(int i, int j) {
        // mapCells is indexed [row][column]. The type is bits 8..23, so 0x012345 gives 0x123.
        return (mapCells[j][i] & 0xffff00) >> 8;
    }

    // True when one of the four orthogonal neighbours holds the given cell type.
    private boolean hasAdjacentCell(int i, int j, int k) {
        int[][] array = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
        // A column or row of -1 gives false without checking any neighbour. Neighbours off the map
        // are skipped.
        for (int i1 = 0; i1 < 4 && i != -1 && j != -1; i1++) {
            int[] b = array[i1];
            int j1 = b[0] + i;
            int k1 = b[1] + j;
            if (j1 >= 0 && mapWidth - 1 >= j1 && k1 >= 0 && mapHeight - 1 >= k1) {
                int l2 = getCellType(j1, k1);
                int k3 = getCellType(j1, k1);
                // Types of 256 or more are compared by their upper byte only, so type 0x107
                // matches k = 1. Smaller types are compared whole.
                if (l2 >= 256) {
                    k3 = (k3 & 0xff00) >> 8;
                }
                if (k == k3) {
                    return true;
                }
            }
        }
        return false;
    }

    private void playBgm(boolean flag) {
        int i = frameCounter;
        if (i > 0 && flag) {
            // Volume is frameCounter times 20, so 3 gives 60. A frameCounter of zero or less stops
            // the music even when flag is set.
            mainStage.setVolume(i * 20);
            mainStage.play();
        } else {
            mainStage.stop();
        }
    }

    // Moves to the next (or previous) enabled slot, wrapping between 0 and 7.
    private void cycleSlot(boolean paramBoolean) {
        if (paramBoolean) {
            do {
                int i = this.curMode;
                if (i >= 7) {
                    i = 0;
                } else {
                    i++;
                }
                this.curMode = i;
            } while (!this.cellBlocked[this.curMode]);
        } else {
            do {
                int n = this.curMode;
                if (n <= 0) {
                    n = 7;
                } else {
                    n--;
                }
                this.curMode = n;
            } while (!this.cellBlocked[this.curMode]);
        }
    }

    private void addLabeledItem(int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean) {
        // Large items with x over 120 shift 8 left, matching the extra 8 of width added below.
        if (paramBoolean && paramInt1 > 120) {
            paramInt1 -= 8;
        }
        String dir;
        if (paramInt3 == 3) {
            dir = "←";
        } else if (paramInt3 == 4) {
            dir = "→";
        } else if (paramInt3 == 5) {
            dir = "↑";
        } else if (paramInt3 == 6) {
            dir = "↓";
        } else {
            dir = "";
        }

        this.blockX[entryCount] = paramInt1;
        this.blockY[entryCount] = paramInt2;
        this.menuLabels2[entryCount] = dir;
        this.btnTips[entryCount] = null;
        int k = graphics.stringWidth(dir);

        // Width is the label width plus 8, and height is the font height plus 4. The large form
        // adds 8 and 4 more, so a 12-wide arrow gives 20 or 28.
        int p = k + 8;
        if (paramBoolean) {
            p += 8;
        }
        this.blockWidth[entryCount] = p;

        this.btnTextHeight[entryCount] = graphics.fontHeight();

        p = btnTextHeight[entryCount] + 4;
        if (paramBoolean) {
            p += 4;
        }
        this.blockHeight[entryCount] = p;

        this.blockTargets[entryCount] = paramInt3;

        // Left and right arrows record the current gameState in jumpFrames and set inverted.
        if (paramInt3 == 3 || paramInt3 == 4) {
            this.jumpFrames = gameState;
            this.inverted = true;
        }

        entryCount++;
        boolean flag = false;
        // flag is true when findBlockAt at the first pointer position returns this entry's target.
        // The entry has already been counted by then.
        if (findBlockAt(buttonX[0], buttonY[0], false) == paramInt3) {
            flag = true;
        }
        startEntry(paramInt3, flag);
    }

    private boolean moveUntilBlocked() {
        boolean cont = false;
        while (isNearCell(playerX, playerY)) {
            playerY -= 10;
            cont = true;
            // This stops once playerY is more than 100 above bottomLimit, keeping the step that
            // crossed it. The result is true if any step was taken.
            if (bottomLimit - 100 > playerY) {
                break;
            }
        }
        return cont;
    }

    private void drawMessageBox(String paramString, int paramInt) {
        int off = (240 - paramInt) / 2;
        int h = paramInt - 24;
        String str = wrapText(paramString, h);
        int count = countChar(str, '\n');
        // Height is 16 per newline plus 12, so two newlines give 44, placed at y 98. Text is
        // wrapped to the box width minus 24 and starts 8 below the top.
        int h3 = count * 16 + 12;
        int off2 = (240 - h3) / 2;
        drawPanel(off, off2, paramInt, h3);
        drawCenteredLine(wrapText(paramString, h), off2 + 8);
    }

    // Draws the four parts (4..7) of a bordered tile; 0x100, 0x10 and 0x01 mark which neighbours are set.
    private void drawBorderFrame(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5) {
        boolean[] bb = getNeighborFlags(paramInt1, paramInt2, paramInt5, false);
        int base;
        if (paramInt5 == 4) {
            base = 33;
        } else if (paramInt5 == 5) {
            base = 36;
        } else {
            base = 0;
        }
        // All eight neighbours set draw one tile at base (33 for type 4, 36 for type 5, else 0).
        // No edge neighbour at all draws the plain tile of the type.
        if (bb[0] && bb[1] && bb[2] && bb[3] && bb[4] && bb[5] && bb[6] && bb[7]) {
            drawTileAt(paramInt3, paramInt4, base);
            return;
        }
        if (!bb[0] && !bb[1] && !bb[2] && !bb[3]) {
            drawTileAt(paramInt3, paramInt4, paramInt5);
            return;
        }

        int own = (bb[0] ? 1 : 0) | (bb[2] ? 0x100 : 0) | (bb[4] ? 0x10 : 0);
        int cross = (bb[1] ? 1 : 0) | (bb[3] ? 0x100 : 0) | (bb[7] ? 0x10 : 0);
        // The diagonal bit only matters when both edges are set. 257 (both edges, no diagonal)
        // draws base. Only 273 consults the opposite edges in cross. Part sprites are base plus or
        // minus 1, 15, 16 or 17.
        switch (own) {
            case 0:
            case 16:
                drawSprite2(paramInt3, paramInt4, base - 17, 4);
                break;
            case 1:
            case 17:
                drawSprite2(paramInt3, paramInt4, bb[1] ? base - 16 : base - 15, 4);
                break;
            case 256:
            case 272:
                drawSprite2(paramInt3, paramInt4, bb[3] ? base - 1 : base + 15, 4);
                break;
            case 257:
                drawSprite2(paramInt3, paramInt4, base, 4);
                break;
            case 273:
                switch (cross) {
                    case 0:
                    case 16:
                        drawSprite2(paramInt3, paramInt4, base + 17, 4);
                        break;
                    case 1:
                    case 17:
                        drawSprite2(paramInt3, paramInt4, base + 16, 4);
                        break;
                    case 256:
                    case 272:
                        drawSprite2(paramInt3, paramInt4, base + 1, 4);
                        break;
                    case 257:
                    case 273:
                        drawSprite2(paramInt3, paramInt4, base, 4);
                        break;
                }
                break;
        }

        own = (bb[1] ? 1 : 0) | (bb[2] ? 0x100 : 0) | (bb[5] ? 0x10 : 0);
        cross = (bb[0] ? 1 : 0) | (bb[3] ? 0x100 : 0) | (bb[6] ? 0x10 : 0);
        switch (own) {
            case 0:
            case 16:
                drawSprite2(paramInt3, paramInt4, base - 15, 5);
                break;
            case 1:
            case 17:
                drawSprite2(paramInt3, paramInt4, bb[0] ? base - 16 : base - 17, 5);
                break;
            case 256:
            case 272:
                drawSprite2(paramInt3, paramInt4, bb[3] ? base + 1 : base + 17, 5);
                break;
            case 257:
                drawSprite2(paramInt3, paramInt4, base, 5);
                break;
            case 273:
                switch (cross) {
                    case 0:
                    case 16:
                        drawSprite2(paramInt3, paramInt4, base + 15, 5);
                        break;
                    case 1:
                    case 17:
                        drawSprite2(paramInt3, paramInt4, base + 16, 5);
                        break;
                    case 256:
                    case 272:
                        drawSprite2(paramInt3, paramInt4, base - 1, 5);
                        break;
                    case 257:
                    case 273:
                        drawSprite2(paramInt3, paramInt4, base, 5);
                        break;
                }
                break;
        }

        own = (bb[0] ? 1 : 0) | (bb[3] ? 0x100 : 0) | (bb[6] ? 0x10 : 0);
        cross = (bb[1] ? 1 : 0) | (bb[2] ? 0x100 : 0) | (bb[5] ? 0x10 : 0);
        switch (own) {
            case 0:
            case 16:
                drawSprite2(paramInt3, paramInt4, base + 15, 6);
                break;
            case 1:
            case 17:
                drawSprite2(paramInt3, paramInt4, bb[1] ? base + 16 : base + 17, 6);
                break;
            case 256:
            case 272:
                drawSprite2(paramInt3, paramInt4, bb[2] ? base - 1 : base - 17, 6);
                break;
            case 257:
                drawSprite2(paramInt3, paramInt4, base, 6);
                break;
            case 273:
                switch (cross) {
                    case 0:
                    case 16:
                        drawSprite2(paramInt3, paramInt4, base - 15, 6);
                        break;
                    case 1:
                    case 17:
                        drawSprite2(paramInt3, paramInt4, base - 16, 6);
                        break;
                    case 256:
                    case 272:
                        drawSprite2(paramInt3, paramInt4, base + 1, 6);
                        break;
                    case 257:
                    case 273:
                        drawSprite2(paramInt3, paramInt4, base, 6);
                        break;
                }
                break;
        }

        own = (bb[1] ? 1 : 0) | (bb[3] ? 0x100 : 0) | (bb[7] ? 0x10 : 0);
        cross = (bb[0] ? 1 : 0) | (bb[2] ? 0x100 : 0) | (bb[4] ? 0x10 : 0);
        switch (own) {
            case 0:
            case 16:
                drawSprite2(paramInt3, paramInt4, base + 17, 7);
                break;
            case 1:
            case 17:
                drawSprite2(paramInt3, paramInt4, bb[0] ? base + 16 : base + 15, 7);
                break;
            case 256:
            case 272:
                drawSprite2(paramInt3, paramInt4, bb[2] ? base + 1 : base - 15, 7);
                break;
            case 257:
                drawSprite2(paramInt3, paramInt4, base, 7);
                break;
            case 273:
                switch (cross) {
                    case 0:
                    case 16:
                        drawSprite2(paramInt3, paramInt4, base - 17, 7);
                        break;
                    case 1:
                    case 17:
                        drawSprite2(paramInt3, paramInt4, base - 16, 7);
                        break;
                    case 256:
                    case 272:
                        drawSprite2(paramInt3, paramInt4, base - 1, 7);
                        break;
                    case 257:
                    case 273:
                        drawSprite2(paramInt3, paramInt4, base, 7);
                        break;
                }
                break;
        }
    }

    private boolean applyTouchAction(int opcode, int arg1i, int arg2i, float[] argf, float[] argg) {
        synchronized (LockHolder.lock) {
            boolean mm = graphics.isBusy();
            // While graphics is busy, nothing is applied and false is returned.
            if (!mm) {
                if (opcode == 0) {
                    // Opcodes 0 and 1 use only pointer arg1i. Opcode 2 updates pointers
                    // 0..arg2i-1, so argf and argg need that many entries. Any other opcode
                    // changes nothing but still returns true.
                    setTarget((int) argf[arg1i], (int) argg[arg1i], arg1i);
                } else if (opcode == 1) {
                    setPointerTarget((int) argf[arg1i], (int) argg[arg1i], arg1i);
                } else if (opcode == 2) {
                    for (int idx = 0; idx < arg2i; idx++) {
                        setPointerPosition((int) argf[idx], (int) argg[idx], idx);
                    }
                }
                return true;
            }
        }
        return false;
    }

    // Pushes quick repeated touches near the left or right edge out past the screen edge.
    private int filterTouchInput(int arg) {
        if (!test && !Tank.touchFilterDisabled) {
            long now = System.currentTimeMillis();
            // For 1200 ms after a touch in the middle band 24..215, input passes through unchanged
            // and the edge states are not updated.
            if (now - startTime2 < 1200L) {
                return arg;
            }
            boolean edgeHeld = leftHeld || alertWindow;
            // edgeHeld is read before leftHeld and alertWindow are updated, so a held state on
            // either side lets the next quick touch on the other side be pushed out too.
            if (now - expireAtY < 600L) {
                // A touch at 0..19 within 600 ms of the previous one, while an edge is held,
                // becomes -8. leftHeld then stays set only for values -128..-1.
                if (edgeHeld && arg >= 0 && arg < 20) {
                    arg = -8;
                }
                leftHeld = -128 <= arg && arg < 0;
            } else {
                leftHeld = false;
            }
            expireAtY = now;
            if (now - expireAtX < 600L) {
                // The right edge works the same way: 220..239 becomes 248, and alertWindow holds
                // for 240..287.
                if (edgeHeld && 220 <= arg && arg < 240) {
                    arg = 248;
                }
                alertWindow = 240 <= arg && arg < 288;
            } else {
                alertWindow = false;
            }
            expireAtX = now;
            if (24 <= arg && arg < 216) {
                startTime2 = now;
            }
        }
        return arg;
    }

    private boolean areEnemiesDefeated() {
        for (int idx = 0; idx < enemyCount2; idx++) {
            // An enemy still counts while its health is above zero or its block is visible. With
            // enemyCount2 of 0, the result is true.
            if (enemyHealth[idx] > 0 || blockVisible[idx]) {
                return false;
            }
        }
        return true;
    }
}
