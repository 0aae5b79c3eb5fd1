package com.selmelia.renronex_android.base;

import com.facebook.soloader.SoLoader;

/**
 * The app's own TutorApp as Robolectric runs it (Robolectric picks "Test" + the manifest's
 * application class): Fresco's native loader is put in test mode first, as the host must.
 */
public class TestTutorApp extends TutorApp {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
