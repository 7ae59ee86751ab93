/*
 * Checks the menu's continue entry with a saved game: with enough gold it reloads the saved stage,
 * and without enough gold it opens a purchase offer instead.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContinueTest extends GameTestBase {

  @Test
  public void continueReloadsTheSavedStageForFiveHundredGold() {
    canvas.resetState();
    canvas.stage = 3;
    canvas.player.money = 600;
    canvas.saveState();
    canvas.firstRun = true;
    canvas.gameState = 2;
    canvas.phase = 1;
    press(-5);
    assertEquals(1, canvas.dialogMode);
    press(-6);
    assertEquals(21, canvas.gameState);
    assertEquals(3, canvas.stage);
    // The saved 600 gold minus 500 for continuing leaves 100.
    assertEquals(100, canvas.player.money);
  }

  @Test
  public void continueWithoutTheGoldOpensAnOffer() {
    canvas.firstRun = true;
    canvas.player.money = 100;
    canvas.gameState = 2;
    canvas.stage = 3;
    canvas.phase = 1;
    press(-5);
    press(-6);
    assertTrue(canvas.keyLocked);
    assertEquals(2, canvas.gameState);
    // Both tests share one canvas, so the offer lock and the dialog are cleared for whichever test
    // runs next.
    canvas.keyLocked = false;
    canvas.dialogMode = 0;
  }
}
