package com.elmevik.anibearar.models.responses

/**
 * One page of a user list (subscribers or subscribees).
 */
class ResponseUsers(val users: List<ResponseUser>)
