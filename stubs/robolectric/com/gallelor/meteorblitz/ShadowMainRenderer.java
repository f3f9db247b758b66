/*
 * Stand-in for the native game engine (libengine.so), which this repository does not hold: a
 * Robolectric shadow of MainRenderer's natives. It keeps what each call hands it and prints a line
 * for each call but the frames. With music on, it plays the data folder's music.wav through the
 * AudioThread that registered with it, one buffer a frame.
 */
package com.gallelor.meteorblitz;

import android.media.AudioFormat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MainRenderer.class)
public class ShadowMainRenderer {
    // The placeholder sounds' format: 8000 Hz, mono, 16-bit PCM after a 44-byte header.
    static final int WAV_HEADER = 44;

    public static List<String> calls = new ArrayList<>();
    public static int frames;
    public static boolean paused, destroyed;
    public static int screen, previousScreen;
    static AudioThread audio;
    private static byte[] music, buffer;
    private static int musicPos;

    /** Starts the engine afresh, as a new process of the game does. */
    public static void reset() {
        calls = new ArrayList<>();
        frames = 0;
        paused = destroyed = false;
        screen = previousScreen = ScreenId.SCREEN_SPLASH;
        audio = null;
        music = buffer = null;
    }

    static void call(String line) {
        calls.add(line);
        System.out.println("engine: " + line);
    }

    /** Shows another screen, as the game does when the player moves on. */
    public static void show(int screenId) {
        previousScreen = screen;
        screen = screenId;
    }

    @Implementation
    protected static void nativeInit(String apkFilePath, boolean musicOn, String dataFolderPath,
            int screenWidth, int screenHeight, boolean supportMulti, boolean android2_1OrBelow,
            String deviceId) throws IOException {
        call("nativeInit(" + String.join(", ", apkFilePath, "" + musicOn, dataFolderPath, "" + screenWidth,
                "" + screenHeight, "" + supportMulti, "" + android2_1OrBelow, deviceId) + ")");
        screen = ScreenId.SCREEN_SPLASH;
        if (musicOn && audio != null) {
            music = Files.readAllBytes(Paths.get(dataFolderPath, "music.wav"));
            musicPos = WAV_HEADER;
            buffer = audio.initAudio(8000, 1, AudioFormat.ENCODING_PCM_16BIT, 1024);
        }
    }

    @Implementation
    protected static void nativeMainLoop() {
        frames++;
        if (buffer == null)
            return;
        for (int i = 0; i < buffer.length; i++) {
            if (musicPos == music.length)
                musicPos = WAV_HEADER;
            buffer[i] = music[musicPos++];
        }
        audio.fillBuffer();
    }

    @Implementation
    protected static void nativePause() {
        call("nativePause()");
        paused = true;
    }

    @Implementation
    protected static void nativeResume() {
        call("nativeResume()");
        paused = false;
    }

    @Implementation
    protected static void touchMoved(int id, float x, float y) {
        call("touchMoved(" + id + ", " + x + ", " + y + ")");
    }

    @Implementation
    protected static void touchesMoved(int id1, float x1, float y1, int id2, float x2, float y2) {
        call("touchesMoved(" + id1 + ", " + x1 + ", " + y1 + ", " + id2 + ", " + x2 + ", " + y2 + ")");
    }

    @Implementation
    protected static void touchesEnded() {
        call("touchesEnded()");
    }

    @Implementation
    protected static void shake(float x, float y, float z) {
        call("shake(" + x + ", " + y + ", " + z + ")");
    }

    @Implementation
    protected static void nexusOnePhone(boolean nexusOne) {
        call("nexusOnePhone(" + nexusOne + ")");
    }

    @Implementation
    protected static int getCurrentScreenId() {
        return screen;
    }

    @Implementation
    protected static void backScreen() {
        call("backScreen()");
        screen = previousScreen;
    }

    @Implementation
    protected static void nativeDestroy() {
        call("nativeDestroy()");
        destroyed = true;
        if (buffer != null)
            audio.deinitAudio();
        buffer = null;
    }
}
