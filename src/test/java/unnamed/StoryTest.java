/*
 * Checks the scenes, gameState 17: the first scene of a new game leads into play on stage 1, and
 * the last scene's circle wipe counts cooldown down to 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryTest extends GameTestBase {

  @Test
  public void aNewGameOpensWithTheFirstSceneWhichKeysLeadIntoPlay() throws Exception {
    canvas.gameSpeed = 3;
    canvas.gameState = 15;
    press(35);
    assertTrue(waitFor(new Condition() {
      public boolean holds() {
        return canvas.gameState == 17;
      }
    }));
    assertEquals(0, canvas.dialogId);
    press(53);
    assertEquals(1, canvas.phase);
    // Jumping to the scene's last step, one less than sceneStepCounts[0], lets the next 53 end the
    // scene and start play.
    canvas.phase = (byte) (GameCanvas.sceneStepCounts[0] - 1);
    press(53);
    assertEquals(8, canvas.gameState);
    assertEquals(1, canvas.stage);
  }

  @Test
  public void theLastSceneOpensInACircleWipe() throws Exception {
    loadStage(16);
    // dialogId 22 with cooldown 15 starts the last scene's wipe, which the game thread runs down
    // to 0.
    canvas.dialogId = 22;
    canvas.phase = 0;
    canvas.cooldown = 15;
    canvas.gameState = 17;
    assertTrue(waitFor(new Condition() {
      public boolean holds() {
        return canvas.cooldown == 0;
      }
    }));
  }
}
