/*
 * Replaces the hidden PackageMonitor's register and unregister with empty bodies on the
 * Robolectric host.
 */
package it.telberio.base;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host gap, not app code: Robolectric can't register the package monitor that ShareActionProvider
 * asks for on SDK 35, so here it registers nothing and the host reports no package changes.
 */
@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor {

    /**
     * The handler and user are ignored, so no package callback is ever posted.
     */
    @Implementation
    protected void register(Context context, UserHandle user, Handler handler) {
    }

    @Implementation
    protected void unregister() {
    }
}
