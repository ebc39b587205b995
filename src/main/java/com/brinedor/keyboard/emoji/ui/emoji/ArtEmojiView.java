/*
 * Shows a scrollable multi-column list of ready-made multi-line emoji pictures, with a back button
 * and a delete button, and reports taps to one static listener. The constructor inflates and wires
 * the layout first, then styles the background and buttons from theme attributes and theme-package
 * drawables. The list adapter is attached 60 ms later through a main-looper handler. Tapping a
 * picture hands its whole string to the listener. Delete fires once per click, or repeats every 50
 * ms during a long press until the finger lifts; the longPressing flag, the posted runnable and
 * the touch listener share that state.
 */
package com.brinedor.keyboard.emoji.ui.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.theme.apk.ApkThemeManager;
import com.brinedor.keyboard.emoji.ui.staggerview.MultiColumnListView;

/**
 * Panel view that fills itself with the art layout in its constructor. It keeps no selection state
 * of its own; every user action is forwarded to the static listener, and nothing is forwarded
 * while that listener is null.
 */
public class ArtEmojiView extends LinearLayout {
    /**
     * Static, so one listener serves every instance, and it stays set after a view is discarded
     * until setEventListener replaces or clears it.
     */
    private static ArtEmojiListener eventListener;
    private View rootView;
    private MultiColumnListView gridView;
    private ImageButton backButton;
    private ImageButton deleteButton;
    /**
     * Built in a field initializer, which runs after super() returns and before the constructor
     * body, so getContext() is already valid here. Posting through the main looper keeps the
     * delayed adapter setup and the delete repeat on the UI thread.
     */
    private Handler handler = new Handler(getContext().getMainLooper());
    
