package com.lorvotro.micocacolaandina.client;

import com.lorvotro.micocacolaandina.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the tests that run the app under Robolectric against the backend stand-in (see TestHost). */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {

    /**
     * Replaced before each test by TestHost.start, which also resets the app's static state.
     */
    protected BackendStub backend;

    @Before
    public void startHost() throws Exception {
        backend = TestHost.start();
    }

    @After
    public void stopHost() {
        backend.stop();
    }
}
