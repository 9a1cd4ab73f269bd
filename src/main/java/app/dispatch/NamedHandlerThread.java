/*
 * HandlerThread with a given name whose looper loop swallows any Throwable, so an error ends the
 * thread without propagating.
 */
package app.dispatch;

import android.os.HandlerThread;

public final class NamedHandlerThread extends HandlerThread {
    public NamedHandlerThread(String name) {
        super(name);
    }

    @Override
    public final void run() {
        try {
            super.run();
        } catch (Throwable e) {

        }
    }
}
