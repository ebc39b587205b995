/*
 * Shows a two-column grid of fonts, loading the list off the main thread while a progress bar
 * spins. onCreateView starts a new thread running loadTask, which replaces fonts, marks the saved
 * font as selected and then sends an empty message. The handler, bound to the Looper of the thread
 * that created the fragment, builds the layout manager, adapter and spacing decoration and hides
 * the progress bar. A touch listener on the grid hides the soft keyboard on each press without
 * consuming the touch.
 */
package com.brinedor.keyboard.emoji.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.MainActivity;
import com.brinedor.keyboard.emoji.font.FontItem;
import com.brinedor.keyboard.emoji.font.FontListAdapter;
import com.brinedor.keyboard.emoji.font.FontLoader;
import com.brinedor.keyboard.emoji.utils.AdUnitIdProvider;

import java.util.ArrayList;

public class FontSelectFragment extends Fragment {


    private RecyclerView recyclerView;

    private FontListAdapter adapter;

    private GridLayoutManager layoutManager;

    private ProgressBar progressBar;

    /**
     * Replaced wholesale by the background load; the handler reads it only after the message
     * arrives, so the adapter sees the loaded list.
     */
    private ArrayList<FontItem> fonts = new ArrayList<>();

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            layoutManager = new GridLayoutManager(getActivity(), 2);

            adapter = new FontListAdapter(getActivity(), fonts);

            recyclerView.setLayoutManager(layoutManager);

            // Fallback in pixels for when the fragment is no longer attached, since getResources
            // would then throw.
            int margin = 10;

            if(isAdded()) {
                margin = getResources().getDimensionPixelSize(R.dimen.font_item_margin);
            }

            recyclerView.addItemDecoration(new SpacingItemDecoration(margin));

            recyclerView.setAdapter(adapter);

            // The same layout manager instance is handed to the adapter as well as to the
            // RecyclerView.
            adapter.setLayoutManager(layoutManager);

            progressBar.setVisibility(View.GONE);

            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // here.
            return false;
        }
    });

    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            fonts = FontLoader.loadFonts();
            String removeAds = AdUnitIdProvider.getSelectedFont();

            // A null or empty saved name leaves every font unselected.
            if (!TextUtils.isEmpty(removeAds)) {

                // Only the first font whose name matches is marked; the break stops the scan
                // there.
                for (FontItem font : fonts) {
                    if (removeAds.equals(font.getName())) {
                        font.setSelected(true);
                        break;
                    }
                }

            }


            // The message code is ignored by the callback; the message only moves the work to the
            // handler's thread.
            handler.sendEmptyMessage(0);

        }
    };

    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The item at adapter position 0 gets no offsets; every other item gets the spacing on
            // all four sides, so with a margin of 10 two neighbouring items sit 20 px apart.
            if (parent.getChildPosition(view) != 0) {
                outRect.top = spacing;
                outRect.bottom = spacing;
                outRect.left = spacing;
                outRect.right = spacing;
            }
        }
    }


    public FontSelectFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View root = inflater.inflate(R.layout.fragment_custom_font, container, false);

        recyclerView = (RecyclerView) root.findViewById(R.id.font_select_recyclerview);

        progressBar = (ProgressBar) root.findViewById(R.id.font_select_progressbar);

        progressBar.setVisibility(View.VISIBLE);


        // Each call of onCreateView starts a fresh thread and a fresh load.
        new Thread(loadTask).start();

        this.recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    // The host is cast to MainActivity, so a fragment hosted by any other activity
                    // throws here on the first press.
                    MainActivity mainActivity = (MainActivity) getContext();
                    if (mainActivity != null && mainActivity.isKeyboardShown()) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);

                        inputMethodManager.hideSoftInputFromWindow(root.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);

                    }
                }


                // Returning false leaves the touch with the RecyclerView, so scrolling and item
                // clicks still work after the keyboard is hidden.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        return root;
    }


}
