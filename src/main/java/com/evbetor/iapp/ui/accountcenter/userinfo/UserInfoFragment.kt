/*
 * Shows the user's profile (avatar, nick, id, VIP expiry, masked mobile, third-party bind icons)
 * and lets the user switch account, edit nick, phone and bindings, and replace the avatar. Data
 * comes from the UserInfoStore created in onAttach, whose streams are subscribed in onViewCreated
 * and drawn on the main thread by setUpUser and setupBindMessage. Replacing the avatar runs from a
 * chooser dialog, through the camera (after a runtime permission check) or the Boxing picker, into
 * cropImage, then into uploadAvatar with a progress dialog that the avatar stream dismisses. The
 * fragment's own subscriptions last until onDestroyView; the store's are cleared in onPause and
 * started again in onResume.
 */
package com.evbetor.iapp.ui.accountcenter.userinfo

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bilibili.boxing.utils.BoxingFileHelper
import com.bilibili.boxing.Boxing
import com.bilibili.boxing.BoxingMediaLoader
import com.bilibili.boxing.model.config.BoxingConfig
import com.bumptech.glide.request.RequestOptions
import com.jakewharton.rxbinding2.view.RxView
import com.evbetor.iapp.R
import com.evbetor.iapp.data.Injection
import com.evbetor.iapp.data.pojo.BindMessage
import com.evbetor.iapp.data.pojo.User
import com.evbetor.iapp.domain.Resource
import com.evbetor.iapp.domain.ResourceState
import com.evbetor.iapp.ui.accountcenter.bindaccount.BindAccountActivity
import com.evbetor.iapp.ui.accountcenter.bindphone.BindPhoneActivity
import com.evbetor.iapp.ui.accountcenter.nickname.NickNameActivity
import com.evbetor.iapp.ui.authorization.LoginActivity
import com.evbetor.iapp.util.BoxingImageLoader
import com.evbetor.iapp.util.EqualityUtils
import com.evbetor.iapp.util.FileSizeFormatter
import com.evbetor.iapp.util.TimeUtil
import com.evbetor.iapp.util.ToastUtils
import com.evbetor.iapp.widget.ScaleImageView
import com.yalantis.ucrop.UCrop
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.util.ArrayList
import vcokey.io.component.graphic.ImageLoader

class UserInfoFragment : Fragment() {

    /**
     * Set just before leaving for the login or bind-account screen; onResume reads it to reload
     * the bind message once, then resets it.
     */
    private var shouldRefresh: Boolean = false
    private var user: User? = null
    /**
     * Assigned by startCamera before the capture intent is sent, and read back for
     * REQUEST_CAPTURE, because the camera writes to EXTRA_OUTPUT instead of returning the image.
     */
    private lateinit var photoFile: File
    /**
     * Last successfully loaded bind message, handed to BindAccountActivity; null until the first
     * SUCCESS arrives.
     */
    private var bindMessage: BindMessage? = null

    /**
     * Runtime permissions still missing for the camera path. removeGrantedPermissions deletes
     * granted entries in place, so the list only shrinks: with CAMERA granted and both storage
     * permissions denied, it goes from 3 entries to 2.
     */
    private var permissions: ArrayList<String>
    /**
     * Array copy of the remaining list made right before a request; the permission dialog's
     * positive button requests it again.
     */
    private lateinit var permissionArray: Array<String>

    /**
     * Built on first use: single-image mode with a placeholder drawable for thumbnails still
     * loading.
     */
    private val boxConfig: BoxingConfig by lazy {
        BoxingConfig(BoxingConfig.Mode.SINGLE_IMG).withMaxCount(9).withMediaPlaceHolderRes(R.drawable.bg_boxing_default_image)
    }

    /**
     * Assigned in onAttach, so any click or lifecycle call that reaches it earlier throws.
     */
    private lateinit var presenter: UserInfoStore

    init {
        permissions = arrayListOf("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE")

    }

