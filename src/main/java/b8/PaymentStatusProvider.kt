package b8

import app.model.ConsentManager
import com.fentafen.athome.util.AppPreferences

/**
 * The payment state of the return: whether a payment is pending, the price shown in the cart and
 * the product it is for.
 */
class PaymentStatusProvider {
    fun getStatus(): Triple<Boolean, String, String> =
        Triple(
            ConsentManager.isPendingPayment(),
            AppPreferences.getString("cartPrice", ""),
            ConsentManager.getProductCode().str
        )
}
