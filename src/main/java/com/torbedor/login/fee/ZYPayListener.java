package com.torbedor.login.fee;

import com.torbedor.login.open.config.ZYPlatformMedia;

/**
 * 支付监听
 */
public interface ZYPayListener {

    /**
     * 支付成功回调
     *
     * @param payMedia 支付类型
     * @param order    订单号
     */
    void onSucceed(ZYPlatformMedia payMedia, String order);

    /**
     * 支付失败回调
     *
     * @param payMedia 支付类型
     * @param code     错误码
     * @param msg      错误消息
     */
    void onError(ZYPlatformMedia payMedia, String code, String msg);

    /**
     * 章节购买回调
     *
     * @param isAutoBuy true 表示自动购买，false 表示 非自动购买
     */
    void onAutoBuyClick(boolean isAutoBuy);

    /**
     * 单本回调
     *
     * @param bookId 单本id
     */
    void onBuyBookSucceed(String bookId);
}
