package mall.ola.vn;

/**
 * The host's part under Robolectric, as com.zenvinex.TestMainApplication.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        com.zenvinex.TestMainApplication.setNativeLibraryDir(this);
        super.onCreate();
    }
}
