/*
 * Resizes the floating camera window by the distance of a drag. On press it stores the touch point
 * in the FloatRef holders, which are shared with whoever created them. On release it stores the
 * offset from that point. If the offset is larger than 10px on either axis, it tears down the
 * "functionView3" float window and the fragment's camera. It then saves the window position into
 * the fragment and asks the fragment to rebuild the view at the new size.
 */
package com.welvibex.tools.ui.activity.home

import android.os.Handler
import android.view.MotionEvent
import android.view.View
import com.wudao.supersend.utils.Logger
import com.yhao.floatwindow.FloatWindow
import kotlin.jvm.internal.Ref

/**
 * width and height are fixed at construction, and the new size adds the offset to them: a drag of
 * 40px right and 25px down from 300x400 gives 340x425.
 */
class CameraSizeTouchListener(private val startX:Ref.FloatRef,private val startY:Ref.FloatRef,private val offsetX:Ref.FloatRef,private val offsetY:Ref.FloatRef,private val fragment: Home1Fragment,private val width:Int,private val height:Int):View.OnTouchListener{
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                startX.element = event.x
                startY.element = event.y
                Logger.d(
                    "OnTouchListener",
                    "ACTION_DOWN  startX:" + startX.element + "  startY:" + startY.element
                )
            }
            MotionEvent.ACTION_UP -> {
                Logger.d("OnTouchListener", "ACTION_UP")
                Logger.d(
                    "OnTouchListener",
                    "ACTION_MOVE  event.x:" + event.x + "    event.y: " + event.y
                )

                // Both points are in view-local coordinates, so the offset is press-to-release
                // distance, which can be negative.
                offsetX.element= event.x - startX.element
                offsetY.element= event.y - startY.element

                Logger.d("OnTouchListener", "ACTION_MOVE  offsetX:" +offsetX.element + "  offsetY:" + offsetY.element)

                // Only a drag of more than 10px recreates the floating camera view at the new size
                if(offsetX.element > 10 || offsetX.element < -10 || offsetY.element > 10 || offsetY.element < -10){

                    FloatWindow.get("functionView3").hide()
                    fragment.view3.rootView.visibility=View.GONE
                    fragment.camera!!.stopPreview()
                    fragment.camera!!.release()
                    // The position is read before destroy, while the window still exists.
                    fragment.floatCameraX = FloatWindow.get("functionView3").x
                    fragment.floatCameraY = FloatWindow.get("functionView3").y
                    FloatWindow.destroy("functionView3")

                    // The rebuild is posted 10ms later on the current thread's Looper, so it runs
                    // after the teardown above has finished.
                    Handler().postDelayed(Runnable {
                        fragment.createView3((width + offsetX.element).toInt(), (height + offsetY.element).toInt(), true)
                    },10)

                }

                return true
            }

        }
        // Returns true for every action, so this listener consumes all events; move events are
        // received but ignored.
        return true
    }
}
