/*
 * Runs screen recording and screenshots from this home page and from a set of floating windows: a
 * small recorder control, a full-screen drawing board, a resizable camera preview and a
 * full-screen countdown overlay. Until the windows exist, a tap on a function layout builds all of
 * them through initFloat, and executeClick then binds the handlers that drive recording. Recording
 * starts in executeCapturing, which asks for a MediaProjection through onActivityResult and then
 * calls startCapturing at once or after the countdown animation. mRecorder being non-null is the
 * shared "recording" state that updateViewStatus, the stop receivers and the projection callback
 * all read. Stopping clears that state and passes the file to UploadService; screenshots use a
 * separate one-shot projection.
 */
package com.welvibex.tools.ui.activity.home

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Point
import android.hardware.Camera
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.ImageReader
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.StrictMode
import android.os.SystemClock
import android.os.Vibrator
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welvibex.tools.R
import com.welvibex.tools.base.BaseApplication
import com.welvibex.tools.base.BaseViewModelFragment
import com.welvibex.tools.bean.UploadVideoResponse
import com.welvibex.tools.constant.ApiConfig
import com.welvibex.tools.core.AudioEncodeConfig
import com.welvibex.tools.core.Notifications
import com.welvibex.tools.core.ScreenRecorder
import com.welvibex.tools.core.VideoEncodeConfig
import com.welvibex.tools.listeners.ShakeListener
import com.welvibex.tools.mvvm.view_model.TestViewModel
import com.welvibex.tools.services.UploadService
import com.welvibex.tools.ui.adapter.ColorAdapter
import com.welvibex.tools.ui.adapter.ImageAdapter
import com.welvibex.tools.ui.view.CameraView
import com.welvibex.tools.ui.view.MiddleDoodleView
import com.welvibex.tools.utils.BitmapUtil
import com.welvibex.tools.utils.CountDownAnimUtil
import com.welvibex.tools.utils.OkHttpUtils
import com.welvibex.tools.utils.PermissionUtils
import com.welvibex.tools.utils.SaveUtil
import com.welvibex.tools.utils.toast
import com.welvibex.tools.utils.WindowPermissionCheck
import com.wudao.supersend.top.click
import com.wudao.supersend.utils.Logger
import com.yanzhenjie.permission.AndPermission
import com.yhao.floatwindow.FloatWindow
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator

import java.io.File
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import kotlin.math.abs

import org.json.JSONObject

class Home1Fragment : BaseViewModelFragment<TestViewModel>() {
    /**
     * Nine spans, one per entry that initData puts in colorList, so all the colour swatches fit on
     * a single row.
     */
    private var colorLayoutManager: GridLayoutManager = GridLayoutManager(BaseApplication.mContext, 9)
    private val colorList: MutableList<Int> = ArrayList()
    private val colorAdapter = ColorAdapter()//彩色
    /**
     * Camera behind the floating preview. createView3 and changeCamera replace it, executeClick
     * releases it before rebuilding the window, and onDestroy releases it at the end.
     */
    internal var camera: Camera? = null
    /**
     * Refreshed by createView3 from Camera.getNumberOfCameras(). The switch button is shown only
     * when this is greater than 1.
     */
    private var cameraCount = 1
    /**
     * FRONT and BACK are type codes for openCamera, not hardware camera indexes. openCamera maps
     * them to real indexes by checking each camera's facing.
     */
    private val FRONT = 1 //前置摄像头
    private val BACK = 2 //后置摄像头
    /**
     * Records the last type passed to openCamera, even when that call found no matching camera and
     * returned null. changeCamera reads it to choose the other side.
     */
    private var currentCameraType = FRONT
    /**
     * Passed to setCameraDisplayOrientation. When openCamera returns null it keeps the previous
     * index.
     */
    private var cameraId = 0 // the index openCamera last opened

    //定义Camera对象
    private var myCamera: Camera? = null
    private var mVibrator: Vibrator? = null
    /**
     * Screen position of the camera window, saved just before that window is destroyed so that
     * createView3 rebuilds it in the same place. It starts at 0,0 for the first build.
     */
    internal var floatCameraX: Int = 0;
    internal var floatCameraY: Int = 0;
    /**
     * Assigned by each createView3 call, so it always points at the content of the newest camera
     * window. The touch and click handlers attached to it read it again each time they fire.
     */
    internal lateinit var view3: View
    private lateinit var view1: View
    private lateinit var view1_small: View
    private lateinit var view2: View
    private lateinit var view2_small: View
    private lateinit var view4: View

    private lateinit var videoStart: AppCompatCheckBox
    private lateinit var videoStop: AppCompatCheckBox
    private lateinit var tvRecordStatus: TextView
    private lateinit var chronometer: Chronometer
    private lateinit var gif_img: ImageView

    /**
     * Non-null exactly while a recording is set up or running. executeCapturing uses it to decide
     * between start and stop, and stopRecorder sets it back to null.
     */
    private var mRecorder: ScreenRecorder? = null
    /**
     * Grant kept from the REQUEST_MEDIA_PROJECTION result and reused for later recordings, so the
     * consent dialog is shown only while it is null. onDestroy stops it and clears it.
     */
    private var mMediaProjection: MediaProjection? = null
    /**
     * Created on the first recording and reused afterwards. getOrCreateVirtualDisplay resizes it
     * when the video size changes, and onDestroy releases it.
     */
    private var mVirtualDisplay: VirtualDisplay? = null
    /**
     * Frame taken by the delayed task in screenShotsResult. That task's finally block closes it.
     */
    private var image: Image? = null //截屏
    private var mMediaProjectionManager: MediaProjectionManager? = null
    private var mNotifications: Notifications? = null
    /**
     * These request codes let onActivityResult tell a recording grant from a screenshot grant.
     */
    private val REQUEST_MEDIA_PROJECTION = 1
    private val REQUEST_PERMISSIONS = 2
    /**
     * Broadcast action that mStopActionReceiver reacts to. The shake listener sends it, and it has
     * effect only between startRecorder and stopRecorder, while the receiver is registered.
     */
    private val ACTION_STOP = "com.welvibex.tools.action.STOP"
    private val EVENT_SCREENSHOT = 22

    companion object {
        fun newInstance(): Home1Fragment {
            return Home1Fragment()
        }
    }

    override fun layoutId(): Int {
        return R.layout.layout_home_1
    }

    override fun providerVMClass(): Class<TestViewModel> {
        return TestViewModel::class.java
    }

    override fun initData() {
        // Four-second countdown with one-second ticks. onFinish calls executeCapturing, so the
        // countdown either starts or stops a recording depending on mRecorder.
        time = TimeCount(4 * 1000L, 1000L)
        // The order of these nine drawables fixes the adapter positions that initFunction2View
        // maps to colours; position 0 is the first swatch here.
        colorList.add(R.drawable.img_color_1)
        colorList.add(R.drawable.img_color_2)
        colorList.add(R.drawable.img_color_3)
        colorList.add(R.drawable.img_color_4)
        colorList.add(R.drawable.img_color_5)
        colorList.add(R.drawable.img_color_6)
        colorList.add(R.drawable.img_color_7)
        colorList.add(R.drawable.img_color_8)
        colorList.add(R.drawable.img_color_9)
        colorAdapter.setList(colorList)
    }

    override fun start() {

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * 检查权限是否已经开启
     */
    private fun hasPermissions2s(): Boolean {
        val pm = BaseApplication.mContext!!.packageManager
        val packageName = BaseApplication.mContext?.packageName.toString()

        return pm.checkPermission(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName
        ) == PackageManager.PERMISSION_GRANTED
    }


    private val permissionArray = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO
    )
    private var mPermissionList: ArrayList<String> = arrayListOf()

