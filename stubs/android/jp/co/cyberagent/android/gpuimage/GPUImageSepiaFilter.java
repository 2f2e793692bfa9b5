// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter (GPUImage needs OpenGL ES, absent here):
// filters here only hold their parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSepiaFilter extends GPUImageFilter {
    private float intensity = 1f;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
