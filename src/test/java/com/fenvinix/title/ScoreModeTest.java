package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.GameRecords;
import unnamed.TitleScreen;

/**
 * Job 16: in score mode a right answer of stage 0 earns 3 and a wrong one costs 4, never below 0;
 * five right answers raise the difficulty counter and three misses lower it.
 */
public class ScoreModeTest {
  @Test
  public void pointsAndTheDifficultyCounterFollowTheAnswers() {
    Game.toTitle();
    Game.toModeMenu();
    Game.toStageSelect(0);
    Game.playStage();
    GameRecords score = TitleScreen.saveData;
    answer(true, 3, 0);
    answer(true, 6, 0);
    answer(false, 2, 0);
    answer(false, 0, 0);
    answer(true, 3, 0);
    answer(true, 6, 0);
    // the fifth right answer raises the counter and starts the count of right answers again
    answer(true, 9, 1);
    // the third miss lowers it; with no right answer since the last raise nothing is taken off
    answer(false, 9, 0);
    assertEquals(9, score.getStage());
  }

  private static void answer(boolean right, int points, int counter) {
    int button = Game.rightArithmeticButton();
    Game.answer(right ? button : (button + 1) % 4);
    assertEquals(points, TitleScreen.saveData.getStage());
    assertEquals(counter, TitleScreen.saveData.getCounter());
  }
}
