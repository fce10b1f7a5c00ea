/*
 * Orders indexed devices by whether each id equals the state's selectedId; since false sorts
 * before true, the match's flag is compared second, so an ascending sort puts it first.
 */
package com.zenbefen.meshsync.feature.sharing.presentation

import kotlin.collections.IndexedValue

internal class SelectedFirstComparator(
	private val state: SharingState,
) : Comparator<IndexedValue<ShareDeviceUi>> {

	/**
	 * The index is ignored, so unselected devices compare equal and keep their order in a stable
	 * sort.
	 */
	override fun compare(
		a: IndexedValue<ShareDeviceUi>,
		b: IndexedValue<ShareDeviceUi>,
	): Int =
		compareValues(
			b.value.id == state.selectedId,
			a.value.id == state.selectedId,
		)
}
