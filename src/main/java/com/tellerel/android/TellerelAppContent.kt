/*
 * Shows a connect form until a connection is reported, then a chat screen that lists received
 * messages and sends new ones. All state lives in the objects handed to the constructor, so this
 * class only reads and writes them and recomposes when they change. Pressing connect builds a
 * TellerelHumanClient from the form fields and registers three callbacks: one appends messages,
 * one sets the connection flag and one shows errors. Each callback switches to the main dispatcher
 * on the activity's scope before it touches state or the UI. The client is stored on the activity
 * so the send button can reach it later.
 */
package com.tellerel.android

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tellerel.android.sdk.AgentConnectionConfig
import com.tellerel.android.sdk.HumanMessage
import com.tellerel.android.sdk.TellerelHumanClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implements a composable function type, so an instance can be passed wherever a composable lambda
 * is expected; it owns none of its state, so the caller decides how long the fields, flag and
 * message list live.
 */
class TellerelAppContent(
    private val isConnected: MutableState<Boolean>,
    private val activity: MainActivity,
    private val host: MutableState<String>,
    private val port: MutableState<String>,
    private val agentDid: MutableState<String>,
    private val authToken: MutableState<String>,
    private val messages: SnapshotStateList<HumanMessage>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The screen is chosen only by this flag, which the status callback sets; a false status
        // sends the user back to this form with the field values kept.
        if (!isConnected.value) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "Tellerel",
                    style = MaterialTheme.typography.headlineLarge
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = "连接 Agent 节点",
                    style = MaterialTheme.typography.bodyLarge
                )
                Spacer(modifier = Modifier.height(24.dp))

                // Each field writes straight into the shared state, so what is typed is what the
                // connect button reads at click time.
                OutlinedTextField(
                    value = host.value,
                    onValueChange = { host.value = it },
                    modifier = Modifier.fillMaxWidth(0.8f),
                    label = { Text("Host") }
                )
                Spacer(modifier = Modifier.height(12.dp))
                OutlinedTextField(
                    value = port.value,
                    onValueChange = { port.value = it },
                    modifier = Modifier.fillMaxWidth(0.8f),
                    label = { Text("Port") }
                )
                Spacer(modifier = Modifier.height(12.dp))
                OutlinedTextField(
                    value = agentDid.value,
                    onValueChange = { agentDid.value = it },
                    modifier = Modifier.fillMaxWidth(0.8f),
                    label = { Text("Agent DID") }
                )
                Spacer(modifier = Modifier.height(12.dp))
                OutlinedTextField(
                    value = authToken.value,
                    onValueChange = { authToken.value = it },
                    modifier = Modifier.fillMaxWidth(0.8f),
                    label = { Text("Auth Token") }
                )
                Spacer(modifier = Modifier.height(24.dp))

                // The button is enabled only when the Agent DID is not blank; host and port are
                // not checked, so a port of "abc" still connects, on port 4002. Each click makes a
                // new client and calls connect before storing it on the activity.
                Button(
                    onClick = {
                        val config = AgentConnectionConfig(
                            mode = "remote",
                            host = host.value,
                            // Falls back to 4002 when the port field is not a number
                            wsPort = port.value.toIntOrNull() ?: 4002,
                            agentDid = agentDid.value,
                            // A blank token is sent as no token
                            authToken = authToken.value.ifBlank { null },
                        )
                        val client = TellerelHumanClient(config)
                        client.connect(
                            { msg ->
                                activity.scope.launch(Dispatchers.Main) {
                                    // Appending to the snapshot list makes the message list below
                                    // recompose.
                                    messages.add(msg)
                                }
                            },
                            { connected ->
                                activity.scope.launch(Dispatchers.Main) {
                                    // The reported value is copied as is, so a false status shows
                                    // the form again and a true one shows the chat screen.
                                    isConnected.value = connected
                                }
                            },
                            { err ->
                                activity.scope.launch(Dispatchers.Main) {
                                    // The error value is shown as the toast text for a short time;
                                    // nothing else is done with it here.
                                    Toast.makeText(activity, err, Toast.LENGTH_SHORT).show()
                                }
                            }
                        )
                        activity.humanClient = client
                    },
                    modifier = Modifier.fillMaxWidth(0.8f),
                    enabled = agentDid.value.isNotBlank()
                ) {
                    Text("连接")
                }
            }
        } else {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Tellerel - 已连接",
                    style = MaterialTheme.typography.headlineSmall
                )
                Spacer(modifier = Modifier.height(8.dp))

                // Reversed list laid out from the bottom, so the newest message sits at the bottom
                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    reverseLayout = true
                ) {
                    // A reversed copy is built on each recomposition; for messages [a, b, c] the
                    // items are [c, b, a], and with reverseLayout item 0 (c, the newest) is drawn
                    // at the bottom.
                    items(messages.reversed()) { msg ->
                        MessageItem(msg)
                    }
                }

                Spacer(modifier = Modifier.height(8.dp))

                // Remembered only while the connected branch is in composition, so the typed text
                // survives recomposition but starts empty after a disconnect and reconnect.
                val input = remember { mutableStateOf("") }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    OutlinedTextField(
                        value = input.value,
                        onValueChange = { input.value = it },
                        modifier = Modifier.weight(1f),
                        label = { Text("消息") }
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Button(onClick = {
                        if (input.value.isNotBlank()) {
                            // Blank or whitespace-only input sends nothing; if no client has been
                            // stored, the call is skipped but the field is still cleared.
                            activity.humanClient?.sendMessage(input.value)
                            // Clearing after the send call resets the field for the next message.
                            input.value = ""
                        }
                    }) {
                        Text("发送")
                    }
                }
            }
        }
    }
}
