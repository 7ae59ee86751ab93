package unnamed;
import com.nokia.mid.ui.FullCanvas;

public class GameCanvas extends FullCanvas implements Runnable {	
	int areaWidth;
	static final byte KEY_SKILL_SELECT = 7;
	static final byte ROW_LIMIT = 19;
	public int screenHeight;
	public int mapWidth;
	public int mapHeight;
	public static final int BAR_OFFSET = -15;
	public ActorState[] sprites;
	public Player2 player;
	public Actor[] actors;		
	public int[][] tileMap;		
	public int[][] animatedSprites;		
	public int[][] enemyData;		
	public int[][] lanes;		
	public int[][] mapNpcs;		
	public int[][] tiles;		
	byte afterPhase;
	int attriCursor;
	byte stage;
	int frame;
	private String[] labels;
	boolean dirty;
	public int[][] levelTable;
	int[][] eventTable;
	int[] flagTable;
	public int fadeTimer;
	public byte blockCombat;
	public final byte[][] tileMap2;
	public final byte[][] entityTraits;
	public int[][] background;
	public int[][] farLayer;
	public int[][] attackTable;
	public int[][] layoutHigh;
	public int[][] bossData;
	public final int[][] colliders;
	public final int[][] bounds;
	public static final byte MENU_SCENE = 5;
	
	public static final class Level16Data {		
		public static final int[][] sectionBounds = {
			{	345,	545},
			{	1185,	1385},
			{	1962,	2162},
			{	2363,	2563},
			{	2740,	2988},
		};
			
		public static final int[][] blockers = {
			{	648,	128,	0},
			{	877,	145,	0},
			{	1445,	139,	0},
			{	1855,	183,	0},
			{	2584,	109,	0},
			{	2903,	182,	0}
		};
		
		public static final int[][] bonusSlots = {
			{	2510,	162,	160,	40}
		};
	}
	
	public static final class SceneData {
		int[][] hitBoxes = {
			{	0,	191,	1056	},
			{	100,	136,	106	},
			{	269,	136,	36	},
			{	331,	73,	109	},
			{	384,	136,	108	},
			{	565,	136,	138	},
			{	764,	74,	108	}
		};
		int[][] frames = {
			{	0,	4,	170,	20,	320	},
			{	0,	4,	530,	380,	680	},
			{	0,	1,	860,	730,	980	}
		};
		int[][] anchors = {
			{	340,	191,	0	},
			{	694,	191,	0	}
		};
	}

	public static final class LayoutTableB {
		int[][] platforms = {
			{	0,	191,	1056	},
			{	100,	136,	106	},
			{	269,	136,	36	},
			{	384,	136,	108	},
			{	331,	73,	109	},
			{	565,	136,	138	},
			{	764,	74,	108	}
		};
		int[][] bossZones = {
			{	500,	676	}
		};
		int[][] crossings = {
			{	500,	676	},
			{	830,	1005	}
		};
		int[][] blocksH = {
			{	340,	191,	0	},
			{	694,	191,	0	}
		};
	}

	public static final class CameraRects {
		int[][] cameraPoints = {
			{	0,	191,	352	},
			{	55,	129,	47	},
			{	147,	74,	47	},
			{	147,	129,	47	},
			{	235,	129,	47	}
		};
	}

	public static final class GaugeLayout {
		int[][] positions = {
			{	0,	225,	600	},
			{	38,	98,	212	},
			{	179,	130,	60	},
			{	242,	163,	215	},
			{	390,	200,	87	}
		};
		int[][] gaugeRects = {
			{	381,	162,	17,	3},
			{	111,	97,	28,	2},
			{	99,	225,	7,	2},
			{	509,	225,	30,	2}
		};
	}

	public static final class BattleRects
	{
		int[][] battleRects = {
			{	0, 226, 2000 },
			{	 338, 150,85 },
			{	 500, 192,85 },
			{	 627, 150,85 },
			{	 763, 117,85 },
			{	 1012,192,174 }
		};
		int[][] battleSizes = {
			{	 336,150,89,35  },
			{	 498,192,89,35  },
			{	 625,150,89,35  },
			{	 761,117,89,35  },
			{	 1010,192,178,35  }
		};
		int[][]  battleSpans ={
			{	 410,	 618}, 
			{	 987 ,1180}, 
			{1523, 1723},
			{	1740,1940},
		};
		int[][] anchors = {
			{535,	192,	0}, 
			{1080,	192,	0},
			{1666,	226,	0}
		};
	}

