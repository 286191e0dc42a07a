/*
 * Plays ten right answers in the time mode, with a 135-second pause before the last, and then
 * waits through the complete animation and the evaluation. Touching the again prompt and then its
 * left button must return GameFlow to state 4. The test also checks that the stored seconds and a
 * play count of 1 reached their record stores.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.TitleScreen;

/** Job 20: the evaluation keeps the record and the play count, and "again?" yes replays. */
public class EvaluationTest {
  @Test
  public void recordAndPlayCountSavedThenAgainReplays() throws Exception {
    Game.toTitle();
    Game.toModeMenu();
    Game.toStageSelect(1);
    Game.playStage();
    for (int i = 0; i < 9; i++) {
      Game.answer(Game.rightArithmeticButton());
    }
    // a slow round: over 127 seconds, kept whole in the record
    Game.sleep(135000);
    Game.answer(Game.rightArithmeticButton());
    // The elapsed seconds, read from saveData, are compared with the record store afterwards.
    int seconds = TitleScreen.saveData.getCoordX();
    assertTrue(seconds > 127);
    Game.waitFor("the complete animation", () -> MainCanvas.midiPlayer == null);
    Game.key(-5);
    Game.waitFor("the evaluation", () -> GameFlow.state == 5);
    Game.waitFor("the result", () -> MainCanvas.midiPlayer != null);
    // after 50 frames a touch brings "again?"; the left button is yes
    int again = Game.frameColour("/evaluation/again.png", 1, 1, 0);
    Game.touch(180, 100, "the again prompt", () -> Game.pixel(Game.frame(), 180, 300) == again);
    Game.touch(140, 360, "the replay", () -> GameFlow.state == 4);
    assertTrue(TitleScreen.loaded);
    assertEquals(seconds, firstInt("score2", 0));
    // Index 8 skips 32 bytes, so this reads the ninth int of the play-count record.
    assertEquals(1, firstInt("playgameTimes", 8));
    Game.waitFor("the stage again", Game::inStage);
  }

  /**
   * Reads record 1 of the named store as big-endian ints and returns the one at the given index,
   * skipping 4 bytes for each earlier int.
   */
  private static int firstInt(String store, int index) throws IOException, Exception {
    RecordStore records = RecordStore.openRecordStore(store, false);
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(records.getRecord(1)));
    records.closeRecordStore();
    in.skip(index * 4L);
    return in.readInt();
  }
}
