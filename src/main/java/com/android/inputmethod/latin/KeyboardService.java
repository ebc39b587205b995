/*
 * Routes key and panel input to the connected editor and keeps the window in step with the
 * keyboard theme. Broadcasts only set flags: a pending refresh or a sticker index. These are acted
 * on later, at the next onStartInputView or the next sticker panel open. onCreateInputView builds
 * the window and stores its views in fields that the key and panel handlers use. Korean jamo go to
 * the composer and show as composing text, and other input finishes that composition first. Panels
 * and keys take turns in the same area, and each panel's listener sends text through commitText
 * and returns with showKeys.
 */
package com.android.inputmethod.latin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.RelativeLayout;

import com.android.inputmethod.event.KeyboardKeyEvent;
import com.android.inputmethod.keyboard.KeyboardPrefs;
import com.android.inputmethod.keyboard.KeyboardRefresher;
import com.android.inputmethod.latin.composer.ComposingInputHandler;
import com.android.inputmethod.latin.settings.KeyboardSettings;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.theme.ThemeManager;
import com.brinedor.keyboard.emoji.theme.ThemeUtils;
import com.brinedor.keyboard.emoji.theme.apk.APKRescourceUtil;
import com.brinedor.keyboard.emoji.theme.apk.ApkThemeManager;
import com.brinedor.keyboard.emoji.ui.CandidatesContainer;
import com.brinedor.keyboard.emoji.ui.CandidatesListener;
import com.brinedor.keyboard.emoji.ui.ContentViewManager;
import com.brinedor.keyboard.emoji.ui.EmojiSearchContainer;
import com.brinedor.keyboard.emoji.ui.GiftPopupManager;
import com.brinedor.keyboard.emoji.ui.SettingIndex.SettingIndexView;
import com.brinedor.keyboard.emoji.ui.StateChangeListener;
import com.brinedor.keyboard.emoji.ui.emoji.AdEmojiView;
import com.brinedor.keyboard.emoji.ui.emoji.ArtEmojiView;
import com.brinedor.keyboard.emoji.ui.emoji.FaceEmojiView;
import com.brinedor.keyboard.emoji.ui.gif.GifNewShowView;
import com.brinedor.keyboard.emoji.ui.iemoji.IemojiLayout;
import com.brinedor.keyboard.emoji.utils.AdUnitIdProvider;
import com.brinedor.keyboard.emoji.utils.ShareConstants;

/**
 * The input method: its window is an InputView with the candidate bar, the emoji search bar, the
 * panel area the candidate bar's buttons open (emoji, faces, art text, GIFs, stickers, settings)
 * and the keys (Latin, or Korean jamo composed into syllables). It follows the keyboard theme
 * (pref_keyboard_layout_20110916, diy_background_path, a theme APK) and rebuilds its window when
 * the theme changes.
 */
