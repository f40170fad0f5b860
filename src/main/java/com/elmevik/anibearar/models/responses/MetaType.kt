/*
 * Kinds a meta entry can have; Meta uses None by default.
 */
package com.elmevik.anibearar.models.responses

enum class MetaType {
    None, Character, Deco, Filter, Sticker, Sound, Arzone
}
