package com.welvelia.tv

/** Default `contentType` of `items`: no content type for any item. */
private object NoItemKey : Function1<Any?, Any?> {
    /**
     * Ignores its argument, so every item gets the same null content type.
     */
    override fun invoke(item: Any?): Any? = null
}
