/*
 * Lets the user take a camera photo or pick a gallery image, crop it with the Crop library to the
 * screen width by a fixed pixel height, and show it behind a brightness overlay that a seek bar
 * controls. The image's route depends on its source. A camera shot goes through request 3, then
 * cropCapturedImage, then request 2. A gallery pick goes through Crop.REQUEST_PICK, then
 * startCrop, then Crop.REQUEST_CROP. The static fields of CustomImageCache carry the crop source,
 * the picked bitmap, the pending flag and the cached screen width between these steps. On "use", a
 * worker thread layers background, overlay and a bundled image into fixed-size bitmaps, saves them
 * and registers a ThemeEntry.
 */
package com.brinedor.keyboard.emoji;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.cache.CustomImageCache;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flurry.android.FlurryAgent;
import com.brinedor.adloadhelper.ads.NativeAdViewLayout;
import com.brinedor.adloadhelper.ads.AdLoadListener;
import com.brinedor.adloadhelper.ads.nativead.NativeAdBase;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.ads.BannerAdViewTypeLayout;
import com.brinedor.keyboard.emoji.theme.ThemeManager;
import com.brinedor.keyboard.emoji.theme.ThemeUtils;
import com.brinedor.keyboard.emoji.theme.model.ThemeEntry;
import com.brinedor.keyboard.emoji.ui.LoadingDialog;
import com.brinedor.keyboard.emoji.ui.ContentViewManager;
import com.brinedor.keyboard.emoji.utils.DensityUtil;
import com.brinedor.keyboard.emoji.utils.FileUtils;
import com.soundcloud.android.crop.Crop;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The one activity listens for clicks on the root layout, the camera and album entries, and the
 * "choose again" and "use" buttons.
 */
public class CustomThemeActivity extends Activity implements View.OnClickListener {
	private RelativeLayout rootLayout;
	private ImageView contentView;
	private LinearLayout photoLayout;
	private LinearLayout albumLayout;

	private SeekBar brightnessSeekBar;
	private TextView brightnessText;
	private Bitmap backgroundBitmap;

	private NativeAdViewLayout nativeAdView;
	private RelativeLayout adsLayout;
	private RelativeLayout chooseAgainLayout;
	private RelativeLayout useBackgroundLayout;
	private SharedPreferences prefs;
	/**
	 * The seek bar runs from 0 to 510 with 255 as neutral, so each side of neutral maps to an
	 * alpha from 0 to 255.
	 */
	private final int maxProgress = 510;
	private final int neutralProgress = 255;
	private final String zeroText = "0";
	private final int minProgress = 0;
	/**
	 * This is the largest value that Integer.toHexString writes as a single digit, so smaller
	 * alphas need a leading zero.
	 */
	private final int hexThreshold = 15;
	private final String blackHex = "000000";
	private final String whiteHex = "FFFFFF";
	private final int cropRatioX = 2;
	private final int cropRatioY = 3;
	/**
	 * getCropHeight converts this height to pixels for the crop's maximum size and aspect.
	 */
	private final float cropHeightDp = 259;

