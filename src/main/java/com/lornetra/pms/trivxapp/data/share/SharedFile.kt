package com.lornetra.pms.trivxapp.data.share

import java.io.File

/** A shared file together with its display name and MIME type. */
data class SharedFile(val file: File, val displayName: String, val mimeType: String)
