// A stand-in for the com.draradex location engine's DelayedTaskScheduler (not in the tree): a named
// single-thread scheduler that runs posted tasks after a delay while it is started. The engine's
// sources call it under several member names (postDelayed/scheduleDelayed/schedule,
// removeCallbacks/cancelPending/cancelAll/cancel); they all lead to the same two operations.
package com.draradex.locationengine.core.task;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("all")
public final class DelayedTaskScheduler {
  final String name;
  ScheduledExecutorService executor;
  final Queue<ScheduledFuture<?>> pending = new ConcurrentLinkedQueue<ScheduledFuture<?>>();
  boolean started;
  
  
  public DelayedTaskScheduler(final String name) {
    super();
    this.name = name;
  }
  
  
  /** Lets posted tasks run; a scheduler that was shut down stays shut down. */
  public final synchronized void start() {
    if (executor == null) {
      executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable r) {
          Thread thread = new Thread(r, name);
          thread.setDaemon(true);
          return thread;
        }
      });
    }
    if (!executor.isShutdown()) {
      started = true;
    }
  }
  
  
  /** Cancels what is pending; later posts are ignored until start is called again. */
  public final synchronized void stop() {
    started = false;
    removeCallbacks();
  }
  
  
  /** Stops and ends the thread for good. */
  public final synchronized void shutdown() {
    stop();
    if (executor != null) {
      executor.shutdownNow();
    }
  }
  
  
  public final synchronized void postDelayed(final Runnable task, final long delayMillis) {
    if (!started || executor == null || executor.isShutdown()) {
      return;
    }
    // drop what has already run, so the pending queue only holds live tasks
    for (Iterator<ScheduledFuture<?>> it = pending.iterator(); it.hasNext();) {
      if (it.next().isDone()) {
        it.remove();
      }
    }
    pending.add(executor.schedule(task, Math.max(0L, delayMillis), TimeUnit.MILLISECONDS));
  }
  
  
  public final void scheduleDelayed(final Runnable task, final long delayMillis) {
    postDelayed(task, delayMillis);
  }
  
  
  public final void schedule(final Runnable task) {
    postDelayed(task, 0L);
  }
  
  
  public final void schedule(final Runnable task, final long delayMillis) {
    postDelayed(task, delayMillis);
  }
  
  
  /** Cancels every task that was posted and has not run yet. */
  public final void removeCallbacks() {
    ScheduledFuture<?> future;
    while ((future = pending.poll()) != null) {
      future.cancel(false);
    }
  }
  
  
  public final void cancelPending() {
    removeCallbacks();
  }
  
  
  public final void cancelAll() {
    removeCallbacks();
  }
  
  
  public final void cancel() {
    removeCallbacks();
  }
}
