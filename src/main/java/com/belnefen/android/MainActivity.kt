/*
 * Declares the app's activity, with all behaviour inherited from BaseActivity.
 */
package com.belnefen.android

import app.ui.BaseActivity

class MainActivity : BaseActivity()
