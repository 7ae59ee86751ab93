/*
 * Checks the path from clearing a stage to the level map, and on to loading the next level.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapTest extends GameTestBase {

  @Test
  public void clearingAStageShowsTheEndScreenThenTheMapWhichLoadsTheChosenLevel() throws Exception {
    loadStage(15);
    // Placing the player at stage 15's end x, taken from stageTable row 14, with the camera 200
    // behind, ends the stage.
    canvas.cameraX2 = GameCanvas.stageTable[14][0] - 200;
    canvas.player.x = GameCanvas.stageTable[14][0];
    assertTrue(waitFor(new Condition() {
      public boolean holds() {
        return canvas.gameState == 10;
      }
    }));
    press(53);
    assertEquals(7, canvas.gameState);
    // After stage 15 the map opens at levelStart 6; -4 switches to selection mode 1, and 53 picks
    // the link at levelLinks[6][2].
    assertEquals(6, canvas.levelStart);
    press(-4);
    assertEquals(1, canvas.levelSelectMode);
    press(53);
    final int level = canvas.levelStart;
    assertEquals(GameCanvas.levelLinks[6][2], level);
    // The chosen level may pass through loading, play or a scene, so any of the three states is
    // accepted.
    assertTrue(waitFor(new Condition() {
      public boolean holds() {
        return canvas.gameState == 21 || canvas.gameState == 8 || canvas.gameState == 17;
      }
    }));
  }
}
