package com.gallelor.meteorblitz;

/**
 * Values shared by the activity and the engine.
 */
class Globals {
    // Name of the private folder that holds the copied sounds.
    public static final String dataFolder = "data";
    // Absolute path of that folder, with a trailing "/"; MainActivity sets it in onCreate.
    public static String dataFolderPath;
}
