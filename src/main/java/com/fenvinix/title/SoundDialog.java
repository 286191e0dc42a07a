/*
 * Shows a centred information image with two option sprites and waits for a choice. The
 * constructor loads the images and positions everything. runDialog redraws every 100 ms and marks
 * the chosen option by frame. On confirm it stores the answer in GameFlow.soundEnabled and moves
 * the flow to state 1. The default is no, so confirming without moving turns sound off.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SoundDialog {
   private short originX;
   private short originY;
   private MainCanvas canvas;
   private Graphics graphics;
   private Image infoImage;
   private Sprite[] yesNoSprites;
   private long frameDelay;
   private boolean yesSelected;
   private boolean done;

   public SoundDialog(MainCanvas canvas, Graphics graphics) {
      this.yesNoSprites = new Sprite[2];
      this.done = false;
      this.yesSelected = false;
      this.canvas = canvas;
      this.graphics = graphics;
      canvas.setFullScreenMode(true);
      this.originX = (short)(canvas.getWidth() / 2);
      this.originY = (short)(canvas.getHeight() / 2);
      this.frameDelay = 100L;

      try {
         this.infoImage = Image.createImage("/images/wav_info.png");
         // Both sprites cut the same image into 20 by 10 frames; the frame sequences below give
         // the first sprite image frames 0 and 1 and the second sprite frames 2 and 3.
         this.yesNoSprites[0] = new Sprite(Image.createImage("/images/yesno_1.png"), 20, 10);
         this.yesNoSprites[1] = new Sprite(Image.createImage("/images/yesno_1.png"), 20, 10);
      } catch (Exception e) {
         System.out.println(e);
      }

      this.yesNoSprites[0].setFrameSequence(new int[]{0, 1});
      this.yesNoSprites[1].setFrameSequence(new int[]{2, 3});
      // The sprites are placed while originX and originY still hold the screen centre: with width
      // 360 and 20-pixel frames they sit at x 200 and 220, a quarter of the image height above the
      // centre.
      this.yesNoSprites[0].setPosition(this.originX + this.yesNoSprites[0].getWidth(), this.originY - this.infoImage.getHeight() / 4);
      this.yesNoSprites[1].setPosition(this.originX + (this.yesNoSprites[0].getWidth() << 1), this.originY - this.infoImage.getHeight() / 4);
      // Only after that are the origins moved to the image's top-left corner, so that drawImage
      // centres it.
      this.originX = (short)(this.originX - this.infoImage.getWidth() / 2);
      this.originY = (short)(this.originY - this.infoImage.getHeight() / 2);
   }

   public final void runDialog() {
      while(!this.done) {
         this.graphics.setColor(0, 0, 0);
         this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
         this.graphics.drawImage(this.infoImage, this.originX, this.originY, Graphics.TOP | Graphics.LEFT);
         // Each sprite shows the second frame of its sequence when its option is the chosen one.
         if(this.yesSelected) {
            this.yesNoSprites[0].setFrame(1);
            this.yesNoSprites[1].setFrame(0);
         } else {
            this.yesNoSprites[0].setFrame(0);
            this.yesNoSprites[1].setFrame(1);
         }

         this.yesNoSprites[0].paint(this.graphics);
         this.yesNoSprites[1].paint(this.graphics);
         this.canvas.flushGraphics();
         // 4 or -3 picks yes and 6 or -4 picks no. The select keys confirm, store the choice in
         // soundEnabled and send the flow to state 1.
         switch(this.canvas.getKeyStates()) {
            case -5:
            case Canvas.KEY_NUM5:
               this.done = true;
               // Images and sprites are dropped before the collection hint, since runDialog exits
               // after this pass.
               this.infoImage = null;
               this.yesNoSprites = null;
               System.gc();
               GameFlow.state = 1;
               if(this.yesSelected) {
                  GameFlow.soundEnabled = true;
               } else {
                  GameFlow.soundEnabled = false;
               }
               break;
            case -4:
            case Canvas.KEY_NUM6:
               this.yesSelected = false;
               break;
            case -3:
            case Canvas.KEY_NUM4:
               this.yesSelected = true;
         }

         try {
            Thread.sleep(this.frameDelay);
         } catch (InterruptedException e) {
            ;
         }
      }

   }
}
