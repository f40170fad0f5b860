/*
 * Forwards the URI this activity was opened with to ScreenRecordUnityPlayerActivity in an explicit
 * intent, then closes itself with a fade.
 */
package com.elmevik.anibearar.receiver

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.elmevik.anibearar.ScreenRecordUnityPlayerActivity

class UnityRedirectUriReceiver : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A data URI is required; a launch without one throws at the !! before anything is
        // forwarded.
        val (context, responseUri) = intent.data!!.let { uri ->
            this@UnityRedirectUriReceiver to uri
        }

        startActivity(createResponseHandlingIntent(context, responseUri))
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

    private fun createResponseHandlingIntent(context: Context, responseUri: Uri) = createBaseIntent(context).apply {
        action = "com.valdavo.andauthclientproject.HANDLE_UNITY_LOGIN_RESPONSE"
        data = responseUri
        // The value of the "type" query parameter is copied as an extra, or null when absent; for
        // example, ...?type=b gives "b".
        putExtra("type", responseUri.getQueryParameter("type"))
        // An existing ScreenRecordUnityPlayerActivity is brought to the front rather than
        // duplicated. If it is already on top, it receives the intent there.
        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
    }

    private fun createBaseIntent(context: Context) = Intent(context, ScreenRecordUnityPlayerActivity::class.java)

}
