/*
 * Data binding implementation for a layout with a ConstraintLayout root and no variables or
 * observed fields. The static table gives five view ids their slots in the bindings array. The
 * constructor passes those slots, cast to their widget types, to the base class, clears the root's
 * tag and tags the root. invalidateAll marks one dirty bit and requests a rebind,
 * hasPendingBindings reports any set bit, and executeBindings only clears the flags because the
 * layout binds nothing.
 */
package com.fenledex.cheetah.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huiguo.faster.R;

public class ActivityGuideBindingImpl extends ActivityGuideBinding {

    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The slot order differs from the base constructor's parameter order, so the constructor
        // passes slot 3 (btn_refresh), then 5 (imgLogo), 2 (tv_hint_content), 1 (tv_hint_title)
        // and 4 (tv_name).
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_hint_title, 1);
        sViewsWithIds.put(R.id.tv_hint_content, 2);
        sViewsWithIds.put(R.id.btn_refresh, 3);
        sViewsWithIds.put(R.id.tv_name, 4);
        sViewsWithIds.put(R.id.imgLogo, 5);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityGuideBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    private ActivityGuideBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[3]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * The initializer runs right after the super call, so every bit stays set until the
     * constructor's invalidateAll reduces the flags to 0x1; executeBindings later sets them to 0.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;
}
