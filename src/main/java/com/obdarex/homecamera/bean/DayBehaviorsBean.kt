/*
 * Pairs a dateTime string with a replaceable, nullable list of BehaviorBean entries.
 */
package com.obdarex.homecamera.bean

data class DayBehaviorsBean(
        val `dateTime`: String = "",
        var `behaviorList`: List<BehaviorBean>?
)
