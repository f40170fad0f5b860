package com.elmevik.anibearar;

import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.elmevik.anibearar.managers.AccountManager;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        startProcess();
        // A device's primary shared storage volume, under which getExternalMediaDirs() lies;
        // Robolectric lists no external volume of its own.
        ShadowEnvironment.addExternalDir("primary");
        // Retrofit answers on the main looper, as on a device, only when the VM is named Dalvik;
        // its platform is chosen once, when the class loads, so it is loaded here under that name.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        super.onCreate();
    }

    /**
     * What a device does when it starts the app's process, before the application: the process
     * lifecycle starts afresh (Robolectric keeps library statics from the tests before, here the
     * activity counts of ProcessLifecycleOwner), as does the app's AccountManager with the account
     * held in memory, then the manifest's content providers are created
     * (FirebaseInitProvider, ProcessLifecycleOwnerInitializer, ...), highest initOrder first;
     * Robolectric creates a provider only when one is asked for.
     */
    private void startProcess() {
        try {
            Object owner = ProcessLifecycleOwner.get();
            for (String counter : new String[]{"mStartedCounter", "mResumedCounter"}) {
                Field field = ProcessLifecycleOwner.class.getDeclaredField(counter);
                field.setAccessible(true);
                field.setInt(owner, 0);
            }
            for (String sent : new String[]{"mPauseSent", "mStopSent"}) {
                Field field = ProcessLifecycleOwner.class.getDeclaredField(sent);
                field.setAccessible(true);
                field.setBoolean(owner, true);
            }
            ReflectionHelpers.setStaticField(AccountManager.class, "instance", ReflectionHelpers.callConstructor(AccountManager.class));
            // and FileProvider's static paths, which still name the directories of an earlier test
            Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((java.util.Map<?, ?>) paths.get(null)).clear();
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS);
            List<ProviderInfo> providers = new ArrayList<>(Arrays.asList(info.providers));
            providers.sort((a, b) -> Integer.compare(b.initOrder, a.initOrder));
            for (ProviderInfo provider : providers) {
                ContentProvider instance = (ContentProvider) Class.forName(provider.name).getDeclaredConstructor().newInstance();
                instance.attachInfo(this, provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
