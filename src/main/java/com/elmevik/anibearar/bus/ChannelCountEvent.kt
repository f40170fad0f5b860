package com.elmevik.anibearar.bus

import com.elmevik.anibearar.models.User

/**
 * Event that carries a user whose channel counts (posts, following, followers, favorites) changed.
 */
class ChannelCountEvent(val user: User)
