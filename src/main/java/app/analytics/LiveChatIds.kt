/*
 * Holds seven chat configuration strings that Gson fills from the JSON keys named in each
 * @SerializedName, and exposes getters for four of them. As a data class it compares and hashes
 * all seven values, and it is Serializable so it can be stored as an extra.
 */
package app.analytics

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class LiveChatIds(
    @SerializedName("SFButtonID")
    private val buttonId: String,
    @SerializedName("SFServerURL")
    private val serverUrl: String,
    @SerializedName("SFVFServerURL")
    private val vfServerUrl: String,
    @SerializedName("SFBaseLiveAgentContentURL")
    private val baseLiveAgentContentUrl: String,
    @SerializedName("SFBaseLiveAgentURL")
    private val baseLiveAgentUrl: String,
    @SerializedName("SFDeploymentId")
    private val deploymentId: String,
    @SerializedName("SFInitCodeID")
    private val initCodeId: String
) : Serializable {
    fun getBaseLiveAgentUrl(): String {
        return baseLiveAgentUrl
    }

    fun getButtonId(): String {
        return buttonId
    }

    fun getDeploymentId(): String {
        return deploymentId
    }

    fun getInitCodeId(): String {
        return initCodeId
    }

    /**
     * Prints all seven values, each under its JSON key name with a lowercase first letter, so
     * sFButtonID=... stands for the SFButtonID key.
     */
    override fun toString(): String {
        return "SFChatIDs(sFButtonID=$buttonId, sFServerURL=$serverUrl, sFVFServerURL=$vfServerUrl" +
            ", sFBaseLiveAgentContentURL=$baseLiveAgentContentUrl, sFBaseLiveAgentURL=$baseLiveAgentUrl" +
            ", sFDeploymentId=$deploymentId, sFInitCodeID=$initCodeId)"
    }
}
