package unnamed;

import javax.microedition.lcdui.game.Sprite;

import com.fenvinix.title.MainCanvas;

public final class QuizScreen {
    /**
     * Builds the quiz view on top of the shared TitleScreen state. The choice slots are spaced a
     * fifth of getFrameTime apart, starting at getPanelX.
     */
    public QuizScreen(TitleScreen screen) {
        this.gameScreen = screen;
        this.choiceX = new int[5];
        screen.initRound();
        TitleScreen.setParticles(screen, AnimatedSprite.loadSprite(604, "/newsprite/"));
        // Frames for the question strip come from the level count of the selected stage.
        this.questionImage = ResourceUtil.createSprite("/question/" + TitleScreen.selectedStage + "01.png", 1, TitleScreen.getLevelCounts(screen)[TitleScreen.selectedStage]);
        this.questionImage.setPosition(TitleScreen.getSolutionSprite(screen).getX() - this.questionImage.getWidth() - 8, TitleScreen.getSolutionSprite(screen).getY() + 30);
        TitleScreen.getPushSprite(screen).setPosition(this.questionImage.getX(), this.questionImage.getY());
        this.digitFont = ResourceUtil.createSprite("/btof/number.png", 10, 1);
        this.choiceMarkers = ResourceUtil.createSprite("/mathgame/sign.png", 6, 1);
        this.boxDigitFont = ResourceUtil.createSprite("/mathgame/boxnumber.png", 10, 1);

        for(int index = 0; index < this.choiceX.length; ++index) {
            this.choiceX[index] = TitleScreen.getPanelX(screen) + TitleScreen.getFrameTime(screen) / 5 * index;
        }

        this.choiceY = TitleScreen.getTimerSprite(screen).getY() + TitleScreen.getChoiceBaseY(screen) + TitleScreen.layoutChoice(screen, TitleScreen.getRoundCount(screen), this.boxDigitFont.getHeight());
        TitleScreen.applyEffectState(screen, TitleScreen.getEffectSprite(screen).setSequence(0));
        TitleScreen.resetButtonY(screen);
    }

    public final void paintQuiz() {
        this.gameScreen.updateTimer();
        if(!this.gameScreen.showingFeedback) {
            this.questionImage.paint(this.gameScreen.graphics);
        }

        // Only columns 4 to 7 of the answer row are drawn as the equation. "Q" marks the unknown
        // slot, drawn as marker frame 5. Column 5 is the operator A to D (marker frames 0 to 3).
        // Slot 3 always holds marker frame 4.
        for(int column = 4; column < TitleScreen.getAnswerRow(this.gameScreen).length; ++column) {
            switch(column) {
            case 4:
                if(!TitleScreen.getAnswerRow(this.gameScreen)[column].equals("Q")) {
                    DataSectionReader.drawNumber(this.gameScreen.graphics, this.boxDigitFont, TitleScreen.parseNumber(TitleScreen.getAnswerRow(this.gameScreen)[column]), this.choiceX[0] + 15, this.choiceY, 0, 17, true);
                } else {
                    this.choiceMarkers.setPosition(this.choiceX[0], this.choiceY);
                    this.choiceMarkers.setFrame(5);
                    this.choiceMarkers.paint(this.gameScreen.graphics);
                }
                break;
            case 5:
                this.choiceMarkers.setPosition(this.choiceX[1] - 3, this.choiceY);
                if(TitleScreen.getAnswerRow(this.gameScreen)[column].equals("A")) {
                    this.choiceMarkers.setFrame(0);
                } else if(TitleScreen.getAnswerRow(this.gameScreen)[column].equals("B")) {
                    this.choiceMarkers.setFrame(1);
                } else if(TitleScreen.getAnswerRow(this.gameScreen)[column].equals("C")) {
                    this.choiceMarkers.setFrame(2);
                } else if(TitleScreen.getAnswerRow(this.gameScreen)[column].equals("D")) {
                    this.choiceMarkers.setFrame(3);
                }

                this.choiceMarkers.paint(this.gameScreen.graphics);
                break;
            case 6:
                if(!TitleScreen.getAnswerRow(this.gameScreen)[column].equals("Q")) {
                    DataSectionReader.drawNumber(this.gameScreen.graphics, this.boxDigitFont, TitleScreen.parseNumber(TitleScreen.getAnswerRow(this.gameScreen)[column]), this.choiceX[2] + 20, this.choiceY, 0, 17, true);
                } else {
                    this.choiceMarkers.setPosition(this.choiceX[2], this.choiceY);
                    this.choiceMarkers.setFrame(5);
                    this.choiceMarkers.paint(this.gameScreen.graphics);
                }
                break;
            case 7:
                if(!TitleScreen.getAnswerRow(this.gameScreen)[column].equals("Q")) {
                    DataSectionReader.drawNumber(this.gameScreen.graphics, this.boxDigitFont, TitleScreen.parseNumber(TitleScreen.getAnswerRow(this.gameScreen)[column]), this.choiceX[4] + 30, this.choiceY, 0, 17, true);
                } else {
                    this.choiceMarkers.setPosition(this.choiceX[4], this.choiceY);
                    this.choiceMarkers.setFrame(5);
                    this.choiceMarkers.paint(this.gameScreen.graphics);
                }
            }
        }

        this.choiceMarkers.setFrame(4);
        this.choiceMarkers.setPosition(this.choiceX[3], this.choiceY);
        this.choiceMarkers.paint(this.gameScreen.graphics);
        TitleScreen.startStage(this.gameScreen);

        for(int index = 0; index < TitleScreen.getQuestions(this.gameScreen).length; ++index) {
            DataSectionReader.drawNumber(this.gameScreen.graphics, this.digitFont, TitleScreen.parseNumber(TitleScreen.getAnswerRow(this.gameScreen)[index]), TitleScreen.getAnswerPositions(this.gameScreen)[index] + TitleScreen.layoutChoice(this.gameScreen, TitleScreen.getCompleteSprite(this.gameScreen).getWidth(), this.digitFont.getWidth()) + 18, TitleScreen.getTickCounter(this.gameScreen)[index] + TitleScreen.layoutChoice(this.gameScreen, TitleScreen.getCompleteSprite(this.gameScreen).getHeight(), this.digitFont.getHeight()) - 5, 0, 17, true);
        }

        TitleScreen.advanceTick(this.gameScreen);
        TitleScreen.updateButtons(this.gameScreen);
        TitleScreen.nextRound(this.gameScreen);
    }

