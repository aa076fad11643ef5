package app.progress;

/** Hears the start and end of a page load's progress (the WebView client hands it over). */
public interface ProgressListener {
}
