// Stand-in for Firebase's FirebaseApp: no Firebase project is configured, so initialisation does nothing.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private FirebaseApp() {
    }

    /** Returns null, as when no Firebase options are found for the app. */
    public static FirebaseApp initializeApp(Context context) {
        // Firebase returns the default app when the google-services options are present; this
        // always returns null.
        return null;
    }
}
