/*
 * Serializable wrapper holding an optional DownloadInfo, reached through Detail's Data field.
 */
package com.torbedor.ireadercartoon.delivery.bean

import java.io.Serializable

class Data : Serializable {
    var DownloadInfo: DownloadInfo? = null
}
