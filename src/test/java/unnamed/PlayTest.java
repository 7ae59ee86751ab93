/*
 * Drives play on stage 1, gameState 8, through the game thread: walking and the camera, hits in
 * both directions, chests, the in-game menu, death with and without a revive, levelling up, and a
 * skill paid for with rage. Each test reloads the stage, so positions and stats start from a new
 * game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends GameTestBase {

  @Test
  public void holdingRightWalksThePlayerAndTheCameraFollows() throws Exception {
    loadStage(1);
    assertEquals(8, canvas.gameState);
    // keyPressed alone holds -4 down until keyReleased; once the camera moves past 0, the walk has
    // run for several frames.
    canvas.keyPressed(-4);
    assertTrue(waitFor(new Condition() {
      public boolean holds() {
        return canvas.cameraX2 > 0;
      }
    }));
    canvas.keyReleased(-4);
    assertTrue(canvas.player.x > 30);
    // y must stay 278, the same height at which the monster tests place their monsters.
    assertEquals(278, canvas.player.y);
  }

  @Test
  public void anAttackThatReachesAMonsterTakesItsHitPoints() throws Exception {
    loadStage(1);
    final GameCanvas.Actor monster = canvas.enemies[0];
    // With the player at 480 and the camera at 400, the monster sits 20 to the right, close enough
    // for the attack that key 53 starts.
    canvas.player.x = 480;
    canvas.cameraX2 = 400;
    monster.x = 500;
    monster.y = 278;
    monster.state = 0;
    final int hp = monster.hp;
    press(53);
    assertTrue(waitFor(new Condition() {
      public boolean holds() {
        return monster.hp < hp;
      }
    }));
  }

  @Test
  public void aMonsterThatReachesThePlayerTakesHisHitPoints() throws Exception {
    loadStage(1);
    GameCanvas.Actor monster = canvas.enemies[0];
    canvas.player.x = 480;
    canvas.cameraX2 = 400;
    // The monster stands 15 to the right, facing 1, and no key is pressed, so only its own attack
    // can lower the player's hp.
    monster.x = 495;
    monster.y = 278;
    monster.facing = 1;
    monster.state = 0;
    final int hp = canvas.player.hp;
    assertTrue(waitFor(new Condition() {
      public boolean holds() {
        return canvas.player.hp < hp;
      }
    }));
  }

  @Test
  public void attackingAChestOpensItAndGivesItems() throws Exception {
    loadStage(1);
    // chests[0][2] is 0 before the attack and 1 once the chest opens; the player stands 10 left of
    // the chest's x.
    canvas.chests[0][2] = 0;
    canvas.player.x = canvas.chests[0][0] - 10;
    canvas.cameraX2 = canvas.player.x - 40;
    press(53);
    assertTrue(waitFor(new Condition() {
      public boolean holds() {
        return canvas.chests[0][2] == 1;
      }
    }));
    // The chest's reward is found by summing every inventory count.
    int items = 0;
    for (int i = 0; i < canvas.player.inventory.length; i++) {
      items += canvas.player.inventory[i];
    }
    assertTrue(items > 0);
  }

  @Test
  public void theInGameMenuResumesOpensHelpAndOptionsAndLeavesToTheMenu() throws Exception {
    loadStage(1);
    // -6 opens the in-game menu, 13. Entry 1 (after -2) is help, entry 2 is options, entry 0
    // resumes play at 8, and entry 3 leaves to the main menu, 2.
    press(-6);
    assertEquals(13, canvas.gameState);
    press(-2);
    press(-5);
    assertEquals(3, canvas.gameState);
    press(-5);
    assertEquals(13, canvas.gameState);
    canvas.phase = 2;
    press(-5);
    assertEquals(4, canvas.gameState);
    press(-7);
    assertEquals(13, canvas.gameState);
    canvas.phase = 0;
    press(-5);
    assertEquals(8, canvas.gameState);
    press(-6);
    canvas.phase = 3;
    press(-5);
    assertEquals(2, canvas.gameState);
  }

  @Test
  public void deathWithoutAReviveShowsTheEndScreenAndThenTheMenu() throws Exception {
    loadStage(1);
    // Slot 23 holds revives; with none, hp 0 and state 5 lead to the end screen, 10, and -5 from
    // there returns to the menu.
    canvas.player.inventory[23] = 0;
    canvas.player.hp = 0;
    canvas.player.state = 5;
    canvas.player.frame = 0;
    assertTrue(waitFor(new Condition() {
      public boolean holds() {
        return canvas.gameState == 10;
      }
    }));
    press(-5);
    assertEquals(2, canvas.gameState);
  }

  @Test
  public void deathWithAReviveRisesAgain() throws Exception {
    loadStage(1);
    // With one revive the player rises again, play continues at 8, and the revive is used up.
    canvas.player.inventory[23] = 1;
    canvas.player.hp = 0;
    canvas.player.state = 5;
    assertTrue(waitFor(new Condition() {
      public boolean holds() {
        return canvas.player.hp > 0;
      }
    }));
    assertEquals(8, canvas.gameState);
    assertEquals(0, canvas.player.inventory[23]);
  }

  @Test
  public void enoughExperienceRaisesTheLevelAfterThePromotionScreen() throws Exception {
    loadStage(1);
    final int level = canvas.player.level;
    // Setting expPoints to expNeeded brings up the promotion screen, 22, and then play again, one
    // level higher with 2 more stat points: 20 from a new game plus 2 makes 22.
    canvas.player.expPoints = canvas.player.expNeeded;
    assertTrue(waitFor(new Condition() {
      public boolean holds() {
        return canvas.gameState == 22;
      }
    }));
    assertTrue(waitFor(new Condition() {
      public boolean holds() {
        return canvas.gameState == 8;
      }
    }));
    assertEquals(level + 1, canvas.player.level);
    assertEquals(22, canvas.player.statPoints);
  }

  @Test
  public void gatheredEnergyPaysForASkillWhoseMagicHitsTheMonstersOnScreen() throws Exception {
    loadStage(1);
    final GameCanvas.Actor monster = canvas.enemies[0];
    // Player at 440 and monster at 520 are both on screen. Rage still at 40 after 200 ms shows it
    // does not drain by itself. Key 57 spends 30, leaving 10, opens the skill state 27, and the
    // magic hurts the monster before play resumes.
    canvas.player.x = 440;
    canvas.cameraX2 = 400;
    monster.x = 520;
    monster.y = 278;
    monster.state = 0;
    final int hp = monster.hp;
    canvas.player.rage = 40;
    Thread.sleep(200);
    assertEquals(40, canvas.player.rage);
    press(57);
    assertEquals(27, canvas.gameState);
    assertEquals(10, canvas.player.rage);
    assertTrue(waitFor(new Condition() {
      public boolean holds() {
        return canvas.gameState == 8;
      }
    }));
    assertTrue(monster.hp < hp);
  }
}
