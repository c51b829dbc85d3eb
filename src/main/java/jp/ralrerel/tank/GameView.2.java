package jp.ralrerel.tank;
import android.graphics.Color;
import android.media.SoundPool;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Game surface view that also serves as its own Runnable. Its fields are shared by the game thread
 * and the surface callbacks, and running is volatile so a stop request is seen across threads.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static Renderer graphics;
    private int menuIndexA;
    private Sprite tankImage;
    private int dropPoints;
    public int bonusScore;
    private Sprite introImage;
    private byte keyState;
    private int buttonBaseY;
    private int coinCount;
    private boolean animating;
    private volatile boolean running;
    private byte bulletType;
    private int frameIndex;
    private int bottomBarHeight;
    private int dropTimer;
    private boolean achieved;
    private int keyPollTimer;
    private int eventCount;
    private int bulletSpeed;
    private int cameraX;
    private int lives;
    private int ammoBonus;
    private float scale;
    private int bombCount2;
    private float alphaLevel;
    private int applyRecoil2;
    private float scale2;
    private boolean countDown;
    private boolean clamped;
    private boolean hoverValid;
    private boolean isLoaded;
    private int menuAction;
    private boolean dialogOpen2;
    private boolean holding;
    private SoundPool soundPool;
    private int pageIndex;
    private Sprite cursorSprite2;
    private int cursorIndex;
    private int playerX;
    private boolean cursorDirty;
    private int playerY;
    private int cursor;
    private int level2;
    private boolean exiting;
    private int frame;
    private boolean label1x;
    private int unitType;
    private int coinCount2;
    private int ammoCount;
    private boolean achieved2;
    private boolean label1;
    private long lastDrawTime;
    private boolean hasTouch;
    private boolean alive;
    private int bonusTimer;
    private boolean boosted;
    private Sprite backgroundImage2;
    private String fileName;
    private String hintText;
    private String titleText;
    private int index;
    private int ticker;
    private String statusText;
    private long startTime3;
    private boolean gameOver;
    private Sprite backgroundBitmap;
    private boolean hasButtons;
    private int blinkTick;
    private boolean drawing;
    private int currentLevel;
    private Sprite cursorImage3;
    private Sprite backPanel;
    private int ranking;
    private boolean boosted1st;
    private Sprite cursorImage;
    private Sprite backdropImage;
    private Sprite bombImage;
    public int orientation;
    public int bestTanks;
    private boolean adFlagTop2;
    private Sprite cursorSprite3;
    public int flags2;
    private int menuItemCount;
    public int bestScore;
    private int fontSize;
    private byte[] enemyPos = new byte[210];
    private int[] signXTable = new int[210];
    private int[] signYTable = new int[210];
    private int[] bombCounts = new int[30];
    private int[] eventX;
    private int[] eventY;
    private int[] eventKind;
    private int[] eventTimer;
    private int[] statValues;
    private int[] currentValues;
    private boolean[] buttonDown;
    private final String[][] textTable;
    private final String[][] labels2;
    private boolean[] unlocked2;
    SoundPlayer soundPlayer;
    private Sprite[] tankImages;
    private int[] bestTimes;
    private byte[] tankImages2;
    private Thread gameThread;
    private boolean[] keyFlags;
    private int[] buttonsA;
    private int[] blockHeight;
    private int[] blockY;
    private String clearRankText;
    private boolean[] stageFlags;
    private boolean[] keyHeld;
    private int[] backTimeTable;
    private int[] colorTable2;
    private int[] enemyDirs;
    private int[] enemyTimers;
    private int[] menuActions;
    private int[] achievements;
    private long[] pathStamps;
    final int[] bonusTable3;
    final int[] damageTable;
    final int[] expBarColors;
    final int[] colorTable;
    final int[] ammoTable3;
    private int gameState;
    private PointerTracker input;

    private void drawMenuRow(int slot, int rowY) {
        int type = menuActions[slot];
        String label;
        String value;
        switch (type) {
            case 0:
                value = getOnOffLabel();
                label = "\u6642\u8a08\u8868\u793a";
                break;
            case 1:
                value = getAdLabel();
                label = "\u30b5\u30d6\u30ad\u30fc\u4f7f\u7528";
                break;
            case 2:
                value = getSideLabel();
                label = "\u30b5\u30d6\u30ad\u30fc\u4f4d\u7f6e";
                break;
            case 3:
                label = "\u753b\u9762\u30b9\u30ea\u30fc\u30d7" + (isLoaded ? "(#)" : "");
                value = getControlLabel();
                break;
            case 4:
                value = getHideLabel();
                label = "\uff85\uff8b\uff9e\uff79\uff9e\uff70\uff7c\uff6e\uff9d\uff8a\uff9e\uff70";
                break;
            case 5:
                label = "\u30bf\u30c3\u30c1\u4f4d\u7f6e";
                value = "\u8abf\u6574\u3059\u308b";
                break;
            case 6:
                label = "\uff8c\uff9f\uff97\uff72\uff8a\uff9e\uff7c\uff70\uff8e\uff9f\uff98\uff7c\uff70";
                value = "\u78ba\u8a8d\u3059\u308b";
                break;
            // An unknown action type still adds a menu item, with an empty label and value.
            default:
                label = "";
                value = "";
                break;
        }
        drawOutlinedText2(label, 28, rowY + 6, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        addMenuItem(128, rowY, 80, 22, slot, value);
    }
    private void drawSplash() {
        BitmapBuilder builder = ImageLoader.fromAsset("AndSplash.png");
        builder.prepare();
        cursorSprite2 = builder.build();
        Renderer g = graphics;
        g.beginDraw();
        float scaleA = scale;
        float scaleB = scale2;
        // Centres a 200x33 image in the scaled view. For example, scale 480 and scale2 2 give x =
        // (240-200)/2 = 20 before the offsets are applied.
        int h = (int)(alphaLevel / scaleB);
        int fontPx = (int)(fontSize / scaleB);
        int menuPx = (int)(menuIndexA / scaleB);
        graphics.drawImage(cursorSprite2,
                ((int)(scaleA / scaleB) - 200) / 2 - fontPx - cameraX,
                (h - 33) / 2 - menuPx - lives);
        g.endDraw();
        // The splash sprite is released right after drawing and is not kept.
        cursorSprite2.release();
        cursorSprite2 = null;
        sleepLong(250L);
    }

    private Sprite loadTintedImage(String s, int palette, int ptPercent) throws IOException {
        InputStream is = AssetStore.open("" + s);
        byte[] bytes = new byte[20000];
        is.read(bytes);
        is.close();
        // palette size from the header's packed field; colour entries start at byte 13
        int colors;
        switch (bytes[10] & 0x07) {
            case 0:
            case 1:
            default:
                colors = -1;
                break;
            case 2:
                colors = 8;
                break;
            case 3:
                colors = 16;
                break;
            case 4:
                colors = 32;
                break;
            case 5:
                colors = 64;
                break;
            case 6:
                colors = 128;
                break;
            case 7:
                colors = 256;
                break;
        }
        // Colour i occupies bytes 13+3i to 15+3i, for example entry 2 at bytes 19..21. With 0 or 1
        // in the field, colors is -1 and no entry is touched.
        for(int i = 0; i < colors; i++){
            int rBase = 13 + i * 3;
            int indexInRow = i;
            // Only entries 1..5 are recoloured, from the table that palette 1..4 selects. Entry 0,
            // entries above 5 and any other palette value keep the file's colours.
            if(1 <= indexInRow && indexInRow <= 5 ){
                if(palette == 1)
                {
                    int index = bonusTable3[indexInRow -1];
                    // Splits a 0xRRGGBB table value into its three colour bytes.
                    bytes[rBase] = (byte) (((index & 0xFF0000) >> 16));
                    bytes[rBase + 1] = (byte) (((index & 0x00FF00) >> 8));
                    bytes[rBase + 2] = (byte) ((index & 0x0000FF));
                    rBase = 13 + i * 3;
                }
                else if(palette == 2)
                {
                    int index = damageTable[indexInRow -1];
                    bytes[rBase] = (byte) (((index & 0xFF0000) >> 16));
                    bytes[rBase + 1] = (byte) (((index & 0x00FF00) >> 8));
                    bytes[rBase + 2] = (byte) ((index & 0x0000FF));
                    rBase = 13 + i * 3;
                }
                else if(palette == 3)
                {
                    int index = expBarColors[indexInRow -1];
                    bytes[rBase] = (byte) (((index & 0xFF0000) >> 16));
                    bytes[rBase + 1] = (byte) (((index & 0x00FF00) >> 8));
                    bytes[rBase + 2] = (byte) ((index & 0x0000FF));
                    rBase = 13 + i * 3;
                }
                else if(palette == 4)
                {
                    int index = colorTable[indexInRow -1];
                    bytes[rBase] = (byte) (((index & 0xFF0000) >> 16));
                    bytes[rBase + 1] = (byte) (((index & 0x00FF00) >> 8));
                    bytes[rBase + 2] = (byte) ((index & 0x0000FF));
                    rBase = 13 + i * 3;
                }
            }
            // Below 100 darkens every entry, above 100 brightens it, and exactly 100 leaves the
            // colours as they are.
            if(ptPercent < 100){
                bytes[rBase] = scaleByte(bytes[rBase], ptPercent);
                rBase++;
                bytes[rBase] = scaleByte(bytes[rBase], ptPercent);
                rBase++;
                bytes[rBase] = scaleByte(bytes[rBase], ptPercent);
            } else if(100 < ptPercent){
                bytes[rBase] = brightenByte(bytes[rBase], ptPercent);
                rBase++;
                bytes[rBase] = brightenByte(bytes[rBase], ptPercent);
                rBase++;
                bytes[rBase] = brightenByte(bytes[rBase], ptPercent);
            }
        }

        BitmapBuilder builder = ImageLoader.fromBytes(bytes);
        builder.prepare();
        return builder.build();
    }

    /**
     * Formats as h:mm:ss with unpadded hours, for example 3725 gives "1:02:05". In countdown mode
     * the value shown is bonusTimer minus seconds. Once that runs past zero it keeps counting with
     * a leading "-", for example bonusTimer 60 and seconds 75 give "-0:00:15".
     */
    private String formatSignedTime(int seconds){
        boolean negative;
        int elapsed;
        if(countDown) elapsed = bonusTimer - seconds;
        else elapsed = seconds;
        if (elapsed < 0) { negative = true; elapsed *= -1; }
        else negative = false;
        String mis = elapsed / 3600 + ":";
        elapsed %= 3600;
        if ( elapsed / 60 % 60 < 10) mis += "0";
        mis += elapsed / 60 % 60 + ":";
        if (elapsed % 60 < 10) mis += "0";
        mis += elapsed % 60;

        return negative ? "-" + mis : mis;
    }
    private int mapStageIndex(int idx) {
        // The stage index is remapped only in state -4, where 7 becomes 1 and 20 becomes 6. Every
        // other case goes through passThrough.
        if (!(this.gameState == -4)) return passThrough(idx);
        if (idx == 7) return 1;
        if (idx == 20) return 6;
        return passThrough(idx);
    }

    /**
     * Writes a fixed-order record: six ints, three blockHeight/blockY pairs, a UTF string, 15
     * longs and 50 ints. Changing the order or the counts changes the file layout.
     */
    private void saveConfig() {
        try {

            DataOutputStream out = AssetStore.openOutput("config", 0);
            out.writeInt(bestTanks == orientation ? orientation : bestTanks);//0
            out.writeInt(flags2);//1
            out.writeInt(bestScore);//2
            out.writeInt(bonusScore);//3
            out.writeInt(coinCount);//4

            out.writeInt(dropTimer);//5

            for (int i = 0; i < 3; i++) {
                out.writeInt(blockHeight[i]);
                out.writeInt(blockY[i]);
            }

            out.writeUTF(deviceName());
            for (int i = 0; i < 15; i++) {
                out.writeLong(pathStamps[i]);
            }
            for (int i = 0; i < 50; i++) {
                out.writeInt(achievements[i]);
            }
            out.close();
            AssetStore.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Calls sleepShort at most once per 200 ms of wall-clock time.
     */
    private void tickThrottled() {
        long now = System.currentTimeMillis();
        if (now - this.lastDrawTime > 200L) {
            this.lastDrawTime = now;
            sleepShort();
        }
    }

    private int alwaysOne(int unused) {
        return 1;
    }
    private void updateTileAnimations() {
        // Only timers still above zero are decremented, so each item is removed exactly once, when
        // its timer reaches 0.
        for (int i = 0; i < this.eventCount; i++) {
            if (this.eventTimer[i] > 0) {
                int n = (--this.eventTimer[i]);
                if (n == 0)
                    removeItem(this.eventX[i], this.eventY[i]);
            }
        }
        // bulletSpeed grows on every call, so the value passed to chanceRare rises by 1 every 10
        // calls. Each success picks two target cells.
        if (chanceRare(++this.bulletSpeed / 10)) {
            chooseTargetCell();
            chooseTargetCell();
        }
    }

    /**
     * When clamped, the split is at row 240. At or below it the region is drawn only while
     * bottomBarHeight is positive, and above it only while buttonBaseY is positive. Otherwise the
     * split is at column 240, between backPanel and cursorImage3.
     */
    private void drawLayer(int x, int y, int w, int h) {
        if(clamped)
        {
            if(y>=240)
            {
                if(bottomBarHeight > 0)
                {
                    graphics.drawRegion(backgroundImage2, x, y - lives, x, y - lives - 240, w, h);
                }
            }else
            {
                if(buttonBaseY > 0)
                {
                    graphics.drawRegion(backgroundImage2, x, y - lives, x, y, w, h);
                }
            }
        }else
        {
            if(x>=240)
            {
                graphics.drawRegion(backPanel, x - cameraX, y, x - cameraX - 240, y, w, h);
            }else
            {
                graphics.drawRegion(cursorImage3, x - cameraX, y, x, y, w, h);
            }
        }
    }

    private void drawRankingScreen() {

        // Each level2 page holds ten stages. For example, level2 1 and frame 3 give stage index
        // 13, and the list labels on that page run 11..20.
        final int stageNum = frame + level2 * 10;
        drawLines2(1, unlocked2[1] ? "\uff80\uff9d\uff78\n\u5207\u66ff" : "");
        drawLines2(2, "\u623b\u308b");
        beginFrame();
        drawColoredBar2(0,0,240,240, Color.rgb(0, 0, 0));
        String[]wes = {
            "\u30b9\u30c6\u30fc\u30b8"+padLeftSpaces( (level2 * 10)+1,3),
            "\u30b9\u30c6\u30fc\u30b8"+padLeftSpaces( (level2 * 10)+2,3),
            "\u30b9\u30c6\u30fc\u30b8"+padLeftSpaces( (level2 * 10)+3,3),
            "\u30b9\u30c6\u30fc\u30b8"+padLeftSpaces( (level2 * 10)+4,3),
            "\u30b9\u30c6\u30fc\u30b8"+padLeftSpaces( (level2 * 10)+5,3),
            "\u30b9\u30c6\u30fc\u30b8"+padLeftSpaces( (level2 * 10)+6,3),
            "\u30b9\u30c6\u30fc\u30b8"+padLeftSpaces( (level2 * 10)+7,3),
            "\u30b9\u30c6\u30fc\u30b8"+padLeftSpaces( (level2 * 10)+8,3),
            "\u30b9\u30c6\u30fc\u30b8"+padLeftSpaces( (level2 * 10)+9,3),
            "\u30b9\u30c6\u30fc\u30b8"+padLeftSpaces( (level2 * 10)+10,3)
        };

        if(getLevelTier() >= 2)
        {
            cursorDirty = true;
        }
        layoutMenu(wes, 4, 4, frame, levelFlags(level2));

        drawPanel(4, 176, 232, 62);

        // Text is full white for a stage flagged in levelFlags and grey (170) otherwise.
        int c = levelFlags(level2)[frame]?255:170;
        int rgb =  Color.rgb(c, c, c);
        drawTextColor("\u904e\u53bb\u6311\u6226  \uff1a"+(getLevel(stageNum + 1)==0 ? "--" : getLevel(stageNum + 1)+"\u56de"), 16, 184, rgb);
        final int flagX = 16, topY = 200, deltaY = 16;
        int bestTime = bestTimes[stageNum];
        drawTextColor("\u904e\u53bb\u30d9\u30b9\u30c8\uff1a"+(bestTime==0 ? "--" : formatTime3(bestTime)), flagX, topY, rgb);
        // The rank is shown only once a best time has been recorded for the stage.
        drawTextColor("\u904e\u53bb\u30e9\u30f3\u30af\uff1a"+(bestTimes[stageNum]!=0 ? getRankLetter(tankImages2[stageNum]) : "--"), flagX, topY + deltaY, rgb);

        drawPanel(106, 4, 130, 172);
        drawLabel("\u4f7f\u7528\u30bf\u30f3\u30af",140, 14);

        drawTile(pageIndex, 140 + 22, 32 + 2, 0,0, 0);
        String text = textTable[pageIndex][0];
        drawLabel2(text, 106 + ((130-measureText(text)) / 2), 72);
        int py = 98;
        for (int i = 0; i < 4; i++) {
            drawLabel2(labels2[pageIndex][i], 106 + 26, py);
            py += deltaY;
        }
    }



    /**
     * Reads the byte as unsigned 0..255, scales it by ptPercent and stores it back as a signed
     * byte. For example, -56 is read as 200, and at 50% gives 100. 200 at 80% gives 160, stored as
     * -96 (0xA0). The result only fits in a byte when ptPercent is at most 100, which is the only
     * case this method is called for here.
     */
    private byte scaleByte(int value, int ptPercent) {
        int unsigned = (value < 0) ? value + 256 : value;
        int scaled = unsigned * ptPercent / 100;
        return (byte) (scaled > 127 ? scaled - 256 : scaled);
    }
    // Format elapsed/time‑left (in seconds) as m:ss (or mm:ss) String.
    private String formatTime2(int seconds) {
        boolean negative;
        int s;
        int elapsed;
        if(countDown) elapsed = bonusTimer - seconds;
        else elapsed = seconds;
        if (elapsed < 0) { negative = true; elapsed *= -1; }
        else negative = false;
        s = elapsed % 60;
        String minutes = "";
        // Minutes wrap at 60 and hours are dropped, so 3725 seconds shows "2:05".
        minutes += elapsed / 60 % 60;
        minutes += ":";
        if (s < 10) minutes += "0";
        minutes += s;

        return negative ? "-" + minutes : minutes;
    }

    private void backupMessage(String saved, String msg) {
        this.titleText = this.fileName;
        this.statusText = this.hintText;
        setNames(saved, msg);
    }
    /**
     * Pending toggles for slots 7..10 are applied under LockHolder.lock, in whichever way the
     * renderer's current state allows, and the flags are cleared afterwards.
     */
    private void flushSounds() {
        if ((this.label1 || this.hasTouch || this.alive || this.boosted)) {
            this.drawing = true;
            synchronized (LockHolder.lock) {
                Renderer g = graphics;
                if (g.isDrawing()) {
                     if (this.label1)  toggleSlot(7); if (this.hasTouch)  toggleSlot(8); if (this.alive)  toggleSlot(9); if (this.boosted)  toggleSlot(10);
                } else if (g.isSurfaceReady()) {
                    // If the surface is ready but this is not the game thread, holding is set and
                    // the method returns. The flags stay set, so the toggles remain pending.
                    if (Thread.currentThread().getId() != this.gameThread.getId()){
                        this.holding = true;
                        return;
                    }
                    if (!g.isLocked())
                        g.lock();
                    if (this.label1)  toggleSlot(7); if (this.hasTouch)  toggleSlot(8); if (this.alive)  toggleSlot(9); if (this.boosted)  toggleSlot(10);
                    if (!g.isLocked())
                        g.unlock();
                } else {
                    g.beginDraw();
                    if (this.label1)  toggleSlot(7); if (this.hasTouch)  toggleSlot(8); if (this.alive)  toggleSlot(9); if (this.boosted)  toggleSlot(10);
                    g.endDraw();
                }
                this.label1 = false;
                this.hasTouch = false;
                this.alive = false;
                this.boosted = false;
            }
            this.drawing = false;
        }
    }

    /**
     * Only states 1, 2, 5 and 12 store the value. In any other state it is ignored.
     */
    private void setScreenValue(int value) {
        int g2 = this.gameState;
        switch (g2) {
            case 1:
                this.unitType = value;
                break;
            case 2:
                this.frame = value;
                break;
            case 5:
                this.cursorIndex = value;
                break;
            case 12:
                this.menuAction = value;
                break;
        }

    }

    private void checkEventHits() {
        for(int i=0;i<eventCount;i++)
        {
            // Positions are in units where one cell is 2000. Adding 1000 rounds to the nearest
            // cell, so playerX 4999 maps to cell 2 and 5000 maps to cell 3.
            if( ((this.playerX+1000)/2000==this.eventX[i]) &&
                    ((this.playerY+1000)/2000==this.eventY[i]))
            {
                int k = this.eventKind[i];
                if(k==0)
                {
                    this.ammoCount += 160+(statValues[6]/13);
                }
                else if(k==1)
                {
                    this.coinCount2 += 250+(statValues[6]/8);
                }
                else if(k==2)
                {
                    this.ammoBonus += 200+(statValues[6]/16);
                }
                else if(k==3)
                {
                    this.bombCount2 += 200+(statValues[6]/16);
                }
                else if(k==4)
                {
                    this.applyRecoil2 += 160+(statValues[6]/24);
                }
                else if(k==5)
                {
                    updateEnemies3();
                }
                // Every pickup, whatever its kind, plays sound 101 and removes its item.
                playSoundEffect(101);
                removeItem(this.eventX[i], this.eventY[i]);
            }
        }
    }

    private void drawQuitDialog() {
        if (this.exiting) {
            // The panel grows 26 per row plus 44 and is centred in 240. For example, 3 items give
            // height 122 and top 59.
            final int BAR_W = 220, BAR_H = menuItemCount * 26 + 44, BAR_X = 10, BAR_Y = (240 - BAR_H) / 2;
            Renderer g = graphics;
            g.beginOverlay();
            drawGradientBar(BAR_X, BAR_Y, BAR_W, BAR_H);
            resetButtons();
            int py = BAR_Y + 14;
            for (int i = 0; i < menuItemCount; i++) {
                drawMenuRow(i, py);
                py += 26;
            }
            py += 8;
            drawCenteredText3("\u203b\uff7d\uff98\uff70\uff8c\uff9f/\uff85\uff8b\uff9e\uff8a\uff9e\uff70\u306f\u518d\u8d77\u52d5\u5f8c\u6709\u52b9", py, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        } else {
            Renderer g = graphics;
            g.beginOverlay();
            drawGradientBar(10, 80, 220, 80);
            drawCenteredText3("\u672c\u5f53\u306b\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u307e\u3059\u304b\uff1f", 90, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            resetButtons();
            addChoiceButton(44 - 4, 120, 70, 26, 0);
            addChoiceButton(174 - 44, 120, 70, 26, 1);
        }
        Renderer g = graphics;
        g.endOverlay();
    }

    private void drawExperienceScreen() {
        setNames("", "\u78ba\u5b9a");
        String title = "\u80fd\u529b\u30a2\u30c3\u30d7";
        showMessageDialog(title, "", 0, 0);

        int pxx = 30, pxy = 32;
            drawRanking(pxx, pxy, true);

        String rankStr = "    \u7d4c\u9a13\u5024" + this.cursor + "pt";
        int color = Color.rgb(255, 170, 170);
        drawRightAlignedText(rankStr, 224, 152, color);
    }
    /**
     * Builds the code as: sum%10, "DY", digits, "XU", sum/10. The digits are c, a, salt and b
     * joined, then d. a is 1..9, b is 10..99 and c and d are 0..9, and the Random is unseeded, so
     * the same seed gives a different code on each call. For example, seed 5 with a=2, b=10, c=3
     * and d=4 gives salt (10+10)*2=40 and digits "3240104". Their digit sum is 14, so the code is
     * "4DY3240104XU1".
     */
    private String generateCode(int seed) {
        String hash = "";
        Random rng = new Random();
        int a = rng.nextInt() / 10 % 9;
        int b = rng.nextInt() / 10 % 90;
        int c = rng.nextInt() / 10 % 10;
        int d = rng.nextInt() / 10 % 10;
        // The remainders can be negative because nextInt may be negative, so they are folded back
        // to their absolute value.
        if (a < 0) a *= -1;
        if (b < 0) b *= -1;
        if (c < 0) c *= -1;
        if (d < 0) d *= -1;
        a++;
        b += 10;
        int salt = ((seed * 2) + b) * a;
        hash +=c;
        hash += a;
        hash += salt;
        hash += b;
        hash +=d;
        int len = hash.length();
        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum += hash.charAt(i) - 48;
        }
        String code = "";
        code += sum % 10;
        code += "DY";
        code += hash;
        code += "XU";
        code += sum / 10;

        return code;
    }
    private int frameDelay() {
        return isWideScreen() ? 83 : 100;
    }
}
