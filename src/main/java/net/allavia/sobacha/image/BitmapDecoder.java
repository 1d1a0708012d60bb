/*
 * Turns an image stream into a downscaled Bitmap in two BitmapFactory passes: getSampleSize reads
 * only the header to pick a power-of-two sample size, and decodeSampled decodes the pixels at that
 * size. Each pass closes what it reads, so each pass needs its own stream.
 */
package net.allavia.sobacha.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.allavia.sobacha.util.AppSettings;

/**
 * ダウンロードした画像からBitmapインスタンスを生成するクラスです。
 *
 */
class BitmapDecoder {

    /**
     * Bitmapの縮小サイズを計算します。
     *
     * @param width   Bitmapの幅
     * @param height  Bitmapの高さ
     * @param maxSize 最大サイズ
     * @return 2の累乗のサンプリングレート
     */
    private int calculateSampleSize(int width, int height, int maxSize) {
        int sampleSize = 1;
        if (height > maxSize || width > maxSize) {
            // Doubles while both sides exceed maxSize: 3000x2000 at 800 goes 1, 2, 4 and stops at
            // 4 (750x500), but 1000x700 stays at 1.
            while ((height / sampleSize) > maxSize && (width / sampleSize) > maxSize) {
                sampleSize *= 2;
            }
        }

        return sampleSize;
    }

    /**
     * 画像の縮小サイズを取得します。
     *
     * @param rs 画像を読み込むInputStream
     * @return Bitmapの縮小サイズ
     * @throws IOException 読み込みに失敗したとき
     */
    int getSampleSize(InputStream rs, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so no pixel memory is used; on a failed decode the bounds
        // are -1, which gives size 1.
        options.inJustDecodeBounds = true;

        FilterInputStream is = new SkipFullyInputStream(rs);
        BitmapFactory.decodeStream(is, null, options);
        is.close();

        return calculateSampleSize(options.outWidth, options.outHeight, maxSize);
    }

    /**
     * InputStreamを画像ファイルとして読み込んで、縮小してBitmapにします。
     *
     * @param rs         画像を読み込むInputStream
     * @param sampleSize Bitmapの縮小サイズ
     * @return <code>rs</code> から生成したBitmap
     * @throws IOException 読み込みに失敗したとき
     */
    Bitmap decodeSampled(InputStream rs, int sampleSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        if (!AppSettings.isHighPerformance()) {
            // RGB_565 uses 2 bytes per pixel instead of the default 4 and has no alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }

        FilterInputStream is = new SkipFullyInputStream(rs);
        Bitmap b = BitmapFactory.decodeStream(is, null, options);
        is.close();

        return b;
    }
}
