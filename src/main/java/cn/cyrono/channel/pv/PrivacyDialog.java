/*
 * Shows the privacy layout in a themed dialog that neither Back nor a tap outside can dismiss, so
 * it closes only from code.
 */
package cn.cyrono.channel.pv;

import android.app.Dialog;
import android.content.Context;

import com.cyrono.channel.R;

public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context, R.style.privacy_theme_dialog);

        setContentView(R.layout.dialog_privacy);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
