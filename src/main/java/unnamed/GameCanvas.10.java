package unnamed;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    boolean running = false;
    byte bottomMargin = 25;
    static final int LINE_HEIGHT = 49;
    static final byte STEP_SIZE = 5;
    public int screenWidth2;
    public int screenHeight;
    public int mapWidth;
    public int mapHeight;
    public int cameraX2;
    public int cameraY2;
    public int posX;
    public byte attackPhase;
    public byte attackPower;
    public byte playerSkin;
    public static final int BAR_OFFSET = -15;
    public ActorState[] sprites;
    public Player2 player;
    public Actor[] actors;
    public int[][] tileMap;
    public int[][] enemyData;
    public int[][] lanes;
    public int[][] mapNpcs;
    public Image[] dialogImages;
    public Image[] barImages2;
    public Image[] endImages;
    byte gameState;
    byte afterPhase;
    int keyCode;
    byte keyDown;
    int counter;
    int animTick;
    int lastAnim;
    boolean facingLeft;
    byte[] flagData;
    byte stage;
    int actionSet;
    int actionLimit;
    byte phase;
    int bonusTimer;
    boolean gameOver;
    byte dialogId;
    int freezeTimer;
    public byte dashCount;
    public byte armorType;
    public int animStep;
    public int armorValue;
    public int hitCount;
    public int cooldownTicks;
    public byte blockCombat;
    public byte eventRepeat;
    public final byte[][] actionTable;
    /**
     * One [exit x, exit y] row per stage, starting at stage 1. Only stage 3 checks the y value
     * here.
     */
    public static final int[][] stageTable = {{2985, 277}, {1185, 225}, {146, 1988}, {330, 195}, {1980, 226}, {3380, 200},
            {20, 225}, {570, 225}, {20, 191}, {1026, 191}, {1026, 191}, {1026, 191}, {1026, 191}, {1026, 191},
            {3500, 183}, {2980, 183}};

    public class Effect {
        int frameIndex;
        int hitWidth;
        int endX;
        byte posX;
        byte flipped;
    }

    // Per-frame game update: moves the player, resolves attacks and enemy contact,
    // scrolls the camera and starts dialogs and scenes.
    public void updateGame() {
        try {
            // States 22 to 29 pause the whole update.
            if (gameState >= 22 && gameState < 30) {
                return;
            }
            int pad1 = 0;
            int pad2 = 0;
            if (stage == 3) {
                // In stage 3, leaving the band from 50 px below the camera top to 20 px past the
                // screen bottom ends the run or respawns.
                if (player.posY - cameraY2 >= screenHeight + 20 || player.posY - cameraY2 < 50) {
                    if (player.flags[23] <= 0) {
                        player.timer = 0;
                        gameOver = false;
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
                if (keyCode != -4 && keyCode != 54 || player.dir != 0) {
                    if (keyCode != -3 && keyCode != 52 || player.dir != 1) {
                        if (keyCode != -1 && keyCode != 50) {
                            if (keyCode == -2 || keyCode == 56) {
                                player.posY += 8;
                            }
                        } else {
                            player.posY -= 8;
                            if (player.posY < 65) {
                                player.posY = 65;
                            }
                        }
                    } else {
                        player.posX -= 8;
                    }
                } else {
                    player.posX += 8;
                }
                // Writing tileMap[0][1] moves the first tile's top to the player's height.
                if (player.state < 3 && player.state > 6 || player.state == 1 && lastAnim == -1) {
                    tileMap[0][1] = player.posY;
                }
            }
            // When the timer runs out in states 5, 6 or 12, or on the last frame of state 10, the
            // player respawns. If player.flags[23] is zero or below, the end screen is shown
            // instead.
            if (player.timer <= 0 && (player.state == 5 || player.state == 6 || player.state == 12 || player.state == 10 && player.frame == actionLimit - 1)) {
                if (player.flags[23] <= 0) {
                    gameOver = false;
                    gameState = 10;
                    loadImages(endImages, 0, "end", 1, 1);
                    stopTrack();
                    return;
                }
                respawnHero();
            }
            // When the timer runs out in state 1, the player changes to state 8 from frame 0.
            if (player.timer <= 0 && player.state == 1) {
                player.state = 8;
                player.frame = 0;
            }
            if (keyDown == 1 && (player.state == 3 || player.state == 4 || player.state == 5 || player.state == 6)) {
                // Each arrow code (-1 up, -2 down, -3 left, -4 right, -5 fire) is treated the same
                // as its keypad digit (50, 56, 52, 54, 53).
                if (keyCode == -4 || keyCode == 54) {
                    player.dir = 0;
                    player.posX += 8;
                }
                if (keyCode == -3 || keyCode == 52) {
                    player.dir = 1;
                    player.posX -= 8;
                }
            }
            if (keyDown == 1 && player.state == 2) {
                if (keyCode == -4 || keyCode == 54) {
                    player.dir = 0;
                }
                if (keyCode == -3 || keyCode == 52) {
                    player.dir = 1;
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
                if (player.exp >= player.nextExp) {
                    if (player.rank < 99) {
                        player.exp = 0;
                        // The next threshold depends on the current rank: rank 3 gives 5 * 4 * 3 =
                        // 60. At rank 99 exp stops at nextExp instead.
                        player.nextExp = 5 * (player.rank + 1) * player.rank;
                        player.grade += 2;
                        barImages2 = new Image[5];
                        loadImages(barImages2, 0, "promotion", 0, 4);
                        armorValue = animStep;
                        animStep = 0;
                        int bestIndex = -1;
                        int bestDist = 1000;
                        // tileMap rows are [x, top y, width]. The search finds the tile spanning
                        // posX whose top is closest at or below posY (dist >= 0). Tiles 1000 px or
                        // more below are ignored.
                        for (int j = 0; j < tileMap.length; j++) {
                            if (player.posX >= tileMap[j][0] && player.posX <= tileMap[j][0] + tileMap[j][2]) {
                                int dist = tileMap[j][1] - player.posY;
                                if (bestDist > dist && dist >= 0) {
                                    bestDist = dist;
                                    bestIndex = j;
                                }
                            }
                        }
                        if (bestIndex != -1 && stage != 15 && stage != 5 && stage != 16) {
                            player.posY = tileMap[bestIndex][1];
                            // 263 = 15 + 248 is the same vertical offset the camera follow aims
                            // for below, so the view does not jump after the snap.
                            cameraY2 = player.posY - 248 - 15;
                        }
                        player.state = 0;
                        setAnimation(player.state);
                        // afterPhase keeps the state to return to. States 22..29 skip updateGame
                        // entirely.
                        afterPhase = gameState;
                        gameState = 22;
                        return;
                    }
                    player.exp = player.nextExp;
                }
                // armorType is cleared unless one of the combo branches below restores it.
                byte state = player.state;
                byte armor = this.armorType;
                this.armorType = 0;
                player.frame = 0;
                // A direction key held when walk or idle ends keeps walking. Stage 15 only turns
                // the player, and stages 9 (phase 0) and 10..14 (blockCombat 1) allow no walking.
                if (keyDown == 1 && (state == 2 || state == 0) && (keyCode == -4 || keyCode == 54 || keyCode == -3 || keyCode == 52)) {
                    if (stage != 15) {
                        if (stage == 9 && this.phase == 0) {
                            return;
                        }
                        if (stage >= 10 && stage <= 14 && blockCombat == 1) {
                            return;
                        }
                        player.state = 2;
                    }
                    if (keyCode == -4 || keyCode == 54) {
                        player.dir = 0;
                    }
                    if (keyCode == -3 || keyCode == 52) {
                        player.dir = 1;
                    }
                    // The effect is added only when walking starts from idle.
                    if (state == 0) {
                        addEffect(player.posX, player.posY, player.dir, (byte) 1);
                    }
                } else if (state == 13) {
                    player.state = 0;
                    // flagData holds recent key codes, and counter is how many are buffered. The
                    // check 0 < counter < 17 keeps reads within indexes 0..15. Each continued
                    // combo uses up the keys it matched.
                    if (0 < counter && counter < 17 && (flagData[counter - 1] == -5 || flagData[counter - 1] == 53)) {
                        player.state = 14;
                        this.armorType = armor;
                        counter--;
                    }
                } else if (state == 14) {
                    player.state = 0;
                    int canChain = 1;
                    if (cooldownTicks > 0) {
                        // A special follow-up needs energy above 80 and a positive cooldownTicks.
                        // The 80 is paid only when hitCount is 0.
                        if (0 < counter && counter < 17 && player.energy > 80) {
                            if (flagData[counter - 1] != -3 && flagData[counter - 1] != 52) {
                                if (flagData[counter - 1] != -1 && flagData[counter - 1] != 50) {
                                    if (flagData[counter - 1] == -4 || flagData[counter - 1] == 54) {
                                        player.state = 16;
                                        counter--;
                                        this.armorType = armor;
                                        if (hitCount == 0) {
                                            player.energy -= 80;
                                        }
                                        canChain = 0;
                                    }
                                } else {
                                    player.state = 17;
                                    counter--;
                                    this.armorType = armor;
                                    if (hitCount == 0) {
                                        player.energy -= 80;
                                    }
                                    canChain = 0;
                                }
                            } else {
                                player.state = 18;
                                counter--;
                                this.armorType = armor;
                                if (hitCount == 0) {
                                    player.energy -= 80;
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
                        if (flagData[counter - 1] == -2 && flagData[counter - 2] == -5 || flagData[counter - 1] == 56 && flagData[counter - 2] == 53) {
                            player.state = 15;
                            counter -= 2;
                            this.armorType = armor;
                        } else {
                            counter = 0;
                        }
                    }
                } else if (state == 15) {
                    player.state = 0;
                    if (0 < counter && counter < 17 && player.energy > 80) {
                        if (flagData[counter - 1] != -3 && flagData[counter - 1] != 52) {
                            if (flagData[counter - 1] != -1 && flagData[counter - 1] != 50) {
                                if (flagData[counter - 1] == -4 || flagData[counter - 1] == 54) {
                                    // In state 15 the chosen attack depends on the key relative to
                                    // facing. A key toward the facing side gives 16, and a key
                                    // away from it gives 18.
                                    if (player.dir == 0) {
                                        player.state = 16;
                                    } else {
                                        player.state = 18;
                                    }
                                    counter--;
                                    this.armorType = armor;
                                    if (hitCount == 0) {
                                        player.energy -= 80;
                                    }
                                }
                            } else {
                                player.state = 17;
                                counter--;
                                this.armorType = armor;
                                if (hitCount == 0) {
                                    player.energy -= 80;
                                }
                            }
                        } else {
                            if (player.dir == 0) {
                                player.state = 18;
                            } else {
                                player.state = 16;
                            }
                            counter--;
                            this.armorType = armor;
                            if (hitCount == 0) {
                                player.energy -= 80;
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
            int prevY = player.posY;
            if (stage != 7) {
                int spare1 = 0;
                int spare2 = 0;
                // Each actionTable row holds 5 bytes per frame, and bytes 3 and 4 are that frame's
                // x and y step. The x step is mirrored when facing left (dir 1).
                byte stepX = actionTable[actionSet][3 + player.frame * 5];
                byte stepY = actionTable[actionSet][4 + player.frame * 5];
                if (player.dir == 0) {
                    player.posX = player.posX + stepX;
                } else {
                    player.posX = player.posX - stepX;
                }
                if (mapNpcs != null) {
                    clampToWalls();
                }
                // States 5, 6, 8 and 9 fall onto the nearest tile at or below the player, but only
                // when this frame's y step reaches it. States 5 and 6 land straight into idle.
                // States 8 and 9 land only from frame 7 and then play the 8-frame landing action
                // (state 10, set 14).
                if (player.state != 5 && player.state != 6 && player.state != 8 && player.state != 9) {
                    player.posY = player.posY + stepY;
                } else {
                    int bestIndex = -1;
                    int bestDist = 1000;
                    for (int j = 0; j < tileMap.length; j++) {
                        if (player.posX >= tileMap[j][0] && player.posX <= tileMap[j][0] + tileMap[j][2]) {
                            int dist = tileMap[j][1] - player.posY;
                            if (bestDist > dist && dist >= 0) {
                                bestDist = dist;
                                bestIndex = j;
                            }
                        }
                    }
                    if (bestIndex != -1 && stepY >= bestDist) {
                        if (player.state != 5 && player.state != 6) {
                            if (player.frame >= 7) {
                                player.posY = tileMap[bestIndex][1];
                                player.state = 10;
                                actionSet = 14;
                                actionLimit = 8;
                                player.frame = 0;
                                addEffect(player.posX, player.posY, player.dir, (byte) 0);
                            }
                        } else {
                            player.posY = tileMap[bestIndex][1];
                            player.state = 0;
                            actionSet = 0;
                            actionLimit = 2;
                            player.frame = 0;
                            addEffect(player.posX, player.posY, player.dir, (byte) 0);
                        }
                    } else {
                        player.posY = player.posY + stepY;
                    }
                }
            }
            // The player is kept 20 px inside both map edges. Stage 3 keeps them 86 px from the
            // right edge.
            if (player.posX >= mapWidth - 20) {
                player.posX = mapWidth - 20;
            } else if (player.posX < 20) {
                player.posX = 20;
            }
            if (stage == 3 && player.posX >= mapWidth - 86) {
                player.posX = mapWidth - 86;
            }
            if (stage != 15) {
                // Going above y 40 puts the player back at 60, except in stages 2, 8, 16 and 17.
                // Going below mapHeight sets a negative timer.
                if (player.posY < 40 && stage != 17 && stage != 2 && stage != 8 && stage != 16) {
                    player.posY = 60;
                } else if (player.posY > mapHeight) {
                    player.timer = -1;
                }
            } else if (player.posY > screenHeight - 24) {
                player.posY = screenHeight - 24;
            }
            if (lanes != null && gameState != 12 && gameState != 30) {
                int found = 0;
                // Each lane row holds [left, right] camera bounds. An enemy belongs to a lane when
                // the tens digit of enemyData[i][5] matches the lane index, so 135 belongs to lane
                // 3. -1 marks no lane. The lock starts once the player is within screenWidth2 - 80
                // of the lane's right bound and a living member of that lane exists.
                for (int laneIndex = 0; laneIndex < lanes.length; laneIndex++) {
                    if (player.posX >= lanes[laneIndex][1] - (screenWidth2 - 80)) {
                        int enemyIndex = 0;
                        while (enemyIndex < actors.length) {
                            if (actors[enemyIndex] == null || enemyData[enemyIndex][5] == -1 || enemyData[enemyIndex][5] % 100 / 10 != laneIndex) {
                                enemyIndex++;
                                continue;
                            }
                            gameState = 12;
                            eventRepeat = (byte) laneIndex;
                            found = 1;
                            addEffect(screenWidth2 / 2 - 5, screenHeight / 3, 0, (byte) 9);
                            break;
                        }
                    }
                    if (found != 0) {
                        break;
                    }
                }
            }
            // The lane lock (state 12) holds while any actor of lane eventRepeat remains. After
            // that it switches to state 8 and shows effect 10 once.
            if (gameState == 12) {
                gameState = 8;
                for (int idx = 0; idx < actors.length; idx++) {
                    if (actors[idx] != null && enemyData[idx][5] != -1 && enemyData[idx][5] % 100 / 10 == eventRepeat) {
                        gameState = 12;
                        break;
                    }
                }
                if (gameState == 8) {
                    addEffect(screenWidth2 - 30, screenHeight / 2 - 10, 0, (byte) 10);
                }
            }
            if (gameState != 30 && stage != 15) {
                int spare1 = 0;
                int target;
                if (player.dir == 0) {
                    target = 80;
                } else {
                    target = screenWidth2 - 80;
                }
                // The camera keeps the player 80 px from the edge behind them. It moves at most 8
                // px per frame and snaps once within 8.
                int diff = player.posX - this.cameraX2 - target;
                if (diff > 8) {
                    this.cameraX2 += 8;
                } else if (diff < -8) {
                    this.cameraX2 -= 8;
                } else {
                    this.cameraX2 = player.posX - target;
                }
            } else if (stage == 15) {
                // Stage 15 scrolls by itself at 10 px per frame, carrying the player, every actor
                // and enemyData columns 0, 2 and 3 along.
                this.cameraX2 += 10;
                player.posX += 10;
                for (int idx = 0; idx < actors.length; idx++) {
                    if (actors[idx].state == -1) {
                        // An inactive actor (state -1) spawns only when randomRange(0, 100)
                        // returns below 30. It appears at its enemyData x, 50 px above the player.
                        if (randomRange(0, 100) >= 30) {
                            continue;
                        }
                        actors[idx].state = 0;
                        actors[idx].y = player.posY - 50;
                        actors[idx].x = enemyData[idx][0];
                    }
                    actors[idx].x += 10;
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
                    // Vertical follow aims for cameraY2 = posY - 263. While moving down, the
                    // camera jumps straight to the target, or creeps down 3 px if already below
                    // it. Otherwise it moves up at most 3 px per frame.
                    int diffY = player.posY - cameraY2 - 15 - 248;
                    if (player.posY - prevY > 0) {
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
            } else if (this.cameraX2 > mapWidth - screenWidth2) {
                this.cameraX2 = mapWidth - screenWidth2;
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
                if (this.cameraX2 < lanes[eventRepeat][0]) {
                    this.cameraX2 = lanes[eventRepeat][0];
                }
                if (this.cameraX2 > lanes[eventRepeat][1] - screenWidth2) {
                    this.cameraX2 = lanes[eventRepeat][1] - screenWidth2;
                }
            }
            // During a lane lock, state 30 or stage 15, the player is kept 10 px inside the
            // visible width.
            if (gameState == 12 || gameState == 30 || stage == 15) {
                if (player.posX < this.cameraX2 + 10) {
                    player.posX = this.cameraX2 + 10;
                }
                if (player.posX > this.cameraX2 + screenWidth2 - 10) {
                    player.posX = this.cameraX2 + screenWidth2 - 10;
                }
            }
            int spare3 = 0;
            if (actors != null) {
                dashCount = 0;
                for (int i = 0; i < actors.length; i++) {
                    // An actor can be hit only when it is on the side the player faces (dir 0
                    // faces larger x). States above 15 hit both sides. Actor states -1, 1, 2, 6
                    // and 7 cannot be hit.
                    if (actors[i] != null && actors[i].state != -1 && actors[i].state != 2 && actors[i].state != 1
                            && actors[i].state != 6 && actors[i].state != 7 && ((actors[i].x <= player.posX || player.dir != 1)
                            && (actors[i].x >= player.posX || player.dir != 0) || player.state > 15) && overlapsEnemy((byte) i)) {
                        byte prevState = actors[i].state;
                        byte prevHitTimer = actors[i].hitTimer;
                        // Damage by attack: states 12 or 13 on frame 2 deal power; state 14 deals
                        // 1.5x on frame 2 and 2x from frame 4; state 15 deals 3x on frame 3; state
                        // 17 deals 3x on every third frame; states 16 and 18 deal 4x. Every other
                        // state or frame deals no hit.
                        if (player.state != 13 && player.state != 12 || player.frame != 2) {
                            if (player.state == 14 && player.frame == 2) {
                                int damage = player.power * 3 / 2;
                                // Lanes form a cycle of five. If the player's lane is the one
                                // after the actor's, damage halves; if the actor's is the one
                                // after the player's, it doubles. With power 10 in state 14 frame
                                // 2, damage is 15. Player lane 0 against actor lane 4 gives
                                // (4+1)%5 = 0, so damage becomes 7 (integer division).
                                if (player.lane == (actors[i].lane + 1) % 5) {
                                    damage /= 2;
                                } else if ((player.lane + 1) % 5 == actors[i].lane) {
                                    damage *= 2;
                                }
                                actors[i].hp -= damage;
                                actors[i].state = 1;
                                actors[i].hitTimer = 0;
                            } else if (player.state == 14 && player.frame >= 4) {
                                int damage = player.power * 2;
                                if (player.lane == (actors[i].lane + 1) % 5) {
                                    damage /= 2;
                                } else if ((player.lane + 1) % 5 == actors[i].lane) {
                                    damage *= 2;
                                }
                                if (actors[i].dir == 0) {
                                    actors[i].x += 5;
                                } else {
                                    actors[i].x -= 5;
                                }
                                actors[i].hp -= damage;
                                actors[i].state = 1;
                                actors[i].hitTimer = 0;
                            } else if (player.state == 15 && player.frame == 3) {
                                int damage = player.power * 3;
                                if (player.lane == (actors[i].lane + 1) % 5) {
                                    damage /= 2;
                                } else if ((player.lane + 1) % 5 == actors[i].lane) {
                                    damage *= 2;
                                }
                                if (actors[i].dir == 0) {
                                    actors[i].x += 3;
                                } else {
                                    actors[i].x -= 3;
                                }
                                actors[i].hp -= damage;
                                actors[i].state = 1;
                                actors[i].hitTimer = 0;
                            } else if (player.state == 17) {
                                int damage = player.power * 3;
                                if (player.lane == (actors[i].lane + 1) % 5) {
                                    damage /= 2;
                                } else if ((player.lane + 1) % 5 == actors[i].lane) {
                                    damage *= 2;
                                }
                                if ((byte) abs(actors[i].x - player.posX) < 20) {
                                    if (actors[i].dir == 0) {
                                        actors[i].x = player.posX + 20;
                                    } else {
                                        actors[i].x = player.posX - 20;
                                    }
                                }
                                if (player.frame % 3 == 0) {
                                    actors[i].hp -= damage;
                                    actors[i].hitTimer = 0;
                                    actors[i].state = 7;
                                }
                            } else if (player.state == 16 && actors[i].state != 6) {
                                int damage = player.power * 4;
                                if (player.lane == (actors[i].lane + 1) % 5) {
                                    damage /= 2;
                                } else if ((player.lane + 1) % 5 == actors[i].lane) {
                                    damage *= 2;
                                }
                                actors[i].hp -= damage;
                                actors[i].hitTimer = 0;
                                actors[i].state = 6;
                            } else {
                                if (player.state != 18 || actors[i].state == 6) {
                                    continue;
                                }
                                int damage = player.power * 4;
                                if (player.lane == (actors[i].lane + 1) % 5) {
                                    damage /= 2;
                                } else if ((player.lane + 1) % 5 == actors[i].lane) {
                                    damage *= 2;
                                }
                                actors[i].hp -= damage;
                                actors[i].hitTimer = 0;
                                actors[i].state = 6;
                            }
                        } else {
                            int power = player.power;
                            if (player.lane == (actors[i].lane + 1) % 5) {
                                power /= 2;
                            } else if ((player.lane + 1) % 5 == actors[i].lane) {
                                power *= 2;
                            }
                            actors[i].hp -= power;
                            actors[i].state = 1;
                            actors[i].hitTimer = 0;
                        }
                        // dashCount counts the actors hit this frame. Each hit gives 10 energy,
                        // capped at 100.
                        dashCount++;
                        player.energy += 10;
                        if (player.energy > 100) {
                            player.energy = 100;
                        }
                        if (actors[i].kind == 12) {
                            addEffect(actors[i].x, actors[i].y, actors[i].dir, (byte) 7);
                        }
                        // Once this actor's hp falls to 3500 or less while progress is 9, it is
                        // removed and a dialog starts. The return skips the rest of the hit loop
                        // and the frame.
                        if (player.progress == 9 && actors[i].kind == 22 && actors[i].hp <= 3500) {
                            if (player.posX < actors[i].x) {
                                facingLeft = true;
                            } else {
                                facingLeft = false;
                            }
                            this.phase = -1;
                            actors[i] = null;
                            player.progress = 10;
                            dialogId = 12;
                            gameState = 17;
                            loadImages(dialogImages, 0, "dialog", 0, 5);
                            loadImages(dialogImages, 6, "dialog", 16, 16);
                            loadImages(dialogImages, 7, "npc", 0, 1);
                            loadImages(dialogImages, 9, "npc", 6, 8);
                            return;
                        }
                        if (actors[i].hp <= 0) {
                            if (player.dir == 0) {
                                addEffect(player.posX + 10, player.posY - 40, actors[i].scoreValue, (byte) 8);
                            } else {
                                addEffect(player.posX - 10, player.posY - 40, actors[i].scoreValue, (byte) 8);
                            }
                            if (actors[i].kind != 12 && actors[i].kind != 20) {
                                actors[i].state = 2;
                            } else {
                                actors[i].state = 5;
                                if (stage == 15) {
                                    actors[i].state = 2;
                                }
                                actors[i].hitTimer = 0;
                                player.score += actors[i].scoreValue;
                                // Score is capped at 99999.
                                if (player.score >= 99999) {
                                    player.score = 99999;
                                }
                                player.exp += actors[i].expValue;
                            }
                            actors[i].hitTimer = 0;
                            player.score += actors[i].scoreValue;
                            if (player.score >= 99999) {
                                player.score = 99999;
                            }
                            player.exp += actors[i].expValue;
                        } else if (actors[i].kind == 12) {
                            // A kind-12 actor that survives the hit has its state and hitTimer
                            // from before the hit kept in attackPhase and attackPower.
                            attackPhase = prevState;
                            attackPower = prevHitTimer;
                        }
                        addEffect(actors[i].x, actors[i].y, actors[i].dir, (byte) 2);
                        if (actors[i].x > player.posX) {
                            actors[i].dir = 0;
                        } else {
                            actors[i].dir = 1;
                        }
                    }
                }
                // armorType adds up hits over consecutive frames and drops to 0 on the first frame
                // with no hit.
                if (dashCount == 0) {
                    this.armorType = 0;
                } else {
                    this.armorType += dashCount;
                }
            }
            if (player.state == 17 && player.frame % 4 == 0) {
                addEffect(player.posX, player.posY, player.dir, (byte) 0);
            }
            if (bonusTimer > 0) {
                bonusTimer--;
            }
            // On stage 4 with progress 6, passing x 255 sets progress to -6 and ends the frame.
            if (player.progress == 6 && stage == 4 && player.posX > 255) {
                posX = 20;
                player.progress = -6;
                return;
            }
            // stageTable is indexed by stage - 1, and column 0 is the exit x. Nothing below runs
            // until the player is within 30 px of it.
            if (player.posX < stageTable[stage - 1][0] - 30) {
                return;
            }
            // Only stage 15 ends here. Stages 7, 9 and any not listed do nothing at the exit.
            if (stage != 1 && stage != 2 && stage != 3 && stage != 4 && stage != 5 && stage != 6 && stage != 8 && stage != 10 && stage != 11
                    && stage != 13 && stage != 14 && stage != 16 && stage != 12 && stage != 17) {
                if (stage == 15) {
                    gameOver = true;
                    gameState = 10;
                    loadImages(endImages, 0, "end", 0, 0);
                }
                return;
            }
            // Stage 3 also needs y within 10 px of the exit y. It then continues into the checks
            // below, none of which match stage 3, so it reaches the same end state.
            if (stage == 3) {
                if (abs(player.posY - stageTable[stage - 1][1]) >= 10) {
                    return;
                }
                gameOver = true;
                gameState = 10;
                loadImages(endImages, 0, "end", 0, 0);
            }
            // On stage 4 the exit does nothing until progress reaches 7.
            if (player.progress >= 7 || stage != 4) {
                if (player.progress == 20 && stage == 4) {
                    this.phase = 0;
                    dialogId = 18;
                    player.progress = 21;
                    loadImages(dialogImages, 0, "dialog", 0, 0);
                    loadImages(dialogImages, 1, "dialog", 3, 4);
                    gameState = 17;
                    return;
                }
                if (player.progress == 15 && (stage == 1 || stage == 6)) {
                    player.progress = 16;
                    this.phase = 0;
                    dialogId = 15;
                    loadImages(dialogImages, 0, "dialog", 0, 0);
                    loadImages(dialogImages, 1, "dialog", 4, 4);
                    loadImages(dialogImages, 2, "dialog", 14, 14);
                    gameState = 17;
                    return;
                }
                if (player.progress == 17 && stage == 16) {
                    player.progress = 18;
                    this.phase = 0;
                    dialogId = 16;
                    loadImages(dialogImages, 0, "dialog", 0, 0);
                    loadImages(dialogImages, 1, "dialog", 3, 3);
                    gameState = 17;
                    return;
                }
                if (player.progress == 18 && stage == 8) {
                    player.progress = 19;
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
                gameOver = true;
                gameState = 10;
                loadImages(endImages, 0, "end", 0, 0);
                return;
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }
}
