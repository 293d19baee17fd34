package com.welvelia.tv

/** Default `contentType` of `itemsIndexed`: no content type for any item. */
private class NullContentTypeAt(
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Evaluated only for its bounds check: an out-of-range index throws even though the result
        // is always null.
        items[index]
        return null
    }
}
