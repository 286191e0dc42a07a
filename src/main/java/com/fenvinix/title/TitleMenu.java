/*
 * Runs the title menu: a horizontal five-entry sprite marquee flanked by two arrows, driven by
 * touch areas or keys, with selected wrapping over 0 to 4. runInput only records an action and
 * sets redraw. paint then shows feedback for five passes and applies a select on the following
 * pass: starting the game (state 3), toggling mute, running the credits, opening a store page or
 * exiting. While the canvas is not in the foreground, a ContinueNoteScreen is shown until the
 * screen is touched. An error status rebuilds the title music after more than five seconds, and
 * each runInput pass is padded to at least 30 ms.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import unnamed.BlackScreen;
import unnamed.ContinueNoteScreen;
import unnamed.MidiPlayer;
import unnamed.ResourceUtil;
import unnamed.SpriteMarquee;
import unnamed.SpriteSet;
import unnamed.IntroductionScreen;
import unnamed.TouchUtil;

public final class TitleMenu {

   private boolean finished;
   private Graphics graphics;
   private SpriteMarquee menu;
   private MainCanvas canvas;
   private Sprite menuSprite;

   private Sprite arrow;
   private boolean redraw;
   private Sprite background;
   private Sprite highlight;
   private Sprite mutedMark;
   private long loopStart;
   private long loopEnd;
   private long loopElapsed;

   /**
    * Touch rectangles for the left arrow, the right arrow and the highlighted entry; placeSprite
    * fills each one from its sprite while its element 0 is still zero.
    */
   private int[] upKeys;
   private int[] downKeys;
   private int[] selectKeys;
   private TouchUtil keys;

   private long errorStart;
   private boolean errorBlink;
   private ContinueNoteScreen eScreen;

   /**
    * Last input: -1 none, 0 the left arrow (selected goes up), 1 the right arrow (selected goes
    * down), 2 select.
    */
   private int lastAction;

   private int selected;

   /**
    * Set only together with lastAction 2, and cleared once paint has applied the chosen entry.
    */
   private boolean activated;
   private SpriteSet map;
   /**
    * Counts the paint passes of press feedback; the action runs on the pass after this reaches 5.
    */
   private int blinkCount;

   public TitleMenu(MainCanvas canvas, Graphics graphics) {
      this.errorBlink = false;
      this.lastAction = -1;
      this.selected = 0;

      this.activated = false;
      this.upKeys = new int[4];
      this.downKeys = new int[4];
      this.selectKeys = new int[4];
      this.graphics = graphics;
      this.canvas = canvas;
      // The clip and the sprite set both assume a fixed 360 by 640 screen.
      graphics.setClip(0, 0, 360, 640);
      this.keys = new TouchUtil(canvas, graphics);
      this.map = SpriteSet.loadSpriteSet("title.map", "/newsprite/", 360, 640);
      this.map.resetPositions(0, 0);
      this.menuSprite = ResourceUtil.createSprite("/top/manu.png", 1, 5);
      this.highlight = ResourceUtil.createSprite("/top/manu_l.png", 1, 5);
      this.mutedMark = ResourceUtil.createSprite("/top/manu_l2.png", 1, 1);
      this.background = ResourceUtil.createSprite("/top/menubk.png", 1, 1);
      // The menu background is centred horizontally, with its bottom 20 pixels above the screen
      // bottom, offset by the map's root y.
      this.background.setPosition((MainCanvas.screenWidth - this.background.getWidth()) / 2, this.map.getRootY() + MainCanvas.screenHeight - this.background.getHeight() - 20);
      this.menu = new SpriteMarquee();
      this.menu.setHorizontal(true);
      // The marquee is centred inside the background, 6 pixels below its top, and its drawing is
      // clipped to menuSprite's rectangle.
      this.menu.setPlacement(this.background.getX() + (this.background.getWidth() - this.menuSprite.getWidth()) / 2, this.background.getY() + 6, this.menuSprite);
      this.menu.setFrameOrder(new byte[]{0, 1, 2, 3, 4});
      this.menu.setClipRect(this.menuSprite.getX(), this.menuSprite.getY(), this.menuSprite.getWidth(), this.menuSprite.getHeight());
      this.highlight.setPosition(this.menu.getX(), this.menu.getY());
      this.mutedMark.setPosition(this.menu.getX() + 3, this.menu.getY());
      // selectKeys is captured here from the highlight; the two arrow rectangles are captured
      // during the first paint.
      this.placeSprite(this.selectKeys, this.highlight);
      this.arrow = ResourceUtil.createSprite("/top/arrow.png", 2, 2);
      // The title music starts only when no player exists, so an existing player keeps playing
      // when the menu is built again.
      if(MainCanvas.midiPlayer == null) {
         MainCanvas.midiPlayer = new MidiPlayer("/sounds/title.mid", "audio/midi");
         MainCanvas.midiPlayer.setLooping(true);
         MainCanvas.midiPlayer.setVolume(MainCanvas.getVolume());
         MainCanvas.midiPlayer.play(1);
      }

      new BlackScreen(canvas, graphics);
   }

   private void placeSprite(int[] bounds, Sprite sprite) {
      if(bounds[0] == 0) {
         TouchUtil.getBounds(sprite, bounds);
      }

   }

   public final void paint() {
      this.graphics.setColor(0, 0, 0);
      this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
      this.map.paint(this.graphics, 0, 0, 50L);
      this.background.paint(this.graphics);
      // One arrow sprite serves both arrows: frame 0 on the left and frame 2 on the right, with
      // frames 1 and 3 used below for the pressed look.
      this.arrow.setFrame(0);
      this.arrow.setPosition(this.menu.getX() - this.arrow.getWidth() - 2, this.background.getY() + (this.background.getHeight() - this.arrow.getHeight()) / 2);
      this.placeSprite(this.upKeys, this.arrow);
      this.arrow.paint(this.graphics);
      this.arrow.setFrame(2);
      this.arrow.setPosition(this.menu.getX() + this.menuSprite.getWidth(), this.arrow.getY());
      this.placeSprite(this.downKeys, this.arrow);
      this.arrow.paint(this.graphics);
      this.menu.paint(this.graphics);
      // muted is set true only when entry 1 mutes, so mutedMark is shown on entry 1 while
      // sound is off.
      if(this.selected == 1 && this.menu.isAtTarget() && MainCanvas.muted) {
         this.mutedMark.paint(this.graphics);
      }

      // Feedback lasts five passes. With blinkCount at 0, a select draws the highlight on passes 1
      // to 5, and the sixth pass falls to the else branch and runs the action, about 180 ms at 30
      // ms per pass.
      if(this.redraw && this.blinkCount < 5) {
         ++this.blinkCount;
         if(this.lastAction == 0) {
            this.arrow.setFrame(1);
            this.arrow.setPosition(this.menu.getX() - this.arrow.getWidth() - 2, this.background.getY() + (this.background.getHeight() - this.arrow.getHeight()) / 2);
            this.arrow.paint(this.graphics);
         } else if(this.lastAction == 1) {
            this.arrow.setFrame(3);
            this.arrow.setPosition(this.menu.getX() + this.menuSprite.getWidth(), this.arrow.getY());
            this.arrow.paint(this.graphics);
         } else if(this.lastAction == 2) {
            this.highlight.setFrame(this.selected);
            this.highlight.paint(this.graphics);
            if(this.selected == 1 && this.menu.isAtTarget() && MainCanvas.muted) {
               this.mutedMark.paint(this.graphics);
            }
         }
      } else {
         if(this.lastAction == 2 && this.activated) {
            if(this.selected == 0) {
               // The introduction runs first only when none of the three score stores exist.
               if(!ResourceUtil.storeExists("score1") && !ResourceUtil.storeExists("score2") && !ResourceUtil.storeExists("score3")) {
                  new IntroductionScreen(this.canvas, this.graphics).runLoop();
               }

               this.blinkCount = 0;
               this.redraw = false;
               this.finished = true;
               // Setting finished and state 3 ends runInput, so GameFlow next dispatches the
               // save-data setup and the mode menu.
               GameFlow.state = 3;
               MainCanvas.stopMusic();
               System.gc();
            } else if(this.selected == 1) {
               // Toggles between volume 0 and 100 and applies the new value to the running player.
               if(MainCanvas.getVolume() != 0) {
                  MainCanvas.muted = true;
                  MainCanvas.setVolume(0);
                  MainCanvas.midiPlayer.setVolume(MainCanvas.getVolume());
               } else {
                  MainCanvas.muted = false;
                  MainCanvas.setVolume(100);
                  MainCanvas.midiPlayer.setVolume(MainCanvas.getVolume());
               }
            } else if(this.selected == 2) {
               // The credits run inside this paint call and block runInput; finished is reset
               // afterwards so the menu keeps looping.
               this.finished = true;
               new CreditsScreen(this.canvas, this.graphics).runCredits();
               this.finished = false;
            } else if(this.selected == 3) {
               openStorePage();
            } else if(this.selected == 4) {
               MainCanvas.midiPlayer.stop();
               GameMidlet.instance.exit();
            }

            // Cleared after any entry, so one press triggers one action.
            this.activated = false;
         }

         this.redraw = false;
         this.blinkCount = 0;
      }

   }

   public final void runInput() {
      while(!this.finished) {
         try {
            this.loopStart = System.currentTimeMillis();
            if(MainCanvas.foreground) {
               // Input is taken only while the marquee is at its target, which keeps selected in
               // step with the entry shown; for example, 0 minus one wraps to 4.
               if(TouchUtil.hitTest(this.downKeys) == 1) {
                  if(this.menu.isAtTarget()) {
                     --this.selected;
                     if(this.selected < 0) {
                        this.selected = 4;
                     }

                     this.menu.resetTargetForward();
                     this.lastAction = 1;
                     this.redraw = true;
                  }
               } else if(TouchUtil.hitTest(this.upKeys) == 1) {
                  if(this.menu.isAtTarget()) {
                     this.menu.resetTargetBackward();
                     this.redraw = true;
                     this.lastAction = 0;
                     ++this.selected;
                     if(this.selected > 4) {
                        this.selected = 0;
                     }
                  }
               } else if(TouchUtil.hitTest(this.selectKeys) == 1) {
                  if(this.menu.isAtTarget()) {
                     this.activated = true;
                     this.lastAction = 2;
                     this.redraw = true;
                  }
               }

               // The keypad's 5, 6 and 4 mirror the select, down and up touch areas.
               switch(this.canvas.getKeyStates()) {
                  case -5:
                  case Canvas.KEY_NUM5:
                     if(this.menu.isAtTarget()) {
                        this.activated = true;
                        this.lastAction = 2;
                        this.redraw = true;
                     }
                     break;
                  case -4:
                  case Canvas.KEY_NUM6:
                     if(this.menu.isAtTarget()) {
                        --this.selected;
                        if(this.selected < 0) {
                           this.selected = 4;
                        }

                        this.menu.resetTargetForward();
                        this.lastAction = 1;
                        this.redraw = true;
                     }
                     break;
                  case -3:
                  case Canvas.KEY_NUM4:
                     if(this.menu.isAtTarget()) {
                        this.menu.resetTargetBackward();
                        this.redraw = true;
                        this.lastAction = 0;
                        ++this.selected;
                        if(this.selected > 4) {
                           this.selected = 0;
                        }
                     }
               }

               this.paint();
            } else {
               // The note screen is created on the first background pass and painted on later
               // ones; it is kept and reused for later pauses.
               if(this.eScreen == null) {
                  this.eScreen = new ContinueNoteScreen(this.canvas, this.graphics);
               } else {
                  this.eScreen.paint();
               }

               // A touch restores volume 100 when a player exists, and returns the menu to the
               // foreground.
               if(TouchUtil.isTouched()) {
                  if(MainCanvas.midiPlayer != null && !MainCanvas.foreground) {
                     MainCanvas.setVolume(100);
                     MainCanvas.midiPlayer.setVolume(MainCanvas.getVolume());
                  }

                  MainCanvas.foreground = true;
               }
            }

            // errorBlink marks a running timer. The first pass records the start second, and the
            // elapsed seconds are then drawn in red. Once more than 5 seconds pass, the player is
            // rebuilt and the flag cleared, so a status still set starts a new timer; a start at
            // second 10 reloads at second 16.
            if(MainCanvas.statusMessage == "error") {
               if(!this.errorBlink) {
                  this.errorStart = ResourceUtil.currentSeconds();
                  this.errorBlink = !this.errorBlink;
               }

               this.graphics.setColor(255, 0, 0);
               this.graphics.drawString(String.valueOf(ResourceUtil.currentSeconds() - this.errorStart), 200, 100, Graphics.TOP | Graphics.LEFT);
               if(ResourceUtil.currentSeconds() - this.errorStart > 5L) {
                  if(MainCanvas.midiPlayer != null) {
                     MainCanvas.midiPlayer.close();
                     MainCanvas.midiPlayer = null;
                     System.gc();
                  }

                  if(MainCanvas.midiPlayer == null) {
                     MainCanvas.midiPlayer = new MidiPlayer("/sounds/title.mid", "audio/midi");
                     MainCanvas.midiPlayer.setLooping(true);
                     MainCanvas.midiPlayer.setVolume(MainCanvas.getVolume());
                     MainCanvas.midiPlayer.play(1);
                     MainCanvas.midiPlayer.play(1);
                  }

                  this.errorBlink = !this.errorBlink;
               }
            }

            this.canvas.flushGraphics();
            this.loopEnd = System.currentTimeMillis();
            this.loopElapsed = this.loopEnd - this.loopStart;
            // Same 30 ms pacing as GameFlow: a 20 ms pass sleeps 10 ms.
            if(this.loopElapsed < 30L) {
               Thread.sleep(30L - this.loopElapsed);
            } else {
               Thread.sleep(1L);
            }
         } catch (Exception e) {
            Exception caught = e;
            e.printStackTrace();
         }
      }

   }

   /**
    * Asks the platform to open a fixed store address, then stops the music and exits; a failure is
    * printed and the menu stays open.
    */
   private static void openStorePage() {
      try {
         GameMidlet.instance.platformRequest("http://store.example/publisher/studio");
         MainCanvas.midiPlayer.stop();
         GameMidlet.instance.exit();
         System.gc();
      } catch (Exception e) {
         Exception caught = e;
         e.printStackTrace();
      }
   }

}
