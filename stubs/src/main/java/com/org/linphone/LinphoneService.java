// Stand-in for the service of the Linphone phone app (com.org.linphone, a host program that no
// registry serves): a plain Service the app can start and stop.
package com.org.linphone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LinphoneService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
