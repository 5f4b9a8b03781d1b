package com.lorvotro.micocacolaandina.client;

import com.facebook.internal.FacebookInitProvider;
import com.lorvotro.micocacolaandina.backend.BackendStub;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.Arrays;

/**
 * What the device does before the app's first screen, done under Robolectric: it installs the manifest's
 * content providers (Robolectric does not), and points ClientService's own URL tables at the backend stand-in.
 */
public class TestHost {

    public static BackendStub start() throws IOException {
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.lorvotro.micocacolaandina.FacebookInitProvider");
        BackendStub backend = new BackendStub().start();
        for (String[] table : new String[][]{ClientService.apiUrlsPROD, ClientService.apiUrlsQA, ClientService.apiUrlsSTG}) {
            Arrays.fill(table, backend.apiUrl());
        }
        for (String[] table : new String[][]{ClientService.baseUrlsPROD, ClientService.baseUrlsQA, ClientService.baseUrlsSTG}) {
            Arrays.fill(table, backend.baseUrl());
        }
        ClientService.apiURL = backend.apiUrl();
        ClientService.baseURL = backend.baseUrl();
        return backend;
    }
}
