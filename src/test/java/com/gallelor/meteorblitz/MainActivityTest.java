package com.gallelor.meteorblitz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File dataFolder = app.getDir(Globals.dataFolder, Context.MODE_PRIVATE);

    @Test
    public void launchCopiesSoundsAndShowsTheGameFullScreen() throws Exception {
        // A sound that already has the size the code expects for it is kept as it is.
        byte[] kept = new byte[4030];
        Files.write(new File(dataFolder, "tally.wav").toPath(), kept);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        String[] sounds = {"achievement", "big_bonus", "bomb", "boost", "boost_ready", "boss_explosion1",
                "boss_explosion2", "boss_hit", "click", "enemy_explosion", "enemy_spawn", "explosion_rock1",
                "explosion_rock2", "explosion_rock3", "music", "ship_explosion", "slow_time"};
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
    }
}
