/*
 * A screen that copies a bundled zip asset into a document the user picks, usually after a
 * rewarded ad. The download button leads to showAdBeforeDownloading, which either shows a confirm
 * dialog, reports a network error, or waits for the ad to load. A confirmed and earned reward, or
 * an ad that never loads, opens the save picker. Its URI comes back through onActivityResult into
 * beginDownload, which copies the asset off the main thread and then posts a toast and a
 * notification. fileUri is kept across recreation so the chosen target survives.
 */
package com.lanvavex.modfact.metro

import android.app.Activity
import android.app.DownloadManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.OnUserEarnedRewardListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

class DownloadActivity : AppCompatActivity() {

    /**
     * Used both as the asset name read in beginDownload and as the suggested title in the save
     * picker, so the saved file keeps the asset's name.
     */
    private val modFileName = "metro.zip"
    /**
     * Set only from a successful CREATE_FILE result and restored after recreation under
     * KEY_FILE_URI; null means no target document has been chosen yet.
     */
    private var fileUri: Uri? = null
    private lateinit var dialog: AlertDialog

    /**
     * Runs when the ad SDK reports the reward; it opens the save picker rather than copying
     * directly.
     */
    private val onUserEarnedRewardListener = OnUserEarnedRewardListener {
        Log.d(TAG_REWARDED, "User earned the reward.")
        createFile()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)


        //toolbar
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setTitle(R.string.app_name)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        //buttons listeners
        findViewById<Button>(R.id.button_rate).setOnClickListener { rateApp() }
        findViewById<Button>(R.id.button_download).setOnClickListener { prepareDownloading() }

