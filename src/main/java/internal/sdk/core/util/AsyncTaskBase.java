package internal.sdk.core.util;

import android.os.Handler;
import android.os.Looper;

import com.qn.device.out.QNBleApi;

import java.lang.ref.WeakReference;

/**
 * onStart on the caller's thread, loadFile on a background thread, onFinish on the main thread.
 * The api is held weakly; once it is gone the remaining steps are skipped.
 */
public abstract class AsyncTaskBase<T> {
    private final WeakReference<QNBleApi> apiRef;

    public AsyncTaskBase(QNBleApi api) {
        apiRef = new WeakReference<>(api);
    }

    protected abstract void onStart(QNBleApi api);

    protected abstract T loadFile(QNBleApi api, String... params);

    protected abstract void onFinish(QNBleApi api, T result);

    public void execute(final String... params) {
        QNBleApi api = apiRef.get();
        if (api == null) {
            return;
        }
        onStart(api);
        new Thread(new Runnable() {
            @Override
            public void run() {
                QNBleApi api = apiRef.get();
                if (api == null) {
                    return;
                }
                final T result = loadFile(api, params);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        QNBleApi api = apiRef.get();
                        if (api != null) {
                            onFinish(api, result);
                        }
                    }
                });
            }
        }).start();
    }
}
