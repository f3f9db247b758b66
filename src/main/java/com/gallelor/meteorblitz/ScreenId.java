package com.gallelor.meteorblitz;

/**
 * Ids of the engine's screens, as MainRenderer.getCurrentScreenId reports them.
 */
class ScreenId {
    public static final int SCREEN_SPLASH = 0;
    public static final int SCREEN_MAIN_MENU = 1;
    public static final int SCREEN_GAME = 2;
    public static final int SCREEN_ENTER_NAME = 3;
}
