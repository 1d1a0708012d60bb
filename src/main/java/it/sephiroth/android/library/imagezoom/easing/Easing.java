package it.sephiroth.android.library.imagezoom.easing;

/**
 * Interface definition used to implement some Animations
 * 
 */
public interface Easing {
    /**
     * Ease in and out.
     */
    public double easeInOut(double t, double b, double c, double d);
    
    /**
     * Ease out.
     */
    public double easeOut(double t, double b, double c, double d);
}
