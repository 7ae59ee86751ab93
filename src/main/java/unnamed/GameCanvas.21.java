package unnamed;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// Key handling, scene transitions between menus, dialogs and battles, and the
// record-store save and load helpers.
public class GameCanvas extends FullCanvas implements Runnable {
    int cameraX;
    boolean exitRequested = false;
    boolean running = false;
    public int mapHeight;
    public int posX;
    public static final int BAR_OFFSET = -15;
    public Player2 player;
    public int[][] tiles;
    public Image[] dialogImages;
    public Image[] backgroundImages;
    public Image[] loadingImages;
    public Image[] extraImages;
    public Image[] barImages;
    public Image[] popupImages;
    byte gameState;
    byte animFrame;
    int animFrame2;
    int keyCode;
    byte keyDown;
    int counter;
    int levelStart;
    int animTick;
    int lastAnim;
    int[] attriValues;
    /**
     * Key history with the newest key at index 0; the shift loop needs at least 20 entries.
     */
    byte[] flagData;
    byte chapterState;
    byte stage;
    int actionSet;
    int actionLimit;
    byte phase;
    byte mode;
    int frame;
    int selectedIndex;
    int animTick3;
    boolean ready;
    int bossPhase;
    boolean gameOver;
    byte dialogId;
    int freezeTimer;
    /**
     * writeInt needs at least 4 entries.
     */
    byte[] configData;
    public boolean fullscreen;
    byte cursorDir;
    public int animStep;
    public byte faceIndex;
    public int cooldownTicks;
    public byte blinkPhase;
    public byte blockCombat;
    public byte eventFlag;
    public byte eventDelay;
    public byte dialogStep;
    byte inputState;
    private int loadStep;
    byte returnState;
    byte previousState;
    byte moveIndex;
    boolean allItemsFull;

    /**
     * Rows are {x, y, value}. Rows 0-2 are checked on stage 2, row 3 on stage 8, and rows 4-8 are
     * stage 9 doors whose third column is the stage entered. The player must be within 15 in y.
     */
    public static final int[][] hotspots = {
            { 140, 225, 1 },
            { 635, 225, 3 },
            { 1098, 225, 2 },
            { 110, 97, 2 },
            { 78, 129, 10 },
            { 170, 191, 13 },
            { 170, 74, 12 },
            { 259, 129, 11 },
            { 170, 129, 14 },
    };

    public class Effect {
        int x;
        int y;
        int speed;
        byte kind;
        byte state;
    }

    public static final class SceneData {
        int[][] blocks = {
                { 0, 191, 1056 },
                { 100, 136, 106 },
                { 269, 136, 36 },
                { 331, 73, 109 },
                { 384, 136, 108 },
                { 565, 136, 138 },
                { 764, 74, 108 },
        };
        int[][] triggers = {
                { 0, 4, 170, 20, 320 },
                { 0, 4, 530, 380, 680 },
                { 0, 1, 860, 730, 980 },
        };
        int[][] spawns = { { 340, 191, 0 }, { 694, 191, 0 } };
    }

    public static final class ButtonLayout {
        int[][] areas = { { 203, 179, 20, 40 }, { 342, 179, 20, 60 }, { 327, 198, 70, 60 } };
        int[][] spots = { { 140, 225, 7, 2 }, { 635, 225, 28, 2 }, { 1098, 225, 30, 2 }, { 1019, 179, 17, 3 } };
    }

