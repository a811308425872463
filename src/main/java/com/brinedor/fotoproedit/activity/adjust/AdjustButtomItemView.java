/*
 * Builds a vertical, centred pair of an image and white text in code. setData fills both from
 * resource ids, and getText reads back the label, so callers can tell items apart by their text.
 */
package com.brinedor.fotoproedit.activity.adjust;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An adjust item: its icon over its label.
 */
public class AdjustButtomItemView extends LinearLayout {

    private final ImageView iconView;
    private final TextView textView;

    public AdjustButtomItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        // The views are added in this order so that the icon sits above the label.
        addView(iconView);
        addView(textView);
    }

    public void setData(int drawableId, int textId) {
        iconView.setImageResource(drawableId);
        textView.setText(textId);
    }

    public CharSequence getText() {
        return textView.getText();
    }
}
