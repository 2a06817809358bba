/*
 * Static helpers for the SDK: log wrappers, density and screen-size math, view id generation, view
 * position arithmetic, web view setup and state saving, and small file caches under the app's
 * private files directory. Most helpers stand alone. The shared state is the atomic id counter,
 * plus the device density in BaseCoreContainer.sDeviceDensity that the one-argument px/dp
 * conversions read, so that field must be set before they are used. Web view state flows from
 * extractWebBundle to saveBundlePersistant (Parcel, gzip, Base64, private file) and back through
 * loadBundlePersistant. Cache loaders resolve their folders through getDirPath, and most failing
 * I/O ends as a null result rather than a thrown exception.
 */
package com.ixridor.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixridor.sdk.network.app.entities.entities.AdEntity;
import com.ixridor.sdk.network.app.entities.entities.AdServingEntity;
import com.ixridor.sdk.network.app.entities.entities.TagDataEntity;
import com.ixridor.sdk.resources.Dimen;
import com.ixridor.sdk.resources.Point;
import com.ixridor.sdk.view.base.BaseCoreContainer;
import com.ixridor.sdk.view.base.BaseInnerContainer;
import com.ixridor.sdk.view.inner.AdWebView;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Utils {

    private static final String ASSETS_DIR = "adform_assets";
    private static final String CONTRACT_CACHE_DIR = "adform_contract_cache";
    private static final String WEB_CACHE_DIR = "adform_web_cache";
    public static final String MRAID_ASSET_PATH = "http://android_assets/mraid.js";
    public static final String WEB_ACTIVITY_BUNDLE = "webActivity.bundle";
    public static final String WEB_CORE_BUNDLE = "webCore.bundle";
    /**
     * Next id for generateViewId, starting at 1 and shared by all threads; only compareAndSet ever
     * advances it.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static void test(String message) {
    }

    public static void printCallStack() {
        printCallStack(15);
    }

    /**
     * Walks the current thread's stack from the top and hands each frame to test. The counter is
     * checked after the frame is passed, so maxStack + 1 frames go out; with the default of 15,
     * that is 16.
     */
    public static void printCallStack(int maxStack) {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        int i = 0;
        for (StackTraceElement stackTraceElement : st) {

            test(stackTraceElement.toString());
            if (i >= maxStack) {
                break;
            }
            i++;
        }
    }

    /**
     * Null messages are skipped before reaching Log; d and e below follow the same rule under the
     * same tag.
     */
    public static void w(String message) {
        if (message != null) {
            Log.w("AdformSdk", message);
        }
    }

    public static void d(String message) {
        if (message != null) {
            Log.d("AdformSdk", message);
        }
    }

    public static void e(String message) {
        if (message != null) {
            Log.e("AdformSdk", message);
        }
    }

    /**
     * Asks the package manager for activities matching the intent with no extra flags. The result
     * is true when at least one activity can handle it.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, 0);
        return list.size() > 0;
    }

    /**
     * Masks the screen-size bits of screenLayout, so both LARGE and XLARGE count as tablet-sized
     * and everything else as phone-sized.
     */
    public static boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE);

        return (xlarge || large);
    }


    /**
     * Height in dp for the default size: 90 on tablet-sized screens, 50 otherwise.
     * createDefaultDimen scales it to pixels.
     */
    public static float getHeightDeviceType(Context context) {
        if (isTablet(context)) {
            return 90.0f;
        }
        return 50.0f;
    }

    /**
     * Width in dp for the default size: 728 on tablet-sized screens, 320 otherwise.
     */
    public static float getWidthDeviceType(Context context) {
        if (isTablet(context)) {
            return 728.0f;
        }
        return 320.0f;
    }

    /**
     * Divides as float because density is float, then floors. For example, 101 px at density 2.0
     * gives 50.5, which floors to 50 dp.
     */
    public static int pxToDp(int px, float density) {
        return (int) Math.floor(px / density);
    }

    /**
     * Multiplies and floors, so fractions are dropped. For example, 33 dp at density 1.5 gives
     * 49.5, which becomes 49 px.
     */
    public static int dpToPx(int dp, float density) {
        return (int) Math.floor(dp * density);
    }

    public static int pxToDp(int px) {
        return pxToDp(px, BaseCoreContainer.sDeviceDensity);
    }

    public static int dpToPx(int dp) {
        return dpToPx(dp, BaseCoreContainer.sDeviceDensity);
    }

    /**
     * Lock-free id allocator. It reads the counter, computes the successor and retries until
     * compareAndSet wins, so concurrent callers never get the same value within one cycle. It
     * returns the value it read, not the new one.
     */
    public static int generateViewId() {
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // Keep ids within the lower 24 bits.
            int newValue = result + 1;
            // Wraps inside the 24-bit range: when the stored value is 0xFFFFFF, that value is
            // returned and the counter restarts at 1.
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * A close control counts as visible for any type except null and UNDEFINED.
     */
    public static boolean isResizeCloseVisible(AdformEnum.ResizeCloseType closeType) {
        if (closeType != null) {
            if (closeType == AdformEnum.ResizeCloseType.UNDEFINED) {
                return false;
            }
            return true;
        }
        return false;
    }


    /**
     * With null coords this falls back to the plain window location of the view. Otherwise
     * coords.width and coords.height are subtracted from x and y.
     */
    public static Point createPointMinusDimen(View view, Dimen coords) {
        Point viewPos;
        if (coords == null) {
            viewPos = createPointWithViewLocation(view);
        } else {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            viewPos = new Point(location[0] - coords.width, location[1] - coords.height);
        }
        return viewPos;
    }

    /**
     * Window-relative position of the view, or null when no view is given.
     */
    public static Point createPointWithViewLocation(View view) {
        Point point;
        if (view == null)
            point = null;
        else {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            point = new Point(location[0], location[1]);
        }
        return point;
    }

    /**
     * Component-wise difference, for example (300,250) minus (100,50) gives (200,200). Null if
     * either argument is null.
     */
    public static Dimen createDimenFromGapBetweenDimen(Dimen forGap, Dimen minus) {
        return forGap != null && minus != null ? new Dimen(forGap.width - minus.width,
                forGap.height - minus.height) : null;
    }

    public static boolean isZero(Point point) {
        return point.x == 0 && point.y == 0;
    }

    public static boolean isZero(Dimen gap) {
        return gap.width == 0 && gap.height == 0;
    }

    /**
     * Converts the device-type dp size to pixels, rounding to nearest with the +0.5 before
     * truncation. For example, a phone at density 1.5 gets 320×50 dp → 480×75 px.
     */
    public static Dimen createDefaultDimen(Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        return new Dimen((int) (getWidthDeviceType(context) * scale + 0.5f), (int) (getHeightDeviceType(context) * scale + 0.5f));
    }

    /**
     * Captures the web view's state into a new Bundle through saveState. A null view yields null.
     */
    public static Bundle extractWebBundle(WebView webView) {
        Bundle webViewSaveState = null;
        if (webView != null) {

            webViewSaveState = new Bundle();
            webView.saveState(webViewSaveState);
        }
        return webViewSaveState;
    }

    public static void writeToFile(Context context, String fileName, String data) {

    }

    /**
     * Serializes the bundle to a Base64 string and writes it to a file that only this app can
     * read, under the app's files directory. loadBundlePersistant reads it back from that
     * directory. Write failures are passed to test and not thrown.
     */
    public static void saveBundlePersistant(Context context, Bundle webViewSaveState, String fileName) {
        try {
            String bundleString = serializeBundle(webViewSaveState);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            outputStreamWriter.write(bundleString);
            outputStreamWriter.close();
        } catch (IOException e) {
            test("File write failed: " + e.getMessage());
        }
    }

    /**
     * Reads the string written by saveBundlePersistant from getFilesDir()/fileName and decodes it.
     * A missing file or any other exception is printed, and the method returns null.
     */
    public static Bundle loadBundlePersistant(Context context, String fileName) {
        Bundle webViewSaveState = null;

        try {
            String bundleString = getStringFromFile(context.getFilesDir() + "/" + fileName);
            if (bundleString != null)
                webViewSaveState = deserializeBundle(bundleString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return webViewSaveState;
    }

    /**
     * Reads the stream line by line with the platform default charset and puts "\n" after every
     * line, including the last. The reader is closed, which also closes the given stream.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;

        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }

        reader.close();

        return sb.toString();
    }

    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);

        fin.close();
        return ret;
    }


    /**
     * Flattens the bundle with Parcel.marshall, gzips the bytes in memory and Base64-encodes them
     * with DEFAULT flags. The parcel is recycled in finally on every path, and an IOException
     * leaves the result null.
     */
    private static String serializeBundle(Bundle webViewSaveState) {
        String encoded = null;

        Parcel bundledParcel = Parcel.obtain();
        try {
            bundledParcel.writeBundle(webViewSaveState);

            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            GZIPOutputStream os = new GZIPOutputStream(new BufferedOutputStream(bs));
            os.write(bundledParcel.marshall());
            os.close();
            encoded = Base64.encodeToString(bs.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            bundledParcel.recycle();
        }

        return encoded;
    }

    /**
     * Reverses serializeBundle: Base64-decode, gunzip in 1024-byte chunks, then unmarshall into a
     * pooled Parcel.
     */
    private static Bundle deserializeBundle(String encoded) {

        Bundle webViewSaveState = null;

        Parcel bundledParcel = Parcel.obtain();

        // create byte array input/output streams
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            // create a GZIP input stream
            GZIPInputStream gzipInputStream = new GZIPInputStream(
                    new ByteArrayInputStream(Base64.decode(encoded, Base64.DEFAULT)));

            // read while there are still bytes to decompress
            for (int len; (len = gzipInputStream.read(buffer)) != -1; ) {
                baos.write(buffer, 0, len);
            }
            // close the stream
            gzipInputStream.close();
            bundledParcel.unmarshall(baos.toByteArray(), 0, baos.size());
            // Unmarshall leaves the read position at the end of the data, so it is rewound to 0
            // before readBundle or nothing would be read.
            bundledParcel.setDataPosition(0);

            webViewSaveState = bundledParcel.readBundle();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            bundledParcel.recycle();
        }

        return webViewSaveState;
    }

    /*
    * Utils for creating and managing web views
    * */

    public static AdWebView createWebView(Context context, WebViewClient webClient, WebChromeClient chromeClient) {
        // Gives the view a fresh generated id and a transparent background.
        AdWebView webView = new AdWebView(context);
        webView.setId(generateViewId());
        webView.setWebViewClient(webClient);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The HTTP cache is bypassed, while DOM storage, the database (kept in the app files
        // directory) and the app cache stay on.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setUseWideViewPort(true);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setDescendantFocusability(WebView.FOCUS_BLOCK_DESCENDANTS);

        webView.getSettings().setLoadsImagesAutomatically(true);

        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setDatabasePath(context.getFilesDir().getAbsolutePath());
        // JavaScript is on and file access is allowed, but file URLs may not read other files or
        // other origins.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(chromeClient);

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        return webView;
    }

    /**
     * Window position of the view. Any exception, such as a null view, is logged and gives null; a
     * null exception message is dropped by e.
     */
    public static Point currentLocation(View v) {
        Point p = null;
        try {
            int[] viewOffSet = new int[2];
            v.getLocationInWindow(viewOffSet);
            p = new Point(viewOffSet[0], viewOffSet[1]);
        } catch (Exception e) {
            e(e.getMessage());
        }
        return p;
    }

    /**
     * Like currentLocation, but the gap is subtracted from both coordinates when given. A null gap
     * delegates to currentLocation.
     */
    public static Point currentLocationMinusGap(View v, Dimen gapBetweenViews) {
        Point p = null;
        if (gapBetweenViews == null) {
            p = currentLocation(v);
        } else {
            try {
                int[] viewOffSet = new int[2];
                v.getLocationInWindow(viewOffSet);
                p = new Point(viewOffSet[0] - gapBetweenViews.width, viewOffSet[1] - gapBetweenViews.height);
            } catch (Exception e) {
                e(e.getMessage());
            }
        }
        return p;
    }


    /**
     * Centres the resized box on the screen and shifts it by half the gap. Negative resized sizes
     * are clamped to 0 in the caller's object. Example: screen 1080×1920, resized 600×400, gap
     * 0×100 gives cx = 540−300−0 = 240 and cy = 960−200−50 = 710. Integer division drops odd
     * halves.
     */
    public static Point calculateCurrentLocation(Dimen resized, Dimen screenSize, Dimen gap) {
        int cx, cy;
        if (resized.width <= 0)
            resized.width = 0;
        if (resized.height <= 0)
            resized.height = 0;

        Point result;
        if (resized.isZero()) {
            result = new Point(0, 0);
        } else {
            cx = screenSize.width / 2 - resized.width / 2 - gap.width / 2;
            cy = screenSize.height / 2 - resized.height / 2 - gap.height / 2;
            result = new Point(cx, cy);
        }
        return result;
    }

    /**
     * Builds a serving entity whose only content is a script tag with the banner id substituted
     * for %d. All other fields are null or 0.
     */
    public static AdServingEntity formDebugAdServing(int bannerId) {

        TagDataEntity tagDataEntity = new TagDataEntity(null,
                String.format("<script type=\"text/javascript\" src=\"http://track.adserver.example/adfscript/?bn=%d;msrc=2\"></script>", bannerId));
        AdEntity adEntity = new AdEntity(null, 0, tagDataEntity);

        return new AdServingEntity(null, adEntity);
    }

    public static String saveScreenshot(Context context, BaseInnerContainer innerView) {

        File imageFile = null;
        if (context == null || innerView == null) {
            return null;
        }
        // Draws the whole window hierarchy, not just the inner view.
        View rootView = innerView.getRootView();
        rootView.setDrawingCacheEnabled(true);
        // The bitmap is copied before the drawing cache is turned off, so the screenshot does not
        // depend on the cache buffer after it is released.
        Bitmap screenshot = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);
        try {
            // The file name comes from the current web view's hash code, so cleanScreenshot finds
            // the same file only while the same web view is current. The image is saved as JPEG at
            // quality 90.
            imageFile = getScreenshotFile(context, innerView);
            OutputStream fout = new FileOutputStream(imageFile);
            screenshot.compress(Bitmap.CompressFormat.JPEG, 90, fout);
            fout.flush();
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageFile != null ? imageFile.getPath() : null;
    }

    /**
     * Deletes the screenshot saved for the container's current web view. Errors are printed, not
     * thrown.
     */
    public static void cleanScreenshot(Context context, BaseInnerContainer innerView) {
        try {
            File screenshotFile = getScreenshotFile(context, innerView);
            if (screenshotFile != null)
                screenshotFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static File getScreenshotFile(Context context, BaseInnerContainer innerView) {
        return new File(getDirPath(context, ASSETS_DIR) + "/" + innerView.getCurrentWebView().hashCode() + ".jpg");
    }


    /**
     * Builds getFilesDir()/forFolder and creates it if missing; mkdirs does nothing when it
     * already exists. The absolute path is returned without a trailing separator, so callers add
     * "/".
     */
    private static String getDirPath(final Context context, String forFolder) {
        String dirPath;
        File cacheDirFile;


        {
            cacheDirFile = context.getFilesDir();
        }

        cacheDirFile = new File(cacheDirFile.getPath() + File.separator + forFolder + File.separator);

        cacheDirFile.mkdirs();

        dirPath = cacheDirFile.getAbsolutePath();
        return dirPath;
    }

    /**
     * Returns the text after the first "@", or null when there is none or the input is null. For
     * example, "a.b.View@1f2e" gives "1f2e"; any further "@" pieces are dropped.
     */
    public static String getClassRefIdentifier(final String containerView) {

        String id = null;
        if (containerView != null) {
            String[] name = containerView.split("@");
            if (name.length > 1) id = name[1];
        }

        return id;
    }

    /**
     * Downloads the whole resource into memory and returns a ByteArrayInputStream over it, so the
     * caller never holds the network stream, which is closed in finally. A null context or URL, a
     * malformed URL or a read failure gives null.
     */
    public static InputStream loadResourceManually(Context context, String resourceURL) {
        InputStream inputStream = null;
        InputStream input = null;
        ByteArrayOutputStream baos = null;
        try {
            if (context != null && resourceURL != null) {
                URL url = new URL(resourceURL);
                input = url.openStream();
                byte[] buffer = new byte[1024];
                baos = new ByteArrayOutputStream();
                int count;
                // Read data from the input stream into the output stream
                while ((count = input.read(buffer)) > -1) {
                    baos.write(buffer, 0, count);
                }
                baos.flush();
                inputStream = new ByteArrayInputStream(baos.toByteArray());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return inputStream;
    }

    public static InputStream saveWebCache(Context context, String resourceURL) {
        return null;
    }

    /**
     * Reads a cached file named from the Base64 of the URL's path only, so host and query string
     * do not affect the name. The whole file is buffered into a new in-memory stream. A null
     * result is reported through test.
     */
    public static InputStream loadWebCache(Context context, String resourceURL) {
        InputStream inputStream = null;

        if (context != null && resourceURL != null) {
            FileInputStream fin = null;
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                URL url = new URL(resourceURL);
                File file = new File(getDirPath(context, WEB_CACHE_DIR) + "/" + Utils.stringToHash(url.getPath()));
                fin = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                int count;
                // Now read data from input stream and write into output stream
                while ((count = fin.read(buffer)) > -1) {
                    baos.write(buffer, 0, count);
                }
                baos.flush();
                fin.close();
                inputStream = new ByteArrayInputStream(baos.toByteArray());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {

                    }
                }
            }
            if (inputStream == null) {
                test("Error loading web cache.");
            }
        }

        return inputStream;
    }

    public static void saveContractCache(Context context, AdServingEntity adServingEntity){

    }

    /**
     * Load an ad contract adServing entity from some persistent storage
     * @param context android context
     * @param stringGeneratedName name of the cached contract file
     * @return AdServing entity instance
     */
    public static AdServingEntity loadContractCache (Context context, String stringGeneratedName) {

        AdServingEntity adServingEntity = null;
        FileInputStream fis = null;
        try {

            File file = new File(getDirPath(context, CONTRACT_CACHE_DIR) + "/" + stringGeneratedName);
            fis = new FileInputStream(file);
            ObjectInputStream is = new ObjectInputStream(fis);
            adServingEntity = (AdServingEntity) is.readObject();

            is.close();
        } catch (IOException | ClassNotFoundException e) {
            test("Error loading contract cache.");
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return adServingEntity;
    }

    public static void saveContentCache(Context context, String urlString, String html){

    }

    /**
     * Reads a cached file as UTF-8. readLine strips line terminators and nothing is put back, so
     * "a\nb" comes back as "ab". A missing or unreadable file falls through to the null return.
     */
    public static String loadContentCache(Context context, String stringGeneratedName){

        try{

            File file = new File(getDirPath(context, WEB_CACHE_DIR) + "/" + stringGeneratedName);
            FileInputStream fin = new FileInputStream(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fin,"UTF-8"));
            StringBuilder stringBuilder = new StringBuilder();

            String receiveString = "";
            while ((receiveString = bufferedReader.readLine()) != null ) {
                stringBuilder.append(receiveString);
            }
            fin.close();

            return stringBuilder.toString();

        } catch (FileNotFoundException exp){

        } catch (IOException e){

        }
        test("Error loading content cache.");
        return null;
    }

    /**
     * Use simple encoding to format filename to a nice-looking string
     * @param url the string to encode
     * @return returns a filename string
     */
    public static String stringToHash(String url) {
        // Null or empty input gives null. Otherwise the string's default-charset bytes are
        // Base64-encoded with NO_WRAP, so no line breaks appear in the name.
        return TextUtils.isEmpty(url) ? null : Base64.encodeToString(url.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Converts both coordinates with the shared device density; null passes through.
     */
    public static Point pointPxToDp(Point initPoint) {
        return initPoint == null ? null :
                new Point(Utils.pxToDp(initPoint.x),
                        Utils.pxToDp(initPoint.y));
    }

    /**
     * find starts at index 0, and the pattern can match an empty string, so only a leading sign
     * and digits are taken. For example, "120px" gives "120", " -5dp " gives "-5", and "px120"
     * gives an empty match, so the result is null.
     */
    public static String extractDimen(String str) {
        String result = null;
        if (!TextUtils.isEmpty(str)) {
            Pattern pdigit = Pattern.compile("(-)?[0-9]*");
            Matcher m = pdigit.matcher(str.trim());
            if (m.find()) {
                if (!TextUtils.isEmpty(m.group())) {
                    result = m.group();
                }
            }
        }
        return result;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. The result is 0 when the
     * resource does not exist or the context is null.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        if (context != null) {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /***
     * Get screen size based on current device context
     * @param context
     * @return
     */
    public static Dimen pullScreenSize(Context context) {
        Dimen screenSize = null;

        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            screenSize = new Dimen();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                android.graphics.Point viewportSize = new android.graphics.Point();
                display.getSize(viewportSize);
                screenSize.width = viewportSize.x;
                screenSize.height = viewportSize.y;
            } else {
                screenSize.width = display.getWidth();  // deprecated
                screenSize.height = display.getHeight();  // deprecated
            }
        }
        return screenSize;
    }

    /**
     * On newer APIs, getRealSize reports the full display including decorations. Older ones call
     * getRawWidth/getRawHeight through reflection; if reflection fails, the Dimen created before
     * the calls is still returned.
     */
    public static Dimen pullFullScreenSize(Context context) {
        Dimen result = null;

        // includes window decorations (statusbar bar/menu bar)
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                result = new Dimen();
                android.graphics.Point realSize = new android.graphics.Point();
                display.getRealSize(realSize);
                result.width = realSize.x;
                result.height = realSize.y;
            } else {

                try {
                    result = new Dimen();

                    Method mGetRawH = Display.class.getMethod("getRawHeight");
                    Method mGetRawW = Display.class.getMethod("getRawWidth");

                    result.width = (Integer) mGetRawW.invoke(display);
                    result.height = (Integer) mGetRawH.invoke(display);

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Probes the layout by adding an empty view to the activity's content root and reading its
     * window location. Any positive coordinate means the content is offset from the window origin,
     * which is taken as a visible status bar. The probe is removed afterwards. Non-activity
     * contexts and a missing content view keep the default of true.
     */
    public static boolean isStatusBarVisible (Context context) {

        boolean result = true;
        if (context != null && context instanceof Activity){
            Window window = ((Activity)context).getWindow();

            View v1 = new View(context);

            ViewGroup rootView  = window.getDecorView().findViewById(android.R.id.content);
            if (rootView != null) {

                rootView.addView(v1);

                int[] loc = new int[2];
                v1.getLocationInWindow(loc);
                result = false;

                for (int i = 0; i< loc.length; i++) {
                    if (loc[i]> 0) {
                        result = true;
                    }
                }

                rootView.removeView(v1);
            }
        }

        return result;
    }
}
