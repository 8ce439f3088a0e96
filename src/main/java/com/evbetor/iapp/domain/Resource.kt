/*
 * Immutable result holder combining a ResourceState, a message and optional data of type T. The
 * data-only constructor marks success with an empty message, while equals, hashCode and toString
 * all use state, msg and data.
 */
package com.evbetor.iapp.domain

class Resource<T> {

    val state: ResourceState
    val msg: String
    /** The name callers read msg by (resource.message, getMessage()). */
    val message: String get() = msg
    /**
     * Null when the first constructor is called without data; hashCode then counts it as 0.
     */
    val data: T?

    @JvmOverloads
    constructor(state: ResourceState, msg: String, data: T? = null) {
        this.state = state
        this.msg = msg
        this.data = data
    }


    constructor(data: T) {
        this.state = ResourceState.SUCCESS
        this.msg = ""
        this.data = data
    }

    override fun equals(other: Any?): Boolean {
        return this === other ||
                (other is Resource<*> &&
                        state == other.state &&
                        msg == other.msg &&
                        data == other.data)
    }

    override fun hashCode(): Int {
        var result = state.hashCode()
        result = 31 * result + msg.hashCode()
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Resource(state=$state, msg=$msg, data=$data)"
    }

}
