/*
 * Handles the clicks of the main screen's drawer and home controls in one listener class; the
 * action depends on the id it was built with and the MainActivity it captured. Most drawer entries
 * either call doRegisterOrMyInfo() or start a plain activity, then close the start drawer. The
 * connect, line and proxy-mode controls first consult showOverTime(), and the connect control also
 * checks the current line's endtime, before acting. Results of the line and proxy screens and of
 * the camera permission request return to MainActivity under request codes 3, 4 and 7. An id
 * outside 0 to 21 throws NullPointerException.
 */
package com.fenledex.cheetah

internal class MainDrawerClickListener(
    private val id: kotlin.Int,
    private val captured: kotlin.Any
) : android.view.View.OnClickListener {
  public override fun onClick(view: android.view.View) {
    when (id) {
      // Ids 0, 1 and 12 share this behaviour: doRegisterOrMyInfo() decides where to go, and the
      // drawer is closed afterwards so it is not left open behind the next screen.
      0 -> {
        (captured as com.fenledex.cheetah.MainActivity).doRegisterOrMyInfo()
        (captured as com.fenledex.cheetah.MainActivity).binding.drawerLayout.closeDrawer(android.view.Gravity.START)
      }
      1 -> {
        (captured as com.fenledex.cheetah.MainActivity).doRegisterOrMyInfo()
        (captured as com.fenledex.cheetah.MainActivity).binding.drawerLayout.closeDrawer(android.view.Gravity.START)
      }
      // Ids 2 to 9 each start one screen from the activity context and then close the drawer; 5
      // and 6 both open Share2Activity.
      2 -> {
        (captured as com.fenledex.cheetah.MainActivity).startActivity(android.content.Intent((captured as com.fenledex.cheetah.MainActivity).activity, com.fenledex.cheetah.ui.BuyPanelActivity::class.java))
        (captured as com.fenledex.cheetah.MainActivity).binding.drawerLayout.closeDrawer(android.view.Gravity.START)
      }
      3 -> {
        (captured as com.fenledex.cheetah.MainActivity).startActivity(android.content.Intent((captured as com.fenledex.cheetah.MainActivity).activity, com.fenledex.cheetah.ui.InvitationRewardActivity::class.java))
        (captured as com.fenledex.cheetah.MainActivity).binding.drawerLayout.closeDrawer(android.view.Gravity.START)
      }
      4 -> {
        (captured as com.fenledex.cheetah.MainActivity).startActivity(android.content.Intent((captured as com.fenledex.cheetah.MainActivity).activity, com.fenledex.cheetah.ui.ComputerActivity::class.java))
        (captured as com.fenledex.cheetah.MainActivity).binding.drawerLayout.closeDrawer(android.view.Gravity.START)
      }
      5 -> {
        (captured as com.fenledex.cheetah.MainActivity).startActivity(android.content.Intent((captured as com.fenledex.cheetah.MainActivity).activity, com.fenledex.cheetah.ui.Share2Activity::class.java))
        (captured as com.fenledex.cheetah.MainActivity).binding.drawerLayout.closeDrawer(android.view.Gravity.START)
      }
      6 -> {
        (captured as com.fenledex.cheetah.MainActivity).startActivity(android.content.Intent((captured as com.fenledex.cheetah.MainActivity).activity, com.fenledex.cheetah.ui.Share2Activity::class.java))
        (captured as com.fenledex.cheetah.MainActivity).binding.drawerLayout.closeDrawer(android.view.Gravity.START)
      }
      7 -> {
        (captured as com.fenledex.cheetah.MainActivity).startActivity(android.content.Intent((captured as com.fenledex.cheetah.MainActivity).activity, com.fenledex.cheetah.ui.FeedbackActivity::class.java))
        (captured as com.fenledex.cheetah.MainActivity).binding.drawerLayout.closeDrawer(android.view.Gravity.START)
      }
      8 -> {
        (captured as com.fenledex.cheetah.MainActivity).startActivity(android.content.Intent((captured as com.fenledex.cheetah.MainActivity).activity, com.fenledex.cheetah.ui.LanguageActivity::class.java))
        (captured as com.fenledex.cheetah.MainActivity).binding.drawerLayout.closeDrawer(android.view.Gravity.START)
      }
      9 -> {
        (captured as com.fenledex.cheetah.MainActivity).startActivity(android.content.Intent((captured as com.fenledex.cheetah.MainActivity).activity, com.fenledex.cheetah.ui.MessageListActivity::class.java))
        (captured as com.fenledex.cheetah.MainActivity).binding.drawerLayout.closeDrawer(android.view.Gravity.START)
      }
      // Opens the start drawer with animation and unlocks it, so swipe gestures work on it from
      // then on, until other code changes the lock mode.
      10 -> {
        (captured as com.fenledex.cheetah.MainActivity).binding.drawerLayout.openDrawer(android.view.Gravity.START, true)
        (captured as com.fenledex.cheetah.MainActivity).binding.drawerLayout.setDrawerLockMode(androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_UNLOCKED, androidx.core.view.GravityCompat.START)
      }
      11 -> {
        (captured as com.fenledex.cheetah.MainActivity).startActivity(com.fenledex.cheetah.ui.LoginActivity.getIntent((captured as com.fenledex.cheetah.MainActivity).activity, 2))
        (captured as com.fenledex.cheetah.MainActivity).binding.drawerLayout.closeDrawer(android.view.Gravity.START)
      }
      12 -> {
        (captured as com.fenledex.cheetah.MainActivity).doRegisterOrMyInfo()
        (captured as com.fenledex.cheetah.MainActivity).binding.drawerLayout.closeDrawer(android.view.Gravity.START)
      }
      13 -> {
        // Without camera permission this only asks for it under request code 7, so the capture
        // screen is not started on this click; the activity's permission callback must handle code
        // 7 to continue. The drawer closes in both branches.
        if (android.content.pm.PackageManager.PERMISSION_GRANTED != androidx.core.content.ContextCompat.checkSelfPermission((captured as com.fenledex.cheetah.MainActivity).activity, android.Manifest.permission.CAMERA)) {
          androidx.core.app.ActivityCompat.requestPermissions((captured as com.fenledex.cheetah.MainActivity), arrayOf(android.Manifest.permission.CAMERA), 7)
        } else {
          (captured as com.fenledex.cheetah.MainActivity).startCaptureActivityForResult()
        }
        (captured as com.fenledex.cheetah.MainActivity).binding.drawerLayout.closeDrawer(android.view.Gravity.START)
      }
      // Does nothing when there is no current line.
      14 -> if ((captured as com.fenledex.cheetah.MainActivity).application != null && (captured as com.fenledex.cheetah.MainActivity).application.currentLineEntity != null) {
        // When the line's endtime, in epoch milliseconds, is not in the future, showOverTime()
        // gets a chance to take over, and the toggle is skipped only if it returns true. Otherwise
        // isConnected picks start or stop, so repeated taps alternate.
        if ((captured as com.fenledex.cheetah.MainActivity).application.currentLineEntity!!.endtime <= java.lang.System.currentTimeMillis() && (captured as com.fenledex.cheetah.MainActivity).showOverTime()) {
          return
        }
        if (!(captured as com.fenledex.cheetah.MainActivity).isConnected) {
          (captured as com.fenledex.cheetah.MainActivity).startConnectForAnimation()
        } else {
          (captured as com.fenledex.cheetah.MainActivity).stopConnectForAnimation()
        }
      }
      // Ids 15 and 16 open LineActivity and ProxyModelActivity for a result only when
      // showOverTime() returns false; their results come back under codes 3 and 4.
      15 -> if (!(captured as com.fenledex.cheetah.MainActivity).showOverTime()) {
        (captured as com.fenledex.cheetah.MainActivity).startActivityForResult(android.content.Intent((captured as com.fenledex.cheetah.MainActivity), com.fenledex.cheetah.ui.LineActivity::class.java), 3)
      }
      16 -> if (!(captured as com.fenledex.cheetah.MainActivity).showOverTime()) {
        (captured as com.fenledex.cheetah.MainActivity).startActivityForResult(android.content.Intent((captured as com.fenledex.cheetah.MainActivity), com.fenledex.cheetah.ui.ProxyModelActivity::class.java), 4)
      }
      // Ids 17 to 21 act without touching the drawer: 17 and 20 open BuyPanelActivity, and 18 and
      // 21 open Share2Activity.
      17 -> (captured as com.fenledex.cheetah.MainActivity).startActivity(android.content.Intent((captured as com.fenledex.cheetah.MainActivity).activity, com.fenledex.cheetah.ui.BuyPanelActivity::class.java))
      18 -> (captured as com.fenledex.cheetah.MainActivity).startActivity(android.content.Intent((captured as com.fenledex.cheetah.MainActivity).activity, com.fenledex.cheetah.ui.Share2Activity::class.java))
      // Only requires the application to be set
      19 -> (captured as com.fenledex.cheetah.MainActivity).application!!
      20 -> (captured as com.fenledex.cheetah.MainActivity).startActivity(android.content.Intent((captured as com.fenledex.cheetah.MainActivity).activity, com.fenledex.cheetah.ui.BuyPanelActivity::class.java))
      21 -> (captured as com.fenledex.cheetah.MainActivity).startActivity(android.content.Intent((captured as com.fenledex.cheetah.MainActivity).activity, com.fenledex.cheetah.ui.Share2Activity::class.java))
      else -> throw kotlin.NullPointerException()
    }
  }
}
