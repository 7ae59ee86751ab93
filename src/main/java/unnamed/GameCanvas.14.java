package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen Nokia canvas. drawScene2 draws the backdrop of the current stage and advances its
 * animation counters once per call.
 */
public class GameCanvas extends FullCanvas implements Runnable 
{
 
	 Graphics graphics;
         DirectGraphics directGraphics=null;
         
        public int screenWidth2;
	public int screenHeight;
 
	public int mapWidth;
	public int mapHeight;	
	
	public int cameraX2;
	public int cameraY2;
	
	// vertical offset of the background while the screen shakes
	public int gold;
	// remaining frames of the screen shake
        public int posX;

         public static final int BAR_OFFSET = -15;

        public Enemy[] sprites;
	public Player2 player;	

	public int[][] animatedSprites;

        public Image[] dialogImages;
	public Image[] backgroundImages2;
	public Image[][] animFrames;
 
	public Image[] loadingImages;
          
            byte gameState;
        
            int animTick;  
        byte stage;//world
            byte phase;
        int cooldown;
        int animTick3;       
       byte dialogId;

        public boolean fullscreen;
   
            Image[] attriIconsRight;
            
          public int fadeTimer;
         /**
          * 0 = idle, 1 = fading in the banner, 2 = leave for the loading state.
          */
         public byte blinkPhase;
         public byte blockCombat;
        /**
         * Indexed by dialogId when the camera is pinned for a dialog.
         */
        int groundY[];
	private int loadStep;
	
