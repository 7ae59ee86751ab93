package unnamed;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

/**
 * Canvas for the play field that runs on its own thread; every update method swallows exceptions,
 * so a bad index ends that step silently instead of stopping the loop.
 */
public class GameCanvas extends FullCanvas implements Runnable {
  boolean running = false;
  static final int LINE_HEIGHT = 49;
  static final byte PHASE_NONE = 0;
  public static final int BAR_OFFSET = -15;
  public Enemy[] sprites;
  public Player2 player;
  public int[][] tileMap;
  public int[][] mapNpcs;
  public int[][] tiles;
  public Image[] itemImages2;
  public Image[][] animFrames;
  public Image[] itemImages;
  public Image[] battleImages;
  public Image[] caseImages;
  public Image[] endImages;
  byte gameState;
  int animTick;
  int lastAnim;
  boolean animating;
  int[] attriValues;
  byte[][] reels;
  byte stage;
  int actionSet;
  int actionLimit;
  int cooldown;
  boolean ready;
  int fadeLevel;
  int energy;
  int bossPhase;
  boolean gameOver;
  byte[] chainCodes;
  int rewardCount;
  int freezeTimer;
  boolean initialized;
  static final byte RIGHT_FACING = 2;
  public final byte[][] skillTypes;
  public byte bonusCount;
  int itemIndex;
  public final byte[][] actionTable;

  public static final class SceneData {
    int[][] hitBoxes = {{0, 191, 1056}, {100, 136, 106}, {269, 136, 36},
      {331, 73, 109}, {384, 136, 108}, {565, 136, 138}, {764, 74, 108}};
    int[][] frames = {{0, 4, 170, 20, 320}, {0, 4, 530, 380, 680}, {0, 1, 860, 730, 980}};
    int[][] anchors = {{340, 191, 0}, {694, 191, 0}};
  }

