package com.lanmerix.cine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Frame;

import java.util.function.BooleanSupplier;

public class TestUtils {

    /** Idles the main looper, with short sleeps, until the condition holds (10 s at most). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds with a 50 ms sleep each come to about 10 s, plus the time spent idling.
        for (int i = 0; i < 200; i++) {
            // Idling before each check runs the work posted to the main thread, such as the
            // callbacks of background loads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(50);
        }
        // Callers have to assert on this: false means the time ran out.
        return false;
    }

    /** Hands the frame to the camera's detector on a thread of its own, as the camera does. */
    public static void detectar(CameraSource camara, Frame frame) throws Exception {
        // A one-slot array, because the lambda can only capture effectively final variables.
        Throwable[] error = {null};
        Thread hilo = new Thread(() -> {
            try {
                camara.getDetector().receiveFrame(frame);
            } catch (Throwable e) {
                error[0] = e;
            }
        });
        hilo.start();
        // join makes the hand-off synchronous. Anything the detector threw is raised again on the
        // test thread, so the test fails.
        hilo.join();
        if (error[0] != null)
            throw new AssertionError(error[0]);
    }
}