    /**
     * Each entry is one complete picture; the strings both begin and end with a newline, and
     * onEmojiSelected receives them unchanged, those newlines included. Surrogate-pair escapes
     * encode characters outside the basic plane, so a single visible symbol can occupy two chars.
     * Adding or removing an entry changes the list directly, because the adapter reads this array
     * by position.
     */
    private String[] emojiArts = new String[]{
    		"\n☁☁☁☁☁☁☁\n"+
            "☁\uD83C\uDF80\uD83C\uDF80☁\uD83C\uDF80\uD83C\uDF80☁\n"+
            "\uD83C\uDF80\uD83C\uDF80\uD83C\uDF80\uD83C\uDF80\uD83C\uDF80\uD83C\uDF80\uD83C\uDF80\n"+
            "\uD83C\uDF80\uD83C\uDF80\uD83C\uDF80\uD83C\uDF80\uD83C\uDF80\uD83C\uDF80\uD83C\uDF80\n"+
            "\uD83C\uDF80\uD83C\uDF80\uD83C\uDF80\uD83C\uDF80\uD83C\uDF80\uD83C\uDF80\uD83C\uDF80\n"+
            "☁\uD83C\uDF80\uD83C\uDF80\uD83C\uDF80\uD83C\uDF80\uD83C\uDF80☁\n"+
            "☁☁\uD83C\uDF80\uD83C\uDF80\uD83C\uDF80☁☁\n"+
            "☁☁☁\uD83C\uDF80☁☁☁\n"+
            "☁☁☁☁☁☁☁\n",

            "\n\uD83C\uDF78\uD83D\uDC97\uD83D\uDC97\uD83C\uDF78\uD83D\uDC97\uD83D\uDC97\uD83C\uDF78\n"+
            "\uD83D\uDC97\uD83D\uDC97\uD83D\uDC97\uD83D\uDC97\uD83D\uDE0D\uD83D\uDE0D\uD83D\uDE0D\n"+
            "\uD83D\uDC97\uD83D\uDC97\uD83D\uDC97\uD83D\uDC97\uD83D\uDE0D\uD83D\uDC97\uD83D\uDE0D\n"+
            "\uD83C\uDF78\uD83D\uDC97\uD83D\uDC97\uD83D\uDC97\uD83D\uDE0D\uD83D\uDC97\uD83D\uDE0D\n"+
            "\uD83C\uDF78\uD83C\uDF78\uD83D\uDC97\uD83D\uDC97\uD83D\uDE0D\uD83D\uDE0D\uD83D\uDE0D\n"+
            "\uD83C\uDF78\uD83C\uDF78\uD83C\uDF78\uD83D\uDC97\uD83C\uDF78\uD83C\uDF78\uD83C\uDF78\n"+
            "\uD83C\uDF78\uD83D\uDC9C\uD83D\uDC9C\uD83C\uDF78\uD83D\uDC9C\uD83D\uDC9C\uD83C\uDF78\n"+
            "\uD83D\uDC9C\uD83D\uDC9C\uD83D\uDC9C\uD83D\uDC9C\uD83D\uDC9C\uD83D\uDC9C\uD83D\uDC9C\n"+
            "\uD83D\uDC9C\uD83C\uDF39\uD83D\uDC9C\uD83C\uDF39\uD83D\uDC9C\uD83D\uDC9C\uD83D\uDC9C\n"+
            "\uD83C\uDF78\uD83C\uDF39\uD83D\uDC9C\uD83C\uDF39\uD83D\uDC9C\uD83D\uDC9C\uD83C\uDF78\n"+
            "\uD83C\uDF78\uD83C\uDF39\uD83D\uDC9C\uD83C\uDF39\uD83D\uDC9C\uD83C\uDF78\uD83C\uDF78\n"+
            "\uD83C\uDF78\uD83C\uDF78\uD83C\uDF39\uD83D\uDC9C\uD83C\uDF78\uD83C\uDF78\uD83C\uDF78\n",

            "\n\uD83C\uDF80✨\uD83D\uDC71\uD83D\uDC97\uD83D\uDC78✨\uD83C\uDF80\n"+
            "\uD83C\uDF80✨\uD83D\uDC68\uD83D\uDC9C\uD83D\uDC69✨\uD83C\uDF80\n"+
            "\uD83C\uDF80✨\uD83D\uDC74\uD83D\uDC99\uD83D\uDC75✨\uD83C\uDF80\n"+
            "\uD83C\uDF80✨\uD83D\uDC2F\uD83D\uDC9B\uD83D\uDC30✨\uD83C\uDF80\n"+
            "\uD83C\uDF80✨\uD83D\uDC7D\uD83D\uDC9A\uD83D\uDC80✨\uD83C\uDF80\n"+
            " AllYouNeedIsLove\n"+
            "\uD83D\uDE0D\uD83D\uDC93\uD83D\uDE18\uD83D\uDC98\uD83D\uDE1C\uD83D\uDC9D☺\n",

            "\n\uD83C\uDF34\uD83C\uDF43\uD83C\uDF3A\uD83C\uDF3A\uD83C\uDF43\uD83C\uDF34\n"+
            "\uD83D\uDC9B\uD83C\uDF3B\uD83C\uDF3B\uD83C\uDF3B\uD83C\uDF3B\uD83D\uDC9A\n"+
            "\uD83C\uDF3B\uD83C\uDF3B   \uD83D\uDE0D  \uD83C\uDF3B\uD83C\uDF3B\n"+
            "\uD83C\uDF3B Love YOU \uD83C\uDF3B\n"+
            "\uD83C\uDF3B\uD83C\uDF3B   \uD83C\uDF39  \uD83C\uDF3B\uD83C\uDF3B\n"+
            "\uD83D\uDC9A\uD83C\uDF3B\uD83C\uDF3B\uD83C\uDF3B\uD83C\uDF3B\uD83D\uDC9B\n"+
            "\uD83C\uDF34\uD83C\uDF43\uD83C\uDF3A\uD83C\uDF3A\uD83C\uDF43\uD83C\uDF34\n",

            "\n✨\uD83D\uDC8E\uD83D\uDC8E\uD83D\uDC8E\uD83D\uDC8E✨\n"+
            "\uD83D\uDC8E\uD83D\uDC8E\uD83D\uDC8E\uD83D\uDC8E\uD83D\uDC8E\uD83D\uDC8E\n"+
            "\uD83D\uDC8E\uD83D\uDC8E\uD83D\uDC8E\uD83D\uDC8E\uD83D\uDC8E\uD83D\uDC8E\n"+
            "✨\uD83D\uDC8E\uD83D\uDC8E\uD83D\uDC8E\uD83D\uDC8E✨\n"+
            "✨✨\uD83D\uDC8E\uD83D\uDC8E✨✨\n"+
            "\uD83C\uDF1F\uD83C\uDF1F\uD83C\uDF1F\uD83C\uDF1F\uD83C\uDF1F\uD83C\uDF1F\n",

            "\n    \uD83D\uDC9D\uD83D\uDC9D     \uD83D\uDC9D\uD83D\uDC9D    \n"+
            "\uD83D\uDC9D\uD83C\uDF61\uD83C\uDF61\uD83D\uDC9D\uD83C\uDF61\uD83C\uDF61\uD83D\uDC9D\n"+
            "\uD83D\uDC9D\uD83C\uDF61\uD83C\uDF61\uD83C\uDF61\uD83C\uDF61\uD83C\uDF61\uD83D\uDC9D\n"+
            "\uD83D\uDC9D     Miss you!    \uD83D\uDC9D\n"+
            "     \uD83D\uDC9D\uD83C\uDF61\uD83C\uDF61\uD83C\uDF61\uD83D\uDC9D     \n"+
            "          \uD83D\uDC9D\uD83C\uDF61\uD83D\uDC9D          \n"+
            "               \uD83D\uDC9D               \n",

            "\n☁☁☁\uD83D\uDE0D☁☁☁\n"+
            "☁☁☁☁\uD83D\uDE03☁☁\n"+
            "\uD83D\uDE0A☁☁☁☁\uD83D\uDE0F☁\n"+
            "☁☁\uD83D\uDE1D☺☁\uD83D\uDE1A☁\n"+
            "\uD83D\uDE01☁☁☁☁\uD83D\uDE09☁\n"+
            "☁☁☁☁\uD83D\uDE04☁☁\n"+
            "☁☁☁\uD83D\uDE1C☁☁☁\n"+
            "☁☁☁☁~~LOL*\n",

            "\n⚡ /■ ■ ■\\\uD83D\uDCA2\n"+
            "    |  \uD83D\uDD25 \uD83D\uDD25   |   ⚡\n"+
            "    |     \uD83D\uDC43    \uD83D\uDC42\n"+
            "⚡ \\＿\uD83D\uDC44\uD83D\uDCA8/\n"+
            "I'm Sssso ANGRY!\n"+
            "♨♨♨♨♨♨♨\n",

            "\n⛳⛳⛳⛳⛳⛳⛳\n"+
            "⛳⛳⛳\uD83D\uDCA3⛳⛳⛳\n"+
            "⛳⛳\uD83D\uDCA3\uD83D\uDCA3\uD83D\uDCA3⛳⛳\n"+
            "⛳\uD83D\uDCA3\uD83D\uDCA3\uD83D\uDCA3\uD83D\uDCA3\uD83D\uDCA3⛳\n"+
            "\uD83D\uDCA3\uD83D\uDCA3\uD83D\uDCA3\uD83D\uDCA3\uD83D\uDCA3\uD83D\uDCA3\uD83D\uDCA3\n"+
            "\uD83D\uDCA3\uD83D\uDCA3\uD83D\uDCA3\uD83D\uDCA3\uD83D\uDCA3\uD83D\uDCA3\uD83D\uDCA3\n"+
            "⛳\uD83D\uDCA3⛳\uD83D\uDCA3⛳\uD83D\uDCA3⛳\n"+
            "⛳⛳⛳\uD83D\uDCA3⛳⛳⛳\n"+
            "⛳⛳\uD83D\uDCA3\uD83D\uDCA3\uD83D\uDCA3⛳⛳\n"+
            "⛳⛳⛳⛳⛳⛳⛳\n",

            "\n\uD83D\uDC90\uD83D\uDC90\uD83D\uDE09\uD83D\uDE0A\uD83D\uDC90\uD83D\uDC90\n"+
            " ☕ Cheer Up  \uD83C\uDF75\n"+
            "\uD83C\uDF42 ✨ )) ✨    \uD83C\uDF42\n"+
            "\uD83C\uDF42┃  (( * ┣┓ \uD83C\uDF42\n"+
            "\uD83C\uDF42┃*\uD83D\uDC97 ┣┛ \uD83C\uDF42\n"+
            "\uD83C\uDF42┗━━┛     \uD83C\uDF42\n"+
            " \uD83C\uDF82  For YOU  \uD83C\uDF70\n"+
            "\uD83D\uDC90\uD83D\uDC90\uD83D\uDE0C\uD83D\uDE1A\uD83D\uDC90\uD83D\uDC90\n",

            "\n\uD83D\uDCA4\uD83D\uDCA4\uD83D\uDCA4\uD83D\uDCA4、、、\n"+
            "、、、\uD83D\uDCA4、、、、\n"+
            "、、\uD83D\uDCA4、、、、、\n"+
            "、\uD83D\uDCA4、、、、、、\n"+
            "\uD83D\uDCA4\uD83D\uDCA4\uD83D\uDCA4\uD83D\uDCA4、、、\n"+
            "、、、\uD83D\uDCA4\uD83D\uDCA4\uD83D\uDCA4、\n"+
            "、、、、、\uD83D\uDCA4、\n"+
            "、、、、\uD83D\uDCA4、、\n"+
            "、、、\uD83D\uDCA4\uD83D\uDCA4\uD83D\uDCA4、\n"+
            "\uD83D\uDCA4\uD83D\uDCA4、、、、、\n"+
            "、\uD83D\uDCA4、、、、、、\n"+
            "\uD83D\uDCA4\uD83D\uDCA4、、、\uD83D\uDE2AzZ\n"+
            "So Sleeeeeeepy\uD83D\uDCA8\n",

            "\n\uD83C\uDF3B\uD83C\uDF3B\uD83C\uDF3B\uD83C\uDF3B\uD83C\uDF3B\n"+
            "  ♥CHEER♥  \n"+
            ".*\uD83C\uDF1F╦╦╔╗\uD83C\uDF1F*.\n"+
            "*.\uD83C\uDF1F║║╠╝\uD83C\uDF1F.*\n"+
            "*.\uD83C\uDF1F╚╝╩+\uD83C\uDF1F*.\n"+
            "\uD83C\uDF40\uD83C\uDF40\uD83C\uDF40\uD83C\uDF40\uD83C\uDF40\n",

            "\n\uD83D\uDC9B\uD83D\uDC9B\uD83D\uDC9B\uD83D\uDC9B\uD83D\uDC9B\uD83D\uDC9B\uD83D\uDC9B\n"+
            " ☎\uD83D\uDC67\uD83D\uDC93\uD83D\uDC93\uD83D\uDC93\uD83D\uDC66☎\n"+
            "\uD83D\uDCF1\uD83D\uDC57\uD83D\uDC49❗\uD83D\uDC48\uD83D\uDC55\uD83D\uDCF1\n"+
            " ☎\uD83D\uDC56\u00A0Call\u00A0\u00A0me\u00A0\uD83D\uDC56☎\n"+
            "\uD83D\uDC9B\uD83D\uDC9B\uD83D\uDC9B\uD83D\uDC9B\uD83D\uDC9B\uD83D\uDC9B\uD83D\uDC9B\n",

            "\n\uD83C\uDF43\uD83C\uDF39\uD83C\uDF39\uD83C\uDF39\uD83C\uDF39\uD83C\uDF39\uD83C\uDF43\n"+
            "?*\uD83C\uDF39∵*. \uD83C\uDF39\uD83C\uDF43'*\uD83C\uDF88\n"+
            "\uD83C\uDF81＼*\uD83C\uDF43\uD83C\uDF39:.*\uD83C\uDF39/\uD83C\uDF81\n"+
            "\uD83C\uDF89  ＼\uD83C\uDF39\uD83C\uDF43\uD83C\uDF39*/ \uD83C\uDF89\n"+
            "         ￣ \uD83C\uDF80 ￣\n"+
            "\uD83D\uDC93ValentinesDay\uD83D\uDC93\n",

            "\n☀☀☀☀☀☀☀\n"+
            "☀\uD83C\uDF39\uD83C\uDF39☀\uD83C\uDF39\uD83C\uDF39☀\n"+
            "\uD83C\uDF39☀☀\uD83C\uDF39☀☀\uD83C\uDF39\n"+
            "\uD83C\uDF39MISS ☀ YOU\uD83C\uDF39\n"+
            "☀\uD83C\uDF39☀☀☀\uD83C\uDF39☀\n"+
            "☀☀\uD83C\uDF39☀\uD83C\uDF39☀☀\n"+
            "☀☀☀\uD83C\uDF39☀☀☀\n"+
            "\uD83C\uDF40\uD83C\uDF40 HAPPY \uD83C\uDF40\uD83C\uDF40\n"+
            "VALENTINE'S DAY\n"+
            "\uD83C\uDF19\uD83C\uDF19\uD83C\uDF19\uD83C\uDF39\uD83C\uDF19\uD83C\uDF19\uD83C\uDF19\n"+
            "\uD83C\uDF19\uD83C\uDF19\uD83C\uDF39\uD83C\uDF19\uD83C\uDF39\uD83C\uDF19\uD83C\uDF19\n"+
            "\uD83C\uDF19\uD83C\uDF39\uD83C\uDF19\uD83C\uDF19\uD83C\uDF19\uD83C\uDF39\uD83C\uDF19\n"+
            "\uD83C\uDF39LOVE \uD83C\uDF19 YOU\uD83C\uDF39\n"+
            "\uD83C\uDF39\uD83C\uDF19\uD83C\uDF19\uD83C\uDF39\uD83C\uDF19\uD83C\uDF19\uD83C\uDF39\n"+
            "\uD83C\uDF19\uD83C\uDF39\uD83C\uDF39\uD83C\uDF19\uD83C\uDF39\uD83C\uDF39\uD83C\uDF19\n"+
            "\uD83C\uDF19\uD83C\uDF19\uD83C\uDF19\uD83C\uDF19\uD83C\uDF19\uD83C\uDF19\uD83C\uDF19\n",

            "\n\uD83C\uDF88\uD83C\uDF88\uD83C\uDF88\uD83C\uDF88\uD83C\uDF88\n"+
            "✨my dear✨\n"+
            "\uD83C\uDF39\uD83C\uDFA9\uD83C\uDFA9\uD83C\uDFA9\uD83C\uDF39\n"+
            "\uD83C\uDF39\uD83C\uDFA9\uD83C\uDFA9\uD83C\uDFA9\uD83C\uDF39\n"+
            "\uD83C\uDFA9\uD83C\uDFA9\uD83C\uDFA9\uD83C\uDFA9\uD83C\uDFA9\n"+
            "\uD83C\uDF39\uD83D\uDE0A\uD83D\uDE0A\uD83D\uDE0A\uD83C\uDF39\n"+
            "\uD83D\uDE0A\uD83D\uDC97\uD83D\uDE0A\uD83D\uDC97\uD83D\uDE0A\n"+
            "\uD83D\uDC97\uD83D\uDE0A\uD83D\uDE0A\uD83D\uDE0A\uD83D\uDC97\n"+
            "\uD83D\uDE0A\uD83D\uDC97\uD83D\uDC97\uD83D\uDC97\uD83D\uDE0A\n"+
            "\uD83C\uDF39\uD83D\uDE0A\uD83D\uDE0A\uD83D\uDE0A\uD83C\uDF39\n"+
            "\uD83D\uDC8E\uD83D\uDC8Ehappy\uD83D\uDC8E\n"+
            "\uD83C\uDFB6valentine's\n"+
            "\uD83C\uDF81day\uD83C\uDF81\uD83C\uDF81\uD83C\uDF81\n"+
            "\uD83D\uDD14\uD83D\uDD14\uD83D\uDD14\uD83D\uDD14\uD83D\uDD14\n",

            "\n\uD83C\uDF39\uD83C\uDFB6Happy\uD83C\uDFB6\uD83C\uDF39\n"+
            "/ Valentines day /\n"+
            "\uD83D\uDC9B\uD83C\uDF88\uD83C\uDF88\uD83C\uDF88\uD83C\uDF88\uD83D\uDC9B\n"+
            "\uD83D\uDC9Bs\uD83C\uDF80s ㅡ \uD83C\uDFA9 \uD83D\uDC9B\n"+
            "\uD83D\uDC9Bs\uD83D\uDE0Ds\uD83C\uDF39 \uD83D\uDE0D\uD83D\uDC9B\n"+
            "ㅡ\uD83D\uDC4B\uD83C\uDF1F-\uD83C\uDF1F\uD83D\uDC47ㅡ\n"+
            "\uD83D\uDC9B\uD83C\uDF89\uD83C\uDF89\uD83C\uDF89\uD83C\uDF89\uD83D\uDC9B\n"+
            "~with my all \uD83C\uDF39~\n",

            "\n・+ \"\uD83C\uDF85  \uD83C\uDF19•   ✨\n"+
            " \uD83C\uDF1F   。  • ..\u2601:\n"+
            " /  ☁   ⚡ *  + ✨\n"+
            " ✨❕Merry✨ \uD83C\uDF1F\n"+
            "\uD83C\uDF88  Christmas❕\n"+
            "\uD83C\uDFE0\uD83C\uDFE2\uD83D\uDEB6\uD83C\uDFC3\uD83C\uDFE6\uD83D\uDC92\n"+
            "\uD83C\uDF37\uD83C\uDF37\uD83C\uDF37\uD83C\uDF37\uD83C\uDF37\uD83C\uDF37\uD83C\uDF37\n",

            "\n\uD83C\uDF1F。♥。\uD83D\uDE09。\uD83C\uDF40\n"+
            "。\uD83C\uDF81 。\uD83C\uDF89。\uD83C\uDF1F\n"+
            "✨。＼｜／。\uD83C\uDF3A\n"+
            "Happy New Year!\n"+
            "\uD83D\uDC9C。／｜＼。\uD83D\uDC8E\n"+
            "。☀。 \uD83C\uDF39。\uD83C\uDF19。\n"+
            "\uD83C\uDF1F。 \uD83D\uDE0D。 \uD83C\uDFB6\n",

            "\n\uD83C\uDF80\uD83C\uDF80\uD83D\uDC24\uD83D\uDC24\uD83C\uDF80\uD83C\uDF80\n"+
            "\uD83C\uDF80. \uD83D\uDC24\uD83D\uDC24\uD83D\uDC24  .\uD83C\uDF80\n"+
            "\uD83C\uDF80\uD83D\uDC24\uD83D\uDC24\uD83D\uDC24\uD83D\uDC24\uD83C\uDF80\n"+
            "\uD83C\uDF80\uD83D\uDC24\uD83D\uDC24\uD83D\uDC24\uD83D\uDC24\uD83C\uDF80\n"+
            "\uD83C\uDF80. \uD83D\uDC24\uD83D\uDC24\uD83D\uDC24  .\uD83C\uDF80\n"+
            "\uD83C\uDF80\uD83C\uDF80\uD83C\uDF80\uD83C\uDF80\uD83C\uDF80\uD83C\uDF80\n"+
            "  \"Happy Easter!\"\n",

            "\n*-\u24BD\u24B6\u24C5\u24C5\u24CE-*\n"+
            "✨\uD83C\uDF39\uD83C\uDF39\uD83C\uDF39✨\n"+
            "\uD83C\uDF39✨✨✨\uD83C\uDF39\n"+
            "\uD83C\uDF39\uD83C\uDF81\uD83C\uDFA9\uD83C\uDF81\uD83C\uDF39\n"+
            "\uD83C\uDF39\uD83C\uDF81\uD83D\uDC68\uD83C\uDF81\uD83C\uDF39\n"+
            "\uD83C\uDF39\uD83C\uDF81\uD83D\uDC54\uD83C\uDF81\uD83C\uDF39\n"+
            "\uD83C\uDF39\uD83C\uDF81\uD83D\uDC5F\uD83C\uDF81\uD83C\uDF39\n"+
            "\uD83C\uDF39✨✨✨\uD83C\uDF39\n"+
            "✨\uD83C\uDF39\uD83C\uDF39\uD83C\uDF39✨\n"+
            "  \u24BB\u24B6\u24C9\u24BD\u24BA\u24C7'\u24C8  \n"+
            " \uD83D\uDC9C~\u24B9\u24B6\u24CE~\uD83D\uDC9C \n",

            "\n☀☀☀☀☀☀\n"+
            "\uD83C\uDF34\uD83C\uDF34\uD83C\uDF34\uD83C\uDF34\uD83C\uDF34\uD83C\uDF34\n"+
            "\uD83C\uDFCA\uD83C\uDFC4\uD83C\uDFCA\uD83C\uDFCA\uD83C\uDFC4\uD83C\uDFCA\n"+
            "\uD83D\uDC33\uD83D\uDC2C\uD83D\uDC33\uD83D\uDC2C\uD83D\uDC33\uD83D\uDC2C\n",
    };
    /**
     * Cached on each row view's tag, so a recycled row reuses its TextView without calling
     * findViewById again.
     */
    static class ItemHolder {
        public TextView textView;

