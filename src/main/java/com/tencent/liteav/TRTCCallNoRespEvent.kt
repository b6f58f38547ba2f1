/*
 * Event carrying a single integer user ID.
 */
package com.tencent.liteav

class TRTCCallNoRespEvent(val userId: Int)
