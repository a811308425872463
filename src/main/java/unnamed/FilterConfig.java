/*
 * Pairs a colour matrix with a flag that is set from whether the matrix is null.
 */
package unnamed;

/**
 * A filter's effect: a 4x5 colour matrix in ColorMatrix order, or none for the original.
 */
public class FilterConfig {

    public boolean isOriginal;
    public float[] colorMatrix;

    public FilterConfig(float[] colorMatrix) {
        // isOriginal is set only here; assigning colorMatrix later leaves it unchanged.
        this.isOriginal = colorMatrix == null;
        this.colorMatrix = colorMatrix;
    }
}
