/*
 * Event that hands a single MyVideo to bus subscribers.
 */
package com.elmevik.anibearar.bus

import com.elmevik.anibearar.models.MyVideo

class MyVideoEvent(val myVideo:MyVideo)
