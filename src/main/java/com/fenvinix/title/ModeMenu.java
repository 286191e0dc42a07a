/*
 * Runs the mode selection screen: three stacked options chosen by touch or by the up, down and
 * fire keys, plus a back button and right soft key that return to state 7. Each runLoop frame
 * hit-tests the last touch, reads one buffered key, blinks the pointer and repaints; paint also
 * records option 0's touch bounds, which the hit test reuses for every row. Option 0 or 1 sets
 * GameFlow.state to 4 with gameMode 0 or 1; option 2 sets state 6 and stops the music. While in
 * the background it shows a ContinueNoteScreen until a touch brings the menu back.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import unnamed.AnimatedSprite;
import unnamed.ContinueNoteScreen;
import unnamed.MidiPlayer;
import unnamed.ResourceUtil;
import unnamed.TitleScreen;
import unnamed.TouchUtil;

/**
 * Mode menu with three options and a back button. runLoop blocks until a touch or key sets
 * GameFlow.state, then returns.
 */
public final class ModeMenu
{
  private long frameDelay;
  private boolean finished;
  private MainCanvas canvas;
  private Graphics graphics;
  private TouchUtil menuInput;
  private Sprite backgroundSprite;
  private Sprite pointerSprite;
  private Sprite nodeSprite;
  private AnimatedSprite effectManager;
  private Sprite talkBoxSprite;
  private Sprite helpSprite;
  private Sprite optionBackSprite;
  /**
   * Top-left of the first option row; optionX centres the rows within the background's width, and
   * each later row sits one row height plus 25 lower.
   */
  private int optionX, optionY;
  private int selectedIndex;
  private int frameCounter;
  /**
   * Touch rectangle of option 0, filled on the first paint; until then it is all zeros, which no
   * touch can satisfy.
   */
  private int[] optionBounds = new int[4];
  private Sprite backSprite;
  private int[] backBounds = new int[4];
  private byte hoveredOption = -1;
  private ContinueNoteScreen introAnimation;
  /**
   * Latches the error timer: set when the count starts, cleared after the player is rebuilt, so a
   * lasting error restarts it.
   */
  private boolean errorBlinkOn;
  private int errorStartTime;

  public ModeMenu(MainCanvas canvas, Graphics graphics)
  {
    this.canvas = canvas;
    this.graphics = graphics;
    menuInput = new TouchUtil(canvas, graphics);

    canvas.setFullScreenMode(true);
    graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    frameDelay = 1000 / 30;

    //创建背景图片
    backgroundSprite = ResourceUtil.createSprite("/publicpic/menubk.png", 1, 1);
    backgroundSprite.setPosition((MainCanvas.screenWidth - backgroundSprite.getWidth()) / 2,
        (MainCanvas.screenHeight - backgroundSprite.getHeight()) / 2);
    TitleScreen.backgroundY = backgroundSprite.getY();
    TitleScreen.backgroundHeight = backgroundSprite.getHeight();

    //创建选择指针
    pointerSprite = ResourceUtil.createSprite("/publicpic/point.png", 1, 4);
    pointerSprite.setPosition((canvas.getWidth() - pointerSprite.getWidth()) / 2, backgroundSprite.getY() + 10);
    //创建选择项
    nodeSprite = ResourceUtil.createSprite("/publicpic/nodemenu.png", 2, 3);
    optionBackSprite = ResourceUtil.createSprite("/publicpic/modemenubk.png", 2, 1);
    optionY = pointerSprite.getY() + pointerSprite.getHeight() + 10;
    optionX = (backgroundSprite.getWidth() - optionBackSprite.getWidth()) / 2;
    backSprite = ResourceUtil.createSprite("/publicpic/back.png", 2, 1);
    // Pins the back button to the background's bottom-right corner; its bounds are captured at
    // once since it never moves.
    backSprite.setPosition(backgroundSprite.getWidth() - backSprite.getWidth(),
        backgroundSprite.getY() + backgroundSprite.getHeight() - backSprite.getHeight());
    positionSprite(backBounds, backSprite);
    //对话框
    talkBoxSprite = ResourceUtil.createSprite("/publicpic/talkbox.png", 1, 1);
    // The talk box sits 10 pixels in from the right screen edge, and its bottom overlaps the back
    // button's top by 10.
    talkBoxSprite.setPosition(MainCanvas.screenWidth
        - talkBoxSprite.getWidth() - 10, backSprite.getY()
        - talkBoxSprite.getHeight() + 10);
    //文字
    helpSprite = ResourceUtil.createSprite("/publicpic/help.png", 1, 3);
    helpSprite.setPosition(talkBoxSprite.getX() + (talkBoxSprite.getWidth() - helpSprite.getWidth()) / 2,
        talkBoxSprite.getY() + (talkBoxSprite.getHeight() - helpSprite.getHeight()) / 2);
    //创建动画精灵
    effectManager = AnimatedSprite.loadSprite(603, "/newsprite/");
    effectManager.setSequence(3);

    // Music starts only when none is playing, so a player left running by the previous screen
    // carries on.
    if (MainCanvas.midiPlayer == null)
    {
      MainCanvas.midiPlayer = new MidiPlayer("/sounds/simpletitle.mid", "audio/midi");
      MainCanvas.midiPlayer.setLooping(true);
      MainCanvas.midiPlayer.setVolume(MainCanvas.getVolume());
      MainCanvas.midiPlayer.play(1);
    }
  }

