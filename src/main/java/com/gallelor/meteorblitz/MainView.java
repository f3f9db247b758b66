/*
 * Full-screen GL view that owns the MainRenderer and relays the activity's calls and the user's
 * touches to the renderer's native methods. It measures the display once in the constructor and
 * passes that size to the renderer. Every method forwards straight to a native call with no state
 * of its own.
 */
package com.gallelor.meteorblitz;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

class MainView extends GLSurfaceView {
    Activity mParent;
    MainRenderer mainRenderer;
    
    int width, height;
    
    public MainView(Activity context, boolean musicEnabled) {
        super(context);
        mParent = context;
        
        WindowManager w = context.getWindowManager();
        Display d = w.getDefaultDisplay();
        // These give the display size in pixels at construction time, in whatever orientation
        // applies at that moment.
        width = d.getWidth();
        height = d.getHeight();
        
        mainRenderer = new MainRenderer(context, musicEnabled, width, height);
        // setRenderer starts the rendering thread and may be called only once per view.
        setRenderer(mainRenderer);
    }
    
    public void exitApp() {
        mainRenderer.exitApp();
    }
    
    /**
     * This is called on the UI thread, while frames run on the rendering thread.
     */
    public void pause() {
        mainRenderer.nativePause();
    }

    public void resume() {
        mainRenderer.nativeResume();
    }
    
    public int getCurrentScreenId() {
        return mainRenderer.getCurrentScreenId();
    }
    
    public void backScreen() {
        mainRenderer.backScreen();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // getAction() keeps the pointer index bits. Only the last finger lifting matches
        // ACTION_UP, and a cancelled gesture ends the touch as well. Other pointer up/down events
        // are reported as moves.
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Ends every touch at once; no pointer id is passed.
            mainRenderer.touchesEnded();
            break;
        default:
            // One or two touch points should be tracked
            int numTouches = event.getPointerCount();
            // With three or more pointers, nothing is forwarded.
            if (numTouches == 1) {
                mainRenderer.touchMoved(event.getPointerId(0), event.getX(0), event.getY(0));
            } else if (numTouches == 2) {
                // Push two touch points into JNI code
                int touch1Id = event.getPointerId(0);
                int touch2Id = event.getPointerId(1);
                float touch1x = event.getX(0);
                float touch1y = event.getY(0);
                float touch2x = event.getX(1);
                float touch2y = event.getY(1);
                mainRenderer.touchesMoved(touch1Id, touch1x, touch1y, touch2Id, touch2x, touch2y);
            }
            break;
        }
        
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }
    
    /**
     * Called from MainActivity.onSensorChanged at most about once every 100 ms.
     */
    public void onShake(float x, float y, float z) {
        mainRenderer.shake(x, y, z);
    }
    
}
