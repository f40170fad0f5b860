package com.elmevik.anibearar;

import server.StubServer;

/**
 * The application Robolectric runs in place of ValdavoApp (it looks for "Test" + the manifest's
 * application class in the same package). Before ValdavoApp's own start-up, which already writes
 * AuthClientManager's encrypted preferences, it supplies what the host lacks: the device keystore
 * (FakeAndroidKeyStore) and the server stand-in, with every host the app names pointed at it.
 */
public class TestValdavoApp extends ValdavoApp {
    @Override
    public void onCreate() {
        FakeAndroidKeyStore.install();
        StubServer.pointApp(this);
        super.onCreate();
    }
}
