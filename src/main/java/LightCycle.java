/*
 * Models one cycle, human or robot, moving on a grid of 3-pixel cells that every cycle shares
 * through one static byte array. A cell holds 0 when free, 9 for the border wall, or the trail
 * value of the cycle that passed through it, and entering any nonzero cell is a crash. drawTrail
 * both moves the cycle stepsPerTick cells and draws the new trail, reporting crashes to
 * GameCanvas.onCollision, while robots pick a new heading at random when blocked. clearGrid and
 * spawn must run before drawing so the walls and start cells are set.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class LightCycle
{
  public static final int HUMAN = 1;
  public static final int ROBOT = 2;
  private static final Random random = new Random();
  private static final Image[] humanImages = new Image[4];
  private static final Image[] robotImages = new Image[4];
  /**
   * Headings tried by turnIfBlocked, cycled from a random start index.
   */
  private static int[] turnOrder = {
    Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT };
  private final GameCanvas game;
  private boolean active = false;
  private final int cellWidth;
  private final int cellHeight;
  private final int offsetX;
  private final int offsetY;
  private final int kind;
  private int gridX;
  private int gridY;
  private int prevX;
  private int prevY;
  private int dx;
  private int dy;
  private int stepsPerTick;
  private Image image;
  /**
   * Written into each grid cell this cycle occupies; for a bot it also picks the start column in
   * spawn.
   */
  private byte trailValue;
  /**
   * Static, so all cycles share one arena; indexed x + y * cellWidth and allocated by the first
   * constructor.
   */
  private static byte[] grid;

  public void spawn(int trailValue)
  {
    this.trailValue = (byte)trailValue;
    if (this.kind == HUMAN)
    {
      this.prevX = (this.gridX = this.cellWidth / 2);
      this.prevY = (this.gridY = this.cellHeight - 5);
      setDirection(Canvas.UP);
      this.stepsPerTick = 1;
    }
    else
    {
      // Bots with trail values 1, 2 and 3 start a quarter, half and three quarters across; with 40
      // columns that is x 10, 20 and 30, five rows down.
      this.prevX = (this.gridX = trailValue * this.cellWidth / 4);
      this.prevY = (this.gridY = 5);
      setDirection(Canvas.DOWN);
    }
    // Marks the start cell so other cycles crash into it.
    grid[(this.gridX + this.gridY * this.cellWidth)] = this.trailValue;
    this.active = true;
  }

  public void deactivate()
  {
    this.active = false;
  }

  public boolean isActive()
  {
    return this.active;
  }

  public int getStepsPerTick()
  {
    return this.stepsPerTick;
  }

  public void setStepsPerTick(int steps)
  {
    this.stepsPerTick = steps;
  }

  public void drawTrail(Graphics g)
  {
    if (this.kind == ROBOT)
    {
      g.setColor(AppControl.PALE_YELLOW);
    }
    else
    {
      g.setColor(101, 228, 255);
    }
    // Each step a robot may turn first, then the cycle moves one cell and the segment from the
    // last safe cell is drawn before the new cell is tested, so the line into a crash still shows.
    for (int i = 0; i < this.stepsPerTick; i++)
    {
      if (this.kind == ROBOT)
        turnIfBlocked();
      this.gridX += this.dx;
      this.gridY += this.dy;
      g.drawLine(3 * this.gridX + this.offsetX, 3 * this.gridY + this.offsetY, 3 * this.prevX + this.offsetX, 3 * this.prevY + this.offsetY);

      if (grid[(this.gridX + this.gridY * this.cellWidth)] != 0)
      {
        this.game.onCollision(this);
        // Stops stepping after a crash; prevX and prevY stay on the last safe cell.
        break;
      }
      grid[(this.gridX + this.gridY * this.cellWidth)] = this.trailValue;
      this.prevX = this.gridX;
      this.prevY = this.gridY;
    }
  }

  // Game action codes: 1 up, 6 down, 2 left, 5 right, 8 fire (boost)
  protected void setDirection(int action)
  {
    int frame = 0;
    switch (action)
    {
      case Canvas.LEFT:
        this.dx = -1;
        this.dy = 0;
        frame = 2;
        break;
      case Canvas.RIGHT:
        this.dx = 1;
        this.dy = 0;
        frame = 3;
        break;
      case Canvas.UP:
        this.dx = 0;
        this.dy = -1;
        frame = 0;
        break;
      case Canvas.DOWN:
        this.dx = 0;
        this.dy = 1;
        frame = 1;
        break;
      case Canvas.FIRE:
        // FIRE boosts to 3 cells per frame and falls into default, leaving direction and image
        // unchanged.
        this.stepsPerTick = 3;
      default:
        return;
    }
    // Frames 0 to 3 index the up, down, left and right images, loaded in that order.
    if (this.kind == HUMAN)
      this.image = humanImages[frame];
    else
      this.image = robotImages[frame];
  }

  protected void releaseBoost(int action)
  {
    switch (action)
    {
      case Canvas.FIRE:
        this.stepsPerTick = 1;
    }
  }

  public int getGridX()
  {
    return this.gridX;
  }

  public int getGridY()
  {
    return this.gridY;
  }

  public void drawBorder(Graphics g)
  {
    g.setColor(AppControl.WHITE);
    // Each cell spans 3 pixels, so the rectangles outline the grid; the second is inset one pixel
    // to make a two-pixel wall.
    g.drawRect(this.offsetX, this.offsetY, 3 * this.cellWidth - 2, 3 * this.cellHeight - 2);

    g.drawRect(this.offsetX + 1, this.offsetY + 1, 3 * this.cellWidth - 4, 3 * this.cellHeight - 4);
  }

  public void drawSprite(Graphics g)
  {
    if (this.image == null) return;
    // Anchor 3 is HCENTER|VCENTER, centring the sprite on the cell's pixel position.
    g.drawImage(this.image, 3 * this.gridX + this.offsetX, 3 * this.gridY + this.offsetY, 3);
  }

  // When the next cell is taken, try the four directions starting from a random one
  private void turnIfBlocked()
  {
    // Keeps the current heading while the next cell is free.
    if (grid[(this.gridX + this.dx + (this.gridY + this.dy) * this.cellWidth)] == 0)
      return;
    // Gives 0 to 3 even for Integer.MIN_VALUE, whose absolute value stays negative but is a
    // multiple of 4. Example: start 2 tries LEFT, RIGHT, UP, DOWN; if all four are blocked the
    // last one tried stays set and the next step crashes.
    int start = Math.abs(random.nextInt()) % 4;
    int i = 0;
    while (i < 4)
    {
      int bearing = turnOrder[((i++ + start) % 4)];
      setDirection(bearing);
      if (grid[(this.gridX + this.dx + (this.gridY + this.dy) * this.cellWidth)] == 0)
        break;
    }
  }

  // Empties the shared grid and marks its outer edge as a wall
  public void clearGrid()
  {
    int size = this.cellWidth * this.cellHeight;
    for (int i = 0; i < size; i++)
      grid[i] = 0;
    // Index of the first cell of the bottom row.
    int end = this.cellWidth * (this.cellHeight - 1);
    for (int i = 0; i < this.cellWidth; i++)
    {
      grid[i] = 9;
      grid[(i + end)] = 9;
    }
    for (int i = 0; i < this.cellHeight; i++)
    {
      grid[(i * this.cellWidth)] = 9;
      grid[(this.cellWidth - 1 + i * this.cellWidth)] = 9;
    }
  }

  public LightCycle(GameCanvas game, int type)
  {
    this.game = game;
    // Example: a 128 by 160 canvas gives (128-8)/3 = 40 columns and (160-20)/3 = 46 rows, centred
    // by offsetX = (128-120)/2 = 4.
    this.cellWidth = (game.getWidth() - 8) / 3;
    this.cellHeight = (game.getHeight() - 20) / 3;
    this.offsetX = (game.getWidth() - this.cellWidth * 3) / 2;
    // Starts the grid below the 10-pixel status bar GameCanvas draws at the top.
    this.offsetY = 10;
    this.kind = type;
    if (this.kind == HUMAN)
      this.image = humanImages[0];
    else
      this.image = robotImages[0];
    // Only the first cycle allocates the grid and later ones reuse it, so all must be built for
    // the same canvas size.
    if (grid == null)
      grid = new byte[this.cellWidth * this.cellHeight];
  }

  /**
   * A failed load leaves the remaining images null, and drawSprite skips a null image.
   */
  private static void loadImages()
  {
    try
    {
      humanImages[0] = Image.createImage("/humanU.png");
      humanImages[1] = Image.createImage("/humanD.png");
      humanImages[2] = Image.createImage("/humanL.png");
      humanImages[3] = Image.createImage("/humanR.png");
      robotImages[0] = Image.createImage("/robotU.png");
      robotImages[1] = Image.createImage("/robotD.png");
      robotImages[2] = Image.createImage("/robotL.png");
      robotImages[3] = Image.createImage("/robotR.png");
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * Loads the sprites once at class initialisation, before any constructor reads frame 0.
   */
  static
  {
    loadImages();
  }
}
