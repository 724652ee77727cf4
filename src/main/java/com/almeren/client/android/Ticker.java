/*
 * Declares onTick, which receives a millisecond value, and stop, for implementers.
 */
package com.almeren.client.android;

public interface Ticker {

    public void onTick(long milliseconds);
    
    public void stop();
}