    /**
     * Reacts only to fire, 5 or the left softkey. While gameOver is false, a press goes to the
     * menu (state 2) and returns. Otherwise the next scene is picked from stage and chapterState:
     * a dialog (state 17) at a story step, or map state 7.
     */
    public void advanceScene() {
        // fire, 5 or left softkey
        if (this.keyCode == -5 || this.keyCode == 53 || this.keyCode == -6) {

            if (!this.gameOver) {
                unloadAssets();
                loadImages(this.dialogImages, 0, "menu", 0, 12);
                this.gameState = 2;
                this.phase = 1;

                this.animTick = 0;
                this.eventFlag = this.phase;
                return;

            } else if (this.stage == 1) {
                // Story steps: chapterState 0→1 and 4→5 on stage 1, 7→8 on stage 5, 2→3 on stage
                // 6, and 1→2 and 3→4 at the stage 2 NPC. Each step plays once, because the state
                // moves past the value it checks.
                if (this.player.chapterState == 0) {

                    this.player.chapterState = 1;
                    this.dialogId = 1;
                    this.phase = 0;

                    loadImages(this.dialogImages, 0, "dialog", 0, 0);
                    loadImages(this.dialogImages, 1, "dialog", 4, 4);
                    this.gameState = 17;
                } else if (this.player.chapterState == 4) {

                    this.player.chapterState = 5;
                    this.dialogId = 7;
                    this.phase = 0;

                    loadImages(this.dialogImages, 0, "dialog", 0, 10);
                    loadImages(this.dialogImages, 4, "dialog", 4, 4);
                    loadImages(this.dialogImages, 8, "dialog", 8, 8);
                    loadImages(this.dialogImages, 10, "dialog", 10, 10);
                    loadImages(this.dialogImages, 11, "npc", 2, 5);

                    this.gameState = 17;
                } else {

                    this.phase = (byte) (this.stage - 1);
                    this.gameState = 7;
                    this.animTick3 = 0;
                    this.animFrame2 = 0;
                    // The array is reallocated with 13 slots so that slot 12 can hold the popup
                    // frame loaded after the bg0 frames.
                    this.backgroundImages = new Image[13];
                    loadImages(this.backgroundImages, 0, "bg0", 0, 11);
                    loadImages(this.backgroundImages, 12, "popup", 7, 7);

                    stopTrack();

                }
            } else if (this.stage == 2 || this.stage == 3) {
                this.phase = (byte) (this.stage - 1);
                this.levelStart = this.phase;
                this.gameState = 7;
                this.animFrame2 = 0;
                this.animTick3 = 0;
                this.backgroundImages = new Image[13];
                loadImages(this.backgroundImages, 0, "bg0", 0, 11);
                loadImages(this.backgroundImages, 12, "popup", 7, 7);

                stopTrack();
            } else if (this.stage == 4 || this.stage == 7 || this.stage == 8 || this.stage == 9 || this.stage == 17) {
                // Map index used as phase: stage-1 for stages 1, 2, 3, 5 and 6; 4→3, 7→7, 8→8,
                // 9→10, 17→6, 15→6, 16→9. levelStart is not set in the stage 1, 5 and 6 map
                // branches.
                this.phase = (byte) (this.stage);
                if (this.stage == 4) {
                    this.phase = 3;
                } else if (this.stage == 9) {
                    this.phase = 10;
                } else if (this.stage == 17) {
                    this.phase = 6;
                }
                this.levelStart = this.phase;
                this.gameState = 7;
                this.animFrame2 = 0;
                this.animTick3 = 0;
                this.backgroundImages = new Image[13];
                loadImages(this.backgroundImages, 0, "bg0", 0, 11);
                loadImages(this.backgroundImages, 12, "popup", 7, 7);

                stopTrack();
            } else if (this.stage == 5) {
                if (this.player.chapterState == 7) {
                    this.player.chapterState = 8;
                    this.dialogId = 10;
                    this.phase = 0;

                    // Item 35 is set only at the 7→8 step.
                    this.player.items[35] = 1;

                    loadImages(this.dialogImages, 0, "dialog", 0, 10);
                    loadImages(this.dialogImages, 11, "npc", 0, 5);
                    this.gameState = 17;
                    playTrack(3, true);

                } else {

                    this.phase = (byte) (this.stage - 1);
                    this.gameState = 7;
                    this.animFrame2 = 0;
                    this.animTick3 = 0;
                    this.backgroundImages = new Image[13];
                    loadImages(this.backgroundImages, 0, "bg0", 0, 11);
                    loadImages(this.backgroundImages, 12, "popup", 7, 7);

                    stopTrack();

                }
            } else if (this.stage == 6) {
                if (this.player.chapterState == 2) {
                    this.player.chapterState = 3;
                    this.dialogId = 5;
                    this.phase = 0;
                    this.gameState = 17;

                    loadImages(this.dialogImages, 0, "dialog", 0, 0);
                    loadImages(this.dialogImages, 5, "dialog", 4, 5);
                    loadImages(this.dialogImages, 9, "dialog", 8, 8);
                    loadImages(this.dialogImages, 10, "npc", 2, 3);

                } else {

                    this.phase = (byte) (this.stage - 1);
                    this.gameState = 7;
                    this.animTick3 = 0;
                    this.animFrame2 = 0;
                    this.backgroundImages = new Image[13];
                    loadImages(this.backgroundImages, 0, "bg0", 0, 11);
                    loadImages(this.backgroundImages, 12, "popup", 7, 7);

                    stopTrack();

                }
            } else if (this.stage == 10 || this.stage == 11 || this.stage == 14 || this.stage == 13) {
                // Stages 10, 11, 13 and 14 release their assets and return to stage 9 in state 8.
                this.stage = (byte) 9;
                this.gameState = 8;
                unloadAssets();
                startStage();
            } else if (this.stage == 12) {
                loadImages(this.dialogImages, 0, "dialog", 0, 5);
                loadImages(this.dialogImages, 6, "npc", 0, 8);
                this.gameState = 17;
                this.phase = -1;
                this.animStep = 0;
                this.dialogId = 21;
            } else if(this.stage==15) {
                this.phase = 6;
                this.levelStart = this.phase;
                this.gameState = 7;
                this.animTick3 = 0;
                this.animFrame2 = 0;
                this.backgroundImages = new Image[13];
                loadImages(this.backgroundImages, 0, "bg0", 0, 11);
                loadImages(this.backgroundImages, 12, "popup", 7, 7);

                stopTrack();
            }  else if (this.stage == 16) {
                this.phase =9;
                this.levelStart = this.phase;
                this.gameState = 7;
                this.animFrame2 = 0;
                this.animTick3 = 0;
                this.backgroundImages = new Image[13];
                loadImages(this.backgroundImages, 0, "bg0", 0, 11);
                loadImages(this.backgroundImages, 12, "popup", 7, 7);

                stopTrack();
            }
            this.gameOver = true;
        }
    }

