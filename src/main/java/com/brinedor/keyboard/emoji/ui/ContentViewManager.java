/*
 * Swaps a single child inside a host RelativeLayout, one view class at a time, through a lazily
 * created singleton. showView builds each view class once by reflection through its public
 * constructor taking a Context, and keeps it in a static SoftValueMap keyed by simple class name.
 * The collector may reclaim a view that is not shown, and the next request for it then rebuilds
 * it. setContainer must be called before showView or getContext, since both use the container.
 */
package com.brinedor.keyboard.emoji.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.crashlytics.android.core.CrashlyticsCore;
import com.brinedor.keyboard.emoji.ui.SettingIndex.SettingIndexView;

import java.lang.reflect.Constructor;

import io.fabric.sdk.android.Fabric;

public class ContentViewManager {

    private RelativeLayout container;

    private View currentView;

    /**
     * Values are held softly, so containsKey and get answer as if the key were absent once its
     * view has been reclaimed.
     */
    private static SoftValueMap<String, View> viewCache = new SoftValueMap<>();

    private ContentViewManager() {

    }

    private static class SingletonHolder {
        public static final ContentViewManager INSTANCE = new ContentViewManager();
    }

    public static ContentViewManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public View getCurrentView() {
        return currentView;
    }

    public void setContainer(RelativeLayout container) {

        this.container = container;
    }

    public Context getContext() {

        return container.getContext();

    }

    public View getCachedView(Class<? extends View> view) {

        String className = view.getSimpleName();

        if (viewCache.containsKey(className)) {

            return viewCache.get(className);

        }

        return null;

    }

    public void showView(Class<? extends View> viewClass) {
        // Asking again for the class already shown does nothing, except for SettingIndexView,
        // which is detached and added again each time.
        if (currentView != null && currentView.getClass() == viewClass && !(currentView instanceof SettingIndexView)) {
            return;
        }
        String className = viewClass.getSimpleName();
        View view = null;
        try {
            if (viewCache.containsKey(className)) {
                view = viewCache.get(className);
            } else
            {

                if(getContext()==null) {

                    if(Fabric.isInitialized()) {
                        CrashlyticsCore.getInstance().log("current Context is null");
                    }
                }

                // A class without a public constructor taking a Context throws here; the catch
                // below leaves view null.
                Constructor<? extends View> constructor = viewClass.getConstructor(Context.class);
                view = constructor.newInstance(getContext());
                viewCache.put(className, view);

            }
        } catch (Exception e) {
            e.printStackTrace();
            if(Fabric.isInitialized()) {
                CrashlyticsCore.getInstance().log("newInstance view is null "+e.toString());
            }
        }

        // On failure the old child stays in the container but currentView becomes null, so the
        // next request for any class goes through the whole path again.
        if (view == null) {

            currentView = null;

        } else {
            container.removeAllViews();
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            }

            // A reused view may still be attached to another parent, and ViewGroup.addView throws
            // if the child already has one.
            if (view.getParent() != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }


            container.addView(view);
            currentView = view;
        }


    }


    /**
     * Drops only the cache and the current reference; the view last added stays in the container
     * until the next showView.
     */
    public void reset() {

        viewCache.clearAll();
        currentView = null;

    }


}
