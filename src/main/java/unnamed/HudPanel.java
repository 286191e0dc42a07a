/*
 * Builds the sprites for one quiz round from the selected stage and the parsed question, then
 * paints and paces that round until the game ends or exit is requested. The constructor reads
 * shared state out of TitleScreen and stores the question frame back into it. render and its two
 * answer painters read that state on every pass, and runLoop calls render once per foreground
 * pass, between round setup and input handling. Which answer sprite exists depends on the stage,
 * so render's stage switch must only call the painter whose sprite the constructor loaded.
 */
package unnamed;

import com.fenvinix.title.MainCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws the question, the answer choices and the feedback sprite of a round,
 * and runs the round's frame loop.
 */
public final class HudPanel {

    private final TitleScreen gameState;
    private Sprite frameSprite;
    private Sprite numberSprite;
    private Sprite questionSprite;

    public HudPanel(TitleScreen parent) {
        this.gameState = parent;
        TitleScreen.initInfoScreen(parent);
        TitleScreen.setupRoundSprite(parent, AnimatedSprite.loadSprite(604, "/newsprite/"));
        // The question image is cut into one column and getSpeeds()[stage] rows, so each row is
        // one frame; render later picks the row from the question text.
        questionSprite = ResourceUtil.createSprite("/question/" + TitleScreen.selectedStage
                + "01.png", 1, TitleScreen.getSpeeds(parent)[TitleScreen.selectedStage]);
        // Placed left of the time sprite with an 8-pixel gap and 30 pixels lower: with the time
        // sprite at (200, 40) and a 100-pixel-wide question sprite, it lands at (92, 70).
        questionSprite.setPosition(TitleScreen.getTimeSprite(parent).getX()
                - questionSprite.getWidth() - 8,
                TitleScreen.getTimeSprite(parent).getY() + 30);
        // TitleScreen's own question sprite is moved to the same spot so the two stay aligned.
        TitleScreen.getQuestionSprite(parent).setPosition(questionSprite.getX(),
                questionSprite.getY());

        // Stages 1, 2, 4 and 7 draw answers only as image frames, from a strip for the stage cut
        // into getStageCount()[stage - 1] columns.
        if (TitleScreen.selectedStage == 2 || TitleScreen.selectedStage == 1
                || TitleScreen.selectedStage == 4 || TitleScreen.selectedStage == 7) {
            this.frameSprite = ResourceUtil.createSprite("/btof/" + TitleScreen.selectedStage + ".png",
                    TitleScreen.getStageCount(parent)[TitleScreen.selectedStage - 1], 1);
            System.out.println("frameScale[index - 1] : "
                    + TitleScreen.getStageCount(parent)[TitleScreen.selectedStage - 1]);
        } else if (TitleScreen.selectedStage == 5) {
            // Stage 5 switches from numbers to frames part way through (see render), so it loads
            // both sprites and reuses the stage 2 frame strip.
            numberSprite = ResourceUtil.createSprite("/btof/number.png", 10, 1);
            this.frameSprite = ResourceUtil.createSprite("/btof/2.png",
                    TitleScreen.getStageCount(parent)[TitleScreen.selectedStage - 1], 1);
        } else {
            // Every other stage draws answers only as digits from a ten-column strip; frameSprite
            // stays null there, so drawFrames must not run for those stages.
            numberSprite = ResourceUtil.createSprite("/btof/number.png", 10, 1);
        }

        // Must run before the answer array is read below, since slot 4 or 5 names the question
        // frame file.
        TitleScreen.parseCurrentQuestion(parent);

        // For these stages answer slot 4 names the question frame; stage 2 uses slot 5 instead,
        // and any other stage leaves questionFrame as it was.
        if (TitleScreen.selectedStage == 1 || TitleScreen.selectedStage == 3
                || TitleScreen.selectedStage == 4 || TitleScreen.selectedStage == 5
                || TitleScreen.selectedStage == 6 || TitleScreen.selectedStage == 7) {
            System.out.println("tempChoice[4] : " + TitleScreen.getAnswers(parent)[4]);
            gameState.questionFrame = AnimatedSprite.loadSpriteFile(TitleScreen.getAnswers(parent)[4], "/newsprite/");
            if (TitleScreen.selectedStage == 7) {
                // Centred on the panel by centerOffset, then raised 35 pixels for stage 7 and 30
                // for the others.
                gameState.questionFrame.setPosition(
                        TitleScreen.getPanelX(parent) + TitleScreen.centerOffset(parent, TitleScreen.getPanelWidth(parent),
                                gameState.questionFrame.getWidth()),
                        TitleScreen.getPanelY(parent) + TitleScreen.centerOffset(parent, TitleScreen.getPanelHeight(parent),
                                gameState.questionFrame.getHeight()) - 35);
            } else {
                gameState.questionFrame.setPosition(
                        TitleScreen.getPanelX(parent) + TitleScreen.centerOffset(parent, TitleScreen.getPanelWidth(parent),
                                gameState.questionFrame.getWidth()),
                        TitleScreen.getPanelY(parent) + TitleScreen.centerOffset(parent, TitleScreen.getPanelHeight(parent),
                                gameState.questionFrame.getHeight()) - 30);
            }
        } else if (TitleScreen.selectedStage == 2) {
            System.out.println("tempChoice[5] : " + TitleScreen.getAnswers(parent)[5]);
            gameState.questionFrame = AnimatedSprite.loadSpriteFile(TitleScreen.getAnswers(parent)[5], "/newsprite/");
            gameState.questionFrame.setPosition(
                    TitleScreen.getPanelX(parent) + TitleScreen.centerOffset(parent, TitleScreen.getPanelWidth(parent),
                            gameState.questionFrame.getWidth()),
                    TitleScreen.getPanelY(parent) + TitleScreen.centerOffset(parent, TitleScreen.getPanelHeight(parent),
                            gameState.questionFrame.getHeight()) - 30);
        }

        if (TitleScreen.selectedStage == 4) {
            // With shuffle off, drawFrames paints frame i on button i instead of the frame named
            // by the answer.
            TitleScreen.setShuffle(parent, false);
        }
    }

