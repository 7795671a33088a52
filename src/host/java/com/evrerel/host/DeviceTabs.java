package com.evrerel.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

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
    public static class ShadowDeviceActivityGroup extends ShadowActivity {
    }

    /** A group's child activity answers getParent() with its group, as the platform's Activity does. */
    @Implements(Activity.class)
    public static class ShadowDeviceActivity extends ShadowActivity {
        @RealObject
        private Activity self;

        @Implementation
        protected Activity getParent() {
            Activity group = ReflectionHelpers.getField(self, "mParent");
            return group != null ? group : super.getParent();
        }
    }
}
