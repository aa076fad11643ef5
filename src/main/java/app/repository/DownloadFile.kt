/*
 * Holds a download's file type and a name that can be reassigned.
 */
package app.repository

data class DownloadFile(var name: String, val fileType: String)
