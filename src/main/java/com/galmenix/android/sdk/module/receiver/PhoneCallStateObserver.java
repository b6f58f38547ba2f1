/*
 * Holds one shared observer instance that stores an optional state listener, with a counter
 * starting at zero and a call state starting at IDLE.
 */
package com.galmenix.android.sdk.module.receiver;

/**
 * Used to check phone call state.
 */
public class PhoneCallStateObserver {

    private final String TAG = "PhoneCallStateObserver";

    /**
     * The holder class is initialized on first use of getInstance, so the class-loading rules of
     * the JVM create INSTANCE exactly once without explicit locking.
     */
    private static class Holder {
        public static final PhoneCallStateObserver INSTANCE = new PhoneCallStateObserver();
    }

    public static PhoneCallStateObserver getInstance() {
        return Holder.INSTANCE;
    }

    private StateListener listener;
    private int counter;

    public PhoneCallStateObserver() {
        counter = 0;
        state = PhoneCallStateEnum.IDLE;
    }

    public enum PhoneCallStateEnum {
        IDLE, INCOMING_CALL, DIALING_OUT, DIALING_IN
    }

    private PhoneCallStateEnum state;

    public interface StateListener {
    }

    /**
     * When register is false the listener is cleared whatever argument is passed; otherwise the
     * given listener replaces the previous one, even if it is null.
     */
    public void setListener(StateListener listener, boolean register) {
        if (!register) {
            this.listener = null;
        } else {
            this.listener = listener;
        }
    }

}
