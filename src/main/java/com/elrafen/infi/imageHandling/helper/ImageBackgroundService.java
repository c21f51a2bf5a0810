/*
 * Runs S3 file transfers from a started service. Each start intent names a key, a local file and
 * an operation, and onStartCommand hands them to the TransferUtility built in onCreate. An upload
 * gets a listener that sends every state change back through the Messenger carried by its intent,
 * so the starting client learns the outcome by message. A download's listener only writes to the
 * log. The service refuses binding, so clients reach it only through start intents and get answers
 * only as reply messages.
 */
package com.elrafen.infi.imageHandling.helper;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;

import app.core.common.cloud.aws.S3TransferHelper;

import java.io.File;

public class ImageBackgroundService extends Service {

    /**
     * Replaced by each start intent; each upload's listener keeps the messenger of its own start.
     */
    public Messenger replyMessenger;
    /**
     * Android calls onCreate before the first onStartCommand, so this is set before any transfer
     * begins; every transfer started on this instance shares it.
     */
    public TransferUtility transferUtility;
    public boolean listenerActive = true;
    /**
     * Tag for every log line in the service and its listeners, taken from the simple class name.
     */
    public static final String logTag = ImageBackgroundService.class.getSimpleName();


    @Override
    public void onCreate() {
        super.onCreate();
        transferUtility = new S3TransferHelper().getTransferUtility(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed brings a null intent and no transfer to run.
        if (intent == null) {
            // stopSelf with this start id ends the service only if no later start has arrived
            // since, so a transfer started in the meantime keeps it alive.
            stopSelf(startId);
            return START_STICKY;
        }
        // The caller must put the extras "key", "file", "transferOperation" and "Messenger" under
        // exactly these names; the file travels as a Serializable File.
        String key = intent.getStringExtra("key");
        File file = (File) intent.getSerializableExtra("file");
        String transferOperation = intent.getStringExtra("transferOperation");
        // Stored before the switch because the MessengerTransferListener created below copies this
        // field in its field initializer.
        replyMessenger = intent.getParcelableExtra("Messenger");
        // Only "upload" and "download" start a transfer; any other operation string falls out of
        // the switch and no work is done.
        switch (transferOperation) {
            case "upload":
                Log.d(logTag, "Uploading "+key);
                TransferObserver uploadObserver = transferUtility.upload(key, file);
                uploadObserver.setTransferListener(new MessengerTransferListener());
                break;
            case "download":
                Log.d(logTag, "Downloading "+key);
                // For a download the key names the remote object and the file is the local
                // destination, the reverse of an upload.
                TransferObserver downloadObserver = transferUtility.download(key, file);
                // Downloads report to no client; their listener only logs.
                downloadObserver.setTransferListener(new LoggingTransferListener());
                break;
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is reached only through startService
        // intents.
        return null;
    }


    /**
     * Forwards each state change to the client that started the upload as a Message whose bundle
     * holds the state name under "STATE".
     */
    public class MessengerTransferListener implements TransferListener {
        /**
         * Copied once, when the listener is constructed, from the outer service's field.
         */
        public final Messenger messenger = replyMessenger;

        @Override
        public void onStateChanged(int id, TransferState state) {
            Log.d(logTag, "onStateChanged: " + id + ", " + state);

            // The client receives the state's toString text and must compare against that text to
            // detect completion or failure.
            String stateMessage = state.toString();
            // Message.obtain reuses a message from Android's global pool instead of allocating a
            // new one.
            Message reply = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("STATE", stateMessage);
            reply.setData(bundle);
            try {
                // A RemoteException means the receiving handler's process is gone; it is only
                // logged, and the transfer itself is not cancelled.
                messenger.send(reply);
            } catch (RemoteException e) {
                Log.d(logTag, "onStateChanged"+e);
            }
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            // Progress is logged only, never sent to the client; the format prints the total
            // before the current count.
            Log.d(logTag,
                    String.format("onProgressChanged: %d, total: %d, current: %d",
                            id, bytesTotal, bytesCurrent));

        }

        @Override
        public void onError(int id, Exception ex) {
            // Errors are logged only; no message goes to the client from this callback.
            Log.e(logTag, "onError: " + id, ex);
        }

    }

    /**
     * Listener for downloads that writes each state change, progress step and error to the log.
     */
    public class LoggingTransferListener implements TransferListener {

        @Override
        public void onStateChanged(int id, TransferState state) {
            Log.d(logTag, "onStateChanged: " + id + ", " + state);

            if (listenerActive) {
            }
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            Log.d(logTag,
                    String.format("onProgressChanged: %d, total: %d, current: %d",
                            id, bytesTotal, bytesCurrent));
            if (listenerActive) {
            }

        }

        @Override
        public void onError(int id, Exception ex) {
            Log.e(logTag, "onError: " + id, ex);
            if (listenerActive) {
            }
        }

    }

}
