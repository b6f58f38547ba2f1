/*
 * Serializable holder of a card message's content string.
 */
package com.galmenix.android.sdk.module.card.entity;

import java.io.Serializable;

public class CardMessageInfo implements Serializable {
    /** The card as JSON. */
    public String content;
}