  // Stores the sprite's touch bounds once
  private void positionSprite(int[] bounds, Sprite sprite)
  {
    // A zero first slot means the bounds are not yet filled; a sprite whose stored first value is
    // 0 is measured again on every call.
    if (bounds[0] == 0) {

      TouchUtil.getBounds(sprite, bounds);
    }
  }

  public final void runLoop()
  {
    while (!finished) {

      if (MainCanvas.foreground)
      {
        int itemInterval;
        int i;

        //遍历菜单项，判断用户触屏选择
        for (byte layer = 0; layer < 3; layer++)
        {
          // Rows are hit-tested at option 0's bounds, shifted down by the node image height plus
          // 76 per row. Example: with a 30-pixel node, row 2 is tested 212 pixels below row 0.
          itemInterval = nodeSprite.getHeight() + 76;
          hoveredOption = -1;
          for (i = 0; i < 3; i++)
          {
            // Strict comparisons exclude the rectangle's edges, and a released touch at (0, 0)
            // falls outside whenever the bounds start at 0 or beyond.
            if (MainCanvas.touchX > optionBounds[0]
                && MainCanvas.touchX < optionBounds[0] + optionBounds[2]
                && MainCanvas.touchY > optionBounds[1] + itemInterval * i
                && MainCanvas.touchY < optionBounds[1]
                + optionBounds[3] + itemInterval * i)
            {
              hoveredOption = (byte) i;
              break;
            }
          }

          if (hoveredOption == 0)
          {
            selectedIndex = 0;
            finished = true;
            MainCanvas.gameMode = 0;
            GameFlow.state = 4;
          }
          else if (hoveredOption == 1)
          {
            selectedIndex = 1;
            finished = true;
            MainCanvas.gameMode = 1;
            GameFlow.state = 4;
          }
          else if (hoveredOption == 2)
          {
            selectedIndex = 2;
            finished = true;
            MainCanvas.gameMode = 2;
            GameFlow.state = 6;
            MainCanvas.stopMusic();
          }
        }

        // A back touch stops the music and resets TitleScreen.selectedStage to 0 before returning
        // to state 7; the key switch below still runs this frame and can overwrite the state.
        if (TouchUtil.hitTest(backBounds) == 1)
        {
          MainCanvas.stopMusic();
          backSprite.setFrame(1);
          TitleScreen.selectedStage = 0;
          GameFlow.state = 7;
          finished = true;
        }

        // Each call returns at most one key press and clears it.
        switch (canvas.getKeyStates())
        {
          case -7:                                  //R SOFT
            MainCanvas.stopMusic();
            TitleScreen.selectedStage = 0;
            GameFlow.state = 7;
            finished = true;
            System.out.println("stop");
            break;
          case -5:                                  //FIRE
          case Canvas.KEY_NUM5:
            if (selectedIndex == 0)
            {
              finished = true;
              MainCanvas.gameMode = 0;
              GameFlow.state = 4;
            }
            else if (selectedIndex == 1)
            {
              finished = true;
              MainCanvas.gameMode = 1;
              GameFlow.state = 4;
            }
            else if (selectedIndex == 2)
            {
              finished = true;
              MainCanvas.gameMode = 2;
              GameFlow.state = 6;
              MainCanvas.stopMusic();
            }
            break;
          case -1:                                  //UP
          case Canvas.KEY_NUM2:
            // Up and down wrap around: up from row 0 goes to row 2, and down from row 2 goes to
            // row 0.
            selectedIndex--;
            if (selectedIndex < 0) {

              selectedIndex = 2;
            }
            break;
          case -2:                                  //DOWN
          case Canvas.KEY_NUM8:
            selectedIndex++;
            if (selectedIndex > 2) {

              selectedIndex = 0;
            }
            break;
        }

        // Blinks the pointer by frame count: it is shown from frames 1 and 21 and hidden from 10
        // and 30, and past 40 the counter resets to 0.
        frameCounter++;
        if (frameCounter % 20 == 1)
        {
          pointerSprite.setVisible(true);
        }
        if (frameCounter % 20 == 10)
        {
          pointerSprite.setVisible(false);
        }
        if (frameCounter > 40)
        {
          frameCounter = 0;
        }
        paint(graphics);
      }
      else
      {
        // The pause screen is built on the first background frame and painted from the next one
        // on.
        if (introAnimation == null)
        {
          introAnimation = new ContinueNoteScreen(canvas, graphics);
        }
        else
        {
          introAnimation.paint();
        }
        if (TouchUtil.isTouched())
        {
          if (MainCanvas.midiPlayer != null && !MainCanvas.foreground)
          {
            // Undoes the mute from hideNotify by raising the volume to 100, not to any earlier
            // setting.
            MainCanvas.setVolume(100);
            MainCanvas.midiPlayer.setVolume(MainCanvas.getVolume());
          }
          MainCanvas.foreground = true;
        }
      }

      // While the status is "error", the seconds since it was first seen are drawn in red at (200,
      // 100); once more than 5 have passed, the shared player is rebuilt on simpletitle.mid and
      // the count starts over.
      if (MainCanvas.statusMessage == "error") //处理错误状态
      {
        if (!errorBlinkOn)
        {
          errorStartTime = ResourceUtil.currentSeconds();
          errorBlinkOn = !errorBlinkOn;
        }

        graphics.setColor(255, 0, 0);
        graphics.drawString(String.valueOf(ResourceUtil.currentSeconds() - errorStartTime),
            200, 100, Graphics.TOP | Graphics.LEFT);
        if (ResourceUtil.currentSeconds() - errorStartTime > 5)
        {
          if (MainCanvas.midiPlayer != null)
          {
            MainCanvas.midiPlayer.close();
            MainCanvas.midiPlayer = null;
            System.gc();
          }
          if (MainCanvas.midiPlayer == null)
          {
            MainCanvas.midiPlayer = new MidiPlayer("/sounds/simpletitle.mid", "audio/midi");
            MainCanvas.midiPlayer.setLooping(true);
            MainCanvas.midiPlayer.setVolume(MainCanvas.getVolume());
            MainCanvas.midiPlayer.play(1);
            MainCanvas.midiPlayer.play(1);
          }
          errorBlinkOn = !errorBlinkOn;
        }
      }
      canvas.flushGraphics();
      try
      {
        Thread.sleep(frameDelay);
      }
      catch (InterruptedException e)
      {
      }
    }
  }

