package com.obdarex.cameralib

/**
 * Declaration order fixes each constant's ordinal, so reordering changes ordinals.
 */
internal enum class TrtcState {

    TRTC_STATE_IDEL,    //空闲

    TRTC_STATE_CALLER,    //客户端

    TRTC_STATE_CALLEE,    //主人端

    TRTC_STATE_AUDIO,    //语音

    TRTC_STATE_VIDEO    //视频
}
