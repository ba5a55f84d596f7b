/*
 * Wraps the map SDK application's onCreate between Sentry's app-start hooks, so startup timing
 * covers the base class's initialization.
 */
package com.melsabex.jotmo;

import com.baidu.mapapi.base.BmfMapApplication;

import io.sentry.android.core.performance.AppStartMetrics;

public class MainApplication extends BmfMapApplication {
    @Override
    public void onCreate() {
        AppStartMetrics.onApplicationCreate(this);
        super.onCreate();
        AppStartMetrics.onApplicationPostCreate(this);
    }
}
