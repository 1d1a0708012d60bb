/*
 * A Drawable that paints one bitmap at its natural size. The constructor records the bitmap's
 * dimensions once, and the size getters report those fixed values. Alpha and colour filter changes
 * are stored in a shared Paint that every later draw uses.
 */
package it.sephiroth.android.library.imagezoom.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class FastBitmapDrawable extends Drawable {
    protected Bitmap bitmap;
    protected int intrinsicWidth;
    protected int intrinsicHeight;
    protected Paint paint;
    
    public FastBitmapDrawable( final Bitmap bitmap ) {
        this.bitmap = bitmap;
        // A null bitmap gives a 0x0 drawable rather than failing.
        if( null != bitmap ) {
            intrinsicWidth = bitmap.getWidth();
            intrinsicHeight = bitmap.getHeight();
        } else {
            intrinsicWidth = 0;
            intrinsicHeight = 0;
        }
        // Dithering and bitmap filtering are set once here and stay on for every draw.
        paint = new Paint();
        paint.setDither( true );
        paint.setFilterBitmap( true );
    }
    
    @Override
    public void draw( final Canvas canvas ) {
        // Skips null or recycled bitmaps. The bitmap is drawn at the canvas origin without
        // scaling, so the drawable's bounds are not applied.
        if( null != bitmap && !bitmap.isRecycled() ) {
            canvas.drawBitmap( bitmap, 0, 0, paint );
        }
    }
    
    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }
    
    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }
    
    @Override
    public int getMinimumHeight() {
        // Minimum size equals the intrinsic size, so layouts are not told they can shrink the
        // drawable below the bitmap's dimensions.
        return intrinsicHeight;
    }
    
    @Override
    public int getMinimumWidth() {
        return intrinsicWidth;
    }
    
    @Override
    public int getOpacity() {
        // Always reports translucent, whatever the bitmap's alpha channel, so the framework never
        // treats it as opaque.
        return PixelFormat.TRANSLUCENT;
    }
    
    @Override
    public void setAlpha( final int alpha ) {
        paint.setAlpha( alpha );
    }
    
    @Override
    public void setColorFilter( final ColorFilter cf ) {
        paint.setColorFilter( cf );
    }
    
    /**
     * Returns the bitmap object associated to this Drawable
     */
    public Bitmap getBitmap() {
        return this.bitmap;
    }
}
