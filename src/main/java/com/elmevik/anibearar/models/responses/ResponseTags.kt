package com.elmevik.anibearar.models.responses

// 태그의 태그목록임
data class ResponseTags(
    val tags : ArrayList<String>,
    val updateTime : String//업데이트 시간
)
