package unnamed;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    byte moveStep = 5;
    byte frameDelay = 25;
    public final int canvasHeight;
    public int burstCount;
    long lastHitTime;
    public int viewWidth;
    public int worldBottom;
    public int cameraX;
    public byte animationMode;
    public byte animationFrame;
    public static final int BASE_OFFSET = -15;
    public Player player;
    public Enemy[] enemies;
    public int[][] grounds;
    public int[][] enemySpawns;
    public int[][] zoneRanges;
    public int[][] obstacles;
    public Image[][] enemyImages;
    byte stage;
    byte subState;
    int savedStateFrame;
    byte eventId;
    int hurtTimer;
    int hurtMotion;
    byte extraState;
    int invincibleTime;
    public byte shieldHits;
    public byte eventActive;
    public byte currentZone;
    public final byte[][] attackFrames;
    public final byte[][] animData;
    public final byte[][] shotData;

    public class ActorData {
        byte attack;
        byte x;
        byte state;
        byte frame;
        byte element;
        int y;
        int maxHp;
        byte facing;
        byte type;
        byte hp;
    }

    /**
     * Runs one tick for enemies[index]. Any exception, including a null slot, ends the tick
     * quietly through the catch below.
     */
    public void updateEnemy(int index) {
        try {
            // From stage 22 on, enemies mostly freeze. Stage 22 always returns here. Later stages
            // go on only for states 1, 2, 6 and 7, and stage 30 also lets types 12 and 20 through
            // while falling in state 5.
            if (stage >= 22
                    && (stage < 23 || enemies[index].state != 1 && enemies[index].state != 2 && enemies[index].state != 6 && enemies[index].state != 7)
                    && (stage != 30 || enemies[index].type != 12 && enemies[index].type != 20 || enemies[index].state != 5)) {
                return;
            }
            // Player state 11 freezes every enemy.
            if (player.state == 11) {
                return;
            }
            // While event 10 to 14 is active, enemies are not updated.
            if (eventId != 10 && eventId != 11 && eventId != 12 && eventId != 13 && eventId != 14 || eventActive != 1) {
                if (enemySpawns[index][5] == -1) {
                    if (enemies[index].state == -1) {
                        // Activate the enemy when the edge of its patrol area scrolls into view
                        if (cameraX - 25 <= enemySpawns[index][2] && enemySpawns[index][2] < cameraX - 17 && player.facing == 1
                                && (player.state >= 2 || player.state <= 6)) {
                            if (enemies[index].type == 4) {
                                enemies[index].x = enemySpawns[index][0];
                                enemies[index].facing = 0;
                            } else {
                                enemies[index].x = enemySpawns[index][2];
                                enemies[index].facing = 1;
                            }
                            enemies[index].y = enemySpawns[index][1];
                            enemies[index].state = 0;
                            enemies[index].frame = 0;
                            enemies[index].hp = enemies[index].maxHp;
                            return;
                        }
                        // Mirror of the check above for the right bound while the player faces 0.
                        if (cameraX + viewWidth + 25 >= enemySpawns[index][3] && enemySpawns[index][3] > cameraX + viewWidth + 17 && player.facing == 0
                                && (player.state >= 2 || player.state <= 6)) {
                            if (enemies[index].type == 4) {
                                enemies[index].x = enemySpawns[index][0];
                                enemies[index].facing = 0;
                            } else {
                                enemies[index].x = enemySpawns[index][3];
                                enemies[index].facing = 0;
                            }
                            enemies[index].y = enemySpawns[index][1];
                            enemies[index].state = 0;
                            enemies[index].frame = 0;
                            enemies[index].hp = enemies[index].maxHp;
                            return;
                        }
                    } else if (enemies[index].type != 4 && enemies[index].type != 3) {
                        // Deactivate the enemy once its patrol area leaves the view
                        if (enemySpawns[index][2] > cameraX + viewWidth + 25 || enemySpawns[index][3] < cameraX - 25) {
                            enemies[index].state = -1;
                            return;
                        }
                    } else if (enemySpawns[index][0] > cameraX + viewWidth + 25 || enemySpawns[index][0] < cameraX - 25) {
                        enemies[index].state = -1;
                        return;
                    }
                } else if (enemies[index].state == -1) {
                    // In spawn column 5 the hundreds digit orders the waves and the tens digit
                    // picks the zone, so 312 is wave 3 of zone 1. Waves only start in stage 12.
                    if (stage != 12 || currentZone != enemySpawns[index][5] % 100 / 10) {
                        return;
                    }
                    // Wait until the zone is cleared and earlier waves are gone
                    for (int other = 0; other < enemySpawns.length; other++) {
                        if (enemies[other] != null && enemies[other].state != -1) {
                            if (enemySpawns[other][5] == -1) {
                                if (enemies[other].x >= zoneRanges[currentZone][0] && enemies[other].x <= zoneRanges[currentZone][1]) {
                                    return;
                                }
                            } else if (enemySpawns[other][5] / 100 < enemySpawns[index][5] / 100) {
                                return;
                            }
                        }
                    }
                    enemies[index].state = 0;
                }
                // Falling below worldBottom removes a wave enemy for good but only resets a patrol
                // enemy to -1.
                if (enemies[index].y > worldBottom) {
                    if (enemySpawns[index][5] != -1) {
                        enemies[index] = null;
                        return;
                    }
                    enemies[index].state = -1;
                }
                if (enemies[index].state == -1) {
                    return;
                }
                // An animData row is picked by type * 8 + state and holds 5 bytes per frame: image
                // index, x anchor, foot offset, horizontal step and vertical step. A 20-byte row
                // gives 4 frames.
                int frameCount = animData[enemies[index].type * 8 + enemies[index].state].length / 5;
                advanceEnemyFrame(index);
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
                    int groundIndex = findGround(enemies[index].x, enemies[index].y);
                    if (groundIndex != -1) {
                        // A gap of more than 10 px above the ground top counts as falling. A
                        // smaller gap snaps an idle enemy onto the ground.
                        if (grounds[groundIndex][1] - enemies[index].y > 10) {
                            enemies[index].state = 5;
                            enemies[index].frame = 0;
                        } else if (enemies[index].state == 5) {
                            // Types 12 and 20 die on landing and pay out money, capped at 99999,
                            // and experience.
                            if (enemies[index].type != 12 && enemies[index].type != 20) {
                                enemies[index].state = 0;
                                enemies[index].frame = 0;
                                enemies[index].y = grounds[groundIndex][1];
                            } else {
                                enemies[index].state = 2;
                                enemies[index].frame = 0;
                                player.money += enemies[index].money;
                                if (player.money >= 99999) {
                                    player.money = 99999;
                                }
                                player.experience += enemies[index].experience;
                                enemies[index].frame = 0;
                                enemies[index].y = grounds[groundIndex][1] + 5;
                            }
                        } else if (enemies[index].state == 0) {
                            enemies[index].y = grounds[groundIndex][1];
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
                        if (enemySpawns[index][5] == -1 && stage != 12) {
                            enemies[index].state = -1;
                            return;
                        }
                        enemies[index] = null;
                        return;
                    }
                    // A type 12 enemy ending states 1, 6 or 7 while animationMode is 3 moves to
                    // state 3, with its frame taken from animationFrame.
                    if (enemies[index].type == 12 && (enemies[index].state == 1 || enemies[index].state == 6 || enemies[index].state == 7)) {
                        if (animationMode == 3) {
                            // For animationFrame 2 to 6 the frame is mirrored around 6, so 3 gives
                            // 9. Other values are copied as they are.
                            if (animationFrame - 1 < 6 && animationFrame - 1 > 0) {
                                enemies[index].frame = (byte) (12 - animationFrame);
                            } else {
                                enemies[index].frame = animationFrame;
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
                        enemies[index].y = enemies[index].y + animData[animRow][4 + frameOffset];
                    } else {
                        enemies[index].y = enemies[index].y - animData[animRow][4 + frameOffset];
                    }
                    if (enemySpawns[index][2] >= enemies[index].y) {
                        enemies[index].facing = 0;
                    } else if (enemySpawns[index][3] <= enemies[index].y) {
                        enemies[index].facing = 1;
                    }
                } else {
                    if (enemies[index].facing == 0) {
                        enemies[index].x = enemies[index].x - animData[animRow][3 + frameOffset];
                    } else {
                        enemies[index].x = enemies[index].x + animData[animRow][3 + frameOffset];
                    }
                    enemies[index].y = enemies[index].y + animData[animRow][4 + frameOffset];
                    // A dying enemy keeps drifting but gets no turning, collision or attacks.
                    if (enemies[index].state == 2) {
                        return;
                    }
                    // Patrol turning applies only in state 0, so an attacking enemy can pass its
                    // bounds.
                    if (enemySpawns[index][2] >= enemies[index].x && enemies[index].state == 0) {
                        enemies[index].facing = 1;
                    } else if (enemySpawns[index][3] <= enemies[index].x && enemies[index].state == 0) {
                        enemies[index].facing = 0;
                    }
                    byte enemyType = enemies[index].type;
                    byte frameImage = animData[animRow][frameOffset];
                    if (obstacles != null && frameImage != -1) {
                        int width = enemyImages[enemyType][animData[animRow][frameOffset]].getWidth();
                        int overlap = 0;
                        int left;
                        // The x anchor counts from the left when facing 0 and is mirrored when
                        // facing 1. Width 30 with anchor 10 gives left = x - 10 or x - 20.
                        if (enemies[index].facing == 0) {
                            left = enemies[index].x - animData[animRow][1 + frameOffset];
                        } else {
                            left = enemies[index].x - (width - animData[animRow][1 + frameOffset]);
                        }
                        int right = left + width;
                        int footY = enemies[index].y + animData[animRow][2 + frameOffset];
                        // Push the enemy out of any obstacle it walked into and turn it around
                        for (int w = 0; w < obstacles.length; w++) {
                            if (left < obstacles[w][0] + obstacles[w][2] && right > obstacles[w][0] && footY > obstacles[w][1]
                                    && footY < obstacles[w][1] + obstacles[w][3]) {
                                int pushLeft = right - obstacles[w][0];
                                int pushRight = obstacles[w][0] + obstacles[w][2] - left;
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
                if (stage == 30) {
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
                        if (enemies[index].state == 0 && inAttackRange((byte) index, (byte) 1) && randomInt(0, 99) < 10) {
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
                                int offset = 0;
                                int spawnX;
                                if (enemies[index].facing == 0) {
                                    spawnX = enemies[index].x - shotData[shotType][1];
                                } else {
                                    spawnX = enemies[index].x + shotData[shotType][1];
                                }
                                spawnProjectile((byte) shotType, spawnX, enemies[index].y - shotData[shotType][2], enemies[index].facing);
                            }
                        }
                        // enemyAbilities holds three entries per type. A -1 in the first disables
                        // the range-triggered attack, and a -1 in the third disables the
                        // contact-triggered one.
                        if (enemies[index].state == 0 && enemyAbilities[enemies[index].type * 3] != -1 && randomInt(0, 99) < 100 && inAttackRange((byte) index, (byte) 0)) {
                            enemies[index].state = 3;
                            enemies[index].frame = 0;
                        }
                        if (enemies[index].state == 0 && enemyAbilities[enemies[index].type * 3 + 2] != -1 && touchesPlayer((byte) index)) {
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
                        if (enemies[index].state == 3 && invincibleTime <= 0) {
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
                                    if (attackFrames[enemies[index].type][f] == enemies[index].frame && touchesPlayer((byte) index)) {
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
                                        // Defense counts in tens: attack 12 against defense 35
                                        // costs 12 - 3 = 9 hp.
                                        player.hp -= damage - player.defense / 10;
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
                                                player.stateFrame = 0;
                                                hurtTimer = 16;
                                                hurtMotion = 2;
                                            } else {
                                                player.state = 9;
                                                hurtTimer = 15;
                                                hurtMotion = 15;
                                                player.stateFrame = 0;
                                            }
                                        } else {
                                            player.state = 9;
                                            hurtTimer = 15;
                                            hurtMotion = 15;
                                            player.stateFrame = 0;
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
                        if (enemies[index].state == 0 && enemies[index].frame == 0 && randomInt(0, 99) < 20) {
                            enemies[index].state = 3;
                            enemies[index].frame = 0;
                        }
                        if (enemies[index].state == 2 && enemies[index].frame == 0) {
                            addEffect(enemies[index].x, enemies[index].y - 2, 0, (byte) 3);
                        }
                        // Type 3 cannot hit the player in states 1 or 13 to 18.
                        if (enemies[index].state == 3 && invincibleTime <= 0 && player.state != 1 && player.state != 13 && player.state != 14
                                && player.state != 15 && player.state != 17 && player.state != 18 && player.state != 16) {
                            // Test the hit with a fixed pose, then restore the animation
                            enemies[index].state = 0;
                            byte savedFrame = enemies[index].frame;
                            enemies[index].frame = 4;
                            if (touchesPlayer((byte) index)) {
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
                                player.hp -= damage - player.defense / 10;
                                player.rage += 14;
                                if (player.rage > 100) {
                                    player.rage = 100;
                                }
                                player.state = 9;
                                hurtTimer = 15;
                                hurtMotion = 15;
                                player.stateFrame = 0;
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
                        if (enemies[index].state == 0 && inAttackRange((byte) index, (byte) 0) && randomInt(0, 99) < 40) {
                            enemies[index].state = 3;
                            enemies[index].frame = 0;
                        }
                        if (enemies[index].state == 2 && enemies[index].frame == 0) {
                            addEffect(enemies[index].x, enemies[index].y, enemies[index].facing, (byte) 3);
                        }
                        // Type 12 hurts on touch in states 0 and 3, and only while the player is
                        // below state 12.
                        if (enemies[index].state != 3 && enemies[index].state != 0 || invincibleTime > 0 || player.state >= 12 || !touchesPlayer((byte) index)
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
                            player.hp -= damage - player.defense / 10;
                            player.rage += 14;
                            if (player.rage > 100) {
                                player.rage = 100;
                            }
                            player.stateFrame = 0;
                            enemies[index].cooldown = 30;
                            if (player.state != 3 && player.state != 4 && player.state != 5 && player.state != 6) {
                                player.state = 1;
                                hurtTimer = 16;
                                hurtMotion = 2;
                                return;
                            }
                            player.state = 9;
                            hurtTimer = 15;
                            hurtMotion = 15;
                            return;
                        }
                        shieldHits--;
                        return;
                    case 18:
                        {
                            int reach = 0;
                            int distance;
                            if (player.facing == 0) {
                                distance = enemies[index].x - player.x;
                            } else {
                                distance = player.x - enemies[index].x;
                            }
                            // Distance is measured along the player's facing. Type 18 starts
                            // shooting only when the player faces the same way and is 40 to 130 px
                            // away.
                            if (enemies[index].state == 0 && distance > 40 && distance < 130 && player.facing == enemies[index].facing && randomInt(0, 99) < 30) {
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
                            if ((enemies[index].state == 1 || enemies[index].state == 6) && randomInt(0, 99) < 30) {
                                enemies[index].state = 3;
                                enemies[index].frame = 0;
                                burstCount = -1;
                            }
                            if (enemies[index].state == 4 && enemies[index].frame == shotData[1][0]) {
                                int offset = 0;
                                int spawnX;
                                if (enemies[index].facing == 0) {
                                    spawnX = enemies[index].x - shotData[1][1];
                                } else {
                                    spawnX = enemies[index].x + shotData[1][1];
                                }
                                spawnProjectile((byte) 1, spawnX, enemies[index].y - shotData[1][2], enemies[index].facing);
                                if (burstCount >= 0) {
                                    burstCount--;
                                }
                            }
                            // The type 18 melee lands only on frame 2 and ignores elements.
                            if (enemies[index].state == 3 && invincibleTime <= 0 && 2 == enemies[index].frame && touchesPlayer((byte) index)) {
                                if (shieldHits > 0 || player.state == 8 || player.state == 9 || player.state == 10) {
                                    shieldHits--;
                                    return;
                                }
                                if (enemies[index].facing != player.facing) {
                                    player.facing = enemies[index].facing;
                                }
                                int damage = enemies[index].attack;
                                player.hp -= damage - player.defense / 10;
                                player.rage += 14;
                                if (player.rage > 100) {
                                    player.rage = 100;
                                }
                                player.state = 9;
                                hurtTimer = 15;
                                hurtMotion = 15;
                                player.stateFrame = 0;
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
                if (enemies[index].state == 0 && enemyAbilities[enemies[index].type * 3] != -1 && inAttackRange((byte) index, (byte) 0) && randomInt(0, 99) < 20) {
                    enemies[index].state = 3;
                    enemies[index].frame = 0;
                }
                // Touching an idle enemy always knocks the player down into state 9.
                if (enemies[index].state == 0 && touchesPlayer((byte) index) && invincibleTime <= 0) {
                    if (shieldHits <= 0 && player.state != 8 && player.state != 9 && player.state != 10) {
                        if (enemies[index].facing != player.facing) {
                            player.facing = enemies[index].facing;
                        }
                        int damage = enemies[index].attack;
                        player.hp -= damage - player.defense / 10;
                        player.rage += 14;
                        if (player.rage > 100) {
                            player.rage = 100;
                        }
                        player.state = 9;
                        hurtTimer = 15;
                        hurtMotion = 15;
                        player.stateFrame = 0;
                        return;
                    }
                    shieldHits--;
                    return;
                }
                if (enemies[index].state == 2 && enemies[index].frame == 0) {
                    addEffect(enemies[index].x, enemies[index].y, enemies[index].facing, (byte) 3);
                }
                if (enemies[index].state == 3 && invincibleTime <= 0) {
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
                                player.hp -= damage - player.defense / 10;
                                player.rage += 14;
                                if (player.rage > 100) {
                                    player.rage = 100;
                                }
                                // A hit in state 5 keeps the player's stateFrame in
                                // savedStateFrame; a hit in states 3 or 4 clears it.
                                if (player.state != 3 && player.state != 4) {
                                    if (player.state == 5) {
                                        savedStateFrame = player.stateFrame;
                                    }
                                } else {
                                    savedStateFrame = 0;
                                }
                                player.state = 1;
                                player.stateFrame = 0;
                                hurtTimer = 16;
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
}
