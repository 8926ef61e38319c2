/*
 * Posts a reminder notification from a background WorkManager job, using a title and body text
 * taken from the job's input data. doWork first calls createNotificationChannel and then
 * showNotification, and only when both "title" and "content_text" are present. The channel has to
 * exist on Android O and later before anything is posted under channelId. Both helpers share the
 * notificationManager and channelId fields. Every reminder is posted with the fixed id 1, so a new
 * one replaces any reminder still shown.
 */
package com.sylerel.medical.app.ui.features.common.reminder

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import app.util.Logger

class ReminderWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    val notificationManager: NotificationManagerCompat =
        NotificationManagerCompat.from(context)
    /**
     * Used by both channel creation and the O+ builder, so the two must stay equal or posts on
     * Android O+ have no matching channel.
     */
    val channelId =
        "reminder_channel_com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary"

    companion object {
        /**
         * FLAG_IMMUTABLE exists only from API 23, hence the version check. FLAG_UPDATE_CURRENT
         * makes a repeat request with request code 0 reuse the existing PendingIntent.
         */
        @JvmField
        val pendingIntentFlags: Int =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
    }

    @SuppressLint("WrongConstant")
    fun createNotificationChannel() {
        Logger.isLoggable(3)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = applicationContext.getString(R.string.reminder_chanel_name)
            val descriptionText = applicationContext.getString(R.string.reminder_chanel_description)
            // Low importance shows the reminder without making a sound.
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel(channelId, name, importance).apply {
                description = descriptionText
                enableLights(true)
                enableVibration(true)
            }
            // Running this on every job is harmless because an existing channel id is kept. Only
            // its name and description update, so a changed importance won't reach installs that
            // already created the channel.
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun showNotification(title: String, contentText: String) {
        Logger.isLoggable(3)
        try {
            val notificationIntent = Intent(applicationContext, ItemsListActivity::class.java).apply {
                // NEW_TASK is required because the activity is started from a non-activity
                // context. CLEAR_TOP reuses an open ItemsListActivity and removes the screens
                // above it.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            val pendingIntent = PendingIntent.getActivity(
                applicationContext, 0, notificationIntent, pendingIntentFlags
            )

            val notificationBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationCompat.Builder(applicationContext, channelId)
            } else {
                // Before Android O there are no channels, so priority and DEFAULT_ALL (sound,
                // vibration, lights) set the behaviour directly. The apply block below then sets
                // PRIORITY_DEFAULT, which is also 0.
                @Suppress("DEPRECATION")
                NotificationCompat.Builder(applicationContext)
                    .setPriority(0)
                    .setDefaults(Notification.DEFAULT_ALL)
            }.apply {
                setSmallIcon(R.drawable.dream_journal)
                setContentTitle(title)
                setContentText(contentText)
                setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
                setAutoCancel(true)
                setContentIntent(pendingIntent)
                setPriority(NotificationCompat.PRIORITY_DEFAULT)
            }.build()

            if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(
                    applicationContext,
                    android.Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Posting notifications is not permitted (the permission exists from Android 13)
                return
            }
            // Any error thrown while building or posting is caught below and logged, so doWork
            // still reports success.
            notificationManager.notify(1, notificationBuilder)
        } catch (e: Throwable) {
            Logger.error("ReminderWorker", e) { "showNotification failed" }
        }
    }

    override fun doWork(): Result {
        Logger.isLoggable(3)
        return try {
            val title = inputData.getString("title")
            val contentText = inputData.getString("content_text")

            // If either key is missing, nothing is shown but the job still succeeds, so it is not
            // retried.
            if (title != null && contentText != null) {

                createNotificationChannel()

                showNotification(title, contentText)

            }

            Result.success()
        } catch (e: Exception) {
            Logger.error("ReminderWorker", e) { "doWork failed" }
            // Returning failure tells WorkManager not to retry this run.
            Result.failure()
        }
    }
}
