/*
 * Binds a list of audio entries from one category to list rows. Each row shows a name,
 * HTML-formatted detail text, and either a remove control or a cloud control, depending on whether
 * DbHelper holds a download row for that entry. Tapping the remove control asks for confirmation,
 * deletes the local file and the matching row, then switches the row back to the cloud control.
 * Tapping the card either shows the interstitial ad, if one is loaded, or opens MainAudioActivity
 * with the category and audio ids as extras. Every lookup uses the entry's link, the adapter's
 * single category id and the entry's audio id.
 */
package com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Activities.MainAudioActivity;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.DBUtils.DbHelper;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Model.AudioModel;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.R;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Utils.Constant;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.List;

public class ListAudioAdapter extends BaseAdapter {

    private List<AudioModel> audioModels;
    private Context mContext;
    /**
     * The same category id is used for every row, both in database lookups and as the intent
     * extra, so all entries passed in are expected to belong to that category.
     */
    private int catId;
    private InterstitialAd interstitialAd;
    private static final String TAG = "audio_adapter";
    private DbHelper dbHelper;

    public ListAudioAdapter(List<AudioModel> audioModels, Context mContext, int catId, InterstitialAd interstitialAd) {
        this.audioModels = audioModels;
        this.mContext = mContext;
        this.catId = catId;
        this.interstitialAd = interstitialAd;
        // One DbHelper is opened per adapter, and each getView call runs a query on it for its
        // row.
        dbHelper = new DbHelper(mContext);
    }

    @Override
    public int getCount() {
        return audioModels.size();
    }

    @Override
    public Object getItem(int i) {
        return audioModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay with an entry if the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Holder holder;
        // Rows are recycled: a view is inflated only when none is passed in, and its Holder is
        // stored in the tag so later binds skip the findViewById lookups.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.audio_listing_updated, viewGroup, false);
            holder = new Holder(view);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        // Runs a database query for every bound row on the calling thread, and is true when a row
        // with the same link, category and audio id exists.
        boolean checkAvailability = dbHelper.checkAudioExists(audioModels.get(position).getAudioLink(), catId, audioModels.get(position).getAudioId());

        // Exactly one of the two controls is shown, and both must be set on every bind because a
        // recycled view keeps the visibility of the row it showed before.
        if (checkAvailability){
            holder.llCancel.setVisibility(View.VISIBLE);
            holder.llCloud.setVisibility(View.GONE);
        } else {

            holder.llCancel.setVisibility(View.GONE);
            holder.llCloud.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on each bind, so a recycled view's handlers use this call's
        // position rather than the one it was bound to earlier.
        holder.llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(audioModels.get(position).getName());
                builder.setMessage("Are you sure you want to delete?");
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // There are four outcomes. If a path is stored and the file deletes, the
                        // row is removed and the controls switch. If the delete fails, both file
                        // and row stay and only a toast appears. If the file is missing, the row
                        // is still removed. If no path is stored, no row matched because col_local
                        // is NOT NULL, so only the controls switch.
                        String localPath = dbHelper.getLocalUrl(audioModels.get(position).getAudioLink(), catId, audioModels.get(position).getAudioId());
                        if (localPath != null) {
                            File file = new File(localPath);
                            if (file.exists()) {
                                if (file.delete()) {
                                    dbHelper.removeAudio(audioModels.get(position).getAudioLink(), catId, audioModels.get(position).getAudioId());
                                    holder.llCancel.setVisibility(View.GONE);
                                    holder.llCloud.setVisibility(View.VISIBLE);
                                    Toast.makeText(mContext, "Remove Successfully", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mContext, "File not Delete", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                dbHelper.removeAudio(audioModels.get(position).getAudioLink(), catId, audioModels.get(position).getAudioId());
                                holder.llCancel.setVisibility(View.GONE);
                                holder.llCloud.setVisibility(View.VISIBLE);
                                Toast.makeText(mContext, "File Not Found", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            holder.llCancel.setVisibility(View.GONE);
                            holder.llCloud.setVisibility(View.VISIBLE);
                            Toast.makeText(mContext, "Remove Successfully", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();

            }
        });

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MainAudioActivity.class);
                // When the ad is loaded, only the ad is shown and no intent starts on this tap;
                // the intent with its extras starts only when no ad is ready.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    intent.putExtra(Constant.PREF_CATEGORY_ID, catId);
                    intent.putExtra(Constant.PREF_AUDIO_ID, audioModels.get(position).getAudioId());
                    mContext.startActivity(intent);
                }
            }
        });
        // Concatenating an empty string turns a null name into the text "null" rather than passing
        // null.
        holder.tvText.setText(audioModels.get(position).getName() + "");
        // The fromHtml overload with a mode flag exists from API 24, so older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            holder.tvDetails.setText(Html.fromHtml(audioModels.get(position).getText(), Html.FROM_HTML_MODE_COMPACT));

        } else {
            holder.tvDetails.setText(Html.fromHtml(audioModels.get(position).getText()));

            //Use a deprecated method, but needed for older devices
        }

        return view;
    }

    /**
     * Caches the child views of one inflated audio_listing_updated row so recycled rows reuse
     * them.
     */
    public class Holder {
        private CardView cardView;
        private LinearLayout llMain, llCancel, llCloud;
        private TextView tvText, tvDetails;

        public Holder(@NonNull View v) {
            cardView = v.findViewById(R.id.card_view);
            llCancel = v.findViewById(R.id.ll_remove);
            llMain = v.findViewById(R.id.main);
            llCloud = v.findViewById(R.id.ll_cloud);
            tvText = v.findViewById(R.id.tv_text);
            tvDetails = v.findViewById(R.id.tv_textDetail);
        }
    }
}
