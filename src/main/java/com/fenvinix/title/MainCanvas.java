/*
 * Owns the full-screen canvas every screen draws through, plus static state the screens share: the
 * touch position, the single MIDI player, the volume and the foreground flag. Construction reads
 * the /set resource and restores the saved volume from record 1 of the record store, then starts
 * GameFlow. keyPressed buffers one key code, and the game loops take it through getKeyStates,
 * which clears the buffer and translates device codes by keyLayout. hideNotify mutes the shared
 * player and clears foreground; ModeMenu restores both on the next touch.
 */
package com.fenvinix.title;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

import unnamed.MidiPlayer;

public final class MainCanvas extends GameCanvas
{
  private Graphics graphics;
  private int lastKeyCode;
  /**
   * Percentage from 0 to 100; setVolume rejects anything outside that range.
   */
  static int volume = 100;
  private static String recordStoreName = "sh_RMS";
  public boolean askForSound = false;
  /**
   * Selects which device key map getKeyStates applies, 0 to 4; any other value leaves codes
   * untranslated.
   */
  private int keyLayout = 0;
  public static int screenWidth = 240;
  public static int screenHeight = 320;
  public String[] creditLabels = {"DEFAULT"};
  public String[] footerLines = {"DEFAULT"};
  public int topRed = 162, topGreen = 71, topBlue = 16;
  public int bottomRed = 29, bottomGreen = 14, bottomBlue = 6;
  public static int touchY;
  public static int touchX;
  public static String[] stageQuestions;
  public static int[] questionIndices;
  public static int gameMode = 0;
  public static String[] questionTexts = new String[240];
  public static MidiPlayer midiPlayer;
  public static boolean isPaused = false;
  /**
   * When false, keyPressed stores 0, so getKeyStates reports no key.
   */
  public static boolean keyInputEnabled = true;
  public static String statusMessage = "";
  public static int errorCount;
  /**
   * Cleared by hideNotify; while false, ModeMenu shows its pause screen instead of the menu.
   */
  public static boolean foreground = true;
  public static boolean muted = false;
  private static Display display;
  private int idleTicks = 0;

  public MainCanvas(Display display)
  {
    // false keeps the keyPressed callbacks coming, which getKeyStates relies on.
    super(false);

    MainCanvas.display = display;

    loadScreenSize();
    MainCanvas.display.setCurrent(this);
    // Full screen first: the host may rebuild the off-screen buffer when the mode changes.
    setFullScreenMode(true);
    graphics = getGraphics();

    try
    {
      RecordStore rms;
      // openRecordStore returns null on failure, so getNumRecords then throws and the catch below
      // skips the restore, leaving volume unchanged.
      rms = openRecordStore(recordStoreName);
      if (rms.getNumRecords() > 0)
      {
        byte[] buffer = rms.getRecord(1);
        ByteArrayInputStream recordBytes = new ByteArrayInputStream(buffer);
        DataInputStream recordData = new DataInputStream(recordBytes);
        // Record 1 holds an int volume followed by a boolean that is read only to advance the
        // stream; a stored 150 or -5 falls back to 100.
        volume = recordData.readInt();
        if (volume > 100 || volume < 0)
        {
          volume = 100;
        }
        recordData.readBoolean();
        recordData.close();
        recordBytes.close();

      }
      rms.closeRecordStore();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }


    GameFlow.soundEnabled = true;
    GameFlow flow = new GameFlow(this, graphics);
    flow.start();
  }

  /**
   * On return with a normal status nothing is restored; ModeMenu lifts the mute on the next
   * touch. With "error" the player is rebuilt on title.mid.
   */
  protected final void showNotify()
  {
    if (statusMessage != "error")
    {
      if (midiPlayer != null && !foreground)
      {
        return;
      }
    }
    else if (statusMessage == "error")
    {
      if (midiPlayer != null)
      {
        midiPlayer.close();
        midiPlayer = null;
        System.gc();
      }
      if (midiPlayer == null)
      {
        midiPlayer = new MidiPlayer("/sounds/title.mid", "audio/midi");
        midiPlayer.setLooping(true);
        midiPlayer.setVolume(volume);
        midiPlayer.play(1);
      }
    }
  }

  protected final void hideNotify()
  {
    if (statusMessage != "error")
    {
      // foreground is cleared first, so the check below passes whenever a player exists; the
      // volume of 0 stays in effect until ModeMenu sets it to 100 on a touch.
      foreground = false;
      if (midiPlayer != null && !foreground)
      {
        setVolume(0);
        midiPlayer.setVolume(volume);
      }
    }
  }

  /**
   * A release resets the shared position to (0, 0) instead of keeping where the finger lifted, so
   * loops polling touchX and touchY see the press only while it is held.
   */
  private static void setTouch(boolean pt, int x, int y)
  {
    if (pt)
    {
      touchX = x;
      touchY = y;
    }
    else
    {
      touchX = 0;
      touchY = 0;
    }
  }

  private void updatePointer(int x, int y, boolean pt)
  {
    setTouch(pt, x, y);
  }

  protected final void pointerPressed(int x, int y)
  {
    updatePointer(x, y, true);
  }

  protected final void pointerReleased(int x, int y)
  {
    updatePointer(x, y, false);
  }

  public static void stopMusic()
  {
    if (midiPlayer != null)
    {
      midiPlayer.stop();
      midiPlayer.close();
      midiPlayer = null;
    }
  }