    //动态申请权限
    private fun initPermission() {
        // The list is cleared on each call, so it holds only the permissions that are missing
        // right now. It decides only whether to ask: the request itself always names all four
        // permissions in permissionArray, with request code 666.
        mPermissionList.clear()
        for (i in 0 until permissionArray.size) {
            if (!PermissionUtils.checkPhonePermission(
                    getActivity()!!,
                    permissionArray[i]
                )
            ) {
                mPermissionList.add(permissionArray[i])
            }
        }
        if (mPermissionList.size > 0) {
            //有未授权的权限
            PermissionUtils.requestPermissions(getActivity()!!, permissionArray, 666)
        }
    }


    /**
     * All five views below are looked up on the host activity rather than on this fragment's view.
     * updateViewStatus relies on them being assigned here before it runs.
     */
    @SuppressLint("SetTextI18n")
    override fun initView() {
        mMediaProjectionManager = BaseApplication.mContext!!
            .getSystemService(Activity.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        mNotifications = Notifications(BaseApplication.mContext!!)
        initBanner()
        initShake()

        tvRecordStatus = getActivity()!!.findViewById(R.id.tvRecordStatus)
        gif_img = getActivity()!!.findViewById(R.id.gif_img)
        videoStart = getActivity()!!.findViewById(R.id.videoStart)
        videoStop = getActivity()!!.findViewById(R.id.videoStop)
        chronometer = getActivity()!!.findViewById(R.id.chronometer)

        // Glide plays the record drawable on the idle-state indicator; updateViewStatus hides this
        // view while recording.
        Glide.with(this).load(R.drawable.record).into(gif_img)

        // Until executeClick binds its own handlers, a tap here only builds the floating windows,
        // and only when WindowPermissionCheck reports the overlay permission.
        click(view?.findViewById<LinearLayout>(R.id.functionLayout1)) {
            if (WindowPermissionCheck.checkPermission(getActivity())) {
                initFloat()
            }
        }
        click(view?.findViewById<LinearLayout>(R.id.functionLayout2)) {
            if (WindowPermissionCheck.checkPermission(getActivity())) {
                initFloat()
            }
        }
        click(view?.findViewById<LinearLayout>(R.id.functionLayout3)) {
            if (WindowPermissionCheck.checkPermission(getActivity())) {
                initFloat()
            }
        }
        // Unlike the other layouts, this tap calls initFloat without checking the overlay
        // permission first.
        click(view?.findViewById<LinearLayout>(R.id.functionLayout4)) {
            initFloat()
        }
        click(view?.findViewById<LinearLayout>(R.id.startRecordLayout)) {
            if (WindowPermissionCheck.checkPermission(getActivity())) {
                initFloat()
            }
        }

    }

    ///初始化各个悬浮窗
    private fun initFloat() {
        // Order matters. view1_small, view2, view3 and view4 must exist before executeClick binds
        // handlers that show them and before initAnim looks up views inside view4.
        // initFunction1View ends with updateViewStatus, which needs the views from initView.
        initFunction1View()
        initFunction2View()
        initFunction3View()
        initFunction4ViewAnim()
        executeClick()
        // initAnim runs once here, and again each time an "anim" event arrives. Each initFloat
        // call registers another observer tied to this fragment's lifecycle.
        initAnim()

        //收到 anim 事件时重新初始化动画
        LiveEventBus.get<String>("anim")
            .observe(this) { initAnim() }
    }

    /**
     * 每次录屏前都初始化动画
     */
    private fun initAnim() {
        // Binds CountDownAnimUtil to the image and layout inside view4. When the countdown
        // finishes, the overlay is hidden and recording starts with the stored mMediaProjection.
        // startCapturing returns at once if that projection is still null.
        Log.d("test", "重新初始化动画")
        val ivAnim = view4!!.findViewById<ImageView>(R.id.ivAnim)
        val animLayout = view4!!.findViewById<RelativeLayout>(R.id.animLayout)

        CountDownAnimUtil.initAnimal(ivAnim, animLayout).setOnFinishListener(object : CountDownAnimUtil.OnFinishListener {
            override fun finish() {
                Log.d("test", "动画结束,开始录屏")
                showFunction4(false)
                startCapturing(mMediaProjection)
            }
        })
    }

    //摇一摇
    private fun initShake() {
        // The vibrate pattern {10, 1000} waits 10 ms and then vibrates for 1000 ms; -1 means it
        // does not repeat. A shake does anything only while SaveUtil.shakeStop is set, and the
        // stop broadcast matters only while a recording has its receivers registered.
        mVibrator = getActivity()?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        val shakeListener = ShakeListener(getActivity())
        shakeListener.setOnShakeListener {
            if (SaveUtil.shakeStop) {
                mVibrator?.vibrate(longArrayOf(10, 1000), -1)
                toast("摇一摇")
                BaseApplication.mContext?.sendBroadcast(Intent().setAction(ACTION_STOP))
            }
        }
    }

    private fun initBanner() {
        // The banner gets a list with one image. Registering the fragment as its lifecycle
        // observer ties the banner's start and stop to this fragment.
        val list: MutableList<Int> = ArrayList()
        list.add(R.drawable.img_material4)

        view?.findViewById<Banner<Int, ImageAdapter>>(R.id.mBanner)?.apply {
            addBannerLifecycleObserver(this@Home1Fragment)
            setIndicator(CircleIndicator(this.context))
            setAdapter(ImageAdapter(list))
        }
    }

    /**
     * Binds the handlers used once the floating windows exist. Layouts 1, 2 and 4 and the camera
     * layout 3 each flip their isSelected state. Layouts 1 and 2 show or hide their small windows
     * to match; layout 3 also opens the camera window when it becomes selected. startRecordLayout
     * starts or stops recording.
     */
    @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
    private fun executeClick() {
        view!!.findViewById<LinearLayout>(R.id.functionLayout1).setOnClickListener {
            if (WindowPermissionCheck.checkPermission(getActivity())) {
                view?.findViewById<LinearLayout>(R.id.functionLayout1)?.isSelected =
                    !view?.findViewById<LinearLayout>(R.id.functionLayout1)!!.isSelected
                // showFunction1Small calls FloatWindow.get without a null check, so this handler
                // relies on initFunction1View having built "functionView1_small".
                showFunction1Small(view!!.findViewById<LinearLayout>(R.id.functionLayout1).isSelected)
            }
        }

        view!!.findViewById<LinearLayout>(R.id.functionLayout2).setOnClickListener {
            if (WindowPermissionCheck.checkPermission(getActivity())) {
                view?.findViewById<LinearLayout>(R.id.functionLayout2)?.isSelected =
                    !view?.findViewById<LinearLayout>(R.id.functionLayout2)!!.isSelected
                showFunction2Small(view!!.findViewById<LinearLayout>(R.id.functionLayout2).isSelected)
            }
        }

        click(view?.findViewById<LinearLayout>(R.id.functionLayout3)) {
            if (WindowPermissionCheck.checkPermission(getActivity())) {
                view?.findViewById<LinearLayout>(R.id.functionLayout3)?.isSelected =
                    !view?.findViewById<LinearLayout>(R.id.functionLayout3)!!.isSelected
                // Only the change to selected does more than flip the flag: it shows the camera
                // window, stores the choice in SaveUtil.camera and asks for the runtime
                // permissions. When the flag turns off, this handler changes nothing else.
                if (view!!.findViewById<LinearLayout>(R.id.functionLayout3).isSelected) {
                    showFunction3(view!!.findViewById<LinearLayout>(R.id.functionLayout3).isSelected)
                    SaveUtil.camera = view!!.findViewById<LinearLayout>(R.id.functionLayout3).isSelected
                    AndPermission.with(getActivity())
                        .runtime()
                        .permission(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.CAMERA
                        ).onGranted {
                            val display = activity?.windowManager?.defaultDisplay
                            var widthScreen = display?.width ?: 400
                            var heightScreen = display?.height ?: 600
                            Logger.d(
                                "initFunction3View",
                                "initFunction3View  widthScreen:" + widthScreen + "   heightScreen:" + heightScreen
                            )
                            // Once the permissions are granted, an existing camera window is
                            // rebuilt. It is hidden, its camera is stopped and released, and its
                            // position is saved. The window is then destroyed, and createView3
                            // recreates it 10 ms later with show=true.
                            if (FloatWindow.get("functionView3") != null) {
                                // This keeps the screen's aspect ratio at a width of 400. For a
                                // 1080x2340 screen, 400 / 1080 * 2340 = 866. The value reaches
                                // createView3 only as the base size for changeCameraSize.
                                val height = (400 * 1.0 / widthScreen * heightScreen).toInt()
                                //被允许
                                FloatWindow.get("functionView3").hide()
                                view3!!.rootView.visibility = View.GONE
                                camera?.stopPreview();
                                camera?.release();
                                floatCameraX = FloatWindow.get("functionView3").x
                                floatCameraY = FloatWindow.get("functionView3").y
                                FloatWindow.destroy("functionView3")
                                Handler().postDelayed({
                                    createView3(400, height, true)
                                }, 10)
                            }

                        }.onDenied {
                            //拒绝
                        }.start()

                }
            }
        }
        //外部调用
        LiveEventBus.get(
            "functionLayout3",
            String::class.java
        ).observe(this, Observer {
            Log.d("LiveEventBus", "functionLayout3")
            // Another component can post "functionLayout3" after changing SaveUtil.camera. This
            // copies that value into the layout's selected state and shows or hides the camera
            // window to match.
            view?.findViewById<LinearLayout>(R.id.functionLayout3)?.isSelected = SaveUtil.camera
            showFunction3(view!!.findViewById<LinearLayout>(R.id.functionLayout3).isSelected)
        })

        // The selected state of layout 4 mirrors SaveUtil.audio in both directions.
        // createAudioConfig and hasPermissions read that flag when the next recording starts.
        view!!.findViewById<LinearLayout>(R.id.functionLayout4).isSelected = SaveUtil.audio
        click(view?.findViewById<LinearLayout>(R.id.functionLayout4)) {
            if (WindowPermissionCheck.checkPermission(getActivity())) {
                view?.findViewById<LinearLayout>(R.id.functionLayout4)?.isSelected =
                    !view?.findViewById<LinearLayout>(R.id.functionLayout4)!!.isSelected
                SaveUtil.audio = view!!.findViewById<LinearLayout>(R.id.functionLayout4).isSelected
            }
        }
        click(view?.findViewById<View>(R.id.startRecordLayout)) {
            // executeCapturing toggles: it stops an active recording, or else starts one.
            executeCapturing()
        }
    }

    /**
     * Set in initData. executeCountDown starts it, and its onFinish calls executeCapturing.
     */
    private var time: TimeCount? = null

    //执行倒计时功能
    private fun executeCountDown() {
        time?.start()
    }


    /**
     * 显示某个功能分页
     */
    private fun showFunction4(isOpen: Boolean) {
        // The window itself is shown in both cases. isOpen only switches the visibility of view4's
        // root, which is what makes the full-screen overlay appear or disappear.
        if (FloatWindow.get("functionView4") != null) {
            FloatWindow.get("functionView4").show()
        }
        if (isOpen) {
            view4!!.rootView.visibility = View.VISIBLE
        } else {
            view4!!.rootView.visibility = View.GONE
        }
    }


    /**
     * 显示某个功能分页
     */
    private fun showFunction3(isOpen: Boolean) {
        // Same pattern as showFunction4, with a null check because the camera window is destroyed
        // and rebuilt in executeClick.
        if (FloatWindow.get("functionView3") != null) {
            FloatWindow.get("functionView3").show()
        }
        if (isOpen) {
            view3!!.rootView.visibility = View.VISIBLE
        } else {
            view3!!.rootView.visibility = View.GONE
        }
    }


    /**
     * 显示某个功能分页-画笔缩小
     */
    private fun showFunction2Small(isOpen: Boolean) {
        // No null check here, so this must run only after initFunction2View has built
        // "functionView2_small". The same holds for showFunction2 and "functionView2", and for
        // showFunction1Small and "functionView1_small".
        FloatWindow.get("functionView2_small").show()
        if (isOpen) {
            view2_small!!.rootView.visibility = View.VISIBLE
        } else {
            view2_small!!.rootView.visibility = View.GONE
        }
    }

    /**
     * 显示某个功能分页-画笔
     */
    private fun showFunction2(isOpen: Boolean) {
        FloatWindow.get("functionView2").show()
        if (isOpen) {
            view2!!.rootView.visibility = View.VISIBLE
        } else {
            view2!!.rootView.visibility = View.GONE
        }
    }

    /**
     * 显示某个功能分页-小
     */
    private fun showFunction1Small(isOpen: Boolean) {
        FloatWindow.get("functionView1_small").show()


        if (isOpen) {
            view1_small!!.rootView.visibility = View.VISIBLE
        } else {
            view1_small!!.rootView.visibility = View.GONE
        }
    }

    /**
     * 显示某个功能分页
     */
    private fun showFunction1(isOpen: Boolean) {
        FloatWindow.get("functionView1_recording").show()


        if (isOpen) {
            view1!!.rootView.visibility = View.VISIBLE
        } else {
            view1!!.rootView.visibility = View.GONE
        }
    }


    /**
     * 初始化功能分页4,动画
     */
    private fun initFunction4ViewAnim() {
        // The overlay covers the whole display. When there is no activity, the 9999 fallback still
        // makes it at least as large as any real screen. Its root starts GONE, so the window
        // exists but shows nothing until showFunction4(true).
        var display = activity?.windowManager?.defaultDisplay
        var heightScreen = display?.height ?: 9999
        var widthScreen = display?.width ?: 9999
        view4 = LayoutInflater.from(context).inflate(R.layout.layout_function_view4_anim, null)

        view4!!.rootView.visibility = View.GONE
        FloatWindow
            .with(BaseApplication.mContext!!)
            .setView(view4)
            .setWidth(widthScreen)
            .setHeight(heightScreen)
            .setX(0, 0f)
            .setY(1, 0f)
            .setDesktopShow(true)
            .setTag("functionView4")
            .build()

    }

    /**
     * 初始化功能分页3
     */
    private fun initFunction3View() {
        // Works out a preview height that keeps the screen's aspect ratio at a width of 400; for
        // example, 1080x1920 gives 400 / 1080 * 1920 = 711. It then builds the camera window
        // hidden.
        var display = activity?.windowManager?.defaultDisplay
        var widthScreen = display?.width ?: 400
        var heightScreen = display?.height ?: 600
        Logger.d(
            "initFunction3View",
            "initFunction3View  widthScreen:" + widthScreen + "   heightScreen:" + heightScreen
        )
        val width = 400
        val height = (width * 1.0 / widthScreen * heightScreen).toInt()
        Logger.d("initFunction3View", "initFunction3View  width:$width   height:$height")
        createView3(width, height, false)
    }


    /**
     * 初始化功能分页3
     */
    internal fun createView3(width: Int, height: Int, show: Boolean) {
        // The floating window is always 450x750. The width and height arguments are used only as
        // base sizes for the resize handle. The window appears at floatCameraX/floatCameraY, and
        // show decides whether its content is visible at once.
        view3 = LayoutInflater.from(context).inflate(R.layout.layout_function_view3, null)
        FloatWindow
            .with(BaseApplication.mContext!!)
            .setView(view3)
            .setWidth(450)
            .setHeight(750)
            .setX(floatCameraX)
            .setY(floatCameraY)
            .setDesktopShow(true)
            .setTag("functionView3")
            .build()
        //region 相机
        showFunction3(show)

        // Closing hides the content and deselects layout 3 on the home page. The camera stays
        // open.
        click(view3.findViewById<ImageView>(R.id.ivCancel)) {
            showFunction3(false)
            view?.findViewById<LinearLayout>(R.id.functionLayout3)!!.isSelected = false

        }
        changeCameraSize(width, height)
        cameraCount = Camera.getNumberOfCameras();//获得手机摄像头的个数

        if (cameraCount > 1) {
            view3.findViewById<ImageView>(R.id.ivSwitch).visibility = View.VISIBLE
        } else {
            view3.findViewById<ImageView>(R.id.ivSwitch).visibility = View.GONE
        }

        // If opening or orienting the camera throws, the error is only printed. The window stays
        // up with no preview, and camera holds whatever openCamera returned.
        try {
            camera = openCamera(currentCameraType);//默认情况下打开前置摄像头
            setCameraDisplayOrientation(activity, cameraId, camera)

            view3.findViewById<CameraView>(R.id.cameraView).init(camera)
        } catch (e: Exception) {
            e.printStackTrace();
        }

        click(view3.findViewById<ImageView>(R.id.ivSwitch)) {
            //手动切换摄像头
            changeCamera();
        }
        //endregion
    }

    /**
     * 切换前后摄像头
     */
    private fun changeCamera() {

        // Relies on camera being non-null and open. After the swap, the new camera is rotated,
        // attached to the CameraView's surface holder, and only then starts its preview.
        camera!!.stopPreview(); //停掉原来摄像头的预览
        camera!!.release();  //释放资源
        if (currentCameraType == FRONT) {
            camera = openCamera(BACK); //切换到后置摄像头
        } else if (currentCameraType == BACK) {
            camera = openCamera(FRONT); //切换到前置摄像头
        }
        setCameraDisplayOrientation(activity, cameraId, camera);
        camera!!.setPreviewDisplay(view3.findViewById<CameraView>(R.id.cameraView).getHolder());
        //开始预览
        camera!!.startPreview();

    }


    /**
     * 获取获取相机实例
     */
    private fun openCamera(type: Int): Camera? {
        // Scans every camera and keeps the last index seen for each facing. For example, with back
        // at index 0 and front at index 1, FRONT opens index 1 and sets cameraId to 1. It returns
        // null when no camera faces the requested way. Camera.open can also throw if the camera is
        // in use.
        var frontIndex = -1;
        var backIndex = -1;
        val cameraCount = Camera.getNumberOfCameras()
        val info = Camera.CameraInfo()
        if (cameraCount > 0) {
            for (cameraIndex in 0 until cameraCount) {
                Camera.getCameraInfo(cameraIndex, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    frontIndex = cameraIndex
                } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    backIndex = cameraIndex
                }
            }
        }

        currentCameraType = type
        if (type == FRONT && frontIndex != -1) {
            cameraId = frontIndex
            return Camera.open(frontIndex)
        } else if (type == BACK && backIndex != -1) {
            cameraId = backIndex
            return Camera.open(backIndex)
        }
        return null
    }


