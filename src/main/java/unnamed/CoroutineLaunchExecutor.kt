/*
 * Adapts Executor to coroutines. Each execute call launches a new GlobalScope coroutine whose
 * block wraps the command, with the block type picked by id, and returns without waiting for it.
 * The four shared instances fix ids 0 to 3, one per block type, and any other id throws.
 */
package unnamed

import kotlinx.coroutines.launch

internal class CoroutineLaunchExecutor(private val id: kotlin.Int) : java.util.concurrent.Executor {
  public override fun execute(command: java.lang.Runnable) {
    when (id) {
      // No context is passed, so the coroutine runs on Dispatchers.Default and is not tied to any
      // lifecycle.
      0 -> kotlinx.coroutines.GlobalScope.launch(block = com.github.shadowsocks.CoreInitLaunch1(command))
      1 -> kotlinx.coroutines.GlobalScope.launch(block = com.github.shadowsocks.CoreInitLaunch2(command))
      2 -> kotlinx.coroutines.GlobalScope.launch(block = com.github.shadowsocks.database.PrivateDatabaseLaunch(command))
      3 -> kotlinx.coroutines.GlobalScope.launch(block = com.github.shadowsocks.database.PublicDatabaseLaunch(command))
      else -> throw kotlin.NullPointerException()
    }
  }

  public companion object {
    @JvmField
    public val instance1: unnamed.CoroutineLaunchExecutor = unnamed.CoroutineLaunchExecutor(id = 0)

    @JvmField
    public val instance2: unnamed.CoroutineLaunchExecutor = unnamed.CoroutineLaunchExecutor(id = 1)

    @JvmField
    public val instance3: unnamed.CoroutineLaunchExecutor = unnamed.CoroutineLaunchExecutor(id = 2)

    @JvmField
    public val instance4: unnamed.CoroutineLaunchExecutor = unnamed.CoroutineLaunchExecutor(id = 3)
  }
}
