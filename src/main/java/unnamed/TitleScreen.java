/*
 * Runs the stage-selection menu and the per-question rules of a quiz game, keeping sprites, timers
 * and answer state in instance fields. With the static loaded flag false, the two-argument
 * constructor loads menu art and saved scores, and gameLoop draws the menu until exitRequested is
 * set; with it true, only stage art is loaded and startStage hands this instance to a QuizScreen,
 * ChoiceBubble or HudPanel. Static package methods that take an instance expose its private state
 * to other classes. Per question, setupRound parses a line and clears correctIndex, shuffleAnswers
 * orders the choices, handleInput records a pick and calls checkAnswer, and updateAnswerPhase
 * shows the result before requesting the next question.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import com.fenvinix.title.GameFlow;
import com.fenvinix.title.MainCanvas;

/**
 * One instance serves either the menu or a stage, depending on the static loaded flag at
 * construction; several fields, such as feedbackTimer and cursorMoved, are reused by both.
 */
public final class TitleScreen {
    /**
     * Canvas used for sizes, key states and flushGraphics; it stays null when the no-argument
     * constructor is used.
     */
    MainCanvas canvas;
    Graphics graphics;
    private Sprite talkBox;
    private AnimatedSprite effectSprite;
    /**
     * Milliseconds gameLoop sleeps after each frame, so the menu runs at no more than about 33
     * frames per second.
     */
    private long sleepMillis = 30L;
    private SpriteMarquee menuCursor;
    /**
     * Static so other classes can end gameLoop, which checks it before every pass. The constructor
     * sets it false; the back button and the end-of-round input set it true; handleInput checks it
     * after the pause menu returns to decide whether to reset the round.
     */
    public static boolean exitRequested = false;
    private Sprite pushSprite;
    /**
     * Stage index shared with other classes. The menu wraps it over 0..7 in mode 0 and 0..3 in
     * mode 1. It indexes answerCounts, the score and play-count arrays and several sprite frames,
     * so any other value would index past them.
     */
    public static int selectedStage = 0;
    private Sprite background;
    private Sprite numberSprite;
    /**
     * Top-left corners of the four answer buttons, indexed 0 left, 1 top, 2 right, 3 bottom.
     * layoutButtons fills them, and updateAnswerPhase also uses them to place buttonHighlight on
     * the correct answer.
     */
    private int[] buttonX = new int[4];
    private int[] buttonY = new int[4];
    private Sprite button;
    private Sprite gameMenuBackground;
    private Sprite pointSprite;
    /**
     * timerStart and frameTime are only stored here and handed out through the static setters and
     * getters.
     */
    private long timerStart;
    private long frameTime;
    /**
     * Milliseconds added to tickCounter and secondTimer on each updateTimers call; it is set from
     * outside through setTickDelta.
     */
    private long tickDelta;
    /**
     * Milliseconds gathered toward one second. updateTimers resets it to 0 once it reaches 1000,
     * and any overshoot is dropped.
     */
    private int tickCounter;
    /**
     * Mode 1 tenth-of-second accumulator; each time it reaches 100 ms, secondTicks advances.
     */
    private int secondTimer;
    /**
     * In mode 0, the seconds remaining, counting down from 60. In mode 1, the seconds elapsed,
     * counting up from 0 while no more than ten answers are correct.
     */
    private int timeLeft;
    /**
     * Mode 1 tenths digit, 0..9. It is saved together with timeLeft when the round ends.
     */
    private int secondTicks;
    /**
     * Fields that follow the question text on the current line, sized answerCounts[selectedStage]
     * by loadQuestions. The first order.length entries are the choices; a later entry can name the
     * question picture.
     */
    private String[] answers;
    private int questionIndex;
    /**
     * For each answer, the index in the line of the space that ends it, or -1 for a field that
     * runs to the end of the line.
     */
    private int[] answerPositions;
    /**
     * Rectangle of the question panel. It is used to centre yesNoSprite and the question picture.
     */
    private int panelX = 37;
    private int panelWidth = 300;
    private int panelY = 160;
    private int panelHeight = 258;
    /**
     * -2 when no answer has been chosen; otherwise the button index 0..3 set by handleInput.
     * updateAnswerPhase draws the pressed button only when this is 0 or more.
     */
    private int selectedIndex;
    public boolean showingFeedback;
    /**
     * Button that holds the correct answer, or -1 before shuffleAnswers has run for the current
     * question. setupRound puts it back to -1 so that each new question gets shuffled.
     */
    private int correctIndex = -1;
    /**
     * Correct answers counted by checkAnswer. Mode 0 resets it after the fifth one. Mode 1 never
     * resets it here and ends the round at 10; paintTitle shows it as the mode 1 score.
     */
    private int roundCount = 0;
    private boolean roundCorrect;
    /**
     * Frame counter shared by several short phases: the menu press highlight, the info-screen
     * arrow and the answer feedback. handleInput only takes a new answer while it is 0, so
     * feedback must finish before another pick counts.
     */
    private int feedbackTimer;
    private Sprite yesNoSprite;
    private Sprite gameMenuSprite;
    private Sprite menuBackground;
    private AnimatedSprite completeSprite;
    /**
     * Set when the feedback display ends. setupRound loads the next question only while it is
     * true, then clears it.
     */
    private boolean answerPending;
    private UniqueIntPicker questions;
    private BlackScreen timerEffect;
    /**
     * Answer fields per stage, not counting the question text. Adding the text gives the fields
     * loadQuestions joins per line: 8 + 1 = 9 for seed 0, 6 + 1 = 7 for seed 2, and 5 + 1 = 6 for
     * the others.
     */
    private byte[] answerCounts = {8, 5, 6, 5, 5, 5, 5, 5};
    public static boolean gameEnded = false;
    /**
     * Original field index of the answer shown on each button. Its length, 3 or 4, is the choice
     * count passed to loadQuestions and sets how many buttons paintTitle draws.
     */
    private byte[] order;
    /**
     * stageCount and speeds are per-stage tables that other classes read through getStageCount and
     * getSpeeds.
     */
    private int[] stageCount = {3, 5, 0, 4, 5, 0, 5};
    private int[] speeds = {1, 2, 1, 1, 1, 6, 4, 2};
    AnimatedSprite questionFrame;
    /**
     * Set when the round ends: by the mode 0 clock reaching 0, or by the tenth correct answer in
     * mode 1. completeAnimation plays only while it is set.
     */
    private boolean roundOver = false;
    /**
     * Scores, play counts and the counter passed to the question picker. It is shared by all
     * instances and created once by initSaveData.
     */
    public static GameRecords saveData;
    private MidiPlayer correctSound;
    private MidiPlayer wrongSound;
    private Sprite questionSprite;
    private Sprite buttonHighlight;
    private AnimatedSprite timerSprite;
    /**
     * True while the pause soft key is drawn pressed. It is set when the pause menu opens and
     * cleared through clearSoftKeyPressed.
     */
    private boolean softKeyPressed;
    TouchUtil keys;
    /**
     * Set after an answer, at the end of the countdown and when the answer window opens. Other
     * classes read and clear it through isRefreshNeeded and setRefreshNeeded.
     */
    private boolean refreshNeeded = true;
    /**
     * In stages 6 and 7, true while answers are accepted. updateTimers sets it when lives runs
     * out, and each answer clears it.
     */
    private boolean timeoutFlag = false;
    /**
     * In stages 6 and 7, the seconds left before answers are accepted. updateTimers takes one away
     * each second while timeoutFlag is false; at 0 it opens the answer window and refills to 3, so
     * answering opens three seconds into each question. updateAnswerPhase also refills it after
     * feedback.
     */
    private int lives = 3;
    /**
     * Each of these four arrays holds one button's touch rectangle as {x, y, width, height}, as
     * layoutButtons fills them: hitLeft is button 0, hitCenter button 1 (top), hitRight button 2
     * and hitBottom button 3.
     */
    private int[] hitLeft = new int[4];
    private int[] hitCenter = new int[4];
    private int[] hitRight = new int[4];
    private int[] hitBottom = new int[4];
    private Sprite timeSprite;
    /**
     * True from the start of a stage until the countdown reaches 0. While it is set, input only
     * advances the intro and the stage clock does not run.
     */
    private boolean introShowing = true;
    private Sprite backSprite;
    private Sprite stageInfoSprite;
    private Sprite infoBackground;
    private Sprite infoTextSprite;
    /**
     * Static copies of the background position and height, so the static painters and
     * initInfoScreen can place the black bars and the info panel.
     */
    public static int backgroundY;
    public static int backgroundHeight;
    /**
     * Fixed rectangle, set by initInfoScreen, in which the stage picture is centred, 10 px above
     * its middle.
     */
    private int infoX;
    private int infoY;
    private int infoWidth;
    private int infoHeight;
    private Sprite rightArrow;
    private Sprite softKeyRight;
    private Sprite softKeyLeft;
    private Sprite recordIcon;
    private Sprite numberFont;
    private Sprite scoreSprite;
    private Sprite gameInfoSprite;
    public static boolean loaded = false;
    /**
     * Touch rectangles {x, y, width, height}, each filled once by drawMarker from a sprite's
     * bounds.
     */
    private int[] upArea = new int[4];
    private int[] downArea = new int[4];
    private int[] backArea = new int[4];
    private int[] startArea = new int[4];
    private int[] softKeyLeftArea = new int[4];
    /**
     * Wrong answers since the counter was last lowered. On the third, the counter steps down if it
     * is above 0.
     */
    private int missCount;
    private boolean backSelected = false;
    private String questionText;
    /**
     * True for stages whose choices are shuffled. When false, shuffleAnswers takes the button
     * order from the answer fields themselves. resetRound sets it back to true.
     */
    private boolean shuffle = true;
    /**
     * Set by setupRound. While it is set, updateAnswerPhase counts completeTimer and, after four
     * frames, swaps in a new effect sprite.
     */
    private boolean feedbackPending;
    /**
     * Set by completeAnimation once its last frame shows; handleInput then lets any touch or key
     * leave the stage.
     */
    private boolean finalRound = false;
    private MidiPlayer completeSound;
    private int completeTimer;
    /**
     * Menu frame counter that drives the pointer blink; it runs up to 41 before wrapping to 0.
     */
    private int blinkCounter = 1;
    private Sprite titleSprite;
    /**
     * Vertical offset 0..5 of the up and down arrows, advanced one pixel per menu frame.
     */
    private int bobOffset;
    /**
     * Records that a menu arrow, the back button or the intro was pressed. The pressed frame shows
     * for a few frames before the action completes.
     */
    private boolean cursorMoved = false;
    /**
     * Which press cursorMoved refers to: 0 up, 1 down, 2 back, 3 the left soft key.
     */
    private byte cursorDirection = 0;
    /**
     * True during the 3-2-1 countdown after the intro. paintInfoScreen sets it and updateTimers
     * clears it when countdown hits 0; while it is set, paintTitle does not advance the effect
     * animation.
     */
    private boolean showingInfo;
    /**
     * Seconds left in the countdown; paintInfoScreen maps 3, 2 and 1 to timer sequences 2, 1 and
     * 0.
     */
    private int countdown = 3;
    /**
     * Set when stepCounter reaches 0 without an answer. paintTitle then shows a different effect
     * sprite until an answer clears it.
     */
    private boolean forcedEnd;
    /**
     * Seconds allowed before forcedEnd is set; every answer puts it back to 4. In stages 6 and 7
     * it only counts down while the answer window is open.
     */
    private int stepCounter = 4;
    private ContinueNoteScreen continueNote;
    /**
     * 0 while the menu is drawn. It becomes 1 when a stage is left, after which gameLoop only
     * clears the screen.
     */
    private int phase;
    /**
     * errorBlink marks that errorStartTick holds the time an error was first seen, so the restart
     * delay is measured from that moment.
     */
    private boolean errorBlink;
    private long errorStartTick;

