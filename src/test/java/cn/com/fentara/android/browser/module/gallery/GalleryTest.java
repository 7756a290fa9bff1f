/*
 * Checks the photo viewer and its waterfall grid against a ContentServer shared by the whole
 * class. openAlbum reaches the viewer the way the app link does, then waits until the first photo
 * is both counted and cached in GalleryAsyncImageLoader.loadedPhoto; ShareTest reuses openAlbum
 * and waitFor. The viewer keeps its photos and its grid position in static fields, so reset sets
 * the grid position back and remounts external storage before each test.
 */
package cn.com.fentara.android.browser.module.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.Screens;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.URIUtils;
import cn.com.fentara.stub.ContentServer;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	private static ContentServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ContentServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void reset() {
		GalleryPhotoShowActivity.gridPhotoPosition = -1;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Runs the check first, then idles the main looper and sleeps 50 ms between checks, failing
	 * with timed out once ten seconds have passed.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/**
	 * Text of the TextView with this id; a missing or non-text view throws.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The viewer as the app link opens it, shown once the first photo is on disk. */
	static ActivityController<GalleryPhotoShowActivity> openAlbum() throws Exception {
		// The link opens album photo 1. The viewer is built from the started intent with a
		// controller, so tests can drive its lifecycle.
		URIUtils.gotoURI("fentara://album-photo/1", RuntimeEnvironment.getApplication());
		Intent intent = Screens.waitForStart(1000);
		final ActivityController<GalleryPhotoShowActivity> c = Robolectric.buildActivity(GalleryPhotoShowActivity.class, intent).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(c.get(), R.id.gallery_photo_num).equals("1/3")
						&& GalleryAsyncImageLoader.loadedPhoto.containsKey(GalleryPhotoShowActivity.imagesInfo.get(0).getUrl());
			}
		});
		return c;
	}

	@Test
	public void appLinkShowsTheAlbumThatSwipesTogglesRefreshesAndTurns() throws Exception {
		ActivityController<GalleryPhotoShowActivity> c = openAlbum();
		final GalleryPhotoShowActivity a = c.get();
		assertEquals("新车实拍 前脸", text(a, R.id.gallery_photo_name));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the server has counted a request under key 1 before checking the
				// bar.
				return server.hits("1") > 0;
			}
		});
		View bar = a.findViewById(R.id.gallery_photo_bg);
		// The bar starts hidden; a tap on the photo shows it and leaves the window out of full
		// screen.
		assertEquals(View.INVISIBLE, bar.getVisibility());

		Gallery gallery = (Gallery) a.findViewById(R.id.photo_gallery);
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

		gallery.setSelection(1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.gallery_photo_num).equals("2/3");
			}
		});
		assertEquals("新车实拍 侧面", text(a, R.id.gallery_photo_name));

		// Emptying the static list and tapping refresh makes the viewer fetch the album again,
		// back to 3 photos.
		GalleryPhotoShowActivity.imagesInfo = new ArrayList<Image>();
		a.findViewById(R.id.gallery_refreshphotobutton).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return GalleryPhotoShowActivity.imagesInfo.size() == 3;
			}
		});

		// Landscape hides the bar and the grid button and sets full screen; the qualifiers go back
		// to port afterwards so later tests start in portrait.
		Configuration land = new Configuration(a.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		RuntimeEnvironment.setQualifiers("land");
		c.configurationChange(land);
		assertEquals(View.INVISIBLE, bar.getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.gallery_gridphotobutton).getVisibility());
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		RuntimeEnvironment.setQualifiers("port");
	}

	@Test
	public void noUrlAndNoIdSaysThePhotoIsMissingAndSurvivesARestart() throws Exception {
		ActivityController<GalleryPhotoShowActivity> c = Robolectric.buildActivity(GalleryPhotoShowActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GalleryPhotoShowActivity.class).putExtra("tabName", "x")).setup();
		// With neither a url nor an id, the viewer shows the missing-photo text, both after a
		// restart and in a new viewer started with no extras.
		assertTrue(Screens.texts(c.get()).contains("该图片不存在，请稍后在试..."));
		c.pause().stop().restart().start().resume();
		assertTrue(Screens.texts(Robolectric.buildActivity(GalleryPhotoShowActivity.class).setup().get()).contains("该图片不存在，请稍后在试..."));
	}

	@Test
	public void anUnnamedPhotoShowsNoNameAndABadIdIsAParseFailure() throws Exception {
		final GalleryPhotoShowActivity a = (GalleryPhotoShowActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(),
				GalleryPhotoShowActivity.class).putExtra("id", "3"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.gallery_photo_num).equals("1/1");
			}
		});
		// Album 3 holds one unnamed photo, so the name view shows no text.
		assertEquals("", text(a, R.id.gallery_photo_name));

		// Here a only supplies getString; the parse-failure toast comes from the second viewer.
		Screens.start(new Intent(RuntimeEnvironment.getApplication(), GalleryPhotoShowActivity.class).putExtra("id", "4"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.getString(R.string.hit_prase_json_failure).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void aThumbnailOfTheGridReturnsToTheViewerAtThatPhoto() throws Exception {
		ActivityController<GalleryPhotoShowActivity> c = openAlbum();
		c.get().findViewById(R.id.gallery_gridphotobutton).performClick();
		Intent intent = Screens.waitForStart(1000);
		assertEquals(WaterfallImageActivity.class.getName(), intent.getComponent().getClassName());
		final WaterfallImageActivity grid = (WaterfallImageActivity) Screens.start(intent);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// imageViews is a static list filled as the grid places photos; a size of 3 means
				// the whole album is placed.
				return WaterfallImageActivity.imageViews.size() == 3;
			}
		});
		// The third photo lands first in the third column and carries view id 2, its zero-based
		// index; tapping it finishes the grid.
		LinearLayout right = (LinearLayout) grid.findViewById(R.id.waterfall_layout3);
		View third = right.getChildAt(0);
		assertEquals(2, third.getId());
		third.performClick();
		assertTrue(grid.isFinishing());

		// After the restart the viewer is at index 2, which the counter shows from one as 3/3.
		c.pause().stop().restart().start().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(c.get(), R.id.gallery_photo_num).equals("3/3");
			}
		});
		assertEquals("新车实拍 内饰", text(c.get(), R.id.gallery_photo_name));
	}

	@Test
	public void saveCopiesThePhotoOrTellsWhyNot() throws Exception {
		GalleryPhotoShowActivity a = openAlbum().get();
		View save = a.findViewById(R.id.gallery_photo_save);
		save.performClick();
		// The saved copy lands in Env.downloadDir under a name built from the photo title.
		assertEquals("已保存在" + Env.downloadDir.getAbsolutePath() + "目录下!", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(Env.downloadDir, "新车实拍 前脸11.jpg").length() > 0);

		// With the cache emptied there is nothing to copy, which is reported as a network error.
		// With storage removed as well, the storage message is shown instead, so storage is
		// checked first.
		GalleryAsyncImageLoader.loadedPhoto.clear();
		save.performClick();
		assertEquals("保存失败,网络异常!", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		save.performClick();
		assertEquals("保存失败,SD卡不存在!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aColumnIsAsHighAsItsImagesWithOneGapEach() {
		ArrayList<Bitmap> column = new ArrayList<Bitmap>();
		column.add(Bitmap.createBitmap(1, 100, Bitmap.Config.ARGB_8888));
		column.add(Bitmap.createBitmap(1, 200, Bitmap.Config.ARGB_8888));
		// Images of 100 and 200 px add up to 300; 312 leaves 12, a 6 px gap for each of the two
		// images.
		assertEquals(312, new WaterfallImageActivity().calculateImageHeight(column));
	}
}
