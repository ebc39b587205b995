/*
 * Robolectric tests for the setup wizard, which the manifest names as the launcher.
 * Host.setKeyboard fakes whether this keyboard is enabled and selected. The wizard reads that
 * state again when its window regains focus, and it enables step one, then step two, then opens
 * the main screen and finishes. A helper resolves the launcher from the manifest before building
 * the activity, so each test also checks that the wizard is the entry point. Other tests cover the
 * step-one prompt surviving recreation, the intro page dots and the privacy link.
 */
package com.brinedor.keyboard.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import io.fabric.sdk.android.Fabric;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {

    /** Starts the manifest's launcher as Android does. */
    private static ActivityController<SetupWizardActivity> launch() {
        // Resolving ACTION_MAIN with CATEGORY_LAUNCHER, limited to this package, is what the home
        // screen does, so this fails if the manifest launcher changes.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(Host.app().getPackageName());
        ResolveInfo launcher = Host.app().getPackageManager().resolveActivity(launch, 0);
        assertEquals(SetupWizardActivity.class.getName(), launcher.activityInfo.name);
        return Robolectric.buildActivity(SetupWizardActivity.class, launch).setup();
    }

    @Test
    public void aNewUserWalksThroughBothStepsToTheMainScreen() {
        // Neither enabled nor selected, so only step one should be clickable.
        Host.setKeyboard(false, false);
        ActivityController<SetupWizardActivity> wizard = launch();
        SetupWizardActivity activity = wizard.get();
        View stepOne = activity.findViewById(R.id.btn_foto_activity_main_first_setp);
        View stepTwo = activity.findViewById(R.id.btn_foto_activity_main_second_setp);
        assertTrue(stepOne.isEnabled());
        assertFalse(stepTwo.isEnabled());
        // Launching already stores the new-user flag; a default of false proves it was written.
        assertTrue(Host.app().getSharedPreferences("com.brinedor.fotoime.pref", 0).getBoolean("New_User_V_218", false));

        stepOne.performClick();
        // Step one first opens the system input method settings, and after 300 ms it also starts
        // the SetupStep1Activity prompt, so two intents are consumed in order.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, Host.nextStarted().getAction());
        Host.idle(300);
        assertEquals(SetupStep1Activity.class.getName(), Host.nextStarted().getComponent().getClassName());

        Host.setKeyboard(true, false);
        // The wizard notices the newly enabled keyboard only when its window regains focus, so
        // pause is followed by a focus change to true.
        wizard.pause().windowFocusChanged(true);
        assertFalse(stepOne.isEnabled());
        assertTrue(stepTwo.isEnabled());
        // Once step two is enabled, it is given an animation to draw attention.
        assertNotNull(stepTwo.getAnimation());

        stepTwo.performClick();
        // Step two shows a toast containing the keyboard's display name.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.english_ime_name)));
        Host.setKeyboard(true, true);
        // Focus is lost and regained so the wizard checks again, now sees the keyboard selected,
        // starts MainActivity and finishes.
        wizard.windowFocusChanged(false).windowFocusChanged(true);
        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEnabledAndSelectedKeyboardOpensTheMainScreenOnceWithCrashReportingSetUp() {
        Host.setKeyboard(true, true);
        // Fabric's static initialized flag survives between tests in one process, so it is cleared
        // to prove this launch sets up crash reporting itself.
        ReflectionHelpers.setStaticField(Fabric.class, "initialized", false);
        assertTrue(launch().get().isFinishing());
        assertTrue(Fabric.isInitialized());
        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        // A second poll returns null, so the main screen was started only once.
        assertNull(Host.nextStarted());
    }

    @Test
    public void stepOnesPromptComesBackAfterARotationAndItsToastWaitsForTheEnd() {
        ActivityController<SetupStep1Activity> prompt = Robolectric.buildActivity(SetupStep1Activity.class).setup();
        // Recreate stands in for a rotation; the prompt dialog must be shown again by the new
        // instance.
        prompt.recreate();
        // No toast yet: the toast is deferred until the prompt activity is destroyed.
        assertEquals(0, ShadowToast.shownToastCount());
        // Dismissing the latest dialog, the one the recreated instance showed, finishes the
        // activity once the looper runs.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        Host.idle(0);
        assertTrue(prompt.get().isFinishing());
        prompt.destroy();
        // Exactly one toast appears, and only at destroy, even though the activity was created
        // twice.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void theDotsFollowTheIntroPageAndThePrivacyLinkOpens() {
        Host.setKeyboard(false, false);
        SetupWizardActivity activity = launch().get();
        ((ViewPager) activity.findViewById(R.id.vp_introduction)).setCurrentItem(1);
        // Moving the pager to page 1 selects the second dot and deselects the first.
        assertFalse(activity.findViewById(R.id.imageview_dot_1).isSelected());
        assertTrue(activity.findViewById(R.id.imageview_dot_2).isSelected());
        ((TextView) activity.findViewById(R.id.userprotocol_tv)).performClick();
        Intent privacy = Host.nextStarted();
        // The privacy text opens a VIEW intent whose host is the expected site.
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("www.keyboard-app.example", privacy.getData().getHost());
    }
}
