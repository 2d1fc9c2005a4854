/*
 * Replaces short bracketed codes in a string with inline expression images. getExpressionString
 * compiles the pattern and passes the string to dealExpression. For each match, dealExpression
 * reuses a GifDrawalbe cached in the caller's table, or builds and caches a new one and records it
 * in the caller's vector. When the GIF asset cannot be opened, it uses a static PNG instead.
 */
package com.dordator.peacock.gif;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.dordator.peacock.model.ExpressionMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gif表情转换工具
 */
public class GifExpressionUtil {
    /**
     * Matches "[" followed by exactly one or two characters and "]", e.g. "[12]" or "[a]"; "[abc]"
     * is not matched.
     */
    public static String matching = "(\\[).(\\])|(\\[)..(\\])";

    public static SpannableString getExpressionString(Context context, String str,
                                                      Hashtable<String, GifDrawalbe> mSmileyTable,
                                                      Vector<GifDrawalbe> drawables) {

        SpannableString spannableString = new SpannableString(str);
        String zhengze = matching;
        Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
        try {
            // Any exception from dealExpression is caught, so the caller still gets the string
            // with every span set before the failure.
            dealExpression(context, spannableString, sinaPatten, 0, mSmileyTable, drawables);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString;
    }

    public static void dealExpression(Context context,
                                      SpannableString spannableString, Pattern patten, int start,
                                      Hashtable<String, GifDrawalbe> mSmileyTable,
                                      Vector<GifDrawalbe> drawables) {
        Matcher matcher = patten.matcher(spannableString);

        while (matcher.find()) {
            GifDrawalbe mSmile = null;

            String key = matcher.group();

            // Strips the brackets, e.g. "[12]" gives "12", which is the cache key and the code
            // used to look up the asset.
            String num = key.substring("[".length(), key.length() - "]".length());

            // 跳过起始位置之前的匹配
            if (matcher.start() < start) {
                continue;
            }

            if (num != null) {
                int mstart = matcher.start();
                int end = mstart + key.length();

                // A cache hit puts the same drawable instance on this match; a table shared across
                // calls avoids decoding the GIF again.
                if (mSmileyTable.containsKey(num)) {
                    mSmile = mSmileyTable.get(num);

                    ImageSpan span = new ImageSpan(mSmile, ImageSpan.ALIGN_BOTTOM);
                    spannableString.setSpan(span, mstart, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    continue;
                }

                try {
                    mSmile = new GifDrawalbe(context, num);
                    // Cached under the code so later occurrences, in this string or a later one,
                    // reuse this drawable.
                    mSmileyTable.put(num, mSmile);

                    ImageSpan span = new ImageSpan(mSmile, ImageSpan.ALIGN_BOTTOM);
                    spannableString.setSpan(span, mstart, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Keeps each drawable in the vector only once, even when it is spanned several
                    // times.
                    if (!drawables.contains(mSmile)) {
                        drawables.add(mSmile);
                    }
                } catch (IOException e) {
                    // 没有gif时改用png静态图
                    String drable = ExpressionMap.exp.get("[" + num + "]").getAss_drable();
                    // The PNG fallback is not cached, so each occurrence reopens the asset; if
                    // this also fails, the match stays plain text.
                    String png = "exp/png/" + drable + "_p.png";
                    InputStream is;
                    try {
                        is = context.getAssets().open(png);
                        ImageSpan span = new ImageSpan(BitmapFactory.decodeStream(is));
                        spannableString.setSpan(span, mstart, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        is.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }

            }
        }
    }

}
