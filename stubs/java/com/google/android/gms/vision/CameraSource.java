// Stand-in for Play services vision's CameraSource: there is no camera here, so it starts and
// delivers nothing by itself; frames reach the detector through getDetector().receiveFrame.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {
    private final Detector<?> detector;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public Detector<?> getDetector() {
        return detector;
    }

    /**
     * Unlike Play services, opens no camera and feeds no frames.
     */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        return this;
    }

    public void stop() {
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
