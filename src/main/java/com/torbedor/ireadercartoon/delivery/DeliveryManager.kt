/*
 * Fetches a delivery record from the server whenever the app returns to the foreground. It
 * switches the device's customer channel to the one the record names and opens the record's book
 * in the reader. getDeliveryData validates the response, then calls changeChannelInfo, notifies
 * the listener, and passes the book id to processOpenBook. processOpenBook checks a stored JSON
 * config so the same book is not opened again. Failures go to responseFinish, which schedules
 * retries on the main looper with growing delays; release() cancels them after a success.
 * detailsStatus stops overlapping requests, mBean keeps the last bean for setMainIndex, and each
 * stage emits a tracking event through eventReport.
 */
package com.torbedor.ireadercartoon.delivery

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.google.gson.Gson
import com.torbedor.base.APP
import com.torbedor.base.router.IMainProvider
import com.torbedor.base.router.IReaderProvider
import com.torbedor.ireadercartoon.delivery.bean.DeliveryBean
import com.torbedor.ireadercartoon.delivery.bean.DeliveryConfigBean
import com.torbedor.ireadercartoon.delivery.bean.DeliveryResponse
import com.torbedor.network.URL
import com.torbedor.readBasics.net.network.NetworkClient
import com.torbedor.readBasics.net.network.callback.RequestListener
import com.torbedor.readBasics.net.network.exception.BaseException
import com.torbedor.readBasics.net.network.response.ExceptionResponse
import com.torbedor.readBasics.net.network.response.NetResponse
import com.torbedor.router.api.Router
import com.torbedor.utils.ActivityStack
import com.torbedor.utils.AppLifecycleManager
import com.torbedor.utils.Device
import com.torbedor.utils.DeviceInfor
import com.torbedor.utils.LOG
import com.torbedor.utils.ZYUrlParamUtil
import com.torbedor.utils.config.CommonConfig
import com.torbedor.utils.db.SPHelperTemp
import com.torbedor.utils.event.SensorEventUtil
import org.json.JSONObject
import java.util.HashMap

object DeliveryManager {
    const val TAG = "DeliveryManager"
    const val KEY_TOU_FANG_CHANNEL_ID = "TouFangChannelIdKey"
    const val KEY_TOU_FANG_BOOK_ID = "TouFangBookIdKey"
    const val PATH_BASE_URL = "/zyuc/api/user/extensionV2"
    const val FROM_DELIVERY = "from_delivery"
    /**
     * States for detailsStatus. Only LOADING blocks a new request. Only INIT lets a scheduled
     * retry run, so after FINISH any pending retry does nothing.
     */
    const val INIT = -1
    const val LOADING = 0
    const val FINISH = 1
    /**
     * Retry delays in seconds, indexed by currentIndex. Consecutive failures wait 1, 3, 6, 10, 30,
     * 60 and then 120 s. The eighth failure finds currentIndex at 7, calls release, and resets the
     * sequence to start again at 1 s.
     */
    private val timeList = listOf(1, 3, 6, 10, 30, 60, 120)
    private var currentIndex = 0;

    /**
     * Volatile so that status written in network callbacks is seen by the next caller of
     * getDeliveryData.
     */
    @Volatile
    private var detailsStatus = INIT

    /**
     * Set only after a validated response. setMainIndex reads it later, when the reader reports
     * openSuccess.
     */
    private var mBean: DeliveryBean? = null
    /**
     * A null id is ignored. Otherwise the global customer id is replaced, URLs are rebuilt, and
     * the id is persisted so that isTouFangChannel reports true.
     */
    private fun changeChannel(channelId: String?) {
        if (channelId != null) {
            Device.CUSTOMER_ID = channelId
            DeviceInfor.resetURL(APP.getAppContext())
            writeCustomerId2SP(Device.CUSTOMER_ID)
        }
    }

    /**
     * msg is left out when empty and code is left out when it is -1, so a caller passing code = 0
     * still sends it. Any exception is only logged, so tracking never stops the delivery flow.
     */
    private fun eventReport(type: String, reqStep: Int, reqResult: String, msg: String = "",
                            code: Int = -1) {
        try {
            val ext = JSONObject()
            ext.put("pointId", "3507")
            ext.put("position", "open_book_active")
            ext.put("request_id", reqStep)
            ext.put("ad_request_result", reqResult)
            if (!TextUtils.isEmpty(msg)) {
                ext.put("error_msg", msg)
            }
            if (code != -1) {
                ext.put("error_code", code)
            }
            SensorEventUtil.trackEvent("task_launch_active", ext)
        } catch (e: Exception) {
            LOG.E(TAG, e.message)
        }
    }

    private fun clearCustomerId() {
        SPHelperTemp.getInstance().setString(KEY_TOU_FANG_CHANNEL_ID, null)
    }

