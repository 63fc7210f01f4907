package com.obrafen.oneword.appwidget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by a tap on the widget. It asks UpdateService for a new sentence with flag 2, so the
 * open screens follow, and stops itself.
 */
public class OnClickWidgetService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent refreshIntent = new Intent(this, UpdateService.class);
        refreshIntent.putExtra("FLAG", 2);
        startService(refreshIntent);
        stopSelf();
        return START_NOT_STICKY;
    }
}
