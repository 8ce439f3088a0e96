/*
 * Value holder pairing an integer premium with a description string.
 */
package com.evbetor.iapp.data.pojo

class UserWelfare(val premium: Int, val desc: String)
