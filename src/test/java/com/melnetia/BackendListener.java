package com.melnetia;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Starts the backend stand-in (stubs/) once per test run, outside Robolectric's sandbox. */
public class BackendListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        backend.Server.start();
    }
}
