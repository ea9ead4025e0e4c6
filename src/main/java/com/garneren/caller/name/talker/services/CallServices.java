package com.garneren.caller.name.talker.services;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.garneren.caller.name.talker.R;
import com.garneren.caller.name.talker.broadcast.CallReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CallServices extends Service implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {
    private TextToSpeech textToSpeech;
    Context mContext;

    private Handler handler = new Handler();
    boolean PauseRingtone;
    int ringVolume = -1;
    boolean vibration_or_silent_mode;
    int delayAnnouncement, repeatAnnouncement;
    int currentRingVolume =1;
    int count = 1;

    @Override
    public void onCreate() {
        mContext = this;
        textToSpeech = new TextToSpeech(this, this);
        PauseRingtone = true;
        sharedPreferences = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        delayAnnouncement = sharedPreferences.getInt("DelayInMilliSeconds", 2000);
        // get repeat announcement number
        repeatAnnouncement = sharedPreferences.getInt("RepeatSpeakCount", 3);
    }

    private SharedPreferences sharedPreferences;


    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }


    @Override
    public void onInit(int status) {
        try {
            if (status == TextToSpeech.SUCCESS) {
                Locale language = new Locale(sharedPreferences.getString("key1", "eng"));
                if (textToSpeech.isLanguageAvailable(language) != TextToSpeech.LANG_AVAILABLE) {
                    Intent check = new Intent();
                    check.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    check.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ArrayList<String> languages = new ArrayList<String>();
                    languages.add(sharedPreferences.getString("key1", "eng"));
                    check.putStringArrayListExtra("checkVoiceDataFor", languages);
                    startActivity(check);
                }
                int result = textToSpeech.setLanguage(language);
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {

                } else {
                    if (sharedPreferences.getBoolean("call", true)) {

                        callRunnable.run();
                        RepeatAnnounce();
                    }


                }


            } else if (status == TextToSpeech.ERROR) {
                Log.e("Engine", "Unable to initialize Text-To-Speech engine");
            }
        } catch (Exception ex) {

        }

    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        stopSelf();

    }

    Runnable callRunnable=new Runnable() {


            @Override
        public void run() {
            speakOut();
                RepeatAnnounce();
        }
    };

    public void speakOut() {
        try {

            String incomNumber = CallReceiver.incomNumber;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utteranceID");
            boolean allowVolumeLower = sharedPreferences.getBoolean("allowVolumeLower", false);
            vibration_or_silent_mode = sharedPreferences.getBoolean("sound_off", false);
            if (incomNumber.equalsIgnoreCase("Unknown")) {

                String loString = getResources().getString(R.string.an_unknown) + " " + getResources().getString(R.string.is_calling_you);
                if (allowVolumeLower) {
                    if (vibration_or_silent_mode) {
                        lowerVolume();
                    }
                } else {
                    Log.d("Volumer", "False");

                }
                float rate = sharedPreferences.getFloat("rate", 1f);
                textToSpeech.setSpeechRate(rate);
                float pitch = sharedPreferences.getFloat("pitch", 1f);
                textToSpeech.setPitch(pitch);
                textToSpeech.speak(loString, TextToSpeech.QUEUE_FLUSH, params);

            } else {

                String loString = incomNumber + " " + getResources().getString(R.string.is_calling_you);
                if (allowVolumeLower) {
                    if (vibration_or_silent_mode) {
                        lowerVolume();
                    }
                } else {

                    Log.d("Volumer", "False");
                }
                float rate = sharedPreferences.getFloat("rate", 1f);
                textToSpeech.setSpeechRate(rate);
                float pitch = sharedPreferences.getFloat("pitch", 1f);
                textToSpeech.setPitch(pitch);
                textToSpeech.speak(loString, TextToSpeech.QUEUE_FLUSH, params);

            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }

    }

    @TargetApi(23)
    private void lowerVolume() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);   // Get the audio manager
        ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING); // Get the current ring volume
        int audioVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // Get the current audio volume
        currentRingVolume=ringVolume;
        System.out.println("Music Volume:" + audioVolume);
        int LowringVolume = (audioVolume * 300) / 100;
        if (PauseRingtone) {
            audioManager.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_RING, ringVolume, 0);
        }
    }


    private void RepeatAnnounce() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {

                }

                @Override
                public void onDone(String utteranceId) {
                    if (count < repeatAnnouncement) {
                        new Thread() {
                            public void run() {
                                try {
                                    count = count + 1;
                                    if (vibration_or_silent_mode) {
                                        restoreVolume();
                                    }
                                    sleep(delayAnnouncement);
                                    callRunnable.run();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    } else {
                        mContext.stopService(new Intent(mContext, CallServices.class));
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    restoreVolume();
                }
            });
        }
    }

    public void restoreVolume() {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            if (ringVolume >= 0) {
                audioManager.setStreamVolume(AudioManager.STREAM_RING, ringVolume, 0);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        handler.removeCallbacks(callRunnable);
        new Thread() {
            public void run() {
                try {
                    sleep(3000);
                    if (vibration_or_silent_mode) {
                        restoreVolume();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

        super.onDestroy();
    }
}
