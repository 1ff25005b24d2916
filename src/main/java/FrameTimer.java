/**
 * A background thread drives the game loop: after an initial sleep it calls requestRepaint on each
 * registered listener once per frame, then sleeps whatever is left of the frame delay, until
 * stopTimer is called.
 */
class FrameTimer
  extends Thread
{
  /**
   * Fixed 20 slots filled in order; addListener returns false once all are taken.
   */
  private final TickListener[] listeners = new TickListener[20];
  private final long startDelay;
  private boolean stopped = false;
  private long frameDelay = 75L;

  public FrameTimer(int delay, int frameTime)
  {
    this.startDelay = delay;
    this.frameDelay = frameTime;
  }

  public boolean addListener(TickListener listener)
  {
    for (int i = 0; i < this.listeners.length; i++)
      if (this.listeners[i] == null)
      {
        this.listeners[i] = listener;
        return true;
      }
    return false;
  }

  public void stopTimer()
  {
    this.stopped = true;
  }

  public void setFrameDelay(long delay)
  {
    this.frameDelay = delay;
  }

  public void run()
  {
    try
    {
      Thread.sleep(this.startDelay);
    }
    catch (Exception e)
    {
    }
    while (!this.stopped)
    {
      long startTime = System.currentTimeMillis();
      for (int i = 0; i < this.listeners.length; i++)
      {
        if (this.listeners[i] != null) {
          this.listeners[i].requestRepaint();
        }
        Thread.yield();
      }
      // Subtracts the time spent on repaint requests to keep a steady pace: with 175 ms frames and
      // 40 ms of work it sleeps 135 ms, and when the work fills the frame the next one starts at
      // once.
      long sleepTime = this.frameDelay - (System.currentTimeMillis() - startTime);
      if (sleepTime > 0L)
        try
        {
          Thread.sleep(sleepTime);
        } catch (InterruptedException ie){
        }
    }
  }
}
