package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {

	public static final class SceneData {
		int[][] hitBoxes;
		int[][] frames;
		int[][] anchors;
		public SceneData() {
			hitBoxes = new int[][]{
				{0, 191, 1056},
				{100, 136, 106},
				{269, 136, 36},
				{331, 73, 109},
				{384, 136, 108},
				{565, 136, 138},
				{764, 74, 108}
			}; // length: 7, each length 3
			frames = new int[][]{
				{0, 4, 170, 20, 320},
				{0, 4, 530, 380, 680},
				{0, 1, 860, 730, 980}
			}; // length: 3, each length 5
			anchors = new int[][]{
				{340, 191, 0},
				{694, 191, 0}
			}; // length: 2, each length 3
		}
	}

	/**
	 * ActorState, Actor and Player2 are inner, non-static classes, so an instance can only be made
	 * through a GameCanvas, as in canvas.new Actor(). SceneData is static and needs no enclosing
	 * instance.
	 */
	public class ActorState {
		byte kind,active,dirX,frame,animPhase;
		int x,y;
		byte facing,alive,flags;
	}
	public class Actor {
		byte stateByte;
		int spawnX,maxHp;
		byte facing,active,falling,attacking;
		int attack,defense,posY,baseRange,damage,exp;
	}
	/**
	 * Keep this name distinct from Player. Inside GameCanvas, a nested class called Player would
	 * hide the imported javax.microedition.media.Player, and the players field would then refer to
	 * this class.
	 */
	public class Player2 {
		byte classType;
		int frameIndex,frameCount;
		/**
		 * volatile makes each write visible to other threads at once, since the canvas is a
		 * Runnable run on gameThread. Single byte reads and writes are atomic, but
		 * read-modify-write steps on this field are not.
		 */
		volatile byte mode;
		byte level,dashCount;
		int elapsedTicks;
		byte dirX;
		byte[] buffer;
		byte flagD,dirY;
		int coins,attack,defense;
		byte attackPower;
		int exp,experience,flags;
		byte ammo,doneFlag,bonus,byteCount,animPhase;
		public Player2() {
			// Fixed at 38 slots, the same count as the named items in shopNames.
			buffer = new byte[38];
			coins = 0;
		}
	}

	public static int sceneIndex;
	Image buf = null;
	Image buttonImage = null;
	byte dialogMode = 0;
	boolean firstRun = true;
	byte dialogCode = 0;
	byte menuIndex = 0;
	byte subState = 0;
	int tickCounter;
	RecordStoreDb saveStore = new RecordStoreDb();
	int cameraX;
	int cameraY;
	int areaWidth;
	int areaHeight;
	boolean busy = false;
	boolean dialogOpen = false;
	byte errorState = 0;
	boolean showingOptions = false;
	boolean exitRequested = false;
	boolean attributeOption = false;
	boolean buyFailed = false;
	int count = 0;
	boolean running = false;
	public static GGame game;
	Thread gameThread;
	Graphics graphics;
	DirectGraphics directGraphics = null;
	Font font;
	int lastKey;
	int initState;
	byte animTick2 = 5;
	byte bottomMargin = 25;
	static final byte ZERO_BYTE = 0;
	/**
	 * Negative values are device key codes that a Nokia FullCanvas passes to its key events, soft
	 * keys included, because a FullCanvas shows no command menu. -5 is the centre select key.
	 */
	static final int KEY_SOFT_LEFT = -6;
	static final int KEY_SOFT_RIGHT = -7;
	static final int KEY_UP = -1;
	static final int KEY_LEFT = -3;
	static final int KEY_RIGHT = -4;
	static final int KEY_DOWN = -2;
	static final int KEY_FIRE = -5;
	static final int KEY_CLEAR = -8;
	/**
	 * These are the ASCII codes of the keys: '#' is 35, '*' is 42, and digits run from '0' = 48 to
	 * '9' = 57, so a digit's value is keyCode - 48.
	 */
	static final int KEY_POUND = 35;
	static final int KEY_STAR = 42;
	static final int KEY_NUM0 = 48;
	static final int LINE_HEIGHT = 49;
	static final int KEY_NUM2 = 50;
	static final int KEY_NUM3 = 51;
	static final int ITEM_SIZE = 52;
	static final int KEY_NUM5 = 53;
	static final int KEY_NUM6 = 54;
	static final int KEY_NUM7 = 55;
	static final int SCREEN_GAME_OVER = 56;
	static final int KEY_NINE_CODE = 57;
	static final byte PHASE_NONE = 0;
	static final byte CODE_1 = 1;
	static final byte CODE_2 = 2;
	static final byte CODE_3 = 3;
	static final byte CODE_4 = 4;
	static final byte STEP_SIZE = 5;
	static final byte CODE_6 = 6;
	static final byte KEY_SKILL_SELECT = 7;
	static final byte CODE_8 = 8;
	static final byte KEY_SKILL_USE = 9;
	static final byte CODE_10 = 10;
	static final byte CODE_11 = 11;
	static final byte SCREEN_CLEAR = 12;
	static final byte CODE_13 = 13;
	static final byte CODE_14 = 14;
	static final byte CODE_15 = 15;
	static final byte CODE_16 = 16;
	static final byte CODE_17 = 17;
	static final byte CODE_18 = 18;
	static final byte ROW_LIMIT = 19;
	static final byte BUTTON_ROW_OFFSET = 20;
	static final byte CODE_21 = 21;
	static final byte CODE_22 = 22;
	static final byte CODE_23 = 23;
	static final byte CODE_24 = 24;
	static final byte CODE_25 = 25;
	static final byte CODE_26 = 26;
	static final byte ROW_HEIGHT = 27;
	static final byte CODE_28 = 28;
	static final byte CODE_29 = 29;
	static final byte COL_LIMIT = 30;
	static final byte DIR_NONE = 0;
	static final byte DIR_UP = 1;
	static final byte DIR_RIGHT_ALT = 2;
	static final byte MENU_LIMIT = 3;
	static final byte DIR_LEFT_ALT = 4;
	static final byte CELL_5 = 5;
	static final byte CELL_6 = 6;
	static final byte CELL_7 = 7;
	static final byte CELL_8 = 8;
	static final byte CELL_9 = 9;
	static final byte CELL_10 = 10;
	static final byte CELL_11 = 11;
	static final byte CELL_12 = 12;
	static final byte CELL_13 = 13;
	static final byte CELL_14 = 14;
	static final byte CELL_15 = 15;
	static final byte CELL_16 = 16;
	static final byte CELL_17 = 17;
	static final byte CELL_18 = 18;
	public final int       screenWidth      = 11;
	public final int       itemCount        = 101;
	public final int       menuRows         = 80;
	public int burstCount;
	Player[]               players          = new Player[this.screenWidth];
	long lastHitTime;
	public int viewWidth;
	public int mp;
	public int screenWidth2;
	public int screenHeight;
	public int mapWidth;
	public int mapHeight;
	public int cameraX2;
	public int cameraY2;
	public int gold;
	public int posX;
	public byte attackPhase;
	public byte animationFrame;
	public byte formatVersion;
	public byte playerSkin;
	public final int       maxLevel         = 100;
	public static final int BAR_OFFSET = -15;
	public ActorState[]    sprites          = new ActorState[this.maxLevel];
	public Player2         player           = new Player2();
	public Actor[]         enemies           = new Actor[76];
	public int[][] tileMap;
	public int[][] enemySpawns;
	public int[][] enemyData;
	public int[][] lanes;
	public int[][] mapNpcs;
	public int[][] tiles;
	public Image[]         dialogImages     = new Image[50];
	public Image[]         backgroundImages2 = new Image[60];
	public Image[] backgroundImages;
	public Image[]         itemImages2      = new Image[40];
	public Image[]         effectImages     = new Image[26];
	public Image[][]       skillImages      = new Image[23][];
	public Image[]         uiImages         = new Image[6];
	public Image[][]       animFrames       = new Image[8][];
	public Image[] loadingImages;
	public Image[] extraImages;
	public Image[] barImages2;
	public Image[]         itemImages       = new Image[17];
	public Image[]         battleImages     = new Image[4];
	public Image[]         faceImages       = new Image[31];
	public Image[]         barImages        = new Image[100];
	public Image[]         caseImages       = new Image[16];
	public Image[]         endImages        = new Image[1];
	public Image[]         popupImages      = new Image[50];
	long                   lastTick         = System.currentTimeMillis();
	byte gameState;
	byte animFrame;
	byte afterPhase;
	int attriCursor;
	int animFrame2;
	int keyCode;
	byte keyDown;
	boolean                encounterFlag    = false;
	int counter;
	int                    levelStart       = 0;
	int                    animTick         = 0;
	int damageTaken;
	int[]                  damageLog        = new int[5];
	int lastAnim;
	boolean animating;
	boolean facingLeft;
	int selection;
	int[]                  attriValues      = new int[4];
	byte[][]               reels            = new byte[4][4];
	byte[]                 flagData         = new byte[20];
	byte                   chapterState     = -1;
	byte                   stage            = 0;
	int                    actionSet        = 0;
	int                    actionLimit      = 0;
	int                    jumpHeight       = 0;
	byte                   phase            = 0;
	byte mode;
	int frame;
	int                    selectedIndex    = 0;
	int                    cooldown         = 0;
	int                    bonusTimer       = 0;
	int                    cursorCol        = 0;
	int[]                  attackValues     = new int[6];
	int[]                  defenseValues    = new int[6];
	byte[]                 equipSlots       = new byte[6];
	int                    difficulty       = 1;
	/**
	 * Starts at -1, outside every array range, so it must be checked before being used as an
	 * index.
	 */
	public static int activeIndex = -1;
	int                    animTick3        = 0;
	boolean ready;
	int                    encounterCount   = 0;
	int                    fadeLevel        = 0;
	int                    energy           = 0;
	int                    bossPhase        = 0;
	int                    bossHp           = 0;
	boolean                gameOver         = true;
	byte dialogId;
	byte[]                 chainCodes       = new byte[6];
	int rewardCount;
	int                    freezeTimer      = 0;
	int buyTimer;
	public byte[]          saveBuffer       = new byte[58];

	byte[]                 configData       = new byte[10];
	Image backBuffer2;
	Image                  titleImage       = null;
	private String[]       labels           = {
                                          "开发商",
                                          "示例工作室",
                                          "示例团队",
                                          "(示例出品方)",
                                          "客服邮箱",
                                          "support@studio.example",
                                          "客服电话",
                                          "000-00000000", "游戏名称",
                                          "齐天大圣孙悟空", ""       };
	public boolean         goldOption       = false;
	public boolean         keyLocked        = false;
	public boolean         fullscreen       = false;
	public boolean         debugMode        = false;
	byte cursorDir;
	Image[]                digitImages      = new Image[10];
	Image[]                attriIconsLeft   = new Image[10];
	Image[]                attriIconsRight  = new Image[10];
	Image[]                attriImages      = new Image[10];
	Image[]                cursorFrames     = new Image[3];
	boolean initialized;
	static final byte OPT_0 = 0;
	static final byte OPT_1 = 1;
	static final byte RIGHT_FACING = 2;
	static final byte OPT_3 = 3;
	boolean                dirty            = true;

	public int[][]         levelTable       = { { 30, 278 }, { 30, 225 },
      { 50, 146 }, { 30, 195 }, { 30, 226 }, { 30, 200 }, { 0, 200 },
      { 30, 225 }, { 30, 191 }, { 30, 191 }, { 30, 191 }, { 30, 191 },
      { 30, 191 }, { 30, 191 }, { 88, 230 }, { 30, 183 }           };
	int[][]                eventTable       = { { 50, 6, 4, 10, 1 },
      { 60, 8, 4, 10, 4 }, { 20, 5, 2, 5, 2 }, { 60, 5, 4, 1, 1 },
      { 25, 5, 6, 15, 3 }, { 40, 6, 2, 5, 2 }, { 80, 8, 12, 10, 0 },
      { 200, 10, 4, 35, 0 }, { 100, 10, 3, 25, 4 },
      { 100, 10, 5, 25, 4 }, { 120, 12, 50, 20, 3 },
      { 80, 12, 10, 20, 1 }, { 5, 5, 10, 2, 2 },
      { 100, 8, 10, 20, 3 }, { 100, 8, 10, 20, 2 },
      { 300, 6, 10, 35, 4 }, { 60, 12, 10, 30, 0 },
      { 60, 12, 10, 30, 3 }, { 2000, 10, 10, 200, 10 },
      { 2200, 8, 10, 300, 10 }, { 2500, 10, 10, 500, 10 },
      { 3000, 15, 10, 1000, 10 }, { 2500, 12, 10, 800, 10 }  };
	int[]                  flagTable        = { 2, 20, 5, 10, 2, 20, 8, 5, 2,
      5, 2, 5, 5, 25, 8, 10, 8, 25, 5, 20, 8, 25, 5, 10, 0, 10, 5, 20,
      5, 10, 2, 10, 5, 10, 5, 20, 5, 10, 5, 10, 5, 10, 5, 10, 5, 10  };
	public static final byte DIR_0 = 0;
	public static final byte DIR_1 = 1;
	public static final byte DIR_2 = 2;
	public static final byte DIR_3 = 3;
	public static final byte DIR_4 = 4;
	public static final byte DIR_5 = 5;
	public static final byte DIR_6 = 6;
	public static final byte DIR_7 = 7;
	public static final int[] defaultValues;

	static {
		// 69 values in one flat array, with -1 and 0 recurring throughout.
		defaultValues = new int[]{12, 80, -1, 13, -1, -1, -1, -1, 0, -1, -1, 0, -1, -1, 0, -1, -1, 0,
				55, -1, -1, 40, -1, -1, -1, -1, 0, -1, -1, 0, -1, -1, 0, -1, -1, 0,
				35, -1, -1, -1, -1, 0, -1, -1, 0, -1, -1, 0, -1, -1, 0, -1, -1,
				0, 50, 150, -1, -1, 80, 0, 50, -1, 0, 30, -1, -1, 50, -1, 0};
	}
	public final byte[][]  skillTypes       = { { 4, 4, 3, 3, 2, 2, 1, 1, 5, 5,
                                          5, 4, 3, 2, 1 },
                                          { 5, 5, 5, 5, 5, 2, 8, 8, 2, 5, 3,
                                          3, 3, 3, 3 } };
	public String[]        creditLines      = { "在花果山看《西游记》", "的小悟空非常仰慕在书", "中的齐天大圣孙悟空，",
                                          "他希望自己也能成为书", "中那样的英雄！在西游", "记的世界中进行冒险．",
                                          "他的这个愿望被孙悟空", "知道了，不禁童心大起", "，他用神力开启了通往",
                                          "《西游记》书中世界的", "道路，让小悟空从通道", "中进入，这样就可以成", "为书中主角。",
                                          "孙悟空告诉小悟空，一", "旦进入书中世界那么通", "道就会关闭，在书中世",
                                          "界里所有的路也都需要", "他自己去完成，也只有", "将结局完成才能重新打", "开回到现实世界的道路",
                                          "一日，路途劳累的师徒", "四人来到郊外一处休息", "．．．．．" };
	/**
	 * Five x,y pairs, one per row.
	 */
	public static final int[][] buttonPositions = new int[][]{
			{87,84},
			{135,49},
			{181,84},
			{167,142},
			{103,142}
		};
	public byte dashCount;
	public byte armorType;
	public byte accessoryType;
	public int animStep;
	public int hurtMotion;
	public byte faceIndex;
	public int fadeTimer;
	public int hitCount;
	public int cooldownTicks;
	public byte shieldHits;
	public boolean confirmNewGame;
	String[][]             helpTexts         = {
      { "本游戏是动作类游戏,是", "以流传广泛的《西游记》", "改编的游戏.此游戏并非",
          "单纯的动作类游戏.     ", "可根据级别来完成任务.", "游戏中可获得特殊的技",
          "能和物品等要素.     ", "再加上有关五行书的传", "说会使游戏进行的更加", "简单.               " },
      { "游戏中有一般攻击和必", "杀技,魔法攻击,召唤,连", "击等多样的攻击方式.   ",
          "游戏中还设计了简单而", "有趣的小游戏,使游戏通", "关更加灵活,有意思.   ",
          "", "", "", ""    },
      { "<五行学说>", "东方甲乙木属青,", "南方丙丁火属赤,",
          "中央戊己土属黄,", "西方庚辛金属白,", "北方壬癸水属黑.", "", "", "", ""  },
      { "<五行相生>", "木生火,火生土,土生金,", "金生水,水生木.", "", "<地下宫殿的道路>",
          "在地下宫殿里根据五行", "学说找到五行相生路线", "才可通过.           ",
          "<五行相克>", "木克土,土克水,水克火," },
      { "火克金,金克木.", "<五行属性说明>", "主人公和敌人都具有五",
          "行属性(主人公的属性是", "'火'的话显示在屏幕左上", "角,敌人的属性显示在头",
          "上)当主人公的五行属性", "和敌人相克时主人公的", "攻击力和防御力都加倍.",
          "相反敌人与主人公相克" },
      { "时,敌人的攻击和防御力", "加倍.                 ", "", "",
          "", "", "", "", "", ""  },
      { "确定键和5键攻击", "方向键左/右或4/6移动", "2键跳跃", "1、3键斜跳",
          "游戏中菜单: 左软键", "游戏中暂停: 右软键", "属性栏: *", "特技选择: 7",
          "特技使用: 9", ""    }   };
	public byte blinkPhase;
	public byte blockCombat;
	public byte eventFlag;
	public byte eventTarget;
	public byte eventDelay;
	public byte eventRepeat;
	public byte dialogStep;
	public byte eventState;
	public static final String[] sceneNames;
	public static final String[][] sceneDialogs;
	public static final int BOTTOM_Y = 248;
	public static final int[] introLayout;
	public static final byte OPT_4 = 0;
	public static final byte OPT_5 = 1;
	public static final byte OPT_6 = 2;
	public static final byte OPT_7 = 3;
	public static final byte OPT_8 = 4;
	public static final byte OPT_9 = 5;
	public static final byte OPT_10 = 6;
	public static final byte OPT_11 = 7;

	static {
		sceneNames = new String[]{"\u90ca \u5916", // 郊 外
			"\u9648\u5bb6\u5e84", // 陈家庄
			"\u4e94\u6307\u5c71", // 五指山
			"\u82b1\u679c\u5c71", // 花果山
			"\u4e1c \u6d77", // 东海
			"\u901a\u5929\u5d16", // 通天崖
			"\u5929 \u5bab", // 天宫
			"\u9ed1\u6c34\u6cb3", // 黑水河
			"\u5b9d\u8c61\u56fd", // 宝象国
			"\u6843\u82b1\u6797", // 桃花林
			"\u5730\u4e0b\u5bab\u6bbf" // 地下宫殿
		};
		// The first dialog has three lines and the second has two.
		sceneDialogs = new String[][]{
			{
				"\u4ece\u4e1c\u95e8\u8fdb\u5165", "\u731c\u5bf9\u4e94\u884c\u76f8\u751f",
				"\u5c31\u53ef\u4ee5\u5230\u8fbe\u76ee\u7684\u5730"
			}, { "\u8ff7\u8def\u4e86!", "\u8bf7\u91cd\u65b0\u5f00\u59cb\u6e38\u620f!"}};
		// A flat table of eight rows of three ints, so row r starts at index r*3. The second value
		// steps by 6 per row, from 0 to 42.
		introLayout = new int[]{
				15,  0, 210,
				16,  6, 205,
				17, 12, 200,
				15, 18, 205,
				13, 24, 210,
				13, 30, 230,
				13, 36, 260,
				13, 42, 277
			};
	}
	/**
	 * Eight x,y pairs stored flat; pair n sits at indices 2n and 2n+1.
	 */
	public static final int[] boxCoords = {
			73,136, 144,136, 73,159, 144,159,
			52,134, 122,134, 52,157, 122,157
		};
	public static final int[] frameDurations = {
			19,   69,84, 88,   97,80, 51,   83,43,
			115,  47,145
		};
	public static final int EFFECT_INDEX = 16;
	public static final int GAUGE_WIDTH = 102;
	/**
	 * Three x,y pairs stored flat.
	 */
	public static final int[] ROW_HEIGHTS = {
			35, 73, 114, 73, 73, 146
		};
	public static final byte BTN_0 = 0;
	public static final byte BTN_1 = 1;
	public static final byte BTN_2 = 2;
	public static final byte BTN_3 = 3;
	public static final byte FRAME_STEP = 4;
	public static final byte BTN_5 = 5;
	public static final byte BTN_6 = 6;
	public static final byte BTN_7 = 7;
	static final byte STATE_HELP = 23;
	static final byte STATE_MENU = 29;
	/**
	 * Holds 38 item names followed by a "-" entry, so index 38 is the last valid index. The 38
	 * names match the 38 slots of Player2.inventory.
	 */
	static final String[] shopNames = {
			"\u6843\u5b50", // 桃子
			"\u6728\u74dc", // 木瓜
			"\u9999\u8549", // 香蕉
			"\u8349\u8393", // 草莓
			"\u9762\u6761", // 面条
			"\u9ec4\u9152", // 黄酒
			"\u4eba\u53c2", // 人参
			"\u9e7f\u8338", // 鹿茸
			"\u9752\u4e39", // 青丹
			"\u7ea2\u4e39", // 红丹
			"\u5143\u6c14\u4e39", // 元气丹
			"\u4fee\u5fc3\u4e39", // 修心丹
			"\u6df7\u5143\u4e39", // 混元丹
			"\u4e7e\u5764\u4e39", // 乾坤丹
			"\u65e0\u6781\u4e39", // 无极丹
			"\u91d1\u4e4b\u4e66", // 金之书
			"\u6728\u4e4b\u4e66", // 木之书
			"\u6c34\u4e4b\u4e66", // 水之书
			"\u706b\u4e4b\u4e66", // 火之书
			"\u571f\u4e4b\u4e66", // 土之书
			"\u836f\u4e4b\u7cbe", // 药之精
			"\u6c34\u6676\u7389", // 水晶玉
			"\u94c1\u77ff\u77f3", // 铁矿石
			"\u795e\u6c34", // 神水
			"\u795e\u79d8\u888b", // 神秘袋
			"\u4ed9\u6843", // 仙桃
			"\u4ed9\u9152", // 仙酒
			"\u76d7\u8d3c\u62ab\u98ce", // 盗贼披风
			"\u6b66\u8005\u670d", // 武者服
			"\u795e\u79d8\u6212\u6307", // 神秘戒指
			"\u91d1\u4e4b\u7389\u4f69", // 金之玉佩
			"\u6728\u4e4b\u7389\u4f69", // 木之玉佩
			"\u6c34\u4e4b\u7389\u4f69", // 水之玉佩
			"\u706b\u4e4b\u7389\u4f69", // 火之玉佩
			"\u571f\u4e4b\u7389\u4f69", // 土之玉佩
			"\u901a\u5173\u5ea6\u7252", // 通关度牒
			"\u7b4b\u6597\u4e91", // 筋斗云
			"\u6c34\u5e18\u73e0", // 水帘珠
			"-"
		};
	byte inputState;
	/**
	 * Holds 25 prices, covering shopNames indices 0 to 24 only; a price lookup at index 25 or
	 * above throws ArrayIndexOutOfBoundsException. The trailing comma is legal and adds no entry.
	 */
	public static final int[] itemPrices = {
			100, 100, 200, 200,
			400, 400, 1000, 1000,
			100, 100, 40, 100,
			200, 300, 400, 400,
			600, 600, 600, 600,
			1600, 1000, 400, 2000,
			1000,
		};

	public final String[]  itemNames         = { "生命 10% 恢复", "技能 10% 恢复",
                                          "生命 20% 恢复", "技能 20% 恢复",
                                          "生命 35% 恢复", "技能 35% 恢复",
                                          "生命 50% 恢复  (合成)",
                                          "技能 50% 恢复  (合成)", "(合成)",
                                          "(合成)", "(合成)", "(合成)",
                                          "(合成)", "(合成)", "(合成)",
                                          "施放魔法 (合成)", "施放魔法 (合成)",
                                          "施放魔法 (合成)", "施放魔法 (合成)",
                                          "返回商店 (合成)", "生命和技能 60% 恢复",
                                          "(合成)", "(合成)", "复活, 生命 50% 恢复",
                                          "获得任意一个物品", "生命 100% 恢复",
                                          "技能 100% 恢复", "躲避敌人攻击10次",
                                          "按5键进行连续攻击", "魔法值耗费减少",
                                          "体质 + 20", "运气 + 20", "智力 + 20",
                                          "力量 + 20", "生命 + 100",
                                          "可以通过黑水河",
                                          "在地图上自由移动", "可以进入地下宫殿" };
	int itemIndex;
	/**
	 * Fourteen rows of three ints stored flat; row r starts at index r*3.
	 */
	public static final int[] poseTable = {
			3,19,183,  3,19,183,  4,37,176,  5,41,170,  5,47,168,  5,53,168,  5,64,172,  5,70,177,  6,77,183,
			5,87,179,  6,100,183, 6,104,183, 6,104,183, 6,104,183
		};
	/**
	 * Eleven x,y pairs stored flat, 22 values in all.
	 */
	public static final int[] hitBoxes = {
			141,135, 84, 97, 15, 97, 53,134, 13,180, 84,173,
			136,172, 84, 48,141,  9, 46, 11, 16, 57
	};

	int[]                  groundY           = { 277, 277, 225, 225, 225, 200,
      225, 277, 225, 195, 226, 225, 183, 225, 170, 200, 183, 225, 195, -1,
      -1, 191, 183           };

	private int loadStep;
	byte returnState;
	byte optionsReturnState;
	byte pauseReturnState;
	byte previousState;
	byte moveIndex;
	boolean freezeMonsters;
	boolean allItemsFull;
	byte escapeState;
	Image                  cursorImage       = null;

	boolean isPaused;
	boolean isMuted;
	public final byte[][]  actionTable       = {
                                          { 0, 26, 0, 0, 0, 1, 26, 0, 0, 0 },
                                          { 3, 14, 0, -4, 0, 3, 14, 6, -3, 0,
                                          4, 14, 0, -6, 0, 4, 14, 0, -4, -5,
                                          4, 14, 0, -7, 0, 6, 14, 0, -5, 2,
                                          6, 14, 0, -4, 4, 6, 14, 0, -4, 8,
                                          6, 14, 0, -4, 16, 6, 14, 0, -4,
                                          20, 6, 14, 0, -4, 30, 6, 14, 0, -4,
                                          30, 6, 14, 0, -4, 30, 6, 14, 0, -4,
                                          30, 6, 14, 0, -4, 30 },
                                          { 9, 12, 0, 8, 0, 10, 17, 0, 8, 0,
                                          11, 12, 0, 8, 0, 12, 18, 0, 8, 0 },
                                          { 13, 14, 0, 0, -35, 14, 31, 0, 0,
                                          -20, 15, 20, 0, 0, -12, 16, 9, 0, 0,
                                          -7, 17, 21, 0, 0, -4, 15, 20, 0, 0,
                                          -2, 16, 9, 0, 0, -1 },
                                          { 13, 14, 0, 6, -35, 14, 31, 0, 6,
                                          -20, 15, 20, 0, 6, -12, 16, 9, 0, 6,
                                          -7, 17, 21, 0, 6, -4, 15, 20, 0, 6,
                                          -2, 16, 9, 0, 6, -1 },
                                          { 7, 10, 0, 0, 0, 18, 10, 0, 0, 0,
                                          19, 10, 0, 0, 0, 20, 10, 0, 0, 0,
                                          21, 10, 0, 0, 0 },
                                          { 13, 14, 0, 0, 0, 13, 14, 0, 0, 2,
                                          13, 14, 0, 0, 4, 13, 14, 0, 0, 8,
                                          13, 14, 0, 0, 16, 13, 14, 0, 0, 20,
                                          13, 14, 0, 0, 30, 13, 14, 0, 0, 30,
                                          13, 14, 0, 0, 30, 13, 14, 0, 0, 30,
                                          13, 14, 0, 0, 30 },
                                          { 7, 10, 0, 0, 0, 18, 13, 0, 0, 0,
                                          19, 12, 0, 0, 0, 20, 10, 0, 0, 0,
                                          21, 10, 0, 0, 0, 22, 10, 0, 0, 0,
                                          27, 10, 0, 0, 0, 27, 10, 0, 0, 0 },
                                          { 0, 22, 0, 0, 0, 1, 22, 0, 0, 0,
                                          38, 8, 35, 0, 0 },
                                          { 29, 54, 0, 0, 0, 30, 76, 0, 0, 0,
                                          31, 30, 0, 0, 0, 29, 54, 0, 0, 0,
                                          30, 76, 0, 0, 0, 31, 30, 0, 0, 0,
                                          29, 54, 0, 0, 0, 30, 76, 0, 0, 0,
                                          31, 30, 0, 0, 0, 32, 38, 0, 0, 0,
                                          33, 34, 0, 0, 0, 34, 16, 0, 0, 0,
                                          35, 18, 0, 0, 0, 36, 48, 0, 0, 0,
                                          37, 40, 0, 0, 0, 38, 20, 0, 0, 0 },
                                          { 7, 12, 0, 0, 0, 38, 18, 0, 0, 0,
                                          33, 33, 0, 0, 0, 34, 8, 0, 0, 0,
                                          35, 12, 0, 0, 0, 36, 62, 0, 0, 0,
                                          37, 53, 0, 0, 0, 37, 53, 0, 0, 0,
                                          7, 12, 0, 0, 0 },
                                          { 7, 10, 0, 0, 0, 21, 10, 0, 0, 0,
                                          22, 10, 0, 0, 0, 27, 10, 0, 0, 0,
                                          23, 10, 0, 0, 0, 23, 10, 0, 0, 0,
                                          28, 10, 0, 0, 0, 28, 10, 0, 0, 0 },
                                          { 7, 5, 0, 0, 0, 24, 5, 0, 0, 0,
                                          21, 3, 0, 0, 0, 22, 0, 0, 0, 0, 22,
                                          10, 0, 0, 0, 22, 15, 0, 0, 0, 27,
                                          65, 0, 0, 0, 23, 105, 0, 0, 0, 28,
                                          127, 0, 0, 0, 28, 127, 0, 0, 0 },
                                          { 13, 14, 0, 6, 0, 13, 14, 0, 6, 2,
                                          13, 14, 0, 6, 4, 13, 14, 0, 6, 8,
                                          13, 14, 0, 6, 16, 13, 14, 0, 6, 20,
                                          13, 14, 0, 6, 30, 13, 14, 0, 6, 30,
                                          13, 14, 0, 6, 30, 13, 14, 0, 6, 30,
                                          13, 14, 0, 6, 30 },
                                          { 6, 29, 0, 0, 0, 5, 29, 0, -4, -8,
                                          6, 29, 0, -4, 8, 5, 29, 0, -2, -3,
                                          6, 29, -2, -2, 3, 6, 29, -2, 0, 0,
                                          6, 29, -2, 0, 0, 6, 29, -2, 0, 0 },
                                          { 3, 14, 0, 0, 0, 3, 14, 6, 0, 0,
                                          5, 14, 0, -6, 0, 5, 14, 0, -4, -3,
                                          5, 14, 0, -7, 0, 6, 14, 0, -5, 2,
                                          6, 14, 0, -4, 4, 6, 14, 0, -4, 8,
                                          6, 14, 0, -4, 16, 6, 14, 0, -4, 20,
                                          6, 14, 0, -4, 30, 6, 14, 0, -4, 30,
                                          6, 14, 0, -4, 30, 6, 14, 0, -4, 30,
                                          6, 14, 0, -4, 30 },
                                          { 3, 18, 0, -4, 0, 3, 21, 6, -3, 0 } };
	public final byte[][]  animData          = { { 3 }, { 4 }, { 2 },
                                          new byte[0], { 2 }, { 1 }, { 3, 9 },
                                          { 1 }, { 1 }, { 1 }, { 1, 4 },
                                          { 1, 3 },
                                          { 1, 2, 3, 4, 5, 6, 7, 8 },
                                          { 3, 7 }, { 3, 7 }, { 2 }, { 2, 5 },
                                          { 2, 5 }, { 2 }, { 1, 4 }, { 2, 4 },
                                          { 2 }, { 4, 5, 9, 10, 21, 22 } };
	public final byte[][]  actionData        = {
                                          { 0, 13, 0, 4, 0, 1, 13, -1, 4, 0 },
                                          { 6, 15, 0, 0, 0, 6, 15, 0, 0, 0, 6,
                                          15, 0, 0, 0 }, { -1, 0, 0, 0, 0 },
                                          { 4, 13, 0, 6, 0, 5, 23, 0, 3, 0, 4,
                                          13, 0, 6, 0, 5, 23, 0, 3, 0, 0, 13,
                                          0, -4, 0, 1, 13, 0, -5, 0, 0, 13,
                                          -1, -4, 0, 1, 13, -1, -5, 0 },
                                          { 2, 14, 0, 0, 0, 3, 22, 0, 0, 0, 3,
                                          22, 0, 0, 0, 3, 22, 0, 0, 0, 3, 22,
                                          0, 0, 0, 3, 22, 0, 0, 0, 3, 22, 0,
                                          0, 0 }, { 0, 13, 0, 0, 10 },
                                          { 6, 15, -7, -13, 0, 6, 15, -11,
                                          -10, 0, 6, 15, -9, -3, 0, 6, 15, 0,
                                          -3, 0 },
                                          { 6, 15, 0, -2, 0, 6, 15, 0, 3, 0,
                                          6, 15, 0, 2, 0 },
                                          { 0, 16, 0, 5, 0, 1, 17, 0, 5, 0, 2,
                                          17, 0, 5, 0, 3, 17, -1, 5, 0 },
                                          { 7, 13, 0, 0, 0, 8, 13, 0, 0, 0, 7,
                                          13, 0, 0, 0, 8, 13, 0, 0, 0 },
                                          { 9, 15, 0, -7, -4, 9, 15, 0, -7,
                                          -8, 9, 15, 0, -7, 0, 10, 20, 0, -8,
                                          12, -1, 20, 0, 0, 0, 10, 20, 0, 0,
                                          0, 10, 20, 0, 0, 0, -1, 20, 0, 0, 0,
                                          10, 20, 0, 0, 0, 10, 20, 0, 0, 0 },
                                          { 4, 16, 0, 2, 0, 5, 17, 0, 4, 0, 5,
                                          17, -3, 6, 0, 6, 15, 0, 10, 0, 4,
                                          16, 0, 4, 0, 3, 17, 0, -6, 0, 2, 17,
                                          0, -6, 0, 1, 17, 0, -6, 0, 0, 16,
                                          -1, -6, 0, 3, 17, 0, -6, 0, 2, 17,
                                          0, -6, 0, 1, 17, 0, -6, 0 },
                                          new byte[0], { 0, 13, 0, 0, 10 },
                                          { 9, 15, -4, -7, 0, 9, 15, -8, -7,
                                          0, 9, 15, 0, -7, 0, 10, 20, 0, -8,
                                          0 },
                                          { 7, 13, 0, -2, 0, 8, 13, 0, 3, 0,
                                          7, 13, 0, 2, 0 },
                                          { 0, 14, 0, 3, 0, 1, 14, 0, 3, 0 },
                                          { 1, 13, 0, -3, 0, 2, 13, 0, 0, 0 },
                                          { 1, 13, 0, -3, 0, 2, 13, 0, 0, 0 },
                                          { 0, 14, 0, 7, 0, 1, 14, 0, 7, 0, 0,
                                          14, 0, 7, 0, 1, 14, 0, 7, 0, 0, 14,
                                          0, 6, 0, 1, 14, 0, 7, 0, 0, 14, 0,
                                          6, 0, 1, 14, 0, 6, 0, 0, 14, 0, 6,
                                          0, 1, 14, 0, 6, 0 }, new byte[0],
                                          new byte[0],
                                          { 1, 13, 0, -3, 0, 2, 13, 0, 0, 0 },
                                          { 1, 13, 0, -3, 0, 2, 13, 0, 0, 0 },
                                          { 0, 13, 0, 0, 0 },
                                          { 0, 13, 0, 0, 0 },
                                          { 0, 13, 0, 0, 0, 0, 13, 0, 0, 0 },
                                          { 0, 13, 0, 0, 0, 0, 13, 0, 0, 0, 0,
                                          13, 0, 0, 0, 0, 13, 0, 0, 0, 0, 13,
                                          0, 0, 0, 0, 13, 0, 0, 0 },
                                          new byte[0], new byte[0],
                                          { 0, 13, 0, 0, 0, 0, 13, 0, 0, 0 },
                                          { 0, 13, 0, 0, 0, 0, 13, 0, 0, 0 },
                                          new byte[0], new byte[0],
                                          new byte[0], new byte[0],
                                          new byte[0], new byte[0],
                                          new byte[0], new byte[0],
                                          { 0, 9, 0, 2, 0, 1, 9, 0, 2, 0 },
                                          { 0, 9, 0, 0, 0, 0, 9, 0, 0, 0 },
                                          { 0, 9, 0, 0, 0, 0, 9, 0, 0, 0 },
                                          { 0, 9, 0, 10, 0, 1, 9, 0, 8, 0, 0,
                                          9, 0, -8, 0, 1, 9, 0, -5, 0, 0, 9,
                                          0, -3, 0, 1, 9, 0, -2, 0, 0, 9, 0,
                                          0, 0, 1, 9, 0, 0, 0, 0, 9, 0, 0, 0,
                                          1, 9, 0, 0, 0 }, new byte[0],
                                          { 0, 9, 0, 0, 10 },
                                          { 0, 9, 0, 0, 0, 0, 9, 0, 0, 0 },
                                          { 0, 9, 0, 0, 0, 0, 9, 0, 0, 0 },
                                          new byte[0], new byte[0],
                                          new byte[0], new byte[0],
                                          new byte[0], new byte[0],
                                          new byte[0], new byte[0],
                                          { 0, 35, 0, 3, 0, 0, 35, 0, 0, 0, 1,
                                          21, 0, 3, 0, 1, 21, 0, 0, 0 },
                                          { 4, 21, 0, 0, 0, 4, 21, 0, 0, 0 },
                                          { 4, 21, 0, 0, 0, 4, 21, 0, 0, 0 },
                                          { 2, 19, 0, 0, 0, 3, 54, 0, 0, 0, 0,
                                          35, 0, -2, 0, 0, 35, 0, -1, 0, 0,
                                          35, 0, 0, 0, 0, 35, 0, 0, 0, 0, 35,
                                          0, 0, 0, 0, 35, 0, 0, 0, 0, 35, 0,
                                          0, 0, 0, 35, 0, 0, 0 }, new byte[0],
                                          { 0, 13, 0, 0, 10 },
                                          { 4, 21, 0, 0, 0, 4, 21, 0, 0, 0 },
                                          { 4, 21, 0, 0, 0, 4, 21, 0, 0, 0 },
                                          { 0, 21, 0, 3, 0, 1, 21, 0, 3, 0 },
                                          { 5, 10, 0, 0, 0, 6, 10, 0, 0, 0 },
                                          { 7, 21, 0, -5, 0, 7, 21, 0, -5, -5,
                                          7, 21, 0, -1, 0, 8, 21, 0, -3, 0, 8,
                                          21, 0, 0, 0, 8, 21, 0, 0, 0, 8, 21,
                                          0, 0, 0, 8, 21, 0, 0, 0, 8, 21, 0,
                                          0, 0 },
                                          { 2, 9, 0, 0, 0, 3, 38, 0, 10, 0, 4,
                                          12, 0, -5, 0, 0, 21, 0, -5, 0, 1,
                                          21, 0, -5, 0, 0, 21, 0, 0, 0, 0,
                                          21, 0, 0, 0, 0, 21, 0, 0, 0, 0, 21,
                                          0, 0, 0, 0, 21, 0, 0, 0, 0, 21, 0,
                                          3, 0 }, new byte[0],
                                          { 0, 21, 0, 0, 10 },
                                          { 5, 10, 0, 0, 0, 6, 10, 0, 0, 0 },
                                          { 5, 10, 0, 0, 0, 6, 10, 0, 0, 0 },
                                          new byte[0], new byte[0],
                                          new byte[0], new byte[0],
                                          new byte[0], new byte[0],
                                          new byte[0], new byte[0],
                                          new byte[0], new byte[0],
                                          new byte[0], new byte[0],
                                          new byte[0], new byte[0],
                                          new byte[0], new byte[0],
                                          { 2, 15, 0, 3, 0, 3, 15, 0, 3, 0, 4,
                                          15, 0, 3, 0, 3, 15, 0, 3, 0 },
                                          { 7, 16, 0, 0, 0, 8, 16, 0, 0, 0 },
                                          { 7, 16, 0, 0, 0, 7, 16, 0, -10, -8,
                                          7, 16, 0, -5, 3, 9, 21, 0, -5, 5,
                                          -1, 21, 0, 0, 0, 9, 21, 0, 0, 0, -1,
                                          21, 0, 0, 0, 9, 21, 0, 0, 0, -1, 21,
                                          0, 0, 0, 9, 21, 0, 0, 0 },
                                          { 5, 13, 0, 0, 0, 6, 15, 0, 0, 0, 5,
                                          13, 0, 0, 0, 6, 15, 0, 0, 0, 0, 15,
                                          0, -4, 0, 1, 15, 0, -2, 0, 0, 15, 0,
                                          0, 0, 1, 15, 0, 0, 0, 0, 15, 0, 0,
                                          0, 1, 15, 0, 0, 0, 0, 15, 0, 0, 0,
                                          1, 15, 0, 3, 0 }, new byte[0],
                                          { 0, 12, 0, 0, 10 },
                                          { 7, 16, 0, 0, 0, 7, 16, 0, -10, -8,
                                          7, 16, 0, -5, 3, 9, 21, 0, -5, 2 },
                                          { 7, 16, 0, 0, 0, 8, 16, 0, 0, 0 },
                                          { 0, 12, -4, 3, 0, 1, 17, -4, 3, 0,
                                          2, 17, -2, 3, 0, 3, 9, 0, 3, 0 },
                                          { 3, 9, 0, 0, 0, 4, 9, 0, 0, 0 },
                                          { 3, 9, 0, 0, 0, 4, 9, 0, 0, 0, 3,
                                          9, 0, 0, 0, 4, 9, 0, 0, 0, 3, 9, 0,
                                          0, 0, 4, 9, 0, 0, 0, 3, 9, 0, 0, 0,
                                          4, 9, 0, 0, 0 },
                                          { 0, 12, -4, 0, 0, 0, 12, -4, 8, 9,
                                          0, 12, -4, 8, 9, 0, 12, -4, 8, 9, 0,
                                          12, -4, 12, 9, 0, 12, -4, 16, 9, 1,
                                          17, -4, 16, -9, 1, 17, -4, 12, -9,
                                          1, 17, -4, 8, -9, 1, 17, -4, 8, -9,
                                          1, 17, -4, 8, -9 }, new byte[0],
                                          { 3, 9, 0, 0, 10 },
                                          { 3, 9, 0, 0, 0, 4, 9, 0, 0, 0 },
                                          { 3, 9, 0, 0, 0, 4, 9, 0, 0, 0 },
                                          { 0, 19, 0, 0, 0, 1, 19, 0, 0, 0, 0,
                                          19, 0, 0, 0, 1, 19, 0, 0, 0, 0, 19,
                                          0, 0, 0, 1, 19, 0, 0, 0, 7, 19, 0,
                                          3, 0, 7, 19, 0, 10, 0, 7, 19, 0,
                                          16, 0 }, { 1, 17, 0, -1, 0, 6, 17,
                                          -2, -3, 0, 5, 17, -5, 0, 0, 5, 17,
                                          0, 0, 0 },
                                          { 5, 17, 0, -5, -3, 5, 18, 0, -5,
                                          -3, 5, 15, 0, -5, -3, 5, 18, 0, -2,
                                          0, 5, 18, 0, -2, 0, 5, 15, 0, 2, -2,
                                          6, 18, 0, -2, 0, 5, 15, 0, 2, -2, 6,
                                          17, 0, -2, 0 },
                                          { 2, 16, 0, 0, 0, 3, 10, 0, 0, 0, 3,
                                          10, 0, 0, 0, 4, 40, 0, 0, 0, 2, 16,
                                          0, 0, 0, 3, 10, 0, 0, 0, 3, 10, 0,
                                          0, 0, 4, 40, 0, 0, 0, 0, 19, 0, 0,
                                          0, 1, 19, 0, 0, 0, 0, 19, 0, 0, 0,
                                          1, 19, 0, 0, 0 }, new byte[0],
                                          { 0, 19, 0, 0, 10 },
                                          { 7, 16, 0, 0, 0, 7, 16, 0, -10, -8,
                                          7, 16, 0, -5, 3, 9, 21, 0, -5, 2 },
                                          { 5, 17, 0, 0, 0, 6, 17, -2, 0, 0,
                                          5, 17, 0, 0, 0 }, new byte[0],
                                          new byte[0], new byte[0],
                                          new byte[0], new byte[0],
                                          new byte[0], new byte[0],
                                          new byte[0],
                                          { 0, 15, 0, 3, 0, 1, 12, 0, 3, 0, 2,
                                          14, 0, 3, 0, 1, 12, 0, 3, 0 },
                                          { 3, 16, 0, 0, 0, 4, 16, 0, 0, 0, 2,
                                          14, 0, 0, 0, 2, 14, 0, 0, 0 },
                                          { 3, 16, 0, -3, 0, 4, 16, 0, 0, 0,
                                          5, 16, 0, 0, 0 },
                                          { 0, 15, 0, 1, 0, 1, 12, 0, 1, 0, 2,
                                          14, 0, 1, 0, 1, 12, 0, 1, 0 },
                                          new byte[0], { 0, 15, 0, 0, 10 },
                                          { 3, 16, 0, 0, 0, 4, 16, 0, 0, 0 },
                                          { 3, 16, 0, 0, 0, 4, 16, 0, 0, 0 },
                                          new byte[0], new byte[0],
                                          new byte[0], new byte[0],
                                          new byte[0], new byte[0],
                                          new byte[0], new byte[0],
                                          new byte[0], new byte[0],
                                          new byte[0], new byte[0],
                                          new byte[0], new byte[0],
                                          new byte[0], new byte[0],
                                          { 0, 17, 0, 0, 0, 1, 17, 0, 0, 0, 0,
                                          17, 0, 0, 0, 1, 17, 0, 0, 0, 2, 17,
                                          0, 0, 0, 2, 17, -15, 15, 0, 2, 17,
                                          -25, 9, 0, 2, 17, -15, 15, 0, 1, 17,
                                          0, 9, 0 },
                                          { 1, 17, 0, 0, 0, 3, 17, 0, 0, 0 },
                                          { 5, 23, 0, 0, 0, 6, 21, 0, -25, -8,
                                          6, 21, 0, -7, 5, 7, 21, 0, -7, 3, 7,
                                          21, 0, 0, 0, 7, 21, 0, 0, 0, -1, 21,
                                          0, 0, 0, 7, 21, 0, 0, 0 },
                                          { 1, 17, 0, 0, 0, 2, 17, 0, 0, 0, 2,
                                          17, -10, 10, 0, 5, 17, -20, 6, 0, 5,
                                          17, -10, 10, 0, 0, 17, 0, 3, 0 },
                                          { 3, 17, 0, 0, 0, 4, 18, 0, 0, 0, 4,
                                          18, 0, 0, 0, 4, 18, 0, 0, 0, 5, 30,
                                          0, 0, 0, 5, 30, 0, 0, 0, 5, 30, 0,
                                          0, 0 }, new byte[0],
                                          { 1, 17, 0, 0, 0, 3, 17, 0, 0, 0 },
                                          { 1, 17, 0, 0, 0, 3, 17, 0, 0, 0 },
                                          { 0, 20, 0, 3, 0, 1, 20, 0, 3, 0, 0,
                                          20, 0, 3, 0, 2, 20, 0, 3, 0 },
                                          { 8, 14, 0, 0, 0, 9, 14, 0, 0, 0 },
                                          { 10, 14, 0, -4, -8, 10, 14, 0, -14,
                                          -4, 10, 14, 0, -9, 5, 11, 14, 0, -5,
                                          7, 11, 14, 0, 0, 0, 11, 14, 0, 0, 0,
                                          11, 14, 0, 0, 0, 11, 14, 0, 0, 0 },
                                          { 3, 20, 0, 0, 0, 6, 33, 0, 0, 0, 7,
                                          31, 0, 0, 0, 3, 20, 0, 0, 0, 6, 33,
                                          0, -2, 0, 7, 31, 0, -2, 0, 1, 20, 0,
                                          -2, 0, 2, 20, 0, -2, 0, 1, 20, 0, 0,
                                          0, 2, 20, 0, 0, 0, 1, 20, 0, 0, 0, 2,
                                          20, 0, 0, 0 },
                                          { 3, 20, 0, 0, 0, 4, 20, 0, 0, 0, 4,
                                          20, 0, 0, 0, 5, 20, 0, 0, 0, 5, 20,
                                          0, -2, 0, 5, 20, 0, -2, 0 },
                                          new byte[0], { 8, 14, 0, 0, 0, 9,
                                          14, 0, 0, 0 }, { 8, 14, 0, 0, 0, 9,
                                          14, 0, 0, 0 }, { 0, 44, 0, 3, 0, 1,
                                          44, 0, 3, 0, 2, 44, 0, 3, 0, 2, 44,
                                          0, 3, 0 },
                                          { 3, 37, 0, 0, 0, 4, 37, 0, 0, 0, 3,
                                          37, 0, 0, 0, 4, 37, 0, 0, 0 },
                                          { 3, 37, 0, 0, 0, 4, 37, 0, 0, 0, 3,
                                          37, 0, 0, 0, 4, 37, 0, 0, 0, 3, 37,
                                          0, 0, 0, 4, 37, 0, 0, 0, 3, 37, 0,
                                          0, 0, 4, 37, 0, 0, 0 },
                                          { 2, 33, 0, 0, 0, 2, 33, 0, 0, 0, 2,
                                          33, 0, 0, 0, 2, 33, 0, 0, 0, 2, 33,
                                          0, 0, 0 }, new byte[0],
                                          { 3, 37, 0, 0, 5 },
                                          { 3, 37, 0, 0, 0, 4, 37, 0, 0, 0, 3,
                                          37, 0, 0, 0, 4, 37, 0, 0, 0 },
                                          { 3, 37, 0, 0, 0, 4, 37, 0, 0, 0, 3,
                                          37, 0, 0, 0, 4, 37, 0, 0, 0 },
                                          { 0, 30, 0, 3, 0, 1, 32, 0, 3, 0 },
                                          { 4, 29, 0, -9, 0, 5, 29, 0, 0, 0,
                                          0, 33, 0, 0, 0 },
                                          { 6, 25, 0, -27, -7, 6, 25, 0, -22,
                                          -6, 6, 25, 0, -17, 10, 7, 25, 0,
                                          -11, 3, 7, 25, 0, 0, 0, 7, 25, 0, 0,
                                          0, 7, 25, 0, 0, 0 },
                                          { 2, 21, 0, 0, 0, 3, 53, 4, 0, 0, 3,
                                          53, 4, 0, 0, 3, 53, 4, 0, 0, 3, 53,
                                          4, 0, 0, 0, 30, 0, 1, 0, 1, 32, 0,
                                          1, 0, 0, 30, 0, 1, 0, 1, 32, 0, 1,
                                          0, 0, 30, 0, 1, 0, 1, 32, 0, 1, 0, 0,
                                          30, 0, 1, 0, 1, 32, 0, 1, 0 },
                                          new byte[0], new byte[0],
                                          { 4, 29, 0, -9, 0, 5, 29, 0, 0, 0,
                                          0, 33, 0, 0, 0 },
                                          { 4, 29, 0, -9, 0, 5, 29, 0, 0, 0,
                                          0, 33, 0, 0, 0 },
                                          { 0, 24, 0, 0, 0, 1, 24, 0, 0, 0, 0,
                                          24, 0, 0, 0, 1, 24, 0, 0, 0, 2, 29,
                                          0, 8, 0, 3, 29, 0, 8, 0, 4, 29, 0,
                                          8, 0, 4, 29, 0, 8, 0, 4, 29, 0, 8,
                                          0, 2, 29, 0, 8, 0 },
                                          { 0, 24, 0, 0, 0, 1, 24, 0, 0, 0 },
                                          { 0, 24, 0, 0, 0, 1, 24, 0, 0, 0, 5,
                                          25, 0, 0, 0, 5, 25, 0, 0, 0, 6, 30,
                                          0, 0, 0, -1, 30, 0, 0, 0, 6, 30, 0,
                                          0, 0, -1, 30, 0, 0, 0, 6, 30, 0, 0,
                                          0, -1, 30, 0, 0, 0, 6, 30, 0, 0, 0 },
                                          { 2, 29, 0, 8, 0, 3, 29, 0, 8, 0, 4,
                                          29, 0, 8, 0, 4, 29, 0, 8, 0, 4, 29,
                                          0, 8, 0, 2, 29, 0, 8, 0 },
                                          new byte[0], new byte[0],
                                          { 0, 24, 0, 0, 0, 1, 24, 0, 0, 0 },
                                          { 0, 24, 0, 0, 0, 1, 24, 0, 0, 0 } };
	public final byte[][]  entityTraits      = { { 5, 19, 7, 0, 1 },
                                          { 10, 22, 6, 0, 4 },
                                          { 15, 22, 6, 0, 3 },
                                          { 0, 60, 0, 5, 1 },
                                          { 0, 60, 0, 5, 1 },
                                          { 0, 60, 0, 5, 1 },
                                          { 10, 60, 0, 5, 1 },
                                          { 0, 60, 0, 5, 1 } };
	public final byte[][]  npcFlags          = { { 2, 30, 13 }, { 2, 24, 10 },
      { 1, 25, 16 }, { 10, 19, 7, 0, 1 } };
	public int[][] background;
	public int[][] farLayer;
	public int[][] attackTable;
	public int[][] layoutHigh;
	public static final int[][] wallCoords;

	static {
		// Each row lists x,y points in order, and neighbouring points differ by 9 on one axis,
		// e.g. 181,160 then 181,151.
		wallCoords = new int[][]{
			{181,160,181,151,181,142,172,142,163,142,154,142,145,142},
			{104,142,95,142,86,142,77,142},
			{124,162,124,171,124,180,124,189,124,198},
			{124,122,124,113},
			{55,162,55,171,55,180,64,180,73,180},
			{93,199,93,208,93,217,93,226,84,226,75,226},
			{146,218,155,218},
			{146,92,155,92,164,92,173,92,182,92,182,83,182,74},
			{161,56,152,56,143,56,134,56,125,56,116,56,107,56},
			{66,55,57,55,57,64,57,73,57,82}
		};
	}
	/**
	 * Has 11 rows, as many as sceneNames has entries, and every row holds whole groups of three
	 * bytes.
	 */
	public static final byte[][] sceneTriggers = {
			{0,0,1},
			{0,1,0,2,0,5,1,0,2,3,0,7},
			{4,0,3,1,1,1},
			{5,0,4,4,1,2},
			{5,1,3},
			{2,1,1,6,0,6},
			{6,1,5},
			{7,0,8,3,1,1},
			{8,0,9,7,1,7},
			{8,1,8,9,0,10},
			{9,1,9}
		};
	/**
	 * Sixteen rows of two ints each.
	 */
	public static final int[][] stageTable = {
			{2985,277},{1185,225},{146,1988},{330,195},{1980,226},{3380,200},
			{20,225},{570,225},{20,191},{1026,191},{1026,191},{1026,191},
			{1026,191},{1026,191},{3500,183},{2980,183}
		};
	/**
	 * Nine rows of three ints each.
	 */
	public static final int[][] hotspots = {{140,225,1},{635,225,3},{1098,225,2},{110,97,2},{78,129,10},{170,191,13},{170,74,12},{259,129,11},{170,129,14}};

	public static int scrollOffset;
	public static final byte[][] battleOrder;

	static {
		// Rows range from 1 to 19 entries and some hold -1, so readers cannot assume a fixed row
		// size or only non-negative values.
		battleOrder = new byte[][]{
			{2,6,2,1,4,8,10,7,6,3,1,-1,4,9,10,8,7,4,5},
			{1},
			{5,5},
			{13},
			{13,4,5,13,13},
			{9,5},
			{13,5,4},
			{8,10,4},
			{9,6,8,3,2,1,2,4,9,1,2,1,4},
			{4,2,4,4,1,4,4,4,1,4,4,4,4},
			{6,6,1,3,4},
			{3,3,1,2},
			{1,2,1,3},
			{1,2,7,8,4,4,1,2,6,7,4},
			{7,3,4,7,7,3,4,7,7,7,3,4,7,7,7},
			{2,1},{1},
			{1,2,-1,7,9,4,3,-1,11,11,11,5,7,11,11,3,7},
			{1,2},{3},{3},{3,1,2,1},{1,9,8,4}
		};
	}
	/**
	 * Holds 23 entries, as many as battleOrder has rows.
	 */
	public static final int[] sceneStepCounts = {
			19,1,1,1,5,2,3,3,13,13,
			5,4,8,11,15,2,1,17,2,3,
			1,4,4
		};

  public String[][]      dialogLines       = {
                                          { "什么人胆敢来天宫", "捣乱!", "", "这是什么!", "", "",
                                          "棉花糖!?", "", "", "你胆敢说我是棉花", "糖!", "我是无敌潇洒俊美",
                                          "知识渊博的天宫万", "事通,筋斗云大人!", "", "……好臭屁的一朵",
                                          "云.", "那好,问你个问题?",
                                          "你知道在下界桃花", "林作乱的妖怪现在",
                                          "在哪吗?", "哼哼!遇到问题想求",
                                          "我帮忙了吧!", "想知道那妖怪在哪",
                                          "可以,但是你要先把",
                                          "陈家庄郊外,通天崖",
                                          "的妖怪全部降伏,我", "才告诉你!", "", "",
                                          "好吧!", "", "", "希望你说话算话．", "", "",
                                          "我当然说话算数了!", "带上我一起走吧!",
                                          "我在天宫也待腻了,",
                                          "带上我还有个好处,", "从此以后你可以去",
                                          "你想去的地方,中途", "不需要战斗了!", "", ""   },
                                          { "其实桃花林的妖怪", "又回到原来的地方",
                                          "了.", "忙了一圈,又回到起", "点了!", ""        },
                                          { "总算结束了!", "", ""                    },
                                          { "徒弟们!", "你们在此处等我,我",
                                          "去皇宫办理通关手",
                                          "续!", "", "", "救命啊!", "", "",
                                          "我怎么好象听到师", "傅呼救?", "", "不可能吧!?",
                                          "皇宫那么远……", "", "这不是幻觉!", "我也听到了!", "",
                                          "师傅的嗓子还真是", "……好!", "", "", "", "",
                                          "诸位!", "不好了!", "在皇宫中的大唐高",
                                          "僧不听劝告,非要到", "皇宫西面的地下旧",
                                          "宫降妖,结果被妖怪", "抓走了……", "", "",
                                          "这个师傅还真是…", "麻烦啊!", "", "没办法!",
                                          "还是快救师傅吧!", "", "等等!现在地下旧宫",
                                          "被妖怪用上古法宝", "封印了,必须用水帘",
                                          "珠才能打开!", "", "", "水帘珠!",
                                          "似乎花果山有,我们", "去花果山看看吧!",
                                          "那就走吧!", "", ""   },
                                          { "总算得到水帘珠了!", "", "",
                                          "现在就回女儿国救", "师傅吧!", ""        },
                                          { "这里就是可怕的地", "下宫殿吗?", ""    },
                                          { "这里的迷宫可真复", "杂呀!",
                                          "我得仔细想一下!" },
                                          { "师傅!", "你没事吧!", "", "是徒弟们啊!",
                                          "你们总算来救我了!", "",
                                          "你们不在的时候这", "妖怪天天逼迫师傅",
                                          "和她成婚,可把师傅", "我害苦了!", "", ""   },
                                          { "徒弟们!", "离西天应该不远了,",
                                          "大家继续前进吧!", "师傅!", "我们快赶路吧!",
                                          "", "快走!快走!", "找个落脚的地方,我", "饿了!",
                                          "你这个呆子就知道", "吃!", ""       }   };

  public final int[][]   colliders         = { { 270, 445 }, { 765, 965 },
      { 1670, 1870 }, { 2550, 2750 }, { 2710, 2910 } };

  public final int[][]   bounds            = { { 2850, 278, 2610, 2860, 18,
      -1 }                   };

  public final int[][]   bossRanges        = { { 975, 252, 12, 50 },
      { 983, 254, 12, 50 }, { 991, 256, 12, 50 }, { 999, 258, 12, 50 },
      { 1008, 259, 12, 50 }, { 1017, 259, 12, 50 }, { 1026, 260, 12, 50 },
      { 1035, 261, 12, 50 }, { 1044, 261, 12, 50 }, { 1053, 260, 12, 50 },
      { 1062, 260, 12, 50 }, { 1071, 259, 12, 50 }, { 1080, 258, 12, 50 },
      { 1089, 257, 12, 50 }, { 1097, 255, 12, 50 }, { 1105, 253, 12, 50 } };

  int[]                  statBuffer        = new int[18];

  int[]                  tempIndices       = null;

  int[]                  tempValues        = null;

  public static final class BattleRects
  {
    int[][] battleRects = { { 0, 226, 2000 }, { 338, 150, 85 },
        { 500, 192, 85 }, { 627, 150, 85 }, { 763, 117, 85 },
        { 1012, 192, 174 }                   };

    int[][] battleSizes = { { 336, 150, 89, 35 }, { 498, 192, 89, 35 },
        { 625, 150, 89, 35 }, { 761, 117, 89, 35 }, { 1010, 192, 178, 35 } };

    int[][] battleSpans = { { 410, 618 }, { 987, 1180 }, { 1523, 1723 },
        { 1740, 1940 }                       };

    int[][] anchors     = { { 535, 192, 0 }, { 1080, 192, 0 },
        { 1666, 226, 0 }                     };
  }

  public static final class CameraRects
  {
    int[][] cameraPoints = { { 0, 191, 352 }, { 55, 129, 47 },
        { 147, 74, 47 }, { 147, 129, 47 }, { 235, 129, 47 } };
  }

  public static final class LayoutTableB
  {
    int[][] platforms = { { 0, 191, 1056 }, { 100, 136, 106 },
        { 269, 136, 36 }, { 384, 136, 108 }, { 331, 73, 109 },
        { 565, 136, 138 }, { 764, 74, 108 }   };

    int[][] bossZones = { { 500, 676 } };

    int[][] crossings = { { 500, 676 }, { 830, 1005 } };

    int[][] blocksH   = { { 340, 191, 0 }, { 694, 191, 0 } };
  }

  public GameCanvas(GGame midlet)
  {
    setFullScreenMode(true);
    try
    {
      buf = Image.createImage("/res/paranm.png");
      buttonImage = Image.createImage("/res/word.png");
      titleImage = Image.createImage("/res/logo_002.png");
    }
    catch (IOException e1)
    {
      // images that fail to load stay null
    }
    game = midlet;
    screenWidth2 = getWidth();
    screenHeight = getHeight();
    backBuffer2 = Image.createImage(screenWidth2, screenHeight);
    graphics = backBuffer2.getGraphics();
    loadState();
    if (formatVersion == 0)
    {
      blinkPhase = 2;
      stage = -1;
    }
    else
    {
      initState = 1;
    }
    if (stage == -1)
    {
      formatVersion = 0;
    }
    font = Font.getFont(0, 1, 8);
    graphics.setFont(font);
    loadSaveData();
    initGame();
  }
  public boolean openUrl(final String url) {
    try {
      // Any exception, or a false result from platformRequest, returns false.
      if (!game.platformRequest(url))
        return false;
      return true;
    } catch (Exception ex) {
    }
    return false;
  }
  public void loadSaveData() {
    RecordStore store = null;
    try {
      store = saveStore.openStore("sjm");
      byte[] data1 = store.getRecord(1);
      DataInputStream input = new DataInputStream(new
                                                  ByteArrayInputStream(data1));
      cameraX = input.readInt();
      cameraY = input.readInt();
      areaWidth = input.readInt();
      areaHeight = input.readInt();
      count = input.readInt();
      // The five ints are read in the same order run() writes them through saveRecords5 (cameraX,
      // cameraY, areaWidth, areaHeight, count), so the two must change together.
      if (areaWidth == 1) {
        dialogOpen = false;
      }
      else {
        dialogOpen = false;
      }
      input.close();
      store.closeRecordStore();
    } catch (Exception ex) {
      // Any failure, including a missing store or a short record, resets the first four saved
      // values to 0; count keeps whatever it held before.
      cameraX = 0;
      cameraY = 0;
      areaWidth = 0;
      areaHeight = 0;
      // If openStore itself threw, store is still null here and this close fails, which the inner
      // catch absorbs.
      try {
        store.closeRecordStore();
      } catch (Exception ex2) {
        System.out.println("dafdsfasdf:");
      }

    }
  }

  public void start2() {
    // Only the first call creates the game thread; later calls do nothing while gameThread is set.
    if (gameThread == null) {
      gameThread = new Thread(this);
      gameThread.start();
    }
  }
  protected void showNotify() {
    repaint(0, 0, screenWidth2, screenHeight);
    serviceRepaints();
    // The screen is repainted and flushed before music resumes, and the track depends on the state
    // being returned to.
    if (gameState == 1) {
      playTrack(0, true);
    }
    if (gameState == 17) {
      playTrack(3, true);
    }
    if (gameState == 11) {
      playTrack(1, true);
    }
    if ( (gameState == 8 || gameState == 12 || gameState == 22) &&
        dialogMode == 0 && showingOptions == false && exitRequested == false &&
        attributeOption == false && buyFailed == false && running == false &&
        fullscreen == false && goldOption == false) {
      playTrack(0, true);
    }
  }

  protected void hideNotify() {
    // With no overlay open, hiding the canvas stops audio and turns play states 8 and 12 into the
    // pause state 9. previousState records the state to return to on the right soft key.
    if (goldOption == false && dialogMode == 0 && showingOptions == false &&
        exitRequested == false && attributeOption == false && buyFailed == false &&
        running == false && fullscreen == false && debugMode == false) {
      stopTrack();
      if (gameState == 8 || gameState == 12) {
        drawScene2();
        previousState = gameState;
        gameState = 9;
      }
    }
  }

  public void run() {
    gameState = 0;
    loadImages(cursorFrames, 0, "logo1", 0, 2);
    loadImages(dialogImages, 0, "menu", 0, 11);
    animTick = 0;
    while (gameState != 6) {
      repaint();
      // The frame delay shortens as eventState grows: 0 gives 250 ms, 1 gives 185, 2 gives 120 and
      // 3 gives 55.
      long sleepTime = 250 - eventState * 65;
      try {
        Thread.sleep(sleepTime);
      } catch (Exception ex) {}

      // This polls the result of the CheckThread started from keyPressed. A result of 3 or 2 ends
      // the wait and becomes the dialog's next code; 1 only keeps the screen redrawn. dialogCode 6
      // is checked first, so errorState is not polled on the same pass.
      if (dialogCode == 6) {
        if (CheckThread.result == 3) {
          busy = false;
          dialogCode = 3;
        }
        else if (CheckThread.result == 2) {
          busy = false;
          dialogCode = 4;
        }
        else if (CheckThread.result == 1) {
          repaint();
          serviceRepaints();
        }

      }
      else if (errorState == 4) {
        if (CheckThread.result == 3) {
          errorState = 3;
          busy = false;
        }
        else if (CheckThread.result == 2) {
          errorState = 2;
          busy = false;
        }
        else if (CheckThread.result == 1) {
          repaint();
          serviceRepaints();
        }
      }
      // Track 6 loops only in the play states 8, 12 and 22 while no overlay flag is set. It is
      // restarted whenever it is missing or not started, and stopped in every other state.
      if ( (gameState == 8 || gameState == 12 || gameState == 22) &&
          dialogMode == 0 && showingOptions == false && exitRequested == false &&
          attributeOption == false && buyFailed == false && running == false &&
          fullscreen == false && goldOption == false) {
        if (players[6] == null) {
          playTrack(6, true);
        }
        else {
          if (players[6].getState() != Player.STARTED) {
            playTrack(6, true);
          }
        }
      }
      else {
        if ( (players[6] != null) &&
            (players[6].getState() == Player.STARTED)) {
          try {
            players[6].stop();
          } catch (Exception ex) {}
        }
      }
    }
    // The loop ends only when gameState becomes 6. The save reads only int fields, so it still
    // works after releaseResources has dropped the images.
    unloadAssets();
    releaseResources();
    saveStore.saveRecords5(cameraX, cameraY, areaWidth, areaHeight, count,
                           "sjm");
    game.notifyDestroyed();
  }

  public void releaseResources() {
    extraImages = null;
    backgroundImages2 = null;
    barImages = null;
    backBuffer2 = null;
    caseImages = null;
    digitImages = null;
    attriIconsLeft = null;
    attriIconsRight = null;
    effectImages = null;
    endImages = null;
    itemImages2 = null;
    faceImages = null;
    itemImages = null;
    attriImages = null;
    loadingImages = null;
    cursorFrames = null;
    backgroundImages = null;
    dialogImages = null;
    skillImages = null;
    uiImages = null;
    popupImages = null;
    barImages2 = null;
    animFrames = null;
    battleImages = null;
    player = null;
    sprites = null;
    enemies = null;
    enemyData = null;
    lanes = null;
    tiles = null;
    mapNpcs = null;
    tileMap = null;
    // The image and map references are dropped before the collection request so they can be
    // reclaimed before exit.
    System.gc();
  }
  public void keyPressed(int keyCode) {

    // Any overlay flag sends keys here instead of dispatchKey. debugMode alone is not in this
    // test, so its branch runs only when another flag such as fullscreen is also set, and it is
    // checked before fullscreen.
    if (dialogMode != 0 || showingOptions == true || exitRequested == true ||
        attributeOption == true || buyFailed == true || running == true ||
        fullscreen == true || goldOption == true) {
      // Every overlay below uses the same protocol. Left/right or 4/6 toggles errorState between 0
      // and 1. The left soft key (-6) starts a CheckThread for the overlay's sceneIndex and sets
      // errorState 4 while waiting. The right soft key (-7) then applies result 2, keeps the
      // overlay open on 3, and otherwise closes it.
      if (keyLocked) {
        if (keyCode == -3 || keyCode == -4 ||
            keyCode == GameCanvas.KEY_NUM4 || keyCode == GameCanvas.KEY_NUM6) {
          if (errorState == 0) {
            errorState = 1;
          }
          else if (errorState == 1) {
            errorState = 0;
          }
        }
        else if (keyCode == -6) {
          if (errorState == 1 || errorState == 0) {
            sceneIndex = 0;
            busy = true;
            errorState = 4;
            new CheckThread();
          }
        }
        else if (keyCode == -7) {
          if (errorState == 2) {
            keyLocked = false;
            errorState = 0;
            player.elapsedTicks += 5000;
          }
          else if (errorState == 3) {
            keyLocked = true;
            errorState = 0;
          }

          else {
            keyLocked = false;
            errorState = 0;
          }
        }
      }
      else {
        if (dialogMode == 1) {
          if (keyCode == -3 || keyCode == -4 ||
              keyCode == GameCanvas.KEY_NUM4 ||
              keyCode == GameCanvas.KEY_NUM6) {
            if (dialogCode == 0) {
              dialogCode = 1;
            }
            else if (dialogCode == 1) {
              dialogCode = 0;
            }
          }
          else if (keyCode == -6) {
            // The left soft key needs at least 500 ticks, and 500 are taken only after the stage
            // reload succeeds. With fewer ticks it opens the keyLocked overlay instead.
            if (player.elapsedTicks >= 500) {
              dialogMode = 0;
              firstRun = true;
              dialogCode = 0;
              clearImages(dialogImages, 0, dialogImages.length - 1);
              // playerSkin and eventState are parked in damageLog across saveState/loadState so
              // the reload cannot overwrite them.
              damageLog[0] = playerSkin;
              damageLog[1] = eventState;
              saveState();
              loadState();
              playerSkin = (byte) damageLog[0];
              eventState = (byte) damageLog[1];
              gameState = 21;
              loadStep = 0;
              byte loadIndex = -1;
              // This maps stage to a loading image index: 1–6 give 0–5, 7 and 8 stay 7 and 8, 9
              // gives 10, 15 gives 6 and 16 gives 9. Any other stage gets no loading image.
              if (stage <= 6) {
                loadIndex = (byte) (stage -
                                    1);
              }
              else if (stage <= 8) {
                loadIndex = stage;
              }
              else if (stage == 9) {
                loadIndex = 10;
              }
              else if (stage == 15) {
                loadIndex = 6;
              }
              else if (stage == 16) {
                loadIndex = 9;
              }

              if (loadIndex != -1) {
                loadingImages = new Image[1];
                loadImages(loadingImages, 0, "loading1", loadIndex, loadIndex);
              }
              else {
                loadingImages = null;
              }
              player.elapsedTicks -= 500;
            }
            else {
              keyLocked = true;
            }
          }
          else if (keyCode == -7) {
            dialogMode = 0;
            firstRun = true;
          }

        }
        else if (showingOptions == true) {
          if (keyCode == -3 || keyCode == -4 ||
              keyCode == GameCanvas.KEY_NUM4 || keyCode == GameCanvas.KEY_NUM6) {
            if (errorState == 0) {
              errorState = 1;
            }
            else if (errorState == 1) {
              errorState = 0;
            }
          }
          else if (keyCode == -6) {
            if (errorState == 1 || errorState == 0) {
              sceneIndex = 1;
              busy = true;
              errorState = 4;
              new CheckThread();
            }
          }
          else if (keyCode == -7) {
            if (errorState == 2) {
              dialogOpen = false;
              showingOptions = false;
              errorState = 0;
              // areaWidth is one of the five values written to the save record, so this choice
              // persists across runs.
              areaWidth = 1;
            }
            else if (errorState == 3) {
              dialogOpen = true;
              showingOptions = true;
              areaWidth = 0;
              errorState = 0;
            }
            else {
              dialogOpen = false;
              showingOptions = false;
              errorState = 0;
              areaWidth = 0;
            }
          }
        }
        else if (exitRequested == true) {
          if (keyCode == -3 || keyCode == -4 ||
              keyCode == GameCanvas.KEY_NUM4 || keyCode == GameCanvas.KEY_NUM6) {
            if (errorState == 0) {
              errorState = 1;
            }
            else if (errorState == 1) {
              errorState = 0;
            }
          }
          else if (keyCode == -6) {
            if (errorState == 1 || errorState == 0) {
              sceneIndex = 2;
              busy = true;
              errorState = 4;
              new CheckThread();
            }
          }
          else if (keyCode == -7) {
            if (errorState == 2) {
              exitRequested = false;
              // cameraX is saved with the other record fields, so this outcome persists across
              // runs.
              cameraX = 1;
              errorState = 0;
            }
            else if (errorState == 3) {
              exitRequested = true;
              cameraX = 0;
              errorState = 0;
            }
            else {
              exitRequested = false;
              cameraX = 0;
              errorState = 0;
            }
          }
        }
        else if (attributeOption == true) {
          if (keyCode == -3 || keyCode == -4 ||
              keyCode == GameCanvas.KEY_NUM4 || keyCode == GameCanvas.KEY_NUM6) {
            if (errorState == 0) {
              errorState = 1;
            }
            else if (errorState == 1) {
              errorState = 0;
            }
          }
          else if (keyCode == -6) {
            if (errorState == 1 || errorState == 0) {
              sceneIndex = 3;
              busy = true;
              errorState = 4;
              new CheckThread();
            }
          }
          else if (keyCode == -7) {
            if (errorState == 2) {
              if (gameState == 19) {
                player.attackPower = 20;
                attriValues[0] = attriValues[1] = attriValues[2] =
                    attriValues[3] = 10;
              }
              attributeOption = false;
              // areaHeight is saved with the record, so this outcome persists.
              areaHeight = 1;
              errorState = 0;
            }
            else if (errorState == 3) {
              attributeOption = true;
              areaHeight = 0;
              errorState = 0;
            }
            else {
              attributeOption = false;
              areaHeight = 0;
              errorState = 0;

              if (gameState == 19) {
                player.attackPower = 20;
                attriValues[0] = attriValues[1] = attriValues[2] =
                    attriValues[3] = 10;
                // areaHeight was set to 0 just above, so only phase decides whether the points are
                // handed out.
                if (areaHeight == 0 && phase == 0) {
                  // hand out 20 points, one at a time, to the lowest attribute
                  for (byte i = 0; i < 20; i++) {
                    int t = 0;
                    // The strict comparisons give ties to the lowest index. Starting from four
                    // 10s, 20 points end as 15 each and attackPower falls from 20 to 0.
                    byte min = (byte) attriValues[0];
                    if (min > (byte) attriValues[1]) {
                      min = (byte) attriValues[1];
                      t = 1;
                    }
                    if (min > (byte) attriValues[2]) {
                      min = (byte) attriValues[2];
                      t = 2;
                    }
                    if (min > (byte) attriValues[3]) {
                      min = (byte) attriValues[3];
                      t = 3;
                    }
                    if (t == 0) {
                      attriValues[0]++;
                      player.attackPower--;
                    }
                    else if (t == 1) {
                      attriValues[1]++;
                      player.attackPower--;
                    }
                    else if (t == 2) {
                      attriValues[2]++;
                      player.attackPower--;
                    }
                    else if (t == 3) {
                      attriValues[3]++;
                      player.attackPower--;
                    }
                  }
                }
              }
            }
          }
        }
        else if (buyFailed == true) {
          if (keyCode == -3 || keyCode == -4 ||
              keyCode == GameCanvas.KEY_NUM4 || keyCode == GameCanvas.KEY_NUM6) {
            if (errorState == 0) {
              errorState = 1;
            }
            else if (errorState == 1) {
              errorState = 0;
            }
          }
          else if (keyCode == -6) {
            if (errorState == 1 || errorState == 0) {
              sceneIndex = 4;
              busy = true;
              errorState = 4;
              new CheckThread();
            }
          }
          else if (keyCode == -7) {
            if (errorState == 2) {
              errorState = 0;
              buyFailed = false;
              player.elapsedTicks += 5000;
              player.buffer[24] += 2;
            }
            else if (errorState == 3) {
              errorState = 0;
              buyFailed = true;
            }
            else {
              errorState = 0;
              buyFailed = false;
            }
          }
        }
        else if (running == true) {
          if (keyCode == -3 || keyCode == -4 ||
              keyCode == GameCanvas.KEY_NUM4 || keyCode == GameCanvas.KEY_NUM6) {
            if (errorState == 0) {
              errorState = 1;
            }
            else if (errorState == 1) {
              errorState = 0;
            }
          }
          else if (keyCode == -6) {
            if (errorState == 1 || errorState == 0) {
              sceneIndex = 5;
              busy = true;
              errorState = 4;
              new CheckThread();
            }
          }
          else if (keyCode == -7) {
            if (errorState == 2) {
              errorState = 0;
              running = false;
              // count is saved with the record, so the 10 added here persist.
              count += 10;
            }
            else if (errorState == 3) {
              errorState = 0;
              running = true;
            }
            else {
              errorState = 0;
              running = false;
            }
          }
        }
        else if (areaWidth == 2) {
          areaWidth = 1;
        }
        else if (goldOption == true) {
          if (keyCode == -3 || keyCode == -4 ||
              keyCode == GameCanvas.KEY_NUM4 || keyCode == GameCanvas.KEY_NUM6) {
            if (errorState == 0) {
              errorState = 1;
            }
            else if (errorState == 1) {
              errorState = 0;
            }
          }
          else if (keyCode == -6) {
            if (errorState == 1 || errorState == 0) {
              sceneIndex = 6;
              busy = true;
              errorState = 4;
              new CheckThread();
            }
          }
          else if (keyCode == -7) {
            if (errorState == 2) {
              errorState = 0;
              goldOption = false;
              player.elapsedTicks += 5000;
            }
            else if (errorState == 3) {
              errorState = 0;
              goldOption = true;
            }
            else {
              errorState = 0;
              goldOption = false;
            }
          }
        }
        else if (debugMode == true) {
          if (keyCode == -3 || keyCode == -4 ||
              keyCode == GameCanvas.KEY_NUM4 || keyCode == GameCanvas.KEY_NUM6) {
            if (errorState == 0) {
              errorState = 1;
            }
            else if (errorState == 1) {
              errorState = 0;
            }
          }
          else if (keyCode == -6) {
            if (errorState == 1 || errorState == 0) {
              sceneIndex = 7;
              busy = true;
              errorState = 4;
              new CheckThread();
            }
          }
          else if (keyCode == -7) {
            if (errorState == 2) {
              errorState = 0;
              debugMode = false;
              // Level stops at 99. Below it, exp becomes 5 × (level + 1) × level, so reaching
              // level 3 gives 60. At 99 the coins reset and the attack bonus is still granted, but
              // the level does not change.
              if (player.level < 99) {
                player.level++;
                player.coins = 0;
                player.exp = 5 * (player.level + 1) *
                    player.level;
                player.attackPower += 2;
                player.attack = player.experience;
              }
              else {
                player.coins = 0;
                player.exp = 5 * (player.level + 1) *
                    player.level;
                player.attackPower += 2;
              }
            }
            else if (errorState == 3) {
              errorState = 0;
              debugMode = true;
            }
            else {
              errorState = 0;
              debugMode = false;
            }
          }
        }
        else if (fullscreen == true) {
          if (keyCode == GameCanvas.KEY_POUND) {
            showingOptions = false;
            fullscreen = false;
            clearImages(popupImages, 0, popupImages.length - 1);
          }
          else if (keyCode == GameCanvas.KEY_NUM2 ||
                   keyCode == -1) {
            // cursorDir cycles through 0–2 and wraps at both ends: 0 opens the gold overlay, 1 the
            // debug overlay, 2 the options.
            if (cursorDir == 0) {
              cursorDir = 2;
            }
            else {
              cursorDir--;
            }
          }
          else if (keyCode == GameCanvas.KEY_NUM8 ||
                   keyCode == -2) {
            if (cursorDir == 2) {
              cursorDir = 0;
            }
            else {
              cursorDir++;
            }
          }
          else if (keyCode == -5 ||
                   keyCode == GameCanvas.KEY_NUM5) { // 选择
            if (cursorDir == 0) {
              goldOption = true;
            }
            else if (cursorDir == 1) {
              debugMode = true;
            }
            else if (cursorDir == 2) {
              // areaWidth 0 opens the options overlay; 1 moves to 2, and the next key then sets it
              // back to 1.
              if (areaWidth == 0) {
                showingOptions = true;
                dialogOpen = true;
              }
              else if (areaWidth == 1)
              {
                areaWidth = 2;
              }
            }
          }
        }
      }
    }
    else {
      keyDown = 1;
      this.keyCode = keyCode;
      dispatchKey();
    }
  }

  public void keyRepeated(int keyCode) {}

  public void keyReleased(int keyCode) {
    // Clearing keyCode stops dispatchKey from acting on a released key.
    keyDown = 0;
    this.keyCode = 0;
  }

  public void handleStartKey() {
    // Keys are ignored for the first 60 frames of the start screen. The right soft key sets
    // initState 0 and the left sets 1.
    if (animTick < 60) {
      return;
    }
    switch (keyCode) {
      case -7:
        initState = 0;
        gameState = 1;

        cursorFrames = null;

        animTick = 0;

        playTrack(0, true);
        break;
      case -6:
        initState = 1;
        gameState = 1;

        cursorFrames = null;

        animTick = 0;

        playTrack(0, true);
        break;
    }
  }
  public void dispatchKey() {
    // keyReleased sets keyCode to 0, so 0 means no key is held.
    if (keyCode == 0) {
      return;
    }
    switch (gameState) {
      case 0:
        handleStartKey();
        break;
      case 1:
      case 2:
      case 15:
      case 19:
      case 20:
        handleKeyPress();
        break;
      case 3:
        handleSubKey();
        break;
      case 4:
        handlePopupKey();
        break;
      case 5:
        handleMenuKey();
        break;
      case 7:
        updateScene();
        break;
      case 8:
      case 12:
      case 30:
        handleKeyInput();
        break;
      case 9:
        // The pause state 9 returns only on the right soft key, to the state saved before pausing.
        if (keyCode == -7) {
          gameState = previousState;
        }
        break;
      case 10:
        advanceScene();
        break;
      case 11:
        if (phase > 0) {
          phase++;
        }
        break;
      case 13:
        handleTitleKey();
        break;
      case 14:
        handleAction();
        break;
      case 17:
        advanceStep();
        break;
      case 18:
        handleMenu();
        break;
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
        handleScreenKey();
        break;
    }
  }

  public void handleScreenKey() {
    // The right soft key pauses into state 9. The left opens the popup menu in state 13 and stops
    // the music; returnState remembers which screen to go back to.
    if (keyCode == -7) {
      previousState = gameState;
      gameState = 9;
    }
    else if (keyCode == -6) {
      loadImages(popupImages, 0, "popup", 0, 7);
      returnState = gameState;
      gameState = 13;
      phase = 0;
      selectedIndex = 0;
      stopTrack();
    }
  }

    // Purchase confirmation screens; errorState 3 and 2 show a single message instead
    public void drawPanel() {
        // darkMode picks pure black behind the panel; otherwise dark grey. The fill covers the
        // whole canvas, so anything drawn before this call is hidden.
        if (!confirmNewGame) {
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

    public class Effect {

        int frameIndex;   // x position
        int hitWidth;     // y position
        int endX;         // facing flag, or the value shown by number effects
        byte posX;        // current step in the effect's script
        byte flipped;     // effect type, row of the script table

    }

    /**
     * Static, so the slots are shared by every canvas instance.
     */
    public static Effect[] effects = new Effect[30];
    
    public void loadState() {
        // Zeroed first, so any byte loadData leaves untouched reads as 0.
        for (int i = 0; i < saveBuffer.length; i++)
            saveBuffer[i] = 0;
        loadData(saveBuffer);
        formatVersion = saveBuffer[0];
        playerSkin = saveBuffer[1];
        // Bytes 2 to 5 and 13 to 16 each hold an int, passed to readInt through configData.
        configData[0] = (byte) saveBuffer[2];
        configData[1] = (byte) saveBuffer[3];
        configData[2] = (byte) saveBuffer[4];
        configData[3] = (byte) saveBuffer[5];
        player.coins = readInt(configData);
        player.level = (byte) saveBuffer[6];
        player.flagD = (byte) saveBuffer[7];
        stage = (byte) saveBuffer[8];
        player.ammo = (byte) saveBuffer[9];
        player.doneFlag = (byte) saveBuffer[10];
        player.bonus = (byte) saveBuffer[11];
        player.byteCount = (byte) saveBuffer[12];
        configData[0] = (byte) saveBuffer[13];
        configData[1] = (byte) saveBuffer[14];
        configData[2] = (byte) saveBuffer[15];
        configData[3] = (byte) saveBuffer[16];
        player.elapsedTicks = readInt(configData);
        player.dashCount = (byte) saveBuffer[17];
        eventState = (byte) saveBuffer[18];
        player.attackPower = (byte) saveBuffer[19];
        // saveBuffer must hold at least 20 + player.buffer.length bytes.
        for (int i = 0; i < player.buffer.length; i++)
            player.buffer[i] = (byte) saveBuffer[20 + i];
    }
    
    public void saveState() {
        formatVersion = 1;
        saveBuffer[0] = 1;
        saveBuffer[1] = playerSkin; // player skin
        // writeInt leaves its result in configData, so the four bytes must be copied before the
        // next writeInt overwrites them.
        writeInt(player.coins);
        saveBuffer[2] = configData[0];
        saveBuffer[3] = configData[1];
        saveBuffer[4] = configData[2];
        saveBuffer[5] = configData[3];
        saveBuffer[6] = player.level;
        // A negative flagD is stored as 6.
        if (player.flagD < 0) {
            saveBuffer[7] = (byte) 6; // flagD
        } else {
            saveBuffer[7] = player.flagD;
        }
        saveBuffer[8] = stage;
        saveBuffer[9] = player.ammo;
        saveBuffer[10] = player.doneFlag;
        saveBuffer[11] = player.bonus;
        saveBuffer[12] = player.byteCount;
        writeInt(player.elapsedTicks);
        saveBuffer[13] = configData[0];
        saveBuffer[14] = configData[1];
        saveBuffer[15] = configData[2];
        saveBuffer[16] = configData[3];
        saveBuffer[17] = player.dashCount;
        saveBuffer[18] = eventState;
        saveBuffer[19] = player.attackPower;
        for (int i = 0; i < player.buffer.length; i++)
            saveBuffer[20 + i] = player.buffer[i];
        saveData(saveBuffer);
    }
    
    public void resetState() {
        // Only resets memory; nothing is written to storage until saveState runs.
        for (int i = 0; i < saveBuffer.length; i++)
            saveBuffer[i] = 0;
        formatVersion = 1;
        playerSkin = 1;
        player.level = 1;
        player.exp = 10;
        player.coins = 0;
        player.ammo = 10;
        player.doneFlag = 10;
        player.bonus = 10;
        player.byteCount = 10;
        player.attackPower = 20;
        player.flagD = 0;
        stage = 1;
        player.elapsedTicks = 500;
        for (int i = 0; i < player.buffer.length; i++)
            player.buffer[i] = 0;
    }
    
    //-----------------------------------------------------------------------//

    public void loadImages( Image[] images, int index, String name, int n, int m ) {
        try {
            // Each entry is a two-byte little-endian length followed by that many bytes of image
            // data. Entries 0 to m are read, and only those from n on are kept: with n = 2, m = 4,
            // entries 2, 3 and 4 land in images[index], images[index + 1] and images[index + 2].
            // Any failure is ignored and leaves the remaining slots unchanged.
            InputStream s = getClass().getResourceAsStream("res/" + name + ".mpng");
            for ( int i = 0; i <= m; ++i ) {
                int c = 0;
                c = s.read() | ( s.read() << 8 );
                byte[] b = new byte[c];
                s.read( b, 0, c );
                if (i > n - 1)
                    images[index + i - n] = Image.createImage( b, 0, c );
                b = null;
            }
            s.close();
            s = null;
        } catch (Exception e) { }
    }

    public int[][] loadIntMatrix( String name ) {
        int[][] b = (int[][]) null;
        try {
            InputStream s = getClass().getResourceAsStream("res/" + name + ".bin");
            int[] h = new int[4];
            h[0] = s.read();
            h[1] = s.read();
            h[2] = s.read();
            h[3] = s.read();
            // Header is two little-endian ints, rows then columns, followed by rows * columns
            // little-endian ints in row-major order.
            int m = h[0] | h[1] << 8 | h[2] << 16 | h[3] << 24;
            h[0] = s.read();
            h[1] = s.read();
            h[2] = s.read();
            h[3] = s.read();
            int n = h[0] | h[1] << 8 | h[2] << 16 | h[3] << 24;
            byte[] a = new byte[m * n * 4];
            b = new int[m][n];
            s.read(a, 0, m * n * 4);
            for ( int i = 0; i < m; ++i ) {
                for ( int j = 0; j < n; ++j ) {
                    int idx = ( i * n + j ) * 4;
                    b[i][j] = ( ( a[idx + 3] & 0xFF ) << 24 ) +
                              ( ( a[idx + 2] & 0xFF ) << 16 ) +
                              ( ( a[idx + 1] & 0xFF ) << 8 ) +
                            ( a[idx + 0] & 0xFF ) ;
                }
            }
            a = null;
            h = null;
            s.close();
            s = null;
        } catch (Exception e) { e.printStackTrace(); return null; }
        return b;
    }

    public int[] loadIntArray( String name ) {
        int[] b = null;
        try {
            InputStream s = getClass().getResourceAsStream("res/" + name + ".b_i");
            int[] h = new int[4];
            h[0] = s.read();
            h[1] = s.read();
            h[2] = s.read();
            h[3] = s.read();
            // Header is a little-endian count, followed by that many little-endian ints; null on
            // failure.
            int m = h[0] | h[1] << 8 | h[2] << 16 | h[3] << 24;
            byte[] a = new byte[m * 4];
            b = new int[m];
            s.read( a, 0, m * 4 );
            for ( int i = 0; i < m; ++i ) {
                int idx = i * 4;
                b[i] = ( ( a[idx + 3] & 0xFF ) << 24 ) +
                    ( ( a[idx + 2] & 0xFF ) << 16 ) +
                    ( ( a[idx + 1] & 0xFF ) << 8 ) +
                    ( a[idx + 0] & 0xFF ) ;
            }
            a = null;
            s.close();
            s = null;
        } catch (Exception e) { e.printStackTrace(); return null; }
        return b;
    }

    private void clearImages(Image[] images, int n1, int n2) {
        for ( int i = n1; i <= n2; ++i )
            images[i] = null;
    }

    //-----------------------------------------------------------------------//

    public void drawNumber( int n, Image buffer, int x, int y, int size, int p, int size2, boolean align ) {
        // Glyphs sit side by side in the strip, each size + 1 pixels apart, so digit d is cut from
        // x = d * (size + 1), y = size2, with width size and height p. The sign is dropped.
        int length = 0;
        int tmp = 10;
        int digits = 0;
        int initialX = x;
        int num = 0;
        int div = 0;
        if (n < 0)
            n = -n;
        // Right-aligned: digits are drawn from the lowest leftwards, ending at x. For 472 with
        // size 5: 2 at x - 6, 7 at x - 12, 4 at x - 18.
        if ( align ) {
            num = n % 10;
            for ( div = n / 10; div != 0; div = n / tmp ) {
                ++length;
                drawImageClipped( buffer, initialX - ( size + 1 ) * length, y,
                    num * ( size + 1 ), size2, size, p );
                num = div % 10;
                tmp *= 10;
            }
            ++length;
            drawImageClipped( buffer, initialX - ( size + 1 ) * length, y,
                num * ( size + 1 ), size2, size, p );
        } else {
            // Left-aligned: first counts the digits, leaving tmp at 10^digits. For 472, length
            // becomes 2 and tmp becomes 1000, then 100 after the division, so 4, 7 and 2 are drawn
            // at x, x + 6 and x + 12. A zero still draws one 0.
            for ( div = n / tmp; div != 0; div = n / tmp ) {
                ++length;
                tmp *= 10;
            }
            tmp /= 10;
            num = n / tmp % 10;
            for ( digits = 0; digits <= length; ++digits ) {
                drawImageClipped( buffer, initialX + ( size + 1 ) * digits, y,
                    num * ( size + 1 ), size2, size, p );
                tmp /= 10;
                num = ( ( tmp != 0 ) ? n / tmp : 0 ) % 10;
            }
        }
    }

    public void drawText( String s, int n, int n2 ) {
        graphics.drawString( s, n, n2, 0 );
    }

    public void drawSmallText( String s, int n, int n2 ) {
        // Face 0, style 1 (bold), size 8 (small). The font stays set for later text calls.
        font = Font.getFont( 0, 1, 8 );
        graphics.setFont( font );
        graphics.drawString( s, n, n2, 0 );
    }

    public void drawOutlinedText( String s, int n, int n2 ) {
        // Eight black copies offset by one pixel form the outline, then the white text is drawn on
        // top; the colour is left white.
        graphics.setColor(0);
        graphics.drawString( s, n - 1, n2 - 1, 0 );
        graphics.drawString( s, n, n2 - 1, 0 );
        graphics.drawString( s, n + 1, n2 - 1, 0 );
        graphics.drawString( s, n - 1, n2, 0 );
        graphics.drawString( s, n + 1, n2, 0 );
        graphics.drawString( s, n - 1, n2 + 1, 0 );
        graphics.drawString( s, n, n2 + 1, 0 );
        graphics.drawString( s, n + 1, n2 + 1, 0 );
        graphics.setColor(0xFFFFFF);
        graphics.drawString( s, n, n2, 0 );

    }

    private void setClipRect(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    private int getTextWidth(String s) {
        return graphics.getFont().stringWidth(s);
    }

    private void drawImageMode(Image sourceImage, int n, int n2, int n3) {
        if (sourceImage == null) return;
        // Mode 0 draws as is with TOP | LEFT. Mode 1 draws mirrored left to right through the
        // Nokia DirectGraphics API. Any other mode value draws nothing.
        switch (n3) {
            case 0:
                graphics.drawImage(sourceImage, n, n2, 20);
                break;
            case 1:
                directGraphics.drawImage(sourceImage, n, n2, 0, 8192);
                break;
            case 2:
                tileImageVertically(graphics, sourceImage, n, n2);
                break;
        }
    }

    public final void drawImageClipped( Image image, int x, int y, int src_x, int src_y, int w, int h ) {
        // Narrows the width so the clip ends one pixel left of screenWidth2.
        if ( x + w >= screenWidth2 ) {
            w = ( screenWidth2 ) - x - 1;
        }
        graphics.setClip( x, y, w, h );
        // The image is shifted so that (src_x, src_y) falls on (x, y); the clip shows only the w
        // by h window of it.
        graphics.drawImage( image, x - src_x, y - src_y, 0x10 | 4 );
        // The clip is restored to the full screen, because other draw calls do not set it
        // themselves.
        graphics.setClip( 0, 0, screenWidth2, screenHeight );
    }

    public void fillRectOrLine(int color, int x, int y, int width, int height) {
        graphics.setColor(color);
        // A one-pixel-wide or one-pixel-high area is drawn as a line covering the same pixels.
        if (width == 1 || height == 1)
            graphics.drawLine(x, y, x + width - 1, y + height - 1);
        else
            graphics.fillRect(x, y, width, height);
    }

    public void drawRectOutline(int color, int x, int y, int width, int height) {
        graphics.setColor(color);
        // drawRect covers width + 1 by height + 1 pixels.
        graphics.drawRect(x, y, width, height);
    }

    public void fillRoundRect(int color, int x, int y, int width, int height, int arc) {
        graphics.setColor(color);
        graphics.fillRoundRect(x, y, width, height, arc, arc);
    }

    private void drawImageAtCamera(Image sourceImage, int x, int y, int mode) {
        if (sourceImage == null) return;
        switch (mode) {
            case 0:
                graphics.drawImage(sourceImage, x - cameraX2, y - cameraY2, 20);
                break;
            case 1:
                directGraphics.drawImage(sourceImage, x - cameraX2, y - cameraY2, 0, 8192);
                break;
        }
    }

    private void drawOverlay(Image image, int x, int y, int mode) {
        if ( image == null ) return;
        // Coordinates are in world space; images lying wholly outside the camera view are skipped.
        // Only modes 0 and 1 draw.
        if ( x > cameraX2 + screenWidth2 || x + image.getWidth() < cameraX2 || y > cameraY2 + screenHeight || y + image.getHeight() < cameraY2 ) return;
        switch ( mode ) {
            case 0:
                drawImageMode( image, x - cameraX2, y - cameraY2, 0 );
                break;
            case 1:
                drawImageMode( image, x - cameraX2, y - cameraY2, 1 );
                break;
        }
    }

    private void drawImageClippedIfVisible( Image image, int x, int y, int src_x, int src_y, int w, int h ) {
        if ( image == null ) return;
        if ( x > cameraX2 + screenWidth2 || x + image.getWidth() < cameraX2 || y > cameraY2 + screenHeight || y + image.getHeight() < cameraY2 ) {
            return;
        }
        drawImageClipped( image, x - cameraX2, y - cameraY2, src_x, src_y, w, h );
    }

    public void setColor(int color) {
        graphics.setColor(color);
    }

    public int abs(int a) {
        return ( a < 0 ) ? ( 0 - a ) : a;
    }

    // linear congruential generator, result between min and max inclusive
    private int randomRange(int min, int max) {
        // Linear congruential step; the state keeps growing in the long, but only bits 16 to 30
        // are used, so the raw value is 0 to 32767.
        lastTick = lastTick * 0x343FDL + 0x269ec3L;
        long random = (lastTick >> 16) & 0x7fff;
        // If min is greater than max the bounds are swapped, e.g. (5, 3) and (3, 5) both give
        // random % 3 + 3, a value from 3 to 5.
        if (min < max)
            random = random % (max - min + 1) + min;
        else
            random = random % (min - max + 1) + max;
        return (int)random;
    }

    public void updateEffects() {
        try {
            for ( int i = 0; i < effects.length; ++i ) {
                if (effects[i] == null) continue;
                // Script rows hold triples of image index, x offset and y offset. An effect is
                // freed once its step passes the last triple.
                if ( effects[i].posX >= sceneScripts[effects[i].flipped].length / 3 ) {
                    effects[i] = null;
                    continue;
                }
                // An image index of -1 is a pause: the step advances without drawing.
                if ( sceneScripts[effects[i].flipped][effects[i].posX * 3] == -1 ) {
                    ++effects[i].posX;
                    continue;
                }
                if ( effects[i].flipped == 8 ) { // number effect: draws the value in endX digit by digit
                    int x = effects[i].frameIndex;
                    int value = effects[i].endX;
                    int offY = sceneScripts[8][effects[i].posX * 3 + 2];
                    int size = 0;
                    int pw = 1000;
                    // Shows up to four digits with leading zeros suppressed; a value of 0 still
                    // shows a single 0. Each digit's right edge sits at x, and x moves 7 pixels
                    // per digit drawn.
                    for ( int j = 0; j < 4; ++j ) {
                        if ( value > pw - 1 || ( value == 0 && pw == 1 ) ) {
                            byte num = (byte) ( value / pw );
                            value %= pw;
                            drawOverlay( digitImages[num], x - digitImages[num].getWidth(), effects[i].hitWidth - offY, 0 );
                            x += 7;
                        }
                        pw /= 10;
                    }
                    ++effects[i].posX;
                } else { // sprite effect: draws the image of the current script step
                    Image image = effectImages[sceneScripts[effects[i].flipped][effects[i].posX * 3]];
                    int offX = sceneScripts[effects[i].flipped][effects[i].posX * 3 + 1];
                    int offY = sceneScripts[effects[i].flipped][effects[i].posX * 3 + 2];
                    if (effects[i].flipped == 0) { // drawn on both sides, the right one mirrored
                        drawOverlay(image, effects[i].frameIndex - offX - image.getWidth(), effects[i].hitWidth + offY - image.getHeight(), 0);
                        drawOverlay(image, effects[i].frameIndex + offX, effects[i].hitWidth + offY - image.getHeight(), 1);
                    } else if (effects[i].flipped == 9 || effects[i].flipped == 10) {  // drawn at a screen position, without camera offset
                        drawImageMode(image, effects[i].frameIndex, effects[i].hitWidth, 0);
                    } else { // drawn on the side given by endX
                        int x = ( ( effects[i].endX == 0 ) ? ( effects[i].frameIndex - offX - image.getWidth() ) : ( effects[i].frameIndex + offX ) );
                        // endX is passed as the draw mode, so only 0 (left side, unmirrored) and 1
                        // (right side, mirrored) appear.
                        drawOverlay(image, x, effects[i].hitWidth + offY - image.getHeight(), effects[i].endX);
                    }
                    ++effects[i].posX;
                }
            }
        } catch (Exception e) { }
    }

    /**
     * Takes the first free slot of the 30. Returns false and drops the effect when all slots are
     * in use.
     */
    public boolean addEffect(int frameIndex, int hitWidth, int endX, byte flipped) {
        for ( int j = 0; j < effects.length; ++j ) {
            if (effects[j] == null) {
                effects[j] = new Effect();
                effects[j].frameIndex = frameIndex;
                effects[j].hitWidth = hitWidth;
                effects[j].endX = endX;
                effects[j].flipped = flipped;
                effects[j].posX = 0;
                return true;
            }
        }
        return false;
    }

    public void saveData(byte[] data) {
        try // Open the record store, creating it if missing
        {
            // setRecord(1, ...) needs record 1 to exist, and only loadData creates it on an empty
            // store. A save before any load therefore fails, and every exception here is dropped
            // silently.
            RecordStore store = RecordStore.openRecordStore("Sunugung_m5", true);

            // Write data to stream
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            new DataOutputStream(stream).write(data);

            // Set record to array of bytes and save
            store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Fills data from record 1, up to data.length bytes. A shorter record leaves the trailing
     * bytes unchanged. On an empty store, the current contents become record 1. Errors are
     * ignored, so data keeps its prior values.
     */
    public void loadData(byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore("Sunugung_m5", true);

            // If record exist get it and read it
            if (store.getNumRecords() > 0) {

                ByteArrayInputStream stream = new ByteArrayInputStream(store.getRecord(1));
                new DataInputStream(stream).read(data);
            }

            // If there are no records just store the current data
            else
                store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        }

        catch (Exception e) {
        }

    }

    /**
     * Stores value big-endian in configData[0..3]. For example, 300 becomes 0, 0, 1, 44.
     */
    public void writeInt(int value) {

        this.configData[0] = (byte) (value >> 24 & 0xFF);
        this.configData[1] = (byte) (value >> 16 & 0xFF);
        this.configData[2] = (byte) (value >> 8 & 0xFF);
        this.configData[3] = (byte) (value & 0xFF);

    }

    public int readInt(byte[] data) {

        // Masking with 0xFF stops sign extension: byte -1 becomes 255 before shifting. So the
        // bytes written for -1 read back as -1, and those for 300 as 300.
        return (data[0] & 0xFF) << 24 |
                (data[1] & 0xFF) << 16 |
                (data[2] & 0xFF) << 8 |
                (data[3] & 0xFF);
    }
    
    /**
     * There are eleven rows, one for each value from 0 to 10 of the constants above. Every row's
     * length divides by three. In the last row the line breaks split triples, so count entries
     * rather than lines when editing. The two last rows use -1 as the first field of some triples.
     */
    public static final int[][] sceneScripts = {
                                                                {14, 4, 3, 15, 12, 3, 16, 12, 3, 17,17, -5},
                                                                {18,16,-14,19,10,-16,20,11,-3,21,9,-4},
                                                                {4, 0, -12,3, -18, 0},
 
                                                                {2,-4,0, 1,-5,0, 0,-5,0, 1,-5,0, 2,-4,0},
                                                                {5,-4,0, 6,-7,0, 7,-8,0, 7,-8,0,
                                                                6,-7,0, 5,-4,0},
                                                                {12,22,-7, 13,22,18, 12,22,-7, 13,22,18 },
                                                                {11, 31,0, 11,52,0, 11,76,0},
                                                                {8,10,0, 9,0,0},
                                                                {11,0,0, 11,0,10, 11,0,16, 11,0,19,11,0,20},
                                                                {
                                                                24,0,0, 24,0,0, 24,0,0, 24,0,0, 24,0,0,
                                                                24,0,0, 24,0,0, 24,0,0, 24,0,0, -1,0,0, 
                                                                24,0,0,-1,0,0,24,0,0 },
                                                                {
                                                                25,0,0,-1,0,0, 25,0,0, -1,0,0, 25,0,0,-1,0,
                                                                0,25,0,0,-1,0,0,25,0,0,-1,0,0,25,0,0,-1,0,0,
                                                                25,0,0,-1,0,0,25,0,0},
                                                             };
  public void update() {
    // not yet merged: GameCanvas.6.java
  }
  public void renderFrame2() {
    // not yet merged: GameCanvas.12.java
  }
  public void unloadAssets() {
    // not yet merged: GameCanvas.6.java
  }
  public void drawScene2() {
    // not yet merged: GameCanvas.14.java
  }
  public void drawFrame(int x, int y, int w, int h, boolean a, boolean b) {
    // not yet merged: GameCanvas.15.java
  }
  public void handleKeyPress() {
    // not yet merged: GameCanvas.19.java
  }
  public void handleMenuKey() {
    // not yet merged: GameCanvas.19.java
  }
  public void handlePopupKey() {
    // not yet merged: GameCanvas.19.java
  }
  public void handleSubKey() {
    // not yet merged: GameCanvas.19.java
  }
  public void handleTitleKey() {
    // not yet merged: GameCanvas.19.java
  }
  public void handleKeyInput() {
    // not yet merged: GameCanvas.21.java
  }
  public void advanceScene() {
    // not yet merged: GameCanvas.21.java
  }
  public void advanceStep() {
    // not yet merged: GameCanvas.20.java
  }
  public void handleAction() {
    // not yet merged: GameCanvas.20.java
  }
  public void handleMenu() {
    // not yet merged: GameCanvas.20.java
  }
  public void updateScene() {
    // not yet merged: GameCanvas.20.java
  }
  public void initGame() {
    // not yet merged: found in no piece so far
  }

  // Starts track number track from res/track.mid, looped when loop is set, if sound was chosen
  // at the start. Any other track that plays is stopped first.
  public void playTrack(int track, boolean loop) {
    stopTrack();
    if (initState == 0) {
      return;
    }
    try {
      if (players[track] == null) {
        players[track] = Manager.createPlayer(getClass().getResourceAsStream("/res/" + track + ".mid"), "audio/midi");
        players[track].realize();
        players[track].prefetch();
      }
      players[track].setLoopCount(loop ? -1 : 1);
      players[track].start();
    } catch (Exception ex) {}
  }

  public void stopTrack() {
    for (int i = 0; i < players.length; i++) {
      try {
        if (players[i] != null) {
          players[i].stop();
        }
      } catch (Exception ex) {}
    }
  }

  // Draws image again and again below itself, from y down to the bottom of the screen.
  private void tileImageVertically(Graphics g, Image image, int x, int y) {
    for (int top = y; top < screenHeight; top += image.getHeight()) {
      g.drawImage(image, x, top, 20);
    }
  }
}
