package app.com.xiaeneducation;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A job test: a new process and backend stand-in before each test (AppRun.start), the host leaving the app after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void startApp() throws Exception {
        AppRun.start(null);
    }

    @After
    public void leaveApp() {
        AppRun.stop();
    }
}
