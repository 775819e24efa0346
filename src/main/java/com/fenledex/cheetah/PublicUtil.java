/*
 * Reads the language from MainApplication on every call, so the next request sees a language
 * change.
 */
package com.fenledex.cheetah;

/**
 * Small helpers shared by the request runnables.
 */
public class PublicUtil {

    /**
     * The lang value sent with every request: the app's current language, 1 to 3.
     */
    public static int getLanguageCode(MainApplication application) {
        return application.getCurrentAppLanguage();
    }
}
