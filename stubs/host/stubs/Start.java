/*
 * The start of a product under Robolectric (the device and its home screen), run by
 * mvn -q test -Dproduct=<product> -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * (add -Dtap=true to tap the download image). It starts the stand-in server with the sample content,
 * launches the product from its launcher intent, idles until the app settles, prints which activity
 * and fragments show, and saves a PNG of the window as target/start-<product>.png. The static
 * helpers are the host's part that the tests share.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.melraro.android.syrefen.lib.MainActivity;
import com.melraro.android.syrefen.lib.R;
import com.melraro.android.syrefen.lib.userInterface.initiraize.DownloadConfirmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private static final long WAIT = 60000;

	@Test
	public void start() throws Exception {
		device();
		DownloadConfirmActivity start = launch();
		idleUntil(() -> settled(start), WAIT);
		Activity shown = start;
		print(start);
		if (Boolean.getBoolean("tap") && start.findViewById(R.id.imageViewDownloadConfirm).getVisibility() == View.VISIBLE) {
			System.out.println("tap: download image");
			start.findViewById(R.id.imageViewDownloadConfirm).performClick();
			idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null || offlinePage(start) != null, WAIT);
			print(start);
		}
		Intent next = shadowOf(start).peekNextStartedActivity();
		if (next != null && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
			shown = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			print(shown);
		}
		save(shown, "target/start-" + System.getProperty("product", "thjp") + ".png");
	}

	/**
	 * Starts the stand-in server (its content generated if missing), the billing stand-in (unpaid,
	 * its store listing the sample books' items) and gives the device 400 MB free; returns the
	 * billing stand-in.
	 */
	public static BillingService device() throws Exception {
		ContentGenerator.generateIfMissing();
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		ShadowStatFs.registerStats(app.getExternalFilesDir(null), 200000, 100000, 100000);
		return BillingService.register(app);
	}

	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Launches the product from its launcher intent, as the home screen does. */
	public static DownloadConfirmActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// the home screen adds this flag to the package manager's launcher intent
		launcher.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return Robolectric.buildActivity(DownloadConfirmActivity.class, launcher).setup().get();
	}

	/** From the launcher: taps the download image once it shows and sets up the MainActivity it starts. */
	public static MainActivity openMain() throws InterruptedException {
		DownloadConfirmActivity start = launch();
		idleUntil(() -> start.findViewById(R.id.imageViewDownloadConfirm).getVisibility() == View.VISIBLE, WAIT);
		start.findViewById(R.id.imageViewDownloadConfirm).performClick();
		idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null, WAIT);
		return Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
	}

	/**
	 * Runs the main looper until the condition holds; the S3 loaders work on background threads and
	 * post their results to it. Returns the condition's last value.
	 */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/** The URL the start screen's web view last loaded (the offline page), or null. */
	public static String offlinePage(Activity start) {
		return shadowOf((WebView) start.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	private static boolean settled(Activity start) {
		return shadowOf(start).peekNextStartedActivity() != null || offlinePage(start) != null
				|| start.findViewById(R.id.imageViewDownloadConfirm).getVisibility() == View.VISIBLE;
	}

	private static void print(Activity activity) {
		StringBuilder sb = new StringBuilder("activity: " + activity.getClass().getSimpleName());
		if (activity.isFinishing()) {
			sb.append(" (finishing)");
		}
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			sb.append("\n  fragment: ").append(f.getClass().getSimpleName());
			if (f.getTag() != null) {
				sb.append(" [").append(f.getTag()).append("]");
			}
		}
		if (activity instanceof DownloadConfirmActivity) {
			sb.append("\n  download image: ").append(activity.findViewById(R.id.imageViewDownloadConfirm).getVisibility() == View.VISIBLE ? "shown" : "hidden");
			sb.append("\n  web view: ").append(activity.findViewById(R.id.webView).getVisibility() == View.VISIBLE ? offlinePage(activity) : "hidden");
			Intent next = shadowOf(activity).peekNextStartedActivity();
			if (next != null) {
				sb.append("\n  starts: ").append(next.getComponent().getShortClassName()).append(" ").append(next.getExtras());
			}
		}
		System.out.println(sb);
	}

	private static void save(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window: " + file);
	}
}
