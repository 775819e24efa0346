/*
 * Resolves data binding objects for three layouts by translating an Android layout id into a
 * private code, checking the root view's tag, and constructing the matching binding class.
 * INTERNAL_LAYOUT_ID_LOOKUP holds the id-to-code table, filled once in the static block; both
 * getDataBinder overloads read it, while getLayoutId performs the reverse mapping from tag to
 * layout id.
 */
package com.fenledex.cheetah;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.android.tools.r8.GeneratedOutlineSupport;
import com.fenledex.cheetah.databinding.ActivityComputerBindingImpl;
import com.fenledex.cheetah.databinding.ActivityGuideBindingImpl;
import com.fenledex.cheetah.databinding.ActivityMainBindingImpl;
import com.huiguo.faster.R;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Codes start at 1 because SparseIntArray.get returns 0 for absent keys, which getDataBinder
     * treats as an unknown layout.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_computer, 1);

        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_guide, 2);

        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, 3);

    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // No other mapper is chained, so the list is returned empty; the capacity of 1 only
        // presizes it.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // For R.layout.activity_guide this gives 2; any id missing from the table gives 0, and the
        // method falls through to return null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // A root without a tag cannot be matched to its layout, so it fails with a
            // RuntimeException instead of returning null.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1: {
                    // Only this exact tag is accepted; a tag such as "layout/activity_computer_1"
                    // reaches the exception below, whose message includes the received tag.
                    if("layout/activity_computer_0".equals(tag)) {
                        return new ActivityComputerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(GeneratedOutlineSupport.outline12("The tag for activity_computer is invalid. Received: ", tag));
                }
                case  2: {
                    if("layout/activity_guide_0".equals(tag)) {
                        return new ActivityGuideBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(GeneratedOutlineSupport.outline12("The tag for activity_guide is invalid. Received: ", tag));
                }
                case  3: {
                    if("layout/activity_main_0".equals(tag)) {
                        return new ActivityMainBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(GeneratedOutlineSupport.outline12("The tag for activity_main is invalid. Received: ", tag));
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before views[0] would be read.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first view's tag is checked; even a known layout with a tag ends at return
            // null, since no case here builds a binding from several roots.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * Maps a root tag back to its layout, for example "layout/activity_main_0" to
     * R.layout.activity_main. Unknown tags give 0.
     */
    @Override
    public int getLayoutId(String tag) {
        if ("layout/activity_computer_0".equals(tag)) {
            return R.layout.activity_computer;
        }
        if ("layout/activity_guide_0".equals(tag)) {
            return R.layout.activity_guide;
        }
        if ("layout/activity_main_0".equals(tag)) {
            return R.layout.activity_main;
        }
        return 0;
    }

    /**
     * No layout declares a variable, so only id 0, the name every mapper reserves for "all", is
     * known.
     */
    @Override
    public String convertBrIdToString(int localId) {
        return localId == 0 ? "_all" : null;
    }

}
