/*
 * Holds a page of posts along with its filter, id, and separate count and totalCount values.
 */
package com.elmevik.anibearar.models.responses

class ResponseNewPosts(val totalCount: Int, val filter: String, val count: Int, val id: String, val posts: List<ResponsePost>)
