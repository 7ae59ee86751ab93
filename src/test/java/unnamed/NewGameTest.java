/*
 * Walks a new game from the menu: spending the 20 stat points, choosing a character, then the
 * opening screen and the loading of stage 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest extends GameTestBase {

  @Test
  public void newGameSpendsTwentyPointsChoosesACharacterAndStartsLoading() {
    canvas.gameState = 2;
    canvas.stage = -1;
    canvas.phase = 0;
    press(-5);
    assertEquals(19, canvas.gameState);
    assertEquals(20, canvas.player.statPoints);
    // Pressing -5 while points are unspent keeps the stats screen open.
    press(-5);
    assertEquals(19, canvas.gameState);
    // Six -3 presses on each of four attributes ask for 24 points, but only 20 exist, so the pool
    // ends at 0.
    for (int attribute = 0; attribute < 4; attribute++) {
      for (int i = 0; i < 6; i++) {
        press(-3);
      }
      press(-2);
    }
    assertEquals(0, canvas.player.statPoints);
    press(-5);
    assertEquals(20, canvas.gameState);
    assertEquals(16, canvas.player.strength);
    assertEquals(12, canvas.player.luck);
    // After -2, pressing -5 confirms the character choice and moves to state 15 with element 0.
    press(-2);
    press(-5);
    assertEquals(15, canvas.gameState);
    assertEquals(0, canvas.player.element);
    // In state 15, key 53 is ignored, while 35 starts loading stage 1.
    press(53);
    assertEquals(15, canvas.gameState);
    press(35);
    assertEquals(21, canvas.gameState);
    assertEquals(1, canvas.stage);
  }
}
