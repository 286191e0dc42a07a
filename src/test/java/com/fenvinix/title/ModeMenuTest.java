package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.TitleScreen;

/** Job 10: the mode menu leads to the score and time stage selects, the mixed test and back. */
public class ModeMenuTest {
  @Test
  public void modeMenuPicksTimeModeAndTheSoftKeyGoesBack() {
    Game.toTitle();
    Game.toModeMenu();
    // up wraps from the score mode to the mixed test, down twice comes back round to time mode
    Game.key(-1);
    Game.key(-2);
    Game.key(-2);
    Game.key(-5);
    Game.waitFor("the stage select", () -> GameFlow.state == 4);
    assertEquals(1, MainCanvas.gameMode);
    Game.touch(320, 600, "the mode menu", () -> GameFlow.state == 3);
    Game.key(-7);
    Game.waitFor("the title", () -> GameFlow.state == 7);
    assertEquals(0, TitleScreen.selectedStage);
  }
}
