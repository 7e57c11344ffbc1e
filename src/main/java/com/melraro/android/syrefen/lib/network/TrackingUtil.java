/*
 * Sets up GrowthPush once, using the application id, secret key and GCM id from the application
 * settings, in production mode. It then registers the device and its tags and records a "Launch"
 * event. Finally it installs a handler: opening a notification records a separate event and starts
 * the app's launch activity. trackEvent forwards event names to the GrowthPush singleton that
 * Initialize configures.
 */
package com.melraro.android.syrefen.lib.network;

import android.content.Context;
import android.content.Intent;

import com.melraro.android.syrefen.lib.settings.SettingManager;
import com.growthpush.GrowthPush;
import com.growthpush.handler.DefaultReceiveHandler;
import com.growthpush.handler.OnlyNotificationReceiveHandler;
import com.growthpush.model.Environment;

public class TrackingUtil {

    public static void Initialize(Context context) {
        GrowthPush growthPush = GrowthPush.getInstance();
        // Keeps the instance that initialize returns and uses it for the later register and
        // handler calls.
        growthPush = growthPush
                .initialize(
                        context,
                        SettingManager.GetYubiApplication().getGrowthPushAplicationId(),
                        SettingManager.GetYubiApplication().getGrowthSecretKey(), Environment.production, true);
        growthPush.register(SettingManager.GetYubiApplication().getGcmId());
        growthPush.setDeviceTags();

        trackEvent("Launch");

        OnlyNotificationReceiveHandler handler = new OnlyNotificationReceiveHandler();
        handler.setCallback(new DefaultReceiveHandler.Callback() {
            @Override
            public void onOpen(Context context, Intent intent) {
                trackEvent("Launch via push notification");
                // FLAG_ACTIVITY_NEW_TASK is required because Android rejects startActivity from a
                // non-activity context without it.
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        growthPush.setReceiveHandler(handler);
    }

    public static void trackEvent(String event) {
        GrowthPush.getInstance().trackEvent(event);
    }
}
