/*
 * Robolectric runner that loads each test class as a chosen app, picked once in the constructor.
 * getManifestFactory then points Robolectric at the shared manifest and assets but at that app's
 * resource apk and package name, so one test source tree can run against several apps.
 */
package com.taldavik.accapp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.ManifestFactory;
import org.robolectric.internal.ManifestIdentifier;

/**
 * Runs a test class under the package name of one app (com.taldavik.&lt;app&gt;), as that app runs
 * on a device: the resource apk that scripts/android-resources.sh builds for it under
 * target/apps/ carries the renamed manifest. The app comes from {@link App} on the class, else
 * from the system property "app".
 */
public class AppRunner extends RobolectricTestRunner {

    /**
     * RUNTIME retention is needed so that getAnnotation in the constructor can see it.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface App {
        String value();
    }

    private final String app;

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        App annotation = testClass.getAnnotation(App.class);
        // The annotation wins over the property; with neither present the app is "pos".
        app = annotation != null ? annotation.value() : System.getProperty("app", "pos");
    }

    @Override
    protected ManifestFactory getManifestFactory(Config config) {
        // The Config passed in is ignored; the resource directory is null and there are no
        // libraries, so resources come from the apk under target/apps.
        return c -> new ManifestIdentifier("com.taldavik." + app,
                Paths.get("src/main/AndroidManifest.xml"), null, Paths.get("src/main/assets"),
                Collections.emptyList(), Paths.get("target/apps/" + app + ".ap_"));
    }
}
