/*
 * Screen shown while a plugin is fetched and installed. It shows an animated progress bar, a
 * percentage text and an error view. All loading work goes to the LoadPluginPresenter that its
 * constructor creates. The presenter starts from onCreateView with the fragment's arguments and
 * reports back through onError and updateProgress.
 */
package com.torbedor.base.load;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.base.R;
import com.torbedor.base.load.present.LoadPluginPresenter;
import com.torbedor.base.mvp.BaseFragment;
import com.torbedor.router.annotation.Module;
import com.torbedor.router.annotation.Route;
import com.torbedor.ui.loading.BallProgressBar;

@Module("base")
@Route(path = "/main/base/LoadPluginFragment")
public class LoadPluginFragment extends BaseFragment<LoadPluginPresenter> {

  public static LoadPluginFragment newInstance(Bundle bundle) {
    LoadPluginFragment loadPluginFragment = new LoadPluginFragment();
    Bundle args = new Bundle();
    // The arguments are copied into a fresh Bundle, so later changes to the caller's bundle do not
    // reach the fragment.
    args.putAll(bundle);
    loadPluginFragment.setArguments(args);
    return loadPluginFragment;
  }

  /**
   * Convenience form that carries only the target route, under the presenter's URL key.
   */
  public static LoadPluginFragment newInstance(String url) {
    Bundle bundle = new Bundle();
    bundle.putString(LoadPluginPresenter.URL, url);
    return newInstance(bundle);
  }

  public BallProgressBar mProgressBar;
  public View mErrorView;
  public TextView mTextView;

  public LoadPluginFragment() {
    setPresenter(new LoadPluginPresenter(this));
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.pluginfragment_layout, null);
    mProgressBar = root.findViewById(R.id.loading_progressBar);
    mProgressBar.startBallAnimation();
    mTextView = root.findViewById(R.id.progress);
    mErrorView = root.findViewById(R.id.error);
    // The presenter starts only after the views are found, because its callbacks touch
    // mProgressBar, mTextView and mErrorView.
    mPresenter.onActivityCreated(getArguments());
    return root;
  }

  public void onError(final String action) {
    mProgressBar.setVisibility(View.GONE);
    mProgressBar.stopBallAnimation();
    mErrorView.setVisibility(View.VISIBLE);
    // Tapping the error view hides it, restarts the progress animation and asks the presenter to
    // fetch the plugin again for the action that failed.
    mErrorView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mErrorView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.startBallAnimation();
        mPresenter.downloadPlugin(action);
      }
    });
  }

  public void updateProgress(String progress) {
    if (mTextView != null) {
      if (mTextView.getVisibility() != View.VISIBLE) {
        mTextView.setVisibility(View.VISIBLE);
      }
      mTextView.setText(progress);
    }
  }
}
