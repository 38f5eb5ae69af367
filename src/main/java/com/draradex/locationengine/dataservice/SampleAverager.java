package com.draradex.locationengine.dataservice;

import com.draradex.locationengine.core.data.SensorSample;
import com.draradex.locationengine.util.TimeUtil;

/**
 * Averages samples into batches.
 */
public final class SampleAverager {

    /**
     * Abstract listener.
     */
    public interface SampleListener {

        /**
         * Notifies with a sample.
         *
         * @param sample Sample.
         */
        void onSample(SensorSample sample);
    }

    /**
     * End of the current 66 ms window in wall clock millis; samples at or before it are summed
     * together.
     */
    long nextWindowTime;
    double[] sums;
    int sampleCount;

    final SampleListener listener;

    /**
     * Constructor.
     *
     * @param listener Listener
     */
    public SampleAverager(SampleListener listener) {

        this.listener = listener;

        // The first window ends 66 ms after construction; a window of 66 ms gives about 15
        // averages per second.
        nextWindowTime = System.currentTimeMillis() + 66L;
        sums = new double[3];
        sampleCount = 0;
    }

    /**
     * Adds a sample to the current window. When a window is complete, the average of its samples is broadcast.
     *
     * @param t      Sensor timestamp
     * @param vector 3d vector
     */
    public final void addSample(long t, float[] vector) {

        SampleListener listener = this.listener;
        if (listener == null) {
            return;
        }

        double[] sums = this.sums;
        if (sums == null) {
            return;
        }

        // convert to wall clock time
        t = TimeUtil.toWallClockMillis(t);
        // A sample exactly at nextWindowTime still joins the current window.
        if (t > nextWindowTime) {

            long windowT = nextWindowTime;
            // This skips empty windows. With nextWindowTime 1000 and t 1150, it steps 1066, 1132,
            // 1198; windowT stays 1000, the end of the window the summed samples belong to.
            while (nextWindowTime < t) {
                nextWindowTime += 66L;
            }

            // Windows with no samples broadcast nothing, so a gap in the input leaves no zero
            // averages.
            if (sampleCount > 0) {

                // compute average
                double ax = sums[0] / sampleCount;
                // sampleCount is above zero here, so the division is safe.
                double ay = sums[1] / sampleCount;
                double az = sums[2] / sampleCount;

                // half a window before the window end
                long sampleTime = windowT - 33L;

                // broadcast the average
                SensorSample sample = new SensorSample(sampleTime, ax, ay, az);
                // The listener runs on the thread that calls addSample, before the new sample is
                // added.
                listener.onSample(sample);

                // reset sums
                sums = new double[3];
                // A new array is made rather than zeroed, so a listener that keeps the old sums
                // does not see them change.
                this.sums = sums;
                sampleCount = 0;
            }
        }

        // add the sample to the sum and increment count
        sums[0] += vector[0];
        sums[1] += vector[1];
        sums[2] += vector[2];
        sampleCount++;
    }
}
