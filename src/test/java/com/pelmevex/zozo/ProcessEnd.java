package com.pelmevex.zozo;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric keeps one class loader, and so the app's statics, for all the test classes of a
 * run. Before each test's application is created, this ends whatever app process the previous
 * test left (AppTestBase.endAppProcess), whichever base that test used, so each test starts as
 * a new process would. Registered in META-INF/services.
 */
public class ProcessEnd implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            AppTestBase.endAppProcess();
        } catch (Exception e) {
            throw new IllegalStateException("could not end the previous test's app process", e);
        }
    }
}
