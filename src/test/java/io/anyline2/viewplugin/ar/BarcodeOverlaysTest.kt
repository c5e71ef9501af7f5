/*
 * Drives BarcodeOverlays and BarcodeOverlayView under Robolectric, moving the main looper's clock
 * by hand with idleFor so that fades and timeouts run on demand. The listener gives each barcode a
 * plain View and files it by value in views, so its alpha and parent can still be read after it
 * leaves the layout. placed reads each overlay child's margins and size, and the tests expect
 * these to equal the barcode's bounding box in image pixels.
 */
package io.anyline2.viewplugin.ar

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import io.anyline.plugin.result.Barcode
import io.anyline.plugin.result.BarcodeResult
import io.anyline.plugin.result.PluginResult
import io.anyline2.ScanResult
import io.anyline2.core.AnylineImage.ColorFormat
import io.anyline2.image.AnylineImage
import io.anyline2.view.UIFeedbackOverlayContainerView
import io.anyline2.viewplugin.ar.BarcodeOverlayView.VisibilityState
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BarcodeOverlaysTest {

    /**
     * setup() takes the activity through create, start and resume, so the content layout is
     * attached to a window and runs its posts.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val layout = UIFeedbackOverlayContainerView(activity).also { activity.setContentView(it) }
    private val image = AnylineImage(ByteArray(100 * 100 * 4), ColorFormat.RGBA, 100, 100, 400)
    private val views = HashMap<String, View>()
    /**
     * A later view for the same value replaces the earlier one in views.
     */
    private val listener = BarcodeOverlayListener {
        listOf(OverlayViewHolder(View(activity).also { view -> views[it.value] = view }))
    }

    private fun result(vararg barcodes: Pair<String, List<Int>>): ScanResult {
        val barcodeResult = BarcodeResult().apply {
            this.barcodes = barcodes.map { (value, coordinates) -> Barcode().apply { this.value = value; this.coordinates = coordinates } }
        }
        return ScanResult(PluginResult().apply { this.barcodeResult = barcodeResult }, image, image)
    }

    /**
     * Corners run top left, top right, bottom left, bottom right; square(10, 20, 40) is expected
     * at left 10, top 20, 40 by 40.
     */
    private fun square(x: Int, y: Int, side: Int) = listOf(x, y, x + side, y, x, y + side, x + side, y + side)

    private fun placed() = (0 until layout.childCount).map { layout.getChildAt(it).layoutParams as FrameLayout.LayoutParams }
        .map { listOf(it.leftMargin, it.topMargin, it.width, it.height) }

    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun overlaysDrawFollowFadeAndLeave() {
        val overlays = BarcodeOverlays(BarcodeOverlays.DrawMode.DrawView(layout, listener))
        overlays.postResult(result("A" to square(10, 20, 40)))
        // Results posted before start() draw nothing.
        assertEquals(0, layout.childCount)

        overlays.start()
        overlays.postResult(result("A" to square(10, 20, 40), "B" to square(60, 10, 30)))
        assertEquals(listOf(listOf(10, 20, 40, 40), listOf(60, 10, 30, 30)), placed())

        // 600 ms without a result removes neither overlay.
        idleFor(600)
        overlays.postResult(result("A" to square(12, 24, 40)))
        assertEquals(listOf(listOf(12, 24, 40, 40), listOf(60, 10, 30, 30)), placed())

        // A stays in sight; B, no longer seen, fades out, then leaves the layout.
        repeat(40) {
            // Posts A every 50 ms until B's view leaves the layout, at most 40 rounds or 2000 ms,
            // keeping A fresh while B times out.
            if (views.getValue("B").parent != null) {
                idleFor(50)
                overlays.postResult(result("A" to square(12, 24, 40)))
            }
        }
        // B had faded to fully transparent before it was removed.
        assertEquals(0f, views.getValue("B").alpha)
        assertEquals(listOf(listOf(12, 24, 40, 40)), placed())
        assertEquals(1f, views.getValue("A").alpha)

        overlays.stop()
        idleFor(10)
        assertEquals(0, layout.childCount)
        // After stop(), new results draw nothing.
        overlays.postResult(result("C" to square(1, 1, 5)))
        assertEquals(0, layout.childCount)
    }

    @Test
    fun overlayViewIsDueForRemovalOnlyAfterTimeoutAndFade() {
        // A layout off the window runs none of its posts: only the time rule can tell.
        val detached = UIFeedbackOverlayContainerView(activity)
        val visibleBarcode = VisibleBarcode.fromBarcodeResult(result(), result("A" to square(1, 2, 3)).pluginResult.barcodeResult)[0]
        val states = ArrayList<VisibilityState>()
        // The callback records each visibility state that the view reports.
        val overlayView = BarcodeOverlayView(visibleBarcode, listener, detached, { _, state -> states.add(state) }, 400)
        assertEquals(1, detached.childCount)

        // The update at 1300 ms restarts the count, so the view becomes due for removal only
        // between 1300 and 1400 ms after the update.
        idleFor(1300)
        assertFalse(overlayView.shouldBeRemoved())
        overlayView.update(visibleBarcode)
        idleFor(1300)
        assertFalse(overlayView.shouldBeRemoved())
        idleFor(100)
        assertTrue(overlayView.shouldBeRemoved())
        // Becoming due for removal reports no state; remove() reports Expired.
        assertTrue(states.isEmpty())

        overlayView.remove()
        assertEquals(listOf(VisibilityState.Expired), states)
        assertEquals(0, detached.childCount)
    }
}
