/*
 * Drives DownloadActivity under Robolectric: the rate button, the rewarded-ad dialog in front of
 * the download, the 3 s wait when no ad is loaded, and the copy of the metro.zip asset into the
 * document the user picks. The stub ad network's error code decides whether loads bring ads, and
 * the @After hook clears it after each test. The Documents provider gives the document URIs real
 * temporary files, so a test can read back what the screen wrote or see that the file was deleted.
 */
package com.lanvavex.modfact.metro

import android.app.Activity
import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.ads.StubAdNetwork
import org.junit.After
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.nio.file.Files

/** The download screen: rate, the rewarded download and the save into the chosen document. */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {

    private val controller = Robolectric.buildActivity(DownloadActivity::class.java)
    /**
     * The activity is created and set up only on first use, so a test can set
     * StubAdNetwork.loadErrorCode before onCreate starts its first ad load.
     */
    private val download by lazy { controller.setup().get() }

    @After
    fun resetAdNetwork() {
        StubAdNetwork.loadErrorCode = null
    }

    private fun clickDownload() = download.findViewById<Button>(R.id.button_download).performClick()

    /**
     * This gives null when no dialog has been shown; a latest dialog of another type would throw
     * ClassCastException here.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun askedForDocument() = shadowOf(download).nextStartedActivityForResult?.intent

    /** With no ad to show, the download button asks for the document after 3 s. */
    private fun askForDocument(): Intent {
        // Every load now fails with no fill, so no rewarded ad is loaded and the click goes to the
        // waiting overlay.
        StubAdNetwork.loadErrorCode = 3
        clickDownload()
        // The whole 3000 ms wait must pass before the document request is started; !! below fails
        // the test at once if none was.
        idle(3000)
        return askedForDocument()!!
    }

    /** Lets the copy, which runs off the main thread, end and its result reach the screen. */
    private fun awaitCopy() {
        val loading = download.findViewById<View>(R.id.loadingLayout)
        // This polls up to 500 times, 10 ms apart, so for about 5 s at most. The sleep gives the
        // background copy time, and idle() runs what it posted to the main looper, which is
        // expected to hide the overlay. Once the overlay is hidden, the remaining rounds do
        // nothing.
        repeat(500) { if (loading.visibility == View.VISIBLE) { Thread.sleep(10); idle() } }
    }

    @Test
    fun rateOpensTheStorePageOrElseTheWebPage() {
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanvavex.modfact.metro"))
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lanvavex.modfact.metro"))
        val packageManager = shadowOf(download.packageManager)
        // With this, startActivity throws ActivityNotFoundException for an intent that nothing
        // resolves. So the first click, with only the web page resolvable, is expected to fall
        // back to it.
        shadowOf(download.application).checkActivities(true)
        packageManager.addResolveInfoForIntent(web, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        val rate = download.findViewById<Button>(R.id.button_rate)

        rate.performClick()
        assertEquals(web.data, shadowOf(download).nextStartedActivity.data)
        // Once the store intent resolves too, the store page is expected to win.
        packageManager.addResolveInfoForIntent(store, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } })
        rate.performClick()
        assertEquals(store.data, shadowOf(download).nextStartedActivity.data)
    }

    @Test
    fun aLoadedRewardedAdAsksFirstAndItsRewardOpensTheSaveDialog() {
        clickDownload()
        val dialog = dialog()!!
        // Back must not close the dialog, so only its buttons can answer it.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertNull(askedForDocument())

        clickDownload()
        // The reference from the first click is reused, so the second click is expected to show
        // the same dialog object again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The stub's rewarded show grants its reward at once, so the positive button alone is
        // expected to lead to the reward and the create-document request.
        assertTrue(logged(TAG_REWARDED, "User earned the reward."))
        val request = askedForDocument()!!
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.action)
        assertEquals("application/zip", request.type)
        assertEquals("metro.zip", request.getStringExtra(Intent.EXTRA_TITLE))
    }

    @Test
    fun afterANetworkErrorTheButtonWarnsAndReloadsWithoutSaving() {
        StubAdNetwork.loadErrorCode = 2
        // Touching the lazy property creates the activity here, so its first rewarded load fails
        // with code 2. Every later load succeeds.
        download
        StubAdNetwork.loadErrorCode = null

        clickDownload()
        // The warning toast is expected straight from the click, before any looper time passes.
        assertEquals(download.getString(R.string.toast_internet_error), ShadowToast.getTextOfLatestToast())
        // After 3 s the reload has brought an ad, yet the click is still expected to open no
        // dialog and ask for no document.
        idle(3000)
        assertTrue(AdsProvider.isRewardedLoaded)
        assertNull(dialog())
        assertNull(askedForDocument())
    }

    @Test
    fun withNoAdTheOverlayWaitsThreeSecondsForOne() {
        StubAdNetwork.loadErrorCode = 3
        val loading = download.findViewById<View>(R.id.loadingLayout)

        clickDownload()
        assertEquals(View.VISIBLE, loading.visibility)
        // 2999 ms is 1 ms short of the wait, and the next 1 ms ends it.
        idle(2999)
        assertNull(askedForDocument())
        idle(1)
        assertEquals(View.GONE, loading.visibility)
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, askedForDocument()!!.action)

        // An ad that comes during the wait is offered instead.
        StubAdNetwork.loadErrorCode = null
        clickDownload()
        idle(3000)
        assertTrue(dialog()!!.isShowing)
        assertNull(askedForDocument())
    }

    @Test
    fun savingCopiesTheModIntoTheChosenDocumentAndNotifies() {
        // This registers the provider and leaves an empty metro.zip file behind the URI.
        val document = Documents.create()
        val request = askForDocument()
        // This delivers the picker's answer as the system would, with the chosen document in the
        // result's data.
        shadowOf(download).receiveResult(request, Activity.RESULT_OK, Intent().setData(document))
        awaitCopy()

        val asset = download.assets.open("metro.zip").use { it.readBytes() }
        assertArrayEquals(asset, Documents.file(document).readBytes())
        assertEquals(download.getString(R.string.toast_downloaded_text), ShadowToast.getTextOfLatestToast())
        // The notification is looked up by its id, 1001, on the "notifications" channel.
        val notification = shadowOf(download.getSystemService(NotificationManager::class.java)).getNotification(1001)
        assertEquals("notifications", notification.channelId)
        assertEquals(download.getString(R.string.notif_title), notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(download.getString(R.string.notif_body), notification.extras.getString(Notification.EXTRA_TEXT))
        // Tapping the notification is expected to open the system's downloads list.
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(notification.contentIntent).savedIntent.action)
    }

    @Test
    fun aCancelWritesNothingAndAFailedCopyDeletesTheDocument() {
        val document = Documents.create()
        val request = askForDocument()
        // A cancelled pick has no data, and the document must stay empty with no toast shown.
        shadowOf(download).receiveResult(request, Activity.RESULT_CANCELED, null)
        assertEquals(0, Documents.file(document).length())
        assertNull(ShadowToast.getTextOfLatestToast())

        // From here on, the resolver hands the screen a stream whose first written byte throws
        // IOException.
        shadowOf(download.contentResolver).registerOutputStream(document, object : OutputStream() {
            override fun write(b: Int) = throw IOException("No space left")
        })
        shadowOf(download).receiveResult(request, Activity.RESULT_OK, Intent().setData(document))
        awaitCopy()
        assertEquals(download.getString(R.string.toast_download_error), ShadowToast.getTextOfLatestToast())
        // Only Documents.call deletes these files after create, so a missing file shows that the
        // screen deleted the document through the provider.
        assertFalse(Documents.file(document).exists())
    }

    @Test
    fun theChosenDocumentSurvivesRecreation() {
        val document = Documents.create()
        val request = askForDocument()
        shadowOf(download).receiveResult(request, Activity.RESULT_OK, Intent().setData(document))

        // Recreation goes through a save and restore of state. The state saved next must therefore
        // still hold the URI chosen before it.
        controller.recreate()
        val state = Bundle()
        controller.saveInstanceState(state)
        assertEquals(document, state.getParcelable<Uri>("key_file_uri"))
    }
}

