/*
 * Shows a privacy policy web page, whose address comes from a string resource, in an
 * AdvancedWebView under a banner ad, switching between a loading spinner, the page and an error
 * panel. onCreateView inflates the layout, reads the URL and calls init, which binds the views,
 * requests the ad, registers this fragment as the web view's listener and starts loading. The page
 * callbacks then drive showVisibilities. Lifecycle calls are passed on to the web view, and a Back
 * key release swaps in the category list.
 */
package com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Interfaces.Iinit;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.R;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Utils.Constant;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import im.delight.android.webview.AdvancedWebView;

public class PrivicyFragment extends Fragment implements Iinit, AdvancedWebView.Listener{

    /**
     * Null until onCreateView reads it from resources, which happens just before init loads it.
     */
    private String webUrl = null;

    private View mView;

    private AdvancedWebView mWebView;
    private ProgressBar mProgressBar;

    private LinearLayout llErrorLayout;
    private TextView tvErrorDetail;
    private Button btnResent;

    private RelativeLayout rlMain;

    private AdView adView;

    private final String TAG = getClass().getName();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mView must be set before init runs, because every view lookup in init and
        // initErrorDetails goes through it.
        mView = inflater.inflate(R.layout.fragment_privicy, container, false);

        webUrl = getResources().getString(R.string.privicyUrl);

        // Must come before the listener below, since btnResent is only assigned inside
        // initErrorDetails, which init calls.
        init();

        btnResent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reloads whatever URL the web view reports now; onPageStarted then puts the
                // spinner back up.
                mWebView.loadUrl(mWebView.getUrl());
            }
        });

        return mView;
    }

    @Override
    public void init() {
        getActivity().setTitle("Privacy Policies");

        adView = mView.findViewById(R.id.adView);
        rlMain = mView.findViewById(R.id.main);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Only a failed load does anything here, logging its error code; the other overrides just
        // defer to the base class.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e(TAG, "Error: " + errorCode);

                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        // Binds the spinner and error panel before the page loads, so showVisibilities below and
        // the page callbacks find them set.
        initErrorDetails();

        mWebView = mView.findViewById(R.id.webview);
        mWebView.setListener(getActivity(), this);
        mWebView.loadUrl(webUrl);

        // Starts in the loading state, with the spinner shown and the content hidden until
        // onPageFinished.
        showVisibilities(1, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The web view was paused in onPause.
        mWebView.onResume();

        if (getView() == null) {
            return;
        }

        // The root view must be focusable and focused, or its OnKeyListener receives no key
        // events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of Back is consumed; the press and all other keys return false
                // and go on to default handling.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    goBackScreen();

                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void initErrorDetails() {
        mProgressBar = mView.findViewById(R.id.progressBar);

        llErrorLayout = mView.findViewById(R.id.ll_errorLayout);
        tvErrorDetail = mView.findViewById(R.id.tv_errorMessage);
        btnResent = mView.findViewById(R.id.btn_errorResent);

        llErrorLayout.setVisibility(View.GONE);
    }

    @Override
    public void setVisibilities(boolean value) {

    }

    // type: 0 = page loaded, 1 = loading, 2 = error, 3 = hide everything
    private void showVisibilities(int type, String errorMessage) {

        if (type == 0) {
            mProgressBar.setVisibility(View.GONE);
            llErrorLayout.setVisibility(View.GONE);
            rlMain.setVisibility(View.VISIBLE);

        } else if (type == 1) {
            mProgressBar.setVisibility(View.VISIBLE);
            llErrorLayout.setVisibility(View.GONE);
            rlMain.setVisibility(View.GONE);

        } else if (type == 2) {
            // Only this branch reads errorMessage; other types ignore it, and a value outside 0 to
            // 3 changes nothing.
            setError(errorMessage);

        } else if (type == 3) {
            mProgressBar.setVisibility(View.GONE);
            llErrorLayout.setVisibility(View.GONE);
            rlMain.setVisibility(View.GONE);

        }
    }

    @Override
    public void onPause() {
        // The web view is paused before the fragment's own pause.
        mWebView.onPause();

        super.onPause();
    }

    private void setError(String message) {
        // Shows the message with the error panel and hides both the spinner and the content.
        tvErrorDetail.setText(message);

        llErrorLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        rlMain.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Releases the web view and the ad before the base class tears the fragment down.
        mWebView.onDestroy();
        adView.destroy();

        super.onDestroy();
    }

    private void goBackScreen() {
        // This replaces the fragment with a new category list instead of popping the back stack.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.mainFrame, new CategoryListFragment(), Constant.FRAG_CATEGORY)
                .commit();
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        showVisibilities(1, null);
    }

    @Override
    public void onPageFinished(String url) {
        showVisibilities(0, null);

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // The same fixed text is shown for every failure; errorCode, description and failingUrl
        // are not used.
        showVisibilities(2, "Internet Connectivity Failed");

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    public void showMessage(String message) {
    }
}
