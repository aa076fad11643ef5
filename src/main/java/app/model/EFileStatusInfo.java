package app.model;

/**
 * The e-file status of one state return: its amount, state code, status and balance type.
 */
public class EFileStatusInfo {
    private final int amount;
    private final String stateCode;
    private final EFileStatus2 status;
    private final BalanceType balanceType;

    public EFileStatusInfo(int amount, String stateCode, EFileStatus2 status, BalanceType balanceType) {
        this.amount = amount;
        this.stateCode = stateCode;
        this.status = status;
        this.balanceType = balanceType;
    }

    public int getAmount() {
        return amount;
    }

    public String getStateCode() {
        return stateCode;
    }

    public EFileStatus2 getStatus() {
        return status;
    }

    public BalanceType getBalanceType() {
        return balanceType;
    }
}