    /**
     * Every lookup uses view!!, so this must only run while the view exists; the subscription that
     * calls it is added in onViewCreated and cleared in onDestroyView.
     */
    private fun setUpUser(user: User) {
        this.user = user
        ImageLoader.with(this)
                .load(user.avatar)
                .apply(RequestOptions().placeholder(R.drawable.img_user).error(R.drawable.img_user).centerCrop().dontAnimate())
                .into(view!!.findViewById<CircleImageView>(R.id.user_info_avatar))
        with(view!!.findViewById<TextView>(R.id.user_info_nick_name)) {
            // A null or empty nick is replaced by a fixed label.
            text = if (user.nick.isNullOrEmpty()) "书友" else user.nick
        }
        with(view!!.findViewById<TextView>(R.id.user_info_user_id)) {
            text = user.id.toString()
        }
        with(view!!.findViewById<TextView>(R.id.user_info_expire_time)) {
            // The expiry text and suffix appear only when TimeUtil accepts the value in yyyy-MM-dd
            // form; any other value shows the plain-member label.
            text = if (TimeUtil.isValidDate(user.vipExpiry, "yyyy-MM-dd")) "${user.vipExpiry}到期" else "普通会员"
        }
        with(view!!.findViewById<TextView>(R.id.user_info_mobile)) {
            if (user.mobile.isNullOrEmpty()) {
                text = "未绑定"
            } else {
                text = FileSizeFormatter.maskMobile(user.mobile)
            }
        }
    }

    /**
     * Only SUCCESS changes the icons; other states leave the icons as they were.
     */
    private fun setupBindMessage(resource: Resource<BindMessage>) {
        when (resource.state) {
            ResourceState.SUCCESS -> updateBindStatus(resource.data)
            else -> {
            }
        }
    }

    /**
     * A null message does nothing. Each child of the bind group is cast to ScaleImageView and its
     * tag to String, so a child of another type or without a String tag throws. Key "wx_gzh" picks
     * the WeChat drawables and every other key the QQ ones; bound versus unbound comes from
     * accounts containing the key. If accounts holds only "wx_gzh", the WeChat icon shows bound
     * and the QQ icon unbound.
     */
    private fun updateBindStatus(bindMessage: BindMessage?) {

        bindMessage?.run {
            // Stored before drawing, so the bind-account click passes the latest message.
            this@UserInfoFragment.bindMessage = this

            val container = view!!.findViewById<LinearLayoutCompat>(R.id.user_info_bind_group)
            for (i in 0 until container.childCount) {
                val imageView: ScaleImageView = container.getChildAt(i) as ScaleImageView
                val key = imageView.tag as String
                imageView.setImageResource(if (accounts.contains(key)) {
                    if (EqualityUtils.isEqual(key, "wx_gzh")) {
                        R.drawable.img_thirdpart_wechat_bind
                    } else {
                        R.drawable.img_thirdpart_qq_bind
                    }
                } else {
                    if (EqualityUtils.isEqual(key, "wx_gzh")) {
                        R.drawable.img_thirdpart_wechat_unbind
                    } else {
                        R.drawable.img_thirdpart_qq_unbind
                    }
                })
            }
        }

    }

    /**
     * Runs the action only if the store reports a login; otherwise opens the login screen and
     * drops the action.
     */
    private fun checkLoggedIn(action: () -> Unit) {
        if (presenter.isLoggedIn()) {
            action.invoke()
        } else {
            LoginActivity.start(context)
        }
    }

    /**
     * Each subscription is added to disposables, so onDestroyView stops all of them.
     */
    private fun bindClicks() {
        disposables.add(RxView.clicks(view!!.findViewById<TextView>(R.id.user_info_change_user)).subscribe {
            // Marks a refresh so the bind icons match the account that is signed in after return.
            shouldRefresh = true
            LoginActivity.start(requireContext())
        })
        disposables.add(RxView.clicks(view!!.findViewById<CircleImageView>(R.id.user_info_avatar))
                .doOnNext {
                }
                .filter { true }
                .subscribe { showAvatarChooser() })
        disposables.add(RxView.clicks(view!!.findViewById<TextView>(R.id.user_info_mobile)).subscribe {
            checkLoggedIn {
                BindPhoneActivity.start(requireContext())
            }
        })
        disposables.add(RxView.clicks(view!!.findViewById<TextView>(R.id.user_info_nick_name)).subscribe {
            checkLoggedIn {
                NickNameActivity.start(requireContext())
            }
        })
        disposables.add(RxView.clicks(view!!.findViewById<ConstraintLayout>(R.id.user_info_bind_account)).subscribe {
            checkLoggedIn {
                // Binding may change while the other screen is open; the flag makes onResume
                // reload the icons.
                shouldRefresh = true
                BindAccountActivity.start(requireContext(), bindMessage)
            }
        })
    }

