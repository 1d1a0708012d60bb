package it.sephiroth.android.library.imagezoom.c;

/**
 * Interface definition used to implement some Animations
 * 
 */
public interface b_2 {
    /**
     * Ease in and out.
     */
    public double a(double t, double b, double c, double d);
    
    /**
     * Ease out.
     */
    public double b(double t, double b, double c, double d);
}
