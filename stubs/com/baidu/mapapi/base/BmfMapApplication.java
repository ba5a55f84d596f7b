// Stand-in for the Baidu map SDK's application class (no registry here serves it): a plain Application.
package com.baidu.mapapi.base;

import android.app.Application;

public class BmfMapApplication extends Application {
}
