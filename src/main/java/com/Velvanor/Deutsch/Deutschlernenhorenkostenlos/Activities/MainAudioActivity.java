/*
 * Shows one German listening item with its text and plays its audio. The audio and category ids
 * come from the launching intent, and Retrofit fetches every category. The matching category's
 * items become a JcPlayer playlist, and the requested item's HTML text and title are displayed.
 * Playback uses a file path cached in DbHelper when one exists; otherwise it streams the URL and,
 * a second later, downloads the file into the app's files directory and records its path. When the
 * player moves to another track, onPreparedAudio swaps the shown text and caches that track too,
 * so audioModel, audioId and catId are shared state across these callbacks.
 */
package com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.API.ApiClient;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.API.IApi;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.DBUtils.DbHelper;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Interfaces.Iinit;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Model.AudioModel;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.R;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Response.ResponseAudio;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Utils.Constant;
import com.example.jean.jcplayer.JcPlayerManagerListener;
import com.example.jean.jcplayer.general.JcStatus;
import com.example.jean.jcplayer.general.Origin;
import com.example.jean.jcplayer.general.errors.OnInvalidPathListener;
import com.example.jean.jcplayer.model.JcAudio;
import com.example.jean.jcplayer.view.JcPlayerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own API callback host, swipe-refresh listener and JcPlayer listener, so the player's
 * track events come back into this class.
 */
