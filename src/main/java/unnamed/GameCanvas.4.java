package unnamed;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

// Main game canvas: runs the game loop, saves settings and dispatches key input.
public class GameCanvas extends FullCanvas implements Runnable {
  public static int sceneIndex = 0;
  byte dialogMode = 0;
  boolean firstRun = true;
  byte dialogCode = 0;
  RecordStoreDb saveStore = new RecordStoreDb();
  int cameraX;
  int cameraY;
  int areaWidth;
  int areaHeight;

  boolean busy = false;

  boolean dialogOpen = false;

  byte errorState = 0;
  boolean showingOptions = false;
  boolean exitRequested = false;

  boolean attributeOption = false;
  boolean buyFailed = false;
  int count = 0;
  boolean running = false;
  public static GGame game;
  Thread gameThread;
  int initState;
  /**
   * 48, 53 and 57 are the MIDP key codes for the 0, 5 and 9 keys.
   */
  static final int KEY_ZERO_CODE = 48;
  static final int KEY_FIRE = 53;
  static final int KEY_NINE_CODE = 57;
  static final byte KEY_SKILL_SELECT = 7;
  static final byte COL_LIMIT = 30;
  static final byte MENU_LIMIT = 3;

  Player[] players;
  public int screenWidth2;
  public int screenHeight;
  public int cameraX2;
  public int cameraY2;
  public int posX;
  public byte playerSkin;
  public static final int BAR_OFFSET = -15;
  public Enemy[] sprites;
  public Player2 player;
  public Actor[] actors;
  public int[][] tileMap;
  public int[][] enemyData;
  public int[][] lanes;
  public int[][] mapNpcs;
  public int[][] tiles;
  public Image[] dialogImages;
  public Image[] backgroundImages2;
  public Image[] backgroundImages;
  public Image[] itemImages2;
  public Image[] effectImages;
  public Image[][] skillImages;
  public Image[] uiImages;
  public Image[][] animFrames;
  public Image[] loadingImages;
  public Image[] extraImages;
  public Image[] barImages2;
  public Image[] itemImages;
  public Image[] battleImages;
  public Image[] faceImages;
  public Image[] barImages;
  public Image[] caseImages;
  public Image[] endImages;
  public Image[] popupImages;
  byte gameState;
  int keyCode;
  byte keyDown;
  int animTick;
  int[] damageLog;
  int[] attriValues;
  byte chapterState;
  byte stage;
  int actionSet;
  byte phase;
  int selectedIndex;
  byte[] chainCodes;
  Image backBuffer2;

  public boolean goldOption;
  public boolean keyLocked;
  public boolean fullscreen;
  public boolean debugMode;
  byte cursorDir;
  Image[] digitImages;
  Image[] attriIconsLeft;
  Image[] attriIconsRight;
  Image[] attriImages;
  Image[] cursorFrames;
  boolean dirty;
  public byte eventState;
  public static final int[] ROW_HEIGHTS = {35, 73, 114, 73, 73, 146};
  private int loadStep;
  byte returnState;
  byte previousState;
  public final int[][] bounds;