	public static final class ButtonLayout {		
		int[][] hitBoxes = {
			{	 203,179,20,40},
			{	 342, 179,20,60 },
			{	 327,198,70,60 }
		};
		int[][] dividerRects = {
			{	 140,225,7,2},
			{	 635, 225,28,2 },
			{	 1098,225,30,2},
			{		1019,179,17,3	}
		};
	}

	public class ActorState {
		byte kind;
		byte active;
		byte dirX;
		byte frame;
		byte animPhase;
		int x,y;
		byte facing;
		byte alive;
		byte flags;
	}

	public class Actor {
		byte stateByte;
		int spawnX;
		int maxHp;
		byte facing;
		byte active;
		byte falling;
		byte attacking;
		int attack;
		int defense;
		int posY;
		int baseRange;
		int damage;
		int exp;
	}

	public void loadUnits(){
		int i;
		int h;
		if(enemyData==null){
			actors = null;
			return;
		}
      actors = new Actor[enemyData.length];		
		for(i = 0;i<actors.length;i++){
			actors[i] = new Actor();			
			if(enemyData[i][5]!=-1)
				actors[i].stateByte =(byte)(enemyData[i][5]%10);	
			else
				actors[i].stateByte =0;
			actors[i].spawnX = enemyData[i][0];
			actors[i].maxHp= enemyData[i][1];
			actors[i].facing = (byte)enemyData[i][4];
			// In stages 10 to 14 only unit 0 starts with active 0, in stage 15 all do, and
			// everywhere else all start at -1.
			if(stage<=15&&stage>=10){
				actors[i].active =0;							
				if(stage !=15)
					if(i !=0)
						actors[i].active =-1;
			}else{
				actors[i].active =-1;
			}
			actors[i].falling=0;
			// facing picks the row of eventTable and a pair of flagTable entries (2f, 2f + 1).
			// With base 10, flag 3 and level 5, attack is 10 + 3*5*2 = 40.
			actors[i].attack = eventTable[actors[i].facing][0]+flagTable[actors[i].facing*2]*player.level*2;	
			// Integer division by 100 makes the level bonus vanish for small values: flag 3 at
			// level 5 gives 15 / 100 = 0.
			actors[i].damage =eventTable[actors[i].facing][1]+flagTable[actors[i].facing*2+1]*player.level/100;
			// For any other areaWidth, defense is left at its default of 0.
			if(areaWidth==0)
				actors[i].defense = eventTable[actors[i].facing][2];	
			else if(areaWidth==1)
				actors[i].defense = eventTable[actors[i].facing][2]*2;	
			actors[i].posY = eventTable[actors[i].facing][3]/2;					
			actors[i].attacking = (byte) eventTable[actors[i].facing][4];
			actors[i].baseRange = actors[i].attack;						
		}		
			
		if(stage==1){
			h = -1;
			if(player.flagD==4)
				h = 0;			
			else if(player.flagD==12||player.flagD==14){	
				h=0;				
				// Raising flagD from 12 or 14 to 13 or 15 means this branch does not match on the
				// next load of stage 1.
				player.flagD++;
			}
			// Without a match the last unit is removed, otherwise the two before it are. Stage 1
			// therefore needs at least three rows in m01.
			if(h == -1)
				actors[enemyData.length-1] = null;				
			else{
				actors[enemyData.length-3] = null;
				actors[enemyData.length-2] = null;
			}
		}else if(stage==6){
			h =0;
			if(player.flagD==2)
				h=1;
			else if(player.flagD==12||player.flagD==13){	
				player.flagD+=2;
				h=1;				
			}	
			if(h == 0)
				actors[enemyData.length-1] = null;				
		}else if(stage==5){
			if(player.flagD>=8)
				actors[enemyData.length-1] = null;			
		}else if(stage==16){
			h=0;
			if(player.flagD==9)
				h =1;
			else if(player.flagD==16){	
				h =1;
				player.flagD=17;				
			}
			if(h==0)
				actors[enemyData.length-1] = null;			
		}				
   }				
		
