package com.belsavik.pray.library.utils;

/**
 * Told when a location was added to SharedUserData's mLocations.
 */
public interface NotifyLocationAdded {
    void notifyView();
}
