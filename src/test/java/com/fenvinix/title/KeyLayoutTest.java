package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** Job 24: /set's layout number maps the device's key codes to the standard ones. */
public class KeyLayoutTest {
  @Test
  public void layoutsOneAndThreeMapTheirDevicesKeys() throws Exception {
    Game.toTitle();
    Field layout = MainCanvas.class.getDeclaredField("keyLayout");
    layout.setAccessible(true);
    // layout 1: its fire is -20, its left -2
    layout.setInt(Game.canvas(), 1);
    Game.key(-2);
    Game.titleStripAtRest();
    Game.key(-5);
    Game.titleStripAtRest();
    assertEquals("-5 is layout 1's right, so no entry was chosen", 7, GameFlow.state);
    // left and right brought entry 0 back; layout 1's fire chooses it
    Game.key(-20);
    Game.waitFor("the introduction", () -> isIntroShowing());
    // layout 3 swaps the soft keys
    layout.setInt(Game.canvas(), 3);
    Game.key(-5);
    Game.key(-2);
    Game.key(-2);
    Game.key(-2);
    Game.key(-5);
    Game.waitFor("the mode menu", () -> GameFlow.state == 3);
    Game.key(-6);
    Game.waitFor("the title after the right soft key", () -> GameFlow.state == 7);
  }

  private static boolean isIntroShowing() {
    return Game.pixel(Game.frame(), 40, 115) == Game.frameColour("/infos/infobk.png", 1, 1, 0);
  }
}
