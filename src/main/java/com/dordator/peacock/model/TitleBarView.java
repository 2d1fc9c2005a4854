package com.dordator.peacock.model;

/**
 * 返回modle
 */
public class TitleBarView {

    /**
     * These keys are static but not final, so an assignment anywhere changes them for every
     * reader.
     */
    public static String urlStart    = "setnavbar://";

    public static String CONTROLTYPE = "ct";

    public static String POSITION    = "p";

    public static String STYLE       = "s";

    public static String DATA        = "d";

    public static String CALLBACK    = "cb";

    public static String BTN         = "btn";

    public static String LS          = "ls";

    public static String LB          = "lb";

    public static String R           = "r";

    public static String M           = "m";

    public static String L           = "l";

    /**
     * The key is "si". Its parsed value goes into selectedIndex below.
     */
    public static String SELECTEDINDEX = "si";

    public String        fontColor;

    public String        fontSize;

    public String        controlType;

    public String        position;

    public String        callBack;

    public String        data;

    public String        localCall;

    /**
     * This is an int with no marker for absent, so it reads 0 when never set.
     */
    public int        selectedIndex;
}
