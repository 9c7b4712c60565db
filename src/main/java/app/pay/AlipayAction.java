/*
 * Alipay pay action: parse stores the data string from the server JSON, and execute hands it with
 * pay mode 0 to a new AlipayHelper along with the callback from setCallback. Call parse and
 * setCallback before execute.
 */
package app.pay;

import android.app.Activity;

import com.torbedor.utils.LOG;
import com.torbedor.utils.STR;
import com.torbedor.utils.ToastUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 阿里支付
 */

public class AlipayAction extends PayAction implements Serializable {

    public static final long serialVersionUID = 5053967986088364765L;

    public String data = ""; //数据
    public int payMode;
    public AlipayHelper.PayCallback payCallback;

    /**
     * Held weakly, so execute does nothing once the Activity has been collected.
     */
    public WeakReference<Activity> activity;

    public AlipayAction(Activity activity) {
        // A null activity leaves the reference null, which execute treats as nothing to do.
        if (activity == null) {
            return;
        }
        this.activity = new WeakReference<>(activity);
    }

    /**
     * 阿里支付
     */
    @Override
    public void execute() {
        if (activity == null || activity.get() == null) {
            return;
        }

        if (STR.isEmptyNull(data)) {
            ToastUtil.centerShow("信息错误");
        } else {
            // TYPE_ALIPAY (2) is what AlipayHelper.pay receives as its request code.
            payType = TYPE_ALIPAY;
            payMode = 0;

            AlipayHelper alipayHelper = new AlipayHelper();
            alipayHelper.setCallback(payCallback);
            alipayHelper.pay(activity.get(), data, payType, payMode);
        }
    }

    /**
     * 解析参数
     */
    @Override
    public boolean parse(JSONObject json) {
        try {
            // getString throws when data is absent, so parse returns false and data keeps its
            // previous value.
            data = json.getString("data");
            return true;
        } catch (Exception e) {
            LOG.E("log", (e.getMessage()));
        }
        return false;
    }

    public void setCallback(AlipayHelper.PayCallback payCallback) {
        this.payCallback = payCallback;
    }
}
