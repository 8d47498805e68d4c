package com.dorrovio.yuge

/**
 * Result of a skin upload: success, or failure with a message. Success carries no message.
 */
typealias SkinUploadCallback = (Boolean, String?) -> Unit
