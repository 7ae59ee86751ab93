package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen Nokia canvas that draws the intro, the menus, the attribute screens and the help
 * pages. Which screen is drawn depends on gameState.
 */
public class GameCanvas extends FullCanvas implements Runnable
{
  Image buttonImage = null;
  byte dialogMode = ((byte)(0)), dialogCode = ((byte)(0)), errorState = ((byte)(0));
  Graphics graphics;
  Font font;
  byte animTick2 = 5;
  byte bottomMargin = 25;
  static final byte BUTTON_ROW_OFFSET = 20;
  static final byte ROW_HEIGHT = 27;

  public int screenWidth2;
  public int screenHeight;
  public static final int BAR_OFFSET = -15;
  public Player2 player;

  public Image[]
      dialogImages;
  public Image[]
      loadingImages;
  public Image[]
      popupImages;

  byte gameState;
  int animTick;
  boolean animating;
  int attriCursor;
  int[] attriValues;
  byte stage;
  byte phase;
  int selectedIndex;
  int animTick3;
  public boolean keyLocked;
  Image[]
      digitImages;
  Image[]
      attriIconsLeft;
  Image[]
      attriIconsRight;
  public String[] creditLines;
  /**
   * Five x,y anchors, one per entry on the gameState 20 screen, indexed by attriCursor. Each
   * anchor is drawn 7 pixels higher than stored.
   */
  public static final int[][] buttonPositions =
  {
    {87,84},
    {135,49}, {181,84}, {167,142},
    {103,142}
  };

  public boolean darkMode;
  String[][]
      helpTexts;
  public byte eventFlag;
  public static final byte
      FRAME_STEP = 4;
  private int loadStep;

  Image
      cursorImage;
  public static int scrollOffset;

