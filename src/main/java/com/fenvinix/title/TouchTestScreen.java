/*
 * Loops forever, about every 33 ms drawing a fixed background with a 50-pixel white square whose
 * top-left corner follows the last touch; runLoop never returns.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import unnamed.ResourceUtil;
import unnamed.TouchUtil;

public final class TouchTestScreen
{
  private MainCanvas canvas;
  private long frameDelay = 33L;
  private Graphics graphics;
  private Sprite backgroundSprite;

  public TouchTestScreen(MainCanvas canvas, Graphics graphics)
  {
    this.canvas = canvas;
    this.graphics = graphics;
    new TouchUtil(canvas, graphics);
    backgroundSprite = ResourceUtil.createSprite("/publicpic/test_sys_back2.png", 1, 1);
  }

  public final void runLoop()
  {
    while (true) {

        backgroundSprite.setPosition(0, 0);
        backgroundSprite.paint(graphics);
        graphics.setColor(255, 255, 255);
        // After a release the square sits at the top-left corner, since the touch resets to (0,
        // 0).
        graphics.fillRect(MainCanvas.touchX, MainCanvas.touchY, 50, 50);
        canvas.flushGraphics();
        try
        {
          Thread.sleep(frameDelay);
        }
        catch (Exception e)
        {
        }
    }
  }
}
