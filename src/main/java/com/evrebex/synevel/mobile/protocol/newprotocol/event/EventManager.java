/*
 * Bridges Event objects and the event-notify channel. init installs a receiver callback that
 * parses each incoming JSON message into an Event, records its version in Event's static field and
 * hands it to every registered OnEventListener, while sendEvent serialises an Event and sends it
 * on the current session id. Until init has run, or when CrcpManager reports no remote class,
 * incoming messages are never parsed, and sendEvent drops events after logging them.
 */
package com.evrebex.synevel.mobile.protocol.newprotocol.event;

import com.evrebex.synevel.crcp.notify.receiver.EventNotifyListener;
import com.evrebex.synevel.crcp.notify.sender.EventNotifySender;
import com.evrebex.synevel.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManager {

    private static final String TAG = "EventManager";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile EventManager sInstance;

    private EventNotifySender mEventNotifySender;
    private EventNotifyListener mEventNotifyListener = null;
    private Gson mGson = new Gson();
    /**
     * A copy-on-write list that is also locked during changes and dispatch, so a listener added or
     * removed on another thread waits until the current dispatch finishes.
     */
    private final List<OnEventListener> mOnEventListeners = new CopyOnWriteArrayList<>();

    private EventManager() {

    }

    public static EventManager getInstance() {
        if (sInstance == null) {
            synchronized (EventManager.class) {
                if (sInstance == null) {
                    sInstance = new EventManager();
                }
            }
        }
        return sInstance;
    }

    public void clearListener() {
        synchronized (mOnEventListeners) {
            mOnEventListeners.clear();
        }
    }

    public void init() {
        if (!CrcpManager.getInstance().isCrcpHasRemoteClass()) {
            return;
        }
        mEventNotifyListener = (sessionId, message) -> {
            Event event = mGson.fromJson(message, Event.class);
            // Gson yields null for an empty message, and such a message is ignored.
            if (event == null) {
                return;
            }

            // The version is recorded before dispatch, so listeners reading
            // getCurrentReceiverEventVersion see the version of the event they are handed.
            Event.setCurrentReceiverEventVersion(event.getVersion());
            RLog.i(TAG, "onRecvEvent: " + message);
            synchronized (mOnEventListeners) {
                for (OnEventListener listener : mOnEventListeners) {
                    listener.onEvent(event);
                }
            }
        };
        mEventNotifySender = CrcpManager.getInstance().getEventNotifySender();
        CrcpManager.getInstance().getEventNotifyReceiver().setListener(mEventNotifyListener);
    }

    public void registerListener(OnEventListener listener) {
        synchronized (mOnEventListeners) {
            mOnEventListeners.add(listener);
        }
    }

    public void sendEvent(Event event) {
        RLog.i(TAG, "send event:" + event.toString());
        String jsonStr = mGson.toJson(event, Event.class);
        // The sender is null until init succeeds, so events sent earlier or without the remote
        // class are lost without any error.
        if (mEventNotifySender != null) {
            mEventNotifySender.sendEvent(CrcpManager.getInstance().getSessionId(), jsonStr);
        }
    }

    public void unregisterListener(OnEventListener listener) {
        synchronized (mOnEventListeners) {
            mOnEventListeners.remove(listener);
        }
    }

    public interface OnEventListener {
        void onEvent(Event event);
    }
}
