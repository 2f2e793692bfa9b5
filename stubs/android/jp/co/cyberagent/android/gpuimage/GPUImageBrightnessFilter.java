// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter (GPUImage needs OpenGL ES, absent here):
// filters here only hold their parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {
    private final float brightness;

    public GPUImageBrightnessFilter(float brightness) {
        this.brightness = brightness;
    }
}
