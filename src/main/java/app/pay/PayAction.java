/*
 * Base for a payment: subclasses fill their fields in parse, then execute starts the payment;
 * onError does nothing by default.
 */
package app.pay;

import org.json.JSONObject;

public abstract class PayAction {

    public static final int TYPE_WECHAT = 1;
    public static final int TYPE_ALIPAY = 2;

    public int payType;

    public abstract boolean parse(JSONObject json);

    public abstract void execute();

    public void onError(String message) {
    }
}
