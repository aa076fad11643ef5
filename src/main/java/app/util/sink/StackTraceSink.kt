package app.util.sink

/** What [app.util.support.SuppressedExceptionHelper.createDelegate] hands out. */
internal interface StackTraceSink
