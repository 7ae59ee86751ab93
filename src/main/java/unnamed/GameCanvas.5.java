package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    int areaWidth;

    boolean busy = false;
    boolean dialogOpen = false;
    byte errorState = 0;
    boolean exitRequested = false;
    boolean attributeOption = false;
    boolean buyFailed = false;
    boolean running = false;

    Graphics graphics;
    DirectGraphics directGraphics = null;

    Font font;

    static final int TEXT_TOP = 55;
    static final byte KEY_SKILL_USE = 9;
    static final byte BUTTON_ROW_OFFSET = 20;

    public int screenWidth2;
    public int screenHeight;
    public static final int BAR_OFFSET = -15;
    byte phase;
    Image backBuffer2;
    public boolean goldOption;
    public boolean fullscreen;
    public boolean debugMode;
    byte cursorDir;
    Image[] attriIconsRight;
    public boolean darkMode;

    // Purchase confirmation screens; errorState 3 and 2 show a single message instead
    public void drawPanel() {
        // darkMode picks pure black behind the panel; otherwise dark grey. The fill covers the
        // whole canvas, so anything drawn before this call is hidden.
        if (!darkMode) {
            graphics.setColor(50, 50, 50);
        } else {
            graphics.setColor(0, 0, 0);
        }
        graphics.fillRect(0, 0, getWidth(), getHeight());

        // errorState 3 and 2 replace every offer screen with one message. Any other value,
        // including 0, shows the offer chosen by the flags below.
        if (errorState != 3 && errorState != 2) {
            // The first chain picks between exitRequested and attributeOption. The chain at
            // buyFailed is checked on its own, so its text lands on the same rows as these.
            if (exitRequested) {
                String exitLine1 = "购买万猴狂奔术";
                String exitLine2 = "召唤沙和尚技能";
                String exitLine3 = "2元/条";
                String exitLine4 = "需发送1条";
                String exitLine5 = "共2元（不含通信费）";
                String sendLabel = "发送";
                String cancelLabel = "不发送";

                graphics.setColor(255, 255, 255);
                // Each line is centred as width/2 - textWidth/2. With width 240 and a 100-pixel
                // string, x = 70. Anchor 0 is treated as TOP|LEFT, so y is the top of the row.
                graphics.drawString(exitLine1, getWidth() / 2 - font.stringWidth(exitLine1) / 2, 0, 0);
                graphics.drawString(exitLine2, getWidth() / 2 - font.stringWidth(exitLine2) / 2, font.getHeight(), 0);
                graphics.drawString(exitLine3, getWidth() / 2 - font.stringWidth(exitLine3) / 2, font.getHeight() * 2, 0);
                graphics.drawString(exitLine4, getWidth() / 2 - font.stringWidth(exitLine4) / 2, font.getHeight() * 3, 0);
                graphics.drawString(exitLine5, getWidth() / 2 - font.stringWidth(exitLine5) / 2, font.getHeight() * 4, 0);

                String contactLabel = "客服电话:";
                String contactNumber = "010-12345678";
                graphics.drawString(contactLabel, getWidth() / 2 - font.stringWidth(contactLabel) / 2, font.getHeight() * 5, 0);
                graphics.drawString(contactNumber, getWidth() / 2 - font.stringWidth(contactNumber) / 2, font.getHeight() * 6, 0);
                // The send label sits at bottom-left and the cancel label at bottom-right, one
                // font height above the bottom edge.
                graphics.drawString(sendLabel, 0, getHeight() - font.getHeight(), 0);
                graphics.drawString(cancelLabel, getWidth() - font.stringWidth(cancelLabel), getHeight() - font.getHeight(), 0);
            } else if (attributeOption) {
                String attrLine1 = "永久开启属性点";
                String attrLine2 = "自由分配技能";
                String attrLine3 = "（游戏默认自动分配）";
                String attrLine4 = "2元/条";
                String attrLine5 = "需发送1条";
                String attrLine6 = "共2元（不含通信费）";
                String sendLabel = "发送";
                String cancelLabel = "不发送";

                graphics.setColor(255, 255, 255);
                graphics.drawString(attrLine1, getWidth() / 2 - font.stringWidth(attrLine1) / 2, 0, 0);
                graphics.drawString(attrLine2, getWidth() / 2 - font.stringWidth(attrLine2) / 2, font.getHeight(), 0);
                graphics.drawString(attrLine3, getWidth() / 2 - font.stringWidth(attrLine3) / 2, font.getHeight() * 2, 0);
                graphics.drawString(attrLine4, getWidth() / 2 - font.stringWidth(attrLine4) / 2, font.getHeight() * 3, 0);
                graphics.drawString(attrLine5, getWidth() / 2 - font.stringWidth(attrLine5) / 2, font.getHeight() * 4, 0);
                graphics.drawString(attrLine6, getWidth() / 2 - font.stringWidth(attrLine6) / 2, font.getHeight() * 5, 0);

                // The attribute screen has one more text line than the exit screen, so its contact
                // rows start at row 6 instead of 5.
                String contactLabel = "客服电话:";
                String contactNumber = "010-12345678";
                graphics.drawString(contactLabel, getWidth() / 2 - font.stringWidth(contactLabel) / 2, font.getHeight() * 6, 0);
                graphics.drawString(contactNumber, getWidth() / 2 - font.stringWidth(contactNumber) / 2, font.getHeight() * 7, 0);
                graphics.drawString(sendLabel, 0, getHeight() - font.getHeight(), 0);
                graphics.drawString(cancelLabel, getWidth() - font.stringWidth(cancelLabel), getHeight() - font.getHeight(), 0);
            }

            // This chain is independent of the one above. Only one of its five offers is drawn, in
            // the order buyFailed, running, dialogOpen, goldOption, debugMode.
            if (buyFailed) {
                String fail1 = "您的余额不足！";
                String fail2 = "购买5000金币";
                String fail3 = "(另赠送2个秘宝袋)";
                String fail4 = "2元/条";
                String fail5 = "需发送1条";
                String fail6 = "共2元（不含通信费）";
                String sendLabel = "发送";
                String cancelLabel = "不发送";

                graphics.setColor(255, 255, 255);
                graphics.drawString(fail1, getWidth() / 2 - font.stringWidth(fail1) / 2, 0, 0);
                graphics.drawString(fail2, getWidth() / 2 - font.stringWidth(fail2) / 2, font.getHeight(), 0);
                graphics.drawString(fail3, getWidth() / 2 - font.stringWidth(fail3) / 2, font.getHeight() * 2, 0);
                graphics.drawString(fail4, getWidth() / 2 - font.stringWidth(fail4) / 2, font.getHeight() * 3, 0);
                graphics.drawString(fail5, getWidth() / 2 - font.stringWidth(fail5) / 2, font.getHeight() * 4, 0);
                graphics.drawString(fail6, getWidth() / 2 - font.stringWidth(fail6) / 2, font.getHeight() * 5, 0);

                String contactLabel = "客服电话:";
                String contactNumber = "010-12345678";
                graphics.drawString(contactLabel, getWidth() / 2 - font.stringWidth(contactLabel) / 2, font.getHeight() * 6, 0);
                graphics.drawString(contactNumber, getWidth() / 2 - font.stringWidth(contactNumber) / 2, font.getHeight() * 7, 0);
                graphics.drawString(sendLabel, 0, getHeight() - font.getHeight(), 0);
                graphics.drawString(cancelLabel, getWidth() - font.stringWidth(cancelLabel), getHeight() - font.getHeight(), 0);
            } else if (running) {
                String runLine1 = "您没有剪刀";
                String runLine2 = "（秘宝袋只能剪刀开启）";
                String runLine3 = "购买10个剪刀";
                String runLine4 = "2元/条";
                String runLine5 = "需发送1条";
                String runLine6 = "共2元（不含通信费）";
                String sendLabel = "发送";
                String cancelLabel = "不发送";

                graphics.setColor(255, 255, 255);
                graphics.drawString(runLine1, getWidth() / 2 - font.stringWidth(runLine1) / 2, 0, 0);
                graphics.drawString(runLine2, getWidth() / 2 - font.stringWidth(runLine2) / 2, font.getHeight(), 0);
                graphics.drawString(runLine3, getWidth() / 2 - font.stringWidth(runLine3) / 2, font.getHeight() * 2, 0);
                graphics.drawString(runLine4, getWidth() / 2 - font.stringWidth(runLine4) / 2, font.getHeight() * 3, 0);
                graphics.drawString(runLine5, getWidth() / 2 - font.stringWidth(runLine5) / 2, font.getHeight() * 4, 0);
                graphics.drawString(runLine6, getWidth() / 2 - font.stringWidth(runLine6) / 2, font.getHeight() * 5, 0);

                String contactLabel = "客服电话:";
                String contactNumber = "010-12345678";
                graphics.drawString(contactLabel, getWidth() / 2 - font.stringWidth(contactLabel) / 2, font.getHeight() * 6, 0);
                graphics.drawString(contactNumber, getWidth() / 2 - font.stringWidth(contactNumber) / 2, font.getHeight() * 7, 0);
                graphics.drawString(sendLabel, 0, getHeight() - font.getHeight(), 0);
                graphics.drawString(cancelLabel, getWidth() - font.stringWidth(cancelLabel), getHeight() - font.getHeight(), 0);
            } else if (dialogOpen) {
                String doubleLabel = "永久开启双倍经验";
                // The empty string still takes row 1 and leaves a blank line, so the cost rows
                // here start at row 2.
                String blankLabel = "";
                String costLabel = "2元/条";
                String sendCountLabel = "需发送1条";
                String actualCostLabel = "共2元（不含通信费）";
                String sendLabel = "发送";
                String cancelLabel = "不发送";

                graphics.setColor(255, 255, 255);
                graphics.drawString(doubleLabel, getWidth() / 2 - font.stringWidth(doubleLabel) / 2, 0, 0);
                graphics.drawString(blankLabel, getWidth() / 2 - font.stringWidth(blankLabel) / 2, font.getHeight(), 0);
                graphics.drawString(costLabel, getWidth() / 2 - font.stringWidth(costLabel) / 2, font.getHeight() * 2, 0);
                graphics.drawString(sendCountLabel, getWidth() / 2 - font.stringWidth(sendCountLabel) / 2, font.getHeight() * 3, 0);
                graphics.drawString(actualCostLabel, getWidth() / 2 - font.stringWidth(actualCostLabel) / 2, font.getHeight() * 4, 0);

                String contactLabel = "客服电话:";
                String contactNumber = "010-12345678";
                graphics.drawString(contactLabel, getWidth() / 2 - font.stringWidth(contactLabel) / 2, font.getHeight() * 5, 0);
                graphics.drawString(contactNumber, getWidth() / 2 - font.stringWidth(contactNumber) / 2, font.getHeight() * 6, 0);
                graphics.drawString(sendLabel, 0, getHeight() - font.getHeight(), 0);
                graphics.drawString(cancelLabel, getWidth() - font.stringWidth(cancelLabel), getHeight() - font.getHeight(), 0);
            } else if (goldOption) {
                String goldLabel = "购买5000金币";
                String costLabel = "2元/条";
                String sendCountLabel = "需发送1条";
                String actualCostLabel = "共2元（不含通信费）";
                String sendLabel = "发送";
                String cancelLabel = "不发送";

                graphics.setColor(255, 255, 255);
                graphics.drawString(goldLabel, getWidth() / 2 - font.stringWidth(goldLabel) / 2, 0, 0);
                graphics.drawString(costLabel, getWidth() / 2 - font.stringWidth(costLabel) / 2, font.getHeight(), 0);
                graphics.drawString(sendCountLabel, getWidth() / 2 - font.stringWidth(sendCountLabel) / 2, font.getHeight() * 2, 0);
                graphics.drawString(actualCostLabel, getWidth() / 2 - font.stringWidth(actualCostLabel) / 2, font.getHeight() * 3, 0);

                String contactLabel = "客服电话:";
                String contactNumber = "010-12345678";
                graphics.drawString(contactLabel, getWidth() / 2 - font.stringWidth(contactLabel) / 2, font.getHeight() * 4, 0);
                graphics.drawString(contactNumber, getWidth() / 2 - font.stringWidth(contactNumber) / 2, font.getHeight() * 5, 0);
                graphics.drawString(sendLabel, 0, getHeight() - font.getHeight(), 0);
                graphics.drawString(cancelLabel, getWidth() - font.stringWidth(cancelLabel), getHeight() - font.getHeight(), 0);
            } else if (debugMode) {
                String levelLabel = "提升1级";
                String costLabel = "2元/条";
                String sendCountLabel = "需发送1条";
                String actualCostLabel = "共2元（不含通信费）";
                String sendLabel = "发送";
                String cancelLabel = "不发送";

                graphics.setColor(255, 255, 255);
                graphics.drawString(levelLabel, getWidth() / 2 - font.stringWidth(levelLabel) / 2, 0, 0);
                graphics.drawString(costLabel, getWidth() / 2 - font.stringWidth(costLabel) / 2, font.getHeight(), 0);
                graphics.drawString(sendCountLabel, getWidth() / 2 - font.stringWidth(sendCountLabel) / 2, font.getHeight() * 2, 0);
                graphics.drawString(actualCostLabel, getWidth() / 2 - font.stringWidth(actualCostLabel) / 2, font.getHeight() * 3, 0);

                String contactLabel = "客服电话:";
                String contactNumber = "010-12345678";
                graphics.drawString(contactLabel, getWidth() / 2 - font.stringWidth(contactLabel) / 2, font.getHeight() * 4, 0);
                graphics.drawString(contactNumber, getWidth() / 2 - font.stringWidth(contactNumber) / 2, font.getHeight() * 5, 0);
                graphics.drawString(sendLabel, 0, getHeight() - font.getHeight(), 0);
                graphics.drawString(cancelLabel, getWidth() - font.stringWidth(cancelLabel), getHeight() - font.getHeight(), 0);
            }
        } else if (errorState == 3) {
            graphics.setColor(255, 255, 255);
            String errorTitle = "信息发送失败";
            String backLabel = "返回";
            // Both single-message screens draw their title at the fixed y of 100 and show only one
            // key label, at bottom-right.
            graphics.drawString(errorTitle, getWidth() / 2 - font.stringWidth(errorTitle) / 2, 100, 0);
            graphics.drawString(backLabel, getWidth() - font.stringWidth(backLabel), getHeight() - font.getHeight(), 0);
        } else if (errorState == 2) {
            graphics.setColor(255, 255, 255);
            String unpackTitle = "softsite.example破解";
            String continueLabel = "继续";
            graphics.drawString(unpackTitle, getWidth() / 2 - font.stringWidth(unpackTitle) / 2, 100, 0);
            graphics.drawString(continueLabel, getWidth() - font.stringWidth(continueLabel), getHeight() - font.getHeight(), 0);
        }
    }

    /**
     * Everything is drawn through the graphics field, not graphics2d. The screen gets only
     * backBuffer2, copied at the end.
     */
    public void paint(Graphics graphics2d) {
        // Taken from the graphics field, so it targets the same surface as the drawing below
        // rather than graphics2d.
        directGraphics = DirectUtils.getDirectGraphics(graphics);

        // update() runs only when none of these six flags is set. The branches below follow a
        // fixed priority, with exitRequested first.
        if (!exitRequested && !attributeOption && !buyFailed && !running && !fullscreen && !dialogOpen) {
            update();
        } else if (exitRequested) {
            drawScene2();
            drawPanel();
        } else if (attributeOption) {
            // phase 0 draws the attribute offer over renderFrame2; any other phase uses drawScene2
            // like the other offers.
            if (phase == 0) {
                renderFrame2();
            } else {
                drawScene2();
            }
            drawPanel();
        } else if (buyFailed) {
            drawScene2();
            drawPanel();
        } else if (running) {
            drawScene2();
            drawPanel();
        } else if (dialogOpen) {
            drawScene2();
            drawPanel();
        } else if (areaWidth == 2) {
            graphics.setColor(0, 0, 0);
            // The fill is a fixed 240x320, while the text below is centred on screenWidth2 and
            // screenHeight.
            graphics.fillRect(0, 0, 240, 320);

            String buySuccessLabel = "您已购买";
            graphics.setColor(255, 255, 255);
            graphics.drawString(buySuccessLabel, screenWidth2 / 2 - font.stringWidth(buySuccessLabel) / 2, screenHeight / 2 - 2 * font.getHeight(), 0);

            String backLabel = "按任意键返回";
            graphics.drawString(backLabel, screenWidth2 / 2 - font.stringWidth(backLabel) / 2, screenHeight / 2 + font.getHeight(), 0);
        } else if (goldOption) {
            drawScene2();
            drawPanel();
        } else if (debugMode) {
            drawScene2();
            drawPanel();
        } else if (fullscreen) {
            drawScene2();
            // The clip is narrowed to 240x320 for the menu. The busy overlay below widens it
            // again.
            graphics.setClip(0, 0, 240, 320);
            // The top edge is (screenHeight - 140) / 2, which is 90 for a height of 320. The menu
            // rows below use the same top.
            drawFrame((screenWidth2 - 120) / 2, (screenHeight - 140) / 2, 120, 200, true, true);

            // cursorDir 0, 1 and 2 mark the selected row in yellow. Other values leave all three
            // rows white.
            if (cursorDir == 0) {
                graphics.setColor(255, 255, 0);
            } else {
                graphics.setColor(255, 255, 255);
            }
            String purchaseLabel = "购买5000金钱";
            // The rows sit at top + 1, 3 and 5 font heights, leaving a blank row between items.
            graphics.drawString(purchaseLabel, screenWidth2 / 2 - font.stringWidth(purchaseLabel) / 2, (screenHeight - 140) / 2 + font.getHeight(), 0);

            if (cursorDir == 1) {
                graphics.setColor(255, 255, 0);
            } else {
                graphics.setColor(255, 255, 255);
            }
            String levelUpLabel = "等级提升";
            graphics.drawString(levelUpLabel, screenWidth2 / 2 - font.stringWidth(levelUpLabel) / 2, (screenHeight - 140) / 2 + font.getHeight() * 3, 0);

            if (cursorDir == 2) {
                graphics.setColor(255, 255, 0);
            } else {
                graphics.setColor(255, 255, 255);
            }
            String doubleExpLabel = "双倍经验";
            graphics.drawString(doubleExpLabel, screenWidth2 / 2 - font.stringWidth(doubleExpLabel) / 2, (screenHeight - 140) / 2 + font.getHeight() * 5, 0);

            graphics.setColor(255, 0, 0);
            String hintLabel = "按#号键返回";
            // The hint goes two rows below the last item, then 5 pixels up.
            graphics.drawString(hintLabel, screenWidth2 / 2 - font.stringWidth(hintLabel) / 2, ((screenHeight - 140) / 2 + font.getHeight() * 7) - 5, 0);
        }

        // The busy overlay is drawn last, so it covers whatever screen was drawn above. The clip
        // is reset first because the fullscreen branch narrowed it.
        if (busy) {
            graphics.setClip(0, 0, getWidth(), getHeight());
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(255, 255, 255);
            String sendingLabel = "信息发送中....";
            graphics.drawString(sendingLabel, getWidth() / 2 - font.stringWidth(sendingLabel) / 2, getHeight() / 2 - font.getHeight() / 2, 0);
        }
        // The screen is updated only by this copy. Drawing done after it would not show until the
        // next paint.
        graphics2d.drawImage(backBuffer2, 0, 0, 0);
    }

    /**
     * An inner class, so each instance is tied to an enclosing GameCanvas.
     */
    public class Player2 {
        byte classType;
        int frameIndex;
        int frameCount;
        /**
         * volatile, so a write from one thread is seen by other threads without locking.
         */
        volatile byte mode;
        byte level;
        byte dashCount;
        int elapsedTicks;
        byte dirX;
        /**
         * Always allocated at 38 bytes when the object is created.
         */
        byte[] buffer = new byte[38];
        byte flagD;
        byte dirY;
        int coins = 0;
        int attack;
        int defense;
        byte attackPower;
        int exp;
        int experience;
        int flags;
        byte ammo;
        byte doneFlag;
        byte bonus;
        byte byteCount;
        byte animPhase;
    }
}
