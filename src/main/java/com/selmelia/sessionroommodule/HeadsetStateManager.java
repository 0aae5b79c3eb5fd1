/*
 * Tracks whether a wired or Bluetooth headset is attached and reports changes to one
 * HeadsetStateEvent listener. A single shared instance, obtained through
 * getDefaultHeadsetStateManager, listens for headset plug and Bluetooth headset connection
 * broadcasts. It also asks the Bluetooth adapter for a headset profile proxy, which arrives later
 * through onServiceConnected. Each init call registers the receiver and reports the current states
 * at once, and close unregisters it and drops the listener.
 */
package com.selmelia.sessionroommodule;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class HeadsetStateManager extends BroadcastReceiver implements BluetoothProfile.ServiceListener {
    /**
     * Shared instance, created lazily inside the synchronized getDefaultHeadsetStateManager.
     */
    private static HeadsetStateManager mInstance = null;
    private Context mContext;
    private IntentFilter mFilter;

    private HeadsetStateEvent mEvent;

    //Bluetooth variable
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothHeadset mBluetoothHeadset;
    /**
     * Stays true until a Bluetooth state has been sent for the first time after creation, so
     * onServiceConnected reports at most once. It is never set back to true.
     */
    private AtomicBoolean mInitial = new AtomicBoolean(true);

    private HeadsetStateManager(Context context) {
        mFilter = new IntentFilter();
        mFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        mFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);

        // The application context outlives any activity passed in, and the singleton keeps this
        // context for its whole life.
        mContext = context.getApplicationContext();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            // The adapter is null on devices without Bluetooth. The proxy is delivered
            // asynchronously to onServiceConnected, so mBluetoothHeadset stays null until then.
            mBluetoothAdapter.getProfileProxy(mContext, this, BluetoothProfile.HEADSET);
        }
    }

    /**
     * Only the first call builds the instance, so later calls ignore their context. Every call
     * runs init, which replaces the listener and registers the receiver.
     */
    public static synchronized HeadsetStateManager getDefaultHeadsetStateManager(Context c, HeadsetStateEvent event) {
        if (mInstance == null) {
            mInstance = new HeadsetStateManager(c);
        }
        mInstance.init(event);
        return mInstance;
    }

    private void init(HeadsetStateEvent event) {
        mContext.registerReceiver(this, mFilter);
        mEvent = event;

        if (mEvent != null) {
            mEvent.onWiredHeadStateChanged(isWireHeadsetConnected());
            mEvent.onBluetoothHeadsetStateChanged(isBluetoothHeadsetConnected());
        }

        // When Bluetooth is enabled, nothing more is sent here: the real state follows once the
        // proxy connects. Otherwise false is reported, and mInitial is cleared so
        // onServiceConnected won't report again.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
        } else if (mEvent != null) {
            mEvent.onBluetoothHeadsetStateChanged(false);
            mInitial.set(false);
        }
    }

    public boolean isWireHeadsetConnected() {
        AudioManager audioManager = ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE));

        return audioManager.isWiredHeadsetOn();
    }

    /**
     * Returns false while the proxy is not connected. It returns true as soon as any listed device
     * reports STATE_CONNECTED.
     */
    public boolean isBluetoothHeadsetConnected() {
        int state;
        if (mBluetoothHeadset != null) {
            List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();

            for (BluetoothDevice device : devices) {
                state = mBluetoothHeadset.getConnectionState(device);
                if (state == BluetoothHeadset.STATE_CONNECTED)
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(AudioManager.ACTION_HEADSET_PLUG)) {
            //wire headset
            int state = intent.getIntExtra("state", 0);

            if (mEvent != null)
                mEvent.onWiredHeadStateChanged(state != 0);
        }

        // Only headset profile connection changes count as a Bluetooth headset change.
        if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
            // Connecting and disconnecting states fall through both checks and send nothing.
            int btState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            if (mEvent != null) {
                if (btState == BluetoothProfile.STATE_CONNECTED) {
                    mEvent.onBluetoothHeadsetStateChanged(true);
                } else if (btState == BluetoothProfile.STATE_DISCONNECTED) {
                    mEvent.onBluetoothHeadsetStateChanged(isBluetoothHeadsetConnected());
                }
            }
        }
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile == BluetoothProfile.HEADSET) {
            mBluetoothHeadset = (BluetoothHeadset) proxy;

            if (mEvent != null) {
                // Reports only if init has not already sent a Bluetooth state; for example, when
                // Bluetooth was off at init, mInitial is already false.
                if (mInitial.getAndSet(false))
                    mEvent.onBluetoothHeadsetStateChanged(isBluetoothHeadsetConnected());
            }
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
        if (profile == BluetoothProfile.HEADSET) {
            // From here on, isBluetoothHeadsetConnected returns false until the proxy connects
            // again.
            mBluetoothHeadset = null;
        }
    }

    /**
     * After this, broadcasts and proxy callbacks reach no listener until
     * getDefaultHeadsetStateManager runs init again.
     */
    public void close() {
        mContext.unregisterReceiver(this);

        mEvent = null;
    }

    public interface HeadsetStateEvent {
        void onWiredHeadStateChanged(boolean isConnected);

        void onBluetoothHeadsetStateChanged(boolean isConnected);
    }
}