    /**
     * Renders the current frame.
     */
    public final void render() {
        Graphics p = gameState.graphics;
        TitleScreen c = gameState;

        // The title background is painted first so everything after it draws on top.
        TitleScreen.paintTitle(c);
        // Stages 6 and 7 show frame 0 until the timeout flag is set and only then the frame parsed
        // from the question text; other stages show that frame at once. In every case the question
        // sprite is hidden while feedback is showing.
        if (TitleScreen.selectedStage == 6 || TitleScreen.selectedStage == 7) {
            if (!TitleScreen.isTimeoutFlag(c)) {
                questionSprite.setFrame(0);
                if (!c.showingFeedback) {
                    questionSprite.paint(p);
                }
            } else {
                questionSprite.setFrame(TitleScreen.parseInt(TitleScreen.getQuestionText(c)));
                if (!c.showingFeedback) {
                    questionSprite.paint(p);
                }
            }
        } else {
            questionSprite.setFrame(TitleScreen.parseInt(TitleScreen.getQuestionText(gameState)));
            if (!c.showingFeedback) {
                questionSprite.paint(p);
            }
        }

        // In stage 2, slot 4 values "10" through "16" each pick a fill colour; "8" and any other
        // value draw no fill. The fill starts 10 pixels right of posX and 15 below getBottomY, is
        // 33 narrower and 25 shorter than the frame, and is painted before the frame so the
        // frame's image lies over it.
        if (TitleScreen.selectedStage == 2 && !TitleScreen.getAnswers(gameState)[4].equals("8")) {
            if (TitleScreen.getAnswers(gameState)[4].equals("10")) {
                p.setColor(255, 255, 143);
                p.fillRect(gameState.questionFrame.posX + 10,
                        gameState.questionFrame.getBottomY() + 15,
                        gameState.questionFrame.getWidth() - 33,
                        gameState.questionFrame.getHeight() - 25);
            } else if (TitleScreen.getAnswers(gameState)[4].equals("11")) {
                p.setColor(191, 191, 191);
                p.fillRect(gameState.questionFrame.posX + 10,
                        gameState.questionFrame.getBottomY() + 15,
                        gameState.questionFrame.getWidth() - 33,
                        gameState.questionFrame.getHeight() - 25);
            } else if (TitleScreen.getAnswers(gameState)[4].equals("12")) {
                p.setColor(146, 208, 80);
                p.fillRect(gameState.questionFrame.posX + 10,
                        gameState.questionFrame.getBottomY() + 15,
                        gameState.questionFrame.getWidth() - 33,
                        gameState.questionFrame.getHeight() - 25);
            } else if (TitleScreen.getAnswers(gameState)[4].equals("13")) {
                p.setColor(254, 56, 56);
                p.fillRect(gameState.questionFrame.posX + 10,
                        gameState.questionFrame.getBottomY() + 15,
                        gameState.questionFrame.getWidth() - 33,
                        gameState.questionFrame.getHeight() - 25);
            } else if (TitleScreen.getAnswers(gameState)[4].equals("14")) {
                p.setColor(0, 0, 0);
                p.fillRect(gameState.questionFrame.posX + 10,
                        gameState.questionFrame.getBottomY() + 15,
                        gameState.questionFrame.getWidth() - 33,
                        gameState.questionFrame.getHeight() - 25);
            } else if (TitleScreen.getAnswers(gameState)[4].equals("15")) {
                p.setColor(0, 176, 240);
                p.fillRect(gameState.questionFrame.posX + 10,
                        gameState.questionFrame.getBottomY() + 15,
                        gameState.questionFrame.getWidth() - 33,
                        gameState.questionFrame.getHeight() - 25);
            } else if (TitleScreen.getAnswers(gameState)[4].equals("16")) {
                p.setColor(112, 48, 160);
                p.fillRect(gameState.questionFrame.posX + 10,
                        gameState.questionFrame.getBottomY() + 15,
                        gameState.questionFrame.getWidth() - 33,
                        gameState.questionFrame.getHeight() - 25);
            }
        }

        // Painted after any colour fill and before the answers, so the answers appear over it.
        c.questionFrame.paint(p);

        // Each case calls only the painter whose sprite the constructor loaded; stage 5 uses
        // numbers for question indexes below 50 and frames from 50 on.
        switch (TitleScreen.selectedStage) {
            case 1:
            case 2:
            case 4:
                drawFrames();
                break;
            case 3:
                drawNumbers();
                break;
            case 5:
                if (TitleScreen.getQuestionIndex(c) < 50) {
                    drawNumbers();
                } else {
                    drawFrames();
                }
                break;
            case 6:
                // Stage 6 reveals its numeric answers only after timeout, first clearing a white
                // rectangle just inside the question frame.
                if (TitleScreen.isTimeoutFlag(c)) {
                    p.setColor(255, 255, 255);
                    p.fillRect(gameState.questionFrame.posX,
                            gameState.questionFrame.getBottomY() + 5,
                            gameState.questionFrame.getWidth() - 5,
                            gameState.questionFrame.getHeight() - 10);
                    drawNumbers();
                }
                break;
            case 7:
                // Stage 7 keeps the question frame hidden until timeout; on timeout it shows it,
                // asks for a full-screen flush and draws the frame answers.
                if (TitleScreen.isTimeoutFlag(c)) {
                    TitleScreen.setRefreshNeeded(c, true);
                    gameState.questionFrame.visible = true;
                    drawFrames();
                } else {
                    gameState.questionFrame.visible = false;
                }
                break;
        }

        // During feedback, stages 6 and 7 draw their answers whatever the timeout flag says, so
        // the choices stay visible with the feedback.
        if (c.showingFeedback) {
            if (TitleScreen.selectedStage == 6) {
                drawNumbers();
            } else if (TitleScreen.selectedStage == 7) {
                drawFrames();
            }
        }

        // Answer-phase and animation updates run after painting, and the info screen is painted
        // last so it overlays the round.
        TitleScreen.updateAnswerPhase(c);
        TitleScreen.completeAnimation(c);
        TitleScreen.paintInfoScreen(c);
    }

