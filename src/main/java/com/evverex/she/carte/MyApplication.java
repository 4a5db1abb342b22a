/*
 * Starts ACRA crash reporting in silent mode when the process starts, tagging each report with the
 * package name, before the rest of Application startup runs.
 */
package com.evverex.she.carte;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY", mode = ReportingInteractionMode.SILENT)

public class MyApplication extends Application {
    @Override
    public void onCreate() {
    	ACRA.init(this);
        ErrorReporter.getInstance().putCustomData("app", getPackageName());
    	super.onCreate();
    }
}
