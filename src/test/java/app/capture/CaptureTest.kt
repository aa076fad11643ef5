/*
 * Drives document capture across activities under Robolectric: the OCR tutorial starts the camera,
 * the camera hands a picture to the preview, and the preview's secondary button starts an upload
 * screen that posts it to TaxBackendService. Each step takes the next started activity from the
 * previous one's shadow and builds it from that same intent. The tests cover a successful import,
 * a server error and an unreadable picture (both of which offer a retake), and the landscape
 * controls. setUp empties the service's store and failure map before each test, so imports and
 * failures from one test do not carry into the next.
 */
package app.capture

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import app.capture.tutorial.DocumentUploadFragment
import app.capture.tutorial.OcrTutorialFragment
import app.dialog.ImportSuccessFragment
import app.dialog.RetakeDialogFragment
import app.network.ServerConfig
import com.fentafen.AtHome.R
import com.fentafen.athome.BlockActivity
import com.fentafen.athome.KofaxCaptureActivity
import com.fentafen.athome.KofaxPreviewActivity
import com.fentafen.athome.MainActivity
import com.fentafen.athome.await
import com.fentafen.athome.startWorkManager
import com.google.gson.JsonParser
import com.zalbetia.dxa.FakeAndroidKeyStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import server.tax.TaxBackendService
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class CaptureTest {
    companion object {
        /** One stand-in for the class: the app reads its address once. */
        val service: TaxBackendService by lazy { TaxBackendService() }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        FakeAndroidKeyStore.install()
        startWorkManager()
        // Set in every setUp, so the property holds the shared service's URL whichever test runs
        // first.
        System.setProperty(ServerConfig.SERVER_URL_PROPERTY, service.url)
        service.store.clear()
        service.failures.clear()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    /** The camera stand-in's document: a picture where the stand-in looks for it. */
    private fun document(): File {
        val file = File(app.cacheDir, "document.jpg")
        // Writes a 64×40 RGB image encoded as PNG, although the name ends in .jpg; the import
        // check below expects Kind image/png, which is the encoding and not the extension.
        ImageIO.write(BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "png", file)
        return file
    }

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // Takes the earliest recorded start that is still unread, so calls made one after another
        // walk through successive screens; the class-name check fails at once if the flow went
        // somewhere else.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        // Builds the next screen from the very intent it was sent, so extras such as the preview's
        // file-descriptor reach it.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** From the tutorial (as the web page's ocrcapture opens it) to the camera. */
    private fun openCamera(): KofaxCaptureActivity {
        val tutorial = Robolectric.buildActivity(BlockActivity::class.java, Intent(app, BlockActivity::class.java)
            .putExtra("classname", OcrTutorialFragment::class.java.name).putExtra("isFromOcr", true)).setup().get()
        val fragment = tutorial.supportFragmentManager.fragments.filterIsInstance<OcrTutorialFragment>().single()
        fragment.binding.takePictureButton.performClick()
        return next(tutorial, KofaxCaptureActivity::class.java)
    }

    /** Cancel, the shutter and the flash (in that order) side by side, none over another. */
    private fun assertApart(camera: Activity, vararg ids: Int) {
        val controls = ids.map { camera.findViewById<View>(it) }
        // getLocationOnScreen fills in x and y, and index 0 keeps only x.
        val left = controls.map { IntArray(2).apply { it.getLocationOnScreen(this) }[0] }
        // For three controls it checks the pairs 0–1 and 1–2: each right edge (left plus width)
        // must not pass the next control's left. With lefts 0, 100 and 200 and widths of 90, the
        // check passes; a width of 120 at index 0 fails it, and the message lists the lefts.
        assertTrue(left.toString(), (0..1).all { left[it] + controls[it].width <= left[it + 1] })
    }

    /** Through the camera, held upright, to the preview. */
    private fun captureToPreview(): KofaxPreviewActivity {
        val camera = openCamera()
        // Runs the next two seconds of main-looper work, so the camera's delayed steps happen
        // before the layout is checked and before next() looks for the preview.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertApart(camera, R.id.cancel_portrait, R.id.takephoto_portrait, R.id.torch_portrait)
        return next(camera, KofaxPreviewActivity::class.java)
    }

    private fun upload(preview: KofaxPreviewActivity): BlockActivity {
        // The secondary button starts the upload, whose screen must host DocumentUploadFragment.
        preview.binding.secondaryButton.performClick()
        return next(preview, BlockActivity::class.java).also {
            assertTrue(it.supportFragmentManager.fragments.any { f -> f is DocumentUploadFragment })
        }
    }

    @Test
    fun captureUploadsAndShowsImportSuccess() {
        // Built first, so the success dialog and the web view's notify call land in this activity
        // while the upload runs in its own BlockActivity.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        document()
        val preview = captureToPreview()
        val shown = preview.intent.getStringExtra("file-descriptor")!!
        // The extra names the picture file the preview shows, and a nonzero length means the
        // capture wrote it.
        assertTrue(File(shown).length() > 0)

        val uploading = upload(preview)
        // Polls in one-second steps until the upload's result reaches the main screen as its
        // success fragment.
        await(step = Duration.ofSeconds(1)) { main.supportFragmentManager.findFragmentByTag("fragment_success") != null }
        assertTrue(main.supportFragmentManager.findFragmentByTag("fragment_success") is ImportSuccessFragment)
        assertTrue(uploading.isFinishing)
        // the tax page behind the dialog is told to show the imported form
        assertEquals("javascript:JSAction.CustomAction('Notify');",
            shadowOf(main.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        // the stand-in read the picture the camera handed over
        val import = JsonParser.parseString(service.document("ocr-imports")).asJsonArray.single().asJsonObject
        assertEquals("image/png", import["Kind"].asString)
        // The byte count the service recorded must equal the shown file's length, which means the
        // whole picture was sent.
        assertEquals(File(shown).length(), import["Bytes"].asLong)
        assertEquals("KOFAX", import["Engine"].asString.trim())
        assertEquals("W-2 Responsive", import["CaptureLocation"].asString)
    }

    @Test
    fun failedUploadOffersRetakeWhichReturnsToCamera() {
        document()
        // The service answers 500 on the OCR path, and the failure dialog must then appear on the
        // upload screen.
        service.failures["/fentafen/api/v1/OCR"] = 500
        val uploading = upload(captureToPreview())
        await(step = Duration.ofSeconds(1)) { uploading.supportFragmentManager.findFragmentByTag("fragment_failure") != null }
        val dialog = uploading.supportFragmentManager.findFragmentByTag("fragment_failure") as RetakeDialogFragment
        dialog.binding.retakeButton.performClick()
        // Retake starts the camera again and finishes the upload screen.
        assertNotNull(next(uploading, KofaxCaptureActivity::class.java))
        assertTrue(uploading.isFinishing)
    }

    @Test
    fun pictureTheServiceCannotReadAlsoOffersRetake() {
        // bytes of no kind the service takes: it answers without tax data
        File(app.cacheDir, "document.jpg").writeText("not a picture")
        val uploading = upload(captureToPreview())
        await(step = Duration.ofSeconds(1)) { uploading.supportFragmentManager.findFragmentByTag("fragment_failure") != null }
        assertTrue(uploading.supportFragmentManager.findFragmentByTag("fragment_failure") is RetakeDialogFragment)
        // The service still records the import, and it records its Kind as unknown.
        assertEquals("unknown", JsonParser.parseString(service.document("ocr-imports")).asJsonArray.single().asJsonObject["Kind"].asString)
    }

    @Test
    @Config(qualifiers = "land")
    fun cameraHeldSidewaysShowsItsOwnControlsApart() {
        val camera = openCamera()
        ShadowLooper.idleMainLooper()
        assertFalse(camera.findViewById<View>(R.id.cancel_portrait).isShown)
        assertApart(camera, R.id.cancel_landscape, R.id.takephoto_landscape, R.id.torch_landscape)
        // Cancel in landscape finishes the camera activity.
        camera.findViewById<View>(R.id.cancel_landscape).performClick()
        assertTrue(camera.isFinishing)
    }
}
