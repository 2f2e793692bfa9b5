// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageView (GPUImage needs OpenGL ES, absent here):
// here it is a plain View, only used as a type.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.view.View;

public class GPUImageView extends View {
    public GPUImageView(Context context) {
        super(context);
    }
}
