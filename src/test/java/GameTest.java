/*
 * Drives one GameCanvas shared by all tests, with the frame timer stopped so that each Phone.frame
 * call paints and advances exactly one frame. Colours of cells and the score-bar text are read
 * from the painted images. Each test starts on the title screen through toTitle and enters play
 * with the Reset command; walls written straight into LightCycle's static grid force crashes at
 * chosen cells.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plays TronCycle in the headless emulator with the frame timer stopped and the game off the
 * display, painting each frame itself. The 176-by-176 canvas has 56 by 52 cells; cell (x, y) is
 * at pixel (3x + 4, 3y + 10). A frame's score bar shows the score before that frame's point.
 */
public class GameTest
{
  private static final int PLAYER = 0x65E4FF;
  private static final int ROBOT = AppControl.PALE_YELLOW;
  private static GameCanvas game;

  @BeforeClass
  public static void startWithTheTimerStopped()
    throws Exception
  {
    ((GameScreen) Phone.start()).keyPressed(Canvas.KEY_NUM0);
    game = (GameCanvas) Phone.waitFor(GameCanvas.class);
    GameCanvas.frameTimer.stopTimer();
    GameCanvas.frameTimer.join(2000);
    // The emulator repaints the screen it shows, such as when its commands change.
    Display.getDisplay(Phone.midlet).setCurrent(new Form("Steps"));
    Phone.waitFor(Form.class);
  }

  /**
   * Plays out a game that a test left, turning back into the trail until the title screen is back.
   */
  @Before
  public void toTitle()
    throws Exception
  {
    // Commands show only on the title screen and the list is empty in play; the cap of 200 frames
    // bounds the loop.
    for (int i = 0; i < 200 && Phone.commands(game).isEmpty(); i++)
    {
      game.keyPressed(Canvas.KEY_NUM8);
      Phone.frame(game);
    }
  }

  @Test
  public void numberKeysOnTheTitleScreenSetTheSpeed()
    throws Exception
  {
    game.keyPressed(Canvas.KEY_NUM1);
    assertTrue(Phone.shows(Phone.frame(game), "Current speed:1", AppControl.smallFont, 88, 25, Graphics.TOP | Graphics.HCENTER));
    // Speed 1 sets a frame delay of 75 ms, read by reflection because no screen shows it.
    assertEquals(75L, Phone.field(FrameTimer.class, GameCanvas.frameTimer, "frameDelay"));
    game.keyPressed(Canvas.KEY_NUM9);
    // The 0 and UP keys after 9 leave the speed unchanged, as the next check still shows 9 and 300
    // ms.
    game.keyPressed(Canvas.KEY_NUM0);
    game.keyPressed(game.getKeyCode(Canvas.UP));
    assertTrue(Phone.shows(Phone.frame(game), "Current speed:9", AppControl.smallFont, 88, 25, Graphics.TOP | Graphics.HCENTER));
    assertEquals(300L, Phone.field(FrameTimer.class, GameCanvas.frameTimer, "frameDelay"));
  }

  @Test
  public void resetStartsAfterReadyFromAScoreOfZero()
    throws Exception
  {
    reset();
    steps(11);
    toTitle();
    reset();
    assertTrue(Phone.commands(game).isEmpty());
    // Ten frames of Ready! show score 0, three cycles and empty start cells; frame 11 is the first
    // to draw the player at (28, 47) and the robot at (28, 5).
    Image ready = steps(10);
    assertTrue(message(ready, "Ready!"));
    assertTrue(bar(ready, 0, 3));
    assertEquals(0, cell(ready, 28, 46));
    assertEquals(0, cell(ready, 28, 6));
    Image moving = steps(1);
    assertEquals(PLAYER, cell(moving, 28, 47));
    assertEquals(ROBOT, cell(moving, 28, 5));
  }

  @Test
  public void keysSteerOnlyAMovingCycleAndFireBoostsWhileHeld()
    throws Exception
  {
    reset();
    steps(5);
    game.keyPressed(Canvas.KEY_NUM5);
    assertNotEquals(0, cell(steps(5), 28, 47));
    steps(2);
    game.keyPressed(game.getKeyCode(Canvas.LEFT));
    steps(1);
    game.keyPressed(Canvas.KEY_NUM5);
    steps(1);
    game.keyReleased(Canvas.KEY_NUM5);
    Image image = steps(1);
    // From column 28, the frame steered left, the boosted frame and the frame after release reach
    // column 24 only by moving one, two and one cells; column 22 staying empty shows that the
    // boost ended with the release.
    assertEquals(PLAYER, cell(image, 24, 45));
    assertEquals(0, cell(image, 22, 45));
  }

