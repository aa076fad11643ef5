package financial.atomic.transact.activity

import android.app.Activity
import android.os.Bundle
import financial.atomic.transact.Config
import financial.atomic.transact.Transact

/**
 * Shows a Transact session full screen. Transact.launchActivity starts it with the extras
 * "environment" (a Config.Environment name), "token" (the encoded config) and "clearCookies".
 * The session ends, and the activity finishes with a fade, on the CLOSE and FINISH events.
 */
class TransactActivity : Activity() {
    private var transact: Transact? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val token = intent.getStringExtra("token")
        if (token == null) {
            finish()
            return
        }
        val config = Config(
            token = token,
            environment = intent.getStringExtra("environment") ?: Config.Environment.PRODUCTION.name,
            clearCookies = intent.getBooleanExtra("clearCookies", false)
        )
        val transact = Transact(this, config)
        transact.on(Transact.EventType.CLOSE) { runOnUiThread { finish() } }
        transact.on(Transact.EventType.FINISH) { runOnUiThread { finish() } }
        setContentView(transact.getView())
        this.transact = transact
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onDestroy() {
        transact?.release()
        transact = null
        super.onDestroy()
    }
}
