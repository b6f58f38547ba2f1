/*
 * Event that carries one TRTCCallBean to its receivers.
 */
package com.tencent.liteav

class TRTCCallBeanEvent(val bean: TRTCCallBean)
