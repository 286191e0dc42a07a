package com.fenvinix.title;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 7: "more games" asks the platform for the store page, then the game exits. */
public class MoreGamesTest {
  @Test
  public void moreGamesRequestsTheStorePageThenExits() {
    Game.toTitle();
    for (int i = 0; i < 3; i++) {
      Game.key(-3);
      Game.titleStripAtRest();
    }
    // the exit follows the request only when the platform took it without an exception
    Game.press(-5);
    Game.waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getMIDletContext(GameMidlet.instance) == null);
  }
}
