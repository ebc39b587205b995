/*
 * Shows the picture left in the editor's bitmap cache under INPUT_BITMAP and, on the create
 * button, uploads it as a new sticker through a sticker-service session on the app's thread pool.
 * When the request completes, the cached picture is removed, a toast confirms, and the sticker is
 * returned with RESULT_OK. The back button, or a missing picture, ends the screen with
 * RESULT_CANCELED.
 */
package com.brinedor.keyboard.emoji.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.FotoApplication;

import io.imoji.sdk.objects.Imoji;

import java.util.Collections;

/**
 * The sticker editor: shows the picture handed over in the editor cache ("INPUT_BITMAP") and
 * makes a sticker of it in the user's collection through the sticker service; the new sticker
 * comes back as IMOJI_MODEL_BUNDLE_ARG_KEY.
 */
public class FotoImojiEditorActivity extends Activity {
    public static final String IMOJI_MODEL_BUNDLE_ARG_KEY = "IMOJI_MODEL_BUNDLE_ARG_KEY";
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put the picture in the cache before starting this activity; this screen
        // has no other source for it.
        bitmap = io.imoji.sdk.editor.util.EditorBitmapCache.getInstance().get("INPUT_BITMAP");
        if (bitmap == null) {
            // Finishes before setContentView, so with no picture no layout is inflated and the
            // caller gets a cancel.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.activity_imoji_editor);
        ((ImageView) findViewById(R.id.editor_image)).setImageBitmap(bitmap);
        findViewById(R.id.editor_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button before the request starts keeps a second tap from sending
                // another create request.
                v.setEnabled(false);
                createSticker();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void createSticker() {
        // The sticker is created with an empty tag list.
        io.imoji.sdk.ImojiSDK.getInstance().createSession(getApplicationContext())
                .createImoji(bitmap, Collections.<String>emptyList())
                .executeAsyncTask(new io.imoji.sdk.ApiTask.WrappedAsyncTask<Imoji>() {
                    @Override
                    protected void onPostExecute(Imoji imoji) {
                        // The cache entry is cleared only once a result arrives, so leaving by the
                        // back button keeps the picture in the cache.
                        io.imoji.sdk.editor.util.EditorBitmapCache.getInstance().remove("INPUT_BITMAP");
                        Toast.makeText(FotoImojiEditorActivity.this, R.string.sticker_created, Toast.LENGTH_SHORT).show();
                        // The caller reads the new sticker from the result Intent under
                        // IMOJI_MODEL_BUNDLE_ARG_KEY.
                        setResult(RESULT_OK, new Intent().putExtra(IMOJI_MODEL_BUNDLE_ARG_KEY, imoji));
                        finish();
                    }
                }, FotoApplication.getThreadPool());
    }
}
