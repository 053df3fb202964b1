// Stand-in for the ViewPagerIndicator widget (its library is not served): only the type that PostHolder casts to.
package it.xabaras.android.viewpagerindicator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ViewPagerIndicator extends LinearLayout {

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
