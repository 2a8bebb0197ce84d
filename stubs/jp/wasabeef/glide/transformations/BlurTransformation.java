// Stand-in for glide-transformations' BlurTransformation (not the real library): a Glide
// BitmapTransformation that box-blurs a copy of the bitmap with the given radius.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {

    private static final String ID = "jp.wasabeef.glide.transformations.BlurTransformation.1";

    private final int radius;

    /**
     * The context is not used, and this stub has no sampling option, so the blur always runs on
     * the full-size bitmap, and sampling never enters equals, hashCode or the disk cache key as it
     * does in the library.
     */
    public BlurTransformation(Context context, int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth(), height = toTransform.getHeight();
        int[] pixels = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[pixels.length];
        blur(pixels, temp, width, height, 1, width);   // rows
        blur(temp, pixels, height, width, width, 1);   // columns
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel with up to radius neighbours on both sides along one direction (a sliding
     * window): count lines of len pixels, step between pixels, lineStep between line starts.
     */
    private void blur(int[] in, int[] out, int len, int count, int step, int lineStep) {
        int[] sum = new int[4];
        for (int line = 0; line < count; line++) {
            int start = line * lineStep;
            sum[0] = sum[1] = sum[2] = sum[3] = 0;
            for (int j = 0; j <= Math.min(radius, len - 1); j++) {
                add(sum, in[start + j * step], 1);
            }
            for (int i = 0; i < len; i++) {
                int n = Math.min(len - 1, i + radius) - Math.max(0, i - radius) + 1;
                out[start + i * step] = (sum[0] / n) << 24 | (sum[1] / n) << 16 | (sum[2] / n) << 8 | (sum[3] / n);
                if (i + radius + 1 < len) {
                    add(sum, in[start + (i + radius + 1) * step], 1);
                }
                if (i - radius >= 0) {
                    add(sum, in[start + (i - radius) * step], -1);
                }
            }
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        sum[0] += sign * (pixel >>> 24);
        sum[1] += sign * ((pixel >> 16) & 0xFF);
        sum[2] += sign * ((pixel >> 8) & 0xFF);
        sum[3] += sign * (pixel & 0xFF);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 1000;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + radius).getBytes(CHARSET));
    }
}
