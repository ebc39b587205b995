/*
 * Stand-in for the Imoji SDK's API task: one request that runs at once or on an executor with
 * its result handed to the caller's WrappedAsyncTask on the main thread. A failed or
 * cancelled request hands nothing on.
 */
package io.imoji.sdk;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;

public abstract class ApiTask<V> {

    protected abstract V call() throws Exception;

    /** Runs the request on this thread and returns its result. */
    public V executeImmediately() throws Exception {
        return call();
    }

    /** Runs the request on the executor; the result goes to callback on the main thread. */
    public WrappedAsyncTask<V> executeAsyncTask(final WrappedAsyncTask<V> callback, Executor executor) {
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final V result = call();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!callback.isCancelled()) {
                                callback.onPostExecute(result);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.w("ImojiSDK", "request failed", e);
                }
            }
        });
        return callback;
    }

    /** What the caller subclasses to receive a result; cancel(true) stops the delivery. */
    public abstract static class WrappedAsyncTask<V> extends AsyncTask<Void, Void, V> {
        @Override
        protected V doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(V result) {
        }
    }
}
