package com.evlanex.koda.TUTK_Class;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A waiting dialog: a spinner over an optional title (hidden until a caller shows it) and a
 * line of tips.
 */
public class MessageDialog extends Dialog {
    public TextView tvTitle;
    public TextView tvTips;

    public MessageDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        tvTitle = new TextView(context);
        tvTitle.setVisibility(View.GONE);
        tvTips = new TextView(context);
        layout.addView(new ProgressBar(context));
        layout.addView(tvTitle);
        layout.addView(tvTips);
        setContentView(layout);
    }
}
