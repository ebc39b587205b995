/*
 * Loads theme resources (drawables, colors and strings) by name from whichever package the given
 * Context belongs to, going through the PackageManager's Resources for that package. The
 * constructor fills an index-addressed drawable cache from a fixed name table right away, so
 * callers use indices that match the table's order. getFeedbackDrawable builds a key-feedback
 * StateListDrawable on first use and keeps it. Every lookup returns null, 0 or an empty string
 * when the context is null, the name is absent or an exception is thrown. After release, the
 * lookups return those empty values.
 */
package com.brinedor.keyboard.emoji.theme.apk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.brinedor.emoji.keyboard.R;

public class APKRescourceUtil {

    /**
     * The order of this table is the index contract for getDrawableByIndex, and the trailing
     * numbers are those indices. Inserting an entry shifts every later index that callers pass in,
     * while appending keeps the existing ones stable.
     */
    private static final String[] drawableNames = new String[]{

            "btn_keyboard_key",//0

            "btn_keyboard_key_functional",//1

            "btn_keyboard_key_popup",//2

            "btn_keyboard_key_space",//3

            "keyboard_popup_panel_background",//4

            "foto_close_keyboard",//5

            "foto_delete_icon",//6

            "foto_enter_icon",//7

            "foto_shift_off_icon",//8

            "foto_shift_on_icon",//9

            "foto_theme_background",//10

            "foto_more_bg_icon",//11

            "foto_line_vertical",//12

            "foto_smile_on_icon",//13

            "foto_smile_off_icon",//14

            "foto_facekeyboard_off_face",//15

            "foto_facekeyboard_on_face",//16

            "foto_heart_on_icon",//17

            "foto_heart_off_icon",//18

            "foto_pic_normal_on_icon",//19

            "foto_pic_normal_off_icon"//20

            ,"foto_ads_icon"//21

            ,"foto_ads_normal_icon"//22

            ,"fun_line_vertical"//23

            ,"close_candidate_icon"//24

            ,"foto_background_tab"//25

            ,"foto_language_switch_key"//26

            ,"sym_keyboard_zwnj"//27

            ,"sym_keyboard_zwj"//28

            ,"sym_keyboard_search"//29

            ,"sym_keyboard_smiley"//30

            ,"sym_keyboard_tab"//31

            ,"setting_index_theme"//32

            ,"setting_index_language"//33

            ,"setting_index_rate_us"//34

            ,"setting_index_setting"//35

            ,"setting_index_theme_back"//36

    };

    private Context context;
    /**
     * Has one slot per name in the table. A slot stays null when the package has no drawable of
     * that name.
     */
    protected Drawable[] drawables = new Drawable[drawableNames.length];
    /**
     * Set once by getFeedbackDrawable and returned on every later call; release does not clear it.
     */
    private StateListDrawable feedbackDrawable;


    /**
     * Construction does one resource lookup per name, 37 in all, on the calling thread before the
     * object is usable.
     */
    public APKRescourceUtil(Context context) {
        this.context = context;
        loadDrawables();
    }


    public void loadDrawables() {
        for (int i = 0; i < drawableNames.length; i++) {
            drawables[i] = loadDrawable(drawableNames[i]);
        }
    }


