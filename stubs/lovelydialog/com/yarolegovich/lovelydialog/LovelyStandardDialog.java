// Stand-in for the library com.yarolegovich:lovelydialog (LovelyStandardDialog), which no
// registry serves here. Written from the app's callers: a dialog with a coloured top strip holding
// the icon, a title, a message and up to two text buttons; a button calls its listener (if any)
// with the button view, then dismisses the dialog. Views carry the platform ids
// android.R.id.icon, title, message, button1 (positive) and button2 (negative).
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LovelyStandardDialog {

    private final Context context;
    private final Dialog dialog;
    private final FrameLayout topView;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView positiveButton;
    private final TextView negativeButton;

    public LovelyStandardDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        topView = new FrameLayout(context);
        topView.setPadding(dp(16), dp(16), dp(16), dp(16));
        iconView = new ImageView(context);
        iconView.setId(android.R.id.icon);
        iconView.setVisibility(View.GONE);
        topView.addView(iconView, new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.CENTER));
        root.addView(topView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setId(android.R.id.title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.parseColor("#222222"));
        titleView.setPadding(dp(24), dp(16), dp(24), 0);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        messageView = new TextView(context);
        messageView.setId(android.R.id.message);
        messageView.setPadding(dp(24), dp(8), dp(24), dp(8));
        messageView.setVisibility(View.GONE);
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        negativeButton = makeButton(android.R.id.button2);
        positiveButton = makeButton(android.R.id.button1);
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(root);
    }

    private TextView makeButton(int id) {
        TextView button = new TextView(context);
        button.setId(id);
        button.setPadding(dp(16), dp(12), dp(16), dp(12));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setAllCaps(true);
        button.setVisibility(View.GONE);
        return button;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public LovelyStandardDialog setTopColorRes(int colorRes) {
        topView.setBackgroundColor(context.getResources().getColor(colorRes));
        return this;
    }

    public LovelyStandardDialog setButtonsColorRes(int colorRes) {
        int color = context.getResources().getColor(colorRes);
        positiveButton.setTextColor(color);
        negativeButton.setTextColor(color);
        return this;
    }

    public LovelyStandardDialog setIcon(int iconRes) {
        iconView.setImageResource(iconRes);
        iconView.setVisibility(View.VISIBLE);
        return this;
    }

    public LovelyStandardDialog setTitle(int titleRes) {
        titleView.setText(context.getString(titleRes));
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public LovelyStandardDialog setMessage(int messageRes) {
        messageView.setText(context.getString(messageRes));
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Both arguments are ignored in this stub, whereas the library registers the dialog with the
     * handler under this id so it can be saved and shown again after the activity is recreated.
     */
    public LovelyStandardDialog setInstanceStateHandler(int id, LovelySaveStateHandler handler) {
        // the app never saves or restores dialog state, so nothing is kept
        return this;
    }

    public LovelyStandardDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public LovelyStandardDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        return setButton(positiveButton, textRes, listener);
    }

    public LovelyStandardDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        return setButton(negativeButton, textRes, listener);
    }

    private LovelyStandardDialog setButton(TextView button, int textRes, final View.OnClickListener listener) {
        button.setText(context.getString(textRes));
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }
}
