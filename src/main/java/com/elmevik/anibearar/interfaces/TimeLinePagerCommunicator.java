/*
 * Declares one pager change callback carrying a flag for whether it is video.
 */
package com.elmevik.anibearar.interfaces;

public interface TimeLinePagerCommunicator {
    void setPagerChanged(boolean isVideo);
}
