/*
 * Volley error callback for profile deletion that passes each failure, unchanged, to the login
 * listener's onError.
 */
package com.valdavo.andauthclientproject

import com.android.volley.Response
import com.android.volley.VolleyError
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener

class DeleteUserProfileErrorListener(val loginProcessListener: LoginProcessListener<String, VolleyError>) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        loginProcessListener.onError(error)
    }
}
