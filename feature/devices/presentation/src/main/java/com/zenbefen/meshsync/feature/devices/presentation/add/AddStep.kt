/*
 * Stages of the add-device flow; AddDeviceState starts at SHOW_CODE by default.
 */
package com.zenbefen.meshsync.feature.devices.presentation.add

enum class AddStep { SHOW_CODE, APPROVE, FOLDERS }
