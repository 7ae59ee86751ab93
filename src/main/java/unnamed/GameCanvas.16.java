package unnamed;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

    int counter=0;  //剪刀數量
    Font font;

    public static final int BAR_OFFSET = -15;
    public Player2 player;

    //資源組
    public Image[] loadingImages;  //Loading
    public Image[] extraImages;    //動畫
    public Image[] faceImages;
    public Image[] barImages;
    public Image[] popupImages;

    //參數
    byte gameState; //遊戲狀態
    int[] attriValues;
    byte stage;
    int frame;
    int selectedIndex; //指著第幾個card
    boolean ready;
    Image backBuffer2;

    //動畫
    public int animStep;
    public int hitCount;
    public int cooldownTicks;
    public byte bonusCount;
    public byte blinkPhase;     //0/1 交替閃爍
    public byte eventFlag;      //1=價格打八折
    public byte eventTarget;
    public byte eventDelay;     // 滾軸
    public static final int[] itemPrices = {100, 100, 200, 200, 400, 400, 1000, 1000, 100, 100,
            40, 100, 200, 300, 400, 400, 600, 600, 600, 600,
            1600, 1000, 400, 2000, 1000};
    private int loadStep;
    byte moveIndex;

    public static final byte MENU_SCENE = 5;

    public static final class GaugeLayout {
        int[][] positions = { {0,225,600}, {38,98,212}, {179,130,60}, {242,163,215}, {390,200,87}};

        int[][] gaugeRects = { {381,162,17,3}, {111,97,28,2}, {99,225,7,2}, {509,225,30,2}};
    }

    public static final class ButtonLayout {
        int[][] hitBoxes = { {203,179,20,40}, {342,179,20,60}, {327,198,70,60} };
        int[][] dividerRects = { {140,225,7,2}, {635,225,28,2}, {1098,225,30,2}, {1019,179,17,3} };
    }

    /**
     * options picks the stat, power the amount. Case 0 with experience 200 and power 35 adds 70,
     * never going above 200.
     */
    public void applyEffect(byte options, byte power) {  //強化道具效果
        switch (options) {
            case 0:  // 攻擊回復最大值的power%
                player.attack += (player.experience * power / 100);
                if (player.attack > player.experience) {
                    player.attack = player.experience;
                }
                break;
            case 1:  // 防禦回復最大值的power%
                player.defense += (player.flags * power / 100);
                if (player.defense > player.flags) {
                    player.defense = player.flags;
                }
                break;
            case 2:  // 每級+20，上限100
                // Each power level adds 20, e.g. dirY 70 with power 2 would reach 110 and is set
                // to 100.
                if ((player.dirY + power * 20) > 100) {
                    player.dirY = 100;
                } else {
                    player.dirY += power * 20;
                }
                break;
            case 3:  // 攻擊與防禦同時回復
                player.attack += (player.experience * power / 100);
                if (player.attack > player.experience) {
                    player.attack = player.experience;
                }
                player.defense += (player.flags * power / 100);
                if (player.defense > player.flags) {
                    player.defense = player.flags;
                }
                break;
            case 4:
                // power is trimmed first so bonus stops at 99 and attack and experience rise only
                // for points actually added, e.g. bonus 90 with power 20 adds 9 and raises both by
                // 45.
                if (player.bonus + power > 99) {
                    power = (byte) (99 - player.bonus);
                }
                player.bonus += power;
                player.attack += power * 5;
                player.experience += power * 5;
                break;
            case 5:
                player.byteCount += power;
                if (player.byteCount > 99) {
                    player.byteCount = 99;
                }
                break;
            case 6:
                // Same trimming as case 4, keeping doneFlag at most 99.
                if (player.doneFlag + power > 99) {
                    power = (byte) (99 - player.doneFlag);
                }
                player.doneFlag += power;
                player.flags += power * 5;
                player.defense += power * 5;
                break;
            case 7:
                player.ammo += power;
                if (player.ammo > 99) {
                    player.ammo = 99;
                }
                break;
            default:
                break;
        }
    }

    public void refreshSlots() {
        // -1 marks an empty slot; each filled slot adds one to that card's count in player.buffer
        // before the images are released.
        if (attriValues[0] != -1) {
            player.buffer[attriValues[0]]++;
        }
        if (attriValues[1] != -1) {
            player.buffer[attriValues[1]]++;
        }

        clearImages(barImages, 0, barImages.length - 1);
        clearImages(popupImages, 0, popupImages.length - 1);

        gameState = moveIndex;

    }

    public void applyAction(byte move) {     //使用卡牌效果
        switch (move) {

            case 23:
                applyEffect((byte) 0, (byte) 50);
                break;
            case 27:
                bonusCount = 10;
                break;

            case 30:
                applyEffect((byte) 4, (byte) 20);
                break;
            case 31:
                applyEffect((byte) 5, (byte) 20);
                break;
            case 32:
                applyEffect((byte) 6, (byte) 20);
                break;
            case 33:
                applyEffect((byte) 7, (byte) 20);
                break;
            case 34:
                applyEffect((byte) 0, (byte) 100);
                break;
            case 28:
                cooldownTicks = 1800;
                break;
            case 29:
                hitCount = 1800;
                break;

            case 15:
            case 16:
            case 17:
            case 18:
                if (attriValues[0] != -1) {
                    player.buffer[attriValues[0]]++;
                }
                if (attriValues[1] != -1) {
                    player.buffer[attriValues[1]]++;
                }

                clearImages(barImages, 0, barImages.length - 1);
                clearImages(popupImages, 0, popupImages.length - 1);

                // Moves 15 to 18 map to states 23 to 26, e.g. 17 gives 25. extraImages is sized 5
                // or 2 to fit the indices each state loads.
                gameState = (byte) (23 + move - 15);
                animStep = 0;
                if (gameState == 23) {
                    extraImages = new Image[5];
                    loadImages(extraImages, 0, "skill", 0, 2);
                    loadImages(extraImages, 3, "loading", 5, 6);
                } else if (gameState == 24) {
                    extraImages = new Image[5];
                    loadImages(extraImages, 0, "skill", 3, 3);
                    loadImages(extraImages, 1, "skill", 1, 2);
                    loadImages(extraImages, 3, "loading", 5, 6);
                } else if (gameState == 25) {
                    extraImages = new Image[2];
                    loadImages(extraImages, 0, "skill", 4, 5);
                } else if (gameState == 26) {
                    extraImages = new Image[2];
                    loadImages(extraImages, 0, "loading", 3, 4);
                }

                break;


            case 10:
                applyEffect((byte) 2, (byte) 1);
                break;
            case 11:
                applyEffect((byte) 2, (byte) 2);
                break;
            case 12:
                applyEffect((byte) 2, (byte) 3);
                break;
            case 13:
                applyEffect((byte) 2, (byte) 4);
                break;
            case 14:
                applyEffect((byte) 2, (byte) 5);
                break;
            case 20:
                applyEffect((byte) 3, (byte) 60);    //ATK+60%，DEF+60%
                break;


            case 19:
                if (attriValues[0] != -1) {
                    player.buffer[attriValues[0]]++;
                }
                if (attriValues[1] != -1) {
                    player.buffer[attriValues[1]]++;
                }

                gameState = 21;
                loadStep = 0;
                loadingImages = new Image[1];

                // Stages 8 to 14 and 16 go to stage 8; every other stage goes to stage 2, each
                // with its own loading picture.
                if (stage == 16 || (stage >= 8 && stage <= 14)) {
                    stage = 8;
                    loadImages(loadingImages, 0, "loading1", 8, 8);
                } else {
                    stage = 2;
                    loadImages(loadingImages, 0, "loading1", 1, 1);
                }
                break;

            case 0:
                applyEffect((byte) 0, (byte) 10);
                break;
            case 1:
                applyEffect((byte) 1, (byte) 10);
                break;
            case 2:
                applyEffect((byte) 0, (byte) 20);
                break;
            case 3:
                applyEffect((byte) 1, (byte) 20);
                break;
            case 4:
                applyEffect((byte) 0, (byte) 35);
                break;
            case 5:
                applyEffect((byte) 1, (byte) 35);
                break;
            case 6:
                applyEffect((byte) 0, (byte) 50);
                break;
            case 7:
                applyEffect((byte) 1, (byte) 50);
                break;
            case 25:
                applyEffect((byte) 0, (byte) 100);
                break;
            case 26:
                applyEffect((byte) 1, (byte) 100);
                break;

        }
    }

    /**
     * Either card being -1, or any pair no branch lists, gives -1. Branches are tested in a fixed
     * order (6, 7, 8, 21, 22, 15-19, 10-14), so a pair goes to the first branch holding one of its
     * cards, e.g. 6 with 7 is handled by the 6 branch. Each branch moves the partner card into
     * card2, so swapping the arguments gives the same odds.
     */
    public byte mergeCards(byte card1, byte card2) {   //配對兩張卡，取得結果卡牌
        byte result = -1;
        if (card1 == -1 || card2 == -1) {
            return -1;
        }
        if (card1 == 6 || card2 == 6) {
            if (card2 == 6) {
                card2 = card1;  //保留非6
            }
            // If both cards are 6, card2 stays 6. Rolls below 50 give 20, the rest give a random
            // card from 10 to 14.
            switch (card2) {
                case 6: {
                    int rand = randomRange(0,99);
                    if(rand<50){
                        result=20;
                        break;}
                    result=(byte) randomRange(10,14);
                    break;
                }
                // 6 with 7: rolls below 40 give 20, 40 to 69 give 25, 70 to 99 give 26.
                case 7: {
                    int rand = randomRange(0,99);
                    if(rand<40){
                        result=20;
                        break;}
                    if(rand<70){
                        result=25;
                        break;}
                    if(rand<100){
                        result=26;
                    }
                    break;
                }
                case 10:
                case 11:
                case 12:
                case 13:
                // 6 with 10-14: rolls below 20 give 25, otherwise 9.
                case 14: {
                    int rand = randomRange(0,99);
                    if(rand<20){
                        result=25;
                        break;}
                    result=9;
                    break;
                }
                default:
                    break;
            }
        } else if (card1 == 7 || card2 == 7) {
            if (card2 == 7) {
                card2 = card1;
            }
            // 7 with 7 has the same odds as 6 with 6.
            if (card2 == 7) { //7+7
                if(randomRange(0,99)<50){
                    result=20;
                } else {
                    result=(byte) randomRange(10,14);
                }
            } else if (card2 >= 10 && card2 <= 14) { //7+10~14
                if(randomRange(0,99)<20){
                    result=26;
                } else {
                    result=8;
                }
            }
        } else if (card1 == 8 || card2 == 8) {
            if (card2 == 8) {
                card2 = card1;
            }
            // Only 8 with 9 yields a card; the rolls split 30/25/20/15/10 over cards 10 to 14.
            if (card2 == 9) {
                int rand = randomRange(0, 99);
                if (rand < 30) {
                    result = 10;
                } else if (rand < 55) {
                    result = 11;
                } else if (rand < 75) {
                    result = 12;
                } else if (rand < 90) {
                    result = 13;
                } else if (rand < 100) {
                    result = 14;
                }
            }
        } else if (card1 == 21 || card2 == 21) {
            if (card2 == 21) {
                card2 = card1;
            }
            // Cards 15 to 19 map to 30 to 34, e.g. 17 with 21 gives 32.
            if(card2>=15&&card2<=19){
                result= (byte) (card2+15);
            }
        } else if (card1 == 22 || card2 == 22) {
            if (card2 == 22) {
                card2 = card1;
            }
            if(card2==22) {
                result=21;
            }
        } else if((card1>=15&&card1<=19)||(card2>=15&&card2<=19)){
            if (card2 >= 15 && card2 <= 19) {
                card2 = card1;
            }
            // Both cards must be in 15-19 here; a single one leaves the result at -1.
            if(card2>=15&&card2<=19) {
                result =(byte) randomRange(0,4);
                }
        } else if((card1>=10&&card1<=14)||(card2>=10&&card2<=14)) {
            if (card2 >= 10 && card2 <= 14) {
                card2 = card1;
            }
            // Both cards must be in 10-14; a 10-14 card with 6 or 7 was already handled above.
            if(card2>=10&&card2<=14) {
                result =(byte) randomRange(10,14);
            }
        }
        return result;
    }




    public void paintScreen() {


//手牌狀態
        fillRectOrLine(9574423, 45, 90, 145, 27);
        drawFrame(46, 91, 143, 25, true, false);
        // The grid is 5 columns by 3 rows of 29px cells. eventDelay scrolls by whole rows, so
        // position = (row + eventDelay) * 5 + column, e.g. eventDelay 2, row 1, column 3 gives 18.
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 3; y++) {
                int heightt = y * 29;
                int widthh = 16 + x * 29;
                int x2 = widthh + 29;
                int y2 = heightt + 102 + 23;

                int position = (y + eventDelay) * 5 + x;
                // Icons are spread over four strips with 25px per icon: 0-14, 15-29, 30-34 and
                // 35-37. Position 38 and up draws an empty frame and skips the count.
                if (position < 15) {
                    drawImageClipped(barImages[25], x2 + 3, y2 + 4, position * 25, 0, 24, 22);
                } else if (position < 30) {
                    drawImageClipped(barImages[26], x2 + 3, y2 + 4, (position - 15) * 25, 0, 24, 22);
                } else if (position < 35) {
                    drawImageClipped(barImages[27], x2 + 3, y2 + 4, (position - 30) * 25, 0, 24, 22);
                } else if (position < 38) {
                    drawImageClipped(barImages[28], x2 + 3, y2 + 4, (position - 35) * 25, 0, 24, 22);
                } else {
                    drawImageMode(barImages[24], x2 + 3, y2 + 3, 0);
                    drawImageMode(barImages[23], x2, y2, 0);
                    continue;
                }

                // A held count of zero gets the dim overlay.
                if (player.buffer[position] == 0) {
                    drawImageMode(barImages[24], x2 + 3, y2 + 3, 0);
                }

                drawImageMode(barImages[23], x2, y2, 0);

                // Counts are drawn only below position 35, 5px per digit from barImages[34]; the
                // tens digit appears only from 10.
                if (position < 35) {
                    if (player.buffer[position] >= 10) {
                        drawImageClipped(barImages[34], x2 - 5 + 23, y2 + 20, player.buffer[position] / 10 * 5, 0, 5, 7);
                    }
                    drawImageClipped(barImages[34], x2 + 23, y2 + 20, player.buffer[position] % 10 * 5, 0, 5, 7);
                }
            }
        }





