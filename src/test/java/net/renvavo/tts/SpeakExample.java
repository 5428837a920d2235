/*
 * Drives one speak round trip through TextToSpeechBridge on Robolectric's shadowed engine, and
 * prints what happened rather than asserting it. It registers three available languages, builds
 * the bridge with a receiver that prints each callback, and reports init success by hand. It then
 * speaks text read from system properties, drains the main looper so queued callbacks run, and
 * stops the bridge.
 */
package net.renvavo.tts;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

/**
 * Starts the bridge as the Unity game does. Stand-ins: this class for Unity, Robolectric's
 * TextToSpeech shadow for the engine. Run: mvn -q test -Dtest=SpeakExample -Dtext=.. -Dlocale=.. -Drate=..
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakExample {
    @Test
    public void speak() {
        ShadowLog.stream = System.out;
        // Only these tags are registered as available with the shadow engine, so a -Dlocale
        // outside them shows how the bridge handles a language the engine lacks.
        for (String installed : new String[] {"en-US", "fr-FR", "de-DE"}) {
            ShadowTextToSpeech.addLanguageAvailability(Locale.forLanguageTag(installed));
        }
        TextToSpeechBridge bridge = new TextToSpeechBridge(RuntimeEnvironment.getApplication(),
                new TTSCallbackReceiver() {
                    @Override
                    public void onFinish() {
                        System.out.println("onFinish");
                    }

                    @Override
                    public void onError(String message) {
                        System.out.println("onError: " + message);
                    }
                });
        bridge.start();
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow never calls the init listener on its own, so success must be reported here
        // before speak; otherwise the bridge still sees an engine that was never initialised.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Defaults apply when a property is absent; the rate must parse as a float, so -Drate=fast
        // throws NumberFormatException before anything is spoken.
        bridge.speak(System.getProperty("text", "Hello from Unity"), System.getProperty("locale", "en-us"),
                Float.parseFloat(System.getProperty("rate", "1.0")));
        // Draining the main looper runs the posted callbacks, which is when onFinish gets printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("engine got: " + engine.getLastSpokenText() + " in " + engine.getCurrentLanguage()
                + ", queue mode " + engine.getQueueMode() + ", params " + ShadowTextToSpeech.getLastParams());
        bridge.stop();
        System.out.println("engine stopped: " + engine.isStopped());
    }
}
