/*
 * Routes every broadcast through a final onReceive into the abstract onBroadcastReceive, so
 * subclasses implement only that hook.
 */
package com.dradalor.lutronconnect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BaseReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.onBroadcastReceive(context, intent);
    }

    public abstract void onBroadcastReceive(Context context, Intent intent);
}
