/*
 * Turns version strings into parts. parseVersion joins the numeric digits with a stage rank into
 * one number; parseVersion2 splits on hyphens.
 */
package org.calratia.utils;

public class VersionUtil {
    /**
     * Example: "1.5_Release" strips dots to 15, Release ranks 4, and "154" parses to 154. An
     * unknown stage ranks 0, like Base.
     */
    @Deprecated
    public static long parseVersion(String versionstr) {
        // 格式如 1.5_Release
        String[] versionarr = versionstr.split("_");
        long num = Long.parseLong(versionarr[0].replace(".", ""), 10);
        String versiontime = versionarr[1];
        int time = 0; // 默认就是Base的大小
        if (versiontime.equalsIgnoreCase("Base")) {
            time = 0;
        } else if (versiontime.equalsIgnoreCase("Alpha")) {
            time = 1;
        } else if (versiontime.equalsIgnoreCase("Beta")) {
            time = 2;
        } else if (versiontime.equalsIgnoreCase("RC")) {
            time = 3;
        } else if (versiontime.equalsIgnoreCase("Release")) {
            time = 4;
        }
        return Long.parseLong(num + "" + time);
    }

    public static String [] parseVersion2(String versionstr){
        // Any exception during the split, such as null input, falls back to {"1", "0.0.1"}.
        String ss [] =null;
        try {
            ss = versionstr.split("-");
        } catch (Exception e) {
            e.printStackTrace();
            ss = new String[]{"1","0.0.1"};
        }
        return ss;
    }
}
