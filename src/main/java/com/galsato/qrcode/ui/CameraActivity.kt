/*
 * Shows a live camera preview on a SurfaceView and lets the user take square photos, record video,
 * pinch to zoom, tap to focus, cycle the flash and switch cameras. The surface callback opens the
 * camera once the surface exists and frees the recorder and camera when it goes away.
 * configureAndStartPreview applies the format, frame rate, sizes, focus mode and a 90-degree
 * orientation before each preview start. Touch handling shares downX, downY, touchMode,
 * zoomStartDistance and zoomLevel with the click and zoom code, and photos and video leave through
 * onPictureTaken and a MediaRecorder that borrows the unlocked camera.
 */
package com.galsato.qrcode.ui

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.hardware.Camera
import android.hardware.Camera.PictureCallback
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.View.OnClickListener
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Toast
import com.galsato.qrcode.statusbar.StatusBarCompat
import com.galsato.qrcode.media.CameraHelper
import com.galsato.qrcode.media.CameraSizes
import com.galsato.qrcode.toast.ToastUtils
import com.galsato.qrcode.util.FileUtil
import com.galsato.qrcode.util.StoragePaths
import java.io.File
import java.io.IOException
import java.util.Date
import kotlin.math.abs
import kotlin.math.sqrt
import com.galsato.qrcode.R

/**
 * Acts as its own PictureCallback, because takePicture passes this as the JPEG callback, so the
 * JPEG data arrives in onPictureTaken below.
 */
class CameraActivity : BaseActivity(), PictureCallback {
    private var camera: Camera?=null
    /**
     * Cached camera parameters, read again by focusAt and configureAndStartPreview.
     * applyTouchFocusArea dereferences it with !!, so it must be set before that call.
     */
    private var parameters: Camera.Parameters? = null
    private var displayMetrics: DisplayMetrics?=null

    /**
     * Index handed to Camera.open and openCamera. switchCamera advances it, and PhotoSaveTask
     * reads it when decoding.
     */
    private var cameraId:Int = 0

    /**
     * True only between a successful recorder start and its stop. releaseRecorder reads it to
     * decide whether stop must be called first.
     */
    private var recording = false
    private var mediaRecorder:MediaRecorder?=null
    /**
     * Set by prepareRecorder for each recording. It is deleted when stopping fails.
     */
    private var outputPath:String?=null

    /**
     * Finger spacing when the second finger landed, or at the last applied zoom step. In zoom mode
     * it is always above 10 px, so the scale division never uses a tiny value.
     */
    private var zoomStartDistance: Float = 0.toFloat()
    /**
     * Last ACTION_DOWN position. The click listener has no coordinates of its own and reads these
     * instead.
     */
    private var downX:Float = 0.toFloat()
    private var downY:Float = 0.toFloat()

    /**
     * Running zoom index, kept within 0..maxZoom by zoomBy. It persists across gestures, so each
     * pinch continues from the last level.
     */
    private var zoomLevel:Int = 0

    private var touchMode: Int = MODE_NONE

    /**
     * Bound to the thread that builds the activity. It hides the focus indicator after a delay.
     */
    private val handler = Handler()

    override val layoutResId: Int get() = R.layout.activity_camera

