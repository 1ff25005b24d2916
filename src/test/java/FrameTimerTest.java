/*
 * Runs real FrameTimer threads to check that they accept a bounded number of listeners, call each
 * one once a frame until stopped, and slow their calls when the frame delay is raised while
 * running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FrameTimerTest
{
  @Test
  public void callsEachOfTwentyListenersOnceAFrameUntilStopped()
    throws Exception
  {
    final int[] calls = new int[21];
    FrameTimer timer = new FrameTimer(0, 20);
    for (int i = 0; i < calls.length; i++)
    {
      final int listener = i;
      // With 20 as the second constructor argument, the first twenty adds return true and the
      // twenty-first returns false, so calls[20] must stay 0.
      assertEquals(i < 20, timer.addListener(() -> calls[listener]++));
    }
    timer.start();
    Thread.sleep(500);
    timer.stopTimer();
    timer.join(1000);
    assertFalse(timer.isAlive());
    assertTrue(calls[0] >= 10 && calls[0] <= 26);
    for (int i = 1; i < 20; i++)
      assertEquals(calls[0], calls[i]);
    assertEquals(0, calls[20]);
  }

  @Test
  public void aNewFrameDelayTakesEffect()
    throws Exception
  {
    final int[] calls = new int[1];
    FrameTimer timer = new FrameTimer(0, 10);
    timer.addListener(() -> calls[0]++);
    timer.start();
    Thread.sleep(300);
    timer.setFrameDelay(250L);
    Thread.sleep(50);
    int before = calls[0];
    Thread.sleep(1000);
    timer.stopTimer();
    assertTrue(before >= 10);
    // At 250 ms a frame, 1000 ms allows about four calls; the bound of 6 leaves slack for frames
    // already under way.
    assertTrue(calls[0] - before <= 6);
  }
}
