/*
 * Downloads a document through Retrofit into a caller-given directory and reports the outcome
 * through LiveData. startDownload picks a client and file name by type, creates the target file,
 * and subscribes on the io scheduler with results delivered on the main thread. writeBody then
 * streams the response into the file, records its path for later cleanup, and posts a DownloadFile
 * whose name is filled in only on success. Failures post a DownloadFile with an empty name, so
 * observers can tell success from failure by the name alone. deleteTempFiles removes every path
 * recorded so far.
 */
package app.repository

import io.reactivex.schedulers.Schedulers

import io.reactivex.observers.DisposableSingleObserver

import okhttp3.ResponseBody

import retrofit2.Retrofit

import io.reactivex.android.schedulers.AndroidSchedulers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.analytics.ErrorReporter
import app.network.APIInterface
import app.network.ApiClient
import com.fentafen.athome.util.AnalyticsHelper
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.MalformedURLException

object DocumentDownloader {
    /**
     * Paths of fully written files, added by writeBody and emptied by deleteTempFiles.
     */
    private val tempFiles = ArrayList<String>()
    val messages = MutableLiveData<String>()
    private val resultsMutable = MutableLiveData<DownloadFile>()
    val results: LiveData<DownloadFile>
        get() = resultsMutable

    fun download(file: File?, fileType: String, url: String) {
        this.startDownload(file, fileType, url)
    }

    private fun startDownload(file: File?, fileType: String, url: String) {
        val apiClient: Retrofit?
        var fileName: String

        fileName = ""
        // A pdf gets a millisecond-timestamp name, so each download makes a new file, while a txt
        // always reuses one fixed name and overwrites the last one; any other type leaves
        // apiClient null, so the let block is skipped and no result is posted at all.
        apiClient = when {
            fileType == "pdf" -> {
                fileName = System.currentTimeMillis().toString() + ".pdf"
                ApiClient.getCookieClient()
            }
            fileType == "txt" -> {
                fileName = "dynamicpod.txt"
                ApiClient.getDriveClient()
            }
            else -> null
        }
        apiClient?.let { _ ->
            try {
                val path = file.toString() + File.separator + fileName
                val fileToCheck = File(path)
                // An already existing file is not an error here; a missing directory throws and
                // falls through to the catch below, which posts an empty result.
                fileToCheck.createNewFile()
                val apiService = apiClient.create(APIInterface::class.java)
                // The name stays empty until writeBody finishes copying, which is how a failed
                // download is marked.
                val downloadFile = DownloadFile("", fileType)
                apiService.downloadDocument(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : DisposableSingleObserver<ResponseBody>() {
                        override fun onSuccess(responseBody: ResponseBody) {
                            writeBody(responseBody, fileToCheck, path, downloadFile, fileName)
                        }

                        override fun onError(e: Throwable) {
                            if (ErrorReporter.isEnabled()) {
                                e.printStackTrace()
                            }
                            // setValue is allowed here only because observeOn routes this callback
                            // to the main thread.
                            DocumentDownloader.messages.setValue("")
                            postEmptyResult()
                        }
                    })
            } catch (e: Exception) {
                AnalyticsHelper.logException(e)
                postEmptyResult()
            }
        }
    }

    private fun writeBody(body: ResponseBody, file: File, filePath: String, downloadFile: DownloadFile, fileName: String) {
        try {
            val `is` = body.byteStream()
            val fos = FileOutputStream(file)
            // 1 MiB copy buffer
            val data = ByteArray(1048576)
            var count: Int
            fos.use {
                // read returns -1 at end of stream; for example, a 2.5 MiB body takes reads of 1,
                // 1 and 0.5 MiB before the loop ends.
                do {
                    count = `is`.read(data)
                    if (count > 0)
                        fos.write(data, 0, count)
                } while (count > 0)
            }
            // The path is registered only after the copy completes, so a partial file from a
            // failed write is not tracked.
            addTempFile(filePath)
            downloadFile.name = fileName
            resultsMutable.setValue(downloadFile)
        } catch (e: FileNotFoundException) {
            // Each failure keeps the requested type but leaves the name empty, unlike
            // postEmptyResult, which blanks both fields.
            resultsMutable.setValue(downloadFile)
            AnalyticsHelper.logException(e)
        } catch (e: MalformedURLException) {
            resultsMutable.setValue(downloadFile)
            AnalyticsHelper.logException(e)
        } catch (e: IOException) {
            resultsMutable.setValue(downloadFile)
            AnalyticsHelper.logException(e)
        }

    }

    fun addTempFile(fileName: String) {
        tempFiles.add(fileName)
    }

    fun deleteTempFiles() {
        if (tempFiles.size > 0) {
            // The return value of delete is ignored and the list is cleared anyway, so a file that
            // fails to delete is not retried.
            for (fileName in tempFiles)
                File(fileName).delete()
            tempFiles.clear()
        }
    }

    fun postEmptyResult() {
        resultsMutable.setValue(DownloadFile("", ""))
    }
}
