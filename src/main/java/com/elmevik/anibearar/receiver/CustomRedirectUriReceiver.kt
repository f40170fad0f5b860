/*
 * Forwards the URI this activity was opened with to VideoPreviewActivity in an explicit intent,
 * then closes itself with a fade.
 */
package com.elmevik.anibearar.receiver

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.elmevik.anibearar.VideoPreviewActivity

class CustomRedirectUriReceiver : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A data URI is required; a launch without one throws at the !! before anything is
        // forwarded.
        val (context, responseUri) = intent.data!!.let { uri ->
            this@CustomRedirectUriReceiver to uri
        }

        startActivity(createResponseHandlingIntent(context, responseUri))
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

    private fun createResponseHandlingIntent(context: Context, responseUri: Uri) = createBaseIntent(context).apply {
        action = "com.valdavo.andauthclientproject.HANDLE_RESIGN_RESPONSE"
        data = responseUri
        // The value of the "type" query parameter is copied as an extra, or null when the URI has
        // none; for example, ...?type=a gives "a".
        putExtra("type", responseUri.getQueryParameter("type"))
        // REORDER_TO_FRONT reuses an instance already in the task instead of stacking a new one.
        // SINGLE_TOP sends the intent to an instance that is already on top.
        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
    }

    private fun createBaseIntent(context: Context) = Intent(context, VideoPreviewActivity::class.java)

}
