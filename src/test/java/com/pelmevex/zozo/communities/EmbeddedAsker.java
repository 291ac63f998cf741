package com.pelmevex.zozo.communities;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's Instrumentation that also keeps which page asked for a result. On a device an
 * embedded page's own startActivityForResult goes out through its host with the page's id as the
 * result's "who", and a host that is not an ActivityGroup (L0_CommunityActivity) drops such a
 * result; Robolectric keeps no asker and hands every result to the host.
 */
@Implements(Instrumentation.class)
public class EmbeddedAsker extends ShadowInstrumentation {

    private record Ask(String page, int requestCode) {}

    private static final Map<Intent.FilterComparison, Ask> askers = new HashMap<>();

    @Implementation
    @Override
    protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
            Activity target, Intent intent, int requestCode, Bundle options) {
        askers.put(new Intent.FilterComparison(intent), new Ask(
                target == null ? null : (String) ReflectionHelpers.getField(target, "mEmbeddedID"), requestCode));
        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    /** Hands host the result of the request asked as a device does: to the page that asked, or to host itself. */
    static void receiveResult(Activity host, Intent asked, int resultCode, Intent data) {
        Ask ask = askers.remove(new Intent.FilterComparison(asked));
        if (ask.page() == null) {
            org.robolectric.Shadows.shadowOf(host).receiveResult(asked, resultCode, data);
        } else {
            ReflectionHelpers.callInstanceMethod(Activity.class, host, "dispatchActivityResult",
                    ClassParameter.from(String.class, ask.page()), ClassParameter.from(int.class, ask.requestCode()),
                    ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data),
                    ClassParameter.from(String.class, "test"));
        }
    }
}
