/*
 * Reads an image from a content URI as a reduced bitmap, opening the stream twice: once to work
 * out a sampling factor and once to decode with it. loadBitmap uses a 320 limit and also applies
 * the JPEG orientation rotation.
 */
package net.allavia.sobacha.image;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

//画像編集なしで単に画像を読み込みたいときのクラス
public class BitmapLoader extends BitmapDecoder implements BitmapLimits  {

    /**
     * Returns null if either open or read throws an IOException. maxSize is the limit handed to
     * getSampleSize.
     */
    public Bitmap loadSampled(Context context, Uri imageUri, int maxSize) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            InputStream inputStream1 = contentResolver.openInputStream(imageUri);
            int sampleSize = getSampleSize(inputStream1, maxSize);
            InputStream inputStream2 = contentResolver.openInputStream(imageUri);
            return decodeSampled(inputStream2, sampleSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    //縮小し、向きだけ正常にする
    public Bitmap loadBitmap(Context context, Uri imageUri) {
        CameraHelper cameraHelper = new CameraHelper();
        ImageFormat imageFormat = cameraHelper.getImageFormat(context, imageUri);

        Bitmap bitmap = loadSampled(context, imageUri, 320);

        // A JPEG that could not be read stays null, as other formats do.
        if(imageFormat == ImageFormat.JPEG && bitmap != null) {
            BitmapTransformer bitmapTransformer = new BitmapTransformer();
            // rotate recycles the sampled bitmap when it makes a new one, so only the returned
            // bitmap is valid.
            return bitmapTransformer.rotate(bitmap, cameraHelper.getRotationDegree(context, imageUri));
        } else {
            //JPEG以外は回転処理しない
            return bitmap;
        }
    }
}
