/*
 * Mutable upload record where caseFlag, sn and the retry count can change but filePath cannot;
 * toString prints all four.
 */
package com.obdarex.homecamera.bean

/**
 * [云相册]上传文件的类
 */
class CloudUploadItem (
    filePath: String,
    caseFlag: Byte,
    sn: String
) {
    val filePath = filePath//文件路径
    var caseFlag = caseFlag//文件状态
    var sn = sn//文件ID
    var retry = 0//重试次数

    override fun toString(): String {
        return "CloudUploadItem(filePath='$filePath', caseFlag=$caseFlag, sn=$sn, retry=$retry)"
    }

}
