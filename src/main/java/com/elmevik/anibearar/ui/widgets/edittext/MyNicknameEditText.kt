/*
 * Keeps every nickname check inherited from NicknameEditText but sends the network check through
 * MeDAO.checkNicknameInMypage. It passes the current text and listener subclasses that change
 * nothing.
 */
package com.elmevik.anibearar.ui.widgets.edittext

import android.content.Context
import android.util.AttributeSet
import com.elmevik.anibearar.dao.MeDAO
import retrofit2.Call

class MyNicknameEditText: NicknameEditText {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * network check 진행
     */
    override fun sendNetworkCheckRequest(): Call<Void> =
        MeDAO(context).checkNicknameInMypage(
            "$text",
            object : NetworkCheckResponseListener() {},
            object : NetworkCheckErrorResponseListener() {}
        )
}
