/*
 * Loads each of the sixteen stages in turn and checks that every one leaves the loading state, 21,
 * with floors present on all stages except 7.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StagesTest extends GameTestBase {

  @Test
  public void everyStageLoadsWithGroundUnderThePlayer() throws Exception {
    for (int stage = 1; stage <= 16; stage++) {
      loadStage(stage);
      assertTrue("stage " + stage, canvas.gameState != 21);
      if (stage != 7) {
        assertNotNull("stage " + stage, canvas.floors);
      }
      if (stage == 14) {
        // Stage 14 must also have image 9 of monster set 8 loaded.
        assertNotNull(canvas.monsterImages[8][9]);
      }
    }
  }
}
