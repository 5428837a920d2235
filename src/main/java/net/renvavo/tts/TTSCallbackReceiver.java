/*
 * Callbacks the speech bridge uses to report utterance completion and status codes.
 */
package net.renvavo.tts;

public interface TTSCallbackReceiver {
    void onFinish();
    void onError(String message);
}
