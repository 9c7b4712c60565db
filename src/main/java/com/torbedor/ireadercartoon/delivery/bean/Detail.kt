/*
 * Serializable detail pairing an Action string with optional Data, linking DeliveryBean down to
 * DownloadInfo.
 */
package com.torbedor.ireadercartoon.delivery.bean

import java.io.Serializable

class Detail : Serializable {
    var Action:String=""
    var Data:Data?=null
}
