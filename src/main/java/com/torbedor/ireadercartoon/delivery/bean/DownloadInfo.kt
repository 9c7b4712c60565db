/*
 * Innermost serializable node of the delivery chain, holding only a Type string that defaults to
 * empty.
 */
package com.torbedor.ireadercartoon.delivery.bean

import java.io.Serializable

class DownloadInfo : Serializable{
        var Type:String =""

}