    /**
     * Resolves the name as a "drawable" identifier in the context's package. getIdentifier gives 0
     * for an unknown name, so the result stays null, and any exception is printed and also yields
     * null. The Resources object is fetched again on every call.
     */
    public Drawable loadDrawable(String name) {
        if (context == null || name == null) {
            return null;
        }

        Drawable drawable = null;
        try {
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            // Because these are the Resources of the context's own package, a context created for
            // another package resolves names inside that package.
            Resources resources = pm.getResourcesForApplication(packageName);
            int resId = resources.getIdentifier(name, "drawable", context.getPackageName());
            if (resId != 0) {
                drawable = resources.getDrawable(resId);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return drawable;
    }


    /**
     * Same lookup as loadDrawable but for the "color" type. A missing color returns 0, which is
     * also the packed value of fully transparent black, so a caller cannot tell the two apart.
     */
    public int getColorByName(String name) {
        if (context == null || name == null) {
            return 0;
        }

        int resultColor = 0;
        try {
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            Resources resources = pm.getResourcesForApplication(packageName);
            int resId = resources.getIdentifier(name, "color", context.getPackageName());
            if (resId != 0) {
                resultColor = resources.getColor(resId);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return resultColor;
    }

    /**
     * An out-of-range index such as -1 or 37 returns null instead of throwing.
     */
    public Drawable getDrawableByIndex(int drawableIndex){
        if(drawableIndex<0||drawableIndex>=drawableNames.length)
        {
            return null;
        }
        return drawables[drawableIndex];
    }

    /**
     * Builds the feedback drawable only on the first call. StateListDrawable uses the first state
     * set that matches, so each edge-plus-more-keys set is added before the plain edge set, and
     * the empty default set goes last. Each pair is added only when both of its drawables exist;
     * if none exist, an empty StateListDrawable is cached and returned.
     */
    public StateListDrawable getFeedbackDrawable() {
        if (context == null) {
            return null;
        }

        // The cached object is returned even if the first build found none of the drawables. It is
        // never rebuilt.
        if (feedbackDrawable != null) return feedbackDrawable;

        feedbackDrawable = new StateListDrawable();
        final Drawable leftBg = loadDrawable("keyboard_key_feedback_left_background");
        final Drawable leftMoreBg = loadDrawable("keyboard_key_feedback_left_more_background");
        final Drawable rightMoreBg = loadDrawable("keyboard_key_feedback_right_more_background");
        final Drawable rightBg = loadDrawable("keyboard_key_feedback_right_background");
        final Drawable defaultBg = loadDrawable("keyboard_key_feedback_background");
        final Drawable defaultMoreBg = loadDrawable("keyboard_key_feedback_more_background");
        if (leftBg != null && leftMoreBg != null) {
            feedbackDrawable.addState(new int[] { R.attr.state_left_edge, R.attr.state_has_morekeys }, leftMoreBg);
            feedbackDrawable.addState(new int[] { R.attr.state_left_edge }, leftBg);
        }
        if (rightBg != null && rightMoreBg != null) {
            feedbackDrawable.addState(new int[] { R.attr.state_right_edge, R.attr.state_has_morekeys }, rightMoreBg);
            feedbackDrawable.addState(new int[] { R.attr.state_right_edge }, rightBg);
        }
        if (defaultMoreBg != null && defaultBg != null) {
            feedbackDrawable.addState(new int[] { R.attr.state_has_morekeys }, defaultMoreBg);
            // An empty state set matches every state, so anything added after it would never be
            // chosen.
            feedbackDrawable.addState(new int[] {}, defaultBg);
        }

        return feedbackDrawable;
    }

    public String getPackageName() {
        return context==null?null:context.getPackageName();
    }

    /**
     * Same lookup pattern for the "string" type, returning null when the name is absent or the
     * lookup fails.
     */
    public String getStringByName(String name) {
        if (context == null || name == null) {
            return null;

        }

        String result = null;
        try {

            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            Resources resources = pm.getResourcesForApplication(packageName);
            int resId = resources.getIdentifier(name, "string", context.getPackageName());
            if (resId != 0) {
                result = resources.getString(resId);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }catch (Exception exception)
        {
            exception.printStackTrace();
        }

        return result;
    }

    public Drawable getThemePreviewIcon()
    {
        return loadDrawable("theme_preview_icon");
    }

    /**
     * Reads the package's "foto_theme_id" string and maps a missing value to "".
     */
    public String getThemeId()
    {
        String result=getStringByName("foto_theme_id");
        return result==null?"":result;
    }

    /**
     * Clears the cache and the context. Because getFeedbackDrawable checks the context first, it
     * also returns null afterwards, even though feedbackDrawable is still set.
     */
    public void release() {
        for (int i = 0; i < drawables.length; i++) {
            drawables[i] = null;
        }
        context = null;
    }
}
