// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter (GPUImage needs OpenGL ES, absent here):
// filters here only hold their parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {
}