    /**
     * The views must be looked up before setupSurfaceView and bindListeners run. Both read these
     * lateinit fields and would throw if the fields were unassigned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        displayMetrics = resources.displayMetrics
        focus_index = findViewById(R.id.focus_index)
        surfaceView = findViewById(R.id.surface_view)
        bt_takepicture = findViewById(R.id.take_picture_button)
        bt_takevideo = findViewById(R.id.take_video_button)
        setupToolbar()
        setupSurfaceView()
        bindListeners()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    private fun setupToolbar(){
        toolbar.setBackgroundColor(Color.TRANSPARENT)
        toolbar.setNavigationIcon(R.mipmap.icon_back_alpha)
        toolbar.inflateMenu(R.menu.menu_camera)
        // Returns true for every item, so every menu click counts as handled, including unknown
        // ids.
        toolbar.setOnMenuItemClickListener {
            when(it.itemId){
                R.id.item_flash -> toggleFlashMode(camera)
                R.id.item_switch -> switchCamera()
                else -> {}
            }
            true
        }
        StatusBarCompat.addStatusBarPadding(this, toolbar)
        tv_title.setText(R.string.app_name)
        // The title is set but drawn in a transparent color, so it keeps its place in the layout
        // without being seen.
        tv_title.setTextColor(Color.TRANSPARENT)
    }

    private fun setupSurfaceView(){
        val surfaceHolder = surfaceView.holder
        // Push buffers are needed for camera preview on old platform versions. Newer versions set
        // the type automatically and ignore this call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        surfaceHolder.setKeepScreenOn(true)
        surfaceView.isFocusable = true
        surfaceView.setBackgroundColor(40)
        // SurfaceCallback opens and frees the camera as the surface comes and goes.
        surfaceView.holder.addCallback(SurfaceCallback())
    }

    private fun bindListeners(){
        // One listener serves both buttons and dispatches by view id.
        val listener= OnClickListener { v ->
            when(v.id){
            R.id.take_picture_button->tryTakePicture()
            R.id.take_video_button->toggleVideoRecording()
            else -> {}
            }
        }
        bt_takepicture.setOnClickListener(listener)
        bt_takevideo.setOnClickListener(listener)
        // The event action is masked with ACTION_MASK, so POINTER_DOWN and POINTER_UP match for
        // any finger index. The listener always returns false, so the view still handles the
        // touch, and a tap still reaches the click listener below.
        surfaceView.setOnTouchListener { v, event->
            when(event.action and MotionEvent.ACTION_MASK){
                MotionEvent.ACTION_DOWN -> {
                    downX = event.x
                    downY = event.y
                    touchMode= MODE_NONE
                }
                MotionEvent.ACTION_POINTER_DOWN-> {
                    // Only a spacing above 10 px enters zoom mode. Otherwise the mode stays
                    // MODE_NONE and MOVE events are ignored.
                    zoomStartDistance= getFingerSpacing(event)
                    if (getFingerSpacing(event) > 10f) {
                        touchMode= MODE_ZOOM
                    }
                }
                MotionEvent.ACTION_MOVE-> {
                    if (touchMode==MODE_NONE){
                    }else if (touchMode==MODE_ZOOM){
                        var newDistance = getFingerSpacing(event)
                        if (newDistance > 10f) {
                            // Scale is the change relative to the distance at the second finger's
                            // down or at the last step. Shrinking is multiplied by 10 so small
                            // pinches still register, and toInt truncates toward zero. Start 200 to
                            // now 300 gives 0.5, which becomes 0 and does nothing. Start 200 to now
                            // 400 gives +1. Start 200 to now 150 gives -2.5, which becomes -2.
                            var scale = (newDistance - zoomStartDistance) / zoomStartDistance
                            val step = (if (scale < 0f) scale * 10 else scale).toInt()
                            zoomBy(step)
                            // A step taken becomes the new start, so each MOVE adds only the change
                            // since the last step.
                            if (step != 0) zoomStartDistance = newDistance
                        }
                    }
                }
                // Lifting any finger ends zoom mode. A new second finger must land before zooming
                // resumes.
                MotionEvent.ACTION_UP-> {
                    touchMode= MODE_NONE
                }
                MotionEvent.ACTION_POINTER_UP-> {
                    touchMode= MODE_NONE
                }
            }
            false
        }
        // focusAt throws when camera is null because of its !! calls. The exception is caught
        // here, and the indicator is shown anyway.
        surfaceView.setOnClickListener {
            try {
                focusAt(downX.toInt(), downY.toInt())
            }
            catch (e:Exception){
                e.printStackTrace()
            }
            val layoutParams = RelativeLayout.LayoutParams(focus_index.layoutParams)
            // Margins in the RelativeLayout place the indicator's top-left corner 60 px above and
            // left of the touch point.
            layoutParams.setMargins(downX.toInt() - 60, downY.toInt() - 60, 0, 0)
            focus_index.layoutParams = layoutParams
            focus_index.visibility = View.VISIBLE
            // Scales from double size down to normal about the indicator's own center. A repeat
            // count of 1 plays it twice.
            val sa = ScaleAnimation(2f, 1f, 2f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f)
            sa.setRepeatCount(1)
            sa.setDuration(800)
            focus_index.startAnimation(sa)
            handler.postDelayed({focus_index.visibility = View.INVISIBLE},800)
        }
    }

    /**
     * CameraHelper returning null is the failure case and only shows a toast. The preview display
     * must be attached before configureAndStartPreview starts the preview. An IOException there
     * leaves the camera open without a preview.
     */
    private fun openCamera(index:Int){
        camera = CameraHelper.openCamera(index)
        if (camera!=null) {
            try {
                camera?.setPreviewDisplay(surfaceView.holder)
                configureAndStartPreview()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        else{
            Toast.makeText(this,"切换失败，请重试！",Toast.LENGTH_LONG).show()
        }
    }

    private fun switchCamera(){
        // The index wraps around the camera count. With two cameras it goes 0, 1, 0. The old
        // camera is released before the new one is opened.
        cameraId = (cameraId+1)%CameraHelper.cameraCount
        releaseCamera()
        openCamera(cameraId)
    }

    /**
     * Cancels any pending autofocus and rereads the parameters. It then sets the touch area,
     * writes the parameters back, and starts a new focus pass.
     */
    private fun focusAt(x:Int, y:Int){
        camera!!.cancelAutoFocus()
        parameters = camera!!.parameters
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH -> applyTouchFocusArea(x, y)
            else -> {}
        }
        camera!!.parameters = parameters
        scheduleAutoFocus()//自动对焦
    }

    private fun scheduleAutoFocus(){
        // A background thread waits 100 ms and then calls autoFocus, unless the camera was
        // released in the meantime. Each successful focus reruns the full
        // configureAndStartPreview.
        object:Thread(){
            override fun run() {
                try {
                    sleep(100)
                } catch (e:InterruptedException) {
                    e.printStackTrace()
                }
                if (camera==null){
                    return
                }
                camera?.autoFocus({success, _ ->
                    if (success){
                        configureAndStartPreview()
                    }
                })
            }
        }.start()
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private fun applyTouchFocusArea(x:Int, y:Int){
        // An area is added only when the device supports at least one metering area.
        if (parameters!!.maxNumMeteringAreas > 0) {
            val meteringAreas = ArrayList<Camera.Area>()
            // Screen coordinates are rotated by 90 degrees into the camera's -1000..1000 space
            val centerY = -x * 2000 / displayMetrics!!.widthPixels + 1000
            // Worked example with a 1080x1920 display. A tap at (540, 960) gives centerY
            // -540*2000/1080+1000 = 0 and centerX 960*2000/1920-1000 = 0, so the rectangle is
            // (-100, -100, 100, 100).
            val centerX = y * 2000 / displayMetrics!!.heightPixels - 1000
            // A center within 100 of a border snaps that edge to the border. A tap at (0, 0) on
            // that display gives centerX -1000 and centerY 1000, and the rectangle becomes (-1000,
            // 900, -900, 1000).
            val left = if (centerX < -900) -1000 else centerX - 100
            val top = if (centerY < -900) -1000 else centerY - 100
            val right = if (centerX > 900) 1000 else centerX + 100
            val bottom = if (centerY > 900) 1000 else centerY + 100
            val focusRect = Rect(left, top, right, bottom)
            // The weight of 800 lies within the camera's 1..1000 weight range.
            meteringAreas.add(Camera.Area(focusRect, 800))
            parameters!!.meteringAreas = meteringAreas
        }
        // The focus mode is set even when the device reports no metering areas, where the camera
        // supports it.
        if (parameters!!.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
            parameters!!.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        }
    }

    /**
     * Returns the straight-line distance between pointers 0 and 1, or 0 for a null event. The
     * event must carry at least two pointers.
     */
    private fun getFingerSpacing(event: MotionEvent?):Float{
        if (event==null){
            return 0f
        }
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return sqrt((x * x + y * y).toDouble()).toFloat()
    }

    /**
     * Catches Throwable, so a null camera or a failed capture leads to a preview restart. Errors
     * from the restart are ignored.
     */
    private fun tryTakePicture(){
        try {
            camera!!.takePicture(null, null, this)
        }
        catch (e:Throwable){
            e.printStackTrace()
            try {
                camera!!.startPreview()
            }
            catch (e2:Throwable){
            }
        }

    }

    /**
     * The preview stops after a capture, so it is restarted here. Decoding and saving run on the
     * AsyncTask, off the UI thread. The camera parameter is the one given by the callback and
     * shadows the field.
     */
    override fun onPictureTaken(data: ByteArray, camera: Camera) {
        PhotoSaveTask(data).execute()
        camera.startPreview()
    }

    private fun toggleVideoRecording(){
        // The button stays disabled while the toggle runs and is enabled again at the end, on
        // every path.
        bt_takevideo.isEnabled = false
        if (recording){
            try {
                mediaRecorder?.stop()
            } catch (e:RuntimeException) {
                e.printStackTrace()
                // When stop fails, as it does with no data yet right after start, the partial
                // output file is deleted.
                File(outputPath).delete()
            }
            recording=false
            // Releases the recorder and locks the camera back for the preview and pictures.
            releaseRecorder()
        }
        else{
            // On failure, prepareRecorder has already released itself. Calling releaseRecorder
            // again hits its null check and only clears recording.
            if (prepareRecorder()){
                try {
                    mediaRecorder?.start()
                    recording = true
                } catch (e:IllegalStateException) {
                    e.printStackTrace()
                    recording=false
                    releaseRecorder()
                }
            }
            else{
                releaseRecorder()
            }
        }
        // Both branches end by syncing the two buttons with the final recording flag.
        bt_takepicture.visibility = if (recording) View.VISIBLE else View.INVISIBLE
        bt_takevideo.isSelected = recording
        bt_takevideo.isEnabled = true
    }

    /**
     * Inner class, so it reads cameraId and calls saveToGallery on the activity. doInBackground
     * returns the saved path, or an empty result when decoding fails. onPostExecute does nothing
     * with the result.
     */
    private inner class PhotoSaveTask(private val imageData:ByteArray):AsyncTask<Void, Void, String>(){
        override fun onPreExecute() {

        }

        override fun doInBackground(vararg params: Void?): String {
            val bitmap : Bitmap? = CameraSizes.decodeSquareRegion(imageData, cameraId, 0)
            if (bitmap==null){
                return ""
            }
            val path = FileUtil.saveBitmapAsJpeg(bitmap,StoragePaths.dcimPath)
            // saveToGallery runs on this background thread, before the bitmap is recycled.
            saveToGallery(path)
            bitmap.recycle()
            return path
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
        }
    }

    /**
     * MediaRecorder calls must run in this order. The camera is unlocked and attached, the sources
     * are set before the profile, then come the output file and the preview, and prepare comes
     * last. Returns true only when prepare succeeds. Otherwise it releases the recorder and
     * returns false.
     */
    private fun prepareRecorder():Boolean{
        mediaRecorder = MediaRecorder()
        // Unlocking lets the recorder drive the camera. releaseRecorder locks it back.
        camera!!.unlock()
        mediaRecorder?.setCamera(camera)
        mediaRecorder?.setAudioSource(MediaRecorder.AudioSource.DEFAULT)
        mediaRecorder?.setVideoSource(MediaRecorder.VideoSource.DEFAULT)
        mediaRecorder?.setMaxFileSize(0)
        // The limit is 24 h in milliseconds: 24*60*60*1000 = 86,400,000.
        mediaRecorder?.setMaxDuration(24 * 60 * 60 * 1000)
        mediaRecorder?.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH))
        var path: String = StoragePaths.dcimPath
        path += File.separator
        // The name joins the DCIM path, a separator, the prefix and the current epoch millis. A
        // time of 1234 gives <dcim>/Ying_1234.mp4.
        outputPath = String.format("%sYing_%d.mp4", path, Date().getTime())
        mediaRecorder?.setOutputFile(outputPath)
        // Reacts to the duration or size limit only on GINGERBREAD and older. It stops the
        // recorder and resets the buttons, but does not release the recorder.
        mediaRecorder?.setOnInfoListener(
            MediaRecorder.OnInfoListener
            {mr,what, _->
                if((what==MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED||what==MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED)
                        && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD){
                    try {
                        mr.stop()
                    } catch (e:IllegalStateException) {
                        e.printStackTrace()
                    }
                    recording = false
                    bt_takepicture.visibility = View.INVISIBLE
                    bt_takevideo.isSelected = recording
                    bt_takevideo.isEnabled = true
                }
            }
        )
        mediaRecorder?.setPreviewDisplay(surfaceView.holder.surface)
        try {
            mediaRecorder?.prepare()
            return true
        } catch (e:IllegalStateException) {
            e.printStackTrace()
        } catch (e:IOException) {
            e.printStackTrace()
        }
        releaseRecorder()
        return false
    }