        // initAds must follow setContentView because it looks up adViewContainer, and it also
        // creates the rewarded presenter that AdsProvider's rewarded getters need.
        initAds()
        initDialog()

        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable(KEY_FILE_URI)
        }
    }

    override fun onSaveInstanceState(out: Bundle) {
        super.onSaveInstanceState(out)

        // Put state into the Bundle. These calls take a key (for retrieving the state
        // at restore time) and the value you're actually trying to save.
        out.putParcelable(KEY_FILE_URI, fileUri);
    }

    companion object {
        /**
         * Request code matched in onActivityResult to recognise the save-picker result.
         */
        const val CREATE_FILE = 1111
        const val TAG = "TAG_DOWNLOAD_MOD"
        private const val KEY_FILE_URI = "key_file_uri"
        private const val CHANNEL_ID = "notifications"
        private const val NOTIFY_ID = 1001
    }

    private fun prepareDownloading() {
        showAdBeforeDownloading()
    }

    private fun showAdBeforeDownloading() {
        // Three cases: a ready ad shows the confirm dialog; a network error shows a toast and
        // restarts loading without downloading; otherwise loading starts and the state is checked
        // again after a wait.
        if (AdsProvider.isRewardedLoaded) {
            dialog.show()
        } else if (AdsProvider.isRewardedNetworkError) {
            Toast.makeText(this, getString(R.string.toast_internet_error), Toast.LENGTH_SHORT).show()
            AdsProvider.loadRewarded(this)
        } else {
            showLoadingLayout()
            AdsProvider.loadRewarded(this)

            //пытаемся показать диалог через 3 секунды. если реклама не удалось загрузиться, создаем файл
            lifecycleScope.launch(Dispatchers.Main) {
                // After 3000 ms: if isRewardedLoaded is true the dialog appears; if it is false
                // and isRewardedNetworkError is false, the picker opens with no ad; if the error
                // flag is set, only the spinner is hidden. The coroutine is tied to
                // lifecycleScope, so it is cancelled if the activity is destroyed.
                delay(3000)
                hideLoadingLayout()
                if (AdsProvider.isRewardedLoaded) {
                    dialog.show()
                } else if (!AdsProvider.isRewardedNetworkError) {
                    createFile()
                }
            }
        }
    }

    private fun createFile() {
        // ACTION_CREATE_DOCUMENT lets the user choose where a new zip is created; the resulting
        // URI arrives in onActivityResult under CREATE_FILE.
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "application/zip"
            putExtra(Intent.EXTRA_TITLE, modFileName)
        }
        startActivityForResult(intent, CREATE_FILE)
    }

    private fun initAds() {
        // getAdSize reads the container width here, during onCreate, before layout has run.
        AdsProvider.initAdView(this, getAdSize(), findViewById<FrameLayout>(R.id.adViewContainer))
        AdsProvider.initRewarded(this)
    }

    private fun initDialog(){
        dialog = AlertDialog.Builder(this)
            .setMessage(R.string.rewarded_dialog_message)
            .setNegativeButton(R.string.rewarded_dialog_neg_button,
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.cancel()
                })
            .setPositiveButton(R.string.rewarded_dialog_pos_button,
                DialogInterface.OnClickListener { _, _ ->
                    when {
                        // Ad state is checked again at click time, since it may have changed after
                        // the dialog appeared; with a network error the click only closes the
                        // dialog.
                        AdsProvider.isRewardedLoaded ->
                            AdsProvider.showRewarded(this, onUserEarnedRewardListener)
                        AdsProvider.isRewardedNetworkError -> {}
                        else -> createFile()
                    }
                })
            .setCancelable(false)
            .create()
    }

    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = findViewById<FrameLayout>(R.id.adViewContainer).width.toFloat()
        // Before layout the container width is 0, so the full screen width is used instead.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // The adaptive size API takes dp, so pixels are divided by density: for example, 1080 px
        // at density 2.625 gives 411.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }


    //USER ACTIONS
    private fun rateApp() {
        val appPackageName = packageName
        try {
            // The market scheme targets an installed store app; if no activity handles it, the web
            // store page is opened instead.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)

        // A cancelled picker or another request code only logs, leaving fileUri and any document
        // untouched.
        if (requestCode == CREATE_FILE && resultCode == Activity.RESULT_OK) {
            // The result data contains a URI for the document or directory that
            // the user selected.
            resultData?.data?.also { uri ->
                Log.d(TAG, "onActivityResult: $uri")
                // Stored before copying so deleteCreatedFile and a recreated activity can reach
                // the document.
                fileUri = uri
                beginDownload()
            }
        } else {
            Log.d(TAG, "onActivityResult: " +
                    "\nrequestCode: $requestCode " +
                    "\nresultCode: $resultCode " +
                    "\nresultData: $resultData")
        }
    }


    private fun beginDownload() {
        if (fileUri == null) return
        showLoadingLayout()

        // Launched on Main so the toast, notification and view changes after withContext run on
        // the main thread, while the stream work runs on IO.
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                // Open the private input file stream
                withContext(Dispatchers.IO) {
                    // Mode "wa" opens the document for writing in append mode, so the asset bytes
                    // go after whatever the document already holds.
                    assets.open(modFileName).use { inputStream ->
                        // Get the private output file stream
                        contentResolver.openOutputStream(fileUri!!, "wa").use { outStream ->
                            // The whole asset is copied in one pass off the main thread, and both
                            // streams are closed on every path.
                            inputStream.copyTo(outStream!!)
                        }
                    }
                }

                // finish loading, show finish message
                showNotification()
                hideLoadingLayout()
            } catch (e: IOException) {
                // On an IOException the error is reported and the created document is deleted, so
                // an incomplete zip is not left at the chosen place.
                Log.e(TAG, "Failed to copy asset file: $fileUri", e)
                Toast.makeText(this@DownloadActivity, R.string.toast_download_error, Toast.LENGTH_SHORT).show()
                hideLoadingLayout()
                deleteCreatedFile()
            }
        }
    }


    private fun showNotification() {
        //Toast
        Toast.makeText(this, getString(R.string.toast_downloaded_text), Toast.LENGTH_SHORT).show()

        //Notification
        val notifyIntent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
        // Tapping the notification opens the system downloads list; FLAG_IMMUTABLE is set because
        // the intent needs no changes from the receiver.
        val notifyPendingIntent = PendingIntent.getActivity(
            this, 0, notifyIntent, PendingIntent.FLAG_IMMUTABLE
        )

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from API 26; creating an already existing channel ID again does not
        // add a duplicate, so this can run on every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle(getString(R.string.notif_title))
            .setContentText(getString(R.string.notif_body))
            .setContentIntent(notifyPendingIntent)
            .build()

        // The fixed NOTIFY_ID makes each finished download replace the previous notification
        // instead of adding another.
        notificationManager.notify(NOTIFY_ID, notification)
    }


    ///////////////////////////
    /// UTILS
    ///////////////////////////
    private fun deleteCreatedFile() {
        // Does nothing when no document was chosen.
        fileUri?.let { DocumentsContract.deleteDocument(contentResolver, it) }
    }

    /**
     * The same loading overlay covers both the ad wait and the file copy.
     */
    private fun showLoadingLayout() {
        findViewById<FrameLayout>(R.id.loadingLayout).visibility = View.VISIBLE
    }

    private fun hideLoadingLayout() {
        findViewById<FrameLayout>(R.id.loadingLayout).visibility = View.GONE
    }
}
