package com.garneren.caller.name.talker.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.garneren.caller.name.talker.R;
import com.garneren.caller.name.talker.Shared;

import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)

public class NotificationService extends NotificationListenerService {
    String ticker;
    public static NotificationManager mNotificationManager;
    public int mId = 111;
    String title;
    String text = "" ;
    Context context;
    public String mtitle = "";
    public String message = "";
    public Boolean now_text = false;
    String before_announcnmnt_pref, after_announcment_pref, specific_name_4_unknow;
    Boolean Announce_unknow_pref_switch_sms;
    public Boolean un_known = false;
    private SharedPreferences sharedPreferences;
    private List<ActivityManager.RunningServiceInfo> serviceInfos;
    String applicationName;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPreferences = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        specific_name_4_unknow = sharedPreferences.getString("Specific_name_4_unknown_sms", "an unknown ");
        Announce_unknow_pref_switch_sms = sharedPreferences.getBoolean("Announce_unknow_pref_switch_sms", true);
        before_announcnmnt_pref = sharedPreferences.getString("Before_announcment_pref_sms", "You have a message from !");
        after_announcment_pref = sharedPreferences.getString("After_announcment_pref_sms", "! and the message is ");
        specific_name_4_unknow = sharedPreferences.getString("Specific_name_4_unknown_sms", "an unknown ");
        Announce_unknow_pref_switch_sms = sharedPreferences.getBoolean("Announce_unknow_pref_switch_sms", true);

        context = this;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {
        String applicationName = statusBarNotification.getPackageName();
        String sms_package = "";
        Boolean other_apps_switch = Shared.getInstance().getBooleanValueFromPreference(applicationName, false, getApplicationContext());
        Boolean global_switch = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_power_key), true, getApplicationContext());
        Boolean sms_content = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_sms_key), true, getApplicationContext());
        Boolean sms_switch = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_sms_key_announcer), true, getApplicationContext());
        Boolean other_switch_notificatn = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_notification_apps_status), true, getApplicationContext());
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            sms_package = Telephony.Sms.getDefaultSmsPackage(getApplicationContext());
        }

        if (System.currentTimeMillis() - statusBarNotification.getNotification().when > 3000)
            return;
        ticker = null;
        if (statusBarNotification.getNotification().tickerText != null)
            ticker = statusBarNotification.getNotification().tickerText.toString();

        if (applicationName.equalsIgnoreCase(getPackageName())) {

            return;
        }

        if (applicationName.equalsIgnoreCase(sms_package)) {
            if (global_switch && sms_switch && isAudioEnable_sms(getApplicationContext())) {

                // split the ticker into sender (before ':') and message text
                try {
                    for (int i = 0; i < ticker.length(); i++) {
                        String aTicker = String.valueOf(ticker.charAt(i));
                        if (aTicker.equalsIgnoreCase(":")) {
                            now_text = true;
                        }
                        if (now_text) {
                            message = message + aTicker;


                        } else {
                            mtitle = mtitle + aTicker;
                            if (aTicker.equalsIgnoreCase("+") || aTicker.equalsIgnoreCase("0")) {
                                un_known = true;
                            }

                        }
                    }
                } catch (Exception e) {
                }
                if (un_known) {
                    mtitle = "Unknown";
                }
                // send to SMS Service if not on call
                if (!Shared.getInstance().getBooleanValueFromPreference(getResources().getString(R.string.call_is_active), false, context)) {
                    Shared.getInstance().saveBooleanToPreferences(getResources().getString(R.string.pref_other_apps_notifcation_key), false, getApplicationContext());
                    context.stopService(new Intent(context, SMSServices.class));
                    SMSServices.mtitle = mtitle;
                    SMSServices.message = message;
                    Intent i = new Intent(context, SMSServices.class);
                    context.startService(i);

                }


                now_text = false;
                un_known  = false;
                mtitle = "";
                message = "";
            }
            Notification notification = statusBarNotification.getNotification ();
// Получаем доступ к информации об уведомлении
            Bundle extras = notification.extras;

            title = extras.getString ("android.title");
            text = extras.getCharSequence ("android.text", ""). toString();
            int icon = extras.getInt ("android.icon");
            Bitmap LargeIcon = notification.largeIcon;
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.i("Msg", "Notification Removed");
    }

    public boolean isTextToSpeechRunning(Context mContext) {
        try {

            final ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            serviceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);

            for (ActivityManager.RunningServiceInfo runningServiceInfo : serviceInfos) {
                if ("com.garneren.caller.name.talker.services.CallServices".equals(runningServiceInfo.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return false;
    }

    private boolean isAudioEnable_sms(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                return Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_silent_key), false, context);

            case AudioManager.RINGER_MODE_VIBRATE:
                return Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_vibrate_key), false, context);

            case AudioManager.RINGER_MODE_NORMAL:
                return Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_normal_mode_key), true, context);
        }

        return true;
    }
}
