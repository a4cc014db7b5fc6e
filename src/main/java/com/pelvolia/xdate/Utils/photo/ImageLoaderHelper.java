/*
 * Configures the shared Universal Image Loader instance and offers shortcuts that load a URL, a
 * file URI or a drawable into an ImageView with rounded, circular, blurred or faded display. init
 * must run once before any show method, because each one calls
 * ImageLoader.getInstance().displayImage and relies on the configuration set there. Most shortcuts
 * build their per-call options through getDisplayOptions, which decides placeholders, caching and
 * decoding; showMomentImage builds its own fixed options instead. clearCache empties both caches
 * held by that same instance.
 */
package com.pelvolia.xdate.Utils.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.FileUtils;
import com.pelvolia.xdate.Utils.displayer.CenterCropRoundedBitmapDisplayer;

import java.io.File;

public class ImageLoaderHelper
{
    /**
     * maxMemory is the heap ceiling in bytes, and the memory cache gets a quarter of it; for
     * example, a 256 MB heap gives a 64 MB LRU cache.
     */
    private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();
    private static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 4;
    private static final int MAX_DISK_CACHE_SIZE = 100 * 1024 * 1024;//100M
    private static final String IMAGE_PIPELINE_CACHE_DIR = "image_cache";

    public static void init(Context context)
    {
        // Defaults apply to displayImage calls that pass no options: disk caching only, a 300 ms
        // fade-in for network loads only, and RGB_565 decoding at two bytes per pixel instead of
        // four.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .displayer(new FadeInBitmapDisplayer(300, true, false, false))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        // Loader threads run at priority 3 (normal minus two) so decoding competes less with the
        // UI thread; five of them work the queue in the FIFO order set below.
        builder.threadPriority(Thread.NORM_PRIORITY - 2);
        builder.threadPoolSize(5);
        // 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
        builder.denyCacheImageMultipleSizesInMemory();
        builder.memoryCache(new LruMemoryCache(MAX_MEMORY_CACHE_SIZE));
        builder.memoryCacheSize(MAX_MEMORY_CACHE_SIZE);
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        builder.diskCacheSize(MAX_DISK_CACHE_SIZE);

        // The disk cache lives in image_cache under the app cache directory; mkdir creates only
        // that last level, which is enough because getCacheDir already provides the parent.
        File root =  context.getApplicationContext().getCacheDir();
        File dir= new File(root,IMAGE_PIPELINE_CACHE_DIR);
        if(!dir.exists())
            dir.mkdir();
        builder.diskCache(new UnlimitedDiskCache(dir));

        builder.tasksProcessingOrder(QueueProcessingType.FIFO);
        builder.defaultDisplayImageOptions(options);

        ImageLoaderConfiguration config = builder.build();
        ImageLoader.getInstance().init(config);
        L.disableLogging();
    }

    /**
     * Per-call options replace the defaults from init entirely, so this plain variant has no
     * fade-in; context is not needed for a URL.
     */
    public static void showImage(Context context, String url, ImageView imageView,
                                 int placeHolderDrawableRes, boolean disableMemoryCache)
    {
        ImageLoader.getInstance().displayImage(url, imageView,
                getDisplayOptions(null, placeHolderDrawableRes, disableMemoryCache));
    }

    public static void showRoundCornerImage(Context context, String url, ImageView imageView,
                                            int cornerRadius, int placeHolderDrawableRes,
                                            boolean disablMemoryCache)
    {
        ImageLoader.getInstance().displayImage(url, imageView,
                getDisplayOptions(new CenterCropRoundedBitmapDisplayer(cornerRadius),
                        placeHolderDrawableRes, disablMemoryCache));
    }

    /**
     * The Uri variant converts the URI to a file path through FileUtils.getRealFilePath and loads
     * that path.
     */
    public static void showRoundCornerImage(Context context, Uri uri, ImageView imageView,
                                            int cornerRadius, int placeHolderDrawableRes,
                                            boolean disablMemoryCache)
    {
        ImageLoader.getInstance().displayImage(FileUtils.getRealFilePath(context, uri), imageView,
                getDisplayOptions(new CenterCropRoundedBitmapDisplayer(cornerRadius),
                        placeHolderDrawableRes, disablMemoryCache));
    }

    /**
     * Uses the default blur radius of 60 from the one-argument BlurRoundedBitmapDisplayer
     * constructor.
     */
    public static void showBlurRoundCornerImage(Context context, String url, ImageView imageView,
                                                int cornerRadius, int placeHolderDrawableRes,
                                                boolean disablMemoryCache)
    {
        ImageLoader.getInstance().displayImage(url, imageView,
                getDisplayOptions(new BlurRoundedBitmapDisplayer(cornerRadius),
                        placeHolderDrawableRes, disablMemoryCache));
    }

    /**
     * Circle variants without the flag always cache both in memory and on disk.
     */
    public static void showCircleImage(Context context, String url, ImageView imageView,
                                       int placeHolderDrawableRes)
    {
        ImageLoader.getInstance().displayImage(url, imageView,
                getDisplayOptions(new CircleBitmapDisplayer(), placeHolderDrawableRes, false));
    }

    public static void showCircleImage(Context context, String url, ImageView imageView,
                                       int placeHolderDrawableRes, boolean disablMemoryCache)
    {
        ImageLoader.getInstance().displayImage(url, imageView,
                getDisplayOptions(new CircleBitmapDisplayer(), placeHolderDrawableRes, disablMemoryCache));
    }

    public static void showCircleImage(Context context, Uri uri, ImageView imageView,
                                       int placeHolderDrawableRes)
    {
        ImageLoader.getInstance().displayImage(FileUtils.getRealFilePath(context, uri), imageView,
                getDisplayOptions(new CircleBitmapDisplayer(), placeHolderDrawableRes, false));
    }

    public static void showCircleDrawableResource(int r, ImageView imageView)
    {
        ImageLoader.getInstance().displayImage("drawable://" + r, imageView,
                getDisplayOptions(new CircleBitmapDisplayer(), 0, false));
    }

    /**
     * Unlike the other shortcuts, this one fixes empty_image as the loading, empty-URI and failure
     * image, caches in both places, fades in over 500 ms and reports loading events to listener.
     */
    public static void showMomentImage(String url, ImageView imageView, ImageLoadingListener listener)
    {
        DisplayImageOptions options;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.empty_image)
                .showImageForEmptyUri(R.drawable.empty_image)
                .showImageOnFail(R.drawable.empty_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(500))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options, listener);
    }

    /**
     * A placeholder of 0 sets no loading, empty or failure image. disableMemoryCache also turns
     * off disk caching, so such images are fetched from the source on every display. Images are
     * decoded as ARGB_8888, rotated by their Exif data and scaled down to exactly the target view
     * size.
     */
    public static DisplayImageOptions getDisplayOptions(BitmapDisplayer displayer,
                                                        int placeHolderDrawableRes,
                                                        boolean disableMemoryCache)
    {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        if (placeHolderDrawableRes != 0)
        {
            builder.showImageOnLoading(placeHolderDrawableRes);
            builder.showImageForEmptyUri(placeHolderDrawableRes);
            builder.showImageOnFail(placeHolderDrawableRes);
        }

        if (disableMemoryCache)
        {
            builder.cacheInMemory(false);
            builder.cacheOnDisk(false);
        }
        else
        {
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
        }

        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        // A null displayer keeps the builder's default display step.
        if (null != displayer)
            builder.displayer(displayer);
        return builder.build();
    }

    /**
     * Empties the memory and disk caches of the shared loader, so later loads go back to the
     * source.
     */
    public static void clearCache()
    {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }
}