  public static final class SceneData {
    int[][] hitBoxes = {
        {             0,       191,   1056},
        {           100,       136,    106},
        {           269,       136,     36},
        {           331,        73,    109},
        {           384,       136,    108},
        {           565,       136,    138},
        {           764,        74,    108}
    };
    int[][] frames = {
        {0, 4, 170, 20, 320},
        {0, 4, 530, 380, 680},
        {0, 1, 860, 730, 980}
    };
    int[][] anchors = {
        {      340,         191,          0},
        {      694,         191,          0}
    };
  }
  public static final class LayoutTableB {
    int[][] platforms = {
        {0, 191, 1056},
        {100, 136, 106},
        {269, 136, 36},
        {384, 136, 108},
        {331, 73, 109},
        {565, 136, 138},
        {764, 74, 108}
    };
    int[][] bossZones = {
        {500, 676}
    };
    int[][] crossings = {
        {500, 676},
        {830, 1005}
    };
    int[][] blocksH = {
        {      340,         191,          0},
        {      694,         191,          0}
    };
  }
  public static final class CameraRects {
    int[][] cameraPoints = {
        {             0,       191,    352},
        {            55,       129,     47},
        {           147,        74,     47},
        {           147,       129,     47},
        {           235,       129,     47}
    };
  }
  public static final class BattleRects {
    int[][] battleRects = {
        {	0,	226,	2000	},
        {	338	,	150	,	85	},
        {	500	,	192	,	85	},
        {	627	,	150	,	85	},
        {	763	,	117	,	85	},
        {	1012	,	192	,	174	}
    };
    int[][] battleSizes = {
        {	336	,	150	,	89	,	35	},
        {	498	,	192	,	89	,	35	},
        {	625	,	150	,	89	,	35	},
        {	761	,	117	,	89	,	35	},
        {	1010	,	192	,	178	,	35	}
    };
    int[][] battleSpans = {
        {	410	,	618	},
        {	987	,	1180	},
        {	1523	,	1723	},
        {	1740	,	1940	}
    };
    int[][] anchors = {
        {      535,         192,          0},
        {      1080,         192,           0},
        {      1666,         226,          0}
    };
  }
  public boolean openUrl(final String url) {
    try {
      // Any exception, or a false result from platformRequest, returns false.
      if (!game.platformRequest(url))
        return false;
      return true;
    } catch (Exception ex) {
    }
    return false;
  }
  public void loadSaveData() {
    RecordStore store = null;
    try {
      store = saveStore.openStore("sjm");
      byte[] data1 = store.getRecord(1);
      DataInputStream input = new DataInputStream(new
                                                  ByteArrayInputStream(data1));
      cameraX = input.readInt();
      cameraY = input.readInt();
      areaWidth = input.readInt();
      areaHeight = input.readInt();
      count = input.readInt();
      // The five ints are read in the same order run() writes them through saveRecords5 (cameraX,
      // cameraY, areaWidth, areaHeight, count), so the two must change together.
      if (areaWidth == 1) {
        dialogOpen = false;
      }
      else {
        dialogOpen = false;
      }
      input.close();
      store.closeRecordStore();
    } catch (Exception ex) {
      // Any failure, including a missing store or a short record, resets the first four saved
      // values to 0; count keeps whatever it held before.
      cameraX = 0;
      cameraY = 0;
      areaWidth = 0;
      areaHeight = 0;
      // If openStore itself threw, store is still null here and this close fails, which the inner
      // catch absorbs.
      try {
        store.closeRecordStore();
      } catch (Exception ex2) {
        System.out.println("dafdsfasdf:");
      }

    }
  }

  public void start2() {
    // Only the first call creates the game thread; later calls do nothing while gameThread is set.
    if (gameThread == null) {
      gameThread = new Thread(this);
      gameThread.start();
    }
  }
  protected void showNotify() {
    repaint(0, 0, screenWidth2, screenHeight);
    serviceRepaints();
    // The screen is repainted and flushed before music resumes, and the track depends on the state
    // being returned to.
    if (gameState == 1) {
      playTrack(0, true);
    }
    if (gameState == 17) {
      playTrack(3, true);
    }
    if (gameState == 11) {
      playTrack(1, true);
    }
    if ( (gameState == 8 || gameState == 12 || gameState == 22) &&
        dialogMode == 0 && showingOptions == false && exitRequested == false &&
        attributeOption == false && buyFailed == false && running == false &&
        fullscreen == false && goldOption == false) {
      playTrack(0, true);
    }
  }

  protected void hideNotify() {
    // With no overlay open, hiding the canvas stops audio and turns play states 8 and 12 into the
    // pause state 9. previousState records the state to return to on the right soft key.
    if (goldOption == false && dialogMode == 0 && showingOptions == false &&
        exitRequested == false && attributeOption == false && buyFailed == false &&
        running == false && fullscreen == false && debugMode == false) {
      stopTrack();
      if (gameState == 8 || gameState == 12) {
        drawScene2();
        previousState = gameState;
        gameState = 9;
      }
    }
  }