    /**
     * Created only by showUploadDialog after a crop result; the avatar stream dismisses it.
     */
    private lateinit var uploadDialog: ProgressDialog

    private fun showUploadDialog() {
        uploadDialog = ProgressDialog.show(context, "提示", "正在上传")
    }

    /**
     * Item 0 takes the camera path with its permission check, item 1 opens the gallery picker.
     */
    private fun showAvatarChooser() {
        AlertDialog.Builder(context!!)
                .setItems(arrayOf("拍照", "从相册选取"), DialogInterface.OnClickListener
                { _, which ->
                    when (which) {
                        0 -> requestPermissionsThenCapture()
                        1 -> openBoxingPicker()
                    }
                })
                .create()
                .show()
    }

    /**
     * On M and above, missing permissions are requested and the method returns; the camera then
     * starts from onRequestPermissionsResult. Below M no runtime check is done and the camera
     * starts at once.
     */
    private fun requestPermissionsThenCapture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!removeGrantedPermissions()) {
                permissionArray = Array(permissions.size, { _ -> "" })
                for ((i, p) in permissions.withIndex())
                    permissionArray[i] = p
                requestPermissions(permissionArray, REQUEST_PERMISSIONS_CODE)
                return
            }
        }
        startCamera()
    }

    /**
     * The photo goes to the public DCIM folder under a millisecond-timestamp name. From N on, a
     * FileProvider content URI with a read grant is passed; earlier versions get a plain file URI.
     */
    private fun startCamera() {
        val dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        photoFile = File(dcimDir, String.format("%s.jpg", System.currentTimeMillis()))
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val uri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Assigning flags replaces any flags the intent already had.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            uri = FileProvider.getUriForFile(context!!, "com.evbetor.iapp.provider", photoFile)
        } else {
            uri = Uri.fromFile(photoFile)
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(intent, REQUEST_CAPTURE)
    }

    /**
     * Granted entries are collected first and removed after the loop, because removing while
     * iterating would throw ConcurrentModificationException. Returns true when nothing remains to
     * request.
     */
    private fun removeGrantedPermissions(): Boolean {
        val granted = ArrayList<String>()
        permissions.forEach { permission ->
            if (ContextCompat.checkSelfPermission(context!!, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission)
            }
        }
        permissions.removeAll(granted)
        return permissions.isEmpty()
    }

    private fun openBoxingPicker() {
        // The picker reports back through onActivityResult under REQUEST_PICK.
        Boxing.of(boxConfig).withIntent(context, ImageBoxingActivity::class.java).start(this, REQUEST_PICK)
    }

    /**
     * Crops into Boxing's cache directory; a null or empty directory means storage can't be read,
     * and only a toast is shown. Output is a square JPEG capped at 200x200 at quality 100. The
     * UCrop intent is retargeted to ImageUCopActivity while keeping its extras, and the result
     * comes back under REQUEST_CROP.
     */
    private fun cropImage(sourceFilePath: String) {
        val destDir = BoxingFileHelper.getCacheDir(requireContext())
        if (!destDir.isNullOrEmpty()) {
            val destFile = "${System.currentTimeMillis()}.jpg"
            val destUri = Uri.Builder().scheme("file").appendPath(destDir).appendPath(destFile).build()
            val sourceUri = Uri.Builder().scheme("file").appendPath(sourceFilePath).build()

            val options = UCrop.Options()
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG)
            options.setCompressionQuality(100)
            options.withAspectRatio(1f, 1f)
            options.withMaxResultSize(200,200)
            options.setToolbarTitle("图片裁剪")

            val ucrop = UCrop.of(sourceUri, destUri)
                    .withOptions(options)

            val intent = ucrop.getIntent(context!!)
            intent.setClass(context, ImageUCopActivity::class.java)
            startActivityForResult(intent, REQUEST_CROP)
        } else ToastUtils.showToast(context, getString(R.string.error_reading_storage_device))
    }

    private val disposables = CompositeDisposable()

    /**
     * Each stream is moved to the main thread before it touches views or shows toasts.
     */
    private fun subscribeStores() {
        // The dialog is dismissed on every avatar emission, including failures; only SUCCESS goes
        // on to redraw the avatar from the uploaded file.
        disposables.add(presenter.observeAvatar()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { uploadDialog.dismiss() }
                .filter { response -> response.state == ResourceState.SUCCESS }
                .map(Resource<File>::data).subscribe { file ->
                    ToastUtils.showToast(context, "上传成功")
                    ImageLoader.with(this)
                            .noCache()
                            .load(file)
                            .into(view!!.findViewById<CircleImageView>(R.id.user_info_avatar))
                    uploadDialog.dismiss()
                })
        disposables.add(presenter.observeUser()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setUpUser))
        disposables.add(presenter.observeMessage()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { message -> ToastUtils.showToast(requireContext(), message) })
        disposables.add(presenter.observeBindMessage()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setupBindMessage))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.user_info_frag, container, false)
    }

    /**
     * Capture and pick results resolve a source path and fall through to cropImage; a crop result
     * starts the upload and returns; unknown codes return. For a pick, only the first selected
     * item's path is used, and a null selection stops here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val path: String;
            when (requestCode) {
                REQUEST_CAPTURE -> path = photoFile.path
                REQUEST_PICK -> {
                    val select = Boxing.getResult(data)
                    if (select == null) return
                    path = select[0].path
                }
                REQUEST_CROP -> {
                    if (data != null) {
                        presenter.uploadAvatar(File(UCrop.getOutput(data)?.path))
                        showUploadDialog()
                    }
                    return
                }
                else -> return
            }
            cropImage(path)
        } else if (resultCode == UCrop.RESULT_ERROR) {
            ToastUtils.showToast(context, "请尝试选择其他头像或一会再试")
        }
    }

    /**
     * An instance value, not a companion constant. It equals REQUEST_PICK, but the two reach the
     * fragment through different callbacks, so they are never compared with each other.
     */
    private val REQUEST_PERMISSIONS_CODE = 1

    /**
     * When every result is granted the camera starts. Otherwise a dialog offers a retry: if the
     * remaining list is now empty, the stored array is requested again; if not, the app's system
     * settings page is opened through a package: URI.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        var allGranted = true
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            // return@forEach only ends this element's lambda, so the loop still visits every
            // result. One denied entry is enough to leave allGranted false.
            grantResults.forEach { grantResult ->
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false
                    return@forEach
                }
            }
            if (allGranted) {
                startCamera()
            } else {
                AlertDialog.Builder(context!!)
                        .setMessage("不开启权限将无法访问您的相机和相册。")
                        .setTitle("权限提示")
                        .setPositiveButton("开启权限", DialogInterface.OnClickListener
                        { _, _ ->
                            if (removeGrantedPermissions()) {
                                requestPermissions(permissionArray, REQUEST_PERMISSIONS_CODE)
                            } else {
                                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                intent.data = Uri.parse(String.format("package:%s", activity!!.packageName))
                                startActivity(intent)
                            }
                        })
                        .create()
                        .show()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    /**
     * A new store is created and started on each attach, which also supplies presenter before any
     * click handler can use it.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        presenter = UserInfoStore(Injection.provideDataSource(context))
        presenter.start()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClicks()
        subscribeStores()
    }

    /**
     * Installs the app's image loader into Boxing's shared loader so the picker can draw
     * thumbnails.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BoxingMediaLoader.getInstance().init(BoxingImageLoader())
    }

    /**
     * Stops the store's work while hidden; onResume starts it again.
     */
    override fun onPause() {
        super.onPause()
        presenter.clearDisposables()
    }

    /**
     * clear(), unlike dispose(), leaves the CompositeDisposable usable, so a later onViewCreated
     * can add new subscriptions to it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        // onPause stopped the store's user stream: a nick or phone changed meanwhile shows now.
        presenter.start()
        if (shouldRefresh) {
            presenter.loadBindMessage()
            shouldRefresh = false
        }
    }

    /**
     * Request codes for onActivityResult, each routing to its own branch there.
     */
    companion object {
        private const val REQUEST_PICK: Int = 0x01
        private const val REQUEST_CROP: Int = 0x02
        private const val REQUEST_CAPTURE: Int = 0x03
    }
}
