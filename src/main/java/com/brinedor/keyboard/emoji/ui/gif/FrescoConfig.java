package com.brinedor.keyboard.emoji.ui.gif;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Sets;
import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.backends.okhttp.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.squareup.okhttp.OkHttpClient;

import java.util.Set;

public class FrescoConfig {
    private static ImagePipelineConfig config;

    /**
     * The config is built once on the first call. Later calls return it and ignore their context.
     */
    public static ImagePipelineConfig getConfig(Context context) {
        if (config == null) {
            OkHttpClient httpClient = new OkHttpClient();
            ImagePipelineConfig.Builder builder = OkHttpImagePipelineConfigFactory.newBuilder(context, httpClient);
            configureCaches(builder, context);
            configureListeners(builder);
            // Lets the pipeline decode large images at a reduced size.
            builder.setDownsampleEnabled(true);
            config = builder.build();
        }
        return config;
    }

    private static void configureCaches(ImagePipelineConfig.Builder builder, Context context) {
        // Changes the way the memory cache is configured
        final MemoryCacheParams memoryParams = new MemoryCacheParams(

                // This is the maximum size of the cache for images that are in use
                CacheSizes.maxCacheSize,
                // This is the maximum number of files in the cache for images that are in use
                Integer.MAX_VALUE,

                // This is the maximum size of the cache for images that aren't in use
                CacheSizes.maxCacheSize,
                // This is the maximum number of files in the cache for images that aren't in use
                Integer.MAX_VALUE,

                // This is the maximum cache entry size
                Integer.MAX_VALUE);

        // Always returns the same params, so the memory limits stay fixed for the process.
        Supplier supplierMemory = new Supplier() {
            @Override
            public Object get() {
                return getMemoryParams();
            }

            public MemoryCacheParams getMemoryParams() {
                return memoryParams;
            }
        };
        // 40 MB disk cache in the app's internal cache dir. shareGif copies files out of this
        // cache, so it must stay file-based.
        builder.setBitmapMemoryCacheParamsSupplier(supplierMemory).setMainDiskCacheConfig(
                // Changes the way the disk cache is configured
                DiskCacheConfig.newBuilder(context).setBaseDirectoryPath(context.getCacheDir()).setBaseDirectoryName("brinedor_cache").
                        setMaxCacheSize(40 * ByteConstants.MB).build()
        );
    }

    private static void configureListeners(ImagePipelineConfig.Builder builder) {
        Set<RequestListener> requestListeners = Sets.newHashSet();

        // Logs the lifecycle of each image request
        requestListeners.add(new RequestLoggingListener());

        builder.setRequestListeners(requestListeners);
    }
}
