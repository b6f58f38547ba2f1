/*
 * Serializable holder the drug card maps onto; EleData.getEleUrl copies its two fields.
 */
package com.galmenix.android.sdk.module.card;

import java.io.Serializable;

/**
 * The drug card of a chat message: the order and its e-prescription page.
 */
public class DrugJson implements Serializable {
    public String drugOrderId;
    public String eleUrl;
}
