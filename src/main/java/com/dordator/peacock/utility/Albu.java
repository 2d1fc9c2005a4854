/*
 * Turns a gallery pick or a file path into a resized JPEG and a thumbnail, both written under a
 * directory prefix. setIntent must run first: it sets the directory prefix in path, a timestamp
 * file name in name and their concatenation in fileName, which every later save and the float
 * overload of getAlbus read. The decode methods share one pipeline. revitionImageSize subsamples
 * by a power of two, ImageTools.zoomBitmap scales to a target width, and
 * ImageTools.savePhotoToSDCard writes the image as name and the thumbnail as thumb_ plus name.
 * Failures show up as a null return.
 */
package com.dordator.peacock.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.dordator.peacock.model.AttachmentEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Albu {
    Bitmap myBitmap;
    private String path;
    private String name;
    private int size;
    private int REQUEST_CODE;
    private String fileName;
    private File destination;
    Bitmap newBitmap;
    Bitmap bitmap;
    AttachmentEntity attachment;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Albu(int requestCode) {
        this.REQUEST_CODE = requestCode;
    }

    /**
     * Returns an ACTION_PICK intent over external images and fixes the output name as the current
     * millisecond time plus .jpg. p is joined to the name with no separator, so it must end with
     * one.
     */
    public Intent setIntent(String p) {
        path = p;
        name = Long.toString(System.currentTimeMillis()) + ".jpg";
        fileName = p + name;
        Intent openAlbumIntent = new Intent(
                Intent.ACTION_PICK);
        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return openAlbumIntent;
    }

    /**
     * Resolves the picked content URI to a file path through the DATA column, then returns the
     * 800-wide bitmap that was saved. It returns null when the cursor or file is missing or
     * decoding fails.
     */
    public Bitmap getAlbus(Context context, Intent data) {
        Bitmap bm = null;
        ContentResolver resolver = context.getContentResolver();
        Uri originalUri = data.getData();
        Cursor cursor = resolver.query(originalUri, null, null, null, null);
        if (cursor == null)
            return null;
        String selectedPath;
        try {
            // The cursor is closed in finally before any decoding, so it is released even when the
            // column lookup throws.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            selectedPath = cursor.getString(column_index);
        } finally {
            cursor.close();
        }
        try {
            if (!new File(selectedPath).exists())
                return null;
            bm = revitionImageSize(selectedPath, 1000);
            // Paths containing teamtone skip the rescale: the subsampled bitmap is saved at
            // quality 100 and returned as is, and no thumbnail is written.
            if (selectedPath.contains("teamtone")) {
                ImageTools.savePhotoToSDCard(bm, path, name, 100);
                return bm;
            }
            if (bm != null) {
                // zoom makes the target width 800 and keeps the aspect ratio: a 1000x750 decode
                // gives zoom 1.25 and a target of 800x600.
                float zoom = bm.getWidth() / 800.0F;
                Bitmap bitmap1 = ImageTools.zoomBitmap(bm, bm.getWidth() / zoom, bm.getHeight() / zoom, 0);
                // Recycle only when zoomBitmap returned a new object; otherwise the bitmap about
                // to be saved and returned would be recycled.
                if (bm != bitmap1)
                    bm.recycle();
                //压缩图片，保存原图
                ImageTools.savePhotoToSDCard(bitmap1, path, name, 90);
                // The thumbnail is 3/8 of the scaled size in integer arithmetic, so 800x600
                // becomes 300x225.
                Bitmap bitmap_thumb = ImageTools.zoomBitmap(bitmap1, bitmap1.getWidth() * 3 / 8, bitmap1.getHeight() * 3 / 8, 0);
                //压缩图片，保存缩略图
                ImageTools.savePhotoToSDCard(bitmap_thumb, path, "thumb_" + name, 50);
                if (bitmap1 != bitmap_thumb)
                    bitmap_thumb.recycle();
                return bitmap1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 选择照片回调，按指定宽度缩放
     */
    public Bitmap getAlbus(Context context, float values) {

        // Re-reads the file at fileName set by setIntent and scales it to width values instead of
        // 800. With values 400 and a 1000-wide decode, zoom is 2.5 and the result is 400 wide.
        try {
            Bitmap bm = revitionImageSize(fileName, 1000);
            if (bm != null) {
                float zoom = bm.getWidth() / values;
                Bitmap bitmap1 = ImageTools.zoomBitmap(bm, bm.getWidth() / zoom, bm.getHeight() / zoom, 0);
                if (bm != bitmap1)
                    bm.recycle();
                //压缩图片，保存原图
                ImageTools.savePhotoToSDCard(bitmap1, path, name, 90);
                Bitmap bitmap_thumb = ImageTools.zoomBitmap(bitmap1, bitmap1.getWidth() * 3 / 8, bitmap1.getHeight() * 3 / 8, 0);
                //压缩图片，保存缩略图
                ImageTools.savePhotoToSDCard(bitmap_thumb, path, "thumb_" + name, 50);
                bitmap_thumb.recycle();
                return bitmap1;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes path with a power-of-two inSampleSize so the width is at most size. Only the width
     * is checked, so the height of a tall narrow image is not bounded.
     */
    public Bitmap revitionImageSize(String path,int size) throws IOException {
        // 取得图片尺寸
        InputStream temp = new FileInputStream(new File(path));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(temp, null, options);
        temp.close();
        // 计算2的幂次采样率，使宽度不超过size
        int i = 0;
        // Finds the smallest shift i with outWidth >> i <= size. Width 4000 and size 1000 give i =
        // 2, inSampleSize 4 and a 1000-wide bitmap.
        while (true) {
            if ((options.outWidth >> i) <= size) {
                break;
            }
            i += 1;
        }
        // A new stream is opened because the bounds pass consumed the previous one.
        InputStream temp1 = new FileInputStream(new File(path));
        options.inSampleSize = (int) Math.pow(2.0D, i);
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(temp1, null, options);
        } finally {
            temp1.close();
        }
        return bitmap;
    }

    /**
     * 选择照片回调
     */
    public AttachmentEntity getAlbus(Context context, String selectedPath) {
        // Runs the same pipeline for a known file path. The thumbnail here is a 300x300 center
        // crop from ThumbnailUtils.extractThumbnail, and the result is an entity holding name,
        // path + name and path + thumb_ + name rather than a bitmap.
        AttachmentEntity entity = new AttachmentEntity();
        try {
            if (!new File(selectedPath).exists())
                return null;
            Bitmap bm = revitionImageSize(selectedPath, 1000);
            if (bm != null) {
                float zoom = bm.getWidth() / 800.0F;
                Bitmap bitmap1 = ImageTools.zoomBitmap(bm, bm.getWidth() / zoom, bm.getHeight() / zoom, 0);
                if (bm != bitmap1)
                    bm.recycle();
                //压缩图片，保存原图
                ImageTools.savePhotoToSDCard(bitmap1, path, name, 90);
                Bitmap bitmap_thumb = ThumbnailUtils.extractThumbnail(bitmap1, 300, 300);
                //压缩图片，保存缩略图
                ImageTools.savePhotoToSDCard(bitmap_thumb, path, "thumb_" + name, 50);
                // Both bitmaps are recycled because only paths are returned; callers load the
                // saved files to display them.
                bitmap_thumb.recycle();
                bitmap1.recycle();
                entity.setName(name);
                entity.setUrl(path + name);
                entity.setUrlPre(path + "thumb_" + name);
                return entity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Combines the URI lookup of the Intent overload of getAlbus with the entity output of the
     * path overload. A null data URI or a null cursor also yields null.
     */
    public AttachmentEntity getAlbuEntity(Context context, Intent data) {
        AttachmentEntity entity = new AttachmentEntity();
        Bitmap bm = null;
        ContentResolver resolver = context.getContentResolver();
        Uri originalUri = data.getData();
        if (originalUri != null) {
            // The projection requests only the DATA column.
            String[] imgs = {MediaStore.Images.Media.DATA};
            Cursor cursor = resolver.query(originalUri, imgs, null, null, null);
            if (cursor != null) {
                String selectedPath;
                try {
                    cursor.moveToFirst();
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    selectedPath = cursor.getString(column_index);
                } finally {
                    cursor.close();
                }
                try {
                    if (!new File(selectedPath).exists())
                        return null;
                    bm = revitionImageSize(selectedPath, 1000);
                    if (bm != null) {
                        float zoom = bm.getWidth() / 800.0F;
                        Bitmap bitmap1 = ImageTools.zoomBitmap(bm, bm.getWidth() / zoom, bm.getHeight() / zoom, 0);
                        if (bm != bitmap1)
                            bm.recycle();
                        //压缩图片，保存原图
                        ImageTools.savePhotoToSDCard(bitmap1, path, name, 90);
                        Bitmap bitmap_thumb = ThumbnailUtils.extractThumbnail(bitmap1, 300, 300);
                        //压缩图片，保存缩略图
                        ImageTools.savePhotoToSDCard(bitmap_thumb, path, "thumb_" + name, 50);
                        bitmap_thumb.recycle();
                        bitmap1.recycle();
                        entity.setName(name);
                        entity.setUrl(path + name);
                        entity.setUrlPre(path + "thumb_" + name);
                        return entity;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
