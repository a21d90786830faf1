/*
 * Holds shared option strings for time pickers, built once when the class loads: two half-day
 * labels, hours 00–23, hours 00–11, and minutes and seconds 00–59. The lists are public, static
 * and mutable, so every user shares and can alter the same instances.
 */
package com.jaltatia.vms.common;

import android.app.Dialog;

import java.util.ArrayList;

public class TimeOptionsDialog extends Dialog {
    public static ArrayList<String> amPmLabels = new ArrayList<>(3);
    public static ArrayList<String> hours24;
    public static ArrayList<String> hours12;
    public static ArrayList<String> minutes;
    public static ArrayList<String> seconds;

    static {
        amPmLabels.add("上午");
        amPmLabels.add("下午");
        hours24 = new ArrayList<>(24);
        for (int i = 0; i < 24; i++) {
            // Values below 10 get a leading zero so every label has two digits: 7 becomes "07",
            // while 12 stays "12".
            if (i < 10) {
                hours24.add("0" + i);
            } else {
                hours24.add("" + i);
            }
        }
        hours12 = new ArrayList<>(12);
        for (int i = 0; i < 12; i++) {
            if (i < 10) {
                hours12.add("0" + i);
            } else {
                hours12.add("" + i);
            }
        }
        minutes = new ArrayList<>(60);
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minutes.add("0" + i);
            } else {
                minutes.add("" + i);
            }
        }
        seconds = new ArrayList<>(60);
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                seconds.add("0" + i);
            } else {
                seconds.add("" + i);
            }
        }
    }

    protected TimeOptionsDialog() {
        super(null);
    }
}
