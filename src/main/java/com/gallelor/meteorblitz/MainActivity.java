/*
 * Hosts the game. On creation it copies the bundled sound files into a private data folder, goes
 * full screen, installs a MainView whose renderer drives the native engine, and starts
 * accelerometer updates. Lifecycle, sensor and key callbacks are passed to MainView, which relays
 * them to MainRenderer's native methods. Globals.dataFolderPath is set here before anything reads
 * it. The screenLocked flag links onSaveInstanceState to onResume, so the native engine is resumed
 * only after a state save. Back presses are routed by the current native screen id.
 */
package com.gallelor.meteorblitz;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.letang.biz.PostBehavior;
import com.letang.suckad2.SuckAdmob;
import com.letang.suckad2.SuckChartboost;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class  MainActivity extends Activity implements SensorEventListener
{
    static {
        // The libraries load once, in the order listed, when this class is initialized. They are
        // therefore in place before any native method of MainRenderer can be invoked.
        System.loadLibrary("sdl");
        System.loadLibrary("tremor");
        System.loadLibrary("sdl_mixer");
        System.loadLibrary("engine");
    }
    
    private View adViewController;
    private SensorManager sensorMgr;
    /**
     * Holds the sensor timestamp, in nanoseconds, of the last forwarded reading. The starting
     * value of -1 lets the first event through when its timestamp exceeds 99,999,999.
     */
    private long lastUpdate = -1;
    private float x, y, z;
    private Sensor sensor;
    
    private MainView mainView = null;

    private AudioThread mAudioThread = null;
    private PowerManager.WakeLock wakeLock = null;
    
    private boolean _isPaused = false;
    /**
     * Set by onSaveInstanceState and cleared by onResume once the native engine has been resumed.
     */
    boolean screenLocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This must run first, because extractMusicFiles writes into this folder and MainRenderer
        // passes it to nativeInit. The trailing slash lets file names be appended directly.
        Globals.dataFolderPath = getDir(Globals.dataFolder, MODE_PRIVATE).getAbsolutePath() + "/";
        
        // This is false if any sound failed to copy. It reaches nativeInit through MainView as the
        // music flag.
        boolean musicEnabled = extractMusicFiles(getResources(), Globals.dataFolderPath);
        
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // The new instance is not stored in mAudioThread.
        new AudioThread(this);
        
        // Main drawing object
        mainView = new MainView(this, musicEnabled);
        setContentView(mainView);
        
        sensorMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        
        // registerListener returns false when the sensor cannot be registered, for example when
        // getDefaultSensor found none.
        boolean accelSupported = sensorMgr.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        if (!accelSupported) {
            // no accelerometer on this device
            sensorMgr.unregisterListener(this, sensor);
        }
        SuckChartboost.GetInstance(this).ShowChartboost();
        SuckAdmob.getInstance(this).show();
        
        PostBehavior.postData(this);
    }
    
    public boolean isPaused() 
    {
        return _isPaused;
    }

    /**
     * Copies each raw sound in turn and stops at the first failure, so the later files are skipped
     * and false is returned. It returns true only when all eighteen copies succeed.
     */
    private boolean extractMusicFiles(Resources res, String dataFolderPath)
    {
        if (!writeFile(res, dataFolderPath, R.raw.achievement, "achievement.wav", 15396))
            return false;
        if (!writeFile(res, dataFolderPath, R.raw.big_bonus, "big_bonus.wav", 53330))
            return false;
        if (!writeFile(res, dataFolderPath, R.raw.bomb, "bomb.wav", 51832))
            return false;
        if (!writeFile(res, dataFolderPath, R.raw.boost, "boost.wav", 86510))
            return false;
        if (!writeFile(res, dataFolderPath, R.raw.boost_ready, "boost_ready.wav", 86510))
            return false;
        if (!writeFile(res, dataFolderPath, R.raw.boss_explosion1, "boss_explosion1.wav", 108436))
            return false;
        if (!writeFile(res, dataFolderPath, R.raw.boss_explosion2, "boss_explosion2.wav", 92690))
            return false;
        if (!writeFile(res, dataFolderPath, R.raw.boss_hit, "boss_hit.wav", 13518))
            return false;
        if (!writeFile(res, dataFolderPath, R.raw.click, "click.wav", 12222))
            return false;
        if (!writeFile(res, dataFolderPath, R.raw.enemy_explosion, "enemy_explosion.wav", 68142))
            return false;
        if (!writeFile(res, dataFolderPath, R.raw.enemy_spawn, "enemy_spawn.wav", 74158))
            return false;
        if (!writeFile(res, dataFolderPath, R.raw.explosion_rock1, "explosion_rock1.wav", 55630))
            return false;
        if (!writeFile(res, dataFolderPath, R.raw.explosion_rock2, "explosion_rock2.wav", 48794))
            return false;
        if (!writeFile(res, dataFolderPath, R.raw.explosion_rock3, "explosion_rock3.wav", 42896))
            return false;
        // For example, an existing music.wav of exactly 5296094 bytes is kept as is. Any other
        // length causes a full rewrite from R.raw.music.
        if (!writeFile(res, dataFolderPath, R.raw.music, "music.wav", 5296094))
            return false;
        if (!writeFile(res, dataFolderPath, R.raw.ship_explosion, "ship_explosion.wav", 58946))
            return false;
        if (!writeFile(res, dataFolderPath, R.raw.slow_time, "slow_time.wav", 70330))
            return false;
        if (!writeFile(res, dataFolderPath, R.raw.tally, "tally.wav", 4030))
            return false;

        return true;
    }

    /**
     * The length check is the only freshness test, so a file whose size equals correctFileSize is
     * reused without comparing contents. It returns false on a security error, when the file
     * cannot be opened for writing, or on any read or write error.
     */
    private boolean writeFile(Resources res, String path, int rawId, String name, int correctFileSize)
    {
        File fileName;
        try
        {
            fileName = new File(path + name);
            if ( fileName == null )
                return false;
        }
        catch (SecurityException e)
        {
            return false;
        }
        
        if (!fileName.exists() || fileName.length() != correctFileSize)
        {
            byte[] buf = new byte[1024];
            int len;

            OutputStream os;
            try
            {
                // FileOutputStream truncates an existing file, so a partial earlier copy is
                // overwritten from the start.
                os = new FileOutputStream(fileName);
            }
            catch (FileNotFoundException e)
            {
                return false;
            }
            catch (SecurityException e)
            {
                return false;
            }

            InputStream is = res.openRawResource(rawId);
            try
            {
                // Copies in chunks of up to 1024 bytes until read reports end of stream.
                while ((len = is.read(buf)) > 0)
                {
                    os.write(buf, 0, len);
                }
                os.flush();
                os.close();
                return true;
            }
            catch (IOException e)
            {
                return false;
            }
            finally
            {
                // This runs on both the success and the failure path, so both streams get closed
                // even when copying throws.
                try
                {
                    is.close();
                    os.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        else
        {
            return true;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Removes this listener from every sensor, so no readings reach mainView while the
        // activity is paused.
        sensorMgr.unregisterListener(this);
        if (mainView != null)
            mainView.pause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        sensorMgr.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        
        // The engine resumes here only if onSaveInstanceState ran since the last resume. Otherwise
        // the native pause made in onPause is not undone by this method.
        if (screenLocked && mainView != null)
        {
            mainView.resume();
            screenLocked = false;
        }
        SuckChartboost.GetInstance(this).ResumeChartboost();
    }

    @Override
	protected void onStop()
	{
	    Log.w("tes", "----------------------------1");
	    // Native teardown has to happen before killProcess ends the whole process.
	    if (mainView != null)
	        mainView.exitApp();            
	    android.os.Process.killProcess(android.os.Process.myPid());
		super.onStop();
		finish();
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        try {
            // Every key press blocks the UI thread for 100 ms before it is handled.
            Thread.sleep(100);
        } catch (InterruptedException e1) {
        }
        
        // Only the first BACK event counts, so held-key repeats go to the default handling. When
        // changeScreen returns false (main menu or splash), the default handling runs, and for
        // BACK that finishes the activity.
        if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && changeScreen() ) {
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState(outState);
        // Records that a state save happened, which onResume uses as the signal to restart the
        // native engine.
        screenLocked = true;
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // not used
    }
    @Override
    public void onSensorChanged(SensorEvent event) {
        long curTime = event.timestamp;
        // throttle updates to one in 100 ms by comparing sensor event timestamps, which are in
        // nanoseconds
        if ((curTime - lastUpdate) > 100000000) {
            // With events every 50 ms, the event at 100 ms after a forwarded one is dropped,
            // because the difference is not above the limit. The event at 150 ms passes, so one in
            // three is forwarded.
            lastUpdate = curTime;
            x = event.values[0];
            y = event.values[1];
            z = event.values[2];
            mainView.onShake(x, y, z);
        }
    }
    
    /**
     * Returns true when BACK is consumed. On the game screen it pauses and stays put. On the main
     * menu or splash it returns false so the activity's default handling runs. On the enter-name
     * screen BACK is consumed with no action, and on any other screen the engine steps back a
     * screen. When there is no mainView, BACK is consumed.
     */
    public boolean changeScreen() {
        int currentScreenId = 0;
        if ( mainView != null ) {
            currentScreenId = mainView.getCurrentScreenId();
            
            if ( currentScreenId == ScreenId.SCREEN_GAME ) {
                // This calls Activity.onPause directly rather than this class's onPause, so the
                // sensor listener stays registered.
                super.onPause();
                mainView.pause();
            } else if ( currentScreenId == ScreenId.SCREEN_MAIN_MENU || currentScreenId == ScreenId.SCREEN_SPLASH ) {
                return false;
            } else if ( currentScreenId == ScreenId.SCREEN_ENTER_NAME ) {
                // back is consumed without leaving this screen
            } else {
                mainView.backScreen();
                return true;
            }
        }
        
        return true;
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy(); 
        
        // Releases the ad helper singleton that was created in onCreate.
        SuckChartboost.GetInstance(this).DestroyChartboost();
    }
}
