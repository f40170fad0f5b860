/*
 * Generic callback contract with a nullable response of type T, an error of type T2, and an
 * integer status code.
 */
package com.valdavo.andauthclientproject.interfaces

interface LoginProcessListener <T,T2>{
    fun onResponse(response: T?)
    fun onNetworkResponse(statusCode: Int)
    fun onError(error: T2)
    /**
     * The default forwards to onResponse, and onFailure likewise forwards to onError, so
     * implementers only need the three abstract methods.
     */
    fun onSuccess(response: T?) = onResponse(response)
    fun onFailure(error: T2) = onError(error)
}