  public void run() {
    gameState = 0;
    loadImages(cursorFrames, 0, "logo1", 0, 2);
    loadImages(dialogImages, 0, "menu", 0, 11);
    animTick = 0;
    while (gameState != 6) {
      repaint();
      // The frame delay shortens as eventState grows: 0 gives 250 ms, 1 gives 185, 2 gives 120 and
      // 3 gives 55.
      long sleepTime = 250 - eventState * 65;
      try {
        Thread.sleep(sleepTime);
      } catch (Exception ex) {}

      // This polls the result of the CheckThread started from keyPressed. A result of 3 or 2 ends
      // the wait and becomes the dialog's next code; 1 only keeps the screen redrawn. dialogCode 6
      // is checked first, so errorState is not polled on the same pass.
      if (dialogCode == 6) {
        if (CheckThread.result == 3) {
          busy = false;
          dialogCode = 3;
        }
        else if (CheckThread.result == 2) {
          busy = false;
          dialogCode = 4;
        }
        else if (CheckThread.result == 1) {
          repaint();
          serviceRepaints();
        }

      }
      else if (errorState == 4) {
        if (CheckThread.result == 3) {
          errorState = 3;
          busy = false;
        }
        else if (CheckThread.result == 2) {
          errorState = 2;
          busy = false;
        }
        else if (CheckThread.result == 1) {
          repaint();
          serviceRepaints();
        }
      }
      // Track 6 loops only in the play states 8, 12 and 22 while no overlay flag is set. It is
      // restarted whenever it is missing or not started, and stopped in every other state.
      if ( (gameState == 8 || gameState == 12 || gameState == 22) &&
          dialogMode == 0 && showingOptions == false && exitRequested == false &&
          attributeOption == false && buyFailed == false && running == false &&
          fullscreen == false && goldOption == false) {
        if (players[6] == null) {
          playTrack(6, true);
        }
        else {
          if (players[6].getState() != Player.STARTED) {
            playTrack(6, true);
          }
        }
      }
      else {
        if ( (players[6] != null) &&
            (players[6].getState() == Player.STARTED)) {
          try {
            players[6].stop();
          } catch (Exception ex) {}
        }
      }
    }
    // The loop ends only when gameState becomes 6. The save reads only int fields, so it still
    // works after releaseResources has dropped the images.
    unloadAssets();
    releaseResources();
    saveStore.saveRecords5(cameraX, cameraY, areaWidth, areaHeight, count,
                           "sjm");
    game.notifyDestroyed();
  }

