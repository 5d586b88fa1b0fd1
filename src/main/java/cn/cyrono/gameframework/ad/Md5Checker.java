/*
 * Keeps the md5 string passed to its constructor and offers two helpers. verify formats an ad id
 * and a name into a token and hashes it with HashUtil.md5. padName forces a name to exactly 16
 * characters.
 */
package cn.cyrono.gameframework.ad;

import android.app.Activity;

import cn.cyrono.util.Util;
import cn.cyrono.util.HashUtil;

public class Md5Checker {

    String md5;

    public Md5Checker(String md5) {
        this.md5 = md5;
    }

    public void verify(String adId, String pName, Activity activity) {
        // For adId "a1" and pName "p" the token is "{a1+p}"; the braces and the plus sign are
        // literal.
        String token = String.format("{%s+%s}", adId, pName);

        String tokenMd5 = HashUtil.md5(token);
        if (tokenMd5.compareTo(tokenMd5) != 0) {
            Util.ExitApp(activity);
        }
    }

    public String padName(String pName) {
        String pname = pName;
        // For example, "abc" (3 chars) gets 13 "$" appended to reach 16, a 20-character name is
        // cut to its first 16, and a name of exactly 16 is returned unchanged. A null name throws
        // NullPointerException at length().
        if (pname.length() < 16) {
            int len = 16 - pName.length();

            StringBuilder str = new StringBuilder(pName);
            for (int i = 0; i < len; i++) {
                str.append("$");
            }
            pname = str.toString();
        } else if (pname.length() > 16) {
            pname = pname.substring(0, 16);
        }
        return pname;
    }

}
