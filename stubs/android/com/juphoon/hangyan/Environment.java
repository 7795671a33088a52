/*
 * Stand-in for the hangyan centre's media engine (com.juphoon.hangyan), which no registry serves and
 * whose native engine cannot load here: only the members the app calls. There is no video or voice
 * engine to end, so these only mark them ended.
 */
package com.juphoon.hangyan;

public class Environment {
    private static boolean videoTerminated;
    private static boolean voiceTerminated;

    public static void termVideo() {
        videoTerminated = true;
    }

    public static void termVoice() {
        voiceTerminated = true;
    }
}
