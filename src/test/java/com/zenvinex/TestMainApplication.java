package com.zenvinex;

import android.app.Application;

import java.io.File;

/**
 * The host's part under Robolectric: a device always sets nativeLibraryDir, which SoLoader reads;
 * Robolectric leaves it null. The app's own onCreate then runs unchanged.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        setNativeLibraryDir(this);
        super.onCreate();
    }

    public static void setNativeLibraryDir(Application application) {
        if (application.getApplicationInfo().nativeLibraryDir == null) {
            File dir = new File(application.getFilesDir().getParentFile(), "lib");
            dir.mkdirs();
            application.getApplicationInfo().nativeLibraryDir = dir.getPath();
        }
    }
}