  /**
   * Draws back to front over a black clear; the closing black fill covers everything below the
   * background's bottom edge.
   */
  public final void paint(Graphics graphics)
  {
    graphics.setColor(0, 0, 0);
    graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

    backgroundSprite.paint(graphics);

    pointerSprite.setFrame(2);
    pointerSprite.paint(graphics);

    backSprite.paint(graphics);
    talkBoxSprite.paint(graphics);
    // help.png has one frame per option, so the hint follows the highlighted row.
    helpSprite.setFrame(selectedIndex);
    helpSprite.paint(graphics);

    effectManager.setPosition(-30,
        backgroundSprite.getY() + backgroundSprite.getHeight() - effectManager.getHeight() - 50);
    effectManager.update(80L);
    effectManager.paint(graphics);

    //选择项
    for (int i = 0; i < 3; i++)
    {
      if (i == selectedIndex) {
        optionBackSprite.setFrame(0);
      }
      else {
        optionBackSprite.setFrame(1);
      }
      optionBackSprite.setPosition(optionX, optionY
          + i * (optionBackSprite.getHeight() + 25));
      optionBackSprite.paint(graphics);
      // Only the first pass stores bounds, so optionBounds describes row 0.
      positionSprite(optionBounds, optionBackSprite);

      if (i == selectedIndex) {
        // nodemenu.png pairs two frames per option: 2i when highlighted and 2i + 1 otherwise, so
        // option 1 uses frames 2 and 3.
        nodeSprite.setFrame(i << 1);
      }
      else {
        nodeSprite.setFrame((i << 1) + 1);
      }
      nodeSprite.setPosition(optionX + (optionBackSprite.getWidth() - nodeSprite.getWidth()) / 2,
          optionBackSprite.getY() + (optionBackSprite.getHeight() - nodeSprite.getHeight()) / 2);
      nodeSprite.paint(graphics);
    }
 
    graphics.setColor(0, 0, 0);
    graphics.fillRect(0, backgroundSprite.getY() + backgroundSprite.getHeight(),
        canvas.getWidth(), canvas.getHeight());
  }
}
