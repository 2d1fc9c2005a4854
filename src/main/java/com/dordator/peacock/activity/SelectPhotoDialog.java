/*
 * Shows a full-width pop-up that lets the user take a photo or pick photos from the gallery, then
 * hands the kept file names back to its caller. onClick starts either the gallery picker (request
 * ALBU, capped at photoNum) or the camera (request PHOTO) and stores a matching TakePhoto helper
 * in function. onActivityResult gathers names into pathList through addPath, which keeps a name
 * only if function can load it as a bitmap. After it handles a result the screen finishes:
 * RESULT_OK with "photo_path" if any name was kept, otherwise RESULT_CANCELED. function is written
 * out in onSaveInstanceState and rebuilt through TakePhoto.restore in onCreate.
 */
package com.dordator.peacock.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.dordator.peacock.R;
import com.dordator.peacock.utility.FileOperate;
import com.dordator.peacock.utility.Log;
import com.dordator.peacock.utility.TakePhoto;
import com.dordator.peacock.utility.Utils;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>文件描述：选取照片的弹出框窗口</p>
 *
 */
public class SelectPhotoDialog extends BaseActivity {
    public final static String TAG = "SelectPhotoDialog";
    /**
     * onActivityResult tells camera and gallery results apart only by these two request codes, so
     * they must stay distinct.
     */
    private final int PHOTO = 1;
    private final int ALBU = 2;
    /**
     * Passed as the second argument to function.getPhoto when addPath checks that a picture can be
     * loaded.
     */
    private final int size = 100;
    /**
     * The most photos the gallery picker is asked for. It comes from the "photoNum" extra and
     * defaults to 1 when the caller sends none.
     */
    private int photoNum = 0;
    /**
     * Holds bare file names, not full paths. It becomes the "photo_path" result and is never
     * cleared, because the screen finishes after it handles a result.
     */
    ArrayList<String> pathList = new ArrayList<>();
    TakePhoto function;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_photo);
        overridePendingTransition(R.anim.select_photo_in,R.anim.select_photo_out);
        // 设置宽度
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // The window is widened to the screen's pixel width so the dialog-styled screen spans the
        // whole width.
        lp.width =  Utils.getScreenWidthPX(this);
        this.getWindow().setAttributes(lp);
        initData();
        // The picker or the camera may return to a recreated screen; their result is read through
        // function.
        function = TakePhoto.restore(savedInstanceState, PHOTO);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved until a button has created a helper.
        if (function != null) {
            function.save(outState);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        photoNum = this.getIntent().getIntExtra("photoNum", 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity, rather than being consumed by a child view, closes
        // the pop-up with the reversed animation pair.
        finish();
        overridePendingTransition(R.anim.select_photo_out,R.anim.select_photo_in);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            this.overridePendingTransition(R.anim.select_photo_out,R.anim.select_photo_in);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onClick(int vId) {
        super.onClick(vId);
        switch (vId) {
            case R.id.pickPhoto: {// 相册
                CommonUtils.launchActivityForResult(SelectPhotoDialog.this,
                        PhotoSelectorActivity.class, ALBU, photoNum);
                // The helper is created with the gallery code so that a later save and restore
                // keeps that mode.
                function = new TakePhoto(ALBU);
                break;
            }
            case R.id.takePhoto:// 照相
                function = new TakePhoto(PHOTO);
                // The camera is pointed at a fixed cache directory. Whether the capture worked is
                // later judged only by whether that file exists.
                Intent intent = function.setIntent("/sdcard/huaxiaOaCache/picture/",0);
                startActivityForResult(intent, PHOTO);
                break;
            case R.id.cancel:// 取消
                finish();
                this.overridePendingTransition(R.anim.select_photo_out,R.anim.select_photo_in);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path;
        switch (requestCode) {
            case PHOTO: {// 照相

                // The resultCode is not checked here. A name is added only when the file the
                // helper expects is on disk.
                if (new File(function.getFileName()).exists()) {
                    path = function.getName();
                    addPath(path);
                }
                break;
            }
            case ALBU://相册
            {
                if (resultCode == RESULT_OK) {
                    @SuppressWarnings("unchecked")
                    List<PhotoModel> photos = (List<PhotoModel>) data
                            .getExtras().getSerializable("photos");
                    // With no photos the method returns here, before the result is set and before
                    // finish.
                    if (photos == null || photos.isEmpty()) {
                        return;
                    }

                    for (PhotoModel photo : photos) {
                        String imagePath = photo.getOriginalPath();
                        // Each copy gets a millisecond-timestamp name, for example
                        // 1234567890123.jpg, written into the same cache directory the camera
                        // uses.
                        path = Long.toString(System
                                .currentTimeMillis())
                                + ".jpg";
                        String name = "/sdcard/huaxiaOaCache/picture/" + path;
                        // 图片拷贝到指定的目录
                        FileOperate.copyfile(imagePath, name, false);
                        // Only copies that really landed on disk are offered to addPath. As in the
                        // camera branch, only the bare name is stored.
                        if (new File(name).exists()) {
                            addPath(path);
                        }
                    }
                }
                break;
            }

        }

        // A single kept photo is enough for RESULT_OK. Otherwise the caller sees a cancellation.
        if (pathList.size() > 0) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("photo_path", pathList);
            SelectPhotoDialog.this.setResult(RESULT_OK, intent);
        } else {

            SelectPhotoDialog.this.setResult(RESULT_CANCELED);
        }

        finish();
    }

    /**
     * 添加信息
     *
     * @param path 路径
     */
    private void addPath(String path) {

        Log.log(TAG, "path------------->" + path);

        // A null name is ignored. A name whose bitmap cannot be loaded is dropped, and the user is
        // asked to choose again.
        if (path != null) {
            Bitmap bm = function.getPhoto(path, size);
            if (bm != null) {
                pathList.add(path);//添加路径
            } else {
                showConfirmDialog(null, "添加失败，请重新选择。");
            }
        }
    }

}
