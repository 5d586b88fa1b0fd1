/*
 * Holds integer result codes as public static final constants, each named after its own value and
 * grouped by blank lines. Values range from five digits (98000) to nine (100004001), all well
 * inside int range. Because every name repeats its number, changing a value without renaming its
 * constant leaves the name showing the wrong code.
 */
package cn.cyrono.gameframework;

public class ResultCodes {
    /**
     * The 991xx run continues at the end of the class with 99110 to 99113, so the block from 99110
     * to 99118 is split across the file.
     */
    public static final int CODE_99114 = 99114;
    public static final int CODE_99115 = 99115;
    public static final int CODE_99116 = 99116;
    public static final int CODE_99117 = 99117;
    public static final int CODE_99118 = 99118;

    /**
     * The 992xx codes run 99200 to 99203, 99210 to 99214, 99215 to 99219 and 99220 to 99221, with
     * a blank line before each run.
     */
    public static final int CODE_99200 = 99200;
    public static final int CODE_99201 = 99201;
    public static final int CODE_99202 = 99202;
    public static final int CODE_99203 = 99203;

    public static final int CODE_99210 = 99210;
    public static final int CODE_99211 = 99211;
    public static final int CODE_99212 = 99212;
    public static final int CODE_99213 = 99213;
    public static final int CODE_99214 = 99214;

    public static final int CODE_99215 = 99215;
    public static final int CODE_99216 = 99216;
    public static final int CODE_99217 = 99217;
    public static final int CODE_99218 = 99218;
    public static final int CODE_99219 = 99219;

    public static final int CODE_99220 = 99220;
    public static final int CODE_99221 = 99221;

    public static final int CODE_99300 = 99300;

    public static final int CODE_99310 = 99310;
    public static final int CODE_99311 = 99311;
    public static final int CODE_99312 = 99312;

    /**
     * From here on, groups interleave codes of different sizes, such as 99400 beside 600000, so
     * neighbouring constants are not in numeric order.
     */
    public static final int CODE_99400 = 99400;
    public static final int CODE_600000 = 600000;

    public static final int CODE_99500 = 99500;
    public static final int CODE_600001 = 600001;
    public static final int CODE_99501 = 99501;

    public static final int CODE_98000 = 98000;
    public static final int CODE_99502 = 99502;

    public static final int CODE_98002 = 98002;
    public static final int CODE_10001001 = 10001001;
    public static final int CODE_98001 = 98001;
    public static final int CODE_10001002 = 10001002;
    public static final int CODE_98003 = 98003;
    public static final int CODE_10001003 = 10001003;
    public static final int CODE_800100 = 800100;
    public static final int CODE_10001004 = 10001004;
    public static final int CODE_800101 = 800101;
    /**
     * This nine-digit code sits next to the eight-digit 10004000 and 10004001, and 100004000
     * appears further down; an extra or missing zero gives a different code, so copy these
     * literals exactly.
     */
    public static final int CODE_100004001 = 100004001;
    public static final int CODE_800102 = 800102;
    public static final int CODE_10005100 = 10005100;
    public static final int CODE_800104 = 800104;
    public static final int CODE_10005101 = 10005101;
    public static final int CODE_10004000 = 10004000;
    public static final int CODE_10005102 = 10005102;
    public static final int CODE_10004001 = 10004001;
    public static final int CODE_10005103 = 10005103;

    public static final int CODE_600101 = 600101;
    public static final int CODE_10005104 = 10005104;
    public static final int CODE_600102 = 600102;

    public static final int CODE_10010002 = 10010002;
    public static final int CODE_600104 = 600104;

    public static final int CODE_10010003 = 10010003;
    public static final int CODE_600105 = 600105;

    public static final int CODE_100004000 = 100004000;
    public static final int CODE_99000 = 99000;

    public static final int CODE_10010001 = 10010001;
    public static final int CODE_99010 = 99010;

    public static final int CODE_10005110 = 10005110;
    public static final int CODE_99100 = 99100;

    public static final int CODE_10005111 = 10005111;
    public static final int CODE_99101 = 99101;

    /**
     * The repeated-digit codes 99999999, 8888888 and 77777777 are interleaved with the 991xx
     * codes.
     */
    public static final int CODE_99999999 = 99999999;
    public static final int CODE_99102 = 99102;

    public static final int CODE_8888888 = 8888888;
    public static final int CODE_99103 = 99103;

    public static final int CODE_77777777 = 77777777;
    public static final int CODE_99110 = 99110;
    public static final int CODE_99111 = 99111;
    public static final int CODE_99112 = 99112;
    public static final int CODE_99113 = 99113;


}
