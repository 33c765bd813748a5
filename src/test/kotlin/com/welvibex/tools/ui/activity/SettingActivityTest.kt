/*
 * Changes each recording setting through SettingActivity's toggles, switches, action sheet and
 * wheel dialogs. It then asserts the values stored in SaveUtil and that a fresh SettingActivity
 * shows them again. One test keeps a HomeActivity with its floating tools open to show that a
 * changed setting reaches it. The wheel helper encodes the dialog protocol: open the dialog from
 * its card, optionally scroll, then confirm or cancel.
 */
package com.welvibex.tools.ui.activity

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.contrarywind.view.WheelView
import com.kyleduo.switchbutton.SwitchButton
import com.welvibex.tools.R
import com.welvibex.tools.utils.SaveUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    /**
     * These are the four selectable toggles, in the same order as the first four flags asserted
     * below.
     */
    private val toggles = listOf(R.id.ivWindow, R.id.ivLock, R.id.ivShake, R.id.ivCamera)

    private fun open() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    /** Opens the wheel dialog of [card], scrolls to [index] (null: no scroll) and taps [button]. */
    private fun wheel(activity: SettingActivity, card: Int, index: Int?, button: Int = R.id.tvConfirm) {
        activity.findViewById<View>(card).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val wheel = dialog.findViewById<WheelView>(R.id.wheelView)
        if (index != null) {
            // Setting value does not notify listeners, so the listener is invoked by hand through
            // the shadow with 0 as the old value. This lets the dialog record the scrolled index.
            wheel.value = index
            shadowOf(wheel).onValueChangeListener.onValueChange(wheel, 0, index)
        }
        dialog.findViewById<View>(button).performClick()
        // Confirm and cancel must both dismiss the dialog.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun changedSettingsAreStoredForRecorderAndShownAgain() {
        // the recorder's floating tools are open, so it follows the camera toggle
        val recorder = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // This HomeActivity stays alive, and at the end its functionLayout3 must show the camera
        // setting that was changed meanwhile.
        recorder.findViewById<View>(R.id.functionLayout4).performClick()
        val activity = open()
        // One click flips each toggle, leaving floatWindow false and the other three true, as
        // asserted below.
        toggles.forEach { activity.findViewById<View>(it).performClick() }
        activity.findViewById<View>(R.id.ivAudio).performClick()
        // Turning the vertical switch on stores orientation 2, as the assertion below shows.
        activity.findViewById<View>(R.id.vertical_screen).performClick()
        activity.findViewById<View>(R.id.tvCountDown).performClick()
        val items = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.action_bottom_items)
        (0 until items.childCount).map { items.getChildAt(it) as Button }.first { it.text == "5秒" }.performClick()
        // Frame index 2 stores 30, so the frame wheel maps indexes to rates. Quality index 3
        // stores video 3.
        wheel(activity, R.id.tvFrame, 2)
        wheel(activity, R.id.tvVideo, 3)

        assertEquals(listOf(false, true, true, true, false),
            listOf(SaveUtil.floatWindow, SaveUtil.lockContinue, SaveUtil.shakeStop, SaveUtil.camera, SaveUtil.audio))
        assertEquals(listOf(2, 5, 30, 3), listOf(SaveUtil.orientation, SaveUtil.delayTime, SaveUtil.frames, SaveUtil.video))

        // A second SettingActivity must read everything back from SaveUtil, which shows the first
        // instance holds no state the second relies on.
        val again = open()
        assertEquals(listOf(false, true, true, true), toggles.map { again.findViewById<View>(it).isSelected })
        assertFalse(again.findViewById<SwitchButton>(R.id.ivAudio).isChecked)
        assertTrue(again.findViewById<SwitchButton>(R.id.vertical_screen).isChecked)
        // The recorder opened earlier reflects the camera setting that was just turned on.
        assertTrue(recorder.findViewById<View>(R.id.functionLayout3).isSelected)
    }

    @Test
    fun orientationDialogAndPortraitSwitchAgree() {
        val activity = open()
        val portrait = activity.findViewById<SwitchButton>(R.id.vertical_screen)
        // Wheel index 1 stores orientation 1 and unchecks the portrait switch, while index 2
        // checks it.
        wheel(activity, R.id.tvOrientation, 1)
        assertEquals(1, SaveUtil.orientation)
        assertFalse(portrait.isChecked)
        wheel(activity, R.id.tvOrientation, 2)
        assertTrue(portrait.isChecked)
        portrait.performClick()
        // Turning portrait off from the switch stores 0, not the wheel's 1.
        assertEquals(0, SaveUtil.orientation)
    }

    @Test
    fun unscrolledWheelConfirmsAutoAndCancelKeepsValue() {
        // The values are preset so that the results below differ from what was stored before.
        SaveUtil.frames = 30
        SaveUtil.video = 2
        val activity = open()
        // Confirming the frame wheel without scrolling stores 60, not the previous 30.
        wheel(activity, R.id.tvFrame, null)
        assertEquals(60, SaveUtil.frames)
        // Cancel after scrolling to 3 leaves video at its preset 2.
        wheel(activity, R.id.tvVideo, 3, R.id.tvCancel)
        assertEquals(2, SaveUtil.video)
    }
}
