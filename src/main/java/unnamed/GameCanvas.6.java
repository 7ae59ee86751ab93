package unnamed;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

	boolean running = false;
	byte animTick2 = 5;

	static final int
		KEY_UP = Canvas.KEY_NUM2,
		KEY_NUM3 = Canvas.KEY_NUM3;
	static final int ITEM_SIZE = 52;
	static final int SCREEN_GAME_OVER = 56;
	static final byte
		KEY_SKILL_USE = 9,
		SCREEN_CLEAR = 12;
	static final byte
		ROW_LIMIT = 19,
		BUTTON_ROW_OFFSET = 20;
	static final byte ROW_HEIGHT = 27;

	static final byte MENU_LIMIT = 3;

	public int screenWidth2, screenHeight, cameraX2, cameraY2;
	public int posX;
	public static final int BAR_OFFSET = -15;

	public ActorState[] sprites;
	public Player2 player;
	public Actor[] actors;
	public int[][] tileMap;
	public int[][] enemyData;
	public int[][] lanes;
	public int[][] mapNpcs;
	public int[][] tiles;
	public Image[] dialogImages;
	public Image[] backgroundImages2;
	public Image[] itemImages2;
	public Image[] effectImages;
	public Image[][] skillImages;
	public Image[] uiImages;
	public Image[][] animFrames;
	public Image[] extraImages;
	public Image[] itemImages;
	public Image[] battleImages;
	public Image[] faceImages;
	public Image[] barImages;
	public Image[] caseImages;
	public Image[] endImages;
	public Image[] popupImages;
	byte gameState;
	int attriCursor;
	byte stage;
	int actionSet;
	int actionLimit;
	int jumpHeight;
	byte mode;
	int cooldown;
	int difficulty;
	int animTick3;
	int fadeLevel;
	int energy;
	int bossPhase;
	int bossHp;
	byte dialogId;
	byte[] chainCodes;
	int freezeTimer;

	Image[] digitImages;
	Image[] attriIconsLeft;
	Image[] attriIconsRight;
	Image[] attriImages;
	boolean dirty;

	public int[][] levelTable;
	public static final byte MAX_LEVEL = 7;

	public byte dashCount;
	public byte armorType;
	public byte faceIndex;
	public int hitCount;
	public int cooldownTicks;
	public byte bonusCount;
	public byte eventRepeat;
	public byte dialogStep;

	public static final int[] frameDurations = new int[]{19, 69, 84, 88, 97, 80, 51, 83, 43, 115, 47, 145};
	public static final int EFFECT_INDEX = 16;
	public static final byte FRAME_STEP = 4;

	// Progress marker of the step-by-step image loading
	private int loadStep;

	public final byte[][] tileMap2;

	public int[][] background;
	public int[][] farLayer;
	public int[][] attackTable;
	public int[][] layoutHigh;
	public int[][] bossData;

	public static final class SceneData {

		int[][] hitBoxes = new int[][]{
			new int[]{0, 191, 1056},
			new int[]{100, 136, 106},
			new int[]{269, 136, 36},
			new int[]{331, 73, 109},
			new int[]{384, 136, 108},
			new int[]{565, 136, 138},
			new int[]{764, 74, 108}
		};
		int[][] frames = new int[][]{
			new int[]{0, 4, 170, 20, 320},
			new int[]{0, 4, 530, 380, 680},
			new int[]{0, 1, 860, 730, 980}
		};
		int[][] anchors = new int[][]{
			new int[]{340, 191, 0},
			new int[]{694, 191, 0}
		};
	}

	public static final class LayoutTableB {

		/**
		 * Same rows as SceneData.hitBoxes, but with the 4th and 5th entries swapped. Anything that
		 * reads them by index sees a different order.
		 */
		int[][] platforms = new int[][]{
			new int[]{0, 191, 1056},
			new int[]{100, 136, 106},
			new int[]{269, 136, 36},
			new int[]{384, 136, 108},
			new int[]{331, 73, 109},
			new int[]{565, 136, 138},
			new int[]{764, 74, 108}
		};
		int[][] bossZones = new int[][]{
			new int[]{500, 676}
		};
		/**
		 * The first crossing matches the single boss zone range, 500–676.
		 */
		int[][] crossings = new int[][]{
			new int[]{500, 676},
			new int[]{830, 1005}
		};
		int[][] blocksH = new int[][]{
			new int[]{340, 191, 0},
			new int[]{694, 191, 0}
		};
	}

	public class ActorState {
		byte kind;
		byte active;
		byte dirX;
		byte frame;
		byte animPhase;
		int x;
		int y;
		byte facing;
		byte alive;
		byte flags;
	}

	public class Player2 {
		byte classType;
		int frameIndex, frameCount;
		/**
		 * volatile makes writes to mode visible to other threads, since this Runnable canvas can
		 * be driven from more than one thread.
		 */
		volatile  byte mode;
		byte level;
		byte dashCount;
		int elapsedTicks;
		byte dirX;
		byte[] buffer = new byte[38];
		byte flagD, dirY;
		int coins = 0;
		int attack, defense;
		byte attackPower;
		int exp, experience;
		int flags;
		byte ammo;
		byte doneFlag;
		byte bonus;
		byte byteCount;
		byte animPhase;
	}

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
		actors = null;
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
		bonusCount = 0;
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
}
