/*
 * Single-method callback that receives a tapped news row's permalink, declared nullable.
 */
package app.news.ui

fun interface OnPermalinkClickListener {
    fun onPermalinkClick(permalink: String?)
}
