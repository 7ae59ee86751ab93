package unnamed;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    Image buf = null;
    byte hover = 0;
    boolean loading = true;
    RecordStoreDb store = new RecordStoreDb();
    int prevX;
    int prevY;
    int prevU;
    int prevV;
    int maxScore = 0;
    boolean running = false;
    Thread gameLoop;
    Graphics g;
    int soundOption;
    /**
     * Soft key labels are drawn this many pixels above the bottom of the screen.
     */
    byte softKeyHeight = 25;
    static final int KEY_DIGIT_TWO = 50;
    static final int KEY_DIGIT_THREE = 51;
    static final int KEY_DIGIT_FOUR = 52;
    static final int KEY_DIGIT_FIVE = 53;
    static final int KEY_DIGIT_SIX = 54;
    static final byte STATE_BOOT = 0;
    static final byte STATE_TRANSITION = 12;
    static final byte STATE_ATTRIBUTES = 19;
    static final byte STATE_CHARACTER = 20;
    static final byte STATE_HELP = 3;
    public int screenWidth;
    public int screenHeight;
    public int cameraX;
    public int cameraY;
    public int x;
    public static final int EDGE_OFFSET = -15;
    public Entity[] entities;
    public Player player;
    public Monster[] monsters;
    public int[][] tileLayers;
    public int[][] objects;
    public Image[] images;
    public Image[] uiImages;
    public Image[] loadingImages;
    public Image[] popupImages;
    byte state;
    byte aboutReturnState;
    int eventTimer;
    int keyCode;
    int frame;
    int[] savedOptions;
    boolean menuMoved;
    int selection;
    int[] attributes;
    byte stage;
    byte menuIndex;
    byte savedMenuIndex;
    int savedFrame;
    int cursor;
    int animTimer;
    boolean inGame;
    byte dialogIndex;
    byte[] stageFlags;
    Image splashImage;
    Image[] digitImages;
    Image[] digitImagesAlt;
    Image[] statusIcons;
    static final byte STATE_MENU = 2;
    public static final byte STAGE_TOWN = 7;
    public int hurtTimer;
    public int flashTimer;
    public byte mode;
    public boolean confirmNewGame;
    public byte lastMenuIndex;
    public byte dialogStep;
    public byte extraOption;
    /**
     * 16 values, read as 8 (x, y) pairs; BUTTON_COORD_COUNT must match this length.
     */
    public static final int[] buttonCoords = {73, 136, 144, 136, 73, 159, 144, 159, 52, 134, 122, 134, 52, 157, 122, 157};
    public static final int BUTTON_COORD_COUNT = 16;
    public static final int[] titleCoords = {35, 73, 114, 73, 73, 146};
    /**
     * 22 values, read as 11 (x, y) pairs.
     */
    public static final int[] iconCoords = {141, 135, 84, 97, 15, 97, 53, 134, 13, 180, 84, 173, 136, 172, 84, 48, 141, 9, 46,
            11, 16, 57};
    private int loadingStep;
    byte helpReturnState;
    byte optionsReturnState;
    byte pauseReturnState;
    boolean freezeMonsters;
    Image aboutImage;
    public final byte[][] stageTable;
    public static final byte STAGE_FIRST = 1;

    public static final class SceneryData {
        int[][] objects = {{0, 191, 1056}, {100, 136, 106}, {269, 136, 36}, {331, 73, 109}, {384, 136, 108}, {565, 136, 138},
                {764, 74, 108}};
        int[][] ranges = {{0, 4, 170, 20, 320}, {0, 4, 530, 380, 680}, {0, 1, 860, 730, 980}};
        int[][] gates = {{340, 191, 0}, {694, 191, 0}};
    }

    public static final class DoorData {
        int[][] objects = {{203, 179, 20, 40}, {342, 179, 20, 60}, {327, 198, 70, 60}};
        int[][] exits = {{140, 225, 7, 2}, {635, 225, 28, 2}, {1098, 225, 30, 2}, {1019, 179, 17, 3}};
    }

    public class Entity {
        byte type;
        byte frame;
        byte direction;
        byte action;
        byte timer;
        int x;
        int y;
        byte speed;
        byte life;
        byte team;
    }

    // Story text shown before the menu
    public void drawIntro() {
        fillRect(0, 0, 0, screenWidth, screenHeight);
        drawImage(images[0], 0, 120, 0);
        if (frame < 60) {
            // The picture slides right 3 px per frame and is hidden from frame 60, when it has
            // reached x = 177.
            drawImage(images[1], frame * 3, 155, 0);
        }
        setColor(16777215);
        drawText("\u5e08\u5f92\u56db\u4eba\u8e0f\u4e0a\u4e86\u7ee7",
                (screenWidth - textWidth("\u5e08\u5f92\u56db\u4eba\u8e0f\u4e0a\u4e86\u7ee7")) / 2, 190);
        drawText("\u7eed\u524d\u5f80\u897f\u5929\u7684\u65c5\u7a0b.",
                (screenWidth - textWidth("\u7eed\u524d\u5f80\u897f\u5929\u7684\u65c5\u7a0b.")) / 2, 210);
        if (frame > 60) {
            menuIndex = 1;
        }
        // The intro ends after frame 70 or as soon as menuIndex reaches 2. All intro images are
        // freed before the menu set is loaded into the same slots.
        if (frame > 70 || menuIndex == 2) {
            animTimer = 0;
            freeImages(images, 0, images.length - 1);
            loadImages(images, 0, "menu", 0, 12);
            playMenuMusic();
            state = 2;
            menuIndex = 0;
            lastMenuIndex = 0;
            // stage -1 marks that no game is in progress; the menu uses it to hide entry 1 and to
            // skip the new-game question.
            stage = -1;
            playStateMusic();
        }
        frame++;
    }

    // Two logo screens, then the sound prompt
    public void drawSplash() {
        // frame is advanced before testing, so the first logo shows for frames 1-29 and the second
        // for 30-59.
        frame++;
        if (frame < 30) {
            fillRect(16777215, 0, 0, screenWidth, screenHeight);
            drawImage(buf, (screenWidth - buf.getWidth()) / 2, screenHeight / 2 - buf.getHeight() / 2, 0);
        } else if (frame >= 30 && frame < 60) {
            fillRect(0, 0, 0, screenWidth, screenHeight);
            drawImage(splashImage, (screenWidth - splashImage.getWidth()) / 2, screenHeight / 2 - splashImage.getHeight() / 2, 0);
        } else if (frame == 60) {
            // At frame 60 both logo references are dropped so the images can be reclaimed before
            // the sound prompt appears.
            splashImage = null;
            buf = null;
        } else if (frame > 60) {
            fillRect(0, 0, 0, screenWidth, screenHeight);
            setColor(16777215);
            drawText("\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f",
                    (screenWidth - textWidth("\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f")) / 2, screenHeight / 2);
            drawText("\u662f", 3, screenHeight - softKeyHeight);
            drawText("\u5426", screenWidth - textWidth("\u5426") - 2, screenHeight - softKeyHeight);
        } else if (frame > 60) {
            frame--;
        }
    }

    public void drawLoading() {
        fillRect(0, 0, 0, screenWidth, screenHeight);
        if (loadingImages != null) {
            int imageX = (screenWidth - loadingImages[0].getWidth()) / 2;
            int imageY = (screenWidth - loadingImages[0].getHeight()) / 2 + 5;
            drawImage(loadingImages[0], imageX, imageY, 0);
        }
        // The dark bar is the 140 px track, and the lighter fill drawn after loadNextStep shows
        // progress including this frame's step.
        fillRect(1262852, 50, 230, 140, 2);
        loadNextStep();
        fillRect(3524616, 50, 230, loadingStep * 7, 2);
    }

    public void drawGame() {
        // Any exception ends the frame silently, leaving whatever was drawn so far.
        try {
            if (flashTimer > 0) {
                flashTimer--;
            }
            if (hurtTimer > 0) {
                hurtTimer--;
            }
            fillRect(0, 0, 0, screenWidth, screenHeight);
            // Stages 1, 4-6 and 10-17 run the full world update: objects, monsters, player, 100
            // entity slots, then drawing. Stages 2, 8 and 9 update only the player. Stage 3 and
            // town stage 7 have their own sequences, and any other stage draws only the black
            // fill.
            if (stage != 1 && stage != 4 && stage != 5 && stage != 6 && (stage < 10 || stage > 17)) {
                if (stage != 2 && stage != 8 && stage != 9) {
                    if (stage == 3) {
                        drawMap();
                        updatePlayer();
                        drawPlayer();
                        drawEffects();
                        drawHud();
                        drawStatus();
                        drawSoftKeys();
                        // The hint panel appears only while the camera is near the top of the map.
                        // Its two images are loaded on first use and kept.
                        if (cameraY < 100) {
                            if (images[0] == null) {
                                loadImages(images, 0, "dialog", 0, 0);
                            }
                            if (images[1] == null) {
                                loadImages(images, 1, "dialog", 4, 4);
                            }
                            drawImage(images[0], 65, 3, 0);
                            drawImage(images[1], 6, 6, 0);
                            g.setColor(0, 0, 0);
                            g.drawString("\u5feb\u4e0b\u5230\u6700\u5e95\u5c42", 71, 15, 0);
                        }
                    } else if (stage == 7) {
                        drawMap();
                        drawTown();
                        drawNpcs();
                        drawStatus();
                    }
                } else {
                    updatePlayer();
                    drawHud();
                    drawMap();
                    drawPlayer();
                    if (stage == 2) {
                        drawStatus();
                    }
                    drawEffects();
                    drawSoftKeys();
                }
            } else {
                if (objects != null) {
                    for (int i = 0; i < objects.length; i++) {
                        updateObject(i);
                    }
                }
                if (monsters != null) {
                    for (int i = 0; i < monsters.length; i++) {
                        if (monsters[i] != null) {
                            // The flag is applied every frame, so monsters stay paused for as long
                            // as freezeMonsters is set.
                            if (freezeMonsters) {
                                monsters[i].paused = 1;
                            }
                            updateMonster(i);
                        }
                    }
                }
                updatePlayer();
                // From state 22 up, entities stop updating but are still drawn, and
                // drawStateOverlay paints over the frozen scene.
                if (state < 22) {
                    // Always 100 slots, the same count loadNextStep clears, so entities needs at
                    // least 100 elements.
                    for (int i = 0; i < 100; i++) {
                        updateEntity(i);
                    }
                }
                drawMap();
                if (objects != null) {
                    for (int i = 0; i < objects.length; i++) {
                        drawObject(i);
                    }
                }
                if (monsters != null) {
                    for (int i = 0; i < monsters.length; i++) {
                        if (monsters[i] != null) {
                            drawMonster(i);
                        }
                    }
                }
                for (int i = 0; i < 100; i++) {
                    drawEntity(i);
                }
                drawPlayer();
                drawEffects();
                drawHud();
                drawStatus();
                if (state >= 22) {
                    drawStateOverlay(state);
                }
                drawSoftKeys();
            }
            // The camera is moved after the frame is drawn, so the new view takes effect on the
            // next frame.
            updateView(player.x - cameraX, player.y - cameraY, 1);
            drawOverlay();
        } catch (Exception e) {}
    }

    public void handleMenuKey() {
        // In state 1 any key opens the menu, with entry 1 highlighted when a game is already in
        // progress.
        if (state == 1 && keyCode != 0) {
            if (stage == -1) {
                menuIndex = 0;
            } else {
                menuIndex = 1;
            }
            state = 2;
            playStateMusic();
            menuMoved = false;
            frame = 0;
            lastMenuIndex = menuIndex;
        } else if (state == 2) {
            switch (keyCode) {
                case -7:
                    if (confirmNewGame) {
                        confirmNewGame = false;
                    }
                    break;
                case -6:
                case -5:
                case 53:
                    // A second confirm while the question is showing clears it and goes on to
                    // start the new game.
                    if (confirmNewGame) {
                        confirmNewGame = false;
                    } else if (stage != -1 && menuIndex == 0) {
                        // a game is in progress: ask before starting a new one
                        confirmNewGame = true;
                        return;
                    }
                    lastMenuIndex = menuIndex;
                    menuMoved = false;
                    onMenuConfirm();
                    switch (menuIndex) {
                        case 0:
                            {
                                // images 0-6 also go into statusIcons and 7-11 into uiImages 1-5,
                                // so freeing images later affects what those arrays point to. The
                                // 20 digit images split into two sets of ten.
                                freeImages(images, 0, images.length - 1);
                                state = 19;
                                loadImages(images, 0, "attri", 0, 23);
                                Image[] digits = new Image[20];
                                loadImages(digits, 0, "d", 0, 19);
                                for (int i = 0; i < 10; i++) {
                                    digitImages[i] = digits[i];
                                    digitImagesAlt[i] = digits[i + 10];
                                }
                                for (int i = 0; i <= 6; i++) {
                                    statusIcons[i] = images[i];
                                }
                                for (int i = 7; i <= 11; i++) {
                                    uiImages[i - 6] = images[i];
                                }
                                frame = 0;
                                selection = 0;
                                // 20 points to spend, each of the four attributes starting at 10,
                                // so their sum always equals 60 minus the unspent points.
                                player.attributePoints = 20;
                                player.attributePoints = 20;
                                attributes[3] = 10;
                                attributes[2] = 10;
                                attributes[1] = 10;
                                attributes[0] = 10;
                                break;
                            }
                        case 1:
                            // Only the first selection of this entry has an effect, since loading
                            // stays false afterwards.
                            if (loading) {
                                hover = 1;
                                loading = false;
                            }
                            break;
                        case 2:
                            optionsReturnState = 2;
                            state = 4;
                            if (popupImages[17] == null) {
                                loadImages(popupImages, 0, "popup", 0, 15);
                            }
                            cursor = 0;
                            break;
                        case 3:
                            if (popupImages[17] == null) {
                                loadImages(popupImages, 0, "popup", 0, 15);
                            }
                            loadImages(popupImages, 16, "effect", 25, 25);
                            helpReturnState = 2;
                            state = 3;
                            cursor = 0;
                            break;
                        case 4:
                            if (popupImages[17] == null) {
                                loadImages(popupImages, 0, "popup", 0, 15);
                            }
                            aboutReturnState = 2;
                            state = 5;
                            cursor = 0;
                            break;
                        case 5:
                            {
                                openUrl("http://games.example");
                                break;
                            }
                        case 6:
                            {
                                state = 6;
                                store.save(prevX, prevY, prevU, prevV, maxScore, "sjm");
                                stopSound();
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                case -2:
                case 56:
                    if (confirmNewGame) {
                        break;
                    }
                    // Down wraps from 6 to 0. Entry 1 is skipped when no game is in progress, and
                    // entry 5 is always skipped, e.g. 4 moves to 6.
                    menuIndex = (byte) (menuIndex >= 6 ? 0 : menuIndex + 1);
                    if (stage == -1 && menuIndex == 1) {
                        menuIndex++;
                    }
                    if (menuIndex == 5) {
                        menuIndex = 6;
                    }
                    menuMoved = true;
                    animTimer = 0;
                    break;
                case -1:
                case 50:
                    if (confirmNewGame) {
                        break;
                    }
                    // Up mirrors the down movement: 0 wraps to 6, and 6 moves to 4 past the
                    // skipped entry 5.
                    menuIndex = (byte) (menuIndex <= 0 ? 6 : menuIndex - 1);
                    if (stage == -1 && menuIndex == 1) {
                        menuIndex--;
                    }
                    if (menuIndex == 5) {
                        menuIndex = 4;
                    }
                    menuMoved = true;
                    animTimer = 0;
                    break;
                default:
                    break;
            }
        } else if (state == 19) {
            switch (keyCode) {
                case -7:
                    freeImages(images, 0, images.length - 1);
                    loadImages(images, 0, "menu", 0, 12);
                    if (stage == -1) {
                        menuIndex = 0;
                    } else {
                        menuIndex = 1;
                    }
                    state = 2;
                    menuMoved = false;
                    frame = 0;
                    lastMenuIndex = menuIndex;
                    break;
                case -6:
                case -5:
                case 53:
                    // only once every point has been spent
                    if (player.attributePoints == 0) {
                        // The largest possible value is 10 + 20 = 30, so the byte cast cannot
                        // overflow.
                        player.strength = (byte) attributes[0];
                        player.agility = (byte) attributes[1];
                        player.vitality = (byte) attributes[2];
                        player.spirit = (byte) attributes[3];
                        state = 20;
                        selection = 0;
                    }
                    break;
                case -4:
                case 54:
                    // Attributes never go below their starting 10, which keeps refunds within the
                    // 20 points handed out.
                    if (attributes[selection] > 10) {
                        attributes[selection]--;
                        player.attributePoints++;
                    }
                    break;
                case -3:
                case 52:
                    if (player.attributePoints > 0) {
                        attributes[selection]++;
                        player.attributePoints--;
                    }
                    break;
                case -2:
                case 56:
                    selection = selection >= 3 ? 0 : selection + 1;
                    break;
                case -1:
                case 50:
                    selection = selection <= 0 ? 3 : selection - 1;
                    break;
                default:
                    break;
            }
        } else if (state == 20) {
            switch (keyCode) {
                // Going back keeps the chosen attributes and unspent points; only the screen
                // images, frame and selection are reset.
                case -7:
                    {
                        freeImages(images, 0, images.length - 1);
                        state = 19;
                        loadImages(images, 0, "attri", 0, 23);
                        Image[] digits = new Image[20];
                        loadImages(digits, 0, "d", 0, 19);
                        for (int i = 0; i < 10; i++) {
                            digitImages[i] = digits[i];
                            digitImagesAlt[i] = digits[i + 10];
                        }
                        for (int i = 0; i <= 6; i++) {
                            statusIcons[i] = images[i];
                        }
                        for (int i = 7; i <= 11; i++) {
                            uiImages[i - 6] = images[i];
                        }
                        frame = 0;
                        selection = 0;
                        Object cleared = null;
                        break;
                    }
                case -6:
                case -5:
                case 53:
                    freeImages(images, 0, images.length - 1);
                    loadImages(images, 0, "bg1", 0, 0);
                    loadImages(images, 5, "bg3", 5, 7);
                    loadImages(images, 8, "bg1", 14, 14);
                    loadImages(images, 9, "loading", 0, 7);
                    frame = 0;
                    // The five list positions map to characterType 4, 0, 2, 3, 1 in that order.
                    if (selection == 0) {
                        player.characterType = 4;
                    } else if (selection == 1) {
                        player.characterType = 0;
                    } else if (selection == 2) {
                        player.characterType = 2;
                    } else if (selection == 3) {
                        player.characterType = 3;
                    } else if (selection == 4) {
                        player.characterType = 1;
                    }
                    state = 15;
                    break;
                case -4:
                case -2:
                case 54:
                case 56:
                    selection = selection >= 4 ? 0 : selection + 1;
                    break;
                case -3:
                case -1:
                case 50:
                case 52:
                    selection = selection <= 0 ? 4 : selection - 1;
                    break;
                default:
                    break;
            }
        } else if (state == 15) {
            // Only key code 35, the MIDP pound key, leaves this screen.
            if (keyCode != 35) {
                return;
            }
            player.level = 1;
            player.gold = 500;
            player.experience = 0;
            // storyStage -1 is what makes stage 1 open with the first story dialog once loading
            // finishes.
            player.storyStage = -1;
            stage = 1;
            for (int i = 0; i < player.flags.length; i++) {
                player.flags[i] = 0;
            }
            loadingImages = new Image[1];
            loadImages(loadingImages, 0, "loading1", 0, 0);
            // State 21 with loadingStep 0 starts the loading sequence from the beginning.
            state = 21;
            loadingStep = 0;
        }
    }

    public void handleHelpKey() {
        switch (keyCode) {
            case -7:
                // Help pages are clamped to 0..6, so pressing past either end stays on the first
                // or last page.
                cursor++;
                if (cursor > 6) {
                    cursor = 6;
                }
                break;
            case -6:
                cursor--;
                if (cursor < 0) {
                    cursor = 0;
                }
                break;
            case -5:
            case 53:
                state = helpReturnState;
                cursor = 0;
                break;
            default:
                break;
        }
    }

    public void handleAboutKey() {
        switch (keyCode) {
            case -7:
            case -6:
            case -5:
                // Every soft key returns to menu state 2 and drops the about picture.
                state = 2;
                aboutImage = null;
                break;
            default:
                break;
        }
    }

    public void handleOptionsKey() {
        switch (keyCode) {
            case -7:
            case -5:
                state = optionsReturnState;
                stopSound();
                break;
            case -4:
            case 54:
                if (cursor == 0) {
                    // soundOption toggles between 0 and 1 and plays sound 2 as a preview, which
                    // leaving this screen stops.
                    soundOption++;
                    if (soundOption > 1) {
                        soundOption = 0;
                    }
                    playSound(2, false);
                    break;
                }
                // extraOption cycles through 0..2; the check below 0 works because the byte is
                // signed.
                extraOption++;
                if (extraOption > 2) {
                    extraOption = 0;
                }
                break;
            case -3:
            case 52:
                if (cursor == 0) {
                    soundOption--;
                    if (soundOption < 0) {
                        soundOption = 1;
                    }
                    playSound(2, false);
                    break;
                }
                extraOption--;
                if (extraOption < 0) {
                    extraOption = 2;
                }
                break;
            case -2:
            case -1:
            case 50:
            case 56:
                // Up and down both switch between the two rows.
                if (cursor == 0) {
                    cursor = 1;
                    break;
                }
                cursor = 0;
                break;
            default:
                break;
        }
    }

    public void handlePauseKey() {
        switch (keyCode) {
            case -7:
                // Stage 9 shares menuIndex and frame with the pause menu, so both are restored on
                // resume.
                if (stage == 9) {
                    this.menuIndex = savedMenuIndex;
                    frame = savedFrame;
                }
                state = pauseReturnState;
                freeImages(popupImages, 0, popupImages.length - 1);
                break;
            case -6:
            case -5:
            case 53:
                if (this.menuIndex == 0) {
                    if (stage == 9) {
                        this.menuIndex = savedMenuIndex;
                        frame = savedFrame;
                    }
                    state = pauseReturnState;
                    freeImages(popupImages, 0, popupImages.length - 1);
                    break;
                }
                if (this.menuIndex == 1) {
                    if (popupImages[17] == null) {
                        loadImages(popupImages, 0, "popup", 0, 15);
                    }
                    loadImages(popupImages, 16, "effect", 25, 25);
                    helpReturnState = 13;
                    state = 3;
                    cursor = 0;
                    break;
                }
                if (this.menuIndex == 2) {
                    optionsReturnState = 13;
                    state = 4;
                    // Only popup images 8-15 are reloaded here, so the lower popup slots are
                    // expected to be loaded already.
                    loadImages(popupImages, 8, "popup", 8, 15);
                    cursor = 0;
                    // The settings are recorded on entry, before the options screen can change
                    // them.
                    savedOptions[0] = soundOption;
                    savedOptions[1] = extraOption;
                    break;
                }
                if (this.menuIndex == 3) {
                    // Returning to the menu highlights entry 1 and releases the running game
                    // before the menu images are loaded.
                    this.menuIndex = 1;
                    cursor = 0;
                    state = 2;
                    frame = 0;
                    lastMenuIndex = this.menuIndex;
                    inGame = false;
                    releaseGame();
                    stopSound();
                    freeImages(images, 0, images.length - 1);
                    loadImages(images, 0, "menu", 0, 12);
                    break;
                }
                if (this.menuIndex == 4) {
                    state = 6;
                    store.save(prevX, prevY, prevU, prevV, maxScore, "sjm");
                    stopSound();
                }
                break;
            case -2:
            case 56:
                // Pause menu entries are 0-4 and wrap at both ends.
                this.menuIndex = (byte) (this.menuIndex >= 4 ? 0 : this.menuIndex + 1);
                break;
            case -1:
            case 50:
                this.menuIndex = (byte) (this.menuIndex <= 0 ? 4 : this.menuIndex - 1);
                break;
            default:
                break;
        }
    }

    // Runs one loading step per frame, then sets up the stage's opening scene
    public void loadNextStep() {
        // Step 0 returns without work so the first loading frame shows an empty bar before the
        // heavy steps start.
        if (loadingStep == 0) {
            loadingStep = 1;
            return;
        }
        if (loadingStep == 1) {
            // Releases the previous stage before loading tiles, so old and new map data are not
            // held at the same time.
            releaseGame();
            loadTiles();
            loadingStep = 2;
            return;
        }
        if (loadingStep == 2) {
            loadMapData();
            loadingStep = 4;
            return;
        }
        if (loadingStep == 4) {
            initMonsters();
            initObjects();
            for (int i = 0; i < 100; i++) {
                entities[i] = null;
            }
            loadingStep = 6;
            return;
        }
        // This method never changes loadingStep for steps 6-13, so loading only moves on to 14
        // once loadMapChunk advances it.
        if (loadingStep >= 6 && loadingStep < 14) {
            loadMapChunk();
            return;
        }
        if (loadingStep == 14) {
            // Music stops here, one step before step 16 can start the dialog sound, so the two
            // never overlap.
            stopSound();
            loadingStep = 16;
        } else if (loadingStep == 16) {
            // Each story trigger also advances storyStage, so re-entering the same stage does not
            // replay its dialog. State 17 shows dialog from dialogIndex; the fallback state 8 goes
            // straight to play.
            if (stage == 1 && player.storyStage == -1) {
                loadImages(images, 0, "dialog", 0, 10);
                loadImages(images, 11, "dialog", 17, 17);
                loadImages(images, 12, "npc", 0, 8);
                state = 17;
                dialogIndex = 0;
                player.storyStage = 0;
                dialogStep = 0;
                menuIndex = 0;
                frame = 0;
                playSound(3, true);
            } else if (stage == 2 && player.storyStage == 5) {
                loadImages(images, 0, "dialog", 0, 10);
                loadImages(images, 11, "npc", 0, 5);
                player.storyStage = 6;
                state = 17;
                dialogIndex = 8;
                menuIndex = 0;
                playSound(3, true);
            } else if (player.storyStage == 11 && stage == 15) {
                menuIndex = 0;
                dialogIndex = 14;
                player.storyStage = 12;
                player.flags[36] = 1;
                loadImages(images, 0, "dialog", 0, 0);
                loadImages(images, 3, "dialog", 3, 5);
                loadImages(images, 7, "dialog", 14, 14);
                state = 17;
                playSound(3, true);
            } else if (stage == 8) {
                if (player.storyStage == 8) {
                    player.storyStage = 9;
                    loadImages(images, 0, "dialog", 0, 2);
                    loadImages(images, 3, "dialog", 15, 15);
                    loadImages(images, 11, "npc", 0, 3);
                    state = 17;
                    dialogIndex = 11;
                    menuIndex = 0;
                } else if (player.storyStage == 10) {
                    player.storyStage = 11;
                    loadImages(images, 0, "dialog", 0, 8);
                    loadImages(images, 11, "npc", 0, 5);
                    state = 17;
                    dialogIndex = 13;
                    menuIndex = 0;
                } else {
                    state = 8;
                    playStateMusic();
                }
            } else if (stage == 9) {
                loadImages(images, 0, "bg8", 0, 1);
                loadImages(images, 2, "dialog", 0, 0);
                loadImages(images, 3, "dialog", 4, 4);
                state = 17;
                dialogIndex = 19;
                menuIndex = 0;
                animTimer = 0;
            } else {
                state = 8;
                playStateMusic();
            }
            eventTimer = 0;
            // Step 20 is final: no branch matches it, so later calls do nothing. Clearing
            // loadingImages makes drawLoading skip its picture.
            loadingStep = 20;
            loadingImages = null;
            return;
        }
    }
}
