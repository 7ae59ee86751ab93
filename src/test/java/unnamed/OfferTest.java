/*
 * Checks that an open gold offer, locked with goldOption set, fails through CheckThread and stays
 * open after -7 clears the error.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OfferTest extends GameTestBase {

  @Test
  public void leftSoftKeyInAnOfferFailsAndTheOfferStaysOpen() throws Exception {
    canvas.goldOption = true;
    canvas.keyLocked = true;
    canvas.keyPressed(-6);
    assertTrue(waitFor(new Condition() {
      public boolean holds() {
        return canvas.errorState == 3;
      }
    }));
    // 3 is the failed result that CheckThread gives while paid is unset.
    assertEquals(3, CheckThread.result);
    canvas.keyPressed(-7);
    assertTrue(canvas.keyLocked);
    assertEquals(0, canvas.errorState);
  }
}
