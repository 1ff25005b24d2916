import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts TronCycle in MicroEmulator's headless mode in this JVM and reads what its
 * screens paint.
 */
class Phone
{
  static MIDlet midlet;

  static Displayable start()
    throws Exception
  {
    Headless.main(new String[] { "--appclassloader", "system", "TronCycle" });
    midlet = MIDletBridge.getCurrentMIDlet();
    return waitFor(Displayable.class);
  }

  static Displayable current()
  {
    return Display.getDisplay(midlet).getCurrent();
  }

  /**
   * Waits up to 5 s for the display to show a screen of the given class.
   */
  static Displayable waitFor(Class<?> screen)
    throws InterruptedException
  {
    for (int i = 0; i < 100 && !screen.isInstance(current()); i++)
      Thread.sleep(50);
    return current();
  }

  static Image frame(GameCanvas game)
  {
    Image image = Image.createImage(game.getWidth(), game.getHeight());
    game.paint(image.getGraphics());
    return image;
  }

  static int pixel(Image image, int x, int y)
  {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }

  /**
   * True when the image holds just the ink of the text drawn in this font at this top: compared
   * with the same text on a black image, over the text's box down to the baseline and widened by
   * one character each side.
   */
  static boolean shows(Image image, String text, Font font, int x, int y, int anchor)
  {
    int w = image.getWidth();
    int h = image.getHeight();
    Image ref = Image.createImage(w, h);
    Graphics g = ref.getGraphics();
    g.setColor(0);
    g.fillRect(0, 0, w, h);
    g.setColor(0xFFFFFF);
    g.setFont(font);
    g.drawString(text, x, y, anchor);
    int[] want = new int[w * h];
    int[] got = new int[w * h];
    ref.getRGB(want, 0, w, 0, 0, w, h);
    image.getRGB(got, 0, w, 0, 0, w, h);
    int left = w, right = -1, top = h, bottom = -1;
    for (int i = 0; i < want.length; i++)
      if ((want[i] & 0xFFFFFF) != 0)
      {
        left = Math.min(left, i % w);
        right = Math.max(right, i % w);
        top = Math.min(top, i / w);
        bottom = Math.max(bottom, i / w);
      }
    left = Math.max(0, left - font.charWidth('0'));
    right = Math.min(w - 1, right + font.charWidth('0'));
    bottom = Math.min(bottom, y + font.getBaselinePosition());
    for (int py = top; py <= bottom; py++)
      for (int px = left; px <= right; px++)
        if (((want[px + py * w] & 0xFFFFFF) != 0) != ((got[px + py * w] & 0xFFFFFF) != 0))
          return false;
    return bottom >= 0;
  }

  /**
   * The screen's commands, as its soft keys show them.
   */
  static Vector<?> commands(Displayable screen)
    throws Exception
  {
    Method commands = Displayable.class.getDeclaredMethod("getCommands");
    commands.setAccessible(true);
    return (Vector<?>) commands.invoke(screen);
  }

  /**
   * A private field, for what no screen tells.
   */
  static Object field(Class<?> owner, Object of, String name)
    throws Exception
  {
    Field field = owner.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(of);
  }
}
