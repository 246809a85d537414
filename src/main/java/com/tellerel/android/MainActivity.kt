package com.tellerel.android

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf

import com.tellerel.android.sdk.AgentConnectionConfig
import com.tellerel.android.sdk.HumanMessage
import com.tellerel.android.sdk.TellerelHumanClient

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Owns the state that TellerelAppContent keeps outside itself, and the client of the last connect.
 */
class MainActivity : ComponentActivity() {

    /** Runs the client's callbacks on the main thread; cancelled when the activity is destroyed. */
    val scope = MainScope()

    var humanClient: TellerelHumanClient? = null

    private val defaults = AgentConnectionConfig()
    private val content = TellerelAppContent(
        isConnected = mutableStateOf(false),
        activity = this,
        host = mutableStateOf(defaults.host),
        port = mutableStateOf(defaults.wsPort.toString()),
        agentDid = mutableStateOf(""),
        authToken = mutableStateOf(""),
        messages = mutableStateListOf<HumanMessage>(),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance is called inside the lambda: handed over as the lambda itself, Compose
        // would not find its composable invoke.
        setContent {
            MaterialTheme {
                content()
            }
        }
    }

    override fun onDestroy() {
        humanClient?.disconnect()
        scope.cancel()
        super.onDestroy()
    }
}
