/*
 * Navigation callbacks that each pass a Bundle of arguments to one destination screen, such as
 * post lists, search, a hashtag or a user channel.
 */
package com.elmevik.anibearar.interfaces

import android.os.Bundle

interface PageSwipeLocateListener {
    fun locateToUploadedListPosts(args: Bundle)
    fun locateToFavoriteListPosts(args: Bundle)
    fun locateToFullscreenPostList(args: Bundle)
    fun locateToSearch(args: Bundle)
    fun locateToPostHashtag(args: Bundle)
    fun locateToUserChannel(args: Bundle)
}
