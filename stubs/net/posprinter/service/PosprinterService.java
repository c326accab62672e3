// Stand-in for the POS printer SDK (net.posprinter, vendor jar, not served): only the members this app calls.
// The bound service of the SDK. No printer device is reachable: connecting to a Bluetooth address fails, and with no
// port open writing and disconnecting fail too. Callbacks run on the main thread.
package net.posprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;

public class PosprinterService extends Service {
    private final MyBinder binder = new MyBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class MyBinder extends Binder implements IMyBinder {
        private final Handler main = new Handler(Looper.getMainLooper());

        private void fail(final TaskCallback callback) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.OnFailed();
                }
            });
        }

        @Override
        public void ConnectBtPort(String bluetoothAddress, TaskCallback callback) {
            fail(callback);
        }

        @Override
        public void WriteSendData(TaskCallback callback, ProcessData processData) {
            fail(callback);
        }

        @Override
        public void DisconnectCurrentPort(TaskCallback callback) {
            fail(callback);
        }
    }
}
