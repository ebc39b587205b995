/*
 * Shares an image held in Fresco's main disk cache by copying the cached file into a share/gif
 * folder in the app's external storage and handing that copy to another app or to Messenger. The
 * four share methods follow the same steps. Each derives the encoded cache key from the URI and
 * looks up the cached file. If the file is missing, it shows a loading toast, prefetches the URI
 * to disk on the application thread pool, and calls itself again when the prefetch succeeds. Once
 * the file is there, the copy is named after the cache file with a new extension, written only if
 * absent, then sent, and copy errors go to copyFailed.
 */
package com.brinedor.keyboard.emoji.ui.iemoji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.FotoApplication;
import com.brinedor.keyboard.emoji.ui.gif.GifNewShowView;
import com.brinedor.keyboard.emoji.utils.FileUtils;
import com.brinedor.keyboard.emoji.utils.ShareConstants;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class IemojiShareUtil {

    /**
     * Adapters compare ShareConstants.currentPackageName with this value to send Messenger shares
     * through FakeShareActivity instead of this class.
     */
    public static String messengerPackage = "com.facebook.orca";

    /**
     * Sends the GIF as a file only when ShareConstants.currentPackageName is listed in the
     * emoji_shared_packages_gif_file array. Otherwise the URI goes to the listener as text. On a
     * cache miss the method returns at once, and the share happens later from the prefetch
     * callback. A prefetch that fails or is cancelled is only logged, so the user sees the loading
     * toast and nothing else.
     */
    public static void shareGifWithListener(final Context context, final String uri,
                                            final IemojiLayout.IemojiListener listener) {
        String[] sharedPackages = context.getResources().getStringArray(
                R.array.emoji_shared_packages_gif_file);
        if (Arrays.asList(sharedPackages).contains(ShareConstants.currentPackageName)) {
            ImageRequest imageRequest = ImageRequest.fromUri(uri);
            // The encoded cache key is the key the disk cache stores downloaded bytes under, so
            // the lookup finds a file only if this URI was already downloaded.
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance()
                    .getEncodedCacheKey(imageRequest);
            BinaryResource resource = ImagePipelineFactory.getInstance()
                    .getMainDiskStorageCache().getResource(cacheKey);

            // A null resource means the image is not on disk yet, which sends control to the
            // prefetch branch below.
            if (resource != null) {
                // The cast relies on the main disk cache being file-backed. The cache's own file
                // is never handed out: only the copy made below is sent.
                File file = ((FileBinaryResource) resource).getFile();
                String fileName = file.getName();
                // Example: a cache file named abc.xyz gives the copy name abc.gif. A name with no
                // dot makes lastIndexOf return -1, and substring(0, -1) then throws
                // StringIndexOutOfBoundsException.
                String targetName = fileName.substring(0, fileName.lastIndexOf(".")) + ".gif";

                // When external storage is not mounted, nothing is copied or sent and no message
                // is shown.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // 判断SdCard是否存在并且是可用的
                    if (context != null) {
                        File externalGifPath = null;
                        // The external cache directory is tried first. The external files
                        // directory is the fallback, and GifNewShowView.cleanShareCache is called
                        // only on that fallback path.
                        if (context.getExternalCacheDir() != null && context.getExternalCacheDir().getAbsolutePath() != null) {
                            String gifPath = context.getExternalCacheDir()
                                    .getAbsolutePath() + "/share/gif/";
                            externalGifPath = new File(gifPath, targetName);
                        } else if (context.getExternalFilesDir(null) != null && context.getExternalFilesDir(null).getAbsolutePath() != null) {
                            GifNewShowView.cleanShareCache(context);
                            String gifPath = context.getExternalFilesDir(
                                    null).getAbsolutePath() + "/share/gif/";
                            externalGifPath = new File(gifPath, targetName);
                        }

                        // If neither directory is available, the path stays null and the share
                        // ends silently.
                        if (externalGifPath != null) {
                            try {
                                // A copy that already exists under the same name is reused, so
                                // sharing the same cached image twice copies it once.
                                if (!externalGifPath.exists()) {
                                    FileUtils.copyFile(file, externalGifPath);
                                }

                                // The same package value that selected this branch is the one the
                                // file is sent to.
                                sendToApp(context, externalGifPath, ShareConstants.currentPackageName);

                            } catch (IOException e) {
                                e.printStackTrace();
                                copyFailed(context, externalGifPath);
                            }
                        }
                    }
                }

            } else {
                // The toast is posted to the main looper because this method also runs on a pool
                // thread when it is re-entered from the prefetch callback.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.pic_share_loading, Toast.LENGTH_LONG).show();
                        android.util.Log.e("IemojiUtil.shareGif", "Lopading,please wait");
                    }
                });

                android.util.Log.e("IemojiUtil.shareGif", "Lopading,please wait");
                // The prefetch only writes the encoded bytes to the disk cache. On re-entry the
                // same cache key then finds the file.
                DataSource<Void> dataSource = Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, null);

                dataSource.subscribe(new DataSubscriber<Void>() {
                    @Override
                    public void onNewResult(
                            DataSource<Void> stringDataSource) {
                        // The second pass finds the file in the disk cache and takes the
                        // copy-and-send path.
                        shareGifWithListener(context, uri, listener);
                    }

                    @Override
                    public void onFailure(DataSource<Void> stringDataSource) {

                        // Failure and cancellation are only logged. The user gets no message that
                        // the share did not happen.
                        Log.i("FrescoProgress", "" + stringDataSource.getFailureCause().getMessage());
                    }

                    @Override
                    public void onCancellation(DataSource<Void> stringDataSource) {
                        Log.i("FrescoProgress", "onCancellation");
                    }

                    @Override
                    public void onProgressUpdate(DataSource<Void> stringDataSource) {
                    }
                }, FotoApplication.getThreadPool());

            }
        } else {
            // With a null listener, a package outside the list gets nothing.
            if (listener != null) {
                // The URI u is passed as " u ", with one space on each side.
                listener.onImojiSelected(" " + uri + " ");
            }
        }
    }

    /**
     * Same lookup, copy and prefetch-retry steps as shareGifWithListener, but there is no package
     * check. The copy is always handed to Messenger's share flow as a PNG.
     */
    public static void shareStickerToMessenger(final Activity activity, final String uri) {

        Log.e("ShareStickerFbm", "Begin");
        ImageRequest imageRequest = ImageRequest.fromUri(uri);
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance()
                .getEncodedCacheKey(imageRequest);
        BinaryResource resource = ImagePipelineFactory.getInstance()
                .getMainDiskStorageCache().getResource(cacheKey);

        if (resource != null) {
            Log.e("ShareStickerFbm", "resource not null ");
            File file = ((FileBinaryResource) resource).getFile();
            String fileName = file.getName();
            // Stickers are shared as PNG, so the copy ends in .png, though it still lands in the
            // share/gif folder. Example: abc.xyz becomes abc.png.
            String targetName = fileName.substring(0, fileName.lastIndexOf(".")) + ".png";

            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // 判断SdCard是否存在并且是可用的
                if (activity != null) {
                    File externalGifPath = null;
                    if (activity.getExternalCacheDir() != null && activity.getExternalCacheDir().getAbsolutePath() != null) {
                        String gifPath = activity.getExternalCacheDir()
                                .getAbsolutePath() + "/share/gif/";
                        externalGifPath = new File(gifPath, targetName);
                    } else if (activity.getExternalFilesDir(null) != null && activity.getExternalFilesDir(null).getAbsolutePath() != null) {
                        GifNewShowView.cleanShareCache(activity);
                        String gifPath = activity.getExternalFilesDir(
                                null).getAbsolutePath() + "/share/gif/";
                        externalGifPath = new File(gifPath, targetName);
                    }

                    if (externalGifPath != null) {
                        try {
                            if (!externalGifPath.exists()) {
                                FileUtils.copyFile(file, externalGifPath);
                            }

                            Log.e("ShareStickerFbm", "share to messenger");
                            // shareToMessenger starts a new share from this activity. Compare
                            // shareGifToMessenger, which finishes one instead.
                            shareImageToMessenger(activity, externalGifPath);

                        } catch (IOException e) {
                            e.printStackTrace();
                            copyFailed(activity, externalGifPath);
                        }
                    }
                }
            }

        } else {
            // activity is used here without a null check, unlike the cached branch, which tests it
            // before use.
            new Handler(activity.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.pic_share_loading, Toast.LENGTH_LONG).show();
                    android.util.Log.e("ShareStickerFbm", "Lopading,please wait");
                }
            });


            DataSource<Void> dataSource = Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, null);


            DataSubscriber<Void> subscriber = new DataSubscriber<Void>() {
                @Override
                public void onNewResult(
                        DataSource<Void> stringDataSource) {
                    Log.e("ShareStickerFbm", "resourse ready. call super again ");
                    // Re-entry after the prefetch, now expected to find the cached file.
                    shareStickerToMessenger(activity, uri);
                }

                @Override
                public void onFailure(DataSource<Void> stringDataSource) {

                    Log.i("FrescoProgress", "" + stringDataSource.getFailureCause().getMessage());
                }

                @Override
                public void onCancellation(DataSource<Void> stringDataSource) {
                    Log.i("FrescoProgress", "onCancellation");
                }

                @Override
                public void onProgressUpdate(DataSource<Void> stringDataSource) {

                    // Progress is logged as the data source's fraction between 0 and 1.
                    Log.i("FrescoProgress", "" + stringDataSource.getProgress());
                }
            };


            dataSource.subscribe(subscriber, FotoApplication.getInstance().getThreadPool());

        }
    }

    /**
     * GIF variant of shareStickerToMessenger. The copy keeps a .gif name and goes through
     * finishShareToMessenger, which returns the file as the activity's result instead of starting
     * a new Messenger share.
     */
    public static void shareGifToMessenger(final Activity activity, final String uri) {
        ImageRequest imageRequest = ImageRequest.fromUri(uri);
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance()
                .getEncodedCacheKey(imageRequest);
        BinaryResource resource = ImagePipelineFactory.getInstance()
                .getMainDiskStorageCache().getResource(cacheKey);

        if (resource != null) {
            File file = ((FileBinaryResource) resource).getFile();
            String fileName = file.getName();
            String targetName = fileName.substring(0, fileName.lastIndexOf(".")) + ".gif";

            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // 判断SdCard是否存在并且是可用的
                if (activity != null) {
                    File externalGifPath = null;
                    if (activity.getExternalCacheDir() != null && activity.getExternalCacheDir().getAbsolutePath() != null) {
                        String gifPath = activity.getExternalCacheDir()
                                .getAbsolutePath() + "/share/gif/";
                        externalGifPath = new File(gifPath, targetName);
                    } else if (activity.getExternalFilesDir(null) != null && activity.getExternalFilesDir(null).getAbsolutePath() != null) {
                        // As in the other methods, the share cache is cleaned only when the
                        // external files directory is the fallback.
                        GifNewShowView.cleanShareCache(activity);
                         String gifPath = activity.getExternalFilesDir(null).getAbsolutePath() + "/share/gif/";
                        externalGifPath = new File(gifPath, targetName);
                    }

                    if (externalGifPath != null) {
                        try {
                            if (!externalGifPath.exists()) {
                                FileUtils.copyFile(file, externalGifPath);
                            }

                            // On success the metadata path is used, so the activity is handed back
                            // to Messenger rather than left open.
                            shareImageToMessengerWithMetaData(activity, externalGifPath);

                        } catch (IOException e) {
                            e.printStackTrace();
                            copyFailed(activity, externalGifPath);
                        }
                    }
                }
            }

        } else {
            new Handler(activity.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.pic_share_loading, Toast.LENGTH_LONG).show();
                    android.util.Log.e("IemojiUtil.shareGif", "Lopading,please wait");
                }
            });


            DataSource<Void> dataSource = Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, null);


            dataSource.subscribe(new DataSubscriber<Void>() {
                @Override
                public void onNewResult(
                        DataSource<Void> stringDataSource) {
                    // Re-entry once the GIF is on disk.
                    shareGifToMessenger(activity, uri);
                }

                @Override
                public void onFailure(DataSource<Void> stringDataSource) {

                    Log.i("FrescoProgress", "" + stringDataSource.getFailureCause().getMessage());
                }

                @Override
                public void onCancellation(DataSource<Void> stringDataSource) {
                    Log.i("FrescoProgress", "onCancellation");
                }

                @Override
                public void onProgressUpdate(DataSource<Void> stringDataSource) {

                    Log.i("FrescoProgress", "" + stringDataSource.getProgress());
                }
            }, FotoApplication.getInstance().getThreadPool());

        }
    }

    /**
     * Same steps as the file branch of shareGifWithListener, but the target is the caller's
     * packageName and there is no text fallback. packageName goes unchanged to sendToApp, so
     * "more" and "sms_default_application" get the handling described there.
     */
    public static void shareGifToApp(final Context context, final String uri, final String packageName) {
        ImageRequest imageRequest = ImageRequest.fromUri(uri);
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance()
                .getEncodedCacheKey(imageRequest);
        BinaryResource resource = ImagePipelineFactory.getInstance()
                .getMainDiskStorageCache().getResource(cacheKey);

        if (resource != null) {
            File file = ((FileBinaryResource) resource).getFile();
            String fileName = file.getName();
            String targetName = fileName.substring(0, fileName.lastIndexOf(".")) + ".gif";

            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // 判断SdCard是否存在并且是可用的
                if (context != null) {
                    File externalGifPath = null;
                    if (context.getExternalCacheDir() != null && context.getExternalCacheDir().getAbsolutePath() != null) {
                        String gifPath = context.getExternalCacheDir()
                                .getAbsolutePath() + "/share/gif/";
                        externalGifPath = new File(gifPath, targetName);
                    } else if (context.getExternalFilesDir(null) != null && context.getExternalFilesDir(null).getAbsolutePath() != null) {
                        GifNewShowView.cleanShareCache(context);
                        String gifPath = context.getExternalFilesDir(
                                null).getAbsolutePath() + "/share/gif/";
                        externalGifPath = new File(gifPath, targetName);
                    }

                    if (externalGifPath != null) {
                        try {
                            if (!externalGifPath.exists()) {
                                FileUtils.copyFile(file, externalGifPath);
                            }

                            // Unlike shareGifWithListener, the package comes from the argument, so
                            // this works for any target regardless of the resource array.
                            sendToApp(context, externalGifPath, packageName);

                        } catch (IOException e) {
                            e.printStackTrace();
                            copyFailed(context, externalGifPath);
                        }
                    }
                }
            }

        } else {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(context, R.string.pic_share_loading, Toast.LENGTH_LONG)
                            .show();
                    android.util.Log.e("IemojiUtil.shareGif", "Lopading,please wait");
                }
            });

            android.util.Log.e("IemojiUtil.shareGif", "Lopading,please wait");

            DataSource<Void> dataSource = Fresco.getImagePipeline()
                    .prefetchToDiskCache(imageRequest, null);
            dataSource.subscribe(new DataSubscriber<Void>() {
                @Override
                public void onNewResult(
                        DataSource<Void> stringDataSource) {
                    // The same packageName is carried into the retry, so the delayed share goes to
                    // the app first asked for.
                    shareGifToApp(context, uri, packageName);
                }

                @Override
                public void onFailure(DataSource<Void> stringDataSource) {
                    Log.i("FrescoProgress",
                            ""
                                    + stringDataSource.getFailureCause()
                                    .getMessage()
                    );
                }

                @Override
                public void onCancellation(DataSource<Void> stringDataSource) {
                    Log.i("FrescoProgress", "onCancellation");
                }

                @Override
                public void onProgressUpdate(DataSource<Void> stringDataSource) {
                    Log.i("FrescoProgress", "" + stringDataSource.getProgress());
                }
            }, FotoApplication.getThreadPool());
        }

    }

    /**
     * A copy that failed part-way is removed, so the next share copies again instead of sending
     * it, and the user is told on the main thread.
     */
    public static void copyFailed(final Context context, File target) {
        // Callers pass only non-null targets. The delete happens before the toast is queued, and
        // its boolean result is ignored.
        target.delete();
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.picture_not_saved, Toast.LENGTH_LONG).show();
            }
        });
    }

    private static void shareImageToMessenger(Activity activity, File file) {
        ShareToMessengerParams shareToMessengerParams =
                ShareToMessengerParams.newBuilder(Uri.fromFile(file), "image/png")
                        .build();
        MessengerUtils.shareToMessenger(
                activity,
                1111,
                shareToMessengerParams);
    }

    /**
     * The MIME type is image/gif and a fixed JSON metadata string goes along with the file.
     */
    private static void shareImageToMessengerWithMetaData(Activity activity, File file) {

        ShareToMessengerParams shareToMessengerParams =
                ShareToMessengerParams.newBuilder(Uri.fromFile(file), "image/gif")
                        .setMetaData("{ \"image\" : \"trees\" }")
                        .build();
        MessengerUtils.finishShareToMessenger(activity, shareToMessengerParams);
    }

    /**
     * Builds an ACTION_SEND intent carrying the file as a GIF stream. The NEW_TASK flag lets a
     * non-Activity context start it. Any exception, such as no app handling the intent, is printed
     * and swallowed, so callers cannot tell whether the share started. Both shown callers pass
     * only .gif copies, which matches the fixed image/gif type.
     */
    private static void sendToApp(Context context, File file, String appName) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

            intent.setType("image/gif");

            // "more" is not a package name. Leaving the package unset lets the system offer every
            // app that accepts a GIF.
            if (!appName.equals("more")) {
                intent.setPackage(appName);
            }

            // For "sms_default_application", setClassName points the intent at the com.android.mms
            // compose activity by explicit component.
            if (appName.equals("sms_default_application")) {
                intent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
            }

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties Fresco's memory and disk caches. After this, every share method misses the cache and
     * goes through the prefetch path again.
     */
    public static void clearImageCaches() {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        imagePipeline.clearMemoryCaches();
        imagePipeline.clearDiskCaches();
        imagePipeline.clearCaches();

    }
}
