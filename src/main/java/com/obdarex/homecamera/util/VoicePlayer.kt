/*
 * Plays one voice clip at a time through a single MediaPlayer shared by the whole app. play
 * records the URL, gets the player, binds completion and error listeners to the caller's callback,
 * then prepares synchronously and starts. Calling play again with the URL in progress stops it
 * rather than restarting it. Completion, a playback error and a failed setup all end in release,
 * which clears the URL and frees the player so the next play builds a new one.
 */
package com.obdarex.homecamera.util

import android.media.AudioManager
import android.media.MediaPlayer
import com.obdarex.common.util.Logger

object VoicePlayer {

    /**
     * Null whenever nothing is playing, and compared in play to toggle a clip off.
     */
    private var currentUrl: String? = null
    private var player: MediaPlayer? = null

    // Playing the URL that is already playing stops it instead.
    fun play(voiceUrl: String, completionListener: PlaybackCallback) {
        if (voiceUrl == currentUrl) {
            release()
            return
        }
        currentUrl = voiceUrl
        Logger.debug("播放音频：" + voiceUrl + " \n " + currentUrl)
        try {
            // Listeners are attached on every play, so a reused player reports to the callback
            // given with the clip it plays.
            obtainPlayer(completionListener)?.apply {
                // A live player reaches this only when switching URLs mid-clip, and reset stops
                // that clip so a new data source can be set.
                reset()
                setAudioStreamType(AudioManager.STREAM_MUSIC)
                setDataSource(currentUrl)
                setVolume(90f, 90f)
                isLooping = false
                prepare()
                start()
            }
        } catch (e: Exception) {
            Logger.error("播放失败：$currentUrl")
            release()
        }
    }

    fun release() {
        currentUrl = null
        player?.release()
        player = null
    }

    private fun obtainPlayer(completionListener: PlaybackCallback): MediaPlayer? {
        return (player ?: MediaPlayer())
            .also {
                player = it
                player?.apply {
                    val listener = object : MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
                        override fun onCompletion(player: MediaPlayer) {
                            Logger.debug("播放结束：${getCurrentUrl()}")
                            // Released before notifying, so the callback sees getCurrentUrl as
                            // null and may start another clip.
                            VoicePlayer.release()
                            completionListener.onPlaybackEnded(player)
                        }

                        override fun onError(player: MediaPlayer, what: Int, extra: Int): Boolean {
                            Logger.debug("播放失败：${getCurrentUrl()}")
                            VoicePlayer.release()
                            completionListener.onPlaybackEnded(player)
                            return false
                        }
                    }
                    setOnCompletionListener(listener)
                    setOnErrorListener(listener)
                }
            }
    }

    fun getCurrentUrl() = currentUrl
}