  public void releaseResources() {
    extraImages = null;
    backgroundImages2 = null;
    barImages = null;
    backBuffer2 = null;
    caseImages = null;
    digitImages = null;
    attriIconsLeft = null;
    attriIconsRight = null;
    effectImages = null;
    endImages = null;
    itemImages2 = null;
    faceImages = null;
    itemImages = null;
    attriImages = null;
    loadingImages = null;
    cursorFrames = null;
    backgroundImages = null;
    dialogImages = null;
    skillImages = null;
    uiImages = null;
    popupImages = null;
    barImages2 = null;
    animFrames = null;
    battleImages = null;
    player = null;
    sprites = null;
    actors = null;
    enemyData = null;
    lanes = null;
    tiles = null;
    mapNpcs = null;
    tileMap = null;
    // The image and map references are dropped before the collection request so they can be
    // reclaimed before exit.
    System.gc();
  }
  public void keyPressed(int keyCode) {

    // Any overlay flag sends keys here instead of dispatchKey. debugMode alone is not in this
    // test, so its branch runs only when another flag such as fullscreen is also set, and it is
    // checked before fullscreen.
    if (dialogMode != 0 || showingOptions == true || exitRequested == true ||
        attributeOption == true || buyFailed == true || running == true ||
        fullscreen == true || goldOption == true) {
      // Every overlay below uses the same protocol. Left/right or 4/6 toggles errorState between 0
      // and 1. The left soft key (-6) starts a CheckThread for the overlay's sceneIndex and sets
      // errorState 4 while waiting. The right soft key (-7) then applies result 2, keeps the
      // overlay open on 3, and otherwise closes it.
      if (keyLocked) {
        if (keyCode == -3 || keyCode == -4 ||
            keyCode == GameCanvas.KEY_NUM4 || keyCode == GameCanvas.KEY_NUM6) {
          if (errorState == 0) {
            errorState = 1;
          }
          else if (errorState == 1) {
            errorState = 0;
          }
        }
        else if (keyCode == -6) {
          if (errorState == 1 || errorState == 0) {
            sceneIndex = 0;
            busy = true;
            errorState = 4;
            new CheckThread();
          }
        }
        else if (keyCode == -7) {
          if (errorState == 2) {
            keyLocked = false;
            errorState = 0;
            player.elapsedTicks += 5000;
          }
          else if (errorState == 3) {
            keyLocked = true;
            errorState = 0;
          }

          else {
            keyLocked = false;
            errorState = 0;
          }
        }
      }
      else {
        if (dialogMode == 1) {
          if (keyCode == -3 || keyCode == -4 ||
              keyCode == GameCanvas.KEY_NUM4 ||
              keyCode == GameCanvas.KEY_NUM6) {
            if (dialogCode == 0) {
              dialogCode = 1;
            }
            else if (dialogCode == 1) {
              dialogCode = 0;
            }
          }
          else if (keyCode == -6) {
            // The left soft key needs at least 500 ticks, and 500 are taken only after the stage
            // reload succeeds. With fewer ticks it opens the keyLocked overlay instead.
            if (player.elapsedTicks >= 500) {
              dialogMode = 0;
              firstRun = true;
              dialogCode = 0;
              clearImages(dialogImages, 0, dialogImages.length - 1);
              // playerSkin and eventState are parked in damageLog across saveState/loadState so
              // the reload cannot overwrite them.
              damageLog[0] = playerSkin;
              damageLog[1] = eventState;
              saveState();
              loadState();
              playerSkin = (byte) damageLog[0];
              eventState = (byte) damageLog[1];
              gameState = 21;
              loadStep = 0;
              byte loadIndex = -1;
              // This maps stage to a loading image index: 1–6 give 0–5, 7 and 8 stay 7 and 8, 9
              // gives 10, 15 gives 6 and 16 gives 9. Any other stage gets no loading image.
              if (stage <= 6) {
                loadIndex = (byte) (stage -
                                    1);
              }
              else if (stage <= 8) {
                loadIndex = stage;
              }
              else if (stage == 9) {
                loadIndex = 10;
              }
              else if (stage == 15) {
                loadIndex = 6;
              }
              else if (stage == 16) {
                loadIndex = 9;
              }

              if (loadIndex != -1) {
                loadingImages = new Image[1];
                loadImages(loadingImages, 0, "loading1", loadIndex, loadIndex);
              }
              else {
                loadingImages = null;
              }
              player.elapsedTicks -= 500;
            }
            else {
              keyLocked = true;
            }
          }
          else if (keyCode == -7) {
            dialogMode = 0;
            firstRun = true;
          }

        }
        else if (showingOptions == true) {
          if (keyCode == -3 || keyCode == -4 ||
              keyCode == GameCanvas.KEY_NUM4 || keyCode == GameCanvas.KEY_NUM6) {
            if (errorState == 0) {
              errorState = 1;
            }
            else if (errorState == 1) {
              errorState = 0;
            }
          }
          else if (keyCode == -6) {
            if (errorState == 1 || errorState == 0) {
              sceneIndex = 1;
              busy = true;
              errorState = 4;
              new CheckThread();
            }
          }
          else if (keyCode == -7) {
            if (errorState == 2) {
              dialogOpen = false;
              showingOptions = false;
              errorState = 0;
              // areaWidth is one of the five values written to the save record, so this choice
              // persists across runs.
              areaWidth = 1;
            }
            else if (errorState == 3) {
              dialogOpen = true;
              showingOptions = true;
              areaWidth = 0;
              errorState = 0;
            }
            else {
              dialogOpen = false;
              showingOptions = false;
              errorState = 0;
              areaWidth = 0;
            }
          }
        }
        else if (exitRequested == true) {
          if (keyCode == -3 || keyCode == -4 ||
              keyCode == GameCanvas.KEY_NUM4 || keyCode == GameCanvas.KEY_NUM6) {
            if (errorState == 0) {
              errorState = 1;
            }
            else if (errorState == 1) {
              errorState = 0;
            }
          }
          else if (keyCode == -6) {
            if (errorState == 1 || errorState == 0) {
              sceneIndex = 2;
              busy = true;
              errorState = 4;
              new CheckThread();
            }
          }
          else if (keyCode == -7) {
            if (errorState == 2) {
              exitRequested = false;
              // cameraX is saved with the other record fields, so this outcome persists across
              // runs.
              cameraX = 1;
              errorState = 0;
            }
            else if (errorState == 3) {
              exitRequested = true;
              cameraX = 0;
              errorState = 0;
            }
            else {
              exitRequested = false;
              cameraX = 0;
              errorState = 0;
            }
          }
        }
        else if (attributeOption == true) {
          if (keyCode == -3 || keyCode == -4 ||
              keyCode == GameCanvas.KEY_NUM4 || keyCode == GameCanvas.KEY_NUM6) {
            if (errorState == 0) {
              errorState = 1;
            }
            else if (errorState == 1) {
              errorState = 0;
            }
          }
          else if (keyCode == -6) {
            if (errorState == 1 || errorState == 0) {
              sceneIndex = 3;
              busy = true;
              errorState = 4;
              new CheckThread();
            }
          }
          else if (keyCode == -7) {
            if (errorState == 2) {
              if (gameState == 19) {
                player.attackPower = 20;
                attriValues[0] = attriValues[1] = attriValues[2] =
                    attriValues[3] = 10;
              }
              attributeOption = false;
              // areaHeight is saved with the record, so this outcome persists.
              areaHeight = 1;
              errorState = 0;
            }
            else if (errorState == 3) {
              attributeOption = true;
              areaHeight = 0;
              errorState = 0;
            }
            else {
              attributeOption = false;
              areaHeight = 0;
              errorState = 0;

              if (gameState == 19) {
                player.attackPower = 20;
                attriValues[0] = attriValues[1] = attriValues[2] =
                    attriValues[3] = 10;
                // areaHeight was set to 0 just above, so only phase decides whether the points are
                // handed out.
                if (areaHeight == 0 && phase == 0) {
                  // hand out 20 points, one at a time, to the lowest attribute
                  for (byte i = 0; i < 20; i++) {
                    int t = 0;
                    // The strict comparisons give ties to the lowest index. Starting from four
                    // 10s, 20 points end as 15 each and attackPower falls from 20 to 0.
                    byte min = (byte) attriValues[0];
                    if (min > (byte) attriValues[1]) {
                      min = (byte) attriValues[1];
                      t = 1;
                    }
                    if (min > (byte) attriValues[2]) {
                      min = (byte) attriValues[2];
                      t = 2;
                    }
                    if (min > (byte) attriValues[3]) {
                      min = (byte) attriValues[3];
                      t = 3;
                    }
                    if (t == 0) {
                      attriValues[0]++;
                      player.attackPower--;
                    }
                    else if (t == 1) {
                      attriValues[1]++;
                      player.attackPower--;
                    }
                    else if (t == 2) {
                      attriValues[2]++;
                      player.attackPower--;
                    }
                    else if (t == 3) {
                      attriValues[3]++;
                      player.attackPower--;
                    }
                  }
                }
              }
            }
          }
        }
        else if (buyFailed == true) {
          if (keyCode == -3 || keyCode == -4 ||
              keyCode == GameCanvas.KEY_NUM4 || keyCode == GameCanvas.KEY_NUM6) {
            if (errorState == 0) {
              errorState = 1;
            }
            else if (errorState == 1) {
              errorState = 0;
            }
          }
          else if (keyCode == -6) {
            if (errorState == 1 || errorState == 0) {
              sceneIndex = 4;
              busy = true;
              errorState = 4;
              new CheckThread();
            }
          }
          else if (keyCode == -7) {
            if (errorState == 2) {
              errorState = 0;
              buyFailed = false;
              player.elapsedTicks += 5000;
              player.buffer[24] += 2;
            }
            else if (errorState == 3) {
              errorState = 0;
              buyFailed = true;
            }
            else {
              errorState = 0;
              buyFailed = false;
            }
          }
        }
        else if (running == true) {
          if (keyCode == -3 || keyCode == -4 ||
              keyCode == GameCanvas.KEY_NUM4 || keyCode == GameCanvas.KEY_NUM6) {
            if (errorState == 0) {
              errorState = 1;
            }
            else if (errorState == 1) {
              errorState = 0;
            }
          }
          else if (keyCode == -6) {
            if (errorState == 1 || errorState == 0) {
              sceneIndex = 5;
              busy = true;
              errorState = 4;
              new CheckThread();
            }
          }
          else if (keyCode == -7) {
            if (errorState == 2) {
              errorState = 0;
              running = false;
              // count is saved with the record, so the 10 added here persist.
              count += 10;
            }
            else if (errorState == 3) {
              errorState = 0;
              running = true;
            }
            else {
              errorState = 0;
              running = false;
            }
          }
        }
        else if (areaWidth == 2) {
          areaWidth = 1;
        }
        else if (goldOption == true) {
          if (keyCode == -3 || keyCode == -4 ||
              keyCode == GameCanvas.KEY_NUM4 || keyCode == GameCanvas.KEY_NUM6) {
            if (errorState == 0) {
              errorState = 1;
            }
            else if (errorState == 1) {
              errorState = 0;
            }
          }
          else if (keyCode == -6) {
            if (errorState == 1 || errorState == 0) {
              sceneIndex = 6;
              busy = true;
              errorState = 4;
              new CheckThread();
            }
          }
          else if (keyCode == -7) {
            if (errorState == 2) {
              errorState = 0;
              goldOption = false;
              player.elapsedTicks += 5000;
            }
            else if (errorState == 3) {
              errorState = 0;
              goldOption = true;
            }
            else {
              errorState = 0;
              goldOption = false;
            }
          }
        }
        else if (debugMode == true) {
          if (keyCode == -3 || keyCode == -4 ||
              keyCode == GameCanvas.KEY_NUM4 || keyCode == GameCanvas.KEY_NUM6) {
            if (errorState == 0) {
              errorState = 1;
            }
            else if (errorState == 1) {
              errorState = 0;
            }
          }
          else if (keyCode == -6) {
            if (errorState == 1 || errorState == 0) {
              sceneIndex = 7;
              busy = true;
              errorState = 4;
              new CheckThread();
            }
          }
          else if (keyCode == -7) {
            if (errorState == 2) {
              errorState = 0;
              debugMode = false;
              // Level stops at 99. Below it, exp becomes 5 × (level + 1) × level, so reaching
              // level 3 gives 60. At 99 the coins reset and the attack bonus is still granted, but
              // the level does not change.
              if (player.level < 99) {
                player.level++;
                player.coins = 0;
                player.exp = 5 * (player.level + 1) *
                    player.level;
                player.attackPower += 2;
                player.attack = player.experience;
              }
              else {
                player.coins = 0;
                player.exp = 5 * (player.level + 1) *
                    player.level;
                player.attackPower += 2;
              }
            }
            else if (errorState == 3) {
              errorState = 0;
              debugMode = true;
            }
            else {
              errorState = 0;
              debugMode = false;
            }
          }
        }
        else if (fullscreen == true) {
          if (keyCode == GameCanvas.KEY_POUND) {
            showingOptions = false;
            fullscreen = false;
            clearImages(popupImages, 0, popupImages.length - 1);
          }
          else if (keyCode == GameCanvas.KEY_NUM2 ||
                   keyCode == -1) {
            // cursorDir cycles through 0–2 and wraps at both ends: 0 opens the gold overlay, 1 the
            // debug overlay, 2 the options.
            if (cursorDir == 0) {
              cursorDir = 2;
            }
            else {
              cursorDir--;
            }
          }
          else if (keyCode == GameCanvas.KEY_NUM8 ||
                   keyCode == -2) {
            if (cursorDir == 2) {
              cursorDir = 0;
            }
            else {
              cursorDir++;
            }
          }
          else if (keyCode == -5 ||
                   keyCode == GameCanvas.KEY_NUM5) { // 选择
            if (cursorDir == 0) {
              goldOption = true;
            }
            else if (cursorDir == 1) {
              debugMode = true;
            }
            else if (cursorDir == 2) {
              // areaWidth 0 opens the options overlay; 1 moves to 2, and the next key then sets it
              // back to 1.
              if (areaWidth == 0) {
                showingOptions = true;
                dialogOpen = true;
              }
              else if (areaWidth == 1)
              {
                areaWidth = 2;
              }
            }
          }
        }
      }
    }
    else {
      keyDown = 1;
      this.keyCode = keyCode;
      dispatchKey();
    }
  }

