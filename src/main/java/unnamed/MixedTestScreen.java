/*
 * Runs one timed quiz round on a MIDP game canvas. run() loops through four states in order: an
 * instruction screen, a countdown of three, sixty seconds of questions, and a finish animation.
 * Each pass renders into graphics and flushes the canvas. Questions are read from
 * MainCanvas.questionTexts, which holds 240 lines in eight blocks of 30, one block per type.
 * parseQuestion splits the current line, prepareAnswers fixes the order of the answer buttons once
 * per question, and drawQuestion paints the question by its type. A touch or key choice goes
 * through updateScore into the shared categoryScores, and drawResult shows the verdict for eleven
 * passes before run() loads the next question.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import com.fenvinix.title.GameFlow;
import com.fenvinix.title.MainCanvas;

/**
 * All sprites, sounds and counters of a round live in instance fields. Only finished and
 * categoryScores are static, so they outlive the object.
 */
public final class MixedTestScreen {
    /**
     * run() keeps looping until this is true. The constructor clears it, the finish screen sets it
     * on input, and run() checks it again after the pause menu returns.
     */
    public static boolean finished;
    private long frameStart;
    private long frameEnd;
    /**
     * Length of the previous pass of run(), from frameStart to frameEnd, including that pass's
     * sleep. updateTimer adds it up into one-second ticks, and run() uses it to size the next
     * sleep.
     */
    private long frameTime;
    private MainCanvas canvas;
    private Graphics graphics;
    private BlackScreen sceneRunner;
    /**
     * 0 is the instruction screen, 1 the countdown, 2 the questions and 3 the finish screen. It
     * only moves forward: run() goes from 0 to 1, and updateTimer goes from 1 to 2 and from 2 to
     * 3.
     */
    private int state;
    private Sprite background;
    private Sprite answerButton;
    private Sprite secondDigits;
    private Sprite resultMark;
    private AnimatedSprite finishAnim;
    private Sprite timeIcon;
    /**
     * Seconds left in the round. It drops by one per timer tick in state 2, and reaching 0 moves
     * the game to state 3.
     */
    private int secondsLeft = 60;
    private int[] buttonX = new int[4];
    private int[] buttonY = new int[4];
    /**
     * Counts 3, 2, 1 during state 1. render shows countdownAnim sequence 2, 1 and 0 for these
     * values.
     */
    private int countdown = 3;
    /**
     * Frame count of each type's question picture, indexed by question type and passed to
     * createSprite when that picture is loaded.
     */
    private int[] questionFrameCounts = {1, 2, 1, 1, 1, 6, 4, 2};
    private AnimatedSprite mascotAnim;
    private MidiPlayer correctSound;
    private MidiPlayer wrongSound;
    private AnimatedSprite countdownAnim;
    private MidiPlayer completeSound;
    private TouchUtil inputHelper;
    /**
     * Shuffled question indices 0 to 239. The first question is index 0, parsed by the
     * constructor. Later questions are read from position 1 onward, because questionCounter is
     * raised before each read.
     */
    private Vector questionOrder = new Vector();
    private Sprite softKeys;
    /**
     * Touch rectangles of buttons 0 to 3 as x, y, width and height. layoutButtons fills them and
     * TouchUtil.hitTest tests against them.
     */
    private int[] answerArea0 = new int[4];
    private int[] answerArea1 = new int[4];
    private int[] answerArea2 = new int[4];
    private int[] answerArea3 = new int[4];
    private Sprite nextButton;
    private Sprite infoBackground;
    private Sprite infoText;
    /**
     * Milliseconds gathered since the last timer tick. It is reset to 0 once it has reached 1000.
     */
    private int elapsedMillis;
    /**
     * Set by a tick that finds secondsLeft already at 0 or below. While it is true, run() refuses
     * answers for types 0 to 5 and key answers for types 6 and 7.
     */
    private boolean timeUp;
    /**
     * Index of the current line in questionTexts. Dividing it by 30 gives the question type.
     */
    private int questionIndex;
    /**
     * Text before the first space of the question line. parseNumber turns it into the frame of
     * questionSprite to show.
     */
    private String questionFrame;
    /**
     * Number of space-separated tokens after the frame, by type: eight for type 0, six for type 2
     * and five for the others.
     */
    private byte[] tokenCounts;
    /**
     * For each token, the index of the space that ends it. It is -1 for a token that runs to the
     * end of the line.
     */
    private int[] spacePositions;
    /**
     * Tokens of the current line. The first four feed prepareAnswers. The later ones describe the
     * question, such as the animation id read from tokens[4], or tokens[5] for type 2.
     */
    private String[] tokens;
    private Sprite answerDigits;
    private Sprite signs;
    private Sprite boxDigits;
    /**
     * Left edges of five equal columns across the play area, used for type 0: 37 + 60 * i gives
     * 37, 97, 157, 217 and 277.
     */
    private int[] slotX;
    private int slotY;
    private Sprite questionSprite;
    /**
     * The play area rectangle. The question animation and the result mark are centred in it.
     */
    private int areaLeft;
    private int areaWidth;
    private int areaTop;
    private int areaHeight;
    /**
     * Button index of the right answer. It is -1 until prepareAnswers runs for the current
     * question, and that -1 is also what limits prepareAnswers to one run per question.
     */
    private int correctAnswer;
    /**
     * One entry per button. With shuffled answers it holds the token's position before the
     * shuffle; with unshuffled answers it holds the token's numeric value.
     */
    private byte[] answerOrder;
    /**
     * Chosen for each type while that type's sprites are loaded in run(). prepareAnswers and
     * drawAnswerFrames branch on it.
     */
    private boolean shuffleAnswers;
    private int[] lastQuestionOfType;
    /**
     * Position in questionOrder of the current question; run() raises it before each read.
     */
    private int questionCounter;
    private Sprite answerFrames;
    /**
     * Frame counts of the answer-picture strips, indexed by question type minus one. Type 0 never
     * reads it, because its answers are drawn as numbers.
     */
    private int[] answerFrameCounts;
    private ContinueNoteScreen continueNote;
    private boolean errorTimerStarted;
    /**
     * Time in seconds when the error status was first seen. run() measures the time since then to
     * decide when to restart the music.
     */
    private int errorStartSeconds;
    /**
     * Set to 1 when the pause menu returns with finished set. After that, run() paints only black
     * until the loop ends.
     */
    private int menuExitState;
    /**
     * Asks for a whole-screen flush in state 2. It is flipped after each full flush, so one
     * request yields one full flush.
     */
    private boolean fullRepaint;
    private int flashCounter;
    /**
     * True during the first state-2 passes. Together with flashCounter it forces six full flushes
     * before partial flushing may start.
     */
    private boolean firstFrames;
    /**
     * Set by any touch or key on the instruction screen. run() then counts down stepCounter before
     * the countdown begins.
     */
    private boolean introDismissed;
    /**
     * Frame counter shared by the delay after the intro and by the result display. In state 2 it
     * is nonzero only while a result shows, and run() uses that to block input.
     */
    private int stepCounter;
    /**
     * True while drawResult shows the verdict. It also hides the question picture and keeps
     * flushes full.
     */
    private boolean showingResult;
    /**
     * -2 while nothing is chosen, so it can never match the -1 that correctAnswer holds before
     * prepareAnswers runs.
     */
    private int selectedAnswer;
    /**
     * Set by drawResult when the verdict ends. run() then loads the next question and clears it.
     */
    private boolean nextQuestionPending;
    private AnimatedSprite questionAnim;
    /**
     * For types 6 and 7, true while the question is shown without its answers. It is set when the
     * question loads and again after an answer, and cleared by the preview countdown in
     * updateTimer.
     */
    private boolean previewing;
    /**
     * Timer ticks left in the preview. It starts at 2 for the first preview and is set to 3 each
     * time a preview ends.
     */
    private int previewSeconds;
    private Layer correctHighlight;
    private boolean finishDone;
    private Sprite resultFace;
    /**
     * Touch rectangle of the soft keys, filled from the softKeys sprite. A hit on it opens the
     * pause menu.
     */
    private int[] softKeyArea;
    /**
     * Set when the pause menu is opened by touch, so the next flush covers the whole screen and
     * clears what the menu left behind.
     */
    private boolean returnedFromMenu;
    /**
     * Four running scores, each fed by two adjacent question types. They are static, so the totals
     * stay after this object is gone.
     */
    public static int[] categoryScores = {0, 0, 0, 0};

