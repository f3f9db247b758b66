/*
 * Starts the game here, with Robolectric in the place of the device: it launches MainActivity,
 * then calls the renderer as the GL thread would, creating the surface and drawing frames, and
 * at the end leaves the game. Run it with: mvn test -Dtest=Play
 */
package com.gallelor.meteorblitz;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Play {
    @Test
    public void play() {
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        MainRenderer renderer = ((MainView) content.getChildAt(0)).mainRenderer;
        renderer.onSurfaceCreated(null, null);
        for (int frame = 0; frame < 300; frame++)
            renderer.onDrawFrame(null);
        System.out.println("engine: " + ShadowMainRenderer.frames + " frames drawn");
        controller.pause().stop().destroy();
    }
}
