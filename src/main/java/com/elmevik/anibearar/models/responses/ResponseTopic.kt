package com.elmevik.anibearar.models.responses

//토픽 모델 정의
class ResponseTopic (
    val seq : Int,
    val topic : String
)
