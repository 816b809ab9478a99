/*
 * Builder-style: with() creates an instance, setters configure it, load() queues photo sources and
 * launch() submits one task per source to a static single-thread executor shared by all instances,
 * so photos compress one at a time in submit order. Each task posts onStart, runs compress, posts
 * onSuccess or onError to the main thread and closes its provider. compress reads the whole photo
 * into memory, samples it down by powers of two and writes JPEG, or PNG when alpha is kept.
 */
package com.evrebex.synevel.screensharesdk.common.photocompress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Photo compressor. launch() compresses each loaded photo on a worker thread into the target
 * folder and reports on the main thread: onStart, then onSuccess with the compressed file, or
 * with the original path when the photo is below ignoreBy KB or the filter skips it. destroy()
 * drops the compressions not yet done.
 */
public class Luban {
    /**
     * The long side is halved until it is at most 1280 pixels.
     */
    private static final int MAX_SIDE = 1280;
    /**
     * Quality passed to Bitmap.compress; PNG output ignores it.
     */
    private static final int QUALITY = 60;
    private static ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    private final Context mContext;
    /**
     * Photos of 100 KB or less are returned unchanged unless ignoreBy changes the limit.
     */
    private int mIgnoreKb = 100;
    private boolean mFocusAlpha;
    private String mTargetDir;
    private OnRenameListener mRenameListener;
    private CompressionPredicate mPredicate;
    private OnCompressListener mListener;
    private final List<InputStreamProvider> mProviders = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Luban(Context context) {
        mContext = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban ignoreBy(int sizeKb) {
        mIgnoreKb = sizeKb;
        return this;
    }

    public Luban setFocusAlpha(boolean focusAlpha) {
        mFocusAlpha = focusAlpha;
        return this;
    }

    public Luban load(InputStreamProvider provider) {
        mProviders.add(provider);
        return this;
    }

    public Luban setTargetDir(String targetDir) {
        mTargetDir = targetDir;
        return this;
    }

    public Luban setRenameListener(OnRenameListener listener) {
        mRenameListener = listener;
        return this;
    }

    public Luban filter(CompressionPredicate predicate) {
        mPredicate = predicate;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        mListener = listener;
        return this;
    }

    public void launch() {
        for (InputStreamProvider provider : mProviders) {
            sExecutor.execute(() -> {
                // setCompressListener must precede launch, since each callback dereferences
                // mListener on the main thread.
                mHandler.post(() -> mListener.onStart());
                try {
                    File result = compress(provider);
                    mHandler.post(() -> mListener.onSuccess(result));
                } catch (Exception e) {
                    mHandler.post(() -> mListener.onError(e));
                } finally {
                    // The provider is closed whatever the outcome.
                    provider.close();
                }
            });
        }
    }

    public static synchronized void destroy() {
        // shutdownNow interrupts the running task and drops queued ones; a fresh executor keeps
        // later launch calls working.
        sExecutor.shutdownNow();
        sExecutor = Executors.newSingleThreadExecutor();
    }

    private File compress(InputStreamProvider provider) throws IOException {
        String path = provider.getPath();
        if (mPredicate != null && !mPredicate.apply(path)) {
            // A rejected path is returned as is, without opening the stream.
            return new File(path);
        }
        byte[] data;
        try (InputStream in = provider.open()) {
            data = readAll(in);
        }
        // Multiplying by 1024L keeps the limit in long; with the default 100 it is 102400 bytes,
        // inclusive.
        if (data.length <= mIgnoreKb * 1024L) {
            return new File(path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass decodes only the bounds into outWidth and outHeight.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = 1;
        // E.g. 4000x3000: 4000/1 and 4000/2 exceed 1280, 4000/4 = 1000 does not, so inSampleSize
        // is 4 and the bitmap is about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            // Undecodable data reaches the caller through onError.
            throw new IOException("cannot decode " + path);
        }
        String name = new File(path).getName();
        if (mRenameListener != null) {
            name = mRenameListener.rename(name);
        }
        // Without a target folder the app cache folder is used; a file of the same name there is
        // overwritten.
        File target = new File(mTargetDir != null ? mTargetDir : mContext.getCacheDir().getPath(), name);
        try (FileOutputStream out = new FileOutputStream(target)) {
            boolean png = mFocusAlpha && bitmap.hasAlpha();
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, QUALITY, out);
        }
        bitmap.recycle();
        return target;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        // read returns -1 at end of stream, which ends the loop.
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
