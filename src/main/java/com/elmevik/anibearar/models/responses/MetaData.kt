package com.elmevik.anibearar.models.responses

/**
 * Each has* check returns false for an empty list and also for null, so a caller can test a list
 * before reading it.
 */
data class MetaData (
    val filter: List<Meta>,
    val brands: List<Meta>,
    val deco: List<Meta>,
    val sound: List<Meta>,
    val arZone: List<Meta>
) {
    /**
     * @return 필터 데이터 있으면 true, 아니면 false
     */
    fun hasFilter(): Boolean = !filter.isNullOrEmpty()

    /**
     * @return 브랜드 데이터 있으면 true, 아니면 false
     */
    fun hasBrands(): Boolean = !brands.isNullOrEmpty()

    /**
     * @return 데코 데이터 있으면 true, 아니면 false
     */
    fun hasDeco(): Boolean = !deco.isNullOrEmpty()

    /**
     * @return 사운드 데이터 있으면 true, 아니면 false
     */
    fun hasSound(): Boolean = !sound.isNullOrEmpty()

    /**
     * @return 아레존 데이터 있으면 true, 아니면 false
     */
    fun hasArzone(): Boolean = !arZone.isNullOrEmpty()
}
