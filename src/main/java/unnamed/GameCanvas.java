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
import javax.microedition.lcdui.game.Sprite;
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
	public int hp;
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
	public int[][] animatedSprites;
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
	public static final int[] enemyAbilities;

	static {
		// 69 values in one flat array, with -1 and 0 recurring throughout.
		enemyAbilities = new int[]{12, 80, -1, 13, -1, -1, -1, -1, 0, -1, -1, 0, -1, -1, 0, -1, -1, 0,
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
	byte helpReturnState;
	byte optionsReturnState;
	byte returnState;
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
	public final byte[][]  attackFrames          = { { 3 }, { 4 }, { 2 },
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
	public final byte[][]  shotData          = { { 2, 30, 13 }, { 2, 24, 10 },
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
	public static final byte[][] levelLinks = {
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
	public int[][] bossData;

	public void update() {
		// Dispatches drawing by gameState. Several states share a renderer, and unlisted states
		// draw nothing.
		switch (gameState) {
			case 0:
				drawSplash2();
				break;
			case 1:
			case 2:
			case 15:
			case 19:
			case 20:
				renderFrame2();
				break;
			case 3:
				drawHelp();
				break;
			case 4:
				paintMenu();
				break;
			case 5:
				drawSplash();
				break;
			case 7:
				drawScene2();
				paintLevelSelect();
				break;
			case 8:
			case 12:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
				renderFrame();
				break;
			case 9:
				// Centers a 55×35 box on the screen. For example, a 176-pixel width gives an x of
				// (176 - 55) / 2 = 60.
				fillRectOrLine(0, (screenWidth2 - 55) / 2, (screenHeight - 35) / 2, 55, 35);
				setColor(0x00FFFFFF);
				drawText("暂停", (screenWidth2 - getTextWidth("暂停")) / 2, screenHeight / 2 - 10);
				break;
			case 10:
				paintSplash();
				break;
			case 11:
				drawIntro();
				break;
			case 13:
				drawScene2();
				drawMenu();
				break;
			case 14:
				drawScene2();
				drawHud();
				paintMenu2();
				break;
			case 17:
				drawScene2();
				drawScene();
				// The extra scene layer is drawn only on stage 2.
				if (stage == 2) {
					drawScene3();
				}
				if (dialogId == 22) {
					// frameIndex and frameCount hold the player's world position, so subtracting
					// the camera centers the wipe on the player on screen.
					drawCircleWipe(player.frameIndex - cameraX2, player.frameCount - cameraY2, 1);
				}
				break;
			case 18:
				paintBattle();
				break;
			case 21:
				drawLoading();
				break;
			default:
				break;
		}
	}

	// Loads one batch of images per call, advancing loadStep
	public void loadAssets() {
		try {
			if (dirty) {
				if (loadStep == 6) {
					loadImages(itemImages2, 0, "monkey", 0, 38);
					loadStep = 7;
					return;
				}
				if (loadStep == 7) {
					loadImages(uiImages, 0, "logo", 0, 0);
					// The "d" and "attri" sets are loaded only once, while attriIconsLeft is still
					// empty. "d" 0–9 go to the left icons and 10–19 to the right icons.
					if (attriIconsLeft[0] == null) {
						Image[] images = new Image[20];
						loadImages(images, 0, "d", 0, 19);
						for (int i1 = 0; i1 < 10; i1++) {
							attriIconsLeft[i1] = images[i1];
							attriIconsRight[i1] = images[i1 + 10];
						}
						Object o1 = null;
						Image[] images1 = new Image[12];
						loadImages(images1, 0, "attri", 0, 11);
						// "attri" 0–6 go to attriImages and 7–11 fill uiImages[1..5]. uiImages[0]
						// keeps the "logo" loaded just above.
						for (int i1 = 0; i1 <= 6; i1++) {
							attriImages[i1] = images1[i1];
						}
						for (int i1 = 7; i1 <= 11; i1++) {
							uiImages[i1 - 6] = images1[i1];
						}
						Object o2 = null;
					}
					loadStep = 8;
					return;
				}
				if (loadStep == 8) {
					loadImages(effectImages, 0, "effect", 0, 25);
					loadImages(faceImages, 0, "hp", 0, 12);
					loadImages(caseImages, 0, "case", 0, 3);
					Image[] images = new Image[10];
					loadImages(digitImages, 0, "d", 20, 29);
					// Clearing dirty keeps later stage loads from reloading these shared sets.
					// unloadAssets does not touch them, except caseImages from index 4 upward.
					dirty = false;
					loadStep = 9;
					return;
				}
			} else if (loadStep == 6) {
				loadStep = 9;
				return;
			}
			// Each stage chooses its own step path, and some skip steps (for example 10 goes to
			// 12). Stages 3, 7 and 9 load everything in a single call, whatever loadStep holds.
			switch (stage) {
				case 1:
					if (loadStep == 9) {
						loadImages(backgroundImages2, 0, "bg1", 0, 14);
						loadStep = 10;
						return;
					}
					if (loadStep == 10) {
						Image[] images = new Image[8];
						loadImages(images, 0, "monster0", 0, 7);
						skillImages[0] = images;
						Image[] images1 = new Image[1];
						loadImages(images1, 0, "shot", 0, 0);
						animFrames[0] = images1;
						Image[] images2 = new Image[11];
						loadImages(images2, 0, "monster1", 0, 10);
						skillImages[1] = images2;
						loadStep = 12;
						return;
					} else if (loadStep == 12) {
						Image[] images = new Image[1];
						loadImages(images, 0, "monster3", 0, 0);
						skillImages[3] = images;
						Image[] images1 = new Image[2];
						loadImages(images1, 0, "monster5", 0, 1);
						skillImages[5] = images1;
						Image[] images2 = new Image[5];
						loadImages(images2, 0, "monster12", 0, 4);
						skillImages[12] = images2;
						Image[] images3 = new Image[8];
						loadImages(images3, 0, "boss0", 0, 7);
						skillImages[18] = images3;
						Image[] images4 = new Image[4];
						loadImages(images4, 0, "shot", 1, 4);
						animFrames[1] = images4;
						loadStep = 14;
						return;
					}
					return;
				case 2:
					if (loadStep == 9) {
						loadImages(backgroundImages2, 0, "bg7", 0, 29);
						loadImages(backgroundImages2, 30, "npc", 11, 12);
						loadStep = 10;
						return;
					}
					if (loadStep == 10) {
						loadImages(backgroundImages2, 48, "bg1", 2, 3);
						loadImages(backgroundImages2, 50, "bg1", 5, 6);
						loadImages(backgroundImages2, 52, "bg1", 11, 12);
						loadStep = 14;
					}
					return;
				case 3:
					loadImages(backgroundImages2, 0, "bg2", 0, 8);
					loadStep = 14;
					return;
				case 4:
					if (loadStep == 9) {
						loadImages(backgroundImages2, 0, "bg1", 0, 0);
						loadStep = 10;
						return;
					}
					if (loadStep == 10) {
						loadImages(backgroundImages2, 5, "bg3", 5, 7);
						loadImages(backgroundImages2, 9, "bg1", 14, 14);
						loadStep = 14;
						return;
					}
					return;
				case 5:
					if (loadStep == 9) {
						loadImages(backgroundImages2, 0, "bg4", 0, 13);
						loadStep = 10;
						return;
					}
					if (loadStep == 10) {
						Image[] images = new Image[8];
						loadImages(images, 0, "monster0", 0, 7);
						skillImages[0] = images;
						Image[] images1 = new Image[1];
						loadImages(images1, 0, "shot", 0, 0);
						animFrames[0] = images1;
						loadStep = 12;
						return;
					} else if (loadStep == 12) {
						Image[] images = new Image[3];
						loadImages(images, 0, "monster2", 0, 2);
						skillImages[2] = images;
						Image[] images1 = new Image[1];
						loadImages(images1, 0, "monster3", 0, 0);
						skillImages[3] = images1;
						loadStep = 13;
						return;
					} else if (loadStep == 13) {
						Image[] images = new Image[6];
						loadImages(images, 0, "monster7", 0, 5);
						skillImages[7] = images;
						Image[] images1 = new Image[5];
						loadImages(images1, 0, "boss2", 0, 4);
						skillImages[20] = images1;
						loadStep = 14;
						return;
					}
					return;
				case 6:
					if (loadStep == 9) {
						loadImages(backgroundImages2, 0, "bg5", 0, 23);
						loadStep = 10;
						return;
					}
					if (loadStep == 10) {
						Image[] images = new Image[11];
						loadImages(images, 0, "monster1", 0, 10);
						skillImages[1] = images;
						loadStep = 11;
						return;
					}
					if (loadStep == 11) {
						Image[] images = new Image[10];
						loadImages(images, 0, "monster11", 0, 9);
						skillImages[11] = images;
						loadStep = 12;
						return;
					}
					if (loadStep == 12) {
						Image[] images = new Image[6];
						loadImages(images, 0, "monster15", 0, 5);
						skillImages[15] = images;
						loadStep = 13;
						return;
					}
					if (loadStep == 13) {
						Image[] images = new Image[12];
						loadImages(images, 0, "boss1", 0, 11);
						skillImages[19] = images;
						Image[] images1 = new Image[3];
						loadImages(images1, 0, "shot", 5, 7);
						animFrames[2] = images1;
						loadStep = 14;
						return;
					}
					return;
				case 7:
					loadImages(backgroundImages2, 0, "bg4", 0, 1);
					loadImages(backgroundImages2, 2, "bg6", 0, 14);
					loadStep = 14;
					return;
				case 8:

					if (loadStep == 9) {
						loadImages(backgroundImages2, 0, "bg7", 0, 29);
						loadImages(backgroundImages2, 30, "npc", 11, 12);
						loadStep = 12;
						return;
					}
					if (loadStep == 12) {
						loadImages(backgroundImages2, 50, "bg1", 7, 7);
						loadImages(backgroundImages2, 51, "bg1", 1, 1);
						loadImages(backgroundImages2, 52, "bg1", 8, 8);
						loadImages(backgroundImages2, 53, "bg1", 14, 14);
						loadStep = 14;
					}
					return;
				case 9:
					loadImages(backgroundImages2, 0, "bg8", 2, 6);
					loadImages(backgroundImages2, 9, "bg81", 0, 6);
					loadStep = 14;
					return;
				case 10:
					if (loadStep == 9) {
						loadImages(backgroundImages2, 0, "bg8", 2, 2);
						loadImages(backgroundImages2, 1, "bg81", 0, 6);
						loadStep = 10;
						return;
					}
					if (loadStep == 10) {
						Image[] images = new Image[2];
						loadImages(images, 0, "monster5", 0, 1);
						skillImages[5] = images;
						Image[] images1 = new Image[8];
						loadImages(images1, 0, "monster13", 0, 7);
						skillImages[13] = images1;
						loadStep = 12;
						return;
					}
					if (loadStep == 12) {
						Image[] images = new Image[5];
						loadImages(images, 0, "monster12", 0, 4);
						skillImages[12] = images;
						loadStep = 14;
					}
					return;
				case 11:
					if (loadStep == 9) {
						loadImages(backgroundImages2, 0, "bg8", 2, 2);
						loadImages(backgroundImages2, 1, "bg81", 0, 6);
						loadStep = 10;
						return;
					}
					if (loadStep == 10) {
						Image[] images = new Image[6];
						loadImages(images, 0, "monster15", 0, 5);
						skillImages[15] = images;
						loadStep = 11;
						return;
					}
					if (loadStep == 11) {
						Image[] images = new Image[8];
						loadImages(images, 0, "monster13", 0, 7);
						skillImages[13] = images;
						loadStep = 12;
						return;
					}
					if (loadStep == 12) {
						Image[] images = new Image[10];
						loadImages(images, 0, "monster11", 0, 9);
						skillImages[11] = images;
						loadStep = 14;
						return;
					}
					return;
				case 12:
					if (loadStep == 9) {
						loadImages(backgroundImages2, 0, "bg8", 2, 2);
						loadImages(backgroundImages2, 1, "bg81", 0, 6);
						loadStep = 10;
						return;
					}
					if (loadStep == 10) {
						Image[] images = new Image[2];
						loadImages(images, 0, "monster5", 0, 1);
						skillImages[5] = images;
						Image[] images1 = new Image[6];
						loadImages(images1, 0, "monster15", 0, 5);
						skillImages[15] = images1;
						loadStep = 11;
						return;
					}
					if (loadStep == 11) {
						Image[] images = new Image[6];
						loadImages(images, 0, "monster7", 0, 5);
						skillImages[7] = images;
						loadStep = 12;
						return;
					}
					if (loadStep == 12) {
						Image[] images = new Image[8];
						loadImages(images, 0, "boss3", 0, 7);
						skillImages[21] = images;
						loadStep = 14;
						return;
					}
					// Stage 12 returns from its own steps and reaches the code after the switch
					// only once loadStep is 14, where nothing matches. Stage 13 breaks straight
					// out.
					break;
				case 13:
					break;
				case 14:
					if (loadStep == 9) {
						loadImages(backgroundImages2, 0, "bg8", 2, 2);
						loadImages(backgroundImages2, 1, "bg81", 0, 6);
						loadStep = 10;
						return;
					}
					if (loadStep == 10) {
						Image[] images = new Image[11];
						loadImages(images, 0, "monster1", 0, 10);
						skillImages[1] = images;
						loadStep = 11;
						return;
					}
					if (loadStep == 11) {
						Image[] images = new Image[9];
						loadImages(images, 0, "monster8", 0, 9);
						skillImages[8] = images;
						loadStep = 12;
						return;
					}

					if (loadStep == 12) {
						Image[] images = new Image[6];
						loadImages(images, 0, "monster15", 0, 5);
						skillImages[15] = images;
						loadStep = 14;
					}
					return;
				case 15:
					if (loadStep == 9) {
						loadImages(backgroundImages2, 0, "bg15", 0, 4);
						loadImages(backgroundImages2, 6, "bg1", 9, 10);
						loadImages(backgroundImages2, 8, "bg1", 13, 13);
						loadStep = 10;
						return;
					}
					if (loadStep == 10) {
						Image[] images = new Image[5];
						loadImages(images, 0, "monster12", 0, 4);
						skillImages[12] = images;
						loadStep = 14;
					}
					return;
				case 16:
					if (loadStep == 9) {
						// This inner test always holds, so the assignment after it is never
						// reached.
						if (loadStep == 9) {
							loadImages(backgroundImages2, 0, "bg7", 0, 6);
							loadImages(backgroundImages2, 14, "bg7", 14, 15);
							loadImages(backgroundImages2, 20, "bg7", 20, 24);
							backgroundImages2[23] = null;
							loadStep = 10;
							return;
						}
						loadStep = 10;
						return;
					}
					if (loadStep == 10) {
						Image[] images = new Image[15];
						// The start offset equals the first index, so images[k] holds bg1 frame k.
						// The lines below copy chosen frames into backgroundImages2 slots 25–35.
						loadImages(images, 2, "bg1", 2, 14);
						backgroundImages2[25] = images[7];
						backgroundImages2[26] = images[2];
						backgroundImages2[27] = images[3];
						backgroundImages2[28] = images[5];
						backgroundImages2[29] = images[6];
						backgroundImages2[30] = images[11];
						backgroundImages2[31] = images[12];
						backgroundImages2[32] = images[9];
						backgroundImages2[33] = images[10];
						backgroundImages2[34] = images[13];
						backgroundImages2[35] = images[14];
						Object o1 = null;
						loadStep = 11;
						return;
					}

					if (loadStep == 11) {
						Image[] images = new Image[1];
						loadImages(images, 0, "monster3", 0, 0);
						skillImages[3] = images;
						Image[] images1 = new Image[2];
						loadImages(images1, 0, "monster5", 0, 1);
						skillImages[5] = images1;
						loadStep = 12;
						return;
					}
					if (loadStep == 12) {
						Image[] images = new Image[6];
						loadImages(images, 0, "monster7", 0, 5);
						skillImages[7] = images;
						Image[] images1 = new Image[5];
						loadImages(images1, 0, "monster12", 0, 4);
						skillImages[12] = images1;
						Image[] images2 = new Image[8];
						loadImages(images2, 0, "monster13", 0, 7);
						skillImages[13] = images2;
						loadStep = 13;
						return;
					}
					if (loadStep == 13) {
						Image[] images = new Image[7];
						loadImages(images, 0, "boss4", 0, 6);
						skillImages[22] = images;
						loadStep = 14;
					}
					return;
				default:
					return;
			}
			// Shared sequence after the switch; in effect it serves stage 13 (see the break in
			// case 12).
			if (loadStep == 9) {
				loadImages(backgroundImages2, 0, "bg8", 2, 2);
				loadImages(backgroundImages2, 1, "bg81", 0, 6);
				loadStep = 10;
				return;
			}
			if (loadStep == 10) {
				Image[] images = new Image[8];
				loadImages(images, 0, "monster0", 0, 7);
				skillImages[0] = images;
				Image[] images1 = new Image[1];
				loadImages(images1, 0, "shot", 0, 0);
				animFrames[0] = images1;
				loadStep = 11;
				return;
			}
			if (loadStep == 11) {
				Image[] images = new Image[1];
				loadImages(images, 0, "monster3", 0, 0);
				skillImages[3] = images;
				loadStep = 12;
				return;
			}
			if (loadStep == 12) {
				Image[] images = new Image[10];
				loadImages(images, 0, "monster11", 0, 9);
				skillImages[11] = images;
				loadStep = 14;
				return;
			}
		} catch (Exception e1) {
		}
	}

	public void unloadAssets() {
		background = null;
		// The end indexes passed are length - 1, so each whole array is cleared.
		clearImages(backgroundImages2, 0, backgroundImages2.length - 1);
		clearImages(dialogImages, 0, dialogImages.length - 1);
		clearImages(itemImages, 0, itemImages.length - 1);
		clearImages(battleImages, 0, battleImages.length - 1);
		clearImages(barImages, 0, barImages.length - 1);
		// Slots 0–3 hold the "case" images, which load only while dirty is set. Clearing them here
		// would leave them empty on the next stage.
		clearImages(caseImages, 4, caseImages.length - 1);
		clearImages(endImages, 0, endImages.length - 1);
		clearImages(popupImages, 0, popupImages.length - 1);
		// Only the outer slots are nulled. Each stage's loadAssets steps refill the ones it uses
		// with new arrays.
		for (int i1 = 0; i1 < skillImages.length; i1++) {
			skillImages[i1] = null;
		}
		for (int i1 = 0; i1 < animFrames.length; i1++) {
			animFrames[i1] = null;
		}
		extraImages = null;
		bossData = null;
		enemies = null;
		enemyData = null;
		lanes = null;
		tiles = null;
		mapNpcs = null;
		tileMap = null;
		farLayer = null;
		attackTable = null;
		layoutHigh = null;
		stopTrack();
	}

	public void resetState2() {
		// Per-stage counters go back to their starting values. fadeLevel is 420 (0x1A4) and
		// bossPhase is 70 (0x46).
		cooldown = 15;
		animTick3 = 0;
		difficulty = 1;
		dialogStep = -1;
		jumpHeight = 0;
		dashCount = 0;
		armorType = 0;
		faceIndex = 0;
		cooldownTicks = 0;
		hitCount = 0;
		shieldHits = 0;
		eventRepeat = 0;
		fadeLevel = 0x1A4;
		energy = 8;
		bossPhase = 0x46;
		cameraX2 = 0;
		// The camera starts BAR_OFFSET (-15) above the level origin.
		cameraY2 = BAR_OFFSET;
		bossHp = 0;
		freezeTimer = 0;
		// Requires chainCodes to hold at least 6 entries. -1 marks a slot as empty.
		for (int i1 = 0; i1 < 6; i1++) {
			chainCodes[i1] = -1;
		}
	}

	public void startStage() {
		// Order matters: state is reset before loading, initPlayer reads levelTable after
		// loadLevel, and loadAssets comes last.
		resetState2();
		loadLevel();
		// Drawn only while the loading screen (state 21) shows. The fourth argument grows 5, 10,
		// 15, 100 as each phase finishes.
		if (gameState == 21) {
			fillRectOrLine(0x35C808, 0x24, 0xA6, 5, 2);
		}
		initPlayer();
		if (gameState == 21) {
			fillRectOrLine(0x35C808, 0x24, 0xA6, 10, 2);
		}
		loadUnits();
		// Assumes sprites holds at least 100 entries; a shorter array throws here.
		for (int i1 = 0; i1 < 100; i1++) {
			sprites[i1] = null;
		}
		if (gameState == 21) {
			fillRectOrLine(0x35C808, 0x24, 0xA6, 15, 2);
		}
		// A single call loads only the batch for the current loadStep, so the remaining batches
		// need further calls.
		loadAssets();
		if (gameState == 21) {
			fillRectOrLine(0x35C808, 0x24, 0xA6, 100, 2);
		}
	}

	public void initPlayer() {
		player.dirX = 0;
		player.classType = 0;
		// Example: bonus 2 gives 50 + 2 * 5 = 60. attack starts at that value, so the stage begins
		// full.
		player.experience = 50 + player.bonus * 5;
		player.attack = player.experience;
		player.flags = 50 + player.doneFlag * 5;
		player.defense = player.flags;
		// Example: level 3 gives 5 * 4 * 3 = 60.
		player.exp = 5 * (player.level + 1) * player.level;
		player.mode = 0;
		actionSet = 0;
		actionLimit = 2;
		// stage counts from 1, so stage 0 indexes levelTable[-1] and throws. Columns 0 and 1 are
		// the spawn coordinates held in frameIndex and frameCount.
		player.frameIndex = levelTable[stage - 1][0];
		player.frameCount = levelTable[stage - 1][1];
		player.dirY = 0;
	}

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
      if(confirmNewGame)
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
        drawImageMode(dialogImages[6], 110,98 + 14 * selection, 0);
        drawImageMode(dialogImages[12], 180, 98 + 14 * selection, 0);
        drawOutlinedText("确定", 5, screenHeight - bottomMargin);
        drawOutlinedText("返回", screenWidth2 - animTick2 - getTextWidth("返回"), screenHeight - bottomMargin);
      }
      else
      {
        for (int a = 0; a < 5; a++)
        {
          drawImageMode(dialogImages[7+a], buttonPositions[a][0], buttonPositions[a][1] - 7, 0);
          if(a != selection)
            drawImageMode(dialogImages[13], buttonPositions[a][0], buttonPositions[a][1] - 7, 0);
        }
        // The image for the chosen entry is centred on the point 147,106.
        drawImageMode(dialogImages[14 + selection], (147 - dialogImages[14 + selection].getWidth() / 2),(106 - dialogImages[14 + selection].getHeight()	/2), 0);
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

	public void paintMenu()
	{
		if(optionsReturnState==2)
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
				if(player.flagD == -1) {
					openCount = 1;
				} else if(player.flagD < 6) {
					openCount = 2;
				} else if(player.flagD < 8) {
					openCount = 3;
				}
			}

			if(levelStart == 5 && player.flagD < 11) {
				openCount = 1;
			}

			if(levelStart == 9 && player.flagD < 21) {
				openCount = 1;
			}

			int pathIdx;
			// A path is drawn lit only if it is the first element of one of the first openCount
			// triples; every other path is drawn in the dim colour.
			for(pathIdx = 0; pathIdx < wallCoords.length; ++pathIdx) {
				boolean onPath = false;

				for(int j = 0; j < openCount; ++j) {
					if(levelLinks[levelStart][j * 3] == pathIdx) {
						onPath = true;
						break;
					}
				}

				for(int t = 0; t < wallCoords[pathIdx].length / 2; ++t) {
					if(onPath) {
						fillRectOrLine(14548991, originX + wallCoords[pathIdx][t * 2] - 29, originY + wallCoords[pathIdx][t * 2 + 1] - 34, 8, 8);
						fillRectOrLine(16777215, originX + wallCoords[pathIdx][t * 2] + 1 - 29, originY + wallCoords[pathIdx][t * 2 + 1] + 1 - 34, 6, 6);
					} else {
						fillRectOrLine(7842474, originX + wallCoords[pathIdx][t * 2] - 29, originY + wallCoords[pathIdx][t * 2 + 1] - 34, 8, 8);
					}
				}
			}
			int nIdx = 0;
			// This picks which map icon gets the blinking outline from player.level. Above 21 it
			// stays 0.
			if(player.flagD<=1){
				nIdx = 1;
			}else if(player.flagD<=2){
				nIdx = 5;
			}else if(player.flagD<=3){
				nIdx = 1;
			}else if(player.flagD<=4){
				nIdx = 0;
			}else if(player.flagD<=5){
				nIdx = 1;
			}else if(player.flagD<=7){
				nIdx = 4;
			}else if(player.flagD<=8){
				nIdx = 8;
			}else if(player.flagD<=9){
				nIdx = 9;
			}else if(player.flagD<=10){
				nIdx = 8;
			}else if(player.flagD<=11){
				nIdx = 6;
			}else if(player.flagD<=12){
				nIdx = 5;
			}else if(player.flagD<=13){
				nIdx = 5;
			}
			else if(player.flagD<=14){
				nIdx = 0;
			}
			else if(player.flagD<=15){
				nIdx = 9;
			}
			else if(player.flagD<=16){
				nIdx = 9;
			}
			else if(player.flagD<=18){
				nIdx = 8;
			}
			else if(player.flagD<=19){
				nIdx = 3;
			}
			else if(player.flagD<=21){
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
					offsetX = wallCoords[idx].length / 2;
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
						fillRectOrLine(555518, originX + wallCoords[idx][p * 2] - 29, originY + wallCoords[idx][p * 2 + 1] - 34, 8, 8);
						fillRectOrLine(566015, originX + wallCoords[idx][p * 2] + 1 - 29, originY + wallCoords[idx][p * 2 + 1] + 1 - 34, 6, 6);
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
					if(player.flagD >= 12) {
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
			drawOutlinedText(sceneNames[nameIdx], screenWidth2 - font.stringWidth(sceneNames[nameIdx]) - 2, getHeight() - font.getHeight());
			drawOutlinedText("->", getWidth() / 2 - font.stringWidth("->") / 2 + font.stringWidth("->"),
					getHeight() - font.getHeight());
			// Both arrows are offset from the centre by half the width of "->".
			drawOutlinedText("<-", getWidth() / 2 - font.stringWidth("->") / 2 - font.stringWidth("<-"),
					getHeight() - font.getHeight());
		} catch (Exception e) {
		}
	}

	public void drawScene3() {
		if (stage == 2) {
			drawOverlay(backgroundImages2[6], 843, 170, 0);
			drawOverlay(backgroundImages2[6], 860, 170, 0);
			drawOverlay(backgroundImages2[20], 1028, 113, 0);
		}
		if (stage == 3) {
			drawImageMode(backgroundImages2[7], 0, 0, 0);
			drawImageMode(backgroundImages2[7], 86, 0, 0);
			drawImageMode(backgroundImages2[7], 172, 0, 0);
			drawImageMode(backgroundImages2[7], 0, 20, 0);
			drawImageMode(backgroundImages2[7], 86, 20, 0);
			drawImageMode(backgroundImages2[7], 172, 20, 0);
		} else if (stage == 5) {
			// Per row, [0] selects the image from index 12 up, [1] is x, [2] is y, [3] is the step
			// and [4] is a counter. Below y 60 the row resets to 220, and after that it rises
			// faster each frame. With step 2, y goes 220, 218, 214, 208. Rows keep moving while
			// off screen and are drawn only when x is strictly inside the camera window.
			for (int row = 0; row < bossData.length; row++) {
				if (bossData[row][2] < 60) {
					bossData[row][4] = 0;
					bossData[row][2] = 220;
				} else {
					bossData[row][4]++;
				}
				bossData[row][2] -= bossData[row][4] * bossData[row][3];
				if (bossData[row][1] > cameraX2
						&& bossData[row][1] < cameraX2 + screenWidth2) {
					drawOverlay(backgroundImages2[12 + bossData[row][0]],
							bossData[row][1], bossData[row][2], 0);
				}
			}
		} else if (stage == 7) {
			drawImageMode(backgroundImages2[5], 64, 206, 0);
			drawImageMode(backgroundImages2[5], 96, 206, 0);
			drawImageMode(backgroundImages2[5], 64, 262, 0);
			drawImageMode(backgroundImages2[5], 96, 262, 0);
			drawClock();

			drawStatusBar(190, 210);
		} else if (stage == 15) {
			int cell = 32;
			// With screenWidth2 at 176, cycle is 33. Each tick moves a cloud left by 32 px, and it
			// wraps after cycle ticks. 320/32 = 10 and 760/32 = 23 stagger the three clouds.
			// animTick resets once it exceeds 2 * cycle.
			int cycle = screenWidth2 * 6 / cell;

			drawImageMode(backgroundImages2[2],
					screenWidth2 - animTick % cycle * cell + 20, 130, 0);
			drawImageMode(backgroundImages2[2],
					screenWidth2 - (animTick + 320 / cell) % cycle * cell, 155, 0);
			drawImageMode(backgroundImages2[2],
					screenWidth2 - (animTick + 760 / cell) % cycle * cell, 120, 0);

			if (animTick > cycle * 2) {
				animTick = 0;
			} else {
				animTick++;
			}
		}
	}

	public void playIntro() {
		if (dialogStep != 1) {
			return;
		}
		// introLayout holds triples of (image index, x, bottom y), and subtracting the image
		// height aligns the bottom. The intro ends after 7 of the 8 triples. Setting dialogStep to
		// -1 enables drawPlayer.
		if (animStep < introLayout.length / 3) {
			drawImageAtCamera(itemImages2[introLayout[animStep * 3]],
					introLayout[animStep * 3 + 1],
					introLayout[animStep * 3 + 2] - itemImages2[introLayout[animStep * 3]].getHeight(), 0);
			animStep++;
			if (animStep == introLayout.length / 3 - 1) {
				dialogStep = -1;
				addEffect((byte) 64, 277, 0, PHASE_NONE);
				player.frameIndex = 64;
			}
		}
	}

	public void drawPlayer() {
		if (dialogStep != -1) {
			return;
		}
		try {
			if (gameState >= 22
					&& gameState < 30) {
				return;
			}
			int drawX = 0;
			int drawY = 0;
			int effectIdx = 0;
			if (player.classType == 0) {
				// frameIndex is the anchor x and frameCount the foot y. When mirrored, the x
				// offset is taken from the right edge of the image.
				drawX = player.frameIndex - actionTable[actionSet][1 + player.dirX * 5]; // X offset
			} else {
				drawX = player.frameIndex - (itemImages2[actionTable[actionSet][player.dirX * 5]].getWidth() - actionTable[actionSet][1 + player.dirX * 5]); // X offset if flipped
			}
			drawY = player.frameCount - itemImages2[actionTable[actionSet][player.dirX * 5]].getHeight() - actionTable[actionSet][2 + player.dirX * 5]; // Y offset

			// dirX acts as the frame index into actionTable[actionSet] and is bumped at the end of
			// each draw. An index out of range throws, the catch below swallows it, and the
			// increment is skipped.
			byte imgIdx = actionTable[actionSet][player.dirX * 5]; // source frame
			byte classType = player.classType; // 0 = normal, 1 = mirror

			if (bonusTimer > 0 && imgIdx == 0) {
				imgIdx = 2;
			}
			if (actionSet == 12 && player.dirX > 3) {
				classType = (byte) abs((byte) (classType - 1));
			}
			int special = 0;
			// Checking counter first keeps flagData[counter - 1] within index 0..15.
			if (player.mode == 15 && player.dirX >= 6 && player.dirY > 80
					&& 0 < counter && counter < 17
					&& (flagData[counter - 1] == -1 || flagData[counter - 1] == 50 || flagData[counter - 1] == -3 || flagData[counter - 1] == 52 || flagData[counter - 1] == -4 || flagData[counter - 1] == 54)) {
				special = 1;
			}
			if (special != 0) {
				// Clears the whole screen to black before the player is drawn over it.
				fillRectOrLine(
						0x000000,
						0, 0,
						screenWidth2, screenHeight);
			}
			if (classType == 0) {
				drawImageAtCamera(itemImages2[imgIdx], drawX, drawY + gold, 0);
			} else {
				directGraphics.drawImage(itemImages2[imgIdx], drawX - cameraX2,
						drawY + gold - cameraY2, 0,
						DirectGraphics.FLIP_HORIZONTAL);
			}
			if (special != 0 && player.dirX == 6) {
				if (player.classType == 0) {
					drawImageAtCamera(effectImages[23], drawX, drawY + gold, 0);
				}
				if (player.classType == 1) {
					// When mirrored, the effect is anchored at frameIndex + 10 and drawn in mode 1
					// instead of at drawX.
					drawImageAtCamera(effectImages[23],
							player.frameIndex + 10, drawY + gold, 1);
				}
			}
			if (special != 0 && player.dirX == 7) {
				if (player.classType == 0) {
					drawImageAtCamera(effectImages[22], drawX, drawY + gold, 0);
				}
				if (player.classType == 1) {
					drawImageAtCamera(effectImages[22],
							player.frameIndex + 10, drawY + gold, 1);
				}
			}

			if (player.mode == 1 || player.mode == 8 || player.mode == 9) {

				if (player.dirX == 0) {
					effectIdx = 9;
					if (player.classType == 0) {
						drawX = player.frameIndex - 4; // X adjustment
					} else {
						drawX = player.frameIndex - (effectImages[effectIdx].getWidth() - 4); // flipped X
					}
					drawY = player.frameCount - 12 - effectImages[effectIdx].getHeight(); // Y adjustment
				} else if (player.dirX == 1) {
					effectIdx = 8;
					if (player.classType == 0) {
						drawX = player.frameIndex - 13; // X adjustment
					} else {
						drawX = player.frameIndex - (effectImages[effectIdx].getWidth() - 13); // flipped X
					}
					drawY = player.frameCount - 5 - effectImages[effectIdx].getHeight(); // Y adjustment
				} else if (player.dirX == 2) {
					effectIdx = 8;
					if (player.classType == 0) {
						drawX = player.frameIndex - 11; // X adjustment
					} else {
						drawX = player.frameIndex - (effectImages[effectIdx].getWidth() - 11); // flipped X
					}
					drawY = player.frameCount - 2 - effectImages[effectIdx].getHeight(); // Y adjustment
				}
				if (player.dirX == 0 || player.dirX == 1 || player.dirX == 2) {
					drawImageAtCamera(effectImages[effectIdx], drawX, drawY, 0);
				}

			} else if (player.mode == 11 && player.dirX == 0 && animating) {
				// These are 8 (dx, dy) pairs. Adding j to freezeTimer % 4 makes neighbouring
				// points show different images. Each image is centred vertically on its point.
				int[] offsets = {-11, -30, -8, -29, -6, -40, -5, -38, -3, -37, 0, -33, 5, -37, 10, -30};
				for (byte j = 0; j < offsets.length / 2; j++) {
					int ox = player.frameIndex + offsets[j * 2];
					if (player.classType == 1) {
						ox -= 6;
					}
					int oy = player.frameCount + offsets[j * 2 + 1];
					drawImageAtCamera(battleImages[(freezeTimer + j) % 4],
							ox, oy - battleImages[(freezeTimer + j) % 4].getHeight() / 2, 0);
				}
			}
			if (stage == 15) {
				int spare = 0;
				int spriteY;
				// For modes 1..12 the shadow's y stays at the value stored last in tileMap[0][1].
				// For other modes it follows the player and stores the new y.
				if (player.mode != 0 && player.mode < 13) {
					spriteY = tileMap[0][1] - backgroundImages2[3 + animTick3 % 2].getHeight() / 4;
				} else {
					spriteY = player.frameCount - backgroundImages2[3 + animTick3 % 2].getHeight() / 4;
					tileMap[0][1] = player.frameCount;
				}
				drawImageAtCamera(backgroundImages2[3 + animTick3 % 2],
						player.frameIndex - backgroundImages2[3 + animTick3 % 2].getWidth() / 2,
						spriteY, 0);
			}

			player.dirX++;
		} catch (Exception ex) {
		}
	}

	public void drawClock() {
		// fadeLevel / 60 and fadeLevel % 60 are shown as two fields, and the icon cycles through
		// indices 16, 15, 14, 13. Below 10, a 6x5 cell from source x 0 is drawn at 130 and the
		// value moves to 136, so the second field always fills two columns.
		drawImageMode(backgroundImages2[16 - fadeLevel % 4], 92, 17, 0);
		drawImageClipped(backgroundImages2[9], 128, 21, 60, 0, 1, 5);
		drawImageClipped(backgroundImages2[9], 116, 21, 0, 0, 6, 5);

		drawNumber(fadeLevel / 60, backgroundImages2[9], 122, 21, 5, 5, 0, false);
		if (fadeLevel % 60 >= 10) {
			drawNumber(fadeLevel % 60, backgroundImages2[9], 130, 21, 5, 5, 0, false);
		} else {
			drawImageClipped(backgroundImages2[9], 130, 21, 0, 0, 6, 5);
			drawNumber(fadeLevel % 60, backgroundImages2[9], 136, 21, 5, 5, 0, false);
		}
	}

	public void drawStatusBar(int x, int y) {
		drawImageMode(backgroundImages2[6], x, y, 0);

		// energy runs 0..8. Level 1 draws the bottom band, and each higher level adds a 6 px band
		// above it, so the bar fills upward. Level 8 adds the top yellow band.
		if (energy == 8) {
			fillRectOrLine(
				0xFFFF00,
					x + 4, y + 4,
					22, 6);
		}
		if (energy >= 7) {
			fillRectOrLine(
				0x005E20,
					x + 4, y + 4 + 6,
					22, 6);

		}
		if (energy >= 6) {
			fillRectOrLine(
				0x023F17,
					x + 4, y + 4 + 12,
					22, 6);
		}
		if (energy >= 5) {
			fillRectOrLine(
				0xFF0000,
					x + 4, y + 4 + 18,
					22, 6);
		}
		if (energy >= 4) {
			fillRectOrLine(
				0xDA0303,
					x + 4, y + 4 + 24,
					22, 6);
		}
		if (energy >= 3) {
			fillRectOrLine(
				0xB30404,
					x + 4, y + 4 + 30,
					22, 6);
		}
		if (energy >= 2) {
			fillRectOrLine(
				0x7A0303,
					x + 4, y + 4 + 36,
					22, 6);
		}
		if (energy >= 1) {
			fillRectOrLine(
				0x000000,
					x + 4, y + 4 + 42,
					22, 5);
		}

		// The icon is chosen for 0, for 1 through 4, and for 8. Levels 5 to 7 draw none.
		if (energy == 0) {
			drawImageMode(backgroundImages2[8], x - 15, y + 34, 0);
		} else if (energy <= 4) {
			drawImageMode(backgroundImages2[2], x - 15, y + 10, 0);
		} else if (energy == 8) {
			drawImageMode(backgroundImages2[12], x - 27, y - 8, 0);
		}

	}

	public void drawProgressBar(int x, int y, int width, int kind, int percent) {
		fillRectOrLine(
					0x000000,
					x + 1, y,
					width - 2, 8);

		// Segments are 4 px wide, and the last is shifted so it ends at the fill edge. With width
		// 60 at 50%, the fill is 30 px and 8 segments are drawn, the last at x+26.
		int segments = width * percent / 100 / 4 + 1;
		int spare = 0;

		if (percent != 0) {
			for (int seg = 0; seg < segments; seg++) {
				int sx;
				if (seg == segments - 1) {
					sx = x + width * percent / 100 - 4;
				} else {
					sx = x + seg * 4;
				}
				drawImageMode(barImages[12 + kind], sx, y + 1, 0);
			}
		}

		// Ticks are spaced every 6 px, with the last one snapped to x+width-7. Width 60 gives 10
		// ticks.
		int ticks = (width - 2) / 6 + 1;
		for (int t = 0; t < ticks; t++) {
			int tx;
			if (t == ticks - 1) {
				tx = x + width - 7;
			} else {
				tx = x + 1 + t * 6;
			}
			drawImageMode(barImages[10], tx, y, 0);
			drawImageMode(barImages[10], tx, y + 7, 0);
		}
		drawImageMode(barImages[11], x, y + 1, 0);
		drawImageMode(barImages[11], x + width - 1, y + 1, 0);

	}

	public void drawFrame(int x, int y, int width, int height, boolean fill, boolean border) {

		// Fill tiles are 15 px, border pieces 11 px and corners 6 px. The last tile in each
		// direction is aligned to the far edge and overlaps the one before it, so sizes need not
		// be multiples.
		int cols = width / 15 + 1;
		int rows = height / 15 + 1;
		int pad = 0;
		int pad2 = 0;

		if (fill) {
			for (int c = 0; c < cols; c++) {
				for (int r = 0; r < rows; r++) {
					int fx;
					if (c == cols - 1) {
						fx = x + width - 15;
					} else {
						fx = x + c * 15;
					}
					int fy;
					if (r == rows - 1) {
						fy = y + height - 15;
					} else {
						fy = y + r * 15;
					}

					drawImageMode(popupImages[0], fx, fy, 0);
				}
			}
		}
		if (!border) {
			return;
		}
		int bCols = width / 11 + 1;
		for (int c = 0; c < bCols; c++) {
			int bx;
			if (c == bCols - 1) {
				bx = x + width - 11;
			} else {
				bx = x + c * 11;
			}
			drawImageMode(popupImages[2], bx, y, 2);
			drawImageMode(popupImages[2], bx, y + height - 3, 0);
		}

		int bRows = height / 11 + 1;
		for (int r = 0; r < bRows; r++) {
			int by;
			if (r == bRows - 1) {
				by = y + height - 11;
			} else {
				by = y + r * 11;
			}
			drawImageMode(popupImages[1], x, by, 0);
			drawImageMode(popupImages[1], x + width - 3, by, 1);
		}

		drawImageMode(popupImages[3], x, y, 0);
		drawImageMode(popupImages[3], x + width - 6, y, 1);
		drawImageMode(popupImages[4], x, y + height - 6, 0);
		drawImageMode(popupImages[4], x + width - 6, y + height - 6, 1);
	}

	public void drawNameTag() {
		if (player.flagD < 19) {
			drawImageMode(backgroundImages2[4],
					69,
					bossPhase + 62,
					0);
		} else {
			drawImageMode(backgroundImages2[7],
					69,
					bossPhase + 25 + 62,
					0);
		}
	}

	public void updateActor2(int idx) {
		try {
			if (enemies[idx] == null) {
				return;
			}
			if (enemies[idx].active == -1) {
				return;
			}
			// During stages 10..14 with blockCombat set, actors are neither drawn nor advanced.
			if ((stage == 10 || stage == 11 || stage == 12 || stage == 13 || stage == 14) && blockCombat == 1) {
				return;
			}
			// Each frame in actionData takes 5 bytes, so the row length divided by 5 gives the
			// frame count. The row is facing * 8 + active, so active must stay within 0..7. The
			// frame index, kept in falling, wraps to 0 once it passes the end.
			int frameTotal = actionData[enemies[idx].facing * 8 + enemies[idx].active].length / 5;
			if (enemies[idx].falling >= frameTotal) {
				enemies[idx].falling = 0;
			}
			byte facing = enemies[idx].facing;
			int setIdx = enemies[idx].facing * 8 + enemies[idx].active;
			int off = enemies[idx].falling * 5;
			byte partIdx = actionData[setIdx][off];
			// -1 marks an empty frame: skip drawing and advance
			if (partIdx == -1) {
				enemies[idx].falling++;
				return;
			}
			int width = skillImages[facing][actionData[setIdx][off]].getWidth();
			int height = skillImages[facing][actionData[setIdx][off]].getHeight();
			int pad1 = 0;
			int pad2 = 0;
			int drawX;
			// When stateByte is 0 the sprite is drawn unflipped and the x offset is measured from
			// the left edge. Otherwise the offset is mirrored from the right edge. For example,
			// with width 30 and offset 10 the left edge is at spawnX-10 unflipped and at spawnX-20
			// flipped.
			if (enemies[idx].stateByte == 0) {
				drawX = enemies[idx].spawnX - actionData[setIdx][1 + off];
			} else {
				drawX = enemies[idx].spawnX - (width - actionData[setIdx][1 + off]);
			}
			int drawY = enemies[idx].maxHp - height + actionData[setIdx][2 + off];

			drawImageAtCamera(skillImages[facing][partIdx], drawX, drawY,
					enemies[idx].stateByte);

			// Overhead bars are skipped when gameState is 22. From 23 upward they are skipped
			// unless active is 1, 2, 6 or 7.
			if (gameState >= 22
					&& (gameState < 23
					|| enemies[idx].active != 1
					&& enemies[idx].active != 2
					&& enemies[idx].active != 6
					&& enemies[idx].active != 7)) {
				return;
			}
			if (player.mode == 11) {
				return;
			}
			if (facing != 3) {
				// The bar is 15 px wide at full value and scales by attack / baseRange. For
				// example, 6 / 10 gives 9 px. It is centred over the sprite, 5 px above it.
				fillRectOrLine(
					0xFF0000,
						drawX + (width - 15) / 2 - cameraX2,
						drawY - cameraY2 - 5,
						15 * enemies[idx].attack / enemies[idx].baseRange, 2);

				// Each of the 13x13 cells in uiImages[0] is chosen by attacking * 13. Values of 5
				// or more draw no icon.
				if (enemies[idx].attacking < 5) {
					drawImageClipped(uiImages[0],
							drawX + (width - 15) / 2 - cameraX2 - 9,
							drawY - cameraY2 - 13,
							enemies[idx].attacking * 13, 0, 13, 13);
				}
			} else if (enemies[idx].active == 3 && enemies[idx].falling < 6) {
				int dx = sceneScripts[4][enemies[idx].falling * 3 + 1];
				int dy = sceneScripts[4][enemies[idx].falling * 3 + 2];
				int bi = sceneScripts[4][enemies[idx].falling * 3];
				drawOverlay(effectImages[bi],
						enemies[idx].spawnX + dx,
						enemies[idx].maxHp + dy - 6 - effectImages[bi].getHeight(), 0);
			}
			if (enemies[idx].facing == 21 && enemies[idx].active == 3
					&& enemies[idx].falling == 2) {
				addEffect(enemies[idx].spawnX,
						enemies[idx].maxHp,
						enemies[idx].stateByte,
						(byte) 6);
			} else if (enemies[idx].facing == 20 && enemies[idx].active == 3
					&& enemies[idx].falling == 1) {
				addEffect(enemies[idx].spawnX,
						enemies[idx].maxHp,
						enemies[idx].stateByte,
						(byte) 5);
			}

			// This method advances the frame index on every call, so drawing also drives the
			// animation. Returning early at 572 or 575 leaves the frame unchanged.
			enemies[idx].falling++;
		} catch (Exception ex) {
		}
	}

	public void updateEffect(int idx) {
		try {
			if (sprites[idx] == null) {
				return;
			}
			// flags is the frame count. A value of 0 throws, and the exception is caught, so
			// nothing is drawn.
			int frameIdx = sprites[idx].animPhase % sprites[idx].flags;

			drawImageAtCamera(animFrames[sprites[idx].kind][frameIdx],
					sprites[idx].x,
					sprites[idx].y - animFrames[sprites[idx].kind][frameIdx].getHeight(),
					sprites[idx].active);

			sprites[idx].animPhase++;
		} catch (Exception ex) {
		}
	}

	public void drawHud() {
		try {
			drawImageMode(faceImages[0], 5, 5, 0);
			// The bar is scaled to 129 px. For example, 50 / 100 gives 64 px. Negative results are
			// clamped to 0.
			int hpWidth = 129 * player.attack / player.experience;
			if (hpWidth < 0) {
				hpWidth = 0;
			}

			fillRectOrLine(0xF83933, 27, 15, hpWidth, 1);
			fillRectOrLine(0xE71C23, 26, 16, hpWidth, 2);
			fillRectOrLine(0xFF0000, 25, 18, hpWidth, 1);
			fillRectOrLine(0xEA0704, 24, 19, hpWidth, 2);
			fillRectOrLine(0xD60101, 23, 21, hpWidth, 1);
			fillRectOrLine(0xCC0105, 22, 22, hpWidth, 1);
			fillRectOrLine(0x9F0A0C, 22, 23, hpWidth, 1);

			int mpWidth = 129 * player.defense / player.flags;

			fillRectOrLine(0xF8F800, 27, 26, mpWidth, 1);
			fillRectOrLine(0xFCCC02, 26, 27, mpWidth, 1);
			fillRectOrLine(0xF89000, 25, 28, mpWidth, 2);
			fillRectOrLine(0xDC7E04, 24, 30, mpWidth, 1);
			fillRectOrLine(0xC97402, 23, 31, mpWidth, 1);
			fillRectOrLine(0xB13F06, 22, 32, mpWidth, 2);
			fillRectOrLine(0x9B2706, 22, 34, mpWidth, 1);

			// dashCount 0..4 maps to icons 1, 4, 2, 3, 0. Other values are used unchanged.
			byte dashIdx = player.dashCount;
			if (player.dashCount == 0) {
				dashIdx = 1;
			} else if (player.dashCount == 1) {
				dashIdx = 4;
			} else if (player.dashCount == 2) {
				dashIdx = 2;
			} else if (player.dashCount == 3) {
				dashIdx = 3;
			} else if (player.dashCount == 4) {
				dashIdx = 0;
			}
			drawImageMode(uiImages[1 + dashIdx],
					9, 14, 0);

			int elapsed = player.elapsedTicks;
			// Six digits are drawn right to left at 6 px spacing from x 226, so only the low six
			// digits show.
			for (int digit = 0; digit < 6; digit++) {
				drawImageMode(digitImages[elapsed % 10], 226 - 6 * digit, 15, 0);
				elapsed /= 10;
			}
			int lvl = player.level;
			int levelX;
			// Two-digit levels start 4 px further right, so the tens digit lands at 210.
			if (lvl >= 10) {
				levelX = 217;
			} else {
				levelX = 213;
			}
			for (int k = 0; k < 2; k++) {
				drawImageMode(attriIconsRight[lvl % 10], levelX - 7 * k, 36, 0);
				lvl /= 10;
				if (lvl == 0) {
					break;
				}
			}
			// yOff is negative, so subtracting it moves these images down 8 px.
			int yOff = -8;
			drawImageMode(faceImages[1], 8, 185 - yOff + 83, 0);
			drawImageMode(faceImages[7 + faceIndex],
					52 - faceImages[7 + faceIndex].getWidth() / 2,
					196 - faceImages[7 + faceIndex].getHeight() / 2 - yOff + 83, 0);

			if (player.dirY > 80) {
				drawImageMode(faceImages[4 + animTick3 % 3],
						162, 173 - yOff + 83, 0);
			}
			// dirY is cleared every HUD draw, so anything that depends on dirY > 80 must set it
			// again each frame before drawing.
			player.dirY = 0;
			// Control hints are drawn only in gameState 8 or 12.
			if (gameState != 8 && gameState != 12) {
				return;
			}
			drawOutlinedText("特技:7,9", 10, screenHeight - font.getHeight());
			drawOutlinedText("属性栏:*",
					screenWidth2 - 20 - getTextWidth("属性栏: *") + 3, screenHeight - font.getHeight());
			drawOutlinedText("商店：#", 20 + getTextWidth("特技:7,9"), screenHeight - font.getHeight());
		} catch (Exception ex) {
		}
	}

    // Story text shown before the menu
    public void drawIntro() {
        fillRectOrLine(0, 0, 0, screenWidth2, screenHeight);
        drawImageMode(dialogImages[0], 0, 120, 0);
        if (animTick < 60) {
            // The picture slides right 3 px per frame and is hidden from frame 60, when it has
            // reached x = 177.
            drawImageMode(dialogImages[1], animTick * 3, 155, 0);
        }
        setColor(16777215);
        drawText("\u5e08\u5f92\u56db\u4eba\u8e0f\u4e0a\u4e86\u7ee7",
                (screenWidth2 - getTextWidth("\u5e08\u5f92\u56db\u4eba\u8e0f\u4e0a\u4e86\u7ee7")) / 2, 190);
        drawText("\u7eed\u524d\u5f80\u897f\u5929\u7684\u65c5\u7a0b.",
                (screenWidth2 - getTextWidth("\u7eed\u524d\u5f80\u897f\u5929\u7684\u65c5\u7a0b.")) / 2, 210);
        if (animTick > 60) {
            phase = 1;
        }
        // The intro ends after frame 70 or as soon as menuIndex reaches 2. All intro images are
        // freed before the menu set is loaded into the same slots.
        if (animTick > 70 || phase == 2) {
            animTick3 = 0;
            clearImages(dialogImages, 0, dialogImages.length - 1);
            loadImages(dialogImages, 0, "menu", 0, 12);
            playMenuMusic();
            gameState = 2;
            phase = 0;
            eventFlag = 0;
            // stage -1 marks that no game is in progress; the menu uses it to hide entry 1 and to
            // skip the new-game question.
            stage = -1;
            playStateMusic();
        }
        animTick++;
    }

    // Two logo screens, then the sound prompt
    public void drawSplash2() {
        // frame is advanced before testing, so the first logo shows for frames 1-29 and the second
        // for 30-59.
        animTick++;
        if (animTick < 30) {
            fillRectOrLine(16777215, 0, 0, screenWidth2, screenHeight);
            drawImageMode(buf, (screenWidth2 - buf.getWidth()) / 2, screenHeight / 2 - buf.getHeight() / 2, 0);
        } else if (animTick >= 30 && animTick < 60) {
            fillRectOrLine(0, 0, 0, screenWidth2, screenHeight);
            drawImageMode(titleImage, (screenWidth2 - titleImage.getWidth()) / 2, screenHeight / 2 - titleImage.getHeight() / 2, 0);
        } else if (animTick == 60) {
            // At frame 60 both logo references are dropped so the images can be reclaimed before
            // the sound prompt appears.
            titleImage = null;
            buf = null;
        } else if (animTick > 60) {
            fillRectOrLine(0, 0, 0, screenWidth2, screenHeight);
            setColor(16777215);
            drawText("\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f",
                    (screenWidth2 - getTextWidth("\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f")) / 2, screenHeight / 2);
            drawText("\u662f", 3, screenHeight - bottomMargin);
            drawText("\u5426", screenWidth2 - getTextWidth("\u5426") - 2, screenHeight - bottomMargin);
        } else if (animTick > 60) {
            animTick--;
        }
    }

    public void drawLoading() {
        fillRectOrLine(0, 0, 0, screenWidth2, screenHeight);
        if (loadingImages != null) {
            int imageX = (screenWidth2 - loadingImages[0].getWidth()) / 2;
            int imageY = (screenWidth2 - loadingImages[0].getHeight()) / 2 + 5;
            drawImageMode(loadingImages[0], imageX, imageY, 0);
        }
        // The dark bar is the 140 px track, and the lighter fill drawn after loadNextStep shows
        // progress including this frame's step.
        fillRectOrLine(1262852, 50, 230, 140, 2);
        loadNextStep();
        fillRectOrLine(3524616, 50, 230, loadStep * 7, 2);
    }

    public void renderFrame() {
        // Any exception ends the frame silently, leaving whatever was drawn so far.
        try {
            if (hurtMotion > 0) {
                hurtMotion--;
            }
            if (animStep > 0) {
                animStep--;
            }
            fillRectOrLine(0, 0, 0, screenWidth2, screenHeight);
            // Stages 1, 4-6 and 10-17 run the full world update: objects, monsters, player, 100
            // entity slots, then drawing. Stages 2, 8 and 9 update only the player. Stage 3 and
            // town stage 7 have their own sequences, and any other stage draws only the black
            // fill.
            if (stage != 1 && stage != 4 && stage != 5 && stage != 6 && (stage < 10 || stage > 17)) {
                if (stage != 2 && stage != 8 && stage != 9) {
                    if (stage == 3) {
                        drawScene2();
                        updateGame();
                        drawPlayer();
                        updateEffects();
                        drawHud();
                        drawScene3();
                        snapToTrack();
                        // The hint panel appears only while the camera is near the top of the map.
                        // Its two images are loaded on first use and kept.
                        if (cameraY2 < 100) {
                            if (dialogImages[0] == null) {
                                loadImages(dialogImages, 0, "dialog", 0, 0);
                            }
                            if (dialogImages[1] == null) {
                                loadImages(dialogImages, 1, "dialog", 4, 4);
                            }
                            drawImageMode(dialogImages[0], 65, 3, 0);
                            drawImageMode(dialogImages[1], 6, 6, 0);
                            graphics.setColor(0, 0, 0);
                            graphics.drawString("\u5feb\u4e0b\u5230\u6700\u5e95\u5c42", 71, 15, 0);
                        }
                    } else if (stage == 7) {
                        drawScene2();
                        updateMeter();
                        drawNameTag();
                        drawScene3();
                    }
                } else {
                    updateGame();
                    drawHud();
                    drawScene2();
                    drawPlayer();
                    if (stage == 2) {
                        drawScene3();
                    }
                    updateEffects();
                    snapToTrack();
                }
            } else {
                if (tiles != null) {
                    for (int i = 0; i < tiles.length; i++) {
                        checkItemPickup(i);
                    }
                }
                if (enemies != null) {
                    for (int i = 0; i < enemies.length; i++) {
                        if (enemies[i] != null) {
                            // The flag is applied every frame, so monsters stay paused for as long
                            // as freezeMonsters is set.
                            if (freezeMonsters) {
                                enemies[i].active = 1;
                            }
                            updateEnemy(i);
                        }
                    }
                }
                updateGame();
                // From state 22 up, entities stop updating but are still drawn, and
                // drawStateOverlay paints over the frozen scene.
                if (gameState < 22) {
                    // Always 100 slots, the same count loadNextStep clears, so entities needs at
                    // least 100 elements.
                    for (int i = 0; i < 100; i++) {
                        updateEntity(i);
                    }
                }
                drawScene2();
                if (tiles != null) {
                    for (int i = 0; i < tiles.length; i++) {
                        paintMonsterSprite(i);
                    }
                }
                if (enemies != null) {
                    for (int i = 0; i < enemies.length; i++) {
                        if (enemies[i] != null) {
                            updateActor2(i);
                        }
                    }
                }
                for (int i = 0; i < 100; i++) {
                    updateEffect(i);
                }
                drawPlayer();
                updateEffects();
                drawHud();
                drawScene3();
                if (gameState >= 22) {
                    drawStateOverlay(gameState);
                }
                snapToTrack();
            }
            // The camera is moved after the frame is drawn, so the new view takes effect on the
            // next frame.
            drawCircleWipe(player.frameIndex - cameraX2, player.frameCount - cameraY2, 1);
            playIntro();
        } catch (Exception e) {}
    }

    public void handleKeyPress() {
        // In state 1 any key opens the menu, with entry 1 highlighted when a game is already in
        // progress.
        if (gameState == 1 && keyCode != 0) {
            if (stage == -1) {
                phase = 0;
            } else {
                phase = 1;
            }
            gameState = 2;
            playStateMusic();
            animating = false;
            animTick = 0;
            eventFlag = phase;
        } else if (gameState == 2) {
            switch (keyCode) {
                case -7:
                    if (confirmNewGame) {
                        confirmNewGame = false;
                    }
                    break;
                case -6:
                case -5:
                case 53:
                    // A second confirm while the question is showing clears it and goes on to
                    // start the new game.
                    if (confirmNewGame) {
                        confirmNewGame = false;
                    } else if (stage != -1 && phase == 0) {
                        // a game is in progress: ask before starting a new one
                        confirmNewGame = true;
                        return;
                    }
                    eventFlag = phase;
                    animating = false;
                    onMenuConfirm();
                    switch (phase) {
                        case 0:
                            {
                                // images 0-6 also go into statusIcons and 7-11 into uiImages 1-5,
                                // so freeing images later affects what those arrays point to. The
                                // 20 digit images split into two sets of ten.
                                clearImages(dialogImages, 0, dialogImages.length - 1);
                                gameState = 19;
                                loadImages(dialogImages, 0, "attri", 0, 23);
                                Image[] digits = new Image[20];
                                loadImages(digits, 0, "d", 0, 19);
                                for (int i = 0; i < 10; i++) {
                                    attriIconsLeft[i] = digits[i];
                                    attriIconsRight[i] = digits[i + 10];
                                }
                                for (int i = 0; i <= 6; i++) {
                                    attriImages[i] = dialogImages[i];
                                }
                                for (int i = 7; i <= 11; i++) {
                                    uiImages[i - 6] = dialogImages[i];
                                }
                                animTick = 0;
                                selection = 0;
                                // 20 points to spend, each of the four attributes starting at 10,
                                // so their sum always equals 60 minus the unspent points.
                                player.attackPower = 20;
                                player.attackPower = 20;
                                attriValues[3] = 10;
                                attriValues[2] = 10;
                                attriValues[1] = 10;
                                attriValues[0] = 10;
                                break;
                            }
                        case 1:
                            // Only the first selection of this entry has an effect, since loading
                            // stays false afterwards.
                            if (firstRun) {
                                dialogMode = 1;
                                firstRun = false;
                            }
                            break;
                        case 2:
                            optionsReturnState = 2;
                            gameState = 4;
                            if (popupImages[17] == null) {
                                loadImages(popupImages, 0, "popup", 0, 15);
                            }
                            selectedIndex = 0;
                            break;
                        case 3:
                            if (popupImages[17] == null) {
                                loadImages(popupImages, 0, "popup", 0, 15);
                            }
                            loadImages(popupImages, 16, "effect", 25, 25);
                            helpReturnState = 2;
                            gameState = 3;
                            selectedIndex = 0;
                            break;
                        case 4:
                            if (popupImages[17] == null) {
                                loadImages(popupImages, 0, "popup", 0, 15);
                            }
                            animFrame = 2;
                            gameState = 5;
                            selectedIndex = 0;
                            break;
                        case 5:
                            {
                                openUrl("http://games.example");
                                break;
                            }
                        case 6:
                            {
                                gameState = 6;
                                saveStore.saveRecords5(cameraX, cameraY, areaWidth, areaHeight, count, "sjm");
                                stopTrack();
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                case -2:
                case 56:
                    if (confirmNewGame) {
                        break;
                    }
                    // Down wraps from 6 to 0. Entry 1 is skipped when no game is in progress, and
                    // entry 5 is always skipped, e.g. 4 moves to 6.
                    phase = (byte) (phase >= 6 ? 0 : phase + 1);
                    if (stage == -1 && phase == 1) {
                        phase++;
                    }
                    if (phase == 5) {
                        phase = 6;
                    }
                    animating = true;
                    animTick3 = 0;
                    break;
                case -1:
                case 50:
                    if (confirmNewGame) {
                        break;
                    }
                    // Up mirrors the down movement: 0 wraps to 6, and 6 moves to 4 past the
                    // skipped entry 5.
                    phase = (byte) (phase <= 0 ? 6 : phase - 1);
                    if (stage == -1 && phase == 1) {
                        phase--;
                    }
                    if (phase == 5) {
                        phase = 4;
                    }
                    animating = true;
                    animTick3 = 0;
                    break;
                default:
                    break;
            }
        } else if (gameState == 19) {
            switch (keyCode) {
                case -7:
                    clearImages(dialogImages, 0, dialogImages.length - 1);
                    loadImages(dialogImages, 0, "menu", 0, 12);
                    if (stage == -1) {
                        phase = 0;
                    } else {
                        phase = 1;
                    }
                    gameState = 2;
                    animating = false;
                    animTick = 0;
                    eventFlag = phase;
                    break;
                case -6:
                case -5:
                case 53:
                    // only once every point has been spent
                    if (player.attackPower == 0) {
                        // The largest possible value is 10 + 20 = 30, so the byte cast cannot
                        // overflow.
                        player.ammo = (byte) attriValues[0];
                        player.doneFlag = (byte) attriValues[1];
                        player.bonus = (byte) attriValues[2];
                        player.byteCount = (byte) attriValues[3];
                        gameState = 20;
                        selection = 0;
                    }
                    break;
                case -4:
                case 54:
                    // Attributes never go below their starting 10, which keeps refunds within the
                    // 20 points handed out.
                    if (attriValues[selection] > 10) {
                        attriValues[selection]--;
                        player.attackPower++;
                    }
                    break;
                case -3:
                case 52:
                    if (player.attackPower > 0) {
                        attriValues[selection]++;
                        player.attackPower--;
                    }
                    break;
                case -2:
                case 56:
                    selection = selection >= 3 ? 0 : selection + 1;
                    break;
                case -1:
                case 50:
                    selection = selection <= 0 ? 3 : selection - 1;
                    break;
                default:
                    break;
            }
        } else if (gameState == 20) {
            switch (keyCode) {
                // Going back keeps the chosen attributes and unspent points; only the screen
                // images, frame and selection are reset.
                case -7:
                    {
                        clearImages(dialogImages, 0, dialogImages.length - 1);
                        gameState = 19;
                        loadImages(dialogImages, 0, "attri", 0, 23);
                        Image[] digits = new Image[20];
                        loadImages(digits, 0, "d", 0, 19);
                        for (int i = 0; i < 10; i++) {
                            attriIconsLeft[i] = digits[i];
                            attriIconsRight[i] = digits[i + 10];
                        }
                        for (int i = 0; i <= 6; i++) {
                            attriImages[i] = dialogImages[i];
                        }
                        for (int i = 7; i <= 11; i++) {
                            uiImages[i - 6] = dialogImages[i];
                        }
                        animTick = 0;
                        selection = 0;
                        Object cleared = null;
                        break;
                    }
                case -6:
                case -5:
                case 53:
                    clearImages(dialogImages, 0, dialogImages.length - 1);
                    loadImages(dialogImages, 0, "bg1", 0, 0);
                    loadImages(dialogImages, 5, "bg3", 5, 7);
                    loadImages(dialogImages, 8, "bg1", 14, 14);
                    loadImages(dialogImages, 9, "loading", 0, 7);
                    animTick = 0;
                    // The five list positions map to characterType 4, 0, 2, 3, 1 in that order.
                    if (selection == 0) {
                        player.dashCount = 4;
                    } else if (selection == 1) {
                        player.dashCount = 0;
                    } else if (selection == 2) {
                        player.dashCount = 2;
                    } else if (selection == 3) {
                        player.dashCount = 3;
                    } else if (selection == 4) {
                        player.dashCount = 1;
                    }
                    gameState = 15;
                    break;
                case -4:
                case -2:
                case 54:
                case 56:
                    selection = selection >= 4 ? 0 : selection + 1;
                    break;
                case -3:
                case -1:
                case 50:
                case 52:
                    selection = selection <= 0 ? 4 : selection - 1;
                    break;
                default:
                    break;
            }
        } else if (gameState == 15) {
            // Only key code 35, the MIDP pound key, leaves this screen.
            if (keyCode != 35) {
                return;
            }
            player.level = 1;
            player.elapsedTicks = 500;
            player.coins = 0;
            // storyStage -1 is what makes stage 1 open with the first story dialog once loading
            // finishes.
            player.flagD = -1;
            stage = 1;
            for (int i = 0; i < player.buffer.length; i++) {
                player.buffer[i] = 0;
            }
            loadingImages = new Image[1];
            loadImages(loadingImages, 0, "loading1", 0, 0);
            // State 21 with loadingStep 0 starts the loading sequence from the beginning.
            gameState = 21;
            loadStep = 0;
        }
    }

    public void handleSubKey() {
        switch (keyCode) {
            case -7:
                // Help pages are clamped to 0..6, so pressing past either end stays on the first
                // or last page.
                selectedIndex++;
                if (selectedIndex > 6) {
                    selectedIndex = 6;
                }
                break;
            case -6:
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
                break;
            case -5:
            case 53:
                gameState = helpReturnState;
                selectedIndex = 0;
                break;
            default:
                break;
        }
    }

    public void handleMenuKey() {
        switch (keyCode) {
            case -7:
            case -6:
            case -5:
                // Every soft key returns to menu state 2 and drops the about picture.
                gameState = 2;
                cursorImage = null;
                break;
            default:
                break;
        }
    }

    public void handlePopupKey() {
        switch (keyCode) {
            case -7:
            case -5:
                gameState = optionsReturnState;
                stopTrack();
                break;
            case -4:
            case 54:
                if (selectedIndex == 0) {
                    // soundOption toggles between 0 and 1 and plays sound 2 as a preview, which
                    // leaving this screen stops.
                    initState++;
                    if (initState > 1) {
                        initState = 0;
                    }
                    playTrack(2, false);
                    break;
                }
                // extraOption cycles through 0..2; the check below 0 works because the byte is
                // signed.
                eventState++;
                if (eventState > 2) {
                    eventState = 0;
                }
                break;
            case -3:
            case 52:
                if (selectedIndex == 0) {
                    initState--;
                    if (initState < 0) {
                        initState = 1;
                    }
                    playTrack(2, false);
                    break;
                }
                eventState--;
                if (eventState < 0) {
                    eventState = 2;
                }
                break;
            case -2:
            case -1:
            case 50:
            case 56:
                // Up and down both switch between the two rows.
                if (selectedIndex == 0) {
                    selectedIndex = 1;
                    break;
                }
                selectedIndex = 0;
                break;
            default:
                break;
        }
    }

    public void handleTitleKey() {
        switch (keyCode) {
            case -7:
                // Stage 9 shares menuIndex and frame with the pause menu, so both are restored on
                // resume.
                if (stage == 9) {
                    this.phase = mode;
                    animTick = frame;
                }
                gameState = returnState;
                clearImages(popupImages, 0, popupImages.length - 1);
                break;
            case -6:
            case -5:
            case 53:
                if (this.phase == 0) {
                    if (stage == 9) {
                        this.phase = mode;
                        animTick = frame;
                    }
                    gameState = returnState;
                    clearImages(popupImages, 0, popupImages.length - 1);
                    break;
                }
                if (this.phase == 1) {
                    if (popupImages[17] == null) {
                        loadImages(popupImages, 0, "popup", 0, 15);
                    }
                    loadImages(popupImages, 16, "effect", 25, 25);
                    helpReturnState = 13;
                    gameState = 3;
                    selectedIndex = 0;
                    break;
                }
                if (this.phase == 2) {
                    optionsReturnState = 13;
                    gameState = 4;
                    // Only popup images 8-15 are reloaded here, so the lower popup slots are
                    // expected to be loaded already.
                    loadImages(popupImages, 8, "popup", 8, 15);
                    selectedIndex = 0;
                    // The settings are recorded on entry, before the options screen can change
                    // them.
                    damageLog[0] = initState;
                    damageLog[1] = eventState;
                    break;
                }
                if (this.phase == 3) {
                    // Returning to the menu highlights entry 1 and releases the running game
                    // before the menu images are loaded.
                    this.phase = 1;
                    selectedIndex = 0;
                    gameState = 2;
                    animTick = 0;
                    eventFlag = this.phase;
                    ready = false;
                    unloadAssets();
                    stopTrack();
                    clearImages(dialogImages, 0, dialogImages.length - 1);
                    loadImages(dialogImages, 0, "menu", 0, 12);
                    break;
                }
                if (this.phase == 4) {
                    gameState = 6;
                    saveStore.saveRecords5(cameraX, cameraY, areaWidth, areaHeight, count, "sjm");
                    stopTrack();
                }
                break;
            case -2:
            case 56:
                // Pause menu entries are 0-4 and wrap at both ends.
                this.phase = (byte) (this.phase >= 4 ? 0 : this.phase + 1);
                break;
            case -1:
            case 50:
                this.phase = (byte) (this.phase <= 0 ? 4 : this.phase - 1);
                break;
            default:
                break;
        }
    }

    // Runs one loading step per frame, then sets up the stage's opening scene
    public void loadNextStep() {
        // Step 0 returns without work so the first loading frame shows an empty bar before the
        // heavy steps start.
        if (loadStep == 0) {
            loadStep = 1;
            return;
        }
        if (loadStep == 1) {
            // Releases the previous stage before loading tiles, so old and new map data are not
            // held at the same time.
            unloadAssets();
            resetState2();
            loadStep = 2;
            return;
        }
        if (loadStep == 2) {
            loadLevel();
            loadStep = 4;
            return;
        }
        if (loadStep == 4) {
            initPlayer();
            loadUnits();
            for (int i = 0; i < 100; i++) {
                sprites[i] = null;
            }
            loadStep = 6;
            return;
        }
        // This method never changes loadingStep for steps 6-13, so loading only moves on to 14
        // once loadMapChunk advances it.
        if (loadStep >= 6 && loadStep < 14) {
            loadAssets();
            return;
        }
        if (loadStep == 14) {
            // Music stops here, one step before step 16 can start the dialog sound, so the two
            // never overlap.
            stopTrack();
            loadStep = 16;
        } else if (loadStep == 16) {
            // Each story trigger also advances storyStage, so re-entering the same stage does not
            // replay its dialog. State 17 shows dialog from dialogIndex; the fallback state 8 goes
            // straight to play.
            if (stage == 1 && player.flagD == -1) {
                loadImages(dialogImages, 0, "dialog", 0, 10);
                loadImages(dialogImages, 11, "dialog", 17, 17);
                loadImages(dialogImages, 12, "npc", 0, 8);
                gameState = 17;
                dialogId = 0;
                player.flagD = 0;
                dialogStep = 0;
                phase = 0;
                animTick = 0;
                playTrack(3, true);
            } else if (stage == 2 && player.flagD == 5) {
                loadImages(dialogImages, 0, "dialog", 0, 10);
                loadImages(dialogImages, 11, "npc", 0, 5);
                player.flagD = 6;
                gameState = 17;
                dialogId = 8;
                phase = 0;
                playTrack(3, true);
            } else if (player.flagD == 11 && stage == 15) {
                phase = 0;
                dialogId = 14;
                player.flagD = 12;
                player.buffer[36] = 1;
                loadImages(dialogImages, 0, "dialog", 0, 0);
                loadImages(dialogImages, 3, "dialog", 3, 5);
                loadImages(dialogImages, 7, "dialog", 14, 14);
                gameState = 17;
                playTrack(3, true);
            } else if (stage == 8) {
                if (player.flagD == 8) {
                    player.flagD = 9;
                    loadImages(dialogImages, 0, "dialog", 0, 2);
                    loadImages(dialogImages, 3, "dialog", 15, 15);
                    loadImages(dialogImages, 11, "npc", 0, 3);
                    gameState = 17;
                    dialogId = 11;
                    phase = 0;
                } else if (player.flagD == 10) {
                    player.flagD = 11;
                    loadImages(dialogImages, 0, "dialog", 0, 8);
                    loadImages(dialogImages, 11, "npc", 0, 5);
                    gameState = 17;
                    dialogId = 13;
                    phase = 0;
                } else {
                    gameState = 8;
                    playStateMusic();
                }
            } else if (stage == 9) {
                loadImages(dialogImages, 0, "bg8", 0, 1);
                loadImages(dialogImages, 2, "dialog", 0, 0);
                loadImages(dialogImages, 3, "dialog", 4, 4);
                gameState = 17;
                dialogId = 19;
                phase = 0;
                animTick3 = 0;
            } else {
                gameState = 8;
                playStateMusic();
            }
            attriCursor = 0;
            // Step 20 is final: no branch matches it, so later calls do nothing. Clearing
            // loadingImages makes drawLoading skip its picture.
            loadStep = 20;
            loadingImages = null;
            return;
        }
    }
  public void drawScene2() {
    // not yet merged: GameCanvas.14.java
  }
  public void updateGame() {
    // not yet merged: GameCanvas.10.java
  }
  public void loadUnits() {
    // not yet merged: GameCanvas.7.java
  }
  public void loadLevel() {
    // not yet merged: GameCanvas.7.java
  }
  public void updateEnemy(int i) {
    // not yet merged: GameCanvas.8.java
  }
  public void updateEntity(int i) {
    // not yet merged: GameCanvas.11.java
  }
  public void checkItemPickup(int i) {
    // not yet merged: GameCanvas.11.java
  }
  public void snapToTrack() {
    // not yet merged: GameCanvas.11.java
  }
  public void updateMeter() {
    // not yet merged: GameCanvas.11.java
  }
  public void paintMonsterSprite(int i) {
    // not yet merged: GameCanvas.17.java
  }
  public void paintMenu2() {
    // not yet merged: GameCanvas.17.java
  }
  public void paintBattle() {
    // not yet merged: GameCanvas.17.java
  }
  public void drawScene() {
    // not yet merged: GameCanvas.18.java
  }
  public void handleMenu() {
    // not yet merged: GameCanvas.20.java
  }
  public void handleAction() {
    // not yet merged: GameCanvas.20.java
  }
  public void advanceStep() {
    // not yet merged: GameCanvas.20.java
  }
  public void updateScene() {
    // not yet merged: GameCanvas.20.java
  }
  public void handleKeyInput() {
    // not yet merged: GameCanvas.21.java
  }
  public void advanceScene() {
    // not yet merged: GameCanvas.21.java
  }
  public void drawStateOverlay(byte state) {
    // not yet merged: GameCanvas.10.java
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

  // The music of the state just entered: the stage tune in play, the title tune in the menu.
  public void playStateMusic() {
    if (gameState == 8) {
      playTrack(6, true);
    }
    else {
      playTrack(0, true);
    }
  }

  public void playMenuMusic() {
    playTrack(0, true);
  }

  // The caller has already ended the entry's button animation; a confirm needs nothing more.
  public void onMenuConfirm() {
  }

  // Opens the view when a stage starts: while cooldown counts down from 15, all but a circle
  // around (x, y) is black, and the circle grows each frame. Both callers pass mode 1.
  public void drawCircleWipe(int x, int y, int mode) {
    if (cooldown <= 0) {
      return;
    }
    int radius = (15 - cooldown) * 20;
    graphics.setColor(0);
    for (int row = 0; row < screenHeight; row++) {
      int dy = row - y;
      int half = 0;
      while (half * half + dy * dy < radius * radius) {
        half++;
      }
      graphics.fillRect(0, row, x - half, 1);
      graphics.fillRect(x + half, row, screenWidth2 - x - half, 1);
    }
    cooldown--;
  }

  // Draws image upside down: the top and bottom borders of a frame share one image.
  private void tileImageVertically(Graphics g, Image image, int x, int y) {
    g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR_ROT180, x, y, 20);
  }
}
