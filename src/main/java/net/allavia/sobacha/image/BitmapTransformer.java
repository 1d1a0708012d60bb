/*
 * Makes new bitmaps from existing ones, either scaled into a square box or rotated. Each method
 * recycles its input when a new bitmap replaces it, so callers must use only the returned bitmap.
 */
package net.allavia.sobacha.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

//Bitmap クラスの変換を担う
//縮小やリサイズなど
public class  BitmapTransformer {
    /**
     * Fits the bitmap into a dtl by dtl box and keeps its aspect ratio, so the longer side becomes
     * dtl. For example, 4000x3000 with dtl 1600 gives hf = 0.75 and a 1600x1200 result.
     */
    Bitmap scale(Bitmap bitmap, int dtl) {//dtl: degree of thumbnail length
        final int height = bitmap.getHeight();
        final int width = bitmap.getWidth();

        float wf = 1.0f;    //wf: width factor
        float hf = 1.0f;

        if (width < height) {
            wf = (float) width / (float) height;
        } else {
            hf = (float) height / (float) width;
        }

        int tw = (int) (dtl * wf);  //tw: thumbnail width
        int th = (int) (dtl * hf);

        Bitmap resizedBitmap;
        // An image already inside the box is never enlarged. It is copied instead, so the input
        // can still be recycled below.
        if (height > th || width > tw) {    //元の画像がサムネイルよりも大きい場合だけリサイズ
            resizedBitmap = Bitmap.createScaledBitmap(bitmap, tw, th, true);
        } else {
            Bitmap.Config config = bitmap.getConfig();
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            resizedBitmap = bitmap.copy(config, true);
        }

        //元のbitmapは不要になるのでメモリから解放する
        //呼び出し側で元のbitmapを使い続けると不具合発生
        bitmap.recycle();
        return resizedBitmap;
    }

    public Bitmap rotate(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        //おなじインスタンスの場合はrecycleしない
        if (!bitmap.equals(rotatedBitmap)) {
            bitmap.recycle();
        }
        return rotatedBitmap;
    }
}
