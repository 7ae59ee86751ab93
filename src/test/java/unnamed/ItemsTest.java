/*
 * Drives the items and cards screen, gameState 14, which key 42 opens during play on stage 1. The
 * tests cover spending a stat point, using a healing item, a bag that needs an offer, and merging
 * two cards. Key -4 steps through the screen's pages, kept in phase, and key 53 acts on the
 * selected entry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ItemsTest extends GameTestBase {

  // Opens the items and cards screen from play on stage 1.
  private static void openItems() throws Exception {
    loadStage(1);
    press(42);
    assertEquals(14, canvas.gameState);
  }

  @Test
  public void aPointSpentOnTheStatsPageRaisesTheStat() throws Exception {
    openItems();
    int strength = canvas.player.strength;
    press(53);
    assertEquals(strength + 1, canvas.player.strength);
    // A new game gives 20 stat points, so spending one leaves 19.
    assertEquals(19, canvas.player.statPoints);
    // Key 42 again leaves the screen and returns to play, gameState 8.
    press(42);
    assertEquals(8, canvas.gameState);
  }

  @Test
  public void usingAPeachSpendsItAndHeals() throws Exception {
    openItems();
    press(-4);
    press(-4);
    assertEquals(2, canvas.phase);
    // Slot 0 holds one peach, and hp 1 leaves room to heal.
    canvas.player.inventory[0] = 1;
    canvas.player.hp = 1;
    press(53);
    assertEquals(0, canvas.player.inventory[0]);
    assertTrue(canvas.player.hp > 1);
  }

  @Test
  public void theMysteryBagWithoutScissorsOpensAnOfferThatStaysUnpaid() throws Exception {
    openItems();
    press(-4);
    press(-4);
    canvas.player.inventory[24] = 1;
    // count and slot 24 are checked afterwards, since the unpaid offer must leave both as they
    // were.
    canvas.count = 0;
    canvas.selectedIndex = 24;
    press(53);
    assertTrue(canvas.running);
    // The left soft key sends the offer's check, which CheckThread answers with 3, failed, because
    // paid is not set; -7 then closes the error.
    press(-6);
    assertTrue(waitFor(new Condition() {
      public boolean holds() {
        return canvas.errorState == 3;
      }
    }));
    press(-7);
    assertTrue(canvas.running);
    assertEquals(0, canvas.count);
    assertEquals(1, canvas.player.inventory[24]);
    canvas.running = false;
  }

  @Test
  public void twoCardsPutInTheSlotsAreUsedUpByTheMerge() throws Exception {
    openItems();
    press(-4);
    press(-4);
    press(-4);
    assertEquals(3, canvas.phase);
    canvas.player.inventory[6] = 2;
    // In each pass, picking a merge slot switches to the card list, phase 2, and then card 6 goes
    // into that slot.
    for (int slot = 0; slot < 2; slot++) {
      canvas.selectedIndex = slot;
      press(53);
      assertEquals(2, canvas.phase);
      canvas.selectedIndex = 6;
      press(53);
      assertEquals(6, canvas.attriValues[slot]);
    }
    // Both copies of card 6 leave the inventory once they are slotted.
    assertEquals(0, canvas.player.inventory[6]);
    // Entry 2, after the two slots, starts the merge, which resets both slots to -1 on the game
    // thread.
    canvas.selectedIndex = 2;
    press(53);
    assertTrue(waitFor(new Condition() {
      public boolean holds() {
        return canvas.attriValues[0] == -1 && canvas.attriValues[1] == -1;
      }
    }));
  }
}