//剪刀狀態
        setColor(0xffffff);
        // The item name sits 15px right of the scissors text, so its x follows that text's width.
        drawSmallText(itemNames[selectedIndex],(46+font.stringWidth(new StringBuffer().append("剪刀:").append(counter).toString())+15) , 95);
        drawSmallText(new StringBuffer().append("剪刀:").append(counter).toString(), 46, 95);

//當下卡的商店商品
        if(selectedIndex<25){
        drawImageMode(faceImages[12], 169, 93, 0);

            int number = itemPrices[selectedIndex];

            if (gameState == 18 && eventFlag == 1) {
                // 20% off in integer maths, e.g. 400 becomes 320.
                number = number*80/100;
            }

        // These are the thousands, hundreds and tens digits; the last digit drawn is always 0.
        // 1600 draws 1, 6, 0, 0; 320 skips the thousands and draws 3, 2, 0; zero leading digits
        // are skipped by moving xxx.
        int number100= number/1000;
        int number10= (number-number100*1000)/100;
        int number1= number%100/10;
        int xxx=15+101;
            if(number100!=0){
                drawImageClipped(barImages[34], xxx -6 + 29 + 25, 108, number100 * 5, 0, 5, 7);
                drawImageClipped(barImages[34], xxx + 29 + 25, 108, number10 * 5, 0, 5, 7);
                xxx+=6;
            }else if(number10!=0){
                xxx=119;
                drawImageClipped(barImages[34], xxx -6 + 29 + 25, 108, number10 * 5, 0, 5, 7);
            }
            drawImageClipped(barImages[34], xxx + 29 + 25, 108, number1 * 5, 0, 5, 7);
            drawImageClipped(barImages[34], xxx + 6 + 29 + 25, 108, 0, 0, 5, 7);

        }


      //商店滾軸
        if(eventDelay>0){drawImageClipped(barImages[35], 12 + 167, 106+12, 0, 0, 9, 6);}
        if(eventDelay<5){drawImageClipped(barImages[35], 12 + 167, 106+108, 0, 6, 9, 6);
        }

        // Flips on every paint, so the cursor alternates between popupImages[6] and [5], shifted
        // 1px. In state 18 with eventTarget set it holds still.
        if(blinkPhase==0){
            blinkPhase=1;}else{
            blinkPhase=0;
        }
        if (gameState == 18 && eventTarget != 0) {
            blinkPhase = 0;
        }
        // The row subtracts eventDelay so the cursor stays on the scrolled card.
        drawImageMode(popupImages[6 - blinkPhase], selectedIndex % 5 * 29 + 16 - 1 - blinkPhase + 29, (selectedIndex / 5 - eventDelay) * 29 + 102 - blinkPhase + 23, 0);
    }
}
