/*
 * Starts the MIDlet in the emulator and paints the opening screen into an image to check a black
 * corner and a non-black centre. It then presses a key and checks that the game canvas takes over
 * quickly and draws the title screen with its texts and two commands.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest
{
  @Test
  public void opensOnTheLogoThenAKeyShowsTheTitleScreen()
    throws Exception
  {
    GameScreen screen = (GameScreen) Phone.start();
    Image logo = Image.createImage(screen.getWidth(), screen.getHeight());
    screen.paint(logo.getGraphics());
    assertEquals(0, Phone.pixel(logo, 2, 2));
    assertNotEquals(0, Phone.pixel(logo, screen.getWidth() / 2, screen.getHeight() / 2));

    long pressed = System.currentTimeMillis();
    screen.keyPressed(Canvas.KEY_NUM0);
    GameCanvas game = (GameCanvas) Phone.waitFor(GameCanvas.class);
    // Sooner than the ten frames of 175 ms after which the timer hands over.
    assertTrue(System.currentTimeMillis() - pressed < 1000);
    Image title = Phone.frame(game);
    int top = Graphics.TOP | Graphics.HCENTER;
    // On the 176-pixel-wide canvas, 88 is the centre the HCENTER anchor aligns to.
    assertTrue(Phone.shows(title, "Brightgrid Studio", AppControl.smallFont, 88, 10, top));
    assertTrue(Phone.shows(title, "Current speed:5", AppControl.smallFont, 88, 25, top));
    assertTrue(Phone.shows(title, "Fire to speed up.", AppControl.smallFont, 88, 55, top));
    assertTrue(Phone.shows(title, "Game Over", AppControl.boldFont, 88, 70, top));
    assertEquals(2, Phone.commands(game).size());
    assertTrue(Phone.commands(game).contains(AppControl.exitCommand));
  }
}
