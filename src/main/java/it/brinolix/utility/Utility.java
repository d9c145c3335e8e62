/*
 * Static helpers for the puzzle app: they decode bitmaps from a content Uri or a drawable resource
 * and scale them to cover a requested box, draw views and text into bitmaps, and send images or
 * text out through share intents. Other helpers turn model objects into JSONObject rows, build
 * lists of model objects from bundled asset JSON or a given JSONArray, and remove an entry from a
 * JSONArray. The class holds no mutable state; its constants are shared key strings and codes.
 * Many methods catch their own exceptions and return null, an empty string or a partly filled list
 * instead of throwing.
 */
package it.brinolix.utility;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import it.brinolix.puzzle.HorizontalImageData;
import it.brinolix.puzzle.ImageClass;
import it.brinolix.puzzle.ImageTypeClass;
import it.brinolix.puzzle.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Library with utility like image conversion, String conversion ecc.
 */

public class Utility {

    /**
     * Only the string value acts as the key, so changing a value changes the key everywhere it is
     * used, while renaming a constant does not.
     */
    public static final String PAUSED = "paused";
    public static final String CONSENT_INIT = "consentinit";
    public static final String EU_AREA = "euarea";
    public static final String PUZZLE_UNDER_CONSTRUCTION = "puzzleunder";
    public static final String PUZZLE_COMPLETED = "puzzlecompleted";
    public static final String URI_CUSTOM_IMAGES_SAVED = "uricustomimagessaved";
    public static final String URI_IMAGES_SAVED = "uriimagessaved";
    public static final String ID_IMAGE = "idImage";
    public static final String ID_ICONIMAGE = "idiconimage";
    public static final String ID_IMAGE_STORE = "idimagestore";
    public static final String URI_IMAGE_STORE = "uristore";
    public static final String SOUND_ONOFF = "isSound";

    public static final int IMAGE_DEFAULT = 0;
    public static final int IMAGE_CUSTOM = 1;

    public static final String PREFS_NAME = "MosaicPuzzle";
    public static final String NUMBER_SIZE = "pref_key_number_size";
    public static final String CUSTOM_PUZZLE_IMAGE = "pref_key_image";
    public static final String PUZZLE_SIZE = "pref_key_size";
    public static final String SHOW_IMAGE = "pref_key_show_image";
    public static final String SHOW_STATUS = "pref_key_show_statusbar";
    public static final String SHOW_BORDERS = "pref_key_show_borders";
    public static final String SHOW_NUMBERS = "pref_key_show_numbers";
    public static final String LINE_COLOR_BLACK = "pref_key_border_color_black";

    /**
     * Package-private, so these codes are visible only inside it.brinolix.utility.
     */
    static final int MENU_RESTORE_DEFAULTS = 0;
    static final int REQUEST_CODE_LOAD_IMAGE = 1;

    /**
     * Clears every entry in the app's default SharedPreferences file, not only the keys named
     * above; apply() updates memory at once and writes to disk in the background, so the caller
     * does not wait.
     */
    public static void restoreDefaultPreferences(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().clear().apply();
    }

    /**
     * Returns a bitmap decoded from uri and scaled to cover a width x height box with its aspect
     * ratio kept: one side equals the request and the other is at least as large. Returns null
     * when the Uri cannot be opened or the data does not decode. width and height must be nonzero,
     * since both divide the source size.
     */
    public static Bitmap getImageFromUri(Context context, Uri uri, int width, int height) {

        ParcelFileDescriptor fd;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            fd = contentResolver.openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            return null;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the source dimensions, so the subsample factor can be chosen
        // before any pixels are allocated.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, opts);
        opts.inJustDecodeBounds = false; // to decode bitmap
        // Takes the larger truncated shrink ratio: a 1000x2000 source and a 300x400 request give
        // max(3, 5) = 5, which the decoder rounds down to a power of two, 4, decoding at 250x500.
        // A factor of 0 or 1 decodes at full size.
        opts.inSampleSize = Math.max(opts.outWidth / width, opts.outHeight / height);

        Bitmap bmp = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, opts);
        try {
            fd.close();
        } catch (IOException e) {
        }

