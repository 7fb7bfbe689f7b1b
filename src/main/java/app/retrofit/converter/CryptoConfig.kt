/*
 * Holds the per-converter settings that RequestBodyConverter and ResponseBodyConverter read:
 * optional string transforms for outgoing and incoming text, a flag for merging common params, and
 * a flag for building a form body. Values are set on the Builder and copied once in init, so
 * changing the Builder after build does not affect a config that already exists.
 */
package app.retrofit.converter

class CryptoConfig(builder: Builder) {

    /**
     * A null function means the text is sent or parsed unchanged, and RequestBodyConverter then
     * picks the JSON media type instead of text/plain.
     */
    private val requestFunction: ((String) -> String)?

    private val responseFunction: ((String) -> String)?

    private val addParam: Boolean

    /**
     * Only honoured when the declared type is not String, and a form body skips the request
     * function entirely.
     */
    private val formBody: Boolean

    init {
        this.requestFunction = builder.getRequestFunction()
        this.responseFunction = builder.getResponseFunction()
        this.addParam = builder.getAddParam()
        this.formBody = builder.getFormBody()
    }

    fun getAddParam(): Boolean {
        return addParam
    }

    fun getResponseFunction() : ((String) -> String)? {
        return responseFunction
    }

    fun getRequestFunction() : ((String) -> String)? {
        return requestFunction
    }

    fun getFormBody() : Boolean {
        return formBody
    }

    class Builder {

        private var requestFunction : ((String) -> String)? = null

        private var responseFunction : ((String) -> String)? = null

        /**
         * Both flags default to false, so an unconfigured Builder gives plain JSON in both
         * directions.
         */
        private var addParam = false

        private var formBody = false

        fun setAddParam(addParam: Boolean): Builder {
            this.addParam = addParam
            return this
        }

        fun setResponseFunction(decryptFunction: (String) -> String) : Builder {
            this.responseFunction = decryptFunction
            return this
        }

        fun setRequestFunction(encryptFunction: (String) -> String) : Builder {
            this.requestFunction = encryptFunction
            return this
        }

        fun setFormBody(formBody: Boolean) : Builder {
            this.formBody = formBody
            return this
        }

        fun build(): CryptoConfig {
            return CryptoConfig(this)
        }

        fun getAddParam(): Boolean {
            return addParam
        }

        fun getResponseFunction() : ((String) -> String)? {
            return responseFunction
        }

        fun getRequestFunction() : ((String) -> String)? {
            return requestFunction
        }

        fun getFormBody() : Boolean {
            return formBody
        }
    }
}
