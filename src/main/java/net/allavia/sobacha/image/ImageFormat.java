package net.allavia.sobacha.image;

//画像フォーマットの enum
public enum ImageFormat {
    JPEG,
    PNG,
    /**
     * Anything that is neither JPEG nor PNG. ImageResizer saves it as JPEG.
     */
    OTHER
}
