/*
 * Drives the text-message path. A notification posted as if from the default SMS app reaches
 * NotificationService, which should start SMSServices, and startAndSpeak builds that service,
 * completes text-to-speech setup and reads back what was spoken. Tests cover the sender taken from
 * the ticker, numbers spoken as unknown, the optional message body, a missing body, a non-English
 * language setting, the "Announcing" notification and silence during a call.
 */
package com.garneren.caller.name.talker;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;

import com.garneren.caller.name.talker.services.NotificationService;
import com.garneren.caller.name.talker.services.SMSServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    /**
     * Set as the default SMS package in setUp and used as the posting package, so the notification
     * counts as an SMS.
     */
    private static final String SMS_APP = "com.android.messaging";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(SMS_APP);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
    }

    private void post(String ticker) {
        post(ticker, ticker);
    }

    private void post(String ticker, String text) {
        Notification notification = new Notification.Builder(app)
                .setTicker(ticker)
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .build();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onNotificationPosted(new StatusBarNotification(SMS_APP, SMS_APP, 1, null, 0, 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis()));
    }

    // starts the service that the app asked for, lets text-to-speech start and returns what the service speaks
    static String startAndSpeak(Application app, Class<? extends Service> service) {
        // Takes the next queued start, so each call consumes one start request; the assertion
        // fails if the app started a different service first.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        // Starts the service with the intent the app sent, with start id 1.
        Robolectric.buildService(service, started).create().startCommand(0, 1);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Reports successful text-to-speech setup by hand; the tests expect the sentence to have
        // been spoken once this returns.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts).getLastSpokenText();
    }

    @Test
    public void smsIsAnnouncedWithItsSender() {
        post("Bob: see you at six");
        // From the ticker "Bob: see you at six", the text before the colon, Bob, is the sender.
        assertEquals("You have a message from Bob", startAndSpeak(app, SMSServices.class));
        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // The service shows notification 111 titled "Announcing", the one StopSmsAnnouncementTest
        // taps to stop it.
        assertEquals("Announcing", shadowOf(manager).getNotification(111).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void senderThatIsANumberIsUnknownAndSmsContentAddsTheText() {
        app.getSharedPreferences("SpeakCallerName", 0).edit().putBoolean("smsContent", true).commit();
        post("+15551234: hi");
        // Sender "+15551234" is a number, so it is spoken as "unknown number"; with smsContent on,
        // the text after the colon, "hi", is appended.
        assertEquals("You have a message from unknown number and the message is : hi", startAndSpeak(app, SMSServices.class));
    }

    @Test
    public void smsWithoutBodyTextIsAnnounced() {
        post("Bob: see you at six", null);
        assertEquals("You have a message from Bob", startAndSpeak(app, SMSServices.class));
    }

    @Test
    public void languageNotPlainlyAvailableIsStillAnnounced() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRENCH);
        app.getSharedPreferences("SpeakCallerName", 0).edit().putString("key1", "fr").commit();
        post("Bob: see you at six");
        assertEquals("You have a message from Bob", startAndSpeak(app, SMSServices.class));
    }

    @Test
    public void nothingIsAnnouncedDuringACall() {
        Shared.getInstance().saveBooleanToPreferences(app.getString(R.string.call_is_active), true, app);
        post("Bob: see you at six");
        // With call_is_active true, no service is started at all.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
