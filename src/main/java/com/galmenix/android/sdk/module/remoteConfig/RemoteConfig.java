/*
 * Serializable server settings decoded from the remote config request; isBuyDrug defaults to
 * false.
 */
package com.galmenix.android.sdk.module.remoteConfig;

import java.io.Serializable;

/**
 * Settings the server decides: whether drugs are sold (orders and addresses).
 */
public class RemoteConfig implements Serializable {
    public boolean isBuyDrug;
}
