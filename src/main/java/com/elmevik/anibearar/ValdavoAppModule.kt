package com.elmevik.anibearar

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * This annotation lets Glide's annotation processor generate the app's GlideApp API.
 */
@GlideModule
class ValdavoAppModule : AppGlideModule() {
    // 일부러 비워둔다. 이 추상 클래스는 별도의 구현이 필요없다.
}
