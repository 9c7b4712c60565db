/*
 * Serializable delivery record with an optional Detail and string fields that default to empty,
 * not null.
 */
package com.torbedor.ireadercartoon.delivery.bean

import java.io.Serializable

class DeliveryBean : Serializable {
    var detail:Detail?=null
    var source:String=""
    var platform:String=""
    var channel_id:String=""
    var resourceId:String=""
    var shortTab:String=""

}
