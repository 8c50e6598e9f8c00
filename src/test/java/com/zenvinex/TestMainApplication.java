package com.zenvinex;

import java.io.File;

/**
 * The host's part under Robolectric: a device always sets nativeLibraryDir, which SoLoader reads;
 * Robolectric leaves it null. The app's own onCreate then runs unchanged.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        if (getApplicationInfo().nativeLibraryDir == null) {
            File dir = new File(getFilesDir().getParentFile(), "lib");
            dir.mkdirs();
            getApplicationInfo().nativeLibraryDir = dir.getPath();
        }
        super.onCreate();
    }
}
