package com.lanvavex.modfact.metro

import android.app.Activity
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** Whether the app logged this message under this tag during the test. */
fun logged(tag: String, message: String) = ShadowLog.getLogsForTag(tag).any { it.msg == message }

/** Lets this much main-looper time pass. */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

fun <T : Activity> open(screen: Class<T>): T = Robolectric.buildActivity(screen).setup().get()

/** The class name of the screen that this one opened last, if any. */
fun openedScreen(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className
