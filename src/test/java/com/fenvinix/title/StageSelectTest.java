package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.TitleScreen;

/** Job 11: eight stages in score mode, four in time mode, each with its record and rank. */
public class StageSelectTest {
  @Test
  public void stagesWrapByModeAndShowTheirRecordAndRank() {
    Game.toTitle();
    Game.toModeMenu();
    Game.toStageSelect(0);
    TitleScreen.saveData.mode0Scores[7] = 42;
    TitleScreen.saveData.playTimes[7] = 5;
    touchUp(7);
    // record 42 in number.png digits after the record icon, rank frame 2 for five plays
    int four = Game.frameColour("/publicpic/number.png", 11, 1, 4);
    Game.waitFor("the stage's record", () -> Game.pixel(Game.frame(), 121, 257) == four);
    int[] frame = Game.frame();
    assertEquals(Game.frameColour("/publicpic/number.png", 11, 1, 4), Game.pixel(frame, 121, 257));
    assertEquals(Game.frameColour("/publicpic/number.png", 11, 1, 2), Game.pixel(frame, 133, 257));
    assertEquals(Game.frameColour("/publicpic/title.png", 1, 6, 2), Game.pixel(frame, 248, 258));
    Game.touch(320, 600, "the mode menu", () -> GameFlow.state == 3);
    Game.waitFor("the mode menu", () -> GameFlow.state == 3 || GameFlow.state == 7);
    if (GameFlow.state == 7) {
      Game.toModeMenu();
    }
    Game.toStageSelect(1);
    touchUp(3);
  }

  /** The up arrow steps back; from stage 0 it wraps to the mode's last stage. */
  private static void touchUp(int expected) {
    Game.touch(180, 140, "the stage before", () -> TitleScreen.selectedStage == expected);
  }
}
