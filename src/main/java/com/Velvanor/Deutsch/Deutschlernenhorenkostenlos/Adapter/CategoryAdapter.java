/*
 * Binds a list of categories to RecyclerView rows; each row shows the category's name. Tapping a
 * row replaces the content of mainFrame with an AudioListingFragment whose arguments carry the
 * category's id under PREF_CATEGORY_ID. The list is kept by reference from the constructor, and
 * the fragment manager passed in performs the swap.
 */
package com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Fragments.AudioListingFragment;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Model.CategoryModel;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.R;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Utils.Constant;

import java.util.List;

/**
 * One row per category. A tap shows the category's audio list in place of the category list.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {

    private List<CategoryModel> categoryModels;
    private Context mContext;
    private FragmentManager fragmentManager;

    public CategoryAdapter(List<CategoryModel> categoryModels, Context mContext, FragmentManager fragmentManager) {
        this.categoryModels = categoryModels;
        this.mContext = mContext;
        this.fragmentManager = fragmentManager;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The parent is passed for its layout parameters, with attachToRoot false, because
        // RecyclerView attaches the row itself.
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.row_category, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final CategoryModel categoryModel = categoryModels.get(position);
        // Concatenating with an empty string makes a null name show as the text "null" rather than
        // passing null to setText.
        holder.tvName.setText(categoryModel.getName() + "");
        // A new listener is set on every bind, so a recycled row always opens the category it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Only the id is passed to the fragment; LessonsTest shows that an id with no
                // matching category ends in a "No Details Found" error.
                bundle.putInt(Constant.PREF_CATEGORY_ID, categoryModel.getId());
                AudioListingFragment fragment = new AudioListingFragment();
                fragment.setArguments(bundle);
                // This transaction also adds no back-stack entry.
                fragmentManager.beginTransaction()
                        .replace(R.id.mainFrame, fragment, Constant.FRAG_AUDIO_LISTING)
                        .commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        // categoryModels must not be null, or this call throws.
        return categoryModels.size();
    }

    /**
     * Keeps the name view so that each bind does not have to search the row again.
     */
    public class Holder extends RecyclerView.ViewHolder {
        private TextView tvName;

        public Holder(@NonNull View v) {
            super(v);
            tvName = v.findViewById(R.id.tv_name);
        }
    }
}
