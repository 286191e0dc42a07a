/*
 * Lets the player set music volume in six steps with the left and right keys, applying each change
 * at once to the given player and to MainCanvas's shared volume; fire or 5 ends runLoop.
 */
package com.fenvinix.title;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.MidiPlayer;

public final class VolumeScreen
{
  private long frameDelay;
  private boolean finished;
  private MainCanvas canvas;
  private Graphics graphics;
  private MidiPlayer music;
  private Sprite volumeIcon;
  private Sprite volumeBar;
  private short volumeLevel;

  public VolumeScreen(MainCanvas canvas, Graphics graphics,MidiPlayer music)
  {
    this.canvas = canvas;
    this.graphics = graphics;
    this.music = music;
    canvas.setFullScreenMode(true);
    frameDelay = 1000 / 30;

    try
    {
      volumeIcon = new Sprite(Image.createImage("/images/volume.png"));
      Image barImg = Image.createImage("/images/volume_bar.png");
      // volume_bar.png is cut into six equal-width frames, one per level from 0 to 5.
      volumeBar = new Sprite(barImg, barImg.getWidth() / 6, barImg.getHeight());
      System.gc();
    }
    catch (IOException ex)
    {
      System.err.println("Failed loading images!");
    }

    // Maps the 0 to 100 volume onto levels by integer division: 100 gives 5, 60 gives 3 and 59
    // gives 2.
    volumeLevel = (short)( MainCanvas.getVolume()/ 20);
    if (volumeLevel > 5 || volumeLevel < 0) {
      volumeLevel = 2;
    }
    volumeIcon.setPosition((canvas.getWidth() - volumeIcon.getWidth()) / 2,
        (canvas.getHeight() - volumeIcon.getHeight()) / 2);
  }

  public final void runLoop()
  {
    while (!finished)
    {
      switch (canvas.getKeyStates())
      {
        case -5:
        case Canvas.KEY_NUM5:
          finished = true;
          break;
        case -4:
        case Canvas.KEY_NUM6:
          volumeLevel++;
          if (volumeLevel > 5) {
            volumeLevel = 5;
          }
          // Each level is worth 20, so level 5 sets 100 and level 0 silences the player.
          MainCanvas.setVolume(volumeLevel * 20);
          music.setVolume(MainCanvas.getVolume());
          break;
        case -3:
        case Canvas.KEY_NUM4:
          volumeLevel--;
          if (volumeLevel < 0) {
            volumeLevel = 0;
          }
          MainCanvas.setVolume(volumeLevel * 20);
          music.setVolume(MainCanvas.getVolume());
          break;
      }
      
      Graphics g = graphics;
      volumeIcon.paint(g);
      // Draws bars 0 through volumeLevel, so level 0 still shows one bar; each bar starts 24
      // pixels right of the icon with a 1-pixel gap, so bar 2 is at icon x + 26 + twice the bar
      // width.
      for (int i = 0; i <= volumeLevel; i++)
      {
        volumeBar.setFrame(i);
        volumeBar.setPosition(volumeIcon.getX() + 24 + i * volumeBar.getWidth() + i,
            volumeIcon.getY() + 4);
        volumeBar.paint(g);
      }
      canvas.flushGraphics();
      try
      {
        Thread.sleep(this.frameDelay);
      }
      catch (InterruptedException localInterruptedException)
      {
      }
    }
  }
}
