/*
 * The presenter is made in the constructor and holds the editable settings. onCreateView copies
 * the current values into the widgets, then adds listeners that write radio and checkbox changes
 * to the presenter at once. The text fields are only read when saving, trimmed. The topic radio
 * starts from the static DalbeRix.topic, and the host field from DalbeRix.customHost, not from the
 * presenter. The plugins button opens DalbeRixActivity's plugin list page.
 */
package com.torbedor.ireadercartoon.dg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torbedor.base.mvp.BaseFragment;
import com.torbedor.ireadercartoon.R;
import com.torbedor.utils.ToastUtil;

import app.dalberix.DalbeRix;
import app.dalberix.DalbeRixPresenter;

/**
 * The debug screen (route page://main/DalbeRixFragment, or DalbeRixActivity): server environment,
 * stat topic, channel, inner version, custom host and login-ignore. Save and clear write the
 * presenter's prefs and exit the app, so the next start applies them (DalbeRix.initEnvironment).
 */
public class DalbeRixFragment extends BaseFragment<DalbeRixPresenter> {

    public TextView mBaseUrlView;
    public RadioGroup mEnvGroup;
    public RadioGroup mTopicGroup;
    public EditText mChannelView;
    public EditText mInnerVersionView;
    public EditText mCustomHostView;
    public CheckBox mLoginIgnoreView;

    public DalbeRixFragment() {
        // The presenter is set here, before onCreateView reads mPresenter's fields.
        setPresenter(new DalbeRixPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dalberix_debug, container, false);
        mBaseUrlView = root.findViewById(R.id.dalberix_base_url);
        mEnvGroup = root.findViewById(R.id.dalberix_env_group);
        mTopicGroup = root.findViewById(R.id.dalberix_topic_group);
        mChannelView = root.findViewById(R.id.dalberix_channel);
        mInnerVersionView = root.findViewById(R.id.dalberix_inner_version);
        mCustomHostView = root.findViewById(R.id.dalberix_custom_host);
        mLoginIgnoreView = root.findViewById(R.id.dalberix_login_ignore);

        // The base URL is shown inside a formatted string resource rather than as bare text.
        mBaseUrlView.setText(getResources().getString(R.string.dalberix_base_url_debug, mPresenter.baseUrl));
        // envButtonId maps the presenter's urlType to a radio button, and an unknown type checks
        // release.
        mEnvGroup.check(envButtonId(mPresenter.urlType));
        // Only GRAY checks the test button; any other topic value checks release.
        mTopicGroup.check(DalbeRix.topic == DalbeRix.EnvType.GRAY ? R.id.dalberix_topic_test : R.id.dalberix_topic_release);
        mChannelView.setText(mPresenter.channel);
        mInnerVersionView.setText(mPresenter.innerVersion);
        mCustomHostView.setText(DalbeRix.customHost);
        mLoginIgnoreView.setChecked(mPresenter.loginIgnore);

        // The listeners are set after the current values, so only a change by the user reaches
        // the presenter (its topic stays -1, "not chosen", until then).
        mEnvGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id outside the three buttons leaves urlType unchanged.
                if (checkedId == R.id.dalberix_env_gray) {
                    mPresenter.urlType = DalbeRix.EnvType.GRAY;
                } else if (checkedId == R.id.dalberix_env_sandbox) {
                    mPresenter.urlType = DalbeRix.EnvType.SANDBOX;
                } else if (checkedId == R.id.dalberix_env_release) {
                    mPresenter.urlType = DalbeRix.EnvType.RELEASE;
                }
            }
        });
        mTopicGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every id other than the test button maps to RELEASE, including -1 when the group
                // is cleared.
                mPresenter.topic = checkedId == R.id.dalberix_topic_test ? DalbeRix.EnvType.GRAY : DalbeRix.EnvType.RELEASE;
            }
        });
        mLoginIgnoreView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox value goes straight into the presenter but is only stored when
                // save() runs.
                mPresenter.loginIgnore = isChecked;
            }
        });
        root.findViewById(R.id.dalberix_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.findViewById(R.id.dalberix_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
        root.findViewById(R.id.dalberix_plugins_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is the host activity while the fragment is attached, which is when
                // the button can be clicked.
                DalbeRixActivity.startPluginsInfo(getActivity());
            }
        });
        return root;
    }

    public void save() {
        // Fields are trimmed, so a field of only spaces is passed as "".
        mPresenter.savePrefs(mChannelView.getText().toString().trim(),
                mInnerVersionView.getText().toString().trim(),
                mCustomHostView.getText().toString().trim());
        ToastUtil.showShort(getString(R.string.dalberix_saved_debug));
        DalbeRix.exitAppDelayed(false);
    }

    public void clear() {
        // Removes the stored settings. Radio and checkbox changes that were never saved are
        // dropped along with them.
        mPresenter.clearPrefs();
        ToastUtil.showShort(getString(R.string.dalberix_cleared_debug));
        DalbeRix.exitAppDelayed(false);
    }

    /**
     * Example: SANDBOX returns R.id.dalberix_env_sandbox. RELEASE, or any number that is neither
     * GRAY nor SANDBOX, returns the release button.
     */
    public static int envButtonId(int urlType) {
        if (urlType == DalbeRix.EnvType.GRAY) {
            return R.id.dalberix_env_gray;
        }
        if (urlType == DalbeRix.EnvType.SANDBOX) {
            return R.id.dalberix_env_sandbox;
        }
        return R.id.dalberix_env_release;
    }
}
