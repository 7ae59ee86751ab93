package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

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
		byte kind,state,frame,direction,delay;
		int x,y;
		byte step,index,count;
	}
	public class Actor {
		byte type;
		int x,y;
		byte state,frame,direction,action;
		int hp,maxHp,attack,defense,speed,timer;
	}
	/**
	 * Keep this name distinct from Player. Inside GameCanvas, a nested class called Player would
	 * hide the imported javax.microedition.media.Player, and the players field would then refer to
	 * this class.
	 */
	public class Player2 {
		byte level;
		int x,y;
		/**
		 * volatile makes each write visible to other threads at once, since the canvas is a
		 * Runnable run on gameThread. Single byte reads and writes are atomic, but
		 * read-modify-write steps on this field are not.
		 */
		volatile byte keyState;
		byte direction,action;
		int exp;
		byte frame;
		byte[] inventory;
		byte element,skill;
		int money,hp,mp;
		byte armor;
		int maxHp,maxMp,attack;
		byte phase,step,mode,facing,status;
		public Player2() {
			// Fixed at 38 slots, the same count as the named items in shopNames.
			inventory = new byte[38];
			money = 0;
		}
	}

	public static int sharedCounter;
	Image offscreenImage = null;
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
	int pendingCount = 0;
	boolean needsRepaint = false;
	public static GGame game;
	Thread gameThread;
	Graphics graphics;
	DirectGraphics directGraphics = null;
	Font font;
	int lastKey;
	int initState;
	byte animTick2 = 5;
	byte frameDelay = 25;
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
	static final int KEY_NINE_CODE = 57;
	static final byte PHASE_NONE = 0;
	static final byte CODE_1 = 1;
	static final byte CODE_2 = 2;
	static final byte CODE_3 = 3;
	static final byte CODE_4 = 4;
	static final byte CODE_5 = 5;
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
	static final byte CODE_30 = 30;
	static final byte DIR_NONE = 0;
	static final byte DIR_UP = 1;
	static final byte DIR_RIGHT_ALT = 2;
	static final byte DIR_DOWN_ALT = 3;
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
	/**
	 * screenWidth, itemCount and menuRows are blank finals, so every constructor must assign each
	 * of them exactly once.
	 */
	public final int screenWidth;
	public final int itemCount;
	public final int menuRows;
	public int resultCode;
	Player[] players;
	long lastHitMillis;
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
	public byte attackPower;
	public byte formatVersion;
	public byte playerSkin;
	public final int maxLevel;
	public static final int INVALID_INDEX = -15;
	public ActorState[] sprites;
	public Player2 player;
	public Actor[] actors;
	public int[][] tileMap;
	public int[][] animatedSprites;
	public int[][] enemyData;
	public int[][] lanes;
	public int[][] mapNpcs;
	public int[][] tiles;
	public Image[] dialogImages;
	public Image[] backgroundImages2;
	public Image[] backgroundImages;
	public Image[] itemImages2;
	public Image[] effectImages;
	public Image[][] skillImages;
	public Image[] uiImages;
	public Image[][] animFrames;
	public Image[] loadingImages;
	public Image[] extraImages;
	public Image[] barImages2;
	public Image[] itemImages;
	public Image[] battleImages;
	public Image[] faceImages;
	public Image[] barImages;
	public Image[] caseImages;
	public Image[] endImages;
	public Image[] popupImages;
	long lastTick;
	byte tickPhase;
	byte animFrame;
	byte afterPhase;
	int battleRound;
	int animFrame2;
	int keyCode;
	byte keyDown;
	boolean encounterFlag;
	int counter;
	int levelStart;
	int animTick;
	int damageTaken;
	int[] damageLog;
	int lastAnim;
	boolean animating;
	boolean facingLeft;
	int velocity;
	int[] attriValues;
	byte[][] reels;
	byte[] flagData;
	byte chapterState;
	byte stage;
	int actionSet;
	int actionLimit;
	int jumpHeight;
	byte uiState;
	byte mode;
	int frame;
	int selectedIndex;
	int cooldown;
	int bonusTimer;
	int cursorCol;
	int[] attackValues;
	int[] defenseValues;
	byte[] equipSlots;
	int slotCount;
	/**
	 * Starts at -1, outside every array range, so it must be checked before being used as an
	 * index.
	 */
	public static int activeIndex = -1;
	int animTick3;
	boolean ready;
	int encounterCount;
	int fadeLevel;
	int energy;
	int bossPhase;
	int bossHp;
	boolean gameOver;
	byte dialogId;
	byte[] chainCodes;
	int loadedSceneId;
	int freezeTimer;
	int buyTimer;
	public byte[] saveBuffer;

	byte[] configData;
	Image backBuffer2;
	Image titleImage;
	private String[] labels;
	public boolean goldOption;
	public boolean keyLocked;
	public boolean fullscreen;
	public boolean debugMode;
	byte cursorDir;
	Image[] panelImages;
	Image[] panelImages2;
	Image[] panelImages3;
	Image[] attriImages;
	Image[] hudImages;
	boolean initialized;
	static final byte OPT_0 = 0;
	static final byte OPT_1 = 1;
	static final byte OPT_2 = 2;
	static final byte OPT_3 = 3;
	boolean dirty;

	public int[][] levelTable;
	int[][] eventTable;
	int[] flagTable;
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
	public final byte[][] skillTypes;
	public String[] creditLines;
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
	public byte weaponType;
	public byte armorType;
	public byte accessoryType;
	public int shieldValue;
	public int armorValue;
	public byte faceIndex;
	public int fadeTimer;
	public int hitCount;
	public int cooldownTicks;
	public byte bonusCount;
	public boolean bossDefeated;
	String[][] helpTexts;
	public byte blinkPhase;
	public byte blockCombat;
	public byte cursorDirX;
	public byte eventTarget;
	public byte eventDelay;
	public byte eventRepeat;
	public byte dialogStep;
	public byte eventState;
	public static final String[] sceneNames;
	public static final String[][] sceneDialogs;
	public static final int BOTTOM_Y = 248;
	public static final int[] stageLayout;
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
		stageLayout = new int[]{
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
	public static final int[] hotspotCoords = {
			73,136, 144,136, 73,159, 144,159,
			52,134, 122,134, 52,157, 122,157
		};
	public static final int[] boxSizes = {
			19,   69,84, 88,   97,80, 51,   83,43,
			115,  47,145
		};
	public static final int EFFECT_INDEX = 16;
	public static final int GAUGE_WIDTH = 102;
	/**
	 * Three x,y pairs stored flat.
	 */
	public static final int[] cursorPoints = {
			35, 73, 114, 73, 73, 146
		};
	public static final byte BTN_0 = 0;
	public static final byte BTN_1 = 1;
	public static final byte BTN_2 = 2;
	public static final byte BTN_3 = 3;
	public static final byte BTN_4 = 4;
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

	public final String[] itemNames;
	int dx;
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
	public static final int[] arrowCoords = {
			141,135, 84, 97, 15, 97, 53,134, 13,180, 84,173,
			136,172, 84, 48,141,  9, 46, 11, 16, 57
	};

	int[] entityIndex;

	private int loadStep;
	byte subIndex;
	byte actionIndex;
	byte phaseTimer;
	byte previousState;
	byte moveIndex;
	boolean canMove;
	boolean allItemsFull;
	byte escapeState;
	Image cursorImage;

	boolean isPaused;
	boolean isMuted;
	/**
	 * Blank finals, like skillTypes and itemNames: each constructor must assign them exactly once.
	 */
	public final byte[][] actionTable;
	public final byte[][] tileMap2;
	public final byte[][] actionData;
	public final byte[][] entityTraits;
	public final byte[][] npcFlags;
	public int[][] tileFlags;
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
	public static final int[][] hotspotTable = {{140,225,1},{635,225,3},{1098,225,2},{110,97,2},{78,129,10},{170,191,13},{170,74,12},{259,129,11},{170,129,14}};

	public static int eventCounter;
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
}
