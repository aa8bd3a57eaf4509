package com.lornetra.pms.trivxapp

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.fragment.app.FragmentActivity
import com.lornetra.pms.trivxapp.data.share.SharePayload
import com.lornetra.pms.trivxapp.data.share.toSharePayload

class MainActivity : FragmentActivity() {
    private val pendingShare: MutableState<SharePayload?> = mutableStateOf<SharePayload?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pendingShare.value = intent?.toSharePayload()
        enableEdgeToEdge()
        setContent { LornetraApp(pendingShare) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent return this one, not the launch
        // intent.
        setIntent(intent)
        val payload = intent.toSharePayload()
        // An intent without a share leaves any pending share in place instead of clearing it.
        if (payload != null) pendingShare.value = payload
    }
}
