/*
 * A custom RelativeLayout that runs the keyboard's candidate bar, which has three alternative
 * rows: the suggestion strip, the function row of emoji, face, gif, picture and heart tabs, and a
 * back layout. The attribute-taking constructors resolve themed drawable ids in initAttributes and
 * inflate the children. onFinishInflate then finds those children, applies backgrounds and
 * off-state icons, and attaches touch handling. Touches on ACTION_DOWN first reset every tab icon,
 * then switch which row is visible, call the matching CandidatesListener method and light the
 * touched tab. SharedPreferences holds the last gift-click time, and updateRedDot uses it to
 * decide whether the gift red dot shows.
 */
package com.brinedor.keyboard.emoji.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.crashlytics.android.core.CrashlyticsCore;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.theme.apk.ApkThemeManager;
import com.brinedor.keyboard.emoji.utils.FileUtils;
import com.brinedor.keyboard.emoji.utils.NetworkUtils;

import io.fabric.sdk.android.Fabric;

public class CandidatesContainer extends RelativeLayout implements View.OnTouchListener, StateChangeListener {

    /**
     * Holds the whole bar. Its background is swapped between containerBg and a plain colour by
     * showEmojiState and resetIcons.
     */
    private FrameLayout container;
    private ImageButton arrowRightButton;
    /**
     * Opened in findViews. The "key_board_red_dot" key stores the last gift-click time in
     * milliseconds, written by onTouch and read by updateRedDot.
     */
    private SharedPreferences prefs;

    /**
     * A missing attribute falls back to the drawable named beside it.
     */
    public void initAttributes(Context context, AttributeSet attributeSet, int defStyleAttr) {
        TypedArray attributes =
            context.obtainStyledAttributes(attributeSet,
                    R.styleable.CandidatesContainer,
                defStyleAttr, R.style.CandidatesContainer);

        containerBg = attributes.getResourceId(
                R.styleable.CandidatesContainer_ccContainerBackground, R.drawable.foto_skb_container_bg2);

        suggestionBtnBg = attributes.getResourceId(
                R.styleable.CandidatesContainer_ccSuggestionBackground, R.drawable.btn_suggestion_klp);

        rightLineRes = attributes.getResourceId(
                R.styleable.CandidatesContainer_ccRightLine, R.drawable.foto_candidates_right_line);

        collapseRes = attributes.getResourceId(
                R.styleable.CandidatesContainer_ccCollapseIcon, R.drawable.foto_candidates_collapse);

        crossSpecRes = attributes.getResourceId(
                R.styleable.CandidatesContainer_ccCrossLine, R.drawable.foto_line_cross_spec);

        tabBgRes = attributes.getResourceId(
                R.styleable.CandidatesContainer_ccTabBackground, R.drawable.foto_background_tab);

        moreBtnSelect = attributes.getResourceId(
                R.styleable.CandidatesContainer_ccMoreIcon, R.drawable.foto_more_btn_select);
        verticalLineRes = attributes.getResourceId(
                R.styleable.CandidatesContainer_ccVerticalLine, R.drawable.foto_line_vertical);

        picOffIcon = attributes.getResourceId(
                R.styleable.CandidatesContainer_ccPicOffIcon, R.drawable.foto_pic_normal_off_icon);
        picOnIcon = attributes.getResourceId(
                R.styleable.CandidatesContainer_ccPicOnIcon, R.drawable.foto_pic_normal_on_icon);
        gifOffIcon = attributes.getResourceId(
                R.styleable.CandidatesContainer_ccGifOffIcon, R.drawable.foto_gif_normal_off_icon);
        gifOnIcon = attributes.getResourceId(
                R.styleable.CandidatesContainer_ccGifOnIcon, R.drawable.foto_gif_normal_on_icon);

        smileOffIcon = attributes.getResourceId(
                R.styleable.CandidatesContainer_ccSmileOffIcon, R.drawable.foto_smile_off_icon);
        smileOnIcon = attributes.getResourceId(
                R.styleable.CandidatesContainer_ccSmileOnIcon, R.drawable.foto_smile_on_icon);

        faceOffIcon = attributes.getResourceId(
                R.styleable.CandidatesContainer_ccFaceOffIcon, R.drawable.foto_facekeyboard_off_face);
        faceOnIcon = attributes.getResourceId(
                R.styleable.CandidatesContainer_ccFaceOnIcon, R.drawable.foto_facekeyboard_on_face);

        heartOffIcon = attributes.getResourceId(
                R.styleable.CandidatesContainer_ccHeartOffIcon, R.drawable.foto_heart_off_icon);

        heartOnIconRes = attributes.getResourceId(
                R.styleable.CandidatesContainer_ccHeartOnIcon, R.drawable.foto_heart_on_icon);

        closeIconRes = attributes.getResourceId(
                R.styleable.CandidatesContainer_ccCloseIcon, R.drawable.foto_close_icon_off_white);

        redDotIcon = attributes.getResourceId(
                R.styleable.CandidatesContainer_ccRedDot, R.drawable.gif_red_dot);

        giftIcon = attributes.getResourceId(
                R.styleable.CandidatesContainer_ccGiftIcon, R.drawable.gift);

        attributes.recycle();
        // The children are attached to this layout here, so findViews in onFinishInflate can only
        // find them after one of the attribute-taking constructors has run.
        LayoutInflater.from(getContext()).inflate(R.layout.foto_candidates_container, this, true);
    }

