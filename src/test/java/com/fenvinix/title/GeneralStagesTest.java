package com.fenvinix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 14: stages 2 to 7 (colour, blocks, rotation, observation, memory, ESP) each lay out their
 * answers and take one; memory and ESP show theirs only after a preview.
 */
public class GeneralStagesTest {
  /** The answer picture sheet of each stage, or null where the answers are numbers. */
  private static final String[] PICTURES = {null, null, "/btof/2.png", null, "/btof/4.png", null, null,
      "/btof/7.png"};
  private static final int[] PICTURE_FRAMES = {0, 0, 5, 0, 4, 0, 0, 5};

  @Test
  public void eachStageLaysOutItsAnswersAndTakesOne() {
    Game.toTitle();
    for (int stage = 2; stage <= 7; stage++) {
      Game.toModeMenu();
      Game.toStageSelect(0);
      Game.selectStage(stage);
      Game.playStage();
      if (stage >= 6) {
        // the preview: answers hidden and keys refused
        Game.key(-3);
        assertTrue(MainCanvas.keyInputEnabled);
        assertFalse(answersShown(stage));
      }
      final int s = stage;
      Game.waitFor("the answers of stage " + stage, () -> answersShown(s));
      Game.answer(0);
      quitToTitle();
    }
  }

  private static boolean answersShown(int stage) {
    int[] frame = Game.frame();
    int left = Game.pixel(frame, Game.BUTTON_X[0] + 50, Game.BUTTON_Y[0] + 32);
    if (PICTURES[stage] != null) {
      for (int f = 0; f < PICTURE_FRAMES[stage]; f++) {
        if (left == Game.frameColour(PICTURES[stage], PICTURE_FRAMES[stage], 1, f)) {
          return true;
        }
      }
      return false;
    }
    return Game.buttonDigits()[0] >= 0;
  }

  private static void quitToTitle() {
    Game.key(-6);
    Game.key(-2);
    Game.key(-2);
    Game.key(-2);
    Game.key(-5);
    Game.waitFor("the title", () -> GameFlow.state == 7);
    Game.settle();
    assertEquals(7, GameFlow.state);
  }
}
