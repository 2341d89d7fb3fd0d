package com.belsavik.pray.library.utils;

/**
 * Switches the alarm of the prayer at the given position on or off.
 */
public interface AlarmStateChanged {
    void enableAlarm(int position);

    void cancelAlarm(int position);
}
