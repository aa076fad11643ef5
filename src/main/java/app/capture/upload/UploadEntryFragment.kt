/*
 * Lets the user pick a PDF or image with the system picker, copies it into the app cache and opens
 * the upload screen in a new activity with that copy's path. onCreateView builds a single button
 * whose click runs chooseFile. The picker's answer comes back to onActivityResult, matched by
 * REQUEST_CHOOSE_FILE. Any failure while copying or starting the next screen is reported and shown
 * as a toast, and this activity stays open.
 */
package app.capture.upload

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.capture.tutorial.DocumentUploadFragment
import app.analytics.ErrorReporter
import com.fentafen.athome.BlockActivity
import java.io.File

/**
 * Entry of the upload flow (the "upload" call to action): the user picks a saved W-2 file, which
 * is copied to the cache and handed to DocumentUploadFragment with from-upload set, so a failed
 * upload comes back here rather than to the OCR tutorial.
 */
class UploadEntryFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(inflater.context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        val chooseButton = Button(inflater.context)
        chooseButton.text = "Choose a file"
        chooseButton.setOnClickListener { chooseFile() }
        layout.addView(chooseButton)
        return layout
    }

    private fun chooseFile() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("*/*")
            .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("application/pdf", "image/*"))
            .addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(intent, REQUEST_CHOOSE_FILE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Returns without doing anything for another request code, a cancelled pick or a result
        // without a URI.
        if (requestCode != REQUEST_CHOOSE_FILE || resultCode != Activity.RESULT_OK || uri == null) return
        try {
            // The copy always has the same name, so each pick overwrites the previous one in the
            // cache.
            val file = File(requireContext().cacheDir, "upload-document")
            // A null stream makes !! throw, and that lands in the catch below like any other copy
            // error.
            requireContext().contentResolver.openInputStream(uri)!!.use { input ->
                file.outputStream().use { output -> input.copyTo(output) }
            }
            startActivity(
                Intent(activity, BlockActivity::class.java)
                    .putExtra("classname", DocumentUploadFragment::class.java.name)
                    .putExtra("file-descriptor", file.absolutePath)
                    .putExtra("from-upload", true)
                    .putExtra("from-dashboard", true)
                    .putExtra("uses-title", false)
            )
            // Runs only after startActivity has returned, so this activity closes only when the
            // handoff went through.
            activity?.finish()
        } catch (e: Exception) {
            ErrorReporter.report(e)
            context?.let { Toast.makeText(it, "Could not open the chosen file", Toast.LENGTH_LONG).show() }
        }
    }

    companion object {
        private const val REQUEST_CHOOSE_FILE = 1
    }
}
