/*
 * Turns three system broadcasts into starts of BatteryCoreService. Power connected adds
 * power_state, and boot completed adds after_boot_finish. User present starts the service with no
 * extras, then resets this receiver's enabled state to the manifest default if it differs. The
 * service uses those extras to decide whether to register its receivers and show the lock screen.
 */
package com.brinedor.keyboard.emoji.locksceen;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class HelperReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {


		// Any action other than the three handled here is ignored.
		if(intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)){
			Log.d("lockSceen1", "onReceive:Intent.ACTION_POWER_CONNECTED.....");
 
			Intent service = new Intent(context, BatteryCoreService.class);
			service.putExtra("power_state", true);
			context.startService(service);
		} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			Log.d("lockSceen1", "onReceive:Intent.ACTION_USER_PRESENT.....");
            Intent service = new Intent(context, BatteryCoreService.class);
			// Without extras, the service only refreshes its charge-lock flags; it registers no
			// receiver and posts no trigger.
			context.startService(service);

			try{
				// This receiver's own component is reset to its default state. Any failure here is
				// silently ignored.
				if(!isComponentEnabled(context, HelperReceiver.class.getName())){
					setComponentEnabled(context, HelperReceiver.class.getName());

					Log.d(" User Presents", "reset default");
				}else{
					Log.d(" User Presents", "don't reset default");
				}

			} catch (Exception e) {
			}
		} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){

			Intent service = new Intent(context, BatteryCoreService.class);
			service.putExtra("after_boot_finish", true);
			context.startService(service);

		}
	}

	private void setComponentEnabled(Context context, String className) {
        // DONT_KILL_APP keeps the app process running while the component state changes.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(
                context.getPackageName(), className), PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }

    /**
     * True only for the DEFAULT state, so both explicitly enabled and explicitly disabled count as
     * false and get reset.
     */
    private boolean isComponentEnabled(Context ctx, String className) {
        return ctx.getPackageManager().getComponentEnabledSetting(new ComponentName(ctx.getPackageName(), className)) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
    }
}