    /**
     * 切换相机大小
     */
    private fun changeCameraSize(width: Int, height: Int) {
        // downX, downY and the handle size live in this call's closure, so each drag starts from
        // its own ACTION_DOWN values.
        var downX: Float = 0f
        var downY: Float = 0f
        var handleHeight: Float = 0f
        var handleWidth: Float = 0f
         view3.findViewById<ImageView>(R.id.ivSize).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downX = event.rawX
                        downY = event.rawY
                        handleWidth = view3.findViewById<ImageView>(R.id.ivSize).width.toFloat()
                        handleHeight = view3.findViewById<ImageView>(R.id.ivSize).height.toFloat()
                    }
                    MotionEvent.ACTION_UP -> {

                    }
                    MotionEvent.ACTION_MOVE -> {
                        val yMove = event.rawY - downY
                        val xMove = event.rawX - downX
                        // Only a drag up and to the right resizes the preview. Both branches keep
                        // the 400:750 proportion of the window, and returning true below keeps the
                        // whole touch sequence coming to this listener.
                        if (yMove < 0 && xMove > 0) {
                            var newWidth = width + xMove
                            var newHeight = height - yMove
                            val offsetFromHandle = abs(downX + handleHeight / 2 - event.rawX);
                            // The branch depends on where the finger went down. Past x=650: down
                            // at 700 and moved to 750 gives 400 + (700 - 750) = 350 wide and 350 *
                            // 750 / 400 = 656 tall. Otherwise, with a 60-pixel handle, down at 300
                            // and moved to 380 gives 400 + |300 + 30 - 380| = 450 wide and 843
                            // tall.
                            if (downX > 650) {
                                newWidth = 400 + (downX - event.rawX)
                                newHeight = newWidth * 750 / 400;
                            } else {
                                newWidth = 400 + offsetFromHandle
                                newHeight = newWidth * 750 / 400;
                            }
                            // The preview and the ivMeiMo image get the same size, so the image
                            // stays lined up over the camera picture.
                            val cameraView = view3.findViewById<CameraView>(R.id.cameraView)
                            val cameraParams: RelativeLayout.LayoutParams = cameraView.layoutParams as RelativeLayout.LayoutParams
                            val meiMoParams: RelativeLayout.LayoutParams = view3.findViewById<ImageView>(R.id.ivMeiMo).layoutParams as RelativeLayout.LayoutParams
                            cameraParams.width = newWidth.toInt()
                            cameraParams.height = newHeight.toInt()
                            meiMoParams.width = newWidth.toInt()
                            meiMoParams.height = newHeight.toInt()
                            cameraView.setLayoutParams(cameraParams)
                            view3.findViewById<ImageView>(R.id.ivMeiMo).setLayoutParams(meiMoParams)
                        }
                    }
                }
                return true
            }
        })
    }

    /**
     * 控制图像的正确显示方向
     *
     */
    fun setCameraDisplayOrientation(activity: Activity?, cameraId: Int, camera: Camera?) {
        // Does nothing without an activity or a camera. Otherwise it combines the sensor's
        // mounting angle with the display rotation so the preview appears upright.
        if (activity == null || camera == null) {
            return
        }
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val rotation = activity.windowManager.defaultDisplay
                .rotation
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }
        var rotate: Int
        // Front cameras are mirrored, so the angle is added and then inverted. A front sensor at
        // 270 with no display rotation gives (270 + 0) % 360 = 270, then (360 - 270) % 360 = 90. A
        // back sensor at 90 with the display at 90 gives (90 - 90 + 360) % 360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotate = (info.orientation + degrees) % 360
            rotate = (360 - rotate) % 360
        } else {
            rotate = (info.orientation - degrees + 360) % 360
        }
        camera.setDisplayOrientation(rotate)

    }


    //region 画笔
    /**
     * 初始化功能分页2-画笔
     */
    @SuppressLint("SetTextI18n")
    private fun initFunction2View() {
        // Builds two windows that take turns: the full-screen drawing board and a small button
        // that brings it back. The drawing board is shown as a window but starts with its root
        // GONE, and the colour row starts INVISIBLE until the colour tool is picked.
        var display = activity?.windowManager?.defaultDisplay
        var heightScreen = display?.height ?: 9999
        var widthScreen = display?.width ?: 9999
        view2 = LayoutInflater.from(context).inflate(R.layout.layout_function_view2, null)
        FloatWindow
            .with(BaseApplication.mContext!!)
            .setView(view2)
            .setWidth(widthScreen)
            .setHeight(heightScreen)
            .setX(0, 0f)
            .setY(1, 0f)
            .setDesktopShow(true)
            .setTag("functionView2")
            .build()
        view2!!.findViewById<ImageView>(R.id.v2_paint).isSelected = true
        //region new
        val doodleView = MiddleDoodleView(context)
        view2.findViewById<FrameLayout>(R.id.middleContainer)
            .addView(doodleView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        view2.findViewById<RecyclerView>(R.id.rvColor).layoutManager = colorLayoutManager
        view2.findViewById<RecyclerView>(R.id.rvColor).adapter = colorAdapter
        // Positions follow the order of colorList filled in initData. A new colour needs an entry
        // there, a branch here and a matching span count in colorLayoutManager.
        colorAdapter.setOnItemClickListener { adapter, view, position ->
            when (position) {
                0 -> doodleView
                    .setColorParse("#000000")

                1 -> doodleView
                    .setColorParse("#FBFBFB")

                2 -> doodleView
                    .setColorParse("#FF6D00")

                3 -> doodleView
                    .setColorParse("#FF0000")

                4 -> doodleView
                    .setColorParse("#FFFF00")

                5 -> doodleView
                    .setColorParse("#99FF00")

                6 -> doodleView
                    .setColorParse("#00A2FF")

                7 -> doodleView
                    .setColorParse("#6500FF")

                8 -> doodleView
                    .setColorParse("#FF0090")

            }
        }

        //endregion
        FloatWindow.get("functionView2").show()
        view2!!.rootView.visibility = View.GONE
        view2!!.findViewById<RecyclerView>(R.id.rvColor).visibility = View.INVISIBLE
        // Same screenshot path as the small recorder window: it asks for a new capture grant and
        // saves a frame in screenShotsResult.
        click(view2!!.findViewById<ImageView>(R.id.v2_camera)) {
            //截屏
            screenShots()
        }
        // The paint, clear and colour buttons are mutually exclusive: each selects itself,
        // deselects the other two and sets the eraser mode. Only the clear button turns erasing
        // on.
        click(view2!!.findViewById<ImageView>(R.id.v2_paint)) {
            view2.findViewById<ImageView>(R.id.v2_paint).isSelected = true
            view2.findViewById<ImageView>(R.id.v2_clear).isSelected = false
            view2.findViewById<ImageView>(R.id.v2_color).isSelected = false

            //颜色选择
            view2.findViewById<RecyclerView>(R.id.rvColor).visibility = View.GONE
            //橡皮擦
            doodleView.setDeletable(false)

        }
        click(view2!!.findViewById<ImageView>(R.id.v2_clear)) {
            view2.findViewById<ImageView>(R.id.v2_paint).isSelected = false
            view2.findViewById<ImageView>(R.id.v2_clear).isSelected = true
            view2.findViewById<ImageView>(R.id.v2_color).isSelected = false

            view2!!.findViewById<RecyclerView>(R.id.rvColor).visibility = View.GONE
            doodleView.setDeletable(true)

        }


        click(view2!!.findViewById<ImageView>(R.id.v2_color)) {

            toast("颜色")
            view2.findViewById<ImageView>(R.id.v2_paint).isSelected = false
            view2.findViewById<ImageView>(R.id.v2_clear).isSelected = false
            view2.findViewById<ImageView>(R.id.v2_color).isSelected = true

            //颜色选择
            view2.findViewById<RecyclerView>(R.id.rvColor).visibility = View.VISIBLE
            //橡皮擦
            doodleView.setDeletable(false)
        }
        // Cancelling swaps to the small window, and tapping paintSmall in that window swaps back.
        // The drawing view is kept, so what was drawn is still there.
        click(view2!!.findViewById<ImageView>(R.id.v2_cancel)) {
            showFunction2(false)
            showFunction2Small(true)
        }

        view2_small = LayoutInflater.from(context).inflate(R.layout.layout_function_view2_small, null)
        view2_small!!.rootView.visibility = View.GONE
        // Sized from the layout params of paintSmallLayout in the inflated layout, so the window
        // is exactly as large as that layout declares.
        FloatWindow
            .with(BaseApplication.mContext!!)
            .setWidth(view2_small!!.findViewById<RelativeLayout>(R.id.paintSmallLayout).layoutParams.width)
            .setHeight(view2_small!!.findViewById<RelativeLayout>(R.id.paintSmallLayout).layoutParams.height)
            .setView(view2_small)
            .setX(0, 0f)
            .setY(1, 0.5f)
            .setDesktopShow(true)
            .setTag("functionView2_small")
            .build()

        click(view2_small!!.findViewById<ImageView>(R.id.paintSmall)) {
            showFunction2Small(false)
            showFunction2(true)
        }

    }
    //endregion

    /**
     * 初始化功能分页1
     */
    private fun initFunction1View() {
        // Builds the small recorder control. Start and end both call executeCapturing, which
        // chooses stop or start from mRecorder rather than from the button pressed.
        Log.d("test", "初始化方法被调用initFunction1View ")
        view1_small = LayoutInflater.from(context).inflate(R.layout.layout_function_view1_small, null)
        view1_small!!.rootView.visibility = View.GONE
        FloatWindow
            .with(BaseApplication.mContext!!)
            .setWidth(view1_small!!.findViewById<RelativeLayout>(R.id.videoSmallLayout).layoutParams.width)
            .setHeight(view1_small!!.findViewById<RelativeLayout>(R.id.videoSmallLayout).layoutParams.height)
            .setView(view1_small)
            .setX(0, 0.8f)
            .setY(1, 0.5f)
            .setDesktopShow(true)
            .setTag("functionView1_small")
            .build()

        click(view1_small!!.findViewById<ImageView>(R.id.startRecord_small)) {
            executeCapturing()
        }
        click(view1_small!!.findViewById<ImageView>(R.id.endRecord_small)) {
            executeCapturing()
        }
        click(view1_small!!.findViewById<ImageView>(R.id.screenShots_small)) {
            screenShots()
        }

        // This flag lives in the click listener's closure and tracks whether the video_tool row is
        // open. Each tap on clickView flips it.
        var isTool: Boolean = false
        view1_small!!.findViewById<View>(R.id.clickView).setOnClickListener {
            if (isTool) {
                view1_small!!.findViewById<LinearLayout>(R.id.video_tool).visibility = View.GONE
                isTool = false
            } else {
                view1_small!!.findViewById<LinearLayout>(R.id.video_tool).visibility = View.VISIBLE
                isTool = true
            }
        }

        // Brings the new small window in line with the current recording state. This also requires
        // the views assigned in initView.
        updateViewStatus()
    }

    /**
     * 执行录屏功能
     */
    private fun executeCapturing() {
        // Chooses one of four steps. It stops an active recording, or asks for missing
        // permissions, or asks for a projection (onActivityResult then continues), or starts
        // recording. With SaveUtil.delayTime at 0 recording starts at once; otherwise it plays the
        // countdown overlay, whose finish listener from initAnim starts it. updateViewStatus runs
        // after each of these.
        if (mRecorder != null) {
            stopRecordingAndOpenFile(BaseApplication.mContext!!)
        } else if (hasPermissions()) {
            if (mMediaProjection == null) {
                requestMediaProjection()
            } else {
                Logger.d("test", "开始录屏  " + SaveUtil.delayTime)
                if (SaveUtil.delayTime == 0) {
                    startCapturing(mMediaProjection)
                } else {
                    //播放动画
                    CountDownAnimUtil.clickAnimal()
                    showFunction4(true)
                }
            }
        } else
            requestPermissions()
        updateViewStatus()
    }

    /**
     * 开始录屏
     */
    private fun startCapturing(mediaProjection: MediaProjection?) {
        // Returns quietly without a projection. A null audio config means the video is recorded
        // without sound.
        if (mediaProjection == null) {
            return
        }
        toast("开始录制")
        val videoEncodeConfig = createVideoConfig()
        val audioEncodeConfig = createAudioConfig()
        if (videoEncodeConfig == null) {
            toast(getString(R.string.create_screenRecorder_failure))

            return
        }

        // cancelRecorder does nothing while mRecorder is null, so if the folder cannot be made
        // before any recorder exists, this just returns.
        val dir = savingDir
        if (!dir.exists() && !dir.mkdirs()) {
            cancelRecorder()
            return
        }
        // Files are named Screenshots-, then a yyyyMMdd-HHmmss timestamp, then the video size; a
        // portrait 720p recording ends in -720x1280.mp4.
        val format = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US)
        val savedFile = File(
            dir,
            "Screenshots-" + format.format(Date()) + "-" + videoEncodeConfig.width + "x" + videoEncodeConfig.height + ".mp4"
        )
        Log.d(
            "@@", "Create recorder with :" + videoEncodeConfig + " \n " + audioEncodeConfig + "\n " +
                    savedFile
        )
        // Permissions are checked again after the recorder is built. If they were revoked
        // meanwhile, cancelRecorder tears the recorder down before it starts.
        mRecorder = newRecorder(mediaProjection, videoEncodeConfig, audioEncodeConfig, savedFile)
        if (hasPermissions()) {
            startRecorder()
        } else {
            cancelRecorder()
        }
        updateViewStatus()

    }

    /**
     * Wires the recorder to this fragment. Stopping always resets the state on the UI thread. A
     * stop with an error deletes the partial file; a clean stop asks the media scanner to index
     * it.
     */
    private fun newRecorder(
        mediaProjection: MediaProjection, video: VideoEncodeConfig, audio: AudioEncodeConfig?,
        output: File
    ): ScreenRecorder {
        val display = getOrCreateVirtualDisplay(mediaProjection, video)
        val recorder = ScreenRecorder(video, audio, display, output.absolutePath)
        recorder.setCallback(object : ScreenRecorder.Callback {
            var startTime: Long = 0

            override fun onStop(error: Throwable?) {
                activity?.runOnUiThread { stopRecorder() }
                if (error != null) {
                    toast("Recorder error ! See logcat for more details")
                    error.printStackTrace()
                    output.delete()
                } else {
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                            .addCategory(Intent.CATEGORY_DEFAULT)
                            .setData(Uri.fromFile(output))
                    getContext()?.sendBroadcast(intent)
                }
            }

            override fun onStart() {
                mNotifications?.recording(0)
            }

            // The first positive timestamp becomes the base, and the elapsed time is converted
            // from microseconds to milliseconds for the notification. A base of 5,000,000 µs and a
            // frame at 8,500,000 µs show 3500 ms.
            override fun onRecording(presentationTimeUs: Long) {
                if (startTime <= 0) {
                    startTime = presentationTimeUs
                }
                val elapsedMs = (presentationTimeUs - startTime) / 1000
                mNotifications?.recording(elapsedMs)
            }
        })
        return recorder
    }

    /**
     * The projection argument is used only when the display is first created. Later calls reuse
     * mVirtualDisplay and resize it only when the requested size differs; for example, going from
     * 720x1280 to 1080x1920 resizes it.
     */
    private fun getOrCreateVirtualDisplay(
        mediaProjection: MediaProjection,
        config: VideoEncodeConfig
    ): VirtualDisplay? {
        if (mVirtualDisplay == null) {
            mVirtualDisplay = mediaProjection.createVirtualDisplay(
                "ScreenRecorder-display0",
                config.width, config.height, 1 /*dpi*/,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                null /*surface*/, null, null
            )
        } else {
            // resize if size not matched
            val size = Point()
            mVirtualDisplay?.display?.getSize(size)
            if (size.x != config.width || size.y != config.height) {
                mVirtualDisplay?.resize(config.width, config.height, 1)
            }
        }
        return mVirtualDisplay
    }

    /**
     * A getter, so the path is rebuilt on each read: a Screenshots folder under the public Movies
     * directory.
     */
    private val savingDir: File
        get() = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
            "Screenshots"
        )

    /**
     * 请求录屏权限
     */
    private fun requestMediaProjection() {
        Log.d("test", "调用方法 requestMediaProjection")
        // The request is started on the host activity. Its result reaches this fragment's
        // onActivityResult only if that activity forwards it.
        val captureIntent = mMediaProjectionManager!!.createScreenCaptureIntent()
        activity?.startActivityForResult(captureIntent, REQUEST_MEDIA_PROJECTION)
    }


    /**
     * 截屏
     */
    private fun screenShots() {
        // Each screenshot asks for a new capture grant under EVENT_SCREENSHOT and never reuses
        // mMediaProjection. Without storage permission it goes through requestPermissions instead,
        // whose grant handler calls executeCapturing.
        Log.d("test", "调用方法 screenShots")
        if (hasPermissions()) {
            val captureIntent = mMediaProjectionManager!!.createScreenCaptureIntent()
            activity?.startActivityForResult(captureIntent, EVENT_SCREENSHOT)
        } else {
            requestPermissions()
        }
    }

    private fun createAudioConfig(): AudioEncodeConfig? {
        // Sound is recorded only when SaveUtil.audio is on. The settings are fixed: AAC at 80
        // kbps, 44.1 kHz, one channel, Main profile, using the named software encoder.
        val audio = SaveUtil.audio
        Log.d("test", "配置 audio$audio")
        if (!audio) {
            return null
        }
        val codec = getSelectedAudioCodec() ?: return null
        val bitrate = getSelectedAudioBitrate()
        val samplerate = getSelectedAudioSampleRate()
        val channelCount = getSelectedAudioChannelCount()
        val profile = getSelectedAudioProfile()
        return AudioEncodeConfig(
            codec, MediaFormat.MIMETYPE_AUDIO_AAC, bitrate,
            samplerate, channelCount, profile
        )
    }

    private fun createVideoConfig(): VideoEncodeConfig? {
        val codec = getSelectedVideoCodec() ?: return null
        Log.d("test", "设置 codec:$codec")
        val iframe = getSelectedIFrameInterval()
        Log.d("test", "设置 iframe:$iframe")
        val bitrate = getSelectedVideoBitrate()
        Log.d("test", "设置 bitrate:$bitrate")
        val framerate = getSelectedFramerate()
        Log.d("test", "设置 framerate:$framerate")
        // Picks width and height from the same pair by index. Landscape gives 1, and the xor makes
        // it 0, so the width is the larger number. Portrait gives 0, then 1, so the sides swap.
        // With SaveUtil.video 2 in portrait, that is width 720 and height 1280.
        var orientation =
            if (isLandscape()) 1 else 0
        Log.d("test", "设置 isLandscape:${orientation != 0}")

        orientation = orientation xor 1
        val width = getSelectedWidthHeight()[orientation]
        val height = getSelectedWidthHeight()[orientation xor 1]

        Log.d("test", "设置 width:$width")
        Log.d("test", "设置 height:$height")
        val profileLevel = getSelectedProfileLevel()
        return VideoEncodeConfig(
            width, height, bitrate, framerate, iframe, codec,
            MediaFormat.MIMETYPE_VIDEO_AVC, profileLevel
        )
    }

    private fun getSelectedAudioBitrate(): Int {
        return 80000
    }

    private fun getSelectedAudioChannelCount(): Int {
        return 1
    }

    private fun getSelectedAudioCodec(): String? {
        return "OMX.google.aac.encoder"
    }

    private fun getSelectedAudioProfile(): Int {
        return MediaCodecInfo.CodecProfileLevel.AACObjectMain
    }

    private fun getSelectedAudioSampleRate(): Int {
        return 44100
    }

    private fun getSelectedFramerate(): Int {
        // Frame rate comes straight from SaveUtil.frames, so whatever value is stored there
        // reaches the encoder config unchecked.
        return SaveUtil.frames
    }

    private fun getSelectedIFrameInterval(): Int {
        return 1
    }

    private fun isLandscape(): Boolean {
        return SaveUtil.orientation == 1
    }

    private fun getSelectedProfileLevel(): MediaCodecInfo.CodecProfileLevel? {
        return null
    }


    private fun getSelectedVideoBitrate(): Int {
        return 800000
    }

    /**
     * Returns the pair as larger side first. Values 0 and 2, and any value not listed, give
     * 1280x720; 1 gives 480x360 and 3 gives 1920x1080.
     */
    private fun getSelectedWidthHeight(): IntArray {
        return when (SaveUtil.video) {
            1 -> {
                intArrayOf(480, 360)
            }
            2 -> {
                intArrayOf(1280, 720)
            }
            3 -> {
                intArrayOf(1920, 1080)
            }
            0 -> {
                intArrayOf(1280, 720)
            }
            else -> {
                intArrayOf(1280, 720)
            }
        }
    }

    private fun getSelectedVideoCodec(): String? {
        return "OMX.google.h264.encoder"
    }

    /**
     * Can run several times for one recording: from stopRecordingAndOpenFile, the recorder's
     * onStop, the projection callback and onDestroy. Later calls find mRecorder null, and
     * unregistering receivers that are no longer registered throws, which the catch absorbs.
     * mNotifications must already be set, which initView does.
     */
    private fun stopRecorder() {
        mNotifications!!.clear()
        if (mRecorder != null) {
            mRecorder!!.quit()
        }
        mRecorder = null
        try {
            BaseApplication.mContext!!.unregisterReceiver(mStopActionReceiver)
            BaseApplication.mContext!!.unregisterReceiver(mLockScreenReceiver)
        } catch (ignored: Exception) {

        }

    }

    // show tips and actions while recording
    private fun updateViewStatus() {
        // Both the home page and the small window follow mRecorder. While recording, each call
        // restarts the home chronometer and the small chronometer from zero.
        if (mRecorder != null) {
            tvRecordStatus!!.text = "结束录制"
            gif_img!!.visibility = View.GONE
            videoStart!!.visibility = View.GONE
            videoStop!!.visibility = View.VISIBLE
            chronometer!!.visibility = View.VISIBLE
            chronometer!!.base = SystemClock.elapsedRealtime() //计时器清零
            // The base was set to now on the line above, so the difference is close to 0 and the
            // result is 0. The format becomes "00:" followed by the chronometer's own time.
            var hour: Int = ((SystemClock.elapsedRealtime() - chronometer!!.base) / 1000 / 60).toInt()
            chronometer.setFormat("0" + hour + ":%s");
            chronometer.start()

            view1_small!!.findViewById<ImageView>(R.id.startRecord_small).visibility = View.GONE
            view1_small!!.findViewById<ImageView>(R.id.videoSmall).visibility = View.GONE

            view1_small!!.findViewById<LinearLayout>(R.id.lv_time).visibility = View.VISIBLE
            view1_small!!.findViewById<ImageView>(R.id.endRecord_small).visibility = View.VISIBLE


            view1_small!!.findViewById<Chronometer>(R.id.small_chronometer).base = SystemClock.elapsedRealtime()
            view1_small!!.findViewById<Chronometer>(R.id.small_chronometer).setFormat("%s");
            view1_small!!.findViewById<Chronometer>(R.id.small_chronometer).start()
        } else {
            tvRecordStatus!!.text = "开始录制"
            gif_img!!.visibility = View.VISIBLE
            chronometer!!.visibility = View.GONE
            videoStart!!.visibility = View.VISIBLE
            videoStop!!.visibility = View.GONE
            tvRecordStatus!!.visibility = View.VISIBLE

            // "RECORD" has no %s, so the stopped chronometer would show that fixed text; the view
            // is GONE anyway.
            chronometer!!.format = "RECORD";
            chronometer.stop()

            view1_small!!.findViewById<ImageView>(R.id.startRecord_small).visibility = View.VISIBLE
            view1_small!!.findViewById<ImageView>(R.id.endRecord_small).visibility = View.GONE
            view1_small!!.findViewById<ImageView>(R.id.videoSmall).visibility = View.VISIBLE

            view1_small!!.findViewById<LinearLayout>(R.id.lv_time).visibility = View.GONE
            view1_small!!.findViewById<Chronometer>(R.id.small_chronometer).stop()

        }
    }

    /**
     * Checks the grants through the package manager without asking the user; requestPermissions is
     * the path that asks.
     */
    private fun hasPermissions(): Boolean {

        val pm = BaseApplication.mContext!!.packageManager
        val packageName = BaseApplication.mContext?.packageName.toString()
        val audioGranted =
            if (SaveUtil.audio) pm.checkPermission(
                Manifest.permission.RECORD_AUDIO,
                packageName
            ) else PackageManager.PERMISSION_GRANTED
        val storageGranted = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName)
        // Kotlin gives the infix `or` higher precedence than `==`, so this reads (audioGranted or
        // storageGranted) == PERMISSION_GRANTED. GRANTED is 0 and DENIED is -1, so the OR is 0 only when
        // both checks pass. With SaveUtil.audio off, only the storage permission decides.
        return audioGranted or storageGranted == PackageManager.PERMISSION_GRANTED
    }


    private fun requestPermissions() {
        // Asks for storage, audio and camera together. A grant re-enters executeCapturing so the
        // tap that needed them carries on; a denial does nothing.
        AndPermission.with(this@Home1Fragment.getActivity())
            .runtime()
            .permission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA
            )
            .onGranted {
                executeCapturing()
            }.onDenied {

            }.start()
    }

    private fun cancelRecorder() {
        // Needs a recorder to exist. When one does, it shows the cancel message and tears
        // everything down through stopRecorder.
        if (mRecorder == null) return
        toast(getString(R.string.permission_denied_screen_recorder_cancel))
        stopRecorder()
    }


    private fun startRecorder() {
        // The receivers are registered only after the recorder starts, on the application context,
        // so they stay active while the fragment's views come and go. stopRecorder unregisters
        // both.
        if (mRecorder == null) return
        mRecorder!!.start()
        BaseApplication.mContext!!.registerReceiver(mStopActionReceiver, IntentFilter(ACTION_STOP))
        BaseApplication.mContext!!.registerReceiver(mLockScreenReceiver, IntentFilter(Intent.ACTION_SCREEN_OFF))

    }

    private val mStopActionReceiver = object : BroadcastReceiver() {
        // Any ACTION_STOP broadcast received while registered stops the recording and uploads the
        // file.
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("test", "接受广播，停止录制")
            if (ACTION_STOP == intent.action) {
                stopRecordingAndOpenFile(context)
            }
        }
    }
    private val mLockScreenReceiver = object : BroadcastReceiver() {
        // Turning the screen off ends the recording unless SaveUtil.lockContinue asks to keep
        // going.
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("test", "接受广播，锁屏1")
            if (Intent.ACTION_SCREEN_OFF == intent.action)  //锁屏
            {
                Log.d("test", "接受广播，锁屏2")
                if (!SaveUtil.lockContinue) {
                    stopRecordingAndOpenFile(context)
                }
            }
        }
    }

    private fun stopRecordingAndOpenFile(context: Context) {
        // Does nothing if there is no recording, so a second stop signal is ignored.
        if (mRecorder == null)
            return
        toast("停止录制")
        // The path has to be read here, because stopRecorder sets mRecorder to null.
        val file = File(mRecorder!!.savedPath)
        stopRecorder()
        updateViewStatus()

        // 临时放宽 StrictMode 的 VmPolicy 后再交给上传服务
        val oldPolicy = StrictMode.getVmPolicy()
        try {
            // A VmPolicy built with no options has no detections, so the upload call runs
            // unchecked. The finally block restores the previous policy even if the upload throws.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
            UploadService.upload(context, file)
        } finally {
            StrictMode.setVmPolicy(oldPolicy)
        }

    }

    private fun viewResult(file: File?) {
        //上传视频
        val json = JSONObject()
        Logger.d("test", "上传视频 json:$json")

        OkHttpUtils.getInstance().uploadFile(ApiConfig.requestUploadVideo, null, file, object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "上传视频 data:$data")
                var uploadVideoResponse = Gson().fromJson(data.toString(), UploadVideoResponse::class.java)
                toast(uploadVideoResponse.result)
            }

            override fun onError(meg: String?) {
                Logger.d("test", "上传视频 meg:$meg")
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // getMediaProjection returns null when the user declines the consent dialog, and then
        // nothing happens. An accepted grant is kept for later recordings, and mProjectionCallback
        // is registered so that a stop from outside ends the recording.
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            val mediaProjection = mMediaProjectionManager!!.getMediaProjection(
                resultCode,
                data
            )
            if (mediaProjection == null) {
                Log.e("@@", "media projection is null")
                return
            }
            mMediaProjection = mediaProjection
            mediaProjection.registerCallback(mProjectionCallback, Handler())

            // The same choice executeCapturing makes: start now, or play the countdown overlay and
            // start when it finishes.
            if (SaveUtil.delayTime == 0) {
                startCapturing(mMediaProjection)
            } else {
                //播放动画
                CountDownAnimUtil.clickAnimal()
                showFunction4(true)
            }

        }
        if (requestCode == EVENT_SCREENSHOT) {
            val mediaProjection = mMediaProjectionManager!!.getMediaProjection(
                resultCode,
                data
            )
            if (mediaProjection == null) {
                Log.e("@@", "media projection is null")
                return
            }
            // The screenshot keeps its own grant, which screenShotsResult stops, so it is neither
            // kept for recording nor tied to the recording's stop callback; capture still needs a
            // callback of its own. A non-zero delayTime waits that many seconds first.
            mediaProjection.registerCallback(object : MediaProjection.Callback() {}, Handler())
            // The delay is counted in seconds: a delayTime of 3 waits 3000 ms before capturing.
            Handler().postDelayed({ screenShotsResult(mediaProjection) }, SaveUtil.delayTime * 1000L)
        }
    }

    private fun screenShotsResult(mediaProjection: MediaProjection) {
        // Mirrors the real screen onto an ImageReader at the device's size and density, waits 100
        // ms for a frame, and saves that frame as a bitmap. The ImageReader, the virtual display
        // and the projection are released whether or not a frame arrived.
        Log.e("whh0914", "captureScreen...")
        val displayMetrics =
            DisplayMetrics()
        val windowManager: WindowManager =
            BaseApplication.mContext?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        val width: Int = displayMetrics.widthPixels
        val height: Int = displayMetrics.heightPixels
        Log.e("whh0914", "displayMetrics width=" + width + ", height=" + height)
        // RGBA_8888 has four bytes per pixel, which is why the frame's buffer can be copied
        // straight into an ARGB_8888 bitmap below. The reader holds at most two images.
        val imageReader: ImageReader =
            ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2)
        val virtualDisplay: VirtualDisplay = mediaProjection.createVirtualDisplay(
            "screen-mirror",
            width,
            height,
            displayMetrics.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
            imageReader.surface,
            null,
            null
        )

        Handler().postDelayed({
            try {
                image = imageReader.acquireLatestImage()
                // If no frame arrived within 100 ms, nothing is saved and no toast is shown, but
                // the finally block still releases everything.
                if (image != null) {
                    val planes: Array<Image.Plane> = image!!.getPlanes()
                    val buffer: ByteBuffer = planes[0].getBuffer()
                    val imageWidth: Int = (image?.getWidth())!!
                    val imageHeight: Int = image?.getHeight()!!
                    val pixelStride: Int = planes[0].getPixelStride()
                    val rowStride: Int = planes[0].getRowStride()
                    // Rows can be padded past the visible width. With a width of 1080, a pixel
                    // stride of 4 and a row stride of 4352, the padding is 4352 - 4320 = 32 bytes.
                    // The bitmap is then 1080 + 8 = 1088 pixels wide, so the copy lines up, and
                    // the extra columns stay on the right edge.
                    val rowPadding: Int = rowStride - pixelStride * imageWidth
                    var bitmap: Bitmap =
                        Bitmap.createBitmap(
                            imageWidth + rowPadding / pixelStride,
                            imageHeight, Bitmap.Config.ARGB_8888
                        )
                    bitmap.copyPixelsFromBuffer(buffer)
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false)
                    Log.e("whh0914", "屏幕截图成功!")
                    toast("屏幕截图成功!")
                    BitmapUtil.saveBitmap(bitmap)
                    // The bitmap is recycled straight after BitmapUtil.saveBitmap returns, so
                    // saving has to be finished with its pixels by then.
                    bitmap.recycle()
                }
            } catch (e: Exception) {
                Log.e("whh0914", "截图出现异常：$e")
                toast("屏幕截图失败!")
            } finally {
                if (image != null) {
                    image!!.close()
                }
                imageReader.close()
                virtualDisplay.release()
                imageReader.setOnImageAvailableListener(null, null)
                // The projection passed in is stopped here. Every screenshot therefore ends the
                // grant it was taken with.
                mediaProjection.stop()
            }
        }, 100)
    }

    override fun onDestroy() {
        // Tears down in order: the recorder and its receivers, then the camera, then the recording
        // display with its surface detached. The callback is unregistered before the projection is
        // stopped, so stopping it does not trigger mProjectionCallback.
        super.onDestroy()
        stopRecorder()
        camera?.stopPreview()
        camera?.release()
        if (mVirtualDisplay != null) {
            mVirtualDisplay!!.setSurface(null)
            mVirtualDisplay!!.release()
            mVirtualDisplay = null
        }
        if (mMediaProjection != null) {
            mMediaProjection!!.unregisterCallback(mProjectionCallback)
            mMediaProjection!!.stop()
            mMediaProjection = null
        }

    }

    private val mProjectionCallback: MediaProjection.Callback = object : MediaProjection.Callback() {
        // Runs when the projection is stopped from outside, for example by the system. It ends the
        // recording, but unlike stopRecordingAndOpenFile it does not upload the file or refresh
        // the views.
        override fun onStop() {
            if (mRecorder != null) {
                stopRecorder()
            }
        }
    }

    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Whole seconds are shown by integer division, which truncates, so 2999 ms left shows as
         * 2.
         */
        override fun onTick(millisUntilFinished: Long) {

            val secondsLeft = millisUntilFinished / 1000
            Log.d("test", "倒计时：millisUntilFinished：" + secondsLeft)
            toast(secondsLeft.toString())
        }

        override fun onFinish() {
            // When the countdown ends it goes through executeCapturing, the same path as a tap on
            // the record button.
            Log.d("test", "TimeCount onFinish")
            executeCapturing()
        }
    }
}
