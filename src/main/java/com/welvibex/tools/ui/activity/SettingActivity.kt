/*
 * Shows a settings screen that reads stored preferences from SaveUtil into toggles, switches and
 * dialogs, and writes each change straight back to SaveUtil. initView styles the toolbar and sets
 * each view's selected or checked state and colour from the stored values. It then calls
 * executeClick to attach tap handlers, which store new values and post empty strings on the
 * LiveEventBus channels "anim" and "functionLayout3". The portrait switch and the orientation
 * dialog both write SaveUtil.orientation, so the dialog also updates the switch after it stores
 * its choice.
 */
package com.welvibex.tools.ui.activity

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toolbar

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.jeremyliao.liveeventbus.LiveEventBus
import com.kyleduo.switchbutton.SwitchButton
import com.welvibex.tools.Dialog.CenterDialog
import com.welvibex.tools.R
import com.welvibex.tools.base.BaseActivity
import com.welvibex.tools.utils.SaveUtil
import com.wudao.supersend.top.click
import com.wudao.supersend.viewcustom.ActionBottomDialog

class SettingActivity : BaseActivity() {

    override fun initView() {
        setTop("设置")
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.let {
            it.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.black_back_2
                )
            )
        }
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.let {
            it.setOnClickListener {
                onBackPressed()
            }
        }
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.color_service
            )
        )
        findViewById<ImageButton>(R.id.toolbar_left_image_back).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click() {
            finish()
        }

        // Each ImageView works as an on/off toggle: its selected state mirrors a stored boolean,
        // and the handlers in executeClick flip it and save it.
        findViewById<ImageView>(R.id.ivWindow).isSelected = SaveUtil.floatWindow
        findViewById<ImageView>(R.id.ivLock).isSelected = SaveUtil.lockContinue
        findViewById<ImageView>(R.id.ivShake).isSelected = SaveUtil.shakeStop
        findViewById<ImageView>(R.id.ivCamera).isSelected = SaveUtil.camera
        findViewById<SwitchButton>(R.id.ivAudio).isChecked = SaveUtil.audio
        // The checked state is set before any listener is attached further down, so loading the
        // saved value here does not write orientation back.
        findViewById<SwitchButton>(R.id.vertical_screen).isChecked = SaveUtil.IsOrientation()

        // The track colour is set by hand here, and again on every change, because the switch
        // shows state through these two colours.
        if (SaveUtil.IsOrientation()) {
            findViewById<SwitchButton>(R.id.vertical_screen).setBackColorRes(R.color.color_switch)
        } else {
            findViewById<SwitchButton>(R.id.vertical_screen).setBackColorRes(R.color.color_switch_bg)
        }
        // Checked stores 2 and unchecked stores 0, the positions of portrait and auto in the
        // orientation dialog. This switch alone can therefore never store landscape (1).
        findViewById<SwitchButton>(R.id.vertical_screen).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<SwitchButton>(R.id.vertical_screen).setBackColorRes(R.color.color_switch)
                SaveUtil.orientation = 2
            } else {
                findViewById<SwitchButton>(R.id.vertical_screen).setBackColorRes(R.color.color_switch_bg)
                SaveUtil.orientation = 0
            }
        }

        if (SaveUtil.audio) {
            findViewById<SwitchButton>(R.id.ivAudio).setBackColorRes(R.color.color_switch)
        } else {
            findViewById<SwitchButton>(R.id.ivAudio).setBackColorRes(R.color.color_switch_bg)
        }
        // The colour follows the new state, and the boolean is stored on both paths. For example,
        // turning the switch off stores false.
        findViewById<SwitchButton>(R.id.ivAudio).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<SwitchButton>(R.id.ivAudio).setBackColorRes(R.color.color_switch)
            } else {
                findViewById<SwitchButton>(R.id.ivAudio).setBackColorRes(R.color.color_switch_bg)

            }
            SaveUtil.audio = isChecked
        }
        executeClick()
    }

    private fun executeClick() {
        findViewById<TextView>(R.id.tvCountDown).click() {
            // The list position maps to a delay in seconds: 0 is off, and for example pos 2 stores
            // 5. "anim" is posted after any item is picked, including off.
            ActionBottomDialog(this).builder(mutableListOf("关闭", "3秒", "5秒", "9秒"))
                .setOnClickItemListener(object : ActionBottomDialog.OnClickItemListener {
                    override fun onItemClick(btDialog: Button, pos: Int) {
                        when (pos) {
                            0 -> SaveUtil.delayTime = 0
                            1 -> SaveUtil.delayTime = 3
                            2 -> SaveUtil.delayTime = 5
                            3 -> SaveUtil.delayTime = 9
                        }
                        LiveEventBus.get<String>("anim").post("")
                    }
                }).show()
        }

        // Each toggle flips its own selected state and then stores that new state, so the view and
        // SaveUtil stay equal after every tap.
        findViewById<ImageView>(R.id.ivWindow).click {
            findViewById<ImageView>(R.id.ivWindow).isSelected =
                !findViewById<ImageView>(R.id.ivWindow).isSelected
            SaveUtil.floatWindow = findViewById<ImageView>(R.id.ivWindow).isSelected
        }

        findViewById<ImageView>(R.id.ivLock).click {
            findViewById<ImageView>(R.id.ivLock).isSelected =
                !findViewById<ImageView>(R.id.ivLock).isSelected
            SaveUtil.lockContinue = findViewById<ImageView>(R.id.ivLock).isSelected
        }

        findViewById<ImageView>(R.id.ivShake).click {
            findViewById<ImageView>(R.id.ivShake).isSelected =
                !findViewById<ImageView>(R.id.ivShake).isSelected
            SaveUtil.shakeStop = findViewById<ImageView>(R.id.ivShake).isSelected
        }

        findViewById<ImageView>(R.id.ivCamera).click {
            findViewById<ImageView>(R.id.ivCamera).isSelected =
                !findViewById<ImageView>(R.id.ivCamera).isSelected
            SaveUtil.camera = findViewById<ImageView>(R.id.ivCamera).isSelected
            // Only the camera toggle also posts on "functionLayout3", and it does so after the new
            // value is stored.
            LiveEventBus.get<String>("functionLayout3").post("")
        }

        findViewById<CardView>(R.id.tvVideo).click() {
            CenterDialog(this).builder(
                mutableListOf(
                    "自动",
                    "低画质",
                    "标准画质",
                    "高清画质"
                )
            ).setOnClickItemListener(object : CenterDialog.OnClickItemListener {
                override fun onItemClick(pos: Int, string: String) {
                    // The raw list position (0 to 3) is stored as it is, with 0 meaning auto,
                    // unlike the frame dialog, which converts positions to values.
                    SaveUtil.video = pos
                }
            }).show()
        }

        findViewById<CardView>(R.id.tvFrame).click() {
            CenterDialog(this).builder(
                mutableListOf(
                    "自动",
                    "20帧",
                    "30帧",
                    "40帧",
                    "50帧",
                    "60帧"
                )
            ).setOnClickItemListener(object : CenterDialog.OnClickItemListener {
                override fun onItemClick(pos: Int, string: String) {
                    // Positions turn into frame counts, and auto also stores 60, the same as pos
                    // 5. For example, pos 3 ("40帧") stores 40.
                    when (pos) {
                        0 -> SaveUtil.frames = 60
                        1 -> SaveUtil.frames = 20
                        2 -> SaveUtil.frames = 30
                        3 -> SaveUtil.frames = 40
                        4 -> SaveUtil.frames = 50
                        5 -> SaveUtil.frames = 60
                    }
                }
            }).show()
        }

        findViewById<CardView>(R.id.tvOrientation).click() {
            CenterDialog(this).builder(
                mutableListOf(
                    "自动",
                    "横屏模式",
                    "竖屏模式"
                )
            ).setOnClickItemListener(object : CenterDialog.OnClickItemListener {
                override fun onItemClick(pos: Int, string: String) {
                    SaveUtil.orientation = pos
                    // The switch shows whether portrait is chosen. Turning it off stores auto, so
                    // the chosen code is stored again after it.
                    if (pos == 2) {
                        // If the switch was off, checking it fires its listener, which stores 2
                        // again and matches pos. The colour is set here as well, for the case
                        // where the switch was already on and no change event fires.
                        findViewById<SwitchButton>(R.id.vertical_screen).isChecked = true
                        findViewById<SwitchButton>(R.id.vertical_screen).setBackColorRes(R.color.color_switch)
                    } else {
                        // Unchecking fires the listener only when the switch was on. For example,
                        // picking landscape (pos 1) then stores 0, and the next line puts 1 back.
                        findViewById<SwitchButton>(R.id.vertical_screen).isChecked = false
                        SaveUtil.orientation = pos
                    }
                }
            }).show()

        }
    }

    /**
     * Left empty, so nothing extra runs for this screen at this hook.
     */
    override fun start() {
    }

    override fun initData() {
    }

    /**
     * Supplies the layout that holds every view id looked up above.
     */
    override fun layoutId(): Int {
        return R.layout.activity_setting
    }
}
