/*
 * BaseResponse subclass whose optional body holds an optional DeliveryBean extension, so callers
 * must check two levels for null.
 */
package com.torbedor.ireadercartoon.delivery.bean

import com.torbedor.login.bean.BaseResponse

class DeliveryResponse : BaseResponse() {

    class Body {
        var extension: DeliveryBean? = null
    }

    var body: Body? = null
}
