package com.evrerel.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric's own TabHost, TabSpec and ActivityGroup only keep the tabs in a list: the main window's
 * tabs are activities, which a device starts and shows through the group's LocalActivityManager. These
 * shadows add nothing, so that the platform's own code runs as on a device; and a group's child activity
 * answers getParent() with its group, where Robolectric's answers none.
 */
public class DeviceTabs {

    @Implements(TabHost.class)
    public static class ShadowDeviceTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class ShadowDeviceTabSpec {
    }

    @Implements(ActivityGroup.class)
    public static class ShadowDeviceActivityGroup extends ShadowDeviceActivity {
    }

    /** A group's child activity answers getParent() with its group, as the platform's Activity does. */
    @Implements(Activity.class)
    public static class ShadowDeviceActivity extends ShadowActivity {
        @RealObject
        private Activity self;

        @Implementation
        protected Activity getParent() {
            Activity group = group();
            return group != null ? group : super.getParent();
        }

        /** finish() of a group's child activity finishes the group (its finishFromChild), as the platform's Activity does. */
        @Implementation
        protected void finish() {
            Activity group = group();
            if (group != null) {
                group.finishFromChild(self);
            } else {
                super.finish();
            }
        }

        /** The platform Activity's own mParent: a screen may have a field of that name too (MomentDetailActivity). */
        private Activity group() {
            try {
                Field parent = Activity.class.getDeclaredField("mParent");
                parent.setAccessible(true);
                return (Activity) parent.get(self);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        /** showDialog asks onCreateDialog(id, args), as the platform's Activity does; Robolectric's asks onCreateDialog(id). */
        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            Map<Integer, Dialog> made = ReflectionHelpers.getField(this, "dialogForId");
            if (!made.containsKey(id)) {
                Dialog dialog = ReflectionHelpers.callInstanceMethod(self, "onCreateDialog",
                        ReflectionHelpers.ClassParameter.from(int.class, id), ReflectionHelpers.ClassParameter.from(Bundle.class, args));
                if (dialog != null) {
                    made.put(id, dialog);
                }
            }
            return super.showDialog(id, args);
        }
    }
}
