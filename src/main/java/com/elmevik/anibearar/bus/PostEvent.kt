/*
 * Event that hands a single Post to bus subscribers.
 */
package com.elmevik.anibearar.bus

import com.elmevik.anibearar.models.Post

class PostEvent(val post: Post)
