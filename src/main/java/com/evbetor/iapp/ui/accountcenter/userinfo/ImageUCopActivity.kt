package com.evbetor.iapp.ui.accountcenter.userinfo

import com.yalantis.ucrop.UCropActivity

/**
 * The avatar crop: UCrop's screen, which the crop intent is redirected to.
 */
class ImageUCopActivity : UCropActivity()
