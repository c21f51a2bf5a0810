package app.shared.core.media.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.elrafen.infi.imageHandling.helper.ImageBackgroundService;

import java.io.File;

/**
 * Uploads one file to S3 under the given key through ImageBackgroundService, and hands the
 * transfer states the service sends back to the listener on the main thread.
 */
public class S3Uploader {

    public Context context;
    public String key;
    public String path;
    public UploadListener listener;

    public S3Uploader(Context context, String key, String path, UploadListener listener) {
        this.context = context;
        this.key = key;
        this.path = path;
        this.listener = listener;
    }

    /**
     * May be called from any thread; replies still reach the listener on the main thread through
     * the handler below.
     */
    public void startUpload() {
        Intent intent = new Intent(context, ImageBackgroundService.class);
        intent.putExtra("key", key);
        // The File goes as a Serializable extra, so the service receives its path, not its bytes.
        intent.putExtra("file", new File(path));
        intent.putExtra("transferOperation", "upload");
        // The service replies with one message per state change, the state's name under "STATE".
        intent.putExtra("Messenger", new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // msg.what is passed through as the listener's id.
                listener.onStateChanged(msg.what, TransferState.getState(msg.getData().getString("STATE")));
            }
        }));
        context.startService(intent);
    }

    public interface UploadListener {
        void onStateChanged(int id, TransferState newState);

        void onProgressChanged(int percentage);

        void onError(int id, Exception ex);
    }
}
