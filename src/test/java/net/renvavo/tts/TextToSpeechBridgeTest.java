/*
 * Tests TextToSpeechBridge against ShadowTextToSpeech, recording every receiver callback in one
 * list so each test can assert the exact order of outcome strings. The start helper reproduces
 * engine init by calling the listener the bridge registered. Tests call speak, stop and finalize
 * before or after that point, then compare the recorded strings and the shadow's last spoken text,
 * language, queue mode and params.
 */
package net.renvavo.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechBridgeTest {
    /**
     * Both callbacks append to this list in arrival order: onFinish as a literal and onError as
     * its message. Assertions therefore check how outcomes interleave.
     */
    private final List<String> calls = new ArrayList<>();
    private final TextToSpeechBridge bridge = new TextToSpeechBridge(RuntimeEnvironment.getApplication(),
            new TTSCallbackReceiver() {
                @Override
                public void onFinish() {
                    calls.add("onFinish");
                }

                @Override
                public void onError(String message) {
                    calls.add(message);
                }
            });

    // Starts the bridge and has the engine report the init status to the listener it was given.
    private ShadowTextToSpeech start(int status) {
        bridge.start();
        // Takes the most recently created instance, so a second call to start returns the new
        // engine rather than the first.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(status);
        return engine;
    }

    @Test
    public void startReportsInitResult() {
        start(TextToSpeech.SUCCESS);
        // A second start builds a fresh engine, so its ERROR status is recorded as
        // initializationFailed after the first engine's noError.
        start(TextToSpeech.ERROR);
        assertEquals(List.of("noError", "initializationFailed"), calls);
    }

    @Test
    public void speakSendsTextInLocaleOnAlarmStreamAndReportsFinish() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        ShadowTextToSpeech engine = start(TextToSpeech.SUCCESS);
        bridge.speak("Hello", "en-us", 1.5f);
        assertEquals("Hello", engine.getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_FLUSH, engine.getQueueMode());
        assertEquals(Locale.US, engine.getCurrentLanguage());
        // The audio stream arrives through the params bundle under KEY_PARAM_STREAM, separate from
        // the queue mode checked above.
        assertEquals(AudioManager.STREAM_ALARM,
                ShadowTextToSpeech.getLastParams().get(TextToSpeech.Engine.KEY_PARAM_STREAM));
        // onFinish is recorded only once the looper is drained; asserting before this line would
        // see just noError.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("noError", "onFinish"), calls);

        bridge.speak("Bonjour", "fr", 1f);
        // The bare tag "fr" is expected to become Locale("fr"), with no country, even though only
        // FRANCE was registered.
        assertEquals(new Locale("fr"), engine.getCurrentLanguage());
    }

    @Test
    public void speakReportsErrors() {
        // Speaking before start records errorStartingSpeech instead of throwing, which is why it
        // leads the expected list.
        bridge.speak("Hello", "en-us", 1f);
        ShadowTextToSpeech engine = start(TextToSpeech.SUCCESS);
        // Null text and a null locale each record nullInput, and nothing reaches the engine, as
        // the assertNull below confirms.
        bridge.speak(null, "en-us", 1f);
        bridge.speak("Hello", null, 1f);
        assertNull(engine.getLastSpokenText());
        // An engine-side utterance failure reaches the receiver as errorInProgress.
        engine.getUtteranceProgressListener().onError("utterance");
        assertEquals(List.of("errorStartingSpeech", "noError", "nullInput", "nullInput", "errorInProgress"), calls);
    }

    @Test
    public void stopStopsEngine() {
        // Stopping before start records errorStoppingSpeech; the later stop after init adds no
        // callback.
        bridge.stop();
        ShadowTextToSpeech engine = start(TextToSpeech.SUCCESS);
        bridge.stop();
        assertTrue(engine.isStopped());
        assertEquals(List.of("errorStoppingSpeech", "noError"), calls);
    }

    @Test
    public void finalizeShutsEngineDown() throws Throwable {
        ShadowTextToSpeech engine = start(TextToSpeech.SUCCESS);
        // finalize is called directly because garbage collection gives no timing a test can rely
        // on.
        bridge.finalize();
        assertTrue(engine.isShutdown());
    }
}