	// Above the midpoint the overlay is white, below it black; the distance sets the alpha.
	private String progressToColor(int progress) {
		// The result stays empty for progress outside 0..510, and Color.parseColor throws on an
		// empty string.
		String color = "";
		if (progress >= neutralProgress && progress <= maxProgress) {
			// Example: progress 300 gives num 45, hex "2d", and the color "#2dFFFFFF", which is
			// white at alpha 45.
			int num = progress - neutralProgress;
			// The zero pad keeps the alpha at two digits. Progress 260 gives num 5 and the color
			// "#05FFFFFF".
			if (num >= minProgress && num <= hexThreshold) {
				color = "#0" + Integer.toHexString(num) + whiteHex;
			} else {
				color = "#" + Integer.toHexString(num) + whiteHex;
			}
		} else if (progress < neutralProgress && progress >= minProgress) {
			// Example: progress 250 gives num 5 and the color "#05000000", which is faint black.
			int num = neutralProgress - progress;
			if (num >= minProgress && num <= hexThreshold) {
				color = "#0" + Integer.toHexString(num) + blackHex;
			} else {
				color = "#" + Integer.toHexString(num) + blackHex;
			}
		}
		return color;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before the content view is set, so this
		// call comes first.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_theme_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_theme_show);

		getWindow().setBackgroundDrawable(
				getResources().getDrawable(R.color.bkcolor));

		rootLayout = (RelativeLayout) this.findViewById(R.id.custom_theme_rl);
		rootLayout.setOnClickListener(this);

		contentView = (ImageView) this
				.findViewById(R.id.custom_theme_content_view);

		SimpleDraweeView appview = (SimpleDraweeView) findViewById(R.id.sdv_keyboard_panel);
		appview.setImageURI(Uri.parse("res:///2130837772"));
		SimpleDraweeView camera = (SimpleDraweeView) findViewById(R.id.sdv_camera);
		camera.setImageURI(Uri.parse("res:///2130837753"));
		SimpleDraweeView album = (SimpleDraweeView) findViewById(R.id.sdv_album);
		album.setImageURI(Uri.parse("res:///2130837755"));


		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Restores the background from the last saved theme. On an out-of-memory error,
		// backgroundBitmap stays null and the preview shows no image.
		String path = prefs.getString("diy_background_path", "");
		if (!TextUtils.isEmpty(path)) {
			try {
				backgroundBitmap = ThemeUtils.decodeBitmap(path);
				contentView.setBackgroundDrawable(new BitmapDrawable(
						backgroundBitmap));
			} catch (OutOfMemoryError ex) {
			}
		}

		adsLayout = (RelativeLayout) this.findViewById(R.id.custom_theme_ads);

		brightnessSeekBar = (SeekBar) this
				.findViewById(R.id.bg_brightness_seekbar);
		brightnessSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Kept for saving: createColorPreview later rebuilds the overlay from this
						// value, not from the view.
						brightness = progress;
						try {
							contentView
									.setImageDrawable(new ColorDrawable(Color
											.parseColor(progressToColor(progress))));
						} catch (IllegalArgumentException exp) {
							Log.i("wrong_color", "color");
						}
						// Truncating integer math gives the percentage. Progress 383 gives
						// (128*100)/255 = 50, shown as "+50".
						if (progress > neutralProgress) {
							brightnessLabel = "+"
									+ Integer
											.toString((progress - neutralProgress)
													* 100 / neutralProgress);
						} else if (progress < neutralProgress) {
							brightnessLabel = "-"
									+ Integer
											.toString((neutralProgress - progress)
													* 100 / neutralProgress);
						} else {
							brightnessLabel = zeroText;
						}
						brightnessText.setText(brightnessLabel);

					}

				});
		brightnessText = (TextView) findViewById(R.id.custom_theme_bright_num);

		chooseAgainLayout = (RelativeLayout) findViewById(R.id.custom_theme_choose_bg_again);
		chooseAgainLayout.setOnClickListener(this);
		useBackgroundLayout = (RelativeLayout) findViewById(R.id.custom_theme_choose_bg_use);
		useBackgroundLayout.setOnClickListener(this);

		photoLayout = (LinearLayout) findViewById(R.id.custom_theme_photo);
		albumLayout = (LinearLayout) findViewById(R.id.custom_theme_album);

		photoLayout.setOnClickListener(this);
		albumLayout.setOnClickListener(this);

		// The ad container is shown only once the ad view reports a load.
		nativeAdView = new NativeAdViewLayout(this,
				new BannerAdViewTypeLayout(this), "YOUR_FB_PLACEMENT_ID",
				1200000, new AdLoadListener() {

					@Override
					public void onAdLoaded(NativeAdBase ad) {
						adsLayout.setVisibility(View.VISIBLE);

					}

					@Override
					public void onAdFailed(NativeAdBase ad) {
					}

					@Override
					public void onAdClicked(NativeAdBase ad) {

					}

				});
		// The ad view is attached only while the container is not shown on screen.
		if (!adsLayout.isShown()) {
			adsLayout.addView(nativeAdView);
		}
		// The container stays hidden until a load has succeeded. After that, onAdLoaded reveals
		// it.
		if (!nativeAdView.getIsLoadSuccessed()) {
			adsLayout.setVisibility(View.GONE);
		} else {			
			adsLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed here only when the activity is really finishing.
		if (loadingDialog != null && this.isFinishing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Built when the activity is constructed, on the main thread, so the worker thread in
	 * applyCustomTheme can hand the dialog's dismissal back to that thread's looper.
	 */
	Handler dismissHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			} catch (IllegalArgumentException exp) {
				exp.printStackTrace();
			}
		}
	};
	/**
	 * Created by applyCustomTheme. The dismiss handler closes it, or onDestroy does when
	 * finishing.
	 */
	private LoadingDialog loadingDialog = null;

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.custom_theme_choose_bg_again:
			// setProgress also fires onProgressChanged when the value changes, and that recomputes
			// these same values. The background image itself is kept.
			brightness = neutralProgress;
			brightnessSeekBar.setProgress(neutralProgress);
			brightnessText.setText(zeroText);
			contentView.setImageDrawable(new ColorDrawable(0));
			break;
		case R.id.custom_theme_choose_bg_use:
			applyCustomTheme();
			break;
		case R.id.custom_theme_rl:
			Intent intent = new Intent();
			intent.putExtra("custom_theme_result", true);
			// The caller sees a theme result even though nothing was saved on this path.
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.custom_theme_photo:
			// Both sources first reset the shared capture file and drop the cached image reference
			// before leaving the activity.
			prepareCustomFile();
			openCamera();
			FlurryAgent.logEvent("Custom_OpenCamera");
			break;
		case R.id.custom_theme_album:
			prepareCustomFile();
			openAlbum();
			FlurryAgent.logEvent("Custom_OpenPicture");
			break;
		default:
			break;
		}
	}

	/**
	 * Leaves an empty file at the fixed capture path. An existing file is deleted and recreated.
	 * IO failures are only logged, and the caller goes on regardless.
	 */
	private void prepareCustomFile() {		
		File fileDir = new File(
				"/mnt/sdcard/com.brinedor.emoji.keyboard/files/share/custom/custom.jpg");
		if (!fileDir.exists()) {
			File parentDir = new File(
					"/mnt/sdcard/com.brinedor.emoji.keyboard/files/share/custom");
			if (!parentDir.exists()) {
				parentDir.mkdirs();
			} else if (!parentDir.isDirectory()) {
				// A plain file standing at the parent path is removed so the directory can be
				// created in its place.
				parentDir.delete();
				parentDir.mkdirs();
			}
			try {
				fileDir.createNewFile();
			} catch (IOException e) {				
				if (Fabric.isInitialized()) {
					Answers.getInstance().logCustom(
							new CustomEvent(
									"one IOException:/mnt/sdcard/com.brinedor.emoji.keyboard/files/share/custom"));
				}
			}
		} else {
			fileDir.delete();
			try {
				fileDir.createNewFile();
			} catch (IOException e) {
				
				if (Fabric.isInitialized()) {
					Answers.getInstance().logCustom(
							new CustomEvent(
									"two IOException:/mnt/sdcard/com.brinedor.emoji.keyboard/files/share/custom"));
				}
			}
		}
		// Only the reference is cleared. The old bitmap is not recycled here.
		CustomImageCache.cachedImage = null;
	}

	private void openCamera() {
		Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The crop source points at the same file the camera writes, so cropCapturedImage crops
		// exactly the captured photo.
		CustomImageCache.cropSource = Uri.fromFile(new File(
				"/mnt/sdcard/com.brinedor.emoji.keyboard/files/share/custom/custom.jpg"));
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, CustomImageCache.cropSource);

		try {
			// Request code 3 is handled in onActivityResult and leads to cropCapturedImage.
			startActivityForResult(getImageByCamera, 3);
		} catch (ActivityNotFoundException anf) {
			
			if (Fabric.isInitialized()) {
				Answers.getInstance().logCustom(
						new CustomEvent(
								"ActivityNotFoundException:android.media.action.IMAGE_CAPTURE"));
			}
		}

	}

	@SuppressWarnings("deprecation")
	private int getScreenWidth() {
		// A negative CustomImageCache.screenWidth triggers the display lookup. After that the
		// stored width is reused
		// without asking the display again.
		if (CustomImageCache.screenWidth < 0) {
			Display display = ((WindowManager) getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			CustomImageCache.screenWidth = display.getWidth();
		}
		return CustomImageCache.screenWidth;
	}

	private int getCropHeight() {
		return DensityUtil.dpToPx(cropHeightDp, getApplicationContext());
	}

	private void openAlbum() {
		// Starts the image picker. Its result arrives under Crop.REQUEST_PICK.
		Crop.pickImage(this);
	}

	private void cropCapturedImage() {
		try {
			// Each call creates a new temp file in the default temp directory as the crop output.
			Uri outputUri = Uri.fromFile(File.createTempFile(
					"corp", ".jpg"));
			Crop crop = Crop.of(
					CustomImageCache.cropSource, outputUri);
			// Both the maximum size and the aspect are the screen width by the crop height in
			// pixels, so the crop takes that shape.
			crop.withMaxSize(getScreenWidth(), getCropHeight());
			crop.withAspect(getScreenWidth(), getCropHeight());
			// Request code 2 brings the crop back to onActivityResult, which decodes it with
			// getBitmapFromResult.
			crop.start(CustomThemeActivity.this, 2);
		} catch (IOException e) {			
			if (Fabric.isInitialized()) {
				Answers.getInstance().logCustom(
						new CustomEvent("ActivityNotFoundException:CROP"));
			}
		}

	}

	/**
	 * Returns null when there is no intent, no output URI, or when decoding fails with IO or
	 * out-of-memory. try-with-resources closes the stream in every case.
	 */
	private Bitmap getBitmapFromResult(Intent result) {
		if (result != null) {
			Uri cropUri = Crop.getOutput(result);
			if (cropUri != null) {
				try (InputStream in = getApplicationContext()
						.getContentResolver().openInputStream(cropUri)) {
					return BitmapFactory.decodeStream(in);
				} catch (IOException e) {
				} catch (OutOfMemoryError e) {
				}
			}
		}
		return null;
	}

	private void applyPickedBackground() {
		// The background updates only when CustomImageCache.pending is true; otherwise this call
		// leaves the view
		// unchanged.
		if (CustomImageCache.pending) {
			backgroundBitmap = CustomImageCache.cachedImage;
			contentView.setBackgroundDrawable(new BitmapDrawable(CustomImageCache.cachedImage));
		}
	}

	private void startCrop(Uri uri) {
		// Output goes to a fixed "cropped" file in the cache directory, so each gallery crop
		// overwrites the previous one.
		Crop crop = Crop.of(
				uri,
				Uri.fromFile(new File(CustomThemeActivity.this.getCacheDir(),
						"cropped")));
		crop.withMaxSize(getScreenWidth(), getCropHeight());
		crop.withAspect(getScreenWidth(), getCropHeight());
		// With no request code given, the result comes back as Crop.REQUEST_CROP.
		crop.start(CustomThemeActivity.this);
	}

	private void handlePickResult(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			try {
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(
						getContentResolver(), Crop.getOutput(result));
				// The pending flag is set only after decoding succeeds. If an exception is caught,
				// the flag keeps its old value, and applyPickedBackground below still shows
				// whatever cachedImage holds.
				CustomImageCache.pending = true;
				// The previous picked bitmap is recycled before the new one replaces it in the
				// shared cache.
				recycleSelectedBitmap();
				CustomImageCache.cachedImage = bitmap;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError ex) {
			} catch (SecurityException exp) {
			}
			applyPickedBackground();
		} else if (resultCode == Crop.RESULT_ERROR) {
			// On a crop failure, the library's error message appears as a short toast.
			Toast.makeText(this, Crop.getError(result).getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void recycleSelectedBitmap() {
		// Recycling and clearing happen only for a live bitmap, so repeated calls are harmless.
		if (CustomImageCache.cachedImage != null && !CustomImageCache.cachedImage.isRecycled()) {
			CustomImageCache.cachedImage.recycle();
			CustomImageCache.cachedImage = null;
			System.gc();
		}
	}

	private void applyCustomTheme() {
		loadingDialog = new LoadingDialog(this,
				R.string.foto_custom_theme_using,
				R.anim.frame);
		loadingDialog.show();
		// Compositing and file writes run off the main thread while the loading dialog animates.
		new Thread() {
			public void run() {
				super.run();
				// A null backgroundBitmap or any other exception ends here, which finishes the
				// activity without setting a result. So does a theme that could not be saved.
				try {
					boolean saved = saveCustomTheme();
					// The dialog is closed through the handler so the call runs on the main
					// thread, not on this worker.
					dismissHandler.sendEmptyMessage(0);
					if (saved) {
						Intent intent = new Intent();
						intent.putExtra("custom_theme_result", true);
						setResult(RESULT_OK, intent);
					}
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}

			};
		}.start();
	}

	/**
	 * Starts at neutral, so saving without moving the seek bar draws a transparent overlay:
	 * progressToColor(255) gives "#00FFFFFF".
	 */
	private int brightness = neutralProgress;
	private String brightnessLabel = "";

	/**
	 * Fills a bitmap of the fixed theme size with the overlay color. It borrows backgroundBitmap's
	 * config, so backgroundBitmap must be non-null.
	 */
	private Bitmap createColorPreview() {
		Bitmap output = Bitmap.createBitmap(customThemeWidth, customThemeHeight,
				backgroundBitmap.getConfig());
		Canvas canvas = new Canvas(output);
		String colorString = progressToColor(brightness);
		ColorDrawable colorDrawable = new ColorDrawable(
				Color.parseColor(colorString));
		colorDrawable.setBounds(0, 0, customThemeWidth, customThemeHeight);
		colorDrawable.draw(canvas);
		return output;
	}

	/**
	 * Gives the user's image with the overlay on top, without the bundled image that
	 * saveCustomTheme adds. Only the returned bitmap survives; the intermediate bitmaps are
	 * recycled. Returns null on out-of-memory.
	 */
	private Bitmap composeThemeBackground() {
		Bitmap output = null;
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		try {
			output = Bitmap.createBitmap(customThemeWidth, customThemeHeight,
					backgroundBitmap.getConfig());
			Canvas canvas = new Canvas(output);
			// The two axes scale independently, so the image is stretched to fit. A 1080×1620
			// source scales by about 0.297 horizontally and 0.141 vertically to reach 321×228.
			float scaleWidth = 1.0f * customThemeWidth / backgroundBitmap.getWidth();
			float scaleHeight = 1.0f * customThemeHeight / backgroundBitmap.getHeight();
			Matrix matrixScale = new Matrix();
			matrixScale.postScale(scaleWidth, scaleHeight);
			Bitmap bitmapScale = Bitmap
					.createBitmap(backgroundBitmap, 0, 0,
							backgroundBitmap.getWidth(),
							backgroundBitmap.getHeight(), matrixScale, true);
			bitmaps.add(bitmapScale);
			canvas.drawBitmap(bitmapScale, new Matrix(), null);
			Bitmap colorLayer = createColorPreview();
			bitmaps.add(colorLayer);
			canvas.drawBitmap(colorLayer, new Matrix(), null);
		} catch (OutOfMemoryError exp) {
			recycleBitmaps(bitmaps);
			if (Fabric.isInitialized()) {
				Answers.getInstance()
						.logCustom(
								new CustomEvent(
										"insertCustomTheme:OutOfMemoryError"));
			}
			return null;
		}
		recycleBitmaps(bitmaps);
		return output;
	}

	/**
	 * Null and already recycled entries are skipped, so lists holding a failed step's null are
	 * fine.
	 */
	private void recycleBitmaps(ArrayList<Bitmap> bitmaps) {
		if (bitmaps != null && bitmaps.size() > 0) {
			for (Bitmap bitmap : bitmaps) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			System.gc();
		}
	}

	/**
	 * The output size and the theme id are shared by both saved images and by the ThemeEntry.
	 */
	private final int customThemeWidth = 321;
	private final int customThemeHeight = 228;
	private final int themeId = 20001;

	/**
	 * Runs on a worker thread and needs backgroundBitmap to be set. Out-of-memory and IO failures
	 * return false without throwing, so the caller finishes without a result.
	 */
	private boolean saveCustomTheme() {
		Bitmap bitmapBackground = null;
		String previewPath = "";
		String bgPath = "";
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		try {
			// This canvas bitmap is added to the recycle list too, so it is freed at the end,
			// after it has been written to disk.
			bitmapBackground = Bitmap.createBitmap(customThemeWidth,
					customThemeHeight, backgroundBitmap.getConfig());
			bitmaps.add(bitmapBackground);
			Canvas canvas = new Canvas(bitmapBackground);

			float scaleWidth = 1.0f * customThemeWidth
					/ backgroundBitmap.getWidth();
			float scaleHeight = 1.0f * customThemeHeight
					/ backgroundBitmap.getHeight();
			Matrix matrixScale = new Matrix();
			matrixScale.postScale(scaleWidth, scaleHeight);

			Bitmap bitmapScale = Bitmap
					.createBitmap(backgroundBitmap, 0, 0,
							backgroundBitmap.getWidth(),
							backgroundBitmap.getHeight(), matrixScale, true);
			bitmaps.add(bitmapScale);
			canvas.drawBitmap(bitmapScale, new Matrix(), null);
			Bitmap topColorLayer = createColorPreview();
			bitmaps.add(topColorLayer);
			canvas.drawBitmap(topColorLayer, new Matrix(), null);

			// The bundled image is stretched to the same size and drawn last, over the overlay,
			// making the preview's top layer.
			Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.custom_theme_src);
			bitmaps.add(sourceBitmap);
			float scaleWidthSrc = 1.0f * customThemeWidth
					/ sourceBitmap.getWidth();
			float scaleHeightSrc = 1.0f * customThemeHeight
					/ sourceBitmap.getHeight();
			Matrix matrixScaleSrc = new Matrix();
			matrixScaleSrc.postScale(scaleWidthSrc, scaleHeightSrc);

			Bitmap bitmapScaleSrc = Bitmap.createBitmap(sourceBitmap, 0, 0,
					sourceBitmap.getWidth(), sourceBitmap.getHeight(),
					matrixScaleSrc, true);
			bitmaps.add(bitmapScaleSrc);
			canvas.drawBitmap(bitmapScaleSrc, new Matrix(), null);
		} catch (OutOfMemoryError exp) {
			recycleBitmaps(bitmaps);
			if (Fabric.isInitialized()) {
				Answers.getInstance()
						.logCustom(
								new CustomEvent(
										"insertCustomTheme:OutOfMemoryError"));
			}
			return false;
		}
		try {
			// The preview is written before the background is composed, so an IO failure in the
			// second save leaves the first file written.
			previewPath = FileUtils.saveBitmap(getApplicationContext(),
					bitmapBackground, themeId, Integer.toString(themeId));
			Bitmap bitmapWithBackground = composeThemeBackground();
			// A null from composeThemeBackground is added as well, and recycleBitmaps skips it.
			bitmaps.add(bitmapWithBackground);
			// An out-of-memory error while composing gives an empty background path, but the theme
			// is still saved.
			bgPath = bitmapWithBackground == null ? ""
					: FileUtils.saveBitmap(getApplicationContext(),
							bitmapWithBackground, themeId, Integer
									.toString(themeId) + "_bg");
		} catch (IOException e) {
			recycleBitmaps(bitmaps);
			if (Fabric.isInitialized()) {
				Answers.getInstance().logCustom(
						new CustomEvent("saveCustomBgFile:IOException"));
			}
			return false;
		}

		ThemeEntry themeEntry = new ThemeEntry(previewPath, previewPath,
				getString(R.string.foto_theme_customize), 2, themeId, 5);
		themeEntry.setBackgroundPath(bgPath);
		ThemeManager.getInstance().saveTheme(themeEntry);
		// The new entry's keyboard id is written as a string under the layout preference.
		prefs.edit()
				.putString("pref_keyboard_layout_20110916",
						"" + themeEntry.getKeyboardId()).apply();
		// onCreate reads this path on the next visit to restore the background.
		prefs.edit().putString("diy_background_path", themeEntry.getBackgroundPath())
				.apply();
		ContentViewManager.getInstance().reset();
		// Other components get a broadcast that the theme has changed.
		sendBroadcast(new Intent("com.brinedor.emoji.keyboard.update.theme.action"));
		recycleBitmaps(bitmaps);
		File fileDir = new File(
				"/mnt/sdcard/com.brinedor.emoji.keyboard/files/share/custom/custom.jpg");
		// The captured camera file is removed once the theme has been saved.
		if (fileDir.exists()) {
			fileDir.delete();
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			if (resultCode == RESULT_OK) {
				Bitmap croppedBitmap = getBitmapFromResult(data);
				// A decoded crop identical to the cached bitmap is ignored, so the same bitmap is
				// never recycled and then reused.
				if (croppedBitmap != null
						&& !croppedBitmap.equals(CustomImageCache.cachedImage)) {
					// A crop taller than the screen width is dropped silently, and the previous
					// background stays.
					if (croppedBitmap.getHeight() <= getScreenWidth()) {
						CustomImageCache.pending = true;
						recycleSelectedBitmap();
						CustomImageCache.cachedImage = croppedBitmap;
						applyPickedBackground();
					}
				}
			}
			break;
		case Crop.REQUEST_PICK:
			// A cancelled picker returns no data, and then no crop starts.
			if (data != null) {
				Uri contentURI = data.getData();
				startCrop(contentURI);
			}
			break;
		case Crop.REQUEST_CROP:
			if (data != null) {
				// handlePickResult branches on the result code: success, Crop.RESULT_ERROR, or
				// anything else, which does nothing.
				handlePickResult(resultCode, data);
			}
			break;
		case 3:
			// The crop starts only when the camera reports success, because only then does the
			// capture file hold a photo.
			if (resultCode == RESULT_OK) {
				cropCapturedImage();
			}
			break;
		default:
			break;
		}
	}
}
