/*
 * Checks the round trip of the game save, and what is read from the settings record when none
 * exists.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveTest extends GameTestBase {

  @Test
  public void saveStateThenLoadStateGivesBackThePlayer() {
    canvas.player.expPoints = 1234;
    canvas.player.level = 7;
    canvas.player.inventory[5] = 3;
    canvas.stage = 4;
    // The values are changed after saveState, so loadState has to bring back each one, and
    // formatVersion reads 1 after the load.
    canvas.saveState();
    canvas.player.expPoints = 0;
    canvas.player.level = 1;
    canvas.player.inventory[5] = 0;
    canvas.stage = -1;
    canvas.loadState();
    assertEquals(1234, canvas.player.expPoints);
    assertEquals(7, canvas.player.level);
    assertEquals(3, canvas.player.inventory[5]);
    assertEquals(4, canvas.stage);
    assertEquals(1, canvas.formatVersion);
  }

  @Test
  public void withoutASettingsRecordTheBoughtFlagsStartCleared() {
    canvas.cameraX = 5;
    canvas.areaWidth = 1;
    canvas.count = 7;
    // Each test class runs in its own JVM with in-memory stores, so no settings record exists;
    // cameraX and areaWidth are cleared, while count keeps its value.
    canvas.loadSaveData();
    assertEquals(0, canvas.cameraX);
    assertEquals(0, canvas.areaWidth);
    assertEquals(7, canvas.count);
  }
}
