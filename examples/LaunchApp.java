/*
 * Starts the app as Android's launcher does, here under Robolectric (the host), and prints what
 * its first screen shows. Run with the README's start command; the plain test command skips it.
 */
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Started " + launcher.getName() + ", showing:");
		print(activity.getWindow().getDecorView(), "  ");
	}

	static void print(View view, String indent) {
		if (!view.isShown())
			return;
		String line = indent + view.getClass().getSimpleName();
		if (view.getId() > 0) {
			try {
				line += " @id/" + view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
				// a view the framework numbered without a name
			}
		}
		if (view instanceof TextView)
			line += " \"" + ((TextView) view).getText() + "\"";
		if (!view.isEnabled())
			line += " (disabled)";
		System.out.println(line);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
