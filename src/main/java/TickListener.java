/**
 * Called by the FrameTimer once per frame.
 */
interface TickListener
{
    public abstract void requestRepaint();
}
