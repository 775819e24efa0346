/*
 * Runs one of two repeating display updates chosen by id, reaching the shared outer object through
 * the captured task. Id 0 counts the user's exptimes seconds down on a label, decrementing once
 * per run, and handles expiry. Id 1 shrinks a view's width to animate a bar. The id must match the
 * captured type (InitOverTimeTask for 0, ConnectTimerTask for 1) or the cast throws.
 */
package com.fenledex.cheetah

internal class MainActivityTimerRunnable(
    private val id: kotlin.Int,
    private val captured: kotlin.Any
) : java.lang.Runnable {
  public override fun run() {
    when (id) {
      0 ->
          if ((captured as com.fenledex.cheetah.InitOverTimeTask).outer.application.userEntity != null && (captured as com.fenledex.cheetah.InitOverTimeTask).outer.application.userEntity!!.exptimes >= 1) {
            val seconds: kotlin.Long = (captured as com.fenledex.cheetah.InitOverTimeTask).outer.application.userEntity!!.exptimes
            val tvOverTime: android.widget.TextView = (captured as com.fenledex.cheetah.InitOverTimeTask).outer.binding.tvOverTime
            val builder: java.lang.StringBuilder = java.lang.StringBuilder()
            builder.append("剩余 ")
            val timeStr: kotlin.String = if (seconds <= 0) {
              "0秒"
            } else {
              // Splits the count into days, hours, minutes and seconds: 90061 gives 1天, and the
              // 3661 left gives 01小时01分钟01秒. Parts below a day are padded to two digits and
              // skipped at zero, except seconds, so 3600 gives 01小时00秒.
              var s : kotlin.Long = seconds / (60 * 60) / 24
              var ts : kotlin.String = ""
              if (s >= 1) {
                ts += "${s}天"
              }

              s = (seconds % (60 * 60 * 24)) / (60 * 60) // 小时
              if (s >= 1) {
                ts += "${java.lang.String.format("%02d", s)}小时"
              }

              s = (seconds % (60 * 60 * 24) % (60 * 60)) / 60 // 分钟
              if (s >= 1) {
                ts += "${java.lang.String.format("%02d", s)}分钟"
              }

              s = (seconds % (60 * 60 * 24) % (60 * 60)) % 60 // 秒数
              if (s >= 0) {
                ts += "${java.lang.String.format("%02d", s)}秒"
              }
              ts
            }
            builder.append(timeStr)
            tvOverTime.setText(builder.toString())
            (captured as com.fenledex.cheetah.InitOverTimeTask).outer.application.userEntity!!.exptimes--
          } else {
            (captured as com.fenledex.cheetah.InitOverTimeTask).outer.binding.tvOverTime.setText("已到期")
            // Reached on each run while there is no user or exptimes is below 1, so the label, the
            // optional stop and a new UserLoginRunnable repeat every run.
            if ((captured as com.fenledex.cheetah.InitOverTimeTask).outer.state.canStop) {
              (captured as com.fenledex.cheetah.InitOverTimeTask).outer.stopConnectForAnimation()
            }
            (captured as com.fenledex.cheetah.InitOverTimeTask).outer.application.executorService.execute(com.fenledex.cheetah.UserLoginRunnable((captured as com.fenledex.cheetah.InitOverTimeTask).outer))
          }
      1 -> {
        val params: android.widget.LinearLayout.LayoutParams = (captured as com.fenledex.cheetah.ConnectTimerTask).outer.binding.viewHide.getLayoutParams() as android.widget.LinearLayout.LayoutParams
        // Steps 10 px per run: 25, 15, 5, then -5 resets to 70 dp, so the bar loops.
        params.width -= 10
        if (params.width < 0) {
          params.width = androidx.transition.ViewGroupUtilsApi14.dip2px((captured as com.fenledex.cheetah.ConnectTimerTask).outer.activity, 70f)
        }
        (captured as com.fenledex.cheetah.ConnectTimerTask).outer.binding.viewHide.setLayoutParams(params)
      }
      else -> throw kotlin.NullPointerException()
    }
  }
}
