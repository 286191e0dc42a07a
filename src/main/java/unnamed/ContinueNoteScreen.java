/*
 * Shows a "continue" note centred on a black screen and blinks it. The sprite has two frames: it
 * switches to frame 0 on the 30th paint and to frame 1 on the 60th, then the count restarts. Each
 * frame therefore holds for 30 paints.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.fenvinix.title.MainCanvas;

public final class ContinueNoteScreen {
   private Graphics graphics;
   private Sprite noteSprite;
   private int frameTimer;

   public ContinueNoteScreen(MainCanvas canvas, Graphics graphics) {
      this.graphics = graphics;
      this.noteSprite = ResourceUtil.createSprite("/publicpic/note_continue.png", 1, 2);
      this.noteSprite.setPosition((MainCanvas.screenWidth - this.noteSprite.getWidth()) / 2, (MainCanvas.screenHeight - this.noteSprite.getHeight()) / 2);
   }

   public final void paint() {
      this.graphics.setColor(0, 0, 0);
      // The whole screen is cleared to black on every paint, before the note is drawn.
      this.graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      ++this.frameTimer;
      if(this.frameTimer == 30) {
         this.noteSprite.setFrame(0);
      } else if(this.frameTimer == 60) {
         this.noteSprite.setFrame(1);
         this.frameTimer = 0;
      }

      this.noteSprite.paint(this.graphics);
   }
}
