/*
 * Handles a broadcast asking to enable a theme from a theme package. themeType "1" applies that
 * APK's resources through a new APKRescourceUtil, while "2" takes only the package's
 * "foto_theme_id" string and drops any APK resources. Each type requires a package name with the
 * theme prefix and then branches on the input method state: states 0 and 1 open the setup wizard,
 * 3 shows a toast and opens the main activity, and 4 is only logged. Any other themeType does
 * nothing.
 */
package com.brinedor.keyboard.emoji.theme.apk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.inputmethod.keyboard.KeyboardRefresher;
import com.brinedor.keyboard.emoji.MainActivity;
import com.brinedor.keyboard.emoji.SetupWizardActivity;
import com.brinedor.keyboard.emoji.theme.ThemeUtils;
import com.brinedor.keyboard.emoji.theme.apk.APKRescourceUtil;
import com.brinedor.keyboard.emoji.theme.apk.ApkRegistry;
import com.brinedor.keyboard.emoji.theme.apk.ApkThemeManager;
import com.brinedor.keyboard.emoji.theme.apk.InputMethodStatus;
import com.brinedor.keyboard.emoji.ui.ContentViewManager;
import com.brinedor.keyboard.emoji.utils.AdUnitIdProvider;
import com.brinedor.keyboard.emoji.utils.AppLogger;

public class ThemeAPKEnableReceiver extends BroadcastReceiver {


    private static final String TAG=ThemeAPKEnableReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // The fallback name is used only in the toast text.
        String themeName= intent.getStringExtra("themeName");
        if(TextUtils.isEmpty(themeName))
        {
            themeName ="Theme";
        }
        String themeType = intent.getStringExtra("themeType");
        Log.i(TAG, "themeType:"+themeType);
        if("1".equals(themeType))
        {

            String packageName= intent.getStringExtra("themePackageName");

            if(packageName!=null && packageName.startsWith("com.brinedor.keyboard")) {

                // Read before anything changes, so that state 3 can tell whether the requested
                // package is already the applied one.
                final String previousPackage=AdUnitIdProvider.getThemePackageName();
                // Only type "1" registers the package; type "2" does not.
                ApkRegistry.getInstance().addPackage(packageName);

                int inputState=InputMethodStatus.getInputMethodState();

                // When this is null, the activity still starts but no theme change happens.
                Context packageContext= ThemeUtils.getPackageContext(packageName);
                switch (inputState)
                {
                    case 0:
                    case 1:
                        Intent setupIntent = new Intent(context, SetupWizardActivity.class);
                        setupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(setupIntent);
                        // On the setup path, the theme is applied whether or not it was applied
                        // before. The update broadcast, view reset and keyboard refresh run before
                        // the new util is set.
                        if(packageContext!=null)
                        {
                                context.sendBroadcast(new Intent("com.brinedor.emoji.keyboard.update.theme.action"));
                                ContentViewManager.getInstance().reset();
                                KeyboardRefresher.refresh();
                                ApkThemeManager.getInstance().applyResourceUtil(new APKRescourceUtil(packageContext));
                        }
                        break;
                    case 3:

                        Toast.makeText(context,themeName+" Enable",Toast.LENGTH_SHORT).show();

                        Intent mainIntent = new Intent(context, MainActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mainIntent);
                        // For the already-applied package, it rebuilds only when the manager holds
                        // no util, so enabling the same theme again otherwise changes nothing.
                        if(packageName.equals(previousPackage))
                        {
                            if(packageContext!=null && ApkThemeManager.getInstance().getResourceUtil()==null)
                            {
                                context.sendBroadcast(new Intent("com.brinedor.emoji.keyboard.update.theme.action"));
                                ContentViewManager.getInstance().reset();
                                KeyboardRefresher.refresh();
                                ApkThemeManager.getInstance().applyResourceUtil(new APKRescourceUtil(packageContext));

                            }
                        }else {

                            // A different package always gets a new util, which replaces the
                            // previous one in the manager.
                            if(packageContext!=null )
                            {
                                context.sendBroadcast(new Intent("com.brinedor.emoji.keyboard.update.theme.action"));
                                ContentViewManager.getInstance().reset();
                                KeyboardRefresher.refresh();
                                ApkThemeManager.getInstance().applyResourceUtil(new APKRescourceUtil(packageContext));

                            }

                        }
                        break;
                    // State 4 (selected but not enabled) and any unexpected value are only logged,
                    // after the package was already registered.
                    default:
                        AppLogger.log(TAG,"error current keyboard state not normal");
                }

            }
        }
        else if("2".equals(themeType))
        {
            String packageName = intent.getStringExtra("themePackageName");

            if(packageName!=null && packageName.startsWith("com.brinedor.keyboard")) {

                int inputState=InputMethodStatus.getInputMethodState();

                Context packageContext=ThemeUtils.getPackageContext(packageName);
                switch (inputState)
                {

                    case 0:
                    case 1:
                        Intent setupIntent = new Intent(context, SetupWizardActivity.class);
                        setupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(setupIntent);
                        if(packageContext!=null)
                        {
                            // Stays "0" when the package has no "foto_theme_id" string or the
                            // lookup throws.
                            String themeId="0";
                            try {
                                String packageThemeId = ThemeUtils.getPackageString(packageContext,"foto_theme_id");
                                themeId = packageThemeId == null ? themeId : packageThemeId;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            AdUnitIdProvider.setThemeId(themeId);
                            ContentViewManager.getInstance().reset();
                            KeyboardRefresher.refresh();
                            // Releases any APK resource util and clears the published package
                            // name, so a type "2" theme is represented only by its id.
                            ApkThemeManager.getInstance().reset();
                            AdUnitIdProvider.setThemeExtra("");
                            context.sendBroadcast(new Intent("com.brinedor.emoji.keyboard.update.theme.action"));
                        }
                        break;
                    case 3:

                        Toast.makeText(context,themeName+" Enable",Toast.LENGTH_SHORT).show();

                        Intent mainIntent = new Intent(context, MainActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mainIntent);

                        // Captured before any change, for the comparison below.
                        String currentThemeId=AdUnitIdProvider.getThemeId();

                        if(packageContext!=null )
                        {
                            String themeId="0";
                            try {
                                String packageThemeId = ThemeUtils.getPackageString(packageContext,"foto_theme_id");
                                themeId = packageThemeId == null ? themeId : packageThemeId;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Equal ids skip the whole refresh; for example, a current id of "12"
                            // and a package id of "12" change nothing.
                            if(!themeId.equals(currentThemeId)){
                                AdUnitIdProvider.setThemeId(themeId);

                                ContentViewManager.getInstance().reset();
                                KeyboardRefresher.refresh();
                                ApkThemeManager.getInstance().reset();
                                AdUnitIdProvider.setThemeExtra("");
                                context.sendBroadcast(new Intent("com.brinedor.emoji.keyboard.update.theme.action"));
                            }

                        }

                        break;

                    default:
                        AppLogger.log(TAG,"error current keyboard state not normal");

                }

            }
        }
    }


}
