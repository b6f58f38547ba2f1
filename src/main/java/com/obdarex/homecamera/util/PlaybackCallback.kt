/*
 * Callback told when a VoicePlayer clip finishes or fails during playback.
 */
package com.obdarex.homecamera.util

import android.media.MediaPlayer

interface PlaybackCallback {
    fun onPlaybackEnded(player: MediaPlayer)
}
