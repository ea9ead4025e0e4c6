/*
 * Turns phone-state broadcasts into the start and stop of the spoken caller announcement. On
 * ringing it resolves the number to a contact name, stores it in the static incomNumber, sets the
 * call_is_active flag and starts CallServices. Answering stops CallServices, and going idle stops
 * it and clears the flag.
 */
package com.garneren.caller.name.talker.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.garneren.caller.name.talker.R;
import com.garneren.caller.name.talker.Shared;
import com.garneren.caller.name.talker.services.CallServices;

public class CallReceiver extends BroadcastReceiver {
    /**
     * Holds the looked-up display name or "Unknown" rather than the raw number, and is overwritten
     * on each ringing broadcast.
     */
    public static String incomNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        Intent callServices = new Intent(context, CallServices.class);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            incomNumber = getContactName(context, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
            // The flag is set before the service starts and stays true through OFFHOOK; only IDLE
            // clears it, so it covers the whole call.
            Shared.getInstance().saveBooleanToPreferences(context.getString(R.string.call_is_active), true, context);
            context.startService(callServices);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            context.stopService(callServices);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            context.stopService(callServices);
            Shared.getInstance().saveBooleanToPreferences(context.getString(R.string.call_is_active), false, context);
        }
    }

    // the caller's name in the contacts, or "Unknown" for a hidden number or one not in the contacts
    private String getContactName(Context context, String number) {
        String name = "Unknown";
        if (number == null || number.isEmpty()) {
            return name;
        }
        // The number is URL-encoded into the path, so "5551234" becomes the last path segment the
        // provider matches.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }
}
