/*
 * Handler on its own "Step" looper thread that submits each message's obj, cast to Callable, to
 * the given executor. Messages are handled on the Step thread while the Callables run on the
 * executor. After the executor shuts down, messages are only logged.
 */
package app.dispatch;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public final class StepHandler extends Handler {

    @Override
    public final void handleMessage(Message msg) {
        try {
            boolean shutdown = executor.isShutdown();
            if (shutdown) {
                cn.jiguang.ag.a_2.g("Step", "executor is shutdown");
                return;
            }
            // An obj that is not a Callable throws ClassCastException, which the catch below logs.
            executor.submit((Callable) msg.obj);
        } catch (Throwable t) {
            cn.jiguang.ag.a_2.i("Step", "handleMessage e:" + t);
        }
    }

    public final ExecutorService executor;

    public StepHandler(ExecutorService exec) {
        // The looper comes from a static helper because super must be called before any field is
        // set.
        super(startStepLooper());
        this.executor = exec;
    }

    // Starts the "Step" thread and falls back to the main looper if it has none.
    private static Looper startStepLooper() {
        HandlerThread thread = new NamedHandlerThread("Step");
        thread.start();
        // getLooper blocks until the thread has prepared its looper, and returns null if the
        // thread is no longer alive.
        Looper looper = thread.getLooper();
        return looper == null ? Looper.getMainLooper() : looper;
    }
}
