package app.model

/**
 * How far the federal interview has got. EMPTY stands for a missing or unknown value.
 */
enum class FedInterviewProgress {
    NOT_STARTED,
    IN_PROGRESS,
    COMPLETED,
    EMPTY
}
