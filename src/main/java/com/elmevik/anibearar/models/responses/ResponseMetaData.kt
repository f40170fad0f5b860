/*
 * Data class that wraps one MetaData value under the metadata property.
 */
package com.elmevik.anibearar.models.responses

data class ResponseMetaData(val metadata: MetaData)
