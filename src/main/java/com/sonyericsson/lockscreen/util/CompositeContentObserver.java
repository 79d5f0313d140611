/*
 * Fans one ContentObserver callback out to a list of child observers, so several observers can
 * share a single registration. Children are called in registration order from onChange. The list
 * has no locking, so changing it while onChange iterates, for example from inside a child's
 * callback, throws ConcurrentModificationException.
 */
package com.sonyericsson.lockscreen.util;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import java.util.ArrayList;

/**
 * ContentObserver that distributes calls to multiple other ContentObservers.
 */
public class CompositeContentObserver extends ContentObserver {

    private ArrayList<ContentObserver> mContentObservers = new ArrayList<ContentObserver>();

    /**
     * Creates a new CompositeContentObserver.
     *
     * @param handler The Handler to run onChange() on, or null if none.
     */
    public CompositeContentObserver(Handler handler) {
        super(handler);
    }

    /**
     * Registers with content observer.
     *
     * @param contentObserver the content observer
     */
    public void registerContentObserver(ContentObserver contentObserver) {
        // Nulls are skipped but duplicates are not, so an observer added twice is notified twice
        // and needs two unregister calls.
        if (contentObserver != null) {
            mContentObservers.add(contentObserver);
        }
    }

    /**
     * Unregisters content observer.
     *
     * @param contentObserver the content observer
     */
    public void unregisterContentObserver(ContentObserver contentObserver) {
        if (contentObserver != null) {
            mContentObservers.remove(contentObserver);
        }
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        for (ContentObserver contentObserver : mContentObservers) {
            if (contentObserver != null) {
                contentObserver.onChange(selfChange, uri);
            }
        }
    }
}
