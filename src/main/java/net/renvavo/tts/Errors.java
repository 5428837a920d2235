/*
 * Status codes whose names the speech bridge reports through onError, including success.
 */
package net.renvavo.tts;

public enum Errors {
    noError,
    initializationFailed,
    errorInProgress,
    nullInput,
    errorStartingSpeech, errorStoppingSpeech
}
