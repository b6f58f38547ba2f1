/*
 * Empty serializable holder, passed from the builder to ShareView unchanged.
 */
package com.obdarex.homecamera.share.model;

import java.io.Serializable;

public class ShareInfo implements Serializable {

}
