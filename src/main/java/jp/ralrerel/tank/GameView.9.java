package jp.ralrerel.tank;
import android.graphics.Color;
import android.media.SoundPool;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

// Game surface: screen layout, button and text drawing, enemy and effect bookkeeping, and sprite placement.
class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static GameGraphics graphics;
    private byte bulletType;
    private int buttonBaseY;
    private int bottomBarHeight;
    private boolean alive;
    private int elapsedTime;
    private int rightPanelWidth;
    private int cameraX;
    private int lives;
    private boolean centerTimer;
    private boolean bossActive;
    private int entryCount;
    private boolean dragging2;
    private boolean clamped;
    private boolean mirrored;
    private int hitTimer;
    private boolean isLoaded;
    private boolean dragging3;
    private int cursorIndex;
    private boolean hasCursor;
    private boolean hasItemC;
    private boolean musicStarted;
    private int cursorX;
    private int frameIndex;
    private boolean adFlagTop;
    private boolean animating;
    private boolean animating2;
    private boolean animating3;
    private SoundPool soundPool;
    private int pageIndex;
    private int lastY;
    private boolean adFlagBottom;
    private boolean isBoss;
    private boolean dragging;
    private GameImage background;
    private int lastHeight;
    private int maxPower;
    private boolean isBusy;
    private boolean isLayoutActive;
    private boolean hostMode;
    private boolean canRetreat;
    private int blockCount;
    private int aimAngle;
    private boolean hasPendingAction;
    private int bossSpeed;
    private int centerX;
    private GameImage backgroundImage2;
    private int enemyCount2;
    private int bulletCount2;
    private int cursorMinX;
    private boolean centerButtonEnabled;
    private int cursorMinY;
    private boolean numberButtonsEnabled;
    private boolean sideButtonsEnabled;
    private boolean sideButtonsAltEnabled;
    private int stageIndex;
    private int bonusTimer;
    private String statusText;
    private long startTime3;
    private boolean boss2;
    private GameImage backgroundImage4;
    private boolean holding;
    private int lastPlayedSound;
    private int ammoPercent;
    private long lastFrameTime;
    private boolean gridButtonsEnabled;
    private int jumpFrames;
    private int animFrame;
    private boolean touchDragging;
    private int bombCount3;
    private GameImage cursorSprite3;
    private boolean touchHolding;
    private boolean inverted;
    private GameImage backPanel;
    private int action;
    private GameImage backgroundBitmap;
    private int menuPage;
    public int orientation;
    private GameImage introImage;
    private GameGraphics renderer;
    private GameImage bulletImage2;
    public int flags2;
    private int menuItemCount;
    private GameImage cursorSprite2;
    private boolean[] enemyAlive = new boolean[210];
    private byte[] saveBuffer = new byte[210];
    private int[] enemyX = new int[30];
    private int[] bulletY2 = new int[30];
    private int[] bulletDx2 = new int[30];
    private int[] bulletDy = new int[30];
    private int[] enemyX2 = new int[30];
    private int[] enemyY = new int[30];
    private int[] enemyHealth = new int[30];
    private int[] statValues;
    private int[] unlocked;
    private boolean[] unlockedFlags;
    private final String[][] messageTable;
    private final int[][] characterBonuses;
    private GameImage[] tankImages;
    private GameImage[] buttonImages;
    private int cost2;
    private int[] cellFlags;
    private int cost3;
    private long[] buttonTime;
    private int[] accelY;
    private int[] currentValues;
    private int[] pathStamps;
    private int[] gateX;
    private int[] drawY;
    private int[] drawW;
    private int[] drawH;
    private boolean[] itemVisible;
    private boolean[] boardHit;
    private StringBuffer[] boardLabels;
    private int[] blockX;
    private int[] blockY;
    private int[] blockWidth;
    private int[] blockHeight;
    private int[] blockTargets;
    private int[] menuActions;
    private int[] drawX2;
    private long[] eventTimes;
    final int[] stepTable;

    private void drawScreen() {
    	graphics.beginDraw();
    	// Only layoutCursor, in the unclamped branch, turns cursor layout back on for this frame.
    	isLayoutActive = false;
    	boss2 = true;
    	if (isLoaded) {
			addSprite(5, 8, 248, -1, -1, false, "");
			addSprite(6, 168, 248, -1, -1, false, "");
		    if (!Tank.keyButtonsHidden && getRotationLabel(orientation) != null) {
				addSprite(22, 8, 292, 46, 29, false, getRotationLabel(orientation));
				addSprite(20, 186, 292, 46, 29, false, " キー\n操作へ");
			}
			addSprite(7, 74, 251, -1, -1, false, "");
			addSprite(8, 120, 251, -1, -1, false, "");
			addSprite(9, 74, 292, -1, -1, false, "");
			addSprite(10, 120, 292, -1, -1, false, "");
    		graphics.drawRegion(backgroundImage2, 0, 240, 0, 0, 240, 128);
    	} else if (adFlagTop) {
			addSprite(7, 4, 6, -1, -1, false, "");
			addSprite(8, 54, 6, -1, -1, false, "");
			addSprite(9, 4, 44, -1, -1, false, "");
			addSprite(10, 54, 44, -1, -1, false, "");
			addSprite(11, 104, 6, -1, -1, false, "");
			addSprite(12, 104, 44, -1, -1, false, "");
        	addSprite(16, 8, 46, 46, 29, false, getCaption());
        	addSprite(22, 62, 46, 46, 29, false, getRotationLabel(orientation));
	    	if (hostMode) {
	        	addSprite(5, 190, 6, -1, -1, false, "");
				addSprite(6, 190, 44, -1, -1, false, "");
	    	} else {
	        	addSprite(17, 64, buttonBaseY + 248, 46, 29, false, getCaption());
	        	addSprite(15, 186, 42, -1, -1, true, " Moco\nゲーム");
	        	addSprite(5, 8, buttonBaseY + 246, -1, -1, false, "");
				addSprite(6, 186, buttonBaseY + 246, -1, -1, false, "");
	    	}
			if (buttonBaseY > 0) {
				graphics.drawRegion(backgroundImage2, 0, -lives, 0, 0, 240, buttonBaseY);
    		}
    		if (bottomBarHeight > 0) {
				graphics.drawRegion(backgroundImage2, 0, 240, 0, 0, 240, bottomBarHeight);
    		}
    	} else if (adFlagBottom) {
	        addSprite(5, 2, buttonBaseY - 44, -1, -1, false, "");
	        addSprite(8, 50, buttonBaseY - 44, -1, -1, false, "");
	        addSprite(9, 98, buttonBaseY - 44, -1, -1, false, "");
	        addSprite(10, 146, buttonBaseY - 44, -1, -1, false, "");
	        addSprite(6, 194, buttonBaseY - 44, -1, -1, false, "");
			if (buttonBaseY > 0) {
				graphics.drawRegion(backgroundImage2, 0, -lives, 0, 0, 240, buttonBaseY);
    		}
    		if (bottomBarHeight > 0) {
				graphics.drawRegion(backgroundImage2, 0, 240, 0, 0, 240, bottomBarHeight);
    		}
	    } else if (clamped == false) {
	        layoutCursor(4, 140);
	        addSprite(22, 27, 82, 46, 29, false, getRotationLabel(orientation));
	        addSprite(7, 4, 4, -1, -1, false, "");
	        addSprite(8, 52, 4, -1, -1, false, "");
	        addSprite(9, 4, 42, -1, -1, false, "");
	        addSprite(10, 52, 42, -1, -1, false, "");
	        addSprite(11, 4, 80, -1, -1, false, "");
	        addSprite(12, 52, 80, -1, -1, false, "");
	        if (canRetreat) {
	       		addSprite(5, 348, 104, -1, -1, false, "");
	       		addSprite(6, 398, 104, -1, -1, false, "");
	       		addSprite(4, 372, 164, -1, -1, true, "");
		        addSprite(15, 370, 18, -1, -1, true, " Moco\nゲーム");
	        } else {
	       		addSprite(5, 348, 54, -1, -1, false, "");
	       		addSprite(6, 348, 104, -1, -1, false, "");
	       		addSprite(4, 348, 164, -1, -1, true, "");
	        }
	        addSprite(13, 9, 164, -1, -1, false, "");
	        addSprite(14, canRetreat ? 398 : 348, 164, -1, -1, false, "");
			graphics.drawRegion(cursorSprite3, -cameraX, 0, 0, 0, elapsedTime, 240);
			graphics.drawRegion(backPanel, 240, 0, 0, 0, rightPanelWidth, 240);
	    } else {
	        addSprite(0, 56, buttonBaseY + 248, -1, -1, true, "");
	        addSprite(1, 56, buttonBaseY + 328, -1, -1, true, "");
	        addSprite(2, 4, buttonBaseY + 288, -1, -1, true, "");
	        addSprite(3, 108, buttonBaseY + 288, -1, -1, true, "");
	        addSprite(4, 56, buttonBaseY + 288, -1, -1, true, "");
	        addSprite(22, 5, buttonBaseY + 328, 46, 29, false, getRotationLabel(orientation));
	        addSprite(18, 109, buttonBaseY + 328, 46, 29, false, getCaption());
			if (isSupported()) {
			    addSprite(21, 109, buttonBaseY + 248, 46, 29, false, "ボタン\n 配置");
			}
			if (centerTimer) {
			    addSprite(20, 109, buttonBaseY + 248, 46, 29, false, "10キー\n操作へ");
			}
	    	if (canRetreat && (flags2 & 4) == 0) {
		        addSprite(7, 4, 6, -1, -1, false, "");
		        addSprite(8, 54, 6, -1, -1, false, "");
		        addSprite(9, 4, 44, -1, -1, false, "");
		        addSprite(10, 54, 44, -1, -1, false, "");
		        addSprite(11, 104, 6, -1, -1, false, "");
		        addSprite(12, 104, 44, -1, -1, false, "");
		    	addSprite(16, 8, 8, 46, 29, false, getCaption());
			    addSprite(15, 186, 42, -1, -1, true, " Moco\nゲーム");
 	   		} else {
		        addSprite(7, 4, buttonBaseY + 248, -1, -1, false, "");
		        addSprite(8, 108, buttonBaseY + 248, -1, -1, false, "");
		        addSprite(9, 4, buttonBaseY + 328, -1, -1, false, "");
		        addSprite(10, 108, buttonBaseY + 328, -1, -1, false, "");
	        	if (canRetreat) {
			        addSprite(15, 186, 42, -1, -1, true, " Moco\nゲーム");
        		}
	    	}
        	addSprite(13, 26, buttonBaseY + 284, -1, -1, false, "");
     		addSprite(14, 108, buttonBaseY + 284, -1, -1, false, "");
			addSprite(5, 172, buttonBaseY + 258, -1, -1, false, "");
			addSprite(6, 172, buttonBaseY + 316, -1, -1, false, "");
    	    if ((flags2 & 0x400) == 0) {
    	    	drawMenuButtons();
    	    }
			if (buttonBaseY > 0) {
				graphics.drawRegion(backgroundImage2, 0, -lives, 0, 0, 240, buttonBaseY);
    		}
    		if (bottomBarHeight > 0) {
				graphics.drawRegion(backgroundImage2, 0, 240, 0, 0, 240, bottomBarHeight);
    		}
		}
		drawButtons();
		// These flags are set before the release calls below, because drawItem reads them to
		// decide which hidden slots it repaints.
		centerButtonEnabled = true;
		numberButtonsEnabled = false;
		sideButtonsEnabled = false;
		sideButtonsAltEnabled = false;
		gridButtonsEnabled = false;

    	jumpFrames = -1;
    	touchHolding = false;
    	touchDragging = false;

     	setButtonSelected(0, false);
     	setButtonSelected(1, false);
     	setButtonSelected(2, false);
     	setButtonSelected(3, false);
     	setButtonSelected(4, false);
     	// findSlot is checked first because a -1 result would index itemVisible out of bounds.
     	if (findSlot(15) != -1 && itemVisible[findSlot(15)]) {
     		setButtonSelected(15, false);
        }
     	findTouchedButton(-1, -1, 0);

    	graphics.commit(3);
		graphics.endDraw();
    }
    
    private void drawColoredText(String text, int x, int y, int c0, int c1) {
    	renderer.setColor(c0);
    	drawTranslatedText(text, x, y, c1);
    }

    private int layoutX(int index, int base) {
    	int x;
    	switch(getUnset(index)) {
    	case -1:
    	{
    		switch(index) {
    		case 7: case 8: case 9: case 10:
    			x = base + 136;
    			break;
    		default:
    			x = base - 14;
    			break;
    		}
    		break;
		}
		case -2:
			x = base + 86;
			break;
		case -3:
			// getUnset returns -1, -2 and -3 as layout codes, and any other value as a plain
			// offset. Worked example with base 20: ids 7-10 give 156, other ids give 6, -2 gives
			// 106 and -3 gives 170.
			x = 190 - base;
			break;
		default:
			x = base + getUnset(index);
			break;
		}
		return(x);
	}

    // Subtracts an offset blended between the three accelY values across 40..200.
    private int easedOffset(int framesFromEdge) {
		int shrink;
		if (framesFromEdge < 40) {
			shrink = accelY[0];
		} else if (framesFromEdge < 120) {
		    shrink = (accelY[1] * (framesFromEdge - 40) + accelY[0] * (120 - framesFromEdge)) / 80;
		} else if (framesFromEdge < 200) {
		    shrink = (accelY[1] * (200 - framesFromEdge) + accelY[2] * (framesFromEdge - 120)) / 80;
		} else {
			shrink = accelY[2];
		}
		return(framesFromEdge - shrink);
    }
	
    private void reset() {}

    private void addEffect(int x, int y, int kind) {
    	// There is a fixed capacity of 30. Effects beyond it are dropped without notice.
    	if (entryCount >= 30) {
    		return;
    	}
    	// The parallel arrays hold kind, x, y and the delay from getSpeedDelay, all at the same
    	// index.
    	this.enemyX[entryCount] = kind;
    	this.bulletY2[entryCount] = x;
    	this.bulletDx2[entryCount] = y;
    	this.bulletDy[entryCount] = getSpeedDelay(kind);
    	entryCount++;
    }

    private void drawCenteredText3(String text, int y, int c0, int c1) {
    	// Centred on the 240-pixel width: text 100 wide starts at x 70.
    	drawOutlinedText2(text, (240 - measureMaxLineWidth(text)) / 2, y, c0, c1);
    }
    
    private void drawButton(int id, String text, int x, int y, int width, int height, boolean pressed) {
    	if (text == null) {
    		return;
    	}
    	if (isWideScreen()) {
    		graphics.setFontSize(10);
    	}
    	measureMaxLineWidth(text);
		graphics.getFontSize();
		GameImage sprite = getSprite(id);
		int top;
		if (isLayoutActive) {
			// The four cursor buttons follow the cursor pad position.
			switch (id) {
				case 0:
					x = centerX + scaleByRate(14);
					top = bulletCount2 + scaleByRate(4);
					x -= cameraX;
					top -= lives;
					break;
				case 1:
					x = centerX + scaleByRate(14);
					top = bulletCount2 + scaleByRate(51);
					x -= cameraX;
					top -= lives;
					break;
				case 2:
					x = centerX + scaleByRate(4);
					top = bulletCount2 + scaleByRate(13);
					x -= cameraX;
					top -= lives;
					break;
				case 3:
					x = centerX + scaleByRate(51);
					top = bulletCount2 + scaleByRate(13);
					x -= cameraX;
					top -= lives;
					break;
				default:
					top = y;
					break;
			}
		} else {
			top = y;
		}
		if (sprite != null) {
			// The sprite sheet stacks two states: the top half is released and the bottom half is
			// pressed.
			graphics.drawRegionBlended(sprite, x, top, 0, pressed ? sprite.getHeight() / 2 : 0, sprite.getWidth(), sprite.getHeight() / 2, frameDelay());
		} else {
			drawColoredRect(x, top, width, height, pressed ? Color.rgb(51, 51, 51) : Color.rgb(0, 0, 0));
		}
    	// Outlined labels sit one pixel above centre when released and one below when pressed, so
    	// the text appears to sink by 2 pixels.
    	int newy = top - 1;
		if (pressed) {
			newy = top + 1;
		}
		// Ids 16-22 are caption buttons. They get a font 2 points smaller and gray text without an
		// outline, and they stay centred on y even when pressed.
		if (16 <= id && id <= 22) {
			graphics.setFontSize(graphics.getFontSize() - 2);
			measureMaxLineWidth(text);
			graphics.getFontSize();
		}
		graphics.setFontSize(graphics.getFontSize() * getScale(id) / 100);
		int textWidth = measureMaxLineWidth(text);
		int lineHeight = graphics.getFontSize();
		int paddedWidth = textWidth + 2;
		if (paddedWidth > width) {
			// Worked example: a font of 12 with width 40 and padded text of 60 shrinks to 12*40/60
			// = 8, so the label fits inside the button.
			graphics.setFontSize(graphics.getFontSize() * width / paddedWidth);
			textWidth = measureMaxLineWidth(text);
			lineHeight = graphics.getFontSize();
		}
		// Only the first newline splits the text. Any later newline stays inside line2.
		if (text.indexOf("\n") >= 0) {
		    int i = text.indexOf("\n");
		    int totalHeight = lineHeight + (graphics.getFontSize() + 1);
		    String line1 = text.substring(0, i);
		    String line2 = text.substring(i + 1);
		    if (16 <= id && id <= 22) {
		        int t = x + (width - textWidth) / 2;
		        int s = y + (height - totalHeight) / 2;
		        drawTextAt(line1, t, s, Color.rgb(170, 170, 170));
		        drawTextAt(line2, t, s + graphics.getFontSize(), Color.rgb(170, 170, 170));
		    } else {
		        int t = x + (width - textWidth) / 2;
		        int s = newy + (height - totalHeight) / 2;
		        drawOutlinedText2(line1, t, s - 1, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		        drawOutlinedText2(line2, t, s + graphics.getFontSize(), Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		    }
		} else if (16 <= id && id <= 22) {
		    drawTextAt(text, x + (width - textWidth) / 2, y + (height - lineHeight) / 2 - 1, Color.rgb(170, 170, 170));
		} else {
		    drawOutlinedText2(text, x + (width - textWidth) / 2, newy + (height - lineHeight) / 2 - 2, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		}
    	// The font is always left at 12 afterwards, including the 10 set for wide screens. A null
    	// text returns early and leaves the font untouched.
    	graphics.setFontSize(12);
    }
    
    private void drawRightAlignedText(String text, int x, int y, int c) {
    	// Here x is the right edge of the text.
    	drawTextColor(text, x - renderer.stringWidth(text), y, c);
    }
    
    private int findHitArea(int x, int y) {
    	int i;
    	for (i = 0; i < blockCount; i++) {
    		// Each block accepts touches up to 12 pixels outside its edges. Where the padded areas
    		// overlap, the earliest block wins.
    		if (blockX[i] - 12 <= x && x <= blockX[i] + blockWidth[i] + 12
    				&& blockY[i] - 12 <= y && y <= blockY[i] + blockHeight[i] + 12) {
    			return(blockTargets[i]);
    		}
    	}
    	return(-1);
    }
    
    private String fetchText(String url) {
    	// The flag is appended only when a query string already exists. A URL without "?" is
    	// fetched as is.
    	byte src[] = fetchUrl(url.indexOf("?") >= 0 ? url + "&android=on" : url);
		try {
			// The body is decoded as Shift_JIS and carriage returns are stripped. Any failure,
			// including a null result from fetchUrl, yields "".
			return(replaceAll(new String(src, 0, src.length, "SJIS"), "\r", ""));
		} catch(Exception e) {
			return("");
		}
    }

    private void buildMenuOrder() {
    	menuItemCount = 0;
    	// Action 0 appears only when not clamped, and 1 and 2 need opposite canRetreat values. So
    	// the list always ends with 3-6 and holds at most 5 entries.
    	if (clamped == false)
    		menuActions[menuItemCount++] = 0;
    	
    	if (clamped) {
    		if (canRetreat == false && adFlagTop == false && adFlagBottom == false
    			&& (flags2 & 0x400) != 0) {
    			menuActions[menuItemCount++] = 1;
    		}
    		if (canRetreat && (flags2 & 0x400) != 0) {
    			menuActions[menuItemCount++] = 2;
    		}
		}
    	menuActions[menuItemCount++] = 3;
    	menuActions[menuItemCount++] = 4;
    	menuActions[menuItemCount++] = 5;
    	menuActions[menuItemCount++] = 6;
    }
    
    private void updateEnemies3() {
    	int i,newx,newy,damage,rate = 4;
   		
		// The rate times the active slot count stays near 24 (22, 24, 24, 24, 25), so total damage
		// per tick is roughly even however many slots fire. Six or more slots keep the initial
		// rate of 4.
		switch(countActiveSlots()) {
   		case 0:
   			return;
   		case 1:
   			rate = 22;
   			break;
   		case 2:
   			rate = 12;
   			break;
   		case 3:
   			rate = 8;
   			break;
   		case 4:
   			rate = 6;
   			break;
   		case 5:
   			rate = 5;
   			break;
   		}
   		for (i = 0;i < enemyCount2;i++) {
   			if (enemyHealth[i] <= 0) {
   				continue;
   			}
   			newx = enemyX2[i] + 1000;
   			newy = enemyY[i] + 1000;
   			damage = computeDamage(i, 0, 0, true);
   			// With statValues[6] at 10 the factor is 900/900, so the damage is base*rate + 50. The
   			// +50 gives at least 50 per tick whenever the base is not negative.
   			damage = damage * rate * (statValues[6] + 890) / 900 + 50;
   			enemyHealth[i] -= damage;
   			if (enemyHealth[i] <= 0) {
   				// The slot is cleared before the kill effect (kind 2) is queued. Survivors get the
   				// hit effect (kind 1).
   				clearEnemySlot(i);
   				addEffect(newx, newy, 2);
   			} else {
   				addEffect(newx, newy, 1);
   			}
   		}
   		tickThrottled();
    }
    
    private void drawGradientBar(int x, int y, int width, int height) {
    	int c;
    	int i;
    	drawColoredRect(x, y, width, height, Color.rgb(0, 0, 0));
    	// The last row and the rightmost column are never overdrawn, so the black fill shows
    	// through as a one-pixel edge.
    	for (i = 0;i < height - 1;i++) {
    		// Brightness runs from 3200/50 = 64 on the first row down to 3200/85 = 37 on row
    		// height-2. Heights of 2 or less make the divisor zero or negative, so callers pass
    		// taller bars.
    		c = 3200 / (50 + 35 * i / (height - 2));
    		drawColoredRect(x, y + i, width - 1, 1, Color.rgb(c, c, c));
    	}
	}
    
    private void setButtonSelected(int index, boolean pressed) {
    	// Ids 33-36 press two pads at once. Using the pad layout from layoutCursor (0 up, 1 down,
    	// 2 left, 3 right), 33 is up+left, 34 up+right, 35 down+left and 36 down+right.
    	switch(index) {
    	case 33:
    		drawItem(0, pressed);
    		drawItem(2, pressed);
    		break;
    	case 34:
    		drawItem(0, pressed);
    		drawItem(3, pressed);
    		break;
    	case 35:
    		drawItem(1, pressed);
    		drawItem(2, pressed);
    		break;
    	case 36:
    		drawItem(1, pressed);
    		drawItem(3, pressed);
    		break;
		default:
			drawItem(index, pressed);
			break;
		}
    }
    
    private void drawIcon(int kind, int x, int y, int selected) {
    	// States 0 and 1 use the first frame, any other state the second.
    	int frame = 1;
    	if (selected == 1 || selected == 0) {
    		frame = 0;
    	}
    	switch(kind) {
    	case 1:
    		renderer.drawRegion(bulletImage2, x - 10, y - 10, 20, 0, 20, 20);
    		break;
    	case 2:
    		renderer.drawRegion(bulletImage2, x - 10, y - 10, frame * 20, 20, 20, 20);
    		break;
    	case 3:
    		renderer.drawRegion(bulletImage2, x - 10, y - 10, 40, 0, 20, 20);
    		break;
    	case 4:
    		renderer.drawRegion(bulletImage2, x - 10, y - 10, 60, 0, 20, 20);
    		break;
    	case 5:
    		renderer.drawRegion(bulletImage2, x - 10, y - 10, frame * 20, 40, 20, 20);
    		break;
    	case 6:
    		// Kind 6 uses the raw selected value as its column, not the two-frame choice.
    		renderer.drawRegion(bulletImage2, x - 10, y - 10, selected * 20, 60, 20, 20);
    		break;
    	default:
    		renderer.drawRegion(bulletImage2, x - 10, y - 10, 0, 0, 20, 20);
    		break;
		}
    }
    
    private int indexOfHitId(int targetID) {
    	int i;
    	for (i = 0;i < blockCount;i++) {
    		if (blockTargets[i] == targetID) {
    			return(i);
    		}
    	}
    	return(-1);
    }
    
    private boolean beginSave() {
    	// The renderer is started on the first call only. Later calls return false.
    	if (musicStarted == false) {
    		musicStarted = true;
    		renderer.start();
    		return(true);
    	}
    	return(false);
    }

    private void layoutCursor(int x, int y) {
    	int[] c;
    	c = getCollisionPadding(-1, x, y);
    	isLayoutActive = true;
    	centerX = x + c[0];
    	bulletCount2 = y + 4 + c[1];
    	// The pad's hit extent is 88 by 88, scaled by scaleByRate.
    	cursorMinX = scaleByRate(88);
    	cursorMinY = scaleByRate(88);
    	if (clamped && mirrored) {
    		// The pad is mirrored across the 240-wide screen using its 94-pixel width: a centreX
    		// of 10 becomes 136. Only centreX moves, not the sprite entries added below.
    		centerX = 240 - (centerX + 94);
    	}
    	addSprite(0, x + 34, y + 4, 20, 38, true, "");
		addSprite(1, x + 34, y + 54, 20, 38, true, "");
		addSprite(2, x, y + 38, 38, 26, true, "");
		addSprite(3, x + 50, y + 38, 38, 26, true, "");
    }

    private void computeStats() {
    	int aim, speed, courage, power;
    	int ab[] = statValues;
    	aimAngle = ab[1] / 5 + 400;
    	bossSpeed = ab[2] / 5 + 400;
    	// Worked example: ab[0] = 800 gives 150 + 100 = 250. A character bonus of 20 then makes
    	// bonusTimer 250*120/100 = 300.
    	power    = 150 + ab[0] / 8;
    	// A stat of 100 gives 50 + 52 = 102. courage gives 240 plus 2.5 per point, so 40 points
    	// give 340.
    	aim = 50 + (ab[3] * 52 / 100);
    	speed = 50 + (ab[4] * 52 / 100);
    	courage  = 240 + (ab[5] * 5 / 2);
    	// The bonuses are percentages taken from the row for the current pageIndex.
    	int cb[] = characterBonuses[pageIndex];
    	bonusTimer = power * (100 + cb[0]) / 100;
    	ammoPercent    = aim * (100 + cb[1]) / 100;
    	animFrame    = speed * (100 + cb[2]) / 100;
    	bombCount3   = courage * (100 + cb[3]) / 100;
    }
    
    private void fillRectWithColor(int x, int y, int width, int height, int color) {
    	graphics.setColor(color);
    	graphics.fillRect(x, y, width, height);
    }
    
    private void drawItem(int index, boolean pressed) {
    	int i = findSlot(index);
    	if (i < 0) {
    		return;
    	} else if (itemVisible[i]) {
    		drawButton(index, new String(boardLabels[i]), gateX[i] - cameraX, drawY[i] - lives, drawW[i], drawH[i], pressed);
    		boardHit[i] = pressed;
    		return;
    	}
    	if (isBusy) {
    		return;
    	}
    	// Hidden slots are repainted only while their button group is enabled. drawScreen enables
    	// just the centre button before releasing 0-4.
    	if (index == 4 && centerButtonEnabled == false) {
    		return;
    	} else if (23 <= index && index <= 32 && numberButtonsEnabled == false) {
    		return;
    	} else if (13 <= index && index <= 14 && sideButtonsAltEnabled == false && sideButtonsEnabled == false) {
    		return;
    	} else if (index == 14 && sideButtonsEnabled == false && sideButtonsAltEnabled == false) {
    		return;
    	} else if (7 <= index && index <= 12 && gridButtonsEnabled == false) {
    		return;
    	}
    	// The portrait layout without ad bars, and only for non-caption buttons, clears the exact
    	// rect. Every other case clears one extra pixel on each side.
    	if (clamped && adFlagTop == false && adFlagBottom == false
    		&& (flags2 & 0x400) == 0 && !(16 <= index && index <= 22)) {
    		drawLayer(gateX[i], drawY[i], drawW[i], drawH[i]);
    	} else {
    		drawLayer(gateX[i] - 1, drawY[i] - 1, drawW[i] + 2, drawH[i] + 2);
    	}
    	boardHit[i] = false;
    }
}
