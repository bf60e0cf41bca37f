/*
 * Starts both the morning and evening notify services whenever a broadcast reaches it, without
 * checking the action. The onCreate of each started service books its alarm. The version check
 * picks the start call.
 */
package com.talverel.dev.voicedubmaker.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class RestartReceiver extends BroadcastReceiver {
    Context context = null;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Restart Receiver :: ", "Service Restarted...");
        this.context = context;
        // Both intents are explicit, naming the service classes directly.
        Intent morningService = new Intent(this.context, MorningNotifyService.class);
        Intent eveningService = new Intent(this.context, EveningNotifyService.class);
        // On O and later, a plain startService from the background can be refused, so
        // ContextCompat.startForegroundService is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, morningService);
            ContextCompat.startForegroundService(context, eveningService);
        }else{
            this.context.startService(morningService);
            this.context.startService(eveningService);
        }

    }
}
