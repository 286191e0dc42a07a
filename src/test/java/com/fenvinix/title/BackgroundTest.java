/*
 * Runs its tests in name order on one title, started once for the class. The first test hides the
 * canvas behind a Form and expects mute and a black screen under the touch-to-continue note, then
 * a touch brings back the foreground, volume 100 and drawn pixels. The second sends an ERROR event
 * straight to a PlayerEventListener and expects the status text, an error count of 1, and a new
 * player no sooner than 4000 ms later.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.PlayerListener;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.MidiPlayer;
import unnamed.PlayerEventListener;

/** Jobs 22 and 23: leaving and coming back, and a player's error event. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BackgroundTest {
  @BeforeClass
  public static void toTitle() {
    Game.toTitle();
  }

  @Test
  public void a_leavingMutesAndATouchOnTheNoteRestoresTheVolume() {
    Display display = Display.getDisplay(GameMidlet.instance);
    Displayable canvas = display.getCurrent();
    display.setCurrent(new Form("elsewhere"));
    Game.waitFor("the canvas to be hidden", () -> !MainCanvas.foreground);
    assertEquals(0, MainCanvas.getVolume());
    display.setCurrent(canvas);
    int note = Game.frameColour("/publicpic/note_continue.png", 1, 2, 0);
    Game.waitFor("the touch-to-continue note", () -> Game.pixel(Game.frame(), 180, 320) == note);
    // A value of 0 is black, meaning the corner is not drawn while the note waits for a touch.
    assertEquals(0, Game.pixel(Game.frame(), 5, 5));
    Game.touch(180, 320, "the title again", () -> MainCanvas.foreground);
    assertEquals(100, MainCanvas.getVolume());
    assertTrue(Game.pixel(Game.frame(), 5, 5) != 0);
  }

  @Test
  public void b_errorEventCountsFiveSecondsThenRebuildsTheTune() {
    MidiPlayer tune = MainCanvas.midiPlayer;
    new PlayerEventListener().playerUpdate(null, PlayerListener.ERROR, null);
    assertEquals("error", MainCanvas.statusMessage);
    assertEquals(1, MainCanvas.errorCount);
    long start = System.currentTimeMillis();
    Game.waitFor("the tune to be rebuilt", () -> MainCanvas.midiPlayer != tune);
    assertFalse(System.currentTimeMillis() - start < 4000);
    assertNotSame(tune, MainCanvas.midiPlayer);
  }
}
