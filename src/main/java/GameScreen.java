/*
 * Shows the logo screen, having registered itself as a tick listener of the game in its
 * constructor, and switches the display to the game canvas on the first key or the tenth tick.
 * Both paths meet in handOver, whose flag makes the switch happen at most once even as ticks and
 * keys keep arriving.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Opening screen: the logo centred on black, until any key or 10 timer frames hand the display
 * over to the game.
 */
class GameScreen
  extends Canvas
  implements TickListener
{
  private final Display display;
  private final GameCanvas game;
  private boolean handedOver = false;
  private int ticks = 0;

  public GameScreen(Display display, GameCanvas game)
  {
    this.display = display;
    this.game = game;
    game.addTickListener(this);
  }

  protected void paint(Graphics g)
  {
    g.setColor(AppControl.BLACK);
    g.fillRect(0, 0, getWidth(), getHeight());
    if (GameCanvas.logo != null)
      g.drawImage(GameCanvas.logo, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
  }

  protected void keyPressed(int keyCode)
  {
    handOver();
  }

  public void requestRepaint()
  {
    // Pre-increment: the tenth call brings ticks to 10 and hands over.
    if (++this.ticks >= 10)
      handOver();
  }

  private void handOver()
  {
    if (this.handedOver)
      return;
    this.handedOver = true;
    this.display.setCurrent(this.game);
  }
}