  /**
   * Draws one frame for gameState 1, 2, 15, 19 or 20. Any other state draws nothing here. sou is
   * always 0, so every "- sou" term leaves its coordinate unchanged.
   */
  public void renderFrame2()
  {
    int sou=0;
    if(gameState==1)
    {
      int an = 72;
      drawImageMode(dialogImages[0], 0,0, 0);
      // The slide runs at 3 pixels per tick, so tick 24 lands on 72, the resting value. Tick 25
      // therefore continues without a jump.
      if(animTick < 25)
        an=animTick*3;
      drawImageMode(dialogImages[1],an,262 - sou, 0);
      if(animTick==25)
        drawImageMode(dialogImages[2],73,83 - sou, 0);
      else if(animTick==26)
        drawImageMode(dialogImages[2],61,77 - sou, 0);
      else if(animTick==26)
        drawImageMode(dialogImages[3],7,19 - sou, 0);
      else if(animTick==27)
        drawImageMode(dialogImages[3],1,10 - sou, 0);
      else if(animTick>=28)
        drawImageMode(dialogImages[4],0,0 - sou, 0);
      // Before the steady display from tick 33, this image shows on ticks 30 and 32 only, giving a
      // blink.
      if(animTick>=29  && animTick<=32&& animTick%2==0)
        drawImageMode(dialogImages[5],(screenWidth2-193)/2,105 - sou, 0);
      if(animTick>=33)
        drawImageMode(dialogImages[5],(screenWidth2-193)/2,105 - sou, 0);
      if(animTick>=33){
        // Adding animTick%2 bobs the image up and down by one pixel on alternate frames.
        drawImageMode(dialogImages[7],(screenWidth2-101)/2,(screenHeight-48)+(animTick%2), 0);
      }
      animTick++;
    }
    else if(gameState==2)
    {
      drawImageMode(dialogImages[0], 0,0, 0);
      if(darkMode)
      {
        // confirmation before a new game overwrites the saved record
        int rw = (screenWidth2-150)/2;
        int rh = ((screenHeight-100)/2);
        // Loads only while slot 15 is still empty, so the load runs once instead of on every
        // frame.
        if (popupImages[15]==null)
          loadImages(popupImages, 0, "popup", 0, 15);

        // The box is 10 pixels wider than the first line. The second line reuses the first line's
        // x, so both lines start at the same left edge.
        drawFrame(getWidth()/2-(font.stringWidth("开始新游戏会删除")+10)/2, rh, font.stringWidth("开始新游戏会删除")+10,85,true,true);
        setColor(0xffffff);

        drawSmallText("开始新游戏会删除", getWidth()/2 - font.stringWidth("开始新游戏会删除")/2, rh+18);
        drawSmallText("记录,是否继续?", getWidth()/2 - font.stringWidth("开始新游戏会删除")/2, rh+50);

        drawText("是", 3, screenHeight - bottomMargin);
        drawText("否", screenWidth2 - getTextWidth("否") - 2, screenHeight - bottomMargin);

      }
      else
      {
        drawImageMode(dialogImages[8],(screenWidth2-200)/2, 226 - sou, 0);
        final int xywz = (screenWidth2-buttonImage.getWidth())/2+1;
        // buttonImage is a vertical strip of 15-pixel rows. Row eventFlag is drawn, so eventFlag 2
        // shows source rows 30..44.
        drawImageClipped(buttonImage, xywz, 240 - sou, 0, 15*eventFlag, buttonImage.getWidth(), 15);
        drawOutlinedText("确定", 2, screenHeight - bottomMargin);
        if(animating)
        {
          // m steps through 0..6 while animTick3 counts up to 7. At step 4 eventFlag takes phase,
          // so the button row changes in the middle of the animation.
          int m = animTick3%7;
          if(m==2 || m==6)
            drawImageMode(dialogImages[6],75,246 - sou, 0);
          else if(m==3 || m==5)
            drawImageMode(dialogImages[11],70,241 - sou, 0);
          else if(m==4)
          {
            drawImageMode(dialogImages[10],69,236 - sou, 0);
            eventFlag = phase;
          }
          // animTick3 is not reset here, so the animation plays once per time it is started.
          if(animTick3>= 7)
          {
            animating = false;
          }
          else
            animTick3++;
        }
      }
      // Drawn after the screen above and starting with a full-screen black fill, so this overlay
      // hides everything under it.
      if(keyLocked)
      {
        // purchase prompt
        graphics.setColor(0,0,0);
        graphics.fillRect(0,0,getWidth(),getHeight());
        String loadingStr="";
        String loadingStr2="";
        String loadingStr3="";
        String  loadingStr4="";
        String loadingStr5="";
        String loadingStr6="";
        String loadingStr7="";
        String loadingStr8 = "您的余额不足！";
        String loadingStr9 = "是否购买5000金币";
        String price = "2元/条";
        String loadingStr11 = "需发送1条";
        String loadingStr12 = "共2元（不含通信费）";
        String loadingStr13 = "发送";
        String loadingStr14 = "不发送";
        // For errorState 2 and 3 the prompt text is skipped. Only the result message further down
        // is shown.
        if(errorState==3 ||errorState==2)
        {

        }
        else
        {   graphics.setColor(255,255,255);
          graphics.drawString(loadingStr8,(getWidth()/2-(font.stringWidth(loadingStr8)/2)), 0, 0);
          graphics.drawString(loadingStr9,(getWidth()/2-(font.stringWidth(loadingStr9)/2)), 0+font.getHeight(), 0);
          graphics.drawString(price,(getWidth()/2-(font.stringWidth(price)/2)), 0+2*font.getHeight(), 0);
          graphics.drawString(loadingStr11,(getWidth()/2-(font.stringWidth(loadingStr11)/2)), 0+3*font.getHeight(), 0);
          graphics.drawString(loadingStr12,(getWidth()/2-(font.stringWidth(loadingStr12)/2)), 0+4*font.getHeight(), 0);
          String loadingStr15 = "客服电话:";
          String loadingStr16 = "010-55501234";
          graphics.drawString(loadingStr15,(getWidth()/2-(font.stringWidth(loadingStr15)/2)), 0+5* font.getHeight(), 0);
          graphics.drawString(loadingStr16,(getWidth()/2-(font.stringWidth(loadingStr16)/2)), 0+6*font.getHeight(), 0);
          graphics.drawString(loadingStr13,0,getHeight()-font.getHeight(), 0);
          graphics.drawString(loadingStr14,getWidth()-font.stringWidth(loadingStr14),getHeight()-font.getHeight(),0);
        }
        if(errorState!=0&&errorState!=1){
          if(errorState==3)
          {
            graphics.setColor(255,255,255);
            String sz1="信息发送失败";
            String loadingStrA31 = "返回";
            graphics.drawString(sz1, (getWidth()/2-(font.stringWidth(sz1)/2)), 100, 0);
            graphics.drawString(loadingStrA31,getWidth()-font.stringWidth(loadingStrA31),getHeight()-font.getHeight(),0);
          }
          else if(errorState==2)
          {
            graphics.setColor(255,255,255);
            String loadingA4="mirror.example破解";
            String loadingA32="继续";
            graphics.drawString(loadingA4, (getWidth()/2-(font.stringWidth(loadingA4)/2)), 100, 0);
            graphics.drawString(loadingA32,getWidth()-font.stringWidth(loadingA32),getHeight()-font.getHeight(),0);
          }
        }
      }
      else
      {
        // This dialog is shown only while keyLocked is false.
        if(dialogMode==1)
        {
          graphics.setColor(0,0,0);
          graphics.fillRect(0,0,getWidth(),getHeight());
          if(dialogCode!=3&&dialogCode!=4)
          {
            String loadingA8 = "继续游戏需用500游戏币";
            String loadingA9 = "";
            String loadingA10 = "是";
            String loadingA11 = "否";
            graphics.setColor(255,255,255);
            graphics.drawString(loadingA8, (getWidth()/2-(font.stringWidth(loadingA8)/2)), 100, 0);
            graphics.drawString(loadingA9, (getWidth()/2-(font.stringWidth(loadingA9)/2)), 100+2*font.getHeight(), 0);
            graphics.drawString(loadingA10, (0), getHeight() - font.getHeight(), 0);
            graphics.drawString(loadingA11, getWidth()-font.stringWidth(loadingA11), getHeight() - font.getHeight(), 0);
          }else if(dialogCode==3){
            graphics.setColor(255,255,255);
            String sz8="信息发送失败";
            String saz9="按“确认”键返回";
            graphics.drawString(sz8, (getWidth()/2-(font.stringWidth(sz8)/2)), 100, 0);
            graphics.drawString(saz9, (getWidth()/2-(font.stringWidth(saz9)/2)), 100+2*font.getHeight(), 0);
          }else if(dialogCode==4){
            graphics.setColor(255,255,255);
            String abc8="mirror.example破解";
            String asd9="按“确认”键继续游戏";
            graphics.drawString(abc8, (getWidth()/2-(font.stringWidth(abc8)/2)), 100, 0);
            graphics.drawString(asd9, (getWidth()/2-(font.stringWidth(asd9)/2)), 100+2*font.getHeight(), 0);
          }
        }
      }
    }
    else if(gameState == 15)
    {
      // Before tick 30 the offset is -15. From tick 30 to 54 it rises by 2 per tick, so tick 40
      // gives 5 and tick 54 gives 33. From tick 55 it holds at 34.
      if(animTick >= 30 + sou/2 && animTick < 55)
        scrollOffset = ((animTick-30)*2) - 15;
      else if(animTick >= 55)
        scrollOffset = 34;
      else
        scrollOffset = sou - 15;
      final int W = 28;
      final int H = 15;
      graphics.setColor(0x000000);
      graphics.fillRect(0, 0, screenWidth2, screenHeight);
      drawImageMode(dialogImages[0], W+35,35 - scrollOffset, 0);
      drawImageMode(dialogImages[5],W+26,84 - scrollOffset, 0);


      drawImageMode(dialogImages[5],W+50,101 - scrollOffset, 0);
      drawImageMode(dialogImages[5],W+95,107 - scrollOffset, 0);
      drawImageMode(dialogImages[5],W+76,103 - scrollOffset, 0);
      drawImageMode(dialogImages[5],W+27,107 - scrollOffset, 0);
      drawImageMode(dialogImages[7],W+105,103 - scrollOffset, 0);
      for (int a = 0; a < 7; a++)
      {
        drawImageMode(dialogImages[8],W+19*a, 131 - scrollOffset, 0);
      }
      if(animTick < 15 || animTick==16 || animTick==18 || animTick==20 || animTick==22)
        drawImageMode(dialogImages[9],W+56,91 + H, 0);
      if(animTick == 15 || animTick==17 || animTick==19 || animTick==21 || animTick==23)
        drawImageMode(dialogImages[10],W+56,91 + H, 0);
      if(animTick < 4)
        drawImageMode(dialogImages[11],W+81-animTick,102 + H, 0);
      else if(animTick<7)
        drawImageMode(dialogImages[11],W+78+(animTick-3),102 + H, 0);
      else if(animTick<10)
        drawImageMode(dialogImages[11],W+81-(animTick-6),102 + H, 0);
      else if(animTick<24)
        drawImageMode(dialogImages[11],W+78,102 + H, 0);
      if(animTick==18 || animTick==19)
        drawImageMode(dialogImages[14],W+47,90 + H, 0);
      if(animTick==19 || animTick==20)
        drawImageMode(dialogImages[14],W+73,74 + H, 0);
      if(animTick==21)
        drawImageMode(dialogImages[14],W+81,102 + H, 0);
      if(animTick==20 || animTick==21)
        drawImageMode(dialogImages[15],W+55,103 + H, 0);
      if(animTick==21 || animTick==22)
        drawImageMode(dialogImages[15],W+81,91 + H, 0);
      if(animTick==22 || animTick==23)
        drawImageMode(dialogImages[15],W+91,118 + H, 0);
      drawImageMode(dialogImages[16], W+25,38 - scrollOffset, 0);
      // These black fills mask everything outside the window. They are drawn after the scene and
      // before the later sparks, so those sparks stay visible.
      graphics.fillRect(0+W,0 - scrollOffset,screenWidth2,40);
      graphics.fillRect(0+W,162 - scrollOffset,screenWidth2,50);
      graphics.fillRect(0+W,0 - scrollOffset,26,screenHeight);
      graphics.fillRect(148+W,0 - scrollOffset,30,screenHeight);
      if(animTick==10)
        drawImageMode(dialogImages[12],W+61,-8 + H, 0);
      if(animTick==12)
        drawImageMode(dialogImages[12],W+76,11 + H, 0);
      if(animTick==14)
        drawImageMode(dialogImages[12],W+99,-3 + H, 0);
      if(animTick==15)
        drawImageMode(dialogImages[13],W+46,7 + H, 0);
      if(animTick==16)
        drawImageMode(dialogImages[13],W+94,10 + H, 0);
      if(animTick==17 || animTick==18)
        drawImageMode(dialogImages[13],W+62,30 + H, 0);
      // Credit line a sits at screenHeight + 20a - 2(animTick-55), so each line rises 2 pixels per
      // tick. With screenHeight 208 and 10 lines, the last line starts at 388.
      if(animTick > 55)
      {
        // scrolling credits; once they have passed, reset the player and start loading
        int nsd = 0;
        setColor(0xffffff);
        // The credits are clipped to a band. The clip is restored to the full screen afterwards so
        // later text is not cut off.
        setClipRect(0,140,screenWidth2,screenHeight-170);
        for (int a=0;a< creditLines.length; a++)
        {
          nsd  = screenHeight+ a * 20- (animTick-55)*2;
          drawSmallText(creditLines[a], (screenWidth2- getTextWidth(creditLines[a]))/2, nsd);
        }
        setClipRect(0,0,screenWidth2,screenHeight);
        drawRectOutline(0xffffff, 5, 132, screenWidth2-10, screenHeight-155);
        // After the loop, nsd holds the y of the last credit line, so the reset runs once that
        // line rises above y 105. In the example above that is tick 197. If creditLines is empty,
        // nsd stays 0 and the reset runs on the first tick after 55.
        if(nsd < 105)
        {
          player.level = 1;
          player.exp = 360;
          player.coins = 0;
          player.flagD=-1;
          stage=0+1;
          player.elapsedTicks = 0;

          for(int a = 0; a < player.buffer.length; a++)
            player.buffer[a]=0;
          // Replaces the array with a single slot for the loading picture. loadStep restarts at 0
          // for state 21.
          loadingImages = new Image[1];
          loadImages(loadingImages, 0, "loading1", 0, 0);
          gameState = 21;
          loadStep=0;
        }
      }
      animTick++;
      setColor(0xffffff);
      drawText(("跳过:#"), screenWidth2 - getTextWidth("跳过:#") - 5, screenHeight - font.getHeight());
    }
    else if(gameState == 19 || gameState == 20)
    {
      // States 19 and 20 share this border. The ornament images sit at the corners, and the red
      // bands run between them with a 28-pixel gap at each end.
      fillRectOrLine(0, 0, 0, screenWidth2, screenHeight);
      drawImageMode(dialogImages[19], 9, (screenHeight - 158) - 0, 0);
      drawImageMode(dialogImages[20], 4, 4, 0);
      drawImageMode(dialogImages[20], screenWidth2 - 27 - 1, 4, 1);
      drawImageMode(dialogImages[20], 4, screenHeight - 50 - 0, 2);
      drawImageMode(dialogImages[21], screenWidth2 - 28, screenHeight - 50 - 0, 0);

      fillRectOrLine(0xf80000, 4, 29, 4, screenHeight - 79);
      fillRectOrLine(0xf88058, 8, 29, 1, screenHeight - 79);
      fillRectOrLine(0xf80000, screenWidth2 - 8, 29, 4, screenHeight - 79);
      fillRectOrLine(0xf88058, screenWidth2 - 9, 29, 1, screenHeight - 79);
      fillRectOrLine(0xf80000, 28, 4, screenWidth2 - 56, 4);
      fillRectOrLine(0xf88058, 28, 8, screenWidth2 - 56, 1);
      fillRectOrLine(0xf80000, 28, screenHeight - 29, screenWidth2 - 56, 4);
      fillRectOrLine(0xf88058, 28, screenHeight - 30, screenWidth2 - 56, 1);
      if(gameState==19)
      {
        for (int a = 0; a < 4; a++)
        {
          drawImageMode(dialogImages[0], 153,100 + a * 14, 0);
          drawImageMode(dialogImages[1 + a], 123,98 + a * 14, 0);
          // Each value is split into a tens icon and a units icon. This relies on each value being
          // 0..99. Each icon is right-aligned by subtracting its width from a fixed right edge.
          drawImageMode(attriIconsRight[attriValues[a]/10], (165) - attriIconsRight[attriValues[a]/10].getWidth(),99 + a * 14, 0);
          drawImageMode(attriIconsRight[attriValues[a]%10], (174) - attriIconsRight[attriValues[a]%10].getWidth(),99 + a * 14, 0);
        }
        drawImageMode(dialogImages[5], 121,73, 0);
        drawImageMode(attriIconsLeft[player.attackPower/10], (169) - attriIconsLeft[player.attackPower/10].getWidth(),77, 0);
        drawImageMode(attriIconsLeft[player.attackPower%10], (178) - attriIconsLeft[player.attackPower / 10].getWidth(),77, 0);
        drawImageMode(dialogImages[6], 110,98 + 14 * attriCursor, 0);
        drawImageMode(dialogImages[12], 180, 98 + 14 * attriCursor, 0);
        drawOutlinedText("确定", 5, screenHeight - bottomMargin);
        drawOutlinedText("返回", screenWidth2 - animTick2 - getTextWidth("返回"), screenHeight - bottomMargin);
      }
      else
      {
        for (int a = 0; a < 5; a++)
        {
          drawImageMode(dialogImages[7+a], buttonPositions[a][0], buttonPositions[a][1] - 7, 0);
          if(a != attriCursor)
            drawImageMode(dialogImages[13], buttonPositions[a][0], buttonPositions[a][1] - 7, 0);
        }
        // The image for the chosen entry is centred on the point 147,106.
        drawImageMode(dialogImages[14 + attriCursor], (147 - dialogImages[14 + attriCursor].getWidth() / 2),(106 - dialogImages[14 + attriCursor].getHeight()	/2), 0);
        drawOutlinedText("确定", 5, screenHeight - bottomMargin);
        drawOutlinedText("返回", screenWidth2 - animTick2 - getTextWidth("返回"), screenHeight - bottomMargin);
      }
      // animTick wraps to 0 after 1000 so the counter stays bounded on these screens.
      if(animTick >= 1000)
        animTick = 0;
      else animTick++;
    }
  }
  public void drawSplash()
  {
    drawImageMode(dialogImages[0], 0, 0, 0);
    drawFrame(0, 0, screenWidth2, screenHeight,true,true);
    // The image is loaded only on the first call and then reused.
    if(cursorImage==null){
      try{
        cursorImage = Image.createImage("/0.png");
      }catch(IOException e){}
    }
    graphics.drawImage(cursorImage,screenWidth2 / 2 - cursorImage.getWidth() / 2, screenHeight / 2 - cursorImage.getHeight() / 2 , 0);
    setColor(0xffffff);
    drawOutlinedText("返回", screenWidth2 - animTick2 - getTextWidth("返回"), screenHeight - bottomMargin);
  }
  public void drawHelp()
  {
    drawFrame(0, 0 , screenWidth2, screenHeight,true,true);
    setColor(0xffffff);
    // Pages 0..1 are the introduction, 2..5 the instructions, and 6 onward the controls. The
    // heading changes with the range.
    if(selectedIndex < 2)
    {
      drawText( ("[ 游戏介绍 ]"), (screenWidth2 - getTextWidth(("[ 游戏介绍 ]"))) / 2, 30);
      for (int a = 0; a < helpTexts[selectedIndex].length; a++)
      {
        drawSmallText(helpTexts[selectedIndex][a], (screenWidth2 - getTextWidth(helpTexts[selectedIndex][a])) / 2, 70+a * 21);
      }
    }
    else
    {
      if(selectedIndex < 6)
      {
        drawText( ("[ 游戏说明 ]"), (screenWidth2 - getTextWidth(("[ 游戏说明 ]"))) / 2, 30);
        for (int a = 0; a < helpTexts[selectedIndex].length; a++)
        {
          drawSmallText(helpTexts[selectedIndex][a], (screenWidth2 - getTextWidth(helpTexts[selectedIndex][a])) / 2, 70+a * 21);
        }
      }
      else
      {
        drawText( ("[ 游戏操作 ]"), (screenWidth2 - getTextWidth(("[ 游戏操作 ]"))) / 2, 30);
        for (int a = 0; a < helpTexts[selectedIndex].length; a++)
        {
          drawSmallText(helpTexts[selectedIndex][a], (screenWidth2 - getTextWidth(helpTexts[selectedIndex][a])) / 2, 70+a * 21);
        }
      }
    }
    // Page 0 shows only "next" and pages 1..5 show both labels. Page 6 shows only "previous", so
    // the visible navigation ends there.
    if(selectedIndex == 0)
    {
      drawOutlinedText(("下一页"), screenWidth2 - getTextWidth(("下一页"))-5, screenHeight - font.getHeight()-5);
    }
    else if(selectedIndex > 0 && selectedIndex < 6)
    {
      drawOutlinedText(("上一页"), 5, screenHeight - font.getHeight()-5);
      drawOutlinedText(("下一页"), screenWidth2 - getTextWidth(("下一页"))-5, screenHeight - font.getHeight()-5);
    }
    else if(selectedIndex == 6)
      drawOutlinedText(("上一页"), 5, screenHeight - font.getHeight()-5);
    drawOutlinedText(("返回"), (screenWidth2 / 2) - getTextWidth(("返回")) / 2, screenHeight - font.getHeight()-5);
  }
  public void drawMenu()
  {
    drawHud();
    drawFrame((screenWidth2 - 120) / 2, (screenHeight - 140) / 2, 120, 140, true, true);
    for (int a = 0; a < 5; a++)
    {
      // popupImages[5] is a strip of 14-pixel rows, one row per entry, placed 17 pixels apart. The
      // highlighted copy from popupImages[6] is drawn over the row picked by phase.
      drawImageClipped(popupImages[5], (screenWidth2 - 48) / 2, (screenHeight - 70) / 2 + a * 17 - 5, 0, a * 14, 70, 14 );
    }
    drawImageClipped(popupImages[6], (screenWidth2 - 48) / 2, (screenHeight - 70) / 2 + phase * 17 - 5, 0, phase * 14, 70, 14);
    drawImageMode(popupImages[7], (screenWidth2 - 90) / 2 - 1, (screenHeight - 100) / 2 + 6 + phase * 17, 0);

    drawOutlinedText("返回", screenWidth2 - animTick2 - getTextWidth("返回"), screenHeight - bottomMargin);
  }
}
