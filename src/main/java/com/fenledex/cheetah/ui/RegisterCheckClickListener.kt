/*
 * Decides which screen follows the confirm button of a dialog shown from Share2Activity. The
 * register type in the app config picks which contact detail of the current user must be present
 * before withdrawal. The dialog is dismissed after either screen is started. Both configEntity and
 * userEntity are read with !!, so the click throws if either is still null.
 */
package com.fenledex.cheetah.ui

import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils

import com.fenledex.cheetah.MainApplication

/**
 * After the dialog is confirmed, opens RegisterBindActivity if the user lacks the contact detail
 * the register type needs, otherwise Share2WithdrawActivity.
 */
class RegisterCheckClickListener(private val mOwner: Share2Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val application: MainApplication = mOwner.application
        val registerType: Int = application.configEntity!!.registerType
        if (registerType == 1) {
            if (TextUtils.isEmpty(application.userEntity!!.email)) {
                mOwner.startActivity(Intent(mOwner.activity, RegisterBindActivity::class.java))
            } else mOwner.startActivity(Intent(mOwner.activity, Share2WithdrawActivity::class.java))
        } else if (registerType == 2) {
            if (TextUtils.isEmpty(application.userEntity!!.mobile)) {
                mOwner.startActivity(Intent(mOwner.activity, RegisterBindActivity::class.java))
            } else mOwner.startActivity(Intent(mOwner.activity, Share2WithdrawActivity::class.java))
        } else {
            // Any register type other than 1 or 2, such as 0, sends the user to binding only when
            // both email and mobile are empty; having either one goes straight to withdrawal.
            if (TextUtils.isEmpty(application.userEntity!!.email) &&
                    TextUtils.isEmpty(mOwner.application.userEntity!!.mobile)) {
                mOwner.startActivity(Intent(mOwner.activity, RegisterBindActivity::class.java))
            } else mOwner.startActivity(Intent(mOwner.activity, Share2WithdrawActivity::class.java))
        }
        dialog.dismiss()
    }
}
