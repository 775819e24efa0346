/*
 * Binds to the VPN engine's service when created and keeps the latest state in mState.
 * onServiceConnected sets the starting state without telling anyone. stateChanged maps each new
 * engine state and then calls every registered listener. Clients bind to get this instance through
 * LocalBinder, register a VpnStateListener, and read getState when they are called.
 */
package com.fenledex.cheetah.sdk.strongswan.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.github.shadowsocks.bg.BaseService;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state of the VPN connection and tells bound clients when it changes. The state comes
 * from the VPN engine's service through a ShadowsocksConnection.
 */
public class VpnStateService extends Service implements ShadowsocksConnection.Callback {
    private final List<VpnStateListener> mListeners = new ArrayList<>();
    private final IBinder mBinder = new LocalBinder();
    private State mState = State.DISABLED;
    private ErrorState mError = ErrorState.NO_ERROR;
    private final ShadowsocksConnection mConnection =
            new ShadowsocksConnection(new Handler(Looper.getMainLooper()), false);

    /** The order matters: clients map the ordinal to their own status. */
    public enum State {
        DISABLED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
    }

    public enum ErrorState {
        NO_ERROR,
    }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Connecting in onCreate tracks the state from the first bind, before any listener
        // registers.
        mConnection.connect(this, this);
    }

    @Override
    public void onDestroy() {
        // Disconnecting before super.onDestroy releases the engine binding while this service is
        // still alive.
        mConnection.disconnect(this);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(IShadowsocksService service) {
        // The int from the engine indexes BaseService.State by ordinal, so both sides must list
        // their states in the same order.
        mState = toState(BaseService.State.values()[service.getState()]);
    }

    /** Each engine state is mapped to this service's state and reported to every listener. */
    @Override
    public void stateChanged(BaseService.State state, String profileName, String msg) {
        mState = toState(state);
        // A copy is iterated so a listener can unregister itself inside stateChanged without a
        // ConcurrentModificationException.
        for (VpnStateListener listener : new ArrayList<>(mListeners)) {
            listener.stateChanged();
        }
    }

    @Override
    public void onServiceDisconnected() {
    }

    @Override
    public void onBinderDied() {
    }

    /**
     * Any engine state other than these three becomes DISABLED.
     */
    private static State toState(BaseService.State state) {
        switch (state) {
            case Connecting:
                return State.CONNECTING;
            case Connected:
                return State.CONNECTED;
            case Stopping:
                return State.DISCONNECTING;
            default:
                return State.DISABLED;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void registerListener(VpnStateListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(VpnStateListener listener) {
        mListeners.remove(listener);
    }

    public State getState() {
        return mState;
    }

    /**
     * mError is set only at its declaration, so this returns NO_ERROR.
     */
    public ErrorState getErrorState() {
        return mError;
    }
}
