package unnamed;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

/**
 * Draws scripted scenes selected by dialogId and advanced by phase. animTick times one-shot steps
 * and is reset when a phase hands over; animTick3 and animStep alternate sprite frames.
 */
public class GameCanvas extends FullCanvas implements Runnable{
	Thread gameThread;
	byte bottomMargin = 25;
	static final int SCREEN_GAME_OVER = 56;
    public int screenWidth2;
    public int screenHeight;
    public int mapWidth;
    public int cameraX2;
    
    public static final int BAR_OFFSET = -15;
    
    public Player2 player;
    public Image[] dialogImages;
    public Image[] backgroundImages2;
    public Image[] itemImages2;
    public Image[] effectImages;
    public Image[][] skillImages;
	
	// per frame: sprite index, x offset from the player, baseline y
	public static final int[] poseTable = {
		3, 19, 183,
		3, 19, 183,
		4, 37, 176,
		5, 41, 170,
		5, 47, 168,
		5, 53, 168,
		5, 64, 172,
		5, 70, 177,
		6, 77, 183,
		5, 87, 179,
		6, 100, 183,
		6, 104, 183,
		6, 104, 183,
		6, 104, 183,};
	 /**
	  * Baseline y for each scene, indexed by dialogId.
	  */
	 int[] groundY;
	
	 public final byte[][] actionTable;

	public String[][] dialogLines;
	