        if (bmp == null) {
            return null;
        }

        int bmpW = bmp.getWidth();
        int bmpH = bmp.getHeight();

        // Portrait case: targetWidth is the height that keeps the aspect ratio at the requested
        // width. For 250x500 and width 300 it is ceil(500 * 1.2) = 600, which reaches the
        // requested 400, so the result is 300x600; had it fallen short, width would be enlarged so
        // that height equals the request.
        if (bmpW < bmpH) {
            int targetWidth = (int) Math.ceil(bmpH * ((float) width / bmpW));
            if (targetWidth >= height) {
                height = targetWidth;
            } else {
                width = (int) Math.ceil(width * ((float) height / targetWidth));
            }
        } else {
            // Landscape or square case, mirrored: a decoded 800x400 and a 400x300 request give
            // targetHeight = ceil(800 * 0.75) = 600 >= 400, so the result is 600x300.
            int targetHeight = (int) Math.ceil(bmpW * ((float) height / bmpH));
            if (targetHeight >= width) {
                width = targetHeight;
            } else {
                height = (int) Math.ceil(height * ((float) width / targetHeight));
            }
        }
        // filter=false scales with nearest-neighbour sampling, which is faster but blockier than
        // filtered scaling.
        Bitmap scaledbmp = Bitmap.createScaledBitmap(bmp, width, height, false);

