/*
 * Defines the event names, step numbers, error codes and messages that DeliveryManager puts into
 * its tracking events, plus the shortTab values that setMainIndex maps to main-screen tabs.
 */
package com.torbedor.ireadercartoon.delivery

class DeliveryConstant {
    companion object {

        /** 请求入口 前台 */
        const val START_REQUEST = "start_request"
        /** 请求成功 */
        const val REQUEST_SUCCESS = "request_success"
        /** 请求失败 */
        const val REQUEST_FAIL = "request_fail"
        /** 去打开  */
        const val TO_OPEN = "to_open"
        /** 打开成功 */
        const val OPEN_SUCCESS = "open_success"
        /** 打开失败 */
        const val OPEN_FAIL = "open_fail"
        /** 书已经跳转打开成功  */
        const val TO_READER_SUCCESS = "to_reader_success"
        /** 重复打开 故事已经打开过 */
        const val IS_OPENED_BOOK = "is_opened_book"
        /** 书籍对应的 /书籍管理器 获取失败 */
        const val BOOK_PROVIDER_FAIL = "book_provider_fail"

        /**
         * Step numbers are sent as the event's request_id. 0 marks each request entry and 1 the
         * request outcome. 50 and 51 cover the open-book decision, and 100 and 103 cover the
         * reader's callbacks.
         */
        const val STEP0 = 0
        const val STEP1 = 1
        const val STEP2 = 2
        const val STEP3 = 3
        const val STEP4 = 4
        const val STEP5 = 5
        const val STEP6 = 6
        const val STEP50 = 50
        /** 重复打开 或者书籍管理器获取失败  */
        const val STEP51 = 51
        /** 打开失败  */
        const val STEP52 = 51
        const val STEP54 = 54
        const val STEP100 = 100
        const val STEP103 = 103
        /**
         * 请求错误bean为空
         */
        const val ERROR_NULL_BEAN_CODE = 10000
        /**
         * 请求错误bookId为空
         */
        const val ERROR_NULL_BOOKID_CODE = 10001
        /**
         * 请求服务器错误
         */
        const val ERROR_SERVER_RETURN_FAIL_CODE = 10002
        /**
         * 书籍管理器获取失败
         */
        const val OBTAIN_PROVER_FAIL_CODE = 10003
        /**
         * 本书已经打开过
         */
        const val OPEN_BOOK_FAIL_CODE = 10004

        /**
         * Each message pairs with a code above. An event carries the message as error_msg and the
         * code as error_code.
         */
        const val ERROR_MSG_NULL_BEAN = "请求错误bean为空"
        const val ERROR_MSG_NULL_BOOKID = "请求错误bookId为空"
        const val ERROR_MSG_SERVER_RETURN_FAIL = "请求服务器错误"
        const val MSG_OBTAIN_READER_PROVER_FAIL = "书籍管理器获取失败"
        const val MSG_OPEN_BOOK_FAIL = "本书已经开启过"
        /**跳转书城*/
        const val DELIVERY_BACK_BOOKMALL = "bookmall"
        /**跳转书架*/
        const val DELIVERY_BACK_BOOKSHELF = "bookshelf"
        /**跳转发现*/
        const val DELIVERY_BACK_DISCOVER = "discover"
    }
}
