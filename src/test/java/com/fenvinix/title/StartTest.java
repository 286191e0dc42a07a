package com.fenvinix.title;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.MidiPlayer;

/** Jobs 1 and 2: the start reads /set and the volume record, then the logo leads to the title. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
  private static MidiPlayer logoTune;

  @BeforeClass
  public static void startGame() {
    Game.start(1);
  }

  @Test
  public void a_logoVeilOverItsTuneThenTheTitleMenu() {
    Game.waitFor("the logo tune", () -> MainCanvas.midiPlayer != null);
    logoTune = MainCanvas.midiPlayer;
    // the veil over the logo: MicroEmulator's drawRGB copies pixels without blending, so the
    // fade shows here as the white veil alone until the title comes
    assertEquals(0xffffff, Game.pixel(Game.frame(), 180, 320));
    Game.waitFor("the title menu", () -> GameFlow.state == 7);
    Game.settle();
    assertNotSame("the logo tune is released for the title's own", logoTune, MainCanvas.midiPlayer);
  }

  @Test
  public void b_startReadsSetAndTheVolumeRecord() {
    MainCanvas canvas = Game.canvas();
    assertEquals(360, MainCanvas.screenWidth);
    assertEquals(640, MainCanvas.screenHeight);
    assertEquals(4, canvas.creditLabels.length);
    assertEquals(1, canvas.footerLines.length);
    assertArrayEquals(new int[] {162, 71, 16, 29, 14, 6}, new int[] {canvas.topRed,
        canvas.topGreen, canvas.topBlue, canvas.bottomRed, canvas.bottomGreen,
        canvas.bottomBlue});
    // no volume record yet: the store is made empty and the volume stays full
    assertEquals(100, MainCanvas.getVolume());
    assertEquals(7, GameFlow.state);
  }

}
