/*
 * Non-serializable pair of a book id and an opened flag, defaulting to empty and false.
 */
package com.torbedor.ireadercartoon.delivery.bean

class DeliveryConfigBean {
    var bookId =""
    var isOpened =false

}
