package com.fenvinix.title;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point; instance holds the running MIDlet once it is constructed.
 */
public class GameMidlet extends MIDlet
{
  public static GameMidlet instance;
  private MainCanvas canvas;

  public GameMidlet()
  {
    instance = this;
  }

  public void startApp()
  {
    // startApp runs again after every resume, so the canvas and its game flow are built only once.
    if (canvas == null) {
      canvas = new MainCanvas(Display.getDisplay(this));
    }
  }

  public void pauseApp()
  {
  }

  public void destroyApp(boolean unconditional)
  {
  }

  public void exit()
  {
    destroyApp(true);
    notifyDestroyed();
  }
}
