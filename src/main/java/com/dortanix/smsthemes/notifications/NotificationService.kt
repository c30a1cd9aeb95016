/*
 * Receives push messages and turns their data payload into system notifications. onMessageReceived
 * reads url, title, message, image, package_name and scope from the data map. A blank image goes
 * straight to showNotification. Otherwise the image is fetched through the image pipeline, and
 * showNotificationWithImage is called from the subscriber once the decode finishes. Both builders
 * make a tap open MainActivity with the same extras and post on the shared "flash_sms" channel.
 * Whether a notification is posted at all depends on scope, and for "install_sms" also on
 * isAppInstalled.
 */
package com.dortanix.smsthemes.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.common.Priority
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.image.CloseableBitmap
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.messenger.sms.theme.football.R

import kotlin.random.Random


/**
 * Runs when the platform delivers a push for this app.
 */
class NotificationService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("MyFirebaseMsgService", "notification received")
        // A missing scope becomes the literal string "null", so scope is never null and the check
        // below always passes. A message without scope still reaches a show method, but no when
        // branch there matches "null", so nothing is posted.
        val scope: String? = if(remoteMessage.data.get("scope") != null) remoteMessage.data.get("scope") else "null"
        if (scope != null) {
            // The image key must be present, as must url, title, message and package_name, since
            // each lookup uses !! and a missing key throws. An image of "" or "   " takes this
            // text-only path.
            if (remoteMessage.data.get("image")!!.trim().isEmpty() || remoteMessage.data.get("image")!!.trim().isBlank()) {
                showNotification(remoteMessage.data.get("url")!!, remoteMessage.data.get("title")!!, remoteMessage.data.get("message")!!, remoteMessage.data.get("image")!!, applicationContext, scope, remoteMessage.data.get("package_name")!!)
            } else {
                val url = remoteMessage.data.get("url")!!
                val title = remoteMessage.data.get("title")!!
                val message = remoteMessage.data.get("message")!!
                val image = remoteMessage.data.get("image")!!
                val appPackageName = remoteMessage.data.get("package_name")!!

                // ImagePipelineFactory.getInstance needs the image library initialized before any
                // message arrives.
                val imagePipeline = ImagePipelineFactory.getInstance().imagePipeline
                val imageRequest =
                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(image))
                        .setRequestPriority(Priority.HIGH)
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                        .build()
                // The fetch is asynchronous; results reach the subscriber below, and
                // CallerThreadExecutor runs its callbacks on whatever thread delivers them.
                val dataSource = imagePipeline.fetchDecodedImage(imageRequest, applicationContext, ImageRequest.RequestLevel.FULL_FETCH, null)
                dataSource!!.subscribe(object :
                    BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                    override fun onNewResultImpl(
                        dataSource: DataSource<CloseableReference<CloseableImage>>) {
                        // Intermediate results are ignored; only the finished result builds the
                        // notification.
                        if (dataSource.isFinished) {
                            val closeableReference =
                                dataSource.result
                            if (closeableReference != null) {
                                try {
                                    // The decoded image is treated as a static bitmap.
                                    val closeableBitmap: CloseableBitmap =
                                        closeableReference.get() as CloseableBitmap
                                    val bitmap = closeableBitmap.underlyingBitmap
                                    showNotificationWithImage(
                                        url,
                                        title,
                                        message,
                                        image,
                                        applicationContext,
                                        bitmap,
                                        scope,
                                        appPackageName
                                    )
                                } finally {
                                    // The reference is released only after
                                    // showNotificationWithImage returns, so the bitmap stays valid
                                    // while the notification is built and posted.
                                    CloseableReference.closeSafely(closeableReference)
                                }
                            }
                        }
                    }

                    // A failed image fetch posts nothing, not even a text-only notification.
                    override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {}
                }, CallerThreadExecutor.getInstance())
            }
        }
        // The platform's own notification payload is only logged here.
        remoteMessage.notification?.let {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + it.body)
        }
    }
    /**
     * The refreshed token is only logged.
     */
    override fun onNewToken(token: String) {
        Log.d("MyFirebaseMsgService", "Refreshed token: $token")
    }
    /**
     * Builds a notification whose large icon and expanded picture both use the fetched bitmap. A
     * tap opens MainActivity with the message fields as extras.
     */
    fun showNotificationWithImage(url:String, title: String, message: String, imageUrl: String, context: Context, bitmap: Bitmap, scope: String, packageName: String) {
        val intent = Intent()
        // MainActivity is named by class string within this app's package, and each payload field
        // is copied as an extra for it to read on tap.
        intent.setClassName(context.packageName, "com.dortanix.smsthemes.MainActivity")
        intent.putExtra("url", url)
        intent.putExtra("scope", scope)
        intent.putExtra("title", title)
        intent.putExtra("message", message)
        intent.putExtra("imageUrl", imageUrl)
        intent.putExtra("package_name",packageName)
        // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, the activities
        // above it are finished instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // FLAG_ONE_SHOT lets the pending intent be sent only once. A random request code gives each
        // notification its own pending intent with its own extras.
        val pendingIntent = PendingIntent.getActivity(context, Random.nextInt(), intent, PendingIntent.FLAG_ONE_SHOT)

        // The builder and the channel created below use this same id, so every notification shares
        // one channel.
        val channelId = "flash_sms"
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val mNotification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_stat_notification)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setLargeIcon(bitmap)
            .setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
            .setContentIntent(pendingIntent)

        // The manager comes from the service itself rather than from the context argument.
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not reset the user's settings for it, so
            // doing this before each notification keeps the channel present.
            val channel = NotificationChannel(channelId, "Switch sms notification", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        // Each posted notification uses a random id, so a new one never replaces an earlier one.
        // Any scope other than the three listed builds the notification but never posts it.
        when (scope) {
            "rate" -> {
                // A stored true under "rate" in the "smstheme" preferences suppresses rating
                // notifications; it defaults to false, so they show until that flag is set.
                val sharedPref: SharedPreferences = getSharedPreferences("smstheme", Context.MODE_PRIVATE)
                val doNotShowAgain = sharedPref.getBoolean("rate", false)
                if (!doNotShowAgain) {
                    notificationManager.notify(Random.nextInt(), mNotification.build())
                }
            }
            "install_app" -> {
                notificationManager.notify(Random.nextInt(), mNotification.build())
            }
            "install_sms" -> {
                // Posted only while the named package is absent from the device.
                if (!isAppInstalled("com.flash.sms.app", context)) {
                    notificationManager.notify(Random.nextInt(), mNotification.build())
                }
            }
        }
    }

    /**
     * Same flow as showNotificationWithImage without the picture. imageUrl is still passed as an
     * extra, here the blank value that chose this path.
     */
    fun showNotification(url: String, title: String, message: String, imageUrl: String, context: Context, scope: String, packageName: String) {
        val intent = Intent()
        intent.setClassName(context.packageName, "com.dortanix.smsthemes.MainActivity")
        intent.putExtra("url", url)
        intent.putExtra("scope", scope)
        intent.putExtra("title", title)
        intent.putExtra("message", message)
        intent.putExtra("imageUrl", imageUrl)
        intent.putExtra("package_name",packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val pendingIntent = PendingIntent.getActivity(context, Random.nextInt(), intent, PendingIntent.FLAG_ONE_SHOT)

        val channelId = "flash_sms"
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val mNotification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_stat_notification)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "Switch sms notification", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        when (scope) {
            "rate" -> {
                val sharedPref: SharedPreferences = getSharedPreferences("smstheme", Context.MODE_PRIVATE)
                val doNotShowAgain = sharedPref.getBoolean("rate", false)
                if (!doNotShowAgain) {
                    notificationManager.notify(Random.nextInt(), mNotification.build())
                }
            }
            "install_app" -> {
                notificationManager.notify(Random.nextInt(), mNotification.build())
            }
            "install_sms" -> {
                if (!isAppInstalled("com.flash.sms.app", context)) {
                    notificationManager.notify(Random.nextInt(), mNotification.build())
                }
            }
        }
    }

    /**
     * Returns true if the package manager knows packageName, otherwise false.
     */
    fun isAppInstalled(packageName:String, context: Context):Boolean {
        val pm: PackageManager = context.packageManager
        return try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which the catch
            // turns into false.
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA)
            true
        } catch (ignored: PackageManager.NameNotFoundException) {
            false
        }
    }
}
