/*
 * Event carrying a channel's favorite count to bus subscribers.
 */
package com.elmevik.anibearar.bus

class ChannelFavoriteCountEvent(val favoriteCount:Int)
