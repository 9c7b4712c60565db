/*
 * Runs LaunchApp through JUnitCore outside Maven's test phase and prints each failure's header and
 * stack trace to stderr.
 */
package com.torbedor.ireadercartoon;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Entry point of the start command (`mvn -q -DskipTests test exec:exec`, see the pom): runs LaunchApp. */
public class RunApp {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTestHeader());
            System.err.println(failure.getTrace());
        }
        // Exits with 1 on any failure, so the calling build step fails too.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
