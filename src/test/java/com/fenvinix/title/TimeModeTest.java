/*
 * Drives one time-mode round through the shared Game helpers, from the title to stage select 1.
 * Nine right answers must leave the stored seconds at zero; a tenth must store seconds and tenths,
 * with the seconds also as the round's result. The clock then stays stopped, and the complete
 * animation leads to the evaluation.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.TitleScreen;

/** Job 17: time mode's clock counts up in seconds and tenths until the tenth right answer. */
public class TimeModeTest {
  @Test
  public void tenRightAnswersStopTheClock() {
    Game.toTitle();
    Game.toModeMenu();
    Game.toStageSelect(1);
    Game.playStage();
    for (int i = 0; i < 9; i++) {
      Game.answer(Game.rightArithmeticButton());
    }
    assertEquals(0, TitleScreen.saveData.getCoordX());
    Game.press(Game.BUTTON_KEY[Game.rightArithmeticButton()]);
    Game.waitFor("the round's end", () -> TitleScreen.saveData.getCoordX() > 0);
    int seconds = TitleScreen.saveData.getCoordX();
    int tenths = TitleScreen.saveData.getCoordY();
    assertTrue(tenths >= 0 && tenths <= 9);
    // the time is the round's result
    assertEquals(seconds, TitleScreen.saveData.getStage());
    Game.settle();
    // The seconds stay the same after settling, so the clock stopped at the tenth answer.
    assertEquals(seconds, TitleScreen.saveData.getCoordX());
    Game.waitFor("the complete animation", () -> MainCanvas.keyInputEnabled && MainCanvas.midiPlayer == null);
    Game.key(-5);
    Game.waitFor("the evaluation", () -> GameFlow.state == 5);
  }
}
