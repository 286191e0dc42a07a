/*
 * Scrolls a column of centred credit rows up over a gradient that is drawn once, and stops when
 * the last row reaches the top, a touch is seen or one of the listed key states is read. The
 * constructor renders the background and starts the scroll offset at half the canvas height.
 * runCredits then loops: it draws each frame into the shared Graphics, flushes and sleeps. Each
 * row's y is the canvas height plus its row index times the font height minus scrollY, so all rows
 * move up together one pixel per frame.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.TouchUtil;

public final class CreditsScreen {
   private short scrollY;
   private MainCanvas canvas;
   private Graphics graphics;
   private TouchUtil keys;
   /**
    * Sleep per frame in milliseconds; 33 ms gives roughly 30 frames, and so about 30 pixels of
    * scroll, per second.
    */
   private long frameDelay;
   private Image background;
   private boolean done;

   public CreditsScreen(MainCanvas canvas, Graphics graphics) {
      this.done = false;
      this.canvas = canvas;
      this.graphics = graphics;
      this.keys = new TouchUtil(canvas, graphics);
      canvas.setFullScreenMode(true);
      this.frameDelay = 33L;
      this.createBackground();
      // Starting at half the height puts row 0 mid-screen on the first frame: with height 640,
      // scrollY 320 gives y = 640 + 0 - 320 = 320.
      this.scrollY = (short)(canvas.getHeight() / 2);
   }

   // Vertical gradient in 10-pixel bands between the canvas's two colour sets
   private void createBackground() {
      this.background = Image.createImage(this.canvas.getWidth(), this.canvas.getHeight());
      Graphics g = this.background.getGraphics();

      // Bands run from 0 to height / 10 inclusive, so the extra band covers leftover rows (height
      // 645 gets a band at 640). Each channel moves linearly from the top value at band 0 to the
      // bottom value at the last band; with height 640, band 32 is halfway.
      for(int band = 0; band <= this.canvas.getHeight() / 10; ++band) {
         g.setColor(this.canvas.topRed - band * (this.canvas.topRed - this.canvas.bottomRed) / (this.canvas.getHeight() / 10), this.canvas.topGreen - band * (this.canvas.topGreen - this.canvas.bottomGreen) / (this.canvas.getHeight() / 10), this.canvas.topBlue - band * (this.canvas.topBlue - this.canvas.bottomBlue) / (this.canvas.getHeight() / 10));
         g.fillRect(0, band * 10, this.canvas.getWidth(), 10);
      }

   }

   public final void runCredits() {
      // Setting done does not leave at once: the rest of the pass still draws, flushes and sleeps
      // before the loop test ends it.
      while(!this.done) {
         // Ends when the last label's row reaches the top. With height 640, 20 rows and a 16 px
         // font, that is scrollY 960.
         if(this.canvas.getHeight() + (this.canvas.creditLabels.length + this.canvas.footerLines.length) * this.graphics.getFont().getHeight() - this.scrollY <= 0) {
            this.done = true;
         }

         if(TouchUtil.isTouched()) {
            this.done = true;
         }

         switch(this.canvas.getKeyStates()) {
            case -7:
            case -6:
            case -5:
            case -4:
            case -3:
            case -2:
            case -1:
            case Canvas.KEY_POUND:
            case Canvas.KEY_STAR:
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9:
               this.done = true;
               break;
            default:
               break;
         }

         Graphics g = this.graphics;
         g.setColor(0, 0, 0);
         g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
         g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
         g.setColor(138, 85, 52);

         // A row is drawn only while its y is above -10 and below the canvas height, so off-screen
         // rows are skipped. Labels 0 to 2 take rows 0 to 2, so creditLabels must hold at least
         // three entries.
         int line;
         for(line = 0; line < 3; ++line) {
            if(this.canvas.getHeight() + line * g.getFont().getHeight() - this.scrollY > -10 && this.canvas.getHeight() + line * g.getFont().getHeight() - this.scrollY < this.canvas.getHeight()) {
               g.drawString(this.canvas.creditLabels[line], this.canvas.getWidth() / 2, this.canvas.getHeight() + line * g.getFont().getHeight() - this.scrollY, Graphics.HCENTER | Graphics.TOP);
            }
         }

         // Row 3 holds a fixed prefix followed by the MIDlet-Version application property.
         if(this.canvas.getHeight() + 3 * g.getFont().getHeight() - this.scrollY > -10 && this.canvas.getHeight() + 3 * g.getFont().getHeight() - this.scrollY < this.canvas.getHeight()) {
            g.drawString("\u7248\u672c\uff1a" + GameMidlet.instance.getAppProperty("MIDlet-Version"), this.canvas.getWidth() / 2, this.canvas.getHeight() + 3 * g.getFont().getHeight() - this.scrollY, Graphics.HCENTER | Graphics.TOP);
         }

         // The remaining labels shift down one row to make room for the version line, so label i
         // sits at row i + 1.
         for(line = 3; line < this.canvas.creditLabels.length; ++line) {
            if(this.canvas.getHeight() + (line + 1) * g.getFont().getHeight() - this.scrollY > -10 && this.canvas.getHeight() + (line + 1) * g.getFont().getHeight() - this.scrollY < this.canvas.getHeight()) {
               g.drawString(this.canvas.creditLabels[line], this.canvas.getWidth() / 2, this.canvas.getHeight() + (line + 1) * g.getFont().getHeight() - this.scrollY, Graphics.HCENTER | Graphics.TOP);
            }
         }

         // Footer lines follow with the same shift: footer j sits at row creditLabels.length + j +
         // 1.
         for(line = 0; line < this.canvas.footerLines.length; ++line) {
            if(this.canvas.getHeight() + (this.canvas.creditLabels.length + line + 1) * g.getFont().getHeight() - this.scrollY > -10 && this.canvas.getHeight() + (this.canvas.creditLabels.length + line + 1) * g.getFont().getHeight() - this.scrollY < this.canvas.getHeight()) {
               g.drawString(this.canvas.footerLines[line], this.canvas.getWidth() / 2, this.canvas.getHeight() + (this.canvas.creditLabels.length + line + 1) * g.getFont().getHeight() - this.scrollY, Graphics.HCENTER | Graphics.TOP);
            }
         }

         ++this.scrollY;
         this.canvas.flushGraphics();

         try {
            // An interrupted sleep is ignored and only shortens that frame.
            Thread.sleep(this.frameDelay);
         } catch (InterruptedException e) {
            ;
         }
      }
   }
}