  private void loadScreenSize()
  {
    // "/set" layout: boolean, int keyLayout, width, height, an int count of UTF credit labels, an
    // int count of UTF footer lines, then the gradient's top and bottom colours as six R, G, B
    // ints. If the resource is missing, the defaults stay.
    InputStream fis = this.getClass().getResourceAsStream("/set");
    if (fis == null) {
      return;
    }
    DataInputStream dis = new DataInputStream(fis);
    try
    {
      askForSound = dis.readBoolean();
      keyLayout = dis.readInt();
      screenWidth = dis.readInt();
      screenHeight = dis.readInt();

      // The counts size the arrays directly, so each must match the number of UTF strings that
      // follow or the colour reads go out of step.
      int labelCount = dis.readInt();
      creditLabels = new String[labelCount];
      for (int i = 0; i < creditLabels.length; i++)
      {
        creditLabels[i] = dis.readUTF();
      }

      int footerCount = dis.readInt();
      footerLines = new String[footerCount];
      for (int j = 0; j < footerLines.length; j++)
      {
        footerLines[j] = dis.readUTF();
      }

      topRed = dis.readInt();
      topGreen = dis.readInt();
      topBlue = dis.readInt();
      bottomRed = dis.readInt();
      bottomGreen = dis.readInt();
      bottomBlue = dis.readInt();

      // Streams are closed only after a full read; an IOException partway leaves the fields read
      // so far set and the rest at their defaults.
      fis.close();
      dis.close();
    }
    catch (IOException e)
    {
      System.err.println("read screen size error!!");
      e.printStackTrace();
    }
  }

  /**
   * Returns one buffered key code rather than GameCanvas key-state bits, and clears the buffer.
   * Example: with keyLayout 1, a press of -6 comes back as -2 (down) and -20 as -5 (fire); codes
   * missing from the active map, the number keys included, come back unchanged.
   */
  public final synchronized int getKeyStates()
  {

    boolean bkeyWork = false;
    int tempKey = lastKeyCode;
    lastKeyCode = 0;

    // idleTicks is 0 only before the first call, so that call returns the raw code and every later
    // call takes the translation path.
    if (idleTicks++ > 0)
    {
      if (lastKeyCode != 0)
      {
        idleTicks = 0;
      }
      bkeyWork = true;
    }

    if (bkeyWork)
    {
      // Device-specific key codes are mapped to the standard ones:
      // -1..-4 directions, -5 fire, -6/-7 soft keys
      if (keyLayout == 0)
      {
        switch (tempKey)
        {
          case -7:
            return -7;
          case -6:
            return -6;
          case -5:
            return -5;
          case -4:
            return -4;
          case -3:
            return -3;
          case -2:
            return -2;
          case -1:
            return -1;
        }

      }
      else if (keyLayout == 1)
      {
        switch (tempKey)
        {
          case -22:
            return -7;
          case -21:
            return -6;
          case -20:
            return -5;
          case -6:
            return -2;
          case -5:
            return -4;
          case -2:
            return -3;
          case -1:
            return -1;
        }
      }
      else if (keyLayout == 2)
      {
        switch (tempKey)
        {
          case -22:
            return -7;
          case -21:
            return -6;
          case -5:
            return -5;
          case -4:
            return -4;
          case -3:
            return -3;
          case -2:
            return -2;
          case -1:
            return -1;
        }
      }
      else if (keyLayout == 3)
      {
        switch (tempKey)
        {
          case -7:
            return -6;
          case -6:
            return -7;
          case -5:
            return -5;
          case -4:
            return -4;
          case -3:
            return -3;
          case -2:
            return -2;
          case -1:
            return -1;
        }
      }
      else if (keyLayout == 4)
      {
        switch (tempKey)
        {
          case -11:
            return -7;
          case -10:
            return -6;
          case -5:
            return -5;
          case -4:
            return -4;
          case -3:
            return -3;
          case -2:
            return -2;
          case -1:
            return -1;
        }
      }


      switch (tempKey)
      {
        case KEY_POUND:
        case KEY_STAR:
        case KEY_NUM0:
        case KEY_NUM1:
        case KEY_NUM2:
        case KEY_NUM3:
        case KEY_NUM4:
        case KEY_NUM5:
        case KEY_NUM6:
        case KEY_NUM7:
        case KEY_NUM8:
        case KEY_NUM9:
          return tempKey;
      }

    }
    return tempKey;
  }

  /**
   * Only the latest press is kept; two presses between polls leave just the second.
   */
  protected final synchronized void keyPressed(int keyCode)
  {
    if (keyInputEnabled)
    {
      lastKeyCode = keyCode;
    }
    else
    {
      lastKeyCode = 0;
    }
  }

  /**
   * Out-of-range values return false and leave the current volume as it was; 120, for example, is
   * refused.
   */
  public static boolean setVolume(int vol)
  {
    if (vol <= 100 && vol >= 0)
    {
      volume = vol;
      return true;
    }
    return false;
  }

  public static int getVolume()
  {
    return volume;
  }

  private static RecordStore openRecordStore(String storeName)
  {
    RecordStore recordStore = null;

    // Record store names are limited to 32 characters; a longer name returns null without trying
    // to open.
    if (storeName.length() > 32)
    {
      return null;
    }
    try
    {
      recordStore = RecordStore.openRecordStore(storeName, true);
    }
    catch (Exception ex)
    {
      System.err.println("Open RMS error !");
    }
    return recordStore;
  }
}
