package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 25: the splash, when GameFlow starts on it, mutes and hands on to the logo. */
public class SplashTest {
  @Test
  public void splashMutesAndMovesToTheLogo() {
    Game.start(0);
    Game.waitFor("the logo", () -> GameFlow.state != 0);
    assertEquals(1, GameFlow.state);
    assertEquals(0, MainCanvas.getVolume());
  }
}
