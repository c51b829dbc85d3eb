package jp.ralrerel.tank;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.DataInputStream;
import java.lang.reflect.Array;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public int configSound;
    private byte sceneId;
    private int configSpeed;
    private int configMode;
    private int frameCount;
    private int scrollX;
    private int scrollY;
    private float scale;
    private boolean soundEnabled;
    private int keyState;
    private boolean touching;
    private int touchX;
    private boolean paused;
    private boolean gameOver;
    private int mapRows;
    private int mapCols;
    private boolean alarmFired;
    private boolean forcedUpdate;
    private int playerX;
    private int playerY;
    private int shotStock;
    private long alarmTime;
    private boolean stageClear;
    private long startTime;
    private int score;
    private boolean vibrateEnabled;
    private int enemyCount;
    private GameImage backImage;
    private int gameState;
    private int subState;
    private String message;
    private long lastTime;
    private boolean initialized;
    private GameImage levelImage;
    private boolean menuOpen;
    private int menuIndex;
    private int stageNo;
    private boolean redraw;
    private int lives;
    private boolean running;
    private GameImage workImage;
    public int andConfigOrient;
    private Renderer renderer;
    public int configFlags;
    public int configToggle;
    /**
     * Each shot is one slot index shared across all the shot arrays, 210 slots in all.
     */
    private boolean[] shotActive = new boolean[210];
    private boolean[] shotHit = new boolean[210];
    private byte[] shotFlags = new byte[210];
    private byte[] shotType = new byte[210];
    private byte[] shotDir = new byte[210];
    private int[] shotX = new int[210];
    private int[] shotY = new int[210];
    private int[] shotDrift = new int[210];
    private int[] shotAge = new int[210];
    private int[] bulletLife = new int[20];
    /**
     * Enemy arrays hold 30 slots, and only the first enemyCount are processed.
     */
    private byte[] enemyType = new byte[30];
    private int[] enemyX = new int[30];
    private int[] enemyY = new int[30];
    private int[] enemyWait = new int[30];
    private int[] enemyTargetX = new int[30];
    private int[] enemyTargetY = new int[30];
    private int[] enemyMoveCount = new int[30];
    private int[] enemyHealth = new int[30];
    private boolean[] enemyMoving = new boolean[30];
    private int[][] costMap;
    final String[][] labels;
    private final int[][] enemySpecs;
    private boolean[] stageUnlocked;
    private int[][] tileMap;
    private boolean[] keyPressed;
    private int[] configOffsetX;
    private int[] configOffsetY;
    private StringBuffer textBuffer;
    private int textLength;
    private boolean[] hitEnabled;
    private int[] soundIds;
    private boolean[] soundLoaded;
    private int[] savedRecords;
    private long[] savedTimes;

    // Moves every active shot in five sub-steps and removes it on a hit, a wall or when it leaves the field.
    private void updateShots() {
        // Hit flags are cleared at the start of every call, so each shot can hit again on the next
        // frame.
        for (int i = 0; i < 210; i++) {
            shotHit[i] = false;
        }
        for (int i = 0; i < 210; i++) {
            if (shotActive[i]) {
                int[] hitPos = new int[2];
                int step = 0;
                while (true) {
                    int cap = 5;
                    removeShot: {
                        // Each frame runs five sub-steps of spec[1] units each. A speed of 400
                        // covers 2000 units, one map cell, per frame.
                        if (step < 5) {
                            // Direction codes: 0 adds to x, 1 subtracts from x, 2 subtracts from
                            // y, 3 adds to y.
                            byte dir = shotDir[i];
                            if (dir != 0) {
                                if (dir != 1) {
                                    if (dir != 2) {
                                        if (dir == 3) {
                                            shotY[i] += this.shotSpecs[shotType[i]][1];
                                        }
                                    } else {
                                        shotY[i] -= this.shotSpecs[shotType[i]][1];
                                    }
                                } else {
                                    shotX[i] -= this.shotSpecs[shotType[i]][1];
                                }
                            } else {
                                shotX[i] += this.shotSpecs[shotType[i]][1];
                            }
                            byte type = shotType[i];
                            if (type != 3) {
                                // homing shots steer towards their target
                                if (type == 5 || type == 6) {
                                    // Bit 0 of the flags marks a player shot. Player shots home on
                                    // the enemy found by findTargetEnemy, and when none is found
                                    // they fly straight. Enemy shots home on the player.
                                    int fromPlayer = shotFlags[i] & 1;
                                    int upper = 10;
                                    int lower = -10;
                                    if (fromPlayer != 0) {
                                        int[] target = new int[2];
                                        if (findTargetEnemy(i, target)) {
                                            int targetX = target[0];
                                            int targetY = target[1];
                                            byte curDir = shotDir[i];
                                            // Steering works across the travel axis: shots moving
                                            // along x (directions 0 and 1) correct their y, and
                                            // shots moving along y (2 and 3) correct their x.
                                            if (curDir != 0 && curDir != 1) {
                                                if (curDir == 2 || curDir == 3) {
                                                    int[] pos = shotX;
                                                    if (pos[i] < targetX) {
                                                        int[] drift = shotDrift;
                                                        int cur = drift[i];
                                                        if (cur > -10) {
                                                            lower = cur;
                                                        }
                                                        drift[i] = lower;
                                                        // Player shots steer by one unit of drift per
                                                        // sub-step toward the target's coordinate on the
                                                        // axis across their travel. The drift acts as a
                                                        // sideways velocity, so two sub-steps with drift 3
                                                        // then 4 shift the shot 7 units.
                                                        drift[i] = lower + 1;
                                                    } else {
                                                        int[] drift = shotDrift;
                                                        int cur = drift[i];
                                                        if (cur < 10) {
                                                            upper = cur;
                                                        }
                                                        drift[i] = upper;
                                                        drift[i] = upper - 1;
                                                    }
                                                    pos[i] += shotDrift[i];
                                                }
                                            } else {
                                                int[] pos = shotY;
                                                if (pos[i] < targetY) {
                                                    int[] drift = shotDrift;
                                                    int cur = drift[i];
                                                    if (cur > -10) {
                                                        lower = cur;
                                                    }
                                                    drift[i] = lower;
                                                    drift[i] = lower + 1;
                                                } else {
                                                    int[] drift = shotDrift;
                                                    int cur = drift[i];
                                                    if (cur < 10) {
                                                        upper = cur;
                                                    }
                                                    drift[i] = upper;
                                                    drift[i] = upper - 1;
                                                }
                                                pos[i] += shotDrift[i];
                                            }
                                        }
                                    } else if (dir != 0 && dir != 1) {
                                        if (dir == 2 || dir == 3) {
                                            int[] pos = shotX;
                                            if (pos[i] < playerX) {
                                                int[] drift = shotDrift;
                                                int cur = drift[i];
                                                if (cur > -10) {
                                                    lower = cur;
                                                }
                                                // Enemy shots clamp the drift on both sides after
                                                // stepping. It stays in -9..10 while moving up
                                                // toward the player and in -10..9 while moving down.
                                                drift[i] = lower;
                                                int next = lower + 1;
                                                drift[i] = next;
                                                if (next < 10) {
                                                    upper = next;
                                                }
                                                drift[i] = upper;
                                            } else {
                                                int[] drift = shotDrift;
                                                int cur = drift[i];
                                                if (cur < 10) {
                                                    upper = cur;
                                                }
                                                drift[i] = upper;
                                                int next = upper - 1;
                                                drift[i] = next;
                                                if (next > -10) {
                                                    lower = next;
                                                }
                                                drift[i] = lower;
                                            }
                                            pos[i] += shotDrift[i];
                                        }
                                    } else {
                                        int[] pos = shotY;
                                        if (pos[i] < playerY) {
                                            int[] drift = shotDrift;
                                            int cur = drift[i];
                                            if (cur > -10) {
                                                lower = cur;
                                            }
                                            drift[i] = lower;
                                            int next = lower + 1;
                                            drift[i] = next;
                                            if (next < 10) {
                                                upper = next;
                                            }
                                            drift[i] = upper;
                                        } else {
                                            int[] drift = shotDrift;
                                            int cur = drift[i];
                                            if (cur < 10) {
                                                upper = cur;
                                            }
                                            drift[i] = upper;
                                            int next = upper - 1;
                                            drift[i] = next;
                                            if (next > -10) {
                                                lower = next;
                                            }
                                            drift[i] = lower;
                                        }
                                        pos[i] += shotDrift[i];
                                    }
                                }
                            } else if (dir != 0 && dir != 1) {
                                // spread shot: the drift slot selects a sideways offset
                                if (dir == 2 || dir == 3) {
                                    // Slots 0 to 4 shift the shot by -60, -30, 0, +30 and +60 per
                                    // sub-step. Over five sub-steps slot 0 drifts 300 units to one
                                    // side. Any other slot value flies straight.
                                    int slot = shotDrift[i];
                                    if (slot != 0) {
                                        if (slot != 1) {
                                            if (slot != 2) {
                                                if (slot != 3) {
                                                    if (slot == 4) {
                                                        shotX[i] += 60;
                                                    }
                                                } else {
                                                    shotX[i] += 30;
                                                }
                                            } else {
                                                int[] pos = shotX;
                                                pos[i] = pos[i];
                                            }
                                        } else {
                                            shotX[i] -= 30;
                                        }
                                    } else {
                                        shotX[i] -= 60;
                                    }
                                }
                            } else {
                                int slot = shotDrift[i];
                                if (slot != 0) {
                                    if (slot != 1) {
                                        if (slot != 2) {
                                            if (slot != 3) {
                                                if (slot == 4) {
                                                    shotY[i] += 60;
                                                }
                                            } else {
                                                shotY[i] += 30;
                                            }
                                        } else {
                                            int[] pos = shotY;
                                            pos[i] = pos[i];
                                        }
                                    } else {
                                        shotY[i] -= 30;
                                    }
                                } else {
                                    shotY[i] -= 60;
                                }
                            }
                            // Once a shot has hit during this call, it skips further hit tests. A
                            // piercing shot therefore scores at most one hit per frame even though
                            // it keeps moving for the remaining sub-steps.
                            if (!shotHit[i]) {
                                if ((shotFlags[i] & 1) != 0) {
                                    // Player shots are tested against enemies and enemy shots
                                    // against the player. onShotHit runs for every hit, piercing
                                    // or not.
                                    if (hitsEnemy(i, hitPos)) {
                                        shotHit[i] = true;
                                        onShotHit();
                                        // non-piercing shots stop at the hit position
                                        if ((this.shotSpecs[shotType[i]][3] & 2) == 0) {
                                            shotX[i] = hitPos[0];
                                            shotY[i] = hitPos[1];
                                            // The shot is removed at the hit position without
                                            // finishing its sub-steps.
                                            break removeShot;
                                        }
                                    }
                                } else if (hitsPlayer(i, hitPos)) {
                                    shotHit[i] = true;
                                    onShotHit();
                                    if ((this.shotSpecs[shotType[i]][3] & 2) == 0) {
                                        shotX[i] = hitPos[0];
                                        shotY[i] = hitPos[1];
                                        break removeShot;
                                    }
                                }
                            }
                            int[][] specs = this.shotSpecs;
                            byte curType = shotType[i];
                            // A nonzero spec[3] skips the wall test entirely. Otherwise the first
                            // wall contact ends the shot. Age grows once per sub-step, so by 5 per
                            // frame.
                            if (specs[curType][3] != 0 || !hitsWall(shotX[i], shotY[i], curType)) {
                                shotAge[i]++;
                                step++;
                                continue;
                            }
                            onShotHit();
                        } else {
                            // Bounds are checked only after the fifth sub-step. A shot outside
                            // -2000..26000 on either axis falls through to removal, and one inside
                            // stays active.
                            int x = shotX[i];
                            if (x >= -2000 && 26000 >= x) {
                                int y = shotY[i];
                                if (y >= -2000 && 26000 >= y) {
                                    break;
                                }
                            }
                        }
                    }
                    // Removing a player shot clamps shotStock to at most 5 rather than adding to
                    // it: 7 becomes 5, 3 stays 3.
                    if (isPlayerShot(i)) {
                        int stock = shotStock;
                        if (stock < 5) {
                            cap = stock;
                        }
                        shotStock = cap;
                    }
                    shotActive[i] = false;
                    break;
                }
            }
        }
    }

    private void drawCenteredText(String text, int y, int color, int shadowColor) {
        // Centres on a 240-wide area with integer division: width 100 gives x 70, width 101 gives
        // x 69.
        drawStyledText(text, (240 - textWidth(text)) / 2, y, color, shadowColor);
    }

    private void drawOutlinedText(String text, int x, int y, int color, int outlineColor) {
        // The outline is drawn first so the fill colour is painted over it.
        drawOutline(text, x, y, outlineColor);
        renderer.setColor(color);
        drawString(text, x, y);
    }

    private int hitTestIfEnabled(int x, int y, int layer) {
        // A disabled layer reports -1 without calling hitTest.
        if (!hitEnabled[layer]) {
            return -1;
        }
        return hitTest(x, y, layer);
    }

    private int getBonus(int index) {
        return 0;
    }

    /**
     * The binary layout must match the writer exactly: six ints, three x/y offset pairs, a UTF
     * string, 15 longs and 50 ints. Any exception is swallowed. Fields read before the failure
     * keep their new values, later ones keep their old values, and the normalisation below still
     * runs.
     */
    private void loadConfig() {
        try {
            DataInputStream stream = AssetStore.openStream("config", 0);
            this.andConfigOrient = stream.readInt();
            configFlags = stream.readInt();
            this.configToggle = stream.readInt();
            configSound = stream.readInt();
            configSpeed = stream.readInt();
            configMode = stream.readInt();
            for (int i = 0; i < 3; i++) {
                this.configOffsetX[i] = stream.readInt();
                configOffsetY[i] = stream.readInt();
            }
            String kishu = stream.readUTF();
            for (int i = 0; i < 15; i++) {
                savedTimes[i] = stream.readLong();
            }
            for (int i = 0; i < 50; i++) {
                savedRecords[i] = stream.readInt();
            }
            stream.close();
            Log.i("MyTrace", "andConfigOrient = " + this.andConfigOrient + " kishu = " + kishu + " getConfigKishu() = " + getConfigKishu());
            // settings saved on another device model are reset
            if (Build.VERSION.SDK_INT >= 23 && !kishu.equals("") && !kishu.equals(getConfigKishu())) {
                Log.i("MyTrace", "Init Config!");
                this.andConfigOrient = 0;
                for (int i2 = 0; i2 < 3; i2++) {
                    this.configOffsetX[i2] = 0;
                    configOffsetY[i2] = 0;
                }
            }
        } catch (Exception e) {}
        // older orientation values are mapped to flags
        int orient = this.andConfigOrient;
        int flags;
        // 3 becomes flag 0x80 with orientation 2, 4 becomes 0x200 with 2, 5 becomes 0x100 with 2,
        // and 7 becomes 0x80 with 6. Other values pass through unchanged.
        if (orient != 3) {
            if (orient != 4) {
                if (orient != 5) {
                    if (orient == 7) {
                        configFlags |= 0x80;
                        this.andConfigOrient = 6;
                    }
                } else {
                    flags = configFlags | 0x100;
                    configFlags = flags;
                    this.andConfigOrient = 2;
                }
            } else {
                flags = configFlags | 0x200;
                configFlags = flags;
                this.andConfigOrient = 2;
            }
        } else {
            flags = configFlags | 0x80;
            configFlags = flags;
            this.andConfigOrient = 2;
        }
        // Runs after the mapping, so mapped values are also held to 0..8: 12 becomes 8 and -1
        // becomes 0.
        int clampedOrient = this.andConfigOrient;
        if (clampedOrient >= 8) {
            clampedOrient = 8;
        }
        this.andConfigOrient = clampedOrient;
        this.andConfigOrient = clampedOrient <= 0 ? 0 : clampedOrient;
        // The toggle is forced to 0 or 1: 5 becomes 1 and -3 becomes 0.
        int toggle = this.configToggle;
        if (toggle >= 1) {
            toggle = 1;
        }
        this.configToggle = toggle;
        this.configToggle = toggle <= 0 ? 0 : toggle;
        // Offsets with magnitude over 16 are reset to 0: -17 becomes 0, while -16 and 16 are kept.
        for (int i1 = 0; i1 < 3; i1++) {
            int[] offsetX = this.configOffsetX;
            int dx = offsetX[i1];
            if (dx <= 0) {
                dx = -dx;
            }
            if (dx > 16) {
                offsetX[i1] = 0;
            }
            int[] offsetY = configOffsetY;
            int dy = offsetY[i1];
            if (dy <= 0) {
                dy = -dy;
            }
            if (dy > 16) {
                offsetY[i1] = 0;
            }
        }
    }

    private void checkAlarm() {
        long currentTimeMillis = System.currentTimeMillis();
        long time = alarmTime;
        // An alarmTime of 0 means no alarm. Clearing it makes the alarm fire only once per arming.
        // alarmFired is not cleared here.
        if (currentTimeMillis >= time && time != 0L) {
            alarmTime = 0L;
            alarmFired = true;
        }
    }

    private void forceRefresh() {
        // forcedUpdate is set only around this single update and draw, so later frames see it
        // false.
        forcedUpdate = true;
        updateFrame(-1);
        drawFrame();
        forcedUpdate = false;
    }

    private boolean isBlocked(int x, int y, boolean flag) {
        return false;
    }

    // Picks a new destination for idle enemies and moves the ones that have one.
    private void updateEnemies() {
        // The mark grid is fixed at 25 by 25, so mapRows and mapCols must not exceed 25.
        int[] dims = new int[2];
        dims[1] = 25;
        dims[0] = 25;
        // Cells get their visit order 0, 1, 2... so a random number can select one reachable cell.
        int[][] marks = (int[][]) Array.newInstance(int.class, dims);
        for (int i = 0; i < enemyCount; i++) {
            if (enemyHealth[i] > 0) {
                int[] waits = this.enemyWait;
                int wait = waits[i];
                if (wait > 0) {
                    wait--;
                    waits[i] = wait;
                } else if (!enemyMoving[i]) {
                    // When this roll succeeds, the enemy stays idle for a new wait of 10 to 35
                    // instead of choosing a target.
                    if (!chance(20)) {
                        // Adding half a cell before dividing rounds to the nearest 2000-unit cell:
                        // x 2999 gives column 1, 3000 gives column 2.
                        int col = (enemyX[i] + 1000) / 2000;
                        int row = (enemyY[i] + 1000) / 2000;
                        boolean wander = chance(enemySpecs[enemyType[i]][3]);
                        if (wander) {
                            // Unvisited cells hold 999, which never equals a pick below marked.
                            // Without wandering the marks are written but never read.
                            for (int r = 0; r < mapRows; r++) {
                                for (int c = 0; c < mapCols; c++) {
                                    marks[r][c] = 999;
                                }
                            }
                        }
                        // scan the four straight lines from the enemy's cell up to the next wall
                        int x = col;
                        int marked = 0;
                        int best = 999;
                        int bestCol = -1;
                        int bestRow = -1;
                        // The enemy's own cell is visited by all four scans, so it gets four visit
                        // numbers and keeps only the last. A wandering pick that lands on one of
                        // the overwritten numbers matches no cell and falls back to the cheapest
                        // cell. If the enemy stands on a 999 cell, nothing is visited at all and
                        // marked stays 0.
                        while (x >= 0) {
                            int[] costRow = costMap[row];
                            if (costRow[x] == 999) {
                                break;
                            }
                            int[] markRow = marks[row];
                            int next = marked + 1;
                            markRow[x] = marked;
                            int cost = costRow[x];
                            if (best > cost) {
                                best = cost;
                                bestRow = row;
                                bestCol = x;
                            }
                            x--;
                            marked = next;
                        }
                        int up = row;
                        while (up >= 0) {
                            int[] costRow = costMap[up];
                            if (costRow[col] == 999) {
                                break;
                            }
                            int[] markRow = marks[up];
                            int next = marked + 1;
                            markRow[col] = marked;
                            int cost = costRow[col];
                            if (best > cost) {
                                bestCol = col;
                                bestRow = up;
                                best = cost;
                            }
                            up--;
                            marked = next;
                        }
                        int down = row;
                        while (down < mapRows) {
                            int[] costRow = costMap[down];
                            if (costRow[col] == 999) {
                                break;
                            }
                            int[] markRow = marks[down];
                            int next = marked + 1;
                            markRow[col] = marked;
                            int cost = costRow[col];
                            if (best > cost) {
                                bestCol = col;
                                bestRow = down;
                                best = cost;
                            }
                            down++;
                            marked = next;
                        }
                        // This scan advances col itself. col no longer names the enemy's column
                        // afterwards and is not read again.
                        while (col < mapCols) {
                            int[] costRow = costMap[row];
                            if (costRow[col] == 999) {
                                break;
                            }
                            int[] markRow = marks[row];
                            int next = marked + 1;
                            markRow[col] = marked;
                            int cost = costRow[col];
                            if (best > cost) {
                                bestCol = col;
                                best = cost;
                                bestRow = row;
                            }
                            col++;
                            marked = next;
                        }
                        int targetRow;
                        pickTarget: {
                            // a wandering enemy takes a random reachable cell instead of the cheapest one
                            if (wander) {
                                int pick = randomInt(marked);
                                for (targetRow = 0; targetRow < mapRows; targetRow++) {
                                    for (int c = 0; c < mapCols; c++) {
                                        if (marks[targetRow][c] == pick) {
                                            bestCol = c;
                                            // best = -1 keeps the found cell from failing the 999
                                            // test below.
                                            best = -1;
                                            break pickTarget;
                                        }
                                    }
                                }
                            }
                            // Reached without wandering, or when no cell holds the pick. It uses
                            // the cheapest cell seen on the scans.
                            targetRow = bestRow;
                        }
                        // best is still 999 only when no cell was visited. The enemy then waits 10
                        // to 35 instead.
                        if (best != 999) {
                            int[] targetX = this.enemyTargetX;
                            // Cells map back to their origin without the half-cell offset: column
                            // 3 becomes 6000.
                            targetX[i] = bestCol * 2000;
                            int[] targetY = this.enemyTargetY;
                            targetY[i] = targetRow * 2000;
                            enemyMoving[i] = true;
                            this.enemyMoveCount[i] = 0;
                            if (!wander) {
                                int ex = enemyX[i];
                                int px = playerX;
                                int ey = enemyY[i];
                                int py = playerY;
                                // head straight for a nearby player
                                if (((long) ex - px) * ((long) ex - px) + ((long) ey - py) * ((long) ey - py)
                                        < 10240000L) {
                                    targetX[i] = px;
                                    targetY[i] = py;
                                }
                            }
                            // Skips the wait reset that idle enemies get below.
                            continue;
                        }
                        this.enemyWait[i] = randomRange(10, 35);
                        continue;
                    }
                    this.enemyWait[i] = randomRange(10, 35);
                }
            }
        }
        // Moving happens in a second pass, after every enemy has chosen its target. Enemies still
        // waiting or without a target stay put.
        for (int i = 0; i < enemyCount; i++) {
            if (enemyHealth[i] > 0 && this.enemyWait[i] <= 0 && enemyMoving[i]) {
                moveEnemy(i);
                int[] moveCounts = this.enemyMoveCount;
                int count = moveCounts[i];
                // after 50 moves the enemy gives up its target with growing likelihood
                if ((moveCounts[i] = count + 1) > 50) {
                    count -= 49;
                    if (chance(count / 10)) {
                        enemyMoving[i] = false;
                    }
                }
            }
        }
    }
}
