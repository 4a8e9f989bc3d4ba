/*
 * Wraps navigation to a cast member's page as a no-argument callback, building the route from the
 * member's id.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.navigation.NavController
import com.ralretra.vaultstream.data.api.CastMember

internal class OpenCastMemberAction(
    private val navController: NavController,
    private val actor: CastMember,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("staff/${actor.id}")
    }
}
