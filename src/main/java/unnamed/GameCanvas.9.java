package unnamed;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

    static final byte STEP_SIZE = 5;
    public final int screenWidth;

    // Camera
    public int cameraY2;
    public static final int BAR_OFFSET = -15;

    public Player2 player;
    public Actor[] actors;
    public int[][] tileMap;

    // Player frame images
    public Image[] itemImages2;
    // Enemy frame images, per enemy type
    public Image[][] skillImages;

    // ---- Game state flags -------------------------------------------
    byte gameState;
    int counter;
    int lastAnim;
    byte stage;

    // Input
    int actionSet;
    int actionLimit;

    int bonusTimer;
    boolean gameOver;

    // Player animation frames, 5 bytes per frame: image index, x offset, y offset, ...
    public final byte[][] actionTable;
    // Enemy animation frames, same 5-byte layout
    public final byte[][] actionData;

    public class Effect {
        int frameIndex;
        int hitWidth;
        int endX;
        byte posX;
        byte flipped;
    }

    /**
     * Returns false for actors whose active value is -1 or 2, and for any exception (bad index,
     * missing image), so a broken frame never registers a hit.
     */
    public boolean overlapsEnemy(byte enemyIndex) {
        boolean result = false;
        try {
            if (actors[enemyIndex].active == -1 || actors[enemyIndex].active == 2) {
                return false;
            }
            byte enemyType = actors[enemyIndex].result;
            // Each enemy type owns 8 consecutive rows of actionData, one per active value.
            int actionIdx = actors[enemyIndex].result * 8 + actors[enemyIndex].active;
            int frameOff = actors[enemyIndex].falling * 5;
            // Past the last frame, the last frame's box is used instead of running off the table.
            if (actors[enemyIndex].falling >= actionData[actionIdx].length / 5) {
                frameOff = (actionData[actionIdx].length / 5 - 1) * 5;
            }
            // Clamp the player's frame temporarily; restored before returning
            int savedDirX = 0;
            if (player.dirX >= actionTable[actionSet].length / 5) {
                // The excess above the last frame is stored here and added back to dirX once the
                // box is known, so the caller sees dirX unchanged.
                savedDirX = player.dirX - (actionTable[actionSet].length / 5 - 1);
                player.dirX -= savedDirX;
            }
            int pW = itemImages2[actionTable[actionSet][player.dirX * 5]].getWidth();
            int pH = itemImages2[actionTable[actionSet][player.dirX * 5]].getHeight();
            int eW = skillImages[enemyType][actionData[actionIdx][frameOff]].getWidth();
            int eH = skillImages[enemyType][actionData[actionIdx][frameOff]].getHeight();
            int pLeft, pTop, pRight, pBottom, eLeft, eTop, eRight, eBottom;
            if (player.classType == 0) {
                pLeft = player.frameIndex - actionTable[actionSet][1 + player.dirX * 5];
            } else {
                pLeft = player.frameIndex - (pW - actionTable[actionSet][1 + player.dirX * 5]);
            }
            pTop = player.frameCount - pH - actionTable[actionSet][2 + player.dirX * 5];
            pRight = pLeft + pW;
            pBottom = pTop + pH;
            if (actors[enemyIndex].stateByte == 0) {
                eLeft = actors[enemyIndex].spawnX - actionData[actionIdx][1 + frameOff];
            } else {
                eLeft = actors[enemyIndex].spawnX - (eW - actionData[actionIdx][1 + frameOff]);
            }
            eTop = actors[enemyIndex].maxHp - eH + actionData[actionIdx][2 + frameOff];
            eRight = eLeft + eW;
            eBottom = eTop + eH;
            player.dirX += savedDirX;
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
            // Only an enemy the player stands in front of, by its stateByte, can be in range.
            if (player.frameIndex > actors[enemyIndex].spawnX
                    && actors[enemyIndex].stateByte == 0) {
                return false;
            }
            if (player.frameIndex < actors[enemyIndex].spawnX
                    && actors[enemyIndex].stateByte == 1) {
                return false;
            }
            byte enemyType = actors[enemyIndex].result;
            // Each enemy type has 3 range values, and -1 means that range type does not apply.
            if (enemyRanges[enemyType * 3 + rangeType] == -1) {
                return false;
            }
            int actionIdx = actors[enemyIndex].result * 8 + actors[enemyIndex].active;
            int frameOff = actors[enemyIndex].falling * 5;
            if (actors[enemyIndex].falling >= actionData[actionIdx].length / 5) {
                frameOff = (actionData[actionIdx].length / 5 - 1) * 5;
            }
            int savedDirX = 0;
            if (player.dirX >= actionTable[actionSet].length / 5) {
                savedDirX = player.dirX - (actionTable[actionSet].length / 5 - 1);
                player.dirX -= savedDirX;
            }
            int pW = itemImages2[actionTable[actionSet][player.dirX * 5]].getWidth();
            int eW = skillImages[enemyType][actionData[actionIdx][frameOff]].getWidth();
            int pLeft, pRight, eLeft, eRight;
            if (player.classType == 0) {
                pLeft = player.frameIndex - actionTable[actionSet][1 + player.dirX * 5];
            } else {
                pLeft = player.frameIndex - (pW - actionTable[actionSet][1 + player.dirX * 5]);
            }
            pRight = pLeft + pW;
            if (actors[enemyIndex].stateByte == 0) {
                eLeft = actors[enemyIndex].spawnX - actionData[actionIdx][1 + frameOff];
            } else {
                eLeft = actors[enemyIndex].spawnX - (eW - actionData[actionIdx][1 + frameOff]);
            }
            eRight = eLeft + eW;
            // Only a strict gap counts. Boxes that touch or overlap give false. With eLeft 120,
            // pRight 100 and range 30, the gap of 20 is in range.
            if (actors[enemyIndex].stateByte == 0 && pRight < eLeft) {
                if (eLeft - pRight < enemyRanges[enemyType * 3 + rangeType]) {
                    result = true;
                }
            } else if (actors[enemyIndex].stateByte == 1 && pLeft > eRight) {
                if (pLeft - eRight < enemyRanges[enemyType * 3 + rangeType]) {
                    result = true;
                }
            }
            player.dirX += savedDirX;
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
        player.buffer[23]--;
        player.dirX = 0;
        player.classType = 0;
        player.mode = 0;
        gameState = 8;
        actionSet = 0;
        actionLimit = 2;
        player.attack = player.experience;
        player.defense = player.flags;
        bonusTimer = 50;
        // Land on the platform under the player, else on the nearest one to the left
        int bestPos = 0;
        int bestDist = 10000;
        // Rows are read as x, y, width. The x test is inclusive at both ends. An empty tileMap
        // throws at the fallback below.
        for (int i = 0; i < tileMap.length; i++) {
            if (tileMap[i][0] + tileMap[i][2] >= player.frameIndex
                    && tileMap[i][0] <= player.frameIndex) {
                player.frameCount = tileMap[i][1];
                // In stages 2, 5, 8 and 16 the camera is left where it is.
                if (stage != 2 && stage != 8 && stage != 16 && stage != 5) {
                    cameraY2 = player.frameCount - 136 - 15;
                }
                // gameOver is set only on this path, not on the fallback landing.
                gameOver = true;
                return;
            }
            if (tileMap[i][0] + tileMap[i][2] < player.frameIndex) {
                int dist = player.frameIndex
                        - tileMap[i][0] - tileMap[i][2];
                // Strict comparison keeps the earliest of equally near platforms. If none lies to
                // the left, or all are 10000 or more away, row 0 is used.
                if (bestDist > dist) {
                    bestPos = i;
                    bestDist = dist;
                }
            }
        }
        // Places the player 15 pixels inside the right end of the chosen platform.
        player.frameIndex = tileMap[bestPos][0]
                + tileMap[bestPos][2] - 15;
        player.frameCount = tileMap[bestPos][1];
    }
}
