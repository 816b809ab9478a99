/*
 * Java wrapper over a native protocol instance created from an auth key. It keeps the registered
 * services and exposes listen, connect and session calls implemented natively.
 */
package com.evrebex.synevel.crcp;

import com.evrebex.synevel.common.NativeObject;

import java.util.LinkedList;

public class Crcp extends NativeObject {
    public static void Load() {
        // Needed before any native method here is called; without it they throw
        // UnsatisfiedLinkError.
        System.loadLibrary("crcp_bundle");
    }

    private LinkedList<Service> mServices;

    public Crcp(String authKey) {
        super(authKey);
    }

    public void addService(Service service) {
        // The list keeps a Java reference to each service alongside its native registration.
        mServices.add(service);
        addServiceToNative(service);
    }

    @Override
    public long createNativeInstance(Object... args) {
        // Created here because this runs from the NativeObject constructor, before field
        // initializers; an initializer on mServices would run later and replace this list.
        mServices = new LinkedList<>();
        return createNativeInstance((String) args[0]);
    }

    private native void addServiceToNative(Service service);
    private native long createNativeInstance(String authKey);
    @Override
    public native void releaseNativeInstance();

    public native void setAuthKey(String authKey);
    public native void useSm4First();
    public native void setSafeModeEnabled(boolean isSafeModeEnabled);
    public native void setListener(ICrcpListener listener);
    public native void disableHeartBeat();
    public native void setHeartBeatTimeout(int timeout);

    public native boolean listen(String localIp, int startPort, int endPort, AcceptCallback callback);
    public native void listen(AcceptCallback callback);
    public native int getListenPort();
    public native void cancel();
    public native void connect(String host, int destPort, ConnectCallback callback);
    public native boolean closeSession(String sessionId);
    public native String[] getAllSessions();
    public native String[] getAvailableServices(String sessionId);
}
