/*
 * Pairs a list of comments with a totalCount that is kept apart from data.size.
 */
package com.elmevik.anibearar.models.responses

class ResponseComments(val totalCount: Int
                      , val data: List<ResponseComment>)
