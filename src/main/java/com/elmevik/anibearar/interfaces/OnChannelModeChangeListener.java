/*
 * Declares one callback delivering a channel mode as a plain int.
 */
package com.elmevik.anibearar.interfaces;

public interface OnChannelModeChangeListener {
    void onChannelModeChange(int channelMode);
}
