/*
 * Shows the result screen after a run in game mode 0, 1 or 2 (read from MainCanvas.gameMode),
 * saves the result and hands control back by setting GameFlow.state. The constructor loads sprites
 * while painting a loading animation, checks the saved data to see whether this run would replace
 * the stored score (answerAnim), picks a feedback animation, and starts music if none is playing.
 * runLoop then drives frames of about 30 ms: drawScreen repaints the result on each frame, a touch
 * after 50 frames opens a yes/no prompt, and a press there calls finishEvaluation, which updates
 * scores and play counts, clears the per-run data and ends the loop. scoreLevel maps the run's
 * score to a band index that the other methods use for sprite frames and for choosing animations.
 */
package unnamed;

import com.fenvinix.title.MainCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * One instance serves one pass through the result screen. runLoop returns once finished is set,
 * and nothing here clears it, so the next result needs a new instance.
 */
public final class EvaluationScreen {
    /**
     * Three-frame strip that drawLoadingFrame steps through, one frame per call, while the
     * constructor loads resources.
     */
    private Sprite loadingSprite;
    private Sprite calcSprite;
    private Sprite backgroundSprite;
    private Sprite modeSprite;
    private Sprite numberBigSprite;
    private Sprite numberBigPointSprite;
    /**
     * Digit strip with 11 frames, used for the small stored-score number to the right of
     * testSprite.
     */
    private Sprite ansNumberSprite;
    /**
     * Four frames. Frame 0 is drawn twice as a placeholder when there is no stored score. Frame
     * gameMode + 1 (or 3 in mode 2) follows the number.
     */
    private Sprite pointSprite;
    private Sprite testSprite;
    private Sprite rightSprite;
    /**
     * Holds lv.png in mode 0 and badge.png in mode 1. It is not loaded in mode 2, so mode 2
     * drawing must not touch it.
     */
    private Sprite levelSprite;
    /**
     * Holds training.png in modes 0 and 2 and dare.png in mode 1. Its frame comes from scoreLevel,
     * or is a fixed frame when no stored score exists.
     */
    private Sprite trainingSprite;
    /**
     * againSprite and againYesNoSprite stay null until the first pass of phase 1 loads them.
     */
    private Sprite againSprite;
    private Sprite againYesNoSprite;
    private Sprite summarySprite;
    /**
     * Only loaded in mode 2, where it shows the scoreLevel band as a frame.
     */
    private Sprite ageSprite;

    private TouchUtil inputHandler;
    /**
     * Created on the first pass where MainCanvas.foreground is false, and painted on the passes
     * after that.
     */
    private ContinueNoteScreen continueNote;

    private com.fenvinix.title.MainCanvas canvas;
    private Graphics graphics;
    /**
     * Darkens the painted result before the yes/no prompt is drawn over it.
     */
    private BlackScreen overlay;

    /**
     * Non-null only when this run would replace the stored score. Its presence chooses feedback
     * animation 607 and changes which training/age frames are drawn.
     */
    private AnimatedSprite answerAnim;
    private AnimatedSprite feedbackAnim;
    /**
     * Used twice. During loading, drawLoadingFrame needs it non-null. The constructor then nulls
     * it, and drawScreen loads its own copy for the first 19 frames.
     */
    private AnimatedSprite titleAnim;
    /**
     * sparkleA and sparkleB are loaded lazily, only in mode 0 at levels 3 to 6.
     */
    private AnimatedSprite sparkleA;
    private AnimatedSprite sparkleB;

    /**
     * Target y of modeSprite, set to the background top plus 15. drawScreen moves the sprite back
     * here on every frame.
     */
    private int modeY;
    private int phase; // 0=普通显示, 1=再来一次确认
    /**
     * Counts how often answerAnim has reached its last frame. At 5 the animation stops advancing.
     */
    private int blinkCount;
    /**
     * Number of drawScreen calls so far. Thresholds of 20, 30 and 50 gate the intro animation, the
     * level sprites and sparkles, and accepting the touch that opens the prompt.
     */
    private int frameCount;
    /**
     * Raw sum of MixedTestScreen.categoryScores, used only in mode 2. It is stored raw and shown
     * through clampedTime.
     */
    private int mixScore;
    /**
     * Count-up value for the big mode 0 number, raised by 2 per frame. mode3Shown plays the same
     * role for getCoordX in the other branch.
     */
    private int mode1Shown = 0;
    private int mode3Shown = 0;
    /**
     * Centre of summarySprite, cached once in mode 2 as the common apex of the four chart
     * triangles.
     */
    private int summaryCenterX;
    private int summaryCenterY;
    /**
     * Scratch value returned by the last DataSectionReader.drawNumber call. The unit or separator
     * sprite is placed from it.
     */
    private int textEndX;
    /**
     * Touch bounds for the left and right prompt buttons, four ints each, filled by
     * TouchUtil.getBounds. Zero in both first entries means not filled yet.
     */
    private int[] leftChoices = new int[4];
    private int[] rightChoices = new int[4];

    /**
     * Value of ResourceUtil.currentSeconds when the error countdown began.
     */
    private int errorStartTick;
    private long frameStartTime;
    private long frameEndTime;
    private long frameDuration;

    private boolean finished;
    /**
     * True while an error countdown is running. It is set on the first error pass and flipped back
     * after 5 seconds.
     */
    private boolean errorBlink;
    /**
     * Starts true so the first fully drawn prompt frame gets flushed. After that the prompt
     * flushes only when a button is hit.
     */
    private boolean needsFlush = true;
    private boolean isReady = false;