/**
 * The system's document storage behind the create-document screen: each document is a file, and
 * DocumentsContract.deleteDocument deletes it.
 */
class Documents : ContentProvider() {
    override fun onCreate() = true

    /**
     * parseMode turns the mode string, such as "w" or "rw", into ParcelFileDescriptor flags for
     * the file behind the URI.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode))

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // Only the delete-document call is handled; it needs the URI in extras, and !! throws if
        // the extras or the URI are missing.
        if (method == DocumentsContract.METHOD_DELETE_DOCUMENT) file(extras!!.getParcelable(DocumentsContract.EXTRA_URI)!!).delete()
        return null
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) = null
    /**
     * Every document reports the zip type, whatever the URI.
     */
    override fun getType(uri: Uri) = "application/zip"
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        private const val AUTHORITY = "documents"
        /**
         * A single temporary directory is made on first use, and every document of the test
         * process shares it.
         */
        private val folder: File by lazy { Files.createTempDirectory(AUTHORITY).toFile() }

        fun file(document: Uri) = File(folder, document.lastPathSegment!!)

        /** An empty document, as the create-document screen makes one. */
        fun create(): Uri {
            // The provider is registered again for each test, under the authority that the URI
            // below names.
            Robolectric.setupContentProvider(Documents::class.java, AUTHORITY)
            val document = Uri.parse("content://$AUTHORITY/document/metro.zip")
            // This deletes first, so a file that an earlier test wrote starts empty again.
            file(document).apply { delete(); createNewFile() }
            return document
        }
    }
}
