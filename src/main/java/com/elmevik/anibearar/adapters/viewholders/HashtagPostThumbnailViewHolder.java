/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.elmevik.anibearar.adapters.viewholders;

public class HashtagPostThumbnailViewHolder {
}
