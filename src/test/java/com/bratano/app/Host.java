package com.bratano.app;

import android.app.Application;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The host's part before the app starts: Android grants the permissions that the manifest
 * requests at install time, which Robolectric leaves out. Tests that use it run with
 * {@code @LazyApplication(LazyLoad.ON)}, so that the Application is created here, after the grant.
 */
final class Host {
    private Host() {
    }

    static Application start() throws Exception {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
        List<String> permissions = new ArrayList<>();
        Matcher m = Pattern.compile("<uses-permission\\s+android:name=\"([^\"]+)\"").matcher(manifest);
        while (m.find()) {
            permissions.add(m.group(1));
        }
        // ShadowInstrumentation keeps its grant package-private; ShadowApplication's needs the app.
        Method grant = ShadowInstrumentation.class.getDeclaredMethod("grantPermissions", String[].class);
        grant.setAccessible(true);
        grant.invoke(Shadow.extract(InstrumentationRegistry.getInstrumentation()), (Object) permissions.toArray(new String[0]));
        return RuntimeEnvironment.getApplication();
    }
}
