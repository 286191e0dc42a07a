package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 25: the touch test screen, when GameFlow starts on it, follows the finger. */
public class TouchTestScreenTest {
  @Test
  public void aWhiteSquareFollowsTheTouch() {
    Game.start(8);
    Game.settle();
    int back = Game.frameColour("/publicpic/test_sys_back2.png", 1, 1, 0);
    assertEquals(back, Game.pixel(Game.frame(), 125, 225));
    Game.touch(100, 200, "the square under the finger",
        () -> Game.pixel(Game.frame(), 125, 225) == 0xffffff);
    // released, the square goes back to the corner
    assertEquals(back, Game.pixel(Game.frame(), 125, 225));
    assertEquals(0xffffff, Game.pixel(Game.frame(), 25, 25));
    assertEquals(8, GameFlow.state);
  }
}