    // Creates the shared score data once
    public static void initSaveData() {
        // The null check keeps the first GameRecords, so the game mode in effect at the first call
        // is the one it is built with.
        if (saveData == null) {
            saveData = new GameRecords(MainCanvas.gameMode);
        }
    }

    /**
     * Builds no sprites and leaves canvas and graphics null; it only makes sure saveData exists.
     */
    public TitleScreen() {
        String[] stageNames = {"\u52a0\u6e1b\u4e58\u9664\u738b", "\u901f\u5ea6\u731c\u62f3\u738b",
                "\u984f\u8272\u5224\u65b7\u738b", "\u7a4d\u6728\u7a7a\u9593\u738b", "3D\u65cb\u8f49\u738b",
                "\u4e03\u5f69\u89c0\u5bdf\u738b", "\u77ac\u9593\u8a18\u61b6\u738b", "ESP\u8a13\u7df4\u738b"};
        initSaveData();
    }

    /**
     * Reads one big-endian int into each slot of the current mode's score array. Each read has its
     * own try, so a short record fills only the first slots, and each later read fails and leaves
     * its slot as it was: 12 bytes fill slots 0 to 2. Modes other than 0 and 1 read nothing.
     */
    private static void loadScores(byte[] data) {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(byteArrayInputStream);
        if (MainCanvas.gameMode == 0) {
            for (int i = 0; i < saveData.mode0Scores.length; i++) {
                try {
                    saveData.mode0Scores[i] = dis.readInt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        if (MainCanvas.gameMode == 1) {
            for (int i = 0; i < saveData.mode1Scores.length; i++) {
                try {
                    saveData.mode1Scores[i] = dis.readInt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the current mode's best scores from store score1 (mode 0) or score2 (mode 1), then
     * loads the play counts from playgameTimes; both modes share that one array. Only the first
     * record of each store is used, and a missing store leaves the arrays as saveData built them.
     */
    private void loadRecords() {
        if (MainCanvas.gameMode == 0) {
            if (ResourceUtil.storeExists("score1")) {
                RecordStore rs = ResourceUtil.openStore("score1");
                try {
                    if (rs.getNumRecords() > 0) {
                        // Record IDs in a RecordStore start at 1, so this reads the first record
                        // stored.
                        byte[] data = rs.getRecord(1);
                        rs.closeRecordStore();
                        loadScores(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (MainCanvas.gameMode == 1 && ResourceUtil.storeExists("score2")) {
            RecordStore rs = ResourceUtil.openStore("score2");
            try {
                if (rs.getNumRecords() > 0) {
                    byte[] data = rs.getRecord(1);
                    rs.closeRecordStore();
                    loadScores(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (ResourceUtil.storeExists("playgameTimes")) {
            RecordStore rs = ResourceUtil.openStore("playgameTimes");
            try {
                if (rs.getNumRecords() > 0) {
                    byte[] data = rs.getRecord(1);
                    rs.closeRecordStore();
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
                    DataInputStream dis = new DataInputStream(byteArrayInputStream);
                    // Same per-slot reading as loadScores: a short record leaves the later play
                    // counts unchanged.
                    for (int i = 0; i < saveData.playTimes.length; i++) {
                        try {
                            saveData.playTimes[i] = dis.readInt();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads what a stage or the menu needs; the static loaded flag decides which set. Both paths
     * place the background first, because layoutButtons, the time sprite and the soft keys are
     * positioned from it.
     */
    public TitleScreen(MainCanvas mainCanvas, Graphics g) {
        String[] stageNames = {"\u52a0\u6e1b\u4e58\u9664\u738b", "\u901f\u5ea6\u731c\u62f3\u738b",
                "\u984f\u8272\u5224\u65b7\u738b", "\u7a4d\u6728\u7a7a\u9593\u738b", "3D\u65cb\u8f49\u738b",
                "\u4e03\u5f69\u89c0\u5bdf\u738b", "\u77ac\u9593\u8a18\u61b6\u738b", "ESP\u8a13\u7df4\u738b"};
        this.canvas = mainCanvas;
        this.graphics = g;
        keys = new TouchUtil(mainCanvas, g);
        timerEffect = new BlackScreen(mainCanvas, g);

        // Reset here so that gameLoop does not end on its first pass because of an earlier exit.
        exitRequested = false;

        // Mode 0 counts down from 60 seconds; mode 1 counts elapsed time up from 0.
        if (MainCanvas.gameMode == 0) {
            timeLeft = 60;
        } else if (MainCanvas.gameMode == 1) {
            timeLeft = 0;
        }
        if (loaded) {
            // Menu assets are not needed: go straight into the selected stage
            background = ResourceUtil.createSprite("/publicpic/gamebk.png", 1, 1);
            // Centres the background on the screen. Its y and height are kept in static fields for
            // the black bars and the info screen.
            background.setPosition((MainCanvas.screenWidth - background.getWidth()) / 2, (MainCanvas.screenHeight - background.getHeight()) / 2);
            backgroundY = background.getY();
            backgroundHeight = background.getHeight();

            button = ResourceUtil.createSprite("/publicpic/button.png", 2, 1);
            yesNoSprite = ResourceUtil.createSprite("/publicpic/yesno.png", 2, 1);
            numberSprite = ResourceUtil.createSprite("/publicpic/secondnum.png", 10, 1);

            completeSprite = AnimatedSprite.loadSprite(611, "/newsprite/");
            completeSprite.setSequence(0);
            timeSprite = ResourceUtil.createSprite("/publicpic/time.png", 1, 2);
            // The time label sits 5 px from the right of the background and 35 px below its top;
            // paintTitle draws the digits just under it.
            timeSprite.setPosition(background.getWidth() - timeSprite.getWidth() - 5, background.getY() + 35);

            softKeyLeft = ResourceUtil.createSprite("/publicpic/softkeysl.png", 2, 1);
            softKeyLeft.setPosition(0, background.getY() + background.getHeight() - softKeyLeft.getHeight());
            // The pause button's touch area is taken from the soft key's bounds; handleInput
            // checks it.
            drawMarker(softKeyLeftArea, softKeyLeft);

            questionSprite = ResourceUtil.createSprite("/question/108.png", 1, 2);
            recordIcon = ResourceUtil.createSprite("/publicpic/record.png", 1, 1);
            buttonHighlight = ResourceUtil.createSprite("/publicpic/button1.png", 1, 1);

            timerSprite = AnimatedSprite.loadSprite(599, "/newsprite/");
            timerSprite.setSequence(1);
            timerSprite.setPosition((canvas.getWidth() - timerSprite.getWidth()) / 2, background.getY() + (background.getHeight() - timerSprite.getHeight()) / 2 - 20);

            effectSprite = AnimatedSprite.loadSprite(603, "/newsprite/");
            effectSprite.setSequence(2);
            // The sound players exist only when sound is enabled; playAnswerSound checks the same
            // flag before using them.
            if (GameFlow.soundEnabled) {
                correctSound = new MidiPlayer("/sounds/correct.wav", "audio/X-wav");
                correctSound.setLooping(false);
                correctSound.setVolume(MainCanvas.getVolume());

                wrongSound = new MidiPlayer("/sounds/wrong.wav", "audio/X-wav");
                wrongSound.setLooping(false);
                wrongSound.setVolume(MainCanvas.getVolume());
            }
            // Button positions depend on the background placed above, so this must run after it.
            layoutButtons(button);
            // Hands this instance to the loop for selectedStage; no menu art is loaded on this
            // path.
            startStage();
            return;
        }
        // Scores and play counts are read before the menu draws them.
        loadRecords();
        background = ResourceUtil.createSprite("/publicpic/gamebk.png", 1, 1);
        background.setPosition((MainCanvas.screenWidth - background.getWidth()) / 2, (MainCanvas.screenHeight - background.getHeight()) / 2);
        backgroundY = background.getY();
        backgroundHeight = background.getHeight();

        button = ResourceUtil.createSprite("/publicpic/button.png", 2, 1);
        yesNoSprite = ResourceUtil.createSprite("/publicpic/yesno.png", 2, 1);
        numberSprite = ResourceUtil.createSprite("/publicpic/secondnum.png", 10, 1);

        completeSprite = AnimatedSprite.loadSprite(611, "/newsprite/");
        completeSprite.setSequence(0);
        timeSprite = ResourceUtil.createSprite("/publicpic/time.png", 1, 2);
        timeSprite.setPosition(background.getWidth() - timeSprite.getWidth() - 5, background.getY() + 35);

        menuBackground = ResourceUtil.createSprite("/publicpic/menubk.png", 1, 1);
        menuBackground.setPosition((MainCanvas.screenWidth - menuBackground.getWidth()) / 2, (MainCanvas.screenHeight - menuBackground.getHeight()) / 2);
        gameMenuBackground = ResourceUtil.createSprite("/publicpic/gamemenubk.png", 2, 1);
        // Centred horizontally using menuBackground's width and placed 100 px above the menu's
        // vertical centre. The start touch area is then taken from its bounds.
        gameMenuBackground.setPosition((menuBackground.getWidth() - gameMenuBackground.getWidth()) / 2, menuBackground.getY() + (menuBackground.getHeight() - gameMenuBackground.getHeight()) / 2 - 100);
        drawMarker(startArea, gameMenuBackground);
        gameMenuSprite = ResourceUtil.createSprite("/publicpic/gamemenu.png", 1, 8);
        // The 8-frame menu sprite is centred in its frame, 10 px above the middle; menuCursor
        // scrolls its frames inside this rectangle.
        gameMenuSprite.setPosition(gameMenuBackground.getX() + (gameMenuBackground.getWidth() - gameMenuSprite.getWidth()) / 2, gameMenuBackground.getY() + (gameMenuBackground.getHeight() - gameMenuSprite.getHeight()) / 2 - 10);
        pushSprite = ResourceUtil.createSprite("/publicpic/push.png", 2, 2);
        backSprite = ResourceUtil.createSprite("/publicpic/back.png", 2, 1);
        // Back button at the bottom-right of the menu area; its bounds become backArea.
        backSprite.setPosition(menuBackground.getWidth() - backSprite.getWidth(), menuBackground.getY() + menuBackground.getHeight() - backSprite.getHeight());
        drawMarker(backArea, backSprite);

        talkBox = ResourceUtil.createSprite("/publicpic/talkbox.png", 1, 1);
        // The speech box sits 10 px in from the right screen edge and 10 px above the back button;
        // gameInfoSprite is centred in it.
        talkBox.setPosition(MainCanvas.screenWidth - talkBox.getWidth() - 10, backSprite.getY() - talkBox.getHeight() - 10);

        pointSprite = ResourceUtil.createSprite("/publicpic/point.png", 1, 4);
        pointSprite.setPosition((canvas.getWidth() - pointSprite.getWidth()) / 2, menuBackground.getY() + 10);

        softKeyRight = ResourceUtil.createSprite("/publicpic/softkeysr.png", 2, 1);
        softKeyRight.setPosition(background.getWidth() - softKeyRight.getWidth(), background.getY() + background.getHeight() - softKeyRight.getHeight());

        softKeyLeft = ResourceUtil.createSprite("/publicpic/softkeysl.png", 2, 1);
        softKeyLeft.setPosition(0, background.getY() + background.getHeight() - softKeyLeft.getHeight());
        drawMarker(softKeyLeftArea, softKeyLeft);

        questionSprite = ResourceUtil.createSprite("/question/108.png", 1, 2);
        titleSprite = ResourceUtil.createSprite("/publicpic/title.png", 1, 6);
        recordIcon = ResourceUtil.createSprite("/publicpic/record.png", 1, 1);
        numberFont = ResourceUtil.createSprite("/publicpic/number.png", 11, 1);

        scoreSprite = ResourceUtil.createSprite("/publicpic/score.png", 4, 1);

        gameInfoSprite = ResourceUtil.createSprite("/publicpic/gameinfo.png", 1, 8);
        gameInfoSprite.setPosition(talkBox.getX() + (talkBox.getWidth() - gameInfoSprite.getWidth()) / 2 + 4, talkBox.getY() + (talkBox.getHeight() - gameInfoSprite.getHeight()) / 2 - 2);
        buttonHighlight = ResourceUtil.createSprite("/publicpic/button1.png", 1, 1);

        timerSprite = AnimatedSprite.loadSprite(599, "/newsprite/");
        timerSprite.setSequence(1);
        timerSprite.setPosition((canvas.getWidth() - timerSprite.getWidth()) / 2, background.getY() + (background.getHeight() - timerSprite.getHeight()) / 2 - 20);

        // Vertical marquee that scrolls the menu sprite's frames. It starts at the sprite's
        // position and is clipped to the sprite's rectangle.
        menuCursor = new SpriteMarquee();
        menuCursor.setHorizontal(false);
        menuCursor.setPlacement(gameMenuSprite.getX(), gameMenuSprite.getY(), gameMenuSprite);
        // Mode 0 offers 8 stages and mode 1 only 4, matching how gameLoop wraps selectedStage.
        if (MainCanvas.gameMode == 0) {
            menuCursor.setFrameOrder(new byte[]{0, 1, 2, 3, 4, 5, 6, 7});
        } else if (MainCanvas.gameMode == 1) {
            menuCursor.setFrameOrder(new byte[]{0, 1, 2, 3});
        }
        menuCursor.setClipRect(gameMenuSprite.getX(), gameMenuSprite.getY(), gameMenuSprite.getWidth(), gameMenuSprite.getHeight());

        effectSprite = AnimatedSprite.loadSprite(603, "/newsprite/");
        effectSprite.setSequence(2);
        layoutButtons(button);

        System.out.println(timerSprite);
        if (GameFlow.soundEnabled) {
            correctSound = new MidiPlayer("/sounds/correct.wav", "audio/X-wav");
            correctSound.setLooping(false);
            correctSound.setVolume(MainCanvas.getVolume());

            wrongSound = new MidiPlayer("/sounds/wrong.wav", "audio/X-wav");
            wrongSound.setLooping(false);
            wrongSound.setVolume(MainCanvas.getVolume());
        }

        // Title music starts only when no player exists, so returning to the menu while music
        // plays does not start a second player.
        if (MainCanvas.midiPlayer == null) {
            MainCanvas.midiPlayer = new MidiPlayer("/sounds/simpletitle.mid", "audio/midi");
            MainCanvas.midiPlayer.setLooping(true);
            MainCanvas.midiPlayer.setVolume(MainCanvas.getVolume());
            MainCanvas.midiPlayer.play(1);
        }
    }

    /**
     * Chooses the sound by comparing selectedIndex with correctIndex, so both must be set for the
     * current question before it is called.
     */
    private void playAnswerSound() {
        if (GameFlow.soundEnabled) {
            if (selectedIndex == correctIndex) {
                correctSound.play(1);
                return;
            }
            wrongSound.play(1);
        }
    }

    /**
     * Puts per-round state back to a fresh stage: no question, -1 correct answer, -2 selection, 60
     * seconds, 3 lives, the intro showing and a 3-second countdown. It drops the loaded questions
     * and the info sprites, so loadQuestions and initInfoScreen must run again before another
     * round is painted.
     */
    private void resetRound() {
        questionIndex = 0;
        answers = null;
        answerPositions = null;
        order = null;
        correctIndex = -1;
        selectedIndex = -2;
        questions = null;
        // Resets the counter on the shared saveData, which setupRound passes to the question
        // picker in mode 0.
        saveData.resetCounter(0);
        tickCounter = 0;
        timeLeft = 60;
        roundOver = false;
        shuffle = true;
        lives = 3;
        timeoutFlag = false;
        MainCanvas.stageQuestions = null;
        introShowing = true;
        stageInfoSprite = null;
        infoTextSprite = null;
        infoBackground = null;
        countdown = 3;
        System.gc();
    }

    private void layoutButtons(Sprite theSprite) {
        // Worked example with a 360 x 600 background at y 0 and a 100 x 80 button: x is 130 for
        // the top and bottom buttons, 28 for the left one and 232 for the right one, leaving 2 px
        // gaps.
        buttonX[1] = (background.getWidth() - theSprite.getWidth()) / 2;
        buttonX[3] = (background.getWidth() - theSprite.getWidth()) / 2;

        buttonX[0] = buttonX[1] - theSprite.getWidth() - 2;
        buttonX[2] = buttonX[1] + theSprite.getWidth() + 2;

        // 0=left 1=top 2=right 3=bottom
        buttonY[1] = background.getY() + ((background.getHeight() / 6) << 2) + 13;
        // Same example for y: the top button sits at ((600 / 6) << 2) + 13 = 413, the left and
        // right buttons at 600 / 6 * 5 - 35 = 465, and the bottom one at 600 - 80 - 30 = 490.
        buttonY[3] = background.getY() + background.getHeight() - theSprite.getHeight() - 30;

        buttonY[0] = background.getY() + ((background.getHeight() / 6) * 5) - 35;
        buttonY[2] = background.getY() + ((background.getHeight() / 6) * 5) - 35;

        // Turns the coordinate arrays into one rectangle per button, with entry 0 of each hit
        // array as x, 1 as y, 2 as width and 3 as height. In the example, hitLeft becomes {28,
        // 465, 100, 80}.
        for (int i = 0; i < 4; i++) {
            if (i == 0) {
                hitLeft[0] = buttonX[0];
                hitCenter[0] = buttonX[1];
                hitRight[0] = buttonX[2];
                hitBottom[0] = buttonX[3];
            } else if (i == 1) {
                hitLeft[1] = buttonY[0];
                hitCenter[1] = buttonY[1];
                hitRight[1] = buttonY[2];
                hitBottom[1] = buttonY[3];
            } else if (i == 2) {
                hitLeft[2] = theSprite.getWidth();
                hitCenter[2] = theSprite.getWidth();
                hitRight[2] = theSprite.getWidth();
                hitBottom[2] = theSprite.getWidth();
            } else {
                hitLeft[3] = theSprite.getHeight();
                hitCenter[3] = theSprite.getHeight();
                hitRight[3] = theSprite.getHeight();
                hitBottom[3] = theSprite.getHeight();
            }
        }
    }

    // Fills the touch area from the sprite bounds if it is still empty
    private void drawMarker(int[] area, Sprite sprite) {
        // The area is filled only while its first two entries are 0, so it keeps the sprite's
        // position from the first call. The up and down areas are set on the first menu frame and
        // do not follow the bobbing arrows. An area whose bounds start at 0,0 is refilled on every
        // call.
        if (area[0] == 0 && area[1] == 0) {
            TouchUtil.getBounds(sprite, area);
        }
    }

    /**
     * Scores the pick in selectedIndex against correctIndex and updates saveData, then plays the
     * matching sound and loads the matching effect sprite. Callers must set selectedIndex before
     * calling it.
     */
    private void checkAnswer() {
        if (MainCanvas.gameMode == 0) {
            if (selectedIndex == correctIndex) {
                playAnswerSound();
                effectSprite = null;
                effectSprite = AnimatedSprite.loadSprite(605, "/newsprite/");
                roundCount++;
                // Mode 0 points per correct answer, by stage: 3 for stages 0 to 2, 5 for stages 3
                // to 5, and 7 for stages 6 and 7.
                switch (selectedStage) {
                    case 0:
                    case 1:
                    case 2:
                        saveData.addStage(3);
                        break;
                    case 3:
                    case 4:
                    case 5:
                        saveData.addStage(5);
                        break;
                    case 6:
                    case 7:
                        saveData.addStage(7);
                        break;
                    default:
                        break;
                }
                roundCorrect = true;
                // After five correct answers the counter rises by one, up to 4, and the count
                // starts again. In mode 0, wrong answers do not reset roundCount.
                if (roundCount > 4 && roundCorrect) {
                    if (saveData.getCounter() < 4) {
                        saveData.nextCounter();
                    }
                    roundCount = 0;
                }
            } else if (selectedIndex != correctIndex && roundCount > 0 && saveData.getStage() > 0) {
                switch (selectedStage) {
                    case 0:
                    case 1:
                    case 2:
                        // Penalties are 4 for stages 0 to 2, 6 for stages 3 to 5 and 7, and 5 for
                        // stage 6. If the subtraction leaves the total negative, it is set to 0: a
                        // total of 2 in stage 4 would drop by 6 and end at 0.
                        saveData.subtractStage(4);
                        break;
                    case 3:
                    case 4:
                    case 5:
                        saveData.subtractStage(6);
                        break;
                    case 6:
                        saveData.subtractStage(5);
                        break;
                    case 7:
                        saveData.subtractStage(6);
                        break;
                    default:
                        break;
                }
                if (saveData.getStage() < 0) {
                    saveData.setStage(0);
                }
                roundCorrect = false;
            }
            // Every wrong answer adds to missCount. On the third, if the counter is above 0, the
            // counter steps down by one and missCount restarts.
            if (selectedIndex != correctIndex) {
                missCount++;
                if (missCount > 2 && saveData.getCounter() > 0) {
                    saveData.prevCounter();
                    missCount = 0;
                }
                playAnswerSound();
                effectSprite = null;
                effectSprite = AnimatedSprite.loadSprite(606, "/newsprite/");
            }
        } else if (MainCanvas.gameMode == 1) {
            if (selectedIndex == correctIndex) {
                playAnswerSound();
                effectSprite = null;
                effectSprite = AnimatedSprite.loadSprite(605, "/newsprite/");
                roundCount++;
                roundCorrect = true;
                // Mode 1 never resets roundCount here, so from the fifth correct answer on, each
                // further correct one raises the counter until it reaches 4.
                if (roundCount > 4 && roundCorrect && saveData.getCounter() < 4) {
                    saveData.nextCounter();
                }
            }
            if (selectedIndex != correctIndex) {
                missCount++;
                if (missCount > 2 && saveData.getCounter() > 0) {
                    saveData.prevCounter();
                    missCount = 0;
                }
                playAnswerSound();
                effectSprite = null;
                effectSprite = AnimatedSprite.loadSprite(606, "/newsprite/");
            }
            // Time mode ends after ten correct answers
            if (roundCount == 10) {
                // When the tenth correct answer is given, the elapsed seconds and tenths are
                // stored, and the seconds are also passed to setStage.
                roundOver = true;
                MainCanvas.keyInputEnabled = true;
                saveData.setCoords(timeLeft, secondTicks);
                saveData.setStage(timeLeft);
            }
        }
    }

    /**
     * Reads the stage's question file into MainCanvas.stageQuestions, then allocates the picker
     * and the per-question arrays. choiceCount sets the button count (3 or 4), and the answer
     * arrays are sized from answerCounts, so this must run before parseQuestion or shuffleAnswers.
     */
    private void loadQuestions(int choiceCount) {
        QuestionBank file = new QuestionBank(selectedStage);
        InputStream in = file.getClass().getResourceAsStream("/QA_" + file.seed + ".data");
        DataInputStream stream = new DataInputStream(in);
        try {
            // The file starts with an int one greater than the number of lines that follow: a
            // header of 11 reads 10 lines.
            int lineCount = stream.readInt();
            lineCount--;
            MainCanvas.stageQuestions = new String[lineCount];
            // Number of space-joined fields per question line in each stage's file
            int fields = 0;
            // The field count comes from the bank's seed, while the answer arrays below are sized
            // from selectedStage.
            if (file.seed == 0) {
                fields = 9;
            } else if (file.seed == 2) {
                fields = 7;
            } else if (file.seed == 1 || (file.seed >= 3 && file.seed <= 7)) {
                fields = 6;
            }
            // Each line is rebuilt by joining its UTF fields with single spaces, which
            // parseQuestion later splits on. A seed outside 0..7 reads no lines and leaves the
            // array full of nulls.
            if (fields > 0) {
                for (int i = 0; i < MainCanvas.stageQuestions.length; i++) {
                    StringBuffer line = new StringBuffer().append(stream.readUTF());
                    for (int f = 1; f < fields; f++) {
                        line.append(" ").append(stream.readUTF());
                    }
                    MainCanvas.stageQuestions[i] = line.toString();
                }
            }
            stream.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        questions = new UniqueIntPicker();
        answerPositions = new int[answerCounts[selectedStage]];
        answers = new String[answerCounts[selectedStage]];
        order = new byte[choiceCount];
        gameEnded = false;
    }

    private void startStage() {
        // Stage 0 and stages 2 to 7 use four choices. Stage 1 uses three, which is why handleInput
        // ignores the bottom button there. A stage outside 0..7 starts nothing.
        if (selectedStage == 0) {
            effectSprite.setPosition(-40, background.getY() - 30);
            loadQuestions(4);
            new QuizScreen(this).runQuizLoop();
            return;
        }
        if (selectedStage == 1) {
            effectSprite.setPosition(-40, background.getY());
            loadQuestions(3);
            new ChoiceBubble(this).run();
            return;
        }
        if (selectedStage >= 2 && selectedStage <= 7) {
            effectSprite.setPosition(-40, background.getY() - 30);
            loadQuestions(4);
            new HudPanel(this).runLoop();
        }
    }

    // Splits the current question line into the question text and its answers
    private void parseQuestion() {
        // Worked example with the line "Q a b c" and three answers. The first space is at 1, so
        // questionText is "Q". The next spaces are at 3 and 5, giving "a" and "b". The search for
        // a third space returns -1, so the last answer is the rest of the line, "c".
        int first = MainCanvas.stageQuestions[questionIndex].indexOf(" ");
        questionText = MainCanvas.stageQuestions[questionIndex].substring(0, first);
        for (int i = 0; i < answers.length; i++) {
            if (i == 0) {
                answerPositions[0] = MainCanvas.stageQuestions[questionIndex].indexOf(" ", first + 1);
                answers[0] = MainCanvas.stageQuestions[questionIndex].substring(first + 1, answerPositions[0]);
            } else {
                answerPositions[i] = MainCanvas.stageQuestions[questionIndex].indexOf(" ", answerPositions[i - 1] + 1);
                if (answerPositions[i] != -1) {
                    answers[i] = MainCanvas.stageQuestions[questionIndex].substring(answerPositions[i - 1] + 1, answerPositions[i]);
                } else {
                    answers[i] = MainCanvas.stageQuestions[questionIndex].substring(answerPositions[i - 1] + 1);
                }
            }
        }
    }

    /**
     * Counts the decimal digits of 0 to 999 so the score suffix can be placed after the drawn
     * number: 57 gives 2. Values of 1000 or more still give 3.
     */
    private static int digitCount(int n) {
        if (n / 100 != 0) {
            return 3;
        }
        if (n / 10 != 0) {
            return 2;
        }
        return 1;
    }

    /**
     * Reads a string of decimal digits without a sign: "305" builds 3, then 30, then 305. Each
     * character is taken as its distance from '0', so any other character gives a meaningless
     * value.
     */
    public static int parseInt(String s) {
        int total = 0;
        for (int i = 0; i < s.length(); i++) {
            total = total * 10 + (s.charAt(i) - '0');
        }
        return total;
    }

    /**
     * The first call only creates the continue-note screen; painting starts on the next call.
     */
    private void updateEffects() {
        if (continueNote == null) {
            continueNote = new ContinueNoteScreen(canvas, graphics);
            return;
        }
        continueNote.paint();
    }

    // Restarts the background music a few seconds after a sound error
    private void updateErrorSound(String resourceName) {
        // While MainCanvas.statusMessage is "error", the first call records the time, and each
        // frame shows the seconds since then in red at (200, 100). After more than 5 seconds it
        // closes the current player and starts a looping one for resourceName. errorBlink is then
        // flipped back, so a later error starts a new wait.
        if (MainCanvas.statusMessage == "error") {
            if (!errorBlink) {
                errorStartTick = ResourceUtil.currentSeconds();
                errorBlink = !errorBlink;
            }
            graphics.setColor(255, 0, 0);
            graphics.drawString(String.valueOf(ResourceUtil.currentSeconds() - errorStartTick), 200, 100, Graphics.TOP | Graphics.LEFT);
            if (ResourceUtil.currentSeconds() - errorStartTick > 5L) {
                if (MainCanvas.midiPlayer != null) {
                    MainCanvas.midiPlayer.close();
                    MainCanvas.midiPlayer = null;
                    System.gc();
                }
                if (MainCanvas.midiPlayer == null) {
                    MainCanvas.midiPlayer = new MidiPlayer("/sounds/" + resourceName, "audio/midi");
                    MainCanvas.midiPlayer.setLooping(true);
                    MainCanvas.midiPlayer.setVolume(MainCanvas.getVolume());
                    MainCanvas.midiPlayer.play(1);
                    MainCanvas.midiPlayer.play(1);
                }
                errorBlink = !errorBlink;
            }
        }
    }

    /**
     * Each pass of the menu loop handles at most one touch target, updates the blinking and
     * bobbing, draws the menu and sleeps sleepMillis, until exitRequested is set. Every menu touch
     * needs the cursor to be at rest, so presses made during a scroll are ignored.
     */
    public final void gameLoop() {
        while (!exitRequested) {
            if (MainCanvas.foreground) {
                // Touch targets are tried in the order back, up, down, start; only the first hit
                // counts in a pass.
                if (TouchUtil.hitTest(backArea) == 1) {
                    if (menuCursor.isAtTarget()) {
                        cursorMoved = true;
                        cursorDirection = 2;
                        backSelected = true;
                        selectedStage = 0;
                    }
                } else if (TouchUtil.hitTest(upArea) == 1) {
                    if (menuCursor.isAtTarget()) {
                        menuCursor.resetTargetForward();
                        // Up moves to the previous stage and wraps, so stage 0 becomes 7 in mode 0
                        // and 3 in mode 1. Down wraps the other way, back to 0.
                        selectedStage--;
                        if (MainCanvas.gameMode == 0) {
                            if (selectedStage < 0) {
                                selectedStage = 7;
                            }
                        } else if (MainCanvas.gameMode == 1 && selectedStage < 0) {
                            selectedStage = 3;
                        }
                        cursorMoved = true;
                        cursorDirection = 0;
                    }
                } else if (TouchUtil.hitTest(downArea) == 1) {
                    if (menuCursor.isAtTarget()) {
                        menuCursor.resetTargetBackward();
                        selectedStage++;
                        if (MainCanvas.gameMode == 0) {
                            if (selectedStage > 7) {
                                selectedStage = 0;
                            }
                        } else if (MainCanvas.gameMode == 1 && selectedStage > 3) {
                            selectedStage = 0;
                        }
                        cursorDirection = 1;
                        cursorMoved = true;
                    }
                } else if (TouchUtil.hitTest(startArea) == 1 && menuCursor.isAtTarget()) {
                    // Starts the stage the cursor rests on, using this instance's state.
                    startStage();
                }

                // Blink the pointer
                blinkCounter++;
                // The pointer is shown when the count is 1, 21 or 41 and hidden at 10 and 30;
                // after 41 the counter restarts at 0.
                if (blinkCounter % 20 == 1) {
                    pointSprite.setVisible(true);
                }
                if (blinkCounter % 20 == 10) {
                    pointSprite.setVisible(false);
                }
                if (blinkCounter > 40) {
                    blinkCounter = 0;
                }

                if (phase == 0) {
                    // bobOffset counts 0..5 and then restarts; it pulls the up arrow up and pushes
                    // the down arrow down by that many pixels.
                    if (bobOffset < 5) {
                        bobOffset++;
                    } else {
                        bobOffset = 0;
                    }
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                    menuBackground.paint(graphics);
                    gameMenuBackground.paint(graphics);
                    effectSprite.setPosition(-40, background.getY() + background.getHeight() - effectSprite.getHeight() - 50);
                    effectSprite.update(40L);
                    effectSprite.paint(graphics);
                    talkBox.paint(graphics);
                    pointSprite.setFrame(0);
                    pointSprite.paint(graphics);
                    backSprite.paint(graphics);

                    pushSprite.setFrame(0);
                    pushSprite.setPosition(gameMenuBackground.getX() + (gameMenuBackground.getWidth() - pushSprite.getWidth()) / 2, gameMenuBackground.getY() - pushSprite.getHeight() - bobOffset);
                    drawMarker(upArea, pushSprite);
                    pushSprite.paint(graphics);
                    pushSprite.setFrame(2);
                    pushSprite.setPosition(gameMenuBackground.getX() + (gameMenuBackground.getWidth() - pushSprite.getWidth()) / 2, gameMenuBackground.getY() + gameMenuBackground.getHeight() + bobOffset);
                    drawMarker(downArea, pushSprite);
                    pushSprite.paint(graphics);

                    // A recorded press shows its pressed frame while feedbackTimer is 1 to 4. On
                    // the fifth frame the press is cleared, and a back press then ends the loop,
                    // sets GameFlow.state to 3 and stops the music.
                    if (cursorMoved) {
                        feedbackTimer++;
                        if (feedbackTimer < 5) {
                            if (cursorDirection == 0) {
                                pushSprite.setFrame(1);
                                pushSprite.setPosition(gameMenuBackground.getX() + (gameMenuBackground.getWidth() - pushSprite.getWidth()) / 2, gameMenuBackground.getY() - pushSprite.getHeight() - bobOffset);
                                pushSprite.paint(graphics);
                            } else if (cursorDirection == 1) {
                                pushSprite.setFrame(3);
                                pushSprite.setPosition(gameMenuBackground.getX() + (gameMenuBackground.getWidth() - pushSprite.getWidth()) / 2, gameMenuBackground.getY() + gameMenuBackground.getHeight() + bobOffset);
                                pushSprite.paint(graphics);
                            } else if (cursorDirection == 2) {
                                backSprite.setFrame(1);
                                backSprite.paint(graphics);
                            } else if (cursorDirection == 3) {
                                softKeyLeft.setFrame(0);
                                softKeyLeft.paint(graphics);
                            }
                        } else {
                            if (backSelected) {
                                exitRequested = true;
                                gameEnded = true;
                                GameFlow.state = 3;
                                MainCanvas.stopMusic();
                            }
                            cursorMoved = false;
                            feedbackTimer = 0;
                        }
                    }

                    gameInfoSprite.setFrame(selectedStage);
                    gameInfoSprite.paint(graphics);

                    // Title rank depends on how often the stage was played
                    if (MainCanvas.gameMode == 0) {
                        // The rank frame comes from the stage's play count: under 2 gives 0, 2-3
                        // gives 1, 4-5 gives 2, 6-7 gives 3, 8-9 gives 4, and 10 or more gives 5.
                        // Mode 1 reads the same array from index 8 + selectedStage.
                        if (saveData.playTimes[selectedStage] < 2) {
                            titleSprite.setFrame(0);
                        } else if (saveData.playTimes[selectedStage] < 4) {
                            titleSprite.setFrame(1);
                        } else if (saveData.playTimes[selectedStage] < 6) {
                            titleSprite.setFrame(2);
                        } else if (saveData.playTimes[selectedStage] < 8) {
                            titleSprite.setFrame(3);
                        } else if (saveData.playTimes[selectedStage] < 10) {
                            titleSprite.setFrame(4);
                        } else if (saveData.playTimes[selectedStage] >= 12) {
                            titleSprite.setFrame(5);
                        } else {
                            titleSprite.setFrame(5);
                        }
                    } else if (MainCanvas.gameMode == 1) {
                        if (saveData.playTimes[8 + selectedStage] < 2) {
                            titleSprite.setFrame(0);
                        } else if (saveData.playTimes[8 + selectedStage] < 4) {
                            titleSprite.setFrame(1);
                        } else if (saveData.playTimes[8 + selectedStage] < 6) {
                            titleSprite.setFrame(2);
                        } else if (saveData.playTimes[8 + selectedStage] < 8) {
                            titleSprite.setFrame(3);
                        } else if (saveData.playTimes[8 + selectedStage] < 10) {
                            titleSprite.setFrame(4);
                        } else {
                            int time = saveData.playTimes[8 + selectedStage];
                            titleSprite.setFrame(5);
                        }
                    }

                    // The rank and record icon follow the cursor: they sit 8 px below the menu
                    // sprite, with the rank right-aligned to it. They are drawn only while the
                    // cursor is at rest.
                    titleSprite.setPosition(menuCursor.getX() + gameMenuSprite.getWidth() - titleSprite.getWidth() + 8, menuCursor.getY() + gameMenuSprite.getHeight() + 8);
                    recordIcon.setPosition(menuCursor.getX(), titleSprite.getY() + 1);

                    if (menuCursor.isAtTarget()) {
                        titleSprite.paint(graphics);
                        recordIcon.paint(graphics);

                        if (MainCanvas.gameMode == 0) {
                            int numSize = digitCount(saveData.mode0Scores[selectedStage]);
                            // A score of -1 means none is stored: placeholder frame 0 is drawn
                            // twice side by side, followed by frame gameMode + 1. Otherwise the
                            // number is drawn and that frame is placed after its digits. For 57
                            // with a 12 px font, it lands 5 + 2 * 12 + 2 = 31 px past the icon.
                            if (saveData.mode0Scores[selectedStage] != -1) {
                                DataSectionReader.drawNumber(graphics, numberFont, saveData.mode0Scores[selectedStage], recordIcon.getX() + 5 + recordIcon.getWidth(), recordIcon.getY(), 0, 0, true);
                                scoreSprite.setFrame(MainCanvas.gameMode + 1);
                                scoreSprite.setPosition(recordIcon.getX() + recordIcon.getWidth() + 5 + numSize * numberFont.getWidth() + 2, recordIcon.getY() - 3);
                                scoreSprite.paint(graphics);
                            } else {
                                scoreSprite.setFrame(0);
                                scoreSprite.setPosition(recordIcon.getX() + recordIcon.getWidth(), recordIcon.getY() - 3);
                                scoreSprite.paint(graphics);
                                scoreSprite.setPosition(scoreSprite.getX() + scoreSprite.getWidth(), recordIcon.getY() - 3);
                                scoreSprite.paint(graphics);
                                scoreSprite.setFrame(MainCanvas.gameMode + 1);
                                scoreSprite.setPosition(scoreSprite.getX() + scoreSprite.getWidth() + 2, recordIcon.getY() - 3);
                                scoreSprite.paint(graphics);
                            }
                        } else if (MainCanvas.gameMode == 1) {
                            int numSize = digitCount(saveData.mode1Scores[selectedStage]);
                            if (saveData.mode1Scores[selectedStage] != -1) {
                                DataSectionReader.drawNumber(graphics, numberFont, saveData.mode1Scores[selectedStage], recordIcon.getX() + 5 + recordIcon.getWidth(), recordIcon.getY(), 0, 0, true);
                                scoreSprite.setFrame(MainCanvas.gameMode + 1);
                                scoreSprite.setPosition(recordIcon.getX() + recordIcon.getWidth() + 5 + numSize * numberFont.getWidth() + 2, recordIcon.getY() - 3);
                                scoreSprite.paint(graphics);
                            } else {
                                scoreSprite.setFrame(0);
                                scoreSprite.setPosition(recordIcon.getX() + recordIcon.getWidth(), recordIcon.getY() - 3);
                                scoreSprite.paint(graphics);
                                scoreSprite.setPosition(scoreSprite.getX() + scoreSprite.getWidth(), recordIcon.getY() - 3);
                                scoreSprite.paint(graphics);
                                scoreSprite.setFrame(MainCanvas.gameMode + 1);
                                scoreSprite.setPosition(scoreSprite.getX() + scoreSprite.getWidth() + 2, recordIcon.getY() - 3);
                                scoreSprite.paint(graphics);
                            }
                        }
                    }
                    menuCursor.paint(graphics);
                } else {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                    canvas.flushGraphics();
                }
            } else {
                // While the game is not in the foreground, the continue note is drawn. A touch
                // brings the game back and, if a music player exists, sets the volume to 100.
                updateEffects();
                if (TouchUtil.isTouched()) {
                    if (MainCanvas.midiPlayer != null && !MainCanvas.foreground) {
                        MainCanvas.setVolume(100);
                        MainCanvas.midiPlayer.setVolume(MainCanvas.getVolume());
                    }
                    MainCanvas.foreground = true;
                }
            }
            // Runs on every pass, in the foreground or not, so the title music can be restarted
            // after an error.
            updateErrorSound("simpletitle.mid");
            canvas.flushGraphics();
            try {
                Thread.sleep(sleepMillis);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Loads the stage briefing shown before the countdown. It uses the static backgroundY and
     * backgroundHeight, so some TitleScreen must have placed its background first; paintInfoScreen
     * needs the sprites created here.
     */
    static void initInfoScreen(TitleScreen tScreen) {
        tScreen.infoX = 106;
        tScreen.infoY = 176;
        tScreen.infoWidth = 150;
        tScreen.infoHeight = 85;

        tScreen.rightArrow = ResourceUtil.createSprite("/publicpic/right.png", 2, 1);
        tScreen.infoBackground = ResourceUtil.createSprite("/infos/gameinfobk.png", 1, 1);
        // The panel and the arrow below it are centred together within the background's height,
        // starting (backgroundHeight - (panel + arrow)) / 2 below its top.
        tScreen.infoBackground.setPosition((MainCanvas.screenWidth - tScreen.infoBackground.getWidth()) / 2, backgroundY + (backgroundHeight - (tScreen.infoBackground.getHeight() + tScreen.rightArrow.getHeight())) / 2);
        tScreen.rightArrow.setPosition(tScreen.infoBackground.getX() + (tScreen.infoBackground.getWidth() - tScreen.rightArrow.getWidth()) / 2, tScreen.infoBackground.getY() + tScreen.infoBackground.getHeight());

        // Each stage has its own picture file named by its index; it is centred in the fixed info
        // rectangle, 10 px above the middle.
        tScreen.stageInfoSprite = ResourceUtil.createSprite("/infos/" + selectedStage + ".png", 1, 1);
        tScreen.stageInfoSprite.setPosition(tScreen.infoX + (tScreen.infoWidth - tScreen.stageInfoSprite.getWidth()) / 2, tScreen.infoY + (tScreen.infoHeight - tScreen.stageInfoSprite.getHeight()) / 2 - 10);
        // 10-frame text sprite; paintInfoScreen shows frame selectedStage, placed 35 px above the
        // panel's bottom.
        tScreen.infoTextSprite = ResourceUtil.createSprite("/infos/gameinfo.png", 1, 10);
        tScreen.infoTextSprite.setPosition(tScreen.infoBackground.getX() + (tScreen.infoBackground.getWidth() - tScreen.infoTextSprite.getWidth()) / 2, tScreen.infoBackground.getY() + tScreen.infoBackground.getHeight() - tScreen.infoTextSprite.getHeight() - 35);
    }

    /**
     * Replaces the effect sprite that paintTitle paints, and returns it.
     */
    static AnimatedSprite setupRoundSprite(TitleScreen mainGame, AnimatedSprite sprite) {
        mainGame.effectSprite = sprite;
        return sprite;
    }

    static int[] getStageCount(TitleScreen mainGame) {
        return mainGame.stageCount;
    }

    static int[] getSpeeds(TitleScreen mainGame) {
        return mainGame.speeds;
    }

    static Sprite getTimeSprite(TitleScreen mainGame) {
        return mainGame.timeSprite;
    }

    static Sprite getQuestionSprite(TitleScreen mainGame) {
        return mainGame.questionSprite;
    }

    static void parseCurrentQuestion(TitleScreen mainGame) {
        mainGame.parseQuestion();
    }

    static String[] getAnswers(TitleScreen mainGame) {
        return mainGame.answers;
    }

    static int getPanelX(TitleScreen mainGame) {
        return mainGame.panelX;
    }

    static int getPanelWidth(TitleScreen mainGame) {
        return mainGame.panelWidth;
    }

    /**
     * Returns the offset that centres an element: a 300 px container and a 100 px element give
     * 100.
     */
    static int centerOffset(TitleScreen mainGame, int containerSize, int elementSize) {
        return (containerSize - elementSize) / 2;
    }

    static int getPanelY(TitleScreen mainGame) {
        return mainGame.panelY;
    }

    static int getPanelHeight(TitleScreen mainGame) {
        return mainGame.panelHeight;
    }

    static boolean setShuffle(TitleScreen mainGame, boolean shuffle) {
        mainGame.shuffle = shuffle;
        return shuffle;
    }

    // Draws the quiz screen: background, answer buttons, timer, soft key and character
    static void paintTitle(TitleScreen mainGame) {
        // One button is drawn per entry of order, so three in stage 1 and four elsewhere. The
        // digits show timeLeft in mode 0 and roundCount in mode 1, and the soft key shows frame 0
        // while softKeyPressed is set.
        mainGame.graphics.setColor(0, 0, 0);
        mainGame.graphics.fillRect(0, 0, mainGame.canvas.getWidth(), mainGame.canvas.getHeight());
        mainGame.background.paint(mainGame.graphics);

        for (int i = 0; i < mainGame.order.length; i++) {
            mainGame.button.setFrame(0);
            mainGame.button.setPosition(mainGame.buttonX[i], mainGame.buttonY[i]);
            mainGame.button.paint(mainGame.graphics);
        }

        if (MainCanvas.gameMode == 0) {
            mainGame.timeSprite.setFrame(0);
            DataSectionReader.drawNumber(mainGame.graphics, mainGame.numberSprite, mainGame.timeLeft, MainCanvas.screenWidth - mainGame.numberSprite.getWidth() + 5, mainGame.timeSprite.getY() + mainGame.timeSprite.getHeight() + 3, -8, 17, true);
        } else if (MainCanvas.gameMode == 1) {
            mainGame.timeSprite.setFrame(1);
            DataSectionReader.drawNumber(mainGame.graphics, mainGame.numberSprite, mainGame.roundCount, mainGame.canvas.getWidth() - mainGame.numberSprite.getWidth(), mainGame.timeSprite.getY() + mainGame.timeSprite.getHeight() + 3, -8, 17, true);
        }

        mainGame.softKeyLeft.setFrame(1);
        if (mainGame.softKeyPressed) {
            mainGame.softKeyLeft.setFrame(0);
        }
        mainGame.softKeyLeft.paint(mainGame.graphics);
        mainGame.timeSprite.paint(mainGame.graphics);

        // updateTimers sets effectSprite to null when it sets forcedEnd, so a replacement is
        // loaded here before painting. During the countdown (showingInfo) the animation is painted
        // but not advanced.
        if (mainGame.forcedEnd) {
            if (mainGame.effectSprite == null) {
                mainGame.effectSprite = AnimatedSprite.loadSprite(610, "/newsprite/");
                mainGame.effectSprite.setSequence(1);
            }
            mainGame.effectSprite.setPosition(-40, mainGame.background.getY() - 30);
            if (!mainGame.showingInfo) {
                mainGame.effectSprite.update(50L);
            }
            mainGame.effectSprite.paint(mainGame.graphics);
        } else {
            mainGame.effectSprite.setPosition(-40, mainGame.background.getY() - 30);
            if (!mainGame.showingInfo) {
                mainGame.effectSprite.update(80L);
            }
            mainGame.effectSprite.paint(mainGame.graphics);
        }

        // Black bars above and below the play area
        mainGame.graphics.setColor(0, 0, 0);
        // Each bar is half the space the background leaves: a 640 px screen and a 600 px
        // background give 20 px bars, with the lower one 5 px taller.
        mainGame.graphics.fillRect(0, 0, mainGame.canvas.getWidth(), (MainCanvas.screenHeight - backgroundHeight) / 2);
        mainGame.graphics.fillRect(0, backgroundY + backgroundHeight, mainGame.canvas.getWidth(), (MainCanvas.screenHeight - backgroundHeight) / 2 + 5);
    }

    static String getQuestionText(TitleScreen mainGame) {
        return mainGame.questionText;
    }

    /**
     * Shows whether the chosen answer was right and marks the correct one;
     * after a short while a new question is requested.
     */
    static void updateAnswerPhase(TitleScreen mainGame) {
        // feedbackPending runs for four calls after each new question (completeTimer 1 to 4); then
        // a fresh effect sprite replaces the one checkAnswer loaded.
        if (mainGame.feedbackPending) {
            mainGame.completeTimer++;
            if (mainGame.completeTimer > 3) {
                mainGame.effectSprite = null;
                mainGame.effectSprite = AnimatedSprite.loadSprite(604, "/newsprite/");
                mainGame.completeTimer = 0;
                mainGame.feedbackPending = false;
                System.gc();
            }
        }
        // Feedback shows for 11 calls. On the eleventh, feedbackTimer passes 10: this sets
        // answerPending so setupRound loads the next question, and it refills lives for the stage
        // 6 and 7 wait.
        if (mainGame.showingFeedback) {
            mainGame.feedbackTimer++;
            if (mainGame.selectedIndex == mainGame.correctIndex) {
                mainGame.yesNoSprite.setPosition(mainGame.panelX + (mainGame.panelWidth - mainGame.yesNoSprite.getWidth()) / 2, mainGame.panelY + (mainGame.panelHeight - mainGame.yesNoSprite.getHeight()) / 2 + 13);
                mainGame.yesNoSprite.setFrame(0);
                mainGame.questionSprite.setFrame(0);
            } else {
                mainGame.yesNoSprite.setPosition(mainGame.panelX + (mainGame.panelWidth - mainGame.yesNoSprite.getWidth()) / 2, mainGame.panelY + (mainGame.panelHeight - mainGame.yesNoSprite.getHeight()) / 2 + 13);
                mainGame.yesNoSprite.setFrame(1);
                mainGame.questionSprite.setFrame(1);
                // On a wrong pick the button at correctIndex is highlighted, so correctIndex must
                // be 0 or more while feedback shows.
                mainGame.buttonHighlight.setPosition(mainGame.buttonX[mainGame.correctIndex] + 4, mainGame.buttonY[mainGame.correctIndex] - 8);
                mainGame.buttonHighlight.paint(mainGame.graphics);
            }

            // A selectedIndex of -2 draws no pressed button.
            if (mainGame.selectedIndex >= 0) {
                mainGame.button.setFrame(1);
                mainGame.button.setPosition(mainGame.buttonX[mainGame.selectedIndex], mainGame.buttonY[mainGame.selectedIndex]);
                mainGame.button.paint(mainGame.graphics);
            }
            mainGame.questionSprite.paint(mainGame.graphics);
            mainGame.yesNoSprite.paint(mainGame.graphics);

            if (mainGame.feedbackTimer > 10) {
                mainGame.showingFeedback = false;
                mainGame.feedbackTimer = 0;
                mainGame.answerPending = true;
                mainGame.lives = 3;
                mainGame.selectedIndex = -2;
            }
        }
    }

    /**
     * Once roundOver is set, it stops the stage music and starts the completion tune a single
     * time, darkens the screen and plays the completion animation.
     */
    static void completeAnimation(TitleScreen mainGame) {
        if (mainGame.roundOver) {
            if (mainGame.completeSound == null && GameFlow.soundEnabled) {
                MainCanvas.stopMusic();
                mainGame.completeSound = new MidiPlayer("/sounds/complete.mid", "audio/midi");
                mainGame.completeSound.setLooping(false);
                mainGame.completeSound.setVolume(MainCanvas.getVolume());
                mainGame.completeSound.play(1);
            }

            mainGame.timerEffect.fillBlack();

            mainGame.completeSprite.setPosition((MainCanvas.screenWidth - mainGame.completeSprite.getWidth()) / 2, mainGame.background.getY() + (mainGame.background.getHeight() - mainGame.completeSprite.getHeight()) / 2 - 60);

            // Hold the last frame once the animation has finished
            if (mainGame.completeSprite.frameIndex == mainGame.completeSprite.frameData.length / 4 - 1) {
                // The code treats every four frameData entries as one frame, so the last frame is
                // length / 4 - 1. Reaching it sets finalRound, which lets handleInput leave the
                // stage.
                mainGame.completeSprite.frameIndex = mainGame.completeSprite.frameData.length / 4 - 1;
                mainGame.finalRound = true;
                MainCanvas.keyInputEnabled = true;
            } else {
                mainGame.completeSprite.update(80L);
            }
            mainGame.completeSprite.paint(mainGame.graphics);
        }
    }

    /**
     * Draws the stage briefing until a press sets cursorMoved, then shows the pressed arrow for 6
     * calls before starting the countdown by setting showingInfo. initInfoScreen must have run
     * first.
     */
    static void paintInfoScreen(TitleScreen mainGame) {
        if (mainGame.introShowing && !mainGame.showingInfo) {
            mainGame.graphics.setColor(0, 0, 0);
            mainGame.graphics.fillRect(0, 0, mainGame.canvas.getWidth(), mainGame.canvas.getHeight());
            mainGame.infoBackground.paint(mainGame.graphics);
            mainGame.stageInfoSprite.paint(mainGame.graphics);
            mainGame.infoTextSprite.setFrame(selectedStage);
            mainGame.infoTextSprite.paint(mainGame.graphics);
            if (mainGame.cursorMoved) {
                mainGame.feedbackTimer++;
                mainGame.rightArrow.setFrame(1);
                mainGame.rightArrow.paint(mainGame.graphics);
                if (mainGame.feedbackTimer > 5) {
                    mainGame.cursorMoved = false;
                    mainGame.feedbackTimer = 0;
                    mainGame.showingInfo = true;
                }
            } else {
                mainGame.rightArrow.setFrame(0);
                mainGame.rightArrow.paint(mainGame.graphics);
            }
        }
        if (mainGame.showingInfo) {
            mainGame.timerEffect.fillBlack();
            if (mainGame.showingInfo) {
                // Countdown animation before the stage starts
                if (mainGame.countdown == 3) {
                    // setSequence is called only when the sequence changes, so the animation is
                    // not restarted every frame; updateTimers is what lowers countdown.
                    if (mainGame.timerSprite.sequenceIndex != 2) {
                        mainGame.timerSprite.setSequence(2);
                    }
                } else if (mainGame.countdown == 2) {
                    if (mainGame.timerSprite.sequenceIndex != 1) {
                        mainGame.timerSprite.setSequence(1);
                    }
                } else if (mainGame.countdown == 1 && mainGame.timerSprite.sequenceIndex != 0) {
                    mainGame.timerSprite.setSequence(0);
                }
                mainGame.timerSprite.update(20L);
                mainGame.timerSprite.paint(mainGame.graphics);
            }
        }
    }

    /**
     * Decide the order that the choices will be listed in.
     */
    static void shuffleAnswers(TitleScreen mainGame) {
        // Runs only while correctIndex is negative, so once per question after setupRound clears
        // it. The order starts as 0, 1, 2 (and 3), and the correct answer is the first field, so
        // correctIndex becomes the button where 0 ends up. Only the first order.length answers
        // move, so later fields, such as a picture name, stay in place.
        if (mainGame.correctIndex < 0) {
            for (byte i = 0; i < mainGame.order.length; i++) {
                mainGame.order[i] = i;
            }

            byte[] theOrder = mainGame.order;

            if (mainGame.shuffle) {
                for (byte i = 0; i < theOrder.length; i++) {
                    byte j = (byte) ResourceUtil.randomInt(0, theOrder.length - 1);

                    // swap an element at random with the current one
                    byte t = theOrder[i];
                    // Answers are swapped along with their indices, so each button's text keeps
                    // matching order. Example with three choices: swapping 0 with 2 gives {2, 1,
                    // 0}, then 1 with 0 gives {1, 2, 0}, then 2 with itself changes nothing, so
                    // correctIndex is 2.
                    String txt = mainGame.answers[i];

                    theOrder[i] = theOrder[j];
                    mainGame.answers[i] = mainGame.answers[j];

                    theOrder[j] = t;
                    mainGame.answers[j] = txt;
                }
            } else {
                // Unshuffled stages take each button's value from its answer text read as a
                // number, and the correct button is the value in order[0].
                for (byte i = 0; i < theOrder.length; i++) {
                    theOrder[i] = (byte) parseInt(mainGame.answers[i]);
                }
            }

            mainGame.order = theOrder;
            for (byte i = 0; i < mainGame.order.length; i++) {
                if (mainGame.shuffle) {
                    if (mainGame.order[i] == 0) {
                        mainGame.correctIndex = i;
                    }
                } else {
                    mainGame.correctIndex = mainGame.order[0];
                }
            }
        }
    }

    static boolean isShuffle(TitleScreen mainGame) {
        return mainGame.shuffle;
    }

    static byte[] getOrder(TitleScreen mainGame) {
        return mainGame.order;
    }

    static int[] getButtonX(TitleScreen mainGame) {
        return mainGame.buttonX;
    }

    static Sprite getButton(TitleScreen mainGame) {
        return mainGame.button;
    }

    static int[] getButtonY(TitleScreen mainGame) {
        return mainGame.buttonY;
    }

    /**
     * Advances the intro countdown, the stage time and the answer timeout.
     */
    static void updateTimers(TitleScreen mainGame) {
        // All counting uses tickCounter in milliseconds: with tickDelta 40 it reaches 1000 after
        // 25 calls, and the 26th call ticks one second.
        if (mainGame.showingInfo) {
            if (mainGame.tickCounter < 1000) {
                mainGame.tickCounter += mainGame.tickDelta;
                return;
            }
            mainGame.tickCounter = 0;
            // After three ticked seconds the countdown ends and the stage begins: the title music
            // stops and the stage music starts, trademode.mid in mode 0 and game.mid otherwise.
            mainGame.countdown--;
            if (mainGame.countdown == 0) {
                mainGame.introShowing = false;
                mainGame.showingInfo = false;
                MainCanvas.stopMusic();
                if (MainCanvas.midiPlayer == null) {
                    if (MainCanvas.gameMode == 0) {
                        MainCanvas.midiPlayer = new MidiPlayer("/sounds/trademode.mid", "audio/midi");
                    } else {
                        MainCanvas.midiPlayer = new MidiPlayer("/sounds/game.mid", "audio/midi");
                    }
                    MainCanvas.midiPlayer.setLooping(true);
                    MainCanvas.midiPlayer.setVolume(MainCanvas.getVolume());
                    MainCanvas.midiPlayer.play(1);
                }
                mainGame.refreshNeeded = true;
                return;
            }
        } else if (MainCanvas.gameMode == 0) {
            if (!mainGame.roundOver && !mainGame.introShowing) {
                if (mainGame.tickCounter < 1000) {
                    mainGame.tickCounter += mainGame.tickDelta;
                    return;
                }
                mainGame.tickCounter = 0;
                // Each mode 0 second, the clock falls by one. stepCounter also falls every second,
                // except in stages 6 and 7, where it falls only while the answer window is open.
                mainGame.timeLeft--;

                if ((selectedStage == 6 || selectedStage == 7) && mainGame.timeoutFlag) {
                    mainGame.stepCounter--;
                } else if (!(selectedStage == 6 || selectedStage == 7)) {
                    mainGame.stepCounter--;
                }

                // In stages 6 and 7, lives counts down the wait before answers open; when it
                // reaches 0, timeoutFlag opens them and lives refills.
                if ((selectedStage == 6 || selectedStage == 7) && mainGame.lives > 0 && !mainGame.timeoutFlag) {
                    mainGame.lives--;
                }

                if (mainGame.stepCounter == 0) {
                    mainGame.forcedEnd = true;
                    mainGame.effectSprite = null;
                }

                if (mainGame.lives <= 0) {
                    mainGame.timeoutFlag = true;
                    mainGame.lives = 3;
                    mainGame.refreshNeeded = true;
                }

                // At 0 seconds the round ends and completeAnimation takes over.
                if (mainGame.timeLeft <= 0) {
                    MainCanvas.keyInputEnabled = true;
                    mainGame.roundOver = true;
                    return;
                }
            }
        } else if (MainCanvas.gameMode == 1 && !mainGame.introShowing) {
            // Mode 1 advances both clocks in the same call: tickCounter for whole seconds and
            // secondTimer for tenths, which wrap from 9 to 0. Both stop advancing once roundCount
            // passes 10.
            if (mainGame.tickCounter < 1000) {
                mainGame.tickCounter += mainGame.tickDelta;
            } else {
                mainGame.tickCounter = 0;
                if (mainGame.roundCount <= 10) {
                    mainGame.timeLeft++;
                }
            }
            if (mainGame.secondTimer < 100) {
                mainGame.secondTimer += mainGame.tickDelta;
                return;
            }
            mainGame.secondTimer = 0;
            if (mainGame.roundCount <= 10) {
                mainGame.secondTicks++;
            }
            if (mainGame.secondTicks > 9) {
                mainGame.secondTicks = 0;
            }
        }
    }

    /**
     * Picks the next question and loads its picture when one is waiting.
     */
    static void setupRound(TitleScreen mainGame) {
        // Acts only while answerPending is set. Mode 0 asks the picker with the saveData counter
        // and mode 1 always asks with 0; the chosen line is then parsed into questionText and
        // answers.
        if (mainGame.answerPending) {
            if (MainCanvas.gameMode == 0) {
                mainGame.questionIndex = mainGame.questions.next(saveData.getCounter());
            }
            if (MainCanvas.gameMode == 1) {
                mainGame.questionIndex = mainGame.questions.next(0);
            }
            mainGame.parseQuestion();

            // The question picture is named by an answer field: field 4 for stages 1 and 3 to 7,
            // field 5 for stage 2; stage 0 has none. It is centred in the panel 30 px above the
            // middle, or 35 px for stage 7.
            if (selectedStage == 1 || selectedStage == 3 || selectedStage == 4 || selectedStage == 5 || selectedStage == 6 || selectedStage == 7) {
                mainGame.questionFrame = null;
                mainGame.questionFrame = AnimatedSprite.loadSpriteFile(mainGame.answers[4], "/newsprite/");
                if (selectedStage == 7) {
                    mainGame.questionFrame.setPosition(mainGame.panelX + (mainGame.panelWidth - mainGame.questionFrame.getWidth()) / 2, mainGame.panelY + (mainGame.panelHeight - mainGame.questionFrame.getHeight()) / 2 - 35);
                } else {
                    mainGame.questionFrame.setPosition(mainGame.panelX + (mainGame.panelWidth - mainGame.questionFrame.getWidth()) / 2, mainGame.panelY + (mainGame.panelHeight - mainGame.questionFrame.getHeight()) / 2 - 30);
                }
                System.gc();
            } else if (selectedStage == 2) {
                mainGame.questionFrame = null;
                mainGame.questionFrame = AnimatedSprite.loadSpriteFile(mainGame.answers[5], "/newsprite/");
                mainGame.questionFrame.setPosition(mainGame.panelX + (mainGame.panelWidth - mainGame.questionFrame.getWidth()) / 2, mainGame.panelY + (mainGame.panelHeight - mainGame.questionFrame.getHeight()) / 2 - 30);
            }

            // Clearing correctIndex lets shuffleAnswers order the new choices, and feedbackPending
            // starts the effect-sprite swap in updateAnswerPhase.
            mainGame.correctIndex = -1;
            mainGame.selectedIndex = -2;
            mainGame.answerPending = false;
            mainGame.feedbackPending = true;
            MainCanvas.keyInputEnabled = true;
            System.gc();
        }
    }

    static long setTimerStart(TitleScreen mainGame, long newTime) {
        mainGame.timerStart = newTime;
        return newTime;
    }

    /**
     * Reads touches and keys for the current stage state. Stages 6 and 7 accept answers only while
     * timeoutFlag is set; the other stages accept them whenever the round is running and
     * feedbackTimer is 0. While the intro shows, any press sets cursorMoved, and once finalRound
     * is set, any press leaves the stage.
     */
    static void handleInput(TitleScreen mainGame) {
        if (selectedStage == 6 || selectedStage == 7) {
            if (mainGame.introShowing) {
                // A touch or key during the intro stops the music and lets paintInfoScreen move on
                // to the countdown.
                if (TouchUtil.isTouched()) {
                    mainGame.cursorMoved = true;
                    MainCanvas.stopMusic();
                }
                if (mainGame.canvas.getKeyStates() != 0) {
                    mainGame.cursorMoved = true;
                    MainCanvas.stopMusic();
                    return;
                }
            } else if (!mainGame.roundOver && mainGame.timeoutFlag && mainGame.feedbackTimer == 0) {
                // Touch is checked before keys. Each answer sets selectedIndex, starts feedback,
                // closes the answer window, clears forcedEnd, scores the pick with checkAnswer and
                // restarts stepCounter at 4. selectedIndex must be set before checkAnswer because
                // checkAnswer scores that value.
                if (TouchUtil.hitTest(mainGame.softKeyLeftArea) == 1) {
                    mainGame.softKeyPressed = true;
                    mainGame.timerEffect.fillBlack();
                    new PauseMenu(mainGame.canvas, mainGame.graphics).run();
                    // When the pause menu leaves the stage, the round is reset and phase 1 stops
                    // the menu drawing.
                    if (exitRequested) {
                        mainGame.resetRound();
                        mainGame.phase = 1;
                    }
                } else if (TouchUtil.hitTest(mainGame.hitLeft) == 1) {
                    mainGame.selectedIndex = 0;
                    mainGame.showingFeedback = true;
                    mainGame.timeoutFlag = false;
                    mainGame.forcedEnd = false;
                    MainCanvas.keyInputEnabled = false;
                    mainGame.checkAnswer();
                    mainGame.stepCounter = 4;
                    mainGame.refreshNeeded = true;
                } else if (TouchUtil.hitTest(mainGame.hitCenter) == 1) {
                    mainGame.selectedIndex = 1;
                    mainGame.showingFeedback = true;
                    mainGame.timeoutFlag = false;
                    mainGame.forcedEnd = false;
                    MainCanvas.keyInputEnabled = false;
                    mainGame.stepCounter = 4;
                    mainGame.checkAnswer();
                    mainGame.refreshNeeded = true;
                } else if (TouchUtil.hitTest(mainGame.hitRight) == 1) {
                    mainGame.selectedIndex = 2;
                    mainGame.showingFeedback = true;
                    mainGame.timeoutFlag = false;
                    MainCanvas.keyInputEnabled = false;
                    mainGame.forcedEnd = false;
                    mainGame.checkAnswer();
                    mainGame.stepCounter = 4;
                    mainGame.refreshNeeded = true;
                } else if (TouchUtil.hitTest(mainGame.hitBottom) == 1 && selectedStage != 1) {
                    mainGame.selectedIndex = 3;
                    mainGame.showingFeedback = true;
                    MainCanvas.keyInputEnabled = false;
                    mainGame.timeoutFlag = false;
                    mainGame.forcedEnd = false;
                    mainGame.checkAnswer();
                    mainGame.stepCounter = 4;
                    mainGame.refreshNeeded = true;
                }

                // -1..-4 are the usual directional key codes, and the '2', '4', '6' and '8' digit
                // keys do the same. Up maps to the top button (1), left to 0, right to
                // 2 and down to the bottom button (3). -6 opens the pause menu.
                switch (mainGame.canvas.getKeyStates()) {
                    case -6: {
                        mainGame.softKeyPressed = true;
                        mainGame.timerEffect.fillBlack();
                        new PauseMenu(mainGame.canvas, mainGame.graphics).run();
                        // After the pause menu returns, the answer sounds take
                        // MainCanvas.getVolume() again.
                        if (mainGame.correctSound != null) {
                            mainGame.correctSound.setVolume(MainCanvas.getVolume());
                        }
                        if (mainGame.wrongSound != null) {
                            mainGame.wrongSound.setVolume(MainCanvas.getVolume());
                        }
                        gameEnded = true;
                        mainGame.resetRound();
                        return;
                    }
                    case -4:
                    case Canvas.KEY_NUM6:
                        mainGame.selectedIndex = 2;
                        mainGame.showingFeedback = true;
                        mainGame.timeoutFlag = false;
                        MainCanvas.keyInputEnabled = false;
                        mainGame.forcedEnd = false;
                        mainGame.checkAnswer();
                        mainGame.stepCounter = 4;
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        mainGame.selectedIndex = 0;
                        mainGame.showingFeedback = true;
                        mainGame.timeoutFlag = false;
                        mainGame.forcedEnd = false;
                        MainCanvas.keyInputEnabled = false;
                        mainGame.checkAnswer();
                        mainGame.stepCounter = 4;
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        if (selectedStage != 1) {
                            mainGame.selectedIndex = 3;
                            mainGame.showingFeedback = true;
                            MainCanvas.keyInputEnabled = false;
                            mainGame.timeoutFlag = false;
                            mainGame.forcedEnd = false;
                            mainGame.checkAnswer();
                            mainGame.stepCounter = 4;
                            break;
                        }
                        return;
                    case -1:
                    case Canvas.KEY_NUM2:
                        mainGame.selectedIndex = 1;
                        mainGame.showingFeedback = true;
                        mainGame.timeoutFlag = false;
                        mainGame.forcedEnd = false;
                        MainCanvas.keyInputEnabled = false;
                        mainGame.stepCounter = 4;
                        mainGame.checkAnswer();
                        break;
                    default:
                        return;
                }
            } else if (mainGame.roundOver && mainGame.finalRound) {
                // Once the completion animation has finished, any touch or key ends the stage:
                // exitRequested and gameEnded are set, GameFlow.state becomes 5, and the
                // completion tune is stopped and released.
                if (TouchUtil.isTouched()) {
                    gameEnded = true;
                    exitRequested = true;
                    mainGame.phase = 1;
                    GameFlow.state = 5;
                    if (mainGame.completeSound != null) {
                        mainGame.completeSound.stop();
                        mainGame.completeSound.close();
                        mainGame.completeSound = null;
                    }
                    MainCanvas.stopMusic();
                }
                if (mainGame.canvas.getKeyStates() != 0) {
                    gameEnded = true;
                    exitRequested = true;
                    mainGame.phase = 1;
                    GameFlow.state = 5;
                    if (mainGame.completeSound != null) {
                        mainGame.completeSound.stop();
                        mainGame.completeSound.close();
                        mainGame.completeSound = null;
                    }
                    MainCanvas.stopMusic();
                    return;
                }
            } else if (!mainGame.roundOver && mainGame.canvas.getKeyStates() == -6) {
                mainGame.softKeyPressed = true;
                mainGame.graphics.setColor(0, 0, 0);
                mainGame.graphics.fillRect(0, 0, mainGame.canvas.getWidth(), mainGame.canvas.getHeight());
                new PauseMenu(mainGame.canvas, mainGame.graphics).run();
                if (exitRequested) {
                    mainGame.resetRound();
                    mainGame.phase = 1;
                }
            }
            return;
        }

        // Stages other than 6 and 7 have no answer wait, so picks are accepted as soon as the
        // intro and countdown are over.
        if (mainGame.introShowing) {
            if (TouchUtil.isTouched()) {
                mainGame.cursorMoved = true;
                MainCanvas.stopMusic();
            }
            if (mainGame.canvas.getKeyStates() != 0) {
                mainGame.cursorMoved = true;
                MainCanvas.stopMusic();
                return;
            }
        } else {
            if (!mainGame.roundOver && mainGame.feedbackTimer == 0) {
                if (TouchUtil.hitTest(mainGame.softKeyLeftArea) == 1) {
                    mainGame.softKeyPressed = true;
                    mainGame.graphics.setColor(0, 0, 0);
                    mainGame.graphics.fillRect(0, 0, mainGame.canvas.getWidth(), mainGame.canvas.getHeight());
                    new PauseMenu(mainGame.canvas, mainGame.graphics).run();
                    if (exitRequested) {
                        mainGame.resetRound();
                        mainGame.phase = 1;
                    }
                } else if (TouchUtil.hitTest(mainGame.hitLeft) == 1) {
                    mainGame.selectedIndex = 0;
                    mainGame.showingFeedback = true;
                    mainGame.checkAnswer();
                    MainCanvas.keyInputEnabled = false;
                    mainGame.stepCounter = 4;
                    mainGame.forcedEnd = false;
                    mainGame.refreshNeeded = true;
                } else if (TouchUtil.hitTest(mainGame.hitCenter) == 1) {
                    mainGame.selectedIndex = 1;
                    mainGame.showingFeedback = true;
                    mainGame.checkAnswer();
                    MainCanvas.keyInputEnabled = false;
                    mainGame.stepCounter = 4;
                    mainGame.forcedEnd = false;
                    mainGame.refreshNeeded = true;
                } else if (TouchUtil.hitTest(mainGame.hitRight) == 1) {
                    mainGame.selectedIndex = 2;
                    mainGame.showingFeedback = true;
                    mainGame.checkAnswer();
                    MainCanvas.keyInputEnabled = false;
                    mainGame.stepCounter = 4;
                    mainGame.forcedEnd = false;
                    mainGame.refreshNeeded = true;
                } else if (TouchUtil.hitTest(mainGame.hitBottom) == 1 && selectedStage != 1) {
                    mainGame.selectedIndex = 3;
                    mainGame.showingFeedback = true;
                    mainGame.checkAnswer();
                    MainCanvas.keyInputEnabled = false;
                    mainGame.stepCounter = 4;
                    mainGame.forcedEnd = false;
                    mainGame.refreshNeeded = true;
                }

                // The -6 key opens the pause menu. After it returns, the answer sounds' volume is
                // refreshed, and the round is reset only if an exit was requested.
                switch (mainGame.canvas.getKeyStates()) {
                    case -6: {
                        mainGame.softKeyPressed = true;
                        mainGame.graphics.setColor(0, 0, 0);
                        mainGame.graphics.fillRect(0, 0, mainGame.canvas.getWidth(), mainGame.canvas.getHeight());
                        new PauseMenu(mainGame.canvas, mainGame.graphics).run();
                        if (mainGame.correctSound != null) {
                            mainGame.correctSound.setVolume(MainCanvas.getVolume());
                        }
                        if (mainGame.wrongSound != null) {
                            mainGame.wrongSound.setVolume(MainCanvas.getVolume());
                        }
                        if (exitRequested) {
                            mainGame.resetRound();
                            mainGame.phase = 1;
                        }
                        break;
                    }
                    case -4:
                    case Canvas.KEY_NUM6:
                        mainGame.selectedIndex = 2;
                        mainGame.showingFeedback = true;
                        mainGame.checkAnswer();
                        MainCanvas.keyInputEnabled = false;
                        mainGame.stepCounter = 4;
                        mainGame.forcedEnd = false;
                        return;
                    case -3:
                    case Canvas.KEY_NUM4:
                        mainGame.selectedIndex = 0;
                        mainGame.showingFeedback = true;
                        mainGame.checkAnswer();
                        MainCanvas.keyInputEnabled = false;
                        mainGame.stepCounter = 4;
                        mainGame.forcedEnd = false;
                        return;
                    case -2:
                    case Canvas.KEY_NUM8:
                        if (selectedStage != 1) {
                            mainGame.selectedIndex = 3;
                            mainGame.showingFeedback = true;
                            mainGame.checkAnswer();
                            MainCanvas.keyInputEnabled = false;
                            mainGame.stepCounter = 4;
                            mainGame.forcedEnd = false;
                            return;
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        mainGame.selectedIndex = 1;
                        mainGame.showingFeedback = true;
                        mainGame.checkAnswer();
                        MainCanvas.keyInputEnabled = false;
                        mainGame.stepCounter = 4;
                        mainGame.forcedEnd = false;
                        return;
                    default:
                        break;
                }
                return;
            }
            // During the completion animation, before finalRound is set, input is ignored.
            if (mainGame.roundOver && mainGame.finalRound) {
                if (TouchUtil.isTouched()) {
                    MainCanvas.stopMusic();
                    gameEnded = true;
                    exitRequested = true;
                    mainGame.phase = 1;
                    GameFlow.state = 5;
                    if (mainGame.completeSound != null) {
                        mainGame.completeSound.stop();
                        mainGame.completeSound.close();
                        mainGame.completeSound = null;
                    }
                }
                if (mainGame.canvas.getKeyStates() != 0) {
                    MainCanvas.stopMusic();
                    gameEnded = true;
                    exitRequested = true;
                    mainGame.phase = 1;
                    GameFlow.state = 5;
                    if (mainGame.completeSound != null) {
                        mainGame.completeSound.stop();
                        mainGame.completeSound.close();
                        mainGame.completeSound = null;
                    }
                }
            }
        }
    }

    static void runEffects(TitleScreen mainGame) {
        mainGame.updateEffects();
    }

    static boolean isRefreshNeeded(TitleScreen mainGame) {
        return mainGame.refreshNeeded;
    }

    static boolean isAnswerPending(TitleScreen mainGame) {
        return mainGame.answerPending;
    }

    static boolean isShowingInfo(TitleScreen mainGame) {
        return mainGame.showingInfo;
    }

    static boolean isIntroShowing(TitleScreen mainGame) {
        return mainGame.introShowing;
    }

    static boolean isRoundOver(TitleScreen mainGame) {
        return mainGame.roundOver;
    }

    static boolean isSoftKeyPressed(TitleScreen mainGame) {
        return mainGame.softKeyPressed;
    }

    static boolean setRefreshNeeded(TitleScreen mainGame, boolean refreshNeeded) {
        mainGame.refreshNeeded = refreshNeeded;
        return refreshNeeded;
    }

    // The argument is ignored; the flag is always cleared
    static boolean clearSoftKeyPressed(TitleScreen mainGame, boolean pressed) {
        mainGame.softKeyPressed = false;
        return false;
    }

    static void checkErrorSound(TitleScreen mainGame, String resourceName) {
        mainGame.updateErrorSound(resourceName);
    }

    static long getTickDelta(TitleScreen mainGame) {
        return mainGame.tickDelta;
    }

    static long setFrameTime(TitleScreen mainGame, long frameTime) {
        mainGame.frameTime = frameTime;
        return frameTime;
    }

    static long setTickDelta(TitleScreen mainGame, long tickDelta) {
        mainGame.tickDelta = tickDelta;
        return tickDelta;
    }

    static long getFrameTime(TitleScreen mainGame) {
        return mainGame.frameTime;
    }

    static long getTimerStart(TitleScreen mainGame) {
        return mainGame.timerStart;
    }

    static Sprite getBackground(TitleScreen mainGame) {
        return mainGame.background;
    }

    /**
     * parseQuestion reads the line at this index, so it must lie within MainCanvas.stageQuestions.
     */
    static int setQuestionIndex(TitleScreen mainGame, int index) {
        mainGame.questionIndex = index;
        return index;
    }

    /**
     * Picker allocated by loadQuestions; it is null after resetRound.
     */
    static UniqueIntPicker getQuestions(TitleScreen mainGame) {
        return mainGame.questions;
    }

    static boolean isTimeoutFlag(TitleScreen mainGame) {
        return mainGame.timeoutFlag;
    }

    static int getQuestionIndex(TitleScreen mainGame) {
        return mainGame.questionIndex;
    }
}
