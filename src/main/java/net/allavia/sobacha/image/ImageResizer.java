/*
 * Makes a resized, correctly oriented copy of an image in the cache directory and returns its file
 * URI. resize decodes a sampled bitmap, scales it to the requested box and rotates JPEGs.
 * saveBitmap then compresses the bitmap into memory, writes it to a file and recycles it.
 */
package net.allavia.sobacha.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.allavia.sobacha.util.StoragePaths;

//画像のリサイズなどが必要になったとき
public class ImageResizer implements BitmapLimits{
    /**
     * Returns null if the cache directory can't be created, the format is neither JPEG nor PNG, or
     * writing fails. The bitmap is recycled on success and on IOException.
     */
    private Uri saveBitmap(Context context, Bitmap bitmap, String fileName, ImageFormat imageFormat) {
        String cacheDirPath = new StoragePaths().getCacheDirectory(context);
        File cacheDir = new File(cacheDirPath);
        if(!cacheDir.exists()) {
            // mkdir creates only the last level, so the cache path's parent must already exist.
            if(!cacheDir.mkdir()) {
                return null;
            }
        }

        //保存準備
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        String filePath = null;
        switch(imageFormat) {
            case JPEG:
                // 90 is the JPEG quality. PNG is lossless and ignores the value.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                filePath = cacheDirPath + "/" + fileName +".jpg";
                break;
            case PNG:
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
                filePath = cacheDirPath + "/" + fileName +".png";
                break;
            default:
                //ここにくることはないはず
                return null;
        }
        //ファイルに保存する
        try {
            bos.flush();
            final byte[] bitmapData = bos.toByteArray();
            bos.close();

            // Closed on every path, a failed write included.
            try (FileOutputStream fos = new FileOutputStream(filePath)) {
                fos.write(bitmapData);
            }
            bitmap.recycle();
            return Uri.fromFile(new File(filePath));
        } catch (IOException e) {
            e.printStackTrace();

            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return null;
        }
    }

    /**
     * Decodes with a 1600 sampling limit, then scales to fit a maxLength box. The same
     * resizedIndex overwrites the earlier file, so index 2 always writes resize_2.jpg or
     * resize_2.png.
     */
    public Uri resize(Context context, Uri imageUri, int maxLength, int resizedIndex) {
        BitmapLoader bitmapLoader = new BitmapLoader();
        Bitmap bitmap = bitmapLoader.loadSampled(context, imageUri, 1600);
        if (bitmap == null) {
            //ファイルが消されたりしているとnullになることがあるかもしれない
            //例：他のアプリでファイルストレージから画像が消される等
            return null;
        }

        BitmapTransformer bitmapTransformer = new BitmapTransformer();
        // scale recycles the sampled bitmap and returns a new one, hence the reassignment.
        bitmap = bitmapTransformer.scale(bitmap, maxLength);

        CameraHelper cameraHelper = new CameraHelper();
        ImageFormat imageFormat = cameraHelper.getImageFormat(context, imageUri);
        if (imageFormat == ImageFormat.JPEG) {
            bitmap = bitmapTransformer.rotate(bitmap, cameraHelper.getRotationDegree(context, imageUri));
        }

        String fileName = "resize_" + resizedIndex;
        //保存処理
        if (imageFormat == ImageFormat.PNG) {
            return saveBitmap(context, bitmap, fileName, ImageFormat.PNG);
        } else {
            //JPEGの場合
            return saveBitmap(context, bitmap, fileName, ImageFormat.JPEG);
        }
    }
}
