package com.fenvinix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: the sound dialog's yes turns the answer sounds on, then the logo runs. */
public class SoundDialogTest {
  @Test
  public void yesTurnsTheAnswerSoundsOnAndTheLogoFollows() {
    Game.start(2);
    Game.settle();
    // the dialog opens on no; left picks yes
    Game.key(-3);
    assertEquals(2, GameFlow.state);
    GameFlow.soundEnabled = false;
    Game.key(-5);
    Game.waitFor("the logo", () -> GameFlow.state != 2);
    assertTrue(GameFlow.soundEnabled);
    assertEquals(1, GameFlow.state);
    assertFalse(Game.inStage());
  }
}
