/*
 * Moves a temporary file onto its target, replacing it, and retries within one shared budget of
 * five attempts before rethrowing the last failure.
 */
package com.velvinex.adminpanel.util;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * File replacement by move: atomic where supported, falling back to a plain
 * move otherwise, and retrying transient failures with a short backoff.
 */
public final class SafeFiles {

    private static final int ATTEMPTS = 5;

    private SafeFiles() {
    }

    public static void replace(Path tmp, Path target) throws IOException {
        boolean atomic = true;
        // Atomic refusals and other I/O failures draw on the same attempt count.
        for (int attempt = 1; ; attempt++) {
            try {
                if (atomic) {
                    Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING,
                            StandardCopyOption.ATOMIC_MOVE);
                } else {
                    Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
                }
                return;
            } catch (AtomicMoveNotSupportedException e) {
                // The switch lasts for every later attempt, and the retry starts at once, without
                // a pause.
                atomic = false;
                if (attempt >= ATTEMPTS) {
                    throw e;
                }
            } catch (IOException e) {
                if (attempt >= ATTEMPTS) {
                    throw e;
                }
                try {
                    // Pauses of 50, 100, 150 and 200 ms come before attempts two to five, so the
                    // 250 ms cap is never reached.
                    Thread.sleep(Math.min(250L, 50L * attempt));
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag and ends with the I/O failure, not the
                    // interruption.
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }
}