	public void loadLevel() {
		int i;
		int h;
		// Only these five tables are cleared. background, animatedSprites, farLayer and the other
		// layers keep what an earlier stage set, unless the new stage overwrites them. A stage
		// with no branch here, such as 7, is left with all five null.
		tileMap = (int[][])null;
		enemyData = (int[][])null;
		mapNpcs = (int[][])null;
		lanes = (int[][])null;
		tiles = (int[][])null;
      if(stage==1){
			mapWidth = 3000;			
			// levelTable is indexed by stage - 1. A value of 400 gives 152 + screenHeight.
			mapHeight = (levelTable[stage-1][1] - 248)+ screenHeight;			
			background = loadIntMatrix("bg01");			
			tileMap = loadIntMatrix("r01");		
			tiles = loadIntMatrix("i01");
			lanes = colliders;
			enemyData = loadIntMatrix("m01");
		}else if(stage==2){
			background = loadIntMatrix("bg02");
			mapWidth = 1200;			
			mapHeight = (levelTable[stage-1][1] - 248)+ screenHeight;						
			ButtonLayout layout = new ButtonLayout();	
			tileMap = loadIntMatrix("r02");
			mapNpcs = layout.hitBoxes;
			animatedSprites = layout.dividerRects;
			layout = null;
		}else if(stage==3){
			background = loadIntMatrix("bg03");
			mapWidth = 240;			
			mapHeight = 2000;
			tileMap = loadIntMatrix("r03");
		}else if(stage==4){
			background = loadIntMatrix("bg04");
			mapWidth = 352;			
			mapHeight = (levelTable[stage-1][1] - 248)+ screenHeight;
			fadeTimer = -1;
			tileMap = new int[1][3];
         tileMap[0][0] = 0;
			tileMap[0][1] = 233-38;
			tileMap[0][2] = 352;
			if(player.flagD ==19){
				tiles = new int[1][3];
				tiles[0][0] = 250;
				tiles[0][1] = 233-38;
				tiles[0][2] = 0;
			}
		}else if(stage==5){
			background = loadIntMatrix("bg05");
			mapWidth = 2000;			
			mapHeight = (levelTable[stage-1][1] - 248)+ screenHeight;
			BattleRects Layout = new BattleRects();
			tileMap = Layout.battleRects;
			enemyData = loadIntMatrix("m05");
			bossData = new int[100][5];
			for(i =0;i<bossData.length;i++){
				bossData[i][0] = randomRange(0,1);				
				// Row i sits at x = 30 + 30*i, so the 100 rows run from 30 to 3000, 30 apart, all
				// at y 220.
				bossData[i][1] = 30 + 30*i;
				bossData[i][2] = 220;
				bossData[i][3] = randomRange(1,2);
				bossData[i][4] = randomRange(0,30);
			}
			lanes = Layout.battleSpans;
			mapNpcs = Layout.battleSizes;
			tiles = new int[Layout.anchors.length][3];
			for(i = 0;i<tiles.length;i++){
				for (h=0;h<3;h++)
					tiles[i][h] = Layout.anchors[i][h];
			}
			Layout = null;
		}else if(stage==6){
			farLayer = loadIntMatrix("bg06_0");		
			attackTable = loadIntMatrix("bg06_1");			
			layoutHigh = loadIntMatrix("bg06_2");		
			mapWidth = 3400;			
			mapHeight = (levelTable[stage-1][1] - 248)+ screenHeight;	
			SceneE scene = new SceneE();		
			tileMap = scene.spriteRects;
			enemyData = loadIntMatrix("m06");
		   lanes = scene.wallRects;
         mapNpcs = scene.itemRects;
         tiles  = scene.doorRects;
			scene = null;
		}else if(stage==8){
			background = loadIntMatrix("bg08");
			mapWidth = 600;			
			mapHeight = ( levelTable[stage-1][1] - 248) + screenHeight;
			GaugeLayout layout = new GaugeLayout();
			tileMap =  layout.positions;
			animatedSprites = layout.gaugeRects;
			layout = null;
		}else if(stage==9){
			background = loadIntMatrix("bg09");
			mapWidth = 352;			
			mapHeight = screenHeight + 100;
			CameraRects cameraRects = new CameraRects();
			tileMap = cameraRects.cameraPoints;
			cameraRects = null;
		}else if(stage>=10&&stage<=14){
			blockCombat = 1;
			background = loadIntMatrix("bg10");
			mapWidth = 1056;
			mapHeight = screenHeight;
			LayoutTableB layout = new LayoutTableB();
			tileMap = layout.platforms;
			if(stage!=12){
				lanes = layout.bossZones;
			}else {
				lanes = layout.crossings;
			}
			if(stage==10)
				enemyData = loadIntMatrix("m10");
			else if(stage==11)
				enemyData = loadIntMatrix("m11");
			else if(stage==12)
				enemyData = loadIntMatrix("m12");
			else if(stage==13)
				enemyData = loadIntMatrix("m13");
			else if(stage==14)
				enemyData = loadIntMatrix("m14");		
			tiles = layout.blocksH;
			layout = null;
		}else if(stage==15){
			mapWidth = 3556;
			mapHeight =  screenHeight;
			enemyData = loadIntMatrix("m15");
			 tileMap = new int[1][3];
          tileMap[0][0] = 0;
			 tileMap[0][1] = 0;
			 tileMap[0][2] = mapWidth;
		}else if(stage==16){
			background = loadIntMatrix("bg16");
			mapWidth = 3000;			
			mapHeight = (levelTable[stage-1][1] - 248)+ screenHeight;
			Level16Data level16Data = new Level16Data();
			tileMap = loadIntMatrix("r16");
			enemyData = loadIntMatrix("m16");
			lanes = level16Data.sectionBounds;
			tiles = new int[level16Data.blockers.length][3];
			// The blockers are copied row by row because the random pass at the end writes into
			// tiles, and writing straight into this static table would keep those changes for
			// every later load.
			for(i = 0;i<level16Data.blockers.length;i++){
				for (h=0;h<3;h++)
					tiles[i][h] = level16Data.blockers[i][h];
			}
			mapNpcs = level16Data.bonusSlots;	
			level16Data = null;
		}
		
		// each item has a random chance, raised by the player's counter, to get the value 10
		if(tiles != null){
			for(i = 0;i<tiles.length;i++){				
				 // The threshold grows by one per 10 of byteCount, and integer division drops the
				 // rest: a byteCount of 50 gives 21 + 5 = 26, a byteCount below 10 adds nothing.
				 if(randomRange(0,99)<21+player.byteCount*10/100)
					tiles[i][2] = 10;
			}
		}
   }
    