        // Already at the target size, createScaledBitmap hands back bmp itself, which must stay.
        if (bmp != scaledbmp) {
            bmp.recycle();
        }
        return scaledbmp;
    }

    /**
     * Builds a JSONObject with one key per ImageClass property; if any put throws, the stack trace
     * is printed and null is returned.
     */
    public static JSONObject imageClassToJSon(ImageClass imageClass) {

        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("url", imageClass.getUrl());
            jsonObject.put("urlMinSize", imageClass.getUrlMinSize());
            jsonObject.put("author", imageClass.getAuthor());
            jsonObject.put("isLoaded", imageClass.getLoaded());
            jsonObject.put("isCompleted", imageClass.isCompleted());
            jsonObject.put("size", imageClass.getSize());
            jsonObject.put("time", imageClass.getTime());
            jsonObject.put("timeString", imageClass.getTimeString());
            // Each tile is written as a decimal value followed by a comma, so {3,1,2} becomes
            // "3,1,2," and an empty array becomes ""; whatever parses this field must allow the
            // trailing comma.
            String tilesString = "";
            for (int cnt = 0; cnt < imageClass.getTiles().length; cnt++) {
                tilesString = tilesString + String.valueOf(imageClass.getTiles()[cnt]) + ",";
            }
            jsonObject.put("tiles", tilesString);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a whole asset into a String decoded with the platform default charset. The buffer is
     * sized from available() and filled by a single read(). Returns "" if the asset cannot be
     * opened or read; new JSONArray("") then throws, so the two asset list loaders below return an
     * empty list.
     */
    public static String LoadDataFromAssets(String fileName, Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer);

        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        }
        return json;
    }
    /**
     * Applies the same covering-box scaling as getImageFromUri to a drawable resource. The size
     * arithmetic uses the unsampled outWidth/outHeight; subsampling keeps the aspect ratio, so the
     * final size gives the same proportions.
     */
    public static Bitmap getImageFromResource(Context context, int idResource, int width, int height) {
        Resources res = context.getResources();

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, idResource, opts);
        opts.inJustDecodeBounds = false; // to decode bitmap
        opts.inSampleSize = Math.max(opts.outWidth / width, opts.outHeight / height);

        int bmpW = opts.outWidth;
        int bmpH = opts.outHeight;

        if (bmpW < bmpH) {
            int targetW = (int) Math.ceil(bmpH * ((float) width / bmpW));
            if (targetW >= height) {
                height = targetW;
            } else {
                width = (int) Math.ceil(width * ((float) height / targetW));
            }
        } else {
            int targetH = (int) Math.ceil(bmpW * ((float) height / bmpH));
            if (targetH >= width) {
                width = targetH;
            } else {
                height = (int) Math.ceil(height * ((float) width / targetH));
            }
        }

        Bitmap bitmap = BitmapFactory.decodeResource(res, idResource, opts);

        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    /**
     * Renders v1 into a new bitmap of its own size and draws v2 centred on top: with v1 at
     * 1080x1920 and v2 at 600x400, v2 lands at (240, 760). Returns null when v1 is null or the
     * result bitmap cannot be created, for instance for a zero-sized view not yet laid out. If a
     * later drawing step fails, the partly drawn result is still returned.
     */
    public static Bitmap mergeView(View v1, View v2) {

        Paint mPaint = new Paint();

        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        mPaint.setTextSize(50f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(Color.BLACK);

        Bitmap b, result = null;

        if (v1 != null) {
            try
            {
                result =  Bitmap.createBitmap(v1.getWidth(), v1.getHeight(), Bitmap.Config.ARGB_8888);
            } catch(Exception e)
            {
                return null;
            }

            try
            {
                Canvas comboImage = new Canvas(result);

                b = Bitmap.createBitmap(v1.getWidth(), v1.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);

                Bitmap viewBitmap  =  Bitmap.createBitmap(v2.getWidth(), v2.getHeight(), Bitmap.Config.ARGB_8888);
                v2.draw(new Canvas(viewBitmap));

                v1.draw(c);

                comboImage.drawBitmap(b, 0, 0, null);
                comboImage.drawBitmap(viewBitmap, (v1.getWidth() - v2.getWidth()) / 2, (v1.getHeight() / 2) - (v2.getHeight() / 2), null);

            } catch(Exception e)
            {
            }
        }
        return result;
    }

    /**
     * Offers text through the system chooser, using the uri string both as the subject and in the
     * chooser title. FLAG_ACTIVITY_NEW_DOCUMENT gives the target activity its own entry in the
     * recents list.
     */
    public static void shareTextUrl(Context context, String uri, String  text) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        share.putExtra(Intent.EXTRA_SUBJECT, uri);
        share.putExtra(Intent.EXTRA_TEXT, text);

        context.startActivity(Intent.createChooser(share, "Share: " + uri));
    }

    /**
     * Shares a bitmap without external storage: it is written as a quality-100 JPEG to
     * images/image.jpeg in the app cache and handed out as a content Uri. Each call overwrites the
     * same file. If the file cannot be written, the method returns without sharing.
     */
    public static void shareImageNoStorage(Context context, Bitmap imageToShare) {
        File file = null;
        try {
            file = new File(context.getCacheDir(), "images");
            file.mkdirs();
            FileOutputStream fOut = new FileOutputStream(file + "/image.jpeg");

            imageToShare.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        File imagePath = new File(context.getCacheDir(), "images");
        File newFile = new File(imagePath, "image.jpeg");
        // The authority must match a FileProvider declared for the app, and the cache images path
        // must be covered by its path configuration, or getUriForFile throws
        // IllegalArgumentException.
        Uri imageUri = FileProvider.getUriForFile(context, "it.brinolix.puzzletiles.fileprovider", newFile);

        if (imageUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            shareIntent.setType("image/*");
            // Lets the receiving app read the content Uri without holding any storage permission
            // of its own.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //Uri permission
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

            context.startActivity(Intent.createChooser(shareIntent, "Share score"));
        }
        imagePath.delete();
        file.delete();
    }

    /**
     * Writes the bitmap to ShareImage/image.jpeg at the external storage root, replacing any
     * earlier file, and shares it as a file Uri. Any exception, including a refused write, is
     * printed and the share is skipped.
     */
    public static void shareImage(Context context, Bitmap imageToShare) {
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ShareImage/");
        folder.mkdirs();

        File file = new File(folder, "image.jpeg");
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            OutputStream fOut = new FileOutputStream(file);
            imageToShare.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            context.startActivity(Intent.createChooser(share, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes a drawable resource, copies it into a mutable bitmap and draws gText on it in grey
     * 12dp text with a small shadow. Returns null on any failure; for example, a resource that
     * does not decode leaves bitmap null, and the getConfig call then throws.
     */
    public static Bitmap drawTextToBitmap(Context context, int gResId, String gText) {
        try {
            Resources resources = context.getResources();
            float scale = resources.getDisplayMetrics().density;
            Bitmap bitmap = BitmapFactory.decodeResource(resources, gResId);

            Bitmap.Config bitmapConfig = bitmap.getConfig();
            // set default bitmap config if none
            if (bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }
            // resource bitmaps are immutable,
            // so we need to convert it to mutable one
            bitmap = bitmap.copy(bitmapConfig, true);

            Canvas canvas = new Canvas(bitmap);
            // new antialised Paint
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // text color - #6E6E6E
            paint.setColor(Color.rgb(110, 110, 110));
            // text size in pixels
            paint.setTextSize((int) (12 * scale));
            // text shadow
            paint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);

            // draw text to the Canvas, towards the upper left
            Rect bounds = new Rect();
            paint.getTextBounds(gText, 0, gText.length(), bounds);
            // The position is a fraction of the free space, multiplied again by density when
            // drawing. A 600x300 bitmap, 120x30 text bounds and density 2 give x = 80 and y = 66,
            // drawn at (160, 132), with y as the text baseline.
            int x = (bitmap.getWidth() - bounds.width()) / 6;
            int y = (bitmap.getHeight() + bounds.height()) / 5;

            canvas.drawText(gText, x * scale, y * scale, paint);

            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds one HorizontalImageData per element of jArray. A missing or mistyped key stops the
     * loop at that element; the list then holds only the elements before it, and no exception
     * reaches the caller.
     */
    public static ArrayList<HorizontalImageData> getImagesDataClassFromJSon(Context context, JSONArray jArray) {

        ArrayList<HorizontalImageData> horizontalImageDataList = new ArrayList<HorizontalImageData>();
            try {
                JSONObject jObject;
                for (int i = 0; i < jArray.length(); i++) {
                    jObject = jArray.getJSONObject(i);

                    HorizontalImageData horizontalImageData = new HorizontalImageData();

                    horizontalImageData.setComplete(jObject.getBoolean("isCompleted"));
                    horizontalImageData.setUrl(jObject.getString("url"));
                    horizontalImageData.setUrlMin(jObject.getString("urlMinSize"));
                    horizontalImageData.setSize(jObject.getInt("size"));
                    horizontalImageData.setTime(jObject.getLong("time"));
                    horizontalImageData.setTimeString(jObject.getString("timeString"));
                    horizontalImageDataList.add(horizontalImageData);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        return horizontalImageDataList;
    }

    /**
     * Loads a JSON array from an asset and builds one ImageClass per element from id, author, url,
     * urlMinSize and linkAuthor. An unreadable asset or malformed array yields an empty list
     * through the outer catch; a bad element yields the elements before it through the inner
     * catch.
     */
    public static ArrayList<ImageClass> getImagesClassFromJSon(Context context, String fileName) {
        ArrayList<ImageClass> objects = new ArrayList<ImageClass>();
        try {
            String jsonLocation = Utility.LoadDataFromAssets(fileName, context);

            JSONArray jArray = new JSONArray(jsonLocation);

                /* WE USE JSON TO INSTANTIATE OBJECTS FOR THE ARRAY */
                try {
                    JSONObject jObject;
                    for (int i = 0; i < jArray.length(); i++) {
                        jObject = jArray.getJSONObject(i);
                        ImageClass object = new ImageClass();
                        object.setId(jObject.getInt("id"));
                        object.setAuthor(jObject.getString("author"));
                        object.setUrl(jObject.getString("url"));
                        object.setUrlMinSize(jObject.getString("urlMinSize"));
                        object.setLinkAuthor(jObject.getString("linkAuthor"));
                        objects.add(object);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objects;
    }

    /**
     * Gives the same result as getImagesDataClassFromJSon: the setters run in a different order
     * but read the same six keys, with the same stop-at-first-bad-element behaviour.
     */
    public static ArrayList<HorizontalImageData> getImagesDataFromJSon(Context context, JSONArray jArray) {
        ArrayList<HorizontalImageData> horizontalImageDataList = new ArrayList<HorizontalImageData>();

                /* WE USE JSON TO INSTANTIATE OBJECTS FOR THE ARRAY */
            try {
                JSONObject jObject;
                for (int i = 0; i < jArray.length(); i++) {
                    jObject = jArray.getJSONObject(i);


                    HorizontalImageData horizontalImageData = new HorizontalImageData();
                    horizontalImageData.setUrl(jObject.getString("url"));
                    horizontalImageData.setUrlMin(jObject.getString("urlMinSize"));
                    horizontalImageData.setSize(jObject.getInt("size"));
                    horizontalImageData.setTime(jObject.getLong("time"));
                    horizontalImageData.setComplete(jObject.getBoolean("isCompleted"));
                    horizontalImageData.setTimeString(jObject.getString("timeString"));
                    horizontalImageDataList.add(horizontalImageData);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        return horizontalImageDataList;
    }

    /**
     * Follows the same loading pattern as getImagesClassFromJSon, building ImageTypeClass entries
     * from id, imagePath, text and fileImages.
     */
    public static ArrayList<ImageTypeClass> getImagesTypeClassFromJSon(Context context, String fileName) {
        ArrayList<ImageTypeClass> images = new ArrayList<ImageTypeClass>();
        try {
            String jsonLocation = Utility.LoadDataFromAssets(fileName, context);

            JSONArray jArray = new JSONArray(jsonLocation);

                /* WE USE JSON TO INSTANTIATE OBJECTS FOR THE ARRAY */
            try {
                JSONObject jObject;
                for (int i = 0; i < jArray.length(); i++) {
                    jObject = jArray.getJSONObject(i);
                    ImageTypeClass image = new ImageTypeClass();
                    image.setId(jObject.getInt("id"));
                    image.setImagePath(jObject.getString("imagePath"));
                    image.setText(jObject.getString("text"));
                    image.setFileImages(jObject.getString("fileImages"));
                    images.add(image);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return images;
    }

   /**
    * Returns a new array holding every element except the one at posToRemove and leaves the input
    * unchanged. A negative or out-of-range position gives a copy with all elements.
    */
   public static JSONArray removeJSONObject(JSONArray array, int posToRemove) {
       JSONArray tmp = new JSONArray();
       for (int i = 0; i < array.length(); i++) {
           if (i != posToRemove) {
               try {
                   tmp.put(array.get(i));
               } catch (JSONException e) {
                   e.printStackTrace();
               }
           }
       }
       return tmp;
   }

    /**
     * Formats a duration in milliseconds as HH:mm:ss. GMT stops the device time zone from adding
     * an offset, so 3725000 ms gives "01:02:05". HH is hour of day, so 25 hours wraps to
     * "01:00:00".
     */
    public static String getDateFromMillis(long millis) {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");

        df.setTimeZone(TimeZone.getTimeZone("GMT"));

        return df.format(millis);
    }

    /**
     * Shows the game-finished message in a custom toast layout at the bottom of the screen.
     * context must be an Activity, because it is cast to one to reach its LayoutInflater; duration
     * is passed straight to Toast.setDuration.
     */
    public static void customToast(Context context, int image, int duration) {

        LayoutInflater inflater = ((Activity)context).getLayoutInflater();

		View layout = inflater.inflate(R.layout.toast_custom_layout, null);

		TextView text = (TextView) layout.findViewById(R.id.customToastText);

		text.setText(R.string.label_game_finished);

		Toast toast = new Toast(context);

		toast.setView(layout);

		// setGravity(int, int, int) method to set the Toast position
		toast.setDuration(duration);
        toast.setGravity(Gravity.BOTTOM, 0, 0);

		toast.show();
    }

    /**
     * Hides the system bars according to API level. On the older levels the navigation and
     * fullscreen flags are toggled with XOR against the current visibility, so a second call shows
     * the bars again. From JELLY_BEAN_MR2 up, the last call replaces everything with a fixed
     * sticky-immersive set, so repeated calls give the same result.
     */
    public static void applyImmersiveMode(View v) {

        int flags = v.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            flags ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            v.setSystemUiVisibility(flags);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // flags already has the navigation bit flipped on this path, so both bars change
            // together.
            v.setSystemUiVisibility(flags ^ View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}