    /**
     * Lets TitleScreen shuffle, then draws each answer value with the digit sprite on its button.
     * The loop runs over the order array's length, so the answer and button coordinate arrays must
     * be at least that long. Each number sits at the button's centerOffset position, moved 18
     * pixels right and 5 up, anchored top-centre.
     */
    private void drawNumbers() {
        TitleScreen.shuffleAnswers(gameState);
        for (int i = 0; i < TitleScreen.getOrder(gameState).length; i++) {
            DataSectionReader.drawNumber(gameState.graphics, numberSprite,
                    TitleScreen.parseInt(TitleScreen.getAnswers(gameState)[i]),
                    TitleScreen.getButtonX(gameState)[i]
                    + TitleScreen.centerOffset(gameState, TitleScreen.getButton(gameState).getWidth(),
                            numberSprite.getWidth()) + 18,
                    TitleScreen.getButtonY(gameState)[i]
                    + TitleScreen.centerOffset(gameState, TitleScreen.getButton(gameState).getHeight(),
                            numberSprite.getHeight()) - 5,
                    0, Graphics.TOP | Graphics.HCENTER, true);
        }
    }

    /**
     * Places frameSprite on each button at its centerOffset position, 3 pixels up. With shuffle
     * on, the frame drawn is the integer value of the answer in that slot; with it off, as stage 4
     * sets, slot i shows frame i, so four buttons show frames 0 to 3 in button order.
     */
    private void drawFrames() {
        TitleScreen.shuffleAnswers(gameState);

        if (TitleScreen.isShuffle(gameState)) {
            for (int i = 0; i < TitleScreen.getOrder(gameState).length; i++) {
                frameSprite.setPosition(
                        TitleScreen.getButtonX(gameState)[i]
                        + TitleScreen.centerOffset(gameState, TitleScreen.getButton(gameState).getWidth(),
                                frameSprite.getWidth()),
                        TitleScreen.getButtonY(gameState)[i]
                        + TitleScreen.centerOffset(gameState, TitleScreen.getButton(gameState).getHeight(),
                                frameSprite.getHeight()) - 3);
                frameSprite.setFrame(TitleScreen.parseInt(TitleScreen.getAnswers(gameState)[i]));
                frameSprite.paint(gameState.graphics);
            }
        } else {
            for (int i = 0; i < TitleScreen.getOrder(gameState).length; i++) {
                frameSprite.setPosition(
                        TitleScreen.getButtonX(gameState)[i]
                        + TitleScreen.centerOffset(gameState, TitleScreen.getButton(gameState).getWidth(),
                                frameSprite.getWidth()),
                        TitleScreen.getButtonY(gameState)[i]
                        + TitleScreen.centerOffset(gameState, TitleScreen.getButton(gameState).getHeight(),
                                frameSprite.getHeight()) - 3);
                frameSprite.setFrame(i);
                frameSprite.paint(gameState.graphics);
            }
        }
    }

