/*
 * Drives ExampleActivity through a full life cycle on the JVM under Robolectric, so the example
 * runs without a device.
 */
package com.tencent.teduboard.example;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * Not a test: the host that starts ExampleActivity under Robolectric (mvn -B test -Pexample).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void launch() {
        ActivityController<ExampleActivity> activity = Robolectric.buildActivity(ExampleActivity.class).setup();
        // Runs the tasks queued on the main looper, so work that the controller posts during
        // onCreate is carried out.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Destroying the activity reaches onDestroy and therefore uninit.
        activity.pause().stop().destroy();
    }
}