    /**
     * Runs until the game ends or an exit is requested. Before the first touch, only the idle
     * screen updates, and that first touch plays a sound once.
     */
    public final void runQuizLoop() {
        while(!TitleScreen.gameEnded && !TitleScreen.exitRequested) {
            TitleScreen.setFrameStart(this.gameScreen, System.currentTimeMillis());
            if(MainCanvas.gameStarted) {
                this.gameScreen.parseQuestion();
                this.gameScreen.updateEffects();
                this.paintQuiz();
                this.gameScreen.finishFrame();
            } else {
                this.gameScreen.updateIdle();
                if(TouchUtil.isTouched()) {
                    if(MainCanvas.player != null && !MainCanvas.gameStarted) {
                        MainCanvas.playTone(100);
                        MainCanvas.player.play(MainCanvas.currentSoundId());
                    }

                    MainCanvas.gameStarted = true;
                }
            }

            if(MainCanvas.mode == 0) {
                this.gameScreen.playMusic("trademode.mid");
            } else {
                this.gameScreen.playMusic("game.mid");
            }

            // During normal play only the 360x180 top area is flushed. Any feedback, end, pause or
            // time state flushes the full screen and flips the feedback flag.
            if(!this.gameScreen.isShowingFeedback() && !this.gameScreen.showingFeedback && !this.gameScreen.isGameEnded() && !this.gameScreen.isPaused() && !this.gameScreen.isTimeUp() && !this.gameScreen.isRoundOver() && !this.gameScreen.isGameOver()) {
                this.gameScreen.canvas.flushGraphics(0, 0, 360, 180);
            } else {
                this.gameScreen.canvas.flushGraphics();
                this.gameScreen.setShowingFeedback(!this.gameScreen.isShowingFeedback());
                this.gameScreen.setGameEnded(false);
            }

            try {
                if(TitleScreen.getFrameElapsed(this.gameScreen) < 30L) {
                    Thread.sleep((int)(30L - TitleScreen.getFrameElapsed(this.gameScreen)));
                } else {
                    Thread.sleep(1L);
                }
            } catch (Exception e) {
            }

            TitleScreen.setFrameEnd(this.gameScreen, System.currentTimeMillis());
            // The elapsed time is measured after the sleep, so the next frame's 30 ms budget
            // includes the previous sleep.
            TitleScreen.setFrameElapsed(this.gameScreen, TitleScreen.getFrameEnd(this.gameScreen) - TitleScreen.getFrameStart(this.gameScreen));
        }

    }

    private final TitleScreen gameScreen;
    private int choiceY;
    private Sprite digitFont;
    private Sprite choiceMarkers;
    private Sprite boxDigitFont;
    private Sprite questionImage;
    private int[] choiceX;
}