    /**
     * An empty string counts as "not set" in isTouFangChannel.
     */
    private fun clearTouFangChannel() {
        SPHelperTemp.getInstance().setString(KEY_TOU_FANG_CHANNEL_ID, "")
    }

    private fun getBookId(): String? {
        return SPHelperTemp.getInstance().getString(KEY_TOU_FANG_BOOK_ID, null)
    }

    /**
     * The START_REQUEST event fires on every call, including calls that return early because a
     * request is already in flight.
     */
    @JvmStatic
    fun getDeliveryData(netResultListener: NetResultListener?) {
        eventReport(DeliveryConstant.START_REQUEST, DeliveryConstant.STEP0, "success")
        if (detailsStatus == LOADING) {
            LOG.d("DeliveryManager 正在请求中 return")
            return
        }
        // The status is set before the request starts, so a second foreground event during the
        // call is ignored.
        detailsStatus = LOADING
        val url = URL.appendURLParam(URL.URL_BASE_PHP + PATH_BASE_URL)
        val header: MutableMap<String, String> = HashMap()
        // The sign parameters are collected in this map and then appended to the URL as query
        // parameters.
        ZYUrlParamUtil.addSignParam(header)
        val request =
            NetworkClient.get<DeliveryResponse>(ZYUrlParamUtil.appendUrlQuery(url, header))
        request.execute(object : RequestListener<DeliveryResponse> {
            // The status is reset to INIT before responseFinish, so the retry it schedules passes
            // its status check.
            override fun onFailure(exceptionResponse: ExceptionResponse, e: BaseException) {
                detailsStatus = INIT
                responseFinish(false)
                netResultListener?.onFailure(exceptionResponse.code, exceptionResponse.msg)
                LOG.d("DeliveryManager 请求失败 ${exceptionResponse.code} ${e.message}")
                eventReport(DeliveryConstant.REQUEST_FAIL, DeliveryConstant.STEP1, "fail", exceptionResponse.msg, exceptionResponse.code)
            }

            override fun onSuccess(netResponse: NetResponse<DeliveryResponse>) {
                LOG.d("DeliveryManager 请求成功 code ${netResponse.body?.code}")
                // Only a non-null body with code 0 counts as success. Anything else falls to the
                // else branch and is retried.
                if (netResponse.body != null && netResponse.body.code == 0) {
                    val responseBody = netResponse.body.body
                    val bean: DeliveryBean? = responseBody?.extension
                    if (bean == null) {
                        detailsStatus = INIT
                        netResultListener?.onFailure(netResponse.body.code,
                            DeliveryConstant.ERROR_MSG_NULL_BEAN)
                        LOG.e("DeliveryManager 请求错误bean为空")
                        responseFinish(false)
                        eventReport(DeliveryConstant.REQUEST_FAIL,
                            DeliveryConstant.STEP1,
                            "fail",
                            DeliveryConstant.ERROR_MSG_NULL_BEAN,
                            DeliveryConstant.ERROR_NULL_BEAN_CODE)
                        return
                    }
                    // 验证一下bookId 配置存储 渠道号 注册
                    if (TextUtils.isEmpty(bean.resourceId)) {
                        detailsStatus = INIT
                        LOG.e("DeliveryManager 请求错误bookId为空")
                        netResultListener?.onFailure(netResponse.body.code,
                            "bookId为空")
                        responseFinish(false)
                        eventReport(DeliveryConstant.REQUEST_FAIL,
                            DeliveryConstant.STEP1,
                            "fail",
                            DeliveryConstant.ERROR_MSG_NULL_BOOKID,
                            DeliveryConstant.ERROR_NULL_BOOKID_CODE)
                        return
                    }
                    // resourceId is the book id. A valid bean marks the request finished, so
                    // pending retries skip, and responseFinish(true) then removes them.
                    detailsStatus = FINISH
                    LOG.V("DeliveryManager",
                        "current channelId :" + bean.channel_id + "  bookId: " + bean.resourceId)
                    changeChannelInfo(bean)
                    netResultListener?.onSucceed("", bean)
                    responseFinish(true)
                    eventReport(DeliveryConstant.REQUEST_SUCCESS, DeliveryConstant.STEP1, "success", code = 0)
                    // The bean is stored before processOpenBook so that setMainIndex can read its
                    // shortTab once the reader reports openSuccess.
                    mBean = bean
                    processOpenBook(bean.resourceId)
                } else {
                    detailsStatus = INIT
                    responseFinish(false)
                    eventReport(DeliveryConstant.REQUEST_FAIL,
                        DeliveryConstant.STEP1,
                        "fail",
                        DeliveryConstant.ERROR_MSG_SERVER_RETURN_FAIL,
                        netResponse.body?.code ?: DeliveryConstant.ERROR_SERVER_RETURN_FAIL_CODE)
                    // The listener gets -1 when there is no body, while the event above falls back
                    // to ERROR_SERVER_RETURN_FAIL_CODE.
                    netResultListener?.onFailure(netResponse.body?.code ?: -1, "请求错误")
                }
            }
        }
        )
    }