    /**
     * Runs one pass per iteration until gameEnded or exitRequested is set. In the foreground it
     * sets up the round, updates timers, renders and handles input, in that order; in the
     * background it only runs effects and waits for a touch.
     */
    public final void runLoop() {
        while (!TitleScreen.gameEnded && !TitleScreen.exitRequested) {
            // Start time of the pass, used below for both the sleep length and the tick delta.
            TitleScreen.setTimerStart(gameState, System.currentTimeMillis());

            if (MainCanvas.foreground) {
                TitleScreen.setupRound(gameState);
                TitleScreen.updateTimers(gameState);
                render();
                TitleScreen.handleInput(gameState);
            } else {
                TitleScreen.runEffects(gameState);

                // A touch sets the volume to 100, applies it when a MIDI player exists, and
                // returns the loop to the foreground from the next pass.
                if (TouchUtil.isTouched()) {
                    if (MainCanvas.midiPlayer != null && !MainCanvas.foreground) {
                        MainCanvas.setVolume(100);
                        MainCanvas.midiPlayer.setVolume(MainCanvas.getVolume());
                    }
                    MainCanvas.foreground = true;
                }
            }

            // Any of these states forces a full-screen flush; otherwise only the 360 by 180 region
            // at the top-left corner is flushed.
            if (TitleScreen.isRefreshNeeded(gameState) || gameState.showingFeedback
                    || TitleScreen.isRoundOver(gameState) || TitleScreen.isIntroShowing(gameState)
                    || TitleScreen.isShowingInfo(gameState) || TitleScreen.isSoftKeyPressed(gameState)
                    || TitleScreen.isAnswerPending(gameState)) {
                gameState.canvas.flushGraphics();
                // The pass that left the pause menu flushes the menu's picture, so the next pass
                // flushes in full too.
                TitleScreen.setRefreshNeeded(gameState, !TitleScreen.isRefreshNeeded(gameState) || TitleScreen.isSoftKeyPressed(gameState));
                // The soft-key state has already been folded into the refresh flag, so it is reset
                // here. Together: refresh off becomes on, and refresh on becomes off unless a soft
                // key was pressed.
                TitleScreen.clearSoftKeyPressed(gameState, false);
            } else {
                gameState.canvas.flushGraphics(0, 0, 360, 180);
            }

            // Game mode 0 checks the sound against one MIDI file, every other mode against the
            // other.
            if (MainCanvas.gameMode == 0) {
                TitleScreen.checkErrorSound(gameState, "trademode.mid");
            } else {
                TitleScreen.checkErrorSound(gameState, "game.mid");
            }

            // Paces passes to about 30 milliseconds: a pass that took 12 ms sleeps 18 ms, and one
            // that took 30 ms or more still sleeps 1 ms. Interruptions are ignored.
            try {
                long busy = System.currentTimeMillis() - TitleScreen.getTimerStart(gameState);
                if (busy < 30) {
                    Thread.sleep(30 - busy);
                } else {
                    Thread.sleep(1);
                }
            } catch (Exception e) {
            }

            TitleScreen.setFrameTime(gameState, System.currentTimeMillis());
            // The delta covers the work plus the sleep, so a 12 ms pass yields about 30.
            TitleScreen.setTickDelta(gameState, TitleScreen.getFrameTime(gameState) - TitleScreen.getTimerStart(gameState));
        }
    }
}