  @Test
  public void blockedRobotsTurnAndCrashedOnesAreRemoved()
    throws Exception
  {
    reset();
    steps(11);
    wall(28, 7);
    Image turned = steps(2);
    assertEquals(0, cell(turned, 28, 7));
    // Blocked by the wall at (28, 7), the robot must turn to (27, 6) or (29, 6); trap then walls
    // in the next cell on that side.
    boolean left = cell(turned, 27, 6) == ROBOT;
    assertTrue(left || cell(turned, 29, 6) == ROBOT);
    trap(left ? 26 : 30, 6);
    assertTrue(message(steps(1), "Good One!"));
    // Level 2: one robot at two cells a frame.
    Image level2 = steps(21);
    assertEquals(ROBOT, cell(level2, 28, 8));
    assertEquals(0, cell(level2, 28, 10));
    trap(28, 9);
    assertTrue(message(steps(1), "Good One!"));
    // Level 3: two robots; the first to crash is no longer drawn, and the other goes on.
    steps(20);
    trap(14, 6);
    Image level3 = steps(1);
    for (int d = -1; d <= 1; d += 2)
    {
      // Cell (14, 6) lies at pixel (46, 28) by 3x + 4 and 3y + 10; its four neighbouring pixels
      // may be robot-coloured or black, but no other colour.
      assertTrue(Phone.pixel(level3, 46 + d, 28) == ROBOT || Phone.pixel(level3, 46 + d, 28) == 0);
      assertTrue(Phone.pixel(level3, 46, 28 + d) == ROBOT || Phone.pixel(level3, 46, 28 + d) == 0);
    }
    assertEquals(ROBOT, cell(level3, 42, 6));
    assertFalse(message(level3, "Good One!"));
  }

  @Test
  public void aCrashCostsACycleAndTheLastEndsTheGame()
    throws Exception
  {
    reset();
    steps(11);
    game.keyPressed(Canvas.KEY_NUM8);
    Image oops = steps(1);
    assertTrue(message(oops, "Oops!"));
    // Frame 11 was the only move, and the bar shows the score before the crashing frame, so it
    // reads 1, with cycles down from 3 to 2.
    assertTrue(bar(oops, 1, 2));
    assertTrue(message(steps(10), "Ready!"));
    toTitle();
    Image title = Phone.frame(game);
    assertTrue(Phone.shows(title, "Game Over", AppControl.boldFont, 88, 70, Graphics.TOP | Graphics.HCENTER));
    assertTrue(Phone.shows(title, "Cy: 0", AppControl.smallFont, 176, 0, Graphics.TOP | Graphics.RIGHT));
    assertEquals(2, Phone.commands(game).size());
  }

  @Test
  public void theScoreCountsOnlyFramesThePlayerMoves()
    throws Exception
  {
    reset();
    // Moves start at frame 11, so frame 16 is the sixth move and its bar shows the five points
    // before it; after the crash into the trail the score is still 6 twenty frames later.
    assertTrue(bar(steps(16), 5, 3));
    game.keyPressed(Canvas.KEY_NUM8);
    assertTrue(bar(steps(20), 6, 2));
  }

  @Test
  public void theArenaEdgeIsAWall()
    throws Exception
  {
    reset();
    steps(11);
    game.keyPressed(Canvas.KEY_NUM6);
    // The cycle heads right from column 28 and scores through frame 37; on frame 38 the edge crash
    // shows as the cycle count falling to 2 while the score stays 27.
    assertTrue(bar(steps(26), 26, 3));
    assertTrue(bar(steps(1), 27, 2));
  }

  @Test
  public void aBoostIntoATakenCellStopsThere()
    throws Exception
  {
    reset();
    steps(11);
    game.keyPressed(Canvas.KEY_NUM4);
    steps(1);
    game.keyPressed(Canvas.KEY_NUM5);
    game.keyPressed(Canvas.KEY_NUM6);
    Image crash = steps(1);
    // A boosted right turn heads straight back into the trail just left; column 29 staying empty
    // shows that the boost stopped at the taken cell, and the score holds the points of frames 11
    // and 12.
    assertTrue(bar(crash, 2, 2));
    assertEquals(0, cell(crash, 29, 46));
  }

  private static Image steps(int frames)
  {
    Image image = null;
    for (int i = 0; i < frames; i++)
      image = Phone.frame(game);
    return image;
  }

  private static void reset()
    throws Exception
  {
    Command reset = null;
    for (Object command : Phone.commands(game))
      if (((Command) command).getLabel().equals("Reset"))
        reset = (Command) command;
    // Reset is listed only on the title screen, which toTitle reaches before each test.
    game.commandAction(reset, game);
  }

  private static int cell(Image image, int x, int y)
  {
    // Example: cell (28, 47) is read at pixel (88, 151).
    return Phone.pixel(image, 3 * x + 4, 3 * y + 10);
  }

  private static boolean message(Image image, String text)
  {
    return Phone.shows(image, text, Font.getDefaultFont(), 88, 55, Graphics.TOP | Graphics.HCENTER);
  }

  private static boolean bar(Image image, int score, int cycles)
  {
    return Phone.shows(image, "Sc: " + score, AppControl.smallFont, 0, 0, Graphics.TOP | Graphics.LEFT)
      && Phone.shows(image, "Cy: " + cycles, AppControl.smallFont, 176, 0, Graphics.TOP | Graphics.RIGHT);
  }

  /**
   * Puts a wall in a cell of the shared grid.
   */
  private static void wall(int x, int y)
    throws Exception
  {
    ((byte[]) Phone.field(LightCycle.class, null, "grid"))[x + y * 56] = 9;
  }

  private static void trap(int x, int y)
    throws Exception
  {
    // With all four neighbours walled, a cycle that enters (x, y) has no free cell for its next
    // move.
    wall(x - 1, y);
    wall(x + 1, y);
    wall(x, y - 1);
    wall(x, y + 1);
  }
}
