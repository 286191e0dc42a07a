package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.j2se.J2SEMutableImage;

import com.fenvinix.title.Game;

/** The rules under the drawing: sprite timing, image banks, the title map and drawn numbers. */
public class SpriteRulesTest {
  @BeforeClass
  public static void startTheHost() {
    Game.toTitle();
  }

  @Test
  public void spriteFramesLastTheirIdInMillisecondsAndWrap() {
    AnimatedSprite sprite = AnimatedSprite.loadSprite(599, "/newsprite/");
    sprite.setSequence(2);
    assertFalse(sprite.update(100L));
    assertEquals(0, sprite.frameIndex);
    assertTrue(sprite.update(1L));
    assertEquals(1, sprite.frameIndex);
    // a long step moves one frame and keeps what is left over the frame's length
    sprite.update(250L);
    assertEquals(2, sprite.frameIndex);
    sprite.update(50L);
    assertEquals(3, sprite.frameIndex);
    // past the last entry playback wraps, and says so
    assertTrue(sprite.advanceFrame());
    assertEquals(0, sprite.frameIndex);
    // transforms 4 to 7 turn the sprite a quarter, swapping its sides
    AnimatedSprite banner = AnimatedSprite.loadSprite(601, "/newsprite/");
    banner.transform = Sprite.TRANS_ROT90;
    assertEquals(60, banner.getWidth());
    assertEquals(200, banner.getHeight());
    // no such sequence: every frame in order
    banner.setSequence(-1);
    assertEquals(16, banner.frameData.length);
  }

  @Test
  public void transformsCombineIntoOneTransform() {
    // combined with any one transform, the eight give eight different results
    for (int first = 0; first < 8; first++) {
      Set<Integer> combined = new HashSet<Integer>();
      for (int then = 0; then < 8; then++) {
        combined.add(SpriteTile.transform(first, then));
      }
      assertEquals(8, combined.size());
    }
    // mirrored and turned a quarter, then turned half round: mirrored and turned three quarters
    assertEquals(Sprite.TRANS_MIRROR_ROT270, SpriteTile.transform(Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_ROT180));
  }

  @Test
  public void aMarqueeAtRestStartsItsOrderAgainPastTheSpritesFrames() {
    Sprite digits = ResourceUtil.createSprite("/publicpic/number.png", 11, 1);
    SpriteMarquee strip = new SpriteMarquee();
    strip.setHorizontal(true);
    strip.setPlacement(0, 0, digits);
    strip.setClipRect(0, 0, 360, 20);
    // twelve cells of 12 px, 1 px apart, on a sprite of eleven frames
    strip.setFrameOrder(new byte[] {3, 4, 5, 6, 7, 8, 9, 10, 0, 1, 2, 5});
    Image image = Image.createImage(360, 20);
    strip.paint(image.getGraphics());
    int[] drawn = pixels(image);
    assertEquals(drawn[8 * 360 + 6], drawn[8 * 360 + 11 * 13 + 6]);
  }

  @Test
  public void banksCutFramesOrHoldWholeImagesAndReloadOnceDropped() {
    ImageBank framed = ImageBank.load("611", "/newsprite/");
    assertEquals(4 * 4, framed.frameRects.length);
    assertEquals(480, framed.frameX(2));
    assertEquals(240, framed.frameWidth(2));
    assertEquals(960, framed.getImage(3).getWidth());
    ImageBank tiles = ImageBank.load("1", "/newsprite/");
    assertNull(tiles.frameRects);
    assertEquals(40, tiles.tileWidth);
    assertEquals(80, tiles.getImage(-1).getWidth());
    tiles.images = null;
    assertNotNull(tiles.getImage(0));
    assertEquals(80, tiles.getImage(0).getWidth());
  }

  @Test
  public void titleMapFillsTheScreenWithItsSecondTile() {
    SpriteSet map = SpriteSet.loadSpriteSet("title.map", "/newsprite/", 360, 640);
    assertEquals(1, map.parts.length);
    assertEquals(9, map.parts[0].tileLayer.getColumns());
    assertEquals(16, map.parts[0].tileLayer.getRows());
    Image image = Image.createImage(360, 640);
    map.paint(image.getGraphics(), 0, 0, 50L);
    int[] pixels = pixels(image);
    // a stored 1 is tile 2, the sheet's second cell
    assertEquals(pixels[0], pixels[639 * 360 + 359]);
    Image sheet = ImageBank.load("1", "/newsprite/").getImage(-1);
    Image second = Image.createImage(40, 40);
    second.getGraphics().drawRegion(sheet, 40, 0, 40, 40, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
    assertEquals(pixels(second)[0], pixels[0]);
  }

  @Test
  public void numbersAreLaidOutFromTheirAnchor() {
    Sprite digits = ResourceUtil.createSprite("/publicpic/number.png", 11, 1);
    Image image = Image.createImage(360, 100);
    Graphics g = image.getGraphics();
    // three digits of 12 px, 2 px apart: 40 px wide, centred on 180
    assertEquals(160, DataSectionReader.drawNumber(g, digits, 123, 180, 50, 2, 3, true));
    assertEquals(42, digits.getY());
    // right and bottom: the width counts the trailing gap too
    assertEquals(138, DataSectionReader.drawNumber(g, digits, 123, 180, 50, 2, 40, true));
    assertEquals(34, digits.getY());
    assertEquals(180, DataSectionReader.drawNumber(g, digits, 0, 180, 50, 2, 0, true));
    assertEquals(0, digits.getFrame());
    int[] drawn = pixels(image);
    Image one = Image.createImage(12, 16);
    digits.setFrame(1);
    digits.setPosition(0, 0);
    digits.paint(one.getGraphics());
    assertEquals(pixels(one)[8 * 12 + 6], drawn[(42 + 8) * 360 + 160 + 6]);
  }

  private static int[] pixels(Image image) {
    BufferedImage buffer = (BufferedImage) ((J2SEMutableImage) (Object) image).getImage();
    return buffer.getRGB(0, 0, buffer.getWidth(), buffer.getHeight(), null, 0, buffer.getWidth());
  }
}
