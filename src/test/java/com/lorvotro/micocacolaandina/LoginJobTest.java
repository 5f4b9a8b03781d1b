package com.lorvotro.micocacolaandina;

import static org.junit.Assert.assertTrue;

import com.lorvotro.micocacolaandina.client.HostedTest;
import com.lorvotro.micocacolaandina.client.TestHost;

import org.junit.Test;

public class LoginJobTest extends HostedTest {

    @Test
    public void userAndPasswordLeadToMainScreen() {
        MainActivity main = TestHost.loginToMain("ana", "Clave123!").get();
        assertTrue(main.getIntent().getBooleanExtra("isFreshLogin", false));
    }
}
