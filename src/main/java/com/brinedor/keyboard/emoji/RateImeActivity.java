/*
 * Shows a rating dialog whose close button finishes the activity and whose rate button opens the
 * app's store page through an ACTION_VIEW intent.
 */
package com.brinedor.keyboard.emoji;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brinedor.emoji.keyboard.R;

public class RateImeActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_dialog);
        View contentView = findViewById(R.id.root_rate_dialog);

        View closeView = contentView.findViewById(R.id.rate_close_iv);
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RateImeActivity.this.finish();
            }
        });
        Button rateAppButton = (Button) findViewById(R.id.btn_rate_app);
        rateAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.brinedor.emoji.keyboard");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                    // finish runs only if startActivity succeeded; when no app can open the link,
                    // the dialog stays open.
                    finish();
                } catch (ActivityNotFoundException  e) {
                    e.printStackTrace();
                }
            }
        });

    }

}
