/*
 * A Post built from media saved on the device, holding paths to the video, its metadata and the
 * thumbnail. Construction fills the Post fields with empty or zero values, the current UTC time
 * and the display size. It then makes sure a local database row exists and registers the object
 * with ModelManager, and setIdx can attach a server idx later.
 */
package com.elmevik.anibearar.models;

import android.content.Context;

import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.utils.TimeHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.database.LocalDbConnector;

import java.util.ArrayList;
import java.util.List;

public class LocalPost extends Post {

    private long rowIdx;
    private String videoPath;
    private String videoMetadataPath;
    private String thumbnailPath;

    public LocalPost(Context context, long rowIdx, String videoPath, String videoMetadataPath, String thumbnailPath) {
        super("", null, "", TimeHelper.getCurrentTimeInUTC(), "",
                0, 0L, "", "", true, false,
                false, "", Utils.getDisplayWidth(), Utils.getDisplayHeight(),
                "", null, 0, 0);
        this.videoPath = videoPath;
        this.videoMetadataPath = videoMetadataPath;
        this.thumbnailPath = thumbnailPath;
        // A positive rowIdx reuses an existing row. A value of 0 or less inserts this post, which
        // is why the paths are assigned above first, and the returned row id is kept.
        if(rowIdx > 0) {
            this.rowIdx = rowIdx;
        } else {
            this.rowIdx = LocalDbConnector.insertLocalPost(context, this);
        }
        ModelManager.getInstance().putLocalPost(this);
    }

    /**
     * Appends each id followed by a semicolon, so [3, 12] gives "3;12;" and an empty list gives
     * "".
     */
    public static String convertCharacterListToString(List<Integer> characters) {
        String result = "";
        for(Integer characterId : characters) {
            result += characterId+";";
        }
        return result;
    }

    /**
     * Reverses the join: "3;12;" yields [3, 12] because split drops the trailing empty part, and
     * any part that is not an integer is skipped silently.
     */
    public static List<Integer> convertCharacterStringToList(String charactersString) {
        String[] splitString = charactersString.split(";");
        List<Integer> result = new ArrayList<>();
        for(String string: splitString) {
            try {
                result.add(Integer.valueOf(string));
            } catch (Exception e) { }
        }
        return result;
    }

    public long getRowIdx() {
        return this.rowIdx;
    }
    @Override
    public String getVideoUrl() {
        return this.videoPath;
    }
    public String getVideoMetadataPath() {
        return this.videoMetadataPath;
    }
    public String getThumbnailPath() {
        return this.thumbnailPath;
    }

    /**
     * Registers this object in ModelManager as a post under the new idx, then notifies observers
     * with a null key and null data.
     */
    public void setIdx(String idx) {
        this.idx = idx;
        ModelManager.getInstance().putPost(this);
        notifyObservers(null, null);
    }
}
