/*
 * Shows a notice dialog with no title and a transparent frame, holding a top image and one button.
 * The button dismisses the dialog and then notifies the optional DismissCallback.
 */
package com.brinedor.keyboard.emoji.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.emoji.keyboard.R;

public class ImeNoticeDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private DismissCallback callback;
    private Button gotItButton;

    public ImeNoticeDialog(Context context, DismissCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // Color 0 is fully transparent, so the default dialog frame disappears and only the
        // layout's own drawing shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.dialog_ime_notice);

        SimpleDraweeView topView = (SimpleDraweeView) findViewById(R.id.sdv_top);
        topView.setImageURI(Uri.parse("res://" + getContext().getPackageName() + "/2130838068"));

        gotItButton = (Button) findViewById(R.id.tv_got_it);
        gotItButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // dismiss runs before the callback; a null callback only dismisses.
        dismiss();
        if(callback != null) callback.onGotIt();
    }

    /**
     * Implemented by callers that need to act after the user taps the button.
     */
    public interface DismissCallback {
        void onGotIt();
    }
}
