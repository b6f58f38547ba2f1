/*
 * Holds an upload task ID, a redirection URL and a list of new content IDs.
 */
package com.obdarex.homecamera.bean

data class UploadResult(val uploadTaskID: String, val redirectionUrl: String, val newContentIDList: List<ContentIdBean>) {

}
