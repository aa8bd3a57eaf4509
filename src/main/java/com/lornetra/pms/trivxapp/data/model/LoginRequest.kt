/*
 * Holds login credentials. device_info is optional and stays null unless given.
 */
package com.lornetra.pms.trivxapp.data.model

data class LoginRequest(val username: String, val password: String, val device_info: String? = null)
