package net.soltalia.horn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.a.a.a.StoreStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as a device would, with the billing stand-in bound as the store's service. */
final class AppHost {

    static StoreStandIn store;

    static ActivityController<ActivitySoundPad> start() {
        Application app = RuntimeEnvironment.getApplication();
        store = new StoreStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(StoreStandIn.BIND_ACTION).setPackage(StoreStandIn.PACKAGE),
                new ComponentName(StoreStandIn.PACKAGE, "BillingService"), store);
        ActivityController<ActivitySoundPad> controller = Robolectric.buildActivity(ActivitySoundPad.class).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
