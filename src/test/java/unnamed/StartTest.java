/*
 * Checks that the emulator started GGame, that its canvas fills the 240x320 screen set by
 * GameTestBase, and that the game thread is running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTestBase {

  @Test
  public void midletShowsTheCanvasAndRunsItsThread() throws Exception {
    assertTrue(midlet instanceof GGame);
    assertNotNull(canvas);
    assertEquals(240, canvas.screenWidth);
    assertEquals(320, canvas.screenHeight);
    assertTrue(canvas.gameThread.isAlive());
  }
}
