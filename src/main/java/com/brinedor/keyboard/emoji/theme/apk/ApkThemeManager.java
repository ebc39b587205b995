/*
 * Process-wide holder of the one active APKRescourceUtil. Its static helpers route drawable, color
 * and state lookups through that util and return null or 0 when no theme is applied, and the image
 * setters then fall back to the caller's default resource. applyResourceUtil publishes the theme
 * id and package name to AdUnitIdProvider, while reset releases the util and clears the package
 * name.
 */
package com.brinedor.keyboard.emoji.theme.apk;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.brinedor.keyboard.emoji.utils.AdUnitIdProvider;

/**
 * 主题管理类
 *
 */
public class ApkThemeManager{

    private APKRescourceUtil resourceUtil = null;

    public static ApkThemeManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The JVM initializes this holder class lazily and only once, which creates the instance on
     * the first getInstance call.
     */
    private static class Holder {
        public static final ApkThemeManager INSTANCE = new ApkThemeManager();
    }


    public APKRescourceUtil getResourceUtil() {
        return resourceUtil;
    }

    /**
     * The field is stored first because the theme id is read back through
     * getInstance().getResourceUtil(), which is the util just stored. Passing null only clears the
     * field and leaves AdUnitIdProvider unchanged.
     */
    public void applyResourceUtil(APKRescourceUtil resourceUtil) {
        this.resourceUtil = resourceUtil;
        if(resourceUtil!=null)
        {
            // Stays "0" only if getThemeId throws; a missing id string yields "" instead.
            String themeId="0";
            try {
                themeId=getInstance().getResourceUtil().getThemeId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            AdUnitIdProvider.setThemeId(themeId);
            AdUnitIdProvider.setThemePackageName(resourceUtil.getPackageName());
            AdUnitIdProvider.setThemeExtra("");

        }

    }

    /**
     * Releases the util and clears the published package name but leaves the theme id as it is.
     */
    public void reset() {
        if(resourceUtil!=null)
        {
            resourceUtil.release();
            resourceUtil=null;
        }
        AdUnitIdProvider.setThemePackageName("");
    }

    public static Drawable getDrawableByIndex(int drawableIndex){
        APKRescourceUtil util=getInstance().getResourceUtil();
        if(util==null)
        {
            return null;
        }
        return util.getDrawableByIndex(drawableIndex);
    }

    public static StateListDrawable getStateDrawable() {
        APKRescourceUtil util=getInstance().getResourceUtil();
        if(util==null)
        {
            return null;
        }
        return util.getFeedbackDrawable();
    }

    /**
     * Uses defaultId when no theme is applied or the indexed drawable is absent. A failure in
     * setImageResource is caught and printed here, unlike in setImageView.
     */
    public static void setImageButton(ImageButton imageButton, int defaultId,int drawableIndex){
        Drawable drawable = getDrawableByIndex(drawableIndex);
        if (drawable == null) {
            try
            {
                imageButton.setImageResource(defaultId);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        } else {
            imageButton.setImageDrawable(drawable);
        }
    }

    public static void setImageButtonDrawable(ImageButton imageButton,int defaultId, Drawable drawable){

        if(drawable==null)
        {
            imageButton.setImageResource(defaultId);
        }
        else
        {
            imageButton.setImageDrawable(drawable);
        }

    }

    public static void setImageView(ImageView imageView ,int defaultId ,int drawableIndex){
        Drawable drawable = getDrawableByIndex(drawableIndex);
        if (drawable == null) {
            imageView.setImageResource(defaultId);
        } else {
            imageView.setImageDrawable(drawable);
        }
    }


    public static void setImageViewDrawable(ImageView imageView,int defaultId, Drawable drawable){

        if(drawable==null)
        {
            imageView.setImageResource(defaultId);
        }
        else
        {
            imageView.setImageDrawable(drawable);
        }

    }

    /**
     * Loads the drawable again on every call; only the indexed drawables are cached.
     */
    public static Drawable getDrawableByName(String name){
        APKRescourceUtil util=getInstance().getResourceUtil();
        if(util==null)
        {
            return null;
        }
        return util.loadDrawable(name);
    }

    /**
     * Returns 0 when no theme is applied, the same value as a missing color.
     */
    public static int getColorByName(String name){
        APKRescourceUtil util=getInstance().getResourceUtil();
        if(util==null)
        {
            return 0;
        }
        return util.getColorByName(name);
    }

}
