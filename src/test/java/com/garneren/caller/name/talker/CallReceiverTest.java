/*
 * Runs the incoming-call path under Robolectric: a stub contacts provider answers the name lookup,
 * phone-state broadcasts drive CallReceiver, and the CallServices it starts is built and made to
 * speak. The tests check the spoken sentence, the call_is_active flag across ringing, answer and
 * hang-up, the request for missing text-to-speech data, and the ring volume around an
 * announcement.
 */
package com.garneren.caller.name.talker;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.garneren.caller.name.talker.services.CallServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {
    private Application app;

    // the phone's contacts: knows one number
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Returns a cursor shaped by the caller's projection with one "Alice" row only when the
         * looked-up number is "5551234". Any other number gets an empty cursor, so CallReceiver
         * falls back to "Unknown".
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("5551234".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{"Alice"});
            }
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registered under the contacts authority so PhoneLookup's filter URI resolves to the
        // stub.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        // Written to the same "SpeakCallerName" file that Shared reads before each test, with
        // RepeatSpeakCount set to 1.
        app.getSharedPreferences("SpeakCallerName", 0).edit().putInt("RepeatSpeakCount", 1).commit();
    }

    private void phoneState(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Idling the main looper delivers the broadcast, so CallReceiver has run when the helper
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String announce(String number) {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        // Fails unless the ringing broadcast started CallServices as the next service.
        return NotificationServiceTest.startAndSpeak(app, CallServices.class);
    }

    private boolean callIsActive() {
        return Shared.getInstance().getBooleanValueFromPreference(app.getString(R.string.call_is_active), false, app);
    }

    @Test
    public void ringingAnnouncesTheContactName() {
        assertEquals("Alice is calling you", announce("5551234"));
        assertTrue(callIsActive());
    }

    @Test
    public void numberNotInContactsOrHiddenIsUnknown() {
        assertEquals("An unknown is calling you", announce("5559999"));
        // A null number returns "Unknown" before any query, while "5559999" gets an empty cursor;
        // both give the same sentence.
        assertEquals("An unknown is calling you", announce(null));
    }

    @Test
    public void answeringOrEndingStopsTheAnnouncement() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        // Answering stops CallServices but leaves call_is_active true; only the IDLE broadcast
        // below clears it.
        assertEquals(CallServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(callIsActive());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(CallServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(callIsActive());
    }

    @Test
    public void languageNotPlainlyAvailableAsksForItsDataAndStillAnnounces() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRENCH);
        app.getSharedPreferences("SpeakCallerName", 0).edit().putString("key1", "fr").commit();
        assertEquals("Alice is calling you", announce("5551234"));
        // With "key1" set to "fr", the app asks to install text-to-speech data yet still speaks
        // the English sentence.
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void ringVolumeIsRestoredOnlyWhenItWasLowered() {
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        app.getSharedPreferences("SpeakCallerName", 0).edit().putBoolean("sound_off", true).commit();
        announce("5551234");
        // Reporting an utterance error ends the announcement; ring volume 5 is unchanged because
        // lowering was not allowed.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getUtteranceProgressListener().onError("utteranceID");
        assertEquals(5, audioManager.getStreamVolume(AudioManager.STREAM_RING));

        app.getSharedPreferences("SpeakCallerName", 0).edit().putBoolean("allowVolumeLower", true).commit();
        announce("5551234");
        // With allowVolumeLower on, ring volume drops from 5 to 1 while speaking, and the error
        // below restores it to 5.
        assertEquals(1, audioManager.getStreamVolume(AudioManager.STREAM_RING));
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getUtteranceProgressListener().onError("utteranceID");
        assertEquals(5, audioManager.getStreamVolume(AudioManager.STREAM_RING));
    }
}
