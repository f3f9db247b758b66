package com.gallelor.meteorblitz;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Sound output for the native engine. The constructor registers this object with the engine's
 * sound library, which then opens, fills and closes the audio through the methods below.
 */
class AudioThread {
    private MainActivity mParent;
    private AudioTrack mAudio;
    private byte[] mAudioBuffer;

    public AudioThread(MainActivity parent)
    {
        mParent = parent;
        nativeAudioInitJavaCallbacks();
    }

    /**
     * Opens a streaming track in the given format and returns the buffer that the engine fills
     * before each fillBuffer call. channels is 1 or 2; encoding is an AudioFormat encoding.
     */
    public byte[] initAudio(int rate, int channels, int encoding, int bufferSize)
    {
        int channelConfig = (channels == 1) ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int trackSize = Math.max(bufferSize, AudioTrack.getMinBufferSize(rate, channelConfig, encoding));
        mAudioBuffer = new byte[bufferSize];
        mAudio = new AudioTrack(AudioManager.STREAM_MUSIC, rate, channelConfig, encoding,
                trackSize, AudioTrack.MODE_STREAM);
        mAudio.play();
        return mAudioBuffer;
    }

    public void fillBuffer()
    {
        if (!mParent.isPaused())
            mAudio.write(mAudioBuffer, 0, mAudioBuffer.length);
    }

    public void deinitAudio()
    {
        mAudio.stop();
        mAudio.release();
        mAudio = null;
    }

    private native void nativeAudioInitJavaCallbacks();
}
