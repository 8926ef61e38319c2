/*
 * Runs the app from the command line: main runs the StartApp test through JUnit, prints the trace
 * of each failure and exits with 0 on success and 1 otherwise. The test launches one AppHost,
 * dumps the first screen before and after settling, then splits the script property into steps of
 * command and argument and applies each to the same host in order.
 */
package app.host

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

/**
 * The start command: launches the app, dumps the splash screen and then the screen it reaches, then runs the steps of the system property "script",
 * separated by ";": tap:<id name or text>, tap:<id name>@<x>,<y> (a touch at fractions of the view's size), type:<id name>=<text>, link:<url> (a link of the shown page), back, restart (a second start), work:<tag> (the enqueued work of the tag made due and run), notification (a tap on the newest notification), photo:<image file> (what the camera takes or the gallery gives), wait:<ms>, dump,
 * shot:<file.png>. With the system property "log", the app's log goes to standard output.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun run() {
        // The log goes to standard output whenever the property is set, whatever its value.
        if (System.getProperty("log") != null) ShadowLog.stream = System.out
        val host = AppHost().launch(settle = false).dump().settle().dump()
        // Steps are split on ";", trimmed, and empty ones dropped, so "tap:Accept; ;back;" gives
        // two steps.
        for (step in System.getProperty("script", "").split(";").map { it.trim() }.filter { it.isNotEmpty() }) {
            val command = step.substringBefore(":")
            // Steps without a colon, such as back or dump, get an empty argument, and the whole
            // step becomes the command.
            val argument = step.substringAfter(":", "")
            when (command) {
                "tap" -> if ("@" in argument) {
                    val (x, y) = argument.substringAfter("@").split(",").map { it.toFloat() }
                    host.touch(argument.substringBefore("@"), x, y)
                } else {
                    host.tap(argument)
                }
                "type" -> host.type(argument.substringBefore("="), argument.substringAfter("="))
                "link" -> host.link(argument)
                "back" -> host.back()
                "restart" -> host.launch().dump()
                "photo" -> host.image = java.io.File(argument)
                "wait" -> {
                    // settle returns early once the app is quiet, so it is repeated with the time
                    // left until the wait is over; a non-numeric argument throws.
                    val end = System.currentTimeMillis() + argument.toLong()
                    while (System.currentTimeMillis() < end) host.settle(end - System.currentTimeMillis())
                }
                "work" -> host.runWork(argument)
                "notification" -> host.tapNotification()
                "dump" -> host.dump()
                "shot" -> host.screenshot(argument)
                else -> error("unknown step $step")
            }
        }
    }
}

fun main() {
    val result = JUnitCore.runClasses(StartApp::class.java)
    result.failures.forEach { println(it.trace) }
    System.exit(if (result.wasSuccessful()) 0 else 1)
}
