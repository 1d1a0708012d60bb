package it.sephiroth.android.library.imagezoom.d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap at its own pixel size. A null bitmap gives a 0x0 drawable.
 */
public class a_2 extends Drawable {
    protected Bitmap a;
    protected int c;
    protected int d;
    protected Paint b;
    
    public a_2( final Bitmap bitmap ) {
        a = bitmap;
        if( null != a ) {
            c = a.getWidth();
            d = a.getHeight();
        } else {
            c = 0;
            d = 0;
        }
        b = new Paint();
        b.setDither( true );
        // Filtering smooths the bitmap when the canvas scales it.
        b.setFilterBitmap( true );
    }
    
    @Override
    public void draw( final Canvas canvas ) {
        // A recycled bitmap cannot be drawn, so it is skipped instead of failing.
        if( null != a && !a.isRecycled() ) {
            Paint localPaint = b;
            // Drawn at the origin without scaling; any zoom comes from the canvas matrix.
            canvas.drawBitmap( a, 0, 0, localPaint );
        }
    }
    
    @Override
    public int getIntrinsicHeight() {
        return d;
    }
    
    @Override
    public int getIntrinsicWidth() {
        return c;
    }
    
    @Override
    public int getMinimumHeight() {
        return d;
    }
    
    @Override
    public int getMinimumWidth() {
        return c;
    }
    
    @Override
    public int getOpacity() {
        // Always translucent, whether or not the bitmap has alpha.
        return PixelFormat.TRANSLUCENT;
    }
    
    @Override
    public void setAlpha( final int alpha ) {
        b.setAlpha( alpha );
    }
    
    @Override
    public void setColorFilter( final ColorFilter cf ) {
        b.setColorFilter( cf );
    }
    
    /**
     * Returns the bitmap object associated to this Drawable
     */
    public Bitmap a() {
        return this.a;
    }
}
