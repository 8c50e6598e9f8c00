package mgm.navigation;

import com.zenvinex.MainActivity;

import org.junit.Before;

/**
 * Starts MainActivity and reaches MGBridgeModule before each test.
 */
public abstract class AppTestCase {
    protected MainActivity activity;
    protected NavigationModule module;

    @Before
    public void startApp() throws Exception {
        activity = TestSupport.start();
        module = TestSupport.module(activity);
    }
}
