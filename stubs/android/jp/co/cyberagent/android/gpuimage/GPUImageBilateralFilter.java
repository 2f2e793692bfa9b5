// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageBilateralFilter (GPUImage needs OpenGL ES, absent here):
// filters here only hold their parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBilateralFilter extends GPUImageFilter {
    private final float distanceNormalizationFactor;

    public GPUImageBilateralFilter(float distanceNormalizationFactor) {
        this.distanceNormalizationFactor = distanceNormalizationFactor;
    }
}
