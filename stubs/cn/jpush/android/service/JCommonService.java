// Stand-in for the JPush Android SDK (cn.jpush.android, vendor jar, not served): only the members this app calls.
// The SDK's bindable service that apps subclass and declare; it serves nothing here.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
