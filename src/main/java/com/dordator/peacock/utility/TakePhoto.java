/*
 * Turns a camera or gallery request into a resized photo and a thumbnail on storage. setIntent
 * chooses a folder and a timestamped .jpg name, and save and restore carry that folder and name
 * across a recreated screen. After the camera returns, a getPhotos overload decodes that file and
 * scales it to a target width, using the rotation degree that ImageTools reads. It writes the
 * result back over the same file and saves a thumb_ copy beside it. The remaining methods shrink a
 * given image either by side length (300 or 800 pixels) or by JPEG size in kilobytes. The bitmap,
 * newBitmap, attachment and path fields are scratch state that each call overwrites, and
 * getAttachment returns what the last getPhoto or getThumbPhoto call stored.
 */
package com.dordator.peacock.utility;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dordator.peacock.model.AttachmentEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TakePhoto {
    private int REQUEST_CODE;
    /**
     * The folder is joined to names by plain concatenation, so it must end with a separator;
     * getPhoto and getThumbPhoto(String) replace it with the fixed cache folder.
     */
    private String path;
    private String name;
    private int size;
    private File destination;
    private String fileName;
    AttachmentEntity attachment;
    Bitmap bitmap, newBitmap;

    public AttachmentEntity getAttachment() {
        return attachment;
    }

    public TakePhoto(int RequestCode) {
        REQUEST_CODE = RequestCode;

        // Only the last level of the fixed folder is created; the empty .nomedia file tells
        // Android's media scanner to skip the folder, and a failure to create it is printed and
        // ignored.
        File fileDir = new File("/sdcard/huaxiaOaCache/picture/");
        if (!fileDir.exists() || !fileDir.isDirectory()) {
            fileDir.mkdir();
        }
        File nomedia = new File(fileDir, ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public int getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public Intent setIntent(String inPath, int code) {
        this.path = inPath;
        name = Long.toString(System.currentTimeMillis()) + ".jpg";
        fileName = path + name;
        if (!new File(inPath).exists()) {
            new File(inPath).mkdirs();
        }
        destination = new File(fileName);
        Intent intent = null;
        // Code 0 makes the camera write its full-size picture straight to destination; code 1
        // opens the gallery picker, whose choice comes back in the result data rather than at
        // fileName; any other code returns null.
        if (code == 0) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destination));
        } else if (code == 1) {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        return intent;
    }

    /**
     * Keeps the folder and name that setIntent chose, so that a screen recreated while the camera
     * or the picker is open reads their result through restore.
     */
    public void save(Bundle outState) {
        outState.putString("photoPath", path);
        outState.putString("photoName", name);
    }

    /** The instance that save kept, or null when nothing was kept. */
    public static TakePhoto restore(Bundle savedInstanceState, int requestCode) {
        if (savedInstanceState == null || !savedInstanceState.containsKey("photoName")) {
            return null;
        }
        TakePhoto function = new TakePhoto(requestCode);
        function.path = savedInstanceState.getString("photoPath");
        function.name = savedInstanceState.getString("photoName");
        function.fileName = function.path + function.name;
        return function;
    }

    public AttachmentEntity getPhotos() {

        try {
            // The decode is reduced by a power of two to at most 1000 wide; be then scales the
            // side that is horizontal after rotation to 800. At degree 0, 1000x750 gives be 1.25
            // and 800x600; at degree 90, be is 750/800, and about 1067x800 turns to 800 wide.
            // Smaller photos are scaled up.
            bitmap = revitionImageSize(fileName, 1000);
            int degree = ImageTools.readPictureDegree(fileName);
            float be = 800.0f;
            if (degree == 90 || degree == 270) {
                be = bitmap.getHeight() / be;
            } else {
                be = bitmap.getWidth() / be;
            }
            newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / be,
                    bitmap.getHeight() / be, degree);

            bitmap.recycle();
            ImageTools.savePhotoToSDCard(newBitmap, path, name, 90);
            // ThumbnailUtils crops a centred square whose side is three eighths of the width,
            // 300x300 for an 800-wide photo. It is saved at quality 50; the full photo has already
            // overwritten the original at quality 90.
            Bitmap bitmapThumb = ThumbnailUtils.extractThumbnail(newBitmap, newBitmap.getWidth()*3/8, newBitmap.getWidth()*3/8);

            ImageTools.savePhotoToSDCard(bitmapThumb, path, "thumb_" + name, 50);
            bitmapThumb.recycle();
            newBitmap.recycle();

            // Both bitmaps are freed by now, so the entity carries only the photo and thumbnail
            // paths; an IOException gives null.
            AttachmentEntity entity = new AttachmentEntity();
            entity.setName(name);
            entity.setUrl(fileName);
            entity.setUrlPre(path + "thumb_" + name);
            return entity;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same pipeline with maxWidth in place of 800, except that the thumbnail keeps the aspect
     * ratio (800x600 becomes 300x225), and newBitmap is returned without being recycled, for the
     * caller to use.
     */
    public Bitmap getPhotos(int maxWidth) {

        try {
            bitmap = revitionImageSize(fileName, 1000);
            int degree = ImageTools.readPictureDegree(fileName);
            float be = maxWidth;
            if (degree == 90 || degree == 270) {
                be = bitmap.getHeight() / be;
            } else {
                be = bitmap.getWidth() / be;
            }
            newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / be,
                    bitmap.getHeight() / be, degree);

            bitmap.recycle();
            ImageTools.savePhotoToSDCard(newBitmap, path, name, 90);
            Bitmap bitmapThumb = ImageTools.zoomBitmap(newBitmap, newBitmap.getWidth() * 3 / 8, newBitmap.getHeight() * 3 / 8, 0);

            ImageTools.savePhotoToSDCard(bitmapThumb, path, "thumb_" + name, 50);
            bitmapThumb.recycle();
            return newBitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A bitmap wider than 300 is shrunk to 300 wide: 1200x900 gives be 4 and 300x225. It
     * overwrites the same file at quality 100, and attachment gets no preview url.
     */
    public Bitmap getThumbPhoto(String path0, String fileName) {
        bitmap = BitmapFactory.decodeFile(path0 + fileName);
        if (bitmap.getWidth() > 300) {
            float be = bitmap.getWidth() / 300f;
            newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / be,
                    bitmap.getHeight() / be, 0);
        } else {
            newBitmap = bitmap;
        }
        ImageTools.savePhotoToSDCard(newBitmap, path0, fileName, 100);

        attachment = new AttachmentEntity();
        attachment.setName(fileName);
        attachment.setUrl(path0 + fileName);
        return newBitmap;
    }

    public Bitmap getPhoto(String photoName, int maxSize) {

        path = "/sdcard/huaxiaOaCache/picture/";
        String srcPath = path + photoName;
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // 获取待上传图片宽高
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        newOpts.inJustDecodeBounds = false;
        Log.log("AAA", "W:" + w + "H:" + h);

        // 如果宽高超过了800
        if (w > 800 || h > 800) {
            // inSampleSize takes the truncated ratio: 2000x1500 gives be 2.5, sample 2 and a
            // 1000x750 decode. That decode is still over 800, so the second check reads outWidth
            // and outHeight, which now hold the decoded size, and zooms by 1.25 to 800x600.
            float be = 0f;

            if (w > h) {
                be = (float) w / (float) 800;

            } else {
                be = (float) h / (float) 800;

            }

            // 按比例缩小
            newOpts.inSampleSize = (int) be;
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
            Bitmap mBitmap = BitmapFactory.decodeFile(srcPath, newOpts);
            int degree = ImageTools.readPictureDegree(srcPath);
            bitmap = ImageTools.rotaingImageView(degree, mBitmap);

            if (newOpts.outWidth > 800 || newOpts.outHeight > 800) {
                if (newOpts.outWidth > newOpts.outHeight) {
                    be = (float) newOpts.outWidth / (float) 800;
                } else {
                    be = (float) newOpts.outHeight / (float) 800;
                }
                Log.log("AAA", "B:" + be);
                newBitmap = ImageTools.zoomBitmap(bitmap,
                        bitmap.getWidth() / be, bitmap.getHeight() / be, 0);
                Log.log("AAA", "newBitmap:" + newBitmap.getWidth() + "newBitmap:" + newBitmap.getHeight());

            } else {
                newBitmap = bitmap;
            }
        } else {
            bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
            newBitmap = bitmap;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        // 循环判断如果压缩后图片是否大于maxSize kb,大于继续压缩
        newBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 质量压缩方法

        // Size counts whole kilobytes by integer division, and quality drops by 10 per pass; with
        // maxSize 200, 350 KB at 100 and 240 KB at 90 lead to 80 if that yields 180 KB.
        while (baos.toByteArray().length / 1024 > maxSize) {
            baos.reset();
            options -= 10;// 每次都减少10
            newBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }

        try {
            // The result overwrites the source file; a write error is only printed, and the bitmap
            // is still returned and recorded in attachment.
            FileOutputStream fos = new FileOutputStream(srcPath);
            fos.write(baos.toByteArray());

            fos.flush();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.log("AAA", "" + newBitmap.getByteCount());
        attachment = new AttachmentEntity();
        attachment.setName(photoName);
        attachment.setUrl(path + photoName);

        return newBitmap;
    }

    /**
     * The longer side is capped at 800 with one factor for both sides: 1200x1600 gives be 2 and
     * 600x800. It is saved over the file at quality 100, with no rotation and no quality loop.
     */
    public Bitmap getThumbPhoto(String fileName) {
        path = "/sdcard/huaxiaOaCache/picture/";
        bitmap = BitmapFactory.decodeFile(path + fileName);
        if (bitmap.getWidth() > 800 || bitmap.getHeight() > 800) {
            float be = 0f;
            if (bitmap.getWidth() > bitmap.getHeight()) {
                be = (float) bitmap.getWidth() / (float) 800;
            } else {
                be = (float) bitmap.getHeight() / (float) 800;
            }
            newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / be,
                    bitmap.getHeight() / be, 0);
        } else {
            newBitmap = bitmap;
        }

        ImageTools.savePhotoToSDCard(newBitmap, path, fileName, 100);

        attachment = new AttachmentEntity();
        attachment.setName(fileName);
        attachment.setUrl(path + fileName);
        return newBitmap;
    }

    /**
     * The sample is the integer ratio of the longer side to 800, so 2400x1800 gives 3; when width
     * equals height, neither branch runs and be stays 1.
     */
    public Bitmap getimage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 获取待上传图片宽高
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;//这里设置高度为800f
        float ww = 800f;//这里设置宽度为800f
        int be = 1;//be=1表示不缩放
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }

        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;//设置缩放比例
        //重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return compressImage(bitmap);//压缩好比例大小后再进行质量压缩

    }

    /**
     * Quality falls in steps of 10 until the JPEG is at most 100 whole kilobytes; those bytes are
     * decoded into a new bitmap, and the input image is left untouched.
     */
    public Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        Log.log("AAA", "image:" + image.getByteCount());
        while (baos.toByteArray().length / 1024 > 100) {    //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            options -= 10;//每次都减少10
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
        }
        Log.log("AAA", "图片大小＿" + baos.toByteArray().length);
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        Log.log("AAA", "Bitmap:" + image.getByteCount());
        return bitmap;
    }

    /**
     * The bounds pass uses up the stream, so the file is opened again. i is the smallest shift
     * that brings the width within maxWidth: 4000 with 1000 stops at i 2 and sample 4. Height is
     * ignored, and if the bounds pass fails, outWidth is -1, so i is 0 and the decode may return
     * null.
     */
    public Bitmap revitionImageSize(String path, int maxWidth) throws IOException {

        InputStream in = new FileInputStream(new File(path));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int i = 0;
        Bitmap bitmap = null;
        for (; ; ) {
            // 按2的幂次缩小，直到宽度不超过maxWidth
            if (options.outWidth >> i <= maxWidth) {
                in = new FileInputStream(new File(path));
                options.inSampleSize = (int) Math.pow(2.0D, i);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
                break;
            }
            i += 1;
        }
        return bitmap;
    }
}