  public void snapToTrack() {
    try {
      // tileMap rows are {x, y, width}; in states 0 and 2 the player must stay within 10 pixels of
      // a segment's y, otherwise the fall animation starts.
      if (player.state == 2 || player.state == 0) {
        for (int i = 0; i < tileMap.length; i++) {
          if (player.x >= tileMap[i][0] && player.x <= tileMap[i][0] + tileMap[i][2] && abs(player.y - tileMap[i][1]) < 10) {
            player.y = tileMap[i][1];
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
        for (int j = 0; j < tileMap.length; j++) {
          if (player.x < tileMap[j][0] || player.x > tileMap[j][0] + tileMap[j][2]) {
            continue;
          }
          int dist = tileMap[j][1] - player.y;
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
        player.y = tileMap[best][1];
        player.state = 0;
        actionSet = 0;
        actionLimit = 2;
        player.frame = 0;
        spawnEntity(player.x, player.y, player.facing, (byte) 0);
        lastAnim = -1;
      }
    } catch (Exception ex) {
    }
  }

  public void clampToWalls() {
    try {
      for (int i = 0; i < mapNpcs.length; i++) {
        // mapNpcs rows are {x, y, width, height}; inside the vertical span the player is pushed 12
        // pixels clear of whichever side edge is within 20 pixels.
        if (player.y > mapNpcs[i][1] && player.y < mapNpcs[i][1] + mapNpcs[i][3]) {
          if (player.x > mapNpcs[i][0] - 12 && player.x < mapNpcs[i][0] + 20) {
            player.x = mapNpcs[i][0] - 12;
            continue;
          }
          if (player.x > mapNpcs[i][0] + mapNpcs[i][2] - 20 && player.x < mapNpcs[i][0] + mapNpcs[i][2] + 12) {
            player.x = mapNpcs[i][0] + mapNpcs[i][2] + 12;
          }
          continue;
        }
        // Within 15 pixels under the block's bottom the player is pushed down to exactly bottom +
        // 15.
        if (player.y >= mapNpcs[i][1] + mapNpcs[i][3] && player.y < mapNpcs[i][1] + mapNpcs[i][3] + 15 && player.x > mapNpcs[i][0] && player.x < mapNpcs[i][0] + mapNpcs[i][2]) {
          player.y = mapNpcs[i][1] + mapNpcs[i][3] + 15;
        }
      }
    } catch (Exception ex) {
    }
  }

  public void updateEnemy(int idx) {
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
      int hits = 0;
      // Frame 0 has no attack image, and (frame - 1) * 5 would index -5.
      if (player.frame == 0) {
        return;
      }
      int base = (player.frame - 1) * 5;
      int width = itemImages2[actionTable[actionSet][base]].getWidth();
      int height = itemImages2[actionTable[actionSet][base]].getHeight();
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
      int width1 = animFrames[sprites[idx].kind][frame].getWidth();
      int height1 = animFrames[sprites[idx].kind][frame].getHeight();
      // Enemies are anchored at bottom centre, so the box spans x - w/2 to x + w/2 and y - h to y.
      int enemyX = sprites[idx].x - width1 / 2;
      int enemyY = sprites[idx].y;
      if (hitY <= enemyY && hitY + height >= enemyY - height1 && hitX <= enemyX + width1 && hitX + width >= enemyX) {
        // Kinds 3 and up, except 6, are pickups; their counts stop at 99.
        if (sprites[idx].kind >= 3 && sprites[idx].kind != 6) {
          if (sprites[idx].kind == 3) {
            if (player.items[25] < 99) {
              player.items[25]++;
            }
          } else if (sprites[idx].kind == 4) {
            if (player.items[24] < 99) {
              player.items[24]++;
            }
          } else if (sprites[idx].kind == 5) {
            if (player.items[2] < 99) {
              player.items[2]++;
            }
          } else if (sprites[idx].kind == 5) {
            if (player.items[25] < 99) {
              player.items[25]++;
            }
          } else if (sprites[idx].kind == 7) {
            if (player.items[26] < 99) {
              player.items[26]++;
            }
          }
        } else {
          // A guard (state 13 or 14, frame 2 or later) facing the sprite's own direction destroys
          // it instead of taking damage.
          if (player.state >= 12 && player.facing == sprites[idx].direction && (player.state == 13 || player.state == 14) && player.frame >= 2) {
            spawnEntity(sprites[idx].x, sprites[idx].y, sprites[idx].direction, (byte) 2);
            sprites[idx] = null;
            return;
          }
          player.facing = sprites[idx].direction;
          // Every 10 points of defense remove 1 point of damage.
          player.hp -= sprites[idx].damage - player.defense / 10;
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
      // fadeLevel only counts down while energy remains; reaching 0 ends the game with the first
      // ending.
      if (energy > 0 && fadeLevel > 0) {
        fadeLevel--;
      }
      if (fadeLevel <= 0) {
        gameOver = true;
        gameState = 10;
        loadImages(endImages, 0, "end", 0, 0);
        stopTrack();
      }
      if (energy == 0) {
        // With no item 23 left the second ending is shown; otherwise one is spent and the meter
        // refills to 8.
        if (player.items[23] <= 0) {
          gameOver = false;
          gameState = 10;
          player.hp = -1;
          loadImages(endImages, 0, "end", 1, 1);
        } else {
          player.items[23]--;
          bossPhase = 70;
          energy = 8;
        }
      }
    } catch (Exception ex) {
    }
  }

  public void checkItemPickup(int idx) {
    try {
      // tiles rows are {x, y, state}: -1 removed, 0 closed chest, 10 idle slot, 11 spinning, 1
      // showing reward, 2 opened.
      if (tiles[idx][2] == -1) {
        return;
      }
      if (abs(player.x - tiles[idx][0]) < 40 && abs(player.y - tiles[idx][1]) < 10) {
        if (player.questStep == 19 && stage == 4 && (player.state == 13 || player.state == 14)) {
          tiles[idx][2] = 1;
          player.questStep = 20;
          rewardCount = 1;
          chainCodes[0] = 37;
          freezeTimer = 0;
          animating = true;
          loadImages(itemImages, 0, "item", 28, 28);
          loadImages(itemImages, 1, "item", 23, 23);
          itemIndex = 37;
          loadImages(battleImages, 0, "star", 0, 3);
          player.items[37] = 1;
          initialized = true;
          return;
        }
        if (tiles[idx][2] == 10 && (player.state == 13 || player.state == 14)) {
          tiles[idx][2] = 11;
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
          int[] attri = this.attriValues;
          // All three names refer to one array, so every reel is marked as still spinning.
          int[] attri1 = this.attriValues;
          this.attriValues[2] = 0;
          attri1[1] = 0;
          attri[0] = 0;
          return;
        }
        if (tiles[idx][2] == 11) {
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
            int slot = 0;
            int result;
            // Three matching middle symbols roll from group 1 (ids 15 to 29), a pair from group 0,
            // and three different symbols remove the tile with no reward.
            if (reels[0][1] == reels[1][1] && reels[0][1] == reels[2][1]) {
              result = 1;
            } else if (reels[0][1] != reels[1][1] && reels[0][1] != reels[2][1] && reels[1][1] != reels[2][1]) {
              tiles[idx][2] = -1;
              freezeTimer = 0;
              clearImages(caseImages, 4, caseImages.length - 1);
              initialized = false;
              return;
            } else {
              result = 0;
            }
            initialized = true;
            tiles[idx][2] = 1;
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
            // chainCodes.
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
              chainCodes[n] = rollWeighted((byte) result);
              if (player.items[chainCodes[n]] < 99) {
                player.items[chainCodes[n]]++;
              }
            }
          }
          return;
        }
        if (tiles[idx][2] == 0 && (player.state == 13 || player.state == 14)) {
          tiles[idx][2] = 1;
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
            chainCodes[k] = rollWeighted((byte) 0);
            if (player.items[chainCodes[k]] < 99) {
              player.items[chainCodes[k]]++;
            }
          }
          initialized = true;
          return;
        }
        // The reward stays on screen for rewardCount * 10 + 4 ticks, so 3 rewards take 34.
        if (tiles[idx][2] == 1 && freezeTimer >= rewardCount * 10 + 4) {
          freezeTimer = 0;
          tiles[idx][2] = 2;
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
    int base = 0;
    int total = 0;
    byte result = 0;
    for (byte k = 0; k < 15; k++) {
      total += skillTypes[group][k];
    }
    int roll = randomRange(0, total);
    int running = 0;
    for (byte k = 0; k < 15; k++) {
      running += skillTypes[group][k];
      if (roll < running) {
        result = (byte) (group * 15 + k);
        break;
      }
    }
    return result;
  }

}
