/*
 * Static helpers for the running Android app: they check whether external storage is mounted, read
 * the screen size in pixels from an Activity's default display, open URLs and the home screen
 * through intents, show short toasts and read the app's version name. Toasts and getResources go
 * through the application object returned by QiPaApplication.getInstance(), so they take no
 * Context but depend on that instance being set. percentOfHeight and percentOfWidth build on
 * getHeight and getWidth, and backToDesk picks its intent by calling isLephone.
 */
package android.abook.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.jaldedex.activity.QiPaApplication;

/**
 * Android平台相关的一些功能方法
 */
public class AndroidUtil {
    private static final int kSystemRootStateUnknow = -1;

    /**
     * 判断是否有SD卡，即使有SD卡，SD不一定OK,比如挂载
     * 
     * @return
     */
    public static boolean isSdCardReady() {
        // Only the MEDIA_MOUNTED state counts as ready, so a read-only mount or a removed or
        // shared card gives false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 打开url到浏览器
     * @param _activity
     * @param url
     */
    public static void openUriInBrowser(Activity _activity, String url) {
        // A null activity or empty URL does nothing; if no installed app handles ACTION_VIEW for
        // the parsed URI, startActivity throws ActivityNotFoundException, which is not caught
        // here.
        if (_activity != null && !StringUtil.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            _activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * 获取屏幕宽度
     * 
     * @param _activity
     * @return
     */
    public static int getWidth(Activity _activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics fills the new DisplayMetrics from the activity window's default display; a
        // null activity throws NullPointerException here.
        _activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获取屏幕高度
     * 
     * @param _activity
     * @return
     */
    public static int getHeight(Activity _activity) {
        DisplayMetrics dm = new DisplayMetrics();
        _activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * @param _activity
     * @param percent
     *            (需要显示的百分比)
     * @return
     */
    public static int percentOfHeight(Activity _activity, int percent) {
        // percent is scaled by 0.01 and the product truncated toward zero: a height of 1280 at 25
        // gives 320, and at 33 gives 422.4, returned as 422. Values below 0 or above 100 are not
        // clamped.
        int height = (int) (getHeight(_activity) * (percent * 0.01));
        return height;
    }

    public static int percentOfWidth(Activity _activity, int percent) {
        // Same truncating arithmetic applied to getWidth, so a width of 720 at 50 percent yields
        // 360.
        int width = (int) (getWidth(_activity) * (percent * 0.01));
        return width;
    }

    /** whether or not the device is a Lenovo LePhone */
    public static boolean isLephone() {
        // True on any of three exact model names compared case-insensitively, or when the product
        // or brand, lower-cased, starts with the given prefix.
        return (Build.MODEL.equalsIgnoreCase("3GW100")
                || Build.MODEL.equalsIgnoreCase("3GW101")
                || Build.MODEL.equalsIgnoreCase("3GC101")
                || Build.PRODUCT.toLowerCase().startsWith("lephone") || Build.BRAND
                    .toLowerCase().startsWith("lenovo"));
    }

    /**
     * Back to LePhone Desktop
     * 
     * @param activity
     */
    public static void backToDesk(Activity activity) {
        Intent MyIntent = new Intent(Intent.ACTION_MAIN);
        // On devices matched by isLephone, the intent targets a fixed launcher component with a
        // GOHOME extra and starts it in a new task; elsewhere the HOME category lets the system
        // resolve the default home app.
        if (isLephone()) {
            MyIntent.putExtra("GOHOME", "GOHOME");
            MyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            MyIntent.setClassName("com.android.launcher",
                    "com.android.launcher.HomeScreen");
        } else {
            MyIntent.addCategory(Intent.CATEGORY_HOME);
        }
        activity.startActivity(MyIntent);
    }

    /**
     * 显示toast
     */
    static public void showToast(String value) {
        // Null or empty text shows nothing; the application object serves as the context, so no
        // Activity is needed.
        if (!StringUtil.isEmpty(value)) {
            Toast.makeText(QiPaApplication.getInstance(), value,
                    Toast.LENGTH_SHORT).show();
        }
    }

    static public void showToast(String value, int position) {
        if (!StringUtil.isEmpty(value)) {
            Toast toast = Toast.makeText(QiPaApplication.getInstance(), value,
                    Toast.LENGTH_SHORT);
            // position is used as a Gravity value, with no horizontal offset and a 50-pixel
            // vertical offset from that edge.
            toast.setGravity(position, 0, 50);
            toast.show();
        }
    }

    /**
     * 获取res封装
     */
    public static Resources getResources() {
        return QiPaApplication.getInstance().getResources();
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            // A null or empty version name is returned as an empty string; if the package lookup
            // throws, the message is logged and the initial empty string is returned.
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        return versionName;
    }
}
