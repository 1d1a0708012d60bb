package net.allavia.sobacha.image;

import net.allavia.sobacha.util.AppSettings;

/**
 * ビットマップの制限を設定します。
 *
 */
public interface BitmapLimits {
    /**
     * 読み込める最大のBitmapサイズです。
     * <p>
     * 単位はピクセルです。
     */
    public final static int maxSize = AppSettings.isHighPerformance() ? 1600 : 800;
}
