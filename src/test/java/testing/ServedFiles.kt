/*
 * A content provider installed through Robolectric's package manager and answering a font request
 * in tests. The companion's mutable fields decide what it returns: the column names and the single
 * row of every query, the bytes behind every opened file and the type string. Each query also
 * raises the queries counter, which tests can reset and read. serve() must run before a lookup,
 * since it installs the package and creates the provider under AUTHORITY.
 */
package testing

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Another app's provider for the tests: every query gets the one row set here, every file the bytes.
class ServedFiles : ContentProvider() {
    override fun onCreate() = true

    /**
     * Builds a new one-row cursor on each call, so it reflects the fields at query time; columns
     * and row must be the same length for addRow to accept them.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(columns).apply { addRow(row) }.also { queries++ }

    override fun getType(uri: Uri) = type

    /**
     * Each open writes the current bytes to a new temporary file and returns it read-only.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = File.createTempFile("served", null).apply { writeBytes(bytes) }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    /**
     * Writes are not supported: insert returns no URI, and update and delete report zero rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    companion object {
        const val AUTHORITY = "org.served.files"
        var columns = arrayOf<String>()
        var row = arrayOf<Any?>()
        var bytes = ByteArray(0)
        var type: String? = null
        /**
         * Counts the queries made, so a test can reset it and check whether a lookup happened.
         */
        var queries = 0

        fun serve() {
            // The package is flagged as a system app, under the name used by the tests'
            // FontRequest.
            val app = ApplicationInfo().apply { packageName = "org.served"; flags = ApplicationInfo.FLAG_SYSTEM }
            val info = ProviderInfo().apply {
                authority = AUTHORITY
                packageName = app.packageName
                name = ServedFiles::class.java.name
                applicationInfo = app
            }
            val pkg = PackageInfo().apply { packageName = app.packageName; applicationInfo = app; providers = arrayOf(info) }
            // Installing the package lets the package manager resolve AUTHORITY to this provider's
            // info.
            shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(pkg)
            // Creating the provider from that info registers an instance, so resolver calls on
            // AUTHORITY reach it.
            Robolectric.buildContentProvider(ServedFiles::class.java).create(info)
        }
    }
}