    private fun getTouFangChannel(): String? {
        return SPHelperTemp.getInstance().getString(KEY_TOU_FANG_CHANNEL_ID, null)
    }

    /**
     * Each onForeground triggers a fresh fetch, with no listener.
     */
    @JvmStatic
    fun initLifeCycle() {
        AppLifecycleManager.getInstance().register(object : AppLifecycleManager.Callback {
            override fun onForeground() {
                getDeliveryData(null)
            }

            override fun onBackground() {

            }
        })
    }

    /**
     * A missing key reads as "" through the default, so it counts as not set, just like a cleared
     * channel.
     */
    private fun isTouFangChannel(): Boolean {
        val result = !TextUtils.isEmpty(
            SPHelperTemp.getInstance().getString(KEY_TOU_FANG_CHANNEL_ID, ""))
        if (!result) {
            LOG.E(TAG, "非投放渠道!")
        }
        return result
    }

    /**
     * These entry points are for the reader side to report the result of an open, using steps 100
     * and 103. openSuccess also switches the main tab.
     */
    @JvmStatic
    fun jumpToBookSuccess(bookId: String?) {
        LOG.d("DeliveryManager jumpToBookSuccess bookId $bookId")
        eventReport(DeliveryConstant.TO_READER_SUCCESS, DeliveryConstant.STEP100, "success")
    }


    @JvmStatic
    fun openBookFail(bookId: String?, errMsg: String?, code: Int) {
        LOG.d("DeliveryManager openBookFail bookId $bookId errMsg $errMsg code $code")
        eventReport(DeliveryConstant.OPEN_FAIL, DeliveryConstant.STEP103, "fail", errMsg ?: "", code)
    }

    @JvmStatic
    fun openSuccess(bookId: String?) {
        LOG.d("DeliveryManager openSuccess bookId $bookId")
        eventReport(DeliveryConstant.OPEN_SUCCESS, DeliveryConstant.STEP103, "success")
        setMainIndex()
    }

    @JvmStatic
    fun performTouFangMode() {
        if (!isTouFangChannel()) {
            return
        }
        // Assumes a book id is stored whenever a channel is. setTouFangChannel writes both, but
        // getBookId returning null would throw at the !!.
        setTouFangChannel(getTouFangChannel()!!, getBookId()!!)
    }

    /**
     * No stored config, or a stored bookId that differs from the new one, opens the book. So does
     * the same bookId with isOpened false. Only the same id with isOpened true is skipped. For
     * example, stored {bookId "A", isOpened true} skips "A" but opens "B".
     */
    private fun processOpenBook(bookId: String) {
        val data = CommonConfig.getDeliveryDataConfig("key_delivery_data")
        LOG.d("DeliveryManager processOpenBook data $data")
        // Gson yields null here when nothing usable is stored, which leads to the open-immediately
        // branch below.
        val bean = Gson().fromJson(data, DeliveryConfigBean::class.java)
        eventReport(DeliveryConstant.REQUEST_SUCCESS, DeliveryConstant.STEP50, "success")
        if (bean == null) {
            realOpenBook(bookId)
            return
        }
        val beanBookId = bean.bookId
        val status = bean.isOpened
        if (bookId != beanBookId) {
            // 存储的配置和最新的投放bookId不一致 开书
            realOpenBook(bookId)
        } else {
            if (!status) {
                // 存储message isOpend=false 开书
                realOpenBook(bookId)
            } else {
                // 存储message isOpened=true 跳过
                eventReport(DeliveryConstant.IS_OPENED_BOOK, DeliveryConstant.STEP51, "fail",
                    DeliveryConstant.MSG_OPEN_BOOK_FAIL, DeliveryConstant.OPEN_BOOK_FAIL_CODE)
            }
        }
    }

    private fun realOpenBook(bookId: String) {
        // The id is recorded with isOpened = false before the provider lookup, so it is saved even
        // when the reader provider is missing. Only a caller of saveDeliveryData passing true
        // makes later responses with the same id skip.
        saveDeliveryData(bookId, false)
        val provider = Router.getInstance()
            .getProvider(IReaderProvider.PATH) as? IReaderProvider
        if (provider != null) {
            val extraInfo = Bundle()
            extraInfo.putBoolean(FROM_DELIVERY, true)
            eventReport(DeliveryConstant.TO_OPEN, DeliveryConstant.STEP51, "success")
            // The book opens over the current top activity, and FROM_DELIVERY tells the reader
            // where the request came from.
            provider.openBook(ActivityStack.getInstance().topActivity,
                -1,
                -1,
                bookId,
                extraInfo)
        } else {
            eventReport(DeliveryConstant.BOOK_PROVIDER_FAIL, DeliveryConstant.STEP51, "fail",
                DeliveryConstant.MSG_OBTAIN_READER_PROVER_FAIL, DeliveryConstant.OBTAIN_PROVER_FAIL_CODE)
        }
    }

