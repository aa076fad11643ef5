package app.util.sink

/** The default [StackTraceSink]; it holds no state. */
internal class DefaultStackTraceSink : StackTraceSink
