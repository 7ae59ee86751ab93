package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

// The MIDlet: shows the game canvas and starts its thread.
public class GGame extends MIDlet {
  GameCanvas canvas;

  protected void startApp() {
    // startApp runs again after each resume; the null check keeps a second canvas and game thread
    // from being made.
    if (canvas == null) {
      canvas = new GameCanvas(this);
      Display display = Display.getDisplay(this);
      // MicroEmulator calls showNotify before it makes the canvas current, and the repaint that
      // showNotify asks for needs a current screen: an empty form stands there first.
      display.setCurrent(new Form(""));
      display.setCurrent(canvas);
      canvas.startGameThread();
    }
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }
}
