/*
 * The home screen: it fetches the categories from the API into a vertical RecyclerView and offers
 * a banner ad, swipe-to-refresh and an error panel with a retry button. init sets the title,
 * builds the client, adapter and views, loads the banner and starts the first fetch.
 * getDataFromServer then fills the shared list and moves the screen between loading, content and
 * error states through showVisibilities. Pressing back here asks for confirmation and then
 * finishes the activity, while the other screens come back to this one.
 */
package com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Fragments;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.API.ApiClient;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.API.IApi;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Adapter.CategoryAdapter;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Interfaces.Iinit;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Model.CategoryModel;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.R;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Response.ResponseAudio;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryListFragment extends Fragment implements Iinit, SwipeRefreshLayout.OnRefreshListener {

    private View mView;
    private CategoryAdapter adapter;
    private List<CategoryModel> list;
    private IApi iApi;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout llErrorLayout;
    private RelativeLayout rlMain;
    private SwipeRefreshLayout swipeRefresh;
    private TextView tvErrorDetail;
    private Button btnResent;
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mView must be set before init, because every findViewById in init and its helpers reads
        // it.
        mView = inflater.inflate(R.layout.fragment_category_list, container, false);

        // init must run before the click listener below, because btnResent is assigned only in
        // initErrorDetails, which init calls.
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

    /**
     * This is left empty, so the banner listener's error text is never displayed.
     */
    @Override
    public void showMessage(String message) {

    }

    @Override
    public void init() {

        // The title is reset to the app name, because the other screens set their own titles and
        // this fragment is created again each time they return here.
        getActivity().setTitle(R.string.app_name);

        iApi = ApiClient.getClient(mView.getContext()).create(IApi.class);
        rlMain = mView.findViewById(R.id.rl_main);
        recyclerView = mView.findViewById(R.id.recyclerView);
        progressBar = mView.findViewById(R.id.progressBar);
        swipeRefresh = mView.findViewById(R.id.swipeRefresh);
        list = new ArrayList<>();
        // The adapter shares list, which is filled later by getDataFromServer, and it receives the
        // fragment manager.
        adapter = new CategoryAdapter(list, mView.getContext(), getFragmentManager());

        // A vertical, non-reversed linear layout shows one category per row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mView.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(this);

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
                showMessage("Error: " + errorCode);
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        // This must come before getDataFromServer, because showVisibilities reads llErrorLayout,
        // which initErrorDetails assigns.
        initErrorDetails();

        getDataFromServer(1);
    }

    private void getDataFromServer(int key) {
        showVisibilities(key, null);
        // Emptying list before the request makes each result replace the previous categories
        // instead of adding to them.
        list.clear();
        iApi.getData().enqueue(new Callback<ResponseAudio>() {
            @Override
            public void onResponse(Call<ResponseAudio> call, Response<ResponseAudio> response) {
                // Every category in the response is added without filtering, unlike the audio
                // screen, which keeps one.
                if (response.body() != null && response.body().getData() != null && response.body().getData().size() > 0) {
                    list.addAll(response.body().getData());
                    // The adapter is notified before the content becomes visible, so the rows
                    // match the refilled list.
                    adapter.notifyDataSetChanged();
                    showVisibilities(0, null);
                } else {
                    // A missing body, missing data or an empty array all show the same error.
                    showVisibilities(2, "No Details Found");
                }
            }

            @Override
            public void onFailure(Call<ResponseAudio> call, Throwable t) {
                // Every network failure shows one fixed message; the throwable is not inspected.
                showVisibilities(2, "Internet Connectivity Error");
            }
        });
    }

    /**
     * Converts density-independent pixels to whole pixels. For example, 16 dp on a screen with
     * density 2.0 gives 32 px, rounded to the nearest integer.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    // key: 0 = show content, 1 = loading, 2 = error, 3 = refreshing
    private void showVisibilities(int key, String message) {
        // Each branch sets all four views it controls, and the swipe spinner stays on only in
        // state 3. State 2 goes to setError, and any other key changes nothing.
        if (key == 0) {
            rlMain.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            llErrorLayout.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
        } else if (key == 1) {
            progressBar.setVisibility(View.VISIBLE);
            llErrorLayout.setVisibility(View.GONE);
            rlMain.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
        } else if (key == 2) {
            setError(message);
        } else if (key == 3) {
            progressBar.setVisibility(View.GONE);
            llErrorLayout.setVisibility(View.GONE);
            rlMain.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(true);
        }
    }

    @Override
    public void setVisibilities(boolean isRefresh) {
    }

    private void setError(String message) {
        // The error panel replaces the content, the progress bar and any running swipe spinner.
        tvErrorDetail.setText(message);
        llErrorLayout.setVisibility(View.VISIBLE);
        swipeRefresh.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        rlMain.setVisibility(View.GONE);
    }

    private void initErrorDetails() {
        llErrorLayout = mView.findViewById(R.id.ll_errorLayout);
        tvErrorDetail = mView.findViewById(R.id.tv_errorMessage);
        btnResent = mView.findViewById(R.id.btn_errorResent);
        llErrorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // A swipe uses state 3, so the swipe spinner shows during the fetch.
        getDataFromServer(3);
    }

    @Override
    public void onDestroy() {
        // Only the banner needs tearing down here. adView is assigned in init, so this relies on
        // onCreateView having run.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() == null) {
            return;
        }
        // The root view must be focusable in touch mode and hold focus, or the back handler below
        // would never receive key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on key-up means one back press opens one dialog; all other events
                // return false.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back asks for confirmation. "No" has a null listener, so it only closes the
                    // dialog; "Yes" finishes the hosting activity.
                    new AlertDialog.Builder(mView.getContext())
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Close App")
                            .setMessage("Are you sure you want to close this App?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            })
                            .setNegativeButton("No", null)
                            .show();
                    // The event is consumed here, so back does not also close the activity before
                    // the user answers.
                    return true;
                }

                return false;
            }
        });
    }

}
