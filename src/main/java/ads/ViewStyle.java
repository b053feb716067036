/*
 * Plain holder for four edge values and a background colour drawable.
 */
package ads;

import android.graphics.drawable.ColorDrawable;

public class ViewStyle {
    public float top, right, bottom, left;
    public ColorDrawable background;
}
