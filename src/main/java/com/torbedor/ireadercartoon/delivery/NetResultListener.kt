/*
 * Receives the outcome of getDeliveryData: either the validated bean, or a failure code and
 * message.
 */
package com.torbedor.ireadercartoon.delivery

import com.torbedor.ireadercartoon.delivery.bean.DeliveryBean

interface NetResultListener {
    fun onSucceed(userId: String?, deliveryBean: DeliveryBean)
    fun onFailure(code: Int, msg: String?)
}
