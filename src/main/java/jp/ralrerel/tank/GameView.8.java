package jp.ralrerel.tank;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.DataInputStream;

// Enemy movement, save loading and text drawing for the game view.
// Members used here but declared in the other parts of this class:
//   void setSize(int, int)
//   boolean chance(int)
//   int randomBetween(int, int)
//   boolean scrollUp(int)
//   boolean tryMoveDown(int)
//   boolean tryMoveLeft(int)
//   boolean moveTarget(int)
//   boolean slideDown(int)
//   boolean pushEnemyUp(int)
//   boolean tryMoveUp(int)
//   boolean scrollLeft(int)
//   int findSlot(int)
//   int[] getCollisionPadding(int, int, int)
//   void drawColoredText(String, int, int, int, int)
//   int layoutX(int, int)
//   void fillRectWithColor(int, int, int, int, int)
//   void drawTile(int, int, int, int, int, int)
//   String wrapText(String, int)
//   void drawTextAt(String, int, int, int)
//   void drawIcon(int, int, int)
//   int tickPowerTimer()
//   void resetState()
//   void saveSettings()
//   void drawMultilineText(String, int, int)
//   void drawTextColor(String, int, int, int)
//   int frameDelay()
//   void loadSound(int, int)
//   void drawColoredRect(int, int, int, int, int)
//   void updateText(int, String)
//   void sleepMillis(int)
//   void markSlot(int)
//   void clearSlot(int)
//   String getOrientationLabel(boolean)
//   boolean isSupported()
//   int measureText(String)
//   void resetStage2()
class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static Renderer graphics;
    private byte phase;
    private byte bulletType;
    private int buttonBaseY;
    private byte keyState;
    private boolean animating;
    private int flushPendingDraws;
    private int enemyCount;
    private int frameCounter;
    private int bonusCount;
    private int bombCount;
    private int bulletSpeed;
    private int cameraX;
    private int colorStage;
    private int lives;
    private boolean centerTimer;
    private boolean bossFlag;
    private int currentLevel;
    private int ammoBonus;
    private int jumpTimer;
    private int bulletCount;
    private int bombCount2;
    private int killCount;
    private boolean hasCursor;
    private boolean countDown;
    private int mapHeight;
    private boolean clamped;
    private boolean gameOver2;
    private int hintLineCount;
    private int lastKeyCode;
    private boolean toggleEnabled;
    private int mapWidth;
    private boolean hostMode;
    private boolean autoFire2;
    private int bgmIndex;
    private int stageCount;
    private boolean hasButtons;
    private boolean movedBack;
    private boolean isLoaded;
    private boolean hasHelpPanel;
    private int maxPower;
    private boolean adFlagTop;
    private boolean dragging;
    private int pageIndex;
    private boolean adFlagBottom;
    private int dirX;
    private int cursorIndex;
    private int playerY;
    private int cursorRow;
    private int itemCount;
    private int cursor;
    private int pageGroup;
    private int currentLevel2;
    private int stageLevel;
    private boolean autoFire3;
    private int drawY2;
    private int extraLives;
    private int cooldownFrames;
    private long startTime;
    private int latestVersion;
    private int coinCount2;
    private int ammoCount;
    private boolean isBoss;
    private int level;
    private boolean hasTouch;
    private int aimAngle;
    private int ammoCount2;
    private int bossSpeed;
    private int barIndex;
    private int cameraX2;
    private int cameraY;
    private int enemyCount2;
    private int dialogIndex;
    private String fileName;
    private String titleText;
    private int flags;
    private int index;
    private int bonusTimer;
    private String statusText;
    private long lastTickTime;
    private boolean gameOver3;
    private Sprite backgroundBitmap;
    private boolean confirmed;
    private int lives2;
    private long pauseTime;
    private int cleared;
    private int level2;
    private int bgmIndex2;
    private int blinkTick;
    private boolean hasMessage;
    private int comboTimer;
    private int animStep;
    private int idleTicks;
    private int fadeLevel;
    private boolean dialogOpen2;
    private boolean hasTarget;
    private boolean hasBackKey;
    private String currentLabel;
    private boolean isCleared;
    private long lastDrawTime;
    private Sprite foregroundSprite;
    public int flags2;
    private byte flagA;
    private byte flagB;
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
    private byte[] enemyType2 = new byte[30];
    private byte[] blockDir2 = new byte[30];
    private byte[] blockPhase2 = new byte[30];
    private byte[] ammoKinds2 = new byte[30];
    private byte[] blockFrame2 = new byte[30];
    private byte[] blockLevel2 = new byte[30];
    private int[] enemyX2b = new int[30];
    private int[] enemyY2 = new int[30];
    private int[] blockTargetX2 = new int[30];
    private int[] blockTargetY2 = new int[30];
    private int[] blockPrevX2 = new int[30];
    private int[] blockPrevY2 = new int[30];
    private int[] blockStartX2 = new int[30];
    private int[] blockStartY2 = new int[30];
    private int[] blockSpeedX2 = new int[30];
    private int[] blockSpeedY2 = new int[30];
    private int[] enemyHealth = new int[30];
    private boolean[] blockActive = new boolean[30];
    private boolean[] blockSolid = new boolean[30];
    private boolean[] blockMoving = new boolean[30];
    private boolean[] blockVisible = new boolean[30];
    private int[] armorValues;
    private int[] eventY;
    private int[] eventKind;
    private int[] eventX;
    final String[][] labels;
    private int[] statValues;
    private int[] currentValues;
    private boolean[] unlocked;
    private final String[][] textTable;
    private final int[][] damageTable;
    private final int[][] armorTable;
    private boolean[] achieved2;
    private boolean[] cellBlocked2;
    private int[][] mapCells;
    private int[] bestTimes;
    private int[] chainTimes;
    private byte[] chainKinds;
    private byte[] clearStates;
    private int[] accelX;
    private boolean[] enabled2;
    private int[] drawX2;
    private int[] drawY;
    final int[] ammoTable;
    private String[] messages;

    // Steps enemy i toward its target, one axis at a time; the step is slowed by the terrain under it.
    private void moveEnemy(int i) {
        setSize(this.enemyX2b[i], this.enemyY2[i]);
        // Base step is the type's speed scaled by armor as a percentage bonus;
        // damageTable[type][0] = 40 with armorTable[dir][0] = 25 gives 40 * 125 / 100 = 50.
        int dmg = this.damageTable[this.enemyType2[i]][0] * (this.armorTable[this.blockDir2[i]][0] + 100) / 100;
        // Cells are 2000 units wide; adding 1000 picks the cell whose centre is nearest, and
        // mapCells is indexed [y][x]. The high byte of the cell value selects the terrain: 4
        // halves the step and 6 cuts it to three quarters (50 becomes 25 or 37).
        switch ((this.mapCells[(this.enemyY2[i] + 1000) / 2000][(this.enemyX2b[i] + 1000) / 2000] & 0xFF00) >> 8) {
            case 4:
                dmg /= 2;
                break;
            case 6:
                dmg = (dmg * 3) / 4;
                break;
            default:
                break;
        }
        // Half the time the X axis is tried first, otherwise Y first, so enemies don't always move
        // in an L of the same shape. Only one axis moves per call.
        if (chance(50)) {
            // blockTargetY2 is the X goal and blockPrevX2 the Y goal. A gap of 20 or less counts
            // as arrived, so the enemy doesn't jitter around the goal.
            if (this.blockTargetY2[i] < this.enemyX2b[i] - 20) {
                // The step is clamped to the remaining distance so the enemy lands on the goal
                // instead of passing it; with a gap of 30 and a step of 50 it moves 30.
                if (dmg >= (this.enemyX2b[i] - this.blockTargetY2[i] > 0 ? this.enemyX2b[i] - this.blockTargetY2[i] : -(this.enemyX2b[i] - this.blockTargetY2[i]))) {
                    dmg = this.enemyX2b[i] - this.blockTargetY2[i] > 0 ? this.enemyX2b[i] - this.blockTargetY2[i] : -(this.enemyX2b[i] - this.blockTargetY2[i]);
                }
                this.enemyX2b[i] = this.enemyX2b[i] - dmg;
                // blockPhase2 records the heading: 0 is +X, 1 is -X, 2 is -Y and 3 is +Y. This
                // matches the four branches below.
                this.blockPhase2[i] = 1;
                // The move is applied before the check. A true result ends the movement, and the
                // position is not rolled back here.
                if (scrollUp(i)) {
                    this.blockMoving[i] = false;
                } else {
                    tryMoveDown(i);
                }
            } else if (this.blockTargetY2[i] > this.enemyX2b[i] + 20) {
                if (dmg >= (this.enemyX2b[i] - this.blockTargetY2[i] > 0 ? this.enemyX2b[i] - this.blockTargetY2[i] : -(this.enemyX2b[i] - this.blockTargetY2[i]))) {
                    dmg = this.enemyX2b[i] - this.blockTargetY2[i] > 0 ? this.enemyX2b[i] - this.blockTargetY2[i] : -(this.enemyX2b[i] - this.blockTargetY2[i]);
                }
                this.enemyX2b[i] = this.enemyX2b[i] + dmg;
                this.blockPhase2[i] = 0;
                if (scrollLeft(i)) {
                    this.blockMoving[i] = false;
                } else {
                    tryMoveLeft(i);
                }
            } else if (this.blockPrevX2[i] < this.enemyY2[i] - 20) {
                if (dmg >= (this.enemyY2[i] - this.blockPrevX2[i] > 0 ? this.enemyY2[i] - this.blockPrevX2[i] : -(this.enemyY2[i] - this.blockPrevX2[i]))) {
                    dmg = this.enemyY2[i] - this.blockPrevX2[i] > 0 ? this.enemyY2[i] - this.blockPrevX2[i] : -(this.enemyY2[i] - this.blockPrevX2[i]);
                }
                this.enemyY2[i] = this.enemyY2[i] - dmg;
                this.blockPhase2[i] = 2;
                if (slideDown(i)) {
                    this.blockMoving[i] = false;
                } else {
                    moveTarget(i);
                }
            } else if (this.blockPrevX2[i] > this.enemyY2[i] + 20) {
                if (dmg >= (this.enemyY2[i] - this.blockPrevX2[i] > 0 ? this.enemyY2[i] - this.blockPrevX2[i] : -(this.enemyY2[i] - this.blockPrevX2[i]))) {
                    dmg = this.enemyY2[i] - this.blockPrevX2[i] > 0 ? this.enemyY2[i] - this.blockPrevX2[i] : -(this.enemyY2[i] - this.blockPrevX2[i]);
                }
                this.enemyY2[i] = this.enemyY2[i] + dmg;
                this.blockPhase2[i] = 3;
                if (pushEnemyUp(i)) {
                    this.blockMoving[i] = false;
                } else {
                    tryMoveUp(i);
                }
            } else {
                // Both axes are within 20 of the goal, so movement stops and blockTargetX2 is
                // given a fresh random value from 0 to 10.
                this.blockMoving[i] = false;
                this.blockTargetX2[i] = randomBetween(0, 10);
            }
        } else if (this.blockPrevX2[i] < this.enemyY2[i] - 20) {
            if (dmg >= (this.enemyY2[i] - this.blockPrevX2[i] > 0 ? this.enemyY2[i] - this.blockPrevX2[i] : -(this.enemyY2[i] - this.blockPrevX2[i]))) {
                dmg = this.enemyY2[i] - this.blockPrevX2[i] > 0 ? this.enemyY2[i] - this.blockPrevX2[i] : -(this.enemyY2[i] - this.blockPrevX2[i]);
            }
            this.enemyY2[i] = this.enemyY2[i] - dmg;
            this.blockPhase2[i] = 2;
            if (slideDown(i)) {
                this.blockMoving[i] = false;
            } else {
                moveTarget(i);
            }
        } else if (this.blockPrevX2[i] > this.enemyY2[i] + 20) {
            if (dmg >= (this.enemyY2[i] - this.blockPrevX2[i] > 0 ? this.enemyY2[i] - this.blockPrevX2[i] : -(this.enemyY2[i] - this.blockPrevX2[i]))) {
                dmg = this.enemyY2[i] - this.blockPrevX2[i] > 0 ? this.enemyY2[i] - this.blockPrevX2[i] : -(this.enemyY2[i] - this.blockPrevX2[i]);
            }
            this.enemyY2[i] = this.enemyY2[i] + dmg;
            this.blockPhase2[i] = 3;
            if (pushEnemyUp(i)) {
                this.blockMoving[i] = false;
            } else {
                tryMoveUp(i);
            }
        } else {
            if (this.blockTargetY2[i] < this.enemyX2b[i] - 20) {
                if (dmg >= (this.enemyX2b[i] - this.blockTargetY2[i] > 0 ? this.enemyX2b[i] - this.blockTargetY2[i] : -(this.enemyX2b[i] - this.blockTargetY2[i]))) {
                    dmg = this.enemyX2b[i] - this.blockTargetY2[i] > 0 ? this.enemyX2b[i] - this.blockTargetY2[i] : -(this.enemyX2b[i] - this.blockTargetY2[i]);
                }
                this.enemyX2b[i] = this.enemyX2b[i] - dmg;
                this.blockPhase2[i] = 1;
                if (scrollUp(i)) {
                    this.blockMoving[i] = false;
                } else {
                    tryMoveDown(i);
                }
            } else if (this.blockTargetY2[i] > this.enemyX2b[i] + 20) {
                if (dmg >= (this.enemyX2b[i] - this.blockTargetY2[i] > 0 ? this.enemyX2b[i] - this.blockTargetY2[i] : -(this.enemyX2b[i] - this.blockTargetY2[i]))) {
                    dmg = this.enemyX2b[i] - this.blockTargetY2[i] > 0 ? this.enemyX2b[i] - this.blockTargetY2[i] : -(this.enemyX2b[i] - this.blockTargetY2[i]);
                }
                this.enemyX2b[i] = this.enemyX2b[i] + dmg;
                this.blockPhase2[i] = 0;
                if (scrollLeft(i)) {
                    this.blockMoving[i] = false;
                } else {
                    tryMoveLeft(i);
                }
            } else {
                // Same arrival handling as the X-first branch, reached only when both axes are
                // within 20.
                this.blockMoving[i] = false;
                this.blockTargetX2[i] = randomBetween(0, 10);
            }
        }
    }

    private void drawCaption(int y, String text, int chars) {
        drawIcon(y, 16, chars);
        drawTextColor(text, 42, chars, Color.rgb(255, 255, 255));
    }

    private void drawCenteredText2(String text, int y, int color, int chars) {
        // Centres a span of the given width on the 240-wide screen; a width of 100 starts at x 70.
        drawColoredText(text, (240 - chars) / 2, y, color, chars);
    }

    private int getRowParam(int i) {
        int j = findSlot(i);
        // Uses the slot that findSlot maps i to, and returns only element 1 of the padding array.
        return getCollisionPadding(i, this.drawX2[j], this.drawY[j])[1];
    }

    private String getToggleLabel() {
        // With dialogOpen2 false the label is a placeholder. Otherwise it names the action a press
        // would take, so an enabled toggle shows the disable label.
        if (!this.dialogOpen2) {
            return "----";
        }
        return this.toggleEnabled ? "トグル\n無効化" : "トグル\n有効化";
    }

    private void setKeyLabels() {
        // The slot numbers 0 to 8 are fixed, and the resource order is deliberately not
        // sequential; changing a pairing changes which sound each slot plays.
        loadSound(0, RawIds.spareRaw2);
        loadSound(1, RawIds.spareRaw8);
        loadSound(2, RawIds.spareRaw6);
        loadSound(3, RawIds.spareRaw5);
        loadSound(4, RawIds.spareRaw9);
        loadSound(5, RawIds.spareRaw1);
        loadSound(6, RawIds.spareRaw3);
        loadSound(7, RawIds.spareRaw7);
        loadSound(8, RawIds.spareRaw4);
    }

    // Waits for both keys to be released, then for a press; returns 3 for bit 0x80, else 2 (also on timeout; -1 waits forever).
    private int waitForPress(int timeoutMillis) {
        this.dragging = true;
        // Polls are 15 ms apart, so 3000 ms allows 200 polls.
        int ticks = timeoutMillis / 15;
        markSlot(1);
        // This release wait has no timeout. Even with a finite timeout the method blocks until
        // bits 2 and 128 are both clear.
        while (true) {
            int keys = tickPowerTimer();
            int result = 2;
            // Each tickPowerTimer call takes a new reading, so the two bits come from separate
            // polls.
            if ((keys & 2) == 0 && (tickPowerTimer() & 128) == 0) {
                do {
                    // Bit 128 is checked before bit 2, so if both are set in the same poll the
                    // result is 3.
                    if ((tickPowerTimer() & 128) != 0) {
                        result = 3;
                        break;
                    }
                    if ((tickPowerTimer() & 2) != 0) {
                        break;
                    }
                    sleepMillis(15);
                } while (timeoutMillis == -1 || --ticks != 0);
                // This cleanup runs on every exit from the press wait, including timeout, and
                // dragging stays true until it is done.
                resetStage2();
                markSlot(1);
                clearSlot(1);
                resetState();
                this.dragging = false;
                return result;
            }
            sleepMillis(15);
        }
    }

    private int scaleByRate(int value) {
        // Treats the value as a percentage of frameDelay(). Multiplying before dividing keeps
        // precision: a delay of 50 and a value of 300 give 150.
        return (frameDelay() * value) / 100;
    }

    private void drawBanner() {
        // Nothing is drawn while startTime is 0.
        if (this.startTime != 0) {
            int i = graphics.getState();
            // The renderer state is switched for the banner and restored afterwards, so callers
            // keep their own state.
            graphics.setState(12);
            String s = getOrientationLabel(this.autoFire3);
            // Adds 18 px of padding on each side, and the box is centred on the 240-wide screen. A
            // text 84 wide gives w 120 at x 60, with the text starting at 78.
            int w = measureText(s) + 36;
            int x = (240 - w) / 2;
            drawColoredRect(x, 108, w, 24, Color.rgb(51, 51, 51));
            fillRectWithColor(x, 108, w, 24, Color.rgb(255, 255, 0));
            drawTextAt(s, x + 18, 114, Color.rgb(255, 255, 255));
            graphics.setState(i);
        }
    }

    private void drawTitleBar(int tile, String text, int y) {
        // The tile is drawn 8 px above the text baseline y, at x 10, and the text starts at x 36.
        drawTile(0, 10, y - 8, tile, 0, 0);
        drawTextColor(text, 36, y, Color.rgb(255, 255, 255));
    }

    private void drawTranslatedText(String text, int x, int y, int width) {
        drawMultilineText(wrapText(text, width), x, y);
    }

    private int adjustSpriteX(int kind, int x, int y, boolean[] adjusted) {
        // Compact layout needs clamped set, neither ad flag set, bit 1024 of flags2 clear and
        // isSupported() true. When it applies, it returns before any of the rules below.
        boolean compact = this.clamped && !this.adFlagTop && !this.adFlagBottom && (this.flags2 & 1024) == 0 && isSupported();
        // adjusted[0] is only ever set to true, never cleared, so the caller must reset it before
        // the call.
        if (compact) {
            switch (kind) {
                case 5:
                case 6:
                    // Kinds in this layout are flagged as adjusted even when bit 128 is clear and
                    // x comes back unchanged.
                    adjusted[0] = true;
                    return (this.flags2 & 128) != 0 ? x - 168 : x;
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    adjusted[0] = true;
                    return (this.flags2 & 128) != 0 ? x + 72 : x;
                default:
                    // Kind 22 is shifted by 102 here. Kinds 18 to 22 other than 20 share that
                    // shift.
                    switch (kind) {
                        case 18:
                        case 19:
                        case 21:
                        case 22:
                            adjusted[0] = true;
                            return (this.flags2 & 128) != 0 ? x + 102 : x;
                        default:
                            return x;
                    }
            }
        }
        // Applies only to sprites at or above buttonBaseY while bit 32 of flags2 is clear and
        // adFlagBottom is not set; buttonBaseY 0 or less turns it off.
        boolean aboveButtons = this.buttonBaseY > 0 && y <= this.buttonBaseY && (this.flags2 & 32) == 0 && !this.adFlagBottom;
        if (aboveButtons) {
            switch (kind) {
                case 5:
                case 6:
                    x = 4;
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    x = layoutX(kind, x);
                    break;
                case 15:
                    x = 8;
                    break;
                case 16:
                case 20:
                    x = 186;
                    break;
                case 22:
                    x = 132;
                    break;
                default:
                    // Kinds 23 to 32 shift right by 64. Other unlisted kinds keep x but are still
                    // flagged as adjusted below.
                    if (23 <= kind && kind <= 32) {
                        x += 64;
                    }
                    break;
            }
            adjusted[0] = true;
        }
        // When adFlagTop and bit 64 are set and isBoss is false, kinds 5 and 6 get fixed positions
        // that override the above-buttons placement.
        if (this.isBoss || !(this.adFlagTop && (this.flags2 & 64) != 0)) {
            return x;
        }
        switch (kind) {
            case 5:
                adjusted[0] = true;
                return 186;
            case 6:
                adjusted[0] = true;
                return 8;
            default:
                return x;
        }
    }

    private int computeOffset(int i) {
        // Subtracts an offset interpolated linearly over i. It is accelX[0] below 40, accelX[1] at
        // 120 and accelX[2] from 200 up, and both ramps span 80. With accelX {10, 30, ...} and i =
        // 80 the offset is (30*40 + 10*40) / 80 = 20, giving 60. accelX needs at least 3 entries.
        return i - (i < 40 ? this.accelX[0] : i < 120 ? ((this.accelX[1] * (i - 40)) + (this.accelX[0] * (120 - i))) / 80 : i >= 200 ? this.accelX[2] : ((this.accelX[1] * (200 - i)) + (this.accelX[2] * (i - 120))) / 80);
    }

    /**
     * Reads one fixed sequential layout, and the read order is the format. Every read must stay,
     * even when its value is overwritten right away, or all later fields shift.
     */
    private void loadSaveData() {
        DataInputStream dataInputStream = null;
        try {
            int messageIndex = 0;
            // On any exception, such as a missing stream or a short file, reading stops. Fields
            // read before the failure keep their new values and the rest keep their old ones.
            dataInputStream = AssetStore.openStream("0", 0);
            // The header is 4 bytes, 3 booleans and 1 byte, so 8 bytes in all.
            this.flagA = dataInputStream.readByte();
            this.flagB = dataInputStream.readByte();
            this.phase = dataInputStream.readByte();
            this.bulletType = dataInputStream.readByte();
            this.movedBack = dataInputStream.readBoolean();
            this.movedBack = dataInputStream.readBoolean();
            this.hasMessage = dataInputStream.readBoolean();
            this.keyState = dataInputStream.readByte();
            // Each of the 60 records is 2 ints and 2 bytes, so 10 bytes.
            for (int i = 0; i < 60; i++) {
                this.bestTimes[i] = dataInputStream.readInt();
                this.chainTimes[i] = dataInputStream.readInt();
                this.chainKinds[i] = dataInputStream.readByte();
                this.clearStates[i] = dataInputStream.readByte();
            }
            this.bossFlag = dataInputStream.readBoolean();
            this.movedBack = dataInputStream.readBoolean();
            this.movedBack = dataInputStream.readBoolean();
            this.movedBack = dataInputStream.readBoolean();
            this.frameCounter = dataInputStream.readInt();
            this.bombCount = dataInputStream.readInt();
            this.colorStage = dataInputStream.readInt();
            this.dialogIndex = dataInputStream.readInt();
            this.stageLevel = dataInputStream.readInt();
            this.pageGroup = dataInputStream.readInt();
            this.level = dataInputStream.readInt();
            this.ammoCount2 = dataInputStream.readInt();
            this.barIndex = dataInputStream.readInt();
            this.cameraY = dataInputStream.readInt();
            this.mapWidth = dataInputStream.readInt();
            this.mapHeight = dataInputStream.readInt();
            this.jumpTimer = dataInputStream.readInt();
            this.killCount = dataInputStream.readInt();
            this.cleared = dataInputStream.readInt();
            this.level2 = dataInputStream.readInt();
            this.blinkTick = dataInputStream.readInt();
            this.pageIndex = dataInputStream.readInt();
            this.dirX = dataInputStream.readInt();
            this.playerY = dataInputStream.readInt();
            this.itemCount = dataInputStream.readInt();
            this.currentLevel2 = dataInputStream.readInt();
            this.cooldownFrames = dataInputStream.readInt();
            this.coinCount2 = dataInputStream.readInt();
            this.ammoCount = dataInputStream.readInt();
            this.aimAngle = dataInputStream.readInt();
            this.bossSpeed = dataInputStream.readInt();
            this.enemyCount2 = dataInputStream.readInt();
            // Each of the 30 records is 9 bytes, 15 ints and 8 booleans, so 77 bytes.
            for (int i2 = 0; i2 < 30; i2++) {
                this.enemyType2[i2] = dataInputStream.readByte();
                this.blockDir2[i2] = dataInputStream.readByte();
                this.blockPhase2[i2] = dataInputStream.readByte();
                this.ammoKinds2[i2] = dataInputStream.readByte();
                this.blockFrame2[i2] = dataInputStream.readByte();
                this.blockLevel2[i2] = dataInputStream.readByte();
                // These three bytes, and the four ints and four booleans further down, only keep
                // later fields aligned.
                this.flushPendingDraws = dataInputStream.readByte();
                this.flushPendingDraws = dataInputStream.readByte();
                this.flushPendingDraws = dataInputStream.readByte();
                this.enemyX2b[i2] = dataInputStream.readInt();
                this.enemyY2[i2] = dataInputStream.readInt();
                this.enemyHealth[i2] = dataInputStream.readInt();
                this.blockTargetX2[i2] = dataInputStream.readInt();
                this.blockTargetY2[i2] = dataInputStream.readInt();
                this.blockPrevX2[i2] = dataInputStream.readInt();
                this.blockPrevY2[i2] = dataInputStream.readInt();
                this.blockStartX2[i2] = dataInputStream.readInt();
                this.blockStartY2[i2] = dataInputStream.readInt();
                this.blockSpeedX2[i2] = dataInputStream.readInt();
                this.blockSpeedY2[i2] = dataInputStream.readInt();
                this.flushPendingDraws = dataInputStream.readInt();
                this.flushPendingDraws = dataInputStream.readInt();
                this.flushPendingDraws = dataInputStream.readInt();
                this.flushPendingDraws = dataInputStream.readInt();
                this.blockActive[i2] = dataInputStream.readBoolean();
                this.blockSolid[i2] = dataInputStream.readBoolean();
                this.blockMoving[i2] = dataInputStream.readBoolean();
                this.blockVisible[i2] = dataInputStream.readBoolean();
                this.movedBack = dataInputStream.readBoolean();
                this.movedBack = dataInputStream.readBoolean();
                this.movedBack = dataInputStream.readBoolean();
                this.movedBack = dataInputStream.readBoolean();
            }
            // Each of the 210 records is 4 bytes, 4 ints, then a boolean, a byte and two booleans,
            // so 24 bytes.
            for (int i3 = 0; i3 < 210; i3++) {
                this.unitType[i3] = dataInputStream.readByte();
                this.enemyPosY[i3] = dataInputStream.readByte();
                this.saveBuffer[i3] = dataInputStream.readByte();
                this.flushPendingDraws = dataInputStream.readByte();
                this.unitX[i3] = dataInputStream.readInt();
                this.unitY[i3] = dataInputStream.readInt();
                this.enemyShots[i3] = dataInputStream.readInt();
                this.enemyScore[i3] = dataInputStream.readInt();
                this.enemyAlive[i3] = dataInputStream.readBoolean();
                this.cellFlags2[i3] = dataInputStream.readByte();
                this.enemyVisible[i3] = dataInputStream.readBoolean();
                this.movedBack = dataInputStream.readBoolean();
            }
            this.bulletCount = dataInputStream.readInt();
            // Only 20 of the 30 entries are read; entries 20 to 29 of these arrays keep their
            // previous values.
            for (int i4 = 0; i4 < 20; i4++) {
                this.enemyX[i4] = dataInputStream.readInt();
                this.bulletY2[i4] = dataInputStream.readInt();
                this.bulletDx2[i4] = dataInputStream.readInt();
                this.bulletDy[i4] = dataInputStream.readInt();
            }
            this.enemyCount = dataInputStream.readInt();
            for (int i5 = 0; i5 < 20; i5++) {
                this.bulletX[i5] = dataInputStream.readInt();
                this.bulletY[i5] = dataInputStream.readInt();
                this.bulletDx[i5] = dataInputStream.readInt();
                this.itemTimer2[i5] = dataInputStream.readInt();
                this.bulletLife[i5] = dataInputStream.readInt();
            }
            this.bonusCount = dataInputStream.readInt();
            this.bulletSpeed = dataInputStream.readInt();
            // armorValues, eventY, eventKind and eventX each need at least 4 entries.
            for (int i6 = 0; i6 < 4; i6++) {
                this.armorValues[i6] = dataInputStream.readInt();
                this.eventY[i6] = dataInputStream.readInt();
                this.eventKind[i6] = dataInputStream.readInt();
                this.eventX[i6] = dataInputStream.readInt();
            }
            this.currentLevel = dataInputStream.readInt();
            this.ammoBonus = dataInputStream.readInt();
            this.bombCount2 = dataInputStream.readInt();
            this.cursorRow = dataInputStream.readInt();
            this.cursor = dataInputStream.readInt();
            this.maxPower = dataInputStream.readInt();
            for (int i7 = 0; i7 < 7; i7++) {
                this.statValues[i7] = dataInputStream.readInt();
                this.currentValues[i7] = dataInputStream.readInt();
            }
            for (int i9 = 0; i9 < 7; i9++) {
                this.unlocked[i9] = dataInputStream.readBoolean();
            }
            for (int i10 = 0; i10 < 8; i10++) {
                this.achieved2[i10] = dataInputStream.readBoolean();
                this.cellBlocked2[i10] = dataInputStream.readBoolean();
            }
            this.dialogOpen2 = dataInputStream.readBoolean();
            this.toggleEnabled = dataInputStream.readBoolean();
            this.hasTarget = dataInputStream.readBoolean();
            this.countDown = dataInputStream.readBoolean();
            this.movedBack = dataInputStream.readBoolean();
            this.movedBack = dataInputStream.readBoolean();
            this.movedBack = dataInputStream.readBoolean();
            this.movedBack = dataInputStream.readBoolean();
            this.animStep = dataInputStream.readInt();
            this.flags = dataInputStream.readInt();
            this.index = dataInputStream.readInt();
            this.comboTimer = dataInputStream.readInt();
            this.cameraX2 = dataInputStream.readInt();
            this.flushPendingDraws = dataInputStream.readInt();
            // The 25 by 25 grid is read row by row into mapCells[row][column], the [y][x] order
            // that moveEnemy indexes.
            for (int i11 = 0; i11 < 25; i11++) {
                for (int i12 = 0; i12 < 25; i12++) {
                    this.mapCells[i11][i12] = dataInputStream.readInt();
                }
            }
            this.bgmIndex2 = dataInputStream.readInt();
            this.extraLives = dataInputStream.readInt();
            this.latestVersion = dataInputStream.readInt();
            // The 20 strings use DataInputStream's length-prefixed modified UTF-8, and messages
            // needs at least 20 slots.
            for (; messageIndex < 20; messageIndex++) {
                this.messages[messageIndex] = dataInputStream.readUTF();
            }
            dataInputStream.close();
        } catch (Exception ex) {
            try {
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            } catch (Exception unused) {
            }
        }
    }

    private void setNames(String name1, String name2) {
        this.fileName = name1;
        this.titleText = name2;
        // The fields are assigned before updateText and saveSettings run, so both see the new
        // names.
        updateText(1, this.fileName);
        updateText(2, this.titleText);
        saveSettings();
    }

    private int toCellIndex(int pixel) {
        int idx = pixel / 2000;
        // Java division truncates toward zero, so a negative pixel needs one subtracted to land in
        // the cell to its left; -500 gives 0 - 1 = -1.
        if (pixel < 0) {
            return idx - 1;
        }
        return idx;
    }

    private void drawOutlinedText2(String text, int x, int y, int color, int outline_color) {
        // The four 1-px offset copies form the outline. The main colour is drawn last so it sits
        // on top.
        drawTextAt(text, x, y + 1, outline_color);
        drawTextAt(text, x + 1, y, outline_color);
        drawTextAt(text, x, y - 1, outline_color);
        drawTextAt(text, x - 1, y, outline_color);
        drawTextAt(text, x, y, color);
    }
}
