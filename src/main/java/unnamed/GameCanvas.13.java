package unnamed;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

    Font font;
	int initState;
    byte animTick2 = 5;
    byte bottomMargin = 25;
    public int screenWidth2;
    public int screenHeight;
	public static final int BAR_OFFSET = -15;
	public Sprite[] sprites;
	public Player player;
	public Image[] dialogImages;
    public Image[] backgroundImages;
	public Image[] loadingImages;
	public Image[] caseImages;
	public Image[] endImages;
    public Image[] popupImages;
    byte gameState;
	int animFrame2;
    int levelStart;
	int animTick;
    byte chapterState;
    byte stage;
    byte phase;
	byte mode;
    int selectedIndex;
	int animTick3;
    boolean ready;
    Image[] attriIconsRight;
	public byte blinkPhase;
    public byte eventState;
	public static final int[] offsetPairs = {19, 69, 84, 88, 97, 80, 51, 83, 43, 115, 47, 145};
	//关卡图标坐标(x, y 成对)
	public static final int[] hitBoxes = {141, 135, 84, 97, 15, 97, 53, 134, 13, 180, 84, 173, 136, 172, 84, 48, 141, 9, 46,
			11, 16, 57};
    private int loadStep;
    byte menuState;

	public void paintMenu()
	{
		if(menuState==2)
		{
		drawImageMode(dialogImages[0], 0, 0, 0);	
		}
		else
		{
		drawScene2();
		drawHud();
		}
		drawFrame((screenWidth2-120)/2,(screenHeight-150)/2,120,150,true,true);
		//绘制菜单选项
		drawImageMode(popupImages[8], (screenWidth2-popupImages[8].getWidth())/2, 115, 0);
		drawImageMode(popupImages[9], (screenWidth2-popupImages[9].getWidth())/2, 157, 0);
		for(int i=0;i<3;i++){
			
			if(initState==1) drawImageMode(popupImages[14], (screenWidth2-popupImages[14].getWidth())/2, 135, 0);
			else drawImageMode(popupImages[15], (screenWidth2-popupImages[15].getWidth())/2, 135, 0);
			
			// Pips 0 to eventState use the filled image. For example, eventState 1 fills the first
			// two pips.
			if(eventState >= i){
			drawImageMode(popupImages[10], 102+15*i, 188, 0);
			}else{
			drawImageMode(popupImages[13], 102+15*i, 188, 0);
			}
		}		
		// Toggling each frame makes the selection arrows shift by 1 pixel back and forth.
		if(blinkPhase==0){
			blinkPhase=1;
		}else{
			blinkPhase=0;
		}
		// Case images 2 and 3 are loaded the first time the menu is painted.
		if(caseImages[2]==null)loadImages(caseImages, 2, "case", 2, 3);
		if(selectedIndex==0){
		drawImageMode(caseImages[2], 86-blinkPhase, 137, 0);
		drawImageMode(caseImages[3], screenWidth2-92+blinkPhase, 137, 0);
		}else{
		drawImageMode(caseImages[2], 86-blinkPhase, 189, 0);
		drawImageMode(caseImages[3], screenWidth2-92+blinkPhase, 189, 0);
		}
		
		drawOutlinedText("返回", screenWidth2-animTick2-getTextWidth("返回"),screenHeight-bottomMargin);
		
	}

	public void paintSplash()
	{
		try {
			drawImageMode(endImages[0],(screenWidth2-endImages[0].getWidth())/2,(screenHeight-endImages[0].getHeight())/2,0);
		} 
		catch (Exception e) {}
	}
	public void paintLevelSelect() {
		// Any exception ends drawing for this frame silently.
		try {  
			
			//关卡选择页面所有元素内容
			//卷轴地图
			int boardWidth = 183;
			int boardHeight = 220;
			int cellWidth = 22;
			int cellHeight = 20;
			//起始坐标,尽量在屏幕正中间
			int originX = (screenWidth2 - boardWidth) / 2;
			int originY = ((screenHeight - boardHeight) / 2)-5;
			int startIdxX = 0;
			int endIdxX = 0;
			int offsetX = 0;
			int idx = 0;
			// The 9×22 by 12×20 tiling is larger than the 183×220 board, so it is clipped to the
			// board and the clip is reset to the full screen afterwards.
			setClipRect(originX, originY, boardWidth, boardHeight);

			for(int i = 0; i < 9; ++i) {
				for(int j = 0; j < 12; ++j) {
					drawImageMode(backgroundImages[11],originX + i * cellWidth , originY + j * cellHeight , 0);
				}
			}
			setClipRect(0, 0, screenWidth2, screenHeight);

			// hitBoxes holds 11 x, y pairs, one for each map icon.
			for(int i = 0; i < 11; ++i) {
				drawImageMode(backgroundImages[i], originX + hitBoxes[i * 2], originY + hitBoxes[i * 2 + 1], 0);
			}

			// Each entry of levelLinks[levelStart] is a triple of path index, direction and target
			// level, so length / 3 is the number of exits. For levelStart 1, 5 and 9, fewer exits
			// are open until player.level reaches the thresholds below.
			byte openCount = (byte)(levelLinks[levelStart].length / 3);
			if(levelStart == 1) {
				if(player.level == -1) {
					openCount = 1;
				} else if(player.level < 6) {
					openCount = 2;
				} else if(player.level < 8) {
					openCount = 3;
				}
			}

			if(levelStart == 5 && player.level < 11) {
				openCount = 1;
			}

			if(levelStart == 9 && player.level < 21) {
				openCount = 1;
			}

			int pathIdx;
			// A path is drawn lit only if it is the first element of one of the first openCount
			// triples; every other path is drawn in the dim colour.
			for(pathIdx = 0; pathIdx < pathPoints.length; ++pathIdx) {
				boolean onPath = false;

				for(int j = 0; j < openCount; ++j) {
					if(levelLinks[levelStart][j * 3] == pathIdx) {
						onPath = true;
						break;
					}
				}

				for(int t = 0; t < pathPoints[pathIdx].length / 2; ++t) {
					if(onPath) {
						fillRectOrLine(14548991, originX + pathPoints[pathIdx][t * 2] - 29, originY + pathPoints[pathIdx][t * 2 + 1] - 34, 8, 8);
						fillRectOrLine(16777215, originX + pathPoints[pathIdx][t * 2] + 1 - 29, originY + pathPoints[pathIdx][t * 2 + 1] + 1 - 34, 6, 6);
					} else {
						fillRectOrLine(7842474, originX + pathPoints[pathIdx][t * 2] - 29, originY + pathPoints[pathIdx][t * 2 + 1] - 34, 8, 8);
					}
				}
			}
			int nIdx = 0;
			// This picks which map icon gets the blinking outline from player.level. Above 21 it
			// stays 0.
			if(player.level<=1){
				nIdx = 1;
			}else if(player.level<=2){
				nIdx = 5;
			}else if(player.level<=3){
				nIdx = 1;
			}else if(player.level<=4){
				nIdx = 0;
			}else if(player.level<=5){
				nIdx = 1;
			}else if(player.level<=7){
				nIdx = 4;
			}else if(player.level<=8){
				nIdx = 8;
			}else if(player.level<=9){
				nIdx = 9;
			}else if(player.level<=10){
				nIdx = 8;
			}else if(player.level<=11){
				nIdx = 6;
			}else if(player.level<=12){
				nIdx = 5;
			}else if(player.level<=13){
				nIdx = 5;
			}
			else if(player.level<=14){
				nIdx = 0;
			}
			else if(player.level<=15){
				nIdx = 9;
			}
			else if(player.level<=16){
				nIdx = 9;
			}
			else if(player.level<=18){
				nIdx = 8;
			}
			else if(player.level<=19){
				nIdx = 3;
			}
			else if(player.level<=21){
				nIdx = 10;
			}
			
			//绘制最新关卡图片
			if(blinkPhase==0){
				int pw = backgroundImages[pathIdx].getWidth();
				int ph = backgroundImages[pathIdx].getHeight();
				drawRectOutline(13369344, originX + hitBoxes[nIdx*2], originY + hitBoxes[nIdx*2+1],pw-1, ph-1);
				drawRectOutline(13369344, originX + hitBoxes[nIdx*2]+1, originY + hitBoxes[nIdx*2+1]+1,pw-3, ph-3);
			    blinkPhase=1;
			}
			else
				blinkPhase=0;
			//不选关卡
			if(animFrame2 == 0) {	
				if(animTick3%2==0){
				drawImageMode(backgroundImages[12], originX  +hitBoxes[levelStart*2]+4, originY + hitBoxes[levelStart*2+1]+5, 0);
				}
				
			} else {
				//选择关卡
				byte direction;
				if(animFrame2 == 1) {
					drawImageMode(backgroundImages[12], originX  +hitBoxes[levelStart*2]+4, originY + hitBoxes[levelStart*2+1]+5, 0);
					idx = levelLinks[levelStart][chapterState * 3];
					direction = levelLinks[levelStart][chapterState * 3 + 1];
					offsetX = pathPoints[idx].length / 2;
					// Direction 0 grows the path from its first point and any other value grows it
					// back from its last point. For example, with 5 points and animTick 2,
					// direction 0 draws points 0–1 and the other direction draws points 3–4.
					if(direction == 0) {
						startIdxX = 0;
						endIdxX = animTick;
					} else {
						startIdxX = offsetX - animTick;
						endIdxX = offsetX;
					}

					for(int p = startIdxX; p < endIdxX; ++p) {
						fillRectOrLine(555518, originX + pathPoints[idx][p * 2] - 29, originY + pathPoints[idx][p * 2 + 1] - 34, 8, 8);
						fillRectOrLine(566015, originX + pathPoints[idx][p * 2] + 1 - 29, originY + pathPoints[idx][p * 2 + 1] + 1 - 34, 6, 6);
					}

					// animTick returns to 0 after the whole path has been drawn, so the path
					// animation loops.
					if(animTick < offsetX) {
						++animTick;
					} else {
						animTick = 0;
					}
				} else if(animFrame2 == 2) {
					if(animTick3%2==0){
					drawImageMode(backgroundImages[12], originX +hitBoxes[levelStart*2] + 4, originY + hitBoxes[levelStart*2+1]+5, 0);
					}
					// At player.level 12 or higher, confirming a level returns to the idle map and
					// does not start loading.
					if(player.level >= 12) {
						animTick = 0;
						animFrame2 = 0;
					} else if(animTick > 5) {
						//进入游戏
						loadingImages = new Image[1];
						gameState = 21;
						loadStep = 0;
						loadImages(loadingImages, 0, "loading1", levelStart, levelStart);
						// Levels 7 and 8 keep their own number as the stage, 10, 6 and 9 map to
						// fixed stages, and every other level maps to levelStart + 1 (for example,
						// 3 becomes stage 4).
						if(levelStart != 7 && levelStart != 8) {
							if(levelStart == 10) {
								stage = 9;
							} else if(levelStart == 6){
								stage = 15;
							}
							else if(levelStart == 9){
								stage = 16;
							} 
							else stage = (byte)(levelStart + 1);
						} else {
							stage = (byte)levelStart;
						}
						
						backgroundImages = null;
					}

					++animTick;
				}
			}

			//绘制边框
			fillRectOrLine(12875012, originX, originY, 183, 2);
			fillRectOrLine(12875012, originX, originY, 2, 220);
			fillRectOrLine(12875012, originX, originY + 220 - 2, 183, 2);
			fillRectOrLine(12875012, originX + 183 - 2, originY, 2, 220);
			fillRectOrLine(16759336, originX + 2, originY + 2, 179, 1);
			fillRectOrLine(16759336, originX + 2, originY + 2, 1, 216);
			fillRectOrLine(16759336, originX + 2, originY + 220 - 3, 179, 1);
			fillRectOrLine(16759336, originX + 183 - 3, originY + 2, 1, 216);
			fillRectOrLine(16578817, originX + 3, originY + 3, 177, 2);
			fillRectOrLine(16578817, originX + 3, originY + 3, 2, 214);
			fillRectOrLine(16578817, originX + 3, originY + 220 - 5, 177, 2);
			fillRectOrLine(16578817, originX + 183 - 5, originY + 3, 2, 214);
			fillRectOrLine(12517890, originX + 28, originY, 127, 2);
			fillRectOrLine(12517890, originX + 0, originY + 25, 2, 170);
			fillRectOrLine(12517890, originX + 28, originY + 220 - 2, 127, 2);
			fillRectOrLine(12517890, originX + 183 - 2, originY + 25, 2, 170);
			fillRectOrLine(14681092, originX + 28, originY + 2, 127, 3);
			fillRectOrLine(14681092, originX + 2, originY + 25, 3, 170);
			fillRectOrLine(14681092, originX + 28, originY + 220 - 5, 127, 3);
			fillRectOrLine(14681092, originX + 183 - 5, originY + 25, 3, 170);

			//底部显示关卡名和左右箭头
			int nameIdx = levelStart;
			// While a path is animating, the name of its target level is shown in place of the
			// current one.
			if(animFrame2 == 1) {
				nameIdx = levelLinks[levelStart][chapterState * 3 + 2];
			}
			drawOutlinedText(levelNames[nameIdx], screenWidth2 - font.stringWidth(levelNames[nameIdx]) - 2, getHeight() - font.getHeight());
			drawOutlinedText("->", getWidth() / 2 - font.stringWidth("->") / 2 + font.stringWidth("->"),
					getHeight() - font.getHeight());
			// Both arrows are offset from the centre by half the width of "->".
			drawOutlinedText("<-", getWidth() / 2 - font.stringWidth("->") / 2 - font.stringWidth("<-"),
					getHeight() - font.getHeight());
		} catch (Exception e) {
		}
	}
}
