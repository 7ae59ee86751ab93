package unnamed;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

	int cameraX;
	boolean exitRequested = false;
	boolean buyFailed = false;
	int count = 0;
	boolean running = false;

	static final byte ROW_LIMIT = 19;
	static final byte COL_LIMIT = 30;

	public int screenWidth2;
	public int screenHeight;
	public int cameraX2;
	public int posX;

	public static final int BAR_OFFSET = -15;

	public Player2 player;
	public Image[] dialogImages;
	public Image[] backgroundImages2;
	public Image[] backgroundImages;
	public Image[] loadingImages;
	public Image[] extraImages;
	public Image[] barImages;
	public Image[] popupImages;
	byte gameState;
	int animFrame2;
	int keyCode;
	int levelStart;
	int animTick;
	int[] attriValues;
	byte chapterState;
	byte stage;
	byte phase;
	byte mode;
	int frame;
	int selectedIndex;
	int animTick3;
	boolean ready;
	byte dialogId;
	int buyTimer;
	Image[] attriIconsLeft;
	public int animStep;
	public byte faceIndex;
	public byte eventFlag;
	public byte eventTarget;
	public byte eventDelay;

	public static final int[] ROW_HEIGHTS = { 15 + 20, 35 + 38, 54 + 60, 35 + 38, 35 + 38, 73 + 73 };

	byte inputState;
	/**
	 * Indexed by item number 0 to 24.
	 */
	public static final int[] itemPrices = { 100, 100, 200, 200, 400, 400, 1000, 1000, 100, 100, 40, 100, 200, 300, 400, 400, 600, 600, 600, 600, 1600, 1000, 400, 2000, 1000 };
	private int loadStep;
	byte returnState;
	byte moveIndex;

	/**
	 * Indexed by dialogId 0 to 22.
	 */
	public static final int[] sceneStepCounts = {

			19, 1, 1, 1, 5, 2, 3, 3, 13, 13, 5, 4, 8, 11, 15, 2, 1, 17, 2, 3, 1, 4, 4
	};
	public final int[][] bounds;

	public static final byte MENU_SCENE = 5;

	// Coordinate tables
	public static final class GroundLayout {
		int[][] platforms = { { 0, 225, 600 }, { 38, 98, 212 }, { 179, 130, 60 }, { 242, 163, 215 }, { 390, 200, 87 } };
		int[][] objects = { { 381, 162, 17, 3 }, { 111, 97, 28, 2 }, { 99, 225, 7, 2 }, { 509, 225, 30, 2 } };
	}

	// Coordinate tables
	public static final class PlatformLayout {
		int[][] platforms = { { 0, 226, 2000 }, { 338, 150, 85 }, { 500, 192, 85 }, { 627, 150, 85 }, { 763, 117, 85 }, { 1012, 192, 174 } };
		/**
		 * Each rect is its platform widened by 2 on both sides and given a height of 35. For
		 * example, 338 with width 85 becomes 336 with width 89.
		 */
		int[][] platformRects = { { 336, 150, 89, 35 }, { 498, 192, 89, 35 }, { 625, 150, 89, 35 }, { 761, 117, 89, 35 },
				{ 1010, 192, 178, 35 } };
		int[][] ranges = { { 410, 618 }, { 987, 1180 }, { 1523, 1723 }, { 1740, 1940 } };
		int[][] points = { { 535, 192, 0 }, { 1080, 192, 0 }, { 1666, 226, 0 } };
	}

	// Coordinate tables
	public static final class ObstacleLayout {
		int[][] rects = { { 203, 179, 20, 40 }, { 342, 179, 20, 60 }, { 327, 198, 70, 60 } };
		int[][] objects = { { 140, 225, 7, 2 }, { 635, 225, 28, 2 }, { 1098, 225, 30, 2 }, { 1019, 179, 17, 3 } };
	}

	public void updateScene() {
		if (animFrame2 == 0) {
			if (keyCode == -3 || keyCode == -4 || keyCode == 52 || keyCode == 54) {
				animFrame2 = 1;
				chapterState = 0;
				animTick = 0;
			}
			else if (player.flagD >= 7 + 1 * 5
					&& (keyCode == -5 || keyCode == 53)) {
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
		if (animFrame2 == 1) {
			// Each levelScripts step is 3 bytes, and the third byte of a step is the level it
			// leads to.
			byte stepCount = (byte) (levelScripts[levelStart].length / 3);
			// Level 1 offers 1, 2 or 3 steps as player.flagD reaches -1, below 6 or below 8. At 8
			// or more, all steps are offered.
			if (levelStart == 1) {
				if (player.flagD == -1) {
					stepCount = 1;
				}
				else if (player.flagD < 5 + 1) {
					stepCount = 2;
				}
				else if (player.flagD < 7 + 1) {
					stepCount = 3;
				}
			}

			// Levels 5 and 9 show only their first step until player.flagD reaches 11 and 21
			// respectively.
			if (levelStart == 5 && player.flagD < 10 + 1) {
				stepCount = 1;
			}
			if (levelStart == 10 - 1 && player.flagD < 20 + 1) {
				stepCount = 1;
			}

			switch (keyCode) {
				case -7:
					animFrame2 = 0;
					break;
				case -6:
				case -5:
				case 53:
					if (chapterState != -1) {
						animFrame2 = 2;
						phase = levelScripts[levelStart][chapterState
								* 3 + 2];
						levelStart = phase;
					}
					break;
				case -4:
				case 54:
					// Left and right wrap around the available steps.
					if (chapterState <= 0) {
						chapterState = (byte) (stepCount - 1);
					}
					else {
						chapterState--;
					}
					break;
				case -3:
				case 52:
					if (chapterState >= stepCount - 1) {
						chapterState = 0;
					}
					else {
						chapterState++;
					}
					break;
			}

			animTick = 0;
		}
	}

	public void handleAction() {

		switch (keyCode) {
			case -7:
			case 42:
				if (stage == 9) {
					phase = mode;
					animTick = frame;
				}
				leaveMenu();
				break;
			case -6:
			case -5:
			case 53:

				if (phase == 0) {
					// Each point bought raises one stat, capped at 99. Stats 1 and 2 also add 5 to
					// two derived values.
					if (player.attackPower > 0) {
						if (selectedIndex == 0 && player.ammo < 99) {
							player.ammo++;
							player.attackPower--;
						}
						else if (selectedIndex == 1 && player.doneFlag < 99) {
							player.doneFlag++;
							player.attackPower--;
							player.flags += 5;
							player.defense += 5;
						}
						else if (selectedIndex == 2 && player.bonus < 99) {
							player.bonus++;
							player.attackPower--;
							player.experience += 5;
							player.attack += 5;
						}
						else if (selectedIndex == 3 && player.byteCount < 99) {
							player.byteCount++;
							player.attackPower--;
						}
					}
				}
				else if (phase == 1) {
					// Any items held in slots 0 and 1 are returned to the inventory; -1 marks an
					// empty slot.
					if (attriValues[0] != -1) {
						player.buffer[attriValues[0]]++;
					}
					if (attriValues[1] != -1) {
						player.buffer[attriValues[1]]++;
					}
					clearImages(barImages, 0,
							barImages.length - 1);
					clearImages(popupImages, 0,
							popupImages.length - 1);
					// A special move needs at least 30 defense, which line 248 spends. It is
					// barred on the same stages as items 15 to 18, and while player.mode is 3, 4,
					// 5, 6 or 12, except for move 3.
					if (player.defense >= 3 * 10
							&& (stage != 2 * 2 - 2 && stage != 3 * 2 - 3
									&& stage != 4 * 2 - 4
									&& stage != 7
									&& stage != 8
									&& stage != 10 - 1
									&& stage != 15)
							&& ((player.mode != 3
									&& player.mode != 4
									&& player.mode != 5
									&& player.mode != 12
									&& player.mode != 6) || selectedIndex == 3)) {
						// Move 3 is also limited to player.flagD 6 to 18, which matches the larger
						// menu limit used by keys 50 and 56.
						if ((selectedIndex != 3)
								|| (player.flagD >= 6 && player.flagD <= 18)) {
							player.defense -= 3 * 10;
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
							gameState = moveIndex;
							return;
						}
					}
					else {
						gameState = moveIndex;
						return;
					}
				}
				else if (phase == 2) {
					if (eventFlag != -1) {
						if (player.buffer[selectedIndex] > 0
								&& selectedIndex < COL_LIMIT + 5) {
							phase = 3;
							player.buffer[selectedIndex]--;
							// Picking for a slot moves one item from the inventory into that slot,
							// then returns to phase 3 with the cursor on that slot.
							attriValues[eventFlag] = selectedIndex;
							selectedIndex = eventFlag;
							eventFlag = -1;
						}
					}
					else if (player.buffer[selectedIndex] > 0 && selectedIndex < COL_LIMIT + 5) {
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
								player.buffer[selectedIndex]--;
								count--;
								applyAction((byte) selectedIndex);
							}
							else if (selectedIndex != 24) {
								player.buffer[selectedIndex]--;
								applyAction((byte) selectedIndex);
							}
						}
					}
				}
				else if (phase == 3) {
					if (ready) {
						if (buyTimer > 10) {

							ready = false;
							attriValues[2] = 38;
							selectedIndex = 0;
						}
					}
					else if (selectedIndex != 2) {
						// In phase 3, slots 0 and 1 return their item and reopen the picker for
						// that slot. Slot 2 arms ready, which accepts the next confirm only after
						// buyTimer passes 10.
						if (attriValues[selectedIndex] != -1) {
							player.buffer[attriValues[selectedIndex]]++;
						}
						eventFlag = (byte) selectedIndex;
						phase = 2;
						selectedIndex = 0;
						eventDelay = 0;
					}
					else {
						buyTimer = 0;
						ready = true;
					}
				}
				break;
			case -4:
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
					eventDelay = 0;
					if (phase == 2) {
						inputState = 8;
					}
					else {
						inputState = 0;
					}
				}
				break;
			case -3:
				if (eventFlag == -1 && !ready) {
					if (phase > 0) {
						phase--;
					}
					else {
						phase = 3;
					}
					selectedIndex = 0;
					eventDelay = 0;
					if (phase == 2) {
						inputState = 8;
					}
					else {
						inputState = 0;
					}
				}
				break;
			case 50:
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
						faceIndex = 0;
						exitRequested = true;
						break;
					}
					int limit = 2;
					if (player.flagD >= 5 + 1
							&& player.flagD <= 12 + 6) {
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
						inputState = 8;
					}
					if ((selectedIndex / 5) < eventDelay) {
						eventDelay = (byte) (selectedIndex / 5);
					}
				}
				break;
			case 52:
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
						inputState = 8;
					}
					if ((selectedIndex / 5) < eventDelay) {
						eventDelay = (byte) (selectedIndex / 5);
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
			case 54:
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
						inputState = 8;
					}
					if ((selectedIndex / 5) - eventDelay >= 3) {
						eventDelay = (byte) ((selectedIndex / 5) - 2);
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
			case 56:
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
						faceIndex = 0;
						exitRequested = true;
						break;
					}
					int limit = 2;
					if (player.flagD >= 5 + 1
							&& player.flagD <= 12 + 6) {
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
						inputState = 8;
					}
					if (selectedIndex > COL_LIMIT + 5 * 2 - 3) {
						selectedIndex = COL_LIMIT + 5 * 2 - 3;
					}
					if ((selectedIndex / 5) - eventDelay >= 3) {
						eventDelay = (byte) ((selectedIndex / 5) - 2);
					}
				}
				break;
		}
	}

	public void handleMenu() {
		if (eventFlag == -1) {
			switch (keyCode) {
				case -4:
				case -3:
				case 52:
				case 54:
					if (phase == 0) {
						phase = 1;
					}
					else {
						phase = 0;
					}
					break;
				case -7:
					gameState = 8;

					clearImages(barImages, 0,
							barImages.length - 1);
					clearImages(popupImages, 0,
							popupImages.length - 1);
					clearImages(dialogImages, 0,
							dialogImages.length - 1);
					break;
				case -6:
				case -5:
				case 53:
					loadImages(popupImages, 0, "popup", 0, 4);
					loadImages(barImages, 23,
							"item", 23,
							28);
					loadImages(barImages, 34,
							"item", 34,
							35);
					eventFlag = phase;
					eventTarget = 0;
					phase = 2;
					selectedIndex = 0;
					eventDelay = 0;
					inputState = 8;
					break;
			}
		}
		else {
			switch (keyCode) {
				case -4:
				case 54:
					// Cursor movement is locked while eventTarget shows a result message.
					if (selectedIndex < COL_LIMIT + 5 * 2 - 3 && eventTarget == 0) {
						selectedIndex++;
						inputState = 8;
					}
					// The item grid is 5 cells wide and the window shows 3 rows, starting at row
					// eventDelay. For example, moving to item 15 (row 3) while eventDelay is 0
					// scrolls the window to start at row 1.
					if ((selectedIndex / 5) - eventDelay >= 3) {
						eventDelay = (byte) ((selectedIndex / 5) - 2);
					}
					break;
				case -3:
				case 52:
					if (selectedIndex > 0 && eventTarget == 0) {
						selectedIndex--;
						inputState = 8;
					}
					// Moving up or left past the first visible row scrolls the window so the
					// selected row becomes the top row.
					if ((selectedIndex / 5) < eventDelay) {
						eventDelay = (byte) (selectedIndex / 5);
					}
					break;
				case -2:
				case 56:
					if (selectedIndex < COL_LIMIT + 5 * 1 && eventTarget == 0) {
						selectedIndex += 5;
						inputState = 8;
					}
					// Moving down adds 5 only below index 35, then clamps to the last item, 37
					// (COL_LIMIT + 5 * 2 - 3). For example, 34 becomes 39 and is clamped to 37.
					if (selectedIndex > COL_LIMIT + 5 * 2 - 3) {
						selectedIndex = COL_LIMIT + 5 * 2 - 3;
					}
					if ((selectedIndex / 5) - eventDelay >= 3) {
						eventDelay = (byte) ((selectedIndex / 5) - 2);
					}
					break;
				case -1:
				case 50:
					if (selectedIndex > 4 && eventTarget == 0) {
						selectedIndex -= 5;
						inputState = 8;
					}
					if ((selectedIndex / 5) < eventDelay) {
						eventDelay = (byte) (selectedIndex / 5);
					}
					break;
				case -7:
					phase = eventFlag;
					gameState = 8;
					break;
				case -6:
				case -5:
				case 53:
					// While a result message is showing, confirm only dismisses it.
					if (eventTarget != 0) {
						eventTarget = 0;

						return;
					}
					// eventFlag 0 means buying and any other value means selling. The eventTarget
					// results are: 1 means already at the cap of 99, 2 means too little
					// player.elapsedTicks, 3 means bought, 4 means unavailable or none owned, 5
					// means sold and 7 means cannot be sold.
					if (eventFlag == 0) {

						if (player.buffer[selectedIndex] == 99) {
							eventTarget = 1;
						}
						else {
							// itemPrices has 25 entries, indexes 0 to 24. Items from 25 up have no
							// price, so this test has to come before the itemPrices lookup.
							if (selectedIndex >= 25) {
								eventTarget = 4;
							}
							else {
								if (itemPrices[selectedIndex] > player.elapsedTicks) {
									eventTarget = 2;
									buyFailed = true;
								}
								else {
									player.elapsedTicks -= itemPrices[selectedIndex];
									player.buffer[selectedIndex]++;
									eventTarget = 3;
								}
							}
						}
					}
					else {

						if (player.buffer[selectedIndex] == 0) {
							eventTarget = 4;
						}
						else {
							// Items from index 25 up have no price entry, so they cannot be sold.
							if (selectedIndex >= 25) {
								eventTarget = 7;
							}
							else {
								if (player.buffer[selectedIndex] > 0) {
									eventTarget = 5;
									// Selling refunds 80% of the list price (4 * 20 / 100). The
									// multiplication runs before the integer division, so a price
									// of 100 gives 80 and a price of 40 gives 32.
									player.elapsedTicks += itemPrices[selectedIndex] * 4 * 20 / 100;
									player.buffer[selectedIndex]--;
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
					&& (keyCode == -5 || keyCode == 53 || keyCode == -6)) {
				clearImages(dialogImages, 0,
						dialogImages.length - 1);
				gameState = 8;
				player.flagD = -7;
				posX = 10;
				phase = 0;
				animTick = 0;
			}
			return;
		}
		if (keyCode == -5 || keyCode == 53 || keyCode == -6) {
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
					else if (phase == 2 && player.flagD == 21) {
						player.flagD = 22;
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
						player.flagD = 7;
					}
					gameState = 8;
					phase = 0;
					animTick = 0;
					stopTrack();
				}
				else if ((dialogId != 1 && dialogId != 5
						&& dialogId != 7 && dialogId != 10
						&& dialogId != 11 && dialogId != 12)
						&& !(dialogId == 13 && player.flagD == 6 + 5) && dialogId != 17) {
					if (dialogId == 21) {
						fillRectOrLine(0, 0, 0, screenWidth2, screenHeight);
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
						player.frameIndex = 1200;
						// With frameIndex at 1200, the camera starts at 1160.
						cameraX2 = player.frameIndex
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
						// and to 8 for scene 13 (when player.flagD is 11) and scene 17. Otherwise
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
					animFrame2 = 0;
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

}
