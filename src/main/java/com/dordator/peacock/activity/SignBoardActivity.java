/*
 * Provides a handwritten-signature pad: finger strokes are drawn onto an off-screen bitmap shown
 * in signView, using a selectable colour and width. onCreate wires the views and picks black and
 * the thinnest width. After a 300 ms delay it sizes the bitmap to signView and paints the
 * watermark and signing date. onTouch draws line segments between successive move points on that
 * bitmap. Saving asks for confirmation, then posts the bitmap as Base64 JSON to the "signUrl"
 * extra through SaveSignLogic. On success, the returned paths are joined with commas and returned
 * under "sign_path" with result code 2.
 */
package com.dordator.peacock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dordator.peacock.Logic.SaveSignLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.model.response.ImageUpLoadResult;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.utility.ImageUtils;
import com.dordator.peacock.utility.Log;
import com.dordator.peacock.utility.Utils;
import com.dordator.peacock.view.CustomAlertDialog;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 *
 * 文件描述：手写签名
 * <p>
 */
public class SignBoardActivity extends BaseActivity implements View.OnTouchListener {
    public final static String TAG = "SignBoardActivity";
    /**
     * The last touch point. Each move draws from here to the new point and then advances it.
     */
    float startX, startY;
    /**
     * The drawing surface that canvas writes into. It is null until drawCanvasBG first runs and
     * again right after clearCanvas.
     */
    private Bitmap baseBitmap;
    private ImageView darkLine, orangeLine, redLine, blueLine, blackLine,
            oneSize, twoSize, threeSize, fourSize, signView;
    /**
     * These arrays run in parallel with list_color, in the order dark, orange, red, blue, black,
     * as do the two colour drawable arrays below.
     */
    private int[] colors;
    private Paint paint;
    private Canvas canvas;
    private ImageView[] list_color;
    private ImageView[] list_width;
    private String signUrl;
    private int[] colorSelectedBGs = new int[]{R.drawable.signboard_linedark_selected,
            R.drawable.signboard_lineorange_selected, R.drawable.signboard_linered_selected,
            R.drawable.signboard_lineblue_selected, R.drawable.signboard_lineblack_selected};
    private int[] colorNormalBGs = new int[]{R.drawable.signboard_linedark_normal,
            R.drawable.signboard_lineorange_normal, R.drawable.signboard_linered_normal,
            R.drawable.signboard_lineblue_normal, R.drawable.signboard_lineblack_normal};
    private int[] widthSelectedBGs = new int[]{R.drawable.signboard_linewidth_one,
            R.drawable.signboard_linewidth_two, R.drawable.signboard_linewidth_three,
            R.drawable.signboard_linewidth_four};
    /**
     * Stroke widths in pixels, parallel to list_width. For example, index 1 gives a 10 px stroke.
     */
    private int[] widths = new int[]{5, 10, 15, 20};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signboard);
        isNeedLogin = false;
        paint = getPaint();
        setHeadTitle("签字");
        setHeadBackBtn();
        initView();
        getIntentData();
        // These calls need paint and the views set up first, because they index list_color and
        // list_width and set the paint's colour and width. The defaults are black (index 4) and 5
        // px (index 0).
        setColorClickBG(4);
        setWidthClickBG(0);
        initCanvas();

    }

    /**
     *
     * 获取当前画笔
     *
     * @return 新建的圆头抗锯齿画笔
     */
    private Paint getPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        return paint;
    }

    private void initCanvas() {
        // The delay gives signView time to be laid out. Before layout its size is 0, and
        // Bitmap.createBitmap rejects a zero width or height.
        signView.postDelayed(new Runnable() {

            @Override
            public void run() {
                int width = signView.getWidth();
                int height = signView.getHeight();
                drawCanvasBG(width, height);

            }
        }, 300);
    }

    /**
     *
     * 绘制背景和签字日期
     *
     * @param signViewWidth 画板宽度
     * @param signViewHeight 画板高度
     */
    private void drawCanvasBG(int signViewWidth, int signViewHeight) {

        // A new bitmap is created only when none exists. Otherwise only the date text is drawn
        // again, at the same spot, over the current strokes.
        if (baseBitmap == null) {
            baseBitmap = Bitmap.createBitmap(signViewWidth, signViewHeight, Bitmap.Config.ARGB_8888);// 背景图
            canvas = new Canvas(baseBitmap);// 新建画布
            drawBackgroud(canvas, signViewWidth, signViewHeight);
        }
        Paint mPaint = getPaint();
        mPaint.setColor(getResources().getColor(R.color.sign_black));
        mPaint.setTextSize(50);
        String timeStr = Utils.getSignDate();
        int x = baseBitmap.getWidth();
        int y = baseBitmap.getHeight();
        // The date is right-aligned: with a 1000 px bitmap and text measuring 400 px, it starts at
        // x 600. tY works out to height − descent + leading, so with leading 0 and descent 12 on a
        // 500 px bitmap the baseline is 488 and the descenders end at the bottom edge.
        float tX = x - getFontlength(mPaint, timeStr);
        float tY = y - getFontHeight(mPaint) + getFontLeading(mPaint);
        canvas.drawText(timeStr, tX, tY, mPaint);
        signView.setImageBitmap(baseBitmap);
    }

    /**
     *
     * 绘制水印背景
     *
     * @param canvas 画布
     */
    private void drawBackgroud(Canvas canvas, int width, int height) {

        // A null source rect stretches the whole watermark over the full board. It is drawn with
        // the stroke paint.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.signboard_shuiyin, new BitmapFactory.Options());
        Rect dstRect = new Rect(0, 0, width, height);
        canvas.drawBitmap(bitmap, null, dstRect, paint);

    }

    // 计算指定的字符串所占的像素宽度
    public static float getFontlength(Paint p, String str) {
        // Returns the advance width of the whole string in the paint's current text size.
        return p.measureText(str);
    }

    // 计算指定的字符串所占的像素高度
    public static float getFontHeight(Paint p) {
        Paint.FontMetrics fm = p.getFontMetrics();
        // ascent is negative, so this is the full height from the top of the tallest glyph to the
        // lowest descender.
        return fm.descent - fm.ascent;
    }

    public static float getFontLeading(Paint p) {
        Paint.FontMetrics fm = p.getFontMetrics();
        // The distance from the text top to the baseline plus any extra line spacing. drawCanvasBG
        // uses it to place the baseline.
        return fm.leading - fm.ascent;
    }

    private void initView() {

        blueLine = (ImageView) findViewById(R.id.signboard_linecolor_blue);
        blackLine = (ImageView) findViewById(R.id.signboard_linecolor_black);
        redLine = (ImageView) findViewById(R.id.signboard_linecolor_red);
        orangeLine = (ImageView) findViewById(R.id.signboard_linecolor_orange);
        darkLine = (ImageView) findViewById(R.id.signboard_linecolor_dark);
        oneSize = (ImageView) findViewById(R.id.signboard_linewidth_one);
        twoSize = (ImageView) findViewById(R.id.signboard_linewidth_two);
        threeSize = (ImageView) findViewById(R.id.signboard_linewidth_three);
        fourSize = (ImageView) findViewById(R.id.signboard_linewidth_four);
        signView = (ImageView) findViewById(R.id.signboard_signView);
        signView.setOnTouchListener(this);
        // Array positions are what onClick's indices map to, so this order must match colors and
        // the drawable arrays.
        list_color = new ImageView[] { darkLine, orangeLine, redLine, blueLine,
                blackLine };
        list_width = new ImageView[] { oneSize, twoSize, threeSize, fourSize };
        colors = new int[] { getResources().getColor(R.color.sign_dark),
                getResources().getColor(R.color.sign_orange),
                getResources().getColor(R.color.sign_red),
                getResources().getColor(R.color.sign_blue),
                getResources().getColor(R.color.sign_black) };

    }

    private void getIntentData() {
        signUrl = getIntent().getStringExtra("signUrl");
        Log.log(TAG, "signUrl" + signUrl);

    }

    /**
     * 处理画板触摸事件，绘制笔迹
     *
     * @param v 画板
     * @param event 触摸事件
     * @return 始终消费事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only down and move are handled. Lifting the finger needs nothing, since the next down
        // resets the start point.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // This covers a touch that arrives before the delayed setup has created the
                // bitmap.
                if (baseBitmap == null) {
                    drawCanvasBG(signView.getWidth(), signView.getHeight());
                }
                startX = event.getX();
                startY = event.getY();

                break;
            case MotionEvent.ACTION_MOVE:
                float stopX = event.getX();
                float stopY = event.getY();
                // Each segment uses the paint's current colour and width. Resetting the image
                // bitmap makes the view show the new stroke.
                canvas.drawLine(startX, startY, stopX, stopY, paint);
                startX = event.getX();
                startY = event.getY();
                signView.setImageBitmap(baseBitmap);
                break;
        }

        // Consuming the down event is what makes Android deliver the following move events of the
        // same gesture.
        return true;
    }

    @Override
    protected void onClick(int vId) {

        switch (vId) {
            case R.id.signboard_linewidth_one:
                setWidthClickBG(0);

                break;
            case R.id.signboard_linewidth_two:
                setWidthClickBG(1);
                break;
            case R.id.signboard_linewidth_three:
                setWidthClickBG(2);
                break;
            case R.id.signboard_linewidth_four:
                setWidthClickBG(3);

                break;
            case R.id.signboard_linecolor_dark:

                setColorClickBG(0);
                break;
            case R.id.signboard_linecolor_orange:
                setColorClickBG(1);
                break;
            case R.id.signboard_linecolor_red:
                setColorClickBG(2);
                break;
            case R.id.signboard_linecolor_blue:
                setColorClickBG(3);
                break;
            case R.id.signboard_linecolor_black:
                setColorClickBG(4);
                break;
            case R.id.signboard_btn_cancel:
                clearCanvas();
                break;
            case R.id.signboard_btn_save:

                showConfirmSave();
                break;

        }

    }

    /**
     *
     * 设置画笔颜色
     *
     * @param c
     *            颜色
     */
    private void setColorClickBG(int c) {

        // The chosen button gets its selected drawable and the paint takes the matching colour. An
        // index outside 0 to 4 leaves every button normal and the colour unchanged.
        for (int i = 0; i < list_color.length; i++) {
            if (i == c) {
                list_color[i].setBackgroundResource(colorSelectedBGs[i]);
                paint.setColor(colors[c]);
            } else {
                list_color[i].setBackgroundResource(colorNormalBGs[i]);
            }
        }

    }

    /**
     *
     * 设置画笔粗细
     *
     * @param w
     *            粗细序号
     */
    private void setWidthClickBG(int w) {
        for (int i = 0; i < list_width.length; i++) {
            if (i == w) {
                list_width[i].setBackgroundResource(widthSelectedBGs[i]);
                paint.setStrokeWidth(widths[w]);
            } else {
                // Width buttons have no normal drawable, so unselected ones get a transparent
                // background.
                list_width[i].setBackgroundResource(R.color.tran);
            }
        }

    }

    /**
     * Writes the board as a lossless PNG named by the current milliseconds in external storage,
     * then broadcasts ACTION_MEDIA_MOUNTED for the storage root.
     */
    protected void saveBitmap() {

        try {
            File file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".png");
            FileOutputStream stream = new FileOutputStream(file);
            baseBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MEDIA_MOUNTED);
            intent.setData(Uri.fromFile(Environment
                    .getExternalStorageDirectory()));
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 清空画板
    protected void clearCanvas() {
        // Dropping the bitmap makes drawCanvasBG allocate a fresh one with watermark and date,
        // which discards all strokes.
        baseBitmap = null;
        drawCanvasBG(signView.getWidth(), signView.getHeight());
    }

    /**
     *
     * 提交确认
     */
    private void showConfirmSave() {
        showConfirmDialog("确定要提交签名吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only button index 0 starts the upload. Any other choice just closes the dialog.
                if (which == 0) {// 确定提交
                    saveSign();
                }
            }
        });
    }

    /**
     * Appends the separator after every item, then cuts the last character. For example, ["a","b"]
     * becomes "a,b," and then "a,b". An empty list gives "".
     */
    private String listToString(List list, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i)).append(separator);
        }
        if (sb.length() == 0) {
            return "";
        }
        return sb.toString().substring(0, sb.toString().length() - 1);
    }

    private void saveSign() {
        // Both callbacks first close the wait dialog opened below.
        SaveSignLogic logic = new SaveSignLogic() {

            @Override
            public void updateUIBySucess(ImageUpLoadResult result) {
                dismissDialog();
                // Putting the constant first means a null msg falls through to the failure branch
                // instead of throwing.
                if ("ok".equals(result.msg)) {
                    List<String> liS = result.contents;
                    String signPath = listToString(liS, ',');
                    Intent intent = new Intent();
                    intent.putExtra("sign_path", signPath);
                    // The caller receives result code 2, not RESULT_OK, together with the
                    // comma-joined paths.
                    setResult(2, intent);
                    showConfirmFinishDialog("发送成功");
                } else {
                    showConfirmDialog("提示", "上传失败");
                }

            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                dismissDialog();
                dealErrorMsg(result);
            }
        };
        showWaitDialog("上传中...");
        // The whole bitmap, including watermark and date, is encoded and sent as the "myfile"
        // property of a JSON string.
        String imageString = ImageUtils.bitmapToBase64(baseBitmap);
        JsonObject msg = new JsonObject();
        msg.addProperty("myfile", imageString);
        logic.save(msg.toString(), signUrl);

    }

    /**
     * 处理错误码
     *
     * @param result 错误返回结果
     */
    protected void dealErrorMsg(RequestBaseResult result) {
        // These three error codes show the server's emsg in a one-button alert whose click
        // handlers do nothing. Other codes fall through to the HTTP-based message below.
        switch (result.ecode) {
            case 110001:
            case 110002:
            case 110003:
                showAlertDialog(false, "提示", result.emsg, new String[]{"确定"},
                        new CustomAlertDialog.DialogButtonClickListener() {

                            @Override
                            public void positiveButtonClick() {
                            }

                            @Override
                            public void neutralButtonClick() {

                            }

                            @Override
                            public void negativeButtonClick() {

                            }
                        }
                );
                break;
            default:
                // For httpCode −1 the general msg is shown. For 500 a fixed service-error text is
                // shown. Any other status shows emsg as received.
                switch (result.httpCode) {
                    case -1:
                        result.emsg = result.msg;
                        break;
                    case 500:
                        result.emsg = "系统服务异常";
                        break;
                }

                String msg = result.emsg;
                showConfirmDialog("提示", msg);
                break;

        }
    }

}
