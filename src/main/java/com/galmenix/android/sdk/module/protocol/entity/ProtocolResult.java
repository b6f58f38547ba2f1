/*
 * Serializable agreement update, decoded from the protocol request's reply.
 */
package com.galmenix.android.sdk.module.protocol.entity;

import java.io.Serializable;

/**
 * An updated agreement: the text, the titles of the user and privacy documents it names, and its
 * version.
 */
public class ProtocolResult implements Serializable {
    public String updateContent;
    public String userDoc;
    public String privateDoc;
    public String version;
}
