package it.brinolix.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Scaling and cropping of the puzzle pictures.
 */
public class ScalingUtilities {

    /**
     * Scales bitmap to cover a size x size square and returns the centred square. The source is
     * recycled when recycle is true.
     */
    public static Bitmap resizeAndCropCenter(Bitmap bitmap, int size, boolean recycle) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scale = Math.max((float) size / w, (float) size / h);
        Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        int width = Math.round(scale * w);
        int height = Math.round(scale * h);
        Canvas canvas = new Canvas(target);
        canvas.translate((size - width) / 2f, (size - height) / 2f);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        if (recycle) {
            bitmap.recycle();
        }
        return target;
    }

    /**
     * The drawable drawn at width x height, as a new drawable.
     */
    public static Drawable resizeImage(Context context, Drawable drawable, int width, int height, boolean filter) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        return new BitmapDrawable(context.getResources(), resizeImageBitMap(bitmap, width, height, filter));
    }

    /**
     * Decodes the drawable resource resId and scales it to width x height.
     */
    public static Bitmap resizeImageBitMap(Context context, int resId, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return resizeImageBitMap(bitmap, width, height, true);
    }

    public static Bitmap resizeImageBitMap(Bitmap bitmap, int width, int height, boolean filter) {
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    /**
     * A copy of bitmap with a size x size grid drawn over its first width pixels: the preview of
     * the cut that the player chose.
     */
    public static Bitmap drawRectOnBitmap(Bitmap bitmap, int size, int width) {
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(copy);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        float step = (float) width / size;
        for (int i = 0; i <= size; i++) {
            float p = Math.min(i * step, width - 1);
            canvas.drawLine(p, 0, p, width, paint);
            canvas.drawLine(0, p, width, p, paint);
        }
        return copy;
    }
}
