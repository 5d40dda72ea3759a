package com.selsarix.mitee.component

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the large-screen app's screens.
 */
open class BaseTVActivity : AppCompatActivity()
