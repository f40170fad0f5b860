package com.elmevik.anibearar.models.responses

//토픽 목록 모델
// 토픽 model 파일 참조
class ResponseTopics (
    val data : List<ResponseTopic>
)
