import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TronCycle
  extends MIDlet
  implements AppControl
{
  protected void startApp()
  {
    try
    {
      // A failure while building the canvas, such as creating its back buffer, is only printed and
      // no screen is set. startApp runs again on resume, which keeps the running game's screen.
      Display display = Display.getDisplay(this);
      if (display.getCurrent() == null)
        display.setCurrent(new GameScreen(display, new GameCanvas(this)));
    }
    catch (Exception e)
    {
      System.out.println("Cannot Start: " + e);
    }
  }

  protected void pauseApp()
  {
  }

  protected void destroyApp(boolean unconditional)
  {
    notifyDestroyed();
  }

  public void exitApp()
  {
    destroyApp(true);
  }

  public boolean isColour()
  {
    return Display.getDisplay(this).isColor();
  }
}
