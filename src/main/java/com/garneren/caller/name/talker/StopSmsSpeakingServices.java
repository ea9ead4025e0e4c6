package com.garneren.caller.name.talker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garneren.caller.name.talker.services.SMSServices;

// Opened from the "Announcing" notification: stops the text-message announcement, shows nothing.
public class StopSmsSpeakingServices extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stopService(new Intent(this, SMSServices.class));
        // Finishes at once so the tap shows no screen; stopService on a service that isn't running
        // does nothing.
        finish();
    }
}
