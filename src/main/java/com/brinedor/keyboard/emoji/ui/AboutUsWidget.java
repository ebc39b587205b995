/*
 * An app widget provider that adds nothing to the AppWidgetProvider defaults.
 */
package com.brinedor.keyboard.emoji.ui;

import android.appwidget.AppWidgetProvider;

public class AboutUsWidget extends AppWidgetProvider {
}
