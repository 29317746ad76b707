/*
 * A check box that shows a state but takes no taps or focus of its own, so a touch passes through
 * to the gallery item around it.
 */
package imagetopdf.metadesign.gallerylib.utils.viewutils;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * The check box of a gallery item. It only shows the item's state: the item's own click does the
 * picking, so the box takes no clicks of its own.
 */
public class SmoothCheckBox extends AppCompatCheckBox {

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These run after super has applied the layout attributes, so a clickable or focusable
        // attribute in XML cannot turn taps back on.
        setClickable(false);
        setFocusable(false);
    }
}
