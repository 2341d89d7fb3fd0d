package com.belsavik.pray.library.utils;

import android.widget.ScrollView;

/**
 * Receives the scroll changes of a CustomScrollView.
 */
public interface ScrollViewListener {
    void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
}
