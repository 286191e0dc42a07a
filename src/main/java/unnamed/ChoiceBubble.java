package unnamed;

import javax.microedition.lcdui.game.Sprite;

import com.fenvinix.title.MainCanvas;

public final class ChoiceBubble {
	private Sprite questionSprite;
	private Sprite btofSprite;
	private final TitleScreen context;

	/**
	 * Loads the sprites for the selected stage and places the question, push and feedback sprites
	 * relative to the menu cursor and the panel.
	 */
	public ChoiceBubble(TitleScreen game) {
		this.context = game;
		TitleScreen.clearState(game);
		TitleScreen.setPanelSprite(game, AnimatedSprite.loadSprite(604, "/newsprite/"));
		// The btof frame count is indexed by selectedStage - 1 while the question frame count
		// below uses selectedStage, so the two arrays are offset by one.
		this.btofSprite = ResourceUtil.createSprite(
			new StringBuffer().append("/btof/").append(TitleScreen.selectedStage).append(".png").toString(),
			TitleScreen.btofFrames(game)[TitleScreen.selectedStage - 1], 1);
		this.questionSprite = ResourceUtil.createSprite(
			new StringBuffer().append("/question/").append(TitleScreen.selectedStage).append("01.png").toString(), 1,
			TitleScreen.questionFrames(game)[TitleScreen.selectedStage]);
			
		// Puts the question sprite 8 px left of the cursor and 30 px below its top; the push
		// sprite follows it here and again in every paint.
		this.questionSprite.setPosition(
			TitleScreen.getMenuCursor(game).getX() - this.questionSprite.getWidth() - 8,
			TitleScreen.getMenuCursor(game).getY() + 30);
			
		TitleScreen.getPushSprite(game).setPosition(this.questionSprite.getX(), this.questionSprite.getY());
		TitleScreen.updateButton(game);
		game.feedbackSprite = AnimatedSprite.loadSprite(TitleScreen.frameIndices(game)[4], "/newsprite/");
		game.feedbackSprite.setPosition(
			TitleScreen.getStageX(game)
				+ TitleScreen.centerOffset(game, TitleScreen.getFrameOffset(game), game.feedbackSprite.getWidth()),
			TitleScreen.getPanelY(game)
				+ TitleScreen.centerOffset(game, TitleScreen.getPanelHeight(game),
					game.feedbackSprite.getHeight())
				- 30);
				
		TitleScreen.setBubbleActive(game, false);
	}

	/**
	 * Draws one frame. The question sprite is hidden while feedback is showing, and the btof
	 * sprites go over each answer slot.
	 */
	public final void paint() {
		TitleScreen.tickTimer(context);
		this.questionSprite.setFrame(TitleScreen.toFrame(TitleScreen.getButtonX(context)));
		if (!context.showingFeedback) {
			this.questionSprite.paint(context.graphics);
		}

		TitleScreen.getPushSprite(context).setPosition(this.questionSprite.getX(), this.questionSprite.getY());
		TitleScreen.stageTick(this.context);
		int i;
		// With answers present each slot shows its frame from frameIndices; otherwise slot i just
		// shows frame i.
		if (TitleScreen.hasAnswers(this.context)) {
			for (i = 0; i < TitleScreen.getQuestions(this.context).length; ++i) {
				// Centres btof on the complete sprite's area at slot i, then lifts it 3 px.
				this.btofSprite.setPosition(
					TitleScreen.getAnswerX(this.context)[i] + TitleScreen.centerOffset(this.context,
							TitleScreen.getCompleteSprite(this.context).getWidth(), this.btofSprite.getWidth()),
					TitleScreen.getAnswerY(this.context)[i] + TitleScreen.centerOffset(this.context,
							TitleScreen.getCompleteSprite(this.context).getHeight(),
							this.btofSprite.getHeight()) - 3);
							
				this.btofSprite.setFrame(TitleScreen.toFrame(TitleScreen.frameIndices(this.context)[i]));
				this.btofSprite.paint(this.context.graphics);
			}
		} else {
			for (i = 0; i < TitleScreen.getQuestions(this.context).length; ++i) {
				this.btofSprite.setPosition(
					TitleScreen.getAnswerX(this.context)[i] + TitleScreen.centerOffset(this.context,
							TitleScreen.getCompleteSprite(this.context).getWidth(), this.btofSprite.getWidth()),
					TitleScreen.getAnswerY(this.context)[i] + TitleScreen.centerOffset(this.context,
							TitleScreen.getCompleteSprite(this.context).getHeight(),
							this.btofSprite.getHeight()) - 3);
							
				this.btofSprite.setFrame(i);
				this.btofSprite.paint(this.context.graphics);
			}
		}

		this.context.feedbackSprite.paint(this.context.graphics);
		TitleScreen.advanceTick(context);
		TitleScreen.updateButtons(context);
		TitleScreen.checkRound(this.context);
	}

	/**
	 * Main loop until the game ends or exit is requested. Before the first touch it only updates
	 * status, and that touch starts the sound and sets started.
	 */
	public final void run() {
		while (!TitleScreen.gameEnded && !TitleScreen.exitRequested) {
			TitleScreen.updateTime(this.context, System.currentTimeMillis());
			if (MainCanvas.started) {
				// The bubble becomes active once the save counter reaches 2.
				if (TitleScreen.saveData.getCounter() >= 2) {
					TitleScreen.setBubbleActive(this.context, true);
				}

				TitleScreen.updateQuestion(this.context);
				TitleScreen.updateHud(this.context);
				this.paint();
				TitleScreen.updateInput(this.context);
			} else {
				TitleScreen.updateStatus(this.context);
				if (TouchUtil.isTouched()) {
					if (MainCanvas.sound != null && !MainCanvas.started) {
						MainCanvas.setVolume(100);
						MainCanvas.sound.play(MainCanvas.getVolume());
					}
					MainCanvas.started = true;
				}
			}

			// Any of these states needs a full-screen flush; otherwise only the 360x180 region at
			// the origin is flushed.
			if (TitleScreen.isFeedbackShown(this.context) || context.showingFeedback
				|| TitleScreen.isGameEnded(this.context) || TitleScreen.hasLevelCounts(this.context)
				|| TitleScreen.isSecondTimerOn(this.context) || TitleScreen.hasTimeLeft(this.context)
				|| TitleScreen.isSecondTicking(this.context)) {
				context.canvas.flushGraphics();
				TitleScreen.setFeedbackShown(this.context, !TitleScreen.isFeedbackShown(this.context));
				TitleScreen.setPaused(this.context, false);
			} else {
				context.canvas.flushGraphics(0, 0, 360, 180);
			}

			if (MainCanvas.mode == 0) {
				TitleScreen.playMusic(this.context, "trademode.mid");
			} else {
				TitleScreen.playMusic(this.context, "game.mid");
			}

			// keep a frame time of about 30 ms
			try {
				// With 12 ms elapsed it sleeps 18 ms; a slow frame still sleeps 1 ms so other
				// threads get to run.
				if (TitleScreen.getFrameElapsed(this.context) < 30L) {
					Thread.sleep((int) (30L - TitleScreen.getFrameElapsed(this.context)));
				} else {
					Thread.sleep(1L);
				}
			} catch (Exception ignored) {
			}

			TitleScreen.setFrameStart(this.context, System.currentTimeMillis());
			TitleScreen.setFrameDelta(this.context, TitleScreen.getTickTime(this.context) - TitleScreen.getLastTick(this.context));
		}

	}
}
