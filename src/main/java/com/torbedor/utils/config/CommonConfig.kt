/*
 * Reads and writes delivery strings and privacy-reject timestamps in the one store named by
 * MMKV_CONFIG_NAME, using helpers inherited from KVStorage. Getters read through obtainSP, while
 * setters stage a value on obtainEditor and then pass that editor to doCommit.
 */
package com.torbedor.utils.config

import com.torbedor.utils.LOG
import com.torbedor.utils.mmkv.KVStorage

object CommonConfig : KVStorage() {
    const val MMKV_CONFIG_NAME="common_config"
    const val KEY_DELIVERY_DATA="key_delivery_data"
    const val KEY_PRIVACY_REJECT_TIME="key_privacy_reject_time"

    @JvmStatic
    fun getDeliveryDataConfig(key: String, defaultValue:String = ""):String?{
        val insSP = obtainSP(MMKV_CONFIG_NAME)
        return insSP.getString(
            key, defaultValue
        )
    }

    @JvmStatic
    fun getPrivacyRejectTime(key: String, defaultValue: Long = 0L):Long{
        // The store is read twice, once for the log and once for the return, with the same key and
        // default both times.
        LOG.d("getPrivacyRejectTime "+obtainSP(MMKV_CONFIG_NAME).getLong(key, defaultValue))
        return obtainSP(MMKV_CONFIG_NAME).getLong(key, defaultValue)
    }

    @JvmStatic
    fun setDeliveryDataConfig(key: String, value: String) {
        val editor = obtainEditor(MMKV_CONFIG_NAME)
        editor.putString(key, value)
        doCommit(editor)
    }

    @JvmStatic
    fun setPrivacyRejectTime(key: String, value: Long) {
        LOG.d("setPrivacyRejectTime "+value)
        val editor = obtainEditor(MMKV_CONFIG_NAME)
        editor.putLong(key, value)
        doCommit(editor)
    }
}
