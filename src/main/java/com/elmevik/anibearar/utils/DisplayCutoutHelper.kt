/*
 * Finds and classifies the display cutout of the given activity on Android P and later, and stores
 * the result in companion fields that are shared by all instances. initDisCutoutSetting reads the
 * root window insets and passes the cutout to checkCoutout. checkCoutout takes the first bounding
 * rect and classifies it with cutoutType, then packs the values into disCutoutArray through
 * getDisCutout. checkCutoutBoolean records whether a cutout was found, so callers should run
 * initDisCutoutSetting before reading either field.
 */
package com.elmevik.anibearar.utils

import android.app.Activity
import android.graphics.Point
import android.graphics.Rect
import android.util.Log
import android.view.DisplayCutout

class DisplayCutoutHelper(private var activity: Activity) {
    private val TAG: String = DisplayCutoutHelper::class.java.simpleName

    companion object {
        /**
         * Set only by initDisCutoutSetting, and stays false below API 28 or when no cutout is
         * reported.
         */
        @JvmStatic
        var checkCutoutBoolean = false

        /**
         * Holds seven slots filled by getDisCutout: the rect summary, left, top, right, bottom,
         * the type name and the top safe inset. All slots are null until a cutout is found.
         */
        @JvmStatic
        var disCutoutArray = arrayOfNulls<String>(7)
    }

    enum class cutoutType {
        None, Left, Right, Double, Center
    }

    fun initDisCutoutSetting() {
        Log.d(TAG,"Start, initDisCutoutSetting()")
        var checkUseDisCutout= false
        if (android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.P){
            val window = activity.window
            val decorView = window.decorView
            val rootWindowInsets = decorView.rootWindowInsets
            if (checkCoutout(rootWindowInsets.displayCutout)) {
                for (resCutout in disCutoutArray) {
                }
                checkUseDisCutout = true
            }
        }
        // This is assigned on every call, so a later call without a cutout sets it back to false
        // while disCutoutArray keeps its earlier values.
        checkCutoutBoolean = checkUseDisCutout
    }

    private fun checkCoutout(displayCutout: DisplayCutout?): Boolean {
        var checkDisCutout = false
        if (displayCutout != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                val boundingRect = displayCutout.boundingRects
                // Only the first bounding rect is used, so any other cutouts are ignored.
                val rect = boundingRect[0]
                val rectLeft = rect.left
                val rectRight = rect.right
                val rectTop = rect.top
                val rectBottom = rect.bottom
                val cutoutType = cutoutType(
                    displayCutout.safeInsetTop,
                    displayCutout.safeInsetBottom,
                    rectLeft,
                    rectRight
                )
                disCutoutArray = getDisCutout(
                    boundingRect, rectLeft, rectTop, rectRight, rectBottom, cutoutType,
                    displayCutout.safeInsetTop
                )
                checkDisCutout = true
            }
        }
        return checkDisCutout
    }

    private fun cutoutType(top: Int, bottom: Int, b_left: Int, b_right: Int): kotlin.String {
        var cutoutTypeName = cutoutType.None.name
        val point = Point()
        // The width from getSize is used for the Right test below; on a 1080-wide display, a rect
        // with right edge 1080 is Right.
        activity.windowManager.defaultDisplay.getSize(point)
        // For example, top 80 and bottom 80 give Double, top 80 and bottom 0 go on to the edge
        // tests, and top 0 gives None whatever the rect is.
        cutoutTypeName = if (top > 0 && bottom > 0) // 전면 양쪽(높이 있는 양쪽)
            cutoutType.Double.name else if (top > 0 && bottom == 0) { // 전면 한쪽(코너 여부 판별)
            // Left is picked when the rect's left edge is zero, and Right when its right edge
            // equals the display width from getSize. Any other top cutout counts as Center.
            if (Math.abs(Integer.parseInt(b_left.toString())) == 0) {
                cutoutType.Left.name
            } else if (Math.abs(Integer.parseInt(b_right.toString())) == Math.abs(point.x)) {
                cutoutType.Right.name
            } else {
                cutoutType.Center.name
            }
        } else {
            cutoutType.None.name
        }
        return cutoutTypeName
    }

    private fun getDisCutout(
        rect: MutableList<Rect>,
        rectLeft: Int,
        rectTop: Int,
        rectRight: Int,
        rectBottom: Int,
        DisType: String,
        DisHeight: Int
    ): Array<String?> {
        var arrDisplayCutout: Array<String?> = arrayOfNulls<String>(7)//7개 인덱스 공간 생성
        arrDisplayCutout[0] = rect.toString()
        arrDisplayCutout[1] = rectLeft.toString()
        arrDisplayCutout[2] = rectTop.toString()
        arrDisplayCutout[3] = rectRight.toString()
        arrDisplayCutout[4] = rectBottom.toString()
        arrDisplayCutout[5] = DisType
        // The top safe inset is stored here as the cutout height.
        arrDisplayCutout[6] = DisHeight.toString()
        // Slot 0 first holds the rect list's string, then this replaces it with
        // "(left,top,right,bottom)", for example "(0,0,120,80)".
        arrDisplayCutout[0] =
            "(" + arrDisplayCutout[1] + "," + arrDisplayCutout[2] + "," + arrDisplayCutout[3] + "," + arrDisplayCutout[4] + ")"
        return arrDisplayCutout
    }

}
