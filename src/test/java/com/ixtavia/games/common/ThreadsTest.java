/*
 * Exercises the two worker threads on their own, without an activity. The first test checks that a
 * request to process is not lost when it comes before the worker first waits, and that a request
 * arriving during a pass starts a new pass. The second test checks that a thread told to stop
 * before it starts simply ends.
 */
package com.ixtavia.games.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drawing thread and the computer's worker thread that jobs 6 and 13 run on. */
@RunWith(RobolectricTestRunner.class)
public class ThreadsTest
{
    @Test
    public void aCallDuringAPassGetsAPassOfItsOwn() throws InterruptedException
    {
        // The semaphore is released once per pass, so each tryAcquire shows that exactly one more
        // pass began within five seconds.
        final Semaphore passes = new Semaphore(0);
        ThreadedGameEngine engine = new ThreadedGameEngine(null)
        {
            @Override
            public void process()
            {
                passes.release();
                try
                {
                    // The next call's wakeup ends this pass.
                    Thread.sleep(10000);
                }
                catch(InterruptedException e)
                {
                }
            }
        };
        // Called before the worker first waits, then again during its pass.
        engine.callProcess();
        assertTrue(passes.tryAcquire(5, TimeUnit.SECONDS));
        engine.callProcess();
        assertTrue(passes.tryAcquire(5, TimeUnit.SECONDS));
        // Stops the worker and waits for it to end, so no thread outlives the test.
        engine.stopThreadWait();
    }

    @Test
    public void threadsStoppedBeforeTheyRunEnd() throws InterruptedException
    {
        ViewThread drawing = new ThreadedView(RuntimeEnvironment.getApplication(), null).getThread();
        drawing.stopThread();
        drawing.start();
        LogicThread worker = new LogicThread(null);
        worker.stopThread();
        worker.start();
        // join is bounded at 2 s, so a thread that never ends fails the isAlive checks instead of
        // hanging the test.
        drawing.join(2000);
        worker.join(2000);
        assertFalse(drawing.isAlive());
        assertFalse(worker.isAlive());
    }
}
