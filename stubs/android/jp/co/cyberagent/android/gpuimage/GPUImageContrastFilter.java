// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter (GPUImage needs OpenGL ES, absent here):
// filters here only hold their parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {
    private float contrast;

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }
}
