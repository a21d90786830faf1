/*
 * Holds a playback scale as a numerator and denominator, stored as given and never reduced; the
 * constructor takes the numerator first.
 */
package com.jaltatia.vms.bean;

public class PlaybackScaleBean {

    private int mDenominator;//分母
    private int mNumerator;//分子

    public PlaybackScaleBean(int numerator, int denominator) {
        mNumerator = numerator;
        mDenominator = denominator;
    }

    public int getDenominator() {
        return mDenominator;
    }

    public int getNumerator() {
        return mNumerator;
    }

    public void setDenominator(int denominator) {
        mDenominator = denominator;
    }

    public void setNumerator(int numerator) {
        mNumerator = numerator;
    }
}
