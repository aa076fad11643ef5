/*
 * Holds the options for opening a session and turns them into a token string. At construction,
 * Config copies its values into a private TokenData, whose init converts typed enums into the
 * strings written to JSON. encodeToken then either returns a token passed in directly or
 * serializes TokenData and passes the text through encodeToJwt. Several nested classes swap a
 * transient typed field for a private string field under the same serial name.
 */
package financial.atomic.transact

import android.os.Build
import encoding.encodeToJwt
import id.JsonObjectSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONObject

/**
 * Primary constructor, where only publicToken and product are required. When token is set, it
 * takes precedence over every other field in encodeToken.
 */
data class Config(
    val publicToken: String,

    val product: Product,

    val operation: Product? = null,

    val environment: Environment = Environment.PRODUCTION,

    val tasks: List<Task>? = null,

    val linkedAccount: String? = null,

    val additionalProduct: Product? = null,

    val distribution: Distribution? = null,

    val theme: Theme? = null,

    val deeplink: Deeplink? = null,

    val metadata: JSONObject? = null,

    val language: Language? = null,

    val search: Search? = null,

    val handoff: List<Handoff>? = null,

    val experiments: Experiments? = null,

    val nativeAuthentication: Boolean = true,

    val clearCookies: Boolean = false,

    val webContentsDebuggingEnabled: Boolean = false,

    /**
     * @hide
     */
    val scope: Scope = Scope.NONE,

    /**
     * @hide
     */
    val sessionContext: String? = null,

    /**
     * @hide
     */
    val token: String? = null
) {
    /**
     * Builds a config from a ready token. Product becomes NONE, and since token is non-null,
     * encodeToken returns it unchanged. Environment.valueOf needs the exact constant name, so
     * "SANDBOX" works while "sandbox" throws IllegalArgumentException.
     */
    constructor(
        token: String,
        environment: String,
        clearCookies: Boolean = false,
        webContentsDebuggingEnabled: Boolean = false,
        nativeAuthentication: Boolean = true
    ) : this(
        publicToken = "",
        product = Product.NONE,
        environment = Environment.valueOf(environment),
        nativeAuthentication = nativeAuthentication,
        clearCookies = clearCookies,
        webContentsDebuggingEnabled = webContentsDebuggingEnabled,
        token = token
    )

    /**
     * Builds a task-based config. Product is set to NONE and operation stays null, so TokenData
     * resolves both to none and the default Json leaves them out; the tasks list carries the real
     * products.
     */
    constructor(
        publicToken: String,
        tasks: List<Task>,
        environment: Environment = Environment.PRODUCTION,
        linkedAccount: String? = null,
        additionalProduct: Product? = null,
        distribution: Distribution? = null,
        theme: Theme? = null,
        deeplink: Deeplink? = null,
        metadata: JSONObject? = null,
        language: Language? = null,
        search: Search? = null,
        handoff: List<Handoff>? = null,
        experiments: Experiments? = null,
        nativeAuthentication: Boolean = true,
        clearCookies: Boolean = false,
        webContentsDebuggingEnabled: Boolean = false,
        scope: Scope = Scope.NONE,
        sessionContext: String? = null
    ) : this(
        publicToken = publicToken,
        product = Product.NONE,
        environment = environment,
        tasks = tasks,
        linkedAccount = linkedAccount,
        additionalProduct = additionalProduct,
        distribution = distribution,
        theme = theme,
        deeplink = deeplink,
        metadata = metadata,
        language = language,
        search = search,
        handoff = handoff,
        experiments = experiments,
        nativeAuthentication = nativeAuthentication,
        clearCookies = clearCookies,
        webContentsDebuggingEnabled = webContentsDebuggingEnabled,
        scope = scope,
        sessionContext = sessionContext
    )

    /**
     * Built once during construction, after the constructor properties are assigned, so later
     * reads never see different values. It also reads Build.VERSION.SDK_INT and reports it as both
     * version and systemVersion, so 34 becomes "34".
     */
    private val tokenData: TokenData = TokenData(
        publicToken = this.publicToken,
        product = this.product,
        operation = this.operation,
        scope = this.scope,
        tasks = this.tasks?.map {
            // Each task's enums become lowercase names, so Product.SWITCH gives "switch". A null
            // operation stays null here rather than falling back to the product.
            TaskData(
                product = it.product.name.lowercase(),
                distribution = it.distribution,
                operation = it.operation?.name?.lowercase(),
                forms = it.forms
            )
        },
        additionalProduct = this.additionalProduct,
        linkedAccount = this.linkedAccount,
        distribution = this.distribution,
        deeplink = this.deeplink,
        theme = this.theme,
        language = this.language,
        sessionContext = this.sessionContext,
        metadata = this.metadata,
        search = this.search,
        handoff = this.handoff,
        experiments = this.experiments,
        inSdk = true,
        platform = Platform(
            name = "android",
            sdkVersion = "3.3.1-21",
            version = Build.VERSION.SDK_INT.toString(),
            systemVersion = Build.VERSION.SDK_INT.toString(),
        )
    )

    /**
     * Copy of token read by encodeToken; null means the token must be built from tokenData.
     */
    private val cachedToken = this.token

    /**
     * Returns the token given to the config or, when none was given, encodes the config's token data.
     *
     * @return The token string for the config.
     */
    fun encodeToken(): String {
        // With no cached token, the default Json instance serializes TokenData. That instance does
        // not encode defaults, so null fields and any body property still equal to its initializer
        // are dropped before the text reaches encodeToJwt.
        return cachedToken ?: Json.encodeToString(tokenData).encodeToJwt()
    }

    /**
     * @suppress Encode Config as a token request
     */
    @Serializable
    private data class TokenData(
        val publicToken: String,

        @Transient val product: Product = Product.NONE,

        @Transient val operation: Product? = product,

        @Transient val scope: Scope = Scope.NONE,

        val tasks: List<TaskData>? = null,

        val additionalProduct: Product? = null,

        val linkedAccount: String? = null,

        val distribution: Distribution? = null,

        val deeplink: Deeplink? = null,

        val theme: Theme? = null,

        val language: Language? = null,

        val sessionContext: String? = null,

        @Serializable(with = JsonObjectSerializer::class) val metadata: JSONObject? = null,

        val search: Search? = null,

        @Transient val handoff: List<Handoff>? = null,

        val experiments: Experiments? = null,

        val inSdk: Boolean? = null,

        val platform: Platform,
    ) {
        @SerialName("product")
        private var productName: String = "NONE".lowercase()

        /**
         * Serialized as operation. Config's tokenData passes its own operation, which may be null,
         * so the constructor default of product is bypassed and init falls back to productName.
         * For example, product DEPOSIT with no operation gives operation "deposit".
         */
        @SerialName("operation")
        private var operationName: String = "NONE".lowercase()

        /**
         * Serialized as handoff in place of the transient enum list. It stays null, and is
         * therefore omitted, when no handoff was given.
         */
        @SerialName("handoff")
        private var handoffValues: List<String>? = null

        /**
         * Serialized as scope. Scope.NONE leaves it equal to its initializer, so it is dropped
         * from the JSON.
         */
        @SerialName("scope")
        private var scopeValue: String = Scope.NONE.value

        /**
         * Runs after the body initializers above and overwrites them from the transient
         * constructor values. productName must be set first because operationName may copy it.
         */
        init {
            productName = product.name.lowercase()
            // Without an operation the product's name is sent
            operationName = operation?.name?.lowercase() ?: productName
            scopeValue = scope.value
            if (handoff != null) {
                // Each Handoff becomes its value string, in the same order and with duplicates
                // kept.
                handoffValues = handoff.map { it.value }
            }
        }
    }

    /**
     * Describes the running client; all four fields are required and have no defaults, so each is
     * encoded.
     */
    @Serializable
    data class Platform(
        val name: String,
        val sdkVersion: String,
        val version: String,
        val systemVersion: String
    )

    /**
     * Each constant carries its base address in url. The token constructor looks constants up by
     * exact name.
     */
    enum class Environment(val url: String) {
        PRODUCTION("https://transact.atomicfi.com"),
        SANDBOX("https://transact-sandbox.atomicfi.com"),
        LOCAL("http://local.atomicfi.com:4545")
    }

    /**
     * @suppress Task Request
     */
    @Serializable
    data class Task(
        val product: Product,

        val distribution: Distribution? = null,

        val operation: Product? = null,

        val forms: List<String>? = null,
    )

    /**
     * @suppress Task Request
     */
    @Serializable
    private data class TaskData(
        val product: String,

        val distribution: Distribution? = null,

        val operation: String? = null,

        val forms: List<String>? = null,
    )

    /**
     * `request.distribution`
     */
    @Serializable
    data class Distribution(
        val type: Type,

        val amount: Double? = null,

        val action: Action? = null,

        val canUpdate: Boolean? = null
    ) {
        /**
         * Constants are lowercase, and enums serialize by name, so they appear in the JSON exactly
         * as written.
         */
        enum class Type {
            total, fixed, percent
        }
        enum class Action {
            create, update, delete
        }
    }

    /**
     * @suppress Theme Request
     */
    @Serializable
    data class Theme(
        val brandColor: String? = null,
        val overlayColor: String? = null,
        val dark: Boolean? = null
    )

    /**
     * @suppress Deeplink Request
     */
    @Serializable
    data class Deeplink(
        @Transient val step: DeeplinkStep = DeeplinkStep.EMPTY,
        val companyId: String? = null,
        val connectorId: String? = null,
        val companyName: String? = null
    ) {
        /**
         * Only value reaches the JSON, through stepValue; the constant names are not sent.
         */
        enum class DeeplinkStep(val value: String) {
            SEARCH_COMPANY("search-company"),
            SEARCH_PAYROLL("search-payroll"),
            LOGIN_COMPANY("login-company"),
            LOGIN_PAYROLL("login-payroll"),
            EMPTY("")
        }

        /**
         * Serialized as step. With DeeplinkStep.EMPTY it equals its initializer, so the step key
         * is omitted.
         */
        @SerialName("step")
        private var stepValue: String = DeeplinkStep.EMPTY.value

        init {
            stepValue = step.value
        }
    }

    /**
     * @suppress Search Request
     */
    @Serializable
    data class Search(
        @Transient val tags: List<SearchTag> = emptyList(),

        @Transient val excludedTags: List<SearchTag> = emptyList()
    ) {
        /**
         * Sent as value strings through tagValues and excludedTagValues, not as constant names.
         */
        enum class SearchTag(val value: String) {
            PAYROLL_PROVIDER("payroll-provider"),
            UNEMPLOYMENT("unemployment"),
            GIG_ECONOMY("gig-economy")
        }

        /**
         * Filled in init. An empty tags list leaves it equal to its initializer, so tags is left
         * out of the JSON.
         */
        @SerialName("tags")
        private val tagValues: MutableList<String> = mutableListOf()

        @SerialName("excludedTags")
        private val excludedTagValues: MutableList<String> = mutableListOf()

        /**
         * Copies each tag's value in order, so [UNEMPLOYMENT, GIG_ECONOMY] yields two strings in
         * that order; duplicates are kept.
         */
        init {
            for (tag in tags) {
                tagValues.add(tag.value)
            }
            for (tag in excludedTags) {
                excludedTagValues.add(tag.value)
            }
        }
    }

    /**
     * Not serialized itself; TokenData sends only each constant's value, via handoffValues.
     */
    enum class Handoff(val value: String) {
        EXIT_PROMPT("exit-prompt"),
        AUTHENTICATION_SUCCESS("authentication-success"),
        HIGH_LATENCY("high-latency")
    }

    /**
     * The lowercase constant names are what the JSON carries for language.
     */
    enum class Language {
        en, es
    }

    /**
     * @suppress Experiment Request
     */
    @Serializable
    data class Experiments(
        val fractionalDeposits: Boolean? = null,
        val unemploymentCarousel: Boolean? = null,
        val manualFallback: Boolean? = null,
    )

    /**
     * Only value is sent, through TokenData.scopeValue.
     */
    enum class Scope(val value: String) {
        NONE("none"),
        USER_LINK("user-link"),
        EMPLOYER_LINK("employer-link"),
        PAY_LINK("pay-link")
    }

    /**
     * Names are lowercased for product, operation and task products. additionalProduct, however,
     * is serialized as the enum itself, giving the uppercase name such as DEPOSIT.
     */
    enum class Product {
        NONE, BALANCE, DEPOSIT, ENROLL, PRESENT, TAX, SWITCH, VERIFY, IDENTIFY, WITHHOLD
    }
}
