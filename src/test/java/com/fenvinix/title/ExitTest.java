package com.fenvinix.title;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 8: the title's last entry ends the game. */
public class ExitTest {
  @Test
  public void exitEntryDestroysTheMidlet() {
    Game.toTitle();
    // right steps back from entry 0 to entry 4
    Game.key(-4);
    Game.titleStripAtRest();
    Game.press(-5);
    Game.waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getMIDletContext(GameMidlet.instance) == null);
  }
}