    /**
     * This constructor does not call initAttributes, so no children are inflated and every
     * drawable id field stays 0.
     */
    public CandidatesContainer(Context context) {
        super(context);
    }

    public CandidatesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default style attribute is candidateViewStyle, and R.style.CandidatesContainer is
        // the fallback style passed to obtainStyledAttributes.
        initAttributes(context, attrs, R.attr.candidateViewStyle);
    }
    public CandidatesContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private int verticalLineRes;
    private int tabBgRes;

    private int crossSpecRes;
    private int collapseRes;

    private int rightLineRes;

    private int containerBg;
    private int  suggestionBtnBg;

    private int moreBtnSelect;
    private int picOffIcon;
    private int picOnIcon;
    private int gifOffIcon;
    private int gifOnIcon;

    private int smileOffIcon;
    private int smileOnIcon;
    private int faceOffIcon;
    private int faceOnIcon;
    private int heartOffIcon;
    private int heartOnIconRes;

    private int closeIconRes;

    private int redDotIcon;
    private int giftIcon;

    private ImageButton emojiButton;
    private ImageButton faceButton;
    private ImageButton gifButton;
    private ImageButton picButton;
    private ImageButton heartButton;
    private ImageButton closeButton;
    private ImageButton backButton;
    private RelativeLayout wordContainer;
    private RelativeLayout funContainer;
    private RelativeLayout backLayout;
    private SuggestionStripView suggestionStripView;

    private ImageView logoView;
    private ImageButton adGifButton;
    private ImageView giftRedDot;

    /**
     * Every lookup searches the children inflated by initAttributes. An id missing from the layout
     * leaves its field null, and onFinishInflate would then fail on it.
     */
    public void findViews(){
        container = (FrameLayout) findViewById(R.id.candidates_container);
        logoView = (ImageView) findViewById(R.id.imageButton_logo);

        emojiButton = (ImageButton) findViewById(R.id.imageButton_emoj);
        faceButton = (ImageButton) findViewById(R.id.imageButton_face);
        gifButton = (ImageButton) findViewById(R.id.imageButton_gif);
        picButton = (ImageButton) findViewById(R.id.imageButton_pic);
        heartButton = (ImageButton) findViewById(R.id.imageButton_heart);
        closeButton = (ImageButton) findViewById(R.id.imageButton_close);
        backButton = (ImageButton) findViewById(R.id.candidate_back_btn);

        wordContainer = (RelativeLayout)findViewById(R.id.candidates_container_word);
        funContainer = (RelativeLayout)findViewById(R.id.candidates_container_fun);
        backLayout = (RelativeLayout)findViewById(R.id.candidates_back_ll);
        suggestionStripView = (SuggestionStripView)findViewById(R.id.suggestion_strip_view);
        arrowRightButton = (ImageButton) findViewById(R.id.arrow_right_btn);
        adGifButton = (ImageButton) findViewById(R.id.imageButton_ad_gif);
        giftRedDot = (ImageView)findViewById(R.id.iv_gift_red_dot);
        prefs = getContext().getSharedPreferences("ad_gift_icon_red_dot", Context.MODE_PRIVATE);
    }

    /**
     * GONE removes the row from layout, so sibling rows can take its space.
     */
    public void setFunVisible(boolean visible) {
        if(visible){
            funContainer.setVisibility(View.VISIBLE);
        }else{
            funContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
        ApkThemeManager.setImageView(arrowRightButton, closeIconRes, 5);
        arrowRightButton.setBackgroundResource(tabBgRes);
        container.setBackgroundResource(containerBg);

        // The back layout and the strip's word area get the same background as the container, so
        // switching rows keeps one continuous bar colour.
        View candidateBack = container.findViewById(R.id.candidates_back_ll);
        candidateBack.setBackgroundResource(containerBg);

        View stripWordContainer = suggestionStripView.findViewById(R.id.candidates_container_word);
        stripWordContainer.setBackgroundResource(containerBg);

        ApkThemeManager.setImageView(backButton, closeIconRes, 5);
        backButton.setBackgroundResource(tabBgRes);

        container.findViewById(R.id.candidates_container_right_line).setBackgroundResource(rightLineRes);

        // A missing nine-patch is logged rather than thrown, so the remaining theming still runs.
        // It is logged only when Fabric.isInitialized() is true.
        try {
            container.findViewById(R.id.foto_line_cross_spec_bt).setBackgroundResource(crossSpecRes);
        } catch (Resources.NotFoundException e) {
            if(Fabric.isInitialized()) CrashlyticsCore.getInstance().log("CandidatesCantainer not found .9.png picture");
        }

        // The logo starts with the "more" image and no rotation. rotateIcon later turns it to 45
        // degrees while the panel menu is open.
        ApkThemeManager.setImageView(logoView, moreBtnSelect, 11);
        ApkThemeManager.setImageView((ImageView)container.findViewById(R.id.imageView_left_lv), verticalLineRes, 12);

        picButton.setBackgroundResource(tabBgRes);
        ApkThemeManager.setImageView(picButton, picOffIcon, 20);

        gifButton.setImageResource(gifOffIcon);
        gifButton.setBackgroundResource(tabBgRes);

        ApkThemeManager.setImageView(emojiButton, smileOffIcon, 14);
        emojiButton.setBackgroundResource(tabBgRes);

        faceButton.setBackgroundResource(tabBgRes);
        ApkThemeManager.setImageView(faceButton, faceOffIcon, 15);

        ApkThemeManager.setImageView(heartButton, heartOffIcon, 18);
        heartButton.setBackgroundResource(tabBgRes);

        closeButton.setBackgroundResource(tabBgRes);
        ApkThemeManager.setImageView(closeButton, closeIconRes, 5);


        adGifButton.setBackgroundResource(tabBgRes);
        ApkThemeManager.setImageView(adGifButton, redDotIcon, 21);
        // This is set after the themed call, so the fixed gift drawable replaces whatever image
        // that call placed on the button.
        adGifButton.setImageResource(R.drawable.foto_ad_gift_new);


        // Both cross lines share one try, so if the first lookup throws, the second line is not
        // themed.
        try {
            container.findViewById(R.id.fun_line_cross_spec_bt).setBackgroundResource(crossSpecRes);
            container.findViewById(R.id.candidates_line_cross_spec_bt).setBackgroundResource(crossSpecRes);
        } catch (Resources.NotFoundException e) {
            if(Fabric.isInitialized()) CrashlyticsCore.getInstance().log("CandidatesCantainer not found .9.png picture");
        }

        // Touch listeners make these tabs react on ACTION_DOWN. onTouch calls listener without a
        // null check, so setListener must be called before any of these views is touched.
        logoView.setOnTouchListener(this);
        emojiButton.setOnTouchListener(this);
        faceButton.setOnTouchListener(this);
        gifButton.setOnTouchListener(this);
        picButton.setOnTouchListener(this);
        heartButton.setOnTouchListener(this);
        backButton.setOnTouchListener(this);
        // Unlike the tabs, close reacts only on a completed click and does nothing while no
        // listener is set.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });
        arrowRightButton.setOnTouchListener(this);
        adGifButton.setOnTouchListener(this);
    }

    private CandidatesListener listener;

    public void setListener(CandidatesListener listener) {
        this.listener = listener;
    }

    /**
     * Used by the right-arrow button. It hides both the strip and the function row so that only
     * the back layout shows.
     */
    private void showBackLayout() {
        suggestionStripView.setVisibility(GONE);
        backLayout.setVisibility(VISIBLE);
        funContainer.setVisibility(GONE);
    }

    /**
     * The strip is shown only when getSuggestedWords().size() is positive. Otherwise the function
     * row takes its place. The back layout is hidden in both cases.
     */
    public void refreshSuggestions(){
        backLayout.setVisibility(GONE);
        if(suggestionStripView != null && suggestionStripView.getSuggestedWords().size() > 0){
            suggestionStripView.setVisibility(VISIBLE);
            funContainer.setVisibility(GONE);
        }else{
            suggestionStripView.setVisibility(GONE);
            funContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * Forces the function row regardless of whether suggestions exist, unlike refreshSuggestions.
     */
    public void showFunPanel(){
        suggestionStripView.setVisibility(GONE);
        backLayout.setVisibility(GONE);
        funContainer.setVisibility(VISIBLE);
    }

    /**
     * INVISIBLE keeps the row's space in the layout, whereas the other methods use GONE.
     */
    public void hideFunPanel(){
        funContainer.setVisibility(INVISIBLE);
    }

    /**
     * Returns every tab to its off image and restores containerBg, undoing showEmojiState's plain
     * colour. onTouch calls it before lighting the touched tab, so at most one tab shows its on
     * image after a touch.
     */
    public void resetIcons() {
        container.setBackgroundResource(containerBg);
        logoView.clearAnimation();
        ApkThemeManager.setImageView(logoView, moreBtnSelect, 11);
        ApkThemeManager.setImageView(emojiButton, smileOffIcon, 14);
        ApkThemeManager.setImageView(faceButton, faceOffIcon, 15);
        gifButton.setImageResource(gifOffIcon);
        ApkThemeManager.setImageView(picButton, picOffIcon, 20);
        ApkThemeManager.setImageView(heartButton, heartOffIcon, 18);
    }

    /**
     * Replaces the container background with a plain colour, which stays until resetIcons runs.
     */
    public void showEmojiState() {
        suggestionStripView.setVisibility(GONE);
        funContainer.setVisibility(VISIBLE);
        ApkThemeManager.setImageView(emojiButton, smileOnIcon, 13);
        container.setBackgroundResource(R.color.candiate_bg_color);
    }

    public void showPicState() {
        suggestionStripView.setVisibility(GONE);
        funContainer.setVisibility(VISIBLE);
        ApkThemeManager.setImageView(picButton, picOnIcon, 19);
    }

    /**
     * True while the logo is turned to 45 degrees. rotateIcon flips it, while resetRotation and
     * onStateChanged only clear it.
     */
    private boolean rotated = false;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            resetIcons();
            // The logo is left out of the reset so that rotateIcon can toggle from its current
            // state rather than always starting from 0.
            if (view != logoView) {
                resetRotation();
            }
            if (view == arrowRightButton) {
                showBackLayout();
                listener.onArrowRightClick();
            } else if (view == backButton) {
                refreshSuggestions();
                listener.onBackClick();
            } else if (view == logoView) {
                // The listener receives rotated before rotateIcon flips it. A first logo touch
                // therefore passes false and then turns the icon to 45.
                listener.onPanelMenuClick(rotated, this);
                rotateIcon(logoView);
                FileUtils.logEvent("PANEL_MENU_CLICK");
            } else if (view == emojiButton) {
                listener.onEmojiClick();
                ApkThemeManager.setImageView(emojiButton, smileOnIcon, 13);
            } else if (view == faceButton) {
                listener.onFaceClick();
                ApkThemeManager.setImageView(faceButton, faceOnIcon, 16);
            } else if (view == gifButton) {
                listener.onGifClick();
                gifButton.setImageResource(gifOnIcon);
            } else if (view == picButton) {
                // Without a network, the picture tab stays on its off icon because resetIcons
                // already ran, and only a toast appears.
                if(NetworkUtils.isNetworkAvailable(getContext())) {
                    listener.onPicClick();
                    ApkThemeManager.setImageView(picButton, picOnIcon, 19);
                }else{
                    Toast.makeText(getContext(), R.string.notification_network_set, Toast.LENGTH_LONG).show();
                }
            } else if (view == heartButton) {
                listener.onHeartClick();
                ApkThemeManager.setImageView(heartButton, heartOnIconRes, 17);
            }else if (view == adGifButton) {
                // Hiding the dot and storing the current time makes updateRedDot keep the dot
                // hidden for the next 24 hours. commit writes synchronously before the popup is
                // opened.
                giftRedDot.setVisibility(View.INVISIBLE);
                prefs.edit().putLong("key_board_red_dot",System.currentTimeMillis()).commit();
                adGifButton.setImageResource(R.drawable.foto_ad_gift_new);

                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    try {
                        // Any exception from the popup is sent to Crashlytics when Fabric is
                        // initialized and otherwise dropped, so a failing popup never escapes
                        // onTouch.
                        GiftPopupManager.getInstance().showAdPopup(view, getContext(),"YOUR_AD_PLACEMENT_ID",1200000);
                    }catch(Exception e) {
                        if(Fabric.isInitialized()) CrashlyticsCore.getInstance().logException(e);
                    }
                } else {
                    Toast.makeText(getContext(), R.string.notification_network_set, Toast.LENGTH_LONG).show();
                }
                // The event is logged whether or not the popup was attempted.
                FileUtils.logEvent("PANEL_GIFT_CLICK");

            }
        }
        return false;
    }

    /**
     * Toggles the logo between 0 and 45 degrees over 200 ms. The first call animates 0 to 45 and
     * sets rotated to true. The next call animates 45 to 0 and sets it to false.
     */
    private void rotateIcon(ImageView imageView) {
        if (!rotated) {
            rotated = true;
            ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "rotation", 0, 45f);
            animator.setDuration(200);
            animator.start();
        } else {
            rotated = false;
            ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "rotation", 45f, 0);
            animator.setDuration(200);
            animator.start();
        }
    }

    /**
     * Does nothing when the logo is already at 0, so it can be called on every touch and state
     * change.
     */
    private void resetRotation() {

        if (rotated) {
            rotated = false;
            ObjectAnimator animator = ObjectAnimator.ofFloat(logoView, "rotation", 45f, 0);
            animator.setDuration(200);
            animator.start();
        }
    }

    /**
     * gifButton is set GONE in both branches. The other tabs switch between VISIBLE and INVISIBLE,
     * which keeps their positions fixed.
     */
    public void setButtonsVisible(boolean visible){
        if(visible){
            emojiButton.setVisibility(VISIBLE);
            picButton.setVisibility(VISIBLE);
            gifButton.setVisibility(GONE);
            faceButton.setVisibility(VISIBLE);
            heartButton.setVisibility(VISIBLE);
        }else{
            emojiButton.setVisibility(INVISIBLE);
            faceButton.setVisibility(INVISIBLE);
            gifButton.setVisibility(GONE);
            picButton.setVisibility(INVISIBLE);
            heartButton.setVisibility(INVISIBLE);
        }
    }

    // Shows the gift red dot again once a day has passed since the last gift click.
    public void updateRedDot() {
        // Both fields are null until findViews runs. A missing key reads as 0, so the elapsed time
        // is huge and the dot shows. A click three hours ago gives 10,800,000 ms, which is below
        // 86,400,000, so the dot stays hidden.
        if(prefs!= null &&giftRedDot !=null){
            long time = System.currentTimeMillis() - prefs.getLong("key_board_red_dot", 0);
            if(time > 24*60*60*1000 ) {
                giftRedDot.setVisibility(View.VISIBLE);
            }else {
                giftRedDot.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onStateChanged(boolean visible) {
        if(visible){
            resetRotation();
        }
    }
}
