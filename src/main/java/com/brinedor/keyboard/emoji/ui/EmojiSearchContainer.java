/*
 * An emoji search bar that inflates its own layout with a back button and a text field. Pressing
 * back switches the attached InputView to MODE_LEAVE_SEARCH on ACTION_DOWN, and setSearchText
 * copies a query into the field. setInputView must be called before the back button is touched.
 */
package com.brinedor.keyboard.emoji.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.InputView;
import com.brinedor.emoji.keyboard.R;

public class EmojiSearchContainer extends RelativeLayout implements View.OnTouchListener {

    private ImageButton backButton;
    private EditText searchField;
    private InputView inputView;

    /**
     * This constructor skips initViews, so backButton and searchField stay null and setSearchText
     * would fail.
     */
    public EmojiSearchContainer(Context context) {
        super(context);
    }

    public EmojiSearchContainer(Context context, AttributeSet attrs) {
        // Passes -1 as defStyleAttr so that XML inflation also reaches initViews.
        this(context, attrs, -1);
    }

    public EmojiSearchContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.foto_emoji_search_container, this, true);
        backButton = (ImageButton) findViewById(R.id.iv_iemoji_search_back);
        searchField = (EditText) findViewById(R.id.et_iemoji_search);
        backButton.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if(view == backButton) {
                // inputView is set only through setInputView. If the back button is touched before
                // that call, this line fails.
                inputView.setMode(InputView.MODE_LEAVE_SEARCH);
            }
        }
        // Returning false leaves the button to handle the rest of the touch as usual.
        return false;
    }

    public void setInputView(InputView inputView) {
        this.inputView = inputView;
    }

    public void setSearchText(CharSequence query) {
        this.searchField.setText(query);
    }
}
