package jp.ralrerel.tank;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Game surface that turns key, gamepad, touch and trackball input into pressKey and releaseKey
 * calls and touch actions.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
   static Context appContext;
   public static GameGraphics graphics;
   private int offsetY;
   private int marginX;
   private int marginY;
   private boolean busy;
   private boolean soundOn;
   private int subState;
   private float scale2;
   private int lastKeyCode;
   private int cursorX;
   private int cursorY;
   private boolean confirming;
   private boolean isEnabled;
   private boolean backHeld;
   private long startTime;
   private int errorCode;
   private boolean isBlocked;
   private int touchState;
   private String statusText;
   private int bonusTimer;
   private int index;
   private int subIndex;
   private String fileName;
   private long startTime3;
   private long lastFrameTime;
   private int activeTimerMask;
   private int fadeLevel;
   private boolean backKeyDown;
   private boolean hasBackKey;
   private boolean isBlinking;
   private boolean tOn;
   private float animProgress;
   private float fadeAlpha;
   private boolean formatRank;
   private int offsetX;
   private int[][] grid;
   private int[][] gridFlags;
   private int[] blockLeft;
   private int[] blockTop;
   private int[] blockRight;
   private int[] blockBottom;
   final String[][] statLabels;
   private int[] statValues;
   private int[] currentValues;
   private boolean[] unlocked;
   final String[] menuLabels;
   private final String[][] enemyTankInfo;
   private final int[][] enemyTankStats;
   private final String[][] bonusTexts;
   private final int[][] bonusValues;
   private final int[][] levelModifiers;
   private boolean[] enemySeen;
   private boolean[] enemyBeaten;
   final String[] emptyLabels;
   private int[] stageResults;
   ImageResource primaryImage;
   ImageResource secondaryImage;
   private Sprite[] lifeImages;
   private Sprite[] effectImages;
   private Sprite[] iconImages;
   private Sprite[] buttonImages;
   private int[][] gridMarks;
   private int[] pointX;
   private int[] pointY;
   private byte[] pointKind;
   private byte[] pointState;
   private final String[] titleMenuLabels;
   private final String[] stageNumbers;
   private int[] textX;
   private int[] textY;
   private String[] texts;
   private int frameIndex;
   private Thread gameThread;
   private boolean[] menuEnabled;
   private boolean[] menuVisible;
   private int[] menuX;
   private int[] menuY;
   private int bulletCount2;
   private boolean[] keyPressed;
   private boolean[] keyHeld;
   private long[] keyTimes;
   private int[] accelX;
   private int[] accelY;
   private boolean initialized;
   private StringBuffer nameBuffer;
   private StringBuffer messageBuffer;
   private String inputText;
   private int inputLength;
   private boolean[] padPressed;
   private boolean[] padHeld;
   private boolean[] padVisible;
   private boolean[] padActive;
   private int[] padX;
   private int[] padY;
   private int[] padWidth;
   private int[] padHeight;
   private int[] padTimer;
   private int[] padKey;
   int[] bulletCounts;
   private int[] messageX;
   private int[] messageY;
   private int[] messageWidth;
   private int[] messageHeight;
   private int[] messageColor;
   private int[] messageTimer;
   private int[] messageSpeed;
   private int[] messageAlpha;
   private int[] messageKind;
   private boolean[] messageActive;
   private boolean[] messageVisible;
   private StringBuffer[] messageTexts;
   private boolean[] buttonEnabled;
   private int[] buttonX;
   private int[] buttonY;
   private int[] buttonWidth;
   private int[] buttonHeight;
   private int[] buttonColor;
   private int[] buttonAction;
   private String[] buttonLabels;
   private String[] buttonTips;
   private int[] characterBonuses;
   private int[] cellValues;
   private int[] cellStates;
   final int[][] cellPositions;
   private int[] effectKinds;
   private long[] effectTimes;
   private int[] history;
   private long[] timerStamps;
   final int[] redShades;
   final int[] greenShades;
   final int[] orangeShades;
   final int[] grayShades;
   final int[] redShadesFine;
   final int[] greenShadesFine;
   final int[] orangeShadesFine;
   final int[] grayShadesFine;
   final int[] textColors;
   private int gameState;
   private String[] messages;
   private SurfaceHolder surfaceHolder;
   private PointerTracker input;

   public GameView(Context context) {
      super(context);
      grid = new int[25][25];
      gridFlags = new int[25][25];
      blockLeft = new int[4];
      blockTop = new int[4];
      blockRight = new int[4];
      blockBottom = new int[4];
      statLabels = new String[][]{{"\u30b9\u30d4\u30fc\u30c9", "\u30bf\u30f3\u30af\u306e\u52d5\u304f\u901f\u5ea6"},
            {"\u6700\u5927HP", "\u30bf\u30f3\u30af\u306e\u6700\u5927HP"},
            {"\u6700\u5927MP", "\u30bf\u30f3\u30af\u306e\u6700\u5927MP"},
            {"\uff89\uff70\uff8f\uff99\u7832",
            "\u30ce\u30fc\u30de\u30eb\u7832\u306e\u653b\u6483\u529b&MP\u56de\u5fa9\u91cf"},
            {"\uff7d\uff8d\uff9f\uff7c\uff6c\uff99\u7832",
            "\u30b9\u30da\u30b7\u30e3\u30eb\u7832\u306e\u653b\u6483\u529b"},
            {"\u9632\u5fa1\u529b", "\u30bf\u30f3\u30af\u306e\u9632\u5fa1\u529b"},
            {"\u30a2\u30a4\u30c6\u30e0",
            "\u30a2\u30a4\u30c6\u30e0\u53d6\u5f97\u6642\u306e\u52b9\u679c\u306e\u5927\u304d\u3055"}};
      statValues = new int[7];
      currentValues = new int[7];
      unlocked = new boolean[7];
      menuLabels = new String[]{"\u6700\u521d\u304b\u3089\u3084\u308a\u76f4\u3059",
            "\u30b9\u30c6\u30fc\u30b8\u9078\u629e\u3078\u623b\u308b", "\u6226\u6cc1\u3092\u898b\u308b",
            "\u30bf\u30f3\u30af\u72b6\u614b\u3092\u898b\u308b",
            "\u6575\u30bf\u30f3\u30af\u60c5\u5831\u3092\u898b\u308b",
            "\u4fdd\u5b58\u3057\u3066\u30bf\u30a4\u30c8\u30eb", "\u4fdd\u5b58\u3057\u3066\u7d42\u4e86"};
      enemyTankInfo = new String[][]{{"\u8efd\u6226\u8eca",
            "\u6700\u4f4e\u9650\u306e\u653b\u6483\u529b\u3092\u6301\u3064\u6226\u8eca\u3002",
            "\u30ce\u30fc\u30de\u30eb\u7832", "---"},
            {"\u6226\u8eca", "\u901a\u5e38\u306e\u653b\u6483\u529b\u3092\u6301\u3064\u6226\u8eca\u3002",
            "\u30ce\u30fc\u30de\u30eb\u7832", "\u30de\u30b7\u30f3\u30ac\u30f3\u7832"},
            {"\u30ec\u30fc\u30b6\u30fc\u6226\u8eca",
            "\u30ec\u30fc\u30b6\u30fc\u7832\u3092\u6483\u3063\u3066\n\u6765\u308b\u6226\u8eca\u3002",
            "\u30ce\u30fc\u30de\u30eb\u7832", "\u30ec\u30fc\u30b6\u30fc\u7832"},
            {"\u30db\u30fc\u30df\u30f3\u30b0\u6226\u8eca",
            "\u30db\u30fc\u30df\u30f3\u30b0\u7832\u3092\u6483\u3063\u3066\n\u6765\u308b\u6226\u8eca\u3002",
            "\u30ce\u30fc\u30de\u30eb\u7832", "\u30db\u30fc\u30df\u30f3\u30b0\u7832"},
            {"\u91cd\u6226\u8eca",
            "\u91cd\u539a\u3067\u30d0\u30ba\u30fc\u30ab\u3092\u6483\u3063\u3066\n\u6765\u308b\u6226\u8eca\u3002",
            "\u30ce\u30fc\u30de\u30eb\u7832", "\u30d0\u30ba\u30fc\u30ab\u7832"},
            {"\u4e3b\u529b\u6226\u8eca",
            "\u30ef\u30a4\u30c9\u7832\u3092\u6483\u3063\u3066\u6765\u308b\n\u5f37\u529b\u306a\u6226\u8eca\u3002",
            "\u30ce\u30fc\u30de\u30eb\u7832", "\u30ef\u30a4\u30c9\u7832"},
            {"\u30ec\u30aa\u30d1\u30eb\u30c9",
            "\u5f37\u529b\u306a\u30df\u30b5\u30a4\u30eb\u7832\u3092\u6301\u3064\n\u6700\u5f37\u6226\u8eca\u3002",
            "\u30ec\u30fc\u30b6\u30fc\u7832", "\u30df\u30b5\u30a4\u30eb\u7832"},
            {"\u30bf\u30f3\u30af\u30c7\u30fc\u30e2\u30f3",
            "\u6226\u8eca\u306e\u60aa\u306e\u5316\u8eab\u3002\n\u7570\u6b21\u5143\u306e\u5f37\u3055\u3092\u8a87\u308b\u5f37\u6575\u3002",
            "\u5168\u3066", "\u5168\u3066"}};
      // One row per enemy, in the same order as enemyTankInfo. The eight rows match the sizes of
      // enemySeen and enemyBeaten.
      enemyTankStats = new int[][]{{148, 108, 46, 55, 0, 8}, {120, 85, 125, 120, 0, 1}, {108, 82, 140, 135, 0, 2},
            {88, 88, 185, 165, 0, 5}, {65, 118, 450, 210, 0, 4}, {144, 158, 328, 180, 0, 3},
            {160, 95, 680, 360, 2, 6}, {210, 385, 3580, 1440, 9, 6}};
      bonusTexts = new String[][]{{"\u901f\u5ea6      +2%", "", "", ""},
            {"\uff89\uff70\uff8f\uff99\u7832    +2%", "\u9632\u5fa1      +2%", "", ""},
            {"\u901f\u5ea6      +1%", "\uff89\uff70\uff8f\uff99\u7832    +2%",
            "\uff7d\uff8d\uff9f\uff7c\uff6c\uff99\u7832  +3%", ""},
            {"\uff89\uff70\uff8f\uff99\u7832    +3%", "\uff7d\uff8d\uff9f\uff7c\uff6c\uff99\u7832  +3%",
            "\u9632\u5fa1      +3%", ""},
            {"\uff89\uff70\uff8f\uff99\u7832    +5%", "\uff7d\uff8d\uff9f\uff7c\uff6c\uff99\u7832  +3%",
            "\u9632\u5fa1      +7%", ""},
            {"\u901f\u5ea6      +5%", "\uff89\uff70\uff8f\uff99\u7832    +7%",
            "\uff7d\uff8d\uff9f\uff7c\uff6c\uff99\u7832  +5%", "\u9632\u5fa1      +3%"},
            {"\u901f\u5ea6      +7%", "\uff89\uff70\uff8f\uff99\u7832    +5%",
            "\uff7d\uff8d\uff9f\uff7c\uff6c\uff99\u7832  +7%", "\u9632\u5fa1      +5%"}};
      // Seven rows in step with bonusTexts, four columns each.
      bonusValues = new int[][]{{2, 0, 0, 0}, {0, 2, 0, 2}, {1, 2, 3, 0}, {0, 3, 3, 3}, {0, 5, 3, 7}, {5, 7, 5, 3},
            {7, 5, 7, 5}};
      levelModifiers = new int[][]{{0, 0, 0, 0}, {0, 0, 0, 40}, {25, 25, -5, 100}, {5, -10, -15, 10}, {-25, 50, 25, 65}};
      enemySeen = new boolean[8];
      enemyBeaten = new boolean[8];
      emptyLabels = new String[]{"--"};
      stageResults = new int[6];
      primaryImage = null;
      secondaryImage = null;
      lifeImages = new Sprite[5];
      effectImages = new Sprite[5];
      iconImages = new Sprite[3];
      buttonImages = new Sprite[2];
      gridMarks = new int[25][25];
      pointX = new int[60];
      pointY = new int[60];
      pointKind = new byte[60];
      pointState = new byte[60];
      titleMenuLabels = new String[]{"\u521d\u3081\u304b\u3089", "\u7d9a\u304d\u304b\u3089", "\u30bf\u30f3\u30af\u72b6\u614b",
            "\u6210\u7e3e\u78ba\u8a8d", "\u904a\u3073\u65b9", "\u5927\u4f5c\u6226\u30b7\u30ea\u30fc\u30ba",
            "\u30aa\u30d7\u30b7\u30e7\u30f3"};
      // One label per entry of stageResults; both hold six stages.
      stageNumbers = new String[]{"001", "002", "003", "004", "005", "006"};
      textX = new int[200];
      textY = new int[200];
      texts = new String[200];
      // frameIndex holds the platform API level, not a frame count. The touch code uses it to
      // choose between single-pointer and multi-pointer handling.
      frameIndex = Build.VERSION.SDK_INT;
      gameThread = null;
      menuEnabled = new boolean[7];
      menuVisible = new boolean[7];
      menuX = new int[7];
      menuY = new int[7];
      bulletCount2 = 0;
      keyPressed = new boolean[28];
      keyHeld = new boolean[28];
      keyTimes = new long[28];
      accelX = new int[3];
      accelY = new int[3];
      initialized = false;
      nameBuffer = new StringBuffer("");
      messageBuffer = new StringBuffer("");
      inputText = "";
      inputLength = 0;
      padPressed = new boolean[4];
      padHeld = new boolean[4];
      padVisible = new boolean[4];
      padActive = new boolean[4];
      padX = new int[4];
      padY = new int[4];
      padWidth = new int[4];
      padHeight = new int[4];
      padTimer = new int[4];
      padKey = new int[4];
      bulletCounts = new int[]{7, 1, 6, 20};
      messageX = new int[33];
      messageY = new int[33];
      messageWidth = new int[33];
      messageHeight = new int[33];
      messageColor = new int[33];
      messageTimer = new int[33];
      messageSpeed = new int[33];
      messageAlpha = new int[33];
      messageKind = new int[33];
      messageActive = new boolean[33];
      messageVisible = new boolean[33];
      messageTexts = new StringBuffer[33];
      buttonEnabled = new boolean[16];
      buttonX = new int[16];
      buttonY = new int[16];
      buttonWidth = new int[16];
      buttonHeight = new int[16];
      buttonColor = new int[16];
      buttonAction = new int[16];
      buttonLabels = new String[16];
      buttonTips = new String[16];
      characterBonuses = new int[7];
      cellValues = new int[9];
      cellStates = new int[9];
      // A 3 by 3 layout with entries 80 apart. Entry i sits at column i % 3 and row i / 3, so
      // entry 5 is at (200, 120). cellValues and cellStates hold one slot per entry.
      cellPositions = new int[][]{{40, 40}, {120, 40}, {200, 40}, {40, 120}, {120, 120}, {200, 120}, {40, 200}, {120, 200},
            {200, 200}};
      effectKinds = new int[25];
      effectTimes = new long[25];
      history = new int[50];
      timerStamps = new long[15];
      redShades = new int[]{6684672, 10027008, 16711731, 16751001, 16764108};
      greenShades = new int[]{18176, 26112, 428038, 3582518, 7864183};
      orangeShades = new int[]{8929024, 12599296, 16746515, 16764259, 16777099};
      grayShades = new int[]{3355443, 4473924, 6710886, 8947848, 15658734};
      // The Fine tables have six entries each, where the tables above have five.
      redShadesFine = new int[]{6684672, 10027008, 13369368, 16711731, 16751001, 16764108};
      greenShadesFine = new int[]{18176, 26112, 226819, 428038, 3582518, 7864183};
      orangeShadesFine = new int[]{8929024, 12599296, 14705664, 16746515, 16764259, 16777099};
      grayShadesFine = new int[]{2236962, 3355443, 4473924, 5592405, 8947848, 15658734};
      textColors = new int[]{1118481, 6710886, 16777215, 13421772, 16777215, 16777215};
      gameState = -10341;
      messages = new String[20];
      appContext = context;
      surfaceHolder = getHolder();
      surfaceHolder.addCallback(this);
      setFocusable(true);
      setFocusableInTouchMode(true);
      // マルチタッチ対応はAPIレベル5以上のみ。
      if (frameIndex >= 5) {
         // input stays null below API level 5. onTouchEvent checks frameIndex the same way before
         // it uses input.
         input = new PointerTracker();
      }
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back, menu and the volume keys set their held flags here in every game state; onKeyUp
      // clears them.
      if (keyCode == KeyEvent.KEYCODE_BACK) {  // 4
         backKeyDown = true;
      }
      if (keyCode == KeyEvent.KEYCODE_MENU) {  // 82
         hasBackKey = true;
      }
      if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
         isBlinking = true;
      }
      if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
         tOn = true;
      }
      if (gameState == 0 || gameState == 1) {
         // soundOn is set only by a back press from a non-gamepad device, while not busy, in state
         // 0 or 1.
         if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD
               && (event.getSource() & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK) {
            if (keyCode == KeyEvent.KEYCODE_BACK && !busy) {
               soundOn = true;
            }
         }
      }
      // Holding a key makes Android repeat onKeyDown with the same code. fadeLevel keeps the last
      // code passed on, so those repeats are dropped until onKeyUp sets it to -1. Once soundOn is
      // set, no key reaches pressKey here.
      if ((!soundOn && fadeLevel != keyCode)) {
         if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
            || (event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
            Log.i("MyTrace","onKeyDown by Joystick key="+keyCode+",isPrevFire="+isEnabled);
            if(keyCode == KeyEvent.KEYCODE_BACK) backHeld = true;
            // A gamepad back press is consumed at once and flagged until its key-up, so it never
            // reaches the B mapping below; only the gamepad centre key does.
            if(backHeld && keyCode == KeyEvent.KEYCODE_BACK) return true;
            // isEnabled is true only when the previous gamepad key passed on was B (97), so a
            // gamepad centre press is dropped unless it follows a B press.
            if(isEnabled!=true && keyCode == KeyEvent.KEYCODE_DPAD_CENTER && (event.getSource() & InputDevice.SOURCE_GAMEPAD)==InputDevice.SOURCE_GAMEPAD) {
               return true;
            }
            // 戻るボタンとゲームパッドの決定ボタンはBボタンとして扱う。
            if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_CENTER && (event.getSource() & InputDevice.SOURCE_GAMEPAD)==InputDevice.SOURCE_GAMEPAD) {
               keyCode = KeyEvent.KEYCODE_BUTTON_B;
            }
            switch(keyCode){
            case KeyEvent.KEYCODE_BUTTON_A:  //96:  // A ボタン
            case KeyEvent.KEYCODE_BUTTON_B:  //97:  // B ボタン
            case KeyEvent.KEYCODE_BUTTON_X:  //99:  // X ボタン
            case KeyEvent.KEYCODE_BUTTON_Y:  //100:  // Y ボタン
               confirming = true;
               break;
            }
            isEnabled = (keyCode==97) ? true : false;
            // After any face button (A 96, B 97, X 99, Y 100) has set confirming, only those, the
            // D-pad codes and the shoulder and thumb buttons 102 to 107 pass on; every other key
            // is swallowed.
            if (confirming&& keyCode != 96 && keyCode != 97&& keyCode != 99 && keyCode != 100) {
               // 方向キーとL/R系ボタン以外は無視する。
               switch (keyCode) {
               case 19: // 上
               case 20: // 下
               case 21: // 左
               case 22: // 右
                  break;
               case 102:
               case 103:
               case 104:
               case 105:
               case 106:
               case 107:
                  break;
               default:
                  return true;
               }
            }
         }
         fadeLevel = keyCode;
         pressKey(keyToAction(keyCode));
      }
      // Back and menu are always reported as handled, so the system does not act on them; other
      // keys fall through to the default handling.
      if (keyCode == KeyEvent.KEYCODE_BACK||keyCode == KeyEvent.KEYCODE_MENU) {
         return true;
      } else {
         return super.onKeyDown(keyCode,event);
      }
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         backKeyDown = false;
      }
      if (keyCode == KeyEvent.KEYCODE_MENU) {
         hasBackKey = false;
      }
      if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
         isBlinking = false;
      }
      if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
         tOn = false;
      }
      // Re-arms the repeat filter in onKeyDown for whatever key comes next.
      fadeLevel = -1;
      if((event.getSource() & InputDevice.SOURCE_GAMEPAD)==InputDevice.SOURCE_GAMEPAD
            || (event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
         Log.i("MyTrace","onKeyUp by Joystick key="+keyCode);
         if(keyCode == KeyEvent.KEYCODE_BACK) backHeld = false;
         // Same remapping as onKeyDown, so a press and its release reach the same action. Only
         // gamepad and joystick keys get a releaseKey call here.
         if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_CENTER && (event.getSource() & InputDevice.SOURCE_GAMEPAD)==InputDevice.SOURCE_GAMEPAD) {
            keyCode = KeyEvent.KEYCODE_BUTTON_B;
         }
         releaseKey(keyToAction(keyCode));
      }
      lastKeyCode = -1;
      errorCode = -1;
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         // Releasing back also clears activeTimerMask.
         activeTimerMask = 0;
      }
      if (keyCode == KeyEvent.KEYCODE_BACK||keyCode == KeyEvent.KEYCODE_MENU) {
         return true;
      } else {
         return super.onKeyUp(keyCode,event);
      }
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // Touches that arrive before the graphics exist are consumed and ignored.
      if(graphics==null) return true;
      // The idle clock is only refreshed once it has been started; a zero value stays zero.
      if (startTime != 0) {
         startTime = System.currentTimeMillis();
      }
      // Room for four pointers. The tracker's count must not exceed this, or the loop below
      // indexes past the arrays.
      float[] xp = new float[4];
      float[] yp = new float[4];
      int nStroke;
      int touchPoint;
      int action = event.getAction();
      xp[0] = event.getX();
      yp[0] = event.getY();
      // マルチタッチ対応。
      if (frameIndex >= 5) {
         action = input.update(event);
         if (action == 3) {
            return true; // 何の処理もしない。
         }
         nStroke = input.getPointerCount();
         touchPoint = input.getSlotIndex();
         input.fillCoordinates(xp,yp);
      } else {
         nStroke = 1;
         touchPoint = 0;
      }
      // 正規化
      for (int i = 0; i < nStroke; i++) {
         // Maps screen pixels to game coordinates. With offsetX 0, marginX 10 and scale2 2, a
         // touch at x 100 becomes (100 - 0 - 20) / 2 = 40. y is also shifted up by 2.
         xp[i] = (xp[i] - offsetX - marginX * scale2) / scale2;
         yp[i] = (yp[i] - offsetY - marginY * scale2) / scale2 - 2.0F;
         // In gameState -10340 the normalized values are kept; every other state passes them
         // through computeOffset and easedOffset.
         if (gameState != -10340) {
            xp[i] = computeOffset((int) xp[i]);
            yp[i] = easedOffset((int) yp[i]);
         }
      }
      // 描画側のロックが解けるまで待ち、長引く場合は強制解除する。
      int keycount=0;
      // Each pass sleeps 5 ms. Once more than 180 passes (about 0.9 s) have gone by, forceUnlock
      // is called on every further pass until the lock clears.
      while(graphics.isLocked()) {
         sleepLong(5);
         if(keycount>180){
            Log.i("MyTrace","Force unlock!!!");
            graphics.forceUnlock();
         }
         keycount++;
      }
      keycount = 0;
      // 受け付けられなければ数回まで再試行する。
      while (!applyTouchAction(action,touchPoint,nStroke,xp,yp)) {
         sleepLong(25);
         if(keycount>2) break;
         keycount++;
      }
      return true;
   }

   @Override
   public boolean onTrackballEvent(MotionEvent event) {
      // Trackball X and Y are relative movement, kept here for the move branch below.
      animProgress = event.getX();
      fadeAlpha = event.getY();
      int action = event.getAction();
      switch (action) {
      case MotionEvent.ACTION_DOWN:
         formatRank = true;
         // A trackball press and release act as action 1.
         pressKey(1);
         break;
      case MotionEvent.ACTION_UP:
         formatRank = false;
         releaseKey(1);
         break;
      case MotionEvent.ACTION_MOVE:
         // 移動量の大きい軸から方向を決める。
         int direction = 0;
         // These are the absolute values of the trackball deltas. On a tie the vertical axis wins,
         // and with no movement the direction stays 0.
         float frx = animProgress > 0 ? animProgress : -0 - animProgress;
         float fr0 = fadeAlpha > 0 ? fadeAlpha : -0 - fadeAlpha;
         if (frx > fr0) {
            if (animProgress > 0 ) {
               // 5 is right, 4 is left, 3 is down (positive y) and 2 is up.
               direction = 5;
            } else if (animProgress < -0) {
               direction = 4;
            }
         } else {
            if (fadeAlpha > 0) {
               direction = 3;
            } else if (fadeAlpha < -0) {
               direction = 2;
            }
         }
         long nowTime = System.currentTimeMillis();
         int diff = 1000;
         // Only a repeat in the same direction measures the elapsed time. A change of direction
         // counts as 1000 ms, which gives a step of 1.
         if (direction == bulletCount2) {
            diff = (int)(nowTime - lastFrameTime);
         }
         if (diff <= 25) diff = 25;
         // 同じ方向への連続入力が速いほど移動量を増やす。
         int forward = 100 / diff + 1;
         if (handleTouchDown(direction, animProgress,fadeAlpha, forward)) {
            bulletCount2 = direction;
            lastFrameTime = nowTime;
         } else {
            lastFrameTime = nowTime;
            // When handleTouchDown declines, this falls back to a key press, at most one per 100
            // ms.
            if(nowTime - startTime3 > 100){
               pressKeyTimed(direction);
               bulletCount2 = direction;
               startTime3=nowTime;
            }
         }
         break;
      }
      return true;
   }

}
