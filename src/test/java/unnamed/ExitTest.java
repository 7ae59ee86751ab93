/*
 * Checks that choosing the menu's last entry, phase 6, saves the settings record and stops the
 * game thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest extends GameTestBase {

  @Test
  public void exitSavesTheSettingsRecordAndEndsTheGame() throws Exception {
    canvas.cameraX = 1;
    canvas.areaWidth = 1;
    canvas.count = 30;
    canvas.gameState = 2;
    canvas.stage = -1;
    canvas.phase = 6;
    press(-5);
    canvas.gameThread.join(2000);
    assertFalse(canvas.gameThread.isAlive());
    // Zeroing the three fields first means that equal values after loadSaveData can only come from
    // the stored record.
    canvas.cameraX = 0;
    canvas.areaWidth = 0;
    canvas.count = 0;
    canvas.loadSaveData();
    assertEquals(1, canvas.cameraX);
    assertEquals(1, canvas.areaWidth);
    assertEquals(30, canvas.count);
  }
}
