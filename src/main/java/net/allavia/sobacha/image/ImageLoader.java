/*
 * Shows remote images in ImageViews through an LRU cache that is keyed by URL and sized in bytes.
 * displayWithCallback serves a live cached bitmap at once. Otherwise it puts an optional
 * placeholder copy on the view and fetches the image: Direct Message media goes through
 * DirectMessageImageTask, and the rest goes through the shared OkHttp client, which buffers,
 * downsamples and optionally crops it to a circle. OkHttp results reach the UI thread through
 * deliver, which caches, displays and reports them. Each view update first checks that the view's
 * tag still equals the URL, so the caller must set that tag before calling.
 */
package net.allavia.sobacha.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.SobaChaApplication;
import net.allavia.sobacha.twitter.callback.Callback;
import net.allavia.sobacha.twitter.media.MediaItem;
import net.allavia.sobacha.twitter.media.MediaSourceType;
import net.allavia.sobacha.data.account.Account;
import net.allavia.sobacha.util.AppSettings;
import net.allavia.sobacha.util.FeatureSupport;

/**
 * ツイートに含まれる画像をダウンロードするクラスです。
 *
 */
public class ImageLoader implements BitmapLimits {
    /**
     * 画像をキャッシュとして保持する最大メモリサイズ。
     */
    private final static int cacheSize = AppSettings.isHighPerformance() ? 10 * 1024 * 1024 : 3 * 1024 * 1024;
    /**
     * 画像URLをキーとしてダウンロードした画像を保持する、データサイズが制限されたオブジェクトです。
     */
    private androidx.collection.LruCache<String, Bitmap> bitmapCache = new androidx.collection.LruCache<String, Bitmap>(cacheSize) {
        @Override
        protected int sizeOf(String key, Bitmap image) {
            // Charges each entry its pixel bytes, so cacheSize is a byte budget: an 800x600
            // RGB_565 bitmap costs 1600 x 600 = 960,000 bytes, so about three of them fit in the 3
            // MB budget.
            return image.getRowBytes() * image.getHeight();
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldImage, Bitmap newImage) {
            // キャッシュから外れた画像を破棄する
            if (oldImage != null && !oldImage.isRecycled()) {
                // Runs on eviction and also when put replaces an entry or remove drops one, so a
                // cached bitmap can be recycled later; the readers below check isRecycled before
                // using one.
                oldImage.recycle();
            }
        }
    };
    /**
     * 画像デコード用のクラスです。
     *
     */
    private BitmapDecoder decoder;
    /**
     * HTTP通信用のクライアントです。
     *
     */
    private OkHttpClient httpClient;
    /**
     * 画像データを保持するコンテキストです。
     *
     */
    private Context context;
    /**
     * ダイレクトメッセージの画像取得に使うアカウントです。
     */
    private Account account;
    /**
     * サークルアバターを有効にするかどうかです。
     */
    private boolean circleAvatars;
    /**
     * 画像読み込み中の代替画像です。
     */
    private Bitmap placeholder;

