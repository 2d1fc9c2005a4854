/*
 * Builds a frame animation for an expression code from its GIF asset: GifHelper decodes the
 * stream, and each frame becomes a BitmapDrawable with that frame's delay. When the GIF has no
 * frames, no frames are added and no bounds are set. The drawable's bounds come out at about a
 * third of the first frame's size after dp conversion.
 */
package com.dordator.peacock.gif;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import com.dordator.peacock.model.ExpressionMap;

import java.io.IOException;
import java.io.InputStream;


public class GifDrawalbe extends AnimationDrawable {

    public GifDrawalbe(Context context, String id) throws IOException {
        GifHelper helper = new GifHelper();
        // The "[id]" key must exist in ExpressionMap.exp; a missing GIF asset throws IOException
        // from open, which GifExpressionUtil catches to fall back to a PNG.
        String drable = ExpressionMap.exp.get("[" + id + "]").getAss_drable();
        String gif = "exp/gif/" + drable + ".gif";
        InputStream is = context.getAssets().open(gif);
        helper.read(is);
        is.close();

        int gifCount = helper.getFrameCount();

        if (gifCount > 0) {
            
            BitmapDrawable bd = new BitmapDrawable(null, helper.getImage());
            addFrame(bd, helper.getDelay(1));

            for (int i = 1; i < helper.getFrameCount(); i++) {
                addFrame(new BitmapDrawable(null, helper.nextBitmap()), helper.getDelay(i));
            }

            // 这两句代码实现了表情在ImageView上面大小的控制
            setBounds(
                    0, 0, Util.dip2px(context, helper.getImage().getWidth()/3),
                    Util.dip2px(context, helper.getImage().getHeight())/3);
            // Gives the first frame its own intrinsic size, separate from the animation's reduced
            // bounds.
            bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
            
            invalidateSelf();
        }

    }

}