public class MainAudioActivity extends AppCompatActivity implements Iinit, SwipeRefreshLayout.OnRefreshListener,
        OnInvalidPathListener, JcPlayerManagerListener {
    /**
     * Items of the current category, replaced by loadDataFromListing and searched by
     * onPreparedAudio to map a playing track back to its item.
     */
    private List<AudioModel> audioModels;
    private ProgressBar progressBar;
    private LinearLayout llMain;

    private JcPlayerView player;
    /**
     * Playlist built by initAudio, one URL-origin entry per item, then handed to the player.
     */
    ArrayList<JcAudio> jcAudios = new ArrayList<>();
    private DbHelper dbHelper;


    private TextView textView;
    private IApi iApi;

    /**
     * Item currently shown and played; stays null until a fetched item's id equals audioId.
     */
    private AudioModel audioModel;

    /**
     * Starts as the intent extra (-1 if absent) and follows the playing track after
     * loadCustomAudioData.
     */
    private int audioId;
    /**
     * Set once from the intent; used to pick the category in the response and as part of every
     * cache key.
     */
    private int catId;

    private String TAG = this.getClass().getName();

    private Context context;


    // For ErrorLayout
    private LinearLayout llErrorLayout;
    private TextView tvErrorDetail;
    private Button btnResent;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_audio);
        dbHelper = new DbHelper(this);
        // init must run before the listener below, because btnResent is only looked up inside init
        // through initErrorDetails.
        init();

        btnResent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry shows the spinner (key 1) and refetches the whole category list.
                getDataFromServer(1);
            }
        });
    }

    //Zoom in & zoom out the main text
    public void showDialog(){

        // Buttons resize the main text by 1 sp per tap, with no lower or upper bound.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.textsize_dialog);
        Button btn_increase = dialog.findViewById(R.id.btn_increase);
        btn_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float size = textView.getTextSize();
                // getTextSize() returns pixels, while setTextSize(float) takes sp, so the value is
                // divided by the scaled density (density times font scale) first. For example,
                // 48 px at density 3.0 and font scale 1 gives 16, and the new size is 17 sp.
                float sp = size / getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
                textView.setTextSize(sp + 1);
            }
        });
        Button btn_decrease = dialog.findViewById(R.id.btn_decrease);
        btn_decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float size = textView.getTextSize();
                float sp = size / getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
                textView.setTextSize(sp - 1);
            }
        });
        dialog.show();
    }

    private void downloadAudioFromServer(){
        // Below Android M hasPermissions returns true, so playback starts at once; otherwise the
        // result arrives in onRequestPermissionsResult under request code 111.
        if (!hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    111);
        }
        else {
            playMySong();
        }
    }

    /**
     * Returns true when running below Android M, when context or permissions is null, or when
     * every listed permission is granted; it stops at the first one that is not.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 111:
                // Streaming and the app's own files need no storage permission, so playback starts
                // whatever the answer.
                playMySong();
                break;
        }
    }

    private String getName(String filename) {
        // Seconds-resolution timestamp, joined to the given name with a hyphen.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HH_mm_ss");
        Date date = new Date();
        return sdf.format(date) + "-" + filename;
    }

    @Override
    public void onBackPressed() {
        // The notification_data table is cleared every time the screen is left, including the
        // early exits from init when extras are missing. The cached-audio table stays.
        dbHelper.removeDataTable();
        super.onBackPressed();
    }

    //Download audio file from server and store its local path in the sqlite db
    class RetrieveFeedTask extends AsyncTask<AudioModel, Void, AudioModel> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected AudioModel doInBackground(AudioModel... audioModels) {
            try {
                // Only the first argument is used; the URL is opened and read in full on this
                // background thread.
                URL url = new URL(audioModels[0].getAudioLink());
                URLConnection connection = url.openConnection();
                connection.connect();

                // download the file
                InputStream input = new BufferedInputStream(connection.getInputStream());
                File baseDir = getBaseContext().getFilesDir();
                // The file name and the URL both come from the task argument. getName adds a
                // timestamp prefix, giving names like "yyyyMMdd_HH_mm_ss-<name>.mp3", so repeated
                // downloads of the same title a second apart never overwrite each other.
                String Filepath = baseDir + "/"
                        + getName(audioModels[0].getName() + ".mp3");
                // Canonical paths resolve any "../" in the item name, so a name that would land
                // outside the files directory raises IOException, which the catch below turns into
                // a null result and nothing is recorded.
                if (!new File(Filepath).getCanonicalPath()
                        .startsWith(baseDir.getCanonicalPath() + File.separator)) {
                    input.close();
                    throw new IOException("Invalid file name: " + Filepath);
                }
                Log.d(TAG, "onHandleIntent: Filepath = " + Filepath);
                OutputStream output = new FileOutputStream(Filepath);

                // Copies in 1 KB chunks until read reports end of stream with -1.
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                // The local path is set only after a complete copy, so a stored path always names
                // a finished file.
                audioModels[0].setLocalUrl(Filepath);
                return audioModels[0];
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(AudioModel audioModel) {
            if (audioModel != null) {
                if (audioModel.getLocalUrl() != null) {
                    // The row is keyed by the activity's catId and the downloaded item's own id, so
                    // a track change during the download does not move it to another item.
                    dbHelper.addAudioInTable(audioModel.getAudioLink(), audioModel.getLocalUrl(), catId,audioModel.getAudioId());
                }
            }
        }
    }


    private void playMySong() {

        try {
            // Three cases: no cache row means stream the URL and schedule a download; a row with a
            // path means play the file; a row with a null path means stream without downloading
            // again.
            if (!dbHelper.checkAudioExists(audioModel.getAudioLink(),catId,audioModel.getAudioId())) {
                runHandler(audioModel);
                player.playAudio(new JcAudio(audioModel.getName(), audioModel.getAudioId(), audioModel.getAudioLink(),
                        Origin.URL));

            } else {
                String url = dbHelper.getLocalUrl(audioModel.getAudioLink(), catId, audioModel.getAudioId());
                if (url != null) {
                    audioModel.setLocalUrl(url);
                    player.playAudio(new JcAudio(audioModel.getName(), audioModel.getAudioId(), audioModel.getLocalUrl(),
                            Origin.FILE_PATH));

                } else {
                    player.playAudio(new JcAudio(audioModel.getName(), audioModel.getAudioId(), audioModel.getAudioLink(),
                            Origin.URL));
                }
            }
        } catch (Exception e) {
            // A null audioModel, for instance, makes the calls above throw, and the exception is
            // only logged here.
            Log.e(TAG, e.getMessage());
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.audio_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.nav_zoom:
                showDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void init() {
        context = this;
        audioModels = new ArrayList<>();
        // Retrofit service built once per screen from the shared client.
        iApi = ApiClient.getClient(context).create(IApi.class);

        llMain = findViewById(R.id.main);
        progressBar = findViewById(R.id.progressBar);
        textView = findViewById(R.id.tv_text);
        player = findViewById(R.id.jcplayer);
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The listener overrides below only call the superclass.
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


        initErrorDetails();
        if (getIntent() != null) {
            // Both extras are required; a missing one leaves the screen at once.
            if (getIntent().hasExtra(Constant.PREF_CATEGORY_ID) && getIntent().hasExtra(Constant.PREF_AUDIO_ID)) {
                audioId = getIntent().getIntExtra(Constant.PREF_AUDIO_ID, -1);
                catId = getIntent().getIntExtra(Constant.PREF_CATEGORY_ID, -1);
                getDataFromServer(1);
            } else {
                showMessage("No Data Found");
                onBackPressed();
            }
        } else {
            showMessage("No Data Found");
            onBackPressed();
        }
    }

    private void runHandler(final AudioModel model) {
        // Posting to the main looper keeps AsyncTask.execute on the UI thread, as AsyncTask
        // requires; the download starts 1000 ms after playback is requested.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new RetrieveFeedTask().execute(model);
            }
        }, 1000);
    }


    private void initAudio(List<AudioModel> data) {
        // Each item is added with its audio id passed where JcAudio takes a position, which
        // onPreparedAudio relies on to find the item again.
        for (int i = 0; i < data.size(); i++) {
            jcAudios.add(new JcAudio(data.get(i).getName(), data.get(i).getAudioId(), data.get(i).getAudioLink(),
                    Origin.URL));
            if (data.get(i).getAudioId() == audioId) {
                audioModel = data.get(i);
            }
        }

        //Init playlist to player
        player.initPlaylist(jcAudios, this);

        // Runs after the playlist is set so the permission check and playback use the audioModel
        // chosen in the loop above.
        downloadAudioFromServer();
    }

    private void getDataFromServer(final int key) {
        showVisibilities(key, null);
        // The response holds categories, each with its own item list; only the category whose id
        // equals catId is used.
        iApi.getData().enqueue(new Callback<ResponseAudio>() {
            @Override
            public void onResponse(Call<ResponseAudio> call, Response<ResponseAudio> response) {
                if (response.body() != null && response.body().getData() != null && response.body().getData().size()>0) {
                    boolean isAdded = false;
                    for (int i = 0; i < response.body().getData().size(); i++) {

                        if (response.body().getData().get(i).getId() == catId) {
                            if (response.body().getData().size() > 0) {
                                //Load audio into Media player
                                initAudio(response.body().getData().get(i).getData());

                                //Load body text
                                loadDataFromListing(response.body().getData().get(i).getData());

                                // Success means the requested audio id was found in that category,
                                // not merely that the category exists.
                                isAdded = audioModel != null;
                            } else {
                            isAdded = false;
                        }
                    }
                }

                    if (isAdded) {
                        showVisibilities(0, null);
                    } else {
                        showVisibilities(2, "No Details Found");
                    }
                } else {
                    showVisibilities(2, "No Details Found");
                }
            }
            @Override
            public void onFailure(Call<ResponseAudio> call, Throwable t) {
                // Any transport failure, including no connection, shows the error layout with the
                // retry button.
                showVisibilities(2, "Internet Connectivity Error");
            }
        });
    }

    private void loadDataFromListing(List<AudioModel> data) {

        // To initialize the displaying view of MainAudioActivity
        for(int i=0; i<data.size(); i++){
            if (data.get(i).getAudioId() == audioId) {
                audioModel = data.get(i);
            }
        }
        // Replacing the whole list keeps onPreparedAudio's lookup in step with the playlist built
        // from the same data.
        audioModels.clear();
        audioModels.addAll(data);
        // An id that the category doesn't hold leaves audioModel null, and the caller shows
        // "No Details Found".
        if (audioModel != null) {
            loadCustomAudioData(audioModel);
        }
    }

    private void loadCustomAudioData(AudioModel audioModel) {
        this.audioModel = audioModel;
        // Updating audioId here lets later lookups follow the track the player moved to.
        audioId = audioModel.getAudioId();
        // The two-argument Html.fromHtml exists from Android N; older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            textView.setText(Html.fromHtml(audioModel.getText(), Html.FROM_HTML_MODE_COMPACT));

        } else {
            textView.setText(Html.fromHtml(audioModel.getText()));
        }
        // String concatenation turns a null name into the text "null" rather than throwing.
        setTitle(audioModel.getName() + "");
    }

    @Override
    public void setVisibilities(boolean isRefresh) {

    }

    @Override
    public void showMessage(String message) {

    }

    /**
     * Key 0 shows content, 1 shows only the spinner, 2 shows the error with message, 3 hides all
     * three; other keys change nothing.
     */
    private void showVisibilities(int key, String message) {
        if (key == 0) {
            llMain.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            llErrorLayout.setVisibility(View.GONE);
        } else if (key == 1) {
            progressBar.setVisibility(View.VISIBLE);
            llErrorLayout.setVisibility(View.GONE);
            llMain.setVisibility(View.GONE);
        } else if (key == 2) {
            setError(message);
        } else if(key == 3){
            progressBar.setVisibility(View.GONE);
            llErrorLayout.setVisibility(View.GONE);
            llMain.setVisibility(View.GONE);
        }
    }

    private void setError(String message) {
        tvErrorDetail.setText(message);
        llErrorLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        llMain.setVisibility(View.GONE);
    }

    private void initErrorDetails() {
        llErrorLayout = findViewById(R.id.ll_errorLayout);
        tvErrorDetail = findViewById(R.id.tv_errorMessage);
        btnResent = findViewById(R.id.btn_errorResent);
        llErrorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // Key 3 hides everything during the refresh instead of showing the spinner.
        getDataFromServer(3);
    }

    @Override
    protected void onStop() { super.onStop();
        // Both onPause and onStop ask the player for its notification, so playback stays
        // controllable off screen.
        player.createNotification();
    }

    @Override
    public void onPause() {
        super.onPause();
        player.createNotification();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and the ad view when the activity is destroyed.
        player.kill();
        adView.destroy();
    }


    @Override
    public void onPreparedAudio(JcStatus jcStatus) {
        // Holds the playing item's audio id, since the playlist was built with ids in the position
        // field.
        int position = jcStatus.getJcAudio().getPosition();
        int selectedPos = 0;
        for (int i = 0; i < audioModels.size(); i++) {
            if (audioModels.get(i).getAudioId() == position) {
                // If no item matches, selectedPos stays 0 and the first item of the category is
                // shown.
                selectedPos = i;
            }
        }
        loadCustomAudioData(audioModels.get(selectedPos));

        // Each track the player reaches is downloaded once per category and id, as with the first
        // track in playMySong.
        if (!dbHelper.checkAudioExists(audioModel.getAudioLink(),catId,audioModel.getAudioId())) {
                runHandler(audioModel);
            }
    }

    @Override
    public void onCompletedAudio() {
        // Pausing on completion leaves the finished track loaded rather than moving on.
        player.pause();
    }

    @Override
    public void onPaused(JcStatus jcStatus) {

    }

    @Override
    public void onContinueAudio(JcStatus jcStatus) {

    }

    @Override
    public void onPlaying(JcStatus jcStatus) {

    }

    @Override
    public void onTimeChanged(JcStatus jcStatus) {

    }

    @Override
    public void onStopped(JcStatus jcStatus) {

    }


    @Override
    public void onPathError(JcAudio jcAudio) {

    }

    @Override
    public void onJcpError(Throwable throwable) {

    }
}
