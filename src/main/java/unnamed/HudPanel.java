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
        // The round is prepared and the push sprite is loaded before the question sprite. Its
        // position is taken from the menu cursor, so the cursor must already be placed.
        TitleScreen.prepareRound(parent);
        TitleScreen.setPushSprite(parent, AnimatedSprite.loadSpriteById(604, "/newsprite/"));
        questionSprite = ResourceUtil.createSprite("/question/" + TitleScreen.selectedStage
                + "01.png", 1, TitleScreen.getSprites(parent)[TitleScreen.selectedStage]);
        questionSprite.setPosition(TitleScreen.getMenuCursor(parent).getX()
                - questionSprite.getWidth() - 8,
                TitleScreen.getMenuCursor(parent).getY() + 30);
        TitleScreen.getPushSprite(parent).setPosition(questionSprite.getX(),
                questionSprite.getY());

        // Stages 1, 2, 4 and 7 draw answers as frames. Stage 5 needs both frames and numbers
        // because render picks one at run time. Other stages use numbers only.
        if (TitleScreen.selectedStage == 2 || TitleScreen.selectedStage == 1
                || TitleScreen.selectedStage == 4 || TitleScreen.selectedStage == 7) {
            this.frameSprite = ResourceUtil.createSprite("/btof/" + TitleScreen.selectedStage + ".png",
                    TitleScreen.getFrameScales(parent)[TitleScreen.selectedStage - 1], 1);
            System.out.println("frameScale[index - 1] : "
                    + TitleScreen.getFrameScales(parent)[TitleScreen.selectedStage - 1]);
        } else if (TitleScreen.selectedStage == 5) {
            numberSprite = ResourceUtil.createSprite("/btof/number.png", 10, 1);
            this.frameSprite = ResourceUtil.createSprite("/btof/2.png",
                    TitleScreen.getFrameScales(parent)[TitleScreen.selectedStage - 1], 1);
        } else {
            numberSprite = ResourceUtil.createSprite("/btof/number.png", 10, 1);
        }

        TitleScreen.refreshSprites(parent);

        // Stages 1 and 3 to 7 take their feedback sprite from choice 4, stage 2 from choice 5.
        // Stage 7 sits 35 pixels higher instead of 30. Any other stage leaves feedbackSprite
        // unset, and render paints it anyway.
        if (TitleScreen.selectedStage == 1 || TitleScreen.selectedStage == 3
                || TitleScreen.selectedStage == 4 || TitleScreen.selectedStage == 5
                || TitleScreen.selectedStage == 6 || TitleScreen.selectedStage == 7) {
            System.out.println("tempChoice[4] : " + TitleScreen.getChoices(parent)[4]);
            gameState.feedbackSprite = AnimatedSprite.loadSprite(TitleScreen.getChoices(parent)[4], "/newsprite/");
            if (TitleScreen.selectedStage == 7) {
                gameState.feedbackSprite.setPosition(
                        TitleScreen.getBaseX(parent) + TitleScreen.alignOffset(parent, TitleScreen.getAnchorX(parent),
                                gameState.feedbackSprite.getWidth()),
                        TitleScreen.getBaseY(parent) + TitleScreen.alignOffset(parent, TitleScreen.getAnchorY(parent),
                                gameState.feedbackSprite.getHeight()) - 35);
            } else {
                gameState.feedbackSprite.setPosition(
                        TitleScreen.getBaseX(parent) + TitleScreen.alignOffset(parent, TitleScreen.getAnchorX(parent),
                                gameState.feedbackSprite.getWidth()),
                        TitleScreen.getBaseY(parent) + TitleScreen.alignOffset(parent, TitleScreen.getAnchorY(parent),
                                gameState.feedbackSprite.getHeight()) - 30);
            }
        } else if (TitleScreen.selectedStage == 2) {
            System.out.println("tempChoice[5] : " + TitleScreen.getChoices(parent)[5]);
            gameState.feedbackSprite = AnimatedSprite.loadSprite(TitleScreen.getChoices(parent)[5], "/newsprite/");
            gameState.feedbackSprite.setPosition(
                    TitleScreen.getBaseX(parent) + TitleScreen.alignOffset(parent, TitleScreen.getAnchorX(parent),
                            gameState.feedbackSprite.getWidth()),
                    TitleScreen.getBaseY(parent) + TitleScreen.alignOffset(parent, TitleScreen.getAnchorY(parent),
                            gameState.feedbackSprite.getHeight()) - 30);
        }

        if (TitleScreen.selectedStage == 4) {
            TitleScreen.setFeedbackShown(parent, false);
        }
    }

    /**
     * Renders the current frame.
     */
    public final void render() {
        Graphics p = gameState.graphics;
        TitleScreen c = gameState;

        TitleScreen.advanceTimer(c);
        // In stages 6 and 7 outside yes/no mode the question always shows frame 0.
        if (TitleScreen.selectedStage == 6 || TitleScreen.selectedStage == 7) {
            if (!TitleScreen.isYesNoMode(c)) {
                questionSprite.setFrame(0);
                if (!c.showingFeedback) {
                    questionSprite.paint(p);
                }
            } else {
                questionSprite.setFrame(TitleScreen.loadQuestions(TitleScreen.getFrameIndex(c)));
                if (!c.showingFeedback) {
                    questionSprite.paint(p);
                }
            }
        } else {
            questionSprite.setFrame(TitleScreen.loadQuestions(TitleScreen.getFrameIndex(gameState)));
            if (!c.showingFeedback) {
                questionSprite.paint(p);
            }
        }

        // In stage 2 a choice-4 value from 10 to 16 fills a colored box behind the feedback
        // sprite. The value 8 and any other value get no box.
        if (TitleScreen.selectedStage == 2 && !TitleScreen.getChoices(gameState)[4].equals("8")) {
            if (TitleScreen.getChoices(gameState)[4].equals("10")) {
                p.setColor(255, 255, 143);
                p.fillRect(gameState.feedbackSprite.posX + 10,
                        gameState.feedbackSprite.getBottomY() + 15,
                        gameState.feedbackSprite.getWidth() - 33,
                        gameState.feedbackSprite.getHeight() - 25);
            } else if (TitleScreen.getChoices(gameState)[4].equals("11")) {
                p.setColor(191, 191, 191);
                p.fillRect(gameState.feedbackSprite.posX + 10,
                        gameState.feedbackSprite.getBottomY() + 15,
                        gameState.feedbackSprite.getWidth() - 33,
                        gameState.feedbackSprite.getHeight() - 25);
            } else if (TitleScreen.getChoices(gameState)[4].equals("12")) {
                p.setColor(146, 208, 80);
                p.fillRect(gameState.feedbackSprite.posX + 10,
                        gameState.feedbackSprite.getBottomY() + 15,
                        gameState.feedbackSprite.getWidth() - 33,
                        gameState.feedbackSprite.getHeight() - 25);
            } else if (TitleScreen.getChoices(gameState)[4].equals("13")) {
                p.setColor(254, 56, 56);
                p.fillRect(gameState.feedbackSprite.posX + 10,
                        gameState.feedbackSprite.getBottomY() + 15,
                        gameState.feedbackSprite.getWidth() - 33,
                        gameState.feedbackSprite.getHeight() - 25);
            } else if (TitleScreen.getChoices(gameState)[4].equals("14")) {
                p.setColor(0, 0, 0);
                p.fillRect(gameState.feedbackSprite.posX + 10,
                        gameState.feedbackSprite.getBottomY() + 15,
                        gameState.feedbackSprite.getWidth() - 33,
                        gameState.feedbackSprite.getHeight() - 25);
            } else if (TitleScreen.getChoices(gameState)[4].equals("15")) {
                p.setColor(0, 176, 240);
                p.fillRect(gameState.feedbackSprite.posX + 10,
                        gameState.feedbackSprite.getBottomY() + 15,
                        gameState.feedbackSprite.getWidth() - 33,
                        gameState.feedbackSprite.getHeight() - 25);
            } else if (TitleScreen.getChoices(gameState)[4].equals("16")) {
                p.setColor(0, 176, 240);
                p.fillRect(gameState.feedbackSprite.posX + 10,
                        gameState.feedbackSprite.getBottomY() + 15,
                        gameState.feedbackSprite.getWidth() - 33,
                        gameState.feedbackSprite.getHeight() - 25);
            }
        }

        c.feedbackSprite.paint(p);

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
                // Stage 5 shows numbers until the round's correct count reaches 50, then frames.
                if (TitleScreen.getRoundCorrect(c) < 50) {
                    drawNumbers();
                } else {
                    drawFrames();
                }
                break;
            case 6:
                if (TitleScreen.isYesNoMode(c)) {
                    p.setColor(255, 255, 255);
                    p.fillRect(gameState.feedbackSprite.posX,
                            gameState.feedbackSprite.getBottomY() + 5,
                            gameState.feedbackSprite.getWidth() - 5,
                            gameState.feedbackSprite.getHeight() - 10);
                    drawNumbers();
                }
                break;
            case 7:
                if (TitleScreen.isYesNoMode(c)) {
                    // Stage 7 in yes/no mode marks the stage done and shows the feedback sprite on
                    // every frame it renders.
                    TitleScreen.setStageDone(c, true);
                    gameState.feedbackSprite.visible = 1;
                    drawFrames();
                } else {
                    gameState.feedbackSprite.visible = 0;
                }
                break;
        }

        if (c.showingFeedback) {
            if (TitleScreen.selectedStage == 6) {
                drawNumbers();
            } else if (TitleScreen.selectedStage == 7) {
                drawFrames();
            }
        }

        TitleScreen.advanceTicks(c);
        TitleScreen.updateTimer(c);
        TitleScreen.updateCountdown(c);
    }

    private void drawNumbers() {
        TitleScreen.prepareDraw(gameState);
        // One answer is drawn per question. The choice, answerX and answerY arrays must be at
        // least as long as the questions array.
        for (int i = 0; i < TitleScreen.getQuestions(gameState).length; i++) {
            DataSectionReader.drawNumber(gameState.graphics, numberSprite,
                    TitleScreen.parseInt(TitleScreen.getChoices(gameState)[i]),
                    TitleScreen.getAnswerX(gameState)[i]
                    + TitleScreen.alignOffset(gameState, TitleScreen.getCompleteSprite(gameState).getWidth(),
                            numberSprite.getWidth()) + 18,
                    TitleScreen.getAnswerY(gameState)[i]
                    + TitleScreen.alignOffset(gameState, TitleScreen.getCompleteSprite(gameState).getHeight(),
                            numberSprite.getHeight()) - 5,
                    0, Graphics.TOP | Graphics.HCENTER, true);
        }
    }

    private void drawFrames() {
        TitleScreen.prepareDraw(gameState);

        // In answer mode each frame index comes from the parsed choice. Otherwise slot i shows
        // frame i.
        if (TitleScreen.isAnswerMode(gameState)) {
            for (int i = 0; i < TitleScreen.getQuestions(gameState).length; i++) {
                frameSprite.setPosition(
                        TitleScreen.getAnswerX(gameState)[i]
                        + TitleScreen.alignOffset(gameState, TitleScreen.getCompleteSprite(gameState).getWidth(),
                                frameSprite.getWidth()),
                        TitleScreen.getAnswerY(gameState)[i]
                        + TitleScreen.alignOffset(gameState, TitleScreen.getCompleteSprite(gameState).getHeight(),
                                frameSprite.getHeight()) - 3);
                frameSprite.setFrame(TitleScreen.parseInt(TitleScreen.getChoices(gameState)[i]));
                frameSprite.paint(gameState.graphics);
            }
        } else {
            for (int i = 0; i < TitleScreen.getQuestions(gameState).length; i++) {
                frameSprite.setPosition(
                        TitleScreen.getAnswerX(gameState)[i]
                        + TitleScreen.alignOffset(gameState, TitleScreen.getCompleteSprite(gameState).getWidth(),
                                frameSprite.getWidth()),
                        TitleScreen.getAnswerY(gameState)[i]
                        + TitleScreen.alignOffset(gameState, TitleScreen.getCompleteSprite(gameState).getHeight(),
                                frameSprite.getHeight()) - 3);
                frameSprite.setFrame(i);
                frameSprite.paint(gameState.graphics);
            }
        }
    }

    public final void runLoop() {
        // Until the first touch, only input is handled and nothing is rendered. That touch starts
        // the music at volume 100 and sets ready.
        while (!TitleScreen.gameEnded && !TitleScreen.exitRequested) {
            TitleScreen.updateTime(gameState, System.currentTimeMillis());

            if (MainCanvas.ready) {
                TitleScreen.beginFrame(gameState);
                TitleScreen.applyEffects(gameState);
                render();
                TitleScreen.endFrame(gameState);
            } else {
                TitleScreen.handleInput(gameState);

                if (TouchUtil.isTouched()) {
                    if (MainCanvas.player != null && !MainCanvas.ready) {
                        MainCanvas.setVolume(100);
                        MainCanvas.player.play(MainCanvas.getVolume());
                    }
                    MainCanvas.ready = true;
                }
            }

            // Any state change flushes the full screen. Otherwise only the top 360x180 strip is
            // flushed.
            if (TitleScreen.isFeedbackShowing(gameState) || gameState.showingFeedback
                    || TitleScreen.isGameEnded(gameState) || TitleScreen.isLevelDone(gameState)
                    || TitleScreen.isSecondElapsed(gameState) || TitleScreen.isTimeUp(gameState)
                    || TitleScreen.isSecondTick(gameState)) {
                gameState.canvas.flushGraphics();
                TitleScreen.setFrameDirty(gameState, false);
                TitleScreen.setStageDone(gameState, !TitleScreen.isFeedbackShowing(gameState));
            } else {
                gameState.canvas.flushGraphics(0, 0, 360, 180);
            }

            if (MainCanvas.gameMode == 0) {
                TitleScreen.playMusic(gameState, "trademode.mid");
            } else {
                TitleScreen.playMusic(gameState, "game.mid");
            }

            // The loop aims at 30 ms per frame. A frame that overruns still sleeps 1 ms so other
            // threads can run.
            try {
                if (TitleScreen.getFrameElapsed(gameState) < 30) {
                    Thread.sleep((int) (30 - TitleScreen.getFrameElapsed(gameState)));
                } else {
                    Thread.sleep(1);
                }
            } catch (Exception e) {
            }

            TitleScreen.setFrameStart(gameState, System.currentTimeMillis());
            TitleScreen.setTickDelta(gameState, TitleScreen.getNowTime(gameState) - TitleScreen.getLastTime(gameState));
        }
    }
}
