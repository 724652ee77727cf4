package com.almeren.client.android.lib.signal.fft;

import org.jtransforms.fft.FloatFFT_1D;

/**
 * Real forward FFT of n floats, done in place by JTransforms. The result is packed: a[0] is the DC
 * term, a[2k] and a[2k+1] are the real and imaginary parts of bin k for 0 &lt; k &lt; n/2.
 */
public class FloatFft {
    private final FloatFFT_1D fft;

    public FloatFft(int n) {
        fft = new FloatFFT_1D(n);
    }

    public void transform(float[] data) {
        fft.realForward(data);
    }
}
