package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 9: with no score store the introduction's three pages and confirm come before the modes. */
public class IntroductionTest {
  @Test
  public void threePagesAndAConfirmLeadToTheModeMenu() {
    Game.toTitle();
    int panel = Game.frameColour("/infos/infobk.png", 1, 1, 0);
    Game.key(-5);
    Game.waitFor("the introduction", () -> Game.pixel(Game.frame(), 40, 115) == panel);
    int[] pages = new int[3];
    for (int page = 0; page < 3; page++) {
      Game.key(-2);
      pages[page] = Game.pixel(Game.frame(), 180, 255);
      assertEquals(7, GameFlow.state);
    }
    for (int page = 0; page < 3; page++) {
      assertEquals(Game.frameColour("/infos/introduction.png", 1, 3, page), pages[page]);
    }
    // on past the last page comes the confirm arrow, and fire there leaves for the mode menu
    Game.key(-2);
    assertEquals(7, GameFlow.state);
    Game.key(-5);
    Game.waitFor("the mode menu", () -> GameFlow.state == 3);
  }
}
