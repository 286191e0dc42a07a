/*
 * Plays stage 0 from the title and expects exactly one of three equation slots to show the unknown
 * sign, and an answer on the right button to leave saveData's stage at 3.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.TitleScreen;

/** Job 12: stage 0 shows an equation with one unknown and four numeric answers. */
public class ArithmeticStageTest {
  @Test
  public void equationWithOneUnknownAndItsRightAnswerOnAButton() {
    Game.toTitle();
    Game.toModeMenu();
    Game.toStageSelect(0);
    Game.playStage();
    int[] frame = Game.frame();
    int unknown = Game.frameColour("/mathgame/sign.png", 6, 1, 5);
    int unknowns = 0;
    for (int slot = 0; slot < 3; slot++) {
      // Samples at x = 57, 177 and 297 on row 313.
      unknowns += Game.pixel(frame, 37 + 120 * slot + 20, 313) == unknown ? 1 : 0;
    }
    assertEquals(1, unknowns);
    Game.answer(Game.rightArithmeticButton());
    assertEquals(3, TitleScreen.saveData.getStage());
  }
}
