package com.evbetor.iapp.ui.accountcenter.userinfo

import com.bilibili.boxing.BoxingActivity

/**
 * The avatar picker: the image picker's grid, one image per pick.
 */
class ImageBoxingActivity : BoxingActivity()
