// Stand-in for the GeTui push SDK's com.igexin.sdk.PushManager, which no registry serves. Once
// initialised and given the app's GTIntentService subclass, it starts that service with the
// process id, this installation's client id (kept in SharedPreferences) and the online state.
// deliverTransmitMessage hands a pass-through message to the registered service the same way.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Class<?> pushServiceClass;
    private Class<? extends GTIntentService> intentServiceClass;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, Class<?> userServiceClass) {
        pushServiceClass = userServiceClass;
        if (intentServiceClass != null) bind(context);
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        boolean changed = serviceClass != intentServiceClass;
        intentServiceClass = serviceClass;
        if (changed && pushServiceClass != null) bind(context);
    }

    /** Starts the registered service with a pass-through message; false when none is registered yet. */
    public synchronized boolean deliverTransmitMessage(Context context, byte[] payload) {
        if (intentServiceClass == null) return false;
        context.startService(intent(context, GTIntentService.EVENT_MESSAGE_DATA).putExtra(GTIntentService.EXTRA_PAYLOAD, payload));
        return true;
    }

    private void bind(Context context) {
        context.startService(intent(context, GTIntentService.EVENT_SERVICE_PID).putExtra(GTIntentService.EXTRA_PID, Process.myPid()));
        context.startService(intent(context, GTIntentService.EVENT_CLIENT_ID).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId(context)));
        context.startService(intent(context, GTIntentService.EVENT_ONLINE_STATE).putExtra(GTIntentService.EXTRA_ONLINE, true));
    }

    private Intent intent(Context context, int event) {
        return new Intent(context, intentServiceClass).putExtra(GTIntentService.EXTRA_EVENT, event);
    }

    private static String clientId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("getui", Context.MODE_PRIVATE);
        String id = preferences.getString("clientid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("clientid", id).apply();
        }
        return id;
    }
}
