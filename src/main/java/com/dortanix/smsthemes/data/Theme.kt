package com.dortanix.smsthemes.data

import java.io.Serializable

/** A theme of the list: preview and image are full URLs; it travels to LoadingAddActivity as an intent extra. */
data class Theme(val preview: String, val image: String, val packageName: String, val name: String) : Serializable
