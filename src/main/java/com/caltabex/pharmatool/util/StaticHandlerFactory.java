package com.caltabex.pharmatool.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Creates handlers that keep only a weak reference to their target, so a pending message does not
 * keep a closed screen alive.
 */
public class StaticHandlerFactory {

    /**
     * A handler bound to the looper of the thread that created it; it passes each message to its
     * target while the target still exists.
     */
    public static class StaticHandler extends Handler {
        private final WeakReference<IStaticHandler> target;

        StaticHandler(Looper looper, IStaticHandler target) {
            super(looper);
            this.target = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            IStaticHandler handler = target.get();
            if (handler != null)
                handler.handleMessage(msg);
        }
    }

    /**
     * Must be called on a thread with a looper, usually the UI thread.
     */
    public static StaticHandler create(IStaticHandler target) {
        Looper looper = Looper.myLooper();
        return new StaticHandler(looper != null ? looper : Looper.getMainLooper(), target);
    }
}
