package es.ralnovia.expensesonthegofree;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host setup for every run (named in robolectric.properties): a spinner that tells its listener of
 * a new selection when it lays out, as a device does, rather than inside setSelection (Robolectric's
 * own shadow), which would loop through the settings screen's listener that selects again.
 */
@Implements(AbsSpinner.class)
public class ShadowDeviceSpinner extends ShadowAbsSpinner {
    @RealObject private AbsSpinner spinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        reflector(SpinnerReflector.class, spinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface SpinnerReflector {
        @Direct
        void setSelection(int position);
    }
}
