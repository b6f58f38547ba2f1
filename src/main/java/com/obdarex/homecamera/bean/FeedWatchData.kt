/*
 * Builds the feed text shown for a watch reading. getContent picks one message by FeedBeanType
 * watch type, filling in steps, sleep minutes, heart rate or blood oxygen, and returns an empty
 * string for any other type. Sleep hours go through the private format helper, which truncates the
 * value instead of rounding it.
 */
package com.obdarex.homecamera.bean

import com.blankj.utilcode.util.StringUtils

import java.math.RoundingMode
import java.text.DecimalFormat

class FeedWatchData : BaseFeedData() {
    var location: String = ""

    var targetStep = 0

    var dataCount: Int = 0

    var lightSleep = 0

    var deepSleep = 0

    var step = 0

    var reportUrl: String = ""

    var deviceUserId: String? = null

    override fun getContent(type: Int): String {
        var extraContent = ""
        when {
            // The location prefix is added only when location is not empty. The goal counts as
            // met only when step is strictly above targetStep.
            type == FeedBeanType.WATCH_TYPE_NEW_STEP.type -> {
                extraContent +=
                        (if (!StringUtils.isEmpty(location)) "当前位置在$location" else "") + "已走${step}步${
                            if (step > targetStep) "，今日目标已完成，真棒" else "，距离目标还差${targetStep - step}步"
                        }"
            }
            type == FeedBeanType.WATCH_TYPE_STEP.type -> {
                // The goal counts as reached only when dataCount is above targetStep, so exactly
                // equal counts as not reached.
                extraContent +=
                        "今天共走了${dataCount}步${if (dataCount > targetStep) "，今日设定的目标已达成，真棒！" else "，今日设定的目标未达成，加油！"}"
            }
            type == FeedBeanType.WATCH_TYPE_SLEEP.type -> {
                // With deepSleep 30 and lightSleep 100, the total is 130/60 = 2.16, shown as 2.1,
                // and deep sleep is 0.5. The ratio 30/130 ≈ 0.23 is at least 0.2, so the first
                // quality phrase is used. If both are 0, the ratio is NaN and falls to the second
                // phrase.
                extraContent +=
                        "昨晚共睡了${format(
                                (deepSleep + lightSleep) / 60F
                        )}小时，其中深度睡眠${format(
                                deepSleep / 60F
                        )}小时，睡眠质量${if (deepSleep.toDouble() / (deepSleep + lightSleep) >= 0.2) "还不错" else "一般"}"
            }
            type == FeedBeanType.WATCH_TYPE_HEART_RATE.type -> {
                extraContent +=
                        "当前心率${dataCount}次/分钟，心率" + if (dataCount < 40) "过慢，是否需要帮助您询问下状况？" else if (dataCount > 100) "过快，是否需要帮助您询问下状况？" else "正常"
            }
            type == FeedBeanType.WATCH_TYPE_OXYGEN.type -> {
                // The warning is appended only below 90; otherwise only the value is shown.
                extraContent += "当前血氧饱和度" + "$dataCount" + if (dataCount < 90) "，可能会出现缺氧等症状，是否需要帮您咨询下状况？" else ""
            }
        }

        return extraContent
    }

    private fun format(value: Float, rounding: Int = 1): String {
        val decimalFormat = DecimalFormat(
                when (rounding) {
                    0 -> "#"
                    1 -> "#.#"
                    else -> "#.##"
                }
        )
        // FLOOR truncates, so 2.19 becomes "2.1". The optional # drops a zero fraction, so 2.0
        // becomes "2".
        decimalFormat.roundingMode = RoundingMode.FLOOR
        return decimalFormat.format(value)
    }

}
