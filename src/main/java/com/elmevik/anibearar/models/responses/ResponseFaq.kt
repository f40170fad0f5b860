/*
 * One FAQ entry. Here isDeleted is already a Boolean, unlike the Int flags used elsewhere.
 */
package com.elmevik.anibearar.models.responses

class ResponseFaq(val isDeleted: Boolean, val regDate: String, val doc: String, val lang: String, val title: String, val faqId: String, val sort: Int, val seq: Int)
