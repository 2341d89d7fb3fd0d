package com.belsavik.pray.library.utils;

/**
 * Implemented by the activities whose pages have a drawer button.
 */
public interface ActionsButtonClicked {
    void openDrawerClicked();

    void newLocationClicked();
}
