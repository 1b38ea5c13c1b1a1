/*
 * Robolectric tests of the font-request emoji loader and of activity recreation. Each load sets
 * the row and font bytes that the ServedFiles provider returns, then runs Task kind 13 on the
 * loader. The callback records either the loaded metadata or the failure. Fonts are built in
 * memory with or without a meta table. A separate test runs Task kind 17 on a finishing activity
 * and on a live one.
 */
package tasks

import android.app.Activity
import android.os.Looper
import android.provider.FontRequest
import compat.MetadataCallback
import emoji.FontRequestLoader
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shared.EmojiMetadata
import testing.ServedFiles

@RunWith(RobolectricTestRunner::class)
class EmojiAndRecreateTest {
    /**
     * The payload placed in the font's Emji entry and expected back from the loaded metadata.
     */
    private val emoji = "emoji table".toByteArray()
    private var loaded: EmojiMetadata? = null
    private var failure: Throwable? = null
    private val callback = object : MetadataCallback {
        override fun onLoaded(metadata: EmojiMetadata) { loaded = metadata }
        override fun onFailed(error: Throwable) { failure = error }
    }
    /**
     * Its authority and package match what ServedFiles.serve registers, so the request reaches
     * that provider.
     */
    private val loader = FontRequestLoader(
        RuntimeEnvironment.getApplication(),
        FontRequest(ServedFiles.AUTHORITY, "org.served", "emoji", emptyList()),
        callback,
    )

    // An OpenType table directory holding, when given, a 'meta' table with one 'Emji' entry.
    private fun font(metadata: ByteArray?): ByteArray {
        val tables = if (metadata == null) 0 else 1
        // The 12-byte header, 16 bytes per table record, the 28-byte meta header and the payload;
        // for the 11-byte payload that is 67 bytes, and with no table it is 40 bytes, of which the
        // last 28 stay zero.
        val buffer = ByteBuffer.allocate(12 + 16 * tables + 28 + (metadata?.size ?: 0))
        // The sfnt version and the table count come first; position(12) leaves the remaining
        // header fields zero.
        buffer.putInt(0x00010000).putShort(tables.toShort()).position(12)
        if (metadata != null) {
            // The record's checksum is 0, its offset of 28 is just past the 12-byte header and
            // 16-byte record, and its length covers the meta header plus the payload.
            buffer.put("meta".toByteArray()).putInt(0).putInt(28).putInt(28 + metadata.size)
            // Meta header: version 1, flags 0, a reserved word, then one data map.
            buffer.putInt(1).putInt(0).putInt(0).putInt(1)
            // The Emji map points 28 bytes into the meta table, which is where the payload
            // follows.
            buffer.put("Emji".toByteArray()).putInt(28).putInt(metadata.size).put(metadata)
        }
        return buffer.array()
    }

    /**
     * Makes every query return one row carrying the given result code and every file open return
     * the given bytes, then runs the load on this thread.
     */
    private fun load(resultCode: Int, bytes: ByteArray) {
        ServedFiles.columns = arrayOf("_id", "result_code")
        ServedFiles.row = arrayOf(1, resultCode)
        ServedFiles.bytes = bytes
        Task(13, loader).run()
    }

    /**
     * Registers the provider before each test, so the loader can find it.
     */
    @Before
    fun serve() = ServedFiles.serve()

    @Test
    fun goodFontDeliversTheEmojiMetadata() {
        load(0, font(emoji))
        assertNull(failure)
        assertNotNull(loaded!!.typeface)
        val data = ByteArray(loaded!!.metadata.remaining()).also { loaded!!.metadata.get(it) }
        // The metadata buffer holds exactly the payload from the Emji entry.
        assertEquals(String(emoji), String(data))
        // The loader drops its callback once it has delivered a result.
        assertNull(loader.callback)
    }

    @Test
    fun badResultCodeFails() {
        load(3, font(emoji))
        // A non-zero result code fails with a message that includes the code.
        assertEquals("fetchFonts result is not OK. (3)", failure!!.message)
    }

    @Test
    fun fontWithoutMetaTableFails() {
        // A font with no tables reports a failure instead of loaded metadata.
        load(0, font(null))
        assertNotNull(failure)
        assertNull(loaded)
    }

    @Test
    fun clearedCallbackFetchesNothing() {
        // With the callback cleared, the load makes no query at all, so the counter stays at 0.
        loader.cleanup()
        ServedFiles.queries = 0
        load(0, font(emoji))
        assertEquals(0, ServedFiles.queries)
    }

    @Test
    fun liveActivityIsRecreatedAndFinishingOneIsLeftAlone() {
        val finishing = Robolectric.buildActivity(Activity::class.java).setup()
        val live = Robolectric.buildActivity(Activity::class.java).setup()
        // Finished before the task runs, so kind 17 should leave this activity alone.
        val done = finishing.get().apply { finish() }
        val before = live.get()
        Task(17, done).run()
        Task(17, before).run()
        // Recreation only happens once queued main-looper work has run.
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(done, finishing.get())
        // The live activity is replaced by a new instance and the old one is destroyed, while the
        // finishing one keeps its instance.
        assertNotSame(before, live.get())
        assertTrue(before.isDestroyed)
    }
}
