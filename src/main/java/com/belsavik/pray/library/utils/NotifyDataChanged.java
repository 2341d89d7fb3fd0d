package com.belsavik.pray.library.utils;

/**
 * Redraws a view after its data changed.
 */
public interface NotifyDataChanged {
    void notifyView();
}
