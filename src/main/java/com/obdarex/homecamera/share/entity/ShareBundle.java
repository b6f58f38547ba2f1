/*
 * Empty serializable type with no fields or methods.
 */
package com.obdarex.homecamera.share.entity;

import java.io.Serializable;

public class ShareBundle implements Serializable {
}
