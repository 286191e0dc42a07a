/*
 * Runs an arithmetic quiz screen on top of a TitleScreen, doing all setup and game logic through
 * TitleScreen's static helpers. The constructor loads the fonts and markers, places the question
 * image and five choice columns, and parses the first question. runQuizLoop repeats round setup,
 * timer update, paintQuiz and input handling while in the foreground; otherwise it runs effects
 * until a touch resumes play. paintQuiz draws the equation row from answer entries 4 to 7 and the
 * button digits from the leading entries.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

import com.fenvinix.title.MainCanvas;

public final class QuizScreen {
    /**
     * The info screen and round sprite are set up first because the time sprite's position, read
     * below, places the question image.
     */
    public QuizScreen(TitleScreen screen) {
        this.gameScreen = screen;
        this.choiceX = new int[5];
        TitleScreen.initInfoScreen(screen);
        TitleScreen.setupRoundSprite(screen, AnimatedSprite.loadSprite(604, "/newsprite/"));
        // The image path is "/question/" plus the stage and "01.png". Its frame count is taken
        // from getSpeeds at the selected stage.
        this.questionImage = ResourceUtil.createSprite("/question/" + TitleScreen.selectedStage + "01.png", 1, TitleScreen.getSpeeds(screen)[TitleScreen.selectedStage]);
        // Places the question image 8 px left of the time sprite and 30 px below its top; the
        // question sprite then shares that spot.
        this.questionImage.setPosition(TitleScreen.getTimeSprite(screen).getX() - this.questionImage.getWidth() - 8, TitleScreen.getTimeSprite(screen).getY() + 30);
        TitleScreen.getQuestionSprite(screen).setPosition(this.questionImage.getX(), this.questionImage.getY());
        this.digitFont = ResourceUtil.createSprite("/btof/number.png", 10, 1);
        this.choiceMarkers = ResourceUtil.createSprite("/mathgame/sign.png", 6, 1);
        this.boxDigitFont = ResourceUtil.createSprite("/mathgame/boxnumber.png", 10, 1);

        // Integer division runs before multiplying. Example: panel x 20 and width 300 give columns
        // 20, 80, 140, 200 and 260.
        for(int index = 0; index < this.choiceX.length; ++index) {
            this.choiceX[index] = TitleScreen.getPanelX(screen) + TitleScreen.getPanelWidth(screen) / 5 * index;
        }

        // choiceY vertically centers the box digits in the panel, measured from the background's
        // top.
        this.choiceY = TitleScreen.getBackground(screen).getY() + TitleScreen.getPanelY(screen) + TitleScreen.centerOffset(screen, TitleScreen.getPanelHeight(screen), this.boxDigitFont.getHeight());
        TitleScreen.setQuestionIndex(screen, TitleScreen.getQuestions(screen).next(0));
        TitleScreen.parseCurrentQuestion(screen);
    }

    public final void paintQuiz() {
        TitleScreen.paintTitle(this.gameScreen);
        if(!this.gameScreen.showingFeedback) {
            this.questionImage.paint(this.gameScreen.graphics);
        }

        // Entries 4 to 7 form the equation. The left operand goes in column 0, the operator in
        // column 1, the right operand in column 2 and the result in column 4. A "Q" entry shows
        // marker frame 5 in place of its number.
        for(int column = 4; column < TitleScreen.getAnswers(this.gameScreen).length; ++column) {
            switch(column) {
            case 4:
                if(!TitleScreen.getAnswers(this.gameScreen)[column].equals("Q")) {
                    DataSectionReader.drawNumber(this.gameScreen.graphics, this.boxDigitFont, TitleScreen.parseInt(TitleScreen.getAnswers(this.gameScreen)[column]), this.choiceX[0] + 15, this.choiceY, 0, 17, true);
                } else {
                    this.choiceMarkers.setPosition(this.choiceX[0], this.choiceY);
                    this.choiceMarkers.setFrame(5);
                    this.choiceMarkers.paint(this.gameScreen.graphics);
                }
                break;
            case 5:
                this.choiceMarkers.setPosition(this.choiceX[1] - 3, this.choiceY);
                // "A" to "D" select marker frames 0 to 3. Any other letter keeps whatever frame
                // the marker last had.
                if(TitleScreen.getAnswers(this.gameScreen)[column].equals("A")) {
                    this.choiceMarkers.setFrame(0);
                } else if(TitleScreen.getAnswers(this.gameScreen)[column].equals("B")) {
                    this.choiceMarkers.setFrame(1);
                } else if(TitleScreen.getAnswers(this.gameScreen)[column].equals("C")) {
                    this.choiceMarkers.setFrame(2);
                } else if(TitleScreen.getAnswers(this.gameScreen)[column].equals("D")) {
                    this.choiceMarkers.setFrame(3);
                }

                this.choiceMarkers.paint(this.gameScreen.graphics);
                break;
            case 6:
                if(!TitleScreen.getAnswers(this.gameScreen)[column].equals("Q")) {
                    DataSectionReader.drawNumber(this.gameScreen.graphics, this.boxDigitFont, TitleScreen.parseInt(TitleScreen.getAnswers(this.gameScreen)[column]), this.choiceX[2] + 20, this.choiceY, 0, 17, true);
                } else {
                    this.choiceMarkers.setPosition(this.choiceX[2], this.choiceY);
                    this.choiceMarkers.setFrame(5);
                    this.choiceMarkers.paint(this.gameScreen.graphics);
                }
                break;
            case 7:
                if(!TitleScreen.getAnswers(this.gameScreen)[column].equals("Q")) {
                    DataSectionReader.drawNumber(this.gameScreen.graphics, this.boxDigitFont, TitleScreen.parseInt(TitleScreen.getAnswers(this.gameScreen)[column]), this.choiceX[4] + 30, this.choiceY, 0, 17, true);
                } else {
                    this.choiceMarkers.setPosition(this.choiceX[4], this.choiceY);
                    this.choiceMarkers.setFrame(5);
                    this.choiceMarkers.paint(this.gameScreen.graphics);
                }
            }
        }

        // Marker frame 4 is drawn in column 3, between the right operand and the result.
        this.choiceMarkers.setFrame(4);
        this.choiceMarkers.setPosition(this.choiceX[3], this.choiceY);
        this.choiceMarkers.paint(this.gameScreen.graphics);
        // Shuffling runs before the loop below, so the button digits follow the shuffled answer
        // order.
        TitleScreen.shuffleAnswers(this.gameScreen);

        for(int index = 0; index < TitleScreen.getOrder(this.gameScreen).length; ++index) {
            // Each button shows its answer centered on the button, shifted 18 px right and 5 px
            // up.
            DataSectionReader.drawNumber(this.gameScreen.graphics, this.digitFont, TitleScreen.parseInt(TitleScreen.getAnswers(this.gameScreen)[index]), TitleScreen.getButtonX(this.gameScreen)[index] + TitleScreen.centerOffset(this.gameScreen, TitleScreen.getButton(this.gameScreen).getWidth(), this.digitFont.getWidth()) + 18, TitleScreen.getButtonY(this.gameScreen)[index] + TitleScreen.centerOffset(this.gameScreen, TitleScreen.getButton(this.gameScreen).getHeight(), this.digitFont.getHeight()) - 5, 0, 17, true);
        }

        // The answer phase, animation and info screen are drawn last so they cover the quiz.
        TitleScreen.updateAnswerPhase(this.gameScreen);
        TitleScreen.completeAnimation(this.gameScreen);
        TitleScreen.paintInfoScreen(this.gameScreen);
    }

    public final void runQuizLoop() {
        // A pass takes either the foreground path or the background path. Every pass checks the
        // music, flushes and sleeps.
        while(!TitleScreen.gameEnded && !TitleScreen.exitRequested) {
            TitleScreen.setTimerStart(this.gameScreen, System.currentTimeMillis());
            if(MainCanvas.foreground) {
                TitleScreen.setupRound(this.gameScreen);
                TitleScreen.updateTimers(this.gameScreen);
                this.paintQuiz();
                TitleScreen.handleInput(this.gameScreen);
            } else {
                TitleScreen.runEffects(this.gameScreen);
                // A touch brings the screen back to the foreground. The volume is set to 100 only
                // if a MIDI player exists.
                if(TouchUtil.isTouched()) {
                    if(MainCanvas.midiPlayer != null && !MainCanvas.foreground) {
                        MainCanvas.setVolume(100);
                        MainCanvas.midiPlayer.setVolume(MainCanvas.getVolume());
                    }

                    MainCanvas.foreground = true;
                }
            }

            if(MainCanvas.gameMode == 0) {
                TitleScreen.checkErrorSound(this.gameScreen, "trademode.mid");
            } else {
                TitleScreen.checkErrorSound(this.gameScreen, "game.mid");
            }

            // With no overlay, refresh or pending answer, only the 360 by 180 region at the top
            // left is flushed; otherwise the whole screen is.
            if(!TitleScreen.isRefreshNeeded(this.gameScreen) && !this.gameScreen.showingFeedback && !TitleScreen.isIntroShowing(this.gameScreen) && !TitleScreen.isShowingInfo(this.gameScreen) && !TitleScreen.isSoftKeyPressed(this.gameScreen) && !TitleScreen.isRoundOver(this.gameScreen) && !TitleScreen.isAnswerPending(this.gameScreen)) {
                this.gameScreen.canvas.flushGraphics(0, 0, 360, 180);
            } else {
                this.gameScreen.canvas.flushGraphics();
                // The pass that left the pause menu flushes the menu's picture, so the next pass
                // flushes in full too.
                TitleScreen.setRefreshNeeded(this.gameScreen, !TitleScreen.isRefreshNeeded(this.gameScreen) || TitleScreen.isSoftKeyPressed(this.gameScreen));
                TitleScreen.clearSoftKeyPressed(this.gameScreen, false);
            }

            try {
                // Pacing targets about 30 ms per pass. Example: a 20 ms pass sleeps 10 ms, and a
                // longer pass still sleeps 1 ms.
                long busy = System.currentTimeMillis() - TitleScreen.getTimerStart(this.gameScreen);
                if(busy < 30L) {
                    Thread.sleep(30L - busy);
                } else {
                    Thread.sleep(1L);
                }
            } catch (Exception e) {
            }

            TitleScreen.setFrameTime(this.gameScreen, System.currentTimeMillis());
            // The frame's whole length, sleep included, is what the timers add up.
            TitleScreen.setTickDelta(this.gameScreen, TitleScreen.getFrameTime(this.gameScreen) - TitleScreen.getTimerStart(this.gameScreen));
        }

    }

    private final TitleScreen gameScreen;
    private int choiceY;
    private Sprite digitFont;
    private Sprite choiceMarkers;
    private Sprite boxDigitFont;
    private Sprite questionImage;
    /**
     * Five column x positions spread across the answer panel.
     */
    private int[] choiceX;
}
