/*
 * Immutable pair of a meeting id and its behavior state.
 */
package com.obdarex.homecamera.bean

data class MeetingIdAndFeedState(
        val behaviorState: Int,
        val meetingId: Int
)
