import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
  @Test
  public void exitStopsTheTimerAndEndsTheMidlet()
    throws Exception
  {
    Phone.start();
    // No key: the timer's tenth frame hands the opening screen over to the game.
    GameCanvas game = (GameCanvas) Phone.waitFor(GameCanvas.class);
    game.commandAction(AppControl.exitCommand, game);
    GameCanvas.frameTimer.join(2000);
    assertFalse(GameCanvas.frameTimer.isAlive());
    assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
  }
}
