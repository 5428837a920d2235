/*
 * Wraps an Android TextToSpeech engine bound to a fixed engine package and reports its state to a
 * TTSCallbackReceiver as Errors names. start() creates the engine. Initialization is asynchronous:
 * onInit later reports the outcome and, on success, installs a listener that forwards utterance
 * completion and errors. speak parses a "lang-COUNTRY" tag, sets rate and language, and plays on
 * the alarm stream, replacing anything queued. The engine is shut down by the next start() or when
 * the object is finalized.
 */
package net.renvavo.tts;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.Locale;
import java.util.UUID;

public class TextToSpeechBridge implements TextToSpeech.OnInitListener {
    private final Context context;
    private final TTSCallbackReceiver callbackReceiver;
    private TextToSpeech textToSpeechProcessor;

    public static final String TAG = "TextToSpeechPlugin";

    public TextToSpeechBridge(Context context, TTSCallbackReceiver callbackReceiver) {
        this.context = context;
        this.callbackReceiver = callbackReceiver;
        Log.d(TAG, "Creating TextToSpeechBridge");
    }

    public void start(){

        Log.d(TAG, "Creating TextToSpeech processor");
        // Shuts down the previous engine before replacing it, so repeated start() calls don't
        // leave the old one bound.
        if (textToSpeechProcessor != null) {
            textToSpeechProcessor.shutdown();
        }
        // The constructor returns at once; the engine is only ready after onInit receives SUCCESS.
        textToSpeechProcessor = new TextToSpeech(context, this, "com.google.android.tts");
    }

    public void speak(String message, String locale, float speechRate) {
        // Null input is rejected before the engine is touched.
        if (message == null || locale == null){
            callbackReceiver.onError(Errors.nullInput.name());
            return;
        }

        Log.d(TAG, "Trying to say: " + message + " in " + locale);
        try {
            Bundle ttsStreamParameters = new Bundle();
            ttsStreamParameters.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_ALARM);
            // For example, "en-us" splits to ["en","us"] and becomes Locale("en","US"), while "fr"
            // becomes Locale("fr"); parts after the second are ignored.
            String[] locParts = locale.split("-");
            Locale selectedLocale = locParts.length == 1 ?
                    new Locale(locParts[0].toLowerCase()) :
                    new Locale(locParts[0].toLowerCase(), locParts[1].toUpperCase());
            Log.d(TAG, "Speech rate is " + speechRate);
            // Before start() the processor is null, so the NullPointerException here is caught
            // below and reported as errorStartingSpeech.
            textToSpeechProcessor.setSpeechRate(speechRate);
            // setLanguage returns negative codes for missing data or unsupported languages, and
            // LANG_AVAILABLE is 0, so any negative result aborts.
            if (textToSpeechProcessor.setLanguage(selectedLocale) < TextToSpeech.LANG_AVAILABLE) {
                callbackReceiver.onError(Errors.errorStartingSpeech.name());
                return;
            }
            Log.d(TAG, "Start speaking with voice: " + textToSpeechProcessor.getVoice().getName());
            // QUEUE_FLUSH drops the current and pending utterances; the random utterance id is not
            // used by the listener.
            if (textToSpeechProcessor.speak(message, TextToSpeech.QUEUE_FLUSH, ttsStreamParameters,
                    UUID.randomUUID().toString()) == TextToSpeech.ERROR) {
                callbackReceiver.onError(Errors.errorStartingSpeech.name());
            }
        } catch (Exception e){
            callbackReceiver.onError(Errors.errorStartingSpeech.name());
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    public void stop(){
        Log.d(TAG, "Stop tts received ");
        try {
            // Halts speech but keeps the engine alive; without a prior start() the null processor
            // throws and is reported as errorStoppingSpeech.
            textToSpeechProcessor.stop();
        } catch (Exception e){
            callbackReceiver.onError(Errors.errorStoppingSpeech.name());
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onInit(int status) {

        if (status == TextToSpeech.SUCCESS) {
            Log.d(TAG,"TTS initialized");
            // Success is delivered through onError as noError, so receivers must treat that name
            // as a status rather than a failure.
            callbackReceiver.onError(Errors.noError.name());
            textToSpeechProcessor.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                @Override
                public void onStart(String s) {

                }

                @Override
                public void onDone(String s) {
                    callbackReceiver.onFinish();
                    Log.d(TAG, "TTS finished");
                }

                @Override
                public void onError(String s) {
                    Log.e(TAG, "Error in progress");
                    // Every utterance error is reported as the same errorInProgress code.
                    callbackReceiver.onError(Errors.errorInProgress.name());
                }
            });
        } else {
            Log.e(TAG, "Initialization Failed!");
            // No progress listener is installed on failure, so onFinish never fires for this
            // engine.
            callbackReceiver.onError(Errors.initializationFailed.name());
        }
    }

    /**
     * The engine is shut down when this object is finalized, or by the next start().
     */
    @Override
    protected void finalize() throws Throwable {
        Log.d(TAG, "finalizing service");
        // Null when start() was never called.
        if(textToSpeechProcessor != null) {
            textToSpeechProcessor.shutdown();
        }
        Log.d(TAG, "tts shutdown");
        super.finalize();
    }
}
