/*
 * Backs the environment settings screen shown by DalbeRixFragment. Its public fields start as
 * snapshots of the DalbeRix and Device static state taken when the presenter is built, the view
 * edits them, and savePrefs writes them into the same preference file that DalbeRix.loadPrefs
 * reads during the next initEnvironment. clearPrefs empties that file so every value falls back to
 * its default.
 */
package app.dalberix;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.base.mvp.presenter.FragmentPresenter;
import com.torbedor.ireadercartoon.dg.DalbeRixFragment;
import com.torbedor.network.URL;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.Device;
import com.torbedor.utils.db.SPHelperTemp;

public class DalbeRixPresenter extends FragmentPresenter<DalbeRixFragment> {

    public int urlType = DalbeRix.urlType;
    public String channel = Device.CUSTOMER_ID;
    public String innerVersion = Device.APP_UPDATE_VERSION;
    public String baseUrl = URL.URL_BASE_PHP;
    /**
     * -1 means no topic was chosen, and savePrefs then leaves any stored topic untouched.
     */
    public int topic = -1;
    public boolean loginIgnore = DalbeRix.loginIgnore;

    public DalbeRixPresenter(DalbeRixFragment view) {
        super(view);
    }

    public void clearPrefs() {
        SharedPreferences sp = ContextUtils.getContext()
            .getSharedPreferences(DalbeRix.SP_FILE,
                SPHelperTemp.getPreferenceMode());
        // Removes every key, including channel, version and custom host.
        sp.edit().clear().apply();

        DalbeRix.doNothing();
    }

    /**
     * urlType and loginIgnore are always written, but strings only when non-empty, so passing ""
     * cannot erase a stored value; only clearPrefs does. Nothing here changes the running static
     * fields.
     */
    public void savePrefs(String channel, String innerVersion, String customHost) {
        SharedPreferences sp = ContextUtils.getContext()
            .getSharedPreferences(DalbeRix.SP_FILE,
                SPHelperTemp.getPreferenceMode());
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(DalbeRix.KEY_URL_TYPE, urlType);
        if (!TextUtils.isEmpty(channel)) {
            edit.putString(DalbeRix.KEY_CHANNEL, channel);
        }
        if (!TextUtils.isEmpty(innerVersion)) {
            edit.putString(DalbeRix.KEY_INNER_VERSION, innerVersion);
        }
        if (!TextUtils.isEmpty(customHost)) {
            edit.putString(DalbeRix.KEY_CUSTOM_HOST, customHost);
        }
        edit.putBoolean(DalbeRix.KEY_LOGIN_IGNORE, loginIgnore);

        if (topic != -1) {
            edit.putInt(DalbeRix.KEY_TOPIC, topic);
        }

        // apply() writes in the background, so the values are committed to memory at once but
        // reach disk later.
        edit.apply();
        DalbeRix.doNothing();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
