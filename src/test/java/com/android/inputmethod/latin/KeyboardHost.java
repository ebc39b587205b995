package com.android.inputmethod.latin;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * Host side: the keyboard service as the system runs it, with its input view in a window and its
 * input connection to a real EditText (Robolectric starts no input session of its own).
 */
public class KeyboardHost {
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    public final Activity activity = controller.get();
    public final EditText field = new EditText(activity);
    public final Service service;
    public View inputView;

    public static class Service extends KeyboardService {
        InputConnection connection;
        KeyboardHost host;

        @Override
        public InputConnection getCurrentInputConnection() {
            return connection;
        }

        int hideRequests;

        @Override
        public void setInputView(View view) {
            host.showInputView(view);
        }

        @Override
        public void requestHideSelf(int flags) {
            hideRequests++;
            super.requestHideSelf(flags);
        }
    }

    public KeyboardHost() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        field.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        root.addView(field);
        activity.setContentView(root);
        controller.visible();
        idle();
        controller.windowFocusChanged(true);
        service = Robolectric.buildService(Service.class).create().get();
        service.host = this;
        start("com.example.chat");
    }

    /** The field gets focus; the system asks for the input view (once) and starts input in it. */
    public void start(String packageName) {
        field.requestFocus();
        EditorInfo info = new EditorInfo();
        info.packageName = packageName;
        service.connection = field.onCreateInputConnection(info);
        if (inputView == null) {
            service.setInputView(service.onCreateInputView());
        }
        service.onStartInputView(info, false);
        idle();
    }

    /** What setInputView does on a device: the window shows this view. */
    public void showInputView(View view) {
        LinearLayout root = (LinearLayout) field.getParent();
        if (inputView != null) {
            root.removeView(inputView);
        }
        inputView = view;
        root.addView(view);
        idle();
    }

    public void type(int... codes) {
        for (int code : codes) {
            service.onKey(code, new int[] {code});
            idle();
        }
    }

    /** Presses the keys of the shown layout that have these labels. */
    public void tap(String... labels) {
        android.inputmethodservice.KeyboardView keys = (android.inputmethodservice.KeyboardView) inputView.findViewById(
                com.brinedor.emoji.keyboard.R.id.keyboard_view);
        for (String label : labels) {
            for (android.inputmethodservice.Keyboard.Key key : keys.getKeyboard().getKeys()) {
                if (label.equals(String.valueOf(key.label))) {
                    type(key.codes[0]);
                }
            }
        }
    }

    public String text() {
        return field.getText().toString();
    }

    public static void idle() {
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    }
}
