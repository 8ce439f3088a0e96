/*
 * Holds coin and premium counts, compared by value.
 */
package com.evbetor.iapp.data.pojo

data class Surplus(val coin: Int, val premium: Int)
