package com.fenvinix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.TitleScreen;

/** Jobs 18 and 19: the pause menu's resume, help, volume screen and quit. */
public class PauseMenuTest {
  private static final String MENU = "unnamed.PauseMenu";

  private static void openMenu() {
    Game.key(-6);
    Game.waitFor("the pause menu", () -> Game.showing(MENU));
  }

  @Test
  public void pauseMenuResumesShowsHelpSetsTheVolumeAndQuits() {
    Game.toTitle();
    Game.toModeMenu();
    Game.toStageSelect(0);
    Game.playStage();
    Game.answer(Game.rightArithmeticButton());
    int row = Game.frameColour("/ingamemenu/menubk.png", 2, 1, 1);
    // the soft key's touch area opens the menu on its first row
    Game.touch(30, 605, "the pause menu", () -> Game.pixel(Game.frame(), 70, 210) == row);
    Game.key(-5);
    Game.waitFor("the stage again", () -> !Game.showing(MENU));
    assertEquals(3, TitleScreen.saveData.getStage());

    openMenu();
    Game.key(-2);
    Game.key(-5);
    // help: the introduction's panel, then back into the stage
    Game.waitFor("the help", () -> Game.pixel(Game.frame(), 40, 115)
        == Game.frameColour("/infos/infobk.png", 1, 1, 0));
    int[] keys = {-5, -2, -2, -2, -5};
    for (int k : keys) {
      Game.key(k);
    }
    Game.waitFor("the stage again", () -> !Game.showing(MENU));
    assertTrue(Game.inStage());

    // the sound row: a touch mutes, and a finger kept on it does not unmute; a second touch does
    openMenu();
    boolean[] muted = {false};
    int[] held = {0};
    Game.touch(180, 350, "the mute, held", () -> {
      Game.frame();
      assertTrue(!muted[0] || MainCanvas.getVolume() == 0);
      muted[0] = MainCanvas.getVolume() == 0;
      return muted[0] && ++held[0] == 5;
    });
    Game.touch(180, 350, "the sound again", () -> MainCanvas.getVolume() == 100);
    Game.key(-1);
    Game.key(-1);
    Game.key(-5);
    Game.waitFor("the stage again", () -> !Game.showing(MENU));

    // volume: six levels of 20, applied to the playing tune at once
    openMenu();
    Game.key(-2);
    Game.key(-2);
    Game.key(-5);
    Game.waitFor("the volume screen", () -> Game.showing(VolumeScreen.class.getName()));
    Game.key(-3);
    Game.key(-3);
    assertEquals(60, MainCanvas.getVolume());
    Game.key(-4);
    assertEquals(80, MainCanvas.getVolume());
    // level 4 shows its fifth segment
    assertEquals(Game.frameColour("/images/volume_bar.png", 6, 1, 4), Game.pixel(Game.frame(), 192, 320));
    Game.key(-5);
    Game.waitFor("the menu again", () -> !Game.showing(VolumeScreen.class.getName()));

    // quit: the title, with the round's points and counter cleared
    Game.key(-2);
    Game.key(-5);
    Game.waitFor("the title", () -> GameFlow.state == 7);
    assertEquals(0, TitleScreen.saveData.getStage());
    assertFalse(TitleScreen.loaded);
    assertEquals(80, MainCanvas.getVolume());
  }
}
