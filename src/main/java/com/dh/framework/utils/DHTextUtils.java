/*
 * String helpers: UTF-8 conversion between strings and bytes, hex output, regex checks, fen/yuan
 * price conversion and reordering of login-type lists. The byte conversions fall back to the
 * platform default charset if UTF-8 is reported unsupported. sortDomsticLoginType and
 * sortOverseaLoginType both go through sortTypes, each moving its own fixed type to the end of the
 * list.
 */
package com.dh.framework.utils;

import android.text.TextUtils;

import com.dh.framework.exception.DHException;
import com.dh.logsdk.log.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: DHTextUtils
 * @Description: String工具
 */
public class DHTextUtils {
    private final static String TAG = "StringUtils";

    public static InputStream String2InpustStream(String st) throws UnsupportedEncodingException {
        return new ByteArrayInputStream(st.getBytes("UTF-8"));
    }

    public static String byteToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as "ff";
            // each byte gives exactly two lowercase digits.
            sb.append(String.format("%02x", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    public static String byteToString(byte[] value) {
        try {
            return new String(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException:" + e.toString());
            return new String(value);
        }
    }


    /***
     * 判断字符串所有字符相等
     */
    public static boolean equalStr(String strs) {
        boolean isEqueal = false;
        // strs must be non-empty, because charAt(0) is read before the loop starts; each character
        // is then compared with that first one.
        char mark = strs.charAt(0);
        // 第一个值和变量的值比较,如果不相等的，就返回.否则就是全部相等
        for (int i = 0; i < strs.length(); i++) {
            if (mark != strs.charAt(i)) {
                return isEqueal;
            }
        }
        isEqueal = true;
        return isEqueal;
    }

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    public static boolean isNum(String value) {
        if (TextUtils.isEmpty(value)) return false;
        // The empty string was already rejected, so at least one ASCII digit is required; "-1" and
        // "1.5" return false.
        String reg = "^[0-9]*$";
        return value.matches(reg);
    }

    public static boolean isNumAndLetter(String value) {
        // Needs at least one character, and only letters, digits, @, . and _ are allowed; for
        // example "a.b@c" passes and "a b" fails.
        String reg = "^[0-9a-zA-Z@._]+$";
        return isPattern(value, reg);
    }

    public static boolean isPattern(String text, String regex) {
        // The pattern is compiled on every call; matches() requires the whole text to match, not
        // just a part of it.
        Pattern pattern = Pattern.compile(regex);
        Matcher match = pattern.matcher(text);
        return match.matches();
    }


    public static boolean isUrl(String url) {
        if (!DHTextUtils.isEmpty(url)) {
            return url.startsWith("http://") || url.startsWith("https://");
        }

        return false;
    }

    /**
     * 将以分为单位的Int型数值转换为以元为单位的float型数值
     */
    public static float priceFenToYuan(int price) {
        // price * 100 is int arithmetic, so it overflows for prices above 21474836; example: 1999
        // fen gives 199900, divided by 10000 that is 19.99 yuan.
        return Math.round(price * 100) / 10000.0F;
    }

    /**
     * 将以元为单位的float型数值转换为以分为单位的int型数值
     */
    public static int priceYuanToFen(float price) {
        // Rounding absorbs float error; example: 19.99f times 100 is close to 1999, and Math.round
        // gives exactly 1999 fen.
        return Math.round(price * 100);
    }

    public static String[] sortDomsticLoginType(String[] loginType) {
        String dhType = "dianhun";
        return sortTypes(loginType, dhType);
    }

    public static String[] sortOverseaLoginType(String[] loginType) {
        String esType = "esoul";
        return sortTypes(loginType, esType);
    }

    /**
     * Moves target to the end and keeps the order of the other entries; example:
     * {"dianhun","qq","wx"} with target "dianhun" becomes {"qq","wx","dianhun"}. A null or empty
     * array, or one without target, is returned as the same object.
     */
    private static String[] sortTypes(String[] loginType, String target) {
        if (loginType != null && loginType.length > 0) {
            boolean isExist = false;
            for (String type : loginType) {
                if (target.equals(type)) {
                    isExist = true;
                }
            }

            String[] result = new String[loginType.length];
            if (isExist) {
                int index = 0;
                for (String s : loginType) {
                    if (!target.equals(s)) {
                        result[index] = s;
                        index++;
                    }
                }
                // If target occurs more than once, only the last slot receives it and the slots
                // between the other entries and the end stay null; for example {"a","t","t"} gives
                // {"a", null, "t"}.
                result[loginType.length - 1] = target;
                return result;
            } else {
                return loginType;
            }
        }

        return loginType;
    }

    public static byte[] stringToByte(String value) {
        try {
            return value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            new DHException(e).log();
            return value.getBytes();
        }
    }

    public static String toFirstLetterUpperCase(String str) {

        // Strings shorter than two characters come back unchanged, so "a" stays "a"; "hello"
        // becomes "Hello".
        if (str == null) return str;
        if (str.length() < 2) return str;
        String a = str.substring(0, 1).toUpperCase(Locale.ENGLISH);
        String b = str.substring(1, str.length());
        return a + b;
    }
}
