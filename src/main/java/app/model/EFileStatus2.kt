package app.model

/**
 * The filing status of a return, as parsed from user data ("e-file accepted", ...) or mapped from
 * the e-file status codes.
 */
enum class EFileStatus2 {
    NOT_STARTED,
    IN_PROGRESS,
    NOT_FILED,
    NOT_AVAILABLE,
    E_FILED,
    RETURN_ON_HOLD,
    READY_TO_FILE,
    PRINTED_FOR_FILING,
    E_FILE_TRANSMITTED,
    E_FILE_ACCEPTED,
    E_FILE_REJECTED,
    E_FILE_STATUS_READY,
    COMPLETED,
    E_FILE_STARTED,
    NO_STATUS,
    ON_HOLD,
    PENDING
}