	int animTick;
	public int animStep;
	 boolean facingLeft;
	 byte stage, phase;
	 int animTick3;
	 byte dialogId;
	 public byte accessoryType;


	 
	 public void drawScene(){
		   try {  
		    int byte1, k, l;
		    if(dialogId == 0){
	    	if(phase != 11){
   	    		drawImageMode(dialogImages[0], 65, 3, 0);
   	    		if(portraitIds[dialogId][phase] != -1){
   	    			drawImageMode(dialogImages[portraitIds[dialogId][phase]], 6, 8, 0);
   	    		}
   	    		setColor(0xffffff);
   	    		for(int l0 = 0; l0 < 3; l0++){
   	    			if(phase < 11){
	    				drawSmallText(dialogues[dialogId][l0+phase*3], 74, 13+l0*16);
	    			}else if (phase > 11){
	    				// Phase 11 draws no text, so later phases index as if it were absent.
	    				// Phase 12 reads lines 33..35, right after phase 10's lines 30..32.
	    				drawSmallText(dialogues[dialogId][l0+(phase-1)*3], 74, 13+l0*16);
	    			}
   	    		}
   	    	}
	    	if(phase < 11){
	       		drawImageAtCamera(dialogImages[12+animTick%2], player.x+100, player.y-dialogImages[12+animTick%2].getHeight(), 0);
	       		animTick++;
	       	}else if(phase == 11){
	       		if(animTick < 25)
	       			drawImageAtCamera(dialogImages[18+animTick%3], player.x+130+animTick*5-dialogImages[18+animTick%3].getWidth(), player.y-dialogImages[18+animTick%3].getHeight(), 1);
	       		else if(animTick >= 35 && animTick % 4 != 2)
	       			drawImageMode(dialogImages[11], 130, 35, 0);
	       		// Phase 11 is a timed step of 51 frames. The sprite slides 5 px per tick for 25
	       		// ticks, the image blinks from tick 35, then the counter resets for phase 12.
	       		if(animTick < 50)
	       			animTick++;
	       		else{
	       			animTick = 0;
	       			phase = 12;
	       		}
	       	}else{
	       		animTick++;
	       	}
	    	drawImageAtCamera(dialogImages[14+animTick%2], player.x-20, player.y-dialogImages[14+animTick%2].getHeight(), 0);
   	 		drawImageAtCamera(dialogImages[16+animTick%2], player.x+30, player.y-dialogImages[16+animTick%2].getHeight(), 0);
			drawImageAtCamera(itemImages2[animTick%2], player.x, player.y-itemImages2[animTick%2].getHeight(), 0);
	    }else if(dialogId == -9){
	    	drawImageMode(dialogImages[0], 65, 3, 0);
	    	drawImageMode(dialogImages[1], 6,6, 0);
	    	setColor(0xffffff);
	    	drawSmallText("怎么回事?", 74, 13);
	    	drawSmallText("为什么整个天空和",74,29);
	    	drawSmallText("大地都在晃动!?", 74, 45);
	    	k = 0;
	    	// Selects the 0th or 5th byte of the actionTable row, alternating two frames. Byte 0
	    	// of a group is the sprite index and byte 1 the x offset.
	    	byte1 = (byte)(5 * (animTick3 % 2));
	    	int i1;
	    	if(player.direction == 0){
		    	i1 = player.x-actionTable[k][byte1+1];
    		}else{
    			// Facing other than 0 mirrors the offset against the sprite width, so the anchor
    			// stays on the same body point when flipped.
    			i1 = player.x-(itemImages2[actionTable[k][byte1]].getWidth() - actionTable[k][byte1+1]);
    		}
   			drawImageAtCamera(itemImages2[k + animTick3 % 2], i1, player.y - itemImages2[k + animTick3 % 2].getHeight(), player.direction);
	    }else if(dialogId==1 || (dialogId >= 3 && dialogId <= 11) || (dialogId >= 13 && dialogId <= 16) || dialogId == 18 || dialogId == 22){
	    	k = 0;
	    	l = 0;
	    	byte1 = (byte)(5 * (animTick3 % 2));
	    	int i;
	    	if(player.direction == 0){
		    	i = player.x-actionTable[k][1 + byte1];
    		}else{
    			i = player.x-(itemImages2[actionTable[k][byte1]].getWidth() - actionTable[k][1 + byte1]);
    		}
	    	// These scenes use a fixed x in place of the player-relative anchor. Scene 14 below
	    	// overrides y too, and scene 15 overrides y only in stage 1.
	    	if(dialogId == 8 || dialogId == 11 || dialogId == 13){
	    		i=30;
	    	}
	    	int j=groundY[dialogId];
	    	if(dialogId == 14){
	    		i=10;
	    		j=screenHeight-15;
	    	}
	    	if(dialogId == 15 && stage == 1){
	    		j = 277;
	    	}
	    	paintHeader(dialogId, i, j);
			if(dialogId == 5) drawImageAtCamera(dialogImages[10+animTick3%2], player.x-actionTable[k][1] + 40, j-dialogImages[10+animTick3%2].getHeight(), 0);
	    	if(dialogId == 7){
	    		drawImageAtCamera(dialogImages[13+animTick3%2], i-50, j-dialogImages[13+animTick3%2].getHeight(), 0);
	    		drawImageAtCamera(dialogImages[11+animTick3%2], i-20, j-dialogImages[11+animTick3%2].getHeight(), 0);
	    	}else if(dialogId == 8 || dialogId == 22){
				drawImageAtCamera(dialogImages[11+animTick3%2], i+110, j-dialogImages[11+animTick3%2].getHeight(), 0);
				drawImageAtCamera(dialogImages[13+animTick3%2], i-20, j-dialogImages[13+animTick3%2].getHeight(), 0);
				drawImageAtCamera(dialogImages[15+animTick3%2], i+35, j-dialogImages[15+animTick3%2].getHeight(), 0);
			}else if(dialogId == 10){
				drawImageAtCamera(dialogImages[15+animTick3%2], i-40, j-dialogImages[15+animTick3%2].getHeight(), 0);
				drawImageAtCamera(dialogImages[13+animTick3%2], i+40, j-dialogImages[13+animTick3%2].getHeight(), 0);
				drawImageAtCamera(dialogImages[11+animTick3%2], i-40-dialogImages[11+animTick3%2].getWidth(), j-dialogImages[11+animTick3%2].getHeight(), 1);
			}else if(dialogId == 11){
				drawImageAtCamera(dialogImages[11+animTick3%2], i+5-dialogImages[11+animTick3%2].getWidth(), j-dialogImages[11+animTick3%2].getHeight(), 1);
				drawImageAtCamera(dialogImages[13+animTick3%2], i+40, j-dialogImages[13+animTick3%2].getHeight(), 0);
				drawImageAtCamera(backgroundImages2[28+2+animTick3%2], i+110-backgroundImages2[28+2+animTick3%2].getWidth()/2, j-backgroundImages2[28+2+animTick3%2].getHeight(), 0);
			}
			else if(dialogId == 13){
				drawImageAtCamera(dialogImages[11+animTick3%2], i+90, j-dialogImages[11+animTick3%2].getHeight(), 0);
				drawImageAtCamera(dialogImages[13+animTick3%2], i-20, j-dialogImages[13+animTick3%2].getHeight(), 0);
				drawImageAtCamera(dialogImages[15+animTick3%2], i+40, j-dialogImages[15+animTick3%2].getHeight(), 0);
			}
	    }
	    else if(dialogId == 17){
	    	int i=mapWidth+30;
	    	int j=groundY[dialogId];
	    	drawImageAtCamera(dialogImages[14+animTick3%2], i-20, j-dialogImages[14+animTick3%2].getHeight(), 0);
	    	drawImageAtCamera(dialogImages[16+animTick3%2], i+30, j-dialogImages[16+animTick3%2].getHeight(), 0);
	   	 	// Phases 2 and 7 draw their own sprite at this spot in place of the header.
	   	 	if(phase != 2 && phase != 7) paintHeader(dialogId, i, j);
	   	 	if(phase < 2){
	   	 		drawImageAtCamera(dialogImages[12+animTick3%2], i+95, j-dialogImages[12+animTick3%2].getHeight() , 0);
	   	 	}else if(phase == 2){
	   	 		drawImageAtCamera(itemImages2[0+animTick3%2], i, j-itemImages2[0+animTick3%2].getHeight(), 0);
	   	 		if(animTick < 15)
	   	 			drawImageAtCamera(dialogImages[18+animTick3%3], i+127+animTick*5-dialogImages[18+animTick3%3].getWidth(), j-dialogImages[18+animTick3%3].getHeight(), 1);
	   	 		else if(animTick >= 15 && animTick % 4 != 2)
	       			drawImageMode(dialogImages[25], 130, 35, 0);
	       		// Phase 2 lasts 26 frames, then the counter resets for phase 3.
	       		if(animTick < 25)
	       			animTick++;
	       		else{
	       			animTick = 0;
	       			phase = 3;
	       		}
	   	 	}else if(phase == 7){
	   	 		drawImageAtCamera(itemImages2[0+animTick3%2], i, j-itemImages2[0+animTick3%2].getHeight(), 0);
	   	 		// Effects fire once each, at ticks 3, 5 and 10, while the sprite closes in 6 px
	   	 		// per tick. The phase ends after tick 12.
	   	 		if(animTick == 3) addEffect(i+145, j, 1, (byte)1);
	   	 		if(animTick == 5) addEffect(i+135, j, 1, (byte)1);
	   	 		if(animTick == 10) addEffect(i+117, j, 1, (byte)0);
	   	 		if(animTick < 10){
	   	 			drawImageAtCamera(dialogImages[21+animTick%2],i+185-animTick*6-dialogImages[21+animTick%2].getWidth(),j-dialogImages[21+animTick%2].getHeight(),0);
	   	 		}else{
	   	 			drawImageAtCamera(dialogImages[23+animTick%2],i+112-dialogImages[23+animTick%2].getWidth()/2,j-dialogImages[23+animTick%2].getHeight(),0);
	   	 		}
	   	 		if(animTick < 12)
	       			animTick++;
	       		else{
	       			animTick = 0;
	       			phase = 8;
	       		}
	   	 	}else if(phase > 6){
	   	 		drawImageAtCamera(dialogImages[23+animTick3%2],i+112-dialogImages[23+animTick3%2].getWidth()/2,j-dialogImages[23+animTick3%2].getHeight(),0);
	   	 	}
	    	
	    }else if(dialogId == 21){
	    	k = 0;
	    	l = 0;
	    	player.direction = 0;
	    	// Pins the player left of the view every frame in this scene, overriding any movement.
	    	player.x = mapWidth+40;
	    	int i=player.x-22;
	    	int j=groundY[dialogId];
	    	if(phase == -1 && animStep <= 20){
	   	 		drawImageAtCamera(dialogImages[12+animStep%3], mapWidth+screenWidth2-animStep*2,j-dialogImages[12+animStep%3].getHeight(),0);
	   	 		drawImageAtCamera(itemImages2[0+animStep%2], i, j-itemImages2[0+animStep%2].getHeight(), 0);
	   	 		// The entrance lasts 21 frames at 2 px per frame. The scene advances only when
	   	 		// animStep reaches exactly 20 during phase -1.
	   	 		if(phase == -1 && animStep == 20) phase++;
	   	 	}
	    	drawImageAtCamera(dialogImages[8+animStep%2], i-20, j-dialogImages[8+animStep%2].getHeight(), 0);
	    	drawImageAtCamera(dialogImages[10+animStep%2], i+30, j-dialogImages[10+animStep%2].getHeight(), 0);
	    	if(phase >= 0){
		    	paintHeader(dialogId, i, j);
		    	drawImageAtCamera(dialogImages[6+animStep%2], mapWidth-45+screenWidth2, j-dialogImages[6+animStep%2].getHeight(),0);
	    	}
	    	// Counters wrap after 1000 to stay small. They are only used through %2 and %3, so the
	    	// wrap causes at most one repeated frame.
	    	if(animStep > 1000)
	    		animStep = 0;
	    	else
	    		animStep++;
	    	if(animTick3 > 1000)
	    		animTick3 = 0;
	    	else
	    		animTick3++;
	    }else if(dialogId == 19){
	    	drawImageMode(dialogImages[0], 0, 0, 0);
	    	if(phase == 0 && animTick3 > 4){
	    		drawImageMode(dialogImages[2], 65, 240-15, 0);
	        	drawImageMode(dialogImages[3], 6, 242-15, 0);
	        	setColor(0xffffff);
	        	for(int l0 = 0; l0 < 3; l0++){
	        		if(player.state == 21)
	        			drawSmallText(dialogLines[5][l0], 74, 226+9+l0*16);
	        		else
	        			drawSmallText(dialogLines[6][l0], 74, 226+9+l0*16);
	        	}
	    	}else if(phase == 1){
	    		// reveal the picture from the bottom up
	    		l = 199-animTick3*4;
	    		// Reveal rate is 4 px per frame. At animTick3 = 10, l = 159 and 40 rows show. The
	    		// clamp at 8 is reached at animTick3 = 48, about ten frames before phase 2 takes
	    		// over with the full image.
	    		if(l < 8)
	    			l = 8;
	    		// Clip height is 199-l, so at most 191 rows are shown, within a width of 219.
	    		drawImageClipped(dialogImages[1], 14, l , 0, 0, 244-25, 199-l);
	    		if(animTick3 > 57) phase = 2;
	    	}
	    	else if(phase > 1){
	    		drawImageMode(dialogImages[1], 14, 8, 0);
	    	}
	    	if(animTick3 > 1000)
	    		animTick3 = 0;
	    	else
	    		animTick3++;
	    }
	    else if(dialogId == 12){
	    	drawDialog();
	    }
	    updateEffects();
	    // Scenes 19 and 20 show no confirm label.
	    if(dialogId != 19 && dialogId != 20){
	    	drawOutlinedText("确定", 5, screenHeight - bottomMargin);
	    }
	  }catch(Exception e){
	  }
	  }
	 

