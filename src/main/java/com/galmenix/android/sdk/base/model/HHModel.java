package com.galmenix.android.sdk.base.model;

import java.io.Serializable;

/**
 * The SDK server's reply: status 200 carries data, any other status the message.
 */
public class HHModel<T> implements Serializable {
    public int status;
    public String message;
    public T data;
}
