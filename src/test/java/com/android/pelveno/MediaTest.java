/*
 * Drives the teaching-picture, album, picture-browser and video screens end to end against
 * Backend.coach's setup and a fresh MediaStoreStandIn. Device media are made by writing real files
 * and inserting their rows through the app's resolver; camera and picker answers are handed back
 * with receiveResult. Outcomes are checked through grids, toasts, dialogs and the app's log. Every
 * wait runs the main looper until its condition holds, and the helpers at the end open sources,
 * wait for laid-out cells and count logged replies.
 */
package com.android.pelveno;

import static com.android.pelveno.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.modle.PicAndVedioModle;
import com.android.util.SettingUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Teaching pictures from the camera and the album, the picture browser, teaching videos. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	/**
	 * Runs before each test, so each starts with Backend.coach's setup and an empty media store.
	 */
	@Before
	public void setUp() throws Exception {
		Backend.coach();
		MediaStoreStandIn.register();
	}

	@Test
	public void twoAlbumPicturesAreUploadedListedAndDeletedOneByOneInTheBrowser() throws Exception {
		// Two JPEGs in one bucket, rows 1 and 2 of the images table.
		devicePictures(2);
		TeachingPicAty pics = Screens.start(TeachingPicAty.class);
		// The album screen is started by hand from the intent the sheet's photo source sent.
		Intent albumIntent = choose(pics, R.id.item_popupwindows_Photo);
		AlbumActivity album = Screens.start(albumIntent);
		GridView cells = cells(album, R.id.album_mygrid, 2);
		// Clicking both cells selects them; cells has already waited for exactly two.
		cells.getChildAt(0).performClick();
		cells.getChildAt(1).performClick();
		ok(album);
		// the wait stays until the uploads end, so no second OK can start them again
		ShadowDialog.getLatestDialog().onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The album finishes only once the uploads end, allowed up to ten seconds here.
		Screens.waitFor("the album to close", 10000, album::isFinishing);
		assertEquals("上传成功!", ShadowToast.getTextOfLatestToast());
		// Hands the album's result back to the pictures screen, which then lists the two at once.
		Screens.handBack(pics, albumIntent, album);
		assertEquals(2, grid(pics, R.id.teachpic_gireview).getAdapter().getCount());
		// apiOnSuccess counts whenever the logged message is exactly that text, whatever its code.
		uploads("apiOnSuccess", 2);

		// the next visit lists both from the server; the browser pages and deletes
		TeachingPicAty again = Screens.start(TeachingPicAty.class);
		GridView grid = cells(again, R.id.teachpic_gireview, 2);
		// Position 1 is the second picture, so the browser opens on it and shows 2/2.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent browseIntent = Screens.nextStarted(again, 1000);
		BrowsePicturesAty browser = Screens.start(browseIntent);
		assertEquals("2/2", text(browser, R.id.imglist_item_pointv));
		((ViewPager) browser.findViewById(R.id.browsepic_viewpager)).setCurrentItem(0);
		assertEquals("1/2", text(browser, R.id.imglist_item_pointv));
		Screens.click(browser, R.id.browsepic_delete);
		Screens.waitFor("the deletion", 5000, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// One picture is left after the deletion, so the counter reads 1/1.
		assertEquals("1/1", text(browser, R.id.imglist_item_pointv));
		// the last one too; then there is nothing left to delete
		Screens.click(browser, R.id.browsepic_delete);
		Screens.waitFor("the deletion", 5000, () -> "0/0".equals(text(browser, R.id.imglist_item_pointv)));
		// A tap on delete with nothing left must not throw before the browser is left.
		Screens.click(browser, R.id.browsepic_delete);
		browser.onBackPressed();
		// The browser's result code goes back with no data, and the pictures screen is expected to
		// list again and find nothing.
		shadowOf(again).receiveResult(browseIntent, shadowOf(browser).getResultCode(), null);
		Screens.waitFor("the list again", 5000, () -> grid.getAdapter().getCount() == 0);
	}

	@Test
	public void aCameraPictureIsUploadedAndListed() throws Exception {
		TeachingPicAty pics = Screens.start(TeachingPicAty.class);
		Intent camera = choose(pics, R.id.item_popupwindows_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera writes the shot into the media store row Android made of the file:// output
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 40 by 30 JPEG at the path that row's DATA names, as the camera would write it.
		Screens.picture(MediaStoreStandIn.file(out), 40, 30);
		// No result data: the screen must read the shot from the file it named itself.
		shadowOf(pics).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(1, grid(pics, R.id.teachpic_gireview).getAdapter().getCount());
		// Counts log messages that start with this text and carry a code of 0.
		uploads("上传教学照片=", 1);

		TeachingPicAty again = Screens.start(TeachingPicAty.class);
		cells(again, R.id.teachpic_gireview, 1);
	}

	@Test
	public void aVideoIsUploadedWithItsCoverListedPlayedAndDeletedInEditMode() throws Exception {
		VideoAty videos = Screens.start(VideoAty.class);
		// Frame metadata is registered, so a cover can be made from this video.
		pickVideo(videos, video(new File(Environment.getExternalStorageDirectory(), "lesson.mp4"), true));
		Screens.waitFor("the upload", 10000, () -> "视频上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, grid(videos, R.id.video_gireview).getAdapter().getCount());
		// the first video of an empty list shows at once, in place of the no-data text
		assertEquals(View.VISIBLE, grid(videos, R.id.video_gireview).getVisibility());
		assertEquals(View.GONE, videos.findViewById(R.id.video_nopic).getVisibility());

		// the next visit lists it with its cover; a tap plays it, in edit mode a tap deletes it
		VideoAty again = Screens.start(VideoAty.class);
		GridView grid = cells(again, R.id.video_gireview, 1);
		// The item the server listed on this second visit.
		PicAndVedioModle video = (PicAndVedioModle) grid.getAdapter().getItem(0);
		assertTrue(video.getCover().endsWith(".jpg"));
		assertTrue(video.getUrl().endsWith(".mp4"));
		// With edit mode off, a tap starts a viewer for the video's url.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent play = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(video.getUrl(), play.getDataString());
		assertEquals("video/*", play.getType());

		// The topbar's reset text toggles edit mode.
		TextView edit = (TextView) again.findViewById(R.id.video_topbar).findViewById(R.id.topbar_reset);
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		// In edit mode the same tap asks before deleting; the positive button confirms.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.waitFor("the deletion", 5000, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, grid.getAdapter().getCount());
	}

	@Test
	public void anAlbumUploadThatFailsOrIsRefusedClosesTheAlbumWithoutSuccess() throws Exception {
		devicePictures(2);
		// the network fails on the first picture; then the server refuses a session it no longer knows
		Backend.standin("outage", "route", "resource/upload");
		// First run: Backend.standin makes the upload route fail.
		uploadFails();
		// Replacing the saved token gives the second run its refusal; each run opens a new album.
		SettingUtils.getInstance(Screens.app()).saveValue("access_token", "expired");
		uploadFails();
	}

	@Test
	public void aVideoWithNoPathNoFrameOrNowhereToSaveItsCoverUploadsNothing() throws Exception {
		VideoAty videos = Screens.start(VideoAty.class);
		// A video row with no DATA column, so the path read back is null.
		ContentValues noPath = new ContentValues();
		noPath.put(MediaStore.Video.Media.TITLE, "cloud");
		pickVideo(videos, Screens.app().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, noPath));
		File dir = Screens.app().getFilesDir();
		// No metadata is registered for this file, so no frame can be taken from it.
		pickVideo(videos, video(new File(dir, "noframe.mp4"), false));
		// storage that can't be written: its folder is a file
		File storage = Environment.getExternalStorageDirectory();
		// Deleting the folder and creating a file in its place leaves a path where no cover can be
		// written.
		storage.delete();
		storage.createNewFile();
		pickVideo(videos, video(new File(dir, "lesson.mp4"), true));
		// None of the three picks got as far as a dialog.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0, grid(videos, R.id.video_gireview).getAdapter().getCount());
	}

	@Test
	public void aRefusedCoverOrAFailedRequestEndsTheVideoScreensWaitAndSpinner() throws Exception {
		// Made before any screen, so the same row is picked twice below.
		Uri picked = video(new File(Environment.getExternalStorageDirectory(), "lesson.mp4"), true);
		Backend.standin("outage", "route", "resource/upload");
		VideoAty videos = Screens.start(VideoAty.class);
		pickVideo(videos, picked);
		// The failed upload must dismiss the wait dialog.
		Screens.waitFor("the failure", 5000, () -> !ShadowDialog.getLatestDialog().isShowing());
		Backend.standin("outage", "route", "coach/getEducationResource");
		// With the list route failing too, the pull returns only if the failure still ends the
		// spinner.
		Screens.pull(videos, R.id.video_swipeRefreshLayout);
		// a session the server no longer knows: the cover is refused
		SettingUtils.getInstance(Screens.app()).saveValue("access_token", "expired");
		VideoAty again = Screens.start(VideoAty.class);
		// A new screen, so its grid starts empty.
		pickVideo(again, picked);
		Screens.waitFor("the refusal", 5000, () -> !ShadowDialog.getLatestDialog().isShowing());
		// The refused video is not added to the grid.
		assertEquals(0, grid(again, R.id.video_gireview).getAdapter().getCount());
	}

	@Test
	public void aRefusedOrFailedPictureListKeepsTheGridAndEndsTheSpinner() throws Exception {
		// a session the server no longer knows: the shot shows but the list is refused
		SettingUtils.getInstance(Screens.app()).saveValue("access_token", "expired");
		TeachingPicAty pics = Screens.start(TeachingPicAty.class);
		Intent camera = choose(pics, R.id.item_popupwindows_camera);
		Screens.picture(MediaStoreStandIn.file(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 40, 30);
		shadowOf(pics).receiveResult(camera, Activity.RESULT_OK, null);
		// The shot's cell appears even though the token is refused.
		cells(pics, R.id.teachpic_gireview, 1);
		Screens.pull(pics, R.id.pic_swipeRefreshLayout);
		// After the refused list the single cell is still there.
		cells(pics, R.id.teachpic_gireview, 1);
		assertEquals(1, grid(pics, R.id.teachpic_gireview).getAdapter().getCount());
		Backend.standin("outage", "route", "coach/getEducationResource");
		// The pull returns only once the spinner ends, so the failing list must end it.
		Screens.pull(pics, R.id.pic_swipeRefreshLayout);
	}

	@Test
	public void albumRefusesNoPictureAndMoreThanEight() throws Exception {
		// Nine pictures, one more than the album accepts.
		devicePictures(9);
		AlbumActivity album = Screens.start(AlbumActivity.class);
		GridView cells = cells(album, R.id.album_mygrid, 9);
		// OK with no selection shows a toast and stays.
		ok(album);
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 9; i++) {
			cells.getChildAt(i).performClick();
		}
		// All nine selected: OK is refused with the limit's toast.
		ok(album);
		assertEquals("最多支持8张图片上传", ShadowToast.getTextOfLatestToast());
		assertFalse(album.isFinishing());
	}

	/** Opens the photo-source sheet of the pictures screen, taps one source and returns what it starts. */
	private static Intent choose(TeachingPicAty pics, int source) {
		// The sheet opens as the latest dialog; the chosen source's view is found in it.
		Screens.click(pics, R.id.teachpic_takepic);
		ShadowDialog.getLatestDialog().findViewById(source).performClick();
		// The intent the source started, waited for up to a second.
		return Screens.nextStarted(pics, 1000);
	}

	/** Picks both pictures of the album and taps OK; the upload fails and the album closes with no result. */
	private static void uploadFails() {
		AlbumActivity album = Screens.start(AlbumActivity.class);
		GridView cells = cells(album, R.id.album_mygrid, 2);
		cells.getChildAt(0).performClick();
		cells.getChildAt(1).performClick();
		ok(album);
		// The album closes even when the upload fails.
		Screens.waitFor("the album to close", 10000, album::isFinishing);
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
		// The wait dialog is down and no result was set, so the caller adds nothing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(album).getResultCode());
	}

	private static void ok(AlbumActivity album) {
		// The OK button is found inside the album's topbar.
		album.findViewById(R.id.album_topbar).findViewById(R.id.topbar_okbtn).performClick();
	}

	/** Waits until the app has logged a reply with code 0 count times (the screens show no more). */
	private static void uploads(final String prefix, final int count) {
		Screens.waitFor(count + " upload replies", 10000, () -> {
			int n = 0;
			for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
				// && binds before ||: a message equal to prefix counts on its own, a longer one
				// only with "code":0 in it. For prefix "上传教学照片=", a reply logged as that text
				// followed by {"code":0,...} counts once.
				if (item.msg.equals(prefix) || item.msg.startsWith(prefix) && item.msg.contains("\"code\":0")) {
					n++;
				}
			}
			// Exactly count, so an extra matching reply makes the wait time out.
			return n == count;
		});
	}

	private static GridView grid(Activity a, int id) {
		return (GridView) a.findViewById(id);
	}

	/** Waits until the grid has laid out count cells. */
	private static GridView cells(Activity a, int id, final int count) {
		final GridView grid = grid(a, id);
		// The exact child count, so extra cells also keep it waiting until the timeout.
		Screens.waitFor(count + " cells", 5000, () -> grid.getChildCount() == count);
		return grid;
	}

	/**
	 * A video file in the media store; with a frame, the decoder finds its size, length and a frame from the middle.
	 */
	private static Uri video(File movie, boolean frame) throws Exception {
		// Creates the folder, which may be under external storage or the app's files dir.
		movie.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(movie);
		// A few bytes so the file exists with content; the decoder's answers come from the
		// metadata registered below, not from these bytes.
		fos.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0 });
		fos.close();
		ContentValues row = new ContentValues();
		row.put(MediaStore.Video.Media.DATA, movie.getPath());
		if (frame) {
			String path = movie.getPath();
			// Width 64 and height 48 match the 64 by 48 frame; duration is 2000 ms.
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
			// Frame time is in microseconds: 1,000,000 µs is 1 s, the middle of the 2000 ms video.
			ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		}
		// The returned uri names the new row, ending in its id.
		return Screens.app().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
	}

	/** Taps the screen's pick button and hands it this video from the picker. */
	private static void pickVideo(VideoAty videos, Uri picked) {
		Screens.click(videos, R.id.video_takepic);
		// The pick button must start an ACTION_PICK intent.
		Intent pick = Screens.nextStarted(videos, 1000);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picker's answer carries the row uri as its data.
		shadowOf(videos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
	}

	/** Puts n small JPEG files on the device and into its media store. */
	private void devicePictures(int n) throws Exception {
		// Files go under DCIM of the external storage directory, named p0.jpg, p1.jpg and so on.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		for (int i = 0; i < n; i++) {
			File f = new File(dir, "p" + i + ".jpg");
			Screens.picture(f, 40, 30);
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DATA, f.getPath());
			// Every row shares bucket id 1 and name DCIM.
			row.put(MediaStore.Images.Media.BUCKET_ID, "1");
			row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "DCIM");
			Screens.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		}
	}
}
