/*
 * The start command: runs the app the way Android starts it, with Robolectric as the device.
 * It starts the patch-server stand-in, then hands over to LaunchOnDevice inside Robolectric.
 */
package com.meltetro.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class Start {
    public static void main(String[] args) throws Exception {
        Process server = PatchServer.start();
        Result result;
        try {
            result = JUnitCore.runClasses(LaunchOnDevice.class);
        } finally {
            server.destroy();
        }
        for (Failure failure : result.getFailures()) {
            System.out.println("[device] failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
