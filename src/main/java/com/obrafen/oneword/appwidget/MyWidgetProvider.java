package com.obrafen.oneword.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The home-screen widget. UpdateService draws every instance of it.
 */
public class MyWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Without a FLAG extra UpdateService reads 1: pick a new sentence and redraw.
        context.startService(new Intent(context, UpdateService.class));
    }
}
