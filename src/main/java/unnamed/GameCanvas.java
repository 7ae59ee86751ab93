package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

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
		byte kind,direction,speedX,lifetime,age;
		int x,y;
		byte damage,speedY,frameCount;
	}
	public class Actor {
		byte facing;
		int x,y;
		byte type,state,frame,element;
		int hp,expReward,moneyReward,maxHp,attack,cooldown;
	}
	/**
	 * Keep this name distinct from Player. Inside GameCanvas, a nested class called Player would
	 * hide the imported javax.microedition.media.Player, and the players field would then refer to
	 * this class.
	 */
	public class Player2 {
		byte facing;
		int x,y;
		/**
		 * volatile makes each write visible to other threads at once, since the canvas is a
		 * Runnable run on gameThread. Single byte reads and writes are atomic, but
		 * read-modify-write steps on this field are not.
		 */
		volatile byte state;
		byte level,element;
		int money;
		byte frame;
		byte[] inventory;
		byte storyProgress,rage;
		int expPoints,hp,mp;
		byte statPoints;
		int expNeeded,maxHp,maxMp;
		byte strength,intelligence,constitution,luck,comboHits;
		public Player2() {
			// Fixed at 38 slots, the same count as the named items in shopNames.
			inventory = new byte[38];
			expPoints = 0;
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
	int soundOn;
	byte rightMargin = 5;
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
	static final int KEY_NUM1 = 49;
	static final int KEY_NUM2 = 50;
	static final int KEY_NUM3 = 51;
	static final int KEY_NUM4 = 52;
	static final int KEY_NUM5 = 53;
	static final int KEY_NUM6 = 54;
	static final int KEY_NUM7 = 55;
	static final int KEY_NUM8 = 56;
	static final int KEY_NUM9 = 57;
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
	public final int       trackCount       = 11;
	public final int       itemCount        = 101;
	public final int       menuRows         = 80;
	public int burstCount;
	Player[]               players          = new Player[this.trackCount];
	long lastHitTime;
	public int hp;
	public int mp;
	public int screenWidth;
	public int screenHeight;
	public int mapWidth;
	public int mapHeight;
	public int cameraX2;
	public int cameraY2;
	public int shakeOffsetY;
	public int shakeTimer;
	public byte savedEnemyState;
	public byte savedEnemyFrame;
	public byte formatVersion;
	public byte playerSkin;
	public final int       spriteCount      = 100;
	public static final int CAMERA_TOP = -15;
	public ActorState[]    sprites          = new ActorState[this.spriteCount];
	public Player2         player           = new Player2();
	public Actor[]         enemies           = new Actor[76];
	public int[][] floors;
	public int[][] animatedSprites;
	public int[][] enemyData;
	public int[][] lanes;
	public int[][] walls;
	public int[][] chests;
	public Image[]         dialogImages     = new Image[50];
	public Image[]         backgroundImages2 = new Image[60];
	public Image[] backgroundImages;
	public Image[]         playerImages      = new Image[40];
	public Image[]         effectImages     = new Image[26];
	public Image[][]       monsterImages      = new Image[23][];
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
	byte skillReturnState;
	byte afterPhase;
	int attriCursor;
	int levelSelectMode;
	int keyCode;
	byte keyDown;
	boolean                encounterFlag    = false;
	int counter;
	int                    levelStart       = 0;
	int                    animTick         = 0;
	int damageTaken;
	int[]                  settingsBackup        = new int[5];
	int lastAnim;
	boolean animating;
	boolean facingLeft;
	int selection;
	int[]                  attriValues      = new int[4];
	byte[][]               reels            = new byte[4][4];
	byte[]                 keyHistory         = new byte[20];
	byte                   selectedExit     = -1;
	byte                   stage            = 0;
	int                    actionSet        = 0;
	int                    actionLimit      = 0;
	int                    jumpHeight       = 0;
	byte                   phase            = 0;
	byte savedPhase;
	int savedAnimTick;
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
	int                    timeLeft        = 0;
	int                    energy           = 0;
	int                    bossPhase        = 0;
	int                    bossHp           = 0;
	boolean                survived         = true;
	byte dialogId;
	byte[]                 rewardItems       = new byte[6];
	int rewardCount;
	int                    freezeTimer      = 0;
	int mergeTimer;
	public byte[]          saveBuffer       = new byte[58];

	byte[]                 configData       = new byte[10];
	Image backBuffer;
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
	public final byte[][]  rewardWeights       = { { 4, 4, 3, 3, 2, 2, 1, 1, 5, 5,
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
	public byte hitsThisFrame;
	public byte hitStreak;
	public byte accessoryType;
	public int animStep;
	public int hurtMotion;
	public byte selectedSkill;
	public int fadeTimer;
	public int rageFreeTicks;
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
	public byte shopMessage;
	public byte scrollRow;
	public byte activeLane;
	public byte dialogStep;
	public byte gameSpeed;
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
	public static final int[] skillTabCoords = {
			19,   69,84, 88,   97,80, 51,   83,43,
			115,  47,145
		};
	public static final int EFFECT_INDEX = 16;
	public static final int GAUGE_WIDTH = 102;
	/**
	 * Three x,y pairs stored flat.
	 */
	public static final int[] mergeSlotCoords = {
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
	byte tooltipTimer;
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
	public static final int[] mapIconPositions = {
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
	byte menuReturnState;
	boolean freezeMonsters;
	boolean allItemsFull;
	byte escapeState;
	Image                  aboutImage       = null;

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
	public static final int[][] mapPaths;

	static {
		// Each row lists x,y points in order, and neighbouring points differ by 9 on one axis,
		// e.g. 181,160 then 181,151.
		mapPaths = new int[][]{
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

  public static final class Level5Data
  {
    int[][] floors = { { 0, 226, 2000 }, { 338, 150, 85 },
        { 500, 192, 85 }, { 627, 150, 85 }, { 763, 117, 85 },
        { 1012, 192, 174 }                   };

    int[][] walls = { { 336, 150, 89, 35 }, { 498, 192, 89, 35 },
        { 625, 150, 89, 35 }, { 761, 117, 89, 35 }, { 1010, 192, 178, 35 } };

    int[][] lanes = { { 410, 618 }, { 987, 1180 }, { 1523, 1723 },
        { 1740, 1940 }                       };

    int[][] chests = { { 535, 192, 0 }, { 1080, 192, 0 },
        { 1666, 226, 0 }                     };
  }

  public static final class Level9Data
  {
    int[][] floors = { { 0, 191, 352 }, { 55, 129, 47 },
        { 147, 74, 47 }, { 147, 129, 47 }, { 235, 129, 47 } };
  }

  public static final class Level10Data
  {
    int[][] floors = { { 0, 191, 1056 }, { 100, 136, 106 },
        { 269, 136, 36 }, { 384, 136, 108 }, { 331, 73, 109 },
        { 565, 136, 138 }, { 764, 74, 108 }   };

    int[][] lanes = { { 500, 676 } };

    int[][] stage12Lanes = { { 500, 676 }, { 830, 1005 } };

    int[][] chests = { { 340, 191, 0 }, { 694, 191, 0 } };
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
    screenWidth = getWidth();
    screenHeight = getHeight();
    backBuffer = Image.createImage(screenWidth, screenHeight);
    graphics = backBuffer.getGraphics();
    loadState();
    if (formatVersion == 0)
    {
      blinkPhase = 2;
      stage = -1;
    }
    else
    {
      soundOn = 1;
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

  public void startGameThread() {
    // Only the first call creates the game thread; later calls do nothing while gameThread is set.
    if (gameThread == null) {
      gameThread = new Thread(this);
      gameThread.start();
    }
  }
  protected void showNotify() {
    repaint(0, 0, screenWidth, screenHeight);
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
        drawStageBackground();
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
      // The frame delay shortens as gameSpeed grows: 0 gives 250 ms, 1 gives 185, 2 gives 120 and
      // 3 gives 55.
      long sleepTime = 250 - gameSpeed * 65;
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
    backBuffer = null;
    caseImages = null;
    digitImages = null;
    attriIconsLeft = null;
    attriIconsRight = null;
    effectImages = null;
    endImages = null;
    playerImages = null;
    faceImages = null;
    itemImages = null;
    attriImages = null;
    loadingImages = null;
    cursorFrames = null;
    backgroundImages = null;
    dialogImages = null;
    monsterImages = null;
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
    chests = null;
    walls = null;
    floors = null;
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
            player.money += 5000;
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
            if (player.money >= 500) {
              dialogMode = 0;
              firstRun = true;
              dialogCode = 0;
              clearImages(dialogImages, 0, dialogImages.length - 1);
              // playerSkin and gameSpeed are parked in settingsBackup across saveState/loadState so
              // the reload cannot overwrite them.
              settingsBackup[0] = playerSkin;
              settingsBackup[1] = gameSpeed;
              saveState();
              loadState();
              playerSkin = (byte) settingsBackup[0];
              gameSpeed = (byte) settingsBackup[1];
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
              player.money -= 500;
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
                player.statPoints = 20;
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
                player.statPoints = 20;
                attriValues[0] = attriValues[1] = attriValues[2] =
                    attriValues[3] = 10;
                // areaHeight was set to 0 just above, so only phase decides whether the points are
                // handed out.
                if (areaHeight == 0 && phase == 0) {
                  // hand out 20 points, one at a time, to the lowest attribute
                  for (byte i = 0; i < 20; i++) {
                    int t = 0;
                    // The strict comparisons give ties to the lowest index. Starting from four
                    // 10s, 20 points end as 15 each and statPoints falls from 20 to 0.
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
                      player.statPoints--;
                    }
                    else if (t == 1) {
                      attriValues[1]++;
                      player.statPoints--;
                    }
                    else if (t == 2) {
                      attriValues[2]++;
                      player.statPoints--;
                    }
                    else if (t == 3) {
                      attriValues[3]++;
                      player.statPoints--;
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
              player.money += 5000;
              player.inventory[24] += 2;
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
              player.money += 5000;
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
              // Level stops at 99. Below it, expNeeded becomes 5 × (level + 1) × level, so reaching
              // level 3 gives 60. At 99 the expPoints reset and the stat points are still granted, but
              // the level does not change.
              if (player.level < 99) {
                player.level++;
                player.expPoints = 0;
                player.expNeeded = 5 * (player.level + 1) *
                    player.level;
                player.statPoints += 2;
                player.hp = player.maxHp;
              }
              else {
                player.expPoints = 0;
                player.expNeeded = 5 * (player.level + 1) *
                    player.level;
                player.statPoints += 2;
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
    // soundOn 0 and the left sets 1.
    if (animTick < 60) {
      return;
    }
    switch (keyCode) {
      case KEY_SOFT_RIGHT:
        soundOn = 0;
        gameState = 1;

        cursorFrames = null;

        animTick = 0;

        playTrack(0, true);
        break;
      case KEY_SOFT_LEFT:
        soundOn = 1;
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
        handleTitleScreensKey();
        break;
      case 3:
        handleHelpKey();
        break;
      case 4:
        handleOptionsKey();
        break;
      case 5:
        handleAboutKey();
        break;
      case 7:
        handleLevelSelectKey();
        break;
      case 8:
      case 12:
      case 30:
        handleKeyInput();
        break;
      case 9:
        // The pause state 9 returns only on the right soft key, to the state saved before pausing.
        if (keyCode == KEY_SOFT_RIGHT) {
          gameState = previousState;
        }
        break;
      case 10:
        handleEndScreenKey();
        break;
      case 11:
        if (phase > 0) {
          phase++;
        }
        break;
      case 13:
        handleGameMenuKey();
        break;
      case 14:
        handleAttributePanelKey();
        break;
      case 17:
        advanceStep();
        break;
      case 18:
        handleShopKey();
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
    if (keyCode == KEY_SOFT_RIGHT) {
      previousState = gameState;
      gameState = 9;
    }
    else if (keyCode == KEY_SOFT_LEFT) {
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
        // confirmNewGame picks pure black behind the panel; otherwise dark grey. The fill covers the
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
     * backBuffer, copied at the end.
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
            drawStageBackground();
            drawPanel();
        } else if (attributeOption) {
            // phase 0 draws the attribute offer over drawTitleScreens; any other phase uses drawStageBackground
            // like the other offers.
            if (phase == 0) {
                drawTitleScreens();
            } else {
                drawStageBackground();
            }
            drawPanel();
        } else if (buyFailed) {
            drawStageBackground();
            drawPanel();
        } else if (running) {
            drawStageBackground();
            drawPanel();
        } else if (dialogOpen) {
            drawStageBackground();
            drawPanel();
        } else if (areaWidth == 2) {
            graphics.setColor(0, 0, 0);
            // The fill is a fixed 240x320, while the text below is centred on screenWidth and
            // screenHeight.
            graphics.fillRect(0, 0, 240, 320);

            String buySuccessLabel = "您已购买";
            graphics.setColor(255, 255, 255);
            graphics.drawString(buySuccessLabel, screenWidth / 2 - font.stringWidth(buySuccessLabel) / 2, screenHeight / 2 - 2 * font.getHeight(), 0);

            String backLabel = "按任意键返回";
            graphics.drawString(backLabel, screenWidth / 2 - font.stringWidth(backLabel) / 2, screenHeight / 2 + font.getHeight(), 0);
        } else if (goldOption) {
            drawStageBackground();
            drawPanel();
        } else if (debugMode) {
            drawStageBackground();
            drawPanel();
        } else if (fullscreen) {
            drawStageBackground();
            // The clip is narrowed to 240x320 for the menu. The busy overlay below widens it
            // again.
            graphics.setClip(0, 0, 240, 320);
            // The top edge is (screenHeight - 140) / 2, which is 90 for a height of 320. The menu
            // rows below use the same top.
            drawFrame((screenWidth - 120) / 2, (screenHeight - 140) / 2, 120, 200, true, true);

            // cursorDir 0, 1 and 2 mark the selected row in yellow. Other values leave all three
            // rows white.
            if (cursorDir == 0) {
                graphics.setColor(255, 255, 0);
            } else {
                graphics.setColor(255, 255, 255);
            }
            String purchaseLabel = "购买5000金钱";
            // The rows sit at top + 1, 3 and 5 font heights, leaving a blank row between items.
            graphics.drawString(purchaseLabel, screenWidth / 2 - font.stringWidth(purchaseLabel) / 2, (screenHeight - 140) / 2 + font.getHeight(), 0);

            if (cursorDir == 1) {
                graphics.setColor(255, 255, 0);
            } else {
                graphics.setColor(255, 255, 255);
            }
            String levelUpLabel = "等级提升";
            graphics.drawString(levelUpLabel, screenWidth / 2 - font.stringWidth(levelUpLabel) / 2, (screenHeight - 140) / 2 + font.getHeight() * 3, 0);

            if (cursorDir == 2) {
                graphics.setColor(255, 255, 0);
            } else {
                graphics.setColor(255, 255, 255);
            }
            String doubleExpLabel = "双倍经验";
            graphics.drawString(doubleExpLabel, screenWidth / 2 - font.stringWidth(doubleExpLabel) / 2, (screenHeight - 140) / 2 + font.getHeight() * 5, 0);

            graphics.setColor(255, 0, 0);
            String hintLabel = "按#号键返回";
            // The hint goes two rows below the last item, then 5 pixels up.
            graphics.drawString(hintLabel, screenWidth / 2 - font.stringWidth(hintLabel) / 2, ((screenHeight - 140) / 2 + font.getHeight() * 7) - 5, 0);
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
        graphics2d.drawImage(backBuffer, 0, 0, 0);
    }

    public class Effect {

        int x;            // x position
        int y;            // y position
        int value;        // facing flag, or the value shown by number effects
        byte step;        // current step in the effect's script
        byte type;        // effect type, row of the script table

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
        configData[0] = saveBuffer[2];
        configData[1] = saveBuffer[3];
        configData[2] = saveBuffer[4];
        configData[3] = saveBuffer[5];
        player.expPoints = readInt(configData);
        player.level = saveBuffer[6];
        player.storyProgress = saveBuffer[7];
        stage = saveBuffer[8];
        player.strength = saveBuffer[9];
        player.intelligence = saveBuffer[10];
        player.constitution = saveBuffer[11];
        player.luck = saveBuffer[12];
        configData[0] = saveBuffer[13];
        configData[1] = saveBuffer[14];
        configData[2] = saveBuffer[15];
        configData[3] = saveBuffer[16];
        player.money = readInt(configData);
        player.element = saveBuffer[17];
        gameSpeed = saveBuffer[18];
        player.statPoints = saveBuffer[19];
        // saveBuffer must hold at least 20 + player.inventory.length bytes.
        for (int i = 0; i < player.inventory.length; i++)
            player.inventory[i] = saveBuffer[20 + i];
    }
    
    public void saveState() {
        formatVersion = 1;
        saveBuffer[0] = 1;
        saveBuffer[1] = playerSkin; // player skin
        // writeInt leaves its result in configData, so the four bytes must be copied before the
        // next writeInt overwrites them.
        writeInt(player.expPoints);
        saveBuffer[2] = configData[0];
        saveBuffer[3] = configData[1];
        saveBuffer[4] = configData[2];
        saveBuffer[5] = configData[3];
        saveBuffer[6] = player.level;
        // A negative storyProgress is stored as 6.
        if (player.storyProgress < 0) {
            saveBuffer[7] = 6; // storyProgress
        } else {
            saveBuffer[7] = player.storyProgress;
        }
        saveBuffer[8] = stage;
        saveBuffer[9] = player.strength;
        saveBuffer[10] = player.intelligence;
        saveBuffer[11] = player.constitution;
        saveBuffer[12] = player.luck;
        writeInt(player.money);
        saveBuffer[13] = configData[0];
        saveBuffer[14] = configData[1];
        saveBuffer[15] = configData[2];
        saveBuffer[16] = configData[3];
        saveBuffer[17] = player.element;
        saveBuffer[18] = gameSpeed;
        saveBuffer[19] = player.statPoints;
        for (int i = 0; i < player.inventory.length; i++)
            saveBuffer[20 + i] = player.inventory[i];
        saveData(saveBuffer);
    }
    
    public void resetState() {
        // Only resets memory; nothing is written to storage until saveState runs.
        for (int i = 0; i < saveBuffer.length; i++)
            saveBuffer[i] = 0;
        formatVersion = 1;
        playerSkin = 1;
        player.level = 1;
        player.expNeeded = 10;
        player.expPoints = 0;
        player.strength = 10;
        player.intelligence = 10;
        player.constitution = 10;
        player.luck = 10;
        player.statPoints = 20;
        player.storyProgress = 0;
        stage = 1;
        player.money = 500;
        for (int i = 0; i < player.inventory.length; i++)
            player.inventory[i] = 0;
    }
    
    //-----------------------------------------------------------------------//

    public void loadImages( Image[] images, int index, String name, int n, int m ) {
        try {
            // Each entry is a two-byte little-endian length followed by that many bytes of image
            // data. Entries 0 to m are read, and only those from n on are kept: with n = 2, m = 4,
            // entries 2, 3 and 4 land in images[index], images[index + 1] and images[index + 2].
            // Any failure is ignored and leaves the remaining slots unchanged.
            DataInputStream s = new DataInputStream(getClass().getResourceAsStream("res/" + name + ".mpng"));
            for ( int i = 0; i <= m; ++i ) {
                int c = 0;
                c = s.read() | ( s.read() << 8 );
                byte[] b = new byte[c];
                s.readFully( b, 0, c );
                if (i > n - 1)
                    images[index + i - n] = Image.createImage( b, 0, c );
                b = null;
            }
            s.close();
            s = null;
        } catch (Exception e) { }
    }

    public int[][] loadIntMatrix( String name ) {
        int[][] b = null;
        try {
            DataInputStream s = new DataInputStream(getClass().getResourceAsStream("res/" + name + ".bin"));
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
            s.readFully(a, 0, m * n * 4);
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
            DataInputStream s = new DataInputStream(getClass().getResourceAsStream("res/" + name + ".b_i"));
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
            s.readFully( a, 0, m * 4 );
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

    private void drawImageMode(Image sourceImage, int x, int y, int mode) {
        if (sourceImage == null) return;
        // Mode 0 draws as is with TOP | LEFT. Mode 1 draws mirrored left to right through the
        // Nokia DirectGraphics API, mode 2 upside down. Any other mode value draws nothing.
        switch (mode) {
            case 0:
                graphics.drawImage(sourceImage, x, y, 20);
                break;
            case 1:
                directGraphics.drawImage(sourceImage, x, y, 0, 8192);
                break;
            case 2:
                drawImageUpsideDown(graphics, sourceImage, x, y);
                break;
        }
    }

    public final void drawImageClipped( Image image, int x, int y, int src_x, int src_y, int w, int h ) {
        // Narrows the width so the clip ends one pixel left of screenWidth.
        if ( x + w >= screenWidth ) {
            w = ( screenWidth ) - x - 1;
        }
        graphics.setClip( x, y, w, h );
        // The image is shifted so that (src_x, src_y) falls on (x, y); the clip shows only the w
        // by h window of it.
        graphics.drawImage( image, x - src_x, y - src_y, 0x10 | 4 );
        // The clip is restored to the full screen, because other draw calls do not set it
        // themselves.
        graphics.setClip( 0, 0, screenWidth, screenHeight );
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
        if ( x > cameraX2 + screenWidth || x + image.getWidth() < cameraX2 || y > cameraY2 + screenHeight || y + image.getHeight() < cameraY2 ) return;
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
        if ( x > cameraX2 + screenWidth || x + image.getWidth() < cameraX2 || y > cameraY2 + screenHeight || y + image.getHeight() < cameraY2 ) {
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
                if ( effects[i].step >= sceneScripts[effects[i].type].length / 3 ) {
                    effects[i] = null;
                    continue;
                }
                // An image index of -1 is a pause: the step advances without drawing.
                if ( sceneScripts[effects[i].type][effects[i].step * 3] == -1 ) {
                    ++effects[i].step;
                    continue;
                }
                if ( effects[i].type == 8 ) { // number effect: draws value digit by digit
                    int x = effects[i].x;
                    int value = effects[i].value;
                    int offY = sceneScripts[8][effects[i].step * 3 + 2];
                    int size = 0;
                    int pw = 1000;
                    // Shows up to four digits with leading zeros suppressed; a value of 0 still
                    // shows a single 0. Each digit's right edge sits at x, and x moves 7 pixels
                    // per digit drawn.
                    for ( int j = 0; j < 4; ++j ) {
                        if ( effects[i].value > pw - 1 || ( value == 0 && pw == 1 ) ) {
                            byte num = (byte) ( value / pw );
                            value %= pw;
                            drawOverlay( digitImages[num], x - digitImages[num].getWidth(), effects[i].y - offY, 0 );
                            x += 7;
                        }
                        pw /= 10;
                    }
                    ++effects[i].step;
                } else { // sprite effect: draws the image of the current script step
                    Image image = effectImages[sceneScripts[effects[i].type][effects[i].step * 3]];
                    int offX = sceneScripts[effects[i].type][effects[i].step * 3 + 1];
                    int offY = sceneScripts[effects[i].type][effects[i].step * 3 + 2];
                    if (effects[i].type == 0) { // drawn on both sides, the right one mirrored
                        drawOverlay(image, effects[i].x - offX - image.getWidth(), effects[i].y + offY - image.getHeight(), 0);
                        drawOverlay(image, effects[i].x + offX, effects[i].y + offY - image.getHeight(), 1);
                    } else if (effects[i].type == 9 || effects[i].type == 10) {  // drawn at a screen position, without camera offset
                        drawImageMode(image, effects[i].x, effects[i].y, 0);
                    } else { // drawn on the side given by value
                        int x = ( ( effects[i].value == 0 ) ? ( effects[i].x - offX - image.getWidth() ) : ( effects[i].x + offX ) );
                        // value is passed as the draw mode, so only 0 (left side, unmirrored) and 1
                        // (right side, mirrored) appear.
                        drawOverlay(image, x, effects[i].y + offY - image.getHeight(), effects[i].value);
                    }
                    ++effects[i].step;
                }
            }
        } catch (Exception e) { }
    }

    /**
     * Takes the first free slot of the 30. Returns false and drops the effect when all slots are
     * in use.
     */
    public boolean addEffect(int x, int y, int value, byte type) {
        for ( int j = 0; j < effects.length; ++j ) {
            if (effects[j] == null) {
                effects[j] = new Effect();
                effects[j].x = x;
                effects[j].y = y;
                effects[j].value = value;
                effects[j].type = type;
                effects[j].step = 0;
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
     * There are eleven rows, one for each effect type (Effect.type) from 0 to 10. Every row's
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
				drawSplash();
				break;
			case 1:
			case 2:
			case 15:
			case 19:
			case 20:
				drawTitleScreens();
				break;
			case 3:
				drawHelp();
				break;
			case 4:
				paintOptions();
				break;
			case 5:
				drawAbout();
				break;
			case 7:
				drawStageBackground();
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
				drawGame();
				break;
			case 9:
				// Centers a 55×35 box on the screen. For example, a 176-pixel width gives an x of
				// (176 - 55) / 2 = 60.
				fillRectOrLine(0, (screenWidth - 55) / 2, (screenHeight - 35) / 2, 55, 35);
				setColor(0x00FFFFFF);
				drawText("暂停", (screenWidth - getTextWidth("暂停")) / 2, screenHeight / 2 - 10);
				break;
			case 10:
				paintEndScreen();
				break;
			case 11:
				drawIntro();
				break;
			case 13:
				drawStageBackground();
				drawMenu();
				break;
			case 14:
				drawStageBackground();
				drawHud();
				paintAttributePanel();
				break;
			case 17:
				drawStageBackground();
				drawScene();
				// The extra scene layer is drawn only on stage 2.
				if (stage == 2) {
					drawStageForeground();
				}
				if (dialogId == 22) {
					// x and y hold the player's world position, so subtracting
					// the camera centers the wipe on the player on screen.
					drawCircleWipe(player.x - cameraX2, player.y - cameraY2, 1);
				}
				break;
			case 18:
				paintShop();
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
					loadImages(playerImages, 0, "monkey", 0, 38);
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
					}
					loadStep = 8;
					return;
				}
				if (loadStep == 8) {
					loadImages(effectImages, 0, "effect", 0, 25);
					loadImages(faceImages, 0, "hp", 0, 12);
					loadImages(caseImages, 0, "case", 0, 3);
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
						monsterImages[0] = images;
						Image[] images1 = new Image[1];
						loadImages(images1, 0, "shot", 0, 0);
						animFrames[0] = images1;
						Image[] images2 = new Image[11];
						loadImages(images2, 0, "monster1", 0, 10);
						monsterImages[1] = images2;
						loadStep = 12;
						return;
					} else if (loadStep == 12) {
						Image[] images = new Image[1];
						loadImages(images, 0, "monster3", 0, 0);
						monsterImages[3] = images;
						Image[] images1 = new Image[2];
						loadImages(images1, 0, "monster5", 0, 1);
						monsterImages[5] = images1;
						Image[] images2 = new Image[5];
						loadImages(images2, 0, "monster12", 0, 4);
						monsterImages[12] = images2;
						Image[] images3 = new Image[8];
						loadImages(images3, 0, "boss0", 0, 7);
						monsterImages[18] = images3;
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
						monsterImages[0] = images;
						Image[] images1 = new Image[1];
						loadImages(images1, 0, "shot", 0, 0);
						animFrames[0] = images1;
						loadStep = 12;
						return;
					} else if (loadStep == 12) {
						Image[] images = new Image[3];
						loadImages(images, 0, "monster2", 0, 2);
						monsterImages[2] = images;
						Image[] images1 = new Image[1];
						loadImages(images1, 0, "monster3", 0, 0);
						monsterImages[3] = images1;
						loadStep = 13;
						return;
					} else if (loadStep == 13) {
						Image[] images = new Image[6];
						loadImages(images, 0, "monster7", 0, 5);
						monsterImages[7] = images;
						Image[] images1 = new Image[5];
						loadImages(images1, 0, "boss2", 0, 4);
						monsterImages[20] = images1;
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
						monsterImages[1] = images;
						loadStep = 11;
						return;
					}
					if (loadStep == 11) {
						Image[] images = new Image[10];
						loadImages(images, 0, "monster11", 0, 9);
						monsterImages[11] = images;
						loadStep = 12;
						return;
					}
					if (loadStep == 12) {
						Image[] images = new Image[6];
						loadImages(images, 0, "monster15", 0, 5);
						monsterImages[15] = images;
						loadStep = 13;
						return;
					}
					if (loadStep == 13) {
						Image[] images = new Image[12];
						loadImages(images, 0, "boss1", 0, 11);
						monsterImages[19] = images;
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
						monsterImages[5] = images;
						Image[] images1 = new Image[8];
						loadImages(images1, 0, "monster13", 0, 7);
						monsterImages[13] = images1;
						loadStep = 12;
						return;
					}
					if (loadStep == 12) {
						Image[] images = new Image[5];
						loadImages(images, 0, "monster12", 0, 4);
						monsterImages[12] = images;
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
						monsterImages[15] = images;
						loadStep = 11;
						return;
					}
					if (loadStep == 11) {
						Image[] images = new Image[8];
						loadImages(images, 0, "monster13", 0, 7);
						monsterImages[13] = images;
						loadStep = 12;
						return;
					}
					if (loadStep == 12) {
						Image[] images = new Image[10];
						loadImages(images, 0, "monster11", 0, 9);
						monsterImages[11] = images;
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
						monsterImages[5] = images;
						Image[] images1 = new Image[6];
						loadImages(images1, 0, "monster15", 0, 5);
						monsterImages[15] = images1;
						loadStep = 11;
						return;
					}
					if (loadStep == 11) {
						Image[] images = new Image[6];
						loadImages(images, 0, "monster7", 0, 5);
						monsterImages[7] = images;
						loadStep = 12;
						return;
					}
					if (loadStep == 12) {
						Image[] images = new Image[8];
						loadImages(images, 0, "boss3", 0, 7);
						monsterImages[21] = images;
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
						monsterImages[1] = images;
						loadStep = 11;
						return;
					}
					if (loadStep == 11) {
						Image[] images = new Image[10];
						loadImages(images, 0, "monster8", 0, 9);
						monsterImages[8] = images;
						loadStep = 12;
						return;
					}

					if (loadStep == 12) {
						Image[] images = new Image[6];
						loadImages(images, 0, "monster15", 0, 5);
						monsterImages[15] = images;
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
						monsterImages[12] = images;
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
						loadStep = 11;
						return;
					}

					if (loadStep == 11) {
						Image[] images = new Image[1];
						loadImages(images, 0, "monster3", 0, 0);
						monsterImages[3] = images;
						Image[] images1 = new Image[2];
						loadImages(images1, 0, "monster5", 0, 1);
						monsterImages[5] = images1;
						loadStep = 12;
						return;
					}
					if (loadStep == 12) {
						Image[] images = new Image[6];
						loadImages(images, 0, "monster7", 0, 5);
						monsterImages[7] = images;
						Image[] images1 = new Image[5];
						loadImages(images1, 0, "monster12", 0, 4);
						monsterImages[12] = images1;
						Image[] images2 = new Image[8];
						loadImages(images2, 0, "monster13", 0, 7);
						monsterImages[13] = images2;
						loadStep = 13;
						return;
					}
					if (loadStep == 13) {
						Image[] images = new Image[7];
						loadImages(images, 0, "boss4", 0, 6);
						monsterImages[22] = images;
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
				monsterImages[0] = images;
				Image[] images1 = new Image[1];
				loadImages(images1, 0, "shot", 0, 0);
				animFrames[0] = images1;
				loadStep = 11;
				return;
			}
			if (loadStep == 11) {
				Image[] images = new Image[1];
				loadImages(images, 0, "monster3", 0, 0);
				monsterImages[3] = images;
				loadStep = 12;
				return;
			}
			if (loadStep == 12) {
				Image[] images = new Image[10];
				loadImages(images, 0, "monster11", 0, 9);
				monsterImages[11] = images;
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
		for (int i1 = 0; i1 < monsterImages.length; i1++) {
			monsterImages[i1] = null;
		}
		for (int i1 = 0; i1 < animFrames.length; i1++) {
			animFrames[i1] = null;
		}
		extraImages = null;
		bossData = null;
		enemies = null;
		enemyData = null;
		lanes = null;
		chests = null;
		walls = null;
		floors = null;
		farLayer = null;
		attackTable = null;
		layoutHigh = null;
		stopTrack();
	}

	public void resetStageCounters() {
		// Per-stage counters go back to their starting values. timeLeft is 420 (0x1A4) and
		// bossPhase is 70 (0x46).
		cooldown = 15;
		animTick3 = 0;
		difficulty = 1;
		dialogStep = -1;
		jumpHeight = 0;
		hitsThisFrame = 0;
		hitStreak = 0;
		selectedSkill = 0;
		cooldownTicks = 0;
		rageFreeTicks = 0;
		shieldHits = 0;
		activeLane = 0;
		timeLeft = 0x1A4;
		energy = 8;
		bossPhase = 0x46;
		cameraX2 = 0;
		// The camera starts CAMERA_TOP (-15) above the level origin.
		cameraY2 = CAMERA_TOP;
		bossHp = 0;
		freezeTimer = 0;
		// Requires rewardItems to hold at least 6 entries. -1 marks a slot as empty.
		for (int i1 = 0; i1 < 6; i1++) {
			rewardItems[i1] = -1;
		}
	}

	public void startStage() {
		// Order matters: state is reset before loading, initPlayer reads levelTable after
		// loadLevel, and loadAssets comes last.
		resetStageCounters();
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
		// Clears every sprite slot.
		for (int i1 = 0; i1 < spriteCount; i1++) {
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
		player.frame = 0;
		player.facing = 0;
		// Example: constitution 2 gives 50 + 2 * 5 = 60. hp starts at that value, so the stage begins
		// full.
		player.maxHp = 50 + player.constitution * 5;
		player.hp = player.maxHp;
		player.maxMp = 50 + player.intelligence * 5;
		player.mp = player.maxMp;
		// Example: level 3 gives 5 * 4 * 3 = 60.
		player.expNeeded = 5 * (player.level + 1) * player.level;
		player.state = 0;
		actionSet = 0;
		actionLimit = 2;
		// stage counts from 1, so stage 0 indexes levelTable[-1] and throws. Columns 0 and 1 are
		// the spawn coordinates held in x and y.
		player.x = levelTable[stage - 1][0];
		player.y = levelTable[stage - 1][1];
		player.rage = 0;
	}

  /**
   * Draws one frame for gameState 1, 2, 15, 19 or 20. Any other state draws nothing here. sou is
   * always 0, so every "- sou" term leaves its coordinate unchanged.
   */
  public void drawTitleScreens()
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
      else if(animTick==27)
        drawImageMode(dialogImages[3],7,19 - sou, 0);
      else if(animTick==28)
        drawImageMode(dialogImages[3],1,10 - sou, 0);
      else if(animTick>=29)
        drawImageMode(dialogImages[4],0,0 - sou, 0);
      // Before the steady display from tick 33, this image shows on ticks 30 and 32 only, giving a
      // blink.
      if(animTick>=29  && animTick<=32&& animTick%2==0)
        drawImageMode(dialogImages[5],(screenWidth-193)/2,105 - sou, 0);
      if(animTick>=33)
        drawImageMode(dialogImages[5],(screenWidth-193)/2,105 - sou, 0);
      if(animTick>=33){
        // Adding animTick%2 bobs the image up and down by one pixel on alternate frames.
        drawImageMode(dialogImages[7],(screenWidth-101)/2,(screenHeight-48)+(animTick%2), 0);
      }
      animTick++;
    }
    else if(gameState==2)
    {
      drawImageMode(dialogImages[0], 0,0, 0);
      if(confirmNewGame)
      {
        // confirmation before a new game overwrites the saved record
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
        drawText("否", screenWidth - getTextWidth("否") - 2, screenHeight - bottomMargin);

      }
      else
      {
        drawImageMode(dialogImages[8],(screenWidth-200)/2, 226 - sou, 0);
        final int xywz = (screenWidth-buttonImage.getWidth())/2+1;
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
      graphics.fillRect(0, 0, screenWidth, screenHeight);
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
      graphics.fillRect(0+W,0 - scrollOffset,screenWidth,40);
      graphics.fillRect(0+W,162 - scrollOffset,screenWidth,50);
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
        setClipRect(0,140,screenWidth,screenHeight-170);
        for (int a=0;a< creditLines.length; a++)
        {
          nsd  = screenHeight+ a * 20- (animTick-55)*2;
          drawSmallText(creditLines[a], (screenWidth- getTextWidth(creditLines[a]))/2, nsd);
        }
        setClipRect(0,0,screenWidth,screenHeight);
        drawRectOutline(0xffffff, 5, 132, screenWidth-10, screenHeight-155);
        // After the loop, nsd holds the y of the last credit line, so the reset runs once that
        // line rises above y 105. In the example above that is tick 197. If creditLines is empty,
        // nsd stays 0 and the reset runs on the first tick after 55.
        if(nsd < 105)
        {
          player.level = 1;
          player.expNeeded = 360;
          player.expPoints = 0;
          player.storyProgress=-1;
          stage=0+1;
          player.money = 0;

          for(int a = 0; a < player.inventory.length; a++)
            player.inventory[a]=0;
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
      drawText(("跳过:#"), screenWidth - getTextWidth("跳过:#") - 5, screenHeight - font.getHeight());
    }
    else if(gameState == 19 || gameState == 20)
    {
      // States 19 and 20 share this border. The ornament images sit at the corners, and the red
      // bands run between them with a 28-pixel gap at each end.
      fillRectOrLine(0, 0, 0, screenWidth, screenHeight);
      drawImageMode(dialogImages[19], 9, (screenHeight - 158) - 0, 0);
      drawImageMode(dialogImages[20], 4, 4, 0);
      drawImageMode(dialogImages[20], screenWidth - 27 - 1, 4, 1);
      drawImageMode(dialogImages[20], 4, screenHeight - 50 - 0, 2);
      drawImageMode(dialogImages[21], screenWidth - 28, screenHeight - 50 - 0, 0);

      fillRectOrLine(0xf80000, 4, 29, 4, screenHeight - 79);
      fillRectOrLine(0xf88058, 8, 29, 1, screenHeight - 79);
      fillRectOrLine(0xf80000, screenWidth - 8, 29, 4, screenHeight - 79);
      fillRectOrLine(0xf88058, screenWidth - 9, 29, 1, screenHeight - 79);
      fillRectOrLine(0xf80000, 28, 4, screenWidth - 56, 4);
      fillRectOrLine(0xf88058, 28, 8, screenWidth - 56, 1);
      fillRectOrLine(0xf80000, 28, screenHeight - 29, screenWidth - 56, 4);
      fillRectOrLine(0xf88058, 28, screenHeight - 30, screenWidth - 56, 1);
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
        drawImageMode(attriIconsLeft[player.statPoints/10], (169) - attriIconsLeft[player.statPoints/10].getWidth(),77, 0);
        drawImageMode(attriIconsLeft[player.statPoints%10], (178) - attriIconsLeft[player.statPoints % 10].getWidth(),77, 0);
        drawImageMode(dialogImages[6], 110,98 + 14 * selection, 0);
        drawImageMode(dialogImages[12], 180, 98 + 14 * selection, 0);
        drawOutlinedText("确定", 5, screenHeight - bottomMargin);
        drawOutlinedText("返回", screenWidth - rightMargin - getTextWidth("返回"), screenHeight - bottomMargin);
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
        drawOutlinedText("返回", screenWidth - rightMargin - getTextWidth("返回"), screenHeight - bottomMargin);
      }
      // animTick wraps to 0 after 1000 so the counter stays bounded on these screens.
      if(animTick >= 1000)
        animTick = 0;
      else animTick++;
    }
  }
  public void drawAbout()
  {
    drawImageMode(dialogImages[0], 0, 0, 0);
    drawFrame(0, 0, screenWidth, screenHeight,true,true);
    // The image is loaded only on the first call and then reused.
    if(aboutImage==null){
      try{
        aboutImage = Image.createImage("/0.png");
      }catch(IOException e){}
    }
    graphics.drawImage(aboutImage,screenWidth / 2 - aboutImage.getWidth() / 2, screenHeight / 2 - aboutImage.getHeight() / 2 , 0);
    setColor(0xffffff);
    drawOutlinedText("返回", screenWidth - rightMargin - getTextWidth("返回"), screenHeight - bottomMargin);
  }
  public void drawHelp()
  {
    drawFrame(0, 0 , screenWidth, screenHeight,true,true);
    setColor(0xffffff);
    // Pages 0..1 are the introduction, 2..5 the instructions, and 6 onward the controls. The
    // heading changes with the range.
    if(selectedIndex < 2)
    {
      drawText( ("[ 游戏介绍 ]"), (screenWidth - getTextWidth(("[ 游戏介绍 ]"))) / 2, 30);
      for (int a = 0; a < helpTexts[selectedIndex].length; a++)
      {
        drawSmallText(helpTexts[selectedIndex][a], (screenWidth - getTextWidth(helpTexts[selectedIndex][a])) / 2, 70+a * 21);
      }
    }
    else
    {
      if(selectedIndex < 6)
      {
        drawText( ("[ 游戏说明 ]"), (screenWidth - getTextWidth(("[ 游戏说明 ]"))) / 2, 30);
        for (int a = 0; a < helpTexts[selectedIndex].length; a++)
        {
          drawSmallText(helpTexts[selectedIndex][a], (screenWidth - getTextWidth(helpTexts[selectedIndex][a])) / 2, 70+a * 21);
        }
      }
      else
      {
        drawText( ("[ 游戏操作 ]"), (screenWidth - getTextWidth(("[ 游戏操作 ]"))) / 2, 30);
        for (int a = 0; a < helpTexts[selectedIndex].length; a++)
        {
          drawSmallText(helpTexts[selectedIndex][a], (screenWidth - getTextWidth(helpTexts[selectedIndex][a])) / 2, 70+a * 21);
        }
      }
    }
    // Page 0 shows only "next" and pages 1..5 show both labels. Page 6 shows only "previous", so
    // the visible navigation ends there.
    if(selectedIndex == 0)
    {
      drawOutlinedText(("下一页"), screenWidth - getTextWidth(("下一页"))-5, screenHeight - font.getHeight()-5);
    }
    else if(selectedIndex > 0 && selectedIndex < 6)
    {
      drawOutlinedText(("上一页"), 5, screenHeight - font.getHeight()-5);
      drawOutlinedText(("下一页"), screenWidth - getTextWidth(("下一页"))-5, screenHeight - font.getHeight()-5);
    }
    else if(selectedIndex == 6)
      drawOutlinedText(("上一页"), 5, screenHeight - font.getHeight()-5);
    drawOutlinedText(("返回"), (screenWidth / 2) - getTextWidth(("返回")) / 2, screenHeight - font.getHeight()-5);
  }
  public void drawMenu()
  {
    drawHud();
    drawFrame((screenWidth - 120) / 2, (screenHeight - 140) / 2, 120, 140, true, true);
    for (int a = 0; a < 5; a++)
    {
      // popupImages[5] is a strip of 14-pixel rows, one row per entry, placed 17 pixels apart. The
      // highlighted copy from popupImages[6] is drawn over the row picked by phase.
      drawImageClipped(popupImages[5], (screenWidth - 48) / 2, (screenHeight - 70) / 2 + a * 17 - 5, 0, a * 14, 70, 14 );
    }
    drawImageClipped(popupImages[6], (screenWidth - 48) / 2, (screenHeight - 70) / 2 + phase * 17 - 5, 0, phase * 14, 70, 14);
    drawImageMode(popupImages[7], (screenWidth - 90) / 2 - 1, (screenHeight - 100) / 2 + 6 + phase * 17, 0);

    drawOutlinedText("返回", screenWidth - rightMargin - getTextWidth("返回"), screenHeight - bottomMargin);
  }

	public void paintOptions()
	{
		if(optionsReturnState==2)
		{
		drawImageMode(dialogImages[0], 0, 0, 0);	
		}
		else
		{
		drawStageBackground();
		drawHud();
		}
		drawFrame((screenWidth-120)/2,(screenHeight-150)/2,120,150,true,true);
		//绘制菜单选项
		drawImageMode(popupImages[8], (screenWidth-popupImages[8].getWidth())/2, 115, 0);
		drawImageMode(popupImages[9], (screenWidth-popupImages[9].getWidth())/2, 157, 0);
		for(int i=0;i<3;i++){
			
			if(soundOn==1) drawImageMode(popupImages[14], (screenWidth-popupImages[14].getWidth())/2, 135, 0);
			else drawImageMode(popupImages[15], (screenWidth-popupImages[15].getWidth())/2, 135, 0);
			
			// Pips 0 to gameSpeed use the filled image. For example, gameSpeed 1 fills the first
			// two pips.
			if(gameSpeed >= i){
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
		drawImageMode(caseImages[3], screenWidth-92+blinkPhase, 137, 0);
		}else{
		drawImageMode(caseImages[2], 86-blinkPhase, 189, 0);
		drawImageMode(caseImages[3], screenWidth-92+blinkPhase, 189, 0);
		}
		
		drawOutlinedText("返回", screenWidth-rightMargin-getTextWidth("返回"),screenHeight-bottomMargin);
		
	}

	public void paintEndScreen()
	{
		try {
			drawImageMode(endImages[0],(screenWidth-endImages[0].getWidth())/2,(screenHeight-endImages[0].getHeight())/2,0);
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
			int originX = (screenWidth - boardWidth) / 2;
			int originY = ((screenHeight - boardHeight) / 2)-5;
			int firstPoint = 0;
			int endPoint = 0;
			int pointCount = 0;
			int idx = 0;
			// The 9×22 by 12×20 tiling is larger than the 183×220 board, so it is clipped to the
			// board and the clip is reset to the full screen afterwards.
			setClipRect(originX, originY, boardWidth, boardHeight);

			for(int i = 0; i < 9; ++i) {
				for(int j = 0; j < 12; ++j) {
					drawImageMode(backgroundImages[11],originX + i * cellWidth , originY + j * cellHeight , 0);
				}
			}
			setClipRect(0, 0, screenWidth, screenHeight);

			// mapIconPositions holds 11 x, y pairs, one for each map icon.
			for(int i = 0; i < 11; ++i) {
				drawImageMode(backgroundImages[i], originX + mapIconPositions[i * 2], originY + mapIconPositions[i * 2 + 1], 0);
			}

			// Each entry of levelLinks[levelStart] is a triple of path index, direction and target
			// level, so length / 3 is the number of exits. For levelStart 1, 5 and 9, fewer exits
			// are open until player.storyProgress reaches the thresholds below.
			byte openCount = (byte)(levelLinks[levelStart].length / 3);
			if(levelStart == 1) {
				if(player.storyProgress == -1) {
					openCount = 1;
				} else if(player.storyProgress < 6) {
					openCount = 2;
				} else if(player.storyProgress < 8) {
					openCount = 3;
				}
			}

			if(levelStart == 5 && player.storyProgress < 11) {
				openCount = 1;
			}

			if(levelStart == 9 && player.storyProgress < 21) {
				openCount = 1;
			}

			int pathIdx;
			// A path is drawn lit only if it is the first element of one of the first openCount
			// triples; every other path is drawn in the dim colour.
			for(pathIdx = 0; pathIdx < mapPaths.length; ++pathIdx) {
				boolean onPath = false;

				for(int j = 0; j < openCount; ++j) {
					if(levelLinks[levelStart][j * 3] == pathIdx) {
						onPath = true;
						break;
					}
				}

				for(int t = 0; t < mapPaths[pathIdx].length / 2; ++t) {
					if(onPath) {
						fillRectOrLine(14548991, originX + mapPaths[pathIdx][t * 2] - 29, originY + mapPaths[pathIdx][t * 2 + 1] - 34, 8, 8);
						fillRectOrLine(16777215, originX + mapPaths[pathIdx][t * 2] + 1 - 29, originY + mapPaths[pathIdx][t * 2 + 1] + 1 - 34, 6, 6);
					} else {
						fillRectOrLine(7842474, originX + mapPaths[pathIdx][t * 2] - 29, originY + mapPaths[pathIdx][t * 2 + 1] - 34, 8, 8);
					}
				}
			}
			int nIdx = 0;
			// This picks which map icon gets the blinking outline from player.storyProgress. Above 21 it
			// stays 0.
			if(player.storyProgress<=1){
				nIdx = 1;
			}else if(player.storyProgress<=2){
				nIdx = 5;
			}else if(player.storyProgress<=3){
				nIdx = 1;
			}else if(player.storyProgress<=4){
				nIdx = 0;
			}else if(player.storyProgress<=5){
				nIdx = 1;
			}else if(player.storyProgress<=7){
				nIdx = 4;
			}else if(player.storyProgress<=8){
				nIdx = 8;
			}else if(player.storyProgress<=9){
				nIdx = 9;
			}else if(player.storyProgress<=10){
				nIdx = 8;
			}else if(player.storyProgress<=11){
				nIdx = 6;
			}else if(player.storyProgress<=12){
				nIdx = 5;
			}else if(player.storyProgress<=13){
				nIdx = 5;
			}
			else if(player.storyProgress<=14){
				nIdx = 0;
			}
			else if(player.storyProgress<=15){
				nIdx = 9;
			}
			else if(player.storyProgress<=16){
				nIdx = 9;
			}
			else if(player.storyProgress<=18){
				nIdx = 8;
			}
			else if(player.storyProgress<=19){
				nIdx = 3;
			}
			else if(player.storyProgress<=21){
				nIdx = 10;
			}
			
			//绘制最新关卡图片
			if(blinkPhase==0){
				int pw = backgroundImages[nIdx].getWidth();
				int ph = backgroundImages[nIdx].getHeight();
				drawRectOutline(13369344, originX + mapIconPositions[nIdx*2], originY + mapIconPositions[nIdx*2+1],pw-1, ph-1);
				drawRectOutline(13369344, originX + mapIconPositions[nIdx*2]+1, originY + mapIconPositions[nIdx*2+1]+1,pw-3, ph-3);
			    blinkPhase=1;
			}
			else
				blinkPhase=0;
			//不选关卡
			if(levelSelectMode == 0) {	
				if(animTick3%2==0){
				drawImageMode(backgroundImages[12], originX  +mapIconPositions[levelStart*2]+4, originY + mapIconPositions[levelStart*2+1]+5, 0);
				}
				
			} else {
				//选择关卡
				byte direction;
				if(levelSelectMode == 1) {
					drawImageMode(backgroundImages[12], originX  +mapIconPositions[levelStart*2]+4, originY + mapIconPositions[levelStart*2+1]+5, 0);
					idx = levelLinks[levelStart][selectedExit * 3];
					direction = levelLinks[levelStart][selectedExit * 3 + 1];
					pointCount = mapPaths[idx].length / 2;
					// Direction 0 grows the path from its first point and any other value grows it
					// back from its last point. For example, with 5 points and animTick 2,
					// direction 0 draws points 0–1 and the other direction draws points 3–4.
					if(direction == 0) {
						firstPoint = 0;
						endPoint = animTick;
					} else {
						firstPoint = pointCount - animTick;
						endPoint = pointCount;
					}

					for(int p = firstPoint; p < endPoint; ++p) {
						fillRectOrLine(555518, originX + mapPaths[idx][p * 2] - 29, originY + mapPaths[idx][p * 2 + 1] - 34, 8, 8);
						fillRectOrLine(566015, originX + mapPaths[idx][p * 2] + 1 - 29, originY + mapPaths[idx][p * 2 + 1] + 1 - 34, 6, 6);
					}

					// animTick returns to 0 after the whole path has been drawn, so the path
					// animation loops.
					if(animTick < pointCount) {
						++animTick;
					} else {
						animTick = 0;
					}
				} else if(levelSelectMode == 2) {
					if(animTick3%2==0){
					drawImageMode(backgroundImages[12], originX +mapIconPositions[levelStart*2] + 4, originY + mapIconPositions[levelStart*2+1]+5, 0);
					}
					// At player.storyProgress 12 or higher, confirming a level returns to the idle map and
					// does not start loading.
					if(player.storyProgress >= 12) {
						animTick = 0;
						levelSelectMode = 0;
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
			if(levelSelectMode == 1) {
				nameIdx = levelLinks[levelStart][selectedExit * 3 + 2];
			}
			drawOutlinedText(sceneNames[nameIdx], screenWidth - font.stringWidth(sceneNames[nameIdx]) - 2, getHeight() - font.getHeight());
			drawOutlinedText("->", getWidth() / 2 - font.stringWidth("->") / 2 + font.stringWidth("->"),
					getHeight() - font.getHeight());
			// Both arrows are offset from the centre by half the width of "->".
			drawOutlinedText("<-", getWidth() / 2 - font.stringWidth("->") / 2 - font.stringWidth("<-"),
					getHeight() - font.getHeight());
		} catch (Exception e) {
		}
	}

	public void drawStageForeground() {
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
						&& bossData[row][1] < cameraX2 + screenWidth) {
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
			// With screenWidth at 176, cycle is 33. Each tick moves a cloud left by 32 px, and it
			// wraps after cycle ticks. 320/32 = 10 and 760/32 = 23 stagger the three clouds.
			// animTick resets once it exceeds 2 * cycle.
			int cycle = screenWidth * 6 / cell;

			drawImageMode(backgroundImages2[2],
					screenWidth - animTick % cycle * cell + 20, 130, 0);
			drawImageMode(backgroundImages2[2],
					screenWidth - (animTick + 320 / cell) % cycle * cell, 155, 0);
			drawImageMode(backgroundImages2[2],
					screenWidth - (animTick + 760 / cell) % cycle * cell, 120, 0);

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
			drawImageAtCamera(playerImages[introLayout[animStep * 3]],
					introLayout[animStep * 3 + 1],
					introLayout[animStep * 3 + 2] - playerImages[introLayout[animStep * 3]].getHeight(), 0);
			animStep++;
			if (animStep == introLayout.length / 3 - 1) {
				dialogStep = -1;
				addEffect(64, 277, 0, PHASE_NONE);
				player.x = 64;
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
			if (player.facing == 0) {
				// x is the anchor x and y the foot y. When mirrored, the x
				// offset is taken from the right edge of the image.
				drawX = player.x - actionTable[actionSet][1 + player.frame * 5]; // X offset
			} else {
				drawX = player.x - (playerImages[actionTable[actionSet][player.frame * 5]].getWidth() - actionTable[actionSet][1 + player.frame * 5]); // X offset if flipped
			}
			drawY = player.y - playerImages[actionTable[actionSet][player.frame * 5]].getHeight() - actionTable[actionSet][2 + player.frame * 5]; // Y offset

			// frame acts as the frame index into actionTable[actionSet] and is bumped at the end of
			// each draw. An index out of range throws, the catch below swallows it, and the
			// increment is skipped.
			byte imgIdx = actionTable[actionSet][player.frame * 5]; // source frame
			byte mirror = player.facing; // 0 = normal, 1 = mirror

			if (bonusTimer > 0 && imgIdx == 0) {
				imgIdx = 2;
			}
			if (actionSet == 12 && player.frame > 3) {
				mirror = (byte) abs((byte) (mirror - 1));
			}
			int special = 0;
			// Checking counter first keeps keyHistory[counter - 1] within index 0..15.
			if (player.state == 15 && player.frame >= 6 && player.rage > 80
					&& 0 < counter && counter < 17
					&& (keyHistory[counter - 1] == KEY_UP || keyHistory[counter - 1] == KEY_NUM2 || keyHistory[counter - 1] == KEY_LEFT || keyHistory[counter - 1] == KEY_NUM4 || keyHistory[counter - 1] == KEY_RIGHT || keyHistory[counter - 1] == KEY_NUM6)) {
				special = 1;
			}
			if (special != 0) {
				// Clears the whole screen to black before the player is drawn over it.
				fillRectOrLine(
						0x000000,
						0, 0,
						screenWidth, screenHeight);
			}
			if (mirror == 0) {
				drawImageAtCamera(playerImages[imgIdx], drawX, drawY + shakeOffsetY, 0);
			} else {
				directGraphics.drawImage(playerImages[imgIdx], drawX - cameraX2,
						drawY + shakeOffsetY - cameraY2, 0,
						DirectGraphics.FLIP_HORIZONTAL);
			}
			if (special != 0 && player.frame == 6) {
				if (player.facing == 0) {
					drawImageAtCamera(effectImages[23], drawX, drawY + shakeOffsetY, 0);
				}
				if (player.facing == 1) {
					// When mirrored, the effect is anchored at x + 10 and drawn in mode 1
					// instead of at drawX.
					drawImageAtCamera(effectImages[23],
							player.x + 10, drawY + shakeOffsetY, 1);
				}
			}
			if (special != 0 && player.frame == 7) {
				if (player.facing == 0) {
					drawImageAtCamera(effectImages[22], drawX, drawY + shakeOffsetY, 0);
				}
				if (player.facing == 1) {
					drawImageAtCamera(effectImages[22],
							player.x + 10, drawY + shakeOffsetY, 1);
				}
			}

			if (player.state == 1 || player.state == 8 || player.state == 9) {

				if (player.frame == 0) {
					effectIdx = 9;
					if (player.facing == 0) {
						drawX = player.x - 4; // X adjustment
					} else {
						drawX = player.x - (effectImages[effectIdx].getWidth() - 4); // flipped X
					}
					drawY = player.y - 12 - effectImages[effectIdx].getHeight(); // Y adjustment
				} else if (player.frame == 1) {
					effectIdx = 8;
					if (player.facing == 0) {
						drawX = player.x - 13; // X adjustment
					} else {
						drawX = player.x - (effectImages[effectIdx].getWidth() - 13); // flipped X
					}
					drawY = player.y - 5 - effectImages[effectIdx].getHeight(); // Y adjustment
				} else if (player.frame == 2) {
					effectIdx = 8;
					if (player.facing == 0) {
						drawX = player.x - 11; // X adjustment
					} else {
						drawX = player.x - (effectImages[effectIdx].getWidth() - 11); // flipped X
					}
					drawY = player.y - 2 - effectImages[effectIdx].getHeight(); // Y adjustment
				}
				if (player.frame == 0 || player.frame == 1 || player.frame == 2) {
					drawImageAtCamera(effectImages[effectIdx], drawX, drawY, 0);
				}

			} else if (player.state == 11 && player.frame == 0 && animating) {
				// These are 8 (dx, dy) pairs. Adding j to freezeTimer % 4 makes neighbouring
				// points show different images. Each image is centred vertically on its point.
				int[] offsets = {-11, -30, -8, -29, -6, -40, -5, -38, -3, -37, 0, -33, 5, -37, 10, -30};
				for (byte j = 0; j < offsets.length / 2; j++) {
					int ox = player.x + offsets[j * 2];
					if (player.facing == 1) {
						ox -= 6;
					}
					int oy = player.y + offsets[j * 2 + 1];
					drawImageAtCamera(battleImages[(freezeTimer + j) % 4],
							ox, oy - battleImages[(freezeTimer + j) % 4].getHeight() / 2, 0);
				}
			}
			if (stage == 15) {
				int spriteY;
				// For modes 1..12 the shadow's y stays at the value stored last in floors[0][1].
				// For other modes it follows the player and stores the new y.
				if (player.state != 0 && player.state < 13) {
					spriteY = floors[0][1] - backgroundImages2[3 + animTick3 % 2].getHeight() / 4;
				} else {
					spriteY = player.y - backgroundImages2[3 + animTick3 % 2].getHeight() / 4;
					floors[0][1] = player.y;
				}
				drawImageAtCamera(backgroundImages2[3 + animTick3 % 2],
						player.x - backgroundImages2[3 + animTick3 % 2].getWidth() / 2,
						spriteY, 0);
			}

			player.frame++;
		} catch (Exception ex) {
		}
	}

	public void drawClock() {
		// timeLeft / 60 and timeLeft % 60 are shown as two fields, and the icon cycles through
		// indices 16, 15, 14, 13. Below 10, a 6x5 cell from source x 0 is drawn at 130 and the
		// value moves to 136, so the second field always fills two columns.
		drawImageMode(backgroundImages2[16 - timeLeft % 4], 92, 17, 0);
		drawImageClipped(backgroundImages2[9], 128, 21, 60, 0, 1, 5);
		drawImageClipped(backgroundImages2[9], 116, 21, 0, 0, 6, 5);

		drawNumber(timeLeft / 60, backgroundImages2[9], 122, 21, 5, 5, 0, false);
		if (timeLeft % 60 >= 10) {
			drawNumber(timeLeft % 60, backgroundImages2[9], 130, 21, 5, 5, 0, false);
		} else {
			drawImageClipped(backgroundImages2[9], 130, 21, 0, 0, 6, 5);
			drawNumber(timeLeft % 60, backgroundImages2[9], 136, 21, 5, 5, 0, false);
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
		if (player.storyProgress < 19) {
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

	public void drawEnemy(int idx) {
		try {
			if (enemies[idx] == null) {
				return;
			}
			if (enemies[idx].state == -1) {
				return;
			}
			// During stages 10..14 with blockCombat set, actors are neither drawn nor advanced.
			if ((stage == 10 || stage == 11 || stage == 12 || stage == 13 || stage == 14) && blockCombat == 1) {
				return;
			}
			// Each frame in actionData takes 5 bytes, so the row length divided by 5 gives the
			// frame count. The row is type * 8 + state, so state must stay within 0..7. The
			// frame index wraps to 0 once it passes the end.
			int frameTotal = actionData[enemies[idx].type * 8 + enemies[idx].state].length / 5;
			if (enemies[idx].frame >= frameTotal) {
				enemies[idx].frame = 0;
			}
			byte enemyType = enemies[idx].type;
			int setIdx = enemies[idx].type * 8 + enemies[idx].state;
			int off = enemies[idx].frame * 5;
			byte partIdx = actionData[setIdx][off];
			// -1 marks an empty frame: skip drawing and advance
			if (partIdx == -1) {
				enemies[idx].frame++;
				return;
			}
			int width = monsterImages[enemyType][actionData[setIdx][off]].getWidth();
			int height = monsterImages[enemyType][actionData[setIdx][off]].getHeight();
			int drawX;
			// When facing is 0 the sprite is drawn unflipped and the x offset is measured from
			// the left edge. Otherwise the offset is mirrored from the right edge. For example,
			// with width 30 and offset 10 the left edge is at x-10 unflipped and at x-20
			// flipped.
			if (enemies[idx].facing == 0) {
				drawX = enemies[idx].x - actionData[setIdx][1 + off];
			} else {
				drawX = enemies[idx].x - (width - actionData[setIdx][1 + off]);
			}
			int drawY = enemies[idx].y - height + actionData[setIdx][2 + off];

			drawImageAtCamera(monsterImages[enemyType][partIdx], drawX, drawY,
					enemies[idx].facing);

			// Overhead bars are skipped when gameState is 22. From 23 upward they are skipped
			// unless state is 1, 2, 6 or 7.
			if (gameState >= 22
					&& (gameState < 23
					|| enemies[idx].state != 1
					&& enemies[idx].state != 2
					&& enemies[idx].state != 6
					&& enemies[idx].state != 7)) {
				return;
			}
			if (player.state == 11) {
				return;
			}
			if (enemyType != 3) {
				// The bar is 15 px wide at full value and scales by hp / maxHp. For
				// example, 6 / 10 gives 9 px. It is centred over the sprite, 5 px above it.
				fillRectOrLine(
					0xFF0000,
						drawX + (width - 15) / 2 - cameraX2,
						drawY - cameraY2 - 5,
						15 * enemies[idx].hp / enemies[idx].maxHp, 2);

				// Each of the 13x13 cells in uiImages[0] is chosen by element * 13. Values of 5
				// or more draw no icon.
				if (enemies[idx].element < 5) {
					drawImageClipped(uiImages[0],
							drawX + (width - 15) / 2 - cameraX2 - 9,
							drawY - cameraY2 - 13,
							enemies[idx].element * 13, 0, 13, 13);
				}
			} else if (enemies[idx].state == 3 && enemies[idx].frame < 6) {
				int dx = sceneScripts[4][enemies[idx].frame * 3 + 1];
				int dy = sceneScripts[4][enemies[idx].frame * 3 + 2];
				int bi = sceneScripts[4][enemies[idx].frame * 3];
				drawOverlay(effectImages[bi],
						enemies[idx].x + dx,
						enemies[idx].y + dy - 6 - effectImages[bi].getHeight(), 0);
			}
			if (enemies[idx].type == 21 && enemies[idx].state == 3
					&& enemies[idx].frame == 2) {
				addEffect(enemies[idx].x,
						enemies[idx].y,
						enemies[idx].facing,
						(byte) 6);
			} else if (enemies[idx].type == 20 && enemies[idx].state == 3
					&& enemies[idx].frame == 1) {
				addEffect(enemies[idx].x,
						enemies[idx].y,
						enemies[idx].facing,
						(byte) 5);
			}

			// This method advances the frame index on every call, so drawing also drives the
			// animation. Returning early above leaves the frame unchanged.
			enemies[idx].frame++;
		} catch (Exception ex) {
		}
	}

	public void drawSprite(int idx) {
		try {
			if (sprites[idx] == null) {
				return;
			}
			// A frameCount of 0 throws, and the exception is caught, so
			// nothing is drawn.
			int frameIdx = sprites[idx].age % sprites[idx].frameCount;

			drawImageAtCamera(animFrames[sprites[idx].kind][frameIdx],
					sprites[idx].x,
					sprites[idx].y - animFrames[sprites[idx].kind][frameIdx].getHeight(),
					sprites[idx].direction);

			sprites[idx].age++;
		} catch (Exception ex) {
		}
	}

	public void drawHud() {
		try {
			drawImageMode(faceImages[0], 5, 5, 0);
			// The bar is scaled to 129 px. For example, 50 / 100 gives 64 px. Negative results are
			// clamped to 0.
			int hpWidth = 129 * player.hp / player.maxHp;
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

			int mpWidth = 129 * player.mp / player.maxMp;

			fillRectOrLine(0xF8F800, 27, 26, mpWidth, 1);
			fillRectOrLine(0xFCCC02, 26, 27, mpWidth, 1);
			fillRectOrLine(0xF89000, 25, 28, mpWidth, 2);
			fillRectOrLine(0xDC7E04, 24, 30, mpWidth, 1);
			fillRectOrLine(0xC97402, 23, 31, mpWidth, 1);
			fillRectOrLine(0xB13F06, 22, 32, mpWidth, 2);
			fillRectOrLine(0x9B2706, 22, 34, mpWidth, 1);

			// element 0..4 maps to icons 1, 4, 2, 3, 0. Other values are used unchanged.
			byte elementIcon = player.element;
			if (player.element == 0) {
				elementIcon = 1;
			} else if (player.element == 1) {
				elementIcon = 4;
			} else if (player.element == 2) {
				elementIcon = 2;
			} else if (player.element == 3) {
				elementIcon = 3;
			} else if (player.element == 4) {
				elementIcon = 0;
			}
			drawImageMode(uiImages[1 + elementIcon],
					9, 14, 0);

			int elapsed = player.money;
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
			drawImageMode(faceImages[7 + selectedSkill],
					52 - faceImages[7 + selectedSkill].getWidth() / 2,
					196 - faceImages[7 + selectedSkill].getHeight() / 2 - yOff + 83, 0);

			if (player.rage > 80) {
				drawImageMode(faceImages[4 + animTick3 % 3],
						162, 173 - yOff + 83, 0);
			}
			// Control hints are drawn only in gameState 8 or 12.
			if (gameState != 8 && gameState != 12) {
				return;
			}
			drawOutlinedText("特技:7,9", 10, screenHeight - font.getHeight());
			drawOutlinedText("属性栏:*",
					screenWidth - 20 - getTextWidth("属性栏: *") + 3, screenHeight - font.getHeight());
			drawOutlinedText("商店：#", 20 + getTextWidth("特技:7,9"), screenHeight - font.getHeight());
		} catch (Exception ex) {
		}
	}

    // Story text shown before the menu
    public void drawIntro() {
        fillRectOrLine(0, 0, 0, screenWidth, screenHeight);
        drawImageMode(dialogImages[0], 0, 120, 0);
        if (animTick < 60) {
            // The picture slides right 3 px per frame and is hidden from frame 60, when it has
            // reached x = 177.
            drawImageMode(dialogImages[1], animTick * 3, 155, 0);
        }
        setColor(16777215);
        drawText("\u5e08\u5f92\u56db\u4eba\u8e0f\u4e0a\u4e86\u7ee7",
                (screenWidth - getTextWidth("\u5e08\u5f92\u56db\u4eba\u8e0f\u4e0a\u4e86\u7ee7")) / 2, 190);
        drawText("\u7eed\u524d\u5f80\u897f\u5929\u7684\u65c5\u7a0b.",
                (screenWidth - getTextWidth("\u7eed\u524d\u5f80\u897f\u5929\u7684\u65c5\u7a0b.")) / 2, 210);
        if (animTick > 60) {
            phase = 1;
        }
        // The intro ends after frame 70 or as soon as phase reaches 2. All intro images are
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
    public void drawSplash() {
        // frame is advanced before testing, so the first logo shows for frames 1-29 and the second
        // for 30-59.
        animTick++;
        if (animTick < 30) {
            fillRectOrLine(16777215, 0, 0, screenWidth, screenHeight);
            drawImageMode(buf, (screenWidth - buf.getWidth()) / 2, screenHeight / 2 - buf.getHeight() / 2, 0);
        } else if (animTick >= 30 && animTick < 60) {
            fillRectOrLine(0, 0, 0, screenWidth, screenHeight);
            drawImageMode(titleImage, (screenWidth - titleImage.getWidth()) / 2, screenHeight / 2 - titleImage.getHeight() / 2, 0);
        } else if (animTick == 60) {
            // At frame 60 both logo references are dropped so the images can be reclaimed before
            // the sound prompt appears.
            titleImage = null;
            buf = null;
        } else if (animTick > 60) {
            fillRectOrLine(0, 0, 0, screenWidth, screenHeight);
            setColor(16777215);
            drawText("\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f",
                    (screenWidth - getTextWidth("\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f")) / 2, screenHeight / 2);
            drawText("\u662f", 3, screenHeight - bottomMargin);
            drawText("\u5426", screenWidth - getTextWidth("\u5426") - 2, screenHeight - bottomMargin);
        } else if (animTick > 60) {
            animTick--;
        }
    }

    public void drawLoading() {
        fillRectOrLine(0, 0, 0, screenWidth, screenHeight);
        if (loadingImages != null) {
            int imageX = (screenWidth - loadingImages[0].getWidth()) / 2;
            int imageY = (screenWidth - loadingImages[0].getHeight()) / 2 + 5;
            drawImageMode(loadingImages[0], imageX, imageY, 0);
        }
        // The dark bar is the 140 px track, and the lighter fill drawn after loadNextStep shows
        // progress including this frame's step.
        fillRectOrLine(1262852, 50, 230, 140, 2);
        loadNextStep();
        fillRectOrLine(3524616, 50, 230, loadStep * 7, 2);
    }

    public void drawGame() {
        // Any exception ends the frame silently, leaving whatever was drawn so far.
        try {
            if (cooldownTicks > 0) {
                cooldownTicks--;
            }
            if (rageFreeTicks > 0) {
                rageFreeTicks--;
            }
            fillRectOrLine(0, 0, 0, screenWidth, screenHeight);
            // Stages 1, 4-6 and 10-17 run the full world update: objects, monsters, player, 100
            // entity slots, then drawing. Stages 2, 8 and 9 update only the player. Stage 3 and
            // town stage 7 have their own sequences, and any other stage draws only the black
            // fill.
            if (stage != 1 && stage != 4 && stage != 5 && stage != 6 && (stage < 10 || stage > 17)) {
                if (stage != 2 && stage != 8 && stage != 9) {
                    if (stage == 3) {
                        drawStageBackground();
                        updateGame();
                        drawPlayer();
                        updateEffects();
                        drawHud();
                        drawStageForeground();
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
                        drawStageBackground();
                        updateMeter();
                        drawNameTag();
                        drawStageForeground();
                    }
                } else {
                    updateGame();
                    drawHud();
                    drawStageBackground();
                    drawPlayer();
                    if (stage == 2) {
                        drawStageForeground();
                    }
                    updateEffects();
                    snapToTrack();
                }
            } else {
                if (chests != null) {
                    for (int i = 0; i < chests.length; i++) {
                        updateChest(i);
                    }
                }
                if (enemies != null) {
                    for (int i = 0; i < enemies.length; i++) {
                        if (enemies[i] != null) {
                            // The flag is applied every frame, so monsters stay paused for as long
                            // as freezeMonsters is set.
                            if (freezeMonsters) {
                                enemies[i].state = 1;
                            }
                            updateEnemy(i);
                        }
                    }
                }
                updateGame();
                // From state 22 up, entities stop updating but are still drawn, and
                // drawStateOverlay paints over the frozen scene.
                if (gameState < 22) {
                    // Every sprite slot, the same spriteCount slots loadNextStep clears.
                    for (int i = 0; i < spriteCount; i++) {
                        updateEntity(i);
                    }
                }
                drawStageBackground();
                if (chests != null) {
                    for (int i = 0; i < chests.length; i++) {
                        paintChest(i);
                    }
                }
                if (enemies != null) {
                    for (int i = 0; i < enemies.length; i++) {
                        if (enemies[i] != null) {
                            drawEnemy(i);
                        }
                    }
                }
                for (int i = 0; i < spriteCount; i++) {
                    drawSprite(i);
                }
                drawPlayer();
                updateEffects();
                drawHud();
                drawStageForeground();
                if (gameState >= 22) {
                    drawStateOverlay(gameState);
                }
                snapToTrack();
            }
            // The opening circle wipe is drawn over the finished frame, centred on the player.
            drawCircleWipe(player.x - cameraX2, player.y - cameraY2, 1);
            playIntro();
        } catch (Exception e) {}
    }

    public void handleTitleScreensKey() {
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
                case KEY_SOFT_RIGHT:
                    if (confirmNewGame) {
                        confirmNewGame = false;
                    }
                    break;
                case KEY_SOFT_LEFT:
                case KEY_FIRE:
                case KEY_NUM5:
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
                                // images 0-6 also go into attriImages and 7-11 into uiImages 1-5,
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
                                player.statPoints = 20;
                                attriValues[3] = 10;
                                attriValues[2] = 10;
                                attriValues[1] = 10;
                                attriValues[0] = 10;
                                break;
                            }
                        case 1:
                            // Opens the continue dialog (dialogMode 1) only while firstRun is set; closing
                            // that dialog sets it again.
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
                            skillReturnState = 2;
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
                case KEY_DOWN:
                case KEY_NUM8:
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
                case KEY_UP:
                case KEY_NUM2:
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
                case KEY_SOFT_RIGHT:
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
                case KEY_SOFT_LEFT:
                case KEY_FIRE:
                case KEY_NUM5:
                    // only once every point has been spent
                    if (player.statPoints == 0) {
                        // The largest possible value is 10 + 20 = 30, so the byte cast cannot
                        // overflow.
                        player.strength = (byte) attriValues[0];
                        player.intelligence = (byte) attriValues[1];
                        player.constitution = (byte) attriValues[2];
                        player.luck = (byte) attriValues[3];
                        gameState = 20;
                        selection = 0;
                    }
                    break;
                case KEY_RIGHT:
                case KEY_NUM6:
                    // Attributes never go below their starting 10, which keeps refunds within the
                    // 20 points handed out.
                    if (attriValues[selection] > 10) {
                        attriValues[selection]--;
                        player.statPoints++;
                    }
                    break;
                case KEY_LEFT:
                case KEY_NUM4:
                    if (player.statPoints > 0) {
                        attriValues[selection]++;
                        player.statPoints--;
                    }
                    break;
                case KEY_DOWN:
                case KEY_NUM8:
                    selection = selection >= 3 ? 0 : selection + 1;
                    break;
                case KEY_UP:
                case KEY_NUM2:
                    selection = selection <= 0 ? 3 : selection - 1;
                    break;
                default:
                    break;
            }
        } else if (gameState == 20) {
            switch (keyCode) {
                // Going back keeps the chosen attributes and unspent points; only the screen
                // images, frame and selection are reset.
                case KEY_SOFT_RIGHT:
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
                        break;
                    }
                case KEY_SOFT_LEFT:
                case KEY_FIRE:
                case KEY_NUM5:
                    clearImages(dialogImages, 0, dialogImages.length - 1);
                    loadImages(dialogImages, 0, "bg1", 0, 0);
                    loadImages(dialogImages, 5, "bg3", 5, 7);
                    loadImages(dialogImages, 8, "bg1", 14, 14);
                    loadImages(dialogImages, 9, "loading", 0, 7);
                    animTick = 0;
                    // The five list positions map to element 4, 0, 2, 3, 1 in that order.
                    if (selection == 0) {
                        player.element = 4;
                    } else if (selection == 1) {
                        player.element = 0;
                    } else if (selection == 2) {
                        player.element = 2;
                    } else if (selection == 3) {
                        player.element = 3;
                    } else if (selection == 4) {
                        player.element = 1;
                    }
                    gameState = 15;
                    break;
                case KEY_RIGHT:
                case KEY_DOWN:
                case KEY_NUM6:
                case KEY_NUM8:
                    selection = selection >= 4 ? 0 : selection + 1;
                    break;
                case KEY_LEFT:
                case KEY_UP:
                case KEY_NUM2:
                case KEY_NUM4:
                    selection = selection <= 0 ? 4 : selection - 1;
                    break;
                default:
                    break;
            }
        } else if (gameState == 15) {
            // Only key code 35, the MIDP pound key, leaves this screen.
            if (keyCode != KEY_POUND) {
                return;
            }
            player.level = 1;
            player.money = 500;
            player.expPoints = 0;
            // storyProgress -1 is what makes stage 1 open with the first story dialog once loading
            // finishes.
            player.storyProgress = -1;
            stage = 1;
            for (int i = 0; i < player.inventory.length; i++) {
                player.inventory[i] = 0;
            }
            loadingImages = new Image[1];
            loadImages(loadingImages, 0, "loading1", 0, 0);
            // State 21 with loadStep 0 starts the loading sequence from the beginning.
            gameState = 21;
            loadStep = 0;
        }
    }

    public void handleHelpKey() {
        switch (keyCode) {
            case KEY_SOFT_RIGHT:
                // Help pages are clamped to 0..6, so pressing past either end stays on the first
                // or last page.
                selectedIndex++;
                if (selectedIndex > 6) {
                    selectedIndex = 6;
                }
                break;
            case KEY_SOFT_LEFT:
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
                break;
            case KEY_FIRE:
            case KEY_NUM5:
                gameState = helpReturnState;
                selectedIndex = 0;
                break;
            default:
                break;
        }
    }

    public void handleAboutKey() {
        switch (keyCode) {
            case KEY_SOFT_RIGHT:
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
                // Every soft key returns to menu state 2 and drops the about picture.
                gameState = 2;
                aboutImage = null;
                break;
            default:
                break;
        }
    }

    public void handleOptionsKey() {
        switch (keyCode) {
            case KEY_SOFT_RIGHT:
            case KEY_FIRE:
                gameState = optionsReturnState;
                stopTrack();
                break;
            case KEY_RIGHT:
            case KEY_NUM6:
                if (selectedIndex == 0) {
                    // soundOn toggles between 0 and 1 and plays sound 2 as a preview, which
                    // leaving this screen stops.
                    soundOn++;
                    if (soundOn > 1) {
                        soundOn = 0;
                    }
                    playTrack(2, false);
                    break;
                }
                // gameSpeed cycles through 0..2; the check below 0 works because the byte is
                // signed.
                gameSpeed++;
                if (gameSpeed > 2) {
                    gameSpeed = 0;
                }
                break;
            case KEY_LEFT:
            case KEY_NUM4:
                if (selectedIndex == 0) {
                    soundOn--;
                    if (soundOn < 0) {
                        soundOn = 1;
                    }
                    playTrack(2, false);
                    break;
                }
                gameSpeed--;
                if (gameSpeed < 0) {
                    gameSpeed = 2;
                }
                break;
            case KEY_DOWN:
            case KEY_UP:
            case KEY_NUM2:
            case KEY_NUM8:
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

    public void handleGameMenuKey() {
        switch (keyCode) {
            case KEY_SOFT_RIGHT:
                // Stage 9 shares phase and animTick with the pause menu, so both are restored on
                // resume.
                if (stage == 9) {
                    this.phase = savedPhase;
                    animTick = savedAnimTick;
                }
                gameState = returnState;
                clearImages(popupImages, 0, popupImages.length - 1);
                break;
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_NUM5:
                if (this.phase == 0) {
                    if (stage == 9) {
                        this.phase = savedPhase;
                        animTick = savedAnimTick;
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
                    settingsBackup[0] = soundOn;
                    settingsBackup[1] = gameSpeed;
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
            case KEY_DOWN:
            case KEY_NUM8:
                // Pause menu entries are 0-4 and wrap at both ends.
                this.phase = (byte) (this.phase >= 4 ? 0 : this.phase + 1);
                break;
            case KEY_UP:
            case KEY_NUM2:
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
            resetStageCounters();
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
            for (int i = 0; i < spriteCount; i++) {
                sprites[i] = null;
            }
            loadStep = 6;
            return;
        }
        // This method never changes loadStep for steps 6-13, so loading only moves on to 14
        // once loadAssets advances it.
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
            // Each story trigger also advances storyProgress, so re-entering the same stage does not
            // replay its dialog. State 17 shows dialog from dialogId; the fallback state 8 goes
            // straight to play.
            if (stage == 1 && player.storyProgress == -1) {
                loadImages(dialogImages, 0, "dialog", 0, 10);
                loadImages(dialogImages, 11, "dialog", 17, 17);
                loadImages(dialogImages, 12, "npc", 0, 8);
                gameState = 17;
                dialogId = 0;
                player.storyProgress = 0;
                dialogStep = 0;
                phase = 0;
                animTick = 0;
                playTrack(3, true);
            } else if (stage == 2 && player.storyProgress == 5) {
                loadImages(dialogImages, 0, "dialog", 0, 10);
                loadImages(dialogImages, 11, "npc", 0, 5);
                player.storyProgress = 6;
                gameState = 17;
                dialogId = 8;
                phase = 0;
                playTrack(3, true);
            } else if (player.storyProgress == 11 && stage == 15) {
                phase = 0;
                dialogId = 14;
                player.storyProgress = 12;
                player.inventory[36] = 1;
                loadImages(dialogImages, 0, "dialog", 0, 0);
                loadImages(dialogImages, 3, "dialog", 3, 5);
                loadImages(dialogImages, 7, "dialog", 14, 14);
                gameState = 17;
                playTrack(3, true);
            } else if (stage == 8) {
                if (player.storyProgress == 8) {
                    player.storyProgress = 9;
                    loadImages(dialogImages, 0, "dialog", 0, 2);
                    loadImages(dialogImages, 3, "dialog", 15, 15);
                    loadImages(dialogImages, 11, "npc", 0, 3);
                    gameState = 17;
                    dialogId = 11;
                    phase = 0;
                } else if (player.storyProgress == 10) {
                    player.storyProgress = 11;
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

    // Dialogue lines, grouped per conversation.
    public static final String dialogues[][] = 
    {
        {
            "徒弟们,为师现在又", 
            "累又饿,我们在这里", 
            "休息一会吧!", 
            "好啊!好啊!", 
            "老猪我都快累死了!", 
            "", 
            "徒弟们,谁去找点吃", 
            "的啊?", 
            "", 
            "现在为师饿的不行", 
            "了!", 
            "", 
            "别看我!我不干,每", 
            "次都是我找吃的!这", 
            "次我不做了!", 
            "别找我!看我这一身", 
            "肉,现在叫我运动,", 
            "我告你们虐待动物!", 
            "我一直背着包裹,都", 
            "这么累了,你们还忍", 
            "心叫我去!?不干!", 
            "", 
            "还是师傅去吧!", 
            "", 
            "就师傅什么活都不", 
            "做!", 
            "", 
            "好主意!", 
            "师傅你去吧,我们在", 
            "这里看包!", 
            "- _ -!",
            "你们也太狠了吧!",
            "",
            "不好!",
            "师傅好象出危险了!",
            "",
            "不好,师傅如果出事",
            "情的话,菩萨肯定不",
            "会放过我,又要到黑",
            "呼呼的河里做流寇",
            "了.",
            "",
            "不行啊!没唐僧带我",
            "到西天的话,我一辈",
            "子都得是这个猪样",
            "了!",
            "为了我英俊的外型,",
            "一定要保护师傅!",
            "不帮唐僧到西天的",
            "话,我一辈子都离不",
            "开这个世界,就回不",
            "了家了!大家!我们",
            "一定要去保护师傅!",
            "",
        },

        {
            "一路都没发现师傅,",
            "前方有一个村子,我",
            "们去打探一下吧!",
        },

        {
            "欢迎光临!",
            "",
            "",
            "物品已满!",
            "",
            "",
            "金钱不足!",
            "",
            "",
            "购买物品",
            "",
            "",
            "没有物品",
            "",
            "",
            "物品已出售",
            "",
            "",
            "下次再来!",
            "",
            "",
            "不能购买此物品",
            "",
            "",
        },

        {
            "你好,",
            "欢迎来到陈家庄!",
            "",
        },

        {
            "你好!陌生人!",
            "请问来我这里做什",
            "么?",
            "你好!老人家!",
            "我师傅被妖怪抓走",
            "了,请问这附近有什",
            "么妖怪?",
            "",
            "",
            "在村庄南边的通天",
            "崖上盘踞着一个怪",
            "物,要找怪物就去通",
            "天崖吧!",
            "",
            "",
        },

        {
            "师傅似乎不在这里.",
            "",
            "",
            "是啊,我们先回陈家",
            "庄看看吧!",
            "真辛苦!",
        },

        {
            "不好了! ",
            "在郊外出现了不明",
            "的妖怪!",
            "什么? ",
            "师傅有可能在那!",
            "",
            "我去查探一下!",
            "",
            "",
        },

        {
            "师傅似乎也不在这",
            "里.",
            "",
            "这下糟糕了!",
            "",
            "",
            "恩,我们还是先回陈",
            "家庄看看吧!",
            "",
        },

        {
            "师傅!!",
            "",
            "",
            "这怎么可能!",
            "",
            " ",
            "师傅没事?",
            "",
            "",
            "师傅!",
            "这是怎么回事?",
            "",
            "嘿嘿!那天我去找吃",
            "的,结果不小心掉到",
            "山下的河里了,后来",
            "就昏迷了,等我醒来",
            "也找不到你们,我就",
            "",
            "只好先来到这个村",
            "庄……",
            " ",
            "……白忙活了!",
            " ",
            "",
            "既然找到师傅了,那",
            "我们就继续上路吧!",
            "",
            "不忙!",
            "那天师傅掉到河里",
            "后,我们前去西天的",
            "凭证被冲走了!经过",
            "我的调查,这条河通",
            "往东海,我们去东海",
            "找找凭证吧,不然没",
            "法继续西行了!",
            "",
            "什么!气死我了!",
            "没办法,先去东海看",
            "看吧!",
        },

        {
            "哈哈!",
            "",
            "",
            "你是谁?",
            "",
            "",
            "我是天下最有本事的",
            "补天石.",
            "",
            "怎么?你不信?",
            "我可是当年女娲娘",
            "娘补天用的石头.",
            "好厉害!",
            "那什么是补天石啊?",
            "",
            "竟然不知道什么是",
            "补天石?",
            "这怎么说那?",
            "就是…反正…",
            "我可以让天宫地震.",
            "天宫地震后会掉下",
            "好多好东西.",
            "怎么样?",
            "这回你发财了吧.",
            "恩, 是呀.",
            "",
            "",
            "如果你以后还想要",
            "天宫东西的话就来",
            "找我,不过要给我五",
            "行书.我也不能白干",
            "活呀.",
            "",
            "是否交出五行书,选",
            "择是,如果身上有这",
            "5本书,则这5本书",
            "的数量-1,然后天",
            "宫地震发动,进入小",
            "游戏.",
        },

        {
            "师傅!", 
            "那不是去西天的凭",
            "证吗?就在怪物的身",
            "上啊!",
            "",
            "",
            "太好了!",
            "我们这样就可以继",
            "续西行了!",
            "这也太……",
            "策划绝对有不良兴",
            "趣!希望下次不要在",
            "折腾我们了……",
            "",
            "",
        },

        {
            "不好了!",
            "城外的桃花林出现",
            "了妖怪,吃了好多人",
            "呀!",
            "",
            "",
            "竟然有这种事!",
            "……",
            "徒弟们!",
            "我们去桃花林降妖",
            "除魔去.",
            "",
        },

        {"", "", "", "", "", "", "", "", "", "", "", "" },

        {
            "这回糟了!! ",
            "不但让妖怪给跑了",
            "还被他放跑了以前",
            "封印的妖怪.",
            "",
            "",
            "这还不都是师傅你",
            "的错!",
            "",
            "害的我们还要去追",
            "寻妖怪的下落!",
            "",
            "现在不是说这些的",
            "时候.",
            "",
            "我们到天宫去寻求",
            "帮助吧!",
            "",
            "也好,就这样吧!",
            "我们去天宫看看.可",
            "是我不会飞啊!",
            "怎么办?",
            "",
            "",
            "我有办法,在通天崖",
            "有一条通往天宫的",
            "密道,不过路上有些",
            "看守,我们得想办法",
            "冲过去.",
            "",
            "好吧!",
            "我们先去通天崖!",
            "",
        },
    };

    public String[][] temp;

    // Each row holds consecutive triples.
    public static final int[][] enemyPaths = {
    										{0, 30, -128},

    									    {0,25,-90, 0,70,-100},
    		
    										{0,55,-55, 0,15,-80, 0,100,-65, 0,130,-110, 0,60,-100, 0,110,-130},

    										{0,90,-15, 0,50,-40, 0,135,-25, 0,165,-33, 0,15,-35,
    										 0,95,-60,  0,25,-100, 0,70,-100, 0,130,-130},
    										
    										{0,50,0, 0,115,0, 0,165,0,
    										 0,-5,-30, 0,95,-20, 0,170,-40},

                                            {0,-8,-20, 0,158,-30, 
    										 1,35,0, 1,120,0, 1,150,0},

                                            {1,8,0, 1,35,0, 1,125,0, 1,142,0, 1,160,0},

    										{1,8,0, 2,35,0, 1,55,0,  1,125,0, 2,142,0, 1,160,0},

    										{2,8,0, 2,35,0, 1,55,0, 2,125,0, 2,142,0, 1,160,0},

    										{2,8,0, 2,35,0, 2,55,0,  2,125,0, 2,142,0, 2,160,0},
    										
    										{2,35,0, 2,55,0, 2,142,0, 2,160,0},

    										{3,0,11, 2,35,0, 2,55,0, 3,115,11, 2,142,0, 2,160,0},

    										{3,0,11, 3,25,0, 2,55,0, 3,115,11, 3,132,0, 2,160,0},

    										{
    										 3,0,11, 3,25,0, 3,45,14, 3,115,11, 3,132,0, 3,150,14},
    										
    										{4,10,-5, 3,25,0, 3,45,14, 4,125,-5, 3,132,0,	3,150,14},

    										{4,10,-5, 4,35,-10, 3,45,14, 3,60,0,
    										 4,125,-5,4,142,-10,3,160,0, 3,150,14},

    										{4,10,-5, 4,35,-10, 4,55,0,  3,60,0,
    										 4,125,-5,4,142,-10,3,160,0,  4,160,0},
    										 
    										{4,35,-10,4,55,0,   4,70,-5,
    										 4,142,-10,4,170,-5, 4,160,0},

    										{4,70,-5, 4,160,0},
    										
                                        };
     
    public static final int tileDelays[] = {
        10,10,20,20,
        100,100,100,100,100,100,100,
        200,0,1,
        100,100,100,100,100,
        };

    /**
     * Row 0 alone starts its triple with 0. Rows 1 to 9 hold one, two, three, four, four, four,
     * four, two and one triples.
     */
    public static final int[][] dropTable = {
    										{0, 19, -8},

    									    {1,49,0},

    										{1,45,0, 1,65,0},

    										{1,25,0, 1,45,0, 1,72,0},

    										{1,20,0, 1,38,0, 1,56,0, 1,74,0},

    										{1,20,0, 1,36,-4, 1,56,0, 1,70,0},

    										{1,20,0, 1,33,0, 1,48,0, 1,70,0},

    										{1,28,0, 1,33,0, 1,50,0, 1,70,0},

    										{1,38,0, 1,67,0},

    										{1,50,0},
    										
                                        };

    /**
     * When the first field is 1, the third is always 2. When it is 0, the third is 0, except in
     * the first row, which has -30. The second field can be negative, as in -10.
     */
    public static final int[][] itemSpawns = {
    										{0,110,-30},
    										{0,70,0, 0,144,0},
    										{0,30,0, 1,107,2, 0,152,0},
    										{1,13,2, 0,63,0, 1,107,2, 1,135,2},
    										{1,0,2, 0,28,0, 1,30,2, 1,116,2, 1,145,2},
    										{1,0,2, 1,20,2, 0,63,0, 1,107,2, 0,127,0, 1,130,2},
    										{1,10,2, 0,50,0, 1,120,2},
    										{1,25,2, 0,163,0, 1,120,2},
    										{1,10,2, 1,135,2},
    										{1,5,2, 0,170,0, 1,135,2},
    										{1,-10,2, 1,150,2},
                                        };
	public static final byte MENU_SCENE = 5;
	
	public static final class Level16Data {		
		public static final int[][] lanes = {
			{	345,	545},
			{	1185,	1385},
			{	1962,	2162},
			{	2363,	2563},
			{	2740,	2988},
		};
			
		public static final int[][] chests = {
			{	648,	128,	0},
			{	877,	145,	0},
			{	1445,	139,	0},
			{	1855,	183,	0},
			{	2584,	109,	0},
			{	2903,	182,	0}
		};
		
		public static final int[][] walls = {
			{	2510,	162,	160,	40}
		};
	}

	public static final class Level8Data {
		int[][] floors = {
			{	0,	225,	600	},
			{	38,	98,	212	},
			{	179,	130,	60	},
			{	242,	163,	215	},
			{	390,	200,	87	}
		};
		int[][] animatedSprites = {
			{	381,	162,	17,	3},
			{	111,	97,	28,	2},
			{	99,	225,	7,	2},
			{	509,	225,	30,	2}
		};
	}

	public static final class Level2Data {		
		int[][] walls = {
			{	 203,179,20,40},
			{	 342, 179,20,60 },
			{	 327,198,70,60 }
		};
		int[][] animatedSprites = {
			{	 140,225,7,2},
			{	 635, 225,28,2 },
			{	 1098,225,30,2},
			{		1019,179,17,3	}
		};
	}

	public void loadUnits(){
		int i;
		int h;
		if(enemyData==null){
			enemies = null;
			return;
		}
      enemies = new Actor[enemyData.length];		
		for(i = 0;i<enemies.length;i++){
			enemies[i] = new Actor();			
			if(enemyData[i][5]!=-1)
				enemies[i].facing =(byte)(enemyData[i][5]%10);	
			else
				enemies[i].facing =0;
			enemies[i].x = enemyData[i][0];
			enemies[i].y= enemyData[i][1];
			enemies[i].type = (byte)enemyData[i][4];
			// In stages 10 to 14 only unit 0 starts with state 0, in stage 15 all do, and
			// everywhere else all start at -1.
			if(stage<=15&&stage>=10){
				enemies[i].state =0;							
				if(stage !=15)
					if(i !=0)
						enemies[i].state =-1;
			}else{
				enemies[i].state =-1;
			}
			enemies[i].frame=0;
			// type picks the row of eventTable and a pair of flagTable entries (2t, 2t + 1).
			// With base 10, flag 3 and level 5, hp is 10 + 3*5*2 = 40.
			enemies[i].hp = eventTable[enemies[i].type][0]+flagTable[enemies[i].type*2]*player.level*2;	
			// Integer division by 100 makes the level bonus vanish for small values: flag 3 at
			// level 5 gives 15 / 100 = 0.
			enemies[i].attack =eventTable[enemies[i].type][1]+flagTable[enemies[i].type*2+1]*player.level/100;
			// For any other areaWidth, expReward is left at its default of 0.
			if(areaWidth==0)
				enemies[i].expReward = eventTable[enemies[i].type][2];	
			else if(areaWidth==1)
				enemies[i].expReward = eventTable[enemies[i].type][2]*2;	
			enemies[i].moneyReward = eventTable[enemies[i].type][3]/2;					
			enemies[i].element = (byte) eventTable[enemies[i].type][4];
			enemies[i].maxHp = enemies[i].hp;						
		}		
			
		if(stage==1){
			h = -1;
			if(player.storyProgress==4)
				h = 0;			
			else if(player.storyProgress==12||player.storyProgress==14){	
				h=0;				
				// Raising storyProgress from 12 or 14 to 13 or 15 means this branch does not match on the
				// next load of stage 1.
				player.storyProgress++;
			}
			// Without a match the last unit is removed, otherwise the two before it are. Stage 1
			// therefore needs at least three rows in m01.
			if(h == -1)
				enemies[enemyData.length-1] = null;				
			else{
				enemies[enemyData.length-3] = null;
				enemies[enemyData.length-2] = null;
			}
		}else if(stage==6){
			h =0;
			if(player.storyProgress==2)
				h=1;
			else if(player.storyProgress==12||player.storyProgress==13){	
				player.storyProgress+=2;
				h=1;				
			}	
			if(h == 0)
				enemies[enemyData.length-1] = null;				
		}else if(stage==5){
			if(player.storyProgress>=8)
				enemies[enemyData.length-1] = null;			
		}else if(stage==16){
			h=0;
			if(player.storyProgress==9)
				h =1;
			else if(player.storyProgress==16){	
				h =1;
				player.storyProgress=17;				
			}
			if(h==0)
				enemies[enemyData.length-1] = null;			
		}				
   }
		
	public void loadLevel() {
		int i;
		int h;
		// Only these five tables are cleared. background, animatedSprites, farLayer and the other
		// layers keep what an earlier stage set, unless the new stage overwrites them. A stage
		// with no branch here, such as 7, is left with all five null.
		floors = null;
		enemyData = null;
		walls = null;
		lanes = null;
		chests = null;
      if(stage==1){
			mapWidth = 3000;			
			// levelTable is indexed by stage - 1. A value of 400 gives 152 + screenHeight.
			mapHeight = (levelTable[stage-1][1] - 248)+ screenHeight;			
			background = loadIntMatrix("bg01");			
			floors = loadIntMatrix("r01");		
			chests = loadIntMatrix("i01");
			lanes = colliders;
			enemyData = loadIntMatrix("m01");
		}else if(stage==2){
			background = loadIntMatrix("bg02");
			mapWidth = 1200;			
			mapHeight = (levelTable[stage-1][1] - 248)+ screenHeight;						
			Level2Data layout = new Level2Data();	
			floors = loadIntMatrix("r02");
			walls = layout.walls;
			animatedSprites = layout.animatedSprites;
			layout = null;
		}else if(stage==3){
			background = loadIntMatrix("bg03");
			mapWidth = 240;			
			mapHeight = 2000;
			floors = loadIntMatrix("r03");
		}else if(stage==4){
			background = loadIntMatrix("bg04");
			mapWidth = 352;			
			mapHeight = (levelTable[stage-1][1] - 248)+ screenHeight;
			fadeTimer = -1;
			floors = new int[1][3];
         floors[0][0] = 0;
			floors[0][1] = 233-38;
			floors[0][2] = 352;
			if(player.storyProgress ==19){
				chests = new int[1][3];
				chests[0][0] = 250;
				chests[0][1] = 233-38;
				chests[0][2] = 0;
			}
		}else if(stage==5){
			background = loadIntMatrix("bg05");
			mapWidth = 2000;			
			mapHeight = (levelTable[stage-1][1] - 248)+ screenHeight;
			Level5Data Layout = new Level5Data();
			floors = Layout.floors;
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
			lanes = Layout.lanes;
			walls = Layout.walls;
			chests = new int[Layout.chests.length][3];
			for(i = 0;i<chests.length;i++){
				for (h=0;h<3;h++)
					chests[i][h] = Layout.chests[i][h];
			}
			Layout = null;
		}else if(stage==6){
			farLayer = loadIntMatrix("bg06_0");		
			attackTable = loadIntMatrix("bg06_1");			
			layoutHigh = loadIntMatrix("bg06_2");		
			mapWidth = 3400;			
			mapHeight = (levelTable[stage-1][1] - 248)+ screenHeight;	
			Level6Data scene = new Level6Data();		
			floors = scene.floors;
			enemyData = loadIntMatrix("m06");
		   lanes = scene.lanes;
         walls = scene.walls;
         chests  = scene.chests;
			scene = null;
		}else if(stage==8){
			background = loadIntMatrix("bg08");
			mapWidth = 600;			
			mapHeight = ( levelTable[stage-1][1] - 248) + screenHeight;
			Level8Data layout = new Level8Data();
			floors =  layout.floors;
			animatedSprites = layout.animatedSprites;
			layout = null;
		}else if(stage==9){
			background = loadIntMatrix("bg09");
			mapWidth = 352;			
			mapHeight = screenHeight + 100;
			Level9Data layout = new Level9Data();
			floors = layout.floors;
			layout = null;
		}else if(stage>=10&&stage<=14){
			blockCombat = 1;
			background = loadIntMatrix("bg10");
			mapWidth = 1056;
			mapHeight = screenHeight;
			Level10Data layout = new Level10Data();
			floors = layout.floors;
			if(stage!=12){
				lanes = layout.lanes;
			}else {
				lanes = layout.stage12Lanes;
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
			chests = layout.chests;
			layout = null;
		}else if(stage==15){
			mapWidth = 3556;
			mapHeight =  screenHeight;
			enemyData = loadIntMatrix("m15");
			 floors = new int[1][3];
          floors[0][0] = 0;
			 floors[0][1] = 0;
			 floors[0][2] = mapWidth;
		}else if(stage==16){
			background = loadIntMatrix("bg16");
			mapWidth = 3000;			
			mapHeight = (levelTable[stage-1][1] - 248)+ screenHeight;
			Level16Data level16Data = new Level16Data();
			floors = loadIntMatrix("r16");
			enemyData = loadIntMatrix("m16");
			lanes = level16Data.lanes;
			chests = new int[level16Data.chests.length][3];
			// The chests are copied row by row because the random pass at the end writes into
			// chests, and writing straight into this static table would keep those changes for
			// every later load.
			for(i = 0;i<level16Data.chests.length;i++){
				for (h=0;h<3;h++)
					chests[i][h] = level16Data.chests[i][h];
			}
			walls = level16Data.walls;	
			level16Data = null;
		}
		
		// each chest has a random chance, raised by the player's luck, to become a slot chest (10)
		if(chests != null){
			for(i = 0;i<chests.length;i++){				
				 // The threshold grows by one per 10 of luck, and integer division drops the
				 // rest: a luck of 50 gives 21 + 5 = 26, a luck below 10 adds nothing.
				 if(randomRange(0,99)<21+player.luck*10/100)
					chests[i][2] = 10;
			}
		}
   }
    
	public void spawnEntity(byte kind, int x,int y,byte direction){
		int i;
		// This takes the first null slot of the first 100. If all are taken, the spawn is dropped
		// without notice.
		for(i = 0;i<spriteCount;i++){
			if(sprites[i]==null){
				sprites[i] = new ActorState();
				sprites[i].kind = kind;
				sprites[i].x = x;
				sprites[i].y = y;
				sprites[i].direction = direction;
				sprites[i].age =0;
				sprites[i].speedX= entityTraits[kind][0];				
				sprites[i].lifetime = entityTraits[kind][1];
				sprites[i].damage = entityTraits[kind][2];
				sprites[i].speedY = entityTraits[kind][3];
				sprites[i].frameCount = entityTraits[kind][4];
				return;
			}
		}
	}
    
   /**
    * This returns the row whose span holds x, ends included, and whose y is at or below the given
    * y with the smallest gap. Gaps of 1000 or more are ignored, ties keep the earlier row, and -1
    * means no row fits or there are no floors.
    */
   private int nearestTrackIndex(int x, int y) {		
		int i;
		int min =1000;
		int index = -1;
		if(floors == null)
			return -1;
		for(i = 0;i<floors.length;i++){
		   if( x >= floors[i][0] && x<=floors[i][0]+floors[i][2]){
				int h =  floors[i][1]-y;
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
		if(floors == null)
			return;
		if(enemies[unit]==null)
			return;
		if(enemies[unit].state == -1)
			return;
		if (enemies[unit].type==4||enemies[unit].type==12||enemies[unit].type==20)
			return;
		int unitX = enemies[unit].x;
		// y serves here as the unit's vertical position, the same value that loadUnits fills
		// from column 1 of enemyData.
		int unitY = enemies[unit].y;
		for(i = 0;i<floors.length;i++){
			if( unitX >= floors[i][0] && unitX<=floors[i][0]+floors[i][2]){				
				// Within 5 pixels the unit is snapped to the first matching row's y. Units of
				// type 4, 12 or 20 are never snapped.
				if(abs(floors[i][1]-unitY)<5){
					enemies[unit].y = floors[i][1];
					return;
				}
			}
		}
   }

    /**
     * Runs one tick for enemies[index]. Any exception, including a null slot, ends the tick
     * quietly through the catch below.
     */
    public void updateEnemy(int index) {
        try {
            // From gameState 22 on, enemies mostly freeze. State 22 always returns here. Later states
            // go on only for states 1, 2, 6 and 7, and state 30 also lets types 12 and 20 through
            // while falling in state 5.
            if (gameState >= 22
                    && (gameState < 23 || enemies[index].state != 1 && enemies[index].state != 2 && enemies[index].state != 6 && enemies[index].state != 7)
                    && (gameState != 30 || enemies[index].type != 12 && enemies[index].type != 20 || enemies[index].state != 5)) {
                return;
            }
            // Player state 11 freezes every enemy.
            if (player.state == 11) {
                return;
            }
            // In stages 10 to 14, enemies are not updated while blockCombat is 1.
            if (stage != 10 && stage != 11 && stage != 12 && stage != 13 && stage != 14 || blockCombat != 1) {
                if (enemyData[index][5] == -1) {
                    if (enemies[index].state == -1) {
                        // Activate the enemy when the edge of its patrol area scrolls into view
                        if (cameraX2 - 25 <= enemyData[index][2] && enemyData[index][2] < cameraX2 - 17 && player.facing == 1
                                && (player.state >= 2 || player.state <= 6)) {
                            if (enemies[index].type == 4) {
                                enemies[index].x = enemyData[index][0];
                                enemies[index].facing = 0;
                            } else {
                                enemies[index].x = enemyData[index][2];
                                enemies[index].facing = 1;
                            }
                            enemies[index].y = enemyData[index][1];
                            enemies[index].state = 0;
                            enemies[index].frame = 0;
                            enemies[index].hp = enemies[index].maxHp;
                            return;
                        }
                        // Mirror of the check above for the right bound while the player faces 0.
                        if (cameraX2 + screenWidth + 25 >= enemyData[index][3] && enemyData[index][3] > cameraX2 + screenWidth + 17 && player.facing == 0
                                && (player.state >= 2 || player.state <= 6)) {
                            if (enemies[index].type == 4) {
                                enemies[index].x = enemyData[index][0];
                                enemies[index].facing = 0;
                            } else {
                                enemies[index].x = enemyData[index][3];
                                enemies[index].facing = 0;
                            }
                            enemies[index].y = enemyData[index][1];
                            enemies[index].state = 0;
                            enemies[index].frame = 0;
                            enemies[index].hp = enemies[index].maxHp;
                            return;
                        }
                    } else if (enemies[index].type != 4 && enemies[index].type != 3) {
                        // Deactivate the enemy once its patrol area leaves the view
                        if (enemyData[index][2] > cameraX2 + screenWidth + 25 || enemyData[index][3] < cameraX2 - 25) {
                            enemies[index].state = -1;
                            return;
                        }
                    } else if (enemyData[index][0] > cameraX2 + screenWidth + 25 || enemyData[index][0] < cameraX2 - 25) {
                        enemies[index].state = -1;
                        return;
                    }
                } else if (enemies[index].state == -1) {
                    // In spawn column 5 the hundreds digit orders the waves and the tens digit
                    // picks the zone, so 312 is wave 3 of zone 1. Waves only start in gameState 12.
                    if (gameState != 12 || activeLane != enemyData[index][5] % 100 / 10) {
                        return;
                    }
                    // Wait until the zone is cleared and earlier waves are gone
                    for (int other = 0; other < enemyData.length; other++) {
                        if (enemies[other] != null && enemies[other].state != -1) {
                            if (enemyData[other][5] == -1) {
                                if (enemies[other].x >= lanes[activeLane][0] && enemies[other].x <= lanes[activeLane][1]) {
                                    return;
                                }
                            } else if (enemyData[other][5] / 100 < enemyData[index][5] / 100) {
                                return;
                            }
                        }
                    }
                    enemies[index].state = 0;
                }
                // Falling below mapHeight removes a wave enemy for good but only resets a patrol
                // enemy to -1.
                if (enemies[index].y > mapHeight) {
                    if (enemyData[index][5] != -1) {
                        enemies[index] = null;
                        return;
                    }
                    enemies[index].state = -1;
                }
                if (enemies[index].state == -1) {
                    return;
                }
                // An actionData row is picked by type * 8 + state and holds 5 bytes per frame: image
                // index, x anchor, foot offset, horizontal step and vertical step. A 20-byte row
                // gives 4 frames.
                int frameCount = actionData[enemies[index].type * 8 + enemies[index].state].length / 5;
                snapUnitToTrack(index);
                int checkGround = 0;
                // Types 12, 20, 4 and 2 skip the ground check unless already falling. Other types
                // check only while idle or falling.
                if (enemies[index].type != 12 && enemies[index].type != 20 && enemies[index].type != 4 && enemies[index].type != 2 || enemies[index].state == 5) {
                    if (enemies[index].state == 0 || enemies[index].state == 5) {
                        checkGround = 1;
                    }
                } else {
                    checkGround = 0;
                }
                if (checkGround != 0) {
                    int groundIndex = nearestTrackIndex(enemies[index].x, enemies[index].y);
                    if (groundIndex != -1) {
                        // A gap of more than 10 px above the ground top counts as falling. A
                        // smaller gap snaps an idle enemy onto the ground.
                        if (floors[groundIndex][1] - enemies[index].y > 10) {
                            enemies[index].state = 5;
                            enemies[index].frame = 0;
                        } else if (enemies[index].state == 5) {
                            // Types 12 and 20 die on landing and pay out money, capped at 99999,
                            // and experience.
                            if (enemies[index].type != 12 && enemies[index].type != 20) {
                                enemies[index].state = 0;
                                enemies[index].frame = 0;
                                enemies[index].y = floors[groundIndex][1];
                            } else {
                                enemies[index].state = 2;
                                enemies[index].frame = 0;
                                player.money += enemies[index].moneyReward;
                                if (player.money >= 99999) {
                                    player.money = 99999;
                                }
                                player.expPoints += enemies[index].expReward;
                                enemies[index].frame = 0;
                                enemies[index].y = floors[groundIndex][1] + 5;
                            }
                        } else if (enemies[index].state == 0) {
                            enemies[index].y = floors[groundIndex][1];
                        }
                    } else {
                        // With no ground under it, the enemy falls.
                        enemies[index].state = 5;
                        enemies[index].frame = 0;
                    }
                }
                if (enemies[index].frame >= frameCount) {
                    enemies[index].frame = 0;
                    // A finished death animation sends patrol enemies outside stage 12 back to -1
                    // so they can respawn. Wave enemies, and every enemy in stage 12, are removed
                    // from the array.
                    if (enemies[index].state == 2) {
                        if (enemyData[index][5] == -1 && gameState != 12) {
                            enemies[index].state = -1;
                            return;
                        }
                        enemies[index] = null;
                        return;
                    }
                    // A type 12 enemy ending states 1, 6 or 7 while savedEnemyState is 3 moves to
                    // state 3, with its frame taken from savedEnemyFrame.
                    if (enemies[index].type == 12 && (enemies[index].state == 1 || enemies[index].state == 6 || enemies[index].state == 7)) {
                        if (savedEnemyState == 3) {
                            // For savedEnemyFrame 2 to 6 the frame is mirrored around 6, so 3 gives
                            // 9. Other values are copied as they are.
                            if (savedEnemyFrame - 1 < 6 && savedEnemyFrame - 1 > 0) {
                                enemies[index].frame = (byte) (12 - savedEnemyFrame);
                            } else {
                                enemies[index].frame = savedEnemyFrame;
                            }
                            enemies[index].state = 3;
                        } else {
                            enemies[index].state = 0;
                        }
                    } else {
                        enemies[index].state = 0;
                    }
                }
                int animRow = enemies[index].type * 8 + enemies[index].state;
                int frameOffset = enemies[index].frame * 5;
                // Type 4 moves vertically. Its step is the frame's fifth byte, and spawn columns 2
                // and 3 bound y instead of x.
                if (enemies[index].type == 4) {
                    if (enemies[index].facing == 0) {
                        enemies[index].y = enemies[index].y + actionData[animRow][4 + frameOffset];
                    } else {
                        enemies[index].y = enemies[index].y - actionData[animRow][4 + frameOffset];
                    }
                    if (enemyData[index][2] >= enemies[index].y) {
                        enemies[index].facing = 0;
                    } else if (enemyData[index][3] <= enemies[index].y) {
                        enemies[index].facing = 1;
                    }
                } else {
                    if (enemies[index].facing == 0) {
                        enemies[index].x = enemies[index].x - actionData[animRow][3 + frameOffset];
                    } else {
                        enemies[index].x = enemies[index].x + actionData[animRow][3 + frameOffset];
                    }
                    enemies[index].y = enemies[index].y + actionData[animRow][4 + frameOffset];
                    // A dying enemy keeps drifting but gets no turning, collision or attacks.
                    if (enemies[index].state == 2) {
                        return;
                    }
                    // Patrol turning applies only in state 0, so an attacking enemy can pass its
                    // bounds.
                    if (enemyData[index][2] >= enemies[index].x && enemies[index].state == 0) {
                        enemies[index].facing = 1;
                    } else if (enemyData[index][3] <= enemies[index].x && enemies[index].state == 0) {
                        enemies[index].facing = 0;
                    }
                    byte enemyType = enemies[index].type;
                    byte frameImage = actionData[animRow][frameOffset];
                    if (walls != null && frameImage != -1) {
                        int width = monsterImages[enemyType][actionData[animRow][frameOffset]].getWidth();
                        int overlap = 0;
                        int left;
                        // The x anchor counts from the left when facing 0 and is mirrored when
                        // facing 1. Width 30 with anchor 10 gives left = x - 10 or x - 20.
                        if (enemies[index].facing == 0) {
                            left = enemies[index].x - actionData[animRow][1 + frameOffset];
                        } else {
                            left = enemies[index].x - (width - actionData[animRow][1 + frameOffset]);
                        }
                        int right = left + width;
                        int footY = enemies[index].y + actionData[animRow][2 + frameOffset];
                        // Push the enemy out of any obstacle it walked into and turn it around
                        for (int w = 0; w < walls.length; w++) {
                            if (left < walls[w][0] + walls[w][2] && right > walls[w][0] && footY > walls[w][1]
                                    && footY < walls[w][1] + walls[w][3]) {
                                int pushLeft = right - walls[w][0];
                                int pushRight = walls[w][0] + walls[w][2] - left;
                                // The enemy leaves through the side with the smaller overlap and
                                // faces away from the obstacle.
                                if (pushLeft < pushRight) {
                                    enemies[index].x -= pushLeft;
                                    enemies[index].facing = 0;
                                } else {
                                    enemies[index].x += pushRight;
                                    enemies[index].facing = 1;
                                }
                                enemies[index].state = 0;
                                enemies[index].frame = 0;
                            }
                        }
                    }
                }
                // Falling enemies do not attack, and in stage 30 no enemy attacks.
                if (enemies[index].state == 5) {
                    return;
                }
                if (gameState == 30) {
                    return;
                }
                switch (enemies[index].type) {
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 19:
                    case 21:
                    case 22:
                        if (enemies[index].state == 0 && isEnemyInRange((byte) index, (byte) 1) && randomRange(0, 99) < 10) {
                            enemies[index].state = 4;
                            enemies[index].frame = 0;
                        }
                        if (enemies[index].state == 4) {
                            // In this group, only type 19 uses a shot row other than 0.
                            int shotType = 0;
                            if (enemies[index].type == 0) {
                                shotType = 0;
                            } else if (enemies[index].type == 18) {
                                shotType = 1;
                            } else if (enemies[index].type == 19) {
                                shotType = 2;
                            }
                            // A shotData row holds the firing frame, the forward offset and the
                            // height above y.
                            if (enemies[index].frame == shotData[shotType][0]) {
                                int spawnX;
                                if (enemies[index].facing == 0) {
                                    spawnX = enemies[index].x - shotData[shotType][1];
                                } else {
                                    spawnX = enemies[index].x + shotData[shotType][1];
                                }
                                spawnEntity((byte) shotType, spawnX, enemies[index].y - shotData[shotType][2], enemies[index].facing);
                            }
                        }
                        // enemyAbilities holds three entries per type. A -1 in the first disables
                        // the range-triggered attack, and a -1 in the third disables the
                        // contact-triggered one.
                        if (enemies[index].state == 0 && enemyAbilities[enemies[index].type * 3] != -1 && randomRange(0, 99) < 100 && isEnemyInRange((byte) index, (byte) 0)) {
                            enemies[index].state = 3;
                            enemies[index].frame = 0;
                        }
                        if (enemies[index].state == 0 && enemyAbilities[enemies[index].type * 3 + 2] != -1 && overlapsEnemy((byte) index)) {
                            enemies[index].state = 3;
                            enemies[index].frame = 0;
                            if (enemies[index].x > player.x) {
                                enemies[index].facing = 0;
                            } else {
                                enemies[index].facing = 1;
                            }
                        }
                        if (enemies[index].state == 2 && enemies[index].frame == 0) {
                            addEffect(enemies[index].x, enemies[index].y, enemies[index].facing, (byte) 3);
                        }
                        // When the player faces the enemy, the hit lands only in player states
                        // below 12. From behind, it lands in any state.
                        if (enemies[index].state == 3 && fadeTimer <= 0) {
                            int canHit = 0;
                            if (enemies[index].x > player.x && player.facing == 0 || enemies[index].x < player.x && player.facing == 1) {
                                if (player.state < 12) {
                                    canHit = 1;
                                }
                            } else {
                                canHit = 1;
                            }
                            if (canHit != 0) {
                                // attackFrames[type] lists the animation frames that deal damage.
                                for (int f = 0; f < attackFrames[enemies[index].type].length; f++) {
                                    if (attackFrames[enemies[index].type][f] == enemies[index].frame && overlapsEnemy((byte) index)) {
                                        // A block spends one shield hit. Player states 8, 9 and 10
                                        // also block, and they still decrement shieldHits.
                                        if (shieldHits > 0 || player.state == 8 || player.state == 9 || player.state == 10) {
                                            shieldHits--;
                                            return;
                                        }
                                        if (enemies[index].facing != player.facing) {
                                            player.facing = enemies[index].facing;
                                        }
                                        int damage = enemies[index].attack;
                                        // Element advantage doubles the damage, disadvantage halves it
                                        if (player.element == (enemies[index].element + 1) % 5) {
                                            damage *= 2;
                                        } else if ((player.element + 1) % 5 == enemies[index].element) {
                                            damage /= 2;
                                        }
                                        // Constitution counts in tens: damage 12 against constitution 35
                                        // costs 12 - 3 = 9 hp.
                                        player.hp -= damage - player.constitution / 10;
                                        player.rage += 14;
                                        if (player.rage > 100) {
                                            player.rage = 100;
                                        }
                                        long previousHitTime = lastHitTime;
                                        lastHitTime = System.currentTimeMillis();
                                        // Hits less than 1800 ms apart chain. At 1200 ms spacing,
                                        // the third hit brings comboHits to 3 and forces the
                                        // knockdown branch.
                                        if (lastHitTime - previousHitTime < 1800L) {
                                            player.comboHits++;
                                        } else {
                                            player.comboHits = 1;
                                        }
                                        // Types 7 and 15 always knock the player down. Other types
                                        // do so only from the third chained hit, or when the
                                        // player is in states 3 to 5.
                                        if (player.comboHits < 3 && enemies[index].type != 7 && enemies[index].type != 15) {
                                            if (player.state != 3 && player.state != 4 && player.state != 5) {
                                                player.state = 1;
                                                player.frame = 0;
                                                animStep = 16;
                                                hurtMotion = 2;
                                            } else {
                                                player.state = 9;
                                                animStep = 15;
                                                hurtMotion = 15;
                                                player.frame = 0;
                                            }
                                        } else {
                                            player.state = 9;
                                            animStep = 15;
                                            hurtMotion = 15;
                                            player.frame = 0;
                                        }
                                    }
                                }
                                // This group ends the tick here and never reaches the shared
                                // checks after the switch.
                                return;
                            }
                        }
                        return;
                    case 3:
                        if (enemies[index].state == 0 && enemies[index].frame == 0 && randomRange(0, 99) < 20) {
                            enemies[index].state = 3;
                            enemies[index].frame = 0;
                        }
                        if (enemies[index].state == 2 && enemies[index].frame == 0) {
                            addEffect(enemies[index].x, enemies[index].y - 2, 0, (byte) 3);
                        }
                        // Type 3 cannot hit the player in states 1 or 13 to 18.
                        if (enemies[index].state == 3 && fadeTimer <= 0 && player.state != 1 && player.state != 13 && player.state != 14
                                && player.state != 15 && player.state != 17 && player.state != 18 && player.state != 16) {
                            // Test the hit with a fixed pose, then restore the animation
                            enemies[index].state = 0;
                            byte savedFrame = enemies[index].frame;
                            enemies[index].frame = 4;
                            if (overlapsEnemy((byte) index)) {
                                if (shieldHits > 0 || player.state == 8 || player.state == 9 || player.state == 10) {
                                    shieldHits--;
                                    return;
                                }
                                if (enemies[index].x > player.x) {
                                    player.facing = 0;
                                } else {
                                    player.facing = 1;
                                }
                                int damage = enemies[index].attack;
                                if (player.element == (enemies[index].element + 1) % 5) {
                                    damage *= 2;
                                } else if ((player.element + 1) % 5 == enemies[index].element) {
                                    damage /= 2;
                                }
                                player.hp -= damage - player.constitution / 10;
                                player.rage += 14;
                                if (player.rage > 100) {
                                    player.rage = 100;
                                }
                                player.state = 9;
                                animStep = 15;
                                hurtMotion = 15;
                                player.frame = 0;
                            }
                            enemies[index].state = 3;
                            enemies[index].frame = savedFrame;
                        }
                        return;
                    case 12:
                        // After a contact hit, type 12 waits 30 ticks before it can hit again.
                        if (enemies[index].cooldown > 0) {
                            enemies[index].cooldown--;
                        }
                        if (enemies[index].state == 0 && isEnemyInRange((byte) index, (byte) 0) && randomRange(0, 99) < 40) {
                            enemies[index].state = 3;
                            enemies[index].frame = 0;
                        }
                        if (enemies[index].state == 2 && enemies[index].frame == 0) {
                            addEffect(enemies[index].x, enemies[index].y, enemies[index].facing, (byte) 3);
                        }
                        // Type 12 hurts on touch in states 0 and 3, and only while the player is
                        // below state 12.
                        if (enemies[index].state != 3 && enemies[index].state != 0 || fadeTimer > 0 || player.state >= 12 || !overlapsEnemy((byte) index)
                                || enemies[index].cooldown > 0) {
                            return;
                        }
                        if (shieldHits <= 0 && player.state != 8 && player.state != 9 && player.state != 10) {
                            if (enemies[index].facing != player.facing) {
                                player.facing = enemies[index].facing;
                            }
                            int damage = enemies[index].attack;
                            if (player.element == (enemies[index].element + 1) % 5) {
                                damage *= 2;
                            } else if ((player.element + 1) % 5 == enemies[index].element) {
                                damage /= 2;
                            }
                            player.hp -= damage - player.constitution / 10;
                            player.rage += 14;
                            if (player.rage > 100) {
                                player.rage = 100;
                            }
                            player.frame = 0;
                            enemies[index].cooldown = 30;
                            if (player.state != 3 && player.state != 4 && player.state != 5 && player.state != 6) {
                                player.state = 1;
                                animStep = 16;
                                hurtMotion = 2;
                                return;
                            }
                            player.state = 9;
                            animStep = 15;
                            hurtMotion = 15;
                            return;
                        }
                        shieldHits--;
                        return;
                    case 18:
                        {
                            int distance;
                            if (player.facing == 0) {
                                distance = enemies[index].x - player.x;
                            } else {
                                distance = player.x - enemies[index].x;
                            }
                            // Distance is measured along the player's facing. Type 18 starts
                            // shooting only when the player faces the same way and is 40 to 130 px
                            // away.
                            if (enemies[index].state == 0 && distance > 40 && distance < 130 && player.facing == enemies[index].facing && randomRange(0, 99) < 30) {
                                enemies[index].state = 4;
                                enemies[index].frame = 0;
                                // burstCount is a single canvas field, shared by every enemy
                                // rather than kept per enemy.
                                burstCount = 3;
                            }
                            if (enemies[index].state == 0 && burstCount >= 0) {
                                enemies[index].state = 4;
                                enemies[index].frame = 0;
                            } else {
                                burstCount = -1;
                            }
                            // In states 1 or 6, a 30% roll switches type 18 to the melee state and
                            // ends any burst.
                            if ((enemies[index].state == 1 || enemies[index].state == 6) && randomRange(0, 99) < 30) {
                                enemies[index].state = 3;
                                enemies[index].frame = 0;
                                burstCount = -1;
                            }
                            if (enemies[index].state == 4 && enemies[index].frame == shotData[1][0]) {
                                int spawnX;
                                if (enemies[index].facing == 0) {
                                    spawnX = enemies[index].x - shotData[1][1];
                                } else {
                                    spawnX = enemies[index].x + shotData[1][1];
                                }
                                spawnEntity((byte) 1, spawnX, enemies[index].y - shotData[1][2], enemies[index].facing);
                                if (burstCount >= 0) {
                                    burstCount--;
                                }
                            }
                            // The type 18 melee lands only on frame 2 and ignores elements.
                            if (enemies[index].state == 3 && fadeTimer <= 0 && 2 == enemies[index].frame && overlapsEnemy((byte) index)) {
                                if (shieldHits > 0 || player.state == 8 || player.state == 9 || player.state == 10) {
                                    shieldHits--;
                                    return;
                                }
                                if (enemies[index].facing != player.facing) {
                                    player.facing = enemies[index].facing;
                                }
                                int damage = enemies[index].attack;
                                player.hp -= damage - player.constitution / 10;
                                player.rage += 14;
                                if (player.rage > 100) {
                                    player.rage = 100;
                                }
                                player.state = 9;
                                animStep = 15;
                                hurtMotion = 15;
                                player.frame = 0;
                            }
                            if (enemies[index].state == 2 && enemies[index].frame == 0) {
                                addEffect(enemies[index].x, enemies[index].y, enemies[index].facing, (byte) 3);
                            }
                            break;
                        }
                    case 20:
                        // Types 18 and 20 continue into the shared checks below; other unlisted
                        // types stop here.
                        break;
                    default:
                        return;
                }
                if (enemies[index].state == 0 && enemyAbilities[enemies[index].type * 3] != -1 && isEnemyInRange((byte) index, (byte) 0) && randomRange(0, 99) < 20) {
                    enemies[index].state = 3;
                    enemies[index].frame = 0;
                }
                // Touching an idle enemy always knocks the player down into state 9.
                if (enemies[index].state == 0 && overlapsEnemy((byte) index) && fadeTimer <= 0) {
                    if (shieldHits <= 0 && player.state != 8 && player.state != 9 && player.state != 10) {
                        if (enemies[index].facing != player.facing) {
                            player.facing = enemies[index].facing;
                        }
                        int damage = enemies[index].attack;
                        player.hp -= damage - player.constitution / 10;
                        player.rage += 14;
                        if (player.rage > 100) {
                            player.rage = 100;
                        }
                        player.state = 9;
                        animStep = 15;
                        hurtMotion = 15;
                        player.frame = 0;
                        return;
                    }
                    shieldHits--;
                    return;
                }
                if (enemies[index].state == 2 && enemies[index].frame == 0) {
                    addEffect(enemies[index].x, enemies[index].y, enemies[index].facing, (byte) 3);
                }
                if (enemies[index].state == 3 && fadeTimer <= 0) {
                    for (int f = 0; f < attackFrames[enemies[index].type].length; f++) {
                        if (attackFrames[enemies[index].type][f] == enemies[index].frame) {
                            int inRange = 0;
                            if (enemies[index].facing == 0) {
                                // Melee reach lies 54 to 94 px ahead of the enemy. Facing 0 at x
                                // 200, it hits a player with x between 106 and 146.
                                if (player.x > enemies[index].x - 44 - 50 && player.x < enemies[index].x - 44 - 10) {
                                    inRange = 1;
                                }
                            } else if (player.x < enemies[index].x + 44 + 50 && player.x > enemies[index].x + 44 + 10) {
                                inRange = 1;
                            }
                            if (inRange != 0) {
                                if (shieldHits > 0 || player.state == 8 || player.state == 9 || player.state == 10) {
                                    shieldHits--;
                                    return;
                                }
                                if (enemies[index].facing != player.facing) {
                                    player.facing = enemies[index].facing;
                                }
                                int damage = enemies[index].attack;
                                player.hp -= damage - player.constitution / 10;
                                player.rage += 14;
                                if (player.rage > 100) {
                                    player.rage = 100;
                                }
                                // A hit in state 5 keeps the player's frame in
                                // lastAnim; a hit in states 3 or 4 clears it.
                                if (player.state != 3 && player.state != 4) {
                                    if (player.state == 5) {
                                        lastAnim = player.frame;
                                    }
                                } else {
                                    lastAnim = 0;
                                }
                                player.state = 1;
                                player.frame = 0;
                                animStep = 16;
                                hurtMotion = 2;
                            }
                        }
                    }
                }
                return;
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Returns false for actors whose state is -1 or 2, and for any exception (bad index,
     * missing image), so a broken frame never registers a hit.
     */
    public boolean overlapsEnemy(byte enemyIndex) {
        boolean result = false;
        try {
            if (enemies[enemyIndex].state == -1 || enemies[enemyIndex].state == 2) {
                return false;
            }
            byte enemyType = enemies[enemyIndex].type;
            // Each enemy type owns 8 consecutive rows of actionData, one per state.
            int actionIdx = enemies[enemyIndex].type * 8 + enemies[enemyIndex].state;
            int frameOff = enemies[enemyIndex].frame * 5;
            // Past the last frame, the last frame's box is used instead of running off the table.
            if (enemies[enemyIndex].frame >= actionData[actionIdx].length / 5) {
                frameOff = (actionData[actionIdx].length / 5 - 1) * 5;
            }
            // Clamp the player's frame temporarily; restored before returning
            int savedDirX = 0;
            if (player.frame >= actionTable[actionSet].length / 5) {
                // The excess above the last frame is stored here and added back to frame once the
                // box is known, so the caller sees frame unchanged.
                savedDirX = player.frame - (actionTable[actionSet].length / 5 - 1);
                player.frame -= savedDirX;
            }
            int pW = playerImages[actionTable[actionSet][player.frame * 5]].getWidth();
            int pH = playerImages[actionTable[actionSet][player.frame * 5]].getHeight();
            int eW = monsterImages[enemyType][actionData[actionIdx][frameOff]].getWidth();
            int eH = monsterImages[enemyType][actionData[actionIdx][frameOff]].getHeight();
            int pLeft, pTop, pRight, pBottom, eLeft, eTop, eRight, eBottom;
            if (player.facing == 0) {
                pLeft = player.x - actionTable[actionSet][1 + player.frame * 5];
            } else {
                pLeft = player.x - (pW - actionTable[actionSet][1 + player.frame * 5]);
            }
            pTop = player.y - pH - actionTable[actionSet][2 + player.frame * 5];
            pRight = pLeft + pW;
            pBottom = pTop + pH;
            if (enemies[enemyIndex].facing == 0) {
                eLeft = enemies[enemyIndex].x - actionData[actionIdx][1 + frameOff];
            } else {
                eLeft = enemies[enemyIndex].x - (eW - actionData[actionIdx][1 + frameOff]);
            }
            eTop = enemies[enemyIndex].y - eH + actionData[actionIdx][2 + frameOff];
            eRight = eLeft + eW;
            eBottom = eTop + eH;
            player.frame += savedDirX;
            // The bounds are inclusive, so boxes that only touch edges still count as overlapping.
            result = (pTop <= eBottom && pBottom >= eTop
                    && pLeft <= eRight && pRight >= eLeft);
        } catch (Exception ex) {
            return false;
        }
        return result;
    }

    public boolean isEnemyInRange(byte enemyIndex, byte rangeType) {
        boolean result = false;
        try {
            // Only an enemy the player stands in front of, by its facing, can be in range.
            if (player.x > enemies[enemyIndex].x
                    && enemies[enemyIndex].facing == 0) {
                return false;
            }
            if (player.x < enemies[enemyIndex].x
                    && enemies[enemyIndex].facing == 1) {
                return false;
            }
            byte enemyType = enemies[enemyIndex].type;
            // Each enemy type has 3 range values, and -1 means that range type does not apply.
            if (enemyAbilities[enemyType * 3 + rangeType] == -1) {
                return false;
            }
            int actionIdx = enemies[enemyIndex].type * 8 + enemies[enemyIndex].state;
            int frameOff = enemies[enemyIndex].frame * 5;
            if (enemies[enemyIndex].frame >= actionData[actionIdx].length / 5) {
                frameOff = (actionData[actionIdx].length / 5 - 1) * 5;
            }
            int savedDirX = 0;
            if (player.frame >= actionTable[actionSet].length / 5) {
                savedDirX = player.frame - (actionTable[actionSet].length / 5 - 1);
                player.frame -= savedDirX;
            }
            int pW = playerImages[actionTable[actionSet][player.frame * 5]].getWidth();
            int eW = monsterImages[enemyType][actionData[actionIdx][frameOff]].getWidth();
            int pLeft, pRight, eLeft, eRight;
            if (player.facing == 0) {
                pLeft = player.x - actionTable[actionSet][1 + player.frame * 5];
            } else {
                pLeft = player.x - (pW - actionTable[actionSet][1 + player.frame * 5]);
            }
            pRight = pLeft + pW;
            if (enemies[enemyIndex].facing == 0) {
                eLeft = enemies[enemyIndex].x - actionData[actionIdx][1 + frameOff];
            } else {
                eLeft = enemies[enemyIndex].x - (eW - actionData[actionIdx][1 + frameOff]);
            }
            eRight = eLeft + eW;
            // Only a strict gap counts. Boxes that touch or overlap give false. With eLeft 120,
            // pRight 100 and range 30, the gap of 20 is in range.
            if (enemies[enemyIndex].facing == 0 && pRight < eLeft) {
                if (eLeft - pRight < enemyAbilities[enemyType * 3 + rangeType]) {
                    result = true;
                }
            } else if (enemies[enemyIndex].facing == 1 && pLeft > eRight) {
                if (pLeft - eRight < enemyAbilities[enemyType * 3 + rangeType]) {
                    result = true;
                }
            }
            player.frame += savedDirX;
        } catch (Exception ex) {
            return false;
        }
        return result;
    }

    /**
     * States with no case here leave actionSet and actionLimit as they were. Only state 0 resets
     * lastAnim.
     */
    public void setAnimation(int state) {
        switch (state) {
            case 0:
                actionSet = 0;
                actionLimit = 2;
                lastAnim = -1;
                break;
            case 1:
                actionSet = 16;
                actionLimit = 2;
                break;
            case 2:
                actionSet = 2;
                actionLimit = 4;
                break;
            case 3:
                actionSet = 3;
                actionLimit = 7;
                break;
            case 4:
                actionSet = 4;
                actionLimit = 7;
                break;
            case 5:
                actionSet = 6;
                actionLimit = 11;
                break;
            case 6:
                actionSet = 13;
                actionLimit = 11;
                break;
            case 11:
                actionSet = 8;
                actionLimit = 2;
                break;
            case 12:
                actionSet = 5;
                actionLimit = 4;
                break;
            // Shares actionSet 5 with state 12 but runs one frame longer.
            case 13:
                actionSet = 5;
                actionLimit = 5;
                break;
            case 14:
                actionSet = 7;
                actionLimit = 8;
                break;
            case 15:
                actionSet = 10;
                actionLimit = 9;
                break;
            case 16:
                actionSet = 11;
                actionLimit = 8;
                break;
            case 17:
                actionSet = 9;
                actionLimit = 15;
                break;
            case 18:
                actionSet = 12;
                actionLimit = 10;
                break;
            case 8:
                actionSet = 1;
                actionLimit = 15;
                break;
        }
    }

    public void respawnHero() {
        player.inventory[23]--;
        player.frame = 0;
        player.facing = 0;
        player.state = 0;
        gameState = 8;
        actionSet = 0;
        actionLimit = 2;
        player.hp = player.maxHp;
        player.mp = player.maxMp;
        bonusTimer = 50;
        // Land on the platform under the player, else on the nearest one to the left
        int bestPos = 0;
        int bestDist = 10000;
        // Rows are read as x, y, width. The x test is inclusive at both ends. An empty floors table
        // throws at the fallback below.
        for (int i = 0; i < floors.length; i++) {
            if (floors[i][0] + floors[i][2] >= player.x
                    && floors[i][0] <= player.x) {
                player.y = floors[i][1];
                // In stages 2, 5, 8 and 16 the camera is left where it is.
                if (stage != 2 && stage != 8 && stage != 16 && stage != 5) {
                    cameraY2 = player.y - 136 - 15;
                }
                // survived is set only on this path, not on the fallback landing.
                survived = true;
                return;
            }
            if (floors[i][0] + floors[i][2] < player.x) {
                int dist = player.x
                        - floors[i][0] - floors[i][2];
                // Strict comparison keeps the earliest of equally near platforms. If none lies to
                // the left, or all are 10000 or more away, row 0 is used.
                if (bestDist > dist) {
                    bestPos = i;
                    bestDist = dist;
                }
            }
        }
        // Places the player 15 pixels inside the right end of the chosen platform.
        player.x = floors[bestPos][0]
                + floors[bestPos][2] - 15;
        player.y = floors[bestPos][1];
    }

    // Per-frame game update: moves the player, resolves attacks and enemy contact,
    // scrolls the camera and starts dialogs and scenes.
    public void updateGame() {
        try {
            // States 22 to 29 pause the whole update.
            if (gameState >= 22 && gameState < 30) {
                return;
            }
            if (stage == 3) {
                // In stage 3, leaving the band from 50 px below the camera top to 20 px past the
                // screen bottom ends the run or respawns.
                if (player.y - cameraY2 >= screenHeight + 20 || player.y - cameraY2 < 50) {
                    if (player.inventory[23] <= 0) {
                        player.hp = 0;
                        survived = false;
                        gameState = 10;
                        loadImages(endImages, 0, "end", 1, 1);
                        stopTrack();
                    } else {
                        respawnHero();
                    }
                }
            } else if (stage == 15 && keyDown == 1) {
                // In stage 15 a right key moves the player only while already facing right (dir
                // 0), and a left key only while facing left. Up stops at y 65, and down is limited
                // further on to screenHeight - 24.
                if (keyCode != KEY_RIGHT && keyCode != KEY_NUM6 || player.facing != 0) {
                    if (keyCode != KEY_LEFT && keyCode != KEY_NUM4 || player.facing != 1) {
                        if (keyCode != KEY_UP && keyCode != KEY_NUM2) {
                            if (keyCode == KEY_DOWN || keyCode == KEY_NUM8) {
                                player.y += 8;
                            }
                        } else {
                            player.y -= 8;
                            if (player.y < 65) {
                                player.y = 65;
                            }
                        }
                    } else {
                        player.x -= 8;
                    }
                } else {
                    player.x += 8;
                }
                // Writing floors[0][1] moves the first floor's top to the player's height.
                if (player.state < 3 && player.state > 6 || player.state == 1 && lastAnim == -1) {
                    floors[0][1] = player.y;
                }
            }
            // When hp runs out in states 5, 6 or 12, or on the last frame of state 10, the
            // player respawns. If player.inventory[23] is zero or below, the end screen is shown
            // instead.
            if (player.hp <= 0 && (player.state == 5 || player.state == 6 || player.state == 12 || player.state == 10 && player.frame == actionLimit - 1)) {
                if (player.inventory[23] <= 0) {
                    survived = false;
                    gameState = 10;
                    loadImages(endImages, 0, "end", 1, 1);
                    stopTrack();
                    return;
                }
                respawnHero();
            }
            // When hp runs out in state 1, the player changes to state 8 from frame 0.
            if (player.hp <= 0 && player.state == 1) {
                player.state = 8;
                player.frame = 0;
            }
            if (keyDown == 1 && (player.state == 3 || player.state == 4 || player.state == 5 || player.state == 6)) {
                // Each arrow code (-1 up, -2 down, -3 left, -4 right, -5 fire) is treated the same
                // as its keypad digit (50, 56, 52, 54, 53).
                if (keyCode == KEY_RIGHT || keyCode == KEY_NUM6) {
                    player.facing = 0;
                    player.x += 8;
                }
                if (keyCode == KEY_LEFT || keyCode == KEY_NUM4) {
                    player.facing = 1;
                    player.x -= 8;
                }
            }
            if (keyDown == 1 && player.state == 2) {
                if (keyCode == KEY_RIGHT || keyCode == KEY_NUM6) {
                    player.facing = 0;
                }
                if (keyCode == KEY_LEFT || keyCode == KEY_NUM4) {
                    player.facing = 1;
                }
            }
            // Releasing the key while walking returns the player to idle and clears the key buffer
            // count.
            if (keyDown == 0 && player.state == 2) {
                player.state = 0;
                player.frame = 0;
                counter = 0;
            }
            // The current action has played all actionLimit frames, so the next state is chosen
            // here.
            if (player.frame >= actionLimit) {
                if (player.expPoints >= player.expNeeded) {
                    if (player.level < 99) {
                        player.level++;
                        player.expPoints = 0;
                        // The next threshold depends on the new rank: rank 3 gives 5 * 4 * 3 =
                        // 60. At rank 99 expPoints stops at expNeeded instead.
                        player.expNeeded = 5 * (player.level + 1) * player.level;
                        player.statPoints += 2;
                        barImages2 = new Image[5];
                        loadImages(barImages2, 0, "promotion", 0, 4);
                        hurtMotion = animStep;
                        animStep = 0;
                        int bestIndex = -1;
                        int bestDist = 1000;
                        // floors rows are [x, top y, width]. The search finds the floor spanning
                        // x whose top is closest at or below y (dist >= 0). Floors 1000 px or
                        // more below are ignored.
                        for (int j = 0; j < floors.length; j++) {
                            if (player.x >= floors[j][0] && player.x <= floors[j][0] + floors[j][2]) {
                                int dist = floors[j][1] - player.y;
                                if (bestDist > dist && dist >= 0) {
                                    bestDist = dist;
                                    bestIndex = j;
                                }
                            }
                        }
                        if (bestIndex != -1 && stage != 15 && stage != 5 && stage != 16) {
                            player.y = floors[bestIndex][1];
                            // 263 = 15 + 248 is the same vertical offset the camera follow aims
                            // for below, so the view does not jump after the snap.
                            cameraY2 = player.y - 248 - 15;
                        }
                        player.state = 0;
                        setAnimation(player.state);
                        // afterPhase keeps the state to return to. States 22..29 skip updateGame
                        // entirely.
                        afterPhase = gameState;
                        gameState = 22;
                        return;
                    }
                    player.expPoints = player.expNeeded;
                }
                // hitStreak is cleared unless one of the combo branches below restores it.
                byte state = player.state;
                byte armor = this.hitStreak;
                this.hitStreak = 0;
                player.frame = 0;
                // A direction key held when walk or idle ends keeps walking. Stage 15 only turns
                // the player, and stages 9 (phase 0) and 10..14 (blockCombat 1) allow no walking.
                if (keyDown == 1 && (state == 2 || state == 0) && (keyCode == KEY_RIGHT || keyCode == KEY_NUM6 || keyCode == KEY_LEFT || keyCode == KEY_NUM4)) {
                    if (stage != 15) {
                        if (stage == 9 && this.phase == 0) {
                            return;
                        }
                        if (stage >= 10 && stage <= 14 && blockCombat == 1) {
                            return;
                        }
                        player.state = 2;
                    }
                    if (keyCode == KEY_RIGHT || keyCode == KEY_NUM6) {
                        player.facing = 0;
                    }
                    if (keyCode == KEY_LEFT || keyCode == KEY_NUM4) {
                        player.facing = 1;
                    }
                    // The effect is added only when walking starts from idle.
                    if (state == 0) {
                        addEffect(player.x, player.y, player.facing, (byte) 1);
                    }
                } else if (state == 13) {
                    player.state = 0;
                    // keyHistory holds recent key codes, and counter is how many are buffered. The
                    // check 0 < counter < 17 keeps reads within indexes 0..15. Each continued
                    // combo uses up the keys it matched.
                    if (0 < counter && counter < 17 && (keyHistory[counter - 1] == KEY_FIRE || keyHistory[counter - 1] == KEY_NUM5)) {
                        player.state = 14;
                        this.hitStreak = armor;
                        counter--;
                    }
                } else if (state == 14) {
                    player.state = 0;
                    int canChain = 1;
                    if (cooldownTicks > 0) {
                        // A special follow-up needs energy above 80 and a positive cooldownTicks.
                        // The 80 is paid only when rageFreeTicks is 0.
                        if (0 < counter && counter < 17 && player.rage > 80) {
                            if (keyHistory[counter - 1] != KEY_LEFT && keyHistory[counter - 1] != KEY_NUM4) {
                                if (keyHistory[counter - 1] != KEY_UP && keyHistory[counter - 1] != KEY_NUM2) {
                                    if (keyHistory[counter - 1] == KEY_RIGHT || keyHistory[counter - 1] == KEY_NUM6) {
                                        player.state = 16;
                                        counter--;
                                        this.hitStreak = armor;
                                        if (rageFreeTicks == 0) {
                                            player.rage -= 80;
                                        }
                                        canChain = 0;
                                    }
                                } else {
                                    player.state = 17;
                                    counter--;
                                    this.hitStreak = armor;
                                    if (rageFreeTicks == 0) {
                                        player.rage -= 80;
                                    }
                                    canChain = 0;
                                }
                            } else {
                                player.state = 18;
                                counter--;
                                this.hitStreak = armor;
                                if (rageFreeTicks == 0) {
                                    player.rage -= 80;
                                }
                                canChain = 0;
                            }
                        } else {
                            counter = 0;
                        }
                    }
                    if (canChain != 0 && 0 < counter && counter < 17) {
                        // This two-key sequence needs fire (-5 or 5) followed by down (-2 or 8).
                        // It uses up both entries.
                        if (keyHistory[counter - 1] == KEY_DOWN && keyHistory[counter - 2] == KEY_FIRE || keyHistory[counter - 1] == KEY_NUM8 && keyHistory[counter - 2] == KEY_NUM5) {
                            player.state = 15;
                            counter -= 2;
                            this.hitStreak = armor;
                        } else {
                            counter = 0;
                        }
                    }
                } else if (state == 15) {
                    player.state = 0;
                    if (0 < counter && counter < 17 && player.rage > 80) {
                        if (keyHistory[counter - 1] != KEY_LEFT && keyHistory[counter - 1] != KEY_NUM4) {
                            if (keyHistory[counter - 1] != KEY_UP && keyHistory[counter - 1] != KEY_NUM2) {
                                if (keyHistory[counter - 1] == KEY_RIGHT || keyHistory[counter - 1] == KEY_NUM6) {
                                    // In state 15 the chosen attack depends on the key relative to
                                    // facing. A key toward the facing side gives 16, and a key
                                    // away from it gives 18.
                                    if (player.facing == 0) {
                                        player.state = 16;
                                    } else {
                                        player.state = 18;
                                    }
                                    counter--;
                                    this.hitStreak = armor;
                                    if (rageFreeTicks == 0) {
                                        player.rage -= 80;
                                    }
                                }
                            } else {
                                player.state = 17;
                                counter--;
                                this.hitStreak = armor;
                                if (rageFreeTicks == 0) {
                                    player.rage -= 80;
                                }
                            }
                        } else {
                            if (player.facing == 0) {
                                player.state = 18;
                            } else {
                                player.state = 16;
                            }
                            counter--;
                            this.hitStreak = armor;
                            if (rageFreeTicks == 0) {
                                player.rage -= 80;
                            }
                        }
                    } else {
                        counter = 0;
                    }
                } else if (state == 3) {
                    player.state = 5;
                    counter = 0;
                } else if (state == 4) {
                    player.state = 6;
                    counter = 0;
                } else if (state == 12) {
                    // When state 12 ends, the player falls again (state 5) starting from frame
                    // lastAnim.
                    player.frame = (byte) lastAnim;
                    player.state = 5;
                    counter = 0;
                } else if (state == 1) {
                    if (lastAnim != -1) {
                        player.frame = (byte) lastAnim;
                        player.state = 5;
                    } else {
                        player.state = 0;
                    }
                    counter = 0;
                } else {
                    player.state = 0;
                    counter = 0;
                    // Finishing the landing action (state 10) starts a 25-frame bonusTimer.
                    if (state == 10) {
                        bonusTimer = 25;
                    }
                }
            }
            // While freezeTimer is positive, the player is held in state 11 whatever was chosen
            // above.
            if (freezeTimer > 0) {
                player.state = 11;
            }
            setAnimation(player.state);
            int prevY = player.y;
            if (stage != 7) {
                // Each actionTable row holds 5 bytes per frame, and bytes 3 and 4 are that frame's
                // x and y step. The x step is mirrored when facing left (dir 1).
                byte stepX = actionTable[actionSet][3 + player.frame * 5];
                byte stepY = actionTable[actionSet][4 + player.frame * 5];
                if (player.facing == 0) {
                    player.x = player.x + stepX;
                } else {
                    player.x = player.x - stepX;
                }
                if (walls != null) {
                    clampToWalls();
                }
                // States 5, 6, 8 and 9 fall onto the nearest tile at or below the player, but only
                // when this frame's y step reaches it. States 5 and 6 land straight into idle.
                // States 8 and 9 land only from frame 7 and then play the 8-frame landing action
                // (state 10, set 14).
                if (player.state != 5 && player.state != 6 && player.state != 8 && player.state != 9) {
                    player.y = player.y + stepY;
                } else {
                    int bestIndex = -1;
                    int bestDist = 1000;
                    for (int j = 0; j < floors.length; j++) {
                        if (player.x >= floors[j][0] && player.x <= floors[j][0] + floors[j][2]) {
                            int dist = floors[j][1] - player.y;
                            if (bestDist > dist && dist >= 0) {
                                bestDist = dist;
                                bestIndex = j;
                            }
                        }
                    }
                    if (bestIndex != -1 && stepY >= bestDist) {
                        if (player.state != 5 && player.state != 6) {
                            if (player.frame >= 7) {
                                player.y = floors[bestIndex][1];
                                player.state = 10;
                                actionSet = 14;
                                actionLimit = 8;
                                player.frame = 0;
                                addEffect(player.x, player.y, player.facing, (byte) 0);
                            }
                        } else {
                            player.y = floors[bestIndex][1];
                            player.state = 0;
                            actionSet = 0;
                            actionLimit = 2;
                            player.frame = 0;
                            addEffect(player.x, player.y, player.facing, (byte) 0);
                        }
                    } else {
                        player.y = player.y + stepY;
                    }
                }
            }
            // The player is kept 20 px inside both map edges. Stage 3 keeps them 86 px from the
            // right edge.
            if (player.x >= mapWidth - 20) {
                player.x = mapWidth - 20;
            } else if (player.x < 20) {
                player.x = 20;
            }
            if (stage == 3 && player.x >= mapWidth - 86) {
                player.x = mapWidth - 86;
            }
            if (stage != 15) {
                // Going above y 40 puts the player back at 60, except in stages 2, 8, 16 and 17.
                // Going below mapHeight sets hp to -1.
                if (player.y < 40 && stage != 17 && stage != 2 && stage != 8 && stage != 16) {
                    player.y = 60;
                } else if (player.y > mapHeight) {
                    player.hp = -1;
                }
            } else if (player.y > screenHeight - 24) {
                player.y = screenHeight - 24;
            }
            if (lanes != null && gameState != 12 && gameState != 30) {
                int found = 0;
                // Each lane row holds [left, right] camera bounds. An enemy belongs to a lane when
                // the tens digit of enemyData[i][5] matches the lane index, so 135 belongs to lane
                // 3. -1 marks no lane. The lock starts once the player is within screenWidth - 80
                // of the lane's right bound and a living member of that lane exists.
                for (int laneIndex = 0; laneIndex < lanes.length; laneIndex++) {
                    if (player.x >= lanes[laneIndex][1] - (screenWidth - 80)) {
                        int enemyIndex = 0;
                        while (enemyIndex < enemies.length) {
                            if (enemies[enemyIndex] == null || enemyData[enemyIndex][5] == -1 || enemyData[enemyIndex][5] % 100 / 10 != laneIndex) {
                                enemyIndex++;
                                continue;
                            }
                            gameState = 12;
                            activeLane = (byte) laneIndex;
                            found = 1;
                            addEffect(screenWidth / 2 - 5, screenHeight / 3, 0, (byte) 9);
                            break;
                        }
                    }
                    if (found != 0) {
                        break;
                    }
                }
            }
            // The lane lock (state 12) holds while any actor of lane activeLane remains. After
            // that it switches to state 8 and shows effect 10 once.
            if (gameState == 12) {
                gameState = 8;
                for (int idx = 0; idx < enemies.length; idx++) {
                    if (enemies[idx] != null && enemyData[idx][5] != -1 && enemyData[idx][5] % 100 / 10 == activeLane) {
                        gameState = 12;
                        break;
                    }
                }
                if (gameState == 8) {
                    addEffect(screenWidth - 30, screenHeight / 2 - 10, 0, (byte) 10);
                }
            }
            if (gameState != 30 && stage != 15) {
                int target;
                if (player.facing == 0) {
                    target = 80;
                } else {
                    target = screenWidth - 80;
                }
                // The camera keeps the player 80 px from the edge behind them. It moves at most 8
                // px per frame and snaps once within 8.
                int diff = player.x - this.cameraX2 - target;
                if (diff > 8) {
                    this.cameraX2 += 8;
                } else if (diff < -8) {
                    this.cameraX2 -= 8;
                } else {
                    this.cameraX2 = player.x - target;
                }
            } else if (stage == 15) {
                // Stage 15 scrolls by itself at 10 px per frame, carrying the player, every actor
                // and enemyData columns 0, 2 and 3 along.
                this.cameraX2 += 10;
                player.x += 10;
                for (int idx = 0; idx < enemies.length; idx++) {
                    if (enemies[idx].state == -1) {
                        // An inactive actor (state -1) spawns only when randomRange(0, 100)
                        // returns below 30. It appears at its enemyData x, 50 px above the player.
                        if (randomRange(0, 100) >= 30) {
                            continue;
                        }
                        enemies[idx].state = 0;
                        enemies[idx].y = player.y - 50;
                        enemies[idx].x = enemyData[idx][0];
                    }
                    enemies[idx].x += 10;
                    enemyData[idx][0] += 10;
                    enemyData[idx][2] += 10;
                    enemyData[idx][3] += 10;
                }
            }
            if (stage != 3 && stage != 2 && stage != 8 && stage != 16) {
                if (stage >= 9 && stage <= 14) {
                    cameraY2 = -45;
                } else if (stage == 5) {
                    cameraY2 = -15;
                } else {
                    // Vertical follow aims for cameraY2 = y - 263. While moving down, the
                    // camera jumps straight to the target, or creeps down 3 px if already below
                    // it. Otherwise it moves up at most 3 px per frame.
                    int diffY = player.y - cameraY2 - 15 - 248;
                    if (player.y - prevY > 0) {
                        if (diffY < 0) {
                            cameraY2 += 3;
                        } else {
                            cameraY2 += diffY;
                        }
                    } else if (diffY < -3) {
                        cameraY2 -= 3;
                    } else {
                        cameraY2 += diffY;
                    }
                }
            }
            // Map clamping comes first, and the fixed stage offsets that follow override it.
            if (this.cameraX2 < 0) {
                this.cameraX2 = 0;
            } else if (this.cameraX2 > mapWidth - screenWidth) {
                this.cameraX2 = mapWidth - screenWidth;
            }
            if (stage == 3) {
                this.cameraX2 = -33;
            }
            if (cameraY2 > mapHeight - screenHeight - 15) {
                cameraY2 = mapHeight - screenHeight - 15;
            }
            if (stage == 15) {
                cameraY2 = -15;
            }
            // This lane clamp runs after the map and stage clamps, so during a lock it takes
            // priority over them.
            if (gameState == 12) {
                if (this.cameraX2 < lanes[activeLane][0]) {
                    this.cameraX2 = lanes[activeLane][0];
                }
                if (this.cameraX2 > lanes[activeLane][1] - screenWidth) {
                    this.cameraX2 = lanes[activeLane][1] - screenWidth;
                }
            }
            // During a lane lock, state 30 or stage 15, the player is kept 10 px inside the
            // visible width.
            if (gameState == 12 || gameState == 30 || stage == 15) {
                if (player.x < this.cameraX2 + 10) {
                    player.x = this.cameraX2 + 10;
                }
                if (player.x > this.cameraX2 + screenWidth - 10) {
                    player.x = this.cameraX2 + screenWidth - 10;
                }
            }
            if (enemies != null) {
                hitsThisFrame = 0;
                for (int i = 0; i < enemies.length; i++) {
                    // An actor can be hit only when it is on the side the player faces (dir 0
                    // faces larger x). States above 15 hit both sides. Actor states -1, 1, 2, 6
                    // and 7 cannot be hit.
                    if (enemies[i] != null && enemies[i].state != -1 && enemies[i].state != 2 && enemies[i].state != 1
                            && enemies[i].state != 6 && enemies[i].state != 7 && ((enemies[i].x <= player.x || player.facing != 1)
                            && (enemies[i].x >= player.x || player.facing != 0) || player.state > 15) && overlapsEnemy((byte) i)) {
                        byte prevState = enemies[i].state;
                        byte prevFrame = enemies[i].frame;
                        // Damage by attack: states 12 or 13 on frame 2 deal power; state 14 deals
                        // 1.5x on frame 2 and 2x from frame 4; state 15 deals 3x on frame 3; state
                        // 17 deals 3x on every third frame; states 16 and 18 deal 4x. Every other
                        // state or frame deals no hit.
                        if (player.state != 13 && player.state != 12 || player.frame != 2) {
                            if (player.state == 14 && player.frame == 2) {
                                int damage = player.strength * 3 / 2;
                                // Elements form a cycle of five. If the player's element is the one
                                // after the actor's, damage halves; if the actor's is the one
                                // after the player's, it doubles. With power 10 in state 14 frame
                                // 2, damage is 15. Player element 0 against actor element 4 gives
                                // (4+1)%5 = 0, so damage becomes 7 (integer division).
                                if (player.element == (enemies[i].element + 1) % 5) {
                                    damage /= 2;
                                } else if ((player.element + 1) % 5 == enemies[i].element) {
                                    damage *= 2;
                                }
                                enemies[i].hp -= damage;
                                enemies[i].state = 1;
                                enemies[i].frame = 0;
                            } else if (player.state == 14 && player.frame >= 4) {
                                int damage = player.strength * 2;
                                if (player.element == (enemies[i].element + 1) % 5) {
                                    damage /= 2;
                                } else if ((player.element + 1) % 5 == enemies[i].element) {
                                    damage *= 2;
                                }
                                if (enemies[i].facing == 0) {
                                    enemies[i].x += 5;
                                } else {
                                    enemies[i].x -= 5;
                                }
                                enemies[i].hp -= damage;
                                enemies[i].state = 1;
                                enemies[i].frame = 0;
                            } else if (player.state == 15 && player.frame == 3) {
                                int damage = player.strength * 3;
                                if (player.element == (enemies[i].element + 1) % 5) {
                                    damage /= 2;
                                } else if ((player.element + 1) % 5 == enemies[i].element) {
                                    damage *= 2;
                                }
                                if (enemies[i].facing == 0) {
                                    enemies[i].x += 3;
                                } else {
                                    enemies[i].x -= 3;
                                }
                                enemies[i].hp -= damage;
                                enemies[i].state = 1;
                                enemies[i].frame = 0;
                            } else if (player.state == 17) {
                                int damage = player.strength * 3;
                                if (player.element == (enemies[i].element + 1) % 5) {
                                    damage /= 2;
                                } else if ((player.element + 1) % 5 == enemies[i].element) {
                                    damage *= 2;
                                }
                                if ((byte) abs(enemies[i].x - player.x) < 20) {
                                    if (enemies[i].facing == 0) {
                                        enemies[i].x = player.x + 20;
                                    } else {
                                        enemies[i].x = player.x - 20;
                                    }
                                }
                                if (player.frame % 3 == 0) {
                                    enemies[i].hp -= damage;
                                    enemies[i].frame = 0;
                                    enemies[i].state = 7;
                                }
                            } else if (player.state == 16 && enemies[i].state != 6) {
                                int damage = player.strength * 4;
                                if (player.element == (enemies[i].element + 1) % 5) {
                                    damage /= 2;
                                } else if ((player.element + 1) % 5 == enemies[i].element) {
                                    damage *= 2;
                                }
                                enemies[i].hp -= damage;
                                enemies[i].frame = 0;
                                enemies[i].state = 6;
                            } else {
                                if (player.state != 18 || enemies[i].state == 6) {
                                    continue;
                                }
                                int damage = player.strength * 4;
                                if (player.element == (enemies[i].element + 1) % 5) {
                                    damage /= 2;
                                } else if ((player.element + 1) % 5 == enemies[i].element) {
                                    damage *= 2;
                                }
                                enemies[i].hp -= damage;
                                enemies[i].frame = 0;
                                enemies[i].state = 6;
                            }
                        } else {
                            int power = player.strength;
                            if (player.element == (enemies[i].element + 1) % 5) {
                                power /= 2;
                            } else if ((player.element + 1) % 5 == enemies[i].element) {
                                power *= 2;
                            }
                            enemies[i].hp -= power;
                            enemies[i].state = 1;
                            enemies[i].frame = 0;
                        }
                        // hitsThisFrame counts the actors hit this frame. Each hit gives 10 rage,
                        // capped at 100.
                        hitsThisFrame++;
                        player.rage += 10;
                        if (player.rage > 100) {
                            player.rage = 100;
                        }
                        if (enemies[i].type == 12) {
                            addEffect(enemies[i].x, enemies[i].y, enemies[i].facing, (byte) 7);
                        }
                        // Once this actor's hp falls to 3500 or less while progress is 9, it is
                        // removed and a dialog starts. The return skips the rest of the hit loop
                        // and the frame.
                        if (player.storyProgress == 9 && enemies[i].type == 22 && enemies[i].hp <= 3500) {
                            if (player.x < enemies[i].x) {
                                facingLeft = true;
                            } else {
                                facingLeft = false;
                            }
                            this.phase = -1;
                            enemies[i] = null;
                            player.storyProgress = 10;
                            dialogId = 12;
                            gameState = 17;
                            loadImages(dialogImages, 0, "dialog", 0, 5);
                            loadImages(dialogImages, 6, "dialog", 16, 16);
                            loadImages(dialogImages, 7, "npc", 0, 1);
                            loadImages(dialogImages, 9, "npc", 6, 8);
                            return;
                        }
                        if (enemies[i].hp <= 0) {
                            if (player.facing == 0) {
                                addEffect(player.x + 10, player.y - 40, enemies[i].moneyReward, (byte) 8);
                            } else {
                                addEffect(player.x - 10, player.y - 40, enemies[i].moneyReward, (byte) 8);
                            }
                            if (enemies[i].type != 12 && enemies[i].type != 20) {
                                enemies[i].state = 2;
                            } else {
                                enemies[i].state = 5;
                                if (stage == 15) {
                                    enemies[i].state = 2;
                                }
                                enemies[i].frame = 0;
                                player.money += enemies[i].moneyReward;
                                // Money is capped at 99999.
                                if (player.money >= 99999) {
                                    player.money = 99999;
                                }
                                player.expPoints += enemies[i].expReward;
                            }
                            enemies[i].frame = 0;
                            player.money += enemies[i].moneyReward;
                            if (player.money >= 99999) {
                                player.money = 99999;
                            }
                            player.expPoints += enemies[i].expReward;
                        } else if (enemies[i].type == 12) {
                            // A kind-12 actor that survives the hit has its state and frame
                            // from before the hit kept in savedEnemyState and savedEnemyFrame.
                            savedEnemyState = prevState;
                            savedEnemyFrame = prevFrame;
                        }
                        addEffect(enemies[i].x, enemies[i].y, enemies[i].facing, (byte) 2);
                        if (enemies[i].x > player.x) {
                            enemies[i].facing = 0;
                        } else {
                            enemies[i].facing = 1;
                        }
                    }
                }
                // hitStreak adds up hits over consecutive frames and drops to 0 on the first frame
                // with no hit.
                if (hitsThisFrame == 0) {
                    this.hitStreak = 0;
                } else {
                    this.hitStreak += hitsThisFrame;
                }
            }
            if (player.state == 17 && player.frame % 4 == 0) {
                addEffect(player.x, player.y, player.facing, (byte) 0);
            }
            if (bonusTimer > 0) {
                bonusTimer--;
            }
            // On stage 4 with progress 6, passing x 255 sets progress to -6 and ends the frame.
            if (player.storyProgress == 6 && stage == 4 && player.x > 255) {
                shakeTimer = 20;
                player.storyProgress = -6;
                return;
            }
            // stageTable is indexed by stage - 1, and column 0 is the exit x. Nothing below runs
            // until the player is within 30 px of it.
            if (player.x < stageTable[stage - 1][0] - 30) {
                return;
            }
            // Only stage 15 ends here. Stages 7, 9 and any not listed do nothing at the exit.
            if (stage != 1 && stage != 2 && stage != 3 && stage != 4 && stage != 5 && stage != 6 && stage != 8 && stage != 10 && stage != 11
                    && stage != 13 && stage != 14 && stage != 16 && stage != 12 && stage != 17) {
                if (stage == 15) {
                    survived = true;
                    gameState = 10;
                    loadImages(endImages, 0, "end", 0, 0);
                }
                return;
            }
            // Stage 3 also needs y within 10 px of the exit y. It then continues into the checks
            // below, none of which match stage 3, so it reaches the same end state.
            if (stage == 3) {
                if (abs(player.y - stageTable[stage - 1][1]) >= 10) {
                    return;
                }
                survived = true;
                gameState = 10;
                loadImages(endImages, 0, "end", 0, 0);
            }
            // On stage 4 the exit does nothing until progress reaches 7.
            if (player.storyProgress >= 7 || stage != 4) {
                if (player.storyProgress == 20 && stage == 4) {
                    this.phase = 0;
                    dialogId = 18;
                    player.storyProgress = 21;
                    loadImages(dialogImages, 0, "dialog", 0, 0);
                    loadImages(dialogImages, 1, "dialog", 3, 4);
                    gameState = 17;
                    return;
                }
                if (player.storyProgress == 15 && (stage == 1 || stage == 6)) {
                    player.storyProgress = 16;
                    this.phase = 0;
                    dialogId = 15;
                    loadImages(dialogImages, 0, "dialog", 0, 0);
                    loadImages(dialogImages, 1, "dialog", 4, 4);
                    loadImages(dialogImages, 2, "dialog", 14, 14);
                    gameState = 17;
                    return;
                }
                if (player.storyProgress == 17 && stage == 16) {
                    player.storyProgress = 18;
                    this.phase = 0;
                    dialogId = 16;
                    loadImages(dialogImages, 0, "dialog", 0, 0);
                    loadImages(dialogImages, 1, "dialog", 3, 3);
                    gameState = 17;
                    return;
                }
                if (player.storyProgress == 18 && stage == 8) {
                    player.storyProgress = 19;
                    this.phase = 0;
                    dialogId = 17;
                    animTick = 0;
                    loadImages(dialogImages, 0, "dialog", 0, 10);
                    loadImages(dialogImages, 11, "dialog", 15, 15);
                    loadImages(dialogImages, 12, "npc", 0, 12);
                    loadImages(dialogImages, 25, "dialog", 17, 17);
                    gameState = 17;
                    playTrack(3, true);
                    return;
                }
                survived = true;
                gameState = 10;
                loadImages(endImages, 0, "end", 0, 0);
                return;
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

  public void snapToTrack() {
    try {
      // floors rows are {x, y, width}; in states 0 and 2 the player must stay within 10 pixels of
      // a segment's y, otherwise the fall animation starts.
      if (player.state == 2 || player.state == 0) {
        for (int i = 0; i < floors.length; i++) {
          if (player.x >= floors[i][0] && player.x <= floors[i][0] + floors[i][2] && abs(player.y - floors[i][1]) < 10) {
            player.y = floors[i][1];
            return;
          }
        }
        player.state = 6;
        player.frame = 0;
        actionSet = 13;
        actionLimit = 11;
        return;
      } else if (player.state == 12 || player.state == 1) {
        if (player.state == 12 && player.frame >= 4) {
          return;
        }
        // lastAnim of -1 means no falling step is in progress, so state 1 has nothing to settle.
        if (player.state == 1 && lastAnim == -1) {
          return;
        }
        if (player.state == 1 && player.frame >= 2 && lastAnim != -1) {
          player.state = 5;
          player.frame = 0;
          actionSet = 6;
          return;
        }
        // find the nearest track segment below the player
        int best = -1;
        // Only segments at or below the player (dist >= 0) and less than 1000 pixels away can be
        // landed on.
        int bestDist = 1000;
        for (int j = 0; j < floors.length; j++) {
          if (player.x < floors[j][0] || player.x > floors[j][0] + floors[j][2]) {
            continue;
          }
          int dist = floors[j][1] - player.y;
          if (bestDist > dist && dist >= 0) {
            bestDist = dist;
            best = j;
          }
        }
        // Each step drops by the fifth value of row lastAnim in action set 6; the player keeps
        // falling while that drop is shorter than the gap, then snaps onto the segment.
        if (best == -1 || actionTable[6][lastAnim * 5 + 4] < bestDist) {
          player.y += actionTable[6][lastAnim * 5 + 4];
          lastAnim++;
          return;
        }
        player.y = floors[best][1];
        player.state = 0;
        actionSet = 0;
        actionLimit = 2;
        player.frame = 0;
        addEffect(player.x, player.y, player.facing, (byte) 0);
        lastAnim = -1;
      }
    } catch (Exception ex) {
    }
  }

  public void clampToWalls() {
    try {
      for (int i = 0; i < walls.length; i++) {
        // walls rows are {x, y, width, height}; inside the vertical span the player is pushed 12
        // pixels clear of whichever side edge is within 20 pixels.
        if (player.y > walls[i][1] && player.y < walls[i][1] + walls[i][3]) {
          if (player.x > walls[i][0] - 12 && player.x < walls[i][0] + 20) {
            player.x = walls[i][0] - 12;
            continue;
          }
          if (player.x > walls[i][0] + walls[i][2] - 20 && player.x < walls[i][0] + walls[i][2] + 12) {
            player.x = walls[i][0] + walls[i][2] + 12;
          }
          continue;
        }
        // Within 15 pixels under the block's bottom the player is pushed down to exactly bottom +
        // 15.
        if (player.y >= walls[i][1] + walls[i][3] && player.y < walls[i][1] + walls[i][3] + 15 && player.x > walls[i][0] && player.x < walls[i][0] + walls[i][2]) {
          player.y = walls[i][1] + walls[i][3] + 15;
        }
      }
    } catch (Exception ex) {
    }
  }

  public void updateEntity(int idx) {
    try {
      if (sprites[idx] == null) {
        return;
      }
      // Expired sprites free their slot here; a hit sets age to lifetime - 1 so the slot is freed
      // one update later.
      if (sprites[idx].age >= sprites[idx].lifetime) {
        sprites[idx] = null;
        return;
      }
      if (sprites[idx].direction == 0) {
        sprites[idx].x -= sprites[idx].speedX;
      } else {
        sprites[idx].x += sprites[idx].speedX;
      }
      sprites[idx].y += sprites[idx].speedY;
      // Frame 0 has no attack image, and (frame - 1) * 5 would index -5.
      if (player.frame == 0) {
        return;
      }
      int base = (player.frame - 1) * 5;
      int width = playerImages[actionTable[actionSet][base]].getWidth();
      int height = playerImages[actionTable[actionSet][base]].getHeight();
      int hitX;
      // The hit box comes from the current action frame {image, xOffset, yOffset, ...}; the x
      // offset is mirrored when facing is not 0.
      if (player.facing == 0) {
        hitX = player.x - actionTable[actionSet][1 + base];
      } else {
        hitX = player.x - (width - actionTable[actionSet][1 + base]);
      }
      int hitY = player.y - height - actionTable[actionSet][2 + base];
      int frame = sprites[idx].age % sprites[idx].frameCount;
      int spriteWidth = animFrames[sprites[idx].kind][frame].getWidth();
      int spriteHeight = animFrames[sprites[idx].kind][frame].getHeight();
      // Sprites are anchored at bottom centre, so the box spans x - w/2 to x + w/2 and y - h to y.
      int spriteX = sprites[idx].x - spriteWidth / 2;
      int spriteY = sprites[idx].y;
      if (hitY <= spriteY && hitY + height >= spriteY - spriteHeight && hitX <= spriteX + spriteWidth && hitX + width >= spriteX) {
        // Kinds 3 and up, except 6, are pickups; their counts stop at 99.
        if (sprites[idx].kind >= 3 && sprites[idx].kind != 6) {
          if (sprites[idx].kind == 3) {
            if (player.inventory[25] < 99) {
              player.inventory[25]++;
            }
          } else if (sprites[idx].kind == 4) {
            if (player.inventory[24] < 99) {
              player.inventory[24]++;
            }
          } else if (sprites[idx].kind == 5) {
            if (player.inventory[2] < 99) {
              player.inventory[2]++;
            }
          } else if (sprites[idx].kind == 5) {
            if (player.inventory[25] < 99) {
              player.inventory[25]++;
            }
          } else if (sprites[idx].kind == 7) {
            if (player.inventory[26] < 99) {
              player.inventory[26]++;
            }
          }
        } else {
          // An attack (state 13 or 14, frame 2 or later) facing the sprite's own direction destroys
          // it instead of taking damage.
          if (player.state >= 12 && player.facing == sprites[idx].direction && (player.state == 13 || player.state == 14) && player.frame >= 2) {
            addEffect(sprites[idx].x, sprites[idx].y, sprites[idx].direction, (byte) 2);
            sprites[idx] = null;
            return;
          }
          player.facing = sprites[idx].direction;
          // Every 10 points of constitution remove 1 point of damage.
          player.hp -= sprites[idx].damage - player.constitution / 10;
          player.rage += 14;
          if (player.rage > 100) {
            player.rage = 100;
          }
          // lastAnim is set so the knockback fall resumes: from step 0 out of states 3 and 4, or
          // from the current frame out of state 5.
          if (player.state == 3 || player.state == 4) {
            lastAnim = 0;
          } else if (player.state == 5) {
            lastAnim = player.frame;
          }
          player.state = 1;
          player.frame = 0;
          actionSet = 16;
          actionLimit = 2;
        }
        sprites[idx].age = (byte) (sprites[idx].lifetime - 1);
      }
    } catch (Exception ex) {
    }
  }

  public void updateMeter() {
    try {
      if (cooldown > 0) {
        return;
      }
      // Energy drops one point per 8 calls: bossPhase 70 to 77 gives 8, 78 to 85 gives 7, down to
      // 0 from 134 on. Below 70 energy is left as it was, then bossPhase is raised to 70.
      if (bossPhase >= 70 && bossPhase < 78) {
        energy = 8;
      } else if (bossPhase >= 78 && bossPhase < 86) {
        energy = 7;
      } else if (bossPhase >= 86 && bossPhase < 94) {
        energy = 6;
      } else if (bossPhase >= 94 && bossPhase < 102) {
        energy = 5;
      } else if (bossPhase >= 102 && bossPhase < 110) {
        energy = 4;
      } else if (bossPhase >= 110 && bossPhase < 118) {
        energy = 3;
      } else if (bossPhase >= 118 && bossPhase < 126) {
        energy = 2;
      } else if (bossPhase >= 126 && bossPhase < 134) {
        energy = 1;
      } else if (bossPhase >= 134) {
        energy = 0;
      }
      bossPhase++;
      if (bossPhase < 70) {
        bossPhase = 70;
      }
      // timeLeft only counts down while energy remains; reaching 0 ends the game with the first
      // ending.
      if (energy > 0 && timeLeft > 0) {
        timeLeft--;
      }
      if (timeLeft <= 0) {
        survived = true;
        gameState = 10;
        loadImages(endImages, 0, "end", 0, 0);
        stopTrack();
      }
      if (energy == 0) {
        // With no item 23 left the second ending is shown; otherwise one is spent and the meter
        // refills to 8.
        if (player.inventory[23] <= 0) {
          survived = false;
          gameState = 10;
          player.hp = -1;
          loadImages(endImages, 0, "end", 1, 1);
        } else {
          player.inventory[23]--;
          bossPhase = 70;
          energy = 8;
        }
      }
    } catch (Exception ex) {
    }
  }

  public void updateChest(int idx) {
    try {
      // chests rows are {x, y, state}: -1 removed, 0 closed chest, 10 idle slot, 11 spinning, 1
      // showing reward, 2 opened.
      if (chests[idx][2] == -1) {
        return;
      }
      if (abs(player.x - chests[idx][0]) < 40 && abs(player.y - chests[idx][1]) < 10) {
        if (player.storyProgress == 19 && stage == 4 && (player.state == 13 || player.state == 14)) {
          chests[idx][2] = 1;
          player.storyProgress = 20;
          rewardCount = 1;
          rewardItems[0] = 37;
          freezeTimer = 0;
          animating = true;
          loadImages(itemImages, 0, "item", 28, 28);
          loadImages(itemImages, 1, "item", 23, 23);
          itemIndex = 37;
          loadImages(battleImages, 0, "star", 0, 3);
          player.inventory[37] = 1;
          initialized = true;
          return;
        }
        if (chests[idx][2] == 10 && (player.state == 13 || player.state == 14)) {
          chests[idx][2] = 11;
          freezeTimer = 1;
          animating = false;
          animTick = 0;
          loadImages(caseImages, 4, "case", 4, 9);
          loadImages(caseImages, 14, "bg6", 8, 9);
          for (int k = 0; k < 3; k++) {
            for (int m = 0; m < 3; m++) {
              reels[k][m] = (byte) randomRange(0, 4);
            }
          }
          // Every reel is marked as still spinning.
          this.attriValues[2] = 0;
          this.attriValues[1] = 0;
          this.attriValues[0] = 0;
          return;
        }
        if (chests[idx][2] == 11) {
          // shift every reel that is still spinning
          for (int k = 0; k < 3; k++) {
            // A non-zero attriValues[k] stops reel k; otherwise reel 0 shifts every 3 ticks, reel
            // 1 every 2 and reel 2 every tick.
            if (this.attriValues[k] == 0 && animTick % (3 - k) == 0) {
              reels[k][0] = reels[k][1];
              reels[k][1] = reels[k][2];
              reels[k][2] = (byte) randomRange(0, 4);
            }
          }
          // The spin resolves once reel 2 has stopped and more than 4 ticks have passed since the
          // last resolve.
          if (this.attriValues[2] > 0 && animTick > 4) {
            animTick = 0;
            int result;
            // Three matching middle symbols roll from group 1 (ids 15 to 29), a pair from group 0,
            // and three different symbols remove the tile with no reward.
            if (reels[0][1] == reels[1][1] && reels[0][1] == reels[2][1]) {
              result = 1;
            } else if (reels[0][1] != reels[1][1] && reels[0][1] != reels[2][1] && reels[1][1] != reels[2][1]) {
              chests[idx][2] = -1;
              freezeTimer = 0;
              clearImages(caseImages, 4, caseImages.length - 1);
              initialized = false;
              return;
            } else {
              result = 0;
            }
            initialized = true;
            chests[idx][2] = 1;
            animating = true;
            if (result == 1) {
              loadImages(itemImages, 0, "item", 26, 26);
              loadImages(itemImages, 1, "item", 23, 23);
              itemIndex = 15;
            } else {
              loadImages(itemImages, 0, "item", 25, 25);
              loadImages(itemImages, 1, "item", 23, 23);
              itemIndex = 0;
            }
            rewardCount = 0;
            loadImages(battleImages, 0, "star", 0, 3);
            // Levels above 99 leave rewardCount at 0; up to 6 rewards can be written into
            // rewardItems.
            if (player.level <= 20) {
              rewardCount = randomRange(1, 2);
            } else if (player.level <= 40) {
              rewardCount = randomRange(1, 3);
            } else if (player.level <= 60) {
              rewardCount = randomRange(1, 4);
            } else if (player.level <= 80) {
              rewardCount = randomRange(3, 4);
            } else if (player.level <= 99) {
              rewardCount = randomRange(3, 6);
            }
            for (int n = 0; n < rewardCount; n++) {
              rewardItems[n] = rollWeighted((byte) result);
              if (player.inventory[rewardItems[n]] < 99) {
                player.inventory[rewardItems[n]]++;
              }
            }
          }
          return;
        }
        if (chests[idx][2] == 0 && (player.state == 13 || player.state == 14)) {
          chests[idx][2] = 1;
          freezeTimer = 0;
          animating = true;
          loadImages(itemImages, 0, "item", 25, 25);
          loadImages(itemImages, 1, "item", 23, 23);
          itemIndex = 0;
          loadImages(battleImages, 0, "star", 0, 3);
          rewardCount = 0;
          if (player.level <= 20) {
            rewardCount = randomRange(1, 2);
          } else if (player.level <= 40) {
            rewardCount = randomRange(1, 3);
          } else if (player.level <= 60) {
            rewardCount = randomRange(1, 4);
          } else if (player.level <= 80) {
            rewardCount = randomRange(3, 4);
          } else if (player.level <= 99) {
            rewardCount = randomRange(3, 6);
          }
          for (int k = 0; k < rewardCount; k++) {
            rewardItems[k] = rollWeighted((byte) 0);
            if (player.inventory[rewardItems[k]] < 99) {
              player.inventory[rewardItems[k]]++;
            }
          }
          initialized = true;
          return;
        }
        // The reward stays on screen for rewardCount * 10 + 4 ticks, so 3 rewards take 34.
        if (chests[idx][2] == 1 && freezeTimer >= rewardCount * 10 + 4) {
          freezeTimer = 0;
          chests[idx][2] = 2;
          clearImages(itemImages, 0, itemImages.length - 1);
          clearImages(caseImages, 4, caseImages.length - 1);
          animating = false;
          initialized = false;
        }
      }
    } catch (Exception ex) {
    }
  }

  // Picks one of the group's 15 entries by weight and returns its item id.
  public byte rollWeighted(byte group) {
    int total = 0;
    byte result = 0;
    for (byte k = 0; k < 15; k++) {
      total += rewardWeights[group][k];
    }
    int roll = randomRange(0, total);
    int running = 0;
    for (byte k = 0; k < 15; k++) {
      running += rewardWeights[group][k];
      if (roll < running) {
        result = (byte) (group * 15 + k);
        break;
      }
    }
    return result;
  }
	
	
        /**
         * Sets the camera height, then draws the stage's backdrop and steps animTick3, which wraps
         * at a different bound in each stage. An exception anywhere inside is swallowed by the
         * empty catch, so the remaining layers are skipped for that frame.
         */
        public void drawStageBackground()
        {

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
			
    			fillRectOrLine(0x3FCAEF, 0, 0, screenWidth, 180);
    			fillRectOrLine(0xB9C79, 0, zoneSize, screenWidth, screenHeight- zoneSize);   	
    			

    			for(int h=0; h<5; h++)
    			{
    				drawOverlay(backgroundImages2[0], cxSky+(h*118), cySky+200, 0);
    			}	    		
    	
    			int immageD1=3;   
    			
    			int smbPosy=41536;
                        int napH1=500;
                        int napH3=800;
    			
    			// scrolling parallax layers
    			for(int w=1; w< mapWidth/screenWidth+1; w++)
    			{
    				int dotsz = 12;
				int aux = 59;
    				// (animTick3 % 118) * 3 runs 0..351. The second copy is 59 ticks (half a
    				// cycle) ahead, so at animTick3 = 0 the offsets are 0 and 177.
    				int para1 = cxSky+(w*screenWidth)-((animTick3%118)*immageD1);   
    				int para2 = cxSky+(w*screenWidth)-(((animTick3+aux)%118)*immageD1);

    				drawOverlay(backgroundImages2[9], para1, 45+ dotsz*(w%2)+ 150+cySky, 0);
			   	drawOverlay(backgroundImages2[9], para2, 45+ dotsz*((w+1)%2)+ 150+cySky, 0);
    				
    				// Moves at half speed over a 352 px cycle, and the second copy is 176 px (half
    				// a cycle) apart.
    				para1 = cxSky+(w*screenWidth)-((animTick3/2)%352);   
    				para2 = cxSky+(w*screenWidth)-(((animTick3/2)+176)%352);
				
    				drawOverlay(backgroundImages2[10], para1, napH1-330+cySky,  0);
			   	drawOverlay(backgroundImages2[10], para2, napH1-330+cySky, 0);
    				
    				int lasH1 = 10;
				aux = 60;
    				// While animTick3 / 2 < 60 the remainder is negative, so this layer sits up to
    				// 60 px further right until the counter passes 120.
    				para1 = cxSky+(w*screenWidth)-(((animTick3/2)-aux)%352);   
    				para2 = cxSky+(w*screenWidth)-(((animTick3/2)+176-aux)%352);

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
    				fillRectOrLine(0, 0, 0, screenWidth, screenHeight);	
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
        					if ( !(draw_x > cameraX2+screenWidth || draw_x+imageWidth < cameraX2 || 
        					draw_y > cameraY2+screenHeight || draw_y+imageHeight < cameraY2) )    					
							graphics.drawImage(backgroundImages2[id+nFrame],draw_x-cameraX2 , draw_y-cameraY2,Graphics.TOP| Graphics.LEFT);	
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
			fillRectOrLine(0x68C8E8,0, 0, screenWidth, screenHeight);
			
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
			// 17 while storyProgress is 6.
			if (player.storyProgress != 6 || gameState != 17)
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
			if (shakeTimer>0)
			{
				// The offset flips each frame, +4 for even shakeTimer and -4 for odd, until shakeTimer reaches
				// 0.
				shakeOffsetY = 0-4;
				if (shakeTimer%2 == 0)
					shakeOffsetY = 0+4;
				shakeTimer--;
			}
			else if (player.storyProgress == -6)
			{
                                // Switches to dialog state 17 with dialog -9, restarting its phase
                                // and clearing the shake.
                                loadImages(dialogImages, 0, "dialog", 0, 0);
                                loadImages(dialogImages, 1, "dialog", 4, 4);
				gameState = 17;
				dialogId = -9;
				phase = 0;
				shakeOffsetY = 0;
                                
			}			
			else if (player.storyProgress == -7)
			{
				// storyProgress moves to -8 at once, so this loading branch runs only one time. fadeTimer
				// = 200 starts the spawn waves below.
				player.storyProgress = -8;
				shakeOffsetY = 0;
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
				shakeOffsetY = 0;
			
				fillRectOrLine(0x3FCAEF, 0, 0, screenWidth, 200);
				fillRectOrLine(0xB9C79, 0, 160, screenWidth, screenHeight - 160);
			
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
                       				drawOverlay(backgroundImages2[background[j][4]], background[j][0]+(x*backgroundImages2[background[j][4]].getWidth()), background[j][1]+shakeOffsetY+(y*backgroundImages2[background[j][4]].getHeight()), 0);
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
				for(int j=0; j<spriteCount; j++)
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
                                                int xO = screenWidth / mod;
						int sw = xO*l + randomRange(0,xO-32);
													
						// Each spawn is repeated one screen to the left and one to the right.
						spawnEntity((byte) randomRange(3,7), cameraX2+sw, 0,(byte) 0);
						spawnEntity((byte) randomRange(3,7), cameraX2+sw-screenWidth, 0,(byte) 0);
						spawnEntity((byte) randomRange(3,7), cameraX2+sw+screenWidth, 0,(byte) 0);
					
					}
			
				}
			
			
				fadeTimer--;
			}
		}	
		else
		if (stage==5)
		{
			fillRectOrLine(0x68C8E8, 0, 0, screenWidth, 230);
			
			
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
			fillRectOrLine(0x015598, 0, 0, screenWidth, 320);
			fillRectOrLine(0, 0, 130, screenWidth, screenHeight-100);
			
			int stripOffsetY = 20;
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
				int imageId=background[j][4];   
				int mirrored = 0;
				int frameOffset;

				if (imageId < 0)
               			{
               				mirrored = 1;
               				imageId = -imageId;
                		}
                		
       				int imageWidth = backgroundImages2[imageId].getWidth();
				int imageHeight = backgroundImages2[imageId].getHeight();

				// Image 18 gets a filled strip behind it, starting 10 px left and 20 px
				// (stripOffsetY) down, and 20 px wider than its columns.
				if (imageId == 18)
				fillRectOrLine(0x522094, background[j][0]-cameraX2-10, background[j][1]+stripOffsetY-cameraY2, background[j][2]*20+20, 45);
				
				for(int y=0; y<background[j][3]; y++)
				{
					for(int x=0; x<background[j][2]; x++)
                       			{   
                       				frameOffset = 0;
                     				if (imageId == 18 || imageId == 20|| imageId == 22)
                     				frameOffset = (x+(animTick3%2))%2;                                    
                     				int draw_x = background[j][0]+(x*imageWidth); 
						int draw_y = background[j][1]+(y*imageHeight);

        					if ( !(draw_x > cameraX2+screenWidth || draw_x+imageWidth < cameraX2 || 
        					draw_y > cameraY2+screenHeight || draw_y+imageHeight < cameraY2) )    					
        					{
                                                        if (mirrored==0)
        					graphics.drawImage(backgroundImages2[imageId+frameOffset],draw_x-cameraX2 , draw_y-cameraY2,Graphics.TOP|Graphics.LEFT);	
                                                else
                                                directGraphics.drawImage(backgroundImages2[imageId+frameOffset],draw_x-cameraX2 , draw_y-cameraY2,0,DirectGraphics.FLIP_HORIZONTAL);		 					
        					}
				}
                    		}
        		}
        		
        		graphics.drawImage(backgroundImages2[1],screenWidth-50, 2,Graphics.TOP|Graphics.LEFT);
        		// These sprites slide left 1 px per tick from staggered starts. Resetting the
        		// counter past screenWidth + 180 brings them back from the right.
        		graphics.drawImage(backgroundImages2[11],screenWidth+60-animTick3, 40,Graphics.TOP|Graphics.LEFT);
			graphics.drawImage(backgroundImages2[10],screenWidth-10-animTick3, 0,Graphics.TOP|Graphics.LEFT);
			graphics.drawImage(backgroundImages2[12],screenWidth+140-animTick3, 15,Graphics.TOP|Graphics.LEFT);
        		
        		if (animTick3> screenWidth+180)
        		animTick3 = 0;
        		else
        		animTick3+=1;
		}
		else
		if (stage==7)
		{
			fillRectOrLine(0x030303, 0, 0, screenWidth, 150);
                        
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
			fillRectOrLine(0x68C8E8, 0, 0, screenWidth, screenHeight);
			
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
			
			if (animTick3 > screenWidth + 180)
        		animTick3 = 0;
        		else
        		animTick3+=1;
		}	
                
                 else if (stage==9)
		{
                    if (gameState != 17)
                    {    
			fillRectOrLine(0, 0, 0, screenWidth, screenHeight);
			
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
                              fillRectOrLine(0, 0, 102-(animTick-10)*3, screenWidth, (animTick-10)*6);
                          }
                          else
                          if (phase == 0 && animTick >= 23)
                          {
				fillRectOrLine(0, 0, 67, screenWidth, 70);
				setColor(0xFFFFFF);
				
				for(int e=0; e<3; e++)
				{
                                    drawSmallText(sceneDialogs[0][e], 16, 70+e*19);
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
			fillRectOrLine(0x68C8E8, 0, 0, screenWidth, 300);
			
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
                    fillRectOrLine(0, 0, 0, screenWidth, screenHeight);
			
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
                     // Each stage 10..14 expects its own storyProgress (10→26, 11→23, 12→27, 13→24,
                     // 14→25). A mismatch starts the fade only while blinkPhase is still 0.
                     // Otherwise blockCombat is cleared.
                     if ( ((stage==10 && player.storyProgress != 26) || (stage==11 && player.storyProgress != 23) || (stage==12 && player.storyProgress != 27) ||
                           (stage==13 && player.storyProgress != 24) || (stage==14 && player.storyProgress != 25) ) && blinkPhase==0 )
                        {
                            // fade
                            player.storyProgress = 22;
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
                              
                              fillRectOrLine(0, 0, mx-(animTick-10)*2, screenWidth, (animTick-10)*4);
                          
                          }
                          else
                          if (animTick >= 23)
                          {				
				int txtY2=67;
				int lnsp2=19;
				fillRectOrLine(0, 0, txtY2, screenWidth, lnsp2*2+16);
				setColor(0xFFFFFF);
				
				for(int e=0; e<2; e++)
				{
                                    drawSmallText(sceneDialogs[1][e], 16, txtY2+9+e*lnsp2);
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
                    
                        fillRectOrLine(0x46A2F2, 0, 0, screenWidth, 120);
			
                        for(int h=0; h<8; h++)
                        drawImageMode(backgroundImages2[0],h*31, 105, 0);
			
                        // Ground tiles follow the player in 105 px steps. Example: x 218
                        // gives p = 1, so the five tiles sit at x 0, 105, 210, 315 and 420.
                        int p = player.x/109-1;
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

                        // With screenWidth = 240 the periods are 120, 80 and 60 ticks. Speeds of
                        // 4, 6 and 8 px per tick make each layer cross from x = 240 down to about
                        // -240.
                        int mx1 = screenWidth * 2;
                        int mx2 = screenWidth * 2;
                        int mx3 = screenWidth * 2;
                        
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
                        drawImageMode(backgroundImages2[bdplc2], screenWidth-(animTick3%mx1)*bdplc7, 225, 0);
                        drawImageMode(backgroundImages2[bdplc2], screenWidth-((animTick3+(mx1/2))%mx1)*bdplc7, 225, 0);
                        
                        
                        drawImageMode(backgroundImages2[bdplc2], screenWidth-((animTick3+clvl1)%mx1)*bdplc7, 225, 0);
                        drawImageMode(backgroundImages2[bdplc2], screenWidth-((animTick3+clvl1+(mx1/2))%mx1)*bdplc7, 225, 0);
                        
                        drawImageMode(backgroundImages2[bdplc3], screenWidth-((animTick3+nCouds)%mx1)*bdplc7, 110, 0);
                        drawImageMode(backgroundImages2[bdplc3], screenWidth-((animTick3+nCouds+(mx1/2))%mx1)*bdplc7, 200, 0);
                        
                        drawImageMode(backgroundImages2[bdplc4], screenWidth-((animTick3+nNests)%mx2)*bdplc8, 55, 0);
                        drawImageMode(backgroundImages2[bdplc4], screenWidth-((animTick3+nNests+(mx2/2))%mx2)*bdplc8, 145, 0);
                        
                        drawImageMode(backgroundImages2[bdplc4], screenWidth-((animTick3+nNests2)%mx3)*bdplc9, 0, 0);
                        drawImageMode(backgroundImages2[bdplc4], screenWidth-((animTick3+nNests2+(mx3/2))%mx3)*bdplc9, 90, 0);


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

    /**
     * options picks the stat, power the amount. Case 0 with maxHp 200 and power 35 adds 70,
     * never going above 200.
     */
    public void applyEffect(byte options, byte power) {  //強化道具效果
        switch (options) {
            case 0:  // 攻擊回復最大值的power%
                player.hp += (player.maxHp * power / 100);
                if (player.hp > player.maxHp) {
                    player.hp = player.maxHp;
                }
                break;
            case 1:  // 防禦回復最大值的power%
                player.mp += (player.maxMp * power / 100);
                if (player.mp > player.maxMp) {
                    player.mp = player.maxMp;
                }
                break;
            case 2:  // 每級+20，上限100
                // Each power level adds 20, e.g. rage 70 with power 2 would reach 110 and is set
                // to 100.
                if ((player.rage + power * 20) > 100) {
                    player.rage = 100;
                } else {
                    player.rage += power * 20;
                }
                break;
            case 3:  // 攻擊與防禦同時回復
                player.hp += (player.maxHp * power / 100);
                if (player.hp > player.maxHp) {
                    player.hp = player.maxHp;
                }
                player.mp += (player.maxMp * power / 100);
                if (player.mp > player.maxMp) {
                    player.mp = player.maxMp;
                }
                break;
            case 4:
                // power is trimmed first so constitution stops at 99 and hp and maxHp rise only
                // for points actually added, e.g. constitution 90 with power 20 adds 9 and raises both by
                // 45.
                if (player.constitution + power > 99) {
                    power = (byte) (99 - player.constitution);
                }
                player.constitution += power;
                player.hp += power * 5;
                player.maxHp += power * 5;
                break;
            case 5:
                player.luck += power;
                if (player.luck > 99) {
                    player.luck = 99;
                }
                break;
            case 6:
                // Same trimming as case 4, keeping intelligence at most 99.
                if (player.intelligence + power > 99) {
                    power = (byte) (99 - player.intelligence);
                }
                player.intelligence += power;
                player.maxMp += power * 5;
                player.mp += power * 5;
                break;
            case 7:
                player.strength += power;
                if (player.strength > 99) {
                    player.strength = 99;
                }
                break;
            default:
                break;
        }
    }

    public void closeAttributePanel() {
        // -1 marks an empty slot; each filled slot adds one to that card's count in player.inventory
        // before the images are released.
        if (attriValues[0] != -1) {
            player.inventory[attriValues[0]]++;
        }
        if (attriValues[1] != -1) {
            player.inventory[attriValues[1]]++;
        }

        clearImages(barImages, 0, barImages.length - 1);
        clearImages(popupImages, 0, popupImages.length - 1);

        gameState = menuReturnState;

    }

    public void useItem(byte item) {     //使用卡牌效果
        switch (item) {

            case 23:
                applyEffect((byte) 0, (byte) 50);
                break;
            case 27:
                shieldHits = 10;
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
                rageFreeTicks = 1800;
                break;

            case 15:
            case 16:
            case 17:
            case 18:
                if (attriValues[0] != -1) {
                    player.inventory[attriValues[0]]++;
                }
                if (attriValues[1] != -1) {
                    player.inventory[attriValues[1]]++;
                }

                clearImages(barImages, 0, barImages.length - 1);
                clearImages(popupImages, 0, popupImages.length - 1);

                // Moves 15 to 18 map to states 23 to 26, e.g. 17 gives 25. extraImages is sized 5
                // or 2 to fit the indices each state loads.
                gameState = (byte) (23 + item - 15);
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
                    player.inventory[attriValues[0]]++;
                }
                if (attriValues[1] != -1) {
                    player.inventory[attriValues[1]]++;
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




    public void paintItemGrid() {


//手牌狀態
        fillRectOrLine(9574423, 45, 90, 145, 27);
        drawFrame(46, 91, 143, 25, true, false);
        // The grid is 5 columns by 3 rows of 29px cells. scrollRow scrolls by whole rows, so
        // position = (row + scrollRow) * 5 + column, e.g. scrollRow 2, row 1, column 3 gives 18.
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 3; y++) {
                int heightt = y * 29;
                int widthh = 16 + x * 29;
                int x2 = widthh + 29;
                int y2 = heightt + 102 + 23;

                int position = (y + scrollRow) * 5 + x;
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
                if (player.inventory[position] == 0) {
                    drawImageMode(barImages[24], x2 + 3, y2 + 3, 0);
                }

                drawImageMode(barImages[23], x2, y2, 0);

                // Counts are drawn only below position 35, 5px per digit from barImages[34]; the
                // tens digit appears only from 10.
                if (position < 35) {
                    if (player.inventory[position] >= 10) {
                        drawImageClipped(barImages[34], x2 - 5 + 23, y2 + 20, player.inventory[position] / 10 * 5, 0, 5, 7);
                    }
                    drawImageClipped(barImages[34], x2 + 23, y2 + 20, player.inventory[position] % 10 * 5, 0, 5, 7);
                }
            }
        }





//剪刀狀態
        setColor(0xffffff);
        // The item name sits 15px right of the scissors text, so its x follows that text's width.
        drawSmallText(itemNames[selectedIndex],(46+font.stringWidth(new StringBuffer().append("剪刀:").append(count).toString())+15) , 95);
        drawSmallText(new StringBuffer().append("剪刀:").append(count).toString(), 46, 95);

//當下卡的商店商品
        if(selectedIndex<25){
        drawImageMode(faceImages[12], 169, 93, 0);

            int number = itemPrices[selectedIndex];

            if (gameState == 18 && eventFlag == 1) {
                // Selling shows the 80% refund in integer maths, e.g. 400 becomes 320.
                number = number*80/100;
            }

        // These are the thousands, hundreds and tens digits, then the units digit.
        // 1600 draws 1, 6, 0, 0; 320 skips the thousands and draws 3, 2, 0; zero leading digits
        // are skipped by moving priceX.
        int thousandsDigit= number/1000;
        int hundredsDigit= (number-thousandsDigit*1000)/100;
        int tensDigit= number%100/10;
        int priceX=15+101;
            if(thousandsDigit!=0){
                drawImageClipped(barImages[34], priceX -6 + 29 + 25, 108, thousandsDigit * 5, 0, 5, 7);
                drawImageClipped(barImages[34], priceX + 29 + 25, 108, hundredsDigit * 5, 0, 5, 7);
                priceX+=6;
            }else if(hundredsDigit!=0){
                priceX=119;
                drawImageClipped(barImages[34], priceX -6 + 29 + 25, 108, hundredsDigit * 5, 0, 5, 7);
            }
            drawImageClipped(barImages[34], priceX + 29 + 25, 108, tensDigit * 5, 0, 5, 7);
            drawImageClipped(barImages[34], priceX + 6 + 29 + 25, 108, number % 10 * 5, 0, 5, 7);

        }


      //商店滾軸
        if(scrollRow>0){drawImageClipped(barImages[35], 12 + 167, 106+12, 0, 0, 9, 6);}
        if(scrollRow<5){drawImageClipped(barImages[35], 12 + 167, 106+108, 0, 6, 9, 6);
        }

        // Flips on every paint, so the cursor alternates between popupImages[6] and [5], shifted
        // 1px. In state 18 with shopMessage set it holds still.
        if(blinkPhase==0){
            blinkPhase=1;}else{
            blinkPhase=0;
        }
        if (gameState == 18 && shopMessage != 0) {
            blinkPhase = 0;
        }
        // The row subtracts scrollRow so the cursor stays on the scrolled card.
        drawImageMode(popupImages[6 - blinkPhase], selectedIndex % 5 * 29 + 16 - 1 - blinkPhase + 29, (selectedIndex / 5 - scrollRow) * 29 + 102 - blinkPhase + 23, 0);
    }
    public void paintAttributePanel() {
        try{
            // Scene and HUD are drawn under a clip of the bottom 20 rows. The full-screen clip is
            // restored before the menu.
            setClipRect( 0, screenHeight-20, screenWidth , 20);
            drawStageBackground();
            drawHud();
            setClipRect( 0, 0, screenWidth , screenHeight );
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
                // Percentage of expPoints over expNeeded. With expNeeded 0 this throws, and the catch below
                // silently abandons the rest of the frame.
                drawProgressBar( 102, 135, 79 ,  1 , (player.expPoints*100/player.expNeeded) );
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
                        ones=(byte)(player.strength%10) ;
                        tens=(byte)(player.strength/10);
                    }else if(f==1){
                        ones=(byte)(player.intelligence%10) ;
                        tens=(byte)(player.intelligence/10) ;
                    }else if(f==2){
                        ones=(byte)(player.constitution%10) ;
                        tens=(byte)(player.constitution/10) ;
                    }else if(f==3){
                        ones=	(byte)(player.luck%10) ;
                        tens=(byte)(player.luck/10) ;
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
                if(player.statPoints/10!=0){
                    drawImageMode(digitImages[player.statPoints/10],90, 115, 0);
                }
                drawImageMode(digitImages[player.statPoints%10],96, 115, 0);
            }else if(phase==1){
                for(f=0;f<4;f++){
                    // Rows are 31 px apart. Each icon is cut from a strip at 25*f, 24 px wide.
                    drawImageClipped( barImages[22],skillTabCoords[0]+3+29,skillTabCoords[1]+3+f*31+23,  25 * f,0, 24, 24);
                    if(f!=selectedIndex){
                        drawImageMode(barImages[24],skillTabCoords[0]+3+29,skillTabCoords[1]+3+f*31+23,0);
                    }
                    drawImageMode(barImages[23],skillTabCoords[0]+29,skillTabCoords[1]+f*31+23, 0);
                    drawImageMode(barImages[18+f],skillTabCoords[4]+29,skillTabCoords[5]+f*31+23, 0);
                    fillRectOrLine( 5377035,skillTabCoords[0]+29,skillTabCoords[1]+30+f*31+23, 162-skillTabCoords[0], 1);
                }
                drawImageMode(barImages[36],93,185, 0);

                drawImageMode(popupImages[26],85,158, 0);
                drawImageMode(popupImages[28],77,123, 0);
                drawImageMode(popupImages[27],84,91,0);
                for (f=0;f<3;f++) {
                    drawImageMode(popupImages[25],skillTabCoords[(3+f)*2]+29,skillTabCoords[(3+f)*2+1]+23, 0);
                }
            }else if(phase==2){
                paintItemGrid();
            }else if(phase==3){
                for(f=0;f<3;f++){
                    // -1 marks an empty slot. Values 0-14, 15-29, 30-34 and 35-38 select sheets
                    // 25, 26, 27 and 28, with cells 25 px apart. For example, value 17 uses sheet
                    // 26 at x 50. A value of 39 or more draws no icon but still indexes shopNames
                    // for its label.
                    if(attriValues[f]==-1){
                        drawImageMode(barImages[24],mergeSlotCoords[f*2]+3+29,mergeSlotCoords[f*2+1]+3+23, 0);

                    }else if(attriValues[f]<15){
                        drawImageClipped( barImages[25],mergeSlotCoords[f*2]+3+29,mergeSlotCoords[f*2+1]+4+23, attriValues[f]* 25,0, 24, 22);
                    }else if(attriValues[f]<30){
                        drawImageClipped( barImages[26],mergeSlotCoords[f*2]+3+29,mergeSlotCoords[f*2+1]+4+23, (attriValues[f]-15) * 25,0, 24, 22);
                    }
                    else if(attriValues[f]<35){
                        drawImageClipped( barImages[27],mergeSlotCoords[f*2]+3+29,mergeSlotCoords[f*2+1]+4+23,  (attriValues[f]-30) * 25,0, 24, 22);

                    }else if(attriValues[f]<39){
                        drawImageClipped( barImages[28],mergeSlotCoords[f*2]+3+29,mergeSlotCoords[f*2+1]+4+23, (attriValues[f]-35)*25 ,0, 24, 22);
                    }
                    drawImageMode(barImages[23],mergeSlotCoords[f*2]+29,mergeSlotCoords[f*2+1]+23, 0);
                    setColor(0x804040);
                    if(attriValues[f]!=-1){
                        drawSmallText( shopNames[attriValues[f]],mergeSlotCoords[f*2]+15-getTextWidth(shopNames[attriValues[f]])/2+29, mergeSlotCoords[f*2+1]+34+23);
                    }
                }
                // Toggles on every paint, so the blink rate follows the repaint rate.
                if(blinkPhase==0){
                    blinkPhase=1;
                }else{
                    blinkPhase=0;
                }
                if(ready){
                    byte progress;
                    // Progress is mergeTimer*20, so ticks 0..4 give 0,20,...,80. From tick 5 it is
                    // pinned at 100.
                    if(mergeTimer<5){
                        progress=(byte) (mergeTimer*20);
                    }else{
                        progress=100;
                    }

                    drawProgressBar( 54, 151, 130, 3 ,progress );
                    byte icon=-1;
                    if(mergeTimer==5){
                        // The merge is rolled once, on the tick mergeTimer reaches 5. It succeeds
                        // when luck/2+30 exceeds randomRange(0,99). For example, luck 20
                        // gives a threshold of 40.
                        if(player.luck/2+30>randomRange(0,99)){
                            attriValues[2]=mergeCards((byte)attriValues[0],(byte)attriValues[1]);
                        }else{
                            attriValues[2]=-1;
                        }
                        if(attriValues[2]!=-1){
                            player.inventory[attriValues[2]]++;
                        }
                        // Both input slots are emptied whatever the outcome, so the consumed cards
                        // are gone even when the merge fails.
                        attriValues[1]=attriValues[0]=-1;
                    }else if(mergeTimer==7||mergeTimer==9){
                        icon=31;
                    }else if(mergeTimer==8||mergeTimer>=10){
                        icon=32;
                    }
                    if(attriValues[2]==-1){
                        // A failed merge shifts to icons 29/30. The -1 case becomes -3, which is
                        // still skipped by the icon>0 test.
                        icon=(byte)(icon-2);
                    }
                    if(icon>0)
                        drawImageMode(barImages[icon],(screenWidth-barImages[icon].getWidth())/2,150-barImages[icon].getHeight()+23, 0);
                    // Wrapping back to 100 keeps mergeTimer at 10 or above, so the final icon stays
                    // up and the counter cannot overflow.
                    if(mergeTimer>1000){
                        mergeTimer=100;
                    }else{
                        mergeTimer++;
                    }
                    blinkPhase=0;
                }else{
                    drawProgressBar( 54, 151, 130, 3 ,0 );
                    drawImageMode(popupImages[6-blinkPhase],mergeSlotCoords[selectedIndex*2]-blinkPhase+29,mergeSlotCoords[selectedIndex*2+1]-blinkPhase+23,0);
                }
            }
            drawOutlinedText("返回", screenWidth-rightMargin-getTextWidth("返回"), screenHeight-font.getHeight());
            drawOutlinedText("菜单移动:4628", 5,screenHeight- font.getHeight());
            // tooltipTimer counts down the remaining frames of the tooltip.
            if(tooltipTimer>0){
                int top=130;
                // Row 0 puts the tooltip at y 159, row 1 at 188, and any other row at 120.
                byte row=(byte)(selectedIndex/5-scrollRow);
                if(row==0){
                    top=top+29;
                }else if(row==1){
                    top=top+58;
                }else{
                    top=top-10;
                }

                drawFrame((screenWidth-176)/2,top,176,50, true, true );
                setColor(0xffffff);
                drawSmallText(  itemNames[selectedIndex], 40,top+19);

                tooltipTimer--;
            }
        } catch( Exception e)
        {

        }
    }
    public void paintShop() {
        setClipRect( 0, screenHeight-20, screenWidth , 20);
        drawStageBackground();
        drawHud();
        setClipRect( 0, 0, screenWidth , screenHeight );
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
            drawStageBackground();
            drawHud();
            if(shopMessage!=0){
                drawImageMode(dialogImages[0],65,3,0);
                drawImageMode(dialogImages[1],6,6,0);
                setColor(0xffffff);
                // Each entry spans three lines starting at shopMessage*3, and only the first two
                // are shown.
                drawSmallText(  dialogues[2][shopMessage*3], 74,13);
                drawSmallText(  dialogues[2][shopMessage*3+1], 74,29);
            }
            fillRectOrLine( 16776105, (screenWidth-157)/2-3, 81, 160, 145);
            drawFrame( (screenWidth-157)/2-3, 81, 160, 145, false, true);
            paintItemGrid();
        }
        if(eventFlag==-1){
            drawOutlinedText("返回", screenWidth-rightMargin-getTextWidth("返回"), screenHeight-bottomMargin);
        }else{
            drawOutlinedText("返回", screenWidth-rightMargin-getTextWidth("返回"), screenHeight-bottomMargin);
        }
        // The tooltip is suppressed while the prompt is open.
        if(tooltipTimer>0&&eventFlag!=-1){
            int top=130;
            byte row=(byte)(selectedIndex/5-scrollRow);
            if(row==0){
                top=top+29;
            }else if(row==1){
                top=top+58;
            }else{
                top=top-10;
            }
            drawFrame((screenWidth-176)/2,top,176,50, true, true );
            setColor(0xffffff);
            drawSmallText(  itemNames[selectedIndex], 40,top+19);

            tooltipTimer--;
        }

    }
    public void paintChest(int monster)
    {
        try{
            // Each tile row is {x, y, type}. Type -1 is not drawn at all.
            if(chests[monster][2]==-1){
                return;
            }
            int f;
            int f2;
            int counter = 0;
            // Types 0, 10 and 11 use case image 0 and all others use image 1. Either is anchored
            // bottom-centre on the tile point.
            if(chests[monster][2]!=0&&chests[monster][2]!=11&&chests[monster][2]!=10){
                f=1;
            }else{
                f=0;
            }
            drawImageAtCamera( caseImages[f], (chests[monster][0])-caseImages[f].getWidth()/2,chests[monster][1]-caseImages[f].getHeight(),0);

            if(chests[monster][2]==11){
                // 三列转轮的纵向偏移
                f=-53;
                // There are three reel columns 30 px apart. Each shows three symbols 28 px apart,
                // and frames overlay the top and bottom symbol.
                for( f2 = 0; f2 < 3; f2++)
                {
                    drawOverlay( caseImages[5+reels[f2][0]],chests[monster][0]-44+f2*30, chests[monster][1]-160+62+f,0);
                    drawOverlay( caseImages[5+reels[f2][1]],chests[monster][0]-44+f2*30,chests[monster][1]-160+90+f,0);
                    drawOverlay( caseImages[5+reels[f2][2]],chests[monster][0]-44+f2*30,chests[monster][1]-160+118+f,0);
                    drawOverlay( caseImages[4],chests[monster][0]-44+f2*30,chests[monster][1]-160+62+f,0);
                    drawOverlay( caseImages[4],chests[monster][0]-44+f2*30,chests[monster][1]-160+118+f,0);
                    // A reel whose attriValues entry is 0 blinks its indicator for 2 of every 4
                    // ticks.
                    if(animTick%4>=2&&attriValues[f2]==0){
                        drawOverlay( caseImages[14],chests[monster][0]-88+57+f2*30-caseImages[14].getWidth()/2,chests[monster][1]-160+148+f,0);
                    }else{
                        drawOverlay( caseImages[15],chests[monster][0]-88+57+f2*30-caseImages[15].getWidth()/2,chests[monster][1]-160+148+f,0);
                    }

                }
                // The side pieces move 0..3 px with animTick%4, in opposite directions.
                drawOverlay( caseImages[2],chests[monster][0]-88+34+1*(animTick%4),chests[monster][1]-160+99+f,0);
                drawOverlay( caseImages[3],chests[monster][0]-88+134-1*(animTick%4),chests[monster][1]-160+99+f,0);
                if(animTick>=1000){
                    animTick=0;
                }else{
                    animTick++;
                }
            }else if(chests[monster][2]==1&&freezeTimer>3){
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
                // The shown drop advances one rewardItems entry every 10 paints. Once the index passes
                // the array end, the exception ends this method's drawing.
                int chainIdx=rewardItems[(freezeTimer-4)/10]%15;
                // This fill is given screen coordinates with the camera already subtracted, while
                // drawOverlay below is given world coordinates.
                fillRectOrLine( 0, chests[monster][0]-15-cameraX2,chests[monster][1]-75-26-cameraY2, 30, 30);
                // storyProgress 20 forces icon column 50 (index 2) and a fixed label instead of the
                // rewardItems choice.
                if(player.storyProgress!=20){
                    drawImageClippedIfVisible( itemImages[0],chests[monster][0]-12 ,chests[monster][1]-75-clipHeight,chainIdx*25,0,24,clipHeight);
                }else{
                    drawImageClippedIfVisible(itemImages[0], chests[monster][0]-12, chests[monster][1]-75-clipHeight,50,0, 24,clipHeight);
                }
                drawOverlay(itemImages[1],chests[monster][0]-15,chests[monster][1]-75-26,0);
                String label;
                int textX,textY;
                if(player.storyProgress!=20){
                    label=shopNames[itemIndex+chainIdx];
                    textX=chests[monster][0]-getTextWidth(shopNames[itemIndex+chainIdx])/2-cameraX2;
                    textY=chests[monster][1]-40-clipHeight-cameraY2;
                }else{
                    label="水帘珠";
                    textX=chests[monster][0]-getTextWidth(label)/2-cameraX2;
                    textY=chests[monster][1]-40-clipHeight-cameraY2;
                }
                drawOutlinedText(label,textX,textY);
            }
            // Counts every paint of a type-1 tile, including the first 4 that draw nothing.
            if(chests[monster][2]==1){
                freezeTimer++;
            }
        }catch(Exception e){
        }
    }
    public void paintDialogBox(byte kind,int x,int y)
    {
        drawImageMode(dialogImages[0],65,3,0);
        // -1 in battleOrder means no portrait.
        if(battleOrder[kind][phase]!=-1){
            drawImageMode(dialogImages[battleOrder[kind][phase]],6,8,0);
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
            drawImageAtCamera( playerImages[animTick3%2+0],x ,y-playerImages[animTick3%2+0].getHeight(),player.facing);
        }


    }


	 
	 public void drawScene(){
		   try {  
		    int groupOffset, k, l;
		    if(dialogId == 0){
	    	if(phase != 11){
   	    		drawImageMode(dialogImages[0], 65, 3, 0);
   	    		if(battleOrder[dialogId][phase] != -1){
   	    			drawImageMode(dialogImages[battleOrder[dialogId][phase]], 6, 8, 0);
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
			drawImageAtCamera(playerImages[animTick%2], player.x, player.y-playerImages[animTick%2].getHeight(), 0);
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
	    	groupOffset = 5 * (animTick3 % 2);
	    	int i1;
	    	if(player.facing == 0){
		    	i1 = player.x-actionTable[k][groupOffset+1];
    		}else{
    			// Facing other than 0 mirrors the offset against the sprite width, so the anchor
    			// stays on the same body point when flipped.
    			i1 = player.x-(playerImages[actionTable[k][groupOffset]].getWidth() - actionTable[k][groupOffset+1]);
    		}
   			drawImageAtCamera(playerImages[k + animTick3 % 2], i1, player.y - playerImages[k + animTick3 % 2].getHeight(), player.facing);
	    }else if(dialogId==1 || (dialogId >= 3 && dialogId <= 11) || (dialogId >= 13 && dialogId <= 16) || dialogId == 18 || dialogId == 22){
	    	k = 0;
	    	l = 0;
	    	groupOffset = 5 * (animTick3 % 2);
	    	int i;
	    	if(player.facing == 0){
		    	i = player.x-actionTable[k][1 + groupOffset];
    		}else{
    			i = player.x-(playerImages[actionTable[k][groupOffset]].getWidth() - actionTable[k][1 + groupOffset]);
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
	    	paintDialogBox(dialogId, i, j);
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
	    	int i=cameraX2+30;
	    	int j=groundY[dialogId];
	    	drawImageAtCamera(dialogImages[14+animTick3%2], i-20, j-dialogImages[14+animTick3%2].getHeight(), 0);
	    	drawImageAtCamera(dialogImages[16+animTick3%2], i+30, j-dialogImages[16+animTick3%2].getHeight(), 0);
	   	 	// Phases 2 and 7 draw their own sprite at this spot in place of the header.
	   	 	if(phase != 2 && phase != 7) paintDialogBox(dialogId, i, j);
	   	 	if(phase < 2){
	   	 		drawImageAtCamera(dialogImages[12+animTick3%2], i+95, j-dialogImages[12+animTick3%2].getHeight() , 0);
	   	 	}else if(phase == 2){
	   	 		drawImageAtCamera(playerImages[0+animTick3%2], i, j-playerImages[0+animTick3%2].getHeight(), 0);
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
	   	 		drawImageAtCamera(playerImages[0+animTick3%2], i, j-playerImages[0+animTick3%2].getHeight(), 0);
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
	    	player.facing = 0;
	    	// Pins the player left of the view every frame in this scene, overriding any movement.
	    	player.x = cameraX2+40;
	    	int i=player.x-22;
	    	int j=groundY[dialogId];
	    	if(phase == -1 && animStep <= 20){
	   	 		drawImageAtCamera(dialogImages[12+animStep%3], cameraX2+screenWidth-animStep*2,j-dialogImages[12+animStep%3].getHeight(),0);
	   	 		drawImageAtCamera(playerImages[0+animStep%2], i, j-playerImages[0+animStep%2].getHeight(), 0);
	   	 		// The entrance lasts 21 frames at 2 px per frame. The scene advances only when
	   	 		// animStep reaches exactly 20 during phase -1.
	   	 		if(phase == -1 && animStep == 20) phase++;
	   	 	}
	    	drawImageAtCamera(dialogImages[8+animStep%2], i-20, j-dialogImages[8+animStep%2].getHeight(), 0);
	    	drawImageAtCamera(dialogImages[10+animStep%2], i+30, j-dialogImages[10+animStep%2].getHeight(), 0);
	    	if(phase >= 0){
		    	paintDialogBox(dialogId, i, j);
		    	drawImageAtCamera(dialogImages[6+animStep%2], cameraX2-45+screenWidth, j-dialogImages[6+animStep%2].getHeight(),0);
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
	        		if(player.storyProgress == 21)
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
	    // drawDialog updates the effects itself.
	    if(dialogId != 12)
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
		    	if((i = player.x-cameraX2-screenWidth/2) > 5)
		    		cameraX2+=5;
		    	else if(i < -5)
		    		cameraX2-=5;
		    	else{
		    		cameraX2 = player.x-screenWidth/2;
		    		phase = 0;
		    	}
		    }
		    if(facingLeft){
		    	// The idle sprite stays until tick 8 of phase 5, when poseTable frames replace it.
		    	if(phase < 5 || phase < 6 && animTick < 8)
		    		drawImageAtCamera(playerImages[25+animTick3%2], player.x-19, 183-playerImages[25+animTick3%2].getHeight(), 0);
		    	if(phase < 5) drawImageAtCamera(monsterImages[21+1][5], player.x+56-25,183-monsterImages[21+1][5].getHeight(),0);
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
			    	// from cameraX2, the same offset phases 3 to 5 draw it at, so the handoff has
			    	// no jump. Phase 1 resets the counter to 0 so the slide can replay.
			    	drawImageAtCamera(dialogImages[9+animTick3%3], cameraX2+accessoryType*3-dialogImages[9+animTick3%3].getWidth(), 183-dialogImages[9+animTick3%3].getHeight(), 1);
			    	if(accessoryType>11) phase = 3;
			    	else accessoryType++;
			    }
			    else if(phase == 3){
			        drawImageMode(dialogImages[0], 65, 3, 0);
			        drawImageMode(dialogImages[1],6,6, 0);
			        setColor(0xffffff);
			        drawSmallText("悟空,怪物解决了", 74, 13);
			        drawSmallText("么?", 74, 30);
			
			        drawImageAtCamera(dialogImages[7+animTick3%2], cameraX2+36-dialogImages[7+animTick3%2].getWidth(), 183-dialogImages[7+animTick3%2].getHeight(), 1);
			    } 
			    else if(phase == 4){
			        drawImageMode(dialogImages[0], 65, 3, 0);
			        drawImageMode(dialogImages[6],6,6, 0);
			        setColor(0xffffff);

			        drawSmallText("哼！……", 74, 13);
			
			        drawImageAtCamera(dialogImages[7+animTick3%2], cameraX2+36-dialogImages[7+animTick3%2].getWidth(), 183-dialogImages[7+animTick3%2].getHeight(), 1);
			        animTick = 0;
			    }
			    else if(phase == 5){
			      int offset = 36;
			      // The sprite holds at 36 until tick 16, then retreats 8 px per tick: 32, 24, 16,
			      // 8, 0 and -8 for ticks 16 to 21.
			      if(animTick == 16) offset = 32;
			      else if(animTick > 16 && animTick < 22) offset = 32 - (animTick-16)*8;
			      drawImageAtCamera(dialogImages[7+animTick3%2], cameraX2+offset-dialogImages[7+animTick3%2].getWidth(), 183-dialogImages[7+animTick3%2].getHeight(), 1);
			      if(animTick >= 8){
			          // poseTable holds 14 rows of three ints, and this reads row animTick-8.
			          // animTick runs 8..21 in this phase, so rows 0..13 are used; adding frames
			          // means adding rows and raising the stop value of 21 together.
			          drawImageAtCamera(playerImages[poseTable[3*(animTick-8)]], player.x-poseTable[3*(animTick-8)+1], poseTable[3*(animTick-8)+2] - playerImages[poseTable[3*(animTick-8)]].getHeight(), 0);
			      }
			      if(animTick < 6)
			      	drawImageAtCamera(monsterImages[22][0+animTick%2], player.x+56-24, 183-monsterImages[22][0+animTick%2].getHeight(), 0);
			      else if(animTick < 22)
			      	drawImageAtCamera(monsterImages[22][2], player.x+56-35-(animTick-6)*9, 183-monsterImages[22][2].getHeight(), 0);
			      // Impact bursts fire for one frame each, at ticks 8 and 9 on the player and 16
			      // to 18 on the retreating sprite.
			      if(animTick == 8)
			    	  drawImageAtCamera(effectImages[4], player.x-5, 143, 0);
			      else if(animTick == 9)
			    	  drawImageAtCamera(effectImages[3], player.x-15, 133, 0);
			      if(animTick == 16)
			    	  drawImageAtCamera(effectImages[4], cameraX2+20, 133, 0);
			      else if(animTick == 17)
			    	  drawImageAtCamera(effectImages[4], cameraX2+11, 133, 0);
			      else if(animTick == 18)
			    	  drawImageAtCamera(effectImages[3], cameraX2-8, 128, 0);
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
			      drawImageAtCamera(dialogImages[7+animTick3%2], cameraX2+10, 183-dialogImages[7+animTick3%2].getHeight(), 0);
			      drawImageAtCamera(playerImages[0+animTick3%2], player.x-playerImages[0+animTick3%2].getWidth(), 183-playerImages[0+animTick3%2].getHeight(), 1);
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
		    		drawImageAtCamera(playerImages[25+animTick3%2], player.x-19, 183-playerImages[25+animTick3%2].getHeight(), 1);
		    	if(phase < 5) drawImageAtCamera(monsterImages[21+1][5], player.x-56-25,183-monsterImages[21+1][5].getHeight(),1);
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
			    	// Mirror of the left-facing slide: it ends at cameraX2-36+screenWidth, the
			    	// position phases 3 to 5 use on this side.
			    	drawImageAtCamera(dialogImages[9+animTick3%3], cameraX2-accessoryType*3+screenWidth, 183-dialogImages[9+animTick3%3].getHeight(), 0);
			    	if(accessoryType>11) phase = 3;
			    	else accessoryType++;
			    }
			    else if(phase == 3){
			        drawImageMode(dialogImages[0], 65, 3, 0);
			        drawImageMode(dialogImages[1],6,6, 0);
			        setColor(0xffffff);
			        drawSmallText("悟空啊,怪物解决了", 74, 13);
			        drawSmallText("么?", 74, 30);
			
			        drawImageAtCamera(dialogImages[7+animTick3%2], cameraX2-36+screenWidth, 183-dialogImages[7+animTick3%2].getHeight(), 0);
			    } 
			    else if(phase == 4){
			        drawImageMode(dialogImages[0], 65, 3, 0);
			        drawImageMode(dialogImages[6],6,6, 0);
			        setColor(0xffffff);

			        drawSmallText("哼！……", 74, 13);
			
			        drawImageAtCamera(dialogImages[7+animTick3%2], cameraX2-36+screenWidth, 183-dialogImages[7+animTick3%2].getHeight(), 0);
			        // Reset every frame of phase 4 so phase 5 always starts its timeline at tick
			        // 0.
			        animTick = 0;
			    }
			    else if(phase == 5){
			      int offset = 36;
			      if(animTick == 16) offset = 32;
			      else if(animTick > 16 && animTick < 22) offset = 32 - (animTick-16)*8;
			      drawImageAtCamera(dialogImages[7+animTick3%2], cameraX2-offset+screenWidth, 183-dialogImages[7+animTick3%2].getHeight(), 0);
			      if(animTick >= 8){
			          drawImageAtCamera(playerImages[poseTable[3*(animTick-8)]], player.x+poseTable[3*(animTick-8)+1]-20, poseTable[3*(animTick-8)+2] - playerImages[poseTable[3*(animTick-8)]].getHeight(), 1);
			      }
			      if(animTick < 6)
			      	drawImageAtCamera(monsterImages[22][0+animTick%2], player.x-56-24, 183-monsterImages[22][0+animTick%2].getHeight(), 1);
			      else
			      	drawImageAtCamera(monsterImages[22][2], player.x-56-24+(animTick-6)*9, 183-monsterImages[22][2].getHeight(), 1);
			      if(animTick == 8)
			    	  drawImageAtCamera(effectImages[4], player.x-5, 143, 1);
			      else if(animTick == 9)
			    	  drawImageAtCamera(effectImages[3], player.x-15, 133, 1);
			      if(animTick == 16)
			    	  drawImageAtCamera(effectImages[4], cameraX2+138, 133, 1);
			      else if(animTick == 17)
			    	  drawImageAtCamera(effectImages[4], cameraX2+147, 133, 1);
			      else if(animTick == 18)
			    	  drawImageAtCamera(effectImages[3], cameraX2+147, 128, 1);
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
			      drawImageAtCamera(dialogImages[7+animTick3%2], cameraX2+screenWidth-10-dialogImages[7+animTick3%2].getWidth(), 183-dialogImages[7+animTick3%2].getHeight(), 1);
			      drawImageAtCamera(playerImages[0+animTick3%2], player.x, 183-playerImages[0+animTick3%2].getHeight(), 0);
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

	public void handleLevelSelectKey() {
		if (levelSelectMode == 0) {
			if (keyCode == KEY_LEFT || keyCode == KEY_RIGHT || keyCode == KEY_NUM4 || keyCode == KEY_NUM6) {
				levelSelectMode = 1;
				selectedExit = 0;
				animTick = 0;
			}
			else if (player.storyProgress >= 7 + 1 * 5
					&& (keyCode == KEY_FIRE || keyCode == KEY_NUM5)) {
				loadingImages = new Image[1];
				loadImages(loadingImages, 0, "loading1",
						levelStart, levelStart);
				gameState = 21;
				loadStep = 0;
				// Levels 7 and 8 keep their number as the stage. Level 10 maps to stage 9, level 6
				// to 15 and level 9 to 16; all other levels map to the level plus one.
				if (levelStart == 7 || levelStart == 10 - 2) {
					stage = (byte) levelStart;
				}
				else if (levelStart == 10) {
					stage = (byte) ((byte) 5 * 2 - 1);
				}
				else if (levelStart == 6) {
					stage = (byte) (7 * 2 + 1);
				}
				else if (levelStart == 10 - 1) {
					stage = (byte) (8 * 2);
				}
				else {
					stage = (byte) (levelStart + 1);
				}
				backgroundImages = null;
				return;
			}
		}
		if (levelSelectMode == 1) {
			// Each levelLinks step is 3 bytes, and the third byte of a step is the level it
			// leads to.
			byte stepCount = (byte) (levelLinks[levelStart].length / 3);
			// Level 1 offers 1, 2 or 3 steps as player.storyProgress reaches -1, below 6 or below 8. At 8
			// or more, all steps are offered.
			if (levelStart == 1) {
				if (player.storyProgress == -1) {
					stepCount = 1;
				}
				else if (player.storyProgress < 5 + 1) {
					stepCount = 2;
				}
				else if (player.storyProgress < 7 + 1) {
					stepCount = 3;
				}
			}

			// Levels 5 and 9 show only their first step until player.storyProgress reaches 11 and 21
			// respectively.
			if (levelStart == 5 && player.storyProgress < 10 + 1) {
				stepCount = 1;
			}
			if (levelStart == 10 - 1 && player.storyProgress < 20 + 1) {
				stepCount = 1;
			}

			switch (keyCode) {
				case KEY_SOFT_RIGHT:
					levelSelectMode = 0;
					break;
				case KEY_SOFT_LEFT:
				case KEY_FIRE:
				case KEY_NUM5:
					if (selectedExit != -1) {
						levelSelectMode = 2;
						phase = levelLinks[levelStart][selectedExit
								* 3 + 2];
						levelStart = phase;
					}
					break;
				case KEY_RIGHT:
				case KEY_NUM6:
					// Left and right wrap around the available steps.
					if (selectedExit <= 0) {
						selectedExit = (byte) (stepCount - 1);
					}
					else {
						selectedExit--;
					}
					break;
				case KEY_LEFT:
				case KEY_NUM4:
					if (selectedExit >= stepCount - 1) {
						selectedExit = 0;
					}
					else {
						selectedExit++;
					}
					break;
			}

			animTick = 0;
		}
	}

	public void handleAttributePanelKey() {

		switch (keyCode) {
			case KEY_SOFT_RIGHT:
			case KEY_STAR:
				if (stage == 9) {
					phase = savedPhase;
					animTick = savedAnimTick;
				}
				closeAttributePanel();
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5:

				if (phase == 0) {
					// Each point bought raises one stat, capped at 99. Stats 1 and 2 also add 5 to
					// two derived values.
					if (player.statPoints > 0) {
						if (selectedIndex == 0 && player.strength < 99) {
							player.strength++;
							player.statPoints--;
						}
						else if (selectedIndex == 1 && player.intelligence < 99) {
							player.intelligence++;
							player.statPoints--;
							player.maxMp += 5;
							player.mp += 5;
						}
						else if (selectedIndex == 2 && player.constitution < 99) {
							player.constitution++;
							player.statPoints--;
							player.maxHp += 5;
							player.hp += 5;
						}
						else if (selectedIndex == 3 && player.luck < 99) {
							player.luck++;
							player.statPoints--;
						}
					}
				}
				else if (phase == 1) {
					// Any items held in slots 0 and 1 are returned to the inventory; -1 marks an
					// empty slot.
					if (attriValues[0] != -1) {
						player.inventory[attriValues[0]]++;
					}
					if (attriValues[1] != -1) {
						player.inventory[attriValues[1]]++;
					}
					clearImages(barImages, 0,
							barImages.length - 1);
					clearImages(popupImages, 0,
							popupImages.length - 1);
					// A special move needs at least 30 mp, which it spends below. It is
					// barred on the same stages as items 15 to 18, and while player.state is 3, 4,
					// 5, 6 or 12, except for move 3.
					if (player.mp >= 3 * 10
							&& (stage != 2 * 2 - 2 && stage != 3 * 2 - 3
									&& stage != 4 * 2 - 4
									&& stage != 7
									&& stage != 8
									&& stage != 10 - 1
									&& stage != 15)
							&& ((player.state != 3
									&& player.state != 4
									&& player.state != 5
									&& player.state != 12
									&& player.state != 6) || selectedIndex == 3)) {
						// Move 3 is also limited to player.storyProgress 6 to 18, which matches the larger
						// menu limit used by keys 50 and 56.
						if ((selectedIndex != 3)
								|| (player.storyProgress >= 6 && player.storyProgress <= 18)) {
							player.mp -= 3 * 10;
							// Moves 0 to 3 map to gameState 27 to 30.
							gameState = (byte) (27 + selectedIndex);
							animStep = 0;
							if (selectedIndex == 0) {
								extraImages = new Image[1 * 2 + 2];
								loadImages(extraImages, 0,
										"vol", 0, 0);
								loadImages(extraImages, 1,
										"vol", 3, 3);
							}
							else if (selectedIndex == 1) {
								extraImages = new Image[1 * 2 + 2];
								loadImages(extraImages, 0,
										"vol", 0, 0);
								loadImages(extraImages, 1,
										"vol", 4, 4);
							}
							else if (selectedIndex == 2) {
								extraImages = new Image[3];
								loadImages(extraImages, 0,
										"vol", 0, 0);
								loadImages(extraImages, 1,
										"vol", 1, 2);
							}
							else if (selectedIndex == 3) {
								extraImages = new Image[5 * 2];
								loadImages(extraImages, 0,
										"npc", 6, 8);
								loadImages(extraImages, 3,
										"vol", 5, 9);
							}
						}
						else {
							gameState = menuReturnState;
							return;
						}
					}
					else {
						gameState = menuReturnState;
						return;
					}
				}
				else if (phase == 2) {
					if (eventFlag != -1) {
						if (player.inventory[selectedIndex] > 0
								&& selectedIndex < COL_LIMIT + 5) {
							phase = 3;
							player.inventory[selectedIndex]--;
							// Picking for a slot moves one item from the inventory into that slot,
							// then returns to phase 3 with the cursor on that slot.
							attriValues[eventFlag] = selectedIndex;
							selectedIndex = eventFlag;
							eventFlag = -1;
						}
					}
					else if (player.inventory[selectedIndex] > 0 && selectedIndex < COL_LIMIT + 5) {
						// Items 15 to 18 are refused on stages 2, 3, 4, 7, 8, 9 and 15. Every
						// other item can be used on any stage.
						if ((selectedIndex < 3 * 5
								|| selectedIndex > 6 * 3) || (stage != 2 * 2 - 2
								&& stage != 3 * 2 - 3
								&& stage != 4 * 2 - 4
								&& stage != 7 && stage != 8
								&& stage != 10 - 1 && stage != 15)) {
							// With count at 0, item 24 only sets running and is not consumed.
							// Otherwise each use consumes one item and one count.
							if (selectedIndex == 24
									&& count == 0) {
								running = true;
							}
							else if (selectedIndex == 24 && count != 0) {
								player.inventory[selectedIndex]--;
								count--;
								useItem((byte) selectedIndex);
							}
							else if (selectedIndex != 24) {
								player.inventory[selectedIndex]--;
								useItem((byte) selectedIndex);
							}
						}
					}
				}
				else if (phase == 3) {
					if (ready) {
						if (mergeTimer > 10) {

							ready = false;
							attriValues[2] = 38;
							selectedIndex = 0;
						}
					}
					else if (selectedIndex != 2) {
						// In phase 3, slots 0 and 1 return their item and reopen the picker for
						// that slot. Slot 2 arms ready, which accepts the next confirm only after
						// mergeTimer passes 10.
						if (attriValues[selectedIndex] != -1) {
							player.inventory[attriValues[selectedIndex]]++;
						}
						eventFlag = (byte) selectedIndex;
						phase = 2;
						selectedIndex = 0;
						scrollRow = 0;
					}
					else {
						mergeTimer = 0;
						ready = true;
					}
				}
				break;
			case KEY_RIGHT:
				// Phases cycle 0 to 3 and wrap, but only while no slot is being picked and ready
				// is not armed.
				if (eventFlag == -1 && !ready) {
					if (phase < 3) {
						phase++;
					}
					else {
						phase = 0;
					}
					selectedIndex = 0;
					scrollRow = 0;
					if (phase == 2) {
						tooltipTimer = 8;
					}
					else {
						tooltipTimer = 0;
					}
				}
				break;
			case KEY_LEFT:
				if (eventFlag == -1 && !ready) {
					if (phase > 0) {
						phase--;
					}
					else {
						phase = 3;
					}
					selectedIndex = 0;
					scrollRow = 0;
					if (phase == 2) {
						tooltipTimer = 8;
					}
					else {
						tooltipTimer = 0;
					}
				}
				break;
			case KEY_NUM2:
				// Phase 0 is a 2x2 grid with 0 and 1 on top and 2 and 3 below. Keys 50 and 56 swap
				// rows; keys 52 and 54 swap columns.
				if (phase == 0) {
					if (selectedIndex == 0) {
						selectedIndex = 2;
					}
					else if (selectedIndex == 1) {
						selectedIndex = 3;
					}
					else if (selectedIndex == 2) {
						selectedIndex = 0;
					}
					else if (selectedIndex == 3) {
						selectedIndex = 1;
					}
				}
				else if (phase == 1) {
					if (cameraX != 1) {
						selectedSkill = 0;
						exitRequested = true;
						break;
					}
					int limit = 2;
					if (player.storyProgress >= 5 + 1
							&& player.storyProgress <= 12 + 6) {
						limit = 3;
					}
					if (selectedIndex > 0) {
						selectedIndex--;
					}
					else {
						selectedIndex = limit;
					}
				}
				else if (phase == 2) {
					if (selectedIndex > 4) {
						selectedIndex -= 5;
						tooltipTimer = 8;
					}
					if ((selectedIndex / 5) < scrollRow) {
						scrollRow = (byte) (selectedIndex / 5);
					}
				}
				break;
			case KEY_NUM4:
				if (phase == 0) {
					if (selectedIndex == 0) {
						selectedIndex = 1;
					}
					else if (selectedIndex == 1) {
						selectedIndex = 0;
					}
					else if (selectedIndex == 2) {
						selectedIndex = 3;
					}
					else if (selectedIndex == 3) {
						selectedIndex = 2;
					}
				}
				else if (phase == 2) {
					if (selectedIndex > 0) {
						selectedIndex--;
						tooltipTimer = 8;
					}
					if ((selectedIndex / 5) < scrollRow) {
						scrollRow = (byte) (selectedIndex / 5);
					}
				}
				else if (phase == 3) {
					if (!ready) {
						if (selectedIndex > 0) {
							selectedIndex--;
						}
						else {
							selectedIndex = 2;
						}
					}
				}
				break;
			case KEY_NUM6:
				if (phase == 0) {
					if (selectedIndex == 0) {
						selectedIndex = 1;
					}
					else if (selectedIndex == 1) {
						selectedIndex = 0;
					}
					else if (selectedIndex == 2) {
						selectedIndex = 3;
					}
					else if (selectedIndex == 3) {
						selectedIndex = 2;
					}
				}
				else if (phase == 2) {
					if (selectedIndex < COL_LIMIT + 5 * 2 - 3) {
						selectedIndex++;
						tooltipTimer = 8;
					}
					if ((selectedIndex / 5) - scrollRow >= 3) {
						scrollRow = (byte) ((selectedIndex / 5) - 2);
					}
				}
				else if (phase == 3) {
					if (!ready) {
						if (selectedIndex < 2) {
							selectedIndex++;
						}
						else {
							selectedIndex = 0;
						}
					}
				}
				break;
			case KEY_NUM8:
				if (phase == 0) {
					if (selectedIndex == 0) {
						selectedIndex = 2;
					}
					else if (selectedIndex == 1) {
						selectedIndex = 3;
					}
					else if (selectedIndex == 2) {
						selectedIndex = 0;
					}
					else if (selectedIndex == 3) {
						selectedIndex = 1;
					}
				}
				else if (phase == 1) {
					if (cameraX != 1) {
						selectedSkill = 0;
						exitRequested = true;
						break;
					}
					int limit = 2;
					if (player.storyProgress >= 5 + 1
							&& player.storyProgress <= 12 + 6) {
						limit = 3;
					}
					if (selectedIndex < limit) {
						selectedIndex++;
					}
					else {
						selectedIndex = 0;
					}
				}
				else if (phase == 2) {
					if (selectedIndex < COL_LIMIT + 5 * 1) {
						selectedIndex += 5;
						tooltipTimer = 8;
					}
					if (selectedIndex > COL_LIMIT + 5 * 2 - 3) {
						selectedIndex = COL_LIMIT + 5 * 2 - 3;
					}
					if ((selectedIndex / 5) - scrollRow >= 3) {
						scrollRow = (byte) ((selectedIndex / 5) - 2);
					}
				}
				break;
		}
	}

	public void handleShopKey() {
		if (eventFlag == -1) {
			switch (keyCode) {
				case KEY_RIGHT:
				case KEY_LEFT:
				case KEY_NUM4:
				case KEY_NUM6:
					if (phase == 0) {
						phase = 1;
					}
					else {
						phase = 0;
					}
					break;
				case KEY_SOFT_RIGHT:
					gameState = 8;

					clearImages(barImages, 0,
							barImages.length - 1);
					clearImages(popupImages, 0,
							popupImages.length - 1);
					clearImages(dialogImages, 0,
							dialogImages.length - 1);
					break;
				case KEY_SOFT_LEFT:
				case KEY_FIRE:
				case KEY_NUM5:
					loadImages(popupImages, 0, "popup", 0, 4);
					loadImages(barImages, 23,
							"item", 23,
							28);
					loadImages(barImages, 34,
							"item", 34,
							35);
					eventFlag = phase;
					shopMessage = 0;
					phase = 2;
					selectedIndex = 0;
					scrollRow = 0;
					tooltipTimer = 8;
					break;
			}
		}
		else {
			switch (keyCode) {
				case KEY_RIGHT:
				case KEY_NUM6:
					// Cursor movement is locked while shopMessage shows a result message.
					if (selectedIndex < COL_LIMIT + 5 * 2 - 3 && shopMessage == 0) {
						selectedIndex++;
						tooltipTimer = 8;
					}
					// The item grid is 5 cells wide and the window shows 3 rows, starting at row
					// scrollRow. For example, moving to item 15 (row 3) while scrollRow is 0
					// scrolls the window to start at row 1.
					if ((selectedIndex / 5) - scrollRow >= 3) {
						scrollRow = (byte) ((selectedIndex / 5) - 2);
					}
					break;
				case KEY_LEFT:
				case KEY_NUM4:
					if (selectedIndex > 0 && shopMessage == 0) {
						selectedIndex--;
						tooltipTimer = 8;
					}
					// Moving up or left past the first visible row scrolls the window so the
					// selected row becomes the top row.
					if ((selectedIndex / 5) < scrollRow) {
						scrollRow = (byte) (selectedIndex / 5);
					}
					break;
				case KEY_DOWN:
				case KEY_NUM8:
					if (selectedIndex < COL_LIMIT + 5 * 1 && shopMessage == 0) {
						selectedIndex += 5;
						tooltipTimer = 8;
					}
					// Moving down adds 5 only below index 35, then clamps to the last item, 37
					// (COL_LIMIT + 5 * 2 - 3). For example, 34 becomes 39 and is clamped to 37.
					if (selectedIndex > COL_LIMIT + 5 * 2 - 3) {
						selectedIndex = COL_LIMIT + 5 * 2 - 3;
					}
					if ((selectedIndex / 5) - scrollRow >= 3) {
						scrollRow = (byte) ((selectedIndex / 5) - 2);
					}
					break;
				case KEY_UP:
				case KEY_NUM2:
					if (selectedIndex > 4 && shopMessage == 0) {
						selectedIndex -= 5;
						tooltipTimer = 8;
					}
					if ((selectedIndex / 5) < scrollRow) {
						scrollRow = (byte) (selectedIndex / 5);
					}
					break;
				case KEY_SOFT_RIGHT:
					phase = eventFlag;
					eventFlag = -1;
					break;
				case KEY_SOFT_LEFT:
				case KEY_FIRE:
				case KEY_NUM5:
					// While a result message is showing, confirm only dismisses it.
					if (shopMessage != 0) {
						shopMessage = 0;

						return;
					}
					// eventFlag 0 means buying and any other value means selling. The shopMessage
					// results are: 1 means already at the cap of 99, 2 means too little
					// player.money, 3 means bought, 4 means unavailable or none owned, 5
					// means sold and 7 means cannot be sold.
					if (eventFlag == 0) {

						if (player.inventory[selectedIndex] == 99) {
							shopMessage = 1;
						}
						else {
							// itemPrices has 25 entries, indexes 0 to 24. Items from 25 up have no
							// price, so this test has to come before the itemPrices lookup.
							if (selectedIndex >= 25) {
								shopMessage = 4;
							}
							else {
								if (itemPrices[selectedIndex] > player.money) {
									shopMessage = 2;
									buyFailed = true;
								}
								else {
									player.money -= itemPrices[selectedIndex];
									player.inventory[selectedIndex]++;
									shopMessage = 3;
								}
							}
						}
					}
					else {

						if (player.inventory[selectedIndex] == 0) {
							shopMessage = 4;
						}
						else {
							// Items from index 25 up have no price entry, so they cannot be sold.
							if (selectedIndex >= 25) {
								shopMessage = 7;
							}
							else {
								if (player.inventory[selectedIndex] > 0) {
									shopMessage = 5;
									// Selling refunds 80% of the list price (4 * 20 / 100). The
									// multiplication runs before the integer division, so a price
									// of 100 gives 80 and a price of 40 gives 32.
									player.money += itemPrices[selectedIndex] * 4 * 20 / 100;
									player.inventory[selectedIndex]--;
								}
							}
						}
					}
					break;
			}
		}
	}

	public void advanceStep() {
		// Negative dialog ids ignore input, except -9, which closes on confirm.
		if (dialogId < 0) {
			if (dialogId == -9
					&& (keyCode == KEY_FIRE || keyCode == KEY_NUM5 || keyCode == KEY_SOFT_LEFT)) {
				clearImages(dialogImages, 0,
						dialogImages.length - 1);
				gameState = 8;
				player.storyProgress = -7;
				shakeTimer = 10;
				phase = 0;
				animTick = 0;
			}
			return;
		}
		if (keyCode == KEY_FIRE || keyCode == KEY_NUM5 || keyCode == KEY_SOFT_LEFT) {
			// The last step of a scene is sceneStepCounts[dialogId] - 1; confirming on it ends the
			// scene.
			if (phase < sceneStepCounts[dialogId] - 1) {
				if (dialogId == 0) {
					if (phase == 10) {
						animTick = 0;
					}
					// Scene 0 holds at step 11, and entering that step resets animTick.
					if (phase != 11) {
						phase++;
					}
				}
				else if (dialogId == 12) {
					// Scene 12 does not advance at steps 2 and 5. At step 5, each press cycles
					// animTick through 0 to 21.
					if (phase == 0 || phase == 1 || phase == 3 || phase == 4
							|| phase == 6 || phase == 7) {
						phase++;
					}
					if (phase == 5) {
						if (animTick < 21) {
							animTick++;
						}
						else {
							animTick = 0;
						}
					}
				}
				else if (dialogId == 17) {
					if (phase == 0 || phase == 6) {
						animTick = 0;
					}
					// Scene 17 holds at steps 2 and 7.
					if (phase != 2 && phase != 7) {
						phase++;
					}
				}
				else if (dialogId == 19) {
					phase++;
					if (phase == 1) {
						animTick3 = 0;
					}
					else if (phase == 2 && player.storyProgress == 21) {
						player.storyProgress = 22;
					}
				}
				else if (dialogId != 21 || phase != -1) {
					phase++;
				}
			}
			else {
				clearImages(dialogImages, 0,
						dialogImages.length - 1);
				if (dialogId == 0 || dialogId == 3 || dialogId == 4
						|| dialogId == 6 || dialogId == 8 || dialogId == 9
						|| dialogId == 14 || dialogId == 15 || dialogId == 16
						|| dialogId == 18 || dialogId == 19) {
					if (dialogId == 9) {
						player.storyProgress = 7;
					}
					gameState = 8;
					phase = 0;
					animTick = 0;
					stopTrack();
				}
				else if ((dialogId != 1 && dialogId != 5
						&& dialogId != 7 && dialogId != 10
						&& dialogId != 11 && dialogId != 12)
						&& !(dialogId == 13 && player.storyProgress == 6 + 5) && dialogId != 17) {
					if (dialogId == 21) {
						fillRectOrLine(0, 0, 0, screenWidth, screenHeight);
						unloadAssets();
						stage = 16;
						gameState = 17;
						dialogId = 22;
						loadLevel();
						loadImages(backgroundImages2, 0, "bg7",
								0, 6);
						loadImages(backgroundImages2, 2 * 7,
								"bg7", 2 * 7, 2 * 7 + 1);
						loadImages(backgroundImages2, 2 * 10,
								"bg7", 2 * 10, 2 * 10 + 4);
						Image[] images = new Image[5 * 2 + 5];
						loadImages(images, 2, "bg1", 2, 14);
						// Only indexes 2 to 14 of images are filled, and they are copied into
						// slots 25 to 35 in this order.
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
						loadImages(dialogImages, 0, "dialog",
								0, 10);
						loadImages(dialogImages, 11, "npc", 0, 5);
						player.x = 1200;
						// With x at 1200, the camera starts at 1160.
						cameraX2 = player.x
								- 40;
						phase = 0;
						animTick3 = 0;
					}
					else if (dialogId == 22) {
						resetState();
						gameState = 11;
						unloadAssets();
						loadImages(dialogImages, 0, "end", 2, 3);
						animTick = 0;
						playTrack(1, true);
					}
				}
				else {
					stopTrack();
					if (dialogId == 11) {
						// The menu cursor returns to the stage for scene 11, to 9 for scene 12,
						// and to 8 for scene 13 (when player.storyProgress is 11) and scene 17. Otherwise
						// it returns to the stage minus one.
						phase = stage;
					}
					else if (dialogId == 12) {
						phase = 9;
					}
					else if (dialogId != 13 && dialogId != 17) {
						phase = (byte) (stage - 1);
					}
					else {
						phase = 8;
					}
					gameState = 7;
					animTick3 = 0;
					levelSelectMode = 0;
					levelStart = phase;
					// Slots 0 to 11 hold bg0 and slot 12 holds popup 7.
					backgroundImages = new Image[13];
					loadImages(backgroundImages, 0, "bg0",
							0, 6 + 5);
					loadImages(backgroundImages, 6 + 5 + 1,
							"popup", 7, 7);
				}
				// Progress is saved whenever a scene ends, on every branch.
				saveState();
			}
		}
	}

    /**
     * Reacts only to fire, 5 or the left softkey. While survived is false, a press goes to the
     * menu (state 2) and returns. Otherwise the next scene is picked from stage and storyProgress:
     * a dialog (state 17) at a story step, or map state 7.
     */
    public void handleEndScreenKey() {
        // fire, 5 or left softkey
        if (this.keyCode == KEY_FIRE || this.keyCode == KEY_NUM5 || this.keyCode == KEY_SOFT_LEFT) {

            if (!this.survived) {
                unloadAssets();
                loadImages(this.dialogImages, 0, "menu", 0, 12);
                this.gameState = 2;
                this.phase = 1;

                this.animTick = 0;
                this.eventFlag = this.phase;
                return;

            } else if (this.stage == 1) {
                // Story steps: storyProgress 0→1 and 4→5 on stage 1, 7→8 on stage 5, 2→3 on stage
                // 6, and 1→2 and 3→4 at the stage 2 NPC. Each step plays once, because the state
                // moves past the value it checks.
                if (this.player.storyProgress == 0) {

                    this.player.storyProgress = 1;
                    this.dialogId = 1;
                    this.phase = 0;

                    loadImages(this.dialogImages, 0, "dialog", 0, 0);
                    loadImages(this.dialogImages, 1, "dialog", 4, 4);
                    this.gameState = 17;
                } else if (this.player.storyProgress == 4) {

                    this.player.storyProgress = 5;
                    this.dialogId = 7;
                    this.phase = 0;

                    loadImages(this.dialogImages, 0, "dialog", 0, 10);
                    loadImages(this.dialogImages, 4, "dialog", 4, 4);
                    loadImages(this.dialogImages, 8, "dialog", 8, 8);
                    loadImages(this.dialogImages, 10, "dialog", 10, 10);
                    loadImages(this.dialogImages, 11, "npc", 2, 5);

                    this.gameState = 17;
                } else {

                    this.phase = (byte) (this.stage - 1);
                    this.gameState = 7;
                    this.animTick3 = 0;
                    this.levelSelectMode = 0;
                    // The array is reallocated with 13 slots so that slot 12 can hold the popup
                    // frame loaded after the bg0 frames.
                    this.backgroundImages = new Image[13];
                    loadImages(this.backgroundImages, 0, "bg0", 0, 11);
                    loadImages(this.backgroundImages, 12, "popup", 7, 7);

                    stopTrack();

                }
            } else if (this.stage == 2 || this.stage == 3) {
                this.phase = (byte) (this.stage - 1);
                this.levelStart = this.phase;
                this.gameState = 7;
                this.levelSelectMode = 0;
                this.animTick3 = 0;
                this.backgroundImages = new Image[13];
                loadImages(this.backgroundImages, 0, "bg0", 0, 11);
                loadImages(this.backgroundImages, 12, "popup", 7, 7);

                stopTrack();
            } else if (this.stage == 4 || this.stage == 7 || this.stage == 8 || this.stage == 9 || this.stage == 17) {
                // Map index used as phase: stage-1 for stages 1, 2, 3, 5 and 6; 4→3, 7→7, 8→8,
                // 9→10, 17→6, 15→6, 16→9. levelStart is not set in the stage 1, 5 and 6 map
                // branches.
                this.phase = this.stage;
                if (this.stage == 4) {
                    this.phase = 3;
                } else if (this.stage == 9) {
                    this.phase = 10;
                } else if (this.stage == 17) {
                    this.phase = 6;
                }
                this.levelStart = this.phase;
                this.gameState = 7;
                this.levelSelectMode = 0;
                this.animTick3 = 0;
                this.backgroundImages = new Image[13];
                loadImages(this.backgroundImages, 0, "bg0", 0, 11);
                loadImages(this.backgroundImages, 12, "popup", 7, 7);

                stopTrack();
            } else if (this.stage == 5) {
                if (this.player.storyProgress == 7) {
                    this.player.storyProgress = 8;
                    this.dialogId = 10;
                    this.phase = 0;

                    // Item 35 is set only at the 7→8 step.
                    this.player.inventory[35] = 1;

                    loadImages(this.dialogImages, 0, "dialog", 0, 10);
                    loadImages(this.dialogImages, 11, "npc", 0, 5);
                    this.gameState = 17;
                    playTrack(3, true);

                } else {

                    this.phase = (byte) (this.stage - 1);
                    this.gameState = 7;
                    this.levelSelectMode = 0;
                    this.animTick3 = 0;
                    this.backgroundImages = new Image[13];
                    loadImages(this.backgroundImages, 0, "bg0", 0, 11);
                    loadImages(this.backgroundImages, 12, "popup", 7, 7);

                    stopTrack();

                }
            } else if (this.stage == 6) {
                if (this.player.storyProgress == 2) {
                    this.player.storyProgress = 3;
                    this.dialogId = 5;
                    this.phase = 0;
                    this.gameState = 17;

                    loadImages(this.dialogImages, 0, "dialog", 0, 0);
                    loadImages(this.dialogImages, 5, "dialog", 4, 5);
                    loadImages(this.dialogImages, 9, "dialog", 8, 8);
                    loadImages(this.dialogImages, 10, "npc", 2, 3);

                } else {

                    this.phase = (byte) (this.stage - 1);
                    this.gameState = 7;
                    this.animTick3 = 0;
                    this.levelSelectMode = 0;
                    this.backgroundImages = new Image[13];
                    loadImages(this.backgroundImages, 0, "bg0", 0, 11);
                    loadImages(this.backgroundImages, 12, "popup", 7, 7);

                    stopTrack();

                }
            } else if (this.stage == 10 || this.stage == 11 || this.stage == 14 || this.stage == 13) {
                // Stages 10, 11, 13 and 14 release their assets and return to stage 9 in state 8.
                this.stage = 9;
                this.gameState = 8;
                unloadAssets();
                startStage();
            } else if (this.stage == 12) {
                loadImages(this.dialogImages, 0, "dialog", 0, 5);
                loadImages(this.dialogImages, 6, "npc", 0, 8);
                this.gameState = 17;
                this.phase = -1;
                this.animStep = 0;
                this.dialogId = 21;
            } else if(this.stage==15) {
                this.phase = 6;
                this.levelStart = this.phase;
                this.gameState = 7;
                this.animTick3 = 0;
                this.levelSelectMode = 0;
                this.backgroundImages = new Image[13];
                loadImages(this.backgroundImages, 0, "bg0", 0, 11);
                loadImages(this.backgroundImages, 12, "popup", 7, 7);

                stopTrack();
            }  else if (this.stage == 16) {
                this.phase =9;
                this.levelStart = this.phase;
                this.gameState = 7;
                this.levelSelectMode = 0;
                this.animTick3 = 0;
                this.backgroundImages = new Image[13];
                loadImages(this.backgroundImages, 0, "bg0", 0, 11);
                loadImages(this.backgroundImages, 12, "popup", 7, 7);

                stopTrack();
            }
            this.survived = true;
        }
    }

    public void handleKeyInput() {

        {
            // '#' is handled before the dialog and action checks, so it works even during a dialog
            // or actions 8-10.
            if (this.keyCode == KEY_POUND) {
                loadImages(this.popupImages, 0, "popup", 0, 7);
                this.fullscreen = true;

            }
            // This return also skips the counter reset and the key history.
            if (this.dialogStep != -1 || this.player.state == 8 || this.player.state == 9 || this.player.state == 10)
                return;
            if (this.counter < 0)
                this.counter = 0;
            // Idle actions 0 and 2 restart the combo counter, so combos only build up during other
            // actions.
            if (this.player.state == 0 || this.player.state == 2)
                this.counter = 0;

            // Neither softkey returns. After changing gameState, the key still runs through the
            // freeze check, the switch (which has no case for it) and the history.
            if (this.keyCode == KEY_SOFT_LEFT) // left softkey
            {

                if (this.stage == 9) {
                    this.savedPhase = this.phase;
                    this.savedAnimTick = (byte) this.animTick;

                }
                loadImages(this.popupImages, 0, "popup", 0, 7);
                this.returnState = this.gameState;
                this.gameState = 13;

                this.phase = 0;
                this.selectedIndex = 0;
                stopTrack();

            } else if (this.keyCode == KEY_SOFT_RIGHT) // right softkey
            {
                this.previousState = this.gameState;
                this.gameState = 9;
            }

            if (this.freezeTimer > 0) {
                if (this.keyCode == KEY_FIRE || this.keyCode == KEY_NUM5) {

                    // While frozen, each fire press sets the first of attriValues[0..2] that is
                    // still 0. Filling the third slot also restarts animTick. Slots holding other
                    // values, such as the -1 set by the menu key, are passed over.
                    if (this.attriValues[0] == 0) {
                        this.attriValues[0] = 1;
                    } else if (this.attriValues[1] == 0) {
                        this.attriValues[1] = 1;
                    } else if (this.attriValues[2] == 0) {
                        this.attriValues[2] = 1;
                        this.animTick = 0;
                    }
                }
            }
            if (this.player.state == 7 || this.player.state == 11)
                return;

            if (this.stage == 7) {
                if (this.keyCode == KEY_UP || this.keyCode == KEY_NUM2) {
                    if (this.bossPhase >= 75) {
                        this.bossPhase -= 2;
                    }
                    // Clearing keyCode makes the history record 0 instead of the up key. bossPhase
                    // drops only while it is at least 75, so it settles at 73 or 74. For example,
                    // 76 becomes 74, and further presses change nothing.
                    this.keyCode = this.keyDown = 0;
                }
            } else {

                // In stage 9 phase 0, fire only moves to phase 1. Every key returns here, so none
                // reaches the switch or the history.
                if (this.stage == 9 && this.phase == 0) {

                    if (this.keyCode == KEY_FIRE || this.keyCode == KEY_NUM5) {
                        this.phase = 1;
                    }
                    return;
                } else if (this.stage == 10 || this.stage == 11 || this.stage == 12 || this.stage == 13
                        || this.stage == 14) {
                    // While blockCombat is 1 in stages 10-14, every key is swallowed. Fire counts
                    // only when blinkPhase is 1, moving it to 2.
                    if (this.blockCombat == 1) {
                        if ((this.keyCode == KEY_FIRE || this.keyCode == KEY_NUM5) && this.blinkPhase == 1) {

                            this.blinkPhase = 2;
                        }
                        return;
                    }
                }

                switch (this.keyCode) {
                    case KEY_FIRE:
                    case KEY_NUM5:
                        if (this.stage == 2) {
                            for (int i = 0; i < 3; i++) {
                                if (abs(this.player.x - hotspots[i][0]) < 40
                                        && abs(this.player.y - hotspots[i][1]) < 15) {
                                    // The three x positions are far more than 80 apart, so at most
                                    // one spot matches.
                                    if (i == 0) { // npc
                                        if (this.player.storyProgress == 1) {
                                            this.player.storyProgress = 2;
                                            this.phase = 0;
                                            this.dialogId = 4;
                                            loadImages(this.dialogImages, 0, "dialog", 0, 0);
                                            loadImages(this.dialogImages, 4, "dialog", 3, 4);
                                            loadImages(this.dialogImages, 13, "dialog", 11, 11);
                                            this.gameState = 17;

                                        } else if (this.player.storyProgress == 3) {
                                            this.player.storyProgress = 4;
                                            this.dialogId = 6;
                                            this.phase = 0;
                                            loadImages(this.dialogImages, 0, "dialog", 0, 0);
                                            loadImages(this.dialogImages, 4, "dialog", 3, 4);
                                            loadImages(this.dialogImages, 13, "dialog", 11, 11);
                                            this.gameState = 17;
                                        }

                                    } else if (i == 1) { // shop
                                        this.gameState = 18;
                                        loadImages(this.dialogImages, 0, "dialog", 0, 0);
                                        loadImages(this.dialogImages, 1, "dialog", 12, 12);
                                        loadImages(this.dialogImages, 2, "store", 0, 1);
                                        loadImages(this.popupImages, 5, "popup", 11, 12);
                                        this.eventFlag = -1;
                                        this.phase = 0;
                                        stopTrack();

                                    } else if (i == 2) {
                                        this.dialogId = 3;
                                        this.phase = 0;
                                        loadImages(this.dialogImages, 0, "dialog", 0, 0);
                                        loadImages(this.dialogImages, 13, "dialog", 15, 15);
                                        this.gameState = 17;

                                    }
                                }
                            }
                        } else if (this.stage == 8) {

                            if (abs(this.player.x - hotspots[3][0]) < 40
                                    && abs(this.player.y - hotspots[3][1]) < 15) {
                                this.gameState = 18;
                                loadImages(this.dialogImages, 0, "dialog", 0, 0);
                                loadImages(this.dialogImages, 1, "dialog", 12, 12);
                                loadImages(this.dialogImages, 2, "store", 0, 1);
                                loadImages(this.popupImages, 5, "popup", 11, 12);
                                this.eventFlag = -1;
                                this.phase = 0;
                                stopTrack();

                            }
                        } else if (this.stage == 9) {
                            for (int i = 0; i < 5; i++) {
                                // Doors use a tighter x tolerance (under 20) than the other
                                // hotspots (under 40). Because of the break, only the first
                                // matching door is entered.
                                if (abs(this.player.x - hotspots[4 + i][0]) < 20
                                        && abs(this.player.y - hotspots[4 + i][1]) < 15) {
                                    unloadAssets();
                                    this.stage = (byte) hotspots[4 + i][2];

                                    // Doors must be taken in the order 11, 13, 14, 10, 12 to move
                                    // storyProgress from 22 up to 27. Any other door, or a repeated
                                    // one, resets it to 22. For example, at 23, entering stage 13
                                    // gives 24, but entering stage 11 again gives 22.
                                    if (this.stage == 11 && this.player.storyProgress == 22) {
                                        this.player.storyProgress = 23;
                                    } else if (this.stage == 13 && this.player.storyProgress == 23) {
                                        this.player.storyProgress = 24;
                                    } else if (this.stage == 14 && this.player.storyProgress == 24) {
                                        this.player.storyProgress = 25;
                                    } else if (this.stage == 10 && this.player.storyProgress == 25) {
                                        this.player.storyProgress = 26;
                                    } else if (this.stage == 12 && this.player.storyProgress == 26) {
                                        this.player.storyProgress = 27;
                                    } else {
                                        this.player.storyProgress = 22;
                                    }

                                    // Entering a door switches to state 21 with a fresh load
                                    // sequence. blockCombat 1 makes stages 10-14 accept only the
                                    // fire key until blinkPhase advances.
                                    this.gameState = 21;
                                    this.loadStep = 0;
                                    this.loadingImages = null;
                                    this.blinkPhase = 0;
                                    this.animTick = 0;
                                    this.blockCombat = 1;
                                    break;
                                }
                            }
                        } else {
                            // Attacks are blocked while freezeTimer is positive; fire then only
                            // feeds the freeze slots above.
                            if (this.freezeTimer <= 0) {
                                // From idle (0 or 2), fire starts attack action 13 with counter at
                                // -1. From 5 or 6, the running frame is kept in lastAnim
                                // before switching to action 12. From 3 or 4, lastAnim is 0.
                                if (this.player.state == 0 || this.player.state == 2) {
                                    this.player.frame = 0;
                                    this.player.state = 13;
                                    this.actionSet = 5;
                                    this.actionLimit = 5;
                                    this.counter = -1;
                                } else if (this.player.state == 5 || this.player.state == 6
                                        || this.player.state == 3
                                        || this.player.state == 4) {

                                    if (this.player.state == 5 || this.player.state == 6) {
                                        this.lastAnim = this.player.frame;
                                    } else {
                                        this.lastAnim = 0;
                                    }

                                    this.player.frame = 0;
                                    this.player.state = 12;
                                    this.actionSet = 5;
                                    this.actionLimit = 4;
                                }
                            }
                        }
                        break;
                    case KEY_UP:
                    case KEY_NUM2:
                        if (this.stage == 4)
                            break;
                        if (!(this.player.state == 2 || this.player.state == 0 || this.player.state == 13
                                || this.player.state == 14))
                            break;
                        if (0 < this.counter && this.counter < 17 && (this.player.state == 13 || this.player.state == 14)) {
                            boolean ok = true;
                            // checking if valid for combo input
                            for (int i = 0; i < this.counter; i++) {
                                // Higher indexes hold older keys. The up key is refused when the
                                // counted history holds a down key (-2 or 8) directly followed by
                                // fire (-5 or 5). For example, fire at index 0 with down at index
                                // 1 blocks it.
                                if ((this.keyHistory[this.counter - i] == KEY_DOWN
                                        && this.keyHistory[this.counter - i - 1] == KEY_FIRE)
                                        || (this.keyHistory[this.counter - i] == KEY_NUM8
                                                && this.keyHistory[this.counter - i - 1] == KEY_NUM5)) {
                                    ok = false;
                                    break;
                                }
                            }
                            if (!ok)
                                break;
                        }

                        // In stage 15, up and down move y by 3 within 65..mapHeight-14 instead of
                        // starting an action.
                        if (this.stage == 15) {
                            this.player.y -= 3;
                            if (this.player.y < 65) {
                                this.player.y = 65;
                            }
                        } else {
                            this.player.frame = 0;
                            if (this.player.state != 2) {
                                this.player.state = 3;
                            } else {
                                this.player.state = 4;
                            }
                            this.actionSet = 3;
                            this.actionLimit = 7;

                        }
                        break;
                    case KEY_DOWN:
                    case KEY_NUM8:

                        if (this.stage == 15) {
                            // Down is refused in stage 15 when the last two recorded keys were
                            // both -5 or both 5.
                            if ((this.keyHistory[0] == KEY_FIRE && this.keyHistory[1] == KEY_FIRE)
                                    || (this.keyHistory[0] == KEY_NUM5 && this.keyHistory[1] == KEY_NUM5))
                                break;
                            this.player.y += 3;
                            if (this.player.y > this.mapHeight - 14) {
                                this.player.y = this.mapHeight - 14;
                            }
                        }
                        break;

                    case KEY_NUM6:
                    case KEY_RIGHT:
                        // Late in actionSet 16 (frame above 3), this key forces direction 1.
                        // Otherwise it turns direction 1 into 0, unless the checks below undo the
                        // turn.
                        if (this.actionSet == 16 && this.player.frame > 3)
                            this.player.facing = 1;
                        else if (this.player.facing == 1) {
                            this.player.facing = 0;
                            // During attacks 13 and 14, a positive cooldownTicks keeps the old
                            // direction.
                            if (this.cooldownTicks > 0
                                    && (this.player.state == 13 || this.player.state == 14)) {

                                this.player.facing = 1;
                                break;
                            } else {
                                for (int i = 0; i <= this.counter; i++) {
                                    // This scans for the same down-then-fire pattern, starting
                                    // from the newest entry, and undoes the turn if it is found.
                                    // i+1 reaches counter+1, which is at most 18.
                                    if ((this.keyHistory[i + 1] == KEY_DOWN && this.keyHistory[i] == KEY_FIRE)
                                            || (this.keyHistory[i + 1] == KEY_NUM8 && this.keyHistory[i] == KEY_NUM5)) {
                                        this.player.facing = 1;
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    case KEY_NUM4:
                    case KEY_LEFT:
                        if (this.actionSet == 16 && this.player.frame > 3)
                            this.player.facing = 0;
                        else if (this.player.facing == 0) {
                            this.player.facing = 1;

                            if (this.cooldownTicks > 0 && (this.player.state == 13 || this.player.state == 14)) {

                                this.player.facing = 0;
                                break;
                            } else {
                                for (int i = 0; i <= this.counter; i++) {
                                    if ((this.keyHistory[i + 1] == KEY_DOWN && this.keyHistory[i] == KEY_FIRE)
                                            || (this.keyHistory[i + 1] == KEY_NUM8 && this.keyHistory[i] == KEY_NUM5)) {
                                        this.player.facing = 0;
                                        break;
                                    }
                                }
                            }
                        }
                        break;

                    case KEY_NUM3:
                        if (this.stage == 4 || this.stage == 15)
                            break;
                        // Direction changes before the action check, so it changes even when no
                        // action starts.
                        if (this.player.facing == 1) {
                            this.player.facing = 0;
                        }
                        if (!(this.player.state == 2 || this.player.state == 0 || this.player.state == 13
                                || this.player.state == 14))
                            break;

                        this.player.frame = 0;

                        this.player.state = 4;
                        this.actionSet = 4;
                        this.actionLimit = 8;
                        break;
                    case KEY_NUM1:
                        if (this.stage == 4 || this.stage == 15)
                            break;
                        if (this.player.facing == 0) {
                            this.player.facing = 1;
                        }
                        if (!(this.player.state == 2 || this.player.state == 0 || this.player.state == 13
                                || this.player.state == 14))
                            break;

                        this.player.frame = 0;

                        this.player.state = 4;
                        this.actionSet = 4;
                        this.actionLimit = 8;
                        break;
                    case KEY_STAR: // menu
                        // The menu opens only from states 8 and 12. Otherwise this returns, so the
                        // key is not recorded. The prior state is kept in both menuReturnState and
                        // skillReturnState.
                        if (!(this.gameState == 8 || this.gameState == 12))
                            return;
                        this.menuReturnState = this.gameState;
                        this.skillReturnState = this.gameState;
                        this.gameState = 14;
                        loadImages(this.popupImages, 0, "popup", 0, 4);
                        loadImages(this.popupImages, 5, "popup", 11, 12);
                        loadImages(this.popupImages, 25, "vol", 0, 0);
                        loadImages(this.popupImages, 26, "vol", 2, 4);
                        loadImages(this.barImages, 0, "item", 0, 36);
                        // In stage 9, the current phase and animTick are kept in savedPhase and savedAnimTick
                        // before phase is reset to 0.
                        if (this.stage == 9) {
                            this.savedPhase = this.phase;
                            this.savedAnimTick = (byte) this.animTick;

                        }
                        this.phase = 0;
                        this.selectedIndex = 0;
                        this.scrollRow = 0;
                        this.tooltipTimer = 0;
                        this.eventFlag = -1;
                        this.ready = false;
                        this.attriValues[0] = this.attriValues[1] = -1;
                        this.attriValues[2] = 38;
                        stopTrack();
                        // When allItemsFull is set, opening the menu sets every item count to 2.
                        if (this.allItemsFull) {
                            for (int i = 0; i < this.player.inventory.length; i++) {
                                this.player.inventory[i] = 2;
                            }
                        }
                        break;
                    case KEY_NUM9:

                        // The skill key is ignored on stages 2, 3, 4, 7, 8, 9 and 15, and outside
                        // states 8 and 12. During actions 3, 4, 5, 6 and 12, only selectedSkill 3 may
                        // use it.
                        if (this.stage == 2 || this.stage == 3 || this.stage == 4 || this.stage == 7 || this.stage == 8
                                || this.stage == 9 || this.stage == 15)
                            return;
                        if (!(this.gameState == 8 || this.gameState == 12))
                            return;
                        if (this.player.state == 3 || this.player.state == 4 || this.player.state == 5
                                || this.player.state == 12 || this.player.state == 6) {
                            if (this.selectedSkill != 3)
                                return;
                        }
                        // The skill costs 30 energy and is refused below 30. gameState becomes
                        // 27+selectedSkill, so selectedSkill must stay within 0..3. skillReturnState is
                        // overwritten before the selectedSkill 3 check, even when that check returns.
                        if (this.player.rage >= 30) {
                            this.skillReturnState = this.gameState;
                            // selectedSkill 3 is usable only while storyProgress is 6..18.
                            if (this.selectedSkill == 3 && (this.player.storyProgress < 6 || this.player.storyProgress > 18)) {
                                return;
                            }
                            this.player.rage -= 30;
                            this.gameState = (byte) (27 + this.selectedSkill); // 27 28 29 30
                            this.animStep = 0;
                            if (this.selectedSkill == 0) {
                                // Each selectedSkill gets its own array, sized for the frames loaded
                                // into it.
                                this.extraImages = new Image[4];
                                loadImages(this.extraImages, 0, "vol", 0, 0);
                                loadImages(this.extraImages, 1, "vol", 3, 3);

                            } else if (this.selectedSkill == 1) {
                                this.extraImages = new Image[4];
                                loadImages(this.extraImages, 0, "vol", 0, 0);
                                loadImages(this.extraImages, 1, "vol", 4, 4);

                            } else if (this.selectedSkill == 2) {
                                this.extraImages = new Image[3];
                                loadImages(this.extraImages, 0, "vol", 0, 0);
                                loadImages(this.extraImages, 1, "vol", 1, 2);

                            } else if (this.selectedSkill == 3) {
                                this.extraImages = new Image[12];
                                loadImages(this.extraImages, 0, "npc", 6, 8);
                                loadImages(this.extraImages, 3, "vol", 5, 9);

                            }
                        } else {
                            return;
                        }
                        break;

                    case KEY_NUM7:
                        // When cameraX is not 1, this key only resets selectedSkill to 0 and sets
                        // exitRequested.
                        if (this.cameraX != 1) {
                            this.selectedSkill = 0;
                            this.exitRequested = true;
                            break;
                        }
                        if (this.cameraX != 1 && this.player.storyProgress >= 6 && this.player.storyProgress <= 18) {

                            if (this.player.storyProgress >= 6 && this.player.storyProgress <= 18) {
                                if (this.selectedSkill == 0)
                                    this.selectedSkill = 3;
                                else if (this.selectedSkill == 3)
                                    this.selectedSkill = 0;

                            } else {

                                this.selectedSkill = 0;

                            }

                            this.exitRequested = true;
                        } else if (this.cameraX == 1) {
                            // When cameraX is 1, selectedSkill cycles through 0..2, or 0..3 while
                            // storyProgress is 6..18. For example, from 2 it goes to 3 with
                            // storyProgress 10, but wraps to 0 with storyProgress 20.
                            this.selectedSkill++;
                            int tempMax = 2;
                            if (this.player.storyProgress >= 6 && this.player.storyProgress <= 18) {
                                tempMax = 3;
                            }

                            if (this.selectedSkill > tempMax) {
                                this.selectedSkill = 0;
                            }
                        }

                        break;
                }
            }

            // keep a history of the last key codes for combo detection
            for (int i = 0; i < 19; i++) {
                // Copying runs from index 18 down to 0, so no entry is overwritten before it
                // moves. keyHistory needs at least 20 entries.
                this.keyHistory[19 - i] = this.keyHistory[18 - i];

            }
            // The newest key is stored in keyHistory[0] only after the switch, so every combo check
            // above sees the earlier keys and not the one being handled. A key that leaves through
            // an earlier return is never recorded.
            this.keyHistory[0] = (byte) this.keyCode;
            // counter rises by one per recorded key and is held at 16 or 17: at 16 it becomes 17,
            // and above 16 it drops back to 16. Starting an attack sets it to -1, so it reads 0
            // once this step runs. This keeps every combo scan inside the 20-entry history.
            if (this.counter > 16) {
                this.counter = 16;
            } else {
                this.counter++;
            }
        }
    }

  // Nothing is left to set up: the tables are initialised where they are declared, and a game's
  // values are set when one is started or loaded.
  public void initGame() {
  }

  // Starts track number track from res/track.mid, looped when loop is set, if sound was chosen
  // at the start. Any other track that plays is stopped first.
  public void playTrack(int track, boolean loop) {
    stopTrack();
    if (soundOn == 0) {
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
  // around (x, y) is black, and the circle grows each frame. Once it is open, a hero waiting to
  // arrive (dialogStep 0, set when a new game starts) begins the intro. Both callers pass mode 1.
  public void drawCircleWipe(int x, int y, int mode) {
    if (cooldown <= 0) {
      if (dialogStep == 0) {
        dialogStep = 1;
      }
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
      graphics.fillRect(x + half, row, screenWidth - x - half, 1);
    }
    cooldown--;
  }

  // Draws image upside down: the top and bottom borders of a frame share one image.
  private void drawImageUpsideDown(Graphics g, Image image, int x, int y) {
    g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR_ROT180, x, y, 20);
  }

  // Play frozen under a full-screen moment: in state 22 the level-up images of barImages2, in
  // states 23 to 30 the magic of an item or a skill from extraImages, which at its end hits every
  // monster on screen. After 20 frames play goes back to the state it was left from.
  public void drawStateOverlay(byte state) {
    Image[] frames = state == 22 ? barImages2 : extraImages;
    if (frames != null && frames[animStep % frames.length] != null) {
      Image image = frames[animStep % frames.length];
      drawImageMode(image, (screenWidth - image.getWidth()) / 2, (screenHeight - image.getHeight()) / 2, 0);
    }
    animStep++;
    if (animStep < 20) {
      return;
    }
    if (state > 22 && enemies != null) {
      for (int i = 0; i < enemies.length; i++) {
        if (enemies[i] != null && enemies[i].state != -1 && enemies[i].x > cameraX2
            && enemies[i].x < cameraX2 + screenWidth) {
          enemies[i].hp -= player.strength * 3;
          enemies[i].state = 1;
          enemies[i].frame = 0;
        }
      }
    }
    if (state == 22) {
      gameState = afterPhase;
    }
    else if (state < 27) {
      gameState = menuReturnState;
    }
    else {
      gameState = skillReturnState;
    }
  }

  // Stage 6's tables: one floor as wide as the map, at the height the player starts on, and
  // no lanes, walls or chests.
  public static final class Level6Data {
    int[][] floors = {{0, 200, 3400}};
    int[][] lanes = {};
    int[][] walls = {};
    int[][] chests = {};
  }
}
