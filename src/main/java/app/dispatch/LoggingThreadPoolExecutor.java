/*
 * Thread pool that checks, after each task, whether it has gone idle and then signals the shared
 * state: it sets d to true and calls g.countDown(). The pool counts as idle when at most one
 * thread is active (the one just finishing), the queue is empty, and handler c has no message 233
 * pending. Keep-alive is zero, so threads above the core size end as soon as they fall idle.
 */
package app.dispatch;

import cn.jiguang.ad.r_2;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class LoggingThreadPoolExecutor extends ThreadPoolExecutor {

    public final r_2 state;

    public LoggingThreadPoolExecutor(r_2 state, int corePoolSize, int maximumPoolSize, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, 0, unit, workQueue);
        this.state = state;
    }

    @Override
    public final void afterExecute(Runnable r, Throwable t) {
        boolean isIdle = false;
        try {
            // The finishing thread still counts as active here, which is why 1 rather than 0
            // passes.
            boolean idleActiveCount = getActiveCount() <= 1;
            if (!idleActiveCount) {
                return;
            }
            boolean idleQueueIsEmpty = getQueue().isEmpty();
            if (!idleQueueIsEmpty) {
                return;
            }
            boolean isRetrying = state.c.hasMessages(233);
            if (isRetrying) {
                return;
            }
            isIdle = true;
        } catch (Throwable tt) {
            isIdle = true;
        }

        if (isIdle) {
            try {
                state.d.set(true);
                state.g.countDown();
            } catch (Throwable ttt) {
            }
        }
    }
}
