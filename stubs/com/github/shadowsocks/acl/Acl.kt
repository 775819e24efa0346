// Stand-in for shadowsocks-android's core acl.Acl: only the location of a named ACL file (no rule parsing).
package com.github.shadowsocks.acl

import android.content.Context
import com.github.shadowsocks.Core
import java.io.File

object Acl {
    fun getFile(name: String, context: Context = Core.deviceStorage): File = File(context.noBackupFilesDir, "$name.acl")
}
