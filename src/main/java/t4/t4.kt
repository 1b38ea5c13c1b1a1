package t4

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.provider.OpenableColumns
import java.io.File
import java.io.IOException
import java.nio.file.Files
object ub {
    fun b(): Boolean = Looper.myLooper() == Looper.getMainLooper()
}

object j0_2 {
    fun c(initial: Any?) = b8.d_2(initial)
}

object k0_2 {
    // Copies the picked content into a new folder under the cache folder, named as the provider names it.
    fun b(context: Context, uri: Uri): String {
        val resolver = context.contentResolver
        val name =
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            } ?: uri.lastPathSegment ?: throw IOException("The selected file has no name.")
        val folder = Files.createTempDirectory(context.cacheDir.toPath(), "selected").toFile()
        val file = File(folder, name)
        if (file.canonicalFile.parentFile != folder.canonicalFile) {
            throw IllegalArgumentException("Trying to open a file outside the cache folder: $name")
        }
        val input = resolver.openInputStream(uri) ?: throw IOException("Unable to read $uri")
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file.path
    }
}
