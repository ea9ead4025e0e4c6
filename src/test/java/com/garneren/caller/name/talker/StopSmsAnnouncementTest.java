/*
 * Checks the two ways a running text-message announcement is cut short. Tapping its "Announcing"
 * notification opens StopSmsSpeakingServices, which stops SMSServices. A media-volume change while
 * SMSServices exists stops it too, while other settings changes do not.
 */
package com.garneren.caller.name.talker;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;

import com.garneren.caller.name.talker.services.SMSServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StopSmsAnnouncementTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void assertSmsServicesStopped() {
        assertEquals(SMSServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void tappingTheAnnouncingNotificationStopsSmsServices() {
        // Creating the service and calling getNotificationBar is enough to post notification 111.
        Robolectric.buildService(SMSServices.class).create().get().getNotificationBar();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent[] intents = shadowOf(shadowOf(manager).getNotification(111).contentIntent).getSavedIntents();
        // The pending intent may carry several intents; the last one is the activity that opens on
        // tap.
        Intent tap = intents[intents.length - 1];
        assertEquals(StopSmsSpeakingServices.class.getName(), tap.getComponent().getClassName());
        // Creating the activity runs its onCreate, which stops the service.
        Robolectric.buildActivity(StopSmsSpeakingServices.class, tap).create();
        assertSmsServicesStopped();
    }

    @Test
    public void volumeKeyStopsSmsServicesAndOtherSettingsDoNot() {
        Robolectric.buildService(SMSServices.class).create();
        // A brightness change notifies observers but leaves the music volume alone, so nothing is
        // stopped; idling the looper delivers the notification.
        app.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStoppedService());

        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Raising the music volume by one makes it differ from its earlier level, so the change
        // notification on the volume setting stops SMSServices.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1, 0);
        app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertSmsServicesStopped();
    }
}
