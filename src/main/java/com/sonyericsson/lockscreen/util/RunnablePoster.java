package com.sonyericsson.lockscreen.util;

/**
 * Simple interface for posting runnables to whichever thread it is implemented
 * on.
 */
public interface RunnablePoster {

    /**
     * Causes the Runnable r to be added to the message queue. The runnable will
     * be run on the thread to which this handler is attached.
     *
     * @param r The Runnable that will be executed.
     * @param delayMillis The delay (in milliseconds) until the Runnable will be
     *            executed.
     * @return true if the Runnable was successfully placed in to the message
     *         queue.
     */
    public boolean postDelayed(final Runnable r, final long delayMillis);

    /**
     * Remove all enqueued callbacks for this Runnable. May fail to remove
     * queued up messages already processed.
     *
     * @param r the original runnable which was added previously.
     * @return True if it successfully removed pending(not yet run) runnable.
     *         The runnable need to be scheduled to run again to work properly.
     */
    public boolean removeCallbacks(final Runnable r);
}
