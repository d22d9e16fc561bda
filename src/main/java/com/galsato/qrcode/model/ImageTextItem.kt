/*
 * Holds an image name, title, enabled flag and identifier as read-only values.
 */
package com.galsato.qrcode.model

class ImageTextItem(val image: String, val title: String, val enabled: Boolean, val identifier: String)
