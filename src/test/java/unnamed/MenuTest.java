/*
 * Checks the sound question (gameState 0), the title (1) and the main menu (2, with its entry in
 * phase), plus the help, options, about, pause and intro screens reached from them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest extends GameTestBase {

  @Test
  public void soundQuestionLeftStartsWithSoundRightWithout() {
    canvas.gameState = 0;
    canvas.animTick = 60;
    // -6 answers the sound question with sound on, and -7 answers it with sound off; both lead to
    // the title.
    press(-6);
    assertEquals(1, canvas.gameState);
    assertEquals(1, canvas.soundOn);
    canvas.gameState = 0;
    canvas.animTick = 60;
    press(-7);
    assertEquals(1, canvas.gameState);
    assertEquals(0, canvas.soundOn);
  }

  @Test
  public void anyKeyOnTheTitleOpensTheMenu() {
    canvas.gameState = 1;
    canvas.stage = -1;
    press(53);
    assertEquals(2, canvas.gameState);
    assertEquals(0, canvas.phase);
  }

  @Test
  public void menuSkipsContinueWithoutAGameAndAlwaysSkipsEntryFive() {
    canvas.gameState = 2;
    canvas.confirmNewGame = false;
    // stage -1 means there is no saved game, so moving down from entry 0 skips continue, entry 1.
    canvas.stage = -1;
    canvas.phase = 0;
    press(-2);
    assertEquals(2, canvas.phase);
    // Down from entry 4 skips entry 5 and lands on 6, and down from 6 wraps to 0; up follows the
    // same path back.
    canvas.phase = 4;
    press(-2);
    assertEquals(6, canvas.phase);
    press(-2);
    assertEquals(0, canvas.phase);
    press(-1);
    assertEquals(6, canvas.phase);
    press(-1);
    assertEquals(4, canvas.phase);
    // Once a stage is set, continue can be reached again.
    canvas.stage = 3;
    canvas.phase = 0;
    press(-2);
    assertEquals(1, canvas.phase);
  }

  @Test
  public void optionsHelpAndAboutOpenFromTheMenuAndGoBack() {
    // Menu entries 2, 3 and 4 open options, help and about, which are gameStates 4, 3 and 5; -7
    // leaves options and about.
    int[] entries = {2, 3, 4};
    int[] states = {4, 3, 5};
    for (int i = 0; i < entries.length; i++) {
      canvas.gameState = 2;
      canvas.stage = -1;
      canvas.phase = (byte) entries[i];
      press(-5);
      assertEquals(states[i], canvas.gameState);
    }
    canvas.gameState = 4;
    press(-7);
    assertEquals(2, canvas.gameState);
    canvas.gameState = 5;
    press(-7);
    assertEquals(2, canvas.gameState);
  }

  @Test
  public void helpPagesStopAtBothEnds() {
    canvas.gameState = 3;
    // helpReturnState decides where -5 leaves help to; -6 and -7 turn the pages, which stay
    // between 0 and 6.
    canvas.helpReturnState = 2;
    canvas.selectedIndex = 0;
    press(-6);
    assertEquals(0, canvas.selectedIndex);
    for (int i = 0; i < 8; i++) {
      press(-7);
    }
    assertEquals(6, canvas.selectedIndex);
    press(-5);
    assertEquals(2, canvas.gameState);
  }

  @Test
  public void pauseWhenHiddenInPlayAndBackWithTheRightSoftKey() {
    // Hiding the canvas during play, state 8, pauses the game as state 9; only -7 resumes it, and
    // the menu state is set back for later tests.
    canvas.gameState = 8;
    canvas.hideNotify();
    assertEquals(9, canvas.gameState);
    press(-6);
    assertEquals(9, canvas.gameState);
    press(-7);
    assertEquals(8, canvas.gameState);
    canvas.gameState = 2;
  }

  @Test
  public void aKeyEndsTheIntroIntoTheMenu() throws Exception {
    // Key 53 ends the intro, gameState 11, and the game thread moves on to the menu with stage
    // left at -1.
    canvas.animTick = 0;
    canvas.phase = 1;
    canvas.gameState = 11;
    press(53);
    assertEquals(true, waitFor(new Condition() {
      public boolean holds() {
        return canvas.gameState == 2;
      }
    }));
    assertEquals(-1, canvas.stage);
  }
}
