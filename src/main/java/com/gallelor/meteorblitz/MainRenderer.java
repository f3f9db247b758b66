/*
 * Bridges GLSurfaceView's rendering thread to the native engine. When the surface is created it
 * gathers the APK path, a platform-version flag, a device identifier, multitouch support and a
 * height adjusted for one device model, and hands them to nativeInit. After that, each frame calls
 * nativeMainLoop. MainView calls the other static natives for input, pause and resume, screen
 * queries and teardown.
 */
package com.gallelor.meteorblitz;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.UUID;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class MainRenderer implements GLSurfaceView.Renderer{    
    public static native void nativePause();
    public static native void nativeResume();
    public static native void touchMoved(int id, float x, float y);
    public static native void touchesEnded();
    public static native void touchesMoved(int id1, float x1, float y1, int id2, float x2, float y2);
    public static native void shake(float x, float y, float z);
    public static native void nexusOnePhone(boolean nexusOne);
    public static native int getCurrentScreenId();
    public static native void backScreen();
    public static native void nativeDestroy();
    
    private static native void nativeInit(
            String apkFilePath, 
            boolean musicOn, 
            String dataFolderPath, 
            int screenWidth, 
            int screenHeight,
            boolean support_multi,
            boolean android_2_1_or_below,
            String deviceId );
    private static native void nativeMainLoop();
    
    boolean alreadyInit = false;
    Activity context;
    private boolean musicEnabled;
    boolean multiTouchDistinct;
    boolean versionSmaller2_2;
    String deviceId;
    int width, height;
    
    /**
     * width and height are the display size measured in MainView before the surface exists.
     */
    public MainRenderer(Activity context, boolean musicEnabled, int width, int height) 
    {
        this.context = context;
        this.musicEnabled = musicEnabled;
        this.width = width;
        this.height = height;
    }
    
    /**
     * This runs on the rendering thread, and again whenever the surface is recreated, so
     * nativeInit can be called more than once per renderer.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) 
    {
        PackageManager manager = context.getPackageManager();
        ApplicationInfo info = null;
        try 
        {
            info = manager.getApplicationInfo("com.gallelor.meteorblitz", 0);
        } 
        catch (PackageManager.NameNotFoundException e) 
        {             
            e.printStackTrace();
            // The engine needs the APK path, so a lookup failure is raised instead of continuing
            // without it.
            throw new RuntimeException("Unable to locate assets");
        }
        
        // sourceDir is the path of the installed APK file that is handed to the engine.
        String apkFilePath = info.sourceDir;
        // ECLAIR_MR1 (SDK level 7) is Android 2.1, so the flag is true for 2.1 and below.
        if ( android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1 ) {
            versionSmaller2_2 = true;
        } else {
            versionSmaller2_2 = false;
        }
        
        UUID deviceUuid = null;
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        // Concatenating with "" turns a null result into the text "null", so hashCode is never
        // called on null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // The high 64 bits come from the ANDROID_ID hash, sign-extended. The low 64 bits put the
        // device-id hash in the upper half and the SIM-serial hash in the lower half. The mask is
        // needed because a negative int widens with all upper bits set. For example, a serial hash
        // of -1 becomes 0xFFFFFFFF instead of 0xFFFFFFFFFFFFFFFF, which would otherwise wipe out
        // the device-id hash in the OR.
        deviceUuid = new UUID(androidId.hashCode(), (long)tmDevice.hashCode() << 32 | (tmSerial.hashCode() & 0xffffffffL));
        deviceId = deviceUuid.toString();
        
        multiTouchDistinct = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);
        
        try 
        {
            // For one specific device model, 52 pixels are taken off the height before it reaches
            // the engine.
            if ( Build.MODEL.equalsIgnoreCase("Xoom") ) {
                height -= 52;
            }
            nativeInit(apkFilePath, musicEnabled, Globals.dataFolderPath, width, height, multiTouchDistinct, versionSmaller2_2, deviceId);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            // If nativeInit throws, exitApp calls nativeDestroy.
            exitApp();
        }
        // Tells the engine whether the device is one specific model.
        nexusOnePhone(Build.MODEL.equalsIgnoreCase("Nexus One"));
    }

    
    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) 
    {
    }

    @Override
    public void onDrawFrame(GL10 gl) 
    {
        // In GLSurfaceView's default continuous mode this is called repeatedly, so each call runs
        // one pass of the native loop.
        nativeMainLoop();
    }            
    
    public void exitApp() {
        nativeDestroy();
    }
    
}
