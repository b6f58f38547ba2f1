/*
 * The Integer is boxed and can be null; compare it by value, not by identity.
 */
package com.obdarex.homecamera.bean;

/**
 * The user's real-name state for the video doctor: 1 is verified.
 */
public class RealStatusResult {
    public Integer realStatus;
}
