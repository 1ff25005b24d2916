/*
 * Runs the game screen, where each FrameTimer tick repaints the canvas and paint both draws and
 * advances play, because drawTrail moves the cycles and reports crashes back through onCollision.
 * State flags choose the phase: the title with speed selection, a timed Ready!, Oops! or Good One!
 * message, or live play. Trails build up in an off-screen image that is wiped only while Ready!
 * shows, and sprites and messages go straight to the screen on top. Keys steer the player in play,
 * or set the frame delay on the title.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas
  extends Canvas
  implements CommandListener, TickListener
{
  /**
   * One timer shared by the class and created in the static block; a thread can be started only
   * once, so constructing a second GameCanvas makes start() throw IllegalThreadStateException.
   */
  public static final FrameTimer frameTimer;
  private final AppControl host;
  private final Command resetCommand = new Command("Reset", Command.SCREEN, 1);
  /**
   * Keeps every trail drawn so far; during play each frame only adds new segments to it.
   */
  private final Image backBuffer;
  private final Graphics backGraphics;
  private final int width = getWidth();
  private final int height = getHeight();
  private final int centerX = this.width / 2;
  private final int centerY = this.height / 2;
  private final LightCycle player;
  private final LightCycle[] bots;
  /**
   * Set for the duration of paint; a paint that begins while it is set returns without drawing or
   * advancing the game.
   */
  private boolean painting = false;
  private boolean readyToStart = false;
  private boolean showingTitle = true;
  private boolean crashed = false;
  private boolean scored = false;
  private int botsAlive;
  private int score;
  private int cyclesLeft;
  private int level;
  /**
   * Frames left for the current message; paint counts it down by one per frame, so 10 means ten
   * ticks.
   */
  private int messageTicks = 0;
  /**
   * Number shown on the title; higher numbers select longer frame delays, see keyPressed.
   */
  private int speed = 5;
  static Image logo = null;

  public GameCanvas(AppControl host)
    throws Exception
  {
    this.host = host;
    this.backBuffer = Image.createImage(this.width, this.height);
    this.backGraphics = this.backBuffer.getGraphics();
    // Registered before the timer is started at the end of the constructor, so no tick arrives
    // before the cycles exist.
    addTickListener(this);
    this.player = new LightCycle(this, LightCycle.HUMAN);
    this.bots = new LightCycle[3];
    for (int i = 0; i < this.bots.length; i++)
      this.bots[i] = new LightCycle(this, LightCycle.ROBOT);
    addCommand(AppControl.exitCommand);
    addCommand(this.resetCommand);
    setCommandListener(this);
    // The grid was allocated by the first LightCycle constructor; clearing it lays the border
    // walls before anything is drawn.
    this.player.clearGrid();
    frameTimer.start();
  }

  private void startGame()
  {
    // Exit and Reset are hidden during play and added back in paint once the last cycle is lost.
    removeCommand(AppControl.exitCommand);
    removeCommand(this.resetCommand);
    this.showingTitle = false;
    this.level = 1;
    this.cyclesLeft = 3;
    this.score = 0;
    stopCycles();
    setupLevel();
    // setupLevel left messageTicks at 10, so Ready! shows for ten frames before movement begins.
    this.readyToStart = true;
  }

  /**
   * Rebuilds the arena for the current level with everything held still: clears the grid, places
   * the player, and spawns the bots the level uses, each with its own trail value 1 to 3 so their
   * start columns differ. Levels past 6 reuse the three-bot layout.
   */
  private void setupLevel()
  {
    this.crashed = false;
    this.scored = false;
    this.messageTicks = 10;
    this.player.clearGrid();
    // Trail value 8 marks the player's cells; bots use 1 to 3, the border 9, and any nonzero cell
    // counts as a wall.
    this.player.spawn(8);
    // spawn sets the player moving at 1, so this holds it until the Ready! message ends.
    this.player.setStepsPerTick(0);
    switch (this.level)
    {
      case 1:
        this.botsAlive = 1;
        this.bots[0].spawn(2);
        break;
      case 2:
        this.botsAlive = 1;
        this.bots[0].spawn(2);
        break;
      case 3:
        this.botsAlive = 2;
        this.bots[0].spawn(1);
        this.bots[1].spawn(3);
        break;
      case 4:
        this.botsAlive = 2;
        this.bots[0].spawn(1);
        this.bots[1].spawn(3);
        break;
      case 5:
        this.botsAlive = 3;
        this.bots[0].spawn(1);
        this.bots[1].spawn(2);
        this.bots[2].spawn(3);
        break;
      case 6:
        this.botsAlive = 3;
        this.bots[0].spawn(1);
        this.bots[1].spawn(2);
        this.bots[2].spawn(3);
        break;
      default:
        this.botsAlive = 3;
        this.bots[0].spawn(1);
        this.bots[1].spawn(2);
        this.bots[2].spawn(3);
    }
  }

  /**
   * With 0 steps drawTrail moves nothing, freezing every cycle while a message shows.
   */
  private void stopCycles()
  {
    this.player.setStepsPerTick(0);
    for (int i = 0; i < this.bots.length; i++)
      this.bots[i].setStepsPerTick(0);
  }

  /**
   * Starts play with the player at one cell per frame; bot speeds alternate between 1 and 2 cells
   * as the level rises, and are 3 from level 7 on, for example level 4 runs two bots at 2.
   * botsAlive is set again to match the bots started.
   */
  private void applyLevelSpeeds()
  {
    this.player.setStepsPerTick(1);
    switch (this.level)
    {
      case 1:
        this.botsAlive = 1;
        this.bots[0].setStepsPerTick(1);
        break;
      case 2:
        this.botsAlive = 1;
        this.bots[0].setStepsPerTick(2);
        break;
      case 3:
        this.botsAlive = 2;
        this.bots[0].setStepsPerTick(1);
        this.bots[1].setStepsPerTick(1);
        break;
      case 4:
        this.botsAlive = 2;
        this.bots[0].setStepsPerTick(2);
        this.bots[1].setStepsPerTick(2);
        break;
      case 5:
        this.botsAlive = 3;
        this.bots[0].setStepsPerTick(1);
        this.bots[1].setStepsPerTick(1);
        this.bots[2].setStepsPerTick(1);
        break;
      case 6:
        this.botsAlive = 3;
        this.bots[0].setStepsPerTick(2);
        this.bots[1].setStepsPerTick(2);
        this.bots[2].setStepsPerTick(2);
        break;
      default:
        this.botsAlive = 3;
        this.bots[0].setStepsPerTick(3);
        this.bots[1].setStepsPerTick(3);
        this.bots[2].setStepsPerTick(3);
    }
  }

  /**
   * Order matters: trails are stepped into the buffer first, which may call onCollision and change
   * the flags, then the buffer is copied to the screen with sprites and any message over it, then
   * the message countdown moves the phase on.
   */
  protected void paint(Graphics g)
  {
    if (this.painting)
      return;
    this.painting = true;
    // While Ready! shows, the buffer is wiped and the border redrawn, removing the previous
    // level's trails.
    if (this.readyToStart)
    {
      this.backGraphics.setColor(AppControl.BLACK);
      this.backGraphics.fillRect(0, 0, this.width, this.height);
      this.player.drawBorder(this.backGraphics);
    }
    for (int i = 0; i < this.bots.length; i++)
      if (this.bots[i].isActive())
        this.bots[i].drawTrail(this.backGraphics);
    if (this.player.isActive())
      this.player.drawTrail(this.backGraphics);
    this.backGraphics.setColor(AppControl.BLACK);
    // Clears the 10-pixel status bar above the arena; anchor 20 is TOP|LEFT and 24 is TOP|RIGHT.
    this.backGraphics.fillRect(0, 0, this.width, 10);
    this.backGraphics.setFont(AppControl.smallFont);
    this.backGraphics.setColor(AppControl.WHITE);
    this.backGraphics.drawString("Sc: " + this.score, 0, 0, 20);
    this.backGraphics.drawString("Cy: " + this.cyclesLeft, this.width, 0, 24);
    // Covers the arena below the status bar with the title text; anchor 17 is TOP|HCENTER.
    if (this.showingTitle)
    {
      this.backGraphics.setColor(AppControl.BLACK);
      this.backGraphics.fillRect(0, 10, this.width, this.height - 10);
      if (this.host.isColour())
        this.backGraphics.setColor(AppControl.GREEN);
      else
        this.backGraphics.setColor(AppControl.WHITE);
      this.backGraphics.drawString("Brightgrid Studio", this.centerX, 10, 17);


      this.backGraphics.setColor(AppControl.WHITE);
      this.backGraphics.drawString("Current speed:" + this.speed, this.centerX, 25, 17);
      this.backGraphics.drawString("Use keys 1-9 now ", this.centerX, 35, 17);
      this.backGraphics.drawString("to change speed.", this.centerX, 45, 17);
      this.backGraphics.drawString("Fire to speed up.", this.centerX, 55, 17);


      this.backGraphics.setFont(AppControl.boldFont);
      this.backGraphics.drawString("Game Over", this.centerX, 70, 17);
    }
    // Sprites are drawn to the screen only, after this copy, so they leave no marks in the buffer.
    g.drawImage(this.backBuffer, 0, 0, 20);
    for (int i = 0; i < this.bots.length; i++)
      if (this.bots[i].isActive())
        this.bots[i].drawSprite(g);
    if (this.player.isActive())
    {
      this.player.drawSprite(g);
      // One point per painted frame of live play, so a longer frame delay earns points more slowly
      // in real time.
      if ((!this.crashed) && (!this.scored) && (!this.readyToStart) && (!this.showingTitle))
        this.score += 1;
    }
    // Only one message shows: crashed is checked first, then scored, then readyToStart.
    if ((this.crashed) || (this.scored) || (this.readyToStart))
    {
      String msg = null;
      if (this.crashed)
        msg = "Oops!";
      else if (this.scored)
        msg = "Good One!";
      else if (this.readyToStart)
        msg = "Ready!";
      g.setColor(AppControl.GREEN);
      g.drawString(msg, this.centerX, 55, 17);
      // At zero the phase moves on; for example after Oops! with cycles left the flags clear, the
      // level is rebuilt and Ready! runs ten more frames, and when Ready! expires the last block
      // below rebuilds the level and starts movement.
      this.messageTicks -= 1;
      if (this.messageTicks <= 0)
      {
        // Losing the last cycle returns to the title with Exit and Reset back and all cycles
        // hidden; showingTitle then keeps the level from being rebuilt below.
        if (this.cyclesLeft <= 0)
        {
          addCommand(AppControl.exitCommand);
          addCommand(this.resetCommand);
          this.showingTitle = true;
          this.player.deactivate();

          for (int i = 0; i < this.bots.length; i++)
            this.bots[i].deactivate();
        }
        if ((this.crashed) || (this.scored))
        {
          this.scored = false;
          this.crashed = false;
          if (!this.showingTitle)
          {
            setupLevel();
            this.readyToStart = true;
            this.messageTicks = 10;
          }
        }
        else if (this.readyToStart)
        {
          this.readyToStart = false;
        }
        // Reached only on the frame Ready! expires, since every other path leaves one of these
        // flags set.
        if ((!this.crashed) && (!this.scored) && (!this.readyToStart) && (!this.showingTitle))
        {
          setupLevel();
          applyLevelSpeeds();
        }
      }
    }
    this.painting = false;
  }

  public void requestRepaint()
  {
    repaint();
  }

  /**
   * On the title, keys 1 to 9 set frame delays from 75 ms up to 300 ms, so speed 1 gives the most
   * frames per second and other keys are ignored. In play, keys steer only while the player is
   * moving, so presses during messages are dropped.
   */
  protected void keyPressed(int keyCode)
  {
    if (this.showingTitle)
      switch (keyCode)
      {
        case Canvas.KEY_NUM1:
          frameTimer.setFrameDelay(75L);
          this.speed = 1;
          break;
        case Canvas.KEY_NUM2:
          frameTimer.setFrameDelay(100L);
          this.speed = 2;
          break;
        case Canvas.KEY_NUM3:
          frameTimer.setFrameDelay(125L);
          this.speed = 3;
          break;
        case Canvas.KEY_NUM4:
          frameTimer.setFrameDelay(150L);
          this.speed = 4;
          break;
        case Canvas.KEY_NUM5:
          frameTimer.setFrameDelay(175L);
          this.speed = 5;
          break;
        case Canvas.KEY_NUM6:
          frameTimer.setFrameDelay(200L);
          this.speed = 6;
          break;
        case Canvas.KEY_NUM7:
          frameTimer.setFrameDelay(225L);
          this.speed = 7;
          break;
        case Canvas.KEY_NUM8:
          frameTimer.setFrameDelay(250L);
          this.speed = 8;
          break;
        case Canvas.KEY_NUM9:
          frameTimer.setFrameDelay(300L);
          this.speed = 9;
          break;
      }
    else if (this.player.getStepsPerTick() > 0)
      this.player.setDirection(keyToDirection(keyCode));
  }

  /**
   * Only a released FIRE key does anything, dropping the boost to one step; the speed check stops
   * a release during a message from restarting the stopped player.
   */
  protected void keyReleased(int keyCode)
  {
    if (this.player.getStepsPerTick() > 0)
      this.player.releaseBoost(keyToDirection(keyCode));
  }

  public void commandAction(Command c, Displayable d)
  {
    if (c == AppControl.exitCommand)
    {
      // The tick loop ends after its current frame, so repaints stop once the host exits.
      frameTimer.stopTimer();
      this.host.exitApp();
    }
    else if (c == this.resetCommand)
    {
      // Reset is offered only on the title, because startGame removes it for play.
      startGame();
    }
  }

  /**
   * Called from drawTrail during paint. A player crash costs a cycle and freezes everyone for
   * Oops!; a bot crash either hides that bot or, when it was the last, raises the level and
   * freezes everyone for Good One!.
   */
  public void onCollision(LightCycle cycle)
  {
    if (cycle == this.player)
    {
      this.cyclesLeft -= 1;
      this.crashed = true;
      this.messageTicks = 10;
      stopCycles();
    }
    else
    {
      // Example: level 3 starts with botsAlive 2; the first bot to crash is deactivated, and the
      // second takes the count to 0 and moves play to level 4.
      this.botsAlive -= 1;
      if (this.botsAlive == 0)
      {
        this.level += 1;
        this.scored = true;
        this.messageTicks = 10;
        stopCycles();
      }
      else
      {
        cycle.deactivate();
      }
    }
  }

  /**
   * The result of addListener is ignored, so a listener beyond the timer's 20 slots is not ticked.
   */
  public void addTickListener(TickListener listener)
  {
    frameTimer.addListener(listener);
  }

  // Maps number keys to game actions (UP, LEFT, RIGHT, DOWN, FIRE); other keys go through getGameAction
  private int keyToDirection(int key)
  {
    int direction = -1;
    switch (key)
    {
      case Canvas.KEY_NUM8:
        direction = Canvas.DOWN;
        break;
      case Canvas.KEY_NUM2:
        direction = Canvas.UP;
        break;
      case Canvas.KEY_NUM4:
        direction = Canvas.LEFT;
        break;
      case Canvas.KEY_NUM6:
        direction = Canvas.RIGHT;
        break;
      case Canvas.KEY_NUM0:
      case Canvas.KEY_NUM1:
      case Canvas.KEY_NUM3:
      case Canvas.KEY_NUM5:
      case Canvas.KEY_NUM7:
      case Canvas.KEY_NUM9:
        direction = Canvas.FIRE;
        break;
      default:
        direction = getGameAction(key);
    }
    return direction;
  }

  /**
   * Runs once at class load, creating the shared timer before any constructor adds listeners to it
   * or starts it.
   */
  static
  {
    try
    {
      logo = Image.createImage("/periMind.png");
    }
    catch (Exception e)
    {
    }

    // No start delay, and speed 5's 175 ms frames until a speed key is pressed.
    frameTimer = new FrameTimer(0, 175);
  }
}
