/*
 * A serializable type with no fields or behaviour of its own.
 */
package com.galmenix.android.sdk.module.uploader;

import java.io.Serializable;

public class QrCode implements Serializable {
}
