/*
 * Shows a centred logo once, fading it in from white over 30 frames while logo.mid plays, then
 * sets GameFlow.state to 7 and releases the shared player. runLoop blocks until the fade finishes;
 * an exception before that point repeats the pass and reuses any player already created.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import unnamed.MidiPlayer;
import unnamed.ResourceUtil;

public final class LogoScreen
{
  private long frameDelay;
  private boolean finished;
  private MainCanvas canvas;
  private Graphics graphics;
  private Sprite logoSprite;
  private byte fadeSteps = 30;

  public LogoScreen(MainCanvas canvas, Graphics graphics)
  {
    this.canvas = canvas;
    this.graphics = graphics;
    frameDelay = 1000 / 30;

    try
    {
      logoSprite = ResourceUtil.createSprite("/images/logo.png", 1, 1);
      logoSprite.setPosition((canvas.getWidth()-logoSprite.getWidth())/2,
          (canvas.getHeight() - logoSprite.getHeight()) / 2);
      System.gc();
    }
    catch (Exception ex)
    {
      System.err.println("Failed loading images!");
    }
  }

  public final void runLoop()
  {
    while (!finished)
    {
      Graphics g=graphics;

      try
      {
        // One row of overlay pixels; drawRGB reads pixels.length entries per row, so the clip
        // width must not exceed screenWidth.
        int[] pixels = new int[MainCanvas.screenWidth];
        int color = -1;
        if (MainCanvas.midiPlayer == null)
        {
          MainCanvas.midiPlayer = new MidiPlayer("/sounds/logo.mid", "audio/midi");
          MainCanvas.midiPlayer.setLooping(false);
          MainCanvas.midiPlayer.setVolume(MainCanvas.getVolume());
          MainCanvas.midiPlayer.play(1);
        }

        for (int i = 0; i < fadeSteps; i++)
        {
          logoSprite.paint(g);
          if (pixels[0] != color)
          {
            for (int j = pixels.length - 1; j >= 0; j--)
            {
              pixels[j] = color;
            }
          }

          for (int j = 0; j < g.getClipHeight(); j++)
          {
            g.drawRGB(pixels, 0, pixels.length, 0, j, g.getClipWidth(), 1, true);
          }

          canvas.flushGraphics();
          Thread.sleep(30L);

          // Lowers only the alpha byte by 255 / 30 = 8: starting from -1 (opaque white) the
          // overlay goes 0xF7FFFFFF, 0xEFFFFFFF and so on, so the last drawn pass has alpha 23.
          color = (((color >> 24) - 255 / fadeSteps) << 24) | 0x00FFFFFF;
        }

        // Holds the finished logo for half a second before handing over.
        finished = true;
        Thread.sleep(500);
        GameFlow.state = 7;
        MainCanvas.midiPlayer.stop();
        MainCanvas.midiPlayer.close();
        MainCanvas.midiPlayer = null;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      try
      {
        Thread.sleep(this.frameDelay);
      }
      catch (InterruptedException localInterruptedException1)
      {
      }
    }
  }
}