    /**
     * インスタンスを作成します。
     *
     * @param context 画像データを保持するコンテキスト
     * @param account ダイレクトメッセージの画像取得に使うアカウント
     */
    public ImageLoader(Context context, Account account) {
        // Requires the application object to be SobaChaApplication; the cast throws otherwise.
        SobaChaApplication app = (SobaChaApplication) context.getApplicationContext();

        this.context = context;
        this.httpClient = app.getHttpClient();
        this.decoder = new BitmapDecoder();
        this.account = account;

        // Circular cropping needs both this flag and the per-call circle flag.
        this.circleAvatars = FeatureSupport.isSupported();
        // Decoded once; each load works on its own copy, since the copies get cropped and
        // recycled.
        this.placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_light);
    }

    /**
     * Returns a new circular bitmap and recycles source, so callers pass a copy or a bitmap they
     * no longer need.
     */
    private Bitmap makeCircular(Bitmap source) {
        // ARGB_8888 because the corners outside the circle must be transparent, which RGB_565
        // cannot hold.
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        // アバターの描画に使うPaint
        final Paint circlePaint = new Paint();

        // アバターの外接四角形のサイズを計算
        final Rect dst = new Rect(0, 0, source.getWidth(), source.getHeight());

        // アンチエイリアスを有効化
        circlePaint.setAntiAlias(true);

        // Bitmapの透明色を設定
        canvas.drawARGB(0, 0, 0, 0);

        // Bitmapの描画領域に円を作成
        canvas.drawCircle(source.getWidth() / 2.0f, source.getHeight() / 2.0f, Math.min(source.getWidth(), source.getHeight()) / 2.0f, circlePaint);

        // 新しく描画する部分と既に描画されている部分(円)の重複部分を描画
        circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // dstの位置に画像を描画
        canvas.drawBitmap(source, dst, dst, circlePaint);

        // 利用し終えたBitmapをメモリ上から削除
        source.recycle();
        return bitmap;
    }

    private Bitmap maybeCircular(Bitmap source, boolean circular) {
        // A null from a failed decode passes through, so deliver reports failure.
        if (source == null) return null;
        else return circular ? makeCircular(source) : source;
    }

    private void deliver(final Callback callback, final Bitmap placeholder, final ImageView view, final Bitmap loaded, final String url, final boolean cache) {
        // Posts to the main thread because OkHttp callbacks run on its worker threads and views
        // may only be touched on the UI thread; loaded is cached or shown only if it is live and
        // the view's tag still equals url.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // placeholder here is the per-load copy passed in as loading, not the shared
                // field, and on failure it stays on the view.
                boolean hasErrorOccurred = loaded == null || loaded.isRecycled();
                boolean isRemoved = !hasErrorOccurred && !view.getTag().toString().equals(url);
                if (hasErrorOccurred || isRemoved) {
                    // 画像が破棄された場合やエラーが発生した可能性があるとき処理を終了する
                    if (callback != null) callback.onImageLoaded(false);
                    return;
                }

                // 生成したBitmapをキャッシュに追加
                if (cache && (bitmapCache.get(url) == null || bitmapCache.get(url).isRecycled())) {
                    // Reached only for cache-enabled loads with no live entry, because replacing a
                    // live entry would recycle it through entryRemoved.
                    bitmapCache.put(url, loaded);
                }

                // ImageViewに画像を表示
                view.setImageBitmap(loaded);

                // メモリを無駄に使わないため、読み込み中の画像はメモリから削除
                if (placeholder != null && !placeholder.isRecycled()) placeholder.recycle();

                // コールバックがある場合は処理を終了したことを通知
                if (callback != null) callback.onImageLoaded(true);
            }
        });
    }

    /**
     * ImageViewに画像を表示します。
     * <p>
     * 画像をキャッシュしている場合はキャッシュされている画像が表示されます。
     *
     * @param view    画像を表示するImageView
     * @param item    画像や動画などファイル情報
     * @param preview プレビュー画像を優先させる
     * @param circle  サークルアバター適用フラグ
     */
    public void display(final ImageView view, final MediaItem item, final boolean preview, final boolean circle) {
        displayWithCallback(view, item, preview, circle, null);
    }

    /**
     * 画像の読み込み完了後にコールバックも実行します。
     *
     * @param view     画像を表示するImageView
     * @param item     画像や動画などファイル情報
     * @param preview  プレビュー画像を優先させる
     * @param circle   サークルアバター適用フラグ
     * @param callback 画像読み込み完了コールバック
     */
    public void displayWithCallback(final ImageView view, final MediaItem item, final boolean preview, final boolean circle, final Callback callback) {
        // The same string is the cache key and the value compared with the view's tag.
        final String url = item.getUrl(preview).toString();

        // キャッシュからBitmapを取得
        final Bitmap cache = bitmapCache.get(url);
        // A cache hit tells the callback at once whether the view shows it.
        if (cache != null && !cache.isRecycled()) {
            // URLが一致する場合のみ画像をImageViewに表示
            if (view.getTag().toString().equals(url)) {
                view.setImageBitmap(cache);
            }
            if (callback != null) callback.onImageLoaded(view.getTag().toString().equals(url));

            // キャッシュの画像を表示したら
            // 以降の処理は終了
            return;
        }

        final Bitmap loading;

        // ダウンロード中の代替画像を設定
        if (preview || circle) {
            // A placeholder is used only for preview or circle loads; the mutable RGB_565 copy
            // keeps the shared placeholder intact when this copy is cropped or later recycled.
            loading = maybeCircular(placeholder.copy(Bitmap.Config.RGB_565, true), circleAvatars && circle);
        } else {
            loading = null;
        }

        // URLが一致する場合のみ画像をImageViewに表示
        if (loading != null && view.getTag().toString().equals(url)) {
            view.setImageBitmap(loading);
        }

        // Direct Message media goes through the account's Twitter client in
        // DirectMessageImageTask; that path never caches or crops the result.
        if (item.getSourceType() == MediaSourceType.TWITTER_DM) {
            AsyncTask<Void, Void, Bitmap> task = new DirectMessageImageTask(context, account, view, url) {
                @Override
                public void onImageLoaded(boolean succeeded) {
                    // On failure the loading bitmap stays on the view, as in deliver, so it is
                    // kept.
                    if (succeeded && loading != null && !loading.isRecycled()) loading.recycle();
                    // コールバックがある場合は処理を終了したことを通知
                    if (callback != null) callback.onImageLoaded(succeeded);
                }
            };
            // 非同期で画像ダウンロードを行いImageViewに表示
            if (AppSettings.isHighPerformance()) {
                // Runs in parallel on the shared pool when high performance is on; execute() runs
                // tasks one after another.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        } else {
            // 送信先のURLを設定
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.get();
            Request request = builder.build();

            // リクエストを生成して送信
            httpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Runs on an OkHttp worker thread; success and each handled failure end in
                    // deliver.
                    ResponseBody body = response.body();
                    if (response.isSuccessful() && body != null) {
                        // レスポンスで受け取ったデータをInputStreamで取得
                        InputStream is = body.byteStream();

                        // InputStreamからbyte配列を作成
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();

                        int length;
                        // The body is buffered into memory because each of the two decode passes
                        // needs the whole data and the network stream can be read only once.
                        byte[] buffer = new byte[256];
                        try {
                            while ((length = is.read(buffer, 0, buffer.length)) != -1) {
                                baos.write(buffer, 0, length);
                            }
                        } catch (IOException e) {
                            // A timeout or a reset mid-body is reported as failure rather than
                            // decoding partial data.
                            e.printStackTrace();
                            is.close();
                            baos.close();
                            // URLが一致する場合のみ画像をImageViewに表示
                            deliver(callback, loading, view, null, url, false);
                            return;
                        }

                        is.close();
                        // 読み込んだデータをbyte配列に変換
                        byte[] data = baos.toByteArray();
                        baos.close();

                        // Two ByteArrayInputStreams replay the same bytes, and getSampleSize runs
                        // before decodeSampled. A 1600x1200 image at maxSize 800 gets size 2 and
                        // decodes to 800x600; an undecodable body yields null, which deliver
                        // treats as failure.
                        try {
                            // 取得したInputStreamからBitmapを生成
                            Bitmap b = decoder.decodeSampled(
                                    new ByteArrayInputStream(data),
                                    decoder.getSampleSize(new ByteArrayInputStream(data), maxSize));

                            // URLが一致する場合のみ画像をImageViewに表示
                            deliver(callback, loading, view, maybeCircular(b, circleAvatars && circle), url, preview || circle);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // URLが一致する場合のみ画像をImageViewに表示
                            deliver(callback, loading, view, null, url, false);
                        }
                    } else {
                        // The unread body is closed so its connection goes back to the pool.
                        response.close();
                        // URLが一致する場合のみ画像をImageViewに表示
                        deliver(callback, loading, view, null, url, false);
                    }
                }

                // Covers connection failures and cancelled calls; the loading copy stays on the
                // view.
                @Override
                public void onFailure(Call call, IOException e) {
                    // URLが一致する場合のみ画像をImageViewに表示
                    deliver(callback, loading, view, null, url, false);
                }
            });
        }
    }
}
