/*
 * Each list item tells BaseAdapter which registered layout type it uses.
 */
package com.galmenix.android.sdk.uikit.adapter;

public interface AdapterItem {
    int getItemType();
}
