package com.fenvinix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 4, 5 and 6: the title menu's strip, the sound toggle and the credits. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {
  /** The strip's first cell and the arrows beside it, as TitleMenu places them. */
  private static final int STRIP_X = 180;
  private static final int STRIP_Y = 571;
  private static final int LEFT_ARROW_X = 68;
  private static final int RIGHT_ARROW_X = 290;

  @BeforeClass
  public static void toTitle() {
    Game.toTitle();
  }

  @Test
  public void a_arrowsSlideTheStripAndFireChooses() {
    int entry0 = Game.frameColour("/top/manu.png", 1, 5, 0);
    int entry1 = Game.frameColour("/top/manu.png", 1, 5, 1);
    assertEquals(entry0, Game.pixel(Game.frame(), STRIP_X, STRIP_Y));
    touchUntilStill(LEFT_ARROW_X);
    assertEquals(entry1, Game.pixel(Game.frame(), STRIP_X, STRIP_Y));
    touchUntilStill(RIGHT_ARROW_X);
    touchUntilStill(RIGHT_ARROW_X);
    assertEquals(Game.frameColour("/top/manu.png", 1, 5, 4), Game.pixel(Game.frame(), STRIP_X, STRIP_Y));
    touchUntilStill(LEFT_ARROW_X);
    touchUntilStill(LEFT_ARROW_X);
    // entry 1 chosen by fire turns the sound off
    Game.key(-5);
    Game.waitFor("the sound to go off", () -> MainCanvas.getVolume() == 0);
    assertTrue(MainCanvas.muted);
  }

  @Test
  public void b_soundToggleMarksTheEntryAndSetsThePlayingTune() {
    int mark = Game.frameColour("/top/manu_l2.png", 1, 1, 0);
    assertEquals(0, MainCanvas.getVolume());
    Game.waitFor("the sound-off mark", () -> Game.pixel(Game.frame(), 100, 561) == mark);
    Game.key(-5);
    Game.waitFor("the sound to come back", () -> MainCanvas.getVolume() == 100);
    assertFalse(MainCanvas.muted);
    int entry = Game.frameColour("/top/manu.png", 1, 5, 1);
    Game.waitFor("the mark to go", () -> Game.pixel(Game.frame(), 100, 561) == entry);
  }

  @Test
  public void c_creditsScrollOverTheGradientUntilAKey() {
    Game.key(-3);
    Game.titleStripAtRest();
    Game.key(-5);
    Game.waitFor("the credits", () -> Game.pixel(Game.frame(), 0, 0) == 0xa24710);
    // 64 bands of 10 px run from the first colour of /set (162 71 16) toward the second (29 14 6)
    assertEquals(0x200f07, Game.pixel(Game.frame(), 0, 635));
    Game.key(-1);
    Game.waitFor("the title again", () -> Game.pixel(Game.frame(), 0, 0) != 0xa24710);
    assertEquals(7, GameFlow.state);
  }

  /** A tap on an arrow; the strip slides one cell and comes to rest. */
  private static void touchUntilStill(int x) {
    int[] before = Game.frame();
    Game.tap(x, 580);
    Game.waitFor("the strip to move", () -> Game.pixel(Game.frame(), STRIP_X, STRIP_Y)
        != Game.pixel(before, STRIP_X, STRIP_Y));
    Game.titleStripAtRest();
  }
}