    /**
     * With no recorder it only clears the flag. Otherwise it stops a running recording, then
     * resets and releases the recorder before locking the camera again. A null camera makes the
     * final !! throw.
     */
    private fun releaseRecorder(){
        if (mediaRecorder==null){
            recording = false
            return
        }
        if (recording){
            mediaRecorder?.stop()
            recording = false
        }
        mediaRecorder?.reset()
        mediaRecorder?.release()
        mediaRecorder = null
        camera!!.lock()
    }

    /**
     * The preview callback is cleared before release. The chosen sizes are dropped along with the
     * camera they belong to.
     */
    private fun releaseCamera(){
        camera?.apply {
            setPreviewCallback(null)
            release()
        }
        camera = null
        pictureSize = null
        previewSize = null
    }

    /**
     * Returns quietly if the file is missing. Otherwise the image is inserted into MediaStore and
     * the file is scanned. On KITKAT and later, the toast waits for the scan callback. Older
     * versions broadcast a scan intent and show the toast at once. All exceptions are swallowed.
     */
    private fun saveToGallery(path:String){
        try {
            val file = File(path)
            if (!file.exists()){
                return
            }
            val name = file.name
            MediaStore.Images.Media.insertImage(contentResolver, path, name, "AppSample")
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT -> {
                    MediaScannerConnection.scanFile(this, arrayOf(path),null,{_,_-> ToastUtils.makeText(this,"已保存到相册.").show()})
                }
                else -> {
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    intent.data = Uri.fromFile(File(path))
                    sendBroadcast(intent)
                    ToastUtils.makeText(this,"已保存到相册.").show()
                }
            }
        }
        catch (e:Exception){
            e.printStackTrace()
        }
    }

    private var pictureSize : Camera.Size? = null
    private var previewSize : Camera.Size? = null

    /**
     * Runs on every camera open and after every successful autofocus. The parameters must be
     * written before startPreview. Autofocus is cancelled only once the preview is running.
     */
    private fun configureAndStartPreview(){
        parameters = camera!!.parameters
        parameters!!.pictureFormat = ImageFormat.JPEG
        // Frame rates are multiplied by 1000 in chooseFpsRange, matching the camera's range units.
        // So the request is for a range that covers exactly 30 fps.
        val minFps = 30
        val maxFps = 30
        val supportedPreviewFpsRanges = parameters!!.supportedPreviewFpsRange
        val range:IntArray = chooseFpsRange(minFps, maxFps, supportedPreviewFpsRanges)
        parameters!!.setPreviewFpsRange( range[0], range[1])

        // Type -1 picks the default size lists in the chooser methods below.
        previewSize = chooseCameraPreviewSize(-1)
        pictureSize = chooseCameraPictureSize(-1)

        "Size: "+previewSize!!.width +" - "+ previewSize!!.height +" || " + pictureSize!!.width +" - "+pictureSize!!.height

        previewSize?.apply {
            parameters!!.setPreviewSize(width, height)
        }
        pictureSize?.apply {
            parameters!!.setPictureSize(width, height)
        }

        // Prefers continuous-picture focus, then auto, and otherwise the first mode the camera
        // lists. With a null or empty list, the focus mode is left unchanged.
        val focusModes = parameters!!.supportedFocusModes
        if (focusModes != null && focusModes.isNotEmpty()) {
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters!!.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters!!.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
            } else {
                parameters!!.focusMode = focusModes[0]
            }
        }
        // The orientation is applied before the parameters are written and the preview starts.
        setCameraOrientation(parameters!!, camera!!)
        try {
            // A rejected parameter set is only logged, and the preview still starts with the
            // camera's current settings.
            camera!!.parameters = parameters
        } catch (e:Exception) {
            e.printStackTrace()
        }
        camera!!.startPreview()
        camera!!.cancelAutoFocus()
    }

    /**
     * Types -1, 0, 1 and 2 select the default, 1:1, 16:9 and 4:3 lists, and the first entry is
     * used. An unknown type or an empty list falls back to CameraSizes.getCameraPreviewSize.
     */
    private fun chooseCameraPreviewSize(sizeType: Int):Camera.Size{
        val sizes = when (sizeType) {
            -1 -> CameraSizes.getDefaultPreviewSizes(this, camera!!)
            0 -> CameraSizes.get1x1PreviewSizes(this, camera!!)
            1 -> CameraSizes.get16x9PreviewSizes(this, camera!!)
            2 -> CameraSizes.get4x3PreviewSizes(this, camera!!)
            else -> null
        }
        return sizes?.let {
            if (it.isNotEmpty()) it[0] else CameraSizes.getCameraPreviewSize(camera!!)
        }?: CameraSizes.getCameraPreviewSize(camera!!)
    }

    /**
     * Works like chooseCameraPreviewSize, but for picture sizes, with
     * CameraSizes.getCameraPictureSize as the fallback.
     */
    private fun chooseCameraPictureSize(sizeType: Int):Camera.Size{
        val sizes = when (sizeType) {
            -1 -> CameraSizes.getDefaultPictureSizes(this, camera!!)
            0 -> CameraSizes.get1x1PictureSizes(this, camera!!)
            1 -> CameraSizes.get16x9PictureSizes(this, camera!!)
            2 -> CameraSizes.get4x3PictureSizes(this, camera!!)
            else -> null
        }
        return sizes?.let {
            if (it.isNotEmpty()) it[0] else CameraSizes.getCameraPictureSize(camera!!)
        }?: CameraSizes.getCameraPictureSize(camera!!)
    }


    /**
     * Starts from the first range and keeps a later range only if it covers the whole desired span
     * with a strictly smaller distance. For 30 fps and ranges [15000,30000], [30000,30000],
     * [7000,60000], the first has distance 15000 and the second has 0. The third has 53000, so
     * [30000,30000] wins. If no range covers the span, the first is returned. An empty list
     * throws.
     */
    private fun chooseFpsRange(minFps:Int, maxFps:Int, supportedFpsRanges:MutableList<IntArray>):IntArray{
        val desiredMiniFps = minFps * 1000
        val desiredMaxFps = maxFps * 1000
        var selectedFpsRange = supportedFpsRanges[0]
        var diff = abs(selectedFpsRange[0] - desiredMiniFps) +
                abs(selectedFpsRange[1] - desiredMaxFps)
        for (range in supportedFpsRanges){
            if (range[0] <= desiredMiniFps && range[1] >= desiredMaxFps){
                val curDiff = abs(range[0] - desiredMiniFps) +
                        abs(range[1] - desiredMaxFps)
                if (curDiff < diff){
                    selectedFpsRange = range
                    diff = curDiff
                }
            }
        }
        return selectedFpsRange
    }

    /**
     * Does nothing when zoom is unsupported. Otherwise the level is clamped: level 3 with step -5
     * becomes 0, and level 9 with step +2 and maxZoom 10 becomes 10. It is then applied through
     * smooth zoom when available, or by writing parameters. Errors are only logged.
     */
    private fun zoomBy(step:Int){
        try {
            val parameters = camera!!.parameters
            if (!parameters.isZoomSupported) return
            zoomLevel += step
            if (zoomLevel < 0) zoomLevel = 0
            else if (zoomLevel > parameters.maxZoom) zoomLevel =
                parameters.maxZoom
            when {
                !parameters.isSmoothZoomSupported -> {
                    parameters.zoom = zoomLevel
                    camera!!.parameters = parameters
                }
                else -> {
                    camera!!.startSmoothZoom(zoomLevel)
                }
            }
        }
        catch (e:Exception){
            e.printStackTrace()
        }
    }

    private inner class SurfaceCallback:SurfaceHolder.Callback{
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            // Each surface change schedules an autofocus pass, and a successful pass reconfigures
            // the preview.
            scheduleAutoFocus()
        }

        /**
         * Opens a camera only when none is held. The camera is opened directly with Camera.open,
         * not through CameraHelper, and any failure is only logged.
         */
        override fun surfaceCreated(holder: SurfaceHolder) {
            if (camera!=null){

            }
            else{
                try {
                    camera = Camera.open(cameraId)
                    camera?.setPreviewDisplay(holder)
                    configureAndStartPreview()
                }
                catch (e:Throwable){
                    e.printStackTrace()
                }
            }
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            try {
                // Releases the recorder, which locks the camera back, and then the camera when the
                // surface goes away. Errors here are swallowed.
                releaseRecorder()
                if (camera!=null){
                    // The preview is stopped before the camera is released.
                    camera?.stopPreview()
                    camera?.release()
                    camera = null
                }
            }
            catch (e:Exception){

            }
        }
    }

    /**
     * On FROYO and later, the preview display is turned by 90 degrees. Older versions only set the
     * JPEG rotation parameter.
     */
    private fun setCameraOrientation(parameters: Camera.Parameters, camera: Camera){
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO -> invokeSetDisplayOrientation(camera, 90)
            else -> parameters.setRotation(90)
        }
    }

    /**
     * Looks up setDisplayOrientation by reflection. getMethod throws rather than returning null
     * when the method is absent. Any exception is ignored and leaves the orientation unchanged.
     */
    private fun invokeSetDisplayOrientation(camera:Camera, degrees:Int) {
        try {
            val cameraClass = camera.javaClass
            val method= cameraClass.getMethod("setDisplayOrientation", Integer.TYPE)
            if (method!=null){
                method.invoke(camera,degrees)
            }
        } catch (e:Exception) {
        }
    }

    companion object {
        /**
         * These values are only compared against each other. They have no numeric meaning.
         */
        private const val MODE_NONE = 1
        private const val MODE_ZOOM = 2
    }

    /**
     * Cycles the flash OFF to ON to AUTO to OFF, and goes from ON straight to OFF when AUTO is
     * unsupported. Any other current mode, or a missing target mode, returns without writing
     * anything. Otherwise the edited parameters are written back once at the end.
     */
    private fun toggleFlashMode(camera: Camera?) {
        if (camera != null && camera.parameters != null && camera.parameters.supportedFlashModes != null) {
            val parameters = camera.parameters
            val current = camera.parameters.flashMode
            val modes = camera.parameters.supportedFlashModes
            if (Camera.Parameters.FLASH_MODE_OFF == current && modes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                parameters.flashMode = Camera.Parameters.FLASH_MODE_ON
            } else if (Camera.Parameters.FLASH_MODE_ON == current) {
                if (modes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                    parameters.flashMode = Camera.Parameters.FLASH_MODE_AUTO
                } else if (modes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                } else {
                    return
                }
            } else if (Camera.Parameters.FLASH_MODE_AUTO == current && modes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
            } else {
                return
            }
            camera.parameters = parameters
        }
    }

    /**
     * These views are assigned in onCreate. Reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var surfaceView: SurfaceView
    lateinit var focus_index: View
    lateinit var bt_takepicture: Button
    lateinit var bt_takevideo: Button

}