    /**
     * Loading order matters. Every drawLoadingFrame call needs titleAnim and the loading and calc
     * sprites, so those come first. The per-mode sprites are positioned from rightSprite and
     * backgroundSprite, so initEvaluationSprites runs before them. mixScore must exist before the
     * record and feedback checks read it.
     */
    public EvaluationScreen(com.fenvinix.title.MainCanvas canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
        inputHandler = new TouchUtil(canvas, graphics);
        overlay = new BlackScreen(canvas, graphics);
        // Chooses one of two loading animations at random: id 604 with sequence 0, or id 608 with
        // sequence 1.
        switch (ResourceUtil.randomInt(0, 1)) {
            case 0:
                titleAnim = AnimatedSprite.loadSprite(604, "/newsprite/");
                titleAnim.setSequence(0);
                break;
            case 1:
                titleAnim = AnimatedSprite.loadSprite(608, "/newsprite/");
                titleAnim.setSequence(1);
                break;
        }
        loadingSprite = ResourceUtil.createSprite("/evaluation/sys_loading.png", 1, 3);
        calcSprite = ResourceUtil.createSprite("/evaluation/calculation.png", 1, 1);

        // Puts the loading sprite at the bottom right of the area that starts at
        // TitleScreen.backgroundY and is TitleScreen.backgroundHeight tall.
        loadingSprite.setPosition(canvas.getWidth() - loadingSprite.getWidth(),
                TitleScreen.backgroundY + TitleScreen.backgroundHeight - loadingSprite.getHeight());
        // Centres calcSprite horizontally. Vertically it is centred on the canvas height, then
        // shifted down by backgroundY plus 20.
        calcSprite.setPosition((canvas.getWidth() - calcSprite.getWidth()) / 2, TitleScreen.backgroundY
                + ((canvas.getHeight() - calcSprite.getHeight()) / 2) + 20);

        ansNumberSprite = ResourceUtil.createSprite("/evaluation/ansnumber.png", 11, 1);
        // Paints the first loading frame. initEvaluationSprites adds 16 more, each followed by a
        // sleep of about 100 ms.
        drawLoadingFrame();

        pointSprite = ResourceUtil.createSprite("/evaluation/point.png", 4, 1);

        // Each case first calls initEvaluationSprites, because the level, summary and training
        // positions below are taken from rightSprite.
        switch (com.fenvinix.title.MainCanvas.gameMode) {
            case 0:
                initEvaluationSprites();
                levelSprite = ResourceUtil.createSprite("/evaluation/lv.png", 1, 8);
                // Puts the level sprite 10 px right of rightSprite's x and 50 px above its top.
                levelSprite.setPosition(rightSprite.getX() + 10, rightSprite.getY() - levelSprite.getHeight() - 50);
                trainingSprite = ResourceUtil.createSprite("/evaluation/training.png", 1, 9);
                trainingSprite.setPosition(MainCanvas.screenWidth - trainingSprite.getWidth() - 25,
                        com.fenvinix.title.MainCanvas.screenHeight / 3 + 5);
                break;

            case 1:
                initEvaluationSprites();

                levelSprite = ResourceUtil.createSprite("/evaluation/badge.png", 6, 1);
                levelSprite.setPosition(rightSprite.getX() + 50, rightSprite.getY() - levelSprite.getHeight() - 30);

                trainingSprite = ResourceUtil.createSprite("/evaluation/dare.png", 1, 7);
                trainingSprite.setPosition(MainCanvas.screenWidth - trainingSprite.getWidth() - 25,
                        com.fenvinix.title.MainCanvas.screenHeight / 3 + 5);
                break;

            case 2:
                initEvaluationSprites();

                summarySprite = ResourceUtil.createSprite("/evaluation/summary.png", 1, 1);
                summarySprite.setPosition(rightSprite.getX() + 10, rightSprite.getY() - summarySprite.getHeight() - 10);

                // Caches the summary centre for the triangle chart drawn on every mode 2 frame.
                summaryCenterX = summarySprite.getX() + summarySprite.getWidth() / 2;
                summaryCenterY = summarySprite.getY() + summarySprite.getHeight() / 2;

                trainingSprite = ResourceUtil.createSprite("/evaluation/training.png", 1, 9);
                trainingSprite.setPosition(MainCanvas.screenWidth - trainingSprite.getWidth() - 25,
                        com.fenvinix.title.MainCanvas.screenHeight / 3 + 5);

                ageSprite = ResourceUtil.createSprite("/evaluation/age.png", 1, 9);
                // Gets the same y as trainingSprite, and its x is computed from trainingSprite's
                // width.
                ageSprite.setPosition(MainCanvas.screenWidth - trainingSprite.getWidth() - 25,
                        com.fenvinix.title.MainCanvas.screenHeight / 3 + 5);
                break;
        }

        // From here on drawLoadingFrame must not be called, since it dereferences titleAnim.
        titleAnim = null;

        if (com.fenvinix.title.MainCanvas.gameMode == 2) {
            computeMixScore();
        }

        // Loads answerAnim only when finishEvaluation would overwrite the stored score. Mode 0
        // needs a higher stage value. Mode 1 needs an empty -1 slot or a lower value. Mode 2 needs
        // a higher raw mixScore.
        if (com.fenvinix.title.MainCanvas.gameMode == 0) {
            if (TitleScreen.saveData.getStage() > TitleScreen.saveData.mode0Scores[TitleScreen.selectedStage]) {
                answerAnim = AnimatedSprite.loadSprite(601, "/newsprite/");
            }
        } else if (com.fenvinix.title.MainCanvas.gameMode == 1) {
            if (TitleScreen.saveData.mode1Scores[TitleScreen.selectedStage] == -1) {
                answerAnim = AnimatedSprite.loadSprite(601, "/newsprite/");
            } else if (TitleScreen.saveData.getStage() < TitleScreen.saveData.mode1Scores[TitleScreen.selectedStage]) {
                answerAnim = AnimatedSprite.loadSprite(601, "/newsprite/");
            }
        } else if (com.fenvinix.title.MainCanvas.gameMode == 2) {
            if (mixScore > TitleScreen.saveData.mode2Score) {
                answerAnim = AnimatedSprite.loadSprite(601, "/newsprite/");
            }
        }

        // Centres the record animation horizontally, a fifth of the way down the screen plus 5 px.
        if (answerAnim != null) {
            answerAnim.setPosition((MainCanvas.screenWidth - answerAnim.getWidth()) / 2, MainCanvas.screenHeight / 5 + 5);
            answerAnim.setSequence(0);
        }

        // The feedback animation depends first on answerAnim and then on the scoreLevel band of
        // each mode.
        if (answerAnim != null) {
            feedbackAnim = AnimatedSprite.loadSprite(607, "/newsprite/");
            feedbackAnim.setSequence(0);
        } else if (com.fenvinix.title.MainCanvas.gameMode == 0) {
            // In mode 0, levels 0 and 1 use 609 and level 2 or above uses 608 sequence 1. For
            // example, stage 40 is level 2, so it gets 608.
            if (this.scoreLevel() >= 0 && this.scoreLevel() <= 1) {
                feedbackAnim = AnimatedSprite.loadSprite(609, "/newsprite/");
            } else if (this.scoreLevel() >= 2) {
                feedbackAnim = AnimatedSprite.loadSprite(608, "/newsprite/");
                feedbackAnim.setSequence(1);
            }
        } else if (com.fenvinix.title.MainCanvas.gameMode == 2) {
            // In mode 2 the band comes from clampedTime(mixScore). mixScore 45 gives 75, which is
            // level 6, so 609 is used. mixScore 90 gives 30, which is level 2, so 608 is used.
            if (this.scoreLevel() > 3) {
                feedbackAnim = AnimatedSprite.loadSprite(609, "/newsprite/");
            } else if (this.scoreLevel() <= 3) {
                feedbackAnim = AnimatedSprite.loadSprite(608, "/newsprite/");
                feedbackAnim.setSequence(1);
            }
        } else if (com.fenvinix.title.MainCanvas.gameMode == 1) {
            // Mode 1 bands run in reverse: a lower stage value gives a higher level. Level 2 or
            // above therefore means a stage value below 32.
            System.out.println("evaluations: " + this.scoreLevel());
            if (this.scoreLevel() >= 2) {
                feedbackAnim = AnimatedSprite.loadSprite(608, "/newsprite/");
                feedbackAnim.setSequence(1);
            } else {
                feedbackAnim = AnimatedSprite.loadSprite(609, "/newsprite/");
            }
        }

        // Starts the looping evaluation MIDI only if no player exists. A player that is already
        // running keeps playing.
        if (com.fenvinix.title.MainCanvas.midiPlayer == null) {
            com.fenvinix.title.MainCanvas.midiPlayer = new MidiPlayer("/sounds/evaluation.mid", "audio/midi");
            com.fenvinix.title.MainCanvas.midiPlayer.setLooping(true);
            com.fenvinix.title.MainCanvas.midiPlayer.setVolume(MainCanvas.getVolume());
            com.fenvinix.title.MainCanvas.midiPlayer.play(1);
        }
        System.gc();
    }

