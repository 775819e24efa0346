/*
 * Binds the main screen's view tree to typed fields, with no data variables. A static table maps
 * 41 view ids to slots in a 42-slot array. The public constructor fills that array from the root
 * view, and the private constructor passes each slot to the parent binding, cast to its widget
 * type. Slot 0 is the root LinearLayout, kept here as mboundView0. One dirty-flag word drives the
 * rebind cycle: invalidateAll sets it and requests a rebind, executeBindings clears it, and
 * hasPendingBindings reports whether it is nonzero, with every access synchronized on the binding.
 */
package com.fenledex.cheetah.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huiguo.faster.R;

public class ActivityMainBindingImpl extends ActivityMainBinding  {

    /**
     * Maps each view id to its slot index in the bindings array. Indices run from 1 to 41 with no
     * gaps, so a 42-slot array holds them all plus slot 0 for the root. Adding a view needs a new
     * unused index here, a larger size in the constructor and a matching cast in the super call.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.drawer_layout, 1);
        sViewsWithIds.put(R.id.frame_content, 2);
        sViewsWithIds.put(R.id.main_status_bar, 3);
        sViewsWithIds.put(R.id.layout_title_bar, 4);
        sViewsWithIds.put(R.id.img_menu, 5);
        sViewsWithIds.put(R.id.v_user_1, 6);
        sViewsWithIds.put(R.id.tv_title, 7);
        sViewsWithIds.put(R.id.img_share, 8);
        sViewsWithIds.put(R.id.img_power, 9);
        sViewsWithIds.put(R.id.view_hide, 10);
        sViewsWithIds.put(R.id.layout_connect, 11);
        sViewsWithIds.put(R.id.tv_connect_status, 12);
        sViewsWithIds.put(R.id.layout_line_select, 13);
        sViewsWithIds.put(R.id.tv_current_line, 14);
        sViewsWithIds.put(R.id.layout_proxy_model, 15);
        sViewsWithIds.put(R.id.tv_proxy_model, 16);
        sViewsWithIds.put(R.id.layout_vip, 17);
        sViewsWithIds.put(R.id.tv_over_time, 18);
        sViewsWithIds.put(R.id.layout_share, 19);
        sViewsWithIds.put(R.id.layout_contact, 20);
        sViewsWithIds.put(R.id.tv_contact, 21);
        sViewsWithIds.put(R.id.btn_recharge, 22);
        sViewsWithIds.put(R.id.frame_menu, 23);
        sViewsWithIds.put(R.id.left_status_bar, 24);
        sViewsWithIds.put(R.id.layout_user_info, 25);
        sViewsWithIds.put(R.id.tv_account, 26);
        sViewsWithIds.put(R.id.tv_over_date, 27);
        sViewsWithIds.put(R.id.btn_op, 28);
        sViewsWithIds.put(R.id.v_user_2, 29);
        sViewsWithIds.put(R.id.layout_recharge, 30);
        sViewsWithIds.put(R.id.layout_invitation_reward, 31);
        sViewsWithIds.put(R.id.layout_computer, 32);
        sViewsWithIds.put(R.id.layout_invitation, 33);
        sViewsWithIds.put(R.id.layout_share2, 34);
        sViewsWithIds.put(R.id.layout_feedback, 35);
        sViewsWithIds.put(R.id.layout_language, 36);
        sViewsWithIds.put(R.id.layout_message, 37);
        sViewsWithIds.put(R.id.layout_switch_account, 38);
        sViewsWithIds.put(R.id.layout_bottom, 39);
        sViewsWithIds.put(R.id.layout_my_info, 40);
        sViewsWithIds.put(R.id.layout_scan, 41);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout mboundView0;

    public ActivityMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree under root and stores each view whose id is in
        // sViewsWithIds at its mapped index; for example, the view with R.id.img_menu lands in
        // bindings[5]. The 42 must be at least one more than the largest index, 41.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 42, null, sViewsWithIds));
    }
    private ActivityMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must follow the parent constructor's parameter order and each slot's real
        // widget type, since a wrong type throws ClassCastException when the screen is built. For
        // example, bindings[28], the view with R.id.btn_op, is the first Button passed.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[28]
            , (android.widget.Button) bindings[22]
            , (androidx.drawerlayout.widget.DrawerLayout) bindings[1]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.FrameLayout) bindings[23]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.LinearLayout) bindings[39]
            , (android.widget.LinearLayout) bindings[32]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[35]
            , (android.widget.LinearLayout) bindings[33]
            , (android.widget.LinearLayout) bindings[31]
            , (android.widget.LinearLayout) bindings[36]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[37]
            , (android.widget.LinearLayout) bindings[40]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[30]
            , (android.widget.LinearLayout) bindings[41]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.LinearLayout) bindings[34]
            , (android.widget.LinearLayout) bindings[38]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.LinearLayout) bindings[17]
            , (android.view.View) bindings[24]
            , (android.view.View) bindings[3]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[7]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[29]
            , (android.view.View) bindings[10]
            );
        // Slot 0 holds the root layout, which has no entry in sViewsWithIds, so it is read
        // directly here rather than through the table.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // This runs last so the first rebind is requested only after every field is assigned. It
        // also replaces the all-ones start value of mDirtyFlags with 1.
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means no observed field change asks for a rebind, since this layout
        // binds no observable values.
        return false;
    }

    @Override
    public void executeBindings() {
        // Clearing the flag under the same lock as invalidateAll makes hasPendingBindings turn
        // false once this runs. No view values are set here because the layout binds no
        // expressions.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
