package com.fenvinix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 15: a stage's intro page, countdown, questions, the verdict that marks the right button,
 * the complete animation and a key on to the evaluation, over a whole 60-second round.
 */
public class RoundTest {
  @Test
  public void introCountdownVerdictCompleteAndOnToTheEvaluation() {
    Game.toTitle();
    Game.toModeMenu();
    Game.toStageSelect(0);
    Game.startStage();
    Game.settle();
    // the intro page with its arrow waits for the player
    assertEquals(Game.frameColour("/infos/gameinfobk.png", 1, 1, 0), Game.pixel(Game.frame(), 40, 160));
    Game.key(-5);
    // the countdown: black around the counter, then the first question
    assertEquals(0, Game.pixel(Game.frame(), 5, 300));
    Game.waitFor("the first question", () -> MainCanvas.midiPlayer != null);
    Game.settle();
    assertTrue(GameFlow.soundEnabled);
    int right = Game.rightArithmeticButton();
    int wrong = (right + 1) % 4;
    Game.press(Game.BUTTON_KEY[wrong]);
    Game.waitFor("the verdict", () -> !MainCanvas.keyInputEnabled);
    Game.frame();
    int[] verdict = Game.frame();
    // a wrong answer marks the right button, 4 px in and 8 px above it, under the cross
    assertEquals(Game.frameColour("/publicpic/button1.png", 1, 1, 0),
        Game.pixel(verdict, Game.BUTTON_X[right] + 19, Game.BUTTON_Y[right] + 7));
    assertEquals(Game.frameColour("/publicpic/yesno.png", 2, 1, 1), Game.pixel(verdict, 187, 302));
    // the clock runs out; the complete animation ends on its last frame, then keys work again
    Game.waitFor("the complete animation", () -> Game.pixel(Game.frame(), 5, 300) == 0 && MainCanvas.keyInputEnabled
        && MainCanvas.midiPlayer == null);
    Game.key(-5);
    Game.waitFor("the evaluation", () -> GameFlow.state == 5);
  }
}
