package com.evrerel.chinamobile.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evrerel.chinamobile.RCSApp;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一些常用的基础方法。
 *
 */
public class CommonUtil {

    /**
    * 验证手机号码
    *
    * @param phoneNum 待验证的手机号码
    * @return 如果验证通过返回true，否则返回false
    */
    public static boolean validatePhoneNum(String phoneNum) {
        // The pattern must match the whole string: an optional "+86", then "1" and ten more
        // digits. So "13800000000" and "+8613800000000" pass, but "%2B86…", spaces or dashes fail.
        // A null argument throws NullPointerException.
        return phoneNum.matches("^(\\+86)?1[0-9]{10}$");
    }

    /**
    * 确保手机号码带上国家码。如果号码没带国家码，将默认加上中国的国家码+86。
    *
    * @param phoneNum 待处理的号码
    * @return 处理过的号码
    */
    public static String formatPhoneNum(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            phoneNum = "";
        } else if (!phoneNum.startsWith("+86") && !phoneNum.startsWith("%2b86") && !phoneNum.startsWith("%2B86")) {
            phoneNum = "+86" + phoneNum;
        }
        return phoneNum;
    }

    /**
    * 去除手机号码的国家码
    * @param phoneNum 待处理的号码
    * @return 处理过的号码
    */
    public static String getPhoneNum(String phoneNum) {
        // replace() removes every "+86" in the string, not only a leading one. The encoded "%2B86"
        // and "%2b86" forms are removed the same way.
        return TextUtils.isEmpty(phoneNum) ? "" : phoneNum.replace("+86", "").replace("%2B86", "").replace("%2b86", "");
    }

    /**
    * 取得String资源中的值
    * @param name string id的名称
    * @return String资源中的string值,可能为空
    */
    public static String getStringResByName(String name) {
        String temp = "";
        try {
            Application context = RCSApp.getInstance();
            ApplicationInfo appInfo = context.getApplicationInfo();
            // getIdentifier returns 0 when no string resource has this name. getString(0) then
            // throws Resources.NotFoundException, which is caught below and turns into "".
            int resID = context.getResources().getIdentifier(name, "string", appInfo.packageName);
            temp = context.getString(resID);
            if (temp == null) {
                temp = "";
            }
        } catch (Exception e) {
            MyLogger.getLogger("all").e("", e);
            temp = "";
        }
        return temp;
    }

    /**
    * 取得错误码对应的文字信息
    * @param errorCode 错误码信息
    * @return 错误码对应的文字信息
    */
    public static String getErrorMessage(int errorCode) {
        // Looks up a per-code resource first; for example, code 404 reads "error_404". Only if
        // that is missing or empty is the generic "error" string used as a format with the code as
        // its argument.
        String result = getStringResByName("error_" + errorCode);
        if (TextUtils.isEmpty(result)) {
            result = String.format(getStringResByName("error"), errorCode);
        }

        return result;
    }

    /**
    * 解析时间
    * @param time 待解析的时间
    * @param formatStr 时间的格式化信息
    * @return 对应的Unix时间戳
    */
    public static long parseTime(String time, String formatStr) {
        try {
            // Uses the default locale. On any parse failure the current time is returned rather
            // than 0, unlike DateUtil.getTime.
            SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.getDefault());
            Date date = sdf.parse(time);
            return date.getTime();
        } catch (Exception e) {
            MyLogger.getLogger("all").e("", e);
        }
        return System.currentTimeMillis();
    }

    /**
    * 取得当前时间
    * @param formatStr 时间的格式化信息
    * @return 格式化后的时间
    */
    public static String getCurrentTime(String formatStr) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.getDefault());
        Date date = new Date();
        return sdf.format(date);
    }

    /**
     * 将dp值转换为px值
     * @param context 待取值context
     * @param dpValue 待取值
     * @return 转换后的值
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel. For example,
        // 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5px. Negative values truncate toward zero
        // instead.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 取得String Json值
     * @param name 键值
     * @param defaultValue 默认值
     * @return 转换结果
     */
    public static String getJsonStringValue(String name, String defaultValue, JSONObject data) {
        String result = defaultValue;
        try {
            // org.json throws when the key is missing, so defaultValue is returned then. A
            // non-string value is returned as its text. A null data object is also swallowed here
            // and yields defaultValue.
            result = data.getString(name);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 取得Array Json值
     * @param name 键值
     * @param defaultValue 默认值
     * @return 转换结果
     */
    public static String getJsonArrayValue(String name, String defaultValue, JSONObject data) {
        String result = defaultValue;
        try {
            // Throws when the value is not an array, so defaultValue is kept. On success the array
            // is returned as serialized JSON text.
            JSONArray array = data.getJSONArray(name);

            if (array != null) {
                result = array.toString();
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * 取得boolean Json值
     * @param name 键值
     * @param defaultValue 默认值
     * @return 转换结果
     */
    public static boolean getJsonBooleanValue(String name, boolean defaultValue, JSONObject data) {
        boolean result = defaultValue;
        try {
            result = data.getBoolean(name);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 取得int Json值
     * @param name 键值
     * @param defaultValue 默认值
     * @return 转换结果
     */
    public static int getJsonIntValue(String name, int defaultValue, JSONObject data) {
        int result = defaultValue;
        try {
            result = data.getInt(name);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 取得int Json值
     * @param name 键值
     * @param defaultValue 默认值
     * @return 转换结果
     */
    public static int getJsonIntValue(String name, int defaultValue, com.alibaba.fastjson.JSONObject data) {
        int result = defaultValue;
        try {
            // fastjson getInteger returns null for a missing or null key, so defaultValue is kept
            // then, as it is when an exception occurs, such as null data or a value that cannot be
            // converted.
            Integer temp = data.getInteger(name);
            if (temp != null) {
                result = temp;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 取得long Json值
     * @param name 键值
     * @param defaultValue 默认值
     * @return 转换结果
     */
    public static Long getJsonLongValue(String name, Long defaultValue, com.alibaba.fastjson.JSONObject data) {
        Long result = defaultValue;
        try {
            // As with the int variant, a missing key keeps defaultValue.
            Long temp = data.getLong(name);
            if (temp != null) {
                result = temp;
            }
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * 取得String Json值
     * @param name 键值
     * @param defaultValue 默认值
     * @return 转换结果
     */
    public static String getJsonStringValue(String name, String defaultValue, com.alibaba.fastjson.JSONObject data) {
        String result = defaultValue;
        try {
            // fastjson getString returns null for a missing key, so the default is kept in that
            // case.
            String temp = data.getString(name);
            if (temp != null) {
                result = data.getString(name);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 取得boolean Json值
     * @param name 键值
     * @param defaultValue 默认值
     * @return 转换结果
     */
    public static boolean getJsonBooleanValue(String name, boolean defaultValue, com.alibaba.fastjson.JSONObject data) {
        boolean result = defaultValue;
        try {
            // A missing key keeps defaultValue.
            Boolean temp = data.getBoolean(name);
            if (temp != null) {
                result = temp;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * @param context 相应的上下文环境
     * @param name 要查询的关键字
     * @param phone 被查找的字符串
     * @param color 匹配关键字显示的颜色
     * @return 匹配部分高亮显示的HTML字符串
     */
    public static String getSearchTextHtml(Context context, String name, String phone, int color) {

        // Both strings are split into single-character elements and compared case-insensitively.
        // Every loop starts at index 1, so element 0 of either array is never compared against the
        // key.
        String[] arrKey = splitChars(name.trim());
        String[] arrLookup = splitChars(phone.trim());
        int keylength = arrLookup.length;
        int i, j, k;
        j = 1;
        k = 0;
        boolean tag = false;

        StringBuilder sb = new StringBuilder();
        sb.append("<html><body>");

        if (arrKey.length > 1) {
            for (j = 1; j < keylength; j++) {
                if (arrKey[1].toLowerCase().equals(arrLookup[j].toLowerCase())) {
                    for (i = 1; i < arrKey.length && (j + i <= keylength) && arrKey[i].toLowerCase().equals(arrLookup[j + i - 1].toLowerCase()); i++) {
                        if (i == arrKey.length - 1) {
                            tag = true;
                        }
                    }
                }

                if (tag) {
                    break;
                }
            }
        }

        // If no match is found, the searched text is returned inside the html/body wrapper without
        // highlighting. On a match, the text is written as the part before the match, the matched
        // characters wrapped in font tags, then the rest.
        if (tag) {
            if (j > 0) {
                for (k = 0; k < j; k++) {
                    sb.append(arrLookup[k]);
                }
            }

            for (i = 1; i < arrKey.length; i++) {
                // color is a color resource id. Its resolved ARGB int is written in decimal form.
                sb.append("<font color=" + context.getResources().getColor(color) + ">");
                sb.append(arrLookup[j + i - 1]);
                sb.append("</font>");
            }

            if (keylength > k + i - 1) {
                for (int l = k + i - 1; l < keylength; l++) {
                    sb.append(arrLookup[l]);
                }
            }
        } else {
            sb.append(phone.trim());
        }
        sb.append("</body></html>");
        return sb.toString();

    }

    private static String[] splitChars(String s) {
        String[] arr = new String[s.length() + 1];
        arr[0] = "";
        for (int n = 0; n < s.length(); n++) {
            arr[n + 1] = String.valueOf(s.charAt(n));
        }
        return arr;
    }

    /**
     * Units step by powers of 1024. "#.00" always gives two decimals, for example 1536 becomes
     * "1.50KB". Zero or negative sizes give "0B". An int caps the largest result at about
     * "2.00GB".
     */
    public static String FormetFileSize(int fileS) {// 转换文件大小
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "0B";
        if (fileS > 0) {
            if (fileS < 1024) {
                fileSizeString = df.format((double) fileS) + "B";
            } else if (fileS < 1048576) {
                fileSizeString = df.format((double) fileS / 1024) + "KB";
            } else if (fileS < 1073741824) {
                fileSizeString = df.format((double) fileS / 1048576) + "MB";
            } else {
                fileSizeString = df.format((double) fileS / 1073741824) + "GB";
            }
        }
        return fileSizeString;
    }

    public static boolean isAppAlive(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        for (int i = 0; i < processInfos.size(); i++) {
            // Only an exact match of the process name counts.
            if (processInfos.get(i).processName.equals(packageName)) {
                Log.i("NotificationLaunch", String.format(
                        "the %s is running, isAppAlive return true", packageName));
                return true;
            }
        }
        Log.i("NotificationLaunch", String.format("the %s is not running, isAppAlive return false", packageName));
        return false;
    }

    public static void hideInputMethod(Context context,View v){
        InputMethodManager imm=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    public static boolean isNumeric(String str){
        // "*" also matches the empty string, so "" counts as numeric. Signs and decimal points are
        // rejected.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }
    /**
     * 判断输入内容是否为电话号码
     */
    public static boolean isPhoneNumber(String str){
        // The unescaped "." matches any single character. So "12-34", "12 34" and "1234" all pass,
        // but "5" fails because at least two digits are required.
        Pattern pattern = Pattern.compile( "-?[0-9]+.?[0-9]+" );
        return pattern.matcher(str).matches();
    }
    public static boolean isPhoneNumber1(String str){
        // matches() already anchors the whole string. An optional leading minus followed by one or
        // more digits passes, so "5" does.
        Pattern pattern = Pattern.compile( "^-?[0-9]+" );
        return pattern.matcher(str).matches();
    }

}
