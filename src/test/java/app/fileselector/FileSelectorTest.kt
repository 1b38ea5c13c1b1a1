/*
 * Robolectric tests drive the holder under test through a real plugin binding and a served content
 * Uri. A result for the request code becomes a FileResponse with a cache copy, a cancellation
 * gives null, and other codes are declined. Further tests cover an unbound holder, bad size or
 * name metadata, and how MIME types and an initial folder reach the Intent.
 */
package app.fileselector

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import io.flutter.embedding.engine.plugins.activity.HostActivityPluginBinding
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.ServedFiles

@RunWith(RobolectricTestRunner::class)
class FileSelectorTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val binding = HostActivityPluginBinding(activity)
    private val selector = FlexibleHolder(0, binding)
    private val uri = Uri.parse("content://${ServedFiles.AUTHORITY}/picked")
    private val responses = ArrayList<FileResponse?>()

    init {
        ServedFiles.serve()
    }

    /**
     * A null size drops the SIZE column, and listOfNotNull keeps the row the same length as the
     * columns.
     */
    private fun serve(name: String, size: Int?, content: String) {
        ServedFiles.columns = if (size == null) arrayOf(OpenableColumns.DISPLAY_NAME) else arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
        ServedFiles.row = listOfNotNull(name, size).toTypedArray()
        ServedFiles.bytes = content.toByteArray()
        ServedFiles.type = "text/plain"
    }

    @Test
    fun pickedFileComesBackThroughTheBinding() {
        serve("notes.txt", 5, "hello")
        selector.startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT), 7, object : FileResultCallback {
            override fun onResult(response: FileResponse?) { responses.add(response) }
        })
        assertEquals(7, shadowOf(activity).nextStartedActivityForResult.requestCode)

        assertTrue(binding.onActivityResult(7, Activity.RESULT_OK, Intent().setData(uri)))
        val picked = responses.single()!!
        assertEquals(listOf("text/plain", "notes.txt", 5, "hello"), listOf(picked.mimeType, picked.name, picked.size, String(picked.bytes)))
        // The copy lands under the activity's cache folder and holds the served bytes.
        assertTrue(picked.path.startsWith(activity.cacheDir.path))
        assertEquals("hello", File(picked.path).readText())

        // A cancelled result is still handled and yields null, while code 8 is declined and adds
        // no response.
        assertTrue(binding.onActivityResult(7, Activity.RESULT_CANCELED, null))
        assertNull(responses[1])
        assertFalse(binding.onActivityResult(8, Activity.RESULT_OK, Intent().setData(uri)))
        assertEquals(2, responses.size)
    }

    @Test
    fun withoutBindingNothingStartsOrReads() {
        val unbound = FlexibleHolder(0, null)
        val error = runCatching { unbound.startActivityForResult(Intent(), 1, object : FileResultCallback { override fun onResult(response: FileResponse?) {} }) }
        assertEquals("No activity is available.", error.exceptionOrNull()!!.message)
        assertNull(unbound.readSelectedFile(uri))
    }

    @Test
    fun badFilesGiveNoResultOrAnError() {
        // A missing size column and a size of 10 for five bytes of content both give null.
        serve("notes.txt", null, "hello")
        assertNull(selector.readSelectedFile(uri))
        serve("notes.txt", 10, "hello")
        assertNull(selector.readSelectedFile(uri))

        // A name that leaves the copy folder returns an error response rather than null.
        serve("../escape.txt", 5, "hello")
        val response = selector.readSelectedFile(uri)!!
        assertEquals("FILE_SELECTOR_EXCEPTION", response.path)
        assertEquals(ErrorCode.ILLEGAL_ARGUMENT_EXCEPTION, response.error!!.code)
    }

    @Test
    fun mimeTypesAndInitialFolderGoIntoTheIntent() {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        fun typed(types: List<String>, extensions: List<String>) =
            Intent().also { FlexibleHolder.applyMimeTypes(it, FileTypes(types, extensions)) }
        assertEquals("*/*", typed(emptyList(), emptyList()).type)
        // An extension with no known MIME type adds nothing, so text/plain stays the single type.
        assertEquals("text/plain", typed(listOf("text/plain"), listOf("unknown")).type)
        val several = typed(listOf("text/plain"), listOf("png"))
        // Two types make the Intent type a wildcard and move the list into EXTRA_MIME_TYPES;
        // sorting takes order out of the check.
        assertEquals("*/*", several.type)
        assertArrayEquals(arrayOf("image/png", "text/plain"), several.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.sortedArray())

        val intent = Intent()
        // A null initial Uri adds no extra at all.
        FlexibleHolder.putInitialUri(intent, null)
        assertNull(intent.extras)
        FlexibleHolder.putInitialUri(intent, "content://folder")
        // The string is stored as a parsed Uri under the INITIAL_URI key.
        assertEquals(Uri.parse("content://folder"), intent.getParcelableExtra("android.provider.extra.INITIAL_URI", Uri::class.java))
    }
}
