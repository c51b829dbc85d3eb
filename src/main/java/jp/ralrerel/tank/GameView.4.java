package jp.ralrerel.tank;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.IOException;
import java.io.InputStream;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static Renderer g;
    public int bonusScore;
    private Sprite titleImage;
    private byte soundMode;
    private int score;
    private int highScore;
    private int rightWidth;
    private boolean soundOn;
    private int touchX;
    private int stageNumber;
    private int menuCursor;
    private int adLeft;
    private int touchY;
    private int menuTop;
    private int adBottom;
    private boolean vibrationOn;
    private boolean paused;
    private int autoFireCooldown;
    private boolean busy;
    private int ammoBonus;
    private float scale;
    private int effectTimer;
    private boolean clearFlag;
    private int keyState;
    private boolean dirtyFlag;
    private boolean messageShown;
    private boolean dialogShown;
    private boolean adVisible;
    private boolean dragging;
    private boolean adLoading;
    private boolean surfaceReady;
    private int dirX;
    private int cursorIndex;
    private int selectedTank;
    private boolean resumeFlag;
    private long lastFrameTime;
    private boolean isCleared;
    private int playerX;
    private boolean resumeRequested;
    private boolean running;
    private int playerY;
    private boolean gameOver;
    private int flashTimer;
    private int coinCount2;
    private boolean stageClear;
    private int ammoCount;
    private int coinLimit;
    private int shotgunBullet;
    private int bossSpeed;
    private int cameraX2;
    private int enemyCount;
    private Sprite mapImage;
    private String statusText;
    private int flags;
    private int frameCount;
    private int tickCount;
    private String messageText;
    private long startTime;
    private boolean loaded;
    private Sprite tankImage;
    private boolean menuShown;
    private int pressedKey;
    private int heading2;
    private int ammoPercent;
    private int cleared;
    private int animFrame;
    private int level2;
    private int speedPercent;
    private int reviveTimer;
    private int mapCleared;
    private int repeatCounter;
    private int controlMode;
    private int activeTimerMask;
    private long blinkStartTime;
    private boolean blinkOn;
    private boolean autoMode;
    private Sprite enemyImage;
    private long messageStartTime;
    private boolean dirty2;
    private boolean buttonHeld;
    private boolean animating4;
    private String urlText;
    private boolean keyLocked;
    private boolean focused;
    public int orientation;
    private Renderer graphics;
    public int bestTanks;
    private Sprite effectImage;
    private Sprite iconImage;
    private int messageTimer;
    private Tank game;
    private int slotCount;
    private int[] pointX = new int[20];
    private int[] pointY = new int[20];
    private int[] pointType = new int[20];
    private byte[] enemyTypes = new byte[30];
    private byte[] blockDir = new byte[30];
    private byte[] blockDirs = new byte[30];
    private int[] enemyCooldowns = new int[30];
    private int[] enemyDelays = new int[30];
    private int[] enemyHealth = new int[30];
    private boolean[] diagonalBullet = new boolean[30];
    private boolean[] enemyRevivePending = new boolean[30];
    private int[][] stageData;
    private int[] weaponLevels;
    private int[] weaponAmmo;
    private int[] itemCounts;
    private int[] itemPrices;
    final String[][] labels;
    private int[] substatus2;
    private boolean[] unlocked;
    private final String[][] textTable;
    private final int[][] damageTable;
    private final String[][] labels2;
    private final int[][] armorTable;
    private boolean[] achieved;
    GameModule module;
    private int[][] mapCells;
    private boolean[] keyDown;
    private boolean[] buttonPressed;
    private long[] expireTimes;
    private boolean saveNeeded;
    private StringBuffer nameBuffer;
    private StringBuffer helpText;
    private int lastMinute;
    private boolean[] enabled2;
    private int[] slotX;
    private int[] slotY;
    private int[] slotWidth;
    private int[] slotHeight;
    private int[] slotColors;
    private int[] slotIds;
    private boolean[] itemVisible;
    private int[] touchPointsX;
    private int[] touchPointsY;
    final int[][] tankStats;
    final int[] costTable;
    final int[] rewardTable;
    private int gameState;

    private void drawTankMenu(boolean isNarrow) {

        setNames("切替", "戻る");

        if (isNarrow) {
            showBigDialog("タンク情報", "", 0, 0);
        } else {
            showMessageDialog("タンク情報", "", 0, 0);
        }
        {
            drawColoredBar(20, 32, 200, 142, Color.rgb(0x66, 0x66, 0x66));
            // The bar's y is 64 + 16 * cursorIndex.
            drawBar(28, 80 + this.cursorIndex * 16 - 16, Color.rgb(0xff, 0xff, 0x00), 1);
            int xBase = 36;
            int yi = 60;
            switch (this.controlMode) {
                case 0:
                    drawCenteredText4("現在のタンク能力", 40, Color.rgb(0xaa, 0xff, 0xaa), Color.rgb(0x00, 0x00, 0x00));
                    drawRanking(48, 60, false);

                    drawTextColor("●影響する動作", xBase, 182, Color.rgb(0xff, 0xff ,0xff));

                    drawTextColor(this.labels[this.cursorIndex][1], 48, 198, Color.rgb(0xff, 0xff ,0xff));
                    if(!isNarrow){
                        drawCenteredText("決定キーで能力変更可能", 220, Color.rgb(0xff, 0xaa, 0xaa));
                    }
                    break;

                case 1:
                    drawCenteredText4("使用可能スペシャル砲", 40, Color.rgb(0xaa, 0xff, 0xaa), Color.rgb(0x00, 0x00, 0x00));
                    // Only unlocked entries are listed, stacked 16 px apart from y=60.
                    for (int i = 0; i < 7; i++) {
                        if (this.unlocked[i]) {
                            drawTextColor(this.textTable2[i][0], 48, yi, Color.rgb(0xff, 0xff, 0xff));
                            yi += 16;
                        }
                    }
                    drawTextColor(this.textTable2[this.cursorIndex][1], xBase, 182, Color.rgb(0xff, 0xff, 0xff));
                    break;

                case 2:
                    drawCenteredText4("使用可能タンク", 40, Color.rgb(0xaa, 0xff, 0xaa), Color.rgb(0x00, 0x00, 0x00));
                    int colo=Color.rgb(0, 0, 0);
                    drawColoredBar(172 - 6, 60, 40, 40, colo);
                    drawTile(this.cursorIndex, 182 -6, 64, 0, 0 ,0);
                    // Only achieved entries are listed, stacked 16 px apart from y=60.
                    for (int i = 0; i < 8; i++) {
                        if (this.achieved[i] ) {
                            drawTextColor(this.textTable[i][0], 48, yi, Color.rgb(0xff, 0xff ,0xff));
                            yi += 16;
                        }
                    }
                    drawTextColor(this.labels2[this.cursorIndex][0], 36, 182, Color.rgb(0xff, 0xff ,0xff));
                    drawTextColor(this.labels2[this.cursorIndex][1], 36 + 108, 182, Color.rgb(0xff, 0xff ,0xff));
                    drawTextColor(this.labels2[this.cursorIndex][2], 36, 182 + 16, Color.rgb(0xff, 0xff ,0xff));
                    drawTextColor(this.labels2[this.cursorIndex][3], 36 + 108, 182 + 16, Color.rgb(0xff, 0xff ,0xff));
                    break;
            }
        }
    }

    private int getTerrainKind(int terrainType) {
        // Types 0 and 1 give kind 0, and types 4 and 6 give kind 2. Every other type, negatives
        // included, gives kind 1.
        if (terrainType == 0 || terrainType == 1) {
            return 0;
        }
        if (terrainType == 4 || terrainType == 6) {
            return 2;
        }
        return 1;
    }

    private int computeStrikeLevel(int dropRate) {
        // Column 5 of the damage table is used for diagonal bullets, and column 4 otherwise.
        int[] po = this.damageTable[this.enemyTypes[dropRate]];
        int value = po[(this.diagonalBullet[dropRate] ? 5 : 4)];
        // 9 means a random level from 1 to 5
        if (value == 9) {
            // For p from 0 to 9, the odds are 1 at 10%, 2 at 10%, 3 at 30%, 4 at 20% and 5 at 30%.
            int p = this.randomBelow(10);
            switch (p) {
                case 0:
                    return 1;
                case 1:
                    return 2;
                case 2:
                case 3:
                case 4:
                    return 3;
                case 5:
                case 6:
                    return 4;
                case 7:
                case 8:
                case 9:
                    return 5;
            }
        }
        return value;
    }

    private void drawSidePanels() {
        if (!this.clearFlag || !Tank.enabled) {
            this.game.setPaused(true);

            this.updateText(1, "");
            this.updateText(2, "");

            refreshHud();
            // clearFlag selects the layout: the strip above the 240-wide area is blacked out,
            // otherwise the strips to its left and right.
            if (this.clearFlag) {
                if (!this.adVisible && !this.adLoading) {
                    // Returning before save() keeps save and restore paired.
                    return;
                }
                graphics.save();
                drawColoredBar(0, -this.adBottom, 240, this.adBottom, Color.rgb(0x00, 0x00, 0x00));
            } else {
                graphics.save();
                drawColoredBar(-this.adLeft, 0, this.adLeft, 240, Color.rgb(0x00, 0x00, 0x00));
                drawColoredBar(240, 0, this.rightWidth, 240, Color.rgb(0x00, 0x00, 0x00));
            }
            graphics.restore();
        }
    }

    private void restartStage() {
                sleepLong(150L);

                onOrientationChanged(this.orientation);
                this.bestTanks = this.orientation;
                // resumeRequested is set only when neither flag is on yet.
                if (!this.resumeFlag && !this.resumeRequested) {
                    this.resumeRequested = true;
                }
                saveConfig();
                this.lastMinute=0;
                this.dirtyFlag = true;
    }

    private void buildOptionLabels() {
        String minus10, plus10, minus100, plus100, more, less;
        minus10 = plus10 = minus100 = plus100 = more = less = "";
        switch (this.gameState) {
            case 5:
                more = "最小";
                less = "最大";
                minus10 = "-10";
                plus10 = "+10";
                minus100 = "-100";
                plus100 = "+100";
                break;
            case 10:
                // Weapon labels appear only when dirty2 is set and clearFlag is not. Each button
                // stays empty unless hasWeapon reports that weapon.
                if (this.dirty2 && this.clearFlag == false) {
                    if (this.hasWeapon(1)) {
                        minus10 = "マシン\nガン砲";
                    }
                    if (this.hasWeapon(2)) {
                        plus10 = "\uff9a\uff70\uff7b\uff9e\uff70\n\u3000\u7832";
                    }
                    if (this.hasWeapon(3)) {
                        minus100 = "\uff9c\uff72\uff84\uff9e\u7832";
                    }
                    if (this.hasWeapon(4)) {
                        plus100 = "\uff8a\uff9e\uff7d\uff9e\uff70\uff76\n\u3000\u7832";
                    }
                    if (this.hasWeapon(5)) {
                        more = "\uff8e\uff70\uff90\uff9d\uff78\uff9e\n\u3000\u7832";
                    }
                    if (this.hasWeapon(6)) {
                        less = "\uff90\uff7b\uff72\uff99\u7832";
                    }
                } else {
                    plus100 = (this.autoMode ? "オート\n 解除" : "オート\n 移動");
                    more = getToggleLabel();
                    // The stop label is shown only in auto mode with mapCleared not -1.
                    less = (this.autoMode && this.mapCleared != -1 ? "移動\n停止" : "");
                    minus10 = "戦況\n確認";
                    plus10 = "タンク\n 状態";
                    minus100 = "\u6575\uff80\uff9d\uff78\n\u60c5\u5831";
                }
                break;
            case 11:
                minus100 = "戻る";
                break;
            case 14:
                minus10 = "戻る";
                break;
            case 15:
                plus10 = "戻る";
                break;
        }

        // The six labels are passed in this fixed order, and any not set above stay empty.
        loadAllSettings(minus10, plus10, minus100, plus100, more, less);
    }

    private void updateBattle() {

        if (this.gameState == 10) {

            this.isCleared = true;

            this.shotgunBullet += 5;

            timeProcess();

            this.heading2++;

            // The wave clock gains 5 per battle tick, so with no holds a wave fires every 20
            // ticks. The wave number is the clock divided by 100.
            if (this.shotgunBullet % 100 == 0)
                triggerWave(this.shotgunBullet / 100);

            // cleared counts consecutive ticks with all enemies down. Subtracting the 5 again
            // holds the wave clock still, and 30 such ticks in a row end the battle with
            // showResult(false).
            if (this.areEnemiesDefeated2()) {
                this.cleared++;
                triggerWave(-1);
                if (this.cleared >= 1)
                    this.shotgunBullet -= 5;
                if (this.cleared >= 30) {
                    showResult(false);
                }
            } else this.cleared = 0;

            // level2 counts consecutive ticks with coinCount2 at zero or below. The 5th adds an
            // effect at the player's cell, the 10th sets dirX to 4, and the 30th ends the battle
            // with showResult(true). Any tick with coins left resets the count.
            if (this.coinCount2 <= 0) {
                this.shotgunBullet -= 5;
                switch (this.level2) {
                    case 5:
                        this.addEffect(this.playerX + 1000, this.playerY + 1000, 2);
                        tickThrottled();
                        break;
                    case 10:
                        dirX = 4;
                        break;
                }
                this.level2++;
                if (this.level2 >= 30) {
                    showResult(true);
                }
            } else this.level2 = 0;
        }
    }

    private void playWipeTransition() {
        clearSlot(1);

        // This runs nine frames, w = 0, 2, ..., 16, about 15 ms apart.
        for (int w = 0; w < 18; w += 2) {
            beginSave();
            int n = 0, h = 10;
            for (int y = 0; y < 240; y += h, n++) {
                // Rows are 10 px tall and grouped in threes. A group's band is w - group + 1 px
                // high and is drawn only while that lies in 1..12, so the wipe moves down the
                // screen. At w=4, group 0 gets 5 px, group 4 gets 1 px, and groups 5 and on get
                // nothing.
                int dy = w - n / 3 + 1;
                if (0 < dy && dy <= 12) {
                    drawColoredBar(0, y, 240, dy, Color.rgb(0x00, 0x00, 0x00));
                }
            }
            commitSave();
            sleepMillis(15);
        }
        clearSlot(1);
        markSlot(1);
    }

    private void drawMultilineText(String draw, int x, int y) {
        // Each line after the first is 16 px below the one before, whatever the font. Text after
        // the last newline is drawn too, even when empty.
        y += graphics.getAscent() - graphics.getDescent();
        for (int index = 0; true;) {
            int p = draw.indexOf('\n', index);
            if (p == -1) {
                graphics.drawString(draw.substring(index), x, y);
                return;
            }
            graphics.drawString(draw.substring(index, p), x, y);
            index = p + 1;
            y += 16;
        }
    }

    /**
     * This reads at most 65535 bytes. Once the buffer is full, the requested length is 0, read
     * returns 0 and the loop stops, so longer input ends there. The result is trimmed to the bytes
     * read, and an empty stream gives an empty array.
     */
    private byte[] readAll(InputStream s) throws IOException {
        byte[] data, buf;
        data = new byte[65535];
        int read = 0;
        int l = 0;
        buf = data;
        do {
            l = s.read(buf, read, data.length - read);
            if (l <= 0) {
                break;
            }
            read += l;
        } while (true);
        data = new byte[read];
        System.arraycopy(buf, 0, data, 0, read);
        return data;
    }

    private int computeDamage(int stage, int type, int level, boolean critical) {
        int[] data = stageTable[type];
        // Integer math runs left to right, so each division truncates before the next step.
        // Example: data[0]=100, level=10 and data[7]=50 give 105; times 1000 over an enemy value
        // of 1000 gives 105; with armor 20 it becomes 105*80/100=84.
        int damage = (data[0] + level * data[7] / 100) * 1000 / this.damageTable[this.enemyTypes[stage]][2]
                * (100 - this.armorTable[this.blockDir[stage]][2]) / 100;

        // While ammoBonus lasts, a normal hit is raised by 5/3, so 84 becomes 140. Critical hits
        // skip this and are quartered below.
        if (this.ammoBonus > 0) {
            if (!critical) {
                damage = damage * 5 / 3;
            }
        }
        if (critical) {
            damage = damage / 4;
        } else {
            switch (type) {
                case 0:
                    // An ammoPercent of 200 leaves the damage unchanged, and 100 halves it.
                    damage = damage * this.ammoPercent / 200;
                    // Each type-0 hit adds at least 50 to cameraX2. Every 200 collected yields one
                    // ammo, capped at bossSpeed, and the remainder carries over.
                    this.cameraX2 += this.substatus2[3] / 10 + 50;
                    if (this.cameraX2 >= 200) {
                        this.ammoCount++;
                        if (this.ammoCount >= bossSpeed) {
                            this.ammoCount = bossSpeed;
                        }
                        this.cameraX2 = this.cameraX2 - 200;
                    }
                    break;
                default:
                    damage = damage * this.animFrame / 200;
            }
        }
        // blockDirs values 1 to 3 scale damage to 60, 36 and 22 percent. Any other value leaves it
        // as is.
        switch (this.blockDirs[stage]) {
            case 1:
                damage = damage * 60 / 100;
                break;
            case 2:
                damage = damage * 36 / 100;
                break;
            case 3:
                damage = damage * 22 / 100;
                break;
        }
        // The floor of 1 means every hit does some damage, even when the steps above truncate to
        // zero or below.
        if (damage <= 1) {
            damage = 1;
        }
        return damage;
    }

    private void expireTimer(long cur) {
        // Slot 0 is never checked. Only the first expired timer fires per call, and others fire on
        // later calls. A time of 0 means no timer.
        for (int i = 1; i < 28; i++) {
            if (this.expireTimes[i] != 0) {
                if (this.expireTimes[i] <= cur) {
                    this.buttonPressed[i] = true;
                    this.expireTimes[i] = 0;
                    this.activeTimerMask &= ~(1 << i);
                    break;
                }
            }
        }
    }

    private void updateBlinkState() {
        if (findSlot(15) != -1 && this.gameState !=-4) {
            if (this.blinkStartTime == 0) {
                this.blinkStartTime = System.currentTimeMillis();
            }
            // The flag flips once every 60000 ms while slot 15 exists and the state is not -4.
            if (System.currentTimeMillis() - this.blinkStartTime >= 60000) {
                this.blinkOn ^= true;
                this.blinkStartTime = System.currentTimeMillis();
                setSlotText(15, " Acme\nゲーム");
            }
        }

        // buildHeld turns on only after the game stays in an active state for 1000 ms. Leaving the
        // state or enabled2[0] resets it, and when Tank.enabled is set, the game pause follows
        // buttonHeld.
        if (this.gameState !=-4 && !this.focused && this.bonusScore>=3) {
            if (isActiveState(this.gameState)==true) {
                if (this.animating4==false) {
                    this.animating4 = true;
                    this.messageStartTime = System.currentTimeMillis();
                }
            } else {
                this.animating4 = false;
                this.buttonHeld=false;
            }

            if (enabled2[0]) {
                this.animating4 = false;
                this.buttonHeld=false;
            }
            if (this.animating4 && System.currentTimeMillis() - this.messageStartTime >= 1000) {
                this.buttonHeld = true;
            } else {
                this.buttonHeld = false;
            }
            if (Tank.enabled) {
                this.game.setPaused(this.buttonHeld);
            }
        }
    }

    private void pauseAndRedraw() {
        this.dragging = true;
        waitUntilClear(-1);
        resetState();
        this.dragging = false;
    }

    private boolean isBlockedAt(int x, int y, boolean flag) {
        return false;
    }

    private void timeProcess() {
        // Positions use 2000 units per cell, and adding 1000 rounds to the nearest cell, so 2999
        // maps to cell 1 and 3000 to cell 2.
        visitCell((this.playerX + 1000) / 2000, (this.playerY + 1000) / 2000);
        updateMovement();
        updateTerrain();

        // keep the player inside the field
        if (this.playerX <= -200) {
            // These limits keep the cell indices used below within 0..11 for x and 0..10 for y;
            // for example, (22200+1000)/2000=11. The clamp has to run before any of them.
            this.playerX = -200;
        }
        if (this.playerX >= 22200) {
            this.playerX = 22200;
        }
        if (this.playerY <= -200) {
            this.playerY = -200;
        }
        if (this.playerY >= 20200) {
            this.playerY = 20200;
        }

        updateShots();
        if (this.autoFireCooldown == 0) {
            updateAutoFire();
        }
        updateEffects();
        updateItems();
        updateEnemies();
        updateEnemyShots();
        updateExplosions();

        for (int i = 0; i < this.enemyCount; i++) {
            if (this.enemyCooldowns[i] > 0) {
                this.enemyCooldowns[i]--;
            }
            if (this.enemyDelays[i] > 0) {
                this.enemyDelays[i]--;
            }
        }
        if (this.flashTimer > 0) {
            this.flashTimer--;
        }
        if (this.autoFireCooldown > 0) {
            this.autoFireCooldown--;
        }
        if (this.ammoBonus > 0) {
            this.ammoBonus--;
        }
        if (this.effectTimer > 0) {
            this.effectTimer--;
        }
        // when the timer runs out, the waiting enemies come back with full health
        if (this.reviveTimer > 0 && --this.reviveTimer == 0) {
            for (int i = 0; i < this.enemyCount; i++) {
                if (this.enemyRevivePending[i]) {
                    this.enemyRevivePending[i] = false;
                    this.enemyHealth[i] = 1000;
                }
            }
        }
        // a cell whose high byte is 112 refills faster
        if ((this.mapCells[(this.playerY + 1000) / 2000][(this.playerX + 1000) / 2000] & 0xff00) >> 8 == 112) {
            if (this.coinCount2 > 0) {
                if (this.heading2 % 2 == 0) {
                    this.coinCount2++;
                }
                if (this.heading2 % 4 == 0) {
                    this.ammoCount++;
                }
            }
        }
        // At the regular rate, one coin comes every 8 ticks (when heading2 % 8 is 6) and one ammo
        // every 3 ticks.
        if (this.coinCount2 > 0 && this.heading2 % 8 == 6) {
            this.coinCount2++;
        }
        if (this.heading2 % 3 == 0) {
            this.ammoCount++;
        }
        // Flag bit 4 caps coinCount2 at 1.
        if ((this.flags & 4) != 0) {
            this.coinCount2 = this.coinCount2 < 1 ? this.coinCount2 : 1;
        }
        // The caps go last so the refills above never leave a count above coinLimit or bossSpeed.
        if (this.coinCount2 >= this.coinLimit) {
            this.coinCount2 = this.coinLimit;
        }
        if (this.ammoCount >= this.bossSpeed) {
            this.ammoCount = this.bossSpeed;
        }
    }

    private void drawOutlinedText(String text, int x, int y, int color, int outlineColor) {
        // The four one-pixel offsets form the outline. The text itself is drawn last so it sits on
        // top.
        drawTextColor(text, x, y + 1, outlineColor);
        drawTextColor(text, x + 1, y, outlineColor);
        drawTextColor(text, x, y - 1, outlineColor);
        drawTextColor(text, x - 1, y, outlineColor);
        drawTextColor(text, x, y, color);
    }

    private void drawTextColor(String text, int x, int y, int color) {
        graphics.setColor(color);
        drawMultilineText(text, x, y);
    }

    private int findSlot(int id) {
        // This returns the first matching index in the slot arrays, or -1.
        for (int i = 0; i < this.slotCount; i++) {
            if (this.slotIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    private int countLivingEnemies() {
        int count = 0;
        for (int i = 0; i < this.enemyCount; i++) {
            if (this.enemyHealth[i] > 0) {
                count++;
            }
        }
        return count;
    }

    private void openUrl(String url) {
        // An empty url does nothing.
        if (url.length() <= 0) {
            return;
        }
        String target = replaceText(url, "//pt.vendor.example/", "//android.vendor.example/app/");
        // the bare portal address goes to the main page
        Uri uri = Uri.parse(target.equals("http://android.vendor.example/") || target.equals("https://android.vendor.example/")
                ? "https://vendor.example/" : target);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        this.game.startActivity(intent);
    }

    private void updateSlotHighlights() {

        for(int slot = -1; slot < 33; slot++) {
            // Only slots 16 to 22 are handled, and the rest of the range is skipped.
            if(!(16<=slot && slot<=22)) continue;
            int pos = findSlot(slot);

            if(pos >= 0) {
                // Items are shown only in states 0 and 1 while not busy, and only when the name or
                // help text is non-empty. A slot is redrawn only when its visibility flips, under
                // LockHolder.lock.
                if (this.gameState != 0 && this.gameState != 1 || this.busy) {
                    if (this.itemVisible[pos] == true) {
                        this.itemVisible[pos] = false;
                        synchronized (LockHolder.lock) {
                            g.save();
                            drawItem(slot, false);
                            g.restore();
                        }
                    }
                } else if (this.itemVisible[pos] == false && (this.nameBuffer.toString().equals("") == false || this.helpText.toString().equals("") == false)) {
                    this.itemVisible[pos] = true;
                    synchronized (LockHolder.lock) {
                        g.save();
                        drawItem(slot, false);
                        g.restore();
                    }
                }
            }
        }
    }

    private void waitUntilClear(int waitIndex) {
        this.dragging = true;
        // The second loop polls every 15 ms, so waitIndex acts as a limit in milliseconds; 300
        // allows 20 polls. A value of -1 waits until a flag bit appears, with no limit.
        int i = waitIndex / 15;
        clearSlot(1);

        // First wait for any pending bits to clear, so the wait below sees a new bit rather than
        // an old one.
        while (getFlagBits() != 0)
            sleepMillis(15);
        while (getFlagBits() == 0) {
            sleepMillis(15);
            if (waitIndex == -1)
                continue;
            if (--i == 0)
                break;
        }

        clearTransient();
        clearSlot(1);
        markSlot(1);
        resetState();
        this.dragging = false;
    }

    private boolean isOccupiedAt(int x, int y, boolean flag) {
        return false;
    }

}
