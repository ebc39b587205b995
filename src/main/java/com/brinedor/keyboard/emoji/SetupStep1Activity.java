package com.brinedor.keyboard.emoji;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedor.emoji.keyboard.R;

/**
 * Hosts only a dialog that asks the user to enable the keyboard. The activity sets no layout of
 * its own.
 */
public class SetupStep1Activity extends Activity {
    private String imeName;
    private String wizardText;
    private String message;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imeName = getResources().getString(R.string.english_ime_name);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.foto_wizard_enable_keyboard, null);

        TextView titleText = (TextView) v.findViewById(R.id.foto_wizard_title);
        TextView contentText = (TextView) v.findViewById(R.id.setup_wizard_dialog);
        message = getResources().getString(R.string.enable_keyboard);
        // These strings hold a format placeholder that is filled with the keyboard name.
        message = String.format(message, imeName);

        wizardText = getResources().getString(R.string.setup_wizard_dialog);
        wizardText = String.format(wizardText, imeName);

        titleText.setText(message);
        contentText.setText(wizardText);

        dialog = new Dialog(this, R.style.customDialog);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(true);
        // Every dismissal (button, outside touch or back) finishes the activity, so no blank
        // screen is left behind.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SetupStep1Activity.this.finish();
            }
        });

        Button okButton = (Button) v.findViewById(R.id.foto_wizard_enable_bt);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing so its window is not leaked when the activity
        // is destroyed some other way. Its listener is dropped first: a rotation's new activity
        // shares this one's record, and finishing here would close it.
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        // A toast outlives the activity, so the prompt stays visible over whatever screen comes
        // next. A rotation brings the prompt back instead.
        if (!isChangingConfigurations()) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }
}
