package com.cynonor.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cynonor.view.ui.GuidActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's host here (README "Start the app"): starts the replacement server, launches AppStart as the phone
 * would, follows it to the guide or the main screen, saves a PNG of each screen under target/screens/ and
 * prints the texts on screen. It asserts nothing. Run: mvn test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void run() throws Exception {
		Activity screen = AppRun.start();
		show(screen);
		if (screen instanceof GuidActivity) {
			ViewPager pager = screen.findViewById(R.id.guid_view_pager);
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			AppRun.tap(screen, R.id.guide_start_btn);
			show(AppRun.next());
		}
	}

	private static void show(Activity a) throws Exception {
		AppRun.until(() -> true);
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, a.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + a.getClass().getSimpleName() + " (" + png + ")\n" + AppRun.texts(root));
	}
}
