/*
 * Provides Robolectric shadows that let the framework's own TabActivity and ActivityGroup code
 * host child activities. The only overridden methods are the sandbox check and getParent; the
 * other shadows declare no methods, so the framework's own code runs for them.
 */
package cn.com.fentara.android.browser;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/** The host's part: lets the framework's own TabActivity and ActivityGroup code host child activities. */
public class HostShadows {
	/**
	 * Answers false for every intent, so activity starts never take the SDK sandbox path.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	@Implements(Activity.class)
	public static class Hosted extends ShadowActivity {
		@RealObject
		private Activity real;

		@Implementation
		@Override
		protected Activity getParent() {
			Activity p = super.getParent();
			// When the default shadow has no parent, returns the activity's mParent field, which
			// the framework sets on a hosted child.
			return p != null ? p : (Activity) ReflectionHelpers.getField(real, "mParent");
		}
	}

	/**
	 * ActivityGroup and TabActivity inherit the getParent fallback through Hosted.
	 */
	@Implements(ActivityGroup.class)
	public static class Group extends Hosted {
	}

	@Implements(TabActivity.class)
	public static class Tab extends Group {
	}

	/**
	 * Shadowed as a plain ViewGroup with no overrides, so TabHost runs its own code.
	 */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
