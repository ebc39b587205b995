/*
 * Shows full-screen PopupWindows that host an animated native ad layout, one at a time through a
 * shared popupWindow field. Each show dismisses the popup already showing and resets withinTimeout
 * to true. A 3000 ms Timer then sets it to false, but only if its own popup is still the current
 * one. Taps on the popup background are ignored until that wait ends; showAdPopup also accepts
 * them once the ad has loaded. The close button dismisses at any time, and a failed ad load
 * dismisses the popup through the shared listener.
 */
package com.brinedor.keyboard.emoji.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.brinedor.adloadhelper.ads.AdLoadListener;
import com.brinedor.adloadhelper.ads.AnimateNativeAdViewLayout;
import com.brinedor.adloadhelper.ads.nativead.NativeAdBase;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.ads.BigAdViewLayout;
import com.brinedor.keyboard.emoji.utils.DensityUtil;
import com.brinedor.keyboard.emoji.utils.ShareConstants;

import java.util.Timer;
import java.util.TimerTask;

public class GiftPopupManager {

    private static final GiftPopupManager INSTANCE = new GiftPopupManager();
    PopupWindow popupWindow = null;
    /**
     * True while the current popup is within its first 3000 ms; background taps are ignored during
     * that time.
     */
    private boolean withinTimeout = true;
    AdLoadListener adListener = new AdLoadListener() {
        @Override
        public void onAdLoaded(NativeAdBase nativeAdBase) {

        }

        @Override
        public void onAdFailed(NativeAdBase nativeAdBase) {

            // The listener is shared by both show methods, so a failure closes whichever popup is
            // showing at that moment.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

        }

        @Override
        public void onAdClicked(NativeAdBase nativeAdBase) {

        }
    };

    private GiftPopupManager() {
    }


    public static GiftPopupManager getInstance() {

        return INSTANCE;

    }

    public void dismissPopup() {

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

    }


    public void showAdPopup(View view, Context context, String placementId,int tag) {

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        // A new ad layout is built for each popup, passing the caller's placement id and tag
        // through unchanged.
        AnimateNativeAdViewLayout animateNativeAdViewLayout = new AnimateNativeAdViewLayout(context, new BigAdViewLayout(context), placementId, tag, adListener);


        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.foto_gift_pop_view, null);


        RelativeLayout adContainerLayout = (RelativeLayout) root.findViewById(R.id.gift_content_adview);


        // ViewGroup.addView throws if the layout already has a parent, so any parent is emptied
        // first.
        ViewGroup parent = (ViewGroup) animateNativeAdViewLayout.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        adContainerLayout.addView(animateNativeAdViewLayout);

        ImageView ad_close_index = (ImageView) root.findViewById(R.id.ad_close_index);
        ad_close_index.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();

            }
        });


        // Without this reset, an expired flag left over from an earlier popup would let the first
        // background tap close the new one at once.
        withinTimeout = true;

        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());


        // The timer is cancelled once it fires or when a background tap closes the popup, so its
        // thread does not linger. It ends the wait of its own popup only, not of a newer one.
        final PopupWindow shownPopup = popupWindow;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (popupWindow != null) {
                    if (popupWindow == shownPopup) withinTimeout = false;
                    timer.cancel();
                }


            }
        }, 3000);

        final AnimateNativeAdViewLayout finalAnimateNativeAdViewLayout = animateNativeAdViewLayout;
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap at 1 s with the ad still loading is ignored; the same tap at 3.5 s, or at
                // 1 s after the ad has loaded, dismisses the popup.
                if (!withinTimeout || finalAnimateNativeAdViewLayout.getIsLoadSuccessed()) {
                    // Cancels the timer early so its thread ends even if the tap comes before the
                    // 3000 ms have passed.
                    timer.cancel();

                    if (popupWindow != null && popupWindow.isShowing()) {
                        try {
                            popupWindow.dismiss();
                        } catch (Exception e) {

                        }
                    }
                }


            }
        });

        // The flag is cleared only by the dismiss listener below, which fires on every kind of
        // dismissal, including a newer popup replacing this one.
        ShareConstants.isAdPopupShowing = true;

        final int[] xy = new int[2];
        view.getLocationOnScreen(xy);

        // The anchor's on-screen position is passed as the x and y offsets, with TOP gravity.
        popupWindow.showAtLocation(view, Gravity.TOP, xy[0], xy[1]);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShareConstants.isAdPopupShowing = false;
            }
        });
    }


    public void showGiftPopup(View view, Context context) {

        // A null context shows nothing and leaves any popup already showing in place.
        if (context != null) {

            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            // Uses a fixed placement id and tag instead of caller values.
            AnimateNativeAdViewLayout animateNativeAdViewLayout = new AnimateNativeAdViewLayout(context, new BigAdViewLayout(context), "YOUR_FACEBOOK_PLACEMENT_ID", 1200000, adListener);


            LayoutInflater inflater = LayoutInflater.from(context);
            View root = inflater.inflate(R.layout.foto_gift_pop_view, null);


            RelativeLayout adContainerLayout = (RelativeLayout) root.findViewById(R.id.gift_content_adview);
            ImageView ad_close_index = (ImageView) root.findViewById(R.id.ad_close_index);
            ad_close_index.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopup();

                }
            });


            ViewGroup parent = (ViewGroup) animateNativeAdViewLayout.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            adContainerLayout.addView(animateNativeAdViewLayout);

            withinTimeout = true;

            popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            final PopupWindow shownPopup = popupWindow;
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (popupWindow != null) {
                        if (popupWindow == shownPopup) withinTimeout = false;
                        timer.cancel();

                    }


                }
            }, 3000);


            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Unlike showAdPopup, only the elapsed wait counts here; a loaded ad does not
                    // allow an earlier dismissal.
                    if (!withinTimeout ) {



                        if (popupWindow != null && popupWindow.isShowing()) {
                            try {
                                popupWindow.dismiss();
                            } catch (Exception e) {

                            }
                        }
                    }


                }
            });



            final int[] xy = new int[2];
            view.getLocationOnScreen(xy);

            // Placed 10 dp above the anchor's on-screen position. Unlike showAdPopup, this method
            // neither sets ShareConstants.isAdPopupShowing nor registers a dismiss listener.
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, xy[0], xy[1] - DensityUtil.dpToPx(10, view.getContext()));

        }


    }
}
