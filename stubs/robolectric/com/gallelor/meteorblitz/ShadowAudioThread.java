/*
 * Stand-in for the registering native of the engine's sound library (libsdl): the AudioThread
 * hands itself to the engine stand-in, ShadowMainRenderer, which then plays through it.
 */
package com.gallelor.meteorblitz;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AudioThread.class)
public class ShadowAudioThread {
    @RealObject
    private AudioThread audioThread;

    @Implementation
    protected void nativeAudioInitJavaCallbacks() {
        ShadowMainRenderer.call("audio registered");
        ShadowMainRenderer.audio = audioThread;
    }
}
