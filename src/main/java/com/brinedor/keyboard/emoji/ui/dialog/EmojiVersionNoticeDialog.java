/*
 * Shows a notice dialog with no title and a dimmed backdrop, built from a fixed layout with no
 * view wiring.
 */
package com.brinedor.keyboard.emoji.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.brinedor.emoji.keyboard.R;

public class EmojiVersionNoticeDialog extends Dialog implements View.OnClickListener {

    private Context context;

    public EmojiVersionNoticeDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // requestFeature must run before setContentView because the window rejects it once content
        // is set; a dim of 0.65 darkens what lies behind the dialog.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setDimAmount(0.65f);
        setContentView(R.layout.dialog_emoji_version_notice);
    }

    @Override
    public void onClick(View v) {

    }
}
