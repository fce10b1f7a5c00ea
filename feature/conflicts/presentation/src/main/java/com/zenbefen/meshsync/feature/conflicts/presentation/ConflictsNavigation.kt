/*
 * Registers a nested conflicts navigation graph that starts on the conflict list and sends a
 * chosen conflict to a text or binary resolution screen based on its kind. Each screen receives
 * only the conflict id through its typed route and goes back with navigateUp.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation

import androidx.compose.runtime.remember
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import androidx.navigation.toRoute
import com.zenbefen.meshsync.feature.conflicts.domain.model.ConflictKind
import com.zenbefen.meshsync.feature.conflicts.presentation.binary.BinaryConflictRoot
import com.zenbefen.meshsync.feature.conflicts.presentation.list.ConflictListRoot
import com.zenbefen.meshsync.feature.conflicts.presentation.text.TextConflictRoot

fun NavGraphBuilder.conflictsGraph(navController: NavController) {
    // The graph is entered through ConflictsGraph, and ConflictListRoute is the first screen shown
    // inside it.
    navigation<ConflictsGraph>(startDestination = ConflictListRoute) {
        composable<ConflictListRoute> {
            // The callbacks are remembered per navController, so recompositions pass the same
            // lambda instances. Any kind other than TEXT opens the binary screen.
            ConflictListRoot(
                onBack = remember(navController) { { navController.navigateUp() } },
                onOpenConflict = remember(navController) { { id, kind ->
                    navController.navigate(
                        if (kind == ConflictKind.TEXT) TextConflictRoute(id) else BinaryConflictRoute(id),
                    )
                } },
            )
        }
        composable<TextConflictRoute> { entry ->
            val args = entry.toRoute<TextConflictRoute>()
            TextConflictRoot(
                conflictId = args.conflictId,
                onBack = remember(navController) { { navController.navigateUp() } },
            )
        }
        // Follows the text screen's pattern, for conflicts whose kind is not TEXT.
        composable<BinaryConflictRoute> { entry ->
            val args = entry.toRoute<BinaryConflictRoute>()
            BinaryConflictRoot(
                conflictId = args.conflictId,
                onBack = remember(navController) { { navController.navigateUp() } },
            )
        }
    }
}
