/*
 * Static helpers for theme handling. They copy assets into the app's private files directory and
 * save, load and delete ".json" files there. They also decode bitmaps, open web and Play Store
 * links, and convert theme lists to and from JSON. saveJson, loadJson and deleteJson each add
 * ".json" to the given name and use the directory that getFilesDirPath reports, so a name saved by
 * one is found by the others. Most methods print or log exceptions and return null, an empty
 * string, 0 or a partial list instead of throwing. parseLabels gives results only after
 * ThemeManager already holds the full theme list.
 */
package com.brinedor.keyboard.emoji.theme;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.util.Patterns;

import com.android.inputmethod.keyboard.KeyboardPrefs;
import com.brinedor.keyboard.emoji.FotoApplication;
import com.brinedor.keyboard.emoji.theme.model.ThemeEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeUtils {
	public static final String TAG = ThemeUtils.class.getSimpleName();
	/**
	 * Appending "" turns the File into its path string; loadJson checks existence under this path
	 * but reads through openFileInput, which works because both use the application's files
	 * directory.
	 */
	public static String getFilesDirPath() {
		return FotoApplication.getInstance().getFilesDir() + "";
	}
	
	/**
	 * Streams the asset under the same name into the files directory in 1024-byte chunks,
	 * replacing any existing file. A name with a subdirectory needs that directory to exist, or
	 * the FileOutputStream constructor throws and the error is only printed.
	 */
	public static void copyAssetToFiles(String assetFileName) {
		AssetManager am = FotoApplication.getInstance().getAssets();
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = am.open(assetFileName);
			String filePath = getFilesDirPath() + "/" + assetFileName;
			fos = new FileOutputStream(filePath);
			byte[] buffer = new byte[1024];
			int byteCount = 0;
			while ((byteCount = is.read(buffer)) != -1) {
				fos.write(buffer, 0, byteCount);
			}
			is.close();
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * MODE_PRIVATE replaces any earlier contents of fileName.json rather than appending, so each
	 * call stores the whole JSON string.
	 */
	public static void saveJson(String fileName, String jsonStr) {
		FileOutputStream fos = null;
		try {
			fos = FotoApplication.getInstance().openFileOutput(fileName + ".json", Context.MODE_PRIVATE);
			fos.write(jsonStr.getBytes(Charset.defaultCharset()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * deleteFile reports a missing file through its boolean result, which is ignored, so deleting
	 * an unknown name does nothing.
	 */
	public static void deleteJson(String fileName) {
		try {
			FotoApplication.getInstance().deleteFile(fileName+".json");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "" when fileName.json does not exist or reading fails. The buffer is sized from
	 * available(), filled in one read and decoded as UTF-8, so an empty file also gives "".
	 */
	public static String loadJson(String fileName) {
		File file = new File(ThemeUtils.getFilesDirPath(), fileName + ".json");

		String ret = "";
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = FotoApplication.getInstance().openFileInput(fileName + ".json");
				int retLen = fis.available();
				byte[] retLens = new byte[retLen];
				fis.read(retLens);
				ret = new String(retLens, "UTF-8");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Returns null when the path does not exist, when BitmapFactory cannot decode the data, or
	 * when decoding runs out of memory.
	 */
	public static Bitmap decodeBitmap(String imagePath) {
		Bitmap bitmap = null;
		File file = new File(imagePath);
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(fis);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				// the bitmap stays null when memory runs out
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return bitmap;
	}

	/**
	 * getIdentifier searches only the fixed package name given here and returns 0 when no drawable
	 * of that name exists, which is also the result if the lookup throws.
	 */
	public static int getDrawableId(Context context, String name) {
		int id = 0;
		try {
			id = context.getResources().getIdentifier(name, "drawable", "com.brinedor.emoji.keyboard");
		} catch (Exception e) {
		}
		return id;
	}

	public static void openWebUrl(Context context, String url) {
		// A string that does not match Patterns.WEB_URL is ignored with no feedback to the caller.
		if (Patterns.WEB_URL.matcher(url).matches()) {

			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity, such
			// as the application or an input method service.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try {
				// startActivity throws when no app handles the intent; that is only logged.
				context.startActivity(intent);
			} catch (Exception e) {
				Log.e(TAG, "cannot open brower download application");
			}
		}
	}

	public static void openPlayStoreUrl(Context context, String url) {
		if (Patterns.WEB_URL.matcher(url).matches()) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Restricting the intent to the Play Store package means that, when it is not
			// installed, startActivity throws and nothing opens: there is no fallback to a
			// browser.
			intent.setPackage("com.android.vending");
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				Log.e(TAG, "cannot open brower download application");
			}

		}
	}

	/**
	 * The JSON keys do not match the getter names; title is stored under "themeName", for
	 * example. parseThemes reads the same mapping back, so the two methods must change together.
	 * An entry whose put fails is left out of the array.
	 */
	public static String themesToJson(ArrayList<ThemeEntry> themes) {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < themes.size(); i++) {
			ThemeEntry theme = themes.get(i);
			JSONObject jo = new JSONObject();
			try {
				jo.put("themeName", theme.getTitle());
				jo.put("themeId", theme.getKeyboardId());
				jo.put("parentId", theme.getSortOrder());
				jo.put("picbackground", theme.getBackgroundPath());
				jo.put("picMenu", theme.getMenuPicture());
				jo.put("picPre", theme.getPreview());
				jo.put("type", theme.getStyleType());
				jsonArray.put(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonArray.toString();
	}

	/**
	 * A key that is absent leaves that field at the ThemeEntry default. A getInt failure throws
	 * JSONException, which drops only that element. For example,
	 * [{"themeName":"A","themeId":5},{"themeId":"x"}] gives a single entry with title A and
	 * keyboard id 5.
	 */
	public static List<ThemeEntry> parseThemes(JSONArray jsonArray) {
		List<ThemeEntry> entries = new ArrayList<ThemeEntry>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonThemeEntry = (JSONObject) jsonArray.get(i);
				ThemeEntry entry = new ThemeEntry();
				if (jsonThemeEntry.has("picbackground")) {
					entry.setBackgroundPath(jsonThemeEntry.getString("picbackground"));
				}
				if (jsonThemeEntry.has("picPre")) {
					entry.setPreview(jsonThemeEntry.getString("picPre"));
				}
				if (jsonThemeEntry.has("picMenu")) {
					entry.setMenuPicture(jsonThemeEntry.getString("picMenu"));
				}
				if (jsonThemeEntry.has("themeName")) {
					entry.setTitle(jsonThemeEntry.getString("themeName"));
				}
				if (jsonThemeEntry.has("parentId")) {
					entry.setSortOrder(jsonThemeEntry.getInt("parentId"));
				}
				if (jsonThemeEntry.has("themeId")) {
					entry.setKeyboardId(jsonThemeEntry.getInt("themeId"));
				}
				if (jsonThemeEntry.has("type")) {
					entry.setStyleType(jsonThemeEntry.getInt("type"));
				}
				entries.add(entry);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return entries;
	}

	/**
	 * CONTEXT_IGNORE_SECURITY lets another package's resources be loaded for getPackageString. The
	 * result is null when pkg is null or no such package is installed.
	 */
	public static Context getPackageContext(String pkg) {
		Context pkgContext = null;
		if (pkg != null) {
			try {
				pkgContext = FotoApplication.getInstance().createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return pkgContext;
	}

	/**
	 * Builds the label groups from the server JSON. It returns an empty list when jsonStr is null
	 * or when ThemeManager does not yet hold at least KeyboardPrefs.themes.length themes. A JSON
	 * error or a non-numeric type-3 themeId stops parsing at that point and returns only the
	 * groups added before it.
	 */
	public static ArrayList<ThemeGroup> parseLabels(String jsonStr) {
		ArrayList<ThemeGroup> themeLabels = new ArrayList<>();
		if (jsonStr != null) {
			List<ThemeEntry> allThemes = ThemeManager.getInstance().getAllThemes();
			if (allThemes == null || allThemes.size() < KeyboardPrefs.themes.length) {
				return themeLabels;
			}
			// Keys are the keyboard id as a decimal string so they match the string themeId values
			// read below. Themes sharing an id keep only the last one in allThemes.
			HashMap<String, ThemeEntry> themeIdKeys = new HashMap<>();
			for (int i = 0; i < allThemes.size(); i++) {
				ThemeEntry themeEntry = allThemes.get(i);
				themeIdKeys.put(themeEntry.getKeyboardId() + "", themeEntry);
			}
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("data")) {
					JSONArray categories = jsonObject.getJSONArray("data");
					for (int c = 0; c < categories.length(); c++) {
						ThemeGroup themeGroup = new ThemeGroup();
						JSONObject category = categories.getJSONObject(c);
						if (category.has("labelName")) {
							themeGroup.setTitle(category.getString("labelName"));
						}
						if (category.has("labelType")) {
							String labelType = category.getString("labelType");
							if ("theme".equals(labelType)) {
								if (category.has("subThemes")) {
									ArrayList<ThemeEntry> themes = new ArrayList<>();
									JSONArray subThemes = category.getJSONArray("subThemes");
									for (int t = 0; t < subThemes.length(); t++) {
										JSONObject subTheme = subThemes.getJSONObject(t);
										if (subTheme.has("themeType")) {
											String themeType = subTheme.getString("themeType");
											// Type "0" refers to a theme already held locally; an
											// id not found in themeIdKeys is skipped without
											// error.
											if ("0".equals(themeType)) {
												ThemeEntry theme = themeIdKeys.get(subTheme.getString("themeId"));
												if (theme != null) {
													themes.add(theme);
												}
											} else if ("3".equals(themeType)) {
												ThemeEntry theme = new ThemeEntry();
												theme.setStyleType(3);
												if (subTheme.has("themeId")) {
													theme.setKeyboardId(Integer.valueOf(subTheme.getString("themeId")));
												}
												if (subTheme.has("themeName")) {
													theme.setTitle(subTheme.getString("themeName"));
												}
												if (subTheme.has("themePreview")) {
													theme.setPreview(subTheme.getString("themePreview"));
													// The same preview string also serves as the menu
													// picture for type 3 entries.
													theme.setMenuPicture(subTheme.getString("themePreview"));
												}
												if (subTheme.has("themePackageName")) {
													theme.setApkPackageName(subTheme.getString("themePackageName"));
												}
												if (subTheme.has("themeApkAdress")) {
													theme.setDownloadUrl(subTheme.getString("themeApkAdress"));
												}
												themes.add(theme);
											} else if ("4".equals(themeType)) {
												ThemeEntry theme = new ThemeEntry();
												theme.setStyleType(4);
												if (subTheme.has("themeName")) {
													theme.setTitle(subTheme.getString("themeName"));
												}
												if (subTheme.has("themePreview")) {
													theme.setPreview(subTheme.getString("themePreview"));
												}
												if (subTheme.has("themeDownloadUrl")) {
													theme.setDownloadUrl(subTheme.getString("themeDownloadUrl"));
												}
												themes.add(theme);
											}
										}
									}
									themeGroup.setThemes(themes);
								}
								// A "theme" group is added even without "subThemes"; in that case
								// setThemes is never called on it.
								themeLabels.add(themeGroup);
							} else if ("ad".equals(category.getString("labelType"))) {
								themeLabels.add(themeGroup);
							}

						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return themeLabels;
	}

	/**
	 * Looks up a string resource by name in the package that pkgContext belongs to. It returns
	 * null when either argument is null, when no string has that name (id 0), or when resolving
	 * the package or reading the string throws.
	 */
	public static String getPackageString(Context pkgContext, String stringName) {
		String string = null;
		if (pkgContext != null && stringName != null) {
			try {
				Resources res = pkgContext.getPackageManager().getResourcesForApplication(pkgContext.getPackageName());
				int strId = res.getIdentifier(stringName, "string", pkgContext.getPackageName());
				if (strId != 0) {
					string = res.getString(strId);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return string;
	}
}
