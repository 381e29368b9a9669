package common;

/**
 * Holds KeyDone, the bus event for a finished Knox licence key activation.
 */
public class KLMInitializer {

    public static class KeyDone {
    }

}