  public void keyRepeated(int keyCode) {}

  public void keyReleased(int keyCode) {
    // Clearing keyCode stops dispatchKey from acting on a released key.
    keyDown = 0;
    this.keyCode = 0;
  }

  public void handleStartKey() {
    // Keys are ignored for the first 60 frames of the start screen. The right soft key sets
    // initState 0 and the left sets 1.
    if (animTick < 60) {
      return;
    }
    switch (keyCode) {
      case -7:
        initState = 0;
        gameState = 1;

        cursorFrames = null;

        animTick = 0;

        playTrack(0, true);
        break;
      case -6:
        initState = 1;
        gameState = 1;

        cursorFrames = null;

        animTick = 0;

        playTrack(0, true);
        break;
    }
  }
  public void dispatchKey() {
    // keyReleased sets keyCode to 0, so 0 means no key is held.
    if (keyCode == 0) {
      return;
    }
    switch (gameState) {
      case 0:
        handleStartKey();
        break;
      case 1:
      case 2:
      case 15:
      case 19:
      case 20:
        handleKeyPress();
        break;
      case 3:
        handleSubKey();
        break;
      case 4:
        handlePopupKey();
        break;
      case 5:
        handleMenuKey();
        break;
      case 7:
        updateScene();
        break;
      case 8:
      case 12:
      case 30:
        handleKeyInput();
        break;
      case 9:
        // The pause state 9 returns only on the right soft key, to the state saved before pausing.
        if (keyCode == -7) {
          gameState = previousState;
        }
        break;
      case 10:
        advanceScene();
        break;
      case 11:
        if (phase > 0) {
          phase++;
        }
        break;
      case 13:
        handleTitleKey();
        break;
      case 14:
        handleAction();
        break;
      case 17:
        advanceStep();
        break;
      case 18:
        handleMenu();
        break;
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
        handleScreenKey();
        break;
    }
  }

  public void handleScreenKey() {
    // The right soft key pauses into state 9. The left opens the popup menu in state 13 and stops
    // the music; returnState remembers which screen to go back to.
    if (keyCode == -7) {
      previousState = gameState;
      gameState = 9;
    }
    else if (keyCode == -6) {
      loadImages(popupImages, 0, "popup", 0, 7);
      returnState = gameState;
      gameState = 13;
      phase = 0;
      selectedIndex = 0;
      stopTrack();
    }
  }
}
