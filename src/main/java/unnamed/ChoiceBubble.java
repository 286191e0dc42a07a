/*
 * Runs a question round: the constructor loads the stage's question, answer and frame sprites from
 * TitleScreen state, and run() loops until the game ends or exit is requested. Each pass records a
 * start time, then either updates, paints and reads input in the foreground or runs background
 * effects until a touch. It then flushes the screen, checks the music and sleeps to hold the frame
 * time. paint() layers the title, question, answer buttons, question frame and info screen, so
 * later draws cover earlier ones.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

import com.fenvinix.title.MainCanvas;

public final class ChoiceBubble {
	private Sprite questionSprite;
	private Sprite btofSprite;
	private final TitleScreen context;

	public ChoiceBubble(TitleScreen game) {
		this.context = game;
		TitleScreen.initInfoScreen(game);
		TitleScreen.setupRoundSprite(game, AnimatedSprite.loadSprite(604, "/newsprite/"));
		// The stage count array is read at selectedStage - 1, while the speeds array below is read
		// at selectedStage.
		this.btofSprite = ResourceUtil.createSprite(
			new StringBuffer().append("/btof/").append(TitleScreen.selectedStage).append(".png").toString(),
			TitleScreen.getStageCount(game)[TitleScreen.selectedStage - 1], 1);
		this.questionSprite = ResourceUtil.createSprite(
			new StringBuffer().append("/question/").append(TitleScreen.selectedStage).append("01.png").toString(), 1,
			TitleScreen.getSpeeds(game)[TitleScreen.selectedStage]);
			
		// The question sprite sits left of the time sprite with an 8 px gap, 30 px below the time
		// sprite's top.
		this.questionSprite.setPosition(
			TitleScreen.getTimeSprite(game).getX() - this.questionSprite.getWidth() - 8,
			TitleScreen.getTimeSprite(game).getY() + 30);
			
		TitleScreen.getQuestionSprite(game).setPosition(this.questionSprite.getX(), this.questionSprite.getY());
		// The current question must be parsed before answers[4] is read, since that entry names
		// the frame sprite file.
		TitleScreen.parseCurrentQuestion(game);
		game.questionFrame = AnimatedSprite.loadSpriteFile(TitleScreen.getAnswers(game)[4], "/newsprite/");
		// The frame is centred in the panel, then lifted 30 px.
		game.questionFrame.setPosition(
			TitleScreen.getPanelX(game)
				+ TitleScreen.centerOffset(game, TitleScreen.getPanelWidth(game), game.questionFrame.getWidth()),
			TitleScreen.getPanelY(game)
				+ TitleScreen.centerOffset(game, TitleScreen.getPanelHeight(game),
					game.questionFrame.getHeight())
				- 30);
				
		// Rounds start unshuffled; run() turns shuffling on once saveData's counter reaches 2.
		TitleScreen.setShuffle(game, false);
	}

	public final void paint() {
		TitleScreen.paintTitle(context);
		// The question number comes from the parsed question text, and the sprite is hidden while
		// feedback shows.
		this.questionSprite.setFrame(TitleScreen.parseInt(TitleScreen.getQuestionText(context)));
		if (!context.showingFeedback) {
			this.questionSprite.paint(context.graphics);
		}

		TitleScreen.getQuestionSprite(context).setPosition(this.questionSprite.getX(), this.questionSprite.getY());
		TitleScreen.shuffleAnswers(this.context);
		int i;
		// Both branches centre btofSprite on button i, 3 px higher. Shuffled rounds take the frame
		// from answers[i]; otherwise slot i shows frame i.
		if (TitleScreen.isShuffle(this.context)) {
			for (i = 0; i < TitleScreen.getOrder(this.context).length; ++i) {
				this.btofSprite.setPosition(
					TitleScreen.getButtonX(this.context)[i] + TitleScreen.centerOffset(this.context,
							TitleScreen.getButton(this.context).getWidth(), this.btofSprite.getWidth()),
					TitleScreen.getButtonY(this.context)[i] + TitleScreen.centerOffset(this.context,
							TitleScreen.getButton(this.context).getHeight(),
							this.btofSprite.getHeight()) - 3);
							
				this.btofSprite.setFrame(TitleScreen.parseInt(TitleScreen.getAnswers(this.context)[i]));
				this.btofSprite.paint(this.context.graphics);
			}
		} else {
			for (i = 0; i < TitleScreen.getOrder(this.context).length; ++i) {
				this.btofSprite.setPosition(
					TitleScreen.getButtonX(this.context)[i] + TitleScreen.centerOffset(this.context,
							TitleScreen.getButton(this.context).getWidth(), this.btofSprite.getWidth()),
					TitleScreen.getButtonY(this.context)[i] + TitleScreen.centerOffset(this.context,
							TitleScreen.getButton(this.context).getHeight(),
							this.btofSprite.getHeight()) - 3);
							
				this.btofSprite.setFrame(i);
				this.btofSprite.paint(this.context.graphics);
			}
		}

		// The question frame is drawn after the buttons, and the info screen last, so it sits on
		// top of everything.
		this.context.questionFrame.paint(this.context.graphics);
		TitleScreen.updateAnswerPhase(context);
		TitleScreen.completeAnimation(context);
		TitleScreen.paintInfoScreen(this.context);
	}

	public final void run() {
		while (!TitleScreen.gameEnded && !TitleScreen.exitRequested) {
			TitleScreen.setTimerStart(this.context, System.currentTimeMillis());
			if (MainCanvas.foreground) {
				if (TitleScreen.saveData.getCounter() >= 2) {
					TitleScreen.setShuffle(this.context, true);
				}

				TitleScreen.setupRound(this.context);
				TitleScreen.updateTimers(this.context);
				this.paint();
				TitleScreen.handleInput(this.context);
			} else {
				TitleScreen.runEffects(this.context);
				// Any touch brings the screen back to the foreground; if a MIDI player exists, its
				// volume is restored to 100 first.
				if (TouchUtil.isTouched()) {
					if (MainCanvas.midiPlayer != null && !MainCanvas.foreground) {
						MainCanvas.setVolume(100);
						MainCanvas.midiPlayer.setVolume(MainCanvas.getVolume());
					}
					MainCanvas.foreground = true;
				}
			}

			// A full flush happens whenever any state flag shows a change outside the top area;
			// otherwise only the 360×180 top region is pushed.
			if (TitleScreen.isRefreshNeeded(this.context) || context.showingFeedback
				|| TitleScreen.isRoundOver(this.context) || TitleScreen.isIntroShowing(this.context)
				|| TitleScreen.isShowingInfo(this.context) || TitleScreen.isSoftKeyPressed(this.context)
				|| TitleScreen.isAnswerPending(this.context)) {
				context.canvas.flushGraphics();
				// The pass that left the pause menu flushes the menu's picture, so the next pass
				// flushes in full too.
				TitleScreen.setRefreshNeeded(this.context, !TitleScreen.isRefreshNeeded(this.context) || TitleScreen.isSoftKeyPressed(this.context));
				// The soft-key flag is cleared after each full flush, so one press causes one
				// refresh.
				TitleScreen.clearSoftKeyPressed(this.context, false);
			} else {
				// Only the area at (0, 0), 360 wide and 180 high, is updated when nothing else has
				// changed.
				context.canvas.flushGraphics(0, 0, 360, 180);
			}

			if (MainCanvas.gameMode == 0) {
				TitleScreen.checkErrorSound(this.context, "trademode.mid");
			} else {
				TitleScreen.checkErrorSound(this.context, "game.mid");
			}

			// keep a frame time of about 30 ms
			try {
				long busy = System.currentTimeMillis() - TitleScreen.getTimerStart(this.context);
				// For example, if a pass took 12 ms it sleeps 18 ms; if it took 40 ms it still
				// sleeps 1 ms so other threads get to run.
				if (busy < 30L) {
					Thread.sleep(30L - busy);
				} else {
					Thread.sleep(1L);
				}
			} catch (Exception ignored) {
			}

			TitleScreen.setFrameTime(this.context, System.currentTimeMillis());
			// The tick delta is measured after the sleep, so it includes it and is normally about
			// 30 ms.
			TitleScreen.setTickDelta(this.context, TitleScreen.getFrameTime(this.context) - TitleScreen.getTimerStart(this.context));
		}

	}
}