	/**
	 * Each row is {x, y, columns, rows, image id}. The image is tiled columns × rows times from
	 * (x, y), and a negative id marks a mirrored tile in the stages that handle it.
	 */
	public int background[][];
	public int farLayer[][];
	public int attackTable[][];
	public int layoutHigh[][];
	
	
        /**
         * Sets the camera height, then draws the stage's backdrop and steps animTick3, which wraps
         * at a different bound in each stage. An exception anywhere inside is swallowed by the
         * empty catch, so the remaining layers are skipped for that frame.
         */
        public void drawScene2()
        {
            int zUx2=0;
            int oTh2=0;
            int nW2=0;

            // camera height: fixed for dialogs, otherwise clamped to the map
            if (gameState == 17 && dialogId>=0)
	{
       		// Stages 2, 8 and 16 keep their camera during dialogs. Elsewhere the dialog's ground
       		// line sits 263 px (248 + 15) below the top of the screen.
       		if (stage!=2 && stage!=8 &&  stage!=16)
                    cameraY2=groundY[dialogId]-248-15;
                		
		// These dialogs override the ground-based height. Dialog 15 is overwritten again just
		// below, so that later assignment wins.
		if (dialogId==11 || dialogId==8 || dialogId==15 || dialogId==13)
                    cameraY2=-35;
                    
		if (dialogId==15)
                    cameraY2=-5;
	}
	else if (cameraY2 > mapHeight-screenHeight && stage!=7)
		cameraY2 = mapHeight-screenHeight;	

           
		// Runs after the clamp, so stage 7 is always drawn at height 0, dialog or not.
		if (stage==7)
                    cameraY2=0;
                
                   try
		{
			
		if (stage==1)
		{
			int zoneSize = 160;
                       
			// The sky moves about 10/11 as fast as the camera. Example: cameraX2 = 220 gives cxSky
			// = 200, and cameraY2 = 202 gives cySky = 202 - 2 - 100 = 100.
			int cxSky = cameraX2-(cameraX2/11);
   			int cySky = cameraY2-(cameraY2/101)- 100;   						
			
    			fillRectOrLine(0x3FCAEF, 0, 0, screenWidth2, 180);
    			fillRectOrLine(0xB9C79, 0, zoneSize, screenWidth2, screenHeight- zoneSize);   	
    			

    			for(int h=0; h<5; h++)
    			{
    				drawOverlay(backgroundImages2[0], cxSky+(h*118), cySky+200, 0);
    			}	    		
    	
    			int immageD1=3;   
    			
    			int smbPosy=41536;
                        int napH1=500;
                        int napH3=800;
    			
    			// scrolling parallax layers
    			for(int w=1; w< mapWidth/screenWidth2+1; w++)
    			{
    				int dotsz = 12;
				int aux = 59;
    				// (animTick3 % 118) * 3 runs 0..351. The second copy is 59 ticks (half a
    				// cycle) ahead, so at animTick3 = 0 the offsets are 0 and 177.
    				int para1 = cxSky+(w*screenWidth2)-((animTick3%118)*immageD1);   
    				int para2 = cxSky+(w*screenWidth2)-(((animTick3+aux)%118)*immageD1);

    				drawOverlay(backgroundImages2[9], para1, 45+ dotsz*(w%2)+ 150+cySky, 0);
			   	drawOverlay(backgroundImages2[9], para2, 45+ dotsz*((w+1)%2)+ 150+cySky, 0);
    				
    				// Moves at half speed over a 352 px cycle, and the second copy is 176 px (half
    				// a cycle) apart.
    				para1 = cxSky+(w*screenWidth2)-((animTick3/2)%352);   
    				para2 = cxSky+(w*screenWidth2)-(((animTick3/2)+176)%352);
				
    				drawOverlay(backgroundImages2[10], para1, napH1-330+cySky,  0);
			   	drawOverlay(backgroundImages2[10], para2, napH1-330+cySky, 0);
    				
    				int lasH1 = 10;
				aux = 60;
    				// While animTick3 / 2 < 60 the remainder is negative, so this layer sits up to
    				// 60 px further right until the counter passes 120.
    				para1 = cxSky+(w*screenWidth2)-(((animTick3/2)-aux)%352);   
    				para2 = cxSky+(w*screenWidth2)-(((animTick3/2)+176-aux)%352);

    				drawOverlay(backgroundImages2[13], para1, napH3-640+cySky, 0);
			   	drawOverlay(backgroundImages2[13], para2, (napH3-640)+cySky, 0);
			   	
			   	
			   	// Second copy of the same layer, shifted 20 px right and 14 px down.
			   	drawOverlay(backgroundImages2[13], para1+2*lasH1, napH3-640+cySky+14, 0);
			   	drawOverlay(backgroundImages2[13], para2+2*lasH1,(napH3-640)+cySky+14, 0);
			}
        
    			// From state 22 on the sky and parallax are blacked out. The tiles below are still
    			// drawn over the black.
    			if (gameState >= 22)
                        {
    				fillRectOrLine(0, 0, 0, screenWidth2, screenHeight);	
                        }
    			
			for(int j=0; j<background.length; j++)
			{
				int id = background[j][4];
				int imageWidth = backgroundImages2[id].getWidth();
				int imageHeight = backgroundImages2[id].getHeight();
				
				for(int y=0; y<background[j][3]; y++)
				{
					for(int x=0; x<background[j][2]; x++)
                       			{   
                       				int nFrame=0;
                       				// Ids 2, 5 and 11 have a second frame at id + 1. Adding the
                       				// column makes neighbouring tiles alternate in opposite phase.
                       				if (id==2 || id==5 || id==11)
                       				nFrame = (x+(animTick3%2))%2;
                       				
                     				int draw_x=0;
                     				int draw_y=0;
						draw_x = background[j][0]+(x*imageWidth); 
						draw_y = background[j][1]+(y*imageHeight);

        					// Skips tiles lying wholly outside the camera rectangle. Those drawn
        					// are shifted by the camera.
        					if ( !(draw_x > cameraX2+screenWidth2 || draw_x+imageWidth < cameraX2 || 
        					draw_y > cameraY2+screenHeight || draw_y+imageHeight < cameraY2) )    					
							graphics.drawImage(backgroundImages2[id+nFrame],(int) draw_x-cameraX2 , (int) draw_y-cameraY2,Graphics.TOP| Graphics.LEFT);	
                    			}
                    		}
			}
			if (animTick3 >= smbPosy)
				animTick3 = 0;
				else
				animTick3++;
		}		
		
		
		else
		if (stage==2)
		{
			fillRectOrLine(0x68C8E8,0, 0, screenWidth2, screenHeight);
			
			for(int j=0; j<background.length; j++)
			{
				for(int y=0; y<background[j][3]; y++)
				{
					for(int x=0; x<background[j][2]; x++)
                       			{  
                       				int imageAdd = 0;
                       				int l_flipH = 0;
                       				int currentSet = background[j][4];
                       				  
                       				// negative image ids are drawn mirrored
                       				if (currentSet < 0)
                       				{
                       					currentSet = -currentSet;
                       					l_flipH = 1;
                       				}
                       				
                       				// Tested on the raw id, so mirrored (negative) entries never
                       				// animate here.
                       				if (background[j][4] == 48 || background[j][4] == 50 || background[j][4] == 52)
                       				imageAdd = (x+(animTick3%2))%2;
                       	
                      				// The tile stride uses the width and height of the base image,
                      				// not of the animated frame.
                      				drawOverlay(backgroundImages2[currentSet+imageAdd], background[j][0]+(x*backgroundImages2[currentSet].getWidth()), background[j][1]+(y*backgroundImages2[currentSet].getHeight()), l_flipH);
                     			
                     			}
                    		
                    		}
			}
			// Rows are {centre x, bottom y, first image, frame count}. The frame is first +
			// animTick3 % count, drawn centred on x and standing on y. Hidden only in dialog state
			// 17 while flagD is 6.
			if (player.flagD != 6 || gameState != 17)
			for(int j=0; j<animatedSprites.length; j++)
			{
				drawOverlay(backgroundImages2[(animatedSprites[j][2])+animTick3%animatedSprites[j][3]], animatedSprites[j][0]-backgroundImages2[(animatedSprites[j][2])+animTick3%animatedSprites[j][3]].getWidth()/2, animatedSprites[j][1]-backgroundImages2[(animatedSprites[j][2])+animTick3%animatedSprites[j][3]].getHeight(),0);
			}
			if (animTick3 >= 41536)
				animTick3 = 0;
				else
				animTick3++;
		}		
		else
		if (stage==3)
		{
			for(int j=0; j<background.length; j++)
			{
				for(int y=0; y<background[j][3]; y++)
				{
					for(int x=0; x<background[j][2]; x++)
                       			{   
                       				if (background[j][4] == 0)
                       				{
                       					// The image for id 0 is re-picked from randomRange(0,2) on
                       					// every frame.
                       					int id = randomRange(0,2);
                       					drawOverlay(backgroundImages2[id], background[j][0]+(x*backgroundImages2[id].getWidth()), background[j][1]+(y*backgroundImages2[id].getHeight()), 0);	
                       				}
                       				else
                       				{
                       					int l_flipH = 0;
                       					// Every negative id maps to image 8, mirrored.
                       					byte id = (byte) background[j][4];
                       					if (id < 0)
                       					{
                       						id = 8;
                       						l_flipH = 1;
                       					}
                       					drawOverlay(backgroundImages2[id], background[j][0]+(x*backgroundImages2[id].getWidth()), background[j][1]+(y*backgroundImages2[id].getHeight()), l_flipH);
                     				
                     				}
                     			}
                    		}
			}
			
			// scroll the camera down, faster on higher levels
			if (gameState == 8 &&  ( mapHeight-cameraY2 > screenHeight)  && cooldown<=0 && fullscreen==false)
			{
				if (player.level < 11)
    					cameraY2 = cameraY2+3;
    				else if (player.level < 20)
    					cameraY2 = cameraY2+4;
    				else 	
    					cameraY2 = cameraY2+5;
			}
		}
				
		else
		if (stage==4)
		{

			// screen shake
			if (posX>0)
			{
				// The offset flips each frame, +4 for even posX and -4 for odd, until posX reaches
				// 0.
				gold = 0-4;
				if (posX%2 == 0)
					gold = 0+4;
				posX--;
			}
			else if (player.flagD == -6)
			{
                                // Switches to dialog state 17 with dialog -9, restarting its phase
                                // and clearing the shake.
                                loadImages(dialogImages, 0, "dialog", 0, 0);
                                loadImages(dialogImages, 1, "dialog", 4, 4);
				gameState = 17;
				dialogId = -9;
				phase = 0;
				gold = 0;
                                
			}			
			else if (player.flagD == -7)
			{
				// flagD moves to -8 at once, so this loading branch runs only one time. fadeTimer
				// = 200 starts the spawn waves below.
				player.flagD = -8;
				gold = 0;
				fadeTimer = 200;

				// The five bg3 images are split into single-frame sets. Images 1..4 go to
				// animFrames[3..6] and image 0 goes to animFrames[7].
				Image[] images_d = new Image[5]; 
                                loadImages(images_d, 0, "bg3", 0, images_d.length-1);
				Image[] images_d1 = new Image[1];
				images_d1[0] = images_d[1];
				animFrames[3] = images_d1;
                                images_d1 = null;
				Image[] images_d2 = new Image[1];
				images_d2[0] = images_d[2];
				animFrames[4] = images_d2;
				images_d2 = null;
				
				Image[] images_d3 = new Image[1];
				images_d3[0] = images_d[3];
				animFrames[5] = images_d3;
				images_d3 = null;
				
				Image[] images_d4 = new Image[1];
				images_d4[0] = images_d[4];
				animFrames[6] = images_d4;
				images_d4 = null;		
				
				Image[] images_d5 = new Image[1];
				images_d5[0] = images_d[0];
				animFrames[7] = images_d5;
				images_d5 = null;	
                                
                                images_d = null;
			}
			else
				gold = 0;
			
				fillRectOrLine(0x3FCAEF, 0, 0, screenWidth2, 200);
				fillRectOrLine(0xB9C79, 0, 160, screenWidth2, screenHeight - 160);
			
    			for(int h=0; h<3; h++)
    			{
    				drawImageMode(backgroundImages2[0], h*118, 130, 0);
    			}
        		
			for(int j=0; j<background.length; j++)
			{
				for(int y=0; y<background[j][3]; y++)
				{
					for(int x=0; x<background[j][2]; x++)
                       			{   
                       				drawOverlay(backgroundImages2[background[j][4]], background[j][0]+(x*backgroundImages2[background[j][4]].getWidth()), background[j][1]+gold+(y*backgroundImages2[background[j][4]].getHeight()), 0);
                     			}
                    		}
			}
			
			
			if (animTick3 <= 1000)
				animTick3++;
				else
				animTick3++;
				
			// all spawned enemies gone: start the closing dialog
			if (fadeTimer==0)
			{
				
				// Any live entity in the 100 slots returns from the whole method, which also skips
				// the spawn timer for this frame.
				for(int j=0; j<100; j++)
				{
					if (sprites[j] != null)
						return;
				}
                                loadImages(dialogImages, 0, "dialog", 0, 0);
                                loadImages(dialogImages, 1, "dialog", 3, 4);
                                loadImages(dialogImages, 4, "dialog", 13, 13);
				gameState = 17;
				dialogId = 9;
				phase = 0;
				
				
				// Drops fadeTimer to -1, so neither this block nor the spawner runs again.
				fadeTimer--;
			}				
			
			if (fadeTimer>0)
			{
				// A wave every 10th frame, so 200 frames give 20 waves. The screen is split into
				// mod equal slices, with one spawn x per slice, kept 32 px from the slice's right
				// end. Example: width 240 and mod 2 give xO = 120, so sw falls in 0..88 or
				// 120..208.
				if ( (fadeTimer%10) == 0)
				{
					int mod = randomRange(1,3);
					for(int l=0; l<mod; l++)
					{
                                                int xO = screenWidth2 / mod;
						int sw = xO*l + randomRange(0,xO-32);
													
						// Each spawn is repeated one screen to the left and one to the right.
						spawnEntity((byte) randomRange(3,7), cameraX2+sw, 0,(byte) 0);
						spawnEntity((byte) randomRange(3,7), cameraX2+sw-screenWidth2, 0,(byte) 0);
						spawnEntity((byte) randomRange(3,7), cameraX2+sw+screenWidth2, 0,(byte) 0);
					
					}
			
				}
			
			
				fadeTimer--;
			}
		}	
		else
		if (stage==5)
		{
			fillRectOrLine(0x68C8E8, 0, 0, screenWidth2, 230);
			
			
			for(int j=0; j<background.length; j++)
			{
				for(int y=0; y<background[j][3]; y++)
				{
					for(int x=0; x<background[j][2]; x++)
                       			{   
                     				drawOverlay(backgroundImages2[background[j][4]], background[j][0]+(x*backgroundImages2[background[j][4]].getWidth()), background[j][1]+(y*backgroundImages2[background[j][4]].getHeight()), 0);       	
                       				}
                    		
                    		}
			}
			int smbPosy=1000;
			if (animTick3 >= smbPosy)
				animTick3 = 0;
				else
				animTick3++;
		}	
		else
		if (stage==6)
		{
			fillRectOrLine(0x015598, 0, 0, screenWidth2, 320);
			fillRectOrLine(0, 0, 130, screenWidth2, screenHeight-100);
			
			int sky_height = 20;
			int cxSky = cameraX2-(cameraX2/11);
   			int cySky = cameraY2-(cameraY2/101)-40;   						
			
    			for(int w=0; w<6; w++)
    			{
    				drawOverlay(backgroundImages2[0], cxSky+(w*101), cySky+150, 0);
    			}
                        
			// layout depends on how far the camera has scrolled
			if (cameraX2<940)
			background = farLayer;

			else if (cameraX2<1980)
			background = attackTable;		
			else
			background = layoutHigh;
			

        		for(int j=0; j< background.length; j++)
			{

				// A negative id is drawn flipped through DirectGraphics. Animation is tested after
				// negation, so mirrored 18/20/22 tiles animate too.
				int imageD1=background[j][4];   
				int imageChange = 0;
				int idd1;

				if (imageD1 < 0)
               			{
               				imageChange = 1;
               				imageD1 = -imageD1;
                		}
                		
       				int imageWidth = backgroundImages2[imageD1].getWidth();
				int imageHeight = backgroundImages2[imageD1].getHeight();

				// Image 18 gets a filled strip behind it, starting 10 px left and 20 px
				// (sky_height) down, and 20 px wider than its columns.
				if (imageD1 == 18)
				fillRectOrLine(0x522094, background[j][0]-cameraX2-10, background[j][1]+sky_height-cameraY2, background[j][2]*20+20, 45);
				
				for(int y=0; y<background[j][3]; y++)
				{
					for(int x=0; x<background[j][2]; x++)
                       			{   
                       				idd1 = 0;
                     				if (imageD1 == 18 || imageD1 == 20|| imageD1 == 22)
                     				idd1 = (x+(animTick3%2))%2;                                    
                     				int draw_x = background[j][0]+(x*imageWidth); 
						int draw_y = background[j][1]+(y*imageHeight);

        					if ( !(draw_x > cameraX2+screenWidth2 || draw_x+imageWidth < cameraX2 || 
        					draw_y > cameraY2+screenHeight || draw_y+imageHeight < cameraY2) )    					
        					{
                                                        if (imageChange==0)
        					graphics.drawImage(backgroundImages2[imageD1+idd1],(int) draw_x-cameraX2 , (int) draw_y-cameraY2,Graphics.TOP|Graphics.LEFT);	
                                                else
                                                directGraphics.drawImage(backgroundImages2[imageD1+idd1],(int) draw_x-cameraX2 , (int) draw_y-cameraY2,0,DirectGraphics.FLIP_HORIZONTAL);		 					
        					}
				}
                    		}
        		}
        		
        		graphics.drawImage(backgroundImages2[1],screenWidth2-50, 2,Graphics.TOP|Graphics.LEFT);
        		// These sprites slide left 1 px per tick from staggered starts. Resetting the
        		// counter past screenWidth2 + 180 brings them back from the right.
        		graphics.drawImage(backgroundImages2[11],screenWidth2+60-animTick3, 40,Graphics.TOP|Graphics.LEFT);
			graphics.drawImage(backgroundImages2[10],screenWidth2-10-animTick3, 0,Graphics.TOP|Graphics.LEFT);
			graphics.drawImage(backgroundImages2[12],screenWidth2+140-animTick3, 15,Graphics.TOP|Graphics.LEFT);
        		
        		if (animTick3> screenWidth2+180)
        		animTick3 = 0;
        		else
        		animTick3+=1;
		}
		else
		if (stage==7)
		{
			fillRectOrLine(0x030303, 0, 0, screenWidth2, 150);
                        
			for(int h=0; h<4; h++)
    			{
    				drawImageMode(backgroundImages2[0], h*65, 214, 0);
    				drawImageMode(backgroundImages2[0], h*65, 249, 0);
    				drawImageMode(backgroundImages2[0], h*65, 284, 0);
    			}

    			int aa0 = 10;
			
    			for(int h=0; h<7; h++)
    			{
				// The counter runs 0..10, so this row shifts up to 120 px (12 per tick) and the
				// next row up to 200 px (20 per tick).
				drawOverlay(backgroundImages2[3], 0-(12*animTick3)+h*53, 95, 0);
			}
			
			for(int h=0; h<7; h++)
			{
			drawOverlay(backgroundImages2[1], 0-(20*animTick3)+h*64, 199, 0);
			}

				// Alternates images 10 and 11, centred on x = 205.
				drawImageMode(backgroundImages2[10+animTick3%2], 205-(backgroundImages2[aa0+animTick3%2].getWidth()/2), 143+43,0);
			
			if (animTick3 > 10-1)
    			animTick3 = 0;
    			else
    			animTick3+=1;
    			
		}
                
                
                else if (stage==8)
		{
			fillRectOrLine(0x68C8E8, 0, 0, screenWidth2, screenHeight);
			
			for(int j=0; j<background.length; j++)
			{
				for(int y=0; y<background[j][3]; y++)
				{
					for(int x=0; x<background[j][2]; x++)
                       			{   
                                    // Image 50 is tiled at a fixed 28 px stride instead of its own
                                    // width.
                                    if (background[j][4]==50)
                             drawOverlay(backgroundImages2[background[j][4]], background[j][0]+(x*28), background[j][1]+(y*backgroundImages2[background[j][4]].getHeight()), 0);
                                    else
                      				drawOverlay(backgroundImages2[background[j][4]], background[j][0]+(x*backgroundImages2[background[j][4]].getWidth()), background[j][1]+(y*backgroundImages2[background[j][4]].getHeight()), 0);
                     			}
                    		
                    		}
			}
			
			
			// The animated sprites are hidden in states 7 and 17.
			if (gameState != 17 && gameState != 7)   
			for(int j=0; j<animatedSprites.length; j++)
			{	
				drawOverlay(backgroundImages2[(animatedSprites[j][2])+animTick3%animatedSprites[j][3]], animatedSprites[j][0]-backgroundImages2[(animatedSprites[j][2])+animTick3%animatedSprites[j][3]].getWidth()/2, animatedSprites[j][1]-backgroundImages2[(animatedSprites[j][2])+animTick3%animatedSprites[j][3]].getHeight(),0);
			}
			
			if (animTick3 > screenWidth2 + 180)
        		animTick3 = 0;
        		else
        		animTick3+=1;
		}	
                
                 else if (stage==9)
		{
                    if (gameState != 17)
                    {    
			fillRectOrLine(0, 0, 0, screenWidth2, screenHeight);
			
			for(int j=0; j<background.length; j++)
			{
				for(int y=0; y<background[j][3]; y++)
				{
					for(int x=0; x<background[j][2]; x++)
                       			{   
                                        drawOverlay(backgroundImages2[background[j][4]], background[j][0]+(x*backgroundImages2[background[j][4]].getWidth()), background[j][1]+(y*backgroundImages2[background[j][4]].getHeight()), 0);				
                     			}
                    		
                    		}
			}
                    
                        // one of the four images blinks out each frame
                        if (animTick3%4 != 0)
                        drawOverlay(backgroundImages2[1], 157-90, 100, 0);	
                        
                        if (animTick3%4 != 1)
                        drawOverlay(backgroundImages2[2], 248, 100, 0);
                        
                        if (animTick3%4 != 2)
                        drawOverlay(backgroundImages2[3], 320-160, 47, 0);
                        if (animTick3%4 != 3)
                        drawOverlay(backgroundImages2[4], 160, 165, 0);
                        
                        if (gameState == 8)
                        {
                          // From ticks 11 to 22 a black band grows 3 px each way from y = 102. At
                          // tick 22 it spans y 66..138, close to the fixed band drawn from tick 23
                          // (67, height 70) that holds three text lines 19 px apart.
                          if (phase == 0 && animTick > 10 && animTick < 23)
                          {
                              fillRectOrLine(0, 0, 102-(animTick-10)*3, screenWidth2, (animTick-10)*6);
                          }
                          else
                          if (phase == 0 && animTick >= 23)
                          {
				fillRectOrLine(0, 0, 67, screenWidth2, 70);
				setColor(0xFFFFFF);
				
				for(int e=0; e<3; e++)
				{
                                    drawSmallText(messages[0][e], 16, 70+e*19);
				}
                          }
                        }
                        
			// Capped at 40, so the banner stays up once shown.
			if (animTick<40)
                        animTick++;
                        else
                        animTick = 40;
                        
                       if (animTick3 > 300)
        		animTick3 = 0;
        		else
        		animTick3++;
                    }
		}	
                
                else
                if (stage==16)
		{
			fillRectOrLine(0x68C8E8, 0, 0, screenWidth2, 300);
			
			for(int j=0; j<background.length; j++)
			{
				for(int y=0; y<background[j][3]; y++)
				{
					for(int x=0; x<background[j][2]; x++)
                       			{   
                                        int imageAdd = 0;
                                        if (background[j][4]==26 || background[j][4]==28 || background[j][4]==30)
                                        imageAdd = (x+(animTick3%2))%2;
                             drawOverlay(backgroundImages2[background[j][4]+imageAdd], background[j][0]+(x*backgroundImages2[background[j][4]].getWidth()), background[j][1]+(y*backgroundImages2[background[j][4]].getHeight()), 0);
                             
                     			}
                    		
                    		}
			}
			
                       if (animTick3 > 1000)
        		animTick3 = 0;
        		else
        		animTick3++;
		}	
                else
                if (stage>=10 && stage<=14)
		{
                    fillRectOrLine(0, 0, 0, screenWidth2, screenHeight);
			
			for(int j=0; j<background.length; j++)
			{
				for(int y=0; y<background[j][3]; y++)
				{
					for(int x=0; x<background[j][2]; x++)
                       			{   
                                        drawOverlay(backgroundImages2[background[j][4]], background[j][0]+(x*backgroundImages2[background[j][4]].getWidth()), background[j][1]+(y*backgroundImages2[background[j][4]].getHeight()), 0);
                     			}
                    		
                    		}
			}
                        
                    if (blockCombat==1)
                    {
                     // Each stage 10..14 expects its own flagD (10→26, 11→23, 12→27, 13→24,
                     // 14→25). A mismatch starts the fade only while blinkPhase is still 0.
                     // Otherwise blockCombat is cleared.
                     if ( ((stage==10 && player.flagD != 26) || (stage==11 && player.flagD != 23) || (stage==12 && player.flagD != 27) ||
                           (stage==13 && player.flagD != 24) || (stage==14 && player.flagD != 25) ) && blinkPhase==0 )
                        {
                            // fade
                            player.flagD = 22;
                            blinkPhase = 1;
                            animTick = 0;
                        }
                        else
                            blockCombat = 0;
                        
                        
                        if (blinkPhase == 1)
                        {
                          if (animTick > 10 && animTick < 23)
                          {
                              // mx = 93. The band grows 2 px each way from there and reaches y 69,
                              // height 48 at tick 22, just before the fixed 54 px text band at y
                              // 67.
                              int mx = 67 + (23-10)*2;					
                              
                              fillRectOrLine(0, 0, mx-(animTick-10)*2, screenWidth2, (animTick-10)*4);
                          
                          }
                          else
                          if (animTick >= 23)
                          {				
				int txtY2=67;
				int lnsp2=19;
				fillRectOrLine(0, 0, txtY2, screenWidth2, lnsp2*2+16);
				setColor(0xFFFFFF);
				
				for(int e=0; e<2; e++)
				{
                                    drawSmallText(messages[1][e], 16, txtY2+9+e*lnsp2);
				}
                          }                          
                        }
                        else if (blinkPhase == 2)
                        {
                            // Hands over to loading state 21 for stage 9. loadStep is reset and
                            // loadingImages dropped so loading starts from the beginning.
                            gameState = 21;
                            loadingImages = null;	
                            stage = 9;

                            loadStep = 0;
                            blockCombat=0;
                        }
                        
                    }
                        
			// Wraps at 1000, unlike stage 9, which holds at 40.
			if (animTick<1000)
                        animTick++;
                        else
                        animTick = 0;
                        
        		if (animTick3 > 300)
        		animTick3 = 0;
        		else
        		animTick3+=1;
		}	
                
                else
		if (stage==15)
		{
                    cameraY2 = 0;
                    
                        fillRectOrLine(0x46A2F2, 0, 0, screenWidth2, 120);
			
                        for(int h=0; h<8; h++)
                        drawImageMode(backgroundImages2[0],h*31, 105, 0);
			
                        // Ground tiles follow the player in 105 px steps. Example: frameIndex 218
                        // gives p = 1, so the five tiles sit at x 0, 105, 210, 315 and 420.
                        int p = player.frameIndex/109-1;
                        for(int h=0; h<5; h++)
    			{
                           drawOverlay(backgroundImages2[1], (p+h-1)*105, screenHeight-35, 0);
                        }
                        int bdplc7 = 4;

                        int bdplc8 = 6;

                        int bdplc9 = 8;

                        int bdplc3 = 7;
                        int bdplc4 = 6;
			int bdplc2 = 8;

                        // With screenWidth2 = 240 the periods are 120, 80 and 60 ticks. Speeds of
                        // 4, 6 and 8 px per tick make each layer cross from x = 240 down to about
                        // -240.
                        int mx1 = screenWidth2 * 2;
                        int mx2 = screenWidth2 * 2;
                        int mx3 = screenWidth2 * 2;
                        
                        // Phase offsets in ticks: 15, 6, 4 and 3. Each image pair is also offset
                        // by half its period.
                        int clvl1 = 60/bdplc7;
                        int nCouds = 25/bdplc7;

                        int nNests = 25/bdplc8;
                        int nNests2 = 25/bdplc9;

                        mx1 /= bdplc7;
                        mx2 /= bdplc8;
                        mx3 /= bdplc9;
                        
                        // layers scrolling at different speeds
                        drawImageMode(backgroundImages2[bdplc2], screenWidth2-(animTick3%mx1)*bdplc7, 225, 0);
                        drawImageMode(backgroundImages2[bdplc2], screenWidth2-((animTick3+(mx1/2))%mx1)*bdplc7, 225, 0);
                        
                        
                        drawImageMode(backgroundImages2[bdplc2], screenWidth2-((animTick3+clvl1)%mx1)*bdplc7, 225, 0);
                        drawImageMode(backgroundImages2[bdplc2], screenWidth2-((animTick3+clvl1+(mx1/2))%mx1)*bdplc7, 225, 0);
                        
                        drawImageMode(backgroundImages2[bdplc3], screenWidth2-((animTick3+nCouds)%mx1)*bdplc7, 110, 0);
                        drawImageMode(backgroundImages2[bdplc3], screenWidth2-((animTick3+nCouds+(mx1/2))%mx1)*bdplc7, 200, 0);
                        
                        drawImageMode(backgroundImages2[bdplc4], screenWidth2-((animTick3+nNests)%mx2)*bdplc8, 55, 0);
                        drawImageMode(backgroundImages2[bdplc4], screenWidth2-((animTick3+nNests+(mx2/2))%mx2)*bdplc8, 145, 0);
                        
                        drawImageMode(backgroundImages2[bdplc4], screenWidth2-((animTick3+nNests2)%mx3)*bdplc9, 0, 0);
                        drawImageMode(backgroundImages2[bdplc4], screenWidth2-((animTick3+nNests2+(mx3/2))%mx3)*bdplc9, 90, 0);


        		// Wraps after mx1 × mx2 × mx3 ticks, 576000 at width 240.
        		if (animTick3 > mx1*mx2*mx3)
        		animTick3 = 0;
        		else
        		animTick3++;                                                
		}            
			
		}
		catch(Exception ex){
		}
              }
}