    /**
     * Cancels the pending retry, drops the handler and the runnable, and resets the delay index to
     * 0.
     */
    private fun release() {
        LOG.d("DeliveryManager release $currentIndex")
        if (runnable != null && handler != null) {
            handler?.removeCallbacks(runnable!!)
            runnable = null
        }
        handler = null
        currentIndex = 0
    }

    var runnable: Runnable? = null
    var handler: Handler? = null
    /**
     * One shared handler and runnable are created lazily on the main looper on the first failure
     * and reused by later failures until release.
     */
    private fun responseFinish(isSuccess: Boolean) {
        if (isSuccess) {
            release()
            return
        }
        LOG.d("DeliveryManager responseFinish currentIndex $currentIndex")
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }
        if (runnable == null) {
            runnable = Runnable {
                // The delayed run fetches again only while the last attempt left status INIT and
                // release has not cleared the runnable.
                if (detailsStatus == INIT && runnable != null) {
                    getDeliveryData(null)
                }

            }
        }
        if (currentIndex >= timeList.size) {
            release()
        } else {
            runnable?.let {
                // The delay is converted to milliseconds. For example, currentIndex 2 gives 6 *
                // 1000 = 6000 ms.
                val time = timeList[currentIndex] * 1000.toLong()
                LOG.d("DeliveryManager responseFinish time $time")
                handler?.postDelayed(it, time)
            }
            currentIndex++
        }
    }

    /**
     * Overwrites the single JSON config under "key_delivery_data" that processOpenBook reads back.
     */
    @JvmStatic
    fun saveDeliveryData(bookId: String, isOpen: Boolean) {
        val bean = DeliveryConfigBean()
        bean.bookId = bookId
        bean.isOpened = isOpen
        val data = Gson().toJson(bean)
        LOG.d("DeliveryManager 保存配置 saveDeliveryData data $data")
        CommonConfig.setDeliveryDataConfig("key_delivery_data", data)
    }

    private fun saveBookId(bookId: String) {
        SPHelperTemp.getInstance().setString(KEY_TOU_FANG_BOOK_ID, bookId)
    }

    /**
     * Defaults to TAB_FIND. An unknown shortTab or a missing bean keeps that default, and a
     * missing main provider leaves the tab unchanged.
     */
    private fun setMainIndex() {
        val provider = Router.getInstance()
            .getProvider(IMainProvider.PATH) as IMainProvider?
        var index = IMainProvider.TAB_FIND
        if (mBean != null) {
            when (mBean!!.shortTab) {
                DeliveryConstant.DELIVERY_BACK_BOOKMALL -> index = IMainProvider.TAB_BOOK_STORE
                DeliveryConstant.DELIVERY_BACK_DISCOVER -> index = IMainProvider.TAB_FIND
                DeliveryConstant.DELIVERY_BACK_BOOKSHELF -> index = IMainProvider.TAB_BOOK_SHELF
            }
        }
        LOG.d("DeliveryManager setMainIndex index $index")
        provider?.changeTab(index, null)
    }

    /**
     * Nothing changes unless both ids are non-empty. The channel is switched first, then the book
     * id is saved for performTouFangMode.
     */
    private fun setTouFangChannel(channelId: String, bookId: String) {
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(channelId)) {
            return
        }
        LOG.D(TAG,
            "原来的渠道号 " + Device.CUSTOMER_ID + "，尝试刷成新渠道号 " + channelId)
        if (TextUtils.isEmpty(channelId)) {
            return
        }
        LOG.D(TAG, "刷成新渠道号 $channelId")
        changeChannel(channelId)
        saveBookId(bookId)

    }

    private fun writeCustomerId2SP(customerId: String?) {
        SPHelperTemp.getInstance().setString(KEY_TOU_FANG_CHANNEL_ID, customerId)
    }

    /**
     * A null bean, or one missing either id, blanks the stored channel, so performTouFangMode then
     * does nothing. getDeliveryData has already checked the bean and resourceId, so from there
     * only a missing channel_id clears it.
     */
    fun changeChannelInfo(bean: DeliveryBean?) {
        if (bean == null || TextUtils.isEmpty(bean.resourceId) || TextUtils.isEmpty(bean.channel_id)) {
            clearTouFangChannel()
        } else {
            setTouFangChannel(bean.channel_id, bean.resourceId)
        }
    }
}
