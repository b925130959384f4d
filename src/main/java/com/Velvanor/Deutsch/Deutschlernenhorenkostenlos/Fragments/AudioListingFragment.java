/*
 * Lists the audio items of one category, whose id arrives in the fragment arguments, in a ListView
 * with a banner ad and an interstitial ad that is passed to the list adapter. init wires the
 * views, ads and adapter and then calls getDataFromServer. That method fetches all categories from
 * the API and keeps only the items of the matching category. The response moves the screen between
 * loading, content and error states through showVisibilities. Swipe-to-refresh and the retry
 * button run the same fetch again. Pressing back, or arriving without a category id, replaces this
 * fragment with the category list.
 */
package com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.API.ApiClient;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.API.IApi;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Adapter.ListAudioAdapter;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Interfaces.Iinit;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Model.AudioModel;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Model.CategoryModel;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.R;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Response.ResponseAudio;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Utils.Constant;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AudioListingFragment extends Fragment implements Iinit, SwipeRefreshLayout.OnRefreshListener {

    /**
     * TAG is the runtime class name and is used only when logging failed interstitial loads.
     */
    private final String TAG = this.getClass().getName();
    private View mView;
    private ListAudioAdapter adapter;
    private IApi iApi;
    /**
     * The same list object is given to the adapter. It is cleared at the start of each fetch and
     * refilled in the callback, so the adapter only shows the changes after notifyDataSetChanged.
     */
    private List<AudioModel> list;
    private ListView listView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * catId stays 0 unless the arguments carry PREF_CATEGORY_ID; init builds the adapter and
     * fetches only when they do.
     */
    private int catId;
    private LinearLayout llErrorLayout;
    private TextView tvErrorDetail;
    private Button btnResent;
    private AdView adView;
    /**
     * This field is replaced by a new instance after every close and every failed load, in the
     * listener set up in init.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_audio_listing, container, false);
        init();

        btnResent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry uses state 1, so the central progress bar shows instead of the swipe
                // spinner.
                getDataFromServer(1);
            }
        });

        return mView;
    }

    private void getDataFromServer(int loading) {
        // The caller's state, 1 or 3, is shown before the request is sent. Emptying list first
        // makes each result replace the old items rather than add to them.
        showVisibilities(loading, null);
        list.clear();
        iApi.getData().enqueue(new Callback<ResponseAudio>() {
            @Override
            public void onResponse(Call<ResponseAudio> call, Response<ResponseAudio> response) {
                // A missing body, missing data or an empty category array all lead to the "No
                // Details Found" error.
                if (response.body() != null && response.body().getData() != null && response.body().getData().size() > 0) {
                    boolean isSuccess = false;
                    // For example, if the response holds categories with ids 4, 7 and 9 and catId
                    // is 7, only the second entry matches: the title becomes its name and its
                    // items are added to list. If no id matches, isSuccess stays false and the
                    // error is shown. If several entries share the id, the items of each are added
                    // and the last one's name is the title.
                    for (int i = 0; i < response.body().getData().size(); i++) {
                        if (response.body().getData().get(i).getId() == catId) {
                            if(response.body().getData().size() > 0) {
                                // The network may answer after the fragment has left its activity,
                                // so the title is set only while getActivity is non-null.
                                if(getActivity() != null)
                                    getActivity().setTitle("" + response.body().getData().get(i).getName());
                                list.addAll(response.body().getData().get(i).getData());
                                isSuccess = true;
                            } else
                                isSuccess = false;
                        }
                    }
                    if(isSuccess)
                        showVisibilities(0, null);
                    else
                        showVisibilities(2, "No Details Found");
                    // The adapter is notified in both branches, so it sees either the refilled
                    // list or the list emptied before the request.
                    adapter.notifyDataSetChanged();
                } else {
                    showVisibilities(2, "No Details Found");
                }
            }

            @Override
            public void onFailure(Call<ResponseAudio> call, Throwable t) {
                // Every transport failure shows the same connectivity message; the throwable is
                // not inspected.
                showVisibilities(2, "Internet Connectivity Error");
            }
        });
    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void setVisibilities(boolean isRefresh) {
    }

    // key: 0 = show content, 1 = loading, 2 = error, 3 = refreshing
    private void showVisibilities(int key, String message) {
        // Each branch also sets the swipe spinner, so the spinner stays on only in state 3. State
        // 2 goes to setError, which stops the spinner as well, and any other key leaves the views
        // unchanged.
        if (key == 0) {
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            llErrorLayout.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
        } else if (key == 1) {
            progressBar.setVisibility(View.VISIBLE);
            llErrorLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
        } else if (key == 2) {
            setError(message);
        } else if (key == 3) {
            progressBar.setVisibility(View.GONE);
            llErrorLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(true);
        }
    }

    private void setError(String message) {
        // The error panel replaces the list, the progress bar and any running swipe spinner.
        tvErrorDetail.setText(message);
        llErrorLayout.setVisibility(View.VISIBLE);
        swipeRefresh.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void initErrorDetails() {
        llErrorLayout = mView.findViewById(R.id.ll_errorLayout);
        tvErrorDetail = mView.findViewById(R.id.tv_errorMessage);
        btnResent = mView.findViewById(R.id.btn_errorResent);
        llErrorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // A swipe uses state 3, so the swipe spinner shows during the fetch instead of the central
        // progress bar.
        getDataFromServer(3);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() == null) {
            return;
        }
        // The root view must be focusable in touch mode and hold focus to receive key events, or
        // the back handler below would never run.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of back is consumed; all other events return false and go to
                // normal handling.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    goBackScreen();
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Only the banner is destroyed here. adView is assigned in init, so this relies on
        // onCreateView having run.
        adView.destroy();
        super.onDestroy();
    }

    private void goBackScreen(){
        // A new category list replaces this fragment in mainFrame, and no back-stack entry is
        // added.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainFrame, new CategoryListFragment(), Constant.FRAG_CATEGORY)
                .commit();
    }

    @Override
    public void init() {
        // iApi must exist before getDataFromServer runs at the end of init.
        iApi = ApiClient.getClient(mView.getContext()).create(IApi.class);
        listView = mView.findViewById(R.id.listView);
        progressBar = mView.findViewById(R.id.progressBar);
        swipeRefresh = mView.findViewById(R.id.swipeRefresh);
        list = new ArrayList<>();
        // A swipe calls onRefresh on this fragment.
        swipeRefresh.setOnRefreshListener(this);

        initErrorDetails();

        mInterstitialAd = new InterstitialAd(mView.getContext());
        mInterstitialAd.setAdUnitId(mView.getResources().getString(R.string.intersetialAdId));

        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // This listener is attached after loadAd has started. Both overrides build a new instance,
        // attach this same listener and call loadInterstitial, so a new load starts after every
        // close and after every failed load, with no limit on the number of tries.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e(TAG, "Load Failed Error: " + errorCode);
                mInterstitialAd = new InterstitialAd(mView.getContext());
                mInterstitialAd.setAdListener(this);
                loadInterstitial();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                mInterstitialAd = new InterstitialAd(mView.getContext());
                mInterstitialAd.setAdListener(this);
                loadInterstitial();
            }
        });

        adView = mView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // showMessage is empty in this class, so a failed banner load is not shown to the
                // user.
                showMessage("Error: " + errorCode);
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        // Both branches for missing arguments show a message and return to the category list,
        // without building the adapter or fetching.
        if (getArguments() != null) {
            if (getArguments().containsKey(Constant.PREF_CATEGORY_ID)) {
                catId = getArguments().getInt(Constant.PREF_CATEGORY_ID);
                // Along with the shared list, the adapter receives catId and whichever
                // interstitial instance exists at this moment.
                adapter = new ListAudioAdapter(list, mView.getContext(), catId, mInterstitialAd);
                listView.setAdapter(adapter);
                getDataFromServer(1);
            } else {
                showMessage("No Category Found");
                goBackScreen();
            }
        } else {
            showMessage("No Category Found");
            goBackScreen();
        }
    }

    private void loadInterstitial() {
        // This request is for the current mInterstitialAd. It is called only from the ad listener,
        // after the listener has replaced the instance.
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id is set on each new instance because a fresh InterstitialAd does not have
        // one. mView's resources stay reachable after the fragment is detached.
        mInterstitialAd.setAdUnitId(mView.getResources().getString(R.string.intersetialAdId));
        mInterstitialAd.loadAd(adRequest);
    }

}
