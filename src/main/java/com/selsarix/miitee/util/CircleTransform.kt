/*
 * Same crop and border as its parent, but both values must be given; it also equals an
 * AvatarTransformation with the same values.
 */
package com.selsarix.miitee.util

class CircleTransform(borderWidth: Int, borderColor: Int) : AvatarTransformation(borderWidth, borderColor)
