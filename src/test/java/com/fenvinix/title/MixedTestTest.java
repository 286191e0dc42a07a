package com.fenvinix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.MixedTestScreen;

/**
 * Job 21: the mixed test draws its questions from all eight files, runs 60 seconds of them into
 * four category scores and ends in the evaluation, whose record goes to store score3.
 */
public class MixedTestTest {
  @Test
  public void sixtySecondsOfMixedQuestionsIntoFourCategoriesAndTheRecord() throws Exception {
    Game.toTitle();
    Game.toModeMenu();
    Game.key(-2);
    Game.key(-2);
    Game.key(-5);
    Game.waitFor("the mixed test", () -> GameFlow.state == 6);
    for (int slot = 0; slot < 240; slot++) {
      String[] fields = MainCanvas.questionTexts[slot].split(" ");
      assertEquals("a line of stage " + slot / 30, new int[] {9, 6, 7, 6, 6, 6, 6, 6}[slot / 30], fields.length);
    }
    Game.settle();
    Game.key(-5);
    // the pause key: once the menu is left, the whole screen shows the questions again (twice,
    // the second time on answers already shown, when only the top strip is being flushed)
    for (int i = 0; i < 2; i++) {
      Game.waitFor("the pause menu", () -> {
        Game.key(-6);
        return Game.showing("unnamed.PauseMenu");
      });
      Game.key(-5);
      Game.waitFor("the questions again", () -> !Game.showing("unnamed.PauseMenu"));
      Game.settle();
    }
    assertNotEquals(Game.frameColour("/ingamemenu/menubk.png", 2, 1, 1), Game.pixel(Game.shown(), 70, 210));
    // a finger held on the left answer: every verdict is that button's, marked pressed
    int pressed = Game.frameColour("/publicpic/button.png", 2, 1, 1);
    int right = Game.frameColour("/publicpic/yesno.png", 2, 1, 0);
    int wrong = Game.frameColour("/publicpic/yesno.png", 2, 1, 1);
    int[] passes = {0, 0};
    Game.touch(60, 520, "forty passes", () -> {
      int[] frame = Game.frame();
      int mark = Game.pixel(frame, 187, 302);
      if (mark == right || mark == wrong) {
        passes[1]++;
        assertEquals(pressed, Game.pixel(frame, 33, 490));
      }
      return ++passes[0] == 40;
    });
    assertTrue(passes[1] > 0);
    while (GameFlow.state == 6) {
      Game.key(-3);
    }
    Game.waitFor("the evaluation", () -> GameFlow.state == 5);
    int sum = 0;
    for (int i = 0; i < 4; i++) {
      sum += MixedTestScreen.categoryScores[i];
    }
    int again = Game.frameColour("/evaluation/again.png", 1, 1, 0);
    Game.touch(180, 100, "the again prompt", () -> Game.pixel(Game.frame(), 180, 300) == again);
    Game.touch(140, 360, "the mixed test again", () -> GameFlow.state == 6);
    RecordStore records = RecordStore.openRecordStore("score3", false);
    assertEquals(sum, new DataInputStream(new ByteArrayInputStream(records.getRecord(1))).readInt());
    records.closeRecordStore();
  }
}
