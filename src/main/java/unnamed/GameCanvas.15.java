package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

	DirectGraphics directGraphics = null;

	Font font;

	static final int ITEM_SIZE = 52;

	static final byte PHASE_NONE = 0;

	public final int screenWidth;
	public int screenWidth2;
	public int screenHeight;

	public int cameraX2;
	public int cameraY2;

	public int gold;
	public static final int BAR_OFFSET = -15;

	public ActorState[] sprites;
	public Player2 player;
	public Actor[] actors;

	public int[][] tileMap;

	public Image[] backgroundImages2;
	public Image[] itemImages2;
	public Image[] effectImages;
	public Image[][] skillImages;
	public Image[] uiImages;
	public Image[][] animFrames;
	public Image[] battleImages;
	public Image[] faceImages;
	public Image[] barImages;
	public Image[] popupImages;

	byte gameState;

	int counter;

	int animTick;
	boolean animating;
	byte[] flagData;

	byte stage;
	int actionSet;
	byte phase;
	int bonusTimer;
	int animTick3;
	int fadeLevel;
	int energy;
	int bossPhase;
	int freezeTimer;
	private String[] labels;
	Image[] digitImages;
	Image[] attriIconsRight;
	public int animStep;
	public byte faceIndex;
	public byte subState;
	public byte blockCombat;
	public byte dialogStep;

	public static final int introLayout[] = {
		15, 0, 210, 16, 6, 205, 17, 12, 200, 15, 18, 205, 13, 24, 210, 13, 30, 230, 13, 36, 260, 13, 42, 277
	};

	public static final int[] slotPositions = {
		73, 136, 144, 136, 73, 159, 144, 159, 52, 134, 122, 134, 52, 157, 122, 157
	};

	public static final int CELL_SIZE = 16;

	public static final int[] markerPositions = {
		141, 135, 84, 97, 15, 97, 53, 134, 13, 180, 84, 173, 136, 172, 84, 48, 141, 9, 46, 11, 16, 57
	};

	// frame tables: 5 bytes per frame (image index, x offset, y offset, ...)
	public final byte[][] actionTable;
	public final byte[][] effectTable;
	public final byte[][] actionData;

	public int[][] bossData;

	public static final byte STEP_ONE = 1;
	public static final byte STEP_FIVE = 5;

	public class Effect {

		int frameIndex;
		int hitWidth;
		int endX;
		byte posX;
		byte flipped;

	}

	public static final class GaugeLayout {

		int[][] positions = {
			{0, 225, 600},
			{38, 98, 212},
			{179, 130, 60},
			{242, 163, 215},
			{390, 200, 87}
		};
		int[][] gaugeRects = {
			{381, 162, 17, 3},
			{111, 97, 28, 2},
			{99, 225, 7, 2},
			{509, 225, 30, 2}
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
				classType = (byte) rollWeighted((byte) (classType - 1));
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
			if (actors[idx] == null) {
				return;
			}
			if (actors[idx].active == -1) {
				return;
			}
			// During stages 10..14 with blockCombat set, actors are neither drawn nor advanced.
			if ((stage == 10 || stage == 11 || stage == 12 || stage == 13 || stage == 14) && blockCombat == 1) {
				return;
			}
			// Each frame in actionData takes 5 bytes, so the row length divided by 5 gives the
			// frame count. The row is facing * 8 + active, so active must stay within 0..7. The
			// frame index, kept in falling, wraps to 0 once it passes the end.
			int frameTotal = actionData[actors[idx].facing * 8 + actors[idx].active].length / 5;
			if (actors[idx].falling >= frameTotal) {
				actors[idx].falling = 0;
			}
			byte facing = actors[idx].facing;
			int setIdx = actors[idx].facing * 8 + actors[idx].active;
			int off = actors[idx].falling * 5;
			byte partIdx = actionData[setIdx][off];
			// -1 marks an empty frame: skip drawing and advance
			if (partIdx == -1) {
				actors[idx].falling++;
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
			if (actors[idx].stateByte == 0) {
				drawX = actors[idx].spawnX - actionData[setIdx][1 + off];
			} else {
				drawX = actors[idx].spawnX - (width - actionData[setIdx][1 + off]);
			}
			int drawY = actors[idx].maxHp - height + actionData[setIdx][2 + off];

			drawImageAtCamera(skillImages[facing][partIdx], drawX, drawY,
					actors[idx].stateByte);

			// Overhead bars are skipped when gameState is 22. From 23 upward they are skipped
			// unless active is 1, 2, 6 or 7.
			if (gameState >= 22
					&& (gameState < 23
					|| actors[idx].active != 1
					&& actors[idx].active != 2
					&& actors[idx].active != 6
					&& actors[idx].active != 7)) {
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
						15 * actors[idx].attack / actors[idx].baseRange, 2);

				// Each of the 13x13 cells in uiImages[0] is chosen by attacking * 13. Values of 5
				// or more draw no icon.
				if (actors[idx].attacking < 5) {
					drawImageClipped(uiImages[0],
							drawX + (width - 15) / 2 - cameraX2 - 9,
							drawY - cameraY2 - 13,
							actors[idx].attacking * 13, 0, 13, 13);
				}
			} else if (actors[idx].active == 3 && actors[idx].falling < 6) {
				int dx = sceneScripts[4][actors[idx].falling * 3 + 1];
				int dy = sceneScripts[4][actors[idx].falling * 3 + 2];
				int bi = sceneScripts[4][actors[idx].falling * 3];
				drawOverlay(effectImages[bi],
						actors[idx].spawnX + dx,
						actors[idx].maxHp + dy - 6 - effectImages[bi].getHeight(), 0);
			}
			if (actors[idx].facing == 21 && actors[idx].active == 3
					&& actors[idx].falling == 2) {
				addEffect(actors[idx].spawnX,
						actors[idx].maxHp,
						actors[idx].stateByte,
						(byte) 6);
			} else if (actors[idx].facing == 20 && actors[idx].active == 3
					&& actors[idx].falling == 1) {
				addEffect(actors[idx].spawnX,
						actors[idx].maxHp,
						actors[idx].stateByte,
						(byte) 5);
			}

			// This method advances the frame index on every call, so drawing also drives the
			// animation. Returning early at 572 or 575 leaves the frame unchanged.
			actors[idx].falling++;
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

}