    public void handleKeyInput() {

        {
            // '#' is handled before the dialog and action checks, so it works even during a dialog
            // or actions 8-10.
            if (this.keyCode == 35) {
                loadImages(this.popupImages, 0, "popup", 0, 7);
                this.fullscreen = true;

            }
            // This return also skips the counter reset and the key history.
            if (this.dialogStep != -1 || this.player.action == 8 || this.player.action == 9 || this.player.action == 10)
                return;
            if (this.counter < 0)
                this.counter = 0;
            // Idle actions 0 and 2 restart the combo counter, so combos only build up during other
            // actions.
            if (this.player.action == 0 || this.player.action == 2)
                this.counter = 0;

            // Neither softkey returns. After changing gameState, the key still runs through the
            // freeze check, the switch (which has no case for it) and the history.
            if (this.keyCode == -6) // left softkey
            {

                if (this.stage == 9) {
                    this.mode = this.phase;
                    this.frame = (byte) this.animTick;

                }
                loadImages(this.popupImages, 0, "popup", 0, 7);
                this.returnState = this.gameState;
                this.gameState = 13;

                this.phase = 0;
                this.selectedIndex = 0;
                stopTrack();

            } else if (this.keyCode == -7) // right softkey
            {
                this.previousState = this.gameState;
                this.gameState = 9;
            }

            if (this.freezeTimer > 0) {
                if (this.keyCode == -5 || this.keyCode == 53) {

                    // While frozen, each fire press sets the first of attriValues[0..2] that is
                    // still 0. Filling the third slot also restarts animTick. Slots holding other
                    // values, such as the -1 set by the menu key, are passed over.
                    if (this.attriValues[0] == 0) {
                        this.attriValues[0] = 1;
                    } else if (this.attriValues[1] == 0) {
                        this.attriValues[1] = 1;
                    } else if (this.attriValues[2] == 0) {
                        this.attriValues[2] = 1;
                        this.animTick = 0;
                    }
                }
            }
            if (this.player.action == 7 || this.player.action == 11)
                return;

            if (this.stage == 7) {
                if (this.keyCode == -1 || this.keyCode == 50) {
                    if (this.bossPhase >= 75) {
                        this.bossPhase -= 2;
                    }
                    // Clearing keyCode makes the history record 0 instead of the up key. bossPhase
                    // drops only while it is at least 75, so it settles at 73 or 74. For example,
                    // 76 becomes 74, and further presses change nothing.
                    this.keyCode = this.keyDown = 0;
                }
            } else {

                // In stage 9 phase 0, fire only moves to phase 1. Every key returns here, so none
                // reaches the switch or the history.
                if (this.stage == 9 && this.phase == 0) {

                    if (this.keyCode == -5 || this.keyCode == 53) {
                        this.phase = 1;
                    }
                    return;
                } else if (this.stage == 10 || this.stage == 11 || this.stage == 12 || this.stage == 13
                        || this.stage == 14) {
                    // While blockCombat is 1 in stages 10-14, every key is swallowed. Fire counts
                    // only when blinkPhase is 1, moving it to 2.
                    if (this.blockCombat == 1) {
                        if ((this.keyCode == -5 || this.keyCode == 53) && this.blinkPhase == 1) {

                            this.blinkPhase = 2;
                        }
                        return;
                    }
                }

                switch (this.keyCode) {
                    case -5:
                    case 53:
                        if (this.stage == 2) {
                            for (int i = 0; i < 3; i++) {
                                if (abs(this.player.posX - hotspots[i][0]) < 40
                                        && abs(this.player.y - hotspots[i][1]) < 15) {
                                    // The three x positions are far more than 80 apart, so at most
                                    // one spot matches.
                                    if (i == 0) { // npc
                                        if (this.player.chapterState == 1) {
                                            this.player.chapterState = 2;
                                            this.phase = 0;
                                            this.dialogId = 4;
                                            loadImages(this.dialogImages, 0, "dialog", 0, 0);
                                            loadImages(this.dialogImages, 4, "dialog", 3, 4);
                                            loadImages(this.dialogImages, 13, "dialog", 11, 11);
                                            this.gameState = 17;

                                        } else if (this.player.chapterState == 3) {
                                            this.player.chapterState = 4;
                                            this.dialogId = 6;
                                            this.phase = 0;
                                            loadImages(this.dialogImages, 0, "dialog", 0, 0);
                                            loadImages(this.dialogImages, 4, "dialog", 3, 4);
                                            loadImages(this.dialogImages, 13, "dialog", 11, 11);
                                            this.gameState = 17;
                                        }

                                    } else if (i == 1) { // shop
                                        this.gameState = 18;
                                        loadImages(this.dialogImages, 0, "dialog", 0, 0);
                                        loadImages(this.dialogImages, 1, "dialog", 12, 12);
                                        loadImages(this.dialogImages, 2, "store", 0, 1);
                                        loadImages(this.popupImages, 5, "popup", 11, 12);
                                        this.eventFlag = -1;
                                        this.phase = 0;
                                        stopTrack();

                                    } else if (i == 2) {
                                        this.dialogId = 3;
                                        this.phase = 0;
                                        loadImages(this.dialogImages, 0, "dialog", 0, 0);
                                        loadImages(this.dialogImages, 13, "dialog", 15, 15);
                                        this.gameState = 17;

                                    }
                                }
                            }
                        } else if (this.stage == 8) {

                            if (abs(this.player.posX - hotspots[3][0]) < 40
                                    && abs(this.player.y - hotspots[3][1]) < 15) {
                                this.gameState = 18;
                                loadImages(this.dialogImages, 0, "dialog", 0, 0);
                                loadImages(this.dialogImages, 1, "dialog", 12, 12);
                                loadImages(this.dialogImages, 2, "store", 0, 1);
                                loadImages(this.popupImages, 5, "popup", 11, 12);
                                this.eventFlag = -1;
                                this.phase = 0;
                                stopTrack();

                            }
                        } else if (this.stage == 9) {
                            for (int i = 0; i < 5; i++) {
                                // Doors use a tighter x tolerance (under 20) than the other
                                // hotspots (under 40). Because of the break, only the first
                                // matching door is entered.
                                if (abs(this.player.posX - hotspots[4 + i][0]) < 20
                                        && abs(this.player.y - hotspots[4 + i][1]) < 15) {
                                    unloadAssets();
                                    this.stage = (byte) hotspots[4 + i][2];

                                    // Doors must be taken in the order 11, 13, 14, 10, 12 to move
                                    // chapterState from 22 up to 27. Any other door, or a repeated
                                    // one, resets it to 22. For example, at 23, entering stage 13
                                    // gives 24, but entering stage 11 again gives 22.
                                    if (this.stage == 11 && this.player.chapterState == 22) {
                                        this.player.chapterState = 23;
                                    } else if (this.stage == 13 && this.player.chapterState == 23) {
                                        this.player.chapterState = 24;
                                    } else if (this.stage == 14 && this.player.chapterState == 24) {
                                        this.player.chapterState = 25;
                                    } else if (this.stage == 10 && this.player.chapterState == 25) {
                                        this.player.chapterState = 26;
                                    } else if (this.stage == 12 && this.player.chapterState == 26) {
                                        this.player.chapterState = 27;
                                    } else {
                                        this.player.chapterState = 22;
                                    }

                                    // Entering a door switches to state 21 with a fresh load
                                    // sequence. blockCombat 1 makes stages 10-14 accept only the
                                    // fire key until blinkPhase advances.
                                    this.gameState = 21;
                                    this.loadStep = 0;
                                    this.loadingImages = null;
                                    this.blinkPhase = 0;
                                    this.animTick = 0;
                                    this.blockCombat = 1;
                                    break;
                                }
                            }
                        } else {
                            // Attacks are blocked while freezeTimer is positive; fire then only
                            // feeds the freeze slots above.
                            if (this.freezeTimer <= 0) {
                                // From idle (0 or 2), fire starts attack action 13 with counter at
                                // -1. From 5 or 6, the running actionFrame is kept in lastAnim
                                // before switching to action 12. From 3 or 4, lastAnim is 0.
                                if (this.player.action == 0 || this.player.action == 2) {
                                    this.player.actionFrame = 0;
                                    this.player.action = 13;
                                    this.actionSet = 5;
                                    this.actionLimit = 5;
                                    this.counter = -1;
                                } else if (this.player.action == 5 || this.player.action == 6
                                        || this.player.action == 3
                                        || this.player.action == 4) {

                                    if (this.player.action == 5 || this.player.action == 6) {
                                        this.lastAnim = this.player.actionFrame;
                                    } else {
                                        this.lastAnim = 0;
                                    }

                                    this.player.actionFrame = 0;
                                    this.player.action = 12;
                                    this.actionSet = 5;
                                    this.actionLimit = 4;
                                }
                            }
                        }
                        break;
                    case -1:
                    case 50:
                        if (this.stage == 4)
                            break;
                        if (!(this.player.action == 2 || this.player.action == 0 || this.player.action == 13
                                || this.player.action == 14))
                            break;
                        if (0 < this.counter && this.counter < 17 && (this.player.action == 13 || this.player.action == 14)) {
                            boolean ok = true;
                            // checking if valid for combo input
                            for (int i = 0; i < this.counter; i++) {
                                // Higher indexes hold older keys. The up key is refused when the
                                // counted history holds a down key (-2 or 8) directly followed by
                                // fire (-5 or 5). For example, fire at index 0 with down at index
                                // 1 blocks it.
                                if ((this.flagData[this.counter - i] == -2
                                        && this.flagData[this.counter - i - 1] == -5)
                                        || (this.flagData[this.counter - i] == 56
                                                && this.flagData[this.counter - i - 1] == 53)) {
                                    ok = false;
                                    break;
                                }
                            }
                            if (!ok)
                                break;
                        }

                        // In stage 15, up and down move y by 3 within 65..mapHeight-14 instead of
                        // starting an action.
                        if (this.stage == 15) {
                            this.player.y -= 3;
                            if (this.player.y < 65) {
                                this.player.y = 65;
                            }
                        } else {
                            this.player.actionFrame = 0;
                            if (this.player.action != 2) {
                                this.player.action = 3;
                            } else {
                                this.player.action = 4;
                            }
                            this.actionSet = 3;
                            this.actionLimit = 7;

                        }
                        break;
                    case -2:
                    case 56:

                        if (this.stage == 15) {
                            // Down is refused in stage 15 when the last two recorded keys were
                            // both -5 or both 5.
                            if ((this.flagData[0] == -5 && this.flagData[1] == -5)
                                    || (this.flagData[0] == 53 && this.flagData[1] == 53))
                                break;
                            this.player.y += 3;
                            if (this.player.y > this.mapHeight - 14) {
                                this.player.y = this.mapHeight - 14;
                            }
                        }
                        break;

                    case 54:
                    case -4:
                        // Late in actionSet 16 (actionFrame above 3), this key forces direction 1.
                        // Otherwise it turns direction 1 into 0, unless the checks below undo the
                        // turn.
                        if (this.actionSet == 16 && this.player.actionFrame > 3)
                            this.player.direction = 1;
                        else if (this.player.direction == 1) {
                            this.player.direction = 0;
                            // During attacks 13 and 14, a positive cooldownTicks keeps the old
                            // direction.
                            if (this.cooldownTicks > 0
                                    && (this.player.action == 13 || this.player.action == 14)) {

                                this.player.direction = 1;
                                break;
                            } else {
                                for (int i = 0; i <= this.counter; i++) {
                                    // This scans for the same down-then-fire pattern, starting
                                    // from the newest entry, and undoes the turn if it is found.
                                    // i+1 reaches counter+1, which is at most 18.
                                    if ((this.flagData[i + 1] == -2 && this.flagData[i] == -5)
                                            || (this.flagData[i + 1] == 56 && this.flagData[i] == 53)) {
                                        this.player.direction = 1;
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    case 52:
                    case -3:
                        if (this.actionSet == 16 && this.player.actionFrame > 3)
                            this.player.direction = 0;
                        else if (this.player.direction == 0) {
                            this.player.direction = 1;

                            if (this.cooldownTicks > 0 && (this.player.action == 13 || this.player.action == 14)) {

                                this.player.direction = 0;
                                break;
                            } else {
                                for (int i = 0; i <= this.counter; i++) {
                                    if ((this.flagData[i + 1] == -2 && this.flagData[i] == -5)
                                            || (this.flagData[i + 1] == 56 && this.flagData[i] == 53)) {
                                        this.player.direction = 0;
                                        break;
                                    }
                                }
                            }
                        }
                        break;

                    case 51:
                        if (this.stage == 4 || this.stage == 15)
                            break;
                        // Direction changes before the action check, so it changes even when no
                        // action starts.
                        if (this.player.direction == 1) {
                            this.player.direction = 0;
                        }
                        if (!(this.player.action == 2 || this.player.action == 0 || this.player.action == 13
                                || this.player.action == 14))
                            break;

                        this.player.actionFrame = 0;

                        this.player.action = 4;
                        this.actionSet = 4;
                        this.actionLimit = 8;
                        break;
                    case 49:
                        if (this.stage == 4 || this.stage == 15)
                            break;
                        if (this.player.direction == 0) {
                            this.player.direction = 1;
                        }
                        if (!(this.player.action == 2 || this.player.action == 0 || this.player.action == 13
                                || this.player.action == 14))
                            break;

                        this.player.actionFrame = 0;

                        this.player.action = 4;
                        this.actionSet = 4;
                        this.actionLimit = 8;
                        break;
                    case 42: // menu
                        // The menu opens only from states 8 and 12. Otherwise this returns, so the
                        // key is not recorded. The prior state is kept in both moveIndex and
                        // animFrame.
                        if (!(this.gameState == 8 || this.gameState == 12))
                            return;
                        this.moveIndex = this.gameState;
                        this.animFrame = this.gameState;
                        this.gameState = 14;
                        loadImages(this.popupImages, 0, "popup", 0, 4);
                        loadImages(this.popupImages, 5, "popup", 11, 12);
                        loadImages(this.popupImages, 25, "vol", 0, 0);
                        loadImages(this.popupImages, 26, "vol", 2, 4);
                        loadImages(this.barImages, 0, "item", 0, 36);
                        // In stage 9, the current phase and animTick are kept in mode and frame
                        // before phase is reset to 0.
                        if (this.stage == 9) {
                            this.mode = this.phase;
                            this.frame = (byte) this.animTick;

                        }
                        this.phase = 0;
                        this.selectedIndex = 0;
                        this.eventDelay = 0;
                        this.inputState = 0;
                        this.eventFlag = -1;
                        this.ready = false;
                        this.attriValues[0] = this.attriValues[1] = -1;
                        this.attriValues[2] = 38;
                        stopTrack();
                        // When allItemsFull is set, opening the menu sets every item count to 2.
                        if (this.allItemsFull) {
                            for (int i = 0; i < this.player.items.length; i++) {
                                this.player.items[i] = 2;
                            }
                        }
                        break;
                    case 57:

                        // The skill key is ignored on stages 2, 3, 4, 7, 8, 9 and 15, and outside
                        // states 8 and 12. During actions 3, 4, 5, 6 and 12, only faceIndex 3 may
                        // use it.
                        if (this.stage == 2 || this.stage == 3 || this.stage == 4 || this.stage == 7 || this.stage == 8
                                || this.stage == 9 || this.stage == 15)
                            return;
                        if (!(this.gameState == 8 || this.gameState == 12))
                            return;
                        if (this.player.action == 3 || this.player.action == 4 || this.player.action == 5
                                || this.player.action == 12 || this.player.action == 6) {
                            if (this.faceIndex != 3)
                                return;
                        }
                        // The skill costs 30 energy and is refused below 30. gameState becomes
                        // 27+faceIndex, so faceIndex must stay within 0..3. animFrame is
                        // overwritten before the faceIndex 3 check, even when that check returns.
                        if (this.player.energy >= 30) {
                            this.animFrame = this.gameState;
                            // faceIndex 3 is usable only while chapterState is 6..18.
                            if (this.faceIndex == 3 && (this.player.chapterState < 6 || this.player.chapterState > 18)) {
                                return;
                            }
                            this.player.energy -= 30;
                            this.gameState = (byte) (27 + this.faceIndex); // 27 28 29 30
                            this.animStep = 0;
                            if (this.faceIndex == 0) {
                                // Each faceIndex gets its own array, sized for the frames loaded
                                // into it.
                                this.extraImages = new Image[4];
                                loadImages(this.extraImages, 0, "vol", 0, 0);
                                loadImages(this.extraImages, 1, "vol", 3, 3);

                            } else if (this.faceIndex == 1) {
                                this.extraImages = new Image[4];
                                loadImages(this.extraImages, 0, "vol", 0, 0);
                                loadImages(this.extraImages, 1, "vol", 4, 4);

                            } else if (this.faceIndex == 2) {
                                this.extraImages = new Image[3];
                                loadImages(this.extraImages, 0, "vol", 0, 0);
                                loadImages(this.extraImages, 1, "vol", 1, 2);

                            } else if (this.faceIndex == 3) {
                                this.extraImages = new Image[12];
                                loadImages(this.extraImages, 0, "npc", 6, 8);
                                loadImages(this.extraImages, 3, "vol", 5, 9);

                            }
                        } else {
                            return;
                        }
                        break;

                    case 55:
                        // When cameraX is not 1, this key only resets faceIndex to 0 and sets
                        // exitRequested.
                        if (this.cameraX != 1) {
                            this.faceIndex = 0;
                            this.exitRequested = true;
                            break;
                        }
                        if (this.cameraX != 1 && this.player.chapterState >= 6 && this.player.chapterState <= 18) {

                            if (this.player.chapterState >= 6 && this.player.chapterState <= 18) {
                                if (this.faceIndex == 0)
                                    this.faceIndex = 3;
                                else if (this.faceIndex == 3)
                                    this.faceIndex = 0;

                            } else {

                                this.faceIndex = 0;

                            }

                            this.exitRequested = true;
                        } else if (this.cameraX == 1) {
                            // When cameraX is 1, faceIndex cycles through 0..2, or 0..3 while
                            // chapterState is 6..18. For example, from 2 it goes to 3 with
                            // chapterState 10, but wraps to 0 with chapterState 20.
                            this.faceIndex++;
                            int tempMax = 2;
                            if (this.player.chapterState >= 6 && this.player.chapterState <= 18) {
                                tempMax = 3;
                            }

                            if (this.faceIndex > tempMax) {
                                this.faceIndex = 0;
                            }
                        }

                        break;
                }
            }

            // keep a history of the last key codes for combo detection
            for (int i = 0; i < 19; i++) {
                // Copying runs from index 18 down to 0, so no entry is overwritten before it
                // moves. flagData needs at least 20 entries.
                this.flagData[19 - i] = this.flagData[18 - i];

            }
            // The newest key is stored in flagData[0] only after the switch, so every combo check
            // above sees the earlier keys and not the one being handled. A key that leaves through
            // an earlier return is never recorded.
            this.flagData[0] = (byte) this.keyCode;
            // counter rises by one per recorded key and is held at 16 or 17: at 16 it becomes 17,
            // and above 16 it drops back to 16. Starting an attack sets it to -1, so it reads 0
            // once this step runs. This keeps every combo scan inside the 20-entry history.
            if (this.counter > 16) {
                this.counter = 16;
            } else {
                this.counter++;
            }
        }
    }

    public void saveData(byte[] data) {
        try // Open the record store, creating it if missing
        {
            // setRecord(1, ...) needs record 1 to exist, and only loadData creates it on an empty
            // store. A save before any load therefore fails, and every exception here is dropped
            // silently.
            RecordStore store = RecordStore.openRecordStore("Sunugung_m5", true);

            // Write data to stream
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            new DataOutputStream(stream).write(data);

            // Set record to array of bytes and save
            store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Fills data from record 1, up to data.length bytes. A shorter record leaves the trailing
     * bytes unchanged. On an empty store, the current contents become record 1. Errors are
     * ignored, so data keeps its prior values.
     */
    public void loadData(byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore("Sunugung_m5", true);

            // If record exist get it and read it
            if (store.getNumRecords() > 0) {

                ByteArrayInputStream stream = new ByteArrayInputStream(store.getRecord(1));
                new DataInputStream(stream).read(data);
            }

            // If there are no records just store the current data
            else
                store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        }

        catch (Exception e) {
        }

    }

    /**
     * Stores value big-endian in configData[0..3]. For example, 300 becomes 0, 0, 1, 44.
     */
    public void writeInt(int value) {

        this.configData[0] = (byte) (value >> 24 & 0xFF);
        this.configData[1] = (byte) (value >> 16 & 0xFF);
        this.configData[2] = (byte) (value >> 8 & 0xFF);
        this.configData[3] = (byte) (value & 0xFF);

    }

    public int readInt(byte[] data) {

        // Masking with 0xFF stops sign extension: byte -1 becomes 255 before shifting. So the
        // bytes written for -1 read back as -1, and those for 300 as 300.
        return (data[0] & 0xFF) << 24 |
                (data[1] & 0xFF) << 16 |
                (data[2] & 0xFF) << 8 |
                (data[3] & 0xFF);
    }

}
