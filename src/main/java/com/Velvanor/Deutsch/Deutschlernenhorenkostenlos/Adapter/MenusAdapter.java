package com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Drawer_things.views.DuoOptionView;

import java.util.ArrayList;

/**
 * Adapter for the drawer options. Each option string is shown by a DuoOptionView.
 */
public class MenusAdapter extends BaseAdapter
{

    private ArrayList<String> mOptions = new ArrayList<>();
    private ArrayList<DuoOptionView> mOptionViews = new ArrayList<>();


    public MenusAdapter(ArrayList<String> objects)
    {
        mOptions = objects;
    }

    @Override
    public int getCount()
    {
        return mOptions.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mOptions.get(position);
    }

    /**
     * The view at position gets isSelected and every other tracked view gets the opposite. Passing
     * false therefore marks all the others selected. i is the position each view was last bound
     * at.
     */
    public void setViewSelected(int position, boolean isSelected)
    {
        for(int i = 0; i < mOptionViews.size(); i++)
        {
            if(i == position)
                mOptionViews.get(i).setSelected(isSelected);
            else
                mOptionViews.get(i).setSelected(!isSelected);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DuoOptionView duoOptionView = null;
        if (convertView == null)
        {
            duoOptionView = new DuoOptionView(parent.getContext());
        }
        else
        {
            duoOptionView = (DuoOptionView) convertView;
        }

        duoOptionView.bind(mOptions.get(position), null, null);

        // Each view is tracked at its position, so binding again replaces the entry instead of
        // adding one.
        while (mOptionViews.size() <= position)
            mOptionViews.add(duoOptionView);
        mOptionViews.set(position, duoOptionView);

        return duoOptionView;
    }
}
