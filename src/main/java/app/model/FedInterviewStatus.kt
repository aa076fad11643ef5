package app.model

/**
 * The next step offered for the federal interview. NO_VALUE stands for a missing or unknown value.
 */
enum class FedInterviewStatus {
    START,
    CONTINUE,
    PRINT,
    NO_VALUE
}