    /**
     * Caps a triangle leg at 63 px with no lower bound. 80 becomes 63 and 40 stays 40.
     */
    private static int clampBar(int value) {
        return value < 63 ? value : 63;
    }

    /**
     * Returns 120 minus the value, with a floor of 20. 30 gives 90, 110 gives 20 (not 10), and -5
     * gives 125.
     */
    private static int clampedTime(int value) {
        return (120 - value < 20) ? 20 : (120 - value);
    }

    /**
     * Clears to black, paints the loading and calc sprites, centres titleAnim 30 px above calc,
     * flushes, then sleeps about 100 ms. If the sleep is interrupted, the stack trace is printed
     * and the method returns early.
     */
    private void drawLoadingFrame() {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

        loadingSprite.paint(graphics);
        // Moves the three-frame loading strip on by one, so each call shows the next frame.
        loadingSprite.nextFrame();
        calcSprite.paint(graphics);

        titleAnim.setPosition(calcSprite.getX() + (calcSprite.getWidth() - titleAnim.getWidth()) / 2,
                calcSprite.getY() - titleAnim.getHeight() - 30);

        titleAnim.advanceFrame();
        titleAnim.paint(graphics);
        canvas.flushGraphics();

        try {
            Thread.sleep(100L);
            return;
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs 16 iterations so the loading animation shows 16 frames. Sprites load only at i 0 and i
     * 1, and every iteration ends with a painted and flushed frame.
     */
    private void initEvaluationSprites() {
        for (int i = 0; i < 16; i++) {
            if (i == 0) {
                backgroundSprite = ResourceUtil.createSprite("/evaluation/evaluationbk.png", 1, 1);
                backgroundSprite.setPosition((canvas.getWidth() - backgroundSprite.getWidth()) / 2,
                        TitleScreen.backgroundY);

                modeSprite = ResourceUtil.createSprite("/evaluation/mode.png", 1, 3);
                // Stores the mode sprite's y instead of positioning the sprite here, because
                // drawScreen positions it on each frame.
                modeY = backgroundSprite.getY() + 15;

                numberBigSprite = ResourceUtil.createSprite("/evaluation/numberbig.png", 11, 1);
                rightSprite = ResourceUtil.createSprite("/publicpic/right.png", 2, 1);
                numberBigPointSprite = ResourceUtil.createSprite("/evaluation/numberbigpoint.png", 3, 1);

                // Centres rightSprite within a span as wide as the background measured from x 0,
                // and sets it on the background's bottom edge.
                rightSprite.setPosition((backgroundSprite.getWidth() - rightSprite.getWidth()) / 2,
                        backgroundSprite.getY() + backgroundSprite.getHeight() - rightSprite.getHeight());
            }

            if (i == 1) {
                testSprite = ResourceUtil.createSprite("/evaluation/test.png", 1, 1);
            }

            drawLoadingFrame();
        }
    }

    /**
     * Counts digits, capped at 3. 7 gives 1, 42 gives 2, and 150 or 1234 give 3. Division
     * truncates toward zero, so -42 gives 2 and -1 gives 1.
     */
    private static int digitCount(int value) {
        return (value / 100 != 0) ? 3 : ((value / 10 != 0) ? 2 : 1);
    }

    /**
     * Fills the bounds array from the sprite's current position, only the first time. So the
     * sprite must be positioned before the call, and later moves of the button are not picked up.
     */
    private void drawChoice(int[] choice, Sprite sprite) {
        if (choice[0] == 0 && choice[1] == 0) {
            TouchUtil.getBounds(sprite, choice);
        }
    }

    /**
     * Runs until finishEvaluation sets finished. Each pass either draws the result (phase 0),
     * draws the yes/no prompt (phase 1), or shows the continue note when the app is not in the
     * foreground. It then handles the error countdown and sleeps to keep the frame pace.
     */
    public final void runLoop() {
        while (!finished) {
            frameStartTime = System.currentTimeMillis();
            if (com.fenvinix.title.MainCanvas.foreground) {
                if (phase == 0) {
                    drawScreen();

                    // A touch is ignored until frameCount passes 50, which is about 1.5 s at 30 ms
                    // frames.
                    if (frameCount > 50 && TouchUtil.isTouched()) {
                        phase = 1;
                    }

                    canvas.flushGraphics();
                }
                else if (againSprite == null) {
                    againSprite = ResourceUtil.createSprite("/evaluation/again.png", 1, 1);
                    againYesNoSprite = ResourceUtil.createSprite("/evaluation/againyesno.png", 2, 2);
                }
                else {
                    drawScreen();
                    // drawScreen runs first so the result stays visible under the darkened
                    // overlay.
                    overlay.fillBlack();

                    // Centres the prompt and the button row as one block: the vertical offset uses
                    // both heights.
                    againSprite.setPosition((com.fenvinix.title.MainCanvas.screenWidth - againSprite.getWidth()) / 2,
                            (com.fenvinix.title.MainCanvas.screenHeight - (againSprite.getHeight() + againYesNoSprite
                            .getHeight())) / 2);

                    againSprite.paint(graphics);

                    againYesNoSprite.setFrame(1);
                    // Centres the two-button row under the prompt. With a prompt 200 wide and
                    // buttons 60 wide, the left button sits at offset 70 - 30 = 40 and the right
                    // one at 100, so the row spans 40 to 160.
                    againYesNoSprite.setPosition(againSprite.getX()
                            + (againSprite.getWidth() - againYesNoSprite.getWidth()) / 2
                            - againYesNoSprite.getWidth() / 2, againSprite.getY() + againSprite.getHeight());

                    drawChoice(leftChoices, againYesNoSprite);
                    againYesNoSprite.paint(graphics);

                    // The right button is placed one button width to the right of the left one, in
                    // its unpressed frame 3.
                    againYesNoSprite.setFrame(3);
                    againYesNoSprite.setPosition(againYesNoSprite.getX() + againYesNoSprite.getWidth(),
                            againYesNoSprite.getY());

                    drawChoice(rightChoices, againYesNoSprite);
                    againYesNoSprite.paint(graphics);

                    // The right button is checked first, so if both report a hit only
                    // finishEvaluation(0) runs. After that the pair is redrawn with the right
                    // button in frame 2 and the left in frame 1.
                    if (TouchUtil.hitTest(rightChoices) == 1) {
                        needsFlush = true;
                        finishEvaluation(0);

                        againYesNoSprite.setFrame(1);
                        againYesNoSprite.setPosition(againSprite.getX()
                                + (againSprite.getWidth() - againYesNoSprite.getWidth()) / 2
                                - againYesNoSprite.getWidth() / 2, againSprite.getY() + againSprite.getHeight());

                        drawChoice(leftChoices, againYesNoSprite);
                        againYesNoSprite.paint(graphics);

                        againYesNoSprite.setFrame(2);
                        againYesNoSprite.setPosition(againYesNoSprite.getX() + againYesNoSprite.getWidth(),
                                againYesNoSprite.getY());

                        drawChoice(rightChoices, againYesNoSprite);
                        againYesNoSprite.paint(graphics);
                    }
                    else if (TouchUtil.hitTest(leftChoices) == 1) {
                        needsFlush = true;
                        finishEvaluation(1);

                        againYesNoSprite.setFrame(0);
                        againYesNoSprite.setPosition(againSprite.getX()
                                + (againSprite.getWidth() - againYesNoSprite.getWidth()) / 2
                                - againYesNoSprite.getWidth() / 2, againSprite.getY() + againSprite.getHeight());

                        drawChoice(leftChoices, againYesNoSprite);
                        againYesNoSprite.paint(graphics);

                        againYesNoSprite.setFrame(3);
                        againYesNoSprite.setPosition(againYesNoSprite.getX() + againYesNoSprite.getWidth(),
                                againYesNoSprite.getY());

                        drawChoice(rightChoices, againYesNoSprite);
                        againYesNoSprite.paint(graphics);
                    }

                    // The prompt is flushed only on its first drawn pass and on a button hit. On
                    // other passes the off-screen drawing does not reach the display.
                    if (needsFlush) {
                        canvas.flushGraphics();
                        needsFlush = false;
                    }
                }
            }
            else {
                // In the background the note is created on the first pass and painted on later
                // passes. A touch brings the screen back to the foreground.
                if (continueNote == null) {
                    continueNote = new ContinueNoteScreen(canvas, graphics);
                }
                else {
                    continueNote.paint();
                }
                if (TouchUtil.isTouched()) {
                    // On that touch, volume is set to 100 and pushed to the player, if a player
                    // exists.
                    if (com.fenvinix.title.MainCanvas.midiPlayer != null && MainCanvas.foreground == false) {
                        MainCanvas.setVolume(100);
                        com.fenvinix.title.MainCanvas.midiPlayer.setVolume(MainCanvas.getVolume());
                    }
                    com.fenvinix.title.MainCanvas.foreground = true;
                }
                canvas.flushGraphics();
            }

            // Error countdown. The first matching pass records the start second. Every pass draws
            // the elapsed seconds in red at (200, 100).
            if (com.fenvinix.title.MainCanvas.statusMessage == "error") {
                if (!errorBlink) {
                    errorStartTick = ResourceUtil.currentSeconds();
                    errorBlink = !errorBlink;
                }
                graphics.setColor(255, 0, 0);
                graphics.drawString(String.valueOf(ResourceUtil.currentSeconds() - errorStartTick), 200, 100, Graphics.TOP | Graphics.LEFT);

                // After more than 5 seconds, the player is closed and the title MIDI starts
                // looping in its place.
                if (ResourceUtil.currentSeconds() - errorStartTick > 5) {
                    if (com.fenvinix.title.MainCanvas.midiPlayer != null) {
                        com.fenvinix.title.MainCanvas.midiPlayer.close();
                        com.fenvinix.title.MainCanvas.midiPlayer = null;
                        System.gc();
                    }
                    if (com.fenvinix.title.MainCanvas.midiPlayer == null) {
                        com.fenvinix.title.MainCanvas.midiPlayer = new MidiPlayer("/sounds/simpletitle.mid", "audio/midi");
                        com.fenvinix.title.MainCanvas.midiPlayer.setLooping(true);
                        com.fenvinix.title.MainCanvas.midiPlayer.setVolume(MainCanvas.getVolume());
                        com.fenvinix.title.MainCanvas.midiPlayer.play(1);
                        com.fenvinix.title.MainCanvas.midiPlayer.play(1);
                    }
                    // Flipping errorBlink back means that if the status is still "error", the next
                    // pass starts a new countdown.
                    errorBlink = !errorBlink;
                }
            }

            frameEndTime = System.currentTimeMillis();
            frameDuration = frameEndTime - frameStartTime;

            try {

                // The frame target is 30 ms, judged by this pass's work before the sleep. A slow
                // frame still sleeps 1 ms so other threads can run.
                if (frameDuration < 30L) {
                    Thread.sleep(30L - frameDuration);
                }
                else {
                    Thread.sleep(1L);
                }
            }
            catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Adds every category score onto mixScore. mixScore is not reset here, so this must run only
     * once per instance; the constructor calls it once, in mode 2.
     */
    private int computeMixScore() {
        for (int i = 0; i < MixedTestScreen.categoryScores.length; i++) {
            mixScore += MixedTestScreen.categoryScores[i];
        }
        System.out.println("getMixTestScore() :" + mixScore);
        return mixScore;
    }

    /**
     * Repaints the whole result on each call. Shared state that changes per call: frameCount, the
     * count-up values, blinkCount, and the lazily loaded animations. Sprites drawn later appear on
     * top, which is why testSprite, modeSprite and rightSprite are painted near the end.
     */
    public final void drawScreen() {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

        backgroundSprite.paint(graphics);

        frameCount++;

        // Plays the title animation only for frames 1 to 19 and not in mode 2. It is loaded on
        // first use, because the constructor nulled the loading copy.
        if (frameCount < 20 && com.fenvinix.title.MainCanvas.gameMode != 2) {
            if (titleAnim == null) {
                titleAnim = AnimatedSprite.loadSprite(604, "/newsprite/");
                titleAnim.setSequence(0);
            }

            titleAnim.setPosition(-50, 145);
            titleAnim.update(50L);
            titleAnim.paint(graphics);
        }

        // Moves the mode sprite back to modeY on every frame. The modeY check further down
        // therefore holds whenever this placement stands.
        modeSprite.setPosition(backgroundSprite.getX() + 5, modeY);

        // testSprite sits 5 px right of modeSprite with their bottom edges aligned.
        testSprite.setPosition(modeSprite.getX() + modeSprite.getWidth() + 5,
                modeSprite.getY() + modeSprite.getHeight() - testSprite.getHeight());

        modeSprite.setFrame(com.fenvinix.title.MainCanvas.gameMode);

        int drawnDigits = 0;

        if (com.fenvinix.title.MainCanvas.gameMode == 0) {

            // -1 in the stored slot means no stored score. Otherwise the stored number is drawn
            // right after testSprite and followed by the unit mark.
            if (TitleScreen.saveData.mode0Scores[TitleScreen.selectedStage] != -1) {
                drawnDigits = digitCount(TitleScreen.saveData.mode0Scores[TitleScreen.selectedStage]);

                DataSectionReader.drawNumber(graphics, ansNumberSprite,
                        TitleScreen.saveData.mode0Scores[TitleScreen.selectedStage],
                        testSprite.getX() + testSprite.getWidth(), testSprite.getY(), 0, 0, true);

                pointSprite.setFrame(com.fenvinix.title.MainCanvas.gameMode + 1);
                // The unit goes after the drawn digits. For a stored 42 it is 2 digit widths past
                // testSprite's right edge, and 1 px higher.
                pointSprite.setPosition(testSprite.getX() + testSprite.getWidth() + drawnDigits
                        * ansNumberSprite.getWidth(), testSprite.getY() - 1);

                pointSprite.paint(graphics);
            }
            else {
                // With no stored score, frame 8 of the training sprite and two frame-0 marks stand
                // in for the number.
                trainingSprite.setFrame(8);
                trainingSprite.paint(graphics);
                pointSprite.setFrame(0);

                pointSprite.setPosition(testSprite.getX() + testSprite.getWidth() + 5, testSprite.getY());
                pointSprite.paint(graphics);
                pointSprite.setPosition(pointSprite.getX() + pointSprite.getWidth(), testSprite.getY());
                pointSprite.paint(graphics);

                pointSprite.setFrame(com.fenvinix.title.MainCanvas.gameMode + 1);
                pointSprite.setPosition(pointSprite.getX() + pointSprite.getWidth() + 2, testSprite.getY());
                pointSprite.paint(graphics);
            }

            // After frame 20: without answerAnim, frame 0 is drawn for stage 0 and scoreLevel + 1
            // otherwise. With answerAnim, scoreLevel + 1 is drawn only when a stored score exists.
            if (modeSprite.getY() <= modeY && frameCount > 20) {
                if (answerAnim == null) {
                    if (TitleScreen.saveData.getStage() == 0) {
                        trainingSprite.setFrame(0);
                    } else {
                        trainingSprite.setFrame(scoreLevel() + 1);
                    }
                    trainingSprite.paint(graphics);
                } else if (TitleScreen.saveData.mode0Scores[TitleScreen.selectedStage] != -1) {
                    trainingSprite.setFrame(scoreLevel() + 1);
                    trainingSprite.paint(graphics);
                }

                // The feedback animation only advances in phase 0, so it holds still behind the
                // prompt.
                feedbackAnim.setPosition(-50, 145);
                if (phase == 0)
                    feedbackAnim.update(60L);
                feedbackAnim.paint(graphics);
            }

            int display = 0;
            if (com.fenvinix.title.MainCanvas.gameMode == 0) {
                // Counts up by 2 per frame until it is no longer below the stage value. Stage 6
                // shows 2, 4, then 6.
                if (mode1Shown < TitleScreen.saveData.getStage()) {
                    mode1Shown += 2;
                }
                display = mode1Shown;
            } else {
                if (mode3Shown < TitleScreen.saveData.getCoordX()) {
                    mode3Shown += 2;
                }
                display = mode3Shown;
            }

            textEndX = DataSectionReader.drawNumber(graphics, numberBigSprite, display, MainCanvas.screenWidth / 2,
                    modeSprite.getY() + (modeSprite.getHeight() << 1) - 15, 0, 17, true);
            numberBigPointSprite.setFrame(com.fenvinix.title.MainCanvas.gameMode);

            // Places the unit from the digit count of the final stage value rather than the
            // count-up value.
            numberBigPointSprite.setPosition(textEndX + digitCount(TitleScreen.saveData.getStage())
                    * numberBigSprite.getWidth(), modeSprite.getY() + (modeSprite.getHeight() << 1) - 15);

            numberBigPointSprite.paint(graphics);

            // The level sprite and the sparkles further down appear only after frame 30.
            if (frameCount > 30) {
                levelSprite.setFrame(scoreLevel());
                levelSprite.paint(graphics);
            }
        }
        else if (com.fenvinix.title.MainCanvas.gameMode == 1) {
            // digitCount runs even for -1, which gives 1, but the result is only used when a
            // stored score exists.
            drawnDigits = digitCount(TitleScreen.saveData.mode1Scores[TitleScreen.selectedStage]);

            if (TitleScreen.saveData.mode1Scores[TitleScreen.selectedStage] != -1) {
                DataSectionReader.drawNumber(graphics, ansNumberSprite,
                        TitleScreen.saveData.mode1Scores[TitleScreen.selectedStage],
                        testSprite.getX() + testSprite.getWidth(), testSprite.getY(), 0, 0, true);

                pointSprite.setFrame(com.fenvinix.title.MainCanvas.gameMode + 1);
                pointSprite.setPosition(testSprite.getX() + testSprite.getWidth() + drawnDigits
                        * ansNumberSprite.getWidth(), testSprite.getY() - 1);

                pointSprite.paint(graphics);
            }
            else {
                trainingSprite.setFrame(6);
                trainingSprite.paint(graphics);
                pointSprite.setFrame(0);

                pointSprite.setPosition(testSprite.getX() + testSprite.getWidth() + 5, testSprite.getY());
                pointSprite.paint(graphics);
                pointSprite.setPosition(pointSprite.getX() + pointSprite.getWidth(), testSprite.getY());
                pointSprite.paint(graphics);

                pointSprite.setFrame(com.fenvinix.title.MainCanvas.gameMode + 1);
                pointSprite.setPosition(pointSprite.getX() + pointSprite.getWidth() + 2, testSprite.getY());
                pointSprite.paint(graphics);
            }

            if (modeSprite.getY() <= modeY && frameCount > 20) {
                if (answerAnim == null) {
                    // Unlike mode 0, mode 1 uses scoreLevel directly as the frame, with no + 1.
                    trainingSprite.setFrame(scoreLevel());
                    trainingSprite.paint(graphics);
                } else if (TitleScreen.saveData.mode1Scores[TitleScreen.selectedStage] != -1) {
                    trainingSprite.setFrame(scoreLevel());
                    trainingSprite.paint(graphics);
                }

                feedbackAnim.setPosition(-50, 145);
                if (phase == 0)
                    feedbackAnim.update(60L);
                feedbackAnim.paint(graphics);
            }

            // Draws getCoordX 65 px left of centre, then numberBigSprite itself as a separator,
            // then getCoordY, then the unit.
            textEndX = DataSectionReader.drawNumber(graphics, numberBigSprite, TitleScreen.saveData.getCoordX(),
                    MainCanvas.screenWidth / 2 - 65, modeSprite.getY() + (modeSprite.getHeight() << 1) - 15, 0, 17,
                    true);
            // Frame gameMode + 9, which is 10 in mode 1, is the separator. It is placed after the
            // getCoordX digits.
            numberBigSprite.setFrame(com.fenvinix.title.MainCanvas.gameMode + 9);

            numberBigSprite.setPosition(textEndX + digitCount(TitleScreen.saveData.getCoordX())
                    * numberBigSprite.getWidth(), modeSprite.getY() + (modeSprite.getHeight() << 1) - 15);

            numberBigSprite.paint(graphics);

            // getCoordY starts at the separator's right edge, so the separator must be positioned
            // before this call.
            textEndX = DataSectionReader.drawNumber(graphics, numberBigSprite, TitleScreen.saveData.getCoordY(),
                    numberBigSprite.getX() + numberBigSprite.getWidth(), modeSprite.getY()
                    + (modeSprite.getHeight() << 1) - 15, 0, 20, true);
            numberBigPointSprite.setFrame(com.fenvinix.title.MainCanvas.gameMode);

            numberBigPointSprite.setPosition(textEndX + digitCount(TitleScreen.saveData.getCoordY())
                    * numberBigSprite.getWidth(), modeSprite.getY() + (modeSprite.getHeight() << 1) - 15);

            numberBigPointSprite.paint(graphics);

            if (frameCount > 30) {
                levelSprite.setFrame(scoreLevel());
                levelSprite.paint(graphics);
            }
        }
        else if (com.fenvinix.title.MainCanvas.gameMode == 2) {
            // Mode 2 paints the mode sprite and re-places testSprite here as well, before the
            // shared painting at the end.
            modeSprite.setFrame(2);
            modeSprite.paint(graphics);
            testSprite.setPosition(modeSprite.getX() + modeSprite.getWidth() + 5,
                    modeSprite.getY() + modeSprite.getHeight() - testSprite.getHeight());
            // The age frame is the scoreLevel band, 0 to 8. With answerAnim it is shown only when
            // a stored mode 2 score exists.
            if (answerAnim == null) {
                ageSprite.setFrame(scoreLevel());
                ageSprite.paint(graphics);
            } else if (TitleScreen.saveData.mode2Score != -1) {
                ageSprite.setFrame(scoreLevel());
                ageSprite.paint(graphics);
            }
            if (TitleScreen.saveData.mode2Score != -1) {
                // The stored raw sum is shown through clampedTime. A stored 45 shows 75, which
                // takes 2 digits.
                drawnDigits = digitCount(clampedTime(TitleScreen.saveData.mode2Score));

                DataSectionReader.drawNumber(graphics, ansNumberSprite,
                        clampedTime(TitleScreen.saveData.mode2Score), testSprite.getX() + testSprite.getWidth(),
                        testSprite.getY(), 0, 0, true);

                pointSprite.setFrame(3);
                pointSprite.setPosition(testSprite.getX() + testSprite.getWidth() + drawnDigits
                        * ansNumberSprite.getWidth(), testSprite.getY() - 1);

                pointSprite.paint(graphics);
            }
            else {
                trainingSprite.setFrame(8);
                trainingSprite.paint(graphics);
                pointSprite.setFrame(0);

                pointSprite.setPosition(testSprite.getX() + testSprite.getWidth() + 5, testSprite.getY());
                pointSprite.paint(graphics);
                pointSprite.setPosition(pointSprite.getX() + pointSprite.getWidth(), testSprite.getY());
                pointSprite.paint(graphics);

                pointSprite.setFrame(com.fenvinix.title.MainCanvas.gameMode + 1);
                pointSprite.setPosition(pointSprite.getX() + pointSprite.getWidth() + 2, testSprite.getY());
                pointSprite.paint(graphics);
            }
            feedbackAnim.setPosition(-50, 145);
            if (phase == 0)
                feedbackAnim.update(60L);
            feedbackAnim.paint(graphics);
            summarySprite.paint(graphics);
            // Four triangles around the summary center form a chart of the category scores
            graphics.setColor(244, 6, 17);
            // The legs run along the axes: down for category 2, right for 3, left for 1 and up for
            // 0, each capped at 63 px. Scores {30, 63, 90, 10} give up 30, left 63, down 63 and
            // right 10.
            graphics.fillTriangle(summaryCenterX, summaryCenterY, summaryCenterX, summaryCenterY
                    + clampBar(MixedTestScreen.categoryScores[2]), summaryCenterX
                    + clampBar(MixedTestScreen.categoryScores[3]), summaryCenterY);
            graphics.setColor(244, 6, 17);
            graphics.fillTriangle(summaryCenterX, summaryCenterY, summaryCenterX, summaryCenterY
                    + clampBar(MixedTestScreen.categoryScores[2]), summaryCenterX
                    - clampBar(MixedTestScreen.categoryScores[1]), summaryCenterY);
            graphics.setColor(244, 6, 17);
            graphics.fillTriangle(summaryCenterX, summaryCenterY, summaryCenterX, summaryCenterY
                    - clampBar(MixedTestScreen.categoryScores[0]), summaryCenterX
                    - clampBar(MixedTestScreen.categoryScores[1]), summaryCenterY);
            graphics.setColor(244, 6, 17);
            graphics.fillTriangle(summaryCenterX, summaryCenterY, summaryCenterX, summaryCenterY
                    - clampBar(MixedTestScreen.categoryScores[0]), summaryCenterX
                    + clampBar(MixedTestScreen.categoryScores[3]), summaryCenterY);

            // The big number is clampedTime(mixScore), so mixScore 45 shows 75. The unit is placed
            // after its digit count.
            textEndX = DataSectionReader.drawNumber(graphics, numberBigSprite, clampedTime(mixScore),
                    MainCanvas.screenWidth / 2, modeSprite.getY() + (modeSprite.getHeight() << 1) - 15, 0, 17, true);
            numberBigPointSprite.setFrame(com.fenvinix.title.MainCanvas.gameMode);

            numberBigPointSprite.setPosition(textEndX + digitCount(clampedTime(mixScore))
                    * numberBigSprite.getWidth(), modeSprite.getY() + (modeSprite.getHeight() << 1) - 15);

            numberBigPointSprite.paint(graphics);
        }

        testSprite.paint(graphics);
        modeSprite.paint(graphics);

        // rightSprite always shows frame 0 here.
        rightSprite.setFrame(0);
        rightSprite.paint(graphics);

        if (frameCount > 30) {
            if (com.fenvinix.title.MainCanvas.gameMode == 0) {
                // Sparkles flank the level sprite for levels 3 to 6. Cases 3–4 and 5–6 draw the
                // same thing, and levels 0 to 2 draw nothing.
                switch (scoreLevel()) {
                    case 0:
                    case 1:
                    case 2:
                        break;

                    case 3:
                    case 4:
                        if (sparkleA == null) {
                            sparkleA = AnimatedSprite.loadSprite(600, "/newsprite/");
                            sparkleA.setSequence(0);
                        }

                        // sparkleA sits 25 px left of the level sprite. sparkleB sits near its top
                        // right corner, 20 px in and 25 px up.
                        sparkleA.setPosition(levelSprite.getX() - 25, levelSprite.getY());
                        sparkleA.update(20L);

                        sparkleA.paint(graphics);

                        if (sparkleB == null) {
                            sparkleB = AnimatedSprite.loadSprite(600, "/newsprite/");
                            sparkleB.setSequence(1);
                        }

                        sparkleB.setPosition(levelSprite.getX() + levelSprite.getWidth() - 20, levelSprite.getY() - 25);

                        sparkleB.update(20L);
                        sparkleB.paint(graphics);

                        break;

                    case 5:
                    case 6:
                        if (sparkleA == null) {
                            sparkleA = AnimatedSprite.loadSprite(600, "/newsprite/");
                            sparkleA.setSequence(0);
                        }

                        sparkleA.setPosition(levelSprite.getX() - 25, levelSprite.getY());
                        sparkleA.update(20L);

                        sparkleA.paint(graphics);

                        if (sparkleB == null) {
                            sparkleB = AnimatedSprite.loadSprite(600, "/newsprite/");
                            sparkleB.setSequence(1);
                        }

                        sparkleB.setPosition(levelSprite.getX() + levelSprite.getWidth() - 20, levelSprite.getY() - 25);

                        sparkleB.update(20L);
                        sparkleB.paint(graphics);
                        break;
                }
            }
        }

        if (answerAnim != null) {
            // frameData.length / 4 - 1 is used as the last frame index. Each frame that lands on
            // it adds to blinkCount, up to 5.
            if (answerAnim.frameIndex == (answerAnim.frameData.length / 4) - 1 && blinkCount < 5) {
                blinkCount++;
            }

            if (blinkCount < 5) {
                answerAnim.advanceFrame();
                answerAnim.paint(graphics);
            }
            else {
                // After five passes through the last frame, the animation is held on frame index
                // 3.
                answerAnim.frameIndex = 3;
                answerAnim.paint(graphics);
            }
        }
    }

    /**
     * Maps the run's score to a band index for the current gameMode. Any value outside the bands,
     * including a negative mode 0 stage, a mode 1 selectedStage outside 0 to 3, or another
     * gameMode, gives -1.
     */
    private int scoreLevel() {
        if (com.fenvinix.title.MainCanvas.gameMode == 0) {
            int score = TitleScreen.saveData.getStage();
            // Mode 0 bands over getStage: 0–14 is 0, 15–34 is 1, 35–49 is 2, 50–64 is 3, 65–74 is
            // 4, 75–84 is 5, and 85 or more is 6. For example, 52 gives 3.
            if (score >= 0 && score < 15)
                return 0;
            if (score >= 15 && score < 35)
                return 1;
            if (score >= 35 && score < 50)
                return 2;
            if (score >= 50 && score < 65)
                return 3;
            if (score >= 65 && score < 75)
                return 4;
            if (score >= 75 && score < 85)
                return 5;
            if (score >= 85) {
                return 6;
            }
        } else if (com.fenvinix.title.MainCanvas.gameMode == 1) {
            int score = TitleScreen.saveData.getStage();

            // Every selectedStage from 0 to 3 uses the same reverse bands: 0–19 is 5, 20–22 is 4,
            // 23–26 is 3, 27–31 is 2, 32–36 is 1, and 37 or more is 0. For example, 25 gives 3.
            if (TitleScreen.selectedStage == 0) {
                if (score >= 0 && score < 20)
                    return 5;
                if (score >= 20 && score < 23)
                    return 4;
                if (score >= 23 && score < 27)
                    return 3;
                if (score >= 27 && score < 32)
                    return 2;
                if (score >= 32 && score < 37)
                    return 1;
                if (score >= 37)
                    return 0;
            } else if (TitleScreen.selectedStage == 1) {
                if (score >= 0 && score < 20)
                    return 5;
                if (score >= 20 && score < 23)
                    return 4;
                if (score >= 23 && score < 27)
                    return 3;
                if (score >= 27 && score < 32)
                    return 2;
                if (score >= 32 && score < 37)
                    return 1;
                if (score >= 37)
                    return 0;
            } else if (TitleScreen.selectedStage == 2) {
                if (score >= 0 && score < 20)
                    return 5;
                if (score >= 20 && score < 23)
                    return 4;
                if (score >= 23 && score < 27)
                    return 3;
                if (score >= 27 && score < 32)
                    return 2;
                if (score >= 32 && score < 37)
                    return 1;
                if (score >= 37)
                    return 0;
            } else if (TitleScreen.selectedStage == 3) {
                if (score >= 0 && score < 20)
                    return 5;
                if (score >= 20 && score < 23)
                    return 4;
                if (score >= 23 && score < 27)
                    return 3;
                if (score >= 27 && score < 32)
                    return 2;
                if (score >= 32 && score < 37)
                    return 1;
                if (score >= 37)
                    return 0;
            }
        } else if (com.fenvinix.title.MainCanvas.gameMode == 2) {
            // The score is clampedTime(mixScore), which is at least 20, so the first band only
            // catches 20. The bands are 21–29 for 1, then one band per ten up to 70–84 for 6,
            // 85–99 for 7, and 100 or more for 8. mixScore 45 gives 75, which is 6.
            int score = clampedTime(mixScore);
            if (score >= 0 && score <= 20)
                return 0;
            if (score > 20 && score <= 29)
                return 1;
            if (score >= 30 && score <= 39)
                return 2;
            if (score >= 40 && score <= 49)
                return 3;
            if (score >= 50 && score <= 59)
                return 4;
            if (score >= 60 && score <= 69)
                return 5;
            if (score >= 70 && score <= 84)
                return 6;
            if (score > 84 && score <= 99)
                return 7;
            if (score >= 100 && score < 120)
                return 8;
            if (score >= 120) {
                return 8;
            }
        }

        return -1;
    }

    /**
     * Stores the result and then leaves the screen. The record rules match the constructor check:
     * mode 0 keeps the maximum, mode 1 keeps the minimum or fills an empty -1 slot, and mode 2
     * keeps the maximum raw sum.
     */
    private void finishEvaluation(int result) {
        // The mode 0 record is saved with saveScore1. Mode 0 play count for the stage goes up on
        // every finish.
        if (com.fenvinix.title.MainCanvas.gameMode == 0) {
            if (TitleScreen.saveData.getStage() > TitleScreen.saveData.mode0Scores[TitleScreen.selectedStage]) {
                TitleScreen.saveData.mode0Scores[TitleScreen.selectedStage] = TitleScreen.saveData.getStage();

                System.out.print("mode1_score[" + TitleScreen.selectedStage + "]: "
                        + TitleScreen.saveData.mode0Scores[TitleScreen.selectedStage]);

                TitleScreen.saveData.saveScore1();
            }

            TitleScreen.saveData.playTimes[TitleScreen.selectedStage]++;
            TitleScreen.saveData.savePlayTimes();
        }
        else if (com.fenvinix.title.MainCanvas.gameMode == 1) {
            // Mode 1 play counts are stored from index 8 + selectedStage, so they sit after the
            // mode 0 counts in the same array.
            TitleScreen.saveData.playTimes[8 + TitleScreen.selectedStage]++;
            TitleScreen.saveData.savePlayTimes();

            // The mode 1 record is written through setMode2Score and saveScore2, either into an
            // empty -1 slot or when the new stage value is lower.
            if (TitleScreen.saveData.mode1Scores[TitleScreen.selectedStage] != -1) {
                if (TitleScreen.saveData.getStage() < TitleScreen.saveData.mode1Scores[TitleScreen.selectedStage]) {
                    TitleScreen.saveData.setMode2Score(TitleScreen.selectedStage, TitleScreen.saveData.getStage());
                    TitleScreen.saveData.saveScore2();
                }
            } else {
                TitleScreen.saveData.setMode2Score(TitleScreen.selectedStage, TitleScreen.saveData.getStage());
                TitleScreen.saveData.saveScore2();
            }
        }
        else if (com.fenvinix.title.MainCanvas.gameMode == 2) {
            // The mode 2 record keeps the raw sum, not the clampedTime value shown on screen. No
            // play count is kept for this mode.
            if (mixScore > TitleScreen.saveData.mode2Score) {
                TitleScreen.saveData.mode2Score = mixScore;
                System.out.print("mode3_score: " + TitleScreen.saveData.mode2Score);
                TitleScreen.saveData.saveScore3();
            }
        }

        // Result 0 comes from the right button. It marks TitleScreen as not loaded, moves
        // GameFlow.state to 3 (mode 2) or 4, and clears the run data. Any result other than 0 or 1
        // saves but leaves the loop running.
        if (result == 0) {
            finished = true;
            TitleScreen.loaded = false;

            if (com.fenvinix.title.MainCanvas.gameMode == 2) {
                com.fenvinix.title.GameFlow.state = 3;
            }
            else {
                com.fenvinix.title.GameFlow.state = 4;
            }
            // The per-run data is cleared only after the saves above have read getStage and
            // mixScore.
            TitleScreen.saveData.clearStages();
            TitleScreen.saveData.resetCounter(0);

            // The category scores are zeroed only here, because the mode 2 chart reads them live
            // on every frame.
            for (int i = 0; i < MixedTestScreen.categoryScores.length; i++) {
                MixedTestScreen.categoryScores[i] = 0;
            }

            com.fenvinix.title.MainCanvas.stopMusic();
            // Only this path resets selectedStage. The result 1 path keeps it.
            TitleScreen.selectedStage = 0;
        }
        else if (result == 1) {
            finished = true;
            TitleScreen.loaded = true;

            if (com.fenvinix.title.MainCanvas.gameMode == 2) {
                com.fenvinix.title.GameFlow.state = 6;
            }
            else {
                com.fenvinix.title.GameFlow.state = 4;
            }

            TitleScreen.saveData.clearStages();
            TitleScreen.saveData.resetCounter(0);

            for (int i = 0; i < MixedTestScreen.categoryScores.length; i++) {
                MixedTestScreen.categoryScores[i] = 0;
            }

            com.fenvinix.title.MainCanvas.stopMusic();
        }
    }
}
