package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts GGame once per test class (each class runs in its own JVM) in MicroEmulator, headless,
// on a 240x320 device, with its record stores in memory.
public abstract class GameTestBase {
  protected static MIDlet midlet;
  protected static GameCanvas canvas;

  @BeforeClass
  public static void startGame() throws Exception {
    Headless.main(new String[] {"--device", "org/microemu/device/resizable/device.xml",
        "--resizableDevice", "240", "320", "--appclassloader", "system", "unnamed.GGame"});
    midlet = MIDletBridge.getCurrentMIDlet();
    // Polls up to 100 times, 50 ms apart, because the canvas is set on another thread.
    for (int i = 0; i < 100 && canvas == null; i++) {
      canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
      Thread.sleep(50);
    }
  }

  // Loads a stage through the game's own loading state, as the level map does, with the values
  // of a new game, and waits for it to begin. Frames are shortened to 55 ms.
  protected static void loadStage(int stage) throws Exception {
    canvas.gameSpeed = 3;
    canvas.gameState = 2;
    // Lets the game thread run in the menu state before the stage fields change under it.
    Thread.sleep(100);
    canvas.resetState();
    canvas.stage = (byte) stage;
    // loadStep is private, so reflection sets it to 0 to restart loading from its first step.
    Field step = GameCanvas.class.getDeclaredField("loadStep");
    step.setAccessible(true);
    step.setInt(canvas, 0);
    canvas.loadingImages = null;
    canvas.gameState = 21;
    // Loading gets up to ten seconds; if it never ends, callers still see state 21.
    for (int i = 0; i < 200 && canvas.gameState == 21; i++) {
      Thread.sleep(50);
    }
  }

  // A key press and its release, as the phone sends them.
  protected static void press(int key) {
    canvas.keyPressed(key);
    canvas.keyReleased(key);
  }

  // Waits up to five seconds for the game thread to make the condition true.
  protected static boolean waitFor(Condition condition) throws InterruptedException {
    for (int i = 0; i < 100 && !condition.holds(); i++) {
      Thread.sleep(50);
    }
    // Checked again so that a condition that turned true during the last sleep still counts.
    return condition.holds();
  }

  protected interface Condition {
    boolean holds();
  }
}
