package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.TitleScreen;

/** Job 13: stage 1 shows three picture answers, in order until the difficulty reaches 2. */
public class HandGameStageTest {
  @Test
  public void threePicturesAndTheRightOneNamedByTheLine() {
    Game.toTitle();
    Game.toModeMenu();
    Game.toStageSelect(0);
    Game.selectStage(1);
    Game.playStage();
    int[] frame = Game.frame();
    for (int b = 0; b < 3; b++) {
      assertEquals(Game.frameColour("/btof/1.png", 3, 1, b),
          Game.pixel(frame, Game.BUTTON_X[b] + 50, Game.BUTTON_Y[b] + 32));
    }
    assertEquals("no fourth button", Game.frameColour("/publicpic/gamebk.png", 1, 1, 0),
        Game.pixel(frame, 180, 580));
    // the first question comes from the easiest group, whose lines differ in their picture
    int picture = Game.pixel(frame, 267, 115) == Game.frameColour("/question/101.png", 1, 2, 0) ? 0 : 1;
    String[] line = null;
    for (int i = 0; i < MainCanvas.stageQuestions.length / 5; i++) {
      if (MainCanvas.stageQuestions[i].startsWith(picture + " ")) {
        line = MainCanvas.stageQuestions[i].split(" ");
      }
    }
    // unshuffled, the first answer is the number of the right button
    Game.answer(Integer.parseInt(line[1]));
    assertEquals(3, TitleScreen.saveData.getStage());
  }
}
