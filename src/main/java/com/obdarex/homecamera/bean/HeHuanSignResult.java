/*
 * Plain holder with public mutable fields; nothing here checks them for null.
 */
package com.obdarex.homecamera.bean;

/**
 * The video-doctor service's sign-in for the logged-in user: the product id and the user token the
 * service knows them by.
 */
public class HeHuanSignResult {
    public String pid;
    public String userToken;
}