        public ItemHolder(TextView textView) {
            this.textView = textView;
        }
    }
    /**
     * Inner, not static, so it can read ArtEmojiView.eventListener. It maps positions one-to-one
     * onto the array it was given.
     */
    class EmojiArtAdapter extends BaseAdapter {
        private String[] texts;
        private Context context;

        public EmojiArtAdapter(Context context, String[] texts) {
            this.context = context;
            this.texts = texts;
        }

        @Override
        public int getCount() {
            return texts.length;
        }

        @Override
        public Object getItem(int position) {
            return texts[position];
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions; they remain stable only because the array never changes after
            // the adapter is built.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means the list has no recycled row to offer. Only then is the
            // item layout inflated and a holder attached; inflating with a null parent means the
            // list supplies the layout params.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.foto_emoji_art_water_fall_item, null);
                convertView.setTag(new ItemHolder((TextView) convertView.findViewById(R.id.emoji_art_water_fall_item)));
            }

            ItemHolder holder = (ItemHolder) convertView.getTag();
            // Final so the click listener below can capture it. Each bind replaces both the text
            // and the listener, so a recycled row never sends the picture it showed before.
            final String text = texts[position];
            holder.textView.setText(text);
            holder.textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at click time rather than bind time, so a listener set or cleared
                    // after the rows were drawn still takes effect.
                    if (ArtEmojiView.eventListener != null) {
                        ArtEmojiView.eventListener.onEmojiSelected(text);
                    }
                }
            });

            return convertView;
        }
    }
    /**
     * Delegates with null attrs, so styling comes only from the default style attribute and the
     * FuncationArtEmoji fallback style.
     */
    public ArtEmojiView(Context context) {
        this(context,null);
    }
    public static ArtEmojiListener getEventListener() {
        return eventListener;
    }

    /**
     * Takes effect for all instances at once, because the field is static.
     */
    public static void setEventListener(ArtEmojiListener eventListener) {
        ArtEmojiView.eventListener = eventListener;
    }
    /**
     * Supplies funArtEmojiViewStyle as the default style attribute, so a theme can restyle every
     * art panel without touching the layout XML.
     */
    public ArtEmojiView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.funArtEmojiViewStyle);
    }
    /**
     * initViews runs before the attributes are read, because the styling below writes to rootView
     * and the two buttons, which only exist once the layout is inflated. The listener fields
     * declared further down are already initialized at this point, since all instance initializers
     * run before the constructor body.
     */
    public ArtEmojiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);        
        initViews();

        int backgroundRecourse;
        int backColor;
        int artdeleteBtnRes;
        int artbackBtnRes;
        int tabIndicatorKbBack;
        int lineBackground;

        // Resolution order: explicit XML attributes, then the theme's style for defStyleAttr, then
        // the FuncationArtEmoji style. The getter defaults apply only when all three leave an
        // attribute unset.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FuncationArtEmoji, defStyleAttr, R.style.FuncationArtEmoji);

        artbackBtnRes = a.getResourceId(R.styleable.FuncationArtEmoji_artBackIcon, R.drawable.foto_keyboard_icon_white);
        artdeleteBtnRes = a.getResourceId(R.styleable.FuncationArtEmoji_artDeleteIcon, R.drawable.foto_sym_keyboard_delete_holo);
        tabIndicatorKbBack = a.getResourceId(R.styleable.FuncationArtEmoji_artButtonBackground, R.drawable.foto_background_tab);
        lineBackground = a.getResourceId(R.styleable.FuncationArtEmoji_artLine, R.drawable.foto_line_cross_spec);

        // The emoji_background color value serves as the "not set" marker for artBackground. The
        // check below relies on this marker to choose between a drawable resource and a plain
        // color.
        backgroundRecourse = a.getResourceId(R.styleable.FuncationArtEmoji_artBackground,getResources().getColor(R.color.emoji_background));
        backColor = a.getColor(R.styleable.FuncationArtEmoji_artBackgroundColor,getResources().getColor(R.color.emoji_background));

        a.recycle();

        // When artBackground resolved to something other than the marker, that resource becomes
        // the background and artBackgroundColor is ignored. Otherwise artBackgroundColor is used,
        // which itself defaults to emoji_background.
        if (backgroundRecourse != getResources().getColor(R.color.emoji_background)){
            rootView.setBackgroundResource(backgroundRecourse);
        } else {
            rootView.setBackgroundColor(backColor);
        }

        // The divider view lives inside the inflated layout, so it is looked up here rather than
        // kept as a field.
        rootView.findViewById(R.id.art_line_cross_spec).setBackgroundResource(lineBackground);


        deleteButton.setBackgroundResource(tabIndicatorKbBack);
        backButton.setBackgroundResource(tabIndicatorKbBack);

        // A drawable from the theme package takes precedence over the styled resource. The styled
        // icon is used only when the theme manager returns null for this name.
        Drawable drawable = ApkThemeManager.getDrawableByName("back_keyboard_icon");
        if (drawable!=null){
            backButton.setImageDrawable(drawable);
        }else {
            backButton.setImageResource(artbackBtnRes);
        }

        // The delete icon is fetched by index instead of by name; it has the same null fallback to
        // the styled resource.
        drawable = ApkThemeManager.getDrawableByIndex(6);
        if (drawable!=null){
            deleteButton.setImageDrawable(drawable);
        }else {
            deleteButton.setImageResource(artdeleteBtnRes);
        }
    }

    private void initViews() {
        // When the root argument is non-null, View.inflate attaches the layout to this view and
        // returns that root. So rootView is this ArtEmojiView, and its background calls style the
        // panel itself.
        rootView = View.inflate(getContext(), R.layout.foto_emoji_art_layout, this);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Suck the touch event
            }
        });

        // The casts fail at runtime if the layout's ids are bound to other view types.
        gridView = (MultiColumnListView) rootView.findViewById(R.id.art_gridview);
        backButton = (ImageButton) rootView.findViewById(R.id.art_back_keyboard);
        deleteButton = (ImageButton) rootView.findViewById(R.id.art_back_space);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onBackKeyboardClick();
                }
            }
        });
        // All three delete handlers go on the same button. The touch listener sees each event
        // first and returns false, so click and long-click detection still run afterwards.
        deleteButton.setOnClickListener(deleteClickListener);
        deleteButton.setOnLongClickListener(deleteLongClickListener);
        deleteButton.setOnTouchListener(deleteTouchListener);
        // Deferred by 60 ms, so the constructor returns before any list rows are inflated. Until
        // the post runs, the list has no adapter and shows nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setupAdapter();
            }
        }, 60);
    }
    /**
     * Emits a single delete per normal tap.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (eventListener != null) {
                eventListener.onDeleteClick();
            }
        }
    };
    private View.OnLongClickListener deleteLongClickListener = new View.OnLongClickListener() {

        // Returning true consumes the long press, so no click on release calls onDeleteClick once
        // more after the repeat stops.
        @Override
        public boolean onLongClick(View v) {
            if (eventListener != null) {
                longPressing = true;
                handler.post(longPressRunnable);
            }
            return true;
        }
    };
    /**
     * True from the start of a long press until ACTION_UP or ACTION_CANCEL. It is read and written
     * only on the main thread: in the touch and long-click callbacks, and in the runnable posted
     * on the main looper.
     */
    private boolean longPressing;
    /**
     * Sends one delete, then reschedules itself 50 ms later, so holding the button for about half
     * a second produces roughly ten deletes. The loop ends either when the flag is cleared or when
     * the touch listener removes the pending callback.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (longPressing) {
                eventListener.onDeleteClick();
                handler.postDelayed(this, 50);
            }
        }
    };
    /**
     * Stops the delete repeat when the press ends. ACTION_CANCEL is covered as well, so a press
     * the parent intercepts, for example by scrolling, cannot leave the repeat running.
     */
    private View.OnTouchListener deleteTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (longPressing) {
                        longPressing = false;
                        handler.removeCallbacks(longPressRunnable);
                    }
            }
            // Returning false leaves the event unconsumed, so the button keeps its pressed state
            // and still reports clicks and long clicks.
            return false;
        }

    };

    /**
     * A fresh adapter over the same array is created each time this runs. It is called once, from
     * the delayed post in initViews.
     */
    private void setupAdapter() {
        EmojiArtAdapter adapter = new EmojiArtAdapter(getContext(), emojiArts);
        gridView.setAdapter(adapter);

    }

    /**
     * The three callbacks run on the main thread, because every caller here is a view event or a
     * main-looper post.
     */
    public interface ArtEmojiListener {
        void onBackKeyboardClick();

        /**
         * Receives an entire multi-line picture, including its leading and trailing newlines, not
         * a single emoji.
         */
        void onEmojiSelected(String text);

        void onDeleteClick();
    }
}
