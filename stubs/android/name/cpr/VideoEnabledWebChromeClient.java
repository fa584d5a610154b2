/*
 * Stand-in for a small outside helper, VideoEnabledWebChromeClient, which is not served: a
 * WebChromeClient that shows a page's full-screen video in the video container, hiding the page's
 * container, and brings the page back when the video ends. See README.md, "Stand-ins".
 */
package name.cpr;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

public class VideoEnabledWebChromeClient extends WebChromeClient {
    private final View mNonVideoView;
    private final ViewGroup mVideoView;
    private View mCustomView;
    private CustomViewCallback mCustomViewCallback;

    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView) {
        mNonVideoView = activityNonVideoView;
        mVideoView = activityVideoView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (mCustomView != null) {
            onHideCustomView();
        }
        mCustomView = view;
        mCustomViewCallback = callback;
        mNonVideoView.setVisibility(View.INVISIBLE);
        mVideoView.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCustomView() {
        if (mCustomView == null) {
            return;
        }
        mVideoView.setVisibility(View.GONE);
        mVideoView.removeView(mCustomView);
        mNonVideoView.setVisibility(View.VISIBLE);
        mCustomViewCallback.onCustomViewHidden();
        mCustomView = null;
        mCustomViewCallback = null;
    }
}
