/*
 * Builds one button per TARGETS entry in a horizontal row; each click forwards that entry's action
 * key to the listener.
 */
package com.wantu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import unnamed.ShareActionListener;

/**
 * A strip of share targets; a tap passes the target's action to the listener.
 */
public class ShareScrollView extends HorizontalScrollView {

    /**
     * Each pair holds the action key passed to the listener, then the button's label.
     */
    private static final String[][] TARGETS = {
            {"SHARE_FB", "Facebook"}, {"SHARE_FB_MESSAGE", "Messenger"}, {"SHARE_INSTAGRAM", "Instagram"},
            {"SHARE_TWITTER", "Twitter"}, {"SHARE_LINE", "LINE"}, {"SHARE_TALK", "KakaoTalk"},
            {"SHARE_TUMBLR", "Tumblr"}, {"SHARE_WECHAT", "WeChat"}, {"SHARE_TIMELINE", "Moments"},
            {"SHARE_QQ", "QQ"}, {"SHARE_SINA", "Weibo"}};

    private ShareActionListener listener;

    public ShareScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        for (final String[] target : TARGETS) {
            Button button = new Button(context);
            button.setText(target[1]);
            // Keeps the labels as written instead of the platform's upper-case default for
            // buttons.
            button.setAllCaps(false);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so setCallback may be called after
                    // construction; with no listener, clicks do nothing.
                    if (listener != null) {
                        // The second argument is always null from this view.
                        listener.onShareAction(target[0], null);
                    }
                }
            });
            row.addView(button);
        }
        addView(row);
    }

    public void setCallback(ShareActionListener listener) {
        this.listener = listener;
    }
}
