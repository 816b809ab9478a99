package com.evrebex.synevel.screensharesdk.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Thread-safe listener list; getListeners returns a copy, so a listener may remove itself while
 * being notified.
 */
public class ListenerHandler<T> {
    private final List<T> mListeners = new CopyOnWriteArrayList<>();

    public void addListener(T listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(T listener) {
        mListeners.remove(listener);
    }

    public void removeAllListeners() {
        mListeners.clear();
    }

    public List<T> getListeners() {
        return new ArrayList<>(mListeners);
    }
}
