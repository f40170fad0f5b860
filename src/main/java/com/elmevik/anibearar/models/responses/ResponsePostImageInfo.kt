package com.elmevik.anibearar.models.responses

//{
//    "uploadUrl": "string",
//    "expires": "string",
//    "contentType": "string"
//}
class ResponsePostImageInfo(val uploadUrl: String, val contentType: String, val expires: String)
