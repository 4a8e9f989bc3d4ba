/*
 * A no-argument callable that navigates to the staff route for one cast member; for example, id 42
 * gives staff/42.
 */
package com.ralretra.vaultstream.ui.screens

import androidx.navigation.NavController
import com.ralretra.vaultstream.data.api.CastMember

internal class StaffNavigation(
    private val navController: NavController,
    private val actor: CastMember,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("staff/${actor.id}")
    }
}
