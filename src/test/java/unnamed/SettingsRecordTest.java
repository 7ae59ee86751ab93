package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SettingsRecordTest extends GameTestBase {

  @Test
  public void leavingTheRunLoopWritesTheSettingsRecord() throws Exception {
    canvas.cameraX = 1;
    canvas.cameraY = 2;
    canvas.areaWidth = 1;
    canvas.areaHeight = 1;
    canvas.count = 30;
    canvas.gameState = 6;
    canvas.gameThread.join(2000);
    assertFalse(canvas.gameThread.isAlive());
    canvas.cameraX = 0;
    canvas.cameraY = 0;
    canvas.areaWidth = 0;
    canvas.areaHeight = 0;
    canvas.count = 0;
    canvas.loadSaveData();
    assertEquals(1, canvas.cameraX);
    assertEquals(2, canvas.cameraY);
    assertEquals(1, canvas.areaWidth);
    assertEquals(1, canvas.areaHeight);
    assertEquals(30, canvas.count);
  }
}
