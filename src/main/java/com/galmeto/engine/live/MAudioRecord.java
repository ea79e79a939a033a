package com.galmeto.engine.live;

/**
 * Microphone capture of the push engine; here only the listener types that the engine takes. The
 * app hands null for both, so they declare no calls.
 */
public class MAudioRecord {

    /** Told about the recorder's state. */
    public interface AudioInterface {
    }

    /** Handed the recorded PCM data. */
    public interface AudioDataCallbackInterface {
    }
}
