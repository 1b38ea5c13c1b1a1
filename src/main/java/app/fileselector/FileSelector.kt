/*
 * Turns a file-pick activity result into a FileResponse. FileResultListener claims results for its
 * own request code and reads the picked Uri through the holder. FileCopies copies picked content
 * into a fresh cache subfolder and returns the copy's path. FileResponse and FileSelectorError
 * carry the outcome back through FileResultCallback.
 */
package app.fileselector

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener
import java.io.File
import java.io.IOException
import java.nio.file.Files

interface FileSelectorApi

interface FileResultCallback {
    fun onResult(response: FileResponse?)
}

class FileResultListener(private val api: FlexibleHolder, private val requestCode: Int, private val callback: FileResultCallback) :
    ActivityResultListener {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Other codes return false so another listener can claim the result.
        if (requestCode != this.requestCode) {
            return false
        }
        val uri = data?.data
        // A cancelled result or one without a Uri yields null, yet the result still counts as
        // handled.
        callback.onResult(if (resultCode == Activity.RESULT_OK && uri != null) api.readSelectedFile(uri) else null)
        return true
    }
}

data class FileResponse(
    val path: String,
    val mimeType: String?,
    val name: String?,
    val size: Int,
    val bytes: ByteArray,
    val error: FileSelectorError?,
)

data class FileSelectorError(val code: ErrorCode, val message: String)

enum class ErrorCode { ILLEGAL_ARGUMENT_EXCEPTION }

class FileTypes(val mimeTypes: List<String>, val extensions: List<*>)

object FileCopies {
    // Copies the picked content into a new folder under the cache folder, named as the provider names it.
    fun copyToCache(context: Context, uri: Uri): String {
        val resolver = context.contentResolver
        // The first row's display name wins; a null or empty cursor falls back to the Uri's last
        // path segment.
        val name =
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            } ?: uri.lastPathSegment ?: throw IOException("The selected file has no name.")
        // A new folder per call keeps two picks with the same name apart.
        val folder = Files.createTempDirectory(context.cacheDir.toPath(), "selected").toFile()
        val file = File(folder, name)
        // The name must resolve directly inside the folder: for "../escape.txt" the canonical
        // parent is the cache folder itself, so the copy is refused.
        if (file.canonicalFile.parentFile != folder.canonicalFile) {
            throw IllegalArgumentException("Trying to open a file outside the cache folder: $name")
        }
        val input = resolver.openInputStream(uri) ?: throw IOException("Unable to read $uri")
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file.path
    }
}
