package com.elmevik.anibearar.models

import java.util.Date

/**
 * Google storage access token and the time it stops being valid.
 */
class GoogleStorage(val token: String, val expiration: Date)
