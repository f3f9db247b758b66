/*
 * Robolectric tests that drive MainActivity through its lifecycle and check what reaches the
 * native engine, whose calls the shadow ShadowMainRenderer records as text lines in a shared
 * static list. Each test starts fresh through launch, which resets that shadow state and then
 * clears the calls made during setup, so assertions see only what the test itself triggers. Engine
 * start is simulated by calling the renderer's onSurfaceCreated and onDrawFrame directly, as the
 * GL thread would. Device settings, sensors and files in the private data folder are arranged
 * through Robolectric shadows around these steps.
 */
package com.gallelor.meteorblitz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the private folder the activity copies sounds into; getDir creates it if it is
     * absent, so tests can plant files there before launch.
     */
    private final File dataFolder = app.getDir(Globals.dataFolder, Context.MODE_PRIVATE);

    /** Launches the game as Android does and forgets the engine calls made so far. */
    private ActivityController<MainActivity> launch() {
        // Resetting first keeps screen, audio and counters from an earlier launch in the same test
        // from leaking in, and clearing afterwards drops whatever calls setup made.
        ShadowMainRenderer.reset();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowMainRenderer.calls.clear();
        return controller;
    }

    private static MainView view(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view holds exactly one child, the MainView, as the first test asserts.
        return (MainView) content.getChildAt(0);
    }

    /** Launches the game and creates its surface, as the GL thread does; returns the engine's calls. */
    private List<String> startEngine() {
        // Null GL arguments are passed, and the live shared list is returned rather than a copy,
        // so later engine calls keep appending to it.
        view(launch().get()).mainRenderer.onSurfaceCreated(null, null);
        return ShadowMainRenderer.calls;
    }

    @Test
    public void launchCopiesSoundsAndShowsTheGameFullScreen() throws Exception {
        // A sound that already has the size the code expects for it is kept as it is.
        byte[] kept = new byte[4030];
        // tally.wav is not among the names compared against resources below; the final check only
        // asserts that these planted bytes survive launch.
        Files.write(new File(dataFolder, "tally.wav").toPath(), kept);

        MainActivity activity = launch().get();

        String[] sounds = {"achievement", "big_bonus", "bomb", "boost", "boost_ready", "boss_explosion1",
                "boss_explosion2", "boss_hit", "click", "enemy_explosion", "enemy_spawn", "explosion_rock1",
                "explosion_rock2", "explosion_rock3", "music", "ship_explosion", "slow_time"};
        // Each listed raw resource must be copied byte for byte to its name plus ".wav" in the
        // data folder.
        for (String sound : sounds) {
            int id = app.getResources().getIdentifier(sound, "raw", app.getPackageName());
            try (InputStream resource = app.getResources().openRawResource(id)) {
                assertArrayEquals(sound, resource.readAllBytes(),
                        Files.readAllBytes(new File(dataFolder, sound + ".wav").toPath()));
            }
        }
        assertArrayEquals(kept, Files.readAllBytes(new File(dataFolder, "tally.wav").toPath()));

        Window window = activity.getWindow();
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof MainView);
        // Ads are shown and usage is posted.
        assertEquals("ShowChartboost", ShadowLog.getLogsForTag("SuckChartboost").get(0).msg);
        assertEquals("show", ShadowLog.getLogsForTag("SuckAdmob").get(0).msg);
        assertEquals(1, ShadowLog.getLogsForTag("PostBehavior").size());
    }

    @Test
    public void engineStartsWithTheApkSettingsScreenAndDeviceIdThenRunsFrames() throws Exception {
        // Distinct multi-touch support is what turns the sixth nativeInit argument to true.
        shadowOf(app.getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT, true);
        // The secure id is set before launch but the phone values only after it, so if the
        // expected id holds all three hashes, they must be read when the surface is created.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "1c2d3e4f5a6b7c8d");
        MainActivity activity = launch().get();
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("490154203237518");
        shadowOf(phone).setSimSerialNumber("8901410321111851072");
        MainRenderer renderer = view(activity).mainRenderer;

        renderer.onSurfaceCreated(null, null);

        // Hashes: ANDROID_ID 0x1c9310f8, device id 0x80780676, SIM serial 0x680f2967.
        assertEquals(List.of("nativeInit(" + app.getApplicationInfo().sourceDir + ", true, " + dataFolder
                + "/, 320, 470, true, false, 00000000-1c93-10f8-8078-0676680f2967)", "nexusOnePhone(false)"),
                ShadowMainRenderer.calls);
        // Frames are counted only by the engine's main loop, so one draw must run it exactly once.
        renderer.onDrawFrame(null);
        assertEquals(1, ShadowMainRenderer.frames);
    }

    @Test
    public void engineStartFollowsTheModelAndTheSounds() throws Exception {
        // A folder in the place of a sound: it can't be written, and music goes off.
        new File(dataFolder, "bomb.wav").mkdir();
        String apk = app.getApplicationInfo().sourceDir;
        // A sound that fails to copy switches music off, making the second argument false.
        assertTrue(startEngine().get(0).startsWith("nativeInit(" + apk + ", false, "));

        // Only the model changes between these launches: this one lowers the reported height from
        // 470 to 418, and the next makes nexusOnePhone report true.
        ShadowBuild.setModel("Xoom");
        assertTrue(startEngine().get(0).contains(", 320, 418, "));

        ShadowBuild.setModel("Nexus One");
        assertEquals("nexusOnePhone(true)", startEngine().get(1));
    }

    /**
     * Pointer i gets id 5+i at (10+i, 20+i), so pointer 0 is id 5 at (10, 20) and pointer 1 is id
     * 6 at (11, 21). The remaining obtain arguments are zero times, meta and button state, unit
     * precision, and zero device id, edge flags, source and flags.
     */
    private static MotionEvent touch(int action, int pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = 5 + i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 10 + i;
            coords[i].y = 20 + i;
        }
        return MotionEvent.obtain(0, 0, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesReachTheEngine() {
        MainView view = view(launch().get());

        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1));
        // The action carries pointer index 1 in its index bits, marking the second pointer as the
        // one going down.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 3));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1));

        // Four events give three calls: the one-pointer down reports id 5, the two-pointer call
        // carries only ids 5 and 6 even though one event has three pointers, and the up sends
        // touchesEnded with no coordinates.
        assertEquals(List.of("touchMoved(5, 10.0, 20.0)", "touchesMoved(5, 10.0, 20.0, 6, 11.0, 21.0)",
                "touchesEnded()"), ShadowMainRenderer.calls);
    }

    @Test
    public void shakesReachTheEngineAtMostOnceIn100Milliseconds() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        MainActivity activity = launch().get();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

        // Sensor timestamps are in nanoseconds.
        long[] timestamps = {1_000_000_000L, 1_100_000_000L, 1_100_000_001L};
        for (int i = 0; i < timestamps.length; i++) {
            // The x value is the event index, which shows in the expected calls which events got
            // through.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setTimestamp(timestamps[i]).setValues(new float[] {i, 2, 3}).build());
        }

        assertEquals(List.of("shake(0.0, 2.0, 3.0)", "shake(2.0, 2.0, 3.0)"), ShadowMainRenderer.calls);
    }

    /** Presses back on the given engine screen; returns whether the activity is finishing. */
    private boolean pressBack(int screen) {
        MainActivity activity = launch().get();
        // Showing the main menu first makes it the previous screen, which backScreen returns to.
        ShadowMainRenderer.show(ScreenId.SCREEN_MAIN_MENU);
        ShadowMainRenderer.show(screen);
        ShadowMainRenderer.calls.clear();
        // Both down and up are sent, as a real key press does.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return activity.isFinishing();
    }

    @Test
    public void backKeyFollowsTheEngineScreen() {
        // On the game screen, back pauses the engine instead of leaving.
        assertFalse(pressBack(ScreenId.SCREEN_GAME));
        assertEquals(List.of("nativePause()"), ShadowMainRenderer.calls);

        // Main menu and splash finish the activity.
        assertTrue(pressBack(ScreenId.SCREEN_MAIN_MENU));
        assertTrue(pressBack(ScreenId.SCREEN_SPLASH));

        // The enter-name screen takes the key with no engine call.
        assertFalse(pressBack(ScreenId.SCREEN_ENTER_NAME));
        assertEquals(List.of(), ShadowMainRenderer.calls);

        // Any other screen goes one screen back.
        assertFalse(pressBack(42));
        assertEquals(ScreenId.SCREEN_MAIN_MENU, ShadowMainRenderer.screen);
    }

    @Test
    public void engineResumesOnlyAfterASavedState() {
        ActivityController<MainActivity> controller = launch();

        // A plain pause and resume leaves the engine paused, since only nativeResume clears the
        // flag and it runs only when a saved state comes between.
        controller.pause();
        assertTrue(ShadowMainRenderer.paused);
        controller.resume();
        assertTrue(ShadowMainRenderer.paused);

        controller.pause().saveInstanceState(new Bundle()).resume();
        assertFalse(ShadowMainRenderer.paused);
    }

    @Test
    public void exitDestroysTheEngineAndEndsTheProcess() {
        ActivityController<MainActivity> controller = launch();

        // Stopping, without destroy, already destroys the engine, kills this process and finishes
        // the activity.
        controller.pause().stop();
        assertTrue(ShadowMainRenderer.destroyed);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(controller.get().isFinishing());

        controller.destroy();
        // This third entry under the ad tag appears only after destroy.
        assertEquals("DestroyChartboost", ShadowLog.getLogsForTag("SuckChartboost").get(2).msg);
    }

    @Test
    public void musicReachesTheAudioTrack() throws Exception {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // A one-element array lets the lambda hand the track out.
        AudioTrack[] track = new AudioTrack[1];
        // The listener receives every chunk written to an AudioTrack, along with the track itself.
        ShadowAudioTrack.addAudioDataListener((audioTrack, data, format) -> {
            track[0] = audioTrack;
            played.write(data, 0, data.length);
        });
        ActivityController<MainActivity> controller = launch();
        MainRenderer renderer = view(controller.get()).mainRenderer;

        // nativeInit opens the track with 1024-byte buffers and each frame writes one, so 10
        // frames give 10 × 1024 = 10240 bytes.
        renderer.onSurfaceCreated(null, null);
        for (int frame = 0; frame < 10; frame++)
            renderer.onDrawFrame(null);

        byte[] music = Files.readAllBytes(new File(dataFolder, "music.wav").toPath());
        // The played bytes must match music.wav in order from offset 44, past its header.
        assertArrayEquals(Arrays.copyOfRange(music, 44, 44 + played.size()), played.toByteArray());
        assertEquals(10240, played.size());
        controller.pause().stop();
        // Pause and stop reach deinitAudio through nativeDestroy, which stops the track.
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, track[0].getPlayState());
    }
}