		 public void drawDialog(){
		    int i;
		    // scroll the view until the player is centred
		    if(phase == -1){
		    	// Steps 5 px per frame and snaps exactly once within ±5. This keeps a 5 px step
		    	// from overshooting and oscillating around the centre.
		    	if((i = player.x-mapWidth-screenWidth2/2) > 5)
		    		mapWidth+=5;
		    	else if(i < -5)
		    		mapWidth-=5;
		    	else{
		    		mapWidth = player.x-screenWidth2/2;
		    		phase = 0;
		    	}
		    }
		    if(facingLeft){
		    	// The idle sprite stays until tick 8 of phase 5, when poseTable frames replace it.
		    	if(phase < 5 || phase < 6 && animTick < 8)
		    		drawImageAtCamera(itemImages2[25+animTick3%2], player.x-19, 183-itemImages2[25+animTick3%2].getHeight(), 0);
		    	if(phase < 5) drawImageAtCamera(skillImages[21+1][5], player.x+56-25,183-skillImages[21+1][5].getHeight(),0);
		    	if(phase == 0){
			        drawImageMode(dialogImages[0], 65, 3, 0);
			        drawImageMode(dialogImages[4],6,6, 0);
			        setColor(0xffffff);
			        drawSmallText("服了吗?", 74, 13);
			    }
			    else if(phase == 1){
			    	drawImageMode(dialogImages[0], 65, 3, 0);
			        drawImageMode(dialogImages[6],6,6, 0);
			        setColor(0xffffff);
			        drawSmallText("不..不…", 74, 13);
			        drawSmallText("不服!!", 74, 29);
			        accessoryType = 0;
			    } 
			    else if(phase == 2){
			    	// accessoryType counts 0..12, moving the sprite 3 px per frame. It ends 36 px
			    	// from mapWidth, the same offset phases 3 to 5 draw it at, so the handoff has
			    	// no jump. Phase 1 resets the counter to 0 so the slide can replay.
			    	drawImageAtCamera(dialogImages[9+animTick3%3], mapWidth+accessoryType*3-dialogImages[9+animTick3%3].getWidth(), 183-dialogImages[9+animTick3%3].getHeight(), 1);
			    	if(accessoryType>11) phase = 3;
			    	else accessoryType++;
			    }
			    else if(phase == 3){
			        drawImageMode(dialogImages[0], 65, 3, 0);
			        drawImageMode(dialogImages[1],6,6, 0);
			        setColor(0xffffff);
			        drawSmallText("悟空,怪物解决了", 74, 13);
			        drawSmallText("么?", 74, 30);
			
			        drawImageAtCamera(dialogImages[7+animTick3%2], mapWidth+36-dialogImages[7+animTick3%2].getWidth(), 183-dialogImages[7+animTick3%2].getHeight(), 1);
			    } 
			    else if(phase == 4){
			        drawImageMode(dialogImages[0], 65, 3, 0);
			        drawImageMode(dialogImages[6],6,6, 0);
			        setColor(0xffffff);

			        drawSmallText("哼！……", 74, 13);
			
			        drawImageAtCamera(dialogImages[7+animTick3%2], mapWidth+36-dialogImages[7+animTick3%2].getWidth(), 183-dialogImages[7+animTick3%2].getHeight(), 1);
			        animTick = 0;
			    }
			    else if(phase == 5){
			      int offset = 36;
			      // The sprite holds at 36 until tick 16, then retreats 8 px per tick: 32, 24, 16,
			      // 8, 0 and -8 for ticks 16 to 21.
			      if(animTick == 16) offset = 32;
			      else if(animTick > 16 && animTick < 22) offset = 32 - (animTick-16)*8;
			      drawImageAtCamera(dialogImages[7+animTick3%2], mapWidth+offset-dialogImages[7+animTick3%2].getWidth(), 183-dialogImages[7+animTick3%2].getHeight(), 1);
			      if(animTick >= 8){
			          // poseTable holds 14 rows of three ints, and this reads row animTick-8.
			          // animTick runs 8..21 in this phase, so rows 0..13 are used; adding frames
			          // means adding rows and raising the stop value of 21 together.
			          drawImageAtCamera(itemImages2[poseTable[3*(animTick-8)]], player.x-poseTable[3*(animTick-8)+1], poseTable[3*(animTick-8)+2] - itemImages2[poseTable[3*(animTick-8)]].getHeight(), 0);
			      }
			      if(animTick < 6)
			      	drawImageAtCamera(skillImages[22][0+animTick%2], player.x+56-24, 183-skillImages[22][0+animTick%2].getHeight(), 0);
			      else if(animTick < 22)
			      	drawImageAtCamera(skillImages[22][2], player.x+56-35-(animTick-6)*9, 183-skillImages[22][2].getHeight(), 0);
			      // Impact bursts fire for one frame each, at ticks 8 and 9 on the player and 16
			      // to 18 on the retreating sprite.
			      if(animTick == 8)
			    	  drawImageAtCamera(effectImages[4], player.x-5, 143, 0);
			      else if(animTick == 9)
			    	  drawImageAtCamera(effectImages[3], player.x-15, 133, 0);
			      if(animTick == 16)
			    	  drawImageAtCamera(effectImages[4], mapWidth+20, 133, 0);
			      else if(animTick == 17)
			    	  drawImageAtCamera(effectImages[4], mapWidth+11, 133, 0);
			      else if(animTick == 18)
			    	  drawImageAtCamera(effectImages[3], mapWidth-8, 128, 0);
			      if(animTick >= 16){
			          drawImageMode(dialogImages[0], 65, 3, 0);
			          drawImageMode(dialogImages[1],6,6, 0);
			          setColor(0xffffff);
			          drawSmallText("呃!!", 74, 13);
			      }
			      if(animTick < 21) animTick++;
			      else phase = 6;
			    }
			    else if(phase == 6 || phase == 7){
			      drawImageAtCamera(dialogImages[7+animTick3%2], mapWidth+10, 183-dialogImages[7+animTick3%2].getHeight(), 0);
			      drawImageAtCamera(itemImages2[0+animTick3%2], player.x-itemImages2[0+animTick3%2].getWidth(), 183-itemImages2[0+animTick3%2].getHeight(), 1);
			        drawImageMode(dialogImages[0], 65, 3, 0);
			        setColor(0xffffff);
			        if(phase == 6){
			        	drawImageMode(dialogImages[1],6,6, 0);
			        	drawSmallText("被妖怪耍了…", 74, 13);
			        	drawSmallText("不能放过它！", 74, 29);
			        }
			        else if(phase == 7){
			        	drawImageMode(dialogImages[4],6,6, 0);
			        	drawSmallText("－_－！…", 74, 13);
			        	drawSmallText("其实都是自己", 74, 29);
			        	drawSmallText("在捣乱…ˇ", 74, 45);
			        }
			    }
		    }else{
		    	if(phase < 5 || phase < 6 && animTick < 8)
		    		drawImageAtCamera(itemImages2[25+animTick3%2], player.x-19, 183-itemImages2[25+animTick3%2].getHeight(), 1);
		    	if(phase < 5) drawImageAtCamera(skillImages[21+1][5], player.x-56-25,183-skillImages[21+1][5].getHeight(),1);
		    	if(phase == 0){
		        drawImageMode(dialogImages[0], 65, 3, 0);
		        drawImageMode(dialogImages[4],6,6, 0);
		        setColor(0xffffff);
		        drawSmallText("服不服?", 74, 13);
			    }else if(phase == 1){
			    	drawImageMode(dialogImages[0], 65, 3, 0);
			        drawImageMode(dialogImages[6],6,6, 0);
			        setColor(0xffffff);
			        drawSmallText("不..不…", 74, 13);
			        drawSmallText("不服!!", 74, 29);
			        accessoryType = 0;
			    } else if(phase == 2){
			    	// Mirror of the left-facing slide: it ends at mapWidth-36+screenWidth2, the
			    	// position phases 3 to 5 use on this side.
			    	drawImageAtCamera(dialogImages[9+animTick3%3], mapWidth-accessoryType*3+screenWidth2, 183-dialogImages[9+animTick3%3].getHeight(), 0);
			    	if(accessoryType>11) phase = 3;
			    	else accessoryType++;
			    }
			    else if(phase == 3){
			        drawImageMode(dialogImages[0], 65, 3, 0);
			        drawImageMode(dialogImages[1],6,6, 0);
			        setColor(0xffffff);
			        drawSmallText("悟空啊,怪物解决了", 74, 13);
			        drawSmallText("么?", 74, 30);
			
			        drawImageAtCamera(dialogImages[7+animTick3%2], mapWidth-36+screenWidth2, 183-dialogImages[7+animTick3%2].getHeight(), 0);
			    } 
			    else if(phase == 4){
			        drawImageMode(dialogImages[0], 65, 3, 0);
			        drawImageMode(dialogImages[6],6,6, 0);
			        setColor(0xffffff);

			        drawSmallText("哼！……", 74, 13);
			
			        drawImageAtCamera(dialogImages[7+animTick3%2], mapWidth-36+screenWidth2, 183-dialogImages[7+animTick3%2].getHeight(), 0);
			        // Reset every frame of phase 4 so phase 5 always starts its timeline at tick
			        // 0.
			        animTick = 0;
			    }
			    else if(phase == 5){
			      int offset = 36;
			      if(animTick == 16) offset = 32;
			      else if(animTick > 16 && animTick < 22) offset = 32 - (animTick-16)*8;
			      drawImageAtCamera(dialogImages[7+animTick3%2], mapWidth-offset+screenWidth2, 183-dialogImages[7+animTick3%2].getHeight(), 0);
			      if(animTick >= 8){
			          drawImageAtCamera(itemImages2[poseTable[3*(animTick-8)]], player.x+poseTable[3*(animTick-8)+1]-20, poseTable[3*(animTick-8)+2] - itemImages2[poseTable[3*(animTick-8)]].getHeight(), 1);
			      }
			      if(animTick < 6)
			      	drawImageAtCamera(skillImages[22][0+animTick%2], player.x-56-24, 183-skillImages[22][0+animTick%2].getHeight(), 1);
			      else
			      	drawImageAtCamera(skillImages[22][2], player.x-56-24+(animTick-6)*9, 183-skillImages[22][2].getHeight(), 1);
			      if(animTick == 8)
			    	  drawImageAtCamera(effectImages[4], player.x-5, 143, 1);
			      else if(animTick == 9)
			    	  drawImageAtCamera(effectImages[3], player.x-15, 133, 1);
			      if(animTick == 16)
			    	  drawImageAtCamera(effectImages[4], mapWidth+138, 133, 1);
			      else if(animTick == 17)
			    	  drawImageAtCamera(effectImages[4], mapWidth+147, 133, 1);
			      else if(animTick == 18)
			    	  drawImageAtCamera(effectImages[3], mapWidth+147, 128, 1);
			      if(animTick >= 16){
			          drawImageMode(dialogImages[0], 65, 3, 0);
			          drawImageMode(dialogImages[1],6,6, 0);
			          setColor(0xffffff);
			          drawSmallText("呃!!", 74, 13);
			      }
			      if(animTick < 21) animTick++;
			      else phase = 6;
			    }
			    else if(phase == 6 || phase == 7){
			      drawImageAtCamera(dialogImages[7+animTick3%2], mapWidth+screenWidth2-10-dialogImages[7+animTick3%2].getWidth(), 183-dialogImages[7+animTick3%2].getHeight(), 1);
			      drawImageAtCamera(itemImages2[0+animTick3%2], player.x, 183-itemImages2[0+animTick3%2].getHeight(), 0);
			        drawImageMode(dialogImages[0], 65, 3, 0);
			        setColor(0xffffff);
			        if(phase == 6){
			        	drawImageMode(dialogImages[1],6,6, 0);
			        	drawSmallText("被妖怪耍了…", 74, 13);
			        	drawSmallText("不能放过它", 74, 29);
			        }
			        else if(phase == 7){
			        	drawImageMode(dialogImages[4],6,6, 0);
			        	drawSmallText("－_－！…", 74, 13);
			        	drawSmallText("其实都是自己", 74, 29);
			        	drawSmallText("在捣乱…ˇ", 74, 45);
			        }
			    }
		    }
		    updateEffects();
	 }
}
