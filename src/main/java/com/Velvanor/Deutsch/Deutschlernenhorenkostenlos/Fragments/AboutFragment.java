/*
 * Shows a web page, whose address comes from a string resource, together with a banner ad, a
 * progress bar and an error panel with a retry button. onCreateView inflates the layout, and init
 * then finds the views, loads the banner and starts the first page load. After that, the web
 * view's listener callbacks drive showVisibilities, which decides which of the progress bar, error
 * panel and main layout is visible. The back key is caught on the root view in onResume and
 * replaces this fragment with the category list. The fragment's pause, resume and destroy calls
 * are forwarded to the web view.
 */
package com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Interfaces.Iinit;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.R;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Utils.Constant;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import im.delight.android.webview.AdvancedWebView;

public class AboutFragment extends Fragment implements Iinit, AdvancedWebView.Listener {

    private View mView;
    private String webUrl = null;
    private AdvancedWebView mWebView;
    private Button btnResent;
    private LinearLayout llErrorLayout;
    private ProgressBar mProgressBar;
    private TextView tvErrorDetail;
    private AdView adView;
    private RelativeLayout rlMain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mView must be set before init runs, because every findViewById in init and its helpers
        // reads it.
        mView = inflater.inflate(R.layout.fragment_about, container, false);
        webUrl = getResources().getString(R.string.aboutUrl);
        // init must run before the click listener below is set, because btnResent is only assigned
        // in initErrorDetails, which init calls.
        init();

        btnResent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reloads the web view's current URL rather than webUrl, so it retries
                // whatever page was last requested inside the view.
                mWebView.loadUrl(mWebView.getUrl());
            }
        });
        return mView;
    }

    @Override
    public void init() {
        getActivity().setTitle("About Us!!");
        adView = mView.findViewById(R.id.adView);
        rlMain = mView.findViewById(R.id.main);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        // This must run before showVisibilities below, which reads mProgressBar and llErrorLayout,
        // both assigned in initErrorDetails.
        initErrorDetails();

        mWebView = mView.findViewById(R.id.webview);
        // Registering this fragment as the listener sends page start, finish and error events into
        // showVisibilities.
        mWebView.setListener(getActivity(), this);
        mWebView.loadUrl(webUrl);

        // The screen starts in the loading state, with the web view and main layout hidden until
        // onPageFinished switches to state 0.
        showVisibilities(1, null);

    }

    private void initErrorDetails() {
        mProgressBar = mView.findViewById(R.id.progressBar);
        llErrorLayout = mView.findViewById(R.id.ll_errorLayout);
        tvErrorDetail = mView.findViewById(R.id.tv_errorMessage);
        btnResent = mView.findViewById(R.id.btn_errorResent);
        llErrorLayout.setVisibility(View.GONE);
    }

    // type: 0 = show content, 1 = loading, 2 = error, 3 = refreshing
    private void showVisibilities(int type, String message) {
        // Each branch sets the visibility of each view it names, so the result does not depend on
        // the previous state. State 2 hands off to setError, state 3 leaves the web view's
        // visibility as it was, and any other value changes nothing.
        if (type == 0) {
            mProgressBar.setVisibility(View.GONE);
            llErrorLayout.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            rlMain.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            mProgressBar.setVisibility(View.VISIBLE);
            llErrorLayout.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
            rlMain.setVisibility(View.GONE);
        } else if (type == 2) {
            setError(message);
        } else if (type == 3) {
            mProgressBar.setVisibility(View.GONE);
            llErrorLayout.setVisibility(View.GONE);
            rlMain.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // The web view is paused here and resumed in onResume, so the two calls stay paired.
        mWebView.onPause();
        super.onPause();
    }

    @Override
    public void setVisibilities(boolean isRefresh) {
    }

    private void setError(String message) {
        // The error panel replaces both the progress bar and the main layout, and it shows the
        // message passed in by onPageError.
        tvErrorDetail.setText(message);
        llErrorLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        rlMain.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Both the web view and the banner are torn down before super. Both fields are assigned in
        // init, so this relies on onCreateView having run.
        mWebView.onDestroy();
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The web view was paused in onPause.
        mWebView.onResume();
        // getView returns null when no view was created, and then the back-key handling is
        // skipped.
        if (getView() == null) {
            return;
        }

        // The root view must be focusable in touch mode and hold focus, or it would not receive
        // key events and the back handler would never fire.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of back is acted on, so one press triggers one navigation; every
                // other event returns false and goes to normal handling.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    goBackScreen();
                    return true;
                }

                return false;
            }
        });
    }

    private void goBackScreen(){
        // This replaces the fragment rather than popping it: a new category list is placed in
        // mainFrame and nothing is added to the back stack.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainFrame, new CategoryListFragment(), Constant.FRAG_CATEGORY)
                .commit();
    }

    @Override
    public void showMessage(String message) {
        // Prefixing "" turns a null message into the text "null" before it reaches makeText.
        Toast.makeText(mView.getContext(), "" + message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // Every page start, including links followed inside the web view, brings back the progress
        // bar.
        showVisibilities(1, null);
    }

    @Override
    public void onPageFinished(String url) {
        showVisibilities(0, null);
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // The error code and description are dropped, so every page error shows the same fixed
        // message.
        showVisibilities(2, "Internet Connectivity Failed");
    }

    /**
     * Download requests are ignored.
     */
    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    /**
     * External page requests are ignored.
     */
    @Override
    public void onExternalPageRequest(String url) {

    }

}
