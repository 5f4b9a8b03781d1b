package com.lorvotro.micocacolaandina;

import static org.junit.Assert.assertTrue;

import com.lorvotro.micocacolaandina.backend.BackendStub;
import com.lorvotro.micocacolaandina.client.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    BackendStub backend;

    @Before
    public void setUp() throws Exception {
        backend = TestHost.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void userAndPasswordLeadToMainScreen() {
        MainActivity main = TestHost.loginToMain("ana", "Clave123!").get();
        assertTrue(main.getIntent().getBooleanExtra("isFreshLogin", false));
    }
}
