/*
 * A TextView styled as one drawer option: fixed padding, 18sp text, the option_background drawable
 * and a left icon. bind sets the text and both drawables, and setSelected switches the left icon
 * between the normal and the selector drawable as the selection changes.
 */
package com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Drawer_things.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.R;

/**
 * One option of the drawer menu: its text with an optional icon. The selected option gets a
 * highlighted background and, when one is bound, the selector icon in place of the icon.
 */
public class DuoOptionView extends TextView {

    private Drawable icon;
    private Drawable selectorIcon;

    public DuoOptionView(Context context) {
        super(context);
        // Converts 16dp to pixels and rounds; at density 2 this gives 32px on every side.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextSize(18);
        setBackgroundResource(R.drawable.option_background);
    }

    public void bind(String text, Drawable icon, Drawable selectorIcon) {
        this.icon = icon;
        this.selectorIcon = selectorIcon;
        setText(text);
        // Honours a selection made before bind, so rebinding a view that is already selected keeps
        // its selector icon.
        setCompoundDrawablesWithIntrinsicBounds(isSelected() && selectorIcon != null ? selectorIcon : icon, null, null, null);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Without a selector icon the left drawable is left unchanged, and only the background
        // reacts to the selected state.
        if (selectorIcon != null) {
            setCompoundDrawablesWithIntrinsicBounds(selected ? selectorIcon : icon, null, null, null);
        }
    }
}