    /**
     * Loads and places the fixed sprites, lays out the buttons, parses question 0 and shuffles the
     * order of the rest. It then reads the stored best score and, if sound is on, creates the
     * answer sounds. The background is loaded first, because most later positions are computed
     * from its place and size.
     */
    public MixedTestScreen(MainCanvas canvas, Graphics graphics) {
        int[] typeOffsets = {0, 30, 60, 90, 120, 150, 180, 210, 240};
        this.tokenCounts = new byte[]{8, 5, 6, 5, 5, 5, 5, 5};
        this.slotX = new int[5];
        this.areaLeft = 37;
        this.areaWidth = 300;
        this.areaTop = 160;
        this.areaHeight = 258;
        this.correctAnswer = -1;
        this.answerOrder = new byte[4];
        this.shuffleAnswers = true;
        this.lastQuestionOfType = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
        this.answerFrameCounts = new int[]{3, 5, 0, 4, 5, 0, 5};
        this.fullRepaint = true;
        this.firstFrames = true;
        // -2 rather than -1, so a result check before any choice can never count as right.
        this.selectedAnswer = -2;
        // The first preview lasts two ticks; updateTimer uses 3 for later ones.
        this.previewSeconds = 2;
        this.finishDone = false;
        this.softKeyArea = new int[4];
        this.returnedFromMenu = false;
        this.canvas = canvas;
        this.graphics = graphics;
        this.inputHelper = new TouchUtil(canvas, graphics);
        this.sceneRunner = new BlackScreen(canvas, graphics);
        // Static, so it must be cleared here or a new round would end at once.
        finished = false;
        this.background = ResourceUtil.createSprite("/publicpic/gamebk.png", 1, 1);
        // Centres the background on the screen. Its y and height are copied into ScoreData and
        // reused below to place the finish animation, the info panel and the countdown.
        this.background.setPosition((MainCanvas.screenWidth - this.background.getWidth()) / 2, (MainCanvas.screenHeight - this.background.getHeight()) / 2);
        TitleScreen.backgroundY = this.background.getY();
        TitleScreen.backgroundHeight = this.background.getHeight();
        this.answerButton = ResourceUtil.createSprite("/publicpic/button.png", 2, 1);
        this.resultMark = ResourceUtil.createSprite("/publicpic/yesno.png", 2, 1);
        this.secondDigits = ResourceUtil.createSprite("/publicpic/secondnum.png", 10, 1);
        this.finishAnim = AnimatedSprite.loadSprite(611, "/newsprite/");
        this.finishAnim.setSequence(0);
        this.timeIcon = ResourceUtil.createSprite("/publicpic/time.png", 1, 2);
        // The time icon sits 5 px inside the right edge, measured by background width, and 35 px
        // below the background top.
        this.timeIcon.setPosition(this.background.getWidth() - this.timeIcon.getWidth() - 5, this.background.getY() + 35);
        // Centred horizontally on the canvas, and vertically in the frame, raised by 40 px.
        this.finishAnim.setPosition((this.canvas.getWidth() - this.finishAnim.getWidth()) / 2, TitleScreen.backgroundY + (TitleScreen.backgroundHeight - this.finishAnim.getHeight()) / 2 - 40);
        this.softKeys = ResourceUtil.createSprite("/publicpic/softkeysl.png", 2, 1);
        // The soft-key strip sits flush with the bottom edge of the background.
        this.softKeys.setPosition(0, this.background.getY() + this.background.getHeight() - this.softKeys.getHeight());
        if (this.softKeyArea[0] == 0 && this.softKeyArea[1] == 0) {
            TouchUtil.getBounds(this.softKeys, this.softKeyArea);
        }
        this.correctHighlight = ResourceUtil.createSprite("/publicpic/button1.png", 1, 1);
        this.resultFace = ResourceUtil.createSprite("/question/108.png", 1, 2);
        this.nextButton = ResourceUtil.createSprite("/publicpic/right.png", 2, 1);
        this.infoBackground = ResourceUtil.createSprite("/infos/infobk.png", 1, 1);
        // Centres the info panel and the next button as one block inside the frame, with the
        // button right below the panel.
        this.infoBackground.setPosition((MainCanvas.screenWidth - this.infoBackground.getWidth()) / 2, TitleScreen.backgroundY + (TitleScreen.backgroundHeight - (this.infoBackground.getHeight() + this.nextButton.getHeight())) / 2);
        this.nextButton.setPosition(this.infoBackground.getX() + (this.infoBackground.getWidth() - this.nextButton.getWidth()) / 2, this.infoBackground.getY() + this.infoBackground.getHeight());
        this.infoText = ResourceUtil.createSprite("/infos/mixtest.png", 1, 1);
        // The info text is centred on the panel and raised by 20 px.
        this.infoText.setPosition(this.infoBackground.getX() + (this.infoBackground.getWidth() - this.infoText.getWidth()) / 2, this.infoBackground.getY() + (this.infoBackground.getHeight() - this.infoText.getHeight()) / 2 - 20);
        // Must follow the background setup, because every button position comes from the
        // background's size and y.
        layoutButtons(this.answerButton);
        // questionIndex is still 0 here, so the first question always comes from the first line of
        // type 0.
        parseQuestion();
        // Fills questionOrder. Only the questions after the first are drawn from it.
        shuffleQuestions();
        this.answerDigits = ResourceUtil.createSprite("/btof/number.png", 10, 1);
        this.mascotAnim = AnimatedSprite.loadSprite(604, "/newsprite/");
        this.mascotAnim.setSequence(2);
        this.countdownAnim = AnimatedSprite.loadSprite(599, "/newsprite/");
        this.countdownAnim.setSequence(1);
        this.countdownAnim.setPosition((canvas.getWidth() - this.countdownAnim.getWidth()) / 2, this.background.getY() + (this.background.getHeight() - this.countdownAnim.getHeight()) / 2 - 20);
        // The best score is the first int of record 1 in the store score3. A missing store, an
        // empty store or a failed read leaves ScoreData.bestRecord unchanged and only prints a
        // trace.
        if (ResourceUtil.storeExists("score3")) {
            RecordStore openStore = ResourceUtil.openStore("score3");
            try {
                if (openStore.getNumRecords() > 0) {
                    byte[] record = openStore.getRecord(1);
                    openStore.closeRecordStore();
                    DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
                    try {
                        TitleScreen.saveData.mode2Score = dataInputStream.readInt();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } else {
            System.out.println("no score");
        }
        // The answer sounds exist only when sound is on. playAnswerSound checks the same flag
        // before using them.
        if (GameFlow.soundEnabled) {
            this.correctSound = new MidiPlayer("/sounds/correct.wav", "audio/X-wav");
            this.correctSound.setLooping(false);
            this.correctSound.setVolume(MainCanvas.getVolume());
            this.wrongSound = new MidiPlayer("/sounds/wrong.wav", "audio/X-wav");
            this.wrongSound.setLooping(false);
            this.wrongSound.setVolume(MainCanvas.getVolume());
        }
    }

    private void playAnswerSound() {
        // Right or wrong is decided by comparing selectedAnswer with correctAnswer, so
        // selectedAnswer must be set before this call.
        if (GameFlow.soundEnabled) {
            if (this.selectedAnswer == this.correctAnswer) {
                this.correctSound.play(1);
                return;
            }
            this.wrongSound.play(1);
        }
    }

    private void shuffleQuestions() {
        // Fills the list with every question index 0 to 239, then swaps each position with a
        // random position anywhere in the list.
        for (int i = 0; i < 240; i++) {
            this.questionOrder.addElement(new Integer(i));
        }
        for (int i2 = 0; i2 < this.questionOrder.size(); i2++) {
            int a = ResourceUtil.randomInt(0, this.questionOrder.size() - 1);
            Integer num = (Integer) this.questionOrder.elementAt(a);
            Integer num2 = (Integer) this.questionOrder.elementAt(i2);
            this.questionOrder.setElementAt(num, i2);
            this.questionOrder.setElementAt(num2, a);
        }
    }

    private static int parseNumber(String str) {
        // Reads decimal digits by taking the code of '0' away from each character: "12" gives 1 *
        // 10 + 2 = 12. An empty string gives 0. Signs and non-digits are not handled.
        int i = 0;
        for (int i2 = 0; i2 < str.length(); i2++) {
            char charAt = str.charAt(i2);
            i = (i * 10) + (charAt - 48);
        }
        return i;
    }

    private void layoutButtons(Sprite sprite) {
        // Buttons 1 and 3 are centred across the background width. Buttons 0 and 2 sit to the left
        // and right of button 1 with a 2 px gap.
        this.buttonX[1] = (this.background.getWidth() - sprite.getWidth()) / 2;
        this.buttonX[3] = (this.background.getWidth() - sprite.getWidth()) / 2;
        this.buttonX[0] = (this.buttonX[1] - sprite.getWidth()) - 2;
        this.buttonX[2] = (this.buttonX[1] + sprite.getWidth()) + 2;
        // Button 1 sits four sixths down the background plus 13 px. Buttons 0 and 2 sit five
        // sixths down minus 35 px. With a 600 px background that is 100 * 4 + 13 = 413 and 500 -
        // 35 = 465 below its top.
        this.buttonY[1] = (this.background.getY() + ((this.background.getHeight() / 6) << 2)) + 13;
        // The bottom edge of button 3 lies 30 px above the bottom of the background.
        this.buttonY[3] = ((this.background.getY() + this.background.getHeight()) - sprite.getHeight()) - 30;
        this.buttonY[0] = (this.background.getY() + (this.background.getHeight() / 6) * 5) - 35;
        this.buttonY[2] = (this.background.getY() + (this.background.getHeight() / 6) * 5) - 35;
        // Each touch area holds x, y, width and height of one answer button.
        for (int i = 0; i < 4; i++) {
            if (i == 0) {
                this.answerArea0[0] = this.buttonX[0];
                this.answerArea1[0] = this.buttonX[1];
                this.answerArea2[0] = this.buttonX[2];
                this.answerArea3[0] = this.buttonX[3];
            } else if (i == 1) {
                this.answerArea0[1] = this.buttonY[0];
                this.answerArea1[1] = this.buttonY[1];
                this.answerArea2[1] = this.buttonY[2];
                this.answerArea3[1] = this.buttonY[3];
            } else if (i == 2) {
                this.answerArea0[2] = sprite.getWidth();
                this.answerArea1[2] = sprite.getWidth();
                this.answerArea2[2] = sprite.getWidth();
                this.answerArea3[2] = sprite.getWidth();
            } else {
                this.answerArea0[3] = sprite.getHeight();
                this.answerArea1[3] = sprite.getHeight();
                this.answerArea2[3] = sprite.getHeight();
                this.answerArea3[3] = sprite.getHeight();
            }
        }
    }

    private void drawFrame() {
        // Clears the screen, then paints the base layers of a frame. It is called first in each
        // frame, so the question and result drawn afterwards land on top.
        this.graphics.setColor(0, 0, 0);
        this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
        this.background.paint(this.graphics);
        // Type 1 has three answers, so button 3 is not painted. run() likewise refuses index 3 for
        // that type.
        if (getQuestionType() != 1) {
            for (int j = 0; j < 4; j++) {
                this.answerButton.setFrame(0);
                this.answerButton.setPosition(this.buttonX[j], this.buttonY[j]);
                this.answerButton.paint(this.graphics);
            }
        } else {
            for (int j = 0; j < 3; j++) {
                this.answerButton.setFrame(0);
                this.answerButton.setPosition(this.buttonX[j], this.buttonY[j]);
                this.answerButton.paint(this.graphics);
            }
        }
        this.timeIcon.setFrame(0);
        // The seconds counter is drawn just below the time icon, near the right edge of the
        // screen.
        DataSectionReader.drawNumber(this.graphics, this.secondDigits, this.secondsLeft, MainCanvas.screenWidth - this.secondDigits.getWidth() + 5, (this.timeIcon.getY() + this.timeIcon.getHeight()) + 3, -8, 17, true);
        this.timeIcon.paint(this.graphics);
        this.mascotAnim.setPosition(-40, this.background.getY() - 30);
        // During the countdown, the mascot and soft keys are left out. Otherwise the mascot
        // advances a fixed 50 ms per frame, whatever the real frame time.
        if (this.state != 1) {
            this.mascotAnim.update(50L);
            this.softKeys.setFrame(1);
            this.softKeys.paint(this.graphics);
            this.mascotAnim.paint(this.graphics);
        }
    }

    // Every block of 30 questions belongs to one question type.
    private int getQuestionType() {
        // Example: questionIndex 95 gives 95 / 30 = 3. An index outside 0 to 239 logs a message
        // and gives -1.
        for (int i = 0; i < 8; i++) {
            if (this.questionIndex / 30 == i) {
                return i;
            }
        }
        System.out.println("getNowQuTypes : " + this.questionIndex);
        return -1;
    }

    private void prepareAnswers() {
        // Every drawing path calls this on every frame. Only the first call for a question does
        // any work; later calls do nothing until run() sets correctAnswer back to -1 for the next
        // question.
        if (this.correctAnswer < 0) {
            int i;
            for (i = 0; i < this.answerOrder.length; i++) {
                // Starts from the identity order, so answerOrder[i] is i before any swap.
                this.answerOrder[i] = (byte) i;
            }
            byte[] bArr = this.answerOrder;
            // Swaps answerOrder and tokens together, so answerOrder[i] keeps the starting position
            // of the token now on button i. Token 0 of a shuffled line is the right answer.
            if (this.shuffleAnswers) {
                for (i = 0; i < bArr.length; i++) {
                    int a = ResourceUtil.randomInt(0, bArr.length - 1);
                    byte b = bArr[i];
                    String str = this.tokens[i];
                    bArr[i] = bArr[a];
                    this.tokens[i] = this.tokens[a];
                    bArr[a] = b;
                    this.tokens[a] = str;
                }
            } else {
                // Unshuffled types keep the tokens in place and read them as numbers.
                for (i = 0; i < bArr.length; i++) {
                    bArr[i] = (byte) parseNumber(this.tokens[i]);
                }
            }
            this.answerOrder = bArr;
            // Shuffled: the button whose starting position is 0 is right. If token 0 ended up on
            // button 2, then answerOrder[2] is 0 and correctAnswer becomes 2. Unshuffled: the
            // value of token 0 names the right button, so "2" makes button 2 right.
            for (i = 0; i < this.answerOrder.length; i++) {
                if (this.shuffleAnswers) {
                    if (this.answerOrder[i] == 0) {
                        this.correctAnswer = i;
                    }
                } else {
                    this.correctAnswer = this.answerOrder[0];
                }
            }
        }
    }

    private void drawAnswerFrames() {
        // Shuffled answers use each token's number as the frame. Unshuffled ones show frame i on
        // button i, because the picture order already matches the buttons. Each picture is centred
        // on its button and raised by 3 px.
        prepareAnswers();
        if (this.shuffleAnswers) {
            for (int i = 0; i < this.answerOrder.length; i++) {
                this.answerFrames.setPosition(this.buttonX[i] + ((this.answerButton.getWidth() - this.answerFrames.getWidth()) / 2), this.buttonY[i] + ((this.answerButton.getHeight() - this.answerFrames.getHeight()) / 2) - 3);
                this.answerFrames.setFrame(parseNumber(this.tokens[i]));
                this.answerFrames.paint(this.graphics);
            }
            return;
        }
        for (int i = 0; i < this.answerOrder.length; i++) {
            this.answerFrames.setPosition(this.buttonX[i] + ((this.answerButton.getWidth() - this.answerFrames.getWidth()) / 2), this.buttonY[i] + ((this.answerButton.getHeight() - this.answerFrames.getHeight()) / 2) - 3);
            this.answerFrames.setFrame(i);
            this.answerFrames.paint(this.graphics);
        }
    }

    private void drawAnswerNumbers() {
        // Draws each answer token as a number on its button, 18 px right of centre and 5 px up.
        prepareAnswers();
        for (int i = 0; i < this.answerOrder.length; i++) {
            DataSectionReader.drawNumber(this.graphics, this.answerDigits, parseNumber(this.tokens[i]), (this.buttonX[i] + ((this.answerButton.getWidth() - this.answerDigits.getWidth()) / 2)) + 18, (this.buttonY[i] + ((this.answerButton.getHeight() - this.answerDigits.getHeight()) / 2)) - 5, 0, 17, true);
        }
    }

    private void drawQuestion() {
        // Every branch draws nothing until run() has loaded questionSprite for the new question.
        // The question picture is skipped while a result shows, so resultFace, placed at the same
        // spot, takes its place.
        switch (getQuestionType()) {
            case 0:
                if (this.questionSprite != null) {
                    if (!this.showingResult) {
                        this.questionSprite.paint(this.graphics);
                    }
                    // Type 0 lines hold four answers, then four picture tokens. Tokens 4, 6 and 7
                    // go into slots 0, 2 and 4, either as a number or, for "Q", as sign frame 5.
                    // Token 5 picks sign frame 0 to 3 by the letters A to D for slot 1.
                    for (int i = 4; i < this.tokens.length; i++) {
                        switch (i) {
                            case 4:
                                if (!this.tokens[i].equals("Q")) {
                                    DataSectionReader.drawNumber(this.graphics, this.boxDigits, parseNumber(this.tokens[i]), this.slotX[0] + 15, this.slotY, 0, 17, true);
                                    break;
                                }
                                this.signs.setPosition(this.slotX[0], this.slotY);
                                this.signs.setFrame(5);
                                this.signs.paint(this.graphics);
                                break;
                            case 5:
                                this.signs.setPosition(this.slotX[1] - 3, this.slotY);
                                if (this.tokens[i].equals("A")) {
                                    this.signs.setFrame(0);
                                } else if (this.tokens[i].equals("B")) {
                                    this.signs.setFrame(1);
                                } else if (this.tokens[i].equals("C")) {
                                    this.signs.setFrame(2);
                                } else if (this.tokens[i].equals("D")) {
                                    this.signs.setFrame(3);
                                }
                                this.signs.paint(this.graphics);
                                break;
                            case 6:
                                if (!this.tokens[i].equals("Q")) {
                                    DataSectionReader.drawNumber(this.graphics, this.boxDigits, parseNumber(this.tokens[i]), this.slotX[2] + 20, this.slotY, 0, 17, true);
                                    break;
                                }
                                this.signs.setPosition(this.slotX[2], this.slotY);
                                this.signs.setFrame(5);
                                this.signs.paint(this.graphics);
                                break;
                            case 7:
                                if (!this.tokens[i].equals("Q")) {
                                    DataSectionReader.drawNumber(this.graphics, this.boxDigits, parseNumber(this.tokens[i]), this.slotX[4] + 30, this.slotY, 0, 17, true);
                                    break;
                                }
                                this.signs.setPosition(this.slotX[4], this.slotY);
                                this.signs.setFrame(5);
                                this.signs.paint(this.graphics);
                                break;
                            default:
                                break;
                        }
                    }
                    // Slot 3 always shows sign frame 4.
                    this.signs.setFrame(4);
                    this.signs.setPosition(this.slotX[3], this.slotY);
                    this.signs.paint(this.graphics);
                    // Type 0 has no separate answer drawing, so the four answer numbers are drawn
                    // here.
                    prepareAnswers();
                    for (int i2 = 0; i2 < 4; i2++) {
                        DataSectionReader.drawNumber(this.graphics, this.answerDigits, parseNumber(this.tokens[i2]), (this.buttonX[i2] + ((this.answerButton.getWidth() - this.answerDigits.getWidth()) / 2)) + 18, (this.buttonY[i2] + ((this.answerButton.getHeight() - this.answerDigits.getHeight()) / 2)) - 5, 0, 17, true);
                    }
                    return;
                }
                break;
            case 1:
                if (this.questionSprite != null) {
                    // The line's frame token chooses which picture of this type is shown.
                    this.questionSprite.setFrame(parseNumber(this.questionFrame));
                    if (!this.showingResult) {
                        this.questionSprite.paint(this.graphics);
                    }
                    this.questionAnim.paint(this.graphics);
                    prepareAnswers();
                    // Type 1 shows its three answers in fixed picture order, which matches its
                    // unshuffled answers.
                    for (int i3 = 0; i3 < 3; i3++) {
                        this.answerFrames.setPosition(this.buttonX[i3] + ((this.answerButton.getWidth() - this.answerFrames.getWidth()) / 2), this.buttonY[i3] + ((this.answerButton.getHeight() - this.answerFrames.getHeight()) / 2) - 3);
                        this.answerFrames.setFrame(i3);
                        this.answerFrames.paint(this.graphics);
                    }
                    return;
                }
                break;
            case 2:
                if (this.questionSprite != null) {
                    this.questionSprite.setFrame(parseNumber(this.questionFrame));
                    if (!this.showingResult) {
                        this.questionSprite.paint(this.graphics);
                    }
                    // Token 4 picks a fill colour for a rectangle placed from questionAnim's size.
                    // "8" and any value not listed draw no rectangle. The fill is painted before
                    // the animation, so the animation lies on top.
                    if (!this.tokens[4].equals("8")) {
                        if (this.tokens[4].equals("10")) {
                            this.graphics.setColor(255, 255, 143);
                            this.graphics.fillRect(this.questionAnim.posX + 10, this.questionAnim.getBottomY() + 15, this.questionAnim.getWidth() - 33, this.questionAnim.getHeight() - 25);
                        } else if (this.tokens[4].equals("11")) {
                            this.graphics.setColor(191, 191, 191);
                            this.graphics.fillRect(this.questionAnim.posX + 10, this.questionAnim.getBottomY() + 15, this.questionAnim.getWidth() - 33, this.questionAnim.getHeight() - 25);
                        } else if (this.tokens[4].equals("12")) {
                            this.graphics.setColor(146, 208, 80);
                            this.graphics.fillRect(this.questionAnim.posX + 10, this.questionAnim.getBottomY() + 15, this.questionAnim.getWidth() - 33, this.questionAnim.getHeight() - 25);
                        } else if (this.tokens[4].equals("13")) {
                            this.graphics.setColor(254, 56, 56);
                            this.graphics.fillRect(this.questionAnim.posX + 10, this.questionAnim.getBottomY() + 15, this.questionAnim.getWidth() - 33, this.questionAnim.getHeight() - 25);
                        } else if (this.tokens[4].equals("14")) {
                            this.graphics.setColor(0, 0, 0);
                            this.graphics.fillRect(this.questionAnim.posX + 10, this.questionAnim.getBottomY() + 15, this.questionAnim.getWidth() - 33, this.questionAnim.getHeight() - 25);
                        } else if (this.tokens[4].equals("15")) {
                            this.graphics.setColor(0, 176, 240);
                            this.graphics.fillRect(this.questionAnim.posX + 10, this.questionAnim.getBottomY() + 15, this.questionAnim.getWidth() - 33, this.questionAnim.getHeight() - 25);
                        } else if (this.tokens[4].equals("16")) {
                            this.graphics.setColor(112, 48, 160);
                            this.graphics.fillRect(this.questionAnim.posX + 10, this.questionAnim.getBottomY() + 15, this.questionAnim.getWidth() - 33, this.questionAnim.getHeight() - 25);
                        }
                    }
                    this.questionAnim.paint(this.graphics);
                    drawAnswerFrames();
                    return;
                }
                break;
            case 3:
                if (this.questionSprite != null) {
                    this.questionSprite.setFrame(parseNumber(this.questionFrame));
                    if (!this.showingResult) {
                        this.questionSprite.paint(this.graphics);
                    }
                    this.questionAnim.paint(this.graphics);
                    prepareAnswers();
                    for (int i4 = 0; i4 < this.answerOrder.length; i4++) {
                        DataSectionReader.drawNumber(this.graphics, this.answerDigits, parseNumber(this.tokens[i4]), (this.buttonX[i4] + ((this.answerButton.getWidth() - this.answerDigits.getWidth()) / 2)) + 18, (this.buttonY[i4] + ((this.answerButton.getHeight() - this.answerDigits.getHeight()) / 2)) - 5, 0, 17, true);
                    }
                    return;
                }
                break;
            case 4:
                if (this.questionSprite != null) {
                    this.questionSprite.setFrame(parseNumber(this.questionFrame));
                    if (!this.showingResult) {
                        this.questionSprite.paint(this.graphics);
                    }
                    this.questionAnim.paint(this.graphics);
                    drawAnswerFrames();
                    return;
                }
                break;
            case 5:
                if (this.questionSprite != null) {
                    this.questionSprite.setFrame(parseNumber(this.questionFrame));
                    if (!this.showingResult) {
                        this.questionSprite.paint(this.graphics);
                    }
                    this.questionAnim.paint(this.graphics);
                    drawAnswerFrames();
                    return;
                }
                break;
            case 6:
                if (this.questionSprite != null) {
                    // While previewing, type 6 shows only the animation and picture frame 0. After
                    // the preview, the line's frame and the answer numbers appear without the
                    // animation.
                    if (!this.previewing) {
                        this.questionSprite.setFrame(parseNumber(this.questionFrame));
                        drawAnswerNumbers();
                    } else {
                        this.questionAnim.paint(this.graphics);
                        this.questionSprite.setFrame(0);
                    }
                    if (!this.showingResult) {
                        this.questionSprite.paint(this.graphics);
                        return;
                    }
                }
                break;
            case 7:
                if (this.questionSprite != null) {
                    // Type 7 shows its answers and the line's frame only after the preview.
                    if (!this.previewing) {
                        this.questionSprite.setFrame(parseNumber(this.questionFrame));
                        drawAnswerFrames();
                    } else {
                        this.questionSprite.setFrame(0);
                    }
                    if (!this.showingResult) {
                        this.questionSprite.paint(this.graphics);
                    }
                    // The animation is held on frame 0 during the preview and on frame 1 after it.
                    if (this.previewing) {
                        this.questionAnim.frameIndex = 0;
                    } else {
                        this.questionAnim.frameIndex = 1;
                    }
                    this.questionAnim.paint(this.graphics);
                }
                break;
            default:
                break;
        }
    }

    // Splits the current question line into its picture frame and the space-separated tokens after it.
    private void parseQuestion() {
        // The type must be 0 to 7, because it indexes tokenCounts and lastQuestionOfType. Example
        // with five tokens: "3 12 5 7 9 a1" gives frame "3" and tokens 12, 5, 7, 9 and a1. The
        // line needs at least two spaces; with fewer, indexOf returns -1 and substring throws.
        int type = getQuestionType();
        this.spacePositions = new int[this.tokenCounts[type]];
        this.tokens = new String[this.tokenCounts[type]];
        this.lastQuestionOfType[type] = (byte) this.questionIndex;
        int firstSpace = MainCanvas.questionTexts[this.questionIndex].indexOf(" ");
        this.questionFrame = MainCanvas.questionTexts[this.questionIndex].substring(0, firstSpace);
        for (int i = 0; i < this.tokens.length; i++) {
            if (i == 0) {
                this.spacePositions[0] = MainCanvas.questionTexts[this.questionIndex].indexOf(" ", firstSpace + 1);
                this.tokens[0] = MainCanvas.questionTexts[this.questionIndex].substring(firstSpace + 1, this.spacePositions[0]);
            } else {
                // Each search starts just past the previous token's space. If no space is left,
                // the token runs to the end of the line.
                this.spacePositions[i] = MainCanvas.questionTexts[this.questionIndex].indexOf(" ", this.spacePositions[i - 1] + 1);
                if (this.spacePositions[i] != -1) {
                    this.tokens[i] = MainCanvas.questionTexts[this.questionIndex].substring(this.spacePositions[i - 1] + 1, this.spacePositions[i]);
                } else {
                    this.tokens[i] = MainCanvas.questionTexts[this.questionIndex].substring(this.spacePositions[i - 1] + 1);
                }
            }
        }
    }

    public final void run() {
        // Each pass updates the current state, renders, reads input, flushes, and sleeps toward a
        // 30 ms pass, until finished is set. An exception ends only the current pass.
        while (!finished) {
            this.frameStart = System.currentTimeMillis();
            try {
                // When the canvas is not in front, the loading screen is shown instead, until a
                // touch brings the game back.
                if (MainCanvas.foreground) {
                    // menuExitState 1 skips all game work and paints black for the rest of the
                    // pass.
                    if (this.menuExitState == 0) {
                        if (this.state == 0) {
                            // After the intro is dismissed, the next button shows frame 1 for
                            // eleven passes before the countdown starts.
                            if (this.introDismissed) {
                                this.stepCounter++;
                                if (this.state == 0) {
                                    this.nextButton.setFrame(1);
                                }
                                if (this.stepCounter > 10) {
                                    this.stepCounter = 0;
                                    this.introDismissed = false;
                                    this.state = 1;
                                }
                            }
                        } else if (this.state == 1) {
                            updateTimer();
                        } else if (this.state == 2) {
                            updateTimer();
                            // Loads the next question. It drops every question sprite so the type
                            // switch below rebuilds them, parses the new line, and resets the
                            // answer state. correctAnswer = -1 lets prepareAnswers arrange the new
                            // answers, and selectedAnswer = -2 clears the old choice.
                            if (this.nextQuestionPending) {
                                this.questionCounter++;
                                this.questionIndex = ((Integer) this.questionOrder.elementAt(this.questionCounter)).intValue();
                                int type = getQuestionType();
                                this.questionSprite = null;
                                this.answerFrames = null;
                                this.signs = null;
                                this.boxDigits = null;
                                this.questionAnim = null;
                                // Asks for a collection after dropping the old sprites, so their
                                // memory can be reclaimed before the new images load.
                                System.gc();
                                parseQuestion();
                                if (type != 1 && type != 3 && type != 4 && type != 5 && type != 6 && type != 7) {
                                    if (type == 2) {
                                        this.questionAnim = null;
                                        this.questionAnim = AnimatedSprite.loadSpriteFile(this.tokens[5], "/newsprite/");
                                        this.questionAnim.setPosition(this.areaLeft + ((this.areaWidth - this.questionAnim.getWidth()) / 2), (this.areaTop + ((this.areaHeight - this.questionAnim.getHeight()) / 2)) - 30);
                                    }
                                } else {
                                    this.questionAnim = null;
                                    this.questionAnim = AnimatedSprite.loadSpriteFile(this.tokens[4], "/newsprite/");
                                    if (type == 7) {
                                        this.questionAnim.setPosition(this.areaLeft + ((this.areaWidth - this.questionAnim.getWidth()) / 2), (this.areaTop + ((this.areaHeight - this.questionAnim.getHeight()) / 2)) - 35);
                                    } else {
                                        this.questionAnim.setPosition(this.areaLeft + ((this.areaWidth - this.questionAnim.getWidth()) / 2), (this.areaTop + ((this.areaHeight - this.questionAnim.getHeight()) / 2)) - 30);
                                    }
                                }
                                this.correctAnswer = -1;
                                this.selectedAnswer = -2;
                                this.nextQuestionPending = false;
                                // Keys come back on for the new question; every answer path turned
                                // them off.
                                MainCanvas.keyInputEnabled = true;
                            }
                            // A type's sprites are built only while questionSprite is null. That
                            // is after construction and after each question change, so loading
                            // happens once per question.
                            switch (getQuestionType()) {
                                case 0:
                                    if (this.questionSprite == null) {
                                        // Type 0 takes its numbers and signs from separate strips;
                                        // slotX and slotY give where each item goes.
                                        this.questionSprite = ResourceUtil.createSprite("/question/001.png", 1, this.questionFrameCounts[getQuestionType()]);
                                        this.questionSprite.setPosition((this.timeIcon.getX() - this.questionSprite.getWidth()) - 8, this.timeIcon.getY() + 30);
                                        this.resultFace.setPosition(this.questionSprite.getX(), this.questionSprite.getY());
                                        this.signs = ResourceUtil.createSprite("/mathgame/sign.png", 6, 1);
                                        this.boxDigits = ResourceUtil.createSprite("/mathgame/boxnumber.png", 10, 1);
                                        for (int i = 0; i < this.slotX.length; i++) {
                                            this.slotX[i] = this.areaLeft + ((this.areaWidth / 5) * i);
                                        }
                                        // Centres boxDigits vertically in the play area, offset by
                                        // the background's y.
                                        this.slotY = (this.background.getY() + this.areaTop) + ((this.areaHeight - this.boxDigits.getHeight()) / 2);
                                        this.shuffleAnswers = true;
                                    }
                                    break;
                                case 1:
                                    if (this.questionSprite == null) {
                                        this.questionSprite = ResourceUtil.createSprite("/question/101.png", 1, this.questionFrameCounts[getQuestionType()]);
                                        this.questionSprite.setPosition((this.timeIcon.getX() - this.questionSprite.getWidth()) - 8, this.timeIcon.getY() + 30);
                                        this.questionAnim = AnimatedSprite.loadSpriteFile(this.tokens[4], "/newsprite/");
                                        this.questionAnim.setPosition(this.areaLeft + ((this.areaWidth - this.questionAnim.getWidth()) / 2), (this.areaTop + ((this.areaHeight - this.questionAnim.getHeight()) / 2)) - 30);
                                        // answerFrameCounts is indexed by type minus one, so type
                                        // 1 reads index 0 and gets a strip of 3 frames.
                                        this.answerFrames = ResourceUtil.createSprite("/btof/1.png", this.answerFrameCounts[getQuestionType() - 1], 1);
                                        // Type 1 answers are not shuffled, so token 0 names the
                                        // right button.
                                        this.shuffleAnswers = false;
                                        this.resultFace.setPosition(this.questionSprite.getX(), this.questionSprite.getY());
                                    }
                                    break;
                                case 2:
                                    if (this.questionSprite == null) {
                                        this.shuffleAnswers = true;
                                        this.questionSprite = ResourceUtil.createSprite("/question/201.png", 1, this.questionFrameCounts[getQuestionType()]);
                                        this.questionSprite.setPosition((this.timeIcon.getX() - this.questionSprite.getWidth()) - 8, this.timeIcon.getY() + 30);
                                        this.questionAnim = AnimatedSprite.loadSpriteFile(this.tokens[5], "/newsprite/");
                                        this.questionAnim.setPosition(this.areaLeft + ((this.areaWidth - this.questionAnim.getWidth()) / 2), (this.areaTop + ((this.areaHeight - this.questionAnim.getHeight()) / 2)) - 30);
                                        this.answerFrames = ResourceUtil.createSprite("/btof/2.png", this.answerFrameCounts[getQuestionType() - 1], 1);
                                        this.shuffleAnswers = true;
                                        this.resultFace.setPosition(this.questionSprite.getX(), this.questionSprite.getY());
                                    }
                                    break;
                                case 3:
                                    if (this.questionSprite == null) {
                                        this.questionSprite = ResourceUtil.createSprite("/question/301.png", 1, this.questionFrameCounts[getQuestionType()]);
                                        this.questionSprite.setPosition((this.timeIcon.getX() - this.questionSprite.getWidth()) - 8, this.timeIcon.getY() + 30);
                                        this.questionAnim = AnimatedSprite.loadSpriteFile(this.tokens[4], "/newsprite/");
                                        this.questionAnim.setPosition(this.areaLeft + ((this.areaWidth - this.questionAnim.getWidth()) / 2), (this.areaTop + ((this.areaHeight - this.questionAnim.getHeight()) / 2)) - 30);
                                        this.shuffleAnswers = true;
                                        this.resultFace.setPosition(this.questionSprite.getX(), this.questionSprite.getY());
                                    }
                                    break;
                                case 4:
                                    if (this.questionSprite == null) {
                                        this.shuffleAnswers = true;
                                        this.questionSprite = ResourceUtil.createSprite("/question/401.png", 1, this.questionFrameCounts[getQuestionType()]);
                                        this.questionSprite.setPosition((this.timeIcon.getX() - this.questionSprite.getWidth()) - 8, this.timeIcon.getY() + 30);
                                        this.questionAnim = AnimatedSprite.loadSpriteFile(this.tokens[4], "/newsprite/");
                                        this.questionAnim.setPosition(this.areaLeft + ((this.areaWidth - this.questionAnim.getWidth()) / 2), (this.areaTop + ((this.areaHeight - this.questionAnim.getHeight()) / 2)) - 30);
                                        this.answerFrames = ResourceUtil.createSprite("/btof/4.png", this.answerFrameCounts[getQuestionType() - 1], 1);
                                        // The later assignment wins, so type 4 ends with
                                        // unshuffled answers.
                                        this.shuffleAnswers = false;
                                        this.resultFace.setPosition(this.questionSprite.getX(), this.questionSprite.getY());
                                    }
                                    break;
                                case 5:
                                    if (this.questionSprite == null) {
                                        this.shuffleAnswers = true;
                                        this.questionSprite = ResourceUtil.createSprite("/question/501.png", 1, this.questionFrameCounts[getQuestionType()]);
                                        this.questionSprite.setPosition((this.timeIcon.getX() - this.questionSprite.getWidth()) - 8, this.timeIcon.getY() + 30);
                                        this.questionAnim = AnimatedSprite.loadSpriteFile(this.tokens[4], "/newsprite/");
                                        this.questionAnim.setPosition(this.areaLeft + ((this.areaWidth - this.questionAnim.getWidth()) / 2), (this.areaTop + ((this.areaHeight - this.questionAnim.getHeight()) / 2)) - 30);
                                        this.answerFrames = ResourceUtil.createSprite("/btof/2.png", this.answerFrameCounts[getQuestionType() - 1], 1);
                                        this.shuffleAnswers = true;
                                        this.resultFace.setPosition(this.questionSprite.getX(), this.questionSprite.getY());
                                    }
                                    break;
                                case 6:
                                    if (this.questionSprite == null) {
                                        this.shuffleAnswers = true;
                                        this.questionSprite = ResourceUtil.createSprite("/question/601.png", 1, this.questionFrameCounts[getQuestionType()]);
                                        this.questionSprite.setPosition((this.timeIcon.getX() - this.questionSprite.getWidth()) - 8, this.timeIcon.getY() + 30);
                                        this.questionAnim = AnimatedSprite.loadSpriteFile(this.tokens[4], "/newsprite/");
                                        this.questionAnim.setPosition(this.areaLeft + ((this.areaWidth - this.questionAnim.getWidth()) / 2), (this.areaTop + ((this.areaHeight - this.questionAnim.getHeight()) / 2)) - 30);
                                        this.shuffleAnswers = true;
                                        // Type 6 opens in preview. updateTimer ends the preview
                                        // after previewSeconds ticks.
                                        this.previewing = true;
                                        this.resultFace.setPosition(this.questionSprite.getX(), this.questionSprite.getY());
                                    }
                                    break;
                                case 7:
                                    if (this.questionSprite == null) {
                                        this.shuffleAnswers = true;
                                        this.questionSprite = ResourceUtil.createSprite("/question/701.png", 1, this.questionFrameCounts[getQuestionType()]);
                                        this.questionSprite.setPosition((this.timeIcon.getX() - this.questionSprite.getWidth()) - 8, this.timeIcon.getY() + 30);
                                        this.questionAnim = AnimatedSprite.loadSpriteFile(this.tokens[4], "/newsprite/");
                                        this.questionAnim.setPosition(this.areaLeft + ((this.areaWidth - this.questionAnim.getWidth()) / 2), (this.areaTop + ((this.areaHeight - this.questionAnim.getHeight()) / 2)) - 30);
                                        this.shuffleAnswers = true;
                                        // Type 7 also opens in preview, like type 6.
                                        this.previewing = true;
                                        this.answerFrames = ResourceUtil.createSprite("/btof/7.png", this.answerFrameCounts[getQuestionType() - 1], 1);
                                        this.resultFace.setPosition(this.questionSprite.getX(), this.questionSprite.getY());
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Rendering comes after the state update, so the frame shows this pass's
                        // changes.
                        render();
                        if (this.state == 0) {
                            // Any touch or any key dismisses the instruction screen.
                            if (TouchUtil.isTouched()) {
                                this.introDismissed = true;
                            }
                            if (this.canvas.getKeyStates() != 0) {
                                this.introDismissed = true;
                            }
                        } else if (this.state == 2) {
                            switch (getQuestionType()) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                    // Types 0 to 5 take input only while time remains, no
                                    // result shows and no next question waits to load.
                                    // stepCounter is nonzero exactly while drawResult is counting.
                                    if (!this.timeUp && this.stepCounter == 0 && !this.nextQuestionPending) {
                                        // The soft key opens the pause menu. If the menu leaves
                                        // finished set, menuExitState paints black until the loop
                                        // ends.
                                        if (TouchUtil.hitTest(this.softKeyArea) == 1) {
                                            this.graphics.setColor(0, 0, 0);
                                            this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
                                            this.returnedFromMenu = true;
                                            new PauseMenu(this.canvas, this.graphics).run();
                                            if (finished) {
                                                this.menuExitState = 1;
                                            }
                                        } else if (TouchUtil.hitTest(this.answerArea0) == 1) {
                                            // A choice records the button, starts the result
                                            // display, blocks keys and scores right away.
                                            // fullRepaint makes the next flush cover the whole
                                            // screen.
                                            this.selectedAnswer = 0;
                                            this.showingResult = true;
                                            MainCanvas.keyInputEnabled = false;
                                            updateScore();
                                            this.fullRepaint = true;
                                        } else if (TouchUtil.hitTest(this.answerArea1) == 1) {
                                            this.selectedAnswer = 1;
                                            this.showingResult = true;
                                            MainCanvas.keyInputEnabled = false;
                                            updateScore();
                                            this.fullRepaint = true;
                                        } else if (TouchUtil.hitTest(this.answerArea2) == 1) {
                                            this.selectedAnswer = 2;
                                            this.showingResult = true;
                                            updateScore();
                                            MainCanvas.keyInputEnabled = false;
                                            this.fullRepaint = true;
                                        } else if (TouchUtil.hitTest(this.answerArea3) == 1 && getQuestionType() != 1) {
                                            this.selectedAnswer = 3;
                                            this.showingResult = true;
                                            MainCanvas.keyInputEnabled = false;
                                            updateScore();
                                            this.fullRepaint = true;
                                        }
                                        // Keys choose answers too: each pair of cases selects one
                                        // button index, and index 3 is refused for type 1. The
                                        // first case opens the pause menu and then applies the
                                        // current volume to both answer sounds.
                                        switch (this.canvas.getKeyStates()) {
                                            case -6:
                                                this.graphics.setColor(0, 0, 0);
                                                this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
                                                this.returnedFromMenu = true;
                                                new PauseMenu(this.canvas, this.graphics).run();
                                                if (GameFlow.soundEnabled) {
                                                    this.correctSound.setVolume(MainCanvas.getVolume());
                                                    this.wrongSound.setVolume(MainCanvas.getVolume());
                                                }
                                                break;
                                            case -4:
                                            case Canvas.KEY_NUM6:
                                                this.selectedAnswer = 2;
                                                this.showingResult = true;
                                                updateScore();
                                                MainCanvas.keyInputEnabled = false;
                                                break;
                                            case -3:
                                            case Canvas.KEY_NUM4:
                                                this.selectedAnswer = 0;
                                                this.showingResult = true;
                                                MainCanvas.keyInputEnabled = false;
                                                updateScore();
                                                break;
                                            case -2:
                                            case Canvas.KEY_NUM8:
                                                if (getQuestionType() != 1) {
                                                    this.selectedAnswer = 3;
                                                    this.showingResult = true;
                                                    MainCanvas.keyInputEnabled = false;
                                                    updateScore();
                                                }
                                                break;
                                            case -1:
                                            case Canvas.KEY_NUM2:
                                                this.selectedAnswer = 1;
                                                this.showingResult = true;
                                                MainCanvas.keyInputEnabled = false;
                                                updateScore();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    break;
                                case 6:
                                case 7:
                                    // Types 6 and 7 take touches only after the preview. A choice
                                    // sets previewing again, which hides the answers in
                                    // drawQuestion and blocks further touches; drawResult shows
                                    // the answers meanwhile.
                                    if (!this.previewing) {
                                        if (TouchUtil.hitTest(this.softKeyArea) == 1) {
                                            this.graphics.setColor(0, 0, 0);
                                            this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
                                            this.returnedFromMenu = true;
                                            new PauseMenu(this.canvas, this.graphics).run();
                                            if (finished) {
                                                this.menuExitState = 1;
                                            }
                                        } else if (TouchUtil.hitTest(this.answerArea0) == 1) {
                                            this.selectedAnswer = 0;
                                            this.showingResult = true;
                                            updateScore();
                                            MainCanvas.keyInputEnabled = false;
                                            this.previewing = true;
                                            this.fullRepaint = true;
                                        } else if (TouchUtil.hitTest(this.answerArea1) == 1) {
                                            this.selectedAnswer = 1;
                                            this.showingResult = true;
                                            updateScore();
                                            this.previewing = true;
                                            MainCanvas.keyInputEnabled = false;
                                            this.fullRepaint = true;
                                        } else if (TouchUtil.hitTest(this.answerArea2) == 1) {
                                            this.selectedAnswer = 2;
                                            this.showingResult = true;
                                            MainCanvas.keyInputEnabled = false;
                                            updateScore();
                                            this.previewing = true;
                                            this.fullRepaint = true;
                                        } else if (TouchUtil.hitTest(this.answerArea3) == 1 && getQuestionType() != 1) {
                                            this.selectedAnswer = 3;
                                            this.showingResult = true;
                                            updateScore();
                                            this.previewing = true;
                                            MainCanvas.keyInputEnabled = false;
                                            this.fullRepaint = true;
                                        }
                                        // Keys for types 6 and 7 are held to the same time and
                                        // result checks as the other types.
                                        if (!this.timeUp && this.stepCounter == 0 && !this.nextQuestionPending) {
                                            switch (this.canvas.getKeyStates()) {
                                                case -6:
                                                    this.graphics.setColor(0, 0, 0);
                                                    this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
                                                    this.returnedFromMenu = true;
                                                    new PauseMenu(this.canvas, this.graphics).run();
                                                    if (GameFlow.soundEnabled) {
                                                        this.correctSound.setVolume(MainCanvas.getVolume());
                                                        this.wrongSound.setVolume(MainCanvas.getVolume());
                                                    }
                                                    break;
                                                case -4:
                                                case Canvas.KEY_NUM6:
                                                    this.selectedAnswer = 2;
                                                    this.showingResult = true;
                                                    MainCanvas.keyInputEnabled = false;
                                                    updateScore();
                                                    this.previewing = true;
                                                    break;
                                                case -3:
                                                case Canvas.KEY_NUM4:
                                                    this.selectedAnswer = 0;
                                                    this.showingResult = true;
                                                    updateScore();
                                                    MainCanvas.keyInputEnabled = false;
                                                    this.previewing = true;
                                                    break;
                                                case -2:
                                                case Canvas.KEY_NUM8:
                                                    if (getQuestionType() != 1) {
                                                        this.selectedAnswer = 3;
                                                        this.showingResult = true;
                                                        updateScore();
                                                        this.previewing = true;
                                                        MainCanvas.keyInputEnabled = false;
                                                    }
                                                    break;
                                                case -1:
                                                case Canvas.KEY_NUM2:
                                                    this.selectedAnswer = 1;
                                                    this.showingResult = true;
                                                    updateScore();
                                                    this.previewing = true;
                                                    MainCanvas.keyInputEnabled = false;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else if (this.state == 3 && this.finishDone) {
                            if (TouchUtil.isTouched()) {
                                finished = true;
                                GameFlow.state = 5;
                                MainCanvas.stopMusic();
                            }
                            if (this.canvas.getKeyStates() != 0) {
                                finished = true;
                                GameFlow.state = 5;
                                MainCanvas.stopMusic();
                            }
                        }
                    } else {
                        this.graphics.setColor(0, 0, 0);
                        this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
                    }
                    if (this.state == 2) {
                        // Only the top strip is flushed while nothing on the play area changes.
                        if (!this.fullRepaint && !this.showingResult && !this.nextQuestionPending && !this.returnedFromMenu) {
                            this.canvas.flushGraphics(0, 0, 360, 130);
                        } else if (this.firstFrames) {
                            this.flashCounter++;
                            if (this.flashCounter > 5) {
                                this.flashCounter = 0;
                                this.fullRepaint = !this.fullRepaint;
                                this.firstFrames = false;
                            }
                            this.canvas.flushGraphics();
                        } else {
                            // A full flush uses up the request by flipping fullRepaint. An
                            // answer's true therefore gives one full flush. While a result shows,
                            // the flag keeps flipping, but the showingResult test keeps every
                            // flush full. The pass that left the pause menu flushes the menu's
                            // picture, so the next pass flushes in full too.
                            this.canvas.flushGraphics();
                            this.fullRepaint = !this.fullRepaint || this.returnedFromMenu;
                            this.returnedFromMenu = false;
                        }
                    } else {
                        this.canvas.flushGraphics();
                    }
                } else {
                    // The loading screen is built on the first pass away from the foreground and
                    // painted on later passes.
                    if (this.continueNote == null) {
                        this.continueNote = new ContinueNoteScreen(this.canvas, this.graphics);
                    } else {
                        this.continueNote.paint();
                    }
                    if (TouchUtil.isTouched()) {
                        // When play resumes by touch, the background music is set back to full
                        // volume.
                        if (MainCanvas.midiPlayer != null && !MainCanvas.foreground) {
                            MainCanvas.setVolume(100);
                            MainCanvas.midiPlayer.setVolume(MainCanvas.getVolume());
                        }
                        MainCanvas.foreground = true;
                    }
                    this.canvas.flushGraphics();
                }
                this.graphics.setColor(0, 0, 0);
                // The status text is drawn at the top left on every pass.
                this.graphics.drawString(MainCanvas.statusMessage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // While the status reads error, this shows the seconds since it was first seen.
                // After more than 5 it restarts the title music and clears errorTimerStarted, so a
                // new count begins if the error stays.
                if (MainCanvas.statusMessage == "error") {
                    this.graphics.setColor(255, 0, 0);
                    this.graphics.drawString(MainCanvas.statusMessage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    if (!this.errorTimerStarted) {
                        this.errorStartSeconds = ResourceUtil.currentSeconds();
                        this.errorTimerStarted = !this.errorTimerStarted;
                    }
                    this.graphics.setColor(255, 0, 0);
                    this.graphics.drawString(String.valueOf(ResourceUtil.currentSeconds() - this.errorStartSeconds), 200, 100, Graphics.TOP | Graphics.LEFT);
                    if (ResourceUtil.currentSeconds() - this.errorStartSeconds > 5) {
                        if (MainCanvas.midiPlayer != null) {
                            MainCanvas.midiPlayer.close();
                            MainCanvas.midiPlayer = null;
                            System.gc();
                        }
                        if (MainCanvas.midiPlayer == null) {
                            MainCanvas.midiPlayer = new MidiPlayer("/sounds/simpletitle.mid", "audio/midi");
                            MainCanvas.midiPlayer.setLooping(true);
                            MainCanvas.midiPlayer.setVolume(MainCanvas.getVolume());
                            MainCanvas.midiPlayer.play(1);
                            MainCanvas.midiPlayer.play(1);
                        }
                        this.errorTimerStarted = !this.errorTimerStarted;
                    }
                }
                // Sleeps whatever is left of a 30 ms budget, judged by this pass's time so far,
                // and at least 1 ms. 12 ms of work gives an 18 ms sleep.
                long busy = System.currentTimeMillis() - this.frameStart;
                if (busy < 30L) {
                    Thread.sleep(30L - busy);
                } else {
                    Thread.sleep(1L);
                }
            } catch (Exception e) {
                // A failed frame is skipped and the loop goes on.
            }
            this.frameEnd = System.currentTimeMillis();
            // This time includes the sleep above, and updateTimer adds it on the next pass.
            this.frameTime = this.frameEnd - this.frameStart;
        }
    }

    public final void render() {
        // Draws one frame for the current state into graphics; run() flushes it afterwards.
        if (this.state == 0) {
            drawFrame();
            this.graphics.setColor(0, 0, 0);
            // The instruction screen clears everything to black and paints only the info panel,
            // its text and the next button.
            this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
            this.infoBackground.paint(this.graphics);
            this.infoText.setFrame(0);
            this.infoText.paint(this.graphics);
            this.nextButton.paint(this.graphics);
            return;
        }
        if (this.state == 1) {
            this.graphics.setColor(0, 0, 0);
            this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
            // The sequence is set only when it changes, so the countdown animation is not
            // restarted every frame.
            if (this.countdown == 3) {
                if (this.countdownAnim.sequenceIndex != 2) {
                    this.countdownAnim.setSequence(2);
                }
            } else if (this.countdown == 2) {
                if (this.countdownAnim.sequenceIndex != 1) {
                    this.countdownAnim.setSequence(1);
                }
            } else if (this.countdown == 1 && this.countdownAnim.sequenceIndex != 0) {
                this.countdownAnim.setSequence(0);
            }
            // Advances a fixed 20 ms per frame.
            this.countdownAnim.update(20L);
            this.countdownAnim.paint(this.graphics);
            return;
        }
        if (this.state == 2) {
            // Questions are drawn in layers: base frame, then question, then verdict.
            drawFrame();
            drawQuestion();
            drawResult();
            return;
        }
        if (this.state == 3) {
            drawFrame();
            drawQuestion();
            drawResult();
            // The finish screen keeps the last question under the finish animation and runs
            // sceneRunner each frame.
            this.sceneRunner.fillBlack();
            // completeSound is null only on the first finish frame, so the closing tune starts
            // once, after the current music stops.
            if (this.completeSound == null) {
                MainCanvas.stopMusic();
                this.completeSound = new MidiPlayer("/sounds/complete.mid", "audio/midi");
                this.completeSound.setLooping(false);
                this.completeSound.setVolume(MainCanvas.getVolume());
                this.completeSound.play(1);
            }
            // frameData holds four values per frame, so length / 4 - 1 is the last frame: 40
            // values give frame 9. At that frame the animation stops, finishDone lets run() accept
            // the closing input, and keys come back on.
            if (this.finishAnim.frameIndex == this.finishAnim.frameData.length / 4 - 1) {
                this.finishAnim.frameIndex = this.finishAnim.frameData.length / 4 - 1;
                this.finishDone = true;
                MainCanvas.keyInputEnabled = true;
            } else {
                this.finishAnim.update(80L);
            }
            this.finishAnim.paint(this.graphics);
        }
    }

    private void updateTimer() {
        // Turns frame times into one-second ticks. elapsedMillis grows by frameTime until it
        // reaches 1000, and the next call performs the tick and resets it. A tick therefore lands
        // one pass after the second is full.
        if (this.state == 1) {
            if (this.elapsedMillis < 1000) {
                this.elapsedMillis = (int) (this.elapsedMillis + this.frameTime);
                return;
            }
            this.elapsedMillis = 0;
            // Three ticks take countdown from 3 to 0. The game music starts only if no music is
            // already playing, and the questions begin.
            this.countdown--;
            if (this.countdown <= 0) {
                if (MainCanvas.midiPlayer == null) {
                    MainCanvas.midiPlayer = new MidiPlayer("/sounds/game.mid", "audio/midi");
                    MainCanvas.midiPlayer.setLooping(true);
                    MainCanvas.midiPlayer.setVolume(MainCanvas.getVolume());
                    MainCanvas.midiPlayer.play(1);
                }
                this.state = 2;
                return;
            }
        } else if (this.state == 2) {
            if (this.elapsedMillis < 1000) {
                this.elapsedMillis = (int) (this.elapsedMillis + this.frameTime);
                return;
            }
            this.elapsedMillis = 0;
            // The check comes before the decrement, so timeUp is set only by a tick that finds
            // secondsLeft already at 0 or below.
            if (this.secondsLeft <= 0) {
                this.timeUp = true;
            }
            // All types lose a second per tick. Types 6 and 7 also count down the preview, which
            // pauses while a result shows.
            if (getQuestionType() != 6 && getQuestionType() != 7) {
                this.secondsLeft--;
            } else {
                this.secondsLeft--;
                if (this.previewing && !this.showingResult) {
                    this.previewSeconds--;
                    // With the first preview starting at 2, it ends after two ticks. Setting 3
                    // here makes every later preview last three ticks. fullRepaint redraws the
                    // screen with the answers shown.
                    if (this.previewSeconds == 0) {
                        this.previewing = false;
                        this.previewSeconds = 3;
                        this.fullRepaint = true;
                    }
                }
            }
            // When the clock hits 0, the finish screen starts, and keys are enabled so its closing
            // input can be read.
            if (this.secondsLeft == 0) {
                MainCanvas.keyInputEnabled = true;
                this.state = 3;
            }
        }
    }

    private void drawResult() {
        // While a result shows, this paints the verdict over the question for eleven passes, then
        // asks run() for the next question. stepCounter counts these passes and is also what
        // blocks input in run().
        if (this.showingResult) {
            this.stepCounter++;
            // Choosing an answer set previewing again for types 6 and 7, which hides their answers
            // in drawQuestion, so the answers are drawn here during the verdict.
            if (getQuestionType() == 6) {
                drawAnswerNumbers();
            } else if (getQuestionType() == 7) {
                drawAnswerFrames();
            }
            // A right answer shows mark frame 0 and face frame 0. A wrong one shows mark frame 1
            // and face frame 1, and highlights the correct button so the player sees it.
            if (this.selectedAnswer == this.correctAnswer) {
                this.resultMark.setPosition(this.areaLeft + ((this.areaWidth - this.resultMark.getWidth()) / 2), (this.areaTop + ((this.areaHeight - this.resultMark.getHeight()) / 2)) + 13);
                this.resultMark.setFrame(0);
                this.resultFace.setFrame(0);
            } else {
                this.resultMark.setPosition(this.areaLeft + ((this.areaWidth - this.resultMark.getWidth()) / 2), (this.areaTop + ((this.areaHeight - this.resultMark.getHeight()) / 2)) + 13);
                this.resultMark.setFrame(1);
                this.correctHighlight.setPosition(this.buttonX[this.correctAnswer] + 4, this.buttonY[this.correctAnswer] - 8);
                this.correctHighlight.paint(this.graphics);
                this.resultFace.setFrame(1);
            }
            // The chosen button is repainted in its pressed frame.
            if (this.selectedAnswer >= 0) {
                this.answerButton.setFrame(1);
                this.answerButton.setPosition(this.buttonX[this.selectedAnswer], this.buttonY[this.selectedAnswer]);
                this.answerButton.paint(this.graphics);
            }
            this.resultFace.paint(this.graphics);
            this.resultMark.paint(this.graphics);
            // The count passes 10 on the eleventh pass, which ends the verdict and queues the next
            // question.
            if (this.stepCounter > 10) {
                this.showingResult = false;
                this.stepCounter = 0;
                this.nextQuestionPending = true;
            }
        }
    }

    private void updateScore() {
        // Adds 6 for a right answer and takes away 2 for a wrong one, in the category of the
        // current type. Types 0 and 1 go to category 0, 2 and 3 to category 1, 4 and 5 to category
        // 2, and 6 and 7 to category 3. It also plays the matching sound, so selectedAnswer must
        // already be set.
        int type = getQuestionType();
        if (this.selectedAnswer == this.correctAnswer) {
            playAnswerSound();
            switch (type) {
                case 0:
                case 1:
                    categoryScores[0] += 6;
                    return;
                case 2:
                case 3:
                    categoryScores[1] += 6;
                    return;
                case 4:
                case 5:
                    categoryScores[2] += 6;
                    return;
                case 6:
                case 7:
                    categoryScores[3] += 6;
                    break;
                default:
                    break;
            }
            return;
        }
        if (this.selectedAnswer != this.correctAnswer) {
            playAnswerSound();
            switch (type) {
                case 0:
                case 1:
                    // A wrong answer never takes a score below 0: from 1 it drops to -1 and is
                    // clamped to 0.
                    categoryScores[0] -= 2;
                    if (categoryScores[0] < 0) {
                        categoryScores[0] = 0;
                        return;
                    }
                    break;
                case 2:
                case 3:
                    categoryScores[1] -= 2;
                    if (categoryScores[1] < 0) {
                        categoryScores[1] = 0;
                        return;
                    }
                    break;
                case 4:
                case 5:
                    categoryScores[2] -= 2;
                    if (categoryScores[2] < 0) {
                        categoryScores[2] = 0;
                        return;
                    }
                    break;
                case 6:
                case 7:
                    categoryScores[3] -= 2;
                    if (categoryScores[3] < 0) {
                        categoryScores[3] = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
