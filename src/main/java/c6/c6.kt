package c6

import android.app.Activity
import android.content.Intent
import app.fileselector.FlexibleHolder
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener

interface f_2

interface g_2 {
    fun a(response: a_2?)
}

class h_2(private val api: FlexibleHolder, private val requestCode: Int, private val callback: g_2) :
    ActivityResultListener {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != this.requestCode) {
            return false
        }
        val uri = data?.data
        callback.a(if (resultCode == Activity.RESULT_OK && uri != null) api.readSelectedFile(uri) else null)
        return true
    }
}

data class a_2(
    val path: String,
    val mimeType: String?,
    val name: String?,
    val size: Int,
    val bytes: ByteArray,
    val error: k_2?,
)

data class k_2(val code: j_2, val message: String)

enum class j_2 { ILLEGAL_ARGUMENT_EXCEPTION }

class l_2(val a: List<String>, val b: List<*>)
