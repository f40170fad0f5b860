package com.elmevik.anibearar.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView

import com.elmevik.anibearar.interfaces.DynamicLinkListener
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.journeyapps.barcodescanner.BarcodeEncoder

/**
 * 파이어 베이스 다이나믹 링크를 좀 더 쉽게 사용 하기 위해 만드는 클래스.
 *
 * - set()을 제외한 큰 프로세스는 변경 하지 말고 추가 하는 방식으로 원하는대로 사용 할 수 있습니다.
 * */
class DynamicLinkHelper(private val activity: Activity) {
    private var dyLinkURLPreflx: String? = null
    private var dyLinkDomain: String? = null
    private var dyLinkSegmentPath: String? = null
    private var dynamicLinkListener: DynamicLinkListener? = null
    val str =
        "https://is3-ssl.mzstatic.com/image/thumb/Purple123/v4/c7/f0/e1/c7f0e1ca-e64c-a6bf-c9ea-d6214d16f549/pr_source.png/643x0w.jpg"
    val uri: Uri = Uri.parse(str)

    /**
     * dynamic link 기본 설정을 해주는 함수.
     *
     * @param dyLinkURLPreflx 파이어 베이스 콘솔에서 확인 할 수 있는 다이나믹 링크 URL Prefix
     * @param dyLinkDomain 서비스할 URL 도메인
     * @param dyLinkSegmentPath 서비스할 URL SEGMENT (예 : C/A/)
     * */
    fun set(
        dyLinkURLPreflx: String?,
        dyLinkDomain: String?,
        dyLinkSegmentPath: String?
    ): DynamicLinkHelper {
        this.dyLinkURLPreflx = dyLinkURLPreflx
        // Separators are added here so getCreatedCodeDeepLink can simply concatenate. Domain
        // "example.com", path "C/A/" and code "42" give "example.com/C/A/?v=42". A null argument
        // is stored as the text "null/" or "null?v=", so after any set() call the fields are never
        // null.
        this.dyLinkDomain = "$dyLinkDomain/"
        this.dyLinkSegmentPath = "$dyLinkSegmentPath?v="
        return this
    }

    /**
     * dynamic link의 상태를 받는 리스너를 설정해주는 함수.
     * */
    fun setListener(dynamicLinkListener: DynamicLinkListener?): DynamicLinkHelper {
        this.dynamicLinkListener = dynamicLinkListener
        return this
    }

