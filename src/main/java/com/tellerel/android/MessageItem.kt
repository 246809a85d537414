/*
 * Stacks two Text composables in a full-width Column with 4 dp of vertical padding, which spaces
 * each row from its neighbours; the row takes only the HumanMessage and shows its type and text
 * fields as they are, with no formatting of its own.
 */
package com.tellerel.android

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tellerel.android.sdk.HumanMessage

/**
 * One row of the chat list: the message's type as a small label above its text.
 */
@Composable
fun MessageItem(msg: HumanMessage) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
    ) {
        Text(
            text = msg.type,
            style = MaterialTheme.typography.labelSmall
        )
        Text(
            text = msg.text,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
