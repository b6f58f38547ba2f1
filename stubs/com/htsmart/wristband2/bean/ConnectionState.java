// Stand-in for the HTSmart wristband2 SDK (not served by any registry): connection states.
package com.htsmart.wristband2.bean;

public enum ConnectionState {
    DISCONNECTED, CONNECTING, CONNECTED
}
