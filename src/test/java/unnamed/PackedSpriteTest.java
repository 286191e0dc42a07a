package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.device.j2se.J2SEMutableImage;

import com.fenvinix.title.Game;

/** Job 26: a packed sprite comes out of its named section of newsprite.bin, banks and all. */
public class PackedSpriteTest {
  @Test
  public void packedSpriteMatchesItsLooseFiles() {
    Game.toTitle();
    AnimatedSprite packed = AnimatedSprite.loadPackedSprite("603", "/newsprite/");
    AnimatedSprite loose = AnimatedSprite.loadSprite(603, "/newsprite/");
    assertEquals(loose.getWidth(), packed.getWidth());
    assertEquals(loose.getHeight(), packed.getHeight());
    // the bank is the second section, reached past the first
    assertArrayEquals(loose.layers[0].frameRects, packed.layers[0].frameRects);
    packed.setSequence(3);
    loose.setSequence(3);
    packed.update(250L);
    loose.update(250L);
    int[] drawn = drawn(packed);
    // frame 1 of the sheet lies 20 px below the sprite's place, over the white image
    assertEquals(drawn[0], 0xffffffff);
    assertTrue(drawn[100 * 200 + 70] != 0xffffffff);
    assertArrayEquals(drawn(loose), drawn);
  }

  static int[] drawn(AnimatedSprite sprite) {
    Image image = Image.createImage(200, 200);
    sprite.setPosition(10, 0);
    sprite.paint(image.getGraphics());
    BufferedImage pixels = (BufferedImage) ((J2SEMutableImage) (Object) image).getImage();
    return pixels.getRGB(0, 0, 200, 200, null, 0, 200);
  }
}
