/*
 * Groups state enums for the camera UI, here the self-timer delay.
 */
package com.brinedor.starcamera.commonview;

public class EnumState {

    /** The self-timer's delay. */
    public enum TimeState {
        TIME_NONE, TIME_1, TIME_2, TIME_3, TIME_5
    }
}
