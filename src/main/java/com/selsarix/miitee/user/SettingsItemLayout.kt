/*
 * A settings row view that inflates its own layout into itself, with an optional round left icon,
 * a left label and a right value text. Initial texts and icon visibility come from XML attributes;
 * callers such as the account center then change them through the setters.
 */
package com.selsarix.miitee.user

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.selsarix.miitee.R
import com.selsarix.miitee.component.image.RoundedImageView

class SettingsItemLayout @JvmOverloads constructor(
	context: Context, attrs: AttributeSet? = null,
	defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

	private val mLeftIcon: RoundedImageView
	private val mLeftTv: TextView
	private val mRightTv: TextView

	init {
		val view: View = LayoutInflater.from(context)
			.inflate(R.layout.layout_settings_item, this)
		mLeftIcon = view.findViewById(R.id.left_icon)
		mLeftTv = view.findViewById(R.id.left_text)
		mRightTv = view.findViewById(R.id.right_text)
		// Attributes are read by index in the styleable's declared order, and the TypedArray is
		// recycled right after reading, as the platform expects.
		val ta = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemLayout)
		val leftTvStr = ta.getString(0)
		val rightTvStr = ta.getString(1)
		// The icon is hidden unless the attribute enables it.
		val showIcon = ta.getBoolean(2, false)
		ta.recycle()
		mLeftIcon.visibility = if (showIcon) View.VISIBLE else View.GONE
		// Empty or missing attributes keep whatever text the inflated layout already has.
		if (!TextUtils.isEmpty(leftTvStr)) {
			mLeftTv.text = leftTvStr
		}
		if (!TextUtils.isEmpty(rightTvStr)) {
			mRightTv.text = rightTvStr
		}
	}

	fun setRightCompoundDrawablesWithIntrinsicBounds(
		left: Int,
		top: Int,
		rightId: Int,
		bottom: Int
	) {
		mRightTv.setCompoundDrawablesWithIntrinsicBounds(left, top, rightId, bottom)
	}

	fun setRightText(text: CharSequence) {
		mRightTv.text = text
	}

	/**
	 * Replaces only the start drawable and keeps the top, end and bottom ones; null removes the
	 * icon.
	 */
	fun setRightTextLeftIcon(icon: Drawable?) {
		val drawable = mRightTv.compoundDrawables
		mRightTv.setCompoundDrawablesWithIntrinsicBounds(
			icon,
			drawable[1],
			drawable[2],
			drawable[3]
		)
	}

	fun setLeftText(text: CharSequence) {
		mLeftTv.text = text
	}

	/**
	 * Takes any model Glide accepts, such as a URL string or drawable resource id. The default
	 * head image shows while loading and on failure, and the request is bound to this view's
	 * lifecycle.
	 */
	fun setLeftIcon(url: Any?) {
		Glide.with(this).load(url)
			.placeholder(R.drawable.icon_mine_default_unhead)
			.error(R.drawable.icon_mine_default_unhead)
			.dontAnimate()
			.into(mLeftIcon)
	}
}
