package dialogs;

import app.main.MainActivityViewModel;

/**
 * What an alert shows: string resources for the title, message and buttons (-1 for no title or
 * message), and which alert it is. A neutral button is shown only when a neutral text is set.
 */
public class AlertDialogConfig {
    private final int titleRes;
    private final int messageRes;
    private final int positiveRes;
    private final int negativeRes;
    private final MainActivityViewModel.AlertType alertType;
    private Integer neutralRes;
    private Integer dismissText;

    public AlertDialogConfig(int titleRes, int messageRes, int positiveRes, int negativeRes,
                             MainActivityViewModel.AlertType alertType) {
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        this.positiveRes = positiveRes;
        this.negativeRes = negativeRes;
        this.alertType = alertType;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getMessageRes() {
        return messageRes;
    }

    public int getPositiveRes() {
        return positiveRes;
    }

    public int getNegativeRes() {
        return negativeRes;
    }

    public MainActivityViewModel.AlertType getAlertType() {
        return alertType;
    }

    public Integer getNeutralRes() {
        return neutralRes;
    }

    public void setNeutralRes(Integer neutralRes) {
        this.neutralRes = neutralRes;
    }

    public Integer getDismissText() {
        return dismissText;
    }

    public void setDismissText(Integer dismissText) {
        this.dismissText = dismissText;
    }
}
