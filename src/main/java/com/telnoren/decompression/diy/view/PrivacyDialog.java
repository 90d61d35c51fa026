package com.telnoren.decompression.diy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Window;
import android.widget.TextView;

import com.telnoren.decompression.diy.R;
import com.telnoren.decompression.diy.activity.PrivacyActivity;

/**
 * The consent dialog shown at start until the user has agreed once. It links to the privacy
 * policy and the user agreement and cannot be dismissed without choosing.
 */
public class PrivacyDialog extends Dialog {
    private static final String PREFS_NAME = "privacy";
    private static final String KEY_AGREED = "agreed";

    /**
     * The two choices of the dialog; the names are the ones StartActivity implements.
     */
    public interface OnClickBottomListener {
        /**
         * Spelled as the implementers expect; renaming breaks them.
         */
        void onNegtiveClick();

        void onPositiveClick();
    }

    private PrivacyDialog(final Activity activity, final OnClickBottomListener listener) {
        super(activity);
        // Must come before setContentView; Android throws when a feature is requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        // Back and taps outside cannot close the dialog, so one of the two buttons is always the
        // way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView content = findViewById(R.id.tv_privacy_content);
        content.setText(activity.getString(R.string.app_name)
                + "非常重视您的个人信息和隐私保护。在使用前，请您仔细阅读并充分理解《隐私政策》和《用户协议》，"
                + "了解我们如何收集、使用和保护您的信息。点击“同意”即表示您已阅读并同意上述条款。");
        // The page opens over the dialog, which stays up for the choice afterwards.
        findViewById(R.id.tv_privacy_link).setOnClickListener(v -> PrivacyActivity.launch(activity, 0));
        findViewById(R.id.tv_agreement_link).setOnClickListener(v -> PrivacyActivity.launch(activity, 1));
        findViewById(R.id.tv_agree).setOnClickListener(v -> {
            // Saved before dismissing and before the listener runs, so the flag is in place even
            // if the listener finishes the activity.
            prefs(activity).edit().putBoolean(KEY_AGREED, true).apply();
            dismiss();
            if (listener != null) {
                listener.onPositiveClick();
            }
        });
        // Nothing is stored, so the dialog shows again on the next start.
        findViewById(R.id.tv_disagree).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onNegtiveClick();
            }
        });
    }

    /**
     * Shows the dialog unless the user agreed before. Returns true when it showed; the listener
     * then reports the choice.
     */
    public static boolean showPrivacy(Activity activity, OnClickBottomListener listener) {
        // Defaults to false, so a fresh install always sees the dialog.
        if (prefs(activity).getBoolean(KEY_AGREED, false)) {
            return false;
        }
        new PrivacyDialog(activity, listener).show();
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