    fun createDynamicLink(img: ImageView, txt: TextView, code: String) {
        // All three fields stay null until set() has run, so no link is built before then.
        if (dyLinkURLPreflx == null || dyLinkDomain == null || dyLinkSegmentPath == null) {
            Dlog.e("Please set the set() function.")
            return
        }

        FirebaseDynamicLinks.getInstance().createDynamicLink() // 파이어 베이스 인스턴스와 다이나믹 링크 생성.
            .setLink(getCreatedCodeDeepLink(code)) // 사용자 지정한 도메인 링크 생성.
            .setDomainUriPrefix(dyLinkURLPreflx.toString()) //프리픽스 설정 (파이어 베이스 콘솔에서 확인 가능.)
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder(activity.packageName).build()
            ) // 안드로이드 패키지 이름 설정 (manifest의 이름 값)
            .buildShortDynamicLink() // 지금까지 설정한 다이나믹 링크를 빌드하고 만든 링크를 다시 string으로 추출한다.
            .addOnSuccessListener { result: ShortDynamicLink ->
                val link = result.shortLink.toString()
                val link2 = result.previewLink.toString()
                Dlog.d("\"Created, Short link : $link, Preview link : $link2\"")
                // The QR image and text view are updated inside the success callback, because the
                // short link arrives asynchronously.
                createQRCode(img, link)
                txt.text = link
            }
            .addOnFailureListener { e: Exception ->
                e.printStackTrace()
                Dlog.e("Failed, Dynamic Link : " + Unit)
            }
    }

    fun createDynamicLink(code: String) {
        if (dyLinkURLPreflx == null || dyLinkDomain == null || dyLinkSegmentPath == null) {
            Dlog.e("Please set the set() function.")
            return
        }

        FirebaseDynamicLinks.getInstance().createDynamicLink() // 파이어 베이스 인스턴스와 다이나믹 링크 생성.
            .setLink(getCreatedCodeDeepLink(code)) // 사용자 지정한 도메인 링크 생성.
            .setDomainUriPrefix(dyLinkURLPreflx.toString()) //프리픽스 설정 (파이어 베이스 콘솔에서 확인 가능.)
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder(activity.packageName).build()
            ) // 안드로이드 패키지 이름 설정 (manifest의 이름 값)
            .buildShortDynamicLink() // 지금까지 설정한 다이나믹 링크를 빌드하고 만든 링크를 다시 string으로 추출한다.
            .addOnSuccessListener { result: ShortDynamicLink ->
                val link = result.shortLink.toString()
                val link2 = result.previewLink.toString()
                Dlog.d("Created, Short link : $link, Preview link : $link2")
            }
            .addOnFailureListener { e: Exception ->
                e.printStackTrace()
                Dlog.e("Failed, Dynamic Link : " + Unit)
            }
    }

    /**
     * 사용자가 입력한 코드를 다이나믹 링크 url과 함께 바로 공유 할 수 있는 함수.
     *
     * @param str 사용자에게 보여줄 코드. (예:해피캣)
     * */
    fun shareDynamicLink(str: String) {
        if (dyLinkURLPreflx == null || dyLinkDomain == null || dyLinkSegmentPath == null) {
            Dlog.e("Please set the set() function.")
            return
        }

        FirebaseDynamicLinks.getInstance().createDynamicLink() // 파이어 베이스 인스턴스와 다이나믹 링크 생성.
            .setLink(getCreatedCodeDeepLink(str)) // 사용자 지정한 도메인 링크 생성.
            .setDomainUriPrefix(dyLinkURLPreflx.toString()) //프리픽스 설정 (파이어 베이스 콘솔에서 확인 가능.)
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder(activity.packageName).build()
            ) // 안드로이드 패키지 이름 설정 (manifest의 이름 값)
            // 소셜 미디어 메타리스트 설정
            .setSocialMetaTagParameters(
                DynamicLink.SocialMetaTagParameters.Builder()
                    .setTitle("애니베어 딥링크 테스트 입니다.")
                    .setDescription("링크를 통해 설치하고 즐기세요!")
                    .setImageUrl(uri)
                    .build()
            )
            .buildShortDynamicLink() // 지금까지 설정한 다이나믹 링크를 빌드하고 만든 링크를 다시 string으로 추출한다.
            .addOnSuccessListener { result: ShortDynamicLink ->
                val link = result.shortLink.toString()
                val link2 = result.previewLink.toString()
                Dlog.d("Created, Short link : $link, Preview link : $link2")

                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_TEXT, link)
                intent.type = "text/plain"
                // The chooser lets the user pick the target app. The short link is sent as plain
                // text.
                activity.startActivity(Intent.createChooser(intent, "Share"))
            }
    }

    fun handleDeepLink() {
        // The listeners are registered with the activity, so Play Services removes them when the
        // activity stops.
        FirebaseDynamicLinks
            .getInstance()
            .getDynamicLink(activity.intent)
            .addOnSuccessListener(
                activity
            ) { pendingDynamicLinkData ->
                if (pendingDynamicLinkData == null) {
                    Dlog.e("No have dynamic link")
                    dynamicLinkListener?.onStatusFromDeepLink(false)
                    return@addOnSuccessListener
                } else {
                    dynamicLinkListener?.onStatusFromDeepLink(true)
                }

                // Now we can get url of dynamic link and get parameters data.!!
                val deepLink = pendingDynamicLinkData.link
                Dlog.d("deepLink: $deepLink")
                var event_code: String? = null
                if (deepLink != null) {
                    // The code is everything after the last "=", which matches the "?v=" suffix
                    // added by set(). For example, ".../C/A/?v=42" yields "42". With no "=",
                    // lastIndexOf returns -1 and the whole link string is returned.
                    event_code = Uri.decode(deepLink.toString().substring(deepLink.toString().lastIndexOf("=") + 1))
                }

                if (event_code != null) {
                    dynamicLinkListener?.onReceivedEventFromDeepLink(true, deepLink.toString(), event_code)
                }
            }
            .addOnFailureListener(
                activity
            ) { e ->
                Dlog.e(e.toString())
                dynamicLinkListener?.onFailureFromDeepLink(e)
            }
    }

    // create function
    private fun getCreatedCodeDeepLink(code: String): Uri {
        // The code is percent-encoded before it is appended.
        return Uri.parse(dyLinkDomain + dyLinkSegmentPath + Uri.encode(code))
    }

    private fun createQRCode(canvas: ImageView, text: String) {
        val multiFormatWriter = MultiFormatWriter()
        try {
            // This encodes a 200 by 200 pixel QR bitmap. If encoding fails, the error is logged
            // and the ImageView keeps its previous image.
            val bitMatrix = multiFormatWriter.encode(text, BarcodeFormat.QR_CODE, 200, 200)
            val barcodeEncoder = BarcodeEncoder()
            val bitmap = barcodeEncoder.createBitmap(bitMatrix)
            canvas.setImageBitmap(bitmap)
            Dlog.d("Created, QR Code.")
        } catch (e: Exception) {
            e.printStackTrace()
            Dlog.e("Failed, QR Code : " + Unit)
        }
    }

    private fun showReactiveDialog(code: String) {
        AlertDialog.Builder(activity!!)
            .setMessage("Receive promotion code: $code")
            .setPositiveButton("Confirm", null)
            .create()
            .show()
    }
}
