/*
 * Holds one tip's description text, mapped from JSON key "desc".
 */
package com.evbetor.iapp.data.pojo

class DailyTips(val desc: String)
