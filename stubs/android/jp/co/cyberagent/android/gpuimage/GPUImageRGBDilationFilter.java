// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageRGBDilationFilter (GPUImage needs OpenGL ES, absent here):
// filters here only hold their parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageRGBDilationFilter extends GPUImageFilter {
    private final int radius;

    public GPUImageRGBDilationFilter(int radius) {
        this.radius = radius;
    }
}
