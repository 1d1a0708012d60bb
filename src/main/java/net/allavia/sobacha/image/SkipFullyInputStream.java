/*
 * Wraps a stream so skip keeps going until the requested count is reached or the stream ends,
 * where the wrapped stream's skip may stop short.
 */
package net.allavia.sobacha.image;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * InputStream の skip メソッドは指定されたバイト数をスキップできなかった場合、読み飛ばしたバイト数を返す。
 * つまり、読み飛ばすつもりのバイト数とスキップされたバイト数のあいだでの比較が必要。
 */
class SkipFullyInputStream extends FilterInputStream {

    SkipFullyInputStream(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long skip) throws IOException {
        long totalSkipped = 0;
        while(skip > totalSkipped) {
            long skipped = in.skip(skip - totalSkipped);
            // When skip makes no progress, one byte is read to tell a stall from the end. On -1
            // the loop ends and the shorter count is returned.
            if(skipped == 0) {
                int ret = read();
                if(ret >= 0) {
                    skipped = 1;
                } else {
                    break;
                }
            }
            totalSkipped += skipped;
        }

        return totalSkipped;
    }
}
