/*
 * Launches the app's launcher activity under Robolectric, finding it through the package manager
 * rather than by name. It prints the visible texts of the screen and renders the window into
 * target/screen.png. The activity is built with setup, so it runs create, start and resume and is
 * laid out before its texts are read and it is drawn. Native graphics mode makes the drawing
 * produce real pixels.
 */
package com.pelrera.memorial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here, where Robolectric is its host: with the server replacement up (AppTest),
 * launches the manifest's launcher activity, prints the screen's visible texts and writes
 * target/screen.png. Run by the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.pelrera.memorial");
		String name = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launcher, 0).activityInfo.name;
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher)
				.setup().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("Server: " + System.getProperty("memorial.api"));
		System.out.println("Screen: " + name);
		printTexts(root);
		// The decor view's size comes from the layout that setup did; Bitmap.createBitmap throws
		// when either size is zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	/**
	 * Walks the view tree depth first; an invisible or gone view is skipped together with all its
	 * children.
	 */
	static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