	public void spawnEntity(byte kind, int x,int y,byte active){
		int i;
		// This takes the first null slot of the first 100. If all are taken, the spawn is dropped
		// without notice.
		for(i = 0;i<100;i++){
			if(sprites[i]==null){
				sprites[i] = new ActorState();
				sprites[i].kind = kind;
				sprites[i].x = x;
				sprites[i].y = y;
				sprites[i].active = active;
				sprites[i].animPhase =0;
				sprites[i].dirX= entityTraits[kind][0];				
				sprites[i].frame = entityTraits[kind][1];
				sprites[i].facing = entityTraits[kind][2];
				sprites[i].alive = entityTraits[kind][3];
				sprites[i].flags = entityTraits[kind][4];
				return;
			}
		}
	}
    
   /**
    * This returns the row whose span holds x, ends included, and whose y is at or below the given
    * y with the smallest gap. Gaps of 1000 or more are ignored, ties keep the earlier row, and -1
    * means no row fits or there is no tileMap.
    */
   private int nearestTrackIndex(int x, int y) {		
		int i;
		int min =1000;
		int index = -1;
		if(tileMap == null)
			return -1;
		for(i = 0;i<tileMap.length;i++){
		   if( x >= tileMap[i][0] && x<=tileMap[i][0]+tileMap[i][2]){
				int h =  tileMap[i][1]-y;
				if(h >= 0 && h < min){
					min = h;
					index = i;
				}
			}
		}
		return index;
	}
	
	private void snapUnitToTrack(int unit) {
		int i;
		if(tileMap == null)
			return;
		if(actors[unit]==null)
			return;
		if(actors[unit].active == -1)
			return;
		if (actors[unit].facing==4||actors[unit].facing==12||actors[unit].facing==20)
			return;
		int unitX = actors[unit].spawnX;
		// maxHp serves here as the unit's vertical position, the same value that loadUnits fills
		// from column 1 of enemyData.
		int unitY = actors[unit].maxHp;
		for(i = 0;i<tileMap.length;i++){
			if( unitX >= tileMap[i][0] && unitX<=tileMap[i][0]+tileMap[i][2]){				
				// Within 5 pixels the unit is snapped to the first matching row's y. Units with
				// facing 4, 12 or 20 are never snapped.
				if(abs(tileMap[i][1]-unitY)<5){
					actors[unit].maxHp = tileMap[i][1];
					return;
				}
			}
		}
   }
	
	
}
