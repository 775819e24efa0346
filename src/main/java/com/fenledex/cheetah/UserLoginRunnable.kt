/*
 * Logs the stored user in through the service and falls back to automatic registration. With no
 * user or an empty email it calls autoRegister(1) straight away. Otherwise it calls userLogin with
 * the stored email and password and accepts the result only when message.what is 10; any other
 * code triggers a fresh autoRegister(1). Nothing is sent to the activity's handler from here.
 */
package com.fenledex.cheetah

import android.text.TextUtils

/**
 * user login
 */
class UserLoginRunnable(private val activity: MainActivity) : Runnable {

    override fun run() {
        if (activity.application.alcedoService != null) {
            if (activity.application.userEntity == null) {
                activity.application.alcedoService!!.autoRegister(1)
            } else {
                if (TextUtils.isEmpty(activity.application.userEntity!!.email)) {
                    activity.application.alcedoService!!.autoRegister(1)
                } else {
                    val loginMessage = activity.application.alcedoService!!.userLogin(activity.application.userEntity!!.email,
                            activity.application.userEntity!!.loginPassword, 1)
                    when (loginMessage.what) {
                        10 -> {
                        }
                        else ->
                            activity.application.alcedoService!!.autoRegister(1)
                    }
                }
            }
        }
    }
}
