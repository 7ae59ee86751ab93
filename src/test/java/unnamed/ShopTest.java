/*
 * Checks the shop on stage 2, reached by standing on hotspot 1 and pressing 53: a purchase that
 * fails with its offer, and going back from the item grid.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopTest extends GameTestBase {

  @Test
  public void buyingWithoutEnoughGoldOpensTheGoldOfferThatStaysUnpaid() throws Exception {
    loadStage(2);
    canvas.player.x = GameCanvas.hotspots[1][0];
    canvas.player.y = GameCanvas.hotspots[1][1];
    press(53);
    assertEquals(18, canvas.gameState);
    press(53);
    assertEquals(2, canvas.phase);
    // 50 gold is too little for item 0, so the buy fails, and the offer opened by -6 fails as
    // well; money and inventory stay unchanged.
    canvas.player.money = 50;
    press(53);
    assertTrue(canvas.buyFailed);
    press(-6);
    assertTrue(waitFor(new Condition() {
      public boolean holds() {
        return canvas.errorState == 3;
      }
    }));
    press(-7);
    assertTrue(canvas.buyFailed);
    assertEquals(50, canvas.player.money);
    assertEquals(0, canvas.player.inventory[0]);
    canvas.buyFailed = false;
  }

  @Test
  public void backFromTheItemGridReturnsToTheBuyOrSellChoice() throws Exception {
    loadStage(2);
    canvas.player.x = GameCanvas.hotspots[1][0];
    canvas.player.y = GameCanvas.hotspots[1][1];
    press(53);
    press(54);
    // With 54 pressed between the two 53s, the grid still opens at phase 2; -7 then returns to the
    // buy or sell choice, phase 1, and sets eventFlag to -1.
    press(53);
    assertEquals(2, canvas.phase);
    press(-7);
    assertEquals(18, canvas.gameState);
    assertEquals(1, canvas.phase);
    assertEquals(-1, canvas.eventFlag);
  }
}
