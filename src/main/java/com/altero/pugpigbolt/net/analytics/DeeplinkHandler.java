/*
 * TabContainerActivity tries handlers in order and stops at the first returning true.
 */
package com.altero.pugpigbolt.net.analytics;

import android.content.Context;
import android.net.Uri;

public interface DeeplinkHandler {

    /** Returns true when the uri was handled. */
    boolean openUri(Context context, Uri uri);
}
