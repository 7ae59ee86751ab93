package unnamed;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameCanvas  extends FullCanvas implements Runnable {
    Font font;
    byte rightMargin=5;
    byte bottomMargin=25;
    static final byte KEY_SKILL_SELECT=7;
    static final byte STEP_SIZE=5;

    public int screenWidth2;
    public int screenHeight;
    public int cameraX2;
    public int cameraY2;
    public static final int 虚幻=-15;
    public Enemy[] sprites;
    public Player2 player;
    public int[][] tiles;
    public Image[] dialogImages;
    public Image[] itemImages2;
    public Image[] itemImages;
    public Image[] barImages;
    public Image[] caseImages;
    public Image[] popupImages;

    byte afterPhase;
    int animTick;
    int[] attriValues;
    byte[][] reels;
    byte phase;
    int frame;
    int selectedIndex;
    int animTick3;
    boolean ready;
    byte[] dropIds;
    int freezeTimer;

    int buyTimer;
    Image[] digitImages;
    Image[] attriIconsLeft;
    Image[] attriIconsRight;
    Image[] attriImages;
    static final byte RIGHT_FACING=2;
    public byte blinkPhase;
    public byte eventFlag;
    public byte eventTarget;
    public byte eventDelay;
    /**
     * Eight x,y pairs. The first four are the selectable boxes and the last four are the number
     * panels drawn with index f+4.
     */
    public static final int[] boxCoords={73, 136, 144, 136, 73, 159, 144, 159, 52, 134, 122, 134, 52, 157, 122, 157};
    /**
     * Read as screen positions in phase 1: [0],[1] is the list origin, [4],[5] the label origin,
     * and pairs 3..5 the three popup marks.
     */
    public static final int[] frameDurations={19, 69, 84, 88, 97, 80, 51, 83, 43, 115, 47, 145};
    /**
     * Three x,y slot positions for phase 3. selectedIndex picks the pair for the cursor.
     */
    public static final int[] ROW_HEIGHTS={35, 73, 114, 73, 73, 146};
    byte inputState;
    public final String[] itemNames;
    int itemIndex;
    public String[][] dialogLines;
    public void paintMenu2() {
        try{
            // Scene and HUD are drawn under a clip of the bottom 20 rows. The full-screen clip is
            // restored before the menu.
            setClipRect( 0, screenHeight-20, screenWidth2 , 20);
            drawScene2();
            drawHud();
            setClipRect( 0, 0, screenWidth2 , screenHeight );
            int  f = 0;
            // Four tabs 39 px apart starting at x 39. The tab equal to phase is drawn raised, at y
            // 64 instead of 73.
            for( f=0;f<4;f++){
                if(f!=phase){
                    drawImageMode(barImages[1],f*39+10+29,73,0);
                    drawImageMode(barImages[6+f],f*39+10+7+29,76,0);
                }else{
                    drawImageMode(barImages[0],f*39+10+29,64,0);
                    drawImageMode(barImages[2+f],f*39+10+9+29,68,0);
                }
            }
            fillRectOrLine( 16776105, 39, 85, 157, 138);
            drawFrame( 39, 85, 157, 138, false, true);
            if(phase==0){
                drawFrame( 47, 99, 141, 111, true, true);
                // Percentage of coins over exp. With exp 0 this throws, and the catch below
                // silently abandons the rest of the frame.
                drawProgressBar( 102, 135, 79 ,  1 , (player.coins*100/player.exp) );
                drawImageMode(attriImages[0],76, 136, 0);
                drawImageMode(attriImages[1],54, 158, 0);
                drawImageMode(attriImages[2],54, 181, 0);
                drawImageMode(attriImages[3],120, 158, 0);
                drawImageMode(attriImages[4],115, 181, 0);
                drawImageMode(attriImages[5],54, 108, 0);
                drawImageMode(barImages[33],55, 135, 0);
                for(f=0;f<4;f++){
                    if(selectedIndex==f){
                        drawImageMode(attriImages[6],boxCoords[f*2]+29, boxCoords[f*2+1]+23, 0);
                    }else{
                        drawImageMode(barImages[17],boxCoords[f*2]+29, boxCoords[f*2+1]+23, 0);
                    }
                    drawImageMode(barImages[16],boxCoords[(f+4)*2]+29, boxCoords[(f+4)*2+1]+23, 0);
                    byte ones=0 ;
                    byte tens=0 ;
                    if(f==0){
                        // The values are split into two digits from a 5x7 strip. For example, 37
                        // is drawn as x 15 then x 35. The tens digit is hidden when 0, and values
                        // of 100 or more index past glyph 9.
                        ones=(byte)(player.ammo%10) ;
                        tens=(byte)(player.ammo/10);
                    }else if(f==1){
                        ones=(byte)(player.doneFlag%10) ;
                        tens=(byte)(player.doneFlag/10) ;
                    }else if(f==2){
                        ones=(byte)(player.bonus%10) ;
                        tens=(byte)(player.bonus/10) ;
                    }else if(f==3){
                        ones=	(byte)(player.byteCount%10) ;
                        tens=(byte)(player.byteCount/10) ;
                    }
                    if(tens!=0){
                        drawImageClipped( barImages[34],boxCoords[(f+4)*2]+3+29,boxCoords[(f+4)*2+1]+2+23, 5 * tens,0, 5, 7);
                    }
                    drawImageClipped( barImages[34],boxCoords[(f+4)*2]+8+29,boxCoords[(f+4)*2+1]+2+23, 5 * ones,0, 5, 7);
                }
                // A one-digit level sits at x 82. With two digits, the tens digit takes 82 and the
                // ones move to 90.
                if(player.level/10!=0){
                    drawImageMode(attriIconsLeft[player.level/10],82, 134, 0);
                }
                if(player.level/10==0){
                    drawImageMode(attriIconsLeft[player.level%10],82, 134, 0);
                }else{
                    drawImageMode(attriIconsLeft[player.level%10],90, 134, 0);
                }
                if(player.attackPower/10!=0){
                    drawImageMode(digitImages[player.attackPower/10],90, 115, 0);
                }
                drawImageMode(digitImages[player.attackPower%10],96, 115, 0);
            }else if(phase==1){
                for(f=0;f<4;f++){
                    // Rows are 31 px apart. Each icon is cut from a strip at 25*f, 24 px wide.
                    drawImageClipped( barImages[22],frameDurations[0]+3+29,frameDurations[1]+3+f*31+23,  25 * f,0, 24, 24);
                    if(f!=selectedIndex){
                        drawImageMode(barImages[24],frameDurations[0]+3+29,frameDurations[1]+3+f*31+23,0);
                    }
                    drawImageMode(barImages[23],frameDurations[0]+29,frameDurations[1]+f*31+23, 0);
                    drawImageMode(barImages[18+f],frameDurations[4]+29,frameDurations[5]+f*31+23, 0);
                    fillRectOrLine( 5377035,frameDurations[0]+29,frameDurations[1]+30+f*31+23, 162-frameDurations[0], 1);
                }
                drawImageMode(barImages[36],93,185, 0);

                drawImageMode(popupImages[26],85,158, 0);
                drawImageMode(popupImages[28],77,123, 0);
                drawImageMode(popupImages[27],84,91,0);
                for (f=0;f<3;f++) {
                    drawImageMode(popupImages[25],frameDurations[(3+f)*2]+29,frameDurations[(3+f)*2+1]+23, 0);
                }
            }else if(phase==2){
                paintScreen();
            }else if(phase==3){
                for(f=0;f<3;f++){
                    // -1 marks an empty slot. Values 0-14, 15-29, 30-34 and 35-38 select sheets
                    // 25, 26, 27 and 28, with cells 25 px apart. For example, value 17 uses sheet
                    // 26 at x 50. A value of 39 or more draws no icon but still indexes itemNames1
                    // for its label.
                    if(attriValues[f]==-1){
                        drawImageMode(barImages[24],ROW_HEIGHTS[f*2]+3+29,ROW_HEIGHTS[f*2+1]+3+23, 0);

                    }else if(attriValues[f]<15){
                        drawImageClipped( barImages[25],ROW_HEIGHTS[f*2]+3+29,ROW_HEIGHTS[f*2+1]+4+23, attriValues[f]* 25,0, 24, 22);
                    }else if(attriValues[f]<30){
                        drawImageClipped( barImages[26],ROW_HEIGHTS[f*2]+3+29,ROW_HEIGHTS[f*2+1]+4+23, (attriValues[f]-15) * 25,0, 24, 22);
                    }
                    else if(attriValues[f]<35){
                        drawImageClipped( barImages[27],ROW_HEIGHTS[f*2]+3+29,ROW_HEIGHTS[f*2+1]+4+23,  (attriValues[f]-30) * 25,0, 24, 22);

                    }else if(attriValues[f]<39){
                        drawImageClipped( barImages[28],ROW_HEIGHTS[f*2]+3+29,ROW_HEIGHTS[f*2+1]+4+23, (attriValues[f]-35)*25 ,0, 24, 22);
                    }
                    drawImageMode(barImages[23],ROW_HEIGHTS[f*2]+29,ROW_HEIGHTS[f*2+1]+23, 0);
                    setColor(0x804040);
                    if(attriValues[f]!=-1){
                        drawSmallText( itemNames1[attriValues[f]],ROW_HEIGHTS[f*2]+15-getTextWidth(itemNames1[attriValues[f]])/2+29, ROW_HEIGHTS[f*2+1]+34+23);
                    }
                }
                // Toggles on every paint, so the blink rate follows the repaint rate.
                if(blinkPhase==0){
                    blinkPhase=1;
                }else{
                    blinkPhase=0;
                }
                if(ready){
                    int zero = 0;
                    byte progress;
                    // Progress is buyTimer*20, so ticks 0..4 give 0,20,...,80. From tick 5 it is
                    // pinned at 100.
                    if(buyTimer<5){
                        progress=(byte) (buyTimer*20);
                    }else{
                        progress=(byte)100;
                    }

                    drawProgressBar( 54, 151, 130, 3 ,progress );
                    byte icon=(byte)-1;
                    if(buyTimer==5){
                        // The merge is rolled once, on the tick buyTimer reaches 5. It succeeds
                        // when byteCount/2+30 exceeds randomRange(0,99). For example, byteCount 20
                        // gives a threshold of 40.
                        if(player.byteCount/2+30>randomRange(0,99)){
                            attriValues[2]=mergeCards((byte)attriValues[0],(byte)attriValues[1]);
                        }else{
                            attriValues[2]=-1;
                        }
                        if(attriValues[2]!=-1){
                            player.buffer[attriValues[2]]++;
                        }
                        // Both input slots are emptied whatever the outcome, so the consumed cards
                        // are gone even when the merge fails.
                        attriValues[1]=attriValues[0]=(byte)(int)-1;
                    }else if(buyTimer==7||buyTimer==9){
                        icon=(byte)31;
                    }else if(buyTimer==8||buyTimer>=10){
                        icon=(byte)32;
                    }
                    if(attriValues[2]==-1){
                        // A failed merge shifts to icons 29/30. The -1 case becomes -3, which is
                        // still skipped by the icon>0 test.
                        icon=(byte)(icon-2);
                    }
                    if(icon>0)
                        drawImageMode(barImages[icon],(screenWidth2-barImages[icon].getWidth())/2,150-barImages[icon].getHeight()+23, 0);
                    // Wrapping back to 100 keeps buyTimer at 10 or above, so the final icon stays
                    // up and the counter cannot overflow.
                    if(buyTimer>1000){
                        buyTimer=100;
                    }else{
                        buyTimer++;
                    }
                    blinkPhase=0;
                }else{
                    drawProgressBar( 54, 151, 130, 3 ,0 );
                    drawImageMode(popupImages[6-blinkPhase],ROW_HEIGHTS[selectedIndex*2]-blinkPhase+29,ROW_HEIGHTS[selectedIndex*2+1]-blinkPhase+23,0);
                }
            }
            drawOutlinedText("返回", screenWidth2-rightMargin-getTextWidth("返回"), screenHeight-font.getHeight());
            drawOutlinedText("菜单移动:4628", 5,screenHeight- font.getHeight());
            // inputState counts down the remaining frames of the tooltip.
            if(inputState>0){
                int top=130;
                // Row 0 puts the tooltip at y 159, row 1 at 188, and any other row at 120.
                byte row=(byte)(selectedIndex/5-eventDelay);
                if(row==0){
                    top=top+29;
                }else if(row==1){
                    top=top+58;
                }else{
                    top=top-10;
                }

                drawFrame((screenWidth2-176)/2,top,176,50, true, true );
                setColor(0xffffff);
                drawSmallText(  itemNames[selectedIndex], 40,top+19);

                inputState--;
            }
        } catch( Exception e)
        {

        }
    }
    public void paintBattle() {
        setClipRect( 0, screenHeight-20, screenWidth2 , 20);
        drawScene2();
        drawHud();
        setClipRect( 0, 0, screenWidth2 , screenHeight );
        // eventFlag -1 is a two-choice prompt. Phase 0 puts the cursor on the left button (x 70)
        // and any other phase on the right (x 140).
        if(eventFlag==-1){
            drawImageMode(dialogImages[0],65,3,0);
            drawImageMode(dialogImages[1],6,6,0);
            setColor(0xffffff);
            drawSmallText(  dialogues[2][0], 74,13);
            drawImageMode(dialogImages[2],70,130,0);
            drawImageMode(dialogImages[3],140,130,0);
            if(blinkPhase==0){
                blinkPhase=1;
            }else{
                blinkPhase=0;
            }
            if(phase==0){
                drawImageMode(popupImages[6-blinkPhase],70-blinkPhase,130-blinkPhase,0);
            }else{
                drawImageMode(popupImages[6-blinkPhase],140-blinkPhase,130-blinkPhase,0);
            }
        }else{
            // Scene and HUD are drawn again here with the full-screen clip.
            drawScene2();
            drawHud();
            if(eventTarget!=0){
                drawImageMode(dialogImages[0],65,3,0);
                drawImageMode(dialogImages[1],6,6,0);
                setColor(0xffffff);
                // Each entry spans three lines starting at eventTarget*3, and only the first two
                // are shown.
                drawSmallText(  dialogues[2][eventTarget*3], 74,13);
                drawSmallText(  dialogues[2][eventTarget*3+1], 74,29);
            }
            fillRectOrLine( 16776105, (screenWidth2-157)/2-3, 81, 160, 145);
            drawFrame( (screenWidth2-157)/2-3, 81, 160, 145, false, true);
            paintScreen();
        }
        if(eventFlag==-1){
            drawOutlinedText("返回", screenWidth2-rightMargin-getTextWidth("返回"), screenHeight-bottomMargin);
        }else{
            drawOutlinedText("返回", screenWidth2-rightMargin-getTextWidth("返回"), screenHeight-bottomMargin);
        }
        // The tooltip is suppressed while the prompt is open.
        if(inputState>0&&eventFlag!=-1){
            int top=130;
            byte row=(byte)(selectedIndex/5-eventDelay);
            if(row==0){
                top=top+29;
            }else if(row==1){
                top=top+58;
            }else{
                top=top-10;
            }
            drawFrame((screenWidth2-176)/2,top,176,50, true, true );
            setColor(0xffffff);
            drawSmallText(  itemNames[selectedIndex], 40,top+19);

            inputState--;
        }

    }
    public void paintMonsterSprite(int monster)
    {
        try{
            // Each tile row is {x, y, type}. Type -1 is not drawn at all.
            if(tiles[monster][2]==-1){
                return;
            }
            int f;
            int f2;
            int counter = 0;
            // Types 0, 10 and 11 use case image 0 and all others use image 1. Either is anchored
            // bottom-centre on the tile point.
            if(tiles[monster][2]!=0&&tiles[monster][2]!=11&&tiles[monster][2]!=10){
                f=1;
            }else{
                f=0;
            }
            drawImageAtCamera( caseImages[f], (tiles[monster][0])-caseImages[f].getWidth()/2,tiles[monster][1]-caseImages[f].getHeight(),0);

            if(tiles[monster][2]==11){
                // 三列转轮的纵向偏移
                f=-53;
                // There are three reel columns 30 px apart. Each shows three symbols 28 px apart,
                // and frames overlay the top and bottom symbol.
                for( f2 = 0; f2 < 3; f2++)
                {
                    drawOverlay( caseImages[5+reels[f2][0]],tiles[monster][0]-44+f2*30, tiles[monster][1]-160+62+f,0);
                    drawOverlay( caseImages[5+reels[f2][1]],tiles[monster][0]-44+f2*30,tiles[monster][1]-160+90+f,0);
                    drawOverlay( caseImages[5+reels[f2][2]],tiles[monster][0]-44+f2*30,tiles[monster][1]-160+118+f,0);
                    drawOverlay( caseImages[4],tiles[monster][0]-44+f2*30,tiles[monster][1]-160+62+f,0);
                    drawOverlay( caseImages[4],tiles[monster][0]-44+f2*30,tiles[monster][1]-160+118+f,0);
                    // A reel whose attriValues entry is 0 blinks its indicator for 2 of every 4
                    // ticks.
                    if(animTick%4>=2&&attriValues[f2]==0){
                        drawOverlay( caseImages[14],tiles[monster][0]-88+57+f2*30-caseImages[14].getWidth()/2,tiles[monster][1]-160+148+f,0);
                    }else{
                        drawOverlay( caseImages[15],tiles[monster][0]-88+57+f2*30-caseImages[15].getWidth()/2,tiles[monster][1]-160+148+f,0);
                    }

                }
                // The side pieces move 0..3 px with animTick%4, in opposite directions.
                drawOverlay( caseImages[2],tiles[monster][0]-88+34+1*(animTick%4),tiles[monster][1]-160+99+f,0);
                drawOverlay( caseImages[3],tiles[monster][0]-88+134-1*(animTick%4),tiles[monster][1]-160+99+f,0);
                if(animTick>=1000){
                    animTick=0;
                }else{
                    animTick++;
                }
            }else if(tiles[monster][2]==1&&freezeTimer>3){
                int clipHeight;
                // The freeze animation starts after 4 paints and repeats every 10. Step 0 is 1 px
                // tall, steps 1..7 grow 3 px each (step 3 is 10 px), and steps 8 and 9 hold at 22.
                int top=((freezeTimer-4)%10);
                if(top==0){
                    clipHeight=1;
                }else if(top<8){
                    clipHeight=top*3+1;
                }else{
                    clipHeight=22;
                }
                // The shown drop advances one dropIds entry every 10 paints. Once the index passes
                // the array end, the exception ends this method's drawing.
                int chainIdx=dropIds[(freezeTimer-4)/10]%15;
                // This fill is given screen coordinates with the camera already subtracted, while
                // drawOverlay below is given world coordinates.
                fillRectOrLine( 0, tiles[monster][0]-15-cameraX2,tiles[monster][1]-75-26-cameraY2, 30, 30);
                // flagD 20 forces icon column 50 (index 2) and a fixed label instead of the
                // dropIds choice.
                if(player.flagD!=20){
                    drawOverlayClipped( itemImages[0],tiles[monster][0]-12 ,tiles[monster][1]-75-clipHeight,chainIdx*25,0,24,clipHeight);
                }else{
                    drawOverlayClipped(itemImages[0], tiles[monster][0]-12, tiles[monster][1]-75-clipHeight,50,0, 24,clipHeight);
                }
                drawOverlay(itemImages[1],tiles[monster][0]-15,tiles[monster][1]-75-26,0);
                String label;
                int textX,textY;
                if(player.flagD!=20){
                    label=itemNames1[itemIndex+chainIdx];
                    textX=tiles[monster][0]-getTextWidth(itemNames1[itemIndex+chainIdx])/2-cameraX2;
                    textY=tiles[monster][1]-40-clipHeight-cameraY2;
                }else{
                    label="水帘珠";
                    textX=tiles[monster][0]-getTextWidth(label)/2-cameraX2;
                    textY=tiles[monster][1]-40-clipHeight-cameraY2;
                }
                drawOutlinedText(label,textX,textY);
            }
            // Counts every paint of a type-1 tile, including the first 4 that draw nothing.
            if(tiles[monster][2]==1){
                freezeTimer++;
            }
        }catch(Exception e){
        }
    }
    public void paintHeader(byte kind,int x,int y)
    {
        drawImageMode(dialogImages[0],65,3,0);
        // -1 in iconMap means no portrait.
        if(iconMap[kind][phase]!=-1){
            drawImageMode(dialogImages[iconMap[kind][phase]],6,8,0);
        }
        setColor(0xffffff);
        for(int line = 0; line<3; line++){
            // Kinds above 13 read dialogLines from index 0. Each phase pages three lines, spaced
            // 16 px apart.
            if(kind>13){
                drawSmallText(  dialogLines[kind-14][line+phase*3], 74,13+line*16);
            }else{
                drawSmallText(  dialogues[kind][line+phase*3], 74,13+line*16);
            }

        }
        // x of -1 skips the sprite. Otherwise it alternates two frames on animTick3 parity, with
        // its bottom at y.
        if( x != -1)
        {
            drawImageAtCamera( itemImages2[animTick3%2+0],x ,y-itemImages2[animTick3%2+0].getHeight(),player.classType);
        }


    }
    public static final class SceneData {
        int[][] hitBoxes = {
                {0, 191, 1056},
                {100, 136, 106},
                {269, 136, 36},
                {331, 73, 109},
                {384, 136, 108},
                {565, 136, 138},
                {764, 74, 108},
        };

        int[][] frames = {
                {0, 4, 170, 20, 320},
                {0, 4, 530, 380, 680},
                {0, 1, 860, 730, 980}
        };
        int[][] anchors = {{340, 191, 0}, {694, 191, 0}};
    }
    public static final class CameraRects {
        int[][] cameraPoints = {
                {0 * 16, 191, 22 * 16},
                {55,129, 47},
                {147, 74, 47},
                {147, 129, 47},
                {235, 129, 47},
        };
    }

    public static final class ButtonLayout {
        int[][] hitBoxes = {
                {203, 179, 20, 40},
                {342,179, 20, 60},

                {327, 198, 70, 60},
        };

        int[][] dividerRects = {
                {140, 225, 7, 2},
                {635, 225, 28, 2},
                {1098, 225, 30, 2},
                {1019, 179, 17, 3},
        };
    }
}