public class KeyboardService extends InputMethodService implements CandidatesListener,
        KeyboardView.OnKeyboardActionListener, TextCommitter {
    /**
     * Asks for the window to be rebuilt with the current theme when input next starts.
     */
    public static final String ACTION_UPDATE_THEME = "com.brinedor.emoji.keyboard.update.theme.action";
    /**
     * Carries a "stickerIndex" extra; the sticker panel opens at that index the next time it is
     * shown.
     */
    public static final String ACTION_ADD_STICKER = "add_sticker_action";
    /** The jamo that shift doubles, each followed by its doubled form. */
    private static final String SHIFTED_JAMO = "ㄱㄲㄷㄸㅂㅃㅅㅆㅈㅉㅐㅒㅔㅖ";

    /**
     * The default shared preferences, set in onCreate. They are read for the theme id, the DIY
     * background path and the key feedback settings.
     */
    private SharedPreferences prefs;
    /**
     * These views come from the latest onCreateInputView and are replaced each time the window is
     * rebuilt.
     */
    private InputView inputView;
    private CandidatesContainer candidatesBar;
    private RelativeLayout panelContainer;
    private KeyboardView keyboardView;
    /**
     * Both layouts are built again for each window. Mode change swaps between these two instances,
     * compared by identity.
     */
    private Keyboard latinKeys;
    private Keyboard hangulKeys;
    /**
     * Holds the Korean composition and is given this service at construction. It is reset at each
     * input start and finish.
     */
    private final ComposingInputHandler composer = new ComposingInputHandler(this);
    /**
     * The sticker index from the last add-sticker broadcast, or -1 when none is waiting.
     */
    private int addedStickerId = -1;

    /**
     * Any action other than the theme one is taken as a sticker addition, with index 0 when the
     * extra is missing.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_UPDATE_THEME.equals(intent.getAction())) {
                // Only sets a flag, so an open window keeps its old theme until the next input
                // start rebuilds it.
                KeyboardRefresher.refresh();
            } else {
                // Its senders have already dropped the panels: the next sticker panel opens at it.
                addedStickerId = intent.getIntExtra("stickerIndex", 0);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // One receiver listens for both actions and is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(ACTION_UPDATE_THEME);
        filter.addAction(ACTION_ADD_STICKER);
        registerReceiver(receiver, filter);
        // The theme APK's resources live in memory only; take them up again in a new process.
        String themePackage = AdUnitIdProvider.getThemePackageName();
        // An empty package name is passed as null. The resource util is set only when none is
        // loaded yet and a package context was found, so a loaded theme is not replaced.
        Context packageContext = ThemeUtils.getPackageContext(TextUtils.isEmpty(themePackage) ? null : themePackage);
        if (ApkThemeManager.getInstance().getResourceUtil() == null && packageContext != null) {
            ApkThemeManager.getInstance().applyResourceUtil(new APKRescourceUtil(packageContext));
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        // Clears any pending refresh, because this build already uses the current theme; without
        // this the next onStartInputView would rebuild a second time.
        KeyboardRefresher.takeRefresh();
        // Drops the previous window's panels before the new panel container is handed over.
        ContentViewManager.getInstance().reset();
        inputView = (InputView) getLayoutInflater().inflate(R.layout.input_view, null);
        candidatesBar = (CandidatesContainer) inputView.findViewById(R.id.candidates_bar);
        candidatesBar.setListener(this);
        ((EmojiSearchContainer) inputView.findViewById(R.id.emoji_search_container)).setInputView(inputView);
        panelContainer = (RelativeLayout) inputView.findViewById(R.id.panel_container);
        ContentViewManager.getInstance().setContainer(panelContainer);
        // keyboardView must be assigned before applyTheme, which sets its background.
        keyboardView = (KeyboardView) inputView.findViewById(R.id.keyboard_view);
        latinKeys = new Keyboard(this, R.xml.keys_qwerty);
        hangulKeys = new Keyboard(this, R.xml.keys_hangul);
        // Every new window starts on the Latin layout.
        keyboardView.setKeyboard(latinKeys);
        keyboardView.setOnKeyboardActionListener(this);
        applyTheme();
        return inputView;
    }

    /** The keys' background: the theme APK's, the DIY picture, or the built-in theme's preview. */
    private void applyTheme() {
        // Sources are tried in order: the theme APK's drawable at index 10, then the DIY picture,
        // then the built-in theme. When none gives a drawable, the layout's own background stays.
        Drawable background = ApkThemeManager.getDrawableByIndex(10);
        String diyBackground = prefs.getString("diy_background_path", "");
        if (background == null && !TextUtils.isEmpty(diyBackground)) {
            background = new BitmapDrawable(getResources(), ThemeUtils.decodeBitmap(diyBackground));
        }
        if (background == null) {
            // The saved id (0 when unset or unreadable) goes through resolveThemeId and is
            // compared with each built-in theme's keyboardId. When none matches, background stays
            // null.
            int themeId = ThemeManager.getInstance().resolveThemeId(KeyboardPrefs.getKeyboardThemeId(prefs));
            for (KeyboardPrefs theme : KeyboardPrefs.themes) {
                if (theme.keyboardId == themeId) {
                    background = getResources().getDrawable(ThemeUtils.getDrawableId(this, theme.preview));
                }
            }
        }
        if (background != null) {
            keyboardView.setBackground(background);
        }
        int textColor = ApkThemeManager.getColorByName("keyTextColor");
        // A key text colour of 0 from the APK counts as none and falls back to text_dark; panels
        // read this static value.
        InputView.panelTextColor = textColor != 0 ? textColor : getResources().getColor(R.color.text_dark);
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // A theme broadcast since the last build rebuilds the whole window. setInputView swaps it
        // in, and the fields now point at the new views.
        if (KeyboardRefresher.takeRefresh()) {
            setInputView(onCreateInputView());
        } else if (ContentViewManager.getInstance().getCurrentView() instanceof SettingIndexView
                && ContentViewManager.getInstance().getCurrentView().getVisibility() != View.VISIBLE) {
            // The settings panel hid itself behind the activity one of its icons opened.
            showKeys();
            candidatesBar.onStateChanged(true);
        }
        // A null package name is stored as "".
        ShareConstants.currentPackageName = info.packageName == null ? "" : info.packageName;
        // The composer is reset at every start, so a syllable from the previous editor does not
        // carry over.
        composer.reset();
        candidatesBar.updateRedDot();
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        // The gift popup is dismissed whenever the keyboard view finishes.
        GiftPopupManager.getInstance().dismissPopup();
        super.onFinishInputView(finishingInput);
    }

    @Override
    public void onFinishInput() {
        composer.reset();
        super.onFinishInput();
    }

    // ---- keys

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // Without an editor connection every key is ignored, including shift and mode change.
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        // Only positive codes are shifted, so the negative special keys (shift -1, mode change -2,
        // delete -5) neither take shift nor clear it.
        if (primaryCode > 0 && keyboardView.isShifted()) {
            // Shift holds for one key: a capital, or a doubled jamo.
            int jamo = SHIFTED_JAMO.indexOf(primaryCode);
            // Shifted 'ㄱ' is at index 0, which is even, so it becomes 'ㄲ' at index 1. Shifted 'a'
            // is not found: indexOf gives -1, and -1 % 2 is -1 in Java, so it becomes 'A'. Shifted
            // 'ㄲ' is at odd index 1 and goes through toUpperCase unchanged.
            primaryCode = jamo % 2 == 0 ? SHIFTED_JAMO.charAt(jamo + 1) : Character.toUpperCase(primaryCode);
            keyboardView.setShifted(false);
        }
        // Shift toggles, and stays on until the next positive key clears it.
        if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            keyboardView.setShifted(!keyboardView.isShifted());
        } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
            // The syllable in progress is committed before the layout switches, so it does not
            // stay composing.
            finishComposing(ic);
            keyboardView.setKeyboard(keyboardView.getKeyboard() == latinKeys ? hangulKeys : latinKeys);
        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
            // While something is composed, delete goes to the composer and its shortened text
            // replaces the composing text. Otherwise a plain Delete key press reaches the editor.
            if (composer.getCombinedText().length() > 0) {
                composer.handleKeyEvent(new KeyboardKeyEvent(primaryCode, 0));
                ic.setComposingText(composer.getCombinedText(), 1);
            } else {
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            }
        } else if (primaryCode >= 'ㄱ' && primaryCode <= 'ㅣ') {
            // 'ㄱ' to 'ㅣ' covers U+3131 to U+3163. The jamo is passed as both key code and code
            // point, and getCombinedText then replaces the composing text.
            composer.handleKeyEvent(new KeyboardKeyEvent(primaryCode, primaryCode));
            ic.setComposingText(composer.getCombinedText(), 1);
        } else if (primaryCode == '\n') {
            finishComposing(ic);
            // sendKeyChar turns '\n' into the editor's default action where it has one, and
            // otherwise into an Enter key event.
            sendKeyChar('\n');
        } else if (primaryCode > 0) {
            finishComposing(ic);
            // Any other positive code is committed as one char; zero and other negative codes do
            // nothing.
            ic.commitText(String.valueOf((char) primaryCode), 1);
        }
    }

    /**
     * Does nothing when nothing is composed. Otherwise the editor keeps the composing text as
     * committed text, and the composer starts empty.
     */
    private void finishComposing(InputConnection ic) {
        if (composer.getCombinedText().length() > 0) {
            ic.finishComposingText();
            composer.reset();
        }
    }

    @Override
    public void commitText(CharSequence text, int newCursorPosition) {
        // The TextCommitter entry point, also used by every panel and by onText. Text is dropped
        // when no editor is connected.
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.commitText(text.toString(), newCursorPosition);
        }
    }

    @Override
    public void onPress(int primaryCode) {
        // Both settings are read on each press, so a change applies from the next key. Vibration
        // lasts 20 ms.
        if (KeyboardSettings.isSoundOn(prefs, getResources())) {
            ((AudioManager) getSystemService(AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
        if (KeyboardSettings.isVibrateOn(prefs, getResources())) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(20);
        }
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
        // Key text goes straight to the editor as committed text.
        commitText(text, 1);
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }

    // ---- candidate bar and panels

    private View showPanel(Class<? extends View> panel) {
        // Composition is finished first, so delete() from a panel, which sends a raw Delete key,
        // acts on committed text. The panel then takes the keys' place in the same area.
        finishComposing(getCurrentInputConnection());
        ContentViewManager.getInstance().showView(panel);
        panelContainer.setVisibility(View.VISIBLE);
        keyboardView.setVisibility(View.GONE);
        // The current view is returned so the caller can cast it and attach its listener.
        return ContentViewManager.getInstance().getCurrentView();
    }

    /** Back to the keys from any panel. */
    private void showKeys() {
        // Panels are hidden as a whole. The current panel stays in ContentViewManager, where
        // onPanelMenuClick and onStartInputView check it.
        panelContainer.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        candidatesBar.resetIcons();
        candidatesBar.refreshSuggestions();
    }

    /**
     * hex is read as a base-16 code point. For example, "1F600" is 128512, above 0xFFFF, so
     * toChars gives a surrogate pair. Non-hex text throws NumberFormatException.
     */
    private void commitEmojiCode(String hex) {
        commitText(new String(Character.toChars(Integer.parseInt(hex, 16))), 1);
    }

    private void delete() {
        // Panels delete through a Delete key event, not through the composer.
        sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
    }

    @Override
    public void onEmojiClick() {
        ((AdEmojiView) showPanel(AdEmojiView.class)).setEventListener(new AdEmojiView.EmojiListener() {
            @Override
            public void onEmojiClick(String emoji) {
                commitEmojiCode(emoji);
            }

            @Override
            public void onBackspace() {
                delete();
            }

            @Override
            public void onKeyboardBack() {
                showKeys();
            }
        });
    }

    @Override
    public void onFaceClick() {
        ((FaceEmojiView) showPanel(FaceEmojiView.class)).setEventListener(new FaceEmojiView.FaceSelectionListener() {
            @Override
            public void onFaceSelected(String face) {
                commitText(face, 1);
            }

            @Override
            public void onBackspace() {
                delete();
            }

            @Override
            public void onBackKeyboard() {
                showKeys();
            }
        });
    }

    @Override
    public void onHeartClick() {
        // This listener is set on the class rather than on the shown view, and before showPanel
        // runs.
        ArtEmojiView.setEventListener(new ArtEmojiView.ArtEmojiListener() {
            @Override
            public void onBackKeyboardClick() {
                showKeys();
            }

            @Override
            public void onEmojiSelected(String text) {
                commitText(text, 1);
            }

            @Override
            public void onDeleteClick() {
                delete();
            }
        });
        showPanel(ArtEmojiView.class);
    }

    @Override
    public void onGifClick() {
        ((GifNewShowView) showPanel(GifNewShowView.class)).setListener(new GifNewShowView.GifActionListener() {
            @Override
            public void onGifSelected(String gifCode) {
                commitText(gifCode, 1);
            }

            @Override
            public void onDeleteClick() {
                delete();
            }

            @Override
            public void onBackKeyboardClick() {
                showKeys();
            }
        });
    }

    @Override
    public void onPicClick() {
        IemojiLayout stickers = (IemojiLayout) showPanel(IemojiLayout.class);
        stickers.setIemojiListener(new IemojiLayout.IemojiListener() {
            @Override
            public void onBackspace() {
                delete();
            }

            @Override
            public void onImojiSelected(String url) {
                commitText(url, 1);
            }

            @Override
            public void onKeyboardClick() {
                showKeys();
            }
        });
        stickers.refreshCreated();
        // For a pending sticker, added stickers are reloaded and the panel switches to that index.
        // Then -1 marks it used, so later opens start normally.
        if (addedStickerId != -1) {
            stickers.refreshAddedStickers();
            stickers.switchToStickerByIndex(addedStickerId);
            addedStickerId = -1;
        }
    }

    @Override
    public void onPanelMenuClick(boolean wasRotated, StateChangeListener bar) {
        // Toggles settings: when the settings panel is showing, it returns to the keys. Otherwise
        // the panel is shown and forced visible, since it may have hidden itself.
        if (panelContainer.getVisibility() == View.VISIBLE
                && ContentViewManager.getInstance().getCurrentView() instanceof SettingIndexView) {
            showKeys();
        } else {
            showPanel(SettingIndexView.class).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onArrowRightClick() {
        showKeys();
    }

    @Override
    public void onBackClick() {
        showKeys();
    }

    @Override
    public void onCloseClick() {
        // Hides the keyboard window, passing no flags.
        requestHideSelf(0);
    }
}
